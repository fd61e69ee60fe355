/*
 * Field-only holder: index, offset, mode, duration, layer and parallel rectangle arrays.
 */
package unnamed;

public class FrameData {

    public short index;
    public int offset;
    public byte mode;
    public int duration;
    public byte layer;
    public short[] xs;
    public short[] ys;
    public short[] widths;
    public short[] heights;
}
