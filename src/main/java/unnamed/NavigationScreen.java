/*
 * Draws the navigation screen over the map: paint has the host's map view draw first, then the
 * info header, the subclass content and the subclass overlay, in that order. The header shows the
 * route icon, a status text and the destination and, width permitting, a distance and speed
 * column; lane icons, sign boards and top and bottom text strips are added when the info panel
 * asks for them, and a compass and map scale sit near the bottom right. Header texts are measured
 * or formatted again only when their values change. Key and pointer input is passed on to the
 * Bookmarks host, with the visibility toggle and one key in one state handled here first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class NavigationScreen implements ScreenListener {

	/**
	 * Static and mutable, so a change recolours every instance; accentColor fills the header row
	 * and the strips.
	 */
	static public int panelColor = 0x203D69;
	static public int accentColor = 0x4A7CC8;
	
	/**
	 * Static initializers run in textual order, so titleFont exists before the static block below
	 * and before any measureSampleWidth call.
	 */
	static public final IndexLookup titleFont = ResourceFactory.getInstance().getFont(3, 1);
	static public final IndexLookup defaultFont;
	static public final IndexLookup labelFont;

	static {
		// font 2 is loaded here but not kept
		ResourceFactory.getInstance().getFont(2, 1);
		defaultFont = ResourceFactory.getInstance().getFont(1, 1);
		labelFont = ResourceFactory.getInstance().getFont(0, 1);
		defaultFont.getHeight();
	}
	
	public MidpCanvas screenInfo;
	public Canvas2 graphics;
	public OverlayBar overlay;
	public LayoutHelper layout;
	
	private Bitmap compassIcon;
	private Bitmap lanesDividerIcon;
	
	public ResourceFactory factory;
	public MapView2 mapView;
	
	public boolean visible = true;
	public ItemRenderer infoPanel;
	public boolean needsRedraw = true;
	public boolean highContrast = false;
	public boolean showDetails = true;
	/**
	 * Both start as defaultFont; updateLayoutMode may switch them to labelFont on narrow screens.
	 */
	public IndexLookup valueFont = defaultFont;
	public IndexLookup nameFont = defaultFont;
	public boolean showSecondary = true;
	
	public Bookmarks canvasHost;
	public NavigationSettings gameState;
	private NavState settings;

	/**
	 * Set by layoutContent: width of six zeros in titleFont plus pad on both sides; contentWidth
	 * is what remains of the screen.
	 */
	public int timeColumnWidth;
	public int pad;
	public int contentWidth;
	
	public Bitmap routeIcon;
	/**
	 * Header caches: drawInfoPanel measures or formats a text again only when it differs from the
	 * value kept here.
	 */
	private int routeTextWidth;
	private int destTextWidth;
	private int cachedLevel;
	private float cachedSpeed;
	
	private String cachedRouteText;
	private String cachedDestText;
	private String cachedLeftText;
	private String cachedRightText;
	
	// sign status icon and the code it was built for
	public Bitmap signIcon;
	/**
	 * Starts at MIN_VALUE so any other status code causes the icon to be built on the first
	 * redraw.
	 */
	public int signIconCode = Integer.MIN_VALUE;
	public StringTable2 displayHost;

	/**
	 * layoutContent is left to init because it reads displayHost and infoPanel, which subclasses
	 * such as ZoomNavScreen assign only after this constructor returns.
	 */
	public NavigationScreen() {
		factory = ResourceFactory.getInstance();
		screenInfo = factory.createView(this, this);
		graphics = screenInfo.getCanvasInfo();
		layout = new LayoutHelper(screenInfo.getWidth(), screenInfo.getHeight(), screenInfo.isTouchMode());
		updateLayoutMode();
	}

	/**
	 * Must run before drawing or input, since drawInfoPanel and the key and pointer handlers
	 * dereference canvasHost, gameState and settings set here.
	 */
	public void init(Bookmarks host) {
		canvasHost = host;
		gameState = NavigationSettings.getInstance();
		settings = gameState.session;

		ResourceFactory factory = ResourceFactory.getInstance();
		compassIcon = factory.loadBitmap("compass.png");
		lanesDividerIcon = factory.loadBitmap("lanes_divider.png");

		this.layoutContent(screenInfo.getWidth(), screenInfo.getHeight());
	}

	public void onSizeChanged(int w, int h) {
		if (graphics != null) {
			// Resets the clip to the whole new size before the layout is recomputed.
			graphics.setClip(0, 0, w, h);
		}
		layoutContent(w, h);
	}

	/**
	 * Called from the constructor, so these choices follow the starting width: 128 or less hides
	 * details and the second sign board and sets names in labelFont; 129 to 176 sets values and
	 * names in labelFont; wider keeps defaultFont.
	 */
	private void updateLayoutMode() {
		if (screenInfo.getWidth() <= 128) {
			showDetails = false;
			showSecondary = false;
			nameFont = labelFont;
			return;
		}
		if (screenInfo.getWidth() <= 176) {
			valueFont = labelFont;
			nameFont = labelFont;
		}
	}

	private void layoutContent(int w, int h) {
		if (screenInfo == null) {
			return;
		}
		if (layout != null && MidpCanvas.isActive()) {
			layout.resize(w, h);
		}
		factory.createBitmap(displayHost.getEntry(17));

		this.timeColumnWidth = measureSampleWidth();
		// Example: if six zeros measure 42 px, a 240 px screen gets pad 0, timeColumnWidth 42 and
		// contentWidth 198, while a 128 px screen gets pad 2, timeColumnWidth 46 and contentWidth
		// 82.
		if (w > 128) {
			this.pad = 0;
		} else {
			this.pad = 2;
		}

		this.timeColumnWidth += 2 * this.pad;
		this.contentWidth = w - this.timeColumnWidth;
		// Multiplies before dividing, so a 130 px screen gives 390 / 4 = 97.
		infoPanel.paddingHeight = 3 * screenInfo.getWidth() / 4;
	}

	static public int measureSampleWidth() {
		return titleFont.stringWidth("000000");
	}

	public final void setVisible(boolean isVisible) {
		// Unlike toggleVisible, this also asks for a redraw.
		this.visible = isVisible;
		needsRedraw = true;
	}

	public final int getHeight() {
		return this.screenInfo.getHeight();
	}

	public final int getWidth() {
		return this.screenInfo.getWidth();
	}

	public final void toggleVisible() {
		this.visible = !this.visible;
	}

	public final int getVisibleState() {
		return this.visible ? 1 : 0;
	}

	public final void setVisibleFromInt(int v) {
		// Any value of zero or more makes the screen visible; only negatives hide it.
		this.visible = v >= 0;
	}

	public final void paint(Canvas2 canvas) {
		((MapView2) canvasHost.mapView).draw(canvas, 0, 0);
		drawScreen(canvas);
	}

	public void refresh() {
		// Draws into the screen's own graphics without repainting the map underneath.
		this.drawScreen(this.graphics);
	}
	
	private void drawScreen(Canvas2 canvas) {
		drawInfoPanel(canvas);
		drawContent(canvas);
		drawOverlay(canvas);
	}
	
	public final void drawInfoPanel(Canvas2 canvas) {
		boolean navigating;

		int width = getWidth();
		int height = getHeight();
		infoPanel.update();
		// Starts from whether the panel was recently active; cleared below when a reroute icon
		// takes the bottom right corner.
		boolean hasCompass = infoPanel.isRecentlyActive();
		navigating = GameState.isActiveState();
		// The header is drawn only with a ready panel, an active route and an active navigation
		// state, and only when this screen is visible or the host reports ready.
		if (infoPanel.ready && gameState.activeRoute != null && (this.visible || canvasHost.isReady()) && navigating) {
			this.routeIcon = infoPanel.mainIcon; //route icon (arrow)
			String destText;
			// A label is put on the arrow only for hint types 4 and 5 with a positive groupId and
			// only while not paused; groupId 2 draws "2" centred on the icon.
			if ((destText = formatRouteDistance(gameState.session.nextStep)) != null && !infoPanel.paused) {
				//may draw the distance over the arrow icon
				this.routeIcon = buildLabelIcon(this.routeIcon, destText);
			}
			String destName = infoPanel.label;
			String statusText = !infoPanel.paused ? infoPanel.title : "--";
			int ww = width >> 1;
			int iconRowH = getHeaderHeight();
			// headerBottom begins as the header height; further down it is reused as the x
			// position where text starts.
			int headerBottom = iconRowH;

			boolean destChanged = false;
			if (this.cachedRouteText == null || !this.cachedRouteText.equals(statusText)) {
				this.routeTextWidth = titleFont.stringWidth(statusText);
				this.cachedRouteText = statusText;
			}

			if (this.cachedDestText == null || !this.cachedDestText.equals(destName)) {
				this.destTextWidth = defaultFont.stringWidth(destName);
				this.cachedDestText = destName;
				destChanged = true;
			}
			
			TextFormatter formatter = TextFormatter.getInstance();
			// Distance text is formatted again only when the distance changes; speed text also
			// when the destination changes.
			if (cachedLeftText == null || cachedLevel != this.settings.distance) {
				this.cachedLeftText = formatter.formatDistance(this.settings.distance, false);
				cachedLevel = this.settings.distance;
			}
			
			if (this.cachedRightText == null ||
					this.cachedSpeed != infoPanel.speed ||
					destChanged) {
				this.cachedRightText = formatter.formatSpeed(infoPanel.speed);
				this.cachedSpeed = infoPanel.speed;
			}
			
			// Wider of the two value texts plus a margin: texts of 50 and 60 px on a 240 px screen
			// give 90.
			int infoTextWidth = 0 + Math.max(this.valueFont.stringWidth(this.cachedLeftText), this.valueFont.stringWidth(this.cachedRightText));
			if (screenInfo.getWidth() >= 240) {
				infoTextWidth += 30;
			} else {
				infoTextWidth += 25;
			}
		    
			int textXPos;
			// Example on a 240 px screen (half is 120) with header 30, status 40 and destination
			// 30: the sum 102 is under 120, so the divider moves to 120; the info width 90 is also
			// under 120, so it moves again to 240 - 90 = 150.
			if ((textXPos = headerBottom + this.routeTextWidth + (this.destTextWidth + 2)) < ww) {
			    //labels fit to left half of screen
			    textXPos = ww;
			}
			//position info fields to the right
			if (infoTextWidth < ww) {
			    textXPos = width - infoTextWidth; 
			}
			
			canvas.setColor(accentColor);
			canvas.fillRect(0, 0, width, iconRowH);
			if (this.showDetails) {
				// With details on, two boxes are split at textXPos; otherwise one box spans the
				// row.
				canvas.fillSignBox(1, 1, textXPos - 1, iconRowH - 2, panelColor, accentColor);
				canvas.fillSignBox(1 + textXPos, 1, width - textXPos - 2, iconRowH - 2, panelColor, accentColor);
			} else {
				canvas.fillSignBox(1, 1, width - 2, iconRowH - 2, panelColor, accentColor);
			}
			headerBottom = iconRowH;
			// From here iconRowH is the text baseline: 2 plus two lines of defaultFont.
			iconRowH = 2 + (defaultFont.getHeight() << 1);
			if (this.routeIcon != null) {
				int iconPos;
				// The icon is centred vertically in the header at x 2, and text then starts at x =
				// 2 + icon width.
				iconPos = (headerBottom - this.routeIcon.height) >> 1;
			    canvas.drawImage(this.routeIcon, 2, iconPos, 20);
			    headerBottom = 2 + this.routeIcon.width;
			}
			canvas.setColor(0xFFFFFF);
			canvas.setFont(titleFont);
			// Status text sits on the baseline; the destination follows it, bottom-aligned at the
			// same y.
			canvas.drawText(statusText, headerBottom, iconRowH, Graphics.BASELINE | Graphics.LEFT);
			
			headerBottom += this.routeTextWidth;
			canvas.setFont(valueFont);
			canvas.drawText(destName, headerBottom, iconRowH, Graphics.BOTTOM | Graphics.LEFT);
			if (this.showDetails) {
				canvas.setFont(valueFont);
				// Distance goes one defaultFont line above the speed, both 2 px right of the
				// divider.
				canvas.drawText(this.cachedLeftText, textXPos + 2, iconRowH - defaultFont.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
				canvas.drawText(this.cachedRightText, textXPos + 2, iconRowH, Graphics.BOTTOM | Graphics.LEFT);
			}
			// The top strip is suppressed when boards show with useCache on, the bottom strip when
			// signs show.
			drawStatusTexts(canvas, infoPanel.showSigns, infoPanel.showBoards && gameState.useCache);
			
			int iconX = width;
			int iconY = height;
			Bitmap rerouteIcon;
			if (infoPanel.flagTwo && (rerouteIcon = infoPanel.iconOff) != null) {
			    // Anchor 40 is BOTTOM|RIGHT, so both icons hang from the bottom right corner; the
			    // second is lifted by the first one's width, and either one drawn turns the
			    // compass off.
			    canvas.drawImage(rerouteIcon, iconX, iconY, 40);
			    iconY -= rerouteIcon.width;
				hasCompass = false;
			}
			if (infoPanel.flagOn && (rerouteIcon = infoPanel.iconOn) != null) {
			    canvas.drawImage(rerouteIcon, iconX, iconY, 40);
				hasCompass = false;
			}
		    
			//show lanes on multiway roads
			if (infoPanel.showSigns && gameState.useCache && this.visible) {
				drawSignLanes(infoPanel.signIcons);
		    }
			//show signboards if autoreroute enabled
			if (infoPanel.showBoards && gameState.autoReroute && this.visible) {
		    	drawSignBoards(infoPanel.signBoard, infoPanel.laneBoard);
			}
		}
			
		// Runs even when no header was drawn: the map view mode is 1 only for route mode 1, else
		// 0.
		int routeMode = gameState.routeMode;
		MapView mapInfo = this.mapView.view;
		mapInfo.mode = 0;
		if (routeMode == 1) {
			mapInfo.mode = 1;
		}
		int mapIconSize;
		int iconHeight;
		int iconX;
		int iconY;
		// Default size 30, 21 up to 176 px wide, 15 up to 128; a loaded compass icon replaces it
		// with its own width. Example 240x320 with no icon: corner at 208,288 and compass centre
		// 223,303.
		if (hasCompass) {
			mapIconSize = 30;
			if (screenInfo.getWidth() <= 128) {
				mapIconSize = 15;
			} else if (screenInfo.getWidth() <= 176) {
				mapIconSize = 21;
			}
			iconHeight = mapIconSize;
			iconX = width - mapIconSize - 2;
			iconY = height - mapIconSize - 2;
			if (this.compassIcon != null) {
				iconHeight = this.compassIcon.width;
				mapIconSize = iconHeight;
				iconX = (width - mapIconSize) - 2;
				iconY = (height - mapIconSize) - 2;
				this.compassIcon.draw(canvas, iconX, iconY);
			}
			if (!canvasHost.isReady()) {
				// The scale sits just above the compass and only while the host is not ready.
				mapInfo.drawScale(canvas, width, iconY - 2);
			}
			mapInfo.drawCompass(canvas, iconHeight, (mapIconSize >> 1) + iconX, (mapIconSize >> 1) + iconY);
			return;
		}
		if (!canvasHost.isReady()) {
			iconHeight = 0;
			mapIconSize = 0;
			// With no compass the scale sits as though a 30 px icon held the corner, at height -
			// 34.
			mapInfo.drawScale(canvas, width, ((height - 30) - 2) - 2);
		}
	}

	/**
	 * icons[0] must be non-null because its size sets every lane; an empty array draws nothing.
	 * Lanes are centred: width 240 and four 20 px icons give startX (240 - 84 + 1) / 2 + 1 = 79.
	 * Draws on the screen's own graphics, not the canvas drawInfoPanel received.
	 */
	private void drawSignLanes(Bitmap[] icons) {
		int laneCount;
		if ((laneCount = icons.length) > 0) {
		    int iconWidth = icons[0].width;
		    int iconHeight = icons[0].height;
		    int screenWidth = getWidth();
		    int startX = ((((screenWidth - (laneCount * (iconWidth + 1))) + 1) >> 1)) + 1;
		    int startY = (getHeight() - iconHeight) - 2 - 2;
		    // The strip spans the full width and reaches the screen bottom: icon height plus 2 px
		    // above and below.
		    graphics.fillRectColor(0, startY, screenWidth, iconHeight + 2 + 2, -1442840576 + accentColor);
		    
		    int laneX;
		    for (int i = 0; i < laneCount; i++) {
		        // Null lanes leave a gap with no divider; the closing divider after the last lane
		        // is drawn only if that lane is present.
		        if (icons[i] != null) {
		            laneX = startX + (i * iconWidth);
		            graphics.drawImage(this.lanesDividerIcon, laneX - 1, startY + 2, 20);
		            graphics.drawImage(icons[i], laneX, startY + 2, 20);
		        }
		    }
		    if (icons[laneCount - 1] != null) {
		        graphics.drawImage(this.lanesDividerIcon, (startX + (laneCount * iconWidth)) - 1, startY + 2, 20);
		    }
		}
	}
	
	/**
	 * The primary board sits right under the header and the second one board lower, font height
	 * plus 10 px down.
	 */
	private void drawSignBoards(SignBoard primary, SignBoard secondary) {
		int yPos = getHeaderHeight();
		if (primary != null) {
		    drawSignBoard(primary, yPos, this.nameFont);
		}
		if (this.showSecondary && secondary != null) {
		    drawSignBoard(secondary, yPos + (this.nameFont.getHeight() + 4 + 4 + 2), this.nameFont);
		}
	}
	
	/**
	 * Null or empty text draws nothing; boxes are centred within layout.maxWidth while the text is
	 * centred on layout.textX.
	 */
	private void drawSignBoard(SignBoard sign, int yPos, IndexLookup font) {
		int width = 0;
		int height = 0;
		int posX = 0;
		int posY = 0;
		int circleR = layout.maxWidth;
		graphics.setFont(font);
		String text;
		int lettersCount;
		if (!((text = sign.text) == null || (lettersCount = text.length()) <= 0)) {
		    width = font.stringWidth(text) + 2 + 2;
		    // Texts of three letters or fewer are widened by two W widths so short labels still
		    // get a sizeable box.
		    if (lettersCount <= 3) {
		        width += font.stringWidth("W") << 1;
		    }
		    height = font.getHeight() + 2 + 2;
		    // Both colours are cut to 24 bits so the fill can set its own top byte.
		    int borderColor = sign.borderColor & 0xFFFFFF;
		    int backgroundColor = sign.backgroundColor & 0xFFFFFF;
		    // When the box with borders would exceed maxWidth, letters are dropped until text plus
		    // "..." fits inside maxWidth - 8.
		    if ((width + 2) + 2 > circleR) {
		        while (font.stringWidth(text + "...") > (circleR - 4) - 4 && text.length() > 0) {
		            text = text.substring(0, text.length() - 1);
		        }
		        text = text + "...";
		        width = (font.stringWidth(text) + 2) + 2;
		    }
		    posX = ((circleR - width) >> 1) - 2;
		    posY = yPos + 2;
		    graphics.setColor(borderColor);
		    graphics.drawRect(posX, posY, ((width + 2) + 2) - 1, ((height + 2) + 2) - 1);
		    graphics.drawRect(posX + 1, posY + 1, ((width + 2) + 2) - 3, ((height + 2) + 2) - 3);
		    // -1442840576 is 0xAA000000, so this puts 0xAA in the top byte above the 24-bit
		    // colour.
		    graphics.fillRectColor(posX + 2, posY + 2, width, height, -1442840576 + backgroundColor);
		    graphics.setColor(sign.color);
		    graphics.drawText(text, this.layout.textX, yPos + 6, 17);
		}
	}
	
	/**
	 * The top strip holds primaryText right under the header across the full width; the bottom
	 * strip holds secondaryText at the screen bottom, trimmed to width - 60. Both are skipped
	 * while the screen is hidden or the text is null or empty.
	 */
	public final void drawStatusTexts(Canvas2 canvas, boolean showLanes, boolean showSigns) {
		String text = null;
		int height;
		int posY;
		int width = screenInfo.getWidth();
		int screenHeight = screenInfo.getHeight();
		int bgColor;
		boolean isActive = true;
		if (showSigns || !this.visible || (text = infoPanel.primaryText) == null || text.length() <= 0) {
			isActive = false;
		}
		if (isActive) {
			height = 2 + labelFont.getHeight() + 2;
			posY = getHeaderHeight();
			canvas.fillRectColor(0, posY, width, height, -1442840576 + accentColor);	
			bgColor = 0;
			// High contrast draws black text and passes white as the extra drawText colour;
			// otherwise white text with 0.
			if (this.highContrast) {
				bgColor = 0xFFFFFF;
				canvas.setColor(0);
			} else {
				canvas.setColor(0xFFFFFF);
			}
			canvas.setFont(labelFont);
			if (labelFont.stringWidth(text) > width) {
				text = truncateText(text, width, labelFont);
			}
			canvas.drawText(text, width >> 1, posY + 2, 17, bgColor);
		}

		isActive = true;
		if (showLanes || !this.visible || (text = infoPanel.secondaryText) == null || text.length() <= 0) {
			isActive = false;
		}
		if (isActive) {
			height = 2 + labelFont.getHeight() + 2;
			posY = screenHeight - height;
			int maxTextWidth = width - 60;
			canvas.fillRectColor(0, posY, width, height, -1442840576 + accentColor);	

			bgColor = 0;
			if (this.highContrast) {
				bgColor = 0xFFFFFF;
				canvas.setColor(0);
			} else {
				canvas.setColor(0xFFFFFF);
			}
			canvas.setFont(labelFont);
			if (labelFont.stringWidth(text) > maxTextWidth) {
				text = truncateText(text, maxTextWidth, labelFont);
			}
			canvas.drawText(text, width >> 1, posY + 2, 17, bgColor);
		}
	}

	/**
	 * Estimates how many characters fit from the average character width: 10 characters of 200 px,
	 * maxWidth 100 and "..." at 15 keep 85 / 20 = 4 characters before the dots.
	 */
	private static String truncateText(String text, int maxWidth, IndexLookup font) {
		int textWidth;
		if ((textWidth = font.stringWidth(text)) <= maxWidth) {
			return text; // return text if it already fits within maxWidth
		}

		int ellipsisWidth = font.stringWidth("...");
		int availableWidth = maxWidth - ellipsisWidth;
		int maxCharacters = (int) (availableWidth / ((double) textWidth / text.length()));
		StringBuffer buffer = new StringBuffer(text.substring(0, maxCharacters));
		buffer.append("...");
		return buffer.toString();
	}

	public void onPointer(int type, int x) {
		this.needsRedraw = true;
	}

	/**
	 * Only onShow, onUpdate and redraw draw right away; the other callbacks just set flags.
	 */
	public void onShow() {
		this.needsRedraw = true;
		refresh();
	}

	public void onHide() {
		this.needsRedraw = true;
	}

	public void onUpdate() {
		refresh();
	}

	public void onClose() {
		this.visible = false;
	}

	public void redraw() {
		refresh();
	}

	public void onPausedRequest() {
		this.needsRedraw = true;
	}

	public abstract void drawContent(Canvas2 canvas);

	public abstract void drawOverlay(Canvas2 canvas);

	/**
	 * Only when the overlay is shown and enabled: clips to its box, starts a map frame, draws the
	 * overlay, then restores the full-screen clip.
	 */
	public final void refreshOverlay() {
		if (this.overlay.isShown() && this.overlay.isEnabled()) {
			this.graphics.setClip(this.overlay.getX(), this.overlay.getY(), this.overlay.getWidth(), this.overlay.getHeight());
			((MapView2) this.canvasHost.mapView).beginFrame();
			this.overlay.draw(this.graphics);
			this.graphics.setClip(0, 0, getWidth(), getHeight());
		}
	}

	public final void handleKeyPress(int keyCode) {
		// Key 16384 toggles visibility; when the host is not ready it flips needsRedraw too
		// instead of setting it, and the key is still passed to the host.
		if (keyCode == 16384) {
			if (this.canvasHost.isReady()) {
				this.needsRedraw = true;
				this.toggleVisible();
			} else {
				this.visible = !this.visible;
				this.needsRedraw = !this.needsRedraw;
			}
		}
		// Key 4096 is kept from the host in state 6 when the default zoom is 0 or 1; every other
		// key goes on.
		if (keyCode == 4096 && this.gameState.state == 6 && (this.gameState.getDefaultZoom() == 0 || this.gameState.getDefaultZoom() == 1)) {
			return;
		}
		this.canvasHost.keyPressed(keyCode);
	}

	public final void handleKeyRelease(int keyCode) {
		this.canvasHost.keyReleased(keyCode);
	}

	public final void handleKeyRepeat(int keyCode) {
		this.canvasHost.keyRepeated(keyCode);
	}

	public void pointerPressed(int x, int y) {
		this.canvasHost.pointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		this.canvasHost.pointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		this.canvasHost.pointerReleased(x, y);
	}
	
	/**
	 * Only hint types 4 and 5 with a positive groupId give text: type 4 with groupId 3 gives "3",
	 * any other type gives null.
	 */
	public static String formatRouteDistance(HintItem hint) {
		if ((hint.type != 4 && hint.type != 5) || hint.groupId <= 0) {
			return null;
		}
		return String.valueOf(hint.groupId);
	}

	/**
	 * Builds a new bitmap on each call: a copy of the icon with the label centred in labelFont and
	 * white.
	 */
	private static Bitmap buildLabelIcon(Bitmap icon, String label) {
		if (icon == null) {
			return null;
		}
		ResourceFactory hires = ResourceFactory.getInstance();
		Bitmap dest = hires.createImage(icon.width, icon.height);
		Canvas2 g = dest.getGraphics();
		g.drawImage(icon, 0, 0, 20);
		IndexLookup font = labelFont;
		g.setColor(0x00FFFFFF);
		g.setFont(font);

		int textWidth = font.stringWidth(label);
		int textHeight = font.getHeight();
		int drawX = (dest.width / 2) - (textWidth / 2);
		int drawY = (dest.height / 2) - (textHeight / 2);
		g.drawText(label, drawX, drawY, 20, 0x00000000);
		return dest;
	}

	/**
	 * The larger of two defaultFont lines and the route icon height, plus 2 px above and below:
	 * font 14 gives 32, a 32 px icon gives 36.
	 */
	public final int getHeaderHeight() {
		int contentHeight = defaultFont.getHeight() << 1;
		if (routeIcon != null && routeIcon.height > contentHeight) {
			contentHeight = routeIcon.height;
		}
		return 2 + contentHeight + 2;
	}
}
