package unnamed;

/**
 * Base of the form screens: the header texts shown above the form.
 */
public abstract class FormScreen extends BaseScreen {

    /**
     * Plain public fields, so subclasses and callers set the header texts directly.
     */
    public String title;
    public String helpText;
}
