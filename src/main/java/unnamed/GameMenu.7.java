package unnamed;
import javax.microedition.lcdui.Image;

// Menu screen state machine: every dialog is a value of `state` on this one object.
// Screen.consumeKey(9, ...) is the confirm key, Screen.consumeKey(10, ...) the back key.
public class GameMenu {
  public boolean active;
  public static int screenHeight;
  public ResourcePack hud;
  public static final short[] thresholds = { 3000, 5000 };
  public static final String[] mainMenuItems = { "保存游戏", "读取进度", "游戏设置", "游戏帮助", "回主菜单" };
  public static final String[] statLabels = { "等级", "血", "攻", "防", "闪", "暴" };
  public static final String[] equipSlotNames = { "武", "防", "饰", "帽", "鞋" };
  public static final String[] equipSuffixes = { "器", "具", "品", "子", "子" };
  public static final String[] tabNames = { "物品", "特殊", "任务" };
  public static final String[] upgradeOptions = { "升级", "取消" };
  public static final String[] useOptions = { "使用", "升级", "取消" };
  public static final String[] useCancelOptions = { "使用", "取消" };
  public static final String[] levelLabels = { "你正处于：", "下一级别：", "升级需潜能：" };
  public static final String[] gemLabels = { "二件:", "三件:", "四件:" };
  public static final String[] attributeNames2 = { "生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷" };
  public static final String[] buySellOptions = { "购买", "出售" };
  public static final String[] elementNames = { "黄", "玄", "地", "天" };
  public static final String[] yesNoOptions = { "是", "否" };
  TextBox tooltip;
  public int menuCursor;
  private String[] itemNames = new String[4];
  private String[] bottomLabels = new String[4];
  ShopItem selectedItem;
  SkillDescriptor appliedSkill;
  ItemStack selectedEquip;
  public Image[] barImages;
  private int listIndex;          // currently shown party member
  ScrollMenu attributeScroll;
  public int[] currentStats;      // stat panel of the selected item
  InfoPanel infoPanel;
  public int experiencePool;      // option cursor of the skill action dialog
  public int hoverPlayer;         // chosen target member
  private int selectedSlot = 0;   // selected entry of the removed-units list
  private int cursorRow;          // cursor of the equip/upgrade/feed dialog
  private int cursorCol;          // cursor of the upgrade/back dialog
  private int bagTab;             // selected bag tab
  ScrollMenu bagChooser;
  private int feedTarget;         // selected feed tab
  ScrollMenu petItems;
  private int hintValue;          // cursor of the use/cancel dialog
  private String[] levelInfoLines = new String[3];
  public byte state;
  private int answerOffset;
  boolean canReturn;

  // Builds the cap warnings for the shown party member's stats.
  public String buildAttributeWarnings() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    player.recomputeStats();
    String warnings = "";
    if (player.maxHp >= 99899) warnings += "生命值上限为99999，超过不会再提升！\n";
    if (player.maxMp >= 99899) warnings += "真气值上限为99999，超过不会再提升！\n";
    if (player.maxDefense >= 9989) warnings += "攻击上限为9999,超过不会再提升！\n";
    if (player.maxSpeed >= 9989) warnings += "防御上限为9999,超过不会再提升！\n";
    if (player.maxMagic >= 99) warnings += "暴击上限为100,超过不会再提升！\n";
    if (player.maxLuck >= 99) warnings += "闪避上限为100,超过不会再提升！\n";
    return warnings;
  }


  public void onConfirm() {
    attributeScroll.refreshCursor();
    refreshStats();
    currentStats = computeStats(selectedItem.item);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (equipSelected()) {
        showEquipInfo();
        applyEquipChange();
        String message = buildAttributeWarnings();
        if (message.length() > 0)
          GameCanvas.instance.showMessage(message, (byte) 0, (byte) 0, false);
        state = 7;
      }
    } else if (Screen.consumeKey(10, true)) {
      showEquipInfo();
      state = 7;
    }
  }

  // Character list: RIGHT/FIRE switch members, confirm opens the member's skills, back returns to the menu.
  public void onNavigateList() {
    int size = GameCanvas.party.size();
    if (GameCanvas.isRightHeld()) {
      listIndex = wrapIndex(listIndex, size - 1, -1);
      buildSkillItems();
    } else if (GameCanvas.isFireHeld()) {
      listIndex = wrapIndex(listIndex, size - 1, 1);
      buildSkillItems();
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      selectSkill();
      state = 9;
    } else if (Screen.consumeKey(10, true)) {
      state = 0;
      if (canReturn) GameCanvas.instance.setFlying(canReturn);
      tooltip = null;
    }
  }

  // Skill panel: confirm opens the action dialog when the skill can be used or levelled.
  public void onEnterItem() {
    if (infoPanel != null) infoPanel.update();
    selectSkill();
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (hasSkillCharges() || canLevelSkill()) {
        experiencePool = 0;
        state = 10;
      } else
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      tooltip = null;
      state = 2;
    }
  }

  // Action dialog (use / level / cancel); the options depend on whether the skill can be used
  // and whether it can level. UP/DOWN walk the option list.
  public void onItemActions() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    if (GameCanvas.isUpHeld()) {
      if (hasSkillCharges()) {
        if (canLevelSkill())
          experiencePool = wrapIndex(experiencePool, useOptions.length - 1, -1);
        else
          experiencePool = wrapIndex(experiencePool, useCancelOptions.length - 1, -1);
      } else {
        experiencePool = wrapIndex(experiencePool, upgradeOptions.length - 1, -1);
      }
    } else if (GameCanvas.isDownHeld()) {
      if (hasSkillCharges()) {
        if (canLevelSkill())
          experiencePool = wrapIndex(experiencePool, useOptions.length - 1, 1);
        else
          experiencePool = wrapIndex(experiencePool, useCancelOptions.length - 1, 1);
      } else {
        experiencePool = wrapIndex(experiencePool, upgradeOptions.length - 1, 1);
      }
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (hasSkillCharges()) {
        if (canLevelSkill()) {
          switch (experiencePool) {
            case 0: // 使用
              if (player.mp < appliedSkill.qiGain)
                GameCanvas.instance.showMessage("真气不足!", (byte) 0, (byte) 0, false);
              else if (anyHpLow()) {
                hoverPlayer = 0;
                state = 12;
              } else
                GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
              break;
            case 1: // 升级
              createSkillTip();
              state = 11;
              break;
            case 2: // 取消
              state = 9;
              break;
          }
        } else { // 仅使用/取消
          switch (experiencePool) {
            case 0:
              if (player.mp < appliedSkill.qiGain)
                GameCanvas.instance.showMessage("真气不足!", (byte) 0, (byte) 0, false);
              else if (anyHpLow()) {
                hoverPlayer = 0;
                state = 12;
              } else
                GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
              break;
            case 1:
              state = 9;
              break;
          }
        }
      } else if (canLevelSkill()) { // 仅升级/取消
        switch (experiencePool) {
          case 0:
            createSkillTip();
            state = 11;
            break;
          case 1:
            state = 9;
            break;
        }
      } else {
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
      }
    } else if (Screen.consumeKey(10, true)) {
      experiencePool = 0;
      state = 9;
    }
  }

  // Skill level dialog: spend gold to replace the skill with its next level in place.
  public void onUpgradeItem() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (GameCanvas.bag.gold >= appliedSkill.cooldown) {
        int index = player.indexOfEffect(appliedSkill);
        player.removeEffect(appliedSkill);
        player.insertEffectAt(getNextSkill(appliedSkill), index);
        GameCanvas.bag.gold -= appliedSkill.cooldown;
        selectSkill();
        state = 9;
        GameCanvas.instance.showMessage("升级成功", (byte) 0, (byte) 0, false);
      } else if (GameCanvas.canAutoBuy) {
        try {
          GameCanvas.instance.showChoiceDialog("金钱不足!是否购买?", yesNoOptions, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else
        GameCanvas.instance.showMessage("金钱不足", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      experiencePool = 0;
      state = 9;
    }
  }

  // Pick the party member the skill is used on.
  public void onSlotSelect() {
    if (GameCanvas.isRightHeld())
      hoverPlayer = wrapIndex(hoverPlayer, GameCanvas.party.size() - 1, -1);
    else if (GameCanvas.isFireHeld())
      hoverPlayer = wrapIndex(hoverPlayer, GameCanvas.party.size() - 1, 1);
    else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true))
      useSkill();
    else if (Screen.consumeKey(10, true)) {
      hoverPlayer = 0;
      experiencePool = 0;
      state = 9;
    }
  }

  // Removed-units list: RIGHT/FIRE move the cursor, confirm opens the entry's actions,
  // back returns to the menu.
  public void onBagSelect() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.removedUnits.size() > 0) {
      if (GameCanvas.isRightHeld()) {
        selectedSlot = wrapIndex(selectedSlot, GameCanvas.removedUnits.size() - 1, -1);
        showPassiveSkill((Skill) GameCanvas.removedUnits.elementAt(selectedSlot), 0);
      } else if (GameCanvas.isFireHeld()) {
        selectedSlot = wrapIndex(selectedSlot, GameCanvas.removedUnits.size() - 1, 1);
        showPassiveSkill((Skill) GameCanvas.removedUnits.elementAt(selectedSlot), 0);
      } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
        state = 13;
        showPassiveSkill(skill, 0);
      } else if (Screen.consumeKey(10, true)) {
        state = 0;
        if (canReturn) GameCanvas.instance.setFlying(canReturn);
      }
    }
    if (Screen.consumeKey(10, true)) {
      state = 0;
      if (canReturn) GameCanvas.instance.setFlying(canReturn);
    }
  }

  // Action dialog of the selected entry: UP/DOWN move the cursor, confirm applies the action.
  public void onEquipAction() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isUpHeld()) {
      cursorRow = wrapIndex(cursorRow, 2, -1);
    } else if (GameCanvas.isDownHeld()) {
      cursorRow = wrapIndex(cursorRow, 2, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      switch (cursorRow) {
        case 0:
          if (PlayerState2.currentStage != null) {
            if (PlayerState2.currentStage.state.code == skill.state.code) {
              GameCanvas.instance.showMessage("卸下" + PlayerState2.currentStage.state.name, (byte) 0,
                  (byte) 2, false);
              PlayerState2.enterStage(-1);
            } else {
              PlayerState2.enterStage(selectedSlot);
              GameCanvas.instance.showMessage("装备" + PlayerState2.currentStage.state.name, (byte) 0, (byte) 2,
                  false);
            }
          } else {
            PlayerState2.enterStage(selectedSlot);
            GameCanvas.instance.showMessage("装备" + PlayerState2.currentStage.state.name, (byte) 0, (byte) 2,
                false);
          }
          break;
        case 1:
          if (skill.state.level >= skill.state.maxLevel) {
            GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
            break;
          }
          state = 16;
          break;
        case 2:
          showTabItem();
          state = -14;
          break;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 3;
    }
  }

  // Two-option dialog: UP/DOWN move the cursor, option 0 opens the upgrade, option 1 goes back.
  public void onUpgradeOption() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isUpHeld()) {
      cursorCol = wrapIndex(cursorCol, 1, -1);
    } else if (GameCanvas.isDownHeld()) {
      cursorCol = wrapIndex(cursorCol, 1, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      switch (cursorCol) {
        case 0:
          if (skill.state.level >= skill.state.maxLevel) {
            GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
            break;
          }
          state = 16;
          break;
        case 1:
          state = 13;
          break;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 3;
    }
  }

  // Upgrade confirm: spend gold to level up, or offer to buy when short of gold.
  public void onUpgradeConfirm() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (skill.state.level >= skill.state.maxLevel) {
        GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
        return;
      }
      if (GameCanvas.bag.gold >= skill.state.cost) {
        GameCanvas.bag.gold -= skill.state.cost;
        skill.levelUp();
        showPassiveSkill(skill, 0);
        state = 13;
        int tier = skill.state.level / 10;
        if (tier >= 12) tier = 11;
        int stage = tier / 3;
        int stars = skill.state.level % 10;
        int rank = new int[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 }[tier];
        String[] ranks = { "低", "中", "高" };
        if (skill.state.level >= 120) stars = 10;
        if (stars == 0)
          GameCanvas.instance.showMessage("升级成功!提升到" + elementNames[stage] + "阶" + ranks[rank] + "级",
              (byte) 0, (byte) 0, false);
        else
          GameCanvas.instance.showMessage(
              "升级成功!提升到" + elementNames[stage] + "阶" + ranks[rank] + "级" + stars + "星", (byte) 0, (byte) 0,
              false);
      } else if (GameCanvas.canAutoBuy) {
        try {
          GameCanvas.instance.showChoiceDialog("金钱不足!是否购买?", yesNoOptions, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        GameCanvas.instance.showMessage("金钱不足", (byte) 0, (byte) 0, false);
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 13;
    }
  }

  // Bag: RIGHT/FIRE switch tabs, confirm opens the tab's items, back returns to the menu.
  public void onBagAction() {
    if (GameCanvas.isRightHeld()) {
      bagTab = wrapIndex(bagTab, tabNames.length - 1, -1);
      showBagItem();
    } else if (GameCanvas.isFireHeld()) {
      bagTab = wrapIndex(bagTab, tabNames.length - 1, 1);
      showBagItem();
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      showBagItem();
      if (bagChooser.count > 0)
        state = 20;
      else
        GameCanvas.instance.showMessage("物品栏为空", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      tooltip = null;
      state = 0;
      if (canReturn) GameCanvas.instance.setFlying(canReturn);
    }
  }

  // Feed tabs: RIGHT/FIRE switch tabs, confirm opens the tab's items, back returns to the entry.
  public void onPetAction() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isRightHeld()) {
      feedTarget = wrapIndex(feedTarget, tabNames.length - 2, -1);
      showTabItem();
    } else if (GameCanvas.isFireHeld()) {
      feedTarget = wrapIndex(feedTarget, tabNames.length - 2, 1);
      showTabItem();
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      showTabItem();
      if (petItems.count > 0)
        state = 15;
      else
        GameCanvas.instance.showMessage("物品栏为空", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      tooltip = null;
      state = 13;
      showPassiveSkill(skill, 0);
    }
  }

  // Bag item list: confirm opens the use dialog (not for the third tab), back returns to the tabs.
  public void onBagUse() {
    bagChooser.refreshCursor();
    showBagItem();
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (bagTab != 2)
        state = 21;
      else
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      state = 4;
    }
  }

  // Feed item list: confirm prepares the chosen item for feeding, back returns to the feed tabs.
  public void onPetUse() {
    petItems.refreshCursor();
    showTabItem();
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (skill.state.level >= skill.state.maxLevel) {
        GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
        return;
      }
      if (feedTarget != 2) {
        try {
          showTabItem();
          if (feedTarget == 0)
            showFeedHint();
          else if (feedTarget == 1)
            showItemLevel(selectedItem, 1);
          state = -15;
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
      }
    } else if (Screen.consumeKey(10, true)) {
      showTabItem();
      state = -14;
    }
  }

  // Feed: consume one item of the selected tab and turn a quarter of its value into experience.
  // When the tab runs empty, report it and return to the feed tabs.
  public void onFeedPet() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (feedTarget == 0 && !GameCanvas.bag.getSlots()[feedTarget].isEmpty()) {
        short exp = (short) (selectedEquip.item.power / 4);
        GameCanvas.bag.removeItem(selectedEquip.item, -1);
        int gained = skill.addExp(exp);
        if (gained > 0)
          GameCanvas.instance
              .showMessage(skill.state.name + "提升了" + gained + "级", (byte) 0, (byte) 2, false);
      } else if (feedTarget == 1 && !GameCanvas.bag.getSlots()[feedTarget].isEmpty()) {
        short exp = (short) (selectedItem.item.kind / 4);
        GameCanvas.bag.removeItem(selectedItem.item, -1);
        int gained = skill.addExp(exp);
        if (gained > 0)
          GameCanvas.instance
              .showMessage(skill.state.name + "提升了" + gained + "级", (byte) 0, (byte) 2, false);
      }
      if (GameCanvas.bag.getSlots()[feedTarget].isEmpty()) {
        GameCanvas.instance.showMessage("没有可以喂养的物品", (byte) 0, (byte) 2, false);
        state = -14;
      } else {
        showTabItem();
        state = 15;
      }
    } else if (Screen.consumeKey(10, true)) {
      showTabItem();
      state = 15;
    }
  }

  // Use/cancel dialog of a bag item: UP/DOWN move the cursor, 使用 goes on to state 22.
  public void onSkillTab() {
    if (GameCanvas.isUpHeld()) {
      hintValue = wrapIndex(hintValue, useCancelOptions.length - 1, -1);
    } else if (GameCanvas.isDownHeld()) {
      hintValue = wrapIndex(hintValue, useCancelOptions.length - 1, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      switch (hintValue) {
        case 0:
          state = 22;
          break;
        case 1:
          state = 20;
          break;
        default:
          break;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 20;
    }
  }
}
