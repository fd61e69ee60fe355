package unnamed;

/**
 * An equipment template: one record of equip.tbd (GameCanvas.loadMaps).
 * slot = equipment slot (0-4), quality = colour index 0-3, price is also the feed value, kind = bag.resources kind
 * (0-7, PlayerState2.equipSlots), the stat fields are bonuses (speed = agility), setId/setName = the set it belongs
 * to (-1 none).
 */
public class EquipDef {
    public short id;
    public String name;
    public byte slot;
    public byte quality;
    public int price;
    public byte[] shopIds;
    public boolean unique;
    public short attack;
    public byte kind;
    public short defense;
    /**
     * PlayerState2.recomputeStats adds magic to max MP and hp to max HP.
     */
    public short speed;
    public short magic;
    public short luck;
    public short hp;
    public byte crit;
    public byte dodge;
    public byte stunRate;
    public byte poisonRate;
    public byte sleepRate;
    public byte instantKillRate;
    public byte iconFrame;
    public byte requiredLevel;
    public byte rarity;
    /**
     * -1 means no set: such a piece counts no set pieces and gets no set bonus.
     */
    public byte setId;
    public String setName;
}
