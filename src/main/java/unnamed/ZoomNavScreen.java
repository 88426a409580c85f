/*
 * Navigation screen with touch zoom buttons: on touch screens init loads a zoom-out and a zoom-in
 * icon, drawOverlay draws them at the left and right edges ending at mid height, and the pointer
 * handlers turn presses and releases on them into zoom on and off calls on the host while other
 * touches pass on. drawContent draws the overlay bar and, when a redraw is pending, a status icon
 * rebuilt only when its code changes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ZoomNavScreen extends NavigationScreen {

	public Bitmap[] zoomIcons;

	/**
	 * Fields are set before init, whose layoutContent reads infoPanel and displayHost.
	 */
	public ZoomNavScreen(ItemRenderer infoPanel, StringTable2 displayHost, OverlayBar overlay) {
		this.infoPanel = infoPanel;
		this.displayHost = displayHost;
		this.overlay = overlay;
		layoutZoomButtons(this.screenInfo.getHeight());
	}

	public final void init(Bookmarks host) {
		super.init(host);
		if (this.screenInfo.isTouchMode()) {
			this.zoomIcons = new Bitmap[2];
			ResourceFactory factory = ResourceFactory.getInstance();
			this.zoomIcons[0] = factory.loadBitmap("zoom_out.png");
			this.zoomIcons[1] = factory.loadBitmap("zoom_in.png");
		}
	}

	private void layoutZoomButtons(int h) {
		if (this.overlay != null) {
			// Places the overlay 2 px from the left and bottom edges.
			this.overlay.setPosition(2, h - this.overlay.getHeight() - 2);
		}
	}

	public final void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		layoutZoomButtons(h);
		// The map view is resized to match the new screen size.
		this.canvasHost.mapView.setBounds(0, 0, w, h);
	}

	public final void enableZoom() {
		// Both the overlay flag and the host map view's render flag change together.
		this.overlay.zoomEnabled = true;
		this.canvasHost.mapView.setRenderFlag(true);
	}

	public final void disableZoom() {
		this.overlay.zoomEnabled = false;
		this.canvasHost.mapView.setRenderFlag(false);
	}

	public final void drawOverlay(Canvas2 canvas) {
		if (hasZoomIcons()) {
			int iconY = getHeight() >> 1;
			// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so both icons end at mid height, 2
			// px in from each side.
			canvas.drawImage(this.zoomIcons[0], 2, iconY, 36);
			canvas.drawImage(this.zoomIcons[1], this.screenInfo.getWidth() - 2, iconY, 40);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (hasZoomIcons()) {
			if (isZoomInHit(x, y)) {
				canvasHost.setZoomIn(true);
				return;
			} else if (isZoomOutHit(x, y)) {
				canvasHost.setZoomOut(true);
				return;
			}
		}
		super.pointerPressed(x, y);
	}

	public final void pointerDragged(int x, int y) {
		// Drags over either icon are not forwarded to the host.
		if (isZoomOutHit(x, y) || isZoomInHit(x, y)) {
			return;
		}
		super.pointerDragged(x, y);
	}

	public final void pointerReleased(int x, int y) {
		// Releasing over an icon ends that zoom; a release elsewhere goes to the host.
		if (isZoomOutHit(x, y)) {
			canvasHost.setZoomOut(false);
		} else if (isZoomInHit(x, y)) {
			canvasHost.setZoomIn(false);
		} else {
			super.pointerReleased(x, y);
		}
	}

	/**
	 * Hit boxes are the icons as drawOverlay draws them, zoom out on the left, zoom in on the
	 * right, ending at mid height; zoomIcons must be loaded or this throws.
	 */
	private boolean isZoomOutHit(int x, int y) {
		int w = this.zoomIcons[0].width;
		int h = this.zoomIcons[0].height;
		// Example: height 320 and a 40 px icon give a hit box from y 120 to 160.
		int o = (getHeight() >> 1) - h;
		if (x < 2 || x > 2 + w ||
				y < o || y > o + h) {
			return false;
		}
		return true;
	}

	private boolean isZoomInHit(int x, int y) {
		int w = this.zoomIcons[1].width;
		int h = this.zoomIcons[1].height;
		int o = (getHeight() >> 1) - h;
		if (x < this.screenInfo.getWidth() - w - 2 ||
				x > this.screenInfo.getWidth() - 2 ||
				y < o || y > o + h) {
			return false;
		}
		return true;
	}

	private boolean hasZoomIcons() {
		return this.zoomIcons != null &&
				this.zoomIcons.length == 2 &&
				this.zoomIcons[0] != null &&
				this.zoomIcons[1] != null;
	}

	public final void drawContent(Canvas2 canvas) {
		this.overlay.draw(canvas);

		//Draw sign status icon if enabled
		if (this.needsRedraw) {
			int code = this.infoPanel.getStatusCode();
			if (signIconCode != code) {
				Image statusImage = displayHost.getStatusImage(code);
				this.signIcon = ResourceFactory.getInstance().createBitmap(statusImage);
				signIconCode = code;
			}
			if (this.signIcon != null) {
				// Sits 2 px from the right edge with its bottom at the header's bottom edge.
				canvas.drawImage(this.signIcon, (getWidth() - this.signIcon.width) - 2,
					getHeaderHeight() - this.signIcon.height, 20);
			}
		}
	}

	public final void refresh() {
		super.refresh();
		// After drawing into the screen graphics, pushes them to the display.
		this.screenInfo.flushScreen();
	}
}
