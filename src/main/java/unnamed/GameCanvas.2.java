package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 主画布
 */
public class GameCanvas extends Canvas implements KeyHandler, Callback,
        Runnable {
    public static boolean active;
    boolean active2;
    int[] itemCounts;
    boolean paused = false;
    boolean dirty = false;
    public static String removeSkillLabel = "移除技能：\n";
    public static String gainSilverText = "获得银两：";
    public static String joinTeamText = "加入队伍";
    public static String leaveTeamText = "离开队伍";
    public static String musicText = "音乐";
    public static String yesText = "是";
    public static String emptyLabel = "空";
    public static byte screenState;
    public int progress;
    private byte mode;
    Thread gameThread;
    static int cameraX;
    static int cameraY;
    int fadeDuration;
    public static HeroTemplate[] heroTemplates;
    public static ItemTemplate[] itemTemplates;
    public static EquipTemplate[] equipTemplates;
    public static TaskTemplate[] taskTemplates;
    public static ItemRecord[] attributeBonuses;
    public static PlayerState[] roleCards;
    public static boolean[] unlockedLevels;
    public static boolean[] movedFlags;
    public static boolean[] unlockedSkills;
    public PlayerState2 player;
    public static Inventory bag;
    public static ItemRecord[] quickSlots = new ItemRecord[10];
    public static Skill[] heroes = new Skill[3];
    public static Vector removedUnits = new Vector();
    public static boolean hasPet;
    public static Vector party = new Vector();
    public static Vector enemyUnits = new Vector();
    public String lastText;
    public static byte difficulty;
    private Image background;
    int selectedIndex3;
    Image arrowImage;
    Image menuFontImage;
    public static Image dotImage;
    Vector effects2;
    int effectLimit;
    int effectTimer;
    int cursorX;
    public int boxWidth;
    public int boxHeight;
    int cooldown;
    public static boolean skipAnimation;
    public static boolean boostActivated = false;
    public static boolean autoBattle = false;

    int silver = 0;
    public static int counterA = 0;

    public static Vector globalList = new Vector();
    public boolean[] recordExists = new boolean[3];
    public String[] recordNames = new String[3];
    public String[] recordTimes = new String[3];

    public static int maxValue = 100;

    byte mapLayer;
    int mapOffsetX;
    int mapOffsetY;
    int mapWidth;
    int mapHeight;
    int defaultY = 232;

    public static String imageExt = ".png";
    public static String actionPath = "/action/";

    public static ActionFile faceSprite;

    public static Image dzsImage;
    public static Image iconImage;
    public static Image arrowImage2;
    public static Image arrowDownImage;
    Image bgImage;
    int bobCounter;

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
            if (store.getNumRecords() == 0) {
                store.addRecord(bs, 0, bs.length);
            } else {
                store.setRecord(1, bs, 0, bs.length);
            }
            updateSlotInfo(index);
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
            stream1.writeInt(maxValue);
            Object[] arr = Menu.getFlagPairs();
            int count = arr.length / 2;
            stream1.writeInt(count);
            for (int i = 0; i < count; i++) {
                stream1.writeUTF((String) arr[i * 2]);
                stream1.writeInt(((Integer) arr[i * 2 + 1]).intValue());
            }
            stream1.writeUTF(lastText);
            stream1.writeByte(((PlayerState2) player).mapId);
            stream1.writeInt(player.posX);
            stream1.writeInt(player.posY);
            stream1.writeInt(cameraX);
            stream1.writeInt(cameraY);
            int size = party.size();
            stream1.writeInt(size);
            for (int i = 0; i < size; i++) {
                PlayerState2 member = (PlayerState2) party.elementAt(i);
                stream1.writeShort(member.templateId);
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
                    stream1.writeInt(((EquipItem) member.effects
                            .elementAt(j)).id);
                }
                stream1.writeInt(member.hp);
                stream1.writeInt(member.mp);
                stream1.writeInt(member.exp);

                stream1.writeInt(member.bonusStrength);
                stream1.writeInt(member.bonusDefense);
                stream1.writeInt(member.bonusAgility);

                stream1.writeInt(member.baseStrength);
                stream1.writeInt(member.baseDefense);
                stream1.writeInt(member.baseAgility);

                stream1.writeInt(member.selectedIndex);

                stream1.writeInt(member.extraHp);
                stream1.writeInt(member.extraAttack);
                stream1.writeInt(member.extraDefense);
                stream1.writeInt(member.extraSpeed);
                stream1.writeInt(member.extraMagic);
                stream1.writeInt(member.extraLuck);
            }

            int enemyCount = enemyUnits.size();
            stream1.writeInt(enemyCount);
            for (int i = 0; i < enemyCount; i++) {
                PlayerState2 enemy = (PlayerState2) enemyUnits
                        .elementAt(i);
                stream1.writeShort(enemy.templateId);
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
                    stream1.writeInt(((EquipItem) enemy.effects
                            .elementAt(j)).id);
                }
                stream1.writeInt(enemy.hp);
                stream1.writeInt(enemy.mp);
                stream1.writeInt(enemy.exp);

                stream1.writeInt(enemy.bonusStrength);
                stream1.writeInt(enemy.bonusDefense);
                stream1.writeInt(enemy.bonusAgility);

                stream1.writeInt(enemy.baseStrength);
                stream1.writeInt(enemy.baseDefense);
                stream1.writeInt(enemy.baseAgility);

                stream1.writeInt(enemy.selectedIndex);

                stream1.writeInt(enemy.extraHp);
                stream1.writeInt(enemy.extraAttack);
                stream1.writeInt(enemy.extraDefense);
                stream1.writeInt(enemy.extraSpeed);
                stream1.writeInt(enemy.extraMagic);
                stream1.writeInt(enemy.extraLuck);
            }

            stream1.writeBoolean(hasPet);
            stream1.writeBoolean(player.dizzy);
            stream1.writeInt(bag.gold);
            stream1.writeInt(bag.score);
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
                for (int i = queueCount - 1; i >= 0; i--) {
                    QueuedItem queued = (QueuedItem) globalList
                            .elementAt(i);
                    stream1.writeShort(queued.task.id);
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
            for (int i = 0; i < heroes.length; i++) {
                stream1.writeByte(heroes[i].state.kind);
                stream1.writeInt(heroes[i].state.level);
            }
            stream1.writeInt(removedUnits.size());
            if (PlayerState2.currentStage != null) {
                stream1.writeShort(PlayerState2.currentStage.template.id);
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
        stopScript();
        byte[] bs = readSlot(index);
        if (bs == null)
            return;
        loadActionImages();
        updateFlyState(true);
        ByteArrayInputStream stream = null;
        DataInputStream stream1 = null;
        unlockedLevels = new boolean[120];
        movedFlags = new boolean[60];
        unlockedSkills = new boolean[670];
        try {
            stream = new ByteArrayInputStream(bs);
            stream1 = new DataInputStream(stream);
            if (stream1.readInt() != 100)
                return;
            int readInt = stream1.readInt();
            for (int i = 0; i < readInt; i++) {
                Menu.setFlag(stream1.readUTF(), stream1.readInt());
            }
            lastText = stream1.readUTF();
            mapLayer = stream1.readByte();
            mapOffsetX = stream1.readInt();
            mapOffsetY = stream1.readInt();
            mapWidth = stream1.readInt();
            mapHeight = stream1.readInt();
            party.removeAllElements();
            int readInt1 = stream1.readInt();
            for (int i = 0; i < readInt1; i++) {
                short readShort = stream1.readShort();
                PlayerState2 member = new PlayerState2(findSkill(readShort));
                for (int j = 0; j < member.equipment.length; j++) {
                    short readShort1 = stream1.readShort();
                    if (readShort1 >= 0) {
                        member.equipment[j] = findMapItem(readShort1);
                    } else {
                        member.equipment[j] = null;
                    }
                }
                member.setLevel(stream1.readShort());
                int readInt2 = stream1.readInt();
                for (int j = 0; j < readInt2; j++) {
                    member.insertEffect(findNpc(stream1.readInt()));
                }
                member.hp = stream1.readInt();
                member.mp = (short) stream1.readInt();
                member.exp = stream1.readInt();

                member.bonusStrength = stream1.readInt();
                member.bonusDefense = stream1.readInt();
                member.bonusAgility = stream1.readInt();

                member.baseStrength = stream1.readInt();
                member.baseDefense = stream1.readInt();
                member.baseAgility = stream1.readInt();

                member.selectedIndex = stream1.readInt();

                member.extraHp = stream1.readInt();
                member.extraAttack = stream1.readInt();
                member.extraDefense = stream1.readInt();
                member.extraSpeed = stream1.readInt();
                member.extraMagic = stream1.readInt();
                member.extraLuck = stream1.readInt();

                member.recomputeStats();
                if (member.templateId == 0) {
                    player = member;
                }
                member.reload();
                registerMember(member);
                addSprite((Sprite) member);
            }
            loadMap(mapOffsetX, mapOffsetY, mapLayer);
            enemyUnits.removeAllElements();
            int readInt2 = stream1.readInt();
            for (int i = 0; i < readInt2; i++) {
                short readShort = stream1.readShort();
                PlayerState2 enemy = new PlayerState2(findSkill(readShort));
                for (int j = 0; j < enemy.equipment.length; j++) {
                    short readShort1 = stream1.readShort();
                    if (readShort1 >= 0) {
                        enemy.equipment[j] = findMapItem(readShort1);
                    } else {
                        enemy.equipment[j] = null;
                    }
                }
                enemy.setLevel(stream1.readShort());
                int readInt3 = stream1.readInt();
                for (int j = 0; j < readInt3; j++) {
                    enemy.insertEffect(findNpc(stream1.readInt()));
                }
                enemy.hp = stream1.readInt();
                enemy.mp = (short) stream1.readInt();
                enemy.exp = stream1.readInt();

                enemy.bonusStrength = stream1.readInt();
                enemy.bonusDefense = stream1.readInt();
                enemy.bonusAgility = stream1.readInt();

                enemy.baseStrength = stream1.readInt();
                enemy.baseDefense = stream1.readInt();
                enemy.baseAgility = stream1.readInt();

                enemy.selectedIndex = stream1.readInt();

                enemy.extraHp = stream1.readInt();
                enemy.extraAttack = stream1.readInt();
                enemy.extraDefense = stream1.readInt();
                enemy.extraSpeed = stream1.readInt();
                enemy.extraMagic = stream1.readInt();
                enemy.extraLuck = stream1.readInt();
                enemy.recomputeStats();
                enemyUnits.addElement(enemy);
            }
            for (int i = 0; i < quickSlots.length; i++) {
                quickSlots[i] = attributeBonuses[i];
            }
            hasPet = stream1.readBoolean();
            player.dizzy = stream1.readBoolean();

            player = (PlayerState2) party.firstElement();
            if (Menu.getFlag("fly") == 0) {
                setFlying(false);
            } else {
                setFlying(true);
            }
            addSprite((Sprite) player);
            bag = new Inventory();
            bag.gold = stream1.readInt();
            bag.score = stream1.readInt();

            short readShort = stream1.readShort();
            if (readShort > 0) {
                for (int i = 0; i < readShort; i++) {
                    Item item = findEquip(stream1.readShort());
                    short readShort1 = stream1.readShort();
                    bag.addItem(item, readShort1);
                }
            }
            short readShort1 = stream1.readShort();
            if (readShort1 > 0) {
                for (int i = 0; i < readShort1; i++) {
                    EquipDef equip = findMapItem(stream1.readShort());
                    short readShort2 = stream1.readShort();
                    bag.addResource(equip, readShort2);
                }
            }
            globalList.removeAllElements();
            short readShort2 = stream1.readShort();
            if (readShort2 > 0) {
                for (int i = 0; i < readShort2; i++) {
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
                addObjectBySortId(heroes[i].state.name);
            }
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
        bgImage = null;
        background = ImageUtil.loadImage("/pic/fengmian" + imageExt);
        dzsImage = ImageUtil.loadImage("/pic/d_zs" + imageExt);
        screenState = 1;
    }

    /**
     * 加载开始界面
     */
    public void loadGameImages() {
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
            loadRoles("/role.tbd");
            loadSceneTemplates("/jianling.tbd");
            loadMonsterTemplates("/box.tbd");
            loadComboTemplates("/taozhuang.tbd");
            loadItems("/npc.tbd");
            loadMonsters("/enemy.tbd");
            loadSkills("/skill.tbd");
            loadBuffs("/item.tbd");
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

}
