/*
 * A favourites list kept sorted by name and mirrored in the ByteStore, with sync sessions keyed by
 * an increasing id. activate starts a session when given a larger id and collects entries by
 * category into the caller's lists. addEntry, removeEntryById and resetDirty act only for the
 * current id, and deactivate ends a session by removing category 0 entries and committing the
 * store. Local edits go through createEntry and removeEntry, which also clear the settings note.
 * The shared instance is loaded from the store on the first getInstance call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class NavigatorScreen extends FavoriteList
{

    private ByteStore byteStore;
    private NavigationSettings settings;
    private static NavigatorScreen instance;
    private int currentId;

    public NavigatorScreen(int capacity)
    {
        super(new Vector(capacity, 10), new StringBuffer().append("WF Navigator ").append(NavigationSettings.getInstance().context.getString((short)430)).toString(), false);
        settings = NavigationSettings.getInstance();
        byteStore = ByteStore.getInstance();
    }

    public static NavigatorScreen getInstance()
    {
        if(instance == null)
        {
            // The store builds the list object, and the cast requires it to be a NavigatorScreen.
            instance = (NavigatorScreen)ByteStore.getInstance().loadFavorites();
            instance.refresh();
        }
        return instance;
    }

    public static NavigatorScreen create(int capacity)
    {
        NavigatorScreen list;
        try
        {
            // The extended subclass is preferred; this class is the fallback when the VM cannot
            // load a class that subclass needs.
            list = new ExtendedNavigatorScreen(capacity);
        }
        catch(NoClassDefFoundError e)
        {
            list = new NavigatorScreen(capacity);
        }
        return list;
    }

    public synchronized void refresh()
    {
        // This sorts the shared instance's entries, so it needs instance to be set; getInstance
        // assigns it before calling here.
        SortUtil.sortVector(instance.entries);
    }

    /**
     * Only a matching session id clears the dirty flag, so a late call for an older session leaves
     * it set.
     */
    public final synchronized void resetDirty(int contactId)
    {
        if(currentId == contactId)
            dirty = false;
    }

    public final synchronized void addEntry(int contactId, int id, String name, String description, int latitude, int longitude, String extras[][])
    {
        // Entries for any other session id are dropped silently.
        if(contactId == currentId)
        {
            ContactEntry entry = new Favorite((byte)1, id, name, description, latitude, longitude, extras);
            insertEntry(entry);
        }
    }

    public final synchronized ContactEntry createEntry(String name, String description, int latitude, int longitude, String extras[][])
    {
        ContactEntry entry;
        // Unlike addEntry, there is no session check. The entry is returned and the note cleared
        // even when the store refused the entry.
        insertEntry(entry = new Favorite((byte)0, 0, name, description, latitude, longitude, extras));
        settings.clearNote();
        return entry;
    }

    public synchronized void insertEntry(ContactEntry entry)
    {
        int id;
        // The store assigns the record id; -1 means it refused the entry, and the list is left
        // unchanged.
        if((id = byteStore.addFavorite((Favorite)entry)) == -1)
            return;
        entry.recordId = id;
        int i;
        // This walks back from the end while the new entry sorts before the current one, then
        // inserts after the stopping point. For example, inserting B into A, C, D stops at A (i =
        // 0) and inserts at 1. Equal names go after existing ones.
        for(i = entries.size() - 1; i >= 0 && entry.compareByName(entries.elementAt(i)) < 0; i--);
        i++;
        entries.insertElementAt(entry, i);
    }

    /**
     * Matching uses Vector.indexOf, which compares by equals; the note is cleared only when an
     * entry was removed.
     */
    public final synchronized boolean removeEntry(ContactEntry entry)
    {
        int i;
        if((i = entries.indexOf(entry)) != -1)
        {
            removeEntryAt(entry, i);
            settings.clearNote();
            return true;
        } else
        {
            return false;
        }
    }

    public void removeEntryAt(ContactEntry entry, int idx)
    {
        entries.removeElementAt(idx);
        // The store's return value becomes the entry's category, which activate later reads;
        // discardEntryAt does the same through deleteFavorite.
        entry.category = byteStore.removeFavorite((Favorite)entry);
    }

    /**
     * Searches from the end for the first entry with this id, and only within the current session.
     */
    public final synchronized boolean removeEntryById(int contactId, int entryId)
    {
        if(contactId == currentId)
        {
            for(int i = entries.size() - 1; i >= 0; i--)
            {
                ContactEntry entry;
                if((entry = (ContactEntry)entries.elementAt(i)).id == entryId)
                {
                    discardEntryAt(entry, i);
                    return true;
                }
            }

        }
        return false;
    }

    public void discardEntryAt(ContactEntry entry, int idx)
    {
        entries.removeElementAt(idx);
        entry.category = byteStore.deleteFavorite((Favorite)entry);
    }

    public final synchronized boolean activate(int contactId, ArrayList contacts, ArrayList addedContacts, ArrayList addedContactIds)
    {
        // Only a strictly larger id starts a session; an equal or older id returns false without
        // touching the lists.
        if(contactId > currentId)
        {
            currentId = contactId;
            dirty = true;
            int size = entries.size();
            // Category 0 entries are passed as objects and category 1 entries as their id text;
            // other categories are skipped.
            for(int i = 0; i < size; i++)
                if(((ContactEntry)entries.elementAt(i)).category == 0)
                {
                    addedContacts.add(entries.elementAt(i));
                } else
                {
                    if(((ContactEntry)entries.elementAt(i)).category == 1)
                        addedContactIds.add(String.valueOf(((ContactEntry)entries.elementAt(i)).id));
                }

            return byteStore.collectRemovedIds(contacts);
        } else
        {
            return false;
        }
    }

    public final synchronized boolean deactivate(int contactId)
    {
        if(contactId == currentId)
        {
            // The loop runs backwards so removing at i does not shift entries still to be visited.
            for(int i = entries.size() - 1; i >= 0; i--)
            {
                ContactEntry entry;
                if((entry = (ContactEntry)entries.elementAt(i)).category == 0)
                    removeEntryAt(entry, i);
            }

            // Returns the store's commit result; a non-current id commits nothing and returns
            // false.
            return byteStore.commit();
        } else
        {
            return false;
        }
    }

    public final void appendEntry(ContactEntry entry)
    {
        entries.addElement(entry);
    }

    public final void searchEntries(LocationRequest request)
    {
        String query = request.queryText;
        String area = request.areaQuery;
        // The query, the area and the selected option are each lowercased; an empty term matches
        // nothing rather than everything.
        query = query != null ? query.toLowerCase() : "";
        boolean hasQuery = !"".equals(query);
        area = area != null ? area.toLowerCase() : "";
        boolean hasArea = !"".equals(area);
        String option = "";
        if(settings.resolveSelectedOption() != null)
            option = settings.resolveSelectedOption().name;
        option = option != null ? option.toLowerCase() : "";
        boolean hasOption = !"".equals(option);
        Enumeration enumeration = entries.elements();
        Vector matches = new Vector();
        while(enumeration.hasMoreElements()) 
        {
            ImageCarrier entry = (ImageCarrier)enumeration.nextElement();
            String name = entry.getName();
            name = name != null ? name.toLowerCase() : "";
            boolean hasName = !"".equals(name);
            String number = entry.getPhoneNumber();
            number = number != null ? number.toLowerCase() : "";
            boolean hasNumber = !"".equals(number);
            // An entry matches when its name or phone number contains any non-empty term; for
            // example, the query "ann" matches the name "Joanna".
            if(hasName && hasQuery && name.indexOf(query) >= 0 || hasName && hasArea && name.indexOf(area) >= 0 || hasName && hasOption && name.indexOf(option) >= 0 || hasNumber && hasQuery && number.indexOf(query) >= 0 || hasNumber && hasArea && number.indexOf(area) >= 0 || hasNumber && hasOption && number.indexOf(option) >= 0)
            {
                entry.addFlags(2);
                matches.addElement(entry);
            }
        }
        // Results are set only if something matched, and each match was first given flag 2; with
        // no match the request is left untouched.
        if(matches.size() > 0)
            request.setResults(settings.user.get(100), matches.size(), matches.size(), 0, matches, null, null);
    }

    /**
     * True when a favourite already has this name, ignoring case.
     */
    public final synchronized boolean isNameTaken(String name)
    {
        for(int i = 0; i < entries.size(); i++)
            if(TextBuffer.compareIgnoreCase(name, ((ContactEntry)entries.elementAt(i)).name) == 0)
                return true;
        return false;
    }

    /**
     * Whether a place shown on the favourite form may be saved from it: a favourite of this list is
     * taken out, so that the saved copy replaces it (an edit renames it); a favourite no longer in
     * the list (deleted meanwhile, or by a synchronisation) cannot be; a row of a landmark store is
     * copied.
     */
    public final synchronized boolean isEditable(ContactEntry entry)
    {
        return !(entry instanceof Favorite) || removeEntry(entry);
    }

    /**
     * Overridden only so the call is synchronized with the list's other operations.
     */
    public final synchronized boolean setTitle(String title)
    {
        return super.setTitle(title);
    }
}
