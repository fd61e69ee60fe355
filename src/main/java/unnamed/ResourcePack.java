/*
 * Reads a packed resource file into memory once and then serves its entries by name, either as raw
 * bytes or decoded into an Image. The file is an int entry count followed, for each entry, by a
 * UTF name, an int byte length and that many bytes, all read with DataInputStream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResourcePack {
   private Hashtable entries = new Hashtable();

   public ResourcePack(String resourcePath) {
      InputStream stream = null;
      DataInputStream input = null;

      try {
         try {
            stream = this.getClass().getResourceAsStream(resourcePath);
            input = new DataInputStream(stream);
            int entryCount = input.readInt();

            for(int index = 0; index < entryCount; ++index) {
               String entryName = input.readUTF();
               int size = input.readInt();
               byte[] data = new byte[size];
               input.readFully(data, 0, size);
               // A repeated name replaces the earlier entry's bytes.
               this.entries.put(entryName, data);
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }

      } finally {
         try {
            if (input != null) {
               input.close();
               input = null;
            }
         } catch (Exception exception5) {
            exception5.printStackTrace();
         }

         try {
            if (stream != null) {
               stream.close();
               stream = null;
            }
         } catch (Exception exception4) {
            exception4.printStackTrace();
         }

      }
   }

   public byte[] getBytes(String name) {
      if (this.entries.containsKey(name)) {
         byte[] data = (byte[])this.entries.get(name);
         return data;
      } else {
         // An unknown name gives null rather than an exception, and getImage does the same.
         return null;
      }
   }

   public Image getImage(String name) {
      if (this.entries.containsKey(name)) {
         byte[] data = (byte[])this.entries.get(name);
         return Image.createImage(data, 0, data.length);
      } else {
         return null;
      }
   }
}
