package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu
{
    public boolean active;
    public static int screenHeight;
    public static int panelWidth;
    public static int height;
    public static final int fontHeight = Screen.largeFont.getLineHeight();
    public static final String[] tabNames = { "物品", "特殊", "任务" };
    public static final String[] upgradeOptions = { "升级", "取消" };
    public static final String[] useOptions = { "使用", "升级", "取消" };
    public static final String[] useCancelOptions = { "使用", "取消" };
    public static final String[] attributeNames2 = { "生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷" };
    public static final String[] levelNames = { "（初阶）", "（中阶）", "（高阶）" };
    public static final String[] buySellOptions = { "购买", "出售" };
    public static final String[] fighterRanks = { "斗者", "斗师", "大斗师", "斗灵", "斗王", "斗皇", "斗宗", "斗尊", "斗圣", "斗帝" };
    public static final String[] elementNames = { "黄", "玄", "地", "天" };
    public static final String[] yesNoOptions = { "是", "否" };
    TextBox tooltip;
    private String[] itemNames = new String[4];
    private String[] bottomLabels = new String[4];
    ShopItem selectedItem;
    private int mainMenuIndex;
    private int listIndex;
    private int gridIndex;
    Cursor bagCursor;
    public int[] currentStats;
    private int selectedSlot = 0;
    private ScrollMenu itemList;
    private String[] levelInfoLines = new String[3];
    private int scrollPos;
    public byte state;
    public static final int[] barColors = { 12563239, 14932035 };
    public static final int[] backgroundColors = { 11351, 933745 };
    public static final int[] gradeColors = { 16777215, 385536, 8388783, 16737792 };
    private int answerOffset;
    private Image headerImage;
    private ActionFile titleLabel;
    private Image equipIconImage;
    private Image fontImage;
    private Image arrowImage2;
    private Image barImage;
    private Image iconSprites;
    boolean canReturn;
    
    // Draw the panel holding the option menu, with a back button
    public void paintEquipDetail(final Graphics g, final int xpos, final int ypos) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(xpos, ypos, GameMenu.panelWidth, GameMenu.height);
        drawFrame(g, xpos + 1, ypos + 16, GameMenu.panelWidth - 2, 191);
        drawInsetFrame(g, xpos + 3, ypos + 16 + 2, GameMenu.panelWidth - 6, 186);
        if (GameCanvas.instance.optionMenu != null) {
            GameCanvas.instance.optionMenu.paint(g, xpos + 5, ypos + 16 + 4);
        }
        Screen.applyClip(g);
        drawTwoToneBox(g, xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 26, 13, GameMenu.backgroundColors);
        ImageUtil.drawCharset(g, this.fontImage, "返回", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 0, 0);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.headerImage, xpos + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, ypos - 8, 0);
        this.titleLabel.paint(g, 17, xpos + GameMenu.panelWidth / 2, ypos + 5, false);
    }
    
    // Draw the return-to-main-menu confirmation dialog
    public void paintReturnDialog(final Graphics g, final int xpos, final int ypos) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(xpos, ypos, GameMenu.panelWidth, GameMenu.height);
        drawFrame(g, xpos + 1, ypos + 16, GameMenu.panelWidth - 2, 191);
        drawInsetFrame(g, xpos + 3, ypos + 16 + 2, GameMenu.panelWidth - 6, 186);
        Screen.largeFont.drawString(g, "是否返回主菜单?", xpos + 3 + (GameMenu.panelWidth - Screen.largeFont.stringWidth("是否返回主菜单?")) / 2, ypos + (GameMenu.height - Screen.largeFont.getHeight()) / 2, 16777019, 6455, (byte)1);
        this.paintConfirmButtons(g, xpos, ypos);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.headerImage, xpos + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, ypos - 8, 0);
        this.titleLabel.paint(g, 17, xpos + GameMenu.panelWidth / 2, ypos + 5, false);
    }
    
    // Draw a filled frame rectangle with a border and two bottom edge lines
    public static void drawFrame(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(4838386);
        g.fillRect(x, y, w, h - 2);
        g.setColor(1746887);
        g.fillRect(x + 1, y + 1, w - 2, h - 4);
        g.setColor(801128);
        g.drawLine(x, y + h - 2, x + w - 1, y + h - 2);
        g.setColor(1265807);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }
    
    // Draw an inset (recessed) frame rectangle
    public static void drawInsetFrame(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(801128);
        g.fillRect(x, y, w, h - 1);
        g.setColor(1746887);
        g.fillRect(x + 1, y + 1, w - 2, h - 3);
        g.setColor(1331343);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }
    
    // Draw a label box with text on the left and a dark background on the right
    public void drawLabelBox(final Graphics g, final String text, final int x, final int y, final int w, final int h) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(x, y, w, h);
        g.setColor(933745);
        g.fillRect(x + Screen.largeFont.stringWidth(text) + 5, y + 1, w - Screen.largeFont.stringWidth(text) - 6, h - 2);
        ImageUtil.drawCharset(g, this.fontImage, text, "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 1, y + 1, 0, 0);
    }
    
    // Draw a box with a fixed-width label area on the left
    public static void drawBar(final Graphics g, final int x, final int y, final int w, final int h) {
        final int labelWidth = 15;
        g.setColor(11351);
        g.fillRect(x, y, w, h);
        g.setColor(933745);
        g.fillRect(x + labelWidth, y + 1, w - labelWidth - 1, h - 2);
    }
    
    // Draw a box with two-tone colors (colors[0] = outer, colors[1] = inner)
    public void drawTwoToneBox(final Graphics g, final int x, final int y, final int w, final int h, final int[] colors) {
        g.setColor(colors[0]);
        g.fillRect(x, y, w, h);
        g.setColor(colors[1]);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }
    
    // Draw a button with text centered, using two-tone colors
    public void drawButton(final Graphics g, final String text, final int x, final int y, final int[] colors) {
        Screen.applyClip(g);
        final int buttonWidth = 43;
        final int buttonHeight = 17;
        g.setColor(colors[0]);
        g.fillRect(x, y, buttonWidth, buttonHeight);
        g.setColor(colors[1]);
        g.fillRect(x + 1, y + 1, buttonWidth - 2, buttonHeight - 1);
        final int textWidth = Screen.largeFont.stringWidth(text);
        ImageUtil.drawCharset(g, this.fontImage, text, "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 1 + (buttonWidth - textWidth) / 2, y + 2, 0, 0);
    }
    
    // Draw a selection highlight border with an image in the lower right corner
    public void drawSelectionBorder(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(16745472);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        ImageUtil.drawImageOriented(g, this.arrowImage2, x + w - 6, y + h - 6, 0);
    }
    
    // Draw the scrollbar track with end caps at top and bottom
    public void drawFrameTiles(final Graphics g, final int x, final int y, final int h) {
        Screen.applyClip(g);
        final int tileWidth = this.barImage.getWidth();
        final int tileHeight = this.barImage.getHeight();
        g.setColor(6455);
        g.fillRect(x, y, tileWidth, h);
        g.setColor(866922);
        g.fillRect(x + 1, y + tileHeight + 1, tileWidth - 2, h - 2 - tileHeight * 2);
        ImageUtil.drawImageOriented(g, this.barImage, x, y, 0);
        ImageUtil.drawImageOriented(g, this.barImage, x, y + h - tileHeight, 1);
    }
    
    // Draw the scroll thumb/indicator for list scrollbars
    private void drawScrollThumb(final Graphics g, final int x, final int y, final int h, final int count, final int index) {
        this.drawFrameTiles(g, x, y, h);
        int thumbY = y + 7 + index * ((h - 14) / count);
        if (thumbY > y + h - 14) {
            thumbY = y + h - 14;
        }
        Screen.applyClip(g);
        this.drawTwoToneBox(g, x + 1, thumbY, 4, 6, GameMenu.barColors);
    }
    
    // Draw a grade/tier slot with a rounded border colored by grade
    public void drawGradeSlot(final Graphics g, final int x, final int y, final int frame, final int index) {
        final int frameWidth = this.equipIconImage.getWidth() / 27;
        final int height = this.equipIconImage.getHeight();
        g.setClip(x, y, frameWidth, height);
        ImageUtil.drawFrame(g, this.equipIconImage, frame, frameWidth, height, 0, x, y);
        g.setColor(GameMenu.gradeColors[index]);
        g.drawRoundRect(x, y, frameWidth - 1, height - 1, 2, 2);
    }
    
    // Draw an icon slot with a colored border
    public void drawIconSlot(final Graphics g, final int x, final int y, final int frame, final int index) {
        final int frameWidth = this.iconSprites.getWidth() / 7;
        final int height = this.iconSprites.getHeight();
        g.setClip(x, y, frameWidth, height);
        ImageUtil.drawFrame(g, this.iconSprites, frame, frameWidth, height, 0, x, y);
        g.setColor(GameMenu.gradeColors[index]);
        g.drawRoundRect(x, y, frameWidth - 1, height - 1, 2, 2);
    }
    
    // Draw a three-line red strip
    public static void drawHighlightLines(final Graphics g, final int x, final int y, final int w) {
        g.setColor(16065356);
        g.fillRect(x, y, w, 1);
        g.setColor(9634597);
        g.fillRect(x, y + 1, w, 1);
        g.setColor(6428952);
        g.fillRect(x, y + 2, w, 1);
    }
    
    // Draw a three-line blue strip
    public static void drawShadowLines(final Graphics g, final int x, final int y, final int w) {
        g.setColor(700153);
        g.fillRect(x, y, w, 1);
        g.setColor(99013);
        g.fillRect(x, y + 1, w, 1);
        g.setColor(85920);
        g.fillRect(x, y + 2, w, 1);
    }
    
    // Draw a three-line yellow-to-orange strip
    public static void drawLightLines(final Graphics g, final int x, final int y, final int w) {
        g.setColor(15793920);
        g.fillRect(x, y, w, 1);
        g.setColor(16232448);
        g.fillRect(x, y + 1, w, 1);
        g.setColor(16543488);
        g.fillRect(x, y + 2, w, 1);
    }
    
    // Draw confirm and back buttons at the bottom of the panel
    public void paintConfirmButtons(final Graphics g, final int xpos, final int ypos) {
        Screen.applyClip(g);
        this.drawTwoToneBox(g, xpos, ypos + GameMenu.height - 13, 26, 13, GameMenu.backgroundColors);
        this.drawTwoToneBox(g, xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 26, 13, GameMenu.backgroundColors);
        ImageUtil.drawCharset(g, this.fontImage, "确定", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", xpos, ypos + GameMenu.height - 13, 0, 0);
        ImageUtil.drawCharset(g, this.fontImage, "返回", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 0, 0);
    }
    
    // Draw upgrade and back buttons at the bottom of the panel
    public void paintUpgradeButtons(final Graphics g, final int xpos, final int ypos) {
        Screen.applyClip(g);
        this.drawTwoToneBox(g, xpos, ypos + GameMenu.height - 13, 26, 13, GameMenu.backgroundColors);
        this.drawTwoToneBox(g, xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 26, 13, GameMenu.backgroundColors);
        ImageUtil.drawCharset(g, this.fontImage, "升级", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", xpos, ypos + GameMenu.height - 13, 0, 0);
        ImageUtil.drawCharset(g, this.fontImage, "返回", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 0, 0);
    }
    
    // Draw a number using digit sprites
    public static void drawNumber(final Graphics g, final Image numberImage, int digit, final int x, final int y) {
        final int digitWidth = numberImage.getWidth() / 10;
        ImageUtil.drawDigits(g, numberImage, new StringBuffer().append("").append(digit).toString(), x, y, digitWidth, -1);
    }
    
    // Update the game menu state machine
    public void dispatchState() {
        switch (this.state) {
            case 0: {
                this.updateMainMenu();
                break;
            }
            case 1: {
                this.updateItemMenu();
                break;
            }
            case 7: {
                this.updateEquipSlotMenu();
                break;
            }
            case 8: {
                this.updateEquipChoice();
                break;
            }
            case 9: {
                this.updateState9();
                break;
            }
            case 10: {
                this.updateState10();
                break;
            }
            case 11: {
                this.updateState11();
                break;
            }
            case 12: {
                this.updateState12();
                break;
            }
            case 13: {
                this.updateState13();
                break;
            }
            case 14: {
                this.updateState14();
                break;
            }
            case 20: {
                this.updateState20();
                break;
            }
            case 21: {
                this.updateState21();
                break;
            }
            case 22: {
                this.updateState22();
                break;
            }
            case 23: {
                this.updateState23();
                break;
            }
            case 27: {
                this.updateState27();
                break;
            }
            case 28: {
                this.updateState28();
                break;
            }
            case 29: {
                this.updateState29();
                break;
            }
            case 30: {
                this.updateState30();
                break;
            }
            case 31: {
                this.updateState31();
                break;
            }
            case 32: {
                this.updateState32();
                break;
            }
            case 35: {
                this.updateState35();
                break;
            }
            case 36: {
                this.updateState36();
                break;
            }
            case 37: {
                this.updateState37();
                break;
            }
            case 38: {
                this.updateState38();
                break;
            }
            case 39: {
                this.updateState39();
                break;
            }
            case 16: {
                this.updateState16();
                break;
            }
            case 2: {
                this.updateSkillMenu();
                break;
            }
            case 3: {
                this.updateFireMenu();
                break;
            }
            case 15: {
                this.updateState15();
                break;
            }
            case -14: {
                this.updateStateMinus14();
                break;
            }
            case -15: {
                this.updateStateMinus15();
                break;
            }
            case 4: {
                this.updateState4();
                break;
            }
            case 5: {
                this.updateTaskMenu();
                break;
            }
            case 6: {
                this.updateSystemMenu();
                break;
            }
            case 33: {
                if (Screen.consumeKey(10, true)) {
                    this.state = 6;
                    break;
                }
                break;
            }
            case 34: {
                // Confirmed: leave the menu and go back to the main menu
                if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
                    this.releaseImages();
                    GameCanvas.instance.loadGameImages();
                    GameCanvas.instance.resetGameData();
                    break;
                }
                if (Screen.consumeKey(10, true)) {
                    this.state = 6;
                    break;
                }
                break;
            }
        }
    }
    
    // Main menu state handler
    public void updateMainMenu() {
        if (GameCanvas.isRightHeld()) {
            this.mainMenuIndex = this.wrapIndex(this.mainMenuIndex, 5, -1);
            this.resetAnim();
        }
        else if (GameCanvas.isFireHeld()) {
            this.mainMenuIndex = this.wrapIndex(this.mainMenuIndex, 5, 1);
            this.resetAnim();
        }
        else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
            this.listIndex = 0;
            if (this.mainMenuIndex == 0) {
                this.state = 1;
            }
            else if (this.mainMenuIndex == 1) {
                this.onSkillTab();
                this.tooltip = null;
                this.state = 2;
            }
            else if (this.mainMenuIndex == 2) {
                if (GameCanvas.removedUnits.isEmpty()) {
                    GameCanvas.instance.showMessage("您还没有获得异火!", (byte)0, (byte)0, false);
                }
                else {
                    this.selectedSlot = 0;
                    this.showPassiveSkill((Skill)GameCanvas.removedUnits.elementAt(this.selectedSlot), 0);
                    this.state = 3;
                }
            }
            else if (this.mainMenuIndex == 3) {
                this.state = 4;
            }
            else if (this.mainMenuIndex == 4) {
                if (this.itemList != null) {
                    this.state = 5;
                }
                else {
                    GameCanvas.instance.showMessage("没有任务", (byte)0, (byte)0, false);
                }
            }
            else if (this.mainMenuIndex == 5) {
                if (GameCanvas.instance.isScripted) {
                    GameCanvas.instance.showMessage("请按照提示操作", (byte)0, (byte)0, false);
                    return;
                }
                this.state = 6;
            }
        }
        else if (Screen.consumeKey(10, true)) {
            this.releaseImages();
            this.active = true;
            if (this.canReturn) {
                GameCanvas.instance.setFlying(this.canReturn);
            }
        }
    }
    
    // Party member list state handler
    public void updateItemMenu() {
        final int partySize = GameCanvas.party.size();
        if (GameCanvas.isRightHeld()) {
            this.listIndex = this.wrapIndex(this.listIndex, partySize - 1, -1);
            this.refreshStats();
        }
        else if (GameCanvas.isFireHeld()) {
            this.listIndex = this.wrapIndex(this.listIndex, partySize - 1, 1);
            this.refreshStats();
        }
        else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
            this.showEquipInfo();
            this.state = 7;
        }
        else if (Screen.consumeKey(10, true)) {
            this.state = 0;
            if (this.canReturn) {
                GameCanvas.instance.setFlying(this.canReturn);
            }
        }
    }
    
    // Equipment slot selection state handler
    public void updateEquipSlotMenu() {
        final PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
        if (GameCanvas.isUpHeld()) {
            this.gridIndex = this.wrapIndex(this.gridIndex, 4, -1);
            this.bagCursor.selection = 0;
            this.showEquipInfo();
        }
        else if (GameCanvas.isDownHeld()) {
            this.gridIndex = this.wrapIndex(this.gridIndex, 4, 1);
            this.bagCursor.selection = 0;
            this.showEquipInfo();
        }
        else if (GameCanvas.isRightHeld()) {
            if (this.gridIndex > 2) {
                this.gridIndex -= 3;
            }
            this.bagCursor.selection = 0;
            this.showEquipInfo();
        }
        else if (GameCanvas.isFireHeld()) {
            if (this.gridIndex < 2) {
                this.gridIndex += 3;
            }
            this.bagCursor.selection = 0;
            this.showEquipInfo();
        }
        if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
            this.showSetItems();
            if (this.bagCursor.itemCount > 0) {
                this.currentStats = this.computeStats(this.selectedItem.item);
                this.state = 8;
            }
            else {
                GameCanvas.instance.showMessage("没有可以装备的物品", (byte)0, (byte)0, false);
            }
        }
        else if (Screen.consumeKey(10, true)) {
            this.state = 1;
        }
    }
}
