/*
 * Levels a PlayerState. It sets starting values, adds experience and levels, and keeps the state's
 * expThreshold, attack, tier and tier limit in step with the level. The cost of the next level
 * comes from levelCosts indexed by level / 10, so every ten levels use the next entry. bonusType
 * 0, 1 or 2 chooses which single bonus (resistBonus, skillBonus or speedBonus) is set and grown
 * every 31 levels. placeEffect is separate: it shows or refreshes a dialog actor near the player.
 */
package unnamed;

public class Skill {
   public PlayerState state;
   public byte kind;
   public byte maxTier;
   public static byte maxLevel = 30;
   public static short[] levelCosts = new short[]{100, 200, 300, 1000, 1200, 1400, 2000, 2500, 3000, 5000, 6000, 7000};
   int counter = 0;
   int tick = 0;

   public Skill(PlayerState state) {
      this.state = state;
      this.init();
   }

   /**
    * Leftover experience carries over. From level 0 with threshold 100, adding 250 passes 100
    * twice, leaving 50 and returning 2. The count is of thresholds crossed, and at maxLevel these
    * no longer raise the level.
    */
   public int addExp(short amount) {
      this.state.exp += amount;
      int levels = 0;

      while(this.state.exp >= this.state.expThreshold) {
         this.state.exp -= this.state.expThreshold;
         if (this.state.level < this.state.maxLevel) {
            ++this.state.level;
            this.state.attack = (short)(this.state.attack + this.calcStat());
            this.applyBonus();
            // Level 120 would index past the last of the twelve costs, so it uses levelCosts[11].
            if (this.state.level == 120) {
               this.state.expThreshold = levelCosts[11];
            } else {
               this.state.expThreshold = levelCosts[this.state.level / 10];
            }
         }

         this.updateCost();
         ++levels;
      }

      return levels;
   }

   public boolean levelUp() {
      if (this.state.level < this.state.maxLevel) {
         ++this.state.level;
         this.state.attack = (short)(this.state.attack + this.calcStat());
         this.applyBonus();
         if (this.state.level < this.state.maxLevel) {
            this.state.expThreshold = levelCosts[this.state.level / 11];
         }
      }

      this.updateCost();
      return true;
   }

   public void updateCost() {
      if (this.state.level >= this.state.maxLevel) {
         // At or above maxLevel the index is one lower; at level 120 this reads levelCosts[11]
         // instead of the nonexistent twelfth index.
         this.state.expThreshold = levelCosts[this.state.level / 10 - 1];
      } else {
         this.state.expThreshold = levelCosts[this.state.level / 10];
      }

   }

   /**
    * Gain is (13 + bonusType) times (1 + level / 30), also stored in attackGain; bonusType 1 at
    * level 45 gives 14 × 2 = 28.
    */
   public int calcStat() {
      this.state.attackGain = (13 + this.state.bonusType) * (1 + this.state.level / 30);
      return this.state.attackGain;
   }

   /**
    * Starts the state at level 0 with exp 0 and attack 120, and gives the chosen bonus its
    * first-stage value.
    */
   public void init() {
      this.kind = this.state.kind;
      this.maxTier = this.state.tierLimit;
      if (this.state.bonusType == 0) {
         this.state.resistBonus = 25;
      } else if (this.state.bonusType == 1) {
         this.state.skillBonus = 10;
      } else if (this.state.bonusType == 2) {
         this.state.speedBonus = 1;
      }

      this.state.exp = 0;
      this.state.level = 0;
      this.state.attack = 120;
      this.updateCost();
   }

   public void applyBonus() {
      // Tier is level / 10 + 2, so level 25 gives tier 4.
      this.state.tier = (byte)((byte)(this.state.level / 10) + 2);
      // The bonus grows with every stage, but the tier limit stops at stage 2. For example,
      // bonusType 0 at level 93 has stage 3, resistBonus 100 and tierLimit 6.
      int stage = this.state.level / 31;
      if (this.state.bonusType == 0) {
         this.state.resistBonus = 25 + 25 * stage;
         if (stage > 2) {
            stage = 2;
         }
         this.state.tierLimit = (byte)(4 + stage);
      } else if (this.state.bonusType == 1) {
         this.state.skillBonus = 10 + 10 * stage;
         if (stage > 2) {
            stage = 2;
         }
         this.state.tierLimit = (byte)(7 + stage);
      } else if (this.state.bonusType == 2) {
         this.state.speedBonus = 1 + stage;
         if (stage > 2) {
            stage = 2;
         }
         this.state.tierLimit = (byte)(10 + stage);
      }

   }

   /**
    * Takes the element at dialogIndex of GameCanvas.removedUnits as a Skill and shows the
    * itemTable entry at its state's npcIndex. The actor is created once, maxLevel pixels up and
    * left of the player, and is invincible if the player is dizzy; later calls reset it and swap
    * in the item.
    */
   public static void placeEffect(int dialogIndex) {
      Skill skill = (Skill)GameCanvas.removedUnits.elementAt(dialogIndex);
      ItemRecord2 item = GameCanvas.itemTable[skill.state.npcIndex];
      if (GameCanvas.currentDialog == null) {
         GameCanvas.currentDialog = new Actor(-20, item, GameCanvas.instance.player.posX - maxLevel, GameCanvas.instance.player.posY - maxLevel, (byte)1);
         GameCanvas.instance.addSprite((GameObject)GameCanvas.currentDialog);
         if (GameCanvas.instance.player.dizzy) {
            GameCanvas.currentDialog.invincible = true;
         }
      } else {
         GameCanvas.currentDialog.reset();
         GameCanvas.currentDialog.setItem(item);
      }

   }

   /**
    * Only the first positive bonus of the three is described; with none the result is empty.
    */
   public String describeBonus() {
      String text = "";
      if (this.state.resistBonus > 0) {
         text = text + "异常抗性" + this.state.resistBonus + "%(每阶增加25%)";
      } else if (this.state.skillBonus > 0) {
         text = text + "技能加成" + this.state.skillBonus + "%(每阶增加10%)";
      } else if (this.state.speedBonus > 0) {
         text = text + "速度增加" + this.state.speedBonus + "点(每阶增加1点)";
      }

      return text;
   }
}
