import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int initX;
    public int initY;
    public int flags;
    public static int selectedIndex = -1;
    public int animId = -1;
    public int nextAnimId = -1;
    public int frame;
    public int[] bounds;
    public int[] hitBox;
    public int[] triggerBounds;
    public boolean active;
    public Sprite sprite;
    public Actor owner;
    public Actor linked;
    public Actor rider;
    public Actor target;
    public Actor next;
    public static Actor boss;
    public int velX;
    public int velY;
    public int accelY;
    public int posX;
    public int posY;
    public boolean mirrored;
    public boolean dropped;
    public boolean hidden;
    public boolean solid;
    public Actor platform;
    public Actor passenger;
    public static int frameCount;
    public int offsetX = 0;
    public int offsetY = 0;
    public int slot;
    public boolean facingLeft;
    public int id;
    public int type;
    public int subType;
    public int state;
    public int homePos;
    public int counter;
    public int speed;
    public int value;
    public int mode;
    public int timer;
    public int config;
    public int option;
    public int groundY;
    public int targetId;
    public int variant;
    public int[] extraData;
    public int spawnType;
    public int layer;
    public static Actor activePlatform;
    public static Actor lastLaunched;
    public static Actor[] mounts;
    public static int[] valueTable;
    public static boolean initialized;
    public static final int[] directionOffsets;
    public static Graphics graphics;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static boolean keySoft1;
    public static boolean keySoft2;
    public static short[] tileData;
    public static int scrollX;
    public static int scrollY;
    private int airTime;
    public boolean onGround;
    public static boolean redraw;
    private boolean hitLeftWall;
    private boolean hitRightWall;
    public static int difficulty;
    public static final int[] levelTable;
    public static int[] columnTable;
    public static int[] rowTable;
    public boolean inWater = false;
    public Actor water;
    private static int lastShift;
    public static int[] dropPositions;
    public static Actor[] group;
    public static int[] tempRect;
    private int moveDir;

    // カメラ範囲ゾーンの更新
    private void updateCameraZone() {
        // Nothing in this method runs while Game.cameraLocked is set, so zone flags and camera
        // targets stay as they were.
        if (Game.cameraLocked) {
            return;
        }
        // The target is looked up once by targetId and cached. speed is reused to hold the
        // target's slot index so Game.slotStates can be checked on later frames.
        if (targetId != -1 && target == null) {
            target = Game.findActor(targetId);
            if (target != null) {
                speed = target.slot;
            }
        }
        // A slot state of -99 on the target's slot removes this zone entirely. The check runs
        // before any bounds test, so a dead target ends the zone even while the player is inside
        // it.
        if (target != null && Game.slotStates[speed] == -99) {
            releaseCameraZone();
            return;
        }
        if (isInside(Game.player.bounds, bounds)) {
            Game.zoneActive = true;
            flags |= 0x10;
        } else {
            // Leaving this zone while a different zone is the active one does nothing, so one zone
            // cannot clear another zone's state.
            if (Game.activeZoneId != id && Game.zoneActive) {
                return;
            }
            Game.zoneActive = false;
            if (Game.activeZoneId == id) {
                Game.activeZoneId = -1;
                // Zone types 4 and up are released once the player has left through an edge
                // enabled in config. Bit 1 is the left edge, 2 the right, 4 the top and 8 the
                // bottom.
                if (timer >= 4 && ((config & 1) != 0 && Game.player.bounds[0] <= bounds[0] || (config & 2) != 0 && Game.player.bounds[2] >= bounds[2]
                        || (config & 4) != 0 && Game.player.bounds[1] <= bounds[1] || (config & 8) != 0 && Game.player.bounds[3] <= bounds[3])) {
                    releaseCameraZone();
                }
            }
            flags &= ~0x10;
        }
        Game.zoneType = timer;
        // A type 0 zone with no target cannot be framed, so it is deactivated at once. Case 0
        // below calls target.updateBounds(), which needs a target.
        if (Game.zoneType == 0 && target == null) {
            Game.zoneActive = false;
            Game.activeZoneId = -1;
        }
        if (Game.zoneActive) {
            switch (timer) {
                case 0:
                case 3:
                    {
                        target.updateBounds();
                        // The box is built around both the player and the target, using a 12 wide
                        // by 30 tall box per actor. For example, player x 100 and target x 160
                        // give left 94, right 166 and centerX 130.
                        int left = Game.player.posX - 6 < target.posX - 6 ? Game.player.posX - 6 : target.posX - 6;
                        int right = Game.player.posX + 6 > target.posX + 6 ? Game.player.posX + 6 : target.posX + 6;
                        int top = Game.player.posY - 30 < target.posY - 30 ? Game.player.posY - 30 : target.posY - 30;
                        int bottom = Game.player.posY > target.posY ? Game.player.posY : target.posY;
                        int centerX = left + (right - left >> 1);
                        int centerY = top + (bottom - top >> 1);
                        if (Game.player.velX != 0 || Game.player.velY != 0 || timer == 3) {
                            // The 66 and 88 offsets are half of the 132 by 176 view, so the box
                            // center becomes the view center.
                            Game.cameraTargetX = centerX - 66;
                            Game.cameraTargetY = centerY - 88;
                        }
                        // If the player's whole box already fits inside the new camera rectangle,
                        // no clamping is needed.
                        if (Game.cameraTargetX + 132 > Game.player.posX + 6 && Game.cameraTargetX < Game.player.posX - 6 && Game.cameraTargetY + 176 > Game.player.posY && Game.cameraTargetY < Game.player.posY - 30) {
                            Game.activeZoneId = id;
                            return;
                        }
                        // Type 0 only frames the pair when both fit. Otherwise it gives up, while
                        // type 3 clamps the camera back onto the player instead.
                        if (0 == timer) {
                            Game.zoneActive = false;
                            Game.activeZoneId = -1;
                            return;
                        }
                        Game.activeZoneId = id;
                        // Only one axis is clamped per frame because each branch returns early.
                        if (Game.cameraTargetX + 132 <= Game.player.posX + 6) {
                            Game.cameraTargetX = Game.player.posX + 6 - 132;
                            return;
                        }
                        if (Game.cameraTargetX >= Game.player.posX - 6) {
                            Game.cameraTargetX = Game.player.posX - 6;
                            return;
                        }
                        if (Game.cameraTargetY + 176 <= Game.player.posY) {
                            Game.cameraTargetY = Game.player.posY - 176;
                            return;
                        }
                        if (Game.cameraTargetY >= Game.player.posY - 30) {
                            Game.cameraTargetY = Game.player.posY - 30;
                        }
                        return;
                    }
                case 1:
                    // Type 1 follows the player vertically only while falling, with velY greater
                    // than 0. Any other movement drops the zone.
                    if (Game.player.velY > 0) {
                        Game.cameraTargetY = Game.player.posY - 88;
                        Game.activeZoneId = id;
                        break;
                    }
                    Game.zoneActive = false;
                    Game.activeZoneId = -1;
                    break;
                case 2:
                    break;
                case 4:
                case 5:
                    {
                        Game.player.updateBounds();
                        Game.activeZoneId = id;
                        int crushed = 0;
                        // The scroll step per frame is the fixed value, or the target's horizontal
                        // speed converted from 8.8 fixed point to whole pixels when a target
                        // exists.
                        int shift = this.value;
                        if (target != null) {
                            shift = Math.abs(target.velX >> 8);
                        }
                        lastShift = shift;
                        // lastShift equal to 12 is treated as a forced scroll that resets the
                        // player's animation when there is no directional input.
                        if (lastShift == 12 && !isMovingLeft() && !isMovingRight()) {
                            Game.player.setAnimation(0);
                        }
                        // In an auto-scroll, the player is pinned to the trailing edge of the
                        // view. After more than 21 frames of pushing, a player fully outside the
                        // view is counted as crushed.
                        if ((config & 1) != 0) {
                            Game.cameraTargetX = Game.cameraX - shift;
                            if (Game.player.bounds[0] > bounds[0]) {
                                if (Game.player.posX > Game.viewBounds[2] - 6) {
                                    if (Game.player.pushTimeRight <= 21) {
                                        Game.player.posX = Game.viewBounds[2] - 6;
                                        // On stage type 3 the player keeps horizontal velocity
                                        // while pinned.
                                        if (3 != Game.stageTypes[Game.stage] && Game.player.velX > 0) {
                                            Game.player.velX = 0;
                                        }
                                    } else if (Game.player.bounds[0] >= Game.viewBounds[2]) {
                                        crushed = 1;
                                    } else if (3 != Game.stageTypes[Game.stage]) {
                                        Game.player.velX = 0;
                                    }
                                } else if (Game.player.posX < Game.cameraX + 6) {
                                    Game.player.posX = Game.cameraX + 6;
                                }
                                Game.horizontalScroll = true;
                            }
                        }
                        if ((config & 2) != 0 && Game.player.bounds[2] < bounds[2]) {
                            Game.cameraTargetX = Game.cameraX + shift;
                            // The left margin is 18 rather than 6, so the player's box, which
                            // extends right of posX, stays fully in view.
                            if (Game.player.posX < Game.viewBounds[0] + 18) {
                                if (Game.player.pushTimeLeft <= 21) {
                                    Game.player.posX = Game.viewBounds[0] + 18;
                                    if (3 != Game.stageTypes[Game.stage] && Game.player.velX < 0) {
                                        Game.player.velX = 0;
                                    }
                                } else if (Game.player.posX <= Game.viewBounds[0]) {
                                    crushed = 1;
                                } else {
                                    Game.player.velX = 0;
                                }
                            } else if (Game.player.posX > Game.viewBounds[2] - 6) {
                                Game.player.posX = Game.viewBounds[2] - 6;
                            }
                            Game.horizontalScroll = true;
                        }
                        // For vertical scrolling, any position past the far edge counts as
                        // crushed; there is no push-time grace here.
                        if ((config & 4) != 0 && Game.player.bounds[1] > bounds[1]) {
                            Game.cameraTargetY = Game.cameraY - shift;
                            if (Game.player.posY > Game.viewBounds[3]) {
                                crushed = 1;
                            } else if (Game.player.posY < Game.viewBounds[1]) {
                                Game.player.posY = Game.viewBounds[1];
                            }
                            // horizontalScroll records the last axis that was scrolled, and
                            // vertical cases overwrite an earlier horizontal one.
                            Game.horizontalScroll = false;
                        }
                        if ((config & 8) != 0 && Game.player.bounds[3] < bounds[3]) {
                            Game.cameraTargetY = Game.cameraY + shift;
                            if (Game.player.posY < Game.viewBounds[1]) {
                                crushed = 1;
                            } else if (Game.player.posY > Game.viewBounds[3]) {
                                Game.player.posY = Game.viewBounds[3];
                            }
                            Game.horizontalScroll = false;
                        }
                        // 画面外に押し出されたらダメージ
                        if (crushed != 0) {
                            // The damage amount of 10000 is passed when the player is crushed.
                            // eventCode -100 is set, and the zone releases so the crush fires only
                            // once.
                            Game.player.damage(4, 10000, 0, this);
                            Game.eventCode = -100;
                            releaseCameraZone();
                        }
                        return;
                    }
                default:
                    return;
            }
            // Only types 1 and 2 reach this point. Enabled edges become hard camera limits, and
            // the player is clamped horizontally inside the zone.
            if ((config & 1) != 0) {
                Game.limitLeft = bounds[0];
            }
            if ((config & 2) != 0) {
                Game.limitRight = bounds[2];
            }
            if ((config & 4) != 0) {
                Game.limitTop = bounds[1];
            }
            if ((config & 8) != 0) {
                Game.limitBottom = bounds[3];
            }
            if (Game.player.posX > bounds[2]) {
                Game.player.posX = bounds[2];
            }
            if (Game.player.posX < bounds[0]) {
                Game.player.posX = bounds[0];
            }
            return;
        }
        Game.activeZoneId = -1;
    }

    /**
     * Clearing both target and targetId stops the lookup in updateCameraZone from reattaching to
     * the same actor.
     */
    private void releaseCameraZone() {
        target = null;
        targetId = -1;
        Game.removeActor(this);
        Game.zoneActive = false;
        Game.activeZoneId = -1;
    }

    private void updateLift() {
        if (targetId != -1 && linked == null) {
            setLinked(Game.findActor(targetId));
        }
        int carrying = 0;
        // The lift snaps to ground and refreshes its bounds before riders are placed on bounds[1].
        snapBounds(0, bounds);
        updateBounds();
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            if ((other = Game.actors[i]) != null && other != this) {
                other.updateBounds();
                if (other.platform == this) {
                    // Riders are kept 1 pixel above the lift top and marked grounded every frame.
                    other.posY = bounds[1] - 1;
                    other.onGround = true;
                    tempRect[1] = other.bounds[1];
                    tempRect[0] = other.bounds[0];
                    // The rider's box is extended 2 pixels downward so riding contact survives the
                    // 1 pixel gap above the lift.
                    tempRect[3] = other.bounds[3] + 2;
                    tempRect[2] = other.bounds[2];
                    if (!intersects(bounds, tempRect)) {
                        other.platform = null;
                        passenger = null;
                    }
                    if (other.platform == this) {
                        carrying = 1;
                    }
                }
            }
        }
        // A loaded or selected lift sinks 1 pixel per frame, stopping 7 above mode. An empty one
        // rises back to homePos. This assumes linked was resolved from targetId.
        if (activePlatform == this || carrying != 0) {
            if (posY < mode - 7) {
                posY++;
            }
            if (linked.state != 103) {
                linked.state = 102;
            }
        }
        if (activePlatform != this && carrying == 0) {
            if (posY > homePos) {
                posY--;
            }
            linked.state = 106;
        }
    }

    private void removeWhenFinished() {
        if (isAnimationDone()) {
            Game.removeActor(this);
        }
    }

    private void updateDrifter() {
        inWater = false;
        water = null;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Type 78 actors are water. Only the first overlapping one is used.
            if ((other = Game.actors[i]) != null && other.type == 78 && intersects(bounds, other.bounds)) {
                inWater = true;
                water = other;
                onGround = true;
                break;
            }
        }
        switch (state) {
            case 0:
                switch (variant) {
                    case 0:
                        if (inWater) {
                            changeState(107);
                            break;
                        }
                        // variant is always 0 inside this case, so this condition always holds
                        // here.
                        if (variant == 0) {
                            snapBounds(0, bounds);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 100:
                if (variant == 5 || variant == 4 || variant == 2) {
                    // Variants 5, 4 and 2 are screen-anchored. They keep their offset from the
                    // camera and rise 4 pixels per frame until they leave the view.
                    posX = Game.cameraX + offsetX;
                    offsetY -= 4;
                    posY = offsetY + Game.cameraY;
                }
                if (!intersects(Game.viewBounds, bounds)) {
                    changeState(101);
                    resetTimer();
                }
                break;
            case 101:
                if (variant != 5 && variant != 4) {
                    if (variant == 2) {
                        posX = homePos;
                    }
                } else {
                    posX = Game.cameraX + offsetX;
                }
                tickTimer();
                if (timer <= 0) {
                    changeState(102);
                    // The shot restarts just above the top of the view by its own height and falls
                    // at 1536, which is 6 pixels per frame in 8.8 fixed point.
                    posY = Game.viewBounds[1] + bounds[1] - bounds[3];
                    velY = 1536;
                    if (variant == 4) {
                        // 3本の落下位置を最初の1本で決める
                        if (value == 0) {
                            // The shot with index 0 picks a lane at random for the player's x. The
                            // other two lanes are placed 60 pixels apart on either side, for
                            // example player x 200 in lane 1 gives 140, 200 and 260. Shots 1 and 2
                            // reuse the shared table, so shot 0 must drop first.
                            int lane = Game.random(0, 3);
                            dropPositions[lane] = Game.player.posX;
                            if (lane == 0) {
                                int side = Game.random(0, 2);
                                dropPositions[1] = dropPositions[0] + (side == 0 ? -60 : 60);
                                dropPositions[2] = dropPositions[0] + (side == 0 ? 60 : -60);
                            } else if (lane == 1) {
                                int side = Game.random(0, 2);
                                dropPositions[0] = dropPositions[1] + (side == 0 ? -60 : 60);
                                dropPositions[2] = dropPositions[1] + (side == 0 ? 60 : -60);
                            } else if (lane == 2) {
                                int side = Game.random(0, 2);
                                dropPositions[0] = dropPositions[2] + (side == 0 ? -60 : 60);
                                dropPositions[1] = dropPositions[2] + (side == 0 ? 60 : -60);
                            }
                        }
                        posX = dropPositions[value];
                    }
                }
                break;
            case 102:
                // Gravity is 320 per frame and fall speed is capped at 1536.
                accelY = 320;
                if (velY > 1536) {
                    velY = 1536;
                }
                // On stage 8, physics runs only once the shot is below the active area's top, and
                // without the flags passed elsewhere.
                if (Game.stage == 8) {
                    if (bounds[1] > Game.activeArea.bounds[1]) {
                        applyPhysics(false, false);
                    }
                } else {
                    applyPhysics(true, true);
                }
                if (mode == 1) {
                    if (Game.stage == 8) {
                        // On stage 8 the shot needs more than 15 frames of falling, where other
                        // stages accept 15. Hitting a wall ends it at once.
                        if (velY > 0 && (airTime >= 15 && airTime != 15 || hitLeftWall || hitRightWall)) {
                            changeState(103);
                        }
                        break;
                    }
                    if (velY > 0 && (airTime >= 15 || hitLeftWall || hitRightWall)) {
                        changeState(103);
                    }
                    break;
                }
                if (inWater) {
                    resetTimer();
                    changeState(108);
                }
                break;
            case 103:
                Game.removeActor(this);
                return;
            case 104:
            case 105:
                if (!inWater) {
                    applyPhysics(true, true);
                    if (onGround) {
                        // The timer is reset before the tick on every grounded frame, so velX is
                        // set only if the reset and tick bring it to 0 or less.
                        resetTimer();
                        tickTimer();
                        if (timer <= 0) {
                            velX = this.facingLeft ? -speed : speed;
                        }
                        applyVelocity();
                    } else {
                        velX = 0;
                        accelY = 320;
                        if (velY > 1536) {
                            velY = 1536;
                            accelY = 0;
                        }
                        timer = 100;
                    }
                }
                // With a negative config, the actor turns around at walls. It and its target are
                // removed once outside the active area.
                if (config < 0) {
                    if (hitLeftWall) {
                        this.facingLeft = false;
                    }
                    if (hitRightWall) {
                        this.facingLeft = true;
                    }
                    if (!intersects(Game.activeArea.bounds, bounds)) {
                        Game.removeActor(target);
                        target = null;
                        Game.removeActor(this);
                        return;
                    }
                }
                if (platform == null) {
                    // It lands on mount 0 only while that mount shows animation 9 and only when
                    // the actor comes from above. Its previous bottom, bounds[3] minus velY in
                    // pixels, must be above the mount's top.
                    if (mounts != null && mounts[0] != null && 2 != Game.stageTypes[Game.stage] && mounts[0].animId == 9 && intersects(mounts[0].bounds, bounds) && velY > 0
                            && bounds[3] - (velY >> 8) < mounts[0].bounds[1] && (bounds[2] >= mounts[0].bounds[0] || bounds[0] <= mounts[0].bounds[2])) {
                        platform = mounts[0];
                        // Half the actor's height sets the actor on the mount's top edge, since
                        // bounds[1] minus bounds[3] is negative.
                        posY = platform.bounds[1] + (bounds[1] - bounds[3] >> 1);
                        velY = 0;
                        accelY = 0;
                        velX = this.facingLeft ? -speed : speed;
                        mounts[0].rider = this;
                    }
                } else {
                    if (mounts != null && mounts[0] != null && mounts[0].animId != 9 && mounts[0].rider == this) {
                        platform.rider = null;
                        platform = null;
                    }
                    if (platform != null && platform.type == 39) {
                        posY = platform.bounds[1] + (bounds[1] - bounds[3] >> 1);
                        velY = 0;
                        accelY = 0;
                        velX = this.facingLeft ? -speed : speed;
                        if ((mounts == null || mounts[0] == null || mounts[0].animId != 9 || !intersects(mounts[0].bounds, bounds)) && platform == mounts[0]) {
                            platform.rider = null;
                            platform = null;
                        }
                    }
                }
                updateMovement();
                break;
            case 107:
                tickTimer();
                if (inWater && water != null) {
                    bobOnWater();
                }
                if (intersects(Game.player.bounds, triggerBounds)) {
                    changeState(108);
                    moveDir = 1;
                    velX = speed;
                }
                break;
            case 108:
                tickTimer();
                if (inWater && water != null) {
                    bobOnWater();
                    if (hitLeftWall || hitRightWall) {
                        velX = -velX;
                        moveDir *= -1;
                    }
                    // A selected raft in an active zone stops 79 pixels from the camera's left
                    // edge rather than drifting further left.
                    if (activePlatform == this && Game.zoneActive && velX <= 0) {
                        if (posX - Game.cameraX < 79) {
                            velX = 0;
                            break;
                        }
                        velX = speed * moveDir;
                    }
                    break;
                }
                changeState(102);
                break;
            default:
                break;
        }
        // A falling shot of mode 1 that goes under the water surface is removed along with its
        // target.
        if (mode == 1 && inWater && water != null && bounds[1] > water.bounds[1]) {
            Game.removeActor(target);
            target = null;
            Game.removeActor(this);
            return;
        }
        if (inWater && water != null) {
            groundY = water.bounds[1];
        } else {
            groundY = Game.limitBottom;
        }
        updateBounds();
        // Shots still scrolling in, in states 100 or 101, or with flag 0x80 set, neither hurt the
        // player nor collide.
        if (state != 100 && state != 101 && (flags & 0x80) == 0) {
            if (mode == 1 && intersects(Game.player.bounds, bounds)) {
                // Variants 4 and 2 use a fixed 20 damage, are removed at once, and reset the chain
                // counters.
                if (variant == 4 || variant == 2) {
                    Game.player.damage(4, 20, 0, this);
                    changeState(103);
                    Game.chainCount = 0;
                    Game.chainTimer = 0;
                    return;
                }
                // Otherwise damage comes from the type 100 boss's table, with 500 as the fallback.
                if (boss != null && boss.type == 100) {
                    Game.player.damage(4, boss.getDamage(3), 0, this);
                } else {
                    Game.player.damage(4, 500, 0, this);
                }
            }
            collideWithOthers();
        }
        animate();
    }

    // 水面で上下に揺れる
    private void bobOnWater() {
        int phase;
        // The timer is divided into steps of 500, and the step is folded into the pattern 0, 1, 2,
        // 1. After the decrement below, that becomes 1 pixel up, level, 1 down, level, relative to
        // 2 pixels above the water surface.
        int offset = (phase = -timer / 500 % 4) < 2 ? phase : 4 - phase;
        offset--;
        posY = water.bounds[1] - 2 + offset;
        applyPhysics(true, false);
        snapBounds(0, bounds);
    }

    private void collideWithOthers() {
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Actors with flag 0x400 or in states 3, 5, 6 or 7 are skipped.
            if ((other = Game.actors[i]) != null && other != this && (other.flags & 0x400) == 0 && other.state != 7 && other.state != 3 && other.state != 5
                    && other.state != 6) {
                if (mode == 1 && (other.isEnemy() || other.type == 70) && other.bounds != null && intersects(other.bounds, bounds)) {
                    other.takeDamage(20);
                } else if (mode == 1 && other.type == 75 && other.bounds != null && intersects(other.bounds, bounds)) {
                    if (other.state == 0) {
                        other.variant = 5;
                        other.activate();
                    }
                } else if (mode == 1 && other.type == 73 && (state == 105 || state == 104) && (other.state == 105 || other.state == 104)
                        && intersects(other.bounds, bounds)) {
                    changeState(103);
                    other.changeState(103);
                } else if (mode == 0 && other.type == 73 && (state == 107 || state == 108) && (other.state == 107 || other.state == 108)
                        && intersects(other.bounds, bounds)) {
                    velX = -velX;
                    other.velX = -other.velX;
                    moveDir *= -1;
                    other.moveDir *= -1;
                } else if (mode == 1 && other.type == 79) {
                    // Type 79 actors are hit by a box that adds a 6 pixel margin on every side.
                    tempRect[1] = bounds[1] - 6;
                    tempRect[3] = bounds[3] + 6;
                    tempRect[0] = bounds[0] - 6;
                    tempRect[2] = bounds[2] + 6;
                    if (intersects(other.bounds, tempRect)) {
                        other.onHit(tempRect, false, 79);
                    }
                }
            }
        }
    }

    private void updateLauncher() {
        switch (state) {
            case 0:
                // Variants 5, 4 and 2 fire as soon as they idle. Other variants wait for the
                // player to enter triggerBounds.
                if (variant != 5 && variant != 4 && variant != 2) {
                    if (intersects(Game.player.bounds, triggerBounds)) {
                        changeState(100);
                        counter = 0;
                        return;
                    }
                    break;
                }
                changeState(100);
                counter = 0;
                return;
            case 100:
                {
                    if (variant == 4) {
                        // Variant 4 fires three indexed shots 400 apart and then waits config.
                        launchIndexed(spawnType, counter);
                        counter++;
                        if (counter >= 3) {
                            timer = config;
                            changeState(101);
                            return;
                        }
                        timer = 400;
                        changeState(102);
                        return;
                    }
                    launch(spawnType);
                    timer = config;
                    changeState(101);
                    return;
                }
            case 101:
                tickTimer();
                // A config of 0 or less never re-arms, so the launcher fires only once.
                if (config > 0 && timer <= 0) {
                    changeState(0);
                }
                break;
            case 102:
                tickTimer();
                if (timer <= 0) {
                    changeState(100);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void launchIndexed(int kind, int index) {
        Actor shot;
        (shot = launch(kind)).value = index;
        // Each shot's homePos staggers its start delay: index 2 gives 1000.
        shot.homePos = index * 500;
    }

    private Actor launch(int kind) {
        Actor shot = spawn(73, 39, 0, 0, 0, 100, false);
        if (variant == 1) {
            shot.mode = 0;
            shot.layer = 0;
        } else {
            shot.mode = 1;
            shot.layer = 1;
        }
        shot.variant = variant;
        shot.speed = speed;
        shot.flags |= 0x10;
        if (kind == 4) {
            if (variant == 1) {
                shot.posY = Game.viewBounds[1] + bounds[1] - bounds[3];
                shot.dropped = true;
                shot.changeState(102);
            } else if (variant == 5 || variant == 4 || variant == 2) {
                shot.homePos = homePos;
                // Screen-anchored shots start at a parallax-scaled position. For example cameraX
                // 100 with layerWidth 72 and mapWidth 612 adds 10 + 100.
                shot.posX += Game.cameraX * (Game.layerWidth - 12) / (Game.mapWidth - 12) + Game.cameraX;
                shot.posY += Game.cameraY * (Game.layerHeight - 16) / (Game.mapHeight - 16) + Game.cameraY;
                shot.offsetX = shot.posX - Game.cameraX;
                shot.offsetY = shot.posY - Game.cameraY;
                shot.changeState(100);
            }
        } else {
            shot.facingLeft = kind == 2;
            shot.option = option;
            shot.changeState(104);
        }
        lastLaunched = null;
        return shot;
    }

    public final void updateSwitch() {
        // counter holds the id of the linked actor here. It is read on option 1, so the id must
        // resolve then.
        Actor linkedActor = Game.findActor(counter);
        tickTimer();
        switch (state) {
            case 0:
                if (isAnimationDone() && animId == 27 && variant == 0) {
                    setAnimation(25);
                }
                if (checkContact(0, bounds)) {
                    changeState(101);
                    timer = value;
                    return;
                }
                break;
            case 101:
                if (checkContact(0, bounds)) {
                    if (variant == 0) {
                        setAnimation(26);
                    }
                    timer = value;
                    return;
                }
                // A value of -1 keeps the switch pressed forever.
                if (value == -1) {
                    return;
                }
                // Option 1 stays pressed only while the linked actor is in state 102 or 105. Any
                // other nonzero option releases at once.
                if (option != 0 && (option != 1 || linkedActor.state != 102 && linkedActor.state != 105)) {
                    state = 0;
                    if (variant == 0) {
                        setAnimation(27);
                        return;
                    }
                    break;
                }
                if (timer <= 0) {
                    changeState(102);
                    return;
                }
                // In the last 1000 of the timer, animation 27 plays as a warning before release.
                if (timer <= 1000) {
                    if (variant == 0) {
                        setAnimation(27);
                        return;
                    }
                    break;
                }
                if (isAnimationDone() && variant == 0) {
                    setAnimation(26);
                    return;
                }
                break;
            case 102:
                if (isAnimationDone()) {
                    if (variant == 0) {
                        setAnimation(25);
                    }
                    state = 0;
                }
                break;
            default:
                break;
        }
    }

    public static final boolean isGroupBelowView() {
        for (int i = 0; i < 3; i++) {
            if (group[i] != null && group[i].posY - Game.cameraY > 100) {
                return true;
            }
        }
        return false;
    }

    public static final void selectPlatform(Actor platform) {
        if (platform != null && platform != activePlatform) {
            // A platform is selected only while the player's x lies within its horizontal span.
            if (Game.player.posX >= platform.bounds[0] && Game.player.posX <= platform.bounds[2]) {
                activePlatform = platform;
            }
            return;
        }
    }

    public final void triggerIfIdle() {
        if (state == 101 || state == 0) {
            trigger();
        }
    }

    public final void setGroupState(int state, int velocityY) {
        this.state = state;
        velY = velocityY;
        for (int i = 0; i < 3; i++) {
            // group holds three slots. Every other member copies this state, posY and velY so they
            // move as one.
            if (group[i] != this && group[i] != null) {
                group[i].state = state;
                group[i].posY = posY;
                group[i].velY = velocityY;
            }
        }
    }

    public final void joinGroup(int state) {
        this.state = state;
        for (int i = 0; i < 3; i++) {
            if (group[i] != this && group[i] != null) {
                posY = group[i].posY;
                velY = group[i].velY;
                return;
            }
        }
    }

    public final void updateGroup() {
        int found = 0;
        for (int i = 0; i < 3; i++) {
            // The actor acts only when its y is within -1 to +4 of a member's posY. The timer then
            // encodes the command: 4 to 6 join a slot, 7 to 9 drop one.
            if (group[i] != null && posY + 1 >= group[i].posY && posY - 5 < group[i].posY) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            return;
        }
        switch (timer) {
            case 4:
                timer = 1;
                // The slot order is 0, 2, 1 for timers 4, 5 and 6, matching timers 7, 8 and 9.
                group[0] = this;
                joinGroup(101);
                break;
            case 5:
                timer = 2;
                group[2] = this;
                joinGroup(101);
                break;
            case 6:
                timer = 3;
                group[1] = this;
                joinGroup(101);
                break;
            case 7:
                if (group[0] != null) {
                    group[0].state = 103;
                    if (activePlatform == group[0]) {
                        activePlatform = null;
                    }
                    group[0] = null;
                }
                break;
            case 8:
                if (group[2] != null) {
                    group[2].state = 103;
                    if (activePlatform == group[2]) {
                        activePlatform = null;
                    }
                    group[2] = null;
                }
                break;
            case 9:
                if (group[1] != null) {
                    group[1].state = 103;
                    if (activePlatform == group[1]) {
                        activePlatform = null;
                    }
                    group[1] = null;
                }
                break;
            default:
                break;
        }
        if (timer >= 7) {
            state = 104;
        }
    }
}
