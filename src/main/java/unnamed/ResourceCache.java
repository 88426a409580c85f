/*
 * Size-bounded byte cache keyed by string: new values sit in memory as NamedBlob entries, and
 * older ones are found through an EntryTable index of stored locations. When the cache is loaded
 * and an insert would push the in-memory total past maxSize, every memory entry is flushed: each
 * gets a 13-byte index record plus its name, all data goes to storage in one writeData call, and
 * memory is cleared. Subclasses supply storage through the abstract hooks. open must succeed
 * first, since it creates the index that put, get and remove use; close flushes and saves the
 * index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ResourceCache {

	private Hashtable entries;
	/**
	 * Bytes held in memory entries; after open it starts at the header size, which also sets
	 * hasHeader.
	 */
	private int totalSize;
	public final int maxSize;
	private EntryTable index;
	private final boolean autoFlush;
	private boolean hasHeader;
	private boolean loading;
	private boolean loaded;
	private byte[] data;
	/**
	 * -128 means no block is cached in data.
	 */
	private byte dataId;

	public ResourceCache(final String name, final int maxSize, final boolean autoFlush) {
		this.entries = new Hashtable();
		this.totalSize = 0;
		this.index = null;
		this.dataId = -128;
		this.hasHeader = false;
		this.maxSize = maxSize;
		this.autoFlush = autoFlush;
	}

	public final boolean open() {
		final int status;
		if ((status = this.checkStatus()) != 0) {
			// Status -2 triggers one reload; the loading flag stops the open inside reload from
			// starting another, so a repeated -2 there returns false.
			if (status == -2) {
				if (!this.loading) {
					this.loading = true;
					final boolean reload = this.reload();
					this.loading = false;
					return reload;
				}
				return false;
			} else {
				return false;
			}
		} else {
			this.index = new EntryTable();
			final byte[] indexData;
			if ((indexData = this.readIndexData()) != null) {
				this.setSize(this.getHeaderSize());
				// each entry is a 13-byte header followed by a zero-terminated name
				for (int i = 0; i < indexData.length; i++) {
					final int start = i;
					// Example: an entry for name "ab" has header bytes 0-12, the name at 13-14 and
					// a zero at 15; the copy is 15 bytes without the zero, and i++ moves to the
					// next entry at 16.
					i += 13;
					if (i >= indexData.length) {
						System.out.println("break");
						break;
					}
					while (indexData[i] != 0) {
						++i;
					}
					final byte[] array = new byte[i - start];
					System.arraycopy(indexData, start, array, 0, i - start);
					this.index.deserializeEntry(array);
				}
			}
			this.loaded = true;
			return true;
		}
	}

	public abstract int checkStatus();

	public abstract byte[] readIndexData();

	public final synchronized void close() {
		this.flushEntries(true);
		if (this.index != null) {
			this.writeIndex(this.index.serialize());
		}
		this.closeIndex();
		if (this.autoFlush) {
			this.resetData();
		}
		this.loaded = false;
	}

	public abstract void writeIndex(final byte[] data);

	public abstract void closeIndex();

	public final boolean reload() {
		this.close();
		this.clearAll();
		this.prepareIndex();
		return this.open();
	}

	public abstract void prepareIndex();

	public final synchronized void remove(final String key) {
		this.index.remove(key);
		final NamedBlob blob;
		if ((blob = (NamedBlob) this.entries.get(key)) != null) {
			final byte[] data;
			if ((data = blob.data) != null) {
				this.totalSize -= data.length;
			}
			this.entries.remove(key);
		}
	}

	public final synchronized boolean put(final String key, final byte[] bytes, final int tag) {
		// An existing key has its data replaced; putIfAbsent keeps it.
		return bytes.length <= this.maxSize && this.replace(key, bytes, tag);
	}

	private boolean replace(final String key, final byte[] bytes, final int tag) {
		boolean inMemory = false;
		final NamedBlob blob;
		if ((blob = (NamedBlob) this.entries.get(key)) != null) {
			final byte[] data = blob.data;
			this.entries.remove(key);
			this.totalSize -= data.length;
			inMemory = true;
		}
		// A key not in memory may still be stored, so its index record is dropped and get cannot
		// return the old bytes.
		if (!inMemory) {
			this.entries.remove(key);
			this.index.remove(key);
		}
		// Example: maxSize 1000, totalSize 900, 200 new bytes: the flush empties memory first, so
		// totalSize ends at 200. If the cache is not loaded the flush does nothing and the total
		// passes maxSize.
		if (bytes.length + this.totalSize > this.maxSize) {
			this.flushEntries(false);
		}
		final NamedBlob added = new NamedBlob(key, bytes, tag);
		this.entries.put(key, added);
		this.totalSize += bytes.length;
		return true;
	}

	private void flushEntries(final boolean closing) {
		if (!this.loaded) {
			return;
		}
		final Enumeration elements;
		if ((elements = this.entries.elements()) == null) {
			return;
		}
		int blockOffset = 0;
		int appendOffset;
		// With a header, records are placed after the existing data starting at getHeaderSize(),
		// and writeData is told to append; otherwise offsets start at 0.
		if (this.hasHeader) {
			appendOffset = this.getHeaderSize();
		} else {
			appendOffset = 0;
		}
		final byte recordFlags = this.getRecordFlags();
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.totalSize);
		while (elements.hasMoreElements()) {
			final NamedBlob blob = (NamedBlob) elements.nextElement();
			final String name = blob.name;
			final byte[] data = blob.data;
			// The blob's length field is stored as the record tag, the same value getTag returns.
			int tag = blob.length;
			final byte[] nameBytes = name.getBytes();
			final byte[] record = new byte[13 + nameBytes.length];
			int length = data.length;
			int offset;
			if (this.hasHeader) {
				offset = appendOffset;
			}
			else {
				offset = blockOffset;
			}
			// big-endian offset, length and tag, then flags and name
			for (int i = 3; i >= 0; --i) {
				record[i] = (byte)(offset & 0xFF);
				offset >>= 8;
				record[i + 4] = (byte)(length & 0xFF);
				length >>= 8;
				record[i + 8] = (byte)(tag & 0xFF);
				tag >>= 8;
			}
			record[12] = recordFlags;
			System.arraycopy(nameBytes, 0, record, 13, nameBytes.length);
			this.index.deserializeEntry(record);
			try {
				byteArrayOutputStream.write(data);
			}
			catch (IOException ex) {}
			blockOffset += data.length;
			appendOffset += data.length;
		}
		this.writeData(byteArrayOutputStream.toByteArray(), this.hasHeader);
		if (this.autoFlush) {
			this.resetData();
		}
		// Except when closing, memory is cleared and storage reopened, then removeByType is called
		// on the index with the same flags byte stamped on each record.
		if (!closing) {
			this.clearAll();
			this.openStorage();
			this.index.removeByType(this.getRecordFlags());
		}
	}

	public abstract int getHeaderSize();

	public abstract byte getRecordFlags();

	public abstract void writeData(final byte[] data, final boolean append);

	public abstract void openStorage();

	public final synchronized boolean contains(final String key) {
		return this.entries.containsKey(key) || this.index.contains(key);
	}

	public final synchronized byte[] get(final String key) {
		final NamedBlob blob;
		if ((blob = (NamedBlob) this.entries.get(key)) != null) {
			return blob.data;
		}
		final RecordLocation location;
		if ((location = this.index.get(key)) == null) {
			return null;
		}
		final int size = location.size;
		byte[] array;
		// autoFlush reads go through readChunk, which keeps a whole block in memory; otherwise
		// only the record's bytes are read.
		if (this.autoFlush) {
			array = this.readChunk(location.storeId, location.offset, size);
		} else {
			array = this.readBlock(location.storeId, location.offset, size);
		}
		// A missing or short read removes the key, so later lookups miss instead of failing again.
		if (array == null || array.length != size) {
			this.remove(key);
			return null;
		}
		return array;
	}

	public abstract byte[] readBlock(final byte storeId, final int offset, final int length);

	public final synchronized int getTag(final String key) {
		final NamedBlob blob;
		if ((blob = (NamedBlob) this.entries.get(key)) != null) {
			return blob.length;
		}
		return this.index.getSlot(key);
	}

	private byte[] readChunk(final byte storeId, final int offset, final int length) {
		if (this.dataId != storeId) {
			// Clearing data first lets the old block be collected before the new one is read; the
			// result is treated as the whole block and sliced below.
			this.data = null;
			this.data = this.readBlock(storeId, 0, -1);
			if (this.data == null) {
				this.resetData();
				return null;
			}
			this.dataId = storeId;
		}
		// The last record of a block ends exactly at its end.
		if (this.data.length >= offset + length) {
			final byte[] array = new byte[length];
			System.arraycopy(this.data, offset, array, 0, length);
			return array;
		}
		this.resetData();
		return null;
	}

	private void resetData() {
		this.data = null;
		this.dataId = -128;
	}

	private void clearAll() {
		this.entries.clear();
		this.totalSize = 0;
		this.hasHeader = false;
	}

	private void setSize(final int totalSize) {
		this.totalSize = totalSize;
		this.hasHeader = (this.totalSize > 0);
	}

	public final synchronized boolean putIfAbsent(final String key, final byte[] bytes, final int tag) {
		// A key already in memory or the index counts as success without being stored; only a size
		// over maxSize returns false.
		return bytes.length <= this.maxSize && (this.contains(key) || this.add(key, bytes, tag));
	}

	private boolean add(final String key, final byte[] bytes, final int tag) {
		if (bytes.length + this.totalSize > this.maxSize) {
			this.flushEntries(false);
		}
		final NamedBlob blob = new NamedBlob(key, bytes, tag);
		this.entries.put(key, blob);
		this.totalSize += bytes.length;
		return true;
	}
}
