package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that stands on the map: an NPC, map monster, chest, pickup or the 异火 companion, made from an npc.tbd
 * record (ItemRecord2); PlayerState2, a party member, is one too.
 * <p>
 * direction is the object type, from the record's kind: 0 party member, 1 NPC to talk to, 2 scenery (also drawn into
 * the battle backdrop), 3 map monster (touching it starts a battle; shown while command 114 allows), 4 event (touching
 * it runs the script of command 98), 5 companion, 6 pickup (touching it collects it; shown while command 144 allows),
 * 7 NPC that looks up or down at the player. Types 1, 2 and 7 block the player.
 * kind is the npc.tbd id it was made from (59 chest, 46 an object that plays animation 1 and goes, 33 a pickup),
 * changed by command 80; templateIndex is the N of its tag b~N, s~N or d~N, -1 without one.
 * <p>
 * posX/posY is the top left of its 16x16 foot box in map pixels. Its .a2 sprite (/action/ + record description, with
 * the record's tags as pictures) is drawn with its origin at the bottom centre of that box, showing motion
 * animState * 4 + facing (animation 0 stand, 1 walk, ...; facing 0 up, 1 down, 2 left, 3 right).
 */
public class Actor extends GameObject {
    // one step in the directions u, d, l, r, ru, rd, ld, lu
    static final int[] DX = {0, 0, -1, 1, 1, 1, -1, -1};
    static final int[] DY = {-1, 1, 0, 0, -1, 1, 1, -1};

    public ItemRecord2 item;
    public ActionFile animation;
    public int kind;
    public int templateIndex = -1;
    // the script run when the player talks to it
    public String text;
    // its sprite loaded
    public boolean accepted;
    // false while the party walks as one (followers and companion hidden)
    public boolean active = true;
    // false once it has fired its touch event
    public boolean enabled = true;
    // set by GameCanvas.finishDialog
    public boolean finished;
    // walls stop it (the player: not while flying or in a scene until a key is pressed)
    public boolean collidesWithMap = true;
    // true for the one frame in which its motion has played to the end
    public boolean arrived;
    // 0 free, 1 walking where a script sent it, 2 turned to the player who talks to it
    public byte actionState;
    public byte animState;
    public int animTick;
    // one walking step in the facing direction
    public int moveDx;
    public int moveDy;
    // its last move, the speed at which the camera follows it
    public int camSpeedX;
    public int camSpeedY;
    byte savedFacing;
    int walkDx;
    int walkDy;
    int walkFrames;
    int destX;
    int destY;
    int destSpeed;
    int homeX;
    int homeY;
    int wanderRange;
    Actor leader;
    Actor target;

    public Actor(int id, ItemRecord2 npc, int x, int y, byte dir) {
        this.frameIndex = id;
        this.width = 16;
        this.height = 16;
        setPosition(x, y);
        setDirection(dir);
        if (npc != null) {
            setItem(npc);
        }
    }

    public void setItem(ItemRecord2 npc) {
        this.item = npc;
        this.kind = npc.id;
        this.direction = npc.kind;
        this.blocking = this.direction == 1 || this.direction == 2 || this.direction == 7;
        this.animation = GameCanvas.loadAnimation(GameCanvas.actionPath, npc.description, npc.tags);
        this.accepted = this.animation != null;
    }

    public void update() {
        if (this.removed) {
            // the monster the party ran into leaves the map
            this.frozen = true;
            return;
        }
        this.arrived = false;
        if (this.animation != null && ++this.animTick >= this.animation.frames[motion()].size) {
            this.animTick = 0;
            this.arrived = true;
        }
        if (this.walkFrames > 0) {
            face(this.walkDx, this.walkDy);
            moveBy(this.walkDx, this.walkDy);
            if (--this.walkFrames == 0) {
                stopWalking();
            }
        } else if (this.destSpeed > 0) {
            int dx = clamp(this.destX - this.posX, this.destSpeed);
            int dy = clamp(this.destY - this.posY, this.destSpeed);
            face(dx, dy);
            moveBy(dx, dy);
            if (this.posX == this.destX && this.posY == this.destY) {
                this.destSpeed = 0;
                stopWalking();
            }
        } else if (this.leader != null) {
            int dx = this.leader.posX - this.posX;
            int dy = this.leader.posY - this.posY;
            if (Math.abs(dx) + Math.abs(dy) > 24) {
                face(clamp(dx, 2), clamp(dy, 2));
                setAnimState((byte) 1);
                moveBy(clamp(dx, 2), clamp(dy, 2));
            } else {
                setAnimState((byte) 0);
            }
        } else if (this.target != null && this.actionState == 0) {
            int dx = clamp(this.target.posX - this.posX, 2);
            int dy = clamp(this.target.posY - this.posY, 2);
            face(dx, dy);
            setAnimState((byte) 1);
            if (GameCanvas.canMove(this, dx, dy)) {
                moveBy(dx, dy);
            }
        } else if (this.wanderRange > 0 && this.actionState == 0) {
            if (--this.randomOffset < 0) {
                randomizeOffset();
                setDirection((byte) ImageUtil.randomInRange(0, 4));
                setAnimState((byte) ImageUtil.randomInRange(0, 2));
            }
            int dx = DX[this.facing];
            int dy = DY[this.facing];
            if (this.animState == 1 && Math.abs(this.posX + dx - this.homeX) <= this.wanderRange
                    && Math.abs(this.posY + dy - this.homeY) <= this.wanderRange && GameCanvas.canMove(this, dx, dy)) {
                moveBy(dx, dy);
            }
        }
    }

    public void draw(Graphics g, int cameraX, int cameraY, int offsetX, int offsetY) {
        if (this.animation != null && this.active) {
            this.animation.drawFrame(g, motion(), this.animTick, this.posX - cameraX + offsetX + (this.width >> 1),
                    this.posY - cameraY + offsetY + this.height, false);
        }
    }

    // on screen: the sprite reaches well beyond the foot box
    public boolean checkHit(int x, int y, int width, int height) {
        return this.active && ImageUtil.rectsOverlap(x, y, width, height, this.posX - 48, this.posY - 80,
                this.width + 96, this.height + 96);
    }

    int motion() {
        int m = this.animState * 4 + this.facing;
        return m < this.animation.frames.length ? m : this.animation.frames.length - 1;
    }

    static int clamp(int v, int max) {
        return v > max ? max : (v < -max ? -max : v);
    }

    // faces the way a move of (dx, dy) goes
    void face(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            this.facing = Math.abs(dx) > Math.abs(dy) ? (byte) (dx < 0 ? 2 : 3) : (byte) (dy < 0 ? 0 : 1);
        }
    }

    void stopWalking() {
        this.actionState = 0;
        setAnimState((byte) 0);
    }

    public void setDirection(byte dir) {
        if (dir < 0) {
            return;
        }
        // the sprites have four directions: ru and rd face right, ld and lu left
        this.facing = dir < 4 ? dir : (byte) (dir < 6 ? 3 : 2);
        this.moveDx = DX[dir] * 4;
        this.moveDy = DY[dir] * 4;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.homeX = x;
        this.homeY = y;
    }

    public void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
        this.camSpeedX = dx;
        this.camSpeedY = dy;
    }

    public void setAnimState(byte state) {
        if (this.animState != state) {
            this.animState = state;
            this.animTick = 0;
        }
    }

    // plays animation anim (script commands 53 and 54), from frame tick when restart is set
    public void setAnim(byte anim, boolean restart, int tick) {
        this.animState = anim;
        this.arrived = false;
        if (restart) {
            this.animTick = tick;
        }
    }

    // script command 48: walks by (dx, dy) pixels a frame for frames frames, through walls
    public void setStep(int dx, int dy, int frames) {
        this.walkDx = dx;
        this.walkDy = dy;
        this.walkFrames = frames;
        this.destSpeed = 0;
        this.actionState = 1;
        setAnimState((byte) 1);
    }

    // script command 61: walks to the map point (x, y) at speed pixels a frame, through walls
    public void setPalette(int x, int y, int speed) {
        this.destX = x;
        this.destY = y;
        this.destSpeed = speed;
        this.walkFrames = 0;
        this.actionState = 1;
        setAnimState((byte) 1);
    }

    // script command 57: mode 1 walks about at random within range pixels of where it stands, mode 0 stands still
    public void setState(byte mode, int range) {
        this.wanderRange = mode == 1 ? range : 0;
        this.homeX = this.posX;
        this.homeY = this.posY;
        setAnimState((byte) 0);
    }

    // script command 55: keeps close to the other actor (null: stops following)
    public void followTarget(Actor other) {
        this.leader = other;
    }

    // a map monster chases the player it sees (null: stops)
    public void setTarget(Actor other) {
        if (other == null && this.target != null) {
            setAnimState((byte) 0);
        }
        this.target = other;
    }

    // the player talks to it: it turns to face the player until the player goes (clearAction)
    public void interact(PlayerState2 player) {
        if (this.actionState != 2) {
            this.savedFacing = this.facing;
        }
        this.actionState = 2;
        setDirection(opposite(player.facing));
        setAnimState((byte) 0);
    }

    public void clearAction() {
        if (this.actionState == 2) {
            this.actionState = 0;
            setDirection(this.savedFacing);
        }
    }

    public boolean isTouching(Actor other) {
        return this.enabled && other.enabled && ImageUtil.rectsOverlap(this.posX, this.posY, this.width, this.height,
                other.posX, other.posY, other.width, other.height);
    }

    // stops whatever it was doing and stands
    public void reset() {
        this.actionState = 0;
        this.walkFrames = 0;
        this.destSpeed = 0;
        this.wanderRange = 0;
        this.leader = null;
        this.target = null;
        this.camSpeedX = 0;
        this.camSpeedY = 0;
        setAnimState((byte) 0);
    }

    // a tagged object a script deleted stays gone when its scene is set up again (GameCanvas.isObjectFlagSet)
    public void refresh() {
        if (this.templateIndex < 0) {
            return;
        }
        if (this.kind == 59) {
            GameCanvas.unlockedLevels[this.templateIndex] = true;
        } else if (this.kind == 46) {
            GameCanvas.movedFlags[this.templateIndex] = true;
        } else {
            GameCanvas.unlockedSkills[this.templateIndex] = true;
        }
    }
}
