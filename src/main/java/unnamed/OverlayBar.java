/*
 * Draws a small 60 by 8 bar whose filled segment follows the level of a player from
 * ResourceFactory, and steps that player on a timer while shown. Without a player every getter
 * returns -1 and nothing is drawn or advanced. setLoading shows or hides it. draw both paints the
 * segment and calls advanceFrame, so the player moves only as often as the bar is drawn.
 */
package unnamed;

public final class OverlayBar implements ResponseHandler
{
    private Player player;
    public boolean active;
    private boolean paused;
    private long lastTick = 0;
    private int frameCount = 0;
    private static final int WIDTH = 60;
    private static final int HEIGHT = 8;
    private int x;
    private int y;
    /** set while the zoom buttons are shown next to the bar */
    public boolean zoomEnabled;

    public OverlayBar()
    {
        player = ResourceFactory.getInstance().createPlayer();
    }

    public final void setRange(int min, int max)
    {
        if (player != null)
        {
            player.setRange(min, max);
        }
    }

    public final int getTrackIndex()
    {
        if (player == null) return -1;
        return player.getIndex();
    }

    public final int getTrackCount()
    {
        if (player == null) return -1;
        return player.getCount();
    }

    public final int getDuration()
    {
        if (player == null) return -1;
        return player.getDurationValue();
    }

    public final int getVolume()
    {
        if (player == null) return -1;
        return player.getLevel();
    }

    public final void setListener(Canvas2 canvas)
    {
        if (player != null)
        {
            player.setListener(canvas);
        }
    }

    public final void setPaused(boolean yes)
    {
        paused = yes;
    }

    /**
     * While paused it keeps stepping; once unpaused it finishes the current cycle of getRate()*2
     * steps and stops when the count wraps to 0. With a rate of 3, the sixth step resets the count
     * and later unpaused calls return false.
     */
    public final boolean advanceFrame()
    {
        if (!active || player == null)
            return false;
        if (!paused && frameCount == 0) return false;
        // advance at most once every 150 ms
        if (System.currentTimeMillis() - lastTick > 150)
        {
            player.advance();
            frameCount++;
            if (frameCount == player.getRate() * 2)
            {
                frameCount = 0;
            }
            lastTick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /** Shown while data loads (the session's progress handler). */
    public final void setLoading(boolean loading)
    {
        active = loading;
        if (!loading)
        {
            // Resetting the count means an unpaused bar does not resume stepping when shown again.
            frameCount = 0;
        }
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final int getWidth()
    {
        return WIDTH;
    }

    public final int getHeight()
    {
        return HEIGHT;
    }

    public final boolean isShown()
    {
        return active;
    }

    public final boolean isEnabled()
    {
        return player != null;
    }

    /** Draws the current frame of the bar at its position. */
    public final void draw(Canvas2 canvas)
    {
        if (!isShown() || !isEnabled())
            return;
        canvas.fillRectColor(x, y, WIDTH, HEIGHT, 0xA0FFFFFF);
        int count = player.getCount();
        // Splits the inner 58 pixels by the player's count, at least 1 pixel each: with 4 items a
        // segment is 14 wide, and level 2 starts it at x + 29.
        int w = Math.max(1, (WIDTH - 2) / Math.max(1, count));
        canvas.setColor(NavigationScreen.accentColor);
        canvas.fillRect(x + 1 + player.getLevel() * w, y + 1, w, HEIGHT - 2);
        advanceFrame();
    }

    /**
     * Same gate as advanceFrame, without the player or 150 ms checks.
     */
    public final boolean canAdvance()
    {
        if (!active)
            return false;
        if (!paused && frameCount == 0) return false;
        return true;
    }
}
