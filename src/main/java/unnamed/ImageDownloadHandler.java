package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * A posted job that loads one image of a page on its own: over HTTP, or from the program's own
 * resources for a "file://" or plain path. The entry gets the image, if any, and the loader is
 * told either way.
 */
public final class ImageDownloadHandler implements Runnable {

    private final ResourceLoader2 loader;
    private final ImageEntry entry;

    public ImageDownloadHandler(ResourceLoader2 loader, ImageEntry entry) {
        this.loader = loader;
        this.entry = entry;
    }

    public final void run() {
        String url = this.entry.url;
        Image image = null;
        if (url.startsWith("http://")) {
            image = download(url);
        } else if (url.startsWith("file://")) {
            // "file:///a.png" and "file://a.png" both name the resource "/a.png".
            image = LoadContext.getInstance().loadImage(url.charAt(7) == '/' ? url.substring(7) : url.substring(6));
        } else {
            image = LoadContext.getInstance().loadImage(url);
        }
        // When loading fails, the entry keeps whatever image it already had.
        if (image != null) {
            this.entry.setImage(image);
        }
        // Runs whether or not an image was found, so the loader always hears back about this
        // entry.
        this.loader.loadResource(this.entry);
    }

    private static Image download(String url) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = HttpConnector.open(url);
            // Any status other than 200 gives no image, and the body is never read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            // Reads 1 KB at a time until read returns -1 at the end of the stream.
            while ((read = in.read(chunk)) > 0) {
                out.write(chunk, 0, read);
            }
            byte[] bytes = out.toByteArray();
            // Undecodable bytes make createImage throw IllegalArgumentException, which the
            // RuntimeException catch below turns into null.
            return Image.createImage(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            // not an image
            return null;
        } finally {
            // Closes the stream before the connection. Errors while closing are ignored because
            // the result is already decided.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
