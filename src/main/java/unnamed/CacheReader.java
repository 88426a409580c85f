/*
 * Serves map-entry reads through a state machine. Construction starts loading the header through a
 * TileMapReader, and onHeaderChecked then builds a BinarySearcher and an EntryLoader from it. pump
 * drains a read queue and a release queue, and each step starts one asynchronous search or load,
 * then waits for onFound or onData to set the state back to 2 before the next step. Reads queued
 * while the header is still loading wait for it. An invalid header sets state 404, after which
 * reads are refused and replies ignored.
 */
package unnamed;

import java.util.Vector;

public final class CacheReader extends MapSource implements CacheListener
{

    public CacheReader(String baseUrl, CacheListener listener, int sessionId)
    {
        state = 0;
        ready = false;
        nestingDepth = 0;
        m_sessionId = sessionId;
        this.baseUrl = baseUrl;
        m_callback = listener;
        m_headerChecker = new TileMapReader();
        currentRequest = new ReadRequest(null, null, true);
        m_pending = new PendingRelease(null, null);
        m_searcher = null;
        m_loader = null;
        readQueue = new Vector();
        releaseQueue = new Vector();
        beginLoad();
    }

    /**
     * Returns true only after the header has left states 0 and 1 and the header reader matches the
     * key. State 1 is promoted to 2 when the listener already reports ready.
     */
    public final boolean tryRead(KeyEvent key)
    {
        if(state == 1 && m_callback.isReady())
            state = 2;
        if(state == 404)
        {
            System.out.println("permanent error");
            return false;
        }
        if(state != 0 && state != 1)
        {
            if(m_headerChecker.matches(key))
                return true;
        } else
        {
            System.out.println((new StringBuffer()).append("m_state= ").append(state).toString());
        }
        return false;
    }

    /**
     * Accepts a read while the header is unloaded or loading, when the key cannot be checked yet,
     * or when the key matches. A request equal to one already queued is not added again. In state
     * 0 it restarts the load and returns false; otherwise it pumps, except while loading, and
     * returns true.
     */
    public final boolean queueRead(KeyEvent key, Listener readListener)
    {
        if(state == 1 && m_callback.isReady())
            state = 2;
        if(state == 404)
        {
            System.out.println("permanent error");
            return false;
        }
        if(state == 0 || state == 1 || m_headerChecker.matches(key))
        {
            ReadRequest request = new ReadRequest(key, readListener, true);
            if(readQueue.indexOf(request) == -1)
                readQueue.addElement(request);
            else
                System.out.println("already in read queue");
            if(state == 0)
            {
                beginLoad();
                return false;
            }
            if(state != 1)
                pump();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Decides whether a reply from elsewhere belongs here. If a rule index is found in the cache,
     * the reply is ours. Otherwise, if the header says the key may be present, the reply is queued
     * for a release search. In both cases the queues are pumped afterwards.
     */
    private void handleReply(KeyEvent key, BitStream data)
    {
        if(data == null)
            return;
        if(state == 404)
        {
            return;
        } else
        {
            if(state != 0 && state != 1)
            {
                int ruleIndex = -1;
                if(ResponseKind.isKnown(key.getKey()))
                    ruleIndex = findInCache(key);
                if(ruleIndex >= 0)
                {
                    System.out.println("[SFDBR]: IT IS DEFINITELY MINE (1) !!!!");
                } else
                {
                    if(m_headerChecker.mayContain(key))
                    {
                        System.out.println((new StringBuffer()).append("[SFDBR]: Could be mine ").append(key).toString());
                        releaseQueue.addElement(new PendingRelease(key, data));
                    } else
                    {
                        System.out.println((new StringBuffer()).append("[SFDBR]: Definitely not mine : ").append(key.getKey()).toString());
                    }
                }
            }
            pump();
            return;
        }
    }

    private void beginLoad()
    {
        state = 1;
        m_headerChecker.load(baseUrl, this);
    }

    public final boolean isReady()
    {
        return ready;
    }

    /**
     * Callback from the searcher. In state 3 it ends the current read: an index of 0x7fffffff is
     * treated as not found, and the request completes with null; any other index is loaded, and
     * state 4 waits for onData. In state 5 a released key that was not found is passed back
     * through handleReply.
     */
    public final void onFound(int mapIdx)
    {
        if(state == 3)
        {
            if(mapIdx == 0x7fffffff)
            {
                System.out.println("Not found");
                state = 2;
                currentRequest.complete(null);
                pump();
            } else
            {
                state = 4;
                m_loader.load(mapIdx);
            }
        } else
        if(state == 5)
        {
            if(mapIdx == 0x7fffffff)
            {
                System.out.println("[SFDBR]: Released map not found in my cache");
                handleReply(m_pending.key, m_pending.data);
            } else
            {
                System.out.println("[SFDBR]: IT IS MINE");
                m_pending.data = null;
            }
            // handleReply pumps while the state is still 5, which does nothing. The pump after the
            // state returns to 2 does the queued work.
            m_pending.data = null;
            state = 2;
            pump();
        }
    }

    public final void onHeaderChecked(TileMapReader tileMapReader, MapHeader resp)
    {
        if(!tileMapReader.isValid())
        {
            System.out.println("Header invalid");
            // The header is kept even when invalid; state 404 then stops all later reads and
            // pumping, and the reads queued while loading complete with no data.
            m_header = resp;
            state = 404;
            for(int i = 0; i < readQueue.size(); i++)
                ((ReadRequest)readQueue.elementAt(i)).complete(null);
            readQueue.removeAllElements();
        } else
        {
            m_header = resp;
            state = 2;
            m_searcher = new BinarySearcher(m_headerChecker, m_header, this);
            m_loader = new EntryLoader(m_headerChecker, m_header, this);
        }
        if(state != 404)
            pump();
    }

    private void pump()
    {
        // guards against re-entrant calls from the callbacks
        if(nestingDepth == 1)
            return;
        // Loops while processNext reports queued work. A callback that fires synchronously inside
        // a search or load reaches a nested pump, which returns at once, and this loop then picks
        // up that work.
        nestingDepth++;
        while(processNext()) ;
        nestingDepth--;
    }

    /**
     * Takes one step, and only in state 2. Reads come before releases. A read whose key maps to a
     * rule index loads that rule (state 6); otherwise it starts a key search (state 3). A release
     * starts a search in state 5. Returns true while either queue still holds items, but the state
     * change makes the next call return false until a callback resets the state.
     */
    private boolean processNext()
    {
        if(state != 2)
            return false;
        if(!readQueue.isEmpty())
        {
            currentRequest = (ReadRequest)readQueue.firstElement();
            readQueue.removeElementAt(0);
            int ruleIndex = -1;
            if(ResponseKind.isKnown(currentRequest.key.getKey()))
                ruleIndex = findInCache(currentRequest.key);
            if(ruleIndex < 0)
            {
                state = 3;
                m_searcher.searchFor(currentRequest.key.getKey());
            } else
            {
                state = 6;
                m_loader.loadRule(ruleIndex);
            }
        } else
        if(!releaseQueue.isEmpty())
        {
            m_pending = (PendingRelease)releaseQueue.firstElement();
            releaseQueue.removeElementAt(0);
            state = 5;
            m_searcher.searchFor(m_pending.key.getKey());
        }
        if(readQueue.isEmpty() && releaseQueue.isEmpty())
            return false;
        else
            return true;
    }

    private int findInCache(KeyEvent key)
    {
        return m_headerChecker.findRuleIndex(key);
    }

    /**
     * The state is set to 2 before the result is handed on, so listeners and readEntries run with
     * the reader idle and the following pump can start the next request.
     */
    public final void onData(BitStream entry)
    {
        if(state != 4 && state != 6)
        {
            System.out.println("invalid state");
            return;
        }
        int old = state;
        state = 2;
        if(old == 4)
            currentRequest.complete(entry);
        else
        if(old == 6)
            readEntries(entry);
        pump();
    }

    /**
     * Walks every record in a loaded rule block and builds a reply key of kind 9 for each one; the
     * last record gets last set to 1. Each key is delivered and then removed from the read queue,
     * so a queued read already answered here is not searched again. If no record id equals the
     * request's layerId, the request is answered with null data.
     */
    private void readEntries(BitStream entry)
    {
        KeyEvent requestKey = currentRequest.key;
        int requestId = requestKey.layerId;
        boolean foundMyRequest = false;
        RecordIterator recordIter = new RecordIterator(entry, requestKey, m_headerChecker);
        while(recordIter.hasNext) 
        {
            KeyEvent reply;
            BitStream data;
            synchronized(recordIter)
            {
                if(requestId == recordIter.recordId)
                    foundMyRequest = true;
                int last = 1;
                if(recordIter.hasMore)
                    last = 0;
                reply = new KeyEvent();
                data = null;
                reply.init(9, recordIter.header.mapId, recordIter.recordId, last, recordIter.layer, m_sessionId, recordIter.header.x, recordIter.header.y, recordIter.header.scale, null, "");
                // For example, presenceMask 5 (binary 101) with layer 2 gives (5>>2)&1 = 1, so a
                // length-prefixed payload is read. Layer 1 gives 0, and the reply carries no data.
                if((recordIter.presenceMask >> recordIter.layer & 1) == 1)
                {
                    int len;
                    if((len = (int)recordIter.stream.readUnsignedInt()) > 0)
                        data = new BitStream(recordIter.stream.readBytes(len));
                    else
                        System.out.println((new StringBuffer()).append("empty buffer for ").append(reply.getKey()).toString());
                    // The trailing string is read and thrown away so that the stream stays aligned
                    // on the next record.
                    if(m_headerChecker.hasTrailer())
                        recordIter.stream.readString();
                }
                recordIter.hasNext = recordIter.advance();
            }
            currentRequest.deliver(reply, data);
            removeQueued(reply);
        }
        if(!foundMyRequest)
            currentRequest.deliver(requestKey, null);
    }

    /**
     * Removes only the first queued request whose key string equals the reply's.
     */
    private void removeQueued(KeyEvent reply)
    {
        for(int i = 0; i < readQueue.size(); i++)
        {
            ReadRequest cr = (ReadRequest)readQueue.elementAt(i);
            if(cr.key.getKey().equals(reply.getKey()))
            {
                readQueue.removeElementAt(i);
                return;
            }
        }
    }

    private String baseUrl;
    private CacheListener m_callback;
    private TileMapReader m_headerChecker;
    private MapHeader m_header;
    private BinarySearcher m_searcher;
    private EntryLoader m_loader;
    private PendingRelease m_pending;
    private int m_sessionId;
    /**
     * State values: 0 unloaded, 1 header loading, 2 idle, 3 searching for a read, 4 loading its
     * entry, 5 searching for a released key, 6 loading a rule block, 404 invalid header.
     */
    public int state;
    private boolean ready;
    private Vector readQueue;
    private Vector releaseQueue;
    /**
     * Is 1 while pump runs, so nested calls return at once.
     */
    private int nestingDepth;
    private ReadRequest currentRequest;

}
