/*
 * Plain data record for a character template: name, action and image names, base stats with
 * per-level growth, and rate values. It has no behaviour, so every field is filled by whoever
 * builds it.
 */
package unnamed;

public class SkillData {

    public SkillData() {
    }

    public short code;
    public String name;
    public String battleAction;
    public byte immuneStatus;
    /**
     * A two-dimensional table whose layout is fixed by the code that fills and reads it.
     */
    public short[][] learnedSkills;
    public short baseHp;
    public short baseMp;
    public short baseAttack;
    public short baseDefense;
    public short speed;
    public short hpPerLevel;
    public byte attackPerLevel;
    public short mpPerLevel;
    public byte critRate;
    public byte stunRate;
    public byte poisonRate;
    public byte dodgeRate;
    public byte instantKillRate;
    public byte defensePerLevel;
    public byte damageMultiplier;
    public byte firstSlotKind;
    public byte secondSlotKind;
    public byte defensePercentGain;

    public String mapAction;
    public String mapImages[];
    public String battleImages[];
}
