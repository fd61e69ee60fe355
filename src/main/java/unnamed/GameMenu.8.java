package unnamed;

import java.util.Vector;

public class GameMenu {

    TextBox tooltip;
    public static int screenWidth;
    public static int screenHeight;
    public static int panelWidth;

    private ScrollMenu itemList;
    private ScrollMenu colorSlider;

    ItemStack selectedEquip;
    public int actionParam;

    private int arrowOffset;
    public int itemPage;
    private int scrollPos;
    public byte state;
    boolean canReturn;
    public boolean inShop;
    public boolean exitRequested;

    private int offsetX;
    private int displayValue;
    private int factorB;
    private int answerOffset;

    public static int height;
    public static final int fontHeight = Screen.largeFont.getHeight();

    public static final String[] mainMenuItems = {"\u4FDD\u5B58\u6E38\u620F", "\u8BFB\u53D6\u8FDB\u5EA6", "\u6E38\u620F\u8BBE\u7F6E", "\u6E38\u620F\u5E2E\u52A9", "\u56DE\u4E3B\u83DC\u5355"};
    public static final String[] levelLabels = {"\u4F60\u6B63\u5904\u4E8E\uFF1A", "\u4E0B\u4E00\u7EA7\u522B\uFF1A", "\u5347\u7EA7\u9700\u6F5C\u80FD\uFF1A"};
    public static final String[] attributeNames2 = {"\u751F\u547D", "\u771F\u6C14", "\u653B\u51FB\u529B", "\u9632\u5FA1\u529B", "\u95EA\u907F", "\u66B4\u51FB", "\u654F\u6377"};
    public static final String[] divineSkillLabels = {"\u795E\u5668\u6280\u80FD\uFF1A", "\u521D\u9636:", "\u4E2D\u9636:", "\u9AD8\u9636:"};
    public static final String[] yesNoOptions = {"\u662F", "\u5426"};

    public static final TextStyle defaultStyle = new TextStyle(0xFFFFFF, 0, (byte) 0);

    private Vector entryList = new Vector();
    Cursor detailScrollBar;

    /** Applies the selected bag item to the chosen party member. */
    public void useItem() {
        int n = GameCanvas.party.size() - 1;

        if (GameCanvas.isLeftPressed()) {
            arrowOffset = wrapIndex(arrowOffset, n, -1);
        } else if (GameCanvas.isRightPressed()) {
            arrowOffset = wrapIndex(arrowOffset, n, 1);
        } else if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 20;
            }
        } else if (arrowOffset < GameCanvas.party.size()) {
            PlayerState2 activeChar = (PlayerState2) GameCanvas.party.elementAt(arrowOffset);
            if (hasPositiveStats(selectedEquip)) {
                if ((selectedEquip.item.dizzyChance <= 0 || activeChar.baseDefense + activeChar.bonusAgility < 9999) &&
                        (selectedEquip.item.poisonChance <= 0 || activeChar.baseSpeed + activeChar.bonusIntellect < 9999) &&
                        (selectedEquip.item.tier <= 0 || activeChar.baseHp + activeChar.bonusStrength < 99999) &&
                        (selectedEquip.item.battleQi <= 0 || activeChar.baseMp + activeChar.bonusDefense < 99999) &&
                        (selectedEquip.item.cooldown <= 0 || activeChar.baseMagic + activeChar.bonusLuck < 100) &&
                        (selectedEquip.item.paralyzeChance <= 0 || activeChar.baseLuck + activeChar.bonusCrit < 100)
                ) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                        activeChar.recomputeStats();
                    }
                    else {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                        activeChar.recomputeStats();
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u5C5E\u6027\u5DF2\u6EE1\u65E0\u6CD5\u4F7F\u7528", (byte) 0, (byte) 0, false);
                }
            } else if (isEquippable(selectedEquip)) {
                if (activeChar.hp < activeChar.maxHp) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                    } else {
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u4E0D\u9700\u8981\u4F7F\u7528\u8FD9\u4EF6\u7269\u54C1", (byte) 0, (byte) 0, false);
                }
            } else if (canUse(selectedEquip)) {
                if (activeChar.mp < activeChar.maxMp) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                    } else {
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u4E0D\u9700\u8981\u4F7F\u7528\u8FD9\u4EF6\u7269\u54C1", (byte) 0, (byte) 0, false);
                }
            } else if (isUsable(selectedEquip)) {
                if (activeChar.applyBuff(selectedEquip)) {
                    GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                }
                else {
                    showBagItem();
                    state = 20;
                }
            } else if (selectedEquip.item.isConsumable) {
                // revival items only work on fallen members
                if (activeChar.hp <= 0) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                    }
                    else {
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u65E0\u6CD5\u4F7F\u7528!", (byte) 0, (byte) 0, false);
                }
            } else {
                GameCanvas.instance.showMessage("\u65E0\u6CD5\u4F7F\u7528!", (byte) 0, (byte) 0, false);
            }
        }

    }

    public void updateCultivationSelect() {
        PlayerState2 leader = (PlayerState2) GameCanvas.party.elementAt(0);
        colorSlider.update();
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                closeMenu();
                exitRequested = true;
            }
        } else if (leader.cultivationLevel < GameCanvas.cultivationLevels.length) {
            if (GameCanvas.inventory.potential >= GameCanvas.cultivationLevels[leader.cultivationLevel + 1].potentialCost) {
                if (colorSlider.getSelectedIndex() == 0) {
                    showInfoText(GameCanvas.instance.getCultivationDescription(leader.cultivationLevel + 1), 1);
                    state = 28;
                } else {
                    GameCanvas.instance.showMessage(new StringBuffer().append("\u8bf7\u5148\u4fee\u884c").append(colorSlider.getItemText(0)).toString(),
                            (byte) 0, (byte) 0, false);
                }
            } else {
                GameCanvas.instance.showMessage("\u6f5c\u80fd\u4e0d\u8db3!", (byte) 0, (byte) 0, false);
            }
        } else {
            showInfoText("\u606d\u559c\u60a8\uff0c\u4fee\u4e3a\u5df2\u7ecf\u4fee\u70bc\u81f3\u6700\u9ad8\uff0c\u60a8\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b!",
                    1);
            state = 29;
        }
    }

    public void updateCultivationConfirm() {
        PlayerState2 leader = (PlayerState2) GameCanvas.party.elementAt(0);
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                if (leader.cultivationLevel < GameCanvas.cultivationLevels.length - 1) {
                    state = 27;
                } else {
                    exitRequested = true;
                }
            }
        } else if (leader.cultivationLevel < GameCanvas.cultivationLevels.length - 1) {
            leader.cultivationLevel++;
            GameCanvas.inventory.potential -= GameCanvas.cultivationLevels[leader.cultivationLevel].potentialCost;
            leader.applyCultivationLevel(leader.cultivationLevel);
            leader.recomputeStats();
            refreshCultivationList();
            updateCultivationInfo();
            if (leader.cultivationLevel < GameCanvas.cultivationLevels.length - 1) {
                state = 27;
                GameCanvas.instance.showMessage("\u4fee\u70bc\u6210\u529f!", (byte) 0, (byte) 0, false);
            } else {
                showInfoText("\u606d\u559c\u60a8\uff0c\u4fee\u4e3a\u5df2\u7ecf\u4fee\u70bc\u81f3\u6700\u9ad8\uff0c\u60a8\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b!",
                        1);
                state = 29;
            }
        }
    }

    public void updateNotice() {
        if (GameCanvas.isConfirmPressed() || Screen.consumeKey(9, true) || Screen.consumeKey(10, true)) {
            exitRequested = true;
        }
    }

    public void updateSaveSlots() {
        GameCanvas.instance.slotList.update();
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 6;
            }
        } else {
            GameCanvas.instance.saveGame(GameCanvas.instance.slotList.getSelectedIndex());
            GameCanvas.instance.showMessage("\u4fdd\u5b58\u6210\u529f\uff01", (byte) 0, (byte) 0, false);
            state = 6;
        }
    }

    public void updateLoadSlots() {
        GameCanvas.instance.slotList.update();
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 6;
            }
        } else {
            if (GameCanvas.instance.saveSlotUsed[GameCanvas.instance.slotList.getSelectedIndex()]) {
                GameCanvas.instance.loadGame(GameCanvas.instance.slotList.getSelectedIndex());
                closeMenu();
                exitRequested = true;
            } else {
                GameCanvas.instance.showMessage("\u65e0\u8bb0\u5f55\uff01", (byte) 0, (byte) 0, false);
            }
            state = 6;
        }
    }

    /** Volume setting: steps of 20 between 0 and 100, wrapping at the ends. */
    public void updateVolume() {
        int oldVolume = GameCanvas.instance.volume;
        if (GameCanvas.isLeftPressed()) {
            if (GameCanvas.instance.volume == 0) {
                GameCanvas.instance.volume = 100;
            } else {
                GameCanvas.instance.volume -= 20;
                if (GameCanvas.instance.volume < 0) {
                    GameCanvas.instance.volume = 0;
                }
            }
        } else if (GameCanvas.isRightPressed()) {
            if (GameCanvas.instance.volume == 100) {
                GameCanvas.instance.volume = 0;
            } else {
                GameCanvas.instance.volume += 20;
                if (GameCanvas.instance.volume > 100) {
                    GameCanvas.instance.volume = 100;
                }
            }
        }
        if (oldVolume != GameCanvas.instance.volume) {
            if (GameCanvas.instance.volume == 0) {
                GameCanvas.instance.stopSound();
            } else {
                GameCanvas.instance.playSound();
            }
        }
        if (Screen.consumeKey(10, true)) {
            state = 6;
        }
    }

    public void updateItemsMenu() {
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                state = 0;
                if (canReturn) {
                    GameCanvas.instance.onMenuClosed(canReturn);
                }
            }
        } else {
            refreshItemPage();
            state = 23;
        }
    }

    public void updateItemPageList() {
        itemList.update();
        itemPage = itemList.getSelectedIndex();
        refreshItemPage();
        if (Screen.consumeKey(10, true)) {
            state = 5;
        }
    }

    /** Shop: switches between the buy tab (0) and the sell tab (1). */
    public void updateShopTabs() {
        if (GameCanvas.isLeftPressed()) {
            offsetX = wrapIndex(offsetX, 1, -1);
            if (offsetX == 0) {
                loadShopGoods((byte) actionParam);
                updateShopDetail();
            } else if (loadSellableItems()) {
                updateShopDetail();
            }
        } else if (GameCanvas.isRightPressed()) {
            offsetX = wrapIndex(offsetX, 1, 1);
            if (offsetX == 0) {
                loadShopGoods((byte) actionParam);
                updateShopDetail();
            } else if (loadSellableItems()) {
                updateShopDetail();
            }
        } else if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                entryList.removeAllElements();
                inShop = false;
                exitRequested = true;
            }
        } else {
            switch (offsetX) {
                case 0:
                    factorB = 1;
                    state = 36;
                    updateShopDetail();
                    break;
                case 1:
                    if (loadSellableItems()) {
                        factorB = 1;
                        state = 37;
                        updateShopDetail();
                        break;
                    }
                    GameCanvas.instance.showMessage("\u6ca1\u6709\u7269\u54c1\u53ef\u4ee5\u51fa\u552e", (byte) 0, (byte) 0, false);
                    break;
                default:
                    break;
            }
        }
    }

    public void updateBuyList() {
        detailScrollBar.update();
        updateShopDetail();
        int carried = 0;
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                state = 35;
            }
        } else {
            Object entry = getSelectedEntry();
            if (entry instanceof ItemStack) {
                carried = GameCanvas.inventory.countOf(((ItemStack) entry).item);
            } else if (entry instanceof EquipmentStack) {
                carried = GameCanvas.inventory.countOf(((EquipmentStack) entry).item);
            }
            if (carried >= 99) {
                GameCanvas.instance.showMessage("\u4f60\u65e0\u6cd5\u643a\u5e26\u66f4\u591a", (byte) 0, (byte) 0, false);
            } else {
                state = 38;
            }
        }
    }

    /** Buy quantity: up/down change the tens or units digit chosen with left/right. */
    public void updateBuyQuantity() {
        int carried = 0;
        Object entry = getSelectedEntry();
        if (entry instanceof ItemStack) {
            carried = GameCanvas.inventory.countOf(((ItemStack) entry).item);
        } else if (entry instanceof EquipmentStack) {
            carried = GameCanvas.inventory.countOf(((EquipmentStack) entry).item);
        }
        if (GameCanvas.isUpPressed()) {
            if (answerOffset == 0) {
                if (factorB < 90 - carried / 10 * 10) {
                    factorB += 10;
                }
                if (factorB > 90 - carried / 10 * 10) {
                    factorB = 90 - carried / 10 * 10;
                }
            } else if (answerOffset == 1 && factorB < 99 - carried) {
                factorB++;
            }
        } else if (GameCanvas.isDownPressed()) {
            if (answerOffset == 0) {
                if (factorB >= 10) {
                    factorB -= 10;
                }
            } else if (answerOffset == 1 && factorB > 1) {
                factorB--;
            }
        } else if (GameCanvas.isLeftPressed()) {
            answerOffset = wrapIndex(answerOffset, 1, -1);
        } else if (GameCanvas.isRightPressed()) {
            answerOffset = wrapIndex(answerOffset, 1, 1);
        } else if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                factorB = 1;
                state = 36;
            }
        } else if (GameCanvas.inventory.gold >= displayValue * factorB) {
            if (entry instanceof ItemStack) {
                GameCanvas.inventory.addItem(((ItemStack) entry).item, factorB);
            } else if (entry instanceof EquipmentStack) {
                GameCanvas.inventory.addItem(((EquipmentStack) entry).item, factorB);
            }
            GameCanvas.inventory.gold -= displayValue * factorB;
            displayValue = 0;
            factorB = 1;
            GameCanvas.instance.showMessage("\u8d2d\u4e70\u6210\u529f", (byte) 0, (byte) 0, false);
            state = 36;
        } else if (GameCanvas.purchaseEnabled) {
            try {
                GameCanvas.instance.showConfirm("\u91d1\u94b1\u4e0d\u8db3!\u662f\u5426\u8d2d\u4e70?", yesNoOptions, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GameCanvas.instance.showMessage("\u91d1\u94b1\u4e0d\u8db3", (byte) 0, (byte) 0, false);
        }
    }

    public void updateSellList() {
        detailScrollBar.update();
        updateShopDetail();
        if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                state = 35;
            }
        } else {
            state = 39;
        }
    }

    public void updateSellQuantity() {
        int carried = 0;
        Object entry = getSelectedEntry();
        if (entry instanceof ItemStack) {
            carried = GameCanvas.inventory.countOf(((ItemStack) entry).item);
        } else if (entry instanceof EquipmentStack) {
            carried = GameCanvas.inventory.countOf(((EquipmentStack) entry).item);
        }
        if (GameCanvas.isUpPressed()) {
            if (answerOffset == 0) {
                if (factorB < carried / 10 * 10) {
                    factorB += 10;
                    if (factorB > carried) {
                        factorB = carried;
                    }
                }
            } else if (answerOffset == 1 && factorB < carried) {
                factorB++;
            }
        } else if (GameCanvas.isDownPressed()) {
            if (answerOffset == 0) {
                if (factorB >= 10) {
                    factorB -= 10;
                }
            } else if (answerOffset == 1 && factorB > 1) {
                factorB--;
            }
        } else if (GameCanvas.isLeftPressed()) {
            answerOffset = wrapIndex(answerOffset, 1, -1);
        } else if (GameCanvas.isRightPressed()) {
            answerOffset = wrapIndex(answerOffset, 1, 1);
        } else if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                factorB = 1;
                state = 37;
            }
        } else {
            int remaining = 0;
            if (entry instanceof ItemStack) {
                GameCanvas.inventory.addItem(((ItemStack) entry).item, -factorB);
                remaining = ((ItemStack) entry).count;
            } else if (entry instanceof EquipmentStack) {
                GameCanvas.inventory.addItem(((EquipmentStack) entry).item, -factorB);
                remaining = ((EquipmentStack) entry).count;
            }
            GameCanvas.inventory.gold += displayValue * factorB;
            if (remaining > 0) {
                factorB = 1;
                GameCanvas.instance.showMessage("\u51fa\u552e\u6210\u529f", (byte) 0, (byte) 0, false);
                state = 37;
            } else {
                // the stack is sold out: drop it from the list
                entryList.removeElementAt(detailScrollBar.getSelectedIndex());
                detailScrollBar.setCount(entryList.size());
                updateShopDetail();
                GameCanvas.instance.showMessage("\u51fa\u552e\u6210\u529f", (byte) 0, (byte) 0, false);
                displayValue = 0;
                factorB = 1;
                if (entryList.isEmpty()) {
                    state = 35;
                } else {
                    state = 37;
                }
            }
        }
    }

    public void updateSystemMenu() {
        if (GameCanvas.isUpPressed()) {
            scrollPos = wrapIndex(scrollPos, mainMenuItems.length - 1, -1);
        } else if (GameCanvas.isDownPressed()) {
            scrollPos = wrapIndex(scrollPos, mainMenuItems.length - 1, 1);
        } else if (!GameCanvas.isConfirmPressed() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 0;
                if (canReturn) {
                    GameCanvas.instance.onMenuClosed(canReturn);
                }
            }
        } else {
            switch (scrollPos) {
                case 0:
                case 1:
                    if (!GameCanvas.instance.inVoidRealm) {
                        String[] slotTexts = new String[3];
                        for (int slot = 0; slot < 3; slot++) {
                            if (GameCanvas.instance.saveSlotUsed[slot]) {
                                slotTexts[slot] = new StringBuffer().append(GameCanvas.instance.saveSlotNames[slot]).append(" (").append(GameCanvas.instance.saveSlotDetails[slot])
                                        .append(")").toString();
                            } else {
                                slotTexts[slot] = GameCanvas.emptySlotText;
                            }
                        }
                        int rowHeight = Screen.largeFont.getLineHeight() + 5;
                        GameCanvas.instance.slotList = new ScrollMenu(slotTexts, Screen.width - 50, rowHeight, 3, Screen.largeFont);
                        if (scrollPos == 0) {
                            state = 30;
                            break;
                        }
                        if (scrollPos == 1) {
                            state = 31;
                        }
                        break;
                    }
                    GameCanvas.instance.showMessage("\u5728\u865a\u7a7a\u5883\u4e2d\u65e0\u6cd5\u4f7f\u7528\u6b64\u529f\u80fd", (byte) 0,
                            (byte) 0, false);
                    break;
                case 2:
                    state = 32;
                    break;
                case 3:
                    {
                        int textWidth = 166;
                        int textHeight = 168;
                        GameCanvas.instance.helpText = new TextBox("\u300a\u6e38\u620f\u4ecb\u7ecd\u300b\n\u8fd9\u91cc\u6ca1\u6709\u7eda\u4e3d\u7684\u9b54\u6cd5\uff0c\u53ea\u6709\u9187\u539a\u7684\u6597\u6c14\uff0c\u5728\u8fd9\u4e2a\u6597\u6cd5\u7684\u5927\u9646\u4e0a\uff0c\u5929\u624d\u5c11\u5e74\u7684\u9668\u843d\uff0c\u53d7\u5c3d\u4fae\u8fb1\uff0c\u4ed6\u80fd\u5426\u91cd\u62fe\u4fe1\u5fc3\uff0c\u5728\u4f73\u4eba\u76f8\u4f34\uff0c\u7ec6\u5fc3\u5475\u62a4\u548c\u9f13\u52b1\u4e0b\uff0c\u518d\u6b21\u521b\u9020\u8f89\u714c\uff0c\u6210\u4e3a\u5929\u4e0b\u7b2c\u4e00\uff0c\u62ff\u56de\u5c5e\u4e8e\u81ea\u5df1\u5e94\u5f97\u7684\u4e1c\u897f\u5462\uff1f\u66f4\u591a\u7cbe\u5f69\u6545\u4e8b\uff0c\u5c3d\u5728\u300a\u8bdb\u795e-\u6597\u7834\u82cd\u7a79\u300b\u3002\n\u300a\u6e38\u620f\u8bf4\u660e\u300b\n\u672c\u6e38\u620f\u91c7\u7528\u4f20\u7edfRPG\u6218\u6597\u5f62\u5f0f\uff0c\u901a\u8fc7\u4e3b\u89d2\u81ea\u5df1\u7684\u52aa\u529b\uff0c\u6700\u7ec8\u53d6\u56de\u7b2c\u4e00\u7684\u4f4d\u7f6e\uff0c\u6253\u8d25\u4e86\u53f8\u5f92\u5a49\u513f\u3002\n\u300a\u6e38\u620f\u5e2e\u52a9\u300b\n\u79fb\u52a8\uff1a\u65b9\u5411\u952e\u53ca2,4,6,8\u952e\nNPC\u5bf9\u8bdd\uff1a\u786e\u8ba4\u952e\u53ca5\u952e\n\u83dc\u5355\uff0c\u786e\u8ba4\uff1a\u5de6\u8f6f\u952e\n\u8fd4\u56de\uff0c\u8fdb\u5165\u5546\u573a\uff1a\u53f3\u8f6f\u952e\n\u98de\u884c\uff1a1\u952e\n\u67e5\u770b\u4efb\u52a1\uff1a7\u952e\n0\u952e\uff1a\u6597\u6c14\u70bc\u4f53",
                                textWidth, Screen.largeFont, defaultStyle, (byte) 1);
                        GameCanvas.instance.helpText.setViewport(textHeight, Screen.largeFont.getLineHeight(), 1);
                        state = 33;
                        break;
                    }
                case 4:
                    state = 34;
                    break;
                default:
                    break;
            }
        }
    }

    /** Groups the equipment by set id and returns the bonuses of the matching set table entries. */
    public int[] computeSetBonuses(EquippedItem[] equipment) {
        int[] setIds = new int[equipment.length];
        int[] groupCounts = new int[equipment.length];
        int[] groupIds = new int[equipment.length];
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] != null) {
                setIds[i] = equipment[i].setId;
            } else {
                setIds[i] = -1;
            }
            groupCounts[i] = 0;
            groupIds[i] = -1;
        }
        int group = 0;
        int consumed = 0;
        do {
            consumed = 0;
            int currentId = 0;
            for (int j = 0; j < setIds.length; j++) {
                if (setIds[j] != -1) {
                    currentId = setIds[j];
                    break;
                }
            }
            for (int j = 0; j < setIds.length; j++) {
                if (currentId == setIds[j]) {
                    groupIds[group] = setIds[j];
                    groupCounts[group]++;
                    setIds[j] = -1;
                }
            }
            for (int j = 0; j < setIds.length; j++) {
                if (setIds[j] == -1) {
                    consumed++;
                }
            }
            group++;
        } while (consumed < setIds.length);
        int[] bonuses = new int[8];
        for (int g = 0; g < groupIds.length; g++) {
            if (groupIds[g] != -1) {
                for (int t = 0; t < GameCanvas.setBonusTable.length; t++) {
                    if (groupIds[g] == GameCanvas.setBonusTable[t].setId && groupCounts[g] == GameCanvas.setBonusTable[t].pieceCount) {
                        bonuses[0] = GameCanvas.setBonusTable[t].firstBonus;
                        bonuses[1] = GameCanvas.setBonusTable[t].secondBonus;
                        bonuses[2] = GameCanvas.setBonusTable[t].thirdBonus;
                        bonuses[3] = GameCanvas.setBonusTable[t].fourthBonus;
                        bonuses[4] = GameCanvas.setBonusTable[t].fifthBonus;
                        bonuses[5] = GameCanvas.setBonusTable[t].sixthBonus;
                        bonuses[6] = GameCanvas.setBonusTable[t].seventhBonus;
                        bonuses[7] = GameCanvas.setBonusTable[t].eighthBonus;
                    }
                }
            }
        }
        return bonuses;
    }

    /** Moves an index by the given step, wrapping between 0 and max. */
    private int wrapIndex(int idx, int max, int direction) {
        int next = idx + direction;
        if (direction < 0) {
            if (next < 0) {
                next = max;
            }
        } else if (next > max) {
            next = 0;
        }
        return next;
    }

}
