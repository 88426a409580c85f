/*
 * A text input field whose getText returns one asterisk per character of the stored text instead
 * of the text itself; a null text is returned as null.
 */
package unnamed;

public final class PasswordField extends TextInputField {
    public PasswordField(String title, String initialText, String description, ItemStyle style) {
        super(title, initialText, description, 65536, style);
    }

    public final String getText() {
        String text = this.text;
        if (text != null) {
            StringBuffer masked = new StringBuffer(text.length());

            for(int i = 0; i < text.length(); ++i) {
                masked.append('*');
            }

            return masked.toString();
        }

        return text;
    }
}
