/*
 * Runs one turn-based battle: init stores the party and the foes, then updateState is called once
 * per frame and spends twenty-one frames in loadStep before turns begin. Each unit in units fills
 * its move counter by its initiative in processTurns. A full counter hands control to the hero,
 * enemy or summon turn handler, which uses subState to step through status ticks, menus, target
 * choice and the action playing out. handleKeys and paint switch on the same state and subState
 * fields that updateState sets. A win builds the result text in showRewards and pays out in
 * grantRewards, and resetBattle then drops every reference the battle held.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene {
    public static final String[] actionNames = {
        "\u653b\u51fb", "\u9b54\u6cd5",
        "\u7269\u54c1", "\u5546\u5e97",
        "\u9003\u8dd1", "\u706d",
    };
    public static final String[] itemActionNames = {
        "\u653b\u51fb", "\u7269\u54c1",
        "\u5546\u5e97", "\u9003\u8dd1",
        "\u706d",
    };
    /**
     * Rank titles indexed by hero level / 10 in showRewards; the ten entries cover levels 0
     * through 99, so level 99 reads entry 9.
     */
    public static String[] rankNames = {
        "\u6597\u8005", "\u6597\u5e08",
        "\u5927\u6597\u5e08", "\u6597\u7075",
        "\u6597\u738b", "\u6597\u7687",
        "\u6597\u5b97", "\u6597\u5c0a",
        "\u6597\u5723", "\u6597\u5e1d",
    };
    /**
     * Option labels handed to showChoiceDialog when a qi skill cannot be afforded and buying is
     * allowed.
     */
    public static final String[] yesNo = {
        "\u662f", "\u5426",
    };
    /**
     * Description box under the skill list or item grid. showSkillInfo or showItemInfo rebuilds it
     * on every frame the menu is open, and it is set to null when the menu is left, so draw code
     * may only touch it in subStates 3 to 5.
     */
    TextBox infoBox;

    /**
     * Outer and inner fill of the scroll thumb, passed to drawFramedRect by drawScrollBar.
     */
    public static final int[] gaugeColors = {
        12563239, 14932035,
    };

    /**
     * Outer and inner fill of the inset background behind the item grid in drawItemPanel.
     */
    public static final int[] panelColors = {
        11351, 933745,
    };

    /**
     * Style of the result box text built in showRewards; whiteStyle below is used for the skill
     * and item description boxes.
     */
    public static final TextStyle defaultStyle = new TextStyle(16777215, 0, (byte) 1);
    /**
     * Top and bottom line colors of a hero's HP bar in drawTwoLineBar; mpColors does the same for
     * the MP bar.
     */
    public static final int[] hpColors = {
        16737894, 16711680,
    };
    public static final int[] mpColors = {
        3355647, 255,
    };
    public static final int[] tintColors = {
        16763904, 16187136,
        16763904, 16028972,
    };

    /**
     * Set by showRewards when a hero's level moves into a new tens band. Each slot of
     * rankUpHeroIds then holds that hero's frameIndex, and -1 means no rank-up for that card
     * position.
     */
    public boolean hasRankUp = false;
    public int[] rankUpHeroIds = { -1, -1, -1 };

    /**
     * Outline colors of item cells in drawItemCell, indexed by item quality in the same order as
     * colorTags.
     */
    public static final int[] barColors = {
        16777215, 385536,
        8388783, 16737792,
    };
    /**
     * TextBox markup that opens a colored span for an item's name, indexed by item quality;
     * showItemInfo closes the span with </c> before the description.
     */
    public static final String[] colorTags = {
        "<c=ffffff,000000,1>",
        "<c=05e200,000000,1>",
        "<c=8000af,000000,1>",
        "<c=ff6600,000000,1>"
    };

    public static final TextStyle whiteStyle = new TextStyle(16777215, 0, (byte) 0);
    /**
     * When true, showRewards levels every hero and artifact even if the gained experience or
     * budget is short, and lets dead heroes gain experience too.
     */
    public boolean forceLevelUp;
    public boolean paused;
    /**
     * When true, a wiped party ends the battle as a loss even if auto-buy is enabled, instead of
     * showing the promotion screen.
     */
    public boolean lossAllowed;
    /**
     * Set to winOutcome or loseOutcome by allEnemiesDead, allPlayersDead, checkPartyWiped and the
     * escape paths; state 6 reads it to decide between the result screen and an immediate reset.
     */
    public byte outcome;
    public static byte winOutcome = 0;
    public static byte loseOutcome = 1;
    /**
     * Set by the caller to forbid escaping; the escape action and escape items then only show a
     * message. resetBattle clears it.
     */
    public boolean fleeBlocked;
    public String winScript;
    /**
     * Text that replaces overlayText in the top banner while set; updateHints nulls it once
     * hintTimer, decremented every frame, reaches zero or below.
     */
    public static String battleHint;
    public static int hintTimer;
    /**
     * While true after loading, state 1 holds turns back and handleKeys scrolls the pending
     * message text.
     */
    public static boolean messagesPending;
    /**
     * Battle state: 0 loading, 1 waiting for messages, 2 filling move counters, 3 hero turn, 4
     * enemy turn, 5 summon turn, 6 battle over.
     */
    public byte state;
    /**
     * Step within a turn: 0 status ticks at turn start, 1 action menu, 2 target choice, 3 skill
     * list, 4 qi skill list, 5 item grid, 6 the chosen action playing out. The summon turn starts
     * directly at 1.
     */
    byte subState;
    /**
     * Layout size fixed by loadStep at 240 by 320 with a 176 by 208 menu panel; the panel is
     * centred on screen by the draw methods.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * Flat x,y pairs per slot: slot i uses entries i * 2 and i * 2 + 1. enemyPos follows the same
     * layout.
     */
    private int[] playerPos;
    private int[] enemyPos;
    /**
     * Per-frame scratch arrays with one entry per unit, sized in loadStep stage 6. updateUnits
     * refills them and sorts, so orderIdx ends up in paint order by y and speedIdx in gauge order.
     */
    private int[] orderKeys;
    private int[] orderIdx;
    private int[] speedKeys;
    private int[] speedIdx;
    /**
     * Heroes and other player units in card order; index i here matches heroData, cardImages,
     * rankUpHeroIds and the status cards at the bottom.
     */
    public Unit[] players;
    Unit[] enemies;
    Unit[] targets;
    /**
     * Every unit that takes turns: heroes with unitType 0, all enemies and the summon when a stage
     * exists. Player units of other types appear only in players and never reach processTurns.
     */
    Vector units = new Vector();
    private PlayerState2[] heroData;
    private Enemy[] enemyData;
    /**
     * The hero or enemy whose turn is running. Both are static, so they outlive an instance until
     * resetBattle clears them; menu and target code reads actorPlayer rather than a parameter.
     */
    private static Unit actorPlayer;
    private static Unit actorEnemy;
    private int playerCount;
    /**
     * Extra unit built from the current stage in loadStep stage 6; its turn runs through
     * updateSummonTurn.
     */
    Unit summon;
    int[] summonPos;
    /**
     * Index of the single selected target in enemies or players, and of the hero receiving an
     * item; reset to 0 whenever a menu is left or a turn ends.
     */
    int cursor;
    /**
     * Indices of the chosen targets in a multi-target choice, seeded by resetTargetOrder and moved
     * by shiftTargets and the cycle methods. Its length must equal the count passed to
     * selectTargets.
     */
    int[] targetOrder;
    /**
     * Used by the turn-start step of updateHeroTurn and updateEnemyTurn: after a poison tick they
     * hold the turn for eleven frames so the damage shows before the menu opens.
     */
    public boolean actionDone;
    public int counter;
    /**
     * Shared lookup table that loadStep stages 0 and 1 and resetBattle clear.
     */
    public static Hashtable cache;
    /**
     * Shared runner for skill casts, actions and effects; updateUnits advances it and paint draws
     * it every frame.
     */
    public static GameData gameData;
    /**
     * Skill the hero is picking or casting; selectTargets, setTargets and the cost handling all
     * read its mode, tier and cost fields.
     */
    SkillDescriptor selectedSkill;
    private ScrollMenu menu;
    /**
     * Cursor index inside the current ScrollMenu; after a normal skill is confirmed it is stored
     * in actorPlayer.prevState so the list reopens on the same entry.
     */
    private int chosenValue;
    private Vector battleItems;
    private ItemStack selectedItem;
    /**
     * Grid cursor over battleItems; its row and column drive scrolling, the scroll thumb and the
     * highlight frame in drawItemPanel.
     */
    Cursor pager;
    /**
     * Frames to wait after an item has taken effect, or after an escape item is used, before
     * resolveHeroAction closes the turn.
     */
    private int postDelay;
    /**
     * Frames left before an escape through the action menu ends the battle; counted down in
     * resolveHeroAction under kind 5.
     */
    private int fleeTimer;
    /**
     * Banner text above the battlefield, set per turn step by updateHints; null hides the banner
     * and an empty string draws an empty strip.
     */
    public String overlayText;
    /**
     * Screen-wide fill modes set by setBackEffect: fxMode 1 paints bgColor under the units, bgMode
     * 2 paints it over them.
     */
    public static byte fxMode;
    public static byte bgMode;
    public static int bgColor;
    /**
     * Offset added to the background image position; tickShake moves shakeY while shakeTime lasts.
     */
    public static int shakeX;
    public static int shakeY;
    public static int[] shakeOffsets = {
        2, -2, 2, -2
    };
    public static byte shakeTime;
    public static byte flashMode;
    public static byte flashTime;
    /**
     * Gold and experience rolled once in rollRewards during loading; showRewards may zero the
     * experience when every player is at level 99.
     */
    private int rewardGold;
    public int rewardExp;
    /**
     * Pending drops: droppedItems holds ItemStack entries and droppedEquipment holds ShopItem
     * entries, both merged by id and moved into the bag by grantRewards.
     */
    private Vector droppedItems;
    private Vector droppedEquipment;
    /**
     * Result screen page: 0 shows experience, gold and level-ups, 1 shows drops; handleEndPhase
     * advances it.
     */
    byte resultPhase;
    /**
     * Drop list text built by rollRewards, one line per stack, each line starting with a newline.
     */
    public String rewardText;
    TextBox resultBox;
    /**
     * Height of the result box, 16 px per text line plus 20, used to centre the panel vertically
     * in paint.
     */
    private int resultHeight;
    Image fightIcon;
    public static Image backgroundImage;
    public static Image numYellow;
    public static Image numGreen;
    public static Image numBlue;
    public static Image numRed;
    public static Image critIcon;
    Image screenShine;
    public static Image[] frameImages;
    Image actionMenuImage;
    Image buttonEdge;
    Image menuArrows;
    Image targetIcon;
    private Image barImage;
    private Image skillIcons;
    private Image titleBar;
    private ActionFile titleAnim;
    private Image numberSheet;
    private Image slashImage;
    /**
     * Portrait image per player card, loaded in stage 7 from each hero's frameIndex.
     */
    private Image[] cardImages;
    /**
     * Death animation started by markDeadEnemies; static and cleared in clearImages.
     */
    public static ActionFile deathAnim;
    private Image cellImage;
    private Image itemStrip;
    private Image cornerImage;
    private Image statusSheet;
    /**
     * Loading step counter: loadStep runs the step for its current value and then increments it,
     * and paint draws the progress bar as stage out of 20.
     */
    int stage;
    /**
     * Parallel pools of 20 floating-number slots sized in the static block: slot i across all nine
     * arrays describes one number, effectCount is the next slot to write, and effectLife above
     * zero marks a live slot.
     */
    public static int[] effectType;
    public static int[] effectLife;
    public static int[] effectX;
    public static int[] effectY;
    public static int[] effectDrift;
    public static int[] effectVelocity;
    public static int[] effectAccel;
    public static int[] effectAlpha;
    public static int[] effectValue;
    /**
     * Facing of the unit that most recently got a floating number; updateFloatTexts uses this
     * single value as the drift direction for every live slot.
     */
    public static byte effectSide;
    public static byte effectCount;
    /**
     * paused starts true so updateUnits does nothing until init clears it.
     */
    public BattleScene() {
        this.rewardText = "";
        this.droppedItems = new Vector();
        this.droppedEquipment = new Vector();
        this.paused = true;
    }

    /**
     * Prepares a new battle from hero and enemy data; units, positions and images are built later
     * by loadStep over the following frames. It clears releasedFlags[0..2], which the qi skill
     * menu checks before allowing a mode 1 skill, loads the stage globals when a stage exists, and
     * enters state 0 with stage 0. playerCount is the hero array length in both branches.
     */
    public void init(PlayerState2[] heroes, Enemy[] foes) {
        this.heroData = heroes;
        this.enemyData = foes;
        this.resultPhase = 0;
        this.forceLevelUp = false;
        GameCanvas.active = false;
        GameData.releasedFlags[0] = false;
        GameData.releasedFlags[1] = false;
        GameData.releasedFlags[2] = false;
        if (PlayerState2.hasStage()) {
            Unit.loadGlobals(PlayerState2.currentStage);
            this.playerCount = this.heroData.length;
        } else {
            this.playerCount = this.heroData.length;
        }

        this.cursor = 0;
        this.paused = false;
        this.stage = 0;
        // The floating-number pool is static, so numbers left from an earlier battle are cleared
        // before this one draws.
        clearFloatTexts();
        this.setState((byte) 0);
    }

    // Loads the battle one step per frame; the stage counter also drives the progress bar.
    private void loadStep() {
        // Stages with no case, 9 and 14 to 19, only advance the counter, so the bar keeps filling
        // over those frames. Case order matters: later stages read what earlier ones built.
        switch (this.stage) {
            default:
                break;
            case 0:
            case 1:
                // Runs on both stage 0 and stage 1 and resets the layout size and the shake
                // offsets before anything is placed.
                cache.clear();
                screenWidth = 240;
                screenHeight = 320;
                panelWidth = 176;
                panelHeight = 208;
                shakeX = 0;
                shakeY = 0;
                break;
            case 2:
                // players is sized by playerCount, equal to heroData.length, and each hero is
                // placed at its preset slot; only unitType 0 units join the turn list.
                this.players = new Unit[this.playerCount];
                this.buildPlayerPositions();

                for (int i = 0; i < this.heroData.length; ++i) {
                    System.out.println(i);
                    this.players[i] = new Unit(this.heroData[i], this.playerPos[i * 2], this.playerPos[i * 2 + 1]);
                    if (this.players[i].unitType == 0) {
                        this.units.addElement(this.players[i]);
                    }
                }

                break;
            case 3:
                this.enemies = new Unit[this.enemyData.length];
                this.buildEnemyPositions();

                for (int i = 0; i < this.enemies.length; ++i) {
                    // Enemies are built with the first hero's level, so stage 2 must have run
                    // first.
                    this.enemies[i] = new Unit(this.enemyData[i], this.enemyPos[i * 2], this.enemyPos[i * 2 + 1], this.heroData[0].level);
                    this.units.addElement(this.enemies[i]);
                }

                break;
            case 4:
                for (int i = 0; i < this.players.length; ++i) {
                    if (this.players[i] != null) {
                        this.players[i].applyLevelEffects();
                    }
                }

                break;
            case 5:
                for (int i = 0; i < this.enemies.length; ++i) {
                    this.enemies[i].queueTeamAttacks();
                }

                // rollRewards reads enemyData and writes each enemies[i].cancelled, so it has to
                // run after stage 3 and before enemyData is released on the next line.
                this.rollRewards();
                this.enemyData = null;
                break;
            case 6:
                if (PlayerState2.hasStage()) {
                    this.summon = new Unit(PlayerState2.currentStage, this.summonPos[0], this.summonPos[1]);
                    this.summon.queueHeroAttack();
                    this.units.addElement(this.summon);
                }
                // shuffleSlots needs both sides built. The four sort arrays are sized only now so
                // they include the summon added just above; sizing them earlier would leave one
                // unit without an entry.
                this.shuffleSlots();
                this.orderKeys = new int[this.units.size()];
                this.orderIdx = new int[this.units.size()];
                this.speedKeys = new int[this.units.size()];
                this.speedIdx = new int[this.units.size()];
                break;
            case 7: {
                this.fightIcon = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/fighticon").append(GameCanvas.imageExt).toString());
                this.skillIcons = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/jineng").append(GameCanvas.imageExt).toString());
                this.barImage = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/bar").append(GameCanvas.imageExt).toString());
                this.titleBar = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/biao").append(GameCanvas.imageExt).toString());
                this.titleAnim = ActionFile.loadFromBytes(GameCanvas.instance.resourcePack.getBytes("/biaoti.a2"), new Image[] { GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/biaoti").append(GameCanvas.imageExt).toString()) });
                this.numberSheet = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/num_white").append(GameCanvas.imageExt).toString());
                this.slashImage = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/xiegang_w").append(GameCanvas.imageExt).toString());
                // One card image per player: a unitType 0 hero uses its frameIndex in the resource
                // name, and any other unit type uses portrait 3.
                this.cardImages = new Image[this.playerCount];

                for (int i = 0; i < this.cardImages.length; ++i) {
                    int portrait;
                    if (this.players[i].unitType == 0) {
                        portrait = this.players[i].level.frameIndex;
                    } else {
                        portrait = 3;
                    }

                    this.cardImages[i] = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/z_").append(portrait).append(GameCanvas.imageExt).toString());
                }

                this.cellImage = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/itemback").append(GameCanvas.imageExt).toString());
                this.itemStrip = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/yao").append(GameCanvas.imageExt).toString());
                this.cornerImage = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/xiaojian").append(GameCanvas.imageExt).toString());
                break;
            }
            case 8: {
                Image[] images = new Image[7];
                // The status-effect animation on Unit is static and loaded only when a battle
                // finds it null; the three morph animations below are reloaded each battle.
                if (Unit.hudSprites == null) {
                    String path = new StringBuffer().append(GameCanvas.actionPath).append("eff_qun").append(".a2").toString();
                    images[0] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("zhongdupaopao").append(GameCanvas.imageExt).toString());
                    images[1] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("xiaoemo").append(GameCanvas.imageExt).toString());
                    images[2] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("hunshui").append(GameCanvas.imageExt).toString());
                    images[3] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("xuanyun2").append(GameCanvas.imageExt).toString());
                    images[4] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("zi").append(GameCanvas.imageExt).toString());
                    images[5] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("eff_qun").append(GameCanvas.imageExt).toString());
                    images[6] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("eff19").append(GameCanvas.imageExt).toString());
                    Unit.hudSprites = ActionFile.loadFromResource(path, images);
                }

                this.statusSheet = GameCanvas.instance.resourcePack.getImage(new StringBuffer().append("/biao2").append(GameCanvas.imageExt).toString());
                String path1 = new StringBuffer().append(GameCanvas.actionPath).append("bianhua1").append(".a2").toString();
                Image[] morphImages = new Image[2];
                morphImages[0] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("xiaodongwu").append(GameCanvas.imageExt).toString());
                morphImages[1] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("yun").append(GameCanvas.imageExt).toString());
                Unit.spriteA = ActionFile.loadFromResource(path1, morphImages);
                String path2 = new StringBuffer().append(GameCanvas.actionPath).append("bianhua2").append(".a2").toString();
                morphImages[0] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("xiaodongwu").append(GameCanvas.imageExt).toString());
                morphImages[1] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("yun").append(GameCanvas.imageExt).toString());
                Unit.spriteB = ActionFile.loadFromResource(path2, morphImages);
                String path3 = new StringBuffer().append(GameCanvas.actionPath).append("bianhua3").append(".a2").toString();
                morphImages[0] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("xiaodongwu").append(GameCanvas.imageExt).toString());
                morphImages[1] = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("yun").append(GameCanvas.imageExt).toString());
                Unit.spriteC = ActionFile.loadFromResource(path3, morphImages);
                break;
            }
            case 10:
                this.menuArrows = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("z_l").append(GameCanvas.imageExt).toString());
                this.targetIcon = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("targeticon").append(GameCanvas.imageExt).toString());
                break;
            case 11:
                numRed = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("bao_s").append(GameCanvas.imageExt).toString());
                critIcon = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("bao").append(GameCanvas.imageExt).toString());
                numYellow = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("huang").append(GameCanvas.imageExt).toString());
                numGreen = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("lv").append(GameCanvas.imageExt).toString());
                numBlue = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("lan").append(GameCanvas.imageExt).toString());
                break;
            case 12:
                this.screenShine = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("screenshine").append(GameCanvas.imageExt).toString());
                this.actionMenuImage = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("z_h").append(GameCanvas.imageExt).toString());
                this.buttonEdge = ImageUtil.loadImage(new StringBuffer().append(GameCanvas.imageDirectory).append("minjiebeijing").append(GameCanvas.imageExt).toString());
                break;
            case 13: {
                String path = new StringBuffer().append(GameCanvas.actionPath).append("si").append(".a2").toString();
                deathAnim = ActionFile.loadFromResource(path, new Image[] { ImageUtil.loadImage(new StringBuffer().append(GameCanvas.actionPath).append("yan").append(GameCanvas.imageExt).toString()) });
                break;
            }
            // Last stage: hands off to state 1 if messages are still queued, else straight to
            // state 2. updateState calls loadStep only in state 0, so no further stage runs.
            case 20:
                if (messagesPending) {
                    this.setState((byte) 1);
                } else {
                    this.setState((byte) 2);
                }
        }

        ++this.stage;
    }

    /**
     * Drops the image and animation references loaded in loadStep, static number sheets and
     * deathAnim included. statusSheet, backgroundImage and the sprites held on Unit are not
     * touched here; resetBattle clears Unit.spriteC itself.
     */
    private void clearImages() {
        this.fightIcon = null;
        numYellow = null;
        this.screenShine = null;
        frameImages = null;
        this.actionMenuImage = null;
        this.buttonEdge = null;
        this.menuArrows = null;
        this.targetIcon = null;
        this.barImage = null;
        this.skillIcons = null;
        this.titleBar = null;
        this.titleAnim = null;
        this.numberSheet = null;
        this.slashImage = null;
        numGreen = null;
        numBlue = null;
        numRed = null;
        critIcon = null;
        frameImages = null;
        this.numberSheet = null;
        this.cardImages = null;
        deathAnim = null;
        this.cellImage = null;
        this.itemStrip = null;
        this.cornerImage = null;
    }

    /**
     * Places one to three heroes on the right side, measured back from screenWidth, as x,y pairs.
     * With three heroes the third stands above the first two: x 180 y 125 against x 195 y 170 and
     * 215. The summon slot is set for every party size.
     */
    private void buildPlayerPositions() {
        switch (this.playerCount) {
            case 1:
                this.playerPos = new int[2];
                this.playerPos[0] = screenWidth - 45;
                this.playerPos[1] = 175;
                break;
            case 2:
                this.playerPos = new int[4];
                this.playerPos[0] = screenWidth - 60;
                this.playerPos[1] = 125;
                this.playerPos[2] = screenWidth - 60;
                this.playerPos[3] = 225;
                break;
            case 3:
                this.playerPos = new int[6];
                this.playerPos[0] = screenWidth - 45;
                this.playerPos[1] = 170;
                this.playerPos[2] = screenWidth - 45;
                this.playerPos[3] = 215;
                this.playerPos[4] = screenWidth - 60;
                this.playerPos[5] = 125;
        }

        this.summonPos = new int[2];
        this.summonPos[0] = screenWidth - 30;
        this.summonPos[1] = 100;
    }

    /**
     * Mirror of the hero layout on the left side with fixed x values; handles one to three
     * enemies.
     */
    private void buildEnemyPositions() {
        switch (this.enemies.length) {
            case 1:
                this.enemyPos = new int[2];
                this.enemyPos[0] = 45;
                this.enemyPos[1] = 175;
                break;
            case 2:
                this.enemyPos = new int[4];
                this.enemyPos[0] = 60;
                this.enemyPos[1] = 125;
                this.enemyPos[2] = 60;
                this.enemyPos[3] = 225;
                break;
            case 3:
                this.enemyPos = new int[6];
                this.enemyPos[0] = 60;
                this.enemyPos[1] = 125;
                this.enemyPos[2] = 45;
                this.enemyPos[3] = 170;
                this.enemyPos[4] = 60;
                this.enemyPos[5] = 225;
        }

    }

    /**
     * Seeds a multi-target choice with the first count indices: count 3 gives {0, 1, 2}. The cycle
     * methods then move entries off dead units.
     */
    public void resetTargetOrder(int count) {
        this.targetOrder = new int[count];

        for (int i = 0; i < this.targetOrder.length; ++i) {
            this.targetOrder[i] = i;
        }

    }

    /**
     * Splits a hero's learned effects into two lists, both emptied first so repeated calls do not
     * duplicate entries. Effects with battleQi above zero go to pendingEffects, which feeds the qi
     * skill menu, and the rest go to queue, which feeds the normal skill menu.
     */
    public void filterSkills(Unit unit) {
        Vector eff = unit.level.effects;
        unit.level.pendingEffects.removeAllElements();
        unit.level.queue.removeAllElements();
        if (!eff.isEmpty()) {
            for (int i = 0; i < eff.size(); ++i) {
                SkillDescriptor tmp = (SkillDescriptor) eff.elementAt(i);
                if (tmp.battleQi > 0) {
                    unit.level.pendingEffects.addElement(tmp);
                } else {
                    unit.level.queue.addElement(tmp);
                }
            }
        }

    }

    /**
     * Opens the normal skill list, showing at most five rows, and returns false when the hero has
     * none so the caller can show a message. The cursor starts at actorPlayer.prevState, the index
     * saved when a skill was last confirmed, so it reads actorPlayer rather than unit.
     */
    public boolean openSkillMenu(Unit unit) {
        this.filterSkills(unit);
        Vector skills = unit.level.queue;
        if (!skills.isEmpty()) {
            String[] names = new String[skills.size()];

            for (int i = 0; i < skills.size(); ++i) {
                names[i] = ((SkillDescriptor) skills.elementAt(i)).toString();
            }

            int rows;
            if (names.length > 5) {
                rows = 5;
            } else {
                rows = names.length;
            }

            this.menu = new ScrollMenu(names, 176, 16, rows, Screen.largeFont);
            this.chosenValue = actorPlayer.prevState;
            this.menu.setCursor(this.chosenValue);
            this.selectSkillByIndex(this.chosenValue);
            this.showSkillInfo(this.selectedSkill);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the qi skill list: a unitType 0 hero uses its pendingEffects, and a unitType 2 unit
     * gets one entry from buffTable at its progression's skillId. The cursor starts at 0 on every
     * opening, and false is returned for an empty list.
     */
    public boolean openQiSkillMenu(Unit unit) {
        Vector skills = null;
        if (unit.unitType == 0) {
            this.filterSkills(unit);
            skills = unit.level.pendingEffects;
        } else if (unit.unitType == 2) {
            skills = new Vector();
            short skillId = unit.progression.skillId;
            skills.addElement(GameCanvas.buffTable[skillId]);
        }

        if (!skills.isEmpty()) {
            String[] names = new String[skills.size()];

            for (int i = 0; i < skills.size(); ++i) {
                names[i] = ((SkillDescriptor) skills.elementAt(i)).toString();
            }

            int rows;
            if (names.length > 5) {
                rows = 5;
            } else {
                rows = names.length;
            }

            this.menu = new ScrollMenu(names, 176, 16, rows, Screen.largeFont);
            this.chosenValue = 0;
            this.selectQiSkill(this.chosenValue);
            this.showSkillInfo(this.selectedSkill);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the item grid over the bag's filtered item list and shows the first item's
     * description; false when the list is empty, so the action menu stays open.
     */
    public boolean openBattleItems() {
        this.battleItems = GameCanvas.bag.getFilteredItems();
        if (this.battleItems.isEmpty()) {
            return false;
        } else {
            this.pager = new Cursor(this.battleItems.size(), 4, 5);
            this.refreshItemInfo();
            return true;
        }
    }

    /**
     * Builds the description box: the item name wrapped in the colorTags markup for its quality,
     * followed by the description, laid out 170 px wide.
     */
    public void showItemInfo(ItemStack stack) {
        byte quality = stack.item.quality;
        int width = 170;
        int lineHeight = 17;
        this.infoBox = new TextBox(new StringBuffer().append(colorTags[quality]).append(stack.item.name).append("</c>").append(stack.getDescription()).toString(), width, Screen.largeFont, whiteStyle, (byte) 1);
        this.infoBox.setViewport(51, lineHeight, 1);
    }

    /**
     * Keeps the pager's count in step with the list and rebuilds the description for the item
     * under the cursor. It runs every frame in subState 5, so the box follows cursor moves at
     * once.
     */
    public void refreshItemInfo() {
        Vector items = this.battleItems;
        this.pager.setCount(items.size());
        if (!items.isEmpty()) {
            this.selectedItem = (ItemStack) items.elementAt(this.pager.getIndex());
            this.showItemInfo(this.selectedItem);
        } else {
            this.infoBox = null;
        }

    }

    /**
     * Applies selectedItem to players[cursor]. Each restore is a flat part plus a percent of the
     * maximum: hpRestore 50 and hpRestorePercent 10 on a 300 HP hero gives 50 + 300 * 10 / 100 =
     * 80. Revival runs first so the HP and MP lines, which skip dead targets, also reach a revived
     * hero. postDelay of 12 holds the turn in resolveHeroAction, and one of the item is taken from
     * the bag.
     */
    public void applyItem() {
        this.postDelay = 12;
        Unit target = this.players[this.cursor];
        int hpGain = this.selectedItem.item.hpRestore + this.selectedItem.item.hpRestorePercent * target.maxHp / 100;
        int mpGain = this.selectedItem.item.mpRestore + this.selectedItem.item.mpRestorePercent * target.maxMp / 100;
        if (this.selectedItem.item.revives && target.dead) {
            target.dead = false;
            target.clearTimers();
            target.reset();
            target.setState(0);
        }

        if (hpGain > 0 && !target.dead) {
            target.heal(hpGain);
            addFloatText((byte) 2, hpGain, target);
        }

        if (mpGain > 0 && !target.dead) {
            target.restoreMp(mpGain);
            addFloatText((byte) 3, mpGain, target);
        }

        if (this.selectedItem.item.curesStatus) {
            target.clearTimers();
            target.reset();
        }

        // Effect 10 on the target plays for any item, whether or not anything was restored.
        target.applyEffect((byte) 10, (byte) 0);
        GameCanvas.bag.addItem(this.selectedItem.item, -1);
    }

    /**
     * Builds the description box for a skill from its buildDescription text, laid out 170 px wide.
     */
    public void showSkillInfo(SkillDescriptor skill) {
        int width = 170;
        int lineHeight = 17;
        this.infoBox = new TextBox(skill.buildDescription(false), width, Screen.largeFont, whiteStyle, (byte) 1);
        this.infoBox.setViewport(62, lineHeight, 1);
    }

    /**
     * Per-frame update. Every non-loading state ticks the units first; shake, flash and hint
     * timers run once per frame in every state.
     */
    public void updateState() {
        switch (this.state) {
            default:
                break;
            case 0:
                this.loadStep();
                break;
            case 1:
            case 2:
                this.updateUnits();
                if (this.state == 1) {
                    // State 1 only waits: once messages are done, the state becomes 2 in the same
                    // frame and processTurns starts on the next one.
                    if (!messagesPending) {
                        this.setState((byte) 2);
                    }
                } else if (this.state == 2) {
                    this.processTurns();
                }
                break;
            case 3:
                this.updateUnits();
                this.updateHeroTurn();
                break;
            case 4:
                this.updateUnits();
                this.updateEnemyTurn();
                break;
            case 5:
                this.updateUnits();
                this.updateSummonTurn();
                break;
            case 6:
                this.updateUnits();
                if (this.resultBox != null) {
                    this.resultBox.update();
                }

                // A loss tears the battle down on the first update after state 6 is set; a win
                // waits for key input in handleEndPhase.
                if (this.outcome == loseOutcome) {
                    this.resetBattle();
                }
        }

        tickShake();
        this.updateHints();
    }

    /**
     * Advances every unit's move counter once per frame and, for each one already full, switches
     * to that side's turn: unitType 0 heroes to state 3, enemies to state 4, and the summon,
     * unitType 3, to state 5 at subState 1. Units are checked in list order. A ready hero while
     * the whole party is dead triggers the wipe handling instead.
     */
    private void processTurns() {
        for (int i = 0; i < this.units.size(); ++i) {
            Unit unit = (Unit) this.units.elementAt(i);
            if (this.advanceTimer(unit)) {
                switch (unit.unitType) {
                    case 0:
                        this.actionDone = false;
                        actorPlayer = unit;
                        if (this.allPlayersDead()) {
                            this.checkPartyWiped();
                            continue;
                        }

                        this.setState((byte) 3);
                        this.setSubState((byte) 0);
                        break;
                    case 1:
                        this.actionDone = false;
                        actorEnemy = unit;
                        this.setState((byte) 4);
                        this.setSubState((byte) 0);
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        this.setState((byte) 5);
                        this.setSubState((byte) 1);
                }
            }
        }

    }

    /**
     * Returns true only when the counter was already 100 or more on entry, so a unit becomes ready
     * one frame after crossing 100. Otherwise it adds initiative and maps the counter onto the 144
     * px turn gauge: 50 gives stepCounter 50 * 144 / 100 = 72. A dead unit is held at zero and
     * never reports ready.
     */
    private boolean advanceTimer(Unit u) {
        if (u.moveCounter < 100) {
            u.moveCounter += u.initiative;
            if (u.dead) {
                u.moveCounter = 0;
                return false;
            }

            u.stepCounter = u.moveCounter * 144 / 100;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Skipped while paused. Each unit's y and gauge position are captured before tick moves it,
     * then sorted, so orderIdx becomes paint order by y and speedIdx gauge order. Floating numbers
     * and gameData's actions and effects advance on the same frame.
     */
    private void updateUnits() {
        if (!this.paused) {
            for (int i = 0; i < this.units.size(); ++i) {
                Unit unit = (Unit) this.units.elementAt(i);
                this.orderKeys[i] = unit.y;
                this.orderIdx[i] = i;
                this.speedKeys[i] = unit.stepCounter;
                this.speedIdx[i] = i;
                unit.tick();
            }

            this.sortOrderByKey(this.orderKeys, this.orderIdx);
            this.sortPairsByKey(this.speedKeys, this.speedIdx);
            updateFloatTexts();
            gameData.updateActions();
            gameData.updateEffects();
        }
    }

    /**
     * Chooses and starts an enemy's action. The phase is the last entry of phaseHpPercents whose
     * threshold the HP is under: with {100, 50, 20} and 30 of 100 HP, entries 0 and 1 match, so
     * phase is 1. A roll under that phase's skill chance casts a weighted pick from the phase's
     * skills; otherwise the enemy makes a plain attack on a random living hero. A dead enemy skips
     * its turn.
     */
    private void enemyAct(Unit enemy) {
        if (enemy.dead) {
            this.cursor = 0;
            this.setState((byte) 2);
            return;
        }

        ActionData spec = enemy.spec;
        int count = spec.phaseHpPercents.length;
        int phase = 0;

        for (int i = 0; i < count; ++i) {
            byte threshold = spec.phaseHpPercents[i];
            if (enemy.hp < enemy.maxHp * threshold / 100) {
                phase = i;
            }
        }

        if (ImageUtil.randomInRange(0, 100) < spec.phaseSkillChances[phase]) {
            int pick = ImageUtil.pickWeightedIndex(spec.phaseSkillWeights[phase], true);
            byte skillId = spec.phaseSkillIds[phase][pick];
            SkillDescriptor skill = GameCanvas.buffTable[skillId];
            byte tier = skill.tier;
            Unit[] team = null;
            // Mode 1 aims at the caster's own side and modes 0 and 2 at the heroes. Tier 1 picks
            // one random living unit; any other tier takes the living heroes, or the whole enemies
            // array for mode 1.
            switch (skill.mode) {
                case 0:
                case 2:
                    if (tier == 1) {
                        // Redraws until a living unit comes up, so at least one unit on that side
                        // must be alive.
                        do {
                            int index = ImageUtil.randomInRange(0, this.players.length);
                            team = new Unit[1];
                            team[0] = this.players[index];
                        } while (team[0].dead);
                    } else {
                        team = this.getAlivePlayers();
                    }
                    break;
                case 1:
                    if (tier == 1) {
                        do {
                            int index = ImageUtil.randomInRange(0, this.enemies.length);
                            team = new Unit[1];
                            team[0] = this.enemies[index];
                        } while (team[0].dead);
                    } else {
                        team = this.enemies;
                    }
            }

            enemy.setTeam(team);
            gameData.castSkill(skill, enemy);
            actorEnemy.kind = 2;
            this.setSubState((byte) 6);
        } else {
            this.assignEnemyTarget((byte) 1);
            enemy.setState(2);
        }

        this.setSubState((byte) 6);
    }

    /**
     * Runs every frame in summon subState 2 and does nothing until isSkillReady is true. Targets
     * follow enemyAct's rules from the summon's side: modes 0 and 2 hit enemies and mode 1 hits
     * heroes. For a whole-side skill only living units are gathered, each dropped into the first
     * empty slot of an array sized to the living count, so the array holds no nulls.
     */
    private void castSummonSkill() {
        if (this.summon.isSkillReady()) {
            byte skillId = this.summon.hero.skillId;
            SkillDescriptor skill = GameCanvas.buffTable[skillId];
            byte tier = skill.tier;
            Unit[] team = null;
            System.out.println(new StringBuffer().append("技能id ").append(this.summon.hero.skillId).toString());
            switch (skill.mode) {
                case 0:
                case 2:
                    if (tier == 1) {
                        do {
                            int index = ImageUtil.randomInRange(0, this.enemies.length);
                            team = new Unit[1];
                            team[0] = this.enemies[index];
                        } while (team[0].dead);
                    } else {
                        int alive = 0;

                        for (int i = 0; i < this.enemies.length; ++i) {
                            if (!this.enemies[i].dead) {
                                ++alive;
                            }
                        }

                        team = new Unit[alive];

                        for (int i = 0; i < this.enemies.length; ++i) {
                            if (!this.enemies[i].dead) {
                                for (int slot = 0; slot < team.length; ++slot) {
                                    if (team[slot] == null) {
                                        team[slot] = this.enemies[i];
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (tier == 1) {
                        do {
                            int index = ImageUtil.randomInRange(0, this.players.length);
                            team = new Unit[1];
                            team[0] = this.players[index];
                        } while (team[0].dead);
                    } else {
                        int alive = 0;

                        for (int i = 0; i < this.players.length; ++i) {
                            if (!this.players[i].dead) {
                                ++alive;
                            }
                        }

                        team = new Unit[alive];

                        for (int i = 0; i < this.players.length; ++i) {
                            if (!this.players[i].dead) {
                                for (int slot = 0; slot < team.length; ++slot) {
                                    if (team[slot] == null) {
                                        team[slot] = this.players[i];
                                        break;
                                    }
                                }
                            }
                        }
                    }
            }

            this.summon.setTeam(team);
            gameData.castSkill(skill, this.summon);
            this.setSubState((byte) 6);
        }

    }

    /**
     * Acts on the action code taken from the hero's frameOrder: 0 qi skills, 1 plain attack, 2
     * skills, 3 items, 4 shop, 5 escape. An entry that cannot be used shows a message and leaves
     * subState at 1. The plain attack takes min(living enemies, spawnCount) targets, using the
     * single cursor when either is 1 and the multi-target window otherwise.
     */
    private void handleActionMenu(byte action) {
        switch (action) {
            case 0:
                if (this.openQiSkillMenu(actorPlayer)) {
                    this.setSubState((byte) 4);
                } else {
                    GameCanvas.instance.showMessage("您还不能使用斗气技能！", (byte) 0, (byte) 0, false);
                }
                break;
            case 1:
                if (this.countAliveEnemies() > actorPlayer.spawnCount) {
                    this.resetTargetOrder(actorPlayer.spawnCount);
                } else {
                    this.resetTargetOrder(this.countAliveEnemies());
                }

                if (actorPlayer.spawnCount != 1 && this.countAliveEnemies() != 1) {
                    this.cycleEnemyTargets(false);
                } else {
                    this.moveCursorOverEnemies(false);
                }

                this.setTargets(action);
                this.setSubState((byte) 2);
                break;
            case 2:
                if (actorPlayer.unitType == 2) {
                    GameCanvas.instance.showMessage("神器没有技能可以使用！", (byte) 0, (byte) 0, false);
                } else if (this.openSkillMenu(actorPlayer)) {
                    this.setSubState((byte) 3);
                } else {
                    GameCanvas.instance.showMessage("您还没有学会技能！", (byte) 0, (byte) 0, false);
                }
                break;
            case 3:
                if (this.openBattleItems()) {
                    this.setSubState((byte) 5);
                } else {
                    GameCanvas.instance.showMessage("您没有可以使用的物品！", (byte) 0, (byte) 0, false);
                }
                break;
            case 4:
                // Remembers the current screen state before switching to the shop screen, state 8,
                // so it can be restored when the shop closes.
                GameCanvas.fightScreen.openShop(11, true);
                GameCanvas.previousState = GameCanvas.screenState;
                GameCanvas.screenState = 8;
                break;
            case 5:
                // Escaping needs at least one of item 11 in the bag and fleeBlocked false.
                // Progress is saved for every player whose unitType is not 2, one item is used,
                // and resolveHeroAction counts fleeTimer down before ending the battle with
                // outcome set to winOutcome, skipping the result screens.
                if (GameCanvas.bag.getItemCount(GameCanvas.findItem(11)) > 0) {
                    if (!this.fleeBlocked) {
                        GameCanvas.instance.showMessage("使用了风行丹逃跑成功！", (byte) 0, (byte) 0, false);

                        for (int i = 0; i < this.players.length; ++i) {
                            if (this.players[i].unitType != 2) {
                                this.players[i].saveProgress();
                            }
                        }

                        this.fleeTimer = 10;
                        GameCanvas.bag.addItem(GameCanvas.findItem(11), -1);
                        this.setSubState((byte) 6);
                    } else {
                        GameCanvas.instance.showMessage("本次战斗无法逃跑！", (byte) 0, (byte) 0, false);
                    }
                } else {
                    GameCanvas.instance.showMessage("请到商店购买风行丹", (byte) 0, (byte) 0, false);
                }
        }

    }

    /**
     * Qi skill with code 0. It needs a bag score of at least 20000, or 10000 when halfCostFlag is
     * set. Every living enemy's damageLock is set to its current HP before buffTable[0] is cast on
     * the whole enemies array, and the turn goes straight to subState 6 without a target step.
     */
    public void massAttack() {
        int cost = 20000;
        if (GameCanvas.halfCostFlag) {
            cost = 10000;
        }

        if (GameCanvas.bag.score >= cost) {
            GameCanvas.bag.addScore(-20000);

            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].hp > 0) {
                    this.enemies[i].damageLock = this.enemies[i].hp;
                }
            }

            actorPlayer.setTeam(this.enemies);
            gameData.castSkill(GameCanvas.buffTable[0], actorPlayer);
            this.setSubState((byte) 6);
        } else {
            GameCanvas.instance.showMessage("斗气不足！", (byte) 0, (byte) 2, false);
        }

    }

    /**
     * Per-frame input for subState 2, where action 0 and 2 are skills, 1 a plain attack and 3 an
     * item. With a single target, up and down move the cursor one step with wrap-around, skipping
     * dead units. With several targets, shiftTargets moves the whole window and the cycle methods
     * push entries off dead or repeated units. Left or key 9 confirms; key 10 returns to the
     * action menu with the cursor reset to 0.
     */
    private void handleSelection(byte action) {
        if (actorPlayer != null) {
            switch (action) {
                case 0:
                case 2:
                    if (this.selectedSkill.tier == 1 || this.countAliveEnemies() == 1) {
                        if (GameCanvas.isUpHeld()) {
                            --this.cursor;
                            if (this.selectedSkill.mode == 1) {
                                this.moveCursorOverPlayers(true);
                            } else {
                                this.moveCursorOverEnemies(true);
                            }

                            this.setTargets(action);
                        } else if (GameCanvas.isDownHeld()) {
                            ++this.cursor;
                            if (this.selectedSkill.mode == 1) {
                                this.moveCursorOverPlayers(false);
                            } else {
                                this.moveCursorOverEnemies(false);
                            }

                            this.setTargets(action);
                        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                            if (Screen.consumeKey(10, true)) {
                                this.cursor = 0;
                                this.setSubState((byte) 1);
                            }
                        } else {
                            // On confirm the skill's costs are taken as named: qiGain through
                            // drainMp, battleQi through drainGold, and goldCost from the bag's
                            // gold.
                            actorPlayer.drainMp(this.selectedSkill.qiGain);
                            actorPlayer.drainGold(this.selectedSkill.battleQi);
                            GameCanvas.bag.addGold(-this.selectedSkill.goldCost);
                            this.commitAction(action);
                            this.setSubState((byte) 6);
                        }
                    } else if (GameCanvas.isUpHeld()) {
                        this.shiftTargets(-1);
                        if (this.selectedSkill.mode == 1) {
                            this.cyclePlayerTargets(true);
                        } else {
                            this.cycleEnemyTargets(true);
                        }

                        this.setTargets(action);
                    } else if (GameCanvas.isDownHeld()) {
                        this.shiftTargets(1);
                        if (this.selectedSkill.mode == 1) {
                            this.cyclePlayerTargets(false);
                        } else {
                            this.cycleEnemyTargets(false);
                        }

                        this.setTargets(action);
                    } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                        if (Screen.consumeKey(10, true)) {
                            this.cursor = 0;
                            this.setSubState((byte) 1);
                        }
                    } else {
                        actorPlayer.drainMp(this.selectedSkill.qiGain);
                        actorPlayer.drainGold(this.selectedSkill.battleQi);
                        GameCanvas.bag.addGold(-this.selectedSkill.goldCost);
                        this.commitAction(action);
                        this.setSubState((byte) 6);
                    }
                    break;
                case 1:
                    if (actorPlayer.spawnCount == 1 || this.countAliveEnemies() == 1) {
                        if (GameCanvas.isUpHeld()) {
                            --this.cursor;
                            this.moveCursorOverEnemies(true);
                            this.setTargets(action);
                        } else if (GameCanvas.isDownHeld()) {
                            ++this.cursor;
                            this.moveCursorOverEnemies(false);
                            this.setTargets(action);
                        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                            if (Screen.consumeKey(10, true)) {
                                this.cursor = 0;
                                this.setSubState((byte) 1);
                            }
                        } else {
                            this.commitAction(action);
                            this.setSubState((byte) 6);
                        }
                    } else if (GameCanvas.isUpHeld()) {
                        this.shiftTargets(-1);
                        this.cycleEnemyTargets(true);
                        this.setTargets(action);
                    } else if (GameCanvas.isDownHeld()) {
                        this.shiftTargets(1);
                        this.cycleEnemyTargets(false);
                        this.setTargets(action);
                    } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                        if (Screen.consumeKey(10, true)) {
                            this.cursor = 0;
                            this.setSubState((byte) 1);
                        }
                    } else {
                        this.commitAction(action);
                        this.setSubState((byte) 6);
                    }
                    break;
                // Item targets are picked with stepIndex over all heroes with wrap-around, so dead
                // heroes stay selectable. Confirm then refuses a dead target unless the item
                // revives, and refuses item ids 12 through 15 in battle.
                case 3:
                    if (GameCanvas.isUpHeld()) {
                        this.cursor = this.stepIndex((byte) this.cursor, this.players.length - 1, -1);
                        this.setTargets(action);
                    } else if (GameCanvas.isDownHeld()) {
                        this.cursor = this.stepIndex((byte) this.cursor, this.players.length - 1, 1);
                        this.setTargets(action);
                    } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                        if (Screen.consumeKey(10, true)) {
                            this.setSubState((byte) 1);
                        }
                    } else if (actorPlayer.team[0].dead && !this.selectedItem.item.revives) {
                        GameCanvas.instance.showMessage("目标已死亡", (byte) 0, (byte) 0, false);
                    } else if (this.selectedItem.item.id >= 12 && this.selectedItem.item.id <= 15) {
                        GameCanvas.instance.showMessage("战斗中不能服用属性药", (byte) 0, (byte) 0, false);
                    } else {
                        this.commitAction(action);
                        this.setSubState((byte) 6);
                    }
            }
        }

    }

    /**
     * Runs every frame in subState 6 and waits on the hero's animations before closing the turn.
     * For skills, kinds 0, 2 and 6, the cast fires while isSkillReady holds; once allAttacksDone,
     * deaths are marked and the battle either ends in victory or moves on. A mode 1 skill with
     * battleQi above zero sends the same hero back to the action menu instead of ending the turn.
     * checkPartyWiped runs at the end of every call.
     */
    private void resolveHeroAction() {
        if (actorPlayer != null) {
            switch (actorPlayer.kind) {
                case 0:
                case 2:
                case 6:
                    if (actorPlayer.isSkillReady()) {
                        gameData.castSkill(this.selectedSkill, actorPlayer);
                    } else if (actorPlayer.allAttacksDone()) {
                        actorPlayer.reset();
                        this.markDeadPlayers();
                        this.markDeadEnemies();
                        if (this.allEnemiesDead()) {
                            this.showRewards();
                            this.setState((byte) 6);
                        } else {
                            this.cursor = 0;
                            if (this.selectedSkill.mode == 1 && this.selectedSkill.battleQi > 0) {
                                this.setState((byte) 3);
                                this.setSubState((byte) 1);
                            } else {
                                this.setState((byte) 2);
                            }
                        }
                    }
                    break;
                // Plain attack: status effects on the targets are applied only after every attack
                // animation has finished.
                case 1:
                    if (actorPlayer.allAttacksDone()) {
                        actorPlayer.applyStatusToTeam();
                        actorPlayer.reset();
                        this.markDeadPlayers();
                        this.markDeadEnemies();
                        if (this.allEnemiesDead()) {
                            this.showRewards();
                            this.setState((byte) 6);
                        } else {
                            this.cursor = 0;
                            this.setState((byte) 2);
                        }
                    }
                    break;
                case 4:
                default:
                    break;
                // applyItem sets postDelay to 12, so the item's result stays on screen for 12
                // frames. After that an escape item ends the battle, an item without endsTurn
                // returns to the action menu, and any other item ends the turn.
                case 3:
                    if (actorPlayer.isSkillReady()) {
                        this.applyItem();
                    } else if (this.postDelay > 0) {
                        --this.postDelay;
                        if (this.postDelay <= 0) {
                            if (this.selectedItem.item.escapes) {
                                this.outcome = winOutcome;
                                this.resetBattle();
                            } else if (!this.selectedItem.item.endsTurn) {
                                this.setState((byte) 3);
                                this.setSubState((byte) 1);
                            } else {
                                this.cursor = 0;
                                actorPlayer.reset();
                                this.setState((byte) 2);
                            }
                        }
                    }
                    break;
                // Escape through the action menu: counts the 10 frames set in handleActionMenu,
                // then ends the battle with outcome set to winOutcome.
                case 5:
                    if (this.fleeTimer > 0) {
                        --this.fleeTimer;
                        if (this.fleeTimer <= 0) {
                            this.outcome = winOutcome;
                            this.resetBattle();
                        }
                    }
            }

            this.checkPartyWiped();
        }
    }

    /**
     * Waits for an enemy's attack or skill, kind 1 or 2, to finish its animations, then applies
     * status to its targets, marks dead heroes and returns to turn processing. Only heroes are
     * checked for death here.
     */
    private void resolveEnemyAction() {
        if (actorEnemy != null) {
            switch (actorEnemy.kind) {
                case 1:
                case 2:
                    if (actorEnemy.allAttacksDone()) {
                        actorEnemy.applyStatusToTeam();
                        actorEnemy.reset();
                        this.markDeadPlayers();
                        this.setState((byte) 2);
                    }
                case 0:
                default:
                    break;
            }

            this.checkPartyWiped();
        }
    }

    /**
     * Sets the banner from the current turn: the actor's name while choosing, an attack or skill
     * line while it plays, and an empty string between turns. hintTimer drops every call; when no
     * actor is set it returns early, leaving battleHint as it is.
     */
    public void updateHints() {
        --hintTimer;
        switch (this.state) {
            case 2:
                this.overlayText = "";
                break;
            case 3:
                if (actorPlayer == null) {
                    return;
                }

                switch (actorPlayer.kind) {
                    case 1:
                        switch (this.subState) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.overlayText = actorPlayer.name;
                                break;
                            case 5:
                            default:
                                break;
                            case 6:
                                // critFlag on the acting unit selects the fixed crit line over the
                                // name-plus-attack line.
                                if (actorPlayer.critFlag) {
                                    this.overlayText = "会心一击";
                                } else {
                                    this.overlayText = new StringBuffer().append(actorPlayer.name).append("攻击").toString();
                                }
                        }
                        break;
                    case 2:
                        switch (this.subState) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.overlayText = actorPlayer.name;
                                break;
                            case 5:
                            default:
                                break;
                            case 6:
                                this.overlayText = new StringBuffer().append(actorPlayer.name).append("使用了").append(this.selectedSkill.name).toString();
                        }
                        break;
                    case 0:
                    case 3:
                    default:
                        break;
                }
                break;
            case 4:
                if (actorEnemy == null) {
                    return;
                }

                switch (actorEnemy.kind) {
                    case 1:
                        switch (this.subState) {
                            case 0:
                            case 1:
                            case 2:
                                this.overlayText = actorEnemy.spec.name;
                                break;
                            case 3:
                            case 4:
                            case 5:
                            default:
                                break;
                            case 6:
                                if (actorEnemy.critFlag) {
                                    this.overlayText = "会心一击";
                                } else {
                                    this.overlayText = new StringBuffer().append(actorEnemy.spec.name).append("攻击").toString();
                                }
                        }
                    default:
                        break;
                }
        }

        if (battleHint != null && hintTimer <= 0) {
            battleHint = null;
        }

    }

    /**
     * Works out how many targets the action takes, picks them with selectTargets and hands them to
     * the hero through setTeam. For skills the count is min(tier, living units on the skill's
     * side): tier 3 with two living enemies gives 2. A skill mode other than 0, 1 or 2 gets 0,
     * which selectTargets raises to 1.
     */
    public void setTargets(byte action) {
        int count;
        switch (action) {
            case 0:
            case 2:
                count = 0;
                if (this.selectedSkill.mode != 0 && this.selectedSkill.mode != 2) {
                    if (this.selectedSkill.mode == 1) {
                        if (this.countAlivePlayers() > this.selectedSkill.tier) {
                            count = this.selectedSkill.tier;
                        } else {
                            count = this.countAlivePlayers();
                        }
                    }
                } else if (this.countAliveEnemies() > this.selectedSkill.tier) {
                    count = this.selectedSkill.tier;
                } else {
                    count = this.countAliveEnemies();
                }

                this.targets = this.selectTargets(action, count);
                actorPlayer.setTeam(this.targets);
                break;
            case 1:
                if (this.countAliveEnemies() > actorPlayer.spawnCount) {
                    count = actorPlayer.spawnCount;
                } else {
                    count = this.countAliveEnemies();
                }

                this.targets = this.selectTargets(action, count);
                actorPlayer.setTeam(this.targets);
                break;
            case 3:
                this.targets = this.selectTargets(action, 1);
                actorPlayer.setTeam(this.targets);
        }

    }

    /**
     * Enemy plain attack: kind 1 picks one random living hero, and the kind is stored on the enemy
     * so updateHints and resolveEnemyAction treat it as an attack.
     */
    public void assignEnemyTarget(byte kind) {
        this.targets = this.pickRandomTarget(kind);
        actorEnemy.kind = kind;
        actorEnemy.setTeam(this.targets);
    }

    /**
     * Marks every enemy at 0 HP or below as dead, hidden and off the gauge. The death animation
     * starts only on the first pass for a unit: variant 1 when rollRewards gave that enemy a drop,
     * recorded in cancelled, and variant 0 otherwise.
     */
    public void markDeadEnemies() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].hp <= 0) {
                if (!this.enemies[i].dead) {
                    if (this.enemies[i].cancelled) {
                        this.enemies[i].effect = new ActionEffect(deathAnim, 1, this.enemies[i].x, this.enemies[i].y, 0, 0, false);
                    } else {
                        this.enemies[i].effect = new ActionEffect(deathAnim, 0, this.enemies[i].x, this.enemies[i].y, 0, 0, false);
                    }
                }

                this.enemies[i].dead = true;
                this.enemies[i].visible = false;
                this.enemies[i].moveCounter = 0;
                this.enemies[i].clearTimers();
            }
        }

    }

    /**
     * Dead heroes keep their visible flag, unlike enemies, and their move counter is held at zero
     * so they stop advancing.
     */
    public void markDeadPlayers() {
        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i].hp <= 0) {
                this.players[i].dead = true;
                this.players[i].moveCounter = 0;
                this.players[i].clearTimers();
            }
        }

    }

    /**
     * Starts the hero's animation for the chosen action. Skills and items, 0, 2 and 3, put the
     * hero in unit state 5. A plain attack aims at the single target's position, or at the screen
     * centre (120, 160) for several targets, then picks a unit state from canAttack, rollCrit and
     * fastFlag.
     */
    public void commitAction(byte action) {
        if (actorPlayer != null) {
            Unit actor = actorPlayer;
            Unit[] team = actor.team;
            switch (action) {
                case 0:
                case 2:
                case 3:
                    actor.setState(5);
                    break;
                case 1:
                    if (team == null) {
                        return;
                    }

                    if (actor.unitType == 0) {
                        if (team.length > 1) {
                            actor.setTarget(120, 160);
                        } else {
                            actor.setTarget(team[0].x, team[0].y);
                        }
                    }

                    // When canAttack is false, a successful rollCrit gives effect 7 and state 6,
                    // fastFlag 1 gives state 9, else state 1; when it is true the hero takes
                    // effect 6 and state 7, and an enabled first target gets effect 11.
                    if (!actor.canAttack(team[0])) {
                        if (actor.rollCrit()) {
                            actor.applyEffect((byte) 7, (byte) 0);
                            actor.setState(6);
                        } else if (actor.fastFlag == 1) {
                            actor.setState(9);
                        } else {
                            actor.setState(1);
                        }
                    } else {
                        actor.applyEffect((byte) 6, (byte) 0);
                        actor.setState(7);
                        if (team[0].enabled) {
                            team[0].applyEffect((byte) 11, (byte) 0);
                        }
                    }
            }
        }

    }

    public int countAliveEnemies() {
        int dead = 0;

        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].dead) {
                ++dead;
            }
        }

        return this.enemies.length - dead;
    }

    /**
     * Returns 99 when players is null, so a caller taking the smaller of this and a skill's tier
     * ends up with the tier.
     */
    public int countAlivePlayers() {
        if (this.players == null) {
            return 99;
        } else {
            int dead = 0;

            for (int i = 0; i < this.players.length; ++i) {
                if (this.players[i].dead) {
                    ++dead;
                }
            }

            return this.players.length - dead;
        }
    }

    /**
     * Copies the living heroes into a new array in card order; null when players is null and empty
     * when all are dead.
     */
    public Unit[] getAlivePlayers() {
        if (this.players == null) {
            return null;
        } else {
            Vector alive = new Vector();

            for (int i = 0; i < this.players.length; ++i) {
                if (!this.players[i].dead) {
                    alive.addElement(this.players[i]);
                }
            }

            Unit[] result = new Unit[alive.size()];

            for (int i = 0; i < result.length; ++i) {
                result[i] = (Unit) alive.elementAt(i);
            }

            return result;
        }
    }

    /**
     * Not a plain query: on true it also clears overlayText and sets outcome to winOutcome, and
     * allPlayersDead below does the same with loseOutcome.
     */
    public boolean allEnemiesDead() {
        int dead = 0;

        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].dead) {
                ++dead;
            }
        }

        if (dead >= this.enemies.length) {
            this.overlayText = null;
            this.outcome = winOutcome;
            return true;
        } else {
            return false;
        }
    }

    public boolean allPlayersDead() {
        int dead = 0;

        for (int i = 0; i < this.players.length; ++i) {
            if (this.players[i].dead) {
                ++dead;
            }
        }

        if (dead >= this.players.length) {
            this.overlayText = null;
            this.outcome = loseOutcome;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the result box for the current resultPhase. Phase 0 reports experience and gold,
     * gives out experience, and lists each hero's new rank and learned skills and each artifact's
     * new level. Phase 1 lists the drops, or pays out and ends the battle at once when there are
     * none. The box is 16 px per line plus 20.
     */
    public void showRewards() {
        if (this.resultPhase == 0) {
            int maxed = 0;

            for (int i = 0; i < this.players.length; ++i) {
                if (this.players[i].level.level >= 99) {
                    ++maxed;
                }
            }

            // Experience is zeroed when every player, heroes and others, is at level 99 or above.
            if (maxed == this.players.length) {
                this.rewardExp = 0;
            }

            String text = new StringBuffer().append("获得经验\n").append(this.rewardExp).append("\n").append("获得金钱").append("\n").append(this.rewardGold).toString();
            // A newline is appended now and removed at the end if nobody levels, so a level-up
            // list is set off from the gold line by a blank line while a plain result has no
            // trailing break.
            boolean noLevelUp = true;
            if (noLevelUp) {
                text = new StringBuffer().append(text).append("\n").toString();
            }

            int[] oldLevels = new int[this.players.length];

            for (int i = 0; i < this.players.length; ++i) {
                if (this.players[i].unitType == 0) {
                    PlayerState2 hero = this.players[i].level;
                    boolean levelled = false;
                    this.players[i].saveProgress();
                    hero.appliedEffects.removeAllElements();
                    this.rankUpHeroIds[i] = -1;
                    // Dead heroes gain experience only with forceLevelUp, and heroes at 99 gain
                    // none.
                    if ((!this.players[i].dead || this.forceLevelUp) && hero.level < 99) {
                        hero.addExp(this.rewardExp);
                        if (hero.canLevelUp()) {
                            levelled = true;
                        }

                        if (this.forceLevelUp) {
                            levelled = true;
                        }

                        if (levelled) {
                            oldLevels[i] = hero.level;
                            noLevelUp = false;
                            hero.addLevels(hero.countLevelUps(), false);
                            hero.rebuildEffects();
                            hero.applyInitialEffects();
                            hero.restoreHpMp();
                            // Level 23 reads as 3 stars of rankNames[2]; a multiple of ten such as
                            // 30 shows only rankNames[3].
                            int stars = hero.level % 10;
                            if (stars != 0) {
                                text = new StringBuffer().append(text).append("\n").append(hero.template.name).append("提升至").append("\n<c=7cfa00,000000,1>").append(stars).append("星").append(rankNames[hero.level / 10]).append("</c>").toString();
                            } else {
                                text = new StringBuffer().append(text).append("\n").append(hero.template.name).append("提升至").append("\n<c=7cfa00,000000,1>").append(rankNames[hero.level / 10]).append("</c>").toString();
                            }

                            // Lists whatever entries appliedEffects holds after the level-up
                            // calls; the list was emptied at the top of this hero's pass, so only
                            // entries added since then appear.
                            if (!hero.appliedEffects.isEmpty()) {
                                for (int j = 0; j < hero.appliedEffects.size(); ++j) {
                                    SkillDescriptor learned = (SkillDescriptor) hero.appliedEffects.elementAt(j);
                                    text = new StringBuffer().append(text).append("\n<c=7cfa00,000000,1>").append(hero.template.name).append("</c>").append("习得").append(learned.toString()).toString();
                                }
                            }

                            // Moving into a new tens band counts as a rank-up: 19 to 21 gives 1 <
                            // 2. The first branch covers crossing level 10, which the tens
                            // comparison would also catch.
                            if (hero.level >= 10) {
                                if (oldLevels[i] < 10) {
                                    this.hasRankUp = true;
                                    this.rankUpHeroIds[i] = hero.frameIndex;
                                } else if (hero.level / 10 > oldLevels[i] / 10) {
                                    this.hasRankUp = true;
                                    this.rankUpHeroIds[i] = hero.frameIndex;
                                }
                            }
                        }
                    }
                } else {
                    // Other player units level through their Progression: experience goes into its
                    // budget under level 99, and countAffordable levels are bought when
                    // isBudgetEnough holds or forceLevelUp is set.
                    this.players[i].onTick();
                    boolean levelled = false;
                    Progression artifact = this.players[i].progression;
                    if (artifact.level < 99) {
                        artifact.addBudget(this.rewardExp);
                    }

                    if (artifact.isBudgetEnough()) {
                        levelled = true;
                    }

                    if (this.forceLevelUp) {
                        levelled = true;
                    }

                    if (levelled) {
                        noLevelUp = false;
                        artifact.addLevels(artifact.countAffordable());
                        artifact.syncProgress();
                        text = new StringBuffer().append(text).append("\n").append(artifact.config.name).append("提升至").append(artifact.level).append("级").toString();
                    }
                }
            }

            if (noLevelUp) {
                // Removes the placeholder newline added when nobody levelled.
                text = text.substring(0, text.length() - 1);
            }

            int lineHeight = 16;
            this.resultBox = new TextBox(text, panelWidth - 20, Screen.largeFont, defaultStyle, (byte) 0);
            this.resultHeight = this.resultBox.getLineCount() * lineHeight + 20;
            this.resultBox.setViewport(this.resultHeight, lineHeight, 0);
        } else {
            // Phase 1 shows the drop list; without drops the battle pays out and resets here
            // rather than waiting for another key press.
            String text = "";
            if (this.rewardText.length() > 0) {
                text = new StringBuffer().append("获得").append(this.rewardText).toString();
            }

            if (text.length() > 0) {
                int lineHeight = 16;
                this.resultBox = new TextBox(text, panelWidth - 20, Screen.largeFont, defaultStyle, (byte) 0);
                this.resultHeight = this.resultBox.getLineCount() * lineHeight + 20;
                this.resultBox.setViewport(this.resultHeight, lineHeight, 0);
            } else {
                this.grantRewards();
                this.resetBattle();
            }
        }

    }

    /**
     * Rolls gold, experience and drops for every enemy once during loading, so the result screen
     * shows values fixed before the fight. Gold is drops.duration, or a random amount from
     * duration to duration + layer when layer is above zero; experience is random from offset to
     * offset + mode. Item entry j drops when randomInRange(0, 100) is at most ys[j], and equipment
     * entries use heights and widths the same way.
     */
    public void rollRewards() {
        this.rewardGold = 0;
        this.rewardExp = 0;
        this.droppedItems.removeAllElements();
        this.droppedEquipment.removeAllElements();
        this.rewardText = "";
        boolean specialDropped = false;

        for (int i = 0; i < this.enemyData.length; ++i) {
            FrameData drops = this.enemyData[i].drops;
            int gold = drops.duration;
            if (drops.layer > 0) {
                gold = ImageUtil.randomInRange(gold, drops.duration + drops.layer);
            }

            this.rewardGold += gold;
            int exp = ImageUtil.randomInRange(drops.offset, drops.offset + drops.mode);
            this.rewardExp += exp;
            boolean dropped = false;

            for (int j = 0; j < drops.ys.length; ++j) {
                if (ImageUtil.randomInRange(0, 100) <= drops.ys[j]) {
                    dropped = true;
                    // Items of category 2 drop at most once per battle, however many enemies roll
                    // them.
                    if (GameCanvas.findItem(drops.xs[j]).category != 2) {
                        this.addItemStock(GameCanvas.findItem(drops.xs[j]), 1);
                    } else if (!specialDropped) {
                        this.addItemStock(GameCanvas.findItem(drops.xs[j]), 1);
                        specialDropped = true;
                    }
                }
            }

            for (int j = 0; j < drops.heights.length; ++j) {
                if (ImageUtil.randomInRange(0, 100) <= drops.heights[j]) {
                    dropped = true;
                    this.addEquipStock(GameCanvas.findEquip(drops.widths[j]), 1);
                }
            }

            // Recorded on the unit so markDeadEnemies can pick the death animation variant for an
            // enemy that dropped something.
            this.enemies[i].cancelled = dropped;
        }

        // autoBattle doubles gold and boostActivated doubles experience, applied once to the
        // totals after all enemies are summed.
        if (GameCanvas.autoBattle) {
            this.rewardGold *= 2;
        }

        if (GameCanvas.boostActivated) {
            this.rewardExp *= 2;
        }

        for (int i = 0; i < this.droppedItems.size(); ++i) {
            ItemStack stack = (ItemStack) this.droppedItems.elementAt(i);
            this.rewardText = new StringBuffer().append(this.rewardText).append("\n").append(stack.toString()).toString();
        }

        for (int i = 0; i < this.droppedEquipment.size(); ++i) {
            ShopItem gem = (ShopItem) this.droppedEquipment.elementAt(i);
            this.rewardText = new StringBuffer().append(this.rewardText).append("\n").append(gem.toString()).toString();
        }

    }

    /**
     * Merges amount into the pending drop list by item id after capDropAmount, and returns the
     * stack's new count, or 0 when nothing was added or the stack was emptied and removed. A null
     * item or an amount of 0 changes nothing.
     */
    public int addItemStock(Item item, int amount) {
        if (item == null) {
            return 0;
        } else if (amount == 0) {
            return 0;
        } else {
            amount = this.capDropAmount(item.id, amount);
            boolean found = false;

            for (int i = 0; i < this.droppedItems.size(); ++i) {
                ItemStack stack = (ItemStack) this.droppedItems.elementAt(i);
                if (stack.item.id == item.id) {
                    stack.count += amount;
                    if (stack.count <= 0) {
                        this.droppedItems.removeElementAt(i);
                        return 0;
                    }

                    found = true;
                    return stack.count;
                }
            }

            if (amount > 0 && !found) {
                this.droppedItems.addElement(new ItemStack(item, amount));
                return amount;
            } else {
                return 0;
            }
        }
    }

    /**
     * Limits drops of five ids so the owned count plus the drop stays within that id's cap: owning
     * 28 of id 108, capped at 30, a drop of 5 becomes 2. At or past the cap the result is zero or
     * negative, and for an id not yet in the list addItemStock then adds no stack. Other ids pass
     * through unchanged.
     */
    public int capDropAmount(int type, int n) {
        int capped = n;
        switch (type) {
            case 102:
                if (n + GameCanvas.countEquip(type) > 10) {
                    capped = 10 - GameCanvas.countEquip(type);
                }
                break;
            case 108:
                if (n + GameCanvas.countEquip(type) > 30) {
                    capped = 30 - GameCanvas.countEquip(type);
                }
                break;
            case 110:
                if (n + GameCanvas.countEquip(type) > 20) {
                    capped = 20 - GameCanvas.countEquip(type);
                }
                break;
            case 118:
                if (n + GameCanvas.countEquip(type) > 50) {
                    capped = 50 - GameCanvas.countEquip(type);
                }
                break;
            case 126:
                if (n + GameCanvas.countEquip(type) > 70) {
                    capped = 70 - GameCanvas.countEquip(type);
                }
        }

        return capped;
    }

    /**
     * Same merge-by-id as addItemStock for equipment drops, without a cap; returns the new count
     * or 0.
     */
    public int addEquipStock(EquipDef e, int n) {
        if (e == null) {
            return 0;
        } else if (n == 0) {
            return 0;
        } else {
            boolean found = false;

            for (int i = 0; i < this.droppedEquipment.size(); ++i) {
                ShopItem gem = (ShopItem) this.droppedEquipment.elementAt(i);
                if (gem.item.id == e.id) {
                    gem.count += n;
                    if (gem.count <= 0) {
                        this.droppedEquipment.removeElementAt(i);
                        return 0;
                    }

                    found = true;
                    return gem.count;
                }
            }

            if (n > 0 && !found) {
                this.droppedEquipment.addElement(new ShopItem(e, n));
                return n;
            } else {
                return 0;
            }
        }
    }

    /**
     * Moves the rolled gold, items and equipment into the bag; experience was already handed out
     * in showRewards phase 0.
     */
    private void grantRewards() {
        GameCanvas.bag.gold += this.rewardGold;
        System.err.println("drop");

        for (int i = 0; i < this.droppedItems.size(); ++i) {
            ItemStack stack = (ItemStack) this.droppedItems.elementAt(i);
            GameCanvas.bag.addItem(stack.item, stack.count);
        }

        for (int i = 0; i < this.droppedEquipment.size(); ++i) {
            ShopItem gem = (ShopItem) this.droppedEquipment.elementAt(i);
            GameCanvas.bag.addResource(gem.item, gem.count);
        }

    }

    /**
     * Runs when no player is alive. With auto-buy enabled and lossAllowed false, only the
     * promotion screen is shown and the state is left as is; otherwise the battle ends as a loss
     * in state 6 and a message is shown.
     */
    private void checkPartyWiped() {
        if (this.countAlivePlayers() == 0) {
            if (GameCanvas.canAutoBuy && !this.lossAllowed) {
                GameCanvas.instance.showPromo((byte) 3);
            } else {
                this.outcome = loseOutcome;
                this.setState((byte) 6);
                GameCanvas.instance.showMessage("队伍全灭!", (byte) 0, (byte) 0, false);
            }
        }

    }

    /**
     * Gives each player a distinct starting move counter from {50, 60, 70, 80, 90} in random
     * order, then respawns them. Swapping keeps the five values a permutation, so two players
     * never share a start, and the five slots allow up to five players.
     */
    public void reviveParty() {
        int[] slots = new int[5];

        for (int i = 0; i < slots.length; ++i) {
            slots[i] = i * 10 + 50;
        }

        int shuffled = 0;

        for (int i = 0; i < slots.length; ++i) {
            int pick = ImageUtil.randomInRange(0, slots.length - 1 - shuffled);
            int tmp = slots[pick];
            slots[pick] = slots[i];
            slots[i] = tmp;
            ++shuffled;
        }

        for (int i = 0; i < this.players.length; ++i) {
            this.players[i].moveCounter = slots[i];
        }

        for (int i = 0; i < this.players.length; ++i) {
            this.players[i].respawn();
        }

        System.out.println(new StringBuffer().append("状态=").append(this.state).toString());
        System.out.println(new StringBuffer().append("子状态=").append(this.subState).toString());
    }

    /**
     * Routes input for the current state, then clears the keys so each press is handled on one
     * frame only.
     */
    public void handleKeys() {
        switch (this.state) {
            case 1:
                GameCanvas.instance.updateNextScrollText();
                break;
            case 3:
                this.handleHeroTurnKeys();
                break;
            case 6:
                this.handleEndPhase();
        }

        Screen.clearKeys();
    }

    /**
     * kind is the index of the highlighted action-menu entry. frameOrder maps it to the action
     * code given to handleActionMenu, while handleSelection and setTargets receive kind itself.
     */
    private void handleHeroTurnKeys() {
        if (actorPlayer != null) {
            int count = actorPlayer.frameOrder.length;
            byte kind = actorPlayer.kind;
            boolean accepted;
            switch (this.subState) {
                case 1:
                    if (GameCanvas.isUpHeld()) {
                        actorPlayer.kind = this.stepIndex(kind, count - 1, -1);
                    } else if (GameCanvas.isDownHeld()) {
                        actorPlayer.kind = this.stepIndex(kind, count - 1, 1);
                    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
                        this.handleActionMenu(actorPlayer.frameOrder[kind]);
                    }
                    break;
                case 2:
                    this.handleSelection(kind);
                    break;
                case 3:
                    this.menu.update();
                    this.chosenValue = this.menu.getCursor();
                    this.selectSkillByIndex(this.chosenValue);
                    this.showSkillInfo(this.selectedSkill);
                    // On confirm, a skill with qiGain above zero is checked against the hero's MP,
                    // any other skill against the bag's gold and goldCost. On success the index
                    // goes into prevState and targets are seeded before subState 2.
                    if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                        if (Screen.consumeKey(10, true)) {
                            this.infoBox = null;
                            this.setSubState((byte) 1);
                        }
                    } else {
                        accepted = false;
                        int mp = actorPlayer.mp;
                        int gold = GameCanvas.bag.gold;
                        if (this.selectedSkill.qiGain > 0) {
                            if (mp >= this.selectedSkill.qiGain) {
                                accepted = true;
                            } else {
                                GameCanvas.instance.showMessage("真气不足！", (byte) 0, (byte) 0, false);
                            }
                        } else if (gold >= this.selectedSkill.goldCost) {
                            accepted = true;
                        } else {
                            GameCanvas.instance.showMessage("金钱不足！", (byte) 0, (byte) 0, false);
                        }

                        if (accepted) {
                            this.infoBox = null;
                            this.cursor = 0;
                            actorPlayer.prevState = this.chosenValue;
                            if (this.selectedSkill.mode != 0 && this.selectedSkill.mode != 2) {
                                if (this.selectedSkill.mode == 1) {
                                    if (this.countAlivePlayers() > this.selectedSkill.tier) {
                                        this.resetTargetOrder(this.selectedSkill.tier);
                                    } else {
                                        this.resetTargetOrder(this.countAlivePlayers());
                                    }

                                    if (this.selectedSkill.tier != 1 && this.countAlivePlayers() != 1) {
                                        this.cyclePlayerTargets(false);
                                    } else {
                                        this.moveCursorOverPlayers(false);
                                    }
                                }
                            } else {
                                if (this.countAliveEnemies() > this.selectedSkill.tier) {
                                    this.resetTargetOrder(this.selectedSkill.tier);
                                } else {
                                    this.resetTargetOrder(this.countAliveEnemies());
                                }

                                if (this.selectedSkill.tier != 1 && this.countAliveEnemies() != 1) {
                                    this.cycleEnemyTargets(false);
                                } else {
                                    this.moveCursorOverEnemies(false);
                                }
                            }

                            this.setTargets(kind);
                            this.setSubState((byte) 2);
                        }
                    }
                    break;
                case 4:
                    this.menu.update();
                    this.chosenValue = this.menu.getCursor();
                    this.selectQiSkill(this.chosenValue);
                    this.showSkillInfo(this.selectedSkill);
                    if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                        if (Screen.consumeKey(10, true)) {
                            this.infoBox = null;
                            this.setSubState((byte) 1);
                        }
                    } else {
                        // The price is battleQi, halved when halfCostFlag is set: 300 becomes 150.
                        // A skill with battleQi of zero or less is never accepted here. A mode 1
                        // skill is refused while releasedFlags[code - 1] is set; init clears all
                        // three flags.
                        accepted = false;
                        int score = GameCanvas.bag.score;
                        int cost = this.selectedSkill.battleQi;
                        if (GameCanvas.halfCostFlag) {
                            cost /= 2;
                        }

                        if (this.selectedSkill.battleQi > 0) {
                            if (score >= cost) {
                                accepted = true;
                                if (this.selectedSkill.mode == 1 && GameData.releasedFlags[this.selectedSkill.code - 1]) {
                                    accepted = false;
                                    GameCanvas.instance.showMessage("已经释放过", (byte) 0, (byte) 0, false);
                                }
                            } else if (GameCanvas.canAutoBuy) {
                                try {
                                    GameCanvas.active = true;
                                    GameCanvas.instance.showChoiceDialog("斗气不足！是否购买？", yesNo, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                GameCanvas.instance.showMessage("斗气不足！", (byte) 0, (byte) 0, false);
                            }
                        }

                        if (accepted) {
                            this.infoBox = null;
                            this.cursor = 0;
                            if (this.selectedSkill.mode != 0 && this.selectedSkill.mode != 2) {
                                if (this.selectedSkill.mode == 1) {
                                    if (this.countAlivePlayers() > this.selectedSkill.tier) {
                                        this.resetTargetOrder(this.selectedSkill.tier);
                                    } else {
                                        this.resetTargetOrder(this.countAlivePlayers());
                                    }

                                    if (this.selectedSkill.tier != 1 && this.countAlivePlayers() != 1) {
                                        this.cyclePlayerTargets(false);
                                    } else {
                                        this.moveCursorOverPlayers(false);
                                    }
                                }
                            } else if (this.selectedSkill.code == 0) {
                                this.massAttack();
                            } else {
                                if (this.countAliveEnemies() > this.selectedSkill.tier) {
                                    this.resetTargetOrder(this.selectedSkill.tier);
                                } else {
                                    this.resetTargetOrder(this.countAliveEnemies());
                                }

                                if (this.selectedSkill.tier != 1 && this.countAliveEnemies() != 1) {
                                    this.cycleEnemyTargets(false);
                                } else {
                                    this.moveCursorOverEnemies(false);
                                }
                            }

                            if (this.selectedSkill.code != 0) {
                                this.setTargets(kind);
                                this.setSubState((byte) 2);
                            }
                        }
                    }
                    break;
                // Item grid: the pager moves first so the description and selectedItem follow the
                // cursor before confirm is read.
                case 5:
                    this.pager.update();
                    this.refreshItemInfo();
                    if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
                        if (Screen.consumeKey(10, true)) {
                            this.setSubState((byte) 1);
                        }
                    } else if (this.selectedItem.item.escapes) {
                        if (!this.fleeBlocked) {
                            GameCanvas.instance.showMessage("使用了风行丹逃跑成功！", (byte) 0, (byte) 0, false);

                            for (int i = 0; i < this.players.length; ++i) {
                                if (this.players[i].unitType != 2) {
                                    this.players[i].saveProgress();
                                }
                            }

                            this.postDelay = 10;
                            GameCanvas.bag.addItem(this.selectedItem.item, -1);
                            this.setSubState((byte) 6);
                        } else {
                            GameCanvas.instance.showMessage("本次战斗无法逃跑！", (byte) 0, (byte) 0, false);
                        }
                    } else {
                        // Other items go to hero target choice, with kind carried into setTargets
                        // and handleSelection.
                        this.setTargets(kind);
                        this.setSubState((byte) 2);
                    }
            }

        }
    }

    /**
     * Result screen input on a win. The first confirm moves to phase 1 and shows the drops, or
     * pays out at once when there are none; the second pays out and resets.
     */
    private void handleEndPhase() {
        if (this.outcome == winOutcome && (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true))) {
            if (this.resultPhase == 0) {
                this.resultPhase = 1;
                this.showRewards();
            } else {
                this.grantRewards();
                this.resetBattle();
            }
        }

    }

    /**
     * Draws from the current state; the hero-turn panels, the message list and the result panel go
     * on top of the shared battlefield layers.
     */
    public void paint(Graphics g) {
        switch (this.state) {
            default:
                break;
            case 0:
                Screen.fillClipRect(g, 0);
                Image progress = GameCanvas.instance.progressImage;
                int width = progress.getWidth();
                int height = progress.getHeight();
                // Reveals the progress image from the top in twentieths: with a 40 px tall image,
                // stage 10 shows the top 20 px. The image sits in the bottom-right corner of the
                // 240 by 320 area.
                g.setClip(240 - width, 320 - height, width, this.stage * height / 20);
                g.drawImage(progress, 240 - width, 320 - height, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                this.drawBackdrop(g);
                gameData.paint(g);
                this.drawHint(g);
                this.drawPlayerRow(g);
                if (this.state == 3) {
                    this.drawOverlayPanel(g);
                    break;
                }

                if (this.state == 1) {
                    GameCanvas.instance.paintItemList(g);
                    break;
                }

                if (this.state == 6 && this.outcome == winOutcome) {
                    this.drawResultPanel(g, (screenWidth - panelWidth) / 2, (screenHeight - this.resultHeight) / 2);
                }
        }

    }

    /**
     * Draws the banner only when overlayText is non-null, so an empty string still draws the dark
     * strip. battleHint, while set, replaces overlayText, and either text is centred on
     * screenWidth.
     */
    private void drawHint(Graphics g) {
        if (this.overlayText != null) {
            int textY = 35;
            Screen.applyClip(g);
            ImageUtil.fillAlphaRect(g, -2013265920, 0, 34, screenWidth, 15);
            if (battleHint != null) {
                Screen.largeFont.drawOutlinedString(g, battleHint, (screenWidth - Screen.largeFont.getStringWidth(battleHint)) / 2, textY, -1, 0, (byte) 1);
            } else {
                Screen.largeFont.drawOutlinedString(g, this.overlayText, (screenWidth - Screen.largeFont.getStringWidth(this.overlayText)) / 2, textY, -1, 0, (byte) 1);
            }

        }
    }

    /**
     * Paint order sets the layering: background with shake offset, the fxMode 1 fill, units from
     * smallest y to largest, the bgMode 2 fill and corner shine, unit effects, floating numbers,
     * and last the turn gauge.
     */
    private void drawBackdrop(Graphics g) {
        Screen.applyClip(g);
        Screen.fillClipRect(g, 0);
        ImageUtil.drawImageOriented(g, backgroundImage, shakeX + (screenWidth - backgroundImage.getWidth()) / 2, shakeY + (screenHeight - backgroundImage.getHeight()) / 2, 0);
        this.drawFlash(g);

        for (int i = 0; i < this.units.size(); ++i) {
            ((Unit) this.units.elementAt(this.orderIdx[i])).paint(g);
        }

        this.drawBackground(g);
        this.drawUnitEffects(g);
        drawFloatTexts(g);
        this.drawTurnGauge(g, (screenWidth - 180) / 2, 17);
    }

    private void drawOverlayPanel(Graphics g) {
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = (screenHeight - panelHeight) / 2;
        switch (this.subState) {
            case 1:
                this.drawActionMenu(g, (screenWidth - 102) / 2, (screenHeight - 174) / 2 - 20);
                break;
            case 2:
                this.drawTargetMarks(g);
                break;
            case 3:
            case 4:
                this.drawSkillPanel(g, panelX, panelY);
                break;
            case 5:
                this.drawItemPanel(g, panelX, panelY);
        }

    }

    /**
     * Lays out up to three cards across the bottom: gap = (240 - 3 * 68) / 4 = 9, so card i starts
     * at 14 + i * 77 and the row starts at y 237. HP and MP bars, numbers and status icons are
     * placed from the same per-card step.
     */
    private void drawPlayerRow(Graphics g) {
        Screen.applyClip(g);
        int cardWidth = 68;
        int cardHeight = 67;
        int gap = (screenWidth - 3 * cardWidth) / 4;
        int barWidth = 43;
        int cardX = 14;
        int iconOffset = 0;
        int barX = (screenWidth - 3 * cardWidth) / 4 + 11;
        int rowY = screenHeight - cardHeight - 16;

        for (int i = 0; i < this.players.length; ++i) {
            Screen.applyClip(g);
            ImageUtil.drawImageOriented(g, this.cardImages[i], cardX + i * (gap + cardWidth), rowY, 0);
            int hp = this.players[i].hp;
            int maxHp = this.players[i].maxHp;
            int mp = this.players[i].mp;
            int maxMp = this.players[i].maxMp;
            // Bar length scales to 43 px: 50 of 100 HP gives 50 * 43 / 100 = 21 px. maxHp and
            // maxMp must be above zero.
            this.drawTwoLineBar(g, barX + i * (gap + cardWidth) + 9, rowY + 52, hp * barWidth / maxHp, hpColors);
            this.drawTwoLineBar(g, barX + i * (gap + cardWidth) + 9, rowY + 64, mp * barWidth / maxMp, mpColors);
            ImageUtil.drawImageOriented(g, this.slashImage, barX + i * (gap + cardWidth) + barWidth / 2 + 5, rowY + 43, 0);
            ImageUtil.drawImageOriented(g, this.slashImage, barX + i * (gap + cardWidth) + barWidth / 2 + 5, rowY + 55, 0);
            // Digits are 6 px wide and overlap by 1, so a value with n digits is 6n - (n - 1)
            // wide: 120 gives 16 px. Subtracting it right-aligns the current value against the
            // slash.
            int hpWidth = new StringBuffer().append("").append(hp).toString().length() * 6 - (new StringBuffer().append("").append(hp).toString().length() - 1);
            GameMenu.drawNumber(g, this.numberSheet, hp, barX + i * (gap + cardWidth) + barWidth / 2 + 5 - hpWidth, rowY + 43);
            GameMenu.drawNumber(g, this.numberSheet, maxHp, barX + i * (gap + cardWidth) + barWidth / 2 + 10, rowY + 43);
            int mpWidth = new StringBuffer().append("").append(mp).toString().length() * 6 - (new StringBuffer().append("").append(mp).toString().length() - 1);
            GameMenu.drawNumber(g, this.numberSheet, mp, barX + i * (gap + cardWidth) + barWidth / 2 + 5 - mpWidth, rowY + 55);
            GameMenu.drawNumber(g, this.numberSheet, maxMp, barX + i * (gap + cardWidth) + barWidth / 2 + 10, rowY + 55);
            this.statusSheet.getWidth();
            int sheetHeight = this.statusSheet.getHeight();
            Screen.applyClip(g);
            // Each active status shows an icon plus a marker that drops 1 px on one tick in four,
            // since tick % 4 / 3 is 1 only when tick % 4 is 3. bonusTimer shows its icon at -1 as
            // well as above zero.
            if (this.players[i].bonusTimer > 0 || this.players[i].bonusTimer == -1) {
                ImageUtil.drawFrame(g, this.statusSheet, 2, 15, sheetHeight, 0, gap + i * (gap + cardWidth) + 30 + 5 + iconOffset, rowY + 68);
                ImageUtil.drawFrame(g, this.statusSheet, 6, 10, sheetHeight, 0, gap + i * (gap + cardWidth) + 30 + 4 + iconOffset, rowY + 73 + ImageUtil.tick % 4 / 3);
            }

            if (this.players[i].poisonTimer > 0) {
                ImageUtil.drawFrame(g, this.statusSheet, 0, 15, sheetHeight, 0, gap + i * (gap + cardWidth) + 5 + iconOffset, rowY + 68);
                ImageUtil.drawFrame(g, this.statusSheet, 6, 10, sheetHeight, 0, gap + i * (gap + cardWidth) + 4 + iconOffset, rowY + 73 + ImageUtil.tick % 4 / 3);
            }

            if (this.players[i].sleepTimer > 0) {
                ImageUtil.drawFrame(g, this.statusSheet, 1, 15, sheetHeight, 0, gap + i * (gap + cardWidth) + 5 + 15 + iconOffset, rowY + 68);
                ImageUtil.drawFrame(g, this.statusSheet, 6, 10, sheetHeight, 0, gap + i * (gap + cardWidth) + 4 + 15 + iconOffset, rowY + 73 + ImageUtil.tick % 4 / 3);
            }

            if (this.players[i].stunTimer > 0) {
                ImageUtil.drawFrame(g, this.statusSheet, 3, 15, sheetHeight, 0, gap + i * (gap + cardWidth) + 5 + 45 + iconOffset, rowY + 68);
                ImageUtil.drawFrame(g, this.statusSheet, 6, 10, sheetHeight, 0, gap + i * (gap + cardWidth) + 4 + 45 + iconOffset, rowY + 73 + ImageUtil.tick % 4 / 3);
            }
        }

    }

    /**
     * Draws a bar as two 1 px lines, c[0] on top and c[1] below, w pixels long.
     */
    public void drawTwoLineBar(Graphics g, int x, int y, int w, int[] c) {
        g.setColor(c[0]);
        g.fillRect(x, y, w, 1);
        g.setColor(c[1]);
        g.fillRect(x, y + 1, w, 1);
    }

    /**
     * Draws the target marker 70 px above each marked target, alternating between its two frames
     * every two ticks through {0, 0, 1, 1}.
     */
    private void drawTargetMarks(Graphics g) {
        if (this.targets != null) {
            int[] frames = {
                    0, 0, 1, 1
            };
            Screen.applyClip(g);
            int iconWidth = 14;
            int iconHeight = 27;

            for (int i = 0; i < this.targets.length; ++i) {
                if (this.targets[i].marked) {
                    ImageUtil.drawFrame(g, this.targetIcon, frames[ImageUtil.tick % 4], iconWidth, iconHeight, 0, this.targets[i].x - 5, this.targets[i].y - 70);
                }
            }

        }
    }

    /**
     * Draws the skill or qi skill panel: frames, the description box, a gauge, five row
     * backgrounds, skill icons, the scrolling list and the title. subState 3 shows the hero's MP
     * as current/max, and subState 4 shows the bag's score.
     */
    private void drawSkillPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(x, y, panelWidth, panelHeight);
        int topHeight = 122;
        GameMenu.drawFrame(g, x + 1, y + 16, panelWidth - 2, topHeight);
        GameMenu.drawFrame(g, x + 1, y + 16 + topHeight, panelWidth - 2, panelHeight - topHeight - 16);
        GameMenu.drawInsetFrame(g, x + 3, y + 16 + 2, panelWidth - 6, 116);
        this.infoBox.draw(g, x + 3, y + 16 + topHeight + 3);
        int trackWidth = 91;
        int barLength = 89;
        Screen.applyClip(g);
        g.setColor(398111);
        g.fillRect(x + 43, y + 16 + 13, trackWidth, 5);
        if (this.subState == 3) {
            GameMenu.drawShadowLines(g, x + 44, y + 16 + 14, actorPlayer.mp * barLength / actorPlayer.maxMp);
            int textWidth = new StringBuffer().append("").append(actorPlayer.mp).toString().length() * 5;
            GameMenu.drawNumber(g, this.numberSheet, actorPlayer.mp, x + 43 + barLength / 2 - textWidth - 1, y + 16 + 9);
            ImageUtil.drawImageOriented(g, this.slashImage, x + 43 + barLength / 2 + 1, y + 16 + 9, 0);
            GameMenu.drawNumber(g, this.numberSheet, actorPlayer.maxMp, x + 43 + barLength / 2 + 2 + this.slashImage.getWidth(), y + 16 + 9);
        } else {
            // The score gauge treats 20000 as full: 10000 fills 10000 * 89 / 20000 = 44 px, and
            // anything from 20000 up is capped at 89.
            int fill = GameCanvas.bag.score * barLength / 20000;
            if (fill > barLength) {
                fill = barLength;
            }

            GameMenu.drawLightLines(g, x + 44, y + 16 + 14, fill);
            int textWidth = new StringBuffer().append("").append(GameCanvas.bag.score).toString().length() * 5;
            GameMenu.drawNumber(g, this.numberSheet, GameCanvas.bag.score, x + (panelWidth - textWidth) / 2, y + 16 + 9);
        }

        Screen.applyClip(g);
        int rowWidth = 150;
        int rowHeight = 15;

        for (int i = 0; i < 5; ++i) {
            GameMenu.drawBar(g, x + 6, y + 16 + 27 + i * (rowHeight + 1), rowWidth, rowHeight);
        }

        if (this.menu != null) {
            // The skills list is rebuilt here by the same rules that filled the menu, so icon row
            // i matches menu entry i plus the scroll offset.
            Vector skills = null;
            if (this.subState == 3) {
                skills = actorPlayer.level.queue;
            } else if (this.subState == 4) {
                if (actorPlayer.unitType == 0) {
                    skills = actorPlayer.level.pendingEffects;
                } else if (actorPlayer.unitType == 2) {
                    skills = new Vector();
                    short skillId = actorPlayer.progression.skillId;
                    skills.addElement(GameCanvas.buffTable[skillId]);
                }
            }

            for (int i = 0; i < this.menu.getVisibleCount(); ++i) {
                SkillDescriptor skill = (SkillDescriptor) skills.elementAt(i + this.menu.getScrollOffset());
                ImageUtil.drawFrame(g, this.skillIcons, skill.spare4, 12, 12, 0, x + 8, y + 16 + 29 + i * (rowHeight + 1));
            }

            int[] highlightColors = {
                    16711500, 0, 1
            };
            int[] textColors = {
                    16711680, 0, 1
            };
            this.menu.paint(g, x + 35, y + 16 + 27, highlightColors, textColors, (byte) 1);
            int scrollLength = 79;
            // Thumb steps are itemCount - 1, raised to 1 for a single skill so drawScrollBar does
            // not divide by zero.
            int steps = this.menu.getItemCount() - 1;
            if (steps == 0) {
                steps = 1;
            }

            this.drawScrollBar(g, x + 160, y + 16 + 27, scrollLength, steps, this.menu.getCursor());
        }

        Screen.applyClip(g);
        // The title animation entry differs between the qi skill list and the normal skill list;
        // the banner image is shared.
        if (this.subState == 4) {
            ImageUtil.drawImageOriented(g, this.titleBar, x + (panelWidth - this.titleBar.getWidth()) / 2, y - 8, 0);
            this.titleAnim.drawActionByIndex(g, 30, x + panelWidth / 2, y + 5, false);
        } else {
            ImageUtil.drawImageOriented(g, this.titleBar, x + (panelWidth - this.titleBar.getWidth()) / 2, y - 8, 0);
            this.titleAnim.drawActionByIndex(g, 13, x + panelWidth / 2, y + 5, false);
        }

    }

    /**
     * Draws the item grid: 4 rows of 5 cells, counts right-aligned in each cell, a scroll bar, the
     * highlight frame, the description and the title.
     */
    public void drawItemPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(x, y, panelWidth, panelHeight);
        int topHeight = 135;
        GameMenu.drawFrame(g, x + 1, y + 16, panelWidth - 2, topHeight);
        GameMenu.drawFrame(g, x + 1, y + 16 + topHeight, panelWidth - 2, panelHeight - topHeight - 16);
        int insetHeight = 127;
        GameMenu.drawInsetFrame(g, x + 3, y + 16 + 3, panelWidth - 6, insetHeight);
        this.drawFramedRect(g, x + 5, y + 16 + 5, panelWidth - 10, insetHeight - 5, panelColors);
        int cellStep = 26;

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 5; ++col) {
                ImageUtil.drawImageOriented(g, this.cellImage, x + 17 + col * cellStep, y + 16 + 15 + row * cellStep, 0);
            }
        }

        int cellSize = this.cellImage.getWidth() + 2;

        for (int i = 0; i < this.battleItems.size(); ++i) {
            ItemStack stack = (ItemStack) this.battleItems.elementAt(i);
            int col = i % 5;
            int row = i / 5;
            int amount = stack.count;
            int textWidth = new StringBuffer().append("").append(stack.count).toString().length() * 6 - (new StringBuffer().append("").append(stack.count).toString().length() - 1);
            // Once the pager row passes 3, the view scrolls so the selected row is the bottom one:
            // at row 5, rows 2 to 5 are drawn, shifted up by 2 * cellSize. Before that, rows 0 to
            // 3 stay fixed.
            if (this.pager.getRow() > 3) {
                if (row >= this.pager.getRow() - 3 && row <= this.pager.getRow()) {
                    this.drawItemCell(g, x + 18 + col * cellSize, y - (this.pager.getRow() - 3) * cellSize + 32 + row * cellSize, stack.item.iconFrame, stack.item.quality);
                    drawNumber(g, this.numberSheet, amount, x + 18 + col * cellSize + 22 - textWidth, y - (this.pager.getRow() - 3) * cellSize + 32 + row * cellSize + 15);
                }
            } else if (row < 4) {
                this.drawItemCell(g, x + 18 + col * cellSize, y + 32 + row * cellSize, stack.item.iconFrame, stack.item.quality);
                drawNumber(g, this.numberSheet, amount, x + 18 + col * cellSize + 22 - textWidth, y + 32 + row * cellSize + 15);
            }
        }

        int scrollLength = 102;
        int steps = this.pager.getLastRow() + 1;
        if (steps == 0) {
            steps = 1;
        }

        this.drawScrollBar(g, x + 153, y + 16 + 15, scrollLength, steps, this.pager.getRow());
        Screen.applyClip(g);
        // When scrolled, the selected row is always drawn in the bottom position, so the highlight
        // stays on the fourth row.
        if (this.pager.getRow() > 3) {
            this.drawFrame(g, x + 15 + this.pager.getColumn() * cellSize, y + 29 + 3 * cellSize, 28, 28);
        } else {
            this.drawFrame(g, x + 15 + this.pager.getColumn() * cellSize, y + 29 + this.pager.getRow() * cellSize, 28, 28);
        }

        this.infoBox.draw(g, x + 5, y + 16 + 136);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.titleBar, x + (panelWidth - this.titleBar.getWidth()) / 2, y - 8, 0);
        this.titleAnim.drawActionByIndex(g, 15, x + panelWidth / 2, y + 5, false);
    }

    /**
     * Draws the turn bar: each living unit's icon, a frame from a five-frame strip chosen by
     * unitType, placed along the bar by its stepCounter, so nearer the right end means closer to
     * acting.
     */
    private void drawTurnGauge(Graphics g, int x, int y) {
        Screen.applyClip(g);
        this.drawBannerLine(g, x, y, 180);
        int iconWidth = this.fightIcon.getWidth() / 5;
        int iconHeight = this.fightIcon.getHeight();

        for (int i = 0; i < this.units.size(); ++i) {
            Unit unit = (Unit) this.units.elementAt(this.speedIdx[i]);
            if (!unit.dead) {
                // Clamps to the 144 px gauge width; this writes the unit's field, not just the
                // drawn position.
                if (unit.stepCounter > 144) {
                    unit.stepCounter = 144;
                }

                ImageUtil.drawFrame(g, this.fightIcon, unit.unitType, iconWidth, iconHeight, 0, x + unit.stepCounter - iconWidth / 2 + 14, y - iconHeight + 18);
            }
        }

    }

    /**
     * Draws the action menu image and two animated arrows beside the row for actorPlayer.kind, 18
     * px per row plus a per-row nudge from the two seven-entry tables: kind 4 sits at y + 48 + 72
     * + 3 = y + 123.
     */
    private void drawActionMenu(Graphics g, int x, int y) {
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.actionMenuImage, x, y, 0);
        int arrowWidth = 21;
        int arrowHeight = 11;
        int[] offsetX = new int[] { 0, 0, 0, 0, 6, 6, 10 };
        int[] offsetY = new int[] { -5, 0, 0, 0, 3, 3, 8 };
        ImageUtil.drawFrame(g, this.menuArrows, ImageUtil.tick % 3, arrowWidth, arrowHeight, 0, x + offsetX[actorPlayer.kind], y + 48 + actorPlayer.kind * 18 + offsetY[actorPlayer.kind]);
        ImageUtil.drawFrame(g, this.menuArrows, ImageUtil.tick % 3, arrowWidth, arrowHeight, 2, x + 70 + offsetX[actorPlayer.kind], y + 48 + actorPlayer.kind * 18 + offsetY[actorPlayer.kind]);
    }

    /**
     * Draws the gauge banner from 1 px lines mirrored around its centre, y + 5 to y + 12, between
     * two end caps; the right cap uses orientation 2.
     */
    private void drawBannerLine(Graphics g, int x, int y, int w) {
        g.setColor(143976);
        g.fillRect(x + 22, y + 5, w - 44, 1);
        g.fillRect(x + 22, y + 12, w - 44, 1);
        g.setColor(1039838);
        g.fillRect(x + 22, y + 6, w - 44, 1);
        g.fillRect(x + 22, y + 11, w - 44, 1);
        g.setColor(96956);
        g.fillRect(x + 22, y + 7, w - 44, 1);
        g.fillRect(x + 22, y + 10, w - 44, 1);
        g.setColor(143976);
        g.fillRect(x + 22, y + 8, w - 44, 2);
        ImageUtil.drawImageOriented(g, this.buttonEdge, x, y, 0);
        ImageUtil.drawImageOriented(g, this.buttonEdge, x + w - 22, y, 2);
    }

    /**
     * Draws the result frame 12 px taller than resultHeight with the text inset by 10 px.
     */
    public void drawResultPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        GameCanvas.drawWoodFrame(g, x, y, panelWidth, this.resultHeight + 12, true);
        this.resultBox.draw(g, x + 10, y + 10);
    }

    /**
     * Only living units draw their effects.
     */
    private void drawUnitEffects(Graphics g) {
        for (int i = 0; i < this.units.size(); ++i) {
            Unit unit = (Unit) this.units.elementAt(i);
            if (!unit.dead) {
                unit.paintEffects(g);
            }
        }

    }

    /**
     * Draws one item icon from a strip of seven frames, clipped to the cell, with a rounded
     * outline colored by quality.
     */
    public void drawItemCell(Graphics g, int x, int y, int frame, int quality) {
        int cellWidth = this.itemStrip.getWidth() / 7;
        int cellHeight = this.itemStrip.getHeight();
        g.setClip(x, y, cellWidth, cellHeight);
        ImageUtil.drawFrame(g, this.itemStrip, frame, cellWidth, cellHeight, 0, x, y);
        g.setColor(barColors[quality]);
        g.drawRoundRect(x, y, cellWidth - 1, cellHeight - 1, 2, 2);
    }

    /**
     * Double 1 px outline with a corner image at the bottom right; used as the highlight around
     * the selected item cell.
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(16745472);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        ImageUtil.drawImageOriented(g, this.cornerImage, x + w - 6, y + h - 6, 0);
    }

    /**
     * Only assigns and logs; all entry work for a state is done by the caller before or after this
     * call.
     */
    private void setState(byte newState) {
        this.state = newState;
        System.out.println(new StringBuffer().append("〓〓 State= ").append(this.state).append(" 〓〓").toString());
    }

    private void setSubState(byte newSubState) {
        this.subState = newSubState;
        System.out.println(new StringBuffer().append("〓〓 SubState= ").append(this.subState).append(" 〓〓").toString());
    }

    /**
     * Per-frame hero turn logic by subState; subStates 1 and 2 are driven only by key input, so
     * nothing runs here for them.
     */
    private void updateHeroTurn() {
        switch (this.subState) {
            case 0:
                // On the first frame counter is set to 10, so after the increment it is 11 and the
                // turn moves on at once. A poisoned hero instead takes the strike, gets counter 0
                // and actionDone true, and waits until counter reaches 11 on its eleventh frame.
                if (!this.actionDone) {
                    this.counter = 10;
                    if (actorPlayer.poisonTimer > 0) {
                        actorPlayer.strikeHero();
                        this.counter = 0;
                        this.actionDone = true;
                    }
                }

                ++this.counter;
                actorPlayer.tickPoisonDot();
                if (this.counter > 10) {
                    actorPlayer.moveX = 0;
                    actorPlayer.moveY = 0;
                    this.markDeadPlayers();
                    if (actorPlayer.isIdle()) {
                        this.setSubState((byte) 1);
                    } else if (!actorPlayer.tickSlowPoison() && !actorPlayer.tickFreeze()) {
                        if (actorPlayer.confuseTimer > 0) {
                            this.attackRandomAlly();
                        } else if (actorPlayer.dead) {
                            if (this.allPlayersDead()) {
                                this.checkPartyWiped();
                            } else if (this.players.length > 1 && !this.allPlayersDead()) {
                                this.setState((byte) 2);
                            }
                        } else {
                            this.setSubState((byte) 1);
                        }
                    } else {
                        actorPlayer.reset();
                        this.setState((byte) 2);
                    }
                }
                break;
            case 1:
            case 2:
            default:
                break;
            case 3:
            case 4:
                this.infoBox.update();
                break;
            case 5:
                this.pager.update();
                this.infoBox.update();
                break;
            case 6:
                this.resolveHeroAction();
        }

    }

    /**
     * Summon turn: subState 1 starts its move toward the screen centre and moves on in the same
     * call, subState 2 waits in castSummonSkill, and subState 6 waits for the attacks to finish
     * before checking for victory.
     */
    private void updateSummonTurn() {
        switch (this.subState) {
            case 1:
                this.summon.setState(1);
                this.summon.setTarget(120, 160);
                this.setSubState((byte) 2);
            case 0:
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 2:
                this.castSummonSkill();
                break;
            case 6:
                if (this.summon.allAttacksDone()) {
                    this.summon.reset();
                    this.markDeadPlayers();
                    this.markDeadEnemies();
                    if (this.allEnemiesDead()) {
                        this.showRewards();
                        this.setState((byte) 6);
                    } else {
                        this.setState((byte) 2);
                    }
                }
        }

    }

    /**
     * A confused hero strikes a random other living hero. The guard needs more than one player and
     * more than one alive, which leaves at least one other living hero for the redraw loop to
     * find; otherwise the turn just ends.
     */
    private void attackRandomAlly() {
        int self = 0;

        for (int i = 0; i < this.players.length; ++i) {
            if (actorPlayer == this.players[i]) {
                self = i;
                break;
            }
        }

        if (this.players.length != 1 && this.countAlivePlayers() != 1) {
            this.targets = new Unit[1];

            while (true) {
                int pick = ImageUtil.randomInRange(0, this.players.length);
                if (self != pick) {
                    this.targets[0] = this.players[pick];
                    if (!this.targets[0].dead) {
                        actorPlayer.setTeam(this.targets);
                        actorPlayer.setState(2);
                        this.setSubState((byte) 6);
                        return;
                    }
                }
            }
        }

        actorPlayer.reset();
        this.setState((byte) 2);
    }

    /**
     * Per-frame enemy turn. Its start mirrors updateHeroTurn's poison hold, but enemy deaths are
     * checked every frame and a win is detected here before the action is chosen in subState 1.
     */
    private void updateEnemyTurn() {
        switch (this.subState) {
            case 0:
                if (!this.actionDone) {
                    this.counter = 10;
                    if (actorEnemy.poisonTimer > 0) {
                        actorEnemy.strikeHero();
                        this.counter = 0;
                        this.actionDone = true;
                    }
                }

                ++this.counter;
                this.markDeadEnemies();
                if (this.counter > 10) {
                    if (actorEnemy.isIdle()) {
                        this.setSubState((byte) 1);
                    } else if (!actorEnemy.tickSlowPoison() && !actorEnemy.tickFreeze()) {
                        if (actorEnemy.confuseTimer > 0) {
                            this.enemyAttackRandomAlly();
                        } else if (this.allEnemiesDead()) {
                            this.showRewards();
                            this.setState((byte) 6);
                        } else if (actorEnemy.dead) {
                            this.setState((byte) 2);
                        } else {
                            this.setSubState((byte) 1);
                        }
                    } else {
                        actorEnemy.reset();
                        this.setState((byte) 2);
                    }
                }
                break;
            case 1:
                this.enemyAct(actorEnemy);
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 6:
                this.resolveEnemyAction();
        }

    }

    /**
     * A confused enemy strikes a random other living enemy. The guard needs the actor alive and
     * more than one enemy alive, so another living one exists for the loop; otherwise the turn
     * ends. kind 1 makes resolveEnemyAction treat it as an attack.
     */
    private void enemyAttackRandomAlly() {
        int self = 0;

        for (int i = 0; i < this.enemies.length; ++i) {
            if (actorEnemy == this.enemies[i]) {
                self = i;
                break;
            }
        }

        if (this.enemies.length != 1 && !actorEnemy.dead && this.countAliveEnemies() > 1) {
            this.targets = new Unit[1];

            while (true) {
                int pick = ImageUtil.randomInRange(0, this.enemies.length);
                if (self != pick) {
                    this.targets[0] = this.enemies[pick];
                    if (!this.targets[0].dead) {
                        actorEnemy.kind = 1;
                        actorEnemy.setTeam(this.targets);
                        actorEnemy.setState(2);
                        this.setSubState((byte) 6);
                        return;
                    }
                }
            }
        }

        actorEnemy.reset();
        this.setState((byte) 2);
    }

    /**
     * Builds the target array and marks each chosen unit. A count at least the side's size returns
     * the side's own array, dead units included; 1 uses the cursor; any other count copies
     * targetOrder. That copy writes targetOrder.length entries into an array of num, so the two
     * must match, as resetTargetOrder and setTargets keep them.
     */
    private Unit[] selectTargets(int action, int num) {
        if (num < 1) {
            num = 1;
        }

        Unit[] result = null;
        System.err.println(new StringBuffer().append("num:").append(num).toString());
        switch (action) {
            case 0:
            case 2:
                if (this.selectedSkill.mode == 0 || this.selectedSkill.mode == 2) {
                    if (num >= this.enemies.length) {
                        for (int i = 0; i < this.enemies.length; ++i) {
                            this.enemies[i].markHit();
                        }

                        return this.enemies;
                    }

                    if (num == 1) {
                        this.enemies[this.cursor].markHit();
                        result = new Unit[num];
                        result[0] = this.enemies[this.cursor];
                    } else {
                        result = new Unit[num];

                        for (int i = 0; i < this.targetOrder.length; ++i) {
                            this.enemies[this.targetOrder[i]].markHit();
                            result[i] = this.enemies[this.targetOrder[i]];
                        }
                    }

                    return result;
                }

                if (num >= this.players.length) {
                    for (int i = 0; i < this.players.length; ++i) {
                        this.players[i].markHit();
                    }

                    return this.players;
                }

                if (num == 1) {
                    this.players[this.cursor].markHit();
                    result = new Unit[num];
                    result[0] = this.players[this.cursor];
                } else {
                    result = new Unit[num];

                    for (int i = 0; i < this.targetOrder.length; ++i) {
                        this.players[this.targetOrder[i]].markHit();
                        result[i] = this.players[this.targetOrder[i]];
                    }
                }

                return result;
            case 1:
                if (num >= this.enemies.length) {
                    for (int i = 0; i < this.enemies.length; ++i) {
                        this.enemies[i].markHit();
                    }

                    return this.enemies;
                }

                if (num == 1) {
                    this.enemies[this.cursor].markHit();
                    result = new Unit[num];
                    result[0] = this.enemies[this.cursor];
                } else {
                    result = new Unit[num];

                    for (int i = 0; i < this.targetOrder.length; ++i) {
                        this.enemies[this.targetOrder[i]].markHit();
                        result[i] = this.enemies[this.targetOrder[i]];
                    }
                }

                return result;
            case 3:
                this.players[this.cursor].markHit();
                result = new Unit[num];
                result[0] = this.players[this.cursor];
        }

        return result;
    }

    /**
     * Only kind 1, a random living hero, is handled; any other kind returns null. The redraw loop
     * needs at least one living hero.
     */
    private Unit[] pickRandomTarget(int kind) {
        switch (kind) {
            case 1:
                Unit[] result = new Unit[1];

                do {
                    int index = ImageUtil.randomInRange(0, this.players.length);
                    result[0] = this.players[index];
                } while (result[0].dead);

                return result;
            default:
                return null;
        }
    }

    /**
     * Moves the single cursor to the nearest living enemy in the given direction, wrapping at both
     * ends. The caller steps the cursor first; this only skips dead slots, so it needs at least
     * one living enemy.
     */
    private void moveCursorOverEnemies(boolean backward) {
        if (actorPlayer == null) {
            return;
        }

        if (backward) {
            while (true) {
                if (this.cursor < 0) {
                    this.cursor = this.enemies.length - 1;
                }

                if (!this.enemies[this.cursor].dead) {
                    break;
                }

                --this.cursor;
            }
        } else {
            while (true) {
                if (this.cursor >= this.enemies.length) {
                    this.cursor = 0;
                }

                if (!this.enemies[this.cursor].dead) {
                    break;
                }

                ++this.cursor;
            }
        }

    }

    /**
     * Same as moveCursorOverEnemies, over the heroes.
     */
    private void moveCursorOverPlayers(boolean backward) {
        if (actorPlayer == null) {
            return;
        }

        if (backward) {
            while (true) {
                if (this.cursor < 0) {
                    this.cursor = this.players.length - 1;
                }

                if (!this.players[this.cursor].dead) {
                    break;
                }

                --this.cursor;
            }
        } else {
            while (true) {
                if (this.cursor >= this.players.length) {
                    this.cursor = 0;
                }

                if (!this.players[this.cursor].dead) {
                    break;
                }

                ++this.cursor;
            }
        }

    }

    /**
     * Repairs the multi-target window until every entry is in range and on a living enemy:
     * out-of-range entries wrap, dead ones step on in the given direction, and equal neighbours
     * are pushed apart. With 3 enemies, {0, 1} and enemy 1 dead, going forward gives {0, 2}. Needs
     * at least as many living enemies as entries to finish.
     */
    private void cycleEnemyTargets(boolean backward) {
        if (backward) {
            int valid;
            do {
                valid = 0;

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] < 0) {
                        this.targetOrder[i] = this.enemies.length - 1;
                    }

                    if (this.enemies[this.targetOrder[i]].dead) {
                        --this.targetOrder[i];
                    }

                    for (int j = 0; j < this.targetOrder.length - 1; ++j) {
                        if (this.targetOrder[j + 1] == this.targetOrder[j]) {
                            --this.targetOrder[j];
                        }
                    }
                }

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] >= 0 && !this.enemies[this.targetOrder[i]].dead) {
                        ++valid;
                    }
                }
            } while (valid < this.targetOrder.length);
        } else {
            int valid;
            do {
                valid = 0;

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] >= this.enemies.length) {
                        this.targetOrder[i] = 0;
                    }

                    if (this.enemies[this.targetOrder[i]].dead) {
                        ++this.targetOrder[i];
                    }

                    for (int j = 0; j < this.targetOrder.length - 1; ++j) {
                        if (this.targetOrder[j + 1] == this.targetOrder[j]) {
                            ++this.targetOrder[j + 1];
                        }
                    }
                }

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] < this.enemies.length && !this.enemies[this.targetOrder[i]].dead) {
                        ++valid;
                    }
                }
            } while (valid < this.targetOrder.length);
        }

    }

    /**
     * Same window repair as cycleEnemyTargets, over the heroes.
     */
    private void cyclePlayerTargets(boolean backward) {
        if (backward) {
            int valid;
            do {
                valid = 0;

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] < 0) {
                        this.targetOrder[i] = this.players.length - 1;
                    }

                    if (this.players[this.targetOrder[i]].dead) {
                        --this.targetOrder[i];
                    }

                    for (int j = 0; j < this.targetOrder.length - 1; ++j) {
                        if (this.targetOrder[j + 1] == this.targetOrder[j]) {
                            --this.targetOrder[j];
                        }
                    }
                }

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] >= 0 && !this.players[this.targetOrder[i]].dead) {
                        ++valid;
                    }
                }
            } while (valid < this.targetOrder.length);
        } else {
            int valid;
            do {
                valid = 0;

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] >= this.players.length) {
                        this.targetOrder[i] = 0;
                    }

                    if (this.players[this.targetOrder[i]].dead) {
                        ++this.targetOrder[i];
                    }

                    for (int j = 0; j < this.targetOrder.length - 1; ++j) {
                        if (this.targetOrder[j + 1] == this.targetOrder[j]) {
                            ++this.targetOrder[j + 1];
                        }
                    }
                }

                for (int i = 0; i < this.targetOrder.length; ++i) {
                    if (this.targetOrder[i] < this.players.length && !this.players[this.targetOrder[i]].dead) {
                        ++valid;
                    }
                }
            } while (valid < this.targetOrder.length);
        }

    }

    /**
     * Sets each unit's starting move counter: enemies get distinct values from {0, 10, 20, 30, 40}
     * and heroes from {50, 60, 70, 80, 90}, each set in random order. Every hero therefore starts
     * ahead of every enemy on the gauge. Up to five per side.
     */
    private void shuffleSlots() {
        int[] enemySlots = new int[5];
        int[] playerSlots = new int[5];

        for (int i = 0; i < enemySlots.length; ++i) {
            enemySlots[i] = i * 10;
            playerSlots[i] = i * 10 + 50;
        }

        int shuffled = 0;

        for (int i = 0; i < enemySlots.length; ++i) {
            int pick = ImageUtil.randomInRange(0, enemySlots.length - 1 - shuffled);
            int tmp = enemySlots[pick];
            enemySlots[pick] = enemySlots[i];
            enemySlots[i] = tmp;
            ++shuffled;
        }

        int shuffledPlayers = 0;

        for (int i = 0; i < playerSlots.length; ++i) {
            int pick = ImageUtil.randomInRange(0, playerSlots.length - 1 - shuffledPlayers);
            int tmp = playerSlots[pick];
            playerSlots[pick] = playerSlots[i];
            playerSlots[i] = tmp;
            ++shuffledPlayers;
        }

        for (int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].moveCounter = enemySlots[i];
        }

        for (int i = 0; i < this.players.length; ++i) {
            this.players[i].moveCounter = playerSlots[i];
        }

    }

    /**
     * Moves the whole window one step before the cycle method repairs it: with 3 enemies, enemy 1
     * dead and {0, 2}, a shift of +1 gives {1, 3}, which cycling forward turns into {2, 0}.
     */
    private void shiftTargets(int delta) {
        for (int i = 0; i < this.targetOrder.length; ++i) {
            this.targetOrder[i] += delta;
        }

    }

    /**
     * Reads from queue, the list openSkillMenu built for actorPlayer; the index comes from the
     * menu cursor.
     */
    private void selectSkillByIndex(int index) {
        this.selectedSkill = (SkillDescriptor) actorPlayer.level.queue.elementAt(index);
    }

    /**
     * Mirrors openQiSkillMenu's choice of list: a hero's pendingEffects, or for unitType 2 the
     * single skill at its progression's skillId.
     */
    private void selectQiSkill(int index) {
        if (actorPlayer.unitType == 0) {
            this.selectedSkill = (SkillDescriptor) actorPlayer.level.pendingEffects.elementAt(index);
        } else if (actorPlayer.unitType == 2) {
            short skillId = actorPlayer.progression.skillId;
            this.selectedSkill = GameCanvas.buffTable[skillId];
        }

    }

    /**
     * Ends the battle and drops every reference it held, so the scene can be reused with a new
     * init. Heroes' menu lists are emptied, static actors and flee state are cleared, and paused
     * is set so updateUnits stops. Images loaded in loadStep go through clearImages.
     */
    public void resetBattle() {
        this.fleeBlocked = false;
        this.fleeTimer = 0;
        this.postDelay = 0;
        this.overlayText = null;
        this.paused = true;
        this.selectedSkill = null;
        this.menu = null;
        GameCanvas.active = false;
        Unit.spriteC = null;
        shakeX = 0;
        shakeY = 0;

        for (int i = 0; i < this.players.length; ++i) {
            Unit unit = this.players[i];
            if (unit.unitType != 2) {
                unit.level.pendingEffects.removeAllElements();
                unit.level.queue.removeAllElements();
            }
        }

        this.players = null;
        this.enemies = null;
        this.targets = null;
        this.heroData = null;
        this.enemyData = null;
        actorPlayer = null;
        actorEnemy = null;
        this.summon = null;
        this.summonPos = null;
        this.playerPos = null;
        this.enemyPos = null;
        this.orderKeys = null;
        this.orderIdx = null;
        this.speedKeys = null;
        this.speedIdx = null;
        this.units.removeAllElements();
        this.droppedItems.removeAllElements();
        this.droppedEquipment.removeAllElements();
        this.resultBox = null;
        clearFloatTexts();
        cache.clear();
        this.clearImages();
    }

    /**
     * Writes a floating number into slot effectCount with motion preset by type: 1 rises slowly
     * with random sideways drift, 2 rises fast, 3 and 4 rise fast from 15 px higher. Type 4 keeps
     * the slot's old alpha, which drawFloatTexts does not use for that type.
     */
    public static void addFloatText(byte type, int value, Unit unit) {
        effectType[effectCount] = type;
        effectValue[effectCount] = value;
        switch (effectType[effectCount]) {
            case 1:
                effectLife[effectCount] = 17;
                effectDrift[effectCount] = ImageUtil.randomInRange(-4, 4);
                effectVelocity[effectCount] = 12;
                effectAccel[effectCount] = 1;
                effectX[effectCount] = unit.x;
                effectY[effectCount] = unit.y;
                effectAlpha[effectCount] = 255;
                break;
            case 2:
                effectLife[effectCount] = 10;
                effectDrift[effectCount] = 0;
                effectVelocity[effectCount] = 20;
                effectAccel[effectCount] = 3;
                effectX[effectCount] = unit.x;
                effectY[effectCount] = unit.y;
                effectAlpha[effectCount] = 255;
                break;
            case 3:
                effectLife[effectCount] = 10;
                effectDrift[effectCount] = 0;
                effectVelocity[effectCount] = 20;
                effectAccel[effectCount] = 3;
                effectX[effectCount] = unit.x;
                effectY[effectCount] = unit.y - 15;
                effectAlpha[effectCount] = 255;
                break;
            case 4:
                effectLife[effectCount] = 10;
                effectDrift[effectCount] = 0;
                effectVelocity[effectCount] = 20;
                effectAccel[effectCount] = 3;
                effectX[effectCount] = unit.x;
                effectY[effectCount] = unit.y - 15;
        }

        effectSide = unit.facing;
        // When the pool is full the count stays at 19, so further numbers overwrite the last slot.
        if (effectCount < effectType.length - 1) {
            ++effectCount;
        }

    }

    /**
     * Per frame, each live slot loses one frame of life, drifts sideways, slows by its
     * acceleration and moves up by its velocity. Type 2 starts at 20 with acceleration 3, moving
     * 17, 14 and so on to -10 over 10 frames, a net 35 px up, while alpha falls from 255 to 155.
     */
    public static void updateFloatTexts() {
        for (int i = 0; i < effectLife.length; ++i) {
            if (effectLife[i] > 0) {
                --effectLife[i];
                if (effectSide == 1) {
                    effectX[i] += effectDrift[i];
                } else {
                    effectX[i] -= effectDrift[i];
                }

                effectVelocity[i] -= effectAccel[i];
                effectY[i] -= effectVelocity[i];
                if (effectAlpha[i] > 0) {
                    effectAlpha[i] -= 10;
                } else {
                    effectAlpha[i] = 0;
                }
            } else {
                effectLife[i] = 0;
                effectType[i] = 0;
            }
        }

        // Once the slot written last has expired, writing restarts from slot 0.
        if (effectCount > 0 && effectLife[effectCount - 1] <= 0) {
            effectCount = 0;
        }

    }

    /**
     * Zeroes every slot and the shared counters, leaving the pool empty.
     */
    public static void clearFloatTexts() {
        for (int i = 0; i < effectType.length; ++i) {
            effectType[i] = 0;
            effectLife[i] = 0;
            effectX[i] = 0;
            effectY[i] = 0;
            effectDrift[i] = 0;
            effectVelocity[i] = 0;
            effectAccel[i] = 0;
            effectAlpha[i] = 0;
            effectValue[i] = 0;
            effectSide = 0;
            effectCount = 0;
        }

    }

    /**
     * Types 1 to 3 draw digits from the yellow, green and blue sheets with the slot's fading
     * alpha; type 4 draws the crit icon with red digits 5 px to its right, without alpha.
     */
    public static void drawFloatTexts(Graphics g) {
        for (int i = 0; i < effectLife.length; ++i) {
            if (effectLife[i] > 0) {
                switch (effectType[i]) {
                    case 1:
                        ImageUtil.drawDigitStrip(g, numYellow, new StringBuffer().append("").append(effectValue[i]).toString(), effectX[i], effectY[i], numYellow.getWidth() / 10, 0, effectAlpha[i]);
                        break;
                    case 2:
                        ImageUtil.drawDigitStrip(g, numGreen, new StringBuffer().append("").append(effectValue[i]).toString(), effectX[i], effectY[i], numYellow.getWidth() / 10, 0, effectAlpha[i]);
                        break;
                    case 3:
                        ImageUtil.drawDigitStrip(g, numBlue, new StringBuffer().append("").append(effectValue[i]).toString(), effectX[i], effectY[i], numYellow.getWidth() / 10, 0, effectAlpha[i]);
                        break;
                    case 4:
                        Screen.applyClip(g);
                        ImageUtil.drawImageOriented(g, critIcon, effectX[i], effectY[i], 0);
                        ImageUtil.drawDigits(g, numRed, new StringBuffer().append("").append(effectValue[i]).toString(), effectX[i] + critIcon.getWidth() + 5, effectY[i], numRed.getWidth() / 10, 0);
                }
            }
        }

    }

    /**
     * Draws a vertical track of length l with the bar image as the top cap and again, with
     * orientation 1, as the bottom cap.
     */
    public void drawTrackBar(Graphics g, int x, int y, int l) {
        Screen.applyClip(g);
        int width = this.barImage.getWidth();
        int height = this.barImage.getHeight();
        g.setColor(6455);
        g.fillRect(x, y, width, l);
        g.setColor(866922);
        g.fillRect(x + 1, y + height + 1, width - 2, l - 2 - height * 2);
        ImageUtil.drawImageOriented(g, this.barImage, x, y, 0);
        ImageUtil.drawImageOriented(g, this.barImage, x, y + l - height, 1);
    }

    /**
     * Places the thumb index steps down the track, each (l - 16) / count px. With l 79 and count
     * 5, index 5 would sit at y + 67 and is clamped to y + l - 13 = y + 66.
     */
    private void drawScrollBar(Graphics g, int x, int y, int l, int count, int index) {
        this.drawTrackBar(g, x, y, l);
        int thumbY = y + 7 + index * ((l - 16) / count);
        if (thumbY > y + l - 13) {
            thumbY = y + l - 13;
        }

        Screen.applyClip(g);
        this.drawFramedRect(g, x + 1, thumbY, 4, 6, gaugeColors);
    }

    /**
     * Fills with c[0] and insets a second fill of c[1] by 1 px on each side, leaving a 1 px
     * border.
     */
    public void drawFramedRect(Graphics g, int x, int y, int w, int h, int[] c) {
        g.setColor(c[0]);
        g.fillRect(x, y, w, h);
        g.setColor(c[1]);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Mode 0 clears both screen fills, 1 and 2 set them with the given color, 3 starts a 4-frame
     * shake, and 4 starts a 4-frame corner flash. Other modes change nothing.
     */
    public static void setBackEffect(byte mode, int color) {
        switch (mode) {
            case 0:
                bgMode = 0;
                fxMode = 0;
                return;
            case 1:
            case 2:
                bgMode = mode;
                fxMode = mode;
                bgColor = color;
                return;
            case 3:
                shakeX = 0;
                shakeY = 0;
                shakeTime = 4;
                return;
            case 4:
                flashMode = mode;
                flashTime = 4;
                return;
        }
    }

    /**
     * shakeY builds up by ±2 per frame from shakeOffsets for shakeTime frames and snaps back to 0
     * when it runs out; shakeX is not moved here.
     */
    public static void tickShake() {
        if (shakeTime > 0) {
            shakeY += shakeOffsets[ImageUtil.tick % 3];
            --shakeTime;
        } else {
            shakeY = 0;
        }

        if (flashTime > 0) {
            --flashTime;
        }

    }

    /**
     * fxMode 1 fills the screen right after the background image, so the units are still drawn
     * over it.
     */
    public void drawFlash(Graphics g) {
        if (fxMode == 1) {
            Screen.applyClip(g);
            g.setColor(bgColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

    }

    /**
     * bgMode 2 fills the screen after the units, so only effects and floating numbers show above
     * it. The corner shine draws when flashTime % 4 is 2: after setBackEffect(4) sets 4, that is
     * one frame, two updates later.
     */
    public void drawBackground(Graphics g) {
        if (bgMode == 2) {
            Screen.applyClip(g);
            g.setColor(bgColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (flashMode == 4) {
            int width = this.screenShine.getWidth();
            int height = this.screenShine.getHeight();
            if (flashTime % 4 == 2) {
                ImageUtil.drawImageRegion(g, this.screenShine, 0, 0, width, height, 0, 0, 0);
                ImageUtil.drawImageRegion(g, this.screenShine, 0, 0, width, height, 2, screenWidth - width, 0);
                ImageUtil.drawImageRegion(g, this.screenShine, 0, 0, width, height, 3, screenWidth - width, screenHeight - height);
                ImageUtil.drawImageRegion(g, this.screenShine, 0, 0, width, height, 1, 0, screenHeight - height);
            }

        }
    }

    /**
     * Digit width is a tenth of the sheet, with spacing -1 between digits.
     */
    public static void drawNumber(Graphics g, Image img, int value, int x, int y) {
        int digitWidth = img.getWidth() / 10;
        ImageUtil.drawDigits(g, img, new StringBuffer().append("").append(value).toString(), x, y, digitWidth, -1);
    }

    /**
     * Steps an index by delta with wrap-around over 0 to max: from 0 with delta -1 and max 4 it
     * goes to 4, and from 4 with +1 back to 0.
     */
    private byte stepIndex(byte cur, int max, int delta) {
        byte next = (byte) (cur + delta);
        if (delta < 0) {
            if (next < 0) {
                next = (byte) max;
            }
        } else if (next > max) {
            next = 0;
        }

        return next;
    }

    /**
     * Ascending bubble sort that moves each key and its unit index together, swapping by addition
     * and subtraction without a temporary. Only strictly greater keys swap, so units at equal y
     * keep list order. Keys {120, 80, 170} with indices {0, 1, 2} end as indices {1, 0, 2}, so
     * unit 1 is painted first.
     */
    private void sortOrderByKey(int[] keys, int[] indices) {
        for (int pass = 0; pass < keys.length; ++pass) {
            for (int i = 0; i < keys.length - 1; ++i) {
                if (keys[i] > keys[i + 1]) {
                    keys[i] += keys[i + 1];
                    keys[i + 1] = keys[i] - keys[i + 1];
                    keys[i] -= keys[i + 1];
                    indices[i] += indices[i + 1];
                    indices[i + 1] = indices[i] - indices[i + 1];
                    indices[i] -= indices[i + 1];
                }
            }
        }

        this.orderIdx = indices;
    }

    /**
     * Same sort over gauge positions; drawTurnGauge reads speedIdx to draw the icons from farthest
     * behind to nearest the end.
     */
    private void sortPairsByKey(int[] keys, int[] indices) {
        for (int pass = 0; pass < keys.length; ++pass) {
            for (int i = 0; i < keys.length - 1; ++i) {
                if (keys[i] > keys[i + 1]) {
                    keys[i] += keys[i + 1];
                    keys[i + 1] = keys[i] - keys[i + 1];
                    keys[i] -= keys[i + 1];
                    indices[i] += indices[i + 1];
                    indices[i + 1] = indices[i] - indices[i + 1];
                    indices[i] -= indices[i + 1];
                }
            }
        }

        this.speedIdx = indices;
    }

    static {
        // Sizes the shared floating-number pool at 20 slots and creates the shared cache and
        // gameData once per class load.
        effectType = new int[20];
        effectLife = new int[20];
        effectX = new int[20];
        effectY = new int[20];
        effectDrift = new int[20];
        effectVelocity = new int[20];
        effectAccel = new int[20];
        effectAlpha = new int[20];
        effectValue = new int[20];
        cache = new Hashtable();
        gameData = new GameData();
    }
}
