/*
 * Keeps cache data in a ring of five record stores, "WFPage0" to "WFPage4", and writes only to the
 * current page. A separate "WFInfo" store keeps the index bytes and the current page number
 * between runs. checkStatus opens the pages and readIndexData then restores the index, consuming
 * the info store. writeData and openStorage fill pages and advance the ring. writeIndex saves the
 * index again, and closeIndex closes the pages. prepareIndex deletes every store.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsPageCache extends ResourceCache {

	/**
	 * Pages are numbered 0 to 4, and openStorage wraps currentPage modulo this count.
	 */
	private static final int PAGE_COUNT = 5;
	private static final String PAGE_STORE = "WFPage";
	private static final String INFO_STORE = "WFInfo";
	/**
	 * Each page keeps its data in the first record added to a freshly created store, and a new
	 * MIDP record store gives that record ID 1.
	 */
	private static final int ID_DATA = 1;

	/** index 数据存储 */
	private RecordStore infoStore;

	/** page 存储 */
	private RecordStore[] pageStores;

	/** 当前的 page，0~4 */
	private byte currentPage;

	/** 初始化失败或已关闭时为 true */
	private boolean failed;

	public RmsPageCache() {
		super("RMSCache", 65536, true);
	}

	/**
	 * 打开所有的 page 存储，失败时标记 failed
	 *
	 * @return 0
	 */
	public final int checkStatus() {
		// Opens or creates each page; an exception partway marks failed and leaves the later slots
		// null, and currentPage is reset to 0 either way.
		pageStores = new RecordStore[PAGE_COUNT];

		try {
			for (int i = 0; i < PAGE_COUNT; i++) {
				pageStores[i] = RecordStore.openRecordStore(PAGE_STORE + i, true);
			}
			failed = false;
		} catch (RecordStoreException rsi) {
			rsi.printStackTrace();
			failed = true;
		}
		currentPage = 0;

		return 0;
	}

	/**
	 * 清空所有的内容
	 */
	public final void prepareIndex() {
		// Not-found and close errors are ignored, so this runs on a device with no stores;
		// afterwards pageStores is null until checkStatus runs again.
		RecordStore rs;

		if (pageStores != null) {
			for (int i = 0; i < PAGE_COUNT; i++) {
				if ((rs = pageStores[i]) != null) {
					try {
						rs.closeRecordStore();
					} catch (RecordStoreNotOpenException rsn) {
					} catch (RecordStoreException rsi) {
					}

					try {
						// 删掉 page 存储
						RecordStore.deleteRecordStore(PAGE_STORE + i);
					} catch (RecordStoreNotFoundException rsn) {
					} catch (RecordStoreException rsi) {
					}
				}
			}
			pageStores = null;
		}

		if (infoStore != null) {
			try {
				infoStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rsn) {
			} catch (RecordStoreException rsi) {
			}
			infoStore = null;
		}

		try {
			RecordStore.deleteRecordStore(INFO_STORE);
		} catch (RecordStoreNotFoundException rsn) {
		} catch (RecordStoreException rsi) {
		}
	}
	
	/**
	 * Succeeds only when the info store holds exactly two records, the index (ID 1) and a one-byte
	 * page number (ID 2), and then restores currentPage and returns the index. Otherwise it
	 * returns null and empties the current page. In both cases the info store is deleted, so a
	 * second call returns null until writeIndex runs.
	 */
	public final byte[] readIndexData() {
		byte[] rd = null;
		byte[] t;

		boolean init = true;
		try {
			infoStore = RecordStore.openRecordStore(INFO_STORE, false);

			if (infoStore.getNumRecords() == 2) {
				try {
					byte[] raw = infoStore.getRecord(1); // 索引信息
					if (raw != null && (t = infoStore.getRecord(2)) != null) {
						currentPage = t[0];
						rd = raw;
						init = false;
					}
				} catch (Exception e) {
					currentPage = 0;
					rd = null;
				}
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
		}

		// Recreating the page empties it, so the next non-append writeData again lands in record
		// ID_DATA.
		if (init) {
			try {
				pageStores[currentPage].closeRecordStore();
				RecordStore.deleteRecordStore(PAGE_STORE + currentPage); // 数据都不要了，整个 RS 都没了
				pageStores[currentPage] = RecordStore.openRecordStore(PAGE_STORE + currentPage, true);
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}

		// 读完之后关闭并删除 index 存储
		if (infoStore != null) {
			try {
				infoStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rsn) {
			} catch (RecordStoreException rsi) {
			}
			infoStore = null;
			try {
				RecordStore.deleteRecordStore(INFO_STORE);
			} catch (RecordStoreNotFoundException rsn) {
			} catch (RecordStoreException rsi) {
			}
		}

		return rd;
	}

	/**
	 * recordFlags selects the page, as returned by getRecordFlags when the data was written. A
	 * size of -1 means up to the end: with 100 stored bytes, offset 40 gives size 60 (bytes 40 to
	 * 99), and offset 0 returns the stored array itself. A range past the end, or any RMS or copy
	 * error, gives null.
	 */
	public final byte[] readBlock(byte recordFlags, int offset, int size) {
		RecordStore rs = pageStores[recordFlags];
		try {
			byte[] raw = rs.getRecord(ID_DATA);
			if (raw == null) return null;

			final int dataLen = raw.length;
			if (size == -1) {
				if (offset == 0) return raw;
				size = dataLen - offset;
			}

			// 数据长度不足时返回 null
			if (offset + size > dataLen) return null;
			byte[] ret = new byte[size];
			System.arraycopy(raw, offset, ret, 0, size);

			return ret;
		} catch (InvalidRecordIDException idi) {
		} catch (RecordStoreNotOpenException rsn) {
		} catch (RecordStoreException rsi) {
		} catch (ArrayIndexOutOfBoundsException aobe) {
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Does nothing after closeIndex or a failed checkStatus; the index and then the page byte are
	 * added in that order so they become records 1 and 2 for readIndexData.
	 */
	public final void writeIndex(byte[] data) {
		if (failed) return;
		try {
			/** 添加索引头数据 */
			if (data != null) {
				infoStore = RecordStore.openRecordStore(INFO_STORE, true);
				infoStore.addRecord(data, 0, data.length);
				// 保存当前页
				infoStore.addRecord(new byte[] { currentPage }, 0, 1);
			}
		} catch (Exception e) {
		}

		try {
			infoStore.closeRecordStore();
			infoStore = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Without append a new record is added, which on an emptied page is ID_DATA. With append,
	 * record 1 is rewritten with the data added on; for example, 10 stored bytes plus 5 become 15.
	 * If record 1 cannot be read, nothing is written.
	 */
	public final void writeData(byte[] data, boolean append) {
		RecordStore rs = pageStores[currentPage];

		if (!append) {
			try {
				rs.addRecord(data, 0, data.length);
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
			return;
		}

		// 追加到已有记录的末尾
		byte[] raw = null;
		try {
			raw = rs.getRecord(ID_DATA);
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreNotOpenException rsn) {
		} catch (RecordStoreException rsi) {
		}

		if (raw == null) return;

		byte[] rep = new byte[raw.length + data.length];

		System.arraycopy(raw, 0, rep, 0, raw.length);
		System.arraycopy(data, 0, rep, raw.length, data.length);

		try {
			rs.setRecord(ID_DATA, rep, 0, rep.length);
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreNotOpenException rsn) {
		} catch (RecordStoreException rsi) {
		}
	}

	/**
	 * Sets failed, so writeIndex must be called before this to take effect.
	 */
	public final void closeIndex() {
		if (failed) return;

		for (int i = 0; i < PAGE_COUNT; i++) {
			try {
				pageStores[i].closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		pageStores = null;
		failed = true; // 不再提供 page store
	}

	public final byte getRecordFlags() {
		return currentPage; // 直接返回当前写的 page
	}

	/**
	 * Returns the size of record 1 only when the page holds exactly one record; an empty page,
	 * more records or an RMS error give 0.
	 */
	public final int getHeaderSize() {
		try {
			RecordStore rs = pageStores[currentPage];

			if (rs.getNumRecords() != 1) return 0;
			return pageStores[currentPage].getRecordSize(ID_DATA); // 头就一个记录
		} catch (InvalidRecordIDException idi) {
		} catch (RecordStoreNotOpenException rsn) {
		} catch (RecordStoreException rsi) {
		}

		return 0;
	}

	/**
	 * Advances the ring, for example from page 4 to 0, and deletes and recreates that page so that
	 * its older data is discarded; any RMS exception stops the steps where it occurs.
	 */
	public final void openStorage() {
		// 算出下一个 RecordStore
		currentPage = (byte) ((currentPage + 1) % PAGE_COUNT);
		String storeName = PAGE_STORE + currentPage;

		try {
			pageStores[currentPage].closeRecordStore();
			pageStores[currentPage] = null; // pageStore 关闭
			RecordStore.deleteRecordStore(storeName);
			pageStores[currentPage] = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException rsi) {
		}
	}

}
