package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * The widget toolkit on the phone: keys reach the displayable the phone shows as the device sends
 * them, and a native screen's command is chosen among those the phone offers for it.
 */
public class UiTest {

    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static KeyMapper.Master canvas;
    private static DisplayAccess phone;
    private static int up, down, left, right, fire;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        canvas = KeyMapper.getInstance();
        phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Key codes come from the canvas, so the presses are the device's own keys for the game
        // actions.
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        left = canvas.getKeyCode(Canvas.LEFT);
        right = canvas.getKeyCode(Canvas.RIGHT);
        fire = canvas.getKeyCode(Canvas.FIRE);
    }

    /**
     * Waits until the phone's event queue has run what was put on it, what that put on it (a
     * command chosen by a key) and what that put on it (a display change).
     */
    private static void settle() throws Exception {
        // callSerially runs after the events queued before it, so each latch marks one round done.
        // The 10 s limit fails the test instead of letting it hang.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            phone.getDisplay().callSerially(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    private static void press(int... keys) throws Exception {
        for (int key : keys) {
            phone.keyPressed(key);
            phone.keyReleased(key);
            // Each key settles before the next one, so the next key sees the result of the last.
            settle();
        }
    }

    /** Chooses, as the phone's soft-key menu does, the command of the given type on the display. */
    private static void choose(int type) throws Exception {
        // Only the commands the phone offers for the current screen count, and the first of the
        // type is chosen.
        Vector commands = phone.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == type) {
                phone.commandAction(command, Phone.current());
                settle();
                return;
            }
        }
        throw new AssertionError("no command of type " + type + " on " + Phone.current());
    }

    private static StartScreen mainMenu() throws Exception {
        StartScreen start = (StartScreen) Phone.show(0);
        settle();
        // The main menu must be the shown canvas, and its grid must take the keys.
        assertSame(canvas, Phone.current());
        assertSame(start.menu, KeyMapper.getActive());
        return start;
    }

    /** A list of widgets on a screen of its own that the phone does not show. */
    private static MenuView list(Widget... widgets) {
        // The KeyMapper paints nothing and is never put on the display.
        MenuView view = new MenuView(new KeyMapper() {
            public void paint(Graphics g) {
            }
        }, Anchor.SCREEN);
        for (Widget widget : widgets) {
            view.appendItem(widget);
        }
        return view;
    }

    @Test
    public void listsThatLostTheirItemsPaintAndChooseOnlyWhatTheyHold() throws Exception {
        Graphics g = Image.createImage(176, 200).getGraphics();
        // a cleared list paints and takes a tap without its old rows
        MenuView rows = list(new ActionButton(null, null, null, "a", Anchor.BUTTON),
                new ActionButton(null, null, null, "b", Anchor.BUTTON));
        // After clear, paint and a tap must not reach the removed rows.
        rows.clear();
        rows.paint(g);
        rows.onPointerPressed(5, 5);
        // OK on a choice list without choices commits none
        SelectableList options = new SelectableList(null, "ok");
        list(options);
        ((AbstractActionCommand) options.getCommand()).onAction();
        // a drop-down list given a shorter list opens at its top, one given none has no OK
        DropdownList choice = new DropdownList("t", Anchor.BUTTON);
        MenuView view = list(choice);
        choice.setItems(new String[] {"a", "b", "c", "d", "e", "f", "g", "h"}, 7);
        // The index 7 kept from eight items would be past the end of two, so opening must start at
        // the top.
        choice.setItems(new String[] {"x", "y"}, 0);
        ((AbstractActionCommand) choice.getCommand()).onAction();
        assertTrue(choice.isOpen());
        view.paint(g);
        choice.setItems(new Widget[0], 0);
        assertNull(choice.getCommand());
    }

    @Test
    public void aTapOnAChoiceListChoosesTheChoiceUnderIt() throws Exception {
        ListEntry2 first = new ListEntry2(0, "first", true), second = new ListEntry2(1, "second", false);
        SelectableList options = new SelectableList(null, "ok");
        options.add(first);
        options.add(second);
        MenuView view = list(options);
        // The tap lands 2 px past the first entry's measured width, inside the second entry.
        int x = options.posX + first.measure(view.getAvailableWidth()) + 2, y = options.posY + 4;
        view.onPointerPressed(x, y);
        view.onPointerReleased(x, y);
        assertTrue(second.chosen && !first.chosen);
    }

    @Test
    public void aGridNarrowedToOneColumnForOneItemTakesMoreAsItGrows() throws Exception {
        GridContainer grid = new GridContainer(new ItemList(""), new ItemStyle(Anchor.GRID));
        Graphics g = Image.createImage(176, 200).getGraphics();
        grid.addItem(new LabelItem(null, "a"));
        grid.paint(g);
        // With one item, the grid has one column.
        assertEquals(1, grid.getColumnCount());
        for (int i = 0; i < 5; i++) {
            grid.addItem(new LabelItem(null, "b"));
        }
        // six items in a tall view take two columns of the three, as the main menu does
        grid.paint(g);
        // With six items, it widens to two columns.
        assertEquals(2, grid.getColumnCount());
    }

    @Test
    public void theMainMenuGridMovesTheFocusWithTheKeysAndOpensTheFocusedSection() throws Exception {
        GridContainer grid = mainMenu().menu;
        // the canvas is as tall as the display, so the phone paints it full-screen, menu bar and all
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), canvas.getHeight());
        int columns = grid.getColumnCount();
        assertTrue(columns > 1 && grid.getSelectedIndex() == 0);
        // the focused item's label is the title: route planner, then search
        assertEquals(BaseScreen.resources.get((short) 219), grid.list.text);
        press(right);
        assertEquals(1, grid.getSelectedIndex());
        assertTrue(grid.getItem(1).focused && !grid.getItem(0).focused);
        assertEquals(BaseScreen.resources.get((short) 458), grid.list.text);
        press(down);
        // Down moves one row, which is as many items as there are columns.
        assertEquals(1 + columns, grid.getSelectedIndex());
        // the focus stays on the grid at its edges
        press(up, left, left, up);
        assertEquals(0, grid.getSelectedIndex());
        // the sixth item is settings; the centre key opens it
        press(right, right, right, right, right);
        assertEquals(5, grid.getSelectedIndex());
        press(fire);
        assertEquals(4, BaseScreen4.currentScreen);
        assertTrue(KeyMapper.getActive() instanceof Container && Phone.current() == canvas);
    }

    @Test
    public void theSoftKeysOpenTheOptionsMenuWhoseGroupsLeadToADialogWithItsButton() throws Exception {
        mainMenu();
        MenuBar bar = (MenuBar) canvas.rootScreen;
        press(LEFT_SOFT);
        assertTrue(bar.isOverflowOpen());
        // with the menu open the right soft key cancels it
        press(RIGHT_SOFT);
        assertFalse(bar.isOverflowOpen());
        assertEquals(0, BaseScreen4.currentScreen);
        // the last entries are the main menu's group and its context group; the group opens to
        // the right and its first entry is help, which shows a dialog over the main menu
        press(LEFT_SOFT, up, up, right, down, fire);
        assertFalse(bar.isOverflowOpen());
        assertTrue(BaseScreen.navigator.getActiveLayer() instanceof CommandScreen10);
        // The dialog is a native screen, so the canvas is no longer shown.
        assertFalse(Phone.current() == canvas);
        choose(Command.OK);
        assertNull(BaseScreen.navigator.getActiveLayer());
        assertSame(canvas, Phone.current());
        assertEquals(0, BaseScreen4.currentScreen);
    }

    @Test
    public void theLeftSoftKeyOnlyShowsAHiddenMenuBarAgain() throws Exception {
        mainMenu();
        MenuBar bar = (MenuBar) canvas.rootScreen;
        // Auto-hide is always turned off again in finally, so later tests find the bar shown.
        bar.setAutoHide(true);
        try {
            press(LEFT_SOFT);
            assertFalse(bar.isOverflowOpen());
        } finally {
            if (bar.isOverflowOpen()) {
                press(RIGHT_SOFT);
            }
            bar.setAutoHide(false);
        }
    }

    @Test
    public void afterTheOptionsMenuIsClosedTheCentreKeyOpensTheFocusedItemAgain() throws Exception {
        mainMenu();
        press(up, left, left, up);
        // the demo is the third entry: the bar shows it while it is chosen, and Back closes the menu
        press(LEFT_SOFT, down, down, down, RIGHT_SOFT);
        assertFalse(((MenuBar) canvas.rootScreen).isOverflowOpen());
        press(fire);
        assertEquals(3, BaseScreen4.currentScreen);
    }

    @Test
    public void theStartScreensInformationMessageWaitsForItsOkCommand() throws Exception {
        BundleLoader loader = new BundleLoader((wmmg.MIDletBoot) MIDletBridge.getCurrentMIDlet(), null);
        // showMessage blocks until OK is chosen, so it runs on its own thread. join waits 5 s
        // before the check.
        Thread shown = new Thread(() -> loader.showMessage("note", false));
        shown.start();
        Phone.waitFor("the message", () -> Phone.current() instanceof Alert);
        choose(Command.OK);
        shown.join(5000);
        assertFalse(shown.isAlive());
    }

    @Test
    public void theCentreKeyOpensTheRoutePlannersChoicesAndTheChosenOnesScreen() throws Exception {
        mainMenu();
        Phone.show(3);
        settle();
        // the destination's choices: search, place lists, map; the second opens the place lists,
        // or the favourites straight away when they are the only list
        press(fire, down, fire);
        // The route planner reaches either screen 30 or screen 1, depending on how many place
        // lists there are.
        assertTrue(BaseScreen4.currentScreen == 30 || BaseScreen4.currentScreen == 1);
    }

    @Test
    public void anEmptyFieldOfTheSearchFormIsTypedInThePhonesTextBox() throws Exception {
        mainMenu();
        FavoritesScreen3 form = (FavoritesScreen3) Phone.show(8);
        settle();
        if (BaseScreen.navigator.getActiveLayer() != null) {
            // the form's hint, shown once
            choose(Command.OK);
        }
        // The state is cleared so the street field is empty and opens the text box.
        form.clearState();
        // the street field has the focus; the centre key opens its text box
        press(fire);
        ((TextBox) Phone.current()).setString("market");
        choose(Command.OK);
        assertEquals("market", form.getUserName());
    }

    @Test
    public void theSettingsFormHandsTheKeysToItsWidgetsAndSavesThroughItsMenu() throws Exception {
        mainMenu();
        Phone.show(4);
        settle();
        MenuView body = ((Container) KeyMapper.getActive()).getDelegate();
        // the third widget of the first tab is the display choice; the centre key opens it, a
        // key down moves its choice and the centre key closes it on the new choice
        press(down, down, down);
        DropdownList display = (DropdownList) body.getItem(body.selectedIndex);
        int choice = display.selectedIndex;
        // the label of the choice above shows: a few pixels of its row are in its style's label
        // colour, the rest is the page
        Widget above = body.getItem(body.selectedIndex - 1);
        int w = canvas.getWidth();
        Image shot = Image.createImage(w, canvas.getHeight());
        canvas.paint(shot.getGraphics());
        int[] row = new int[w];
        shot.getRGB(row, 0, w, 0, above.posY + 2 + above.font.getHeight() / 2, w, 1);
        long ink = Arrays.stream(row).filter(c -> (c & 0xFFFFFF) == above.width).count();
        // Some of the row must have the colour, but less than half of it.
        assertTrue(ink > 0 && ink < w / 2);
        press(fire);
        assertTrue(display.isOpen());
        press(down, fire);
        assertFalse(display.isOpen());
        // There are three choices, so down from the last one wraps to the first.
        assertEquals((choice + 1) % 3, display.selectedIndex);
        // on the route tab the last widget is the time-out field, edited in the phone's text box;
        // the tab bar moves one tab a key, on to the next tab and back
        press(up, up, up, right, up);
        TextInputField timeout = (TextInputField) body.getItem(body.selectedIndex);
        // Right moves to the next tab, so the focused widget there is not the time-out field.
        press(up, up, up, right, up);
        assertTrue(body.getItem(body.selectedIndex) != timeout);
        // Left moves back, and focus returns to the same field.
        press(up, up, up, left, up);
        assertSame(timeout, body.getItem(body.selectedIndex));
        press(fire);
        ((TextBox) Phone.current()).setString("7");
        choose(Command.OK);
        assertSame(canvas, Phone.current());
        assertEquals("7", timeout.text);
        // save is the first entry of the options menu: it stores the form and leaves it
        press(LEFT_SOFT, down, fire);
        assertEquals(0, BaseScreen4.currentScreen);
        // 7 minutes is 7 × 60000 = 420000 ms.
        assertEquals(7 * 60000, BaseScreen.game.timeoutMs);
        // Display choices 0, 1 and 2 set flags 63, 27 and 0.
        assertEquals(new int[] {63, 27, 0}[display.selectedIndex], BaseScreen.game.flags);
    }

    /**
     * The timeout fails a wrap that never ends instead of letting it hang.
     */
    @Test(timeout = 20000)
    public void wrappedTextKeepsEveryCharacterWithinTheWidth() {
        Font font = Font.getDefaultFont();
        int w = font.charWidth('W');
        GraphicsUtils utils = GraphicsUtils.getInstance();
        // the last break leaves one character, which is a line of its own
        assertEquals(Arrays.asList("WWW", "W"), Arrays.asList(utils.wrapText("WWW W", 3 * w + 1, font)));
        // after a break at a space well before the measured end, the next line is measured from
        // the break
        for (String line : utils.wrapText("nn nnnnnnnnnnnnnnnnnnnnnnnnnnnnnn", 10 * w, font)) {
            assertTrue(line, font.stringWidth(line) <= 10 * w);
        }
        // a character wider than both widths ends the wrap with its exception
        try {
            // A width of 1 px is narrower than any character, so the wrap must throw.
            TextWrapper.wrap("WW WW", font, 1, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cutCornersIconsAndGroupOutlinesAreDrawnWhereTheirShapesAre() {
        Image shot = Image.createImage(100, 40);
        Graphics g = shot.getGraphics();
        int[] pixel = new int[1];
        // a frame with the top and right sides only: the corner between them is cut diagonally
        g.setColor(0);
        GraphicsUtils.drawCornerFrameFlags(g, 0, 0, 10, 10, 3, 2 | 4);
        // Pixel (8, 1) lies inside the 3-pixel corner, off both sides, so only the diagonal can
        // make it black.
        shot.getRGB(pixel, 0, 1, 8, 1, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
        // an icon with only a focus image shows it while focused
        Image focus = Image.createImage(4, 4);
        Graphics paint = focus.getGraphics();
        paint.setColor(0xFF0000);
        paint.fillRect(0, 0, 4, 4);
        ImageWidget icon = new ImageWidget(null, null, Anchor.ITEM);
        icon.setFocusedImage(focus);
        icon.posX = 20;
        icon.paintContent(g, 50, true);
        // Pixel 22 is 2 px into the icon at posX 20 after the padding, which lies within the 4×4
        // focus image.
        shot.getRGB(pixel, 0, 1, 22 + Anchor.ITEM.paddingLeft, 2 + Anchor.ITEM.paddingTop, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
        // a group of two links on one row is outlined round both
        BoxedGroup group = new BoxedGroup(null, "x", true);
        ActionLink first = new ActionLink(group, null, "a", "a");
        ActionLink second = new ActionLink(group, null, "b", "b");
        group.addChild(first);
        group.addChild(second);
        // A width of 40 keeps both links on one row.
        group.layout(new LayoutContext(40, 0));
        group.enter();
        group.color = 0x0000FF;
        group.paint(g);
        // The pixel just right of the second link lies on the outline.
        shot.getRGB(pixel, 0, 1, second.x + second.width, second.y + 2, 1, 1);
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
    }
}
