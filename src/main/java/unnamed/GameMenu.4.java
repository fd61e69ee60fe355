package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu
{
    public boolean active;
    public static int screenHeight;
    public static int panelWidth;
    public static int height;
    public static final int fontHeight = Screen.largeFont.charSize();
    public ResourcePack hud;
    public static final String[] mainMenuItems = {"保存游戏", "读取进度", "游戏设置", "游戏帮助", "回主菜单"};
    public static final String[] tabNames = {"物品", "特殊", "任务"};
    public static final String[] upgradeOptions = {"升级", "取消"};
    public static final String[] useOptions = {"使用", "升级", "取消"};
    public static final String[] useCancelOptions = {"使用", "取消"};
    public static final String[] attributeNames2 = {"生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷"};
    public static final String[] elementNames = {"黄", "玄", "地", "天"};
    public static final String[] yesNoOptions = {"是", "否"};
    TextBox tooltip;
    public int scrollOffset;
    SkillDescriptor equipItem;
    public Image[] iconImages;
    public Image[] barImages;
    TextBox menuAnimator;
    public ActionFile[] raiseSprites;
    private int selectedSlot = 0;
    private int cursorRow;
    private int cursorCol;
    private int bagTab;
    Cursor bagChooser;
    private int hintValue;
    private int arrowOffset;
    public byte state;
    public static final int[] barGradient = {616016, 1872759};
    public static final int[] backgroundColors = {11351, 933745};
    public static final int[] gradeColorsB = {64767, 933745};
    public static final int[] highlightColors = {9032, 933745};
    public static final int[] selectGradient = {615760, 1872759};
    private Image headerImage;
    private ActionFile titleLabel;
    private Image slotImage;
    private Image digitImages;
    private Image equalImage;
    private Image separatorImage;
    private Image[] characterIcons;
    private Image fontImage;
    private Image bgImage;
    private Image arrowImage2;
    private Image beltImage;
    byte[] dataBuffer;
    
    public void drawUpgrade(final Graphics g, final int x, final int y) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(x, y, GameMenu.panelWidth, GameMenu.height);
        drawFrame(g, x + 1, y + 16, GameMenu.panelWidth - 2, GameMenu.height - 16);
        drawTwoToneBox(g, x + 3, y + 16 + 2, GameMenu.panelWidth - 6, GameMenu.height - 16 - 6, GameMenu.backgroundColors);
        ImageUtil.drawCharset(g, this.fontImage, "升级价格", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 9, y + 16 + 2 + 120, 0, 0);
        drawNumber(g, this.equalImage, this.equipItem.cooldown, x + 69, y + 16 + 6 + 120);
        ImageUtil.drawCharset(g, this.fontImage, "金钱", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 9, y + 16 + 17 + 120, 0, 0);
        drawNumber(g, this.equalImage, GameCanvas.bag.gold, x + 69, y + 16 + 21 + 120);
        this.menuAnimator.draw(g, x + 5, y + 16 + 2);
        this.paintConfirmButtons(g, x, y);
        this.titleLabel.drawFrame(g, 13, x + GameMenu.panelWidth / 2, y + 5, false);
    }
    
    public void drawMenu(final Graphics g, final int x, final int y, final int selected) {
        Screen.applyClip(g);
        if (this.hasSkillCharges()) {
            if (this.canLevelSkill()) {
                this.drawOptionList(g, x, y, GameMenu.useOptions, selected);
            }
            else {
                this.drawOptionList(g, x, y, GameMenu.useCancelOptions, selected);
            }
        }
        else if (this.canLevelSkill()) {
            this.drawOptionList(g, x, y, GameMenu.upgradeOptions, selected);
        }
    }
    
    public void drawUseMenu(final Graphics g, final int x, final int y, final int selected) {
        Screen.applyClip(g);
        this.drawOptionList(g, x, y, GameMenu.useCancelOptions, selected);
    }
    
    public void drawUpgradeMenu(final Graphics g, final int x, final int y, final int selected) {
        Screen.applyClip(g);
        this.drawOptionList(g, x, y, GameMenu.upgradeOptions, selected);
    }
    
    public void drawOptionList(final Graphics g, final int x, final int y, final String[] options, final int selected) {
        final int boxWidth = Screen.largeFont.charSize() * 4 + 10;
        final int rowHeight = Screen.largeFont.lineHeight() + 1;
        drawTwoToneBox(g, x, y, boxWidth, rowHeight * options.length + 9, GameMenu.gradeColorsB);
        for (int i = 0; i < options.length; ++i) {
            if (i == selected) {
                Screen.largeFont.drawOutlinedString(g, options[i], x + (boxWidth - Screen.largeFont.stringWidth(options[i])) / 2, y + i * rowHeight + 5, 16711680, 0, (byte)1);
            }
            else {
                Screen.largeFont.drawOutlinedString(g, options[i], x + (boxWidth - Screen.largeFont.stringWidth(options[i])) / 2, y + i * rowHeight + 5, 16777019, 0, (byte)1);
            }
        }
    }
    
    public void drawItemSlots(final Graphics g, final int x, final int y) {
        Screen.applyClip(g);
        g.setColor(13158);
        g.fillRect(x, y, GameMenu.panelWidth, GameMenu.height);
        g.setColor(3394815);
        g.fillRect(x, y + 14, GameMenu.panelWidth, GameMenu.height - 58);
        Screen.applyClip(g);
        final int startX = x;
        Screen.applyClip(g);
        for (int i = 0; i < 3; ++i) {
            final int slotX = x + i * 58;
            Skill skill = null;
            if (!GameCanvas.removedUnits.isEmpty() && i < GameCanvas.removedUnits.size()) {
                skill = (Skill)GameCanvas.removedUnits.elementAt(i);
            }
            final int top = 15;
            Screen.applyClip(g);
            ImageUtil.drawBox(g, slotX, y + top, GameMenu.panelWidth / 3, 90, 26214, 26214, true);
            if (this.selectedSlot == i && GameCanvas.removedUnits.size() > 0) {
                ImageUtil.drawBox(g, slotX + 1, y + 2 + top, GameMenu.panelWidth / 3 - 2, 86, 616273, 1872759, true);
                ImageUtil.drawBox(g, slotX + 3, y + 4 + top, GameMenu.panelWidth / 3 - 6, 82, 3394713, 3394713, true);
            }
            else {
                ImageUtil.drawBox(g, slotX + 1, y + 2 + top, GameMenu.panelWidth / 3 - 2, 86, 616273, 1872759, true);
            }
            if (skill != null) {
                this.raiseSprites[i].drawFrame(g, 0, ImageUtil.tick, slotX + 20, y + 16 + 80, false);
            }
            final int markerY = 96;
            if (PlayerState2.currentStage != null) {
                ImageUtil.drawImageOriented(g, this.bgImage, x + 38 + PlayerState2.currentStage.info.column * 60, markerY, 0);
            }
            final int unusedOffset = 0;
            byte level;
            if (skill == null) {
                level = 0;
            }
            else {
                level = skill.state.healAmount;
            }
            // badge frame from the tens, stars cycling 1-3, dots for the units digit
            int tens = level / 10;
            final int badgeFrame = tens / 3;
            final int width = this.iconImages[3].getWidth();
            final int height = this.iconImages[3].getHeight();
            final int frame = (level >= 120) ? 3 : badgeFrame;
            ImageUtil.drawImageOriented(g, this.iconImages[2], slotX, y + top, 0);
            if (i <= GameCanvas.removedUnits.size() - 1) {
                ImageUtil.drawFrame(g, this.iconImages[3], frame, width / 4, height, 0, slotX + 7, y + 8 + top);
                Screen.applyClip(g);
                if (tens >= 12) {
                    tens = 11;
                }
                final int starCount = new int[] { 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3 }[tens];
                final int dotWidth = this.iconImages[5].getWidth();
                final int dotHeight = this.iconImages[5].getHeight();
                for (int j = 0; j < starCount; ++j) {
                    ImageUtil.drawImageOriented(g, this.iconImages[4], slotX + 15 + width / 4 + j * (this.iconImages[4].getWidth() + 2), y + 6 + top, 0);
                }
                int dotCount = level % 10;
                if (level >= 120) {
                    dotCount = 10;
                }
                int dotX = 15 + width / 4;
                int dotY = this.iconImages[5].getHeight() + 2;
                int dotFrame = 0;
                for (int k = 0; k < dotCount; ++k) {
                    if (k > 4) {
                        dotX = -(5 * (dotWidth / 2 + 1)) + 18 + width / 4;
                        dotY = (this.iconImages[5].getHeight() + 2) * 2 - 1;
                        dotFrame = 1;
                    }
                    ImageUtil.drawFrame(g, this.iconImages[5], dotFrame, dotWidth / 2, dotHeight, 0, slotX + k * (dotWidth / 2 + 1) + dotX - 1, y + 16 + dotY + top - 7);
                }
            }
            final int barTop = 70;
            Screen.applyClip(g);
            ImageUtil.drawBox(g, slotX + 3, y + 16 + barTop, 52, 16, 11351, 11351, true);
            Screen.largeFont.drawString(g, "攻", slotX + 5, y + 16 + barTop + 2, -463454);
            short mode;
            if (skill == null) {
                mode = 0;
            }
            else {
                mode = skill.state.mode;
            }
            final String modeText = Integer.toString(mode);
            ImageUtil.drawBox(g, slotX + 16, y + 16 + barTop + 1, 40, 14, 933746, 933746, true);
            drawNumber(g, this.digitImages, mode, slotX + 16 + (40 - modeText.length() * (this.digitImages.getWidth() / 10)) / 2, y + 16 + barTop + 5);
            Screen.applyClip(g);
            final int barWidth = this.barImages[1].getWidth();
            final int barHeight = this.barImages[1].getHeight();
            Screen.applyClip(g);
            ImageUtil.drawFrame(g, this.barImages[1], 0, barWidth / 4, barHeight, 0, slotX + 3, y + 16 + barTop - 5);
            for (int l = 0; l < 16; ++l) {
                Screen.applyClip(g);
                ImageUtil.drawFrame(g, this.barImages[1], 1, barWidth / 4, barHeight, 0, slotX + 6 + l * 3, y + 16 + barTop - 5);
            }
            Screen.applyClip(g);
            ImageUtil.drawFrame(g, this.barImages[1], 3, barWidth / 4, barHeight, 0, slotX + 5 + 48, y + 16 + barTop - 5);
            if (skill != null) {
                final int tier = skill.state.tier;
                final int damagePercent = skill.state.damagePercent;
                if (tier > 0) {
                    Screen.applyClip(g);
                    ImageUtil.drawFrame(g, this.barImages[0], 0, 1, 4, 0, slotX + 6, y + 16 + barTop - 4);
                    final int fill = tier * 52 / damagePercent;
                    for (int px = 0; px < fill; ++px) {
                        Screen.applyClip(g);
                        ImageUtil.drawFrame(g, this.barImages[0], 1, 1, 4, 0, slotX + 6 + px, y + 16 + barTop - 4);
                    }
                    if (tier >= damagePercent) {
                        ImageUtil.drawFrame(g, this.barImages[0], 0, 1, 4, 0, slotX + 6 + fill, y + 16 + barTop - 4);
                    }
                }
                final String tierText = Integer.toString(tier);
                Screen.applyClip(g);
                drawNumber(g, this.digitImages, tier, slotX + 21 - tierText.length() * 3, y + 16 + barTop - 8);
                Screen.applyClip(g);
                drawNumber(g, this.digitImages, damagePercent, slotX + 28 + tierText.length(), y + 16 + barTop - 8);
                ImageUtil.drawImageOriented(g, this.separatorImage, slotX + 24 + tierText.length(), y + 16 + barTop - 8, 0);
            }
            if (this.state == 14) {
                this.drawUpgradeMenu(g, slotX + 59, y + 105, this.cursorCol);
            }
            final int listX = slotX;
            Screen.applyClip(g);
            final int listTop = 90;
            final int rowHeight = this.iconImages[1].getHeight() / 2;
            ImageUtil.drawBox(g, slotX + 2, y + 16 + listTop, 56, 58, 3381708, 3381708, true);
            for (int row = 0; row < 3; ++row) {
                ImageUtil.drawFrame(g, this.iconImages[1], 0, this.iconImages[1].getWidth(), rowHeight, 0, listX + 3, y + 16 + listTop + row * (rowHeight + 1));
                if (this.state == 13 && this.selectedSlot == i && this.cursorRow == row) {
                    Screen.applyClip(g);
                    ImageUtil.drawFrame(g, this.iconImages[1], 1, this.iconImages[1].getWidth(), this.iconImages[1].getHeight() / 2, 0, listX + 3, y + 16 + listTop + row * (rowHeight + 1));
                }
                ImageUtil.drawFrame(g, this.iconImages[0], row, this.iconImages[0].getWidth(), this.iconImages[0].getHeight() / 3, 0, listX + 16, y + 16 + listTop + 3 + row * (rowHeight + 1));
            }
            if (this.state == 16) {
                this.drawItemDetail(g, x, y + 60);
            }
            Screen.applyClip(g);
            GameCanvas.drawGreenFrame(g, x, y + 16 + listTop + rowHeight * 3 + 4, GameMenu.panelWidth, 44, false);
            Screen.applyClip(g);
            if (this.state == 13 || this.state == 3 || this.state == 16) {
                this.tooltip.draw(g, x + 8, y + 16 + listTop + rowHeight * 3 + 6);
            }
        }
        ImageUtil.drawImageOriented(g, this.headerImage, x + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
        this.titleLabel.drawFrame(g, 14, x + GameMenu.panelWidth / 2, y + 5, false);
        this.paintConfirmButtons(g, x, y);
    }
    
    public void drawItemDetail(final Graphics g, final int x, final int y) {
        final Skill skill = (Skill)GameCanvas.removedUnits.elementAt(this.selectedSlot);
        Screen.applyClip(g);
        drawTwoToneBox(g, x, y, GameMenu.panelWidth, GameMenu.height / 3, GameMenu.backgroundColors);
        final int damagePercent = skill.state.damagePercent;
        Screen.largeFont.drawOutlinedString(g, new StringBuffer().append("需要金钱:").append(damagePercent).toString(), x + (GameMenu.panelWidth - Screen.largeFont.stringWidth(new StringBuffer().append("需要金钱:").append(damagePercent).toString())) / 2, y + 10, 16777019, 6455, (byte)1);
        Screen.largeFont.drawOutlinedString(g, new StringBuffer().append("持有金钱:").append(GameCanvas.bag.gold).toString(), x + (GameMenu.panelWidth - Screen.largeFont.stringWidth(new StringBuffer().append("需要金钱:").append(GameCanvas.bag.gold).toString())) / 2, y + 35, 16777019, 6455, (byte)1);
        this.paintUpgradeButtons(g, x, y - GameMenu.height + GameMenu.height / 3);
    }
    
    public void drawStatPanel(final Graphics g, final int x, final int y) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(x, y, GameMenu.panelWidth, GameMenu.height);
        final int partyHeight = 73;
        drawFrame(g, x + 1, y + 16, GameMenu.panelWidth - 2, partyHeight);
        drawFrame(g, x + 1, y + 16 + partyHeight, GameMenu.panelWidth - 2, GameMenu.height - partyHeight - 16);
        drawInsetFrame(g, x + 3, y + 16 + partyHeight + 3, GameMenu.panelWidth - 6, 113);
        final int insetHeight = 66;
        drawInsetFrame(g, x + 3, y + 16 + 3, GameMenu.panelWidth - 6, insetHeight);
        final int cellWidth = (GameMenu.panelWidth - 5) / 3;
        final int portraitHeight = 31;
        final int statsHeight = 34;
        for (int i = 0; i < 3; ++i) {
            drawTwoToneBox(g, x + 4 + i * (cellWidth - 1), y + 16 + 4, cellWidth, portraitHeight, GameMenu.barGradient);
            drawTwoToneBox(g, x + 4 + i * (cellWidth - 1), y + 16 + 3 + portraitHeight, cellWidth, statsHeight, GameMenu.barGradient);
            g.setColor(11351);
            g.fillRect(x + 5 + i * (cellWidth - 1), y + 16 + 4 + portraitHeight, cellWidth - 2, statsHeight - 2);
        }
        final int trackWidth = 47;
        final int hpBarLength = 45;
        final int mpBarLength = 45;
        final int mpLabelWidth = 45;
        for (int j = 0; j < GameCanvas.party.size(); ++j) {
            Screen.applyClip(g);
            ImageUtil.drawImageOriented(g, this.characterIcons[j], x + 10 + j * (cellWidth - 1), y + 16 + 8, 0);
            final PlayerState2 playerState2 = (PlayerState2)GameCanvas.party.elementAt(j);
            Screen.applyClip(g);
            g.setColor(398111);
            g.fillRect(x + 9 + j * (cellWidth - 1), y + 16 + 41, trackWidth, 5);
            g.fillRect(x + 9 + j * (cellWidth - 1), y + 16 + 42 + 12, trackWidth, 5);
            this.drawHighlightLines(g, x + 10 + j * (cellWidth - 1), y + 16 + 42, playerState2.hp * hpBarLength / playerState2.maxHp);
            this.drawShadowLines(g, x + 10 + j * (cellWidth - 1), y + 16 + 42 + 13, playerState2.mp * mpBarLength / playerState2.maxMp);
            drawNumber(g, this.digitImages, playerState2.hp, x + 9 + hpBarLength / 2 - new StringBuffer().append("").append(playerState2.hp).toString().length() * 5 - 1 + j * (cellWidth - 1), y + 16 + 42 - 6);
            ImageUtil.drawImageOriented(g, this.separatorImage, x + 9 + hpBarLength / 2 + j * (cellWidth - 1) - 1, y + 16 + 42 - 6, 0);
            drawNumber(g, this.digitImages, playerState2.maxHp, x + 9 + hpBarLength / 2 + this.separatorImage.getWidth() - 2 + j * (cellWidth - 1), y + 16 + 42 - 6);
            drawNumber(g, this.digitImages, playerState2.mp, x + 9 + mpBarLength / 2 - new StringBuffer().append("").append(playerState2.mp).toString().length() * 5 - 1 + j * (cellWidth - 1), y + 16 + 42 + 7);
            ImageUtil.drawImageOriented(g, this.separatorImage, x + 9 + mpBarLength / 2 + j * (cellWidth - 1) - 1, y + 16 + 42 + 7, 0);
            drawNumber(g, this.digitImages, playerState2.maxMp, x + 9 + mpLabelWidth / 2 + this.separatorImage.getWidth() - 2 + j * (cellWidth - 1), y + 16 + 42 + 7);
        }
        final int listHeight = 92;
        for (int k = 0; k < GameMenu.tabNames.length; ++k) {
            drawButton(g, GameMenu.tabNames[k], x + 7 + k * 43, y + 16 + 12 + insetHeight, GameMenu.selectGradient);
        }
        Screen.applyClip(g);
        drawTwoToneBox(g, x + 7, y + 16 + 28 + insetHeight, GameMenu.panelWidth - 14, listHeight, GameMenu.backgroundColors);
        for (int l = 0; l < GameMenu.tabNames.length; ++l) {
            if (this.bagTab == l) {
                drawButton(g, GameMenu.tabNames[l], x + 7 + l * 43, y + 16 + 12 + insetHeight, GameMenu.highlightColors);
            }
            if (this.state == 4 && this.bagTab == l) {
                Screen.applyClip(g);
                ImageUtil.drawImageOriented(g, this.arrowImage2, x + 43 + l * 43, y + 16 + 22 + insetHeight, 0);
            }
        }
        Screen.applyClip(g);
        final int slotSpacing = 26;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 5; ++col) {
                ImageUtil.drawImageOriented(g, this.slotImage, x + 12 + col * slotSpacing, y + 16 + 100 + row * slotSpacing, 0);
            }
        }
        final Vector vector = GameCanvas.bag.itemsByTab[this.bagTab];
        final int slotStep = this.slotImage.getWidth() + 2;
        for (int index = 0; index < vector.size(); ++index) {
            final ItemStack itemStack = (ItemStack)vector.elementAt(index);
            final int col = index % 5;
            final int row = index / 5;
            final int count = itemStack.count;
            final int countWidth = new StringBuffer().append("").append(itemStack.count).toString().length() * 6 - (new StringBuffer().append("").append(itemStack.count).toString().length() - 1);
            // only three rows fit; past the second row the list scrolls with the cursor
            if (this.bagChooser.scrollPos > 2) {
                if (row < this.bagChooser.scrollPos - 2 || row > this.bagChooser.scrollPos) {
                    continue;
                }
                drawIconSlot(g, x + 13 + col * slotStep, y - (this.bagChooser.scrollPos - 2) * slotStep + 117 + row * slotStep, itemStack.item.iconIndex, itemStack.item.slotKind);
                drawNumber(g, this.digitImages, count, x + 13 + col * slotStep + 22 - countWidth, y - (this.bagChooser.scrollPos - 2) * slotStep + 117 + row * slotStep + 15);
            }
            else {
                if (row >= 3) {
                    continue;
                }
                drawIconSlot(g, x + 13 + col * slotStep, y + 117 + row * slotStep, itemStack.item.iconIndex, itemStack.item.slotKind);
                drawNumber(g, this.digitImages, count, x + 13 + col * slotStep + 22 - countWidth, y + 117 + row * slotStep + 15);
            }
        }
        final int barLength = 75;
        int rowCount = (vector.size() - 1) / 5;
        if (rowCount == 0) {
            rowCount = 1;
        }
        drawScrollBar(g, x + 20 + 5 * slotStep, y + 117, barLength, rowCount, this.bagChooser.barPosition());
        Screen.applyClip(g);
        if (this.state == 21) {
            this.drawUseMenu(g, x + 59, y + 105, this.hintValue);
        }
        else if (this.state == 22) {
            drawSelectionBorder(g, x + 6 + this.arrowOffset * (cellWidth - 1), y + 16 + 5, 55, 60);
        }
        Screen.applyClip(g);
        if (this.state == 20) {
            if (this.bagChooser.scrollPos > 2) {
                ImageUtil.drawImageOriented(g, this.arrowImage2, x + 28 + this.bagChooser.selectedRow * slotStep, y + 132 + 2 * slotStep, 0);
                if (GameCanvas.screenState == 8) {
                    drawFrameTiles(g, x + 12, y + 97 + 2 * slotStep - this.scrollOffset - 2);
                }
            }
            else {
                ImageUtil.drawImageOriented(g, this.arrowImage2, x + 28 + this.bagChooser.selectedRow * slotStep, y + 132 + this.bagChooser.scrollPos * slotStep, 0);
                if (GameCanvas.screenState == 8) {
                    drawFrameTiles(g, x + 12, y + 97 + this.bagChooser.scrollPos * slotStep - this.scrollOffset - 2);
                }
            }
        }
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.beltImage, x + 60, y + GameMenu.height - 16, 0);
        drawNumber(g, this.digitImages, GameCanvas.bag.gold, x + 65 + this.beltImage.getWidth(), y + GameMenu.height - 15);
        this.paintConfirmButtons(g, x, y);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.headerImage, x + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
        this.titleLabel.drawFrame(g, 15, x + GameMenu.panelWidth / 2, y + 5, false);
    }
    
    public void drawHighlight(final Graphics g, final int x, final int y) {
        if (this.state == -15) {
            Screen.applyClip(g);
            g.setColor(11720426);
            g.drawRect(x - 1, y + 88, GameMenu.panelWidth + 2, GameMenu.height / 2 - 2);
            ImageUtil.drawBox(g, x, y + 90, GameMenu.panelWidth, GameMenu.height / 2 - 4, 11351, 11351, false);
            this.tooltip.draw(g, x, y + 90);
        }
    }
}
