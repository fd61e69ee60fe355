package unnamed;

/**
 * An equipment-set bonus: a record of taozhuang.tbd (GameCanvas.loadComboTemplates), granted when
 * `level` pieces of set `categoryId` are worn. bonusA..bonusE = HP, MP, (unused), attack, defense;
 * flagA..flagC = dodge, crit, agility.
 */
public class Attributes {
    public short id;
    public byte level;
    public byte categoryId;
    public short bonusA;
    public short bonusB;
    public short bonusC;
    public short bonusD;
    public short bonusE;
    public byte flagA;
    public byte flagB;
    public byte flagC;
}
