/*
 * Shows a vertical list of items through a window of visibleCount rows. Each row has its own
 * TextScroller, built from the item's toString() or from "..." for a null item. cursor indexes
 * items and scrollOffset is the first visible index. update moves the cursor on key input,
 * wrapping at both ends and scrolling just enough to keep it in view, then resets the old row's
 * scroller and starts the new one. paint draws the visible rows, with the cursor row in the
 * selected colors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollMenu {

    private Object[] items;
    private TextScroller[] itemViews;
    private int itemWidth;
    private int itemHeight;
    private int visibleCount;
    private int scrollOffset;
    private int cursor;
    private BitmapFont font;
    private boolean cursorMoved;
    /**
     * Shape expected by paint: indices 0 and 1 are passed to TextScroller.draw as colors and index
     * 2 as a byte.
     */
    public static int[] normalColors = new int[]{16777215, -1, 1};
    public static int[] selectedColors = new int[]{16777215, 255, 1};

    public ScrollMenu(Object[] items, int width, int itemH, int visItems, BitmapFont pf) {
        this.items = items;
        this.itemWidth = width;
        this.itemHeight = itemH;
        this.visibleCount = visItems;
        this.font = pf;
        this.scrollOffset = 0;
        this.cursor = 0;
        this.itemViews = new TextScroller[this.items.length];
        for (int i = 0; i < this.itemViews.length; ++i) {
            if (this.items[i] != null) {
                this.itemViews[i] = new TextScroller(this.items[i].toString(), this.itemWidth, 2);
                continue;
            }
            this.itemViews[i] = new TextScroller("...", this.itemWidth, 2);
        }
        // The cursor row's scroller is started at once; an empty item array makes this index fail.
        this.itemViews[this.cursor].start();
    }

    public ScrollMenu(Object[] list, int width, int itemH, int visItems, BitmapFont pf, boolean adjust) {
        this(list, width, itemH, visItems, pf);
        // With adjust, the window shrinks to the list length so getHeight fits a short list;
        // without it, getHeight counts empty rows.
        if (adjust && this.visibleCount > list.length) {
            this.visibleCount = list.length;
        }
    }

    public int getWidth() {
        return this.itemWidth;
    }

    public int getHeight() {
        return this.itemHeight * this.visibleCount;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int newCursor) {
        this.setCursor(newCursor, false);
    }

    /**
     * Out-of-range indexes are ignored. With adjustScroll the cursor lands on the bottom visible
     * row: cursor 7 with 5 rows gives offset 3, and cursor 2 gives -2, clamped to 0.
     */
    public void setCursor(int newCursor, boolean adjustScroll) {
        if (newCursor < 0 || newCursor >= this.items.length) {
            return;
        }
        this.cursor = newCursor;
        this.itemViews[this.cursor].start();
        if (adjustScroll) {
            this.scrollOffset = this.cursor - this.visibleCount + 1;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
    }

    public int getVisibleCursor() {
        return this.cursor - this.scrollOffset;
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    public int getItemCount() {
        return this.items.length;
    }

    public Object getItem(int index) {
        if (index >= 0 && index < this.items.length) {
            return this.items[index];
        }
        return null;
    }

    public int getVisibleCount() {
        // Never reports more rows than items, even when visibleCount is larger.
        return this.visibleCount > this.items.length ? this.items.length : this.visibleCount;
    }

    /**
     * cursorMoved is cleared on every call and set only when a key moved the cursor. Keys 0 or 13
     * move up and keys 1 or 19 move down.
     */
    public void update() {
        this.cursorMoved = false;
        if (Screen.hasPrimaryKey()) {
            int oldCursor = this.cursor;
            if (Screen.consumeKey(0, true) || Screen.consumeKey(13, true)) {
                --this.cursor;
                // Moving up from the first item wraps to the last and puts it on the bottom row:
                // 10 items and 4 rows give cursor 9 and offset 6.
                if (this.cursor < 0) {
                    this.cursor = this.items.length - 1;
                    this.scrollOffset = this.cursor - this.visibleCount + 1;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                } else if (this.scrollOffset > this.cursor) {
                    // The cursor moved above the window, so the window scrolls up to start at it.
                    this.scrollOffset = this.cursor;
                }
            } else if (Screen.consumeKey(1, true) || Screen.consumeKey(19, true)) {
                ++this.cursor;
                // Moving down from the last item wraps to the top with offset 0.
                if (this.cursor >= this.items.length) {
                    this.cursor = 0;
                    this.scrollOffset = 0;
                } else if (this.scrollOffset < this.cursor - this.visibleCount + 1) {
                    // Scrolls just enough to show the cursor: with 4 rows and offset 0, moving to
                    // cursor 4 sets offset 1, so rows 1 to 4 show.
                    this.scrollOffset = this.cursor - this.visibleCount + 1;
                }
            }
            if (oldCursor != this.cursor) {
                this.itemViews[oldCursor].reset();
                this.itemViews[this.cursor].start();
                this.cursorMoved = true;
            }
        }
    }

    /**
     * Advances the selected row's scroller by one update; other rows are not updated.
     */
    public void refreshCursor() {
        this.itemViews[this.cursor].update();
    }

    /**
     * align 0 centres the font in each row and align 2 puts it at the row bottom; any other value
     * leaves it at the top. With 20-pixel rows and a 14-pixel font, the offset is 3 for align 0
     * and 6 for align 2. Drawing stops at the last item even if the window has spare rows.
     */
    public void paint(Graphics g, int x, int y, int[] normalColor, int[] selectedColor, byte align) {
        int offset = 0;
        if (align == 0) {
            offset = this.itemHeight - this.font.getHeight() >> 1;
        } else if (align == 2) {
            offset = this.itemHeight - this.font.getHeight();
        }
        int i = 0;
        while (i < this.visibleCount) {
            int dataIndex = i + this.scrollOffset;
            if (dataIndex >= this.items.length) {
                break;
            }
            if (this.cursor == dataIndex) {
                this.itemViews[dataIndex].draw(g, x, y + this.itemHeight * i + offset, selectedColor[0], selectedColor[1], (byte)selectedColor[2], this.font);
            } else {
                this.itemViews[dataIndex].draw(g, x, y + this.itemHeight * i + offset, normalColor[0], normalColor[1], (byte)normalColor[2], this.font);
            }
            ++i;
        }
    }
}
