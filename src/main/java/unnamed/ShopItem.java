/*
 * Pairs an equipment definition with a count and turns it into shop display text: a name-and-count
 * label, and a multi-line list of the item's positive stat bonuses.
 */
package unnamed;

public class ShopItem {
   public EquipDef item;
   public int count;

   public ShopItem(EquipDef item, int count) {
      this.item = item;
      this.count = count;
   }

   public String toString() {
      int value = this.count;
      // The label always shows the magnitude, so counts of -3 and 3 both print ×3.
      if (value < 0) {
         value = -value;
      }

      return this.item.name + "  ×" + value;
   }

   /**
    * Each positive field adds a line holding a Chinese label and its value, in a fixed order. Zero
    * or negative fields are left out, and with none the result is the empty string.
    */
   public String describeBonuses() {
      String text = "";
      if (this.item.hp > 0) {
         text = text + "\n增加" + this.item.hp + "点生命";
      }

      if (this.item.magic > 0) {
         text = text + "\n增加" + this.item.magic + "点真气";
      }

      if (this.item.attack > 0) {
         text = text + "\n攻击" + this.item.attack;
      }

      if (this.item.defense > 0) {
         text = text + "\n防御" + this.item.defense;
      }

      if (this.item.dodge > 0) {
         text = text + "\n闪避" + this.item.dodge;
      }

      if (this.item.crit > 0) {
         text = text + "\n暴击" + this.item.crit;
      }

      if (this.item.stunRate > 0) {
         text = text + "\n眩晕" + this.item.stunRate;
      }

      if (this.item.poisonRate > 0) {
         text = text + "\n中毒" + this.item.poisonRate;
      }

      if (this.item.sleepRate > 0) {
         text = text + "\n昏睡" + this.item.sleepRate;
      }

      if (this.item.instantKillRate > 0) {
         text = text + "\n秒杀" + this.item.instantKillRate;
      }

      if (this.item.speed > 0) {
         text = text + "\n敏捷" + this.item.speed;
      }

      // drop the leading line break, if any bonus was listed
      return text.length() > 0 ? text.substring(1) : text;
   }
}
