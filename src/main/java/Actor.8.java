public final class Actor {
    public int primaryParam;
    public int secondaryParam;
    public int flags;
    public static int activeIndex = -1;
    public int animId = -1;
    public int queuedAnimId = -1;
    public int originX;
    public int originY;
    public int[] bounds;
    public int[] hitBox;
    public int[] attackBox;
    public int[] triggerBox;
    public boolean visible;
    public Actor effectActor;
    public Actor childActor;
    public Actor firstLink;
    public Actor secondLink;
    public Actor thirdLink;
    public Actor markerActor;
    public Actor auraActor;
    public Actor labelActor;
    public int offsetX;
    public int offsetY;
    public int sizeW;
    public int sizeH;
    public int extentX;
    public int extentY;
    public static Actor orbitCenter;
    public static int orbitGraphicId;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean activated;
    public boolean landed;
    public Actor ridingOn;
    public Actor rider;
    public static int sharedCount;
    public int homeOffsetX = 0;
    public int homeY = 0;
    public int extraCounter;
    public boolean facingLeft;
    public int kind;
    public int layer;
    public int state;
    public int graphicId;
    public int phaseIndex;
    public int targetX;
    public int spawnCount;
    public int auxOffset;
    public int loopCount;
    public int timer;
    public int secondaryTimer;
    public int stage;
    public int cooldown;
    public int spawnType;
    public int spawnParam;
    public int[] senseBox;
    public int entrySide;
    public int variantIndex;
    private static int[] probeBox;
    public static Actor currentCarrier;
    public static Actor lastSpawned;
    public static Actor[] orbiters;
    public static Actor[] secondaryGroup;
    public static Actor[] tertiaryGroup;
    public static Actor[] reserveGroup;
    public static int groupCount;
    static int groupIndex;
    static final int[] captureData;
    static final int[] holdData;
    static final int[] breakFreeData;
    public static boolean captureActive;
    public static int sharedTimer;
    public static boolean overlayActive;
    public static int[] sharedBox;
    public static boolean holdFlag;
    public static boolean pauseFlag;
    public static boolean skipFlag;
    public static int globalTimer;
    public static int tickCount;
    static int frameCount;
    private int tileBelow;
    private int tileBelowNext;
    private int tileLeft;
    private int tileRight;
    public boolean onGround;
    public static boolean frozen;
    public boolean onCarrier = false;
    public Actor carrier;
    public static int holdCounter;
    public static final int[] senseOffsets;
    public static final int[] grabOffsets;
    private int distance;
    public static boolean silentRemoval;
    private static int chargeSpeed;
    public static int[] tempBox;
    private boolean attackTriggered;
    static final int[] spawnTypes;

    /**
     * Per-frame update for a carrier-aware walker. Order matters: the carrier probe runs before
     * tickMotion so onGround is already set, the state switch runs before movement, and
     * updateRiders runs last so riders follow this actor's final bounds.
     */
    private void updatePlatform() {
        // look for a carrier (kind 42) directly beneath this actor
        if (state != 5 && state != 6 && state != 7 || carrier == null) {
            onCarrier = false;
            carrier = null;
            for (int i = 0; i < Game.actorCount; i++) {
                Actor other;
                if ((other = Game.actors[i]) != null && other.kind == 42) {
                    probeBox[0] = other.bounds[0];
                    probeBox[2] = other.bounds[2];
                    // The probe box is the carrier's bounds raised 2 pixels at the top, so an
                    // actor standing just above the carrier still counts as touching it.
                    probeBox[1] = other.bounds[1] - 2;
                    probeBox[3] = other.bounds[3];
                    if (intersects(bounds, probeBox)) {
                        onCarrier = true;
                        carrier = other;
                        onGround = true;
                        // Only the first kind-42 actor found in Game.actors becomes the carrier.
                        break;
                    }
                }
            }
        }
        tickMotion(440);
        // Treat a null firstLink as belonging to the current room; the check at the end removes
        // the actor once firstLink no longer equals Game.room.
        if (firstLink == null) {
            firstLink = Game.room;
        }
        updateSensors();
        switch (state) {
            case 0:
                if (intersects(Game.player.bounds, triggerBox)) {
                    setState(101);
                }
                break;
            case 1:
                accelY = 320;
                // Caps the falling speed at 2560 per tick while gravity is 320.
                if (velY > 2560) {
                    velY = 2560;
                }
                if (onGround) {
                    stopMovement();
                    // Only animation 2 goes on to the landed state 104. Any other animation
                    // returns to the chase state 101.
                    if (animId != 2) {
                        setState(101);
                        break;
                    }
                    setState(104);
                }
                break;
            case 2:
                tickTimer();
                if (isAnimationDone()) {
                    if (animId != 2 && animId != 3) {
                        setState(101);
                        break;
                    }
                    // After the animation ends, animations 2 and 3 settle into the carrier (105)
                    // or the ground (104); any other animation resumes chasing.
                    setState(onCarrier ? 105 : 104);
                }
                break;
            case 3:
                // States 3 and 107 are terminal. They drop any rider and clear the shared
                // currentCarrier before destroy, so no other actor keeps a reference to this one.
                if (rider != null) {
                    rider.ridingOn = null;
                    rider = null;
                }
                if (currentCarrier == this) {
                    currentCarrier = null;
                }
                destroy(true);
                return;
            case 101:
                approachPlayer(256);
                velX = horizontalChase(256);
                computeSenseBox(senseOffsets);
                // secondaryTimer works as a cooldown; an attack starts only after it has run out.
                if (secondaryTimer <= 0 && intersects(Game.player.bounds, senseBox)) {
                    setState(102);
                }
                break;
            case 102:
                if (secondaryTimer <= 0) {
                    // attackTriggered keeps startAttack to one call per entry into state 102.
                    if (!attackTriggered) {
                        startAttack();
                        attackTriggered = true;
                    }
                    if (isAnimationDone()) {
                        setState(103);
                        // The 3500 cooldown is set here and checked again in states 101 and 102.
                        secondaryTimer = 3500;
                    }
                }
                break;
            case 103:
                tickTimer();
                if (timer <= 0) {
                    setState(101);
                }
                break;
            case 104:
                if (onGround) {
                    landed = true;
                }
                if (onCarrier) {
                    setState(105);
                }
                break;
            case 105:
                // Sinks until 30 pixels below the carrier's top edge, then holds that depth in
                // state 106.
                if (carrier != null && posY >= carrier.bounds[1] + 30) {
                    posY = carrier.bounds[1] + 30;
                    setState(106);
                }
                break;
            case 106:
                tickTimer();
                if (isTouched(1, bounds)) {
                    // Touching the actor kicks it away from the player at 768. The opposite
                    // auxOffset of 64 then decelerates it back toward zero.
                    velX = Game.player.posX < posX ? 768 : -768;
                    auxOffset = velX > 0 ? -64 : 64;
                }
                // When approachZero reports that velX has reached zero, the deceleration stops;
                // otherwise auxOffset keeps being applied as acceleration.
                if (approachZero(velX, auxOffset)) {
                    velX = 0;
                } else {
                    accelX = auxOffset;
                }
                if (carrier != null) {
                    posY = carrier.bounds[1] + 30;
                }
                break;
            case 107:
                if (rider != null) {
                    rider.ridingOn = null;
                    rider = null;
                }
                if (currentCarrier == this) {
                    currentCarrier = null;
                }
                destroy(true);
                return;
            default:
                break;
        }
        // checkRemoved may have deleted this actor during the switch, so nothing below may touch
        // it in that case.
        if (checkRemoved()) {
            return;
        }
        // A touch outside the carrier states forces a drop into 104 or 105 and starts a 500
        // cooldown. Movement is skipped for that frame.
        if (isTouched(1, bounds) && state != 104 && state != 105 && state != 106) {
            setState(onCarrier ? 105 : 104);
            cooldown = 500;
        } else {
            updateMovement();
        }
        // State 107 may be set inside updateMovement, and that path returns before physics runs.
        if (state == 107) {
            return;
        }
        snapToCarrier();
        if (state == 104 || state == 105 || state == 106) {
            alignBox(0, bounds);
        }
        // Falling is allowed only when the actor is free (no carrier, no ride), not idle in state
        // 0, and groundState reports 1. An actor riding another never falls off an edge.
        if (!onCarrier && ridingOn == null) {
            if (state != 0 && groundState() == 1) {
                applyGroundPhysics(true);
            } else {
                applyGroundPhysics(false);
            }
        } else if (!onCarrier) {
            applyGroundPhysics(false);
        }
        resolveCollisions();
        updateRiders();
        if (firstLink != Game.room) {
            destroy(false);
        }
    }

    /**
     * Keeps an actor on its carrier glued to the carrier's top edge. State 106 sits 30 pixels
     * lower with a bob, and states 105, 2 and 107 keep their own posY.
     */
    public final void snapToCarrier() {
        if (onCarrier) {
            if (state == 106) {
                // bob up and down while sitting in the carrier
                int phase;
                // -timer/500 % 4 steps 0,1,2,3 as timer counts down by 500s. It folds to 0,1,2,1,
                // and after the decrement gives a bob of -1,0,1,0 pixels. For example, timer =
                // -1200 gives phase 2, bob 1. The negation assumes timer goes below zero; a
                // positive timer gives a non-positive phase.
                int bob = (phase = -timer / 500 % 4) < 2 ? phase : 4 - phase;
                bob--;
                posY = carrier.bounds[1] + 30 + bob;
            } else if (state != 105 && state != 2 && state != 107) {
                posY = carrier.bounds[1];
            }
            applyPosition(true, false);
        }
    }

    /**
     * Keeps riders standing on this actor. Each rider is placed 1 pixel above this actor's top
     * edge. It is detached when its bounds, stretched 1 pixel down, no longer overlap.
     */
    public final void updateRiders() {
        updateBounds();
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            if ((other = Game.actors[i]) != null && other != this) {
                other.updateBounds();
                if (other.ridingOn == this) {
                    other.posY = bounds[1] - 1;
                    other.onGround = true;
                    tempBox[1] = other.bounds[1];
                    tempBox[0] = other.bounds[0];
                    tempBox[3] = other.bounds[3] + 1;
                    // A kind-14 actor bobbing in state 106 can move away by up to a pixel, so the
                    // check box gets one more pixel of reach.
                    if (kind == 14 && state == 106) {
                        tempBox[3]++;
                    }
                    tempBox[2] = other.bounds[2];
                    // Both links are cleared together; ridingOn and rider are meant to stay
                    // paired.
                    if (!intersects(bounds, tempBox)) {
                        other.ridingOn = null;
                        rider = null;
                    }
                }
            }
        }
    }

    /**
     * Minion spawner state machine. State 101 waits on timer and spawns minions by variant, 102
     * and 103 pace the waves, 104 releases the minions, and 105 waits for cleanup.
     */
    private void updateSpawner() {
        switch (state) {
            case 0:
                if (intersects(Game.viewBox, triggerBox)) {
                    spawnCount = 0;
                    setState(101);
                    return;
                }
                break;
            case 101:
                {
                    // chargeSpeed is stored in whole units. The shift by 8 turns it into the 1/256
                    // fixed-point units that velocities use.
                    velX = chargeSpeed << 8;
                    int variant = getVariant();
                    timer -= Game.frameDelta;
                    if (timer < 0) {
                        // Variants 11 and 13 spawn all three minions at once with staggered
                        // timers. Variants 12, 14 and 15 spawn one minion per pass, with 102
                        // pacing the passes.
                        switch (variant) {
                            case 11:
                                firstLink = spawnMinion(spawnType, targetX);
                                secondLink = spawnMinion(spawnType, targetX);
                                thirdLink = spawnMinion(spawnType, targetX);
                                firstLink.timer = 900;
                                secondLink.timer = 650;
                                thirdLink.timer = 400;
                                firstLink.secondaryTimer = 1100;
                                secondLink.secondaryTimer = 1100;
                                thirdLink.secondaryTimer = 1100;
                                setState(105);
                                break;
                            case 12:
                            case 14:
                            case 15:
                                // spawnCount selects which link slot the new minion fills. After
                                // three spawns, state 102 moves on to 103.
                                if (spawnCount == 0) {
                                    firstLink = spawnMinion(spawnType, targetX);
                                } else if (spawnCount == 1) {
                                    secondLink = spawnMinion(spawnType, targetX);
                                } else if (spawnCount == 2) {
                                    thirdLink = spawnMinion(spawnType, targetX);
                                }
                                spawnCount++;
                                setState(102);
                                break;
                            case 13:
                                firstLink = spawnMinion(spawnType, targetX);
                                secondLink = spawnMinion(spawnType, targetX);
                                thirdLink = spawnMinion(spawnType, targetX);
                                firstLink.timer = 200;
                                secondLink.timer = 200;
                                thirdLink.timer = 200;
                                firstLink.secondaryTimer = 450;
                                secondLink.secondaryTimer = 650;
                                thirdLink.secondaryTimer = 850;
                                setState(105);
                                break;
                            default:
                                break;
                        }
                        // This returns even for an unlisted variant, so state 101 repeats until
                        // the variant matches.
                        return;
                    }
                    break;
                }
            case 102:
                if (spawnCount >= 3) {
                    setState(103);
                    return;
                }
                tickTimer();
                if (timer <= 0) {
                    setState(101);
                    return;
                }
                break;
            case 103:
                tickTimer();
                if (timer <= 0) {
                    setState(104);
                    return;
                }
                break;
            case 104:
                {
                    switch (getVariant()) {
                        case 12:
                            if (firstLink != null) {
                                firstLink.setState(125);
                            }
                            if (secondLink != null) {
                                secondLink.setState(125);
                            }
                            if (thirdLink != null) {
                                thirdLink.setState(125);
                            }
                            setState(105);
                            break;
                        case 14:
                        case 15:
                            setState(105);
                            break;
                        default:
                            break;
                    }
                    // For variants other than 12, 14 and 15, state 104 does nothing and repeats
                    // every frame.
                    return;
                }
            case 105:
                // A spawner in state 105 with no child removes itself immediately.
                if (childActor == null) {
                    Game.removeActor(this);
                    return;
                }
                // Cleanup runs once any link is missing or on screen, or has flag 0x400 set. The
                // flag checks run only when all three links exist and are off screen, so they
                // never dereference null.
                if (!isMissingOrOnScreen(firstLink) && !isMissingOrOnScreen(secondLink) && !isMissingOrOnScreen(thirdLink)
                        && (firstLink.flags & 0x400) == 0 && (secondLink.flags & 0x400) == 0 && (thirdLink.flags & 0x400) == 0) {
                    break;
                }
                removeWithChild();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the child before this actor. The child reference is cleared in between so nothing
     * points at a removed actor.
     */
    public final void removeWithChild() {
        Game.removeActor(childActor);
        setChild((Actor) null);
        Game.removeActor(this);
    }

    /**
     * A missing actor counts as on screen, so a destroyed minion triggers the spawner's cleanup.
     */
    private boolean isMissingOrOnScreen(Actor other) {
        if (other != null) {
            return intersects(other.bounds, Game.viewBox);
        }
        return true;
    }

    // side: 1 = left edge, 2 = right edge, 4 = top edge, 8 = bottom edge of the view
    private Actor spawnMinion(int type, int side) {
        // spawn stores its result in lastSpawned. It is copied into a local because setState in
        // the switch below may spawn again and overwrite it.
        spawn(2, 2, 0, 0, 0, 0, false);
        lastSpawned.spawnType = type;
        lastSpawned.spawnParam = spawnParam;
        lastSpawned.graphicId = lastSpawned.statValue(0);
        lastSpawned.entrySide = side;
        switch (side) {
            case 1:
                lastSpawned.facingLeft = false;
                // Places the minion just past the view's left edge by its own width, so it walks
                // in from off screen. Side 2 mirrors this on the right edge.
                lastSpawned.posX = Game.viewBox[0] + lastSpawned.bounds[0] - lastSpawned.bounds[2];
                break;
            case 2:
                lastSpawned.facingLeft = true;
                lastSpawned.posX = Game.viewBox[2] + lastSpawned.bounds[2] - lastSpawned.bounds[0];
                break;
            case 4:
                lastSpawned.facingLeft = facingLeft;
                lastSpawned.posY = Game.viewBox[1] + 4;
                break;
            case 8:
                lastSpawned.facingLeft = facingLeft;
                lastSpawned.posY = Game.viewBox[3] + lastSpawned.bounds[3] - lastSpawned.bounds[1] - 4;
                break;
            default:
                break;
        }
        lastSpawned.layer = 81;
        Actor spawned = lastSpawned;
        switch (lastSpawned.getVariant()) {
            case 11:
                lastSpawned.setState(119);
                lastSpawned.variantIndex = 0;
                break;
            case 12:
                lastSpawned.setState(124);
                break;
            case 13:
                lastSpawned.setState(129);
                lastSpawned.variantIndex = 0;
                break;
            case 15:
                lastSpawned.setState(135);
                break;
            default:
                break;
        }
        return spawned;
    }

    /**
     * Edge handling. A blocked or missing tile ahead (id below 15) either stops horizontal motion
     * or, when allowFall is true, starts a fall. Slope tiles 16 to 21 are exempt.
     */
    private void applyGroundPhysics(boolean allowFall) {
        if (Game.player != this) {
            applyPosition(true, true);
        }
        int onSlope;
        // Snapping to the floor applies only to a riding actor that is moving down onto a solid
        // tile and is not on a slope.
        if ((onSlope = tileBelow >= 16 && tileBelow <= 21 ? 1 : 0) == 0 && velY > 0 && tileBelow >= 15 && ridingOn != null) {
            snapToFloor();
        }
        probeTiles();
        if (onSlope == 0 && (velX < 0 && tileLeft < 15 || velX > 0 && tileRight < 15) && ridingOn == null) {
            if (!allowFall) {
                velX = 0;
            } else if (!onGround) {
                startFalling(velY);
            }
        }
        // An actor that is not moving vertically, not grounded and not riding starts to fall at
        // its current velY (zero).
        if (velY == 0 && !onGround && ridingOn == null) {
            startFalling(velY);
        }
    }

    private void snapToFloor() {
        // tiles are 12 pixels high
        posY = (bounds[3] + 1) / 12 * 12;
        posY--;
        // When the tile under the actor is open but the next one is solid (24 or more), the actor
        // drops a further row.
        if (tileBelow < 24 && tileBelow != 15 && tileBelowNext >= 24) {
            posY += 12;
        }
        velY = 0;
        velX = 0;
    }

    public final boolean isPlatformKind() {
        if (kind != 2 && kind != 3 && kind != 1 && kind != 14 && kind != 70) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether this actor can take a hit. Flag 0x4000 and states 3, 5, 6 and 7 always make
     * it immune; beyond that, each kind has its own window.
     */
    public final boolean isVulnerable() {
        if ((0x4000 & flags) != 0) {
            return false;
        }
        if (state != 5 && state != 6 && state != 7 && state != 3) {
            if (state == 0 && kind == 1 && stage >= 4) {
                return false;
            }
            if (kind != 2 && kind != 3 && kind != 14 && kind != 13) {
                if (kind == 1) {
                    return true;
                }
                if (kind == 90 && state >= 105 && state < 124) {
                    return true;
                }
                if (kind == 100 && (state == 104 || state == 103)) {
                    return true;
                }
                if (kind == 70 && state == 103 && !attackTriggered) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean isPushableKind() {
        if (kind != 2 && kind != 3 && kind != 1 && kind != 14 && kind != 70) {
            return false;
        }
        return true;
    }

    private void startFalling(int speed) {
        if (Game.player != this) {
            setAnimationFlags(animId, 32);
        }
        velY = speed;
        accelY = 320;
        if (Game.player != this && state != 2) {
            setState(1);
        }
    }

    private void clampToArea() {
        // Applies to platform-like kinds that have bounds, and to kind 0 while animation 8 or 9
        // plays.
        if (isPlatformKind() && bounds != null || kind == 0 && (animId == 8 || animId == 9)) {
            if (Game.room == null) {
                return;
            }
            // Kind 2 variants 3, 5 and 6 are removed rather than clamped once they leave the room.
            // Variant 3 removes itself together with its child under silentRemoval, which is set
            // only for that call.
            if (kind == 2 && (getVariant() == 3 || getVariant() == 5 || getVariant() == 6)) {
                if (!intersects(bounds, Game.room.bounds)) {
                    if (getVariant() == 3) {
                        silentRemoval = true;
                        removeWithChild();
                        silentRemoval = false;
                        return;
                    }
                    destroy(false);
                }
                return;
            }
            // Keeps a 12-pixel margin inside the room bounds. Velocity is zeroed only when it
            // points further outward.
            tempBox[0] = Game.room.bounds[0] + 12;
            tempBox[2] = Game.room.bounds[2] - 12;
            tempBox[1] = Game.room.bounds[1] + 12;
            tempBox[3] = Game.room.bounds[3] - 12;
            if (tempBox[0] > bounds[0] && velX <= 0) {
                velX = 0;
            }
            if (tempBox[2] < bounds[2] && velX >= 0) {
                velX = 0;
            }
            if (tempBox[1] > bounds[1] && velY <= 0) {
                velY = 0;
            }
            if (tempBox[3] < bounds[3] && velY >= 0) {
                velY = 0;
            }
        }
    }

    public final void spawnMarker() {
        if (!overlayActive) {
            return;
        }
        spawn(61, 33, 12 + spawnCount, 0, 0, 101, false);
        updateBounds();
        lastSpawned.posX = posX + 0;
        lastSpawned.posY = posY - 2;
        lastSpawned.customData = new int[10];
        lastSpawned.layer = 319;
        spawnCount++;
        // Only one marker exists at a time; the old one is removed before the new one is stored.
        if (markerActor != null) {
            Game.removeActor(markerActor);
            markerActor = null;
        }
        markerActor = lastSpawned;
    }

    /**
     * Boss state machine. Variant 0 fires three projectiles and leaves. Variant 1 cycles through
     * dashes (108 to 111), an orbiter ring (112 to 120) and a grab window (121 to 128).
     */
    private void updateBoss() {
        switch (state) {
            case 0:
                if (intersects(Game.viewBox, triggerBox)) {
                    phaseIndex = 0;
                    activated = true;
                    switch (getVariant()) {
                        case 0:
                            setState(101);
                            break;
                        case 1:
                            setState(105);
                            loopCount = 0;
                            homeOffsetX = posX - Game.viewBox[0];
                            homeY = posY;
                            // Variant 1 publishes itself as orbitCenter, which updateOrbiter reads
                            // every frame, so this has to be set before any orbiter is spawned.
                            orbitCenter = this;
                            orbitGraphicId = graphicId;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                Game.triggerEvent(13);
                endEncounter(false);
                break;
            case 101:
                tickTimer();
                if (timer <= 0) {
                    setState(102);
                }
                break;
            case 102:
                tickTimer();
                if (timer <= 0) {
                    // Phases 0, 1 and 2 take their parameter from auxOffset, targetX and
                    // spawnCount in turn. The projectile id alternates 8, 10, 8.
                    loopCount = phaseIndex == 0 ? auxOffset : phaseIndex == 1 ? targetX : spawnCount;
                    fireProjectile(8 + phaseIndex % 2 * 2, Game.viewBox[0] + 80, loopCount, 6);
                    if (++phaseIndex >= 3) {
                        setState(103);
                        break;
                    }
                    timer = 1000;
                }
                break;
            case 103:
                tickTimer();
                if (timer <= 0) {
                    setState(104);
                }
                break;
            case 104:
                if (!intersects(Game.viewBox, bounds)) {
                    Game.removeActor(this);
                    return;
                }
                break;
            case 105:
                tickTimer();
                if (timer <= 0) {
                    setState(106);
                }
                break;
            case 106:
                tickTimer();
                if (timer <= 0) {
                    setState(107);
                    firstLink = spawnMinion(spawnTypes[39], 4);
                    secondLink = spawnMinion(spawnTypes[39], 8);
                    firstLink.facingLeft = true;
                    secondLink.facingLeft = true;
                    firstLink.spawnParam = statValue(2);
                    secondLink.spawnParam = statValue(2);
                    firstLink.timer = 200;
                    secondLink.timer = 200;
                    firstLink.secondaryTimer = 450;
                    secondLink.secondaryTimer = 450;
                    firstLink.flags |= 0x10;
                    secondLink.flags |= 0x10;
                }
                break;
            case 107:
                tickTimer();
                if (timer <= 0) {
                    setState(112);
                }
                break;
            case 108:
                velY = verticalChase(1280);
                // Stops vertical travel 12 pixels inside the room's top edge, or 6 pixels above
                // its bottom. The attack child spawns once the boss stops moving.
                if (velY < 0 && bounds[1] < Game.room.bounds[1] + 12) {
                    velY = 0;
                    posY = Game.room.bounds[1] + (bounds[3] - bounds[1]) + 12;
                } else if (velY > 0 && posY > Game.room.bounds[3] - 6) {
                    velY = 0;
                    posY = Game.room.bounds[3] - 6;
                }
                if (velY == 0) {
                    spawn(-101, 14, 0, 0, 0, 302, false);
                    setChild(lastSpawned);
                    setState(109);
                }
                break;
            case 109:
                tickTimer();
                if (timer <= 0) {
                    Game.removeActor(childActor);
                    spawn(-101, 14, 1, 0, 0, 302, false);
                    setChild(lastSpawned);
                    setState(110);
                }
                break;
            case 110:
                velY = verticalChase(512);
                if (velY < 0 && bounds[1] < Game.room.bounds[1] + 12) {
                    velY = 0;
                    posY = Game.room.bounds[1] + (bounds[3] - bounds[1] + 12);
                } else if (velY > 0 && posY > Game.room.bounds[3] - 6) {
                    velY = 0;
                    posY = Game.room.bounds[3] - 6;
                }
                attach(markerActor, 0, 0);
                if (childActor != null && childActor.isAnimationDone()) {
                    Game.removeActor(childActor);
                    setChild((Actor) null);
                    setState(111);
                }
                break;
            case 111:
                tickTimer();
                if (timer <= 0) {
                    // Two dash loops run before the grab window in state 121 opens.
                    if (++loopCount >= 2) {
                        setState(121);
                        break;
                    }
                    setState(108);
                }
                break;
            case 112:
                tickTimer();
                if (timer <= 0) {
                    setState(113);
                    // Six orbiters are placed 60 degrees apart. Each one stores its slot in
                    // secondaryTimer, which updateOrbiter multiplies by 60 to get its angle.
                    orbiters = new Actor[6];
                    for (int i = 0; i < 6; i++) {
                        orbiters[i] = spawn(-102, 15, 0, 0, -22, 302, false);
                        orbiters[i].flags |= 0x10;
                        orbiters[i].secondaryTimer = i;
                        orbiters[i].timer = 500;
                        orbiters[i].auxOffset = 0;
                        orbiters[i].phaseIndex = statValue(4);
                        orbiters[i].setState(101);
                    }
                }
                break;
            case 113:
                tickTimer();
                if (timer <= 0) {
                    setState(114);
                }
                break;
            case 114:
                targetX = auxOffset + Game.viewBox[0];
                distance = Game.distance(targetX - posX, phaseIndex - posY);
                if (distance > 2) {
                    // Moves toward the target at a fixed speed of 512. The distance == 0 guards
                    // can never be taken, because the branch only runs when distance is above 2.
                    velX = distance == 0 ? 0 : (targetX - posX) * 512 / distance;
                    velY = distance == 0 ? 0 : (phaseIndex - posY) * 512 / distance;
                    break;
                }
                setState(115);
                break;
            case 115:
                tickTimer();
                if (timer <= 0) {
                    setState(116);
                    for (int i = 0; i < 6; i++) {
                        orbiters[i].setState(102);
                    }
                }
                break;
            case 116:
                tickTimer();
                attach(markerActor, 0, 0);
                if (timer <= 0) {
                    setState(117);
                    for (int i = 0; i < 6; i++) {
                        orbiters[i].setState(103);
                    }
                }
                break;
            case 117:
                tickTimer();
                if (timer <= 0) {
                    setState(118);
                }
                break;
            case 118:
                tickTimer();
                if (timer <= 0) {
                    setState(119);
                }
                break;
            case 119:
                targetX = homeOffsetX + Game.viewBox[0];
                distance = Game.distance(targetX - posX, homeY - posY);
                if (distance > 5) {
                    velX = distance == 0 ? 0 : (targetX - posX) * 1280 / distance;
                    velY = distance == 0 ? 0 : (homeY - posY) * 1280 / distance;
                    break;
                }
                stopMovement();
                setState(120);
                // The orbiters are removed only when the boss returns home in state 119; state 120
                // and later assume the array holds nulls.
                for (int i = 0; i < 6; i++) {
                    Game.removeActor(orbiters[i]);
                    orbiters[i] = null;
                }
                break;
            case 120:
                tickTimer();
                if (timer <= 0) {
                    setState(108);
                    loopCount = 0;
                }
                break;
            case 121:
                tickTimer();
                if (timer <= 0) {
                    setState(122);
                    releaseCapture();
                    Game.removeActor(labelActor);
                    labelActor = null;
                    spawnEffect(27, posX - 17, posY - 45);
                    break;
                }
                computeSenseBox(grabOffsets);
                // The grab needs both overlap and a key press. It hands the player over to
                // captureData and starts scene 0.
                if (overlapsBox(senseBox, Game.player.bounds) && Game.isKeyPressed(65568)) {
                    Game.player.capture(captureData);
                    releaseCapture();
                    Game.removeActor(labelActor);
                    labelActor = null;
                    spawnEffect(26, posX - 17, posY - 45);
                    setState(124);
                    triggerScene(0);
                }
                break;
            case 122:
                tickTimer();
                if (timer <= 0) {
                    setState(123);
                }
                break;
            case 123:
                targetX = homeOffsetX + Game.viewBox[0];
                distance = Game.distance(targetX - posX, homeY - posY);
                if (distance > 5) {
                    velX = distance == 0 ? 0 : (targetX - posX) * 1280 / distance;
                    velY = distance == 0 ? 0 : (homeY - posY) * 1280 / distance;
                    break;
                }
                stopMovement();
                setState(105);
                loopCount = 0;
                break;
            case 124:
                // captureActive is cleared outside this method; state 124 waits on it before
                // releasing the player.
                if (!captureActive) {
                    setState(125);
                    Game.player.release(holdData);
                }
                break;
            case 125:
                if (!overlayActive) {
                    setState(126);
                    Game.player.velX = chargeSpeed << 8;
                    triggerScene(1);
                }
                break;
            case 126:
                tickTimer();
                if (timer <= 0) {
                    setState(122);
                    releaseCapture();
                    holdCounter = 0;
                    holdFlag = false;
                    Game.player.setAnimation(0);
                    break;
                }
                // Pressing the button during the hold breaks free before the timer ends and goes
                // to 127. A timeout instead returns the boss to 122.
                if (isButtonPressed(65568)) {
                    holdCounter = 0;
                    holdFlag = false;
                    setState(127);
                    releaseCapture();
                    Game.player.release(breakFreeData);
                }
                break;
            case 127:
                if (!overlayActive) {
                    setState(128);
                    Game.player.velX = chargeSpeed << 8;
                }
                break;
            case 128:
                tickTimer();
                if (timer <= 0) {
                    setState(123);
                    break;
                }
                if (animId == 8 && isAnimationDone()) {
                    setAnimation(6);
                    queueEffect(80, false);
                }
                break;
            default:
                break;
        }
        if (effectActor != null) {
            // While the player is held, the effect follows the player rather than the boss.
            if (state == 126) {
                effectActor.posX = Game.player.posX + 17;
                effectActor.posY = Game.player.posY - 50;
            } else {
                attach(effectActor, -17, -45);
                if ((effectActor.animId == 26 || effectActor.animId == 27) && effectActor.isAnimationDone()) {
                    Game.removeActor(effectActor);
                    effectActor = null;
                }
            }
        }
        if (labelActor != null) {
            attach(labelActor, -17, -5);
        }
        if (markerActor != null) {
            attach(markerActor, 0, -2);
        }
        // The attack child hurts the player only while the dash states 109 and 110 are active.
        if ((state == 109 || state == 110) && childActor != null) {
            attach(childActor, -90, -27);
            childActor.updateBounds();
            if (intersects(Game.player.bounds, bounds) || intersects(Game.player.bounds, childActor.bounds)) {
                Game.player.takeDamage(4, statValue(3), 0, this);
            }
        }
        if (getVariant() == 1) {
            if (state >= 124) {
                // From state 124 on, a hit plays animation 8. When animation 8 finishes it returns
                // to animation 6 and ends the update.
                if (checkHit(false)) {
                    setAnimation(8);
                }
                if (animId == 8 && isAnimationDone()) {
                    setAnimation(6);
                    return;
                }
            } else {
                checkHit(false);
            }
        }
    }

    /**
     * Orbiter motion around orbitCenter. Angles come from the slot (secondaryTimer × 60) plus the
     * auxOffset spin, and the trig results are scaled down by 256.
     */
    public final void updateOrbiter() {
        tickTimer();
        if (state == 101) {
            if (timer >= 0) {
                // spread out from the center while the timer runs
                int radius = (500 - timer) * 25 / 500;
                int angle = secondaryTimer * 60;
                posX = orbitCenter.posX + (radius * Game.cos(angle) >> 8);
                // The ring's center sits 22 pixels above the boss's position.
                posY = orbitCenter.posY + (radius * Game.sin(angle) >> 8) - 22;
            } else {
                posX = orbitCenter.posX + (25 * Game.cos(secondaryTimer * 60 + auxOffset) >> 8);
                posY = orbitCenter.posY + (25 * Game.sin(secondaryTimer * 60 + auxOffset) >> 8) - 22;
                auxOffset += 10;
            }
        } else if (state == 103) {
            // Flies outward along its angle at 1024 and clears flag 0x10 so the orbiter can
            // interact again.
            velX = 1024 * Game.cos(secondaryTimer * 60 + auxOffset) >> 8;
            velY = 1024 * Game.sin(secondaryTimer * 60 + auxOffset) >> 8;
            flags &= ~0x10;
        } else if (state == 110 || state == 111 || state == 112) {
            int radius;
            if (state == 110) {
                if (timer >= 0) {
                    // The radius grows to 30 over 1000 ms of timer, then the orbiter switches to
                    // spinning in 111.
                    radius = 30 * (1000 - timer) / 1000;
                } else {
                    state = 111;
                    radius = 30;
                    orbitCenter.setAnimation(1);
                }
            } else if (state == 111) {
                radius = 30;
                auxOffset += 5;
                targetX += 5;
                // Spins until targetX reaches 180 (36 frames at +5), then holds for 2000 and makes
                // sure a single aura exists.
                if (targetX >= 180) {
                    state = 112;
                    timer = 2000;
                    orbitCenter.setAnimation(3);
                    if (orbitCenter.auraActor == null) {
                        orbitCenter.auraActor = orbitCenter.spawn(16, 3, 4, 0, 0, 302, false);
                    }
                }
            } else if (timer > 0) {
                radius = 30;
            } else {
                orbitCenter.setAnimation(4);
                Game.removeActor(orbitCenter.auraActor);
                orbitCenter.auraActor = null;
                // Once the hold ends, timer goes negative, so the radius widens past 30. For
                // example, timer −100 gives 50.
                radius = 30 - timer / 5;
            }
            // Only slots 0 to 5 are placed on the ring.
            if (secondaryTimer < 6) {
                posX = orbitCenter.posX + (radius * Game.cos(secondaryTimer * 60 + auxOffset) >> 8);
                posY = orbitCenter.posY + (radius * Game.sin(secondaryTimer * 60 + auxOffset) >> 8) - 20;
            }
        }
        if (intersects(Game.player.bounds, bounds)) {
            // phaseIndex holds the damage value given by the boss at spawn time.
            Game.player.takeDamage(4, phaseIndex, 0, this);
        }
    }
}
