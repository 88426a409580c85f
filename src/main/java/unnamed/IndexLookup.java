package unnamed;

/**
 * A count plus a string-to-position lookup.
 */
public interface IndexLookup {

	int size();

	int indexOf(String s);

}
