/*
 * Form that saves the current place under a name. canGoBack fills the fields from game.current,
 * and saveItem builds an entry through the NavigatorScreen registry and adds it to the game.
 * Leaving after changing the name or description first asks for confirmation: confirming saves and
 * leaves only if the save succeeds, while cancelling leaves without saving. Each save attempt ends
 * in an alert whose errorListener leaves only after a successful save. Subclasses provide the
 * field storage through the abstract accessors.
 */
package unnamed;

public abstract class NameEditForm extends BaseScreen {
    public ItemListener confirmListener = new ItemListener() {
	public final void onAction() {
	    if (saveItem()) {
		NameEditForm.super.navigate();
	    }
	}
    };
    public ItemListener cancelListener = new ItemListener() {
	public final void onAction() {
	    // Leaves, discarding the edits, unless the start screen (0) is the one shown; canGoTo then
	    // shows it again instead.
	    if (!navigator.canGoTo(0)) {
		NameEditForm.super.navigate();
	    }
	}
    };
    /**
     * Taken from the place's getPriority and getCode and passed to createEntry as latitude and
     * longitude; the bookmark receives them in longitude, latitude order.
     */
    private int latitude;
    private int longitude;
    private final NavigatorScreen nameRegistry;
    private String[][] rows;
    /**
     * True only after a successful save, and reset by clearSaved; errorListener leaves the form
     * only while it is set.
     */
    private boolean saved;
    public ItemListener errorListener = new ItemListener() {
	public final void onAction() {
	    if (NameEditForm.this.saved) {
		if (!navigator.canGoTo(0)) {
		    NameEditForm.super.navigate();
		}
		// On screen 2 the saved entry is also bookmarked at the stored position.
		if (NameEditForm.this.screenId == 2) {
		    Bookmarks bookmarks = game.routeView;
		    bookmarks.add
			(new Coordinate(NameEditForm.this.longitude, NameEditForm.this.latitude),
			 resources.getText(3), false,
			 3);
		}
	    }
	}
    };

    public NameEditForm() {
	// errorListener adds a bookmark only when screenId is 2, so this default of 5 adds none.
	screenId = 5;
	nameRegistry = NavigatorScreen.getInstance();
    }

    /**
     * Loads the current place into the form and always returns true; it also captures the
     * attribute rows and the latitude and longitude that saveItem writes back.
     */
    public final boolean canGoBack() {
	PlaceData current = game.current;
	rows = null;
	if (current instanceof NamedEntry) {
	    rows = ((NamedEntry)current).entries;
	} else if (current instanceof ContactEntry) {
	    rows = ((ContactEntry)current).extras;
	}
	String string = current.getName();
	if (game.allowDuplicates && nameRegistry.isNameTaken(string)) {
	    // Append the first free number to a name that is already taken
	    String prefix = string.trim() + " #";
	    // Example: with "Cafe" and "Cafe #2" both taken, the loop tries "Cafe #2", then "Cafe #3",
	    // which it keeps. The suffix is added only when allowDuplicates is set.
	    int i = 2;
	    string = prefix + Integer.toString(i);
	    for (; nameRegistry.isNameTaken(string);
		 string = prefix + Integer.toString(++i)) {
	    }
	}
	setName(string);
	setDescription(current.getPlaceDescription());
	if (rows != null) {
	    for (int i = 0; i < rows.length; i++) {
		// A third column of "dont_show" hides the row from the form, but rows is still passed in
		// full to createEntry.
		if (!rows[i][2].equals("dont_show")) {
		    addAttribute(rows[i][0], rows[i][1]);
		}
	    }
	}
	latitude = current.getPriority();
	longitude = current.getCode();
	return true;
    }

    public final void clearSaved() {
	saved = false;
	// The outcome is not used; saveItem always shows an alert of its own.
	saveItem();
    }

    public final void navigate() {
	// Only the name and description are compared, so changed attributes alone do not trigger the
	// prompt.
	if (isModified()) {
	    String string = resources.getString((short) 18);
	    String message = resources.getString((short) 19);
	    showAlert(NodeFactory.getInstance().create(string, message, confirmListener, cancelListener));
	} else {
	    super.navigate();
	}
    }

    private boolean isModified() {
	PlaceData current = game.current;
	if (getName().equals(current.getName())
	    && getDescription().equals(current.getPlaceDescription())) {
	    return false;
	}
	return true;
    }

    private boolean saveItem() {
	// While the registry is dirty, nothing is saved and an alert is shown instead.
	if (nameRegistry.dirty) {
	    String string = resources.getString((short) 69);
	    String message = resources.getString((short) 306);
	    showAlert(NodeFactory.getInstance().create(string, message, errorListener, false));
	    return false;
	}
	String string = getName();
	String description;

	if ((description = getDescription()) == null) {
	    description = new String("");
	}
	if (isNonEmpty(string)) {
	    PlaceData current;
	    // Places that are not contacts can always be saved; contacts only when the registry
	    // reports them editable.
	    if (!((current= game.current) instanceof ContactEntry) || nameRegistry.isEditable((ContactEntry) current)) {
		ContactEntry namedEdit = nameRegistry.createEntry(string, description, latitude, longitude, rows);
		// Only a contact is replaced by the new entry as the current place.
		if (current instanceof ContactEntry) {
		    game.current = namedEdit;
		}
		saved = true;
		String title = resources.getString((short) 430);
		String message;
		if (game.allowDuplicates) {
		    message = resources.getString((short) 680);
		} else {
		    message = resources.getString((short) 679);
		}
		game.addEntry(namedEdit, false);
		showAlert(NodeFactory.getInstance().create(title, message, errorListener, false));
		return true;
	    }
	    // This alert is for a contact that cannot be edited; the one below is for an empty name.
	    String title = resources.getString((short) 20);
	    String message = resources.getString((short) 311);
	    showAlert(NodeFactory.getInstance().create(title, message, errorListener, true));
	    return false;
	}
	String title = resources.getString((short) 20);
	String message = resources.getString((short) 22);
	showAlert(NodeFactory.getInstance().create(title, message, errorListener, false));
	return false;
    }

    private static boolean isNonEmpty(String string) {
	if (string == null || string.length() == 0) {
	    return false;
	}
	return true;
    }

    public abstract void setName(String name);

    public abstract String getName();

    public abstract void setDescription(String description);

    public abstract String getDescription();

    public abstract void addAttribute(String key, String value);
}
