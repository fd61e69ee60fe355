/*
 * Loads a binary animation resource and draws from it. The bytes are first passed through
 * ResourceDecoder, then parsed into three tables. The first holds rectangles cut from each image
 * (parts). The second holds actions, which place several parts at offsets and carry two optional
 * boxes and a required body box. The third holds frames, which list action indices to cycle
 * through by tick. The caller supplies the images, and their number must match the file. Drawing
 * resolves a frame to an action and an action to image regions, mirroring offsets around baseX
 * when flipped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionFile {

    public byte imageCount;
    /**
     * Number of rectangles cut from each image; parts[i] has partCounts[i] entries.
     */
    public short[] partCounts;
    public FrameBox[][] parts;
    public short actionCount;
    public FrameBuffer[] actions;
    public short frameCount;
    public Motion[] frames;
    /**
     * Mirror axis for flipped drawing and boxes: a flipped x becomes baseX - x - width.
     */
    public int baseX;
    public int baseY;
    public Image[] images;

    /**
     * Images are loaded in order, so image i of the file maps to imageNames[i].
     */
    public static ActionFile loadWithImageNames(String fileName, String[] imageNames) {
        Image[] imgs = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; ++i) {
            imgs[i] = ImageUtil.loadImage(imageNames[i]);
        }
        return ActionFile.loadFromResource(fileName, imgs);
    }

    /**
     * Any decoding or parsing exception is printed and turned into a null result, so callers must
     * check for null.
     */
    public static ActionFile loadFromBytes(byte[] data, Image[] imgs) {
        try {
            byte[] decrypted = ResourceDecoder.decode(data);
            return ActionFile.readFrom(new ByteArrayInputStream(decrypted), imgs);
        }
        catch (Exception e) {
            ImageUtil.printError(e);
            return null;
        }
    }

    public static ActionFile loadFromResource(String fileName, Image[] imgs) {
        try {
            System.out.println(new StringBuffer().append("loading actionFile = ").append(fileName).toString());
            // Resolved through the String class, so a name without a leading '/' is looked up
            // relative to the java.lang package.
            InputStream in = "".getClass().getResourceAsStream(fileName);
            byte[] data = ImageUtil.readAllBytes(in);
            return ActionFile.loadFromBytes(data, imgs);
        }
        catch (Exception e) {
            ImageUtil.printError(e);
            return null;
        }
    }

    /**
     * All values are big-endian. The file starts with an image count byte. Each image then has a
     * short part count and its parts (short x, short y, unsigned byte width and height). Next
     * comes a short action count. Each action has an unsigned byte entry count and its entries
     * (byte image, short part, byte flags, short x offset, short y offset), then two optional
     * boxes, each gated by a boolean, then a body box. Last come baseX, baseY and the frames.
     */
    private static ActionFile readFrom(InputStream in, Image[] imgs) throws Exception {
        ActionFile af = new ActionFile();
        DataInputStream dis = new DataInputStream(in);
        af.imageCount = dis.readByte();
        // Rejects a file whose image count differs from the supplied array, so image indices in
        // parts line up with imgs.
        if (af.imageCount != imgs.length) {
            throw new Exception("Action Image Num Error");
        }
        af.partCounts = new short[af.imageCount];
        af.parts = new FrameBox[af.imageCount][];
        for (int i = 0; i < af.imageCount; ++i) {
            af.partCounts[i] = dis.readShort();
            af.parts[i] = new FrameBox[af.partCounts[i]];
            for (int j = 0; j < af.partCounts[i]; ++j) {
                af.parts[i][j] = new FrameBox();
                af.parts[i][j].x = dis.readShort();
                af.parts[i][j].y = dis.readShort();
                // Masked with 255 so sizes 128 to 255 are not read as negative.
                af.parts[i][j].width = dis.readByte() & 255;
                af.parts[i][j].height = dis.readByte() & 255;
            }
        }
        af.actionCount = dis.readShort();
        af.actions = new FrameBuffer[af.actionCount];
        for (int i = 0; i < af.actionCount; ++i) {
            short size = (short)(dis.readByte() & 255);
            af.actions[i] = new FrameBuffer(size);
            FrameBuffer buf = af.actions[i];
            for (int j = 0; j < buf.size; ++j) {
                buf.frameTypes[j] = dis.readByte();
                buf.frameIds[j] = dis.readShort();
                // Transform flags handed to ImageUtil.drawImageRegion, swapped by
                // ImageUtil.mapTransform when flipped.
                buf.frameFlags[j] = dis.readByte();
                buf.frameOffsets[j] = dis.readShort();
                // Despite the field name, drawAction uses this value as the entry's vertical
                // offset.
                buf.frameDurations[j] = dis.readShort();
            }
            // The first optional box is stored in hitBoxes and the second in attackBoxes; when a
            // flag is false the box fields are not written here.
            if (dis.readBoolean()) {
                buf.hitBoxes.x = dis.readShort();
                buf.hitBoxes.y = dis.readShort();
                buf.hitBoxes.width = dis.readShort();
                buf.hitBoxes.height = dis.readShort();
            }
            if (dis.readBoolean()) {
                buf.attackBoxes.x = dis.readShort();
                buf.attackBoxes.y = dis.readShort();
                buf.attackBoxes.width = dis.readShort();
                buf.attackBoxes.height = dis.readShort();
            }
            buf.bodyBoxes.x = dis.readShort();
            buf.bodyBoxes.y = dis.readShort();
            buf.bodyBoxes.width = dis.readShort();
            buf.bodyBoxes.height = dis.readShort();
        }
        // Unsigned byte, so baseX and baseY range from 0 to 255.
        af.baseX = dis.readByte() & 255;
        af.baseY = dis.readByte() & 255;
        af.frameCount = dis.readShort();
        af.frames = new Motion[af.frameCount];
        for (int i = 0; i < af.frameCount; ++i) {
            short size = (short)(dis.readByte() & 255);
            af.frames[i] = new Motion(size);
            Motion m = af.frames[i];
            for (int j = 0; j < m.size; ++j) {
                m.actionIndices[j] = dis.readShort();
                m.xs[j] = dis.readShort();
                m.ys[j] = dis.readShort();
                byte flags = dis.readByte();
                // flipX is set when the signed flags byte is 2 or more, flipY when bit 0 is set:
                // flags 3 sets both, flags 1 only flipY.
                m.flipX[j] = (flags >> 1 > 0);
                m.flipY[j] = ((flags & 1) > 0);
            }
            m.repeat = dis.readBoolean();
        }
        dis.close();
        in.close();
        // Images are attached last; the image indices read above refer into this array.
        af.images = imgs;
        return af;
    }

    /**
     * Each entry is drawn at (x + x offset, y + y offset); an entry whose image or part index is
     * out of range is skipped rather than throwing.
     */
    public void drawAction(Graphics g, FrameBuffer buf, int x, int y, boolean flipX) {
        if (buf == null) {
            return;
        }
        for (int i = 0; i < buf.size; ++i) {
            byte type = buf.frameTypes[i];
            short frameId = buf.frameIds[i];
            if (type >= this.imageCount || frameId >= this.partCounts[type]) continue;
            FrameBox part = this.parts[type][frameId];
            int offsetX = buf.frameOffsets[i];
            int flags = buf.frameFlags[i];
            if (flipX) {
                // Mirrors around baseX, e.g. baseX 40, offset 10, width 8 gives 40 - 10 - 8 = 22.
                offsetX = -buf.frameOffsets[i] - part.width + this.baseX;
                flags = ImageUtil.mapTransform(buf.frameFlags[i]);
            }
            ImageUtil.drawImageRegion(g, this.images[type], part.x, part.y, part.width, part.height, flags, x + offsetX, y + buf.frameDurations[i]);
        }
    }

    public void drawActionByIndex(Graphics g, int actionIndex, int x, int y, boolean flipX) {
        this.drawAction(g, this.actions[actionIndex], x, y, flipX);
    }

    /**
     * frameIndex is clamped into range, and tick picks an entry cyclically: with 3 entries, tick 7
     * draws entry 1, and a negative tick uses its absolute value.
     */
    public void drawFrame(Graphics g, int frameIndex, int tick, int x, int y, boolean flipX) {
        if (frameIndex < 0) {
            frameIndex = 0;
        } else if (frameIndex >= this.frames.length) {
            frameIndex = this.frames.length - 1;
        }
        int idx = Math.abs(tick) % this.frames[frameIndex].actionIndices.length;
        this.drawAction(g, this.actions[this.frames[frameIndex].actionIndices[idx]], x, y, flipX);
    }

    /**
     * Returns a new FrameBox built from the action's second optional box (attackBoxes), mirrored
     * the same way as drawing when mirror is set.
     */
    public FrameBox getHitBox(FrameBuffer buf, boolean mirror) {
        FrameBox box = new FrameBox(buf.attackBoxes);
        if (mirror) {
            box.x = -box.x - box.width + this.baseX;
        }
        return box;
    }

    /**
     * Same as getHitBox, but built from the body box, which every action has.
     */
    public FrameBox getBoundBox(FrameBuffer buf, boolean mirror) {
        FrameBox box = new FrameBox(buf.bodyBoxes);
        if (mirror) {
            box.x = -box.x - box.width + this.baseX;
        }
        return box;
    }

    public int getFrameWidth(int frameIndex) {
        return this.getFrameWidth(this.frames[frameIndex]);
    }

    /**
     * Returns the widest body box among the frame's actions, or 0 for a frame with no entries.
     */
    public int getFrameWidth(Motion m) {
        int maxWidth = 0;
        for (int i = 0; i < m.size; ++i) {
            FrameBuffer buf = this.actions[m.actionIndices[i]];
            if (buf.bodyBoxes.width <= maxWidth) continue;
            maxWidth = buf.bodyBoxes.width;
        }
        return maxWidth;
    }
}
