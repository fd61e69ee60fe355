package unnamed;

/**
 * One cultivation (修为) tier: a record of xiuwei.tbd (GameCanvas.loadShopTemplates): what it adds to the stats,
 * and the 斗气 (bag.score) it costs.
 */
public class ItemRecord {
    public short type;
    public String name;
    /**
     * addItemBonus adds these to PlayerState2's tier gains, and each call adds them again.
     */
    public short hp;
    public short mp;
    public short attack;
    public short defense;
    public byte crit;
    public byte dodge;
    public short qiCost;
    public String description;
}
