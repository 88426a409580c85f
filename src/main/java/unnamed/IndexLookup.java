package unnamed;

/**
 * A font as the drawing code measures it: its line height and the width of a text.
 */
public interface IndexLookup {

	int getHeight();

	int stringWidth(String s);

}
