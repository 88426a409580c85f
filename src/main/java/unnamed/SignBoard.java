package unnamed;

/**
 * A road sign drawn in guidance: its text and colours.
 */
public final class SignBoard {

    /**
     * The text shown on the sign. The three colours are for the text, the fill and the border.
     */
    public String text;
    public int color;
    public int backgroundColor;
    public int borderColor;

    public SignBoard(String text, int color, int backgroundColor, int borderColor) {
        this.text = text;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
    }
}
