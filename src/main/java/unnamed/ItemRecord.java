package unnamed;

/**
 * One cultivation (修为) tier: a record of xiuwei.tbd (GameCanvas.loadShopTemplates).
 * price/minLevel/power/durability = HP/MP/attack/defense bonus, slot/rarity = crit/dodge bonus,
 * weight = the 斗气 (bag.score) it costs.
 */
public class ItemRecord {
    public short type;
    public String name;
    public short price;
    public short minLevel;
    public short power;
    public short durability;
    public byte slot;
    public byte rarity;
    public short weight;
    public String description;
}
