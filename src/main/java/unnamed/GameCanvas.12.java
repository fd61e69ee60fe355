package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {

    public static boolean active;
    boolean active2;
    boolean paused = false;
    boolean paused2 = false;

    public static String TASK_GAINED = "\u83b7\u5f97\uff1a\n";
    public static String TASK_LOST = "\u5931\u53bb\uff1a\n";
    public static String TASK_NEW_SKILL = "\u4e60\u5f97\u6280\u80fd\uff1a\n";
    public static String TASK_REMOVE_SKILL = "\u79fb\u9664\u6280\u80fd\uff1a\n";
    public static String TASK_LEVEL_UP = "\u7b49\u7ea7\u63d0\u5347\uff1a";
    public static String TASK_EXP_GAINED = "\u83b7\u5f97\u7ecf\u9a8c\uff1a";
    public static String TASK_MONEY_GAINED = "\u83b7\u5f97\u94f6\u4e24\uff1a";
    public static String TASK_JOIN_TEAM = "\u52a0\u5165\u961f\u4f0d";
    public static String TASK_LEAVE_TEAM = "\u79bb\u5f00\u961f\u4f0d";
    public static String TASK_MUSIC = "\u97f3\u4e50";
    public static String FLY_STATE_YES = "\u662f";
    public static String[] FIGHTS_NAMES = {
            "\u6597\u8005", "\u6597\u5e08", "\u5927\u6597\u5e08", "\u6597\u7075",
            "\u6597\u738b", "\u6597\u7687", "\u6597\u5b97", "\u6597\u5c0a", "\u6597\u5723", "\u6597\u5e1d"
    };
    public static String[] MAIN_MENU_ITEMS = {
            "\u8bb0\u5f55", "\u8bfb\u53d6", "\u8bbe\u5b9a", "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"
    };
    public static String[][] ITEM_OPTIONS = {
            {"\u66f4\u6362\u88c5\u5907", "\u5378\u4e0b", "\u53d6\u6d88"},
            {"\u5378\u4e0b", "\u53d6\u6d88"}
    };
    public static final TextStyle MENU_DEFAULT_STYLE = new TextStyle(16767630, 3937536, (byte) 1);
    public static final String[] files = {"n_fei"};

    int[] offsets = {-55, -22, -139, 50, 20, 100};
    int counter = 0;

    public boolean isScripted;
    public String message = null;
    public static byte screenState;
    public static byte previousState;
    public String statusText;
    public static Actor currentDialog;
    private byte mode;
    static int cameraX;
    static int cameraY;
    int cursor;
    int[] filterIds;
    boolean isMenuOpen = false;
    public static SkillData[] heroTemplates;
    public static Item[] gemTemplates;
    public static ItemRecord[] attributeBonuses;
    public PlayerState2 player;

    public Image[] images;
    public static Inventory bag;
    public static boolean hasPet;
    public static Vector party = new Vector();
    public String savedText;
    public static boolean isSoundOn;
    public String lastText;
    public int savedX;
    public int savedY;
    public byte savedState;
    public int maxTurns;
    public int pendingAction;
    public boolean isResuming;
    public boolean isInDialog;
    public static byte difficulty;
    int curX;
    int cursorY;
    int selectedIndex3;
    int cursorX;

    public int boxWidth;
    public int lineHeight;
    public int textColor = 16777215;

    int cooldown;
    boolean canFly;
    boolean hasFlag2;
    boolean hasFlag3;
    boolean confirmEnabled;
    boolean hasTarget;
    String targetName;
    public static boolean canAutoBuy;
    boolean isAutoMode;
    public static GameMenu fightScreen;

    public void showPrizeMessage(int itemId, int count, boolean show) {
        Item item = addBagItem(itemId, count);
        if (show && item != null) {
            String msg;
            if (count < 0) {
                msg = TASK_LOST + GameMenu.colorMarkupTags[item.colorIndex] + item.name + "  \u00d7 " + (-count) + "</c>";
            } else {
                msg = TASK_GAINED + GameMenu.colorMarkupTags[item.colorIndex] + item.name + "  \u00d7 " + count + "</c>";
            }
            showMessage(msg, (byte) 0, (byte) 0, false);
            if (!isMenuOpen) {
                pauseScript();
            }
        }
    }

    public void showSkillLearnMessage(int memberId, int skillId, boolean show) {
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        SkillDescriptor skill = findNpc(skillId);
        if (skill != null) {
            member.insertEffect(skill);
        }
        if (show) {
            showMessage(member.profile.name + TASK_NEW_SKILL + skill.name,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void showSkillRemoveMessage(int memberId, int skillId, boolean show) {
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        SkillDescriptor skill = findNpc(skillId);
        if (skill != null) {
            member.removeEffect(skill);
        }
        if (show) {
            showMessage(member.profile.name + TASK_REMOVE_SKILL + skill.name,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void setFighterLevel(int memberId, int level, boolean messageFlag, boolean keepEffectsFlag) {
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        member.addLevels(level, keepEffectsFlag);
        if (messageFlag) {
            showMessage(member.profile.name + TASK_LEVEL_UP + level,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void showLevelUpMessage(int memberId, int exp, boolean show) {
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
            showMessage(member.profile.name + TASK_EXP_GAINED + exp,
                    (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public void resetFighter(int memberId, int slot) {
        PlayerState2 member = findNpcById(memberId);
        if (member == null) {
            return;
        }
        member.resetFromTemplate();
        member.setLevel(slot);
        member.applyInitialEffects();
    }

    public void setFlying(boolean fly) {
        try {
            if (fly) {
                player.clearSprite();
                String name = "n_fei";
                String[] args = files;
                player.loadSprite(name, args);
                player.resetAnimation();
                player.setPaused(false);
                ((PlayerState2) player).walking = false;
                player.flying = true;
                Menu.setVariable("fly", 1);
                updateFlyState(false);
            } else {
                player.clearSprite();
                player.loadSprite(heroTemplates[0].description, heroTemplates[0].detailLines);
                player.resetAnimation();
                player.setPaused(true);
                ((PlayerState2) player).walking = true;
                player.flying = false;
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
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 member = (PlayerState2) party.elementAt(i);
            member.restoreHpMp();
        }
    }

    public void setTargetName(String name) {
        if (name == null) {
            hasTarget = false;
        } else
            hasTarget = true;
        targetName = name;
    }

    public void changeStateTo(byte state) {
        fightScreen.openPage(state, false);
        previousState = screenState;
        screenState = 8;
        pauseScript();
    }

    public void changeStateAndRun(byte state) {
        isScripted = true;
        fightScreen.openPageFromScript(state);
        previousState = screenState;
        screenState = 8;
        pauseScript();
    }

    public void resetState() {
        switchScreen((byte) 0);
        pauseScript();
    }

    public void setSoundOn(boolean on) {
        isSoundOn = on;
    }

    public void setMusicMode(byte value) {
        difficulty = value;
    }

    public void saveAndShowDialog(String text) {
        lastText = savedText;
        savedX = player.posX;
        savedY = player.posY;
        savedState = ((PlayerState2) player).facing;
        maxTurns = cameraX;
        pendingAction = cameraY;
        isInDialog = true;
        showText(text);
    }

    public void restoreSavedState() {
        isInDialog = false;
        isResuming = true;
        showText(lastText);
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
                case 32:
                    showText(Menu.getStringArg(argList, 0));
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
                    setUnitDirection(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
                    break;
                case 37:
                    player.setDirection(parseDirection(Menu.getStringArg(argList, 0)));
                    break;
                case 38:
                    addObjectBySortId(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)),
                            Menu.getIntArg(argList, 3), Menu.getIntArg(argList, 4), Menu.getStringArg(argList, 5));
                    break;
                case 39:
                    setBattleParams(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2),
                            Menu.getIntArg(argList, 3), Menu.getBoolArg(argList, 4));
                    break;
                case 40:
                    setPartyFlag(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 41:
                    setObjectVisible(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 42:
                    setRegion(Menu.getIntArg(argList, 0));
                    break;
                case 43:
                    setGroupState(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getBoolArg(argList, 3));
                    break;
                case 44:
                    startEffect(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), (byte) Menu.getIntArg(argList, 2));
                    break;
                case 45:
                    isAutoMode = Menu.getBoolArg(argList, 0);
                    break;
                case 46:
                    setTextPosition(Menu.getStringArg(argList, 0), Menu.getStringArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 47:
                    setCellLabel(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getStringArg(argList, 2));
                    break;
                case 48:
                    setOverlayArea(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 49:
                    setSpriteState(Menu.getIntArg(argList, 0), parseDirection(Menu.getStringArg(argList, 1)));
                    break;
                case 50:
                    setTintAt(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), parseDirection(Menu.getStringArg(argList, 3)));
                    break;
                case 51:
                    setObjectLabel(Menu.getIntArg(argList, 0), Menu.getStringArg(argList, 1));
                    break;
                case 52:
                    setFlagEnabled(Menu.getIntArg(argList, 0), !Menu.getBoolArg(argList, 1));
                    break;
                case 53:
                    startAnim(Menu.getIntArg(argList, 0), (byte) Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)), Menu.getIntArg(argList, 3));
                    break;
                case 54:
                    setAnimFrame(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 55:
                    setMemberLevel(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 56:
                    focusUnit(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 57:
                    setEffectKind(Menu.getIntArg(argList, 0), (byte) Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 58:
                    String title = Menu.getStringArg(argList, 0);
                    boolean hasTitle = Menu.getBoolArg(argList, 1);
                    String[] options = new String[Menu.getIntArg(argList, 2)];
                    for (int i = 0; i < options.length; i++) {
                        options[i] = Menu.getStringArg(argList, 3 + i);
                    }
                    showChoices(title, options, hasTitle);
                    break;
                case 59:
                    setFlagValue(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 60:
                    setLabelColor(Menu.getRadixIntArg(argList, 0, 16), Menu.getIntArg(argList, 1));
                    break;
                case 61:
                    setSceneArea(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 62:
                    setLabelPair(Menu.getRadixIntArg(argList, 0, 16), Menu.getRadixIntArg(argList, 1, 16), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 63:
                    startShake(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), (byte) Menu.getIntArg(argList, 3), (byte) Menu.getIntArg(argList, 4));
                    break;
                case 64:
                    startWipe(Menu.getIntArg(argList, 0));
                    break;
                case 65:
                    showMessageBox(Menu.getStringArg(argList, 0), (byte) Menu.getIntArg(argList, 1), (byte) Menu.getIntArg(argList, 2), Menu.getBoolArg(argList, 3), Menu.getBoolArg(argList, 4));
                    break;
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
                    setVisibleFlag(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 71:
                    showPrizeMessage(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
                    break;
                case 72:
                    setItemCount(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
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
                    addTextBox(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3), Menu.getStringArg(argList, 4));
                    break;
                case 83:
                    canFly = Menu.getBoolArg(argList, 0);
                    break;
                case 84:
                    setStatusFlag(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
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
                    moveCursorTo(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getBoolArg(argList, 2));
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
                    setStatus(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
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
                    setDisplayRect(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3), Menu.getBoolArg(argList, 4));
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
                    setLabel(Menu.getRadixIntArg(argList, 0, 16), Menu.getIntArg(argList, 1));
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
                    setCounterValue(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2));
                    break;
                case 129:
                    setLevelFlag(Menu.getIntArg(argList, 0), Menu.getBoolArg(argList, 1));
                    break;
                case 130:
                    setTaskLabel(Menu.getRadixIntArg(argList, 0, 16), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3));
                    break;
                case 131:
                    resetUnits(Menu.getBoolArg(argList, 0));
                    break;
                case 132:
                    showSpeakerMessage(Menu.getStringArg(argList, 0), Menu.getStringArg(argList, 1));
                    break;
                case 133:
                    showScreenshot(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1));
                    break;
                case 134:
                    setCellMode(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), parseDirection(Menu.getStringArg(argList, 2)));
                    break;
                case 135:
                    addTeamMember(Menu.getIntArg(argList, 0));
                    break;
                case 136:
                    setTextLayout(Menu.getStringArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getIntArg(argList, 2), Menu.getIntArg(argList, 3), Menu.getIntArg(argList, 4), Menu.getIntArg(argList, 5), Menu.getIntArg(argList, 6));
                    break;
                case 137:
                    showUnitDialogWithSound(Menu.getIntArg(argList, 0), Menu.getIntArg(argList, 1), Menu.getRadixIntArg(argList, 2, 16), Menu.getRadixIntArg(argList, 3, 16), Menu.getBoolArg(argList, 4), Menu.getBoolArg(argList, 5));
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
            throw rethrowUnchecked(error);
        }
    }
}
