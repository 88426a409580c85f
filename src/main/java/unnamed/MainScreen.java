/*
 * The main screen is a Form whose single body widget draws a centred block, with a title above it
 * and a footer below it. The block holds an icon with up to three corner badges and a caption,
 * plus three bold text lines beside the icon. render stores all these values and invalidates the
 * form; on each paint the widget reads them back through the static accessors. attach and refresh
 * rebuild the command set by removing and re-adding commands, and the screen acts as the form's
 * key filter.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends CommandScreen2
    implements EventContext, KeyFilter
{

    private Command positionCommand;
    private Form menu;
    private Widget listView;
    private Image icon;
    private Image badgeTop;
    private Image badgeRight;
    private Image badgeBottom;
    /**
     * Standard MIDP face, style and size constants: system face in small plain, medium bold and
     * large bold.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);
    private static final Font boldFont = Font.getFont(0, 1, 0);
    private static final Font largeFont = Font.getFont(0, 1, 16);
    private String footer;
    private String title;	
    private String caption;
    private String line1;
    private String line2;
    private String line3;

    public MainScreen()
    {
        // This command opens view 9 through the shared controller.
        positionCommand = new AbstractActionCommand(resources.getString((short)220), 4, 1) {
			public final void onAction()
			{
				getController().switchTo(9, true);
			}
        };
        menu = new Form(new ItemList(resources.getString((short)191)), Anchor.mainFormStyle);
        // The body widget is disabled and takes the owner's full height; its preferred width is
        // the height it is given.
        listView = new Widget(null, Anchor.contentStyle) {
			private final MainScreen outer;

			{
				outer = MainScreen.this;
				disabled = true;
				MainScreen.getStrings().getString((short)672);
				MainScreen.getStrings().getString((short)347);
				MainScreen.getStrings().getString((short)469);
			}

			public final int getPreferredHeight(int width)
			{
				return owner.getHeight();
			}
			
			public final int getPreferredWidth(int height)
			{
				return height;
			}
			
			// i is the width. The block height i1 is the larger of the icon height and three rows
			// of (2 + small + bold) plus 2, and it is centred vertically. For example, with a
			// height of 200, fonts of 12 and 16 and a 60-pixel icon, i1 = 92 and the top margin k1
			// = (200 - 92) / 2 = 54.
			public final void paintContent(Graphics graphics, int i, boolean flag)
			{
				int j = getPreferredHeight(i);
				int k, l;
				int i1;
				int j1;
				k = (MainScreen.getIcon(outer) == null) ? 0 : MainScreen.getIcon(outer).getWidth();
				l = (MainScreen.getIcon(outer) != null) ? MainScreen.getIcon(outer).getHeight() : 0;
				int k1;
				i1 = k1 = (2 + MainScreen.getSmallFont().getHeight() + MainScreen.getBoldFont().getHeight()) * 3 + 2;
				if(l > k1)
					i1 = l;
				k1 = j1 = j - i1 >> 1;
				graphics.setColor(((MenuView)owner).parent.color);
				// The icon is centred inside the block; with the numbers above, l1 = 54 + (92 -
				// 60) / 2 = 70. With no icon, k and l are 0 and l1 is the block's middle.
				int l1 = k1 + (i1 - l >> 1);
				if(MainScreen.getIcon(outer) != null)
				{
					// The anchors are standard Graphics values: 20 is TOP|LEFT, 24 is TOP|RIGHT,
					// 40 is BOTTOM|RIGHT, 36 is BOTTOM|LEFT and 17 is TOP|HCENTER. The badges sit
					// at the icon's corners and the caption is centred over the icon in the large
					// font.
					graphics.drawImage(MainScreen.getIcon(outer), 2, l1, 20);
					if(MainScreen.getSubtitle(outer) != null)
					{
						graphics.setFont(MainScreen.getLargeFont());
						graphics.drawString(MainScreen.getSubtitle(outer), 2 + (k >> 1), l1 + (l - MainScreen.getLargeFont().getHeight() >> 1), 17);
					}
					if(MainScreen.getBadgeTop(outer) != null)
						graphics.drawImage(MainScreen.getBadgeTop(outer), 2 + k, l1, 24);
					if(MainScreen.getBadgeRight(outer) != null)
						graphics.drawImage(MainScreen.getBadgeRight(outer), 2 + k, l1 + l, 40);
					if(MainScreen.getBadgeBottom(outer) != null)
						graphics.drawImage(MainScreen.getBadgeBottom(outer), 2, l1 + l, 36);
				}
				// i2 is the width of the widest bold line, so all three lines share one left edge.
				int i2 = 0;
				if(MainScreen.getLine1(outer) != null)
					i2 = MainScreen.getBoldFont().stringWidth(MainScreen.getLine1(outer));
				if(MainScreen.getLine2(outer) != null && MainScreen.getBoldFont().stringWidth(MainScreen.getLine2(outer)) > i2)
					i2 = MainScreen.getBoldFont().stringWidth(MainScreen.getLine2(outer));
				if(MainScreen.getLine3(outer) != null && MainScreen.getBoldFont().stringWidth(MainScreen.getLine3(outer)) > i2)
					i2 = MainScreen.getBoldFont().stringWidth(MainScreen.getLine3(outer));
				// The lines are centred in the space right of the icon, excluding 2-pixel margins
				// on both sides.
				int j2 = 2 + k + (((i - 2 - 2) - k) - i2 >> 1);
				// The line spacing is 1.5 bold heights, 24 for a 16-pixel font. The middle line is
				// centred on the icon's middle: 70 + 30 - 8 = 92, so the lines start at 68, 92 and
				// 116.
				int k2 = (MainScreen.getBoldFont().getHeight() * 3) / 2;
				int l2 = (l1 + l / 2) - MainScreen.getBoldFont().getHeight() / 2;
				if(MainScreen.getLine1(outer) != null)
				{
					graphics.setFont(MainScreen.getBoldFont());
					graphics.drawString(MainScreen.getLine1(outer), j2, l2 - k2, 20);
				}
				if(MainScreen.getLine2(outer) != null)
				{
					graphics.setFont(MainScreen.getBoldFont());
					graphics.drawString(MainScreen.getLine2(outer), j2, l2, 20);
				}
				if(MainScreen.getLine3(outer) != null)
				{
					graphics.setFont(MainScreen.getBoldFont());
					graphics.drawString(MainScreen.getLine3(outer), j2, l2 + k2, 20);
				}
				graphics.setFont(MainScreen.getBoldFont());
				// The title is centred in the top margin ((54 - 16) / 2 = 19) and the footer in
				// the bottom one (54 + 92 + 19 = 165). Neither is null-checked.
				graphics.drawString(MainScreen.getTitle(outer), i >> 1, (k1 - MainScreen.getBoldFont().getHeight()) >> 1, 17);
				graphics.drawString(MainScreen.getFooter(outer), i >> 1, k1 + i1 + ((j1 - MainScreen.getBoldFont().getHeight()) >> 1), 17);
			}
        };
        menu.add(listView);
        buildMenu();
        menu.setFilter(this);
    }

    public final void attach(Display display)
    {
        // The view shows the guidance at once; the ticker refreshes it from then on.
        onShutdown();
        KeyMapper.clearActive();
        menu.setBody(listView, getStyle());
        // Commands are removed and then added again so the form's command set is rebuilt each time
        // the screen is attached.
        clearMenu();
        buildMenu();
        menu.attach(display);
    }

    public final Form getForm()
    {
        return menu;
    }

    public final ItemStyle getStyle()
    {
        return Anchor.mainListStyle;
    }

    /** Refreshes the main menu. */
    public final void refresh()
    {
        clearMenu();
        buildMenu();
        menu.refresh();
        KeyMapper.clearActive();
    }

    /**
     * Key code 35 ('#') switches back to the map while a session is running.
     */
    public final boolean test(int actionId, int i)
    {
        if (game.session != null && actionId == 35)
        {
            toggleMode();
            return true;
        }
        return false;
    }

    /**
     * Returns the shared controller.
     *
     * @return      the controller
     */
    public static BaseScreen4 getController()
    {
        return navigator;
    }

    /**
     * The start command is made visible rather than added, and help and menu are added as a pair
     * through Commands.
     */
    private void buildMenu()
    {
        menu.addCommand(okCommand);
        menu.setCommandVisible(startCommand, true);
        menu.addCommand(positionCommand);
        menu.addCommand(infoCommand);
        Commands.addCommandPair(menu, helpCommand, menuCommand);
        menu.addCommand(backCommand);
    }

    /**
     * This removes only four of the commands buildMenu adds; info, help and menu are not removed
     * here.
     */
    private void clearMenu()
    {
        menu.removeCommand(positionCommand);
        menu.removeCommand(okCommand);
        menu.removeCommand(backCommand);
        menu.removeCommand(startCommand);
    }

    public final int getScreenWidth()
    {
        return Form.defaultWidth();
    }

    /**
     * The parameter order differs from the field order (footer, title, line3, line1, line2, ...),
     * so callers must pass values by this signature. Nothing is drawn until the invalidated form
     * paints again.
     */
    public final void render(String footer, String title, String line3, String line1, String line2, Image icon, Image badgeTop, String caption, Image badgeRight, Image badgeBottom)
    {
        this.footer = footer;
        this.title = title;
        this.line3 = line3;
        this.line1 = line1;
        this.line2 = line2;
        this.icon = icon;
        this.badgeTop = badgeTop;
        this.caption = caption;
        this.badgeRight = badgeRight;
        this.badgeBottom = badgeBottom;
        menu.invalidate();
    }

    public final void handleBack()
    {
        ViewController.back(this);
    }

    public static StringTable2 getStrings()
    {
        return resources;
    }

    /**
     * These static accessors give the anonymous body widget its only route to the private fields;
     * getSubtitle returns caption.
     */
    public static Image getIcon(MainScreen mainmenu)
    {
        return mainmenu.icon;
    }

    public static Font getSmallFont()
    {
        return smallFont;
    }

    public static Font getBoldFont()
    {
        return boldFont;
    }

    public static Font getLargeFont()
    {
        return largeFont;
    }



    public static String getSubtitle(MainScreen mainmenu)
    {
        return mainmenu.caption;
    }

    public static Image getBadgeTop(MainScreen mainmenu)
    {
        return mainmenu.badgeTop;
    }

    public static Image getBadgeRight(MainScreen mainmenu)
    {
        return mainmenu.badgeRight;
    }

    public static Image getBadgeBottom(MainScreen mainmenu)
    {
        return mainmenu.badgeBottom;
    }

    public static String getLine1(MainScreen mainmenu)
    {
        return mainmenu.line1;
    }

    public static String getLine2(MainScreen mainmenu)
    {
        return mainmenu.line2;
    }

    
    public static String getLine3(MainScreen mainmenu)
    {
        return mainmenu.line3;
    }

    public static String getTitle(MainScreen mainmenu)
    {
        return mainmenu.title;
    }

    public static String getFooter(MainScreen mainmenu)
    {
        return mainmenu.footer;
    }
}
