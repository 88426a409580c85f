package unnamed;

public abstract class Location2 extends ListItem{

	public final String itemId;
	public final String name;
	public final String address;
	public final int latitude;
	public final int longitude;
	private final boolean valid;
	public String city;
	/**
	 * Set once the place's details have arrived.
	 */
	public boolean ready;
	/**
	 * What the map cursor shows for this place.
	 */
	public String cursor;
	public String cachedText;
	public boolean selected;
	private int flags;
	
	public Location2(String itemId, String name, String address, int latitude,
            int longitude) {
		this.itemId = itemId;
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		// Validity is computed once from the final coordinates, longitude first.
		this.valid = Coordinate.isValid(this.longitude, this.latitude); 
	}

	public final String getAddress() {
		return address;
	}

	/**
	 * Returns the name, followed by the address if there is one.
	 */
	public String getDisplayName() {
		return ((address == null) || (address.length() == 0)) ? name
				: new StringBuffer().append(name).append(", ").append(address)
						.toString();
	}

	/**
	 * The row text: the display name.
	 */
	public String getText() {
		return getDisplayName();
	}

	public final int getLatitude() {
		return latitude;
	}

	public final int getLongitude() {
		return longitude;
	}
	

	public final String getName() {
		return name;
	}

	/**
	 * Whether this location has a valid position.
	 */
	public final boolean isValid() {
		return valid;
	}

	// Locations are equal when their item ids are the same text.
	public boolean equals(Object a) {
		if((a instanceof Location2) && (((Location2)a).itemId == this.itemId
				|| (this.itemId != null && this.itemId.equals(((Location2)a).itemId)))){
			return true;
		}else{
			return false;			
		}
	}

	public int hashCode() {
		return itemId == null ? 0 : itemId.hashCode();
	}
    
	public final String getCachedText() {
		return cachedText;
	}
	/**
	 * Bits are only ever added. Example: flags 1 then addFlags(4) returns 5.
	 */
	public final int addFlags(int flags) {
		this.flags |= flags;
		return this.flags;
	}
	public final int getFlags(){
		return flags;
	}
}
