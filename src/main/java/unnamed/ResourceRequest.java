/*
 * Base for fetching a resource by URL. A subclass gets the result through onLoaded, with either an
 * HttpConnection or an InputStream and the other null, or through onError. isHttp and isFile sort
 * the URL by its prefix; cacheable is fixed at construction.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public abstract class ResourceRequest {
    public byte[] data;
    public final boolean cacheable;
    public String url;

   public ResourceRequest(String url, boolean cacheable)
   {
    this.url = url;
    this.cacheable = cacheable;

    }

   public abstract void onLoaded(HttpConnection conn, InputStream str);

   public abstract void onError(Exception  ex);

   public final boolean isHttp() 
   {
    return this.url.startsWith("http://");

   }

    public final boolean isFile() 
{
    return url.startsWith("file:///");

  }

   public final void handleConnection(HttpConnection conn)
   {
    onLoaded(conn, null);

   }

   public final void handleStream(InputStream str)
   {
    onLoaded(null, str);

   }
}
