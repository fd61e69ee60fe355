package unnamed;

/**
 * A bag item template: one record of the item table (GameCanvas.loadMonsters).
 * Callers read the fields under other names; what each field holds:
 * slot = icon frame, price = price (also the feed value), effects = ids of the shops that sell it,
 * power/rarity = HP restored (points / percent of max), durability/minLevel = MP restored (points / percent),
 * weight/value = the two values of the plain "use" effect, attack/defense/element/magic/luck/stamina =
 * permanent attack/defense/HP/MP/crit/dodge gain, stackable = revives a fallen member, tradable = cures
 * status effects, sellable = escapes from battle, restricted = using it ends the turn (stored inverted),
 * maxStack = quality (colour index 0-3), category = bag tab (0 items, 1 special, 2 quest),
 * description = the text shown after the name.
 */
public class Item {
    public short id;
    public String name;
    public byte slot;
    public short price;
    public byte[] effects;
    public short power;
    public byte rarity;
    public short durability;
    public byte minLevel;
    public short weight;
    public short attack;
    public short defense;
    public byte element;
    public byte magic;
    public byte luck;
    public byte stamina;
    public boolean stackable;
    public boolean tradable;
    public boolean sellable;
    public short value;
    public boolean restricted;
    public byte maxStack;
    public byte category;
    public String description;
}
