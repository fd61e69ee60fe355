/*
 * Represents one combatant in a battle scene, built from a player state (unitType 0), an enemy
 * wave entry (unitType 1) or a skill's hero state (unitType 3). Each constructor loads a sprite
 * set through the shared BattleScene cache, copies stats and starts in state 0. Each tick runs a
 * per-type state machine whose states mostly end when the current animation sequence has played
 * out, then hits every unit in team on flagged attack frames, advances overlay timers and updates
 * the scene's back effect. Before an attack the caller must supply team via setTeam and a
 * destination via setTarget. The static global fields set by loadGlobals are shared by all units
 * and feed the status rolls and player initiative.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Unit {
    /**
     * Stat template taken from the player state; only the player constructor assigns it, so other
     * units leave it null.
     */
    public SkillData config;
    public PlayerState2 level;
    /**
     * Enemy definition; only the enemy constructor assigns it, and queueTeamAttacks and
     * initFromSpec read it.
     */
    public ActionData spec;
    public Enemy wave;
    Progression progression;
    /**
     * Hero state; only the skill constructor assigns it.
     */
    public PlayerState hero;
    public boolean drawEnabled;
    String name;
    /**
     * 0 for player, 1 for enemy, 3 for skill hero; updateState and onFrameEnd also treat 2 exactly
     * like 0.
     */
    public byte unitType;
    /**
     * Set to 1 when the template code is 2; setTarget then uses slower step speeds and paint draws
     * an extra sequence at the spawn point while moving or attacking.
     */
    public byte fastFlag;
    public ActionFile spriteSet;
    /**
     * Current animation sequence for state and variant; frameTick indexes its actionIndices, and
     * reachedTarget compares frameTick against its size.
     */
    public Motion frame;
    public FrameBuffer frameIndex;
    public boolean holdFrame;
    public int animIndex;
    public int frameTick;
    /**
     * Copy of frameTick taken in continueFrame, used to index the flipY flags that mark attack and
     * skill frames.
     */
    public int frameSlot;
    /**
     * Passed as the flip argument to drawAction; aimAtTarget sets it while the unit is confused.
     */
    public boolean speaking;
    public int width;
    public int height;
    /**
     * Resting position that restoreHome returns to after an attack.
     */
    public int homeX;
    public int homeY;
    /**
     * Per-step displacement from setTarget; it is subtracted, not added, because it points from
     * the target toward the unit.
     */
    public int moveX;
    public int moveY;
    public int x;
    public int y;
    public byte facing;
    public byte variant;
    /**
     * Vertical offsets cycled by the idle skill hero to bob up and down; they sum to zero.
     */
    public byte[] bobOffsets;
    /**
     * Units this one attacks or affects; null until setTeam and again after reset.
     */
    Unit[] team;
    int targetX;
    int targetY;
    /**
     * Selects the animation pair: sequence index is state * 2 + variant. State 8 is entered when
     * hp reaches 0 and updateState never leaves it.
     */
    public int state;
    public int prevState;
    byte kind;
    public byte[] frameOrder;
    /**
     * Shared overlay sprite set; its sequences 0 to 4, 6, 7 and 9 to 11 are drawn by paintEffects
     * and their lengths bound the flash timers.
     */
    public static ActionFile hudSprites;
    public static ActionFile spriteA;
    public static ActionFile spriteB;
    public static ActionFile spriteC;
    /**
     * Damage range used by strikeHero; applyStatusToTeam copies the unit's own minDamage and
     * maxDamage here when poison lands.
     */
    public int hitMin;
    public int hitMax;
    /**
     * Immune status code; applyStatusToTeam cancels the matching timer (1 poison, 2 stun, 3 sleep,
     * 4 confuse, 5 transform).
     */
    byte flagIndex;
    /**
     * Static drift box for the idle skill hero; every initFromHero call replaces it, so all heroes
     * share the last one built.
     */
    public static FrameBox bounds;
    /**
     * Horizontal drift direction of the idle skill hero, +1 or -1.
     */
    byte moveDir;
    byte idleFlag;
    /**
     * Resistance threshold read by every two-stage status roll; larger values make statuses fail
     * more often.
     */
    public static int globalBonus;
    public static int globalPenalty;
    public static int globalRange;
    int moveCounter;
    int spawnCount;
    int initiative;
    /**
     * Amount removed from initiative when bonusTimer runs out in tickPoisonDot.
     */
    int bonusCarry;
    int extraTimer;
    int extraLevel;
    int spare;
    Vector items;
    /**
     * Holds a level value and divides the first damage roll, so it must be nonzero wherever
     * rollDamage, strikeHero or canAttack run.
     */
    int hitDamage;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int minDamage;
    int maxDamage;
    int defense;
    int critChance;
    int dodgeChance;
    int counterChance;
    int stunChance;
    int poisonChance;
    int sleepChance;
    int confuseChance;
    int powerMul;
    int transformChance;
    int stepCounter;
    int actionLimit;
    /**
     * Reset to 0 by resetState, initFromSpec and takeDamage.
     */
    public int damageLock;
    /**
     * Damage queued by attacks and applied all at once by takeDamage.
     */
    int pendingDamage;
    /**
     * Set when the attack sequence finishes; allAttacksDone requires it.
     */
    boolean attacking;
    /**
     * Set when a hurt or death sequence finishes or a dodge happens; allAttacksDone counts it and
     * clears it.
     */
    boolean hurt;
    boolean marked;
    boolean dead;
    boolean visible;
    /**
     * Set by rollCrit; attacks then deal double damage and drawStatusIcons uses it.
     */
    boolean chargeFlag;
    /**
     * Set by canAttack; the next hit deals the target's whole maxHp unless the target has enabled
     * set.
     */
    boolean critFlag;
    /**
     * For enemies this is spec.fixedLevel: such units skip level scaling in advanceSpawn and
     * resist the whole-maxHp hit.
     */
    boolean enabled;
    /**
     * Each flash timer counts up to its limit in tickFlash; paintEffects draws the overlay only
     * while timer is below limit.
     */
    int hitFlashTimer;
    int hitFlashLimit;
    int healFlashTimer;
    int healFlashLimit;
    int poisonFlashTimer;
    int poisonFlashLimit;
    int freezeFlashTimer;
    int freezeFlashLimit;
    int slowFlashTimer;
    int slowFlashLimit;
    int stunFlashTimer;
    int stunFlashLimit;
    /**
     * Overlay sequence index; sequences 0 and 2 play once and then switch to 1 in updateAnimation.
     */
    public byte animKind;
    int transformTimer;
    public int currentAnim;
    /**
     * Overlay sprite set picked by applyEffect type 5; while null, stepAnimation and
     * updateAnimation do nothing.
     */
    public ActionFile animSet;
    public Motion animFrames;
    public FrameBuffer animImage;
    public int animTick;
    /**
     * While true, paint draws the overlay sprite set instead of the unit's own sprites.
     */
    boolean usingSkill;
    boolean cancelled;
    /**
     * Updated at the end of each updateState and rendered in place of an invisible enemy.
     */
    ActionEffect effect;
    int bonusTimer;
    int poisonTimer;
    int stunTimer;
    int sleepTimer;
    int confuseTimer;
    int effectValue1;
    int effectValue2;
    int effectValue3;
    /**
     * Spawn point of a player unit, where paint draws the extra sequence for fast units.
     */
    int originX;
    int originY;
    
    /**
     * Builds a player-side unit. loadSprites must run before setState because continueFrame reads
     * spriteSet, and resetState must copy hp before the dead check below.
     */
    public Unit(final PlayerState2 level, final int homeX, final int homeY) {
        this.bobOffsets = new byte[] { 0, 1, 2, 1, 0, -1, -2, -1 };
        this.moveDir = 0;
        this.idleFlag = 0;
        this.config = level.template;
        this.level = level;
        this.loadSprites(this.config.battleAction, this.config.battleImages);
        this.homeX = homeX;
        this.x = homeX;
        this.homeY = homeY;
        this.y = homeY;
        this.originX = homeX;
        this.originY = homeY;
        this.unitType = 0;
        // A template code of 2 marks a fast unit, which moves slower per step in setTarget.
        if (level.template.code == 2) {
            this.fastFlag = 1;
        }
        this.setNormalMode();
        this.resetState();
        this.resetTimers();
        this.clearHit();
        this.dead = false;
        this.frameOrder = new byte[] { 0, 1, 2, 3, 4, 5 };
        this.facing = 0;
        this.variant = 0;
        // A saved hp of 0 or less starts the unit directly in state 8.
        if (this.hp <= 0) {
            this.dead = true;
            this.setState(8);
        }
        else {
            this.setState(0);
        }
    }
    
    /**
     * Copies player stats from the level and template. Initiative adds speed, globalRange and
     * GameCanvas.counterA, e.g. speed 10, range 3, counter 0 gives 13, so loadGlobals should run
     * first for the range to count.
     */
    public void resetState() {
        this.name = this.config.name;
        this.flagIndex = this.level.immuneStatus;
        this.usingSkill = false;
        this.enabled = false;
        this.visible = true;
        this.dead = false;
        this.damageLock = 0;
        this.drawEnabled = true;
        this.actionLimit = this.config.defensePercentGain;
        this.hitDamage = this.level.level;
        this.hp = this.level.hp;
        this.maxHp = this.level.maxHp;
        this.mp = this.level.mp;
        this.maxMp = this.level.maxMp;
        this.minDamage = this.level.minAttack;
        this.maxDamage = this.level.maxAttack;
        this.defense = this.level.defense;
        this.critChance = this.level.critRate;
        this.dodgeChance = this.level.dodgeRate;
        this.stunChance = this.level.stunRate;
        this.poisonChance = this.level.poisonRate;
        this.counterChance = this.level.instantKillRate;
        this.powerMul = this.config.damageMultiplier;
        this.spawnCount = 1;
        this.initiative = this.level.speed + Unit.globalRange + GameCanvas.counterA;
    }
    
    /**
     * Builds an enemy: initFromSpec sets base stats and rolls drops, then advanceSpawn scales them
     * by level; variant 1 selects the second sequence of each state pair.
     */
    public Unit(final Enemy wave, final int homeX, final int homeY, final int lv) {
        this.bobOffsets = new byte[] { 0, 1, 2, 1, 0, -1, -2, -1 };
        this.moveDir = 0;
        this.idleFlag = 0;
        this.wave = wave;
        this.spec = wave.data;
        this.loadSprites(this.spec.battleAction, this.spec.battleImages);
        this.homeX = homeX;
        this.x = homeX;
        this.homeY = homeY;
        this.y = homeY;
        this.unitType = 1;
        this.resetTimers();
        this.clearHit();
        this.initFromSpec(lv);
        this.advanceSpawn(lv);
        this.facing = 1;
        this.variant = 1;
        this.setState(0);
    }
    
    /**
     * Resets an enemy to its spec's base stats; the parameter is a level value stored in
     * hitDamage. Each drop is kept when a roll from ImageUtil.randomInRange(0, 100) is at most its
     * ys entry, e.g. ys 30 keeps it on rolls up to 30.
     */
    public void initFromSpec(final int hitDamage) {
        this.dead = false;
        this.marked = false;
        this.usingSkill = false;
        this.visible = true;
        this.actionLimit = 3;
        this.spawnCount = 1;
        this.damageLock = 0;
        this.enabled = this.spec.fixedLevel;
        this.name = this.spec.name;
        this.flagIndex = this.spec.immuneStatus;
        this.initiative = this.spec.speed;
        this.hitDamage = hitDamage;
        this.hp = this.spec.hp;
        this.maxHp = this.spec.hp;
        this.minDamage = this.spec.minAttack;
        this.maxDamage = this.spec.maxAttack;
        this.defense = this.spec.defense;
        this.critChance = this.spec.critRate;
        this.dodgeChance = this.spec.dodgeRate;
        this.counterChance = this.spec.instantKillRate;
        this.stunChance = this.spec.stunRate;
        this.poisonChance = this.spec.poisonRate;
        this.sleepChance = this.spec.sleepRate;
        this.confuseChance = this.spec.confuseRate;
        this.powerMul = this.spec.damageMultiplier;
        this.items = new Vector();
        final short[] itemIds = this.wave.drops.xs;
        if (itemIds != null) {
            for (int i = 0; i < itemIds.length; ++i) {
                if (ImageUtil.randomInRange(0, 100) <= this.wave.drops.ys[i]) {
                    this.items.addElement(GameCanvas.findItem(itemIds[i]));
                }
            }
        }
    }
    
    /**
     * Non-fixed enemies roll a level around the given one, clamp it to at least 1 and add
     * per-level gains that many times; e.g. base hp 50, hpPerLevel 10 and rolled level 3 give hp
     * and maxHp 80. Fixed-level units keep the given level and their base hp.
     */
    public void advanceSpawn(final int hitDamage) {
        if (!this.enabled) {
            this.hitDamage = ImageUtil.randomInRange(hitDamage - 1, hitDamage + 1);
            this.hitDamage = ((this.hitDamage > 1) ? this.hitDamage : 1);
            for (int i = 0; i < this.hitDamage; ++i) {
                // Raises hp first, then copies it into maxHp, so the enemy starts at full health.
                this.maxHp = (this.hp += this.spec.hpPerLevel);
                this.minDamage += this.spec.attackPerLevel;
                this.maxDamage += this.spec.attackPerLevel;
                this.defense += this.spec.defensePerLevel;
            }
        }
        else {
            this.hitDamage = hitDamage;
            this.maxHp = this.hp;
        }
    }
    
    /**
     * Builds a skill hero; x, y and the sprite size must be set before initFromHero, which builds
     * the drift box from them.
     */
    public Unit(final Skill skill, final int homeX, final int homeY) {
        System.out.println(skill.state.name);
        this.bobOffsets = new byte[] { 0, 1, 2, 1, 0, -1, -2, -1 };
        this.moveDir = 0;
        this.idleFlag = 0;
        this.hero = skill.state;
        this.loadSprites(this.hero.description, this.hero.tags);
        this.homeX = homeX;
        this.x = homeX;
        this.homeY = homeY;
        this.y = homeY;
        this.unitType = 3;
        this.initFromHero(skill);
        this.resetTimers();
        this.facing = 0;
        this.variant = 0;
        this.setState(0);
    }
    
    /**
     * Sets hero stats; minDamage is attack shifted by a roll from -20 to 20. The drift box pads
     * the sprite by 10 on each side, e.g. center (100, 80) and size 40x30 give a 60x50 box at (70,
     * 55). The first drift direction is random.
     */
    public void initFromHero(final Skill skill) {
        this.visible = true;
        this.drawEnabled = true;
        this.dead = false;
        this.name = this.hero.name;
        this.actionLimit = this.hero.tierLimit;
        this.flagIndex = 0;
        this.initiative = skill.state.speed;
        this.spawnCount = 1;
        this.hitDamage = skill.state.level + 1;
        this.maxDamage = this.hero.attack;
        this.minDamage = this.maxDamage + ImageUtil.randomInRange(-20, 20);
        this.powerMul = 1;
        final int left = this.x - this.width / 2 - 10;
        final int top = this.y - this.height / 2 - 10;
        final int boxWidth = this.width + 20;
        final int boxHeight = this.height + 20;
        Unit.bounds = new FrameBox(left, top, boxWidth, boxHeight);
        if (ImageUtil.randomInRange(0, 2) == 0) {
            this.moveDir = 1;
        }
        else {
            this.moveDir = -1;
        }
    }
    
    /**
     * Pushes the buff for every skill id of every phase of the enemy spec into the shared game
     * data; needs spec, so enemies only.
     */
    public void queueTeamAttacks() {
        for (int i = 0; i < this.spec.phaseSkillIds.length; ++i) {
            for (int j = 0; j < this.spec.phaseSkillIds[i].length; ++j) {
                BattleScene.gameData.addBuff(GameCanvas.buffTable[this.spec.phaseSkillIds[i][j]]);
            }
        }
    }
    
    /**
     * Pushes the hero's single skill buff; needs hero, so skill heroes only.
     */
    public void queueHeroAttack() {
        BattleScene.gameData.addBuff(GameCanvas.buffTable[this.hero.skillId]);
    }
    
    /**
     * Pushes each SkillDescriptor from the player level's effect list, in list order.
     */
    public void applyLevelEffects() {
        if (this.level.effects.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.level.effects.size(); ++i) {
            final SkillDescriptor buff = (SkillDescriptor)this.level.effects.elementAt(i);
            BattleScene.gameData.addBuff(buff);
        }
    }
    
    public void resetTimers() {
        this.moveCounter = 0;
        this.stepCounter = 0;
        this.attacking = false;
    }
    
    public void setNormalMode() {
        this.kind = 1;
    }
    
    public void restoreHome() {
        this.x = this.homeX;
        this.y = this.homeY;
    }
    
    public void markHit() {
        this.marked = true;
    }
    
    public void clearHit() {
        this.hurt = false;
    }
    
    public void saveProgress() {
        this.level.hp = this.hp;
        this.level.mp = this.mp;
    }
    
    public void onTick() {
    }
    
    /**
     * Places the unit beside its target during the attack state. Confused units land on the
     * opposite side. For a single target with home x 200 and width 40: facing 1 gives x 180
     * normally and 220 when confused; facing 0 gives x 240 normally.
     */
    public void aimAtTarget() {
        if (this.confuseTimer > 0) {
            this.speaking = true;
            if (this.team.length > 1) {
                if (this.facing == 1) {
                    this.x = this.targetX + (this.team[0].width >> 1);
                    this.y = this.targetY;
                }
                else {
                    this.x = this.targetX - (this.team[0].width >> 1);
                    this.y = this.targetY;
                }
            }
            else if (this.facing == 1) {
                this.x = this.team[0].homeX + (this.team[0].width >> 1);
                this.y = this.team[0].homeY + 1;
            }
            else {
                this.x = this.team[0].homeX - (this.team[0].width >> 1);
                this.y = this.team[0].homeY + 1;
            }
        }
        else {
            this.speaking = false;
            if (this.team.length > 1) {
                if (this.facing == 1) {
                    this.x = this.targetX;
                    this.y = this.targetY;
                }
                else {
                    this.x = this.targetX;
                    this.y = this.targetY;
                }
            }
            else if (this.facing == 1) {
                this.x = this.team[0].homeX - (this.team[0].width >> 1);
                this.y = this.team[0].homeY + 1;
            }
            else {
                this.x = this.team[0].homeX + (this.team[0].width >> 1) + 20;
                this.y = this.team[0].homeY + 1;
            }
        }
    }
    
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Moves one step using the offsets from setTarget.
     */
    public void stepTowardTarget() {
        this.x -= this.moveX;
        this.y -= this.moveY;
    }
    
    /**
     * Despite its name this tests animation progress: true once frameTick reaches the current
     * sequence's size, so movement ends by sequence length, not by position.
     */
    public boolean reachedTarget() {
        return this.frameTick >= this.frame.size;
    }
    
    public void setTeam(final Unit[] team) {
        this.team = team;
    }
    
    /**
     * Clears the target, team and roll flags and resets back effect 0; called between actions,
     * since critFlag and chargeFlag otherwise persist.
     */
    public void reset() {
        this.targetX = 0;
        this.targetY = 0;
        this.team = null;
        this.chargeFlag = false;
        this.critFlag = false;
        BattleScene.setBackEffect((byte)0, -1);
        this.resetTimers();
    }
    
    /**
     * Sets critFlag when a roll beats counterChance, the target lacks enabled, and a second roll
     * beats counterChance plus (maxHp - hp) / (hitDamage * 99); e.g. maxHp 1000, hp 10, hitDamage
     * 5 adds 2. Once set it stays true until reset.
     */
    public boolean canAttack(final Unit unit) {
        if (this.counterChance == 0) {
            return false;
        }
        if (ImageUtil.randomInRange(0, 99) < this.counterChance && !unit.enabled && ImageUtil.randomInRange(0, 100) < (this.maxHp - this.hp) / (this.hitDamage * 99) + this.counterChance) {
            this.critFlag = true;
        }
        return this.critFlag;
    }
    
    /**
     * Two-stage roll: first a plain chance test, then threshold is rolled from 0 to 100 - chance
     * and the status lands if globalBonus is below threshold + chance. With chance 30 and
     * globalBonus 50 the threshold must exceed 20; with globalBonus 0 a positive chance always
     * passes the second stage.
     */
    public boolean rollPoison() {
        if (this.poisonChance == 0) {
            return false;
        }
        if (ImageUtil.randomInRange(0, 99) < this.poisonChance) {
            final int threshold = ImageUtil.randomInRange(0, 100 - this.poisonChance);
            if (Unit.globalBonus < threshold + this.poisonChance) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * On success sets chargeFlag, which then stays true until reset; a failed roll leaves it as it
     * was.
     */
    public boolean rollCrit() {
        if (this.critChance == 0) {
            this.chargeFlag = false;
        }
        if (ImageUtil.randomInRange(0, 100) < this.critChance) {
            this.chargeFlag = true;
        }
        return this.chargeFlag;
    }
    
    /**
     * Single roll against dodgeChance; 0 never dodges.
     */
    public boolean isDodging() {
        if (this.dodgeChance == 0) {
            return false;
        }
        return ImageUtil.randomInRange(0, 100) < this.dodgeChance;
    }
    
    /**
     * Same two-stage pattern as rollPoison, using stunChance, and also prints the chance to
     * standard output.
     */
    public boolean rollStun() {
        if (this.stunChance == 0) {
            return false;
        }
        System.out.println(new StringBuffer().append("眩晕").append(this.stunChance).toString());
        if (ImageUtil.randomInRange(0, 99) < this.stunChance) {
            final int threshold = ImageUtil.randomInRange(0, 100 - this.stunChance);
            if (Unit.globalBonus < threshold + this.stunChance) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same two-stage pattern as rollPoison, using sleepChance.
     */
    public boolean rollSleep() {
        if (this.sleepChance == 0) {
            return false;
        }
        if (ImageUtil.randomInRange(0, 99) < this.sleepChance) {
            final int threshold = ImageUtil.randomInRange(0, 100 - this.sleepChance);
            if (Unit.globalBonus < threshold + this.sleepChance) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same two-stage pattern as rollPoison, using transformChance.
     */
    public boolean rollTransform() {
        if (this.transformChance == 0) {
            return false;
        }
        if (ImageUtil.randomInRange(0, 99) < this.transformChance) {
            final int threshold = ImageUtil.randomInRange(0, 100 - this.transformChance);
            if (Unit.globalBonus < threshold + this.transformChance) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same two-stage pattern as rollPoison, using confuseChance.
     */
    public boolean rollConfuse() {
        if (this.confuseChance == 0) {
            return false;
        }
        if (ImageUtil.randomInRange(0, 99) < this.confuseChance) {
            final int threshold = ImageUtil.randomInRange(0, 100 - this.confuseChance);
            if (Unit.globalBonus < threshold + this.confuseChance) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when alive and no stun, sleep, transform or confuse time remains; poison does not block
     * action.
     */
    public boolean isIdle() {
        return this.stunTimer <= 0 && this.sleepTimer <= 0 && this.transformTimer <= 0 && this.confuseTimer <= 0 && !this.dead;
    }
    
    /**
     * True on frames flagged in flipY while in state 5.
     */
    public boolean isSkillReady() {
        return this.state == 5 && this.frame.flipY[this.frameSlot];
    }
    
    /**
     * Integer threshold of 20 percent, e.g. maxHp 95 gives 19, so hp of 19 or less counts as low.
     */
    public boolean isLowHealth() {
        return this.hp <= 20 * this.maxHp / 100;
    }
    
    /**
     * True on frames flagged in flipY while in state 2; guarded against a null frame.
     */
    public boolean isInAttackRange() {
        return this.frame != null && this.state == 2 && this.frame.flipY[this.frameSlot];
    }
    
    /**
     * The range check does not depend on i, so on a flagged frame every team member is hit, once
     * for each tick the frame is flagged.
     */
    public void attackTeam() {
        if (this.team == null) {
            return;
        }
        for (int i = 0; i < this.team.length; ++i) {
            if (this.isInAttackRange()) {
                this.attackTarget(this.team[i]);
            }
        }
    }
    
    /**
     * A dodge marks the target hurt at once, plays overlay 9 and deals nothing. Otherwise a
     * critFlag hit replaces pendingDamage with the target's maxHp, or with rolled damage if the
     * target has enabled set; a charged hit adds double damage. The hit wakes a sleeper, plays
     * overlay 2 on a transformed target, applies damage and puts the target in state 3.
     */
    public void attackTarget(final Unit unit) {
        unit.hurt = false;
        if (unit.isDodging()) {
            unit.hurt = true;
            unit.applyEffect((byte)9, (byte)0);
        }
        else {
            if (this.critFlag) {
                int damage;
                if (unit.enabled) {
                    damage = this.rollDamage(unit);
                }
                else {
                    damage = unit.maxHp;
                }
                BattleScene.addFloatText((byte)1, damage, unit);
                unit.pendingDamage = damage;
            }
            else if (this.chargeFlag) {
                final int damage = this.rollDamage(unit);
                BattleScene.addFloatText((byte)4, damage * 2, unit);
                unit.pendingDamage += damage * 2;
            }
            else {
                final int damage = this.rollDamage(unit);
                BattleScene.addFloatText((byte)1, damage, unit);
                unit.pendingDamage += damage;
            }
            if (unit.sleepTimer > 0) {
                unit.sleepTimer = 0;
            }
            if (unit.transformTimer > 0) {
                unit.setAnimKind((byte)2);
            }
            this.showDamage(1);
            unit.applyEffect((byte)0, (byte)0);
            unit.takeDamage();
            unit.setState(3);
        }
    }
    
    /**
     * Applies queued damage, clamps hp at 0 and clears the queue; hundreds of damage are passed to
     * showDamage, e.g. 250 passes 2 and 99 passes 0.
     */
    public void takeDamage() {
        this.hp -= this.pendingDamage;
        int amount = 0;
        if (this.pendingDamage >= 100) {
            amount = this.pendingDamage / 100;
        }
        this.showDamage(amount);
        this.pendingDamage = 0;
        this.damageLock = 0;
        if (this.hp < 0) {
            this.hp = 0;
        }
    }
    
    /**
     * Adds hp, capped at maxHp.
     */
    public void heal(final int hp) {
        this.hp += hp;
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
    }
    
    /**
     * Adds mp, capped at maxMp.
     */
    public void restoreMp(final int mp) {
        this.mp += mp;
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }
    
    /**
     * Subtracts mp, floored at 0.
     */
    public void drainMp(final int mp) {
        this.mp -= mp;
        if (this.mp <= 0) {
            this.mp = 0;
        }
    }
    
    /**
     * Subtracts the amount from the shared bag's score.
     */
    public void drainGold(final int amount) {
        GameCanvas.bag.addScore(-amount);
    }
    
    public void showDamage(final int amount) {
    }
    
    /**
     * Restores full hp and mp and returns to state 0.
     */
    public void respawn() {
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.dead = false;
        this.visible = true;
        this.setState(0);
    }
    
    /**
     * The state machine runs first so the attack check sees the frame just loaded; flash timers
     * and overlay advance after, then the back effect is updated.
     */
    public void tick() {
        this.updateState();
        this.attackTeam();
        this.tickFlash();
        this.updateAnimation();
        this.drawStatusIcons();
    }
    
    /**
     * Also steps the overlay animation, so the overlay advances here rather than in
     * updateAnimation.
     */
    public void tickFlash() {
        if (this.hitFlashTimer < this.hitFlashLimit) {
            ++this.hitFlashTimer;
        }
        if (this.healFlashTimer < this.healFlashLimit) {
            ++this.healFlashTimer;
        }
        if (this.poisonFlashTimer < this.poisonFlashLimit) {
            ++this.poisonFlashTimer;
        }
        if (this.freezeFlashTimer < this.freezeFlashLimit) {
            ++this.freezeFlashTimer;
        }
        if (this.slowFlashTimer < this.slowFlashLimit) {
            ++this.slowFlashTimer;
        }
        if (this.stunFlashTimer < this.stunFlashLimit) {
            ++this.stunFlashTimer;
        }
        this.stepAnimation();
    }
    
    /**
     * Clears status timers and the skill overlay flag; bonusTimer, effectValue1 and effectValue2
     * are left as they are.
     */
    public void clearTimers() {
        this.poisonTimer = 0;
        this.stunTimer = 0;
        this.sleepTimer = 0;
        this.confuseTimer = 0;
        this.transformTimer = 0;
        this.effectValue3 = 0;
        this.usingSkill = false;
    }
    
    /**
     * Shows the frame at frameTick, or wraps through onFrameEnd once the sequence is done, then
     * advances, so reachedTarget holds on the update after the last frame.
     */
    public void advanceFrame() {
        if (this.frameTick >= this.frame.size) {
            this.onFrameEnd();
        }
        else {
            this.continueFrame();
        }
        ++this.frameTick;
    }
    
    /**
     * With holdFrame, frameTick becomes size - 1 and then size again after the increment, so the
     * last frame stays and reachedTarget keeps returning true. Otherwise the unit returns to state
     * 0, or 4 for a low-health player; state 8 restarts its own sequence.
     */
    public void onFrameEnd() {
        if (!this.holdFrame) {
            this.frameTick = 0;
            if (this.unitType == 0 || this.unitType == 2) {
                if (this.isLowHealth()) {
                    if (this.state != 8) {
                        this.setState(4);
                    }
                }
                else if (this.state != 8) {
                    this.setState(0);
                }
            }
            else if (this.state != 8) {
                this.setState(0);
            }
            this.continueFrame();
        }
        else {
            this.frameTick = this.frame.size - 1;
        }
    }
    
    /**
     * Restarting at frame 0 ensures each new sequence plays from its start.
     */
    public void setState(final int state) {
        this.frameTick = 0;
        this.state = state;
        this.continueFrame();
    }
    
    /**
     * Picks the sequence for state and variant, e.g. state 3 and variant 1 give index 7, then the
     * action image at position frameTick of that sequence.
     */
    public void continueFrame() {
        this.animIndex = (this.state << 1) + this.variant;
        this.frame = this.spriteSet.frames[this.animIndex];
        this.frameIndex = this.spriteSet.actions[this.frame.actionIndices[this.frameTick]];
        this.frameSlot = this.frameTick;
    }
    
    /**
     * Hit box of the current action image, used to place the HP bar and status icons above the
     * sprite.
     */
    public FrameBox currentFrameRect() {
        return this.spriteSet.getHitBox(this.frameIndex, false);
    }
    
    /**
     * Computes per-step offsets from the unit toward the target. From (100, 0) to (40, 80) the
     * distance is 100 and direction (614, -819); speed 16 gives moveX 9 and moveY -13, since the
     * right shift floors negatives. A zero distance leaves both offsets 0.
     */
    public void setTarget(final int targetX, final int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        final int distanceSq = (this.x - targetX) * (this.x - targetX) + (this.y - targetY) * (this.y - targetY);
        // unit direction in 10-bit fixed point
        final int[] direction = new int[2];
        final int distance = ImageUtil.integerSqrt(distanceSq);
        if (distance != 0) {
            direction[0] = (this.x - targetX << 10) / distance;
            direction[1] = (this.y - targetY << 10) / distance;
        }
        int speedX = 16;
        int speedY = 16;
        if (this.fastFlag == 1) {
            speedX = 8;
            speedY = 12;
        }
        this.moveX = speedX * direction[0] >> 10;
        this.moveY = speedY * direction[1] >> 10;
    }
    
    /**
     * Loads the images, then the action file; the file is cached by path, so the images are only
     * used when that path is first loaded. A failed image load is printed and leaves the remaining
     * entries null. Width and height come from the file's base size.
     */
    public void loadSprites(final String actionName, final String[] imageNames) {
        final Image[] images = new Image[imageNames.length];
        try {
            for (int i = 0; i < imageNames.length; ++i) {
                images[i] = loadImage(new StringBuffer().append("/action/").append(imageNames[i]).append(GameCanvas.imageExt).toString());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final String path = new StringBuffer().append("/action/").append(actionName).append(".a2").toString();
        if (BattleScene.cache.containsKey(path)) {
            this.spriteSet = (ActionFile)BattleScene.cache.get(path);
        }
        else {
            this.spriteSet = ActionFile.loadFromResource(path, images);
            BattleScene.cache.put(path, this.spriteSet);
        }
        this.frame = this.spriteSet.frames[0];
        this.width = this.spriteSet.baseX;
        this.height = this.spriteSet.baseY;
    }
    
    /**
     * Returns the image cached under its resource path, loading and caching it on first use.
     */
    public static Image loadImage(final String key) {
        if (BattleScene.cache.containsKey(key)) {
            return (Image)BattleScene.cache.get(key);
        }
        final Image image = ImageUtil.loadImage(key);
        BattleScene.cache.put(key, image);
        return image;
    }
    
    /**
     * Types 1 to 4 set status timers to value; 0, 6, 7, 9, 10 and 11 restart an overlay flash
     * whose limit is that sequence's length; 8 and 12 to 14 store value; 5 starts the transform
     * overlay. Other types do nothing.
     */
    public void applyEffect(final byte type, final byte value) {
        switch (type) {
            case 1: {
                this.poisonTimer = value;
                break;
            }
            case 2: {
                this.stunTimer = value;
                break;
            }
            case 3: {
                this.sleepTimer = value;
                break;
            }
            case 4: {
                this.confuseTimer = value;
                break;
            }
            case 0: {
                this.hitFlashTimer = 0;
                this.hitFlashLimit = Unit.hudSprites.frames[0].size;
                break;
            }
            case 9: {
                this.healFlashTimer = 0;
                this.healFlashLimit = Unit.hudSprites.frames[9].size;
                break;
            }
            case 10: {
                this.poisonFlashTimer = 0;
                this.poisonFlashLimit = Unit.hudSprites.frames[10].size;
                break;
            }
            case 11: {
                this.stunFlashTimer = 0;
                this.stunFlashLimit = Unit.hudSprites.frames[11].size;
                break;
            }
            case 6: {
                this.freezeFlashTimer = 0;
                this.freezeFlashLimit = Unit.hudSprites.frames[6].size;
                break;
            }
            case 7: {
                this.slowFlashTimer = 0;
                this.slowFlashLimit = Unit.hudSprites.frames[7].size;
                break;
            }
            case 8: {
                this.bonusTimer = value;
                break;
            }
            case 12: {
                this.effectValue1 = value;
                break;
            }
            case 13: {
                this.effectValue2 = value;
                break;
            }
            case 14: {
                this.effectValue3 = value;
                break;
            }
            case 5: {
                // Two separate rolls: the first picks spriteA on 0, the second picks spriteB on 1,
                // otherwise spriteC.
                if (ImageUtil.randomInRange(0, 3) == 0) {
                    this.animSet = Unit.spriteA;
                }
                else if (ImageUtil.randomInRange(0, 3) == 1) {
                    this.animSet = Unit.spriteB;
                }
                else {
                    this.animSet = Unit.spriteC;
                }
                this.usingSkill = true;
                this.setAnimKind((byte)0);
                this.transformTimer = value;
                break;
            }
        }
    }
    
    /**
     * For each team member, transform, stun and sleep are tried in that order, at most one lands
     * and it clears the other two; poison and confuse are rolled independently. All last 2. Then
     * the member's immunity cancels its matching timer and plays overlay 11, even when nothing
     * landed this call.
     */
    public void applyStatusToTeam() {
        for (int i = 0; i < this.team.length; ++i) {
            final Unit unit = this.team[i];
            if (this.rollTransform()) {
                unit.sleepTimer = 0;
                unit.stunTimer = 0;
                unit.applyEffect((byte)5, (byte)2);
            }
            else if (this.rollStun()) {
                unit.sleepTimer = 0;
                unit.transformTimer = 0;
                unit.applyEffect((byte)2, (byte)2);
            }
            else if (this.rollSleep()) {
                unit.transformTimer = 0;
                unit.stunTimer = 0;
                unit.applyEffect((byte)3, (byte)2);
            }
            if (this.rollPoison()) {
                // The poisoned unit's own damage range becomes the basis of its poison damage in
                // strikeHero.
                unit.hitMin = unit.minDamage;
                unit.hitMax = unit.maxDamage;
                unit.applyEffect((byte)1, (byte)2);
            }
            if (this.rollConfuse()) {
                unit.applyEffect((byte)4, (byte)2);
            }
            switch (unit.flagIndex) {
                case 1: {
                    unit.poisonTimer = 0;
                    unit.applyEffect((byte)11, (byte)0);
                    break;
                }
                case 2: {
                    unit.stunTimer = 0;
                    unit.applyEffect((byte)11, (byte)0);
                    break;
                }
                case 3: {
                    unit.sleepTimer = 0;
                    unit.applyEffect((byte)11, (byte)0);
                    break;
                }
                case 4: {
                    unit.confuseTimer = 0;
                    unit.applyEffect((byte)11, (byte)0);
                    break;
                }
                case 5: {
                    unit.transformTimer = 0;
                    unit.applyEffect((byte)11, (byte)0);
                    break;
                }
            }
        }
    }
    
    /**
     * Applies one poison tick: decrements poisonTimer, plays the hurt sequence and deals damage
     * from hitMin and hitMax, floored at 1. With both 20, hitDamage 4, powerMul 1 and defense 10
     * it deals (5 + 20) - 10 = 15.
     */
    public void strikeHero() {
        --this.poisonTimer;
        this.setState(3);
        final int first = ImageUtil.randomInRange(this.hitMin, this.hitMax);
        final int second = ImageUtil.randomInRange(this.hitMin, this.hitMax);
        final int damage = (first / this.hitDamage + second) * this.powerMul - this.defense;
        final int pendingDamage = (damage > 1) ? damage : 1;
        this.pendingDamage = pendingDamage;
        this.takeDamage();
        BattleScene.addFloatText((byte)1, pendingDamage, this);
    }
    
    /**
     * Clears speaking and counts confusion down; for units of type 0 and 2 it runs at the end of
     * every updateState as well as when an attack ends.
     */
    public void tickStun() {
        this.speaking = false;
        if (this.confuseTimer > 0) {
            --this.confuseTimer;
        }
    }
    
    /**
     * Counts bonusTimer down and, when it expires, removes bonusCarry from initiative.
     */
    public void tickPoisonDot() {
        if (this.bonusTimer > 0) {
            --this.bonusTimer;
            if (this.bonusTimer <= 0) {
                this.initiative -= this.bonusCarry;
                this.bonusCarry = 0;
            }
        }
    }
    
    /**
     * Loads the overlay sequence for animKind and its action image at animTick.
     */
    public void loadAnimFrame() {
        this.currentAnim = this.animKind;
        this.animFrames = this.animSet.frames[this.currentAnim];
        this.animImage = this.animSet.actions[this.animFrames.actionIndices[this.animTick]];
    }
    
    /**
     * Loops the overlay sequence when animTick passes its end.
     */
    public void stepAnimation() {
        if (this.animSet == null) {
            return;
        }
        if (this.animTick >= this.animFrames.size) {
            this.restartAnim();
        }
        else {
            this.loadAnimFrame();
        }
        ++this.animTick;
    }
    
    public void restartAnim() {
        this.animTick = 0;
        this.loadAnimFrame();
    }
    
    /**
     * Restarts the overlay at frame 0 of the new sequence.
     */
    public void setAnimKind(final byte animKind) {
        this.animTick = 0;
        this.animKind = animKind;
        this.loadAnimFrame();
    }
    
    /**
     * Two rolls in the damage range; the first is divided by hitDamage with integer division.
     * Rolls 18 and 12, hitDamage 3, powerMul 2 and defense 15 give (6 + 12) * 2 - 15 = 21; results
     * below 1 become 1.
     */
    public int rollDamage(final Unit unit) {
        final int first = ImageUtil.randomInRange(this.minDamage, this.maxDamage);
        final int second = ImageUtil.randomInRange(this.minDamage, this.maxDamage);
        final int damage = (first / this.hitDamage + second) * this.powerMul - unit.defense;
        return (damage > 1) ? damage : 1;
    }
    
    /**
     * Sets the shared globals from the skill state; they affect all units, including initiative
     * computed later by resetState.
     */
    public static void loadGlobals(final Skill skill) {
        Unit.globalBonus = 0;
        Unit.globalPenalty = 0;
        Unit.globalRange = 0;
        Unit.globalBonus = skill.state.resistBonus;
        Unit.globalPenalty = skill.state.skillBonus;
        Unit.globalRange = skill.state.speedBonus;
    }
    
    /**
     * Runs the state machine for the unit's type, then advances the frame and the effect. Most
     * states end when reachedTarget reports the sequence done.
     */
    public void updateState() {
        if (this.unitType == 0 || this.unitType == 2) {
            // Death waits until the current sequence has finished, so a hurt animation plays out
            // first.
            if (this.hp <= 0 && this.state != 8 && this.reachedTarget()) {
                this.hp = 0;
                this.setState(8);
                return;
            }
            switch (this.state) {
                case 0: {
                    this.moveY = 0;
                    this.moveX = 0;
                    break;
                }
                case 1: {
                    this.stepTowardTarget();
                    if (this.reachedTarget()) {
                        // Movement lasts exactly one sequence length, then the attack state
                        // begins.
                        this.setState(2);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.aimAtTarget();
                    if (this.reachedTarget()) {
                        // When the attack sequence ends the unit returns home and is marked as
                        // having attacked.
                        this.tickStun();
                        this.attacking = true;
                        this.restoreHome();
                        if (this.isLowHealth()) {
                            this.setState(4);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.reachedTarget()) {
                        this.hurt = true;
                        if (this.isLowHealth()) {
                            this.setState(4);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (this.reachedTarget()) {
                        if (this.isLowHealth()) {
                            this.setState(4);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    break;
                }
                // States 6 and 7 lead into movement once their sequence ends.
                case 6:
                case 7: {
                    if (this.reachedTarget()) {
                        this.setState(1);
                        break;
                    }
                    break;
                }
                case 8: {
                    if (this.reachedTarget()) {
                        this.hurt = true;
                        break;
                    }
                    break;
                }
                case 9: {
                    if (this.reachedTarget()) {
                        // State 9 shifts the unit by a fixed 27 left and 15 up before moving.
                        this.x -= 27;
                        this.y -= 15;
                        this.setState(1);
                        break;
                    }
                    break;
                }
            }
            this.tickStun();
        }
        else if (this.unitType == 1) {
            // Enemies only handle attack and hurt here; their other states run through onFrameEnd
            // alone.
            switch (this.state) {
                case 2: {
                    this.aimAtTarget();
                    if (this.reachedTarget()) {
                        this.tickStun();
                        this.attacking = true;
                        this.restoreHome();
                        this.setState(0);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.reachedTarget()) {
                        this.hurt = true;
                        this.setState(0);
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.unitType == 3) {
            switch (this.state) {
                case 0: {
                    // Box of the unit's current extent, tested against the shared drift bounds.
                    final FrameBox box = new FrameBox(this.x - this.width / 2, this.y - this.height / 2, this.width, this.height);
                    // Each bob offset is held for 5 ticks; since the offsets sum to zero, y
                    // returns to its start when every index is used equally often.
                    this.y += this.bobOffsets[ImageUtil.tick / 5 % this.bobOffsets.length];
                    // Reverses drift at either edge of the bounds; the x step happens every third
                    // tick.
                    if (box.x < Unit.bounds.x) {
                        this.moveDir = 1;
                    }
                    else if (box.x + box.width > Unit.bounds.x + Unit.bounds.width) {
                        this.moveDir = -1;
                    }
                    if (ImageUtil.tick % 3 == 0) {
                        this.x += this.moveDir;
                    }
                    break;
                }
                case 1: {
                    this.stepTowardTarget();
                    if (this.reachedTarget()) {
                        this.setState(5);
                        break;
                    }
                    break;
                }
                case 5: {
                    // During the skill sequence the hero is pinned to the target point.
                    this.setPosition(this.targetX, this.targetY);
                    if (this.reachedTarget()) {
                        this.attacking = true;
                        this.restoreHome();
                        this.setState(0);
                        break;
                    }
                    break;
                }
            }
        }
        // Runs after the switch, so a state set above shows its first frame this update.
        this.advanceFrame();
        if (this.effect != null) {
            this.effect.update();
        }
    }
    
    /**
     * Sets scene back effects from the roll flags: in states 7 or 6 effect 1 gets 0; in the attack
     * state a flagged frame sets effect 3 and effect 1 with a nonzero value, other frames set
     * effect 1 to 0.
     */
    public void drawStatusIcons() {
        if (this.critFlag) {
            if (this.state == 7) {
                BattleScene.setBackEffect((byte)1, 0);
            }
            else if (this.state == 2) {
                if (this.isInAttackRange()) {
                    BattleScene.setBackEffect((byte)3, -1);
                    BattleScene.setBackEffect((byte)1, 16711680);
                }
                else {
                    BattleScene.setBackEffect((byte)1, 0);
                }
            }
        }
        else if (this.chargeFlag) {
            if (this.state == 6) {
                BattleScene.setBackEffect((byte)1, 0);
            }
            else if (this.state == 2) {
                if (this.isInAttackRange()) {
                    BattleScene.setBackEffect((byte)3, -1);
                    BattleScene.setBackEffect((byte)1, 16777215);
                }
                else {
                    BattleScene.setBackEffect((byte)1, 0);
                }
            }
        }
    }
    
    /**
     * One-shot overlays 0 and 2 fall back to sequence 1 when done; overlay 0 also ends the skill
     * drawing once transformTimer is 0.
     */
    public void updateAnimation() {
        if (this.animSet == null) {
            return;
        }
        switch (this.animKind) {
            case 0: {
                if (this.animTick >= this.animFrames.size) {
                    if (this.transformTimer == 0) {
                        this.usingSkill = false;
                    }
                    this.setAnimKind((byte)1);
                    break;
                }
                break;
            }
            case 2: {
                if (this.animTick >= this.animFrames.size) {
                    this.setAnimKind((byte)1);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Counts stun and sleep down together and returns true while either remains, e.g. stun 2
     * returns true after one call and false after the second if no sleep remains.
     */
    public boolean tickSlowPoison() {
        if (this.stunTimer > 0) {
            --this.stunTimer;
        }
        if (this.sleepTimer > 0) {
            --this.sleepTimer;
        }
        return this.stunTimer > 0 || this.sleepTimer > 0;
    }
    
    /**
     * Draws three 1-pixel rows of different colors, each barWidth wide.
     */
    public void paintBar3(final Graphics graphics, final int left, final int top, final int barWidth) {
        graphics.setColor(16065356);
        graphics.fillRect(left, top, barWidth, 1);
        graphics.setColor(9634597);
        graphics.fillRect(left, top + 1, barWidth, 1);
        graphics.setColor(6428952);
        graphics.fillRect(left, top + 2, barWidth, 1);
    }
    
    /**
     * A 50 by 5 background with a fill of up to 48 pixels inset by 1; maxHp must be nonzero. A
     * living unit shows at least 1 pixel, e.g. hp 3 of 200 gives 0 and is raised to 1.
     */
    public void paintHpBar(final Graphics graphics, final int left, final int top) {
        final int barHeight = 5;
        graphics.setColor(398111);
        graphics.fillRect(left, top, 50, barHeight);
        int fill = this.hp * 48 / this.maxHp;
        if (fill == 0 && this.hp > 0) {
            fill = 1;
        }
        this.paintBar3(graphics, left + 1, top + 1, fill);
    }
    
    /**
     * Counts transform time down; at zero the overlay restarts sequence 0, which ends the skill
     * drawing when it finishes. Returns true if time remained on entry.
     */
    public boolean tickFreeze() {
        if (this.transformTimer > 0) {
            --this.transformTimer;
            if (this.currentAnim != 0 && this.transformTimer == 0) {
                this.setAnimKind((byte)0);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Counts team members that are hurt or dead; once every member is and this unit has attacked,
     * clears their hurt flags and returns true. Needs a non-null team.
     */
    public boolean allAttacksDone() {
        int done = 0;
        for (int i = 0; i < this.team.length; ++i) {
            if (this.team[i].hurt || this.team[i].dead) {
                ++done;
            }
        }
        if (this.attacking && done >= this.team.length) {
            for (int j = 0; j < this.team.length; ++j) {
                this.team[j].clearHit();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Sprites are anchored at the horizontal center and at y plus half the height, shifted by the
     * scene shake. Non-enemy units need drawEnabled, and their overlay is flipped for types 0 and
     * 2. Enemies get an HP bar above their frame, and an invisible enemy renders its effect
     * instead, which needs effect to be set.
     */
    public void paint(final Graphics graphics) {
        final int drawX = this.x - (this.width >> 1) + BattleScene.shakeX;
        final int drawY = this.y + (this.height >> 1) + BattleScene.shakeY;
        if (this.visible) {
            if (this.unitType == 1) {
                if (this.usingSkill) {
                    this.animSet.drawAction(graphics, this.animImage, drawX, drawY, false);
                }
                else {
                    this.spriteSet.drawAction(graphics, this.frameIndex, drawX, drawY, this.speaking);
                }
            }
            else if (this.drawEnabled) {
                if (this.usingSkill) {
                    boolean flip = false;
                    if (this.unitType == 0 || this.unitType == 2) {
                        flip = true;
                    }
                    this.animSet.drawAction(graphics, this.animImage, drawX, drawY, flip);
                }
                else {
                    this.spriteSet.drawAction(graphics, this.frameIndex, drawX, drawY, this.speaking);
                    if (this.fastFlag == 1 && (this.state == 1 || this.state == 2)) {
                        // Fast units also draw sequence 0 of their sprite set at their spawn point
                        // while moving or attacking.
                        this.spriteSet.drawFrame(graphics, 0, ImageUtil.tick, this.originX, this.originY, false);
                    }
                }
            }
            if (this.unitType == 1) {
                Screen.applyClip(graphics);
                this.paintHpBar(graphics, drawX - (this.width - 50) / 2, drawY - this.currentFrameRect().height);
            }
        }
        else if (this.unitType == 1) {
            this.effect.render(graphics);
        }
    }
    
    /**
     * Draws overlay flashes while their timers run and looping status icons while status timers
     * are positive; stun and sleep icons sit above the current hit box.
     */
    public void paintEffects(final Graphics graphics) {
        final int drawX = this.x - (this.width >> 1) + BattleScene.shakeX;
        final int drawY = this.y + (this.height >> 1) + BattleScene.shakeY;
        if (this.hitFlashTimer < this.hitFlashLimit) {
            Unit.hudSprites.drawFrame(graphics, 0, this.hitFlashTimer, drawX, drawY - 25, false);
        }
        if (this.poisonTimer > 0) {
            Unit.hudSprites.drawFrame(graphics, 1, ImageUtil.tick, drawX, drawY, false);
        }
        if (this.stunTimer > 0) {
            Unit.hudSprites.drawFrame(graphics, 2, ImageUtil.tick, drawX, drawY - this.currentFrameRect().height, false);
        }
        if (this.sleepTimer > 0) {
            Unit.hudSprites.drawFrame(graphics, 3, ImageUtil.tick, drawX, drawY - this.currentFrameRect().height + 10, false);
        }
        if (this.confuseTimer > 0) {
            Unit.hudSprites.drawFrame(graphics, 4, ImageUtil.tick, drawX + 20, drawY - 20, false);
        }
        if (this.freezeFlashTimer < this.freezeFlashLimit) {
            Unit.hudSprites.drawFrame(graphics, 6, this.freezeFlashTimer, drawX, drawY, false);
        }
        if (this.slowFlashTimer < this.slowFlashLimit) {
            Unit.hudSprites.drawFrame(graphics, 7, this.slowFlashTimer, drawX, drawY, false);
        }
        if (this.healFlashTimer < this.healFlashLimit) {
            Unit.hudSprites.drawFrame(graphics, 9, this.healFlashTimer, drawX, drawY, false);
        }
        if (this.poisonFlashTimer < this.poisonFlashLimit) {
            Unit.hudSprites.drawFrame(graphics, 10, this.poisonFlashTimer, drawX, drawY, false);
        }
        if (this.stunFlashTimer < this.stunFlashLimit) {
            Unit.hudSprites.drawFrame(graphics, 11, this.stunFlashTimer, drawX, drawY, false);
        }
    }
    
    static {
        // Start at zero until loadGlobals assigns the skill's values.
        Unit.globalBonus = 0;
        Unit.globalPenalty = 0;
        Unit.globalRange = 0;
    }
}
