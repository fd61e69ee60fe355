package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements KeyHandler, Renderable, Runnable {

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
    public static String[] fightRanks = {"斗者", "斗师", "大斗师", "斗灵", "斗王", "斗皇",
            "斗宗", "斗尊", "斗圣", "斗帝"};
    public static String emptyLabel = "空";
    public static String[] mainMenuItems = {"记录", "读取", "设定", "回主菜单", "退出游戏"};
    public static String[] equipActions = {"装备", "取消"};
    public static String[][] buttonLabels = {{"更换装备", "卸下", "取消"}, {"卸下", "取消"}};
    public static final String[] serverTag = {"n_fei"};
    int[] layoutOffsets = {-55, -22, -139, 50, 20, 100};
    int counter = 0;
    Image bufferImage;
    public static GameController controller;
    public boolean enabled;
    private byte savedState3;
    Thread gameThread;
    public static SceneManager sceneManager;

    public Vector itemList = new Vector();
    int xOffset;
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
    public PlayerState2 player;
    public static Inventory bag;
    public static Vector party = new Vector();
    public static Vector enemyUnits = new Vector();
    public static Vector sprites = new Vector();
    public static Vector units = new Vector();

    int cooldown;
    int boxWidth2;
    int boxX2;
    int boxY2;
    public int cameraX;
    public int cameraY;
    public int mapWidth;
    public int mapHeight;
    public int tileSize;
    int menuIndex;
    int menuOffset;

    public static Vector globalList = new Vector();

    int panelWidth = 232;
    public static int cameraSpeed = 100;

    public void loadTaskTemplates(String path) {
        InputStream inputStream = null;
        DataInputStream dis = null;
        try {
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

                attributeBonuses[i].type = dis.readShort();
                attributeBonuses[i].name = dis.readUTF();
                attributeBonuses[i].price = dis.readShort();
                attributeBonuses[i].minLevel = dis.readShort();
                attributeBonuses[i].power = dis.readShort();
                attributeBonuses[i].durability = dis.readShort();
                attributeBonuses[i].slot = dis.readByte();
                attributeBonuses[i].rarity = dis.readByte();
                attributeBonuses[i].weight = dis.readShort();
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

                roleCards[i].id = dis.readShort();
                roleCards[i].name = dis.readUTF();
                roleCards[i].description = dis.readUTF();
                roleCards[i].tags = BitmapFont.split(dis.readUTF(), ';');
                roleCards[i].rankA = dis.readByte();
                roleCards[i].rankB = dis.readByte();
                roleCards[i].rankC = dis.readByte();
                roleCards[i].maxValue = dis.readShort();
                roleCards[i].baseValue = dis.readShort();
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

    public static SkillData findSkill(int action) {
        for (int i = 0; i < heroTemplates.length; i++) {
            if (heroTemplates[i].code == action) {
                return heroTemplates[i];
            }
        }

        return null;
    }

    public static ItemRecord2 findItem(int id) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i].id == id) {
                return itemTable[i];
            }
        }

        return null;
    }

    public static ActionData findGem(int id) {
        for (int i = 0; i < armorDefs.length; i++) {
            if (armorDefs[i].id == id)
                return armorDefs[i];
        }

        return null;
    }


    public static SkillDescriptor findNpc(int id) {
        for (int i = 0; i < buffTable.length; i++) {
            if (buffTable[i].code == id) {
                return buffTable[i];
            }
        }

        return null;
    }

    public static Item findEquip(int id) {
        for (int i = 0; i < equipTemplates.length; i++) {
            if (equipTemplates[i].id == id)
                return equipTemplates[i];
        }

        return null;
    }

    public static EquipDef findMapItem(int id) {
        for (int i = 0; i < gemTemplates.length; i++) {
            if (gemTemplates[i].id == id)
                return gemTemplates[i];
        }

        return null;
    }

    public static FrameData findMap(int mapID) {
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
        if (slot < 0 || slot >= 5)
            return;

        PlayerState2 data = findNpcById(npcId);
        if (data == null)
            return;

        data.equip(slot, findMapItem(equipID));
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
        SkillData skill = findSkill(skillID);
        if (skill != null)
            skill.name = skillName;
    }

    public static Attributes findComboTemplate(ShopItem si, int proficiency) {
        if (si.item.categoryId != -1) {
            for (int i = 0; i < comboTemplates.length; i++) {
                if (si.item.categoryId == comboTemplates[i].categoryId && proficiency == comboTemplates[i].level)
                    return comboTemplates[i];
            }
        }

        return null;
    }


    public EquipDef addBagItem(int id, int count) {
        EquipDef item = findMapItem(id);
        if (item != null)
            bag.addResource(item, count);

        return item;
    }

    public int countItem(int id) {
        EquipDef baseItem = findMapItem(id);
        if (baseItem == null)
            return 0;

        int num = bag.getResourceCount(baseItem);

        for (int i = 0; i < party.size(); i++) {
            num += ((PlayerState2) party.elementAt(i)).countSameEquip(baseItem);
        }

        return num;
    }

    public Item addEquip(int id, int count) {
        Item item = findEquip(id);
        if (item != null)
            bag.addItem(item, count);

        return item;
    }

    public static int countEquip(int id) {
        Item baseItem = findEquip(id);
        if (baseItem == null)
            return 0;
        else
            return bag.getItemCount(baseItem);
    }

    public void addSilver(int coins) {
        bag.addGold(coins);
    }

    public void removeSilver(int coins) {
        bag.addScore(coins);
    }


    public QueuedItem getTask(int taskID) {
        PotionDef taskDef = findTask(taskID);
        if (taskDef == null) return null;

        return acceptTask(taskDef);
    }

    public QueuedItem acceptTask(PotionDef tpl) {
        QueuedItem task = null;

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
        QueuedItem task = getTask(taskID);
        if (showDialog && task != null) {
            showNotice("更新任务：" + task.item.name, (byte) 0, (byte) 0, false);
            pauseScript();
        }
    }

    public QueuedItem findActiveTask(int taskID) {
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
            showNotice("完成任务：" + task.item.name, (byte) 0, (byte) 0, false);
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
        boolean memberExist = false;
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 m = (PlayerState2) party.elementAt(i);
            if (m.sortId == id) {
                memberExist = true;
                break;
            }
        }
        if (memberExist) {
            return;
        }

        SkillData data = findSkill(id);
        if (data == null)
            throw new RuntimeException("No Such SortID: " + id);

        PlayerState2 member = null;
        boolean retrieved = false;
        if (!enemyUnits.isEmpty()) {
            for (int i = 0; i < enemyUnits.size(); i++) {
                PlayerState2 m = (PlayerState2)enemyUnits.elementAt(i);
                if (m.sortId == id) {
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

        if (id > 0) {
            member.reload();
            member.placeAt(player.posX, player.posY - id);
            member.invincible = false;
            member.setDirection((byte) 1);
        }

        party.addElement(member);
        addSprite(member);
    }

    public void registerMember(PlayerState2 member) {
        boolean memberExist = false;
        for (int i = 0; i < party.size(); i++) {
            PlayerState2 m = (PlayerState2) party.elementAt(i);
            if (m.sortId == member.sortId) {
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
            if (m.sortId == memberID) {
                memberExist = true;
                index = i;
                break;
            }
        }
        if (!memberExist) {
            return;
        }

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
        removeSpriteById(member.sortId);

        party.removeElementAt(index);
    }

    public Actor findNpcSprite(int npcId) {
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
        for (int i = sprites.size() - 1; i >= 0; i--) {
            GameObject npc = (GameObject) sprites.elementAt(i);
            if (npc instanceof PlayerState2) {
                if (npcID == ((PlayerState2) npc).sortId) {
                    sprites.removeElementAt(i);
                }
            }
        }
    }


    public void removeTempSprites() {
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


}
