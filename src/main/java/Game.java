/*
 * Runs a single game screen on a fixed-rate loop. run() paces ticks about 66 ms apart. Each
 * synchronized tick() measures the elapsed time, settles box, death and fade states, updates the
 * actors and scripts, closes up the actor list, moves the camera and draws into an off-screen
 * image that paint() centres on the canvas. Key events set bits in held and pressed, and pressed
 * is cleared at the end of every tick. Levels, texts, scripts and stats come from text resources;
 * progress lives in a 1040-byte little-endian save image kept as record 1 of the "save" record
 * store.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game screen and its loop: key bits, the level and its actors, the camera, the HUD, the
 * message box, checkpoints and the save image. The view is 132 x 176 px; tiles are 12 px.
 */
public class Game extends Canvas implements Runnable {
    /**
     * TICK_MS is the target tick length, about 15 ticks a second; MAX_ACTORS bounds both the
     * actors array and the per-record tables filled by loadLevel.
     */
    static final int VIEW_W = 132, VIEW_H = 176, TILE = 12, TICK_MS = 66, MAX_ACTORS = 256;

    // ---- loop and timing
    public static int frameTime, animDelta = 1, frameCount, timeScale = 256, transitionTick, shakeTime;
    // The pickup cut-scene's fade (screen states 10/11): ticks run and ticks each way.
    static int fadeTick, fadeLength;
    public static boolean paused, frozen, worldFrozen, blinkOn, finished, effectsPaused, transitionActive;
    static long lastTime;

    // ---- keys: bit n = digit n, 10 '*', 11 '#', 12..16 LEFT RIGHT UP DOWN FIRE
    static int held, pressed;

    // ---- actors
    public static Actor[] actors = new Actor[MAX_ACTORS];
    /**
     * Live actors occupy actors[0..actorCount-1]; null gaps exist only between a removeActor call
     * and the next compact().
     */
    public static int actorCount;
    public static Actor player, effect, sidekick, follower, escort, guide, focusActor, focusedActor, pickupMarker,
            trackedActor, leadActor, pendingActor, pairFirst, pairSecond, activeZone, spawnPoint, checkpoint,
            respawnPoint;
    public static int[] playerBox = new int[4];
    // The view as an actor's box: projectiles leave when they leave it, and a respawned enemy takes
    // it as its sense box.
    public static Actor viewActor = new Actor(), referenceActor = viewActor;
    /**
     * Indexed by Actor.stateSlot: loadLevel gives record i slot i + 1 and zeroes it, and
     * removeActor writes -99 there.
     */
    public static int[] slotStates = new int[MAX_ACTORS];
    public static int[] dropSlots = new int[3];
    public static int dropCount, grabSlot, chainCount, chainTimer, enemyCount, shotCount;
    public static boolean grabActive, pickupActive = true, bossActive;

    // ---- level and tiles
    public static int level, highestLevel, mapWidth, mapHeight, layerWidth, layerHeight, waterLevel;
    /**
     * Indexed by level number, nine levels; loadLevel fills it from the level file's "type" line.
     */
    public static int[] levelTypes = new int[9];
    public static int[][] kindStats;
    public static byte[] levelData;
    public static short[] shortBuffer = new short[64];
    public static int[] levelBounds = new int[4];
    /**
     * For each actor record, its byte offset in levelData and its length in shorts, so loadActor
     * can re-read it.
     */
    static int[] recordOffsets = new int[MAX_ACTORS], recordLengths = new int[MAX_ACTORS];
    static int recordCount;
    static byte[] tiles;
    static int tilesW, tilesH;
    static boolean[] layerVisible = { true, true, true };

    // ---- camera
    public static int cameraX, cameraY, cameraTargetX, cameraTargetY, activeZoneId, zoneType, lockedViewX = -1,
            cameraOffsetY, screenHeight = VIEW_H, focusX, focusY, scrollMin, scrollMax;
    // The edges of the zone the player is in (kind 22 copies its box, kind 20 types 1/2 tighten edges):
    // the camera keeps inside them.
    public static int zoneLeft, zoneTop, zoneRight, zoneBottom;
    public static boolean zoneActive, horizontalScroll, cameraLocked, keepCamera, zoneLocked;
    public static int[] viewBounds = new int[4];

    // ---- drawing
    public static Graphics graphics;
    public static Animation font, textBox;
    public static Animation[] animations = new Animation[64];
    public static boolean hudDirty = true;
    static Image backBuffer;

    // ---- maths
    public static Random random = new Random();
    /**
     * Quarter-wave sine times 256 for 0..90 degrees, 91 entries; sin() mirrors it into the other
     * quadrants, so SIN90[30] = 128 is sin 30 = 0.5.
     */
    static final int[] SIN90 = { 0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75, 79, 83, 88, 92,
            96, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 139, 143, 147, 150, 154, 158, 161, 165, 168, 171,
            175, 178, 181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219, 222, 224, 226, 228,
            230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 254, 255,
            255, 255, 256, 256, 256, 256 };

    // ---- save image and stats
    public static byte[] saveData = new byte[1040];
    public static boolean shouldSaveOnExit, pendingSave, defaultEntry, extraMode, checkpointReached, autoSelect;
    public static int lives = 3, keys, coins, score, currentProgress, worldFlagCount = 32;
    /**
     * Saved per level: levelProgress as shorts at byte 86 and levelItems as 30 shorts per level
     * from byte 104.
     */
    public static short[] levelProgress = new short[9];
    public static short[][] levelItems = new short[9][30];
    public static byte[] worldFlags = new byte[32];
    public static int health, maxHealth = 100, power, maxPower = 100, magic, maxMagic = 100, stageScore, stageBonus;
    public static long lowEnergyTimer;

    // ---- screen states, texts, scripts and events
    public static int screenState, hintBoxPending, gameMode, specialState = -1, scheduledState = -1, scheduledTicks;
    public static String messageText = "";
    public static int messageScroll, dialogTimer, dialogLine, dialogPage, dialogAnchorX, dialogAnchorY;
    public static boolean eventActive;
    public static int eventStage, eventCode, effectX, effectY;
    public static int[] scriptStack = new int[16], scriptArgs = new int[16], scriptStatus = new int[16];
    public static int scriptDepth;
    // A running script's next line in scripts and the ms its wait step has left.
    static int[] scriptLine = new int[16], scriptWait = new int[16];
    /**
     * Loaded once by the constructor; getText searches texts and the script steppers walk scripts.
     */
    static Vector texts, scripts;

    /**
     * The tables and texts are read before loadSave, because a usable save loads its level at
     * once; with no save, level 0 starts.
     */
    public Game() {
        // Full screen where the device allows it; the game draws its 132 x 176 view centred.
        setFullScreenMode(true);
        // draw() renders every tick into this fixed 132 x 176 image, and paint() only copies it.
        backBuffer = Image.createImage(VIEW_W, VIEW_H);
        // Both use Animation only for drawString and setText, so the sprite id -1 just picks up
        // default boxes.
        font = new Animation(-1);
        textBox = new Animation(-1);
        kindStats = readTable("/stats.txt");
        texts = readLines("/texts.txt");
        scripts = readLines("/scripts.txt");
        if (!loadSave()) {
            startLevel(0);
        }
    }

    // ================================================================ loop

    public void run() {
        // Seeding lastTime keeps the first tick's frameTime small instead of measuring from zero.
        lastTime = System.currentTimeMillis();
        for (;;) {
            long start = System.currentTimeMillis();
            // While paused the world does not advance, but the last frame is still repainted.
            if (!paused) {
                tick();
            }
            repaint();
            // serviceRepaints waits for paint to finish, so the time measured below includes
            // drawing.
            serviceRepaints();
            // The sleep is the rest of the 66 ms budget: a 50 ms tick sleeps 16 ms, and a 70 ms
            // tick still sleeps the 5 ms floor so the thread yields.
            long wait = TICK_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                // Interrupting the loop thread ends the loop.
                return;
            }
        }
    }

    /** One step of the game: update every actor, move the camera, draw the frame. */
    public final synchronized void tick() {
        long now = System.currentTimeMillis();
        // Clamped to 0..200 ms, so a clock step backwards or a long stall moves script waits and
        // timers by at most 200 ms in one tick.
        frameTime = (int) (now - lastTime);
        if (frameTime < 0) frameTime = 0;
        if (frameTime > 200) frameTime = 200;
        lastTime = now;
        frameCount++;
        Actor.tickCount++;
        // blinkOn is true for four ticks and false for the next four: frameCount 0-3 on, 4-7 off.
        blinkOn = ((frameCount >> 2) & 1) == 0;
        if (screenState == 5 || screenState == 14) {
            // A message or dialog box holds play until a key dismisses it; that key is not also a move.
            if (pressed != 0) {
                setScreenState(0);
                pressed = 0;
                // An item held over the player for its hint goes with the box.
                pickupActive = false;
            }
        } else if ((screenState == 12 || screenState == 15) && !finished) {
            // Runs each tick while in state 12 or 15; endOfLife reloads the level, and loadLevel
            // resets screenState to 0, which leaves these states.
            endOfLife();
        } else if ((screenState == 10 || screenState == 11) && transitionActive && ++fadeTick >= 2 * fadeLength) {
            // A pickup's cut-scene: the view has closed on focusX/Y and opened again.
            finishTransition();
            setScreenState(0);
        }
        // Actors and scripts stand still while a message box is up, during death or level-end
        // handling, and once the game is finished.
        if (screenState != 5 && screenState != 12 && screenState != 15 && !finished) {
            for (int i = 0; i < actorCount; i++) {
                Actor a = actors[i];
                // A trigger zone acts on contact: handleTrigger's cases take the touch that
                // canInteract tests as given.
                if (a != null && (a.kind != 49 || a.canInteract())) a.updateActor();
                // Set by removeActor during this actor's update, whether it removed itself or
                // another actor.
                if (removed) {
                    // The list is closed up after each actor, so the pass goes on with the next one.
                    int kept = 0;
                    // Counting the survivors up to i gives the current actor's index after closing
                    // up. With A,B,C,D, if B removes A at i = 1, kept is 1, the list becomes
                    // B,C,D, i becomes 0 and the loop's i++ lands on C.
                    for (int j = 0; j <= i; j++) {
                        if (actors[j] != null) kept++;
                    }
                    compact();
                    i = kept - 1;
                }
            }
            // Runs after the actor pass, so a special move started this tick is paid for in the
            // same tick.
            updateSpecial();
            for (int i = 0; i < 16; i++) {
                // Only running scripts (status 1) advance, and not while dialog box 14 is open;
                // their wait counts down in real milliseconds.
                if (scriptStatus[i] == 1 && screenState != 14) {
                    scriptWait[i] -= frameTime;
                    stepScript(i);
                }
            }
        }
        // Closes any gaps left by scripts or updateSpecial after the actor pass, before drawing
        // walks the list.
        compact();
        // A picked-up item's hint, prepared by showMessage without a pause, opens as a box.
        if (hintBoxPending != 0 && screenState == 0) {
            hintBoxPending = 0;
            pickupActive = true;
            setScreenState(14);
        }
        // The decrement comes first, so a delay of 3 fires on the third tick, and a delay of 0 or
        // less fires on the next tick.
        if (scheduledState >= 0 && --scheduledTicks <= 0) {
            setScreenState(scheduledState);
            scheduledState = -1;
        }
        if (shakeTime > 0) shakeTime--;
        if (lowEnergyTimer > 0) lowEnergyTimer -= frameTime;
        // The camera follows this tick's final positions, then the frame is drawn; clearing
        // pressed makes each press visible to one tick only.
        updateCamera();
        draw();
        pressed = 0;
    }

    /** Screen state 12 is "player dead (its death) or level over (the exit, the boss's defeat)", 15 a deadly hazard. */
    final void endOfLife() {
        // The player's death or a hazard replays from the checkpoint: state 15, no player, health
        // at or below zero, or the player in animation 9. Otherwise state 12 means the level was
        // won and the next one starts.
        if (screenState == 15 || player == null || health <= 0 || player.animation == 9) {
            restartAtCheckpoint();
        } else {
            startLevel(level + 1);
        }
    }

    /** The player starts a special move with specialState 0; it is paid once and ends with the move's animation. */
    static final void updateSpecial() {
        // specialState -1 means no special move; 0 is a request, 1 a move in progress.
        if (specialState < 0 || player == null) return;
        if (specialState == 0) {
            // The cost is chosen through costLevels by the current weapon and is charged only on
            // the 0 to 1 step, so once per move.
            Actor.trySpendEnergy(Actor.energyCosts[Actor.costLevels[Actor.weapon]]);
            specialState = 1;
        } else if (player.isAnimFinished()) {
            specialState = -1;
        }
    }

    public final void pauseGame() {
        paused = true;
        // Clearing the keys stops a key held at pause time from reading as held afterwards.
        held = pressed = 0;
    }

    public final void resumeGame() {
        held = pressed = 0;
        // The time spent paused is not handed to the actors as one long frame.
        lastTime = System.currentTimeMillis();
        paused = false;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        // The full canvas is cleared first because it may be larger than the view; on a 176 x 208
        // screen the view sits at (22, 16).
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(backBuffer, (getWidth() - VIEW_W) / 2, (getHeight() - VIEW_H) / 2, Graphics.TOP | Graphics.LEFT);
    }

    // ================================================================ keys

    final int keyBit(int keyCode) {
        // MIDP digit key codes are consecutive from KEY_NUM0, so digit n maps to bit n.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return 1 << (keyCode - KEY_NUM0);
        if (keyCode == KEY_STAR) return 1 << 10;
        if (keyCode == KEY_POUND) return 1 << 11;
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, and
        // such a key sets no bit.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case LEFT: return 1 << 12;
            case RIGHT: return 1 << 13;
            case UP: return 1 << 14;
            case DOWN: return 1 << 15;
            case FIRE: return 1 << 16;
        }
        // Game actions other than the five mapped ones, such as GAME_A, give no bit.
        return 0;
    }

    // Held off while tick() runs: a press landing after its key tests was wiped by its pressed = 0.
    protected synchronized void keyPressed(int keyCode) {
        int b = keyBit(keyCode);
        // A press sets both masks: held until release, pressed until the end of the current tick.
        held |= b;
        pressed |= b;
    }

    protected void keyReleased(int keyCode) {
        // Release clears only held, so a tap shorter than a tick is still seen once through
        // pressed.
        held &= ~keyBit(keyCode);
    }

    public static final boolean isKeyHeld(int mask) {
        return (held & mask) != 0;
    }

    public static final boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static final void resetKeys() {
        held = pressed = 0;
    }

    // ================================================================ level

    /** Starts level n from its data; without a file for it the game is finished. */
    public static final void startLevel(int n) {
        // A level exists if its resource exists; asking for the level after the last one ends the
        // game in state 11.
        if (Game.class.getResourceAsStream("/level" + n + ".txt") == null) {
            finished = true;
            setScreenState(11);
            return;
        }
        // Zeroing the checkpoint short at byte 16 makes loadLevel place the player at its record
        // position. It is kept only when the same level restarts with a checkpoint reached.
        if (n != level || checkpoint == null) {
            putShort(saveData, 16, (short) 0);
        }
        level = n;
        if (level > highestLevel) highestLevel = level;
        // A started level refills health and power; restartAtCheckpoint refills health only.
        health = maxHealth;
        power = maxPower;
        loadLevel();
        shouldSaveOnExit = true;
    }

    /** Death: the level is loaded again and the player put back at the last checkpoint. */
    static final void restartAtCheckpoint() {
        health = maxHealth;
        loadLevel();
    }

    static final void loadLevel() {
        // Everything from the previous level is dropped before parsing, including the player, the
        // zone and any scheduled state.
        Actor.resetState();
        Actor.recordCache.clear();
        for (int i = 0; i < actorCount; i++) actors[i] = null;
        actorCount = 0;
        player = effect = checkpoint = respawnPoint = activeZone = null;
        screenState = 0;
        scheduledState = -1;
        zoneActive = false;
        lockedViewX = -1;
        bossActive = false;
        resetKeys();
        // The recognised lines are "size w h", "type t", "row <tile chars>" and "actor v0 v1 ...";
        // numbers are taken from the text after the first word.
        Vector lines = readLines("/level" + level + ".txt");
        Vector recs = new Vector();
        int bytes = 0, row = 0;
        for (int i = 0; i < lines.size(); i++) {
            String s = (String) lines.elementAt(i);
            int[] v = numbers(s.substring(s.indexOf(' ') + 1));
            if (s.startsWith("size ")) {
                tilesW = v[0];
                tilesH = v[1];
                // The size line has to come before any row line, because the tile array is
                // allocated here.
                tiles = new byte[tilesW * tilesH];
            } else if (s.startsWith("type ")) {
                levelTypes[level] = v[0];
            } else if (s.startsWith("row ")) {
                // The tile characters start after "row "; a short row leaves its remaining tiles
                // 0, and each row line fills the next row.
                for (int c = 0; c < tilesW && 4 + c < s.length(); c++) tiles[row * tilesW + c] = (byte) tileValue(s.charAt(4 + c));
                row++;
            } else if (s.startsWith("actor ")) {
                recs.addElement(v);
                bytes += v.length * 2;
            }
        }
        // Pixel size is tiles times 12: a 40 x 15 tile map is 480 x 180 px.
        mapWidth = layerWidth = tilesW * TILE;
        mapHeight = layerHeight = tilesH * TILE;
        levelBounds[0] = levelBounds[1] = 0;
        levelBounds[2] = mapWidth;
        levelBounds[3] = mapHeight;
        // The camera zone starts as the whole map until a zone actor narrows it.
        zoneLeft = zoneTop = 0;
        zoneRight = mapWidth;
        zoneBottom = mapHeight;
        // The records are kept as little-endian shorts: a respawning actor re-reads its own.
        levelData = new byte[bytes];
        int off = 0;
        recordCount = recs.size();
        for (int i = 0; i < recs.size(); i++) {
            int[] v = (int[]) recs.elementAt(i);
            // The record is padded to at least 16 shorts with zeros, so the Actor constructor can
            // read fixed fields past the end of a short record.
            short[] rec = new short[Math.max(v.length, 16)];
            int start = off;
            recordOffsets[i] = off;
            recordLengths[i] = v.length;
            for (int j = 0; j < v.length; j++) {
                rec[j] = (short) v[j];
                putShort(levelData, off, rec[j]);
                off += 2;
            }
            Actor a = new Actor(rec, start, v.length);
            // The record's number is the actor's slot in slotStates (0 is every spawned actor's).
            a.stateSlot = i + 1;
            slotStates[i + 1] = 0;
            addActor(a);
            // The first kind-0 record becomes the player and the first kind-28 record the effect
            // actor.
            if (a.kind == 0 && player == null) player = a;
            if (a.kind == 28 && effect == null) effect = a;
        }
        // The save holds the checkpoint uid plus one at byte 16, the level at byte 14, the
        // position at 18/20 and facing at 22. It is restored only for the same level; fixed-point
        // positions are pixels shifted left by 8, so 100 becomes 25600.
        int cp = getShort(saveData, 16) - 1;
        if (cp >= 0 && getByte(saveData, 14) == level && player != null) {
            checkpoint = findActor(cp);
            player.posX = getShort(saveData, 18);
            player.posY = getShort(saveData, 20);
            player.fixedX = player.posX << 8;
            player.fixedY = player.posY << 8;
            player.facingLeft = getShort(saveData, 22) != 0;
        }
        if (player != null) {
            player.getHitBox();
            // playerBox is the same array as the player's bounds, not a copy.
            playerBox = player.bounds;
        }
        updateCamera();
    }

    static final int tileValue(char c) {
        // '#' is 24, digits are 0-9 and letters a-z are 10-35, so 'f' is 15; any other character
        // is empty tile 0.
        if (c == '#') return 24;
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'z') return c - 'a' + 10;
        return 0;
    }

    public static final int tileAt(int col, int row) {
        // Reads outside the map return 0, which drawTiles skips.
        if (tiles == null || col < 0 || row < 0 || col >= tilesW || row >= tilesH) return 0;
        return tiles[row * tilesW + col];
    }

    public static final void setTile(int col, int row, int v) {
        // Writes outside the map are ignored; the value is stored as a byte.
        if (tiles != null && col >= 0 && row >= 0 && col < tilesW && row < tilesH) tiles[row * tilesW + col] = (byte) v;
    }

    public static final void setLayerVisible(boolean visible, int layer) {
        layerVisible[layer] = visible;
    }

    // ================================================================ actors

    public static final void addActor(Actor a) {
        // When the list is full, new actors are dropped without notice.
        if (a == null || actorCount >= MAX_ACTORS) return;
        actors[actorCount++] = a;
    }

    /** The slot is emptied now and closed up after the update pass, which may be walking the list. */
    public static final void removeActor(Actor a) {
        if (a == null) return;
        // Its slot reads -99 from now on: links and zones waiting for its end (kinds 40, 20) see it.
        slotStates[a.stateSlot] = -99;
        // The slot is nulled rather than shifted, so a pass walking the list keeps its indices;
        // the removed flag tells tick to close the list up.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == a) {
                actors[i] = null;
                removed = true;
            }
        }
    }

    static boolean removed;

    static final void compact() {
        // Closes up in place and keeps the order, which is also the drawing order.
        removed = false;
        int n = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null) actors[n++] = actors[i];
        }
        for (int i = n; i < actorCount; i++) actors[i] = null;
        actorCount = n;
    }

    public static final Actor findActor(int uid) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].uid == uid) return actors[i];
        }
        return null;
    }

    /**
     * Returns the first actor, in list order, whose target2 is a.
     */
    public static final Actor findHolder(Actor a) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].target2 == a) return actors[i];
        }
        return null;
    }

    /** A new actor copied from a (kind, look, variant, place, facing, links) in its first state, added to the level. */
    public static final Actor createFrom(Actor a) {
        Actor b = a.spawnChild(a.kind, a.sprite.id, 0, 0, 0, 0, false);
        // The copy takes a's variant, fixed-point position and target2 on top of what spawnChild
        // gives it.
        b.variant = a.variant;
        b.fixedX = a.fixedX;
        b.fixedY = a.fixedY;
        b.target2 = a.target2;
        return b;
    }

    /** Re-reads a's record from the level data. */
    public static final void loadActor(Actor a) {
        for (int i = 0; i < recordCount; i++) {
            int off = recordOffsets[i], n = recordLengths[i];
            // A record is matched by the short at byte 2, its second value, which is compared with
            // the actor's uid.
            if (getShort(levelData, off + 2) == a.uid) {
                for (int j = 0; j < n; j++) shortBuffer[j] = (short) getShort(levelData, off + 2 * j);
                a.initFromData(shortBuffer, false, off, n);
                return;
            }
        }
    }

    public static final void activate(Actor a) {
        // Clears flag bit 0x400 and leaves the other bits as they were.
        a.flags &= ~0x400;
    }

    public static final void adjustEnemyCount(int d) {
        enemyCount += d;
    }

    public static final void adjustShotCount(int d) {
        shotCount += d;
    }

    // ================================================================ camera

    static final void updateCamera() {
        if (player == null) return;
        // By default the view centres on the player horizontally and on a point 24 px above posY:
        // a player at (200, 150) gives x = 134, y = 38.
        int x = player.posX - VIEW_W / 2, y = player.posY - 24 - VIEW_H / 2;
        // An active zone's target replaces the follow position, and a locked x replaces the
        // horizontal one.
        if (zoneActive) {
            x = cameraTargetX;
            y = cameraTargetY;
        }
        if (lockedViewX >= 0) x = lockedViewX;
        // The high edge is clamped before the low one, so a zone narrower than the view pins to
        // zoneLeft: zone 0..100 gives -32, then 0.
        if (x > zoneRight - VIEW_W) x = zoneRight - VIEW_W;
        if (x < zoneLeft) x = zoneLeft;
        if (y > zoneBottom - VIEW_H) y = zoneBottom - VIEW_H;
        if (y < zoneTop) y = zoneTop;
        cameraX = x;
        cameraY = y;
        // viewBounds is shared with viewActor, so the view box moves with the camera without
        // further copying.
        viewBounds[0] = x;
        viewBounds[1] = y;
        viewBounds[2] = x + VIEW_W;
        viewBounds[3] = y + VIEW_H;
        viewActor.bounds = viewBounds;
    }

    public static final void resetCamera() {
        zoneActive = false;
        lockedViewX = -1;
    }

    public static final void enterZone(Actor a) {
        activeZone = a;
    }

    /**
     * Each shake setter only sets the tick count; draw() uses it for a one-pixel horizontal
     * jitter.
     */
    public static final void startShake(int n) {
        shakeTime = n;
    }

    public static final void setShake(int n) {
        shakeTime = n < 0 ? 0 : n;
    }

    public static final void shakeVertical(int n) {
        shakeTime = n;
    }

    public static final void shakeHorizontal(int n, int dir) {
        shakeTime = n;
    }

    // ================================================================ drawing

    final void draw() {
        Graphics g = backBuffer.getGraphics();
        // Actors draw through the shared static Graphics, which is valid from here until the frame
        // ends.
        graphics = Actor.graphics = Actor.canvasGfx = g;
        g.setClip(0, 0, VIEW_W, VIEW_H);
        g.setColor(0x102040);
        g.fillRect(0, 0, VIEW_W, VIEW_H);
        // Odd frames shift the tiles right by 1 px and even frames left by 1 px; a frozen view
        // does not shake.
        int shake = shakeTime > 0 && !frozen ? (frameCount & 1) * 2 - 1 : 0;
        drawTiles(g, shake);
        for (int i = 0; i < actorCount; i++) {
            // Actors are drawn in list order, so later entries appear on top.
            if (actors[i] != null) actors[i].updateAndDraw();
        }
        drawHud(g);
        // The fade, the message box and "THE END" are drawn last, over the HUD.
        if ((screenState == 10 || screenState == 11) && transitionActive) drawFade(g);
        if (screenState == 5 || screenState == 14) drawMessage(g);
        if (finished) font.drawString(g, "THE END", VIEW_W / 2, VIEW_H / 2, 3);
        hudDirty = false;
    }

    final void drawTiles(Graphics g, int shake) {
        // The view spans 11 columns and almost 15 rows, and one extra tile each way covers tiles
        // that are partly visible when the camera is not tile-aligned.
        int c0 = cameraX / TILE, r0 = cameraY / TILE;
        for (int r = r0; r <= r0 + VIEW_H / TILE + 1; r++) {
            for (int c = c0; c <= c0 + VIEW_W / TILE + 1; c++) {
                int t = tileAt(c, r);
                // Tiles 0 and 1 are left as background.
                if (t <= 1) continue;
                // Tiles of 24 and up are brown, 15-23 green, 2 red and 3-14 orange; tile 15 is
                // only a 3 px strip along its top.
                g.setColor(t >= 24 ? 0x806040 : t >= 15 ? 0x60a040 : t == 2 ? 0xe02020 : 0xe0a020);
                int x = c * TILE - cameraX + shake, y = r * TILE - cameraY;
                if (t == 15) g.fillRect(x, y, TILE, 3);
                else g.fillRect(x, y, TILE, TILE);
            }
        }
    }

    final void drawHud(Graphics g) {
        // Three 40 px meters are stacked at rows 2, 7 and 12 in the top-left corner.
        drawMeter(g, 2, health, maxHealth, 0xe02020);
        drawMeter(g, 7, power, maxPower, 0x2060e0);
        drawMeter(g, 12, magic, maxMagic, 0xc040e0);
        // The one-second notice the player gets when a special move is refused.
        if (lowEnergyTimer > 0 && blinkOn) font.drawString(g, "LOW", 46, 3, 0);
    }

    static final void drawMeter(Graphics g, int y, int v, int max, int colour) {
        g.setColor(0xffffff);
        g.drawRect(2, y, 41, 3);
        g.setColor(colour);
        // The value is clamped to 0..max and scaled to 40 px: health 37 of 100 gives 14 px, and a
        // max of 0 draws an empty bar.
        g.fillRect(3, y + 1, max > 0 ? Math.max(0, Math.min(v, max)) * 40 / max : 0, 2);
    }

    /** The cut-scene's fade: the view closes on focusX/Y over fadeLength ticks and opens again. */
    final void drawFade(Graphics g) {
        // k rises to fadeLength and falls back; with fadeLength 8 at tick 4 the window is 66 x 88
        // px, and at tick 8 it is closed. The length divides here, so it must be positive.
        int k = fadeTick < fadeLength ? fadeTick : 2 * fadeLength - fadeTick;
        int w = VIEW_W * (fadeLength - k) / fadeLength, h = VIEW_H * (fadeLength - k) / fadeLength;
        // The window centres on the focus point lifted 24 px, the same lift the camera uses.
        int x = focusX - cameraX - w / 2, y = focusY - 24 - cameraY - h / 2;
        g.setColor(0);
        // Four black bands cover everything around the window: above, below, left and right.
        g.fillRect(0, 0, VIEW_W, y);
        g.fillRect(0, y + h, VIEW_W, VIEW_H - y - h);
        g.fillRect(0, y, x, h);
        g.fillRect(x + w, y, VIEW_W - x - w, h);
    }

    /** The text is wrapped at spaces to the box's inner width; the box grows upward to hold the lines. */
    final void drawMessage(Graphics g) {
        Font f = g.getFont();
        Vector lines = new Vector();
        String s = messageText.trim();
        while (s.length() > 0) {
            int n = s.length();
            // The line shrinks to the last space before n until it fits 116 px; a word with no
            // space loses one character at a time, and n > 1 makes every line take at least one
            // character.
            while (n > 1 && f.stringWidth(s.substring(0, n)) > VIEW_W - 16) {
                int sp = s.lastIndexOf(' ', n - 1);
                n = sp > 0 ? sp : n - 1;
            }
            lines.addElement(s.substring(0, n));
            s = s.substring(n).trim();
        }
        // The box's bottom stays 4 px above the view's bottom, so each extra line raises its top
        // by one font height.
        int h = lines.size() * f.getHeight() + 8;
        g.setColor(0);
        g.fillRect(4, VIEW_H - 4 - h, VIEW_W - 8, h);
        g.setColor(0xffffff);
        g.drawRect(4, VIEW_H - 4 - h, VIEW_W - 9, h - 1);
        for (int i = 0; i < lines.size(); i++) {
            font.drawString(g, (String) lines.elementAt(i), 8, VIEW_H - h + i * f.getHeight(), 0);
        }
    }

    public static final void drawLine(int x1, int y1, int x2, int y2) {
        // These wrappers draw through the Graphics set at the start of draw(), so they belong
        // inside the actors' drawing.
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static final void drawLine(int x1, int y1, int x2, int y2, int phase, int mode, int shade) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public static final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static final void fillArc(int x, int y, int w, int h, int a0, int a1) {
        graphics.fillArc(x, y, w, h, a0, a1);
    }

    public static final void drawArc(int x, int y, int w, int h, int a0, int a1) {
        graphics.drawArc(x, y, w, h, a0, a1);
    }

    public static final void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public static final void drawBeam(int screenY, int len, int screenX) {
        // A 3 px wide vertical bar centred on screenX, len pixels down from screenY.
        graphics.fillRect(screenX - 1, screenY, 3, len);
    }

    public static final Animation getAnimation(int id) {
        // Each sprite id is built once and cached for the rest of the run.
        if (animations[id] == null) animations[id] = new Animation(id);
        return animations[id];
    }

    // ================================================================ maths

    /** Degrees in, sine times 256 out. */
    public static final int sin(int deg) {
        // Folding into 0..359 and mirroring: sin(210) = -SIN90[30] = -128, and sin(-30) goes to
        // 330, also -128.
        deg %= 360;
        if (deg < 0) deg += 360;
        if (deg <= 90) return SIN90[deg];
        if (deg <= 180) return SIN90[180 - deg];
        if (deg <= 270) return -SIN90[deg - 180];
        return -SIN90[360 - deg];
    }

    public static final int cos(int deg) {
        return sin(deg + 90);
    }

    public static final int distance(int dx, int dy) {
        // The squares are summed in long so large offsets don't overflow; the root is truncated,
        // so (3, 4) gives 5 and (1, 1) gives 1.
        long n = (long) dx * dx + (long) dy * dy;
        int r = (int) Math.sqrt(n);
        return r;
    }

    public static final int randomRange(int lo, int hi) {
        if (hi <= lo) return lo;
        // Masking makes the random value non-negative; hi is exclusive, so randomRange(2, 5) gives
        // 2, 3 or 4.
        return lo + (random.nextInt() & 0x7fffffff) % (hi - lo);
    }

    public static final int scale(int v, int s) {
        // s is a factor in 1/256ths: scale(100, 128) = 50.
        return (v * s) >> 8;
    }

    // ================================================================ screen states and events

    public static final void setScreenState(int s) {
        screenState = s;
    }

    public static final void scheduleState(int s, int delayTicks) {
        scheduledState = s;
        scheduledTicks = delayTicks;
    }

    public static final void onBossCleared() {
        bossActive = false;
        // State 12 then leads the next tick's endOfLife to the next level, unless the player is
        // dead.
        setScreenState(12);
    }

    public static final void beginTransition() {
        transitionActive = true;
        // Restarting fadeTick at 0 starts the closing half of the fade over.
        fadeTick = 0;
    }

    public static final void finishTransition() {
        transitionActive = false;
    }

    public static final void setFadeLength(int n) {
        fadeLength = n;
    }

    public static final void triggerEvent(int n) {
        eventCode = n;
    }

    public static final void playSound(int id) {
    }

    public static final void setMusic(int id) {
    }

    public static final void startEffect(int n) {
    }

    public static final void spawnEffect() {
    }

    /** A script's slot in scriptStatus is its id (0..15 in scripts.txt). */
    public static final int findScript(int id) {
        // Script ids are used directly as slots.
        return id;
    }

    /** Starts script idx at its first line: status 1 while it runs, -2 once it has ended. */
    public static final void runScript(int idx) {
        // The script starts at the first line whose first number equals idx; with no such line
        // scriptLine ends past the list and the first step ends the script.
        scriptLine[idx] = 0;
        while (scriptLine[idx] < scripts.size() && numbers((String) scripts.elementAt(scriptLine[idx]))[0] != idx) {
            scriptLine[idx]++;
        }
        scriptWait[idx] = 0;
        scriptStatus[idx] = 1;
        stepScript(idx);
    }

    /** Runs script idx's steps ("id op a b", see scripts.txt) until one waits or a box holds play. */
    static final void stepScript(int idx) {
        // Several steps can run in one tick, until a wait is pending, the script ends or a box is
        // up.
        while (scriptStatus[idx] == 1 && scriptWait[idx] <= 0 && screenState != 5 && screenState != 14) {
            // Past the last line an empty string is read, and its empty number array ends the
            // script.
            String s = scriptLine[idx] < scripts.size() ? (String) scripts.elementAt(scriptLine[idx]++) : "";
            int[] v = numbers(s);
            // A line with another script's id also ends this one, so each script's lines must be
            // consecutive.
            if (v.length == 0 || v[0] != idx || s.indexOf(" end") > 0) {
                scriptStatus[idx] = -2;
            } else if (s.indexOf(" event ") > 0) {
                // A negative stage clears eventActive; any other stage sets it.
                eventActive = v[2] >= 0;
                eventStage = v[2];
            } else if (s.indexOf(" wait ") > 0) {
                // The wait is in milliseconds and tick subtracts frameTime before stepping, so 500
                // lasts about 8 ticks.
                scriptWait[idx] = v[2];
            } else if (s.indexOf(" dialog ") > 0) {
                // If this call opens box 5 or 14, the loop condition stops further steps until the
                // box is dismissed.
                Actor.showDialog(v[2], v[3], true, false);
            }
        }
    }

    public static final void endScript(int idx) {
        // Status 0 stops the script without the -2 that marks a finished run.
        scriptStatus[idx] = 0;
    }

    public static final String getText(int group, int index) {
        // The key ends with a space, so "1 2 " cannot match a line starting "1 20"; a missing text
        // gives "".
        String key = group + " " + index + " ";
        for (int i = 0; i < texts.size(); i++) {
            String s = (String) texts.elementAt(i);
            if (s.startsWith(key)) return s.substring(key.length());
        }
        return "";
    }

    // ================================================================ checkpoints and save

    public static final void storeCheckpoint(Actor a) {
        checkpoint = a;
    }

    public static final void saveFollower(Actor a, int i) {
    }

    public static final int findCheckpoint(int id) {
        // Returns the actor's list index, not its uid; loadCheckpoint uses the result as an index
        // into actors.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].uid == id) return i;
        }
        return -1;
    }

    /** The player is put at checkpoint idx; the default entry is the checkpoint last reached, where there is one. */
    public static final void loadCheckpoint(int idx) {
        // With defaultEntry set, the last checkpoint reached replaces idx.
        if (defaultEntry && checkpoint != null) idx = findCheckpoint(checkpoint.uid);
        if (idx < 0 || actors[idx] == null) return;
        player.posX = actors[idx].posX;
        player.posY = actors[idx].posY;
        player.fixedX = player.posX << 8;
        player.fixedY = player.posY << 8;
    }

    /** Exit: the stats in play go into the save image with the last checkpoint, then to the store. */
    public static final void saveState(boolean toStore) {
        // saveProgress fills the save image before it is written.
        Actor.saveProgress();
        writeSave(toStore);
    }

    public static final void writeSave(boolean toStore) {
        // With toStore false the image stays only in memory.
        if (!toStore) return;
        try {
            // Record 1 is the first record added to a new store; the whole image is written each
            // time.
            RecordStore rs = RecordStore.openRecordStore("save", true);
            if (rs.getNumRecords() == 0) rs.addRecord(saveData, 0, saveData.length);
            else rs.setRecord(1, saveData, 0, saveData.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // A phone that refuses the store keeps playing without a save.
        }
    }

    /** Reads the save record back, as saveProgress and saveCheckpoint laid it out. */
    static final boolean loadSave() {
        byte[] b = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            if (rs.getNumRecords() > 0) b = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
            b = null;
        }
        // A missing or short record means a new game.
        if (b == null || b.length < saveData.length) return false;
        // The record's own array becomes the save image, so later putShort calls write into it.
        saveData = b;
        level = getByte(b, 14);
        highestLevel = getByte(b, 15);
        for (int i = 0; i < 9; i++) {
            levelProgress[i] = (short) getShort(b, 86 + 2 * i);
            for (int j = 0; j < 30; j++) levelItems[i][j] = (short) getShort(b, 104 + i * 60 + j * 2);
        }
        // The world flags take one byte each from byte 999.
        for (int i = 0; i < worldFlagCount; i++) worldFlags[i] = b[999 + i];
        extraMode = getShort(b, 24) != 0;
        Actor.attackMode = getShort(b, 26);
        for (int i = 0; i < 2; i++) {
            Actor.bestTimes[i] = getShort(b, 28 + 2 * i);
            Actor.attackStyles[i] = getShort(b, 32 + 2 * i);
            Actor.accelTable[i] = getShort(b, 36 + 2 * i);
            Actor.bestDeaths[i] = getShort(b, 40 + 2 * i);
        }
        // One byte per flag at 653-663.
        Actor.debug = b[653] != 0;
        Actor.hasItem2 = b[654] != 0;
        Actor.keyUp = b[655] != 0;
        Actor.bounces = b[656] != 0;
        Actor.ducking = b[657] != 0;
        Actor.flagE = b[658] != 0;
        Actor.downHeld = b[659] != 0;
        Actor.relicFound = b[660] != 0;
        Actor.hasItem9 = b[661] != 0;
        Actor.combatPowerFound = b[662] != 0;
        Actor.bossIntro = b[663] != 0;
        // Stats are restored after loadLevel, which has already placed the player from the
        // checkpoint data in the image.
        currentProgress = levelProgress[level];
        loadLevel();
        health = getShort(b, 60);
        lives = getShort(b, 62);
        keys = getShort(b, 66);
        coins = getShort(b, 68);
        power = getShort(b, 70);
        // The score is a four-byte little-endian int at 72.
        score = getInt(b, 72);
        shouldSaveOnExit = true;
        return true;
    }

    public static final void putByte(byte[] b, int off, int v) {
        b[off] = (byte) v;
    }

    public static final void putShort(byte[] b, int off, short v) {
        // Little-endian: 0x1234 is stored as 34 then 12.
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    public static final void putInt(byte[] b, int off, int v) {
        putShort(b, off, (short) v);
        putShort(b, off + 2, (short) (v >> 16));
    }

    public static final int getByte(byte[] b, int off) {
        // The byte comes back signed: a stored 200 reads as -56.
        return b[off];
    }

    static final int getShort(byte[] b, int off) {
        // The high byte is sign-extended and the result cast to short, so FF FF reads as -1.
        return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
    }

    static final int getInt(byte[] b, int off) {
        // The low half is masked to 16 bits so its sign bit does not spill into the high half.
        return (getShort(b, off) & 0xffff) | (getShort(b, off + 2) << 16);
    }

    // ================================================================ resources

    /** The non-blank lines of a text resource that don't start with '#'. */
    static final Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = Game.class.getResourceAsStream(name);
            // A missing resource gives an empty list; each byte read becomes one char.
            if (in == null) return lines;
            StringBuffer sb = new StringBuffer();
            int c;
            // The loop also runs once at end of stream while text is buffered, so a last line
            // without a newline is kept.
            while ((c = in.read()) != -1 || sb.length() > 0) {
                if (c == '\n' || c == -1) {
                    String s = sb.toString().trim();
                    if (s.length() > 0 && s.charAt(0) != '#') lines.addElement(s);
                    sb.setLength(0);
                    if (c == -1) break;
                } else if (c != '\r') {
                    sb.append((char) c);
                }
            }
            in.close();
        } catch (java.io.IOException e) {
        }
        return lines;
    }

    /**
     * Splits on spaces only; a token that is not a number becomes 0, so "3 wait 500" gives [3, 0,
     * 500], and a script step finds its argument at v[2].
     */
    static final int[] numbers(String s) {
        Vector v = new Vector();
        int i = 0, n = s.length();
        while (i < n) {
            while (i < n && s.charAt(i) == ' ') i++;
            int j = i;
            while (j < n && s.charAt(j) != ' ') j++;
            if (j > i) {
                try {
                    v.addElement(new Integer(Integer.parseInt(s.substring(i, j))));
                } catch (NumberFormatException e) {
                    v.addElement(new Integer(0));
                }
            }
            i = j;
        }
        int[] r = new int[v.size()];
        for (int k = 0; k < r.length; k++) r[k] = ((Integer) v.elementAt(k)).intValue();
        return r;
    }

    /** Enemy stat rows: "row v0 v1 ..." per line. */
    static final int[][] readTable(String name) {
        // The table has 18 rows; each line's first number is the row index and the rest its
        // values, and rows no line names get 16 zeros.
        int[][] t = new int[18][];
        Vector lines = readLines(name);
        for (int i = 0; i < lines.size(); i++) {
            int[] v = numbers((String) lines.elementAt(i));
            int[] row = new int[v.length - 1];
            System.arraycopy(v, 1, row, 0, row.length);
            t[v[0]] = row;
        }
        for (int i = 0; i < t.length; i++) {
            if (t[i] == null) t[i] = new int[16];
        }
        return t;
    }
}
