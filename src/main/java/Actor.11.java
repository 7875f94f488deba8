/**
 * An actor in a level: the player, platforms, enemies and props share this class.
 */
public final class Actor {

    public int posX2;

    /** Vertical position in 8.8 fixed point. */
    public int posY2;

    public int flags;
    public static int nullIndex = -1;

    /** Current animation. */
    public int kind2 = -1;
    public int prevState = -1;
    public int spriteFrame;
    public int frameTick;

    /** Collision rectangle: left, top, right, bottom. */
    public int[] bounds;

    /** Attack rectangle. */
    public int[] hitBounds;
    public int[] altBounds;

    /** Area the actor is allowed to move in. */
    public int[] boxBounds;

    /** Per-kind state slots (block cells, swing parameters, timers). */
    public int[] pathPoints;
    public boolean active;
    public Sprite sprite;
    public Actor parent;
    public Actor target2;
    public Actor next;
    public Actor linked;

    /** Id of the actor looked up into {@link #next}, or -1. */
    public int lifeTime;
    public static Actor current;
    public int velX;
    public int velY;
    public int accelY;
    public int posX;
    public int posY;
    public boolean dead;
    public boolean hidden;
    public boolean solid;
    public boolean stunned;
    public boolean grounded;
    public boolean invulnerable;
    public boolean frozen;

    /** Actor this one is standing on. */
    public Actor grabbed;
    public Actor holder;
    public static boolean worldFrozen;
    public static boolean worldDark;
    public boolean facingLeft;
    public int kind;
    public int spawnDelay;

    /** Primary state machine value. */
    public int state;
    public boolean triggered = false;
    public int baseY;
    public int phase;
    public int animTick;
    public int angle;
    public int anchorX;
    public int timer;
    public int cooldown3;
    public int mode2;

    /** Id of the actor looked up into {@link #target2}, or -1. */
    public int cooldown;
    public int variant;
    public int linkParam;
    public int scoreValue;

    /** Shared scratch rectangle. */
    private static int[] scratchBounds;

    /** Actor the player is currently standing on, or null. */
    public static Actor riding;
    public static Actor effectSpawner;
    public static int[] bonusOffsets;
    public static boolean downHeld;
    public static boolean ceilingHit;
    public static boolean sceneChanged;
    public static boolean bossDefeated;
    public static boolean checkpointReached;
    public static int levelCount;
    public static boolean levelStarted;
    public static short[] savedSlots;
    public static byte[] savedBytes;
    public static int tickCount;
    private int airTicks;

    /** Set when the last move ended on ground. */
    public boolean animated;
    public static boolean hudDirty;
    private boolean blockedLeft;
    private boolean blockedRight;
    private static boolean springPrimed;
    static boolean springHeld;
    public boolean chasing = false;
    public Actor target;
    public static boolean godMode2;
    public static int baseOffset;
    public static int minimapScale;

    /** Members of the current group (slots 0 to 2). */
    public static Actor[] companions2;

    /** Shared scratch rectangle. */
    public static int[] minimapColors;

    /** Keeps the actors held by this one standing on top of it. */
    public final void updateRiders() {
        getHitBox();
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other = Game.actors[i];
            // Group members are skipped so they are never treated as riders of each other.
            if (other != this && other != null && other != companions2[0]
                    && other != companions2[2] && other != companions2[1]) {
                other.getHitBox();
                if (other.grabbed == this) {
                    {
                        other.posY = bounds[1] - 1;
                    }
                    // Kind 73 is lifted by half its height and keeps moving the way it faces.
                    if (other.kind == 73) {
                        // bounds[1] - bounds[3] is minus the height, so this lifts the rider by
                        // half its height above the top edge.
                        other.posY = bounds[1] - 1 + ((other.bounds[1] - other.bounds[3]) >> 1);
                        other.velY = 0;
                        other.accelY = 0;
                        other.velX = other.facingLeft ? -other.animTick : other.animTick;
                    }
                    other.animated = true;
                    // The rider's box, one pixel taller, must still touch this actor
                    // (or its group); otherwise the rider lets go.
                    other.getHitBox();
                    minimapColors[1] = other.bounds[1];
                    minimapColors[0] = other.bounds[0];
                    // Extending the bottom by one pixel lets a rider resting exactly on the top
                    // edge still count as touching.
                    minimapColors[3] = other.bounds[3] + 1;
                    minimapColors[2] = other.bounds[2];
                    // baseOffset grows by 32 per rider per frame and is used as the group's
                    // velocity in state 101, so riders make the platform sink faster over time.
                    baseOffset += 32;
                    minimapScale++;
                    computeScratchBounds();
                    if (!intersects(scratchBounds, minimapColors)) {
                        other.grabbed = null;
                    } else if (companions2[2] != null && isInGroup(this)) {
                        {
                            for (int j = 0; j < 3; j++) {
                                if (companions2[j] != null && intersects(companions2[j].bounds,
                                        minimapColors)) {
                                    other.grabbed = companions2[j];
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Zeroes the vertical velocity of this group's members. */
    public final void stopCompanions() {
        {
            for (int i = 0; i < 3; i++) {
                if (companions2[i] != null) {
                    companions2[i].velY = 0;
                }
            }
        }
    }

    /**
     * Moves down by the current velocity; when this actor or the player has been
     * stuck for too long the whole group is stopped, otherwise the old height is restored.
     */
    public final void resolveHitLimit() {
        int depth = posY;
        // posY2 is 8.8 fixed point, so shifting right by 8 gives whole pixels; posY2 256 with velY
        // 512 gives posY 3.
        posY = (posY2 + velY) >> 8;
        resetState(false, true);
        // After more than 15 air ticks on this actor or the player the group starts state 101 with
        // no velocity and baseOffset restarts at 0; otherwise the move is undone.
        if (airTicks > 15) {
            stopCompanions();
            setStateAll(101, 0);
            baseOffset = 0;
        } else if (Game.player.airTicks > 15) {
            stopCompanions();
            setStateAll(101, 0);
            baseOffset = 0;
            if (this == riding) Game.player.velY = 0;
        } else {
            posY = depth;
        }
    }

    /** Copies this actor's bounds into the scratch rectangle, widened over its group. */
    public final void computeScratchBounds() {
        getHitBox();
        for (int b = 0; b < 4; b++) {
            scratchBounds[b] = bounds[b];
        }
        // Within a group the rectangle spans from the left member to the right one.
        if (companions2[2] != null && isInGroup(this)) {
            if (companions2[0] != null) {
                scratchBounds[0] = companions2[0].bounds[0];
            } else {
                scratchBounds[0] = companions2[2].bounds[0];
            }
            if (companions2[1] != null) {
                scratchBounds[2] = companions2[1].bounds[2];
            } else {
                scratchBounds[2] = companions2[2].bounds[2];
            }
        }
    }

    /** Lets the player land on the group area while the timer is below 7. */
    public final void updateBoundsIfActive() {
        if (timer < 7) {
            computeScratchBounds();
            checkLanding(1, scratchBounds);
        }
    }

    /** Update for a platform that drops once triggered. */
    public final void runStateMachine() {
        updateBoundsIfActive();
        switch (state) {
            case 0:
                changeAnim(20);
                if (timer == 2) {
                    // player inside the trigger area
                    if (intersects(Game.player.bounds, boxBounds)) {
                        setStateAll(101, -256);
                        break;
                    }
                } else if (timer > 3) {
                    tryEnterLane();
                    break;
                }
                break;

            case 101:
                velY = baseOffset;
                resolveHitLimit();
                // Any velY above -256 takes this branch, so the later velY == 0 test can never be
                // reached.
                if (velY > -256) {
                    changeAnim(21);
                } else if (velY == 0) {
                    changeAnim(22);
                } else {
                    changeAnim(19);
                }
                break;

            case 103:
                changeAnim(20);
                velY = 0;
                // The dropping platform is removed once it is 176 pixels below the camera top.
                if (posY >= Game.cameraY + 176) {
                    state = 104;
                }
                break;
            case 104:
                Game.removeActor(this);
                break;
        }
    }

    /**
     * Moving platform: variants below 8 shuttle inside their box, the others
     * follow or carry the player.
     */
    public final void updateMovement() {
        checkLanding(0, bounds);
        if (cooldown3 < 8) {
            switch (state) {
                case 0: // waiting
                    timer -= Game.frameDelta;
                    if (timer <= 0) {
                        state = 105;
                        if (cooldown3 < 2) {
                            // For 0 and 1 this gives +angle and -angle, so the two values shuttle
                            // in opposite directions; the other pairs use the same sign trick.
                            velX = (cooldown3 * 2 * -1 * angle) + angle;
                        } else if (cooldown3 < 4) {
                            velY = (((3 - cooldown3) * 2 * -1 * angle) + angle);
                        } else if (cooldown3 < 6) {
                            velX = (((cooldown3 - 4) * 2 * -1 * angle) + angle);
                            // Diagonal variants scale the vertical speed by the box aspect ratio
                            // so the actor reaches the box corner along both axes together.
                            velY = angle * (boxBounds[2] - boxBounds[0]) << 8;
                            velY = velY / (boxBounds[3] - boxBounds[1]);
                            velY = (((cooldown3 - 4) * 2 * -1 * velY) + velY);
                        } else {
                            velX = (((7 - cooldown3) * 2 * -1 * angle) + angle);
                            velY = angle * (boxBounds[2] - boxBounds[0]) / (boxBounds[3] - boxBounds[1]);
                            velY = (((7 - cooldown3) * 2 * -1 * velY) + velY);
                        }
                    }
                    break;
                case 105: // moving
                    boolean looped = false;
                    // A variant ends its leg when the edge it moves toward reaches the box;
                    // diagonals stop on either axis.
                    if (cooldown3 == 0 && bounds[2] >= boxBounds[2] || cooldown3 == 1 && bounds[0] <= boxBounds[0] || cooldown3 == 2 && bounds[1] <= boxBounds[1] || cooldown3 == 3 && bounds[3] >= boxBounds[3]) {
                        looped = true;
                    } else if (cooldown3 > 3) {
                        if (cooldown3 == 4 && (bounds[2] >= boxBounds[2] || bounds[3] >= boxBounds[3])) {
                            looped = true;
                        } else if (cooldown3 == 5 && (bounds[0] <= boxBounds[0] || bounds[1] <= boxBounds[1])) {
                            looped = true;
                        } else if (cooldown3 == 6 && (bounds[2] >= boxBounds[2] || bounds[1] <= boxBounds[1])) {
                            looped = true;
                        } else if (cooldown3 == 7 && (bounds[0] <= boxBounds[0] || bounds[3] >= boxBounds[3])) {
                            looped = true;
                        }
                    }

                    if (looped) {
                        state = 0;
                        velY = 0;
                        velX = 0;
                        timer = phase;
                        // Each pair swaps to its partner (0 and 1, 2 and 3, 4 and 5, 6 and 7) so
                        // the next leg runs back the other way.
                        if (cooldown3 < 2) {
                            cooldown3 = (1 - cooldown3);
                        } else if (cooldown3 < 4) {
                            cooldown3 = (2 - cooldown3) + 3;
                        } else if (cooldown3 < 6) {
                            cooldown3 = (5 - cooldown3) + 4;
                        } else {
                            cooldown3 = (7 - cooldown3) + 6;
                        }
                    }

            }
        } else {
            resetState(true, true);
            tickWait();
            if (riding == null) {
                changeAnim(8);
                // halfH holds the full height despite its name; the player is tracked only while
                // at least that far inside the box.
                int halfH = (bounds[3] - bounds[1]);
                if (Game.player.posY >= (boxBounds[1] + halfH) && Game.player.posY <= (boxBounds[3] - halfH)) {
                    // Shifting left by 4 turns the pixel gap into a 1/16-pixel step toward the
                    // player.
                    velY = (Game.player.posY - posY + halfH + 6) << 4;
                } else if (Game.player.posY < boxBounds[1] + halfH) {
                    velX = 0;
                    if (posY > boxBounds[1] + halfH) {
                        velY = -256;
                    } else {
                        velY = 0;
                    }
                } else if (Game.player.posY > boxBounds[3] - halfH) {
                    velX = 0;
                    if (posY < boxBounds[3]) {
                        velY = 256;
                    } else {
                        velY = 0;
                    }
                }
            } else if (riding == this) {
                switch (state) {
                    case 0:
                        if (riding == this) {
                            state = 102;
                        }
                        break;
                    case 102:
                        // While carried, the platform accelerates up to a speed of angle, and
                        // reverses while the player shows animation 10.
                        accelY = -128;
                        if (velY <= -angle) {
                            velY = -angle;
                        }
                        if (Game.player.kind2 == 10) {
                            state = 104;
                        }
                        break;
                    case 104:
                        accelY = 128;
                        if (velY >= angle) {
                            velY = angle;
                        }
                        if (Game.player.kind2 != 10) {
                            state = 102;
                        }
                        break;
                }
            }
        }
        if (cooldown3 >= 8 && (velX != 0 || velY != 0)) {
            if (bounds[1] <= boxBounds[1] && velY < 0) {
                velY = 0;
            } else if (bounds[3] >= boxBounds[3] && velY > 0) {
                velY = 0;
            }
            if (riding == this) {
                if (Game.player.posX <= posX - 6) {
                    velX = -512;
                    changeAnim(10);
                } else if (Game.player.posX >= posX + 6) {
                    velX = 512;
                    changeAnim(11);
                } else {
                    velX = 0;
                    changeAnim(9);
                }
            }
            // Horizontal motion is stopped past the right edge or when blocked, and leftward
            // motion is stopped past the left edge or when blocked.
            if (bounds[2] <= boxBounds[2] && !blockedRight || velX <= 0) {
                if (bounds[0] < boxBounds[0] || blockedLeft) {
                    if (velX < 0) {
                        velX = 0;
                    }
                }
            } else {
                velX = 0;
            }
            if (kind2 == 10 || kind2 == 11) {
                // Animations 10 and 11 halve vertical speed while sideways motion is steered.
                velY = velY >> 1;
            }
        }
        if (kind2 == 0) {
            if (intersects(Game.player.bounds, bounds)) {
                Game.player.onCollide(4, 15, 0, this);
            }
            if (target2 != null) {
                if (target2.facingLeft) {
                    target2.posX = bounds[2];
                } else {
                    target2.posX = bounds[0];
                }
                target2.posY = posY + baseY;
            }
        }

        checkLanding(0, bounds);
    }

    private void updateRidingState() {
        checkLanding(0, bounds);
        getHitBox();
        if (riding == this) {
            if (baseY < 20) {
                baseY++;
            } else {
                baseY = 18;
                riding = null;
                godMode2 = true;
                Game.player.chasing = true;
            }
            if (Game.player.airTicks == 24) {
                Game.player.posY += 36;
                Game.player.startJump(0);
                riding = null;
                godMode2 = true;
                Game.player.chasing = true;
                return;
            } else if (Game.player.fallBoost == 24) {
                return;
            }
        } else if (mode2 == 1) {
            if (baseY > 0) {
                baseY -= 3;
            } else {
                baseY = 0;
            }
            velX = 0;
            changeAnim(4);
        } else {
            velX = 0;
            changeAnim(4);
        }
    }

    /**
     * Lets the player land on the given top edge of this actor, carries the player
     * while riding and releases the player on leaving it.
     */
    private void checkLanding(int stickShift, int[] stickBounds) {
        getHitBox();
        if (bounds == null) {
            return;
        }
        if (riding == null) {
            // velY is 8.8 fixed point, so shifting by 8 gives the pixel step of the next frame.
            int playerFootNext = Game.player.posY + (Game.player.velY >> 8);
            // Only a falling or resting player can land; a rising player passes through from
            // below.
            if (Game.player.velY < 0) {
                return;
            }
            // Kind 65 needs the player above its top edge; others allow 5 extra pixels of overlap.
            if (Game.player.posY > stickBounds[1] + stickShift + ((kind == 65) ? 0 : 5)) {
                return;
            }
            if (Game.player.posX < stickBounds[0] - 1 || Game.player.posX > stickBounds[2] + 1) {
                return;
            }
            // Landing is refused only when the next foot position is above both the top edge and
            // the edge after this actor's own move.
            if (playerFootNext < stickBounds[1] + (velY >> 8) && playerFootNext < stickBounds[1]) {
                return;
            }
            // Kind 64 bounces the player up with velocity -3584 (14 pixels per frame) instead of
            // carrying.
            if (kind == 64) {
                changeAnim(1);
                springPrimed = false;
                springHeld = false;
                Game.player.changeAnim(3);
                Game.player.velX = 0;
                Game.player.velY = -3584;
                Game.player.posY = stickBounds[1];
                return;
            }
            riding = this;
            if (kind == 82) {
                if (timer <= 3) {
                    for (int ci = 0; ci < 3; ci++) {
                        setFocus(companions2[ci]);
                    }
                }
            }
            Game.player.changeAnim(6);
            Game.player.posY = stickBounds[1] + 1;
            if (kind == 50) {
                pathPoints[11] = 0;
            }
        } else if (riding == this) {
            if (kind == 82) {
                if (timer <= 3) {
                    for (int ci = 0; ci < 3; ci++) {
                        setFocus(companions2[ci]);
                    }
                }
            }
            Game.player.getHitBox();
            if (Game.player.kind2 != 4 && Game.player.kind2 != 5) {
                // The player is released when no longer touching the top edge and moving up faster
                // than the carrier, unless in animation 4 or 5.
                if (!intersects(Game.player.bounds, stickBounds) && Game.player.velY - velY < 0) {
                    riding = null;
                    Game.player.velX = 0;
                    Game.player.velY = 0;
                    return;
                }
            }
            // A one-pixel margin on each side keeps the player riding while standing on the very
            // edge.
            if (Game.player.posX > stickBounds[2] + 1 || Game.player.posX < stickBounds[0] - 1) {
                riding = null;
                Game.player.velX = 0;
                Game.player.velY = 0;
                return;
            }
            if (riding.kind == 33) {
                Game.player.posY = stickBounds[1] + 1;
                return;
            } else if (riding.kind == 50) {
                Game.player.posY = stickBounds[1];
                return;
            } else if (riding.kind == 65) {
                Game.player.posY = stickBounds[1];
                return;
            } else if (riding.kind == 39) {
                if (Game.player.kind2 == 24 && riding.kind2 == 9) {
                    riding = null;
                    return;
                }
                Game.player.posY = stickBounds[1] + 1;
                if (next != null) {
                    Game.player.velX += next.velX;
                }
            } else if (riding.kind == 82) {
                // Kind 82 moves first so the player copies the group's velocity after it is
                // resolved.
                riding.resolveHitLimit();
                Game.player.velY = riding.velY;
                Game.player.posY = stickBounds[1] + stickShift;
            } else {
                Game.player.velY = velY;
                Game.player.posY = stickBounds[1] + stickShift;
            }
        }
    }

    private void updateOnFloor() {
        getHitBox();
        checkLanding(0, bounds);
        switch (kind2) {
            default:
                return;

            case 1:
                if (isAnimFinished()) {
                    changeAnim(0);
                }
                break;
        }
    }

    private void updateBossMove() {
        if (state != 103 && state != 104) {
            checkLanding(1, this.bounds);
        }
        switch (state) {
            case 0:
                if (riding == this && pathPoints[11] != 1) {
                    state = 101;
                    pathPoints[10] = 2000;
                }
                checkAggro();
                break;
            case 101:
                pathPoints[10] -= Game.frameDelta;
                updateSwing();
                int amp = Math.abs(baseY);
                // timer holds the swing angle in 16.16 form; amp is the radius and the results are
                // 8.8 products shifted back to pixels.
                int x1 = ((anchorX << 8) + (amp * Game.cos(timer >> 16))) >> 8;
                int y1 = ((phase << 8) + (amp * Game.sin(timer >> 16))) >> 8;
                // x1 is applied to posY and y1 to posX, so the named anchors trade axes; shifting
                // by 8 makes the gap a one-frame 8.8 velocity.
                velY = (((x1 - posY) << 8));
                velX = (((y1 - posX) << 8));
                // Once the player leaves, the swing resets when it passes the bottom of the arc;
                // the 2000 countdown forces the same reset.
                if (riding != this && timer == 0 && mode2 != 1) {
                    respawnAtStart();
                }
                if (pathPoints[10] < 0 && timer == 0 && mode2 != 1) {
                    respawnAtStart();
                }
                checkAggro();
                break;
            case 102:
                accelY = 320;
                // Fall speed is capped at 2560, ten pixels per frame.
                if (velY >= 2560) {
                    velY = 2560;
                    accelY = 0;
                }
                if (timer != 0) {
                    updateSwing();
                }
                for (int i = 0; i < Game.actorCount; i++) {
                    Actor p = Game.actors[i];
                    if (p == null || (p.flags & 0x400) != 0) {
                        continue;
                    }
                    // Only targets whose feet are more than 25 pixels below this actor's origin
                    // are hit, so side contact does nothing.
                    if (p.isTargetable() && intersects(p.bounds, bounds) && posY < (p.posY - 25)) {
                        p.takeHit(100);
                        velX = 0;
                        break;
                    } else if (p.kind == 45 && p.state == 0) {
                        // A copy keeps p.bounds untouched while testing against the trampoline.
                        int[] boundsTrampoline = new int[4];
                        boundsTrampoline[0] = p.bounds[0];
                        boundsTrampoline[2] = p.bounds[2];
                        boundsTrampoline[1] = p.bounds[1] - 0;
                        boundsTrampoline[3] = p.bounds[3];
                        if (intersects(boundsTrampoline, bounds)) {
                            p.angle = posX;
                            markCellsByFlag(p.bounds, true);
                            p.state = 100;
                            break;
                        }
                    }
                }
                resetState(false, true);
                // animated is set by resetState when the move ended on ground, which ends the
                // fall.
                if (animated) {
                    state = 103;
                    playAnim(12);
                    Game.setShake(-1);
                    accelY = 0;
                    velY = 0;
                }
                if (intersects(Game.player.bounds, bounds) && posY < (Game.player.posY - 25)) {
                    Game.player.onCollide(4, this.lookupFrame(1), 0, this);
                }
                break;
            case 103:
                riding = null;
                accelY = 0;
                velY = 0;
                if (isAnimFinished()) {
                    state = 104;
                }
                if (timer != 0) {
                    updateSwing();
                }
                break;
            case 104:
                posY = (anchorX);
                break;
        }
    }

    /**
     * Puts the swinging actor back to its start configuration so the swing
     * can restart.
     */
    public final void respawnAtStart() {
        state = 0;
        // Odd slots hold the start values that the even working slots are restored from.
        pathPoints[0] = pathPoints[1];
        pathPoints[2] = pathPoints[3];
        pathPoints[4] = pathPoints[5];
        posX = phase;
        posY = (anchorX - baseY);
        angle = 1;
        timer = 0;
        animTick = pathPoints[7];
        cooldown3 = pathPoints[6];
        // Marks the swing as reset so the player landing again does not restart state 101 until
        // slot 11 is cleared by kind 50 landing.
        pathPoints[11] = 1;
        resetVelocity();
    }

    /**
     * Fills the scratch rectangle: 0 is a thin column from the anchor down to
     * this actor, 1 is this actor's bounds raised by 3.
     */
    public final void fillScratchBounds(int u) {
        switch (u) {
            case 0:
                scratchBounds[0] = posX - 3;
                scratchBounds[2] = posX + 3;
                scratchBounds[1] = anchorX;
                scratchBounds[3] = posY;
                break;
            case 1:
                scratchBounds[0] = bounds[0];
                scratchBounds[2] = bounds[2];
                scratchBounds[1] = bounds[1] - 3;
                scratchBounds[3] = bounds[3] - 3;
                break;
        }
    }

    /** Starts falling (state 102) when something touches the column above. */
    public final void checkAggro() {
        fillScratchBounds(0);
        if (mode2 == 0) {
            if (touchesAny(scratchBounds)) {
                state = 102;
            }
        }
    }

    /** Advances the swing angle and reverses at the ends of the arc. */
    public final void updateSwing() {
        // Negative speed counts as zero so the swing cannot run backwards.
        int ur = animTick >= 0 ? animTick : 0;
        if (cooldown3 == 1) {
            timer += (ur) << 8;
        } else {
            timer -= (ur) << 8;
        }
        // Slot 8 ensures the bottom-of-arc switch fires once per pass; slot 9 skips one speed
        // change afterwards.
        if (timer == 0 && pathPoints[8] != 1) {
            animTick = pathPoints[4];
            angle = -angle;
            pathPoints[9] = 1;
            pathPoints[8] = 1;
        }
        // At either end of the arc, or when speed has run out, direction and angle reverse.
        if (!(timer < (pathPoints[0] << 16)) || !(animTick > 0)) {
            cooldown3 = -cooldown3;
            angle = -angle;
            if (animTick > 0) {
                pathPoints[9] = 1;
            }
            pathPoints[8] = 0;
        } else {
            if (!(timer > -(pathPoints[0] << 16)) || !(animTick > 0)) {
                cooldown3 = -cooldown3;
                angle = -angle;
                if (animTick > 0) {
                    pathPoints[9] = 1;
                }
                pathPoints[8] = 0;
            }
        }
        if (pathPoints[9] != 1) {
            animTick -= angle * pathPoints[2];
        } else {
            pathPoints[9] = 0;
        }
    }

    /** Places the player at the same relative height on the linked actor. */
    private void snapPlayerAboveSupport() {
        int vOff = bounds[3] - Game.player.posY;
        int hOff = bounds[3] - bounds[1];
        int nextHeightTop = next.bounds[3] - next.bounds[1];
        // vOff / hOff is the player's fraction of height in 8.8; with this actor 40 high, the
        // player 10 above the bottom and the target 80 high, the player lands 20 above its bottom.
        nextHeightTop = (nextHeightTop * ((vOff << 8) / hOff)) >> 8;
        Game.player.posY = next.bounds[3] - (nextHeightTop);
    }

    /** Moves the player over to the linked actor when entering in this actor's direction. */
    private void handlePlayerGrab() {
        // next is looked up once by the id in cooldown and kept afterwards.
        if (cooldown != -1 && next == null) {
            next = Game.findActor(cooldown);
        }

        if (intersects(Game.player.bounds, bounds)) {
            int side = timer;
            boolean sidest = false;

            // timer holds the entry direction: 1 left, 2 right, 4 up, 8 down.
            switch (side) {
                // moving left
                case 1:
                    if (Game.player.facingLeft && Game.player.velX < 0) {
                        Game.player.posX = next.posX;
                        // The player is pushed one pixel at a time until clear of the target's
                        // box.
                        while (intersects(Game.player.getHitBox(), next.bounds)) {
                            Game.player.posX--;
                        }
                        snapPlayerAboveSupport();
                        sidest = true;
                    }
                    break;
                // moving right
                case 2:
                    if (!Game.player.facingLeft && Game.player.velX > 0) {
                        Game.player.posX = next.posX;
                        while (intersects(Game.player.getHitBox(), next.bounds)) {
                            Game.player.posX++;
                        }
                        snapPlayerAboveSupport();
                        sidest = true;
                    }
                    break;
                // moving up
                case 4:
                    if (Game.player.velY < 0) {
                        Game.player.posX = next.bounds[0] + (Game.player.posX - bounds[0]);
                        Game.player.posY = next.bounds[3];
                        while (intersects(Game.player.getHitBox(), next.bounds)) {
                            Game.player.posY--;
                        }
                        sidest = true;
                    }
                    break;
                // moving down
                case 8:
                    if (Game.player.velY > 0) {
                        Game.player.posX = next.bounds[0] + (Game.player.posX - bounds[0]);
                        Game.player.posY = next.bounds[3];
                        while (intersects(Game.player.getHitBox(), next.bounds)) {
                            Game.player.posY++;
                        }
                        sidest = true;
                    }
                    break;
            }

            // the player was moved
            if (sidest) {
                Game.player.chasing = false;
                Game.player.target = null;
                Game.grabActive = false;
                Game.grabSlot = -1;
                if (!Game.keepCamera) {
                    Game.resetCamera();
                }
            }
        }
    }

    private void checkReachedEnd() {
        if (kind2 == 1) {
            if (isAnimFinished()) {
                Game.removeActor(this);
            }
        }
    }

    private void updateHitBlocks() {
        if (kind2 == 0 || kind2 == 2) {
            if (isAnimFinished()) {
                Game.removeActor(this);
            }
            return;
        }
        if (cooldown != -1 && target2 == null) {
            setRider(Game.findActor(cooldown));
        }
        if (lifeTime != -1 && next == null) {
            next = Game.findActor(lifeTime);
        }

        if (intersects(Game.player.hitBounds, bounds)) {
            // A direct attack box breaks cells with no recoil; the widened boxes below also bounce
            // the player through onCollide when something broke.
            hitBlocksAlong(Game.player.hitBounds, false, 61);
        } else if (3 == Game.attackTypes[Game.attackTypeIndex]) {
            // player's box, widened to the right and vertically
            minimapColors[1] = Game.player.bounds[1] - 6;
            minimapColors[3] = Game.player.bounds[3] + 6;
            minimapColors[0] = Game.player.bounds[0] - 0;
            minimapColors[2] = Game.player.bounds[2] + 6;
            if (intersects(minimapColors, bounds) && hitBlocksAlong(minimapColors, false, 61)) {
                Game.player.onCollide(4, 5, 0, this);
            }
        } else if (2 == Game.attackTypes[Game.attackTypeIndex]) {
            // player's box, raised by 3 at the top
            Game.player.getHitBox();
            minimapColors[1] = Game.player.bounds[1] - 3;
            minimapColors[3] = Game.player.bounds[3];
            minimapColors[0] = Game.player.bounds[0];
            minimapColors[2] = Game.player.bounds[2];
            if (intersectsStrict(minimapColors, bounds) && hitBlocksAlong(minimapColors, false, 61)) {
                Game.player.onCollide(4, 5, 0, this);
            }
        }
        if (target2 != null) {
            // A linked actor whose box no longer touches an intact cell loses its support: it is
            // sent to state 103 and the link id is cleared so it is not looked up again.
            if (!hitBlocksAlong(target2.bounds, true, 61)) {
                target2.setState(103);
                setRider((Actor) null);
                cooldown = -1;
            }
        }
        if (next != null) {
            // Same rule for the actor found through lifeTime; clearing lifeTime stops the lookup
            // from reattaching it.
            if (!hitBlocksAlong(next.bounds, true, 61)) {
                next = null;
                lifeTime = -1;
            }
        }
        // The grid is removed only once every cell slot is nonzero, that is, every block has been
        // broken.
        boolean complete = true;
        for (int i = 0; i < pathPoints.length; i++) {
            if (pathPoints[i] == 0) {
                complete = false;
            }
        }
        if (complete) {
            Game.removeActor(this);
        }
        if ((kind2 == 8 || kind2 == 10) && isAnimFinished()) {
            changeAnim(kind2 + 1);
        }
    }

    /** Reacts to being touched, depending on the current animation. */
    private void beginFlight() {
        if (kind2 == 23 || kind2 == 21) {
            state = 103;
            changeAnim(25);
            facingLeft = Game.player.facingLeft;
        } else if (kind2 == 24) {
            state = 102;
            changeAnim(20);
        }
    }

    private void updateBossAi() {
        switch (state) {
            case 0:
                if (intersects(Game.player.hitBounds, bounds)) {
                    beginFlight();
                } else if (intersects(Game.player.bounds, bounds)) {
                    Game.player.onCollide(4, 10, 0, this);
                    beginFlight();
                } else if (variant == 1) {
                    // Variant 1 wakes when the player is within 36 pixels sideways and below it,
                    // after a 380 delay.
                    if (abs(Game.player.posX - posX) < 36) {
                        if (Game.player.posY > posY) {
                            state = 109;
                            timer = 380;
                        }
                    }
                } else if (variant == 2) {
                    for (int i = 0; i < Game.actorCount; i++) {
                        Actor b = Game.actors[i];
                        if (b == null) {
                            continue;
                        }
                        // Variant 2 wakes when an actor of kind 83, 84 or 85 touches it.
                        if (b.kind == 83 || b.kind == 84 || b.kind == 85) {
                            if (intersects(b.bounds, bounds)) {
                                state = 109;
                            }
                        }
                    }
                }
                break;
            case 102:
                spawnChild(39, 17, 26, 0, 0, 302, false);
                if (variant == 2) {
                    // effectSpawner is the child just spawned, so it inherits variant 2.
                    effectSpawner.variant = 2;
                }
                if (variant == 4) {
                    state = 110;
                } else {
                    state = 106;
                    timer = 2200;
                }
                changeAnim(20);
                return;
            case 103:
                if (isAnimFinished()) {
                    changeAnim(19);
                    if (variant == 3 || variant == 5) {
                        return;
                    }
                    state = 106;
                    timer = 2200;
                }
                break;
            case 104:
                if (isAnimFinished()) {
                    state = 0;
                    if (kind2 == 21) {
                        changeAnim(23);
                    } else {
                        changeAnim(24);
                    }
                    facingLeft = false;
                }
                break;
            case 106:
                tickWait();
                if (timer <= 0) {
                    // Variant 2 stays in state 106 after the wait ends.
                    if (variant == 2) {
                        return;
                    }
                    state = 104;
                    if (kind2 == 19) {
                        changeAnim(21);
                    } else {
                        changeAnim(22);
                    }
                }
                break;
            case 109:
                tickWait();
                if (timer <= 0) {
                    state = 102;
                    changeAnim(20);
                }
                break;
        }
    }

    /**
     * Walks the 12x12 cells of this block grid (one pathPoints slot per cell,
     * {@code phase} cells per row). With {@code probeOnly} it returns true when
     * an intact cell overlaps {@code area}; otherwise it breaks the intact cells
     * that {@code area} overlaps, spawns debris and returns whether any broke.
     */
    private boolean hitBlocksAlong(int[] area, boolean probeOnly, int effectSound) {
        // A grid with no cell slots has nothing to probe or break, so both modes report false.
        if (pathPoints == null) {
            return false;
        }
        boolean hitAny = false;
        for (int i = 0; i < pathPoints.length; i++) {
            // Cell index i maps row-major with phase cells per row; with phase 4, slot 9 is row 2,
            // column 1, whose box starts 12 right and 24 below the top-left corner of bounds.
            int y = i / phase;
            int x = i % phase;
            scratchBounds[0] = bounds[0] + (12) * x;
            scratchBounds[1] = bounds[1] + (12) * y;
            scratchBounds[2] = scratchBounds[0] + (12);
            scratchBounds[3] = scratchBounds[1] + (12);
            if (!probeOnly) {
                // Each cell is first marked, then unmarked again below if it is still intact, so
                // only broken cells end up marked.
                markCellsByFlag(scratchBounds, true);
                if (pathPoints[i] == 0) {
                    if (intersects(area, scratchBounds)) {
                        pathPoints[i] = 1;
                        if (effectSound == 61) {
                            hitAny = true;
                        }
                        // Sound id 61 spawns kind 61 debris; any other id spawns kind 79 debris
                        // and leaves hitAny false.
                        if (effectSound == 61) {
                            spawnChild(61, 33, 0, scratchBounds[0] - posX + Game.randomRange(-10, 10), scratchBounds[1] - posY + Game.randomRange(-10, 10), 302, false);
                        } else {
                            spawnChild(79, 40, 1, scratchBounds[0] - posX + Game.randomRange(-10, 10), scratchBounds[1] - posY + Game.randomRange(-10, 10), 302, false);
                        }
                    }
                }
                if (pathPoints[i] == 0) {
                    markCellsByFlag(scratchBounds, false);
                }
            } else {
                if (intersects(area, scratchBounds)) {
                    // In probe mode the first intact overlapping cell answers true; broken cells
                    // never count as touching.
                    if (pathPoints[i] == 0 && effectSound == 61) {
                        return true;
                    }
                }
            }
        }
        return hitAny;
    }

}
