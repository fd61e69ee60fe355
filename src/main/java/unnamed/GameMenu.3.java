package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {
   public boolean active;
   public static int screenHeight;
   public static int panelWidth;
   public static int height;
   public static final int fontHeight = Screen.largeFont.getHeight();
   public static final String[] attributeNames = new String[]{"血", "蓝", "攻击", "防御", "闪避", "暴击"};
   public static final String[] equipSlotNames = new String[]{"武", "防", "饰", "帽", "鞋"};
   public static final String[] equipSuffixes = new String[]{"器", "具", "品", "子", "子"};
   public static final String[] tabNames = new String[]{"物品", "特殊", "任务"};
   public static final String[] attributeNames2 = new String[]{"生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷"};
   public static final String[] elementNames = new String[]{"黄", "玄", "地", "天"};
   TextBox tooltip;
   public int scrollOffset;
   SkillDescriptor equipItem;
   private int listIndex;
   private int gridIndex;
   Cursor bagCursor;
   public int[] heroStats = new int[6];
   public int[] currentStats;
   ScrollMenu attributeScroll;
   public int experience;
   public int hoverPlayer;
   public static final int[] arrowOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
   public byte state;
   public static final int[] barGradient = new int[]{616016, 1872759};
   public static final int[] barColors = new int[]{12563239, 14932035};
   private Image headerImage;
   private ActionFile titleLabel;
   private ActionFile levelDigitFont;
   private Image dotImage;
   private Image level3Image;
   private Image slotImage;
   private Image arrowImage;
   private Image digitImages;
   private Image lowerImage;
   private Image equalImage;
   private Image higherImage;
   private Image separatorImage;
   private Image[] characterIcons;
   private Image[] cornerImages;
   private Image fontImage;
   private Image skillImage;
   private ActionFile[] playerNameLabels;


   public void drawStats(Graphics graphics, int x, int y) {
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
      Screen.applyClip(graphics);
      graphics.setColor('\u2c57');
      graphics.fillRect(x, y, panelWidth, height);
      int upperHeight = 134;
      this.drawFrame(graphics, x + 1, y + 16, panelWidth - 2, upperHeight);
      this.drawFrame(graphics, x + 1, y + 16 + upperHeight, panelWidth - 2, height - upperHeight - 16);
      byte labelWidth = 75;
      byte rowHeight = 15;

      for(int label = 0; label < attributeNames.length; ++label) {
         this.drawLabelBox(graphics, attributeNames[label], x + panelWidth - labelWidth - 4, y + 16 + 33 + label * (rowHeight + 1), labelWidth, rowHeight);
      }

      int levelTens = player.level / 10;
      int levelUnits = player.level % 10;
      this.drawLabelBox(graphics, "", x + panelWidth - labelWidth - 4, y + 16 + 12, labelWidth, rowHeight + 5);
      this.levelDigitFont.drawFrame(graphics, levelTens, ImageUtil.tick, x + panelWidth - labelWidth + 6, y + 16 + rowHeight + 12, false);
      int frameWidth = this.level3Image.getWidth() / 10;
      int frameHeight = this.level3Image.getHeight();
      if(levelUnits > 0) {
         ImageUtil.drawFrame(graphics, this.level3Image, levelUnits - 1, frameWidth, frameHeight, 0, x + panelWidth - labelWidth + 28 + 8, y + 16 + 3);
         ImageUtil.drawFrame(graphics, this.level3Image, 9, frameWidth, frameHeight, 0, x + panelWidth - labelWidth + 28 + 8 + 8 * 2, y + 16 + 3);
      }

      int dotOffsetY = -2;
      int dotOffsetX = 0;

      // nine dots in two rows, lit up to the level's last digit
      for(int dot = 1; dot < 10; ++dot) {
         if(dot > 4) {
            dotOffsetY = 6;
            dotOffsetX = -37;
         }

         if(dot > levelUnits) {
            ImageUtil.drawFrame(graphics, this.dotImage, 0, 7, 7, 0, x + panelWidth - labelWidth + 28 + dot * 8 + dotOffsetX, y + 16 + rowHeight + dotOffsetY + 2);
         } else {
            ImageUtil.drawFrame(graphics, this.dotImage, 1, 7, 7, 0, x + panelWidth - labelWidth + 28 + dot * 8 + dotOffsetX, y + 16 + rowHeight + dotOffsetY + 2);
         }
      }

      byte statOffset = 16;
      Screen.applyClip(graphics);
      ImageUtil.drawImageOriented(graphics, this.separatorImage, x + panelWidth - labelWidth + 28 + 12, y + 16 + rowHeight + 8 + statOffset, 0);
      ImageUtil.drawImageOriented(graphics, this.separatorImage, x + panelWidth - labelWidth + 28 + 12, y + 16 + rowHeight + 24 + statOffset, 0);
      int hpWidth = ("" + player.hp).length() * 5;
      if(player.hp < this.heroStats[0]) {
         this.drawNumber(graphics, this.digitImages, player.hp, x + panelWidth - labelWidth + 39 - hpWidth - 1, y + 16 + rowHeight + 8 + statOffset);
      } else {
         this.drawNumber(graphics, this.equalImage, player.hp, x + panelWidth - labelWidth + 39 - hpWidth - 1, y + 16 + rowHeight + 8 + statOffset);
      }

      int mpWidth = ("" + player.mp).length() * 5;
      if(player.mp < this.heroStats[1]) {
         this.drawNumber(graphics, this.digitImages, player.mp, x + panelWidth - labelWidth + 39 - mpWidth - 1, y + 16 + rowHeight + 24 + statOffset);
      } else {
         this.drawNumber(graphics, this.equalImage, player.mp, x + panelWidth - labelWidth + 39 - mpWidth - 1, y + 16 + rowHeight + 24 + statOffset);
      }

      // stats are capped: hp/mp at 99999, attack/defense at 9999, the rest at 100
      int stat;
      if(this.state == 8) {
         // compare the stats with the selected item against the current ones
         for(stat = 0; stat < this.heroStats.length; ++stat) {
            if(stat != 0 && stat != 1) {
               if(stat == 2 || stat == 3) {
                  if(this.currentStats[stat] > 9999) {
                     this.currentStats[stat] = 9999;
                  }
               } else if(this.currentStats[stat] > 100) {
                  this.currentStats[stat] = 100;
               }
            } else if(this.currentStats[stat] > 99999) {
               this.currentStats[stat] = 99999;
            }

            if(stat > 1) {
               if(this.heroStats[stat] == this.currentStats[stat]) {
                  this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
               } else if(this.currentStats[stat] < this.heroStats[stat]) {
                  this.drawNumber(graphics, this.lowerImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
               } else if(this.currentStats[stat] > this.heroStats[stat]) {
                  this.drawNumber(graphics, this.higherImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
               }
            } else if(this.heroStats[stat] == this.currentStats[stat]) {
               this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            } else if(this.currentStats[stat] < this.heroStats[stat]) {
               this.drawNumber(graphics, this.lowerImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            } else if(this.currentStats[stat] > this.heroStats[stat]) {
               this.drawNumber(graphics, this.higherImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            }
         }
      } else {
         for(stat = 0; stat < this.heroStats.length; ++stat) {
            if(stat != 0 && stat != 1) {
               if(stat == 2 || stat == 3) {
                  if(this.heroStats[stat] > 9999) {
                     this.heroStats[stat] = 9999;
                  }
               } else if(this.heroStats[stat] > 100) {
                  this.heroStats[stat] = 100;
               }
            } else if(this.heroStats[stat] > 99999) {
               this.heroStats[stat] = 99999;
            }

            if(stat > 1) {
               this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            } else {
               this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            }
         }
      }

      this.drawPanelDecorations(graphics, x, y);
      ImageUtil.drawImageOriented(graphics, this.headerImage, x + (panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
      this.titleLabel.drawActionByIndex(graphics, 12, x + panelWidth / 2, y + 5, false);
      this.drawEquipment(graphics, x + 3, y + 16 + 3);
   }

   public void drawEquipment(Graphics graphics, int x, int y) {
      Screen.applyClip(graphics);
      byte boxWidth = 91;
      byte boxHeight = 127;
      graphics.setColor(801128);
      graphics.drawRect(x, y, boxWidth - 1, boxHeight - 2);
      graphics.setColor(1331343);
      graphics.drawLine(x, y + boxHeight - 1, x + boxWidth - 1, y + boxHeight - 1);
      this.drawTwoToneBox(graphics, x + 2, y + 2, boxWidth - 4, boxHeight - 5, barGradient);
      graphics.setColor(616016);
      byte footerHeight = 32;
      graphics.fillRect(x + 2, y + boxHeight - footerHeight - 4, boxWidth - 4, footerHeight);
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
      this.playerNameLabels[this.listIndex].drawFrame(graphics, 2, ImageUtil.tick, x + 37, y + boxHeight / 2 + 4, false);
      Screen.applyClip(graphics);
      this.drawTwoToneBox(graphics, x + 3, y + boxHeight - footerHeight - 3, boxWidth - 6, footerHeight / 2 - 1, barColors);
      int nameWidth = Screen.largeFont.stringWidth(player.template.name);
      Screen.largeFont.drawOutlinedString(graphics, player.template.name, x + 4 + (boxWidth - 6 - nameWidth) / 2, y + boxHeight - footerHeight - 3, 15728636, 11351, (byte)1);
      if(this.state == 1) {
         // the arrows around the name bounce while it is selected
         ImageUtil.drawImageOriented(graphics, this.arrowImage, x + 1 + (boxWidth - 6 - nameWidth) / 2 - this.arrowImage.getWidth() + arrowOffsets[ImageUtil.tick % arrowOffsets.length], y + boxHeight - footerHeight - 1, 0);
         ImageUtil.drawImageRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, x + 6 + (boxWidth - 6 - nameWidth) / 2 + nameWidth - arrowOffsets[ImageUtil.tick % arrowOffsets.length], y + boxHeight - footerHeight - 1);
      } else {
         ImageUtil.drawImageOriented(graphics, this.arrowImage, x + 1 + (boxWidth - 6 - nameWidth) / 2 - this.arrowImage.getWidth(), y + boxHeight - footerHeight - 1, 0);
         ImageUtil.drawImageRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, x + 6 + (boxWidth - 6 - nameWidth) / 2 + nameWidth, y + boxHeight - footerHeight - 1);
      }

      Screen.applyClip(graphics);
      this.drawLabelBox(graphics, "经验", x + 3, y + boxHeight - footerHeight / 2 - 3, boxWidth - 6, footerHeight / 2 - 1);
      this.drawNumber(graphics, this.digitImages, player.expToNext - player.exp, x + 40 + 3, y + boxHeight - footerHeight / 2 + 1);
      byte equipRowHeight = 28;

      for(int slot = 0; slot < 5; ++slot) {
         Screen.applyClip(graphics);
         int slotColumn = slot / 3;
         int slotRow = slot % 3;
         EquipDef equip = player.equipment[slot];
         ImageUtil.drawImageOriented(graphics, this.slotImage, x + 5 + slotColumn * 57, y + 6 + slotRow * equipRowHeight, 0);
         if(equip != null) {
            this.drawGradeSlot(graphics, x + 6 + slotColumn * 57, y + 7 + slotRow * equipRowHeight, equip.critBonus, equip.defensePercentGain);
         }
      }

      Screen.applyClip(graphics);
      byte slotSize = 25;

      for(int gridRow = 0; gridRow < 2; ++gridRow) {
         for(int gridColumn = 0; gridColumn < 5; ++gridColumn) {
            ImageUtil.drawImageOriented(graphics, this.slotImage, x + gridColumn * slotSize + 23, y + 133 + gridRow * slotSize, 0);
         }
      }

      Vector items = GameCanvas.bag.getItemsForSlot(player.equipSlots[this.gridIndex]);

      // bag items for the selected slot, two rows visible at a time
      for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
         ShopItem entry = (ShopItem)items.elementAt(itemIndex);
         int itemColumn = itemIndex % 5;
         int itemRow = itemIndex / 5;
         int count = entry.count;
         int countWidth = ("" + entry.count).length() * 6 - (("" + entry.count).length() - 1);
         if(this.bagCursor.row > 1) {
            if(itemRow >= this.bagCursor.row - 1 && itemRow <= this.bagCursor.row) {
               this.drawGradeSlot(graphics, x + 24 + itemColumn * slotSize, y - (this.bagCursor.row - 1) * slotSize + 134 + itemRow * slotSize, entry.item.critBonus, entry.item.defensePercentGain);
               this.drawNumber(graphics, this.digitImages, count, x + 24 + itemColumn * slotSize + slotSize - 3 - countWidth, y - (this.bagCursor.row - 1) * slotSize + 134 + itemRow * slotSize + 8 + 7);
            }
         } else if(itemRow < 2) {
            this.drawGradeSlot(graphics, x + 24 + itemColumn * slotSize, y + 134 + itemRow * slotSize, entry.item.critBonus, entry.item.defensePercentGain);
            this.drawNumber(graphics, this.digitImages, count, x + 24 + itemColumn * slotSize + slotSize - 3 - countWidth, y + 134 + itemRow * slotSize + 8 + 7);
         }
      }

      ImageUtil.drawCharset(graphics, this.fontImage, equipSlotNames[this.gridIndex], "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 5, y + 138, 0, 0);
      ImageUtil.drawCharset(graphics, this.fontImage, equipSuffixes[this.gridIndex], "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 5, y + 138 + 15, 0, 0);
      byte scrollHeight = 42;
      int scrollSpacing = 25;
      int scrollRows = (items.size() - 1) / 5;
      if(scrollRows == 0) {
         scrollRows = 1;
      }

      this.drawScrollThumb(graphics, x + 30 + 5 * scrollSpacing, y + 133, scrollHeight, scrollRows, this.bagCursor.getPosition());
      Screen.applyClip(graphics);
      if(this.state == 7) {
         byte equipCellSize = 28;
         int equipColumn = this.gridIndex / 3;
         int equipRow = this.gridIndex % 3;
         Screen.applyClip(graphics);
         this.drawSelectionBorder(graphics, x + 3 + equipColumn * 57, y + 4 + equipRow * equipCellSize, equipCellSize, equipCellSize);
         if(GameCanvas.screenState == 8) {
            int tooltipY = y + 35 + equipRow * equipCellSize;
            int overflow = 0;
            // keep the tooltip inside the screen
            if(tooltipY + this.scrollOffset + 20 > screenHeight) {
               overflow = tooltipY + this.scrollOffset + 20 - screenHeight;
            }

            this.drawPortrait(graphics, x + 12, tooltipY - overflow);
         }
      } else if(this.state == 8) {
         if(this.bagCursor.row > 1) {
            this.drawSelectionBorder(graphics, x + 21 + this.bagCursor.column * slotSize, y + 131 + 1 * slotSize, 28, 28);
            if(GameCanvas.screenState == 8) {
               this.drawPortrait(graphics, x + 12, y + 115 + 1 * slotSize - this.scrollOffset - 5);
            }
         } else {
            this.drawSelectionBorder(graphics, x + 21 + this.bagCursor.column * slotSize, y + 131 + this.bagCursor.row * slotSize, 28, 28);
            if(GameCanvas.screenState == 8) {
               this.drawPortrait(graphics, x + 12, y + 115 + this.bagCursor.row * slotSize - this.scrollOffset - 5);
            }
         }
      }

   }

   public void drawPortrait(Graphics graphics, int x, int y) {
      if(this.tooltip != null) {
         GameCanvas.drawFrame(graphics, x, y, panelWidth - 30, this.scrollOffset + 20, true);
         Screen.applyClip(graphics);
         this.tooltip.draw(graphics, x + 10, y + 10);
      }

   }

   public void drawPartyPanel(Graphics graphics, int x, int y) {
      Screen.applyClip(graphics);
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
      graphics.setColor('\u2c57');
      graphics.fillRect(x, y, panelWidth, height);
      byte upperHeight = 122;
      this.drawFrame(graphics, x + 1, y + 16, panelWidth - 2, upperHeight);
      this.drawFrame(graphics, x + 1, y + 16 + upperHeight, panelWidth - 2, height - upperHeight - 16);
      if(this.tooltip != null) {
         this.tooltip.draw(graphics, x + 7 + 8, y + 16 + upperHeight + 2);
      }

      Screen.applyClip(graphics);
      int topFrameHeight = 54;
      this.drawInsetFrame(graphics, x + 3, y + 16 + 3, panelWidth - 6, topFrameHeight);
      this.drawInsetFrame(graphics, x + 3, y + 16 + 5 + topFrameHeight, panelWidth - 6, 59);
      int cardWidth = (panelWidth - 5) / 3;
      byte cardTopHeight = 31;
      byte cardBottomHeight = 34;

      for(int card = 0; card < 3; ++card) {
         this.drawTwoToneBox(graphics, x + 4 + card * (cardWidth - 1), y + 16 + 4, cardWidth, cardTopHeight, barGradient);
         graphics.setColor('\u2c57');
         graphics.fillRect(x + 4 + 1 + card * (cardWidth - 1), y + 16 + 4 + cardTopHeight, cardWidth - 1 - 1, cardBottomHeight - 15);
      }

      byte barWidth = 47;
      byte hpBarLength = 45;
      byte mpBarLength = 45;
      int mpTextWidth = 45;

      for(int member = 0; member < GameCanvas.party.size(); ++member) {
         Screen.applyClip(graphics);
         ImageUtil.drawImageOriented(graphics, this.characterIcons[member], x + 10 + member * (cardWidth - 1), y + 16 + 8, 0);
         PlayerState2 partyMember = (PlayerState2)GameCanvas.party.elementAt(member);
         Screen.applyClip(graphics);
         graphics.setColor(398111);
         graphics.fillRect(x + 9 + member * (cardWidth - 1), y + 16 + 41, barWidth, 5);
         graphics.fillRect(x + 9 + member * (cardWidth - 1), y + 16 + 38 + 11, barWidth, 5);
         Screen.applyClip(graphics);
         this.drawHpBar(graphics, x + 10 + member * (cardWidth - 1), y + 16 + 42, partyMember.hp * hpBarLength / partyMember.maxHp);
         this.drawMpBar(graphics, x + 10 + member * (cardWidth - 1), y + 16 + 50, partyMember.mp * mpBarLength / partyMember.maxMp);
         int hpWidth = ("" + partyMember.hp).length() * 5;
         this.drawNumber(graphics, this.digitImages, partyMember.hp, x + 8 + hpBarLength / 2 - hpWidth - 1 + member * (cardWidth - 1), y + 16 + 35);
         ImageUtil.drawImageOriented(graphics, this.separatorImage, x + 8 + hpBarLength / 2 + member * (cardWidth - 1) - 1, y + 16 + 35, 0);
         this.drawNumber(graphics, this.digitImages, partyMember.maxHp, x + 9 + hpBarLength / 2 + this.separatorImage.getWidth() - 2 + member * (cardWidth - 1), y + 16 + 35);
         int mpWidth = ("" + partyMember.mp).length() * 5;
         this.drawNumber(graphics, this.digitImages, partyMember.mp, x + 8 + mpTextWidth / 2 - mpWidth - 1 + member * (cardWidth - 1), y + 16 + 44);
         ImageUtil.drawImageOriented(graphics, this.separatorImage, x + 8 + mpTextWidth / 2 + member * (cardWidth - 1) - 1, y + 16 + 44, 0);
         this.drawNumber(graphics, this.digitImages, partyMember.maxMp, x + 9 + mpTextWidth / 2 + this.separatorImage.getWidth() - 2 + member * (cardWidth - 1), y + 16 + 44);
      }

      Screen.applyClip(graphics);
      byte cardSpacing = 56;
      int cardTop = 26;
      if(this.state == 2) {
         this.drawSelectionBorder(graphics, x + 3 + 2 + 2 + this.listIndex * cardSpacing, y + (cardTop - 6 + 1), cardSpacing - 4, cardTop + 1);
      }

      if(this.state == 12) {
         this.drawSelectionBorder(graphics, x + 3 + 2 + 2 + this.hoverPlayer * cardSpacing, y + (cardTop - 6 + 1), cardSpacing - 4, cardTop + 1);
      }

      int effectRowWidth = 150;
      byte effectRowHeight = 15;
      Screen.applyClip(graphics);

      for(int row = 0; row < 3; ++row) {
         this.drawBar(graphics, x + 3 + 3, y + 16 + 65 + row * (effectRowHeight + 1), effectRowWidth, effectRowHeight);
      }

      if(this.attributeScroll != null) {
         for(int row = 0; row < this.attributeScroll.getVisibleCount(); ++row) {
            int effectIndex = row + this.attributeScroll.getScrollOffset();
            SkillDescriptor effect = (SkillDescriptor)player.activeEffects.elementAt(effectIndex);
            Screen.applyClip(graphics);

            for(int pip = 0; pip < effect.spare5; ++pip) {
               ImageUtil.drawImageOriented(graphics, this.cornerImages[1], x + 105 + pip * 8, y + 16 + 69 + row * effectRowHeight, 0);
               if(pip < effect.spare1) {
                  ImageUtil.drawImageOriented(graphics, this.cornerImages[0], x + 105 + pip * 8, y + 16 + 69 + row * effectRowHeight, 0);
               }
            }

            ImageUtil.drawFrame(graphics, this.skillImage, effect.spare4, 12, 12, 0, x + 5 + 3, y + 16 + 67 + row * (effectRowHeight + 1));
         }

         int[] textColors = new int[]{16711500, 0, 1};
         int[] selectedColors = new int[]{16711500, 0, 1};
         if(this.state == 9 || this.state == 10) {
            selectedColors[0] = 16711680;
         }

         this.attributeScroll.paint(graphics, x + 32 + 3, y + 16 + 65, textColors, selectedColors, (byte)1);
         byte scrollHeight = 47;
         int scrollRows = this.attributeScroll.getItemCount() - 1;
         if(scrollRows == 0) {
            scrollRows = 1;
         }

         this.drawScrollThumb(graphics, x + 160, y + 16 + 65, scrollHeight, scrollRows, this.attributeScroll.getCursor());
      }

      if(this.state == 10) {
         this.drawMenu(graphics, x + 59, y + 75, this.experience);
      } else if(this.state == 12) {
         Screen.applyClip(graphics);
         if(this.equipItem.tier > 1) {
            for(int member = 0; member < GameCanvas.party.size(); ++member) {
            }
         }
      }

      this.drawPanelDecorations(graphics, x, y);
      Screen.applyClip(graphics);
      ImageUtil.drawImageOriented(graphics, this.headerImage, x + (panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
      this.titleLabel.drawActionByIndex(graphics, 13, x + panelWidth / 2, y + 5, false);
   }

}
