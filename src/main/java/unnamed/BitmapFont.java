/*
 * Draws text either from a bitmap glyph file or through a platform Font, as chosen by the
 * constructor and recorded in fontMode. In bitmap mode the file gives a fixed cell size and maps
 * each char to a packed one-bit-per-pixel glyph. Drawing expands the glyph into the shared
 * pixelBuffer as ARGB and blits it with drawRGB, then advances by half the cell for chars up to
 * 0x7F and by the full cell otherwise. Width queries, wrapping and outlined text use the same
 * widths, so measured layout matches what is drawn. pixelBuffer is overwritten for every char
 * drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BitmapFont {

    /**
     * 0 means a bitmap font loaded from a file; 1 means the platform Font held in systemFont.
     */
    private byte fontMode;
    private int charWidth;
    private int charHeight;
    private int charCount;
    private int pixelCount;
    private Hashtable glyphTable;
    /**
     * One ARGB int per cell pixel, in row-major order, refilled by renderGlyph before each char is
     * drawn.
     */
    private int[] pixelBuffer;
    Font systemFont;
    public static String punctuation = ",.!\"'?";

    public BitmapFont(String fontFile) {
        this.fontMode = 0;
        this.glyphTable = new Hashtable();
        this.loadFontFile(fontFile);
    }

    public BitmapFont(Font f) {
        this.fontMode = 1;
        this.systemFont = f;
    }

    /**
     * Reads a signed byte width, a signed byte height and a short count, then for each glyph a
     * UTF-16 char and the packed bytes. Errors are only printed, so a failed read leaves the table
     * partly filled and may leave pixelBuffer null.
     */
    private void loadFontFile(String fileName) {
        InputStream in = null;
        DataInputStream dis = null;
        try {
            in = "".getClass().getResourceAsStream(fileName);
            dis = new DataInputStream(in);
            this.charWidth = dis.readByte();
            this.charHeight = dis.readByte();
            this.charCount = dis.readShort();
            System.out.println(new StringBuffer().append("Font Num: ").append(this.charCount).toString());
            System.out.println(new StringBuffer().append("Font Width: ").append(this.charWidth).toString());
            System.out.println(new StringBuffer().append("Font Height: ").append(this.charHeight).toString());
            this.pixelCount = this.charWidth * this.charHeight;
            int byteCount = 0;
            // Rounds up to whole bytes: a 12x12 cell is 144 pixels and 18 bytes, and an 11x11 cell
            // is 121 pixels and 16 bytes.
            if (this.pixelCount % 8 == 0) {
                byteCount = this.pixelCount / 8;
            } else {
                byteCount = this.pixelCount / 8 + 1;
            }
            for (int i = 0; i < this.charCount; ++i) {
                char ch = dis.readChar();
                byte[] glyph = new byte[byteCount];
                dis.readFully(glyph, 0, byteCount);
                // A char that appears twice in the file keeps its later glyph, because
                // Hashtable.put replaces the earlier one.
                this.glyphTable.put(new Character(ch), glyph);
            }
            System.out.println(new StringBuffer().append("FontTable Size: ").append(this.glyphTable.size()).toString());
            this.pixelBuffer = new int[this.pixelCount];
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public int getWidth() {
        if (this.fontMode == 0) {
            return this.charWidth;
        }
        // In system-font mode, the width of one fixed wide character stands in for the cell width.
        return this.systemFont.charWidth('\u6e38');
    }

    public int getHeight() {
        if (this.fontMode == 0) {
            return this.charHeight;
        }
        return this.systemFont.getHeight();
    }

    public int getCharWidth(char ch) {
        if (this.fontMode == 0) {
            // Chars up to 0x7F take half a cell: with a 12-pixel cell, 'A' is 6 wide and any
            // higher char is 12.
            if (ch <= '\u007f') {
                return this.charWidth >> 1;
            }
            return this.charWidth;
        }
        return this.systemFont.charWidth(ch);
    }

    public int getStringWidth(String text) {
        return this.getStringWidth(text, 0, text.length());
    }

    public int getStringWidth(String text, int offset, int len) {
        if (this.fontMode == 0) {
            int totalWidth = 0;
            for (int i = 0; i < len; ++i) {
                totalWidth += this.getCharWidth(text.charAt(offset + i));
            }
            return totalWidth;
        }
        return this.systemFont.substringWidth(text, offset, len);
    }

    /**
     * Breaks at each '\n' and before any char that would make the line reach maxWidth. A '\n' is
     * appended first so that the final line is emitted inside the loop.
     */
    public String[] wrapText(String text, int maxWidth) {
        int lineStart = 0;
        int lineChars = 0;
        Vector lines = new Vector();
        text = new StringBuffer().append(text).append('\n').toString();
        int i = 0;
        while (i < text.length()) {
            boolean newLine = false;
            if (text.charAt(i) == '\n') {
                newLine = true;
            } else if (this.getStringWidth(text, lineStart, i - lineStart + 1) >= maxWidth) {
                newLine = true;
            }
            if (newLine) {
                lines.addElement(text.substring(lineStart, i));
                // After a width break the next line starts at the char that did not fit; after a
                // newline break it starts past the '\n'. Two newlines in a row produce an empty
                // line.
                lineStart = i;
                if (text.charAt(i) == '\n') {
                    ++lineStart;
                }
            }
            ++i;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Bits are read low bit first within each byte: set bits become color and clear bits become 0,
     * which drawRGB with alpha processing leaves transparent. A char missing from the table is
     * reported and returns false, so nothing is drawn.
     */
    public boolean renderGlyph(char ch, int color) {
        Object glyph = this.glyphTable.get(new Character(ch));
        if (glyph == null) {
            System.out.println(new StringBuffer().append("No Char: ").append(ch).toString());
            return false;
        }
        byte[] pixels = (byte[]) glyph;
        for (int i = 0; i < pixels.length; ++i) {
            int base = i * 8;
            // The pixelCount bound keeps the padding bits of the last byte from being written past
            // the buffer.
            for (int j = 0; j < 8 && base + j < this.pixelCount; ++j) {
                if ((pixels[i] & 1 << j) == 0) {
                    this.pixelBuffer[base + j] = 0;
                    continue;
                }
                this.pixelBuffer[base + j] = color;
            }
        }
        return true;
    }

    /**
     * Mode 0 picks a color per row (pixel / charWidth) and any other mode per column (pixel %
     * charWidth), wrapped by the list length. With 3 colors and a 12-wide cell, pixel 30 is row 2
     * and column 6, so mode 0 uses colors[2] and mode 1 uses colors[0].
     */
    public boolean renderGlyph(char ch, int[] colors, byte mode) {
        Object glyph = this.glyphTable.get(new Character(ch));
        if (glyph == null) {
            System.out.println(new StringBuffer().append("No Char: ").append(ch).toString());
            return false;
        }
        byte[] pixels = (byte[]) glyph;
        for (int i = 0; i < pixels.length; ++i) {
            int base = i * 8;
            for (int j = 0; j < 8 && base + j < this.pixelCount; ++j) {
                if ((pixels[i] & 1 << j) == 0) {
                    this.pixelBuffer[base + j] = 0;
                    continue;
                }
                if (mode == 0) {
                    this.pixelBuffer[base + j] = colors[(base + j) / this.charWidth % colors.length];
                    continue;
                }
                this.pixelBuffer[base + j] = colors[(base + j) % this.charWidth % colors.length];
            }
        }
        return true;
    }

    public void drawChar(Graphics g, char ch, int x, int y, int color) {
        if (this.fontMode == 0) {
            // A color with alpha 0 is made fully opaque, so a plain 0xRRGGBB value still shows
            // when drawRGB processes alpha.
            int alpha = color >> 24 & 255;
            if (alpha == 0) {
                color |= -16777216;
            }
            if (this.renderGlyph(ch, color)) {
                g.drawRGB(this.pixelBuffer, 0, this.charWidth, x, y, this.charWidth, this.charHeight, true);
            }
        } else {
            g.setFont(this.systemFont);
            g.setColor(color);
            g.drawChar(ch, x, y, ImageUtil.anchor);
        }
    }

    /**
     * Bitmap mode advances by getCharWidth after each char, so spacing matches getStringWidth.
     */
    public void drawString(Graphics g, String text, int x, int y, int color) {
        if (this.fontMode == 0) {
            int currentX = x;
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                this.drawChar(g, text.charAt(i), currentX, y, color);
                currentX += this.getCharWidth(ch);
            }
        } else {
            g.setFont(this.systemFont);
            g.setColor(color);
            g.drawString(text, x, y, ImageUtil.anchor);
        }
    }

    /**
     * Style 1 draws four copies in outlineColor, each shifted one pixel up, down, left or right.
     * Style 2 draws one copy at (+1, +1) as a shadow, and any other style draws no outline. The
     * main text is drawn last so it lies on top.
     */
    public void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outlineColor, byte outlineStyle) {
        if (outlineStyle == 1) {
            this.drawString(g, text, x, y - 1, outlineColor);
            this.drawString(g, text, x, y + 1, outlineColor);
            this.drawString(g, text, x - 1, y, outlineColor);
            this.drawString(g, text, x + 1, y, outlineColor);
        } else if (outlineStyle == 2) {
            this.drawString(g, text, x + 1, y + 1, outlineColor);
        }
        this.drawString(g, text, x, y, color);
    }

    /**
     * Unlike the single-color drawChar, alpha is not forced here; in system-font mode only
     * colors[0] is used.
     */
    public void drawChar(Graphics g, char ch, int x, int y, int[] colors, byte mode) {
        if (this.fontMode == 0) {
            if (this.renderGlyph(ch, colors, mode)) {
                g.drawRGB(this.pixelBuffer, 0, this.charWidth, x, y, this.charWidth, this.charHeight, true);
            }
        } else {
            g.setFont(this.systemFont);
            g.setColor(colors[0]);
            g.drawChar(ch, x, y, ImageUtil.anchor);
        }
    }

    public void drawString(Graphics g, String text, int x, int y, int[] colors, byte mode) {
        if (this.fontMode == 0) {
            int currentX = x;
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                this.drawChar(g, text.charAt(i), currentX, y, colors, mode);
                currentX += this.getCharWidth(ch);
            }
        } else {
            g.setFont(this.systemFont);
            g.setColor(colors[0]);
            g.drawString(text, x, y, ImageUtil.anchor);
        }
    }

    /**
     * Empty pieces are kept, so "a,,b" gives "a", "", "b" and "a," gives "a", "". An empty input
     * returns null rather than an empty array.
     */
    public static String[] split(String text, char delimiter) {
        if (text.length() == 0) {
            return null;
        }
        int start = 0;
        int index = 0;
        Vector parts = new Vector();
        int max = text.indexOf(delimiter, start);
        while (max != -1) {
            parts.addElement(text.substring(start, max));
            start = max + 1;
            max = text.indexOf(delimiter, start);
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
