package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every map object. Subclasses supply the per-frame update, drawing with camera and screen
 * offsets, and a rectangle hit test.
 */
public abstract class GameObject {
   public byte direction;
   public int frameIndex;
   public int posX;
   public int posY;
   public int index;
   public int level;
   public byte facing;
   public boolean invincible;
   public boolean frozen;
   public boolean silenced;
   public boolean slowed;
   public boolean dizzy;
   public boolean poisoned;
   public int randomOffset;
   // size of the map object's foot box at (posX, posY), used for walls and touching
   public int width;
   public int height;
   // a map monster the party has run into: it no longer blocks nor starts another battle
   public boolean removed;
   // the player cannot walk through it
   public boolean blocking;

   public void randomizeOffset() {
      this.randomOffset = ImageUtil.randomInRange(0, 100);
   }

   public abstract void update();

   public abstract void draw(Graphics g, int cameraX, int cameraY, int offsetX, int offsetY);

   public abstract boolean checkHit(int x, int y, int width, int height);

   /**
    * Maps a direction code to its reverse: 0↔1, 2↔3, 4↔6 and 5↔7. Any other value yields 0.
    */
   public static byte opposite(byte direction) {
      switch(direction) {
      case 0:
         return 1;
      case 1:
         return 0;
      case 2:
         return 3;
      case 3:
         return 2;
      case 4:
         return 6;
      case 5:
         return 7;
      case 6:
         return 4;
      case 7:
         return 5;
      default:
         return 0;
      }
   }
}
