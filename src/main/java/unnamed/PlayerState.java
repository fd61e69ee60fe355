package unnamed;

/**
 * A 异火 companion: a record of jianling.tbd (GameCanvas.loadSceneTemplates) and the progress that
 * Skill keeps in it. description/tags = the .a2 action and its images, rankA = bonus type
 * (0 status resistance, 1 skill bonus, 2 speed), rankB = the skill it casts (buffTable index),
 * rankC = its map NPC record (itemTable index), maxValue = level cap, baseValue = battle speed.
 */
public class PlayerState {
    public short id;
    public String name;
    public String description;
    public String[] tags;
    public byte rankA;
    public byte rankB;
    public byte rankC;
    public short maxValue;
    public short baseValue;
    public int exp;
    public int expThreshold;
    public int level;
    public short value;
    public int calcValue;
    public byte kind;
    public byte tier;
    public byte tierLimit;
    public int bonusA;
    public int bonusB;
    public int bonusC;
}
