package unnamed;

public class ActionData {

    public short id;
    public String name;
    public String text; // battle .a2 name (Unit.loadSprites)
    public String[] lines; // its pictures in /action/
    public int value; // hp
    public short attack; // min attack
    public short defense;
    public short speed;
    public byte kind; // immune status (Unit.flagIndex, 1-5)
    public short range; // max attack
    public byte flagA; // crit chance
    public byte flagB; // dodge chance
    public byte flagC; // counter (会心一击) chance
    public byte flagD; // Unit.stunChance
    public byte frameA; // Unit.poisonChance
    public byte frameB; // Unit.sleepChance
    public byte frameC; // Unit.confuseChance
    public byte frameD; // hp growth per level
    public byte frameE; // attack growth per level
    public byte frameF; // defense growth per level
    public byte[] bytesA;
    public byte[] bytesB;
    public byte[][] tableA; // skill ids per hp phase (cast and preloaded)
    public byte[][] tableB;
    public byte level; // damage multiplier (Unit.powerMul)
    public boolean enabled; // fixed level: no level scaling, immune to instant kill
}
