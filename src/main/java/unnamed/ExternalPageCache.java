package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Page cache on the memory card, tried first in offline mode: the same ring of five pages and
 * index as RmsPageCache, kept as files WFPage0..4 and WFInfo in a WFCache folder on the first
 * file system root. checkStatus fails when there is no card, so ContentStore falls back to RMS.
 */
public final class ExternalPageCache extends ResourceCache {
    private static final int PAGE_COUNT = 5;
    private String folder;
    private byte currentPage;
    private boolean failed;

    public ExternalPageCache() {
        // Pages and the index are stored as separate files named from folder.
        super("FileCache", 262144, true);
    }

    private String pageName(int page) {
        return this.folder + "WFPage" + page;
    }

    private static byte[] readFile(String url) {
        FileConnection file = null;
        InputStream in = null;
        try {
            file = (FileConnection) Connector.open(url, Connector.READ);
            if (!file.exists()) {
                return null;
            }
            // The whole file is read into one array. A file shorter than its reported size makes
            // readFully throw, and the read then gives null like a missing file.
            byte[] data = new byte[(int) file.fileSize()];
            in = file.openInputStream();
            new DataInputStream(in).readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            ResourceFile.close(in, file);
        }
    }

    private static boolean writeFile(String url, byte[] data, int offset, int length, boolean append) {
        FileConnection file = null;
        OutputStream out = null;
        try {
            file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
            // A missing file is created. An existing one is emptied unless appending, so a plain
            // write replaces the old content.
            if (!file.exists()) {
                file.create();
            } else if (!append) {
                file.truncate(0);
            }
            // Appending opens the stream at the current end of the file, so new bytes follow the
            // old ones.
            out = file.openOutputStream(append ? file.fileSize() : 0);
            out.write(data, offset, length);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static void deleteFile(String url) {
        FileConnection file = null;
        try {
            file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        } finally {
            ResourceFile.close(null, file);
        }
    }

    /** 0 when the cache folder exists or was made, -1 without a card. */
    public final int checkStatus() {
        // Set before any step that can fail, so every early return leaves writeIndex and writeData
        // switched off.
        this.failed = true;
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            if (roots == null || !roots.hasMoreElements()) {
                return -1;
            }
            // Only the first root is used. The folder URL ends with '/', so page and info names
            // are appended to it directly.
            this.folder = "file:///" + (String) roots.nextElement() + "WFCache/";
            FileConnection dir = (FileConnection) Connector.open(this.folder, Connector.READ_WRITE);
            try {
                if (!dir.exists()) {
                    dir.mkdir();
                }
            } finally {
                dir.close();
            }
        } catch (Exception e) {
            return -1;
        }
        this.failed = false;
        this.currentPage = 0;
        return 0;
    }

    public final void prepareIndex() {
        // Before checkStatus has found a folder there is nothing to delete.
        if (this.folder == null) {
            return;
        }
        for (int i = 0; i < PAGE_COUNT; i++) {
            deleteFile(pageName(i));
        }
        deleteFile(this.folder + "WFInfo");
    }

    /** The index and the page byte, read once; the info file is deleted after reading. */
    public final byte[] readIndexData() {
        byte[] info = readFile(this.folder + "WFInfo");
        // Deleting the info file right after reading makes the index readable once; a second call
        // finds no file and returns null.
        deleteFile(this.folder + "WFInfo");
        if (info == null || info.length < 1) {
            // Without an index the current page cannot be interpreted, so its file is dropped too.
            deleteFile(pageName(this.currentPage));
            return null;
        }
        this.currentPage = info[0];
        // A page byte outside 0..4 resets the ring to page 0 and reports no index.
        if (this.currentPage < 0 || this.currentPage >= PAGE_COUNT) {
            this.currentPage = 0;
            return null;
        }
        byte[] index = new byte[info.length - 1];
        System.arraycopy(info, 1, index, 0, index.length);
        return index;
    }

    public final byte[] readBlock(byte page, int offset, int size) {
        byte[] raw = readFile(pageName(page));
        if (raw == null) {
            return null;
        }
        // A size of -1 means the rest of the page from offset. At offset 0 the array just read is
        // returned as it is, with no copy.
        if (size == -1) {
            if (offset == 0) {
                return raw;
            }
            size = raw.length - offset;
        }
        // Out-of-range requests give null; e.g. offset 10 with size 5 on a 12-byte page.
        if (offset < 0 || size < 0 || offset + size > raw.length) {
            return null;
        }
        byte[] block = new byte[size];
        System.arraycopy(raw, offset, block, 0, size);
        return block;
    }

    public final void writeIndex(byte[] data) {
        if (this.failed || data == null) {
            return;
        }
        // Info file layout: byte 0 holds the current page and the rest is the index. A 3-byte
        // index gives a 4-byte file.
        byte[] info = new byte[data.length + 1];
        info[0] = this.currentPage;
        System.arraycopy(data, 0, info, 1, data.length);
        writeFile(this.folder + "WFInfo", info, 0, info.length, false);
    }

    public final void writeData(byte[] data, boolean append) {
        if (this.failed) {
            return;
        }
        // data must not be null here.
        writeFile(pageName(this.currentPage), data, 0, data.length, append);
    }

    public final void closeIndex() {
        // Later writes are ignored until checkStatus succeeds again.
        this.failed = true;
    }

    public final byte getRecordFlags() {
        return this.currentPage;
    }

    public final int getHeaderSize() {
        // The size of the current page file, or 0 when it does not exist yet.
        byte[] raw = readFile(pageName(this.currentPage));
        return raw == null ? 0 : raw.length;
    }

    /** Moves to the next page of the ring and empties it. */
    public final void openStorage() {
        // The ring wraps, e.g. page 4 becomes page 0. The page is emptied so the next write starts
        // it afresh.
        this.currentPage = (byte) ((this.currentPage + 1) % PAGE_COUNT);
        deleteFile(pageName(this.currentPage));
    }
}
