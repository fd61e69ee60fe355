package unnamed;

import java.util.Vector;

/**
 * A party member: its role.tbd template, level and experience, stats, worn equipment, skills and its map sprite.
 * Its npc id (frameIndex) is the template code, so the hero, template 0, is object 0 and the members stand in the party
 * in the order of their codes. Its own level (1-99) hides GameObject.level, the drawing-order offset.
 * <p>
 * The template (SkillData, role.tbd) gives the stats at level 1 and their gain a level, the status chances, the
 * equipment kinds of slots 0 and 1 (firstSlotKind/secondSlotKind) and the skills it learns (learnedSkills, one row
 * "level,skill code" each).
 * <p>
 * Stats = template by level + equipment + set bonus + permanent gains. Permanent gains come from bag items (applyBuff)
 * and from the xiuwei.tbd tiers (addItemBonus: cultivation, 斗气炼体, rank-ups), the item* and tier* gains; the save
 * game keeps both.
 */
public class PlayerState2 extends Actor {
    // the 异火 companion that fights beside the party, null for none
    public static Skill currentStage;

    public SkillData template;
    public int level;
    public int exp;
    public int expToNext;
    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int minAttack;
    public int maxAttack;
    public int defense;
    public int critRate;
    public int dodgeRate;
    public int stunRate;
    public int poisonRate;
    public int instantKillRate;
    public int speed;
    public byte immuneStatus;
    public int itemHpGain;
    public int itemMpGain;
    public int itemAttackGain;
    public int itemDefenseGain;
    public int tierAttackGain;
    public int itemDodgeGain;
    public int tierHpGain;
    public int itemCritGain;
    public int tierDefenseGain;
    public int tierCritGain;
    public int tierMpGain;
    public int tierDodgeGain;
    // what the worn set adds to HP, MP, attack, defense, dodge and crit
    public int equipHpBonus;
    public int equipMpBonus;
    public int equipAttackBonus;
    public int equipDefenseBonus;
    public int equipDodgeBonus;
    public int equipCritBonus;
    // the cultivation (修为) tier reached, an index into GameCanvas.quickSlots; -1 none
    public int selectedIndex = -1;
    public EquipDef[] equipment = new EquipDef[5];
    // the bag.resources kind each of the five slots takes
    public byte[] equipSlots;
    // the skills it knows (SkillDescriptor)
    public Vector effects = new Vector();
    // the 斗气 skills and the other skills, sorted out by BattleScene for its menus
    public Vector pendingEffects = new Vector();
    public Vector queue = new Vector();
    // the skills its last level-up brings (rebuildEffects)
    public Vector appliedEffects = new Vector();
    // on foot, not flying
    public boolean walking = true;
    // the leader's recorded position this follower takes
    public int historyIndex;

    public PlayerState2(SkillData template) {
        // The template code is the npc id, so party order and the hero as object 0 follow from it.
        // Slots 2-4 always take kinds 7, 5 and 6.
        super(template.code, null, 0, 0, (byte) 1);
        this.template = template;
        this.equipSlots = new byte[]{template.firstSlotKind, template.secondSlotKind, 7, 5, 6};
        // reload loads the walking sprite. resetFromTemplate then builds level-1 stats with full
        // HP and MP.
        reload();
        resetFromTemplate();
    }

    public static void enterStage(int index) {
        // An index outside heroes clears the companion and removes currentDialog's sprite.
        currentStage = index >= 0 && index < GameCanvas.heroes.length ? GameCanvas.heroes[index] : null;
        if (currentStage != null) {
            Skill.placeEffect(GameCanvas.removedUnits.indexOf(currentStage));
        } else if (GameCanvas.currentDialog != null) {
            GameCanvas.instance.removeSprite(GameCanvas.currentDialog);
            GameCanvas.currentDialog = null;
        }
    }

    public static boolean hasStage() {
        return currentStage != null;
    }

    // back to the template at level 1: no gains, no cultivation, only the first skills
    public void resetFromTemplate() {
        // Level must be 1 before applyInitialEffects, which picks skills by level. recomputeStats
        // must run before restoreHpMp so HP and MP fill the new maxima. Worn equipment stays.
        this.level = 1;
        this.exp = 0;
        this.selectedIndex = -1;
        this.itemHpGain = this.itemMpGain = this.itemAttackGain = this.itemDefenseGain = this.tierAttackGain = this.itemDodgeGain = 0;
        this.tierHpGain = this.itemCritGain = this.tierDefenseGain = this.tierCritGain = this.tierMpGain = this.tierDodgeGain = 0;
        this.effects.removeAllElements();
        applyInitialEffects();
        recomputeStats();
        restoreHpMp();
    }

    public void recomputeStats() {
        SkillData t = this.template;
        // Level 1 gives the base values. With baseHp 100 and hpPerLevel 12, level 5 gives 148
        // before gains.
        int lv = this.level - 1;
        int hpSum = t.baseHp + t.hpPerLevel * lv + this.itemHpGain + this.tierHpGain;
        int mpSum = t.baseMp + t.mpPerLevel * lv + this.itemMpGain + this.tierMpGain;
        int attack = t.baseAttack + t.attackPerLevel * lv + this.itemAttackGain + this.tierAttackGain;
        int def = t.baseDefense + t.defensePerLevel * lv + this.itemDefenseGain + this.tierDefenseGain;
        int crit = t.critRate + this.itemCritGain + this.tierCritGain;
        int dodge = t.dodgeRate + this.itemDodgeGain + this.tierDodgeGain;
        this.stunRate = t.stunRate;
        this.poisonRate = t.poisonRate;
        this.instantKillRate = t.instantKillRate;
        this.speed = t.speed;
        this.immuneStatus = t.immuneStatus;
        // Set bonuses are rebuilt from zero each time, so repeated calls do not pile them up.
        this.equipHpBonus = this.equipMpBonus = this.equipAttackBonus = this.equipDefenseBonus = this.equipDodgeBonus = this.equipCritBonus = 0;
        for (int i = 0; i < this.equipment.length; i++) {
            EquipDef e = this.equipment[i];
            if (e == null) {
                continue;
            }
            hpSum += e.hp;
            mpSum += e.magic;
            attack += e.attack;
            def += e.defense;
            crit += e.crit;
            dodge += e.dodge;
            this.stunRate += e.stunRate;
            this.poisonRate += e.poisonRate;
            this.instantKillRate += e.instantKillRate;
            this.speed += e.speed;
            // firstOfSet lets each set add its bonus once, from its lowest slot, however many
            // pieces are worn.
            if (e.setId != -1 && firstOfSet(i)) {
                // the bonus for exactly as many pieces of the set as are worn
                int pieces = countSetPieces(e);
                for (int j = 0; j < GameCanvas.comboTemplates.length; j++) {
                    Attributes a = GameCanvas.comboTemplates[j];
                    if (a.categoryId == e.setId && a.level == pieces) {
                        this.equipHpBonus += a.bonusA;
                        this.equipMpBonus += a.bonusB;
                        this.equipAttackBonus += a.bonusD;
                        this.equipDefenseBonus += a.bonusE;
                        this.equipDodgeBonus += a.flagA;
                        this.equipCritBonus += a.flagB;
                        // Set speed, like equipment speed and the status rates, has no cap.
                        this.speed += a.flagC;
                    }
                }
            }
        }
        // Caps are 99999 for HP and MP, 9999 for attack and defense, and 100 for dodge and crit.
        // Nothing sets a lower bound.
        this.maxHp = Math.min(hpSum + this.equipHpBonus, 99999);
        this.maxMp = Math.min(mpSum + this.equipMpBonus, 99999);
        this.maxAttack = Math.min(attack + this.equipAttackBonus, 9999);
        // Minimum attack is four fifths of the maximum, rounded down: 1000 gives 800, and 7 gives
        // 5.
        this.minAttack = this.maxAttack * 4 / 5;
        this.defense = Math.min(def + this.equipDefenseBonus, 9999);
        this.dodgeRate = Math.min(dodge + this.equipDodgeBonus, 100);
        this.critRate = Math.min(crit + this.equipCritBonus, 100);
        this.expToNext = expFor(this.level);
        // Current HP and MP only come down to a smaller max. A bigger max does not fill them.
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }

    private boolean firstOfSet(int slot) {
        for (int i = 0; i < slot; i++) {
            if (this.equipment[i] != null && this.equipment[i].setId == this.equipment[slot].setId) {
                return false;
            }
        }
        return true;
    }

    // experience needed from one level to the next
    private static int expFor(int level) {
        // Level 1 needs 100, level 10 needs 2080 and level 98 needs 192160, well inside int.
        return level * level * 20 + 80;
    }

    public int getLevel() {
        return this.level;
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public int getMaxMp() {
        return this.maxMp;
    }

    public int getMaxAttack() {
        return this.maxAttack;
    }

    public int getDefense() {
        return this.defense;
    }

    public int getCritRate() {
        return this.critRate;
    }

    public void setLevel(int level) {
        // No range check here; this sets full HP and MP.
        this.level = level;
        recomputeStats();
        restoreHpMp();
    }

    public void addExp(int amount) {
        // Only adds. Levels come from addLevels, after canLevelUp or countLevelUps.
        this.exp += amount;
    }

    public boolean canLevelUp() {
        // 99 is the top level.
        return this.level < 99 && this.exp >= this.expToNext;
    }

    // how many levels the experience gathered pays for
    public int countLevelUps() {
        // Reads only. Level 1 with 350 exp: 100 to reach 2 and 160 to reach 3 leave 90, short of
        // 260, so the result is 2.
        int count = 0;
        int left = this.exp;
        for (int lv = this.level; lv < 99 && left >= expFor(lv); lv++) {
            left -= expFor(lv);
            count++;
        }
        return count;
    }

    // gift: levels given by a script or an offer, which leave the experience as it is
    public void addLevels(int count, boolean gift) {
        // Each paid level costs expFor of the level it leaves, and exp is clamped at 0. HP, MP and
        // skills are not refreshed here.
        for (int i = 0; i < count && this.level < 99; i++) {
            if (!gift) {
                this.exp -= expFor(this.level);
            }
            this.level++;
        }
        if (this.exp < 0) {
            this.exp = 0;
        }
        recomputeStats();
    }

    // collects in appliedEffects the template's skills of its level that it does not know yet
    public void rebuildEffects() {
        this.appliedEffects.removeAllElements();
        short[][] learns = this.template.learnedSkills;
        for (int i = 0; i < learns.length; i++) {
            // Rows with one value are skipped; column 0 is the level and column 1 the skill code.
            // Unknown codes, known skills and skills already listed are left out.
            if (learns[i].length > 1 && learns[i][0] <= this.level) {
                SkillDescriptor skill = GameCanvas.findSkill(learns[i][1]);
                if (skill != null && !knows(skill) && !this.appliedEffects.contains(skill)) {
                    this.appliedEffects.addElement(skill);
                }
            }
        }
    }

    // learns them
    public void applyInitialEffects() {
        rebuildEffects();
        for (int i = 0; i < this.appliedEffects.size(); i++) {
            insertEffect((SkillDescriptor) this.appliedEffects.elementAt(i));
        }
    }

    // it knows the skill or a higher level of it (the levels of a skill have consecutive codes)
    private boolean knows(SkillDescriptor skill) {
        for (int i = 0; i < this.effects.size(); i++) {
            SkillDescriptor known = (SkillDescriptor) this.effects.elementAt(i);
            // code - spare1 names the family: code 13 with spare1 3 and code 12 with spare1 2
            // share family 10.
            if (known.code - known.spare1 == skill.code - skill.spare1 && known.code >= skill.code) {
                return true;
            }
        }
        return false;
    }

    // learns the skill; a higher level of a skill it knows takes the lower one's place
    public void insertEffect(SkillDescriptor skill) {
        if (skill == null) {
            return;
        }
        for (int i = 0; i < this.effects.size(); i++) {
            SkillDescriptor known = (SkillDescriptor) this.effects.elementAt(i);
            if (known.code - known.spare1 == skill.code - skill.spare1) {
                // A lower or equal level of a known family changes nothing.
                if (known.code < skill.code) {
                    this.effects.setElementAt(skill, i);
                }
                return;
            }
        }
        this.effects.addElement(skill);
    }

    public void insertEffectAt(SkillDescriptor skill, int index) {
        // Skips the family check that insertEffect makes.
        this.effects.insertElementAt(skill, index);
    }

    public int indexOfEffect(SkillDescriptor skill) {
        return this.effects.indexOf(skill);
    }

    public void removeEffect(SkillDescriptor skill) {
        this.effects.removeElement(skill);
    }

    // the skill page has something to list
    public boolean refreshActiveEffects() {
        return !this.effects.isEmpty();
    }

    public void restoreHpMp() {
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    // a healing skill used from the menu
    public void applySkill(SkillDescriptor skill) {
        if (skill.mode == 1 && this.hp > 0) {
            // Works only for support skills (mode 1) on a living member. It heals a flat amount
            // plus a percent of max HP, capped at max. MP is not charged here.
            this.hp = Math.min(this.maxHp, this.hp + this.maxHp * skill.healPercent / 100 + skill.healAmount);
        }
    }

    // uses one of the bag item on this member; true while some are left
    public boolean applyBuff(ItemStack stack) {
        Item item = stack.item;
        // Revive first sets 1 HP so the restore that follows also reaches a revived member.
        if (item.revives && this.hp <= 0) {
            this.hp = 1;
        }
        if (this.hp > 0) {
            this.hp = Math.min(this.maxHp, this.hp + item.hpRestore + item.hpRestorePercent * this.maxHp / 100);
            this.mp = Math.min(this.maxMp, this.mp + item.mpRestore + item.mpRestorePercent * this.maxMp / 100);
        }
        // Permanent gains count even on a dead member, and show only after the next
        // recomputeStats.
        this.itemHpGain += item.hpGain;
        this.itemMpGain += item.mpGain;
        this.itemAttackGain += item.attackGain;
        this.itemDefenseGain += item.defenseGain;
        this.itemCritGain += item.critGain;
        this.itemDodgeGain += item.dodgeGain;
        // Takes one from the bag. addItem's returned count tells whether any are left.
        return GameCanvas.bag.addItem(item, -1) > 0;
    }

    // adds the gains of xiuwei.tbd record index
    public void addItemBonus(int index) {
        // No bounds check on index. Each call adds again, and stats wait for recomputeStats.
        ItemRecord tier = GameCanvas.attributeBonuses[index];
        this.tierHpGain += tier.hp;
        this.tierMpGain += tier.mp;
        this.tierAttackGain += tier.attack;
        this.tierDefenseGain += tier.defense;
        this.tierCritGain += tier.crit;
        this.tierDodgeGain += tier.dodge;
    }

    // wears piece in the slot (null: takes it off); the piece comes from the bag, the one taken off goes back there
    public void equip(int slot, EquipDef piece) {
        // The worn piece goes back to the bag first, then the new one leaves it. Stats are not
        // recomputed.
        GameCanvas.bag.addResource(this.equipment[slot], 1);
        GameCanvas.bag.addResource(piece, -1);
        this.equipment[slot] = piece;
    }

    public void unequip(EquipDef piece) {
        for (int i = 0; i < this.equipment.length; i++) {
            // Matches by identity, not id, and takes off only the first slot holding the piece.
            if (this.equipment[i] == piece) {
                equip(i, null);
                return;
            }
        }
    }

    public int countSameEquip(EquipDef piece) {
        int count = 0;
        for (int i = 0; i < this.equipment.length; i++) {
            // Counts by id, unlike unequip.
            if (this.equipment[i] != null && this.equipment[i].id == piece.id) {
                count++;
            }
        }
        return count;
    }

    // worn pieces of the piece's set
    public int countSetPieces(EquipDef piece) {
        int count = 0;
        for (int i = 0; i < this.equipment.length; i++) {
            // A piece with no set (-1) counts 0.
            if (this.equipment[i] != null && piece.setId != -1 && this.equipment[i].setId == piece.setId) {
                count++;
            }
        }
        return count;
    }

    // before a battle: stands still, stats up to date
    public void prepareForBattle() {
        reset();
        recomputeStats();
    }

    public void loadSprite(String name, String[] images) {
        this.animation = GameCanvas.loadAnimation(GameCanvas.actionPath, name, images);
    }

    public void clearSprite() {
        this.animation = null;
    }

    public void resetAnimation() {
        this.animTick = 0;
    }

    // its walking sprite, from the template
    public void reload() {
        clearSprite();
        loadSprite(this.template.mapAction, this.template.mapImages);
        resetAnimation();
    }

    // stops walking on a cell that runs a script
    public void setAnimMode(byte anim, boolean restart) {
        setAnim(anim, restart, 0);
    }

    // walls stop the player: on when it walks by the keys, off while flying and in scenes
    public void setPaused(boolean collides) {
        this.collidesWithMap = collides;
    }

    // the leader's step in its facing direction, once GameCanvas.tryMoveUnit found the way free
    public void resetPath() {
        moveBy(this.moveDx, this.moveDy);
    }

    // turns to the actor it talks to
    public void interactWith(Actor other) {
        face(other.posX - this.posX, other.posY - this.posY);
        setAnimState((byte) 0);
    }

    // the actor stands just ahead of it: talking range
    public boolean isInRange(Actor other) {
        // Its own box, shifted one width or height in the facing direction (DX/DY by facing), must
        // overlap the other actor.
        return ImageUtil.rectsOverlap(this.posX + DX[this.facing] * this.width, this.posY + DY[this.facing] * this.height,
                this.width, this.height, other.posX, other.posY, other.width, other.height);
    }

    // a map monster notices the player within five tiles
    public boolean canSee(Actor other) {
        // A square, not a circle: both axes must be strictly under 80.
        return Math.abs(other.posX - this.posX) < 80 && Math.abs(other.posY - this.posY) < 80;
    }

    // gather: the followers join the leader where it stands (after a scene placed it)
    public void updateFrameTarget(boolean gather) {
        if (!gather) {
            return;
        }
        // Followers stand at the leader, each i pixels higher, with their path history restarted.
        // Party index 0 is the leader and is not moved.
        GameCanvas.pendingRemovals.removeAllElements();
        for (int i = 1; i < GameCanvas.party.size(); i++) {
            PlayerState2 member = (PlayerState2) GameCanvas.party.elementAt(i);
            member.posX = this.posX;
            member.posY = this.posY - i;
            member.historyIndex = 0;
            member.setDirection(this.facing);
        }
    }
}
