package unnamed;

/**
 * A bag item template: one record of the item table (GameCanvas.loadMonsters).
 * price is also the feed value; restore percents are of the max; weight/value = the two values of the plain "use"
 * effect; the *Gain fields are permanent gains; endsTurn is stored inverted; quality = colour index 0-3,
 * category = bag tab (0 items, 1 special, 2 quest), description = the text shown after the name.
 */
public class Item {
    public short id;
    public String name;
    public byte iconFrame;
    public short price;
    public byte[] shopIds;
    public short hpRestore;
    /**
     * Added to hpRestore, not instead of it: 10 with hpRestore 50 on a max of 800 restores 130.
     */
    public byte hpRestorePercent;
    public short mpRestore;
    public byte mpRestorePercent;
    public short weight;
    public short attackGain;
    public short defenseGain;
    /**
     * Each use adds the *Gain fields again to PlayerState2's item gains.
     */
    public byte hpGain;
    public byte mpGain;
    public byte critGain;
    public byte dodgeGain;
    public boolean revives;
    public boolean curesStatus;
    public boolean escapes;
    public short value;
    public boolean endsTurn;
    public byte quality;
    public byte category;
    public String description;
}
