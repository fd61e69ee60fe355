package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The rows of a portrait dialogue or a battle message, paged two at a time and typed out by the caller, which widens
 * its clip row by row (GameCanvas paintMessageBox, paintItemList). The text and its colour markup are laid
 * out as a TextBox's lines.
 */
public class ItemList {
    private int width;
    private BitmapFont font;
    private TextStyle style;
    private TextBox rows;

    /** The last argument is null at both call sites; nothing of it is read. */
    public ItemList(String text, int width, BitmapFont font, TextStyle style, Object unused) {
        this.width = width;
        this.font = font;
        this.style = style;
        this.setText(text);
    }

    public void setText(String text) {
        this.rows = new TextBox(text, this.width, this.font, this.style, (byte) 1);
    }

    public int getRowCount() {
        return this.rows == null ? 0 : this.rows.getLineCount();
    }

    /** The width in pixels of a row's text. */
    public int getWidthAt(int row) {
        return this.rows.getLineWidth(row);
    }

    public void drawItem(Graphics g, int row, int x, int y) {
        this.rows.drawLine(g, row, x, y);
    }

    /** The dialogue has been read to its end: its rows are let go until setText gives new ones. */
    public void finish() {
        this.rows = null;
    }
}
