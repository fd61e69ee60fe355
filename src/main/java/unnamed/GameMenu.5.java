package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

    public static final String[] levelLabels = {"你正处于：", "下一级别：", "升级需潜能："};
    public static final String[] gemLabels = {"二件:", "三件:", "四件:"};
    public static final String[] attributeNames2 = {"生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷"};
    public static final String[] divineSkillLabels = {"神器技能：", "初阶:", "中阶:", "高阶:"};
    public static final String[] levelNames = {"（初阶）", "（中阶）", "（高阶）"};
    public static final String[] elementNames = {"黄", "玄", "地", "天"};
    public static final int fontHeight;
    public static final int[] backgroundColors;
    public static final int[] barGradient;
    public static final int[] highlightColors;
    public static final int[] selectGradient;
    public static final int[] arrowOffsets;
    public static final String[] buySellOptions;
    public static final String[] tabNames;
    public static final String[] itemTabNames;
    public static final String[] mainMenuItems;
    public static final TextStyle defaultStyle;
    public boolean active;
    private Image pointerImage;
    private Image checkboxImage;
    private Image digitImages;
    private Image arrowImage;
    private Image arrowImage2;
    private Image headerImage;
    private Image bottomImage;
    private Image beltImage;
    private Image slotImage;
    private int hintValue;
    private int arrowOffset;
    public int scrollPos;
    ItemStack selectedEquip;
    ShopItem selectedItem;
    public int scrollOffset;
    TextBox tooltip;
    byte[] dataBuffer;
    private ScrollMenu itemList;
    private ScrollMenu colorSlider;
    private Vector entryList = new Vector();
    Cursor detailScrollBar;
    Cursor petItems;
    public static int screenHeight;
    private int answerOffset;
    private int selectedSlot = 0;
    private int feedTarget;
    private int displayValue;
    private int factorB;
    private String[] levelInfoLines = new String[3];
    private int offsetX;
    private ActionFile titleLabel;
    private int menuIndex;
    public byte state;
    public static int panelWidth;
    public static int height;

    public void showFeedHint() {
        final int feedPoints = selectedEquip.def.feedPoints / 4;
        final Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
        String feedtext = "消耗" + selectedEquip.def.name + "可以为" + skill.state.name + "添加喂养度" + feedPoints + "点";
        if (feedTarget == 1) {
            final int feedPoints2 = selectedItem.item.feedPoints / 4;
            feedtext = "消耗" + selectedItem.item.name + "可以为" + skill.state.name + "添加喂养度" + feedPoints2 + "点";
        }
        tooltip = new TextBox(feedtext, panelWidth, Screen.largeFont, GameMenu.defaultStyle, (byte) 1);
        tooltip.layout(scrollOffset, Screen.largeFont.getLineHeight() + 2, 1);
    }

    public void showPassiveSkill(final Skill skill, final int align) {
        int m_nW = 165;
        int m_nH = Screen.largeFont.getLineHeight();
        String content = "         被动技能\n" + skill.describeBonus();
        tooltip = new TextBox(content, m_nW, Screen.largeFont, GameMenu.defaultStyle, (byte) 1);
        scrollOffset = 44;
        tooltip.layout(scrollOffset, m_nH, align);
    }

    public void drawInventory(Graphics g, int x, int y) {
        if (state == 15 || state == -14 || state == -15) {
            Screen.applyClip(g);
            g.setColor(backgroundColors[0]);
            int Menu_nX = 73;
            int Menu_nY = 113;
            final int n6 = 66;
            this.drawPanel(g, x, y + 16 + n6 + 5, panelWidth, GameMenu.height - n6 - 16 - 5);
            this.drawInnerPanel(g, x + 1, y + 16 + n6 + 6, panelWidth - 2, GameMenu.height - n6 - 16 - 7);
            final int m_nW = (panelWidth - 5) / 3;
            final int panelX = 92;
            for (int i = 0; i < GameMenu.itemTabNames.length; ++i) {
                this.drawTab(g, GameMenu.itemTabNames[i], x + 7 + i * 43, y + 16 + 12 + n6, GameMenu.selectGradient);
            }
            Screen.applyClip(g);
            this.fillGradient(g, x + 7, y + 16 + 28 + n6, panelWidth - 14, panelX, GameMenu.backgroundColors);
            for (int i = 0; i < GameMenu.itemTabNames.length; ++i) {
                if (feedTarget == i) {
                    this.drawTab(g, GameMenu.itemTabNames[i], x + 7 + i * 43, y + 16 + 12 + n6, GameMenu.highlightColors);
                }
                if (feedTarget == i) {
                    Screen.applyClip(g);
                    ImageUtil.drawImageOriented(g, arrowImage2, x + 43 + i * 43, y + 16 + 22 + n6, 0);
                }
            }
            Screen.applyClip(g);
            final int n10 = 26;
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 5; ++j) {
                    ImageUtil.drawImageOriented(g, slotImage, x + 12 + j * n10, y + 16 + 100 + i * n10, 0);
                }
            }
            final Vector stocks = GameCanvas.bag.partitionStocks()[feedTarget];
            final int n11 = slotImage.getWidth() + 2;
            for (int k = 0; k < stocks.size(); ++k) {
                final int n12;
                final int n13;
                if (feedTarget == 0) {
                    final ItemStack itemStack = (ItemStack) stocks.elementAt(k);
                    n12 = k % 5;
                    n13 = k / 5;
                    final int l = itemStack.count;
                    // pixel width of the count drawn with the digit glyphs
                    final int n2 = new StringBuffer().append("").append(itemStack.count).toString().length() * 6 - (new StringBuffer().append("").append(itemStack.count).toString().length() - 1);
                    if (petItems.row > 2) {
                        if (n13 < petItems.row - 2 || n13 > petItems.row) {
                            continue;
                        }
                        this.drawItemIcon(g, x + 13 + n12 * n11, y - (petItems.row - 2) * n11 + 117 + n13 * n11, itemStack.def.iconIndex, itemStack.def.iconVariant);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y - (petItems.row - 2) * n11 + 117 + n13 * n11 + 15);
                    } else {
                        if (n13 >= 3) {
                            continue;
                        }
                        this.drawItemIcon(g, x + 13 + n12 * n11, y + 117 + n13 * n11, itemStack.def.iconIndex, itemStack.def.iconVariant);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y + 117 + n13 * n11 + 15);
                    }
                } else {
                    if (feedTarget != 1) {
                        continue;
                    }
                    final ShopItem shopItem = (ShopItem) stocks.elementAt(k);
                    n12 = k % 5;
                    n13 = k / 5;
                    final int l = shopItem.count;
                    final int n2 = new StringBuffer().append("").append(shopItem.count).toString().length() * 6 - (new StringBuffer().append("").append(shopItem.count).toString().length() - 1);
                    if (petItems.row > 2) {
                        if (n13 < petItems.row - 2 || n13 > petItems.row) {
                            continue;
                        }
                        this.drawEquipIcon(g, x + 13 + n12 * n11, y - (petItems.row - 2) * n11 + 117 + n13 * n11, shopItem.item.gradeB, shopItem.item.gradeA);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y - (petItems.row - 2) * n11 + 117 + n13 * n11 + 15);
                    } else {
                        if (n13 >= 3) {
                            continue;
                        }
                        this.drawEquipIcon(g, x + 13 + n12 * n11, y + 117 + n13 * n11, shopItem.item.gradeB, shopItem.item.gradeA);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y + 117 + n13 * n11 + 15);
                    }
                }
            }
            final int slideH = 75;
            int m_nH = (stocks.size() - 1) / 5;
            if (m_nH == 0) {
                m_nH = 1;
            }
            this.drawScrollBar(g, x + 20 + 5 * n11, y + 117, slideH, m_nH, petItems.getScroll());
            Screen.applyClip(g);
            if (state == 21) {
                this.drawHintBox(g, x + 59, y + 105, hintValue);
            } else if (state == 22) {
                this.drawSelectionFrame(g, x + 6 + arrowOffset * (m_nW - 1), y + 16 + 5, 55, 60);
            }
            Screen.applyClip(g);
            if (state != -14) {
                if (petItems.row > 2) {
                    ImageUtil.drawImageOriented(g, arrowImage2, x + 28 + petItems.column * n11, y + 132 + 2 * n11, 0);
                    if (GameCanvas.screenState == 8 && state != -15) {
                        this.drawTooltipBox(g, x + 12, y + 97 + 2 * n11 - scrollOffset - 2);
                    }
                } else {
                    ImageUtil.drawImageOriented(g, arrowImage2, x + 28 + petItems.column * n11, y + 132 + petItems.row * n11, 0);
                    if (GameCanvas.screenState == 8 && state != -15) {
                        this.drawTooltipBox(g, x + 12, y + 97 + petItems.row * n11 - scrollOffset - 2);
                    }
                }
            }
            Screen.applyClip(g);
            ImageUtil.drawImageOriented(g, beltImage, x + 60, y + GameMenu.height - 16, 0);
            this.drawNumber(g, digitImages, GameCanvas.bag.gold, x + 65 + beltImage.getWidth(), y + GameMenu.height - 15);
            this.paintConfirmButtons(g, x, y);
            return;
        }
    }

    public void drawMainMenu(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        final int n4 = 70;
        this.drawPanel(g, x + 1, y + 16, panelWidth - 2, n4);
        this.drawPanel(g, x + 1, y + 16 + n4, panelWidth - 2, height - n4 - 16);
        final int n5 = Screen.largeFont.getLineHeight() + 4;
        for (int i = 0; i < levelLabels.length; ++i) {
            final int n6 = Screen.largeFont.stringWidth(levelLabels[i]);
            Screen.largeFont.drawString(g, levelLabels[i], x + 16, y + 16 + i * n5 + 7, 16777215, 0, (byte) 1);
            Screen.largeFont.drawString(g, levelInfoLines[i], x + 20 + n6, y + 16 + i * n5 + 7, 16774656, backgroundColors[0], (byte) 1);
        }
        g.setColor(backgroundColors[0]);
        final int m_nH = 85;
        this.drawInnerPanel(g, x + 13, y + 16 + 77, panelWidth - 26, m_nH);
        this.fillGradient(g, x + 15, y + 16 + 79, panelWidth - 30, m_nH - 5, GameMenu.backgroundColors);
        for (int i = 0; i < 3; ++i) {
            this.fillGradient(g, x + 15 + (panelWidth - 114) / 2, y + 16 + 84 + i * 25, 87, 17, GameMenu.barGradient);
        }
        if (colorSlider != null) {
            final int[] array2 = {16711500, 0, 1};
            final int[] array3 = {16711680, 0, 1};
            colorSlider.paint(g, x + 17 + (panelWidth - 72) / 2, y + 16 + 85, array2, array3, (byte) 1);
        }
        this.paintConfirmButtons(g, x, y);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, headerImage, x + (panelWidth - headerImage.getWidth()) / 2, y - 8, 0);
        ImageUtil.drawImageOriented(g, bottomImage, x + (panelWidth - bottomImage.getWidth()) / 2, y - 3, 0);
    }

    public void drawTextPanel(Graphics g, int screenX, int screenY) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(screenX, screenY, panelWidth, height);
        drawPanel(g, screenX + 1, screenY + 16, panelWidth - 2, height - 16);
        fillGradient(g, screenX + 3, screenY + 16 + 2, panelWidth - 6, height - 16 - 6, backgroundColors);
        tooltip.draw(g, screenX + 5, screenY + 16 + 3);
        paintConfirmButtons(g, screenX, screenY);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, headerImage, screenX + (panelWidth - headerImage.getWidth()) / 2, screenY - 8, 0);
        ImageUtil.drawImageOriented(g, bottomImage, screenX + (panelWidth - bottomImage.getWidth()) / 2, screenY - 3, 0);
    }

    public void drawShopPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        final int n5 = 116;
        this.drawPanel(g, x + 1, y + 16, panelWidth - 2, n5);
        this.drawPanel(g, x + 1, y + 16 + n5, panelWidth - 2, height - n5 - 16);
        ImageUtil.drawImageOriented(g, beltImage, x + 90, y + 16 + 12, 0);
        drawNumber(g, digitImages, GameCanvas.bag.gold, x + 95 + beltImage.getWidth(), y + 16 + 14);
        Screen.applyClip(g);
        for (int i = 0; i < buySellOptions.length; ++i) {
            Screen.largeFont.drawString(g, buySellOptions[i], x + 20 + i * (Screen.largeFont.stringWidth(buySellOptions[i]) + 10), y + 16 + 8, 16777215, 0, (byte) 1);
        }
        if (state == 35) {
            ImageUtil.drawImageOriented(g, arrowImage2, x + 30 + offsetX * (Screen.largeFont.stringWidth(buySellOptions[offsetX]) + 10), y + 16 + 18, 0);
        }
        final int n6 = 26;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 6; ++j) {
                ImageUtil.drawImageOriented(g, slotImage, x + 6 + j * n6, y + 16 + 30 + i * n6, 0);
            }
        }
        this.paintConfirmButtons(g, x, y);
    }

    public void drawEntryGrid(Graphics g, int x, int y) {
        final int n5 = 116;
        if (state != 35 && tooltip != null) {
            tooltip.draw(g, x + 3, y + 16 + n5 + 2);
        }
        final int n8 = 26;
        for (int i = 0; i < entryList.size(); ++i) {
            final Object entry = entryList.elementAt(i);
            final int n9 = i % 6;
            final int n10 = i / 6;
            int n11;
            byte byteB;
            byte byteA;
            if (entry instanceof ShopItem) {
                final ShopItem shopItem = (ShopItem) entry;
                byteA = shopItem.item.gradeA;
                byteB = shopItem.item.gradeB;
                n11 = shopItem.count;
                final int n2 = new StringBuffer().append("").append(shopItem.count).toString().length() * 6 - (new StringBuffer().append("").append(shopItem.count).toString().length() - 1);
                if (detailScrollBar.row > 2) {
                    if (n10 < detailScrollBar.row - 2 || n10 > detailScrollBar.row) {
                        continue;
                    }
                    this.drawEquipIcon(g, x + 7 + n9 * n8, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8, byteB, byteA);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8 + 15);
                    }
                } else {
                    if (n10 >= 3) {
                        continue;
                    }
                    this.drawEquipIcon(g, x + 7 + n9 * n8, y + 16 + 31 + n10 * n8, byteB, byteA);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 + n10 * n8 + 15);
                    }
                }
            } else {
                if (!(entry instanceof ItemStack)) {
                    continue;
                }
                final ItemStack itemStack = (ItemStack) entry;
                byteB = itemStack.def.iconVariant;
                byteA = itemStack.def.iconIndex;
                n11 = itemStack.count;
                final int n2 = new StringBuffer().append("").append(itemStack.count).toString().length() * 6 - (new StringBuffer().append("").append(itemStack.count).toString().length() - 1);
                if (detailScrollBar.row > 2) {
                    if (n10 < detailScrollBar.row - 2 || n10 > detailScrollBar.row) {
                        continue;
                    }
                    this.drawItemIcon(g, x + 7 + n9 * n8, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8, byteA, byteB);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8 + 15);
                    }
                } else {
                    if (n10 >= 3) {
                        continue;
                    }
                    this.drawItemIcon(g, x + 7 + n9 * n8, y + 16 + 31 + n10 * n8, byteA, byteB);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 + n10 * n8 + 15);
                    }
                }
            }
        }
        if (state != 35) {
            Screen.applyClip(g);
            if (detailScrollBar.row > 2) {
                this.drawSelectionFrame(g, x + 4 + detailScrollBar.column * n8, y + 44 + 2 * n8, 28, 28);
            } else {
                this.drawSelectionFrame(g, x + 4 + detailScrollBar.column * n8, y + 44 + detailScrollBar.row * n8, 28, 28);
            }
        }
    }

    public void drawMathProblem(Graphics g, int x, int y) {
        Screen.applyClip(g);
        this.drawPanel(g, x, y + 16 + 70, panelWidth, 25);
        Screen.applyClip(g);
        String s = null;
        if (factorB < 10) {
            s = new StringBuffer().append("0").append(factorB).toString();
        } else {
            s = new StringBuffer().append("").append(factorB).toString();
        }
        final String s2 = displayValue + " * " + s + " = " + displayValue * factorB;
        Screen.largeFont.drawString(g, s2, x + (panelWidth - Screen.largeFont.stringWidth(s2)) / 2, y + 16 + 74, 16777215, 0, (byte) 1);
        final int n5 = x + (panelWidth - Screen.largeFont.stringWidth(s2)) / 2 + Screen.largeFont.stringWidth(displayValue + " * ") - 1 + answerOffset * 6;
        ImageUtil.drawImageOriented(g, pointerImage, n5, y + 16 + 88, 0);
        ImageUtil.drawImageOriented(g, pointerImage, n5, y + 16 + 68, 3);
    }

    public void drawSkillList(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        final int n5 = 116;
        this.drawPanel(g, x + 1, y + 16, panelWidth - 2, n5);
        this.drawPanel(g, x + 1, y + 16 + n5, panelWidth - 2, height - n5 - 16);
        if (state == 23 && tooltip != null) {
            tooltip.draw(g, x + 15, y + 16 + n5 + 2);
        }
        Screen.applyClip(g);
        final int rows = 6;
        final int m_nW = 150;
        final int m_nH = 17;
        for (int i = 0; i < rows; ++i) {
            drawRowBackground(g, x + 6, y + 16 + 4 + i * (m_nH + 1), m_nW, m_nH);
        }
        if (itemList != null) {
            for (int i = 0; i < itemList.getVisibleCount(); ++i) {
                final int index = i + itemList.getFirstVisible();
                final QueuedItem queuedItem = (QueuedItem) GameCanvas.globalList.elementAt(index);
                Screen.applyClip(g);
                if (queuedItem.entry.checked) {
                    ImageUtil.drawFrame(g, checkboxImage, 0, 12, 12, 0, x + 8, y + 16 + 7 + i * 18);
                } else {
                    ImageUtil.drawFrame(g, checkboxImage, 1, 12, 12, 0, x + 8, y + 16 + 7 + i * 18);
                }
            }
            final int[] array2 = {16711500, 0, 1};
            final int[] array3 = {16711500, 0, 1};
            if (state == 23) {
                array3[0] = 16711680;
            }
            itemList.paint(g, x + 26, y + 16 + 5, array2, array3, (byte) 1);
            final int b = 107;
            final int firstRow = 0;
            int k = itemList.getCount() - 1;
            if (k == 0) {
                k = 1;
            }
            this.drawScrollBar(g, x + 162, y + 16 + 4, b, k, itemList.getSelectedIndex());
        }
        ImageUtil.drawImageOriented(g, headerImage, x + (panelWidth - headerImage.getWidth()) / 2, y - 8, 0);
        titleLabel.drawActionByIndex(g, 16, x + panelWidth / 2, y + 5, false);
        this.paintConfirmButtons(g, x, y);
    }

    public void drawPauseMenu(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        this.drawPanel(g, x + 1, y + 16, panelWidth - 2, 191);
        this.drawInnerPanel(g, x + 3, y + 16 + 2, panelWidth - 6, 186);
        final int itemW = 95;
        final int itemH = 15;
        for (int i = 0; i < mainMenuItems.length; ++i) {
            Screen.applyClip(g);
            final int itemX = x + (panelWidth - itemW) / 2;
            final int itemsY = y + 16 + (height - 16 - (itemH + 8) * mainMenuItems.length) / 2;
            this.fillGradient(g, itemX, itemsY + i * (itemH + 8), itemW, itemH, backgroundColors);
            final int gap = itemW - Screen.largeFont.stringWidth(mainMenuItems[i]);
            Screen.largeFont.drawString(g, mainMenuItems[i], itemX + gap / 2, itemsY + i * (itemH + 8), 16777019, 6198, (byte) 1);
            if (menuIndex == i) {
                // arrows on both sides of the selected entry bob with the frame counter
                ImageUtil.drawImageOriented(g, arrowImage, itemX + gap / 2 - arrowImage.getWidth() - 4 + arrowOffsets[ImageUtil.frameCounter % arrowOffsets.length], itemsY + i * (itemH + 8) + 2, 0);
                ImageUtil.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2,
                        itemX + gap / 2 + Screen.largeFont.stringWidth(mainMenuItems[i]) + 4 - arrowOffsets[ImageUtil.frameCounter % arrowOffsets.length], itemsY + i * (itemH + 8) + 2);
            }
        }
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, headerImage, x + (panelWidth - headerImage.getWidth()) / 2, y - 8, 0);
        titleLabel.drawActionByIndex(g, 17, x + panelWidth / 2, y + 5, false);
    }

    public void drawDialog(Graphics g) {
        if (GameCanvas.instance.listMenu != null) {
            Screen.applyClip(g);
            final int n = GameCanvas.instance.listMenu.getWidth();
            final int n2 = GameCanvas.instance.listMenu.getHeight();
            final int m_nX = 240 - n >> 1;
            final int m_nY = 320 - n2 >> 1;
            GameCanvas.drawWoodFrame(g, m_nX - 20, m_nY - 10, n + 40, n2 + 20, false);
            Screen.applyClip(g);
            GameCanvas.instance.drawListMenu(g, GameCanvas.instance.listMenu, m_nX, m_nY, (byte) 0);
        }
    }

    static {
        fontHeight = Screen.largeFont.getFontHeight();
        mainMenuItems = new String[]{"保存游戏", "读取进度", "游戏设置", "游戏帮助", "回主菜单"};
        tabNames = new String[]{"物品", "特殊", "任务"};
        itemTabNames = new String[]{"物品", "装备"};
        buySellOptions = new String[]{"购买", "出售"};
        arrowOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
        barGradient = new int[]{616016, 1872759};
        backgroundColors = new int[]{11351, 933745};
        defaultStyle = new TextStyle(16777215, 0, (byte) 0);
        highlightColors = new int[]{9032, 933745};
        selectGradient = new int[]{615760, 1872759};
    }
}
