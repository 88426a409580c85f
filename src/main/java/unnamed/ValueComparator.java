package unnamed;

/**
 * Compares values of the kinds it accepts.
 */
public interface ValueComparator
{
	/**
	 * Compares two values.
	 *
	 * @param value1
	 * @param value2
	 * 
	 * @throws IllegalArgumentException
	 */
	public int compare(final Object value1, final Object value2) throws IllegalArgumentException;
	
	/**
	 * 
	 * @param value
	 * 
	 * @return true when the comparator can compare value
	 */
	public boolean accepts(final Object value);
}
