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
	public static byte actionType = -1;
	public static String gainLabel = "获得：\n";
	public static String removeSkillLabel = "移除技能：\n";
	public static String gainSilverText = "获得银两：";
	public static String joinTeamText = "加入队伍";
	public static String leaveTeamText = "离开队伍";
	public static String musicText = "音乐";
	public static String yesText = "是";
	public static String emptyLabel = "空";
	public static String taskChoices[] = { "接受任务", "拒绝任务" };
	public static final String extraActionNames[] = { "n_fei" };
	private Image backgroundImage;
	public boolean mapScreenActive;
	public String message = null;
	public static byte stateFrameCount;
	public static byte previousState;
	int stateTimer;
	public int pauseFrames;
	public int progress;
	public int portraitFrame;
	TextBox battleTarget;
	public String statusText;
	private Image backgroundImage2;
	public boolean closedByHide;
	public int resumeState = 0;
	int selectedIndex5;
	int progress2;
	public static Actor currentDialog;
	private Menu menu;
	private String pendingScript;
	private String currentScript;
	private byte mode;
	private byte previousState3;
	private byte savedState3;
	public static GameCanvas instance;
	public static Camera camera;
	static int cameraX;
	static int cameraY;
	int cursor;
	int fadeDuration;
	int fadeElapsed;
	int aX;
	int pulseColorB;
	int shakeElapsed;
	int shakeSizeY;
	public static SkillData[] heroTemplates;
	public static Item[] equipTemplates;
	public static ItemRecord[] attributeBonuses;
	public static PlayerState[] roleCards;
	public static boolean[] movedFlags;
	public static boolean[] unlockedSkills;
	public static boolean[] unlockedLevels;
	public PlayerState2 player;
	public String[] actionNamesA = {"n_p2", "y"};
	public String[] actionNamesB = {"n_p3", "y", "chi"};
	public Image[] images;
	public Image[] actionImagesB;
	public ActionFile playerAction;
	public ActionFile playerAction2;
	public static Inventory bag;
	public static ItemRecord[] quickSlots = new ItemRecord[10];
	public static Skill[] heroes = new Skill[3];
	public static Vector removedUnits = new Vector();
	public static boolean hasPet;
	public static Vector party = new Vector();
	public static Vector enemyUnits = new Vector();
	public static Vector units = new Vector();
	public String lastText;
	public static boolean isSoundOn;
	public int savedY;
	public int maxTurns;
	public static byte difficulty;
	int attackCounter;
	int curX;
	int curY;
	int maxLines;
	int lineOffset;
	int lineStep;
	int selectedIndex3;
	Vector effects2;
	int effectLimit;
	int effectTimer;
	int cursorX;
	int cursorY2;
	public int charAlpha;
	public int cursorIndex;
	int boxWidth2;
	Image dialogImage;
	int dialogIndex;
	public ResourcePack resourcePack;
	TextBox dialogPanel2;
	byte defaultState;
	ScrollMenu listMenu;
	Vector skillPool = new Vector();
	public boolean blinking;
	public int blinkTimer;
	public int flashDuration;
	public static Image goldIcon;
	boolean hasTarget;
	String targetName;
	public static boolean canAutoBuy;
	Vector messageQueue = new Vector();
	public boolean showMessage;
	int messageTimer;
	public static Vector globalList = new Vector();
	PotionDef taskTarget;
	TextBox dialogBox;
	ScrollMenu dialogPanel;
	TextBox choiceBox;
	ScrollMenu itemMenu;
	boolean canUseItem;
	String currentMusic;
	String battleMusic;
	boolean fastMode;
	boolean loadedFromSave;
	int tickCount;
	TextBox optionMenu;
	public static String imageExt = ".png";
	public static String imageDirectory = "/pic/";
	public BattleScene battleLogic;
	public static GameMenu fightScreen;
	public int turnCounter;
	public static final TextStyle defaultStyle = new TextStyle(16777215, 0, (byte) 0);
	int overlayRed;
	int overlayAlpha;
	public Vector lineTexts;
	public Vector lineTimes;
	public int visibleLineCount;
	public int lineTicker;
	Image bgImage;
	int fillColor = 16777215;
	ScrollMenu menu2;
	public Image leftIcon;
	public Image badgeImage;
	public int bobOffset;
	int bobCounter;
	public Image cornerImage;
	public Image digitSheet;
	public Image digitFont;
	public Image barImage;
	public Image barSegment;
	public Image progressImage;
	boolean bobRising;
	int[] bobPhases = {2, 0, 1, 2, 0, 1, 2, 0};

	public void spawnEffects(int x, int y, int width, int height) {
		int count = ImageUtil.randomInRange(5, 10);
		for (int i = 0; i < count; i++) {
			int kind = ImageUtil.randomInRange(0, 3);
			int px = ImageUtil.randomInRange(x, x + width);
			int py = ImageUtil.randomInRange(y, y + height);
			Effect effect = new Effect(kind, px, py);
			effects2.addElement(effect);
		}
	}

	public void updateEffects2() {
		for (int i = 0; i < effects2.size(); i++) {
			Effect effect = (Effect) effects2.elementAt(i);
			if (effect.finished) {
				effects2.removeElementAt(i);
				i--;
			} else {
				effect.update();
			}
		}
		tickEffects();
	}

	public void drawEffects(Graphics graphics) {
		for (int i = 0; i < effects2.size(); i++) {
			((Effect) effects2.elementAt(i)).draw(graphics, cameraX,
					cameraY, 0, 0);
		}
	}

	public void updateEffectsAndTimer() {
		for (int i = 0; i < effects2.size(); i++) {
			Effect effect = (Effect) effects2.elementAt(i);
			if (effect.finished) {
				effects2.removeElementAt(i);
				i--;
			} else {
				effect.update();
			}
		}
		tickEffectTimer();
	}

	public void drawEffectsAt(Graphics graphics, int x, int y) {
		for (int i = 0; i < effects2.size(); i++) {
			((Effect) effects2.elementAt(i)).draw(graphics, x, y, 0, 0);
		}
	}

	public void tickEffectTimer() {
		effectTimer++;
		if (effectTimer > effectLimit) {
			spawnEffects(0, 275, 240, 35);
			resetEventTimer();
		}
	}

	public void loadImages() {
		dialogImage = ImageUtil.loadImage("/pic/sayRect.png");
		resourcePack = new ResourcePack("/res.pak");
		cornerImage = resourcePack.getImage("/fanhui" + imageExt);
		backgroundImage = resourcePack.getImage("/d" + imageExt);
		digitSheet = resourcePack.getImage("/biaozhi" + imageExt);
		digitFont = resourcePack.getImage("/num_white" + imageExt);
		barImage = resourcePack.getImage("/dqt" + imageExt);
		barSegment = resourcePack.getImage("/dqk" + imageExt);
		goldIcon = ImageUtil.loadImage("/pic/xiao.png");
		leftIcon = ImageUtil.loadImage(imageDirectory + "caidan"
				+ imageExt);
		badgeImage = ImageUtil.loadImage(imageDirectory + "jinnang"
				+ imageExt);
		progressImage = ImageUtil.loadImage(imageDirectory + "load1"
				+ imageExt);
		BattleScene.backgroundImage = Image.createImage(240, 320);
		lineTexts = new Vector();
		lineTimes = new Vector();
		visibleLineCount = 0;
		lineTicker = 0;
	}

	public void resetGameData() {
		WeatherEffect.setType((byte) 0);
		camera = null;
		player = null;
		party.removeAllElements();
		clearSprites();
		Screen.imageCache.clear();
		System.gc();
	}

	public void startGame(int saveIndex) {
		releaseImages();
		loadImages();
		loadDataFiles();
		clearSprites();
		Menu.reset();
		if (saveIndex < 0) {
			loadedFromSave = false;
			initBattle();
			runScript("start.s");
		} else {
			loadedFromSave = true;
			loadGame(saveIndex);
			runScript(lastText);
		}
	}

	public void loadActionImages() {
		if (playerAction == null || playerAction2 == null) {
			String[] paths = new String[actionNamesA.length];
			images = new Image[actionNamesA.length];
			for (int i = 0; i < actionNamesA.length; i++) {
				paths[i] = "/action/" + actionNamesA[i] + "" + imageExt;
				images[i] = Screen.getCachedImage(paths[i]);
			}
			String[] paths2 = new String[actionNamesB.length];
			actionImagesB = new Image[actionNamesB.length];
			for (int i = 0; i < actionNamesB.length; i++) {
				paths2[i] = "/action/" + actionNamesB[i] + "" + imageExt;
				actionImagesB[i] = Screen.getCachedImage(paths2[i]);
			}
			playerAction = ActionFile.loadFromResource("/action/n_p2.a2", images);
			playerAction2 = ActionFile.loadFromResource("/action/n_p3.a2",
					actionImagesB);
		}
	}

	public void initBattle() {
		globalList.removeAllElements();
		turnCounter = 0;
		enemyUnits.removeAllElements();
		party.removeAllElements();
		player = new PlayerState2(heroTemplates[0]);
		PlayerState2.currentStage = null;
		player.resetFromTemplate();
		playerAction2 = null;
		playerAction = null;
		registerMember(player);
		addObject((GameObject) player);
		loadActionImages();
		hasPet = true;
		movedFlags = new boolean[120];
		unlockedSkills = new boolean[60];
		unlockedLevels = new boolean[670];
		for (int i = 0; i < quickSlots.length; i++) {
			quickSlots[i] = attributeBonuses[i];
		}
		for (int i = 0; i < heroes.length; i++) {
			heroes[i] = new Skill(roleCards[i]);
		}
		removedUnits.removeAllElements();
		currentDialog = null;
		bag = new Inventory();
		isSoundOn = false;
		difficulty = 1;
	}

	public void addSkill(int id, int weight, int level) {
		Enemy enemy = new Enemy(id, weight, level);
		skillPool.addElement(enemy);
	}

	public Enemy pickRandomSkill() {
		if (skillPool.isEmpty()) {
			return null;
		} else {
			// Weighted pick; falls back to a uniform pick if the roll exceeds all weights
			int roll = ImageUtil.randomPercent();
			for (int i = 0; i < skillPool.size(); i++) {
				Enemy enemy = (Enemy) skillPool.elementAt(i);
				if (roll < enemy.weight) {
					return enemy;
				}
				roll -= enemy.weight;
			}
			int index = ImageUtil.randomInRange(0, skillPool.size());
			return (Enemy) skillPool.elementAt(index);
		}
	}

	public void playRandomSkills() {
		if (skillPool.isEmpty()) {
			return;
		} else {
			int i = 0;
			int count;
			if (party.size() == 1) {
				count = ImageUtil.randomInRange(1, 3);
			} else {
				count = ImageUtil.randomInRange(3, 4);
			}
			Enemy[] enemies = new Enemy[count];
			for (int j = 0; j < count; j++) {
				enemies[j] = pickRandomSkill();
			}
			startBattle(true, enemies, null, false, 0);
			return;
		}
	}

	public void startBattle(boolean flee, Enemy[] enemies, String script, boolean noRetreat, int music) {
		player.prepareForBattle();
		PlayerState2[] members = new PlayerState2[party.size()];
		party.copyInto(members);
		battleLogic.noRetreat = noRetreat;
		drawSceneTo(BattleScene.backgroundImage, overlayRed,
				overlayAlpha);
		battleLogic.init(members, enemies);
		battleMusic = currentMusic;
		playMusic("zhandou");
		stateFrameCount = 20;
	}

	public void startBattleWithTasks(int firstId, int secondId, int thirdId, int level, String script, boolean flee, int music) {
		Vector list = new Vector();
		if (firstId >= 0) {
			list.addElement(new Enemy(firstId, level, 0));
		}
		if (secondId >= 0) {
			list.addElement(new Enemy(secondId, level, 0));
		}
		if (thirdId >= 0) {
			list.addElement(new Enemy(thirdId, level, 0));
		}
		if (list.size() == 0) {
			return;
		} else {
			Enemy[] enemies = new Enemy[list.size()];
			list.copyInto(enemies);
			if (level >= 0) {
				for (int i = 0; i < enemies.length; i++) {
					enemies[i].setLevel(level);
				}
			}
			startBattle(true, enemies, script, flee, music);
			battleLogic.fleeBlocked = true;
			pauseScript();
			return;
		}
	}

	public void startBattleWithTasksAndScript(int firstId, int secondId, int thirdId, int level, String script, String next, boolean flee, int music) {
		Vector list = new Vector();
		if (firstId >= 0) {
			list.addElement(new Enemy(firstId, level, 0));
		}
		if (secondId >= 0) {
			list.addElement(new Enemy(secondId, level, 0));
		}
		if (thirdId >= 0) {
			list.addElement(new Enemy(thirdId, level, 0));
		}
		if (list.size() == 0) {
			return;
		} else {
			Enemy[] enemies = new Enemy[list.size()];
			list.copyInto(enemies);
			if (level >= 0) {
				for (int i = 0; i < enemies.length; i++) {
					enemies[i].setLevel(level);
				}
			}
			if (script != null) {
				startBattle(true, enemies, script, flee, music);
			} else {
				startBattle(true, enemies, null, flee, music);
			}
			if (next != null) {
				message = next;
			}
			battleLogic.fleeBlocked = true;
			pauseScript();
			return;
		}
	}

	public void run() {
		long frameStart = System.currentTimeMillis();
		while (DoMidlet.instance.running) {
			if (!isShown()) {
				try {
					Thread.sleep(60L);
				} catch (Exception e) {
					;
				}
			} else {
				if (closedByHide) {
					if (Screen.consumeKey(10, true)) {
						resumeMusic();
						closedByHide = false;
						resumeState = 1;
					}

					repaint();
					serviceRepaints();
					if (!isShown()) {
						try {
							Thread.sleep(60L);
						} catch (Exception e) {
							;
						}
					}
				} else {
					if (mode != 0 && mode != 3) {
						if (stateFrameCount == 5) {
							menu.step();
						}
					} else if (pendingScript != null) {
						System.out.println("Run Script: " + pendingScript);
						if (menu == null) {
							menu = new Menu(instance);
						}

						currentScript = pendingScript;
						pendingScript = null;
						menu.load("/script/" + currentScript);
						continue;
					}

					try {
						frameStart = System.currentTimeMillis();
						updateState();
						handleBack();
						ImageUtil.tick();
						updateGame();
						repaint();
						serviceRepaints();
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Aim for a 60 ms frame, sleeping at least 5 ms
						long remaining = 60L - (System.currentTimeMillis() - frameStart);
						if (remaining < 5L) {
							remaining = 5L;
						}

						try {
							if (fastMode) {
								Thread.sleep(1L);
							} else {
								Thread.sleep(remaining);
							}
						} catch (InterruptedException e) {
							;
						}
					}
				}
			}
		}

		DoMidlet.instance.exit();
		return;
	}

	public byte getState() {
		return mode;
	}

	public void setState(byte b) {
		mode = b;
	}

	public void updateGame() {
		stateTimer++;
		switch (stateFrameCount) {
		case 0:
			if (stateTimer == 20) {
				bgImage = ImageUtil.loadImage("/cp.png");
				fillColor = 16777215;
			} else if (stateTimer > 40) {
				loadTitleImages();
			}
			break;
		case 2:
			updateEffects2();
			break;
		case 4:
			attackCounter++;
			savedState3 = stateFrameCount;
			resumeScript();
			break;
		case 5:
			updateBattleScreen();
			break;
		case 6:
			moveStep();
			break;
		case 7:
			updateSprites();
			updateBlink();
			break;
		case 8:
			fightScreen.updateState();
			if (fightScreen.active) {
				if (Menu.getVar("fly") != 0) {
					setFlying(true);
				}

				mapScreenActive = false;
				savedState3 = stateFrameCount;
				stateFrameCount = previousState;
				resumeScript();
			}
			break;
		case 9:
			if (dialogPanel2 != null) {
				if (defaultState == 5) {
					updateSprites();
				}

				dialogPanel2.update();
				break;
			}
			break;
		case 10:
			advancePopup();
			break;
		case 11:
			updateExitTimer();
			break;
		case 12:
			if (dialogBox != null) {
				dialogBox.update();
			}

			if (dialogPanel != null) {
				dialogPanel.refreshCursor();
			}
			break;
		case 13:
		case 32:
			if (choiceBox != null) {
				choiceBox.update();
			}

			if (itemMenu != null) {
				itemMenu.refreshCursor();
			}
			break;
		case 14:
			if (listMenu != null) {
				listMenu.refreshCursor();
			}
			break;
		case 16:
		case 17:
			if (optionMenu != null) {
				optionMenu.update();
			}
			break;
		case 20:
			updateBattle();
			break;
		case 21:
			updateEffectsAndTimer();
			break;
		case 22:
			updateSprites();
			break;
		case 25:
			pauseFrames--;
			if (pauseFrames < 0) {
				playRandomSkills();
			}
			break;
		case 30:
			if (menu2 != null) {
				menu2.refreshCursor();
			}
			break;
		case 31:
			showPayDialog();
			break;
		case 33:
			if (progress2 > 50) {
				progress2 = 0;
				++selectedIndex5;
				if (selectedIndex5 >= pages.length) {
					selectedIndex5 = 0;
				}

				enterPageWithImage(selectedIndex5);
			}

			progress2++;
			if (optionMenu != null) {
				optionMenu.update();
			}
			break;
		case 35:
			if (progress2 > 50) {
				progress2 = 0;
				++selectedIndex5;
				if (selectedIndex5 >= pages.length) {
					selectedIndex5 = 0;
				}

				enterPage(selectedIndex5);
			}

			progress2++;
			if (optionMenu != null) {
				optionMenu.update();
			}
			break;
		case 37:
			if (portraitFrame < progress) {
				portraitFrame++;
			} else {
				portraitFrame = 0;
			}

			if (battleTarget != null) {
				battleTarget.update();
			}
		}

		updateLines();
		updateFlash();
		updateToast();
		updateMessages();
		updateText();
		updateOverlay();
		WeatherEffect.update();
		updateEffects();
		return;
	}

	public void updateFlash() {
		if (blinking) {
            if (blinkTimer < flashDuration) {
                ++blinkTimer;
                return;
            }
            blinkTimer = 0;
            blinking = false;
		}
	}

	public void showChoiceDialog(String text, String[] choices, boolean cancelable) {
		actionType = -1;
		if (text == "金钱不足!是否购买?") {
			actionType = 1;
		} else if (text == "斗气不足！是否购买？") {
			actionType = 2;
		} else if (text == "消耗一万斗气，激活青莲。开启2倍经验！"
				|| text == "消耗二万斗气，激活青莲。开启2倍经验！") {
			actionType = 3;
		}

		if (text == null) {
			choiceBox = null;
		} else if (text.length() == 0) {
			choiceBox = null;
		} else {
			choiceBox = new TextBox(text, 190, Screen.largeFont,
					defaultStyle, (byte) 1);
			choiceBox.setPosition(80, Screen.largeFont.getHeight(), 2);
		}

		int top = Screen.largeFont.getHeight() + 5;
		itemMenu = new ScrollMenu(choices, 100, top, 3,
				Screen.largeFont, true);
		canUseItem = cancelable;
		if (actionType == -1) {
			Menu.setVar("lastchoice", -1);
		}

		if (stateFrameCount != 9) {
			defaultState = stateFrameCount;
		}

		stateFrameCount = 13;
	}

	public void showTaskDialog(int id, boolean acceptOnly) {
		PotionDef task = findTask(id);
		if (task == null) {
			System.out.println("No Such Task: " + id);
		} else {
			dialogBox = new TextBox(task.title + "\n" + task.description,
					190, Screen.largeFont, defaultStyle, (byte) 1);
			dialogBox.setPosition(100, Screen.largeFont.getHeight(), 2);
			int top = Screen.largeFont.getHeight() + 5;
			String[] choices = taskChoices;
			if (acceptOnly) {
				choices = new String[1];
				choices[0] = taskChoices[0];
			}

			dialogPanel = new ScrollMenu(choices, 120, top, choices.length,
					Screen.largeFont);
			taskTarget = task;
			stateFrameCount = 12;
		}
	}

	public void addMessage(String text) {
		messageQueue.addElement(text);
	}

	public void clearMessages() {
		showMessage = false;
		messageTimer = 0;
		messageQueue.removeAllElements();
	}

	public void updateMessages() {
		if (showMessage) {
			messageTimer++;
			String text = (String) messageQueue.firstElement();
			if (4 * messageTimer > 240 + Screen.largeFont.stringWidth(text)) {
				showMessage = false;
				messageQueue.removeElementAt(0);
			}
		} else if (!messageQueue.isEmpty()) {
			showMessage = true;
			messageTimer = 0;
		}
	}

	public void updateExitTimer() {
		cursorX++;
		updateSprites();
		if (cursorX > cursorY2) {
			Screen.clearKeys();
			savedState3 = stateFrameCount;
			stateFrameCount = 5;
			resumeScript();
		}
	}

	public void checkUnitsForAttack() {
		if (!player.busy) {
			for (int i = 0; i < units.size(); i++) {
				GameObject object = (GameObject) units.elementAt(i);
				if (!object.removed && object.kind == 3) {
					Actor actor = (Actor) object;
					if (!actor.frozen && actor.actionState == 0) {
						if (player.hits(actor)) {
							actor.removed = true;
							pauseFrames = 4;
							startPulse(0, 16777215, 0, pauseFrames);
							stateFrameCount = 25;
						} else if (player.canSee(actor)) {
							actor.setTarget(player);
						} else {
							actor.setTarget((Actor) null);
						}
					}
				}
			}
		}
	}

	public void checkUnitsForEvent() {
		if (!hasTarget)
			return;
		if (player.busy)
			return;
		for (int i = 0; i < units.size(); i++) {
			GameObject object = (GameObject) units.elementAt(i);
			if (!object.removed && object.kind == 4) {
				Actor actor = (Actor) object;
				if (actor.isTouching(player)) {
					hasTarget = false;
					actor.enabled = false;
					runScript(targetName);
					return;
				}
			}
		}

	}

	public void updateBattle() {
		battleLogic.updateState();
		if (battleLogic.paused) {
			int moving = 1;
			if (!battleLogic.noRetreat
					&& battleLogic.outcome != BattleScene.winOutcome) {
				if (battleLogic.outcome == BattleScene.loseOutcome) {
					if (message != null) {
						playMusic(battleMusic);
						int unused = 0;
						savedState3 = stateFrameCount;
						stateFrameCount = 5;
						if (stopScript()) {
							runScript(message);
						}

						message = null;
					} else {
						stopScript();
						if (canAutoBuy) {
							showStatsDialog();
						} else {
							loadGameImages();
						}
					}
				}
			} else {
				playMusic(battleMusic);
				message = null;
				savedState3 = stateFrameCount;
				stateFrameCount = 5;
				refreshSkillLevels();
				if (resumeScript()) {
					int unused = 0;
				}

				if (battleLogic.popupText != null) {
					int unused = 0;
					runScript(battleLogic.popupText);
				}
			}

		}
	}

	// Steps the index, wrapping past either end of 0..max
	private int wrapIndex(int index, int max, int step) {
		int next = index + step;
		if (step < 0) {
			if (next < 0) {
				next = max;
			}
		} else if (next > max) {
			next = 0;
		}
		return next;
	}

	public void updateBattleScreen() {
		updateSprites();
		checkUnitsForAttack();
		checkUnitsForEvent();
		updateAttack();
		updateEscort();
		updatePlayerMovement();
		updatePlayerHealth(player, false);
		animateBob();
		return;
	}

	public void animateBob() {
		bobCounter++;
		if (ImageUtil.frameCount % 3 == 2) {
			for (int i = 0; i < 8; i++) {
				bobPhases[i] = wrapIndex(bobPhases[i], 2, 1);
			}
		}

		if (bobCounter >= 2) {
			bobCounter = 0;
			if (!bobRising && bobOffset < 5) {
				++bobOffset;
				if (bobOffset >= 5) {
					bobRising = true;
				}
			}

			if (bobRising) {
				--bobOffset;
				if (bobOffset < 0) {
					bobRising = false;
				}
			}
		}

	}

}
