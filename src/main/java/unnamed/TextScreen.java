package unnamed;

public abstract class TextScreen extends BaseScreen
{
    public static void openSearchForm(String text)
    {
        // Cleared first, so a null or empty text opens screen 8 with no session.
        game.selectedOption = null;
        if (text == null || text.equals(""))
        {
            //Do nothing
        }
        else
        {
            SessionInfo session = new SessionInfo(-1, text, null);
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
