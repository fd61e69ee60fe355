/*
 * Provides static helpers for loading images, drawing image regions and sprite frames with
 * transforms or alpha, filling translucent rectangles, drawing digit and charset text from strip
 * images, wrapping text, picking random numbers and doing integer geometry. The drawing methods
 * set the Graphics clip to the box they draw into and leave it set. Alpha drawing reads pixels,
 * rewrites their alpha bytes and sends them through drawRotatedRgb, which performs the transform
 * in software. Shared static state includes the random generator, the frame counter,
 * transparentColor (filled by initTransparentColor) and a one-row cache used by fillAlphaRect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static image, drawing, random and text helpers.
 */
public class ImageUtil {
    /**
     * Centered anchor flags.
     */
    public static int flags = Graphics.HCENTER | Graphics.VCENTER;

    /**
     * Horizontal and vertical anchor flags.
     */
    public static int anchor = Graphics.LEFT | Graphics.TOP;

    /**
     * PNG (image file format) 16-byte header.
     */
    public static final byte[] pngHeader = new byte[]{
        -119, 80, 78, 71, 13, 10, 26, 10, 0,
        0, 0, 13, 73, 72, 68, 82
    };

    /**
     * PNG (image file format), 12-byte file trailer.
     */
    public static final byte[] pngTrailer = new byte[]{
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };

    /**
     * Frame counter incremented by tick(); WeatherEffect reads its low bit so variant-0 clouds
     * move only every other frame.
     */
    public static int tick = 0;
    /**
     * Shared generator, seeded from the clock in the static block, so randomInRange and
     * randomPercent give different sequences on each run.
     */
    public static Random random;

    /**
     * Single-row ARGB buffer and the image built from it, kept by fillAlphaRect and rebuilt only
     * when the width or color changes.
     */
    private static int[] cachedRow;
    private static Image cachedImage;

    /**
     * The transparent pixel color.
     */
    public static int transparentColor;
    public static boolean useNativeLoad;
    /**
     * loadImage hands names ending with this suffix to the platform decoder and sends every other
     * name to loadPackedImage.
     */
    public static String pngSuffix;
    public static String pBinarySuffix;
    public static String digits;
    public static String signedDigits;
    public static String negativeDigits;

    public static int[] directionOffsets;

    static {
        ImageUtil.useNativeLoad = true;
        ImageUtil.pngSuffix = ".png";
        ImageUtil.pBinarySuffix = ".p";
        ImageUtil.digits = "0123456789";
        ImageUtil.signedDigits = "+0123456789";
        ImageUtil.negativeDigits = "-0123456789";
        ImageUtil.random = new Random(System.currentTimeMillis());
        ImageUtil.directionOffsets = new int[]{-1, 0, 1, 0};
    }

    /**
     * Stores the pixel value that a fresh blank 1x1 mutable image reports, which drawImageAlpha
     * then treats as transparent; call this before blending, since until then transparentColor
     * holds its default of 0.
     */
    public static void initTransparentColor() {
        transparentColor = getPixels(Image.createImage(1, 1), 0, 0, 1, 1)[0];
    }

    public static void tick() {
        ++ImageUtil.tick;
    }

    /**
     * Prints the trace and returns null when loading fails with an Exception; because
     * loadPackedImage rethrows the raw Throwable, an Error such as OutOfMemoryError is not caught
     * here and reaches the caller.
     */
    public static Image loadImage(String fileName) {
        try {
            if (fileName.endsWith(ImageUtil.pngSuffix)) {
                return Image.createImage(fileName);
            }
            return loadPackedImage(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps direction 0..3 to a transform code as 0→2, 1→3, 2→0, 3→1; any other value gives 0.
     */
    public static int mapTransform(int dir) {
        int flip = 0;
        switch (dir) {
            case 0: {
                flip = 2;
                break;
            }
            case 1: {
                flip = 3;
                break;
            }
            case 2: {
                flip = 0;
                break;
            }
            case 3: {
                flip = 1;
                break;
            }
        }
        return flip;
    }

    /**
     * preTrans is a transform code of the kind Graphics.drawRegion takes; codes 4 and above swap
     * the axes, so the clip becomes height by width, e.g. a 16x32 region drawn with code 5 gets a
     * 32x16 clip.
     */
    public static void drawImageRegion(final Graphics g, final Image image, final int src_x, final int src_y, final int width, final int height, final int preTrans, final int dest_x, final int dest_y) {
        if (preTrans < 4) {
            g.setClip(dest_x, dest_y, width, height);
        } else {
            g.setClip(dest_x, dest_y, height, width);
        }
        g.drawRegion(image, src_x, src_y, width, height, preTrans, dest_x, dest_y, ImageUtil.anchor);
    }

    /**
     * Returns a new row-major ARGB array of width*height entries with scanlength width, so pixel
     * (x+i, y+j) sits at index j*width+i.
     */
    public static int[] getPixels(final Image img, final int x, final int y, final int width, final int height) {
        final int[] rgbData = new int[width * height];
        img.getRGB(rgbData, 0, width, x, y, width, height);
        return rgbData;
    }

    /**
     * Alpha 0 or below draws nothing, and 255 or above takes the plain drawRegion path. Otherwise,
     * pixels equal to transparentColor become fully transparent, pixels with nonzero alpha get
     * their alpha byte replaced, and fully transparent pixels are left as they are; for alpha 128
     * a pixel 0xFF336699 becomes 0x80336699.
     */
    public static void drawImageAlpha(final Graphics g, final Image image, final int src_x, final int src_y, final int width, final int height, final int preTrans, final int dest_x, final int dest_y, final int alpha) {
        if (alpha <= 0) {
            return;
        }
        if (alpha >= 255) {
            drawImageRegion(g, image, src_x, src_y, width, height, preTrans, dest_x, dest_y);
            return;
        }
        final int nAlpha = alpha << 24;
        final int rgbLen = width * height;
        final int[] rgb = new int[rgbLen];
        image.getRGB(rgb, 0, width, src_x, src_y, width, height);
        for (int i = 0; i < rgbLen; ++i) {
            if (rgb[i] == ImageUtil.transparentColor) {
                rgb[i] = 0;
            } else if (rgb[i] >>> 24 != 0) {
                rgb[i] = (rgb[i] & 0xFFFFFF | nAlpha);
            }
        }
        drawRotatedRgb(g, rgb, dest_x, dest_y, width, height, preTrans, true);
    }

    public static void drawImageTransformed(final Graphics g, final Image image, final int dest_x, final int dest_y, final int preTrans, final int alpha) {
        drawImageAlpha(g, image, 0, 0, image.getWidth(), image.getHeight(), preTrans, dest_x, dest_y, alpha);
    }

    /**
     * Code 0 takes the direct drawImage path; any other code goes through drawRegion.
     */
    public static void drawImageOriented(final Graphics g, final Image image, final int dest_x, final int dest_y, final int preTrans) {
        if (preTrans == 0) {
            g.setClip(dest_x, dest_y, image.getWidth(), image.getHeight());
            g.drawImage(image, dest_x, dest_y, ImageUtil.anchor);
        } else {
            drawImageRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), preTrans, dest_x, dest_y);
        }
    }

    /**
     * Performs the transform in software, because drawRGB cannot transform. Code 2 mirrors each
     * row, 1 reverses the row order, 3 does both, and 5 and 6 build a transposed buffer of width
     * rows of height pixels; any other code draws rgb unchanged. rgb must hold width*height pixels
     * in row-major order.
     */
    public static void drawRotatedRgb(final Graphics g, final int[] rgb, final int dest_x, final int dest_y, final int width, final int height, final int preTrans, final boolean processAlpha) {
        if (preTrans < 4) {
            g.setClip(dest_x, dest_y, width, height);
        } else {
            g.setClip(dest_x, dest_y, height, width);
        }
        final int rgbLen = width * height;
        int[] trans = null;
        switch (preTrans) {
            // Output pixel (curX, curY) takes source column width-1-curX of the same row; for
            // width 4, column 0 takes column 3.
            case 2: {
                trans = new int[rgbLen];
                for (int curY = 0; curY < height; ++curY) {
                    for (int curX = 0; curX < width; ++curX) {
                        trans[curY * width + curX] = rgb[curY * width + width - curX - 1];
                    }
                }
                g.drawRGB(trans, 0, width, dest_x, dest_y, width, height, processAlpha);
                trans = null;
                break;
            }
            // Copies whole rows, source row curY to output row height-1-curY, which flips the
            // image top to bottom.
            case 1: {
                trans = new int[rgbLen];
                for (int curY = 0; curY < height; ++curY) {
                    System.arraycopy(rgb, curY * width, trans, (height - curY - 1) * width, width);
                }
                g.drawRGB(trans, 0, width, dest_x, dest_y, width, height, processAlpha);
                trans = null;
                break;
            }
            case 3: {
                trans = new int[rgbLen];
                for (int curY = 0; curY < height; ++curY) {
                    for (int curX = 0; curX < width; ++curX) {
                        trans[curY * width + curX] = rgb[(height - curY - 1) * width + width - curX - 1];
                    }
                }
                g.drawRGB(trans, 0, width, dest_x, dest_y, width, height, processAlpha);
                trans = null;
                break;
            }
            // Output (curX, curY) takes source column curY, row height-1-curX, so the source
            // bottom-left pixel lands at the output top-left, a clockwise quarter turn.
            case 5: {
                trans = new int[rgbLen];
                for (int curY = 0; curY < width; ++curY) {
                    for (int curX = 0; curX < height; ++curX) {
                        trans[curY * height + curX] = rgb[(height - curX - 1) * width + curY];
                    }
                }
                g.drawRGB(trans, 0, height, dest_x, dest_y, height, width, processAlpha);
                trans = null;
                break;
            }
            // Output (curX, curY) takes source row curX, column width-1-curY, so the source
            // top-right pixel lands at the output top-left, a counter-clockwise quarter turn.
            case 6: {
                trans = new int[rgbLen];
                for (int curY = 0; curY < width; ++curY) {
                    for (int curX = 0; curX < height; ++curX) {
                        trans[curY * height + curX] = rgb[curX * width + width - curY - 1];
                    }
                }
                g.drawRGB(trans, 0, height, dest_x, dest_y, height, width, processAlpha);
                trans = null;
                break;
            }
            default: {
                g.drawRGB(rgb, 0, width, dest_x, dest_y, width, height, processAlpha);
                break;
            }
        }
    }

    /**
     * Frames form a grid read left to right and top to bottom, with image.getWidth()/frame_width
     * frames per row; in a 64-pixel-wide sheet of 16-pixel frames, frame 6 is column 2, row 1, at
     * (32, frame_height).
     */
    public static void drawFrame(final Graphics g, final Image image, final int frame_index, final int frame_width, final int frame_height, final int preTrans, final int dest_x, final int dest_y) {
        final int frameCountH = image.getWidth() / frame_width;
        drawImageRegion(g, image, frame_index % frameCountH * frame_width, frame_index / frameCountH * frame_height, frame_width, frame_height, preTrans, dest_x, dest_y);
    }

    /**
     * Rolls 0..99 and returns the first index whose running weight total exceeds the roll; for
     * weights {20, 30, 50} a roll of 35 passes 20 but not 50, giving 1. If the weights total less
     * than 100 and the roll falls past them, the result is a uniform random index when useFallback
     * is set, and -1 otherwise.
     */
    public static int pickWeightedIndex(final byte[] weights, final boolean useFallback) {
        int weightParam = randomPercent();
        int totalWeight = 0;
        for (int j = 0; j < weights.length; ++j) {
            totalWeight += weights[j];
            if (weightParam < totalWeight) {
                return j;
            }
        }
        return useFallback ? randomInRange(0, weights.length) : -1;
    }

    /**
     * The result lies in [min, max) when max > min and in (max, min] when max < min; (-2, 2)
     * yields -2 through 1, and (5, 2) yields 3 through 5.
     */
    public static int randomInRange(final int min, final int max) {
        if (max == min) {
            return min;
        }
        if (max < min) {
            return min - Math.abs(ImageUtil.random.nextInt()) % (min - max);
        }
        return min + Math.abs(ImageUtil.random.nextInt()) % (max - min);
    }

    public static int randomPercent() {
        return Math.abs(ImageUtil.random.nextInt()) % 100;
    }

    /**
     * Each character's offset from '0' is its frame index, so str must hold only characters that
     * index frames in image; glyphs are placed frame_width + spacing apart and use the full image
     * height.
     */
    public static void drawDigits(final Graphics g, final Image image, final String str, final int x, final int y, final int frame_width, final int spacing) {
        final int fh = image.getHeight();
        for (int i = 0; i < str.length(); ++i) {
            drawFrame(g, image, str.charAt(i) - '0', frame_width, fh, 0, x + i * (frame_width + spacing), y);
        }
    }

    /**
     * Source x is ((c - '0') % fw) * fw on a single-row strip, so with fw 10 the digit 3 reads
     * from x 30; each glyph is blended with the given alpha.
     */
    public static void drawDigitStrip(final Graphics g, final Image image, final String str, final int x, final int y, final int fw, final int spacing, final int alpha) {
        final int fh = image.getHeight();
        for (int i = 0; i < str.length(); ++i) {
            drawImageAlpha(g, image, (str.charAt(i) - '0') % fw * fw, 0, fw, fh, 0, x + i * (fw + spacing), y, alpha);
        }
    }

    /**
     * The clip is set before the alpha test, so it stays changed even when nothing is drawn. A
     * partly transparent color is drawn as one cached width-by-1 RGB image repeated on each row,
     * and cachedRow[0] serves as the key for the cached color.
     */
    public static void fillAlphaRect(final Graphics g, final int argb, final int rectX, final int rectY, final int width, final int height) {
        g.setClip(rectX, rectY, width, height);
        final int alpha = argb >>> 24;
        if (alpha == 0) {
            return;
        }
        if (alpha == 255) {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(rectX, rectY, width, height);
            return;
        }
        boolean create = false;
        if (ImageUtil.cachedRow == null) {
            create = true;
        } else if (width != ImageUtil.cachedRow.length || argb != ImageUtil.cachedRow[0]) {
            create = true;
        }
        if (create) {
            ImageUtil.cachedRow = new int[width];
            for (int j = 0; j < width; ++j) {
                ImageUtil.cachedRow[j] = argb;
            }
            ImageUtil.cachedImage = Image.createRGBImage(ImageUtil.cachedRow, width, 1, true);
        }
        for (int j = 0; j < height; ++j) {
            g.drawImage(ImageUtil.cachedImage, rectX, rectY + j, ImageUtil.anchor);
        }
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: a at (0,0,10,10)
     * and b at (10,0,5,5) overlap because bX 10 <= aX+aW 10.
     */
    public static boolean rectsOverlap(final int aX, final int aY, final int aW, final int aH, final int bX, final int bY, final int bW, final int bH) {
        return bY + bH >= aY && bY <= aY + aH && bX + bW >= aX && bX <= aX + aW;
    }

    /**
     * Reads 64-byte chunks until end of stream, then closes in before returning, so the caller
     * must not use the stream afterwards.
     */
    public static byte[] readAllBytes(final InputStream in) throws IOException {
        ByteArrayOutputStream bo = null;
        bo = new ByteArrayOutputStream();
        int size = 0;
        final byte[] buffer = new byte[64];
        while ((size = in.read(buffer)) != -1) {
            bo.write(buffer, 0, size);
        }
        final byte[] data = bo.toByteArray();
        bo.close();
        bo = null;
        in.close();
        return data;
    }

    public static void printError(final Exception e) {
        e.printStackTrace();
    }

    /**
     * Reads a 4-byte length, then rebuilds the body between pngHeader and pngTrailer in one
     * buffer, which the platform decodes. Any failure, checked or not, is rethrown unchanged
     * through sneakyThrow.
     */
    public static Image loadPackedImage(final String fileName) {
        try {
            DataInputStream in = null;
            in = new DataInputStream("".getClass().getResourceAsStream(fileName));
            final byte[] szBuffer = new byte[4];
            in.readFully(szBuffer);
            // Big-endian: the bytes 00 00 01 2C give 300, and masking each byte with 0xFF stops
            // negative bytes from sign-extending.
            final int size = ((szBuffer[0] & 0xFF) << 24) + ((szBuffer[1] & 0xFF) << 16) + ((szBuffer[2] & 0xFF) << 8) + (szBuffer[3] & 0xFF);
            byte[] data = new byte[ImageUtil.pngHeader.length + size + ImageUtil.pngTrailer.length];
            System.arraycopy(ImageUtil.pngHeader, 0, data, 0, ImageUtil.pngHeader.length);
            System.arraycopy(ImageUtil.pngTrailer, 0, data, data.length - ImageUtil.pngTrailer.length, ImageUtil.pngTrailer.length);
            final int nCount = size / 100;
            final int nMod = size % 100;
            int offs = ImageUtil.pngHeader.length + size;
            // the packed body is stored in reverse order of 100-byte blocks
            if (nMod != 0) {
                // The remainder block comes first in the stream but belongs at the end of the
                // body; for size 250 the 50 remainder bytes go to [216, 266), then the loop fills
                // [116, 216) and [16, 116).
                in.readFully(data, offs -= nMod, nMod);
            }
            for (int i = nCount - 1; i >= 0; --i) {
                in.readFully(data, offs -= 100, 100);
            }
            in.close();
            in = null;
            final Image image = Image.createImage(data, 0, data.length);
            data = null;
            return image;
        } catch (Throwable t) {
            throw ImageUtil.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * A negative edgeColor means no edge, so the whole box is filled. Otherwise the fill is inset
     * by one pixel, and the edge is either a drawRect outline or four one-pixel strips that skip
     * the four corner pixels.
     */
    public static void drawBox(final Graphics g, final int x, final int y, final int width, final int height, final int fillColor, final int edgeColor, final boolean drawAsLines) {
        if (edgeColor < 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        } else {
            g.setColor(fillColor);
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(edgeColor);
            if (drawAsLines) {
                g.drawRect(x, y, width - 1, height - 1);
            } else {
                g.fillRect(x + 1, y, width - 2, 1);
                g.fillRect(x + 1, y + height - 1, width - 2, 1);
                g.fillRect(x, y + 1, 1, height - 2);
                g.fillRect(x + width - 1, y + 1, 1, height - 2);
            }
        }
    }

    /**
     * Returns the floor of the square root, built two bits at a time from bit 30 down; 24 gives 4
     * and 25 gives 5, and a negative input gives 0 because no trial is ever <= x.
     */
    public static final int integerSqrt(int x) {
        int result = 0;
        for (int bit = 1073741824; bit != 0; bit >>= 2) {
            final int trial = result + bit;
            result >>= 1;
            if (trial <= x) {
                x -= trial;
                result += bit;
            }
        }
        return result;
    }

    /**
     * Glyph width is the image width divided by the charset length, and each character is drawn
     * from its position in charset; characters not found leave a gap but still advance. The
     * alignment box is str.length()*frame_width + spacing wide, and the packed result of
     * getAlignOffset is split back into x and y.
     */
    public static void drawCharset(final Graphics g, final Image image, final String str, final String charset, final int x, final int y, final int anchor, final int spacing) {
        final int frame_width = image.getWidth() / charset.length();
        final int fh = image.getHeight();
        int offs = getAlignOffset(anchor, 0, str.length() * frame_width + spacing, fh);
        int char_x = x - ((offs & 0xFFFF0000) >> 16);
        final int char_y = y - (offs & 0xFFFF);
        final StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(str);
        final String str2 = stringbuffer.toString();
        for (int len = str2.length(), i = 0; i < len; ++i) {
            final int index = charset.indexOf(str2.charAt(i));
            if (index != -1) {
                drawImageRegion(g, image, index * frame_width, 0, frame_width, fh, 0, char_x, char_y);
            }
            char_x += frame_width + spacing;
        }
    }

    /**
     * Packs the x offset into the upper 16 bits and the y offset into the lower 16, using the
     * Graphics anchor bits: HCENTER halves the width, RIGHT takes the full width, VCENTER halves
     * the height, BOTTOM takes the full height, and BASELINE throws. A flip with bit 4 set swaps
     * width and height first; HCENTER|VCENTER on 50 by 12 gives 25<<16 | 6.
     */
    public static int getAlignOffset(final int align, final int flip, int dst_w, int dst_h) {
        int xOff = 0;
        int yOff = 0;
        if ((flip & 0x4) != 0x0) {
            final int tmp = dst_w;
            dst_w = dst_h;
            dst_h = tmp;
        }
        if ((align & 0x40) != 0x0) {
            throw new IllegalArgumentException();
        }
        if ((align & 0x1) != 0x0) {
            xOff = dst_w >> 1;
        } else if ((align & 0x8) != 0x0) {
            xOff = dst_w;
        }
        if ((align & 0x2) != 0x0) {
            yOff = dst_h >> 1;
        } else if ((align & 0x20) != 0x0) {
            yOff = dst_h;
        }
        return xOff << 16 | yOff;
    }

    /**
     * Splits on '\n' and also breaks wherever the running count times the fixed character width
     * exceeds rightMargin, which is textWidth rounded down to a multiple of width, less one width.
     * With textWidth 100 and width 12 the margin is 84, so a break comes when the count reaches 8,
     * and the first segment holds the 7 characters before it.
     */
    public static String[] wrapText(final String text, final int textWidth, final int width) {
        final Vector v = new Vector();
        int rightMargin = textWidth / width * width - width;
        // The appended newline makes the loop emit the final line; newlines themselves are dropped
        // because the next line starts just after each one.
        String line = text + '\n';
        int line_from = 0;
        int line_to = 0;
        int line_width = 0;
        for (int i = 0; i < line.length(); ++i) {
            ++line_width;
            final boolean new_line = line.charAt(i) == '\n';
            boolean insert_line = line_width * width > rightMargin;
            if (new_line) {
                line_to = i;
                v.addElement(line.substring(line_from, line_to));
                line_from = line_to + 1;
                line_width = -1;
                insert_line = false;
            }
            if (insert_line) {
                line_to = i;
                v.addElement(line.substring(line_from, line_to));
                line_from = line_to;
                line_width = 0;
            }
        }
        final String[] rv = new String[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            rv[i] = v.elementAt(i).toString();
        }
        return rv;
    }

    /**
     * Returns an (x, y) move of about step pixels pointing from (x1, y1) toward (x0, y0), using a
     * unit vector scaled by 1024. For (3,4) from (0,0) with step 10, dist is 5, dx 614 and dy 819,
     * so the move is (5, 7) after the shifts round down; equal points give (0, 0).
     */
    public static int[] computeStep(final int x0, final int y0, final int x1, final int y1, final int step) {
        int dx = 0;
        int dy = 0;
        int dist = (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1);
        dist = integerSqrt(dist);
        if (dist != 0) {
            dx = ((x0 - x1) << 10) / dist;
            dy = ((y0 - y1) << 10) / dist;
        }
        final int[] moved = new int[2];
        moved[0] = step * dx >> 10;
        moved[1] = step * dy >> 10;
        return moved;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
