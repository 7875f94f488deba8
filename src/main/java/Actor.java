import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int posX2;
    public int posY2;
    public int flags;
    public static int nullIndex = -1;
    public static int lastId = -1;
    public int kind2 = -1;
    public int prevState = -1;
    public int animIndex2;
    public int counter2;
    public int[] bounds;
    public int[] hitBounds;
    public int[] hitBox;
    public int[] boxBounds;
    public int[] auxBounds;
    public boolean visible;
    public Animation sprite;
    public Actor parent;
    public Actor target2;
    public Actor leader;
    public Actor follower;
    public Actor owner;
    public Actor holder;
    public Actor linked;
    public Actor spawned;
    public int originX;
    public int originY;
    public int homeX;
    public int homeY;
    public int targetX;
    public int targetY;
    public static Actor focus;
    public static int focusTimer;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean solid;
    public boolean active;
    public boolean active2;
    public boolean hidden;
    public boolean grounded;
    public boolean blocked;
    public boolean stunned;
    public Actor grabbed;
    public Actor child;
    public static boolean worldFlag;
    public static boolean stageFlag;
    public static int scrollX;
    public static int scrollY;
    public static int scrollMinX;
    public static int scrollMaxX;
    public static int scrollMaxY;
    public int stepTimer = 0;
    public int stepCount = 0;
    public int health;
    public static Hashtable animCache = new Hashtable<>();
    public static int[][] spawnTable = new int[200][2];
    public static int spawnTableCount;
    public int moveSpeed = 10;
    public int jumpCount = 1;
    public boolean onGround;
    public int uid;
    public int kind;
    public int group;
    public int state;
    public int lastState;
    public boolean dead = false;
    public int actionTimer;
    public int actionFrame;
    public int attackTimer;
    public int hurtTimer;
    public int dashTimer;
    public int airTicks;
    public int timer;
    public int idleTicks;
    public int subType;
    public int pauseTimer;
    public int pushLen;
    public int hitCount;
    public int variant;
    public int prevTile;
    public int[] pathData;
    public int pathIndex;
    public int pathLength;
    public static boolean levelStarted;
    public static boolean levelCleared;
    public static boolean bossActive;
    public static boolean cutsceneActive;
    public static int bossCount;
    public static int killCount;
    private static int[] tempRect;
    public static Actor platform;
    public static Actor lastSpawned;
    public static Actor[] entityList;
    public static int entityCount;
    public static Actor[] enemyList;
    public static Actor[] allies;
    public static Actor[] bullets;
    public static Actor[] enemies;
    public static int bulletCount;
    static int enemyCount;
    static final int[] jumpFrames;
    static final int[] frameCounts;
    static final int[] climbFrames;
    static final int[] dashFrames;
    static final int[] offsetTable;
    static final int[] cellTable;
    public static boolean paused;
    public static int pauseTicks;
    public static int[] savedData;
    public static boolean saveDirty;
    public static int saveCount;
    public static int[] saveSlots;
    public static int saveSlot;
    public static boolean loading;
    public static boolean loaded;
    public static final int[] animIds;
    public static Graphics graphics;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyFire;
    public static boolean keyJump;
    public static boolean keyPause;
    public static boolean keyMenu;
    public static boolean keyAny;
    public static boolean combatActive;
    public static int inputDelay;
    public static boolean inputLocked;
    public static short[] soundIds;
    public static byte[] stateBuffer;
    public static int bufferIndex;
    public static int bufferLength;
    private int lockX;
    private int lockY;
    static int lockTimer;
    private int waitTimer;
    private int waitCount;
    private int climbTimer;
    private int swimTimer;
    private int shotTimer;
    private int shotCount;
    private int blinkTimer;
    private int blinkCount;
    private int comboCount;
    public boolean armed;
    public static boolean godMode;
    public boolean chasing;
    private boolean flagJ;
    private boolean flagK;
    private boolean crouchLock;
    private static int defaultSpeed;
    public static int cycle2;
    public static boolean aimLocked;
    private static int cameraLockX;
    private static int cameraLockY;
    private static int cameraLockZ;
    private static boolean canSwim;
    private static boolean canClimb;
    private static boolean canDash;
    static boolean inTransition;
    private static int transitionTimer;
    private static boolean transitionDone;
    public static boolean canMove;
    public static boolean canJump;
    public static boolean attackHeld;
    public static int attackMode;
    public static final int[] colorTable;
    public static int[] bestTimes;
    public static int[] attackStyles;
    public static int[] accelTable;
    public static int[] bestDeaths;
    public static int[] sizeTable;
    public static final int[] rangeTable;
    public static final int[] speedTable;
    public static final int[] speedTableAlt;
    public boolean animInit = false;
    public Actor attacker;
    public static boolean godMode2;
    public static int cheatStep;
    public static final int[] PATROL_SEEK;
    public static final int[] ALT_SEEK;
    public static final int[] idleFrames;
    public static final int[] nearSeek;
    public static final int[] wideSeek;
    public static final int[] rearSeek;
    private int frameDelay;
    public static int[] gridPos;
    public static int introLength;
    public static int outroLength;
    public static int particleY;
    public static int particleCount;
    public static int[] particlePosX;
    public static int[] particlePosY;
    private static final int[] flashColors;
    public static boolean flashing;
    private static int idleFrames2;
    public static int[] scores;
    public static int score;
    public static int bonus;
    public static int combo;
    public static Actor[] companions2;
    public static int[] minimapData;
    static int minimapIdx;
    public static final int[] scoreTable;
    public static boolean showMinimap;
    public static int minimapTimer;
    public static Actor boss;
    public static Actor[] bossParts;
    private int bossStep;
    private int bossTimer;
    private int delayCount;
    private boolean bossDefeated;
    static int defaultMode;
    static int restMode;
    public static int oldParam;
    public static int param;
    public static int facing;
    static final int[] facingTable;

    static {
        int[] shadeLow = {102, 136, 170};
        int[] shadeMid = {119, 153, 170};
        int[] shadeHigh = {221, 238, 255};
        tempRect = new int[4];
        enemies = new Actor[2];
        jumpFrames = new int[]{13, 14, 65568, 65568};
        frameCounts = new int[]{15, 65568};
        climbFrames = new int[]{19, 20, 65568, 65568};
        dashFrames = new int[]{13, 14, 13, 14, 15};
        offsetTable = new int[]{0, -15, 0, 200};
        cellTable = new int[]{22, 0, 0, 200, 0, 0, 10, 30, 22, 0, 0, 200, 0, 0, 10, 30, 22, 0, 0, 200, 0, 0, 0, 2000};
        animIds = new int[]{0, 1, 2, 2, -1, -1, -1, -1, -1, -1, 8, -1, -1, 10, 12, -1, -1, -1, -1, -1, -1, 16, -1, -1, 20,
                -1, -1, -1, 19, -1, 30, 22, 22, 22, 22, 27, 22, 23, 22, 17, -1, -1, -1, 30, 22, 30, 34, 30, 21, -1, 22,
                22, 28, 22, 22, 28, 22, 30, 22, -1, 22, 33, 34, 34, 34, 34, 34, -1, -1, 36, 38, 21, 22, 39, -1, 17, 39,
                -1, -1, 40, 17, -1, 22, 42, -1, -1, 17, -1, -1, 22, 13, 17, -1, -1, -1, 22, 0, 0, -1, -1, 13, -1, -1,
                -1, -1, -1, -1, -1, -1};
        soundIds = new short[]{-1, -1, -1};
        stateBuffer = new byte[54];
        defaultSpeed = 1000;
        canMove = false;
        canJump = false;
        colorTable = new int[]{15, 20, 25, 15, 20, 25};
        bestTimes = new int[]{0, 0};
        attackStyles = new int[]{1, 0};
        accelTable = new int[]{0, 0};
        bestDeaths = new int[]{0, 0};
        sizeTable = new int[]{4, 9, 9};
        rangeTable = new int[]{10, 15, 20};
        int[] reachTable = {25, 30, 40, 50};
        speedTable = new int[]{10, 13, 15, 20};
        speedTableAlt = new int[]{10, 13, 15, 20};
        godMode2 = false;
        PATROL_SEEK = new int[]{0, 80, 10, 10};
        ALT_SEEK = new int[]{15, 5, -15, 0};
        idleFrames = new int[]{0, 13, 10, 10};
        nearSeek = new int[]{0, 50, 10, 10};
        int[] seekStep = {2, 3, 0, 0};
        int[] seekFull = {0, 100, 0, 0};
        int[] seekLeft = {-5, 10, 15, 0};
        int[] seekFar = {-5, 240, 15, 0};
        wideSeek = new int[]{0, 90, 60, 60};
        int[] seekFullAlt = {0, 100, 0, 0};
        int[] seekFullSpare = {0, 100, 0, 0};
        rearSeek = new int[]{-65, 50, 15, 15};
        gridPos = new int[2];
        introLength = 8;
        outroLength = 30;
        particleY = 30;
        particleCount = 10;
        particlePosX = new int[particleCount];
        particlePosY = new int[particleCount];
        int[] glowColors = {16714752, 16736768, 16755968, 16777215, 16755968, 16736768, 16714752};
        flashColors = new int[]{16714752, 16777215, 16714752};
        flashing = false;
        idleFrames2 = 0;
        scores = new int[3];
        bonus = 0;
        companions2 = new Actor[3];
        minimapData = new int[4];
        minimapIdx = 3;
        int[] multipliers = {1, 2, 3, 5};
        scoreTable = new int[]{10, 20, 30, 40, 1};
        bossParts = new Actor[3];
        defaultMode = 0;
        restMode = 1;
        oldParam = -1;
        param = -1;
        facing = 0;
        int[] shadowColors = {4215580, 4215580, 4215580, 4215580, 4215580, 4215580};
        facingTable = new int[]{0, 1, 2, 3, 0, 2, 4, 0, 1, 2, 3, 0, 0, 2, 1, 0, 0, 2, 0, 2, 4, 6, 0, 2, 5, 6, 8, 2, 0, 0, 2, 0,
                1, 0, 2, 4, 4, 22, 24, 26, 20, 28, 30, 0, 2, 6, 4, 5, 10, 12};
    }

    final void clearRefs()
    {
        this.bounds = null;
        this.hitBounds = null;
        this.hitBox = null;
        this.parent = null;
        this.target2 = null;
    }

    public final void enterDying()
    {
        this.flags |= 0x80;
        this.state = 106;
        this.pauseTimer = 700;
    }

    public final void spawnSmoke(boolean allowChild)
    {
        // hpPct is health as a percentage of maxHealth. The threshold is 10000 + p² − 187.5p. For
        // p=100 that is 1250 out of 10000, a 12.5% chance; for p=0 it is 10000, always a puff.
        // maxHealth must not be zero.
        int hpPct = Game.health * 100 / Game.maxHealth;
        // the lower the percentage, the likelier a puff
        if (Game.randomRange(0, 10000) < 10000 + hpPct * hpPct - ((hpPct * 1500) >> 3))
        {
            spawnChild(35, 27, 0, Game.randomRange(-12, 12), Game.randomRange(-12, -36), 308, false);
            lastSpawned.enterDying();
        }

        // A second puff variant is tried only during combat when reserve is at or below 40%. Its
        // chance rises linearly from 76% at 40% reserve to 100% at empty. For example, reserve at
        // 20% gives 100 − 12 = 88%.
        if (Game.reserve <= (Game.maxReserve * 40) / 100 && combatActive) {
            int chance = 100 - (Game.reserve * 60) / Game.maxReserve;
            if (Game.randomRange(0, 100) < chance)
            {
                spawnChild(35, 27, 2, Game.randomRange(-12, 12), Game.randomRange(-12, -36), 308, false);
                lastSpawned.enterDying();
            }
        }
    }

    public final boolean updateState3()
    {
        switch (this.state)
        {
        case 5:
            tickWait();
            // The respawn wait started by startRespawn() runs from 1500 down to 800. State 6 then
            // spawns the effect once and hands over to state 7, which runs until the timer reaches
            // 0.
            if (this.timer <= 800) {
                this.state = 6;
            }
            return true;
        case 6:
            if (this.kind == 14) snapToTarget();
            spawnChild(39, 17, 28, 0, 0, 302, false);
            // The spawned effect is raised by half of this actor's box height, which centres it
            // vertically on the actor.
            lastSpawned.posY -= this.bounds[3] - this.bounds[1] >> 1;
            this.state = 7;
            return true;
        case 7:
            if (this.kind == 14) snapToTarget();
            tickWait();
            if (this.timer <= 0) {
                if (this.boxBounds != null) {
                    // boxBounds is refilled from the reference actor before the actor is returned
                    // to normal, and flag 0x80, which startRespawn() set, is cleared at the same
                    // point.
                    System.arraycopy(Game.referenceActor.bounds, 0, this.boxBounds, 0, 4);
                }
                setState(0);
                this.flags &= ~0x80;
            }
            return true;
        default:
            return false;
        }
    }

    final void reset(boolean intensive) {
        resetState(intensive, false);
    }

    final void resetState(boolean intensive, boolean playDeathSfx) {
        if (intensive) {
            spawnSmoke(playDeathSfx);
        }
        this.active2 = false;
        this.grabbed = null;
        this.child = null;

        // ok decides whether the actor comes back through the timed respawn (state 5). It does so
        // on an intensive reset if flag 0x4 is set, or if delayCount, after being decremented, is
        // still zero or more. delayCount is clamped at −1.
        int ok = 0;
        int dc = 0;
        if (intensive) {
            this.delayCount -= 1;
            dc = this.delayCount;
            if (dc < -1) dc = -1;
        }
        if (((this.flags & 0x4) != 0 || dc >= 0) && intensive) {
            ok = 1;
        }

        this.state = 0;
        if ((this.kind == 31) && (this.subType == 9)) {
            markArea(this.bounds, true);
        }
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;

        // Flag 0x200 is read before the reload, because initFromData or loadActor may overwrite
        // the flags; it is put back afterwards.
        int preserveFlags = 0;
        if ((this.flags & 0x200) != 0) {
            preserveFlags = 1;
        }

        if ((this.uid >= 0) && (isPassable())) {
            int[] cachedRef = (int[]) animCache.get(new Integer(this.uid));

            if (cachedRef != null) {
                int offset = cachedRef[0];
                for (int i = 0; i < cachedRef[1]; i++) {
                    // Each entry is a little-endian 16-bit value: the low byte is unsigned and the
                    // high byte is sign-extended. cachedRef[0] is the byte offset and cachedRef[1]
                    // is the count of shorts.
                    Game.shortBuffer[i] = ((short) ((Game.levelData[(offset++)] & 0xFF) + (Game.levelData[(offset++)] << 8)));
                }

                initFromData(Game.shortBuffer, false, cachedRef[0], cachedRef[1]);
                if (ok != 0) {
                    this.flags &= ~0x20;
                    if (this.kind == 70 && (this.variant == 0 || this.variant == 1)) {
                        resetVariant();
                    }
                }
                if (intensive) {
                    // delayCount is written back after initFromData, so the countdown survives the
                    // data reload.
                    this.delayCount = dc;
                }
            }
        }
        else
        {
            if (preserveFlags != 0) this.flags |= 512;

            Game.loadActor(this);
        }
        if (preserveFlags != 0) this.flags |= 512;
        this.flags |= 1024;
        // Flag 0x800 forces a second full load on an intensive reset that does not lead to a timed
        // respawn.
        if (((this.flags & 0x800) != 0) && (intensive) && (ok == 0)) {
            Game.loadActor(this);
        }
        if (ok != 0) {
            startRespawn();
        }
    }

    public final void startRespawn() {
        this.state = 5;
        // Clears 0x400, which resetState() just set, and sets 0x80 (dying/busy) for the length of
        // the wait.
        this.flags &= -1025;
        this.flags |= 128;
        this.timer = 1500;
    }

    final void setParent(Actor p) {
        if (this.parent != null) this.parent = null;
        if (p != null) this.parent = p;
    }

    final void setRider(Actor t)
    {
        if (this.target2 != null) {
            // The previous rider loses flag 0x100 before the new rider gains it, so only the
            // current rider carries that flag.
            this.target2.flags &= -257;
            this.target2 = null;
        }
        if (t != null) {
            this.target2 = t;
            t.flags |= 256;
        }
    }

    /**
     * When autoLoop is set and animId equals the current kind2, prevState is re-queued with the
     * same id, so advanceAnim() restarts it from frame 0. Without autoLoop, a repeated id is
     * ignored by changeAnim().
     */
    final void setAnim(int animId, boolean autoLoop) {
        if ((animId == this.kind2) && (autoLoop)) {
            if (this.kind == 0) nullIndex = this.kind2;
            if (this.kind2 == -1) {
                this.kind2 = animId;
                this.animIndex2 = 0;
                this.counter2 = 0;
            } else {
                this.prevState = animId;
            }
            this.flags &= -65;
            this.visible = true;
        }
        changeAnim(animId);
    }

    final void changeAnim(int animId) {
        // Ids are only range-checked against the sprite's animTable when a sprite exists; with no
        // sprite, any non-negative id is accepted.
        if ((animId >= 0) && ((this.sprite == null) || (animId < this.sprite.animTable.length))) {
            if ((this.kind == 0) && (animId == 4)) cameraLockX = this.posY;
            // Requesting the current animation is a no-op, so a running animation is not
            // restarted. If no animation is set yet, the new one applies at once; otherwise it is
            // queued in prevState for advanceAnim().
            if (animId != this.kind2) {
                if (this.kind == 0) nullIndex = this.kind2;
                if (this.kind2 == -1) {
                    this.kind2 = animId;
                    this.animIndex2 = 0;
                    this.counter2 = 0;
                } else {
                    this.prevState = animId;
                }
                this.flags &= -65;
                this.visible = true;
            }
            return;
        }
        System.out.println("ERROR: Anim out of range ! at UID:" + this.uid + ",AType:" + this.kind);
    }

    final void forceAnim(int animId)
    {
        // Unlike changeAnim(), this switches immediately, with no range check, and drops any
        // queued animation.
        if (animId != this.kind2) {
            if (this.kind == 0) nullIndex = this.kind2;
            this.kind2 = animId;
            this.animIndex2 = 0;
            this.counter2 = 0;
            this.prevState = -1;
            this.flags &= -65;
        }
    }

    final boolean isAnimFinished() {
        // Finished means sitting on the last frame, and also on its last tick when that frame
        // lasts more than one tick.
        if (this.animIndex2 != this.sprite.frameCount(this.kind2) - 1) return false;
        int frames = this.sprite.frameDuration(this.kind2, this.animIndex2, getLayer());
        if ((frames > 1) &&
            (this.counter2 != frames - 1)) return false;

        return true;
    }

    public final int getLayer()
    {
        if (this.kind == 0) return 0;
        if (Game.leadActor == this) return 0;
        return 1;
    }

    final void draw(int spriteFirstDrawn, int renderOffset) {
        if (this.sprite == null) return;
        try
        {
            int offX = this.posX;
            int offY = this.posY;

            // shake some actors by one pixel every other frame
            if (!Game.frozen) {
                int modifier = 1;
                if (Game.frameCount % 2 == 0) modifier = 1; else {
                    modifier = -1;
                }

                if (((this.kind == 37) && (this.timer > 50) && (this.timer < 1000) && (this.kind2 == 1)) || (this.kind == 35) || ((this.kind == 75) && (this.state == 109)))
                {
                    offX += modifier;
                }

                if ((this.kind == 95) && (this.state == 101)) {
                    if (this.actionFrame % 2 == 0) offX += modifier; else
                        offY += modifier;
                }
            }

            if (this.counter2 >= 0) {
                this.sprite.paintFrame(graphics, this.kind2, this.animIndex2, offX, offY, this.flags, spriteFirstDrawn, renderOffset);
            } else if (this.kind2 >= 0) {
                this.sprite.paintAnim(graphics, this.kind2, offX, offY, this.flags);
            } else if (this.animIndex2 >= 0) {
                this.sprite.paintModule(graphics, this.animIndex2, offX, offY, this.flags, spriteFirstDrawn, renderOffset);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final void advanceAnim(int step)
    {
        // A queued animation is applied here, at the start of the next tick, and the tick is spent
        // on the switch. A new animation therefore always begins at frame 0, counter 0.
        if (this.prevState != -1) {
            this.kind2 = this.prevState;
            this.animIndex2 = 0;
            this.counter2 = 0;
            this.prevState = -1;
            return;
        }

        if (((this.flags & 0x40) != 0) || (this.sprite == null) || (this.counter2 < 0)) {
            return;
        }

        int frames = this.sprite.frameDuration(this.kind2, this.animIndex2, getLayer());
        if (frames == 0) return;

        // On the last frame of the animation the step is cut to 1, so a large step can never
        // overshoot past the final frame; one ordinary tick is all that can wrap it.
        if ((this.animIndex2 == this.sprite.frameCount(this.kind2) - 1) && (
            this.counter2 + step >= frames)) step = 1;

        this.counter2 += step;

        if (frames > this.counter2) return;
        // A step larger than the frame duration can cross several frames in one call. Each
        // crossing resets counter2 to 0, so any surplus ticks beyond one frame are dropped rather
        // than carried forward.
        while (this.counter2 >= frames) {
            this.counter2 -= frames;
            if (this.animIndex2 >= this.sprite.frameCount(this.kind2)) break;
            this.animIndex2 += 1;
            this.counter2 = 0;
            if (this.animIndex2 >= this.sprite.frameCount(this.kind2))
            {
                break;
            }
            frames = this.sprite.frameDuration(this.kind2, this.animIndex2, getLayer());
        }

        // Running past the last frame wraps back to frame 0, so animations loop unless the caller
        // checks isAnimFinished() first.
        if (this.animIndex2 >= this.sprite.frameCount(this.kind2))
            this.animIndex2 = 0;
    }

    public final int[] getHitBox()
    {
        // Clearing visible marks the boxes as recomputed this frame; setting a new animation sets
        // it back to true.
        this.visible = false;
        if (this.bounds == null) {
            this.bounds = new int[4];
            this.hitBounds = new int[4];
        }
        if (this.boxBounds != null) {
            // For these kinds the box comes from boxBounds, which is already in world space, so it
            // is returned without adding posX/posY.
            if ((this.kind == 22) ||
                (this.kind == 21) ||
                (this.kind == 40) ||
                (this.kind == 45) ||
                (this.kind == 49) ||
                (this.kind == 20) ||
                (this.kind == 23) ||
                (this.kind == 59) ||
                (this.kind == 68) ||
                (this.kind == 74) ||
                (this.kind == 87) ||
                (this.kind == 80)) {
                this.bounds[0] = this.boxBounds[0];
                this.bounds[1] = this.boxBounds[1];
                this.bounds[2] = this.boxBounds[2];
                this.bounds[3] = this.boxBounds[3];
                return this.bounds;
            }
            if ((this.kind == 42) ||
                (this.kind == 78)) {
                this.bounds[0] = this.boxBounds[0];
                // For these kinds the top edge rises by actionFrame, so the box grows upward as
                // actionFrame increases.
                this.bounds[1] = (this.boxBounds[1] - this.actionFrame);
                this.bounds[2] = this.boxBounds[2];
                this.bounds[3] = this.boxBounds[3];
                return this.bounds;
            }
        }
        if (this.sprite != null)
        {
            if (this.counter2 >= 0) {
                this.sprite.frameRect(this.bounds, this.kind2, this.animIndex2, 0, this.flags, 0, 0);
            } else if (this.kind2 >= 0) {
                this.sprite.animRect(this.bounds, this.kind2, this.flags);
            } else if (this.animIndex2 >= 0) {
                this.sprite.moduleRect(this.bounds, this.animIndex2, 0, this.flags, 0, 0);
            }

            if (this.counter2 >= 0)
                this.sprite.frameRect(this.hitBounds, this.kind2, this.animIndex2, 1, this.flags, 0, 0);
            else {
                this.sprite.moduleRect(this.hitBounds, this.kind2, 1, this.flags, 0, 0);
            }

            if (this.hitBox == null) this.hitBox = new int[4];

            if (this.counter2 >= 0)
                this.sprite.frameRect(this.hitBox, this.kind2, this.animIndex2, -1, this.flags, 0, 0);
            else {
                this.sprite.moduleRect(this.hitBox, this.kind2, -1, this.flags, 0, 0);
            }

            this.hitBox[0] += this.posX;
            this.hitBox[1] += this.posY;
            this.hitBox[2] += this.posX;
            this.hitBox[3] += this.posY;
        }

        this.bounds[0] += this.posX;
        this.bounds[1] += this.posY;
        this.bounds[2] += this.posX;
        this.bounds[3] += this.posY;

        // an empty box falls back to the full frame box
        if ((this.bounds[0] == this.bounds[2]) && (this.bounds[1] == this.bounds[3])) {
            for (int k = 0; k < 4; k++) this.bounds[k] = this.hitBox[k];
        }
        this.hitBounds[0] += this.posX;
        this.hitBounds[1] += this.posY;
        this.hitBounds[2] += this.posX;
        this.hitBounds[3] += this.posY;

        if ((this.kind == -101) && (this.kind2 == 1)) {
            // For this kind, while kind2 is 1, the hit box's left edge is pushed 30 pixels further
            // out.
            this.hitBounds[0] -= 30;
        }
        return this.bounds;
    }

    /**
     * Returns true when B lies fully inside A, edges included. If an array is too short, the
     * method logs the exception and returns false.
     */
    static final boolean containsRect(int[] A, int[] B) {
        try {
            if (A[0] > B[0]) return false;
            if (A[2] < B[2]) return false;
            if (A[1] > B[1]) return false;
            if (A[3] < B[3]) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Edges that touch count as overlap. A zero-size rectangle on either side never overlaps
     * anything, and a null argument returns false.
     */
    static final boolean intersects(int[] rectBigger, int[] rectSmaller) {
        if ((rectBigger == null) || (rectSmaller == null)) {
            return false;
        }
        try
        {
            if (rectBigger[0] > rectSmaller[2]) return false;
            if (rectBigger[2] < rectSmaller[0]) return false;
            if (rectBigger[1] > rectSmaller[3]) return false;
            if (rectBigger[3] < rectSmaller[1]) return false;

            if ((rectBigger[0] == rectBigger[2]) && (rectBigger[1] == rectBigger[3])) return false;

            if ((rectSmaller[0] == rectSmaller[2]) && (rectSmaller[1] == rectSmaller[3])) return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same test as intersects(), except that rectangles which only share an edge do not overlap.
     */
    static final boolean intersectsStrict(int[] rectBigger, int[] rectSmaller) {
        if ((rectBigger == null) || (rectSmaller == null)) {
            return false;
        }
        try
        {
            if (rectBigger[0] >= rectSmaller[2]) return false;
            if (rectBigger[2] <= rectSmaller[0]) return false;
            if (rectBigger[1] >= rectSmaller[3]) return false;
            if (rectBigger[3] <= rectSmaller[1]) return false;

            if ((rectBigger[0] == rectBigger[2]) && (rectBigger[1] == rectBigger[3])) return false;

            if ((rectSmaller[0] == rectSmaller[2]) && (rectSmaller[1] == rectSmaller[3])) return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Left and top edges are excluded, and right and bottom edges are included.
     */
    static final boolean pointInRect(int x, int y, int[] bounds)
    {
        if (x <= bounds[0]) return false;
        if (x > bounds[2]) return false;
        if (y <= bounds[1]) return false;
        if (y > bounds[3]) return false;
        return true;
    }

    public final boolean isInGroup(Actor a)
    {
        for (int i = 0; i < 3; i++) {
            if (companions2[i] == a) {
                return true;
            }
        }
        return false;
    }

    private int resolveCollisions() {
        int pushFlags = 0;
        // The loop walks backwards over the actor list. Every other actor's boxes are refreshed
        // first, because the tests below read other.bounds.
        for (int i = Game.actorCount - 1; i >= 0; i--) {
            Actor other = Game.actors[i];
            if ((other == null) || (other == this) || (!other.active)) {
                continue;
            }
            other.getHitBox();

            if (this.kind == 0) {
                // Actor kind 0 is only pushed sideways, and only by actors whose top lies above
                // its position. flagJ and flagK reverse the push direction on each side.
                if ((other != platform) && (other.kind != 82) && (intersects(other.bounds, this.bounds)) && (this.posY > other.bounds[1]) && (!other.active2))
                {
                    if ((this.posX <= other.posX) && (this.bounds[2] - other.bounds[0] > 0))
                    {
                        if (!this.flagJ) this.posX -= this.bounds[2] - other.bounds[0]; else
                            this.posX += other.bounds[2] - this.bounds[0];
                    }
                    else if ((this.posX >= other.posX) && (other.bounds[2] - this.bounds[0] > 0))
                    {
                        if (!this.flagK) this.posX += other.bounds[2] - this.bounds[0]; else
                            this.posX -= this.bounds[2] - other.bounds[0];
                    }
                }
                continue;
            }
            if (other.kind == 37)
            {
                if ((!other.active2) || (this.kind != 0))
                {
                    if ((this.posX <= other.posX) && (this.bounds[2] - other.bounds[0] > 0))
                    {
                        if (!this.flagJ) this.posX -= this.bounds[2] - other.bounds[0]; else
                            this.posX += other.bounds[2] - this.bounds[0];
                    }
                    else if ((this.posX >= other.posX) && (other.bounds[2] - this.bounds[0] > 0))
                    {
                        if (!this.flagK) this.posX += other.bounds[2] - this.bounds[0]; else
                            this.posX -= this.bounds[2] - other.bounds[0];
                    }
                }
                continue;
            }

            // Leaving the platform horizontally drops the actor into a jump/fall, except when the
            // platform is kind 50.
            if ((this.kind == 0) && (other == platform) && (
                (this.bounds[0] > other.bounds[2]) || (this.bounds[2] < other.bounds[0])) &&
                (platform.kind != 50)) {
                platform = null;
                startJump(0);
            }

            // a falling actor lands on top of the other one
            if ((isHostile()) && (other.isCollectible()) && (other.velY > 0) && (other.velY > this.velY)) {
                // (posY2 + velY) >> 8 is the next-tick Y in whole pixels; velocities are in 1/256
                // pixel. The carried actor lands when its next Y reaches the carrier's top plus
                // the carrier's own movement this tick.
                int nextY = other.posY2 + other.velY >> 8;
                if ((other.posY <= this.bounds[1]) && (other.bounds[2] > this.bounds[0]) && (other.bounds[0] < this.bounds[2]) && (nextY >= this.bounds[1] + (this.velY >> 8)))
                {
                    other.grabbed = this;
                    if (!isInGroup(this)) this.child = other;
                    other.velY = 0;
                }
            }
            else if ((other.isHostile()) && (isCollectible()) && (this.velY > 0) && (this.velY > other.velY))
            {
                int nextY = this.posY2 + this.velY >> 8;
                if ((this.posY <= other.bounds[1]) && (this.bounds[2] > other.bounds[0]) && (this.bounds[0] < other.bounds[2]) && (nextY >= other.bounds[1] + (other.velY >> 8)))
                {
                    this.grabbed = other;
                    if (!isInGroup(this)) other.child = this;
                    this.velY = 0;
                }
            }

            // Actors that carry one another are never pushed apart, so a rider is not shoved off
            // its carrier.
            if ((!intersects(other.bounds, this.bounds)) || (other.kind == 82) ||
                (other.grabbed == this) || (this.grabbed == other))
            {
                continue;
            }

            if ((this.posX < other.posX) && (this.bounds[2] - other.bounds[0] >= 0))
            {
                this.posX -= this.bounds[2] - other.bounds[0];
                pushFlags |= 2;
            } else if ((this.posX > other.posX) && (other.bounds[2] - this.bounds[0] >= 0))
            {
                this.posX += other.bounds[2] - this.bounds[0];
                pushFlags |= 1;
            }
        }

        // The return value has bit 2 set when the actor was pushed left and bit 1 set when it was
        // pushed right.
        return pushFlags;
    }
}
