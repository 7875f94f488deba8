import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int posX2;
    public int posY2;
    public int flags;
    public static int nullIndex = -1;
    public int kind2 = -1;
    public int prevState = -1;
    public int animIndex2;
    public int counter2;
    public int[] bounds;
    public int[] hitBox;
    public int[] boxBounds;
    public boolean visible;
    public Animation sprite;
    public Actor parent;
    public Actor target2;
    public Actor next;
    public Actor attacker;
    public Actor carrier;
    public Actor badge;
    public int lifeTime;
    public static Actor current;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean attacking;
    public boolean active2;
    public boolean paused;
    public boolean blockQ;
    public boolean armed;
    public Actor grabbed;
    public static int frameCounter;
    public int moveSpeed = 10;
    public int jumpCount = 1;
    public boolean facingLeft;
    public int uid;
    public int kind;
    public int actionTimer;
    public int state;
    public boolean dead = false;
    public int actionFrame;
    public int baseY;
    public int phase;
    public int animTick;
    public int angle;
    public int anchorX;
    public int timer;
    public int cooldown3;
    public int pauseTimer;
    public int cooldown;
    public int variant;
    public int animLen;
    public int climbTimer;
    public int animIndex;
    public static boolean debugMode;
    public static boolean globalPaused;
    public static boolean charging;
    public static int lastSelected;
    public static int mode;
    public static Actor riding;
    public static Actor effectSpawner;
    public static Actor[] entityList;
    public static int bubbleTimer;
    public static Actor[] enemyList;
    public static Actor[] allies;
    public static int cooldown2;
    static int frameSeed;
    static final int[] frameCounts;
    static final int[] climbFrames;
    static final int[] cellTable;
    public static int[] keyStates;
    public static boolean fireHeld;
    public static int bonusCount;
    public static int[] bonusOffsets;
    public static int gold;
    public static boolean paused3;
    public static boolean flag;
    public static final int[] animIds;
    public static Graphics canvasGfx;
    public static boolean debug;
    public static boolean hasItem2;
    public static boolean alerted;
    public static boolean bounces;
    public static boolean ducking;
    public static boolean flagE;
    public static boolean downHeld;
    public static boolean ceilingHit;
    public static boolean hasItem9;
    public static boolean combatActive;
    public static int levelCount;
    public static boolean bossIntro;
    public static short[] savedSlots;
    public static byte[] saveBuffer;
    public static int tickCount;
    public static int lastTick;
    public static boolean paused2;
    public static boolean canSwim;
    static boolean inTransition;
    public static boolean aimLocked;
    public static boolean godMode;
    public static int attackMode;
    public static final int[] colorTable;
    public static int[] bestTimes;
    public static int[] attackStyles;
    public static int[] accelTable;
    public static int[] bestDeaths;
    private static int animStep;
    public static Actor[] companions2;
    public static int[] minimapColors;

    /**
     * The box is in world coordinates and is clipped to the 132 by 176 screen. It draws a
     * translucent ARGB fill, then random 1 to 10 pixel dashes along the top edge, 20 pixels apart.
     */
    final void drawDashedBar(int x, int y, int w, int h) {
        int left = x - Game.cameraX;
        int top = y - Game.cameraY;
        int right = left + w;
        int bottom = top + h;
        int x0 = Math.max(left, 0);
        int width = Math.min(132, Math.min(132, right) - x0);
        int y0 = Math.max(top, 0);
        int height = Math.min(176, Math.min(176, bottom) - y0);
        // Boxes that are fully off screen or empty draw nothing.
        if (x0 <= 132 && y0 <= 188 && width > 0 && height > 0) {
            int frame = 0;
            int index = 0;
            Game.graphics.setColor(1712008019);
            Game.fillRect(x0, y0 + 1, width, height - 1);
            Game.graphics.setColor(-1140850689);
            int dashLen;
            for (int dx = 0; dx < width - 3; dx += dashLen + 20) {
                dashLen = Game.randomInt(1, 10);
                Game.drawLine(x0 + dx, y0, x0 + dx + dashLen, y0);
            }
            return;
        }
    }

    /**
     * Fills the clipped box red, then tiles animation 39 frames across it in 24-pixel steps. The
     * frame advances every 2 ticks, except on screen 14.
     */
    public final void drawAnimatedStrip(int x, int y, int w, int h) {
        int left = x - Game.cameraX;
        int top = y - Game.cameraY - 0;
        int right = left + w;
        int bottom = top + h;
        int x0 = Math.max(left, 0);
        int width = Math.min(132, Math.min(132, right) - x0);
        int y0 = Math.max(top, 0);
        int height = Math.min(176, Math.min(176, bottom) - y0);
        if (x0 <= 132 && y0 <= 188 && width > 0 && height > 0) {
            canvasGfx.setColor(16711680);
            Game.setClip(0, 0, 132, 176);
            Game.fillRect(x0, y0 + 0, width, height);
            Game.animations[39].loopMode = 1;
            if (Game.screenState != 14) {
                animTick++;
            }
            // Starts tiling at the 24-pixel grid, so the tiles stay fixed in the world as the
            // camera scrolls.
            int startX = alignToTile(left, x0 - abs(left) % 24);
            int frame = (animTick >> 1) % Game.animations[39].frameCount(4);
            // draw 24-pixel tiles, clipping the last one to the strip
            for (int sx = startX; sx < x0 + width; sx += 24) {
                if (sx + 24 > x0 + width) {
                    Game.setClip(sx, 0, x0 + width - sx, 176);
                }
                Game.animations[39].drawFrame(canvasGfx, 4, frame, sx + 12, y, flags, 0, Game.cameraY);
                if (sx + 24 > x0 + width) {
                    Game.setClip(0, 0, 132, 176);
                }
            }
            Game.setClip(0, 0, 132, 176);
            return;
        }
    }

    /**
     * Draws a white line with grey lines one pixel either side, so it shows on any background.
     */
    public final void drawOutline(int x, int y, int x2, int y2) {
        getHitBox();
        canvasGfx.setColor(8947848);
        Game.drawLine(x - Game.cameraX - 1, y - Game.cameraY, x2 - Game.cameraX - 1, y2 - Game.cameraY);
        Game.drawLine(x - Game.cameraX + 1, y - Game.cameraY, x2 - Game.cameraX + 1, y2 - Game.cameraY);
        canvasGfx.setColor(16777215);
        Game.drawLine(x - Game.cameraX, y - Game.cameraY, x2 - Game.cameraX, y2 - Game.cameraY);
    }

    /**
     * Code 4 or 42 is a damaging hit, and code 6 snaps the actor to another actor's posY. arg is
     * the damage level, and x is the knockback speed, where 0 means the default of 1920.
     */
    public final void onCollide(int code, int arg, int x, Actor other) {
        switch (code) {
            case 4:
            case 42:
                // No knockback while the player has kind2 9, while swimming in a type 3 level, or
                // during event stages 6 to 8.
                if (Game.player.kind2 != 9 && (3 != Game.levelTypes[Game.level] || !canSwim)
                        && (Game.eventStage < 6 || Game.eventStage > 8)) {
                    int hit;
                    // hit is 0 when kind2 is 8 outside debug mode, or when isPlayable(arg) is
                    // false. A zero hit still knocks back, but only from a kind 10 source that is
                    // far enough into its climb.
                    if ((hit = kind2 == 8 && !debugMode || !isPlayable(arg) ? 0 : 1) == 0
                            && (other.kind != 10 || other.lookupFrame(2) != 0 || other.climbTimer < 4)) {
                        break;
                    }
                    if (state == 0 || state == 2) {
                        forceAnim(8);
                        touchesHeadNeighbor(Game.sidekick);
                    }
                    if (hit != 0) {
                        spawnChild(39, 17, getStyle(), 0, -Game.randomInt(10, 50), 302, Game.random.nextInt() % 2 == 0);
                    }
                    int dir = 0;
                    // A kind 42 source leaves facing and velX as they were, so only the brake is
                    // applied.
                    if (other.kind != 42) {
                        facingLeft = other.posX < posX;
                        if (other.kind == 10 && other.subType() == 0 && other.climbTimer < 8) {
                            if (other.climbTimer == 1) {
                                // A kind 10 source at climbTimer 1 biases the side test 6 pixels
                                // one way, and later ticks bias it 6 pixels the other way. This
                                // decides which side the knockback pushes from.
                                facingLeft = other.posX + 6 < posX;
                            } else {
                                facingLeft = other.posX - 6 < posX;
                            }
                        }
                        if (x == 0) {
                            velX = facingLeft ? 1920 : -1920;
                        } else {
                            velX = facingLeft ? -x : x;
                        }
                        if (checkBlocked()) {
                            velX = 0;
                        }
                    }
                    // The brake of 512 always opposes velX. When velX is 0 it is +512.
                    accelX = 512 * (velX > 0 ? -1 : 1);
                    return;
                }
                return;
            case 6:
                changeAnim(arg);
                posX = x;
                posY = other.posY;
                accelY = 0;
                velY = 0;
                velX = 0;
                break;
            default:
                break;
        }
    }

    public final boolean hitByHero() {
        // Only swimming in a type 3 level counts. Kind 16 goes to state 105 and others go to state
        // 3.
        if (3 == Game.levelTypes[Game.level] && canSwim) {
            if (intersects(Game.player.bounds, bounds)) {
                if (kind == 16) {
                    setState(105);
                } else {
                    setState(3);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the shared static effectSpawner. The next spawn replaces it, so do not keep the
     * reference.
     */
    public final Actor spawnChild(int kind, int x, int y, int x2, int y2, int actionLen, boolean flag) {
        initSpawned(kind, x, y, x2, y2, actionLen, flag);
        Game.addActor(effectSpawner);
        return effectSpawner;
    }

    /**
     * x is the animation id, y is the animation number, and x2/y2 offset from this actor. flag
     * mirrors the facing. For kind 35 it also starts a random drift in state 105. The drift speed
     * is 2 to 4 pixels per tick, as 8.8 fixed point, on each axis, with a random sign.
     */
    public final void initSpawned(int kind, int x, int y, int x2, int y2, int actionLen, boolean flag) {
        effectSpawner = new Actor();
        effectSpawner.uid = -1;
        effectSpawner.cooldown = -1;
        effectSpawner.moveSpeed = 1;
        effectSpawner.kind = kind;
        effectSpawner.sprite = Game.getAnimation(x);
        effectSpawner.forceAnim(y);
        if (kind == 35) {
            effectSpawner.angle = 6000;
            effectSpawner.phase = 0;
            if (flag) {
                effectSpawner.state = 105;
                effectSpawner.pauseTimer = 500;
                effectSpawner.velX = Game.randomInt(2, 4) << 8;
                if (Game.randomInt(0, 2) == 0) {
                    effectSpawner.velX = -effectSpawner.velX;
                }
                effectSpawner.velY = Game.randomInt(2, 4) << 8;
                if (Game.randomInt(0, 2) == 0) {
                    effectSpawner.velY = -effectSpawner.velY;
                }
            }
        }
        effectSpawner.actionTimer = actionLen;
        effectSpawner.posX = posX + x2;
        effectSpawner.posY = posY + y2;
        // flag flips the facing relative to the spawner. Bit 0 of flags must match, or the sprite
        // draws the wrong way.
        effectSpawner.facingLeft = flag ? !facingLeft : facingLeft;
        if (effectSpawner.facingLeft) {
            effectSpawner.flags |= 1;
        } else {
            effectSpawner.flags &= ~1;
        }
        effectSpawner.getHitBox();
    }

    /**
     * Save layout: byte 14 is the level, and byte 15 is the highest level, which only ever rises.
     * 24 to 42 hold mode shorts, 60 to 75 hold player stats and the int score at 72, and 653 to
     * 663 hold one byte per flag.
     */
    public static final void saveProgress() {
        Game.putByte(Game.saveData, 14, Game.level);
        if (Game.getByte(Game.saveData, 15) < Game.highestLevel) {
            Game.putByte(Game.saveData, 15, Game.highestLevel);
        }
        Game.putShort(Game.saveData, 26, (short) attackMode);
        Game.putShort(Game.saveData, 24, (short) (Game.extraMode ? 1 : 0));
        // Each of the two slots is cast to short, so values outside the 16-bit range wrap.
        for (int i = 0; i < 2; i++) {
            Game.putShort(Game.saveData, 28 + 2 * i, (short) bestTimes[i]);
            Game.putShort(Game.saveData, 32 + 2 * i, (short) attackStyles[i]);
            Game.putShort(Game.saveData, 36 + 2 * i, (short) accelTable[i]);
            Game.putShort(Game.saveData, 40 + 2 * i, (short) bestDeaths[i]);
        }
        Game.putShort(Game.saveData, 60, (short) Game.health);
        Game.putShort(Game.saveData, 62, (short) Game.lives);
        Game.putShort(Game.saveData, 64, (short) Game.energy);
        Game.putShort(Game.saveData, 66, (short) Game.keys);
        Game.putShort(Game.saveData, 68, (short) Game.coins);
        Game.putShort(Game.saveData, 70, (short) Game.power);
        Game.putInt(Game.saveData, 72, Game.score);
        Game.putByte(Game.saveData, 653, (int) (byte) (debug ? 1 : 0));
        Game.putByte(Game.saveData, 654, (int) (byte) (hasItem2 ? 1 : 0));
        Game.putByte(Game.saveData, 655, (int) (byte) (alerted ? 1 : 0));
        Game.putByte(Game.saveData, 656, (int) (byte) (bounces ? 1 : 0));
        Game.putByte(Game.saveData, 657, (int) (byte) (ducking ? 1 : 0));
        Game.putByte(Game.saveData, 658, (int) (byte) (flagE ? 1 : 0));
        Game.putByte(Game.saveData, 659, (int) (byte) (downHeld ? 1 : 0));
        Game.putByte(Game.saveData, 660, (int) (byte) (ceilingHit ? 1 : 0));
        Game.putByte(Game.saveData, 661, (int) (byte) (hasItem9 ? 1 : 0));
        Game.putByte(Game.saveData, 662, (int) (byte) (combatActive ? 1 : 0));
        Game.putByte(Game.saveData, 663, (int) (byte) (bossIntro ? 1 : 0));
        saveExtras();
    }

    /**
     * Stores the current level's progress before writing all nine. Offsets 86 to 103 hold
     * progress. Per-level item shorts start at 104, with 60 bytes per level. For example, level 2,
     * item 5 is at 104 + 120 + 10 = 234.
     */
    public static final void saveExtras() {
        Game.levelProgress[Game.level] = (short) Game.currentProgress;
        for (int i = 0; i < 9; i++) {
            Game.putShort(Game.saveData, 86 + 2 * i, Game.levelProgress[i]);
        }
        // 9 levels with 30 entries each
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 30; j++) {
                Game.putShort(Game.saveData, 104 + i * 30 * 2 + j * 2, Game.levelItems[i][j]);
            }
        }
    }

    /**
     * This runs every tick for a kind 23 checkpoint, but saves only while it overlaps the player.
     * Offset 16 holds uid + 1, so 0 can mean no checkpoint.
     */
    private void saveCheckpoint() {
        if (!intersects(bounds, Game.player.bounds)) {
            return;
        }
        Game.pendingSave = false;
        Game.putShort(Game.saveData, 16, (short) (uid + 1));
        Game.putShort(Game.saveData, 18, (short) Game.player.posX);
        Game.putShort(Game.saveData, 20, (short) Game.player.posY);
        Game.putShort(Game.saveData, 22, (short) (Game.player.facingLeft ? 1 : 0));
        saveProgress();
        Game.storeCheckpoint(this);
        // World flag bytes start at offset 999. Game.worldFlagCount must fit inside saveData.
        for (int i = 0; i < Game.worldFlagCount; i++) {
            Game.putByte(Game.saveData, 999 + i, (int) Game.worldFlags[i]);
        }
        // Level 5 also saves three companion uids, with -1 for an empty slot, and a 54-byte buffer
        // at 677 to 730. It then saves the scroll bounds and the camera.
        if (Game.level == 5) {
            for (int i = 0; i < 3; i++) {
                if (companions2[i] != null) {
                    savedSlots[i] = (short) companions2[i].uid;
                } else {
                    savedSlots[i] = -1;
                }
                Game.putShort(Game.saveData, 664 + i * 2, savedSlots[i]);
                if (savedSlots[i] != -1) {
                    Game.saveFollower(companions2[i], i);
                }
            }
            for (int i = 0; i < 54; i++) {
                Game.putByte(Game.saveData, 677 + i, (int) saveBuffer[i]);
            }
            Game.putShort(Game.saveData, 731, (short) Game.scrollMin);
            Game.putShort(Game.saveData, 733, (short) Game.cameraY);
            Game.putShort(Game.saveData, 735, (short) Game.scrollMax);
        } else if (Game.level == 3) {
            Game.putByte(Game.saveData, 644, (int) (byte) (paused2 ? 1 : 0));
            // Level 3 stores the tracked actor's position and state. Game.trackedActor must be set
            // on that level.
            Game.putShort(Game.saveData, 645, (short) Game.trackedActor.posX);
            Game.putShort(Game.saveData, 647, (short) Game.trackedActor.posY);
            Game.putInt(Game.saveData, 649, Game.trackedActor.state);
        }
        Game.writeSave(true);
    }

    /**
     * Returns whether this actor should be frozen this tick. Screen states 14 and 32 freeze
     * everything. During an event, the stage picks the set of kinds that keep running. For
     * example, stages 5 and 16 run everyone, and stage 13 freezes only the player, the sidekick
     * and current.
     */
    public final boolean isInactive() {
        boolean result = false;
        if (Game.screenState != 14 && Game.screenState != 32) {
            if (Game.eventActive) {
                switch (Game.eventStage) {
                    case 5:
                    case 16:
                        return false;
                    case 9:
                    case 12:
                        result = true;
                        if (kind != 83 && kind != 84 && kind != 85) {
                            return result;
                        }
                        return false;
                    case 13:
                        if (this != Game.player && this != Game.sidekick && this != current) {
                            return result;
                        }
                        return true;
                    case 14:
                        return true;
                    case 15:
                        break;
                    case 17:
                        result = true;
                        break;
                    default:
                        if (kind != 0 && kind != 48 && kind != 39 && kind != 22) {
                            result = true;
                        }
                        return result;
                }
                // Stages 15 and 17 land here. Stage 17 has already set result, so it freezes all
                // kinds, including the ones listed here.
                if (kind != 48 && kind != 39 && kind != 0 && kind != 35 && kind != 71) {
                    result = true;
                }
            }
            return result;
        }
        return true;
    }

    public final void update3() {
        if (isInactive()) {
            return;
        }
        // The rider is moved by the same whole-pixel delta before this actor steps. The fraction
        // is not carried, so slow platforms may leave the rider behind.
        if (riding == this) {
            Game.player.posX += velX >> 8;
            Game.player.posY += velY >> 8;
        }
        // Only actors with neither 0x400 nor 0x4000 set are stepped. Every other actor returns
        // with no motion, timers or behaviour.
        if ((flags & 0x400) == 0 && (flags & 0x4000) == 0) {
            dead = true;
            // positions are fixed-point with 8 fractional bits
            if (charging) {
                // The owned posX2/posY2 are kept 8 bits finer than posX/posY. Re-basing the
                // integer part first means an outside write to posX/posY wins, while the fraction
                // is kept. Example: posX2 = 0x1280 (18.5) and posX set to 20 gives posX2 = 0x1480.
                posX2 += posX - (posX2 >> 8) << 8;
                posY2 += posY - (posY2 >> 8) << 8;
                if (attacking) {
                    // While attacking, animStep whole pixels are added to this tick's horizontal
                    // movement. The added pixels do not go into velX.
                    lastTick = velX + (animStep << 8);
                } else {
                    lastTick = velX;
                }
                if (lastSelected == 0) {
                    posX2 += lastTick;
                    posY2 += velY;
                } else {
                    // When lastSelected is nonzero, each tick applies only 1/mode of the velocity.
                    // The integer division truncates, so with mode 4 a velX of 3 adds 0.
                    posX2 += lastTick / mode;
                    posY2 += velY / mode;
                }
                // Velocity only takes up the queued acceleration on the last tick of each group of
                // mode ticks. Acceleration is cleared every tick anyway, so a value set on any
                // other tick is dropped. mode must be nonzero here.
                if (tickCount >= 0 && tickCount % mode == mode - 1) {
                    velX += accelX;
                    velY += accelY;
                }
                accelX = 0;
                accelY = 0;
                posX = posX2 >> 8;
                posY = posY2 >> 8;
            } else {
                posX2 += posX - (posX2 >> 8) << 8;
                posY2 += posY - (posY2 >> 8) << 8;
                int dx = 0;
                int dy = 0;
                int move = 1;
                if (kind == 0) {
                    // The player does not move by time-scaled velocity in these states, or while
                    // riding or being carried. It takes raw velocity instead.
                    if (kind2 == 2 || kind2 == 3 || kind2 == 4 || kind2 == 5 || checkAtTop() || state == 2
                            || Game.player.parent != null || riding != null) {
                        move = 0;
                    }
                } else if (riding != this && Game.player.parent != this && kind != 82) {
                    if (kind == 83) {
                        move = 0;
                    }
                } else {
                    move = 0;
                }
                if (move != 0) {
                    // Game.scale is applied once to velocity and twice to acceleration. Distance
                    // from acceleration grows with time squared, so it needs the extra factor.
                    int jx = Game.scale(velX, Game.timeScale);
                    int jy = Game.scale(velY, Game.timeScale);
                    if (attacking) {
                        lastTick = jx + (animStep << 8);
                    } else {
                        lastTick = jx;
                    }
                    posX2 += lastTick;
                    posY2 += jy;
                } else {
                    if (attacking) {
                        lastTick = velX + (animStep << 8);
                    } else {
                        lastTick = velX;
                    }
                    posX2 += lastTick;
                    posY2 += velY;
                }
                if (move != 0) {
                    accelY = Game.scale(Game.scale(accelY, Game.timeScale), Game.timeScale);
                    accelX = Game.scale(Game.scale(accelX, Game.timeScale), Game.timeScale);
                }
                // Acceleration is a one-tick impulse. Callers must set it again on every tick they
                // want it applied.
                velX += accelX;
                velY += accelY;
                accelX = 0;
                accelY = 0;
                posX = posX2 >> 8;
                posY = posY2 >> 8;
            }
            if (pauseTimer >= 0) {
                if (charging) {
                    // In charging mode the timer runs at 1/mode speed, the same as movement.
                    pauseTimer -= Game.frameTime / mode;
                } else {
                    pauseTimer -= Game.frameTime;
                }
            }
            switch (kind) {
                case -102:
                    updateOrbitPosition();
                    break;
                case -100:
                    applyFriction();
                    break;
                case -40:
                    interactWithSprites();
                    break;
                case -37:
                    checkPlayerCollision();
                    break;
                case 0:
                    updateState2();
                    if (Game.eventActive && Game.eventStage != 16) {
                        resetVelocity();
                    }
                    break;
                case 1:
                    updateBehavior();
                    break;
                case 2:
                    updateEnemyAi();
                    break;
                case 3:
                    updateMoveAi();
                    break;
                case 10:
                    updateTrapState();
                    break;
                case 13:
                    updateMovingAi();
                    break;
                case 14:
                    think();
                    break;
                case 16:
                    updateSeek();
                    break;
                case 18:
                    updateChase2();
                    break;
                case 19:
                    checkPlayerHit();
                    break;
                case 20:
                    checkCollision2();
                    break;
                case 21:
                    updateInput();
                    break;
                case 22:
                    checkCollision();
                    break;
                case 23:
                    saveCheckpoint();
                    break;
                case 28:
                    readState();
                    break;
                case 31:
                    updateLinkStates();
                    break;
                case 33:
                    updateFall();
                    break;
                case 35:
                    updateAi();
                    break;
                case 37:
                    update2();
                    break;
                case 39:
                    updateAi2();
                    break;
                case 40:
                    updateLinks2();
                    break;
                case 42:
                    updateLinks();
                    break;
                case 45:
                    updateTimer();
                    break;
                case 46:
                    updateEntry();
                    break;
                case 48:
                    updatePickup();
                    break;
                case 49:
                    followTarget();
                    break;
                case 50:
                    updateCeiling();
                    break;
                case 52:
                    update();
                    break;
                case 59:
                    updateCombat();
                    break;
                case 61:
                    if (kind2 < 12) {
                        updateIntro();
                        break;
                    }
                    if (kind2 >= 15 && kind2 <= 17) {
                        tickWait();
                        setPathOffset(0);
                        if (timer < 0) {
                            changeAnim(0);
                        }
                    }
                    break;
                case 64:
                    updateDown();
                    break;
                case 65:
                    updateRest();
                    break;
                case 68:
                    runSpawnSequence();
                    break;
                case 69:
                    updateCountdown();
                    break;
                case 70:
                    updateEnemyAi2();
                    break;
                case 72:
                    updateStack();
                    break;
                case 73:
                    updateBehavior2();
                    break;
                case 74:
                    updateTimedState();
                    break;
                case 75:
                    updateStep();
                    break;
                case 78:
                    updateLinkedTargets();
                    break;
                case 79:
                    updateLevel();
                    break;
                case 80:
                    updateLockState();
                    break;
                case 82:
                    updateDrop();
                    break;
                case 89:
                    updateAction();
                    break;
                case 90:
                    updateSpecialAttack();
                    break;
                case 95:
                    updatePatrol();
                    break;
                case 98:
                    checkRemove();
                    break;
                case 100:
                    updateState();
                    break;
                default:
                    break;
            }
            if (visible) {
                getHitBox();
            }
            // Bit 0 of flags mirrors facingLeft, so it is reset after every behaviour update.
            if (facingLeft) {
                flags |= 1;
            } else {
                flags &= ~1;
            }
            // Levels of type 3 skip the keepInsideTarget clamp, and so does the player.
            if (3 != Game.levelTypes[Game.level] && this != Game.player) {
                keepInsideTarget();
            }
            return;
        }
    }

    /**
     * This is a crusher. State 0 waits for the player to enter boxBounds, 101 waits 600 before
     * firing, 102 travels until phase reaches angle pixels, and 103 returns to anchorX. baseY
     * gives the direction: 0 up, 1 right, 2 down, 3 left.
     */
    public final void updatePatrol() {
        switch (state) {
            case 0:
                if (!intersects(Game.player.bounds, boxBounds) && !containsRect(boxBounds, Game.player.bounds)) {
                    break;
                }
                active2 = true;
                paused = true;
                state = 101;
                timer = 600;
                break;
            case 101:
                tickWait();
                if (timer <= 0) {
                    state = 102;
                    phase = 0;
                    switch (baseY) {
                        case 0:
                            velY = -2048;
                            break;
                        case 1:
                            velX = 2048;
                            break;
                        case 2:
                            velY = 2048;
                            break;
                        case 3:
                            velX = -2048;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 102:
                phase += 2048;
                // phase climbs by 2048 (8 pixels) per tick against angle << 8, matching the travel
                // speed of 2048.
                if (phase >= angle << 8) {
                    switch (baseY) {
                        case 0:
                            Game.shakeVertical(6);
                            // Return speed is 768, slower than the strike, and points back towards
                            // anchorX.
                            velY = 768;
                            break;
                        case 1:
                            Game.shakeHorizontal(6, 0);
                            velX = -768;
                            break;
                        case 2:
                            Game.shakeVertical(6);
                            velY = -768;
                            break;
                        case 3:
                            Game.shakeHorizontal(6, 0);
                            velX = 768;
                            break;
                        default:
                            break;
                    }
                    state = 103;
                }
                break;
            case 103:
                switch (baseY) {
                    case 0:
                        // anchorX holds the rest coordinate on the moving axis. It is a y value
                        // for directions 0 and 2.
                        if (posY >= anchorX) {
                            posY = anchorX;
                            velY = 0;
                            state = 0;
                        }
                        break;
                    case 1:
                        if (posX <= anchorX) {
                            posX = anchorX;
                            velX = 0;
                            state = 0;
                        }
                        break;
                    case 2:
                        if (posY <= anchorX) {
                            posY = anchorX;
                            velY = 0;
                            state = 0;
                        }
                        break;
                    case 3:
                        if (posX >= anchorX) {
                            posX = anchorX;
                            velX = 0;
                            state = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The whole crusher body hurts the player and damages other actors on every tick, in every
        // state, including while at rest.
        if (intersects(bounds, Game.player.bounds)) {
            Game.player.onCollide(4, 10, 0, this);
        }
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Skips actors with flag 0x400 and those in states 3, 5, 6 or 7. Kind 70 is hit even
            // when it is not targetable, but it must have bounds.
            if ((other = Game.actors[i]) != null && (other.flags & 0x400) == 0 && other.state != 3 && other.state != 7
                    && other.state != 5 && other.state != 6
                    && (other.isTargetable() && other.bounds != null && intersects(other.bounds, bounds)
                        || other.kind == 70 && intersects(other.bounds, bounds))) {
                other.applyHit(10, true);
            }
        }
    }
}
