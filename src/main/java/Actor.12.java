import java.util.Hashtable;

// Scene object: grid-walking and collision geometry, pickup behaviour, and message helpers.
public final class Actor {

    // Moves from (fromX, fromY) toward (toX, toY) across the 12-pixel tile grid and writes
    // the point where the path stops into out.
    public static final void slideAlongGrid(int fromX, int fromY, int toX, int toY, int[] out) {
        // The full target is written first; it stays the result only if no cell edge is crossed
        // before the loop ends by running out of iterations.
        out[0] = toX;
        out[1] = toY;
        int cellX = fromX / 12;
        int cellY = fromY / 12;
        int tile;
        // A start cell whose tile is 24 or more and not 15 pins the result to the start point.
        // Since 15 is below 24, the inner test is always true here.
        if ((tile = Game.getTile(cellX, cellY)) >= 24) {
            if (tile != 15) {
                out[0] = fromX;
                out[1] = fromY;
                return;
            }
        }
        // Direction flags decide which two cell edges are tested each step: only the edge on the
        // side the segment heads toward can be left through.
        int goLeft = fromX > toX ? 1 : 0;
        int goUp = fromY > toY ? 1 : 0;
        int iter = 0;
        do {
            boolean moved = false;
            if (goLeft != 0) {
                // A vertical crossing is tried before a horizontal one; when both would succeed in
                // the same step, the horizontal edge waits until the next iteration.
                if (segmentCrossesEdge(fromX, fromY, toX, toY, cellX * 12, cellY * 12, cellX * 12, (cellY + 1) * 12, out)) {
                    moved = true;
                    cellX--;
                    tile = Game.getTile(cellX, cellY);
                }
            } else if (segmentCrossesEdge(fromX, fromY, toX, toY, (cellX + 1) * 12, cellY * 12, (cellX + 1) * 12, (cellY + 1) * 12, out)) {
                moved = true;
                cellX++;
                tile = Game.getTile(cellX, cellY);
            }
            if (!moved) {
                if (goUp != 0) {
                    if (segmentCrossesEdge(fromX, fromY, toX, toY, cellX * 12, cellY * 12, (cellX + 1) * 12, cellY * 12, out)) {
                        moved = true;
                        cellY--;
                        tile = Game.getTile(cellX, cellY);
                    }
                } else if (segmentCrossesEdge(fromX, fromY, toX, toY, cellX * 12, (cellY + 1) * 12, (cellX + 1) * 12, (cellY + 1) * 12, out)) {
                    moved = true;
                    cellY++;
                    tile = Game.getTile(cellX, cellY);
                }
            }
            // Stops on entering any tile above 15, with the crossing point already written to out,
            // or when no edge was crossed. Tile 15 and tiles below it let the walk continue.
            if (tile >= 15 && tile != 15 || !moved) {
                return;
            }
        } while (++iter <= 52);
    }

    /**
     * True when the segment crosses any of the four sides of box, given as left, top, right,
     * bottom. A segment lying wholly inside the box touches no side and gives false.
     */
    public static final boolean crossesBox(int fromX, int fromY, int toX, int toY, int[] box) {
        int left = box[0];
        int top = box[1];
        int right = box[2];
        int bottom = box[3];
        if (!segmentsIntersect(fromX, fromY, toX, toY, left, top, right, top) && !segmentsIntersect(fromX, fromY, toX, toY, left, top, left, bottom) && !segmentsIntersect(fromX, fromY, toX, toY, right, bottom, right, top) && !segmentsIntersect(fromX, fromY, toX, toY, right, bottom, left, bottom)) {
            return false;
        }
        return true;
    }

    // Intersects the segment with an edge and writes the crossing point into out.
    public static final boolean segmentCrossesEdge(int x1, int y1, int x2, int y2, int ex1, int ey1, int ex2, int ey2, int[] out) {
        // Cross-product form of two-segment intersection. numA/denom is the fraction along the
        // moving segment and numB/denom the fraction along the edge; both must be between 0 and 1
        // for a hit.
        int denom = -(x2 - x1) * (ey2 - ey1) + (y2 - y1) * (ex2 - ex1);
        int numA = -(ex1 - x1) * (ey2 - ey1) + (ey1 - y1) * (ex2 - ex1);
        int numB = (x2 - x1) * (ey1 - y1) - (y2 - y1) * (ex1 - x1);
        // There is no zero-denominator guard here. sameSign counts zero as matching, so parallel
        // segments with both numerators zero pass, and the division below would then throw
        // ArithmeticException.
        if (!sameSign(denom, numA)) {
            return false;
        }
        if (!sameSign(denom, numB)) {
            return false;
        }
        // Only the edge fraction is bounded by magnitude; the fraction along the moving segment is
        // checked by sign alone, so the reported point may lie past (x2, y2).
        if (abs(numB) > abs(denom)) {
            return false;
        }
        // Interpolates the crossing point with integer division, which truncates toward zero. For
        // example, numA = 1 and denom = 3 on a 12-pixel span gives an offset of 4.
        out[0] = x1 + (numA * (x2 - x1)) / denom;
        out[1] = y1 + (numA * (y2 - y1)) / denom;
        return true;
    }

    public static final boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        int denom;
        // Parallel or collinear segments give a zero denominator and are reported as not
        // intersecting, even when they overlap.
        if ((denom = -(x2 - x1) * (y4 - y3) + (y2 - y1) * (x4 - x3)) == 0) {
            return false;
        }
        int numA = -(x3 - x1) * (y4 - y3) + (y3 - y1) * (x4 - x3);
        int numB = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        if (!sameSign(denom, numA)) {
            return false;
        }
        // Both parameters must lie in [0, 1]: same sign as denom and magnitude no larger than it.
        // Endpoints that only touch still count as an intersection.
        if (abs(numA) > abs(denom)) {
            return false;
        }
        if (!sameSign(denom, numB)) {
            return false;
        }
        if (abs(numB) > abs(denom)) {
            return false;
        }
        return true;
    }

    public final void applyPowerBoost() {
        if (3 == Game.stateTable[Game.stage] && paused) {
            // The boost applies only when the stage's state entry is 3 and the shared paused flag
            // is set. animIndex is shifted by 8, matching the fixed-point scale velX uses
            // elsewhere, where 768 is three units.
            velX += animIndex << 8;
        }
    }

    public final boolean isPassable() {
        if (kind == 2 || kind == 3 || kind == 13 || kind == 14 || kind == 70 || (flags & 8192) != 0) {
            return true;
        }
        // Kind 1 blocks only while its cooldown is positive.
        if (kind == 1 && cooldown <= 0) {
            return true;
        }
        return false;
    }

    public final boolean isCollectible() {
        if (kind != 3 && kind != 1 && kind != 14 && kind != 70 && kind != 73) {
            return false;
        }
        return true;
    }

    public final boolean isHostile() {
        if (kind == 72) {
            return true;
        }
        if (kind == 14 && (kind2 == 2 || kind2 == 3)) {
            return true;
        }
        if (isInGroup(this)) {
            return true;
        }
        return false;
    }

    /**
     * margins holds forward gap, width, extra above and extra below. The box is mirrored to the
     * left of bounds when facing left, so screenBox[0] is always the smaller x.
     */
    private void layoutScreenBox(int[] margins) {
        if (facingLeft) {
            screenBox[2] = bounds[0] - margins[0];
            screenBox[0] = screenBox[2] - margins[1];
        } else {
            screenBox[0] = bounds[2] + margins[0];
            screenBox[2] = screenBox[0] + margins[1];
        }
        screenBox[1] = bounds[1] - margins[2];
        screenBox[3] = bounds[3] + margins[3];
    }

    private void tickWait() {
        timer -= Game.frameDelta;
    }

    private void tickIdle() {
        pauseTimer -= Game.frameDelta;
    }

    private void setSpriteMode(int mode, int pos) {
        sprite.anchorMode = mode;
        switch (mode) {
            case 1:
            case 2:
                // Anchors are kept in screen space, so they stay correct only while the camera
                // does not move after this call.
                sprite.anchorX = pos - Game.cameraX;
                return;
            case 4:
            case 8:
                sprite.anchorY = pos - Game.cameraY;
                break;
        }
    }

    private void placeRelative(Actor other, int dx, int dy) {
        if (other != null) {
            other.facingLeft = facingLeft;
            other.posX = posX + (facingLeft ? -dx : dx);
            other.posY = posY + dy;
        }
    }

    private int lookupFrame(int offset) {
        int row = 0;
        int col = 0;
        switch (kind) {
            case 13:
                row = 14;
                col = 4;
                break;
            case 1:
                row = 0;
                col = 3;
                break;
            case 90:
                row = 15;
                col = 5;
                break;
            case 100:
                row = 16;
                col = 4;
                break;
            case 3:
                row = 3;
                col = 3;
                break;
            case 10:
                row = 9;
                col = 4;
                break;
            case 70:
                row = 17;
                col = 3;
                break;
            case 14:
                row = 12;
                col = 3;
                break;
            case 2:
                row = 2;
                col = 3;
                break;
        }
        // Each row of reachTable holds col blocks of animLen entries, and offset picks an entry
        // within the block. Kinds not listed fall back to row 0, column 0.
        return Game.reachTable[row][col * animLen + offset];
    }

    private int flagBit() {
        return (variant >> 0) & 1;
    }

    public final int subType() {
        // Bits 1 to 4 of variant; bit 0 is read separately by flagBit.
        return (variant >> 1) & 0xf;
    }

    public static final int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    public static final int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    public static final int min(int first, int second) {
        if (first < second) {
            return first;
        }
        return second;
    }

    // Integer square root, computed two decimal digits at a time.
    public static final long isqrt(long value) {
        long root;
        if (value < 100L) {
            // For values below 100 the search counts down from 9, since 9 squared is 81 and 10
            // squared is already 100.
            for (root = 9L; value < root * root; root -= 1L) {}
        } else {
            // Long-division square root: the root of the value with its last two digits dropped
            // gives the leading digits. For 1234: head = isqrt(12) = 3, rest = 1234 - 900 = 334,
            // and the digit counts down from 334 / 60 = 5 until digit * (60 + digit) <= 334,
            // giving 4 and a root of 34.
            long head = isqrt(value / 100L);
            long rest;
            long digit;
            // When head is 0 the divisor head * 20 is zero. That cannot happen here, because
            // inputs of 100 or more give a head of at least 1.
            for (digit = (rest = value - head * head * 100L) / (head * 20L); digit * (head * 20L + digit) > rest; digit -= 1L) {}
            root = head * 10L + digit;
        }
        return root;
    }

    // Rotates (px, py) around (cx, cy) by the given angle and writes the result into out.
    public static final void rotatePoint(int cx, int cy, int px, int py, int angle, int[] out) {
        // Offsets are raised by 8 bits before multiplying by the trig values. Large offsets can
        // overflow int in the products below.
        int dx = (px - cx) << 8;
        int dy = (py - cy) << 8;
        // The shift and the divide by 256 remove the two 8-bit scales, assuming cos and sin return
        // values scaled by 256. The divide truncates toward zero while the shift floors.
        out[0] = (dx * Game.cos(angle) - dy * Game.sin(angle) >> 8) / 256;
        out[1] = (dx * Game.sin(angle) + dy * Game.cos(angle) >> 8) / 256;
        out[0] += cx;
        out[1] += cy;
    }

    public static final boolean sameSign(int first, int second) {
        // Zero counts as matching either sign, so a zero numerator always passes the tests in the
        // segment routines.
        if (first >= 0 && second >= 0 || first <= 0 && second <= 0) {
            return true;
        }
        return false;
    }

    private int towardPlayerX(int step) {
        int dx;
        // Returns +step when the player is to the right, otherwise -step, including when both x
        // values are equal.
        if ((dx = x - Game.player.x) < 0) {
            return step;
        }
        return -step;
    }

    private void faceAwayFromPlayer() {
        facingLeft = x - Game.player.x > 0;
    }

    private int stepTowardPlayerX(int step) {
        int dx;
        // Within one step of the player the result is 0, which keeps the actor from stepping past
        // the player and back each frame.
        if (abs(dx = x - Game.player.x) > abs(step)) {
            if (dx < 0) {
                return step;
            }
            return -step;
        }
        return 0;
    }

    private int stepTowardPlayerY(int step) {
        int dy;
        if (abs(dy = y - Game.player.y) > abs(step)) {
            if (dy < 0) {
                return step;
            }
            return -step;
        }
        return 0;
    }

    private void facePlayerIfFar(int range) {
        if (abs(Game.player.x - x) > abs(range)) {
            facingLeft = Game.player.posX < posX;
        }
    }

    private void stopMotion() {
        accelY = 0;
        accelX = 0;
        velY = 0;
        velX = 0;
    }

    public static final void startOverride(int target, int value) {
        overrideActive = true;
        overrideValue = value;
        overrideTarget = target;
        // -1 marks the override as freshly started, with no step taken yet.
        overrideStep = -1;
    }

    public static final void stopOverride() {
        overrideActive = false;
        // stopOverride leaves overrideTarget and overrideStep as they were.
        overrideValue = -1;
    }

    public final void applyVerticalSpeed(int speed) {
        if (Game.stateTable[Game.stage] == 2) {
            velY = speed + verticalBias;
        }
    }

    public final boolean overlapsSolid(int[] box) {
        if (solidActors == null) {
            return false;
        }
        for (int i = 0; i < solidActors.length; i++) {
            if (solidActors[i] != null && intersects(solidActors[i].bounds, box)) {
                return true;
            }
        }
        return false;
    }

    public final boolean overlapsAttack(int[] box) {
        if (attackActors == null) {
            return false;
        }
        for (int i = 0; i < attackActors.length; i++) {
            if (attackActors[i] != null && intersects(attackActors[i].hitBounds, box)) {
                return true;
            }
        }
        return false;
    }

    public final boolean overlapsBarrier(int[] box) {
        if (barrierActors == null) {
            return false;
        }
        for (int i = 0; i < barrierActors.length; i++) {
            if (barrierActors[i] != null && intersects(barrierActors[i].bounds, box)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isHit(int form, int[] box) {
        if (form == 0) {
            if (!overlapsPlayerStrike(form, box) && !overlapsSolid(box)) {
                return false;
            }
            return true;
        }
        if (form == 1) {
            if (!overlapsPlayerStrike(form, box) && !overlapsAttack(box)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final boolean isHitByAny(int[] box) {
        if (!overlapsSolid(box) && !overlapsAttack(box) && !overlapsPlayerStrike(playerForm, box)) {
            return false;
        }
        return true;
    }

    public final boolean isTouchedByPlayerAttack() {
        if (intersects(Game.player.hitBounds, bounds)) {
            return true;
        }
        return false;
    }

    // True when the player, in the given form, is in one of that form's strike actions and its hit area overlaps the box.
    public final boolean overlapsPlayerStrike(int form, int[] box) {
        // Form 0 strikes are player kind2 values 13 to 15 and form 1 strikes are 19 to 21. Both
        // the form passed in and the current playerForm must match.
        if (form == 0 && playerForm == 0 && Game.player.kind2 >= 13 && Game.player.kind2 <= 15 && intersects(Game.player.hitBounds, box)) {
            return true;
        }
        if (form == 1 && playerForm == 1 && Game.player.kind2 >= 19 && Game.player.kind2 <= 21 && intersects(Game.player.hitBounds, box)) {
            return true;
        }
        return false;
    }

    private void facePlayer() {
        facingLeft = Game.player.posX < posX;
    }

    public final void attachSpawnedChild(int type, int childX, int childY) {
        if (child == null) {
            // spawnChild is assumed to leave the new actor in lastSpawned. It is cleared
            // afterwards so later code cannot grab this child by mistake.
            spawnChild(21, 16, type, 0, 0, 302, false);
            setChild(lastSpawned);
            child.posX = childX;
            child.posY = childY;
            child.facingLeft = false;
            // Bit 0 of flags is cleared on the attached child only; spawnDetached leaves the flags
            // as spawned.
            child.flags &= ~1;
            child.pauseTimer = 1;
            lastSpawned = null;
        }
    }

    public final Actor spawnDetached(int type, int spawnX, int spawnY) {
        spawnChild(21, 16, type, 0, 0, 302, false);
        lastSpawned.posX = spawnX;
        lastSpawned.posY = spawnY;
        lastSpawned.facingLeft = false;
        lastSpawned.pauseTimer = 1;
        return lastSpawned;
    }

    public final void removeChild() {
        if (child != null) {
            Game.removeActor(child);
            child = null;
        }
    }

    // Writes the tile value into every grid cell covered by the box.
    final void fillTiles(int[] box, int tile) {
        // Insetting the box by half a tile means only cells whose centre lies inside the box
        // change. A box narrower than one tile may change none.
        int firstCol = (box[0] + 6) / 12;
        int lastCol = (box[2] - 6) / 12;
        int firstRow = (box[1] + 6) / 12;
        int lastRow = (box[3] - 6) / 12;
        for (int col = firstCol; col <= lastCol; col++) {
            for (int row = firstRow; row <= lastRow; row++) {
                Game.setTile(col, row, tile);
            }
        }
    }

    final void setTilesPassable(int[] box, boolean passable) {
        if (passable) {
            fillTiles(box, 0);
            return;
        }
        // Tile 24 is the first value slideAlongGrid treats as blocking.
        fillTiles(box, 24);
    }

    // Checks the tile just ahead and, on a slope, moves the actor onto its surface.
    private boolean snapToSlope() {
        int aheadX;
        if (facingLeft) {
            aheadX = bounds[0] - 1;
        } else {
            aheadX = bounds[2] + 1;
        }
        switch (Game.getTile(aheadX / 12, posY / 12)) {
            case 15:
            case 24:
                return true;
            case 16:
                // Slope tiles move posX to a point in the tile ahead based on the height within
                // the tile. For example, posY % 12 = 5 on tile 16 puts the actor 5 pixels into
                // that tile.
                posX = aheadX / 12 * 12 + posY % 12;
                return true;
            case 17:
                posX = aheadX / 12 * 12 + (12 - posY % 12);
                return true;
            case 18:
                posX = aheadX / 12 * 12 + posY % 12 * 2;
                return true;
            case 19:
                // Tiles 19 and 20 are half-height slopes covering only one half of the tile's
                // rows. Outside that half the tile counts as empty and false is returned.
                if (posY % 12 > 6) {
                    return false;
                }
                posX = aheadX / 12 * 12 + (posY % 12 - 6) * 2;
                return true;
            case 20:
                if (posY % 12 < 6) {
                    return false;
                }
                posX = aheadX / 12 * 12 + (12 - posY % 12) * 2;
                return true;
            case 21:
                posX = aheadX / 12 * 12 + (6 - posY % 12) * 2;
                return true;
            default:
                return false;
        }
    }

    private void updatePickup() {
        attracted = false;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Only the first active kind-13 actor with subtype 1 or 3 within 50 distance units
            // attracts; later ones are ignored.
            if ((other = Game.actors[i]).kind == 13 && other.state != 0 && (other.subType() == 1 || other.subType() == 3)) {
                distance = Game.approxDist(other.posX - posX, other.posY - posY);
                if (distance < 50) {
                    attracted = true;
                    attractor = other;
                    break;
                }
            }
        }
        switch (state) {
            case 0:
                if (attracted && (kind2 == 0 || kind2 == 2)) {
                    distance = Game.approxDist(attractor.x - x, attractor.y - y);
                    // Normalises the direction to a speed of 768. The zero check prevents division
                    // by zero when the two positions coincide.
                    velX = distance == 0 ? 0 : (attractor.x - x) * 768 / distance;
                    velY = distance == 0 ? 0 : (attractor.y - y) * 768 / distance;
                    if (intersects(bounds, attractor.bounds)) {
                        if (attractor.subType() == 1) {
                            attractor.setAction(105);
                        } else if (attractor.subType() == 3) {
                            attractor.setAction(107);
                        }
                        if (kind2 == 0 && attractor.amount < 8) {
                            attractor.amount++;
                        } else if (kind2 == 2 && attractor.reserve < 8) {
                            attractor.reserve++;
                        }
                        collect();
                    }
                } else {
                    // Aims at a point above the player by half the player's height, since the
                    // height is shifted by 7 and not 8 in the 8-bit position scale.
                    int lift = Game.player.bounds[3] - Game.player.bounds[1] << 7;
                    distance = Game.approxDist(Game.player.x - x, Game.player.y - y - lift - 1);
                    // The pull range is 80 units when rangeMode is -1 and 20 otherwise, after
                    // removing the 8-bit scale.
                    if (distance <= (rangeMode == -1 ? 20480 : 5120)) {
                        velX = distance == 0 ? 0 : (Game.player.x - x) * 768 / distance;
                        velY = distance == 0 ? 0 : (Game.player.y - lift - y) * 768 / distance;
                        // Adds the player's velocity only when the player is moving away from this
                        // pickup, so the pickup can keep up.
                        if (Game.player.velX != 0 && sameSign(Game.player.velX, Game.player.posX - posX)) {
                            velX += Game.player.velX;
                        }
                        if (Game.player.velY != 0 && sameSign(Game.player.velY, Game.player.posY - posY)) {
                            velY += Game.player.velY;
                        }
                    }
                }
                if (intersects(Game.player.bounds, bounds)) {
                    // Kinds 1 and 3 start the cutscene chain in states 103 and 104 instead of
                    // being collected right away.
                    if (kind2 == 3 || kind2 == 1) {
                        state = 103;
                        if (Game.player.state == 0 || Game.player.state == 2) {
                            Game.player.changeAnim(25);
                        }
                        Game.player.stopMotion();
                        return;
                    }
                    collect();
                }
                // A reserve of -1 means no lifetime. Otherwise amount counts down by the frame
                // time and the pickup collects itself when it runs out.
                if (reserve != -1) {
                    amount -= Game.frameDelta;
                    if (amount <= 0) {
                        collect();
                        return;
                    }
                }
                break;
            case 100:
                pauseTimer += Game.frameDelta;
                // Waits 500 time units before granting the reward, unless collectStyle is 1.
                if (pauseTimer < 500 && collectStyle != 1) {
                    break;
                }
                if (amount > 0) {
                    switch (kind2) {
                        case 0:
                            Game.health += 6;
                            if (Game.health > Game.maxHealth) {
                                Game.health = Game.maxHealth;
                            }
                            if (!healthHintShown) {
                                healthHintShown = true;
                                showMessage(0, 67, true);
                            }
                            break;
                        case 2:
                            Game.magic += 6;
                            if (Game.magic > Game.maxMagic) {
                                Game.magic = Game.maxMagic;
                            }
                            if (!magicHintShown) {
                                magicHintShown = true;
                                showMessage(0, 68, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // timer counts remaining reward uses. At zero the world freezes for the exit
                // animation, and state 101 unfreezes it on the next tick.
                timer--;
                if (timer <= 0) {
                    state = 101;
                    Game.worldFrozen = true;
                    return;
                }
                state = 102;
                return;
            case 101:
                Game.worldFrozen = false;
                if (isAnimFinished()) {
                    Game.removeActor(this);
                    return;
                }
                break;
            case 102:
                if (intersects(Game.player.bounds, bounds)) {
                    collect();
                    pauseTimer = 0;
                    return;
                }
                break;
            case 103:
                {
                    int height = Game.player.bounds[3] - Game.player.bounds[1];
                    posX = Game.player.posX;
                    posY = Game.player.posY - height - 10;
                    Game.focusX = Game.player.posX;
                    Game.focusY = Game.player.posY;
                    Game.setMode(kind2 == 1 ? 10 : 11);
                    Game.beginTransition();
                    Game.startFade(5);
                    focusOn(Game.guide);
                    state = 104;
                    return;
                }
            case 104:
                if (!Game.transitionActive) {
                    collect();
                    pauseTimer = 0;
                    velX = 0;
                    velY = 0;
                }
                break;
            case 105:
                reactTimer -= Game.frameDelta;
                if (reactTimer <= 0) {
                    state = 0;
                    return;
                }
                break;
            case 106:
                reactTimer -= Game.frameDelta;
                if (reactTimer <= 0) {
                    state = 0;
                    flags &= ~0x80;
                }
                return;
            default:
                break;
        }
    }

    final void collect() {
        state = 100;
        int effect;
        // The effect index is kind2 halved and capped at 2, so the spawned type is 11, 12 or 13.
        if ((effect = kind2 >> 1) > 2) {
            effect = 2;
        }
        spawnChild(39, 17, 11 + effect, 0, 0, 308, false);
    }

    public static final void showMessage(int group, int index, boolean pause) {
        Game.messageText = Game.getText(group, index);
        Game.textBox.setText(Game.messageText, 103);
        Game.messageScroll = 0;
        if (pause) {
            // Stage 3 pins the follower and escort to the player's position before the message
            // mode begins.
            if (Game.stage == 3) {
                Game.player.stopMotion();
                Game.follower.posX = Game.escort.posX = Game.player.posX;
                Game.follower.posY = Game.escort.posY = Game.player.posY;
            }
            Game.setMode(14);
        }
    }

    public static final void showDialog(int group, int index, boolean pause, boolean fast) {
        Game.messageText = Game.getText(group, index);
        Game.textBox.setText(Game.messageText, fast ? 25 : 103);
        Game.messageScroll = 0;
        Game.dialogTimer = 0;
        Game.dialogLine = 0;
        Game.dialogPage = 1;
        Game.dialogAnchorX = Game.player.posX - Game.cameraX;
        Game.dialogAnchorY = Game.player.posY - Game.cameraY;
        if (pause) {
            Game.setMode(5);
        }
    }

    public final void finish() {
        if ((flags & 0x100) == 0) {
            if (kind2 == 0) {
                changeAnim(1);
            }
            state = 101;
            return;
        }
        // With flag 0x100 set, finishing happens only when amount is exactly 3 and adds an exit
        // delay. Otherwise the call does nothing.
        if ((flags & 0x100) != 0 && amount == 3) {
            if (kind2 == 0) {
                changeAnim(1);
            }
            state = 101;
            exitDelay = 5;
        }
    }

    public final void dropIndicator() {
        // The indicator is removed once the player leaves this actor's bounds or the player's
        // kind2 goes above 1.
        if (indicator != null && (!intersects(Game.player.bounds, bounds) || Game.player.kind2 > 1)) {
            Game.removeActor(indicator);
            indicator = null;
            state = 0;
        }
    }

    public int x;
    public int y;
    public int flags;
    public static int activeIndex = -1;
    public int kind2 = -1;
    public int spawnIndex = -1;
    public int collectStyle;
    public int layer;
    public int[] bounds;
    public int[] hitBounds;
    public int[] hitBox;
    public int[] boxBounds;
    public boolean visible;
    public Animation sprite;
    public Actor child;
    public Actor target;
    public Actor leader;
    public Actor indicator;
    public Actor next;
    public int homeX;
    public int homeY;
    public int homeZ;
    public static Actor focusActor;
    public static int focusCount;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public static int limitLeft;
    public static int limitTop;
    public static int limitRight;
    public static int limitBottom;
    public static int limitMargin;
    public int hitCount = 0;
    public int comboCount = 0;
    public int comboTimer;
    public static Hashtable animCache = new Hashtable<>();
    public static int[][] animCache2 = new int[200][2];
    public static int cacheCount;
    public boolean facingLeft;
    public int rangeMode;
    public int kind;
    public int state;
    public int reserve;
    public int exitDelay;
    public int amount;
    public int timer;
    public int pauseTimer;
    public int reactTimer;
    public int cooldown;
    public int variant;
    public int animLen;
    public int[] screenBox;
    public int animFrame;
    public static boolean overrideActive;
    public static int overrideValue;
    public static int overrideTarget;
    public static Actor lastSpawned;
    public static Actor[] solidActors;
    public static int solidCount;
    public static Actor[] linkedActors;
    public static Actor[] attackActors;
    static final int[] frameOffsets;
    public static int[] bonusOffsets;
    public static boolean introSeen;
    public static boolean tutorialSeen;
    public static final int[] pathOffsets;
    public static boolean healthHintShown;
    public static boolean magicHintShown;
    public static boolean hintThreeShown;
    public static boolean hintFourShown;
    public static int overrideStep;
    public static int overrideDelay;
    static int overrideCounter;
    public boolean grounded;
    public static boolean paused;
    public boolean invulnerable;
    public static int globalTimer;
    public static boolean controlsLocked;
    public static int playerForm;
    public boolean attracted = false;
    public Actor attractor;
    private int distance;
    private static int animIndex;
    public static int verticalBias;
    public static Actor[] barrierActors;
}
