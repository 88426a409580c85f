/*
 * Callback pair: receives a reader and its file when work finishes, and reports whether it is
 * done.
 */
package unnamed;

public interface CompletionListener
{
    public void onComplete(TileMapReader reader, FileHandle file);

    public boolean isDone();
}
