package unnamed;

import com.game5a.client.DoMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {
    public static boolean active;
    boolean active2;
    boolean paused = false;
    boolean dirty = false;
    public static String silverLabel = "\u94f6\u4e24";
    public static String learnSkillText = "\u4e60\u5f97\u6280\u80fd\uff1a\n";
    public static String removeSkillLabel = "\u79fb\u9664\u6280\u80fd\uff1a\n";
    public static String gainSilverText = "\u83b7\u5f97\u94f6\u4e24\uff1a";
    public static String[] taskChoices = {"\u63a5\u53d7\u4efb\u52a1", "\u62d2\u7edd\u4efb\u52a1"};
    public static String[] itemChoices = {"\u4f7f\u7528\u7269\u54c1", "\u53d6\u6d88"};
    Image background2;
    TextBox infoPanel;
    public String message = null;
    public static byte screenState;
    public boolean closedByHide;
    int selectedIndex5;
    Image previewImage;
    int progress2;
    public static GameCanvas instance;
    public static Camera camera;
    int cursor;
    int frame;
    public PlayerState2 player;
    public static Vector units = new Vector();
    int listScroll;
    int menuScroll;
    int curX;
    private Image background;
    int selectedIndex3;
    Image arrowImage;
    Image menuFontImage;
    private int[] bobOffsets = {1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0};
    int cursorX;
    int boxWidth2;
    TextBox optionMenu;
    public static Image dzsImage;
    public static final byte[] bobTable = {0, 0, 0, 1, 1, 1, 2, 2, 2};

    // Checks map bounds, walkable tiles and, for type 0 actors, blocking objects at the target position.
    public static boolean canMove(Actor actor, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        int newX = actor.x + dx;
        int newY = actor.y + dy;
        if (newX > 0 && newY > 0 && newX + actor.width < camera.pixelWidth && newY + actor.height < camera.pixelHeight) {
            if (!actor.collidesWithMap) {
                return true;
            }
            int tileX1 = newX / camera.tileWidth;
            int tileY1 = newY / camera.tileHeight;
            int tileX2 = (newX + actor.width) / camera.tileWidth;
            int tileY2 = (newY + actor.height) / camera.tileHeight;
            for (int tx = tileX1; tx <= tileX2; tx++) {
                for (int ty = tileY1; ty <= tileY2; ty++) {
                    if (!camera.isWalkable(tx, ty)) {
                        return false;
                    }
                }
            }
            if (actor.type == 0) {
                for (int i = 0; i < units.size(); i++) {
                    GameObject obj = (GameObject) units.elementAt(i);
                    if (!obj.dead && obj.blocking && obj.type != 0 && ImageUtil.rectsOverlap(newX, newY, actor.width, actor.height, obj.x, obj.y, obj.width, obj.height)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void paintTaskList(Graphics graphics) {
        Screen.applyClip(graphics);
        if (background != null) {
            ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
        }
        int length = startMenuItems.length;
        if (arrowImage != null) {
            int arrowWidth = arrowImage.getWidth();
            int menuWidth = menuFontImage.getWidth();
            int itemHeight = menuFontImage.getHeight() / length;
            int startX = (240 - (menuWidth + arrowWidth * 2 + 12)) / 2;
            int startY = 320 - itemHeight - 10;
            ImageUtil.drawFrame(graphics, menuFontImage, selectedIndex3, menuWidth, itemHeight, 0, startX + 6 + arrowWidth, startY);
            ImageUtil.drawImageOriented(graphics, arrowImage, startX, startY + bobOffsets[ImageUtil.tick % (bobOffsets.length - 1)], 0);
            ImageUtil.drawImageOriented(graphics, arrowImage, startX + menuWidth + 12 + arrowWidth, startY + bobOffsets[ImageUtil.tick % (bobOffsets.length - 1)], 2);
        }
        WeatherEffect.render(graphics);
        Screen.applyClip(graphics);
        graphics.drawImage(background2, 240 - background2.getWidth() - 2, 320 - background2.getHeight() - 30 + bobTable[ImageUtil.tick % 8], 0);
    }

    public void enterPage(int index) {
        this.selectedIndex5 = index;
        try {
            previewImage = ImageUtil.loadImage(new StringBuffer().append("/mg").append(this.selectedIndex5).append(".png").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int menuY = 320 - Screen.largeFont.getHeight() * 2 - 20;
        if (previewImage != null) {
            menuY -= previewImage.getHeight() + 10;
        }
        optionMenu = new TextBox(promoTexts[this.selectedIndex5], 220, Screen.largeFont, null, (byte) 1);
        optionMenu.setViewport(menuY, Screen.largeFont.getHeight(), 2);
        screenState = 35;
    }

    public void enterPageWithImage(int index) {
        this.selectedIndex5 = index;
        try {
            previewImage = Image.createImage(new StringBuffer().append("/mg").append(this.selectedIndex5).append(".png").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int menuY = 320 - Screen.largeFont.getHeight() * 2 - 40;
        if (previewImage != null) {
            menuY -= previewImage.getHeight() + 10;
        }
        optionMenu = new TextBox(promoTexts[this.selectedIndex5], 220, Screen.largeFont, null, (byte) 1);
        optionMenu.setViewport(menuY, Screen.largeFont.getHeight(), 2);
        screenState = 33;
    }

    public void handlePromoInput() {
        int previous = this.selectedIndex5;
        if (!isDownHeld() && !isFireHeld()) {
            if (isUpHeld() || isRightHeld()) {
                this.selectedIndex5--;
                if (this.selectedIndex5 < 0) {
                    this.selectedIndex5 = promoTexts.length - 1;
                }
                progress2 = 0;
            }
        } else {
            this.selectedIndex5++;
            if (this.selectedIndex5 >= promoTexts.length) {
                this.selectedIndex5 = 0;
            }
            progress2 = 0;
        }
        if (previous != this.selectedIndex5) {
            enterPageWithImage(this.selectedIndex5);
        }
        if (Screen.consumeKey(9, true)) {
            DoMidlet.openUrl(DoMidlet.readProperty(new StringBuffer().append("Tj").append(this.selectedIndex5 + 1).append("Url").toString()));
            stopGame();
        } else if (Screen.consumeKey(10, true)) {
            stopGame();
        }
    }

    public void handleMenuInputNav() {
        int previous = this.selectedIndex5;
        if (!isDownHeld() && !isFireHeld()) {
            if (isUpHeld() || isRightHeld()) {
                this.selectedIndex5--;
                if (this.selectedIndex5 < 0) {
                    this.selectedIndex5 = promoTexts.length - 1;
                }
                progress2 = 0;
            }
        } else {
            this.selectedIndex5++;
            if (this.selectedIndex5 >= promoTexts.length) {
                this.selectedIndex5 = 0;
            }
            progress2 = 0;
        }
        if (previous != this.selectedIndex5) {
            enterPage(this.selectedIndex5);
        }
        if (Screen.consumeKey(9, true)) {
            DoMidlet.openUrl(DoMidlet.readProperty(new StringBuffer().append("Tj").append(this.selectedIndex5 + 1).append("Url").toString()));
            instance.stopGame();
            stopGame();
        } else if (Screen.consumeKey(10, true)) {
            progress2 = 0;
            screenState = 2;
        }
    }

    public void paintExitPage(Graphics graphics) {
        drawWoodFrame(graphics, 0, 0, 240, 320, false);
        if (previewImage != null) {
            ImageUtil.drawImageOriented(graphics, previewImage, 240 - previewImage.getWidth() >> 1, 10, 0);
        }
        if (optionMenu != null) {
            optionMenu.paint(graphics, 10, 0 + (previewImage != null ? previewImage.getHeight() : 0) + 20);
        }
        Screen.applyClip(graphics);
        Screen.smallFont.drawStyledString(graphics, "\u514d\u8d39\u4e0b\u8f7d", 10, 320 - Screen.smallFont.getHeight() - 5, 16776960, 0, (byte) 1);
        String exitLabel = "\u9000\u51fa";
        Screen.smallFont.drawStyledString(graphics, exitLabel, 240 - Screen.smallFont.stringWidth(exitLabel) - 10, 320 - Screen.smallFont.getHeight() - 5, 16776960, 0, (byte) 1);
        Screen.applyClip(graphics);
        graphics.setColor(16777215);
        graphics.drawRect(59, 269, 121, 3);
        graphics.setColor(16711680);
        graphics.fillRect(60, 270, progress2 * 120 / 50, 2);
        String pageText = new StringBuffer().append("\uff08").append(selectedIndex5 + 1).append("/").append(promoTexts.length).append("\uff09")
                .toString();
        Screen.smallFont.drawStyledString(graphics, pageText, 240 - Screen.smallFont.stringWidth(pageText) >> 1, 320 - Screen.smallFont.getHeight() * 2 - 5, 16777215, 0, (byte) 1);
    }

    public void paintReturnPage(Graphics graphics) {
        drawWoodFrame(graphics, 0, 0, 240, 320, false);
        if (previewImage != null) {
            ImageUtil.drawImageOriented(graphics, previewImage, 240 - previewImage.getWidth() >> 1, 10, 0);
        }
        if (optionMenu != null) {
            optionMenu.paint(graphics, 10, 0 + (previewImage != null ? previewImage.getHeight() : 0) + 20);
        }
        Screen.applyClip(graphics);
        Screen.largeFont.drawStyledString(graphics, "\u514d\u8d39\u4e0b\u8f7d", 10, 320 - Screen.largeFont.getHeight() - 5, 16776960, 0, (byte) 1);
        String returnLabel = "\u8fd4\u56de";
        Screen.largeFont.drawStyledString(graphics, returnLabel, 240 - Screen.largeFont.stringWidth(returnLabel) - 10, 320 - Screen.largeFont.getHeight() - 5, 16776960, 0, (byte) 1);
        Screen.applyClip(graphics);
        graphics.setColor(16777215);
        graphics.drawRect(59, 269, 121, 3);
        graphics.setColor(16711680);
        graphics.fillRect(60, 270, progress2 * 120 / 50, 2);
        String pageText = new StringBuffer().append("\uff08").append(selectedIndex5 + 1).append("/").append(promoTexts.length).append("\uff09")
                .toString();
        Screen.largeFont.drawStyledString(graphics, pageText, 240 - Screen.largeFont.stringWidth(pageText) >> 1, 320 - Screen.largeFont.getHeight() * 2 - 5, 16777215, 0, (byte) 1);
    }

    public void paintOverlay(Graphics graphics) {
        if (background != null) {
            ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
            ImageUtil.fillAlphaRect(graphics, -2013265920, 0, 0, 240, 320);
        }
        drawWoodFrame(graphics, 0, 0, 240, 320, true);
        Screen.applyClip(graphics);
    }

    public int computeScore() {
        return player.getLevel() * 5 + player.getMaxHp() + player.getMaxMp() + player.getMaxDefense() * 5 + player.getMaxSpeed() * 5 + player.getMaxMagic() * 5;
    }

    public void showStatsDialog() {
        int score = computeScore();
        String levelText = new StringBuffer().append("\u7b49\u7ea7\uff1a+").append(player.getLevel() * 5).toString();
        String hpText = new StringBuffer().append(levelText).append("\n\u8840\u503c\uff1a+").append(player.getMaxHp()).toString();
        String magicText = new StringBuffer().append(hpText).append("\n\u771f\u6c14\uff1a+").append(player.getMaxMp()).toString();
        String attackText = new StringBuffer().append(magicText).append("\n\u653b\u51fb\uff1a+").append(player.getMaxDefense() * 5).toString();
        String defenseText = new StringBuffer().append(attackText).append("\n\u9632\u5fa1\uff1a+").append(player.getMaxSpeed() * 5).toString();
        String critText = new StringBuffer().append(defenseText).append("\n\u66b4\u51fb\uff1a+").append(player.getMaxMagic() * 5).toString();
        new StringBuffer().append(critText).append("\n\n\u603b\u79ef\u5206\uff1a").append(score).toString();
        screenState = 24;
    }

    public void paintBlank(Graphics graphics) {}

    public static void drawFrame(Graphics graphics, int x, int y, int w, int h, boolean translucent) {
        Screen.applyClip(graphics);
        graphics.setColor(11351);
        graphics.fillRect(x, y, w, 1);
        graphics.fillRect(x, y + h - 1, w, 1);
        graphics.setColor(16745472);
        graphics.fillRect(x, y + 1, w, 1);
        graphics.fillRect(x, y + h - 2, w, 1);
        graphics.setColor(11351);
        graphics.fillRect(x, y + 2, w, 1);
        graphics.fillRect(x, y + h - 3, w, 1);
        graphics.setColor(11351);
        graphics.fillRect(x, y, 1, h);
        graphics.fillRect(x + w - 1, y, 1, h);
        graphics.setColor(16745472);
        graphics.fillRect(x + 1, y + 1, 1, h - 2);
        graphics.fillRect(x + w - 2, y + 1, 1, h - 2);
        graphics.setColor(11351);
        graphics.fillRect(x + 2, y + 2, 1, h - 4);
        graphics.fillRect(x + w - 3, y + 2, 1, h - 4);
        if (translucent) {
            ImageUtil.fillAlphaRect(graphics, -1308622848, x + 3, y + 3, w - 6, h - 6);
        } else {
            graphics.setColor(2231047);
            graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
        }
    }

    public static void drawWoodFrame(Graphics graphics, int x, int y, int w, int h, boolean translucent) {
        Screen.applyClip(graphics);
        dzsImage.getWidth();
        int height = dzsImage.getHeight();
        graphics.setColor(12642);
        graphics.fillRect(x, y, w, 1);
        graphics.fillRect(x, y + h - 1, w, 1);
        graphics.setColor(1104860);
        graphics.fillRect(x, y + 1, w, 1);
        graphics.fillRect(x, y + h - 2, w, 1);
        graphics.setColor(31163);
        graphics.fillRect(x, y + 2, w, 1);
        graphics.fillRect(x, y + h - 3, w, 1);
        graphics.setColor(868214);
        graphics.fillRect(x, y + 3, w, 1);
        graphics.fillRect(x + 3, y + h - 4, w - 6, 1);
        graphics.setColor(12642);
        graphics.fillRect(x, y + height, 1, h - height);
        graphics.fillRect(x + w - 1, y + height, 1, h - height);
        graphics.setColor(1104860);
        graphics.fillRect(x + 1, y + height, 1, h - height - 2);
        graphics.fillRect(x + w - 2, y + height, 1, h - height - 2);
        graphics.setColor(31163);
        graphics.fillRect(x + 2, y + height, 1, h - height - 3);
        graphics.fillRect(x + w - 3, y + height, 1, h - height - 3);
        graphics.setColor(868214);
        graphics.fillRect(x + 3, y + height, 1, h - height - 4);
        graphics.fillRect(x + w - 4, y + height, 1, h - height - 4);
        if (translucent) {
            ImageUtil.fillAlphaRect(graphics, -1308622848, x + 4, y + 4, w - 8, h - 8);
        } else {
            graphics.setColor(11351);
            graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
        }
        ImageUtil.drawImageOriented(graphics, dzsImage, x, y, 0);
        ImageUtil.drawImageOriented(graphics, dzsImage, x + w - dzsImage.getWidth(), y, 2);
    }

    public static void drawGreenFrame(Graphics graphics, int x, int y, int w, int h, boolean translucent) {
        Screen.applyClip(graphics);
        dzsImage.getWidth();
        int height = dzsImage.getHeight();
        graphics.setColor(12642);
        graphics.fillRect(x, y, w, 1);
        graphics.fillRect(x, y + h - 1, w, 1);
        graphics.setColor(1104860);
        graphics.fillRect(x, y + 1, w, 1);
        graphics.fillRect(x, y + h - 2, w, 1);
        graphics.setColor(31163);
        graphics.fillRect(x, y + 2, w, 1);
        graphics.fillRect(x, y + h - 3, w, 1);
        graphics.setColor(868214);
        graphics.fillRect(x, y + 3, w, 1);
        graphics.fillRect(x + 3, y + h - 4, w - 6, 1);
        graphics.setColor(12642);
        graphics.fillRect(x, y + height, 1, h - height);
        graphics.fillRect(x + w - 1, y + height, 1, h - height);
        graphics.setColor(1104860);
        graphics.fillRect(x + 1, y + height, 1, h - height - 2);
        graphics.fillRect(x + w - 2, y + height, 1, h - height - 2);
        graphics.setColor(31163);
        graphics.fillRect(x + 2, y + height, 1, h - height - 3);
        graphics.fillRect(x + w - 3, y + height, 1, h - height - 3);
        graphics.setColor(868214);
        graphics.fillRect(x + 3, y + height, 1, h - height - 4);
        graphics.fillRect(x + w - 4, y + height, 1, h - height - 4);
        if (translucent) {
            ImageUtil.fillAlphaRect(graphics, -1308622848, x + 4, y + 4, w - 8, h - 8);
        } else {
            graphics.setColor(3381708);
            graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
        }
        ImageUtil.drawImageOriented(graphics, dzsImage, x, y, 0);
        ImageUtil.drawImageOriented(graphics, dzsImage, x + w - dzsImage.getWidth(), y, 2);
    }

    // Renders the current map into the image, then optionally covers it with a colour of the given alpha.
    public void tintImage(Image image, int rgb, int alpha) {
        if (camera == null) {
            return;
        }
        Graphics graphics = image.getGraphics();
        camera.paintBottomLayer(graphics, 0, 0);
        paintSpritesOfType(graphics, (byte) 2);
        camera.paintTopLayer(graphics, 0, 0);
        if (rgb >= 0) {
            ImageUtil.fillAlphaRect(graphics, alpha << 24 | rgb, 0, 0, image.getWidth(), image.getHeight());
        }
    }

    protected void paint(Graphics graphics) {
        Screen.applyClip(graphics);
        if (closedByHide) {
            Screen.applyClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            String pauseText = "\u6e38\u620f\u6682\u505c";
            Screen.smallFont.drawString(graphics, pauseText, (240 - Screen.smallFont.stringWidth(pauseText)) / 2, 160 - Screen.smallFont.getHeight(), 16777215);
            if (Screen.isAvailable()) {
                String hintRight = "\u6309\u53f3\u8f6f\u952e\u8fd4\u56de";
                Screen.smallFont.drawString(graphics, hintRight, (240 - Screen.smallFont.stringWidth(hintRight)) / 2, 160, 16777215);
                Screen.smallFont.drawString(graphics, "\u8fd4\u56de", 240 - Screen.smallFont.stringWidth("\u8fd4\u56de") - 5, 320 - Screen.smallFont.getHeight() - 5, 16777215);
            } else {
                String hintLeft = "\u6309\u5de6\u8f6f\u952e\u8fd4\u56de";
                Screen.smallFont.drawString(graphics, hintLeft, (240 - Screen.smallFont.stringWidth(hintLeft)) / 2, 160, 16777215);
                Screen.smallFont.drawString(graphics, "\u8fd4\u56de", 5, 320 - Screen.smallFont.getHeight() - 5, 16777215);
            }
            return;
        }
        paintState(graphics);
        graphics.drawString(String.valueOf(Runtime.getRuntime().freeMemory()), 0, -50, 0);
    }
}
