package unnamed;

public abstract class Screen extends GameScreen {
    

    public final CachedPosition config;

    public StringBuffer textBuffer = new StringBuffer(30);

    /**
     * Shares app.routing and marks it active. onLeave clears the flag.
     */
    public Screen() {
        this.config = game.routing;
        this.config.active = true;
    }

    public final boolean handleBack() {
        ticker.setTarget(null);
        return true;
    }

    public final void showMenu() {
        ticker.setTarget(this);
    }

    public final void onLeave() {
        this.config.active = false;
        audio.play(0, false);
    }

    public static void playAlert() {
        audio.play(24, true);
    }



    /**
     * Does nothing without a fix. textBuffer is reused and cleared first. The message is string
     * 300, a space, then the formatted location.
     */
    public final void sendMessage() {
        if (this.config.hasFix()) {
            this.textBuffer.setLength(0);
            this.textBuffer.append(resources.get((short) 300));
            this.textBuffer.append(' ');
            TextFormatter.getInstance().append(this.config.location, this.textBuffer);
            UserTrackItem msg = new UserTrackItem(this.textBuffer.toString(), this.config.getLongitude(), this.config.latitude, this.config.accuracy, (short) 0);
            game.submit(msg, true);
            audio.play(6, true);
        }
    }

    public static void playNotice() {
        audio.play(35, true);
    }

}
