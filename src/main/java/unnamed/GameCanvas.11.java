package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Scene, Callback, Runnable {

  public static boolean active;
  boolean active2;
  boolean paused = false;
  boolean dirty = false;
  public static String gainLabel = "\u83b7\u5f97\uff1a\n";
  public static String lossHeader = "\u5931\u53bb\uff1a\n";
  public static String silverLabel = "\u94f6\u4e24";
  public static String learnSkillText = "\u4e60\u5f97\u6280\u80fd\uff1a\n";
  public static String removeSkillLabel = "\u79fb\u9664\u6280\u80fd\uff1a\n";
  public static String gainSilverText = "\u83b7\u5f97\u94f6\u4e24\uff1a";
  public static String yesText = "\u662f";
  public static String emptyLabel = "\u7a7a";
  public static final TextStyle defaultPalette = new TextStyle(16767630, 3937536, (byte) 1);
  public static final String[] serverTag = { "n_fei" };
  public static byte screenState;
  public String message = null;
  public int selectedIndex4;
  public int tabIndex;
  public int progress;
  public int portraitFrame;
  TextBox battleTarget;
  public String statusText;
  private Image biaoImage;
  private ActionFile titleAnim;
  public static ActionFile battle;
  public static Actor currentDialog;
  private Menu menu;
  private String pendingScript;
  private String currentScript;
  private byte mode;
  private byte previousState3;
  private byte savedState3;
  public static Camera camera;
  public Vector itemList = new Vector();
  static int cameraX;
  static int cameraY;
  int cursor;
  int fadeElapsed;
  int pulseColorA;
  boolean isMenuOpen = false;
  public static EquipDef[] gemTemplates;
  public static FrameData[] formationTable;
  public static Attributes[] comboTemplates;
  public static boolean[] unlockedLevels;
  public static boolean[] movedFlags;
  public static boolean[] unlockedSkills;
  public PlayerState2 player;
  public static Vector pendingRemovals = new Vector();
  public static boolean hasPet;
  public static Vector party = new Vector();
  public String sceneKey;
  public String titleText;
  public String lastText;
  public int savedX;
  public int savedY;
  public byte savedState;
  public int maxTurns;
  public int pendingAction;
  public boolean isResuming;
  int attackCounter;
  byte moveMode;
  int targetX;
  int targetY;
  int curX;
  int curY;
  int maxLines;
  int cursorY;
  int lineOffset;
  int lineCount;
  int lineStep;
  int lineCursor;
  int selectedIndex3;
  int effectTimer;
  int cursorX;
  int cursorY2;
  public int boxWidth;
  public int boxHeight;
  public int charAlpha;
  public int boxX;
  public int boxY;
  public static final TextStyle choiceTextStyle = new TextStyle(16777215, 0, (byte) 2);
  Actor focusActor;
  int boxWidth2;
  int rewardAmount;
  ItemList choiceList;
  int cooldown;
  String boxText;
  boolean boxBottom;
  ActionFile dialogSprite;
  int barStepWidth;
  int dialogIndex;
  int[] rowHeights = new int[2];
  int slideDuration;
  boolean slideDone;
  boolean blinking2;
  int blinkInterval;
  int blinkDuration;
  int blinkElapsed;
  public ResourcePack resourcePack;
  public static final TextStyle textStyle = new TextStyle(0xffffff, 0, (byte) 0);
  byte dialogType;
  boolean showDialogIcon;
  boolean dialogFlash;
  TextBox dialogPanel2;
  Vector queuedMessages = new Vector();
  // Three entries per queued message: type, icon flag, flash flag
  Vector queuedMessageFlags = new Vector();
  byte defaultState;
  byte returnState;
  Vector skillPool = new Vector();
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
  Hashtable cacheTable = new Hashtable();
  boolean canFly;
  boolean hasFlag2;
  boolean hasFlag3;
  boolean confirmEnabled;
  private int lastCellX;
  private int lastCellY;
  public static boolean autoMove = false;
  boolean hasSavedScene;
  byte savedDirection;
  int mapOffsetX;
  int mapOffsetY;
  int mapWidth;
  int mapHeight;
  int tickCount;
  int defaultY = 232;
  String[] helpLines;
  public static String imageSuffix = ".png";
  public static String actionPath = "/action/";
  public static int cameraSpeed = 100;

  public boolean addObjectBySortId(int i, int sortId, byte idx, int x, int y, String saveCode) {
    Item item = findItem(sortId);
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

  public boolean addObject(int i, Item item, byte idx, int x, int y, String saveCode) {
    Actor actor = new Actor(i, item, x, y, idx);
    int k = parseObjectTag(saveCode, actor);
    if (k == 1) {
      setObjectText(actor, saveCode);
    }
    addSprite((Sprite) actor);
    return actor.accepted;
  }

  // Tags starting with 'b', 's' or 'd' carry a delay after '~'; any other tag is the actor's text
  public int parseObjectTag(String s, Actor actor) {
    if (s == null ||
        s == null) {
      return -1;
    }
    if ('b' == s.charAt(0)) {
      actor.delay = Integer.parseInt(BitmapFont.split(s, '~')[1]);
      return 0;
    }
    if ('s' == s.charAt(0)) {
      actor.delay = Integer.parseInt(BitmapFont.split(s, '~')[1]);
      return 0;
    }
    if ('d' == s.charAt(0)) {
      actor.delay = Integer.parseInt(BitmapFont.split(s, '~')[1]);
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
    TextBox textbox = new TextBox(s, 220, Screen.largeFont, textStyle, maxLineCount);
    if (b == 0) {

      int linesOnPage = 5;
      if (textbox.getLineCount() <= linesOnPage) {
        textbox.setBounds(Screen.largeFont.getHeight() * textbox.getLineCount(), Screen.largeFont.getHeight(), 0);
      } else {
        textbox.setBounds(Screen.largeFont.getHeight() * linesOnPage, Screen.largeFont.getHeight(), 2);
      }
    } else if (b == 2) {
      if (Screen.largeFont.getHeight() * textbox.getLineCount() > 310) {
        textbox.setBounds(310, Screen.largeFont.getHeight(), 2);
      } else {
        textbox.setBounds(Screen.largeFont.getHeight() * textbox.getLineCount(), Screen.largeFont.getHeight(), 0);
      }
    } else if (b == 1) {
      textbox.setBounds(270, Screen.largeFont.getHeight(), 2);
    } else if (b == 3) {
      textbox.setBounds(Screen.largeFont.getHeight() * textbox.getLineCount(), Screen.largeFont.getHeight(), 0);
    }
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
    slideDuration = 0;
    for (int i = 0; i < 2; i++) {
      if (cooldown + i >= choiceList.getRowCount()) {
        rowHeights[i] = 0;
      } else {
        rowHeights[i] = choiceList.getWidthAt(cooldown + i) / barStepWidth;
      }
      slideDuration += rowHeights[i];
    }

    dialogIndex = 0;
    slideDone = false;
  }

  public void updateNextScrollText() {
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
          Battle.autoFight = false;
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
    String s1 = (new StringBuffer()).append(path).append(name).append(".a2").toString();
    String s2[] = new String[images.length];
    for (int i = 0; i < s2.length; i++) {
      s2[i] = (new StringBuffer()).append(path).append(images[i]).append(imageSuffix).toString();
    }
    return ActionFile.loadWithImageNames(s1, s2);
  }

  public void startSelection(int targetMode) {
    Screen.clearKeys();
    cursorX = 0;
    cursorY2 = targetMode;
    screenState = 11;
  }

  public void setCellLabel(int x, int y, String label) {
    Integer index = new Integer(y * camera.width + x);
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
    for (int x = a; x <= i; x++) {
      for (int y = b; y <= j; y++) {
        setCellLabel(x, y, s);
      }

    }
  }

  public String getCellLabel(int x, int y) {
    Integer index = new Integer(y * camera.width + x);
    return (String) cacheTable.get(index);
  }

  public void setObjectLabel(int i, String s) {
    Actor actor = findNpcSprite(i);
    if (actor != null) {
      setObjectText(actor, s);
    }
  }

  public void setObjectText(Actor actor, String s) {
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
    for (int m = x; m <= y2; m++) {
      for (int i = y; i <= x2; i++) {
        setCellFlag(m, i, visibleFlag);
      }
    }
  }

  public void setScriptName(String scriptName) {
    pendingScript = scriptName;
    if (pendingScript != null) {
      if (pendingScript.indexOf(".s") < 0) {
        pendingScript = (new StringBuffer()).append(pendingScript).append(".s").toString();
      }
    }
  }

  public boolean pauseScript() {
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
    pendingRemovals.removeAllElements();
    for (int i = 0; i < party.size(); i++) {
      PlayerState2 p = (PlayerState2) party.elementAt(i);
      if (i > 0) {
        p.bonusSpare = 0;
        p.setDirection(((PlayerState2) player).facing);
      }
      p.invincible = false;
      addSprite((Sprite) p);
    }

    if (currentDialog != null) {
      currentDialog.invincible = false;
      addSprite((Sprite) currentDialog);
    }
    setPaused(hasPet);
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
    lastText = currentScript;
    String tip = tipTexts[ImageUtil.randomInRange(0, tipTexts.length)];
    helpLines = Screen.largeFont.wrapText(tip, 220);
    screenState = 4;
  }

  public void restoreScene() {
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
      setPaused(hasPet);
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
    if (camera == null) {
      camera = new Camera(240, 320);
    }
    if (path.equals("100")) {
      paused = true;
      dirty = hasPet;
      setPaused(false);
    } else {
      paused = false;
      if (player.pausedFlag) {
        setPaused(false);
      } else {
        setPaused(true);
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
    if (!addObjectBySortId(i, sortId, idx, x, y, saveCode)) {
      pauseScript();
    }
  }

  public void moveTo(int tx, int ty, int cx, int cy, boolean setCurrent) {
    moveMode = 0;
    maxLines = tx;
    cursorY = ty;
    targetX = cx;
    targetY = cy;
    if (setCurrent) {
      lineOffset = curX;
      lineCount = curY;
    }
    focusActor = null;
    screenState = 6;
    pauseScript();
  }

  public void startWalk(int tx, int ty, int step, boolean setCurrent) {
    moveMode = 1;
    targetX = tx;
    targetY = ty;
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
    moveMode = 0;
    maxLines = lineOffset;
    cursorY = lineCount;
    targetX = cx;
    targetY = cy;
    if (useDirection) {
      lineOffset = curX;
      lineCount = curY;
    }
    focusActor = null;
    screenState = 6;
    pauseScript();
  }

  public void showDialog(String title, String message, int i, int j) {
    rewardAmount = i;
    boxBottom = false;
    if (j != 0) {
      if (j > 0) {
        boxBottom = true;
      }
      Image aimage[] = new Image[2];
      int k = Math.abs(j);
      aimage[0] = resourcePack.getImage((new StringBuffer()).append("/head_").append(k).append(imageSuffix).toString());
      aimage[1] = resourcePack.getImage((new StringBuffer()).append("/head_").append(k).append("y").append(imageSuffix).toString());
      dialogSprite = ActionFile.loadFromBytes(resourcePack.getBytes((new StringBuffer()).append("/head_").append(k).append(".a2").toString()), aimage);
    }
    boxText = title;
    boxWidth2 = 220;
    if (boxWidth2 % Screen.largeFont.getWidth() != 0) {
      boxWidth2 = (boxWidth2 / Screen.largeFont.getWidth()) * Screen.largeFont.getWidth();
    }
    if (choiceList == null) {
      choiceList = new ItemList(message, boxWidth2, Screen.largeFont, choiceTextStyle, null);
    } else {
      choiceList.setText(message);
    }
    cooldown = 0;

    blinking2 = false;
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
    focusActor = null;
    if (setCurrent) {
      lineOffset = curX;
      lineCount = curY;
    }
    curX = x;
    curY = y;
    centerCameraOn(curX, curY);
    camera.centerAt(cameraX, cameraY);
  }

  public void centerOnUnit(int i, boolean setCurrent) {
    Actor actor = findNpcSprite(i);
    centerOnActor(actor, setCurrent);
  }

  public void centerOnActor(Actor actor, boolean setCurrent) {
    if (actor != null) {
      setCursorTo(actor.posX + (actor.width >> 1),
          actor.posY + (actor.height >> 1),
          setCurrent);
    }
  }

  public void startSelectionIfIdle(int targetMode) {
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
    InventoryItem item = addEquip(i, j);
    if (showDialog && item != null) {
      String s;
      if (j < 0) {
        s = (new StringBuffer()).append(lossHeader)
            .append(GameMenu.colorMarkupTags[item.colorIndex])
            .append(item.name).append(" \u00d7 ").append(-j).append("</c>")
            .toString();
      } else {
        s = (new StringBuffer()).append(gainLabel)
            .append(GameMenu.colorMarkupTags[item.colorIndex])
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
    loadEquipAssets(j);
    int k = 128;
    int l = 59;
    int i1 = Screen.largeFont.getHeight() + 2;
    EquipDef ag1 = addBagItem(item, i);
    ShopItem be1 = new ShopItem(ag1, 1);
    tabIndex = ag1.level;
    statusText = ag1.name;
    battleTarget = new TextBox((new StringBuffer())
        .append(GameMenu.colorMarkupTags[tabIndex])
        .append("\uFF08\u5957\u88c5\uFF09\uFF08\u9700")
        .append(GameMenu.fighterRanks[be1.item.rankCode / 10])
        .append("\uFF09 </c>\n")
        .append(be1.describeBonuses()).toString(), k,
        Screen.largeFont, defaultPalette, (byte) 1);
    battleTarget.setBounds(l, i1, 1);
    if (screenState != 37) {
      returnState = screenState;
    }
    screenState = 37;
    pauseScript();
  }

  public void loadEquipAssets(int frame) {
    String images[] = { "shenqi", "y" };
    battle = loadAnimation(actionPath, "shenqi", images);
    biaoImage = resourcePack.getImage((new StringBuffer())
        .append("/biao").append(imageSuffix).toString());
    Image aimage[] = new Image[1];
    aimage[0] = resourcePack.getImage((new StringBuffer())
        .append("/biaoti").append(imageSuffix).toString());
    titleAnim = ActionFile.loadFromBytes(resourcePack.getBytes("/biaoti.a2"), aimage);
    selectedIndex4 = frame;
    portraitFrame = 0;
    progress = battle.frames[frame].index;
  }

}
