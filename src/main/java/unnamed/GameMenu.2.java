package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameMenu {
  public static int screenWidth;
  public static int screenHeight;
  public static int panelWidth;
  public static int height;
  public static final int fontHeight = Screen.largeFont.getHeight();
  public static final String[] mainMenuItems = { "保存游戏", "读取进度", "游戏设置",
      "游戏帮助", "回主菜单" };
  public static final String[] statLabels = { "等级", "血", "攻", "防", "闪"
      , "暴" };
  public static final String[] equipSlotNames = { "武", "防", "饰", "帽", "鞋" };
  public static final String[] tabNames = { "物品", "特殊", "任务" };
  public static final String[] upgradeOptions = { "升级", "取消" };
  public static final String[] useOptions = { "使用", "升级", "取消" };
  public static final String[] useCancelOptions = { "使用", "取消" };
  public static final String[] levelLabels = { "你正处于：", "下一级别：", "升级需潜能：" };
  public static final String[] gemLabels = { "二件:", "三件:", "四件:" };
  public static final String[] attributeNames2 = { "生命", "真气", "攻击力", "防御力",
      "闪避", "暴击", "敏捷" };
  public static final String[] divineSkillLabels = { "神器技能：", "初阶:", "中阶:"
      , "高阶:" };
  public static final String[] levelNames = { "（初阶）", "（中阶）", "（高阶）" };
  public static final String[] buySellOptions = { "购买", "出售" };
  public static final String[] fighterRanks = { "斗者", "斗师", "大斗师", "斗灵",
      "斗王", "斗皇", "斗宗", "斗尊", "斗圣", "斗帝" };

  TextBox tooltip;
  public boolean active;
  public ResourcePack hud;
  public int scrollOffset;

  private String[] itemNames = new String[4];

  ShopItem selectedItem;
  SkillDescriptor equipItem;
  ItemStack selectedEquip;
  private int scrollOffset2;

  private int scrollMax;

  private int mainMenuIndex;

  private int listIndex;

  private int gridIndex;

  Cursor bagCursor;

  public int[] heroStats = new int[6];
  public String currentTitle;

  ScrollMenu attributeScroll;

  TextBox menuAnimator;

  public int hoverPlayer;

  private int bagTab;
  Cursor bagChooser;

  private int feedTarget;
  Cursor petItems;

  private ScrollMenu itemList;

  public int itemPage;

  private ScrollMenu colorSlider;

  public byte state;

  public static final String[] colorMarkupTags = { "<c=ffffff,000000,1>",
      "<c=05e200,000000,1>", "<c=8000af,000000,1>", "<c=ff6600,000000,1>" };
  public static final TextStyle defaultStyle = new TextStyle(0xFFFFFF, 0, (byte) 0);
  public boolean backgroundDrawn;
  private Vector entryList = new Vector();
  Cursor detailScrollBar;
  private int displayValue;
  private ActionFile titleLabel;
  byte[] data;

  public boolean canUse(ItemStack itemStack)
  {
    if ((itemStack.itemDef.effect > 0) && (!selectedEquip.itemDef.disabled)) {
      return true;
    }
    return false;
  }

  public void createSkillTip()
  {
    int width = panelWidth - 10;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;
    menuAnimator = new TextBox(getNextSkill(equipItem).describe(true), width, 
      Screen.largeFont, defaultStyle, (byte)1);

    menuAnimator.layout(120, lineHeight, 2);
  }

  private SkillDescriptor getNextSkill(SkillDescriptor skill)
  {
    return GameCanvas.buffTable[(skill.code + 1)];
  }

  // Stats the current hero would have with the given piece worn instead of the one of its type.
  public int[] computeStats(EquipDef equipDef)
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);

    EquipDef[] equipped = new EquipDef[5];
    for (int i = 0; i < equipped.length; i++) {
      equipped[i] = player.equipment[i];
      equipped[equipDef.slot] = equipDef;
    }

    int[] setBonus = computeSetBonus(equipped);

    int[] stats = new int[6];
    if (equipDef != null) {
      int[] oldBonus = new int[6];
      for (int i = 0; i < player.equipment.length; i++) {
        if ((player.equipment[i] != null) && 
          (player.equipment[i].equipType == equipDef.equipType)) {
          oldBonus[0] = player.equipment[i].hpBonus;
          oldBonus[1] = player.equipment[i].mpBonus;
          oldBonus[2] = player.equipment[i].defenseBonus;
          oldBonus[3] = player.equipment[i].speedBonus;
          oldBonus[4] = player.equipment[i].luckBonus;
          oldBonus[5] = player.equipment[i].magicBonus;
        }
      }

      stats[0] = (player.maxHp - oldBonus[0] + equipDef.hpBonus + setBonus[0]);
      stats[1] = (player.maxMp - oldBonus[1] + equipDef.mpBonus + setBonus[1]);
      stats[2] = (player.maxDefense - oldBonus[2] + equipDef.defenseBonus + setBonus[3]);
      stats[3] = (player.maxSpeed - oldBonus[3] + equipDef.speedBonus + setBonus[4]);
      stats[4] = (player.maxLuck - oldBonus[4] + equipDef.luckBonus + setBonus[5]);
      stats[5] = (player.maxMagic - oldBonus[5] + equipDef.magicBonus + setBonus[6]);

      if (player.equipHpBonus > 0) stats[0] = (player.maxHp - oldBonus[0] + equipDef.hpBonus + setBonus[0] - player.equipHpBonus);
      if (player.equipDefBonus > 0) stats[1] = (player.maxMp - oldBonus[1] + equipDef.mpBonus + setBonus[1] - player.equipDefBonus);
      if (player.equipSpdBonus > 0) stats[2] = (player.maxDefense - oldBonus[2] + equipDef.defenseBonus + setBonus[3] - player.equipSpdBonus);
      if (player.equipMagBonus > 0) stats[3] = (player.maxSpeed - oldBonus[3] + equipDef.speedBonus + setBonus[4] - player.equipMagBonus);
      if (player.equipLukBonus > 0) stats[4] = (player.maxLuck - oldBonus[4] + equipDef.luckBonus + setBonus[5] - player.equipLukBonus);
      if (player.equipCritBonus > 0) stats[5] = (player.maxMagic - oldBonus[5] + equipDef.magicBonus + setBonus[6] - player.equipCritBonus);

      if (stats[0] > 99999) stats[0] = 99999;
      if (stats[1] > 99999) stats[1] = 99999;
      if (stats[2] > 9999) stats[2] = 9999;
      if (stats[3] > 9999) stats[3] = 9999;
      if (stats[4] > 100) stats[4] = 100;
      if (stats[5] > 100) stats[5] = 100;
    }

    return stats;
  }

  public void refreshStats() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    heroStats[0] = player.maxHp;
    heroStats[1] = player.maxMp;
    heroStats[2] = player.maxDefense;
    heroStats[3] = player.maxSpeed;
    heroStats[4] = player.maxLuck;
    heroStats[5] = player.maxMagic;
  }

  public void showItemTip(ShopItem shopItem, int mode)
  {
    if (shopItem == null) return;

    byte quality = shopItem.item.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;

    tooltip = new TextBox(
      colorMarkupTags[quality] + shopItem.item.name + "（需" + 
      fighterRanks[(shopItem.item.requiredLevel / 10)] + "）" + "</c>" + "\n" + 
      shopItem.getDescription() + 
      currentTitle, width, Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.layout(scrollOffset, lineHeight, mode);
  }

  public void showItemLevel(ShopItem shopItem, int mode) {
    if (shopItem == null) return;

    byte quality = shopItem.item.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;

    String feedText = "喂养度: " + Integer.toString(shopItem.item.price / 5 * 1) + "点";

    tooltip = new TextBox(
      colorMarkupTags[quality] + shopItem.item.name + "（" + 
      "等级" + shopItem.item.requiredLevel + "）" + "</c>" + "\n" + 
      feedText, width, Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.layout(scrollOffset, lineHeight, mode);
  }

  public void showEquipInfo() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    EquipDef equipDef = player.equipment[gridIndex];

    if (equipDef != null) {
      selectedItem = new ShopItem(equipDef, 1);

      currentTitle = "";
      if (equipDef.setId != -1) {
        currentTitle += "\n" + colorMarkupTags[equipDef.quality] + "套装属性(额外增加)" + "</c>" + 
          "\n";
        // set bonuses already reached by the worn pieces are shown in green, the rest in grey
        for (int i = 0; i < gemLabels.length; i++) {
          if (player.countSetPieces(equipDef) == i + 2)
            currentTitle = currentTitle + gemLabels[i] + 
              "<c=05e300,000000,1>" + 
              describeStats(GameCanvas.findComboTemplate(selectedItem, i + 
              2)) + 
              "</c>" + "\n";
          else {
            currentTitle = currentTitle + gemLabels[i] + 
              "<c=7c7c7c,000000,1>" + 
              describeStats(GameCanvas.findComboTemplate(selectedItem, i + 
              2)) + 
              "</c>" + "\n";
          }
        }
        currentTitle = currentTitle.substring(0, currentTitle.length() - 1);
      }
      showItemTip(selectedItem, 1);
    } else {
      tooltip = null;
    }
  }

  public void showSetItems()
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    Vector vector = GameCanvas.bag.getItemsForSlot(player.slotTypes[gridIndex]);
    bagCursor.setCount(vector.size());

    if (!vector.isEmpty()) {
      selectedItem = ((ShopItem)vector.elementAt(bagCursor.getIndex()));

      currentTitle = "";
      if (selectedItem.item.setId != -1) {
        currentTitle = currentTitle + "\n" + 
          colorMarkupTags[selectedItem.item.quality] + "套装属性(额外增加)" + "</c>" + 
          "\n";
        for (int i = 0; i < gemLabels.length; i++) {
          currentTitle = currentTitle + gemLabels[i] + 
            "<c=7c7c7c,000000,1>" + 
            describeStats(GameCanvas.findComboTemplate(selectedItem, i + 
            2)) + "</c>" + "\n";
        }
        currentTitle = currentTitle.substring(0, currentTitle.length() - 1);
      }
      showItemTip(selectedItem, 1);
    } else {
      tooltip = null;
    }
  }

  public void showBagItem()
  {
    Vector vector = GameCanvas.bag.itemLists[bagTab];
    bagChooser.setCount(vector.size());

    if (!vector.isEmpty()) {
      selectedEquip = ((ItemStack)vector.elementAt(bagChooser.getIndex()));
      showEquipTip(selectedEquip, 1);
    } else {
      tooltip = null;
    }
  }

  public void showTabItem()
  {
    Vector vector = GameCanvas.bag.getFeedLists()[feedTarget];
    petItems.setCount(vector.size());

    if (feedTarget == 0) {
      if (!vector.isEmpty()) {
        selectedEquip = ((ItemStack)vector.elementAt(petItems.getIndex()));
        showPetFeed(selectedEquip, 1);
      } else {
        tooltip = null;
      }
    }
    else if (feedTarget == 1) {
      if (!vector.isEmpty()) {
        selectedItem = ((ShopItem)vector.elementAt(petItems.getIndex()));
        showItemLevel(selectedItem, 1);
      } else {
        tooltip = null;
      }
    }
  }

  public void showEquipTip(ItemStack itemStack, int mode)
  {
    if (itemStack == null) return;

    byte quality = itemStack.itemDef.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;

    String separator = "";
    if (itemStack.itemDef.kind == 2) {
      separator = "\n";
    }
    tooltip = new TextBox(
      colorMarkupTags[quality] + itemStack.itemDef.name + separator + 
      itemStack.itemDef.subtitle + "</c>" + 
      itemStack.getDescription(), width, Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.layout(scrollOffset, lineHeight, mode);
  }

  public void showPetFeed(ItemStack itemStack, int mode)
  {
    if (itemStack == null) return;

    byte quality = itemStack.itemDef.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;

    String feedText = "喂养度: " + Integer.toString(itemStack.itemDef.price / 4) + "点";

    tooltip = new TextBox(colorMarkupTags[quality] + itemStack.itemDef.name + "</c>" + 
      "\n" + feedText, width, 
      Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.layout(scrollOffset, lineHeight, mode);
  }

  public void showMessage(String text, int mode)
  {
    int width = panelWidth - 10;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;
    tooltip = new TextBox(text, width, Screen.largeFont, defaultStyle, (byte)1);

    tooltip.layout(height - 20, lineHeight, mode);
  }

  public void selectSkill()
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    if (attributeScroll == null) return;

    equipItem = ((SkillDescriptor)player.activeEffects.elementAt(attributeScroll.getSelectedIndex()));
    showSkill(equipItem, 1);
  }

  public void showSkill(SkillDescriptor skill, int mode)
  {
    int width = 150;
    int lineHeight = Screen.largeFont.getLineHeight() + 2;
    tooltip = new TextBox(skill.describe(true), width, Screen.largeFont, 
      defaultStyle, (byte)1);

    scrollOffset = 54;
    tooltip.layout(scrollOffset, lineHeight, mode);
  }

  public void showQuest()
  {
    if (GameCanvas.questLog.isEmpty()) return;

    showQuestTip((QueuedItem)GameCanvas.questLog.elementAt(itemPage), 1);
  }

  public void showQuestTip(QueuedItem quest, int mode)
  {
    int width = 150;
    int lineHeight = Screen.largeFont.getLineHeight() + 1;
    tooltip = new TextBox(quest.info.description, width, Screen.largeFont, 
      defaultStyle, (byte)1);

    scrollOffset = lineHeight * 3 + 10;
    tooltip.layout(scrollOffset, lineHeight, mode);
  }

  public void showEntry()
  {
    if (entryList.isEmpty()) return;

    Object entry = getSelectedEntry();
    if (entry instanceof ItemStack) {
      displayValue = ((ItemStack)entry).itemDef.price;
    } else if (entry instanceof ShopItem) {
      displayValue = ((ShopItem)entry).item.price;
    }
    if (state == 37 || state == 39) {
      displayValue /= 10;
    }
    showEntryTip(entry, 1);
  }

  public Object getSelectedEntry()
  {
    return entryList.elementAt(detailScrollBar.getIndex());
  }

  public void showEntryTip(Object entry, int mode)
  {
    String text = "";
    int value = 0;
    String extra = "";
    if (entry instanceof ItemStack) {
      String description = ((ItemStack)entry).getDescription();
      byte quality = ((ItemStack)entry).itemDef.quality;
      String name = ((ItemStack)entry).itemDef.name;
      int width = 170;
      int lineHeight = Screen.largeFont.getLineHeight() + 2;
      tooltip = new TextBox(colorMarkupTags[quality] + name + "</c>" + description, width, 
        Screen.largeFont, defaultStyle, (byte)1);
      scrollOffset = 60;
      tooltip.layout(scrollOffset, lineHeight, mode);
    } else if (entry instanceof ShopItem) {
      byte quality = ((ShopItem)entry).item.quality;
      short requiredLevel = ((ShopItem)entry).item.requiredLevel;
      String description = colorMarkupTags[quality] + ((ShopItem)entry).item.name + "（需" + 
        fighterRanks[requiredLevel / 10] + "）" + "</c>" + "\n" + 
        ((ShopItem)entry).getDescription();
      int width = 170;
      int lineHeight = Screen.largeFont.getLineHeight() + 2;
      tooltip = new TextBox(description, width, Screen.largeFont, defaultStyle, (byte)1);
      scrollOffset = 60;
      tooltip.layout(scrollOffset, lineHeight, mode);
    }
  }

  private void buildTaskList(Vector vector)
  {
    if (vector.isEmpty()) return;

    String[] labels = new String[vector.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = ((QueuedItem)vector.elementAt(i)).toString();
    }

    int size = vector.size();
    int rows = 6;
    int width = 150;
    int rowHeight = 17;
    if (size < rows) rows = size;
    itemList = new ScrollMenu(labels, width, rowHeight + 1, rows, 
      Screen.largeFont);

    itemPage = itemList.getSelectedIndex();
  }

  public boolean hasSkillCharges() {
    if ((equipItem.charges <= 0) && (equipItem.extraCharges <= 0)) {
      return false;
    }
    return true;
  }

  public boolean canLevelSkill() {
    if (equipItem.level < equipItem.maxLevel) {
      return true;
    }
    return false;
  }

  public boolean anyHpLow() {
    for (int i = 0; i < GameCanvas.party.size(); i++) {
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(i);
      if (player.hp < player.maxHp) {
        return true;
      }
    }
    return false;
  }

  public void buildSkillItems() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    if (!player.refreshActiveEffects()) return;
    if (player.activeEffects.isEmpty()) return;
    String[] labels = new String[player.activeEffects.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = ((SkillDescriptor)player.activeEffects.elementAt(i)).toString();
    }

    int rows = 3;
    if (rows > labels.length) rows = labels.length;
    attributeScroll = new ScrollMenu(labels, 134, 16, rows, 
      Screen.largeFont);
  }

  public boolean equipSelected()
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    if (player.level < selectedItem.item.requiredLevel) {
      GameCanvas.instance.showNotice("等级不足", (byte)0, (byte)0, false);
    }
    else if (selectedItem != null) {
      player.equip(gridIndex, selectedItem.item);
      player.recomputeStats();
      GameCanvas.instance.showNotice(player.template.name + "装备了" + 
        selectedItem.item.name, (byte)0, (byte)0, false);

      return true;
    }

    return false;
  }

  public void buildTaskItems() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(0);
    String[] labels = new String[GameCanvas.quickSlots.length - (player.selectedIndex + 1)];
    if (labels.length == 0) {
      colorSlider = null;
      return;
    }
    for (int i = 0; i < labels.length; i++) {
      labels[i] = GameCanvas.quickSlots[(i + (player.selectedIndex + 1))].name;
    }

    int rows = 3;
    if (rows > labels.length) rows = labels.length;

    colorSlider = new ScrollMenu(labels, 120, 25, rows, 
      Screen.largeFont);
  }

  public void resetAnim() {
    scrollOffset2 = 0;
    scrollMax = titleLabel.actions[mainMenuIndex].frameCount;
  }

  public String describeStats(Attributes attributes)
  {
    String text = "";
    if (attributes.hp > 0) {
      text = text + attributeNames2[0] + attributes.hp + "，";
    }
    if (attributes.mp > 0) {
      text = text + attributeNames2[1] + attributes.mp + "，";
    }
    if (attributes.attack > 0) {
      text = text + attributeNames2[2] + attributes.attack + "，";
    }
    if (attributes.defense > 0) {
      text = text + attributeNames2[3] + attributes.defense + "，";
    }
    if (attributes.dodge > 0) {
      text = text + attributeNames2[4] + attributes.dodge + "，";
    }
    if (attributes.crit > 0) {
      text = text + attributeNames2[5] + attributes.crit + "，";
    }
    if (attributes.agility > 0) {
      text = text + attributeNames2[6] + attributes.agility + "，";
    }
    return text.substring(0, text.length() - 1);
  }

  public void paintMenu(Graphics graphics)
  {
    if (!backgroundDrawn) {
      GameCanvas.instance.paintBackground(graphics);
    }
    int barWidth = 240;
    int x = (GameMenu.screenWidth - panelWidth) / 2;
    int y = (GameMenu.screenHeight - height) / 2;

    if (state < 35) {
      paintStatsPanel(graphics, (GameMenu.screenWidth - barWidth) / 2, 
        GameMenu.screenHeight - 32);
    }
    switch (state) {
    case 1:
    case 7:
    case 8:
      drawStats(graphics, x, y);
      break;
    case 2:
    case 9:
    case 10:
    case 12:
      drawPartyPanel(graphics, x, y); break;
    case 4:
    case 20:
    case 21:
    case 22:
      drawStatPanel(graphics, x, y); break;
    case 3:
    case 13:
    case 14:
    case 15:
    case 16:
    case -15:
    case -14:
      drawItemSlots(graphics, x, y);
      drawInventory(graphics, x, y);
      drawHighlight(graphics, x, y); break;
    case 5:
    case 23:
      drawSkillList(graphics, x, y); break;
    case 6:
      drawMainMenu(graphics, x, y); break;
    case 11:
      drawUpgrade(graphics, x, y); break;
    case 27:
      drawLevelPanel(graphics, x, y); break;
    case 28:
    case 29:
      drawTextPanel(graphics, x, y); break;
    case 30:
    case 31:
      drawMainMenu(graphics, x, y);
      drawDialog(graphics); break;
    case 32:
      drawMainMenu(graphics, x, y);
      int promptY = 320 - (Screen.largeFont.getLineHeight() + 20) >> 1;
      GameCanvas.instance.paintPrompt(graphics, 1, promptY); break;
    case 33:
      paintEquipDetail(graphics, x, y); break;
    case 34:
      paintReturnDialog(graphics, x, y); break;
    case 35:
      drawEntryGrid(graphics, x, y);
      drawShopPanel(graphics, x, y); break;
    case 36:
    case 37:
      drawEntryGrid(graphics, x, y);
      drawShopPanel(graphics, x, y); break;
    case 38:
    case 39:
      drawEntryGrid(graphics, x, y);
      drawShopPanel(graphics, x, y);
      drawMathProblem(graphics, x, y); break;
    }
  }

  public void paintStatsPanel(Graphics graphics, int x, int y)
  {
    y -= 16;

    int spacing = 27;

    int offset = 41;

    if (titleLabel != null) {
      int slot = 0; for (int count = 6; slot < count; slot++) {
        if (slot == mainMenuIndex)
        {
          // the selected entry plays its animation once, then switches to its highlighted action
          if (scrollOffset2 < scrollMax)
            titleLabel.drawFrame(graphics, slot, scrollOffset2, 
              x + offset + slot * spacing, 
              y + 20, false);
          else
            titleLabel.drawAction(graphics, slot + 6 + 12, x + offset + 
              slot * spacing, y + 20, false);
        }
        else
          titleLabel.drawAction(graphics, slot, x + offset + slot * spacing, y + 20, false);
      }
    }
  }
}
