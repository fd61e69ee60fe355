/*
 * Runs the whole game on one canvas. A thread started by startThread repeats updateState for keys,
 * updateGame for logic and a repaint about every 60 ms, and all three switch on the integer
 * screenState. Script commands arrive through runCommand and drive scenes, actors, camera pans,
 * dialogs, battles, tasks and screen effects. Each modal step sets a new screenState and pauses
 * the script; the code that leaves that screen sets savedState3 before calling resumeScript. Game
 * data is read from resource tables into static arrays that new games, loads and the find helpers
 * rely on. Progress goes to record stores: one shared store for the three slot headers, one store
 * per slot body, and one for settings.
 */
package unnamed;

import com.game5a.client.DoMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {
   /**
    * When set, drawChoice paints the battle scene behind the choice box, as it does while the
    * fight menu has its background drawn.
    */
   public static boolean active;
   /**
    * One-shot flag set by applyPromo case 8. The next drawMenu call shows each member's level-up
    * result from itemNames, itemCounts, itemLevels and upgradeTexts, then clears it.
    */
   boolean active2;
   /**
    * Results of the ten-level boost in applyPromo case 8, one entry per party position:
    * learned-skill text, rank index after the boost, and -1 or 1 for whether the member was
    * already at level 99.
    */
   String[] itemNames;
   int[] itemCounts;
   int[] itemLevels;
   /**
    * Set by loadMap for map "100". While it is set, paintWorld draws the leader again after the
    * upper map layer.
    */
   boolean paused = false;
   boolean dirty = false;
   /**
    * Which prompt the open choice box is: -1 for a script choice, or 1 to 3 for the fixed purchase
    * prompts matched in showChoiceDialog. applyItemMenu branches on it.
    */
   public static byte actionType = -1;
   public static String gainLabel = "获得：\n";
   public static String lossHeader = "失去：\n";
   public static String silverLabel = "银两";
   public static String learnSkillText = "习得技能：\n";
   public static String removeSkillLabel = "移除技能：\n";
   public static String levelUpLabel = "等级提升：";
   public static String expGainedLabel = "获得经验：";
   public static String gainSilverText = "获得银两：";
   public static String joinTeamText = "加入队伍";
   public static String leaveTeamText = "离开队伍";
   public static String musicText = "音乐";
   public static String yesText = "是";
   public static String noText = "否";
   /**
    * Rank names indexed by level / 10, so levels 0 to 99 use entries 0 to 9.
    */
   public static String[] fightRanks = {"斗者", "斗师", "大斗师", "斗灵", "斗王", "斗皇", "斗宗", "斗尊", "斗圣", "斗帝"};
   public static String emptyLabel = "空";
   public static String[] mainMenuItems = {"记录", "读取", "设定", "回主菜单", "退出游戏"};
   public static String[] equipActions = {"装备", "取消"};
   public static String[][] buttonLabels = {{"更换装备", "卸下", "取消"}, {"卸下", "取消"}};
   public static String[] taskChoices = {"接受任务", "拒绝任务"};
   public static String[] itemChoices = {"使用物品", "取消"};
   public static String landscapeNotSupportedText = "本游戏不支持横屏操作";
   public static final TextStyle defaultPalette = new TextStyle(16767630, 3937536, (byte) 1);
   public static final String[] serverTag = {"n_fei"};
   /**
    * Last collectible picked up in updateEffects; its position relative to the camera becomes the
    * origin of the burst effect.
    */
   public static Actor scriptActor;
   int lastSelection = -1;
   int[] offsets = {-55, -22, -139, 50, 20, 100};
   int[] stepTable = {5, 25, 44, 67, 85, 99};
   /**
    * Screen-space x and y (with dragOffsetY) of the collected object, passed to the BurstEffect
    * constructor.
    */
   int counter = 0;
   int dragOffsetY = 0;
   /**
    * Amount passed to gainScore each time a collectible is picked up in updateEffects.
    */
   public static int currentMode = 0;
   public Image huangImage = ImageUtil.loadImage("/pic/huang.png");
   Image background2;
   private Image backgroundImage;
   /**
    * Title menu entries. Their count sets how many rows menuFontImage is cut into in paintTaskList
    * and the wrap range of selectedIndex3.
    */
   public static String[] startMenuItems = {"开始游戏", "继续游戏", "游戏设置", "游戏帮助", "游戏关于", "更多精彩", "退出游戏"};
   TextBox infoPanel;
   public static ActionFile buttonImages;
   public boolean isScripted;
   public String message = null;
   /**
    * Current screen. updateState, updateGame and paintState each switch on it. For example 5 is
    * walking the map, 8 the fight menu, 9 a message box, 13 a choice box, 20 a battle and 31 the
    * pay dialog.
    */
   public static byte screenState;
   /**
    * Screen restored when the fight menu (state 8) reports it is done in updateGame.
    */
   public static byte previousState;
   /**
    * Frames counted by updateGame. The splash (state 0) swaps its image at frame 20 and moves on
    * after frame 40.
    */
   int stateTimer;
   /**
    * Countdown in state 25. Contact with a roaming object sets it to 4, and when it drops below 0
    * playRandomSkills starts the battle.
    */
   public int pauseFrames;
   public ActionFile currentPanel;
   public Image pageImage;
   /**
    * Screen restored when the action page (state 21) is dismissed with key code 10.
    */
   public byte previousState2;
   /**
    * Screen restored when typed text laid out by setTextLayout closes, if active22 was set.
    */
   public byte nextState;
   public static ActionFile battle;
   /**
    * Action index in the set-item animation shown in state 37. progress holds that action's frame
    * count, and portraitFrame loops from 0 up to it.
    */
   public int selectedIndex4;
   /**
    * Quality of the item shown in state 37. It picks both the colour markup of the text and the
    * grade colour of the title.
    */
   public int tabIndex;
   public int progress;
   public int portraitFrame;
   TextBox battleTarget;
   public String statusText;
   private Image biaoImage;
   private ActionFile titleAnim;
   /**
    * Set by hideNotify. run then only repaints the pause screen until key code 10 is pressed,
    * which restarts the music and clears it.
    */
   public boolean closedByHide;
   public int hideTimer = 0;
   public static final String[] promoTexts = {"七情杀-步步惊心\n风姿妖娆的美人隐于幔帐之后，弹拨琴弦间便已导演了一场血雨腥风的江湖混战。海枯之恋、生死之交依旧难敌惊天陷阱，英雄真的难过美人关吗？年度巨献尽在《七情杀-步步惊心》",
         "画壁-倩影幽魂\n青木社出品\n寻梦入画壁，天地一念间；千年古刹，惊艳壁画，妖娆没人起舞弄姿。文弱书生误闯仙林，巧生艳遇，上演刻骨铭心的人妖之恋！画壁电影同步发行，感受全新的聊斋奇缘！",
         "仙缘-梦幻诛仙\n青木社出品\n是孤独一生，飞升成仙？还是爱恨缠绵，留恋人间？脱却六欲红尘，难离俗世之梦！骑神马，闯地府，尽斩三界厉鬼，领略人仙的穿越之恋！扛鼎必玩大作，带你畅游梦幻仙境。"};
   /**
    * Current promo page. progress2 counts frames toward the automatic page turn at 50 and drives
    * the progress bar on the page.
    */
   int selectedIndex5;
   Image previewImage;
   int progress2;
   /**
    * Companion actor. updateEscort makes it wander near the player, and startScene re-adds it to
    * each new scene.
    */
   public static Actor currentDialog;
   /**
    * Escort wandering. Every 30 frames updateEscort picks a new step vector (pathPoints) and
    * applies it for pathStepsLeft frames.
    */
   public int pathTimer;
   public int[] pathPoints;
   public int pathStepsLeft;
   /**
    * Script interpreter, created when the first pending script runs and reused for all later
    * scripts.
    */
   private Menu menu;
   /**
    * Script queued by setScriptName. run loads it on the next loop pass, but only when mode is 0
    * or 3.
    */
   private String pendingScript;
   /**
    * Name of the script last loaded. startScene copies it into lastText, which saveGame stores so
    * a loaded game runs that script again.
    */
   private String currentScript;
   /**
    * Interpreter state, read and written through getState and setState. run only loads pending
    * scripts in mode 0 or 3, and resumeScript only acts in mode 2.
    */
   private byte mode;
   /**
    * Screen recorded by pauseScript. resumeScript only resumes when savedState3, set by the code
    * leaving a screen, equals it. This way a modal screen resumes only the script that opened it.
    */
   private byte previousState3;
   private byte savedState3;
   public static GameCanvas instance;
   Thread gameThread;
   /**
    * Map and viewport, created by the first loadMap. Many methods return early while it is null.
    */
   public static Camera camera;
   /**
    * Cell flag changes made through setDisplayParams with updateMap set, stored as {x, y, 0 or 1}.
    * startScene clears it.
    */
   public Vector itemList = new Vector();
   /**
    * Top-left corner of the 240x320 view in map pixels. Sprite drawing, the screen effects and the
    * camera helpers all read and move it.
    */
   static int cameraX;
   static int cameraY;
   /**
    * paintWorld stores the camera here before updateEffect adds its jitter, and restores it after
    * drawing, so the jitter never builds up.
    */
   private int savedCameraX;
   private int savedCameraY;
   /**
    * Full-screen tint in tintColor at alpha tintAlpha. At alpha 255 the map is not drawn, and if
    * filterIds is set only sprites with those frame indexes are collected and drawn over the tint.
    */
   boolean filterOn;
   int tintColor;
   int tintAlpha;
   int[] filterIds;
   /**
    * Fade from fadeStartAlpha to fadeEndAlpha over fadeDuration frames in fadeColor. paintWorld
    * advances it and recomputes fadeAlpha each frame.
    */
   boolean fadeActive;
   int fadeColor;
   int fadeStartAlpha;
   int fadeEndAlpha;
   int fadeDuration;
   int fadeElapsed;
   int fadeAlpha;
   /**
    * Flash of pulseColorA and pulseColorB on alternate frames at alpha frame, lasting
    * pulseDuration frames (0 means until stopped).
    */
   boolean pulseActive;
   int pulseDuration;
   int pulseElapsed;
   int pulseColorA;
   int pulseColorB;
   int frame;
   /**
    * Black bars along edge 0 (top and bottom) or edge 1 (left and right). shakeMode 0 grows them
    * from zero, any other mode shrinks them toward shakeSizeX and shakeSizeY.
    */
   boolean shakeActive;
   int shakeDuration;
   int shakeElapsed;
   int shakeSizeX;
   int shakeSizeY;
   byte shakeEdge;
   byte shakeMode;
   /**
    * Wipe that shrinks the bars from the shake sizes to zero over selectedIndex frames, with
    * pendingIndex counting the frames drawn so far.
    */
   boolean wipeActive;
   int selectedIndex;
   int pendingIndex;
   /**
    * Set while a kind-59 object hands out its rewards, so that each reward message does not pause
    * the script.
    */
   boolean isMenuOpen = false;
   /**
    * Static data tables. The load* methods called from loadDataFiles fill them, and the find*
    * helpers search them by id.
    */
   public static SkillData[] heroTemplates;
   public static ItemRecord2[] itemTable;
   public static ActionData[] armorDefs;
   public static SkillDescriptor[] buffTable;
   public static Item[] equipTemplates;
   public static EquipDef[] gemTemplates;
   public static FrameData[] formationTable;
   public static PotionDef[] potionDefs;
   public static ItemRecord[] attributeBonuses;
   public static PlayerState[] roleCards;
   public static Attributes[] comboTemplates;
   public static PointTable[] monsterTemplates;
   /**
    * Collected-object flags, indexed by the number in an object's save tag: unlockedLevels for
    * sort id 59, movedFlags for 46, unlockedSkills for the rest. They are saved with the game, so
    * collected objects do not come back.
    */
   public static boolean[] unlockedLevels;
   public static boolean[] movedFlags;
   public static boolean[] unlockedSkills;
   /**
    * Step counter for the kind-46 object animation driven by updateAttack. The object is removed
    * once the counter reaches 4 and the object arrives again.
    */
   public int selectedIndex2 = -1;
   public int attackTargetIndex = -1;
   boolean attacking = false;
   boolean productCode = false;
   /**
    * Object last chosen by selectActiveUnit. Its templateIndex selects the reward row in
    * monsterTemplates or the flag to set.
    */
   public Actor activeUnit;
   /**
    * The leader. initBattle adds it to the party first and loadGame reads it back as the first
    * party element; its frameIndex is 0.
    */
   public PlayerState2 player;
   /**
    * Image names for the player's two action files; loadActionImages turns them into
    * /action/<name> paths.
    */
   public String[] actionNamesA = {"n_p2", "y"};
   public String[] actionNamesB = {"n_p3", "y", "chi"};
   public Image[] images;
   public Image[] actionImagesB;
   public ActionFile playerAction;
   public ActionFile playerAction2;
   /**
    * Gold, score (qi), items and resources. Replaced by initBattle and loadGame.
    */
   public static Inventory bag;
   /**
    * The first ten attributeBonuses rows, refilled on each new game and load.
    */
   public static ItemRecord[] quickSlots = new ItemRecord[10];
   /**
    * Three entries built from roleCards. saveGame stores each one's kind and level.
    */
   public static Skill[] heroes = new Skill[3];
   /**
    * Up to three heroes entries added by addTeamMember without duplicate ids. saveGame stores them
    * by state id and loadGame re-adds them.
    */
   public static Vector removedUnits = new Vector();
   /**
    * Leader position history: at most 20 {x, y, facing} entries, which followers replay in
    * recordPositionHistory.
    */
   public static Vector pendingRemovals = new Vector();
   /**
    * Written through updateFlyState. While true the followers are gathered on the leader and
    * marked inactive.
    */
   public static boolean hasPet;
   public boolean followLeader = true;
   /**
    * Active members. Element 0 is the leader, and the others follow its recorded path.
    */
   public static Vector party = new Vector();
   /**
    * Members that left the party, kept with their stats so addPartyMember can bring them back
    * unchanged. saveGame stores them in the same layout as party members.
    */
   public static Vector enemyUnits = new Vector();
   /**
    * Every object in the scene. units holds the part of it collected for the current frame.
    */
   public static Vector sprites = new Vector();
   /**
    * Burst effects from pickups. updateEffects advances them, and paintWorld draws them on the map
    * screen.
    */
   public static Vector effects = new Vector();
   /**
    * Objects collected this frame by collectVisibleSprites. canMove checks them for blocking, and
    * paintSpritesOfType re-sorts them by depth while drawing.
    */
   public static Vector units = new Vector();
   public String sceneKey;
   /**
    * Scene title drawn at the top left of the map. It slides down into place, driven by tickCount.
    */
   public String titleText;
   /**
    * Script name saved with the game; startGame runs it again after loadGame.
    */
   public String lastText;
   public static boolean isSoundOn;
   /**
    * Scene snapshot taken by saveAndShowDialog: the script plus the leader's position and facing,
    * with the camera x and y kept in maxTurns and pendingAction. restoreScene applies it when
    * isResuming is set.
    */
   public String savedText;
   public int savedX;
   public int savedY;
   public byte savedState;
   public int maxTurns;
   public int pendingAction;
   public boolean isResuming;
   public boolean isInDialog;
   /**
    * Written by script and saves. 0 locks flying, 1 allows it where canFly is set, 2 also needs
    * phoenixDestroyed. Value 2 also adds an entry to the shop menu.
    */
   public static byte difficulty;
   int attackCounter;
   /**
    * moveStep mode. Mode 0 eases curX and curY toward maxLines and cursorY by stepX and menuScroll
    * per frame. Mode 1 adds stepX and menuScroll for lineStep frames.
    */
   byte moveMode;
   int stepX;
   int menuScroll;
   /**
    * Map point at the centre of the view. updateCamera keeps it at cameraX + 120 and cameraY +
    * 160, and the camera pans start from it.
    */
   int curX;
   int curY;
   int maxLines;
   int cursorY;
   /**
    * Camera centre saved by moveTo, startWalk, startMoveAt and setCursorTo when their flag is set.
    * startMoveAt later pans back to it.
    */
   int lineOffset;
   int lineCount;
   int lineStep;
   int lineCursor;
   /**
    * Actor the camera follows in updateSprites. Every scripted camera move clears it.
    */
   Actor focusActor;
   private Image background;
   /**
    * Cursor in the title menu; it also selects the row drawn from menuFontImage.
    */
   int selectedIndex3;
   Image arrowImage;
   Image menuFontImage;
   /**
    * Vertical offsets that make the title menu arrows bob; paintTaskList indexes them by tick.
    */
   private int[] bobOffsets = {1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0};
   public static Image dotImage;
   Vector effects2;
   /**
    * Frames to wait, counted by effectTimer, before the next particle burst on the title and
    * action pages. resetEventTimer picks a random multiple of 50.
    */
   int effectLimit;
   int effectTimer;
   int cursorX;
   int cursorY2;
   /**
    * Typed text set up by setTextLayout: layout 0 to 3, box position and size, wrapped lines,
    * typed character count per line, and the fade-in alpha of the character being typed.
    */
   public byte layoutMode;
   public int boxWidth;
   public int boxHeight;
   public String[] textLines;
   public int charAlpha;
   public int lineIndex;
   public int[] charIndexes;
   public int boxX;
   public int boxY;
   public int maxPage;
   public int lineHeight;
   public int scrollOffset;
   /**
    * Colours of typed characters. The character being typed uses them with charAlpha as alpha,
    * earlier ones fully opaque.
    */
   public int textColor = 16777215;
   public int backColor = 0;
   public int lineIndex2;
   public int cursorIndex;
   public int delay;
   /**
    * When set, the typed text closes by itself once the last line is reached and delay runs out.
    */
   public boolean dismissable;
   /**
    * When set, typed text takes over in state 22 and pauses the script until it closes.
    */
   public boolean active22;
   /**
    * Heading line used by showUnitInfo, such as the training name or a rank change built by
    * refreshSkillLevels.
    */
   String currentStatus = null;
   String[] upgradeTexts = null;
   int queuedSound = 0;
   public static final TextStyle defaultColor = new TextStyle(16777215, 0, (byte) 2);
   /**
    * Index of the first of the two rows shown in the scrolling dialog (state 7); it advances by 2
    * per page.
    */
   int cooldown;
   ItemList choiceList;
   int boxWidth2;
   String boxText;
   int rewardAmount;
   /**
    * Side of the portrait in the scrolling dialog: true when showDialog got a positive head
    * number.
    */
   boolean boxBottom;
   ActionFile dialogSprite;
   Image dialogImage;
   /**
    * Pixels revealed per frame while a dialog row slides in. rowHeights holds each row's frame
    * count, and slideDuration their sum.
    */
   int barStepWidth;
   int slideTimer;
   int[] rowHeights = new int[2];
   int slideDuration;
   boolean slideDone;
   /**
    * Portrait blink state for the scrolling dialog. blinkElapsed counts toward blinkInterval while
    * idle, or toward blinkDuration while the blink plays.
    */
   boolean blinking2;
   int blinkInterval;
   int blinkDuration;
   int blinkElapsed;
   /**
    * Pack opened by loadImages. It supplies the HUD, portrait and set-panel images and action
    * data.
    */
   public ResourcePack resourcePack;
   public static final TextStyle textStyle = new TextStyle(16777215, 0, (byte) 0);
   /**
    * Layout of the open message box, 0 to 3, as chosen in showMessage and drawn by renderDialog.
    */
   byte dialogType;
   public int dialogWidth;
   public int dialogHeight;
   boolean showDialogIcon;
   boolean dialogFlash;
   TextBox dialogPanel2;
   Vector queuedMessages = new Vector();
   // Three entries per queued message: type, icon flag, flash flag
   Vector queuedMessageFlags = new Vector();
   /**
    * Screen to return to after a message or choice box. It is only set when the box opens from
    * another kind of screen, and autoMove forces it to the shop (30).
    */
   byte defaultState;
   /**
    * Screen to return to when the set-item panel (state 37) closes.
    */
   byte returnState;
   /**
    * Save slot list shown in state 14.
    */
   ScrollMenu listMenu;
   Vector messageStack = new Vector();
   /**
    * Encounter table of weighted Enemy entries. Script opcode 81 fills it and startScene clears
    * it.
    */
   Vector skillPool = new Vector();
   /**
    * Width of list messages, rounded down to whole characters by showMessage(String, String).
    */
   public int listWidth;
   /**
    * List messages waiting behind the one on screen, with their titles in pendingMessageTitles at
    * the same positions.
    */
   Vector pendingMessages = new Vector();
   Vector pendingMessageTitles = new Vector();
   public int baseWidth;
   ItemList itemList2;
   int listStart;
   String listTitle;
   boolean listDone;
   int listTimer;
   int[] listRowHeights = new int[2];
   int listDuration;
   public boolean blinking;
   public int blinkTimer;
   public int flashDuration;
   public int blinkInterval2;
   Image bannerImage;
   /**
    * Maps a map cell to a script name; entering the cell runs that script. The key is y *
    * camera.mapWidth + x.
    */
   Hashtable cacheTable = new Hashtable();
   /**
    * Per-scene switches, set back to true by startScene and changed by script opcodes 83, 112, 114
    * and 144. canFly allows take-off, hasFlag3 shows roaming objects, confirmEnabled shows
    * direction-6 objects.
    */
   boolean canFly;
   boolean hasFlag2;
   boolean hasFlag3;
   boolean confirmEnabled;
   public static Image goldIcon;
   /**
    * Set by setTargetName. checkUnitsForEvent runs targetName once, on the first direction-4
    * object that touches the player.
    */
   boolean hasTarget;
   String targetName;
   /**
    * Cell the leader stood on last frame, so a cell's script fires once per entry. startScene sets
    * both to -1 to force a check.
    */
   private int lastCellX;
   private int lastCellY;
   /**
    * Purchase counts for the silver and qi packs. They raise the amount of the next pack and are
    * kept in the settings store.
    */
   public static int goldCount = 0;
   public static int gemCount = 0;
   /**
    * Purchase flags kept in the settings store by saveSettings and read back by loadSettings.
    */
   public static boolean canAutoBuy;
   public static boolean resurrectFlag;
   public static boolean skipAnimation;
   public static boolean phoenixDestroyed;
   public static boolean halfCostFlag = false;
   public static boolean boostActivated = false;
   public static boolean autoMove = false;
   public static boolean autoBattle = false;
   /**
    * Trainings since the last tenth. counterA counts completed tens, and hintsLeft is how many
    * members still get the extra line in showUnitInfo.
    */
   int silver = 0;
   public static int counterA = 0;
   int hintsLeft = 0;
   /**
    * Ticker messages that scroll along the bottom one at a time; updateMessages removes each once
    * it has left the screen.
    */
   Vector messageQueue = new Vector();
   public boolean showMessage;
   int messageTimer;
   public static Vector globalList = new Vector();
   /**
    * Task offered by the open task dialog (state 12). applyTaskMenu accepts it when option 0 is
    * chosen.
    */
   PotionDef taskTarget;
   TextBox dialogBox;
   ScrollMenu dialogPanel;
   TextBox choiceBox;
   ScrollMenu itemMenu;
   boolean canUseItem;
   MusicPlayer midiPlayer;
   String currentMusic;
   String battleMusic;
   /**
    * Music volume from 0 to 100 in steps of 20; 0 stops the music. It is kept in the settings
    * store.
    */
   int musicVolume;
   /**
    * When set, run sleeps 1 ms per frame instead of padding each frame to 60 ms.
    */
   boolean fastMode;
   /**
    * Header of each of the three save slots: used flag, title and formatted time, shown in the
    * load list.
    */
   public boolean[] recordExists = new boolean[3];
   public String[] recordNames = new String[3];
   public String[] recordTimes = new String[3];
   /**
    * Marker written first in every save body. loadGame stops reading a body whose first int is not
    * 100.
    */
   public static int maxValue = 100;
   /**
    * Set by startGame when loading. restoreScene then places the leader from savedDirection and
    * mapOffsetX, mapOffsetY, and the camera from mapWidth and mapHeight.
    */
   boolean hasSavedScene;
   byte savedDirection;
   int mapOffsetX;
   int mapOffsetY;
   int mapWidth;
   int mapHeight;
   int tickCount;
   public static final int[] attackOffsetsX = {114, 98, 132, 100, 70, 40, 159, 95, 70, 41, 178, 169, 202, 107, 72, 131, 101};
   public static final int[] attackOffsetsY = {68, 61, 70, 77, 58, 76, 74, 92, 108, 97, 64, 32, 62, 44, 31, 117, 124};
   static int startLevel = 5;
   int defaultY = 232;
   /**
    * Loading hints. startScene wraps a random one into helpLines for the loading screen.
    */
   public static final String[] tipTexts = {"与NPC对话会有意外的收获哦",
         "完成任务后请及时存档",
         "为保证财产安全请及时存档",
         "及时更新装备可以降低战斗难度",
         "战斗商店可购买高效药品",
         "竞技场中有许多给力的装备出售",
         "修炼的提高会给战斗带来很多帮助",
         "完成支线任务可以得到很多好东西",
         "剧情和对话也是很有趣的",
         "不知道该干什么了就查看任务提示吧",
         "有些武器上自带了异常效果",
         "好好喂养你的异火会给你的战斗很多帮助"};
   String[] helpLines;
   TextBox optionMenu;
   boolean isAutoMode;
   /**
    * Weights of the four probe cells on each side in computeFacing.
    */
   private static final int[] bitMasks = {8, 4, 2, 1};
   /**
    * Cell offsets probed by computeFacing, one row per facing. Entries 0 to 3 lie on one side of
    * the heading and 4 to 7 on the other, one and two cells out.
    */
   public static final int[][] moveDeltaX = {{-1, -1, -2, -2, 1, 1, 2, 2}, {-1, -1, -2, -2, 1, 1, 2, 2},
         {0, -1, 0, -1, 0, -1, 0, -1}, {0, 1, 0, 1, 0, 1, 0, 1}};
   public static final int[][] moveDeltaY = {{0, -1, 0, -1, 0, -1, 0, -1}, {0, 1, 0, 1, 0, 1, 0, 1},
         {-1, -1, -2, -2, 1, 1, 2, 2}, {-1, -1, -2, -2, 1, 1, 2, 2}};
   public static String imageExt = ".png";
   public static String imageDirectory = "/pic/";
   public static String actionPath = "/action/";
   public static String pakPathPrefix = "/pak/";
   public static ActionFile faceSprite;
   public static Image dzsImage;
   public static Image iconImage;
   public static Image arrowImage2;
   public static Image arrowDownImage;
   /**
    * Battle state and drawing. startBattle initialises it, state 20 updates it, and updateBattle
    * reads its outcome.
    */
   public BattleScene battleLogic;
   public static GameMenu fightScreen;
   public int turnCounter;
   /**
    * Height of the toast text area. The toast band at the bottom is this plus two paddings, 120 px
    * by default; popups stay clear of it.
    */
   public static int cameraSpeed = 100;
   public static int toastPadding = 10;
   public static final TextStyle defaultStyle = new TextStyle(16777215, 0, (byte) 0);
   TextBox toast;
   boolean toastVisible;
   int toastColor;
   int toastAlpha;
   public static int topMargin = 10;
   /**
    * Frames a popup image waits before it starts to scroll.
    */
   public static int fadeDelay = 10;
   Image popupImage;
   int fadeCounter;
   int fadeStep;
   byte fadeMode;
   String pendingCommand;
   private boolean effectActive;
   private int effectDuration;
   private int effectElapsed;
   private int effectStep;
   private byte effectAxis;
   private int effectDx;
   private int effectDy;
   /**
    * Colour and 0-255 alpha used by startBattle to tint the map snapshot behind the battle;
    * setOverlay sets them.
    */
   int overlayRed;
   int overlayAlpha;
   /**
    * Line messages, revealed one every 5 ticks. lineTimes holds each line's age, and a line leaves
    * at age 25.
    */
   public Vector lineTexts;
   public Vector lineTimes;
   public int visibleLineCount;
   public int lineTicker;
   Image bgImage;
   int fillColor = 16777215;
   ScrollMenu menu2;
   /**
    * Shop entries. buildMenu shows the first six, seven on difficulty 2, or all eight once story
    * variable st reaches 51.
    */
   public static String[] shopItemNames = {"超值兑换银两", "斗气礼包",
         "斗气消耗减半", "异火满级",
         "角色提升一阶（10星）", "进入随身商店",
         "化形丹（斗气化羽）",
         "激活青莲（2倍经验）"};
   public static String unlimitedSkillHint = "获取无限使用吸星大法的功能，请到“锦囊”中购买。";
   public static String suckStarDafaName = "吸星大法";
   public static String featureLockedText = "该功能尚未开启。";
   public static String boughtMessage = "该功能已购买，请返回。";
   public Image leftIcon;
   public Image badgeImage;
   /**
    * HUD icon bob that animateBob moves between -1 and 4.
    */
   public int bobOffset;
   int bobCounter;
   public Image cornerImage;
   public Image digitSheet;
   public Image digitFont;
   public Image barImage;
   public Image barSegment;
   int lastBarIndex = -1;
   int[] lifeBarSteps = {105, 116, 116, -1, 231};
   int[] barOffsets = {43, -1, 107, 53, 53};
   public Image progressImage;
   /**
    * Per-row gradient colours passed to drawString for titles and labels.
    */
   public static final int[] colorTable = {-1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
         -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725};
   boolean bobRising;
   /**
    * Frame (0 to 2) of each of the eight sparkles on a full qi bar; iconXs and iconYs are their
    * offsets on the bar.
    */
   int[] bobPhases = {2, 0, 1, 2, 0, 1, 2, 0};
   int[] iconXs = {1, 13, 16, 25, 36, 46, 56, 67};
   int[] iconYs = {1, 2, 6, 2, 6, 3, -1, 5};
   int colorBackground = 15852189;
   int colorForeground = 14306579;
   boolean isWaiting = false;
   BurstEffect burstEffect;
   /**
    * Offsets that bob the title character image, indexed by tick % 8.
    */
   public static final byte[] bobTable = {0, 0, 0, 1, 1, 1, 2, 2, 2};
   PayDialog payDialog;
   private int payType;
   private String payCode;
   boolean dialogShown;
   private String codeA = "535";
   private String codeB = "022";
   private String codeC = "Z600";
   byte saveVersion;
   /**
    * Offer shown in the pay dialog. applyPromo grants it when the dialog reports success.
    */
   byte promoType;
   String promoText;
   /**
    * Screen restored when the pay dialog closes.
    */
   byte savedState2;
   int scrollOffset2;
   /**
    * Set while the training hint (state 26) is up, so the training result pauses the script.
    */
   boolean hintsEnabled = false;

   /**
    * Sets the clip and fonts, reads the save slot headers and the settings, creates the battle and
    * fight-menu objects, and starts on the splash screen (state 0) with its first image.
    */
   public GameCanvas() {
      setFullScreenMode(true);
      instance = this;
      Screen.setClipRect(0, 0, 240, 320);
      Screen.initFonts();
      ImageUtil.initTransparentColor();
      loadSaveSlots();
      battleLogic = new BattleScene();
      fightScreen = new GameMenu();
      loadSettings();
      screenState = 0;
      bgImage = ImageUtil.loadImage("/sp.png");
      background2 = ImageUtil.loadImage(new StringBuffer().append("/zhuda").append(imageExt).toString());
   }

   /**
    * Starts the game loop only once; later calls do nothing while gameThread is set.
    */
   public void startThread() {
      if (gameThread == null) {
         gameThread = new Thread(this);
         gameThread.start();
      }
   }

   // Record layout: used flag, title, month, day, hour, minute.
   public void saveSlot(int slot) {
      // Only slots 0 to 2 exist. The header record id is slot + 1.
      if (slot >= 3) return;
      ByteArrayOutputStream stream = null;
      DataOutputStream stream1 = null;
      try {
         stream = new ByteArrayOutputStream();
         stream1 = new DataOutputStream(stream);
         // The slot is marked used in memory before the write, so recordExists changes even if the
         // store write then fails.
         recordExists[slot] = true;
         stream1.writeBoolean(recordExists[slot]);
         recordNames[slot] = titleText;
         if (titleText != null) stream1.writeUTF(titleText);
         else stream1.writeUTF("");
         // Calendar field 2 is the month counted from zero, hence the + 1; fields 5, 11 and 12 are
         // day of month, hour of day and minute.
         Calendar instance = Calendar.getInstance();
         int month = instance.get(2) + 1;
         int day = instance.get(5);
         int hour = instance.get(11);
         int minute = instance.get(12);
         stream1.writeInt(month);
         stream1.writeInt(day);
         stream1.writeInt(hour);
         stream1.writeInt(minute);
         // Shown as day/month hour:minute with no zero padding, the same form loadSaveSlots builds
         // from the stored ints.
         recordTimes[slot] = new StringBuffer().append(day).append("/").append(month).append(" ").append(hour).append(":").append(minute).toString();
         stream1.flush();
         stream.flush();
         byte[] data = stream.toByteArray();
         RecordStore store = RecordStore.openRecordStore("CangQiongDB", true);
         try {
            // Overwrites the header that loadSaveSlots created on first run; setRecord needs that
            // record to exist.
            store.setRecord(slot + 1, data, 0, data.length);
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if (stream1 != null) stream1.close();
            if (stream != null) stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

    /**
     * 加载储存界面的存档信息 主要是读取每个存档的基本状态与时间，在界面中显示，第一次进入时，会
     * 将游戏中的存档全设为无，后面再写入
     */
    public void loadSaveSlots() {
        ByteArrayOutputStream stream = null;
        DataOutputStream stream1 = null;
        ByteArrayInputStream stream2 = null;
        DataInputStream stream3 = null;
        try {
            RecordStore store = RecordStore.openRecordStore("CangQiongDB", true);
            // First run: three unused headers are created so that record ids 1 to 3 always exist
            // for saveSlot.
            if (store.getNumRecords() == 0) {
                for (int index = 0; index < 3; index++) {
                    stream = new ByteArrayOutputStream();
                    stream1 = new DataOutputStream(stream);
                    recordExists[index] = false;
                    stream1.writeBoolean(recordExists[index]);
                    stream1.flush();
                    stream.flush();
                    byte[] bs = stream.toByteArray();
                    store.addRecord(bs, 0, bs.length);
                }
            } else {
                for (int index = 0; index < 3; index++) {
                    // An unused header holds only the flag, so the title and time are read only
                    // when the flag is true.
                    byte[] record = store.getRecord(index + 1);
                    stream2 = new ByteArrayInputStream(record);
                    stream3 = new DataInputStream(stream2);
                    recordExists[index] = stream3.readBoolean();
                    System.out
                            .println("bDbHasRecords[i] = " + recordExists[index]);
                    if (recordExists[index]) {
                        recordNames[index] = stream3.readUTF();
                        int readInt = stream3.readInt();
                        int readInt1 = stream3.readInt();
                        int readInt2 = stream3.readInt();
                        int readInt3 = stream3.readInt();
                        // Stored in the order month, day, hour, minute, but shown day first.
                        recordTimes[index] = "" + readInt1 + "/" + readInt + " "
                                + readInt2 + ":" + readInt3;
                        System.out.println("recordTimes[i] = "
                                + recordTimes[index]);
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (stream1 != null)
                    stream1.close();
                if (stream != null)
                    stream.close();
                if (stream3 != null)
                    stream3.close();
                if (stream2 != null)
                    stream2.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 写入某个存档数据
     */
    public void writeSlot(int index, byte[] bs) {
        try {
            RecordStore store = RecordStore
                    .openRecordStore("CangQiongDB" + index, true);
            // Each slot body lives alone in its own store as record 1. The header in the shared
            // store is refreshed after the body is written.
            if (store.getNumRecords() == 0) {
                store.addRecord(bs, 0, bs.length);
            } else {
                store.setRecord(1, bs, 0, bs.length);
            }
            store.closeRecordStore();
            saveSlot(index);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 读取某个存档的数据，没有存档时返回 null
     */
    public byte[] readSlot(int index) {
        try {
            RecordStore store = RecordStore
                    .openRecordStore("CangQiongDB" + index, true);
            // A slot store with no record means the slot was never saved; the store is closed
            // before returning null.
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return null;
            }
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * 保存某个存档数据
     */
    public void saveGame(int index) {
        ByteArrayOutputStream stream = null;
        DataOutputStream stream1 = null;
        try {
            stream = new ByteArrayOutputStream();
            stream1 = new DataOutputStream(stream);
            // The write order below is the save format. loadGame reads the same fields in the same
            // order, so the two methods must change together.
            stream1.writeInt(maxValue);
            // Script variables as name/value pairs.
            Object[] arr = Menu.getFlagPairs();
            int count = arr.length / 2;
            stream1.writeInt(count);
            for (int i = 0; i < count; i++) {
                stream1.writeUTF((String) arr[i * 2]);
                stream1.writeInt(((Integer) arr[i * 2 + 1]).intValue());
            }
            // lastText is the script to run again on load. Then come the leader's facing and
            // position and the camera, which loadGame keeps for restoreScene.
            stream1.writeUTF(lastText);
            stream1.writeByte(((PlayerState2) player).facing);
            stream1.writeInt(player.posX);
            stream1.writeInt(player.posY);
            stream1.writeInt(cameraX);
            stream1.writeInt(cameraY);
            int size = party.size();
            stream1.writeInt(size);
            for (int i = 0; i < size; i++) {
                PlayerState2 member = (PlayerState2) party.elementAt(i);
                // Per member: template code, one short per equipment slot (-1 when empty), level,
                // skill codes, then current HP, MP, experience and the item and tier bonus values.
                stream1.writeShort(member.frameIndex);
                for (int j = 0; j < member.equipment.length; j++) {
                    if (member.equipment[j] == null) {
                        stream1.writeShort(-1);
                    } else {
                        stream1.writeShort(member.equipment[j].id);
                    }
                }
                stream1.writeShort(member.level);
                int effectCount = member.effects.size();
                stream1.writeInt(effectCount);
                for (int j = 0; j < effectCount; j++) {
                    stream1.writeInt(((SkillDescriptor) member.effects
                            .elementAt(j)).code);
                }
                stream1.writeInt(member.hp);
                stream1.writeInt(member.mp);
                stream1.writeInt(member.exp);

                stream1.writeInt(member.itemHpGain);
                stream1.writeInt(member.itemMpGain);
                stream1.writeInt(member.itemAttackGain);

                stream1.writeInt(member.itemDefenseGain);
                stream1.writeInt(member.tierAttackGain);
                stream1.writeInt(member.itemDodgeGain);

                stream1.writeInt(member.selectedIndex);

                stream1.writeInt(member.tierHpGain);
                stream1.writeInt(member.itemCritGain);
                stream1.writeInt(member.tierDefenseGain);
                stream1.writeInt(member.tierCritGain);
                stream1.writeInt(member.tierMpGain);
                stream1.writeInt(member.tierDodgeGain);
            }

            // Departed members use exactly the same layout as party members.
            int enemyCount = enemyUnits.size();
            stream1.writeInt(enemyCount);
            for (int i = 0; i < enemyCount; i++) {
                PlayerState2 enemy = (PlayerState2) enemyUnits
                        .elementAt(i);
                stream1.writeShort(enemy.frameIndex);
                for (int j = 0; j < enemy.equipment.length; j++) {
                    if (enemy.equipment[j] == null) {
                        stream1.writeShort(-1);
                    } else {
                        stream1.writeShort(enemy.equipment[j].id);
                    }
                }
                stream1.writeShort(enemy.level);
                int effectCount2 = enemy.effects.size();
                stream1.writeInt(effectCount2);
                for (int j = 0; j < effectCount2; j++) {
                    stream1.writeInt(((SkillDescriptor) enemy.effects
                            .elementAt(j)).code);
                }
                stream1.writeInt(enemy.hp);
                stream1.writeInt(enemy.mp);
                stream1.writeInt(enemy.exp);

                stream1.writeInt(enemy.itemHpGain);
                stream1.writeInt(enemy.itemMpGain);
                stream1.writeInt(enemy.itemAttackGain);

                stream1.writeInt(enemy.itemDefenseGain);
                stream1.writeInt(enemy.tierAttackGain);
                stream1.writeInt(enemy.itemDodgeGain);

                stream1.writeInt(enemy.selectedIndex);

                stream1.writeInt(enemy.tierHpGain);
                stream1.writeInt(enemy.itemCritGain);
                stream1.writeInt(enemy.tierDefenseGain);
                stream1.writeInt(enemy.tierCritGain);
                stream1.writeInt(enemy.tierMpGain);
                stream1.writeInt(enemy.tierDodgeGain);
            }

            stream1.writeBoolean(hasPet);
            stream1.writeBoolean(player.dizzy);
            stream1.writeInt(bag.gold);
            stream1.writeInt(bag.score);
            // Item and resource lists are written as a pair count followed by flat id, count, id,
            // count... shorts.
            int[] is = bag.getItemPairs();
            if (is == null) {
                stream1.writeShort(0);
            } else {
                stream1.writeShort(is.length / 2);
                for (int i = 0; i < is.length; i++) {
                    stream1.writeShort(is[i]);
                }
            }
            int[] is1 = bag.getResourcePairs();
            if (is1 == null) {
                stream1.writeShort(0);
            } else {
                stream1.writeShort(is1.length / 2);
                for (int i = 0; i < is1.length; i++) {
                    stream1.writeShort(is1[i]);
                }
            }
            int queueCount = globalList.size();
            stream1.writeShort(queueCount);
            if (queueCount > 0) {
                // Tasks are written back to front, and loadGame adds each through getTask, whose
                // insertion rule rebuilds the order. Example: [M, A, B] with M a master is written
                // B, A, M; loading gives [B], then [A, B], then [M, A, B].
                for (int i = queueCount - 1; i >= 0; i--) {
                    QueuedItem queued = (QueuedItem) globalList
                            .elementAt(i);
                    stream1.writeShort(queued.item.id);
                    stream1.writeByte(queued.state);
                }
            }
            stream1.writeByte(difficulty);
            for (int i = 0; i < heroTemplates.length; i++) {
                stream1.writeUTF(heroTemplates[i].name);
            }
            for (int i = 0; i < unlockedLevels.length; i++) {
                stream1.writeBoolean(unlockedLevels[i]);
            }
            for (int i = 0; i < movedFlags.length; i++) {
                stream1.writeBoolean(movedFlags[i]);
            }
            for (int i = 0; i < unlockedSkills.length; i++) {
                stream1.writeBoolean(unlockedSkills[i]);
            }
            stream1.writeInt(silver);
            stream1.writeInt(counterA);
            stream1.writeBoolean(boostActivated);
            stream1.writeBoolean(autoBattle);
            // Per hero: kind as a byte, then level as an int.
            for (int i = 0; i < heroes.length; i++) {
                stream1.writeByte(heroes[i].state.kind);
                stream1.writeInt(heroes[i].state.level);
            }
            stream1.writeInt(removedUnits.size());
            for (int i = 0; i < removedUnits.size(); i++) {
                stream1.writeShort(((Skill) removedUnits.elementAt(i)).state.id);
            }
            // Current stage id, or -1 when there is none.
            if (PlayerState2.currentStage != null) {
                stream1.writeShort(PlayerState2.currentStage.state.id);
            } else {
                stream1.writeShort(-1);
            }
            stream1.flush();
            stream.flush();
            writeSlot(index, stream.toByteArray());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (stream1 != null)
                    stream1.close();
                if (stream != null)
                    stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 读取游戏存档
     */
    public void loadGame(int index) {
        // Any running script is stopped first; startGame runs the loaded lastText afterwards.
        stopScript();
        byte[] bs = readSlot(index);
        // An empty slot leaves the current game untouched.
        if (bs == null)
            return;
        loadActionImages();
        updateFlyState(true);
        ByteArrayInputStream stream = null;
        DataInputStream stream1 = null;
        // The flag arrays are recreated at their fixed sizes before reading, because the body
        // holds one boolean per entry at these sizes.
        unlockedLevels = new boolean[120];
        movedFlags = new boolean[60];
        unlockedSkills = new boolean[670];
        try {
            stream = new ByteArrayInputStream(bs);
            stream1 = new DataInputStream(stream);
            // The first int must be the 100 that saveGame writes from maxValue; otherwise nothing
            // more is read.
            if (stream1.readInt() != 100)
                return;
            int readInt = stream1.readInt();
            for (int i = 0; i < readInt; i++) {
                Menu.setVariable(stream1.readUTF(), stream1.readInt());
            }
            lastText = stream1.readUTF();
            // The leader's facing and position and the camera go into fields that restoreScene
            // applies once the scene has been rebuilt.
            savedDirection = stream1.readByte();
            mapOffsetX = stream1.readInt();
            mapOffsetY = stream1.readInt();
            mapWidth = stream1.readInt();
            mapHeight = stream1.readInt();
            party.removeAllElements();
            int readInt1 = stream1.readInt();
            for (int i = 0; i < readInt1; i++) {
                short readShort = stream1.readShort();
                // findRole matches the saved code against heroTemplates, so loadDataFiles must
                // have run before this.
                PlayerState2 member = new PlayerState2(findRole(readShort));
                for (int j = 0; j < member.equipment.length; j++) {
                    short readShort1 = stream1.readShort();
                    if (readShort1 >= 0) {
                        member.equipment[j] = findEquip(readShort1);
                    } else {
                        member.equipment[j] = null;
                    }
                }
                member.setLevel(stream1.readShort());
                int readInt2 = stream1.readInt();
                for (int j = 0; j < readInt2; j++) {
                    member.insertEffect(findSkill(stream1.readInt()));
                }
                member.hp = stream1.readInt();
                member.mp = (short) stream1.readInt();
                member.exp = stream1.readInt();

                member.itemHpGain = stream1.readInt();
                member.itemMpGain = stream1.readInt();
                member.itemAttackGain = stream1.readInt();

                member.itemDefenseGain = stream1.readInt();
                member.tierAttackGain = stream1.readInt();
                member.itemDodgeGain = stream1.readInt();

                member.selectedIndex = stream1.readInt();

                member.tierHpGain = stream1.readInt();
                member.itemCritGain = stream1.readInt();
                member.tierDefenseGain = stream1.readInt();
                member.tierCritGain = stream1.readInt();
                member.tierMpGain = stream1.readInt();
                member.tierDodgeGain = stream1.readInt();

                // Stats are recomputed from the restored bonuses before the member reloads.
                member.recomputeStats();
                // The member whose frame index is 0 is the leader.
                if (member.frameIndex == 0) {
                    player = member;
                }
                member.reload();
                registerMember(member);
                addSprite((GameObject) member);
            }
            // All members stand on the saved spot, each one pixel higher than the one before.
            placeParty(mapOffsetX, mapOffsetY, savedDirection);
            enemyUnits.removeAllElements();
            int readInt2 = stream1.readInt();
            for (int i = 0; i < readInt2; i++) {
                short readShort = stream1.readShort();
                PlayerState2 enemy = new PlayerState2(findRole(readShort));
                for (int j = 0; j < enemy.equipment.length; j++) {
                    short readShort1 = stream1.readShort();
                    if (readShort1 >= 0) {
                        enemy.equipment[j] = findEquip(readShort1);
                    } else {
                        enemy.equipment[j] = null;
                    }
                }
                enemy.setLevel(stream1.readShort());
                int readInt3 = stream1.readInt();
                for (int j = 0; j < readInt3; j++) {
                    enemy.insertEffect(findSkill(stream1.readInt()));
                }
                enemy.hp = stream1.readInt();
                enemy.mp = (short) stream1.readInt();
                enemy.exp = stream1.readInt();

                enemy.itemHpGain = stream1.readInt();
                enemy.itemMpGain = stream1.readInt();
                enemy.itemAttackGain = stream1.readInt();

                enemy.itemDefenseGain = stream1.readInt();
                enemy.tierAttackGain = stream1.readInt();
                enemy.itemDodgeGain = stream1.readInt();

                enemy.selectedIndex = stream1.readInt();

                enemy.tierHpGain = stream1.readInt();
                enemy.itemCritGain = stream1.readInt();
                enemy.tierDefenseGain = stream1.readInt();
                enemy.tierCritGain = stream1.readInt();
                enemy.tierMpGain = stream1.readInt();
                enemy.tierDodgeGain = stream1.readInt();
                enemy.recomputeStats();
                enemyUnits.addElement(enemy);
            }
            // Quick slots are refilled from the first ten attribute bonus rows, as in initBattle.
            for (int i = 0; i < quickSlots.length; i++) {
                quickSlots[i] = attributeBonuses[i];
            }
            hasPet = stream1.readBoolean();
            player.dizzy = stream1.readBoolean();

            // The leader is taken again as the first party element, and the saved fly variable
            // then picks its sprite.
            player = (PlayerState2) party.firstElement();
            if (Menu.getVariable("fly") == 0) {
                setFlying(false);
            } else {
                setFlying(true);
            }
            addSprite((GameObject) player);
            // A fresh bag receives the saved gold, score, items and resources.
            bag = new Inventory();
            bag.gold = stream1.readInt();
            bag.score = stream1.readInt();

            short readShort = stream1.readShort();
            if (readShort > 0) {
                for (int i = 0; i < readShort; i++) {
                    Item item = findItem(stream1.readShort());
                    short readShort1 = stream1.readShort();
                    bag.addItem(item, readShort1);
                }
            }
            short readShort1 = stream1.readShort();
            if (readShort1 > 0) {
                for (int i = 0; i < readShort1; i++) {
                    EquipDef equip = findEquip(stream1.readShort());
                    short readShort2 = stream1.readShort();
                    bag.addResource(equip, readShort2);
                }
            }
            globalList.removeAllElements();
            short readShort2 = stream1.readShort();
            if (readShort2 > 0) {
                for (int i = 0; i < readShort2; i++) {
                    // getTask adds the task if it is not listed, then the saved state byte is
                    // applied to it.
                    getTask(stream1.readShort()).state = stream1
                            .readByte();
                }
            }
            difficulty = stream1.readByte();
            for (int i = 0; i < heroTemplates.length; i++) {
                heroTemplates[i].name = stream1.readUTF();
            }
            for (int i = 0; i < unlockedLevels.length; i++) {
                unlockedLevels[i] = stream1.readBoolean();
            }
            for (int i = 0; i < movedFlags.length; i++) {
                movedFlags[i] = stream1.readBoolean();
            }
            for (int i = 0; i < unlockedSkills.length; i++) {
                unlockedSkills[i] = stream1.readBoolean();
            }
            silver = stream1.readInt();
            counterA = stream1.readInt();
            boostActivated = stream1.readBoolean();
            autoBattle = stream1.readBoolean();
            // Each hero is rebuilt from its role card and its level int restored. The saved byte
            // is then used as the number of levelUp calls.
            for (int i = 0; i < heroes.length; i++) {
                heroes[i] = new Skill(roleCards[i]);
                byte readByte = stream1.readByte();
                heroes[i].state.level = stream1.readInt();
                // 跳过动画时直接升到满级
                if (skipAnimation)
                    readByte = 120;
                for (int j = 0; j < readByte; j++)
                    heroes[i].levelUp();
            }
            int readInt3 = stream1.readInt();
            removedUnits.removeAllElements();
            for (int i = 0; i < readInt3; i++) {
                addTeamMember(stream1.readShort());
            }
            // Stage ids 0 to 2 are entered. Anything else, including the -1 that saveGame writes
            // for no stage, enters -1.
            short readShort3 = stream1.readShort();
            if (readShort3 >= 0 && readShort3 <= 2) {
                PlayerState2.enterStage(readShort3);
            } else {
                PlayerState2.enterStage(-1);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (stream1 != null)
                    stream1.close();
                if (stream != null)
                    stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 加载标题图片
     */
    public void loadTitleImages() {
        // Frees the splash image, loads the cover images and moves to the music prompt (state 1).
        bgImage = null;
        background = ImageUtil.loadImage("/pic/fengmian" + imageExt);
        dzsImage = ImageUtil.loadImage("/pic/d_zs" + imageExt);
        screenState = 1;
    }

    /**
     * 加载开始界面
     */
    public void loadGameImages() {
        // Clears the image cache, loads the title menu images the first time, starts the title
        // music and enters the title menu (state 2). It is also the way back to the title after a
        // lost battle or the stats screen.
        Screen.imageCache.clear();
        if (background == null)
            background = ImageUtil.loadImage("/pic/fengmian" + imageExt);
        menuFontImage = ImageUtil.loadImage("/pic/menufont" + imageExt);
        arrowImage = ImageUtil.loadImage("/pic/qiu" + imageExt);
        if (dotImage == null)
            dotImage = ImageUtil.loadImage("/pic/dian_f" + imageExt);
        effects2 = new Vector();
        if (arrowImage2 == null)
            arrowImage2 = ImageUtil.loadImage("/pic/d_jt" + imageExt);
        if (iconImage == null)
            iconImage = ImageUtil.loadImage("/pic/key0" + imageExt);
        if (arrowDownImage == null)
            arrowDownImage = ImageUtil.loadImage("/pic/d_jt" + imageExt);
        if (faceSprite == null) {
            String[] ss = { "biaoqing" };
            faceSprite = loadAnimation(actionPath, "face", ss);
        }
        playMusic("fengmian");
        WeatherEffect.setType((byte) 4);
        Screen.clearKeys();
        screenState = 2;
    }

    public void loadDataFiles() {
        try {
            // Each loader fills one static table and catches its own errors, so one bad file does
            // not stop the rest. File names do not always match the table; for example /item.tbd
            // fills equipTemplates.
            loadRoles("/role.tbd");
            loadSceneTemplates("/jianling.tbd");
            loadMonsterTemplates("/box.tbd");
            loadComboTemplates("/taozhuang.tbd");
            loadItems("/npc.tbd");
            loadMonsters("/item.tbd");
            loadSkills("/enemy.tbd");
            loadBuffs("/skill.tbd");
            loadMaps("/equip.tbd");
            loadFormations("/drop.tbd");
            loadTaskTemplates("/task.tbd");
            loadShopTemplates("/xiuwei.tbd");
        } catch (Exception e1) {
            ImageUtil.printError(e1);
        }
    }

    /**
     * 释放菜单的图片资源
     */
    public void releaseImages() {
        arrowImage = null;
        menuFontImage = null;
        background = null;
    }

    public void resetEventTimer() {
        // The next burst comes after ImageUtil.randomInRange(1, 4) times 50 frames.
        effectLimit = ImageUtil.randomInRange(1, 4) * 50;
        effectTimer = 0;

    }

    public void updateEventTimer() {
        effectTimer++;
        if (effectTimer > effectLimit) {
            spawnEffects(120, 275, 95, 35);
            resetEventTimer();
        }
    }

	public void spawnEffects(int x, int y, int width, int height) {
		// Adds ImageUtil.randomInRange(5, 10) particles, each of a random kind from
		// randomInRange(0, 3), at random points inside the given rectangle.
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
		// Finished particles are removed in place; i-- keeps the element that shifts into the slot
		// from being skipped.
		for (int i = 0; i < effects2.size(); i++) {
			Effect effect = (Effect) effects2.elementAt(i);
			if (effect.finished) {
				effects2.removeElementAt(i);
				i--;
			} else {
				effect.update();
			}
		}
		updateEventTimer();
	}

	public void drawEffects(Graphics graphics) {
		for (int i = 0; i < effects2.size(); i++) {
			((Effect) effects2.elementAt(i)).draw(graphics, cameraX,
					cameraY, 0, 0);
		}
	}

	/**
	 * Same as updateEffects2, but tickEffectTimer spreads bursts across the full width; used by
	 * the action page (state 21).
	 */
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
		// In-game HUD, dialog and loading images, most of them from /res.pak.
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
		// Off-screen 240x320 image that startBattle fills with the tinted map before each battle.
		BattleScene.backgroundImage = Image.createImage(240, 320);
		lineTexts = new Vector();
		lineTimes = new Vector();
		visibleLineCount = 0;
		lineTicker = 0;
	}

	public void resetGameData() {
		// Drops the camera, leader, party, sprites and cached images before a return to the title.
		WeatherEffect.setType((byte) 0);
		camera = null;
		player = null;
		party.removeAllElements();
		clearSprites();
		Screen.imageCache.clear();
		System.gc();
	}

	public void startGame(int saveIndex) {
		// Order matters: the data tables must be loaded before initBattle or loadGame look up
		// templates. A negative index starts a new game with start.s; otherwise the slot is loaded
		// and its saved script queued.
		releaseImages();
		loadImages();
		loadDataFiles();
		clearSprites();
		Menu.reset();
		if (saveIndex < 0) {
			hasSavedScene = false;
			initBattle();
			setScriptName("start.s");
		} else {
			hasSavedScene = true;
			loadGame(saveIndex);
			setScriptName(lastText);
		}
	}

	public void loadActionImages() {
		// The two action files load only when one is missing; initBattle nulls both to force a
		// reload.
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
		// Builds a fresh new-game state: the leader from heroTemplates[0], empty task, reserve and
		// party lists, new flag arrays, heroes from roleCards, an empty bag, and difficulty 1.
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
		addSprite((GameObject) player);
		loadActionImages();
		hasPet = true;
		unlockedLevels = new boolean[120];
		movedFlags = new boolean[60];
		unlockedSkills = new boolean[670];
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
			// Example with weights 30 and 50: a roll of 40 fails the first (40 is not below 30,
			// leaving 10) and picks the second. A roll of 90 leaves 10 after both and falls
			// through to the uniform pick.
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
			// A lone leader meets ImageUtil.randomInRange(1, 3) enemies, a larger party
			// randomInRange(3, 4), each drawn by weight.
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

	public void startBattle(boolean flee, Enemy[] enemies, String script, boolean lossAllowed, int music) {
		// Renders the current map into the battle background, tinted with overlayRed and
		// overlayAlpha. The battle then starts with an array copy of the party, and state 20 takes
		// over.
		player.prepareForBattle();
		PlayerState2[] members = new PlayerState2[party.size()];
		party.copyInto(members);
		battleLogic.lossAllowed = lossAllowed;
		tintImage(BattleScene.backgroundImage, overlayRed,
				overlayAlpha);
		battleLogic.init(members, enemies);
		// The map music is remembered so that updateBattle can restore it after the fight.
		battleMusic = currentMusic;
		playMusic("zhandou");
		screenState = 20;
	}

	public void startBattleWithTasks(int firstId, int secondId, int thirdId, int level, String script, boolean flee, int music) {
		// Builds one enemy per non-negative id, up to three. With none, no battle starts and the
		// script keeps running.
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
			// A non-negative level replaces each enemy's level.
			if (level >= 0) {
				for (int i = 0; i < enemies.length; i++) {
					enemies[i].setLevel(level);
				}
			}
			startBattle(true, enemies, script, flee, music);
			// The script pauses until updateBattle resumes it after the fight.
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
			// next is the script that updateBattle runs, through message, if the battle is lost.
			if (next != null) {
				message = next;
			}
			battleLogic.fleeBlocked = true;
			pauseScript();
			return;
		}
	}

	/**
	 * Main loop. It runs while the MIDlet's running flag is set and exits the MIDlet when the flag
	 * drops.
	 */
	public void run() {
		long frameStart = System.currentTimeMillis();
		while (DoMidlet.instance.running) {
			// A hidden canvas only sleeps, 60 ms at a time.
			if (!isShown()) {
				try {
					Thread.sleep(60L);
				} catch (Exception e) {
					;
				}
			} else {
				// Paused by hideNotify: only the pause screen is drawn until key code 10 resumes
				// the music and the game.
				if (closedByHide) {
					if (Screen.consumeKey(10, true)) {
						resumeMusic();
						closedByHide = false;
						hideTimer = 1;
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
					// While the interpreter is busy (mode other than 0 or 3) it is stepped on the
					// map screen. Otherwise a queued script is loaded before the frame runs.
					if (mode != 0 && mode != 3) {
						if (screenState == 5) {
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
						// continue skips this frame's update, so the new script starts before
						// input and logic run.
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

	/**
	 * Per-frame logic for the current screen, followed by the overlays that run on every screen:
	 * lines, banner flash, toast, ticker, typed text, weather and burst effects.
	 */
	public void updateGame() {
		stateTimer++;
		switch (screenState) {
		case 0:
			// Splash: the second image appears at frame 20, and after frame 40 the title images
			// load.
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
		// Loading screen. Each frame widens the progress image by a tenth and tries to resume the
		// script that started the scene.
		case 4:
			attackCounter++;
			savedState3 = screenState;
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
		// When the fight menu reports active, the previous screen comes back and the script
		// resumes. The fly variable re-applies the flying sprite, which the menu may have changed.
		case 8:
			fightScreen.updateState();
			if (fightScreen.active) {
				if (Menu.getVariable("fly") != 0) {
					setFlying(true);
				}

				isScripted = false;
				savedState3 = screenState;
				screenState = previousState;
				resumeScript();
			}
			break;
		// Message box. The map keeps animating behind it only when it opened from the map screen.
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
		// Encounter pause: once pauseFrames drops below 0 the battle starts.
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
		// Promo pages turn by themselves after 50 frames, wrapping from the last page to the
		// first.
		case 33:
			if (progress2 > 50) {
				progress2 = 0;
				++selectedIndex5;
				if (selectedIndex5 >= promoTexts.length) {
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
				if (selectedIndex5 >= promoTexts.length) {
					selectedIndex5 = 0;
				}

				enterPage(selectedIndex5);
			}

			progress2++;
			if (optionMenu != null) {
				optionMenu.update();
			}
			break;
		// The set-item animation loops through its progress frames.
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

	// Every overlay (toast, popup, lines, flash, messages, text, screen effects) already advances in its own
	// update or in paint, so nothing is left to do here.
	public void updateOverlay() {
	}

	public void updateFlash() {
		// Banner flash: blinkTimer counts to flashDuration, then the flash turns off and the timer
		// resets.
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
		// The purchase prompts are recognised by string identity. Callers pass these same
		// literals, which Java interns, so == matches them.
		actionType = -1;
		if (text == "金钱不足!是否购买?") {
			actionType = 1;
		} else if (text == "斗气不足！是否购买？") {
			actionType = 2;
		} else if (text == "消耗一万斗气，激活青莲。开启2倍经验！"
				|| text == "消耗二万斗气，激活青莲。开启2倍经验！") {
			actionType = 3;
		}

		// Null or empty text shows only the option list.
		if (text == null) {
			choiceBox = null;
		} else if (text.length() == 0) {
			choiceBox = null;
		} else {
			choiceBox = new TextBox(text, 190, Screen.largeFont,
					defaultStyle, (byte) 1);
			choiceBox.setViewport(80, Screen.largeFont.getHeight(), 2);
		}

		int top = Screen.largeFont.getHeight() + 5;
		itemMenu = new ScrollMenu(choices, 100, top, 3,
				Screen.largeFont, true);
		canUseItem = cancelable;
		// A script choice sets lastchoice to -1, so the script reads -1 until applyItemMenu stores
		// the chosen index.
		if (actionType == -1) {
			Menu.setVariable("lastchoice", -1);
		}

		// Opening over a message box keeps the message box's own return screen.
		if (screenState != 9) {
			defaultState = screenState;
		}

		screenState = 13;
	}

	public void showTaskDialog(int id, boolean acceptOnly) {
		// An unknown id only logs; the screen and the script stay as they were.
		PotionDef task = findTask(id);
		if (task == null) {
			System.out.println("No Such Task: " + id);
		} else {
			dialogBox = new TextBox(task.name + "\n" + task.description,
					190, Screen.largeFont, defaultStyle, (byte) 1);
			dialogBox.setViewport(100, Screen.largeFont.getHeight(), 2);
			int top = Screen.largeFont.getHeight() + 5;
			String[] choices = taskChoices;
			// acceptOnly leaves only the accept option.
			if (acceptOnly) {
				choices = new String[1];
				choices[0] = taskChoices[0];
			}

			dialogPanel = new ScrollMenu(choices, 120, top, choices.length,
					Screen.largeFont);
			taskTarget = task;
			screenState = 12;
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
		// A message leaves once it has scrolled fully off, at 4 px per frame from the right edge.
		// Example: text 100 px wide leaves when 4 * timer > 340, at frame 86.
		if (showMessage) {
			messageTimer++;
			String text = (String) messageQueue.firstElement();
			if (4 * messageTimer > 240 + Screen.largeFont.getStringWidth(text)) {
				showMessage = false;
				messageQueue.removeElementAt(0);
			}
		} else if (!messageQueue.isEmpty()) {
			showMessage = true;
			messageTimer = 0;
		}
	}

	public void updateExitTimer() {
		// Waits cursorY2 frames (set by startSelection) while the sprites animate, then returns to
		// the map and resumes the script.
		cursorX++;
		updateSprites();
		if (cursorX > cursorY2) {
			Screen.clearKeys();
			savedState3 = screenState;
			screenState = 5;
			resumeScript();
		}
	}

	public void checkUnitsForAttack() {
		// Only while the leader walks (dizzy is false). Idle objects whose direction field is 3
		// start an encounter on contact, chase the leader when it can see them, and otherwise stop
		// chasing.
		if (!player.dizzy) {
			for (int i = 0; i < units.size(); i++) {
				GameObject object = (GameObject) units.elementAt(i);
				if (!object.removed && object.direction == 3) {
					Actor actor = (Actor) object;
					if (!actor.frozen && actor.actionState == 0) {
						if (player.isTouching(actor)) {
							// The object is removed and a 4-frame pulse runs while state 25 counts
							// down to playRandomSkills.
							actor.removed = true;
							pauseFrames = 4;
							startPulse(0, 16777215, 0, pauseFrames);
							screenState = 25;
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
		// Once a target script is set, the first direction-4 object touching the leader runs it
		// and is disabled. Clearing hasTarget makes it fire once.
		if (!hasTarget)
			return;
		if (player.dizzy)
			return;
		for (int i = 0; i < units.size(); i++) {
			GameObject object = (GameObject) units.elementAt(i);
			if (!object.removed && object.direction == 4) {
				Actor actor = (Actor) object;
				if (actor.isTouching(player)) {
					hasTarget = false;
					actor.enabled = false;
					setScriptName(targetName);
					return;
				}
			}
		}

	}

	public void updateBattle() {
		// Acts once battleLogic sets paused.
		battleLogic.updateState();
		if (battleLogic.paused) {
			int moving = 1;
			// Without lossAllowed a non-win is handled here. A loss with a message script returns
			// to the map and runs that script. A loss without one stops the script and shows the
			// stats screen when canAutoBuy is set, or goes to the title. Other non-win outcomes do
			// nothing in this branch.
			if (!battleLogic.lossAllowed
					&& battleLogic.outcome != BattleScene.winOutcome) {
				if (battleLogic.outcome == BattleScene.loseOutcome) {
					if (message != null) {
						playMusic(battleMusic);
						int unused = 0;
						savedState3 = screenState;
						screenState = 5;
						if (stopScript()) {
							setScriptName(message);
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
				// A win, or any end when losses are allowed: the map music returns, the screen
				// goes back to 5, rank-ups are announced, the script resumes and the battle's win
				// script is queued if it has one.
				playMusic(battleMusic);
				message = null;
				savedState3 = screenState;
				screenState = 5;
				refreshSkillLevels();
				if (resumeScript()) {
					int unused = 0;
				}

				if (battleLogic.winScript != null) {
					int unused = 0;
					setScriptName(battleLogic.winScript);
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
		// Map frame in order: sprites, encounters, event triggers, object animation, escort,
		// leader movement, camera follow, HUD bob. Movement runs before the camera so the view
		// follows the new position in the same frame.
		updateSprites();
		checkUnitsForAttack();
		checkUnitsForEvent();
		updateAttack();
		updateEscort();
		updatePlayerMovement();
		updateCamera(player, false);
		animateBob();
		return;
	}

	public void animateBob() {
		// The sparkle frames step through 0, 1, 2 on every third tick. bobOffset moves every
		// second call: up to 4, then a peak call that reaches 5 and drops back to 4, then down to
		// -1 and up again.
		bobCounter++;
		if (ImageUtil.tick % 3 == 2) {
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

	// moveMode 0 eases the camera toward its target, moveMode 1 steps a fixed number of times
	public void moveStep() {
		int done = 0;
		// Example: curX 100, target 130, stepX 20 moves to 120 and then 130, clamped at the
		// target. Both axes must arrive before the pan ends.
		if (moveMode == 0) {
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
		} else if (moveMode == 1) {
			if (lineCursor < lineStep) {
				lineCursor++;
				curX += stepX;
				curY += menuScroll;
			} else {
				done = 1;
			}
		}
		// The view centres on curX, curY. When the pan is done the game returns to the map and
		// resumes the script.
		centerCameraOn(curX, curY);
		camera.setPosition(cameraX, cameraY);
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
				// Direction-7 objects face 1 while the leader is in range and 0 otherwise.
				if (obj.direction == 7) {
					Actor a = (Actor) obj;
					if (player.isInRange(a)) {
						if (a.facing != 1)
							a.setDirection((byte) 1);
					} else
						a.setDirection((byte) 0);
				}
				// Direction-1 objects in action 2 drop it once the leader is out of range.
				if (obj.direction == 1) {
					Actor actor = (Actor) obj;
					if (actor.actionState == 2)
						if (!player.isInRange(actor))
							actor.clearAction();
				}
				// Normally objects that pass checkHit against the view are kept. Under a
				// full-opacity tint, only those whose frame index is in filterIds are kept.
				if (!filterOn || tintAlpha < 0xff) {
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
		// After collecting, the camera keeps following focusActor if a script set one.
		collectVisibleSprites();
		if (focusActor != null)
			updateCamera(focusActor, false);
	}

	public void stopGame() {
		stopMusic();
		DoMidlet.instance.running = false;
	}

	public void adjustVolume() {
		// Right lowers the volume by 20 and wraps from 0 to 100. Fire raises it by 20 and wraps
		// from 100 to 0. Music stops or restarts only when the value changed.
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
		// An empty menu draws nothing.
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
		// Highlight box behind the visible cursor row, one item height tall.
		int markY = menuY + cursorIdx * itemH;
		g.drawRect(menuX - 5, markY, w + 9, itemH - 1);
		g.fillRect(menuX - 3, markY + 2, w + 6, itemH - 4);
		menu.paint(g, menuX, menuY, transparentColor, frameColor, align);
		drawListMenuBar(g, menu, menuX, menuY, w, h);
	}

	private void drawListMenuBar(Graphics g, ScrollMenu menu, int x, int y, int w, int h) {
		Screen.applyClip(g);
		// Scroll bar to the right of the list. Example: height 62 with five items gives 60 usable
		// px and a 12 px block; cursor 4 places the block at 48.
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
		// Panel spans the screen width minus x on each side. The label comes first, then the value
		// centred in the width of "100", with an arrow on each side of the value.
		int w = 240 - (x << 1);
		int h = Screen.largeFont.getHeight() + 20;
		drawWoodFrame(g, x, y, w, h, true);
		Screen.applyClip(g);

		int digitW = Screen.largeFont.getStringWidth("100");
		int rowW = Screen.largeFont.getStringWidth(musicText) + digitW + 60;
		x += (w - rowW) / 2;
		y += (h - Screen.largeFont.getHeight()) / 2;
		Screen.largeFont.drawOutlinedString(g, musicText, x, y, 16777215, 0, (byte) 2);
		Screen.largeFont.drawString(g, musicText, x, y,
				colorTable, (byte) 0);
		x += Screen.largeFont.getStringWidth(musicText) + 50;
		Screen.largeFont.drawOutlinedString(g, String.valueOf(musicVolume),
				x + (digitW - Screen.largeFont.getStringWidth(
						String.valueOf(musicVolume))) / 2,
				y, 16777215, 0, (byte) 2);
		y += (Screen.largeFont.getHeight() - 12) / 2 + 2;
		ImageUtil.drawImageOriented(g, arrowImage2,
				x - 11, y, 5);
		ImageUtil.drawImageOriented(g, arrowImage2,
				x + digitW + 2, y, 6);
	}

	public PlayerState2 findNpcById(int id) {
		// Party member with the given frame index, or null.
		for (int i = 0; i < party.size(); i++) {
			PlayerState2 npc = (PlayerState2) party.elementAt(i);
			if (npc.frameIndex == id)
				return npc;
		}
		return null;
	}

	/**
	 * Level of the party member with the given frame index, or -1. Script opcode 91 stores it in
	 * lastvalue.
	 */
	public int getNpcX(int id) {
		for (int i = 0; i < party.size(); i++)
			if (((PlayerState2) party.elementAt(i)).frameIndex == id)
				return ((PlayerState2) party.elementAt(i)).level;
		return -1;
	}

	public void handleBack() {
		// In auto mode released keys are discarded. On the map a released key stops the whole
		// party's walk animation.
		if (isAutoMode) {
			Screen.clearSecondary();
			return;
		}
		if (!Screen.hasSecondaryKey() || screenState != 5)
			return;
		if (player.animState == 1) {
			for (int i = 0; i < party.size(); i++)
				((PlayerState2) party.elementAt(i)).setAnimState((byte) 0);
		}
		Screen.clearKeys();
	}

	public void buildMenu() {
		// Six entries normally, seven on difficulty 2, and all eight once story variable st is at
		// least 51. The menu then opens in state 30.
		int count = shopItemNames.length - 2;

		if (difficulty == 2) {
			count = shopItemNames.length - 1;
		}

		String[] items = new String[count];

		for (int i = 0; i < items.length; i++) {
			items[i] = shopItemNames[i];
		}

		try {
			if (Menu.getVariable("st") >= 51) {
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
		// Draws the world and the centred shop list. Once after the level boost it also shows each
		// boosted member's result.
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
				// itemCounts holds the rank index after the boost. Members already at level 99
				// before the boost have itemLevels set to 1 and get the full-level message
				// instead.
				if (itemCounts[i] <= 9)
				{
					if (itemLevels[i] == -1)
					{
						showUnitDialog(actor.frameIndex, itemCounts[i],
								itemNames[i], upgradeTexts[i], true);
						actor.restoreHpMp();
					}
					else
						showMessage(actor.template.name + "等级已满", (byte) 0, (byte) 3, false);
				}
			}
		}
	}

	public void updateState() {
		// Key handling for the current screen. Auto mode discards presses, and nothing runs
		// without a pressed key.
		if (isAutoMode) {
			Screen.clearPrimary();
			return;
		}
		if (!Screen.hasPrimaryKey())
			return;

		// A pending command reacts to key code 10 on any screen, before the screen's own handling.
		handlePendingCommand();

		switch (screenState) {
			// Music prompt. Key code 9 turns music on at 60 if it was off, key code 10 turns it
			// off. Either choice saves settings and opens the title menu.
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
				// Up or right moves the cursor up, down or fire moves it down, both wrapping.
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

				// Left or key code 9 activates the entry. Key code 10 instead opens the promo
				// pages at the last viewed page.
				if (!isLeftHeld() && !Screen.consumeKey(9, true)) {
					if (Screen.consumeKey(10, true)) {
						enterPage(selectedIndex5);
					}
					break;
				}
				switch (selectedIndex3) {
					case 0:
						startGame(-1);
						break;

					case 1: {
						// The load list shows each slot's title and time, or the empty label.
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
						this.optionMenu.setViewport(280, Screen.largeFont.getHeight(), 2);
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
						this.optionMenu.setViewport(280, Screen.largeFont.getHeight(), 2);
						screenState = 17;
						break;

					// Opens the URL from the GameCenterUrl application property and stops the
					// game.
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

			// Map screen. Key code 9 opens the fight menu (state 8), and key code 10 opens the
			// shop when canAutoBuy is set. Movement and interaction follow in handleTouchAction.
			case 5:
				if (Screen.consumeKey(9, true)) {
					fightScreen.openMainMenu();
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
					// Left or key code 9 loads the highlighted slot, but only when it holds a
					// save.
					if ((isLeftHeld() || Screen.consumeKey(9, true))
							&& recordExists[listMenu.getCursor()])
						startGame(listMenu.getCursor());
				}
				break;

			case 15:
				// Key code 10 or left saves the volume and returns to the title; any other key
				// goes to adjustVolume.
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
				this.battleLogic.handleKeys();
				break;

			case 21:
				if (Screen.consumeKey(10, true)) {
					this.clearLayout();
					savedState3 = screenState;
					screenState = previousState2;
					resumeScript();
				}
				break;

			case 24:
				if (Screen.consumeKey(10, true)) {
					loadGameImages();
					optionMenu = null;
				}
				break;

			case 26:
				this.closeMessage();
				break;

			// Shop list. Key code 10 returns to the map; left or key code 9 acts on the
			// highlighted entry.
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
							showMessage(boughtMessage, (byte) 0, (byte) 0, false);
							break;
						}
						this.showPromo((byte) 6);
						break;

					case 3:
						if (skipAnimation) {
							showMessage(boughtMessage, (byte) 0, (byte) 0, false);
							break;
						}
						this.showPromo((byte) 7);
						break;

					case 4:
						if (this.hasRecoverableMember()) {
							this.showPromo((byte) 8);
						} else {
							showMessage("所有人等级已满", (byte) 0, (byte) 0, false);
						}
						break;

					// Opens a shop page chosen by story variable st: below 43 page 12, 43 to 61
					// page 13, 62 and up page 14. Example: st 50 opens page 13.
					case 5: {
						int skillPage = 0;
						int statValue = Menu.getVariable("st");
						if (statValue < 43) {
							skillPage = 12;
						} else if (statValue >= 43 && statValue < 62) {
							skillPage = 13;
						} else if (statValue >= 62) {
							skillPage = 14;
						}

						fightScreen.openShop(skillPage, false);
						previousState = screenState;
						screenState = 8;
						break;
					}

					// Entry 6 works only on difficulty 2. It offers the repair once and afterwards
					// reports it as bought.
					case 6:
						if (difficulty == 2) {
							if (phoenixDestroyed) {
								showMessage(boughtMessage, (byte) 0, (byte) 0, false);
							} else {
								this.showPromo((byte) 5);
							}
						} else {
							showMessage(featureLockedText, (byte) 0, (byte) 0, false);
						}
						break;

					// autoMove makes the next message return to the shop (state 30) instead of the
					// current screen. halfCostFlag picks the cheaper prompt text.
					case 7:
						if (boostActivated) {
							showMessage(boughtMessage, (byte) 0, (byte) 0, false);
						} else {
							autoMove = true;
							if (halfCostFlag) {
								try {
									instance.showChoiceDialog("消耗一万斗气，激活青莲。开启2倍经验！", BattleScene.yesNo, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									instance.showChoiceDialog("消耗二万斗气，激活青莲。开启2倍经验！", BattleScene.yesNo, true);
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

			// Restart choice: option 0 opens the story purchase, any other option calls
			// setRestart(false).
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
				this.handlePromoInput();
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

	public void applyItemMenu() {
		// Confirm stores the cursor in lastchoice for script choices. Purchase prompts act on
		// option 0 and close on option 1. Cancel works only when canUseItem is set.
		if (itemMenu != null) {
			itemMenu.update();
		}
		int handled = 0;
		if (isLeftHeld() || Screen.consumeKey(9, true)) {
			if (actionType == -1) {
				Menu.setVariable("lastchoice", itemMenu.getCursor());
			}
			handled = 1;
			if (actionType != -1) {
				if (itemMenu.getCursor() == 0) {
					// The boost prompt always returns to the shop after its message, whether or
					// not the score covered the cost.
					if (actionType == 3) {
						defaultState = 30;
						if (halfCostFlag) {
							if (bag.score >= 10000) {
								bag.addScore(-20000); // halved by addScore: the 1万 announced
								boostActivated = true;
								showMessage("消耗掉1万斗气,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else {
								showMessage("斗气不足", (byte) 0, (byte) 0, false);
							}
						} else {
							if (bag.score >= 20000) {
								bag.addScore(-20000);
								boostActivated = true;
								showMessage("消耗掉2万斗气,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else {
								showMessage("斗气不足", (byte) 0, (byte) 0, false);
							}
						}
						autoMove = false;
					} else {
						// Money and qi prompts open the matching offer; actionType 1 and 2 equal
						// the promo numbers of the silver and qi packs.
						screenState = defaultState;
						showPromo(actionType);
					}
				} else if (itemMenu.getCursor() == 1) {
					autoMove = false;
					screenState = defaultState;
				}
			}
		} else if (canUseItem && Screen.consumeKey(10, true)) {
			autoMove = false;
			Menu.setVariable("lastchoice", -1);
			handled = 1;
			if (actionType != -1) {
				screenState = defaultState;
			}
		}
		// On close, script choices return to defaultState. The script resumes unless the box came
		// from a battle (defaultState 20).
		if (handled != 0) {
			choiceBox = null;
			itemMenu = null;
			this.savedState3 = screenState;
			if (actionType == -1) {
				screenState = defaultState;
			}
			if (defaultState != 20) {
				resumeScript();
			}
		}
	}

	public void applyTaskMenu() {
		// Option 0 accepts the task. Either way the dialog closes to the map and the script
		// resumes.
		if (dialogPanel != null) {
			dialogPanel.update();
		}
		if (isLeftHeld() || Screen.consumeKey(9, true)) {
			if (dialogPanel.getCursor() == 0) {
				acceptTask(taskTarget);
			}
			dialogBox = null;
			dialogPanel = null;
			taskTarget = null;
			this.savedState3 = screenState;
			screenState = 5;
			resumeScript();
		}
	}

	public Actor findMovableUnit() {
		// First collected object with direction 1 or 7 that is in the leader's range and not
		// invincible.
		for (int k = 0; k < units.size(); k++) {
			GameObject object = (GameObject) units.elementAt(k);
			if (object.direction == 1 || object.direction == 7) {
				Actor unit = (Actor) object;
				if (!unit.invincible && player.isInRange(unit)) {
					return unit;
				}
			}
		}
		return null;
	}

	public Actor findWorkerUnit() {
		// First direction-6 object whose template level is 60 and that the leader touches.
		for (int k = 0; k < units.size(); k++) {
			GameObject object = (GameObject) units.elementAt(k);
			if (object.direction == 6) {
				Actor unit = (Actor) object;
				if (unit.item.level == 60 && !unit.invincible && player.isTouching(unit)) {
					return unit;
				}
			}
		}
		return null;
	}

	public void handleTouchAction() {
		// Only acts while the leader is idle (actionState 0).
		if (player.actionState == 0) {
			int handled = 0;
			// Up, down, right and fire set directions 0 to 3 and start walking. setPaused(true) is
			// called only when the leader is not flying and collidesWithMap is off.
			if (isUpHeld()) {
				player.setDirection((byte) 0);
				handled = 1;
			} else if (isDownHeld()) {
				player.setDirection((byte) 1);
				handled = 1;
			} else if (isRightHeld()) {
				player.setDirection((byte) 2);
				handled = 1;
			} else if (isFireHeld()) {
				handled = 1;
				player.setDirection((byte) 3);
			}
			if (handled != 0) {
				player.setAnimState((byte) 1);
				if (!player.dizzy && !player.collidesWithMap) {
					player.setPaused(true);
				}
			}
			// Left interacts with the first object in range, but only while the leader stands
			// still.
			if (isLeftHeld()) {
				if (player.animState == 0) {
					Actor unit = findMovableUnit();
					if (unit != null && (unit.actionState == 0 || unit.actionState == 2)) {
						if (selectActiveUnit(unit)) {
							// Kind-59 objects hand out silver, items and resources from their
							// monsterTemplates row, then have their flag set and their sprites
							// removed. Other selectable objects play code 4 (animation 1,
							// direction 0) and wait in updateAttack.
							if (unit.kind == 59) {
								isMenuOpen = true;
								showSilverChange(monsterTemplates[activeUnit.templateIndex].flags, true);
								if (monsterTemplates[activeUnit.templateIndex].xCoords.length > 0 && monsterTemplates[activeUnit.templateIndex].yCoords.length > 0) {
									for (int k = 0; k < monsterTemplates[activeUnit.templateIndex].xCoords.length; k++) {
										showItemChange(monsterTemplates[activeUnit.templateIndex].xCoords[k], monsterTemplates[activeUnit.templateIndex].yCoords[k], true);
									}
								}
								if (monsterTemplates[activeUnit.templateIndex].altXCoords != null && monsterTemplates[activeUnit.templateIndex].altXCoords.length > 0 && monsterTemplates[activeUnit.templateIndex].altYCoords.length > 0) {
									for (int k = 0; k < monsterTemplates[activeUnit.templateIndex].altXCoords.length; k++) {
										showPrizeMessage(monsterTemplates[activeUnit.templateIndex].altXCoords[k], monsterTemplates[activeUnit.templateIndex].altYCoords[k], true);
									}
								}
								unlockedLevels[activeUnit.templateIndex] = true;
								removeNpcSprites(activeUnit);
								isMenuOpen = false;
							} else {
								setActorAnimIndex(activeUnit.frameIndex, 4, 0);
								attacking = true;
							}
						} else {
							// Non-selectable objects react to the leader and run their text as a
							// script.
							player.interactWith(unit);
							if (unit.text != null) {
								unit.interact(player);
								setScriptName(unit.text);
							}
						}
					}
				}
			} else if (Screen.consumeKey(12, true)) {
				if (player.dizzy) {
					int fits = 1;
					int unitX = player.posX;
					int unitY = player.posY;
					int minCellX = unitX / camera.cellWidth;
					int minCellY = unitY / camera.cellHeight;
					int maxCellX = (unitX + player.width) / camera.cellWidth;
					int maxCellY = (unitY + player.height) / camera.cellHeight;
					for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
						for (int cellY = minCellY; cellY <= maxCellY; cellY++) {
							if (!camera.isWalkable(cellX, cellY)) {
								fits = 0;
								break;
							}
						}
					}
					if (fits != 0) {
						setFlying(false);
					} else {
						addMessage("此处不能降落");
					}
				} else if (difficulty == 0) {
					addMessage(featureLockedText);
				} else if (difficulty == 1) {
					if (canFly) {
						setFlying(true);
					} else {
						addMessage("当前场景不可以飞行");
					}
				} else if (difficulty == 2) {
					if (canFly) {
						if (phoenixDestroyed) {
							setFlying(true);
						} else {
							addMessage("羽翼已经被烧毁，请到藏宝阁为它购买化形丹修复!");
						}
					} else {
						addMessage("当前场景不可以飞行");
					}
				}
			} else if (Screen.consumeKey(11, true)) {
				trainUnits();
			} else if (Screen.consumeKey(18, true)) {
				showMessage(((QueuedItem) globalList.elementAt(0)).item.name, (byte) 0);
			}
		}
	}

	public String buildStatCapWarning(PlayerState2 state) {
		// Stats are recomputed first. A warning line is added for each stat close to its cap, for
		// example max HP at 99899 or more.
		state.recomputeStats();
		String warning = "";
		if (state.maxHp >= 99899) {
			warning = new StringBuffer().append(warning).append("生命值上限为99999，超过不会再提升！\n").toString();
		}
		if (state.maxMp >= 99899) {
			warning = new StringBuffer().append(warning).append("真气值上限为99999，超过不会再提升！\n").toString();
		}
		if (state.maxAttack >= 9989) {
			warning = new StringBuffer().append(warning).append("攻击上限为9999,超过不会再提升！\n").toString();
		}
		if (state.defense >= 9989) {
			warning = new StringBuffer().append(warning).append("防御上限为9999,超过不会再提升！\n").toString();
		}
		if (state.critRate >= 99) {
			warning = new StringBuffer().append(warning).append("暴击上限为100,超过不会再提升！\n").toString();
		}
		if (state.dodgeRate >= 99) {
			warning = new StringBuffer().append(warning).append("闪避上限为100,超过不会再提升！\n").toString();
		}
		return warning;
	}

	public void trainUnits() {
		// Training needs 3000 score, or 1500 with halfCostFlag. When the score is short, the qi
		// pack is offered if canAutoBuy is set, otherwise a message is shown.
		if (bag.score < 3000 && (!halfCostFlag || bag.score < 1500)) {
			if (canAutoBuy) {
				try {
					instance.showChoiceDialog("斗气不足！是否购买？", BattleScene.yesNo, true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				showMessage("斗气不足", (byte) 0, (byte) 0, false);
			}
		} else {
			bag.addScore(-3000);
			PlayerState2[] members = new PlayerState2[party.size()];
			party.copyInto(members);
			// Every tenth training raises counterA and sets hintsLeft so each member gets the
			// extra line in showUnitInfo.
			silver++;
			if (silver >= 10) {
				silver = 0;
				counterA++;
				hintsLeft = members.length;
			}

			// Each member gets bonus row 9 and a result message, plus a cap warning when a stat is
			// near its limit.
			for (int i = 0; i < members.length; i++) {
				queuedSound++;
				currentStatus = "斗气炼体";
				showUnitInfo(members[i].frameIndex, 9, true);
				String warning = buildStatCapWarning(members[i]);
				if (warning.length() > 0) {
					showMessage(warning, (byte) 0, (byte) 0, false);
				}
			}
		}
	}

	public boolean selectActiveUnit(Actor unit) {
		// Kind 59 needs a template index. Kind 46 is flagged at once and its step counter reset.
		// Other kinds are not selectable.
		if (unit.kind == 59) {
			if (unit.templateIndex >= 0) {
				this.activeUnit = unit;
				return true;
			}
		} else if (unit.kind == 46) {
			movedFlags[unit.templateIndex] = true;
			selectedIndex2 = 0;
			attackTargetIndex = unit.templateIndex;
			this.activeUnit = unit;
			return true;
		}
		return false;
	}

	public void updateAttack() {
		// Counts the object's arrivals; once the counter is at 4 and the object arrives again, it
		// is flagged and removed.
		if (attacking) {
			if (selectedIndex2 < 4 && activeUnit.arrived) {
				selectedIndex2++;
			} else if (selectedIndex2 >= 4 && activeUnit.arrived) {
				attacking = false;
				movedFlags[attackTargetIndex] = true;
				removeNpcSprites(activeUnit);
			}
		}
	}

	/**
	 * Picks the open side for a blocked unit. Example for facing 0: probes 0 to 3 lie left (dx -1
	 * and -2) and 4 to 7 right. Walkable left probes 0, 2 and 3 score 8 + 2 + 1 = 11, enough to
	 * pass.
	 */
	public static byte computeFacing(Actor unit) {
		int cellX = (unit.posX + unit.width / 2) / camera.cellWidth;
		int cellY = (unit.posY + unit.height / 2) / camera.cellHeight;
		// weighted sums of the walkable probe cells on either side of the heading
		int scoreA = 0;
		int scoreB = 0;
		for (int k = 0; k < 8; k++) {
			int nx = cellX + moveDeltaX[unit.facing][k];
			int ny = cellY + moveDeltaY[unit.facing][k];
			if (nx >= 0 && ny >= 0 && nx < camera.cols && ny < camera.rows) {
				if (camera.isWalkable(nx, ny)) {
					if (k < 4) {
						scoreA += bitMasks[k];
					} else {
						scoreB += bitMasks[k - 4];
					}
				}
			}
		}

		// If neither side reaches 11 the unit does not slide. Up and down headings return 2 or 3,
		// left and right headings 0 or 1, with ties going to the first side.
		if (scoreA < 11 && scoreB < 11) {
			return -1;
		} else if (unit.facing == 0 || unit.facing == 1) {
			if (scoreA >= scoreB) {
				return 2;
			} else {
				return 3;
			}
		} else if (unit.facing == 2 || unit.facing == 3) {
			if (scoreA >= scoreB) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

	public static void moveUnitSteps(Actor unit, int steps) {
		// Nudges the unit toward the open side by steps pixels, if canMove allows that move. The
		// leader uses it when its straight move is blocked.
		byte facing = computeFacing(unit);
		if (facing >= 0) {
			int dx = 0;
			int dy = 0;
			switch (facing) {
				case 0:
					dy = -steps;
					break;
				case 1:
					dy = steps;
					break;
				case 2:
					dx = -steps;
					break;
				case 3:
					dx = steps;
					break;
			}

			if (canMove(unit, dx, dy)) {
				unit.moveBy(dx, dy);
			}
		}
	}

	public void updateEffects() {
		// Finished burst effects are removed in place.
		if (!effects.isEmpty()) {
			for (int k = 0; k < effects.size(); k++) {
				BurstEffect effect = (BurstEffect) effects.elementAt(k);
				effect.update();
				if (effect.isComplete()) {
					effects.removeElementAt(k);
					k--;
				}
			}
		}

		// On the map, touching a collectible starts a burst at its screen position, flags it
		// collected, removes its sprite and adds currentMode to the score.
		if (screenState == 5) {
			Actor unit = findWorkerUnit();
			if (unit != null) {
				scriptActor = unit;
				Object marker = null;
				counter = scriptActor.posX - cameraX;
				dragOffsetY = scriptActor.posY - cameraY;
				burstEffect = new BurstEffect(counter, dragOffsetY);
				if (burstEffect != null) {
					effects.addElement(burstEffect);
				}

				unlockedSkills[scriptActor.templateIndex] = true;
				removeSprite(scriptActor);
				gainScore(currentMode);
			}
		}
	}

	public void updatePlayerMovement() {
		if (player.actionState == 0) {
			if (player.animState == 1) {
				// A blocked move slides 4 px around corners; a move that succeeds resets the
				// leader's path. The history is only recorded while walking.
				if (followLeader) {
					if (tryMoveUnit(player)) {
						player.resetPath();
					} else {
						moveUnitSteps(player, 4);
					}
				}
				if (!player.dizzy) {
					recordPositionHistory();
				}
			}
			for (int k = 1; k < party.size(); k++) {
				((PlayerState2) party.elementAt(k)).setAnimState(player.animState);
			}
			// Entering a new cell runs its label script, stopping the leader first.
			if (screenState == 5) {
				int tileX = (player.posX + (player.width >> 1)) / camera.cellWidth;
				int tileY = (player.posY + (player.height >> 1)) / camera.cellHeight;
				if (tileX != lastCellX || tileY != lastCellY) {
					lastCellX = tileX;
					lastCellY = tileY;
					String text = getCellLabel(tileX, tileY);
					if (text != null) {
						player.setAnimMode((byte) 0, true);
						setScriptName(text);
					}
				}
			}
		}
	}

	public void recordPositionHistory() {
		// Skipped for a lone leader, and when the position has not changed since the last entry.
		if (party.size() == 1) {
			return;
		}
		int[] pos = new int[3];
		pos[0] = player.posX;
		pos[1] = player.posY;
		pos[2] = ((PlayerState2) player).facing;
		if (!pendingRemovals.isEmpty()) {
			int[] last = (int[]) (int[]) pendingRemovals.lastElement();
			if (pos[0] == last[0] && pos[1] == last[1]) {
				return;
			}
		}

		// The history keeps the newest 20 positions.
		if (pendingRemovals.size() < 20) {
			pendingRemovals.addElement(pos);
		} else {
			pendingRemovals.removeElementAt(0);
			pendingRemovals.addElement(pos);
		}

		// followers replay the leader's recorded positions
		for (int k = 1; k < party.size(); k++) {
			PlayerState2 member = (PlayerState2) party.elementAt(k);
			// Follower k starts once the history holds more than 5k entries, reading the oldest
			// one, 5k entries behind the newest. historyIndex advances only while the history is
			// short of 20; after that the history shifts under a fixed index, so the follower
			// keeps the same lag.
			if (pendingRemovals.size() > 5 * k) {
				int[] histEntry = (int[]) (int[]) pendingRemovals.elementAt(member.historyIndex);
				member.setDirection((byte) histEntry[2]);
				member.posX = histEntry[0];
				member.posY = histEntry[1];
				if (pendingRemovals.size() < 20) {
					member.historyIndex++;
				}
			}
		}
	}

	public void updateEscort() {
		// Every 30 frames the companion picks a random point within Skill.maxLevel of the leader
		// and steps by pathPoints for 7 to 12 frames. Because the step is subtracted, it faces 2
		// when the x step is positive.
		if (currentDialog != null) {
			pathTimer++;
			if (pathTimer >= 30) {
				pathTimer = 0;
				int randomX = ImageUtil.randomInRange(player.posX - Skill.maxLevel, player.posX + Skill.maxLevel);
				int randomY = ImageUtil.randomInRange(player.posY - Skill.maxLevel, player.posY + Skill.maxLevel);
				pathPoints = ImageUtil.computeStep(currentDialog.posX, currentDialog.posY, randomX, randomY, 10);
				pathStepsLeft = ImageUtil.randomInRange(7, 12);
				if (pathPoints[0] > 0) {
					currentDialog.setDirection((byte) 2);
				} else {
					currentDialog.setDirection((byte) 3);
				}
			}
			if (pathStepsLeft > 0) {
				if (pathPoints != null) {
					currentDialog.posX -= pathPoints[0];
					currentDialog.posY -= pathPoints[1];
				}
				pathStepsLeft--;
			}
		}
	}

	public void focusUnit(int index, boolean moveCamera, boolean flag) {
		// Camera centring only happens when asked; focusActor is set either way, so the camera
		// keeps following the actor.
		Actor unit = findNpcSprite(index);
		if (moveCamera) {
			centerOnActor(unit, flag);
		}
		this.focusActor = unit;
	}

	public boolean hasRecoverableMember() {
		// True while at least one member is below level 99.
		int count = 0;
		for (int k = 0; k < party.size(); k++) {
			if (((PlayerState2) party.elementAt(k)).level >= 99) {
				count++;
			}
		}
		if (count < party.size()) {
			return true;
		} else {
			return false;
		}
	}

	private void updateCamera(Actor unit, boolean snap) {
		// Centres the unit in the 240x320 view, clamped to the map; a map no larger than the view
		// pins the camera to 0. Example: map 480 wide with centre x 400 gives 280, clamped to 240.
		if (camera == null) {
			return;
		}
		int centerX = unit.posX + (unit.width >> 1);
		int centerY = unit.posY + (unit.height >> 1);
		int camX;
		if (camera.mapWidth <= 240) {
			camX = 0;
		} else {
			camX = centerX - 120;
			if (camX < 0) {
				camX = 0;
			} else if (camX > camera.mapWidth - 240) {
				camX = camera.mapWidth - 240;
			}
		}
		int camY;
		if (camera.mapHeight <= 320) {
			camY = 0;
		} else {
			camY = centerY - 160;
			if (camY < 0) {
				camY = 0;
			} else if (camY > camera.mapHeight - 320) {
				camY = camera.mapHeight - 320;
			}
		}
		// Snap jumps straight to the target. Otherwise the camera moves 2 px per frame, or the
		// unit's camera speed, and never past the target.
		if (snap) {
			cameraX = camX;
			cameraY = camY;
		} else {
			int stepX = 2;
			if (unit.camSpeedX != 0) {
				stepX = Math.abs(unit.camSpeedX);
			}
			if (cameraX < camX) {
				cameraX += stepX;
				if (cameraX > camX) {
					cameraX = camX;
				}
			} else if (cameraX > camX) {
				cameraX -= stepX;
				if (cameraX < camX) {
					cameraX = camX;
				}
			}
			int stepY = 2;
			if (unit.camSpeedY != 0) {
				stepY = Math.abs(unit.camSpeedY);
			}
			if (cameraY < camY) {
				cameraY += stepY;
				if (cameraY > camY) {
					cameraY = camY;
				}
			} else if (cameraY > camY) {
				cameraY -= stepY;
				if (cameraY < camY) {
					cameraY = camY;
				}
			}
		}
		// curX and curY track the view centre for later camera pans.
		curX = cameraX + 120;
		curY = cameraY + 160;
		camera.setPosition(cameraX, cameraY);
	}

	public void centerCameraOn(int x, int y) {
		if (camera.mapWidth <= 240) {
			cameraX = 0;
		} else {
			cameraX = x - 120;
			if (cameraX < 0) {
				cameraX = 0;
			} else if (cameraX > camera.mapWidth - 240) {
				cameraX = camera.mapWidth - 240;
			}
		}
		if (camera.mapHeight <= 320) {
			cameraY = 0;
		} else {
			cameraY = y - 160;
			if (cameraY < 0) {
				cameraY = 0;
			} else if (cameraY > camera.mapHeight - 320) {
				cameraY = camera.mapHeight - 320;
			}
		}

	}

	public static boolean tryMoveUnit(Actor unit) {
		// Tries the unit's own pending move.
		return canMove(unit, unit.moveDx, unit.moveDy);
	}

    // Checks map bounds, walkable tiles and, for type 0 actors, blocking objects at the target position.
    public static boolean canMove(Actor actor, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        int newX = actor.posX + dx;
        int newY = actor.posY + dy;
        // The rectangle must stay strictly inside the map: x and y above 0, right and bottom edges
        // below the map size.
        if (newX > 0 && newY > 0 && newX + actor.width < camera.mapWidth && newY + actor.height < camera.mapHeight) {
            if (!actor.collidesWithMap) {
                return true;
            }
            // Every cell that the rectangle touches must be walkable.
            int tileX1 = newX / camera.cellWidth;
            int tileY1 = newY / camera.cellHeight;
            int tileX2 = (newX + actor.width) / camera.cellWidth;
            int tileY2 = (newY + actor.height) / camera.cellHeight;
            for (int tx = tileX1; tx <= tileX2; tx++) {
                for (int ty = tileY1; ty <= tileY2; ty++) {
                    if (!camera.isWalkable(tx, ty)) {
                        return false;
                    }
                }
            }
            // Direction-0 objects are also stopped by blocking collected objects of any other
            // direction.
            if (actor.direction == 0) {
                for (int i = 0; i < units.size(); i++) {
                    GameObject obj = (GameObject) units.elementAt(i);
                    if (!obj.removed && obj.blocking && obj.direction != 0 && ImageUtil.rectsOverlap(newX, newY, actor.width, actor.height, obj.posX, obj.posY, obj.width, obj.height)) {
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
            // menuFontImage is a vertical strip with one row per entry. The selected row is drawn
            // between two bobbing arrows, the right one mirrored.
            int startX = (240 - (menuWidth + arrowWidth * 2 + 12)) / 2;
            int startY = 320 - itemHeight - 10;
            ImageUtil.drawFrame(graphics, menuFontImage, selectedIndex3, menuWidth, itemHeight, 0, startX + 6 + arrowWidth, startY);
            ImageUtil.drawImageOriented(graphics, arrowImage, startX, startY + bobOffsets[ImageUtil.tick % (bobOffsets.length - 1)], 0);
            ImageUtil.drawImageOriented(graphics, arrowImage, startX + menuWidth + 12 + arrowWidth, startY + bobOffsets[ImageUtil.tick % (bobOffsets.length - 1)], 2);
        }
        WeatherEffect.render(graphics);
        Screen.applyClip(graphics);
        // The title character image bobs using bobTable.
        graphics.drawImage(background2, 240 - background2.getWidth() - 2, 320 - background2.getHeight() - 30 + bobTable[ImageUtil.tick % 8], 0);
    }

    public void enterPage(int index) {
        // Loads the page picture, sizes the text above the bottom labels and enters state 35,
        // where key code 10 returns to the title. enterPageWithImage uses state 33 instead, where
        // key code 10 stops the game.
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
        // Down or fire goes forward, up or right goes back, both wrapping and resetting the timer.
        // Key code 9 opens the page's Tj<n>Url property and stops the game; key code 10 stops it.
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
            DoMidlet.openUrl(DoMidlet.getProperty(new StringBuffer().append("Tj").append(this.selectedIndex5 + 1).append("Url").toString()));
            stopGame();
        } else if (Screen.consumeKey(10, true)) {
            stopGame();
        }
    }

    public void handleMenuInputNav() {
        // Same paging as handlePromoInput, but key code 10 resets the timer and returns to the
        // title menu.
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
            DoMidlet.openUrl(DoMidlet.getProperty(new StringBuffer().append("Tj").append(this.selectedIndex5 + 1).append("Url").toString()));
            instance.stopGame();
            stopGame();
        } else if (Screen.consumeKey(10, true)) {
            progress2 = 0;
            screenState = 2;
        }
    }

    public void paintExitPage(Graphics graphics) {
        // The progress bar shows progress2 out of 50 as up to 120 px; for example 25 draws 60 px.
        drawWoodFrame(graphics, 0, 0, 240, 320, false);
        if (previewImage != null) {
            ImageUtil.drawImageOriented(graphics, previewImage, 240 - previewImage.getWidth() >> 1, 10, 0);
        }
        if (optionMenu != null) {
            optionMenu.draw(graphics, 10, 0 + (previewImage != null ? previewImage.getHeight() : 0) + 20);
        }
        Screen.applyClip(graphics);
        Screen.smallFont.drawOutlinedString(graphics, "\u514d\u8d39\u4e0b\u8f7d", 10, 320 - Screen.smallFont.getHeight() - 5, 16776960, 0, (byte) 1);
        String exitLabel = "\u9000\u51fa";
        Screen.smallFont.drawOutlinedString(graphics, exitLabel, 240 - Screen.smallFont.getStringWidth(exitLabel) - 10, 320 - Screen.smallFont.getHeight() - 5, 16776960, 0, (byte) 1);
        Screen.applyClip(graphics);
        graphics.setColor(16777215);
        graphics.drawRect(59, 269, 121, 3);
        graphics.setColor(16711680);
        graphics.fillRect(60, 270, progress2 * 120 / 50, 2);
        String pageText = new StringBuffer().append("\uff08").append(selectedIndex5 + 1).append("/").append(promoTexts.length).append("\uff09")
                .toString();
        Screen.smallFont.drawOutlinedString(graphics, pageText, 240 - Screen.smallFont.getStringWidth(pageText) >> 1, 320 - Screen.smallFont.getHeight() * 2 - 5, 16777215, 0, (byte) 1);
    }

    public void paintReturnPage(Graphics graphics) {
        drawWoodFrame(graphics, 0, 0, 240, 320, false);
        if (previewImage != null) {
            ImageUtil.drawImageOriented(graphics, previewImage, 240 - previewImage.getWidth() >> 1, 10, 0);
        }
        if (optionMenu != null) {
            optionMenu.draw(graphics, 10, 0 + (previewImage != null ? previewImage.getHeight() : 0) + 20);
        }
        Screen.applyClip(graphics);
        Screen.largeFont.drawOutlinedString(graphics, "\u514d\u8d39\u4e0b\u8f7d", 10, 320 - Screen.largeFont.getHeight() - 5, 16776960, 0, (byte) 1);
        String returnLabel = "\u8fd4\u56de";
        Screen.largeFont.drawOutlinedString(graphics, returnLabel, 240 - Screen.largeFont.getStringWidth(returnLabel) - 10, 320 - Screen.largeFont.getHeight() - 5, 16776960, 0, (byte) 1);
        Screen.applyClip(graphics);
        graphics.setColor(16777215);
        graphics.drawRect(59, 269, 121, 3);
        graphics.setColor(16711680);
        graphics.fillRect(60, 270, progress2 * 120 / 50, 2);
        String pageText = new StringBuffer().append("\uff08").append(selectedIndex5 + 1).append("/").append(promoTexts.length).append("\uff09")
                .toString();
        Screen.largeFont.drawOutlinedString(graphics, pageText, 240 - Screen.largeFont.getStringWidth(pageText) >> 1, 320 - Screen.largeFont.getHeight() * 2 - 5, 16777215, 0, (byte) 1);
    }

    public void paintOverlay(Graphics graphics) {
        // Darkened cover image under a full-screen translucent frame.
        if (background != null) {
            ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
            ImageUtil.fillAlphaRect(graphics, -2013265920, 0, 0, 240, 320);
        }
        drawWoodFrame(graphics, 0, 0, 240, 320, true);
        Screen.applyClip(graphics);
    }

    public int computeScore() {
        // Example: level 10, max HP 500, max MP 200, attack 50, defense 30, crit 5 give 50 + 500 +
        // 200 + 250 + 150 + 25 = 1175.
        return player.getLevel() * 5 + player.getMaxHp() + player.getMaxMp() + player.getMaxAttack() * 5 + player.getDefense() * 5 + player.getCritRate() * 5;
    }

    public void showStatsDialog() {
        // Lists each term of computeScore and the total in a text box, then enters state 24, where
        // key code 10 returns to the title.
        int score = computeScore();
        String levelText = new StringBuffer().append("\u7b49\u7ea7\uff1a+").append(player.getLevel() * 5).toString();
        String hpText = new StringBuffer().append(levelText).append("\n\u8840\u503c\uff1a+").append(player.getMaxHp()).toString();
        String magicText = new StringBuffer().append(hpText).append("\n\u771f\u6c14\uff1a+").append(player.getMaxMp()).toString();
        String attackText = new StringBuffer().append(magicText).append("\n\u653b\u51fb\uff1a+").append(player.getMaxAttack() * 5).toString();
        String defenseText = new StringBuffer().append(attackText).append("\n\u9632\u5fa1\uff1a+").append(player.getDefense() * 5).toString();
        String critText = new StringBuffer().append(defenseText).append("\n\u66b4\u51fb\uff1a+").append(player.getCritRate() * 5).toString();
        optionMenu = new TextBox(new StringBuffer().append(critText).append("\n\n\u603b\u79ef\u5206\uff1a").append(score).toString(), 220, Screen.largeFont, null, (byte) 1);
        optionMenu.setViewport(280, Screen.largeFont.getHeight(), 2);
        screenState = 24;
    }

    public void paintBlank(Graphics graphics) {
        paintOverlay(graphics);
        optionMenu.draw(graphics, 10, 10);
        String returnLabel = "\u8fd4\u56de";
        Screen.largeFont.drawOutlinedString(graphics, returnLabel, 230 - Screen.largeFont.getStringWidth(returnLabel), 310 - Screen.largeFont.getHeight(), 16777215, -1, (byte) 0);
    }

    public static void drawFrame(Graphics graphics, int x, int y, int w, int h, boolean translucent) {
        // Three-line border on each edge, with a translucent or solid fill inside.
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
        // Four-line border. The side lines start below the height of the corner image, so the two
        // corner images drawn last cover the top corners.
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
        // Same border as drawWoodFrame; only the solid fill colour differs.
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
        camera.drawLowerLayer(graphics, 0, 0);
        paintSpritesOfType(graphics, (byte) 2);
        camera.drawUpperLayer(graphics, 0, 0);
        if (rgb >= 0) {
            ImageUtil.fillAlphaRect(graphics, alpha << 24 | rgb, 0, 0, image.getWidth(), image.getHeight());
        }
    }

    protected void paint(Graphics graphics) {
        // While paused by hideNotify, a black pause screen with the hint for the available soft
        // key is drawn; otherwise the current screen.
        Screen.applyClip(graphics);
        if (closedByHide) {
            Screen.applyClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            String pauseText = "\u6e38\u620f\u6682\u505c";
            Screen.smallFont.drawString(graphics, pauseText, (240 - Screen.smallFont.getStringWidth(pauseText)) / 2, 160 - Screen.smallFont.getHeight(), 16777215);
            if (Screen.isAvailable()) {
                String hintRight = "\u6309\u53f3\u8f6f\u952e\u8fd4\u56de";
                Screen.smallFont.drawString(graphics, hintRight, (240 - Screen.smallFont.getStringWidth(hintRight)) / 2, 160, 16777215);
                Screen.smallFont.drawString(graphics, "\u8fd4\u56de", 240 - Screen.smallFont.getStringWidth("\u8fd4\u56de") - 5, 320 - Screen.smallFont.getHeight() - 5, 16777215);
            } else {
                String hintLeft = "\u6309\u5de6\u8f6f\u952e\u8fd4\u56de";
                Screen.smallFont.drawString(graphics, hintLeft, (240 - Screen.smallFont.getStringWidth(hintLeft)) / 2, 160, 16777215);
                Screen.smallFont.drawString(graphics, "\u8fd4\u56de", 5, 320 - Screen.smallFont.getHeight() - 5, 16777215);
            }
            return;
        }
        paintState(graphics);
        graphics.drawString(String.valueOf(Runtime.getRuntime().freeMemory()), 0, -50, 0);
    }

	public void paintState(Graphics graphics)
	{
		// Draws the screen for screenState, then the toast, the corner button, the ticker and the
		// line messages on top of every screen.
		switch(screenState)
		{
		default:
			break;

		case 0: // '\0'
			if(bgImage != null)
			{
				graphics.setColor(fillColor);
				graphics.fillRect(0, 0, 240, 320);
				ImageUtil.drawImageOriented(graphics, bgImage, (240 - bgImage.getWidth()) / 2, (320 - bgImage.getHeight()) / 2, 0);
			}
			break;

		case 1: // '\001'
			drawMusicPrompt(graphics);
			break;

		case 2: // '\002'
			paintTaskList(graphics);
			break;

		// Loading screen: the progress image is revealed from the top, and the wrapped hint lines
		// are centred above it.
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
				Screen.largeFont.drawOutlinedString(graphics, helpLines[l4], 240 - Screen.largeFont.getStringWidth(helpLines[l4]) >> 1, k3 + Screen.largeFont.getHeight() * l4, 0xffffff, 0,(byte)0);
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

		// The message box is drawn over the screen it opened from, chosen by defaultState.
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
				ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
				ImageUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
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
				ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
				ImageUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
			}
			drawVolumePanel(graphics, 1, 320 - (Screen.largeFont.getHeight() + 20) >> 1);
			break;

		case 16: // '\020'
		case 17: // '\021'
			if(background != null)
			{
				ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
				ImageUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
			}
			drawWoodFrame(graphics, 0, 0, 240, 320, true);
			if(optionMenu != null)
			{
				optionMenu.draw(graphics, 10, 10);
			}
			Screen.applyClip(graphics);
			String s = "返回";
			Screen.largeFont.drawOutlinedString(graphics, s, 230 - Screen.largeFont.getStringWidth(s), 310 - Screen.largeFont.getHeight(), 0xffffff, -1,(byte)0);
			break;

		// Exit confirmation. The yes and no labels swap sides with the soft-key layout.
		case 19: // '\023'
			Screen.applyClip(graphics);
			Screen.fillClipRect(graphics, 0);
			graphics.setColor(0xffffff);
			String as[] = {"是否退出？"};
			int l = 320 - Screen.largeFont.getHeight() * as.length >> 1;
			for(int i4 = 0; i4 < as.length; i4++)
			{
				Screen.smallFont.drawString(graphics, as[i4], 240 - Screen.smallFont.getStringWidth(as[i4]) >> 1, l + Screen.smallFont.getHeight() * i4, 0xffffff);
			}

			if(Screen.isAvailable())
			{
				Screen.smallFont.drawString(graphics, "否", 5, 320 - Screen.smallFont.getHeight() - 5, 0xffffff);
				String s1 = "是";
				Screen.smallFont.drawString(graphics, s1, 240 - Screen.smallFont.getStringWidth(s1) - 5, 320 - Screen.smallFont.getHeight() - 5, 0xffffff);
			} else
			{
				Screen.smallFont.drawString(graphics, "是", 5, 320 - Screen.smallFont.getHeight() - 5, 0xffffff);
				String s2 = "否";
				Screen.smallFont.drawString(graphics, s2, 240 - Screen.smallFont.getStringWidth(s2) - 5, 320 - Screen.smallFont.getHeight() - 5, 0xffffff);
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
		// Draws only lines up to lineIndex, one character every 15 px. Layouts 0 and 1 are
		// horizontal rows (1 starts at the right and runs left); 2 and 3 are vertical columns (3
		// starts from the right). 19 px is the right margin for layouts 1 and 3.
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
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + j1 * 15, boxY + i1 * lineHeight + scrollOffset, k, l,(byte)1);
						break;

					case 1: // '\001'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX - j1 * 15) + (boxWidth + 4) - i, boxY + i1 * lineHeight + scrollOffset, k, l,(byte)1);
						break;

					case 2: // '\002'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + i1 * lineHeight + scrollOffset, boxY + j1 * 15, k, l,(byte)1);
						break;

					case 3: // '\003'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX + (boxWidth + 4)) - i - i1 * lineHeight + scrollOffset, boxY + j1 * 15, k, l,(byte)1);
						break;
					}
				} else
				if(charIndexes[i1] > j1)
				{
					switch(layoutMode)
					{
					case 0: // '\0'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + j1 * 15, boxY + i1 * lineHeight + scrollOffset, backColor, textColor,(byte)1);
						break;

					case 1: // '\001'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX - j1 * 15) + (boxWidth + 4) - i, boxY + i1 * lineHeight + scrollOffset, backColor, textColor,(byte)1);
						break;

					case 2: // '\002'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), boxX + i1 * lineHeight + scrollOffset, boxY + j1 * 15, backColor, textColor,(byte)1);
						break;

					case 3: // '\003'
						Screen.largeFont.drawOutlinedString(graphics, (new StringBuffer()).append("").append(textLines[i1].charAt(j1)).toString(), (boxX + (boxWidth + 4)) - i - i1 * lineHeight + scrollOffset, boxY + j1 * 15, backColor, textColor,(byte)1);
						break;
					}
				}
			}

		}
	}

	public void drawBanner(Graphics graphics)
	{
		// On frames where blinkTimer is a multiple of blinkInterval2, the banner is drawn at all
		// four corners, mirrored to fit each.
		Screen.applyClip(graphics);
		if(blinking && blinkTimer % blinkInterval2 == 0)
		{
			int i = bannerImage.getWidth();
			int j = bannerImage.getHeight();
			ImageUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 0, 0, 0);
			ImageUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 2, 240 - i, 0);
			ImageUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 3, 240 - i, 320 - j);
			ImageUtil.drawImageRegion(graphics, bannerImage, 0, 0, i, j, 1, 0, 320 - j);
		}
	}

	private void drawPortraitPanel(Graphics graphics)
	{
		// 176x208 panel centred on screen: item name, animation window and bonus text.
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
		Screen.largeFont.drawOutlinedString(graphics, statusText, i1 + (i - Screen.largeFont.getStringWidth(statusText)) / 2, j1 + 16 + 15, GameMenu.gradeColors[tabIndex], 0,(byte)1);
	}

	private void drawTitleScreen(Graphics graphics)
	{
		// Action page: animation and particles centred at y 140, the page image below, and the
		// corner button.
		Screen.applyClip(graphics);
		Screen.fillClipRect(graphics, 0);
		int i = 140;
		currentPanel.drawFrame(graphics, 0, ImageUtil.tick, (240 - currentPanel.baseX) / 2, i, false);
		drawEffects(graphics);
		drawEffectsAt(graphics, 0, i);
		Screen.applyClip(graphics);
		ImageUtil.drawImageOriented(graphics, pageImage, (240 - pageImage.getWidth()) / 2, i + 15, 0);
		ImageUtil.drawImageOriented(graphics, cornerImage, (240 - cornerImage.getWidth()) - 5, (320 - cornerImage.getHeight()) - 5, 0);
	}

	public void updateLines()
	{
		// A new line is revealed every 5 ticks. Each visible line ages by one per call, and the
		// oldest leaves at age 25.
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
		// Moves to the next line once its characters are typed. On the last line, delay counts
		// down from the first frame it is reached, even while characters still appear; when it
		// runs out the text closes and, with active22, the screen returns to nextState.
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
		// Example with cursorIndex 30: alpha goes 1, 31, ... 241, then clamps at 255, and the next
		// frame moves to the next character at alpha 1.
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
		// Past the first page, the scroll target is (lineIndex - maxPage) * lineHeight. The offset
		// moves one pixel per frame toward it: negative for layouts 0 to 2, positive for 3.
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
		// Visible lines are stacked upward from y 270.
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
			Screen.largeFont.drawOutlinedString(graphics, (String)lineTexts.elementAt(k), i, j + Screen.largeFont.getHeight() * k, 0xffff00, 0,(byte)1);
		}

	}

	public void showToast(String s, byte byte0, int i, byte byte1)
	{
		// A line count of 0 means 2.
		if(i == 0)
		{
			i = 2;
		}
		toast = new TextBox(s, 220, Screen.largeFont, defaultStyle, byte0);
		toast.setViewport(cameraSpeed, Screen.largeFont.getHeight(), i);
		toast.setAlignment(byte1);
		toast.setLines(i);
	}

	public void setToastColor(int i, int j)
	{
		// A negative colour hides the band. An alpha percent from 1 to 99 scales to 0-255,
		// anything else is fully opaque; for example 50 gives 127.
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
			toast.update();
		}
	}

	public void drawToast(Graphics graphics)
	{
		if(toast != null)
		{
			Screen.applyClip(graphics);
			if(toastVisible)
			{
				ImageUtil.fillAlphaRect(graphics, toastAlpha << 24 | toastColor, 0, 320 - cameraSpeed - toastPadding * 2, 240, cameraSpeed + toastPadding * 2);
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
			ImageUtil.drawImageOriented(graphics, cornerImage, (240 - cornerImage.getWidth()) - 5, (320 - cornerImage.getHeight()) - 5, 0);
		}
	}

	public void handlePendingCommand()
	{
		// Key code 10 stops the current script, queues the command script and clears the toast and
		// the corner button.
		if(pendingCommand != null && Screen.consumeKey(10, true))
		{
			stopScript();
			setScriptName(pendingCommand);
			clearToast();
			setPendingCommand(null);
		}
	}

	public void showPopupImage(Image image, int i, byte byte0)
	{
		// The popup shows in state 10 until key code 10 closes it to the map.
		popupImage = image;
		fadeStep = i;
		fadeMode = byte0;
		fadeCounter = 0;
		screenState = 10;
	}

	public void showPopupImageFile(String s, int i, byte byte0)
	{
		// Loads /pic/<name>.png and pauses the script until the popup closes.
		showPopupImage(ImageUtil.loadImage((new StringBuffer()).append(imageDirectory).append(s).append(imageExt).toString()), i, byte0);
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
		// The band of cameraSpeed + 2 * toastPadding (120 px by default) at the bottom stays
		// clear.
		int i = cameraSpeed + toastPadding * 2;
		int j = 0;
		// Scrolling starts after fadeDelay frames, at fadeStep px per frame.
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
			// Images that fit are centred. Taller ones scroll: mode 0 from the top edge upward
			// until the bottom shows, mode 1 the reverse.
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
		// Fades in at 2 alpha per frame and is fully opaque from frame 128.
		int j1 = fadeCounter * 2;
		if(j1 < 255)
		{
			ImageUtil.drawImageTransformed(graphics, popupImage, k, l, 0, j1);
		} else
		{
			ImageUtil.drawImageOriented(graphics, popupImage, k, l, 0);
		}
		ImageUtil.drawImageOriented(graphics, cornerImage, (240 - cornerImage.getWidth()) - 5, (320 - cornerImage.getHeight()) - 5, 0);
	}

	public void closeMessage()
	{
		// Key code 11 closes the training hint, trains the party and returns to the map.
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
		buttonImages.drawFrame(graphics, 0, ImageUtil.tick, 120, j + k + 5, false);
		graphics.setColor(0xffffff);
		Screen.applyClip(graphics);
		infoPanel.draw(graphics, i, j);
	}

	public void drawDialog(Graphics graphics)
	{
		// The task text sits in a frame above the option list, with both centred as a group.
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
		// The choice box centres with its options; without text the options start at y 80.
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
		// Ticker band 10 px above the bottom; the text starts at x = 240 - 4 * messageTimer.
		if(showMessage)
		{
			Screen.applyClip(graphics);
			int i = 320 - Screen.largeFont.getHeight() - 10;
			ImageUtil.fillAlphaRect(graphics, 0x88000000, 0, i - 2, 240, Screen.largeFont.getHeight() + 4);
			String s = (String)messageQueue.firstElement();
			Screen.largeFont.drawOutlinedString(graphics, s, 240 - 4 * messageTimer, i, 0xffffff, 0,(byte)0);
		}
	}

    public void renderDialog(Graphics g) {
        // Type 1 fills the screen. Type 0 is a full-width box centred vertically, type 2 a box ten
        // characters wide, and type 3 uses dialogWidth and dialogHeight from showUnitDialog. The
        // icon below the text adds its height to the box.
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
            int w = Screen.largeFont.getWidth() * 10;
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
        // Waits a random 20 to 40 frames, then plays action 0 for its frame count, or for twice
        // that when randomPercent is 80 or more.
        if (dialogSprite == null)
            return;

        if (!blinking2) {
            if (blinkInterval == 0) {
                blinkInterval = ImageUtil.randomInRange(20, 40);
            } else {
                blinkElapsed++;

                if (blinkElapsed >= blinkInterval) {
                    if (ImageUtil.randomPercent() < 80) {
                        blinkDuration = dialogSprite.frames[0].size;
                    } else {
                        blinkDuration = dialogSprite.frames[0].size * 2;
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
        // Three-row box at the bottom with a name tag over its top edge. The portrait sits on the
        // left when boxBottom is set; otherwise it sits on the right and the name moves left.
        paintWorld(g);

        Screen.applyClip(g);

        int h = Screen.largeFont.getHeight() + 5;
        int boxH = 3 * h;
        boxH += 10;

        int boxX = 240 - this.boxWidth2 >> 1;
        int boxY = 320 - boxH;

        drawWoodFrame(g, 0, boxY, 240, boxH, true);

        int textY = boxY - Screen.largeFont.getHeight() + 4;
        int textX = 240 - Screen.largeFont.getStringWidth(boxText) - 12;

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

        int w = Screen.largeFont.getStringWidth(boxText);
        w += 12;

        Screen.applyClip(g);

        // The name tag is a left cap, a run of 2 px middle slices and a right cap. Example: text
        // 60 px wide gives w 72 and (72 - 25) / 2 - 2 + 4 = 25 slices, 50 px.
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

        // The slide-in timer advances here, during painting.
        if (!slideDone) {
            slideTimer++;

            if (slideTimer > this.slideDuration)
                slideDone = true;
        }

        int y = boxY + h;

        if (this.choiceList != null) {

            i = 0;

            // Each row starts once the earlier rows' frame counts have passed, and its clip widens
            // by barStepWidth px per frame. Example: rows 150 and 90 px wide at 15 px per step
            // take 10 and 6 frames.
            for (int choice = 0; choice < 2 && cooldown + choice < this.choiceList.getRowCount(); choice++) {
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
        // Same two-row slide-in as paintMessageBox for list messages, with a title line in place
        // of the name tag and portrait.
        Screen.applyClip(g);

        int h = Screen.largeFont.getHeight() + 5;
        int boxH = 3 * h;
        boxH += 10;

        int boxX = 240 - listWidth >> 1;
        int boxY = 320 - boxH;

        drawWoodFrame(g, 0, boxY, 240, boxH, true);

        Screen.applyClip(g);
        boxY += 5;

        int titleY = boxY + (h - Screen.largeFont.getHeight() >> 1);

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

            for (int entry = 0; entry < 2 && listStart + entry < this.itemList2.getRowCount(); entry++) {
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
        // A negative colour turns the tint off. An alpha percent from 1 to 99 scales to 0-255,
        // anything else is 255.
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
        // A negative colour or a duration of 0 or less turns the fade off. Example: start 0, end
        // 100, duration 10 gives alpha (5 * 255 + 5 * 0) / 10 = 127 at frame 5.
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
        // A negative colorA or duration turns the pulse off. Duration 0 runs until stopped.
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
        // A negative sizeX turns the bars off.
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
        // A wipe replaces any shake and reuses its sizes and edge.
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
        // Example: startScene's setOverlay(0, 65) gives alpha 65 * 255 / 100 = 165.
        overlayRed = color;
        int a = 255;

        if (alpha > 0 && alpha < 100)
            a = alpha * 255 / 100;

        overlayAlpha = a;
    }

    public void startEffect(int duration, int magnitude, byte axis) {
        // Duration 0 runs until stopped; a negative duration stops the jitter.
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
        // Once the duration passes, the jitter stops on the same frame.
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

        // The offset applies to this paint only; paintWorld restores the saved camera afterwards.
        cameraX += effectDx;
        cameraY += effectDy;

        camera.setPosition(cameraX, cameraY);
    }

    public void paintWorld(Graphics g) {
        // Under a full-opacity tint the map is not drawn.
        if (!this.filterOn || tintAlpha < 255) {

            if (camera == null)
                return;

            savedCameraX = cameraX;
            savedCameraY = cameraY;

            updateEffect();

            camera.drawLowerLayer(g, 0, 0);

            paintSprites(g);

            camera.drawUpperLayer(g, 0, 0);

            // The sprite pass skips the leader while it flies, so here it is drawn above the upper
            // layer.
            if (player.dizzy || paused)
                player.draw(g, cameraX, cameraY, 0, 0);

            cameraX = savedCameraX;
            cameraY = savedCameraY;
        }

        WeatherEffect.render(g);

        drawLines(g);

        // The HUD shows on the map, the shop and the training hint.
        if (screenState == 5 || screenState == 30 || screenState == 26)
            paintHud(g);

        if (screenState == 5 && !effects.isEmpty())

            for (int i = 0; i < effects.size(); i++)
                ((BurstEffect) effects.elementAt(i)).render(g);

        Screen.applyClip(g);

        int stepY = 2;
        tickCount++;

        // The title slides down from above the screen at 2 px per frame and stops at y 5.
        int targetY = -Screen.largeFont.getHeight() + stepY * this.tickCount;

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

        // During the encounter pause the screen is blacked out under the pulse.
        if (screenState == 25 && this.pulseActive)
            Screen.fillClipRect(g, 0);

        if (pulseActive) {

            if (pulseDuration > 0 && pulseElapsed >= pulseDuration)
                pulseActive = false;

            pulseElapsed++;
        }

        // With colorB negative, only even frames flash colorA; otherwise colorA and colorB
        // alternate.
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

            // Mode 0 grows the bars from 0 to their size. Other modes start them larger by the
            // leftover span and shrink them to the size. Duration 0 keeps them at their size.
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

        // Example: size 40 over 10 frames draws 40, 36, 32 ... px, then the wipe ends.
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

            // Type -1 draws everything except the leader while it flies. Any other type draws only
            // objects whose direction equals it.
            if (type < 0) {
                if (player.dizzy && ((GameObject) obj).frameIndex == 0)
                    continue;
                ((GameObject) obj).draw(g, cameraX, cameraY, 0, 0);
            } else if (((GameObject) obj).direction == type) {
                ((GameObject) obj).draw(g, cameraX, cameraY, 0, 0);
            }
        }
    }

    public void paintHud(Graphics g) {
        Screen.applyClip(g);

        // Bottom HUD: background strip mirrored to both halves, icons, the qi bar with its value,
        // and two counters.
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

        // Qi bar: bag.score against 3000 over 80 px in 2 px segments. Example: 1500 puts the bar
        // end at 20 segments (40 px); 3000 or more draws the full bar plus sparkles.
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

        // The score digits are centred in a 75 px field.
        String chip = Integer.toString(bag.score);

        ImageUtil.drawDigits(g, this.digitFont, chip, left + 68 + (75 - chip.length() * digitW) / 2, 320 - this.backgroundImage.getHeight() + 13, digitW, 0);

        ImageUtil.drawFrame(g, this.digitSheet, 1, sheetW / 3, sheetH, 0, left + iconW + sheetW / 3 + gap + 22 + 68 + 5, 298);
        ImageUtil.drawDigits(g, this.digitFont, "7", left + iconW + sheetW / 3 + gap + 22 + 68 + 17, 320 - this.backgroundImage.getHeight() + 10, digitW, 0);

        ImageUtil.drawFrame(g, this.digitSheet, 2, sheetW / 3, sheetH, 0, left + iconW + sheetW / 3 + gap + 22 + 68 + 5 + sheetW / 3 + 2, 298);
        ImageUtil.drawDigits(g, this.digitFont, "1", left + iconW + sheetW / 3 + gap + 22 + 68 + 5 + sheetW / 3 + 17, 320 - this.backgroundImage.getHeight() + 10, digitW, 0);
    }

    protected void keyPressed(int keyCode) {
        // Presses and releases are stored separately; a new press clears the old release.
        Screen.setPrimaryKey(keyCode);
        Screen.clearSecondary();
    }

    protected void keyReleased(int keyCode) {
        Screen.setSecondaryKey(keyCode);
    }

    public static boolean isLeftHeld() {
        // Each direction check accepts either of two key codes.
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
        // Leaving the screen stops the music and shows the pause screen, except in the pay dialog
        // state (31).
        stopMusic();

        if (screenState != 31) {

            closedByHide = true;
            hideTimer = 0;
        }
    }

    public short[][] parseShortGrid(String p) {
        // Rows split on ';' and columns on ',', then transposed. Example: "1,2;3,4" gives out[0] =
        // {1,3} and out[1] = {2,4}.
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

   public short[] parseShortList(String text) {
      String[] parts = BitmapFont.split(text, ',');
      short[] values = new short[parts.length];

      for(int i = 0; i < parts.length; ++i) {
         values[i] = Short.parseShort(parts[i]);
      }

      return values;
   }

   public byte[] parseByteList(String text) {
      String[] parts = BitmapFont.split(text, ',');
      byte[] values = new byte[parts.length];

      for(int i = 0; i < parts.length; ++i) {
         values[i] = Byte.parseByte(parts[i]);
      }

      return values;
   }

   public void loadRoles(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         heroTemplates = new SkillData[count];

         for(int n = 0; n < count; ++n) {
            heroTemplates[n] = new SkillData();
            heroTemplates[n].code = data.readShort();
            heroTemplates[n].name = data.readUTF();
            heroTemplates[n].mapAction = data.readUTF();
            heroTemplates[n].mapImages = BitmapFont.split(data.readUTF(), ';');
            heroTemplates[n].battleAction = data.readUTF();
            heroTemplates[n].battleImages = BitmapFont.split(data.readUTF(), ';');
            heroTemplates[n].immuneStatus = data.readByte();
            heroTemplates[n].baseHp = data.readShort();
            heroTemplates[n].baseMp = data.readShort();
            heroTemplates[n].baseAttack = data.readShort();
            heroTemplates[n].baseDefense = data.readShort();
            heroTemplates[n].speed = data.readShort();
            heroTemplates[n].hpPerLevel = data.readShort();
            heroTemplates[n].attackPerLevel = data.readByte();
            heroTemplates[n].mpPerLevel = data.readShort();
            heroTemplates[n].critRate = data.readByte();
            heroTemplates[n].stunRate = data.readByte();
            heroTemplates[n].poisonRate = data.readByte();
            heroTemplates[n].dodgeRate = data.readByte();
            heroTemplates[n].instantKillRate = data.readByte();
            heroTemplates[n].defensePerLevel = data.readByte();
            heroTemplates[n].damageMultiplier = data.readByte();
            heroTemplates[n].firstSlotKind = data.readByte();
            heroTemplates[n].secondSlotKind = data.readByte();
            heroTemplates[n].defensePercentGain = data.readByte();
            // Learned skills: rows split on ';', each a comma list of shorts.
            String[] rows = BitmapFont.split(data.readUTF(), ';');
            heroTemplates[n].learnedSkills = new short[rows.length][];

            for(int row = 0; row < rows.length; ++row) {
               heroTemplates[n].learnedSkills[row] = this.parseShortList(rows[row]);
            }
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadItems(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         itemTable = new ItemRecord2[count];

         for(int n = 0; n < count; ++n) {
            itemTable[n] = new ItemRecord2();
            itemTable[n].id = data.readShort();
            itemTable[n].title = data.readUTF();
            itemTable[n].description = data.readUTF();
            itemTable[n].tags = BitmapFont.split(data.readUTF(), ';');
            itemTable[n].kind = data.readByte();
            itemTable[n].level = data.readByte();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadSkills(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         armorDefs = new ActionData[count];

         for(int n = 0; n < count; ++n) {
            armorDefs[n] = new ActionData();
            armorDefs[n].id = data.readShort();
            armorDefs[n].name = data.readUTF();
            armorDefs[n].battleAction = data.readUTF();
            armorDefs[n].battleImages = BitmapFont.split(data.readUTF(), ';');
            armorDefs[n].hp = data.readInt();
            armorDefs[n].minAttack = data.readShort();
            armorDefs[n].defense = data.readShort();
            armorDefs[n].speed = data.readShort();
            armorDefs[n].immuneStatus = data.readByte();
            armorDefs[n].maxAttack = data.readShort();
            armorDefs[n].critRate = data.readByte();
            armorDefs[n].dodgeRate = data.readByte();
            armorDefs[n].instantKillRate = data.readByte();
            armorDefs[n].stunRate = data.readByte();
            armorDefs[n].poisonRate = data.readByte();
            armorDefs[n].sleepRate = data.readByte();
            armorDefs[n].confuseRate = data.readByte();
            armorDefs[n].hpPerLevel = data.readByte();
            armorDefs[n].attackPerLevel = data.readByte();
            armorDefs[n].defensePerLevel = data.readByte();
            // each entry is "a,b|x0,y0,x1,y1,..."
            String[] entries = BitmapFont.split(data.readUTF(), ';');
            armorDefs[n].phaseHpPercents = new byte[entries.length];
            armorDefs[n].phaseSkillChances = new byte[entries.length];
            byte[][] pairs = new byte[entries.length][];

            for(int entry = 0; entry < entries.length; ++entry) {
               String[] halves = BitmapFont.split(entries[entry], '|');
               armorDefs[n].phaseHpPercents[entry] = this.parseByteList(halves[0])[0];
               armorDefs[n].phaseSkillChances[entry] = this.parseByteList(halves[0])[1];
               pairs[entry] = this.parseByteList(halves[1]);
            }

            // The column count comes from the first phase; each phase row holds that many id and
            // weight pairs.
            int pairCount = pairs[0].length / 2;
            armorDefs[n].phaseSkillIds = new byte[entries.length][pairCount];
            armorDefs[n].phaseSkillWeights = new byte[entries.length][pairCount];

            int row;
            int col;
            // split interleaved pairs into the two tables
            for(row = 0; row < armorDefs[n].phaseSkillIds.length; ++row) {
               for(col = 0; col < armorDefs[n].phaseSkillIds[row].length; ++col) {
                  armorDefs[n].phaseSkillIds[row][col] = pairs[row][col * 2];
                  armorDefs[n].phaseSkillWeights[row][col] = pairs[row][col * 2 + 1];
               }
            }

            armorDefs[n].damageMultiplier = data.readByte();
            // Last byte is a flag; any non-zero value sets fixedLevel.
            row = data.readByte();
            if(row == 0) {
               armorDefs[n].fixedLevel = false;
            } else {
               armorDefs[n].fixedLevel = true;
            }
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadBuffs(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         buffTable = new SkillDescriptor[count];

         for(int n = 0; n < count; ++n) {
            buffTable[n] = new SkillDescriptor();
            // Record layout of the skill table that findSkill searches by code.
            buffTable[n].code = data.readShort();
            buffTable[n].name = data.readUTF();
            buffTable[n].description = data.readUTF();
            buffTable[n].detailLines = BitmapFont.split(data.readUTF(), ';');
            buffTable[n].kind = data.readByte();
            buffTable[n].mode = data.readByte();
            buffTable[n].tier = data.readByte();
            buffTable[n].damagePercent = data.readShort();
            buffTable[n].qiGain = data.readShort();
            buffTable[n].battleQi = data.readShort();
            buffTable[n].goldCost = data.readShort();
            buffTable[n].dizzyChance = data.readByte();
            buffTable[n].poisonChance = data.readByte();
            buffTable[n].sleepChance = data.readByte();
            buffTable[n].killChance = data.readByte();
            buffTable[n].confuseChance = data.readByte();
            buffTable[n].transformChance = data.readByte();
            buffTable[n].sneakItemChance = data.readByte();
            buffTable[n].procPercent = data.readByte();
            buffTable[n].extraPercent = data.readByte();
            buffTable[n].healAmount = data.readInt();
            buffTable[n].healPercent = data.readByte();
            buffTable[n].speedGain = data.readByte();
            buffTable[n].attackPercentGain = data.readByte();
            buffTable[n].defensePercentGain = data.readByte();
            buffTable[n].critBonus = data.readByte();
            buffTable[n].spare1 = data.readByte();
            buffTable[n].spare2 = data.readByte();
            int flag = data.readByte();
            if(flag == 0) {
               buffTable[n].isRare = false;
            } else {
               buffTable[n].isRare = true;
            }

            flag = data.readByte();
            if(flag == 0) {
               buffTable[n].isGroup = false;
            } else {
               buffTable[n].isGroup = true;
            }

            buffTable[n].spare3 = data.readByte();
            buffTable[n].spare4 = data.readByte();
            buffTable[n].cooldown = data.readShort();
            buffTable[n].spare5 = data.readByte();
            buffTable[n].hitCount = data.readByte();
            // trailing text field is skipped
            data.readUTF();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadMonsters(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         equipTemplates = new Item[count];

         for(int n = 0; n < count; ++n) {
            equipTemplates[n] = new Item();
            equipTemplates[n].id = data.readShort();
            equipTemplates[n].name = data.readUTF();
            equipTemplates[n].iconFrame = data.readByte();
            equipTemplates[n].price = data.readShort();
            String[] parts = BitmapFont.split(data.readUTF(), ';');
            // Shop ids come as a ';' list of bytes.
            equipTemplates[n].shopIds = new byte[parts.length];

            for(int part = 0; part < parts.length; ++part) {
               equipTemplates[n].shopIds[part] = Byte.parseByte(parts[part]);
            }

            equipTemplates[n].hpRestore = data.readShort();
            equipTemplates[n].hpRestorePercent = data.readByte();
            equipTemplates[n].mpRestore = data.readShort();
            equipTemplates[n].mpRestorePercent = data.readByte();
            equipTemplates[n].weight = data.readShort();
            equipTemplates[n].attackGain = data.readShort();
            equipTemplates[n].defenseGain = data.readShort();
            equipTemplates[n].hpGain = data.readByte();
            equipTemplates[n].mpGain = data.readByte();
            equipTemplates[n].critGain = data.readByte();
            equipTemplates[n].dodgeGain = data.readByte();
            int flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].revives = false;
            } else {
               equipTemplates[n].revives = true;
            }

            flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].curesStatus = false;
            } else {
               equipTemplates[n].curesStatus = true;
            }

            flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].escapes = false;
            } else {
               equipTemplates[n].escapes = true;
            }

            equipTemplates[n].value = data.readShort();
            // this flag is stored inverted: 0 means it ends the turn
            flag = data.readByte();
            if(flag == 0) {
               equipTemplates[n].endsTurn = true;
            } else {
               equipTemplates[n].endsTurn = false;
            }

            equipTemplates[n].quality = data.readByte();
            equipTemplates[n].category = data.readByte();
            equipTemplates[n].description = data.readUTF();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadMaps(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         gemTemplates = new EquipDef[count];

         for(int n = 0; n < count; ++n) {
            gemTemplates[n] = new EquipDef();
            // Record layout of the equipment table that findEquip searches.
            gemTemplates[n].id = data.readShort();
            gemTemplates[n].name = data.readUTF();
            gemTemplates[n].slot = data.readByte();
            gemTemplates[n].quality = data.readByte();
            gemTemplates[n].price = data.readInt();
            String[] parts = BitmapFont.split(data.readUTF(), ';');
            gemTemplates[n].shopIds = new byte[parts.length];

            for(int part = 0; part < parts.length; ++part) {
               gemTemplates[n].shopIds[part] = Byte.parseByte(parts[part]);
            }

            int flag = data.readByte();
            if(flag == 0) {
               gemTemplates[n].unique = false;
            } else {
               gemTemplates[n].unique = true;
            }

            gemTemplates[n].attack = data.readShort();
            gemTemplates[n].kind = data.readByte();
            gemTemplates[n].defense = data.readShort();
            gemTemplates[n].speed = data.readShort();
            gemTemplates[n].magic = data.readShort();
            gemTemplates[n].luck = data.readShort();
            gemTemplates[n].hp = data.readShort();
            gemTemplates[n].crit = data.readByte();
            gemTemplates[n].dodge = data.readByte();
            gemTemplates[n].stunRate = data.readByte();
            gemTemplates[n].poisonRate = data.readByte();
            gemTemplates[n].sleepRate = data.readByte();
            gemTemplates[n].instantKillRate = data.readByte();
            gemTemplates[n].iconFrame = data.readByte();
            gemTemplates[n].requiredLevel = data.readByte();
            gemTemplates[n].rarity = data.readByte();
            gemTemplates[n].setId = data.readByte();
            gemTemplates[n].setName = data.readUTF();
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

   public void loadFormations(String path) {
      InputStream in = null;
      DataInputStream data = null;

      try {
         in = this.getClass().getResourceAsStream(path);
         data = new DataInputStream(in);
         int count = data.readInt();
         formationTable = new FrameData[count];

         for(int n = 0; n < count; ++n) {
            formationTable[n] = new FrameData();
            formationTable[n].index = data.readShort();
            formationTable[n].offset = data.readInt();
            formationTable[n].mode = data.readByte();
            formationTable[n].duration = data.readShort();
            formationTable[n].layer = data.readByte();
            // Positions and sizes come as two-column grids, transposed into parallel xs and ys,
            // widths and heights arrays.
            short[][] grid = this.parseShortGrid(data.readUTF());
            formationTable[n].xs = grid[0];
            formationTable[n].ys = grid[1];
            grid = this.parseShortGrid(data.readUTF());
            formationTable[n].widths = grid[0];
            formationTable[n].heights = grid[1];
         }
      } catch (Exception e) {
         ImageUtil.printError(e);
      } finally {
         try {
            if(data != null) {
               data.close();
               data = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

         try {
            if(in != null) {
               in.close();
               in = null;
            }
         } catch (Exception e) {
            ImageUtil.printError(e);
         }

      }

   }

    public void loadTaskTemplates(String path) {
        InputStream inputStream = null;
        DataInputStream dis = null;
        try {
            // Requirement, reward and penalty grids each become a pair of parallel arrays. The
            // streams are closed only after a successful read.
            inputStream = getClass().getResourceAsStream(path);
            dis = new DataInputStream(inputStream);

            int taskCount = dis.readInt();
            potionDefs = new PotionDef[taskCount];

            for (int i = 0; i < taskCount; i++) {
                potionDefs[i] = new PotionDef();

                potionDefs[i].id = dis.readShort();
                potionDefs[i].name = dis.readUTF();
                potionDefs[i].description = dis.readUTF();
                if (dis.readByte() == 0) {
                    potionDefs[i].isMaster = false;
                } else {
                    potionDefs[i].isMaster = true;
                }

                potionDefs[i].kind = dis.readByte();

                short[][] requirements = parseShortGrid(dis.readUTF());
                potionDefs[i].ids = requirements[0];
                potionDefs[i].values = requirements[1];

                potionDefs[i].cost = dis.readShort();
                potionDefs[i].duration = dis.readShort();

                short[][] rewards = parseShortGrid(dis.readUTF());
                potionDefs[i].rangesA = rewards[0];
                potionDefs[i].rangesB = rewards[1];

                short[][] penalties = parseShortGrid(dis.readUTF());
                potionDefs[i].amountsA = penalties[0];
                potionDefs[i].amountsB = penalties[1];

                potionDefs[i].note = dis.readUTF();
            }

            dis.close();
            inputStream.close();

        } catch (Exception e) {
            ImageUtil.printError(e);
        }
    }

    public void loadShopTemplates(String path) {
        InputStream inputStream = null;
        DataInputStream dis = null;
        try {
            inputStream = getClass().getResourceAsStream(path);
            dis = new DataInputStream(inputStream);

            int itemCount = dis.readInt();
            attributeBonuses = new ItemRecord[itemCount];

            for (int i = 0; i < itemCount; i++) {
                attributeBonuses[i] = new ItemRecord();

                // Record layout of the attribute bonus rows used by quick slots, training and
                // getStatText.
                attributeBonuses[i].type = dis.readShort();
                attributeBonuses[i].name = dis.readUTF();
                attributeBonuses[i].hp = dis.readShort();
                attributeBonuses[i].mp = dis.readShort();
                attributeBonuses[i].attack = dis.readShort();
                attributeBonuses[i].defense = dis.readShort();
                attributeBonuses[i].crit = dis.readByte();
                attributeBonuses[i].dodge = dis.readByte();
                attributeBonuses[i].qiCost = dis.readShort();
                attributeBonuses[i].description = dis.readUTF();
            }

        } catch (Exception e) {
            ImageUtil.printError(e);
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }
    }

    public void loadMonsterTemplates(String path) {
        InputStream inputStream = null;
        DataInputStream dis = null;
        try {
            inputStream = getClass().getResourceAsStream(path);
            dis = new DataInputStream(inputStream);

            int coordCount = dis.readInt();
            monsterTemplates = new PointTable[coordCount];

            for (int i = 0; i < coordCount; i++) {
                monsterTemplates[i] = new PointTable();

                monsterTemplates[i].originX = dis.readShort();
                monsterTemplates[i].originY = dis.readShort();
                monsterTemplates[i].flags = dis.readShort();

                monsterTemplates[i].rawPoints = BitmapFont.split(dis.readUTF(), ';');
                monsterTemplates[i].rawAltPoints = BitmapFont.split(dis.readUTF(), ';');

                // PointTable parses the point lists after the raw strings are read.
                monsterTemplates[i].parsePoints();
                monsterTemplates[i].parseAltPoints();
            }

        } catch (Exception e) {
            ImageUtil.printError(e);
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }
    }

    public void loadSceneTemplates(String path) {
        InputStream inputStream = null;
        DataInputStream dis = null;
        try {
            inputStream = getClass().getResourceAsStream(path);
            dis = new DataInputStream(inputStream);

            int mapCount = dis.readInt();
            roleCards = new PlayerState[mapCount];

            for (int i = 0; i < mapCount; i++) {
                roleCards[i] = new PlayerState();

                // Record layout of the role cards that heroes and the action pages use.
                roleCards[i].id = dis.readShort();
                roleCards[i].name = dis.readUTF();
                roleCards[i].description = dis.readUTF();
                roleCards[i].tags = BitmapFont.split(dis.readUTF(), ';');
                roleCards[i].bonusType = dis.readByte();
                roleCards[i].skillId = dis.readByte();
                roleCards[i].npcIndex = dis.readByte();
                roleCards[i].maxLevel = dis.readShort();
                roleCards[i].speed = dis.readShort();
            }

        } catch (Exception e) {
            ImageUtil.printError(e);
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }
    }

    public void loadComboTemplates(String path) {
        InputStream inputStream = null;
        DataInputStream dis = null;
        try {
            inputStream = getClass().getResourceAsStream(path);
            dis = new DataInputStream(inputStream);

            int itemCount = dis.readInt();
            comboTemplates = new Attributes[itemCount];

            for (int i = 0; i < itemCount; i++) {
                comboTemplates[i] = new Attributes();

                // Record layout of the set bonus rows searched by findComboTemplate.
                comboTemplates[i].id = dis.readShort();
                comboTemplates[i].level = dis.readByte();
                comboTemplates[i].categoryId = dis.readByte();
                comboTemplates[i].bonusA = dis.readShort();
                comboTemplates[i].bonusB = dis.readShort();
                comboTemplates[i].bonusC = dis.readShort();
                comboTemplates[i].bonusD = dis.readShort();
                comboTemplates[i].bonusE = dis.readShort();
                comboTemplates[i].flagA = dis.readByte();
                comboTemplates[i].flagB = dis.readByte();
                comboTemplates[i].flagC = dis.readByte();
            }

        } catch (Exception e) {
            ImageUtil.printError(e);
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }
    }

    public static SkillData findRole(int action) {
        // Linear search by code; null when absent.
        for (int i = 0; i < heroTemplates.length; i++) {
            if (heroTemplates[i].code == action) {
                return heroTemplates[i];
            }
        }

        return null;
    }

    public static ItemRecord2 findNpcTemplate(int id) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i].id == id) {
                return itemTable[i];
            }
        }

        return null;
    }

    public static ActionData findEnemy(int id) {
        for (int i = 0; i < armorDefs.length; i++) {
            if (armorDefs[i].id == id)
                return armorDefs[i];
        }

        return null;
    }

    public static SkillDescriptor findSkill(int id) {
        for (int i = 0; i < buffTable.length; i++) {
            if (buffTable[i].code == id) {
                return buffTable[i];
            }
        }

        return null;
    }

    public static Item findItem(int id) {
        for (int i = 0; i < equipTemplates.length; i++) {
            if (equipTemplates[i].id == id)
                return equipTemplates[i];
        }

        return null;
    }

    public static EquipDef findEquip(int id) {
        for (int i = 0; i < gemTemplates.length; i++) {
            if (gemTemplates[i].id == id)
                return gemTemplates[i];
        }

        return null;
    }

    public static FrameData findDrops(int mapID) {
        for (int i = 0; i < formationTable.length; i++) {
            if (formationTable[i].index == mapID) {
                return formationTable[i];
            }
        }

        return null;
    }

    public static PotionDef findTask(int id) {
        for (int i = 0; i < potionDefs.length; i++) {
            if (potionDefs[i].id == id)
                return potionDefs[i];
        }

        return null;
    }

    public void setEquipItem(int npcId, int slot, int equipID) {
        // Only slots 0 to 4; an unknown member is ignored.
        if (slot < 0 || slot >= 5)
            return;

        PlayerState2 data = findNpcById(npcId);
        if (data == null)
            return;

        data.equip(slot, findEquip(equipID));
    }

    public void unequip(int npcId, int slot) {
        PlayerState2 data = findNpcById(npcId);
        if (data == null)
            return;

        // slot -1 takes off every piece and returns it to the bag
        if (slot == -1) {
            for (int i = 0; i < player.equipment.length; i++) {
                if (data.equipment[i] != null) {
                    data.equip(i, null);
                    bag.addResource(data.equipment[i], 1);
                }
            }
        } else if (slot <= 4) {
            data.unequip(data.equipment[slot]);
        }
    }

    public void renameSkill(int skillID, String skillName) {
        // Renames a hero template found by code.
        SkillData skill = findRole(skillID);
        if (skill != null)
            skill.name = skillName;
    }

    public static Attributes findComboTemplate(ShopItem si, int proficiency) {
        // Matches the item's set id and the given proficiency level; items with set id -1 have no
        // set bonus.
        if (si.item.setId != -1) {
            for (int i = 0; i < comboTemplates.length; i++) {
                if (si.item.setId == comboTemplates[i].categoryId && proficiency == comboTemplates[i].level)
                    return comboTemplates[i];
            }
        }

        return null;
    }

    public EquipDef addBagItem(int id, int count) {
        EquipDef item = findEquip(id);
        if (item != null)
            bag.addResource(item, count);

        return item;
    }

    public int countItem(int id) {
        // Counts copies in the bag plus those worn by every party member.
        EquipDef baseItem = findEquip(id);
        if (baseItem == null)
            return 0;

        int num = bag.getResourceCount(baseItem);

        for (int i = 0; i < party.size(); i++) {
            num += ((PlayerState2) party.elementAt(i)).countSameEquip(baseItem);
        }

        return num;
    }

    public Item addEquip(int id, int count) {
        Item item = findItem(id);
        if (item != null)
            bag.addItem(item, count);

        return item;
    }

    public static int countEquip(int id) {
        Item baseItem = findItem(id);
        if (baseItem == null)
            return 0;
        else
            return bag.getItemCount(baseItem);
    }

    public void addSilver(int coins) {
        bag.addGold(coins);
    }

    public void gainScore(int coins) {
        bag.addScore(coins);
    }

    public QueuedItem getTask(int taskID) {
        // Adds the task if it is not listed and returns its entry.
        PotionDef taskDef = findTask(taskID);
        if (taskDef == null) return null;

        return acceptTask(taskDef);
    }

    public QueuedItem acceptTask(PotionDef tpl) {
        QueuedItem task = null;

        // An entry with the same id is returned unchanged.
        for (int i = 0; i < globalList.size(); i++) {
            QueuedItem tmp = (QueuedItem)globalList.elementAt(i);
            if (tmp.item.id == tpl.id) {
                task = tmp;
                break;
            }
        }

        if(task != null) {
            return task;
        }

        task = new QueuedItem(tpl);

        // master tasks go to the front, others right after the last master task
        int insertSign = 0;
        // Example: in [M, A, B] with only M a master, insertSign is 1, so a new ordinary task
        // lands before A and a new master at the front.
        for (int i = 0; i < globalList.size(); i++) {
            QueuedItem tmp = (QueuedItem)globalList.elementAt(i);

            if (tmp.item.isMaster) {
                insertSign = i + 1;
            }
        }

        System.err.println("bMaster:" + task.item.isMaster);
        System.err.println("taskSign:" + insertSign);
        if (task.item.isMaster) {
            globalList.insertElementAt(task, 0);
        } else {
            globalList.insertElementAt(task, insertSign);
        }

        return task;
    }

    public void updateTask(int taskID, boolean showDialog) {
        // Shows the update message and pauses only when asked and the task exists.
        QueuedItem task = getTask(taskID);
        if (showDialog && task != null) {
            showMessage("更新任务：" + task.item.name, (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public QueuedItem findActiveTask(int taskID) {
        // Removes the task from the list and returns it; script opcode 88.
        PotionDef taskDef = findTask(taskID);
        if (taskDef == null) return null;

        return abandonTask(taskDef);

    }

    public QueuedItem abandonTask(PotionDef tpl) {

        for (int i = 0; i < globalList.size(); i++) {
            QueuedItem tmp = (QueuedItem)globalList.elementAt(i);
            if (tmp.item.id == tpl.id) {
                globalList.removeElementAt(i);
                return tmp;
            }
        }

        return null;
    }

    public QueuedItem markTaskAccepted(int taskID) {

        QueuedItem task = findTaskState(taskID);
        if(task != null) {
            // State 1 marks a task accepted; markTaskDone sets 2.
            task.state = 1;
        }
        return task;
    }

    public QueuedItem markTaskDone(int taskID) {

        QueuedItem task = findTaskState(taskID);
        if(task != null) {
            task.state = 2;
        }
        return task;
    }

    public void completeTask(int taskID, boolean showDialog) {
        QueuedItem task = markTaskDone(taskID);
        if (showDialog && task != null) {
            showMessage("完成任务：" + task.item.name, (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public QueuedItem findTaskState(int taskID) {
        for (int i = 0; i < globalList.size(); i++) {
            QueuedItem tmp = (QueuedItem)globalList.elementAt(i);
            if (tmp.item.id == taskID) {
                return tmp;
            }
        }

        return null;
    }

    public byte getTaskState(int taskID) {
        // -1 when the task is not listed.
        QueuedItem task = findTaskState(taskID);
        if(task == null)
            return -1;
        else
            return task.state;
    }

    public void clearSprites() {
        units.removeAllElements();
        sprites.removeAllElements();
    }

    public void addSprite(GameObject sprite) {
        sprites.addElement(sprite);
    }

    public void addPartyMember(int id) {
        // Members already in the party are ignored. A departed member is brought back from
        // enemyUnits with its stats, otherwise a new one is built; unknown ids throw.
        boolean memberExist = false;
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 m = (PlayerState2) party.elementAt(i);
            if (m.frameIndex == id) {
                memberExist = true;
                break;
            }
        }
        if (memberExist) {
            return;
        }

        SkillData data = findRole(id);
        if (data == null)
            throw new RuntimeException("No Such SortID: " + id);

        PlayerState2 member = null;
        boolean retrieved = false;
        if (!enemyUnits.isEmpty()) {
            for (int i = 0; i < enemyUnits.size(); i++) {
                PlayerState2 m = (PlayerState2)enemyUnits.elementAt(i);
                if (m.frameIndex == id) {
                    member = m;
                    enemyUnits.removeElementAt(i);
                    retrieved = true;
                    break;
                }
            }
        }
        if (!retrieved) {
            member = new PlayerState2(data);
        }

        // Non-leader members are placed just above the leader, made visible and face 1.
        if (id > 0) {
            member.reload();
            member.setPosition(player.posX, player.posY - id);
            member.invincible = false;
            member.setDirection((byte) 1);
        }

        party.addElement(member);
        addSprite(member);
    }

    public void registerMember(PlayerState2 member) {
        // Adds the member unless one with the same frame index is listed.
        boolean memberExist = false;
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 m = (PlayerState2) party.elementAt(i);
            if (m.frameIndex == member.frameIndex) {
                memberExist = true;
                break;
            }
        }
        if (memberExist) {
            return;
        }

        party.addElement(member);
    }

    public void removePartyMember(int memberID, int slot) {
        boolean memberExist = false;
        int index = 0;
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 m = (PlayerState2) party.elementAt(i);
            if (m.frameIndex == memberID) {
                memberExist = true;
                index = i;
                break;
            }
        }
        if (!memberExist) {
            return;
        }

        // The member moves to enemyUnits with its stats and its sprite is removed.
        PlayerState2 member = (PlayerState2) party.elementAt(index);

        if (slot == -1) {
            for (int i = 0; i < player.equipment.length; i++) {
                if (member.equipment[i] != null) {
                }
            }
        } else {
            for (int i = 0; i < player.equipment.length; i++) {
            }
        }

        enemyUnits.addElement(member);
        removeSpriteById(member.frameIndex);

        party.removeElementAt(index);
    }

    public Actor findNpcSprite(int npcId) {
        // 0 is always the leader. Other ids are searched newest first, and a frozen match counts
        // as missing.
        if (npcId < 0) {
            return null;
        } else if (npcId == 0) {
            return player;
        } else {
            for (int i = sprites.size() - 1; i >= 0; i--) {
                GameObject npc = (GameObject) sprites.elementAt(i);
                if (npc == null || !(npc instanceof Actor))
                    continue;
                if (((Actor) npc).frameIndex == npcId) {
                    if (((Actor) npc).frozen) {
                        System.out.println("Npc Is Deleted: " + npcId);
                        return null;
                    } else {
                        return (Actor) npc;
                    }
                }
            }

            System.out.println("No Such Npc: " + npcId);
            return null;
        }
    }

    public void removeSpriteById(int npcID) {
        // Removes every party-type sprite with that frame index, walking backwards so removals do
        // not shift unvisited entries.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            GameObject npc = (GameObject) sprites.elementAt(i);
            if (npc instanceof PlayerState2) {
                if (npcID == ((PlayerState2) npc).frameIndex) {
                    sprites.removeElementAt(i);
                }
            }
        }
    }

    public void removeTempSprites() {
        // Removes every sprite whose frame index is -20.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            GameObject npc = (GameObject) sprites.elementAt(i);
            if (npc.frameIndex == -20) {
                sprites.removeElementAt(i);
            }
        }
    }

    public void removeSprite(Actor sprite) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (((GameObject)sprites.elementAt(i)).frameIndex == sprite.frameIndex) {
                sprites.removeElementAt(i);
            }
        }
    }

    public void removeNpcSprites(Actor npc) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            GameObject sprite = (GameObject) sprites.elementAt(i);
            if (sprite.frameIndex == npc.frameIndex) {
                sprites.removeElementAt(i);
            }
        }
    }

  public boolean addObjectBySortId(int i, int sortId, byte idx, int x, int y, String saveCode) {
    // Unknown sort ids throw. Sort ids 46, 59 and 33 are skipped when the flag named by their save
    // tag is already set, so collected objects stay gone.
    ItemRecord2 item = findNpcTemplate(sortId);
    if (item == null) {
      throw new RuntimeException((new StringBuffer()).append("No Such SortID: ")
          .append(sortId).toString());
    }
    if ((sortId == 46 || sortId == 59 || sortId == 33) && isObjectFlagSet(saveCode, sortId)) {
      return false;
    }
    else {
      return addObject(i, item, idx, x, y, saveCode);
    }
  }

  public boolean isObjectFlagSet(String s, int i) {
    if (s != null) {
      // The tag number starts at character 2: "b~12" gives 12, the same index parseObjectTag
      // stores. Sort id 59 reads unlockedLevels, 46 movedFlags, anything else unlockedSkills.
      int j = Integer.parseInt(s.substring(2));
      if (i == 59) {
        return unlockedLevels[j];
      }
      if (i == 46) {
        return movedFlags[j];
      } else {
        return unlockedSkills[j];
      }
    }
    return false;
  }

  public boolean addObject(int i, ItemRecord2 item, byte idx, int x, int y, String saveCode) {
    // A tag that is not a flag tag becomes the actor's script text.
    Actor actor = new Actor(i, item, x, y, idx);
    int k = parseObjectTag(saveCode, actor);
    if (k == 1) {
      setObjectText(actor, saveCode);
    }
    addSprite((GameObject) actor);
    return actor.accepted;
  }

  // Tags starting with 'b', 's' or 'd' carry a delay after '~'; any other tag is the actor's text
  public int parseObjectTag(String s, Actor actor) {
    if (s == null ||
        s == null) {
      return -1;
    }
    if ('b' == s.charAt(0)) {
      actor.templateIndex = Integer.parseInt(BitmapFont.split(s, '~')[1]);
      return 0;
    }
    if ('s' == s.charAt(0)) {
      actor.templateIndex = Integer.parseInt(BitmapFont.split(s, '~')[1]);
      return 0;
    }
    if ('d' == s.charAt(0)) {
      actor.templateIndex = Integer.parseInt(BitmapFont.split(s, '~')[1]);
      return 0;
    } else {
      return 1;
    }
  }

  public void showMessage(String s, byte maxLines) {
    showMessage(s, (byte) 1, maxLines, false);
  }

  public void showMessage(String s, byte b, byte maxLines,
                          boolean showIcon) {
    showMessage(s, b, maxLines, showIcon, false);
  }

  public void showMessage(String s, byte maxLineCount,
                          byte b,
                          boolean showIcon, boolean pauseGame) {
    // Layout 0 fits up to five lines and scrolls beyond; 2 fits up to 310 px; 1 is a fixed 270 px
    // scroll; 3 fits all lines.
    TextBox textbox = new TextBox(s, 220, Screen.largeFont, textStyle, maxLineCount);
    if (b == 0) {

      int linesOnPage = 5;
      if (textbox.getLineCount() <= linesOnPage) {
        textbox.setViewport(Screen.largeFont.getHeight() * textbox.getLineCount(), Screen.largeFont.getHeight(), 0);
      } else {
        textbox.setViewport(Screen.largeFont.getHeight() * linesOnPage, Screen.largeFont.getHeight(), 2);
      }
    } else if (b == 2) {
      if (Screen.largeFont.getHeight() * textbox.getLineCount() > 310) {
        textbox.setViewport(310, Screen.largeFont.getHeight(), 2);
      } else {
        textbox.setViewport(Screen.largeFont.getHeight() * textbox.getLineCount(), Screen.largeFont.getHeight(), 0);
      }
    } else if (b == 1) {
      textbox.setViewport(270, Screen.largeFont.getHeight(), 2);
    } else if (b == 3) {
      textbox.setViewport(Screen.largeFont.getHeight() * textbox.getLineCount(), Screen.largeFont.getHeight(), 0);
    }
    // When a box is already open, this one waits in the queue with its three flags.
    if (dialogPanel2 == null) {
      dialogPanel2 = textbox;
      dialogType = b;
      showDialogIcon = showIcon;
      dialogFlash = pauseGame;
      if (dialogFlash) {
        dialogPanel2.setMode(2);
      }
    } else {
      queuedMessages.addElement(textbox);
      queuedMessageFlags.addElement(new Byte(b));
      queuedMessageFlags.addElement(new Boolean(showIcon));
      queuedMessageFlags.addElement(new Boolean(pauseGame));
    }
    // The return screen is kept when a box opens over another box; autoMove forces a return to the
    // shop.
    if (screenState != 9) {
      defaultState = screenState;
    }
    if (autoMove) {
      defaultState = 30;
    }
    screenState = 9;
    System.out.println((new StringBuffer()).append("preMessageState   ").append(defaultState).toString());
  }

  public void updateScrollText() {
    // The first press finishes the slide-in, the next shows the next two rows. Past the end, the
    // dialog closes to the map and the script resumes.
    if (choiceList == null) {
      return;
    }
    if (isLeftHeld() ||
        isDownHeld()) {
      if (!slideDone) {
        slideDone = true;
        return;
      }
      cooldown += 2;
      if (cooldown >= choiceList.getRowCount()) {
        dialogSprite = null;
        choiceList.finish();
        Screen.clearKeys();
        savedState3 = screenState;
        screenState = 5;
        resumeScript();
      } else {
        resetScrollText();
      }
    }
  }

  public void resetScrollText() {
    // Each of the two rows takes its width / barStepWidth frames; a missing row takes none.
    slideDuration = 0;
    for (int i = 0; i < 2; i++) {
      if (cooldown + i >= choiceList.getRowCount()) {
        rowHeights[i] = 0;
      } else {
        rowHeights[i] = choiceList.getWidthAt(cooldown + i) / barStepWidth;
      }
      slideDuration += rowHeights[i];
    }

    slideTimer = 0;
    slideDone = false;
  }

  public void updateNextScrollText() {
    // After the last page the next queued list message and its title are shown. With none left the
    // list closes and the battle's messagesPending flag is cleared.
    if (itemList2 == null) {
      return;
    }
    if (isLeftHeld() ||
        isDownHeld()) {
      if (!listDone) {
        listDone = true;
        return;
      }
      listStart += 2;
      if (listStart >= itemList2.getRowCount()) {
        itemList2.finish();
        Screen.clearKeys();
        if (!pendingMessages.isEmpty()) {
          itemList2 = (ItemList) pendingMessages.firstElement();
          pendingMessages.removeElementAt(0);
          listTitle = (String) pendingMessageTitles.firstElement();
          pendingMessageTitles.removeElementAt(0);
          listStart = 0;
          resetNextScrollText();
        } else {
          pendingMessageTitles = null;
          itemList2 = null;
          listTitle = null;
          BattleScene.messagesPending = false;
          return;
        }
      } else {
        resetNextScrollText();
      }
    }
  }

  public void resetNextScrollText() {
    listDuration = 0;
    for (int i = 0; i < 2; i++) {
      if (listStart + i >= itemList2.getRowCount()) {
        listRowHeights[i] = 0;
      } else {
        listRowHeights[i] = itemList2.getWidthAt(listStart + i) / baseWidth;
      }
      listDuration += listRowHeights[i];
    }

    listTimer = 0;
    listDone = false;
  }

  public void updateMessageBox() {
    // Boxes with the icon close only with key code 11, others with key code 10 or left. The next
    // queued box takes its type, icon and flash flags in that order from queuedMessageFlags.
    if (dialogPanel2 != null) {
      boolean flag = false;
      if (showDialogIcon) {
        if (Screen.consumeKey(11, true)) {
          flag = true;
        }
      } else if (Screen.consumeKey(10, true) ||
          isLeftHeld()) {
        flag = true;
      }

      if (flag) {
        dialogPanel2 = null;
        if (queuedMessages.isEmpty()) {
          savedState3 = screenState;
          screenState = defaultState;
          resumeScript();
        } else {
          dialogPanel2 = (TextBox) queuedMessages.firstElement();
          queuedMessages.removeElementAt(0);
          dialogType = ((Byte) queuedMessageFlags.firstElement()).byteValue();
          queuedMessageFlags.removeElementAt(0);
          showDialogIcon = ((Boolean) queuedMessageFlags.firstElement()).booleanValue();
          queuedMessageFlags.removeElementAt(0);
          dialogFlash = ((Boolean) queuedMessageFlags.firstElement()).booleanValue();
          queuedMessageFlags.removeElementAt(0);
          if (dialogFlash) {
            dialogPanel2.setMode(2);
          }
        }
      }
    }
  }

  public static ActionFile loadAnimation(String path, String name, String images[]) {
    // Builds path + name + ".a2" and one image path per name with imageExt.
    String s1 = (new StringBuffer()).append(path).append(name).append(".a2").toString();
    String s2[] = new String[images.length];
    for (int i = 0; i < s2.length; i++) {
      s2[i] = (new StringBuffer()).append(path).append(images[i]).append(imageExt).toString();
    }
    return ActionFile.loadWithImageNames(s1, s2);
  }

  public void startSelection(int targetMode) {
    // state 11 waits targetMode frames in updateExitTimer.
    Screen.clearKeys();
    cursorX = 0;
    cursorY2 = targetMode;
    screenState = 11;
  }

  public void setCellLabel(int x, int y, String label) {
    // A null or empty label clears the cell.
    Integer index = new Integer(y * camera.mapWidth + x);
    if (label == null) {
      cacheTable.remove(index);
      return;
    }
    if (label.length() == 0) {
      cacheTable.remove(index);
      return;
    } else {
      cacheTable.put(index, label);
      return;
    }
  }

  public void setCellLabels(int a, int b, int i, int j, String s) {
    // Labels every cell in the inclusive rectangle.
    for (int x = a; x <= i; x++) {
      for (int y = b; y <= j; y++) {
        setCellLabel(x, y, s);
      }

    }
  }

  public String getCellLabel(int x, int y) {
    Integer index = new Integer(y * camera.mapWidth + x);
    return (String) cacheTable.get(index);
  }

  public void setObjectLabel(int i, String s) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      setObjectText(actor, s);
    }
  }

  public void setObjectText(Actor actor, String s) {
    // An empty string is stored as null, so the object has no script.
    if (s != null &&
        s.length() == 0) {
      s = null;
    }
    actor.text = s;
  }

  public void setObjectKind(int i, int j) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.kind = j;
    }
  }

  public void setDisplayParams(int x, int y, boolean visibleFlag,
                               boolean updateMap) {
    // Sets a camera cell flag and records the change in itemList when updateMap is set.
    if (camera == null) {
      return;
    }
    camera.setFlag(x, y, visibleFlag);
    if (updateMap) {
      int ai[] = new int[3];
      ai[0] = x;
      ai[1] = y;
      ai[2] = visibleFlag ? 1 : 0;
      itemList.addElement(ai);
    }
  }

  public void setCellFlag(int x, int y, boolean visibleFlag) {
    setDisplayParams(x, y, visibleFlag, true);
  }

  public void setCellFlags(int x, int y, int y2, int x2, boolean visibleFlag) {
    // x runs from x to y2 and y from y to x2, both inclusive.
    for (int m = x; m <= y2; m++) {
      for (int i = y; i <= x2; i++) {
        setCellFlag(m, i, visibleFlag);
      }
    }
  }

  public void setScriptName(String scriptName) {
    // Example: "start" becomes "start.s". A name containing ".s" anywhere is kept as is.
    pendingScript = scriptName;
    if (pendingScript != null) {
      if (pendingScript.indexOf(".s") < 0) {
        pendingScript = (new StringBuffer()).append(pendingScript).append(".s").toString();
      }
    }
  }

  public boolean pauseScript() {
    // Records the screen the script waits on, for resumeScript to compare with savedState3.
    if (menu != null) {
      previousState3 = screenState;
      menu.pause();
      System.out.println((new StringBuffer()).append("Script Pause: ")
          .append(previousState3).toString());
      return true;
    } else {
      return false;
    }
  }

  public boolean resumeScript() {
    System.out.println((new StringBuffer()).append("Script Continue: ")
        .append(savedState3).append(" - ")
        .append(previousState3).toString());
    if (menu != null && mode == 2 && savedState3 == previousState3) {
      menu.resume();
      return true;
    } else {
      return false;
    }
  }

  public boolean stopScript() {
    if (menu != null) {
      menu.stop();
      return true;
    } else {
      return false;
    }
  }

  public void startScene(String title) {
    // Resets everything scene-specific, re-adds the party and companion, picks a tip and enters
    // the loading screen (state 4).
    Screen.imageCache.clear();
    clearEffects();
    clearMessages();
    clearSprites();
    setPendingCommand((String) null);
    setTargetName((String) null);

    focusActor = null;
    WeatherEffect.setType((byte) 0);
    setOverlay(0, 65);
    titleText = title;
    refreshSkillLevels();
    // Followers restart their path from the leader.
    pendingRemovals.removeAllElements();
    for (int i = 0; i < party.size(); i++) {
      PlayerState2 p = (PlayerState2) party.elementAt(i);
      if (i > 0) {
        p.historyIndex = 0;
        p.setDirection(((PlayerState2) player).facing);
      }
      p.invincible = false;
      addSprite((GameObject) p);
    }

    if (currentDialog != null) {
      currentDialog.invincible = false;
      addSprite((GameObject) currentDialog);
    }
    updateFlyState(hasPet);
    skillPool.removeAllElements();
    cacheTable.clear();
    lastCellX = -1;
    lastCellY = -1;
    canFly = true;
    hasFlag2 = true;
    hasFlag3 = true;
    confirmEnabled = true;
    itemList.removeAllElements();
    attackCounter = 0;
    Screen.clearKeys();
    player.reset();
    // lastText becomes the running script, so a save taken in this scene runs it again.
    lastText = currentScript;
    String tip = tipTexts[ImageUtil.randomInRange(0, tipTexts.length)];
    helpLines = Screen.largeFont.wrapText(tip, 220);
    screenState = 4;
  }

  public void restoreScene() {
    // Applies a loaded save or a saveAndShowDialog snapshot, snaps the camera, places the
    // companion 30 px up and left of the leader, and enters the map screen.
    Screen.clearKeys();
    if (hasSavedScene) {
      hasSavedScene = false;
      player.setDirection(savedDirection);
      player.setPosition(mapOffsetX, mapOffsetY);
      cameraY = mapHeight;
      cameraX = mapWidth;
    }
    if (isResuming) {
      isResuming = false;
      player.setDirection(savedState);
      player.setPosition(savedX, savedY);
      cameraY = maxTurns;
      cameraX = pendingAction;
      updateFlyState(hasPet);
    }
    player.updateFrameTarget(true);
    player.setPaused(false);
    updateCamera(player, true);
    if (currentDialog != null) {
      currentDialog.posX = player.posX - 30;
      currentDialog.posY = player.posY - 30;
    }
    tickCount = 0;
    collectVisibleSprites();
    screenState = 5;
  }

  public void loadMap(String path) {
    // Creates the 240x320 camera on first use. updateFlyState(false) runs on map "100" or while
    // walking, true while flying.
    if (camera == null) {
      camera = new Camera(240, 320);
    }
    if (path.equals("100")) {
      paused = true;
      dirty = hasPet;
      updateFlyState(false);
    } else {
      paused = false;
      if (player.walking) {
        updateFlyState(false);
      } else {
        updateFlyState(true);
      }
    }
    sceneKey = path;
    camera.setMap(path, true);
    pauseScript();
  }

  public void placePlayer(int x, int y, byte dir) {
    player.posX = x;
    player.posY = y;
    player.reset();
    player.setDirection(dir);
  }

  public void placeParty(int x, int y, byte dir) {
    // Stacks the members on the spot, each one pixel higher than the one before.
    for (int i = 0; i < party.size(); i++) {
      PlayerState2 p = (PlayerState2) party.elementAt(i);
      p.posX = x;
      p.posY = y - i;
      p.reset();
      p.setDirection(dir);
    }
  }

  public void addObjectOrPause(int i, int sortId, byte idx, int x,
                               int y, String saveCode) {
    // Pauses the script when the object is skipped or not accepted.
    if (!addObjectBySortId(i, sortId, idx, x, y, saveCode)) {
      pauseScript();
    }
  }

  public void moveTo(int tx, int ty, int cx, int cy, boolean setCurrent) {
    // Camera pan to tx, ty at cx, cy per frame in state 6. setCurrent saves the current centre for
    // startMoveAt.
    moveMode = 0;
    maxLines = tx;
    cursorY = ty;
    stepX = cx;
    menuScroll = cy;
    if (setCurrent) {
      lineOffset = curX;
      lineCount = curY;
    }
    focusActor = null;
    screenState = 6;
    pauseScript();
  }

  public void startWalk(int tx, int ty, int step, boolean setCurrent) {
    // Fixed pan of step frames, moving tx, ty per frame.
    moveMode = 1;
    stepX = tx;
    menuScroll = ty;
    lineStep = step;
    lineCursor = 0;
    if (setCurrent) {
      lineOffset = curX;
      lineCount = curY;
    }
    focusActor = null;
    screenState = 6;
    pauseScript();
  }

  public void startMoveAt(int cx, int cy, boolean useDirection) {
    // Pans back to the centre last saved by a setCurrent call.
    moveMode = 0;
    maxLines = lineOffset;
    cursorY = lineCount;
    stepX = cx;
    menuScroll = cy;
    if (useDirection) {
      lineOffset = curX;
      lineCount = curY;
    }
    focusActor = null;
    screenState = 6;
    pauseScript();
  }

  public void showDialog(String title, String message, int i, int j) {
    // A non-zero j loads the head_<|j|> portrait images and action; a positive j puts the portrait
    // bottom left. The box width rounds down to whole characters, for example 220 with 16 px
    // characters gives 208.
    rewardAmount = i;
    boxBottom = false;
    if (j != 0) {
      if (j > 0) {
        boxBottom = true;
      }
      Image aimage[] = new Image[2];
      int k = Math.abs(j);
      aimage[0] = resourcePack.getImage((new StringBuffer()).append("/head_").append(k).append(imageExt).toString());
      aimage[1] = resourcePack.getImage((new StringBuffer()).append("/head_").append(k).append("y").append(imageExt).toString());
      dialogSprite = ActionFile.loadFromBytes(resourcePack.getBytes((new StringBuffer()).append("/head_").append(k).append(".a2").toString()), aimage);
    }
    boxText = title;
    boxWidth2 = 220;
    if (boxWidth2 % Screen.largeFont.getWidth() != 0) {
      boxWidth2 = (boxWidth2 / Screen.largeFont.getWidth()) * Screen.largeFont.getWidth();
    }
    if (choiceList == null) {
      choiceList = new ItemList(message, boxWidth2, Screen.largeFont, defaultColor, null);
    } else {
      choiceList.setText(message);
    }
    cooldown = 0;

    blinking2 = false;
    // The first blink comes after a random 5 to 15 frames.
    blinkInterval = ImageUtil.randomInRange(5, 15);
    blinkDuration = 0;
    blinkElapsed = 0;
    barStepWidth = Screen.largeFont.getWidth();
    resetScrollText();
    screenState = 7;
    pauseScript();
  }

  public void showMessageAndPause(String s, byte maxLines, byte b,
                                  boolean showIcon, boolean pauseGame) {
    showMessage(s, maxLines, b, showIcon, pauseGame);
    pauseScript();
  }

  public void setCursorTo(int x, int y, boolean setCurrent) {
    // Moves the view centre straight to x, y with no pan.
    focusActor = null;
    if (setCurrent) {
      lineOffset = curX;
      lineCount = curY;
    }
    curX = x;
    curY = y;
    centerCameraOn(curX, curY);
    camera.setPosition(cameraX, cameraY);
  }

  public void centerOnUnit(int i, boolean setCurrent) {
    Actor actor = findNpcSprite(i);
    centerOnActor(actor, setCurrent);
  }

  public void centerOnActor(Actor actor, boolean setCurrent) {
    // Centres on the middle of the actor.
    if (actor != null) {
      setCursorTo(actor.posX + (actor.width >> 1),
          actor.posY + (actor.height >> 1),
          setCurrent);
    }
  }

  public void startSelectionIfIdle(int targetMode) {
    // Does nothing while a wait is already running.
    if (screenState != 11) {
      startSelection(targetMode);
      pauseScript();
    }
  }

  public void setActorDirection(int i, byte dir) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.setDirection(dir);
    }
  }

  public void setActorInvincible(int i, boolean invincible) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.invincible = invincible;
    }
  }

  public void activateActor(int i, boolean silent) {
    // Freezes and hides the actor, and the next collectVisibleSprites drops it from the scene.
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.frozen = true;
      actor.invincible = true;
      if (!silent) {
        actor.refresh();
      }
    }
  }

  public void setActorPosition(int i, int x, int y, byte dir) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.setPosition(x, y);
      actor.setDirection(dir);
    }
  }

  public void setActorPositionOf(int i, int k, byte dir) {
    Actor actor = findNpcSprite(k);
    if (actor != null) {
      setActorPosition(i, actor.posX, actor.posY, dir);
    }
  }

  public void setActorAnim(int i, byte animIndex, byte dir, int frame) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.setDirection(dir);
      actor.setAnim(animIndex, true, frame);
    }
  }

  // animCode packs the animation index and the direction (4 directions per animation)
  public void setActorAnimIndex(int i, int animCode, int frame) {
    // Example: code 9 gives animation 2, direction 1.
    setActorAnim(i, (byte) (animCode / 4), (byte) (animCode % 4), frame);
  }

  public void linkActors(int i, int j) {
    Actor actor = findNpcSprite(i);
    Actor actor1 = findNpcSprite(j);
    if (actor != null &&
        actor1 != null) {
      actor.followTarget(actor1);
    }
  }

  public void setActorState(int i, byte col, int state) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.setState(col, state);
    }
  }

  public void setActorStep(int i, int k, int step, int m) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.setStep(k, step, m);
    }
  }

  public void setActorPalette(int i, int k, int m, int n) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      actor.setPalette(k, m, n);
    }
  }

  public void showTaskAndPause(int questId, boolean existing) {
    showTaskDialog(questId, existing);
    pauseScript();
  }

  public void showChoiceAndPause(String message, String options[], boolean existing) {
    showChoiceDialog(message, options, existing);
    pauseScript();
  }

  public void showSilverChange(int i, boolean withMessage) {
    // Zero does nothing; a negative amount shows a loss message.
    if (i == 0) {
      return;
    }
    addSilver(i);
    if (withMessage) {
      String s;
      if (i < 0) {
        s = (new StringBuffer()).append(lossHeader).append(Math.abs(i)).append(silverLabel).toString();
      } else {
        s = (new StringBuffer()).append(gainLabel).append(i).append(silverLabel).toString();
      }
      showMessage(s, (byte) 0, (byte) 0, false);
      if (!isMenuOpen) {
        pauseScript();
      }
    }
  }

  public void showItemChange(int i, int j, boolean showDialog) {
    // The item's quality picks the colour markup around its name.
    Item item = addEquip(i, j);
    if (showDialog && item != null) {
      String s;
      if (j < 0) {
        s = (new StringBuffer()).append(lossHeader)
            .append(GameMenu.colorMarkupTags[item.quality])
            .append(item.name).append(" \u00d7 ").append(-j).append("</c>")
            .toString();
      } else {
        s = (new StringBuffer()).append(gainLabel)
            .append(GameMenu.colorMarkupTags[item.quality])
            .append(item.name).append(" \u00d7 ").append(j).append("</c>")
            .toString();
      }
      showMessage(s, (byte) 0, (byte) 0, false);
      if (!isMenuOpen) {
        pauseScript();
      }
    }
  }

  public void showEquipSetDialog(int item, int i, int j) {
    // Adds the item and shows its set panel with quality colour, required rank (requiredLevel /
    // 10) and bonuses in state 37. returnState keeps the screen it came from.
    loadEquipAssets(j);
    int k = 128;
    int l = 59;
    int i1 = Screen.largeFont.getHeight() + 2;
    EquipDef ag1 = addBagItem(item, i);
    ShopItem be1 = new ShopItem(ag1, 1);
    tabIndex = ag1.quality;
    statusText = ag1.name;
    battleTarget = new TextBox((new StringBuffer())
        .append(GameMenu.colorMarkupTags[tabIndex])
        .append("\uFF08\u5957\u88c5\uFF09\uFF08\u9700")
        .append(GameMenu.fighterRanks[be1.item.requiredLevel / 10])
        .append("\uFF09 </c>\n")
        .append(be1.describeBonuses()).toString(), k,
        Screen.largeFont, defaultPalette, (byte) 1);
    battleTarget.setViewport(l, i1, 1);
    if (screenState != 37) {
      returnState = screenState;
    }
    screenState = 37;
    pauseScript();
  }

  public void loadEquipAssets(int frame) {
    // Loads the set animation and title images, and sets the animation to loop over the frames of
    // the chosen action.
    String images[] = { "shenqi", "y" };
    battle = loadAnimation(actionPath, "shenqi", images);
    biaoImage = resourcePack.getImage((new StringBuffer())
        .append("/biao").append(imageExt).toString());
    Image aimage[] = new Image[1];
    aimage[0] = resourcePack.getImage((new StringBuffer())
        .append("/biaoti").append(imageExt).toString());
    titleAnim = ActionFile.loadFromBytes(resourcePack.getBytes("/biaoti.a2"), aimage);
    selectedIndex4 = frame;
    portraitFrame = 0;
    progress = battle.frames[frame].size;
  }

    public void showPrizeMessage(int itemId, int count, boolean show) {
        // Same as showItemChange, but for resources.
        EquipDef item = addBagItem(itemId, count);
        if (show && item != null) {
            String msg;
            if (count < 0) {
                msg = lossHeader + GameMenu.colorMarkupTags[item.quality] + item.name + "  \u00d7 " + (-count) + "</c>";
            } else {
                msg = gainLabel + GameMenu.colorMarkupTags[item.quality] + item.name + "  \u00d7 " + count + "</c>";
            }
            showMessage(msg, (byte) 0, (byte) 0, false);
            if (!isMenuOpen) {
                pauseScript();
            }
        }
    }

    public void showSkillLearnMessage(int memberId, int skillId, boolean show) {
        // Unknown members are ignored.
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        SkillDescriptor skill = findSkill(skillId);
        if (skill != null) {
            member.insertEffect(skill);
        }
        if (show) {
            showMessage(member.template.name + learnSkillText + skill.name,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void showSkillRemoveMessage(int memberId, int skillId, boolean show) {
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        SkillDescriptor skill = findSkill(skillId);
        if (skill != null) {
            member.removeEffect(skill);
        }
        if (show) {
            showMessage(member.template.name + removeSkillLabel + skill.name,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void setFighterLevel(int memberId, int level, boolean messageFlag, boolean keepEffectsFlag) {
        // Adds the given number of levels and can announce them.
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        member.addLevels(level, keepEffectsFlag);
        if (messageFlag) {
            showMessage(member.template.name + levelUpLabel + level,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void showLevelUpMessage(int memberId, int exp, boolean show) {
        // Adds experience. When it is enough, all pending levels apply at once, skills are rebuilt
        // and HP and MP restored.
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        member.addExp(exp);
        if (member.canLevelUp()) {
            int ups = member.countLevelUps();
            member.addLevels(ups, false);
            member.rebuildEffects();
            member.applyInitialEffects();
            member.restoreHpMp();
        }
        if (show) {
            showMessage(member.template.name + expGainedLabel + exp,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void resetFighter(int memberId, int slot) {
        // Resets the member to its template at the given level.
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        member.resetFromTemplate();
        member.setLevel(slot);
        member.applyInitialEffects();
    }

    public void setFlying(boolean fly) {
        // Flying swaps the leader to the n_fei sprite, sets dizzy (which the rest of the class
        // treats as flying) and sets the fly variable to 1. Landing restores the template's map
        // sprite.
        try {
            if (fly) {
                player.clearSprite();
                String name = "n_fei";
                String[] args = serverTag;
                player.loadSprite(name, args);
                player.resetAnimation();
                player.setPaused(false);
                ((PlayerState2) player).walking = false;
                player.dizzy = true;
                Menu.setVariable("fly", 1);
                updateFlyState(false);
            } else {
                player.clearSprite();
                player.loadSprite(heroTemplates[0].mapAction, heroTemplates[0].mapImages);
                player.resetAnimation();
                player.setPaused(true);
                ((PlayerState2) player).walking = true;
                player.dizzy = false;
                Menu.setVariable("fly", 0);
                if (paused) {
                    updateFlyState(false);
                } else {
                    updateFlyState(true);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void updateFlyState(boolean flying) {
        // Stores the flag in hasPet. Gathering is skipped when landing while the fight menu (state
        // 8) is open.
        hasPet = flying;
        if (flying) {
            // party members gather on the player's position
            for (int i = 1; i < party.size(); i++) {
                PlayerState2 member = (PlayerState2) party.elementAt(i);
                member.posX = player.posX;
                member.posY = player.posY;
            }
            resetUnits(true);
        } else if (screenState != 8) {
            resetUnits(false);
        }
    }

    public void refreshFighters() {
        // Restores HP and MP of every party member.
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 member = (PlayerState2) party.elementAt(i);
            member.restoreHpMp();
        }
    }

    public void setTargetName(String name) {
        // A null name clears the pending event script.
        if (name == null) {
            hasTarget = false;
        } else
            hasTarget = true;
        targetName = name;
    }

    public void changeStateTo(byte state) {
        // Opens a shop page in the fight menu (state 8) and pauses the script until it closes.
        fightScreen.openShop(state, false);
        previousState = screenState;
        screenState = 8;
        pauseScript();
    }

    public void changeStateAndRun(byte state) {
        // Opens the fight menu at the given page and marks it as opened by script.
        isScripted = true;
        fightScreen.openAt(state);
        previousState = screenState;
        screenState = 8;
        pauseScript();
    }

    public void resetState() {
        // Opens the story offer and pauses the script.
        showPromo((byte) 0);
        pauseScript();
    }

    public void setSoundOn(boolean on) {
        isSoundOn = on;
    }

    public void setMusicMode(byte value) {
        difficulty = value;
    }

    public void saveAndShowDialog(String text) {
        // Snapshots the scene, then runs another script; restoreSavedState comes back to it.
        savedText = lastText;
        savedX = player.posX;
        savedY = player.posY;
        savedState = ((PlayerState2) player).facing;
        maxTurns = cameraX;
        pendingAction = cameraY;
        isInDialog = true;
        setScriptName(text);
    }

    public void restoreSavedState() {
        // Runs the saved script again, and restoreScene then applies the snapshot.
        isInDialog = false;
        isResuming = true;
        setScriptName(savedText);
        try {
            if (Menu.getVariable("fly") == 0) {
                setFlying(false);
            } else {
                setFlying(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void finishDialog() {
        // Marks the companion finished only inside a saved-scene dialog.
        if (currentDialog != null && isInDialog && !currentDialog.finished) {
            currentDialog.finished = true;
        }
    }

    // Maps a direction code (u, d, l, r, ru, rd, ld, lu) to its index, or -1.
    private byte parseDirection(String str) {
        if (str == null) {
            return -1;
        }
        str = str.toLowerCase();
        if (str.compareTo("u") == 0) {
            return 0;
        }
        if (str.compareTo("d") == 0) {
            return 1;
        }
        if (str.compareTo("l") == 0) {
            return 2;
        }
        if (str.compareTo("r") == 0) {
            return 3;
        }
        if (str.compareTo("ru") == 0) {
            return 4;
        }
        if (str.compareTo("rd") == 0) {
            return 5;
        }
        if (str.compareTo("ld") == 0) {
            return 6;
        }
        if (str.compareTo("lu") == 0) {
            return 7;
        }
        return -1;
    }

    // Executes one script command; unknown opcodes raise an exception.
    public int runCommand(String[] argList, int cmdType) {
        try {
            switch (cmdType) {
                // Arguments are read by position through Menu's typed getters, and the opcode
                // picks the action.
                case 32:
                    setScriptName(Menu.getStringArg(argList, 0));
                    break;
                case 33:
                    startScene(Menu.getStringArg(argList, 0));
                    break;
                case 34:
                    restoreScene();
                    break;
                case 35:
                    loadMap(Menu.getStringArg(argList, 0));
                    break;
                case 36:
                    placePlayer(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
                    break;
                case 37:
                    player.setDirection(parseDirection(Menu.getStringArg(argList, 0)));
                    break;
                case 38:
                    addObjectBySortId(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)),
                            Menu.getIntArg(argList, 3), Menu.getIntArg(argList, 4), Menu.getStringArg(argList, 5));
                    break;
                case 39:
                    moveTo(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2),
                            Menu.getIntArg(argList, 3), Menu.getBoolArg(argList, 4));
                    break;
                case 40:
                    startMoveAt(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 41:
                    setCellFlag(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 42:
                    startSelectionIfIdle(Menu.getIntArg(argList, 0));
                    break;
                case 43:
                    startWalk(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getBoolArg(argList, 3));
                    break;
                case 44:
                    // Opcode 44: camera jitter for a duration with a step size on axis 0, 1 or
                    // both.
                    startEffect(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), (byte) Menu.getIntArg(argList, 2));
                    break;
                case 45:
                    isAutoMode = Menu.getBoolArg(argList, 0);
                    break;
                case 46:
                    showDialog(Menu.getStringArg(argList, 0), Menu.getStringArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 47:
                    setCellLabel(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getStringArg(argList, 2));
                    break;
                case 48:
                    setActorStep(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 49:
                    setActorDirection(Menu.getIntArg(argList, 0), parseDirection(Menu.getStringArg(argList, 1)));
                    break;
                case 50:
                    setActorPosition(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), parseDirection(Menu.getStringArg(argList, 3)));
                    break;
                case 51:
                    setObjectLabel(Menu.getIntArg(argList, 0), Menu.getStringArg(argList, 1));
                    break;
                case 52:
                    // Opcode 52: the argument is inverted, so true makes the actor visible.
                    setActorInvincible(Menu.getIntArg(argList, 0), !Menu.getBoolArg(argList, 1));
                    break;
                case 53:
                    setActorAnim(Menu.getIntArg(argList, 0), (byte) Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)), Menu.getIntArg(argList, 3));
                    break;
                case 54:
                    setActorAnimIndex(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 55:
                    linkActors(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 56:
                    focusUnit(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 57:
                    setActorState(Menu.getIntArg(argList, 0), (byte) Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 58:
                    // Opcode 58: title, cancel flag, option count, then that many option texts.
                    String title = Menu.getStringArg(argList, 0);
                    boolean hasTitle = Menu.getBoolArg(argList, 1);
                    String[] options = new String[Menu.getIntArg(argList, 2)];
                    for (int i = 0; i < options.length; i++) {
                        options[i] = Menu.getStringArg(argList, 3 + i);
                    }
                    showChoiceAndPause(title, options, hasTitle);
                    break;
                case 59:
                    activateActor(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 60:
                    // Opcode 60: the colour is read as a base-16 number.
                    setTint(Menu.getRadixIntArg(argList, 0, 16), Menu.getIntArg(argList, 1));
                    break;
                case 61:
                    setActorPalette(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 62:
                    startPulse(Menu.getRadixIntArg(argList, 0, 16), Menu.getRadixIntArg(argList, 1, 16), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 63:
                    startShake(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), (byte) Menu.getIntArg(argList, 3), (byte) Menu.getIntArg(argList, 4));
                    break;
                case 64:
                    startWipe(Menu.getIntArg(argList, 0));
                    break;
                case 65:
                    showMessageAndPause(Menu.getStringArg(argList, 0), (byte) Menu.getIntArg(argList, 1), (byte) Menu.getIntArg(argList, 2), Menu.getBoolArg(argList, 3), Menu.getBoolArg(argList, 4));
                    break;
                // Opcodes 66, 67, 89, 90, 91, 111 and 146 return their result through the
                // lastvalue variable.
                case 66:
                    Menu.setVariable("lastvalue", countItem(Menu.getIntArg(argList, 0)));
                    break;
                case 67:
                    Menu.setVariable("lastvalue", countEquip(Menu.getIntArg(argList, 0)));
                    break;
                case 68:
                    addPartyMember(Menu.getIntArg(argList, 0));
                    break;
                case 69:
                    removePartyMember(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 70:
                    showSilverChange(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 71:
                    showPrizeMessage(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 72:
                    showItemChange(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 73:
                    showSkillLearnMessage(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 74:
                    showSkillRemoveMessage(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 75:
                    setFighterLevel(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2), Menu.getBoolArg(argList, 3));
                    break;
                case 76:
                    showLevelUpMessage(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 77:
                    setFlying(Menu.getBoolArg(argList, 0));
                    break;
                case 78:
                    refreshFighters();
                    break;
                case 79:
                    startBattleWithTasks(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2),
                            Menu.getIntArg(argList, 3), Menu.getStringArg(argList, 4), Menu.getBoolArg(argList, 5), Menu.getIntArg(argList, 6));
                    break;
                case 80:
                    setObjectKind(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 81:
                    addSkill(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 82:
                    setCellLabels(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3), Menu.getStringArg(argList, 4));
                    break;
                case 83:
                    canFly = Menu.getBoolArg(argList, 0);
                    break;
                case 84:
                    showTaskAndPause(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 85:
                    updateTask(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 86:
                    markTaskAccepted(Menu.getIntArg(argList, 0));
                    break;
                case 87:
                    completeTask(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 88:
                    findActiveTask(Menu.getIntArg(argList, 0));
                    break;
                case 89:
                    Menu.setVariable("lastvalue", getTaskState(Menu.getIntArg(argList, 0)));
                    break;
                case 90:
                    Menu.setVariable("lastvalue", bag.gold);
                    break;
                case 91:
                    Menu.setVariable("lastvalue", getNpcX(Menu.getIntArg(argList, 0)));
                    break;
                case 92:
                    showToast(Menu.getStringArg(argList, 0), (byte) Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), (byte) Menu.getIntArg(argList, 3));
                    break;
                case 93:
                    setToastColor(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 94:
                    clearToast();
                    break;
                case 95:
                    setPendingCommand(Menu.getStringArg(argList, 0));
                    break;
                case 96:
                    showPopupImageFile(Menu.getStringArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
                    break;
                case 97:
                    setCursorTo(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 98:
                    setTargetName(Menu.getStringArg(argList, 0));
                    break;
                case 99:
                    resetFighter(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 100:
                    break;
                case 101:
                    WeatherEffect.setType((byte) Menu.getIntArg(argList, 0));
                    break;
                case 102:
                    break;
                case 103:
                    setActorPositionOf(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
                    break;
                case 104:
                    break;
                case 105:
                    player.setPaused(Menu.getBoolArg(argList, 0));
                    break;
                case 106:
                    break;
                case 107:
                    break;
                case 108:
                    showStatsDialog();
                    break;
                case 109:
                    changeStateTo((byte) Menu.getIntArg(argList, 0));
                    break;
                case 110:
                    resetState();
                    break;
                case 111:
                    if (canAutoBuy) {
                        Menu.setVariable("lastvalue", 1);
                    } else {
                        Menu.setVariable("lastvalue", 0);
                    }
                    break;
                case 112:
                    hasFlag2 = Menu.getBoolArg(argList, 0);
                    break;
                case 113:
                    setCellFlags(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3), Menu.getBoolArg(argList, 4));
                    break;
                case 114:
                    hasFlag3 = Menu.getBoolArg(argList, 0);
                    break;
                case 115:
                    saveAndShowDialog(Menu.getStringArg(argList, 0));
                    break;
                case 116:
                    restoreSavedState();
                    break;
                // Opcode 117: a count, then that many frame indexes that stay visible under a full
                // tint.
                case 117:
                    filterIds = null;
                    int size = Menu.getIntArg(argList, 0);
                    if (size > 0) {
                        filterIds = new int[size];
                        for (int i = 0; i < size; i++) {
                            filterIds[i] = Menu.getIntArg(argList, i + 1);
                        }
                    }
                    break;
                case 118:
                    setOverlay(Menu.getRadixIntArg(argList, 0, 16), Menu.getIntArg(argList, 1));
                    break;
                case 119:
                    playMusic(Menu.getStringArg(argList, 0));
                    break;
                case 120:
                    changeStateAndRun((byte) Menu.getIntArg(argList, 0));
                    break;
                case 121:
                    setEquipItem(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 122:
                    unequip(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 123:
                    setSoundOn(Menu.getBoolArg(argList, 0));
                    break;
                case 124:
                    setMusicMode((byte) Menu.getIntArg(argList, 0));
                    break;
                case 125:
                    renameSkill(Menu.getIntArg(argList, 0), Menu.getStringArg(argList, 1));
                    break;
                case 126:
                    addScore(Menu.getIntArg(argList, 0));
                    break;
                case 127:
                    showUnitInfo(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 128:
                    showEquipSetDialog(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 129:
                    centerOnUnit(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 130:
                    startFade(Menu.getRadixIntArg(argList, 0, 16), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 131:
                    resetUnits(Menu.getBoolArg(argList, 0));
                    break;
                case 132:
                    showMessage(Menu.getStringArg(argList, 0), Menu.getStringArg(argList, 1));
                    break;
                case 133:
                    showScreenshot(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 134:
                    placeParty(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
                    break;
                case 135:
                    addTeamMember(Menu.getIntArg(argList, 0));
                    break;
                case 136:
                    setTextLayout(Menu.getStringArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3), Menu.getIntArg(argList, 4), Menu.getIntArg(argList, 5), Menu.getIntArg(argList, 6));
                    break;
                case 137:
                    setDisplayParams(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getRadixIntArg(argList, 2, 16), Menu.getRadixIntArg(argList, 3, 16), Menu.getBoolArg(argList, 4), Menu.getBoolArg(argList, 5));
                    break;
                case 138:
                    loadActionPage(Menu.getIntArg(argList, 0));
                    break;
                case 139:
                    pruneTeamMembers(Menu.getIntArg(argList, 1));
                    break;
                case 140:
                    setMemberState(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 141:
                    resetUnitState(Menu.getIntArg(argList, 0));
                    break;
                case 142:
                    setupUnit(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 143:
                    startBattleWithTasksAndScript(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2),
                            Menu.getIntArg(argList, 3), Menu.getStringArg(argList, 4), Menu.getStringArg(argList, 5), Menu.getBoolArg(argList, 6), Menu.getIntArg(argList, 7));
                    break;
                case 144:
                    confirmEnabled = Menu.getBoolArg(argList, 0);
                    break;
                case 145:
                    initTrainPanel();

                    break;
                case 146:
                    Menu.setVariable("lastvalue", bag.score);
                    break;
                default:
                    throw new Exception("No Method..0x" + Integer.toHexString(cmdType));
            }

            return 0;
        } catch (Throwable error) {
            // Errors are rethrown unchecked through ImageUtil.sneakyThrow.
            throw ImageUtil.sneakyThrow(error);
        }
    }

	public void setTextLayout(String text, int layout, int x, int y, int width, int height, int spacing)
	{
		// Layouts 0 and 1 wrap to the box width, 2 and 3 to its height. lineHeight is 15 plus
		// spacing; maxPage counts whole lines that fit, one fewer when the size is not an exact
		// multiple. Example: height 90, spacing 5 gives 90 / 20 = 4, not exact, so 3.
		layoutMode = (byte) layout;
		int col_size = 0;
		int row_width = 0;
		switch(layoutMode) {
			case 0:
			case 1:{
				col_size = 17;
				lineHeight = 15 + spacing;
				textLines = ImageUtil.wrapText(text, width, col_size);

				if (height % lineHeight != 0) {
					maxPage = height / lineHeight - 1;
				} else {
					maxPage = height / lineHeight;
				}
				break;}
			case 2:
			case 3:{
				col_size = 17;
				lineHeight = 15 + spacing;
				textLines = ImageUtil.wrapText(text, height, col_size);

				if (width % lineHeight != 0) {
					maxPage = width / lineHeight - 1;
				} else {
					maxPage = width / lineHeight;
				}
				break;}

		}
		charIndexes = new int[textLines.length];

		charAlpha = 1;
		lineIndex = 0;
		lineIndex2 = 0;
		scrollOffset = 0;

		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
		dismissable = true;
		// The fade speed defaults to 30 when none was set through setDisplayParams.
		if (cursorIndex == 0) {
			cursorIndex = 30;
		}

		// With active22 the text takes over in state 22 and the script waits.
		if (active22) {
			if (screenState != 22) {
				nextState = screenState;
				screenState = 22;
			}
			pauseScript();
		}

	}

	public void setDisplayParams ( int cursorIdx, int delayVal, int backColorVal, int textColorVal, boolean dismissable, boolean active22) {
		// Configures the next typed text: fade speed, close delay, colours, and whether it closes
		// by itself and blocks the script.
		cursorIndex = cursorIdx;
		delay = delayVal;
		this.dismissable = dismissable;
		this.active22 = active22;

		backColor = backColorVal;
		textColor = textColorVal;

	}

	public void clearLayout() {

		// Clearing textLines stops drawTextLines and updateText.
		textLines = null;
		charIndexes = null;
		cursorIndex = 0;
		delay = 0;
	}

	public void addTeamMember(int idx) {
		// Adds heroes[idx] unless a hero with that state id is listed; at most three.
		boolean differs = true;

		for (int i = 0; i < GameCanvas.removedUnits.size(); i = i + 1) {
			if (((Skill) (GameCanvas.removedUnits.elementAt(i))).state.id == idx) {
				differs = false;
			}

		}

		if (differs && GameCanvas.removedUnits.size() < 3) {
			GameCanvas.removedUnits.addElement(heroes[idx]);
		}

	}

	public void pruneTeamMembers(int idx) {
		if (GameCanvas.removedUnits.isEmpty()) {
			return;
		}

		for (int i = 0; i < GameCanvas.removedUnits.size(); i = i + 1) {
		}
	}

	public void loadActionPage(int idx) {
		// Loads the role card's animation (description names the action file, tags its images) and
		// the s<idx+1> picture, then shows state 21 until key code 10.
		String f = roleCards[idx].description;
		String[] files;
		files = roleCards[idx].tags;

		currentPanel = loadAnimation(actionPath, f, files);


		pageImage = ImageUtil.loadImage(actionPath + "s" + String.valueOf(idx + 1) + imageExt);

		if (screenState != 21) {
			previousState2 = screenState;
		}

		dismissable = false;
		screenState = 21;

		pauseScript();
	}

	public void setMemberState(int idx, int s) {
		// Sets the kind of every listed hero with that id and updates its cost.
		if (GameCanvas.removedUnits.isEmpty()) {
			return;
		}

		for (int i = 0; i != GameCanvas.removedUnits.size(); i = i + 1) {
			Skill m = (Skill) (GameCanvas.removedUnits.elementAt(i));

			if (m.state.id == idx) {
				m.state.kind = ((byte) s);
				m.updateCost();

			}

		}

	}

	public void setupUnit(int idx, int template) {
		// Turns party member idx into heroTemplates[template]: slots 0 and 1 follow the template,
		// slots 2 to 4 get fixed kinds 7, 5 and 6.
		PlayerState2 m = (PlayerState2) party.elementAt(idx);


		m.template = heroTemplates[template];

		m.equipSlots[0] = m.template.firstSlotKind;
		m.equipSlots[1] = m.template.secondSlotKind;
		m.equipSlots[2] = 7;
		m.equipSlots[3] = 5;
		m.equipSlots[4] = 6;

		m.frameIndex = m.template.code;
		m.recomputeStats();
		m.reload();
	}

	public void resetUnitState(int idx) {

		PlayerState2.enterStage(idx);


	}

	public void showScreenshot(int flashDuration, int blinkInterval) {

		blinking = true;
		blinkTimer = 0;

		this.flashDuration = flashDuration;

		this.blinkInterval2 = blinkInterval;

		bannerImage = ImageUtil.loadImage(imageDirectory + "screenshine" + imageExt);

	}

	public void showMessage(String s, String msg) {
		// The first list message shows at once; later ones wait in the queue with their titles.
		listWidth = 220;

		// round the box width down to whole font units
		if (listWidth % Screen.largeFont.getWidth() != 0) {
			listWidth = (listWidth / Screen.largeFont.getWidth() * Screen.largeFont.getWidth());
		}


		if (itemList2 == null) {
			itemList2 = new ItemList(msg, listWidth, Screen.largeFont, defaultColor, null);
			listTitle = s;
		} else {
			ItemList l = new ItemList(msg, listWidth, Screen.largeFont, defaultColor, null);
			pendingMessages.addElement(l);
			pendingMessageTitles.addElement(s);
		}


		baseWidth = Screen.largeFont.getWidth();

		// Starts the slide-in timing and tells the battle that messages are pending.
		resetNextScrollText();

		BattleScene.messagesPending = true;

	}

	public void resetUnits(boolean state) {
		// Followers are deactivated when state is true and activated otherwise. Their path history
		// restarts, and they stand 1 px apart above the leader.
		for (int i = 1; i < party.size(); i = i + 1) {
			PlayerState2 p = (PlayerState2) (party.elementAt(i));

			p.active = (!state);
			p.historyIndex = 0;
			p.setAnimState((byte) 0);
			pendingRemovals.removeAllElements();
			p.posX = player.posX;
			p.posY = player.posY - i;
		}

		if (currentDialog != null) {
			currentDialog.active = (!state);
		}
	}

	public void addScore(int score) {
		// Adds straight to bag.score; gainScore goes through Inventory.addScore instead.
		bag.score = (bag.score + score);
	}

	public void showUnitInfo(int teamIndex, int idx, boolean show) {
		// Applies attribute bonus row idx to party element teamIndex and shows its name, heading,
		// bonus text and an optional extra line. It pauses only while the training hint is up.
		PlayerState2 p = (PlayerState2) party.elementAt(teamIndex);

		p.addItemBonus(idx);
		p.recomputeStats();

		String s;

		if (hintsLeft > 0) {
			s = "敏捷提升1点";
			hintsLeft = (hintsLeft - 1);
		} else {
			s = "";
		}


		if (show) {
			showMessage(p.template.name + "\n" + currentStatus + "\n" + getStatText(idx) + "\n" + s, (byte) 0, (byte) 2, false);

			if (hintsEnabled) {
				pauseScript();
			}

		}

	}

	public void showUnitDialog(int teamIndex, int idx, String title, String text, boolean show) {
		// Like showUnitInfo, but the message uses the fixed 180x180 box and always pauses when
		// shown.
		PlayerState2 p = (PlayerState2) party.elementAt(teamIndex);

		p.addItemBonus(idx);
		p.recomputeStats();

		if (show) {
			showMessage(p.template.name + title + "\n" + text + "\n" + getStatText(idx), (byte) 0, (byte) 3, false);
			dialogWidth = 180;
			dialogHeight = 180;

			pauseScript();
		}

	}

	public String getStatText(int idx) {
		// One line per non-zero bonus, with its sign, in colour markup.
		String s = "";

		if (attributeBonuses[idx].hp > 0) {
			s = s + "生命上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].hp + "</c>\n";
		} else if (attributeBonuses[idx].hp < 0) {
			s = s + "生命上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].hp) + "</c>\n";
		}


		if (attributeBonuses[idx].mp > 0) {
			s = s + "真气上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].mp + "</c>\n";
		} else if (attributeBonuses[idx].mp < 0) {
			s = s + "真气上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].mp) + "</c>\n";
		}


		if (attributeBonuses[idx].attack > 0) {
			s = s + "攻击上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].attack + "</c>\n";
		} else if (attributeBonuses[idx].attack < 0) {
			s = s + "攻击上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].attack) + "</c>\n";
		}


		if (attributeBonuses[idx].defense > 0) {
			s = s + "防御上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].defense + "</c>\n";
		} else if (attributeBonuses[idx].defense < 0) {
			s = s + "防御上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].defense) + "</c>\n";
		}


		if (attributeBonuses[idx].crit > 0) {
			s = s + "暴击上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].crit + "</c>\n";
		} else if (attributeBonuses[idx].crit < 0) {
			s = s + "暴击上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].crit) + "</c>\n";
		}


		if (attributeBonuses[idx].dodge > 0) {
			s = s + "闪避上限<c=06c81d,3c1500,1> + " + attributeBonuses[idx].dodge + "</c>\n";
		} else if (attributeBonuses[idx].dodge < 0) {
			s = s + "闪避上限<c=06c81d,3c1500,1> - " + (-attributeBonuses[idx].dodge) + "</c>\n";
		}


		// drop the trailing line break
		return s.substring(0, s.length() - 1);
	}

	public void playMusic(String name) {
		startMusic(name, true);
	}

	public void startMusic(String currentMusic, boolean loop) {
		// The name is kept even when the volume is 0, so resumeMusic can start it later. The file
		// is reloaded only when the path changes.
		this.currentMusic = currentMusic;
		if (musicVolume > 0) {
			String s = "/mid/" + currentMusic + ".mid";
			if (midiPlayer == null) {
				midiPlayer = new MusicPlayer(s, "audio/midi", loop);
			} else if (midiPlayer.currentPath.compareTo(s) != 0) {
				midiPlayer.load(s, "audio/midi", loop);
			}
			midiPlayer.setVolume(musicVolume);
			midiPlayer.play();
		}
	}

	public void resumeMusic() {
		if (currentMusic != null) {
			playMusic(currentMusic);
		}
	}

	public void stopMusic() {
		// Releases the player; the next play creates a new one.
		if (midiPlayer != null) {
			midiPlayer.release();
			midiPlayer = null;
		}
	}

	public void loadSettings() {
		RecordStore store = null;
		ByteArrayInputStream stream = null;
		DataInputStream dataStream = null;
		try {
			// Layout: volume byte, the two purchase counts, five flags, version byte. saveSettings
			// writes the same order.
			store = RecordStore.openRecordStore("CangQiongSet", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				stream = new ByteArrayInputStream(record);
				dataStream = new DataInputStream(stream);
				musicVolume = dataStream.readByte();
				goldCount = dataStream.readInt();
				gemCount = dataStream.readInt();
				canAutoBuy = dataStream.readBoolean();
				phoenixDestroyed = dataStream.readBoolean();
				skipAnimation = dataStream.readBoolean();
				halfCostFlag = dataStream.readBoolean();
				autoBattle = dataStream.readBoolean();
				saveVersion = dataStream.readByte();
				dataStream.close();
			}
		} catch (Exception e) {
			ImageUtil.printError(e);
		} finally {
			try {
				if (dataStream != null) {
					dataStream.close();
				}
				if (stream != null) {
					stream.close();
				}
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void saveSettings() {
		ByteArrayOutputStream stream = null;
		DataOutputStream dataStream = null;
		try {
			RecordStore store = RecordStore.openRecordStore("CangQiongSet", true);
			stream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(stream);
			dataStream.writeByte(musicVolume);
			dataStream.writeInt(goldCount);
			dataStream.writeInt(gemCount);
			dataStream.writeBoolean(canAutoBuy);
			dataStream.writeBoolean(phoenixDestroyed);
			dataStream.writeBoolean(skipAnimation);
			dataStream.writeBoolean(halfCostFlag);
			dataStream.writeBoolean(autoBattle);
			dataStream.writeByte(saveVersion);
			dataStream.flush();
			stream.flush();
			byte[] data = stream.toByteArray();
			// settings are kept in the first record
			if (store.getNumRecords() > 0) {
				// The settings store has a single record.
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			ImageUtil.printError(e);
		} finally {
			try {
				if (dataStream != null) {
					dataStream.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void drawMusicPrompt(Graphics graphics) {
		if (background != null) {
			ImageUtil.drawImageOriented(graphics, background, 0, 0, 0);
			ImageUtil.fillAlphaRect(graphics, 0x88000000, 0, 0, 240, 320);
		}
		drawWoodFrame(graphics, 0, 0, 240, 320, true);
		Screen.applyClip(graphics);
		String s = "是否开启音乐？";
		Screen.largeFont.drawString(graphics, s, 240 - Screen.largeFont.getStringWidth(s) >> 1, 128, colorTable, (byte) 0);
		Screen.largeFont.drawOutlinedString(graphics, "开启", 10, 320 - Screen.largeFont.getHeight() - 5, -1, 0xFF0000FF, (byte) 2);
		String s1 = "关闭";
		Screen.largeFont.drawOutlinedString(graphics, s1, 240 - Screen.largeFont.getStringWidth(s1) - 10, 320 - Screen.largeFont.getHeight() - 5, -1, 0xFF0000FF, (byte) 2);
	}

    public void showPromo(byte promoType) {
        // Fills in the offer text, pay code and type, remembers the screen, builds the pay dialog
        // and enters state 31, where updateGame shows it once.
        this.promoType = promoType;
        scrollOffset2 = 0;
        String label = "";
        String phone = "0000-00000000";
        switch (this.promoType) {
            case 0:
            	promoText = "●开启全部剧情！学习最强技能“佛怒火莲”!\n●救活这个女人，让她感激你一辈子。\n●超越斗皇强者，打败司徒婉儿。\n●救回梦雪茹，与欣儿双宿双飞。\n●更有大战蛇人，巧夺异火，与美女蛇王共眠。\n●更多精彩剧情等待你的探索\n●成功开启后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
              	payCode = "01";
            	payType = 4;
            	label = "开启全部剧情";
            	break;
            case 1:
            	// Example: with goldCount 2 the offer shows 20000 + 3 * 2000 = 26000, the same
            	// amount applyPromo grants after incrementing.
            	int gold = 20000 + (goldCount + 1) * 2000;
            	promoText = "●获取20000两银两，并附赠“当前购买次数×2000”数额银两。\n●本次可获得"+gold+"两。\n●再赠送5000个斗气！\n重新开始游戏，将累计购买次数。\n请不要退出游戏回复信息\n";
            	payCode = "02";
            	payType = 2;
            	label = "获取金钱";
            	break;
            case 2:
            	int gem = 50000 + (gemCount + 1) * 5000;
            	promoText = "●打开斗气礼包，立即获得50000斗气！并附赠“当前购买次数×5000”斗气。\n●本次可获得"+gem+"斗气！\n●再附赠3000两银两。\n重新开始游戏，将累计购买次数。\n请不要退出游戏回复信息\n";
            	payCode = "04";
            	payType = 2;
            	label = "斗气礼包";
            	break;
            case 3:
            	promoText = "●全员阵亡！\n英雄死于小人之手，万分惋惜！不过为时未晚，仅需区区两元，即可全员立刻原地复活！\n●附赠3000两银两！\n●赠送3000个斗气！\n请不要退出游戏回复信息\n";
            	payCode = "03";
            	payType = 2;
            	label = "复活";
            	break;
            case 5:
            	promoText = "●开启斗气化羽！\n●并附赠5000两银两!\n●赠送3000个斗气！\n●载美人，翱翔天际，共闯苍穹！\n成功开启后，重新开始游戏此功能不再要求付费。\n请不要退出游戏回复信息\n";
            	payCode = "05";
            	payType = 2;
            	label = "开启无限飞行";
            	break;
            case 6:
              	promoText = "●斗气消耗减半!\n●斗气炼体，使用绝技，开启八菱晶，激活青莲等等，斗气相关系统消耗减半！\n●附赠战斗掉落双倍金钱！\n●再附赠3000两银两！\n请不要退出游戏回复信息\n";
            	payCode = "06";
            	payType = 2;
            	label = "斗气消耗减半";
            	break;
            case 7:
              	promoText = "●异火满级!\n●无需消耗金钱道具喂养，全部异火直接提升为天阶满级满星，获得异火最强技能，伴君共闯苍穹！\n●再附赠3000两银两！\n请不要退出游戏回复信息\n";
            	payCode = "07";
            	payType = 2;
            	label = "异火满级";
            	break;
            case 8:
              	promoText = "●角色提升一阶（10星）!\n还在为突破境界烦恼吗？立即为角色提升一阶（10星），一日成为天下第一不再是梦!\n●再附赠3000两银两！\n请不要退出游戏回复信息\n";
            	payCode = "08";
            	payType = 2;
            	label = "所有角色提升10级";
            	break;
        }
        dialogShown = false;
        savedState2 = screenState;
       
		payDialog = new PayDialog(
			DoMidlet.instance,
			this,
			codeA,
			codeB,
			payCode,
			"000",
			payType,
			label,
			promoText,
			phone
		);
		screenState = 31;
    }

    public void refreshSkillLevels() {
        // After a battle with rank-ups, each member whose frame index matches an entry gets a
        // rank-change message. The bonus row is level / 9, minus one when positive; level 35 gives
        // row 2.
        if (battleLogic.hasRankUp) {
            battleLogic.hasRankUp = false;
            // Entries wrap over the party with i % party.size().
            for (int i = 0; i < battleLogic.rankUpHeroIds.length; i++) {
                PlayerState2 playerState = (PlayerState2)party.elementAt(i % party.size());
                if (battleLogic.rankUpHeroIds[i] != -1) {
                	int initialLevel = playerState.level/9;
                	if(initialLevel>0){
                		initialLevel = initialLevel-1;
                	}
                    if (playerState.frameIndex == battleLogic.rankUpHeroIds[i]) {
                        currentStatus = "从" + GameCanvas.fightRanks[playerState.level / 10 - 1] + "提升到" + GameCanvas.fightRanks[playerState.level / 10];
                        showUnitInfo(playerState.frameIndex, initialLevel, true);
                    }
                }
            }
        }
    }

    public void applyPromo() {
    	// Grants the paid offer; lasting unlocks are written to the settings store.
    	switch (promoType) {
    	case 0:
    		/*----------开启剧情----------*/
			setRestart(true);
    		break;
    	case 1: 
    		/*----------金钱礼包----------*/
    		goldCount++;
    		addSilver(20000 + goldCount * 2000);
    	    gainScore(5000);
    	    saveSettings();
    		break;
    	case 2:
    		/*----------斗气礼包----------*/
    		gemCount++;
    		gainScore(50000+gemCount*5000);
    	    addSilver(3000);
    		break;
    	case 3:
    		/*----------复活礼包----------*/
    		resurrectFlag = true;
            addSilver(3000);
            gainScore(3000);
            saveSettings();
            battleLogic.reviveParty();
    		break;
    	case 5:
    		/*开启无限飞行*/
    		phoenixDestroyed = true;
    		addSilver(5000);
    		gainScore(3000);
    		saveSettings();
    		break;
    	case 6:
    	    /*斗气消耗减半*/
    		halfCostFlag = true;
    		addSilver(3000);
    		autoBattle = true;
    		saveSettings();
    		try {
				Menu.setVariable("DouQiReduce",1);
			}catch (Exception e) {
				e.printStackTrace();
			}
    		break;
    	case 7:
    		/*异火满级*/
    		skipAnimation = true;
            // Every hero is reset to level 0 with a maximum of 120 and levelled up 120 times.
            for (int i = 0; i < heroes.length; i++){
            	int levelUps = 120;
            	heroes[i].init();
                heroes[i].state.maxLevel = 120;
                heroes[i].state.level = 0;
                for (int count = 0; count < levelUps;count++) {
                	heroes[i].levelUp();
                }
            }
            addSilver(3000);
            saveSettings();
            break;
    	case 8:
    		/*角色10级*/
    		active2 = true;
    		addSilver(3000);
            itemNames = new String[party.size()];
            upgradeTexts = new String[party.size()];
            itemCounts = new int[party.size()];
            itemLevels = new int[party.size()];
            // Each member gains ten levels. The old and new stars (level % 10) and ranks (level /
            // 10) build the upgrade text that drawMenu shows.
            for (int i = 0; i < party.size(); i++) {
                itemNames[i] = "";
                upgradeTexts[i] = "";
                itemLevels[i] = -1;
                PlayerState2 player = (PlayerState2)party.elementAt(i);
                int initialLevel = player.level;
                int initialStars = player.level % 10;
                int initialRankIndex = player.level / 10;
                if (initialLevel >= 99) {
                    itemLevels[i] = 1;
                }
                player.addLevels(10, true);
                player.recomputeStats();
                player.rebuildEffects();
                
                int newRankIndex = player.level / 10;
                if (newRankIndex > 0) {
                	--newRankIndex;
                }
                int newStars = player.level % 10;
                itemCounts[i] = newRankIndex;
                this.itemNames[i] = "";
                if (!player.appliedEffects.isEmpty()) {
                    for (int j = 0; j < player.appliedEffects.size(); ++j) {
                        SkillDescriptor skill = (SkillDescriptor)player.appliedEffects.elementAt(j);
                        player.insertEffect(skill);
                       StringBuffer buffer = new StringBuffer();
                       String[] itemNames = this.itemNames;
                        itemNames[i] = buffer.append(itemNames[i]).append("\n<c=7cfa00,000000,1></c>习得").append(skill.toString()).toString();
                    }
                }
                if (initialLevel < 99) {
                    if (initialStars > 0) {
                        upgradeTexts[i] = new StringBuffer().append("从<c=7cfa00,000000,1>").append(initialStars).append("星").append(GameCanvas.fightRanks[initialRankIndex]).append("</c>").append("\n").append("提升到").append("<c=7cfa00,000000,1>").append(newStars).append("星").append(GameCanvas.fightRanks[player.level / 10]).append("</c>").toString();
                    } else if (newStars > 0) {
                        upgradeTexts[i] = new StringBuffer().append("从<c=7cfa00,000000,1>").append(GameCanvas.fightRanks[initialRankIndex]).append("</c>").append("\n").append("提升到").append("<c=7cfa00,000000,1>").append(newStars).append("星").append(GameCanvas.fightRanks[player.level / 10]).append("</c>").toString();
                    } else {
                        upgradeTexts[i] = new StringBuffer().append("从<c=7cfa00,000000,1>").append(GameCanvas.fightRanks[initialRankIndex]).append("</c>").append("\n").append("提升到").append("<c=7cfa00,000000,1>").append(GameCanvas.fightRanks[player.level / 10]).append("</c>").toString();
                    }
                } else {
                    upgradeTexts[i] = "等级已满";
                }
            }
            break;
    	}
    }

    public void setRestart(boolean isRestart) {
        // Stores canAutoBuy and resumes the script as if the pay dialog's state 31 had ended.
        canAutoBuy = isRestart;
        saveSettings();
        savedState3 = 31;
        screenState = 5;
        resumeScript();
    }

    public void initTrainPanel() {
		// Loads the key animation once and shows the training hint in state 26 until key code 11.
		if ( GameCanvas.buttonImages == null ) {
        	String[] ts = {
        		"anjian"};
        	GameCanvas.buttonImages = loadAnimation(GameCanvas.actionPath, "anjian", ts);
		}
		infoPanel = new TextBox("<c=ff0000,000000,1> 0 键</c>使用斗气炼体\n强化全队属性", 220, Screen.largeFont, GameCanvas.textStyle, (byte) 0);
        int h = infoPanel.getLineCount()*Screen.largeFont.getHeight();
        infoPanel.setViewport(h, Screen.largeFont.getHeight(), 2);
        screenState = 26;
        hintsEnabled = true;
        pauseScript();
	}

    public void onDialogClosed(boolean payResult) {
         // On success the offer is granted. On failure, the revive offer refused during a battle
         // ends the game and returns to the title, and the refused story offer goes through
         // setRestart(false).
         if (payResult) {
             screenState = savedState2;
             applyPromo();
             resumeMusic();
         } else {
	            screenState = savedState2;
	            if(promoType == 3){
	            	if(savedState2==20){
	            		battleLogic.resetBattle();
	                    stopScript();                   
	                    resetGameData(); 
	                    loadGameImages();
	            	}
	            }else if(promoType==0){
	            	setRestart(false);
	            }
	            resumeMusic();
        }
     }

    public void showPayDialog() {
         // Shown once per offer; dialogShown keeps updateGame from setting the display again every
         // frame.
         if (!dialogShown) {
             dialogShown = true;
             Display.getDisplay(DoMidlet.instance).setCurrent(this.payDialog);
             payDialog.start(this);
         }
     }
}
