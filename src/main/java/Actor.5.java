public final class Actor {
    public int type;
    public int variant;
    public int flags;
    public static int lastAnimation = -1;
    public static int queuedAnimation = -1;
    public int animation = -1;
    public int nextAnimation = -1;
    public int frame;
    public int frameTime;
    public int[] bounds;
    public int[] boxBounds;
    public int[] hitBox;
    public int[] attackBox;
    public Animation sprite;
    public Actor owner;
    public Actor next;
    public Actor previous;
    public Actor target;
    public Actor source;
    public Actor linked;
    public int startX;
    public int startY;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean solid;
    public boolean fixed;
    public boolean pushed;
    public boolean touchingLeft;
    public boolean touchingRight;
    public Actor holder;
    public Actor child;
    public static boolean moving;
    public static boolean idleDrift;
    public static int stopCount;
    public static int moveStartX;
    public static int moveEndX;
    public static int moveDistance;
    public int value;
    public boolean facingLeft;
    public int subKind;
    public int kind;
    public int state;
    public int angle;
    public int counter;
    public int duration;
    public int range;
    public int strength;
    public int cooldown;
    public int[] params;
    public int param;
    public static boolean stunned;
    public static boolean dialogOpen;
    public static boolean cheatsEnabled;
    public static Actor riding;
    public static Actor[] companions;
    public static int companionCount;
    public static Actor[] spawned;
    public static int switchCooldown;
    public static boolean demoMode;
    public static boolean scriptMode;
    public static int[] savedValues;
    public static boolean frozen;
    public static final int[] animationIds;
    public static boolean firstUpgrade;
    public static boolean secondUpgrade;
    public static boolean thirdUpgrade;
    public static boolean secondWeaponUnlocked;
    public static boolean upgradeUnlocked;
    public static int bonus;
    static int jumpFrames;
    private int bodyTile;
    private int groundTile;
    private int rightBlockedFrames;
    private int leftBlockedFrames;
    private int headTile;
    public boolean grounded;
    public static boolean hanging;
    private boolean blockedLeft;
    private boolean blockedRight;
    private static int jumpStartY;
    private static int fallFrames;
    private static int walkFrames;
    private static boolean canJump;
    private static boolean airControl;
    private static boolean canAttack;
    static boolean shortJump;
    private static int attackLockFrames;
    private static boolean canHighJump;
    public static boolean noclip;
    public static boolean invincible;
    public static boolean pushing;
    public static int weapon;
    public static int[] speedLevels;
    public static int[] costLevels;
    public static final int[] energyCosts;
    public static final int[] speedsWeaponA;
    public static final int[] speedsWeaponB;
    public boolean mounted = false;
    public Actor mount;
    private boolean turned;
    public static int hintId;
    public static int switchRequested;
    public static int hintTimer;

    /**
     * Per-frame update for the player-controlled actor. Order matters: timers and cheat handling
     * first, then death and hazard checks, then scripted or demo control, then the per-animation
     * state machine, then attack, jump and air-steering input, and collision resolution last so it
     * sees this frame's final velocities.
     */
    private void updateState2() {
        if (hintTimer > 0) {
            hintTimer--;
        } else {
            hintId = -1;
        }
        // With cheats on, both weapons are unlocked and energy is refilled every frame. In noclip
        // mode velocity is rebuilt from the held direction alone and the method returns early, so
        // no collision, animation or death logic runs at all.
        if (cheatsEnabled) {
            secondWeaponUnlocked = true;
            upgradeUnlocked = true;
            Game.energy = Game.maxEnergy;
            if (noclip) {
                velY = 0;
                velX = 0;
                if (Game.keyPressed(4112) || Game.keyHeld(4112)) {
                    facingLeft = true;
                    velX = -3072;
                    return;
                } else if (Game.keyPressed(8256) || Game.keyHeld(8256)) {
                    velX = 3072;
                    facingLeft = false;
                    return;
                } else if (Game.keyPressed(16388) || Game.keyHeld(16388)) {
                    velY = -3072;
                    return;
                } else if (Game.keyPressed(33024) || Game.keyHeld(33024)) {
                    velY = 3072;
                    return;
                } else {
                    return;
                }
            }
        }
        // Counts down by elapsed frame time rather than by one per call. It may go below zero; the
        // weapon-switch check only tests for a value of zero or less.
        if (switchCooldown > 0) switchCooldown -= Game.frameDelta;
        if (mounted && mount != null && mount.animation == 1) onCollide(4, 1, 0, mount);
        // Death begins once health reaches zero. The animation 9 test keeps it from restarting
        // every frame while the death animation plays.
        if (Game.health <= 0 && !invincible && animation != 9) {
            setMode(0);
            forceAnim(9);
        }
        // Caps falling speed at 2560. fallFrames counts consecutive frames spent at the cap and
        // resets as soon as velY drops below it.
        if (velY > 2560) {
            velY = 2560;
            fallFrames++;
        } else {
            fallFrames = 0;
        }
        // The actor-to-actor push pass is skipped while stunned or dying, so a stunned or dying
        // actor is not shoved around by solid objects.
        if (!stunned && animation != 9) resolveCollisions2();
        resetState(true, true);
        // These permissions start false every frame. Only the animation branches below, or
        // tryAction, turn them back on.
        canJump = false;
        canAttack = false;
        canHighJump = false;
        // Tile value 2 on any of the three probed tiles (ground, body, head) kills outright. Value
        // 3 triggers the same onCollide hit that a mount in animation 1 produces.
        if (2 == groundTile || 2 == bodyTile || 2 == headTile) {
            forceAnim(9);
        } else if (3 == groundTile || 3 == bodyTile || 3 == headTile) {
            onCollide(4, 1, 0, this);
        }
        // Demo and script modes drive the actor from their own source. They still call handleInput
        // so the attack effect sprite keeps in step with the animation.
        if (demoMode) {
            advancePath();
            handleInput(animation, frame, this.frameTime);
            return;
        } else if (scriptMode) {
            updateAction();
            handleInput(animation, frame, this.frameTime);
            return;
        }
        if (frozen) return;
        switch (state) {
            // Falls through to default on purpose; state 2 only adds steering and otherwise shares
            // the common path.
            case 2:
                steer(true);
            default:
                break;
        }
        regenEnergy();
        if (state == 1) return;
        if (stunned && animation != 8) forceAnim(8);
        switch (animation) {
            // Falls through: walking counts walk frames, then shares the idle and crouch handling.
            case 1:
                walkFrames++;
            case 0:
            case 10:
            case 11:
            case 12:
                if (state == 2) {
                    canAttack = true;
                } else tryAction();
                break;
            case 2:
            case 3:
                canAttack = true;
                // A short jump uses double gravity (640 instead of 320) and half the horizontal
                // speed (512 instead of 1024).
                if (shortJump) {
                    accelY = 640;
                    if (2 == animation) {
                        velX = !facingLeft ? 512 : -512;
                    }
                } else {
                    accelY = 320;
                    if (2 == animation) {
                        velX = facingLeft ? -1024 : 1024;
                    }
                }
                // After 24 jump frames any remaining upward speed is cut off by starting the fall.
                if (jumpFrames >= 24 && velY < 0) {
                    startJump(0);
                }
                // Lands only while descending and over ground tile 15 or higher, on a rider, or
                // while hanging. Riders of kind 50 are excluded.
                if (velY > 0 && (groundTile >= 15 || riding != null || hanging) && (riding == null || riding.kind != 50)) {
                    startDash();
                }
                if (velX != 0 && 2 != animation) {
                    changeAnim(2);
                } else if (velX == 0 && 3 != animation) {
                    changeAnim(3);
                }
                // When a jump animation ends while next frame's velocity would point downward, the
                // actor is aligned and reset instead of looping the jump animation.
                if (isAnimFinished()) {
                    if (velY + accelY > 0) {
                        applyAlign(4, 36);
                        resetState(true, true);
                        break;
                    }
                    changeAnim(animation);
                }
                break;
            case 4:
            case 5:
                if (4 == animation && isAnimFinished()) {
                    // changeAnim overwrites lastAnimation. It is restored so the knockback check
                    // below can still see whether the fall came from the hit animation 8.
                    int savedAnimation = lastAnimation;
                    changeAnim(5);
                    lastAnimation = savedAnimation;
                }
                canAttack = true;
                // When falling out of the hit animation 8, a constant acceleration of 512 is
                // applied against the current horizontal motion to brake it.
                if (lastAnimation == 8) accelX = 512 * (velX > 0 ? -1 : 1);
                if (groundTile < 15 && riding == null && !hanging) accelY = 320;
                else startDash();
                break;
            // Landing animations hold the actor still. Up or a forward press can cancel into a
            // jump, and other held input returns control to tryAction.
            case 6:
            case 7:
                velX = 0;
                velY = 0;
                accelY = 0;
                if (Game.keyPressed(16388)) changeAnim(3);
                else if (facingLeft && Game.keyPressed(2) || !facingLeft && Game.keyPressed(8)) changeAnim(2);
                if (Game.keyHeld(127358)) {
                    tryAction();
                } else if (isAnimFinished()) changeAnim(0);
                break;
            case 8:
                if (velX != 0) accelX = 512 * (velX > 0 ? -1 : 1);
                velY = 0;
                accelY = 0;
                if ((!grounded && riding == null && !hanging) && !stunned) startJump(0);
                // Horizontal knockback stops after 24 frames pressed against a wall on the facing
                // side.
                if ((facingLeft ? leftBlockedFrames : rightBlockedFrames) >= 24) velX = 0;
                if (!stunned && isAnimFinished()) tryAction();
                // Keeps a knocked-back actor inside the level: any overshoot past the level edge
                // is pushed back by exactly the overlap.
                if (velX > 0) {
                    if (bounds[2] >= Game.levelBounds[2]) {
                        velX = 0;
                        posX -= (bounds[2] - Game.levelBounds[2]);
                    }
                } else if (velX < 0) {
                    if (bounds[0] <= Game.levelBounds[0]) {
                        velX = 0;
                        posX += (Game.levelBounds[0] - bounds[0]);
                    }
                }
                break;
            case 9:
                // Health is forced to zero on the first tick of frame 1 of the death animation,
                // which covers deaths triggered by a hazard tile rather than by damage.
                if (frame == 1 && frameTime == 0) Game.health = 0;
                // Horizontal speed shrinks to a quarter each frame, so the body slides briefly and
                // stops. For example, 1024 becomes 256, then 64, then 16.
                velX >>= 2;
                velY = 0;
                accelY = 0;
                if (isAnimFinished()) {
                    // Returns rather than breaks, so while dying no input, attack or jump handling
                    // runs.
                    flags |= 0x40;
                    Game.changeScreen(12);
                }
                return;
            // Air attacks freeze the actor until their animation ends, then fall. Without a
            // landing they fall through into the shared attack handling below.
            case 15:
            case 21:
                if (isAnimFinished()) {
                    attackLockFrames = 0;
                    startJump(0);
                    accelY = 320;
                } else {
                    velX = 0;
                    velY = 0;
                }
                if (grounded) {
                    startDash();
                    break;
                }
            case 13:
            case 14:
            case 19:
            case 20:
                tickWait();
                canAttack = false;
                if (!mounted) pickOption();
                // Airborne attacks, and attacks while hanging, chain into a queued animation on
                // their last frame. Grounded attacks chain only if something is queued, and
                // otherwise wait for the animation to finish.
                if (!grounded && riding == null || hanging) {
                    if (frame >= sprite.frameCount(animation) - 1) {
                        attackLockFrames = 0;
                        if (queuedAnimation != -1) {
                            // -1 disables the attack lockout counter below, so a chained attack
                            // can be cancelled at once.
                            attackLockFrames = -1;
                            changeAnim(queuedAnimation);
                            queuedAnimation = -1;
                        } else {
                            tryAction();
                        }
                    }
                } else if (queuedAnimation != -1) {
                    if (frame >= sprite.frameCount(animation) - 1) {
                        attackLockFrames = -1;
                        changeAnim(queuedAnimation);
                        queuedAnimation = -1;
                    }
                } else if (isAnimFinished()) {
                    attackLockFrames = 0;
                    tryAction();
                }
                break;
            case 16:
            case 18:
            case 22:
            case 23:
                canAttack = false;
                // Special moves end only when no special sequence is running (specialState below
                // zero) and the game is not frozen. Horizontal motion is held at zero either way.
                if (Game.specialState < 0 && !frozen) {
                    if (isAnimFinished()) tryAction();
                }
                velX = 0;
                applyPowerBoost();
                break;
            case 24:
                if (!continueSpecialMove()) tryAction();
                break;
            // Final animation. The game resets the player's velocity and returns, so no further
            // input is read.
            case 25:
                if (isAnimFinished()) {
                    flags |= 0x40;
                    if (!Game.finished) changeAnim(0);
                    Game.player.resetVelocity();
                }
                return;
            default:
                if (isAnimFinished()) tryAction();
                break;
        }
        // After an action, attacks stay locked for 3 frames, or for 8 while falling (animations 4
        // and 5). -1 means the lockout is off.
        if (attackLockFrames != -1) {
            if (attackLockFrames < (animation != 4 && animation != 5 ? 3 : 8)) {
                attackLockFrames++;
                canAttack = false;
            } else {
                attackLockFrames = -1;
                canAttack = true;
            }
        }
        if (canAttack) {
            if (Game.keyPressed(65568)) {
                if (0 == weapon) {
                    if (2 == state) changeAnim(13);
                    else if (!grounded && riding == null) {
                        changeAnim(15);
                        velX = 0;
                        velY = 0;
                    } else if (10 == animation) {
                        if (hasClearance(3)) {
                            changeAnim(13);
                            velY = 0;
                            velX = 0;
                        } else {
                            Game.resetKeys();
                        }
                    } else {
                        changeAnim(13);
                        velY = 0;
                        velX = 0;
                    }
                } else if (1 == weapon) {
                    if (2 == state) changeAnim(19);
                    else if (!grounded && riding == null) {
                        changeAnim(21);
                        velX = 0;
                        velY = 0;
                    } else if (10 == animation) {
                        if (hasClearance(3)) {
                            changeAnim(19);
                            velY = 0;
                            velX = 0;
                        } else {
                            Game.resetKeys();
                        }
                    } else {
                        changeAnim(19);
                        velY = 0;
                        velX = 0;
                    }
                }
            } else if (Game.keyPressed(1) && 10 != animation) {
                if (1 == weapon) {
                    if (grounded || riding != null || hanging) {
                        // A special move needs energy of at least the cost at this weapon's
                        // current cost level. Otherwise a one-second low-energy notice starts,
                        // unless one is already running.
                        if (Game.energy >= energyCosts[costLevels[weapon]]) {
                            changeAnim(23);
                            velY = 0;
                            velX = 0;
                            Game.specialState = 0;
                        } else {
                            if (Game.lowEnergyTimer <= 0L) Game.lowEnergyTimer = 1000L;
                        }
                    }
                } else if (0 == weapon && (companions == null || companions[0] == null)) {
                    if (grounded || riding != null || hanging) {
                        if (Game.energy >= energyCosts[costLevels[weapon]]) {
                            changeAnim(18);
                            velY = 0;
                            velX = 0;
                            Game.specialState = 0;
                        } else {
                            if (Game.lowEnergyTimer <= 0L) Game.lowEnergyTimer = 1000L;
                        }
                    }
                }
            } else if (Game.keyPressed(512) && switchCooldown <= 0) {
                switchRequested = 1;
                if (0 == weapon) trySetSide(1);
                else if (1 == weapon) trySetSide(0);
            }
        }
        if (canJump && 2 != state && Game.keyPressed(16398)) {
            // A jump from a crouch without clearance above cancels the rest of this frame's
            // update.
            if (10 == animation && !hasClearance(3)) return;
            velY = 0;
            if (Game.keyPressed(16388)) {
                airControl = false;
                shortJump = false;
                changeAnim(3);
                velX = 0;
                if (mounted) velY = -1792;
                else velY = -2304;
            } else if (Game.keyPressed(10)) {
                airControl = true;
                shortJump = false;
                changeAnim(2);
                velX = (Game.keyPressed(2) ? -512 : 512);
                if (mounted) velY = -1792;
                else velY = -2304;
            }
            // Facing follows the held direction. For a straight-up jump the facing is left
            // unchanged.
            if (!Game.keyPressed(16388)) {
                if (Game.keyPressed(8)) facingLeft = false;
                else facingLeft = true;
            }
            // Jumping always leaves the mount and any ride.
            mounted = false;
            riding = null;
        }
        if (canHighJump && Game.keyPressed(33024)) {
            startJump(1536);
        }
        // steering while airborne
        if ((Game.keyPressed(12378) || Game.keyHeld(12378)) && 15 != animation && 21 != animation && !isMovementLocked()
                && !grounded && riding == null && 2 != state && !mounted) {
            if (Game.keyPressed(4114) || Game.keyHeld(4114)) {
                velX = -1024;
                if (!facingLeft) {
                    facingLeft = true;
                    airControl = false;
                }
            } else if (Game.keyPressed(8264) || Game.keyHeld(8264)) {
                velX = 1024;
                if (facingLeft) {
                    facingLeft = false;
                    airControl = false;
                }
            }
        }
        // Without air control, releasing both direction keys in the air stops horizontal drift at
        // once.
        if (!grounded && !airControl && !Game.keyHeld(4114) && !Game.keyHeld(8264) && 2 != state) velX = 0;
        handleInput(animation, frame, this.frameTime);
        // Records where each movement run starts and ends. A stop that covered more than 12 units
        // with the camera within 2 of the reference point clears stopCount; any other stop
        // increments it and sets idleDrift.
        if (0 != velX && !moving) {
            moveStartX = Game.player.posX;
            moving = true;
        }
        if (0 == velX && moving) {
            moveEndX = Game.player.posX;
            moveDistance = Math.abs(moveEndX - moveStartX);
            moving = false;
            int refX = Game.player.facingLeft ? Game.player.posX - 88 : Game.player.posX - 44;
            if (moveDistance > 12 && Math.abs(Game.cameraX - refX) <= 2) {
                stopCount = 0;
                idleDrift = false;
            } else {
                stopCount++;
                idleDrift = true;
            }
        }
        resolveCollisions();
        touchingLeft = false;
        touchingRight = false;
        if (dialogOpen) {
            resetVelocity();
            if (10 == animation || 12 == animation) {
                changeAnim(0);
            }
        }
        // While pushing an object, horizontal speed is capped at 512 in the facing direction.
        if (pushing && abs(velX) >= 512) {
            velX = facingLeft ? -512 : 512;
        }
    }

    /**
     * Randomised top speed: the table value for the current weapon and speed level times a factor
     * of 9 to 12, divided by 10. For example, 1000 gives 900 to 1200.
     */
    public static final int getMaxSpeed() {
        int mult = Game.randomRange(9, 12);
        if (weapon == 0) {
            return speedsWeaponA[speedLevels[weapon]] * mult / 10;
        }
        if (weapon == 1) {
            return speedsWeaponB[speedLevels[weapon]] * mult / 10;
        }
        return 10 * mult / 10;
    }

    /**
     * Returns a damage percentage, cut to 20 only for attacker 0 against defender 14. Every other
     * pair gets 100.
     */
    public static final int getDamageScale(int attackerIndex, int defenderIndex) {
        int malus = 0;
        if (attackerIndex == 0 && defenderIndex == 14) malus = 80;
        return 100 - malus;
    }

    /**
     * Switches weapon and starts a 450 cooldown. Returns false if the weapon is already selected
     * or the second weapon is locked. Any queued attack chain is dropped, because it belonged to
     * the old weapon.
     */
    public static final boolean trySetSide(int weaponId) {
        if (weaponId == weapon) return false;
        if (weaponId == 0) {
            switchCooldown = 450;
            Game.player.spawnChild(21, 16, 36, 0, -48, 300, false);
        } else if (weaponId == 1) {
            if (!secondWeaponUnlocked) return false;
            switchCooldown = 450;
            Game.player.spawnChild(21, 16, 37, 0, -48, 300, false);
        }
        weapon = weaponId;
        Game.hudDirty = true;
        queuedAnimation = -1;
        return true;
    }

    /**
     * Restarts the effect from frame 0, clears its hidden flags (0x80 and 0x400), and places it on
     * the player with the same facing.
     */
    public static final void snapToPlayer(Actor piece) {
        if (piece == null) return;
        piece.frame = 0;
        piece.frameTime = 0;
        piece.flags &= ~0x80;
        piece.flags &= ~0x400;
        piece.posX = Game.player.posX;
        piece.posY = Game.player.posY;
        piece.facingLeft = Game.player.facingLeft;
    }

    /**
     * Keeps the shared attack effect in step with the player. It is restarted only on the first
     * tick of attack animations 13 to 15 with weapon 0, using effect animations 0 to 2, and hidden
     * once its own animation ends.
     */
    public final void handleInput(int currentAnimation, int currentFrame, int currentTime) {
        if (Game.effect == null) return;
        if (currentAnimation >= 13 && currentAnimation <= 15) {
            if (0 != currentFrame || 0 != currentTime) {
                if (Game.effect.isAnimFinished()) {
                    markHidden(Game.effect);
                }
            } else if (0 == weapon) {
                Game.effect.sprite = Game.animations[19];
                Game.effect.forceAnim(currentAnimation - 13);
                snapToPlayer(Game.effect);
            }
        }
        if ((Game.effect.flags & 0x80) == 0 && Game.effect.isAnimFinished()) {
            markHidden(Game.effect);
        }
    }

    public static final void markHidden(Actor piece) {
        if (piece == null) return;
        piece.flags |= 0x80;
        piece.flags |= 0x400;
    }

    /**
     * Does nothing if the state is unchanged. Entering state 0 reloads the base animation set,
     * clears the 0x40 flag and picks a falling or idle animation based on footing.
     */
    public final void setMode(int newState) {
        if (newState == state) return;
        state = newState;
        switch (newState) {
            case 0:
                sprite = Game.loadAnimation(animationIds[0]);
                flags &= ~0x40;
                if (!grounded && riding == null) forceAnim(4);
                else forceAnim(0);
                spawnChild(39, 17, 3, 0, -25, 302, facingLeft);
                return;
            case 2:
                return;
            case 3:
                flags |= 0x80;
                resetVelocity();
                Game.resetKeys();
                break;
            default:
                break;
        }
    }

    private void startDash() {
        // Snaps the feet to the top of the 12-unit tile row containing the bottom bound, minus
        // one. For example, bounds[3]=50 gives 48, then 47.
        posY = ((bounds[3] + 1) / 12 * 12);
        posY--;
        velY = 256;
        // A drop of more than 48 since the jump started uses the heavy landing animation 7.
        changeAnim(Game.player.posY - jumpStartY > 48 ? 7 : 6);
        airControl = false;
        shortJump = false;
        velX = 0;
    }

    /**
     * Re-enables jump and attack, then picks the next grounded action from held input. Pressing
     * against the current facing only turns the actor this frame.
     */
    private boolean tryAction() {
        canJump = true;
        canAttack = true;
        if (2 == state) {
            changeAnim(0);
            return true;
        }
        if (animation == 0) {
            velX = 0;
            velY = 0;
        }
        if (Game.keyHeld(4112)) {
            if (facingLeft) {
                if (10 == animation || 12 == animation) {
                    velX = 0;
                    if (!hasClearance(1)) return false;
                }
                return handleDash();
            }
            facingLeft = true;
            turned = true;
            angle = 0;
        } else if (Game.keyHeld(8256)) {
            if (!facingLeft) {
                if (10 == animation || 12 == animation) {
                    velX = 0;
                    if (!hasClearance(2)) return false;
                }
                return handleDash();
            }
            facingLeft = false;
            turned = true;
            angle = 0;
        } else if (1 == animation && walkFrames >= 8 && animation != 0) {
            changeAnim(0);
            velX = 0;
            return true;
        }
        return handleGround();
    }

    private boolean handleGround() {
        if (!grounded && riding == null && !hanging) {
            startJump(0);
            canJump = false;
            canAttack = false;
            return false;
        }
        if (10 == animation) {
            velX = 0;
            if (Game.keyHeld(16388) || Game.keyPressed(16388)) {
                if (hasClearance(3)) changeAnim(11);
                Game.resetKeys();
            } else if ((Game.keyPressed(33024) || Game.keyHeld(33024)) && (15 == groundTile || riding != null)) {
                if (riding == null || (50 != riding.kind && 33 != riding.kind && 82 != riding.kind
                        && 14 != riding.kind && 72 != riding.kind && 73 != riding.kind)) {
                    startJump(0);
                    posY += 12;
                    riding = null;
                }
            } else if (Game.keyHeld(4112)) {
            }
        } else if (12 == animation) {
            velX = 0;
            if (isAnimFinished()) changeAnim(10);
        } else if (11 == animation) {
            velX = 0;
            if (isAnimFinished()) changeAnim(0);
        } else if (!Game.keyHeld(33024) && !Game.keyPressed(33024)) {
            if (0 == animation && Game.frameCount % 100 == 0) changeAnim(0);
            else if (0 == animation) {
                if (velX != 0) updateVelocityY();
                if (isAnimFinished()) changeAnim(0);
            } else if (0 != animation || isAnimFinished()) {
                changeAnim(isCrouchState(animation) ? 10 : 0);
            }
        } else {
            changeAnim(12);
            Game.resetKeys();
        }
        return true;
    }

    private boolean handleDash() {
        velY = 0;
        if (!grounded && riding == null && !hanging) {
            startJump(0);
            canJump = false;
            canAttack = false;
            return false;
        }
        if (animation != 1) walkFrames = 0;
        changeAnim(1);
        // Ramps walking speed: at least 256, plus 128 per frame below 1024, and capped at 1024.
        int s = Math.abs(velX);
        if (s < 256) s = 256;
        else if (s < 1024) s += 128;
        if (s > 1024) s = 1024;
        if (facingLeft) velX = -s;
        else velX = s;
        updateVelocityY();
        return true;
    }

    /**
     * Sloped ground tiles 16 to 18 and 19 to 21 count as facing away depending on the sign of
     * velX. A mount in state 105 always counts. The leftSide flag inverts the result.
     */
    public final boolean isFacingAway(boolean leftSide) {
        boolean away = false;
        switch (groundTile) {
            case 19:
            case 18:
            case 16:
                if (velX < 0) away = true;
                break;
            case 21:
            case 20:
            case 17:
                if (velX > 0) away = true;
                break;
            default:
                break;
        }
        if (null != mount) {
            if (105 == mount.state) away = true;
        }
        if (!leftSide) away = !away;
        return away;
    }

    /**
     * Starts from the terrain collision bits, then adds 2 if an overlapping projectile-kind actor
     * is on the right and 1 if it is on the left. Actors held by this one are ignored.
     */
    public final int collideFlags() {
        int bits = resolveCollisions();
        for (int i = Game.actorCount - 1; i >= 0; i--) {
            Actor other = Game.actors[i];
            if (null == other || other == this) continue;
            if (!other.isProjectileKind() || !intersects(other.bounds, bounds)) continue;
            if (other.holder == this) continue;
            if (posX < other.posX) bits |= 2;
            else bits |= 1;
        }
        return bits;
    }

    /**
     * Either shoves the other actor (and its child) by the overlap, or, when the other side is
     * blocked, pushes this actor back by the same amount instead.
     */
    public final void pushAgainst(Actor other) {
        if (other == riding) return;
        int blockedBits = other.collideFlags();
        if (posX < other.posX) {
            if (velX >= 0) {
                if (other.blockedRight || (blockedBits & 2) != 0) {
                    posX -= bounds[2] - other.bounds[0];
                } else {
                    other.posX += bounds[2] - other.bounds[0];
                    if (other.child != null) {
                        other.child.posX += bounds[2] - other.bounds[0];
                    }
                    if (!mounted) pushing = true;
                }
            }
        } else if (posX >= other.posX) {
            if (velX <= 0) {
                if (other.blockedLeft || (blockedBits & 1) != 0) {
                    if (!touchingLeft) posX += other.bounds[2] - bounds[0];
                } else {
                    other.posX -= other.bounds[2] - bounds[0];
                    if (other.child != null) other.child.posX -= other.bounds[2] - bounds[0];
                    if (!mounted) pushing = true;
                }
            }
        }
    }

    public final void resolveCollisions2() {
        getHitBox();
        pushing = false;
        int largeOffset, smallOffset;
        // The ordering actors (kinds 37 and 80) are resolved first with a correction of up to
        // 1024. All other solids get at most 5 per frame, which softens pushes.
        smallOffset = min(5, 1024);
        largeOffset = max(5, 1024);
        for (int i = Game.objectCount - 1; i >= 0; i--) {
            Actor s = Game.objects[i];
            if (null == s || (37 != s.kind && 80 != s.kind) || (s.flags & 0x400) != 0 || !s.solid) continue;
            resolvePair(s, largeOffset);
        }
        for (int i = Game.objectCount - 1; i >= 0; i--) {
            Actor s = Game.objects[i];
            if (null == s || s == this) continue;
            if (37 == s.kind || 80 == s.kind) continue;
            if ((s.flags & 0x400) != 0 || !s.solid) continue;
            // Solids in states 5 to 7 are skipped in the general pass.
            if (s.state == 5 || s.state == 6 || s.state == 7) continue;
            resolvePair(s, smallOffset);
        }
    }

    public final void resolvePair(Actor s, int offset) {
        s.getHitBox();
        // Only overlapping pairs whose feet are below the other's top bound are resolved, so
        // standing on top of an actor is not treated as a side push.
        if (!intersects(s.bounds, bounds) || posY <= s.bounds[1]) return;
        if (s.kind == 14 && (s.animation == 2 || s.animation == 3)) {
            pushAgainst(s);
            return;
        }
        if (posX < s.posX) {
            if (velX <= 0 && grounded && !s.fixed) {
                if (!s.blockedRight) {
                    if (!s.fixed) s.posX += min(offset, bounds[2] - s.bounds[0]);
                    else if (blockedLeft) posX += min(offset, s.bounds[2] - bounds[0]);
                } else if (!touchingRight) posX -= bounds[2] - s.bounds[0];
            } else if (!blockedLeft && !touchingLeft) {
                // When both actors move toward each other, each is backed off by one frame of its
                // own velocity (the value shifted right by 8).
                if (velX > 0 && s.velX < 0 && !s.fixed) {
                    posX -= velX >> 8;
                    s.posX -= s.velX >> 8;
                } else {
                    posX -= min(offset, bounds[2] - s.bounds[0]);
                }
            } else if (!s.fixed) s.posX += min(offset, bounds[2] - s.bounds[0]);
            else if (blockedLeft) posX += min(offset, s.bounds[2] - bounds[0]);
            touchingRight = true;
        } else if (posX >= s.posX) {
            if (velX >= 0 && grounded && !s.fixed) {
                if (!s.blockedLeft) {
                    if (!s.fixed) s.posX -= min(offset, s.bounds[2] - bounds[0]);
                    else if (blockedRight) posX -= min(offset, bounds[2] - s.bounds[0]);
                } else if (!touchingLeft) posX += s.bounds[2] - bounds[0];
            } else if (!blockedRight && !touchingRight) {
                if (velX > 0 && s.velX < 0 && !s.fixed) {
                    posX -= velX >> 8;
                    s.posX -= s.velX >> 8;
                } else {
                    posX += min(offset, s.bounds[2] - bounds[0]);
                }
            } else if (!s.fixed) s.posX -= min(offset, s.bounds[2] - bounds[0]);
            else if (blockedRight) posX -= min(offset, bounds[2] - s.bounds[0]);
            touchingLeft = true;
        }
        s.pushed = true;
    }
}
