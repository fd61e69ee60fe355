/*
 * Plays one skill cast at a time for the battle. castSkill fills arrays indexed like the caster's
 * team (effect sprite, landings left, last landed frame), shows the hint and may buff the caster
 * at once. updateActions then lands hits through land, which on a target's final landing hands off
 * to applyGains or applyStatus. updateEffects advances and drops the sprites, and paint draws
 * them. Sprites are shared through BattleScene.cache by path, so a skill preloaded by addBuff
 * reuses the same ActionFile when cast. When all targets are settled, caster.attacking is set and
 * the cast fields are cleared, so updateActions does nothing until the next castSkill.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The battle's skill engine (BattleScene.gameData): preloads the skills' effect sprites and
// plays one cast at a time. A skill lands on each target on the flagged frames of its effect
// (hitCount times, or all at once when it has no sprite); damage, heal, statuses and gains
// follow the SkillDescriptor's fields. When every effect is over the caster's action ends.
public class GameData {

    // once-per-battle 斗气 support skills (codes 1-3)
    public static boolean[] releasedFlags = new boolean[3];

    /**
     * The sprites of the current cast only: castSkill empties it, and updateEffects removes each
     * one as it finishes.
     */
    private Vector effects = new Vector();
    private SkillDescriptor skill;
    private Unit caster;
    private Unit[] targets;
    /**
     * These three arrays run parallel to targets. lastFrame holds the effect frame that last
     * landed, so a flagged frame seen over several updates lands only once.
     */
    private ActionEffect[] targetEffects;
    private int[] hitsLeft;
    private int[] lastFrame;

    // Preloads the effect sprite of a skill: /action/<description>.a2 with the pictures in detailLines.
    public void addBuff(SkillDescriptor buff) {
        this.loadEffect(buff);
    }

    private ActionFile loadEffect(SkillDescriptor buff) {
        // A skill with no description gets no sprite, and castSkill's caller then lands all of its
        // hits in one update.
        if (buff.description == null || buff.description.length() == 0) {
            return null;
        }
        String path = new StringBuffer().append("/action/").append(buff.description).append(".a2").toString();
        // The cache is checked before the pictures are loaded, so each .a2 path is read once per
        // cache.
        if (BattleScene.cache.containsKey(path)) {
            return (ActionFile) BattleScene.cache.get(path);
        }
        Image[] images = new Image[buff.detailLines.length];
        for (int i = 0; i < images.length; ++i) {
            images[i] = Unit.loadImage(new StringBuffer().append("/action/").append(buff.detailLines[i]).append(GameCanvas.imageExt).toString());
        }
        ActionFile file = ActionFile.loadFromResource(path, images);
        // A failed load is not cached, so the next call tries again.
        if (file != null) {
            BattleScene.cache.put(path, file);
        }
        return file;
    }

    // Casts a skill from caster on caster.team (the targets the battle chose by the skill's mode and tier).
    public void castSkill(SkillDescriptor cast, Unit from) {
        // A unit whose action has already ended, or the unit whose cast is running, is ignored.
        if (from.attacking || from == this.caster) {
            return;
        }
        // Only a support skill with 斗气 sets its once-per-battle flag; for example, code 2 sets
        // releasedFlags[1].
        if (cast.mode == 1 && cast.battleQi > 0) {
            releasedFlags[cast.code - 1] = true;
        }
        this.skill = cast;
        this.caster = from;
        this.targets = from.team;
        this.effects.removeAllElements();
        this.targetEffects = new ActionEffect[this.targets.length];
        this.hitsLeft = new int[this.targets.length];
        this.lastFrame = new int[this.targets.length];
        BattleScene.battleHint = new StringBuffer().append(from.name).append("使用了").append(cast.name).toString();
        BattleScene.hintTimer = 20;
        // Attack skills buff the caster straight away. Support skills (mode 1) give the same gains
        // to each target on its last landing instead.
        if (cast.mode != 1) {
            this.applyGains(from);
        }
        ActionFile file = this.loadEffect(cast);
        for (int i = 0; i < this.targets.length; ++i) {
            Unit target = this.targets[i];
            target.hurt = false;
            // Set to -1 so that a flagged frame 0 still counts as new.
            this.lastFrame[i] = -1;
            if (target.dead) {
                continue;
            }
            // A hitCount of 0 or 1 both give one landing.
            this.hitsLeft[i] = cast.hitCount > 1 ? cast.hitCount : 1;
            if (file != null) {
                // The effect is placed at the target's x and half its height lower, mirrored when
                // the caster faces 1.
                this.targetEffects[i] = new ActionEffect(file, 0, target.x, target.y + (target.height >> 1), 0, 0, from.facing == 1);
                this.effects.addElement(this.targetEffects[i]);
            }
        }
    }

    // Lands the skill on the flagged frames of each target's effect and ends the cast when all is over.
    public void updateActions() {
        if (this.caster == null) {
            return;
        }
        boolean busy = false;
        for (int i = 0; i < this.targets.length; ++i) {
            ActionEffect effect = this.targetEffects[i];
            if (this.hitsLeft[i] > 0) {
                // With no sprite, or a sprite that ended before all its flagged frames came, the
                // remaining landings all happen now.
                if (effect == null || effect.finished) {
                    while (this.hitsLeft[i] > 0) {
                        this.land(i);
                    }
                } else if (effect.savedFrame != this.lastFrame[i] && effect.isFrameFlagged()) {
                    this.lastFrame[i] = effect.savedFrame;
                    this.land(i);
                }
            }
            // State 3 is the hit state set by land; the cast waits until every target has left it.
            if (this.hitsLeft[i] > 0 || (effect != null && !effect.finished) || this.targets[i].state == 3) {
                busy = true;
            }
        }
        if (!busy) {
            // Dead targets are flagged as well as living ones.
            for (int i = 0; i < this.targets.length; ++i) {
                this.targets[i].hurt = true;
            }
            this.caster.attacking = true;
            this.caster = null;
            this.targets = null;
            this.targetEffects = null;
            this.skill = null;
        }
    }

    public void updateEffects() {
        // The loop walks backwards so that removeElementAt does not skip the next element.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            ActionEffect effect = (ActionEffect) this.effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                this.effects.removeElementAt(i);
            }
        }
    }

    public void paint(Graphics g) {
        Screen.applyClip(g);
        for (int i = 0; i < this.effects.size(); ++i) {
            ((ActionEffect) this.effects.elementAt(i)).render(g);
        }
    }

    // One landing of the skill on target i: a damage hit, and on the last landing the rest of the skill.
    private void land(int i) {
        Unit target = this.targets[i];
        --this.hitsLeft[i];
        // A landing on a dead target is still counted, so the cast can finish.
        if (target.dead || target.hp <= 0) {
            return;
        }
        if (this.skill.mode != 1 && this.skill.damagePercent > 0) {
            int damage;
            // A damage lock replaces the roll with a fixed amount.
            if (target.damageLock > 0) {
                damage = target.damageLock;
            } else {
                // For example, a roll of 57 with damagePercent 150 gives 85; any result below 1
                // becomes 1.
                damage = this.caster.rollDamage(target) * this.skill.damagePercent / 100;
                damage = damage > 1 ? damage : 1;
            }
            BattleScene.addFloatText((byte) 1, damage, target);
            target.pendingDamage = damage;
            if (target.sleepTimer > 0) {
                target.sleepTimer = 0;
            }
            if (target.transformTimer > 0) {
                target.setAnimKind((byte) 2);
            }
            target.applyEffect((byte) 0, (byte) 0);
            target.takeDamage();
            target.setState(3);
        }
        // The heal, gains and statuses come only with the last landing, and only if the target
        // survived it.
        if (this.hitsLeft[i] > 0 || target.hp <= 0) {
            return;
        }
        if (this.skill.mode == 1) {
            // For example, healAmount 20 and healPercent 10 on maxHp 300 give 20 + 30 = 50.
            int hpGain = this.skill.healAmount + this.skill.healPercent * target.maxHp / 100;
            if (hpGain > 0) {
                target.heal(hpGain);
                BattleScene.addFloatText((byte) 2, hpGain, target);
                target.applyEffect((byte) 10, (byte) 0);
            }
            this.applyGains(target);
        } else {
            this.applyStatus(target);
        }
    }

    // speed (the 斗气 support skills last the whole battle: -1), attack %, defense %, crit
    private void applyGains(Unit unit) {
        SkillDescriptor s = this.skill;
        if (s.speedGain > 0) {
            unit.initiative += s.speedGain;
            unit.bonusCarry += s.speedGain;
            unit.applyEffect((byte) 8, (byte) (s.battleQi > 0 ? -1 : 3));
        }
        // The percent gains apply only while the matching effectValue is 0. For example, minDamage
        // 40 with 25% becomes 50.
        if (s.attackPercentGain > 0 && unit.effectValue1 == 0) {
            unit.applyEffect((byte) 12, s.attackPercentGain);
            unit.minDamage += unit.minDamage * s.attackPercentGain / 100;
            unit.maxDamage += unit.maxDamage * s.attackPercentGain / 100;
        }
        if (s.defensePercentGain > 0 && unit.effectValue2 == 0) {
            unit.applyEffect((byte) 13, s.defensePercentGain);
            unit.defense += unit.defense * s.defensePercentGain / 100;
        }
        if (s.critBonus > 0 && unit.effectValue3 == 0) {
            unit.applyEffect((byte) 14, s.critBonus);
            unit.critChance += s.critBonus;
        }
    }

    // statuses (1 poison, 2 dizzy, 3 sleep, 4 confusion, 5 animal; all five flags = a random one),
    // instant death and stealing, each with procPercent; flagIndex makes a unit immune to one status
    private void applyStatus(Unit target) {
        SkillDescriptor s = this.skill;
        byte status = 0;
        if (s.dizzyChance > 0 && s.poisonChance > 0 && s.sleepChance > 0 && s.confuseChance > 0 && s.transformChance > 0) {
            status = (byte) ImageUtil.randomInRange(1, 6);
        } else if (s.poisonChance > 0) {
            status = 1;
        } else if (s.dizzyChance > 0) {
            status = 2;
        } else if (s.sleepChance > 0) {
            status = 3;
        } else if (s.confuseChance > 0) {
            status = 4;
        } else if (s.transformChance > 0) {
            status = 5;
        }
        if (status > 0 && roll(s.procPercent)) {
            // A unit whose flagIndex equals the status shows effect 11 and takes nothing.
            if (target.flagIndex == status) {
                target.applyEffect((byte) 11, (byte) 0);
            } else {
                // Each status clears the timers of the statuses it displaces. Poison copies the
                // caster's damage range into hitMin/hitMax.
                switch (status) {
                    case 1:
                        target.hitMin = this.caster.minDamage;
                        target.hitMax = this.caster.maxDamage;
                        break;
                    case 2:
                        target.sleepTimer = 0;
                        target.transformTimer = 0;
                        break;
                    case 3:
                        target.transformTimer = 0;
                        target.stunTimer = 0;
                        break;
                    case 5:
                        target.sleepTimer = 0;
                        target.stunTimer = 0;
                        break;
                }
                target.applyEffect(status, (byte) 2);
            }
        }
        if (s.killChance > 0 && roll(s.procPercent)) {
            // An enabled target only shows effect 11. Otherwise its whole remaining hp becomes the
            // hit.
            if (target.enabled) {
                target.applyEffect((byte) 11, (byte) 0);
            } else {
                BattleScene.addFloatText((byte) 1, target.hp, target);
                target.pendingDamage = target.hp;
                target.takeDamage();
                target.setState(3);
            }
        }
        // Each steal takes the first item of the target's list into the bag, one per final
        // landing.
        if (s.sneakItemChance > 0 && target.items != null && !target.items.isEmpty() && roll(s.procPercent)) {
            Item item = (Item) target.items.elementAt(0);
            target.items.removeElementAt(0);
            GameCanvas.bag.addItem(item, 1);
            BattleScene.battleHint = new StringBuffer().append("偷窃到").append(item.name).toString();
            BattleScene.hintTimer = 20;
        }
    }

    // the same roll as Unit's status rolls, weakened by the companion's resistance (Unit.globalBonus)
    private static boolean roll(int chance) {
        if (chance <= 0) {
            return false;
        }
        // For example, with chance 30 the first roll must fall below 30. The second then passes
        // whenever globalBonus is below threshold + 30, so with globalBonus 0 it passes as long as
        // threshold is not negative.
        if (ImageUtil.randomInRange(0, 99) < chance) {
            int threshold = ImageUtil.randomInRange(0, 100 - chance);
            return Unit.globalBonus < threshold + chance;
        }
        return false;
    }
}
