import java.util.Hashtable;

public final class Actor {
    public int posX2;
    public int posY2;
    public int flags;
    public static int pendingId = -1;
    public static int lastId = -1;
    public int kind2 = -1;
    public int prevState = -1;
    public int boxX;
    public int boxY;
    public int[] bounds;
    public int[] attackBox;
    public int[] actionBox;
    public int[] boxBounds;
    public int[] pathPoints;
    public boolean disabled;
    public Sprite sprite;
    public Actor parent;
    public Actor child;
    public Actor sibling;
    public Actor linkedActor;
    public Actor carrier;
    public Actor attacker;
    public int lifeTime;
    public int animFrame2;
    public int animFrame3;
    public int stunTimer;
    public int ammo;
    public int ammo2;
    public static Actor current;
    public int velX;
    public int velY;
    public int accelY;
    public int posX;
    public int posY;
    public boolean visible;
    public boolean active2;
    public boolean active;
    public boolean blockQ;
    public static int globalX;
    public static int globalY;
    public static int globalCount;
    public int savedX = 0;
    public int savedY = 0;
    public int counter2;
    public static Hashtable animCache = new Hashtable<>();
    public static int[][] animCache2 = new int[200][2];
    public static int cacheCount;
    public int moveSpeed = 10;
    public int jumpCount = 1;
    public boolean facingLeft;
    public int uid;
    public int kind;
    public int actionTimer;
    public int state;
    public int elapsed;
    public int baseY;
    public int phase;
    public int animTick;
    public int angle;
    public int anchorX;
    public int timer;
    public int cooldown3;
    public int mode2;
    public int pauseTimer;
    public int cooldown;
    public int variant;
    public int animLen;
    public int[] screenBox;
    public int climbTimer;
    public int animIndex;
    public static boolean debugMode;
    public static boolean dialogOpen;
    public static boolean globalPaused;
    public static boolean charging;
    public static int lastSelected;
    public static int mode;
    public static Actor riding;
    public static Actor effectSpawner;
    public static int totalCount;
    public static Actor[] enemies;
    public static int counter;
    static int frameSeed;
    static final int[] jumpFrames;
    static final int[] frameCounts;
    static final int[] HIT_BOX;
    public static boolean active3;
    public static int hudTimer;
    public static int[] keyStates;
    public static boolean fireHeld;
    public static int bonusCount;
    public static int[] bonusOffsets;
    public static int gold;
    public static boolean paused3;
    public static boolean flag;
    public static final int[] animIds;
    public static boolean combatActive;
    private int anchorX2;
    private int anchorY;
    public boolean animated;
    public static boolean paused2;
    private static int defaultSpeed;
    public static int gameTime;
    public static boolean canSwim;
    public static int attackMode;
    public static int[] bestTimes;
    public static int[] attackStyles;
    public static int bubbleTimer;
    public static Actor[] companions2;
    public static boolean loaded;
    public static Actor lastActor;
    private int lowerLimit;
    private int hitsTaken;
    private int position;
    private boolean facingRight;
    static int defaultMode;
    public static int cycle;
    static final int[] facingTable;

    /**
     * Returns true when the player may interact with this actor. Kinds -2, 28 and 39 with kind2 29
     * always qualify, as does an unassigned kind 21 (uid -1). Any other actor must first be within
     * jumpCount + 1 cell steps of the view centre.
     */
    public final boolean canInteract() {

        if ((this.kind == 39 && this.kind2 == 29) || this.kind == -2) {
            return true;
        }
        if (this.kind == 28) {
            return true;
        }


        if (this.kind == 21 && this.uid == -1) {
            return true;
        }


        // Distance from the view centre, counted in cell-sized steps
        int cols = (this.posX - (Game.cameraX + 66)) < 0 ? -(this.posX - (Game.cameraX + 66)) : this.posX - (Game.cameraX + 66);
        int rows = (this.posY - (Game.cameraY + 88)) < 0 ? -(this.posY - (Game.cameraY + 88)) : this.posY - (Game.cameraY + 88);
        // moveSpeed is overwritten here with the step distance. For example, an actor 140 px right
        // of and 90 px below the centre gives 140/66 + 90/88 = 2 + 1 = 3.
        this.moveSpeed = cols / 66 + rows / 88;

        // The hit box is refreshed before any overlap test, because bounds and actionBox depend on
        // the current animation frame.
        if (this.moveSpeed <= this.jumpCount + 1) {
            getHitBox();
            if (this.kind == 21 || this.kind == 22 || this.kind == 23) {


                // A kind 21–23 actor with no bounds counts as touching, so it stays reachable even
                // when it has no box.
                if (this.bounds == null) {
                    return true;
                }

                if (this.kind == 21) {
                    if (this.kind2 == 17 || this.kind2 == 18) {
                        return intersects(Game.playerBox, this.bounds);
                    }
                }

                return intersects(Game.player.bounds, this.bounds);
            }
            // Kinds without an actionBox fall back to their plain bounds. Without this check, the
            // last branch would pass a null box.
            if (this.kind == 42 || this.kind == 45 || this.kind == 49 || this.kind == 78 || this.actionBox == null) {
                return intersects(Game.playerBox, this.bounds);
            }

            if (this.kind == 50 || this.kind == 53 || this.kind == 80) {
                return intersects(this.boxBounds, Game.playerBox);
            }

            if (this.kind == 10) {
                return true;
            }

            if (this.kind == 70 && this.variant == 3 && this.state == 114) {
                return intersects(Game.playerBox, this.screenBox);
            } else {
                return intersects(Game.playerBox, this.actionBox);
            }
        } else if (this.kind == 10 && this.linkedActor != null) {

            this.linkedActor.getHitBox();
            return intersects(Game.playerBox, this.linkedActor.bounds);
        } else {

            return false;
        }
    }

    /**
     * Moves the actor so that a chosen edge or centre of its box lands on a reference point. The
     * bits of mode pick the edges. Horizontally, 2048, 4096, 4 and 8 are tried in that order, and
     * the first set bit wins. Vertically, 64, 128, 8192, 16384, 256, 512, 32 and 1024 follow the
     * same rule. Bit 16 snaps the result afterwards.
     */
    private void applyAlign(int anim, int mode) {

        // Bit 0 clear: switch the animation before aligning, set: after
        if ((mode & 1) == 0) {

            changeAnim(anim);
            getHitBox();
        }
        if ((mode & 2048) != 0) {

            posX = bounds[0];
        } else if ((mode & 4096) != 0) {
            posX = bounds[2];
        } else if ((mode & 4) != 0) {

            // Shifts the actor so its box centre meets anchorX2. For example, bounds 10..30 have a
            // mid of 20, so with anchorX2 25 the actor moves +5.
            int mid = (bounds[0] + bounds[2]) >> 1;
            posX += anchorX2 - mid;
        } else if ((mode & 8) != 0) {
            // Centres the actor on its 12 px cell. For example, posX 27 gives 27 - (3 - 6) = 30.
            // This holds only for non-negative positions.
            posX -= posX % 12 - 6;
        }
        if ((mode & 64) != 0) {

            posY = bounds[1];
        } else if ((mode & 128) != 0) {
            posY = bounds[3];
        } else if ((mode & 8192) != 0) {
            // Puts the actor on the last pixel row of the cell above the bottom edge. For example,
            // a bottom of 50 gives 4*12 - 1 = 47.
            posY = ((bounds[3]) / 12) * 12 - 1;
        } else if ((mode & 16384) != 0) {
            // Rounds to the nearest cell instead. For example, a bottom of 50 gives (56/12)*12 - 1
            // = 47, and a bottom of 55 gives 59.
            posY = ((bounds[3] + 6) / 12) * 12 - 1;
        } else if ((mode & 256) != 0) {
            posY = ((bounds[1]) / 12) * 12 - 1;
        } else if ((mode & 512) != 0) {
            posY = ((bounds[1]) / 12 + 1) * 12 - 1;
        } else if ((mode & 32) != 0) {

            int mid = (bounds[1] + bounds[3]) >> 1;
            posY += anchorY - mid;
        } else if ((mode & 1024) != 0) {
            posY += posY - bounds[1];
        }
        if ((mode & 16) != 0) {
            posY -= posY % 12 - 6;
        }
        if ((mode & 1) != 0) {
            changeAnim(anim);
        }
    }

    private void startJump(int initialVel) {
        // Centres the actor vertically on anchorY, using bit 32, before launching. The gravity
        // here is 320 per update.
        applyAlign(4, 32);
        velY = initialVel;
        accelY = 320;
    }

    /**
     * Charges stamina for an action. Unless cost is 500 or more, the charge is refused while the
     * gameTime cooldown is still running. Each accepted charge restarts that cooldown, which is
     * doubled while the player is chasing.
     */
    public static final boolean drainEnergy(int cost) {
        if (gameTime > 0 && cost < 500) {
            return false;
        }
        if (Game.player.chasing) {
            gameTime = Actor.defaultSpeed << 1;
        } else {
            gameTime = Actor.defaultSpeed;
        }
        if (Game.stamina > 0) {
            // The cost scales with maxStamina. A scale of 256 equals 1x. For example, maxStamina
            // 120 gives (60<<7)/60 + 256 = 384, which is 1.5x, so a cost of 10 takes 15.
            int cost2 = (cost * ((Game.maxStamina - 60 << 7) / 60 + 256)) >> 8;
            Game.stamina -= cost2;
            if (Game.stamina < 0) {
                Game.stamina = 0;
            }
        }
        return true;
    }

    public static final boolean trySpendEnergy(int cost) {
        if (Game.power >= cost) {
            // While globalPaused is set, the check still passes but nothing is deducted.
            if (globalPaused) {
                return true;
            }
            Game.power -= cost;
            // Resets the regeneration timer, so power does not refill right after spending.
            frameSeed = 0;
            return true;
        } else {
            return false;
        }
    }

    public static final void regenEnergy() {
        if (combatActive) {

            // Power refills 10 points per 5000 time units, and only while the player is in state 0
            // or 2. It is capped at maxPower. Outside combat, power is held at 0.
            frameSeed += Game.frameTime;
            switch (Game.player.state) {
                case 0:
                case 2:
                    if ((Game.power != Game.maxPower) && frameSeed >= 5000) {
                        frameSeed = 0;
                        if (Game.power < Game.maxPower) {
                            Game.power += 10;
                            if (Game.power > Game.maxPower) {
                                Game.power = Game.maxPower;
                            }
                            Game.hudDirty = true;
                        }
                    }
            }
        } else {
            Game.power = 0;
        }
    }

    public Actor() {
    }


    /**
     * Scans the first half of the table for the player's kind2. If the matching condition in the
     * second half is triggered, it stores the following entry in lastId. With a cycle of 0,
     * nothing is scanned.
     */
    private static boolean matchOption(int[] animation, int cycle) {
        int count = 0;
        // The first half of the table holds kinds, the second half the matching conditions
        int variants = (animation.length + 1) / 2;
        for (int i = 0, max = Math.min(variants - 1, cycle); i < max; i++) {
            if (Game.player.kind2 == animation[i]) {
                if (Game.isTriggered(animation[i + variants])) {
                    lastId = animation[i + 1];
                    return true;
                }
            }

        }
        return false;
    }


    private static void pickOption() {
        // Keeps an option that is already chosen until advancePath clears it.
        if (lastId != -1) {
            return;
        }
        if (attackMode == 0) {

            if (!Game.player.animated && riding == null && !paused2) {
                matchOption(frameCounts, 0);
            } else {
                matchOption(jumpFrames, (jumpFrames.length >> 1) - 1);
            }
        } else if (attackMode == 1) {
            if (matchOption(HIT_BOX, (jumpFrames.length >> 1) - 1)) {
                return;
            }
        }
    }

    public final void setPath(int[] path) {
        keyStates = path;
        active3 = true;
        hudTimer = 0;
        changeAnim(keyStates[0]);
    }

    public static final void resetStatics() {
        fireHeld = false;
        bonusCount = 0;
        gold = 0;
        paused3 = false;

        flag = false;
        active3 = false;
        hudTimer = 0;
    }

    public final void startWaypoints(int[] durations) {
        bonusOffsets = durations;
        fireHeld = true;
        bonusCount = 0;
        loadWaypoint();
    }

    public final void updateWaypoint() {
        gold -= Game.frameTime;
        if ((!paused3 && gold <= 0) || (paused3 && isAnimFinished())) {
            bonusCount++;
            // Each waypoint takes 4 ints: animation, velX, velY and duration. The run ends once
            // every group has been used.
            if ((bonusCount << 2) >= bonusOffsets.length) {
                fireHeld = false;
                resetVelocity();
            } else
                loadWaypoint();
        }
    }

    public final void loadWaypoint() {
        changeAnim(bonusOffsets[bonusCount * 4 + 0]);
        // Velocities are stored in 8.8 fixed point, so an entry of 3 becomes 768.
        velX = bonusOffsets[bonusCount * 4 + 1] << 8;
        velY = bonusOffsets[bonusCount * 4 + 2] << 8;
        gold = bonusOffsets[bonusCount * 4 + 3];
        applyPowerBoost();
        // A duration of 0 or less means the step ends when its animation finishes, not after a set
        // time.
        if (gold <= 0) {
            paused3 = true;
        } else {
            paused3 = false;
        }
        // Animation 22 spawns a projectile. Only the last two are kept: the older one shifts into
        // slot 1.
        if (bonusOffsets[bonusCount * 4 + 0] == 22) {
            if (enemies == null) {
                enemies = new Actor[2];
            }

            if (enemies[0] != null) {
                enemies[1] = enemies[0];
            }

            enemies[0] = spawnChild(39, 17, 7, (facingLeft ? 10 : -10), -24, 302, false);

            enemies[0].flags |= 0x10;
            enemies[0].velX = enemies[0].facingLeft ? -1024 : 1024;
        }
    }


    private boolean advancePath() {
        if (isAnimFinished()) {
            hudTimer++;
            // Clears lastId when the path ends, so pickOption can choose again.
            if (hudTimer >= keyStates.length) {
                active3 = false;
                lastId = -1;
                return false;
            }
            changeAnim(keyStates[hudTimer]);
            lastId = keyStates[hudTimer];
        }
        return true;
    }

    private boolean tryAttack(boolean strongHit) {
        if (this.state != 3 && this.pauseTimer <= 0 && (flags & 16384) == 0 &&
                (flags & 1024) == 0 && !Actor.charging) {
            if (touchesPlayer() || touchesHeadNeighbor(this.bounds)) {
                // The damage is the maximum speed scaled by a percentage for the attack mode and
                // kind.
                applyHit((getMaxSpeed() * getDamageScale(attackMode, this.kind)) / 100, strongHit);
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean attackNow() {
        return tryAttack(true);
    }

    private void applyHit(int damage, boolean canStagger) {
        this.spawnChild(39, 17, 29, 0, -25, 302, false);
        effectSpawner.timer = 1000;
        effectSpawner.angle = damage;

        int multiplier = 100;

        if (Actor.bestTimes[attackMode] == 3) {
            multiplier -= 10;
        }
        if (Actor.attackStyles[attackMode] == 4) {
            multiplier -= 15;
        }
        damage = (damage * multiplier) / 100;


        elapsed -= damage;
        if (this.kind == 14 && kind2 != 2 && kind2 != 3) {
            this.spawnChild(18, 12, 6, 0, -Game.randomRange(10, 50), 302, Game.random.nextInt() % 2 == 0);
            effectSpawner.state = 3;
        } else {
            this.spawnChild(39, 17, getStyle(), 0, -Game.randomRange(5, 25), 302, true);
        }
        // While health remains, the actor gets a 200-unit pause before it can be hit again. This
        // matches the pauseTimer check in tryAttack.
        if (elapsed > 0) {
            if (canStagger) {
                startReaction(2, true);
            }
            pauseTimer = 200;
        } else {

            // The special death state 107 is entered only once. If the actor is already in 107, it
            // falls through to 3.
            if (kind == 14 && state != 107 && (kind2 == 2 || kind2 == 3)) {
                setState(107);
            } else {
                setState(3);
            }
            if (kind == 2 || kind == 3) {
                wakeParent(0, 0);
            }
        }
        if (Game.autoSelect) {
            setSelection(3, 0);
        }
    }

    private int getStyle() {
        return 2;
    }

    private void takeHit(int damage) {
        applyHit(damage, true);
    }


    public static final void resetState() {
        Actor.charging = false;
        Actor.lastSelected = -1;
        Actor.mode = 1;
        Actor.cycle = 0;
        Actor.canSwim = false;
        Actor.counter = 0;
        Actor.riding = null;
        Actor.effectSpawner = null;
        Actor.debugMode = false;
        Actor.dialogOpen = false;
        Actor.lastId = -1;
        Actor.gameTime = 0;

        Game.player = null;
        current = null;

        bubbleTimer = 0;
        Actor.resetStatics();
        loaded = false;
        Actor.lastActor = null;

        cacheCount = 0;

        Game.dropCount = 0;

        // Drop slots use -1 to mean empty.
        for (int i = 0; i < 3; ++i) {
            Game.dropSlots[i] = -1;
        }

        Game.stageScore = 0;
        Game.stageBonus = 0;
    }


    public Actor(short[] data, int spawnX, int spawnY) {
        initFromData(data, true, spawnX, spawnY);
    }

    public final void initFromData(short[] data, boolean uidFlag, int spawnX, int spawnY) {
        if (uidFlag) {
            this.uid = data[1];
        }

        // Map coordinates are read as unsigned 16-bit values. posX2 and posY2 hold the same values
        // in 8.8 fixed point.
        this.posX = data[2] & 0xFFFF;
        this.posY = data[3] & 0xFFFF;
        this.posX2 = this.posX << 8;
        this.posY2 = this.posY << 8;

        this.kind = data[0];
        this.facingLeft = ((data[5]) & 1) != 0;

        this.flags = data[5];

        // Passable actors record their spawn point under their uid. The 200-entry table must not
        // be exceeded by one level's count.
        if (uidFlag && isPassable()) {
            int[] pos = animCache2[cacheCount];
            pos[0] = spawnX;
            pos[1] = spawnY;

            cacheCount++;
            animCache.put(new Integer(this.uid), pos);
        }

        if (animIds[this.kind] != -1) {
            this.sprite = Game.loadSprite(animIds[this.kind]);
        }

        forceAnim(data[4]);

        // A kind 3 actor is dropped onto the ground before the rest of its setup, so its boxes are
        // built from the landed position.
        if (kind == 3) {
            fallUntilLanded();
        }
        // Flag bit 8 means the data carries a box as offset (6,7) plus size (8,9), relative to the
        // spawn point.
        if ((this.flags & 8) != 0) {
            if (this.boxBounds == null) {
                this.boxBounds = new int[4];
            }
            this.boxBounds[0] = this.posX + data[6];
            this.boxBounds[1] = this.posY + data[7];
            this.boxBounds[2] = this.boxBounds[0] + data[8];
            this.boxBounds[3] = this.boxBounds[1] + data[9];
        }
        switch (this.kind) {
            case 10:
                this.variant = facingTable[data[10]];
                this.animLen = data[11];
                this.angle = this.posX + data[12];
                this.baseY = this.posY + data[13];
                this.savedX = this.angle;
                this.savedY = this.baseY;
                this.actionTimer = 81;
                if (data[4] == 0) {
                    this.climbTimer = 8;
                } else if (data[4] == 8) {
                    this.climbTimer = 4;
                } else if (data[4] == 4) {
                    this.climbTimer = this.facingLeft ? 2 : 1;
                }
                break;
            case 75:
                this.variant = data[6];
                break;
            case 28:
                this.actionTimer = 102;
                this.flags |= 0x80;
                break;
            case 20:
                this.actionTimer = 300;
                this.flags |= 0x80;
                this.cooldown3 = data[11];
                this.timer = data[10];

                break;
            case 65:
                this.mode2 = data[10];
                break;
            case 22:
                this.flags |= 0x10;
                this.timer = data[10];
                this.cooldown3 = data[11];
                break;
            case 46:
                this.baseY = 0;
                this.anchorX = 0;
                break;
            case 33:
                this.cooldown3 = data[10];
                this.timer = this.phase = data[12];
                this.angle = data[11] << 8;
                this.actionTimer = 3;
                break;
            case 49:
                this.timer = data[10];
                this.cooldown = data[11];
                this.cooldown3 = data[12];
                this.angle = data[13];
                break;
            case 0:
                this.actionTimer = 101;
                Game.stamina = Game.maxStamina;
                Game.power = Game.maxPower;
                break;
            case 35:
                this.actionTimer = 75;
                this.angle = 1;
                this.phase = -1;
                this.timer = 1;
                break;
            case 37:
                this.mode2 = data[6];
                this.lowerLimit = data[7];
                this.hitsTaken = data[8];
                this.position = data[9];
                this.facingRight = true;
                this.posY += 60;
                this.posY -= this.position;
                this.state = this.mode2 == defaultMode ? 101 : 100;
                break;
            case 48:
                this.actionTimer = 99;
                break;
            case 64:
                this.actionTimer = 5;
                break;
            case 42:
                this.actionTimer = 104;
                this.jumpCount = 14;
                this.lifeTime = data[12];
                this.animFrame2 = data[13];
                this.animFrame3 = data[14];
                this.stunTimer = data[15];
                this.ammo = data[16];
                this.baseY = 0;
                this.mode2 = data[10];
                // The movement range runs from the top of the box to its bottom minus the height
                // data[11]. If the box is shorter than that height, the two ends are swapped.
                if (this.boxBounds[3] - this.boxBounds[1] >= data[11]) {
                    this.phase = this.boxBounds[1];
                    this.animTick = this.boxBounds[3] - data[11];
                } else {
                    this.phase = this.boxBounds[3] - data[11];
                    this.animTick = this.boxBounds[1];
                }
                if (this.mode2 == 1) {
                    this.anchorX = data[9];
                }
                break;
            case 1:
                this.mode2 = data[10];
                // Modes 4 and up are mirrored versions of modes 0–3, and also set flag 0x80.
                this.variant = Actor.facingTable[this.mode2 < 4 ? this.mode2 : this.mode2 - 4];
                if (this.mode2 >= 4) {
                    this.flags |= 0x80;
                }
                this.animLen = data[11];
                this.elapsed = lookupFrame(0);
                this.position = lookupFrame(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.screenBox = new int[4];
                this.cooldown = data[12];
                this.actionTimer = 81;
                if (this.mode2 < 4) {
                    this.active2 = true;
                }
                break;
            case 2:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.elapsed = lookupFrame(0);
                this.position = lookupFrame(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.savedY = this.posY;
                this.screenBox = new int[4];
                this.actionTimer = 81;
                this.facingRight = !this.facingLeft;
                changeAnim(data[4]);
                this.cooldown = data[12];
                if (subType() == 3 || subType() == 2) {
                    changeAnim(1);
                }
                if (3 != Game.stageTypes[Game.stageIndex] && subType() != 5 && subType() != 6) {
                    this.active2 = true;
                }
                break;
            case 3:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.elapsed = lookupFrame(0);
                this.position = lookupFrame(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.screenBox = new int[4];
                this.actionTimer = 2;
                this.cooldown = data[12];
                this.facingRight = !this.facingLeft;
                if (3 != Game.stageTypes[Game.stageIndex]) {
                    this.active2 = true;
                }
                switch (subType()) {
                    case 0:
                        this.animIndex = 0;
                        break;
                    case 1:
                        this.animIndex = 0;
                        break;
                }
                break;
            case 13:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.elapsed = lookupFrame(0);
                this.actionTimer = 102;
                if (subType() == 1 || subType() == 3 || subType() == 2) {
                    this.animIndex = 0;
                }
                break;
            case 45:
                this.actionTimer = 2;
                this.jumpCount = 4;
                break;
            case 31:
                getHitBox();
                this.variant = (this.kind2 != 4 && this.kind2 != 14) ? 5 : 4;
                this.hitsTaken = 12 * this.variant;
                this.mode2 = data[6];
                this.anchorX = this.posY;
                this.phase = this.posX;
                if (data[6] == 9) {
                    this.state = 104;
                    this.anchorX += this.bounds[3] - this.bounds[1];
                }

                if (this.boxBounds == null) {
                    this.boxBounds = new int[4];
                }
                this.boxBounds[0] = this.bounds[0];
                this.boxBounds[1] = this.bounds[1];
                this.boxBounds[2] = this.bounds[2];
                this.boxBounds[3] = this.bounds[3];
                this.stunTimer = data[7];
                this.ammo = data[8];
                markCellsByFlag(this.boxBounds, false);
                break;
            case 68:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[12];
                this.phase = data[11];
                this.timer = data[13];
                break;
            case 52:
                this.jumpCount = 2;
                this.angle = data[6];
                if (this.angle <= 1 && this.angle >= 0 && this.kind2 == 0) {
                    this.flags |= 0x200;
                }
                this.actionTimer = 75;
                break;
            case 50:
                this.jumpCount = 4;
                this.phase = this.posX;
                this.baseY = data[6];
                this.anchorX = this.posY + this.baseY;
                this.pathPoints = new int[12];
                this.pathPoints[5] = this.pathPoints[4] = data[7];
                this.pathPoints[0] = this.pathPoints[1] = data[9];
                this.pathPoints[3] = this.pathPoints[2] = data[8];
                this.mode2 = data[10];
                this.actionTimer = 2;
                if (this.mode2 == 1) {
                    this.state = 101;
                }
                this.timer = 0;
                this.pathPoints[6] = this.cooldown3 = data[11];
                this.angle = 1;
                this.pathPoints[7] = this.animTick = this.pathPoints[4];
                computeBounds();
                break;
            case 53:
                this.jumpCount = 2;
                this.baseY = data[6];
                this.anchorX = this.posY + this.baseY;
                this.cooldown = data[7];
                computeBounds();
                break;
            case 72:
                this.cooldown = data[6];
                this.visible = true;
                getHitBox();
                this.baseY = this.posY;
                this.anchorX = this.posY + (this.bounds[3] - this.bounds[1]);
                break;
            case 70:
                this.variant = data[10];
                this.facingRight = data[11] == 1;
                this.hitsTaken = data[12] * 12;
                if (this.variant == 3 && this.hitsTaken == 0) {
                    this.hitsTaken = 48;
                }
                this.animLen = data[13];
                this.elapsed = lookupFrame(0);
                this.position = lookupFrame(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.actionTimer = 81;
                switch (this.variant) {
                    case 1:
                        forceAnim(0);
                        this.posY = ((this.posY + 6) / 12) * 12;
                        break;
                    case 2:
                    case 3:
                        forceAnim(9);
                        this.posY = (this.posY / 12) * 12;
                        // Moves down past solid tiles, then back up until the tile above is solid.
                        // The actor ends hanging under a ceiling.
                        while ((Game.tileAt(this.posX / 12, this.posY / 12) >= 15)) {
                            this.posY += 12;
                        }
                        while (!(Game.tileAt(this.posX / 12, (this.posY / 12) - 1) >= 15)) {
                            posY -= 12;
                        }
                        break;
                }
                break;
            case 69:
                if (this.kind2 == 0) {
                    this.actionTimer = 100;
                } else if (this.kind2 == 1) {
                    this.actionTimer = 102;
                }
                this.flags |= 0x10;
                break;
            case 73:
                this.variant = data[10];
                this.animTick = data[11] << 8;
                this.visible = true;
                this.anchorX = 0;
                this.actionTimer = 100;
                break;
            case 74:
                this.variant = data[12];
                this.animTick = data[13] << 8;
                this.climbTimer = data[10];
                this.cooldown3 = data[11];
                this.cooldown = data[14];
                if (this.cooldown == -2) {
                    this.cooldown = -1;
                    this.mode2 = 1;
                }
                this.baseY = data[15];
                break;
            case 78:
                this.actionTimer = 320;
                this.jumpCount = 14;
                this.cooldown = data[12];
                this.lowerLimit = data[11];
                break;
            case 82:
                this.visible = true;
                this.actionTimer = 104;
                this.timer = data[6];
                if (2 == this.timer) {
                    getHitBox();
                    if (this.boxBounds == null) {
                        this.boxBounds = new int[4];
                    }
                    this.boxBounds[0] = this.bounds[0] - 24;
                    this.boxBounds[1] = this.bounds[1] - 1;
                    this.boxBounds[2] = this.bounds[2] + 24;
                    this.boxBounds[3] = this.bounds[3] - 10;
                    Actor.companions2[2] = this;
                } else if (this.timer >= 7) {
                    this.flags |= 0x80;
                } else if (this.timer == 1) {
                    Actor.companions2[0] = this;
                } else if (this.timer == 3) {
                    Actor.companions2[1] = this;
                }
                break;
            case 79:
            case 61: {
                this.jumpCount = 3;
                getHitBox();
                this.angle = this.bounds[2] - this.bounds[0];
                this.phase = this.angle / 12;
                this.baseY = this.bounds[3] - this.bounds[1];
                // One path entry is kept per 12 px cell of the box. For example, a box 36×24 gives
                // 3*2 = 6 entries.
                this.pathPoints = new int[this.phase * (this.baseY / 12)];
                if (this.kind == 61) {
                    this.timer = data[8];
                    this.cooldown = data[6];
                    this.lifeTime = data[7];
                }
                if (this.kind == 61) {
                    this.actionTimer = 76;
                } else {
                    this.actionTimer = -2;
                }
                break;
            }
            case 90:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[14];
                this.elapsed = lookupFrame(0);
                this.angle = data[11];
                this.phase = data[12];
                this.animTick = data[13];
                this.screenBox = new int[4];
                this.active2 = true;
                this.active = true;
                break;
            case 89:
                this.mode2 = data[6];
                this.variant = this.kind2 == 25 ? 0 : 1;
                this.angle = data[7];
                this.phase = data[8];
                break;
            case 14:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.elapsed = lookupFrame(0);
                this.position = lookupFrame(2);
                this.screenBox = new int[4];
                this.actionTimer = 102;
                this.active2 = true;
                if (this.kind2 == 2) {
                    this.state = 104;
                    break;
                } else if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                break;
            case 40: {
                this.flags |= 0x80;
                this.jumpCount = -1;
                this.timer = data[10];
                this.cooldown3 = data[11];
                this.angle = data[12];
                this.phase = -1;
                this.lifeTime = data[13];
                this.animFrame2 = data[14];
                this.animFrame3 = data[15];
                this.stunTimer = data[16];
                this.ammo = data[17];
                this.ammo2 = data[18];
                break;
            }
            case 80: {
                this.baseY = data[6];

                // The box is rebuilt from the fresh hit box, extended downward by baseY.
                this.boxBounds = null;
                getHitBox();
                if (this.boxBounds == null) {
                    this.boxBounds = new int[4];
                }
                this.boxBounds[0] = this.bounds[0];
                this.boxBounds[1] = this.bounds[1];
                this.boxBounds[2] = this.bounds[2];
                this.boxBounds[3] = this.bounds[3] + this.baseY;
                this.flags |= 0x80;
                break;
            }
            case 95:
                forceAnim(0);
                this.baseY = data[4];
                this.anchorX = this.baseY % 2 == 0 ? this.posY : this.posX;
                this.angle = data[10];
                break;
            case 59:
                this.flags |= 0x80;
                this.cooldown = data[10];
                this.timer = data[11];
                break;
            case 100: {
                this.animLen = data[10];
                this.elapsed = lookupFrame(0);
                this.active2 = true;
                this.active = true;
                this.actionTimer = 50;
                break;
            }
        }
        getHitBox();
    }

    public final void computeBounds() {
        getHitBox();
        if (this.boxBounds == null) {
            this.boxBounds = new int[4];
        }
        // The trigger area spans 66 px beyond each side. It runs from anchorX down to the bottom
        // of the box.
        this.boxBounds[0] = this.bounds[0] - 66;
        this.boxBounds[1] = this.anchorX;
        this.boxBounds[2] = this.bounds[2] + 66;
        this.boxBounds[3] = this.bounds[3];
    }

    private void fallUntilLanded() {
        // Moves down one cell per try until applyMotion reports landing. This never ends if there
        // is no ground below.
        do {
            this.velY = 256;
            applyMotion(false, true);
            this.velY = 0;

            if (this.animated) {
                break;
            }

            this.posY += 12;

        } while (true);
    }


    public final void updatePath(short[] data) {
        if (this.kind == 61 || this.kind == 79) {
            markCellsByFlag(this.bounds, false);
        }
    }

    final void applyEffect(int type, int value) {
        switch (type) {
            case 0:
                if (value != 0) {
                    this.actionTimer += value;
                }
                break;
            case 1:
                if (value == 1) {
                    this.flags &= ~0x20;
                } else if (value == 0) {
                    this.flags |= 0x20;
                } else if (value == 2) {
                    this.flags |= 0x10;
                }
                break;
            case 2:
                Game.activate(this);
                break;
            default:
                break;
        }
    }


}
