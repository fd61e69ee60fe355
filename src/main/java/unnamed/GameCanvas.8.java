package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Scene, Callback, Runnable {
    public static boolean sharedFlag;

    boolean localFlag;

    boolean drawPlayerAlways = false;

    boolean extraFlag = false;

    public static String lossHeader = "失去：\n";
    public static String silverLabel = "银两";
    public static String learnSkillText = "习得技能：\n";
    public static String leaveTeamText = "离开队伍";
    public static String musicText = "音乐";
    public static String[] taskChoices = new String[] { "接受任务", "拒绝任务" };

    public static String[] itemChoices = new String[] { "使用物品", "取消" };

    private Image backgroundImage;

    public static ActionFile imgRoleFront;

    public static byte screenState;

    public boolean closedByHide;

    public int hideTimer = 0;

    private byte mode;
    private byte previousState3;
    private byte savedState3;
    public static Camera camera;

    static int cameraX;
    static int cameraY;
    private int savedCameraX;
    private int savedCameraY;

    boolean filterOn;

    int tintColor;

    int tintAlpha;

    int[] filterIds;

    boolean fadeActive;

    int fadeColor;

    int fadeStartAlpha;

    int fadeEndAlpha;

    int fadeDuration;

    int fadeElapsed;

    int fadeAlpha;

    boolean pulseActive;

    int pulseDuration;

    int pulseElapsed;

    int pulseColorA;

    int pulseColorB;

    int frame;

    boolean shakeActive;

    int shakeDuration;

    int shakeElapsed;

    int shakeSizeX;

    int shakeSizeY;

    byte shakeEdge;

    byte shakeMode;

    boolean wipeActive;

    int selectedIndex;
    int pendingIndex;

    public PlayerState2 player;

    public static Inventory bag;

    public static Vector effects = new Vector();
    public static Vector units = new Vector();
    public String titleText;
    int selectedIndex3;
    int effectLimit;
    int effectTimer;
    int effectCount;

    public int cursorIndex;

    public int delay;

    int cooldown;

    ItemList choiceList;

    int boxWidth2;
    String boxText;
    boolean boxBottom;

    ActionFile dialogSprite;
    Image dialogImage;

    int barStepWidth;

    int slideTimer;

    int[] rowHeights = new int[2];

    int slideDuration;

    boolean slideDone;

    boolean blinking2;

    int blinkInterval;

    int blinkDuration;

    int blinkElapsed;

    byte dialogType;

    public int dialogWidth;

    public int dialogHeight;

    boolean showDialogIcon;

    TextBox dialogPanel2;

    public int listWidth;

    public int baseWidth;

    ItemList itemList2;

    int listStart;

    String listTitle;

    boolean listDone;

    int listTimer;

    int[] listRowHeights = new int[2];

    int listDuration;

    boolean confirmEnabled;

    public static Image goldIcon;

    public static boolean canAutoBuy;

    int tickCount;

    public static Image iconImage;

    private boolean effectActive;

    private int effectDuration;

    private int effectElapsed;

    private int effectStep;

    private byte effectAxis;

    private int effectDx;

    private int effectDy;

    int overlayRed;
    int overlayAlpha;

    public Image leftIcon;

    public Image badgeImage;

    public int bobOffset;

    public Image digitSheet;

    public Image digitFont;

    public Image barImage;

    public Image barSegment;

    public static final int[] colorTable = new int[] { -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145, -8394758,
            -10364945, -12532512, -14438449, -15622725, -15622725, -15622725 };
    int[] bobPhases = new int[] { 2, 0, 1, 2, 0, 1, 2, 0 };
    int[] iconXs = new int[] { 1, 13, 16, 25, 36, 46, 56, 67 };
    int[] iconYs = new int[] { 1, 2, 6, 2, 6, 3, -1, 5 };

    public void renderDialog(Graphics g) {
        if (this.dialogPanel2 == null) {
            return;
        }

        int offsetY = 0, textX;

        Screen.applyClip(g);

        if (dialogType == 1) {
            textX = 10;
            offsetY = 25;

            drawWoodFrame(g, 0, 0, 240, 320, true);
            dialogPanel2.draw(g, textX, offsetY);

        } else if (dialogType == 0) {
            textX = 10;
            offsetY = (320 - dialogPanel2.getHeight()) / 2 - 10;
            int h = dialogPanel2.getHeight();
            h += 20;

            if (showDialogIcon)
                h += iconImage.getHeight();

            drawWoodFrame(g, 0, offsetY - 10, 240, h, true);
            dialogPanel2.draw(g, textX, offsetY);
        } else if (dialogType == 2) {
            textX = 10;
            offsetY = (320 - dialogPanel2.getHeight()) / 2 - 10;
            int w = Screen.largeFont.charWidth() * 10;
            int h = dialogPanel2.getHeight();
            h += 20;

            if (showDialogIcon)
                h += iconImage.getHeight();

            drawWoodFrame(g, (240 - w) / 2, offsetY - 10, w, h, true);
            dialogPanel2.draw(g, textX, offsetY);
        } else if (dialogType == 3) {
            textX = 10;
            offsetY = (320 - dialogHeight) / 2;
            int h = dialogPanel2.getHeight();
            h += 20;

            if (showDialogIcon)
                h += iconImage.getHeight();

            drawWoodFrame(g, (240 - dialogWidth) / 2, offsetY, dialogWidth, dialogHeight, true);

            dialogPanel2.draw(g, textX, offsetY + 20);
        }

        if (showDialogIcon)
            ImageUtil.drawImageOriented(g, iconImage, 240 - iconImage.getWidth() >> 1, offsetY + dialogPanel2.getHeight() + 5, 0);
    }

    public void updateBlink() {
        if (dialogSprite == null)
            return;

        if (!blinking2) {
            if (blinkInterval == 0) {
                blinkInterval = ImageUtil.randomInRange(20, 40);
            } else {
                blinkElapsed++;

                if (blinkElapsed >= blinkInterval) {
                    if (ImageUtil.randomPercent() < 80) {
                        blinkDuration = dialogSprite.frames[0].duration;
                    } else {
                        blinkDuration = dialogSprite.frames[0].duration * 2;
                    }

                    blinkInterval = 0;
                    blinkElapsed = 0;
                    blinking2 = true;
                }
            }
        } else {
            blinkElapsed++;

            if (blinkElapsed >= blinkDuration) {
                blinkElapsed = 0;
                blinking2 = false;
            }
        }
    }

    public void paintMessageBox(Graphics g) {
        paintWorld(g);

        Screen.applyClip(g);

        int h = Screen.largeFont.lineHeight() + 5;
        int boxH = 3 * h;
        boxH += 10;

        int boxX = 240 - this.boxWidth2 >> 1;
        int boxY = 320 - boxH;

        drawWoodFrame(g, 0, boxY, 240, boxH, true);

        int textY = boxY - Screen.largeFont.lineHeight() + 4;
        int textX = 240 - Screen.largeFont.stringWidth(boxText) - 12;

        if (dialogSprite != null) {
            if (blinking2) {

                if (boxBottom)
                    dialogSprite.drawFrame(g, 0, blinkElapsed, 0, boxY, true);

                else {
                    dialogSprite.drawFrame(g, 0, blinkElapsed, 240, boxY, false);

                    textX = 12;
                }
            } else if (boxBottom)
                dialogSprite.drawActionByIndex(g, 0, 0, boxY, true);

            else {
                dialogSprite.drawActionByIndex(g, 0, 240, boxY, false);

                textX = 12;
            }
        } else {
            textX = 12;
        }

        int w = Screen.largeFont.stringWidth(boxText);
        w += 12;

        Screen.applyClip(g);

        int dw = dialogImage.getWidth() / 2;
        int dh = dialogImage.getHeight();
        int dc = (w - 25) / 2 - 2 + 4;

        // name tag: left cap, stretched middle, right cap
        ImageUtil.drawFrame(g, dialogImage, 0, dw, dh, 0, textX - 20, textY - 3);

        int i;

        for (i = 0; i < dc; i++)
            ImageUtil.drawFrame(g, dialogImage, 11, 2, dh, 0, textX - 20 + 19 + i * 2, textY - 3);

        ImageUtil.drawFrame(g, dialogImage, 1, dw, dh, 0, textX - 20 + 19 + dc * 2, textY - 3);

        Screen.applyClip(g);

        Screen.largeFont.drawOutlinedString(g, this.boxText, textX, textY - 1, 16777215, 255, (byte) 1);

        Screen.applyClip(g);

        if (!slideDone) {
            slideTimer++;

            if (slideTimer > this.slideDuration)
                slideDone = true;
        }

        int y = boxY + h;

        if (this.choiceList != null) {

            i = 0;

            for (int choice = 0; choice < 2 && cooldown + choice < this.choiceList.getCount(); choice++) {
                int draw = 0;

                if (slideDone)

                    draw = 1;

                else if (slideTimer > i) {
                    draw = 1;

                    if (slideTimer < i + this.rowHeights[choice])
                        g.setClip(boxX, y + h * choice, this.barStepWidth * (slideTimer - i), h);
                }

                if (draw != 0)
                    this.choiceList.drawItem(g, cooldown + choice, boxX, y + h * choice);

                i += this.rowHeights[choice];
            }
        }
    }

    public void paintItemList(Graphics g) {
        Screen.applyClip(g);

        int h = Screen.largeFont.lineHeight() + 5;
        int boxH = 3 * h;
        boxH += 10;

        int boxX = 240 - listWidth >> 1;
        int boxY = 320 - boxH;

        drawWoodFrame(g, 0, boxY, 240, boxH, true);

        Screen.applyClip(g);
        boxY += 5;

        int titleY = boxY + (h - Screen.largeFont.lineHeight() >> 1);

        if (listTitle != null)
            Screen.largeFont.drawOutlinedString(g, this.listTitle, boxX, titleY, 16777215, 255, (byte) 1);

        if (!listDone) {
            listTimer++;

            if (listTimer > listDuration)
                listDone = true;
        }

        int y = titleY + h;

        if (this.itemList2 != null) {

            int i = 0;

            for (int entry = 0; entry < 2 && listStart + entry < this.itemList2.getCount(); entry++) {
                int draw = 0;

                if (this.listDone)

                    draw = 1;

                else if (listTimer > i) {
                    draw = 1;

                    if (listTimer < i + this.listRowHeights[entry])
                        g.setClip(boxX, y + h * entry, this.baseWidth * (listTimer - i), h);
                }

                if (draw != 0)
                    this.itemList2.drawItem(g, listStart + entry, boxX, y + h * entry);

                i += this.listRowHeights[entry];
            }
        }
    }

    public void setTint(int color, int alpha) {
        if (color < 0) {
            filterOn = false;
            return;
        }

        filterOn = true;
        int a = 255;

        if (alpha > 0 && alpha < 100)
            a = alpha * 255 / 100;

        this.tintColor = color;
        tintAlpha = a;
    }

    public void startFade(int color, int startAlpha, int endAlpha, int duration) {
        if (color < 0 || duration <= 0) {
            fadeActive = false;
            return;
        }

        fadeActive = true;
        this.fadeColor = color;

        if (startAlpha < 0)
            startAlpha = 0;
        this.fadeStartAlpha = startAlpha * 255 / 100;

        if (endAlpha > 100)
            endAlpha = 100;
        fadeEndAlpha = endAlpha * 255 / 100;

        fadeDuration = duration;
        fadeElapsed = 0;
    }

    public void startPulse(int colorA, int colorB, int maxAlpha, int duration) {
        if (colorA < 0 || duration < 0) {
            pulseActive = false;
            return;
        }

        pulseColorA = colorA;
        pulseColorB = colorB;
        int a = 255;

        if (maxAlpha > 0 && maxAlpha < 100)
            a = maxAlpha * 255 / 100;

        frame = a;
        pulseDuration = duration;
        pulseElapsed = 0;
        pulseActive = true;
    }

    public void startShake(int sizeX, int sizeY, int duration, byte edge, byte mode) {
        if (sizeX < 0) {
            shakeActive = false;
            return;
        }

        shakeSizeX = sizeX;
        shakeSizeY = sizeY;
        shakeEdge = edge;
        shakeMode = mode;
        shakeDuration = duration;
        shakeElapsed = 0;
        shakeActive = true;
    }

    public void startWipe(int steps) {
        shakeActive = false;

        if (steps <= 0) {

            wipeActive = false;
            return;
        }

        selectedIndex = steps;
        pendingIndex = 0;
        wipeActive = true;
    }

    public void clearEffects() {
        filterOn = false;

        pulseActive = false;

        shakeActive = false;

        wipeActive = false;

        filterIds = null;
    }

    public void setOverlay(int color, int alpha) {
        overlayRed = color;
        int a = 255;

        if (alpha > 0 && alpha < 100)
            a = alpha * 255 / 100;

        overlayAlpha = a;
    }

    public void startEffect(int duration, int magnitude, byte axis) {
        if (duration < 0) {
            effectActive = false;

            return;
        }

        this.effectDuration = duration;
        this.effectStep = magnitude;
        this.effectAxis = axis;
        effectElapsed = 0;
        effectActive = true;
    }

    public void updateEffect() {
        if (effectActive) {
            if (effectDuration > 0 && effectElapsed >= effectDuration)
                effectActive = false;

            effectElapsed++;
        }

        // alternate the camera offset between -step and +step every frame
        if (effectActive)

            if (effectAxis == 0) {
                effectDx = -1 + (effectElapsed & 0x1) * 2;
                effectDx *= effectStep;
                effectDy = 0;
            } else if (effectAxis == 1) {
                effectDx = 0;
                effectDy = -1 + (effectElapsed & 0x1) * 2;
                effectDy *= effectStep;
            } else {
                effectDx = -1 + (effectElapsed & 0x1) * 2;
                effectDx *= effectStep;
                effectDy = -1 + (effectElapsed & 0x1) * 2;
                effectDy *= effectStep;
            }
        else {

            effectDx = 0;
            effectDy = 0;
        }

        cameraX += effectDx;
        cameraY += effectDy;

        camera.setPosition(cameraX, cameraY);
    }

    public void paintWorld(Graphics g) {
        if (!this.filterOn || tintAlpha < 255) {

            if (camera == null)
                return;

            savedCameraX = cameraX;
            savedCameraY = cameraY;

            updateEffect();

            camera.drawLowerLayer(g, 0, 0);

            paintSprites(g);

            camera.drawUpperLayer(g, 0, 0);

            if (player.onTop || drawPlayerAlways)
                player.draw(g, cameraX, cameraY, 0, 0);

            cameraX = savedCameraX;
            cameraY = savedCameraY;
        }

        WeatherEffect.render(g);

        drawLines(g);

        if (screenState == 5 || screenState == 30 || screenState == 26)
            paintHud(g);

        if (screenState == 5 && !effects.isEmpty())

            for (int i = 0; i < effects.size(); i++)
                ((BurstEffect) effects.elementAt(i)).render(g);

        Screen.applyClip(g);

        int stepY = 2;
        tickCount++;

        int targetY = -Screen.largeFont.lineHeight() + stepY * this.tickCount;

        if (targetY > 5)
            targetY = 5;

        Screen.largeFont.drawOutlinedString(g, this.titleText, 5, targetY, -1, 0, (byte) 1);
        Screen.largeFont.drawString(g, this.titleText, 5, targetY, colorTable, (byte) 0);

        if (this.filterOn) {
            ImageUtil.fillAlphaRect(g, tintAlpha << 24 | tintColor, 0, 0, 240, 320);

            if (tintAlpha >= 255 && this.filterIds != null)
                paintSprites(g);
        }

        if (fadeActive) {

            if (fadeElapsed > fadeDuration) {

                fadeActive = false;
            } else {

                fadeAlpha = (fadeElapsed * fadeEndAlpha + (fadeDuration - fadeElapsed) * fadeStartAlpha) / fadeDuration;

                ImageUtil.fillAlphaRect(g, fadeAlpha << 24 | fadeColor, 0, 0, 240, 320);
            }

            fadeElapsed++;
        }

        if (screenState == 25 && this.pulseActive)
            Screen.paintOverlay(g, 0);

        if (pulseActive) {

            if (pulseDuration > 0 && pulseElapsed >= pulseDuration)
                pulseActive = false;

            pulseElapsed++;
        }

        if (pulseActive)

            if (pulseColorB < 0) {

                if ((pulseElapsed & 0x1) == 0)
                    ImageUtil.fillAlphaRect(g, frame << 24 | pulseColorA, 0, 0, 240, 320);

            } else if ((pulseElapsed & 0x1) == 0) {

                ImageUtil.fillAlphaRect(g, frame << 24 | pulseColorA, 0, 0, 240, 320);
            } else if ((pulseElapsed & 0x1) == 1) {

                ImageUtil.fillAlphaRect(g, frame << 24 | pulseColorB, 0, 0, 240, 320);
            }

        if (shakeActive) {
            int w = shakeSizeX;
            int h = shakeSizeY;

            if (shakeDuration > 0) {

                if (shakeElapsed < shakeDuration) {

                    if (shakeMode == 0) {
                        w = shakeSizeX * shakeElapsed / shakeDuration;

                        h = shakeSizeY * shakeElapsed / shakeDuration;
                    } else {
                        int targetLimit = 0;

                        if (shakeEdge == 0) {

                            targetLimit = 320 - shakeSizeX - shakeSizeY >> 1;
                        } else if (shakeEdge == 1) {

                            targetLimit = 240 - shakeSizeX - shakeSizeY >> 1;
                        }

                        int delta = targetLimit * shakeElapsed / shakeDuration;
                        w = shakeSizeX + (targetLimit - delta);
                        h = shakeSizeY + (targetLimit - delta);
                    }
                }

                shakeElapsed++;
            }

            g.setColor(0);

            if (shakeEdge == 0) {
                g.fillRect(0, 0, 240, w);
                g.fillRect(0, 320 - h, 240, h);
            } else if (shakeEdge == 1) {
                g.fillRect(0, 0, w, 320);
                g.fillRect(240 - h, 0, h, 320);
            }
        }

        int i;

        if (wipeActive && this.selectedIndex > 0) {

            if (pendingIndex < this.selectedIndex) {

                i = shakeSizeX - shakeSizeX * pendingIndex / this.selectedIndex;
                int r = shakeSizeY - shakeSizeY * pendingIndex / this.selectedIndex;

                g.setColor(0);

                if (shakeEdge == 0) {
                    g.fillRect(0, 0, 240, i);
                    g.fillRect(0, 320 - r, 240, r);
                } else if (shakeEdge == 1) {
                    g.fillRect(0, 0, i, 320);
                    g.fillRect(240 - r, 0, r, 320);
                }
            } else {

                wipeActive = false;
            }

            pendingIndex++;
        }

        if (screenState == 13) {

        }

        drawBanner(g);
    }

    public void paintSprites(Graphics g) {
        paintSpritesOfType(g, (byte) -1);
    }

    public void paintSpritesOfType(Graphics g, byte type) {
        if (units.isEmpty())
            return;

        int size = units.size();

        // selection sort by depth (posY + level) while drawing, so lower objects are drawn last
        for (int i = 0; i < size; i++) {
            Object obj = units.elementAt(i);
            if (obj == null)

                continue;

            GameObject current = (GameObject) obj;

            int min = current.posY + current.level;

            int minIndex = i;

            if (i < size - 1) {
                Object target = null;

                for (int j = i + 1; j < size; j++) {
                    obj = units.elementAt(j);

                    if (obj != null) {
                        GameObject other = (GameObject) obj;
                        int y = other.posY + other.level;

                        if (y < min) {

                            min = y;

                            minIndex = j;

                        }

                        if (other.direction == 6 && !this.confirmEnabled)
                        {}

                    }
                }

                if (minIndex != i) {
                    Object temp = units.elementAt(minIndex);
                    units.setElementAt(temp, i);

                    units.setElementAt(current, minIndex);
                }
            }

            obj = units.elementAt(i);

            if (type < 0) {
                if (player.onTop && ((GameObject) obj).frameIndex == 0)
                    continue;
                ((GameObject) obj).draw(g, cameraX, cameraY, 0, 0);
            } else if (((GameObject) obj).direction == type) {
                ((GameObject) obj).draw(g, cameraX, cameraY, 0, 0);
            }
        }
    }

    public void paintHud(Graphics g) {
        Screen.applyClip(g);

        int y = 320 - this.leftIcon.getHeight() - 2;

        this.digitSheet.getWidth();
        this.digitSheet.getHeight();
        int iconX = 95;
        leftIcon.getWidth();
        int digitW0 = this.digitFont.getWidth() / 10;
        int left = 0;
        int sheetW = digitSheet.getWidth();
        int sheetH = digitSheet.getHeight();
        int iconX2 = 95;
        int iconW = leftIcon.getWidth();
        int digitW = this.digitFont.getWidth() / 10;

        ImageUtil.drawImageOriented(g, this.backgroundImage, 0, 320 - this.backgroundImage.getHeight(), 0);

        ImageUtil.drawImageRegion(g, this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 2, 0 + this.backgroundImage.getWidth(), 320 - this.backgroundImage.getHeight());

        ImageUtil.drawFrame(g, this.digitSheet, 0, sheetW / 3, sheetH, 0, left + this.leftIcon.getWidth() + 9, 298);
        ImageUtil.drawDigits(g, this.digitFont, "0", left + this.leftIcon.getWidth() + 24, 320 - this.backgroundImage.getHeight() + 10, digitW, 0);

        ImageUtil.drawImageOriented(g, this.leftIcon, 2, y - 12 + this.bobOffset, 0);

        if (canAutoBuy)
            ImageUtil.drawImageOriented(g, this.badgeImage, 240 - this.badgeImage.getWidth() - 2, 320 - this.badgeImage.getHeight() - 14 + this.bobOffset, 0);

        Screen.applyClip(g);

        int bagMoney = bag.score;

        int maxBagMoney = 3000;

        int barLength = 80;

        int segW = 2;

        Screen.applyClip(g);

        int gap = 11;

        ImageUtil.drawFrame(g, this.barSegment, 0, 16, 19, 0, left + iconW + sheetW / 3 + gap, 301);

        int i;

        for (i = 0; i < 13; i++)
            ImageUtil.drawFrame(g, this.barSegment, 2, 5, 19, 0, left + iconW + sheetW / 3 + gap + 11 + i * 5, 301);

        for (i = 3; i < 7; i++) {
            ImageUtil.drawFrame(g, this.barSegment, i, 5, 19, 0, left + iconW + sheetW / 3 + gap + 60 + i * 5, 301);
        }

        if (bagMoney > 0) {
            if (bagMoney >= maxBagMoney) {

                ImageUtil.drawImageOriented(g, this.barImage, left + iconW + sheetW / 3 + gap + 7, 305, 0);

                for (i = 1; i < 35; i++)
                    ImageUtil.drawFrame(g, this.barImage, 1, segW, 6, 0, left + iconW + sheetW / 3 + gap + 7 + i * 2, 305);

                ImageUtil.drawImageOriented(g, this.barImage, left + iconW + sheetW / 3 + gap + 6 + 70, 305, 2);

                for (i = 0; i < 8; i++)
                    ImageUtil.drawFrame(g, goldIcon, this.bobPhases[i], goldIcon.getWidth() / 3, 5, 0, left + iconW + sheetW / 3 + gap + 7 + this.iconXs[i], 302 + this.iconYs[i]);

            } else {

                int filled = bagMoney * barLength / maxBagMoney / segW;

                ImageUtil.drawImageOriented(g, this.barImage, left + iconW + sheetW / 3 + gap + 7, 305, 0);

                for (i = 1; i < filled; i++)
                    ImageUtil.drawFrame(g, this.barImage, 1, segW, 6, 0, left + iconW + sheetW / 3 + gap + 7 + i * 2, 305);

                ImageUtil.drawImageOriented(g, this.barImage, left + iconW + sheetW / 3 + gap + 7 + filled * 2, 305, 2);
            }
        }

        String chip = Integer.toString(bag.score);

        ImageUtil.drawDigits(g, this.digitFont, chip, left + 68 + (75 - chip.length() * digitW) / 2, 320 - this.backgroundImage.getHeight() + 13, digitW, 0);

        ImageUtil.drawFrame(g, this.digitSheet, 1, sheetW / 3, sheetH, 0, left + iconW + sheetW / 3 + gap + 22 + 68 + 5, 298);
        ImageUtil.drawDigits(g, this.digitFont, "7", left + iconW + sheetW / 3 + gap + 22 + 68 + 17, 320 - this.backgroundImage.getHeight() + 10, digitW, 0);

        ImageUtil.drawFrame(g, this.digitSheet, 2, sheetW / 3, sheetH, 0, left + iconW + sheetW / 3 + gap + 22 + 68 + 5 + sheetW / 3 + 2, 298);
        ImageUtil.drawDigits(g, this.digitFont, "1", left + iconW + sheetW / 3 + gap + 22 + 68 + 5 + sheetW / 3 + 17, 320 - this.backgroundImage.getHeight() + 10, digitW, 0);
    }

    protected void keyPressed(int keyCode) {
        Screen.setPrimaryKey(keyCode);
        Screen.clearSecondary();
    }

    protected void keyReleased(int keyCode) {
        Screen.setSecondaryKey(keyCode);
    }

    public static boolean isLeftHeld() {
        return !!(Screen.consumeKey(4, true) || Screen.consumeKey(16, true));
    }

    public static boolean isUpHeld() {
        return !!(Screen.consumeKey(0, true) || Screen.consumeKey(13, true));
    }

    public static boolean isDownHeld() {
        return !!(Screen.consumeKey(1, true) || Screen.consumeKey(19, true));
    }

    public static boolean isRightHeld() {
        return !!(Screen.consumeKey(2, true) || Screen.consumeKey(15, true));
    }

    public static boolean isFireHeld() {
        return !!(Screen.consumeKey(3, true) || Screen.consumeKey(17, true));
    }

    public void hideNotify() {
        stopMusic();

        if (screenState != 31) {

            closedByHide = true;
            hideTimer = 0;
        }
    }

    public short[][] parseShortGrid(String p) {
        String[] rows = BitmapFont.split(p, ';');

        String[] cols0 = BitmapFont.split(rows[0], ',');

        short[][] out = new short[cols0.length][rows.length];

        for (int y = 0; y < rows.length; y++) {
            String[] cols = BitmapFont.split(rows[y], ',');

            for (int x = 0; x < cols.length; x++)
                out[x][y] = Short.parseShort(cols[x]);
        }

        return out;
    }
}
