package unnamed;

/**
 * A 异火 companion: a record of jianling.tbd (GameCanvas.loadSceneTemplates) and the progress that
 * Skill keeps in it. description/tags = the .a2 action and its images, bonusType = 0 status resistance,
 * 1 skill bonus, 2 speed; skillId = the skill it casts (buffTable index), npcIndex = its map NPC record
 * (itemTable index), speed = battle speed.
 */
public class PlayerState {
    public short id;
    public String name;
    public String description;
    public String[] tags;
    public byte bonusType;
    /**
     * Signed bytes: an index above 127 read into skillId or npcIndex comes out negative.
     */
    public byte skillId;
    public byte npcIndex;
    public short maxLevel;
    public short speed;
    public int exp;
    public int expThreshold;
    public int level;
    public short attack;
    public int attackGain;
    public byte kind;
    public byte tier;
    public byte tierLimit;
    public int resistBonus;
    public int skillBonus;
    public int speedBonus;
}
