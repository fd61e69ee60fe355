package unnamed;

public class SkillData {

    public SkillData() {
    }

    public short code;
    public String name;
    public String title;
    public byte kind;
    public short[][] healAmount;
    public short damagePercent;
    public short qiGain;
    public short qiDrain;
    public short goldCost;
    public short attackBonus;
    public short killChance;
    public byte mode;
    public short confuseChance;
    public byte stunChance;
    public byte dizzyChance;
    public byte poisonChance;
    public byte sleepChance;
    public byte chaosChance;
    public byte transformChance;
    public byte critBonus;
    public byte sneakItemChance;
    public byte attackPercentGain;
    public byte defensePercentGain;

    public String description;
    public String detailLines[];
    public String extraLines[];
}
