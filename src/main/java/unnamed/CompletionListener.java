package unnamed;

public interface CompletionListener
{
    /**
     * Receives the reader and the file handle when work completes.
     */
    public void onComplete(TileMapReader callback, FileHandle cb2);

    public boolean isDone();
}
