/*
 * Parallel arrays of length size, one entry per step: an action index, x and y offsets and two
 * flip flags. repeat starts false.
 */
package unnamed;

public class Motion
{

    public Motion(short size)
    {
        this.size = size;
        // All five arrays share one length, so a single index reads one step across them.
        actionIndices = new short[size];
        xs = new short[size];
        ys = new short[size];
        flipX = new boolean[size];
        flipY = new boolean[size];
        repeat = false;
    }

    public short size;
    public short actionIndices[];
    public short xs[];
    public short ys[];
    public boolean flipX[];
    public boolean flipY[];
    public boolean repeat;
}
