import javax.microedition.lcdui.Graphics;

public final class Actor
{
    public int fixedX;
    public int fixedY;
    public int flags;
    public static int lastIndex = -1;
    public int frameSet = -1;
    public int frameGroup = -1;
    public int spriteWidth;
    public int spriteHeight;
    public int[] bounds;
    public int[] hitBounds;
    public int[] spriteBounds;
    public int[] boxBounds;
    public int[] pathPoints;
    public boolean active;
    public Actor owner;
    public Actor target2;
    public Actor partner;
    public Actor carrier;
    public Actor rider;
    public Actor badge;
    public int spawnX;
    public int spawnY;
    public int spawnParam;
    public static Actor current;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean alerted;
    public boolean passive;
    public boolean stopX;
    public static boolean frozen;
    public static int sharedValue;
    public int savedX = 0;
    public int savedY = 0;
    public int extraState;
    public int moveSpeed = 10;
    public boolean facingLeft;
    public int kind;
    public int subState;
    public int state;
    public int prevState;
    public int rangeLimit;
    public int baseY;
    public int phase;
    public int attackDone;
    public int angle;
    public int pivotY;
    public int timer;
    public int actionFrame;
    public int level;
    public int carrying;
    public int variant;
    public int[] attackBounds;
    public int climbTimer;
    public int animFrame;
    public static boolean sharedToggle;
    public static int sharedX;
    public static int sharedY;
    public static Actor previousSpawn;
    public static Actor effectSpawner;        // last actor created by spawnChild
    public static Actor[] pool;
    public static int poolSize;
    public static int[] tempRect;
    public static Graphics canvasGfx;
    public static boolean redrawNeeded;
    public static boolean inputLocked;
    public static int globalTimer;
    public static int globalStep;
    private int anchorX2;
    private int anchorY;
    static int effectCount;
    private int tileBelow;
    private int tileBelowLeft;
    private int tileBelowRight;
    private int tileLeft;
    private int tileRight;
    public boolean onGround;
    public static boolean globalLock;
    public boolean reachedEdge;
    public boolean immune = false;
    public static int counter;
    public static final int[] rangeDefault;
    public static final int[] rangeAlt;
    private int hitsTaken;
    public static int[] outPoint;
    public static int particleY;
    public static int introLength;
    public static int outroLength;
    private int blinkCount;
    private int ropeLength;
    private boolean dying;

    private void updateLinkedSpawn(int range)
    {
        if (Game.stageModes[Game.stageIndex] == 2)
        {
            if (isInGroup(this))
            {
                Game.removeActor(target2);
                target2 = null;
                return;
            }
            // The child is created only when the player is below this actor by at most range
            // units, and only once while target2 is still set.
            if (Game.player.posY - posY <= range && Game.player.posY > posY)
            {
                // The linked child is placed 18 units below the top edge of the view, measured
                // relative to this actor. Its baseY keeps that screen offset so it can follow the
                // camera.
                int offsetY = Game.viewBounds[1] - posY + 18;
                if (target2 == null)
                {
                    Actor spawned;
                    (spawned = spawnChild(21, 16, 14, 0, offsetY, 100, false)).level = 2;
                    spawned.baseY = spawned.posY - Game.cameraY;
                    linkTarget(spawned);
                }
            }
        }
    }
    private void updateJumper()
    {
        updateLinkedSpawn(320);
        switch (state)
        {
        case 0:
            if (intersects(Game.player.bounds, boxBounds))
            {
                setState(101);
                subState = 81;
            }
            break;

        case 1:
            accelY = 320;
            if (onGround)
            {
                velY = 0;
                setState(101);
            }
            break;

        case 2:
            tickWait();
            if (isAnimFinished())
            {
                setState(101);
            }
            break;

        case 3:
            // Before resetting, the link is dropped. From level 4 up the actor stays as an
            // inactive shell in state 5 for 5000 time units with flag 0x400 cleared and 0x80 set,
            // then rearms in state 0.
            linkTarget(null);
            if (level >= 4)
            {
                state = 5;
                flags &= ~0x400;
                flags |= 0x80;
                timer = 5000;
            }
            reset(true);
            return;

        case 5:
            if (level >= 4)
            {
                tickWait();
                if (timer <= 0)
                {
                    setState(0);
                }
                return;
            }
            break;

        case 101:
            faceTarget(256);
            velX = chaseSpeed(256);
            if (level >= 4)
            {
                velX <<= 1;
            }
            // Horizontal chase is clamped to one of two shared range tables picked by subtype.
            limitRange(subType() == 1 ? rangeAlt : rangeDefault);
            if (intersects(Game.player.bounds, attackBounds))
            {
                setState(102);
            }
            break;

        case 102:
            if (isAnimFinished())
            {
                setState(103);
            }
            break;

        case 103:
            tickWait();
            if (timer <= 0)
            {
                setState(101);
            }
            break;

        default:
            break;
        }
        // From level 4 up the hurt handling is skipped entirely, so such jumpers cannot be damaged
        // through this path.
        if (level < 4 && handleHurt())
        {
            return;
        }
        if (state != 0)
        {
            actionFrame -= Game.frameTime;
            if (target2 != null && actionFrame < 0)
            {
                animFrame = subType() == 0 ? 0 : 1;
            }
        }
        if (velX != 0 || velY != 0)
        {
            applyVelocity();
        }
        if (stopX)
        {
            velX = 0;
            stopX = false;
        }
        if (level < 4 || state != 0)
        {
            if (state != 0)
            {
                setFacing(facingValue() == 1);
            }
            if (hitByHero())
            {
                return;
            }
        }
        if ((level < 4 || state != 0) && !attackNow() && intersects(Game.player.bounds, hitBounds))
        {
            Game.player.onCollide(4, lookupFrame(1), 0, this);
        }
    }
    private void updateProjectile()
    {
        if (isAnimFinished())
        {
            Game.removeActor(this);
            return;
        }
        if (intersects(bounds, Game.player.bounds))
        {
            Game.player.onCollide(4, lookupFrame(1), 0, this);
            Game.removeActor(this);
        }
    }
    private void updateExplosion()
    {
        if (isAnimFinished())
        {
            Game.removeActor(this);
            return;
        }
        if (intersects(bounds, Game.player.bounds))
        {
            Game.player.onCollide(4, lookupFrame(1), 0, this);
        }
        for (int i = 0; i < Game.actorCount; i++)
        {
            Actor other;
            // Explosions skip actors flagged 0x400 and those in the reset, death or idle-shell
            // states 3, 5, 6 and 7. Kind 70 is given the explosion as target2 instead of a
            // knockback.
            if ((other = Game.actors[i]) != null && (other.flags & 0x400) == 0 && other.state != 3 && other.state != 7 && other.state != 5 && other.state != 6)
            {
                if (other.isVulnerable() && other.bounds != null && intersects(other.bounds, bounds))
                {
                    if (other.kind == 70)
                    {
                        other.target2 = this;
                        other.setState(2);
                    } else
                    {
                        other.knockBack(300);
                    }
                } else
                if (other.kind == 73 && !other.immune && other.variant == 0 && intersects(other.bounds, bounds))
                {
                    other.facingLeft = other.posX < posX;
                    other.setState(105);
                } else
                if (other.kind == 79 && intersects(other.bounds, bounds))
                {
                    other.reactToHit(bounds, false, 79);
                }
            }
        }
    }
    private void updateSwinger()
    {
        if (dying)
        {
            animFrame = 1;
        } else
        {
            animFrame = 0;
        }
        switch (state)
        {
        case 0:
            if (variant == 1 || variant == 0)
            {
                fallUntilLanded();
            }
            if (!intersects(Game.player.bounds, boxBounds) && !contains(boxBounds, Game.player.bounds))
            {
                break;
            }
            alerted = true;
            passive = false;
            switch (variant)
            {
            case 0:
                setState(101);
                break;

            case 1:
                setState(105);
                fallUntilLanded();
                break;

            case 2:
            case 3:
                setState(110);
                break;

            default:
                break;
            }
            break;

        case 2:
            accelY = 320;
            applyGravity(true, true);
            switch (variant)
            {
            case 0:
                if (onGround)
                {
                    setState(102);
                }
                break;

            case 1:
            case 2:
                if (isAnimFinished())
                {
                    changeAnim(5);
                    attackDone = 1;
                }
                if (onGround)
                {
                    settle();
                    if (attackDone == 1)
                    {
                        setState(102);
                    }
                }
                break;

            default:
                break;
            }
            break;

        case 3:
            reset(true);
            return;

        case 101:
            accelY = 213;
            applyGravity(true, true);
            if (onGround)
            {
                tickWait();
                if (timer <= 0)
                {
                    if (++angle > 1)
                    {
                        // On the second hop of a cycle the jump is half as strong and straight up.
                        // angle counts the hops and returns to 0 after the third, so hop 1 is a
                        // full aimed jump and hops 2–3 are small ones. The sign of velY flips the
                        // jump direction.
                        velY = (velY >= 0 ? -1 : 1) * 1700 >> 1;
                        velX = 0;
                        if (angle > 2)
                        {
                            angle = 0;
                        }
                    } else
                    {
                        // Full hop: 1700 upward, unless still rising, and a horizontal push
                        // towards the player at speed 600.
                        velY = (velY >= 0 ? -1 : 1) * 1700;
                        faceTarget(600);
                        velX = facingSpeed(600);
                    }
                    timer = 1000;
                }
                break;
            }
            // While airborne the wait timer is kept at 0, so the next hop fires on the first
            // grounded frame after the current wait.
            timer = 0;
            break;

        case 102:
            if (isAnimFinished())
            {
                setState(103);
                break;
            }
            applyGravity(true, true);
            break;

        case 103:
            applyGravity(true, true);
            if (dying)
            {
                tickActionTimer();
                if (actionFrame <= 0)
                {
                    velX = 0;
                }
                if (tileBelow <= 1)
                {
                    accelY = 320;
                } else
                {
                    velY = 0;
                }
                // blink a few times before the final effect
                if (blinkCount < 3)
                {
                    tickWait();
                    if (timer <= 400 && timer > 200)
                    {
                        animFrame = 1;
                        break;
                    }
                    if (timer <= 200 && timer > 0)
                    {
                        animFrame = 2;
                        break;
                    }
                    animFrame = 1;
                    timer = 400;
                    blinkCount++;
                    break;
                }
                spawnChild(-40, 3, 3, 0, 0, 302, false);
                effectSpawner.setMode(3);
                setState(3);
                Game.adjustEnemyCount(-1);
                break;
            }
            tickWait();
            if (timer <= 0)
            {
                switch (variant)
                {
                case 0:
                    setState(104);
                    break;

                case 1:
                    setState(104);
                    break;

                case 2:
                    setState(112);
                    break;

                default:
                    break;
                }
            }
            break;

        case 104:
            if (isAnimFinished())
            {
                switch (variant)
                {
                case 0:
                    setState(101);
                    break;

                case 1:
                    setState(108);
                    break;

                default:
                    break;
                }
            }
            break;

        case 105:
            updateChase();
            velX = chaseSpeed(180);
            applyGravity(true, false);
            if (tileBelow <= 1)
            {
                if (Game.tileAt(posX / 12, (posY + 18) / 12) <= 1)
                {
                    accelY = 320;
                } else
                {
                    velY = 1280;
                }
            } else
            {
                velY = 0;
            }
            // hitsTaken is reused here as the distance to the player in whole units: the fixed
            // coordinates carry 8 fractional bits. Under 38 units the shot timer runs, and a shot
            // is fired only while standing.
            hitsTaken = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - fixedY) >> 8;
            if (hitsTaken < 38)
            {
                tickWait();
                if (timer <= 0 && onGround)
                {
                    setState(109);
                }
            }
            // Solid tile ahead, below, or diagonally below in the direction of travel triggers the
            // transition state 107. It is checked only when the tile underneath is also solid
            // (>1). Tile 15 and tiles from 24 up never count.
            if ((velX > 0 && tileRight < 24 && tileRight != 15 || velX < 0 && tileLeft < 24 && tileLeft != 15 || tileBelow < 24 && tileBelow != 15
                    || velX > 0 && tileBelowRight < 24 && tileBelowRight != 15 && tileBelowRight > 1 || velX < 0 && tileBelowLeft < 24 && tileBelowLeft != 15 && tileBelowLeft > 1) && tileBelow > 1)
            {
                setState(107);
            }
            break;

        case 106:
            if (timer > 0)
            {
                tickWait();
            }
            updateChase();
            velX = chaseSpeed(180);
            applyGravity(true, true);
            resolveCollisions();
            if (tileBelow <= 1)
            {
                accelY = 320;
            }
            if (tileRight < 24 && tileRight != 15 || tileLeft < 24 && tileLeft != 15 || tileBelow < 24 && tileBelow != 15 || timer > 0)
            {
                break;
            }
            setState(108);
            break;

        case 107:
            if (isAnimFinished())
            {
                timer = 1000;
                setState(106);
            }
            break;

        case 108:
            if (isAnimFinished())
            {
                setState(105);
            }
            break;

        case 109:
            applyGravity(true, true);
            if (isAnimFinished())
            {
                timer = 2048;
                spawnChild(-37, 17, 33, (facingLeft ? -1 : 1) * 10, 0, 302, false);
                setState(105);
            }
            break;

        case 110:
            applyGravity(true, true);
            updateChase();
            velX = chaseSpeed(180);
            if (velX < 0 && tileBelowLeft > 1 || velX > 0 && tileBelowRight > 1 || velX < 0 && floorLeft() <= 1 || velX > 0 && floorRight() <= 1)
            {
                velX = 0;
            }
            // Same distance reuse, horizontal only. Variant 3 grabs its rope within 100 units, and
            // variant 2 drops on a player less than 9 units away who is below it.
            hitsTaken = abs(Game.player.fixedX - fixedX) >> 8;
            if (variant == 3)
            {
                if (hitsTaken < 100)
                {
                    setState(115);
                }
                break;
            }
            if (variant == 2 && hitsTaken < 9 && Game.player.fixedY > fixedY)
            {
                setState(111);
            }
            break;

        case 111:
            accelY = 320;
            if (attackDone == 0 && isAnimFinished())
            {
                attackDone = 1;
                changeAnim(5);
            }
            applyGravity(true, true);
            tickWait();
            if (timer <= 0 && tileBelow >= 16)
            {
                setState(102);
            }
            break;

        case 112:
            if (attackDone == 0 && isAnimFinished())
            {
                attackDone = 1;
                changeAnim(5);
            }
            applyGravity(true, true);
            if (reachedEdge)
            {
                setState(113);
            }
            break;

        case 113:
            applyGravity(true, false);
            if (isAnimFinished())
            {
                setState(110);
            }
            break;

        case 114:
            {
                // swing around the pivot point on the rope
                advanceFrame();
                computeBounds();
                int radius = Math.abs(baseY);
                // Bob position on a circle around the pivot: the angle is the high 16 bits of
                // timer, and sin/cos results carry 8 fractional bits, hence the >> 8 after
                // multiplying by radius. The half-height term puts the bounds centre, not the top,
                // on the circle.
                int targetY = ((pivotY << 8) + radius * Game.sin(timer >> 16) >> 8) + (bounds[3] - bounds[1] >> 1);
                int targetX = (phase << 8) + radius * Game.cos(timer >> 16) >> 8;
                // Velocity is the full gap to the target shifted into velocity units, so
                // applyVelocity lands the actor on the circle point this frame instead of easing
                // towards it.
                velY = targetY - posY << 8;
                velX = targetX - posX << 8;
                // The reach area spans the rope from the pivot side down to the feet and 132 units
                // to either side. That is the full 132-wide screen, so the swinger notices the
                // player anywhere across the view.
                attackBounds[3] = bounds[3];
                attackBounds[1] = bounds[1] - ropeLength;
                attackBounds[0] = bounds[0] - 132;
                attackBounds[2] = bounds[2] + 132;
                break;
            }

        case 115:
            {
                if (attackDone == 0 && isAnimFinished())
                {
                    attackDone = 1;
                    changeAnim(11);
                }
                computeBounds();
                // The rope goes taut once the bounds centre is more than ropeLength below the
                // pivot. The overshoot is then taken off posY, so the swing always starts at
                // exactly ropeLength.
                if ((bounds[3] + bounds[1] >> 1) - pivotY > ropeLength)
                {
                    baseY = ropeLength;
                    posY -= (bounds[3] + bounds[1] >> 1) - pivotY - ropeLength;
                    velY = 0;
                    // attackBounds is built only on the first taut frame. The swing state rewrites
                    // it every frame, and it is set back to null when the rope is let go.
                    if (attackBounds == null)
                    {
                        attackBounds = new int[4];
                        computeBounds();
                        attackBounds[3] = bounds[3];
                        attackBounds[1] = bounds[1] - ropeLength;
                        attackBounds[0] = bounds[0] - 132;
                        attackBounds[2] = bounds[2] + 132;
                    }
                    setState(114);
                }
                break;
            }

        default:
            break;
        }
        // Fall speed is capped at 2560 per frame so landing checks cannot be skipped.
        if (velY > 2560)
        {
            velY = 2560;
        }
        if (handleHurt())
        {
            return;
        }
        applyVelocity();
        if (variant == 3)
        {
            // Touching the player with the body, or with the rope line from pivot (phase, pivotY)
            // to the body centre, drops the actor off the rope. It then carries on as variant 1 in
            // the falling state 2.
            if ((state == 114 || state == 115) && (intersects(bounds, Game.player.hitBounds) || lineIntersects(phase, pivotY, posX, bounds[3] + bounds[1] >> 1, Game.player.hitBounds)))
            {
                pathPoints = null;
                attackBounds = null;
                alerted = true;
                passive = false;
                variant = 1;
                setState(2);
            }
        } else
        if (state != 3 && intersects(bounds, Game.player.hitBounds))
        {
            if (state != 103 && state != 102)
            {
                if (state != 110 && state != 113)
                {
                    if (state != 2)
                    {
                        setState(2);
                    }
                } else
                {
                    setState(111);
                }
            } else
            if (!dying)
            {
                // While stunned or down (102/103) contact pushes the body 1 unit away from the
                // player and re-resolves the tiles instead of damaging it. When dying it is
                // knocked back at speed 500 for 400 time units.
                posX += (fixedX - Game.player.fixedX > 0 ? 1 : -1) * 1;
                applyGravity(true, true);
                resolveCollisions();
                tryAttack(false);
            } else
            {
                actionFrame = 400;
                velX = -facingSpeed(500);
            }
        }
        if (state != 3 && state != 103 && state != 102 && intersects(bounds, Game.player.bounds))
        {
            Game.player.onCollide(4, lookupFrame(1), 0, this);
            if (variant == 2 && state != 113 && state != 110)
            {
                setState(112);
            }
        }
    }
    public final void updateTransition()
    {
        tickWait();
        if (Game.transitionTick == -2)
        {
            // Kind 100 drops its carried badge at its own position before going away. Kind 83
            // stays in the actor list and leaves current untouched.
            if (kind == 100 && badge != null)
            {
                badge.posX = posX;
                badge.posY = posY;
                badge.fallUntilLanded();
                badge = null;
            }
            if (kind != 83)
            {
                current = null;
                Game.onBossCleared();
            }
            if (kind != 83)
            {
                Game.removeActor(this);
            }
            Game.finishTransition();
        } else
        if (Game.transitionTick >= particleY)
        {
            // The sequence starts once transitionTick reaches particleY and lasts introLength +
            // outroLength ticks. Then -3 is stored, and the increment below makes it -2, which
            // runs the clean-up branch on the next frame.
            if (Game.transitionTick < particleY + introLength + outroLength)
            {
                if (Game.shakeTime <= 0)
                {
                    Game.startShake(8);
                }
                Game.graphics.setColor(0);
                Game.fillRect(0, 0, 132, 176);
                if (!Game.effectsPaused)
                {
                    if (Game.randomRange(0, 5) == 0)
                    {
                        spawnHitEffect(3, bounds);
                    }
                    // Each frame during the shake window spawns one debris effect with random
                    // sideways speed between -20 and 20 and upward speed between 10 and 50,
                    // mirrored at random. About one frame in six also adds a burst inside the
                    // bounds.
                    spawnChild(39, 17, getStyle(), -Game.randomRange(-20, 20), -Game.randomRange(10, 50), 302, Game.random.nextInt() % 2 == 0);
                    effectSpawner.flags |= 0x1000;
                }
            } else
            {
                Game.transitionTick = -3;
                if (Game.effectsPaused)
                {
                    Game.effectsPaused = false;
                }
            }
        }
        Game.transitionTick++;
    }
    private void spawnHitEffect(int style, int area[])
    {
        spawnChild(39, 17, style, 0, 0, 302, false);
        // The area argument is not read; the random spot is taken from this actor's own bounds.
        effectSpawner.posX = Game.randomRange(bounds[0], bounds[2]);
        effectSpawner.posY = Game.randomRange(bounds[1], bounds[3]);
        effectSpawner.flags |= 0x1000;
    }
    private void drawSegments(int x1, int y1, int x2, int y2, int mode, int colors[], boolean doubled)
    {
        int offset;
        int count;
        if (!doubled)
        {
            // Draws colors.length parallel lines centred on the segment, for example 4 colours
            // give offsets -2..1. In doubled mode each colour is used twice, giving 8 lines from
            // -4 to 3. The offset shifts across the line's main direction, and mode 1 keeps the
            // start point fixed so the band fans out from it.
            offset = -(colors.length >> 1);
            count = colors.length;
        } else
        {
            offset = -colors.length;
            count = colors.length << 1;
        }
        for (int n = 0; n < count; n++)
        {
            if (!doubled)
            {
                canvasGfx.setColor(colors[n]);
            } else
            {
                canvasGfx.setColor(colors[n >> 1]);
            }
            if (abs(x1 - x2) > abs(y1 - y2))
            {
                Game.drawLine(x1 - Game.cameraX, y1 - Game.cameraY + (mode != 1 ? offset : 0), x2 - Game.cameraX, y2 - Game.cameraY + offset);
            } else
            {
                Game.drawLine(x1 - Game.cameraX + (mode != 1 ? offset : 0), y1 - Game.cameraY, x2 - Game.cameraX + offset, y2 - Game.cameraY);
            }
            offset++;
        }

    }
    public static final void drawHealthBar()
    {
        canvasGfx.setColor(0xffffff);
        Game.drawRect(Game.player.bounds[0] - Game.cameraX, (Game.player.bounds[1] - Game.cameraY - 20) + 8, 42, 5);
        canvasGfx.setColor(0xff0000);
        // Bar width is counter*40/40, so counter maps one-to-one to pixels and must stay within
        // 0..40 to fit the 42-wide frame.
        Game.fillRect(1 + (Game.player.bounds[0] - Game.cameraX), ((Game.player.bounds[1] - Game.cameraY) - 19) + 8, (counter * 40) / 40, 4);
    }
    private void updateTrapState()
    {
        switch (state)
        {
        case 0:
            if (intersects(Game.player.bounds, boxBounds))
            {
                if (subType() == 0)
                {
                    setState(101);
                } else
                {
                    setState(102);
                }
            }
            break;

        case 101: 
            tickWait();
            if (timer <= 0)
            {
                setState(102);
            }
            break;

        case 102: 
            if (isAnimFinished())
            {
                setState(103);
            }
            break;

        case 103: 
            tickWait();
            if (timer <= 0)
            {
                if (subType() == 0)
                {
                    setState(104);
                } else
                {
                    setState(107);
                    carrying = 1;
                }
            }
            break;

        case 104: 
            if (lookupFrame(2) > 0)
            {
                tickWait();
                if (timer <= 0)
                {
                    setState(105);
                }
            }
            break;

        case 105: 
            if (isAnimFinished())
            {
                setState(106);
            }
            break;

        case 106: 
            tickWait();
            if (timer <= 0)
            {
                setState(102);
            }
            break;

        case 107: 
        case 109: 
            tickWait();
            if (timer <= 0)
            {
                timer = 0;
            }
            int i = 0;
            if (state == 107)
            {
                // Extending (107) moves the point out along the line from 0 to lookupFrame(3) as
                // timer counts down from lookupFrame(1). Retracting (109) moves it back.
                // lookupFrame(1) must not be 0.
                i = (lookupFrame(3) * (lookupFrame(1) - timer)) / lookupFrame(1);
            } else
            {
                i = (lookupFrame(3) * timer) / lookupFrame(1);
            }
            // With carrying on, the end point is traced against tiles every frame. Player contact
            // anywhere along the line deals damage, and a marker effect is kept at the tip. The
            // marker is removed once carrying stops.
            pointAlongLine(posX, posY, angle, baseY, i, outPoint);
            savedX = outPoint[0];
            savedY = outPoint[1];
            if (timer <= 0)
            {
                setState(state != 107 ? 110 : 108);
            }
            break;

        case 108: 
        case 110: 
            tickWait();
            if (timer <= 0)
            {
                setState(state != 108 ? 107 : 109);
            }
            break;
        }
        if (carrying == 1)
        {
            traceLine(posX, posY, savedX, savedY, outPoint);
            savedX = outPoint[0];
            savedY = outPoint[1];
            if (lineIntersects(posX, posY, savedX, savedY, Game.player.bounds))
            {
                Game.player.onCollide(4, lookupFrame(0), 0, this);
            }
            if (carrier == null)
            {
                spawnChild(39, 17, 13, 0, 0, 302, false);
                carrier = effectSpawner;
            }
            carrier.posX = savedX;
            carrier.posY = savedY;
        } else
        if (carrier != null)
        {
            Game.removeActor(carrier);
            carrier = null;
        }
    }
    private void updateMovingAi()
    {
        int i = subType();
        switch (state)
        {
        case 0:
            if (i == 0)
            {
                savedY = posY;
                setState(101);
            } else
            if (intersects(Game.player.bounds, boxBounds))
            {
                switch (i)
                {
                case 1:
                    setState(103);
                    break;

                case 2:
                    setState(102);
                    break;

                case 3:
                    setState(106);
                    flags |= 0x10;
                    savedX = posX;
                    savedY = posY;
                    climbTimer = facingLeft ? 1 : 2;
                    break;
                }
            }
            break;

        case 2:
            if (i == 0)
            {
                if (isAnimFinished())
                {
                    setState(0);
                }
            } else
            if (i == 1)
            {
                tickWait();
                if (isAnimFinished())
                {
                    changeAnim(0);
                }
                if (timer <= 0)
                {
                    setState(103);
                }
            }
            break;

        case 3:
            if (i == 1 || i == 3)
            {
                // Death scatters angle*2 pieces of one style and phase*2 of another, each with
                // random velocity.
                for (int j = 0; j < angle << 1; j++)
                {
                    spawnChild(35, 27, 0, Game.randomRange(-20, 20), -Game.randomRange(-40, 10), 308, false);
                }

                for (int k = 0; k < phase << 1; k++)
                {
                    spawnChild(35, 27, 2, Game.randomRange(-20, 20), -Game.randomRange(-40, 10), 308, false);
                }

                reset(true);
            } else
            {
                reset(true);
            }
            // Clearing bit 0x10 (-17 is ~16) undoes the flag set when the wave flyer (subtype 3)
            // started.
            flags = flags & -17;
            moveSpeed = 10;
            return;

        case 102: 
            if (isAnimFinished())
            {
                spawnDebris(896, -128);
                setState(104);
            }
            break;

        case 103: 
            hitsTaken = Game.distance(Game.player.anchorX2 - posX, Game.player.anchorY - posY);
            // Flies straight at the player's anchor point at speed 128. The distance is kept in
            // hitsTaken, and a zero distance is guarded so there is no division by zero.
            velX = hitsTaken != 0 ? ((Game.player.anchorX2 - posX) * 128) / hitsTaken : 0;
            velY = hitsTaken != 0 ? ((Game.player.anchorY - posY) * 128) / hitsTaken : 0;
            break;

        case 104: 
            tickWait();
            if (timer <= 0)
            {
                setState(102);
            }
            break;

        case 105: 
            if (isAnimFinished())
            {
                setState(103);
            }
            break;

        case 107: 
            if (isAnimFinished())
            {
                setState(106);
            }
            // falls through

        case 106:
            tickWait();
            velX = climbTimer != 1 ? 256 : -256;
            // Sine-like bob: height swings ±30 around the start Y with the horizontal distance
            // travelled. The actor is reset without respawn once it leaves the view actor's
            // bounds.
            posY = savedY + ((30 * Game.cos(2 * (savedX - posX))) >> 8);
            if (!intersects(Game.viewActor.bounds, bounds))
            {
                flags = flags & -17;
                reset(false);
                return;
            }
            break;
        }
        if (hitByHero())
        {
            return;
        }
        if (i == 0)
        {
            attackNow();
        } else
        {
            tryAttack(false);
        }
        if (intersects(Game.player.bounds, hitBounds) || intersects(Game.player.bounds, bounds))
        {
            Game.player.onCollide(4, lookupFrame(1), 0, this);
        }
    }
    private void applyFriction()
    {
        if (isAnimFinished())
        {
            Game.removeActor(this);
            return;
        }
        // Here angle and baseY act as per-axis deceleration. When settleMotion2 reports an axis
        // settled, that axis stops; otherwise it keeps decelerating. Contact damage is taken from
        // actionFrame, set by the spawner.
        if (settleMotion2(velX, angle))
        {
            velX = 0;
        } else
        {
            accelX = angle;
        }
        if (settleMotion2(velY, baseY))
        {
            velY = 0;
        } else
        {
            accelY = baseY;
        }
        if (intersects(Game.player.bounds, bounds))
        {
            Game.player.onCollide(4, actionFrame, 0, this);
        }
    }
    private void spawnDebris(int i, int j)
    {
        for (int corner = 0; corner < 4; corner++)
        {
            spawnChild(-100, 11, 0, 0, 0, 302, facingLeft);
            // Four pieces: corners 0/1 sit at the left and right edge centres and move
            // horizontally with opposite signs. Corners 2/3 sit at the top and bottom centres and
            // move vertically. i is the launch speed, j the deceleration.
            effectSpawner.posX = ((bounds[0] + bounds[2]) >> 1) + ((corner / 2 != 1) ? ((corner % 2 << 1) - 1) * ((bounds[0] - bounds[2]) >> 1) : 0);
            effectSpawner.posY = ((bounds[1] + bounds[3]) >> 1) + ((corner / 2 != 0) ? ((corner % 2 << 1) - 1) * ((bounds[1] - bounds[3]) >> 1) : 0);
            effectSpawner.velX = (corner / 2 == 1 ? 0 : (corner % 2 << 1) - 1) * -i;
            effectSpawner.velY = (corner / 2 == 0 ? 0 : (corner % 2 << 1) - 1) * -i;
            effectSpawner.angle = (corner / 2 == 1 ? 0 : (corner % 2 << 1) - 1) * -j;
            effectSpawner.baseY = (corner / 2 == 0 ? 0 : (corner % 2 << 1) - 1) * -j;
            effectSpawner.actionFrame = lookupFrame(2);
        }

    }
}
