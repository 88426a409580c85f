/*
 * Base screen for a list whose first row is a fixed entry, followed by recent sessions and then
 * option sessions. Subclasses draw the rows and report the selected index. selectItem maps that
 * index back: row 0 opens screen 32, a recent row selects that session and removes it from the
 * recent list, and later rows select an option.
 */
package unnamed;

public abstract class TreeBrowser extends BaseScreen
{

    public TreeBrowser()
    {
        itemCount = 1;
        items = null;
        screenId = 8;
        if(game.recentItems != null)
        {
            items = new SessionInfo[game.recentItems.size];
            game.recentItems.toArray(items);
        }
    }

    public void onShow()
    {
        onSelect(resources.getString((short)408), null);
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
                addItem(items[i]);

            itemCount += items.length;
        }
        options = game.options;
        if(options != null)
        {
            for(int i = 0; i < options.length; i++)
                addItem(options[i]);

        }
    }

    public abstract void onSelect(String text, String value);

    public abstract void addItem(SessionInfo sessionInfo);

    public final void selectItem()
    {
        int selection;
        // After onShow with 2 recent items, itemCount is 3. Index 2 then picks items[1], and index
        // 4 picks options[1].
        if((selection = readSelection()) < itemCount)
        {
            if(selection == 0)
            {
                navigator.switchTo(32, true);
            } else
            {
                game.selectedOption = items[selection - 1];
                game.removeRecent(selection - 1);
                navigate();
            }
        } else
        {
            game.selectedOption = options[selection - itemCount];
            navigate();
        }
    }

    public abstract int readSelection();

    private SessionInfo options[];
    private SessionInfo items[];
    public int itemCount;
}
