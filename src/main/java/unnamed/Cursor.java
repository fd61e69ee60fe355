package unnamed;

/**
 * A cursor over a grid of count cells laid out in rows of a given number of columns, moved by the direction keys
 * (up/2, down/8, left/4, right/6). Callers show the rows around {@link #row} themselves (a view of visibleRows
 * rows with the cursor's row at its foot once it is past the first view) and place the scroll thumb by the row.
 */
public class Cursor {
    public int index;
    public int row;
    public int column;
    public int count;
    private int columns;

    public Cursor(int count, int visibleRows, int columns) {
        this.columns = columns;
        this.setCount(count);
    }

    /** Sets the cell count, keeps the index inside it and brings row and column in line with the index. */
    public void setCount(int count) {
        this.count = count;
        if (this.index >= count) {
            this.index = count > 0 ? count - 1 : 0;
        }
        this.row = this.index / this.columns;
        this.column = this.index % this.columns;
    }

    public int getIndex() {
        return this.index;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    public int getLastRow() {
        return (this.count - 1) / this.columns;
    }

    /** Moves by the key waiting, if it is a direction, and consumes it. */
    public void update() {
        if (Screen.consumeKey(0, true) || Screen.consumeKey(13, true)) {
            if (this.index >= this.columns) {
                this.index -= this.columns;
            }
        } else if (Screen.consumeKey(1, true) || Screen.consumeKey(19, true)) {
            if (this.row < this.getLastRow()) {
                this.index = Math.min(this.index + this.columns, this.count - 1);
            }
        } else if (Screen.consumeKey(2, true) || Screen.consumeKey(15, true)) {
            if (this.index > 0) {
                --this.index;
            }
        } else if (Screen.consumeKey(3, true) || Screen.consumeKey(17, true)) {
            if (this.index < this.count - 1) {
                ++this.index;
            }
        }
        this.setCount(this.count);
    }
}
