/*
 * Shows the current search request's records in pages of up to ten rows and acts on the record
 * under the cursor. canGoBack copies the pending request into the inherited paging fields and
 * finds where the ready prefix of records ends. onAdvanced then paints a page, inserting a key
 * heading and a value heading around that boundary and a distance when tracking. step and the
 * action methods use currentItem, which reads at the page offset plus the cursor index, and they
 * finish by updating shared game state and switching screens.
 */
package unnamed;

import java.util.Vector;

public abstract class RecordListController extends Stepper
{
    private LocationRequest request;
    /**
     * Captured once when the controller is built; later changes to game.routing are not seen here.
     */
    private PlaybackState routing = game.routing;
    private int pageOffset = 0;
    public int selectedIndex = -1;
    public boolean hasSelection = false;
    private Vector records;

    public abstract void addRow(String title, String text, String cursor, String info, boolean toSettings);
    public abstract void showTitle(String title);
    public abstract void setProgress(int percentage);
    public abstract void setHeader(String text);
    public abstract void setFooter(String text);

    public RecordListController()
    {
        screenId = 27;
    }

    public final boolean canGoBack()
    {
        LocationRequest pending = game.pendingRequest;
        // A match picked again in the same request lists another heading: paging starts over.
        if (game.phase == 1)
        {
            request = null;
        }
        // A model change resets paging only in phases 0 and 1. In other phases the old position
        // is kept even after the model is swapped.
        if ( (game.phase == 0) || (game.phase == 1) )
        {
            if (request != pending)
            {
                position = 0;
                moved = true;
            }
        }
        // Precondition: game.pendingRequest is set, since every field below is read from it.
        request = pending;
        length = request.getLength();
        target = request.getTarget();
        records = request.getItems();
        selectedIndex = findLastValidIndex(records);
        keyName = request.getKeyName();
        valueName = request.getValueName();
        hasSelection = false;
        // Headings are shown only when a ready prefix exists and both heading names are set.
        if ((selectedIndex >= 0) && (keyName != null) && (valueName != null))
            hasSelection = true;
        offset = request.getOffset();
        return true;
    }

    /**
     * Returns the index just before the first record that is not ready: for ready flags true,
     * true, false it gives 1. It gives -1 for null, for empty, for a first element that is not a
     * Location2, for a first record not ready, and also when every record is ready.
     */
    private static int findLastValidIndex(Vector toTest)
    {
        if (toTest != null)
        {
            if (toTest.size() > 0)
            {
                if (!(toTest.elementAt(0) instanceof Location2))
                    return -1;
            }
            int testSelect = 0;
            while (testSelect < toTest.size())
            {
                Location2 result = (Location2)toTest.elementAt(testSelect);
                if (!result.ready)
                {
                    return testSelect - 1;
                }
                testSelect++;
            }
        }
        return -1;
    }

    public final void onShow()
    {
        // A request change sets moved in canGoBack, so the next showing calls advance once and
        // clears the flag.
        if (moved)
        {
            advance();
            moved = false;
        }
    }

    public final boolean step()
    {
        if (!canContinue()) return false;
        boolean cont = super.step();
        if (cont)
        {
            // A page move resets pageOffset so that onAdvanced applies the request offset again.
            if (moved) pageOffset = 0;
        }
        else
        {
            ImageSource img = currentItem();
            int actionMode = game.stepIndex;
            // Action mode 0 activates the item. Mode 1 makes it the origin, and any other mode the
            // destination. Both need a loaded item, and show an error instead when it is not.
            if (actionMode != 0)
            {
                if (!img.isLoaded())
                {
                    showError();
                    // Besides the canContinue check, only this error path returns false.
                    return false;
                }
                if (actionMode == 1)
                {
                    useAsOrigin();
                }
                else
                {
                    useAsDestination(false);
                }
            }
            else
            {
                activateCurrent();
            }
        }
        return true;
    }

    public final void showError()
    {
        Layer alert = NodeFactory.getInstance().create
                (
                        resources.get((short) 74),
                        resources.get((short) 317),
                        AlertType2.INSTANCE,
                        false
                );
        showAlert(alert);
    }

    public final void useAsOrigin()
    {
        if ( canContinue() )
        {
            ImageSource img = currentItem();
            // The origin choice clears game.enabled, drops any pending track and sets its time to
            // -1 before committing and opening screen 3.
            game.enabled = false;
            game.setSelection(img);
            game.pendingTrack = null;
            game.lastTrackTime = -1;
            game.commit();
            navigator.switchTo(3, false);
        }
    }

    public final void useAsDestination(boolean fromOwnPosition)
    {
        if ( canContinue() )
        {
            // Only the own-position case touches game.enabled; step passes false, so there the
            // flag keeps its value.
            if (fromOwnPosition)
                game.enabled = true;
            ImageSource img = currentItem();
            game.setPendingSelection(img);
            game.pendingTrack = null;
            game.lastTrackTime = -1;
            game.commit();
            navigator.switchTo(3, false);
        }
    }

    public final void showCurrentOnMap()
    {
        if ( canContinue() )
        {
            ImageSource img = currentItem();
            game.routeView.show(new Coordinate(img.getX(), img.getY()), resources.getIcon(2),
                    true, 2);
            game.state = 4;
            navigator.switchTo(2, true);
        }
    }

    public final void selectCurrent()
    {
        if ( canContinue() )
        {
            // Precondition: the current record is a Location2, or this cast fails.
            Location2 hit = (Location2)currentItem();
            game.selectHit(hit, true);
            handleHitSelection(hit);
        }
    }

    private static void handleHitSelection(Location2 hit)
    {
        game.selectedHit = hit;
        boolean flag = false;
        if (hit instanceof NamedEntry)
        {
            NamedEntry entry = (NamedEntry)hit;
            // A named entry with no name goes to screen 13 in phase 19; any other hit, including a
            // named entry with a name, goes to screen 6.
            flag = entry.name == null;
        }
        if (flag)
        {
            game.phase = 19;
            navigator.switchTo(13, true);
        }
        else
        {
            navigator.switchTo(6, true);
        }
    }

    public final void sendCurrent()
    {
        if ( canContinue() )
        {
            ImageSource img = currentItem();
            game.selectedItem = img;
            game.phase = 5;
            navigator.switchTo(24, true);
        }
    }

    public final void activateCurrent()
    {
        if ( canContinue() )
        {
            ImageSource img = currentItem();
            // Records that are neither a Location2 nor an ImageCarrier do nothing here.
            if (img instanceof Location2)
            {
                game.selectedHit = (Location2)img;
                game.getCursor().setDisplay(BaseScreen4.getCurrentScreen());
                img.getX();
                img.getY();
                game.getCursor().setTarget(((Location2) img).cursor);
            }
            else if (img instanceof ImageCarrier)
            {
                game.selectedItem = img;
                navigator.switchTo(5, true);
            }
        }
    }

    public final ImageSource currentItem()
    {
        int idx = currentIndex();
        // The index is page-relative: with pageOffset 3 and cursor index 2 this reads element 5.
        return (ImageSource)records.elementAt(pageOffset+idx);
    }

    public final boolean isAvailable()
    {
        // Clears the copied request data as the page is left and always reports the page as
        // unavailable.
        length = 0;
        target = 0;
        records = null;
        offset = 0;
        return false;
    }

    public final void onAdvanced()
    {
        // This local shadows the resources field, so the fallback name below also comes from
        // game.user.
        SearchDescriptor resources = game.user;
        int label = request.labelIndex;
        this.setFooter(resources.get(label));
        if (position == 0 || moved)
        {
            // The model's offset is applied on the first page and after a page move that fetched
            // more records. Later pages keep the pageOffset that was already set.
            this.pageOffset = this.offset;
        }
        int paintCap = 10;
        // Caps the page at what is left: with 25 records, pageOffset 0 and position 20, only 5
        // rows are painted.
        int remaining = records.size() - pageOffset - position;
        if (remaining < paintCap)
        {
            paintCap = records.size() - pageOffset - position;
        }
        // Page starts before the last ready record: show the key heading
        if (hasSelection && (position + pageOffset) < selectedIndex)
        {
            showTitle(keyName);
        }
        StringBuffer distanceText = new StringBuffer(20);
        for (int i = 0; i < paintCap; i++)
        {
            int index = position+i+pageOffset;
            ImageSource rec = (ImageSource)records.elementAt(index);
            if (i == 0)
            {
                // The page header takes the first painted record's title.
                setHeader(rec.getTitle());
            }
            String nickname = rec.getName();
            if (nickname == null)
                nickname = resources.getFallback(label);
            String row1 = rec.getDescription();
            String row2 = rec.getSubtitle();
            distanceText.setLength(0);
            // Distance is shown only while routing is tracking and not playing, and for a loaded
            // record. It is the truncated metre distance from the tracked position, passing the
            // record's Y as latitude and X as longitude.
            if (!routing.isPlaying() && routing.isTracking() && rec.isLoaded())
            {
                double dist = CoordinateUtil.distanceMetres(routing.latitude, routing.longitude,
                        rec.getY(), rec.getX());
                TextFormatter.getInstance().append((int)dist, distanceText);
            }
            String distance = distanceText.length() > 0 ? distanceText.toString() : null;
            // First record after the last ready one: show the value heading
            if ((index == this.selectedIndex + 1) && this.hasSelection)
            {
                showTitle(this.valueName);
            }
            // Rows pass description and subtitle as the two text lines, then the distance or null,
            // the name or its fallback, and the loaded flag.
            addRow(row1, row2, distance, nickname, rec.isLoaded());
        }
    }
}
