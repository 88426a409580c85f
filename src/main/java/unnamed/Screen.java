package unnamed;

public abstract class Screen extends GameScreen {
    

    public final CachedPosition position;

    public StringBuffer textBuffer = new StringBuffer(30);

    /**
     * Shares app.routing and marks it active. onLeave clears the flag.
     */
    public Screen() {
        this.position = game.routing;
        this.position.active = true;
    }

    public final boolean handleBack() {
        ticker.setTarget(null);
        return true;
    }

    public final void showMenu() {
        ticker.setTarget(this);
    }

    /**
     * Stops sharing the position and, while this screen is the one shown, returns to the start
     * screen (0); called during a switch away from it (isAvailable), it only stops the sharing.
     */
    public final void onLeave() {
        this.position.active = false;
        if (navigator.isActive(this)) {
            navigator.switchTo(0, false);
        }
    }

    /**
     * Opens the send wizard (screen 24), for sending the own position.
     */
    public static void openSendWizard() {
        navigator.switchTo(24, true);
    }



    /**
     * Does nothing without a fix. textBuffer is reused and cleared first. The message is string
     * 300, a space, then the formatted location; it is queued for the server (user tracking). The
     * place form (screen 6) then opens on the own position.
     */
    public final void sendMessage() {
        if (this.position.hasFix()) {
            this.textBuffer.setLength(0);
            this.textBuffer.append(resources.get((short) 300));
            this.textBuffer.append(' ');
            TextFormatter.getInstance().append(this.position.location, this.textBuffer);
            UserTrackItem msg = new UserTrackItem(this.textBuffer.toString(), this.position.getLongitude(), this.position.latitude, this.position.accuracy, (short) 0);
            game.submit(msg, true);
            // the place form opens on the reported position, the own position (677)
            game.addSavedPlace(new SavedPlace(resources.getString((short) 677), "", this.position.latitude, this.position.longitude, (short) 0), false);
            navigator.switchTo(6, true);
        }
    }

    /**
     * Opens the list menu (screen 35).
     */
    public static void openListMenu() {
        navigator.switchTo(35, true);
    }

}
