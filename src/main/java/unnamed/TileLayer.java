package unnamed;

/**
 * Per-layer bitmaps are indexed by bit position. A mask of -1 means the mask is unset, and each
 * bit query treats that case differently.
 * Per slot, one bit each in geometryRequests, geometryLoaded, textsRequests and textsArrived;
 * the mask marks the slots that hold nothing.
 */
public final class TileLayer
{
	public int tileX;
	public int tileY;
	public int layer;
	public int level;
	private int geometryRequests;
	private int geometryLoaded;
	private int mask;
	public Response[] nodes;
	public int importantCount;
	public int paramCount;
	private String[] paramStrings;
	private int textsArrived;
	private int textsRequests;
	private int[] paramValues;
	public boolean flagged = false;
	public String name;
	public KeyEvent owner;

	public TileLayer(int tileX, int tileY, int layer, int level, KeyEvent owner)
	{
		this.tileX = tileX;
		this.tileY = tileY;
		this.layer = layer;
		this.level = level;
		this.mask = -1;
		this.geometryRequests = 0;
		this.geometryLoaded = 0;
		this.textsRequests = 0;
		this.textsArrived = 0;
		this.importantCount = 0;
		this.paramCount = 0;
		this.owner = owner;
		this.name = this.owner.getName();
		this.flagged = false;
	}

	public TileLayer(int tileX, int tileY, int layer, int level, KeyEvent owner, boolean flagged)
	{
		this(tileX, tileY, layer, level, owner);
		this.flagged = flagged;
	}

	/**
	 * Takes the mask of the slots that hold nothing for this tile, as each reply carries it
	 * (Response.stamp).
	 */
	public final void updateStamp(int mask)
	{
		// ANDing with 0xFFFFFFFF leaves the value unchanged, so a mask of -1 stays unset.
		this.mask = (mask & 0xFFFFFFFF);
	}

	public final void setBit(int bit)
	{
		// The first setBit replaces the unset marker, so only the given bit ends up set.
		if (this.mask == -1) {
			this.mask = 0;
		}
		this.mask |= 1 << bit;
	}

	public final boolean isMaskBitSet(int b)
	{
		if (this.mask == -1) {
			return false;
		}
		// The test uses > 0, so bit 31 is never reported as set, because it makes the value
		// negative.
		return (this.mask & 1 << b) > 0;
	}

	public final void setResponse(Response node, int index)
	{
		if (this.nodes != null) {
			this.nodes[index] = node;
		}
	}

	public final void clearNodes()
	{
		this.nodes = null;
	}

	public final void allocateParams(int count)
	{
		this.paramCount = count;
		this.nodes = new Response[count];
		this.paramValues = new int[count];
		this.paramStrings = new String[count];

		// New int arrays already start at 0, so this loop changes nothing.
		for (int i = 0; i < this.paramValues.length; i++) {
			this.paramValues[i] = 0;
		}
	}

	public final int getParamValue(int index)
	{
		return this.paramValues[index];
	}

	public final void setParamString(String value, int index)
	{
		if (index < this.paramStrings.length) {
			this.paramStrings[index] = value;
		}
	}

	public final String getParamString(int index)
	{
		// The bound is importantCount, not the array length, so strings at or beyond it read as
		// null.
		if (index < this.importantCount) {
			return this.paramStrings[index];
		}
		System.out.println("ERROR: TileMapLayerWrapper.getGeoTileParamString imp= " + index + " nbrImp= " + this.importantCount);

		return null;
	}

	/**
	 * Keeps the version of the slot's geometry, which texts replies for the slot must match.
	 */
	public final void setData(int index, int value)
	{
		try
		{
			// An out-of-range index is silently ignored.
			this.paramValues[index] = value;
		}
		catch (Exception e) { }
	}

	public final boolean isFree(int b)
	{
		if ((!isMaskBitSet(b)) && (!hasGeometryRequest(b))) {
			return true;
		}
		return false;
	}

	public final boolean isFreeExtended(int b)
	{
		if ((!isMaskBitSet(b)) && (!hasTextsRequest(b))) {
			return true;
		}
		return false;
	}

	public final boolean hasGeometryRequest(int b)
	{
		return (this.geometryRequests & 1 << b) > 0;
	}

	public final boolean isGeometryLoaded(int b)
	{
		return (this.geometryLoaded & 1 << b) > 0;
	}

	public final void setGeometryRequest(int b)
	{
		this.geometryRequests |= 1 << b;
	}

	public final void clearGeometryRequest(int b)
	{
		this.geometryRequests &= (1 << b ^ 0xFFFFFFFF);
	}

	public final void markLoaded(int b)
	{
		this.geometryLoaded |= 1 << b;
	}

	private boolean hasTextsRequest(int b)
	{
		return (this.textsRequests & 1 << b) > 0;
	}

	public final void setTextsRequest(int b)
	{
		this.textsRequests |= 1 << b;
	}

	public final void clearTextsRequest(int b)
	{
		this.textsRequests &= (1 << b ^ 0xFFFFFFFF);
	}

	public final void markCached(int b)
	{
		this.textsArrived |= 1 << b;
	}

	// true while the mask is unknown or some slot past 0 has its request bit equal to its mask bit (a free
	// slot, or a request for an empty slot not yet released): the geometry requests of the tile are
	// not through, so SessionController asks for the free slots again
	public final boolean isFinished()
	{
		if (this.mask == -1) {
			return true;
		}
		// XOR leaves ones where the requests differ from the mask, and OR 1 forces bit 0 to count as
		// differing. The inversion leaves ones where they match, so the shifted value is nonzero
		// when the two match on bits 1 to importantCount-1. An importantCount of 0 shifts by 32,
		// and Java treats that as a shift by 0.
		int m0 = this.geometryRequests ^ this.mask;
		int m1 = m0 | 0x1;
		m1 = ~m1;

		return m1 << 32 - this.importantCount != 0;
	}

	public final boolean allGeometryLoaded() {
		// An unset mask (-1) is negative, so these checks report false.
		if (this.mask < 0) {
			return false;
		}
		int m0 = this.geometryLoaded ^ this.mask;
		int m1 = m0 | 0x1;
		m1 = ~m1;

		return m1 << 32 - this.importantCount == 0;
	}

	/**
	 * Every slot's texts arrived or the slot is empty (bit 0 ignored, like allGeometryLoaded).
	 */
	public final boolean allCached()
	{
		if (this.mask < 0) {
			return false;
		}
		int m0 = this.textsArrived ^ this.mask;
		int m1 = m0 | 0x1;
		m1 = ~m1;
		return m1 << 32 - this.importantCount == 0;
	}

	private void clearTextsFlags()
	{
		this.textsArrived = 0;
		this.textsRequests = 0;
	}

	/**
	 * clearTextsFlags already zeroes both text flags, so the repeats here are redundant but harmless.
	 */
	public final void reset()
	{
		clearTextsFlags();
		this.mask = -1;
		this.geometryRequests = 0;
		this.geometryLoaded = 0;
		this.textsRequests = 0;
		this.textsArrived = 0;
	}
}
