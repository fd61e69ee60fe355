package unnamed;

/**
 * An equipment template: one record of equip.tbd (GameCanvas.loadMaps).
 * Callers read the fields under other names; what each field holds:
 * category = equipment slot (0-4), level = quality (colour index 0-3), value = price (also the feed value),
 * bonuses = ids of the shops that sell it, kind = bag.resources kind (0-7, PlayerState2.equipSlots),
 * hp/magic/attack/defense = HP/MP/attack/defense bonus, dodge/crit = dodge/crit bonus,
 * intellect/spirit/stamina/resistance = stun/poison/sleep/instant-kill bonus, speed = agility bonus,
 * weight = icon frame, durability = required level, setId/setName = the set it belongs to (-1 none).
 */
public class EquipDef {
    public short id;
    public String name;
    public byte category;
    public byte level;
    public int value;
    public byte[] bonuses;
    public boolean unique;
    public short attack;
    public byte kind;
    public short defense;
    public short speed;
    public short magic;
    public short luck;
    public short hp;
    public byte crit;
    public byte dodge;
    public byte intellect;
    public byte spirit;
    public byte stamina;
    public byte resistance;
    public byte weight;
    public byte durability;
    public byte rarity;
    public byte setId;
    public String setName;
}
