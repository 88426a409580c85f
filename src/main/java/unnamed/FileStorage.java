/*
 * Stores and reads files under one base directory through the JSR-75 file connection API. The base
 * path is chosen from the microedition.platform property, with a search for an SDCard root on one
 * platform, and the directory is created when missing. load, save, deleteFile and hasFile each
 * open and close their own connection and report failure as false. open hands out a connection
 * that the caller passes to sizeOf, readInto or writeFrom and finally to release.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileStorage implements FileAccess {
    private String basePath;

    /**
     * basePath is the platform root, then storeDir, then a trailing slash, so names passed later
     * are appended directly.
     */
    public FileStorage(String storeDir) {
        StringBuffer path = new StringBuffer();
        path.append(getPlatformRoot());
        path.append(storeDir);
        path.append('/');
        basePath = path.toString();
        ensureDirectory(basePath);
    }

    /**
     * The checks run in order and the first matching substring wins; any platform that matches
     * none falls back to the c: drive root.
     */
    private String getPlatformRoot() {
        String root = null;
        String platform = System.getProperty("microedition.platform");

        if (platform.indexOf("JAVASDK") != -1) {
            root = "file:///root1/";
        } else if (platform.indexOf("SonyEricsson") != -1) {
            root = "file:///e:/other/mapnav/";
        } else if (platform.indexOf("RIM") != -1) {
            root = findStorageRoot();
        } else {
            root = "file:///c:/";
        }
        return root;
    }

    /**
     * Prefers an SDCard root when one is listed, comparing case-insensitively, and otherwise uses
     * the fixed internal path; either way it tries to create the directory.
     */
    private String findStorageRoot() {
        String result = null;
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            String name = (String) roots.nextElement();
            if (name.equalsIgnoreCase("SDCard/")) {
                result = "file:///SDCard/mapnav/";
                break;
            }
        }
        if (result == null) {
            result = "file:///store/home/user/mapnav/";
        }
        ensureDirectory(result);
        return result;
    }

    /**
     * Any exception during open, the exists check or mkdir gives false instead of propagating; the
     * callers here ignore the result.
     */
    private static boolean ensureDirectory(String path) {
        try {
            FileConnection dir = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!dir.exists()) {
                dir.mkdir();
            }
            dir.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean deleteFile(String name) {
        FileConnection fc = null;
        try {
            // Opened without create, so a missing file raises IOException and the method returns
            // false.
            fc = (FileConnection) openConnection(name, false);
            if (fc != null) {
                fc.delete();
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            release(fc);
        }
    }

    /**
     * Reading is left to the Persistable's own readFrom; a missing file or any IOException gives
     * false.
     */
    public final boolean load(String name, Persistable obj) {
        FileConnection fc = null;
        DataInputStream dis = null;
        try {
            fc = (FileConnection) openConnection(name, false);
            if (fc != null) {
                dis = fc.openDataInputStream();
                obj.readFrom(dis);
                dis.close();
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            release(fc);
        }
    }

    /**
     * Creates the file when missing and empties it before writing, so no bytes of older, longer
     * content remain.
     */
    public final boolean save(String name, Persistable obj) {
        FileConnection fc = null;
        DataOutputStream dos = null;
        try {
            // open creates a missing file, so save also works for new names.
            fc = (FileConnection) open(name);
            fc.truncate(0);
            dos = fc.openDataOutputStream();
            obj.writeTo(dos);
            dos.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            release(fc);
        }
    }

    /**
     * Returns an open connection that the caller owns and must hand to release; a missing file is
     * created, so this never reports absence.
     */
    public final Object open(String name) throws IOException {
        return openConnection(name, true);
    }

    // Opens a file below the base path; creates it when missing if asked to, otherwise throws.
    private Object openConnection(String name, boolean create) throws IOException {
        FileConnection fc = null;
        StringBuffer path = new StringBuffer();
        path.append(basePath);
        path.append(name);
        fc = (FileConnection) Connector.open(path.toString(), Connector.READ_WRITE);
        if (!fc.exists()) {
            if (!create) {
                // Closed before throwing so a failed lookup leaves no connection open.
                release(fc);
                throw new IOException(new StringBuffer().append("File ").append(path.toString()).append(" not found").toString());
            }
            fc.create();
        }
        return fc;
    }

    /**
     * Close errors are swallowed so release can run in finally blocks without replacing the
     * exception already in flight.
     */
    public final void release(Object file) {
        if (file != null) {
            try {
                ((FileConnection) file).close();
            } catch (IOException e) {}
        }
    }

    public final int sizeOf(Object file) throws IOException {
        return (int) ((FileConnection) file).fileSize();
    }

    /**
     * Makes a single read call into buf, so the count returned can be smaller than the file or
     * than buf, and is -1 for an empty file.
     */
    public final int readInto(Object file, byte[] buf) throws IOException {
        InputStream is = null;
        try {
            FileConnection fc = (FileConnection) file;
            is = fc.openInputStream();
            return is.read(buf);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Cuts the file to the written length, so no bytes of older, longer content remain.
     */
    public final void writeFrom(Object file, byte[] buf, int len) throws IOException {
        OutputStream os = null;
        try {
            FileConnection fc = (FileConnection) file;
            os = fc.openOutputStream();
            os.write(buf, 0, len);
            os.close();
            // Nulling os after a successful close keeps the finally block from closing it a second
            // time, and the stream is closed before truncate runs.
            os = null;
            fc.truncate(len);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Opens without create and closes at once; only the exception path signals that the file is
     * absent.
     */
    public final boolean hasFile(String name) {
        try {
            release(openConnection(name, false));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
