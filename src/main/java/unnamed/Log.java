package unnamed;

/**
 * The application log, wired in at start-up (KeyMapper.register): writes timestamped lines to the
 * console, the place a MIDlet's output goes on the phone and in the emulator.
 */
public final class Log {
    public final void log(String message) {
        // Milliseconds since the epoch, a space, then the message.
        System.out.println(System.currentTimeMillis() + " " + message);
    }
}
