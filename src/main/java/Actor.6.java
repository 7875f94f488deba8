public final class Actor {

    public int fixedX;
    public int fixedY;
    public int flags;
    public int animId = -1;
    public int nextAnim = -1;
    public int index;
    public int[] bounds;
    public int[] hitBounds;
    public int[] bodyBounds;
    public int[] triggerBounds;
    public int[] auxBounds;
    public boolean active;
    public Actor spawned;
    public Actor linked;
    public Actor child1;
    public Actor child2;
    public Actor child3;
    public Actor rider1;
    public Actor rider2;
    public Actor owner;
    public int child1Id;
    public int child2Id;
    public int child3Id;
    public int rider1Id;
    public int rider2Id;
    public static Actor lockedActor;
    public int velX;
    public int velY;
    public int accelY;
    public int posX;
    public int posY;
    public boolean flagged;
    public static int globalCount;
    public int anchorX = 0;
    public int anchorY = 0;
    public int value;
    public boolean facingLeft;
    public int actionTimer;
    public int kind;
    public int subKind;
    public int state;
    public boolean dead = false;
    public int offsetY;
    public int upperLimit;
    public int lowerLimit;
    public int layer;
    public int baseHeight;
    public int phaseTimer;
    public int cycleTimer;
    public int mode;
    public int linkedId;
    public int originX;
    public int originY;
    public int[] attackBox;
    public int sweepDir;
    public int phase;
    public static boolean globalPaused;
    public static boolean globalHidden;
    public static boolean globalFrozen;
    public static Actor ridden;
    public static Actor holder;
    static final int[] offsets;
    public static int[] sharedData;
    public static int limitX;
    public static int limitY;
    static int debugLevel;
    private int slopeType;
    public boolean onGround;
    public static boolean globalLock;
    public boolean blocked;
    private boolean hitWallLeft;
    private boolean hitWallRight;
    private static boolean canMove;
    private static boolean canJump;
    public static boolean globalSwitch;
    public static int[] tempBox;
    public boolean hanging = false;
    public Actor hangTarget;
    public static boolean climbing;
    public static int holdCounter;
    public static final int[] walkerAttackBox;
    public static final int[] flyerAttackBox;
    private int distance;
    private static int scrollSpeed;
    private boolean triggered;

    private void updateLinks() {

        getHitBox();

        // Children are resolved lazily by id on the first update; an id above 0 that findActor
        // cannot resolve would make the next line throw, so every child id must name an existing
        // actor.
        if (child1 == null && child1Id > 0) {

            child1 = Game.findActor(child1Id);

            child1.getHitBox();

            if (child1.kind == 46) {

                // A kind-46 child stores its vertical distance from this actor's top edge
                // (bounds[1]), taken once when linked.
                child1.offsetY = bounds[1] - child1.posY;

            }

        }

        if (child2 == null && child2Id > 0) {

            child2 = Game.findActor(child2Id);

            child2.getHitBox();

            if (child2.kind == 46) {

                child2.offsetY = bounds[1] - child2.posY;

            }

        }

        if (child3 == null && child3Id > 0) {

            child3 = Game.findActor(child3Id);

            child3.getHitBox();

            if (child3.kind == 46) {

                child3.offsetY = bounds[1] - child3.posY;

            }

        }

        if (rider1Id > 0 && rider1 == null) {

            rider1 = Game.findActor(rider1Id);

        }

        if (rider2Id > 0 && rider2 == null) {

            rider2 = Game.findActor(rider2Id);

        }

        // Snapshot of offsetY before the pieces below adjust it; the difference is pushed back
        // onto each child afterwards so children and their spawned actors keep their screen
        // position.
        int gab = offsetY;

        if (child1 != null) {

            if (child1.kind == 46) {

                // While a kind-46 child is in state 101 this actor is held in state 0 and extended
                // by one each frame until its top passes above the child, then the child moves to
                // 102.
                if (child1.state == 101) {

                    state = 0;

                    offsetY++;

                    if (bounds[1] < child1.posY) {

                        child1.state = 102;

                    }

                } else if (child1.state == 102 && state == 0) {

                    state = 104;

                    phaseTimer = 10000;

                    // Only the first two child slots check the next slot; the third slot has no
                    // follower, so its block omits this step.
                    if (child2 != null && child2.state == 101) {

                        child1.state = 104;

                        Game.removeActor(child1.spawned);

                        child1.spawned = null;

                    }

                }

            } else if (child1.kind == 89 && child1.state == 101) {

                if (child1.mode == 2 && state != 103) {

                    state = 103;

                } else if (child1.mode == 3 && state != 105) {

                    state = 105;

                }

            }

        }

        if (child2 != null) {

            if (child2.kind == 46) {

                if (child2.state == 101) {

                    state = 0;

                    offsetY++;

                    if (bounds[1] < child2.posY) {

                        child2.state = 102;

                    }

                } else if (child2.state == 102 && state == 0) {

                    state = 104;

                    phaseTimer = 10000;

                    if (child3 != null && child3.state == 101) {

                        child2.state = 104;

                        Game.removeActor(child2.spawned);

                        child2.spawned = null;

                    }

                }

            } else if (child2.kind == 89 && child2.state == 101) {

                if (child2.mode == 2 && state != 103) {

                    state = 103;

                } else if (child2.mode == 3 && state != 105) {

                    state = 105;

                }

            }

        }

        if (child3 != null) {

            if (child3.kind == 46) {

                if (child3.state == 101) {

                    state = 0;

                    offsetY++;

                    if (bounds[1] < child3.posY) {

                        child3.state = 102;

                    }

                } else if (child3.state == 102 && state == 0) {

                    state = 104;

                    phaseTimer = 10000;

                }

            }

        }

        if (gab != offsetY) {

            if (child1 != null) {

                // Children move opposite to this actor's change, e.g. offsetY rising from 4 to 6
                // moves each child's offsetY and its spawned actor's posY down by 2.
                child1.offsetY -= offsetY - gab;

                if (child1.spawned != null) {

                    child1.spawned.posY -= offsetY - gab;

                }

            }

            if (child2 != null) {

                child2.offsetY -= offsetY - gab;

                if (child2.spawned != null) {

                    child2.spawned.posY -= offsetY - gab;

                }

            }

            if (child3 != null) {

                child3.offsetY -= offsetY - gab;

                if (child3.spawned != null) {

                    child3.spawned.posY -= offsetY - gab;

                }

            }

        }

        // A kind-65 rider is pinned 2 units below this actor's top edge every frame, plus its own
        // offset in mode 1.
        if (rider1 != null && rider1.kind == 65) {

            rider1.posY = bounds[1] + 2;

            if (rider1.mode == 1) {

                rider1.posY += rider1.offsetY;

            }

            // When the player rides this rider, the player is tied to this actor and pulled to the
            // rider's top; modes 2 and 3 then start moving down (103) or up (105) from rest.
            if (ridden == rider1) {

                if (Game.player.hangTarget != this) {

                    Game.player.hangTarget = this;

                }

                Game.player.posY = rider1.bounds[1];

                if (mode == 2 && state == 0) {

                    state = 103;

                } else if (mode == 3 && state == 0) {

                    state = 105;

                }

            }

        }

        if (rider2 != null && rider2.kind == 65) {

            rider2.posY = bounds[1] + 2;

            if (rider2.mode == 1) {

                rider2.posY += rider2.offsetY;

            }

            if (ridden == rider2) {

                if (Game.player.hangTarget != this) {

                    Game.player.hangTarget = this;

                }

                Game.player.posY = rider2.bounds[1];

                if (mode == 2 && state == 0) {

                    state = 103;

                } else if (mode == 3 && state == 0) {

                    state = 105;

                }

            }

        }

        // The player starts hanging only while falling or still in state 0, at least 20 units
        // below this actor's top edge.
        if (intersects(Game.player.bounds, bounds) && Game.player.velY >= 0 && Game.player.state == 0 && Game.player.posY - bounds[1] >= 20) {

            // Animations 24, 15 and 21 are left alone so an ongoing hang or other action is not
            // restarted every frame.
            if (Game.player.state == 0 && Game.player.animId != 24 && Game.player.animId != 15 &&
                    Game.player.animId != 21) {

                Game.player.changeAnim(24);

            }

            Game.player.hanging = true;

            Game.player.hangTarget = this;

        }

        switch (state) {

            case 0 -> {

                phaseTimer = 5000;

                if (child1 != null && child1.kind == 46 && child1.state == 0 && bounds[1] < child1.posY) {

                    child1.state = 104;

                }

                if (child2 != null && child2.kind == 46 && child2.state == 0 && bounds[1] < child2.posY) {

                    child2.state = 104;

                }

                if (child3 != null && child3.kind == 46 && child3.state == 0 && bounds[1] < child3.posY) {

                    child3.state = 104;

                }

                // The return skips the rest of this update so the new state takes effect next
                // frame.
                if (Game.player.hanging && Game.player.hangTarget == this) {

                    if (mode == 2) {

                        state = 103;

                        return;

                    } else if (mode == 3) {

                        state = 105;

                        return;

                    }

                }

            }

            case 103 -> {

                // State 103 moves the top edge until it reaches lowerLimit, state 105 until
                // upperLimit; both then wait in 104.
                offsetY--;

                if (bounds[1] >= lowerLimit) {

                    state = 104;

                }

            }

            case 104 -> {

                if (mode == 1) {

                    // Only mode 1 counts down in 104; other modes stay there until something else
                    // changes state.
                    updatePhaseTimer();

                    if (phaseTimer <= 0) {

                        state = 106;

                        if (child3 != null && bounds[1] < child3.posY && child3.animId == 6) {

                            child3.changeAnim(9);

                            Game.removeActor(child3.spawned);

                            child3.spawned = null;

                        }

                        if (child2 != null && bounds[1] < child2.posY && child2.animId == 6) {

                            child2.changeAnim(9);

                            Game.removeActor(child2.spawned);

                            child2.spawned = null;

                        }

                        if (child1 != null && bounds[1] < child1.posY && child1.animId == 6) {

                            child1.changeAnim(9);

                            Game.removeActor(child1.spawned);

                            child1.spawned = null;

                        }

                    }

                }

            }

            case 105 -> {

                offsetY++;

                if (bounds[1] <= upperLimit) {

                    state = 104;

                }

            }

            case 106 -> {

                offsetY--;

                if (child2 != null) {

                    if (bounds[1] > child2.posY) {

                        child2.state = 0;

                        child2.changeAnim(5);

                    } else if (child2.animId == 9 && child2.isAnimFinished()) {

                        child2.changeAnim(10);

                    }

                    // While retracting, each child's stored offset follows the moving top edge.
                    child2.offsetY = bounds[1] - child2.posY;

                }

                if (child3 != null) {

                    if (bounds[1] > child3.posY) {

                        child3.state = 0;

                        child3.changeAnim(5);

                    } else if (child3.animId == 9 && child3.isAnimFinished()) {

                        child3.changeAnim(10);

                    }

                    child3.offsetY = bounds[1] - child3.posY;

                }

                if (child1 != null) {

                    if (bounds[1] > child1.posY) {

                        child1.state = 0;

                        child1.changeAnim(5);

                    } else if (child1.animId == 9 && child1.isAnimFinished()) {

                        child1.changeAnim(10);

                    }

                    child1.offsetY = bounds[1] - child1.posY;

                }

                // State 106 retracts until the height is back to baseHeight, then returns to rest.
                if (bounds[3] - bounds[1] <= baseHeight) {

                    state = 0;

                }

            }

            default -> {
            }

        }

    }

    private void updateEntry() {

        switch (state) {

            case 104 -> {

                if (animId == 6 || animId == 5) {

                    changeAnim(9);

                } else if (animId == 9 && isAnimFinished()) {

                    changeAnim(10);

                }

            }

            case 0 -> {

                // Entry fires only from resting animation 5, so a piece is spawned once per entry
                // rather than every frame of contact.
                if (touchesAny(bounds) && animId == 5) {

                    state = 101;

                    changeAnim(6);

                    Actor piece = spawnChild(46, 34, 7, 0,
                            offsetY, 3, false);

                    // The spawned piece remembers this actor's Y as its base height and starts in
                    // state 103.
                    piece.baseHeight = posY;

                    piece.state = 103;

                    setSpawned(piece);

                }

            }

            default -> {
            }

        }

    }

    // Slope types 16..21 turn horizontal speed into vertical speed
    private void updateVelocityY() {

        // Types 18 to 21 are half slopes (vertical speed is half the horizontal), 16 and 17 are
        // full slopes; the sign depends on the slope direction.
        if ((slopeType == 18 || slopeType == 19)) {

            velY = velX >> 1;

        } else if ((slopeType == 21 || slopeType == 20)) {

            // The minus binds before the shift, so this is (-velX) >> 1; for odd negative values
            // the arithmetic shift rounds toward negative infinity.
            velY = -velX >> 1;

        } else if (slopeType == 16) {

            velY = velX;

        } else if (slopeType == 17) {

            velY = -velX;

        } else {

            return;

        }

        // Upward speed from a slope is dropped except for kind 70.
        if (velY < 0 && kind != 70) {

            velY = 0;

        }

    }

    private void steer(boolean enabled) {

        if (!enabled) {

            return;

        }

        if (!isBusy() && !isLocked() &&
                animId != 25 && scrollSpeed >= 12) {

            changeAnim(0);

        }

        // scrollSpeed is in pixels and is shifted into 8-bit fixed point; 2048 is 8 pixels in that
        // scale, so left/right add or subtract 8 pixels per frame.
        int speed = scrollSpeed << 8;

        facingLeft = false;

        // any of the four direction keys
        if (Game.isKeyHeld(61780)) {

            if (Game.isKeyHeld(4112)) {

                velX = speed - 2048;

                velY = 0;

                return;

            }

            if (Game.isKeyHeld(8256)) {

                velX = speed + 2048;

                velY = 0;

                return;

            }

            if (Game.isKeyHeld(16388)) {

                velX = speed;

                velY = -2048;

                // With animation 25 pressing up returns the player to the spawn point instead of
                // moving.
                if (animId == 25) {

                    Game.player.posX = Game.spawnPoint.posX;

                    Game.player.posY = Game.spawnPoint.posY;

                    velY = 0;

                    return;

                }

            } else if (Game.isKeyHeld(33024)) {

                velX = speed;

                velY = 2048;

                return;

            }

        } else {

            velX = speed;

            velY = 0;

            return;

        }

    }

    private boolean updateChase() {

        canMove = canJump = true;

        if (hanging && hangTarget != null) {

            changeAnim(24);

            // Climbing starts once the actor hangs at least 6 units below the target's top; until
            // then the actor is held 20 units below it.
            if (bounds[1] >= hangTarget.bounds[1] + 6) {

                climbing = true;

            } else if (!climbing) {

                posY = hangTarget.bounds[1] + 20;

            }

            // The first press in the other direction only turns the actor; movement starts on the
            // next frame facing that way.
            if (Game.isKeyPressed(4112) || Game.isKeyHeld(4112)) {

                if (facingLeft) {

                    velX = -512;

                } else {

                    facingLeft = true;

                }

            } else if (Game.isKeyPressed(8256) || Game.isKeyHeld(8256)) {

                if (!facingLeft) {

                    velX = 512;

                } else {

                    facingLeft = false;

                }

            } else {

                velX = 0;

            }

            if (climbing) {

                // Climbing above the target's top ends climbing and drops the actor back to 30
                // units below it.
                if (bounds[1] < hangTarget.bounds[1]) {

                    climbing = false;

                    posY = hangTarget.bounds[1] + 30;

                } else if (Game.isKeyPressed(16388) || Game.isKeyHeld(16388)) {

                    velY = -768;

                } else if (Game.isKeyPressed(33024) || Game.isKeyHeld(33024)) {

                    velY = 768;

                } else {

                    // With no vertical key the actor drifts upward, with speed held at 896 once
                    // its magnitude reaches that value.
                    accelY = -256;

                    if (abs(velY) >= 896) {

                        velY = -896;

                    }

                }

            } else {

                return true;

            }

            return true;

        }

        return false;

    }

    private boolean accumulateHold(int key) {

        if (Game.isKeyPressed(key)) {

            // Each press adds 8 and each other frame takes 1, floored at 0; five presses close
            // together (40) report a held input.
            holdCounter += 8;

        } else {

            holdCounter--;

        }

        if (holdCounter < 0) {

            holdCounter = 0;

        }

        if (holdCounter >= 40) {

            return true;

        }

        return false;

    }

    private void checkCollision() {

        // Scroll mode 3 keeps the player at least 33 units below the camera top within the active
        // zone; mode 2 clamps X to the zone's sides.
        if (Game.activeZone == this && Game.scrollModes[Game.stageIndex] == 3) {

            if (Game.player.posY -  33  <= Game.camera[1]) {

                Game.player.posY = Game.camera[1] + 33;

            } else if (Game.player.bounds[3] > bounds[3]) {

                Game.player.posY = Game.camera[3];

            }

        }

        if (Game.activeZone == this && Game.scrollModes[Game.stageIndex] == 2) {

            if (Game.player.posX <= bounds[0]) {

                Game.player.posX = bounds[0] ;

            } else if (Game.player.posX > bounds[2]) {

                Game.player.posX = bounds[2];

            }

        }

        if  (pointInRect(Game.player.posX, Game.player.posY, bounds)) {

            Game.enterZone(this);

            // Zone edges are copied only while the zone is not locked, so a locked zone keeps its
            // earlier limits.
            if (!Game.zoneLocked) {

                Game.zoneLeft = bounds[0];

                Game.zoneRight = bounds[2];

                Game.zoneTop = bounds[1];

                Game.zoneBottom = bounds[3];

            }

        } else {

            return;

        }

    }

    private void updateEnemyAi() {

        if (linkedId != -1 && linked == null) {

            setLinked(Game.findActor(linkedId));

            // Flag 0x200 on the linked actor is copied to this one when the link is made.
            if (linked != null && (linked.flags & 0x200) != 0) {

                flags |=  0x200;

            }

        }

        switch (state) {

            case 3 -> {

                // A kind-52 linked actor is set to 103 and dropped before the link is cleared, so
                // it is not left attached to a reset actor.
                if (linked != null && linked.kind == 52) {

                    linked.setState(103);

                    linked.drop(true, true);

                    setLinked((Actor) null);

                }

                reset(true);

                if (actionTimer < 0) {

                    remove();

                }

                return;

            }

            case 0 -> {

                int type = subType();

                if (linked == null && type == 2) {

                    spawnProjectile(dirToPlayer(2), 4);

                }

                // Subtype picks the attack pattern when the player enters the trigger area;
                // subtype 10 instead starts when the camera reaches it.
                if (intersects(Game.player.bounds, triggerBounds)) {

                    switch (type) {

                        case 0 -> setState(101);

                        case 2 -> setState(112);

                        case 3 -> setState(116);

                        case 6 -> {

                            setState(138);

                            anchorX = posX;

                            anchorY = posY;

                            // Sweep direction 2 moves left, 1 moves right; flag 0x10 stays set for
                            // the length of the sweep.
                            sweepDir = facingLeft ? 2 : 1;

                            flags |= 0x10;

                        }

                        default -> {
                        }

                    }

                } else if (type == 10 && intersects(Game.camera, triggerBounds)) {

                    setState(132);

                }

            }

            case 2 -> {

                updatePhaseTimer();

                if (isAnimFinished()) {

                    int type;

                    switch (type = subType()) {

                        case 0 -> setState(101);

                        case 2 -> setState(112);

                        case 3 -> setState(116);

                        case 6 -> {

                            anchorX = posX;

                            anchorY = posY;

                            setState(138);

                        }

                        default -> {
                        }

                    }

                }

            }

            case 138, 139 -> {

                updatePhaseTimer();

                if (state == 138) {

                    updateAttackBox(flyerAttackBox);

                    if (intersects(Game.player.bounds, attackBox)) {

                        setState(139);

                    }

                } else if (state == 139 && isAnimFinished()) {

                    setState(138);

                }

                velX = sweepDir == 1 ? 512 : -512;

                // Vertical position is a sine wave of the horizontal distance travelled from the
                // anchor, scaled by 10 and shifted right by 8, so the sine result is read as 8-bit
                // fixed point.
                posY = anchorY + (Game.sin(2 * (anchorX - posX)) *  10 >> 8);

                // The sweep ends when the actor leaves the active zone, clearing flag 0x10 and
                // resetting without removal.
                if (!intersects(Game.activeZone.bounds, bounds)) {

                    flags &= ~0x10;

                    reset(false);

                    return;

                }

            }

            case 200 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(102);

                }

            }

            case 101 -> {

                facePlayer();

                // The target sits 3840 fixed units (15 pixels) above the player's origin; velocity
                // is then that offset scaled to length 512, e.g. an offset of (1024, 0) at
                // distance 1024 gives velX 512, velY 0.
                distance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - 3840 - fixedY);

                // A zero distance would divide by zero, so both components fall back to 0 when the
                // actor already sits on the target point.
                velX = distance == 0 ? 0 : (Game.player.fixedX - fixedX) * 512 / distance;

                velY = distance == 0 ? 0 : (Game.player.fixedY - 3840 - fixedY) * 512 / distance;

                updateAttackBox(flyerAttackBox);

                if (intersects(Game.player.bounds, attackBox)) {

                    setState(200);

                }

            }

            case 102 -> {

                if (isAnimFinished()) {

                    setState(103);

                }

            }

            case 103 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(101);

                }

            }

            case 112 -> {

                // Here the aim point is 15360 fixed units (60 pixels) above the player; unlike
                // state 101 the divisions below are only reached when distance > 512, so no zero
                // check is needed.
                distance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - 15360 - fixedY);

                // Within 512 of the target the actor stops; when the player is airborne and riding
                // nothing it flies straight in its facing direction.
                if (distance > 512) {

                    if (!Game.player.onGround && ridden == null) {

                        velX = dirFacing(512);

                        velY = 0;

                    } else {

                        velX = (Game.player.fixedX - fixedX) * 512 / distance;

                        velY = (Game.player.fixedY - 15360 - fixedY) * 512 / distance;

                    }

                    clampSpeed(velX);

                } else {

                    resetVelocity();

                }

                updateAnimCycle();

                if (linked == null) {

                    spawnProjectile(dirToPlayer(2), 4);

                }

                // The attack starts only when close and the animation cycle timer has run out.
                if (distance <= 768 && cycleTimer <= 0) {

                    setState(113);

                }

            }

            case 111 -> {

                distance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - 15360 - fixedY);

                if (distance > 512) {

                    velX = (Game.player.fixedX - fixedX) * 512 / distance;

                    velY = (Game.player.fixedY - 15360 - fixedY) * 512 / distance;

                    clampSpeed(velX);

                } else {

                    resetVelocity();

                }

                updatePhaseTimer();

                if (phaseTimer <= 0 && linked == null) {

                    setState(112);

                }

            }

            case 113 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(114);

                }

            }

            case 114 -> {

                if (isAnimFinished()) {

                    setState(115);

                }

            }

            case 115 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(111);

                }

            }

            case 116 -> {

                // triggered also selects the flight direction here, so after a marker is spawned
                // in state 121 the actor flies left.
                if (triggered) {

                    velX = -512;

                } else {

                    velX = 512;

                }

                velY = -256;

            }

            case 119 -> {

                updatePhaseTimer();

                updateAnimCycle();

                if (phaseTimer <= 0) {

                    setState(120);

                }

            }

            case 120 -> {

                updateAnimCycle();

                if (cycleTimer <= 0) {

                    setState(121);

                }

            }

            case 121 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    // triggered ensures only one marker per actor even though this branch runs
                    // every frame until the animation ends.
                    if (!triggered) {

                        spawnMarker();

                        triggered = true;

                    }

                    if (isAnimFinished()) {

                        setState(122);

                    }

                }

            }

            case 122 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(123);

                }

            }

            case 123 -> {

                if (!intersects(Game.camera, bounds)) {

                    Game.removeActor(this);

                }

                return;

            }

            case 125 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(126);

                }

            }

            case 126 -> {

                if (isAnimFinished()) {

                    setState(127);

                }

            }

            case 127 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(128);

                }

            }

            case 128 -> {

                if (!intersects(Game.camera, bounds)) {

                    Game.removeActor(this);

                    return;

                }

            }

            case 129 -> {

                updatePhaseTimer();

                updateAnimCycle();

                if (phaseTimer <= 0) {

                    setState(130);

                }

            }

            case 130 -> {

                updateAnimCycle();

                if (cycleTimer <= 0) {

                    setState(131);

                }

            }

            case 131 -> {

                // Removal also happens 12 units past the left, top or bottom screen edge even if
                // the camera box still overlaps.
                if (!intersects(Game.camera, bounds) || posX < -12 || posY < -12 || posY > Game.screenHeight + 12) {

                    Game.removeActor(this);

                    return;

                }

            }

            case 132 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(133);

                }

            }

            case 133 -> {

                // Removal waits until both this actor and its linked actor are off camera.
                if (!intersects(Game.camera, bounds) && (linked == null || (linked != null &&

                        !intersects(Game.camera, linked.bounds)))) {

                    if (linked != null) {

                        Game.removeActor(linked);

                        setLinked((Actor) null);

                    }

                    reset(false);

                    return;

                }

            }

            case 135 -> {

                updatePhaseTimer();

                velX = sweepDir == 1 ? 768 : -768;

                // Same wave as state 138 but measured from the camera edge the actor starts on
                // (left edge when sweeping right) with amplitude 30.
                posY = anchorY + (Game.sin(2 * (Game.camera[sweepDir == 1 ? 0 : 2] - posX)) * 30 >> 8);

                if (phaseTimer <= 0 && !intersects(Game.camera, bounds)) {

                    Game.removeActor(this);

                    return;

                }

            }

            default -> {
            }

        }

        if (updateCommon()) {

            return;

        }

        int currentType;

        // In scroll mode 3 these subtypes are flagged while no actor is locked.
        if (3 == Game.scrollModes[Game.stageIndex] && ((currentType = subType()) >= 11 || currentType == 10 && state == 133
                || currentType == 5 || currentType == 6) && lockedActor == null) {

            flagged = true;

        }

        if (linked != null) {

            if (linked.kind == 16 && linked.state == 101) {

                placeRelative(linked, 2, 4);

            } else if (linked.kind == 52) {

                placeRelative(linked, 2, 13);

            }

        }

        if (hitByHero()) {

            return;

        }

        if (subType() != 10) {

            attackNow();

        }

        // Contact damage applies to subtypes 0, 1, 5 and 6 on body or hit-box contact, or in
        // scroll mode 3 on body contact for any subtype but 10.
        if ((subType() == 0 || subType() == 1 || subType() == 5 || subType() == 6)
                && (intersects(Game.player.bounds, bounds) || intersects(Game.player.bounds, hitBounds))
                && !touchesPlayer() ||

                3 == Game.scrollModes[Game.stageIndex] && subType() != 10 && intersects(Game.player.bounds, bounds)) {

            Game.player.applyDamage(4, damageFor(1), 0, this);

        }

        if (actionTimer < 0) {

            if (linked != null && !linked.dead) {

                linked.release();

            }

        }

    }

    private void remove() {

        // The holder is stored in a static field, so it stays set after this actor is removed.
        holder = Game.findHolder(this);

        if (holder != null) {

            holder.linked = null;

            if (linked != null) {

                linked.flags &=  ~0x100;

            }

        }

        Game.removeActor(this);

    }

    private void updateMoveAi() {

        if (linkedId != -1 && linked == null) {

            setLinked(Game.findActor(linkedId));

            if (linked != null && (linked.flags & 0x200) != 0) {

                flags |= 0x200;

            }

            // Flag 0x20 marks the linked actor as carried; it is cleared again when the link is
            // dropped in state 3.
            if (linked != null) {

                linked.flags |= 0x20;

            }

        }

        switch (state) {

            case 3 -> {

                if (linked != null) {

                    if (linked.kind == 52) {

                        linked.flags &= ~0x20;

                        linked.setState(103);

                        linked.drop(true, true);

                        setLinked((Actor) null);

                    } else if (linked.kind == 16) {

                        launch(0, 0);

                    }

                }

                reset(true);

                return;

            }

            case 0 -> {

                    if (linked == null) {

                        spawnProjectile(dirToPlayer(3), -23);

                    }

                    int type = subType();

                    if (intersects(Game.player.bounds, triggerBounds)) {

                        switch (type) {

                            case 0 -> setState(101);

                            case 1 -> setState(105);

                            case 2 -> setState(108);

                            default -> {
                            }

                        }

                    }

            }

            case 1 -> {

                    accelY = 320;

                    if (onGround) {

                        int type;

                        switch (type = subType()) {

                            case 0 -> setState(101);

                            case 1 -> setState(linked != null ? 105 : 107);

                            case 2 -> setState(108);

                            default -> {
                            }

                        }

                    }

            }

            case 2 -> {

                updatePhaseTimer();

                if (isAnimFinished()) {

                    int type;

                    switch (type = subType()) {

                        case 0 -> setState(101);

                        case 1 -> setState(linked != null ? 105 : 107);

                        case 2 -> setState(108);

                        default -> {
                        }

                    }

                }

            }

            case 108 -> {

                velX = triggered ? -512 : 512;

                if (hitWallLeft || hitWallRight) {

                    setState(109);

                }

            }

            case 106 -> {

                if (isAnimFinished()) {

                    // cycleTimer holds the horizontal launch speed set in state 105 before this
                    // state.
                    launch(cycleTimer, -2048);

                    setState(107);

                }

            }

            case 107 -> {

                aimAtPlayer();

                updatePhaseTimer();

                if (linked == null && phaseTimer <= 0) {

                    spawnProjectile(dirToPlayer(3), -23);

                    setState(105);

                }

            }

            case 105 -> {

                if (linked == null) {

                    spawnProjectile(dirToPlayer(3), -23);

                }

                aimAtPlayer();

                int x = this.fixedX + (dirFacing(3) << 8);

               // Heights are negated for both points so the intercept math works with y growing
               // upward; -fixedY - -5888 is the launch point 5888 fixed units (23 pixels at 256
               // per pixel) above this actor.
               int intercept = computeIntercept(x , -fixedY - -5888, Game.player.fixedX, -Game.player.fixedY, 2048, -512);

                if (linked != null && linked.kind == 16 && linked.state == 101 && intercept != 0) {

                    // Too far (over 1280) the actor steps toward the player; too near (under 512)
                    // it backs away until phaseTimer runs out; otherwise it launches at the
                    // computed intercept.
                    if (abs(intercept) > 1280) {

                        velX = dirToPlayer(256);

                        changeAnim(10);

                    } else if (abs(intercept) < 512) {

                        velX = -dirToPlayer(256);

                        changeAnim(11);

                        updatePhaseTimer();

                        if (phaseTimer <= 0) {

                            // The launch speed falls back to a fixed 512 toward the facing side
                            // when backing away times out.
                            cycleTimer = facingLeft ? -512 : 512;

                            if (linked != null && linked.kind == 16 && linked.state == 101) {

                                setState(106);

                            }

                        }

                    } else {

                        cycleTimer = intercept;

                        setState(106);

                    }

                }

            }

            case 101 -> {

                velX = dirFacing(512);

                clampSpeed(512);

                updateAttackBox(walkerAttackBox);

                if (intersects(Game.player.bounds, attackBox)) {

                    setState(102);

                }

            }

            case 102 -> {

                if (isAnimFinished()) {

                    changeAnim(12);

                }

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(103);

                }

            }

            case 103 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(104);

                }

            }

            case 104 -> {

                updatePhaseTimer();

                if (phaseTimer <= 0) {

                    setState(101);

                }

            }

            default -> {
            }

        }

        if (updateCommon()) {

            return;

        }

        if (velX != 0) {

            resolveCollisions();

        }

        if (linked != null) {

            if (linked.kind == 16 && linked.state == 101) {

                placeRelative(linked, 3, -23);

            } else if (linked.kind == 52) {

                placeRelative(linked, 3, -18);

            }

        }

        // Gravity-style settling applies while airborne or when moving with mode 1; grounded
        // actors settle without it.
        if (state != 0 && moveMode() == 1) {

            settleMotion(true);

        } else if (onGround) {

            settleMotion(false);

        } else {

            settleMotion(true);

        }

        // Subtype 0 is used up on touching the player: it releases its parent and resets before
        // any damage check.
        if (subType() == 0 && intersects(Game.player.bounds, bounds)) {

            releaseParent();

            reset(true);

            return;

        }

        if (hitByHero()) {

            return;

        }

        // Contact damage applies only on frames when no attack is made.
        if (!attackNow() && intersects(Game.player.bounds, hitBounds)) {

            Game.player.applyDamage(4, damageFor(1), 0, this);

        }

    }

}
