/*
 * Fill colour, outline colour and outline style that TextBox keeps per character for
 * drawOutlinedString.
 */
package unnamed;

public class TextStyle
{

    public TextStyle(int color, int outlineColor, byte outlineStyle)
    {
        this.color = color;
        this.outlineColor = outlineColor;
        this.outlineStyle = outlineStyle;
    }

    public int color;
    public int outlineColor;
    public byte outlineStyle;
}
