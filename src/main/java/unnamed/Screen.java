/*
 * Static screen and input state shared by the whole game: two fonts, a clip rectangle applied to
 * any Graphics, a cache of loaded images and two pending key slots. Raw key codes are folded into
 * a compact range and -1 means no key. Codes 1–5 give 0–4, 6 and 7 give 9 and 10, digit codes
 * 48–57 give 11–20, and 35 and 42 give 21 and 22. consumeKey tests, and optionally clears, only
 * the primary slot.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen {
   public static int primaryKey = -1;
   public static int secondaryKey = -1;
   public static BitmapFont smallFont;
   public static BitmapFont largeFont;
   public static int clipX;
   public static int clipY;
   public static int clipW;
   public static int clipH;
   public static Hashtable imageCache = new Hashtable();

   /**
    * Must run before either font is used; the large font is loaded from the /12.fn resource.
    */
   public static void initFonts() {
      smallFont = new BitmapFont(Font.getFont(0, 0, Font.SIZE_SMALL));
      largeFont = new BitmapFont("/12.fn");
   }

   public static boolean isAvailable() {
      return true;
   }

   public static void setClipRect(int x, int y, int width, int height) {
      clipX = x;
      clipY = y;
      clipW = width;
      clipH = height;
   }

   /**
    * Anything outside 1–5 gives -1, so the setters then fall back to mapExtendedKey.
    */
   public static int mapKey(int keyCode) {
      switch(keyCode) {
      case 1:
         return 0;
      case 2:
         return 1;
      case 3:
         return 2;
      case 4:
         return 3;
      case 5:
         return 4;
      default:
         return -1;
      }
   }

   public static int mapExtendedKey(int keyCode) {
      switch(keyCode) {
      case 6:
         return 9;
      case 7:
         return 10;
      case 35:
         return 21;
      case 42:
         return 22;
      default:
         if (keyCode >= 48 && keyCode <= 57) {
            // For example, digit code 53 gives 11 + 5 = 16.
            return 11 + (keyCode - 48);
         } else {
            return -1;
         }
      }
   }

   public static void setPrimaryKey(int keyCode) {
      // The absolute value is taken, so a device code of -3 maps like 3 and gives 2.
      int key = Math.abs(keyCode);
      primaryKey = mapKey(key);
      if (primaryKey < 0) {
         primaryKey = mapExtendedKey(key);
      }

   }

   public static void setSecondaryKey(int keyCode) {
      int key = Math.abs(keyCode);
      secondaryKey = mapKey(key);
      if (secondaryKey < 0) {
         secondaryKey = mapExtendedKey(key);
      }

   }

   public static final boolean hasPrimaryKey() {
      return primaryKey >= 0;
   }

   public static final boolean hasSecondaryKey() {
      return secondaryKey >= 0;
   }

   /**
    * With consume true a match clears the primary slot, so the same press is handled only once.
    */
   public static final boolean consumeKey(int keyCode, boolean consume) {
      boolean matches = primaryKey == keyCode;
      if (consume && matches) {
         primaryKey = -1;
      }

      return matches;
   }

   public static void clearKeys() {
      primaryKey = -1;
      secondaryKey = -1;
   }

   public static void clearPrimary() {
      primaryKey = -1;
   }

   public static void clearSecondary() {
      secondaryKey = -1;
   }

   public static void applyClip(Graphics g) {
      g.setClip(clipX, clipY, clipW, clipH);
   }

   public static void fillClipRect(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(clipX, clipY, clipW, clipH);
   }

   public static Image getCachedImage(String resourcePath) {
      // Each path is loaded once; later calls return the cached Image object.
      if (imageCache.containsKey(resourcePath)) {
         return (Image)imageCache.get(resourcePath);
      } else {
         Image loaded = ImageUtil.loadImage(resourcePath);
         imageCache.put(resourcePath, loaded);
         return loaded;
      }
   }
}
