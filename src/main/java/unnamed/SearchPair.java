/*
 * Holds a key event and a bit stream as two mutable fields.
 */
package unnamed;

public final class SearchPair {

	public KeyEvent key;
	public BitStream bits;
	
	
	public SearchPair(KeyEvent key, BitStream bits){
		this.key= key; 
		this.bits= bits;
	}
}
