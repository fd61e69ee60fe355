/*
 * Holds one animation action as parallel per-entry arrays, all sized by size, plus three box sets
 * and a looping flag. ActionEffect selects instances from stage.actions and hands them to
 * drawAction.
 */
package unnamed;

public class FrameBuffer
{

    public FrameBuffer(short size)
    {
        this.size = size;
        frameTypes = new byte[size];
        frameIds = new short[size];
        frameFlags = new byte[size];
        frameOffsets = new short[size];
        frameDurations = new short[size];
        hitBoxes = new FrameBox();
        attackBoxes = new FrameBox();
        bodyBoxes = new FrameBox();
        looping = false;
    }

    public short size;
    public byte frameTypes[];
    public short frameIds[];
    public byte frameFlags[];
    public short frameOffsets[];
    public short frameDurations[];
    public FrameBox hitBoxes;
    public FrameBox attackBoxes;
    public boolean looping;
    public FrameBox bodyBoxes;
}
