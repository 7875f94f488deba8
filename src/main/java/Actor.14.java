public final class Actor
{
    public int posX2;
    public int posY2;
    public int flags;
    public static int nullIndex = -1;
    public int kind2 = -1;
    public int prevState = -1;
    public int animIndex2;
    public int counter2;
    public int[] bounds;
    public int[] hitBounds;
    public int[] hitBox;
    public int[] pathPoints;
    public boolean visible;
    public Animation sprite;
    public Actor target2;
    public Actor attacker;
    public Actor next;
    public Actor auxLink;
    public Actor carrier;
    public Actor badge;
    public int lifeTime;
    public int animFrame;
    public static Actor current;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean attacking;
    public boolean active;
    public boolean active2;
    public boolean paused;
    public boolean blockQ;
    public boolean flagR;
    public static int frameCounter;
    public int animationFrame = 0;
    public int animFrame2 = 0;
    public int auxValue;
    public boolean flipped;
    public int kind;
    public int lifeSpan;
    public int state;
    public int stateTimer;
    public int modeVal2;
    public int baseY;
    public int baseX;
    public int animTick;
    public int actionTimer;
    public int anchorX;
    public int actionValue;
    public int modeVal;
    public int ownerType;
    public int phaseFlag;
    public int spriteVariant;
    public int[] pathData;
    public int mode;
    public int animIndex;
    public static boolean charging;
    public static int selectedCount;
    private static int[] triggerArea;
    public static Actor lastSpawned;
    public static Actor[] anchors;
    public static Actor[] beams;
    static final int[] frameTable;
    public static int[] sharedTable;
    public static boolean sequenceStarted;
    private int centerX;
    private int centerY;
    public boolean blockedSide;
    public static boolean globalPause;
    public boolean turning;
    private boolean blockedBelow;
    private boolean blockedAbove;
    public static final int[] directionTable;
    private int distanceToPlayer;
    public static int[] pointBuffer;
    private static int animStep;
    public static int[] savedBounds;
    public static boolean loaded;
    public static int stickTime;
    private int idleCounter;
    private boolean storedFacing;

    /**
     * Switches the actor to newState and runs the entry actions for that state, chosen first by
     * kind and then by the new state. Unless force is true, asking for the state the actor is
     * already in does nothing, so entry actions such as spawning a child or resetting a timer run
     * once per entry. The new value is written to state only at the end, so any entry code that
     * reads this.state still sees the previous state.
     */
    private void setState(int newState, boolean force) {
        if (!force && newState == this.state) {
            return;
        }
        // The label lets kind 73 leave the whole kind switch from inside its inner switch,
        // skipping the shared tail code that follows that inner switch.
        kindSwitch: switch (this.kind) {
            case 1:
                switch (newState) {
                    case 1:
                        this.changeAnimation(1);
                        break;
                    case 2:
                        this.setAnimation(3, true);
                        this.faceTowardPlayer();
                        this.resetVelocity();
                        // The knockback speed is the negative of scaledDeltaX(256), so its sign
                        // depends on what that helper returns for the current facing, which was
                        // just set by faceTowardPlayer.
                        this.velX = -this.scaledDeltaX(256);
                        break;
                    case 3: {
                        spawnChild(39, 17, 3, 0, -20, 302, this.flipped);
                        break;
                    }
                    case 101:
                        this.changeAnimation(1);
                        break;
                    case 102:
                        // countdownVal is read before velX is cleared, and the animation changes
                        // only when it is 0. Horizontal movement stops whatever the count is.
                        if (this.countdownVal() == 0) {
                            this.changeAnimation(2);
                        }
                        this.velX = 0;
                        break;
                    case 103:
                        this.changeAnimation(0);
                        this.resetVelocity();
                        // A count of 1 gives a longer timer, 500 instead of 400. The early break
                        // keeps the 400 default from overwriting it.
                        if (this.countdownVal() == 1) {
                            this.actionValue = 500;
                            break;
                        }
                        this.actionValue = 400;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (newState) {
                    case 2:
                        // Animation 7 is used when the count is 0 or 1, and animation 8 for every
                        // other value.
                        if (this.countdownVal() != 0 && this.countdownVal() != 1) {
                            this.setAnimation(8, true);
                        } else {
                            this.setAnimation(7, true);
                        }
                        this.faceTowardPlayer();
                        this.resetVelocity();
                        this.velX = -this.scaledDeltaX(256);
                        break;
                    case 3: {
                        spawnChild(39, 17, 3, 0, -5, 302, this.flipped);
                        break;
                    }
                    case 101:
                        this.changeAnimation(2);
                        break;
                    case 102:
                        this.changeAnimation(4);
                        this.resetVelocity();
                        break;
                    case 103:
                        this.changeAnimation(2);
                        this.actionValue = 300;
                        break;
                    case 111:
                        this.changeAnimation(6);
                        break;
                    case 112:
                        this.changeAnimation(1);
                        this.actionValue = 300;
                        break;
                    case 113:
                        this.changeAnimation(3);
                        this.resetVelocity();
                        this.actionValue = 480;
                        break;
                    case 114:
                        // test collision with the hit bounds standing in for the bounds
                        savedBounds[0] = this.bounds[0];
                        savedBounds[2] = this.bounds[2];
                        savedBounds[1] = this.bounds[1];
                        savedBounds[3] = this.bounds[3];
                        this.bounds[0] = this.hitBounds[0];
                        this.bounds[2] = this.hitBounds[2];
                        this.bounds[1] = this.hitBounds[1];
                        this.bounds[3] = this.hitBounds[3];
                        this.checkCollision(true, false);
                        this.bounds[0] = savedBounds[0];
                        this.bounds[2] = savedBounds[2];
                        this.bounds[1] = savedBounds[1];
                        this.bounds[3] = savedBounds[3];
                        // blockedSide, blockedBelow and blockedAbove are set by the collision test
                        // just above. When any of them is true, the actor switches to 112 with
                        // force, and the return skips the final state write so that 112 is what is
                        // kept.
                        if (!this.blockedSide && !this.blockedBelow && !this.blockedAbove) {
                            if (this.target2 != null && this.target2.state == 101) {
                                this.changeAnimation(6);
                                this.setDrawOffset(0, 0);
                                this.resetVelocity();
                            }
                            break;
                        }
                        // force is needed here because the call comes from inside a transition,
                        // and this.state has not yet been updated.
                        this.setState(112, true);
                        return;
                    case 115:
                        this.changeAnimation(6);
                        this.actionValue = 1200;
                        this.resetVelocity();
                        break;
                    case 116:
                        this.changeAnimation(3);
                        // storedFacing is both the new facing and the sign of the speed. A true
                        // value means moving left at 512, a false value means moving right at 512.
                        this.flipped = this.storedFacing;
                        this.velX = this.storedFacing ? -512 : 512;
                        break;
                    case 119:
                        this.resetAnimation(2);
                        // Mode 4 makes the actor move downward, and any other mode makes it move
                        // upward, at a speed of 1792.
                        this.velY = this.mode == 4 ? 1792 : -1792;
                        break;
                    case 120:
                        this.resetVelocity();
                        this.actionValue = 500;
                        break;
                    case 121:
                        this.changeAnimation(16);
                        this.storedFacing = false;
                        this.actionValue = 600;
                        break;
                    case 122:
                        this.changeAnimation(2);
                        this.actionValue = 400;
                        break;
                    case 123:
                        this.velX = this.flipped ? 1792 : -1792;
                        break;
                    case 124:
                        this.resetAnimation(3);
                        this.velX = this.mode == 1 ? 1024 : -1024;
                        // A projectile is fired only when no target2 is linked. It is reached
                        // through lastSpawned, which is the actor spawnProjectile just created.
                        if (this.target2 == null) {
                            this.spawnProjectile(this.dirSignX(2), 4);
                            lastSpawned.attacking = true;
                        }
                        break;
                    case 125:
                        this.resetVelocity();
                        this.actionValue = 300;
                        break;
                    case 126:
                        if (this.target2 != null && this.target2.state == 101) {
                            this.changeAnimation(6);
                            this.setDrawOffset(0, 0);
                            this.resetVelocity();
                        }
                        break;
                    case 127:
                        this.actionValue = 240;
                        break;
                    case 128:
                        this.velX = this.flipped ? -1536 : 1536;
                        break;
                    case 129:
                        this.resetAnimation(2);
                        this.velY = this.mode == 4 ? 1024 : -1024;
                        break;
                    case 130:
                        this.resetVelocity();
                        break;
                    case 131:
                        // head toward the player's centre
                        this.resetAnimation(5);
                        this.faceTowardPlayer();
                        // The velocity is split in proportion to the offset, so that its length is
                        // about 1792. For example, with an offset of (30, 40) and a distance of
                        // 50, the velocity is (1075, 1433). A distance of 0 gives zero velocity
                        // and avoids a division by zero.
                        this.distanceToPlayer = Game.distance(Game.player.centerX - this.posX, Game.player.centerY - this.posY);
                        this.velX = this.distanceToPlayer == 0 ? 0 : (Game.player.centerX - this.posX) * 1792 / this.distanceToPlayer;
                        this.velY = this.distanceToPlayer == 0 ? 0 : (Game.player.centerY - this.posY) * 1792 / this.distanceToPlayer;
                        break;
                    case 132:
                        this.actionValue = 1500;
                        break;
                    case 133:
                        this.flipped = !this.flipped;
                        this.velX = this.flipped ? -384 : 384;
                        this.velY = -256;
                        break;
                    case 135:
                        this.resetAnimation(2);
                        // The current position is kept in the animation-frame fields, so it can be
                        // read back later as an origin.
                        this.animationFrame = this.posX;
                        this.animFrame2 = this.posY;
                        this.actionValue = 2000;
                        break;
                    case 138:
                        this.resetAnimation(2);
                        break;
                    case 139:
                        this.resetAnimation(4);
                        break;
                    case 200:
                        this.changeAnimation(2);
                        this.resetVelocity();
                        this.actionValue = 300;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (newState) {
                    case 2:
                        this.setAnimation(13, true);
                        this.faceTowardPlayer();
                        this.resetVelocity();
                        this.velX = -this.scaledDeltaX(256);
                        break;
                    case 3: {
                        spawnChild(39, 17, 3, 0, -5, 302, this.flipped);
                        break;
                    }
                    case 101:
                        this.resetContact();
                        this.changeAnimation(10);
                        break;
                    case 102:
                        this.changeAnimation(15);
                        this.actionValue = 700;
                        this.resetVelocity();
                        break;
                    case 103:
                        this.changeAnimation(12);
                        this.velX = this.flipped ? -1280 : 1280;
                        this.actionValue = 600;
                        break;
                    case 104:
                        this.changeAnimation(9);
                        this.actionValue = 300;
                        this.resetVelocity();
                        break;
                    case 105:
                        this.changeAnimation(10);
                        this.actionValue = 900;
                        break;
                    case 106:
                        this.changeAnimation(14);
                        this.resetVelocity();
                        break;
                    case 107:
                        this.actionValue = 900;
                        this.changeAnimation(9);
                        this.resetVelocity();
                        break;
                    case 108:
                        this.changeAnimation(12);
                        this.flipped = this.storedFacing;
                        this.velX = this.storedFacing ? -512 : 512;
                        break;
                    case 109:
                        this.changeAnimation(9);
                        this.flipped = !this.storedFacing;
                        this.resetVelocity();
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (newState) {
                    case 101:
                        this.actionValue = this.lookupFrame(3);
                        break;
                    case 102:
                        this.changeAnimation((this.mode == 8) ? 1 : ((this.mode == 4) ? 9 : 5));
                        break;
                    case 103:
                        this.changeAnimation((this.mode == 8) ? 2 : ((this.mode == 4) ? 10 : 6));
                        this.actionValue = 500;
                        break;
                    case 104:
                        this.changeAnimation((this.mode == 8) ? 3 : ((this.mode == 4) ? 11 : 7));
                        this.actionValue = this.lookupFrame(1);
                        this.phaseFlag = 1;
                        break;
                    case 105:
                        this.changeAnimation((this.mode == 8) ? 1 : ((this.mode == 4) ? 9 : 5));
                        this.phaseFlag = 0;
                        break;
                    case 106:
                        this.changeAnimation((this.mode == 8) ? 0 : ((this.mode == 4) ? 8 : 4));
                        this.actionValue = this.lookupFrame(2);
                        break;
                    case 107:
                    case 109:
                        this.changeAnimation((this.mode == 8) ? 3 : ((this.mode == 4) ? 11 : 7));
                        this.actionValue = this.lookupFrame(1);
                        break;
                    case 108:
                    case 110:
                        this.actionValue = this.lookupFrame(2);
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (newState) {
                    case 2:
                        this.changeAnimation(2);
                        this.resetVelocity();
                        this.applyKnockback(768, -128);
                        if (this.countdownVal() == 1) {
                            this.actionValue = 1000;
                        }
                        break;
                    case 3: {
                        this.changeAnimation(2);
                        spawnChild(39, 17, 3, 0, -20, 302, this.flipped);
                        break;
                    }
                    case 101:
                        this.changeAnimation(1);
                        break;
                    case 102:
                        this.changeAnimation(2);
                        this.actionValue = this.lookupFrame(3);
                        break;
                    case 103:
                        this.changeAnimation(0);
                        break;
                    case 104:
                        this.changeAnimation(0);
                        break;
                    case 105:
                        this.changeAnimation(3);
                        break;
                    case 106:
                        this.changeAnimation(0);
                        break;
                    case 107:
                        this.changeAnimation(3);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (newState) {
                    case 2:
                        // Kinds 2 and 3 keep their current animation. Every other value of kind2
                        // switches to animation 8.
                        if (this.kind2 != 2 && this.kind2 != 3) {
                            this.setAnimation(8, true);
                        }
                        this.faceTowardPlayer();
                        this.resetVelocity();
                        this.velX = -this.scaledDeltaX(256);
                        break;
                    case 3:
                        this.active = false;
                        this.changeAnimation(7);
                        this.faceTowardPlayer();
                        this.resetVelocity();
                        break;
                    case 101:
                        this.changeAnimation(1);
                        break;
                    case 102:
                        this.changeAnimation(4);
                        this.resetVelocity();
                        this.modeVal = 100;
                        this.storedFacing = false;
                        break;
                    case 103:
                        this.changeAnimation(0);
                        this.actionValue = 800;
                        this.resetVelocity();
                        break;
                    case 104:
                        this.changeAnimation(2);
                        this.resetVelocity();
                        break;
                    case 105:
                        this.changeAnimation(3);
                        this.resetVelocity();
                        this.velY = 512;
                        this.active = true;
                        break;
                    case 106:
                        this.resetVelocity();
                        break;
                    case 107: {
                        this.active = false;
                        spawnChild(61, 33, 2, 0, 0, 302, false);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 16:
                switch (newState) {
                    case 102:
                        this.changeAnimation(1);
                        this.actionValue = 480;
                        break;
                    case 103:
                        this.changeAnimation(2);
                        this.actionValue = 1800;
                        break;
                    case 104:
                        this.changeAnimation(2);
                        this.velX = -this.dirSignX(2048);
                        this.velY = -2048;
                        break;
                    case 105:
                        this.resetAnimation(3);
                        this.resetVelocity();
                        this.actionTimer = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (newState) {
                    case 3:
                        this.changeAnimation(6);
                        // The link back from the player is cleared only when the attacker is the
                        // player itself. The actor's own attacker and next links are always
                        // cleared.
                        if (this.attacker == Game.player) {
                            this.attacker.next = null;
                        }
                        this.attacker = null;
                        this.next = null;
                        this.resetVelocity();
                        break;
                    case 101:
                        this.changeAnimation(5);
                        this.aimAtTarget();
                        this.actionValue = 5000;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (newState) {
                    case 101:
                        this.velX = (this.flipped ? -3584 : 3584);
                        break;
                    default:
                        break;
                }
                break;
            case 52:
                switch (newState) {
                    case 103:
                        this.actionValue = 500;
                        break;
                    default:
                        break;
                }
                break;
            case 68:
                switch (newState) {
                    case 101: {
                        // spawn offset from the edge of the view given by the side flag
                        int offsetX = 0;
                        int offsetY = 0;
                        // baseX holds a side flag: 1 for left, 2 for right, 4 for top, 8 for
                        // bottom. The offset places the spawn just inside that edge of the view,
                        // and only one axis is set. Any other value leaves the offset at zero.
                        switch (this.baseX) {
                            case 1:
                                offsetX = Game.viewBounds[0] - this.posX + 18;
                                break;
                            case 2:
                                offsetX = Game.viewBounds[2] - this.posX - 36;
                                break;
                            case 4:
                                offsetY = Game.viewBounds[1] - this.posY + 18;
                                break;
                            case 8:
                                offsetY = Game.viewBounds[3] - this.posY - 18;
                                break;
                            default:
                                break;
                        }
                        // A child is spawned only if none is linked yet, so entering this state
                        // again does not create a duplicate. The child's offset from the view
                        // origin is stored in its actionTimer and baseY.
                        if (this.target2 == null) {
                            Actor spawned;
                            (spawned = spawnChild(21, 16, 14, offsetX, offsetY, 100, false)).ownerType = 1;
                            spawned.actionTimer = spawned.posX - Game.viewX;
                            spawned.baseY = spawned.posY - Game.viewY;
                            this.linkChild(spawned);
                        }
                        break;
                    }
                    case 102: {
                        int count;
                        // Only counts 12, 14 and 15 set a timer here. Any other count leaves
                        // actionValue as it was.
                        switch (count = this.countdownVal()) {
                            case 12:
                                this.actionValue = 300;
                                break;
                            case 14:
                            case 15:
                                this.actionValue = 150;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 103: {
                        int count;
                        switch (count = this.countdownVal()) {
                            case 12:
                                this.actionValue = 200;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 70:
                // Contact state is reset on every transition of kind 70, including when the new
                // state does not match any case.
                this.resetContact();
                switch (newState) {
                    case 0:
                        this.flags &= ~0x80;
                        break;
                    case 2:
                        this.velY = -850;
                        if (this.target2 == null) {
                            this.updateFacing(600);
                            this.velX = -this.dirSignX(600);
                        } else {
                            // The facing changes only when the horizontal gap in posX2 is more
                            // than 600. The speed of 600 points away from target2, and target2 is
                            // then dropped.
                            if (abs(this.target2.posX2 - this.posX2) > abs(600)) {
                                this.flipped = (this.target2.posX < this.posX);
                            }
                            this.velX = ((this.posX2 - this.target2.posX2 < 0) ? -1 : 1) * 600;
                            this.target2 = null;
                        }
                        if (this.spriteVariant == 1) {
                            // When arriving from state 106, animTick is set to 1 and the current
                            // animation is kept. Any other previous state restarts animation 1
                            // with animTick at 0.
                            if (this.state == 106) {
                                this.animTick = 1;
                                break;
                            }
                            this.changeAnimation(1);
                            this.animTick = 0;
                            break;
                        }
                        if (this.spriteVariant == 3) {
                            this.pathData = null;
                            this.active2 = true;
                            this.spriteVariant = 1;
                        }
                        break;
                    case 101:
                        this.velX = this.scaledDeltaX(600);
                        this.actionTimer = 0;
                        this.actionValue = 0;
                        this.changeAnimation(5);
                        break;
                    case 102:
                        // Rounds posY to the nearest multiple of 12, the tile height used by
                        // tileAt. For example, 17 becomes 12 and 18 becomes 24.
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.resetVelocity();
                        this.changeAnimation(4);
                        break;
                    case 103:
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.changeAnimation(7);
                        if (this.storedFacing) {
                            this.actionValue = 400;
                            this.idleCounter = 0;
                            break;
                        }
                        this.actionValue = 2000;
                        break;
                    case 104:
                        this.changeAnimation(2);
                        break;
                    case 105:
                        this.actionValue = 1024;
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.changeAnimation(0);
                        break;
                    case 106:
                        this.changeAnimation(5);
                        break;
                    case 107:
                        this.resetVelocity();
                        this.changeAnimation(1);
                        break;
                    case 108:
                        this.resetVelocity();
                        this.changeAnimation(3);
                        break;
                    case 109:
                        this.changeAnimation(8);
                        break;
                    case 110:
                        this.resetVelocity();
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.changeAnimation(9);
                        break;
                    case 111:
                        this.animTick = 0;
                        this.resetVelocity();
                        this.actionValue = 200;
                        this.resetAnimation(2);
                        // The posY shift of +15 here and the shift of -15 in state 113 are meant
                        // to cancel out, so these two states must be entered in pairs.
                        this.posY += 15;
                        break;
                    case 112:
                        this.resetVelocity();
                        // If the tile above reads 15 or more, the jump is cut from 1700 to 212.
                        // Tile coordinates are pixel positions divided by 12.
                        if (Game.tileAt(this.posX / 12, this.posY / 12 - 1) >= 15) {
                            this.velY = -212;
                        }
                        else {
                            this.velY = -1700;
                        }
                        if (this.state != 111) {
                            this.animTick = 0;
                            this.changeAnimation(2);
                            break;
                        }
                        this.animTick = 1;
                        break;
                    case 113:
                        this.resetVelocity();
                        this.resetAnimation(10);
                        this.posY -= 15;
                        break;
                    case 114:
                        this.changeAnimation(6);
                        this.resetVelocity();
                        // pathPoints is a new ten-slot array. Slot 6 and modeVal both start at 1,
                        // and slot 7 and animTick both copy slot 4, which is 1024. Slot 9 keeps
                        // its default value of 0.
                        this.pathPoints = new int[10];
                        this.pathPoints[8] = 0;
                        this.pathPoints[4] = 1024;
                        this.pathPoints[5] = 1024;
                        this.pathPoints[1] = 45;
                        this.pathPoints[0] = 45;
                        this.pathPoints[2] = 32;
                        this.pathPoints[3] = 32;
                        this.actionValue = 0;
                        this.modeVal = (this.pathPoints[6] = 1);
                        this.actionTimer = 1;
                        this.pathPoints[7] = (this.animTick = this.pathPoints[4]);
                        break;
                    case 115:
                        this.resetVelocity();
                        this.animTick = 0;
                        this.baseX = this.posX;
                        this.anchorX = this.posY;
                        this.resetAnimation(2);
                        this.velY = 425;
                        this.posY += 15;
                        break;
                    default:
                        this.resetVelocity();
                        break;
                }
                break;
            case 73:
                switch (newState) {
                    // These cases use break kindSwitch to skip the shared tail. Only cases 104 and
                    // 105 break out of the inner switch normally and go on to run that tail.
                    case 100:
                        this.flags |= 0x80;
                        break kindSwitch;
                    case 101:
                        this.actionValue = 2000 + this.baseY;
                        this.flags |= 0x80;
                        break kindSwitch;
                    case 102:
                        this.resetAnimation(2);
                        this.animIndex = 1;
                        this.flags &= ~0x80;
                        this.active = true;
                        break kindSwitch;
                    case 103: {
                        // The music is stopped with -1, game state 12 is scheduled, and the
                        // auxLink child is removed and the link cleared, so it is not removed a
                        // second time later.
                        Game.setMusic(-1);
                        spawnChild(98, 24, 0, 0, 0, -1, false);
                        lastSpawned.animIndex = 0;
                        lastSpawned.flags |= 0x10;
                        this.resetVelocity();
                        Game.scheduleState(12, 8);
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        break kindSwitch;
                    }
                    case 104: {
                        // keep the actor outside the view when it overlaps it
                        this.resetAnimation(3);
                        this.computeBounds();
                        // When the stage type is 2, bounds are computed but the actor is never
                        // pushed or placed. Otherwise, if it overlaps the view and ownerType is
                        // not 1, it is moved half its width past the view edge on the side it
                        // faces. Bounds are then computed again after the move.
                        if (Game.stageTypes[Game.stageIndex] != 2) {
                            if (intersects(this.bounds, Game.viewBounds) && this.ownerType != 1) {
                                if (this.flipped) {
                                    this.posX = Game.viewBounds[2] + (this.bounds[2] - this.bounds[0] >> 1);
                                } else {
                                    this.posX = Game.viewBounds[0] - (this.bounds[2] - this.bounds[0] >> 1);
                                }
                            }
                            this.computeBounds();
                            this.applyPosition();
                        }
                        break;
                    }
                    case 105:
                        break;
                    default:
                        break kindSwitch;
                }
                // Shared tail, reached only from states 104 and 105.
                this.resetAnimation(3);
                this.anchorX = 1;
                this.animIndex = 1;
                this.flags |= 0x10;
                break;
            case 89:
                switch (newState) {
                    case 101:
                        if (this.spriteVariant == 0) {
                            this.changeAnimation(26);
                        }
                        break;
                    case 102:
                        if (this.spriteVariant == 0) {
                            this.changeAnimation(25);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 90:
                switch (newState) {
                    case 2:
                        this.changeAnimation(8);
                        break;
                    case 3:
                        this.changeAnimation(0);
                        this.resetVelocity();
                        this.actionValue = 2500;
                        this.releaseChild();
                        Game.removeActor(this.badge);
                        this.badge = null;
                        clearScene();
                        break;
                    case 101:
                        this.changeAnimation(0);
                        this.actionValue = 500;
                        break;
                    case 102:
                        this.changeAnimation(5);
                        this.actionValue = 100;
                        break;
                    case 103:
                        this.changeAnimation(0);
                        this.actionValue = 1000;
                        break;
                    case 104:
                        this.changeAnimation(2);
                        this.velX = 1024;
                        break;
                    case 105:
                        this.changeAnimation(0);
                        this.actionValue = 500;
                        break;
                    case 106:
                        this.changeAnimation(5);
                        this.actionValue = 800;
                        break;
                    case 107:
                        this.changeAnimation(0);
                        this.actionValue = 2000;
                        break;
                    case 109:
                        this.changeAnimation(5);
                        this.actionValue = 800;
                        this.auxLink = spawnChild(16, 3, 4, 0, 0, 302, false);
                        this.resetVelocity();
                        break;
                    case 110:
                        this.changeAnimation(5);
                        this.resetVelocity();
                        break;
                    case 111:
                        this.changeAnimation(0);
                        this.actionValue = 1000;
                        this.resetVelocity();
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        break;
                    case 112:
                        this.changeAnimation(4);
                        this.actionValue = 600;
                        break;
                    case 113:
                        this.actionValue = 800;
                        break;
                    case 114:
                        this.changeAnimation(0);
                        this.actionTimer = 66;
                        // baseY is 66, 110 or 154, assuming randomRange(-1, 2) returns -1, 0 or 1.
                        this.baseY = 110 + Game.randomRange(-1, 2) * 44;
                        break;
                    case 115:
                        this.actionValue = 500;
                        this.resetVelocity();
                        break;
                    case 116:
                        this.changeAnimation(3);
                        this.actionValue = 1000;
                        this.auxLink = spawnChild(16, 3, 4, 0, 0, 302, false);
                        break;
                    case 117:
                        this.changeAnimation(4);
                        this.actionValue = 500;
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        break;
                    case 118:
                        this.changeAnimation(0);
                        this.actionValue = 0;
                        break;
                    case 119:
                        this.changeAnimation(2);
                        break;
                    case 120:
                        this.changeAnimation(0);
                        this.actionValue = 1000;
                        break;
                    case 121:
                        this.changeAnimation(6);
                        this.actionValue = 3000;
                        this.releaseChild();
                        this.spawnDebris(25, this.posX - 17, this.posY - 45);
                        this.badge = this.spawnPending(14, this.posX - 17, this.posY - 5);
                        break;
                    case 122:
                        this.changeAnimation(7);
                        this.actionValue = 1000;
                        break;
                    case 123:
                        this.changeAnimation(0);
                        break;
                    case 124:
                        Game.player.posX = this.posX - 17;
                        Game.player.posY = this.posY - 5;
                        Game.player.resetVelocity();
                        break;
                    case 126:
                        this.actionValue = 3000;
                        sequenceStarted = true;
                        this.animTick = 0;
                        this.releaseChild();
                        this.spawnDebris(25, Game.player.posX - 17, Game.player.posY - 45);
                        Game.player.changeAnimation(23);
                        break;
                    case 128:
                        this.changeAnimation(8);
                        this.actionValue = 500;
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        // Spawns six pieces in a grid of two columns and three rows. i % 2 picks
                        // the side, at 7 pixels left or right, and i / 2 picks the row, 15 pixels
                        // apart, with some random jitter added. All six get the same velX, taken
                        // from the static animStep.
                        for (int i = 0; i < 6; ++i) {
                            spawnChild(61, 33, 0, 0, 0, 101, false);
                            lastSpawned.posX = this.posX + (i % 2 * 2 - 1) * 7 + Game.randomRange(-3, 3);
                            lastSpawned.posY = this.posY - i / 2 * 15 + Game.randomRange(-7, 7);
                            lastSpawned.lifeSpan = 319;
                            lastSpawned.velX = animStep << 8;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 100:
                switch (newState) {
                    case 100:
                        this.velY = 0;
                        this.velX = 0;
                        this.accelY = 0;
                        this.accelX = 0;
                        this.changeAnimation(9);
                        this.actionValue = 1000;
                        break;
                    case 101:
                        this.changeAnimation(10);
                        this.actionValue = 1000;
                        break;
                    case 102:
                        this.changeAnimation(4);
                        // A new array of four beams is built each time, one for each anchor. Each
                        // beam is placed at the point that projectPoint writes into the shared
                        // pointBuffer. The anchors array must already hold at least four actors.
                        beams = new Actor[4];
                        for (int i = 0; i < 4; i++) {
                            beams[i] = spawnChild(39, 17, 13, 0, 0, 302, false);
                            projectPoint(this.posX, this.posY - 20, anchors[i].posX, anchors[i].posY, pointBuffer);
                            beams[i].posX = pointBuffer[0];
                            beams[i].posY = pointBuffer[1];
                        }
                        break;
                    case 103:
                        this.actionValue = 1000;
                        this.changeAnimation(3);
                        break;
                    case 104:
                        this.velY = 0;
                        this.velX = 0;
                        this.accelY = 0;
                        this.accelX = 0;
                        this.changeAnimation(6);
                        this.actionValue = 4000;
                        break;
                    case 105:
                        this.changeAnimation(9);
                        this.actionValue = 1000;
                        break;
                    case 108:
                        this.changeAnimation(1);
                        if (this.auxLink != null) {
                            this.auxLink.changeAnimation(1);
                        }
                        this.actionValue = 6000;
                        // Coming from state 106, the actor is moved 36 pixels to the left.
                        if (this.state == 106) {
                            this.posX -= 36;
                        }
                        break;
                    case 110:
                        this.modeVal = 2;
                        this.changeAnimation(9);
                        break;
                    case 111:
                        this.actionValue = 400;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        this.state = newState;
    }

    /**
     * Runs the per-frame behaviour of a trigger actor, chosen by kind2. Values of kind2 that are
     * not listed do nothing.
     */
    private void handleTrigger() {
        switch (this.kind2) {
            default: {
                break;
            }
            case 8: {
                if (intersects(Game.player.bounds, this.bounds)) {
                    this.restore(this.actionValue, this.modeVal);
                    return;
                }
                break;
            }
            case 5: {
                // keep the player inside a 132 pixel wide window starting at this actor
                loaded = false;
                // The window starts at the left edge of the actor and is 132 wide, spanning the
                // actor's own vertical range. When the player leaves it, stickTime is reset and
                // flag 0x10 is cleared.
                triggerArea[0] = this.bounds[0];
                triggerArea[2] = this.bounds[0] + 132;
                triggerArea[1] = this.bounds[1];
                triggerArea[3] = this.bounds[3];
                if (!intersects(Game.player.bounds, triggerArea)) {
                    stickTime = 0;
                    this.flags &= 0xFFFFFFEF;
                    return;
                }
                animStep = 0;
                this.flags |= 0x10;
                if (!loaded) {
                    loaded = true;
                }
                stickTime += this.actionValue;
                // While the player is inside, the view is locked to the window. The player is
                // clamped to stay 6 pixels from the left edge and 18 pixels from the right edge.
                Game.viewX = this.bounds[0];
                Game.viewBounds[0] = this.bounds[0];
                Game.viewBounds[2] = this.bounds[0] + 132;
                Game.lockedViewX = this.bounds[0];
                if (Game.player.posX < triggerArea[0] + 6) {
                    Game.player.posX = triggerArea[0] + 6;
                }
                if (Game.player.posX > Game.viewBounds[2] - 6 - 12) {
                    Game.player.posX = Game.viewBounds[2] - 6 - 12;
                    return;
                }
                break;
            }
            case 10: {
                Game.setGameState(12);
                return;
            }
            case 4: {
                // On stage 3, a delay of 50 frames counts down before any contact is checked.
                // Contact is ignored while the player's kind2 is 9.
                if (Game.stageIndex == 3) {
                    if (this.actionValue == 0) {
                        this.actionValue = 50;
                    }
                    if (this.actionValue != 1) {
                        --this.actionValue;
                        return;
                    }
                }
                if (Game.player.kind2 != 9 && intersects(Game.player.bounds, this.bounds)) {
                    Game.setGameState(15);
                    return;
                }
                break;
            }
            case 3: {
                // While charging, modeVal2 counts down, and the actor removes itself at zero.
                // Otherwise, touching the player selects modeVal, forces selectedCount to be at
                // least 1, and arms the countdown with actionValue / 50; for example, 500 gives
                // 10.
                if (charging) {
                    if (--this.modeVal2 <= 0) {
                        clearSelection();
                        this.flags |= 0x20;
                        Game.removeActor(this);
                        return;
                    }
                    break;
                }
                else {
                    if (intersects(Game.player.bounds, this.bounds)) {
                        this.setSelection(this.modeVal, 0);
                        if (selectedCount <= 0) {
                            selectedCount = 1;
                        }
                        this.modeVal2 = this.actionValue / 50;
                        return;
                    }
                    break;
                }
            }
            // Reaching this case means contact happened. Bit 0x20 in actionValue makes it fill the
            // low four bits and start a stage instead of a level. Either way, the trigger removes
            // itself so that it fires only once.
            case 0: {
                if (intersects(Game.player.bounds, this.bounds)) {
                    boolean useStage = false;
                    if ((this.actionValue & 0x20) != 0x0) {
                        this.actionValue |= 0xF;
                        useStage = true;
                    }
                    if (!useStage) {
                        this.startLevel(this.actionValue, this.modeVal, true);
                    }
                    else {
                        this.startStage(this.actionValue, this.modeVal, true, true);
                    }
                    Game.removeActor(this);
                    return;
                }
                break;
            }
        }
    }
}
