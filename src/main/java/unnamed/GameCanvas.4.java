package unnamed;

import com.game5a.client.DoMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements KeyHandler, GameEngine, Runnable {
	public static boolean active;
	boolean active2;
	String[] itemNames;
	int[] itemCounts;
	int[] itemLevels;
	boolean stateFlag = false;
	public static String lossHeader = "失去：\n";
	public static String silverLabel = "银两";
	public static String learnSkillText = "习得技能：\n";
	public static String removeSkillLabel = "移除技能：\n";
	public static String musicText = "音乐";
	public static String emptyLabel = "空";
	public static String[][] buttonLabels = {{"更换装备", "卸下", "取消"}, {"卸下", "取消"}};
	public static String[] taskChoices = {"接受任务", "拒绝任务"};
	public static String[] itemChoices = {"使用物品", "取消"};
	public static final TextStyle defaultPalette = new TextStyle(16767630, 3937536, (byte) 1);
	public Image huangImage = ImageUtil.loadImage("/pic/huang.png");
	public String message = null;
	public static byte screenState;
	public static byte previousState;
	public byte previousState2;
	public static ActionFile battle;
	public int selectedIndex4;
	public int progress;
	public int portraitFrame;
	TextBox battleTarget;
	int selectedIndex5;
	private byte mode;
	private byte savedState3;
	public static GameCanvas instance;
	public static Camera camera;
	static int cameraX;
	static int cameraY;
	boolean filterOn;
	int cursor;
	int[] filterIds;
	int baseX;
	int pulseColorA;
	int pulseColorB;
	int frame;
	int shakeDuration;
	int shakeElapsed;
	int shakeSizeX;
	int shakeSizeY;
	int selectedIndex;
	int pendingIndex;
	public int selectedIndex2 = -1;
	public PlayerState2 player;
	public static Vector party = new Vector();
	public static Vector sprites = new Vector();
	public static Vector units = new Vector();
	public static byte difficulty;
	byte moveType;
	int stepX;
	int menuScroll;
	int curX;
	int curY;
	int maxLines;
	int cursorY;
	int lineStep;
	int lineCount;
	int lineCursor;
	Actor selectedActor;
	int selectedIndex3;
	int cursorX;
	public int boxHeight;
	public int charAlpha;
	public int boxY;
	public int lineIndex2;
	public int cursorIndex;
	public int delay;
	String[] upgradeTexts = null;
	int cooldown;
	int boxWidth2;
	byte returnState;
	ScrollMenu listMenu;
	boolean hasFlag3;
	boolean confirmEnabled;
	public static boolean canAutoBuy;
	public static boolean skipAnimation;
	public static boolean phoenixDestroyed;
	public static boolean halfCostFlag = false;
	public static boolean boostActivated = false;
	public static boolean autoMove = false;
	TextBox choiceBox;
	ScrollMenu itemMenu;
	int musicVolume;
	public boolean[] recordExists = new boolean[3];
	public String[] recordNames = new String[3];
	public String[] recordTimes = new String[3];
	TextBox optionMenu;
	boolean isAutoMode;
	public static Image arrowImage2;
	public BattleScene battleLogic;
	public static GameMenu fightScreen;
	ScrollMenu menu2;
	public static String featureLockedText = "该功能尚未开启。";
	public static String boughtMessage = "该功能已购买，请返回。";
	public static final int[] colorTable = {
			-1049089, -1049089, -1049089,
			-1573633, -2622209, -3998721, -5441281, -6950145,
			-8394758, -10364945, -12532512, -14438449, -15622725,
			-15622725, -15622725
	};

	// moveType 0 eases the camera toward its target, moveType 1 steps a fixed number of times
	public void moveStep() {
		int done = 0;
		if (moveType == 0) {
			if (curX < maxLines) {
				curX += stepX;
				if (curX > maxLines)
					curX = maxLines;
			} else if (curX > maxLines) {
				curX -= stepX;
				if (curX < maxLines)
					curX = maxLines;
			}
			if (curY < cursorY) {
				curY += menuScroll;
				if (curY > cursorY)
					curY = cursorY;
			} else if (curY > cursorY) {
				curY -= menuScroll;
				if (curY < cursorY)
					curY = cursorY;
			}
			if (curX == maxLines && curY == cursorY)
				done = 1;
		} else if (moveType == 1) {
			if (lineCount < lineCursor) {
				lineCount++;
				curX += stepX;
				curY += menuScroll;
			} else {
				done = 1;
			}
		}
		centerCameraOn(curX, curY);
		camera.moveTo(cameraX, cameraY);
		updateSprites();
		if (done != 0) {
			Screen.clearKeys();
			savedState3 = screenState;
			screenState = 5;
			resumeScript();
		}
	}

	// Drops removed sprites, updates the active ones and collects those to be drawn
	public void collectVisibleSprites() {
		units.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			GameObject obj = (GameObject) sprites.elementAt(i);
			if (obj == null) ;
			else if (obj.frozen) {
				sprites.removeElementAt(i);
				i--;
			} else if ((obj.direction == 6 && !confirmEnabled) || obj.invincible)
				;
			else if (obj.direction == 3 && !hasFlag3)
				;
			else {
				obj.update();
				if (obj.direction == 7) {
					Actor a = (Actor) obj;
					if (player.isInParty(a)) {
						if (a.facing != 1)
							a.setDirection((byte) 1);
					} else
						a.setDirection((byte) 0);
				}
				if (obj.direction == 1) {
					Actor actor = (Actor) obj;
					if (actor.actionState == 2)
						if (!player.isInParty(actor))
							actor.clearAction();
				}
				if (!filterOn || cursor < 0xff) {
					if (obj.checkHit(cameraX, cameraY, 240, 320))
						units.addElement(obj);
				} else if (filterIds != null) {
					for (int j = 0; j < filterIds.length; j++)
						if (obj.frameIndex == filterIds[j]) {
							units.addElement(obj);
							break;
						}
				}
			}
		}

	}

	public void updateSprites() {
		collectVisibleSprites();
		if (selectedActor != null)
			updateCamera(selectedActor, false);
	}

	public void stopGame() {
		stopMusic();
		DoMidlet.instance.running = false;
	}

	public void adjustVolume() {
		int oldVolume = musicVolume;
		if (isRightHeld()) {
			if (musicVolume == 0) {
				musicVolume = 100;
			} else {
				musicVolume -= 20;
				if (musicVolume < 0)
					musicVolume = 0;
			}
		} else if (isFireHeld()) {
			if (musicVolume == 100) {
				musicVolume = 0;
			} else {
				musicVolume += 20;
				if (musicVolume > 100)
					musicVolume = 100;
			}
		}
		if (oldVolume != musicVolume) {
			if (musicVolume == 0)
				stopMusic();
			else
				resumeMusic();
		}
	}

	public void drawListMenu(Graphics g, ScrollMenu menu, int x, int y, byte align) {
		if (menu.getItemCount() <= 0)
			return;
		Screen.applyClip(g);
		int[] transparentColor = {16777215, 0, 2};
		int[] frameColor = {16777019, 0, 2};
		int w = menu.getWidth();
		int h = menu.getHeight();
		int menuX = x;
		int menuY = y;
		g.setColor(1746887);
		int itemH = menu.getItemHeight();
		int cursorIdx = menu.getVisibleCursor();
		int markY = menuY + cursorIdx * itemH;
		g.drawRect(menuX - 5, markY, w + 9, itemH - 1);
		g.fillRect(menuX - 3, markY + 2, w + 6, itemH - 4);
		menu.paint(g, menuX, menuY, transparentColor, frameColor, align);
		drawListMenuBar(g, menu, menuX, menuY, w, h);
	}

	private void drawListMenuBar(Graphics g, ScrollMenu menu, int x, int y, int w, int h) {
		Screen.applyClip(g);
		int trackX = x + w + 7;
		int trackY = y;
		int trackW = 6;
		int trackH = h;
		ImageUtil.drawBox(g, trackX, trackY, trackW, trackH, 1746887, -1, true);
		int pad = 1;
		int barW = trackW - (pad << 1);
		int usableH = trackH - 2;
		int blockH = usableH / menu.getItemCount();
		int minBlock = 3;
		if (blockH < minBlock)
			blockH = minBlock;
		int cursor = menu.getCursor();
		int blockY = cursor * usableH / menu.getItemCount();
		if (blockY + blockH > usableH)
			blockY = usableH - blockH;
		ImageUtil.drawBox(g, trackX + pad, trackY + blockY + 1, barW, blockH, 16777019, -1, true);
	}

	public void drawVolumePanel(Graphics g, int x, int y) {
		Screen.applyClip(g);
		int w = 240 - (x << 1);
		int h = Screen.largeFont.getHeight() + 20;
		drawWoodFrame(g, x, y, w, h, true);
		Screen.applyClip(g);

		int digitW = Screen.largeFont.stringWidth("100");
		int rowW = Screen.largeFont.stringWidth(musicText) + digitW + 60;
		x += (w - rowW) / 2;
		y += (h - Screen.largeFont.getHeight()) / 2;
		Screen.largeFont.drawString(g, musicText, x, y, 16777215, 0, (byte) 2);
		Screen.largeFont.drawStringColored(g, musicText, x, y,
				colorTable, (byte) 0);
		x += Screen.largeFont.stringWidth(musicText) + 50;
		Screen.largeFont.drawString(g, String.valueOf(musicVolume),
				x + (digitW - Screen.largeFont.stringWidth(
						String.valueOf(musicVolume))) / 2,
				y, 16777215, 0, (byte) 2);
		y += (Screen.largeFont.getHeight() - 12) / 2 + 2;
		ImageUtil.drawImageOriented(g, arrowImage2,
				x - 11, y, 5);
		ImageUtil.drawImageOriented(g, arrowImage2,
				x + digitW + 2, y, 6);
	}

	public PlayerState2 findNpcById(int id) {
		for (int i = 0; i < party.size(); i++) {
			PlayerState2 npc = (PlayerState2) party.elementAt(i);
			if (npc.memberId == id)
				return npc;
		}
		return null;
	}

	public int getNpcX(int id) {
		for (int i = 0; i < party.size(); i++)
			if (((PlayerState2) party.elementAt(i)).memberId == id)
				return ((PlayerState2) party.elementAt(i)).level;
		return -1;
	}

	public void handleBack() {
		if (isAutoMode) {
			Screen.clearSecondary();
			return;
		}
		if (!Screen.hasSecondaryKey() || screenState != 5)
			return;
		if (player.mode == 1) {
			for (int i = 0; i < party.size(); i++)
				((PlayerState2) party.elementAt(i)).setAnimState((byte) 0);
		}
		Screen.clearKeys();
	}

	public void buildMenu() {
		int count = shopItemNames.length - 2;

		if (difficulty == 2) {
			count = shopItemNames.length - 1;
		}

		String[] items = new String[count];

		for (int i = 0; i < items.length; i++) {
			items[i] = shopItemNames[i];
		}

		try {
			if (Menu.getStat("st") >= 51) {
				count = shopItemNames.length;
				items = shopItemNames;
				if (halfCostFlag) {
					items[items.length - 1] = "激活青莲（2倍经验）";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		menu2 = new ScrollMenu(items, 130, Screen.largeFont.getHeight() + 2, count, Screen.largeFont);
		screenState = 30;
	}

	public void drawMenu(Graphics g) {
		this.paintWorld(g);
		Screen.applyClip(g);
		int w = menu2.getWidth();
		int h = menu2.getHeight();
		int x0 = 240 - w >> 1;
		int y0 = 320 - h >> 1;
		int offsetY = 0;
		drawWoodFrame(g, x0 - 20, y0 - 10 - offsetY,
				w + 40, h + 20, true);
		drawListMenu(g, menu2, (240 - menu2.getWidth()) / 2,
				(320 - menu2.getHeight()) / 2 - offsetY, (byte) 0);

		if (active2)
		{
			active2 = false;
			for (int i = 0; i < party.size(); i++) {
				PlayerState2 actor = (PlayerState2) party.elementAt(i);
				if (itemCounts[i] <= 9)
				{
					if (itemLevels[i] == -1)
					{
						showUnitDialog(actor.faceId, itemCounts[i],
								itemNames[i], upgradeTexts[i], true);
						actor.restoreHpMp();
					}
					else
						showNotice(actor.template.name + "等级已满", (byte) 0, (byte) 3, false);
				}
			}
		}
	}

	public void updateState() {
		if (isAutoMode) {
			Screen.clearPrimary();
			return;
		}
		if (!Screen.hasPrimaryKey())
			return;

		handlePendingCommand();

		switch (screenState) {
			case 1: {
				int handled = 0;
				if (Screen.consumeKey(9, true)) {
					handled = 1;
					if (musicVolume == 0) {
						musicVolume = 60;
					}
				} else if (Screen.consumeKey(10, true)) {
					handled = 1;
					musicVolume = 0;
				}

				if (handled != 0) {
					saveSettings();
					loadGameImages();
				}

				break;
			}
			case 2:
				if (isUpHeld() || isRightHeld()) {
					selectedIndex3--;
					if (selectedIndex3 < 0) {
						selectedIndex3 = startMenuItems.length - 1;
					}
				} else if (isDownHeld() || isFireHeld()) {
					selectedIndex3++;
					if (selectedIndex3 >= startMenuItems.length) {
						selectedIndex3 = 0;
					}
				}

				if (!isLeftHeld() && !Screen.consumeKey(9, true)) {
					if (Screen.consumeKey(10, true)) {
						handleMenuBack(selectedIndex5);
					}
					break;
				}
				switch (selectedIndex3) {
					case 0:
						startGame(-1);
						break;

					case 1: {
						String[] saveInfo = new String[3];
						for (int i = 0; i < 3; i++) {
							if (this.recordExists[i]) {
								saveInfo[i] = this.recordNames[i] + " (" + this.recordTimes[i] + ")";
							} else {
								saveInfo[i] = emptyLabel;
							}
						}

						int menuY = Screen.largeFont.getHeight() + 5;
						listMenu = new ScrollMenu(saveInfo, 190, menuY, 3, Screen.largeFont);
						screenState = 14;
						break;
					}

					case 2:
						screenState = 15;
						break;

					case 3: //游戏介绍
						optionMenu = new TextBox("《游戏介绍》\n这里没有绚丽的魔法，只有醇厚的斗气，在这个斗法的大陆上，天才少年的陨落，受尽侮辱，他能否重拾信心，在佳人相伴，细心呵护和鼓励下，再次创造辉煌，成为天下第一，拿回属于自己应得的东西呢？更多精彩故事，尽在《诛神-斗破苍穹》。" +
								"\n《游戏说明》" +
								"\n本游戏采用传统RPG战斗形式，通过主角自己的努力，最终取回第一的位置，打败了司徒婉儿。" +
								"\n《游戏帮助》" +
								"\n移动：方向键及2,4,6,8键" +
								"\nNPC对话：确认键及5键" +
								"\n菜单，确认：左软键" +
								"\n返回，进入商场：右软键" +
								"\n飞行：1键" +
								"\n查看任务：7键" +
								"\n0键：斗气炼体",
								220, Screen.largeFont, null, (byte) 1);
						this.optionMenu.setPosition(280, Screen.largeFont.getHeight(), 2);
						screenState = 16;
						break;

					case 4: //游戏关于
						optionMenu = new TextBox("《游戏关于》\n\n游戏名称： 诛神-斗破苍穹" +
								"\n游戏版本：V1.0.0" +
								"\n\n内容提供商：" +
								"\nSample Works" +
								"\n示例软件公司" +
								"\n\n客服电话：000-0000000" +
								"\n客服邮箱：service@mail.example",
								220, Screen.largeFont, null, (byte) 1);
						this.optionMenu.setPosition(280, Screen.largeFont.getHeight(), 2);
						screenState = 17;
						break;

					case 5:
						DoMidlet.openUrl(DoMidlet.getProperty("GameCenterUrl"));
						this.stopGame();
						break;

					case 6:
						enterPageWithImage(0);
						break;

					default:
						break;
				}
				break;

			case 5:
				if (Screen.consumeKey(9, true)) {
					fightScreen.startBattle();
					previousState = screenState;
					screenState = 8;
				} else if (Screen.consumeKey(10, true) && canAutoBuy) {
					buildMenu();
				}
				this.handleTouchAction();
				break;

			case 7:
				this.updateScrollText();
				break;

			case 8:
				fightScreen.dispatchState();
				break;

			case 9:
				this.updateMessageBox();
				break;

			case 10:
				this.closePopup();
				break;

			case 12:
				this.applyTaskMenu();
				break;

			case 13:
				this.applyItemMenu();
				break;

			case 14:
				if (Screen.consumeKey(10, true)) {
					listMenu = null;
					screenState = 2;
				}
				if (listMenu != null) {
					listMenu.update();
					if ((isLeftHeld() || Screen.consumeKey(9, true))
							&& recordExists[listMenu.getCursor()])
						startGame(listMenu.getCursor());
				}
				break;

			case 15:
				if (!Screen.consumeKey(10, true) && !isLeftHeld()) {
					adjustVolume();
					break;
				}
				saveSettings();
				screenState = 2;
				break;

			case 16: //游戏介绍
			case 17: //游戏关于
				if (Screen.consumeKey(10, true)) {
					optionMenu = null;
					screenState = 2;
				}
				break;

			case 19:
				if (Screen.consumeKey(10, true)) {
					this.stopGame();
				} else if (Screen.consumeKey(9, true)) {
					screenState = 2;
				}
				break;

			case 20:
				this.battleLogic.onSubStateExit();
				break;

			case 21:
				if (Screen.consumeKey(10, true)) {
					this.clearLayout();
					savedState3 = screenState;
					screenState = previousState2;
					resumeScript();
				}
				break;

			case 26:
				this.closeMessage();
				break;

			case 30:
				if (Screen.consumeKey(10, true)) {
					screenState = 5;
				}
				if (this.menu2 != null) {
					this.menu2.update();
				}

				if (!isLeftHeld() && !Screen.consumeKey(9, true)) {
					break;
				}
				switch (this.menu2.getCursor()) {
					case 0:
						this.showPromo((byte) 1);
						break;

					case 1:
						this.showPromo((byte) 2);
						break;

					case 2: //激活青莲
						if (halfCostFlag) {
							showNotice(boughtMessage, (byte) 0, (byte) 0, false);
							break;
						}
						this.showPromo((byte) 6);
						break;

					case 3:
						if (skipAnimation) {
							showNotice(boughtMessage, (byte) 0, (byte) 0, false);
							break;
						}
						this.showPromo((byte) 7);
						break;

					case 4:
						if (this.hasRecoverableMember()) {
							this.showPromo((byte) 8);
						} else {
							showNotice("所有人等级已满", (byte) 0, (byte) 0, false);
						}
						break;

					case 5: {
						int skillPage = 0;
						int statValue = Menu.getStat("st");
						if (statValue < 43) {
							skillPage = 12;
						} else if (statValue > 43 && statValue < 62) {
							skillPage = 13;
						} else if (statValue > 62) {
							skillPage = 14;
						}

						fightScreen.startSkillUse(skillPage, false);
						previousState = screenState;
						screenState = 8;
						break;
					}

					case 6:
						if (difficulty == 2) {
							if (phoenixDestroyed) {
								showNotice(boughtMessage, (byte) 0, (byte) 0, false);
							} else {
								this.showPromo((byte) 5);
							}
						} else {
							showNotice(featureLockedText, (byte) 0, (byte) 0, false);
						}
						break;

					case 7:
						if (boostActivated) {
							showNotice(boughtMessage, (byte) 0, (byte) 0, false);
						} else {
							autoMove = true;
							if (halfCostFlag) {
								try {
									instance.showPrompt("消耗一万斗气，激活青莲。开启2倍经验！", BattleScene.yesNo, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									instance.showPrompt("消耗二万斗气，激活青莲。开启2倍经验！", BattleScene.yesNo, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						break;

					default:
						break;
				}
				break;

			case 32:
				if (itemMenu != null) {
					itemMenu.update();
				}
				if (isLeftHeld() || Screen.consumeKey(9, true)) {
					int rType = this.itemMenu.getCursor();
					this.choiceBox = null;
					this.itemMenu = null;
					if (rType != 0) {
						this.setRestart(false);
					} else {
						this.showPromo((byte) 0);
					}
				}
				break;

			case 33:
				this.updateSubmenu();
				break;

			case 35:
				this.handleMenuInputNav();
				break;

			case 37:
				if (isLeftHeld() || Screen.consumeKey(9, true)) {
					battle = null;
					selectedIndex4 = 0;
					progress = 0;
					portraitFrame = 0;
					battleTarget = null;
					savedState3 = screenState;
					screenState = returnState;
					resumeScript();
				}
				break;

			default:
				break;
		}
	}
}
