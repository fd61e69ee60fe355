package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {
   boolean active2;
   boolean paused = false;
   boolean dirty = false;
   public static String removeSkillLabel = "\u79FB\u9664\u6280\u80FD\uFF1A\n";
   public static String gainSilverText = "\u83B7\u5F97\u94F6\u4E24\uFF1A";
   public static String joinTeamText = "\u52A0\u5165\u961F\u4F0D";
   public static ActionFile buttonImages;
   private Menu menu;
   public static GameCanvas instance;
   int fadeElapsed;
   public static SkillData[] heroTemplates;
   public static ItemRecord2[] itemTable;
   public static ActionData[] armorDefs;
   public static SkillDescriptor[] buffTable;
   public static Item[] equipTemplates;
   public static EquipDef[] gemTemplates;
   public static FrameData[] formationTable;
   int selectedIndex3;
   int cursorX;
   public int boxWidth;
   public int boxX;
   public int boxY;
   public int delay;
   int cooldown;
   int defaultY = 232;
   int bobCounter;

   public short[] parseShortList(String text) {
      String[] parts = BitmapFont.split(text, ',');
      short[] values = new short[parts.length];

      for(int i = 0; i < parts.length; ++i) {
         values[i] = Short.parseShort(parts[i]);
      }

      return values;
   }

   public byte[] parseByteList(String text) {
      String[] parts = BitmapFont.split(text, ',');
      byte[] values = new byte[parts.length];

      for(int i = 0; i < parts.length; ++i) {
         values[i] = Byte.parseByte(parts[i]);
      }

      return values;
   }

   public void loadRoles(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         heroTemplates = new SkillData[count];

         for(int n = 0; n < count; ++n) {
            heroTemplates[n] = new SkillData();
            heroTemplates[n].code = data.readShort();
            heroTemplates[n].name = data.readUTF();
            heroTemplates[n].description = data.readUTF();
            heroTemplates[n].detailLines = BitmapFont.split(data.readUTF(), ';');
            heroTemplates[n].title = data.readUTF();
            heroTemplates[n].extraLines = BitmapFont.split(data.readUTF(), ';');
            heroTemplates[n].kind = data.readByte();
            heroTemplates[n].damagePercent = data.readShort();
            heroTemplates[n].qiGain = data.readShort();
            heroTemplates[n].qiDrain = data.readShort();
            heroTemplates[n].goldCost = data.readShort();
            heroTemplates[n].attackBonus = data.readShort();
            heroTemplates[n].killChance = data.readShort();
            heroTemplates[n].mode = data.readByte();
            heroTemplates[n].confuseChance = data.readShort();
            heroTemplates[n].stunChance = data.readByte();
            heroTemplates[n].dizzyChance = data.readByte();
            heroTemplates[n].poisonChance = data.readByte();
            heroTemplates[n].sleepChance = data.readByte();
            heroTemplates[n].chaosChance = data.readByte();
            heroTemplates[n].transformChance = data.readByte();
            heroTemplates[n].critBonus = data.readByte();
            heroTemplates[n].sneakItemChance = data.readByte();
            heroTemplates[n].attackPercentGain = data.readByte();
            heroTemplates[n].defensePercentGain = data.readByte();
            String[] rows = BitmapFont.split(data.readUTF(), ';');
            heroTemplates[n].healAmount = new short[rows.length][];

            for(int row = 0; row < rows.length; ++row) {
               heroTemplates[n].healAmount[row] = this.parseShortList(rows[row]);
            }
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadItems(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         itemTable = new ItemRecord2[count];

         for(int n = 0; n < count; ++n) {
            itemTable[n] = new ItemRecord2();
            itemTable[n].id = data.readShort();
            itemTable[n].title = data.readUTF();
            itemTable[n].description = data.readUTF();
            itemTable[n].tags = BitmapFont.split(data.readUTF(), ';');
            itemTable[n].kind = data.readByte();
            itemTable[n].level = data.readByte();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadSkills(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         armorDefs = new ActionData[count];

         for(int n = 0; n < count; ++n) {
            armorDefs[n] = new ActionData();
            armorDefs[n].id = data.readShort();
            armorDefs[n].name = data.readUTF();
            armorDefs[n].text = data.readUTF();
            armorDefs[n].lines = BitmapFont.split(data.readUTF(), ';');
            armorDefs[n].value = data.readInt();
            armorDefs[n].attack = data.readShort();
            armorDefs[n].defense = data.readShort();
            armorDefs[n].speed = data.readShort();
            armorDefs[n].kind = data.readByte();
            armorDefs[n].range = data.readShort();
            armorDefs[n].flagA = data.readByte();
            armorDefs[n].flagB = data.readByte();
            armorDefs[n].flagC = data.readByte();
            armorDefs[n].flagD = data.readByte();
            armorDefs[n].frameA = data.readByte();
            armorDefs[n].frameB = data.readByte();
            armorDefs[n].frameC = data.readByte();
            armorDefs[n].frameD = data.readByte();
            armorDefs[n].frameE = data.readByte();
            armorDefs[n].frameF = data.readByte();
            // each entry is "a,b|x0,y0,x1,y1,..."
            String[] entries = BitmapFont.split(data.readUTF(), ';');
            armorDefs[n].bytesA = new byte[entries.length];
            armorDefs[n].bytesB = new byte[entries.length];
            byte[][] pairs = new byte[entries.length][];

            for(int entry = 0; entry < entries.length; ++entry) {
               String[] halves = BitmapFont.split(entries[entry], '|');
               armorDefs[n].bytesA[entry] = this.parseByteList(halves[0])[0];
               armorDefs[n].bytesB[entry] = this.parseByteList(halves[0])[1];
               pairs[entry] = this.parseByteList(halves[1]);
            }

            int pairCount = pairs[0].length / 2;
            armorDefs[n].tableA = new byte[entries.length][pairCount];
            armorDefs[n].tableB = new byte[entries.length][pairCount];

            int row;
            int col;
            // split interleaved pairs into the two tables
            for(row = 0; row < armorDefs[n].tableA.length; ++row) {
               for(col = 0; col < armorDefs[n].tableA[row].length; ++col) {
                  armorDefs[n].tableA[row][col] = pairs[row][col * 2];
                  armorDefs[n].tableB[row][col] = pairs[row][col * 2 + 1];
               }
            }

            armorDefs[n].level = data.readByte();
            row = data.readByte();
            if(row == 0) {
               armorDefs[n].enabled = false;
            } else {
               armorDefs[n].enabled = true;
            }
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadBuffs(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         buffTable = new SkillDescriptor[count];

         for(int n = 0; n < count; ++n) {
            buffTable[n] = new SkillDescriptor();
            buffTable[n].code = data.readShort();
            buffTable[n].name = data.readUTF();
            buffTable[n].description = data.readUTF();
            buffTable[n].detailLines = BitmapFont.split(data.readUTF(), ';');
            buffTable[n].kind = data.readByte();
            buffTable[n].mode = data.readByte();
            buffTable[n].tier = data.readByte();
            buffTable[n].damagePercent = data.readShort();
            buffTable[n].qiGain = data.readShort();
            buffTable[n].battleQi = data.readShort();
            buffTable[n].goldCost = data.readShort();
            buffTable[n].dizzyChance = data.readByte();
            buffTable[n].poisonChance = data.readByte();
            buffTable[n].sleepChance = data.readByte();
            buffTable[n].killChance = data.readByte();
            buffTable[n].confuseChance = data.readByte();
            buffTable[n].transformChance = data.readByte();
            buffTable[n].sneakItemChance = data.readByte();
            buffTable[n].procPercent = data.readByte();
            buffTable[n].extraPercent = data.readByte();
            buffTable[n].healAmount = data.readInt();
            buffTable[n].healPercent = data.readByte();
            buffTable[n].speedGain = data.readByte();
            buffTable[n].attackPercentGain = data.readByte();
            buffTable[n].defensePercentGain = data.readByte();
            buffTable[n].critBonus = data.readByte();
            buffTable[n].spare1 = data.readByte();
            buffTable[n].spare2 = data.readByte();
            int flag = data.readByte();
            if(flag == 0) {
               buffTable[n].isRare = false;
            } else {
               buffTable[n].isRare = true;
            }

            flag = data.readByte();
            if(flag == 0) {
               buffTable[n].isGroup = false;
            } else {
               buffTable[n].isGroup = true;
            }

            buffTable[n].spare3 = data.readByte();
            buffTable[n].spare4 = data.readByte();
            buffTable[n].cooldown = data.readShort();
            buffTable[n].spare5 = data.readByte();
            buffTable[n].hitCount = data.readByte();
            // trailing text field is skipped
            data.readUTF();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadMonsters(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         equipTemplates = new Item[count];

         for(int n = 0; n < count; ++n) {
            equipTemplates[n] = new Item();
            equipTemplates[n].id = data.readShort();
            equipTemplates[n].name = data.readUTF();
            equipTemplates[n].slot = data.readByte();
            equipTemplates[n].price = data.readShort();
            String[] parts = BitmapFont.split(data.readUTF(), ';');
            equipTemplates[n].effects = new byte[parts.length];

            for(int part = 0; part < parts.length; ++part) {
               equipTemplates[n].effects[part] = Byte.parseByte(parts[part]);
            }

            equipTemplates[n].power = data.readShort();
            equipTemplates[n].rarity = data.readByte();
            equipTemplates[n].durability = data.readShort();
            equipTemplates[n].minLevel = data.readByte();
            equipTemplates[n].weight = data.readShort();
            equipTemplates[n].attack = data.readShort();
            equipTemplates[n].defense = data.readShort();
            equipTemplates[n].element = data.readByte();
            equipTemplates[n].magic = data.readByte();
            equipTemplates[n].luck = data.readByte();
            equipTemplates[n].stamina = data.readByte();
            int flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].stackable = false;
            } else {
               equipTemplates[n].stackable = true;
            }

            flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].tradable = false;
            } else {
               equipTemplates[n].tradable = true;
            }

            flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].sellable = false;
            } else {
               equipTemplates[n].sellable = true;
            }

            equipTemplates[n].value = data.readShort();
            // this flag is stored inverted: 0 means restricted
            flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].restricted = true;
            } else {
               equipTemplates[n].restricted = false;
            }

            equipTemplates[n].maxStack = data.readByte();
            equipTemplates[n].category = data.readByte();
            equipTemplates[n].description = data.readUTF();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadMaps(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         gemTemplates = new EquipDef[count];

         for(int n = 0; n < count; ++n) {
            gemTemplates[n] = new EquipDef();
            gemTemplates[n].id = data.readShort();
            gemTemplates[n].name = data.readUTF();
            gemTemplates[n].category = data.readByte();
            gemTemplates[n].level = data.readByte();
            gemTemplates[n].value = data.readInt();
            String[] parts = BitmapFont.split(data.readUTF(), ';');
            gemTemplates[n].bonuses = new byte[parts.length];

            for(int part = 0; part < parts.length; ++part) {
               gemTemplates[n].bonuses[part] = Byte.parseByte(parts[part]);
            }

            int flag = data.readByte();
            if(flag == 0) {
               gemTemplates[n].unique = false;
            } else {
               gemTemplates[n].unique = true;
            }

            gemTemplates[n].attack = data.readShort();
            gemTemplates[n].kind = data.readByte();
            gemTemplates[n].defense = data.readShort();
            gemTemplates[n].speed = data.readShort();
            gemTemplates[n].magic = data.readShort();
            gemTemplates[n].luck = data.readShort();
            gemTemplates[n].hp = data.readShort();
            gemTemplates[n].crit = data.readByte();
            gemTemplates[n].dodge = data.readByte();
            gemTemplates[n].intellect = data.readByte();
            gemTemplates[n].spirit = data.readByte();
            gemTemplates[n].stamina = data.readByte();
            gemTemplates[n].resistance = data.readByte();
            gemTemplates[n].weight = data.readByte();
            gemTemplates[n].durability = data.readByte();
            gemTemplates[n].rarity = data.readByte();
            gemTemplates[n].setId = data.readByte();
            gemTemplates[n].setName = data.readUTF();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadFormations(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         formationTable = new FrameData[count];

         for(int n = 0; n < count; ++n) {
            formationTable[n] = new FrameData();
            formationTable[n].index = data.readShort();
            formationTable[n].offset = data.readInt();
            formationTable[n].mode = data.readByte();
            formationTable[n].duration = data.readShort();
            formationTable[n].layer = data.readByte();
            short[][] grid = this.parseShortGrid(data.readUTF());
            formationTable[n].xs = grid[0];
            formationTable[n].ys = grid[1];
            grid = this.parseShortGrid(data.readUTF());
            formationTable[n].widths = grid[0];
            formationTable[n].heights = grid[1];
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

}
