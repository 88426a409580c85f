package unnamed;

public final class Coordinate
{
	private int x;
	private int y;

	public Coordinate()
	{
		x = 0;
		y = 0;
	}

	/**
	 * Parses "x_y" with both parts in hex; a null string leaves 0,0, while a missing '_' throws.
	 */
	public Coordinate(String s)
	{
		if(s != null)
		{
			x = Integer.parseInt(s.substring(0, s.indexOf("_")), 16);
			y = Integer.parseInt(s.substring(s.indexOf("_") + 1, s.length()), 16);
		}
	}

	public Coordinate(int latitude, int longitude)
	{
		x = latitude;
		y = longitude;
	}

	/** The first value, the longitude of a place position (PlaceData.getX()). */
	public final int getX()
	{
		return x;
	}

	/** The second value, the latitude of a place position (PlaceData.getY()). */
	public final int getY()
	{
		return y;
	}

	/**
	 * True for a set position: not 0,0 and neither part one of the unset markers
	 * Integer.MIN_VALUE / Integer.MAX_VALUE.
	 */
	public static boolean isValid(int a, int b)
	{
		if (a == Integer.MIN_VALUE || a == Integer.MAX_VALUE || b == Integer.MIN_VALUE || b == Integer.MAX_VALUE)
			return false;
		return a != 0 || b != 0;
	}

	/**
	 * The text form Coordinate(String) reads back: both values in hex, joined by '_'.
	 */
	public final String toString()
	{
		return Integer.toString(x, 16) + "_" + Integer.toString(y, 16);
	}

	/**
	 * Writes both values as 32-bit fields and returns the bit count used, 64.
	 */
	public final int writeTo(BitStream bitstream)
	{
		bitstream.writeBits(x, 32);
		bitstream.writeBits(y, 32);
		return 64;
	}
}
