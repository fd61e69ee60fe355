/*
 * Drifting particle sprite. Each update moves it up one pixel and sideways by its random
 * horizontal speed. The upward step happens every tick when its vertical speed is positive,
 * otherwise only on even values of ImageUtil.tick. Once it rises above y = 0 it is finished for
 * good, and update and draw then do nothing. It draws one of three equal-width frames from
 * GameCanvas.dotImage and never reports a hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Effect extends GameObject {
   int imageIndex;
   int speedX;
   int speedY;
   int lifespan;
   int age;
   public boolean finished;

   public Effect(int imageIndex, int x, int y) {
      this.imageIndex = imageIndex;
      this.posX = x;
      this.posY = y;
      this.reset();
   }

   public void reset() {
      this.speedX = ImageUtil.randomInRange(-1, 2);
      this.speedY = ImageUtil.randomInRange(0, 2);
      this.lifespan = ImageUtil.randomInRange(20, 40);
      this.age = 0;
   }

   public void update() {
      if (!this.finished) {
         if (this.posY < 0) {
            this.finished = true;
         } else {
            if (this.speedY > 0 || ImageUtil.tick % 2 == 0) {
               --this.posY;
            }

            this.posX += this.speedX;
            ++this.age;
            if (this.age > this.lifespan) {
               // Only speeds, lifespan and age are re-rolled here; the position is kept, so the
               // particle keeps rising from where it is.
               this.reset();
            }

         }
      }
   }

   public void draw(Graphics g, int cameraX, int cameraY, int offsetX, int offsetY) {
      if (!this.finished) {
         int drawX = this.posX - cameraX + offsetX;
         int drawY = this.posY - cameraY + offsetY;
         int patchWidth = GameCanvas.dotImage.getWidth() / 3;
         int patchHeight = GameCanvas.dotImage.getHeight();
         ImageUtil.drawFrame(g, GameCanvas.dotImage, this.imageIndex, patchWidth, patchHeight, this.direction, drawX, drawY);
      }
   }

   public boolean checkHit(int x, int y, int width, int height) {
      return false;
   }
}
