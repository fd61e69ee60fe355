/*
 * Runs a screen-wide particle effect chosen by a numeric type, held entirely in static parallel
 * arrays. setType loads the frames for that type, sizes the arrays and scatters the particles;
 * update() then moves them once per frame, and render() draws them. Types 1, 2 and 4 work in
 * screen coordinates and respawn particles that leave through the left or bottom edge. Type 3
 * works in map coordinates from GameCanvas.camera, wraps clouds across the map width and draws
 * them relative to the camera. Call setType with a nonzero type before update or render, because
 * the arrays are null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Weather effects.
 */
public class WeatherEffect {
    /**
     * Effect code set by setType; 0 makes update and render return at once.
     */
    static byte type;
    /**
     * Particle count; every per-particle array is indexed 0..count-1 in parallel.
     */
    private static int count;
    static int[] xs;
    static int[] ys;
    static int[] variants;
    static int[] velX;
    static int[] velY;
    static int[] timers;
    public static Image[] frames;

    /**
     * Stores count before sizing the arrays; a count of zero or less clears the arrays instead of
     * allocating them.
     */
    private static void allocate(final int count) {
        WeatherEffect.count = count;
        if (count <= 0) {
            xs = null;
            ys = null;
            variants = null;
            velX = null;
            velY = null;
            return;
        }
        xs = new int[WeatherEffect.count];
        ys = new int[WeatherEffect.count];
        variants = new int[WeatherEffect.count];
        velX = new int[WeatherEffect.count];
        velY = new int[WeatherEffect.count];
        timers = new int[WeatherEffect.count];
    }

    /**
     * Builds each frame name from GameCanvas.imageDirectory, a base name with an index and
     * GameCanvas.imageExt; a failed load leaves a null entry, since loadImage returns null. Types
     * 1, 2 and 4 scatter particles inside Screen.clipW by Screen.clipH, and any other code turns
     * the effect off.
     */
    public static void setType(final byte type) {
        WeatherEffect.type = type;
        switch (WeatherEffect.type) {
            case 1: {
                frames = new Image[4];
                for (int i = 0; i < 4; i++) {
                    frames[i] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("rain").append(i).append(GameCanvas.imageExt).toString());
                }
                allocate(40);
                for (int i = 0; i < WeatherEffect.count; i++) {
                    xs[i] = ImageUtil.randomInRange(10, Screen.clipW);
                    ys[i] = ImageUtil.randomInRange(10, Screen.clipH);
                    variants[i] = ImageUtil.randomInRange(0, 4);
                    // Every type 1 particle moves 3 pixels left per update and falls 3..9 pixels.
                    velX[i] = -3;
                    velY[i] = ImageUtil.randomInRange(3, 10);
                }
                break;
            }
            case 4: {
                frames = new Image[4];
                for (int i = 0; i < 4; i++) {
                    frames[i] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("s_").append(i + 1).append(GameCanvas.imageExt).toString());
                }
                allocate(15);
                for (int i = 0; i < WeatherEffect.count; i++) {
                    xs[i] = ImageUtil.randomInRange(10, Screen.clipW);
                    ys[i] = ImageUtil.randomInRange(10, Screen.clipH);
                    variants[i] = ImageUtil.randomInRange(0, 4);
                    timers[i] = ImageUtil.randomInRange(10, 20);
                    // The initial horizontal speed is -2..1; respawns in update later pick -2..-1.
                    velX[i] = ImageUtil.randomInRange(-2, 2);
                    velY[i] = ImageUtil.randomInRange(1, 4);
                }
                break;
            }
            case 2: {
                frames = new Image[3];
                for (int i = 0; i < 3; i++) {
                    frames[i] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("snow").append(i).append(GameCanvas.imageExt).toString());
                }
                allocate(40);
                for (int i = 0; i < WeatherEffect.count; i++) {
                    xs[i] = ImageUtil.randomInRange(10, Screen.clipW);
                    ys[i] = ImageUtil.randomInRange(10, Screen.clipH);
                    variants[i] = ImageUtil.randomInRange(0, 3);
                    velX[i] = ImageUtil.randomInRange(-2, 0);
                    velY[i] = ImageUtil.randomInRange(1, 4);
                }
                break;
            }
            case 3: {
                frames = new Image[1];
                frames[0] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("yun").append(GameCanvas.imageExt).toString());
                final int tileW = 80;
                final int tileH = 50;
                // Places one cloud per four 80x50 cells of the map; an 800x500 map has 10 by 5
                // cells, giving 12 clouds, each at a random cell corner shifted by -30..29 and
                // -15..14.
                final int parNumW = GameCanvas.camera.mapWidth / tileW;
                final int parNumH = GameCanvas.camera.mapHeight / tileH;
                allocate(parNumW * parNumH / 4);
                System.out.println(new StringBuffer().append("ParNum === ").append(WeatherEffect.count).toString());
                for (int i = 0; i < WeatherEffect.count; i++) {
                    xs[i] = ImageUtil.randomInRange(0, parNumW) * tileW + ImageUtil.randomInRange(-30, 30);
                    ys[i] = ImageUtil.randomInRange(0, parNumH) * tileH + ImageUtil.randomInRange(-15, 15);
                    variants[i] = ImageUtil.randomInRange(0, 2);
                    // Maps 0 or 1 to -1 or +1, so each cloud drifts one pixel per step in a random
                    // direction.
                    velX[i] = ImageUtil.randomInRange(0, 2) * 2 - 1;
                    velY[i] = ImageUtil.randomInRange(0, 2) * 2 - 1;
                }
                break;
            }
            default: {
                frames = null;
                allocate(0);
                break;
            }
        }
    }

    /**
     * Moves each particle by its velocity once per call; for types 1, 2 and 4, a particle that has
     * reached the left edge or the bottom is respawned before it moves.
     */
    public static void update() {
        if (WeatherEffect.type == 0) {
            return;
        }
        if (WeatherEffect.type == 1) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                if (xs[i] <= 0 || ys[i] >= Screen.clipH) {
                    // Even-indexed particles reenter just above the top edge at y -20..-1, and odd
                    // ones just past the right edge; with the negative x and positive y speeds
                    // picked below, both drift down and left into view.
                    if ((i & 0x1) == 0x0) {
                        xs[i] = ImageUtil.randomInRange(20, Screen.clipW);
                        ys[i] = ImageUtil.randomInRange(-20, 0);
                    } else {
                        xs[i] = ImageUtil.randomInRange(Screen.clipW, Screen.clipW + 20);
                        ys[i] = ImageUtil.randomInRange(0, Screen.clipH - 20);
                    }
                    variants[i] = ImageUtil.randomInRange(0, 4);
                    velX[i] = -3;
                    velY[i] = ImageUtil.randomInRange(3, 10);
                }
                xs[i] += velX[i];
                ys[i] += velY[i];
            }
        } else if (WeatherEffect.type == 2) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                if (xs[i] <= 0 || ys[i] >= Screen.clipH) {
                    if ((i & 0x1) == 0x0) {
                        xs[i] = ImageUtil.randomInRange(20, Screen.clipW);
                        ys[i] = ImageUtil.randomInRange(-20, 0);
                    } else {
                        xs[i] = ImageUtil.randomInRange(Screen.clipW, Screen.clipW + 20);
                        ys[i] = ImageUtil.randomInRange(0, Screen.clipH - 20);
                    }
                    variants[i] = ImageUtil.randomInRange(0, 3);
                    velX[i] = ImageUtil.randomInRange(-2, 0);
                    velY[i] = ImageUtil.randomInRange(1, 4);
                }
                xs[i] += velX[i];
                ys[i] += velY[i];
            }
        } else if (WeatherEffect.type == 3) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                // slow clouds (variant 0) only move every other tick
                if (variants[i] != 0 || (ImageUtil.tick & 0x1) != 0x0) {
                    xs[i] += velX[i];
                    // A cloud that leaves the map on the side it is heading toward moves to just
                    // beyond the opposite side and picks a new speed variant.
                    if (velX[i] > 0 && xs[i] > GameCanvas.camera.mapWidth) {
                        xs[i] = -frames[0].getWidth();
                        variants[i] = ImageUtil.randomInRange(0, 2);
                    } else if (velX[i] < 0 && xs[i] < -frames[0].getWidth()) {
                        xs[i] = GameCanvas.camera.mapWidth;
                        variants[i] = ImageUtil.randomInRange(0, 2);
                    }
                }
            }
        } else if (WeatherEffect.type == 4) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                if (xs[i] <= 0 || ys[i] >= Screen.clipH) {
                    if ((i & 0x1) == 0x0) {
                        xs[i] = ImageUtil.randomInRange(20, Screen.clipW);
                        ys[i] = ImageUtil.randomInRange(-20, 0);
                    } else {
                        xs[i] = ImageUtil.randomInRange(Screen.clipW, Screen.clipW + 20);
                        ys[i] = ImageUtil.randomInRange(0, Screen.clipH - 20);
                    }
                    velX[i] = ImageUtil.randomInRange(-2, 0);
                    velY[i] = ImageUtil.randomInRange(1, 4);
                }
                // Each type 4 particle switches to a random frame 0..2 when its countdown drops
                // below zero, then waits another 5..9 updates.
                --timers[i];
                if (timers[i] < 0) {
                    variants[i] = ImageUtil.randomInRange(0, 3);
                    timers[i] = ImageUtil.randomInRange(5, 10);
                }
                xs[i] += velX[i];
                ys[i] += velY[i];
            }
        }
    }

    /**
     * Types 1, 2 and 4 draw each particle's variant frame at its screen position without a
     * transform; type 3 always draws frames[0].
     */
    public static void render(final Graphics g) {
        if (WeatherEffect.type == 0) {
            return;
        }
        Screen.applyClip(g);
        if (WeatherEffect.type == 1) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                ImageUtil.drawImageOriented(g, frames[variants[i]], xs[i], ys[i], 0);
            }
        } else if (WeatherEffect.type == 2) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                ImageUtil.drawImageOriented(g, frames[variants[i]], xs[i], ys[i], 0);
            }
        } else if (WeatherEffect.type == 3) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                // Skips clouds outside a 240 by 320 view placed at the camera position in map
                // coordinates, then draws the rest shifted by the camera offset.
                if (ImageUtil.rectsOverlap(GameCanvas.cameraX, GameCanvas.cameraY, 240, 320, xs[i], ys[i], frames[0].getWidth(), frames[0].getHeight())) {
                    ImageUtil.drawImageOriented(g, frames[0], xs[i] - GameCanvas.cameraX, ys[i] - GameCanvas.cameraY, 0);
                }
            }
        } else if (WeatherEffect.type == 4) {
            for (int i = 0; i < WeatherEffect.count; i++) {
                ImageUtil.drawImageOriented(g, frames[variants[i]], xs[i], ys[i], 0);
            }
        }
    }
}
