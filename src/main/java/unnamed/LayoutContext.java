/*
 * Holds one laid-out page. Its children are the cells that layout places through the cursor fields
 * and that paint draws. A separate ordered list of focusable items carries the focus. The four
 * Rect2 navigation methods take the visible area and either move focus to a neighbouring or
 * visible item or scroll by 20. attachModel then shifts scrollOffset so the focused cell fits the
 * view, and reports the cell's kind to the InputScreen stored by handleEvent. hide and attachModel
 * call that listener, so handleEvent has to come before any focus change. A page can also reload
 * itself after a delay on its own thread, which update cancels.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayoutContext extends Container2 implements
    Runnable, ScreenView {
	
  /** Layout cursor, with x and y: where the lines of the block being laid out start. */
  public int lineStart = 0;
  /** Layout cursor: the lowest edge of the line being filled, where the next line starts. */
  public int lineBottom = 0;
  /** True when the page was built before (kept while another page was shown). */
  public boolean deferred;
  public Palette palette;
  /** Set by activate: the page is painted. */
  public boolean active;
  /** Height the cells laid out so far take up. */
  public int extent;
  public int pageWidth = 0;
  public String title = null;
  /**
   * Vertical shift added to a cell's y to place it in the view. adjustScroll caps it at zero, and
   * clampScroll keeps it within plus or minus (extent minus view height).
   */
  public int scrollOffset = 0;
  /**
   * Seconds that run waits before reloading refreshTarget. It is -1 until refreshAfter sets it.
   */
  private int refreshDelay = -1;
  private String refreshTarget;
  /**
   * Reload target used by refreshAfter(int).
   */
  public String pageName;
  /**
   * Focusable items in the order addItem received them; currentIndex indexes into this list.
   */
  private Vector items;
  public Vector annotations;
  /**
   * Stays -1 until the first item arrives. Because the list is private and nothing here removes
   * items, it is a valid index from then on.
   */
  private int currentIndex = -1;
  /**
   * Pending delayed refresh, which update interrupts and clears.
   */
  private Thread refreshThread;
  /**
   * Kind code of the focused item, sent to the listener's setSubMode by updateStateFlags.
   */
  private int stateFlags = 0;
  private InputScreen listener;

  public final void handleEvent(InputScreen listener) {
    this.listener = listener;
  }

  /**
   * The starting colours are replaced by the arguments of each layout call.
   */
  public LayoutContext(int x, int y) {
    super(null);
    bgColor = 0;
    color = 16777215;
    palette = Palette.DEFAULT;
    font = CommandSet.defaultFont;
    this.x = x;
    this.y = y;
    items = new Vector();
    annotations = new Vector();
  }

  public LayoutContext(String name, int x, int y) {
    this(x, y);
    pageName = name;
  }
  
  /**
   * Re-attaches every child to this page and makes it visible, then lets paint draw. It is
   * synchronized with paint and layout so the children are not read mid-change.
   */
  public final synchronized void activate() {
    active = true;
    for(int i = 0; i < getChildCount(); ++i) {
      CellBase item;
      (item = (CellBase)children.elementAt(i)).attachTo(this);
      item.visible = true;
    }
  }
  
  /**
   * Does nothing before activate. A cell is skipped if it is null, not visible, or a Paintable
   * that reports itself hidden.
   */
  public final synchronized void paint(Graphics g) {
    if (active) {
      CellBase cell;
      Enumeration elements = children.elements();
      while (elements.hasMoreElements()) {
        if ((cell = (CellBase)elements.nextElement()) != null && 
            cell.visible && (!(cell instanceof Paintable) || 
            !((Paintable)cell).isHidden())) {
          cell.paint(g);
        }
      }

      // the focused item is drawn last, on top of the others
      if ((cell = getModel()) != null) {
        cell.paint(g);
      }
    }
  }
  
  /**
   * After the inherited detach, hands this page to the current LoadContext, if one exists.
   */
  public final void detach() {
    super.detach();
    LoadContext loadContext;
    if ((loadContext = LoadContext.getInstance()) != null) {
      loadContext.attach(this);
    }
  }
  
  /**
   * Returns scrollOffset; the laid-out width is held in the width field.
   */
  public final int getWidth() {
    return scrollOffset;
  }

  /**
   * Grows extent to the cell's bottom plus a margin of 2 and never shrinks it. A cell at y 40 with
   * height 10 raises extent to 52 if it was lower.
   */
  public final void expandHeight(CellBase element) {
    int bottom;
    if ((bottom = element.y + element.height + 2) > extent) {
      extent = bottom;
    }
  }

  /**
   * Lays out the whole page in the width given by setState, in the colours of the screen showing
   * it; afterwards getHeight() is the page height.
   */
  public final synchronized void layout(int background, int text, int highlight) {
    bgColor = background;
    color = text;
    focusColor = highlight;
    for (int i = 0; i < getChildCount(); ++i) {
      ((CellBase)children.elementAt(i)).reset();
    }
    // Cursor and extent are zeroed here because add and expandHeight only ever raise lineBottom
    // and extent.
    x = 0;
    y = 0;
    lineStart = 0;
    lineBottom = 0;
    extent = 0;
    layout(this);
    // The page takes its width from setState and its height from how far the cells reached.
    width = pageWidth;
    height = extent;
  }

  /**
   * Takes a laid-out cell into the line being filled. A cell after which the cursor is back at
   * the line start ends the line: the cursor moves below it.
   */
  public final void add(CellBase cell) {
    // Each cell takes the page's focus colour, so its highlight matches the screen showing it.
    cell.focusColor = focusColor;
    if (cell.y + cell.height > lineBottom) {
      lineBottom = cell.y + cell.height;
    }
    expandHeight(cell);
    // With lineStart 0, a cell that leaves x at 0 moves y down to lineBottom. One that leaves x at
    // 80 keeps y on the current line.
    if (x <= lineStart) {
      y = lineBottom;
    }
  }

  public final String getTitle() {
    return title;
  }
  
  /**
   * Clears lineStart and the annotations before the inherited reset. The focus list and scroll
   * offset are not touched here.
   */
  public final void reset() {
    lineStart = 0;
    annotations.setSize(0);
    super.reset();
  }
  
  /**
   * Call this before layout, which copies the value into width.
   */
  public final void setState(int pageWidth) {
    this.pageWidth = pageWidth;
  }

  public final void refreshAfter(int delay) {
    this.refreshAfter(delay, pageName);
  }

  // reloads the target immediately, or after the given number of seconds
  public final void refreshAfter(int delay, String target) {
    refreshDelay = delay;
    refreshTarget = target;
    if (delay == 0) {
      LoadContext.getInstance().load(refreshTarget, true, false);
    } else {
      // run waits on this object, so update can interrupt the thread before the reload happens.
      refreshThread = new Thread(this, "RenderDocument Refresh Thread");
      refreshThread.start();
    }
  }
  
  /**
   * Duplicates are not checked. The first item added takes focus at once through enter, and later
   * ones wait for navigation.
   */
  public final void addItem(Paintable item) {
    items.addElement(item);
    if (currentIndex < 0) {
      currentIndex = 0;
      ((Paintable)items.firstElement()).enter();
    }
  }
  
  /**
   * Moves focus one item forward, calling exit on the old item and enter on the new one. At the
   * last item nothing changes and null is returned. It needs at least one item.
   */
  private Paintable focusNext() {
    Paintable next = null;
    Paintable current = (Paintable)items.elementAt(currentIndex);
    if (currentIndex < items.size() - 1) {
      current.exit();
      next = (Paintable)items.elementAt(++currentIndex);
      next.enter();
    }
    return next;
  }
  
  /**
   * Backward counterpart of focusNext; it returns null at the first item.
   */
  private Paintable focusPrevious() {
    Paintable previous = null;
    Paintable current = (Paintable)items.elementAt(currentIndex);
    if (currentIndex > 0) {
      current.exit();
      previous = (Paintable)items.elementAt(--currentIndex);
      previous.enter();
    }
    return previous;
  }
  
  /**
   * The item after the focus, without moving focus; null at the end of the list.
   */
  private CellBase peekNext() {
    return currentIndex + 1 < items.size() ? (CellBase)items.elementAt(
        currentIndex + 1) : null;
  }

  /**
   * The item before the focus, without moving focus; null at the start of the list.
   */
  private CellBase peekPrevious() {
    return currentIndex - 1 >= 0 ? (CellBase)items.elementAt(
        currentIndex - 1) : null;
  }
  
  /**
   * The focused item, or null while there are no items.
   */
  public final Paintable getMenu() {
    return currentIndex >= 0 ? (Paintable)items.elementAt(currentIndex) : 
      null;
  }
  
  /**
   * Moves focus to the given item through exit and enter, and reports whether the item was in the
   * list.
   */
  private boolean selectItem(Paintable item) {
    int index = items.indexOf(item);
    Paintable current = (Paintable)items.elementAt(currentIndex);
    Paintable target = (Paintable)items.elementAt(
    		index);
    if (index >= 0) {
      current.exit();
      target.enter();
      currentIndex = index;
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * First item in focus order with a corner inside the area. findLastAt gives the last such item.
   */
  private Paintable findItemAt(Rect2 area) {
    Paintable found = null;

    for(int i = 0; i < items.size(); ++i) {
      CellBase cell;
      if (overlapsRect(cell = (CellBase)items.elementAt(i), area)) {
        found = (Paintable)cell;
        break;
      }
    }
    
    return found;
  }

  /**
   * Finds the target for moving down a row. The scan relies on items being in layout order with
   * the top row first, so that items sharing a row sit next to each other.
   */
  private CellBase findNearestBelow(Paintable item) {
    CellBase origin = (CellBase)item;
    CellBase below = null;
    // indexOf gives -1 for an item not in items, so the scan then starts at 0.
    int index = items.indexOf(origin) + 1;
    int size = items.size();

    // first item after the origin that starts lower down
    for(; index < size; ++index) {
      if (((CellBase)items.elementAt(index)).y > origin.y) {
        below = (CellBase)items.elementAt(index);
        break;
      }
    }

    if (below == null) {
      return null;
    }

    // on that row, take the item horizontally closest to the origin
    CellBase nearest = below;
    int rowY = below.y;
    int distance = Math.abs(below.x - origin.x);
    ++index;
    CellBase candidate;
    // Candidates stay on the row while their y is not below rowY.
    for(; index < size && (candidate = (CellBase)items.elementAt(
    		index)).y <= rowY; ++index) {
      int candidateDistance = Math.abs(candidate.x - origin.x);
      // The scan stops at the first candidate that is no closer, so it assumes x rises along the
      // row. With origin.x 50 and row items at x 0, 30, 60 and 90, the distances are 50, 20, 10
      // and 40, which picks the item at 60.
      if (distance <= candidateDistance) {
        break;
      }

      distance = candidateDistance;
      nearest = candidate;
    }

    return nearest;
  }
 
  /**
   * Mirror of findNearestBelow, scanning backwards for the row above.
   */
  private CellBase findNearestAbove(Paintable item) {
    CellBase origin = (CellBase)item;
    CellBase above = null;
    int index;

    // last item before the origin that starts higher up
    for(index = items.indexOf(origin) - 1; index >= 0; --index) {
      if (((CellBase)items.elementAt(index)).y < origin.y) {
        above = (CellBase)items.elementAt(index);
        break;
      }
    }

    if (above == null) {
      return null;
    }

    // on that row, take the item horizontally closest to the origin
    CellBase nearest = above;
    int rowY = above.y;
    int distance = Math.abs(above.x - origin.x);
    --index;
    CellBase candidate;
    // Scanning backwards meets the row's items from right to left, so the same early stop assumes
    // x falls as the index falls.
    for(; index >= 0 && (candidate = (CellBase)items.elementAt(index)).y >= 
    		rowY; --index) {
      int candidateDistance = Math.abs(candidate.x - origin.x);
      if (distance <= candidateDistance) {
        break;
      }

      distance = candidateDistance;
      nearest = candidate;
    }

    return nearest;
  }

  private Paintable findLastAt(Rect2 area) {
    Paintable found = null;

    int i;
    for(i = items.size() - 1; i >= 0; --i) {
      CellBase cell;
      if (overlapsRect(cell = (CellBase)items.elementAt(i), area)) {
        found = (Paintable)cell;
        break;
      }
    }

    return found;
  }
  
  // true if one of the cell's corners lies strictly inside the bounds
  private static boolean overlaps(CellBase cell, 
      int left, int top, int right, int bottom) {
    // Only corners count and every comparison is strict. So a cell that spans past both edges of
    // the area, or whose corners lie exactly on its edges, gives false. For an area with top 0 and
    // bottom 200, a cell from y -10 to 290 with x inside still fails both y tests.
    int cellRight = cell.x + cell.width;
    int cellBottom = cell.y + cell.height;
    if (cell.x > left && cell.x < right) {
      if (cell.y > top && cell.y < bottom) {
        return true;
      }

      if (cellBottom > top && cellBottom < bottom) {
        return true;
      }
    }

    if (cellRight > left && cellRight < right) {
      if (cell.y > top && cell.y < bottom) {
        return true;
      }

      if (cellBottom > top && cellBottom < bottom) {
        return true;
      }
    }

    return false;
  }
  
  private static boolean overlapsRect(CellBase cell, Rect2 area) {
    return overlaps(cell, area.left, area.top, area.right, 
    		area.bottom);
  }
  
  /**
   * The same item as getMenu, typed as a cell; paint draws it last.
   */
  public final CellBase getModel() {
    return currentIndex == -1 ? null : (CellBase)items.elementAt(
    		currentIndex);
  }
  
  /**
   * Turns the focused item's kind into an action code for the listener. BoxedGroup gives 2,
   * ActionLink gives 3, an AnchorItem that is a LoadListener gives 5, and any other LoadListener
   * gives 4. Other kinds, or no focus, send nothing. The tests run in that order, so an item of
   * two kinds gets the first match.
   */
  public final void hide() {
    int action = -1;
    Paintable item;
    if ((item = this.getMenu()) != null) {
      if (item instanceof BoxedGroup) {
        action = 2;
      } else if (item instanceof ActionLink) {
        action = 3;
      } else if (item instanceof LoadListener) {
        if (item instanceof AnchorItem) {
          action = 5;
        } else {
          action = 4;
        }
      }

      if (action != -1) {
        listener.runAction(action);
      }
    }
  }

  /**
   * Downward move. With nothing focused, it focuses the first item in the area. Otherwise it aims
   * for the nearest item on the next row. A target outside the area causes a 20-unit scroll down,
   * and it takes focus only if the area test then passes. With no row below, or nothing to focus,
   * the page scrolls down by 20.
   */
  public final void addItem(Rect2 area) {
    CellBase current = (CellBase)this.getMenu();
    // This is the view height that attachModel and clampScroll measure against.
    int height = area.bottom - area.top;
    Paintable found;
    CellBase target;
    if (current == null) {
      if ((found = 
    		  findItemAt(area)) != null && this.selectItem(found)) {
        attachModel((CellBase)found, 
        		height);
        return;
      }
    } else if ((target = findNearestBelow((Paintable)current)) != 
    null) {
      if (!isVisibleIn(target, area)) {
        clampScroll(20, height);
      }

      if (isVisibleIn(target, area)) {
        this.selectItem((Paintable)target);
        attachModel(target, 
        		height);
      }
      return;
    }

    clampScroll(20, height);
  }
  
  /**
   * Upward mirror of addItem(Rect2). It searches from the end of the list when nothing is focused,
   * aims for the row above, and scrolls up by 20 through adjustScroll when it cannot move focus.
   */
  public final void removeItem(Rect2 area) {
    CellBase current = (CellBase)this.getMenu();
    int height = area.bottom - area.top;
    CellBase target;
    Paintable found;
    if (current == null) {
      if ((found = 
    		  findLastAt(area)) != null && this.selectItem(found)) {
        attachModel((CellBase)found, 
        		height);
        return;
      }
    } else if ((target = findNearestAbove((Paintable)current)) != 
    null) {
      if (!isVisibleIn(target, area)) {
        adjustScroll(20);
      }

      if (isVisibleIn(target, area)) {
        this.selectItem((Paintable)target);
        attachModel(target, 
        		height);
      }
      return;
    }

    this.adjustScroll(20);
  }
  
  /**
   * Steps focus to the previous item in list order. If the focused item has left the area, focus
   * jumps to the last item inside the area instead. The previous item takes focus whenever it is
   * in the area, by either branch; otherwise the page scrolls up by 20.
   */
  public final void selectItem(Rect2 area) {
    CellBase current = (CellBase)this.getMenu();
    CellBase previous = this.peekPrevious();
    int height = area.bottom - area.top;
    int gap;
    Paintable found;
    if (current != null && !isVisibleIn(current, area) && 
    		(found = findLastAt(area)) != null && this.selectItem(found)) {
      attachModel((CellBase)found, 
      		height);
    } else if (previous != null) {
      // previous is non-null only when currentIndex is at least 1, so current is set here.
      if ((gap = current.y - (previous.y + previous.height)) < height / 
          2 && isVisibleIn(previous, area)) {
        this.focusPrevious();
        attachModel(previous, 
        		height);
      } else if (isVisibleIn(previous, area)) {
        this.focusPrevious();
        attachModel(previous, 
        		height);
      } else {
        adjustScroll(20);
      }
    } else {
      adjustScroll(20);
    }
  }
  
  /**
   * Forward counterpart of selectItem(Rect2). It uses the next item and scrolls down through
   * clampScroll.
   */
  public final void focusItem(Rect2 area) {
    CellBase current = (CellBase)this.getMenu();
    CellBase next = this.peekNext();
    int height = area.bottom - area.top;
    Paintable found;
    int gap;
    if (current != null && !isVisibleIn(current, area) && 
    		(found = this.findItemAt(area)) != null && this.selectItem(found)) {
      attachModel((CellBase)found, 
      		height);
    } else if (next != null) {
      // next is non-null only when items exist, and the first addItem set currentIndex, so current
      // is set here.
      if ((gap = next.y + next.height - current.y) < height / 
          2 && isVisibleIn(next, area)) {
        this.focusNext();
        attachModel(next, 
        		height);
      } else if (isVisibleIn(next, area)) {
        this.focusNext();
        attachModel(next, 
        		height);
      } else {
        clampScroll(20, height);
      }
    } else {
      clampScroll(20, height);
    }
  }

  private static boolean isVisibleIn(CellBase cell, Rect2 area) {
    return overlaps(cell, area.left, area.top, area.right, 
    		area.bottom);
  }
  
  // scrolls so that the cell fits inside the visible height
  public final void attachModel(CellBase cell, int viewHeight) {
    // A null cell reports -1 to the listener and leaves the scroll unchanged.
    if (cell == null) {
      this.listener.setSubMode(-1);
    } else {
      // top is the cell's position in the view. With viewHeight 200, scrollOffset 0 and a cell at
      // y 250 with height 30, top 250 is at least 200. The shift is -(250 - 200 + 30) = -80, so
      // the cell's bottom lands at 200. A cell at top -15 gets a shift of 15, which brings its top
      // to 0.
      int top = cell.y + scrollOffset;
      int shift = 0;
      if (top >= viewHeight) {
        shift = -(top - viewHeight + cell.height);
      } else if (top < 0) {
        shift = -top;
      } else if (top + cell.height >= viewHeight) {
        shift = -(top + cell.height - viewHeight);
      }

      scrollOffset += shift;
      this.updateStateFlags((Paintable)cell);
    }
  }
  
  /**
   * Scrolls down by step while keeping the offset within plus or minus (extent minus viewHeight).
   * A page shorter than the view is left alone. With extent 500, view 200 and offset -290, a step
   * of 20 gives -310, which is clamped to -300.
   */
  private void clampScroll(int step, int viewHeight) {
    int offset = scrollOffset - step;
    int limit;
    if ((limit = extent - viewHeight) < 0) {
      return;
    }

    if (Math.abs(offset) > limit) {
      if (offset > 0) {
        scrollOffset = limit;
      } else {
        scrollOffset = -limit;
      }
    } else {
      scrollOffset = offset;
    }
  }

  /**
   * Scrolls up by step, stopping at 0, the top of the page. An offset of -10 plus 20 gives 0, not
   * 10.
   */
  private void adjustScroll(int step) {
    int offset;
    if ((offset = scrollOffset + step) > 0) {
      offset = 0;
    }

    scrollOffset = offset;
  }
  
  public final void addAnnotation(ImageEntry entry) {
    annotations.addElement(entry);
  }
  
  /**
   * Runs on the refresh thread and waits refreshDelay times 1000 milliseconds. wait releases this
   * object's lock, so paint and navigation continue meanwhile. An interrupt from update skips the
   * reload.
   */
  public final synchronized void run() {
    try {
      this.wait(refreshDelay * 1000);
      LoadContext loadContext;
      if ((loadContext = LoadContext.getInstance()) != null) {
        loadContext.load(refreshTarget, true, false);
      }
    } catch (InterruptedException e) {
    }
  }
  
  /**
   * Interrupts a waiting refresh thread, so its reload is skipped.
   */
  public final synchronized void update() {
    if (refreshThread != null) {
      refreshThread.interrupt();
      refreshThread = null;
    }
  }

  /**
   * The four masks together clear the low three bits. The focused item's kind then ORs in a code:
   * 2 for BoxedGroup, 5 for AnchorItem, 4 for other LoadListeners and 3 for ActionLink. Unlike
   * hide, this tests LoadListener before ActionLink.
   */
  private synchronized void updateStateFlags(Paintable item) {
    stateFlags &= -3;
    stateFlags &= -5;
    stateFlags &= -6;
    stateFlags &= -4;
    if (item instanceof BoxedGroup) {
      stateFlags |= 2;
    } else if (item instanceof LoadListener) {
      if (item instanceof TextButton) {
        stateFlags |= 4;
      } else if (item instanceof AnchorItem) {
        stateFlags |= 5;
      } else if (item instanceof ReferenceItem) {
        stateFlags |= 4;
      } else {
        stateFlags |= 4;
      }
    } else if (item instanceof ActionLink) {
      stateFlags |= 3;
    }

    this.listener.setSubMode(stateFlags);
  }
}
