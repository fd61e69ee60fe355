/*
 * Keeps a level capped at 99 and a budget; each level costs Skill.levelCosts[level / 10], so every
 * band of ten levels shares one price.
 */
package unnamed;

/** The 神器 artifact of a unitType-2 Unit: its level, its skill and the exp saved toward the next level. */
public class Progression {
    public SkillData config;
    public short skillId;
    public int level;
    public int budget;

    public void addBudget(int amount) {
        this.budget += amount;
    }

    public boolean isBudgetEnough() {
        return this.level < 99 && this.budget >= Skill.levelCosts[this.level / 10];
    }

    public int countAffordable() {
        int levels = 0;
        int left = this.budget;
        // With level 8, budget 25 and costs 10 and 20 for bands 0 and 1: two levels cost 10 each,
        // leaving 5, below 20, so the result is 2.
        for (int lv = this.level; lv < 99 && left >= Skill.levelCosts[lv / 10]; ++lv) {
            left -= Skill.levelCosts[lv / 10];
            ++levels;
        }

        return levels;
    }

    public void addLevels(int count) {
        // The budget is not checked here.
        for (int i = 0; i < count && this.level < 99; ++i) {
            this.budget -= Skill.levelCosts[this.level / 10];
            ++this.level;
        }
    }

    public void syncProgress() {
        if (this.level >= 99) {
            this.level = 99;
            this.budget = 0;
        }
    }
}
