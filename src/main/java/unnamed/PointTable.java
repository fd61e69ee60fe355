/*
 * Holds two lists of points given as "x,y" strings and turns each list into parallel short
 * coordinate arrays. parsePoints reads rawPoints into xCoords and yCoords, and parseAltPoints
 * reads rawAltPoints into altXCoords and altYCoords.
 */
package unnamed;

public class PointTable {
   public short originX;
   public short originY;
   public short[] xCoords;
   public short[] yCoords;
   public short[] altXCoords;
   public short[] altYCoords;
   public int flags;
   public String[] rawPoints;
   public String[] rawAltPoints;

   public void parsePoints() {
      // A null or empty raw array leaves the coordinate arrays as they were, which may be null.
      if (this.rawPoints != null && this.rawPoints.length > 0) {
         int count = this.rawPoints.length;
         this.xCoords = new short[count];
         this.yCoords = new short[count];

         for(int i = 0; i < this.rawPoints.length; ++i) {
            String[] parts = BitmapFont.split(this.rawPoints[i], ',');
            // Each entry needs two comma-separated integers, else parsing throws; the cast to
            // short wraps values beyond the short range.
            this.xCoords[i] = (short)Integer.parseInt(parts[0]);
            this.yCoords[i] = (short)Integer.parseInt(parts[1]);
         }
      }

   }

   public void parseAltPoints() {
      if (this.rawAltPoints != null && this.rawAltPoints.length > 0) {
         int count = this.rawAltPoints.length;
         this.altXCoords = new short[count];
         this.altYCoords = new short[count];

         for(int i = 0; i < this.rawAltPoints.length; ++i) {
            String[] parts = BitmapFont.split(this.rawAltPoints[i], ',');
            this.altXCoords[i] = (short)Integer.parseInt(parts[0]);
            this.altYCoords[i] = (short)Integer.parseInt(parts[1]);
         }
      }

   }
}
