/*
 * Page over the list of image references that either jumps straight to the first one or fills the
 * page with them. canGoBack fetches the list each time. While the list is not ready it opens the
 * first entry on screen 1 when valid, or shows an alert otherwise, and returns false. Once ready
 * it adds one line of id and title per entry when canLoad allows. openSelected uses that stored
 * list with the subclass's selected index.
 */
package unnamed;

public abstract class PageBase extends BaseScreen
{
    private ImageRef[] items;

    public static String getTitle()
    {
        return resources.get((short) 485);
    }

    public PageBase()
    {
    }

    public boolean canGoBack()
    {
        items = ImageRef.getAll();
        if (!ImageRef.isReady())
        {
            ImageRef bi = items[0];
            if (bi.isValid())
            {
                game.selectedImage = bi;
                navigator.switchTo(1, true);
            }
            else
            {
                navigator.switchTo(screenId, false);
                String title = resources.get((short) 430);
                String nosync = resources.get((short) 494);
                Layer alert = NodeFactory.getInstance().create(title, nosync, AlertType2.INSTANCE, false);
                navigator.showMessage(alert);
            }
            return false;
        }
        if (canLoad())
        {
            for (int i = 0; i < items.length; i++)
            {
                ImageRef ref = items[i];
                int recId = ref.getId();
                // Each line reads as the record id, a space and the title.
                showText(recId + " " + ref.title);
            }
        }
        return true;
    }

    public abstract boolean canLoad();

    public abstract void showText(String what);

    public final void openSelected()
    {
        int index = selectedIndex();
        ImageRef ref = items[index];
        // An invalid entry stays on this page and raises an alert instead of opening.
        if (ref.isValid())
        {
            game.selectedImage = ref;
            navigator.switchTo(1, true);
        }
        else
        {
            String title = resources.get((short) 430);
            String nosync = resources.get((short) 494);
            Layer alert = NodeFactory.getInstance().create(title, nosync, AlertType2.INSTANCE, false);
            showAlert(alert);
        }
    }

    public abstract int selectedIndex();

        public boolean isAvailable()
        {
            // Always clears the list as the page is left and reports it as unavailable.
            clearList();
            return false;
        }

    public abstract void clearList();
}
