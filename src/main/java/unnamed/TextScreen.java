package unnamed;

public abstract class TextScreen extends BaseScreen
{
    public static void showTextPopup(String message)
    {
        // Cleared first, so a null or empty message opens screen 8 with no session.
        game.selectedOption = null;
        if (message == null || message.equals(""))
        {
            //Do nothing
        }
        else
        {
            SessionInfo session = new SessionInfo(-1, message, null);
            game.selectedOption = session;
            game.setSession(session);
        }
        navigator.switchTo(8, false);
    }

    public final boolean isAvailable()
    {
        return true;//Always available
    }
}
