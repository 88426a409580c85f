/*
 * Sends queued names in batches by HTTP POST from a background thread started in the constructor.
 * Each returned payload goes to the most recently given listener. The thread waits until names are
 * queued and the backoff delay since the last attempt has passed, then moves the whole pending
 * list into inFlight and sends it. Names the reply does not cover are handed back through
 * setNames. A failure doubles the backoff, up to one minute, and makes the next ready wake hand
 * queued names back without sending them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UploadBatcher implements Runnable
{

    public UploadBatcher(NavigationSettings settings, ByteStore store, String endpoint)
    {
        autoFlush = true;
        lastAttempt = 0L;
        backoffMs = 500L;
        retryPending = false;
        running = true;
        this.settings = settings;
        session = store;
        pending = new Vector(100);
        inFlight = new Vector(100);
        setEndpoint(endpoint);
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Each call replaces the listener used for every later reply, so all names share the last
     * listener given. Always returns true.
     */
    public final synchronized boolean enqueue(String name, Listener listener)
    {
        callback = listener;
        pending.addElement(name);
        if(autoFlush)
            wakeIfQueued();
        return true;
    }

    /**
     * Wakes the sender thread only when there is something to send.
     */
    public final synchronized void wakeIfQueued()
    {
        int queued = pending.size();
        if(queued > 0)
            notifyAll();
    }

    public final synchronized void setEndpoint(String base)
    {
        // For example, a base of "/srv" yields "/srv/TMap?", to which sendBatch appends the uin
        // and the parameters.
        endpoint = (new StringBuffer()).append(base).append("/TMap?").toString();
    }

    /**
     * Restores the 500 ms delay and wakes the thread if names are waiting. lastAttempt is kept, so
     * the delay still counts from the last send.
     */
    public final synchronized void resetBackoff()
    {
        backoffMs = 500L;
        int queued = pending.size();
        if(queued > 0)
            notifyAll();
    }

    /**
     * Starts sending for a new map session: failures of an earlier session no longer hold names
     * back, and names already queued go out at once.
     */
    public final synchronized void begin()
    {
        retryPending = false;
        backoffMs = 500L;
        lastAttempt = 0L;
        wakeIfQueued();
    }

    public final synchronized void setAutoFlush(boolean enabled)
    {
        autoFlush = enabled;
    }

    public final synchronized void stop()
    {
        // The thread sees running as false at its next check and returns; a batch that is already
        // being sent finishes first.
        running = false;
        notifyAll();
    }

    public final void run()
    {
        while(running)
            try
            {
                synchronized(this)
                {
                    while(true)
                    {
                        int queued = pending.size();
                        // elapsed is measured from the last attempt. With lastAttempt at 0 it is
                        // very large, so the first batch goes out with no delay.
                        long elapsed = System.currentTimeMillis() - lastAttempt;
                        if(!running)
                            return;
                        if(queued == 0)
                        {
                            wait();
                            continue;
                        }
                        // For example, a backoff of 2000 ms with 500 ms elapsed leaves 1500, so
                        // the thread waits that long and checks again. A notify during the wait
                        // just repeats the checks.
                        long remaining = backoffMs - elapsed;
                        if(remaining > 0L)
                        {
                            wait(remaining);
                            continue;
                        }
                        if(!retryPending)
                        {
                            // The pending list itself becomes inFlight, and a fresh list collects
                            // new names, so sendBatch can run outside the lock while enqueue keeps
                            // adding.
                            inFlight = pending;
                            pending = new Vector(200);
                            break;
                        }
                        // after a failed batch, queued names are handed back instead of sent
                        retryPending = false;
                        Vector entries = pending;
                        pending = new Vector(200);
                        deliver(entries);
                    }
                }
                // Runs without holding the monitor, so enqueue is not blocked by network I/O.
                sendBatch();
            }
            catch(InterruptedException ex) { }
    }

    /**
     * Builds the URL from the endpoint, the optional uin and the cached parameters. It posts two
     * 32-bit header words plus one string per in-flight name, then reads the whole reply,
     * unzipping it when it is gzip-encoded. Any exception sets retryPending and doubles backoffMs
     * up to 60000: 500 becomes 1000, then 2000. The finally block then hands back what is left in
     * inFlight and records the attempt time.
     */
    private void sendBatch()
    {
        HttpConnection http = null;
        OutputStream out = null;
        InputStream in = null;
        try
        {
            String uin = session.uin;
            buildParams();
            StringBuffer urlBuf = new StringBuffer(endpoint.length() + queryParams.length() + 30);
            urlBuf.append(endpoint);
            if(uin != null && uin.length() > 0)
                urlBuf.append("uin=").append(uin);
            urlBuf.append("&").append(queryParams);
            http = (HttpConnection)Connector.open(urlBuf.toString());
            http.setRequestMethod("POST");
            http.setRequestProperty("Accept", "*/*");
            http.setRequestProperty("Content-Type", "application/wfmap");
            http.setRequestProperty("Pragma", "no-cache");
            http.setRequestProperty("Cache-Control", "no-store");
            BitStream bs = new BitStream(64 + 64 * inFlight.size());
            bs.writeBits(0, 32);
            bs.writeBits(10240, 32);
            Enumeration e = inFlight.elements();
            while(e.hasMoreElements()) 
                bs.writeString((String)e.nextElement());
            // A body under 10 bytes is not sent, but the finally block still closes the connection
            // and records the attempt.
            if(bs.bytePos < 10)
                return;
            out = http.openOutputStream();
            out.write(bs.data, 0, bs.bytePos);
            int code;
            if((code = http.getResponseCode()) != HttpConnection.HTTP_OK)
                throw new IOException();
            String encoding = http.getEncoding();
            in = new PrefetchInputStream(http.openInputStream(), 1024);
            int contentLength = (int)http.getLength();
            if(encoding != null && encoding.equalsIgnoreCase("gzip"))
            {
                in = new GzipInputStream(in);
                // The decompressed size is not known, so the reply is read to end of stream rather
                // than by Content-Length.
                contentLength = -1;
            }
            byte arr[] = null;
            if(contentLength < 0)
            {
                ExposedByteStream body = new ExposedByteStream(8192);
                byte buf[] = new byte[2048];
                int read;
                while((read = in.read(buf, 0, buf.length)) != -1) 
                    body.write(buf, 0, read);
                arr = body.toByteArray();
            } else
            {
                ExposedByteStream body = new ExposedByteStream(8192);
                byte buf[] = new byte[2048];
                int remaining = contentLength;
                while(remaining > 0)
                {
                    int read = in.read(buf, 0, Math.min(buf.length, remaining));
                    if(read == -1)
                        throw new IOException();
                    body.write(buf, 0, read);
                    remaining -= read;
                }
                arr = body.toByteArray();
            }
            BitStream recv = new BitStream(arr);
            int offset = 0;
            while(offset < recv.getLength())
            {
                String name = recv.readString();
                int payloadLen = (int)recv.readUnsignedInt();
                // The length is checked against the bytes left after the name plus 5, which
                // rejects an entry that runs past the buffer before readBytes is called.
                if(payloadLen < 0 || payloadLen > recv.getLength() - offset - name.length() - 5)
                    throw new IOException();
                byte payload[] = recv.readBytes(payloadLen);
                offset += payloadLen + name.length() + 5;
                callback.writeEntry(name, payload, false);
                // Names the server answered are removed, so only unanswered names reach setNames
                // in the finally block.
                inFlight.removeElement(name);
            }
        }
        catch(Exception ex)
        {
            retryPending = true;
            backoffMs *= 2L;
            if(backoffMs > 60000L)
                backoffMs = 60000L;
        }
        finally
        {
            try
            {
                if(out != null)
                    out.close();
                if(in != null)
                    in.close();
                if(http != null)
                    http.close();
            }
            catch(IOException ex) { }
            deliver(inFlight);
            lastAttempt = System.currentTimeMillis();
        }
    }

    private void deliver(Vector entries)
    {
        int count = entries.size();
        if(count > 0)
        {
            String names[] = new String[count];
            entries.copyInto(names);
            callback.setNames(names);
        }
    }

    private void buildParams()
    {
        // The parameters are built once and cached, so activation data that arrives later is not
        // picked up.
        if(queryParams != null)
            return;
        ActivationData activation = settings.activation;
        StringBuffer buf = new StringBuffer(100);
        // Until the phone's keys were read (activation data) the requests carry the client id only.
        if(activation != null)
        for(Enumeration e = activation.keyEntries(); e.hasMoreElements();)
        {
            HardwareKey keyEntry = (HardwareKey)e.nextElement();
            buf.append("&hwd=");
            IoUtils.appendUrlEncoded(keyEntry.value, buf);
            buf.append("&hwdt=");
            IoUtils.appendUrlEncoded(keyEntry.type, buf);
        }

        buf.append("&c=");
        IoUtils.appendUrlEncoded(Platform.getClientId(), buf);
        // Removes the leading ampersand: one key gives "hwd=v&hwdt=t&c=id", and sendBatch adds its
        // own "&" before it.
        buf.deleteCharAt(0);
        queryParams = buf.toString();
    }

    private NavigationSettings settings;
    private ByteStore session;
    private volatile String endpoint;
    private Listener callback;
    private Vector pending;
    private Vector inFlight;
    private boolean autoFlush;
    private volatile long lastAttempt;
    /**
     * Delay between attempts in ms. It is 500 after construction, begin or resetBackoff, and
     * doubles on each failure up to 60000.
     */
    private long backoffMs;
    /**
     * Set by a failed send. It makes the next ready wake hand queued names back instead of sending
     * them.
     */
    private boolean retryPending;
    public String queryParams;
    private boolean running;
}
