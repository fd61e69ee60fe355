/*
 * Describes one skill as plain fields. It turns them into a multi-line text for display: a
 * target-count label, costs, the effect by mode, status chances, stat gains and money cost.
 * toString() returns only the name, so lists that show the object print the bare name.
 */
package unnamed;

public class SkillDescriptor {

    public SkillDescriptor() {
    }

    public String toString() {
        return name;
    }


    /**
     * Every section starts with a newline, and the target label is always added, so desc is never
     * empty here.
     */
    public String buildDescription(boolean hasGroupTarget) {
        String desc = "";
        if (tier == 3)
            desc = desc + "\n群体";
        else if (tier == 2)
            desc = desc + "\n双体";
        else
            desc = desc + "\n单体";
        if (qiGain > 0)
            desc = desc + "（真气" + qiGain + "点）";
        if (battleQi > 0) {
            short cost = battleQi;
            // Under the half-cost flag the cost is halved with integer division, so 15 shows as 7.
            if (GameCanvas.halfCostFlag)
                cost /= 2;
            desc = desc + "（斗气" + cost + "点）";
        }
        // Only modes 0 and 1 add an effect line, and mode 1 adds one only with a positive heal
        // percent.
        switch (mode) {
        case 0:
            desc = desc + "\n造成" + damagePercent + "%伤害，伤害次数" + hitCount;
            break;

        case 1:
            if (healPercent > 0)
                desc = desc + "\n恢复" + healPercent + "%+" + healAmount + "点生命";
            break;
        }
        // When all five status chances are positive, one random-ailment line replaces the five
        // separate lines. Every chance line shows procPercent, not the individual chance value.
        if (dizzyChance > 0 && poisonChance > 0 && sleepChance > 0 && confuseChance > 0 && transformChance > 0)
            desc = desc + "\n有" + procPercent + "%使目标获得一个随机异常";
        else {
            if (dizzyChance > 0)
                desc = desc + "\n有" + procPercent + "%几率使目标眩晕";
            if (poisonChance > 0)
                desc = desc + "\n有" + procPercent + "%几率使目标中毒";
            if (sleepChance > 0)
                desc = desc + "\n有" + procPercent + "%几率使目标昏睡";
            if (confuseChance > 0)
                desc = desc + "\n有" + procPercent + "%几率使目标混乱";
            if (transformChance > 0)
                desc = desc + "\n有" + procPercent + "%几率使目标变成动物";
        }
        if (killChance > 0)
            desc = desc + "\n有" + procPercent + "%几率使目标立刻死亡";
        if (sneakItemChance > 0)
            desc = desc + "\n有" + procPercent + "%几率偷窃敌人物品";
        if (speedGain > 0)
            desc = desc + "\n增加" + speedGain + "点速度";
        if (attackPercentGain > 0)
            desc = desc + "\n增加百分之" + attackPercentGain + "攻击";
        if (defensePercentGain > 0)
            desc = desc + "\n增加百分之" + defensePercentGain + "防御";
        if (critBonus > 0)
            desc = desc + "\n增加" + critBonus + "点暴击";
        // The gold cost has no leading newline, so it joins the end of the previous line.
        if (goldCost > 0)
            desc = desc + "消耗" + goldCost + "金钱";
        // With a group target, the name comes first and the leading newline puts the details below
        // it. Otherwise, substring(1) drops that leading newline.
        if (hasGroupTarget) {
            return name + desc;
        } else {
            return desc.substring(1);
        }
    }

    public short code;
    public String name;
    public String description;
    public String[] detailLines;
    public byte kind;
    public byte mode;
    public byte tier;
    public short damagePercent;
    public short qiGain;
    public short battleQi;
    public short goldCost;
    public byte dizzyChance;
    public byte poisonChance;
    public byte sleepChance;
    public byte killChance;
    public byte confuseChance;
    public byte transformChance;
    public byte sneakItemChance;
    public byte attackPercentGain;
    public byte defensePercentGain;
    public byte critBonus;
    public byte procPercent;
    public byte extraPercent;
    public int healAmount;
    public byte healPercent;
    public byte speedGain;
    public byte spare1;
    public byte spare2;
    public boolean isRare;
    public boolean isGroup;
    public byte spare3;
    public byte spare4;
    public short cooldown;
    public byte spare5;
    public byte hitCount;
}
