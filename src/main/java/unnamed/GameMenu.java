/*
 * Runs the in-game pause menu and the shop as one state machine, with each dialog a value of the
 * byte field state. A session starts with openMainMenu, openAt or openShop. These clear active,
 * size cursors and lists from the bag and party held in GameCanvas statics, and load the panel
 * images; most exit handlers set active back to true. Each tick, updateState animates the cursors
 * and text boxes of the current state, dispatchState reads keys and switches states, and paintMenu
 * draws the matching panel. Shared fields such as listIndex, gridIndex, selectedItem,
 * selectedEquip, equipItem, tooltip and scrollOffset carry the current selection from the input
 * handlers to the painters, so a handler must rebuild them before the next paint reads them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screen state machine: every dialog is a value of `state` on this one object.
// Screen.consumeKey(9, ...) is the confirm key, Screen.consumeKey(10, ...) the back key.
public class GameMenu {
    /**
     * False while a menu session is open. The constructor and the exit handlers set it to true:
     * back from the bottom bar, the cultivation notice, a successful load, and leaving the shop.
     */
    public boolean active;

    /**
     * Layout sizes in pixels, assigned by the constructor rather than at declaration. With a 240
     * by 320 screen and a 176 by 208 panel, paintMenu centres the panel at x (240 - 176) / 2 = 32
     * and y (320 - 208) / 2 = 56.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int panelWidth;
    public static int height;
  /**
   * Height of the large font, read once when the class is initialised. The show methods query the
   * font again instead of using this value.
   */
  public static final int fontHeight = Screen.largeFont.getHeight();
    /**
     * Resource pack the panel images come from; loadItemImages and loadAllImages both reassign it
     * from GameCanvas.instance before loading.
     */
    public ResourcePack hud;

    public static final short[] thresholds = {3000, 5000};

    /**
     * Labels of the stat column in drawStats, drawn through the glyph sheet. There is one per
     * heroStats entry, in the same order: HP, MP, attack, defense, dodge, crit.
     */
    public static final String[] attributeNames = {"血", "蓝", "攻击", "防御", "闪避", "暴击"};

    /**
     * Entries of the system menu (state 6), indexed by scrollPos. updateSystemMenu maps 0 to save,
     * 1 to load, 2 to volume, 3 to help and 4 to the return prompt.
     */
    public static final String[] mainMenuItems = {"保存游戏", "读取进度", "游戏设置", "游戏帮助", "回主菜单"};
    public static final String[] statLabels = {"等级", "血", "攻", "防", "闪", "暴"};
    /**
     * One glyph per slot, indexed by gridIndex. drawEquipment draws this entry above the matching
     * equipSuffixes entry, forming a two-glyph slot label beside the bag grid.
     */
    public static final String[] equipSlotNames = {"武", "防", "饰", "帽", "鞋"};
    public static final String[] equipSuffixes = {"器", "具", "品", "子", "子"};
    /**
     * Bag tabs. bagTab indexes both this array and GameCanvas.bag.items. The third tab (index 2)
     * can be browsed, but updateBagItems refuses to use its items.
     */
    public static final String[] tabNames = {"物品", "特殊", "任务"};
    /**
     * Feed tabs. feedTarget indexes this array and GameCanvas.bag.partitionStock(); updateFeedTabs
     * wraps over exactly these two.
     */
    public static final String[] itemTabNames = {"物品", "装备"};
    /**
     * The three skill dialog option sets. drawMenu and updateSkillOptions both pick one by
     * isHealingSkill and canLevelSkill, so skillOption names the same entry in the painter and the
     * handler.
     */
    public static final String[] upgradeOptions = {"升级", "取消"};
    public static final String[] useOptions = {"使用", "升级", "取消"};
    public static final String[] useCancelOptions = {"使用", "取消"};
    /**
     * Captions of the cultivation panel's three rows. Each is paired with the levelInfoLines entry
     * of the same index, which updateLevelLabels fills.
     */
    public static final String[] levelLabels = {"你正处于：", "下一级别：", "升级需潜能："};
    /**
     * Captions of the set-bonus lines. Entry i describes the bonus for i + 2 worn pieces, matching
     * the findComboTemplate(selectedItem, i + 2) calls in showEquipInfo and showSetItems.
     */
    public static final String[] gemLabels = {"二件:", "三件:", "四件:"};
    /**
     * Stat names for describeStats, used in the order bonusA, bonusB, bonusD, bonusE, flagA,
     * flagB, flagC.
     */
    public static final String[] attributeNames2 = {"生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷"};
    public static final String[] divineSkillLabels = {"神器技能：", "初阶:", "中阶:", "高阶:"};
    public static final String[] swordSpiritSkillLabels = {"剑灵技能：", "初阶:", "中阶:", "高阶:"};
    public static final String[] skillEffectNames = {"攻击多个目标", "偷窃目标物品", "提升异常抗性", "提升技能攻击", "提升速度"};
    public static final String[] enemyEffectNames = {"使敌人变成动物", "使敌人眩晕", "恢复我方生命", "使敌人混乱", "攻击全部敌人"};
    public static final String[] levelNames = {"（初阶）", "（中阶）", "（高阶）"};
    public static final String[] buySellOptions = {"购买", "出售"};
    /**
     * Rank names for required levels. A level is shown as fighterRanks[requiredLevel / 10], so
     * levels 0 to 99 map onto the ten entries; for example, 25 gives index 2.
     */
    public static final String[] fighterRanks = {"斗者", "斗师", "大斗师", "斗灵", "斗王", "斗皇", "斗宗", "斗尊", "斗圣", "斗帝"};
    /**
     * Stage names for the pet upgrade message. The index is (level / 10, capped at 11) / 3, which
     * gives values 0 to 3, one per entry.
     */
    public static final String[] elementNames = {"黄", "玄", "地", "天"};
    /**
     * Yes/no options passed to showChoiceDialog when gold runs short and GameCanvas.canAutoBuy is
     * set.
     */
    public static final String[] yesNoOptions = {"是", "否"};

    /**
     * Text box for the current selection. The show methods rebuild it, updateState advances it
     * each tick, and the panels draw it. It is null when nothing is selected or an empty tab or
     * slot is shown.
     */
    TextBox tooltip;
    /**
     * Height in pixels that the show methods give the tooltip's viewport. drawPortrait sizes its
     * frame from it as scrollOffset + 20, and the bag panels lift the tip by it so the tip ends
     * just above the cursor.
     */
    public int scrollOffset;
    private String[] itemNames = new String[4];
    private String[] bottomLabels = new String[4];
    /**
     * Equipment piece (a ShopItem wrapping an EquipDef) that is worn or about to be worn, set by
     * showEquipInfo and showSetItems. Feed tab 1 also uses it for the resource being fed.
     */
    ShopItem selectedItem;
    /**
     * Skill of the member at listIndex that is under the list cursor, set by selectSkill. The
     * skill dialogs use it, charge for it and replace it on level-up.
     */
    SkillDescriptor equipItem;
    /**
     * Consumable (an ItemStack) under the bag cursor or on feed tab 0. useItem, restoresHp and
     * onFeedPet read it.
     */
    ItemStack selectedEquip;
    /**
     * Six pet_option sprite sheets used by drawPetPanel: 0 row captions in three frames, 1 row
     * background with normal and highlighted halves, 2 card overlay, 3 badge in four frames, 4
     * star, 5 dots in two frames.
     */
    public Image[] iconImages;
    /**
     * Two raise_ sheets. Index 1 holds the exp bar's frame pieces in four frames; index 0 holds
     * the one-pixel-wide fill and end cap.
     */
    public Image[] barImages;
    /**
     * Frame counter for the selected bottom-bar entry. updateState case 0 steps it up to
     * scrollMax; after that, paintStatsPanel draws the entry's steady highlighted action instead.
     */
    private int scrollOffset2;
    private int scrollMax;
    /**
     * Selected entry of the bottom bar, 0 to 5, wrapped by updateMainMenu.
     */
    private int mainMenuIndex;
    /**
     * Party member shown in the equipment and skill screens, as an index into GameCanvas.party.
     * Every main-bar entry resets it to 0.
     */
    private int listIndex;
    /**
     * Equipment slot, 0 to 4. Slots 0 to 2 form the left column of drawEquipment and slots 3 and 4
     * the right column.
     */
    private int gridIndex;
    /**
     * Cursor over the bag pieces that fit the slot at gridIndex. Two rows of five are visible at a
     * time.
     */
    Cursor bagCursor;
    /**
     * Baseline of the six stats of the member at listIndex, copied by refreshStats. drawStats
     * draws it, and in state 8 compares currentStats against it.
     */
    public int[] heroStats = new int[6];
    /**
     * Preview of the six stats with the highlighted bag piece worn, filled by computeStats. Only
     * state 8 reads it.
     */
    public int[] currentStats;
    public int[] counters = new int[4];
    /**
     * Set-bonus text that showGearTip appends to the tooltip. showEquipInfo and showSetItems
     * rebuild it before each call; it is empty when the piece has no set.
     */
    public String currentTitle;
    /**
     * Scroll list of the member's active skills, rebuilt by buildSkillItems. It is null when the
     * member has none, and every reader checks for that.
     */
    ScrollMenu attributeScroll;
    /**
     * Index into the option array chosen for the skill dialog (state 10); reset to 0 when the
     * dialog closes.
     */
    public int skillOption;
    /**
     * Text box with the next skill level's description, built by createSkillTip and drawn by
     * drawUpgrade in state 11.
     */
    TextBox menuAnimator;
    /**
     * Party index that a single-target skill is aimed at in state 12. Every way out of that state
     * resets it to 0.
     */
    public int hoverPlayer;
    /**
     * One animation per card of the pet panel, built from GameCanvas.roleCards 0 to 2.
     */
    public ActionFile[] raiseSprites;
    /**
     * Card index into GameCanvas.removedUnits for the pet and feed screens. It also picks which
     * card's frame is highlighted.
     */
    private int selectedSlot = 0;
    /**
     * Row of the three-entry action list in state 13, wrapped over 0 to 2.
     */
    private int cursorRow;
    /**
     * Option index in the worn-slot dialog (state 17). It is reset to 0 each time the dialog
     * opens.
     */
    private int slotAction;
    /**
     * Option index of the two-entry upgrade dialog (state 14), wrapped over 0 and 1.
     */
    private int cursorCol;
    private int bagTab;
    /**
     * Cursor over the items of the bag tab bagTab; three rows of five are visible.
     */
    Cursor bagChooser;
    /**
     * Feed tab: 0 feeds ItemStack entries and 1 feeds ShopItem entries, both from
     * partitionStock().
     */
    private int feedTarget;
    /**
     * Cursor over the stock of the current feed tab. showTabItem resizes it on every call.
     */
    Cursor petItems;
    /**
     * Use/cancel option index in state 21.
     */
    private int hintValue;
    /**
     * Party index the bag item is used on in state 22. drawBagPanel frames that member's card.
     */
    private int arrowOffset;
    /**
     * Quest list built by buildTaskList. It is null when there are no quests, and updateMainMenu
     * then refuses to open the quest screen.
     */
    private ScrollMenu itemList;
    /**
     * Index of the highlighted quest in GameCanvas.globalList. It follows the list cursor.
     */
    public int itemPage;
    /**
     * List of the cultivation levels still ahead of the leader. It is null once none are left.
     */
    private ScrollMenu colorSlider;
    /**
     * Current level, next level and cost text shown by drawCultivationPanel.
     */
    private String[] levelInfoLines = new String[3];
    /**
     * Bounce offsets indexed by ImageUtil.tick modulo 8. The selection arrows move inward 0 to 2
     * pixels and back over eight ticks.
     */
    public static final int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * Selected entry of the system menu, 0 to 4.
     */
    private int scrollPos;
    /**
     * Current dialog. paintMenu, updateState and dispatchState all switch on it. The values -14
     * and -15 are the feed tab picker and the feed confirmation.
     */
    public byte state;
    /**
     * The color pairs here are {outer, inner}. drawTwoToneBox and drawButton fill with index 0,
     * then index 1 inset by one pixel.
     */
    public static final int[] barGradient = {616016, 1872759};
    public static final int[] barColors = {12563239, 14932035};
    public static final int[] backgroundColors = {11351, 933745};
    public static final int[] rankColorsA = {64767, 933745};
    public static final int[] gradeColorsB = {2569663, 11351};
    /**
     * Round border colors by item quality 0 to 3, used by drawGradeSlot and drawIconSlot. The
     * index is the same as colorMarkupTags.
     */
    public static final int[] gradeColors = {0xffffff, 0x5e200, 0x8000af, 0xff6600};
    /**
     * Markup that opens an item name in its quality color; every tooltip closes it with </c> after
     * the name.
     */
    public static final String[] colorMarkupTags = {"<c=ffffff,000000,1>", "<c=05e200,000000,1>", "<c=8000af,000000,1>", "<c=ff6600,000000,1>"};
    public static final TextStyle defaultStyle = new TextStyle(16777215, 0, (byte) 0);
    public static final int[] highlightColors = {9032, 933745};
    public static final int[] selectGradient = {615760, 1872759};
    public int[] layoutSizes = {18, 61, 61, 33};
    /**
     * Shop kind passed to openShop. collectMatchingItems lists the templates whose shopIds contain
     * it.
     */
    public int actionParam;
    /**
     * When true, paintMenu skips GameCanvas.paintOverlay because the caller has already drawn the
     * background. Leaving the shop resets it to false.
     */
    public boolean backgroundDrawn;
    /**
     * Entries of the shop grid: ShopItem and ItemStack objects mixed, in the order the collect
     * methods add them. drawEntryGrid and showEntryTip tell them apart by type.
     */
    private Vector entryList = new Vector();
    /**
     * Cursor over entryList, six columns wide, rebuilt by each successful collect call.
     */
    Cursor detailScrollBar;
    /**
     * Shop tab: 0 buy, 1 sell. On the sell tab the grid shows stack counts.
     */
    private int offsetX;
    /**
     * Unit price shown in the quantity dialog. It is the full price for buying and a tenth of it
     * for selling; see showEntry.
     */
    private int displayValue;
    /**
     * Quantity in the buy or sell dialog. The handlers keep it at least 1, and it resets to 1
     * after every trade or cancel.
     */
    private int factorB;
    /**
     * Digit edited in the quantity dialog: 0 for tens, 1 for units. openShop starts it on the
     * units digit.
     */
    private int answerOffset;
    private Image headerImage;
    private Image bottomImage;
    private ActionFile titleLabel;
    private ActionFile levelDigitFont;
    private Image dotImage;
    private Image level3Image;
    private Image slotImage;
    private Image equipIconImage;
    private Image arrowImage;
    private Image checkboxImage;
    private Image digitImages;
    private Image lowerImage;
    private Image equalImage;
    private Image higherImage;
    private Image separatorImage;
    private Image xiegangRImage;
    private Image xiegangYImage;
    private Image xiegangGImage;
    private Image[] characterIcons;
    private Image[] cornerImages;
    private Image fontImage;
    private Image bgImage;
    private Image arrowImage2;
    private Image barImage;
    private Image skillImage;
    private Image iconSprites;
    private Image beltImage;
    private Image pointerImage;
    private ActionFile[] playerNameLabels;
    byte[] dataBuffer;
    /**
     * Copied from the player's dizzy flag when a session opens. When true, the exits to the game
     * call GameCanvas.instance.setFlying(true).
     */
    boolean canReturn;

    public GameMenu() {
        // Fixed layout for a 240 by 320 screen. The sizes are static, so they are shared with the
        // static draw helpers and any other instance.
        screenWidth = 240;
        screenHeight = 320;
        panelWidth = 176;
        height = 208;
        // The menu starts closed; an open method clears this.
        active = true;
    }

    /**
     * Starts a session at the bottom bar (state 0) on the first member and first slot. The cursors
     * are sized from the current bag so later setCount calls only adjust them. The stat baseline
     * and quest list are built before any screen reads them.
     */
    public void openMainMenu() {
        active = false;
        listIndex = 0;
        gridIndex = 0;
        // bagCursor starts over resources[0], the partition for gridIndex 0. showSetItems resizes
        // it for the slot actually shown.
        bagCursor = new Cursor(GameCanvas.bag.resources[gridIndex].size(), 2, 5);
        bagChooser = new Cursor(GameCanvas.bag.items[0].size(), 3, 5);
        // The pet cursor first counts both feed partitions together, until showTabItem narrows it
        // to the chosen tab.
        petItems = new Cursor(GameCanvas.bag.partitionStock()[0].size() + GameCanvas.bag.partitionStock()[1].size(), 3, 5);
        selectedSlot = 0;
        tooltip = null;
        refreshStats();
        buildTaskList(GameCanvas.globalList);
        // Remember whether the player was flying so the exits can restore it.
        canReturn = GameCanvas.instance.player.dizzy;
        // loadAllImages must run before resetAnim, which reads titleLabel's frames.
        loadAllImages();
        resetAnim();
        state = 0;
    }

    /**
     * Starts a session directly in state action, with the same setup as openMainMenu. State 27
     * (cultivation) and state 2 (skills) get their lists built first, because their painters and
     * handlers read those lists on the first tick.
     */
    public void openAt(int action) {
        active = false;
        listIndex = 0;
        gridIndex = 0;
        bagCursor = new Cursor(GameCanvas.bag.resources[gridIndex].size(), 2, 5);
        bagChooser = new Cursor(GameCanvas.bag.items[0].size(), 3, 5);
        petItems = new Cursor(GameCanvas.bag.partitionStock()[0].size() + GameCanvas.bag.partitionStock()[1].size(), 3, 5);

        tooltip = null;
        selectedSlot = 0;
        refreshStats();
        canReturn = GameCanvas.instance.player.dizzy;
        buildTaskList(GameCanvas.globalList);
        loadAllImages();
        resetAnim();
        if (!GameCanvas.removedUnits.isEmpty()) {
        }
        // Upgrade screen, unless the leader is already at the highest level
        if (action == 27) {
            // quickSlots.length - 1 is the last level index, so cultivation opens only while a
            // later level exists. Otherwise the final notice (state 29) opens with its text
            // already set by showMessage.
            if (((PlayerState2) GameCanvas.party.elementAt(0)).selectedIndex < GameCanvas.quickSlots.length - 1) {
                buildCultivationList();
                updateLevelLabels();
                // Labels and the level list are built before the state changes so
                // drawCultivationPanel has data on its first frame.
                state = (byte) action;
            } else {
                showMessage("恭喜您，修为已经修炼至最高，您已经成为一代高手!", 1);
                state = 29;
            }
        } else {
            // Every other action opens as given. Only the skill screen needs its list and first
            // tooltip prepared here.
            state = (byte) action;
            switch (state) {
                case 2:
                    buildSkillItems();
                    selectSkill();
                    break;
            }
        }
    }

    /**
     * Opens the shop on the buy tab with the units digit selected. Only the item images are
     * loaded, because the shop panels draw no party art.
     */
    public void openShop(int param, boolean drawn) {
        active = false;
        this.actionParam = param;
        this.backgroundDrawn = drawn;
        offsetX = 0;
        answerOffset = 1;
        loadItemImages();
        // Fill the grid with the templates sold under this kind before the first paint.
        collectMatchingItems((byte) this.actionParam);
        state = 35;
    }

    /**
     * Rebuilds entryList with every gem template and every equipment template whose shopIds
     * contain kind. A template is added once per matching id, so an id listed twice in shopIds
     * shows it twice. Returns false when nothing matched and leaves detailScrollBar as it was.
     */
    private boolean collectMatchingItems(byte kind) {
        entryList.removeAllElements();
        for (int i = 0; i < GameCanvas.gemTemplates.length; i++) {
            EquipDef gear = GameCanvas.gemTemplates[i];
            for (int j = 0; j < gear.shopIds.length; j++) {
                if (gear.shopIds[j] == kind) {
                    // EquipDef templates enter as ShopItem stacks of one, and Item templates as
                    // ItemStack stacks of one. The buy handler uses that type to decide between
                    // addResource and addItem.
                    entryList.addElement(new ShopItem(gear, 1));
                }
            }
        }
        for (int i = 0; i < GameCanvas.equipTemplates.length; i++) {
            Item itemTemplate = GameCanvas.equipTemplates[i];
            for (int j = 0; j < itemTemplate.shopIds.length; j++) {
                if (itemTemplate.shopIds[j] == kind) {
                    entryList.addElement(new ItemStack(itemTemplate, 1));
                }
            }
        }
        if (!entryList.isEmpty()) {
            // Six columns per row, matching the i % 6 layout in drawEntryGrid.
            detailScrollBar = new Cursor(entryList.size(), 3, 6);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds entryList for the sell tab from every resource partition, then from bag.items[0]
     * only. The listed objects are the bag's own entries, which is why updateSellQuantity can read
     * their count after a sale. Returns false on an empty bag.
     */
    private boolean collectAllItems() {
        entryList.removeAllElements();
        for (int i = 0; i < GameCanvas.bag.resources.length; i++) {
            for (int j = 0; j < GameCanvas.bag.resources[i].size(); j++) {
                ShopItem item = (ShopItem) GameCanvas.bag.resources[i].elementAt(j);
                entryList.addElement(item);
            }
        }
        for (int i = 0; i < GameCanvas.bag.items[0].size(); i++) {
            ItemStack entry = (ItemStack) GameCanvas.bag.items[0].elementAt(i);
            entryList.addElement(entry);
        }
        if (!entryList.isEmpty()) {
            detailScrollBar = new Cursor(entryList.size(), 3, 6);
            return true;
        }
        return false;
    }

    /**
     * Loads only the images the shop panels draw. Level art, heads and pet sprites are not loaded
     * here, so the non-shop panels need loadAllImages first.
     */
    public void loadItemImages() {
        hud = GameCanvas.instance.resourcePack;
        headerImage = hud.getImage("/biao" + GameCanvas.imageExt);
        barImage = hud.getImage("/bar" + GameCanvas.imageExt);
        bottomImage = hud.getImage("/d" + GameCanvas.imageExt);
        dotImage = hud.getImage("/lv2" + GameCanvas.imageExt);
        slotImage = hud.getImage("/itemback" + GameCanvas.imageExt);
        arrowImage = hud.getImage("/systemicon" + GameCanvas.imageExt);
        checkboxImage = hud.getImage("/shopse" + GameCanvas.imageExt);
        equipIconImage = hud.getImage("/equipicon" + GameCanvas.imageExt);
        iconSprites = GameCanvas.instance.resourcePack.getImage("/yao" + GameCanvas.imageExt);
        skillImage = hud.getImage("/jineng" + GameCanvas.imageExt);
        beltImage = hud.getImage("/qiandai" + GameCanvas.imageExt);
        pointerImage = hud.getImage("/zz" + GameCanvas.imageExt);
        digitImages = hud.getImage("/num_white" + GameCanvas.imageExt);
        lowerImage = hud.getImage("/num_red" + GameCanvas.imageExt);
        equalImage = hud.getImage("/num_yellow" + GameCanvas.imageExt);
        higherImage = hud.getImage("/num_green" + GameCanvas.imageExt);

        separatorImage = hud.getImage("/xiegang_w" + GameCanvas.imageExt);
        xiegangRImage = hud.getImage("/xiegang_r" + GameCanvas.imageExt);
        xiegangYImage = hud.getImage("/xiegang_y" + GameCanvas.imageExt);
        xiegangGImage = hud.getImage("/xiegang_g" + GameCanvas.imageExt);
        fontImage = hud.getImage("/wenzi" + GameCanvas.imageExt);
        arrowImage2 = hud.getImage("/xiaojian" + GameCanvas.imageExt);
        Image[] images1 = {hud.getImage("/biaoti" + GameCanvas.imageExt)};
        // The title animation pairs the biaoti image with its .a2 frame data. Both the bottom bar
        // and the panel headers draw from it.
        titleLabel = ActionFile.loadFromBytes(hud.getBytes("/biaoti.a2"), images1);
    }

    /**
     * Loads every image the menu panels draw. The arrays sized by the party are rebuilt here, so
     * this must run after party changes and before any paint that indexes characterIcons or
     * playerNameLabels by member.
     */
    public void loadAllImages() {
        hud = GameCanvas.instance.resourcePack;
        bgImage = hud.getImage("/yin" + GameCanvas.imageExt);
        headerImage = hud.getImage("/biao" + GameCanvas.imageExt);
        barImage = hud.getImage("/bar" + GameCanvas.imageExt);
        bottomImage = hud.getImage("/d" + GameCanvas.imageExt);
        dotImage = hud.getImage("/lv2" + GameCanvas.imageExt);
        level3Image = hud.getImage("/lv3" + GameCanvas.imageExt);
        slotImage = hud.getImage("/itemback" + GameCanvas.imageExt);

        arrowImage = hud.getImage("/systemicon" + GameCanvas.imageExt);
        checkboxImage = hud.getImage("/shopse" + GameCanvas.imageExt);
        equipIconImage = GameCanvas.instance.resourcePack.getImage("/equipicon" + GameCanvas.imageExt);
        iconSprites = GameCanvas.instance.resourcePack.getImage("/yao" + GameCanvas.imageExt);
        skillImage = hud.getImage("/jineng" + GameCanvas.imageExt);
        beltImage = hud.getImage("/qiandai" + GameCanvas.imageExt);
        pointerImage = hud.getImage("/zz" + GameCanvas.imageExt);
        digitImages = hud.getImage("/num_white" + GameCanvas.imageExt);
        lowerImage = hud.getImage("/num_red" + GameCanvas.imageExt);
        equalImage = hud.getImage("/num_yellow" + GameCanvas.imageExt);
        higherImage = hud.getImage("/num_green" + GameCanvas.imageExt);
        separatorImage = hud.getImage("/xiegang_w" + GameCanvas.imageExt);
        xiegangRImage = hud.getImage("/xiegang_r" + GameCanvas.imageExt);
        xiegangYImage = hud.getImage("/xiegang_y" + GameCanvas.imageExt);
        xiegangGImage = hud.getImage("/xiegang_g" + GameCanvas.imageExt);
        fontImage = hud.getImage("/wenzi" + GameCanvas.imageExt);
        arrowImage2 = hud.getImage("/xiaojian" + GameCanvas.imageExt);
        // pet_option0 to pet_option5, in the index order drawPetPanel uses.
        iconImages = new Image[6];
        for (int i = 0; i < 6; i++) {
            iconImages[i] = hud.getImage("/pet_option" + i + GameCanvas.imageExt);
        }
        barImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            barImages[i] = hud.getImage("/raise_" + i + GameCanvas.imageExt);
        }
        // One portrait per member, looked up by the member's template code.
        characterIcons = new Image[GameCanvas.party.size()];
        for (int i = 0; i < characterIcons.length; i++) {
            PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(i);
            characterIcons[i] = hud.getImage("/rolehead_" + player.template.code + GameCanvas.imageExt);
        }

        cornerImages = new Image[2];
        for (int i = 0; i < cornerImages.length; i++) {
            cornerImages[i] = hud.getImage("/x" + i + GameCanvas.imageExt);
        }
        Image[] images1 = {hud.getImage("/biaoti" + GameCanvas.imageExt)};
        titleLabel = ActionFile.loadFromBytes(hud.getBytes("/biaoti.a2"), images1);
        // The level animation supplies the tens frames that drawStats picks with levelDigitFont.
        Image[] images2 = {hud.getImage("/lv" + GameCanvas.imageExt), hud.getImage("/lv1" + GameCanvas.imageExt), hud.getImage("/dian" + GameCanvas.imageExt)};
        levelDigitFont = ActionFile.loadFromBytes(hud.getBytes("/lv.a2"), images2);

        dataBuffer = new byte[GameCanvas.party.size()];
        // Name labels are each member's own animation object. drawEquipment plays frame 2 of it as
        // the member's figure.
        playerNameLabels = new ActionFile[GameCanvas.party.size()];
        for (int i = 0; i < GameCanvas.party.size(); i++) {
            PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(i);
            playerNameLabels[i] = player.animation;
        }

        // Each of the three card animations uses the role card's tags as image names and its
        // description as the .a2 file name.
        raiseSprites = new ActionFile[3];
        for (int i = 0; i < 3; i++) {
            String tags[] = GameCanvas.roleCards[i].tags;
            Image[] images = new Image[tags.length];
            for (int j = 0; j < tags.length; j++) {
                images[j] = ImageUtil.loadImage("/action/" + tags[j] + GameCanvas.imageExt);
            }
            final String actionName = GameCanvas.roleCards[i].description;
            String path = "/action/" + actionName + ".a2";
            raiseSprites[i] = ActionFile.loadFromResource(path, images);
        }

    }

    /**
     * Drops the menu's references to the panel images when leaving. loadAllImages or
     * loadItemImages must run again before the next paint, or the painters will hit null images.
     */
    public void releaseImages() {
        headerImage = null;
        barImage = null;
        bottomImage = null;
        slotImage = null;
        arrowImage = null;
        equipIconImage = null;
        skillImage = null;
        digitImages = null;
        lowerImage = null;
        equalImage = null;
        higherImage = null;
        separatorImage = null;
        xiegangRImage = null;
        xiegangYImage = null;
        xiegangGImage = null;
        fontImage = null;
        arrowImage2 = null;
        bottomImage = null;
        characterIcons = null;
        cornerImages = null;
        titleLabel = null;
        levelDigitFont = null;
        dotImage = null;
        level3Image = null;
        playerNameLabels = null;
        fontImage = null;
        raiseSprites = null;
        iconImages = null;
        barImages = null;
    }

    /**
     * Per-tick animation for the current state. It advances the bottom-bar intro in state 0 and
     * lets the cursor, scroll list or text box of the visible panel update. Key handling is
     * separate, in dispatchState.
     */
    public void updateState() {
        switch (state) {
            case 0:
                // Counts the selected entry's intro frames and stops at scrollMax, after which
                // paintStatsPanel switches to the steady action.
                if (scrollOffset2 < scrollMax) {
                    scrollOffset2++;
                }
                break;

            case 2:
                if (attributeScroll != null) {
                    attributeScroll.refreshCursor();
                }
                if (tooltip != null) {
                    tooltip.update();
                }
                break;

            case 4:
                if (bagChooser != null) {
                    bagChooser.update();
                }
                break;

            case 5:
                if (tooltip != null) {
                    tooltip.update();
                }
                break;

            case 7:
            case 8:
                if (bagCursor != null) {
                    bagCursor.update();
                }
                break;

            case 15:
                if (petItems != null) {
                    petItems.update();
                }
                break;

            case 23:
                // itemList is not null here, because updateMainMenu enters the quest screens only
                // when the list exists.
                itemList.refreshCursor();
                if (tooltip != null) {
                    tooltip.update();
                }
                break;

            case 20:
                if (bagChooser != null) {
                    bagChooser.update();
                }
                break;

            case 9:
                if (attributeScroll != null) {
                    attributeScroll.refreshCursor();
                }
                if (tooltip != null) {
                    tooltip.update();
                }
                break;

            case 30:
            case 31:
                if (GameCanvas.instance.listMenu != null) {
                    GameCanvas.instance.listMenu.refreshCursor();
                }
                break;

            case 33:
                // The help text box is created by updateSystemMenu just before it enters state 33.
                GameCanvas.instance.optionMenu.update();
                break;

            case 37:
            case 38:
            case 39:
            case 36:
                // Shop lists and quantity dialogs share the entry cursor and the entry tooltip.
                detailScrollBar.update();
                if (tooltip != null) {
                    tooltip.update();
                }
                break;

            case 35:
                if (tooltip != null) {
                    tooltip.update();
                }
                break;
        }
    }

    /**
     * Fills levelInfoLines for the cultivation panel from the leader's selectedIndex into
     * quickSlots.
     */
    private void updateLevelLabels() {
        PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(0);
        // -1 means no level reached yet: the current line shows the none text, and the next line
        // and cost come from quickSlots[0].
        if (player.selectedIndex == -1) {
            levelInfoLines[0] = "无";
            levelInfoLines[1] = GameCanvas.quickSlots[player.selectedIndex + 1].name;
            levelInfoLines[2] = (new StringBuffer()).append("").append(GameCanvas.quickSlots[player.selectedIndex + 1].qiCost).toString();
        } else if (player.selectedIndex < 9) {
            levelInfoLines[0] = GameCanvas.quickSlots[player.selectedIndex].name;
            levelInfoLines[1] = GameCanvas.quickSlots[player.selectedIndex + 1].name;
            levelInfoLines[2] = (new StringBuffer()).append("").append(GameCanvas.quickSlots[player.selectedIndex + 1].qiCost).toString();
        } else {
            levelInfoLines[0] = GameCanvas.quickSlots[9].name;
            levelInfoLines[1] = "无";
            levelInfoLines[2] = "";
        }
    }

    /**
     * Casts equipItem from the member at listIndex. A tier above 1 applies the skill to every
     * member and always charges qiGain. Otherwise it reaches hoverPlayer only if that member is
     * below max HP, and nothing is charged when it is refused. Every path resets hoverPlayer and
     * returns to the skill list (state 9).
     */
    public void useSkill() {

        PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
        // Tier above 1 is the group case, so no target member is checked.
        if (equipItem.tier > 1) {
            for (int j = 0; j < GameCanvas.party.size(); j++) {
                ((PlayerState2) GameCanvas.party.elementAt(j)).applySkill(equipItem);
            }
            GameCanvas.instance.showMessage((new StringBuffer()).append(player.template.name).append("使用了").append(equipItem.name).toString(), (byte) 0, (byte) 0, false);
            player.mp -= equipItem.qiGain;
            hoverPlayer = 0;
            state = 9;
            return;
        }
        PlayerState2 target = (PlayerState2) GameCanvas.party.elementAt(hoverPlayer);
        // A single-target skill is refused on a member at full HP; the caster keeps their MP.
        if (target.hp < target.maxHp) {
            target.applySkill(equipItem);
            player.mp -= equipItem.qiGain;
            GameCanvas.instance.showMessage((new StringBuffer()).append(player.template.name).append("使用了").append(equipItem.name).toString(), (byte) 0, (byte) 0, false);
            hoverPlayer = 0;
            state = 9;
            return;
        } else {
            GameCanvas.instance.showMessage("不需要使用这个技能", (byte) 0, (byte) 0, false);
            hoverPlayer = 0;
            state = 9;
            return;
        }
    }

    /**
     * True when the item raises at least one of the six stats permanently. useItem tests this
     * first, before the restore checks.
     */
    public boolean hasPositiveStats(ItemStack entry) {
        if (entry.item.hpGain <= 0 && entry.item.mpGain <= 0 && entry.item.attackGain <= 0 && entry.item.defenseGain <= 0 && entry.item.dodgeGain <= 0 && entry.item.critGain <= 0) {
            return false;
        }
        return true;
    }

    /**
     * True for an item that restores HP by a flat amount or a percentage, unless selectedEquip
     * revives. The revive flag is read from the field; useItem passes that same field as entry.
     */
    public boolean restoresHp(ItemStack entry) {
        if (entry.item.hpRestore > 0 || entry.item.hpRestorePercent > 0) {
            if (!selectedEquip.item.revives) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for an item with positive weight or value that does not revive. useItem tries this
     * after the HP and MP checks, so it only catches the items those two miss.
     */
    public boolean hasUseEffect(ItemStack entry) {
        if (entry.item.weight > 0 || entry.item.value > 0) {
            if (!selectedEquip.item.revives) {
                return true;
            }
        }
        return false;
    }


  /**
   * True for an item that restores MP and does not revive; useItem then refuses it when the
   * target's MP is full.
   */
  public boolean restoresMp(ItemStack itemStack)
  {
    if ((itemStack.item.mpRestore > 0) && (!selectedEquip.item.revives)) {
      return true;
    }
    return false;
  }

  /**
   * Builds menuAnimator from the next level's description for the level-up panel. The width leaves
   * 5 pixels on each side of the panel, and the viewport is 120 pixels high so the cost rows fit
   * below it.
   */
  public void createSkillTip()
  {
    int width = panelWidth - 10;
    int lineHeight = Screen.largeFont.getHeight() + 2;
    menuAnimator = new TextBox(getNextSkill(equipItem).buildDescription(true), width, 
      Screen.largeFont, defaultStyle, (byte)1);

    menuAnimator.setViewport(120, lineHeight, 2);
  }

  /**
   * The next level of a skill is the buffTable entry right after the skill's code. For example,
   * code 7 gives buffTable[8]; updateSkillLevelUp swaps it in place.
   */
  private SkillDescriptor getNextSkill(SkillDescriptor skill)
  {
    return GameCanvas.buffTable[(skill.code + 1)];
  }

  // Stats the current hero would have with the given piece worn instead of the one of its type.
  public int[] computeStats(EquipDef equipDef)
  {
    // The preview is for the member whose stats drawStats shows.
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);

    // Copy of the worn pieces with the candidate in its slot, used only to count set pieces. The
    // player's equipment array is not changed.
    EquipDef[] equipped = new EquipDef[5];
    for (int i = 0; i < equipped.length; i++) {
      equipped[i] = player.equipment[i];
      equipped[equipDef.slot] = equipDef;
    }

    // Set bonuses as if the candidate were worn, in computeSetBonuses order (bonusA through
    // flagC).
    int[] setBonus = computeSetBonuses(equipped);

    int[] stats = new int[6];
    if (equipDef != null) {
      // Stats of the worn piece of the candidate's kind, so the preview can swap it out. The
      // values stay zero when that kind is not worn.
      int[] oldBonus = new int[6];
      for (int i = 0; i < player.equipment.length; i++) {
        if ((player.equipment[i] != null) && 
          (player.equipment[i].kind == equipDef.kind)) {
          oldBonus[0] = player.equipment[i].hp;
          oldBonus[1] = player.equipment[i].magic;
          oldBonus[2] = player.equipment[i].attack;
          oldBonus[3] = player.equipment[i].defense;
          oldBonus[4] = player.equipment[i].dodge;
          oldBonus[5] = player.equipment[i].crit;
        }
      }

      // Each stat is the current value, minus the old piece, plus the candidate, plus the set
      // bonus. For example, max HP 500, old piece 40, candidate 60 and no set bonus gives 520.
      stats[0] = (player.maxHp - oldBonus[0] + equipDef.hp + setBonus[0]);
      stats[1] = (player.maxMp - oldBonus[1] + equipDef.magic + setBonus[1]);
      stats[2] = (player.maxAttack - oldBonus[2] + equipDef.attack + setBonus[3]);
      stats[3] = (player.defense - oldBonus[3] + equipDef.defense + setBonus[4]);
      stats[4] = (player.dodgeRate - oldBonus[4] + equipDef.dodge + setBonus[5]);
      stats[5] = (player.critRate - oldBonus[5] + equipDef.crit + setBonus[6]);

      // When the player has a positive equip bonus for a stat, that amount is also subtracted from
      // the preview of that stat.
      if (player.equipHpBonus > 0) stats[0] = (player.maxHp - oldBonus[0] + equipDef.hp + setBonus[0] - player.equipHpBonus);
      if (player.equipMpBonus > 0) stats[1] = (player.maxMp - oldBonus[1] + equipDef.magic + setBonus[1] - player.equipMpBonus);
      if (player.equipAttackBonus > 0) stats[2] = (player.maxAttack - oldBonus[2] + equipDef.attack + setBonus[3] - player.equipAttackBonus);
      if (player.equipDefenseBonus > 0) stats[3] = (player.defense - oldBonus[3] + equipDef.defense + setBonus[4] - player.equipDefenseBonus);
      if (player.equipDodgeBonus > 0) stats[4] = (player.dodgeRate - oldBonus[4] + equipDef.dodge + setBonus[5] - player.equipDodgeBonus);
      if (player.equipCritBonus > 0) stats[5] = (player.critRate - oldBonus[5] + equipDef.crit + setBonus[6] - player.equipCritBonus);

      // Caps match drawStats and buildAttributeWarnings: 99999 for HP and MP, 9999 for attack and
      // defense, 100 for dodge and crit.
      if (stats[0] > 99999) stats[0] = 99999;
      if (stats[1] > 99999) stats[1] = 99999;
      if (stats[2] > 9999) stats[2] = 9999;
      if (stats[3] > 9999) stats[3] = 9999;
      if (stats[4] > 100) stats[4] = 100;
      if (stats[5] > 100) stats[5] = 100;
    }

    return stats;
  }

  /**
   * Copies the six current stats of the member at listIndex into heroStats. It is called whenever
   * the member or their gear changes, so drawStats and the preview compare against fresh values.
   */
  public void refreshStats() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    heroStats[0] = player.maxHp;
    heroStats[1] = player.maxMp;
    heroStats[2] = player.maxAttack;
    heroStats[3] = player.defense;
    heroStats[4] = player.dodgeRate;
    heroStats[5] = player.critRate;
  }

  /**
   * Builds the equipment tooltip: the name in its quality color with the required rank, then the
   * bonuses, then currentTitle. Callers must set currentTitle first. A null piece leaves the
   * previous tooltip in place.
   */
  public void showGearTip(ShopItem shopItem, int mode)
  {
    if (shopItem == null) return;

    byte quality = shopItem.item.quality;
    // 50 pixels narrower than the panel, so the text fits inside the panelWidth - 30 frame that
    // drawPortrait draws around it.
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getHeight() + 2;

    tooltip = new TextBox(
      colorMarkupTags[quality] + shopItem.item.name + "（需" + 
      fighterRanks[(shopItem.item.requiredLevel / 10)] + "）" + "</c>" + "\n" + 
      shopItem.describeBonuses() + 
      currentTitle, width, Screen.largeFont, defaultStyle, (byte)1);

    // The viewport height is the line count times the line height. For example, five lines at 16
    // pixels give 80. The panels read the value back to place and size the frame.
    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.setViewport(scrollOffset, lineHeight, mode);
  }

  /**
   * Tooltip for a resource on feed tab 1: the name and its level in the quality color, then the
   * feed amount.
   */
  public void showItemLevel(ShopItem shopItem, int mode) {
    if (shopItem == null) return;

    byte quality = shopItem.item.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getHeight() + 2;

    // Feed amount is a quarter of the price, rounded down. For example, price 150 gives 37, the
    // same amount onFeedPet adds for that item.
    String feedText = "喂养度: " + Integer.toString(shopItem.item.price / 4) + "点";

    tooltip = new TextBox(
      colorMarkupTags[quality] + shopItem.item.name + "（" + 
      "等级" + shopItem.item.requiredLevel + "）" + "</c>" + "\n" + 
      feedText, width, Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.setViewport(scrollOffset, lineHeight, mode);
  }

  /**
   * Tooltip for the piece worn in slot gridIndex, or null when the slot is empty. A set piece gets
   * three set lines, and only the line matching the number of set pieces worn is colored.
   */
  public void showEquipInfo() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    EquipDef equipDef = player.equipment[gridIndex];

    if (equipDef != null) {
      // The worn EquipDef is wrapped as a one-count ShopItem so showGearTip and findComboTemplate
      // can take it.
      selectedItem = new ShopItem(equipDef, 1);

      currentTitle = "";
      if (equipDef.setId != -1) {
        currentTitle += "\n" + colorMarkupTags[equipDef.quality] + "套装属性(额外增加)" + "</c>" + 
          "\n";
        // set bonuses already reached by the worn pieces are shown in green, the rest in grey
        for (int i = 0; i < gemLabels.length; i++) {
          // Exactly i + 2 pieces lights only that line. For example, three worn pieces color the
          // three-piece line and leave the two- and four-piece lines grey.
          if (player.countSetPieces(equipDef) == i + 2)
            currentTitle = currentTitle + gemLabels[i] + 
              "<c=05e300,000000,1>" + 
              describeStats(GameCanvas.findComboTemplate(selectedItem, i + 
              2)) + 
              "</c>" + "\n";
          else {
            currentTitle = currentTitle + gemLabels[i] + 
              "<c=7c7c7c,000000,1>" + 
              describeStats(GameCanvas.findComboTemplate(selectedItem, i + 
              2)) + 
              "</c>" + "\n";
          }
        }
        // Drop the newline after the last set line so the tooltip ends without an empty row.
        currentTitle = currentTitle.substring(0, currentTitle.length() - 1);
      }
      showGearTip(selectedItem, 1);
    } else {
      tooltip = null;
    }
  }

  /**
   * Lists the bag pieces that fit the slot at gridIndex, resizes bagCursor to them, and shows the
   * piece under the cursor with every set line in grey. The tooltip is null when nothing fits.
   */
  public void showSetItems()
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    Vector vector = GameCanvas.bag.getResourcesOfKind(player.equipSlots[gridIndex]);
    // Resize the cursor before reading its index, so the index stays inside a list that may have
    // shrunk.
    bagCursor.setCount(vector.size());

    if (!vector.isEmpty()) {
      selectedItem = ((ShopItem)vector.elementAt(bagCursor.getIndex()));

      currentTitle = "";
      if (selectedItem.item.setId != -1) {
        currentTitle = currentTitle + "\n" + 
          colorMarkupTags[selectedItem.item.quality] + "套装属性(额外增加)" + "</c>" + 
          "\n";
        for (int i = 0; i < gemLabels.length; i++) {
          currentTitle = currentTitle + gemLabels[i] + 
            "<c=7c7c7c,000000,1>" + 
            describeStats(GameCanvas.findComboTemplate(selectedItem, i + 
            2)) + "</c>" + "\n";
        }
        currentTitle = currentTitle.substring(0, currentTitle.length() - 1);
      }
      showGearTip(selectedItem, 1);
    } else {
      tooltip = null;
    }
  }

  /**
   * Shows the item under bagChooser on tab bagTab after resizing the cursor to the tab. The
   * tooltip is null on an empty tab.
   */
  public void showBagItem()
  {
    Vector vector = GameCanvas.bag.items[bagTab];
    bagChooser.setCount(vector.size());

    if (!vector.isEmpty()) {
      selectedEquip = ((ItemStack)vector.elementAt(bagChooser.getIndex()));
      showItemTip(selectedEquip, 1);
    } else {
      tooltip = null;
    }
  }

  /**
   * Shows the selection on the current feed tab. Tab 0 holds ItemStack entries shown with their
   * feed amount; tab 1 holds ShopItem entries shown with their level.
   */
  public void showTabItem()
  {
    Vector vector = GameCanvas.bag.partitionStock()[feedTarget];
    petItems.setCount(vector.size());

    if (feedTarget == 0) {
      if (!vector.isEmpty()) {
        selectedEquip = ((ItemStack)vector.elementAt(petItems.getIndex()));
        showPetFeed(selectedEquip, 1);
      } else {
        tooltip = null;
      }
    }
    else if (feedTarget == 1) {
      if (!vector.isEmpty()) {
        selectedItem = ((ShopItem)vector.elementAt(petItems.getIndex()));
        showItemLevel(selectedItem, 1);
      } else {
        tooltip = null;
      }
    }
  }

  /**
   * Consumable tooltip: the name and item description in the quality color, then the stack's own
   * description after the closing tag.
   */
  public void showItemTip(ItemStack itemStack, int mode)
  {
    if (itemStack == null) return;

    byte quality = itemStack.item.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getHeight() + 2;

    String separator = "";
    // Category 2 items put the description on its own line under the name.
    if (itemStack.item.category == 2) {
      separator = "\n";
    }
    tooltip = new TextBox(
      colorMarkupTags[quality] + itemStack.item.name + separator + 
      itemStack.item.description + "</c>" + 
      itemStack.getDescription(), width, Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.setViewport(scrollOffset, lineHeight, mode);
  }

  /**
   * Tooltip for feed tab 0: the colored name and a quarter of the price as the feed amount.
   */
  public void showPetFeed(ItemStack itemStack, int mode)
  {
    if (itemStack == null) return;

    byte quality = itemStack.item.quality;
    int width = panelWidth - 50;
    int lineHeight = Screen.largeFont.getHeight() + 2;

    String feedText = "喂养度: " + Integer.toString(itemStack.item.price / 4) + "点";

    tooltip = new TextBox(colorMarkupTags[quality] + itemStack.item.name + "</c>" + 
      "\n" + feedText, width, 
      Screen.largeFont, defaultStyle, (byte)1);

    scrollOffset = (tooltip.getLineCount() * lineHeight);
    tooltip.setViewport(scrollOffset, lineHeight, mode);
  }

  /**
   * Full-panel text for notices such as the cultivation screens. Its viewport is the panel height
   * minus 20, which is 188 pixels, and it does not touch scrollOffset.
   */
  public void showMessage(String text, int mode)
  {
    int width = panelWidth - 10;
    int lineHeight = Screen.largeFont.getHeight() + 2;
    tooltip = new TextBox(text, width, Screen.largeFont, defaultStyle, (byte)1);

    tooltip.setViewport(height - 20, lineHeight, mode);
  }

  /**
   * Takes the skill under attributeScroll's cursor as equipItem and rebuilds its tooltip. It does
   * nothing when the member has no skill list, which leaves equipItem as it was.
   */
  public void selectSkill()
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    if (attributeScroll == null) return;

    equipItem = ((SkillDescriptor)player.effects.elementAt(attributeScroll.getCursor()));
    showSkill(equipItem, 1);
  }

  /**
   * Skill tooltip, 150 pixels wide, with a fixed 54-pixel viewport in the lower frame of the skill
   * panel.
   */
  public void showSkill(SkillDescriptor skill, int mode)
  {
    int width = 150;
    int lineHeight = Screen.largeFont.getHeight() + 2;
    tooltip = new TextBox(skill.buildDescription(true), width, Screen.largeFont, 
      defaultStyle, (byte)1);

    scrollOffset = 54;
    tooltip.setViewport(scrollOffset, lineHeight, mode);
  }

  /**
   * Shows the quest at itemPage; nothing changes when there are no quests.
   */
  public void showQuest()
  {
    if (GameCanvas.globalList.isEmpty()) return;

    showQuestTip((QueuedItem)GameCanvas.globalList.elementAt(itemPage), 1);
  }

  /**
   * The viewport is three lines plus 10 pixels. This tooltip uses line height + 1, where the other
   * tooltips use + 2.
   */
  public void showQuestTip(QueuedItem quest, int mode)
  {
    int width = 150;
    int lineHeight = Screen.largeFont.getHeight() + 1;
    tooltip = new TextBox(quest.item.description, width, Screen.largeFont, 
      defaultStyle, (byte)1);

    scrollOffset = lineHeight * 3 + 10;
    tooltip.setViewport(scrollOffset, lineHeight, mode);
  }

  /**
   * Sets displayValue to the selected entry's price and shows its tip. In the sell states 37 and
   * 39 the unit price is a tenth; for example, price 250 sells for 25. Callers therefore set state
   * before calling.
   */
  public void showEntry()
  {
    if (entryList.isEmpty()) return;

    Object entry = getSelectedEntry();
    if (entry instanceof ItemStack) {
      displayValue = ((ItemStack)entry).item.price;
    } else if (entry instanceof ShopItem) {
      displayValue = ((ShopItem)entry).item.price;
    }
    if (state == 37 || state == 39) {
      displayValue /= 10;
    }
    showEntryTip(entry, 1);
  }

  /**
   * Entry under detailScrollBar. entryList must not be empty.
   */
  public Object getSelectedEntry()
  {
    return entryList.elementAt(detailScrollBar.getIndex());
  }

  /**
   * Shop tooltip, 170 pixels wide and 60 high. Consumables show name and description; equipment
   * also shows the required rank and its bonuses.
   */
  public void showEntryTip(Object entry, int mode)
  {
    String text = "";
    int value = 0;
    String extra = "";
    if (entry instanceof ItemStack) {
      String description = ((ItemStack)entry).getDescription();
      byte quality = ((ItemStack)entry).item.quality;
      String name = ((ItemStack)entry).item.name;
      int width = 170;
      int lineHeight = Screen.largeFont.getHeight() + 2;
      tooltip = new TextBox(colorMarkupTags[quality] + name + "</c>" + description, width, 
        Screen.largeFont, defaultStyle, (byte)1);
      scrollOffset = 60;
      tooltip.setViewport(scrollOffset, lineHeight, mode);
    } else if (entry instanceof ShopItem) {
      byte quality = ((ShopItem)entry).item.quality;
      short requiredLevel = ((ShopItem)entry).item.requiredLevel;
      String description = colorMarkupTags[quality] + ((ShopItem)entry).item.name + "（需" + 
        fighterRanks[requiredLevel / 10] + "）" + "</c>" + "\n" + 
        ((ShopItem)entry).describeBonuses();
      int width = 170;
      int lineHeight = Screen.largeFont.getHeight() + 2;
      tooltip = new TextBox(description, width, Screen.largeFont, defaultStyle, (byte)1);
      scrollOffset = 60;
      tooltip.setViewport(scrollOffset, lineHeight, mode);
    }
  }

  /**
   * Builds the quest ScrollMenu from the given list with up to six 18-pixel rows, or sets itemList
   * to null when the list is empty. itemPage starts at the list cursor.
   */
  private void buildTaskList(Vector vector)
  {
    if (vector.isEmpty()) { itemList = null; return; }

    String[] labels = new String[vector.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = ((QueuedItem)vector.elementAt(i)).toString();
    }

    int size = vector.size();
    int rows = 6;
    int width = 150;
    int rowHeight = 17;
    if (size < rows) rows = size;
    itemList = new ScrollMenu(labels, width, rowHeight + 1, rows, 
      Screen.largeFont);

    itemPage = itemList.getCursor();
  }

  /**
   * True when the skill heals, by percentage or by amount. Only such skills get the use option in
   * the skill dialog.
   */
  public boolean isHealingSkill() {
    if ((equipItem.healPercent <= 0) && (equipItem.healAmount <= 0)) {
      return false;
    }
    return true;
  }

  /**
   * A skill can level while its filled pips (spare1) are fewer than its total pips (spare5), the
   * same pips drawSkillPanel draws.
   */
  public boolean canLevelSkill() {
    if (equipItem.spare1 < equipItem.spare5) {
      return true;
    }
    return false;
  }

  /**
   * True when any member is below max HP. A healing skill is refused outright when everyone is
   * full.
   */
  public boolean anyHpLow() {
    for (int i = 0; i < GameCanvas.party.size(); i++) {
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(i);
      if (player.hp < player.maxHp) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rebuilds attributeScroll from the member's active effects, showing up to three rows. The list
   * stays null when refreshActiveEffects reports none or the effect list is empty.
   */
  public void buildSkillItems() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    attributeScroll = null;
    if (!player.refreshActiveEffects()) return;
    if (player.effects.isEmpty()) return;
    String[] labels = new String[player.effects.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = ((SkillDescriptor)player.effects.elementAt(i)).toString();
    }

    int rows = 3;
    if (rows > labels.length) rows = labels.length;
    attributeScroll = new ScrollMenu(labels, 134, 16, rows, 
      Screen.largeFont);
  }

  /**
   * Puts selectedItem on the member at listIndex in slot gridIndex if the member's level meets the
   * requirement, recomputes stats and reports it. Returns true only when the piece was equipped.
   */
  public boolean equipSelected()
  {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(listIndex);
    if (player.level < selectedItem.item.requiredLevel) {
      GameCanvas.instance.showMessage("等级不足", (byte)0, (byte)0, false);
    }
    else if (selectedItem != null) {
      player.equip(gridIndex, selectedItem.item);
      player.recomputeStats();
      GameCanvas.instance.showMessage(player.template.name + "装备了" + 
        selectedItem.item.name, (byte)0, (byte)0, false);

      return true;
    }

    return false;
  }

  /**
   * Lists the quickSlots levels after the leader's current one, showing at most three rows. For
   * example, ten slots and selectedIndex 3 give six entries, slots 4 to 9. colorSlider is null
   * when none remain.
   */
  public void buildCultivationList() {
    PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(0);
    String[] labels = new String[GameCanvas.quickSlots.length - (player.selectedIndex + 1)];
    if (labels.length == 0) {
      colorSlider = null;
      return;
    }
    for (int i = 0; i < labels.length; i++) {
      labels[i] = GameCanvas.quickSlots[(i + (player.selectedIndex + 1))].name;
    }

    int rows = 3;
    if (rows > labels.length) rows = labels.length;

    colorSlider = new ScrollMenu(labels, 120, 25, rows, 
      Screen.largeFont);
  }

  /**
   * Restarts the selected entry's intro from frame 0, running up to that entry's frame count.
   */
  public void resetAnim() {
    scrollOffset2 = 0;
    scrollMax = titleLabel.frames[mainMenuIndex].size;
  }

  /**
   * Joins the positive bonuses as name-and-value pairs, each followed by a comma, then cuts off
   * the final comma. bonusC is not listed.
   */
  public String describeStats(Attributes attributes)
  {
    String text = "";
    if (attributes.bonusA > 0) {
      text = text + attributeNames2[0] + attributes.bonusA + "，";
    }
    if (attributes.bonusB > 0) {
      text = text + attributeNames2[1] + attributes.bonusB + "，";
    }
    if (attributes.bonusD > 0) {
      text = text + attributeNames2[2] + attributes.bonusD + "，";
    }
    if (attributes.bonusE > 0) {
      text = text + attributeNames2[3] + attributes.bonusE + "，";
    }
    if (attributes.flagA > 0) {
      text = text + attributeNames2[4] + attributes.flagA + "，";
    }
    if (attributes.flagB > 0) {
      text = text + attributeNames2[5] + attributes.flagB + "，";
    }
    if (attributes.flagC > 0) {
      text = text + attributeNames2[6] + attributes.flagC + "，";
    }
    return text.substring(0, text.length() - 1);
  }

  /**
   * Draws the panel for the current state at x 32, y 56. States below 35 (everything except the
   * shop) also get the bottom bar.
   */
  public void paintMenu(Graphics graphics)
  {
    // The game overlay is drawn behind the panel unless the caller already drew the background.
    if (!backgroundDrawn) {
      GameCanvas.instance.paintOverlay(graphics);
    }
    int barWidth = 240;
    int x = (GameMenu.screenWidth - panelWidth) / 2;
    int y = (GameMenu.screenHeight - height) / 2;

    if (state < 35) {
      paintStatsPanel(graphics, (GameMenu.screenWidth - barWidth) / 2, 
        GameMenu.screenHeight - 32);
    }
    switch (state) {
    case 1:
    case 7:
    case 8:
    case 17:
      drawStats(graphics, x, y);
      break;
    case 2:
    case 9:
    case 10:
    case 12:
      drawSkillPanel(graphics, x, y); break;
    case 4:
    case 20:
    case 21:
    case 22:
      drawBagPanel(graphics, x, y); break;
    case 3:
    case 13:
    case 14:
    case 15:
    case 16:
    // The pet states draw the cards, then the feed panel over them (only in 15, -14 and -15), then
    // the confirmation box (only in -15).
    case -15:
    case -14:
      drawPetPanel(graphics, x, y);
      drawFeedPanel(graphics, x, y);
      drawHighlight(graphics, x, y); break;
    case 5:
    case 23:
      drawQuestPanel(graphics, x, y); break;
    case 6:
      drawPauseMenu(graphics, x, y); break;
    case 11:
      drawUpgrade(graphics, x, y); break;
    case 27:
      drawCultivationPanel(graphics, x, y); break;
    case 28:
    case 29:
      drawTextPanel(graphics, x, y); break;
    case 30:
    case 31:
      drawPauseMenu(graphics, x, y);
      drawDialog(graphics); break;
    case 32:
      drawPauseMenu(graphics, x, y);
      // Vertical position that centres one text line plus 20 pixels on the 320-pixel screen.
      int promptY = 320 - (Screen.largeFont.getHeight() + 20) >> 1;
      GameCanvas.instance.drawVolumePanel(graphics, 1, promptY); break;
    case 33:
      paintHelp(graphics, x, y); break;
    case 34:
      paintReturnDialog(graphics, x, y); break;
    case 35:
      drawShopPanel(graphics, x, y);
      drawEntryGrid(graphics, x, y); break;
    case 36:
    case 37:
      drawShopPanel(graphics, x, y);
      drawEntryGrid(graphics, x, y); break;
    case 38:
    case 39:
      drawShopPanel(graphics, x, y);
      drawEntryGrid(graphics, x, y);
      drawQuantityDialog(graphics, x, y); break;
    }
  }

  /**
   * Draws the six-entry bottom bar 16 pixels above the given y, with entries 27 pixels apart
   * starting 41 pixels in.
   */
  public void paintStatsPanel(Graphics graphics, int x, int y)
  {
    y -= 16;

    int spacing = 27;

    int offset = 41;

    if (titleLabel != null) {
      // Inactive entries use actions 0 to 5. The selected entry plays frames of its animation
      // until scrollMax, then shows action slot + 18.
      int slot = 0; for (int count = 6; slot < count; slot++) {
        if (slot == mainMenuIndex)
        {
          // the selected entry plays its animation once, then switches to its highlighted action
          if (scrollOffset2 < scrollMax)
            titleLabel.drawFrame(graphics, slot, scrollOffset2, 
              x + offset + slot * spacing, 
              y + 20, false);
          else
            titleLabel.drawActionByIndex(graphics, slot + 6 + 12, x + offset + 
              slot * spacing, y + 20, false);
        }
        else
          titleLabel.drawActionByIndex(graphics, slot, x + offset + slot * spacing, y + 20, false);
      }
    }
  }

   /**
    * Equipment screen (states 1, 7, 8 and 17). The right side has the stat column with level, HP
    * and MP; drawEquipment draws the figure, worn slots and bag grid on the left.
    */
   public void drawStats(Graphics graphics, int x, int y) {
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
      Screen.applyClip(graphics);
      graphics.setColor('\u2c57');
      graphics.fillRect(x, y, panelWidth, height);
      int upperHeight = 134;
      this.drawFrame(graphics, x + 1, y + 16, panelWidth - 2, upperHeight);
      this.drawFrame(graphics, x + 1, y + 16 + upperHeight, panelWidth - 2, height - upperHeight - 16);
      byte labelWidth = 75;
      byte rowHeight = 15;

      for(int label = 0; label < attributeNames.length; ++label) {
         this.drawLabelBox(graphics, attributeNames[label], x + panelWidth - labelWidth - 4, y + 16 + 33 + label * (rowHeight + 1), labelWidth, rowHeight);
      }

      // Level splits into tens, drawn with levelDigitFont, and units, drawn as lit dots. For
      // example, level 47 gives tens frame 4 and seven lit dots.
      int levelTens = player.level / 10;
      int levelUnits = player.level % 10;
      this.drawLabelBox(graphics, "", x + panelWidth - labelWidth - 4, y + 16 + 12, labelWidth, rowHeight + 5);
      this.levelDigitFont.drawFrame(graphics, levelTens, ImageUtil.tick, x + panelWidth - labelWidth + 6, y + 16 + rowHeight + 12, false);
      int frameWidth = this.level3Image.getWidth() / 10;
      int frameHeight = this.level3Image.getHeight();
      // Units above zero also draw frame units - 1 of lv3 and its frame 9 to the right.
      if(levelUnits > 0) {
         ImageUtil.drawFrame(graphics, this.level3Image, levelUnits - 1, frameWidth, frameHeight, 0, x + panelWidth - labelWidth + 28 + 8, y + 16 + 3);
         ImageUtil.drawFrame(graphics, this.level3Image, 9, frameWidth, frameHeight, 0, x + panelWidth - labelWidth + 28 + 8 + 8 * 2, y + 16 + 3);
      }

      int dotOffsetY = -2;
      int dotOffsetX = 0;

      // nine dots in two rows, lit up to the level's last digit
      for(int dot = 1; dot < 10; ++dot) {
         // Dots 1 to 4 form the first row. From dot 5 the row drops 8 pixels and shifts 37 to the
         // left, so dots 5 to 9 form a second row.
         if(dot > 4) {
            dotOffsetY = 6;
            dotOffsetX = -37;
         }

         if(dot > levelUnits) {
            ImageUtil.drawFrame(graphics, this.dotImage, 0, 7, 7, 0, x + panelWidth - labelWidth + 28 + dot * 8 + dotOffsetX, y + 16 + rowHeight + dotOffsetY + 2);
         } else {
            ImageUtil.drawFrame(graphics, this.dotImage, 1, 7, 7, 0, x + panelWidth - labelWidth + 28 + dot * 8 + dotOffsetX, y + 16 + rowHeight + dotOffsetY + 2);
         }
      }

      byte statOffset = 16;
      Screen.applyClip(graphics);
      ImageUtil.drawImageOriented(graphics, this.separatorImage, x + panelWidth - labelWidth + 28 + 12, y + 16 + rowHeight + 8 + statOffset, 0);
      ImageUtil.drawImageOriented(graphics, this.separatorImage, x + panelWidth - labelWidth + 28 + 12, y + 16 + rowHeight + 24 + statOffset, 0);
      // HP is right-aligned against the separator at five pixels per digit; for example, 320 takes
      // 15 pixels.
      int hpWidth = ("" + player.hp).length() * 5;
      // Current HP uses the white digits while below the baseline maximum and the yellow digits at
      // full.
      if(player.hp < this.heroStats[0]) {
         this.drawNumber(graphics, this.digitImages, player.hp, x + panelWidth - labelWidth + 39 - hpWidth - 1, y + 16 + rowHeight + 8 + statOffset);
      } else {
         this.drawNumber(graphics, this.equalImage, player.hp, x + panelWidth - labelWidth + 39 - hpWidth - 1, y + 16 + rowHeight + 8 + statOffset);
      }

      int mpWidth = ("" + player.mp).length() * 5;
      if(player.mp < this.heroStats[1]) {
         this.drawNumber(graphics, this.digitImages, player.mp, x + panelWidth - labelWidth + 39 - mpWidth - 1, y + 16 + rowHeight + 24 + statOffset);
      } else {
         this.drawNumber(graphics, this.equalImage, player.mp, x + panelWidth - labelWidth + 39 - mpWidth - 1, y + 16 + rowHeight + 24 + statOffset);
      }

      // stats are capped: hp/mp at 99999, attack/defense at 9999, the rest at 100
      int stat;
      if(this.state == 8) {
         // compare the stats with the selected item against the current ones
         for(stat = 0; stat < this.heroStats.length; ++stat) {
            // Clamping writes back into currentStats, so the preview never shows more than the
            // caps.
            if(stat != 0 && stat != 1) {
               if(stat == 2 || stat == 3) {
                  if(this.currentStats[stat] > 9999) {
                     this.currentStats[stat] = 9999;
                  }
               } else if(this.currentStats[stat] > 100) {
                  this.currentStats[stat] = 100;
               }
            } else if(this.currentStats[stat] > 99999) {
               this.currentStats[stat] = 99999;
            }

            // Rows 2 to 5 sit 13 pixels left of rows 0 and 1. An equal value is drawn in yellow; a
            // change is drawn with num_red for a loss or num_green for a gain.
            if(stat > 1) {
               if(this.heroStats[stat] == this.currentStats[stat]) {
                  this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
               } else if(this.currentStats[stat] < this.heroStats[stat]) {
                  this.drawNumber(graphics, this.lowerImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
               } else if(this.currentStats[stat] > this.heroStats[stat]) {
                  this.drawNumber(graphics, this.higherImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
               }
            } else if(this.heroStats[stat] == this.currentStats[stat]) {
               this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            } else if(this.currentStats[stat] < this.heroStats[stat]) {
               this.drawNumber(graphics, this.lowerImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            } else if(this.currentStats[stat] > this.heroStats[stat]) {
               this.drawNumber(graphics, this.higherImage, this.currentStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            }
         }
      } else {
         // With no candidate piece every row shows the baseline in yellow, clamped the same way.
         for(stat = 0; stat < this.heroStats.length; ++stat) {
            if(stat != 0 && stat != 1) {
               if(stat == 2 || stat == 3) {
                  if(this.heroStats[stat] > 9999) {
                     this.heroStats[stat] = 9999;
                  }
               } else if(this.heroStats[stat] > 100) {
                  this.heroStats[stat] = 100;
               }
            } else if(this.heroStats[stat] > 99999) {
               this.heroStats[stat] = 99999;
            }

            if(stat > 1) {
               this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 5, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            } else {
               this.drawNumber(graphics, this.equalImage, this.heroStats[stat], x + panelWidth - labelWidth + 28 + 18, y + 16 + 23 + statOffset + stat * (rowHeight + 1));
            }
         }
      }

      this.paintConfirmButtons(graphics, x, y);
      ImageUtil.drawImageOriented(graphics, this.headerImage, x + (panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
      this.titleLabel.drawActionByIndex(graphics, 12, x + panelWidth / 2, y + 5, false);
      this.drawEquipment(graphics, x + 3, y + 16 + 3);
      // The worn-slot dialog floats over the panel.
      if(this.state == 17) {
         this.drawOptionList(graphics, x + 59, y + 75, this.slotOptions(), this.slotAction);
      }
   }

   /**
    * Draws the member's figure, name, experience still needed, the five worn slots and the bag
    * grid for the current slot, then the selection frame and tooltip for the state.
    */
   public void drawEquipment(Graphics graphics, int x, int y) {
      Screen.applyClip(graphics);
      byte boxWidth = 91;
      byte boxHeight = 127;
      graphics.setColor(801128);
      graphics.drawRect(x, y, boxWidth - 1, boxHeight - 2);
      graphics.setColor(1331343);
      graphics.drawLine(x, y + boxHeight - 1, x + boxWidth - 1, y + boxHeight - 1);
      this.drawTwoToneBox(graphics, x + 2, y + 2, boxWidth - 4, boxHeight - 5, barGradient);
      graphics.setColor(616016);
      byte footerHeight = 32;
      graphics.fillRect(x + 2, y + boxHeight - footerHeight - 4, boxWidth - 4, footerHeight);
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
      // Frame 2 of the member's own animation, advanced by the global tick.
      this.playerNameLabels[this.listIndex].drawFrame(graphics, 2, ImageUtil.tick, x + 37, y + boxHeight / 2 + 4, false);
      Screen.applyClip(graphics);
      this.drawTwoToneBox(graphics, x + 3, y + boxHeight - footerHeight - 3, boxWidth - 6, footerHeight / 2 - 1, barColors);
      int nameWidth = Screen.largeFont.getStringWidth(player.template.name);
      Screen.largeFont.drawOutlinedString(graphics, player.template.name, x + 4 + (boxWidth - 6 - nameWidth) / 2, y + boxHeight - footerHeight - 3, 15728636, 11351, (byte)1);
      // The arrows beside the name are drawn in both cases; only state 1 adds the bounce offset.
      if(this.state == 1) {
         // the arrows around the name bounce while it is selected
         ImageUtil.drawImageOriented(graphics, this.arrowImage, x + 1 + (boxWidth - 6 - nameWidth) / 2 - this.arrowImage.getWidth() + arrowOffsets[ImageUtil.tick % arrowOffsets.length], y + boxHeight - footerHeight - 1, 0);
         ImageUtil.drawImageRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, x + 6 + (boxWidth - 6 - nameWidth) / 2 + nameWidth - arrowOffsets[ImageUtil.tick % arrowOffsets.length], y + boxHeight - footerHeight - 1);
      } else {
         ImageUtil.drawImageOriented(graphics, this.arrowImage, x + 1 + (boxWidth - 6 - nameWidth) / 2 - this.arrowImage.getWidth(), y + boxHeight - footerHeight - 1, 0);
         ImageUtil.drawImageRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, x + 6 + (boxWidth - 6 - nameWidth) / 2 + nameWidth, y + boxHeight - footerHeight - 1);
      }

      Screen.applyClip(graphics);
      this.drawLabelBox(graphics, "经验", x + 3, y + boxHeight - footerHeight / 2 - 3, boxWidth - 6, footerHeight / 2 - 1);
      // Experience still needed, expToNext - exp, in white digits.
      this.drawNumber(graphics, this.digitImages, player.expToNext - player.exp, x + 40 + 3, y + boxHeight - footerHeight / 2 + 1);
      byte equipRowHeight = 28;

      // Slot s goes in column s / 3 and row s % 3, so slots 0 to 2 fill the left column and 3 and
      // 4 the right one, 57 pixels over.
      for(int slot = 0; slot < 5; ++slot) {
         Screen.applyClip(graphics);
         int slotColumn = slot / 3;
         int slotRow = slot % 3;
         EquipDef equip = player.equipment[slot];
         ImageUtil.drawImageOriented(graphics, this.slotImage, x + 5 + slotColumn * 57, y + 6 + slotRow * equipRowHeight, 0);
         if(equip != null) {
            this.drawGradeSlot(graphics, x + 6 + slotColumn * 57, y + 7 + slotRow * equipRowHeight, equip.iconFrame, equip.quality);
         }
      }

      Screen.applyClip(graphics);
      byte slotSize = 25;

      for(int gridRow = 0; gridRow < 2; ++gridRow) {
         for(int gridColumn = 0; gridColumn < 5; ++gridColumn) {
            // Ten empty cells, five across and two down; filled cells are drawn over them below.
            ImageUtil.drawImageOriented(graphics, this.slotImage, x + gridColumn * slotSize + 23, y + 133 + gridRow * slotSize, 0);
         }
      }

      // The same filter showSetItems uses, so the cells drawn here match the cursor's count.
      Vector items = GameCanvas.bag.getResourcesOfKind(player.equipSlots[this.gridIndex]);

      // bag items for the selected slot, two rows visible at a time
      for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
         ShopItem entry = (ShopItem)items.elementAt(itemIndex);
         int itemColumn = itemIndex % 5;
         int itemRow = itemIndex / 5;
         int count = entry.count;
         // Count width in digit pixels is six per digit minus one per gap; for example, 12 is 11
         // pixels. The count is right-aligned in the cell.
         int countWidth = ("" + entry.count).length() * 6 - (("" + entry.count).length() - 1);
         // Once the cursor passes row 1, the grid shows rows row - 1 and row, moved up. For
         // example, row 3 shows rows 2 and 3 lifted by 50 pixels.
         if(this.bagCursor.row > 1) {
            if(itemRow >= this.bagCursor.row - 1 && itemRow <= this.bagCursor.row) {
               this.drawGradeSlot(graphics, x + 24 + itemColumn * slotSize, y - (this.bagCursor.row - 1) * slotSize + 134 + itemRow * slotSize, entry.item.iconFrame, entry.item.quality);
               this.drawNumber(graphics, this.digitImages, count, x + 24 + itemColumn * slotSize + slotSize - 3 - countWidth, y - (this.bagCursor.row - 1) * slotSize + 134 + itemRow * slotSize + 8 + 7);
            }
         } else if(itemRow < 2) {
            this.drawGradeSlot(graphics, x + 24 + itemColumn * slotSize, y + 134 + itemRow * slotSize, entry.item.iconFrame, entry.item.quality);
            this.drawNumber(graphics, this.digitImages, count, x + 24 + itemColumn * slotSize + slotSize - 3 - countWidth, y + 134 + itemRow * slotSize + 8 + 7);
         }
      }

      ImageUtil.drawCharset(graphics, this.fontImage, equipSlotNames[this.gridIndex], "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 5, y + 138, 0, 0);
      ImageUtil.drawCharset(graphics, this.fontImage, equipSuffixes[this.gridIndex], "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 5, y + 138 + 15, 0, 0);
      byte scrollHeight = 42;
      int scrollSpacing = 25;
      // One thumb step per extra row of five, and at least one step.
      int scrollRows = (items.size() - 1) / 5;
      if(scrollRows == 0) {
         scrollRows = 1;
      }

      this.drawScrollThumb(graphics, x + 30 + 5 * scrollSpacing, y + 133, scrollHeight, scrollRows, this.bagCursor.getRow());
      Screen.applyClip(graphics);
      // While choosing a slot, the frame marks the worn slot instead of a bag cell.
      if(this.state == 7 || this.state == 17) {
         byte equipCellSize = 28;
         int equipColumn = this.gridIndex / 3;
         int equipRow = this.gridIndex % 3;
         Screen.applyClip(graphics);
         this.drawSelectionBorder(graphics, x + 3 + equipColumn * 57, y + 4 + equipRow * equipCellSize, equipCellSize, equipCellSize);
         if(GameCanvas.screenState == 8) {
            // Example: slot row 2 puts the tip at y 166; with scrollOffset 150 its bottom would be
            // at 336, so it is lifted by 16.
            int tooltipY = y + 35 + equipRow * equipCellSize;
            int overflow = 0;
            // keep the tooltip inside the screen
            if(tooltipY + this.scrollOffset + 20 > screenHeight) {
               overflow = tooltipY + this.scrollOffset + 20 - screenHeight;
            }

            this.drawPortrait(graphics, x + 12, tooltipY - overflow);
         }
      } else if(this.state == 8) {
         // While the grid is scrolled the cursor is always on the lower visible row, so the frame
         // stays on row 1 of the view.
         if(this.bagCursor.row > 1) {
            this.drawSelectionBorder(graphics, x + 21 + this.bagCursor.column * slotSize, y + 131 + 1 * slotSize, 28, 28);
            if(GameCanvas.screenState == 8) {
               // The tip is lifted by its own height so it ends just above the selected cell.
               this.drawPortrait(graphics, x + 12, y + 115 + 1 * slotSize - this.scrollOffset - 5);
            }
         } else {
            this.drawSelectionBorder(graphics, x + 21 + this.bagCursor.column * slotSize, y + 131 + this.bagCursor.row * slotSize, 28, 28);
            if(GameCanvas.screenState == 8) {
               this.drawPortrait(graphics, x + 12, y + 115 + this.bagCursor.row * slotSize - this.scrollOffset - 5);
            }
         }
      }

   }

   /**
    * Draws the tooltip in a frame sized from scrollOffset, padded by 10 pixels. Nothing is drawn
    * when there is no tooltip.
    */
   public void drawPortrait(Graphics graphics, int x, int y) {
      if(this.tooltip != null) {
         GameCanvas.drawFrame(graphics, x, y, panelWidth - 30, this.scrollOffset + 20, true);
         Screen.applyClip(graphics);
         this.tooltip.draw(graphics, x + 10, y + 10);
      }

   }

   /**
    * Skill screen (states 2, 9, 10 and 12): three party cards with HP and MP bars, the skill list
    * with level pips and icons, the tooltip below, and the option dialog in state 10.
    */
   public void drawSkillPanel(Graphics graphics, int x, int y) {
      Screen.applyClip(graphics);
      PlayerState2 player = (PlayerState2)GameCanvas.party.elementAt(this.listIndex);
      graphics.setColor('\u2c57');
      graphics.fillRect(x, y, panelWidth, height);
      byte upperHeight = 122;
      this.drawFrame(graphics, x + 1, y + 16, panelWidth - 2, upperHeight);
      this.drawFrame(graphics, x + 1, y + 16 + upperHeight, panelWidth - 2, height - upperHeight - 16);
      if(this.tooltip != null) {
         this.tooltip.draw(graphics, x + 7 + 8, y + 16 + upperHeight + 2);
      }

      Screen.applyClip(graphics);
      int topFrameHeight = 54;
      this.drawInsetFrame(graphics, x + 3, y + 16 + 3, panelWidth - 6, topFrameHeight);
      this.drawInsetFrame(graphics, x + 3, y + 16 + 5 + topFrameHeight, panelWidth - 6, 59);
      // Cards are (176 - 5) / 3 = 57 pixels wide and overlap their neighbours by one pixel.
      int cardWidth = (panelWidth - 5) / 3;
      byte cardTopHeight = 31;
      byte cardBottomHeight = 34;

      for(int card = 0; card < 3; ++card) {
         this.drawTwoToneBox(graphics, x + 4 + card * (cardWidth - 1), y + 16 + 4, cardWidth, cardTopHeight, barGradient);
         graphics.setColor('\u2c57');
         graphics.fillRect(x + 4 + 1 + card * (cardWidth - 1), y + 16 + 4 + cardTopHeight, cardWidth - 1 - 1, cardBottomHeight - 15);
      }

      byte barWidth = 47;
      byte hpBarLength = 45;
      byte mpBarLength = 45;
      int mpTextWidth = 45;

      // Portraits and bars are drawn only for existing members; with fewer than three, the later
      // cards stay empty.
      for(int member = 0; member < GameCanvas.party.size(); ++member) {
         Screen.applyClip(graphics);
         ImageUtil.drawImageOriented(graphics, this.characterIcons[member], x + 10 + member * (cardWidth - 1), y + 16 + 8, 0);
         PlayerState2 partyMember = (PlayerState2)GameCanvas.party.elementAt(member);
         Screen.applyClip(graphics);
         graphics.setColor(398111);
         graphics.fillRect(x + 9 + member * (cardWidth - 1), y + 16 + 41, barWidth, 5);
         graphics.fillRect(x + 9 + member * (cardWidth - 1), y + 16 + 38 + 11, barWidth, 5);
         Screen.applyClip(graphics);
         // Bars scale to 45 pixels; for example, 300 of 600 HP fills 22.
         this.drawHighlightLines(graphics, x + 10 + member * (cardWidth - 1), y + 16 + 42, partyMember.hp * hpBarLength / partyMember.maxHp);
         this.drawShadowLines(graphics, x + 10 + member * (cardWidth - 1), y + 16 + 50, partyMember.mp * mpBarLength / partyMember.maxMp);
         int hpWidth = ("" + partyMember.hp).length() * 5;
         this.drawNumber(graphics, this.digitImages, partyMember.hp, x + 8 + hpBarLength / 2 - hpWidth - 1 + member * (cardWidth - 1), y + 16 + 35);
         ImageUtil.drawImageOriented(graphics, this.separatorImage, x + 8 + hpBarLength / 2 + member * (cardWidth - 1) - 1, y + 16 + 35, 0);
         this.drawNumber(graphics, this.digitImages, partyMember.maxHp, x + 9 + hpBarLength / 2 + this.separatorImage.getWidth() - 2 + member * (cardWidth - 1), y + 16 + 35);
         int mpWidth = ("" + partyMember.mp).length() * 5;
         this.drawNumber(graphics, this.digitImages, partyMember.mp, x + 8 + mpTextWidth / 2 - mpWidth - 1 + member * (cardWidth - 1), y + 16 + 44);
         ImageUtil.drawImageOriented(graphics, this.separatorImage, x + 8 + mpTextWidth / 2 + member * (cardWidth - 1) - 1, y + 16 + 44, 0);
         this.drawNumber(graphics, this.digitImages, partyMember.maxMp, x + 9 + mpTextWidth / 2 + this.separatorImage.getWidth() - 2 + member * (cardWidth - 1), y + 16 + 44);
      }

      Screen.applyClip(graphics);
      byte cardSpacing = 56;
      int cardTop = 26;
      // State 2 frames the viewed member and state 12 the skill's target, 56 pixels per card.
      if(this.state == 2) {
         this.drawSelectionBorder(graphics, x + 3 + 2 + 2 + this.listIndex * cardSpacing, y + (cardTop - 6 + 1), cardSpacing - 4, cardTop + 1);
      }

      if(this.state == 12) {
         this.drawSelectionBorder(graphics, x + 3 + 2 + 2 + this.hoverPlayer * cardSpacing, y + (cardTop - 6 + 1), cardSpacing - 4, cardTop + 1);
      }

      int effectRowWidth = 150;
      byte effectRowHeight = 15;
      Screen.applyClip(graphics);

      for(int row = 0; row < 3; ++row) {
         this.drawBar(graphics, x + 3 + 3, y + 16 + 65 + row * (effectRowHeight + 1), effectRowWidth, effectRowHeight);
      }

      if(this.attributeScroll != null) {
         for(int row = 0; row < this.attributeScroll.getVisibleCount(); ++row) {
            // Row i of the list shows effect i plus the scroll offset, so pips and icons line up
            // with the labels the list paints.
            int effectIndex = row + this.attributeScroll.getScrollOffset();
            SkillDescriptor effect = (SkillDescriptor)player.effects.elementAt(effectIndex);
            Screen.applyClip(graphics);

            // One empty pip for each of spare5, with the first spare1 pips filled, so the filled
            // pips show the skill's level.
            for(int pip = 0; pip < effect.spare5; ++pip) {
               ImageUtil.drawImageOriented(graphics, this.cornerImages[1], x + 105 + pip * 8, y + 16 + 69 + row * effectRowHeight, 0);
               if(pip < effect.spare1) {
                  ImageUtil.drawImageOriented(graphics, this.cornerImages[0], x + 105 + pip * 8, y + 16 + 69 + row * effectRowHeight, 0);
               }
            }

            ImageUtil.drawFrame(graphics, this.skillImage, effect.spare4, 12, 12, 0, x + 5 + 3, y + 16 + 67 + row * (effectRowHeight + 1));
         }

         int[] textColors = new int[]{16711500, 0, 1};
         int[] selectedColors = new int[]{16711500, 0, 1};
         // The selected row's text color changes once a skill is being acted on (states 9 and 10).
         if(this.state == 9 || this.state == 10) {
            selectedColors[0] = 16711680;
         }

         this.attributeScroll.paint(graphics, x + 32 + 3, y + 16 + 65, textColors, selectedColors, (byte)1);
         byte scrollHeight = 47;
         // The thumb steps over item count - 1 positions, at least one.
         int scrollRows = this.attributeScroll.getItemCount() - 1;
         if(scrollRows == 0) {
            scrollRows = 1;
         }

         this.drawScrollThumb(graphics, x + 160, y + 16 + 65, scrollHeight, scrollRows, this.attributeScroll.getCursor());
      }

      if(this.state == 10) {
         this.drawMenu(graphics, x + 59, y + 75, this.skillOption);
      } else if(this.state == 12) {
         Screen.applyClip(graphics);
         if(this.equipItem.tier > 1) {
            for(int member = 0; member < GameCanvas.party.size(); ++member) {
            }
         }
      }

      this.paintConfirmButtons(graphics, x, y);
      Screen.applyClip(graphics);
      ImageUtil.drawImageOriented(graphics, this.headerImage, x + (panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
      this.titleLabel.drawActionByIndex(graphics, 13, x + panelWidth / 2, y + 5, false);
   }

    /**
     * Skill level-up panel (state 11): the next level's text, the price taken from
     * equipItem.cooldown, and the gold held.
     */
    public void drawUpgrade(final Graphics g, final int x, final int y) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(x, y, GameMenu.panelWidth, GameMenu.height);
        drawFrame(g, x + 1, y + 16, GameMenu.panelWidth - 2, GameMenu.height - 16);
        drawTwoToneBox(g, x + 3, y + 16 + 2, GameMenu.panelWidth - 6, GameMenu.height - 16 - 6, GameMenu.backgroundColors);
        ImageUtil.drawCharset(g, this.fontImage, "升级价格", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 9, y + 16 + 2 + 120, 0, 0);
        // The price shown is the current level's cooldown, the same amount updateSkillLevelUp
        // deducts.
        drawNumber(g, this.equalImage, this.equipItem.cooldown, x + 69, y + 16 + 6 + 120);
        ImageUtil.drawCharset(g, this.fontImage, "金钱", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 9, y + 16 + 17 + 120, 0, 0);
        drawNumber(g, this.equalImage, GameCanvas.bag.gold, x + 69, y + 16 + 21 + 120);
        this.menuAnimator.draw(g, x + 5, y + 16 + 2);
        this.paintConfirmButtons(g, x, y);
        this.titleLabel.drawActionByIndex(g, 13, x + GameMenu.panelWidth / 2, y + 5, false);
    }
    
    /**
     * Chooses the same option array as updateSkillOptions: use/level/cancel, use/cancel, or
     * level/cancel. Nothing is drawn when the skill can neither heal nor level.
     */
    public void drawMenu(final Graphics g, final int x, final int y, final int selected) {
        Screen.applyClip(g);
        if (this.isHealingSkill()) {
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
    
    /**
     * The box is four characters plus 10 pixels wide, one row per option. Each option is centred,
     * and the selected one is drawn in a different color.
     */
    public void drawOptionList(final Graphics g, final int x, final int y, final String[] options, final int selected) {
        final int boxWidth = Screen.largeFont.getWidth() * 4 + 10;
        final int rowHeight = Screen.largeFont.getHeight() + 1;
        drawTwoToneBox(g, x, y, boxWidth, rowHeight * options.length + 9, GameMenu.rankColorsA);
        for (int i = 0; i < options.length; ++i) {
            if (i == selected) {
                Screen.largeFont.drawOutlinedString(g, options[i], x + (boxWidth - Screen.largeFont.getStringWidth(options[i])) / 2, y + i * rowHeight + 5, 16711680, 0, (byte)1);
            }
            else {
                Screen.largeFont.drawOutlinedString(g, options[i], x + (boxWidth - Screen.largeFont.getStringWidth(options[i])) / 2, y + i * rowHeight + 5, 16777019, 0, (byte)1);
            }
        }
    }
    
    /**
     * Pet screen with three cards, one per entry of GameCanvas.removedUnits. Each card has its
     * animation, level badge, stars and dots, an attack field, the exp bar, the three-row action
     * list, and the tooltip box below.
     */
    public void drawPetPanel(final Graphics g, final int x, final int y) {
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
            // Cards past the end of the list are drawn empty, with level and attack shown as zero.
            if (!GameCanvas.removedUnits.isEmpty() && i < GameCanvas.removedUnits.size()) {
                skill = (Skill)GameCanvas.removedUnits.elementAt(i);
            }
            final int top = 15;
            Screen.applyClip(g);
            ImageUtil.drawBox(g, slotX, y + top, GameMenu.panelWidth / 3, 90, 26214, 26214, true);
            // The selected card gets an extra inner box, but only when the list is not empty.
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
                // Marker placed by the current stage's id, 60 pixels per id.
                ImageUtil.drawImageOriented(g, this.bgImage, x + 38 + PlayerState2.currentStage.state.id * 60, markerY, 0);
            }
            final int unusedOffset = 0;
            byte level;
            if (skill == null) {
                level = 0;
            }
            else {
                level = (byte) skill.state.level;
            }
            // badge frame from the tens, stars cycling 1-3, dots for the units digit
            int tens = level / 10;
            // Example: level 47 gives tens 4, badge frame 1, two stars and seven dots. From level
            // 120 the badge uses frame 3 and all ten dots show.
            final int badgeFrame = tens / 3;
            final int width = this.iconImages[3].getWidth();
            final int height = this.iconImages[3].getHeight();
            final int frame = (level >= 120) ? 3 : badgeFrame;
            ImageUtil.drawImageOriented(g, this.iconImages[2], slotX, y + top, 0);
            if (i <= GameCanvas.removedUnits.size() - 1) {
                ImageUtil.drawFrame(g, this.iconImages[3], frame, width / 4, height, 0, slotX + 7, y + 8 + top);
                Screen.applyClip(g);
                // Tens are capped at 11 to stay inside the twelve-entry star table.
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
                    // Dots after the fifth wrap to a second row, drawn with the other frame.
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
                mode = skill.state.attack;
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
                final int damagePercent = skill.state.expThreshold;
                if (tier > 0) {
                    Screen.applyClip(g);
                    ImageUtil.drawFrame(g, this.barImages[0], 0, 1, 4, 0, slotX + 6, y + 16 + barTop - 4);
                    // The bar fill is tier out of expThreshold across 52 pixels; for example, 30
                    // of 120 fills 13. The end cap is drawn once tier reaches the threshold.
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
                // The text reads tier, separator, expThreshold, just above the bar.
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
                // State 13 highlights the action row under cursorRow on the selected card only.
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
            // These states need tooltip to be set; the pet handlers set it with showPassiveSkill
            // before entering them.
            if (this.state == 13 || this.state == 3 || this.state == 16) {
                this.tooltip.draw(g, x + 8, y + 16 + listTop + rowHeight * 3 + 6);
            }
        }
        ImageUtil.drawImageOriented(g, this.headerImage, x + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
        this.titleLabel.drawActionByIndex(g, 14, x + GameMenu.panelWidth / 2, y + 5, false);
        this.paintConfirmButtons(g, x, y);
    }
    
    /**
     * Upgrade cost panel (state 16): the cost from expThreshold, the gold held, and the upgrade
     * and back buttons.
     */
    public void drawItemDetail(final Graphics g, final int x, final int y) {
        final Skill skill = (Skill)GameCanvas.removedUnits.elementAt(this.selectedSlot);
        Screen.applyClip(g);
        drawTwoToneBox(g, x, y, GameMenu.panelWidth, GameMenu.height / 3, GameMenu.backgroundColors);
        final int damagePercent = skill.state.expThreshold;
        Screen.largeFont.drawOutlinedString(g, new StringBuffer().append("需要金钱:").append(damagePercent).toString(), x + (GameMenu.panelWidth - Screen.largeFont.getStringWidth(new StringBuffer().append("需要金钱:").append(damagePercent).toString())) / 2, y + 10, 16777019, 6455, (byte)1);
        Screen.largeFont.drawOutlinedString(g, new StringBuffer().append("持有金钱:").append(GameCanvas.bag.gold).toString(), x + (GameMenu.panelWidth - Screen.largeFont.getStringWidth(new StringBuffer().append("需要金钱:").append(GameCanvas.bag.gold).toString())) / 2, y + 35, 16777019, 6455, (byte)1);
        // Shifting y up by two thirds of the panel height puts the buttons on the bottom edge of
        // this one-third-high box.
        this.paintUpgradeButtons(g, x, y - GameMenu.height + GameMenu.height / 3);
    }
    
    /**
     * Bag screen (states 4, 20, 21 and 22): party cards, three tabs, a five-by-three item grid for
     * bagTab, gold, and the use dialog or the target frame.
     */
    public void drawBagPanel(final Graphics g, final int x, final int y) {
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
            // The current tab is redrawn highlighted; its arrow shows only while picking tabs
            // (state 4).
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
        final Vector vector = GameCanvas.bag.items[this.bagTab];
        final int slotStep = this.slotImage.getWidth() + 2;
        for (int index = 0; index < vector.size(); ++index) {
            final ItemStack itemStack = (ItemStack)vector.elementAt(index);
            final int col = index % 5;
            final int row = index / 5;
            final int count = itemStack.count;
            final int countWidth = new StringBuffer().append("").append(itemStack.count).toString().length() * 6 - (new StringBuffer().append("").append(itemStack.count).toString().length() - 1);
            // only three rows fit; past the second row the list scrolls with the cursor
            if (this.bagChooser.row > 2) {
                if (row < this.bagChooser.row - 2 || row > this.bagChooser.row) {
                    continue;
                }
                // Example: cursor row 4 shows rows 2 to 4, lifted by two rows so they fill the
                // three visible rows.
                drawIconSlot(g, x + 13 + col * slotStep, y - (this.bagChooser.row - 2) * slotStep + 117 + row * slotStep, itemStack.item.iconFrame, itemStack.item.quality);
                drawNumber(g, this.digitImages, count, x + 13 + col * slotStep + 22 - countWidth, y - (this.bagChooser.row - 2) * slotStep + 117 + row * slotStep + 15);
            }
            else {
                if (row >= 3) {
                    continue;
                }
                drawIconSlot(g, x + 13 + col * slotStep, y + 117 + row * slotStep, itemStack.item.iconFrame, itemStack.item.quality);
                drawNumber(g, this.digitImages, count, x + 13 + col * slotStep + 22 - countWidth, y + 117 + row * slotStep + 15);
            }
        }
        final int barLength = 75;
        int rowCount = (vector.size() - 1) / 5;
        if (rowCount == 0) {
            rowCount = 1;
        }
        // One thumb step per extra row of five, at least one.
        drawScrollThumb(g, x + 20 + 5 * slotStep, y + 117, barLength, rowCount, this.bagChooser.getRow());
        Screen.applyClip(g);
        if (this.state == 21) {
            this.drawUseMenu(g, x + 59, y + 105, this.hintValue);
        }
        else if (this.state == 22) {
            // State 22 frames the member the item will be used on, one card width per member.
            drawSelectionBorder(g, x + 6 + this.arrowOffset * (cellWidth - 1), y + 16 + 5, 55, 60);
        }
        Screen.applyClip(g);
        if (this.state == 20) {
            // Past row 2 the cursor stays on the bottom visible row, which matches the shift
            // applied to the grid above.
            if (this.bagChooser.row > 2) {
                ImageUtil.drawImageOriented(g, this.arrowImage2, x + 28 + this.bagChooser.column * slotStep, y + 132 + 2 * slotStep, 0);
                if (GameCanvas.screenState == 8) {
                    drawPortrait(g, x + 12, y + 97 + 2 * slotStep - this.scrollOffset - 2);
                }
            }
            else {
                ImageUtil.drawImageOriented(g, this.arrowImage2, x + 28 + this.bagChooser.column * slotStep, y + 132 + this.bagChooser.row * slotStep, 0);
                if (GameCanvas.screenState == 8) {
                    drawPortrait(g, x + 12, y + 97 + this.bagChooser.row * slotStep - this.scrollOffset - 2);
                }
            }
        }
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.beltImage, x + 60, y + GameMenu.height - 16, 0);
        drawNumber(g, this.digitImages, GameCanvas.bag.gold, x + 65 + this.beltImage.getWidth(), y + GameMenu.height - 15);
        this.paintConfirmButtons(g, x, y);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.headerImage, x + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, y - 8, 0);
        this.titleLabel.drawActionByIndex(g, 15, x + GameMenu.panelWidth / 2, y + 5, false);
    }
    
    /**
     * Feed confirmation box (state -15) over the lower half of the panel, showing the hint built
     * by showFeedHint.
     */
    public void drawHighlight(final Graphics g, final int x, final int y) {
        if (this.state == -15) {
            Screen.applyClip(g);
            g.setColor(11720426);
            g.drawRect(x - 1, y + 88, GameMenu.panelWidth + 2, GameMenu.height / 2 - 2);
            ImageUtil.drawBox(g, x, y + 90, GameMenu.panelWidth, GameMenu.height / 2 - 4, 11351, 11351, false);
            this.tooltip.draw(g, x, y + 90);
        }
    }

    /**
     * Builds the feed confirmation text: the item to spend, the card it feeds, and a quarter of
     * its price as feed points. Tab 1 uses selectedItem instead of selectedEquip. The viewport
     * keeps the current scrollOffset.
     */
    public void showFeedHint() {
        final int feedPoints = selectedEquip.item.price / 4;
        final Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
        String feedtext = "消耗" + selectedEquip.item.name + "可以为" + skill.state.name + "添加喂养度" + feedPoints + "点";
        if (feedTarget == 1) {
            final int feedPoints2 = selectedItem.item.price / 4;
            feedtext = "消耗" + selectedItem.item.name + "可以为" + skill.state.name + "添加喂养度" + feedPoints2 + "点";
        }
        tooltip = new TextBox(feedtext, panelWidth, Screen.largeFont, GameMenu.defaultStyle, (byte) 1);
        tooltip.setViewport(scrollOffset, Screen.largeFont.getHeight() + 2, 1);
    }

    /**
     * Passive-skill tooltip, 165 pixels wide with a 44-pixel viewport, headed by an indented title
     * line above the card's bonus text.
     */
    public void showPassiveSkill(final Skill skill, final int align) {
        int m_nW = 165;
        int m_nH = Screen.largeFont.getHeight();
        String content = "         被动技能\n" + skill.describeBonus();
        tooltip = new TextBox(content, m_nW, Screen.largeFont, GameMenu.defaultStyle, (byte) 1);
        scrollOffset = 44;
        tooltip.setViewport(scrollOffset, m_nH, align);
    }

    /**
     * Feed screen over the pet panel (states 15, -14 and -15): two tabs, the five-by-three grid of
     * partitionStock()[feedTarget], gold, and the cursor and tooltip.
     */
    public void drawFeedPanel(Graphics g, int x, int y) {
        if (state == 15 || state == -14 || state == -15) {
            Screen.applyClip(g);
            g.setColor(backgroundColors[0]);
            int Menu_nX = 73;
            int Menu_nY = 113;
            final int n6 = 66;
            this.drawFrame(g, x, y + 16 + n6 + 5, panelWidth, GameMenu.height - n6 - 16 - 5);
            this.drawInsetFrame(g, x + 1, y + 16 + n6 + 6, panelWidth - 2, GameMenu.height - n6 - 16 - 7);
            final int m_nW = (panelWidth - 5) / 3;
            final int panelX = 92;
            for (int i = 0; i < GameMenu.itemTabNames.length; ++i) {
                this.drawButton(g, GameMenu.itemTabNames[i], x + 7 + i * 43, y + 16 + 12 + n6, GameMenu.selectGradient);
            }
            Screen.applyClip(g);
            this.drawTwoToneBox(g, x + 7, y + 16 + 28 + n6, panelWidth - 14, panelX, GameMenu.backgroundColors);
            for (int i = 0; i < GameMenu.itemTabNames.length; ++i) {
                if (feedTarget == i) {
                    this.drawButton(g, GameMenu.itemTabNames[i], x + 7 + i * 43, y + 16 + 12 + n6, GameMenu.highlightColors);
                }
                if (feedTarget == i) {
                    Screen.applyClip(g);
                    ImageUtil.drawImageOriented(g, arrowImage2, x + 43 + i * 43, y + 16 + 22 + n6, 0);
                }
            }
            Screen.applyClip(g);
            final int n10 = 26;
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 5; ++j) {
                    ImageUtil.drawImageOriented(g, slotImage, x + 12 + j * n10, y + 16 + 100 + i * n10, 0);
                }
            }
            final Vector stocks = GameCanvas.bag.partitionStock()[feedTarget];
            final int n11 = slotImage.getWidth() + 2;
            for (int k = 0; k < stocks.size(); ++k) {
                final int n12;
                final int n13;
                // Tab 0 holds ItemStack entries drawn with consumable icons; tab 1 holds ShopItem
                // entries drawn with equipment icons.
                if (feedTarget == 0) {
                    final ItemStack itemStack = (ItemStack) stocks.elementAt(k);
                    n12 = k % 5;
                    n13 = k / 5;
                    final int l = itemStack.count;
                    // pixel width of the count drawn with the digit glyphs
                    final int n2 = new StringBuffer().append("").append(itemStack.count).toString().length() * 6 - (new StringBuffer().append("").append(itemStack.count).toString().length() - 1);
                    if (petItems.row > 2) {
                        if (n13 < petItems.row - 2 || n13 > petItems.row) {
                            continue;
                        }
                        this.drawIconSlot(g, x + 13 + n12 * n11, y - (petItems.row - 2) * n11 + 117 + n13 * n11, itemStack.item.iconFrame, itemStack.item.quality);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y - (petItems.row - 2) * n11 + 117 + n13 * n11 + 15);
                    } else {
                        if (n13 >= 3) {
                            continue;
                        }
                        this.drawIconSlot(g, x + 13 + n12 * n11, y + 117 + n13 * n11, itemStack.item.iconFrame, itemStack.item.quality);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y + 117 + n13 * n11 + 15);
                    }
                } else {
                    if (feedTarget != 1) {
                        continue;
                    }
                    final ShopItem shopItem = (ShopItem) stocks.elementAt(k);
                    n12 = k % 5;
                    n13 = k / 5;
                    final int l = shopItem.count;
                    final int n2 = new StringBuffer().append("").append(shopItem.count).toString().length() * 6 - (new StringBuffer().append("").append(shopItem.count).toString().length() - 1);
                    if (petItems.row > 2) {
                        if (n13 < petItems.row - 2 || n13 > petItems.row) {
                            continue;
                        }
                        this.drawGradeSlot(g, x + 13 + n12 * n11, y - (petItems.row - 2) * n11 + 117 + n13 * n11, shopItem.item.iconFrame, shopItem.item.quality);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y - (petItems.row - 2) * n11 + 117 + n13 * n11 + 15);
                    } else {
                        if (n13 >= 3) {
                            continue;
                        }
                        this.drawGradeSlot(g, x + 13 + n12 * n11, y + 117 + n13 * n11, shopItem.item.iconFrame, shopItem.item.quality);
                        this.drawNumber(g, digitImages, l, x + 13 + n12 * n11 + 22 - n2, y + 117 + n13 * n11 + 15);
                    }
                }
            }
            final int slideH = 75;
            int m_nH = (stocks.size() - 1) / 5;
            if (m_nH == 0) {
                m_nH = 1;
            }
            // One thumb step per extra row of five, at least one, as in the bag panel.
            this.drawScrollThumb(g, x + 20 + 5 * n11, y + 117, slideH, m_nH, petItems.getRow());
            Screen.applyClip(g);
            if (state == 21) {
                this.drawUseMenu(g, x + 59, y + 105, hintValue);
            } else if (state == 22) {
                this.drawSelectionBorder(g, x + 6 + arrowOffset * (m_nW - 1), y + 16 + 5, 55, 60);
            }
            Screen.applyClip(g);
            // No cursor while picking a tab, and no portrait tooltip during the confirmation,
            // which drawHighlight shows instead.
            if (state != -14) {
                if (petItems.row > 2) {
                    ImageUtil.drawImageOriented(g, arrowImage2, x + 28 + petItems.column * n11, y + 132 + 2 * n11, 0);
                    if (GameCanvas.screenState == 8 && state != -15) {
                        this.drawPortrait(g, x + 12, y + 97 + 2 * n11 - scrollOffset - 2);
                    }
                } else {
                    ImageUtil.drawImageOriented(g, arrowImage2, x + 28 + petItems.column * n11, y + 132 + petItems.row * n11, 0);
                    if (GameCanvas.screenState == 8 && state != -15) {
                        this.drawPortrait(g, x + 12, y + 97 + petItems.row * n11 - scrollOffset - 2);
                    }
                }
            }
            Screen.applyClip(g);
            ImageUtil.drawImageOriented(g, beltImage, x + 60, y + GameMenu.height - 16, 0);
            this.drawNumber(g, digitImages, GameCanvas.bag.gold, x + 65 + beltImage.getWidth(), y + GameMenu.height - 15);
            this.paintConfirmButtons(g, x, y);
            return;
        }
    }

    /**
     * Cultivation panel (state 27): the three captions with levelInfoLines beside them, and the
     * levels ahead in colorSlider over three bars.
     */
    public void drawCultivationPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        final int n4 = 70;
        this.drawFrame(g, x + 1, y + 16, panelWidth - 2, n4);
        this.drawFrame(g, x + 1, y + 16 + n4, panelWidth - 2, height - n4 - 16);
        final int n5 = Screen.largeFont.getHeight() + 4;
        for (int i = 0; i < levelLabels.length; ++i) {
            final int n6 = Screen.largeFont.getStringWidth(levelLabels[i]);
            Screen.largeFont.drawOutlinedString(g, levelLabels[i], x + 16, y + 16 + i * n5 + 7, 16777215, 0, (byte) 1);
            Screen.largeFont.drawOutlinedString(g, levelInfoLines[i], x + 20 + n6, y + 16 + i * n5 + 7, 16774656, backgroundColors[0], (byte) 1);
        }
        g.setColor(backgroundColors[0]);
        final int m_nH = 85;
        this.drawInsetFrame(g, x + 13, y + 16 + 77, panelWidth - 26, m_nH);
        this.drawTwoToneBox(g, x + 15, y + 16 + 79, panelWidth - 30, m_nH - 5, GameMenu.backgroundColors);
        for (int i = 0; i < 3; ++i) {
            this.drawTwoToneBox(g, x + 15 + (panelWidth - 114) / 2, y + 16 + 84 + i * 25, 87, 17, GameMenu.barGradient);
        }
        if (colorSlider != null) {
            final int[] array2 = {16711500, 0, 1};
            final int[] array3 = {16711680, 0, 1};
            colorSlider.paint(g, x + 17 + (panelWidth - 72) / 2, y + 16 + 85, array2, array3, (byte) 1);
        }
        this.paintConfirmButtons(g, x, y);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, headerImage, x + (panelWidth - headerImage.getWidth()) / 2, y - 8, 0);
        ImageUtil.drawImageOriented(g, bottomImage, x + (panelWidth - bottomImage.getWidth()) / 2, y - 3, 0);
    }

    /**
     * Full-panel notice (states 28 and 29) that draws the tooltip set by showMessage; it needs
     * that tooltip to be non-null.
     */
    public void drawTextPanel(Graphics g, int screenX, int screenY) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(screenX, screenY, panelWidth, height);
        drawFrame(g, screenX + 1, screenY + 16, panelWidth - 2, height - 16);
        drawTwoToneBox(g, screenX + 3, screenY + 16 + 2, panelWidth - 6, height - 16 - 6, backgroundColors);
        tooltip.draw(g, screenX + 5, screenY + 16 + 3);
        paintConfirmButtons(g, screenX, screenY);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, headerImage, screenX + (panelWidth - headerImage.getWidth()) / 2, screenY - 8, 0);
        ImageUtil.drawImageOriented(g, bottomImage, screenX + (panelWidth - bottomImage.getWidth()) / 2, screenY - 3, 0);
    }

    /**
     * Shop frame: gold, the buy and sell labels with the tab arrow in state 35, and a six-by-three
     * grid of empty cells that drawEntryGrid fills.
     */
    public void drawShopPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        final int n5 = 116;
        this.drawFrame(g, x + 1, y + 16, panelWidth - 2, n5);
        this.drawFrame(g, x + 1, y + 16 + n5, panelWidth - 2, height - n5 - 16);
        ImageUtil.drawImageOriented(g, beltImage, x + 90, y + 16 + 12, 0);
        drawNumber(g, digitImages, GameCanvas.bag.gold, x + 95 + beltImage.getWidth(), y + 16 + 14);
        Screen.applyClip(g);
        for (int i = 0; i < buySellOptions.length; ++i) {
            Screen.largeFont.drawOutlinedString(g, buySellOptions[i], x + 20 + i * (Screen.largeFont.getStringWidth(buySellOptions[i]) + 10), y + 16 + 8, 16777215, 0, (byte) 1);
        }
        if (state == 35) {
            // The arrow sits under the tab at offsetX, using the label width plus the 10-pixel gap
            // between labels.
            ImageUtil.drawImageOriented(g, arrowImage2, x + 30 + offsetX * (Screen.largeFont.getStringWidth(buySellOptions[offsetX]) + 10), y + 16 + 18, 0);
        }
        final int n6 = 26;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 6; ++j) {
                ImageUtil.drawImageOriented(g, slotImage, x + 6 + j * n6, y + 16 + 30 + i * n6, 0);
            }
        }
        this.paintConfirmButtons(g, x, y);
    }

    /**
     * Fills the shop grid from entryList six across. Past row 2 it shows rows row - 2 to row. The
     * selection frame and the tip appear only inside a list, not while choosing a tab.
     */
    public void drawEntryGrid(Graphics g, int x, int y) {
        final int n5 = 116;
        if (state != 35 && tooltip != null) {
            tooltip.draw(g, x + 3, y + 16 + n5 + 2);
        }
        final int n8 = 26;
        for (int i = 0; i < entryList.size(); ++i) {
            final Object entry = entryList.elementAt(i);
            final int n9 = i % 6;
            final int n10 = i / 6;
            int n11;
            byte byteB;
            byte byteA;
            if (entry instanceof ShopItem) {
                final ShopItem shopItem = (ShopItem) entry;
                byteA = shopItem.item.quality;
                byteB = shopItem.item.iconFrame;
                n11 = shopItem.count;
                final int n2 = new StringBuffer().append("").append(shopItem.count).toString().length() * 6 - (new StringBuffer().append("").append(shopItem.count).toString().length() - 1);
                if (detailScrollBar.row > 2) {
                    if (n10 < detailScrollBar.row - 2 || n10 > detailScrollBar.row) {
                        continue;
                    }
                    this.drawGradeSlot(g, x + 7 + n9 * n8, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8, byteB, byteA);
                    // Counts appear in the sell states or on the sell tab. Buy listings are built
                    // as stacks of one, so a count would carry no information there.
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8 + 15);
                    }
                } else {
                    if (n10 >= 3) {
                        continue;
                    }
                    this.drawGradeSlot(g, x + 7 + n9 * n8, y + 16 + 31 + n10 * n8, byteB, byteA);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 + n10 * n8 + 15);
                    }
                }
            } else {
                if (!(entry instanceof ItemStack)) {
                    continue;
                }
                final ItemStack itemStack = (ItemStack) entry;
                byteB = itemStack.item.quality;
                byteA = itemStack.item.iconFrame;
                n11 = itemStack.count;
                final int n2 = new StringBuffer().append("").append(itemStack.count).toString().length() * 6 - (new StringBuffer().append("").append(itemStack.count).toString().length() - 1);
                if (detailScrollBar.row > 2) {
                    if (n10 < detailScrollBar.row - 2 || n10 > detailScrollBar.row) {
                        continue;
                    }
                    this.drawIconSlot(g, x + 7 + n9 * n8, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8, byteA, byteB);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 - (detailScrollBar.row - 2) * n8 + n10 * n8 + 15);
                    }
                } else {
                    if (n10 >= 3) {
                        continue;
                    }
                    this.drawIconSlot(g, x + 7 + n9 * n8, y + 16 + 31 + n10 * n8, byteA, byteB);
                    if (state == 37 || state == 39 || offsetX == 1) {
                        this.drawNumber(g, digitImages, n11, x + 7 + n9 * n8 + 22 - n2, y + 16 + 31 + n10 * n8 + 15);
                    }
                }
            }
        }
        // In state 35 no cell is selected yet, so no frame is drawn.
        if (state != 35) {
            Screen.applyClip(g);
            if (detailScrollBar.row > 2) {
                this.drawSelectionBorder(g, x + 4 + detailScrollBar.column * n8, y + 44 + 2 * n8, 28, 28);
            } else {
                this.drawSelectionBorder(g, x + 4 + detailScrollBar.column * n8, y + 44 + detailScrollBar.row * n8, 28, 28);
            }
        }
    }

    /**
     * Quantity line in the form unit * NN = total, with NN padded to two digits; for example 25 *
     * 07 = 175. The pointers above and below mark the tens digit (answerOffset 0) or the units
     * digit (1), 6 pixels apart.
     */
    public void drawQuantityDialog(Graphics g, int x, int y) {
        Screen.applyClip(g);
        this.drawFrame(g, x, y + 16 + 70, panelWidth, 25);
        Screen.applyClip(g);
        String s = null;
        if (factorB < 10) {
            s = new StringBuffer().append("0").append(factorB).toString();
        } else {
            s = new StringBuffer().append("").append(factorB).toString();
        }
        final String s2 = displayValue + " * " + s + " = " + displayValue * factorB;
        Screen.largeFont.drawOutlinedString(g, s2, x + (panelWidth - Screen.largeFont.getStringWidth(s2)) / 2, y + 16 + 74, 16777215, 0, (byte) 1);
        final int n5 = x + (panelWidth - Screen.largeFont.getStringWidth(s2)) / 2 + Screen.largeFont.getStringWidth(displayValue + " * ") - 1 + answerOffset * 6;
        ImageUtil.drawImageOriented(g, pointerImage, n5, y + 16 + 88, 0);
        ImageUtil.drawImageOriented(g, pointerImage, n5, y + 16 + 68, 3);
    }

    /**
     * Quest screen (states 5 and 23): six row bars, the quest names with a check frame per
     * isMaster flag, the scroll thumb and, in state 23, the quest tooltip.
     */
    public void drawQuestPanel(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        final int n5 = 116;
        this.drawFrame(g, x + 1, y + 16, panelWidth - 2, n5);
        this.drawFrame(g, x + 1, y + 16 + n5, panelWidth - 2, height - n5 - 16);
        if (state == 23 && tooltip != null) {
            tooltip.draw(g, x + 15, y + 16 + n5 + 2);
        }
        Screen.applyClip(g);
        final int rows = 6;
        final int m_nW = 150;
        final int m_nH = 17;
        for (int i = 0; i < rows; ++i) {
            drawBar(g, x + 6, y + 16 + 4 + i * (m_nH + 1), m_nW, m_nH);
        }
        if (itemList != null) {
            for (int i = 0; i < itemList.getVisibleCount(); ++i) {
                // Rows follow the list's scroll offset, so each check frame matches the name the
                // list paints beside it.
                final int index = i + itemList.getScrollOffset();
                final QueuedItem queuedItem = (QueuedItem) GameCanvas.globalList.elementAt(index);
                Screen.applyClip(g);
                if (queuedItem.item.isMaster) {
                    ImageUtil.drawFrame(g, checkboxImage, 0, 12, 12, 0, x + 8, y + 16 + 7 + i * 18);
                } else {
                    ImageUtil.drawFrame(g, checkboxImage, 1, 12, 12, 0, x + 8, y + 16 + 7 + i * 18);
                }
            }
            final int[] array2 = {16711500, 0, 1};
            final int[] array3 = {16711500, 0, 1};
            // The selected row's color changes only while the list is active.
            if (state == 23) {
                array3[0] = 16711680;
            }
            itemList.paint(g, x + 26, y + 16 + 5, array2, array3, (byte) 1);
            final int b = 107;
            final int firstRow = 0;
            int k = itemList.getItemCount() - 1;
            if (k == 0) {
                k = 1;
            }
            this.drawScrollThumb(g, x + 162, y + 16 + 4, b, k, itemList.getCursor());
        }
        ImageUtil.drawImageOriented(g, headerImage, x + (panelWidth - headerImage.getWidth()) / 2, y - 8, 0);
        titleLabel.drawActionByIndex(g, 16, x + panelWidth / 2, y + 5, false);
        this.paintConfirmButtons(g, x, y);
    }

    /**
     * System menu, also drawn behind its save, load and volume dialogs: five entries centred in
     * the panel, 23 pixels apart, with bouncing arrows on scrollPos.
     */
    public void drawPauseMenu(Graphics g, int x, int y) {
        Screen.applyClip(g);
        g.setColor(backgroundColors[0]);
        g.fillRect(x, y, panelWidth, height);
        this.drawFrame(g, x + 1, y + 16, panelWidth - 2, 191);
        this.drawInsetFrame(g, x + 3, y + 16 + 2, panelWidth - 6, 186);
        final int itemW = 95;
        final int itemH = 15;
        for (int i = 0; i < mainMenuItems.length; ++i) {
            Screen.applyClip(g);
            final int itemX = x + (panelWidth - itemW) / 2;
            // The block of five 23-pixel rows is centred in the 192 pixels under the header: (192
            // - 115) / 2 = 38.
            final int itemsY = y + 16 + (height - 16 - (itemH + 8) * mainMenuItems.length) / 2;
            this.drawTwoToneBox(g, itemX, itemsY + i * (itemH + 8), itemW, itemH, backgroundColors);
            final int gap = itemW - Screen.largeFont.getStringWidth(mainMenuItems[i]);
            Screen.largeFont.drawOutlinedString(g, mainMenuItems[i], itemX + gap / 2, itemsY + i * (itemH + 8), 16777019, 6198, (byte) 1);
            if (scrollPos == i) {
                // arrows on both sides of the selected entry bob with the frame counter
                ImageUtil.drawImageOriented(g, arrowImage, itemX + gap / 2 - arrowImage.getWidth() - 4 + arrowOffsets[ImageUtil.tick % arrowOffsets.length], itemsY + i * (itemH + 8) + 2, 0);
                ImageUtil.drawImageRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2,
                        itemX + gap / 2 + Screen.largeFont.getStringWidth(mainMenuItems[i]) + 4 - arrowOffsets[ImageUtil.tick % arrowOffsets.length], itemsY + i * (itemH + 8) + 2);
            }
        }
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, headerImage, x + (panelWidth - headerImage.getWidth()) / 2, y - 8, 0);
        titleLabel.drawActionByIndex(g, 17, x + panelWidth / 2, y + 5, false);
    }

    /**
     * Centres the save/load slot list on the 240 by 320 screen inside a frame 20 pixels wider on
     * each side; nothing is drawn without a list.
     */
    public void drawDialog(Graphics g) {
        if (GameCanvas.instance.listMenu != null) {
            Screen.applyClip(g);
            final int n = GameCanvas.instance.listMenu.getWidth();
            final int n2 = GameCanvas.instance.listMenu.getHeight();
            final int m_nX = 240 - n >> 1;
            final int m_nY = 320 - n2 >> 1;
            GameCanvas.drawWoodFrame(g, m_nX - 20, m_nY - 10, n + 40, n2 + 20, false);
            Screen.applyClip(g);
            GameCanvas.instance.drawListMenu(g, GameCanvas.instance.listMenu, m_nX, m_nY, (byte) 0);
        }
    }

    // Draw the panel holding the option menu, with a back button
    public void paintHelp(final Graphics g, final int xpos, final int ypos) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(xpos, ypos, GameMenu.panelWidth, GameMenu.height);
        drawFrame(g, xpos + 1, ypos + 16, GameMenu.panelWidth - 2, 191);
        drawInsetFrame(g, xpos + 3, ypos + 16 + 2, GameMenu.panelWidth - 6, 186);
        // The help text box exists once updateSystemMenu has built it on entering state 33.
        if (GameCanvas.instance.optionMenu != null) {
            GameCanvas.instance.optionMenu.draw(g, xpos + 5, ypos + 16 + 4);
        }
        Screen.applyClip(g);
        drawTwoToneBox(g, xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 26, 13, GameMenu.backgroundColors);
        ImageUtil.drawCharset(g, this.fontImage, "返回", "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", xpos + GameMenu.panelWidth - 26, ypos + GameMenu.height - 13, 0, 0);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.headerImage, xpos + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, ypos - 8, 0);
        this.titleLabel.drawActionByIndex(g, 17, xpos + GameMenu.panelWidth / 2, ypos + 5, false);
    }
    
    // Draw the return-to-main-menu confirmation dialog
    public void paintReturnDialog(final Graphics g, final int xpos, final int ypos) {
        Screen.applyClip(g);
        g.setColor(11351);
        g.fillRect(xpos, ypos, GameMenu.panelWidth, GameMenu.height);
        drawFrame(g, xpos + 1, ypos + 16, GameMenu.panelWidth - 2, 191);
        drawInsetFrame(g, xpos + 3, ypos + 16 + 2, GameMenu.panelWidth - 6, 186);
        Screen.largeFont.drawOutlinedString(g, "是否返回主菜单?", xpos + 3 + (GameMenu.panelWidth - Screen.largeFont.getStringWidth("是否返回主菜单?")) / 2, ypos + (GameMenu.height - Screen.largeFont.getHeight()) / 2, 16777019, 6455, (byte)1);
        this.paintConfirmButtons(g, xpos, ypos);
        Screen.applyClip(g);
        ImageUtil.drawImageOriented(g, this.headerImage, xpos + (GameMenu.panelWidth - this.headerImage.getWidth()) / 2, ypos - 8, 0);
        this.titleLabel.drawActionByIndex(g, 17, xpos + GameMenu.panelWidth / 2, ypos + 5, false);
    }
    
    // Draw a filled frame rectangle with a border and two bottom edge lines
    public static void drawFrame(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(4838386);
        // The fill covers h - 2 rows and the last two rows are the edge lines, so the total height
        // is exactly h.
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
        // The fill covers h - 1 rows and the bottom line the last one, so the total height is h.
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
        // The inner fill starts 5 pixels after the label's width and stops one pixel short of the
        // right edge, leaving the label on the outer color.
        g.fillRect(x + Screen.largeFont.getStringWidth(text) + 5, y + 1, w - Screen.largeFont.getStringWidth(text) - 6, h - 2);
        ImageUtil.drawCharset(g, this.fontImage, text, "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 1, y + 1, 0, 0);
    }
    
    // Draw a box with a fixed-width label area on the left
    public static void drawBar(final Graphics g, final int x, final int y, final int w, final int h) {
        // The left 15 pixels keep the outer color; the inner fill starts after them.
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
        // Fixed 43 by 17 size. Tabs are laid out 43 pixels apart, so neighbouring buttons touch.
        final int buttonWidth = 43;
        final int buttonHeight = 17;
        g.setColor(colors[0]);
        g.fillRect(x, y, buttonWidth, buttonHeight);
        g.setColor(colors[1]);
        g.fillRect(x + 1, y + 1, buttonWidth - 2, buttonHeight - 1);
        final int textWidth = Screen.largeFont.getStringWidth(text);
        ImageUtil.drawCharset(g, this.fontImage, text, "等级血蓝攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱", x + 1 + (buttonWidth - textWidth) / 2, y + 2, 0, 0);
    }
    
    // Draw a selection highlight border with an image in the lower right corner
    public void drawSelectionBorder(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(16745472);
        // Two nested one-pixel rectangles make a two-pixel border inside the w by h area.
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
        // Inner track between the two caps; the bottom cap is the same tile drawn with orientation
        // 1.
        g.fillRect(x + 1, y + tileHeight + 1, tileWidth - 2, h - 2 - tileHeight * 2);
        ImageUtil.drawImageOriented(g, this.barImage, x, y, 0);
        ImageUtil.drawImageOriented(g, this.barImage, x, y + h - tileHeight, 1);
    }
    
    // Draw the scroll thumb/indicator for list scrollbars
    private void drawScrollThumb(final Graphics g, final int x, final int y, final int h, final int count, final int index) {
        this.drawFrameTiles(g, x, y, h);
        // The thumb moves (h - 14) / count pixels per index and is clamped 14 pixels from the
        // bottom. For example, h 47, count 4 and index 2 give y + 7 + 2 * 8 = y + 23.
        int thumbY = y + 7 + index * ((h - 14) / count);
        if (thumbY > y + h - 14) {
            thumbY = y + h - 14;
        }
        Screen.applyClip(g);
        this.drawTwoToneBox(g, x + 1, thumbY, 4, 6, GameMenu.barColors);
    }
    
    // Draw a grade/tier slot with a rounded border colored by grade
    public void drawGradeSlot(final Graphics g, final int x, final int y, final int frame, final int index) {
        // The equipment sheet holds 27 frames side by side. The clip limits drawing to one frame
        // and is left set, which is why callers reset it with Screen.applyClip.
        final int frameWidth = this.equipIconImage.getWidth() / 27;
        final int height = this.equipIconImage.getHeight();
        g.setClip(x, y, frameWidth, height);
        ImageUtil.drawFrame(g, this.equipIconImage, frame, frameWidth, height, 0, x, y);
        g.setColor(GameMenu.gradeColors[index]);
        g.drawRoundRect(x, y, frameWidth - 1, height - 1, 2, 2);
    }
    
    // Draw an icon slot with a colored border
    public void drawIconSlot(final Graphics g, final int x, final int y, final int frame, final int index) {
        // The consumable sheet holds 7 frames side by side; the clip is left set as in
        // drawGradeSlot.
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
        // Each digit glyph is a tenth of the sheet's width.
        final int digitWidth = numberImage.getWidth() / 10;
        ImageUtil.drawDigits(g, numberImage, new StringBuffer().append("").append(digit).toString(), x, y, digitWidth, -1);
    }
    
    // Update the game menu state machine
    public void dispatchState() {
        switch (this.state) {
            // Calls the input handler of the current state. Handlers move between dialogs by
            // assigning state, which takes effect on the next call.
            case 0: {
                this.updateMainMenu();
                break;
            }
            case 1: {
                this.updateEquipMember();
                break;
            }
            case 7: {
                this.updateEquipSlotMenu();
                break;
            }
            case 8: {
                this.updateGearChoice();
                break;
            }
            case 17: {
                this.onSlotAction();
                break;
            }
            case 9: {
                this.updateSkillList();
                break;
            }
            case 10: {
                this.updateSkillOptions();
                break;
            }
            case 11: {
                this.updateSkillLevelUp();
                break;
            }
            case 12: {
                this.updateSkillTarget();
                break;
            }
            case 13: {
                this.updatePetActions();
                break;
            }
            case 14: {
                this.updatePetUpgradeOption();
                break;
            }
            case 20: {
                this.updateBagItems();
                break;
            }
            case 21: {
                this.updateBagUseOption();
                break;
            }
            case 22: {
                this.useItem();
                break;
            }
            case 23: {
                this.updateQuestList();
                break;
            }
            case 27: {
                this.updateCultivationSelect();
                break;
            }
            case 28: {
                this.updateCultivationConfirm();
                break;
            }
            case 29: {
                this.updateNotice();
                break;
            }
            case 30: {
                this.updateSaveSlots();
                break;
            }
            case 31: {
                this.updateLoadSlots();
                break;
            }
            case 32: {
                this.updateVolume();
                break;
            }
            case 35: {
                this.updateShopTabs();
                break;
            }
            case 36: {
                this.updateBuyList();
                break;
            }
            case 37: {
                this.updateSellList();
                break;
            }
            case 38: {
                this.updateBuyQuantity();
                break;
            }
            case 39: {
                this.updateSellQuantity();
                break;
            }
            case 16: {
                this.updatePetUpgrade();
                break;
            }
            case 2: {
                this.updateSkillMember();
                break;
            }
            case 3: {
                this.updatePetList();
                break;
            }
            case 15: {
                this.updateFeedItems();
                break;
            }
            case -14: {
                this.updateFeedTabs();
                break;
            }
            case -15: {
                this.onFeedPet();
                break;
            }
            case 4: {
                this.updateBagTabs();
                break;
            }
            case 5: {
                this.updateQuestMenu();
                break;
            }
            case 6: {
                this.updateSystemMenu();
                break;
            }
            case 33: {
                // Help screen: only back works, returning to the system menu.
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
        // isRightHeld steps back and isFireHeld steps forward through the six entries, wrapping,
        // and each move restarts the entry's intro.
        if (GameCanvas.isRightHeld()) {
            this.mainMenuIndex = this.wrapIndex(this.mainMenuIndex, 5, -1);
            this.resetAnim();
        }
        else if (GameCanvas.isFireHeld()) {
            this.mainMenuIndex = this.wrapIndex(this.mainMenuIndex, 5, 1);
            this.resetAnim();
        }
        else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
            // Every entry opens on the first party member.
            this.listIndex = 0;
            if (this.mainMenuIndex == 0) {
                this.state = 1;
            }
            else if (this.mainMenuIndex == 1) {
                this.buildSkillItems();
                this.tooltip = null;
                this.state = 2;
            }
            else if (this.mainMenuIndex == 2) {
                // The pet screen needs at least one entry in removedUnits, because its handlers
                // read the selected entry right away.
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
                // The system menu stays closed while GameCanvas.instance.isScripted is set.
                if (GameCanvas.instance.isScripted) {
                    GameCanvas.instance.showMessage("请按照提示操作", (byte)0, (byte)0, false);
                    return;
                }
                this.state = 6;
            }
        }
        else if (Screen.consumeKey(10, true)) {
            // Back closes the menu: images are released, active is set, and flying is restored if
            // it was on when the menu opened.
            this.releaseImages();
            this.active = true;
            if (this.canReturn) {
                GameCanvas.instance.setFlying(this.canReturn);
            }
        }
    }
    
    // Party member list state handler
    public void updateEquipMember() {
        final int partySize = GameCanvas.party.size();
        if (GameCanvas.isRightHeld()) {
            // partySize - 1 is the last index, which is what wrapIndex expects as its maximum.
            this.listIndex = this.wrapIndex(this.listIndex, partySize - 1, -1);
            this.refreshStats();
        }
        else if (GameCanvas.isFireHeld()) {
            this.listIndex = this.wrapIndex(this.listIndex, partySize - 1, 1);
            this.refreshStats();
        }
        else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
            // Build the worn-slot tooltip before entering slot selection, so it shows on the first
            // frame.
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
            // Up and down walk slots 0 to 4 in order, wrapping. Each move resets the bag cursor
            // and rebuilds the tooltip for the new slot.
            this.gridIndex = this.wrapIndex(this.gridIndex, 4, -1);
            this.bagCursor.index = 0;
            this.showEquipInfo();
        }
        else if (GameCanvas.isDownHeld()) {
            this.gridIndex = this.wrapIndex(this.gridIndex, 4, 1);
            this.bagCursor.index = 0;
            this.showEquipInfo();
        }
        else if (GameCanvas.isRightHeld()) {
            // isRightHeld moves from the right column (3 or 4) to the left, and isFireHeld moves
            // from 0 or 1 to the right. Slot 2 has no right neighbour, so it stays put.
            if (this.gridIndex > 2) {
                this.gridIndex -= 3;
            }
            this.bagCursor.index = 0;
            this.showEquipInfo();
        }
        else if (GameCanvas.isFireHeld()) {
            if (this.gridIndex < 2) {
                this.gridIndex += 3;
            }
            this.bagCursor.index = 0;
            this.showEquipInfo();
        }
        // This runs after the navigation branch in the same call. A worn slot opens its options
        // (state 17); an empty slot lists fitting pieces (state 8) or reports that none fit.
        if (player.equipment[this.gridIndex] != null && (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true))) {
            this.slotAction = 0;
            this.state = 17;
        }
        else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
            this.showSetItems();
            if (this.bagCursor.count > 0) {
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

  // Builds the cap warnings for the shown party member's stats.
  public String buildAttributeWarnings() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    // Stats are recomputed first so the warnings reflect the piece just equipped.
    player.recomputeStats();
    String warnings = "";
    // Warns within 100 of the HP and MP caps, within 10 of the attack and defense caps, and at 99
    // or more for crit and dodge.
    if (player.maxHp >= 99899) warnings += "生命值上限为99999，超过不会再提升！\n";
    if (player.maxMp >= 99899) warnings += "真气值上限为99999，超过不会再提升！\n";
    if (player.maxAttack >= 9989) warnings += "攻击上限为9999,超过不会再提升！\n";
    if (player.defense >= 9989) warnings += "防御上限为9999,超过不会再提升！\n";
    if (player.critRate >= 99) warnings += "暴击上限为100,超过不会再提升！\n";
    if (player.dodgeRate >= 99) warnings += "闪避上限为100,超过不会再提升！\n";
    return warnings;
  }


  // options of a worn slot (GameCanvas.buttonLabels): change it only while the bag holds a piece for it
  public String[] slotOptions() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    return GameCanvas.buttonLabels[GameCanvas.bag.getResourcesOfKind(player.equipSlots[gridIndex]).isEmpty() ? 1 : 0];
  }

  // Worn slot dialog: UP/DOWN walk the options; confirm changes the piece, takes it off or cancels.
  public void onSlotAction() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    String[] options = slotOptions();
    if (GameCanvas.isUpHeld()) {
      slotAction = wrapIndex(slotAction, options.length - 1, -1);
    } else if (GameCanvas.isDownHeld()) {
      slotAction = wrapIndex(slotAction, options.length - 1, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      // Options are matched by their text, so the labels in GameCanvas.buttonLabels must use these
      // exact strings. Any other option just closes the dialog.
      if (options[slotAction].equals("更换装备")) {
        showSetItems();
        currentStats = computeStats(selectedItem.item);
        state = 8;
      } else if (options[slotAction].equals("卸下")) {
        EquipDef piece = player.equipment[gridIndex];
        // Take the piece off and recompute, then refresh both the tooltip and the stat baseline
        // before returning to slot selection.
        player.unequip(piece);
        player.recomputeStats();
        GameCanvas.instance.showMessage(player.template.name + "卸下了" + piece.name, (byte) 0, (byte) 0, false);
        showEquipInfo();
        refreshStats();
        state = 7;
      } else {
        state = 7;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 7;
    }
  }

  /**
   * Bag piece selection (state 8). Each call moves the cursor, re-reads the piece and recomputes
   * the preview, so drawStats shows gains and losses as the cursor moves. Confirm equips the piece
   * and warns near caps.
   */
  public void updateGearChoice() {
    bagCursor.update();
    showSetItems();
    currentStats = computeStats(selectedItem.item);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (equipSelected()) {
        showEquipInfo();
        refreshStats();
        String message = buildAttributeWarnings();
        // The cap warnings are shown only when at least one applies.
        if (message.length() > 0)
          GameCanvas.instance.showMessage(message, (byte) 0, (byte) 0, false);
        state = 7;
      }
    } else if (Screen.consumeKey(10, true)) {
      showEquipInfo();
      state = 7;
    }
  }

  // Character list: RIGHT/FIRE switch members, confirm opens the member's skills, back returns to the menu.
  public void updateSkillMember() {
    int size = GameCanvas.party.size();
    if (GameCanvas.isRightHeld()) {
      // Switching member rebuilds that member's skill list.
      listIndex = wrapIndex(listIndex, size - 1, -1);
      buildSkillItems();
    } else if (GameCanvas.isFireHeld()) {
      listIndex = wrapIndex(listIndex, size - 1, 1);
      buildSkillItems();
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      selectSkill();
      state = 9;
    } else if (Screen.consumeKey(10, true)) {
      state = 0;
      if (canReturn) GameCanvas.instance.setFlying(canReturn);
      tooltip = null;
    }
  }

  // Skill panel: confirm opens the action dialog when the skill can be used or levelled.
  public void updateSkillList() {
    if (attributeScroll != null) attributeScroll.update();
    // equipItem and its tooltip follow the cursor on every call, so the dialogs always act on the
    // highlighted skill.
    selectSkill();
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (isHealingSkill() || canLevelSkill()) {
        skillOption = 0;
        state = 10;
      } else
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      tooltip = null;
      state = 2;
    }
  }

  // Action dialog (use / level / cancel); the options depend on whether the skill can be used
  // and whether it can level. UP/DOWN walk the option list.
  public void updateSkillOptions() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    if (GameCanvas.isUpHeld()) {
      // The wrap limit comes from the same array drawMenu shows: three options when the skill
      // heals and can level, two otherwise.
      if (isHealingSkill()) {
        if (canLevelSkill())
          skillOption = wrapIndex(skillOption, useOptions.length - 1, -1);
        else
          skillOption = wrapIndex(skillOption, useCancelOptions.length - 1, -1);
      } else {
        skillOption = wrapIndex(skillOption, upgradeOptions.length - 1, -1);
      }
    } else if (GameCanvas.isDownHeld()) {
      if (isHealingSkill()) {
        if (canLevelSkill())
          skillOption = wrapIndex(skillOption, useOptions.length - 1, 1);
        else
          skillOption = wrapIndex(skillOption, useCancelOptions.length - 1, 1);
      } else {
        skillOption = wrapIndex(skillOption, upgradeOptions.length - 1, 1);
      }
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (isHealingSkill()) {
        if (canLevelSkill()) {
          switch (skillOption) {
            case 0: // 使用
              // Use needs enough MP for qiGain and at least one member below max HP; the target is
              // then picked in state 12.
              if (player.mp < equipItem.qiGain)
                GameCanvas.instance.showMessage("真气不足!", (byte) 0, (byte) 0, false);
              else if (anyHpLow()) {
                hoverPlayer = 0;
                state = 12;
              } else
                GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
              break;
            case 1: // 升级
              createSkillTip();
              state = 11;
              break;
            case 2: // 取消
              state = 9;
              break;
          }
        } else { // 仅使用/取消
          switch (skillOption) {
            case 0:
              if (player.mp < equipItem.qiGain)
                GameCanvas.instance.showMessage("真气不足!", (byte) 0, (byte) 0, false);
              else if (anyHpLow()) {
                hoverPlayer = 0;
                state = 12;
              } else
                GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
              break;
            case 1:
              state = 9;
              break;
          }
        }
      } else if (canLevelSkill()) { // 仅升级/取消
        switch (skillOption) {
          case 0:
            createSkillTip();
            state = 11;
            break;
          case 1:
            state = 9;
            break;
        }
      } else {
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
      }
    } else if (Screen.consumeKey(10, true)) {
      skillOption = 0;
      state = 9;
    }
  }

  // Skill level dialog: spend gold to replace the skill with its next level in place.
  public void updateSkillLevelUp() {
    PlayerState2 player = (PlayerState2) GameCanvas.party.elementAt(listIndex);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      // The price is the current level's cooldown, the same value drawUpgrade shows.
      if (GameCanvas.bag.gold >= equipItem.cooldown) {
        // The next level takes the old one's place at the same list index. selectSkill makes it
        // equipItem only after the gold is deducted at the old level's price.
        int index = player.indexOfEffect(equipItem);
        player.removeEffect(equipItem);
        player.insertEffectAt(getNextSkill(equipItem), index);
        GameCanvas.bag.gold -= equipItem.cooldown;
        selectSkill();
        state = 9;
        GameCanvas.instance.showMessage("升级成功", (byte) 0, (byte) 0, false);
      } else if (GameCanvas.canAutoBuy) {
        try {
          // When GameCanvas.canAutoBuy is set, a shortage offers a yes/no purchase dialog instead
          // of a plain message.
          GameCanvas.instance.showChoiceDialog("金钱不足!是否购买?", yesNoOptions, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else
        GameCanvas.instance.showMessage("金钱不足", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      skillOption = 0;
      state = 9;
    }
  }

  // Pick the party member the skill is used on.
  public void updateSkillTarget() {
    // Right and fire pick the target among the party; confirm hands over to useSkill, which
    // returns to state 9.
    if (GameCanvas.isRightHeld())
      hoverPlayer = wrapIndex(hoverPlayer, GameCanvas.party.size() - 1, -1);
    else if (GameCanvas.isFireHeld())
      hoverPlayer = wrapIndex(hoverPlayer, GameCanvas.party.size() - 1, 1);
    else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true))
      useSkill();
    else if (Screen.consumeKey(10, true)) {
      hoverPlayer = 0;
      skillOption = 0;
      state = 9;
    }
  }

  // 异火 list (GameCanvas.removedUnits): LEFT/RIGHT move the cursor, confirm opens the entry's actions,
  // back returns to the menu.
  public void updatePetList() {
    // The selected entry is read first, so removedUnits must not be empty; updateMainMenu enters
    // state 3 only when it has entries.
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.removedUnits.size() > 0) {
      if (GameCanvas.isRightHeld()) {
        selectedSlot = wrapIndex(selectedSlot, GameCanvas.removedUnits.size() - 1, -1);
        // Moving the cursor rebuilds the passive-skill tooltip for the new card.
        showPassiveSkill((Skill) GameCanvas.removedUnits.elementAt(selectedSlot), 0);
      } else if (GameCanvas.isFireHeld()) {
        selectedSlot = wrapIndex(selectedSlot, GameCanvas.removedUnits.size() - 1, 1);
        showPassiveSkill((Skill) GameCanvas.removedUnits.elementAt(selectedSlot), 0);
      } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
        state = 13;
        showPassiveSkill(skill, 0);
      } else if (Screen.consumeKey(10, true)) {
        state = 0;
        if (canReturn) GameCanvas.instance.setFlying(canReturn);
      }
    }
    if (Screen.consumeKey(10, true)) {
      state = 0;
      if (canReturn) GameCanvas.instance.setFlying(canReturn);
    }
  }

  // Action dialog of the selected entry: UP/DOWN move the cursor, confirm applies the action.
  public void updatePetActions() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isUpHeld()) {
      cursorRow = wrapIndex(cursorRow, 2, -1);
    } else if (GameCanvas.isDownHeld()) {
      cursorRow = wrapIndex(cursorRow, 2, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      // Row 0 toggles this entry as the current stage, row 1 opens the upgrade cost panel unless
      // the level is maxed, and row 2 opens the feed tabs.
      switch (cursorRow) {
        case 0:
          if (PlayerState2.currentStage != null) {
            // Choosing the entry that is already current clears the stage with enterStage(-1).
            if (PlayerState2.currentStage.state.id == skill.state.id) {
              GameCanvas.instance.showMessage("卸下" + PlayerState2.currentStage.state.name, (byte) 0,
                  (byte) 2, false);
              PlayerState2.enterStage(-1);
            } else {
              PlayerState2.enterStage(skill.state.id);
              GameCanvas.instance.showMessage("装备" + PlayerState2.currentStage.state.name, (byte) 0, (byte) 2,
                  false);
            }
          } else {
            PlayerState2.enterStage(skill.state.id);
            GameCanvas.instance.showMessage("装备" + PlayerState2.currentStage.state.name, (byte) 0, (byte) 2,
                false);
          }
          break;
        case 1:
          if (skill.state.level >= skill.state.maxLevel) {
            GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
            break;
          }
          state = 16;
          break;
        case 2:
          showTabItem();
          state = -14;
          break;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 3;
    }
  }

  // Two-option dialog: UP/DOWN move the cursor, option 0 opens the upgrade, option 1 goes back.
  public void updatePetUpgradeOption() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isUpHeld()) {
      // The cursor wraps over the two options, 0 and 1.
      cursorCol = wrapIndex(cursorCol, 1, -1);
    } else if (GameCanvas.isDownHeld()) {
      cursorCol = wrapIndex(cursorCol, 1, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      switch (cursorCol) {
        case 0:
          if (skill.state.level >= skill.state.maxLevel) {
            GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
            break;
          }
          state = 16;
          break;
        case 1:
          state = 13;
          break;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 3;
    }
  }

  // Upgrade confirm: spend gold to level up, or offer to buy when short of gold.
  public void updatePetUpgrade() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (skill.state.level >= skill.state.maxLevel) {
        GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
        return;
      }
      // The cost is expThreshold. On success the tooltip is rebuilt and the message names the new
      // rank.
      if (GameCanvas.bag.gold >= skill.state.expThreshold) {
        GameCanvas.bag.gold -= skill.state.expThreshold;
        skill.levelUp();
        showPassiveSkill(skill, 0);
        state = 13;
        // Same rank math as drawPetPanel. Level 47 gives tens 4, stage 1, rank index 1 and 7
        // stars; from level 120 the stars are 10 and tens is capped at 11.
        int tier = skill.state.level / 10;
        if (tier >= 12) tier = 11;
        int stage = tier / 3;
        int stars = skill.state.level % 10;
        int rank = new int[] { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2 }[tier];
        String[] ranks = { "低", "中", "高" };
        if (skill.state.level >= 120) stars = 10;
        if (stars == 0)
          GameCanvas.instance.showMessage("升级成功!提升到" + elementNames[stage] + "阶" + ranks[rank] + "级",
              (byte) 0, (byte) 0, false);
        else
          GameCanvas.instance.showMessage(
              "升级成功!提升到" + elementNames[stage] + "阶" + ranks[rank] + "级" + stars + "星", (byte) 0, (byte) 0,
              false);
      } else if (GameCanvas.canAutoBuy) {
        try {
          GameCanvas.instance.showChoiceDialog("金钱不足!是否购买?", yesNoOptions, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        GameCanvas.instance.showMessage("金钱不足", (byte) 0, (byte) 0, false);
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 13;
    }
  }

  // Bag: RIGHT/FIRE switch tabs, confirm opens the tab's items, back returns to the menu.
  public void updateBagTabs() {
    if (GameCanvas.isRightHeld()) {
      // Three tabs, indices 0 to 2. Each switch rebuilds the tooltip and cursor count for the new
      // tab.
      bagTab = wrapIndex(bagTab, tabNames.length - 1, -1);
      showBagItem();
    } else if (GameCanvas.isFireHeld()) {
      bagTab = wrapIndex(bagTab, tabNames.length - 1, 1);
      showBagItem();
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      // Refresh first so bagChooser.count reflects this tab before it is checked.
      showBagItem();
      if (bagChooser.count > 0)
        state = 20;
      else
        GameCanvas.instance.showMessage("物品栏为空", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      tooltip = null;
      state = 0;
      if (canReturn) GameCanvas.instance.setFlying(canReturn);
    }
  }

  // Feed tabs: RIGHT/FIRE switch tabs, confirm opens the tab's items, back returns to the entry.
  public void updateFeedTabs() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isRightHeld()) {
      // tabNames.length - 2 is 1, so the feed tabs wrap over two entries, matching itemTabNames.
      feedTarget = wrapIndex(feedTarget, tabNames.length - 2, -1);
      showTabItem();
    } else if (GameCanvas.isFireHeld()) {
      feedTarget = wrapIndex(feedTarget, tabNames.length - 2, 1);
      showTabItem();
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      showTabItem();
      if (petItems.count > 0)
        state = 15;
      else
        GameCanvas.instance.showMessage("物品栏为空", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      // Going back to the action list restores the passive-skill tooltip.
      tooltip = null;
      state = 13;
      showPassiveSkill(skill, 0);
    }
  }

  // Bag item list: confirm opens the use dialog (not for the third tab), back returns to the tabs.
  public void updateBagItems() {
    bagChooser.update();
    showBagItem();
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      // Items on tab 2 can be viewed but not used.
      if (bagTab != 2)
        state = 21;
      else
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
    } else if (Screen.consumeKey(10, true)) {
      state = 4;
    }
  }

  // Feed item list: confirm prepares the chosen item for feeding, back returns to the feed tabs.
  public void updateFeedItems() {
    // Move the cursor and refresh the selection before confirm is handled, so confirm acts on the
    // highlighted item.
    petItems.update();
    showTabItem();
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      // A maxed card refuses feeding before any item is chosen.
      if (skill.state.level >= skill.state.maxLevel) {
        GameCanvas.instance.showMessage("等级已满", (byte) 0, (byte) 0, false);
        return;
      }
      // Confirm builds the feed hint for tab 0 or the level tip for tab 1, then opens the
      // confirmation (state -15).
      if (feedTarget != 2) {
        try {
          showTabItem();
          if (feedTarget == 0)
            showFeedHint();
          else if (feedTarget == 1)
            showItemLevel(selectedItem, 1);
          state = -15;
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        GameCanvas.instance.showMessage("无法使用!", (byte) 0, (byte) 0, false);
      }
    } else if (Screen.consumeKey(10, true)) {
      showTabItem();
      state = -14;
    }
  }

  // Feed: consume one item of the selected tab and turn a quarter of its value into experience.
  // When the tab runs empty, report it and return to the feed tabs.
  public void onFeedPet() {
    Skill skill = (Skill) GameCanvas.removedUnits.elementAt(selectedSlot);
    if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      if (feedTarget == 0 && !GameCanvas.bag.partitionStock()[feedTarget].isEmpty()) {
        // Feed value is a quarter of the price; for example, price 100 gives 25. One item is
        // removed before the experience is added.
        short exp = (short) (selectedEquip.item.price / 4);
        GameCanvas.bag.addItem(selectedEquip.item, -1);
        // addExp reports how many levels were gained; a message appears only when at least one
        // was.
        int gained = skill.addExp(exp);
        if (gained > 0)
          GameCanvas.instance
              .showMessage(skill.state.name + "提升了" + gained + "级", (byte) 0, (byte) 2, false);
      } else if (feedTarget == 1 && !GameCanvas.bag.partitionStock()[feedTarget].isEmpty()) {
        short exp = (short) (selectedItem.item.price / 4);
        GameCanvas.bag.addResource(selectedItem.item, -1);
        int gained = skill.addExp(exp);
        if (gained > 0)
          GameCanvas.instance
              .showMessage(skill.state.name + "提升了" + gained + "级", (byte) 0, (byte) 2, false);
      }
      // An emptied tab returns to the tab picker. Otherwise the selection is refreshed for the
      // next feed.
      if (GameCanvas.bag.partitionStock()[feedTarget].isEmpty()) {
        GameCanvas.instance.showMessage("没有可以喂养的物品", (byte) 0, (byte) 2, false);
        state = -14;
      } else {
        showTabItem();
        state = 15;
      }
    } else if (Screen.consumeKey(10, true)) {
      showTabItem();
      state = 15;
    }
  }

  // Use/cancel dialog of a bag item: UP/DOWN move the cursor, 使用 goes on to state 22.
  public void updateBagUseOption() {
    // Up and down wrap over the two options; confirm on option 0 goes to target selection (state
    // 22) and option 1 back to the list.
    if (GameCanvas.isUpHeld()) {
      hintValue = wrapIndex(hintValue, useCancelOptions.length - 1, -1);
    } else if (GameCanvas.isDownHeld()) {
      hintValue = wrapIndex(hintValue, useCancelOptions.length - 1, 1);
    } else if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true)) {
      switch (hintValue) {
        case 0:
          state = 22;
          break;
        case 1:
          state = 20;
          break;
        default:
          break;
      }
    } else if (Screen.consumeKey(10, true)) {
      state = 20;
    }
  }

    /** Applies the selected bag item to the chosen party member. */
    public void useItem() {
        // Last party index, the wrap limit for the target.
        int n = GameCanvas.party.size() - 1;

        if (GameCanvas.isRightHeld()) {
            arrowOffset = wrapIndex(arrowOffset, n, -1);
        } else if (GameCanvas.isFireHeld()) {
            arrowOffset = wrapIndex(arrowOffset, n, 1);
        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 20;
            }
        } else if (arrowOffset < GameCanvas.party.size()) {
            PlayerState2 activeChar = (PlayerState2) GameCanvas.party.elementAt(arrowOffset);
            // The checks run in order and the first match decides: permanent stat gain, HP
            // restore, MP restore, other use effect, revival, otherwise refused.
            if (hasPositiveStats(selectedEquip)) {
                // A stat item is refused if any stat it raises already has tier plus item gains at
                // its cap: 9999 for attack and defense, 99999 for HP and MP, 100 for crit and
                // dodge.
                if ((selectedEquip.item.attackGain <= 0 || activeChar.tierAttackGain + activeChar.itemAttackGain < 9999) &&
                        (selectedEquip.item.defenseGain <= 0 || activeChar.tierDefenseGain + activeChar.itemDefenseGain < 9999) &&
                        (selectedEquip.item.hpGain <= 0 || activeChar.tierHpGain + activeChar.itemHpGain < 99999) &&
                        (selectedEquip.item.mpGain <= 0 || activeChar.tierMpGain + activeChar.itemMpGain < 99999) &&
                        (selectedEquip.item.critGain <= 0 || activeChar.tierCritGain + activeChar.itemCritGain < 100) &&
                        (selectedEquip.item.dodgeGain <= 0 || activeChar.tierDodgeGain + activeChar.itemDodgeGain < 100)
                ) {
                    // When applyBuff returns true the dialog stays on the same target. When it
                    // returns false, the tab is refreshed and the list (state 20) shown again.
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                        activeChar.recomputeStats();
                    }
                    else {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                        activeChar.recomputeStats();
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u5C5E\u6027\u5DF2\u6EE1\u65E0\u6CD5\u4F7F\u7528", (byte) 0, (byte) 0, false);
                }
            } else if (restoresHp(selectedEquip)) {
                // Healing is refused for a member at full HP.
                if (activeChar.hp < activeChar.maxHp) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                    } else {
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u4E0D\u9700\u8981\u4F7F\u7528\u8FD9\u4EF6\u7269\u54C1", (byte) 0, (byte) 0, false);
                }
            } else if (restoresMp(selectedEquip)) {
                // MP restore is refused for a member at full MP.
                if (activeChar.mp < activeChar.maxMp) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                    } else {
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u4E0D\u9700\u8981\u4F7F\u7528\u8FD9\u4EF6\u7269\u54C1", (byte) 0, (byte) 0, false);
                }
            } else if (hasUseEffect(selectedEquip)) {
                if (activeChar.applyBuff(selectedEquip)) {
                    GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                }
                else {
                    showBagItem();
                    state = 20;
                }
            } else if (selectedEquip.item.revives) {
                // revival items only work on fallen members
                if (activeChar.hp <= 0) {
                    if (activeChar.applyBuff(selectedEquip)) {
                        GameCanvas.instance.showMessage(activeChar.template.name + "\u4F7F\u7528\u4E86" + selectedEquip.item.name, (byte) 0, (byte) 0, false);
                    }
                    else {
                        showBagItem();
                        state = 20;
                    }
                } else {
                    GameCanvas.instance.showMessage("\u65E0\u6CD5\u4F7F\u7528!", (byte) 0, (byte) 0, false);
                }
            } else {
                GameCanvas.instance.showMessage("\u65E0\u6CD5\u4F7F\u7528!", (byte) 0, (byte) 0, false);
            }
        }

    }

    /**
     * Cultivation list (state 27). Back closes the menu. Confirm needs enough bag.score for the
     * next level's qiCost and the first list entry selected, then shows that level's text for
     * confirmation (state 28).
     */
    public void updateCultivationSelect() {
        PlayerState2 leader = (PlayerState2) GameCanvas.party.elementAt(0);
        // colorSlider is set here, because state 27 is entered only while a later level exists,
        // and buildCultivationList then has entries.
        colorSlider.update();
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                releaseImages();
                active = true;
            }
        } else if (leader.selectedIndex < GameCanvas.quickSlots.length) {
            if (GameCanvas.bag.score >= GameCanvas.quickSlots[leader.selectedIndex + 1].qiCost) {
                // Only the first entry, the very next level, can be chosen; picking another names
                // the first entry in the message.
                if (colorSlider.getCursor() == 0) {
                    showMessage(GameCanvas.instance.getStatText(leader.selectedIndex + 1), 1);
                    state = 28;
                } else {
                    GameCanvas.instance.showMessage(new StringBuffer().append("\u8bf7\u5148\u4fee\u884c").append(colorSlider.getItem(0)).toString(),
                            (byte) 0, (byte) 0, false);
                }
            } else {
                GameCanvas.instance.showMessage("\u6f5c\u80fd\u4e0d\u8db3!", (byte) 0, (byte) 0, false);
            }
        } else {
            showMessage("\u606d\u559c\u60a8\uff0c\u4fee\u4e3a\u5df2\u7ecf\u4fee\u70bc\u81f3\u6700\u9ad8\uff0c\u60a8\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b!",
                    1);
            state = 29;
        }
    }

    /**
     * Confirm raises the leader one level, pays its qiCost from bag.score, adds its bonus, and
     * rebuilds the list and labels. Back returns to the list, or closes the menu at the top level.
     */
    public void updateCultivationConfirm() {
        PlayerState2 leader = (PlayerState2) GameCanvas.party.elementAt(0);
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                if (leader.selectedIndex < GameCanvas.quickSlots.length - 1) {
                    state = 27;
                } else {
                    active = true;
                }
            }
        } else if (leader.selectedIndex < GameCanvas.quickSlots.length - 1) {
            // The index moves first, so the cost and bonus are those of the level just reached.
            // For example, from 3 the leader pays quickSlots[4].qiCost.
            leader.selectedIndex++;
            GameCanvas.bag.score -= GameCanvas.quickSlots[leader.selectedIndex].qiCost;
            leader.addItemBonus(leader.selectedIndex);
            leader.recomputeStats();
            buildCultivationList();
            updateLevelLabels();
            // While later levels remain the list reopens; the top level shows the final notice
            // (state 29).
            if (leader.selectedIndex < GameCanvas.quickSlots.length - 1) {
                state = 27;
                GameCanvas.instance.showMessage("\u4fee\u70bc\u6210\u529f!", (byte) 0, (byte) 0, false);
            } else {
                showMessage("\u606d\u559c\u60a8\uff0c\u4fee\u4e3a\u5df2\u7ecf\u4fee\u70bc\u81f3\u6700\u9ad8\uff0c\u60a8\u5df2\u7ecf\u6210\u4e3a\u4e00\u4ee3\u9ad8\u624b!",
                        1);
                state = 29;
            }
        }
    }

    /**
     * Any confirm or back key closes the menu.
     */
    public void updateNotice() {
        if (GameCanvas.isLeftHeld() || Screen.consumeKey(9, true) || Screen.consumeKey(10, true)) {
            active = true;
        }
    }

    /**
     * Saves into the slot under the list cursor, reports it, and returns to the system menu.
     */
    public void updateSaveSlots() {
        GameCanvas.instance.listMenu.update();
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 6;
            }
        } else {
            GameCanvas.instance.saveGame(GameCanvas.instance.listMenu.getCursor());
            GameCanvas.instance.showMessage("\u4fdd\u5b58\u6210\u529f\uff01", (byte) 0, (byte) 0, false);
            state = 6;
        }
    }

    /**
     * Loads only a slot whose record exists. A successful load also releases the images and closes
     * the menu.
     */
    public void updateLoadSlots() {
        GameCanvas.instance.listMenu.update();
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 6;
            }
        } else {
            if (GameCanvas.instance.recordExists[GameCanvas.instance.listMenu.getCursor()]) {
                GameCanvas.instance.startGame(GameCanvas.instance.listMenu.getCursor());
                releaseImages();
                active = true;
            } else {
                GameCanvas.instance.showMessage("\u65e0\u8bb0\u5f55\uff01", (byte) 0, (byte) 0, false);
            }
            state = 6;
        }
    }

    /** Volume setting: steps of 20 between 0 and 100, wrapping at the ends. */
    public void updateVolume() {
        // Remember the old volume so playback is touched only when it changes.
        int oldVolume = GameCanvas.instance.musicVolume;
        if (GameCanvas.isRightHeld()) {
            // Example: 0 going down wraps to 100, 100 going up wraps to 0, and 40 going down gives
            // 20.
            if (GameCanvas.instance.musicVolume == 0) {
                GameCanvas.instance.musicVolume = 100;
            } else {
                GameCanvas.instance.musicVolume -= 20;
                if (GameCanvas.instance.musicVolume < 0) {
                    GameCanvas.instance.musicVolume = 0;
                }
            }
        } else if (GameCanvas.isFireHeld()) {
            if (GameCanvas.instance.musicVolume == 100) {
                GameCanvas.instance.musicVolume = 0;
            } else {
                GameCanvas.instance.musicVolume += 20;
                if (GameCanvas.instance.musicVolume > 100) {
                    GameCanvas.instance.musicVolume = 100;
                }
            }
        }
        // Music stops at volume 0 and resumes on any other changed value.
        if (oldVolume != GameCanvas.instance.musicVolume) {
            if (GameCanvas.instance.musicVolume == 0) {
                GameCanvas.instance.stopMusic();
            } else {
                GameCanvas.instance.resumeMusic();
            }
        }
        if (Screen.consumeKey(10, true)) {
            state = 6;
        }
    }

    /**
     * Confirm enters the quest list (state 23) with the current quest's tooltip; back returns to
     * the bottom bar.
     */
    public void updateQuestMenu() {
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                state = 0;
                if (canReturn) {
                    GameCanvas.instance.setFlying(canReturn);
                }
            }
        } else {
            showQuest();
            state = 23;
        }
    }

    public void updateQuestList() {
        itemList.update();
        // itemPage follows the list cursor and the tooltip is rebuilt on every call; only back
        // leaves the list.
        itemPage = itemList.getCursor();
        showQuest();
        if (Screen.consumeKey(10, true)) {
            state = 5;
        }
    }

    /** Shop: switches between the buy tab (0) and the sell tab (1). */
    public void updateShopTabs() {
        if (GameCanvas.isRightHeld()) {
            // Switching tabs rebuilds entryList: the kind's templates on the buy tab, the bag's
            // contents on the sell tab. displayValue stays at full price here because state is
            // still 35.
            offsetX = wrapIndex(offsetX, 1, -1);
            if (offsetX == 0) {
                collectMatchingItems((byte) actionParam);
                showEntry();
            } else if (collectAllItems()) {
                showEntry();
            }
        } else if (GameCanvas.isFireHeld()) {
            offsetX = wrapIndex(offsetX, 1, 1);
            if (offsetX == 0) {
                collectMatchingItems((byte) actionParam);
                showEntry();
            } else if (collectAllItems()) {
                showEntry();
            }
        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                entryList.removeAllElements();
                // Leaving clears the list and the background flag, then closes the menu.
                backgroundDrawn = false;
                active = true;
            }
        } else {
            switch (offsetX) {
                case 0:
                    // Quantity always starts at 1. State is set before showEntry so the sell price
                    // gets divided.
                    factorB = 1;
                    state = 36;
                    showEntry();
                    break;
                case 1:
                    if (collectAllItems()) {
                        factorB = 1;
                        state = 37;
                        showEntry();
                        break;
                    }
                    GameCanvas.instance.showMessage("\u6ca1\u6709\u7269\u54c1\u53ef\u4ee5\u51fa\u552e", (byte) 0, (byte) 0, false);
                    break;
                default:
                    break;
            }
        }
    }

    public void updateBuyList() {
        detailScrollBar.update();
        showEntry();
        // Carried count of the selected template; buying is blocked at 99.
        int carried = 0;
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                state = 35;
            }
        } else {
            Object entry = getSelectedEntry();
            if (entry instanceof ItemStack) {
                carried = GameCanvas.bag.getItemCount(((ItemStack) entry).item);
            } else if (entry instanceof ShopItem) {
                carried = GameCanvas.bag.getResourceCount(((ShopItem) entry).item);
            }
            if (carried >= 99) {
                GameCanvas.instance.showMessage("\u4f60\u65e0\u6cd5\u643a\u5e26\u66f4\u591a", (byte) 0, (byte) 0, false);
            } else {
                state = 38;
            }
        }
    }

    /** Buy quantity: up/down change the tens or units digit chosen with left/right. */
    public void updateBuyQuantity() {
        int carried = 0;
        Object entry = getSelectedEntry();
        if (entry instanceof ItemStack) {
            carried = GameCanvas.bag.getItemCount(((ItemStack) entry).item);
        } else if (entry instanceof ShopItem) {
            carried = GameCanvas.bag.getResourceCount(((ShopItem) entry).item);
        }
        // Up raises the tens or units digit so that carried plus quantity never passes 99. For
        // example, with 23 carried the units digit can reach 76 and the tens step stops at 70.
        if (GameCanvas.isUpHeld()) {
            if (answerOffset == 0) {
                if (factorB < 90 - carried / 10 * 10) {
                    factorB += 10;
                }
                if (factorB > 90 - carried / 10 * 10) {
                    factorB = 90 - carried / 10 * 10;
                }
            } else if (answerOffset == 1 && factorB < 99 - carried) {
                factorB++;
            }
        } else if (GameCanvas.isDownHeld()) {
            // Down keeps the quantity at least 1; the tens step works only above 10.
            if (answerOffset == 0) {
                if (factorB > 10) {
                    factorB -= 10;
                }
            } else if (answerOffset == 1 && factorB > 1) {
                factorB--;
            }
        } else if (GameCanvas.isRightHeld()) {
            answerOffset = wrapIndex(answerOffset, 1, -1);
        } else if (GameCanvas.isFireHeld()) {
            answerOffset = wrapIndex(answerOffset, 1, 1);
        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                factorB = 1;
                state = 36;
            }
        } else if (GameCanvas.bag.gold >= displayValue * factorB) {
            if (entry instanceof ItemStack) {
                GameCanvas.bag.addItem(((ItemStack) entry).item, factorB);
            } else if (entry instanceof ShopItem) {
                GameCanvas.bag.addResource(((ShopItem) entry).item, factorB);
            }
            GameCanvas.bag.gold -= displayValue * factorB;
            displayValue = 0;
            factorB = 1;
            GameCanvas.instance.showMessage("\u8d2d\u4e70\u6210\u529f", (byte) 0, (byte) 0, false);
            state = 36;
        } else if (GameCanvas.canAutoBuy) {
            try {
                GameCanvas.instance.showChoiceDialog("\u91d1\u94b1\u4e0d\u8db3!\u662f\u5426\u8d2d\u4e70?", yesNoOptions, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GameCanvas.instance.showMessage("\u91d1\u94b1\u4e0d\u8db3", (byte) 0, (byte) 0, false);
        }
    }

    /**
     * Sell list (state 37): the cursor and tip follow the selection, and confirm opens the
     * quantity dialog (state 39).
     */
    public void updateSellList() {
        detailScrollBar.update();
        showEntry();
        if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                tooltip = null;
                state = 35;
            }
        } else {
            state = 39;
        }
    }

    public void updateSellQuantity() {
        int carried = 0;
        Object entry = getSelectedEntry();
        if (entry instanceof ItemStack) {
            carried = GameCanvas.bag.getItemCount(((ItemStack) entry).item);
        } else if (entry instanceof ShopItem) {
            carried = GameCanvas.bag.getResourceCount(((ShopItem) entry).item);
        }
        // The quantity stays between 1 and the carried count. For example, with 37 carried the
        // tens step works below 30 (5, 15, 25, 35) and the units digit goes up to 37.
        if (GameCanvas.isUpHeld()) {
            if (answerOffset == 0) {
                if (factorB < carried / 10 * 10) {
                    factorB += 10;
                    if (factorB > carried) {
                        factorB = carried;
                    }
                }
            } else if (answerOffset == 1 && factorB < carried) {
                factorB++;
            }
        } else if (GameCanvas.isDownHeld()) {
            if (answerOffset == 0) {
                if (factorB > 10) {
                    factorB -= 10;
                }
            } else if (answerOffset == 1 && factorB > 1) {
                factorB--;
            }
        } else if (GameCanvas.isRightHeld()) {
            answerOffset = wrapIndex(answerOffset, 1, -1);
        } else if (GameCanvas.isFireHeld()) {
            answerOffset = wrapIndex(answerOffset, 1, 1);
        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                factorB = 1;
                state = 37;
            }
        } else {
            // Removes the quantity, pays displayValue (a tenth of the price) per item, then reads
            // the entry's count to see what is left.
            int remaining = 0;
            if (entry instanceof ItemStack) {
                GameCanvas.bag.addItem(((ItemStack) entry).item, -factorB);
                remaining = ((ItemStack) entry).count;
            } else if (entry instanceof ShopItem) {
                GameCanvas.bag.addResource(((ShopItem) entry).item, -factorB);
                remaining = ((ShopItem) entry).count;
            }
            GameCanvas.bag.gold += displayValue * factorB;
            if (remaining > 0) {
                factorB = 1;
                GameCanvas.instance.showMessage("\u51fa\u552e\u6210\u529f", (byte) 0, (byte) 0, false);
                state = 37;
            } else {
                // the stack is sold out: drop it from the list
                entryList.removeElementAt(detailScrollBar.getIndex());
                // Shrink the cursor to the shorter list before showing the next entry.
                detailScrollBar.setCount(entryList.size());
                showEntry();
                GameCanvas.instance.showMessage("\u51fa\u552e\u6210\u529f", (byte) 0, (byte) 0, false);
                displayValue = 0;
                factorB = 1;
                if (entryList.isEmpty()) {
                    state = 35;
                } else {
                    state = 37;
                }
            }
        }
    }

    public void updateSystemMenu() {
        if (GameCanvas.isUpHeld()) {
            scrollPos = wrapIndex(scrollPos, mainMenuItems.length - 1, -1);
        } else if (GameCanvas.isDownHeld()) {
            scrollPos = wrapIndex(scrollPos, mainMenuItems.length - 1, 1);
        } else if (!GameCanvas.isLeftHeld() && !Screen.consumeKey(9, true)) {
            if (Screen.consumeKey(10, true)) {
                state = 0;
                if (canReturn) {
                    GameCanvas.instance.setFlying(canReturn);
                }
            }
        } else {
            // Save and load are refused while GameCanvas.instance.paused is set. Otherwise both
            // build a three-slot list of record name and time, or the empty label, and open state
            // 30 or 31.
            switch (scrollPos) {
                case 0:
                case 1:
                    if (!GameCanvas.instance.paused) {
                        String[] slotTexts = new String[3];
                        for (int slot = 0; slot < 3; slot++) {
                            if (GameCanvas.instance.recordExists[slot]) {
                                slotTexts[slot] = new StringBuffer().append(GameCanvas.instance.recordNames[slot]).append(" (").append(GameCanvas.instance.recordTimes[slot])
                                        .append(")").toString();
                            } else {
                                slotTexts[slot] = GameCanvas.emptyLabel;
                            }
                        }
                        int rowHeight = Screen.largeFont.getHeight() + 5;
                        // Shared list, read by updateSaveSlots, updateLoadSlots and drawDialog.
                        GameCanvas.instance.listMenu = new ScrollMenu(slotTexts, Screen.clipW - 50, rowHeight, 3, Screen.largeFont);
                        if (scrollPos == 0) {
                            state = 30;
                            break;
                        }
                        if (scrollPos == 1) {
                            state = 31;
                        }
                        break;
                    }
                    GameCanvas.instance.showMessage("\u5728\u865a\u7a7a\u5883\u4e2d\u65e0\u6cd5\u4f7f\u7528\u6b64\u529f\u80fd", (byte) 0,
                            (byte) 0, false);
                    break;
                case 2:
                    state = 32;
                    break;
                case 3:
                    {
                        // Help text box for state 33, 166 pixels wide with a 168-pixel viewport.
                        int textWidth = 166;
                        int textHeight = 168;
                        GameCanvas.instance.optionMenu = new TextBox("\u300a\u6e38\u620f\u4ecb\u7ecd\u300b\n\u8fd9\u91cc\u6ca1\u6709\u7eda\u4e3d\u7684\u9b54\u6cd5\uff0c\u53ea\u6709\u9187\u539a\u7684\u6597\u6c14\uff0c\u5728\u8fd9\u4e2a\u6597\u6cd5\u7684\u5927\u9646\u4e0a\uff0c\u5929\u624d\u5c11\u5e74\u7684\u9668\u843d\uff0c\u53d7\u5c3d\u4fae\u8fb1\uff0c\u4ed6\u80fd\u5426\u91cd\u62fe\u4fe1\u5fc3\uff0c\u5728\u4f73\u4eba\u76f8\u4f34\uff0c\u7ec6\u5fc3\u5475\u62a4\u548c\u9f13\u52b1\u4e0b\uff0c\u518d\u6b21\u521b\u9020\u8f89\u714c\uff0c\u6210\u4e3a\u5929\u4e0b\u7b2c\u4e00\uff0c\u62ff\u56de\u5c5e\u4e8e\u81ea\u5df1\u5e94\u5f97\u7684\u4e1c\u897f\u5462\uff1f\u66f4\u591a\u7cbe\u5f69\u6545\u4e8b\uff0c\u5c3d\u5728\u300a\u8bdb\u795e-\u6597\u7834\u82cd\u7a79\u300b\u3002\n\u300a\u6e38\u620f\u8bf4\u660e\u300b\n\u672c\u6e38\u620f\u91c7\u7528\u4f20\u7edfRPG\u6218\u6597\u5f62\u5f0f\uff0c\u901a\u8fc7\u4e3b\u89d2\u81ea\u5df1\u7684\u52aa\u529b\uff0c\u6700\u7ec8\u53d6\u56de\u7b2c\u4e00\u7684\u4f4d\u7f6e\uff0c\u6253\u8d25\u4e86\u53f8\u5f92\u5a49\u513f\u3002\n\u300a\u6e38\u620f\u5e2e\u52a9\u300b\n\u79fb\u52a8\uff1a\u65b9\u5411\u952e\u53ca2,4,6,8\u952e\nNPC\u5bf9\u8bdd\uff1a\u786e\u8ba4\u952e\u53ca5\u952e\n\u83dc\u5355\uff0c\u786e\u8ba4\uff1a\u5de6\u8f6f\u952e\n\u8fd4\u56de\uff0c\u8fdb\u5165\u5546\u573a\uff1a\u53f3\u8f6f\u952e\n\u98de\u884c\uff1a1\u952e\n\u67e5\u770b\u4efb\u52a1\uff1a7\u952e\n0\u952e\uff1a\u6597\u6c14\u70bc\u4f53",
                                textWidth, Screen.largeFont, defaultStyle, (byte) 1);
                        GameCanvas.instance.optionMenu.setViewport(textHeight, Screen.largeFont.getHeight(), 1);
                        state = 33;
                        break;
                    }
                case 4:
                    state = 34;
                    break;
                default:
                    break;
            }
        }
    }

    /** Groups the equipment by set id and returns the bonuses of the matching set table entries. */
    public int[] computeSetBonuses(EquipDef[] equipment) {
        // Working copies: set ids with -1 for empty slots, and for each group its id and piece
        // count.
        int[] setIds = new int[equipment.length];
        int[] groupCounts = new int[equipment.length];
        int[] groupIds = new int[equipment.length];
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] != null) {
                setIds[i] = equipment[i].setId;
            } else {
                setIds[i] = -1;
            }
            groupCounts[i] = 0;
            groupIds[i] = -1;
        }
        int group = 0;
        int consumed = 0;
        // Each pass takes the first id left, counts and clears every slot with that id, and stops
        // once all are -1. For example, ids 2, 2, -1, 5, 2 give group 0 (id 2, count 3), then
        // group 1 (id 5, count 1).
        do {
            consumed = 0;
            int currentId = 0;
            for (int j = 0; j < setIds.length; j++) {
                if (setIds[j] != -1) {
                    currentId = setIds[j];
                    break;
                }
            }
            for (int j = 0; j < setIds.length; j++) {
                if (currentId == setIds[j]) {
                    groupIds[group] = setIds[j];
                    groupCounts[group]++;
                    setIds[j] = -1;
                }
            }
            for (int j = 0; j < setIds.length; j++) {
                if (setIds[j] == -1) {
                    consumed++;
                }
            }
            group++;
        } while (consumed < setIds.length);
        int[] bonuses = new int[8];
        // Each group adds every comboTemplate whose categoryId and level equal its id and count
        // into eight sums, in the order bonusA to flagC. Groups with no matching template add
        // nothing.
        for (int g = 0; g < groupIds.length; g++) {
            if (groupIds[g] != -1) {
                for (int t = 0; t < GameCanvas.comboTemplates.length; t++) {
                    if (groupIds[g] == GameCanvas.comboTemplates[t].categoryId && groupCounts[g] == GameCanvas.comboTemplates[t].level) {
                        bonuses[0] += GameCanvas.comboTemplates[t].bonusA;
                        bonuses[1] += GameCanvas.comboTemplates[t].bonusB;
                        bonuses[2] += GameCanvas.comboTemplates[t].bonusC;
                        bonuses[3] += GameCanvas.comboTemplates[t].bonusD;
                        bonuses[4] += GameCanvas.comboTemplates[t].bonusE;
                        bonuses[5] += GameCanvas.comboTemplates[t].flagA;
                        bonuses[6] += GameCanvas.comboTemplates[t].flagB;
                        bonuses[7] += GameCanvas.comboTemplates[t].flagC;
                    }
                }
            }
        }
        return bonuses;
    }

    /** Moves an index by the given step, wrapping between 0 and max. */
    private int wrapIndex(int idx, int max, int direction) {
        // max is the last valid index, inclusive. For example, wrapIndex(0, 4, -1) gives 4 and
        // wrapIndex(4, 4, 1) gives 0. Callers pass a direction of -1 or 1.
        int next = idx + direction;
        if (direction < 0) {
            if (next < 0) {
                next = max;
            }
        } else if (next > max) {
            next = 0;
        }
        return next;
    }
}
