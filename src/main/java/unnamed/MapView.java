/*
 * Keeps a map viewport, an off-screen buffer and the cursor, label and tracking state, and draws
 * one frame per updateFrame call. Each frame first turns the caller's key flags into cursor moves,
 * pans, zooms and one-shot actions in applyActions. renderFrame then either blits the existing
 * buffer with a fresh cursor and label, or redraws every layer item into the buffer. updateOffset
 * keeps viewOffset, the map point under the cursor, in step with the cursor, and most paths that
 * move the cursor or the viewport call it. While tracking, the viewport follows the target and
 * heading set from outside, and autoFollow steps the zoom toward a size derived from the size
 * limit. Nothing is drawn until setDataSource has supplied a source.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MapView
{
    /** main viewport and the one used for the wrapped part of the map */
    public Viewport viewport;
    /**
     * Second viewport, built at scale 1 with zero cursor offsets. On frames where the main
     * viewport's bounds reach the int limits, renderFrame copies the main viewport into it via
     * copyShifted and recentres it on the far side, so the wrapped part of the map is drawn too.
     */
    private Viewport tempViewport;
    public MapRenderer renderer;

    /**
     * 0 draws the target with drawTarget and 1 draws altImage instead. With pan mode 0, mode 1
     * also forces verticalOffset to 0.
     */
    public int mode = 0;

    /**
     * centerImage is drawn at the centre in mode 0 while tracking with centered set. altImage is
     * used in mode 1, both for the centre icon and for the target icon.
     */
    private Bitmap centerImage, altImage;

    private SessionController sessionController;
    private LayerManager layers;
    public DataSource dataSource;
    
    /**
     * When true, applyActions clears the key flags once zoom handling is done, so cursor moves,
     * pans and the one-shot actions are ignored. The cleared flags also count as "no key held",
     * which resets the speed.
     */
    private boolean fixedCenter;

    /* screen size and cursor center */
    private LayoutHelper mapInfo;

    /**
     * updateFrame only applies actions and renders while this is true, and setTarget only asks the
     * session to refresh while it is true.
     */
    public boolean active;
    /**
     * Reset to the drag state at the start of each frame, then set by pans and zooms. While true,
     * updateFrame invalidates the viewport after the frame, layers are invalidated, and a full
     * redraw draws only pass 1.
     */
    private boolean pending;

    /**
     * Both are taken from the renderer after each full redraw. Frames that reuse the buffer
     * hit-test the cursor against them, and flag 0x2000 cycles through the hotspots.
     */
    private Vector hotspots;
    private Vector labels;
    // heading of current location
    private float heading = 0, lastHeading = 0;

    // whether the center is locked
    public boolean centered = false;

    /* what flags are active */
    public int flags = 0;

    /* label under the cursor and the last one shown */
    private String currentLabel;
    private String previousLabel;
    /**
     * The visible rectangle set by setBounds; it starts as the whole buffer. Cursor moves keep the
     * cursor inside it, inset by half the icon size plus half the pixel step.
     */
    private int viewLeft, viewRight, viewTop, viewBottom;

    private MapView2 callback;
    /**
     * overlay is the parent canvas, which receives the blitted buffer, the cursor and the label.
     * graphics draws into the buffer itself.
     */
    private Canvas2 overlay, graphics;

    /** contains view offset x and y */
    private long[] viewOffset;
    /**
     * Set by setHeading when the viewport scale is at least 500. While set, tracking keeps the map
     * at angle π/2 instead of turning it to the heading, and the compass shows that fixed angle.
     */
    private boolean useMaxAngle = false;

    /** set once a one-shot action has run, cleared when no keys are held */
    private boolean actionDone;

    /** cursor movement speed */
    private float speed;

    /** index of the next hotspot to move to */
    private int hotspotIndex;

    /**
     * Target position in map coordinates as set by the setTarget method
     */
    private int targetX, targetY;

    /**
     * Vertical shift applied to the viewport
     */
    private int verticalOffset; 

    /**
     * Target and heading as of the last tracking recentre; renderFrame only recentres when one of
     * them changed. Integer.MAX_VALUE in targetX means no target has been set yet.
     */
    private int lastTargetX,  lastTargetY;

    /** the current and the last cursor location in pixels */
    private int[] cursor, lastCursor;

    /**
     * Cleared before each full redraw and handed to renderer.drawItem to collect markers. When
     * tracking, each element is then read as a Marker2 and drawn at its screen position.
     */
    private Vector pendingItems;
    /** acceleration of the cursor movement */
    private float step;

    /**
     * Size of the arrow image, or 0 without one. Half of each value keeps the cursor off the view
     * edge, and a fraction of each offsets the cursor when jumping to a hotspot.
     */
    private final int iconWidth, iconHeight;
    /**
     * Set through setScale; this is not the viewport scale. autoFollow zoom stepping only runs
     * while frameCount exceeds it by more than 30, and its size-limit thresholds compare against
     * it.
     */
    private int scale;
    /**
     * Set by handleFlags only when the centre is locked and tracking is on. applyActions applies
     * at most one of them per frame, zoom out taking precedence, and then clears both.
     */
    private boolean zoomInPending, zoomOutPending;

    /**
     * Off-screen image the map is drawn into. It is blitted again unchanged on frames where
     * nothing needs redrawing.
     */
    private Bitmap buffer;
    private int bufferWidth, bufferHeight;
    public boolean tracking, autoFollow;
    private boolean dragging;

    private String pendingUrl = null;
    /**
     * sizeChanged is set by setSizeLimit. resetZoomNeeded allows one reset zoom until setScale
     * re-arms it. currentSize steps toward desiredSize once per autoFollow frame; -1 means neither
     * has been set.
     */
    private boolean sizeChanged = false;
    private boolean resetZoomNeeded = true;
    public int frameCount;
    private int desiredSize, currentSize, sizeLimit = 50, lastSizeLimit;

    private boolean wrapped;

    /**
     * lastLabelTime is reset at the end of every updateFrame, so a label delta is the time since
     * the previous frame. frameDelta is the time in ms between frames that applied actions, and it
     * scales the cursor step.
     */
    private long lastLabelTime, frameStart, frameDelta = 0;
    private long hoverTime;
    /**
     * labelFromRegion is true when the label came from the labels list; getLabelCode encodes that
     * as mode 1. labelVisible turns false after 5000 ms hovering over the same label.
     */
    private boolean labelFromRegion, labelVisible;

    /**
     * setTracking sets it to the opposite of tracking. The cursor and the label are only drawn
     * while it is true.
     */
    private boolean cursorDirty;

    /**
     * 0 lets renderFrame lower the view while tracking or centre-locked, and 1 always keeps
     * verticalOffset at 0.
     */
    private int panMode = 0;

    private long lastTimeStamp = 0;

    /**
     * Read by autoFollow's reset branch, which picks size 30 when zoomCount is below 50 and size
     * 50 otherwise.
     */
    public int zoomCount;
    private boolean zoomingIn = false;
    private boolean zoomingOut = false;
    /**
     * Animated zoom state set by setZoomDirection. Each frame applies one zoom step, and after the
     * eleventh step the counter resets and a repaint is requested. Leaving the scale range stops
     * the animation early.
     */
    private int zoomTicks = 0;

    /**
     * Decoded images keyed by URL. loadImage fills it from bytes held by the session controller.
     */
    private Hashtable imageCache = new Hashtable();

    public MapView(Canvas2 parent,LayoutHelper mapInfo,MapView2 callback,
						Bitmap centerImage,Bitmap altImage,Bitmap arrowImage,
						Bitmap endpointIcon,int[] cursorOffsets,float scale,int iconMode,
						SessionController c,LayerManager layerman,int bottomLipHeight)
	{
		this.centerImage = centerImage;
		this.altImage=altImage;

		this.callback = callback;
		this.sessionController = c;
                this.layers = layerman;
                // Gives the layer manager a reference back to this view.
                this.layers.mapView = this;

		this.mapInfo=mapInfo;
                pendingItems = new Vector();
		active=true;

		bufferWidth=mapInfo.width;
		bufferHeight=mapInfo.height;

		viewRight=bufferWidth;
		viewBottom=bufferHeight;
		viewTop=0;
		viewLeft=0;
		wrapped=false;
		iconWidth = (arrowImage!=null) ? arrowImage.width : 0;
		iconHeight = (arrowImage!=null) ? arrowImage.height: 0;

                this.overlay=parent;

		tracking=false;
		cursorDirty=true;

		// The main viewport starts at angle π/2, the same angle setRotation(0) produces, so the
		// map starts unrotated.
		viewport=new Viewport(mapInfo,scale,cursorOffsets,(float)(Math.PI/2));
		viewport.bottomLip=bottomLipHeight;

		// reset is called once here; after that the wrap code overwrites this viewport through
		// copyShifted each time it is needed.
		tempViewport = new Viewport(mapInfo,1,new int[]{0,0},0);
		tempViewport.reset();

		buffer=ResourceFactory.getInstance().createImage(bufferWidth,bufferHeight);
		this.scale=0;
		currentLabel="";
		// Starts different from currentLabel, so the first label check counts as a change.
		previousLabel="-";
		labelVisible=true;
		lastLabelTime=System.currentTimeMillis();
		frameStart=lastLabelTime;
		speed=.5f;
		hotspotIndex=0;

		step=.05f;

		graphics=buffer.getGraphics();
		graphics.setClip(0,0,bufferWidth,bufferHeight);
                verticalOffset = 0;

                cursor=new int[] {mapInfo.centerX,mapInfo.centerY};
                viewOffset = new long[] {0,0};
		lastCursor=new int[] {mapInfo.centerX,mapInfo.centerY};
		// Integer.MAX_VALUE marks "no target". startZoom and renderFrame check targetX against it
		// before using the target.
		targetX=Integer.MAX_VALUE;
		lastTargetX=Integer.MAX_VALUE;
		targetY=Integer.MAX_VALUE;
		lastTargetY=Integer.MAX_VALUE;
		desiredSize = -1;
		currentSize = -1;
		autoFollow = false;

		renderer=new MapRenderer(graphics,mapInfo,viewport,bottomLipHeight,arrowImage,endpointIcon,iconMode,this);

		actionDone=false;
		heading = 0;
		lastHeading = heading;

		// Makes viewOffset match the centred cursor before the first frame.
		updateOffset();
	}

    /**
     * Values other than 0 and 1 leave the current pan mode unchanged.
     */
    public final void setPanMode(int mode) {
       switch (mode) {
          case 0:
             panMode = 0;
             break;
          case 1:
             panMode = 1;
             break;
       }
    }

    /**
     * Draws the buffer on the specified graphics context at the specified
     * destination.
     */
     public final void drawBuffer(Canvas2 g, int x, int y) {
        g.drawImage(buffer, x, y, 20);
     }

     /**
      * Sets the specified flag.
      */
    public final void addFlags(int flag)
    {
		// Passes the whole accumulated set to handleFlags, which only acts on zoom bits while the
		// centre is locked and tracking is on.
		flags |= flag;
		handleFlags(flags);
     }

    /**
    * Clears the specified flag; returns true if it holds a zoom flag.
    */
    public final boolean clearFlag(int flag) 
    {
		// The result depends only on the argument, not on which bits were set before. For example,
		// clearFlag(6) returns true and clearFlag(0x20) returns false.
		flags &= ~flag;
		 if (((flag & 2) == 2) || ((flag & 4) == 4))
                   return true;
		 return false;
     }
		 
    /**
    * Indicate that we're zooming out or in.
    */
    public final void setZoomFlag(boolean zoomOut) {
       // Bit 2 means zoom out and bit 4 means zoom in, as applyActions reads them. Unlike
       // addFlags, this does not call handleFlags.
       if (zoomOut) flags |= 2;
       else flags |= 4;
    }

    /**
    * Clear our zooming flag
    */
    public final void clearZoomFlag(boolean zoomOut) {
       if (zoomOut) flags &= ~2;
       else flags &= ~4;
    }
		 

    /**
     * Moves the cursor to the specified x,y position.
     */
    public final void setCursor(int x,int y)
    {
		// lastCursor is set too, so the next moveCursor measures its delta from this point. The
		// viewport itself is not moved.
		cursor[0]=x;
		cursor[1]=y;
		updateOffset();

		lastCursor[0]=x;
		lastCursor[1]=y;
    }

    /*
     * for during the drag of the cursor
     * previous offset is used to determine the exact offset of the movement.
     *
     * <code> offset[0]=lastCursor[0]-x; etc.. </code>
     */
    public final void moveCursor(int x,int y)
    {
       // dragging makes updateFrame set pending and invalidate the viewport after every frame
       // until endDrag clears it.
       dragging=true;
       cursor[0]=x;
       cursor[1]=y;
       updateOffset();

       // The screen delta is taken as last minus new, the reverse of the pointer motion, before
       // toMapOffset converts it into the new map centre.
       long[] offset=viewport.toMapOffset(lastCursor[0]-x,lastCursor[1]-y);
       viewport.setCenter(offset[0],offset[1]);
       viewport.update();
       viewport.invalidate();

       // Remembered so that the next call measures only the movement since this one.
       lastCursor[0]=x;
       lastCursor[1]=y;
    }

    /**
     * Ends a drag of the cursor.
     */
    public final void endDrag()
    {
		dragging=false;
    }

        public final void resetFlags() {
        	flags = 0;
        }
    
    /**
     * Sets the heading of the current location before it is drawn onto the map
     */
    public final void setHeading(float h)
    {
		// Threshold 500: at that scale or above, tracking stops rotating the map to the heading.
		heading = h;
		if (viewport.scale<500f)
			useMaxAngle = false;
		else
			useMaxAngle = true;
    }

    /**
     * Draws a compass of the given size centred at (cx, cy); its red needle points to the map's
     * north, which turns with the map while tracking follows the heading.
     */
    public final void drawCompass(Canvas2 g, int size, int cx, int cy)
    {
        // The angle is the heading while tracking below scale 500, otherwise π/2. Subtracting π/2
        // gives the needle direction, so an unrotated map points straight up. For example, size 40
        // gives r = 20, so the tip is 20 pixels above the centre, and r>>2 = 5 gives a base
        // running from cx-5 to cx+5.
        float angle = (tracking && !useMaxAngle) ? heading : 1.57079637f;
        double north = angle - Math.PI / 2;
        int r = size >> 1;
        int nx = cx + (int) (Math.sin(north) * r);
        int ny = cy - (int) (Math.cos(north) * r);
        int sx = cx - (int) (Math.sin(north) * r);
        int sy = cy + (int) (Math.cos(north) * r);
        int wx = (int) (Math.cos(north) * (r >> 2));
        int wy = (int) (Math.sin(north) * (r >> 2));
        g.setColor(0xD00000);
        g.graphics.fillTriangle(nx, ny, cx - wx, cy - wy, cx + wx, cy + wy);
        g.setColor(0x404040);
        g.graphics.fillTriangle(sx, sy, cx - wx, cy - wy, cx + wx, cy + wy);
    }

	/* ======================= RENDER ROUTINES =========================== */
    /**
     * Applies the actions and renders a frame; returns the render time.
     */
    public final int updateFrame(int flags) {
        // Without a data source nothing is drawn and the render time is 0.
        if (dataSource == null)
           return 0;
            int renderTime = 0;
            try {
                // Starts each frame from the drag state; pans and zooms in applyActions may set it
                // afterwards.
                this.pending = dragging;
		frameStart=System.currentTimeMillis();
                boolean moved = false;

                try {
                    if (active) {
                        moved = applyActions(flags);
                        renderTime = renderFrame(moved);
                        // Measured only on frames that ran actions. The first measurement is taken
                        // against a zero timestamp, so it is very large, and the next frame's
                        // pixel step hits its cap of 8.
                        frameDelta = System.currentTimeMillis()-lastTimeStamp;
                        lastTimeStamp = System.currentTimeMillis();
                    }
                }
                catch(Exception e) {
                   // a failed frame is skipped
                }
                // Checked even when the frame threw, so a drag or pan still forces the next frame
                // to redraw.
                if (this.pending) {
                    viewport.invalidate();
                }
            }
            catch (Exception e) {
               e.printStackTrace();
            }
		
		// Reset on every call, including frames that threw, so label hover time advances by whole
		// frame gaps.
		lastLabelTime=System.currentTimeMillis();
        return renderTime;
    }


    /**
     * Sets the cursor flags given a virtual pressed key event
     */
    private void handleFlags(int flags)
    {
		// Only queues a zoom when locked and tracking, zoom out first. All other bits are ignored
		// here and handled per frame by applyActions.
		if (viewport.centerLocked && tracking) {
			if ((flags&2) != 0) {
				zoomOutPending = true;
				return;
			}
			if ((flags&4) != 0) {
				zoomInPending = true;
				return;
			}
		}
    }

    /**
     * Returns true only when a zoom step ran this frame, from the animation or from bits 2 and 4;
     * pans never set it. renderFrame treats a true result as "moved" and skips submitData.
     */
    private boolean applyActions(int flags)
    {
		boolean result=false;

		viewport.beginFrame();

		int pixelStep=0;

		// Example: speed 0.5 and frameDelta 100 ms give 1.5, truncated to 1, then shifted to 4
		// pixels. A frameDelta of 200 ms gives 3, shifted to 12, which is then capped at 8.
		pixelStep = (int)(speed * 0.03f * frameDelta);
		pixelStep = pixelStep << 2;
                if (pixelStep > 8)
                   pixelStep = 8;
                
		// Zoom in only while the scale is above 0.1, and zoom out only while it is below 24000;
		// these are the same limits as the flag zooms below.
		if (zoomingIn && viewport.scale>0.1f) {
                        result = true;
                        startZoom(false);
                        zoomTicks++;

                        if (zoomTicks > 10) {
                            zoomTicks = 0;
                            zoomingIn = false;
                            callback.repaint();
                        }
		}
		else if (zoomingOut && viewport.scale<24000f) {
                    startZoom(true);           
                    result=true;
                    zoomTicks++;
                    if (zoomTicks > 10) {
                        zoomTicks = 0;
                        zoomingOut = false;
                        callback.repaint();
                    }
		}
                else {
                    // Reached when no animation is running or the scale hit a limit, which ends
                    // any animation.
                    zoomTicks = 0;
                    zoomingOut = false;
                    zoomingIn = false;
                }
                
	        // Flag zooms apply only when the centre is unlocked. When locked, zooming goes through
	        // handleFlags and only while tracking.
	        if ((flags&4) != 0 && !viewport.centerLocked && viewport.scale>0.1f) {
	        		result=true;
                        	startZoom(false);
	        }
	        if ((flags&2) != 0  && !viewport.centerLocked && viewport.scale<24000f){
	        		result=true;
	        		startZoom(true);
			}

		if (viewport.centerLocked && tracking) {
			if (zoomOutPending) {
				viewport.zoomOut();
				viewport.invalidate();
			} else if (zoomInPending) {
				viewport.zoomIn();
				viewport.invalidate();
			}
		}
		// Cleared every frame, so a queued zoom applies at most once.
		zoomOutPending = false;
		zoomInPending = false;

		// A locked and tracking view ignores every cursor, pan and one-shot action below.
		if (viewport.centerLocked && tracking)
			return result;

                if (fixedCenter)
                   flags = 0;

		// Up has three cases. Unlocked with room above, the cursor moves pixelStep+1 and is
		// clamped at the inset. Locked, the limit counts from bottomLip and there is no clamp.
		// Otherwise the viewport pans one unit. For example, viewTop 0, icon height 20 and step 4
		// give a limit of 12, and a cursor at 14 moves to 9 and is clamped to 10.
		if ((flags&0x20) !=0)
		{
			if (!viewport.centerLocked && cursor[1]>viewTop+(iconHeight>>1)+(pixelStep>>1)) {
				cursor[1]-=pixelStep;
				// Each cursor step raises the speed by step (0.05); the end of applyActions caps
				// it at 1, so holding a key speeds up the movement.
				speed += step;
				cursor[1] -= 1;
				if (cursor[1]<viewTop+(iconHeight>>1))
					cursor[1] = viewTop+(iconHeight>>1);
				updateOffset();
			}
			else if (viewport.centerLocked && cursor[1]>(iconHeight>>1)+(pixelStep>>1)+viewport.bottomLip){
				cursor[1]-=pixelStep;
				speed += step;
				cursor[1] -= 1;
				updateOffset();
			}
			else {
				viewport.pan(0,-1);
				pending=true;
				updateOffset();
			}
			// Any manual move ends tracking, unrotates the map and makes the cursor visible again.
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
		}

		if ((flags&0x40) !=0)
		{
			// Down has no locked variant; the limit is the view bottom minus half the icon height
			// and half the step.
			if (cursor[1]<viewBottom-(iconHeight>>1)-(pixelStep>>1)) {
				cursor[1]+=pixelStep;
				speed += step;
				cursor[1] += 1;
				updateOffset();
			}
			else {
				viewport.pan(0,1);
				pending=true;
				updateOffset();
			}
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
		}

		if ((flags&8) !=0)
		{
			// Left and right use the same rule with iconWidth against viewLeft and viewRight,
			// panning one unit once the cursor reaches the edge.
			if (cursor[0]>viewLeft+(iconWidth>>1)+(pixelStep>>1)) {
				cursor[0]-=pixelStep;
				speed += step;
				cursor[0] -= 1;
				updateOffset();
			}
			else {
				viewport.pan(-1,0);
				pending=true;
				updateOffset();
			}
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
		}

		if ((flags&0x10) !=0)
		{
			if (cursor[0]<viewRight-(iconWidth>>1)-(pixelStep>>1)) {
				cursor[0]+=pixelStep;
				speed += step;
				cursor[0] += 1;
				updateOffset();
			}
			else {
				viewport.pan(1,0);
				pending=true;
				updateOffset();
			}
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
		}

		/** fast panning -- left, right, up, down */

		if ((flags&0x100) !=0)
		{
			// Fast pans move the viewport directly and leave the cursor where it is.
			viewport.pan(-1,0);
                        pending=true;
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
			updateOffset();
		}

		if ((flags&0x200) !=0)
		{
			viewport.pan(1,0);
                        pending=true;
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
			updateOffset();
                }

		if ((flags&0x800) !=0)
		{
			viewport.pan(0,1);
                        pending=true;
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
			updateOffset();
		}

		if ((flags&0x400) !=0)
		{
			viewport.pan(0,-1);
                        pending=true;
			if (tracking) {
				this.setTracking(false);
				this.setRotation(0);
				cursorDirty=true;
			}
			updateOffset();
		}

                /** center on location */
		if ((flags&0x80)!=0)
		{
            if (!actionDone)
            {
    			// One-shot per key press. The viewport is centred on the map point under the
    			// cursor, then the cursor returns to the screen centre, so that point stays under
    			// the cursor.
    			viewport.setCenter(viewOffset[0],viewOffset[1]);
                viewport.update();
                pending=true;
    			cursor[0]=mapInfo.centerX;
    			cursor[1]=mapInfo.centerY;
                updateOffset();
    			viewport.invalidate();
                actionDone=true;
            }
		}

		/** cycle through hotspots */
		if ((flags&0x2000)!=0)
		{
			// The index wraps first, in case the list shrank since the last full redraw.
			int size=hotspots.size();
			if (hotspotIndex>=size)
				hotspotIndex=0;

			if(size>0) {
				if (!actionDone)
                {

                        Hotspot hspot =(Hotspot) hotspots.elementAt(hotspotIndex);
       			int x=hspot.x;
        		int y=hspot.y;

        		// The cursor goes to the hotspot origin plus 35% of the icon width and 40% of its
        		// height. For example, an icon width of 20 adds 7 pixels.
        		cursor[0]=x+(int)(0.35f*iconWidth);
        		cursor[1]=y+(int)(0.4f*iconHeight);

                	hotspotIndex++;
        			if (hotspotIndex>=size)
        				hotspotIndex = 0;
        	        actionDone=true;
                }

                // Runs on every frame the key is held, even after the jump itself is done.
                updateOffset();
			}
		}
                /** toggle tracking mode */
		if ((flags&0x1000) !=0)
		{
                        System.out.println("actions & toggle_tracking");
                        // Toggles once per press; turning tracking off also unrotates the map.
                        if (!actionDone) {
                            setTracking(!tracking);
                            if (!tracking)
                               setRotation(0);
                            viewport.invalidate();
                            actionDone=true;
                        }
		}


		/** restore default speed */
		if (flags==0) {
                    actionDone=false;
                    speed = 0.25f;
                }
		else {
			if (speed>1f)
				speed = 1f;
		}
                return result;
    }

    /**
     * Returns 0 when the buffer is reused; otherwise returns the milliseconds since frameStart.
     * Even when no redraw is needed, it still recentres for tracking, computes the wrap viewport
     * and updates the layers.
     */
    private int renderFrame(boolean moved) {

            if (panMode == 0) {
	       if ((viewport.centerLocked==false) && !tracking || (mode == 1)){
                  verticalOffset = 0;
               }
               else {
                  // The offset is the distance from the cursor centre down to two thirds of the
                  // view height. For example, height 300 and centerY 150 give 200 - 150 = 50.
                  verticalOffset = (mapInfo.height*2)/3 - mapInfo.centerY;
               }
            }
            else if (panMode == 1) {
               verticalOffset = 0;
            }
        viewport.verticalOffset = verticalOffset;

            // Cleared each frame and set again only while autoFollow is still stepping the size.
            sessionController.fetcher.resizing = false;

            boolean trackingFlag;
		// Recentres only when the target or the heading changed since the last recentre and a
		// target has been set.
		if (tracking && (targetX != lastTargetX || targetY != lastTargetY || lastHeading != heading)
                                     && targetX!=Integer.MAX_VALUE) {

                   viewport.setCenter(targetX, targetY);
                   if (!useMaxAngle) {
                      viewport.setAngle(heading);
                   }
                   else {
                      viewport.setAngle(1.57079637f);
                   }

                   // The first recentre sets both sizes from the current size limit.
                   if (currentSize == -1) {
                      currentSize = MapView2.sizeToZoom(sizeLimit);
                      desiredSize = currentSize;
                                           
                   }

                // The first branch applies a changed size limit once the scale exceeds six times
                // the limit. The second applies one reset zoom while the scale is between 10 and
                // four times the limit; for example, a limit of 50 gives thresholds of 300 and
                // 200.
                if (autoFollow && frameCount - scale > 30) {
                   if (sizeChanged && sizeLimit != lastSizeLimit
                              && scale > sizeLimit*6.0f) {
                      desiredSize = MapView2.sizeToZoom(sizeLimit);
                      lastSizeLimit = sizeLimit;
                      sizeChanged = false;
                   }
                   else if (resetZoomNeeded && scale >= 10
                              && scale <= sizeLimit*4.0f)
                   {
                      if (zoomCount < 50)
                         desiredSize = MapView2.sizeToZoom(30);
                      else
                         desiredSize = MapView2.sizeToZoom(50);
                      resetZoomNeeded = false;
                   }
             
                   // The step shrinks as the gap closes. For example, 40 toward 20 goes 35, 32,
                   // 29, 27, 25, then one at a time to 20. Only the final step requests current
                   // data instead of flagging resizing.
                   if (currentSize - desiredSize > 0) {

                        if (currentSize - desiredSize > 15) {
                           currentSize -= 5;
                        }
                        else if (currentSize - desiredSize > 9) {
                           currentSize -= 3;
                        }
                        else if (currentSize - desiredSize > 5) {
                           currentSize -= 2;
                        }
                        else {
                           currentSize --;
                        }

                        if (currentSize != desiredSize)
                           sessionController.fetcher.resizing = true;
                        else {
                           sessionController.requestCurrent();
                        }
                        callback.repaint();
                   }
                   else if (desiredSize - currentSize > 0) {

                        if (desiredSize - currentSize > 15) {
                           currentSize += 5;
                        }
                        else if (desiredSize - currentSize > 9) {
                           currentSize += 3;
                        }
                        else if (desiredSize - currentSize > 5) {
                           currentSize += 2;
                        }
                        else {
                           currentSize ++;
                        }

                        if (currentSize != desiredSize)
                           sessionController.fetcher.resizing = true;
                        else {
                           sessionController.requestCurrent();
                        }
                        callback.repaint();
                   }
                   // Applied on every autoFollow frame, even when the size is unchanged.
                   viewport.setZoom(currentSize);
                }

                   lastTargetX = targetX;
                   lastTargetY = targetY;
                   lastHeading = heading;


                   viewport.invalidate();
                }
                // The buffer is reused only when this and layers.update both return false, or when
                // the buffer reports ready.
                trackingFlag = viewport.update();

            int[] bounds=viewport.getBounds();
            wrapped = false;
            // When the bounds reach the int limit, the temp viewport is centred one full int range
            // away on y. (long)MAX_VALUE - MIN_VALUE is 4294967295.
            if (bounds[2] <= Integer.MIN_VALUE) {
               wrapped = true;
               viewport.copyShifted(tempViewport, 0xFFFFFFFFL);
               tempViewport.setCenter(viewport.getCenterX(),
                               viewport.getCenterY()+((long)Integer.MAX_VALUE)
                               -Integer.MIN_VALUE);

               tempViewport.update();
            }
            if (bounds[3] >= Integer.MAX_VALUE) {
               wrapped = true;
               viewport.copyShifted(tempViewport, 0xFFFFFFFF00000001L);
               tempViewport.setCenter(viewport.getCenterX(),viewport.getCenterY()
                              -((long)Integer.MAX_VALUE)+Integer.MIN_VALUE);

               tempViewport.update();
            }

            // Data is submitted only on frames without a zoom step.
            if (!moved) {
                sessionController.submitData(bounds, (int)viewport.scale);
            }

	        int scaleInt = (int)viewport.scale;
            
            boolean indexCheck = layers.update(scaleInt,bounds);
            if (!tracking) {
               if ((pending || moved)) {
                  layers.invalidate();
               }
            }

            // nothing new to render, or the buffer is ready: reuse it
            if ((!trackingFlag && !indexCheck) || isBufferReady()) {
               
                  overlay.drawImage(buffer,0,0,20);

                  if (!tracking) {
                        if (mode == 0)
                           renderer.drawTarget(targetX, targetY, heading, overlay);
                        else
                        if (mode==1) {
                           renderer.drawIcon(altImage,targetX,targetY,overlay);
                        }
                  }
                  if (cursorDirty) {
                     boolean cursored = false;
                     boolean customLabel = false;

                     // Hotspot bounds are inclusive and the first hit wins. An unresolved item
                     // that has a group id triggers an index request and supplies no label.
                     if (hotspots!=null) {
                     int size=hotspots.size();
                     for (int i=0;i<size;i++)
                     {
                           Hotspot reg=(Hotspot)hotspots.elementAt(i);
                           if (cursor[0]>=reg.x && cursor[0]<=reg.x2
                               &&cursor[1]>=reg.y && cursor[1]<=reg.y2)
                           {
                              cursored = true;
                              LabelPlacer item = reg.placer;
                              if ((item.resolvedMask == 0) && (item.groupId != 0)) {
                                 sessionController.requestIndex(item.groupId);
                                 break;
                              }

                              if (reg.text!=null) {
                                 currentLabel=reg.text;
                                 customLabel = true;
                                 labelFromRegion = false;
                              }
                              break;
                           }
                           currentLabel="";
                     }
                     }

                     String areaLabel;
                     // Area labels are looked up only when the centre is unlocked and no hotspot
                     // gave a label.
                     if (!customLabel && !viewport.centerLocked && (areaLabel=findLabelAt(viewOffset[0],viewOffset[1]))!=null) {
                        currentLabel=areaLabel;
                        customLabel=true;
                        labelFromRegion = false;
                     }

                     if(labels!=null && !customLabel)
                     {
                           int num=0;
                           int size=labels.size();
                           TaggedRect label;
                           for (int i = 0; i < size; i++)
                           {
                               label = (TaggedRect) labels.elementAt(i);
                               // Label rectangles are tested exclusively, with y2 as the upper
                               // edge and y as the lower. There is no break, so the last matching
                               // label of kind above -1 wins.
                               if(cursor[0]>label.x && cursor[0]<label.x2
                                   &&cursor[1]>label.y2 && cursor[1]<label.y)
                               {
                               	if (label.kind>-1)
                                 {
                                       currentLabel = label.tag;
                                       customLabel = true;
                                       labelFromRegion=true;
                                 }
                               }
                            }
                     }

                     long currentTime = System.currentTimeMillis();
                     long delta = (currentTime-lastLabelTime);

                     // A new or empty label restarts the hover time. The same label accumulates
                     // frame gaps and is hidden after 5000 ms, which is about 51 frames at 100 ms
                     // each.
                     if (!previousLabel.equals(currentLabel) || currentLabel.equals("")) {
                        if (customLabel) {
                           labelVisible=true;
                           hoverTime = 0;
                        }
                        else {
                           currentLabel="";
                           hoverTime = 0;
                           labelVisible = true;
                        }
                     }
                     else {
                        hoverTime += delta;
                        if (hoverTime > 5000) {
                           labelVisible=false;
                           currentLabel="";
                        }
                     }

                     renderer.drawCursor(cursor[0],cursor[1],overlay,cursored);

                     if (currentLabel != null && !currentLabel.equals("")
                            && labelVisible) {

                        renderer.drawLabel(overlay,viewLeft,viewRight,viewBottom, currentLabel);
                     }
                     // Only non-empty labels are remembered, so losing a label and finding it
                     // again counts as unchanged.
                     if (currentLabel != null && !currentLabel.equals("")) {
                        previousLabel=currentLabel;
                     }
                  }

                  return 0;
            }

            Vector[] layerList = layers.getLayers();
            Marker2 marker;
            int[] pendingCoords;
            // Render Map

            graphics.setColor(dataSource.getBackgroundColor());
            graphics.fillRect(0,0,bufferWidth,bufferHeight);

            renderer.resetFrame();
            renderer.resetHotspots();
            renderer.resetLabels();

            // Pending or tracking frames draw only pass 1 of each level.
            int startPass = 0;
            if(pending || tracking)
                startPass=1;

            int[] itemBounds=viewport.getBounds();
            // initialization for item renderer
            renderer.prepare(dataSource, viewport.scale);

            // Placers held directly by the layer manager are drawn first, across all 16 levels.
            drawLayerItems(itemBounds, verticalOffset);

            pendingItems.removeAllElements();

            renderer.beginItems();
            renderer.resetItems();
            renderer.setViewport(viewport);

            // Level is the outer loop, so each level is drawn for every group before the next
            // level starts. The wrapped copy below repeats the same loops with the temp viewport
            // and its bounds.
            for (int level=0;level<=15;level++)
            {
                for (int pass=startPass;pass<=1;pass++)
                {
                    for (int group=0;group<layerList.length;group++)
                    {
                        for (int index=0;index<layerList[group].size();index++)
                        {
                                drawItem((LabelPlacer)layerList[group].elementAt(index),
                                         level,pass,startPass,itemBounds,verticalOffset,
                                         pending, pendingItems, false, viewport);
                        }
                    }
                }
            }


            if (wrapped) {
               int[] bounds1 = tempViewport.getBounds();

               for (int level=0;level<=15;level++)
               {
                   for (int pass=startPass;pass<=1;pass++)
                   {
                       for (int group=0;group<layerList.length;group++)
                       {
                           for (int index=0;index<layerList[group].size();index++)
                           {
                                   drawItem((LabelPlacer)layerList[group].elementAt(index),
                                            level,pass,startPass,bounds1,verticalOffset,
                                            pending, pendingItems, false, tempViewport);
                           }
                       }
                   }
               }
            }

            drawEdges(itemBounds,viewport);

			// These become the hit-test lists for the following reused frames.
			hotspots = renderer.hotspots;
		    labels = renderer.labels;

			graphics.setColor(GeometryMath.textColor);
			graphics.setFont(GeometryMath.plainFont);

			Rect windowRect = new Rect(bounds[1],bounds[0],bounds[3], bounds[2]);

			graphics.drawText(layers.scaleLabel(windowRect,GeometryMath.plainFont,bufferWidth),viewLeft+((viewRight-viewLeft)>>1),viewBottom-2,33);

			// Queued markers are drawn only when tracking, unless the centre is locked with
			// GeometryMath.enabled false. Without tracking or pending, placed labels are updated
			// and flushed instead.
			if(tracking||pending){

				if(!tracking||(viewport.centerLocked&&!GeometryMath.enabled)){

				}
				else {
				renderer.flushPending();
	            int size=pendingItems.size();
	            for (int i=0;i<size;i++)
	            {
	                marker = (Marker2)pendingItems.elementAt(i);
	                pendingCoords = viewport.toScreen(marker.mapX,marker.mapY);
	                renderer.drawMarker(marker.symbol,pendingCoords[0],pendingCoords[1]);
	            }
				}
	         }
	         else {
	            if (layers.needsItemUpdate(pending,moved)) {
                                updateItemStates();
               }
               renderer.flushLabels();
    		}
            renderer.finishFrame(viewport);
            renderer.drawBounds(bounds, viewport.projection);
            
            // While tracking, the target is drawn into the buffer; otherwise it is drawn on the
            // overlay after the blit below.
            if (mode == 0) {
            	if (tracking) {
                if (centered)
                        renderer.drawCenterIcon(centerImage,verticalOffset);
                	else
                		renderer.drawTarget(targetX,targetY,heading,graphics);
            	}
            }
	    	else if (mode == 1 && tracking) {
	    	    	renderer.drawCenterIcon(altImage,verticalOffset);
            }

        		overlay.drawImage(buffer,0,0,20);

    			if (cursorDirty)
    				renderer.drawCursor(cursor[0],cursor[1],overlay,false);

                updateOffset();

                        if (!tracking) {
                                if (mode == 0)
                                        renderer.drawTarget(targetX, targetY, heading, overlay);
                                else
                                if (mode==1) {
                                        renderer.drawIcon(altImage,targetX,targetY,overlay);
                                }
                        }

        		return (int)(System.currentTimeMillis()-frameStart);
    }

    /**
     * Draws the map view onto the specified graphics context at the specified
     * position using the specified anchor point.
     */
    public final void drawTo(Canvas2 g, int x, int y,int anchor) {
    		MapRenderer.paint(g,x,y,anchor,viewport.renderState);
    }

    /**
     * Draws the scale at the specified position.
     */
    public final void drawScale(Canvas2 g, int x, int y) {
        renderer.drawScale(g, x, y, viewport.scale);
    }

    /**
     * Expired items are skipped and their index is requested on level 0 only. The loops run 16
     * levels, so this asks once per pass instead of sixteen times.
     */
    private void drawItem(LabelPlacer item, int level, int pass, int startPass,
                    int[] bounds, int offset, boolean pendingFlag,
                    Vector pending, boolean dirtyIterate, Viewport viewPort) {
        try {
           if (!item.isExpired(dataSource.getStamp(item.groupId))) {
              renderer.drawItem(item, level, pass, startPass, bounds,
                              offset, pendingFlag, pending,
                              dirtyIterate, viewPort);
           }
           else {
              if (level == 0)
                 sessionController.requestIndex(item.groupId);
           }
        } catch (Exception e) {
        }
    }

    /*
     * update item states
     */
     private void updateItemStates()
     {
        // Skipped when locked and tracking. Otherwise, items in the active slot of their group
        // have their placed labels cleared in the renderer.
        if(!viewport.centerLocked||!tracking)
        {
        Vector[] layerList = layers.getLayers();
        int size;

        for (int group=0;group<layerList.length;group++)
        {
        	size=layerList[group].size();
            if(size>0)
            for(int i=0;i<size;i++)
            {
                LabelPlacer item=(LabelPlacer)layerList[group].elementAt(i);
                if ((layers.activeSlot(group) == item.slot))
                    renderer.setPlaced(item.placedLabels,false);
            }
        }
         }
     }

    /**
     * Sets the position and dimensions for the MapView buffer.
     */
    public final void setBounds(int x, int y, int w, int h) {
		// The buffer size becomes the right and bottom edges, so the buffer covers the origin
		// through the view. It only grows, and the renderer is given the new graphics.
		this.viewLeft = x;
		this.viewRight = x + w;
        this.viewTop = y;
        this.viewBottom = y + h;
		this.bufferWidth=viewRight;
		this.bufferHeight=viewBottom;

		if (buffer == null || buffer.width < bufferWidth
                                   || buffer.height < bufferHeight) {
			buffer = ResourceFactory.getInstance().createImage(bufferWidth,bufferHeight);
			graphics = buffer.getGraphics();
			renderer.setGraphics(graphics);
		}

		graphics.setClip(x,y,w,h);
		overlay.setClip(x,y,w,h);
    }

    /**
     * Converts the cursor position to map coordinates.
     */
    private long[] getViewOffset()
    {
        // Computed from the mapInfo centre on each call rather than read from viewOffset.
        return viewport.toMapOffset(cursor[0]-mapInfo.centerX,cursor[1]-mapInfo.centerY);
    }

    /**
     * Sets the tracked target position.
     */
    public final void setTarget(int x, int y)
    {
		// Only stores the target; the recentre happens on the next renderFrame while tracking.
		if (active)
			sessionController.refreshIfIdle();
		this.targetX = x;
		this.targetY = y;
    }

    /**
    * Set scale used for auto follow.
    */
    public final void setScale(int scale) {
       this.scale = scale;

       // A scale below 10 re-arms autoFollow's one-time reset zoom.
       if (this.scale < 10)
          resetZoomNeeded = true;
    }

    public final void setSizeLimit(int newLimit) {
       // Only a real change marks the limit for autoFollow to apply.
       if (this.sizeLimit != newLimit) {
          sizeLimit = newLimit;
          sizeChanged = true;
       }
    }

    /**
    * Change to indicate that we're tracking or not.
    */
    public final void setTracking(boolean t)
    {
		// Turning tracking on hides the cursor and enables autoFollow; turning it off shows the
		// cursor and disables it.
		cursorDirty=!t;
		tracking=t;
                autoFollow = t;
                renderer.tracking = t;
    }

    private void startZoom(boolean zoomOut) {
       // Zooms around the target while tracking one; otherwise around the cursor's map point,
       // keeping its screen offset from the centre. Any manual zoom turns autoFollow off.
       if (tracking && targetX != Integer.MAX_VALUE) {
          viewport.zoom(zoomOut, targetX, targetY, 0, verticalOffset);
       }
       else {
          viewport.zoom(zoomOut, viewOffset[0], viewOffset[1],
             cursor[0]-mapInfo.centerX, cursor[1]-mapInfo.centerY);
       }
       pending = true;
       autoFollow = false;
    }

    /**
    * Set the flag indicating whether we're zooming in our out (or neither).
    */
    public final void setZoomDirection(boolean zoomOut) {
       // Only sets the direction; each step and the tick counting happen in applyActions.
       if (!zoomOut) {
          zoomingIn = true;
          zoomingOut = false;
       }
       else {
          zoomingIn = false;
          zoomingOut = true;
       }
    }

    /**
    * Returns true if we are currently zooming.
    */
    public final boolean isZooming() {
       // True only partway through an animation; the counter returns to 0 after the last step or
       // at a scale limit.
       if (zoomTicks != 0)
          return true;
       return false;
    }

    /**
     * Rotates the map by the specified angle.
     */
    public final void setRotation(float angle)
    {
		// The viewport angle is the rotation plus π/2, kept non-negative. For example, -π becomes
		// -π/2, then 3π/2.
		angle+=(float)(Math.PI/2);
		if (angle<0f)
			angle+=2f*(float)Math.PI;
		viewport.setAngle(angle);
    }

    /**
     * Returns the label code.
     */
    public final String getLabelCode()
    {
		// Empty when there is no label; otherwise C:x:y:mode:label. For example, offset (1200,
		// -340) with a label from the list gives "C:1200:-340:1:" followed by the label.
		int mode=0;
		String code="";
		if(!currentLabel.equals(""))
		{
			long[] offset=getViewOffset();

			if(labelFromRegion)mode=1;

			code=new String("C:"+(int)offset[0]+":"+(int)offset[1]+":"+mode+":"+currentLabel);

		}

		return code;
    }

    /**
     * Returns the x coordinate of the cursor, or of the target when tracking.
     */
    public final int getCursorX(){
        int x;
        // While tracking this returns the target rather than the cursor's map position.
        if(!tracking){
            long[] offset=getViewOffset();
            x=(int)offset[0];
        }
        else x=targetX;
        return x;
    }

    /**
     * Returns the y coordinate of the cursor, or of the target when tracking.
     */
    public final int getCursorY()
    {
        int y;
        if(!tracking){
            long[] offset=getViewOffset();
            y=(int)offset[1];
        }
        else y=targetY;
        return y;
    }

    public final void setRenderFlag(boolean show){

        renderer.renderFlag =show;
    }
    
     /**
     * Releases the locked center; a fixed center ignores the pan keys.
     */
    public final void releaseCenter(boolean fixed)
    {
    	// Keeps the layer manager's lock state in step with the viewport's.
    	if (viewport.centerLocked) {
       	    viewport.setCenterLocked(false);
       	    layers.centerLocked = false;
    	}
        if (fixed) {
           fixedCenter = true;
        }
        else {
           fixedCenter = false;
        }
	centered = false;
        updateOffset();
    }
    
    public final void lockCenter()
    {
        	// Locks both the viewport and the layer manager, then marks the view as centred.
        	if (!viewport.centerLocked) {
        	   viewport.setCenterLocked(true);
        	   layers.centerLocked = true;
        	}
		centered = true;
        updateOffset();
    }

    /*
     * Updates the offset of the location from it's corresponding
     * location on the screen.
     */
    public final void updateOffset() {
    	// Measured from half the buffer size. For example, a 240x320 buffer with the cursor at
    	// (140,160) passes (20,0).
    	long[] offset=viewport.toMapOffset(cursor[0]-(bufferWidth>>1),cursor[1]-(bufferHeight>>1));
    	viewOffset[0]=offset[0];
    	viewOffset[1]=offset[1];
    }

    // draws the placers held by the layer manager
    private void drawLayerItems(int[] bounds, int offset) {
                // Null placers are skipped; each one is drawn at pass 1 with dirty iteration and
                // no marker list.
                Vector items = layers.placers;
                int size = items.size();
                LabelPlacer placer;

                for (int i = 0; i < size; i++) {
                   placer = (LabelPlacer) items.elementAt(i);
                   if (placer != null) {
                      for (int level = 0; level <= 15; level++)
                      {
                         drawItem(placer, level, 1, -1, bounds, offset, false, null, true, viewport);
                      }
                   }
                }
    }

    private void drawEdges(int[] bounds, Viewport vp) {
            // Uses the same bound tests as the wrap check in renderFrame.
            if (bounds[2] <= Integer.MIN_VALUE)
               renderer.drawEdge(true, bounds, vp);
            if (bounds[3] >= Integer.MAX_VALUE)
               renderer.drawEdge(false, bounds, vp);
    }

    private String findLabelAt(long offx, long offy) {
            // Returns the first label found, in group order and then item order.
            Vector[] layerList = layers.getLayers();

            int size;

            for (int group=0;group<layerList.length;group++)
            {
                size=layerList[group].size();
                if(size>0)
                for(int i=0;i<size;i++)
                {
                    LabelPlacer item=(LabelPlacer)layerList[group].elementAt(i);
                    String label = renderer.findLabel(offx, offy, item, viewport.scale);
                    if (label != null)
                        return label;
                }
            }
            return null;
    }

    public final void setPendingUrl(String url) {
            pendingUrl = url;
            // null resets the layers; otherwise the zoom is set to the size for 50.
            if (pendingUrl==null)
               layers.reset();
            else
               viewport.setZoom(MapView2.sizeToZoom(50));
    }
    
    public final void setDataSource(DataSource dataSource) {
       // Expects a non-null source, since its colours are copied into GeometryMath straight away.
       this.dataSource = dataSource;
       syncDataSource();
       viewport.invalidate();
    }
  

    private void syncDataSource() {
	    GeometryMath.textColor = dataSource.getTextColor();
        GeometryMath.backgroundColor = dataSource.getBackgroundColor();
    }

    public final Bitmap loadImage(String url) {

       Bitmap resultImage=null;

       // Only successful decodes are cached, so a URL without bytes returns null and is tried
       // again on the next call.
       resultImage = (Bitmap)imageCache.get(url);

       if (resultImage == null) {
                byte[] bytes = sessionController.takeCachedBytes(url);
                if (bytes != null) {
                   resultImage = ResourceFactory.getInstance().createImageFromBytes(bytes, 0, bytes.length);
                   imageCache.put(url, resultImage);
                }
       }
       return resultImage;
    }
    
    /**
     * The id of the map page (the source id of its format description, which also names its
     * provider splash) an area is drawn from; -1 when no page is loaded or the area is empty.
     */
    public final int toTileId(Rect area) {
       // An area counts as empty only when a max is below its min, so a zero-width area with equal
       // bounds still gets the source id.
       if (dataSource == null || area.maxX < area.minX || area.maxY < area.minY)
          return -1;
       return dataSource.sourceId;
    }

    public final boolean isBufferReady() {
       // Delegates to the buffer's graphics context.
       return graphics.isReady();
    }

    public final boolean isBufferDirty() {
       return graphics.isDirty();
    }
}
