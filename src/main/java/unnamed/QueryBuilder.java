/*
 * A container of input fields that lays out its children with 3-pixel margins on each side and a
 * 4-pixel drop, and writes those fields as a URL query string. Only fields registered with
 * addField are included in appendQuery.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QueryBuilder extends Container2
{
    public QueryBuilder(Container2 menuitem, String name, String value)
    {
        super(menuitem);
        this.name = null;
        this.value = null;
        this.name = name;
        this.value = value;
        fields = new Vector();
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
    }

    public final void layout(LayoutContext layoutcontext)
    {
        // x is taken after the first 3-pixel step, so the frame sits 3 pixels in from the left and
        // its children 6.
        layoutcontext.x += 3;
        x = layoutcontext.x;
        y = layoutcontext.y;
        layoutcontext.y += 4;
        layoutcontext.x += 3;
        layoutcontext.lineStart = layoutcontext.x;
        super.layout(layoutcontext);
        width = getContentWidth() + 3 + 3;
        height = getContentHeight();
        // Takes the 6 pixels of indent back off the line start, so following items resume there.
        layoutcontext.lineStart -= 6;
        layoutcontext.x = layoutcontext.lineStart;
        layoutcontext.add(this);
    }

    public final void appendQuery(StringBuffer stringbuffer)
    {
        for(int i = 0; i < fields.size(); i++)
        {
            Object obj;
            // Action links are skipped; every other Paintable adds name=value, with both parts
            // trimmed and the value URL-encoded.
            if(!((obj = fields.elementAt(i)) instanceof ActionLink) && (obj instanceof Paintable))
            {
                Paintable inputfield = (Paintable)obj;
                stringbuffer.append(inputfield.getName().trim());
                stringbuffer.append('=');
                IoUtils.appendUrlEncoded(inputfield.getValue().trim(), stringbuffer);
                // Each pair ends with '&', so a non-empty result carries a trailing '&', as in
                // "name=x&city=y&".
                stringbuffer.append('&');
            }
        }

    }

    public final void addField(Paintable inputfield)
    {
        fields.addElement(inputfield);
    }

    public String name;
    public String value;
    private Vector fields;
}
