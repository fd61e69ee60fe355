/*
 * A plain rectangle. The copy constructor copies box's four ints, so later changes to either box
 * leave the other alone.
 */
package unnamed;

public class FrameBox
{

    public FrameBox()
    {
    }

    public FrameBox(FrameBox box)
    {
        this(box.x, box.y, box.width, box.height);
    }

    public FrameBox(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int x;
    public int y;
    public int width;
    public int height;
}
