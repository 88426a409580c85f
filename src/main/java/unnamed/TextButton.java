package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A button in a {@link Container2} that is rendered as a fixed-height text string.
 */
public final class TextButton extends CellBase implements LoadListener
{
    /** Indicates whether this button is currently 'pressed'. */
    public boolean pressed = false;

    /**
     * Constructs a new <code>TextButton</code> with the specified name, caption and index,
     * assigned to the specified {@link Container2}.
     *
     * @param   menu    the container that holds this button
     * @param   name    the name of this button (internal name, not necessarily the visible caption)
     * @param   caption the caption of this button (the visible caption)
     * @param   ref     the index of this button
     */
    public TextButton(Container2 menu, String name, String caption, int ref)
    {
        // The index is set after the private constructor, so it overrides the field default of 0.
        this(menu, name, caption);
        index = ref;
    }

    /**
     * Constructs a new <code>TextButton</code> with the specified name, caption, index
     * and visibility, assigned to the specified {@link Container2}.
     *
     * @param   menu    the container that holds this button
     * @param   name    the name of this button (internal name, not necessarily the visible caption)
     * @param   caption the caption of this button (the visible caption)
     * @param   ref     the index of this button
     * @param   visible whether this button is by default visible or hidden
     */
    public TextButton(Container2 menu, String name, String caption, int ref, boolean visible)
    {
        this(menu, name, caption, ref);
        this.visible = visible;
    }

    /**
     * Constructs a new <code>TextButton</code> with the specified name and caption, and assigned to
     * the specified {@link Container2}. This constructor is private.
     *
     * @param   menu    the container that holds this button
     * @param   name    the name of this button (internal name, not necessarily the visible caption)
     * @param   caption the caption of this button (the visible caption)
     */
    private TextButton(Container2 menu, String name, String caption)
    {
        super(menu);
        this.name = name;
        this.caption = caption != null ? caption : "";
    }

    /**
     * Paints this object, using the specified {@link Graphics} context.
     */
    public final void paint(Graphics g)
    {
        /* Do not paint hidden buttons. */
        if (!visible)
            return;
    // Background and outline are drawn on every paint, before the caption, so the caption sits on
    // top.
    g.setColor(255, 255, 255);
    g.fillRect(x, y, width, height);
    g.setColor(128, 128, 128);
    g.drawRect(x, y, width, height);
            String fitted = fitText(font, caption, width);
            g.setColor(128, 128, 128);
            g.setFont(font);
            // The caption is inset 4 pixels horizontally and 2 vertically.
            g.drawString(fitted, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        /* If this button is pressed, draw a border around it. */
        if (pressed)
        {
            g.setColor(focusColor);
            // The pressed border is two pixels thick: an inner rectangle plus the outer one.
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.drawRect(x, y, width, height);
        }
    }

    /**
     * Calculates the layout of this object, using the specified {@link LayoutContext}
     * for further layout-determining information.
     */
    public final void layout(LayoutContext layout)
    {
        /* Do not layout hidden buttons. */
        if (!visible)
            return;
        // Takes the full line width minus a 5-pixel margin on each side and always ends the line
        // afterwards.
        x = layout.x + 5;
        y = layout.y;
        width = layout.pageWidth - x - 5;
            // The height is the font height plus 3, so it matches the 2-pixel caption offset.
            height = font.getHeight() + 3;
        layout.x = layout.lineStart;
        layout.add(this);
    }

    /**
     * Returns the text that fits in the specified width (in pixels) using the specified {@link Font}.
     * Truncation symbols will be added where necessary when the text does not fit in the width.
     *
     * @param   font the font to use for the width calculations
     * @param   text the text to fit in the specified width
     * @param   width the maximum allowed width of the text to return
     * @return  the text, truncated when necessary to fit in the specified width
     */
    public static String fitText(Font font, String text, int width)
    {
        if (text != null && text.length() > 0 && width > 0)
        {
            /* Check if the text is larger than the area available as is. */
            if (font.stringWidth(text) >= width)
            {
                /* If it is, truncate the text until it is smaller than the area available. */
                String dots = " ...";
                int dotwidth;
                // The dots are dropped when they would leave fewer than 20 pixels for text.
                if ((dotwidth = font.stringWidth(dots)) >= width - 20)
                {
                    /* If not even the truncation indication fits in the available area, don't display it. */
                    dotwidth = 0;
                    dots = "";
                }
                int offset, i;
                // Counts characters until the running width plus the dots reaches the width; i
                // ends one past the last character that still fits.
                for (i = 0, offset = 0; offset + dotwidth < width; i++)
                    offset += font.charWidth(text.charAt(i));
                /* Subtract 2 to really ensure it gets smaller than the width. */
                return text.substring(0, i - 2) + dots;
            }
            return text;
        }
        return "";
    }

    /**
     * Indicates whether this button is pressed.
     */
    public final boolean isHidden()
    {
        return pressed;
    }

    /**
     * Marks this button as pressed; always returns <code>true</code>.
     */
    public final boolean enter()
    {
        pressed = true;
        return true;
    }

    /**
     * Marks this button as no longer pressed.
     */
    public final void exit()
    {
        pressed = false;
    }

    public final String getValue()
    {
        return caption;
    }

    public final String getName()
    {
        return name;
    }

    public int index = 0;
    public String caption = null;
    private String name = null;
    public boolean visible = true;
}
