package unnamed;

/** An enemy template: a record of enemy.tbd (GameCanvas.armorDefs). */
public class ActionData {

    public short id;
    public String name;
    public String battleAction; // battle .a2 name (Unit.loadSprites)
    public String[] battleImages; // its pictures in /action/
    public int hp;
    public short minAttack;
    public short defense;
    public short speed;
    public byte immuneStatus; // Unit.flagIndex, 1-5
    public short maxAttack;
    public byte critRate;
    public byte dodgeRate;
    public byte instantKillRate; // 会心一击 (Unit.counterChance)
    public byte stunRate;
    public byte poisonRate;
    public byte sleepRate;
    public byte confuseRate;
    public byte hpPerLevel;
    public byte attackPerLevel;
    public byte defensePerLevel;
    public byte[] phaseHpPercents;
    public byte[] phaseSkillChances;
    public byte[][] phaseSkillIds; // cast and preloaded
    public byte[][] phaseSkillWeights;
    public byte damageMultiplier; // Unit.powerMul
    public boolean fixedLevel; // no level scaling, immune to instant kill
}
