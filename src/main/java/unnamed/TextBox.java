package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wrapped rich text shown in a viewport.
 * <p>
 * Markup: {@code <c=RRGGBB,RRGGBB,n>...</c>} draws a run in a colour, an outline colour and an outline style
 * (the triple of {@link TextStyle} and of {@link BitmapFont#drawOutlinedString}); outside a run the box's style.
 * Mode: 0 centres each line in the box width, 1 sets lines flush left, 2 sets them flush left and types them out
 * one character a frame. Scroll mode of the viewport: 0 still; when the text is taller than the view, 1 scrolls it
 * up a pixel a frame and 2 steps it up {@link #setLines} lines at a time; both pause at each end and start over.
 */
public class TextBox {
    private static final int PAUSE = 20;

    private BitmapFont font;
    private int width;
    private String text;
    private TextStyle[] charStyles;
    private int[] lineStarts;
    private int[] lineEnds;
    private int mode;
    private int shown;
    private int alignment;
    private int viewHeight;
    private int lineHeight;
    private int scrollMode;
    private int lines = 1;
    private int scrollY;
    private int ticks;

    public TextBox(String markup, int width, BitmapFont font, TextStyle style, byte mode) {
        this.font = font;
        this.width = width;
        TextStyle current = style != null ? style : new TextStyle(0xFFFFFF, 0, (byte) 0);
        TextStyle base = current;
        StringBuffer plain = new StringBuffer();
        Vector styles = new Vector();
        int i = 0;
        while (i < markup.length()) {
            if (markup.startsWith("<c=", i)) {
                int end = markup.indexOf('>', i);
                String[] parts = BitmapFont.split(markup.substring(i + 3, end), ',');
                current = new TextStyle(Integer.parseInt(parts[0], 16), Integer.parseInt(parts[1], 16), Byte.parseByte(parts[2]));
                i = end + 1;
            } else if (markup.startsWith("</c>", i)) {
                current = base;
                i += 4;
            } else {
                plain.append(markup.charAt(i));
                styles.addElement(current);
                ++i;
            }
        }
        this.text = plain.toString();
        this.charStyles = new TextStyle[styles.size()];
        styles.copyInto(this.charStyles);
        String[] rows = font.wrapText(this.text, width);
        this.lineStarts = new int[rows.length];
        this.lineEnds = new int[rows.length];
        int pos = 0;
        for (int row = 0; row < rows.length; ++row) {
            this.lineStarts[row] = pos;
            pos += rows[row].length();
            this.lineEnds[row] = pos;
            if (pos < this.text.length() && this.text.charAt(pos) == '\n') {
                ++pos;
            }
        }
        this.setMode(mode);
        this.setViewport(rows.length * font.getHeight(), font.getHeight(), 0);
    }

    public int getLineCount() {
        return this.lineStarts.length;
    }

    /** The view: its height and the line spacing in pixels, and the scroll mode (0, 1 or 2). */
    public void setViewport(int height, int lineHeight, int scrollMode) {
        this.viewHeight = height;
        this.lineHeight = lineHeight;
        this.scrollMode = scrollMode;
        this.scrollY = 0;
        this.ticks = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.shown = mode == 2 ? 0 : this.text.length();
    }

    /** Where a text shorter than its view stands in it: 0 top, 1 middle, 2 bottom. */
    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    /** How many lines one step of scroll mode 2 moves. */
    public void setLines(int lines) {
        this.lines = lines;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.viewHeight;
    }

    public int getLineWidth(int row) {
        return this.font.getStringWidth(this.text, this.lineStarts[row], this.lineEnds[row] - this.lineStarts[row]);
    }

    /** Per frame: types the text out in mode 2, then scrolls it. */
    public void update() {
        if (this.shown < this.text.length()) {
            ++this.shown;
            return;
        }
        int max = this.getLineCount() * this.lineHeight - this.viewHeight;
        if (this.scrollMode == 0 || max <= 0) {
            return;
        }
        ++this.ticks;
        if (this.scrollY >= max) {
            if (this.ticks > PAUSE) {
                this.scrollY = 0;
                this.ticks = 0;
            }
        } else if (this.scrollMode == 1 ? this.ticks > PAUSE : this.ticks % PAUSE == 0) {
            this.scrollY += this.scrollMode == 1 ? 1 : this.lines * this.lineHeight;
            if (this.scrollY >= max) {
                this.ticks = 0;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, this.width, this.viewHeight);
        int top = y - this.scrollY;
        int spare = this.viewHeight - this.getLineCount() * this.lineHeight;
        if (spare > 0) {
            top += spare * this.alignment / 2;
        }
        for (int row = 0; row < this.getLineCount(); ++row) {
            int lineY = top + row * this.lineHeight;
            if (lineY + this.lineHeight > y && lineY < y + this.viewHeight) {
                this.drawLine(g, row, this.mode == 0 ? x + (this.width - this.getLineWidth(row)) / 2 : x, lineY);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Draws one line, its runs in their colours, from x (as much of it as is typed out). */
    public void drawLine(Graphics g, int row, int x, int y) {
        int end = Math.min(this.lineEnds[row], this.shown);
        int i = this.lineStarts[row];
        while (i < end) {
            TextStyle style = this.charStyles[i];
            int j = i + 1;
            while (j < end && this.charStyles[j] == style) {
                ++j;
            }
            String run = this.text.substring(i, j);
            this.font.drawOutlinedString(g, run, x, y, style.color, style.outlineColor, style.outlineStyle);
            x += this.font.getStringWidth(run);
            i = j;
        }
    }
}
