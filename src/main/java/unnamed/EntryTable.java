/*
 * Maps string ids to RecordLocation entries in a Hashtable and converts them to and from a compact
 * byte form. serialize writes each entry as a 13-byte big-endian header holding offset, size,
 * timestamp and storeId, followed by the id's bytes and a zero. deserializeEntry parses one such
 * entry and stores it keyed by its data string. Lookups, removal and removal by storeId all work
 * on the same table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks stored entries.
 * Provides serialization for reduced size storage
 *
 */
public final class EntryTable {
	private Hashtable entries;
	
	public EntryTable() {
		initTable();
	}
	
	private void initTable() {
		entries = new Hashtable(100);
	}
	
	/**
	 * Returns true if the entry is contained in the EntryTable
	 */
	public final boolean contains(String id) {
		return entries.containsKey(id);
	}

	public final void remove(String id) {
		entries.remove(id);
	}
	
	public final RecordLocation get(String id) {
		RecordLocation entry = (RecordLocation) entries.get(id);
		if (entry != null) {
			return entry;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the entry's timestamp field, or -1 when the id is absent.
	 */
	public final int getSlot(String id) {
		RecordLocation entry = (RecordLocation) entries.get(id);
		if (entry != null) {
			return entry.timestamp;
		} else {
			return -1;
		}
	}
	
	// each entry takes 13 info bytes, the data and a terminating zero; 77 bytes are reserved for
	// each, and the buffer grows for longer data
	public final byte[] serialize() {
		byte[] buffer = new byte[entries.size() * 77];
		
		RecordLocation entry;
		byte[] data, tempbuffer;
		int offset = 0;
		for(Enumeration e = entries.elements(); e.hasMoreElements();) {
			entry = (RecordLocation)e.nextElement();
			data = ((String) entry.data).getBytes();
			// When the reserved space runs out, the buffer grows by exactly this entry's length
			// and keeps the bytes written so far.
			if (offset + 14 + data.length > buffer.length) {
				tempbuffer = new byte[buffer.length + 14 + data.length];
				System.arraycopy(buffer, 0, tempbuffer, 0, offset);
				buffer = tempbuffer;
			}
			
			// write out the info fields
			int recordOffset, size;

			recordOffset = entry.offset;
			size = entry.size;
			int timestamp = entry.timestamp;
			byte storeId = entry.storeId;
			// Each 32-bit value is written big-endian: an offset of 258 becomes the bytes 0, 0, 1,
			// 2.
			for(int i = 3; i >= 0; --i) {
				buffer[offset + i] = (byte)(recordOffset & 0xFF);
				recordOffset >>= 8;
				buffer[offset + 4 + i] = (byte)(size & 0xFF);
				size >>= 8;
				buffer[offset + 8 + i] = (byte)(timestamp & 0xFF);
				timestamp >>= 8;
			}
			buffer[offset + 12] = storeId;
			
			System.arraycopy(data, 0, buffer, offset + 13, data.length);
			
			buffer[offset + 13 + data.length] = 0;
			offset += 13 + 1 + data.length;
		}
		byte[] retbuf = new byte[offset];
		System.arraycopy(buffer, 0, retbuf, 0, retbuf.length);
		return retbuf;
	}
	
	public final void deserializeEntry(byte[] entry) {
		String data = null;
		int recordOffset = 0;
		int size = 0, timestamp = 0;
		byte storeId;
		
		// The id text runs from byte 13 to the end of the array, so callers pass each entry
		// without serialize's terminating zero.
		data = new String(entry, 13, entry.length - 13);
		// Rebuilds the three values by shifting in one byte at a time, reversing serialize's loop.
		for(int i = 0; i < 4; ++i) {
			recordOffset <<= 8;
			recordOffset |= (entry[i] & 0xFF);
			size <<= 8;
			size |= (entry[4 + i] & 0xFF);
			timestamp <<= 8;
			timestamp |= (entry[8 + i] & 0xFF);
		}
		storeId = entry[12];
		
		RecordLocation e;
		e = new RecordLocation(data, recordOffset, size, timestamp, storeId);
		entries.put(data, e);
	}

	public final void removeByType(byte storeId) {
		RecordLocation entry;
		for(Enumeration e = entries.elements(); e.hasMoreElements();) {
			entry = (RecordLocation)e.nextElement();
			if(entry.storeId == storeId) {
				entries.remove(entry.data);
			}
		}
	}
}
