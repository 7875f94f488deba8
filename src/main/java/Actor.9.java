public final class Actor {
    public int posX2;
    public int posY2;
    public int flags;
    public static int globalIndex = -1;
    public int animIndex = -1;
    public int queuedAnim = -1;
    public int width;
    public int height;
    // Hit box: left, top, right, bottom
    public int[] bounds;
    public int[] prevBounds;
    public int[] drawBounds;
    public int[] area;
    public int[] cells;
    public boolean active;
    public Animation sprite;
    public Actor owner;
    public Actor next;
    public Actor attacker;
    public Actor attachedLink;
    public Actor auxLink;
    public Actor carrier;
    public Actor badge;
    // Ids of the linked actors, -1 when unused
    public int lifeTime;
    public int attackerId;
    public int attachedId;
    public int stunTimer;
    public int ammo;
    public int ammo2;
    public static Actor current;
    public static int focusAnchor;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean marker;
    public boolean solidTop;
    public boolean solid;
    public boolean blocking;
    public boolean ghost;
    // Target point to aim at
    public int savedX = 0;
    public int savedY = 0;
    public int animFrame2;
    public boolean facingLeft;
    public int uid;
    public int kind;
    public int state;
    public int elapsed;
    public int counter;
    public int baseY;
    public int phase;
    public int animTick;
    public int angle;
    public int anchorX;
    public int timer;
    public int cooldown3;
    public int mode2;
    public int cooldown;
    public int variant;
    public int layer;
    private static int[] tempBounds;
    // Actor created by the last spawnChild call
    public static Actor effectSpawner;
    public static int spawnCount;
    public static Actor[] spawnPool;
    public static Actor[] allies;
    public static Actor[] bullets;
    static final int[] frameTable;
    static final int[] offsetTable;
    static final int[] speedTable;
    static final int[] delayTable;
    static final int[] rangeTable;
    static final int[] scoreTable;
    public static boolean bossActive;
    public static int bossTimer;
    public static int[] bossData;
    public static boolean introShown;
    public static int introStep;
    public static int[] stageData;
    public static int stageIndex;
    public static boolean stageCleared;
    public static final int[] stageTable;
    public static boolean tutorialShown;
    public static boolean ceilingHit;
    public static boolean combatActive;
    public static boolean bossIntro;
    public static int hintIndex;
    public static int hintTimer;
    private int anchorX2;
    private int anchorY;
    public boolean animated;
    public static boolean paused;
    public static boolean triggerActive;
    private int distance;
    public static Actor[] companions;
    private int lowerLimit;

    private void setupLayout(int frame, int x, int y, int cellCount) {
        spawnChild(61, 33, frame, 0, 0, 101, false);
        effectSpawner.posX = x;
        effectSpawner.posY = y;
        getHitBox();
        // The child's own hit box gives its width (angle) and height (baseY). phase is the width
        // divided into twelve parts, for example width 120 gives phase 10.
        effectSpawner.angle = (effectSpawner.bounds[2] - effectSpawner.bounds[0]);
        effectSpawner.phase = (effectSpawner.angle / 12);
        effectSpawner.baseY = (effectSpawner.bounds[3] - effectSpawner.bounds[1]);
        effectSpawner.cells = new int[cellCount];
        effectSpawner.renderDepth = 319;
    }

    private void spawnSlots() {
        int left = this.bounds[0] + 18;
        int top = this.bounds[1] - 18;
        int first = Game.randomInt(1, 6);
        int second = Game.randomInt(1, 6);
        int third = Game.randomInt(1, 6);
        // These loops keep drawing until the three picks are all different. That way each marked
        // slot gets its own height, and every other slot drops to top - 144.
        while (second == first) {
            second = Game.randomInt(1, 6);
        }
        while ((third == first) || (third == second)) {
            third = Game.randomInt(1, 6);
        }
        // Six children are placed 36 apart, starting 18 inside the left edge. Slot heights step by
        // 72: 0, -72, -144 or -216 relative to top.
        for (int i = 0; i < 6; i++) {
            spawnChild(73, 39, 2, 0, top, 100, false);
            effectSpawner.posX = (left + 36 * i);
            if (i == first) {
                effectSpawner.posY = top;
            } else if (i == second) {
                effectSpawner.posY = (top - 72);
            } else if (i == third) {
                effectSpawner.posY = (top - 216);
            } else {
                effectSpawner.posY = (top - 144);
            }
            effectSpawner.flags |= 0x10;
            effectSpawner.anchorX = 1;
            effectSpawner.setState(102);
        }
    }

    private void updateState() {
        this.tickWait();
        int index;
        switch (this.state) {
            case 0:
                if (intersects(Game.viewBounds, this.area)) {
                    current = this;
                    // focusAnchor is only set here, when the actor first enters the view. The
                    // percentage at the end of the method divides by it.
                    focusAnchor = this.elapsed;
                    setState(100);
                }
                break;
            case 3:
                Game.playSound(13);
                break;
            case 100:
                if (isAnimFinished()) {
                    // The shift binds looser than the addition, so this is (right + left) / 2. For
                    // example, 100 and 300 give 200, the horizontal centre of the arena.
                    this.posX = (Game.arena.bounds[2] + Game.arena.bounds[0] >> 1);
                    this.posY = (Game.arena.bounds[3] + Game.arena.bounds[1] >> 1);
                    this.posY += 12;
                    setState(101);
                }
                break;
            case 101:
                if ((this.animIndex == 10) && (isAnimFinished())) {
                    changeAnim(3);
                }
                if ((this.timer <= 0) && (allies == null)) {
                    allies = new Actor[4];
                    index = 0;
                    while (index < 4) {
                        allies[index] = spawnChild(39, 17, 14, 0, 0, 302, false);
                        Actor actor = allies[index];
                        actor.cooldown3 = index;
                        actor.timer = 1000;
                        actor.angle = 0;
                        actor.baseY = ((Game.player.posX <= Game.arena.bounds[2] + Game.arena.bounds[0] >> 1) ? 1 : -1);
                        actor.phase = 0;
                        actor.state = 101;
                        index++;
                    }
                }
                break;
            case 102:
                for (index = 0; index < 4; index++) {
                    // Each ally is paired with the bullet at the same index, so bullets must hold
                    // at least four entries whenever this state runs.
                    if (crossesBox(allies[index].posX, allies[index].posY, bullets[index].posX, bullets[index].posY, Game.player.bounds)) {
                        Game.player.onCollide(4, lookupFrame(1), 0, this);
                    }
                }
                break;
            case 103:
                this.accelY = 256;
                if (this.velY >= 1536) {
                    this.velY = 1536;
                }
                stepAnimation(false, true);
                if (this.animated) {
                    setState(104);
                }
                break;
            case 104:
                if ((this.animIndex == 8) && (isAnimFinished())) {
                    changeAnim(6);
                }
                if (this.timer <= 0) {
                    if (this.mode2 > 66) {
                        setState(100);
                    } else {
                        setState(105);
                    }
                }
                break;
            case 105:
                if (isAnimFinished()) {
                    this.posX = (Game.arena.bounds[2] + Game.arena.bounds[0] >> 1);
                    this.posY = (Game.arena.bounds[3] + Game.arena.bounds[1] >> 1);
                    this.posY += 0;
                    setState(108);
                }
                break;
            case 108:
                this.velX = 0;
                if (this.timer >= 3000) {
                    if (allies == null) {
                        changeAnim(4);
                        allies = new Actor[6];
                        // nextInt can be negative, but an odd negative value gives a remainder of
                        // -1, not 0, so it still selects 30. Each value is picked about half the
                        // time.
                        int startAngle = Game.rng.nextInt() % 2 == 0 ? 0 : 30;
                        for (index = 0; index < 6; index++) {
                            if (index < 6) {
                                allies[index] = spawnChild(-102, 15, 0, 0, -20, 302, false);
                            }
                            allies[index].flags |= 0x10;
                            allies[index].cooldown3 = index;
                            allies[index].timer = 1000;
                            allies[index].state = 110;
                            allies[index].angle = startAngle;
                            allies[index].phase = 0;
                            allies[index].baseY = lookupFrame(2);
                        }
                    }
                } else if ((this.timer <= 0) && (allies != null) && (allies[0].state == 112)) {
                    boolean found = false;
                    for (int i = 0; i < 6; i++) {
                        if (pointInRect(allies[i].posX, allies[i].posY, Game.arena.bounds)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (this.mode2 > 33) {
                            setState(100);
                        } else {
                            this.angle = 0;
                            setState(110);
                        }
                        for (int i = 0; i < 6; i++) {
                            Game.removeActor(allies[i]);
                            allies[i] = null;
                        }
                        allies = null;
                    }
                }
                break;
            case 110:
                if (isAnimFinished()) {
                    changeAnim(10);
                    this.posX = (Game.arena.bounds[2] + Game.arena.bounds[0] >> 1);
                    this.posY = (Game.arena.bounds[1] + 36);
                    setState(111);
                }
                break;
            case 111:
                if (this.animIndex == 10) {
                    if (isAnimFinished()) {
                        changeAnim(3);
                        this.timer = 400;
                    }
                } else if ((this.animIndex == 3) || (this.animIndex == 4)) {
                    if (this.timer < 0) {
                        if (this.animIndex == 3) {
                            Game.arena.spawnSlots();
                            changeAnim(4);
                            this.timer = 400;
                        } else {
                            changeAnim(1);
                            // The idle time is 3000 when cooldown3 is 2, and 4000 in every other
                            // case.
                            if (this.cooldown3 == 2) {
                                this.timer = 3000;
                            } else {
                                this.timer = 4000;
                            }
                        }
                    }
                } else if (this.timer <= 0) {
                    // cooldown3 counts the remaining rounds. Each round restarts state 111 with
                    // animation 3, and the actor returns to state 100 once the count reaches zero.
                    this.cooldown3 -= 1;
                    if (this.cooldown3 > 0) {
                        restartState(111, true);
                        changeAnim(3);
                        this.timer = 400;
                    } else {
                        setState(100);
                    }
                }
                break;
            default:
                break;
        }
        if (((this.state == 103) || (this.state == 104)) &&
                (tryAttack(false))) {
            changeAnim(8);
        }
        if (this.state != 0) {
            // mode2 is the share of focusAnchor that has elapsed, as a whole percentage. For
            // example, elapsed 30 with focusAnchor 90 gives 33. States 104 and 108 compare it with
            // 66 and 33 to choose the next attack.
            this.mode2 = (this.elapsed * 100 / focusAnchor);
        }

    }

    public static final void clearAll(boolean clearMarker) {
        if (clearMarker) {
            touchesHeadNeighbor(Game.pickupMarker);
        }
        if (companions != null) {
            // Exactly three companion slots are scanned, so companions must hold at least three
            // entries.
            for (int i = 0; i < 3; i++) {
                if (companions[i] != null) {
                    Game.removeActor(companions[i]);
                }
            }
            companions = null;
        }
        touchesHeadNeighbor(Game.focusActor);
        for (int i = 0; i < Game.actorCount; i++) {
            Actor actor;
            // The focus actor is kept. All kind 39 actors are removed, as are unregistered actors
            // (uid -1) unless they are kind 35.
            if (((actor = Game.actors[i]) != null) && (actor != Game.focusActor) &&
                    ((actor.kind == 39) || ((actor.uid == -1) && (actor.kind != 35)))) {
                Game.removeActor(actor);
            }
        }
    }

    private Actor spawnMarker() {
        // The marker is spawned 12 ahead of the facing side and 27 up.
        spawnChild(19, 2, 17, this.facingLeft ? -12 : 12, -27, 302, false);
        effectSpawner.facingLeft = this.facingLeft;
        effectSpawner.setState(101);
        effectSpawner.marker = true;

        return effectSpawner;
    }

    private void checkPlayerHit() {
        switch (this.state) {
            case 3:
                Game.removeActor(this);
                break;
            case 101:
                if (!intersects(Game.viewBounds, this.bounds)) {
                    Game.removeActor(this);
                }
                break;
            default:
                break;
        }
        if (intersects(Game.player.bounds, this.bounds)) {
            Game.player.onCollide(4, 5, 0, this);
            setState(3);
        }
    }

    private void aimAtTarget() {
        // angle and baseY are reused here as the offset to the target in x and y.
        this.angle = (this.savedX - this.posX);
        this.baseY = (this.savedY - this.posY);
        this.distance = Game.distance(this.angle, this.baseY);
        // A zero distance is raised to 1 so the divisions below cannot divide by zero. Distance 1
        // also forces zero speed, so an actor already on its target stops.
        if (this.distance == 0) {
            this.distance = 1;
        }
        this.velX = (this.distance == 1 ? 0 : this.angle * 896 / this.distance);
        this.velY = (this.distance == 1 ? 0 : this.baseY * 896 / this.distance);
        // The offset is flipped and rescaled to length 24 after the speed is set, so angle and
        // baseY end up holding a short vector pointing back toward the actor. For example, offset
        // 30 with distance 50 gives velX 30*896/50 = 537 and angle -720/50 = -14, since integer
        // division truncates toward zero.
        this.angle = (this.angle * -24 / this.distance);
        this.baseY = (this.baseY * -24 / this.distance);
    }

    private void updateChase2() {
        switch (this.state) {
            case 3:
                if (isAnimFinished()) {
                    Game.removeActor(this);
                    return;
                }
                // While a projectile is following the player, it can still hit during its end
                // animation.
                if (this.next == Game.player) {
                    tryCollectPlayer();
                }
                break;
            case 101:
                tickWait();
                tickIdle();
                if (this.timer <= 0) {
                    setState(3);
                    return;
                }
                // The aim point is updated only while the attacker is moving, 12 above its
                // position.
                if ((this.attacker != null) && ((this.attacker.velX != 0) || (this.attacker.velY != 0))) {
                    this.savedX = this.attacker.posX;
                    this.savedY = (this.attacker.posY - 12);
                    aimAtTarget();
                }
                if (this.next != Game.player) {
                    if (intersects(Game.player.bounds, this.bounds)) {
                        Game.player.onCollide(4, 5, 0, this);
                        setState(3);
                        return;
                    }
                    if (touchesAny(this.bounds)) {
                        setState(3);
                        return;
                    }
                    break;
                }
                tryCollectPlayer();
                return;
            default:
                break;
        }
    }

    private void tryCollectPlayer() {
        Actor player;
        if ((player = Game.player).isHittable() && intersects(player.bounds, this.bounds)) {
            player.takeHit(10);
            setState(3);
            this.velX = 0;
        }
    }

    private Actor spawnProjectile() {
        Actor localActor = spawnChild(18, 12, 5, this.facingLeft ? -14 : 14, -21, 302, !this.facingLeft);
        // The projectile aims at the player's anchor point, which is captured once when it is
        // spawned.
        localActor.savedX = Game.player.anchorX2;
        localActor.savedY = Game.player.anchorY;
        localActor.setState(101);
        localActor.flags |= 0x10;

        return localActor;
    }

    private void updateLinkedTargets() {
        if ((this.cooldown != -1) && (this.next == null)) {
            this.next = Game.findActor(this.cooldown);
        }
        if ((this.next != null) && (this.next.kind == 49)) {
            if ((this.next.flags & 0x10) != 0) {
                this.posY -= this.next.angle;
                this.baseY += this.next.angle;
                // The platform is kept 4 above the bottom of the view, and the overshoot is added
                // back to baseY. For example, with the bottom at 240 and posY 245, overflow is 9,
                // so posY becomes 236.
                if (this.posY >= Game.viewBounds[3] - 4) {
                    int overflow = this.posY - Game.viewBounds[3] + 4;
                    this.baseY += overflow;
                    this.posY = (Game.viewBounds[3] - 4);
                }
                if (Game.gameMode == 5) {
                    Game.cameraOffsetY = (this.posY - Game.cameraY);
                }

                this.savedX = this.next.angle;
            }
            getHitBox();
        }
        if (intersects(Game.player.bounds, this.bounds)) {
            Game.player.onCollide(4, 500, 0, this);
            // The player is pushed up to the top edge of this actor's hit box after the collision.
            Game.player.posY = this.bounds[1];
        }
        for (int i = 0; i < Game.actorCount; i++) {
            Actor actor;
            // Actors with flag 0x400, or in states 3, 5, 6 or 7, are ignored. Hittable actors and
            // kind 70 that overlap take 500. Kind 61 that does not overlap has its cells marked
            // instead.
            if (((actor = Game.actors[i]) != null) && ((actor.flags & 0x400) == 0) && (actor.state != 7) && (actor.state != 3) && (actor.state != 5) &&
                    (actor.state != 6)) {
                if ((!actor.isHittable() && actor.kind != 70) || (actor.bounds == null) || !intersects(actor.bounds, this.bounds)) {
                    if (actor.kind == 61) {
                        actor.markCellsOfType(this.bounds, false, 61);
                    }
                } else {
                    actor.takeHit(500);
                }
            }
        }
    }

    private void updateLockState() {
        switch (this.state) {
            case 0:
                this.solidTop = true;
                this.solid = true;
                this.blocking = true;
                if (isAnimFinished()) {
                    this.state = 102;
                    changeAnim(14);
                }
                break;
            case 101:
                if (isAnimFinished()) {
                    // The removal happens before the solid flags are cleared, and the method
                    // returns right away so nothing further runs for this actor this frame.
                    Game.removeActor(this);
                    this.solidTop = false;
                    this.solid = false;
                    this.blocking = false;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void updateLinkStates() {
        if ((this.stunTimer != -1) && (this.auxLink == null)) {
            this.auxLink = Game.findActor(this.stunTimer);
        }
        if ((this.ammo != -1) && (this.carrier == null)) {
            this.carrier = Game.findActor(this.ammo);
        }
        switch (this.state) {
            case 0:
                if (this.auxLink != null) {
                    if (this.carrier == null) {
                        if (this.auxLink.state == 101) {
                            this.state = 102;
                        }
                    } else if ((this.auxLink.state == 101) && (this.carrier.state == 101)) {
                        this.state = 102;
                    }

                }

                break;
            case 102:
                this.solid = true;
                this.blocking = true;
                setBoundsMask(this.mode2);
                // lowerLimit is the distance still to travel, reduced by 4 each tick. It starts at
                // 12 * variant, so variant 2 gives 24, which takes six ticks. mode2 4 moves up,
                // above 4 moves down, 1 moves left, and other values below 4 move right.
                if (this.lowerLimit > 0) {
                    this.lowerLimit -= 4;
                    if (this.mode2 >= 4) {
                        this.velY = (this.mode2 == 4 ? -1024 : 1024);
                    } else {
                        this.velX = (this.mode2 == 1 ? -1024 : 1024);
                    }
                } else {
                    this.velY = 0;
                    this.velX = 0;
                    this.state = 105;
                }
                break;
            case 103:
                this.velY = 0;
                this.velX = 0;
                markCellsByFlag(this.area, true);
                break;
            case 104:
                this.velY = 0;
                this.velX = 0;
                setBoundsMask(this.mode2);
                break;
            case 105:
                if (this.auxLink != null) {
                    if (this.carrier == null) {
                        if (this.auxLink.state != 101) {
                            this.state = 106;
                        }
                    } else if ((this.auxLink.state != 101) || (this.carrier.state != 101)) {
                        this.state = 106;
                    }
                }
                break;
            case 106:
                if (this.mode2 >= 4) {
                    // Returning to rest snaps straight to the stored home, anchorX for y or phase
                    // for x. The reset value for lowerLimit is only set when the actor has
                    // actually moved.
                    if (this.posY != this.anchorX) {
                        this.posY = this.anchorX;
                        this.lowerLimit = (12 * this.variant);
                        this.state = 107;
                    }
                } else if (this.posX != this.phase) {
                    this.posX = this.phase;
                    this.lowerLimit = (12 * this.variant);
                    this.state = 107;
                }
                if ((this.posY == this.anchorX) && (this.posX == this.phase)) {
                    this.state = 107;
                }
                setBoundsMask(this.mode2);
                break;
            case 107:
                this.state = 0;
                this.solid = false;
                break;
            default:
                break;
        }

    }

    // Takes the chosen edge from area and the others from bounds, then marks the cells
    public final void setBoundsMask(int side) {
        getHitBox();
        if (side == 1) {
            tempBounds[0] = area[0];
        } else {
            tempBounds[0] = this.bounds[0];
        }
        if (side == 2) {
            tempBounds[2] = area[2];
        } else {
            tempBounds[2] = this.bounds[2];
        }
        if (side == 4) {
            tempBounds[1] = area[1];
        } else {
            tempBounds[1] = this.bounds[1];
        }
        if (side == 8) {
            tempBounds[3] = area[3];
        } else {
            tempBounds[3] = this.bounds[3];
        }
        if (side != 9) {
            markCellsByFlag(area, true);
        }
        markCellsByFlag(tempBounds, false);
    }

    private void updateTimer() {
        switch (this.state) {
            case 0:
                this.cooldown3 += Game.frameTime;
                // cooldown3 wraps back to 0 once it reaches 1000 ms.
                if (this.cooldown3 >= 1000) {
                    this.cooldown3 = 0;
                }
                markCellsByFlag(this.bounds, false);
                break;
            case 100:
                this.timer += Game.frameTime;
                // Animation 0 waits 300 ms, and every other animation waits 1000 ms before the
                // actor is removed.
                if (this.timer >= (this.animIndex == 0 ? 300 : 1000)) {
                    this.state = 101;
                }
                break;
            case 101:
                Game.removeActor(this);
                break;
            default:
                break;
        }

    }

    private void updatePickup() {
        int limit;
        if ((this.animIndex == 0) && (intersects(bounds, Game.player.bounds))) {
            triggerActive = true;
            if (!bossIntro) {
                bossIntro = true;
                startLevel(0, 77, true);
            }
            Game.removeActor(this);
            return;
        }
        if (this.animIndex == 1) {
            if (Game.player.posX >= this.posX) {
                triggerActive = false;
                Game.removeActor(this);
            }
            return;
        }
        switch (this.state) {
            case 0:
                if (intersects(Game.player.bounds, this.bounds)) {
                    this.state = 102;
                    if (this.animIndex == 35) {
                        // ceilingHit and combatActive make each startLevel call happen only once,
                        // however often the pickups are touched.
                        if (!ceilingHit) {
                            ceilingHit = true;
                            startLevel(0, 64, false);
                        }
                        Game.pendingScreen = 1;
                    } else if (this.animIndex == 2) {
                        Game.checkpointReached = true;
                        if ((!combatActive) && (Game.gameMode == 0)) {
                            startLevel(0, 79, false);
                            combatActive = true;
                            Game.respawnPoint = Game.checkpoint;
                        }
                        Game.pendingScreen = 1;
                    }
                    if ((Game.player.state == 0) || (Game.player.state == 2)) {
                        Game.player.forceAnim(25);
                    }
                    touchesHeadNeighbor(Game.pickupMarker);
                    Game.player.resetVelocity();
                    return;
                }
                break;
            case 100:
                this.velY = -1024;
                // limit sits 5 above the player's posY minus the player's hit-box height, so the
                // pickup floats just above the player.
                limit = Game.player.posY - Game.player.bounds[3] + Game.player.bounds[1] - 5;
                if (this.posY < limit) {
                    this.posY = limit;
                    this.velY = 0;
                }
                if (!Game.pickupActive) {
                    Game.removeActor(this);
                    return;
                }
                break;
            case 102:
                this.distance = Game.distance(Game.player.posX2 - this.posX2, Game.player.posY2 - this.posY2);
                // Steering starts only within 40960 units. The speed is scaled to 1024 along the
                // line to the player, and under 1024 units the pickup snaps onto the player.
                if (this.distance <= 40960) {
                    // These use posX2 and posY2, not posX and posY, so the distance thresholds are
                    // measured in that scale.
                    this.velX = (this.distance == 0 ? 0 : 1024 * (Game.player.posX2 - this.posX2) / this.distance);
                    this.velY = (this.distance == 0 ? 0 : 1024 * (Game.player.posY2 - this.posY2) / this.distance);
                }
                if (this.distance < 1024) {
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY;
                    this.velX = 0;
                    this.velY = 0;
                    this.facingLeft = Game.player.facingLeft;
                    Game.effectX = Game.player.posX;
                    Game.effectY = Game.player.posY;
                    Game.spawnEffect();
                    Game.startEffect(5);
                    Game.playSound(3);
                    this.state = 100;
                    touchesHeadNeighbor(Game.pickupMarker);
                    return;
                }
                break;
            case 103:
                this.velY = -1024;
                limit = Game.player.posY - Game.player.bounds[3] + Game.player.bounds[1] - 5;
                if (this.posY < limit) {
                    this.posY = limit;
                    this.velY = 0;
                    Game.randomInt(8, 11);
                    Game.removeActor(this);
                }
                break;
            default:
                break;
        }
    }

    public final boolean collidesWith(Actor actor) {
        if (actor != null) {
            actor.getHitBox();
            // The other actor's hit box is refreshed first, but this actor's bounds are used
            // exactly as they are.
            if (intersects(actor.bounds, bounds)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isMarked(Actor actor) {
        if ((actor != null) && ((actor.flags & 0x400) != 0)) {
            return true;
        }
        return false;
    }

    /**
     * An unused link (id -1) returns the given default value. Callers pass false when any one link
     * is enough to trigger and true when all links must agree, so an empty link never decides the
     * result. Otherwise the slot must be in state -99, or the slot index must be 0.
     */
    public final boolean canUseSlot(int slot, int id, boolean defaultValue) {
        if (id == -1) {
            if (defaultValue) return true;
            return false;
        }
        if ((slot != -1) && (Game.slotStates[slot] == -99))
            return true;
        else {
            if (slot == 0) return true;
            return false;
        }
    }

    private void updateLinks2() {
        if ((this.lifeTime != -1) && (this.next == null)) {
            this.next = Game.findActor(this.lifeTime);
            if (this.next != null) {
                this.animTick = this.next.animFrame2;
            } else {
                this.animTick = -1;
                // In all-links mode (timer 4), a link that cannot be found is dropped as unused,
                // so canUseSlot lets it pass instead of blocking the test.
                if (this.timer == 4) {
                    this.lifeTime = -1;
                }
            }
        } else if (this.next == null) {
            this.animTick = -1;
        }
        if ((this.attackerId != -1) && (this.attacker == null)) {
            this.attacker = Game.findActor(this.attackerId);
            if (this.attacker != null) {
                this.baseY = this.attacker.animFrame2;
            } else {
                this.baseY = -1;
            }
        } else if (this.attacker == null) {
            this.baseY = -1;
        }
        if ((this.attachedId != -1) && (this.attachedLink == null)) {
            this.attachedLink = Game.findActor(this.attachedId);
            if (this.attachedLink != null) {
                this.anchorX = this.attachedLink.animFrame2;
            } else {
                this.anchorX = -1;
            }
        } else if (this.attachedLink == null) {
            this.anchorX = -1;
        }
        // The target links are looked up only when cooldown3 is 0, because only that path acts on
        // auxLink, carrier and badge.
        if (this.cooldown3 == 0) {
            if ((this.stunTimer != -1) && (this.auxLink == null)) {
                this.auxLink = Game.findActor(this.stunTimer);
            }
            if ((this.ammo != -1) && (this.carrier == null)) {
                this.carrier = Game.findActor(this.ammo);
            }
            if ((this.ammo2 != -1) && (this.badge == null)) {
                this.badge = Game.findActor(this.ammo2);
            }
        }
        boolean triggered = false;
        // timer chooses the trigger test: 0 means inside the arena, 1 and 2 mean any or all links
        // overlap, 3 and 4 mean any or all slots are ready, and 5 and 6 mean any or all links
        // carry flag 0x400.
        switch (this.timer) {
            case 0:
                if (intersects(this.bounds, Game.arena.bounds)) {
                    triggered = true;
                    this.flags |= 0x10;
                } else this.flags &= (0xFFFFFFFF ^ 0x10);
                break;
            case 1:
                if ((collidesWith(this.next)) || (collidesWith(this.attacker)) ||
                        (collidesWith(this.attachedLink))) {
                    triggered = true;
                }
                break;
            case 2:
                if ((collidesWith(this.next)) && (collidesWith(this.attacker)) &&
                        (collidesWith(this.attachedLink))) {
                    triggered = true;
                }
                break;
            case 3:
                if ((canUseSlot(this.animTick, this.lifeTime, false)) ||
                        (canUseSlot(this.baseY, this.attackerId, false)) ||
                        (canUseSlot(this.anchorX, this.attachedId, false))) {
                    triggered = true;
                }
                break;
            case 4:
                if ((canUseSlot(this.animTick, this.lifeTime, true)) &&
                        (canUseSlot(this.baseY, this.attackerId, true)) &&
                        (canUseSlot(this.anchorX, this.attachedId, true))) {
                    triggered = true;
                }
                break;
            case 5:
                if ((isMarked(this.next)) || (isMarked(this.attacker)) ||
                        (isMarked(this.attachedLink))) {
                    triggered = true;
                }
                break;
            case 6:
                if ((isMarked(this.next)) && (isMarked(this.attacker)) &&
                        (isMarked(this.attachedLink))) {
                    triggered = true;
                }
                break;
            default:
                break;
        }
        if (triggered) {
            // angle chooses what happens to the targets once triggered. The modes that end with
            // reset remove this actor, so they fire only once.
            switch (this.angle) {
                case 0:
                    if (this.cooldown3 == 0) {
                        prepareTarget(this.auxLink);
                        prepareTarget(this.carrier);
                        prepareTarget(this.badge);
                        reset();
                    } else {
                        attach((byte) 1);
                        confirmAttach();
                    }
                    break;
                case 1:
                    attach((byte) 0);
                    break;
                case 2:
                    markVisible(this.auxLink);
                    markVisible(this.carrier);
                    markVisible(this.badge);
                    break;
                case 3:
                    hold(this.auxLink);
                    hold(this.carrier);
                    hold(this.badge);
                    reset();
                    break;
                case 4:
                    setMarked(this.auxLink);
                    setMarked(this.carrier);
                    setMarked(this.badge);
                    reset();
                    break;
                case 5:
                    collect(this.auxLink);
                    collect(this.carrier);
                    collect(this.badge);
                    reset();
                    break;
                case 6:
                    clearHidden(this.auxLink);
                    clearHidden(this.carrier);
                    clearHidden(this.badge);
                    reset();
                    break;
                case 7:
                    activate(this.auxLink);
                    activate(this.carrier);
                    activate(this.badge);
                    break;
                case 8:
                    restore(this.stunTimer, this.ammo);
                    break;
                default:
                    break;
            }

        } else {
            switch (this.angle) {
                case 0:
                    confirmAttach();
                    break;
                case 1:
                    // With cooldown3 at 0 nothing was attached by this actor, so there is nothing
                    // to detach.
                    if (this.cooldown3 == 0) break;
                    detach((byte) 0);
                    break;
                case 2:
                    hold(this.auxLink);
                    hold(this.carrier);
                    hold(this.badge);
                    break;
                default:
                    break;
            }

        }

    }

    public final void activate(Actor actor) {
        if (actor != null) {
            actor.state = 101;
            actor.changeAnim(31);
        }
    }

    public final void clearHidden(Actor actor) {
        if (actor != null) {
            actor.flags &= (0xFFFFFFFF ^ 0x2000);
        }
    }

    public final void reset() {
        // The links are cleared before removal, so later lookups by id start from scratch instead
        // of reusing stale references.
        this.next = (this.attacker = this.attachedLink = this.auxLink = this.carrier = this.badge = null);

        Game.removeActor(this);
    }

    public final void attach(byte mode) {
        // phase -1 means no script is running, and 1 means one was started. The guard keeps the
        // script from being pushed twice.
        if ((this.stunTimer != -1) && (this.phase == -1)) {
            int scriptIndex = Game.findScript(this.stunTimer);
            // Each push here must be matched by exactly one endAttach, which decrements
            // scriptDepth again.
            Game.scriptStack[Game.scriptDepth] = scriptIndex;
            Game.scriptArgs[Game.scriptDepth] = mode;
            Game.scriptDepth += 1;
            Game.runScript(scriptIndex);
            this.phase = 1;
        }
    }

    public final void confirmAttach() {
        if (this.phase == 1) {
            int scriptIndex = Game.findScript(this.stunTimer);
            // The script is treated as finished only when its status is -2. Until then the
            // attachment is kept.
            if (Game.scriptStatus[scriptIndex] == -2) {
                Game.endScript(scriptIndex);

                endAttach((byte) 1);
            }
        }
    }

    public final void detach(byte mode) {
        if ((this.stunTimer != -1) && (this.phase == 1)) {
            int scriptIndex = Game.findScript(this.stunTimer);
            Game.endScript(scriptIndex);
            endAttach(mode);
        }
    }

    /**
     * This is the only place that pops the script stack and returns phase to idle. Mode 1 also
     * removes the actor.
     */
    public final void endAttach(byte mode) {
        Game.scriptDepth -= 1;
        this.phase = -1;
        if (mode == 1) {
            Game.removeActor(this);
        }
    }

    public final void markVisible(Actor actor) {
        if (actor != null) {
            actor.flags &= (0xFFFFFFFF ^ 0x20);
            // After bit 0x20 is cleared, bit 0x10 is always left set.
            if ((actor.flags & 0x10) == 0)
                actor.flags |= 0x10;
        }
    }

    public final void prepareTarget(Actor actor) {
        if (actor != null) {
            actor.flags &= (0xFFFFFFFF ^ 0x20);
            // Bit 0x80 is kept on actors in state 5.
            if (actor.state != 5) {
                actor.flags &= (0xFFFFFFFF ^ 0x80);
            }
            if (actor.kind == 20) {
                actor.flags |= 0x10;
            }
            if (actor.kind == 52) {
                actor.spawnChild(39, 17, 28, 0, 0, 302, false);
            }
        }
    }

    public final void hold(Actor actor) {
        if (actor != null) {
            if (actor.kind == 49) {
                actor.releaseTarget();
            }
            // A held actor has 0x20 set and 0x10 cleared, which is the reverse of markVisible.
            actor.flags |= 0x20;
            actor.flags &= (0xFFFFFFFF ^ 0x10);
        }
    }

    public final void setMarked(Actor actor) {
        if (actor != null) {
            actor.flags |= 0x400;
        }
    }

    public final void collect(Actor actor) {
        if ((actor != null) && (actor.kind == 49)) {
            actor.releaseTarget();
            return;
        }
        // Every actor except kind 49, which is only released, is removed.
        Game.removeActor(actor);
    }
}
