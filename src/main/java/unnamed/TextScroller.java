/*
 * Scrolls one line of text leftward inside a fixed-width clip when the text is wider than the box,
 * and draws it in place otherwise. start() enables motion, update() advances the offset once per
 * frame, and draw() paints the text and also wraps the offset once the text has fully scrolled
 * out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal text scroller helper.
 */
public class TextScroller {
    private String text;
    private int offset;
    private int ticks;
    private int width;
    private int speed;
    private boolean running;
    private boolean wrapped;

    public TextScroller(final String ss, final int w, final int speed) {
        this.text = ss;
        this.offset = 0;
        this.ticks = 0;
        this.width = w;
        this.speed = speed;
        this.running = false;
        this.wrapped = false;
    }

    public void start() {
        this.running = true;
    }

    public void reset() {
        this.offset = 0;
        this.ticks = 0;
        this.running = false;
        this.wrapped = false;
    }

    /**
     * After start(), the first five calls only count ticks; from the sixth call on, offset grows
     * by one per call, moving the text speed pixels each time.
     */
    public void update() {
        if (this.text == null) {
            return;
        }
        if (this.running) {
            ++this.ticks;
            if (this.ticks > 5) {
                ++this.offset;
            }
        }
    }

    public void draw(final Graphics g, final int x, final int y, final int color, final int outlineColor, final byte bMultiLine, final BitmapFont font) {
        if (this.text == null) {
            return;
        }
        g.setClip(x - 1, y, this.width, font.getHeight());
        final int strWidth = font.getStringWidth(this.text);
        if (strWidth <= this.width) {
            font.drawOutlinedString(g, this.text, x, y, color, outlineColor, bMultiLine);
        } else {
            // Once the scrolled distance covers the whole string, offset goes negative so the text
            // restarts beyond the right edge; with width 100 and speed 2 it becomes -51, so the
            // text is drawn at x+102.
            final int scroll_dist = this.offset * this.speed;
            if (scroll_dist >= strWidth) {
                this.wrapped = true;
                this.offset = -(this.width / this.speed + 1);
            }
            font.drawOutlinedString(g, this.text, x - scroll_dist, y, color, outlineColor, bMultiLine);
        }
    }
}
