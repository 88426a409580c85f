/*
 * Holds where one stored record sits: store id, byte offset and size, with its data and timestamp.
 */
package unnamed;

public final class RecordLocation {
	public int size;
	public Object data;
	public int timestamp;
	public int offset;
	public byte storeId;

	public RecordLocation(Object data, int offset, int size, int timestamp, byte storeId) {
		this.data = data;
		this.offset = offset;
		this.size = size;
		this.timestamp = timestamp;
		this.storeId = storeId;
	}
}
