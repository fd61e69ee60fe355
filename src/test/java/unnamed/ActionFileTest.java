/*
 * Loads a small hand-built action file with ActionFile.loadFromBytes and checks what it reads:
 * part counts and part geometry, action sizes, bounding boxes with and without flipping, the base
 * offset, and motion frames with their flip and repeat flags. It also checks that the loader gives
 * null when the image array's length differs from the file's.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ActionFileTest {

    // one image with one part, one action drawing that part, one motion of that action
    private static final byte[] A2 = {
        1, 0, 1, 0, 2, 0, 3, 4, 5,
        0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 7,
        10, 20, 0, 1, 1, 0, 0, 0, 0, 0, 0, 3, 1 };

    @Test
    public void readsPartsActionsAndMotions() {
        ActionFile af = ActionFile.loadFromBytes(A2, new Image[1]);
        assertEquals(1, af.partCounts[0]);
        assertEquals(3, af.parts[0][0].y);
        assertEquals(5, af.parts[0][0].height);
        assertEquals(1, af.actions[0].size);
        assertEquals(7, af.getBoundBox(af.actions[0], false).height);
        assertEquals(10, af.baseX);
        assertEquals(1, af.frames[0].size);
        assertTrue(af.frames[0].flipX[0] && af.frames[0].flipY[0] && af.frames[0].repeat);
        assertEquals(-6 + 10, af.getBoundBox(af.actions[0], true).x);
    }

    @Test
    public void refusesAFileForAnotherNumberOfImages() {
        // The same bytes with a two-slot image array: only the array length differs from the first
        // test.
        assertNull(ActionFile.loadFromBytes(A2, new Image[2]));
    }
}
