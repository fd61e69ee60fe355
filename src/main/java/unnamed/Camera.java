package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of the scene (GameCanvas.camera): its tiles in two layers, which cells can be walked on, and the scroll
 * position from which both layers are drawn.
 * <p>
 * Map file format. Script command 35 names a map; the map NAME is the file /map/NAME.map, UTF-8 text, one entry a
 * line, blank lines ignored, entries in any order but "size" before the three grids:
 * <pre>
 * tileset PICTURE     the tiles are the picture /map/PICTURE.png cut into tilesize pieces, numbered from 0 left to
 *                     right, then top to bottom
 * tilesize W H        tile width and height in pixels
 * size COLS ROWS      the map in tiles
 * lower               followed by ROWS lines of COLS tile numbers separated by spaces, -1 for none: the ground,
 *                     drawn below the people
 * upper               the same for what is drawn above them (roofs, tree tops); -1 mostly
 * walk                followed by ROWS lines of COLS characters: '.' can be walked on, any other character (#) not
 * </pre>
 * Positions in scripts and objects are map pixels. Labelled cells and the objects on a map come from its scripts
 * (commands 47, 82, 38), not from the map file. Command 41/113 and opening a chest change a cell's walkability
 * (setFlag) until the map is loaded again.
 */
public class Camera {
    public int mapWidth;
    public int mapHeight;
    public int cellWidth;
    public int cellHeight;
    public int cols;
    public int rows;
    int viewWidth;
    int viewHeight;
    int offsetX;
    int offsetY;
    Image tiles;
    short[][] lower;
    short[][] upper;
    boolean[][] walkable;

    public Camera(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    // loads map name; resetPosition scrolls back to its top left corner
    public void setMap(String name, boolean resetPosition) {
        this.tiles = null;
        this.cols = 0;
        this.rows = 0;
        try {
            InputStream in = "".getClass().getResourceAsStream("/map/" + name + ".map");
            String[] lines = BitmapFont.split(new String(ImageUtil.readAllBytes(in), "UTF-8"), '\n');
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("tileset ")) {
                    this.tiles = ImageUtil.loadImage("/map/" + line.substring(8).trim() + ".png");
                } else if (line.startsWith("tilesize ")) {
                    int[] size = parseNumbers(line.substring(9), 2);
                    this.cellWidth = size[0];
                    this.cellHeight = size[1];
                } else if (line.startsWith("size ")) {
                    int[] size = parseNumbers(line.substring(5), 2);
                    this.cols = size[0];
                    this.rows = size[1];
                    this.lower = new short[this.cols][this.rows];
                    this.upper = new short[this.cols][this.rows];
                    this.walkable = new boolean[this.cols][this.rows];
                } else if (line.equals("lower") || line.equals("upper")) {
                    short[][] layer = line.equals("lower") ? this.lower : this.upper;
                    for (int y = 0; y < this.rows; y++) {
                        int[] row = parseNumbers(lines[++i], this.cols);
                        for (int x = 0; x < this.cols; x++) {
                            layer[x][y] = (short) row[x];
                        }
                    }
                } else if (line.equals("walk")) {
                    for (int y = 0; y < this.rows; y++) {
                        String row = lines[++i].trim();
                        for (int x = 0; x < this.cols; x++) {
                            this.walkable[x][y] = row.charAt(x) == '.';
                        }
                    }
                }
            }
        } catch (Exception e) {
            ImageUtil.printError(e);
        }
        this.mapWidth = this.cols * this.cellWidth;
        this.mapHeight = this.rows * this.cellHeight;
        if (resetPosition) {
            setPosition(0, 0);
        }
    }

    // the first count numbers of a line, separated by spaces
    private static int[] parseNumbers(String line, int count) {
        int[] numbers = new int[count];
        int n = 0;
        int start = -1;
        for (int i = 0; i <= line.length() && n < count; i++) {
            boolean digit = i < line.length() && line.charAt(i) > ' ';
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                numbers[n++] = Integer.parseInt(line.substring(start, i));
                start = -1;
            }
        }
        return numbers;
    }

    public boolean isWalkable(int x, int y) {
        return x >= 0 && y >= 0 && x < this.cols && y < this.rows && this.walkable[x][y];
    }

    // makes a cell walkable or not
    public void setFlag(int x, int y, boolean walkable) {
        if (x >= 0 && y >= 0 && x < this.cols && y < this.rows) {
            this.walkable[x][y] = walkable;
        }
    }

    // the map point shown at the top left corner of the screen
    public void setPosition(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void drawLowerLayer(Graphics g, int x, int y) {
        drawLayer(g, this.lower, x, y);
    }

    public void drawUpperLayer(Graphics g, int x, int y) {
        drawLayer(g, this.upper, x, y);
    }

    // the layer's tiles in view, with the screen's top left at (x, y)
    private void drawLayer(Graphics g, short[][] layer, int x, int y) {
        if (this.tiles == null || this.cols == 0) {
            return;
        }
        int firstX = Math.max(this.offsetX / this.cellWidth, 0);
        int firstY = Math.max(this.offsetY / this.cellHeight, 0);
        int lastX = Math.min((this.offsetX + this.viewWidth) / this.cellWidth, this.cols - 1);
        int lastY = Math.min((this.offsetY + this.viewHeight) / this.cellHeight, this.rows - 1);
        for (int cx = firstX; cx <= lastX; cx++) {
            for (int cy = firstY; cy <= lastY; cy++) {
                if (layer[cx][cy] >= 0) {
                    ImageUtil.drawFrame(g, this.tiles, layer[cx][cy], this.cellWidth, this.cellHeight, 0,
                            x + cx * this.cellWidth - this.offsetX, y + cy * this.cellHeight - this.offsetY);
                }
            }
        }
        Screen.applyClip(g);
    }
}
