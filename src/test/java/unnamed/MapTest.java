package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map (screen 2): tiles from the server's TMap channel, cached, drawn, panned and zoomed. */
public class MapTest {

    /** Station Square in the stand-in's data file, in MC2 units (x longitude, y latitude). */
    private static final Coordinate STATION = new Coordinate(58339972, 624798438);
    /** The colour of roads in the stand-in's format description. */
    private static final int ROAD = 0xF0A830;

    private static HttpServer server;
    private static MIDlet midlet;

    @BeforeClass
    public static void startPhone() throws Exception {
        server = Phone.startServer();
        midlet = Phone.start();
    }

    /** Opens the map around the station, as a favourite's "show on map" does. */
    private static MapScreen2 showStation(boolean select) throws Exception {
        BaseScreen.game.routeView.centerOn(STATION, null, select, 3);
        MapScreen2 screen = (MapScreen2) Phone.show(2);
        // The scale is set before the wait, so the tiles waited for are those of this scale.
        screen.display.setScale(4.0D); // the first start's map shows the widest scale
        // Returns only once the road colour shows somewhere on the canvas, so the tiles have
        // arrived and been drawn.
        waitForColour(screen, ROAD, false);
        return screen;
    }

    @Test
    public void drawsTheServersTilesPansZoomsAndDrawsAgainFromTheCache() throws Exception {
        // the server's top regions are in (game.route), as on every visit after the start
        Phone.waitFor("the top regions", () -> BaseScreen.game.route != null);
        MapScreen2 screen = showStation(true);
        Bookmarks map = screen.display;
        Viewport viewport = map.mapView.view.viewport;

        // panning: a drag moves the map with the pointer
        long x = viewport.getCenterX(), y = viewport.getCenterY();
        // A 40 pixel drag to the left moves the centre east. The drag is horizontal, so only x
        // changes.
        screen.menu.onPointerPressed(100, 100);
        screen.menu.onPointerDragged(60, 100);
        screen.menu.onPointerReleased(60, 100);
        assertTrue(viewport.getCenterX() > x);
        assertEquals(y, viewport.getCenterY());

        // zooming out around the selected place reaches a coarser detail level, fetched anew
        float scale = viewport.scale;
        // One zoom-out command must raise the scale by more than a factor of 8.
        screen.commandAction(screen.zoomOutMenuCommand, null);
        waitForLevel(map, 4);
        assertTrue(viewport.scale > scale * 8);

        // pausing writes the tiles to the record stores; with the server gone, zooming back in
        // draws the first level from them
        midlet.getClass().getMethod("pauseApp").invoke(midlet);
        assertTrue(RecordStore.openRecordStore("WFPage0", false).getRecordSize(1) > 0); // kept open
        // Stops at once. The class starts the server only once, so every later test in this JVM
        // runs without it.
        server.stop(0);
        screen.commandAction(screen.zoomInMenuCommand, null);
        waitForLevel(map, 0);
        waitForColour(screen, ROAD, false);

        // the keys: held left pans the map (the cursor first runs to the edge), '1' zooms out and
        // '3' in, as they do on the map that follows the position
        final long keyX = viewport.getCenterX();
        // Each key is held until its effect shows, so key repeat can act. The values compared are
        // copied into finals because the lambdas need them.
        press(screen, KeyMapper.keyCodeFor(Canvas.LEFT), () -> viewport.getCenterX() < keyX);
        final float keyScale = viewport.scale;
        press(screen, Canvas.KEY_NUM1, () -> viewport.scale > keyScale);
        final float outScale = viewport.scale;
        press(screen, Canvas.KEY_NUM3, () -> viewport.scale < outScale);

        // the icons drawn at mid height: zoom in on the right, zoom out on the left
        ZoomNavScreen icons = (ZoomNavScreen) screen.canvas;
        final float iconScale = viewport.scale;
        // This is 8 pixels above mid height. A 208 pixel high canvas gives 96.
        int iconY = icons.getHeight() / 2 - 8;
        // This is 10 pixels from the right edge. The pointer stays down until the scale changes,
        // then it is released.
        screen.menu.onPointerPressed(screen.menu.getWidth() - 10, iconY);
        Phone.waitFor("the zoom in icon", () -> viewport.scale < iconScale);
        screen.menu.onPointerReleased(screen.menu.getWidth() - 10, iconY);
        final float inScale = viewport.scale;
        screen.menu.onPointerPressed(10, iconY);
        Phone.waitFor("the zoom out icon", () -> viewport.scale > inScale);
        screen.menu.onPointerReleased(10, iconY);

        // the menu has the zoom group; '9' runs the command T696 (9), shown as the map has content
        // (the ticker's check), so the map follows the position
        assertTrue(screen.menu.commands.contains(screen.zoomMenu));
        screen.onShutdown();
        assertTrue(screen.menu.commands.contains(screen.zoomCommand));
        screen.menu.onKeyPressed(Canvas.KEY_NUM9);
        assertTrue(viewport.centerLocked);

        // the splash's map provider image came the same way and is kept for the next start
        byte[] splash = ByteStore.getInstance().loadTileIndex().getSelectedData();
        assertNotNull(Image.createImage(splash, 0, splash.length));

        // the right soft key leaves the map for the screen behind it
        BaseScreen.game.stepIndex = 0;
        KeyMapper.getInstance().keyPressed(-7);
        Phone.waitFor("the screen behind the map", () -> BaseScreen4.currentScreen == screen.screenId);
    }

    @Test
    public void nightModeFullScreenAndThePointShownAsPlaceDetailsAndRouteEnd() throws Exception {
        MapScreen2 screen = showStation(false);
        Bookmarks map = screen.display;

        // night mode inverts the colours; the command pair swaps
        int day = pixels(screen)[0] & 0xFFFFFF;
        screen.commandAction(screen.toggleCommand, null);
        // Inverted colour in RGB only. For example 0xF0A830 becomes 0x0F57CF.
        waitForColour(screen, ~day & 0xFFFFFF, true);
        assertTrue(screen.menu.commands.contains(screen.nextCommand));
        screen.commandAction(screen.nextCommand, null);
        waitForColour(screen, day, true);

        // full screen hides the panels drawn over the map
        screen.commandAction(screen.fullscreenCommand, null);
        assertFalse(map.navigationScreen.visible);

        // the map centre saved as a place goes to the search (screen 8)
        screen.commandAction(screen.locateCommand, null);
        // The place takes latitude from the map's y and longitude from its x.
        assertEquals(map.getCenterY(), BaseScreen.game.savedPlace.getLatitude());
        assertEquals(map.getCenterX(), BaseScreen.game.savedPlace.getLongitude());

        // the shown point's details (screen 6), and the point as route destination (screen 3)
        screen = showStation(false);
        Coordinate point = map.selectedItem();
        assertEquals(STATION.getX(), point.getX());
        screen.commandAction(screen.clearCommand, null);
        assertEquals(point.getY(), BaseScreen.game.current.getLatitude());
        screen = showStation(false);
        BaseScreen.game.stepIndex = 2;
        screen.test(-5, 0);
        assertEquals(point.getY(), BaseScreen.game.destination.getLatitude());
        assertEquals(point.getX(), BaseScreen.game.destination.getLongitude());
        assertEquals(3, BaseScreen4.currentScreen);
    }

    /** The map's cache in memory (ContentStore's localStore): new data for a key, a long key. */
    @Test
    public void theTileCacheTakesNewDataForAKeyAndKeepsLongKeys() throws Exception {
        ResourceCache cache = new MemoryBufferCache();
        cache.open();
        // A second put under the same key must replace the data, not add to it.
        cache.put("tile", new byte[] {1}, 0);
        cache.put("tile", new byte[] {2}, 0);
        assertEquals(2, cache.get("tile")[0]);
        // The key is 150 'k' characters, more than the 77 bytes the index reserves for each key.
        cache.put(new String(new char[150]).replace('\0', 'k'), new byte[] {3}, 0);
        cache.close(); // writes the index of every key, 77 bytes reserved for each
    }

    @Test
    public void aShortOffset5RoadNameGetsAnUprightBoxAndALongOneARotatedImage() throws Exception {
        LabelPlacer placer = new LabelPlacer(0, 0, 0, 0, "", 1, 1);
        placer.getBucket(0).addElement(road("Elm", 5, 1));
        placer.getBucket(0).addElement(road("Station Road", 0, 5));
        // 176 by 208 is the layout area the labels are placed in.
        assertTrue(placer.placeLabels(false, new LayoutHelper(176, 208, false)));
        // The short name is placed as its string. The long name is placed as an int[].
        assertEquals("Elm", ((Object[]) placer.placedLabels.elementAt(0))[0]);
        assertTrue(((Object[]) placer.placedLabels.elementAt(1))[0] instanceof int[]);
    }

    /** A road label on a 120 pixel segment (its squared length last), the second one lower. */
    private static LayoutNode road(String name, int offset, int coord1) {
        LayoutNode node = new LayoutNode(-1, 0, 0);
        node.label = name;
        node.offset = offset;
        // Offset 5 puts the segment at y -40, any other offset at y 40, so the second road lies
        // lower.
        int y = offset == 5 ? -40 : 40;
        // Segment from (-60, y) to (60, y + 1). dx 120 and dy 1 give a squared length of 14400 + 1
        // = 14401.
        node.values = new int[] {0, coord1, -60, y, 60, y + 1, 120 * 120 + 1};
        return node;
    }

    /** Holds a key down until the map shows its effect. */
    private static void press(MapScreen2 screen, int key, Phone.Condition effect) throws Exception {
        screen.menu.onKeyPressed(key);
        Phone.waitFor("the effect of key " + key, effect);
        screen.menu.onKeyReleased(key);
    }

    /** The map canvas as the phone shows it. */
    private static int[] pixels(MapScreen2 screen) {
        // The canvas is painted into an off-screen image of its own size, so pixels can be read
        // without the display.
        Image image = Image.createImage(screen.menu.getWidth(), screen.menu.getHeight());
        screen.menu.paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Waits until the canvas shows a colour: in its top left corner, or anywhere. */
    private static void waitForColour(final MapScreen2 screen, final int rgb, final boolean corner)
            throws Exception {
        Phone.waitFor("the colour " + Integer.toHexString(rgb), new Phone.Condition() {
            public boolean holds() {
                int[] pixels = pixels(screen);
                // With corner set, only index 0, the top left pixel, is checked.
                for (int i = 0; i < (corner ? 1 : pixels.length); i++) {
                    if ((pixels[i] & 0xFFFFFF) == rgb) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits until the map shows a named place from a tile of the detail level. */
    private static void waitForLevel(final Bookmarks map, final int level) throws Exception {
        Phone.waitFor("tiles of level " + level, new Phone.Condition() {
            public boolean holds() {
                Vector hotspots = map.mapView.view.renderer.hotspots;
                for (int i = 0; i < hotspots.size(); i++) {
                    // A hotspot's placer slot gives the detail level of the tile it came from.
                    if (((Hotspot) hotspots.elementAt(i)).placer.slot == level) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aMissingFontFileLoadsAsAFontWithoutGlyphs() {
        // A missing file must give a font of height 0, not an exception.
        assertEquals(0, BitmapFont.get("/missing.bmf").height);
    }
}
