/*
 * Pairs a bag Item with a held count and builds its two texts from the Item's fields: toString
 * gives the name and count, and getDescription gives the effect lines.
 */
package unnamed;

/** A bag item and how many of it are held (Inventory.items). */
public class ItemStack {
    public Item item;
    public int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public String toString() {
        // The count's magnitude is shown, so a negative count prints like a positive one.
        int value = this.count;
        if (value < 0) {
            value = -value;
        }

        return this.item.name + "  ×" + value;
    }

    /** The item's effects, one line each, every line starting with a line break. */
    public String getDescription() {
        String text = "";
        // A percent restore line also shows the flat amount: 20 and 50 give "恢复20%+50点生命". A flat
        // amount alone is shown only when it is positive.
        if (this.item.hpRestorePercent > 0) {
            text = text + "\n恢复" + this.item.hpRestorePercent + "%+" + this.item.hpRestore + "点生命";
        } else if (this.item.hpRestore > 0) {
            text = text + "\n恢复" + this.item.hpRestore + "点生命";
        }

        if (this.item.mpRestorePercent > 0) {
            text = text + "\n恢复" + this.item.mpRestorePercent + "%+" + this.item.mpRestore + "点真气";
        } else if (this.item.mpRestore > 0) {
            text = text + "\n恢复" + this.item.mpRestore + "点真气";
        }

        if (this.item.revives) {
            text = text + "\n复活";
        }

        if (this.item.curesStatus) {
            text = text + "\n解除异常";
        }

        if (this.item.escapes) {
            text = text + "\n战斗中使用可以逃跑";
        }

        // Entries must stay in statNames' order (HP, MP, attack, defense, dodge, crit), since
        // index i picks the label.
        int[] gains = {this.item.hpGain, this.item.mpGain, this.item.attackGain, this.item.defenseGain, this.item.dodgeGain, this.item.critGain};
        for (int i = 0; i < gains.length; ++i) {
            if (gains[i] > 0) {
                text = text + "\n" + statNames[i] + "永久增加" + gains[i];
            }
        }

        return text;
    }

    private static final String[] statNames = {"生命", "真气", "攻击", "防御", "闪避", "暴击"};
}
