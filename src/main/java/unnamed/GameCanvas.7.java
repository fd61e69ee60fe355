package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: drawing of the screen states, typed text lines, toasts, popup images
// and dialogs, plus the timers that drive them.
public class GameCanvas extends Canvas
	implements KeyHandler, Renderable, Runnable
{

	public static boolean active;
	boolean active2;
	boolean paused = false;
	boolean dirty = false;
	public static String removeSkillLabel = "移除技能：\n";
	public static String gainSilverText = "获得银两：";
	public static String joinTeamText = "加入队伍";
	public static String leaveTeamText = "离开队伍";
	public static String musicText = "音乐";
	public static String yesText = "是";
	public static String emptyLabel = "空";
	public static final String serverTag[] = {
		"n_fei"
	};
	private Image backgroundImage;
	TextBox infoPanel;
	public static ActionFile buttonImages;
	public String message = null;
	public static byte screenState;
	public ActionFile currentPanel;
	public Image pageImage;
	public byte nextState;
	public static ActionFile battle;
	public int selectedIndex4;
	public int tabIndex;
	public int progress;
	public int portraitFrame;
	TextBox battleTarget;
	public String statusText;
	private Image backgroundImage2;
	private String pendingScript;
	private byte mode;
	private byte savedState3;
	int cursor;
	int answerOffset;
	int attackCounter;
	int curY;
	int maxLines;
	int cursorY;
	int lineOffset;
	int lineCount;
	int lineStep;
	int lineCursor;
	private Image background;
	int selectedIndex3;
	int cursorX;
	public byte layoutMode;
	public int boxWidth;
	public int boxHeight;
	public String textLines[];
	public int charAlpha;
	public int lineIndex;
	public int charIndexes[];
	public int boxX;
	public int boxY;
	public int maxPage;
	public int lineHeight;
	public int scrollOffset;
	public int textColor = 0xffffff;
	public int backColor = 0;
	public int lineIndex2;
	public int cursorIndex;
	public int delay;
	public boolean dismissable;
	public boolean active22;
	byte defaultState;
	ScrollMenu listMenu;
	public boolean blinking;
	public int blinkTimer;
	public int blinkInterval2;
	Image bannerImage;
	Vector messageQueue = new Vector();
	public boolean showMessage;
	int messageTimer;
	TextBox dialogBox;
	ScrollMenu dialogPanel;
	TextBox choiceBox;
	ScrollMenu itemMenu;
	boolean canUseItem;
	String helpLines[];
	TextBox optionMenu;
	public static String imageExt = ".png";
	public static String imageDirectory = "/pic/";
	public BattleScene battleLogic;
	public static GameMenu fightScreen;
	public static int cameraSpeed = 100;
	public static int toastPadding = 10;
	public static final TextStyle defaultStyle = new TextStyle(0xffffff, 0, (byte)0);
	TextBox toast;
	boolean toastVisible;
	int toastColor;
	int toastAlpha;
	public static int topMargin = 10;
	public static int fadeDelay = 10;
	Image popupImage;
	int fadeCounter;
	int fadeStep;
	byte fadeMode;
	String pendingCommand;
	public Vector lineTexts;
	public Vector lineTimes;
	public int visibleLineCount;
	public int lineTicker;
	Image bgImage;
	int fillColor = 0xffffff;
	public Image cornerImage;
	public Image progressImage;
	boolean hintsEnabled = false;

	public void paintState(Graphics graphics)
	{
		switch(screenState)
		{
		default:
			break;

		case 0: // '\0'
			if(bgImage != null)
			{
				graphics.setColor(fillColor);
				graphics.fillRect(0, 0, 240, 320);
				GraphicsUtil.drawImageOriented(graphics, bgImage, (240 - bgImage.getWidth()) / 2, (320 - bgImage.getHeight()) / 2, 0);
			}
			break;

		case 1: // '\001'
			drawSoundPrompt(graphics);
			break;

		case 2: // '\002'
			paintTaskList(graphics);
			break;

		case 4: // '\004'
			Screen.fillClipRect(graphics, 0);
			Screen.fillClipRect(graphics, 0);
			int i = progressImage.getWidth();
			int j = progressImage.getHeight();
			int i1 = 12;
			int j1 = 320 - j - 5;
			// reveal the progress image up to attackCounter tenths of its height
			graphics.setClip(i1, j1, i, (attackCounter * j) / 10);
			graphics.drawImage(progressImage, i1, j1, 0);
			Screen.applyClip(graphics);
			int k1 = j1 + Screen.largeFont.getHeight() - 3 * 20 - 10;
			graphics.setColor(0xffffff);
			int k3 = k1 - 10 - Screen.largeFont.getHeight() * helpLines.length;
			for(int l4 = 0; l4 < helpLines.length; l4++)
			{
				Screen.largeFont.drawText(graphics, helpLines[l4], 240 - Screen.largeFont.getStringWidth(helpLines[l4]) >> 1, k3 + Screen.largeFont.getHeight() * l4, 0xffffff, 0,(byte)0);
			}

			break;

		case 5: // '\005'
		case 25: // '\031'
			paintWorld(graphics);
			break;

		case 6: // '\006'
			paintWorld(graphics);
			break;

		case 7: // '\007'
			paintMessageBox(graphics);
			break;

		case 8: // '\b'
			if(fightScreen.backgroundDrawn)
			{
				battleLogic.paint(graphics);
			} else
			{
				paintWorld(graphics);
			}
			fightScreen.paintMenu(graphics);
			break;

		case 9: // '\t'
			if(defaultState == 5)
			{
				paintWorld(graphics);
			} else
			if(defaultState == 8)
			{
				if(fightScreen.backgroundDrawn)
				{
					battleLogic.paint(graphics);
				} else
				{
					paintWorld(graphics);
				}
				fightScreen.paintMenu(graphics);
			} else
			if(defaultState == 20)
			{
				battleLogic.paint(graphics);
			} else
			if(defaultState == 30)
			{
				paintWorld(graphics);
				drawMenu(graphics);
			}
			renderDialog(graphics);
			break;

		case 10: // '\n'
			drawPopup(graphics);
			break;

		case 11: // '\013'
			paintWorld(graphics);
			break;

		case 12: // '\f'
			drawDialog(graphics);
			break;

		case 13: // '\r'
			paintWorld(graphics);
			drawChoice(graphics);
			break;

		case 14: // '\016'
			if(background != null)
			{
				GraphicsUtil.drawImageOriented(graphics, background, 0, 0, 0);
				GraphicsUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
			}
			if(listMenu == null)
			{
				break;
			}
			Screen.applyClip(graphics);
			int i2 = listMenu.getWidth();
			int l1 = listMenu.getHeight();
			int l4 = 240 - i2 >> 1;
			int i6 = 320 - l1 >> 1;
			drawWoodFrame(graphics, l4 - 20, i6 - 10, i2 + 40, l1 + 20, true);
			Screen.applyClip(graphics);
			drawListMenu(graphics, listMenu, l4, i6, (byte)0);
			break;

		case 15: // '\017'
			if(background != null)
			{
				GraphicsUtil.drawImageOriented(graphics, background, 0, 0, 0);
				GraphicsUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
			}
			drawVolumePanel(graphics, 1, 320 - (Screen.largeFont.getHeight() + 20) >> 1);
			break;

		case 16: // '\020'
		case 17: // '\021'
			if(background != null)
			{
				GraphicsUtil.drawImageOriented(graphics, background, 0, 0, 0);
				GraphicsUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
			}
			drawWoodFrame(graphics, 0, 0, 240, 320, true);
			if(optionMenu != null)
			{
				optionMenu.draw(graphics, 10, 10);
			}
			Screen.applyClip(graphics);
			String s = "返回";
			Screen.largeFont.drawText(graphics, s, 230 - Screen.largeFont.getStringWidth(s), 310 - Screen.largeFont.getHeight(), 0xffffff, -1,(byte)0);
			break;

		case 19: // '\023'
			Screen.applyClip(graphics);
			Screen.fillClipRect(graphics, 0);
			graphics.setColor(0xffffff);
			String as[] = {"是否退出？"};
			int l = 320 - Screen.largeFont.getHeight() * as.length >> 1;
			for(int i4 = 0; i4 < as.length; i4++)
			{
				Screen.smallFont.drawText(graphics, as[i4], 240 - Screen.smallFont.getStringWidth(as[i4]) >> 1, l + Screen.smallFont.getHeight() * i4, GraphicsUtil.anchor);
			}

			if(Screen.isAvailable())
			{
				Screen.smallFont.drawText(graphics, "否", 5, 320 - Screen.smallFont.getHeight() - 5, GraphicsUtil.anchor);
				String s1 = "是";
				Screen.smallFont.drawText(graphics, s1, 240 - Screen.smallFont.getStringWidth(s1) - 5, 320 - Screen.smallFont.getHeight() - 5, GraphicsUtil.anchor);
			} else
			{
				Screen.smallFont.drawText(graphics, "是", 5, 320 - Screen.smallFont.getHeight() - 5, GraphicsUtil.anchor);
				String s2 = "否";
				Screen.smallFont.drawText(graphics, s2, 240 - Screen.smallFont.getStringWidth(s2) - 5, 320 - Screen.smallFont.getHeight() - 5, GraphicsUtil.anchor);
			}
			break;

		case 20: // '\024'
			battleLogic.paint(graphics);
			break;

		case 21: // '\025'
			drawTitleScreen(graphics);
			break;

		case 22: // '\026'
			paintWorld(graphics);
			break;

		case 23: // '\027'
			paintOverlay(graphics);
			break;

		case 24: // '\030'
			paintBlank(graphics);
			break;

		case 26: // '\032'
			paintWorld(graphics);
			drawMessageBox(graphics);
			break;

		case 30: // '\036'
			drawMenu(graphics);
			break;

		case 32: // ' '
			paintWorld(graphics);
			drawChoice(graphics);
			break;

		case 33: // '!'
			paintExitPage(graphics);
			break;

		case 35: // '#'
			paintReturnPage(graphics);
			break;

		case 37: // '%'
			drawPortraitPanel(graphics);
			break;
		}
		drawToast(graphics);
		drawCornerImage(graphics);
		drawMessage(graphics);
		drawTextLines(graphics);
	}

	public void drawTextLines(Graphics graphics)
	{
		Screen.applyClip(graphics);
		if(textLines == null)
		{
			return;
		}
		graphics.setClip(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4);
		int i = 19;
		int k = charAlpha << 24 | backColor;
		int l = charAlpha << 24 | textColor;
		for(int i1 = 0; i1 < textLines.length; i1++)
		{
			for(int j1 = 0; j1 < textLines[i1].length(); j1++)
			{
				if(lineIndex < i1)
				{
					continue;
				}
				// the character being typed is drawn with the fading alpha, earlier ones solid
				if(charIndexes[i1] == j1)
				{
					switch(layoutMode)
					{
					case 0: // '\0'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + j1 * 15, boxY + i1 * lineHeight + scrollOffset, k, l,(byte)1);
						break;

					case 1: // '\001'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX - j1 * 15) + (boxWidth + 4) - i, boxY + i1 * lineHeight + scrollOffset, k, l,(byte)1);
						break;

					case 2: // '\002'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + i1 * lineHeight + scrollOffset, boxY + j1 * 15, k, l,(byte)1);
						break;

					case 3: // '\003'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX + (boxWidth + 4)) - i - i1 * lineHeight + scrollOffset, boxY + j1 * 15, k, l,(byte)1);
						break;
					}
				} else
				if(charIndexes[i1] > j1)
				{
					switch(layoutMode)
					{
					case 0: // '\0'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + j1 * 15, boxY + i1 * lineHeight + scrollOffset, backColor, textColor,(byte)1);
						break;

					case 1: // '\001'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX - j1 * 15) + (boxWidth + 4) - i, boxY + i1 * lineHeight + scrollOffset, backColor, textColor,(byte)1);
						break;

					case 2: // '\002'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + i1 * lineHeight + scrollOffset, boxY + j1 * 15, backColor, textColor,(byte)1);
						break;

					case 3: // '\003'
						Screen.largeFont.drawText(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX + (boxWidth + 4)) - i - i1 * lineHeight + scrollOffset, boxY + j1 * 15, backColor, textColor,(byte)1);
						break;
					}
				}
			}

		}
	}

	public void drawBanner(Graphics graphics)
	{
		Screen.applyClip(graphics);
		if(blinking && blinkTimer % blinkInterval2 == 0)
		{
			int i = bannerImage.getWidth();
			int j = bannerImage.getHeight();
			GraphicsUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 0, 0, 0);
			GraphicsUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 2, 240 - i, 0);
			GraphicsUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 3, 240 - i, 320 - j);
			GraphicsUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 1, 0, 320 - j);
		}
	}

	private void drawPortraitPanel(Graphics graphics)
	{
		int i = 176;
		int l = 208;
		int i1 = 240 - i >> 1;
		int j1 = 320 - l >> 1;
		Screen.applyClip(graphics);
		graphics.setColor(11351);
		graphics.fillRect(i1, j1, i, l);
		int k1 = 116;
		GameMenu.drawFrame(graphics, i1 + 1, j1 + 16, i - 2, k1);
		GameMenu.drawFrame(graphics, i1 + 1, j1 + 16 + k1, i - 2, (l - k1) - 16);
		int l1 = 129;
		int i2 = 95;
		graphics.setColor(0x14508f);
		graphics.fillRect(i1 + 2 + (i - l1) / 2, j1 + 16 + 10, l1 - 4, i2);
		graphics.fillRect(i1 + 1 + (i - l1) / 2, j1 + 16 + 11, l1 - 2, i2 - 2);
		graphics.fillRect(i1 + 0 + (i - l1) / 2, j1 + 16 + 12, l1 - 0, i2 - 4);
		graphics.setColor(11351);
		graphics.fillRect(i1 + 2 + (i - l1) / 2, j1 + 16 + 11, l1 - 4, i2 - 2);
		graphics.fillRect(i1 + 1 + (i - l1) / 2, j1 + 16 + 12, l1 - 2, i2 - 4);
		if(battle != null)
		{
			battle.drawFrame(graphics, selectedIndex4, portraitFrame, i1 + i / 2 - 6, j1 + 16 + 90, false);
		}
		if(battleTarget != null)
		{
			battleTarget.draw(graphics, i1 + 5, j1 + 16 + k1 + 5);
		}
		Screen.applyClip(graphics);
		Screen.largeFont.drawText(graphics, statusText, i1 + (i - Screen.largeFont.getStringWidth(statusText)) / 2, j1 + 16 + 15, GameMenu.gradeColors[tabIndex], 0,(byte)1);
	}

	private void drawTitleScreen(Graphics graphics)
	{
		Screen.applyClip(graphics);
		Screen.fillClipRect(graphics, 0);
		int i = 140;
		currentPanel.drawFrame(graphics, 0, GraphicsUtil.tick, (240 - currentPanel.baseX) / 2, i, false);
		drawEffects(graphics);
		drawEffectsAt(graphics, 0, i);
		Screen.applyClip(graphics);
		GraphicsUtil.drawImageOriented(graphics, pageImage, (240 - pageImage.getWidth()) / 2, i + 15, 0);
		GraphicsUtil.drawImageOriented(graphics, cornerImage, (240 - cornerImage.getWidth()) - 5, (320 - cornerImage.getHeight()) - 5, 0);
	}

	public void updateLines()
	{
		if(lineTexts == null)
		{
			return;
		}
		if(lineTexts.isEmpty())
		{
			visibleLineCount = 0;
			lineTicker = 0;
			return;
		}
		if(lineTicker % 5 == 0 && visibleLineCount < lineTexts.size())
		{
			visibleLineCount++;
		}
		if(visibleLineCount > 0)
		{
			if(((Integer)lineTimes.elementAt(0)).intValue() >= 25)
			{
				lineTexts.removeElementAt(0);
				lineTimes.removeElementAt(0);
				visibleLineCount--;
			}
			for(int i = 0; i < visibleLineCount; i++)
			{
				int j = ((Integer)lineTimes.elementAt(i)).intValue();
				lineTimes.setElementAt(new Integer(j + 1), i);
			}

		}
		lineTicker++;
	}

	public void updateText()
	{
		if(textLines == null)
		{
			return;
		}
		if(lineIndex < textLines.length - 1)
		{
			if(charIndexes[lineIndex] >= textLines[lineIndex].length())
			{
				lineIndex++;
			}
		} else
		if(dismissable)
		{
			delay--;
			if(delay <= 0)
			{
				clearLayout();
				if(active22)
				{
					savedState3 = screenState;
					screenState = nextState;
					resumeScript();
				}
				return;
			}
		}
		if(charAlpha < 255)
		{
			charAlpha += cursorIndex;
			if(charAlpha > 255)
			{
				charAlpha = 255;
			}
		} else
		{
			charIndexes[lineIndex]++;
			charAlpha = 1;
		}
		switch(layoutMode)
		{
		case 0: // '\0'
		case 1: // '\001'
			if(lineIndex >= maxPage)
			{
				lineIndex2 = (lineIndex - maxPage) * lineHeight;
			}
			if(scrollOffset > -lineIndex2)
			{
				scrollOffset--;
			}
			break;

		case 2: // '\002'
			if(lineIndex >= maxPage)
			{
				lineIndex2 = (lineIndex - maxPage) * lineHeight;
			}
			if(scrollOffset > -lineIndex2)
			{
				scrollOffset--;
			}
			break;

		case 3: // '\003'
			if(lineIndex >= maxPage)
			{
				lineIndex2 = (lineIndex - maxPage) * lineHeight;
			}
			if(scrollOffset < lineIndex2)
			{
				scrollOffset++;
			}
			break;

		default:
			break;
		}
	}

	public void drawLines(Graphics graphics)
	{
		if(lineTexts == null)
		{
			return;
		}
		if(lineTexts.isEmpty())
		{
			return;
		}
		Screen.applyClip(graphics);
		int i = 3;
		int j = 270 - Screen.largeFont.getHeight() * visibleLineCount;
		for(int k = 0; k < visibleLineCount; k++)
		{
			Screen.largeFont.drawText(graphics, (String)lineTexts.elementAt(k), i, j + Screen.largeFont.getHeight() * k, 0xffff00, 0,(byte)1);
		}

	}

	public void showToast(String s, byte byte0, int i, byte byte1)
	{
		if(i == 0)
		{
			i = 2;
		}
		toast = new TextBox(s, 220, Screen.largeFont, defaultStyle, byte0);
		toast.setLayout(cameraSpeed, Screen.largeFont.getHeight(), i);
		toast.setAlignment(byte1);
		toast.setLines(i);
	}

	public void setToastColor(int i, int j)
	{
		if(i < 0)
		{
			toastVisible = false;
			return;
		}
		toastVisible = true;
		int k = 255;
		if(j > 0 && j < 100)
		{
			k = (j * 255) / 100;
		}
		toastColor = i;
		toastAlpha = k;
	}

	public void clearToast()
	{
		toast = null;
		toastVisible = false;
	}

	public void updateToast()
	{
		if(toast != null)
		{
			toast.advance();
		}
	}

	public void drawToast(Graphics graphics)
	{
		if(toast != null)
		{
			Screen.applyClip(graphics);
			if(toastVisible)
			{
				GraphicsUtil.fillAlphaRect(graphics, toastAlpha << 24 | toastColor, 0, 320 - cameraSpeed - toastPadding * 2, 240, cameraSpeed + toastPadding * 2);
			}
			toast.draw(graphics, 10, 320 - cameraSpeed - toastPadding);
		}
	}

	public void setPendingCommand(String s)
	{
		pendingCommand = s;
	}

	public void drawCornerImage(Graphics graphics)
	{
		if(pendingCommand != null)
		{
			GraphicsUtil.drawImageOriented(graphics, cornerImage, (240 - cornerImage.getWidth()) - 5, (320 - cornerImage.getHeight()) - 5, 0);
		}
	}

	public void handlePendingCommand()
	{
		if(pendingCommand != null && Screen.consumeKey(10, true))
		{
			stopScript();
			executeCommand(pendingCommand);
			clearToast();
			setPendingCommand(null);
		}
	}

	public void showPopupImage(Image image, int i, byte byte0)
	{
		popupImage = image;
		fadeStep = i;
		fadeMode = byte0;
		fadeCounter = 0;
		screenState = 10;
	}

	public void showPopupImageFile(String s, int i, byte byte0)
	{
		showPopupImage(GraphicsUtil.loadImage((new StringBuffer()).append(imageDirectory).append(s).append(imageExt).toString()), i, byte0);
		pauseScript();
	}

	public void advancePopup()
	{
		if(popupImage != null)
		{
			fadeCounter++;
		}
	}

	public void closePopup()
	{
		if(Screen.consumeKey(10, true))
		{
			popupImage = null;
			clearToast();
			savedState3 = screenState;
			screenState = 5;
			resumeScript();
		}
	}

	public void drawPopup(Graphics graphics)
	{
		if(popupImage == null)
		{
			return;
		}
		Screen.applyClip(graphics);
		Screen.fillClipRect(graphics, 0);
		int i = cameraSpeed + toastPadding * 2;
		int j = 0;
		if(fadeCounter > fadeDelay)
		{
			j = (fadeCounter - fadeDelay) * fadeStep;
		}
		int k = 0;
		int l = 0;
		// modes 0/1 scroll vertically, modes 2/3 scroll horizontally
		if(fadeMode == 0 || fadeMode == 1)
		{
			k = 240 - popupImage.getWidth() >> 1;
			if(popupImage.getHeight() <= 320 - i - topMargin)
			{
				l = topMargin + (320 - i - topMargin - popupImage.getHeight() >> 1);
			} else
			if(fadeMode == 0)
			{
				l = topMargin - j;
				int i1 = 320 - i - popupImage.getHeight();
				if(l < i1)
				{
					l = i1;
				}
			} else
			if(fadeMode == 1)
			{
				l = (320 - i - popupImage.getHeight()) + j;
				if(l > topMargin)
				{
					l = topMargin;
				}
			}
		} else
		if(fadeMode == 2 || fadeMode == 3)
		{
			l = 320 - i - popupImage.getHeight() >> 1;
			if(popupImage.getWidth() <= 240)
			{
				k = 240 - popupImage.getWidth() >> 1;
			} else
			if(fadeMode == 2)
			{
				k = -j;
				if(k < 240 - popupImage.getWidth())
				{
					k = 240 - popupImage.getWidth();
				}
			} else
			if(fadeMode == 3)
			{
				k = (240 - popupImage.getWidth()) + j;
				if(k > 0)
				{
					k = 0;
				}
			}
		}
		graphics.setClip(0, topMargin, 240, 320 - topMargin - i);
		int j1 = fadeCounter * 2;
		if(j1 < 255)
		{
			GraphicsUtil.drawImageTransformed(graphics, popupImage, k, l, 0, j1);
		} else
		{
			GraphicsUtil.drawImageOriented(graphics, popupImage, k, l, 0);
		}
		GraphicsUtil.drawImageOriented(graphics, cornerImage, (240 - cornerImage.getWidth()) - 5, (320 - cornerImage.getHeight()) - 5, 0);
	}

	public void closeMessage()
	{
		if(Screen.consumeKey(11, true))
		{
			screenState = 5;
			trainUnits();
			infoPanel = null;
			buttonImages = null;
			hintsEnabled = false;
		}
	}

	public void drawMessageBox(Graphics graphics)
	{
		int i = (240 - infoPanel.getWidth()) / 2;
		int j = (320 - Screen.largeFont.getHeight()) / 2 - 10;
		int k = infoPanel.getHeight() + 20;

		drawWoodFrame(graphics, 0, j - 10, 240, k, true);
		buttonImages.drawFrame(graphics, 0, GraphicsUtil.tick, 120, j + k + 5, false);
		graphics.setColor(0xffffff);
		Screen.applyClip(graphics);
		infoPanel.draw(graphics, i, j);
	}

	public void drawDialog(Graphics graphics)
	{
		paintWorld(graphics);
		if(dialogBox != null)
		{
			int i = dialogBox.getWidth();
			int j = dialogBox.getHeight();
			int k = 240 - i >> 1;
			int l = (320 - j - dialogPanel.getHeight()) / 2;
			drawWoodFrame(graphics, k - 10, l - 10, i + 20, j + 20, true);
			Screen.applyClip(graphics);
			dialogBox.draw(graphics, k, l);
			if(dialogPanel != null)
			{
				Screen.applyClip(graphics);
				int l1 = dialogPanel.getWidth();
				int i2 = dialogPanel.getHeight();
				int j2 = 240 - l1 >> 1;
				int k2 = l + j + 25;
				drawWoodFrame(graphics, j2 - 20, k2 - 10, l1 + 40, i2 + 20, true);
				drawListMenu(graphics, dialogPanel, j2, k2, (byte)0);
			}
		}
	}

	public void drawChoice(Graphics graphics)
	{
		if(fightScreen.backgroundDrawn || active)
		{
			battleLogic.paint(graphics);
		}
		int i = 80;
		if(choiceBox != null)
		{
			Screen.applyClip(graphics);
			int k1 = choiceBox.getWidth();
			int i2 = choiceBox.getHeight();
			int j2 = 240 - k1 >> 1;
			int k2 = (320 - i2 - itemMenu.getHeight()) / 2;
			i = k2 + i2 + 25;
			drawWoodFrame(graphics, j2 - 10, k2 - 10, k1 + 20, i2 + 20, true);
			Screen.applyClip(graphics);
			choiceBox.draw(graphics, j2, k2);
		}
		if(itemMenu != null)
		{
			Screen.applyClip(graphics);
			int l1 = itemMenu.getWidth();
			int j2 = itemMenu.getHeight();
			int l2 = 240 - l1 >> 1;
			drawWoodFrame(graphics, l2 - 20, i - 10, l1 + 40, j2 + 20, true);
			drawListMenu(graphics, itemMenu, l2, i, (byte)0);
		}
		if(canUseItem)
		{
		}
	}

	public void drawMessage(Graphics graphics)
	{
		if(showMessage)
		{
			Screen.applyClip(graphics);
			int i = 320 - Screen.largeFont.getHeight() - 10;
			GraphicsUtil.fillAlphaRect(graphics, 0x88000000, 0, i - 2, 240, Screen.largeFont.getHeight() + 4);
			String s = (String)messageQueue.firstElement();
			Screen.largeFont.drawText(graphics, s, 240 - 4 * messageTimer, i, 0xffffff, 0,(byte)0);
		}
	}
}
