/*
 * Builds SoundPlayer2 instances from streams opened through StringTable2. A format is a
 * two-element array of file extension and MIME type, and paths are built as a slash, the name and
 * the extension, e.g. "/beep.mp3". loadParts joins several streams into one byte array before
 * creating the player, while loadFile hands a single stream over directly. Both return null
 * instead of throwing when something fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public abstract class SoundPlayer {
    public static final String[] mp3Format = new String[]{".mp3", "audio/mpeg"};
    public static final String[] defaultFormat;

    public abstract boolean start();

    public abstract long getDuration();

    public abstract void close();

    /**
     * Concatenates several resource parts into one buffer and plays them as one stream. Sizes come
     * from available(), so every part must report its full length. A part that is missing or fails
     * to read gives null.
     */
    public static SoundPlayer loadParts(String[] names, String[] format) {
        StringBuffer path = new StringBuffer();
        InputStream[] streams = new InputStream[names.length];
        int totalSize = 0;
        byte[] data = null;

        try {
            for (int part = 0; part < names.length; ++part) {
                path.setLength(0);
                path.append("/");
                path.append(names[part]);
                path.append(format[0]);
                streams[part] = StringTable2.openStream(path.toString());
                // The sizes are summed first so that one array of the exact total can be allocated
                // before any copying.
                totalSize += streams[part].available();
            }

            data = new byte[totalSize];
            int offset = 0;

            for (int part = 0; part < names.length; ++part) {
                int available = streams[part].available();
                streams[part].read(data, offset, available);
                streams[part].close();
                offset += available;
            }
        } catch (Exception ignored) {
            return null;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        SoundPlayer player = null;

        try {
            // If the player cannot be created, player stays null and null is returned.
            player = new SoundPlayer2(inputStream, format[1]);
        } catch (Exception e) {
        }

        return player;
    }

    public static SoundPlayer loadFile(String name, String[] format) {
        StringBuffer path;
        (path = new StringBuffer()).append("/");
        path.append(name);
        path.append(format[0]);
        InputStream stream = null;
        SoundPlayer player = null;

        try {
            stream = StringTable2.openStream(path.toString());
            // Media errors and all other exceptions alike leave the result null.
            player = new SoundPlayer2(stream, format[1]);
        } catch (MediaException e) {
        } catch (Exception e) {
        }

        return player;
    }


    public static SoundPlayer loadMp3(String[] files) {
        return loadParts(files, mp3Format);
    }

    public static SoundPlayer loadDefault(String name) {
        return loadFile(name, defaultFormat);
    }

    static {
        String[] wavFormat = new String[]{".wav", "audio/x-wav"};
        String[] midiFormat = new String[]{".mid", "audio/midi"};
        String[] adpcmFormat = new String[]{".adp", null};
        String[] amrWbFormat = new String[]{".awb", "audio/amr-wb"};
        // loadDefault uses the MP3 extension and MIME type pair.
        defaultFormat = mp3Format;
    }
}
