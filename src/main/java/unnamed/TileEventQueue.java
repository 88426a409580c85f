/*
 * Keeps a vector of LabelPlacer entries for each zone of a DataSource layout, creates and updates
 * them from incoming responses, and decides when the primary zone is complete enough to place
 * labels. init must run first, to size the per-zone arrays and find the zones for ids 0 and 1.
 * refreshLimits then fixes each zone's current owner id and its required count. onEvent feeds
 * placers, updateFullState compares the primary zone's resolved count with its limit, and
 * tryConsume and releasePending place and clear labels only while that zone is full.
 */
package unnamed;

import java.util.Vector;

public final class TileEventQueue {
   private int[] ownerIds;
   public Vector[] slots;
   private DataSource layout;
   private LayoutHelper resources;
   private boolean full = false;
   private int primaryIndex;
   private int secondaryIndex;
   private int[] limits;
   private boolean pending = false;
   private int[] scratch = new int[4];

   public final int ownerIdAt(int index) {
      return this.ownerIds[index];
   }

   /**
    * Events from any owner other than the zone's current one are dropped. A placer with the same
    * label is updated; in mode 1 the zone is then re-evaluated, and exclusion runs when all
    * matching placers are present, while other owners' placers are dropped when all are active.
    * With no match, only mode 1 creates and stores a new placer.
    */
   public final void onEvent(Response response) {
      KeyEvent event = response.request;
      int zoneIndex = this.layout.indexOf(event.layerId);
      if(event.ownerId != this.ownerIds[zoneIndex]) {
         return;
      } else {
         boolean notFound = true;
         int size = this.slots[zoneIndex].size();

         for(int i = 0; i < size; ++i) {
            LabelPlacer placer;
            if((placer = (LabelPlacer)this.slots[zoneIndex].elementAt(i)).label == event.category) {
               if(event.mode == 1) {
                  TileData data = this.layout.getData(event.layerId, event.ownerId, event.type);
                  placer.setValue(event.type, data.amount);
                  placer.applyItems(response, response.getStamp(), false);
                  placer.activeMask = response.time;
                  int state;
                  if((state = this.evaluateSlot(event.type, zoneIndex)) == 1) {
                     this.applyExclusion(event.type, zoneIndex);
                  } else if(state == 2) {
                     this.removeStale(zoneIndex);
                  }
               } else {
                  placer.applyItems(response, response.getStamp(), true);
               }

               notFound = false;
               break;
            }
         }

         if(notFound && event.mode == 1) {
            LabelPlacer created = new LabelPlacer(event.layerId, event.ownerId, event.tileX, event.tileY, event.category, response.offsetX, response.offsetY);
            TileData data = this.layout.getData(event.layerId, event.ownerId, event.type);
            created.setValue(event.type, data.amount);
            created.applyItems(response, response.getStamp(), false);
            created.activeMask = response.time;
            this.slots[zoneIndex].addElement(created);
            if(created.isActive()) {
               this.removeStale(zoneIndex);
            }

         }
      }
   }

   // 2 when every matching placer is active, 1 when all matching placers are present, else 0
   private int evaluateSlot(int value, int zoneIndex) {
      int matched = 0;
      int active = 0;
      int size = this.slots[zoneIndex].size();

      for(int i = 0; i < size; ++i) {
         LabelPlacer placer;
         if((placer = (LabelPlacer)this.slots[zoneIndex].elementAt(i)).slot == this.ownerIds[zoneIndex] && (placer.isHeld(value) || placer.isActiveBit(value))) {
            ++matched;
            if(placer.isActive()) {
               ++active;
            }
         }
      }

      // Active is tested first: with limit 4, 4 matched and 4 active gives 2, 4 matched and 2
      // active gives 1, and 3 matched gives 0.
      return this.limits[zoneIndex] == active?2:(this.limits[zoneIndex] == matched?1:0);
   }

   /**
    * Walks backwards so removals do not shift entries not yet visited; the current owner's placers
    * stay with their pressed state reset, and all others are dropped.
    */
   private void removeStale(int zoneIndex) {
      int size = this.slots[zoneIndex].size();

      for(int i = size - 1; i >= 0; --i) {
         LabelPlacer placer;
         if((placer = (LabelPlacer)this.slots[zoneIndex].elementAt(i)).slot == this.ownerIds[zoneIndex]) {
            placer.resetPressed();
         } else {
            this.slots[zoneIndex].removeElementAt(i);
         }
      }

   }

   /**
    * Removes placers labelled with this event's key when their groupId is 2 or more or they belong
    * to the zone's current owner.
    */
   public final void removeMatching(KeyEvent event) {
      String key = event.getKey();
      int zoneIndex = this.layout.indexOf(event.layerId);
      int size = this.slots[zoneIndex].size();

      for(int i = size - 1; i >= 0; --i) {
         LabelPlacer placer;
         if((placer = (LabelPlacer)this.slots[zoneIndex].elementAt(i)).label == key) {
            if(placer.groupId >= 2 || placer.slot == this.ownerIds[zoneIndex]) {
               this.slots[zoneIndex].removeElementAt(i);
            }
         }
      }

   }

   /**
    * The current owner's placers get the flag for value set. Among other owners' placers, the
    * first whose maxLevel exceeds value finds the lowest level, at most value, whose stored value
    * equals the one at value and loses that level's flag; every later other-owner placer loses the
    * same level.
    */
   private void applyExclusion(int value, int zoneIndex) {
      int size = this.slots[zoneIndex].size();
      int excluded = -1;

      for(int i = 0; i < size; ++i) {
         LabelPlacer placer;
         if((placer = (LabelPlacer)this.slots[zoneIndex].elementAt(i)).slot != this.ownerIds[zoneIndex]) {
            if(excluded == -1) {
               if(value < placer.maxLevel) {
                  for(int level = 0; level < placer.maxLevel; ++level) {
                     if(placer.getValue(value) == placer.getValue(level)) {
                        excluded = level;
                        placer.setFlag(level, false);
                        break;
                     }
                  }
               }
            } else {
               placer.setFlag(excluded, false);
            }
         } else {
            placer.setFlag(value, true);
         }
      }

   }

   /**
    * Each zone's limit is the cell count of the bounds computed into scratch, with [0..1] as a
    * column span and [2..3] as a row span: bounds {2,4,1,3} give 3 columns by 3 rows, a limit of
    * 9.
    */
   public final void refreshLimits(int selector, int[] data) {
      for(int i = 0; i < this.layout.count; ++i) {
         int region = this.layout.regionOf(i);
         this.ownerIds[i] = this.layout.regionValue(i, selector);
         this.layout.computeBounds(data, region, this.ownerIds[i], this.scratch);
         int columns = this.scratch[1] - this.scratch[0] + 1;
         int rows = this.scratch[3] - this.scratch[2] + 1;
         this.limits[i] = columns * rows;
      }

   }

   public final void init(DataSource layout, LayoutHelper resources) {
      this.layout = layout;
      this.resources = resources;
      short count = this.layout.count;
      this.ownerIds = new int[count];
      this.limits = new int[count];
      this.slots = new Vector[this.layout.count];

      for(int i = 0; i < this.layout.count; ++i) {
         this.slots[i] = new Vector();
      }

      this.primaryIndex = this.layout.indexOf((short)0);
      this.secondaryIndex = this.layout.indexOf((short)1);
   }

   public final void updateFullState() {
      int resolved = 0;
      int size = this.slots[this.primaryIndex].size();

      for(int i = 0; i < size; ++i) {
         LabelPlacer placer;
         if((placer = (LabelPlacer)this.slots[this.primaryIndex].elementAt(i)).slot == this.ownerIds[this.primaryIndex] && placer.resolvedMask != 0) {
            ++resolved;
         }
      }

      this.full = resolved == this.limits[this.primaryIndex];
   }

   /**
    * Does nothing unless unblocked and full. It then sets pending even if no placer places
    * anything, and returns true when any current-owner placer placed labels.
    */
   public final boolean tryConsume(boolean blocked, boolean force) {
      boolean placed = false;
      if(!blocked && this.full) {
         this.pending = true;
         int size;
         if((size = this.slots[this.primaryIndex].size()) > 0) {
            for(int i = 0; i < size; ++i) {
               LabelPlacer placer;
               if((placer = (LabelPlacer)this.slots[this.primaryIndex].elementAt(i)).slot == this.ownerIds[this.primaryIndex] && placer.placeLabels(force, this.resources)) {
                  placed = true;
               }
            }
         }
      }

      return placed;
   }

   /**
    * Clears placed labels on every primary-zone placer, whatever its owner, once per tryConsume,
    * and only while the zone is still full.
    */
   public final void releasePending() {
      if(this.pending && this.full) {
         this.pending = false;
         int size = this.slots[this.primaryIndex].size();

         for(int i = 0; i < size; ++i) {
            LabelPlacer placer = (LabelPlacer)this.slots[this.primaryIndex].elementAt(i);
            placer.clearPlaced();
         }

      }
   }

   /**
    * Only the secondary zone is cleared, under the lock on the slots array.
    */
   public final void clearSlots() {
      if(this.slots != null) {
         synchronized(this.slots) {
            this.slots[this.secondaryIndex].removeAllElements();
         }
      }
   }
}
