package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameMenu {
    public boolean active;

    public static int screenWidth;
    public static int screenHeight;
    public static int panelWidth;
    public static int height;
    public static final int configValue = GameConfig.instance.getValue();
    public ResourcePack hud;

    public static final short[] thresholds = {3000, 5000};

    public static final String[] attributeNames = {"血", "蓝", "攻击", "防御", "闪避", "暴击"};

    public static final String[] mainMenuItems = {"保存游戏", "读取进度", "游戏设置", "游戏帮助", "回主菜单"};
    public static final String[] statLabels = {"等级", "血", "攻", "防", "闪", "暴"};
    public static final String[] equipSlotNames = {"武", "防", "饰", "帽", "鞋"};
    public static final String[] equipSuffixes = {"器", "具", "品", "子", "子"};
    public static final String[] tabNames = {"物品", "特殊", "任务"};
    public static final String[] itemTabNames = {"物品", "装备"};
    public static final String[] upgradeOptions = {"升级", "取消"};
    public static final String[] useOptions = {"使用", "升级", "取消"};
    public static final String[] useCancelOptions = {"使用", "取消"};
    public static final String[] levelLabels = {"你正处于：", "下一级别：", "升级需潜能："};
    public static final String[] gemLabels = {"二件:", "三件:", "四件:"};
    public static final String[] attributeNames2 = {"生命", "真气", "攻击力", "防御力", "闪避", "暴击", "敏捷"};
    public static final String[] divineSkillLabels = {"神器技能：", "初阶:", "中阶:", "高阶:"};
    public static final String[] swordSpiritSkillLabels = {"剑灵技能：", "初阶:", "中阶:", "高阶:"};
    public static final String[] skillEffectNames = {"攻击多个目标", "偷窃目标物品", "提升异常抗性", "提升技能攻击", "提升速度"};
    public static final String[] enemyEffectNames = {"使敌人变成动物", "使敌人眩晕", "恢复我方生命", "使敌人混乱", "攻击全部敌人"};
    public static final String[] levelNames = {"（初阶）", "（中阶）", "（高阶）"};
    public static final String[] buySellOptions = {"购买", "出售"};
    public static final String[] fighterRanks = {"斗者", "斗师", "大斗师", "斗灵", "斗王", "斗皇", "斗宗", "斗尊", "斗圣", "斗帝"};
    public static final String[] elementNames = {"黄", "玄", "地", "天"};
    public static final String[] yesNoOptions = {"是", "否"};

    TextBox menuAnimator;
    public int statusValue;
    private String[] infoLines = new String[4];
    private String[] menuItemSlots = new String[4];
    Item selectedItem;
    EquipItem equipItem;
    BagEntry selectedEquip;
    public Image[] iconImages;
    public Image[] barImages;
    private int scrollOffset2;
    private int scrollMax;
    private int menuCursor;
    private int listIndex;
    private int gridIndex;
    Chooser bagCursor;
    public int[] heroStats = new int[6];
    public int[] currentStats;
    public int[] counters = new int[4];
    public String currentTitle;
    ListBox attributeScroll;
    public int experience;
    TextBox messageBox;
    public int selectedIndex3;
    public ButtonPanel[] raiseSprites;
    private int selectedSlot = 0;
    private int cursorRow;
    private int cursorCol;
    private int bagTab;
    Chooser bagChooser;
    private int feedTarget;
    Chooser petItems;
    private int posX;
    private int posY;
    private ListBox itemList;
    public int itemPage;
    private ListBox colorSlider;
    private String[] levelInfoLines = new String[3];
    public static final int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    private int scrollPos;
    public byte state;
    public static final int[] barGradient = {616016, 1872759};
    public static final int[] barColors = {12563239, 14932035};
    public static final int[] backgroundColors = {11351, 933745};
    public static final int[] rankColorsA = {64767, 933745};
    public static final int[] gradeColorsB = {2569663, 11351};
    public static final int[] gradeColors = {0xffffff, 0x5e200, 0x8000af, 0xff6600};
    public static final String[] colorTags = {"<c=ffffff,000000,1>", "<c=05e200,000000,1>", "<c=8000af,000000,1>", "<c=ff6600,000000,1>"};
    public static final TextStyle defaultStyle = new TextStyle(16777215, 0, (byte) 0);
    public static final int[] highlightColors = {9032, 933745};
    public static final int[] selectGradient = {615760, 1872759};
    public int[] layoutSizes = {18, 61, 61, 33};
    public int actionParam;
    public boolean backgroundDrawn;
    private Vector entryList = new Vector();
    Chooser detailScrollBar;
    private int offsetX;
    private int displayValue;
    private int factorB;
    private int tabIndex;
    private Image headerImage;
    private Image frameImage;
    private ButtonPanel titleLabel;
    private ButtonPanel levelDigitFont;
    private Image lv2Image;
    private Image level3Image;
    private Image slotImage;
    private Image equipIconImage;
    private Image systemIconImage;
    private Image shopSeImage;
    private Image numWhiteImage;
    private Image numRedImage;
    private Image numYellowImage;
    private Image numGreenImage;
    private Image xiegangWImage;
    private Image xiegangRImage;
    private Image xiegangYImage;
    private Image xiegangGImage;
    private Image[] characterIcons;
    private Image[] cornerImages;
    private Image wenziImage;
    private Image yinImage;
    private Image fontImage;
    private Image xiaojianImage;
    private Image barImage;
    private Image skillImage;
    private Image beltImage;
    private Image bottomImage;
    private Image checkboxImage;
    private Image zzImage;
    private ButtonPanel[] playerNameLabels;
    byte[] dataBuffer;
    boolean canReturn;

    public GameMenu() {
        screenWidth = 240;
        screenHeight = 320;
        panelWidth = 176;
        height = 208;
        active = true;
    }

    public void startBattle() {
        active = false;
        listIndex = 0;
        gridIndex = 0;
        bagCursor = new Chooser(Game.bag.resources[gridIndex].size(), 2, 5);
        bagChooser = new Chooser(Game.bag.items[0].size(), 3, 5);
        petItems = new Chooser(Game.bag.partitionStock()[0].size() + Game.bag.partitionStock()[1].size(), 3, 5);
        selectedSlot = 0;
        menuAnimator = null;
        refreshStats();
        setCommand(Game.globalList);
        canReturn = Game.instance.player.returnAllowed;
        loadAllImages();
        resetAnim();
        state = 0;
    }

    public void applyAction(int action) {
        active = false;
        listIndex = 0;
        gridIndex = 0;
        bagCursor = new Chooser(Game.bag.resources[gridIndex].size(), 2, 5);
        bagChooser = new Chooser(Game.bag.items[0].size(), 3, 5);
        petItems = new Chooser(Game.bag.partitionStock()[0].size() + Game.bag.partitionStock()[1].size(), 3, 5);

        menuAnimator = null;
        selectedSlot = 0;
        refreshStats();
        canReturn = Game.instance.player.returnAllowed;
        setCommand(Game.globalList);
        loadAllImages();
        resetAnim();
        if (!Game.removedUnits.isEmpty()) {
        }
        // Upgrade screen, unless the leader is already at the highest level
        if (action == 27) {
            if (((PlayerState2) Game.party.elementAt(0)).selectedIndex < Game.quickSlots.length - 1) {
                buildTaskItems();
                updateLevelLabels();
                state = (byte) action;
            } else {
                showMessage("恭喜您，修为已经修炼至最高，您已经成为一代高手!", 1);
                state = 29;
            }
        } else {
            state = (byte) action;
            switch (state) {
                case 2:
                    buildSkillItems();
                    selectSkill();
                    break;
            }
        }
    }

    public void startSkillUse(int param, boolean drawn) {
        active = false;
        this.actionParam = param;
        this.backgroundDrawn = drawn;
        tabIndex = 1;
        loadItemImages();
        collectMatchingItems((byte) this.actionParam);
        state = 35;
    }

    private boolean collectMatchingItems(byte kind) {
        entryList.removeAllElements();
        for (int i = 0; i < Game.gemTemplates.length; i++) {
            Gear gear = Game.gemTemplates[i];
            for (int j = 0; j < gear.kinds.length; j++) {
                if (gear.kinds[j] == kind) {
                    entryList.addElement(new Item(gear, 1));
                }
            }
        }
        for (int i = 0; i < Game.equipTemplates.length; i++) {
            EquipTemplate itemTemplate = Game.equipTemplates[i];
            for (int j = 0; j < itemTemplate.kinds.length; j++) {
                if (itemTemplate.kinds[j] == kind) {
                    entryList.addElement(new BagEntry(itemTemplate, 1));
                }
            }
        }
        if (!entryList.isEmpty()) {
            detailScrollBar = new Chooser(entryList.size(), 3, 6);
            return true;
        }
        return false;
    }

    private boolean collectAllItems() {
        entryList.removeAllElements();
        for (int i = 0; i < Game.bag.resources.length; i++) {
            for (int j = 0; j < Game.bag.resources[i].size(); j++) {
                Item item = (Item) Game.bag.resources[i].elementAt(j);
                entryList.addElement(item);
            }
        }
        for (int i = 0; i < Game.bag.items[0].size(); i++) {
            BagEntry entry = (BagEntry) Game.bag.items[0].elementAt(i);
            entryList.addElement(entry);
        }
        if (!entryList.isEmpty()) {
            detailScrollBar = new Chooser(entryList.size(), 3, 6);
            return true;
        }
        return false;
    }

    public void loadItemImages() {
        hud = Game.instance.resourcePack;
        headerImage = hud.getImage("/biao" + Game.imageExt);
        barImage = hud.getImage("/bar" + Game.imageExt);
        frameImage = hud.getImage("/d" + Game.imageExt);
        lv2Image = hud.getImage("/lv2" + Game.imageExt);
        slotImage = hud.getImage("/itemback" + Game.imageExt);
        systemIconImage = hud.getImage("/systemicon" + Game.imageExt);
        shopSeImage = hud.getImage("/shopse" + Game.imageExt);
        equipIconImage = hud.getImage("/equipicon" + Game.imageExt);
        beltImage = Game.instance.resourcePack.getImage("/yao" + Game.imageExt);
        skillImage = hud.getImage("/jineng" + Game.imageExt);
        checkboxImage = hud.getImage("/qiandai" + Game.imageExt);
        zzImage = hud.getImage("/zz" + Game.imageExt);
        numWhiteImage = hud.getImage("/num_white" + Game.imageExt);
        numRedImage = hud.getImage("/num_red" + Game.imageExt);
        numYellowImage = hud.getImage("/num_yellow" + Game.imageExt);
        numGreenImage = hud.getImage("/num_green" + Game.imageExt);

        xiegangWImage = hud.getImage("/xiegang_w" + Game.imageExt);
        xiegangRImage = hud.getImage("/xiegang_r" + Game.imageExt);
        xiegangYImage = hud.getImage("/xiegang_y" + Game.imageExt);
        xiegangGImage = hud.getImage("/xiegang_g" + Game.imageExt);
        wenziImage = hud.getImage("/wenzi" + Game.imageExt);
        xiaojianImage = hud.getImage("/xiaojian" + Game.imageExt);
        Image[] images1 = {hud.getImage("/biaoti" + Game.imageExt)};
        titleLabel = ButtonPanel.loadFromResource(hud.getBytes("/biaoti.a2"), images1);
    }

    public void loadAllImages() {
        hud = Game.instance.resourcePack;
        yinImage = hud.getImage("/yin" + Game.imageExt);
        headerImage = hud.getImage("/biao" + Game.imageExt);
        barImage = hud.getImage("/bar" + Game.imageExt);
        frameImage = hud.getImage("/d" + Game.imageExt);
        lv2Image = hud.getImage("/lv2" + Game.imageExt);
        level3Image = hud.getImage("/lv3" + Game.imageExt);
        slotImage = hud.getImage("/itemback" + Game.imageExt);

        systemIconImage = hud.getImage("/systemicon" + Game.imageExt);
        shopSeImage = hud.getImage("/shopse" + Game.imageExt);
        equipIconImage = Game.instance.resourcePack.getImage("/equipicon" + Game.imageExt);
        beltImage = Game.instance.resourcePack.getImage("/yao" + Game.imageExt);
        skillImage = hud.getImage("/jineng" + Game.imageExt);
        checkboxImage = hud.getImage("/qiandai" + Game.imageExt);
        zzImage = hud.getImage("/zz" + Game.imageExt);
        numWhiteImage = hud.getImage("/num_white" + Game.imageExt);
        numRedImage = hud.getImage("/num_red" + Game.imageExt);
        numYellowImage = hud.getImage("/num_yellow" + Game.imageExt);
        numGreenImage = hud.getImage("/num_green" + Game.imageExt);
        xiegangWImage = hud.getImage("/xiegang_w" + Game.imageExt);
        xiegangRImage = hud.getImage("/xiegang_r" + Game.imageExt);
        xiegangYImage = hud.getImage("/xiegang_y" + Game.imageExt);
        xiegangGImage = hud.getImage("/xiegang_g" + Game.imageExt);
        wenziImage = hud.getImage("/wenzi" + Game.imageExt);
        xiaojianImage = hud.getImage("/xiaojian" + Game.imageExt);
        iconImages = new Image[6];
        for (int i = 0; i < 6; i++) {
            iconImages[i] = hud.getImage("/pet_option" + i + Game.imageExt);
        }
        barImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            barImages[i] = hud.getImage("/raise_" + i + Game.imageExt);
        }
        characterIcons = new Image[Game.party.size()];
        for (int i = 0; i < characterIcons.length; i++) {
            PlayerState2 player = (PlayerState2) Game.party.elementAt(i);
            characterIcons[i] = hud.getImage("/rolehead_" + player.template.id + Game.imageExt);
        }

        cornerImages = new Image[2];
        for (int i = 0; i < cornerImages.length; i++) {
            cornerImages[i] = hud.getImage("/x" + i + Game.imageExt);
        }
        Image[] images1 = {hud.getImage("/biaoti" + Game.imageExt)};
        titleLabel = ButtonPanel.loadFromResource(hud.getBytes("/biaoti.a2"), images1);
        Image[] images2 = {hud.getImage("/lv" + Game.imageExt), hud.getImage("/lv1" + Game.imageExt), hud.getImage("/dian" + Game.imageExt)};
        levelDigitFont = ButtonPanel.loadFromResource(hud.getBytes("/lv.a2"), images2);

        dataBuffer = new byte[Game.party.size()];
        playerNameLabels = new ButtonPanel[Game.party.size()];
        for (int i = 0; i < Game.party.size(); i++) {
            PlayerState2 player = (PlayerState2) Game.party.elementAt(i);
            playerNameLabels[i] = player.sprite;
        }

        raiseSprites = new ButtonPanel[3];
        for (int i = 0; i < 3; i++) {
            String tags[] = Game.roleCards[i].tags;
            Image[] images = new Image[tags.length];
            for (int j = 0; j < tags.length; j++) {
                images[j] = ImageText.loadImage("/action/" + tags[j] + Game.imageExt);
            }
            final String actionName = Game.roleCards[i].description;
            String path = "/action/" + actionName + ".a2";
            raiseSprites[i] = ButtonPanel.loadFromResource(path, images);
        }

    }

    public void releaseImages() {
        headerImage = null;
        barImage = null;
        frameImage = null;
        slotImage = null;
        systemIconImage = null;
        equipIconImage = null;
        skillImage = null;
        numWhiteImage = null;
        numRedImage = null;
        numYellowImage = null;
        numGreenImage = null;
        xiegangWImage = null;
        xiegangRImage = null;
        xiegangYImage = null;
        xiegangGImage = null;
        wenziImage = null;
        xiaojianImage = null;
        bottomImage = null;
        characterIcons = null;
        cornerImages = null;
        titleLabel = null;
        levelDigitFont = null;
        lv2Image = null;
        level3Image = null;
        playerNameLabels = null;
        fontImage = null;
        raiseSprites = null;
        iconImages = null;
        barImages = null;
    }

    public void updateState() {
        switch (state) {
            case 0:
                if (scrollOffset2 < scrollMax) {
                    scrollOffset2++;
                }
                break;

            case 2:
                if (attributeScroll != null) {
                    attributeScroll.refreshCursor();
                }
                if (menuAnimator != null) {
                    menuAnimator.update();
                }
                break;

            case 4:
                if (bagChooser != null) {
                    bagChooser.update();
                }
                break;

            case 5:
                if (menuAnimator != null) {
                    menuAnimator.update();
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
                itemList.refreshCursor();
                if (menuAnimator != null) {
                    menuAnimator.update();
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
                if (menuAnimator != null) {
                    menuAnimator.update();
                }
                break;

            case 30:
            case 31:
                if (Game.instance.listMenu != null) {
                    Game.instance.listMenu.refreshCursor();
                }
                break;

            case 33:
                Game.instance.optionMenu.update();
                break;

            case 37:
            case 38:
            case 39:
            case 36:
                detailScrollBar.update();
                if (menuAnimator != null) {
                    menuAnimator.update();
                }
                break;

            case 35:
                if (menuAnimator != null) {
                    menuAnimator.update();
                }
                break;
        }
    }

    private void updateLevelLabels() {
        PlayerState2 player = (PlayerState2) Game.party.elementAt(0);
        if (player.selectedIndex == -1) {
            levelInfoLines[0] = "无";
            levelInfoLines[1] = Game.quickSlots[player.selectedIndex + 1].name;
            levelInfoLines[2] = (new StringBuffer()).append("").append(Game.quickSlots[player.selectedIndex + 1].weight).toString();
        } else if (player.selectedIndex < 9) {
            levelInfoLines[0] = Game.quickSlots[player.selectedIndex].name;
            levelInfoLines[1] = Game.quickSlots[player.selectedIndex + 1].name;
            levelInfoLines[2] = (new StringBuffer()).append("").append(Game.quickSlots[player.selectedIndex + 1].weight).toString();
        } else {
            levelInfoLines[0] = Game.quickSlots[9].name;
            levelInfoLines[1] = "无";
            levelInfoLines[2] = "";
        }
    }

    public void useSkill() {

        PlayerState2 player = (PlayerState2) Game.party.elementAt(listIndex);
        if (equipItem.targetCount > 1) {
            for (int j = 0; j < Game.party.size(); j++) {
                ((PlayerState2) Game.party.elementAt(j)).applySkill(equipItem);
            }
            Game.instance.addMessage((new StringBuffer()).append(player.template.title).append("使用了").append(equipItem.name).toString(), (byte) 0, (byte) 0, false);
            player.mp -= equipItem.mpCost;
            selectedIndex3 = 0;
            state = 9;
            return;
        }
        PlayerState2 target = (PlayerState2) Game.party.elementAt(selectedIndex3);
        if (target.hp < target.maxHp) {
            target.applySkill(equipItem);
            player.mp -= equipItem.mpCost;
            Game.instance.addMessage((new StringBuffer()).append(player.template.title).append("使用了").append(equipItem.name).toString(), (byte) 0, (byte) 0, false);
            selectedIndex3 = 0;
            state = 9;
            return;
        } else {
            Game.instance.addMessage("不需要使用这个技能", (byte) 0, (byte) 0, false);
            selectedIndex3 = 0;
            state = 9;
            return;
        }
    }

    public boolean hasPositiveStats(BagEntry entry) {
        if (entry.template.hpBonus <= 0 && entry.template.mpBonus <= 0 && entry.template.attackBonus <= 0 && entry.template.defenseBonus <= 0 && entry.template.dodgeBonus <= 0 && entry.template.critBonus <= 0) {
            return false;
        }
        return true;
    }

    public boolean isEquippable(BagEntry entry) {
        if (entry.template.equipEffect > 0 || entry.template.equipEffectLevel > 0) {
            if (!selectedEquip.template.locked) {
                return true;
            }
        }
        return false;
    }

    public boolean isUsable(BagEntry entry) {
        if (entry.template.useEffect > 0 || entry.template.useEffectLevel > 0) {
            if (!selectedEquip.template.locked) {
                return true;
            }
        }
        return false;
    }


}
