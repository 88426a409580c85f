/*
 * Fetches images for several entries in one HTTP request and gives each decoded image to its
 * entry. The constructor builds the request body from the entries' URLs. readStream parses a count
 * followed by size-prefixed image blobs in entry order. The success, failure and no-data paths
 * each pass the same items to owner.loadResources.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageBatchRequest extends HttpFetchTask {
    private ImageEntry[] items;

    public ImageBatchRequest(ResourceLoader2 owner, String baseUrl, String suffix, ImageEntry[] items) {
        super(owner, NavigationSettings.getInstance().store.getBaseUrl() + "/java/concat.php");
        this.items = items;
        String[] urls = new String[items.length];

        for(int i = 0; i < urls.length; ++i) {
            urls[i] = items[i].url;
        }

        this.data = StreamUtils.buildRequest(baseUrl, suffix, urls);
    }

    public final void readStream(ResourceLoader2 owner, HttpConnection connection, DataInputStream stream) throws IOException {
        int count = StreamUtils.readVarInt(stream);
        // A count that differs from the number of entries skips all images, but the entries still
        // go to the owner.
        if (count == this.items.length) {
            for(int i = 0; i < count; ++i) {
                int size;
                // A size of zero or less reads no bytes and leaves that entry without an image.
                if ((size = StreamUtils.readVarInt(stream)) > 0) {
                    long length = connection.getLength();
                    // getLength returns -1 when the length is unknown; otherwise a blob claiming
                    // more bytes than the whole response is rejected before any buffer is
                    // allocated.
                    if (length >= 0L && (long)size > length) {
                        throw new EOFException();
                    }

                    byte[] bytes = readBytes(stream, size);

                    try {
                        Image image = Image.createImage(bytes, 0, bytes.length);
                        this.items[i].setImage(image);
                    } catch (Exception e) {
                        // images that cannot be decoded are skipped
                    }
                }
            }
        }

        owner.loadResources(this.items);
    }

    /**
     * Reads exactly size bytes in chunks of at most 4096, looping because read may return fewer:
     * 10000 bytes take at least three reads (4096, 4096, 1808). If the stream ends first,
     * EOFException is thrown.
     */
    private static byte[] readBytes(DataInputStream stream, int size) throws IOException {
        byte[] chunk = new byte[Math.min(size, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int read = stream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new EOFException();
            }

            out.write(chunk, 0, read);
            remaining -= read;
        }

        return out.toByteArray();
    }

    public final void onFailure(ResourceLoader2 owner) {
        owner.loadResources(this.items);
    }

    public final void handleNoData(ResourceLoader2 owner, HttpConnection connection) throws IOException {
        owner.loadResources(this.items);
    }
}
