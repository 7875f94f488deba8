import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int fixedY;
    public int flags;
    public static int playerPrevAnim = -1;
    public static int lastId = -1;
    public int animation = -1;
    public int pendingAnim = -1;
    public int frameIndex;
    public int frameTicks;
    public int[] bounds;
    public int[] hitBounds;
    public int[] hitBox;
    public int[] boxBounds;
    public int[] auxBounds;
    public boolean boxesDirty;
    public Animation sprite;
    public Actor parent;
    public Actor target2;
    public Actor leader;
    public Actor follower;
    public Actor owner;
    public Actor holder;
    public int originX;
    public int originY;
    public int homeX;
    public int homeY;
    public int targetY;
    public static Actor focus;
    public static int focusTimer;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean solid;
    public boolean active;
    public boolean active2;
    public boolean hidden;
    public boolean grounded;
    public boolean blocked;
    public Actor platform;
    public Actor passenger;
    public static boolean worldFlag;
    public static boolean stageFlag;
    public static int scrollX;
    public static int scrollY;
    public static int scrollMinX;
    public static int scrollMaxX;
    public static int scrollMaxY;
    public int stepTimer = 0;
    public int stepCount = 0;
    public int health;
    public static Hashtable recordCache = new Hashtable<>();
    public static int[][] spawnTable = new int[200][2];
    public static int spawnTableCount;
    public int uid;
    public int kind;
    public int group;
    public int state;
    public int lastState;
    public int baseY;
    public int attackTimer;
    public int timer;
    public int idleTicks;
    public int mode2;
    public int pauseTimer;
    public int hitCount;
    public int variant;
    public int[] pathData;
    public int pathIndex;
    public int pathLength;
    public static boolean levelStarted;
    public static boolean levelCleared;
    public static boolean bossActive;
    public static boolean cutsceneActive;
    public static int bossCount;
    public static int killCount;
    private static int[] scratchBounds;
    public static Actor riding;
    public static Actor lastSpawned;
    public static int entityCount;
    public static Actor[] enemyList;
    public static Actor[] chainLinks;
    static int enemyCount;
    static final int[] groundCombo;
    static final int[] airCombo;
    static final int[] form1Combo;
    static final int[] grabComboAnims;
    static final int[] grabReleaseWaypoints;
    static final int[] chainThrowWaypoints;
    public static int pauseTicks;
    public static int[] savedData;
    public static boolean saveDirty;
    public static int saveCount;
    public static int[] saveSlots;
    public static int saveSlot;
    public static boolean loading;
    public static final int[] animIds;
    public static Graphics canvasGfx;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyDown;
    public static boolean keyFire;
    public static boolean keyJump;
    public static boolean keyPause;
    public static boolean keyMenu;
    public static boolean keyAny;
    public static boolean combatPowerFound;
    public static int inputDelay;
    public static boolean inputLocked;
    public static short[] savedSlots;
    public static byte[] stateBuffer;
    public static int bufferIndex;
    public static int bufferLength;
    private int lockX;
    private int lockY;
    private int waitTimer;
    private int waitCount;
    private int swimTimer;
    private int shotTimer;
    private int shotCount;
    private int blinkTimer;
    private int blinkCount;
    private int comboCount;
    public boolean armed;
    public static boolean godMode;
    public boolean chasing;
    private boolean blockedLeft;
    private boolean blockedRight;
    private static int hurtCooldownLength;
    public static int cycle2;
    public static boolean aimLocked;
    private static int cameraLockX;
    private static int cameraLockY;
    private static int cameraLockZ;
    private static boolean canClimb;
    private static boolean canDash;
    static boolean inTransition;
    private static int transitionTimer;
    private static boolean transitionDone;
    public static boolean canMove;
    public static boolean canJump;
    public static boolean attackHeld;
    public static final int[] damageTable;
    public static int[] bestTimes;
    public static int[] attackStyles;
    public static int[] accelTable;
    public static int[] bestDeaths;
    public static int[] sizeTable;
    public static final int[] energyCosts;
    public static final int[] speedTable;
    public static final int[] speedTableAlt;
    public boolean animInit = false;
    public Actor attacker;
    public static boolean godMode2;
    public static int cheatStep;
    public static final int[] PATROL_SEEK;
    public static final int[] ALT_SEEK;
    public static final int[] idleFrames;
    public static final int[] nearSeek;
    public static final int[] flyerAttackBox;
    public static final int[] rearSeek;
    public static int[] outPoint;
    public static int transitionDelay;
    public static int introLength;
    public static int outroLength;
    public static int particleCount;
    public static int[] particlePosX;
    public static int[] particlePosY;
    private static final int[] flashColors;
    public static boolean climbing;
    private static int holdCounter;
    public static int[] scores;
    public static int score;
    public static int bonus;
    public static int combo;
    public static Actor[] companions2;
    public static int[] workRect;
    static int minimapIdx;
    public static final int[] scoreTable;
    public static boolean showMinimap;
    public static int minimapTimer;
    public static Actor boss;
    public static Actor[] bossParts;
    private int bossStep;
    private int bossTimer;
    private int position;
    private boolean bossDefeated;
    static int defaultMode;
    static int restMode;
    public static int oldParam;
    public static int param;
    public static int facing;
    static final int[] facingTable;
    public int fixedX;
    public static int pendingId = -1;
    public static int queuedAnimation = -1;
    public int boxX;
    public int boxY;
    public int[] attackBox;
    public int[] pathPoints;
    public boolean disabled;
    public Actor sibling;
    public Actor linkedActor;
    public int nextId;
    public int child2Id;
    public int child3Id;
    public int auxLinkId;
    public int carrierId;
    public int badgeId;
    public static Actor activeBoss;
    public boolean visible2;
    public boolean paused;
    public boolean blockQ;
    public static int globalX;
    public static int globalY;
    public static int globalCount;
    public int savedX = 0;
    public int savedY = 0;
    public static int[][] recordRefs = new int[200][2];
    public static int cacheCount;
    public int viewDistance = 10;
    public int interactRange = 1;
    public boolean facingLeft;
    public int actionTimer;
    public int hitPoints;
    public int phase;
    public int animTick;
    public int angle;
    public int anchorX;
    public int cooldown3;
    public int cooldown;
    public int animLen;
    public int[] screenBox;
    public int travelDir;
    public int animFrame;
    public static boolean debugMode;
    public static boolean dialogOpen;
    public static boolean globalPaused;
    public static boolean slowMotion;
    public static int slowKind;
    public static int slowFactor;
    public static int totalCount;
    public static int bulletCount;
    static int regenTimer;
    public static boolean pathActive;
    public static int pathStep;
    public static int[] pathAnims;
    public static boolean waypointsActive;
    public static int waypointIndex;
    public static int[] waypoints;
    public static int waypointTime;
    public static boolean waitForAnimEnd;
    public static boolean flag;
    private int centerX;
    private int centerY;
    public boolean onGround;
    public static boolean hanging;
    public static int hurtCooldown;
    public static boolean canSwim;
    public static int attackMode;
    public static int bubbleTimer;
    public static boolean loaded;
    public static Actor lastActor;
    private int lowerLimit;
    private int hitsTaken;
    private boolean facingRight;
    public static int cycle;
    public boolean attacking;
    public Actor grabbed;
    public static int frameCounter;
    public boolean hasStepped = false;
    public int actionFrame;
    public static boolean debug;
    public static boolean hasItem2;
    public static boolean keyUp;
    public static boolean bounces;
    public static boolean ducking;
    public static boolean flagE;
    public static boolean downHeld;
    public static boolean relicFound;
    public static boolean hasItem9;
    public static int levelCount;
    public static boolean bossIntro;
    public static int tickCount;
    public static int stepX;
    public static int[] colorTable;
    private static int animStep;
  public int index;
  public int counter;
  public static int selectedIndex = -1;
  public int prevKind2 = -1;
  public int value;
  public int[] auxPoints;
  public int startX;
  public int startY;
  public int range;
  public boolean locked;
  public int carrying;
  public int subVariant;
  public int spriteVariant;
  public static boolean suspended;
  public static Actor[] bossItems;
  public static Actor[] bullets;
  public static int[] sharedValues;
  public static int sharedCount;
  public static boolean ready;
  public static boolean busy;
  static int lockTimer;
  private int headTile;
  private int footTile;
  private int leftWallTile;
  private int rightWallTile;
  private int underHeadTile;
  private int bodyTile;
  private int underFootTile;
  private int footLeftTile;
  private int footRightTile;
  public boolean hitCeiling;
  private boolean verticalPush;
  public static int time;
  public static int redHealthbarDuration;
    public int type;
    public int nextAnimation = -1;
    public Actor previous;
    public Actor source;
    public boolean fixed;
    public boolean stopX;
    public boolean touchingLeft;
    public boolean touchingRight;
    public static boolean moving;
    public static boolean idleDrift;
    public static int stopCount;
    public static int moveStartX;
    public static int moveEndX;
    public static int moveDistance;
    public int subKind;
    public int turnAngle;
    public int duration;
    public int strength;
    public int[] params;
    public static boolean stunned;
    public static boolean cheatsEnabled;
    public static Actor[] entityList;
    public static int companionCount;
    public static int switchCooldown;
    public static int[] savedValues;
    public static boolean frozen;
    public static boolean firstUpgrade;
    public static boolean secondUpgrade;
    public static boolean thirdUpgrade;
    public static boolean secondWeaponUnlocked;
    public static boolean upgradeUnlocked;
    static int jumpTicks;
    private int rightBlockedFrames;
    private int leftBlockedFrames;
    private static int jumpStartY;
    private static int fallFrames;
    private static int walkFrames;
    private static boolean airControl;
    private static boolean canAttack;
    static boolean shortJump;
    private static int attackLockFrames;
    private static boolean canHighJump;
    public static boolean noclip;
    public static boolean invincible;
    public static boolean pushing;
    public static int weapon;
    public static int[] speedLevels = new int[2];
    public static int[] costLevels = new int[2];
    public boolean inWater = false;
    public Actor liquid;
    private boolean turned;
    public static int hintId;
    public static int switchRequested;
    public static int hintTimer;
    public int nextAnim = -1;
    public int[] bodyBounds;
    public Actor spawned;
    public Actor linked;
    public Actor next;
    public Actor child2;
    public Actor child3;
    public Actor auxLink;
    public Actor carrier;
    public boolean flagged;
    public static boolean globalHidden;
    public static boolean globalFrozen;
    static int[] offsets;
    public static int[] sharedData;
    public static int limitX;
    public static int limitY;
    static int debugLevel;
    public static boolean globalLock;
    public static boolean globalSwitch;
    public static int[] tempBox;
    private int playerDistance;
    private static int scrollSpeed;
    private boolean triggered;
    public static int lastIndex = -1;
    public int frameSet = -1;
    public int frameGroup = -1;
    public int spriteWidth;
    public int spriteHeight;
    public int[] spriteBounds;
    public Actor partner;
    public Actor badge;
    public int spawnX;
    public int spawnY;
    public boolean alerted;
    public boolean passive;
    public static int sharedValue;
    public int extraState;
    public int rangeLimit;
    public static boolean sharedToggle;
    public static int sharedX;
    public static int sharedY;
    public static Actor previousSpawn;        // last actor created by spawnChild
    public static Actor[] pool;
    public static int poolSize;
    public static int[] tempRect;
    public static boolean redrawNeeded;
    public static int globalTimer;
    public static int globalStep;
    static int effectCount;
    private int tileBelowLeft;
    private int tileBelowRight;
    private int tileLeft;
    private int tileRight;
    public boolean immune = false;
    public static int barCounter;
    private int distance;
    private boolean dying;
    public int primaryParam;
    public int secondaryParam;
    public static int activeIndex = -1;
    public int queuedAnimId = -1;
    public Actor firstLink;
    public Actor secondLink;
    public Actor thirdLink;
    public Actor markerActor;
    public int offsetX;
    public int offsetY;
    public int sizeW;
    public int sizeH;
    public int extentX;
    public int extentY;
    public static int bossStartHealth;
    public boolean activated;
    public boolean landed;
    public int extraCounter;
    public int targetX;
    public int spawnCount;
    public int auxOffset;
    public int loopCount;
    public int spawnType;
    public int spawnParam;
    public static Actor[] orbiters;
    public static Actor[] secondaryGroup;
    public static Actor[] tertiaryGroup;
    public static Actor[] reserveGroup;
    public static int groupCount;
    static int groupIndex;
    public static int sharedTimer;
    public static int[] sharedBox;
    public static boolean holdFlag;
    public static boolean pauseFlag;
    public static boolean skipFlag;
    static int frameCount;
    private int tileBelowNext;
    public boolean onWater = false;
    public Actor waterActor;
    public static boolean silentRemoval;
    private static int chargeSpeed;
    private boolean attackTriggered;
    public static int globalIndex = -1;
    public int queuedAnim = -1;
    public int width;
    public int height;
    public int[] prevBounds;
    public int[] drawBounds;
    public boolean marker;
    public boolean ghost;
    public int stateSlot;
    public static Actor[] spawnPool;
    static int[] frameTable;
    static int[] delayTable;
    static int[] rangeTable;
    public static int[] bossData;
    public static boolean introShown;
    public static int introStep;
    public static int[] stageData;
    public static int stageIndex;
    public static boolean stageCleared;
    public static int[] stageTable;
    public static boolean tutorialShown;
    public static int hintIndex;
    public static boolean triggerActive;
    public static Actor[] companions;
    public int initX;
    public int initY;
    public int nextAnimId = -1;
    public int frame;
    public Actor rider;
    public Actor target;
    public boolean mirrored;
    public boolean dropped;
    public int subType;
    public int groundY;
    public int[] extraData;
    public int layer;
    public static Actor[] mounts;
    public static int[] valueTable;
    public static boolean initialized;
    public static int[] directionOffsets;
    public static Graphics graphics;
    public static boolean keySoft1;
    public static boolean keySoft2;
    public static short[] tileData;
    public static boolean redraw;
    public static int difficulty;
    public static int[] levelTable;
    public static int[] columnTable;
    public static int[] rowTable;
    private static int lastShift;
    public static int[] dropPositions = new int[3];
    private int moveDir;
    public int spriteFrame;
    public int frameTick;
    public int[] altBounds;
    public boolean invulnerable;
    public static boolean worldFrozen;
    public static boolean worldDark;
    public int spawnDelay;
    public int linkParam;
    public int scoreValue;
    public static boolean sceneChanged;
    public static boolean checkpointReached;
    public static byte[] savedBytes;
    public static boolean hudDirty;
    private static boolean springPrimed;
    static boolean springHeld;
    public static int sinkSpeed;
    public static int minimapScale;
    public int spawnIndex = -1;
    public Actor indicator;
    public int homeZ;
    public static Actor focusActor;
    public static int focusCount;
    public static int limitLeft;
    public static int limitTop;
    public static int limitRight;
    public static int limitBottom;
    public static int limitMargin;
    public int comboTimer;
    public static boolean overrideActive;
    public static int overrideValue;
    public static int overrideTarget;
    public static Actor[] solidActors;
    public static int solidCount;
    public static Actor[] linkedActors;
    public static Actor[] attackActors;
    static int[] frameOffsets;
    public static boolean introSeen;
    public static boolean tutorialSeen;
    public static int[] pathOffsets;
    public static boolean healthHintShown;
    public static boolean magicHintShown;
    public static boolean hintThreeShown;
    public static boolean hintFourShown;
    public static int overrideStep;
    public static int overrideDelay;
    static int overrideCounter;
    public static boolean controlsLocked;
    public boolean attracted = false;
    public Actor attractor;
    private static int animIndex;
    public static int verticalBias;
    public static Actor[] barrierActors;
    public int spriteIndex;
    public static int selectedId = -1;
    public int frameTimer;
    public static int[][] pointBuffer = new int[200][2];
    public static int pointCount;
    public int speed = 10;
    public static int orbiterCount;
    public static Actor[] orbitItems;
    public static Actor[] orbitLinks;
    public static Actor[] chainHeads;
    public static int[] statTable;
    public static short[] shortTable;
    private int tileAbove;
    public boolean touchingCeiling;
    public static int stageScore;
    public static boolean bonusFlag;
    public static boolean bossFlag;
    public static boolean demoFlag;
    public static int[] weaponLevels = new int[2];
    public boolean flipped = false;
    public static int[] clipPoint;
    private static int bounceSpeed;
    static int minimapCount;
    private boolean fixedMode;
    public Actor grabber;
    public boolean flagR;
    public int auxValue;
    public int stateTimer;
    public int slowTicksLeft;
    public static int selectedCount;
    public static Actor[] anchors;
    public static Actor[] beams;
    public static int[] sharedTable;
    public static boolean sequenceStarted;
    public static boolean globalPause;
    public boolean turning;
    public static int[] directionTable;
    public static int stickTime;
    private int idleCounter;
    private boolean storedFacing;
	public boolean blocking;
	public static int cooldown2;

    static {
        int[] shadeLow = {102, 136, 170};
        int[] shadeMid = {119, 153, 170};
        int[] shadeHigh = {221, 238, 255};
        scratchBounds = new int[4];
        chainLinks = new Actor[2];
        groundCombo = new int[]{13, 14, 65568, 65568};
        airCombo = new int[]{15, 65568};
        form1Combo = new int[]{19, 20, 65568, 65568};
        grabComboAnims = new int[]{13, 14, 13, 14, 15};
        grabReleaseWaypoints = new int[]{0, -15, 0, 200};
        chainThrowWaypoints = new int[]{22, 0, 0, 200, 0, 0, 10, 30, 22, 0, 0, 200, 0, 0, 10, 30, 22, 0, 0, 200, 0, 0, 0, 2000};
        animIds = new int[]{0, 1, 2, 2, -1, -1, -1, -1, -1, -1, 8, -1, -1, 10, 12, -1, -1, -1, -1, -1, -1, 16, -1, -1, 20,
                -1, -1, -1, 19, -1, 30, 22, 22, 22, 22, 27, 22, 23, 22, 17, -1, -1, -1, 30, 22, 30, 34, 30, 21, -1, 22,
                22, 28, 22, 22, 28, 22, 30, 22, -1, 22, 33, 34, 34, 34, 34, 34, -1, -1, 36, 38, 21, 22, 39, -1, 17, 39,
                -1, -1, 40, 17, -1, 22, 42, -1, -1, 17, -1, -1, 22, 13, 17, -1, -1, -1, 22, 0, 0, -1, -1, 13, -1, -1,
                -1, -1, -1, -1, -1, -1};
        savedSlots = new short[]{-1, -1, -1};
        stateBuffer = new byte[54];
        hurtCooldownLength = 1000;
        canMove = false;
        canJump = false;
        damageTable = new int[]{15, 20, 25, 15, 20, 25};
        bestTimes = new int[]{0, 0};
        attackStyles = new int[]{1, 0};
        accelTable = new int[]{0, 0};
        bestDeaths = new int[]{0, 0};
        sizeTable = new int[]{4, 9, 9};
        energyCosts = new int[]{10, 15, 20};
        speedTable = new int[]{10, 13, 15, 20};
        speedTableAlt = new int[]{10, 13, 15, 20};
        godMode2 = false;
        PATROL_SEEK = new int[]{0, 80, 10, 10};
        ALT_SEEK = new int[]{15, 5, -15, 0};
        idleFrames = new int[]{0, 13, 10, 10};
        nearSeek = new int[]{0, 50, 10, 10};
        int[] seekStep = {2, 3, 0, 0};
        int[] seekFull = {0, 100, 0, 0};
        int[] seekLeft = {-5, 10, 15, 0};
        int[] seekFar = {-5, 240, 15, 0};
        flyerAttackBox = new int[]{0, 90, 60, 60};
        int[] seekFullAlt = {0, 100, 0, 0};
        int[] seekFullSpare = {0, 100, 0, 0};
        rearSeek = new int[]{-65, 50, 15, 15};
        outPoint = new int[2];
        transitionDelay = 8;
        introLength = 30;
        outroLength = 30;
        particleCount = 10;
        particlePosX = new int[particleCount];
        particlePosY = new int[particleCount];
        int[] glowColors = {16714752, 16736768, 16755968, 16777215, 16755968, 16736768, 16714752};
        flashColors = new int[]{16714752, 16777215, 16714752};
        climbing = false;
        holdCounter = 0;
        scores = new int[3];
        bonus = 0;
        companions2 = new Actor[3];
        workRect = new int[4];
        minimapIdx = 3;
        int[] multipliers = {1, 2, 3, 5};
        scoreTable = new int[]{10, 20, 30, 40, 1};
        bossParts = new Actor[3];
        defaultMode = 0;
        restMode = 1;
        oldParam = -1;
        param = -1;
        facing = 0;
        int[] shadowColors = {4215580, 4215580, 4215580, 4215580, 4215580, 4215580};
        facingTable = new int[]{0, 1, 2, 3, 0, 2, 4, 0, 1, 2, 3, 0, 0, 2, 1, 0, 0, 2, 0, 2, 4, 6, 0, 2, 5, 6, 8, 2, 0, 0, 2, 0,
                1, 0, 2, 4, 4, 22, 24, 26, 20, 28, 30, 0, 2, 6, 4, 5, 10, 12};
    }

    final void clearRefs()
    {
        this.bounds = null;
        this.hitBounds = null;
        this.hitBox = null;
        this.parent = null;
        this.target2 = null;
    }

    public final void delayDrop()
    {
        this.flags |= 0x80;
        this.state = 106;
        this.pauseTimer = 700;
    }

    public final void spawnPickupDrops(boolean allowChild)
    {
        // hpPct is health as a percentage of maxHealth. The threshold is 10000 + p² − 187.5p. For
        // p=100 that is 1250 out of 10000, a 12.5% chance; for p=0 it is 10000, always a drop.
        // maxHealth must not be zero.
        int hpPct = Game.health * 100 / Game.maxHealth;
        // the lower the percentage, the likelier a health drop
        if (Game.randomRange(0, 10000) < 10000 + hpPct * hpPct - ((hpPct * 1500) >> 3))
        {
            spawnChild(35, 27, 0, Game.randomRange(-12, 12), Game.randomRange(-12, -36), 308, false);
            lastSpawned.delayDrop();
        }

        // A magic drop is tried only with combat power found and reserve at or below 40%. Its
        // chance rises linearly from 76% at 40% reserve to 100% at empty. For example, reserve at
        // 20% gives 100 − 12 = 88%.
        if (Game.magic <= (Game.maxMagic * 40) / 100 && combatPowerFound) {
            int chance = 100 - (Game.magic * 60) / Game.maxMagic;
            if (Game.randomRange(0, 100) < chance)
            {
                spawnChild(35, 27, 2, Game.randomRange(-12, 12), Game.randomRange(-12, -36), 308, false);
                lastSpawned.delayDrop();
            }
        }
    }

    public final boolean updateRespawn()
    {
        switch (this.state)
        {
        case 5:
            tickWait();
            // The respawn wait started by startRespawn() runs from 1500 down to 800. State 6 then
            // spawns the effect once and hands over to state 7, which runs until the timer reaches
            // 0.
            if (this.timer <= 800) {
                this.state = 6;
            }
            return true;
        case 6:
            if (this.kind == 14) snapToCarrier();
            spawnChild(39, 17, 28, 0, 0, 302, false);
            // The spawned effect is raised by half of this actor's box height, which centres it
            // vertically on the actor.
            lastSpawned.posY -= this.bounds[3] - this.bounds[1] >> 1;
            this.state = 7;
            return true;
        case 7:
            if (this.kind == 14) snapToCarrier();
            tickWait();
            if (this.timer <= 0) {
                if (this.boxBounds != null) {
                    // boxBounds is refilled from the reference actor before the actor is returned
                    // to normal, and flag 0x80, which startRespawn() set, is cleared at the same
                    // point.
                    System.arraycopy(Game.referenceActor.bounds, 0, this.boxBounds, 0, 4);
                }
                setState(0);
                this.flags &= ~0x80;
            }
            return true;
        default:
            return false;
        }
    }

    final void reset(boolean intensive) {
        resetState(intensive, false);
    }

    final void resetState(boolean intensive, boolean playDeathSfx) {
        if (intensive) {
            spawnPickupDrops(playDeathSfx);
        }
        this.active2 = false;
        this.platform = null;
        this.passenger = null;

        // ok decides whether the actor comes back through the timed respawn (state 5). It does so
        // on an intensive reset if flag 0x4 is set, or if position, after being decremented, is
        // still zero or more. position is clamped at −1.
        int ok = 0;
        int dc = 0;
        if (intensive) {
            this.position -= 1;
            dc = this.position;
            if (dc < -1) dc = -1;
        }
        if (((this.flags & 0x4) != 0 || dc >= 0) && intensive) {
            ok = 1;
        }

        this.state = 0;
        if ((this.kind == 31) && (this.mode2 == 9)) {
            setTilesPassable(this.bounds, true);
        }
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;

        // Flag 0x200 is read before the reload, because initFromData or loadActor may overwrite
        // the flags; it is put back afterwards.
        int preserveFlags = 0;
        if ((this.flags & 0x200) != 0) {
            preserveFlags = 1;
        }

        if ((this.uid >= 0) && (usesSpawnRecord())) {
            int[] cachedRef = (int[]) recordCache.get(new Integer(this.uid));

            if (cachedRef != null) {
                int offset = cachedRef[0];
                for (int i = 0; i < cachedRef[1]; i++) {
                    // Each entry is a little-endian 16-bit value: the low byte is unsigned and the
                    // high byte is sign-extended. cachedRef[0] is the byte offset and cachedRef[1]
                    // is the count of shorts.
                    Game.shortBuffer[i] = ((short) ((Game.levelData[(offset++)] & 0xFF) + (Game.levelData[(offset++)] << 8)));
                }

                initFromData(Game.shortBuffer, false, cachedRef[0], cachedRef[1]);
                if (ok != 0) {
                    this.flags &= ~0x20;
                    if (this.kind == 70 && (this.variant == 0 || this.variant == 1)) {
                        fallUntilLanded();
                    }
                }
                if (intensive) {
                    // position is written back after initFromData, so the countdown survives the
                    // data reload.
                    this.position = dc;
                }
            }
        }
        else
        {
            if (preserveFlags != 0) this.flags |= 512;

            Game.loadActor(this);
        }
        if (preserveFlags != 0) this.flags |= 512;
        this.flags |= 1024;
        // Flag 0x800 forces a second full load on an intensive reset that does not lead to a timed
        // respawn.
        if (((this.flags & 0x800) != 0) && (intensive) && (ok == 0)) {
            Game.loadActor(this);
        }
        if (ok != 0) {
            startRespawn();
        }
    }

    public final void startRespawn() {
        this.state = 5;
        // Clears 0x400, which resetState() just set, and sets 0x80 (dying/busy) for the length of
        // the wait.
        this.flags &= ~0x400;
        this.flags |= 128;
        this.timer = 1500;
    }

    final void setParent(Actor p) {
        if (this.parent != null) this.parent = null;
        if (p != null) this.parent = p;
    }

    // Only this side of the link is dropped; the parent stays in play.
    final void releaseParent() {
        this.parent = null;
    }

    // A dying child hands its parent the given state and timer, so a waiting parent starts again.
    final void wakeParent(int newState, int delay) {
        if (this.parent != null) {
            this.parent.setState(newState);
            this.parent.timer = delay;
        }
    }

    final void setRider(Actor t)
    {
        if (this.target2 != null) {
            // The previous rider loses flag 0x100 before the new rider gains it, so only the
            // current rider carries that flag.
            this.target2.flags &= ~0x100;
            this.target2 = null;
        }
        if (t != null) {
            this.target2 = t;
            t.flags |= 256;
        }
    }

    /**
     * When autoLoop is set and animId equals the current animation, pendingAnim is re-queued with the
     * same id, so advanceAnim() restarts it from frame 0. Without autoLoop, a repeated id is
     * ignored by changeAnim().
     */
    final void setAnim(int animId, boolean autoLoop) {
        if ((animId == this.animation) && (autoLoop)) {
            if (this.kind == 0) playerPrevAnim = this.animation;
            if (this.animation == -1) {
                this.animation = animId;
                this.frameIndex = 0;
                this.frameTicks = 0;
            } else {
                this.pendingAnim = animId;
            }
            this.flags &= ~0x40;
            this.boxesDirty = true;
        }
        changeAnim(animId);
    }

    final void changeAnim(int animId) {
        // Ids are only range-checked against the sprite's animTable when a sprite exists; with no
        // sprite, any non-negative id is accepted.
        if ((animId >= 0) && ((this.sprite == null) || (animId < this.sprite.animTable.length))) {
            if ((this.kind == 0) && (animId == 4)) cameraLockX = this.posY;
            // Requesting the current animation is a no-op, so a running animation is not
            // restarted. If no animation is set yet, the new one applies at once; otherwise it is
            // queued in pendingAnim for advanceAnim().
            if (animId != this.animation) {
                if (this.kind == 0) playerPrevAnim = this.animation;
                if (this.animation == -1) {
                    this.animation = animId;
                    this.frameIndex = 0;
                    this.frameTicks = 0;
                } else {
                    this.pendingAnim = animId;
                }
                this.flags &= ~0x40;
                this.boxesDirty = true;
            }
            return;
        }
        System.out.println("ERROR: Anim out of range ! at UID:" + this.uid + ",AType:" + this.kind);
    }

    final void forceAnim(int animId)
    {
        // Unlike changeAnim(), this switches immediately, with no range check, and drops any
        // queued animation.
        if (animId != this.animation) {
            if (this.kind == 0) playerPrevAnim = this.animation;
            this.animation = animId;
            this.frameIndex = 0;
            this.frameTicks = 0;
            this.pendingAnim = -1;
            this.flags &= ~0x40;
        }
    }

    final boolean isAnimFinished() {
        // Finished means sitting on the last frame, and also on its last tick when that frame
        // lasts more than one tick.
        if (this.frameIndex != this.sprite.frameCount(this.animation) - 1) return false;
        int frames = this.sprite.frameDuration(this.animation, this.frameIndex, getLayer());
        if ((frames > 1) &&
            (this.frameTicks != frames - 1)) return false;

        return true;
    }

    public final int getLayer()
    {
        if (this.kind == 0) return 0;
        if (Game.leadActor == this) return 0;
        return 1;
    }

    final void draw(int spriteFirstDrawn, int renderOffset) {
        if (this.sprite == null) return;
        try
        {
            int offX = this.posX;
            int offY = this.posY;

            // shake some actors by one pixel every other frame
            if (!Game.frozen) {
                int modifier = 1;
                if (Game.frameCount % 2 == 0) modifier = 1; else {
                    modifier = -1;
                }

                if (((this.kind == 37) && (this.timer > 50) && (this.timer < 1000) && (this.animation == 1)) || (this.kind == 35) || ((this.kind == 75) && (this.state == 109)))
                {
                    offX += modifier;
                }

                if ((this.kind == 95) && (this.state == 101)) {
                    if (this.baseY % 2 == 0) offX += modifier; else
                        offY += modifier;
                }
            }

            if (this.frameTicks >= 0) {
                this.sprite.paintFrame(canvasGfx, this.animation, this.frameIndex, offX, offY, this.flags, spriteFirstDrawn, renderOffset);
            } else if (this.animation >= 0) {
                this.sprite.paintAnim(canvasGfx, this.animation, offX, offY, this.flags);
            } else if (this.frameIndex >= 0) {
                this.sprite.paintModule(canvasGfx, this.frameIndex, offX, offY, this.flags, spriteFirstDrawn, renderOffset);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final void advanceAnim(int step)
    {
        // A queued animation is applied here, at the start of the next tick, and the tick is spent
        // on the switch. A new animation therefore always begins at frame 0, counter 0.
        if (this.pendingAnim != -1) {
            this.animation = this.pendingAnim;
            this.frameIndex = 0;
            this.frameTicks = 0;
            this.pendingAnim = -1;
            return;
        }

        if (((this.flags & 0x40) != 0) || (this.sprite == null) || (this.frameTicks < 0)) {
            return;
        }

        int frames = this.sprite.frameDuration(this.animation, this.frameIndex, getLayer());
        if (frames == 0) return;

        // On the last frame of the animation the step is cut to 1, so a large step can never
        // overshoot past the final frame; one ordinary tick is all that can wrap it.
        if ((this.frameIndex == this.sprite.frameCount(this.animation) - 1) && (
            this.frameTicks + step >= frames)) step = 1;

        this.frameTicks += step;

        if (frames > this.frameTicks) return;
        // A step larger than the frame duration can cross several frames in one call. Each
        // crossing resets frameTicks to 0, so any surplus ticks beyond one frame are dropped rather
        // than carried forward.
        while (this.frameTicks >= frames) {
            this.frameTicks -= frames;
            if (this.frameIndex >= this.sprite.frameCount(this.animation)) break;
            this.frameIndex += 1;
            this.frameTicks = 0;
            if (this.frameIndex >= this.sprite.frameCount(this.animation))
            {
                break;
            }
            frames = this.sprite.frameDuration(this.animation, this.frameIndex, getLayer());
        }

        // Running past the last frame wraps back to frame 0, so animations loop unless the caller
        // checks isAnimFinished() first.
        if (this.frameIndex >= this.sprite.frameCount(this.animation))
            this.frameIndex = 0;
    }

    public final int[] getHitBox()
    {
        // Clearing boxesDirty marks the boxes as recomputed this frame; setting a new animation sets
        // it back to true.
        this.boxesDirty = false;
        if (this.bounds == null) {
            this.bounds = new int[4];
            this.hitBounds = new int[4];
        }
        if (this.boxBounds != null) {
            // For these kinds the box comes from boxBounds, which is already in world space, so it
            // is returned without adding posX/posY.
            if ((this.kind == 22) ||
                (this.kind == 21) ||
                (this.kind == 40) ||
                (this.kind == 45) ||
                (this.kind == 49) ||
                (this.kind == 20) ||
                (this.kind == 23) ||
                (this.kind == 59) ||
                (this.kind == 68) ||
                (this.kind == 74) ||
                (this.kind == 87) ||
                (this.kind == 80)) {
                this.bounds[0] = this.boxBounds[0];
                this.bounds[1] = this.boxBounds[1];
                this.bounds[2] = this.boxBounds[2];
                this.bounds[3] = this.boxBounds[3];
                return this.bounds;
            }
            if ((this.kind == 42) ||
                (this.kind == 78)) {
                this.bounds[0] = this.boxBounds[0];
                // For these kinds the top edge rises by baseY, so the box grows upward as
                // baseY increases.
                this.bounds[1] = (this.boxBounds[1] - this.baseY);
                this.bounds[2] = this.boxBounds[2];
                this.bounds[3] = this.boxBounds[3];
                return this.bounds;
            }
        }
        if (this.sprite != null)
        {
            if (this.frameTicks >= 0) {
                this.sprite.frameRect(this.bounds, this.animation, this.frameIndex, 0, this.flags, 0, 0);
            } else if (this.animation >= 0) {
                this.sprite.animRect(this.bounds, this.animation, this.flags);
            } else if (this.frameIndex >= 0) {
                this.sprite.moduleRect(this.bounds, this.frameIndex, 0, this.flags, 0, 0);
            }

            if (this.frameTicks >= 0)
                this.sprite.frameRect(this.hitBounds, this.animation, this.frameIndex, 1, this.flags, 0, 0);
            else {
                this.sprite.moduleRect(this.hitBounds, this.animation >= 0 ? this.animation : this.frameIndex, 1, this.flags, 0, 0);
            }

            if (this.hitBox == null) this.hitBox = new int[4];

            if (this.frameTicks >= 0)
                this.sprite.frameRect(this.hitBox, this.animation, this.frameIndex, -1, this.flags, 0, 0);
            else {
                this.sprite.moduleRect(this.hitBox, this.animation >= 0 ? this.animation : this.frameIndex, -1, this.flags, 0, 0);
            }

            this.hitBox[0] += this.posX;
            this.hitBox[1] += this.posY;
            this.hitBox[2] += this.posX;
            this.hitBox[3] += this.posY;
        }

        this.bounds[0] += this.posX;
        this.bounds[1] += this.posY;
        this.bounds[2] += this.posX;
        this.bounds[3] += this.posY;

        // an empty box falls back to the full frame box
        if ((this.bounds[0] == this.bounds[2]) && (this.bounds[1] == this.bounds[3]) && (this.hitBox != null)) {
            for (int k = 0; k < 4; k++) this.bounds[k] = this.hitBox[k];
        }
        this.hitBounds[0] += this.posX;
        this.hitBounds[1] += this.posY;
        this.hitBounds[2] += this.posX;
        this.hitBounds[3] += this.posY;

        if ((this.kind == -101) && (this.animation == 1)) {
            // For this kind, while animation is 1, the hit box's left edge is pushed 30 pixels further
            // out.
            this.hitBounds[0] -= 30;
        }
        return this.bounds;
    }

    /**
     * Returns true when B lies fully inside A, edges included. If an array is too short, the
     * method logs the exception and returns false.
     */
    static final boolean containsRect(int[] A, int[] B) {
        try {
            if (A[0] > B[0]) return false;
            if (A[2] < B[2]) return false;
            if (A[1] > B[1]) return false;
            if (A[3] < B[3]) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Edges that touch count as overlap. A zero-size rectangle on either side never overlaps
     * anything, and a null argument returns false.
     */
    static final boolean intersects(int[] rectBigger, int[] rectSmaller) {
        if ((rectBigger == null) || (rectSmaller == null)) {
            return false;
        }
        try
        {
            if (rectBigger[0] > rectSmaller[2]) return false;
            if (rectBigger[2] < rectSmaller[0]) return false;
            if (rectBigger[1] > rectSmaller[3]) return false;
            if (rectBigger[3] < rectSmaller[1]) return false;

            if ((rectBigger[0] == rectBigger[2]) && (rectBigger[1] == rectBigger[3])) return false;

            if ((rectSmaller[0] == rectSmaller[2]) && (rectSmaller[1] == rectSmaller[3])) return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same test as intersects(), except that rectangles which only share an edge do not overlap.
     */
    static final boolean intersectsStrict(int[] rectBigger, int[] rectSmaller) {
        if ((rectBigger == null) || (rectSmaller == null)) {
            return false;
        }
        try
        {
            if (rectBigger[0] >= rectSmaller[2]) return false;
            if (rectBigger[2] <= rectSmaller[0]) return false;
            if (rectBigger[1] >= rectSmaller[3]) return false;
            if (rectBigger[3] <= rectSmaller[1]) return false;

            if ((rectBigger[0] == rectBigger[2]) && (rectBigger[1] == rectBigger[3])) return false;

            if ((rectSmaller[0] == rectSmaller[2]) && (rectSmaller[1] == rectSmaller[3])) return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Left and top edges are excluded, and right and bottom edges are included.
     */
    static final boolean pointInRect(int x, int y, int[] bounds)
    {
        if (x <= bounds[0]) return false;
        if (x > bounds[2]) return false;
        if (y <= bounds[1]) return false;
        if (y > bounds[3]) return false;
        return true;
    }

    public final boolean isInGroup(Actor a)
    {
        for (int i = 0; i < 3; i++) {
            if (companions2[i] == a) {
                return true;
            }
        }
        return false;
    }

    private int resolveCollisions() {
        int pushFlags = 0;
        // The loop walks backwards over the actor list. Every other actor's boxes are refreshed
        // first, because the tests below read other.bounds.
        for (int i = Game.actorCount - 1; i >= 0; i--) {
            Actor other = Game.actors[i];
            if ((other == null) || (other == this) || (!other.active)) {
                continue;
            }
            other.getHitBox();

            if (this.kind == 0) {
                // Actor kind 0 is only pushed sideways, and only by actors whose top lies above
                // its position. blockedLeft and blockedRight reverse the push direction on each side.
                if ((other != riding) && (other.kind != 82) && (intersects(other.bounds, this.bounds)) && (this.posY > other.bounds[1]) && (!other.active2))
                {
                    if ((this.posX <= other.posX) && (this.bounds[2] - other.bounds[0] > 0))
                    {
                        if (!this.blockedLeft) this.posX -= this.bounds[2] - other.bounds[0]; else
                            this.posX += other.bounds[2] - this.bounds[0];
                    }
                    else if ((this.posX >= other.posX) && (other.bounds[2] - this.bounds[0] > 0))
                    {
                        if (!this.blockedRight) this.posX += other.bounds[2] - this.bounds[0]; else
                            this.posX -= this.bounds[2] - other.bounds[0];
                    }
                }
                continue;
            }
            if (other.kind == 37)
            {
                if ((!other.active2) || (this.kind != 0))
                {
                    if ((this.posX <= other.posX) && (this.bounds[2] - other.bounds[0] > 0))
                    {
                        if (!this.blockedLeft) this.posX -= this.bounds[2] - other.bounds[0]; else
                            this.posX += other.bounds[2] - this.bounds[0];
                    }
                    else if ((this.posX >= other.posX) && (other.bounds[2] - this.bounds[0] > 0))
                    {
                        if (!this.blockedRight) this.posX += other.bounds[2] - this.bounds[0]; else
                            this.posX -= this.bounds[2] - other.bounds[0];
                    }
                }
                continue;
            }

            // Leaving the riding horizontally drops the actor into a jump/fall, except when the
            // riding is kind 50.
            if ((this.kind == 0) && (other == riding) && (
                (this.bounds[0] > other.bounds[2]) || (this.bounds[2] < other.bounds[0])) &&
                (riding.kind != 50)) {
                riding = null;
                startJump(0);
            }

            // a falling actor lands on top of the other one
            if ((canCarryRiders()) && (other.canRideCarrier()) && (other.velY > 0) && (other.velY > this.velY)) {
                // (fixedY + velY) >> 8 is the next-tick Y in whole pixels; velocities are in 1/256
                // pixel. The carried actor lands when its next Y reaches the carrier's top plus
                // the carrier's own movement this tick.
                int nextY = other.fixedY + other.velY >> 8;
                if ((other.posY <= this.bounds[1]) && (other.bounds[2] > this.bounds[0]) && (other.bounds[0] < this.bounds[2]) && (nextY >= this.bounds[1] + (this.velY >> 8)))
                {
                    other.platform = this;
                    if (!isInGroup(this)) this.passenger = other;
                    other.velY = 0;
                }
            }
            else if ((other.canCarryRiders()) && (canRideCarrier()) && (this.velY > 0) && (this.velY > other.velY))
            {
                int nextY = this.fixedY + this.velY >> 8;
                if ((this.posY <= other.bounds[1]) && (this.bounds[2] > other.bounds[0]) && (this.bounds[0] < other.bounds[2]) && (nextY >= other.bounds[1] + (other.velY >> 8)))
                {
                    this.platform = other;
                    if (!isInGroup(this)) other.passenger = this;
                    this.velY = 0;
                }
            }

            // Actors that carry one another are never pushed apart, so a rider is not shoved off
            // its carrier.
            if ((!intersects(other.bounds, this.bounds)) || (other.kind == 82) ||
                (other.platform == this) || (this.platform == other))
            {
                continue;
            }

            if ((this.posX < other.posX) && (this.bounds[2] - other.bounds[0] >= 0))
            {
                this.posX -= this.bounds[2] - other.bounds[0];
                pushFlags |= 2;
            } else if ((this.posX > other.posX) && (other.bounds[2] - this.bounds[0] >= 0))
            {
                this.posX += other.bounds[2] - this.bounds[0];
                pushFlags |= 1;
            }
        }

        // The return value has bit 2 set when the actor was pushed left and bit 1 set when it was
        // pushed right.
        return pushFlags;
    }

    /**
     * Returns true when the player may interact with this actor. Kinds -2, 28 and 39 with animation 29
     * always qualify, as does an unassigned kind 21 (uid -1). Any other actor must first be within
     * interactRange + 1 cell steps of the view centre.
     */
    public final boolean canInteract() {

        if ((this.kind == 39 && this.animation == 29) || this.kind == -2) {
            return true;
        }
        if (this.kind == 28) {
            return true;
        }


        if (this.kind == 21 && this.uid == -1) {
            return true;
        }


        // Distance from the view centre, counted in cell-sized steps
        int cols = (this.posX - (Game.cameraX + 66)) < 0 ? -(this.posX - (Game.cameraX + 66)) : this.posX - (Game.cameraX + 66);
        int rows = (this.posY - (Game.cameraY + 88)) < 0 ? -(this.posY - (Game.cameraY + 88)) : this.posY - (Game.cameraY + 88);
        // viewDistance is overwritten here with the step distance. For example, an actor 140 px right
        // of and 90 px below the centre gives 140/66 + 90/88 = 2 + 1 = 3.
        this.viewDistance = cols / 66 + rows / 88;

        // The hit box is refreshed before any overlap test, because bounds and hitBox depend on
        // the current animation frame.
        if (this.viewDistance <= this.interactRange + 1) {
            getHitBox();
            if (this.kind == 21 || this.kind == 22 || this.kind == 23) {


                // A kind 21–23 actor with no bounds counts as touching, so it stays reachable even
                // when it has no box.
                if (this.bounds == null) {
                    return true;
                }

                if (this.kind == 21) {
                    if (this.animation == 17 || this.animation == 18) {
                        return intersects(Game.playerBox, this.bounds);
                    }
                }

                return intersects(Game.player.bounds, this.bounds);
            }
            // Kinds without an hitBox fall back to their plain bounds. Without this check, the
            // last branch would pass a null box.
            if (this.kind == 42 || this.kind == 45 || this.kind == 49 || this.kind == 78 || this.hitBox == null) {
                return intersects(Game.playerBox, this.bounds);
            }

            if (this.kind == 50 || this.kind == 53 || this.kind == 80) {
                return intersects(this.boxBounds, Game.playerBox);
            }

            if (this.kind == 10) {
                return true;
            }

            if (this.kind == 70 && this.variant == 3 && this.state == 114) {
                return intersects(Game.playerBox, this.screenBox);
            } else {
                return intersects(Game.playerBox, this.hitBox);
            }
        } else if (this.kind == 10 && this.linkedActor != null) {

            this.linkedActor.getHitBox();
            return intersects(Game.playerBox, this.linkedActor.bounds);
        } else {

            return false;
        }
    }

    /**
     * Moves the actor so that a chosen edge or centre of its box lands on a reference point. The
     * bits of mode pick the edges. Horizontally, 2048, 4096, 4 and 8 are tried in that order, and
     * the first set bit wins. Vertically, 64, 128, 8192, 16384, 256, 512, 32 and 1024 follow the
     * same rule. Bit 16 snaps the result afterwards.
     */
    private void applyAlign(int anim, int mode) {

        // Bit 0 clear: switch the animation before aligning, set: after
        if ((mode & 1) == 0) {

            changeAnim(anim);
            getHitBox();
        }
        if ((mode & 2048) != 0) {

            posX = bounds[0];
        } else if ((mode & 4096) != 0) {
            posX = bounds[2];
        } else if ((mode & 4) != 0) {

            // Shifts the actor so its box centre meets centerX. For example, bounds 10..30 have a
            // mid of 20, so with centerX 25 the actor moves +5.
            int mid = (bounds[0] + bounds[2]) >> 1;
            posX += centerX - mid;
        } else if ((mode & 8) != 0) {
            // Centres the actor on its 12 px cell. For example, posX 27 gives 27 - (3 - 6) = 30.
            // This holds only for non-negative positions.
            posX -= posX % 12 - 6;
        }
        if ((mode & 64) != 0) {

            posY = bounds[1];
        } else if ((mode & 128) != 0) {
            posY = bounds[3];
        } else if ((mode & 8192) != 0) {
            // Puts the actor on the last pixel row of the cell above the bottom edge. For example,
            // a bottom of 50 gives 4*12 - 1 = 47.
            posY = ((bounds[3]) / 12) * 12 - 1;
        } else if ((mode & 16384) != 0) {
            // Rounds to the nearest cell instead. For example, a bottom of 50 gives (56/12)*12 - 1
            // = 47, and a bottom of 55 gives 59.
            posY = ((bounds[3] + 6) / 12) * 12 - 1;
        } else if ((mode & 256) != 0) {
            posY = ((bounds[1]) / 12) * 12 - 1;
        } else if ((mode & 512) != 0) {
            posY = ((bounds[1]) / 12 + 1) * 12 - 1;
        } else if ((mode & 32) != 0) {

            int mid = (bounds[1] + bounds[3]) >> 1;
            posY += centerY - mid;
        } else if ((mode & 1024) != 0) {
            posY += posY - bounds[1];
        }
        if ((mode & 16) != 0) {
            posY -= posY % 12 - 6;
        }
        if ((mode & 1) != 0) {
            changeAnim(anim);
        }
    }

    private void startJump(int initialVel) {
        // Centres the actor vertically on centerY, using bit 32, before launching. The gravity
        // here is 320 per update.
        applyAlign(4, 32);
        velY = initialVel;
        accelY = 320;
    }

    /**
     * Charges stamina for an action. Unless cost is 500 or more, the charge is refused while
     * hurtCooldown is still running. Each accepted charge restarts that cooldown, which is
     * doubled while the player is chasing.
     */
    public static final boolean drainEnergy(int cost) {
        if (hurtCooldown > 0 && cost < 500) {
            return false;
        }
        if (Game.player.chasing) {
            hurtCooldown = Actor.hurtCooldownLength << 1;
        } else {
            hurtCooldown = Actor.hurtCooldownLength;
        }
        if (Game.health > 0) {
            // The cost scales with maxStamina. A scale of 256 equals 1x. For example, maxStamina
            // 120 gives (60<<7)/60 + 256 = 384, which is 1.5x, so a cost of 10 takes 15.
            int cost2 = (cost * ((Game.maxHealth - 60 << 7) / 60 + 256)) >> 8;
            Game.health -= cost2;
            if (Game.health < 0) {
                Game.health = 0;
            }
        }
        return true;
    }

    public static final boolean trySpendEnergy(int cost) {
        if (Game.power >= cost) {
            // While globalPaused is set, the check still passes but nothing is deducted.
            if (globalPaused) {
                return true;
            }
            Game.power -= cost;
            // Resets the regeneration timer, so power does not refill right after spending.
            regenTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    public static final void regenEnergy() {
        if (combatPowerFound) {

            // Power refills 10 points per 5000 time units, and only while the player is in state 0
            // or 2. It is capped at maxPower. Outside combat, power is held at 0.
            regenTimer += Game.frameTime;
            switch (Game.player.state) {
                case 0:
                case 2:
                    if ((Game.power != Game.maxPower) && regenTimer >= 5000) {
                        regenTimer = 0;
                        if (Game.power < Game.maxPower) {
                            Game.power += 10;
                            if (Game.power > Game.maxPower) {
                                Game.power = Game.maxPower;
                            }
                            Game.hudDirty = true;
                        }
                    }
            }
        } else {
            Game.power = 0;
        }
    }

    public Actor() {
    }


    /**
     * Scans the first half of the table for the player's animation. If the matching condition in the
     * second half is triggered, it stores the following entry in queuedAnimation. With a cycle of 0,
     * nothing is scanned.
     */
    private static boolean matchOption(int[] combo, int cycle) {
        // The first half of the table holds kinds, the second half the matching conditions
        int variants = (combo.length + 1) / 2;
        for (int i = 0, max = Math.min(variants - 1, cycle); i < max; i++) {
            if (Game.player.animation == combo[i]) {
                if (Game.isKeyPressed(combo[i + variants])) {
                    queuedAnimation = combo[i + 1];
                    return true;
                }
            }

        }
        return false;
    }


    private static void pickOption() {
        // Keeps an option that is already chosen until advancePath clears it.
        if (queuedAnimation != -1) {
            return;
        }
        if (attackMode == 0) {

            if (!Game.player.onGround && riding == null && !hanging) {
                matchOption(airCombo, 0);
            } else {
                matchOption(groundCombo, (groundCombo.length >> 1) - 1);
            }
        } else if (attackMode == 1) {
            if (matchOption(form1Combo, (groundCombo.length >> 1) - 1)) {
                return;
            }
        }
    }

    public final void setPath(int[] path) {
        pathAnims = path;
        pathActive = true;
        pathStep = 0;
        changeAnim(pathAnims[0]);
    }

    public static final void resetStatics() {
        waypointsActive = false;
        waypointIndex = 0;
        waypointTime = 0;
        waitForAnimEnd = false;

        flag = false;
        pathActive = false;
        pathStep = 0;
    }

    public final void startWaypoints(int[] durations) {
        waypoints = durations;
        waypointsActive = true;
        waypointIndex = 0;
        loadWaypoint();
    }

    public final void updateWaypoint() {
        waypointTime -= Game.frameTime;
        if ((!waitForAnimEnd && waypointTime <= 0) || (waitForAnimEnd && isAnimFinished())) {
            waypointIndex++;
            // Each waypoint takes 4 ints: animation, velX, velY and duration. The run ends once
            // every group has been used.
            if ((waypointIndex << 2) >= waypoints.length) {
                waypointsActive = false;
                stopMotion();
            } else
                loadWaypoint();
        }
    }

    public final void loadWaypoint() {
        changeAnim(waypoints[waypointIndex * 4 + 0]);
        // Velocities are stored in 8.8 fixed point, so an entry of 3 becomes 768.
        velX = waypoints[waypointIndex * 4 + 1] << 8;
        velY = waypoints[waypointIndex * 4 + 2] << 8;
        waypointTime = waypoints[waypointIndex * 4 + 3];
        applyPowerBoost();
        // A duration of 0 or less means the step ends when its animation finishes, not after a set
        // time.
        if (waypointTime <= 0) {
            waitForAnimEnd = true;
        } else {
            waitForAnimEnd = false;
        }
        // Animation 22 spawns a projectile. Only the last two are kept: the older one shifts into
        // slot 1.
        if (waypoints[waypointIndex * 4 + 0] == 22) {
            if (chainLinks == null) {
                chainLinks = new Actor[2];
            }

            if (chainLinks[0] != null) {
                chainLinks[1] = chainLinks[0];
            }

            chainLinks[0] = spawnChild(39, 17, 7, (facingLeft ? 10 : -10), -24, 302, false);

            chainLinks[0].flags |= 0x10;
            chainLinks[0].velX = chainLinks[0].facingLeft ? -1024 : 1024;
        }
    }


    private boolean advancePath() {
        if (isAnimFinished()) {
            pathStep++;
            // Clears queuedAnimation when the path ends, so pickOption can choose again.
            if (pathStep >= pathAnims.length) {
                pathActive = false;
                queuedAnimation = -1;
                return false;
            }
            changeAnim(pathAnims[pathStep]);
            queuedAnimation = pathAnims[pathStep];
        }
        return true;
    }

    private boolean checkStruckByPlayer(boolean strongHit) {
        if (this.state != 3 && this.pauseTimer <= 0 && (flags & 16384) == 0 &&
                (flags & 1024) == 0 && !Actor.slowMotion) {
            if (isTouchedByPlayerAttack() || isHitByAny(this.bounds)) {
                // The damage is the maximum speed scaled by a percentage for the attack mode and
                // kind.
                applyHit((getMaxSpeed() * getDamageScale(attackMode, this.kind)) / 100, strongHit);
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean attackNow() {
        return checkStruckByPlayer(true);
    }

    private void applyHit(int damage, boolean canStagger) {
        this.spawnChild(39, 17, 29, 0, -25, 302, false);
        lastSpawned.timer = 1000;
        lastSpawned.angle = damage;

        int multiplier = 100;

        if (Actor.bestTimes[attackMode] == 3) {
            multiplier -= 10;
        }
        if (Actor.attackStyles[attackMode] == 4) {
            multiplier -= 15;
        }
        damage = (damage * multiplier) / 100;


        hitPoints -= damage;
        if (this.kind == 14 && animation != 2 && animation != 3) {
            this.spawnChild(18, 12, 6, 0, -Game.randomRange(10, 50), 302, Game.random.nextInt() % 2 == 0);
            lastSpawned.state = 3;
        } else {
            this.spawnChild(39, 17, getStyle(), 0, -Game.randomRange(5, 25), 302, true);
        }
        // While health remains, the actor gets a 200-unit pause before it can be hit again. This
        // matches the pauseTimer check in checkStruckByPlayer.
        if (hitPoints > 0) {
            if (canStagger) {
                setState(2, true);
            }
            pauseTimer = 200;
        } else {

            // The special death state 107 is entered only once. If the actor is already in 107, it
            // falls through to 3.
            if (kind == 14 && state != 107 && (animation == 2 || animation == 3)) {
                setState(107);
            } else {
                setState(3);
            }
            if (kind == 2 || kind == 3) {
                wakeParent(0, 0);
            }
        }
        if (Game.autoSelect) {
            startSlowMotion(3, 0);
        }
    }

    private int getStyle() {
        return 2;
    }

    private void takeHit(int damage) {
        applyHit(damage, true);
    }

    // A hit that does no damage still shows the flinch animation 8.
    private final void deflect() {
        changeAnim(8);
    }


    public static final void resetState() {
        Actor.slowMotion = false;
        Actor.slowKind = -1;
        Actor.slowFactor = 1;
        Actor.cycle = 0;
        Actor.canSwim = false;
        Actor.bulletCount = 0;
        Actor.riding = null;
        Actor.hanging = false;
        Actor.lastSpawned = null;
        Actor.debugMode = false;
        Actor.dialogOpen = false;
        Actor.queuedAnimation = -1;
        Actor.hurtCooldown = 0;

        Game.player = null;
        activeBoss = null;
        // A level reloaded mid-fight drops the boss items: kind 100 spawns new ones only when none are kept.
        bossItems = beams = null;

        bubbleTimer = 0;
        Actor.resetStatics();
        loaded = false;
        Actor.lastActor = null;

        cacheCount = 0;

        Game.dropCount = 0;

        // Drop slots use -1 to mean empty.
        for (int i = 0; i < 3; ++i) {
            Game.dropSlots[i] = -1;
        }

        Game.stageScore = 0;
        Game.stageBonus = 0;
    }


    public Actor(short[] data, int spawnX, int spawnY) {
        initFromData(data, true, spawnX, spawnY);
    }

    public final void initFromData(short[] data, boolean uidFlag, int spawnX, int spawnY) {
        if (uidFlag) {
            this.uid = data[1];
        }

        // Map coordinates are read as unsigned 16-bit values. fixedX and fixedY hold the same values
        // in 8.8 fixed point.
        this.posX = data[2] & 0xFFFF;
        this.posY = data[3] & 0xFFFF;
        this.fixedX = this.posX << 8;
        this.fixedY = this.posY << 8;

        this.kind = data[0];
        this.facingLeft = ((data[5]) & 1) != 0;

        this.flags = data[5];

        // Passable actors record their spawn point under their uid. The 200-entry table must not
        // be exceeded by one level's count.
        if (uidFlag && usesSpawnRecord()) {
            int[] pos = recordRefs[cacheCount];
            pos[0] = spawnX;
            pos[1] = spawnY;

            cacheCount++;
            recordCache.put(new Integer(this.uid), pos);
        }

        if (animIds[this.kind] != -1) {
            this.sprite = Game.getAnimation(animIds[this.kind]);
        }

        forceAnim(data[4]);

        // A kind 3 actor is dropped onto the ground before the rest of its setup, so its boxes are
        // built from the landed position.
        if (kind == 3) {
            fallUntilLanded();
        }
        // Flag bit 8 means the data carries a box as offset (6,7) plus size (8,9), relative to the
        // spawn point.
        if ((this.flags & 8) != 0) {
            if (this.boxBounds == null) {
                this.boxBounds = new int[4];
            }
            this.boxBounds[0] = this.posX + data[6];
            this.boxBounds[1] = this.posY + data[7];
            this.boxBounds[2] = this.boxBounds[0] + data[8];
            this.boxBounds[3] = this.boxBounds[1] + data[9];
        }
        switch (this.kind) {
            case 10:
                this.variant = facingTable[data[10]];
                this.animLen = data[11];
                this.angle = this.posX + data[12];
                this.baseY = this.posY + data[13];
                this.savedX = this.angle;
                this.savedY = this.baseY;
                this.actionTimer = 81;
                if (data[4] == 0) {
                    this.travelDir = 8;
                } else if (data[4] == 8) {
                    this.travelDir = 4;
                } else if (data[4] == 4) {
                    this.travelDir = this.facingLeft ? 2 : 1;
                }
                break;
            case 75:
                this.variant = data[6];
                break;
            case 28:
                this.actionTimer = 102;
                this.flags |= 0x80;
                break;
            case 20:
                this.actionTimer = 300;
                this.flags |= 0x80;
                this.cooldown3 = data[11];
                this.timer = data[10];

                break;
            case 65:
                this.mode2 = data[10];
                break;
            case 22:
                this.flags |= 0x10;
                this.timer = data[10];
                this.cooldown3 = data[11];
                break;
            case 46:
                this.baseY = 0;
                this.anchorX = 0;
                break;
            case 33:
                this.cooldown3 = data[10];
                this.timer = this.phase = data[12];
                this.angle = data[11] << 8;
                this.actionTimer = 3;
                break;
            case 49:
                this.timer = data[10];
                this.cooldown = data[11];
                this.cooldown3 = data[12];
                this.angle = data[13];
                break;
            case 0:
                this.actionTimer = 101;
                Game.health = Game.maxHealth;
                Game.power = Game.maxPower;
                break;
            case 35:
                this.actionTimer = 75;
                this.angle = 1;
                this.phase = -1;
                this.timer = 1;
                break;
            case 37:
                this.mode2 = data[6];
                this.lowerLimit = data[7];
                this.hitsTaken = data[8];
                this.position = data[9];
                this.facingRight = true;
                this.posY += 60;
                this.posY -= this.position;
                this.state = this.mode2 == defaultMode ? 101 : 100;
                break;
            case 48:
                this.actionTimer = 99;
                break;
            case 64:
                this.actionTimer = 5;
                break;
            case 42:
                this.actionTimer = 104;
                this.interactRange = 14;
                this.nextId = data[12];
                this.child2Id = data[13];
                this.child3Id = data[14];
                this.auxLinkId = data[15];
                this.carrierId = data[16];
                this.baseY = 0;
                this.mode2 = data[10];
                // The movement range runs from the top of the box to its bottom minus the height
                // data[11]. If the box is shorter than that height, the two ends are swapped.
                if (this.boxBounds[3] - this.boxBounds[1] >= data[11]) {
                    this.phase = this.boxBounds[1];
                    this.animTick = this.boxBounds[3] - data[11];
                } else {
                    this.phase = this.boxBounds[3] - data[11];
                    this.animTick = this.boxBounds[1];
                }
                if (this.mode2 == 1) {
                    this.anchorX = data[9];
                }
                break;
            case 1:
                this.mode2 = data[10];
                // Modes 4 and up are mirrored versions of modes 0–3, and also set flag 0x80.
                this.variant = Actor.facingTable[this.mode2 < 4 ? this.mode2 : this.mode2 - 4];
                if (this.mode2 >= 4) {
                    this.flags |= 0x80;
                }
                this.animLen = data[11];
                this.hitPoints = lookupStat(0);
                this.position = lookupStat(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.screenBox = new int[4];
                this.cooldown = data[12];
                this.actionTimer = 81;
                if (this.mode2 < 4) {
                    this.active2 = true;
                }
                break;
            case 2:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.hitPoints = lookupStat(0);
                this.position = lookupStat(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.savedY = this.posY;
                this.screenBox = new int[4];
                this.actionTimer = 81;
                this.facingRight = !this.facingLeft;
                changeAnim(data[4]);
                this.cooldown = data[12];
                if (subType() == 3 || subType() == 2) {
                    changeAnim(1);
                }
                if (3 != Game.levelTypes[Game.level] && subType() != 5 && subType() != 6) {
                    this.active2 = true;
                }
                break;
            case 3:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.hitPoints = lookupStat(0);
                this.position = lookupStat(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.screenBox = new int[4];
                this.actionTimer = 2;
                this.cooldown = data[12];
                this.facingRight = !this.facingLeft;
                if (3 != Game.levelTypes[Game.level]) {
                    this.active2 = true;
                }
                switch (subType()) {
                    case 0:
                        this.animFrame = 0;
                        break;
                    case 1:
                        this.animFrame = 0;
                        break;
                }
                break;
            case 13:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.hitPoints = lookupStat(0);
                this.actionTimer = 102;
                if (subType() == 1 || subType() == 3 || subType() == 2) {
                    this.animFrame = 0;
                }
                break;
            case 45:
                this.actionTimer = 2;
                this.interactRange = 4;
                break;
            case 31:
                getHitBox();
                this.variant = (this.animation != 4 && this.animation != 14) ? 5 : 4;
                this.lowerLimit = 12 * this.variant;
                this.mode2 = data[6];
                this.anchorX = this.posY;
                this.phase = this.posX;
                if (data[6] == 9) {
                    this.state = 104;
                    this.anchorX += this.bounds[3] - this.bounds[1];
                }

                if (this.boxBounds == null) {
                    this.boxBounds = new int[4];
                }
                this.boxBounds[0] = this.bounds[0];
                this.boxBounds[1] = this.bounds[1];
                this.boxBounds[2] = this.bounds[2];
                this.boxBounds[3] = this.bounds[3];
                this.auxLinkId = data[7];
                this.carrierId = data[8];
                setTilesPassable(this.boxBounds, false);
                break;
            case 68:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[12];
                this.phase = data[11];
                this.timer = data[13];
                break;
            case 52:
                this.interactRange = 2;
                this.angle = data[6];
                if (this.angle <= 1 && this.angle >= 0 && this.animation == 0) {
                    this.flags |= 0x200;
                }
                this.actionTimer = 75;
                break;
            case 50:
                this.interactRange = 4;
                this.phase = this.posX;
                this.baseY = data[6];
                this.anchorX = this.posY + this.baseY;
                this.pathPoints = new int[12];
                this.pathPoints[5] = this.pathPoints[4] = data[7];
                this.pathPoints[0] = this.pathPoints[1] = data[9];
                this.pathPoints[3] = this.pathPoints[2] = data[8];
                this.mode2 = data[10];
                this.actionTimer = 2;
                if (this.mode2 == 1) {
                    this.state = 101;
                }
                this.timer = 0;
                this.pathPoints[6] = this.cooldown3 = data[11];
                this.angle = 1;
                this.pathPoints[7] = this.animTick = this.pathPoints[4];
                computeBounds();
                break;
            case 53:
                this.interactRange = 2;
                this.baseY = data[6];
                this.anchorX = this.posY + this.baseY;
                this.cooldown = data[7];
                computeBounds();
                break;
            case 72:
                this.cooldown = data[6];
                this.visible2 = true;
                getHitBox();
                this.baseY = this.posY;
                this.anchorX = this.posY + (this.bounds[3] - this.bounds[1]);
                break;
            case 70:
                this.variant = data[10];
                this.facingRight = data[11] == 1;
                this.hitsTaken = data[12] * 12;
                if (this.variant == 3 && this.hitsTaken == 0) {
                    this.hitsTaken = 48;
                }
                this.animLen = data[13];
                this.hitPoints = lookupStat(0);
                this.position = lookupStat(2);
                if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                this.actionTimer = 81;
                switch (this.variant) {
                    case 1:
                        forceAnim(0);
                        this.posY = ((this.posY + 6) / 12) * 12;
                        break;
                    case 2:
                    case 3:
                        forceAnim(9);
                        this.posY = (this.posY / 12) * 12;
                        // Moves down past solid tiles, then back up until the tile above is solid.
                        // The actor ends hanging under a ceiling.
                        while ((Game.tileAt(this.posX / 12, this.posY / 12) >= 15)) {
                            this.posY += 12;
                        }
                        while (!(Game.tileAt(this.posX / 12, (this.posY / 12) - 1) >= 15)) {
                            posY -= 12;
                        }
                        break;
                }
                break;
            case 69:
                if (this.animation == 0) {
                    this.actionTimer = 100;
                } else if (this.animation == 1) {
                    this.actionTimer = 102;
                }
                this.flags |= 0x10;
                break;
            case 73:
                this.variant = data[10];
                this.animTick = data[11] << 8;
                this.visible2 = true;
                this.anchorX = 0;
                this.actionTimer = 100;
                break;
            case 74:
                this.variant = data[12];
                this.animTick = data[13] << 8;
                this.travelDir = data[10];
                this.cooldown3 = data[11];
                this.cooldown = data[14];
                if (this.cooldown == -2) {
                    this.cooldown = -1;
                    this.mode2 = 1;
                }
                this.baseY = data[15];
                break;
            case 78:
                this.actionTimer = 320;
                this.interactRange = 14;
                this.cooldown = data[12];
                this.lowerLimit = data[11];
                break;
            case 82:
                this.visible2 = true;
                this.actionTimer = 104;
                this.timer = data[6];
                if (2 == this.timer) {
                    getHitBox();
                    if (this.boxBounds == null) {
                        this.boxBounds = new int[4];
                    }
                    this.boxBounds[0] = this.bounds[0] - 24;
                    this.boxBounds[1] = this.bounds[1] - 1;
                    this.boxBounds[2] = this.bounds[2] + 24;
                    this.boxBounds[3] = this.bounds[3] - 10;
                    Actor.companions2[2] = this;
                } else if (this.timer >= 7) {
                    this.flags |= 0x80;
                } else if (this.timer == 1) {
                    Actor.companions2[0] = this;
                } else if (this.timer == 3) {
                    Actor.companions2[1] = this;
                }
                break;
            case 79:
            case 61: {
                this.interactRange = 3;
                getHitBox();
                this.angle = this.bounds[2] - this.bounds[0];
                this.phase = this.angle / 12;
                this.baseY = this.bounds[3] - this.bounds[1];
                // One path entry is kept per 12 px cell of the box. For example, a box 36×24 gives
                // 3*2 = 6 entries.
                this.pathPoints = new int[this.phase * (this.baseY / 12)];
                if (this.kind == 61) {
                    this.timer = data[8];
                    this.cooldown = data[6];
                    this.nextId = data[7];
                }
                if (this.kind == 61) {
                    this.actionTimer = 76;
                } else {
                    this.actionTimer = -2;
                }
                break;
            }
            case 90:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[14];
                this.hitPoints = lookupStat(0);
                this.angle = data[11];
                this.phase = data[12];
                this.animTick = data[13];
                this.screenBox = new int[4];
                this.active2 = true;
                this.paused = true;
                break;
            case 89:
                this.mode2 = data[6];
                this.variant = this.animation == 25 ? 0 : 1;
                this.angle = data[7];
                this.phase = data[8];
                break;
            case 14:
                this.variant = Actor.facingTable[data[10]];
                this.animLen = data[11];
                this.hitPoints = lookupStat(0);
                this.position = lookupStat(2);
                this.screenBox = new int[4];
                this.actionTimer = 102;
                this.active2 = true;
                if (this.animation == 2) {
                    this.state = 104;
                    break;
                } else if (this.position != 0 && (this.flags & 0x80) != 0) {
                    startRespawn();
                }
                break;
            case 40: {
                this.flags |= 0x80;
                this.interactRange = -1;
                this.timer = data[10];
                this.cooldown3 = data[11];
                this.angle = data[12];
                this.phase = -1;
                this.nextId = data[13];
                this.child2Id = data[14];
                this.child3Id = data[15];
                this.auxLinkId = data[16];
                this.carrierId = data[17];
                this.badgeId = data[18];
                break;
            }
            case 80: {
                this.baseY = data[6];

                // The box is rebuilt from the fresh hit box, extended downward by baseY.
                this.boxBounds = null;
                getHitBox();
                if (this.boxBounds == null) {
                    this.boxBounds = new int[4];
                }
                this.boxBounds[0] = this.bounds[0];
                this.boxBounds[1] = this.bounds[1];
                this.boxBounds[2] = this.bounds[2];
                this.boxBounds[3] = this.bounds[3] + this.baseY;
                this.flags |= 0x80;
                break;
            }
            case 95:
                forceAnim(0);
                this.baseY = data[4];
                this.anchorX = this.baseY % 2 == 0 ? this.posY : this.posX;
                this.angle = data[10];
                break;
            case 59:
                this.flags |= 0x80;
                this.cooldown = data[10];
                this.timer = data[11];
                break;
            case 100: {
                this.animLen = data[10];
                this.hitPoints = lookupStat(0);
                this.active2 = true;
                this.paused = true;
                this.actionTimer = 50;
                break;
            }
        }
        getHitBox();
    }

    public final void computeBounds() {
        getHitBox();
        if (this.boxBounds == null) {
            this.boxBounds = new int[4];
        }
        // The trigger area spans 66 px beyond each side. It runs from anchorX down to the bottom
        // of the box.
        this.boxBounds[0] = this.bounds[0] - 66;
        this.boxBounds[1] = this.anchorX;
        this.boxBounds[2] = this.bounds[2] + 66;
        this.boxBounds[3] = this.bounds[3];
    }

    private void fallUntilLanded() {
        // Moves down one cell per try until applyMotion reports landing. This never ends if there
        // is no ground below.
        do {
            this.velY = 256;
            settle(false, true);
            this.velY = 0;

            if (this.onGround) {
                break;
            }

            this.posY += 12;

        } while (true);
    }


    public final void updatePath(short[] data) {
        if (this.kind == 61 || this.kind == 79) {
            setTilesPassable(this.bounds, false);
        }
    }

    final void applyEffect(int type, int value) {
        switch (type) {
            case 0:
                if (value != 0) {
                    this.actionTimer += value;
                }
                break;
            case 1:
                if (value == 1) {
                    this.flags &= ~0x20;
                } else if (value == 0) {
                    this.flags |= 0x20;
                } else if (value == 2) {
                    this.flags |= 0x10;
                }
                break;
            case 2:
                Game.activate(this);
                break;
            default:
                break;
        }
    }

    /**
     * The box is in world coordinates and is clipped to the 132 by 176 screen. It draws a
     * translucent ARGB fill, then random 1 to 10 pixel dashes along the top edge, 20 pixels apart.
     */
    final void drawDashedBar(int x, int y, int w, int h) {
        int left = x - Game.cameraX;
        int top = y - Game.cameraY;
        int right = left + w;
        int bottom = top + h;
        int x0 = Math.max(left, 0);
        int width = Math.min(Game.VIEW_W, Math.min(Game.VIEW_W, right) - x0);
        int y0 = Math.max(top, 0);
        int height = Math.min(Game.VIEW_H, Math.min(Game.VIEW_H, bottom) - y0);
        // Boxes that are fully off screen or empty draw nothing.
        if (x0 <= Game.VIEW_W && y0 <= 188 && width > 0 && height > 0) {
            int frame = 0;
            int index = 0;
            Game.graphics.setColor(1712008019);
            Game.fillRect(x0, y0 + 1, width, height - 1);
            Game.graphics.setColor(-1140850689);
            int dashLen;
            for (int dx = 0; dx < width - 3; dx += dashLen + 20) {
                dashLen = Game.randomRange(1, 10);
                Game.drawLine(x0 + dx, y0, x0 + dx + dashLen, y0);
            }
            return;
        }
    }

    /**
     * Fills the clipped box red, then tiles animation 39 frames across it in 24-pixel steps. The
     * frame advances every 2 ticks, except on screen 14.
     */
    public final void drawAnimatedStrip(int x, int y, int w, int h) {
        int left = x - Game.cameraX;
        int top = y - Game.cameraY - 0;
        int right = left + w;
        int bottom = top + h;
        int x0 = Math.max(left, 0);
        int width = Math.min(Game.VIEW_W, Math.min(Game.VIEW_W, right) - x0);
        int y0 = Math.max(top, 0);
        int height = Math.min(Game.VIEW_H, Math.min(Game.VIEW_H, bottom) - y0);
        if (x0 <= Game.VIEW_W && y0 <= 188 && width > 0 && height > 0) {
            canvasGfx.setColor(16711680);
            Game.setClip(0, 0, Game.VIEW_W, Game.VIEW_H);
            Game.fillRect(x0, y0 + 0, width, height);
            Game.getAnimation(39).loopMode = 1;
            if (Game.screenState != 14) {
                animTick++;
            }
            // Starts tiling at the 24-pixel grid, so the tiles stay fixed in the world as the
            // camera scrolls.
            int startX = max(left, x0 - abs(left) % 24);
            int frame = (animTick >> 1) % Game.getAnimation(39).frameCount(4);
            // draw 24-pixel tiles, clipping the last one to the strip
            for (int sx = startX; sx < x0 + width; sx += 24) {
                if (sx + 24 > x0 + width) {
                    Game.setClip(sx, 0, x0 + width - sx, Game.VIEW_H);
                }
                Game.getAnimation(39).drawFrame(canvasGfx, 4, frame, sx + 12, y, flags, 0, Game.cameraY);
                if (sx + 24 > x0 + width) {
                    Game.setClip(0, 0, Game.VIEW_W, Game.VIEW_H);
                }
            }
            Game.setClip(0, 0, Game.VIEW_W, Game.VIEW_H);
            return;
        }
    }

    /**
     * Draws a white line with grey lines one pixel either side, so it shows on any background.
     */
    public final void drawOutline(int x, int y, int x2, int y2) {
        getHitBox();
        canvasGfx.setColor(8947848);
        Game.drawLine(x - Game.cameraX - 1, y - Game.cameraY, x2 - Game.cameraX - 1, y2 - Game.cameraY);
        Game.drawLine(x - Game.cameraX + 1, y - Game.cameraY, x2 - Game.cameraX + 1, y2 - Game.cameraY);
        canvasGfx.setColor(16777215);
        Game.drawLine(x - Game.cameraX, y - Game.cameraY, x2 - Game.cameraX, y2 - Game.cameraY);
    }

    /**
     * Code 4 or 42 is a damaging hit, and code 6 snaps the actor to another actor's posY. arg is
     * the damage level, and x is the knockback speed, where 0 means the default of 1920.
     */
    public final void onCollide(int code, int arg, int x, Actor other) {
        switch (code) {
            case 4:
            case 42:
                // No knockback while the player has animation 9, while swimming in a type 3 level, or
                // during event stages 6 to 8.
                if (Game.player.animation != 9 && (3 != Game.levelTypes[Game.level] || !canSwim)
                        && (Game.eventStage < 6 || Game.eventStage > 8)) {
                    int hit;
                    // hit is 0 when animation is 8 outside debug mode, or when drainEnergy(arg) is
                    // false. A zero hit still knocks back, but only from a kind 10 source that is
                    // far enough into its climb.
                    if ((hit = animation == 8 && !debugMode || !drainEnergy(arg) ? 0 : 1) == 0
                            && (other.kind != 10 || other.lookupStat(2) != 0 || other.travelDir < 4)) {
                        break;
                    }
                    if (state == 0 || state == 2) {
                        forceAnim(8);
                        markHidden(Game.sidekick);
                    }
                    if (hit != 0) {
                        spawnChild(39, 17, getStyle(), 0, -Game.randomRange(10, 50), 302, Game.random.nextInt() % 2 == 0);
                    }
                    int dir = 0;
                    // A kind 42 source leaves facing and velX as they were, so only the brake is
                    // applied.
                    if (other.kind != 42) {
                        facingLeft = other.posX < posX;
                        if (other.kind == 10 && other.subType() == 0 && other.travelDir < 8) {
                            if (other.travelDir == 1) {
                                // A kind 10 source at travelDir 1 biases the side test 6 pixels
                                // one way, and later ticks bias it 6 pixels the other way. This
                                // decides which side the knockback pushes from.
                                facingLeft = other.posX + 6 < posX;
                            } else {
                                facingLeft = other.posX - 6 < posX;
                            }
                        }
                        if (x == 0) {
                            velX = facingLeft ? 1920 : -1920;
                        } else {
                            velX = facingLeft ? x : -x;
                        }
                        if (facingFlag()) {
                            velX = 0;
                        }
                    }
                    // The brake of 512 always opposes velX. When velX is 0 it is +512.
                    accelX = 512 * (velX > 0 ? -1 : 1);
                    return;
                }
                return;
            case 6:
                changeAnim(arg);
                posX = x;
                posY = other.posY;
                accelY = 0;
                velY = 0;
                velX = 0;
                break;
            default:
                break;
        }
    }

    public final boolean hitByHero() {
        // Only swimming in a type 3 level counts. Kind 16 goes to state 105 and others go to state
        // 3.
        if (3 == Game.levelTypes[Game.level] && canSwim) {
            if (intersects(Game.player.bounds, bounds)) {
                if (kind == 16) {
                    setState(105);
                } else {
                    setState(3);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the shared static lastSpawned. The next spawn replaces it, so do not keep the
     * reference.
     */
    public final Actor spawnChild(int kind, int x, int y, int x2, int y2, int actionLen, boolean flag) {
        initSpawned(kind, x, y, x2, y2, actionLen, flag);
        Game.addActor(lastSpawned);
        return lastSpawned;
    }

    /**
     * x is the animation id, y is the animation number, and x2/y2 offset from this actor. flag
     * mirrors the facing. For kind 35 it also starts a random drift in state 105. The drift speed
     * is 2 to 4 pixels per tick, as 8.8 fixed point, on each axis, with a random sign.
     */
    public final void initSpawned(int kind, int x, int y, int x2, int y2, int actionLen, boolean flag) {
        lastSpawned = new Actor();
        lastSpawned.uid = -1;
        lastSpawned.cooldown = -1;
        lastSpawned.viewDistance = 1;
        lastSpawned.kind = kind;
        lastSpawned.sprite = Game.getAnimation(x);
        lastSpawned.forceAnim(y);
        if (kind == 35) {
            lastSpawned.angle = 6000;
            lastSpawned.phase = 0;
            if (flag) {
                lastSpawned.state = 105;
                lastSpawned.pauseTimer = 500;
                lastSpawned.velX = Game.randomRange(2, 4) << 8;
                if (Game.randomRange(0, 2) == 0) {
                    lastSpawned.velX = -lastSpawned.velX;
                }
                lastSpawned.velY = Game.randomRange(2, 4) << 8;
                if (Game.randomRange(0, 2) == 0) {
                    lastSpawned.velY = -lastSpawned.velY;
                }
            }
        }
        lastSpawned.actionTimer = actionLen;
        lastSpawned.posX = posX + x2;
        lastSpawned.posY = posY + y2;
        // flag flips the facing relative to the spawner. Bit 0 of flags must match, or the sprite
        // draws the wrong way.
        lastSpawned.facingLeft = flag ? !facingLeft : facingLeft;
        if (lastSpawned.facingLeft) {
            lastSpawned.flags |= 1;
        } else {
            lastSpawned.flags &= ~1;
        }
        lastSpawned.getHitBox();
    }

    /**
     * Save layout: byte 14 is the level, and byte 15 is the highest level, which only ever rises.
     * 24 to 42 hold mode shorts, 60 to 75 hold player stats and the int score at 72, and 653 to
     * 663 hold one byte per flag.
     */
    public static final void saveProgress() {
        Game.putByte(Game.saveData, 14, Game.level);
        if (Game.getByte(Game.saveData, 15) < Game.highestLevel) {
            Game.putByte(Game.saveData, 15, Game.highestLevel);
        }
        Game.putShort(Game.saveData, 26, (short) attackMode);
        Game.putShort(Game.saveData, 24, (short) (Game.extraMode ? 1 : 0));
        // Each of the two slots is cast to short, so values outside the 16-bit range wrap.
        for (int i = 0; i < 2; i++) {
            Game.putShort(Game.saveData, 28 + 2 * i, (short) bestTimes[i]);
            Game.putShort(Game.saveData, 32 + 2 * i, (short) attackStyles[i]);
            Game.putShort(Game.saveData, 36 + 2 * i, (short) accelTable[i]);
            Game.putShort(Game.saveData, 40 + 2 * i, (short) bestDeaths[i]);
        }
        Game.putShort(Game.saveData, 60, (short) Game.health);
        Game.putShort(Game.saveData, 62, (short) Game.lives);
        Game.putShort(Game.saveData, 64, (short) Game.power);
        Game.putShort(Game.saveData, 66, (short) Game.keys);
        Game.putShort(Game.saveData, 68, (short) Game.coins);
        Game.putShort(Game.saveData, 70, (short) Game.power);
        Game.putInt(Game.saveData, 72, Game.score);
        Game.putByte(Game.saveData, 653, debug ? 1 : 0);
        Game.putByte(Game.saveData, 654, hasItem2 ? 1 : 0);
        Game.putByte(Game.saveData, 655, keyUp ? 1 : 0);
        Game.putByte(Game.saveData, 656, bounces ? 1 : 0);
        Game.putByte(Game.saveData, 657, ducking ? 1 : 0);
        Game.putByte(Game.saveData, 658, flagE ? 1 : 0);
        Game.putByte(Game.saveData, 659, downHeld ? 1 : 0);
        Game.putByte(Game.saveData, 660, relicFound ? 1 : 0);
        Game.putByte(Game.saveData, 661, hasItem9 ? 1 : 0);
        Game.putByte(Game.saveData, 662, combatPowerFound ? 1 : 0);
        Game.putByte(Game.saveData, 663, bossIntro ? 1 : 0);
        saveExtras();
    }

    /**
     * Stores the current level's progress before writing all nine. Offsets 86 to 103 hold
     * progress. Per-level item shorts start at 104, with 60 bytes per level. For example, level 2,
     * item 5 is at 104 + 120 + 10 = 234.
     */
    public static final void saveExtras() {
        Game.levelProgress[Game.level] = (short) Game.currentProgress;
        for (int i = 0; i < 9; i++) {
            Game.putShort(Game.saveData, 86 + 2 * i, Game.levelProgress[i]);
        }
        // 9 levels with 30 entries each
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 30; j++) {
                Game.putShort(Game.saveData, 104 + i * 30 * 2 + j * 2, Game.levelItems[i][j]);
            }
        }
    }

    /**
     * This runs every tick for a kind 23 checkpoint, but saves only while it overlaps the player.
     * Offset 16 holds uid + 1, so 0 can mean no checkpoint.
     */
    private void saveCheckpoint() {
        if (!intersects(bounds, Game.player.bounds)) {
            return;
        }
        Game.pendingSave = false;
        Game.putShort(Game.saveData, 16, (short) (uid + 1));
        Game.putShort(Game.saveData, 18, (short) Game.player.posX);
        Game.putShort(Game.saveData, 20, (short) Game.player.posY);
        Game.putShort(Game.saveData, 22, (short) (Game.player.facingLeft ? 1 : 0));
        saveProgress();
        Game.storeCheckpoint(this);
        // World flag bytes start at offset 999. Game.worldFlagCount must fit inside saveData.
        for (int i = 0; i < Game.worldFlagCount; i++) {
            Game.putByte(Game.saveData, 999 + i, Game.worldFlags[i]);
        }
        // Level 5 also saves three companion uids, with -1 for an empty slot, and a 54-byte buffer
        // at 677 to 730. It then saves the scroll bounds and the camera.
        if (Game.level == 5) {
            for (int i = 0; i < 3; i++) {
                if (companions2[i] != null) {
                    savedSlots[i] = (short) companions2[i].uid;
                } else {
                    savedSlots[i] = -1;
                }
                Game.putShort(Game.saveData, 664 + i * 2, savedSlots[i]);
                if (savedSlots[i] != -1) {
                    Game.saveFollower(companions2[i], i);
                }
            }
            for (int i = 0; i < 54; i++) {
                Game.putByte(Game.saveData, 677 + i, stateBuffer[i]);
            }
            Game.putShort(Game.saveData, 731, (short) Game.scrollMin);
            Game.putShort(Game.saveData, 733, (short) Game.cameraY);
            Game.putShort(Game.saveData, 735, (short) Game.scrollMax);
        } else if (Game.level == 3) {
            Game.putByte(Game.saveData, 644, hanging ? 1 : 0);
            // Level 3 stores the tracked actor's position and state. Game.trackedActor must be set
            // on that level.
            Game.putShort(Game.saveData, 645, (short) Game.trackedActor.posX);
            Game.putShort(Game.saveData, 647, (short) Game.trackedActor.posY);
            Game.putInt(Game.saveData, 649, Game.trackedActor.state);
        }
        Game.writeSave(true);
    }

    /**
     * Returns whether this actor should be frozen this tick. Screen states 14 and 32 freeze
     * everything. During an event, the stage picks the set of kinds that keep running. For
     * example, stages 5 and 16 run everyone, and stage 13 freezes only the player, the sidekick
     * and activeBoss.
     */
    public final boolean isInactive() {
        boolean result = false;
        if (Game.screenState != 14 && Game.screenState != 32) {
            if (Game.eventActive) {
                switch (Game.eventStage) {
                    case 5:
                    case 16:
                        return false;
                    case 9:
                    case 12:
                        result = true;
                        if (kind != 83 && kind != 84 && kind != 85) {
                            return result;
                        }
                        return false;
                    case 13:
                        if (this != Game.player && this != Game.sidekick && this != activeBoss) {
                            return result;
                        }
                        return true;
                    case 14:
                        return true;
                    case 15:
                        break;
                    case 17:
                        result = true;
                        break;
                    default:
                        if (kind != 0 && kind != 48 && kind != 39 && kind != 22) {
                            result = true;
                        }
                        return result;
                }
                // Stages 15 and 17 land here. Stage 17 has already set result, so it freezes all
                // kinds, including the ones listed here.
                if (kind != 48 && kind != 39 && kind != 0 && kind != 35 && kind != 71) {
                    result = true;
                }
            }
            return result;
        }
        return true;
    }

    public final void updateActor() {
        if (isInactive()) {
            return;
        }
        // The rider is moved by the same whole-pixel delta before this actor steps. The fraction
        // is not carried, so slow platforms may leave the rider behind.
        if (riding == this) {
            Game.player.posX += velX >> 8;
            Game.player.posY += velY >> 8;
        }
        // Only actors with neither 0x400 nor 0x4000 set are stepped. Every other actor returns
        // with no motion, timers or behaviour.
        if ((flags & 0x400) == 0 && (flags & 0x4000) == 0) {
            hasStepped = true;
            // positions are fixed-point with 8 fractional bits
            if (slowMotion) {
                // The owned fixedX/fixedY are kept 8 bits finer than posX/posY. Re-basing the
                // integer part first means an outside write to posX/posY wins, while the fraction
                // is kept. Example: fixedX = 0x1280 (18.5) and posX set to 20 gives fixedX = 0x1480.
                fixedX += posX - (fixedX >> 8) << 8;
                fixedY += posY - (fixedY >> 8) << 8;
                if (attacking) {
                    // While attacking, animStep whole pixels are added to this tick's horizontal
                    // movement. The added pixels do not go into velX.
                    stepX = velX + (animStep << 8);
                } else {
                    stepX = velX;
                }
                if (slowKind == 0) {
                    fixedX += stepX;
                    fixedY += velY;
                } else {
                    // When slowKind is nonzero, each tick applies only 1/slowFactor of the velocity.
                    // The integer division truncates, so with slowFactor 4 a velX of 3 adds 0.
                    fixedX += stepX / slowFactor;
                    fixedY += velY / slowFactor;
                }
                // Velocity only takes up the queued acceleration on the last tick of each group of
                // slowFactor ticks. Acceleration is cleared every tick anyway, so a value set on any
                // other tick is dropped. slowFactor must be nonzero here.
                if (tickCount >= 0 && tickCount % slowFactor == slowFactor - 1) {
                    velX += accelX;
                    velY += accelY;
                }
                accelX = 0;
                accelY = 0;
                posX = fixedX >> 8;
                posY = fixedY >> 8;
            } else {
                fixedX += posX - (fixedX >> 8) << 8;
                fixedY += posY - (fixedY >> 8) << 8;
                int dx = 0;
                int dy = 0;
                int move = 1;
                if (kind == 0) {
                    // The player does not move by time-scaled velocity in these states, or while
                    // riding or being carried. It takes raw velocity instead.
                    if (animation == 2 || animation == 3 || animation == 4 || animation == 5 || isPlayerStriking() || state == 2
                            || Game.player.parent != null || riding != null) {
                        move = 0;
                    }
                } else if (riding != this && Game.player.parent != this && kind != 82) {
                    if (kind == 83) {
                        move = 0;
                    }
                } else {
                    move = 0;
                }
                if (move != 0) {
                    // Game.scale is applied once to velocity and twice to acceleration. Distance
                    // from acceleration grows with time squared, so it needs the extra factor.
                    int jx = Game.scale(velX, Game.timeScale);
                    int jy = Game.scale(velY, Game.timeScale);
                    if (attacking) {
                        stepX = jx + (animStep << 8);
                    } else {
                        stepX = jx;
                    }
                    fixedX += stepX;
                    fixedY += jy;
                } else {
                    if (attacking) {
                        stepX = velX + (animStep << 8);
                    } else {
                        stepX = velX;
                    }
                    fixedX += stepX;
                    fixedY += velY;
                }
                if (move != 0) {
                    accelY = Game.scale(Game.scale(accelY, Game.timeScale), Game.timeScale);
                    accelX = Game.scale(Game.scale(accelX, Game.timeScale), Game.timeScale);
                }
                // Acceleration is a one-tick impulse. Callers must set it again on every tick they
                // want it applied.
                velX += accelX;
                velY += accelY;
                accelX = 0;
                accelY = 0;
                posX = fixedX >> 8;
                posY = fixedY >> 8;
            }
            if (pauseTimer >= 0) {
                if (slowMotion) {
                    // In slow motion the timer runs at 1/slowFactor speed, the same as movement.
                    pauseTimer -= Game.frameTime / slowFactor;
                } else {
                    pauseTimer -= Game.frameTime;
                }
            }
            switch (kind) {
                case -102:
                    updateOrbiter();
                    break;
                case -100:
                    applyFriction();
                    break;
                case -40:
                    updateExplosion();
                    break;
                case -37:
                    updateEnemyShot();
                    break;
                case 0:
                    updatePlayer();
                    if (Game.eventActive && Game.eventStage != 16) {
                        stopMotion();
                    }
                    break;
                case 1:
                    updateChaser();
                    break;
                case 2:
                    updateEnemyAi();
                    break;
                case 3:
                    updateMoveAi();
                    break;
                case 10:
                    updateTrapState();
                    break;
                case 13:
                    updateMovingAi();
                    break;
                case 14:
                    updatePlatform();
                    break;
                case 16:
                    updateBomb();
                    break;
                case 18:
                    updateHomingShot();
                    break;
                case 19:
                    checkPlayerHit();
                    break;
                case 20:
                    updateCameraZone();
                    break;
                case 21:
                    updatePrompt();
                    break;
                case 22:
                    updateZone();
                    break;
                case 23:
                    saveCheckpoint();
                    break;
                case 28:
                    copyPlayerState();
                    break;
                case 31:
                    updateLinkStates();
                    break;
                case 33:
                    updateMovement();
                    break;
                case 35:
                    updatePickupDrop();
                    break;
                case 37:
                    updateColumn();
                    break;
                case 39:
                    updateProjectile();
                    break;
                case 40:
                    updateLinks();
                    break;
                case 42:
                    updateWater();
                    break;
                case 45:
                    updateTimer();
                    break;
                case 46:
                    updateValve();
                    break;
                case 48:
                    updatePickup();
                    break;
                case 49:
                    handleTrigger();
                    break;
                case 50:
                    updateHangingPlatform();
                    break;
                case 52:
                    update();
                    break;
                case 59:
                    updateWarp();
                    break;
                case 61:
                    if (animation < 12) {
                        updateHitBlocks();
                        break;
                    }
                    if (animation >= 15 && animation <= 17) {
                        tickWait();
                        applyVerticalSpeed(0);
                        if (timer < 0) {
                            changeAnim(0);
                        }
                    }
                    break;
                case 64:
                    updateOnFloor();
                    break;
                case 65:
                    updateRidingState();
                    break;
                case 68:
                    updateSpawner();
                    break;
                case 69:
                    updatePair();
                    break;
                case 70:
                    updateSwinger();
                    break;
                case 72:
                    updateLift();
                    break;
                case 73:
                    updateDrifter();
                    break;
                case 74:
                    updateLauncher();
                    break;
                case 75:
                    updateTouchHazard();
                    break;
                case 78:
                    updateLava();
                    break;
                case 79:
                    checkReachedEnd();
                    break;
                case 80:
                    updateLockState();
                    break;
                case 82:
                    runStateMachine();
                    break;
                case 89:
                    updateSwitch();
                    break;
                case 90:
                    updateBoss();
                    break;
                case 95:
                    updateCrusher();
                    break;
                case 98:
                    removeWhenFinished();
                    break;
                case 100:
                    updateState();
                    break;
                default:
                    break;
            }
            if (boxesDirty) {
                getHitBox();
            }
            // Bit 0 of flags mirrors facingLeft, so it is reset after every behaviour update.
            if (facingLeft) {
                flags |= 1;
            } else {
                flags &= ~1;
            }
            // Levels of type 3 skip the keepInsideTarget clamp, and so does the player.
            if (3 != Game.levelTypes[Game.level] && this != Game.player) {
                clampToArea();
            }
            return;
        }
    }

    /**
     * This is a crusher. State 0 waits for the player to enter boxBounds, 101 waits 600 before
     * firing, 102 travels until phase reaches angle pixels, and 103 returns to anchorX. baseY
     * gives the direction: 0 up, 1 right, 2 down, 3 left.
     */
    public final void updateCrusher() {
        switch (state) {
            case 0:
                if (!intersects(Game.player.bounds, boxBounds) && !containsRect(boxBounds, Game.player.bounds)) {
                    break;
                }
                active2 = true;
                paused = true;
                state = 101;
                timer = 600;
                break;
            case 101:
                tickWait();
                if (timer <= 0) {
                    state = 102;
                    phase = 0;
                    switch (baseY) {
                        case 0:
                            velY = -2048;
                            break;
                        case 1:
                            velX = 2048;
                            break;
                        case 2:
                            velY = 2048;
                            break;
                        case 3:
                            velX = -2048;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 102:
                phase += 2048;
                // phase climbs by 2048 (8 pixels) per tick against angle << 8, matching the travel
                // speed of 2048.
                if (phase >= angle << 8) {
                    switch (baseY) {
                        case 0:
                            Game.shakeVertical(6);
                            // Return speed is 768, slower than the strike, and points back towards
                            // anchorX.
                            velY = 768;
                            break;
                        case 1:
                            Game.shakeHorizontal(6, 0);
                            velX = -768;
                            break;
                        case 2:
                            Game.shakeVertical(6);
                            velY = -768;
                            break;
                        case 3:
                            Game.shakeHorizontal(6, 0);
                            velX = 768;
                            break;
                        default:
                            break;
                    }
                    state = 103;
                }
                break;
            case 103:
                switch (baseY) {
                    case 0:
                        // anchorX holds the rest coordinate on the moving axis. It is a y value
                        // for directions 0 and 2.
                        if (posY >= anchorX) {
                            posY = anchorX;
                            velY = 0;
                            state = 0;
                        }
                        break;
                    case 1:
                        if (posX <= anchorX) {
                            posX = anchorX;
                            velX = 0;
                            state = 0;
                        }
                        break;
                    case 2:
                        if (posY <= anchorX) {
                            posY = anchorX;
                            velY = 0;
                            state = 0;
                        }
                        break;
                    case 3:
                        if (posX >= anchorX) {
                            posX = anchorX;
                            velX = 0;
                            state = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The whole crusher body hurts the player and damages other actors on every tick, in every
        // state, including while at rest.
        if (intersects(bounds, Game.player.bounds)) {
            Game.player.onCollide(4, 10, 0, this);
        }
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Skips actors with flag 0x400 and those in states 3, 5, 6 or 7. Kind 70 is hit even
            // when it is not targetable, but it must have bounds.
            if ((other = Game.actors[i]) != null && (other.flags & 0x400) == 0 && other.state != 3 && other.state != 7
                    && other.state != 5 && other.state != 6
                    && (other.isVulnerable() && other.bounds != null && intersects(other.bounds, bounds)
                        || other.kind == 70 && intersects(other.bounds, bounds))) {
                other.applyHit(10, true);
            }
        }
    }

  public final boolean updateAndDraw() {
      int i, j, k, l, i1;
      if (Game.player.state == 1 && Game.focusedActor == this) return true;
      if (kind == -2 && sprite == Game.animations[17] && (animation == 2 || animation == 3 || animation == 28)) {
          sprite.frameSet = Game.blinkOn ? 1 : 0;
      }
      if (kind == 80 && (flags & 0x80) == 0) {
          Game.drawBeam(posY - Game.cameraY, baseY, posX - Game.cameraX);
          // posY is shifted by baseY only for this draw and then restored, so the stored position
          // does not change.
          posY += baseY;
          draw(Game.cameraX, Game.cameraY);
          posY -= baseY;
      }
      if (kind == 0) {
          // The hurt cooldown that drainEnergy starts runs out here, once per drawn frame.
          if (hurtCooldown > 0) {
              hurtCooldown -= Game.frameTime;
          }
      } else if (sprite == Game.animations[14]) {
          if (animation == 1) {
              getHitBox();
              if (hitBounds != null) {
                  Game.graphics.setColor(0xffffff);
                  Game.drawRect(hitBounds[0] - Game.cameraX, hitBounds[1] - Game.cameraY,
                         hitBounds[2] - hitBounds[0], hitBounds[3] - hitBounds[1]);
              }
          }
      } else if (kind == 39) {
          if (animation == 29) {
              if (angle < 100) {
                  i = posX - Game.cameraX;
                  Game.font.style = 0;
                  Game.font.drawString(canvasGfx, "-", i, posY - Game.cameraY, 0);
                  // Values below 100 are drawn as a minus and then up to two digits. The tens
                  // digit is skipped when it is zero.
                  if (angle / 10 != 0) {
                      i += 5;
                      Game.font.drawString(canvasGfx, String.valueOf(angle / 10), i, posY - Game.cameraY, 0);
                  }
                  Game.font.drawString(canvasGfx, String.valueOf(angle % 10), i + 5, posY - Game.cameraY, 0);
              } else {
                  return true;
              }
          } else if (animation == 2 || animation == 3 || animation == 28) {
              sprite.frameSet = Game.blinkOn ? 1 : 0;
          }
      } else if (kind == 2 || kind == 3 || kind == 1 || kind == 13 || kind == 73 || kind == 70 || kind == 98 || kind == 83 || kind == 84 || kind == 85) {
          sprite.frameSet = spriteVariant;
      } else if (kind == 35) {
          if (state == 100 || state == 101) {
              return true;
          }
      } else if (kind == 48 && animation == 1) {
          return true;
      }
      if (kind == 42) {
          drawDashedBar(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
          return true;
      }
      if (kind == 78) {
          if ((flags & 0x80) == 0) {
              drawAnimatedStrip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
          } else {
              // A flagged kind 78 returns false, unlike the other early exits, which return true.
              return false;
          }
          return true;
      }
      if (kind == 45) {
          if (101 == state) {
              return true;
          }
          k = bounds[0];
          l = bounds[2] - bounds[0];
          // The strip is drawn as 24-pixel cells. A width that is not a multiple of 24 leaves the
          // remainder undrawn.
          for (i1 = 0; i1 < l / 24; i1++) {
              if (state == 0) {
                  Game.animations[30].draw(canvasGfx, animation, 0, posX - Game.cameraX + i1 * 24, posY - Game.cameraY, flags, 0, 0);
              } else {
                  j = Math.abs(angle - (k + 24 * i1)) / 24;
                  // timer / 50 >> 1 equals timer / 100, so timer 650 gives step 6. Each cell
                  // starts later by one step for every cell it lies away from angle.
                  i = timer / 50 >> 1;
                  if (i - j < 0) {
                      Game.animations[30].draw(canvasGfx, animation, 0, posX - Game.cameraX + i1 * 24, posY - Game.cameraY, flags, 0, 0);
                      continue;
                  } else {
                      i -= j;
                  }
                  j = 0;
                  if (i >= 4) {
                      // From step 4 on, a cell drops 100 pixels plus 20 for each further step, and
                      // its frame cycles 2, 3, 4.
                      j += 100 + (i - 4) * 20;
                      i = 2 + (i - 4) % 3;
                  }
                  Game.animations[30].draw(canvasGfx, 1, i, posX - Game.cameraX + i1 * 24, posY - Game.cameraY + j, 0, 0, 0);
              }
          }
          return true;
      }
      if (kind == 50) {
          i = phase - Game.cameraX;
          j = posX - Game.cameraX;
          k = (posY - Game.cameraY) - 1;
          l = anchorX - Game.cameraY;
          i1 = timer >> 16;
          int endY = l + Math.abs(baseY >> 1);
          int shade = (l << 8) + Math.abs(baseY >> 1) * Game.sin(i1);
          if (state >= 102) {
              k = endY;
              j = i;
          }
          Game.drawLine(i, l, j, k, i1, mode2, shade);
          if (state == 104) {
              return true;
          }
      } else if (kind == 53) {
          i = posX - Game.cameraX + 1;
          j = i;
          k = posY - Game.cameraY;
          l = anchorX - Game.cameraY;
          i1 = l + Math.abs(baseY >> 1);
          int shade = i1 << 8;
          if (state >= 101) {
              k = i1;
              j = i;
          }
          Game.drawLine(i, l, j, k, 0, 0, shade);
          if (state == 102 || cooldown == -2) {
              return true;
          }
      } else if (kind == 31) {
          if ((i = mode2) == 9) i = 4;
          j = i <= 2 ? phase : anchorX;
          if (i == 8) j += 12 * variant;
          else if (i == 2) j += 12 * variant;
          setSpriteMode(i, j);
      } else if (kind == 61) {
          if (animation != 0 && animation != 2 && animation < 15) {
              sprite.path = pathPoints;
              sprite.usePath = true;
          }
      } else if (kind == 79) {
          if (animation != 1) {
              sprite.path = pathPoints;
              sprite.usePath = true;
          }
      } else if (kind == -37) {
          sprite.frameSet = 1;
      }
      if ((flags & 0x80) == 0) {
          if (kind == 37) setSpriteMode(8, posY + position - (uid == -1 ? 115 : 60));
          else if (kind == 73) setSpriteMode(8, carrying);
          else if (kind == 46 && state == 103) setSpriteMode(4, anchorX);
          else if (kind == 72) setSpriteMode(8, baseY);
          else if (kind == 70 && variant == 3 && (state == 115 || state == 114)) drawOutline(phase, anchorX, posX, bounds[3] + bounds[1] >> 1);
          if (sprite == null) {
              return false;
          }
          // frameIndex wraps to 0 once it passes the frame count, which can happen after animation
          // changes to a shorter animation.
          if (frameIndex > sprite.frameCount(animation)) frameIndex = 0;

          if (kind == 0) {
              // In level type 3 with canSwim set, layers 0 to 2 are hidden only while kind 0 draws
              // and are shown again right after.
              if ((3 == Game.levelTypes[Game.level] && canSwim)) {
                  Game.setLayerVisible(false, 0);
                  Game.setLayerVisible(false, 1);
                  Game.setLayerVisible(false, 2);
              }
              draw(Game.cameraX, Game.cameraY);
              if ((3 == Game.levelTypes[Game.level] && canSwim)) {
                  Game.setLayerVisible(true, 0);
                  Game.setLayerVisible(true, 1);
                  Game.setLayerVisible(true, 2);
              }
              if (redHealthbarDuration > 0) drawHealthBar();
          } else draw(Game.cameraX, Game.cameraY);
      }
      if (sprite == null) return false;
      sprite.overrideX = -1;
      sprite.overrideY = -1;
      sprite.overrideFrame = -1;
      sprite.usePath = false;
      if (kind == 39 && animation >= 11 && animation <= 12) {
          // The circle grows with the animation, from 0 up to 30 pixels across at the last frame.
          savedX = frameIndex * 30 / sprite.frameCount(animation);
          canvasGfx.setColor(animation == 11 ? 65280 : 255);
          Game.fillArc(posX - Game.cameraX - (savedX >> 1), posY - Game.cameraY - (savedX >> 1), savedX, savedX, 0, 360);
      }
      if (kind == 100) {
          if (state == 102) for (i = 0; i < 4; i++) drawSegments(bossItems[i].posX, bossItems[i].posY, beams[i].posX, beams[i].posY, 0, flashColors, false);
      } else if (kind == 10) {
          if (carrying == 1) drawSegments(posX, posY, savedX, savedY, 0, flashColors, false);
      } else if (kind == 16) {
          if (state == 103) {
              Game.font.style = 1;
              // The countdown adds one, so 0 to 999 ms still shows 1.
              Game.font.drawString(canvasGfx, String.valueOf(timer / 1000 + 1), posX - Game.cameraX, posY - Game.cameraY - 17, 3);
          } else if (state == 105) {
              // This is the same growing circle, up to 70 pixels across.
              angle = frameIndex * 70 / sprite.frameCount(animation);
              canvasGfx.setColor(0xffff00);
              Game.fillArc(posX - Game.cameraX - (angle >> 1), posY - Game.cameraY - (angle >> 1), angle, angle, 0, 360);
          }
      } else if (kind == -40) {
          angle = frameIndex * 70 / sprite.frameCount(animation);
          canvasGfx.setColor(0xffff00);
          Game.fillArc(posX - Game.cameraX - (angle >> 1), posY - Game.cameraY - (angle >> 1), angle, angle, 0, 360);
      }
      // In slow motion, the matching kinds skip the hitbox and animation step on ticks not
      // divisible by slowFactor, which slows them down.
      if (slowMotion && (kind == slowKind || slowKind == 0) && tickCount % slowFactor != 0) return true;
      // Kind 0 keeps animating during a pause. Other kinds advance only when the game is not
      // paused.
      if (kind == 0 || !Game.paused) { getHitBox(); if (!isInactive()) advanceAnim(Game.animDelta); }
      return true;
  }
  /**
   * Tiles are 12 pixels square. This probe reads the column left of the one holding posX, in the
   * row 4 pixels above the hitbox top; tileRight reads the column to the right.
   */
  private int tileLeft()  { int i, j; getHitBox(); i = bounds[1]; j = posX / 12; return Game.tileAt(j - 1, (i - 4) / 12); }
  private int tileRight() { int i, j; getHitBox(); i = bounds[1]; j = posX / 12; return Game.tileAt(j + 1, (i - 4) / 12); }
  // Reads the tiles around the hitbox and returns how far the feet reach into the floor.
  // Tile values of 15 and above are solid; 16 to 21 are slopes.
  private int computeFootOffset() {
      // Besides returning the depth, this caches the tiles around the head and feet in fields that
      // settle reads afterwards, so it must run before them. It also refreshes bounds through
      // getHitBox.
      int depth, top, footY, col;
      getHitBox();
      depth = 0;
      top = bounds[1];
      // Sampling one pixel below the hitbox bottom means feet resting exactly on a tile edge still
      // see that tile.
      footY = bounds[3] + 1;
      onGround = false;
      verticalPush = velY != 0;
      col = posX / 12;
      headTile = Game.tileAt(col, top / 12);
      underHeadTile = Game.tileAt(col, top / 12 + 1);
      footTile = Game.tileAt(col, footY / 12);
      bodyTile = Game.tileAt(col, footY / 12 - 1);
      underFootTile = Game.tileAt(col, footY / 12 + 1);
      footLeftTile = Game.tileAt(col - 1, footY / 12);
      footRightTile = Game.tileAt(col + 1, footY / 12);
      if (kind == 82) {
          int headLeft = 0, headRight = 0, headFarLeft = 0;
          if (headTile <= 15) {
              headLeft = Game.tileAt(col - 1, top / 12);
              headRight = Game.tileAt(col + 1, top / 12);
              headFarLeft = Game.tileAt(col - 2, top / 12);
              if (headLeft > 15) headTile = headLeft;
              else if (headRight > 15) headTile = headRight;
              else headTile = headFarLeft;
          }
      }
      // When rising at velY <= -3072, a solid tile just below the head row counts as the ceiling,
      // so a fast upward move cannot pass a ceiling before it is seen.
      if (velY <= -3072 && underHeadTile > 15 && headTile <= 15) headTile = underHeadTile;
      if (headTile >= 15) verticalPush = true;
      // Depth is measured when the foot tile is solid, when an empty foot tile sits under a tile
      // of 24 or more with a hitbox at least one tile tall, or when a hitbox wider than one tile
      // has solid tiles on both sides of the foot column.
      if (footTile >= 15 || footTile == 15 || footTile == 0 && bodyTile >= 24 && footY - top >= 12 || bounds[2] - bounds[0] > 12 && footLeftTile >= 15 && footRightTile >= 15) {
          // Depth into the foot tile: a bottom sample at footY = 40 is 4 pixels into the tile that
          // starts at 36.
          depth = footY % 12;
          if (bodyTile >= 15) {
              // If the tile above the feet is also solid, the feet are a whole tile deeper. The
              // cached foot tile then becomes that upper tile, so the slope checks below use it.
              depth += 12;
              underFootTile = footTile;
              footTile = bodyTile;
          }
          if (depth > 0) verticalPush = true;
          if (headTile >= 24 && underHeadTile >= 24) verticalPush = false;
          onGround = true;
          // Tiles 18 to 21 are half-height slopes stepping 0 to 5 across a tile. At posX = 30,
          // posX % 12 is 6 and the step is 3, so tile 18 takes 3 off the depth and tile 19 takes
          // 9.
          if (footTile >= 18 && footTile <= 21) {
              int step = (posX % 12) >> 1;
              if (footTile == 18) depth -= step;
              else if (footTile == 19) depth -= step + 6;
              else if (footTile == 20) depth -= 6 - step + 6;
              else if (footTile == 21) depth -= 6 - step;
              verticalPush = true;
          } else if (footTile == 16) {
              // Tiles 16 and 17 are full-height slopes that rise one pixel per pixel, in opposite
              // directions.
              depth -= posX % 12;
              verticalPush = true;
          } else if (footTile == 17) {
              depth -= 12 - posX % 12;
              verticalPush = true;
          }
      }
      return depth;
  }
  // Moves the actor out of the floor or ceiling and, when asked, out of the walls beside it.
  public final void settle(boolean pushWalls, boolean pushVertical) {
      int depth, tile, leftX, rightX, scanBottom, scanTop, leftInnerTile;
      depth = computeFootOffset();
      lockTimer = headTile;
      leftX = bounds[0] - 1;
      rightX = bounds[2] + 1;
      // Wall scans stop 6 pixels above the hitbox bottom so slope and step tiles at foot level do
      // not count as walls. The clamp below keeps short hitboxes scanning at least their top row.
      scanTop = bounds[1];
      scanBottom = bounds[3] - 6;
      if (scanBottom < scanTop) scanBottom = scanTop;
      blockedLeft = false;
      blockedRight = false;
      hitCeiling = false;
      leftWallTile = 0;
      rightWallTile = 0;
      if (pushVertical) {
          if (verticalPush) {
              // Only while falling or standing onto solid ground is the actor lifted by the depth.
              // A solid head tile instead pushes it down to one pixel below that tile.
              if (velY >= 0 && footTile >= 15) posY -= depth;
              else if (headTile >= 24) {
                  hitCeiling = true;
                  posY += 12 - scanTop % 12 + 1;
              }
          }
          // The vertical push moved posY, so the edges are read again before any wall scan.
          getHitBox();
          leftX = bounds[0] - 1;
          rightX = bounds[2] + 1;
          scanTop = bounds[1];
          scanBottom = bounds[3] - 6;
          if (scanBottom < scanTop) scanBottom = scanTop;
      }
      if (!pushWalls) return;
      leftInnerTile = Game.tileAt(leftX / 12 + 1, scanBottom / 12);
      int rightInnerTile = Game.tileAt(rightX / 12 - 1, scanBottom / 12);
      for (int row = scanTop / 12; row <= scanBottom / 12; row++) {
          // A left edge past x = 0 counts as a full wall, except in level type 2.
          if (leftX < 0 && Game.levelTypes[Game.level] != 2) {
              leftWallTile = 24;
              blockedLeft = true;
              break;
          }
          tile = Game.tileAt(leftX / 12, row);
          if (tile > leftWallTile) {
              leftWallTile = tile;
              if (leftWallTile >= 24) {
                  blockedLeft = true;
                  // A wall found in the lowest scanned row is ignored when the tile inward from it
                  // at that row is a slope rising toward it, so the actor can walk up the slope.
                  if (row == scanBottom / 12 && (leftInnerTile == 16 || leftInnerTile == 18 || leftInnerTile == 19)) blockedLeft = false;
              }
          }
          tile = Game.tileAt(rightX / 12, row);
          if (tile > rightWallTile) {
              rightWallTile = tile;
              if (rightWallTile >= 24) {
                  blockedRight = true;
                  if (row == scanBottom / 12 && (rightInnerTile == 17 || rightInnerTile == 20 || rightInnerTile == 21)) blockedRight = false;
              }
          }
          // Scanning stops at the first row that shows a wall, so leftWallTile and rightWallTile hold
          // the highest tile seen up to that row only.
          if (blockedLeft || blockedRight) break;
      }
      getHitBox();
      if (pushWalls) {
          // Walls on both sides, or none, cause no push and clear both flags.
          if (blockedLeft == blockedRight) {
              blockedLeft = blockedRight = false;
          }
          else if (velX <= 0) {
              if (blockedLeft) {
                  // This pushes right until the left probe leaves its tile. With leftX = 35, (35 + 12)
                  // % 12 is 11 and the push is 0, so kind 73 is nudged by 1 instead. Adding 12
                  // keeps the modulo from going negative when leftX is -1.
                  if (12 - ((leftX + 12) % 12) - 1 == 0 && kind == 73) posX++;
                  else posX = posX + (12 - ((leftX + 12) % 12) - 1);
                  computeFootOffset();
              } else {
                  // This pushes left by how far the right probe has gone into its tile. At rightX % 12
                  // == 0 kind 73 still moves by 1.
                  if (rightX % 12 == 0 && kind == 73) posX--;
                  else posX -= rightX % 12;
                  computeFootOffset();
              }
          } else if (blockedRight) {
              posX -= rightX % 12;
              computeFootOffset();
          } else {
              posX += 12 - (leftX + 12) % 12 - 1;
              computeFootOffset();
          }
      }
      getHitBox();
      // The hitbox centre is stored only after every push, so it matches the final position.
      centerX = bounds[0] + bounds[2] >> 1;
      centerY = bounds[1] + bounds[3] >> 1;
  }

  private boolean facingFlag() { if (facingLeft) return blockedRight; return blockedLeft; }
  private static boolean isSolid(int i)  { return false; }
  private static boolean isPlayerStriking() {
      switch (Game.player.animation) { case 13: case 14: case 15: case 19: case 20: case 21: return true; default: return false; }
  }
  private static boolean isPlayerInSpecialMove() {
      switch (Game.player.animation) { case 16: case 18: case 22: case 23: return true; default: return false; }
  }

    // Animation 10 is the crouch and 12 the move down into it.
    private static final boolean isCrouchState(int anim) {
        return anim == 10 || anim == 12;
    }

  private void updatePair() {
      switch (state) {
          case 0:
              if (animation == 1) Game.pairFirst = this; else Game.pairSecond = this;
              // Both partners are switched to state 100 together, so each must have registered
              // itself in pairFirst or pairSecond beforehand.
              if (intersects(Game.player.bounds, bounds) && abs(posX - Game.player.posX) <= 24) {
                  Game.player.setMode(2);
                  Game.player.changeAnim(0);
                  hanging = true;
                  Game.pairFirst.state = 100;
                  Game.pairSecond.state = 100;
                  Game.player.posX = posX;
                  Game.player.posY = posY;
              }
              break;
          case 100:
              // A dying player (animation 9) is left to its death, which restarts the level.
              if (Game.player.state != 2 && Game.player.animation != 9) {
                  Game.player.setMode(2);
                  Game.player.changeAnim(0);
                  hanging = true;
                  Game.pairFirst.state = 100;
                  Game.pairSecond.state = 100;
              }
              // In state 100 the actor follows the player, reversing the snap made on entry.
              posX = Game.player.posX;
              posY = Game.player.posY;
              break;
      }
  }
  /**
   * Bit 0 clear scans from posX rightward, bit 1 clear scans up to posX, and with both bits set
   * the whole hitbox width minus one pixel at each side is scanned. Only the row above the hitbox
   * top is checked. Any tile above 15 there means not clear.
   */
  public final boolean isClearRange(int i) {
      int i1 = 0, i2, i3, i4, j2;
      i2 = bounds[0] + 1;
      i3 = bounds[2] - 1;
      if ((i & 1) == 0) i2 = posX;
      else if ((i & 2) == 0) i3 = posX;
      for (i4 = i2 / 12; i4 <= i3 / 12; i4++) {
          j2 = Game.tileAt(i4, bounds[1] / 12 - 1);
          if (j2 > i1) i1 = j2;
      }
      if (i1 > 15) return false;
      return true;
  }

    /**
     * Per-frame update for the player-controlled actor. Order matters: timers and cheat handling
     * first, then death and hazard checks, then scripted or demo control, then the per-animation
     * state machine, then attack, jump and air-steering input, and collision resolution last so it
     * sees this frame's final velocities.
     */
    private void updatePlayer() {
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
            Game.power = Game.maxPower;
            if (noclip) {
                velY = 0;
                velX = 0;
                if (Game.isKeyPressed(4112) || Game.isKeyHeld(4112)) {
                    facingLeft = true;
                    velX = -3072;
                    return;
                } else if (Game.isKeyPressed(8256) || Game.isKeyHeld(8256)) {
                    velX = 3072;
                    facingLeft = false;
                    return;
                } else if (Game.isKeyPressed(16388) || Game.isKeyHeld(16388)) {
                    velY = -3072;
                    return;
                } else if (Game.isKeyPressed(33024) || Game.isKeyHeld(33024)) {
                    velY = 3072;
                    return;
                } else {
                    return;
                }
            }
        }
        // Counts down by elapsed frame time rather than by one per call. It may go below zero; the
        // weapon-switch check only tests for a value of zero or less.
        if (switchCooldown > 0) switchCooldown -= Game.frameTime;
        if (inWater && liquid != null && liquid.animation == 1) onCollide(4, 1, 0, liquid);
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
        // actor is not shoved around by active objects.
        if (!stunned && animation != 9) resolveSolids();
        settle(true, true);
        // These permissions start false every frame. Only the animation branches below, or
        // tryAction, turn them back on.
        canJump = false;
        canAttack = false;
        canHighJump = false;
        // Tile value 2 on any of the three probed tiles (ground, body, head) kills outright. Value
        // 3 triggers the same onCollide hit that a liquid in animation 1 produces.
        if (2 == footTile || 2 == bodyTile || 2 == headTile) {
            forceAnim(9);
        } else if (3 == footTile || 3 == bodyTile || 3 == headTile) {
            onCollide(4, 1, 0, this);
        }
        // Demo and script modes drive the actor from their own source. They still call syncAttackEffect
        // so the attack effect sprite keeps in step with the animation.
        if (pathActive) {
            advancePath();
            syncAttackEffect(animation, frameIndex, this.frameTicks);
            return;
        } else if (waypointsActive) {
            updateWaypoint();
            syncAttackEffect(animation, frameIndex, this.frameTicks);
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
                if (jumpTicks >= 24 && velY < 0) {
                    startJump(0);
                }
                // Lands only while descending and over ground tile 15 or higher, on a rider, or
                // while hanging. Riders of kind 50 are excluded.
                if (velY > 0 && (footTile >= 15 || riding != null || hanging) && (riding == null || riding.kind != 50)) {
                    landFromAir();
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
                        settle(true, true);
                        break;
                    }
                    changeAnim(animation);
                }
                break;
            case 4:
            case 5:
                if (4 == animation && isAnimFinished()) {
                    // changeAnim overwrites playerPrevAnim. It is restored so the knockback check
                    // below can still see whether the fall came from the hit animation 8.
                    int savedAnimation = playerPrevAnim;
                    changeAnim(5);
                    playerPrevAnim = savedAnimation;
                }
                canAttack = true;
                // When falling out of the hit animation 8, a constant acceleration of 512 is
                // applied against the current horizontal motion to brake it.
                if (playerPrevAnim == 8) accelX = 512 * (velX > 0 ? -1 : 1);
                if (footTile < 15 && riding == null && !hanging) accelY = 320;
                else landFromAir();
                break;
            // Landing animations hold the actor still. Up or a forward press can cancel into a
            // jump, and other held input returns control to tryAction.
            case 6:
            case 7:
                velX = 0;
                velY = 0;
                accelY = 0;
                if (Game.isKeyPressed(16388)) changeAnim(3);
                else if (facingLeft && Game.isKeyPressed(2) || !facingLeft && Game.isKeyPressed(8)) changeAnim(2);
                if (Game.isKeyHeld(127358)) {
                    tryAction();
                } else if (isAnimFinished()) changeAnim(0);
                break;
            case 8:
                if (velX != 0) accelX = 512 * (velX > 0 ? -1 : 1);
                velY = 0;
                accelY = 0;
                if ((!onGround && riding == null && !hanging) && !stunned) startJump(0);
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
                if (frameIndex == 1 && frameTicks == 0) Game.health = 0;
                // Horizontal speed shrinks to a quarter each frame, so the body slides briefly and
                // stops. For example, 1024 becomes 256, then 64, then 16.
                velX /= 4;
                velY = 0;
                accelY = 0;
                if (isAnimFinished()) {
                    // Returns rather than breaks, so while dying no input, attack or jump handling
                    // runs.
                    flags |= 0x40;
                    Game.setScreenState(12);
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
                if (onGround) {
                    landFromAir();
                    break;
                }
            case 13:
            case 14:
            case 19:
            case 20:
                tickWait();
                canAttack = false;
                if (!inWater) pickOption();
                // Airborne attacks, and attacks while hanging, chain into a queued animation on
                // their last frame. Grounded attacks chain only if something is queued, and
                // otherwise wait for the animation to finish.
                if (!onGround && riding == null || hanging) {
                    if (frameIndex >= sprite.frameCount(animation) - 1) {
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
                    if (frameIndex >= sprite.frameCount(animation) - 1) {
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
                if (!updateSwimming()) tryAction();
                break;
            // Final animation. The game resets the player's velocity and returns, so no further
            // input is read.
            case 25:
                if (isAnimFinished()) {
                    flags |= 0x40;
                    if (!Game.finished) changeAnim(0);
                    Game.player.stopMotion();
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
            if (Game.isKeyPressed(65568)) {
                if (0 == weapon) {
                    if (2 == state) changeAnim(13);
                    else if (!onGround && riding == null) {
                        changeAnim(15);
                        velX = 0;
                        velY = 0;
                    } else if (10 == animation) {
                        if (isClearRange(3)) {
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
                    else if (!onGround && riding == null) {
                        changeAnim(21);
                        velX = 0;
                        velY = 0;
                    } else if (10 == animation) {
                        if (isClearRange(3)) {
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
            } else if (Game.isKeyPressed(1) && 10 != animation) {
                if (1 == weapon) {
                    if (onGround || riding != null || hanging) {
                        // A special move needs energy of at least the cost at this weapon's
                        // current cost level. Otherwise a one-second low-energy notice starts,
                        // unless one is already running.
                        if (Game.power >= energyCosts[costLevels[weapon]]) {
                            changeAnim(23);
                            velY = 0;
                            velX = 0;
                            Game.specialState = 0;
                        } else {
                            if (Game.lowEnergyTimer <= 0L) Game.lowEnergyTimer = 1000L;
                        }
                    }
                } else if (0 == weapon && (entityList == null || entityList[0] == null)) {
                    if (onGround || riding != null || hanging) {
                        if (Game.power >= energyCosts[costLevels[weapon]]) {
                            changeAnim(18);
                            velY = 0;
                            velX = 0;
                            Game.specialState = 0;
                        } else {
                            if (Game.lowEnergyTimer <= 0L) Game.lowEnergyTimer = 1000L;
                        }
                    }
                }
            } else if (Game.isKeyPressed(512) && switchCooldown <= 0) {
                switchRequested = 1;
                if (0 == weapon) trySwitchWeapon(1);
                else if (1 == weapon) trySwitchWeapon(0);
            }
        }
        if (canJump && 2 != state && Game.isKeyPressed(16398)) {
            // A jump from a crouch without clearance above cancels the rest of this frame's
            // update.
            if (10 == animation && !isClearRange(3)) return;
            velY = 0;
            if (Game.isKeyPressed(16388)) {
                airControl = false;
                shortJump = false;
                changeAnim(3);
                velX = 0;
                if (inWater) velY = -1792;
                else velY = -2304;
            } else if (Game.isKeyPressed(10)) {
                airControl = true;
                shortJump = false;
                changeAnim(2);
                velX = (Game.isKeyPressed(2) ? -512 : 512);
                if (inWater) velY = -1792;
                else velY = -2304;
            }
            // Facing follows the held direction. For a straight-up jump the facing is left
            // unchanged.
            if (!Game.isKeyPressed(16388)) {
                if (Game.isKeyPressed(8)) facingLeft = false;
                else facingLeft = true;
            }
            // Jumping always leaves the liquid and any ride.
            inWater = false;
            riding = null;
        }
        if (canHighJump && Game.isKeyPressed(33024)) {
            startJump(1536);
        }
        // steering while airborne
        if ((Game.isKeyPressed(12378) || Game.isKeyHeld(12378)) && 15 != animation && 21 != animation && !isPlayerInSpecialMove()
                && !onGround && riding == null && 2 != state && !inWater) {
            if (Game.isKeyPressed(4114) || Game.isKeyHeld(4114)) {
                velX = -1024;
                if (!facingLeft) {
                    facingLeft = true;
                    airControl = false;
                }
            } else if (Game.isKeyPressed(8264) || Game.isKeyHeld(8264)) {
                velX = 1024;
                if (facingLeft) {
                    facingLeft = false;
                    airControl = false;
                }
            }
        }
        // Without air control, releasing both direction keys in the air stops horizontal drift at
        // once.
        if (!onGround && !airControl && !Game.isKeyHeld(4114) && !Game.isKeyHeld(8264) && 2 != state) velX = 0;
        syncAttackEffect(animation, frameIndex, this.frameTicks);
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
            stopMotion();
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
            return speedTable[speedLevels[weapon]] * mult / 10;
        }
        if (weapon == 1) {
            return speedTableAlt[speedLevels[weapon]] * mult / 10;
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
    public static final boolean trySwitchWeapon(int weaponId) {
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
        piece.frameIndex = 0;
        piece.frameTicks = 0;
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
    public final void syncAttackEffect(int currentAnimation, int currentFrame, int currentTime) {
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
                sprite = Game.getAnimation(animIds[0]);
                flags &= ~0x40;
                if (!onGround && riding == null) forceAnim(4);
                else forceAnim(0);
                spawnChild(39, 17, 3, 0, -25, 302, facingLeft);
                return;
            case 2:
                return;
            case 3:
                flags |= 0x80;
                stopMotion();
                Game.resetKeys();
                break;
            default:
                break;
        }
    }

    private void landFromAir() {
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
        if (Game.isKeyHeld(4112)) {
            if (facingLeft) {
                if (10 == animation || 12 == animation) {
                    velX = 0;
                    if (!isClearRange(1)) return false;
                }
                return startWalking();
            }
            facingLeft = true;
            turned = true;
            turnAngle = 0;
        } else if (Game.isKeyHeld(8256)) {
            if (!facingLeft) {
                if (10 == animation || 12 == animation) {
                    velX = 0;
                    if (!isClearRange(2)) return false;
                }
                return startWalking();
            }
            facingLeft = false;
            turned = true;
            turnAngle = 0;
        } else if (1 == animation && walkFrames >= 8 && animation != 0) {
            changeAnim(0);
            velX = 0;
            return true;
        }
        return handleGround();
    }

    private boolean handleGround() {
        if (!onGround && riding == null && !hanging) {
            startJump(0);
            canJump = false;
            canAttack = false;
            return false;
        }
        if (10 == animation) {
            velX = 0;
            if (Game.isKeyHeld(16388) || Game.isKeyPressed(16388)) {
                if (isClearRange(3)) changeAnim(11);
                Game.resetKeys();
            } else if ((Game.isKeyPressed(33024) || Game.isKeyHeld(33024)) && (15 == footTile || riding != null)) {
                if (riding == null || (50 != riding.kind && 33 != riding.kind && 82 != riding.kind
                        && 14 != riding.kind && 72 != riding.kind && 73 != riding.kind)) {
                    startJump(0);
                    posY += 12;
                    riding = null;
                }
            } else if (Game.isKeyHeld(4112)) {
            }
        } else if (12 == animation) {
            velX = 0;
            if (isAnimFinished()) changeAnim(10);
        } else if (11 == animation) {
            velX = 0;
            if (isAnimFinished()) changeAnim(0);
        } else if (!Game.isKeyHeld(33024) && !Game.isKeyPressed(33024)) {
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

    private boolean startWalking() {
        velY = 0;
        if (!onGround && riding == null && !hanging) {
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
     * velX. A liquid in state 105 always counts. The leftSide flag inverts the result.
     */
    public final boolean isFacingAway(boolean leftSide) {
        boolean away = false;
        switch (footTile) {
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
        if (null != liquid) {
            if (105 == liquid.state) away = true;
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
            if (!other.isPushableKind() || !intersects(other.bounds, bounds)) continue;
            if (other.platform == this) continue;
            if (posX < other.posX) bits |= 2;
            else bits |= 1;
        }
        return bits;
    }

    /**
     * Either shoves the other actor (and its passenger) by the overlap, or, when the other side is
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
                    if (other.passenger != null) {
                        other.passenger.posX += bounds[2] - other.bounds[0];
                    }
                    if (!inWater) pushing = true;
                }
            }
        } else if (posX >= other.posX) {
            if (velX <= 0) {
                if (other.blockedLeft || (blockedBits & 1) != 0) {
                    if (!touchingLeft) posX += other.bounds[2] - bounds[0];
                } else {
                    other.posX -= other.bounds[2] - bounds[0];
                    if (other.passenger != null) other.passenger.posX -= other.bounds[2] - bounds[0];
                    if (!inWater) pushing = true;
                }
            }
        }
    }

    public final void resolveSolids() {
        getHitBox();
        pushing = false;
        int largeOffset, smallOffset;
        // The ordering actors (kinds 37 and 80) are resolved first with a correction of up to
        // 1024. All other solids get at most 5 per frame, which softens pushes.
        smallOffset = 5;
        largeOffset = 1024;
        for (int i = Game.actorCount - 1; i >= 0; i--) {
            Actor s = Game.actors[i];
            if (null == s || (37 != s.kind && 80 != s.kind) || (s.flags & 0x400) != 0 || !s.active) continue;
            resolvePair(s, largeOffset);
        }
        for (int i = Game.actorCount - 1; i >= 0; i--) {
            Actor s = Game.actors[i];
            if (null == s || s == this) continue;
            if (37 == s.kind || 80 == s.kind) continue;
            if ((s.flags & 0x400) != 0 || !s.active) continue;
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
            if (velX <= 0 && onGround && !s.fixed) {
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
            if (velX >= 0 && onGround && !s.fixed) {
                if (!s.blockedLeft) {
                    if (!s.fixed) s.posX -= min(offset, s.bounds[2] - bounds[0]);
                    else if (blockedRight) posX -= min(offset, bounds[2] - s.bounds[0]);
                } else if (!touchingLeft) posX += s.bounds[2] - bounds[0];
            } else if (!blockedRight && !touchingRight) {
                if (velX < 0 && s.velX > 0 && !s.fixed) {
                    posX -= velX >> 8;
                    s.posX -= s.velX >> 8;
                } else {
                    posX += min(offset, s.bounds[2] - bounds[0]);
                }
            } else if (!s.fixed) s.posX -= min(offset, s.bounds[2] - bounds[0]);
            else if (blockedRight) posX -= min(offset, bounds[2] - s.bounds[0]);
            touchingLeft = true;
        }
        s.stopX = true;
    }

    private void updateWater() {

        getHitBox();
        // The water's top edge is the surface that type-3 code reads as Game.waterLevel.
        Game.waterLevel = bounds[1];

        // Children are resolved lazily by id on the first update; an id above 0 that findActor
        // cannot resolve would make the next line throw, so every child id must name an existing
        // actor.
        if (next == null && nextId > 0) {

            next = Game.findActor(nextId);

            next.getHitBox();

            if (next.kind == 46) {

                // A kind-46 child stores its vertical distance from this actor's top edge
                // (bounds[1]), taken once when linked.
                next.baseY = bounds[1] - next.posY;

            }

        }

        if (child2 == null && child2Id > 0) {

            child2 = Game.findActor(child2Id);

            child2.getHitBox();

            if (child2.kind == 46) {

                child2.baseY = bounds[1] - child2.posY;

            }

        }

        if (child3 == null && child3Id > 0) {

            child3 = Game.findActor(child3Id);

            child3.getHitBox();

            if (child3.kind == 46) {

                child3.baseY = bounds[1] - child3.posY;

            }

        }

        if (auxLinkId > 0 && auxLink == null) {

            auxLink = Game.findActor(auxLinkId);

        }

        if (carrierId > 0 && carrier == null) {

            carrier = Game.findActor(carrierId);

        }

        // Snapshot of baseY before the pieces below adjust it; the difference is pushed back
        // onto each child afterwards so children and their spawned actors keep their screen
        // position.
        int gab = baseY;

        if (next != null) {

            if (next.kind == 46) {

                // While a kind-46 child is in state 101 this actor is held in state 0 and extended
                // by one each frame until its top passes above the child, then the child moves to
                // 102.
                if (next.state == 101) {

                    state = 0;

                    baseY++;

                    if (bounds[1] < next.posY) {

                        next.state = 102;

                    }

                } else if (next.state == 102 && state == 0) {

                    state = 104;

                    timer = 10000;

                    // Only the first two child slots check the next slot; the third slot has no
                    // follower, so its block omits this step.
                    if (child2 != null && child2.state == 101) {

                        next.state = 104;

                        Game.removeActor(next.parent);

                        next.parent = null;

                    }

                }

            } else if (next.kind == 89 && next.state == 101) {

                if (next.mode2 == 2 && state != 103) {

                    state = 103;

                } else if (next.mode2 == 3 && state != 105) {

                    state = 105;

                }

            }

        }

        if (child2 != null) {

            if (child2.kind == 46) {

                if (child2.state == 101) {

                    state = 0;

                    baseY++;

                    if (bounds[1] < child2.posY) {

                        child2.state = 102;

                    }

                } else if (child2.state == 102 && state == 0) {

                    state = 104;

                    timer = 10000;

                    if (child3 != null && child3.state == 101) {

                        child2.state = 104;

                        Game.removeActor(child2.parent);

                        child2.parent = null;

                    }

                }

            } else if (child2.kind == 89 && child2.state == 101) {

                if (child2.mode2 == 2 && state != 103) {

                    state = 103;

                } else if (child2.mode2 == 3 && state != 105) {

                    state = 105;

                }

            }

        }

        if (child3 != null) {

            if (child3.kind == 46) {

                if (child3.state == 101) {

                    state = 0;

                    baseY++;

                    if (bounds[1] < child3.posY) {

                        child3.state = 102;

                    }

                } else if (child3.state == 102 && state == 0) {

                    state = 104;

                    timer = 10000;

                }

            }

        }

        if (gab != baseY) {

            if (next != null) {

                // Children move opposite to this actor's change, e.g. baseY rising from 4 to 6
                // moves each child's baseY and its spawned actor's posY down by 2.
                next.baseY -= baseY - gab;

                if (next.parent != null) {

                    next.parent.posY -= baseY - gab;

                }

            }

            if (child2 != null) {

                child2.baseY -= baseY - gab;

                if (child2.parent != null) {

                    child2.parent.posY -= baseY - gab;

                }

            }

            if (child3 != null) {

                child3.baseY -= baseY - gab;

                if (child3.parent != null) {

                    child3.parent.posY -= baseY - gab;

                }

            }

        }

        // A kind-65 rider is pinned 2 units below this actor's top edge every frame, plus its own
        // offset in mode2 1.
        if (auxLink != null && auxLink.kind == 65) {

            auxLink.posY = bounds[1] + 2;

            if (auxLink.mode2 == 1) {

                auxLink.posY += auxLink.baseY;

            }

            // When the player rides this rider, the player is tied to this actor and pulled to the
            // rider's top; modes 2 and 3 then start moving down (103) or up (105) from rest.
            if (riding == auxLink) {

                if (Game.player.liquid != this) {

                    Game.player.liquid = this;

                }

                Game.player.posY = auxLink.bounds[1];

                if (mode2 == 2 && state == 0) {

                    state = 103;

                } else if (mode2 == 3 && state == 0) {

                    state = 105;

                }

            }

        }

        if (carrier != null && carrier.kind == 65) {

            carrier.posY = bounds[1] + 2;

            if (carrier.mode2 == 1) {

                carrier.posY += carrier.baseY;

            }

            if (riding == carrier) {

                if (Game.player.liquid != this) {

                    Game.player.liquid = this;

                }

                Game.player.posY = carrier.bounds[1];

                if (mode2 == 2 && state == 0) {

                    state = 103;

                } else if (mode2 == 3 && state == 0) {

                    state = 105;

                }

            }

        }

        // The player starts inWater only while falling or still in state 0, at least 20 units
        // below this actor's top edge.
        if (intersects(Game.player.bounds, bounds) && Game.player.velY >= 0 && Game.player.state == 0 && Game.player.posY - bounds[1] >= 20) {

            // Animations 24, 15 and 21 are left alone so an ongoing hang or other action is not
            // restarted every frame.
            if (Game.player.state == 0 && Game.player.animation != 24 && Game.player.animation != 15 &&
                    Game.player.animation != 21) {

                Game.player.changeAnim(24);

            }

            Game.player.inWater = true;

            Game.player.liquid = this;

        }

        switch (state) {

            case 0 -> {

                timer = 5000;

                if (next != null && next.kind == 46 && next.state == 0 && bounds[1] < next.posY) {

                    next.state = 104;

                }

                if (child2 != null && child2.kind == 46 && child2.state == 0 && bounds[1] < child2.posY) {

                    child2.state = 104;

                }

                if (child3 != null && child3.kind == 46 && child3.state == 0 && bounds[1] < child3.posY) {

                    child3.state = 104;

                }

                // The return skips the rest of this update so the new state takes effect next
                // frame.
                if (Game.player.inWater && Game.player.liquid == this) {

                    if (mode2 == 2) {

                        state = 103;

                        return;

                    } else if (mode2 == 3) {

                        state = 105;

                        return;

                    }

                }

            }

            case 103 -> {

                // State 103 moves the top edge until it reaches animTick, state 105 until
                // phase; both then wait in 104.
                baseY--;

                if (bounds[1] >= animTick) {

                    state = 104;

                }

            }

            case 104 -> {

                if (mode2 == 1) {

                    // Only mode2 1 counts down in 104; other modes stay there until something else
                    // changes state.
                    tickWait();

                    if (timer <= 0) {

                        state = 106;

                        if (child3 != null && bounds[1] < child3.posY && child3.animation == 6) {

                            child3.changeAnim(9);

                            Game.removeActor(child3.parent);

                            child3.parent = null;

                        }

                        if (child2 != null && bounds[1] < child2.posY && child2.animation == 6) {

                            child2.changeAnim(9);

                            Game.removeActor(child2.parent);

                            child2.parent = null;

                        }

                        if (next != null && bounds[1] < next.posY && next.animation == 6) {

                            next.changeAnim(9);

                            Game.removeActor(next.parent);

                            next.parent = null;

                        }

                    }

                }

            }

            case 105 -> {

                baseY++;

                if (bounds[1] <= phase) {

                    state = 104;

                }

            }

            case 106 -> {

                baseY--;

                if (child2 != null) {

                    if (bounds[1] > child2.posY) {

                        child2.state = 0;

                        child2.changeAnim(5);

                    } else if (child2.animation == 9 && child2.isAnimFinished()) {

                        child2.changeAnim(10);

                    }

                    // While retracting, each child's stored offset follows the moving top edge.
                    child2.baseY = bounds[1] - child2.posY;

                }

                if (child3 != null) {

                    if (bounds[1] > child3.posY) {

                        child3.state = 0;

                        child3.changeAnim(5);

                    } else if (child3.animation == 9 && child3.isAnimFinished()) {

                        child3.changeAnim(10);

                    }

                    child3.baseY = bounds[1] - child3.posY;

                }

                if (next != null) {

                    if (bounds[1] > next.posY) {

                        next.state = 0;

                        next.changeAnim(5);

                    } else if (next.animation == 9 && next.isAnimFinished()) {

                        next.changeAnim(10);

                    }

                    next.baseY = bounds[1] - next.posY;

                }

                // State 106 retracts until the height is back to anchorX, then returns to rest.
                if (bounds[3] - bounds[1] <= anchorX) {

                    state = 0;

                }

            }

            default -> {
            }

        }

    }

    private void updateValve() {

        switch (state) {

            case 104 -> {

                if (animation == 6 || animation == 5) {

                    changeAnim(9);

                } else if (animation == 9 && isAnimFinished()) {

                    changeAnim(10);

                }

            }

            case 0 -> {

                // Entry fires only from resting animation 5, so a piece is spawned once per entry
                // rather than every frame of contact.
                if (isHitByAny(bounds) && animation == 5) {

                    state = 101;

                    changeAnim(6);

                    Actor piece = spawnChild(46, 34, 7, 0,
                            baseY, 3, false);

                    // The spawned piece remembers this actor's Y as its base height and starts in
                    // state 103.
                    piece.anchorX = posY;

                    piece.state = 103;

                    setParent(piece);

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
        if ((footTile == 18 || footTile == 19)) {

            velY = velX >> 1;

        } else if ((footTile == 21 || footTile == 20)) {

            // The minus binds before the shift, so this is (-velX) >> 1; for odd negative values
            // the arithmetic shift rounds toward negative infinity.
            velY = -velX >> 1;

        } else if (footTile == 16) {

            velY = velX;

        } else if (footTile == 17) {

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

        if (!isPlayerStriking() && !isPlayerInSpecialMove() &&
                animation != 25 && lastShift >= 12) {

            changeAnim(0);

        }

        // The flight drifts with an auto-scroll zone's step (lastShift, in pixels, shifted into 8-bit
        // fixed point); 2048 is 8 pixels in that scale, so left/right add or subtract 8 pixels per frame.
        int speed = lastShift << 8;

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

                // With animation 25 pressing up returns the player to the respawn point (the checkpoint
                // the combat item recorded) instead of moving.
                if (animation == 25) {

                    Game.player.posX = Game.respawnPoint.posX;

                    Game.player.posY = Game.respawnPoint.posY;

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

    private boolean updateSwimming() {

        canMove = canJump = true;

        if (inWater && liquid != null) {

            changeAnim(24);

            // Climbing starts once the actor hangs at least 6 units below the target's top; until
            // then the actor is held 20 units below it.
            if (bounds[1] >= liquid.bounds[1] + 6) {

                climbing = true;

            } else if (!climbing) {

                posY = liquid.bounds[1] + 20;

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
                if (bounds[1] < liquid.bounds[1]) {

                    climbing = false;

                    posY = liquid.bounds[1] + 30;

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

    // Held direction keys, not velocity: a forced scroll moves the player without any input.
    private static final boolean isMovingLeft() {
        return Game.isKeyHeld(4112);
    }

    private static final boolean isMovingRight() {
        return Game.isKeyHeld(8256);
    }

    private void updateZone() {

        // Scroll mode 3 keeps the player at least 33 units below the camera top within the active
        // zone; mode 2 clamps X to the zone's sides.
        if (Game.activeZone == this && Game.levelTypes[Game.level] == 3) {

            if (Game.player.posY -  33  <= Game.viewBounds[1]) {

                Game.player.posY = Game.viewBounds[1] + 33;

            } else if (Game.player.bounds[3] > bounds[3]) {

                Game.player.posY = Game.viewBounds[3];

            }

        }

        if (Game.activeZone == this && Game.levelTypes[Game.level] == 2) {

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

        if (cooldown != -1 && target2 == null) {

            setRider(Game.findActor(cooldown));

            // Flag 0x200 on the linked actor is copied to this one when the link is made.
            if (target2 != null && (target2.flags & 0x200) != 0) {

                flags |=  0x200;

            }

        }

        switch (state) {

            case 3 -> {

                // A kind-52 linked actor is set to 103 and dropped before the link is cleared, so
                // it is not left attached to a reset actor.
                if (target2 != null && target2.kind == 52) {

                    target2.setState(103);

                    target2.settle(true, true);

                    setRider(null);

                }

                reset(true);

                if (uid < 0) {

                    remove();

                }

                return;

            }

            case 0 -> {

                int type = subType();

                if (target2 == null && type == 2) {

                    spawnHeld(towardPlayerX(2), 4);

                }

                // Subtype picks the attack pattern when the player enters the trigger area;
                // subtype 10 instead starts when the camera reaches it.
                if (intersects(Game.player.bounds, boxBounds)) {

                    switch (type) {

                        case 0 -> setState(101);

                        case 2 -> setState(112);

                        case 3 -> setState(116);

                        case 6 -> {

                            setState(138);

                            savedX = posX;

                            savedY = posY;

                            // Sweep direction 2 moves left, 1 moves right; flag 0x10 stays set for
                            // the length of the sweep.
                            travelDir = facingLeft ? 2 : 1;

                            flags |= 0x10;

                        }

                        default -> {
                        }

                    }

                } else if (type == 10 && intersects(Game.viewBounds, boxBounds)) {

                    setState(132);

                }

            }

            case 2 -> {

                tickWait();

                if (isAnimFinished()) {

                    int type;

                    switch (type = subType()) {

                        case 0 -> setState(101);

                        case 2 -> setState(112);

                        case 3 -> setState(116);

                        case 6 -> {

                            savedX = posX;

                            savedY = posY;

                            setState(138);

                        }

                        default -> {
                        }

                    }

                }

            }

            case 138, 139 -> {

                tickWait();

                if (state == 138) {

                    layoutScreenBox(flyerAttackBox);

                    if (intersects(Game.player.bounds, screenBox)) {

                        setState(139);

                    }

                } else if (state == 139 && isAnimFinished()) {

                    setState(138);

                }

                velX = travelDir == 1 ? 512 : -512;

                // Vertical position is a sine wave of the horizontal distance travelled from the
                // anchor, scaled by 10 and shifted right by 8, so the sine result is read as 8-bit
                // fixed point.
                posY = savedY + (Game.sin(2 * (savedX - posX)) *  10 >> 8);

                // The sweep ends when the actor leaves the active zone, clearing flag 0x10 and
                // resetting without removal.
                if (!intersects(Game.activeZone.bounds, bounds)) {

                    flags &= ~0x10;

                    reset(false);

                    return;

                }

            }

            case 200 -> {

                tickWait();

                if (timer <= 0) {

                    setState(102);

                }

            }

            case 101 -> {

                facePlayer();

                // The target sits 3840 fixed units (15 pixels) above the player's origin; velocity
                // is then that offset scaled to length 512, e.g. an offset of (1024, 0) at
                // playerDistance 1024 gives velX 512, velY 0.
                playerDistance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - 3840 - fixedY);

                // A zero playerDistance would divide by zero, so both components fall back to 0 when the
                // actor already sits on the target point.
                velX = playerDistance == 0 ? 0 : (Game.player.fixedX - fixedX) * 512 / playerDistance;

                velY = playerDistance == 0 ? 0 : (Game.player.fixedY - 3840 - fixedY) * 512 / playerDistance;

                layoutScreenBox(flyerAttackBox);

                if (intersects(Game.player.bounds, screenBox)) {

                    setState(200);

                }

            }

            case 102 -> {

                if (isAnimFinished()) {

                    setState(103);

                }

            }

            case 103 -> {

                tickWait();

                if (timer <= 0) {

                    setState(101);

                }

            }

            case 112 -> {

                // Here the aim point is 15360 fixed units (60 pixels) above the player; unlike
                // state 101 the divisions below are only reached when playerDistance > 512, so no zero
                // check is needed.
                playerDistance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - 15360 - fixedY);

                // Within 512 of the target the actor stops; when the player is airborne and riding
                // nothing it flies straight in its facing direction.
                if (playerDistance > 512) {

                    if (!Game.player.onGround && riding == null) {

                        velX = dirFacing(512);

                        velY = 0;

                    } else {

                        velX = (Game.player.fixedX - fixedX) * 512 / playerDistance;

                        velY = (Game.player.fixedY - 15360 - fixedY) * 512 / playerDistance;

                    }

                    clampSpeed(velX);

                } else {

                    stopMotion();

                }

                tickIdle();

                if (target2 == null) {

                    spawnHeld(towardPlayerX(2), 4);

                }

                // The attack starts only when close and the animation cycle timer has run out.
                if (playerDistance <= 768 && cooldown3 <= 0) {

                    setState(113);

                }

            }

            case 111 -> {

                playerDistance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - 15360 - fixedY);

                if (playerDistance > 512) {

                    velX = (Game.player.fixedX - fixedX) * 512 / playerDistance;

                    velY = (Game.player.fixedY - 15360 - fixedY) * 512 / playerDistance;

                    clampSpeed(velX);

                } else {

                    stopMotion();

                }

                tickWait();

                if (timer <= 0 && target2 == null) {

                    setState(112);

                }

            }

            case 113 -> {

                tickWait();

                if (timer <= 0) {

                    setState(114);

                }

            }

            case 114 -> {

                if (isAnimFinished()) {

                    setState(115);

                }

            }

            case 115 -> {

                tickWait();

                if (timer <= 0) {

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

                tickWait();

                tickIdle();

                if (timer <= 0) {

                    setState(120);

                }

            }

            case 120 -> {

                tickIdle();

                if (cooldown3 <= 0) {

                    setState(121);

                }

            }

            case 121 -> {

                tickWait();

                if (timer <= 0) {

                    // triggered ensures only one marker per actor even though this branch runs
                    // every frame until the animation ends.
                    if (!triggered) {

                        fireStraightShot();

                        triggered = true;

                    }

                    if (isAnimFinished()) {

                        setState(122);

                    }

                }

            }

            case 122 -> {

                tickWait();

                if (timer <= 0) {

                    setState(123);

                }

            }

            case 123 -> {

                if (!intersects(Game.viewBounds, bounds)) {

                    Game.removeActor(this);

                }

                return;

            }

            case 125 -> {

                tickWait();

                if (timer <= 0) {

                    setState(126);

                }

            }

            case 126 -> {

                if (isAnimFinished()) {

                    setState(127);

                }

            }

            case 127 -> {

                tickWait();

                if (timer <= 0) {

                    setState(128);

                }

            }

            case 128 -> {

                if (!intersects(Game.viewBounds, bounds)) {

                    Game.removeActor(this);

                    return;

                }

            }

            case 129 -> {

                tickWait();

                tickIdle();

                if (timer <= 0) {

                    setState(130);

                }

            }

            case 130 -> {

                tickIdle();

                if (cooldown3 <= 0) {

                    setState(131);

                }

            }

            case 131 -> {

                // Removal also happens 12 units past the left, top or bottom screen edge even if
                // the camera box still overlaps.
                if (!intersects(Game.viewBounds, bounds) || posX < -12 || posY < -12 || posY > Game.screenHeight + 12) {

                    Game.removeActor(this);

                    return;

                }

            }

            case 132 -> {

                tickWait();

                if (timer <= 0) {

                    setState(133);

                }

            }

            case 133 -> {

                // Removal waits until both this actor and its linked actor are off camera.
                if (!intersects(Game.viewBounds, bounds) && (target2 == null || (target2 != null &&

                        !intersects(Game.viewBounds, target2.bounds)))) {

                    if (target2 != null) {

                        Game.removeActor(target2);

                        setRider(null);

                    }

                    reset(false);

                    return;

                }

            }

            case 135 -> {

                tickWait();

                velX = travelDir == 1 ? 768 : -768;

                // Same wave as state 138 but measured from the camera edge the actor starts on
                // (left edge when sweeping right) with amplitude 30.
                posY = savedY + (Game.sin(2 * (Game.viewBounds[travelDir == 1 ? 0 : 2] - posX)) * 30 >> 8);

                if (timer <= 0 && !intersects(Game.viewBounds, bounds)) {

                    Game.removeActor(this);

                    return;

                }

            }

            default -> {
            }

        }

        if (updateRespawn()) {

            return;

        }

        int currentType;

        // In scroll mode 3 these subtypes are flagged while no actor is locked.
        if (3 == Game.levelTypes[Game.level] && ((currentType = subType()) >= 11 || currentType == 10 && state == 133
                || currentType == 5 || currentType == 6) && activeBoss == null) {

            flagged = true;

        }

        if (target2 != null) {

            if (target2.kind == 16 && target2.state == 101) {

                placeRelative(target2, 2, 4);

            } else if (target2.kind == 52) {

                placeRelative(target2, 2, 13);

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
                && !isTouchedByPlayerAttack() ||

                3 == Game.levelTypes[Game.level] && subType() != 10 && intersects(Game.player.bounds, bounds)) {

            Game.player.onCollide(4, lookupStat(1), 0, this);

        }

        if (uid < 0) {

            if (target2 != null && !target2.hasStepped) {

                target2.release();

            }

        }

    }

    private void remove() {

        // The lastSpawned is stored in a static field, so it stays set after this actor is removed.
        lastSpawned = Game.findHolder(this);

        if (lastSpawned != null) {

            lastSpawned.target2 = null;

            if (target2 != null) {

                target2.flags &=  ~0x100;

            }

        }

        Game.removeActor(this);

    }

    // The holder marks what it carries with 0x100. Letting go drops only that mark; the holder
    // keeps its link, so it does not spawn a new item.
    public final void release() {
        flags &= ~0x100;
    }

    private void updateMoveAi() {

        if (cooldown != -1 && target2 == null) {

            setRider(Game.findActor(cooldown));

            if (target2 != null && (target2.flags & 0x200) != 0) {

                flags |= 0x200;

            }

            // Flag 0x20 marks the linked actor as carried; it is cleared again when the link is
            // dropped in state 3.
            if (target2 != null) {

                target2.flags |= 0x20;

            }

        }

        switch (state) {

            case 3 -> {

                if (target2 != null) {

                    if (target2.kind == 52) {

                        target2.flags &= ~0x20;

                        target2.setState(103);

                        target2.settle(true, true);

                        setRider(null);

                    } else if (target2.kind == 16) {

                        throwHeld(0, 0);

                    }

                }

                reset(true);

                return;

            }

            case 0 -> {

                    if (target2 == null) {

                        spawnHeld(towardPlayerX(3), -23);

                    }

                    int type = subType();

                    if (intersects(Game.player.bounds, boxBounds)) {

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

                            case 1 -> setState(target2 != null ? 105 : 107);

                            case 2 -> setState(108);

                            default -> {
                            }

                        }

                    }

            }

            case 2 -> {

                tickWait();

                if (isAnimFinished()) {

                    int type;

                    switch (type = subType()) {

                        case 0 -> setState(101);

                        case 1 -> setState(target2 != null ? 105 : 107);

                        case 2 -> setState(108);

                        default -> {
                        }

                    }

                }

            }

            case 108 -> {

                velX = triggered ? -512 : 512;

                if (blockedLeft || blockedRight) {

                    setState(109);

                }

            }

            case 106 -> {

                if (isAnimFinished()) {

                    // cooldown3 holds the horizontal launch speed set in state 105 before this
                    // state.
                    throwHeld(cooldown3, -2048);

                    setState(107);

                }

            }

            case 107 -> {

                faceAwayFromPlayer();

                tickWait();

                if (target2 == null && timer <= 0) {

                    spawnHeld(towardPlayerX(3), -23);

                    setState(105);

                }

            }

            case 105 -> {

                if (target2 == null) {

                    spawnHeld(towardPlayerX(3), -23);

                }

                faceAwayFromPlayer();

                int x = this.fixedX + (dirFacing(3) << 8);

               // Heights are negated for both points so the intercept math works with y growing
               // upward; -fixedY - -5888 is the launch point 5888 fixed units (23 pixels at 256
               // per pixel) above this actor.
               int intercept = solveVelocityX(x , -fixedY - -5888, Game.player.fixedX, -Game.player.fixedY, 2048, -512);

                if (target2 != null && target2.kind == 16 && target2.state == 101 && intercept != 0) {

                    // Too far (over 1280) the actor steps toward the player; too near (under 512)
                    // it backs away until timer runs out; otherwise it launches at the
                    // computed intercept.
                    if (abs(intercept) > 1280) {

                        velX = towardPlayerX(256);

                        changeAnim(10);

                    } else if (abs(intercept) < 512) {

                        velX = -towardPlayerX(256);

                        changeAnim(11);

                        tickWait();

                        if (timer <= 0) {

                            // The launch speed falls back to a fixed 512 toward the facing side
                            // when backing away times out.
                            cooldown3 = facingLeft ? -512 : 512;

                            if (target2 != null && target2.kind == 16 && target2.state == 101) {

                                setState(106);

                            }

                        }

                    } else {

                        cooldown3 = intercept;

                        setState(106);

                    }

                }

            }

            case 101 -> {

                velX = dirFacing(512);

                clampSpeed(512);

                layoutScreenBox(nearSeek);

                if (intersects(Game.player.bounds, screenBox)) {

                    setState(102);

                }

            }

            case 102 -> {

                if (isAnimFinished()) {

                    changeAnim(12);

                }

                tickWait();

                if (timer <= 0) {

                    setState(103);

                }

            }

            case 103 -> {

                tickWait();

                if (timer <= 0) {

                    setState(104);

                }

            }

            case 104 -> {

                tickWait();

                if (timer <= 0) {

                    setState(101);

                }

            }

            default -> {
            }

        }

        if (updateRespawn()) {

            return;

        }

        if (velX != 0) {

            resolveCollisions();

        }

        if (target2 != null) {

            if (target2.kind == 16 && target2.state == 101) {

                placeRelative(target2, 3, -23);

            } else if (target2.kind == 52) {

                placeRelative(target2, 3, -18);

            }

        }

        // Gravity-style settling applies while airborne or when moving with mode 1; grounded
        // actors settle without it.
        if (state != 0 && flagBit() == 1) {

            applyGroundPhysics(true);

        } else if (onGround) {

            applyGroundPhysics(false);

        } else {

            applyGroundPhysics(true);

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

            Game.player.onCollide(4, lookupStat(1), 0, this);

        }

    }

    private void updateLinkedSpawn(int range)
    {
        if (Game.levelTypes[Game.level] == 2)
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
                    (spawned = spawnChild(21, 16, 14, 0, offsetY, 100, false)).mode2 = 2;
                    spawned.baseY = spawned.posY - Game.cameraY;
                    setRider(spawned);
                }
            }
        }
    }
    private void updateChaser()
    {
        updateLinkedSpawn(320);
        switch (state)
        {
        case 0:
            if (intersects(Game.player.bounds, boxBounds))
            {
                setState(101);
                actionTimer = 81;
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
            // Before resetting, the link is dropped. From mode2 4 up the actor stays as an
            // inactive shell in state 5 for 5000 time units with flag 0x400 cleared and 0x80 set,
            // then rearms in state 0.
            setRider(null);
            if (mode2 >= 4)
            {
                state = 5;
                flags &= ~0x400;
                flags |= 0x80;
                timer = 5000;
            }
            reset(true);
            return;

        case 5:
            if (mode2 >= 4)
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
            facePlayerIfFar(256);
            velX = stepTowardPlayerX(256);
            if (mode2 >= 4)
            {
                velX <<= 1;
            }
            // Horizontal chase is clamped to one of two shared range tables picked by subtype.
            layoutScreenBox(subType() == 1 ? speedTableAlt : speedTable);
            if (intersects(Game.player.bounds, screenBox))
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
        // From mode2 4 up the hurt handling is skipped entirely, so such jumpers cannot be damaged
        // through this path.
        if (mode2 < 4 && updateRespawn())
        {
            return;
        }
        if (state != 0)
        {
            cooldown3 -= Game.frameTime;
            if (target2 != null && cooldown3 < 0)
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
        if (mode2 < 4 || state != 0)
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
        if ((mode2 < 4 || state != 0) && !attackNow() && intersects(Game.player.bounds, hitBounds))
        {
            Game.player.onCollide(4, lookupStat(1), 0, this);
        }
    }
    private void updateEnemyShot()
    {
        if (isAnimFinished())
        {
            Game.removeActor(this);
            return;
        }
        if (intersects(bounds, Game.player.bounds))
        {
            Game.player.onCollide(4, lookupStat(1), 0, this);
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
            Game.player.onCollide(4, lookupStat(1), 0, this);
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
                        other.takeHit(300);
                    }
                } else
                if (other.kind == 73 && !other.immune && other.variant == 0 && intersects(other.bounds, bounds))
                {
                    other.facingLeft = other.posX < posX;
                    other.setState(105);
                } else
                if (other.kind == 79 && intersects(other.bounds, bounds))
                {
                    other.hitBlocksAlong(bounds, false, 79);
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
            if (!intersects(Game.player.bounds, boxBounds) && !containsRect(boxBounds, Game.player.bounds))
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
            settle(true, true);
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
                    animTick = 1;
                }
                if (onGround)
                {
                    snapToFloor();
                    if (animTick == 1)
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
            settle(true, true);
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
                        facePlayerIfFar(600);
                        velX = towardPlayerX(600);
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
            settle(true, true);
            break;

        case 103:
            settle(true, true);
            if (dying)
            {
                tickIdle();
                if (cooldown3 <= 0)
                {
                    velX = 0;
                }
                if (footTile <= 1)
                {
                    accelY = 320;
                } else
                {
                    velY = 0;
                }
                // blink a few times before the final effect
                if (lowerLimit < 3)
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
                    lowerLimit++;
                    break;
                }
                spawnChild(-40, 3, 3, 0, 0, 302, false);
                lastSpawned.setMode(3);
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
            facePlayer();
            velX = stepTowardPlayerX(180);
            settle(true, false);
            if (footTile <= 1)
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
            // distance is reused here as the distance to the player in whole units: the fixed
            // coordinates carry 8 fractional bits. Under 38 units the shot timer runs, and a shot
            // is fired only while standing.
            distance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - fixedY) >> 8;
            if (distance < 38)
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
            if ((velX > 0 && footRightTile < 24 && footRightTile != 15 || velX < 0 && footLeftTile < 24 && footLeftTile != 15 || footTile < 24 && footTile != 15
                    || velX > 0 && tileBelowRight < 24 && tileBelowRight != 15 && tileBelowRight > 1 || velX < 0 && tileBelowLeft < 24 && tileBelowLeft != 15 && tileBelowLeft > 1) && headTile > 1)
            {
                setState(107);
            }
            break;

        case 106:
            if (timer > 0)
            {
                tickWait();
            }
            facePlayer();
            velX = stepTowardPlayerX(180);
            settle(true, true);
            resolveCollisions();
            if (footTile <= 1)
            {
                accelY = 320;
            }
            if (footRightTile < 24 && footRightTile != 15 || footLeftTile < 24 && footLeftTile != 15 || footTile < 24 && footTile != 15 || timer > 0)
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
            settle(true, true);
            if (isAnimFinished())
            {
                timer = 2048;
                spawnChild(-37, 17, 33, (facingLeft ? -1 : 1) * 10, 0, 302, false);
                setState(105);
            }
            break;

        case 110:
            settle(true, true);
            facePlayer();
            velX = stepTowardPlayerX(180);
            if (velX < 0 && tileBelowLeft > 1 || velX > 0 && tileBelowRight > 1 || velX < 0 && tileLeft() <= 1 || velX > 0 && tileRight() <= 1)
            {
                velX = 0;
            }
            // Same distance reuse, horizontal only. Variant 3 grabs its rope within 100 units, and
            // variant 2 drops on a player less than 9 units away who is below it.
            distance = abs(Game.player.fixedX - fixedX) >> 8;
            if (variant == 3)
            {
                if (distance < 100)
                {
                    setState(115);
                }
                break;
            }
            if (variant == 2 && distance < 9 && Game.player.fixedY > fixedY)
            {
                setState(111);
            }
            break;

        case 111:
            accelY = 320;
            if (animTick == 0 && isAnimFinished())
            {
                animTick = 1;
                changeAnim(5);
            }
            settle(true, true);
            tickWait();
            if (timer <= 0 && footTile >= 16)
            {
                setState(102);
            }
            break;

        case 112:
            if (animTick == 0 && isAnimFinished())
            {
                animTick = 1;
                changeAnim(5);
            }
            settle(true, true);
            // settle sets hitCeiling when a solid tile above pushes the head back down: the ceiling.
            if (hitCeiling)
            {
                setState(113);
            }
            break;

        case 113:
            settle(true, false);
            if (isAnimFinished())
            {
                setState(110);
            }
            break;

        case 114:
            {
                // swing around the pivot point on the rope
                updateSwing();
                computeBounds();
                int radius = Math.abs(baseY);
                // Bob position on a circle around the pivot: the angle is the high 16 bits of
                // timer, and sin/cos results carry 8 fractional bits, hence the >> 8 after
                // multiplying by radius. The half-height term puts the bounds centre, not the top,
                // on the circle.
                int targetY = ((anchorX << 8) + radius * Game.sin(timer >> 16) >> 8) + (bounds[3] - bounds[1] >> 1);
                int targetX = (phase << 8) + radius * Game.cos(timer >> 16) >> 8;
                // Velocity is the full gap to the target shifted into velocity units, so
                // applyVelocity lands the actor on the circle point this frame instead of easing
                // towards it.
                velY = targetY - posY << 8;
                velX = targetX - posX << 8;
                // The reach area spans the rope from the pivot side down to the feet and 132 units
                // to either side. That is the full 132-wide screen, so the swinger notices the
                // player anywhere across the view.
                screenBox[3] = bounds[3];
                screenBox[1] = bounds[1] - hitsTaken;
                screenBox[0] = bounds[0] - Game.VIEW_W;
                screenBox[2] = bounds[2] + Game.VIEW_W;
                break;
            }

        case 115:
            {
                if (animTick == 0 && isAnimFinished())
                {
                    animTick = 1;
                    changeAnim(11);
                }
                computeBounds();
                // The rope goes taut once the bounds centre is more than hitsTaken below the
                // pivot. The overshoot is then taken off posY, so the swing always starts at
                // exactly hitsTaken.
                if ((bounds[3] + bounds[1] >> 1) - anchorX > hitsTaken)
                {
                    baseY = hitsTaken;
                    posY -= (bounds[3] + bounds[1] >> 1) - anchorX - hitsTaken;
                    velY = 0;
                    // screenBox is built only on the first taut frame. The swing state rewrites
                    // it every frame, and it is set back to null when the rope is let go.
                    if (screenBox == null)
                    {
                        screenBox = new int[4];
                        computeBounds();
                        screenBox[3] = bounds[3];
                        screenBox[1] = bounds[1] - hitsTaken;
                        screenBox[0] = bounds[0] - Game.VIEW_W;
                        screenBox[2] = bounds[2] + Game.VIEW_W;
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
        if (updateRespawn())
        {
            return;
        }
        applyVelocity();
        if (variant == 3)
        {
            // Touching the player with the body, or with the rope line from pivot (phase, anchorX)
            // to the body centre, drops the actor off the rope. It then carries on as variant 1 in
            // the falling state 2.
            if ((state == 114 || state == 115) && (intersects(bounds, Game.player.hitBounds) || crossesBox(phase, anchorX, posX, bounds[3] + bounds[1] >> 1, Game.player.hitBounds)))
            {
                pathPoints = null;
                screenBox = null;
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
                posX += fixedX - Game.player.fixedX > 0 ? 1 : -1;
                settle(true, true);
                resolveCollisions();
                checkStruckByPlayer(false);
            } else
            {
                cooldown3 = 400;
                velX = -towardPlayerX(500);
            }
        }
        if (state != 3 && state != 103 && state != 102 && intersects(bounds, Game.player.bounds))
        {
            Game.player.onCollide(4, lookupStat(1), 0, this);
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
            // stays in the actor list and leaves activeBoss untouched.
            if (kind == 100 && badge != null)
            {
                badge.posX = posX;
                badge.posY = posY;
                badge.fallUntilLanded();
                badge = null;
            }
            if (kind != 83)
            {
                activeBoss = null;
                Game.onBossCleared();
            }
            if (kind != 83)
            {
                Game.removeActor(this);
            }
            Game.finishTransition();
        } else
        if (Game.transitionTick >= transitionDelay)
        {
            // The sequence starts once transitionTick reaches transitionDelay and lasts introLength +
            // outroLength ticks. Then -3 is stored, and the increment below makes it -2, which
            // runs the clean-up branch on the next frame.
            if (Game.transitionTick < transitionDelay + introLength + outroLength)
            {
                if (Game.shakeTime <= 0)
                {
                    Game.startShake(8);
                }
                Game.graphics.setColor(0);
                Game.fillRect(0, 0, Game.VIEW_W, Game.VIEW_H);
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
                    lastSpawned.flags |= 0x1000;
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
        lastSpawned.posX = Game.randomRange(bounds[0], bounds[2]);
        lastSpawned.posY = Game.randomRange(bounds[1], bounds[3]);
        lastSpawned.flags |= 0x1000;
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
        // Bar width is barCounter*40/40, so barCounter maps one-to-one to pixels and must stay within
        // 0..40 to fit the 42-wide frame.
        Game.fillRect(1 + (Game.player.bounds[0] - Game.cameraX), ((Game.player.bounds[1] - Game.cameraY) - 19) + 8, (barCounter * 40) / 40, 4);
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
            if (lookupStat(2) > 0)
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
                // Sweeping out (107) turns the end point about the actor from 0 to lookupStat(3)
                // degrees as timer counts down from lookupStat(1); 109 turns it back. The beam
                // keeps its length. lookupStat(1) must not be 0.
                i = (lookupStat(3) * (lookupStat(1) - timer)) / lookupStat(1);
            } else
            {
                i = (lookupStat(3) * timer) / lookupStat(1);
            }
            // With carrying on, the end point is traced against tiles every frame. Player contact
            // anywhere along the line deals damage, and a marker effect is kept at the tip. The
            // marker is removed once carrying stops.
            rotatePoint(posX, posY, angle, baseY, i, outPoint);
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
            slideAlongGrid(posX, posY, savedX, savedY, outPoint);
            savedX = outPoint[0];
            savedY = outPoint[1];
            if (crossesBox(posX, posY, savedX, savedY, Game.player.bounds))
            {
                Game.player.onCollide(4, lookupStat(0), 0, this);
            }
            if (carrier == null)
            {
                spawnChild(39, 17, 13, 0, 0, 302, false);
                carrier = lastSpawned;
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
                // Subtype 0 hovers where it stands: a knock-back ends here.
                stopMotion();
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
                    travelDir = facingLeft ? 1 : 2;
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
            viewDistance = 10;
            return;

        case 102: 
            if (isAnimFinished())
            {
                spawnDebris(896, -128);
                setState(104);
            }
            break;

        case 103: 
            distance = Game.distance(Game.player.centerX - posX, Game.player.centerY - posY);
            // Flies straight at the player's anchor point at speed 128. The distance is kept in
            // distance, and a zero distance is guarded so there is no division by zero.
            velX = distance != 0 ? ((Game.player.centerX - posX) * 128) / distance : 0;
            velY = distance != 0 ? ((Game.player.centerY - posY) * 128) / distance : 0;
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
            velX = travelDir != 1 ? 256 : -256;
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
        // resetState() puts a respawning kind 13 into state 5; only updateRespawn() brings it back.
        if (updateRespawn())
        {
            return;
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
            checkStruckByPlayer(false);
        }
        if (intersects(Game.player.bounds, hitBounds) || intersects(Game.player.bounds, bounds))
        {
            Game.player.onCollide(4, lookupStat(1), 0, this);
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
        // cooldown3, set by the spawner.
        if (approachZero(velX, angle))
        {
            velX = 0;
        } else
        {
            accelX = angle;
        }
        if (approachZero(velY, baseY))
        {
            velY = 0;
        } else
        {
            accelY = baseY;
        }
        if (intersects(Game.player.bounds, bounds))
        {
            Game.player.onCollide(4, cooldown3, 0, this);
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
            lastSpawned.posX = ((bounds[0] + bounds[2]) >> 1) + ((corner / 2 != 1) ? ((corner % 2 << 1) - 1) * ((bounds[0] - bounds[2]) >> 1) : 0);
            lastSpawned.posY = ((bounds[1] + bounds[3]) >> 1) + ((corner / 2 != 0) ? ((corner % 2 << 1) - 1) * ((bounds[1] - bounds[3]) >> 1) : 0);
            lastSpawned.velX = (corner / 2 == 1 ? 0 : (corner % 2 << 1) - 1) * -i;
            lastSpawned.velY = (corner / 2 == 0 ? 0 : (corner % 2 << 1) - 1) * -i;
            lastSpawned.angle = (corner / 2 == 1 ? 0 : (corner % 2 << 1) - 1) * -j;
            lastSpawned.baseY = (corner / 2 == 0 ? 0 : (corner % 2 << 1) - 1) * -j;
            lastSpawned.cooldown3 = lookupStat(2);
        }

    }

    /**
     * Per-frame update for a waterActor-aware walker. Order matters: the waterActor probe runs before
     * tickMotion so onGround is already set, the state switch runs before movement, and
     * updateRiders runs last so riders follow this actor's final bounds.
     */
    private void updatePlatform() {
        // look for water (kind 42) directly beneath this actor
        if (state != 5 && state != 6 && state != 7 || waterActor == null) {
            onWater = false;
            waterActor = null;
            for (int i = 0; i < Game.actorCount; i++) {
                Actor other;
                if ((other = Game.actors[i]) != null && other.kind == 42) {
                    scratchBounds[0] = other.bounds[0];
                    scratchBounds[2] = other.bounds[2];
                    // The probe box is the waterActor's bounds raised 2 pixels at the top, so an
                    // actor standing just above the waterActor still counts as touching it.
                    scratchBounds[1] = other.bounds[1] - 2;
                    scratchBounds[3] = other.bounds[3];
                    if (intersects(bounds, scratchBounds)) {
                        onWater = true;
                        waterActor = other;
                        onGround = true;
                        // Only the first kind-42 actor found in Game.actors becomes the waterActor.
                        break;
                    }
                }
            }
        }
        tickMotion(440);
        // Treat a null firstLink as belonging to the current room; the check at the end removes
        // the actor once firstLink no longer equals Game.activeZone.
        if (firstLink == null) {
            firstLink = Game.activeZone;
        }
        tickIdle();
        switch (state) {
            case 0:
                if (intersects(Game.player.bounds, boxBounds)) {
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
                    stopMotion();
                    // Only animation 2 goes on to the landed state 104. Any other animation
                    // returns to the chase state 101.
                    if (animation != 2) {
                        setState(101);
                        break;
                    }
                    setState(104);
                }
                break;
            case 2:
                tickWait();
                if (isAnimFinished()) {
                    if (animation != 2 && animation != 3) {
                        setState(101);
                        break;
                    }
                    // After the animation ends, animations 2 and 3 settle into the carrier (105)
                    // or the ground (104); any other animation resumes chasing.
                    setState(onWater ? 105 : 104);
                }
                break;
            case 3:
                // States 3 and 107 are terminal. They drop any passenger and clear the shared
                // riding before destroy, so no other actor keeps a reference to this one.
                if (passenger != null) {
                    passenger.platform = null;
                    passenger = null;
                }
                if (riding == this) {
                    riding = null;
                }
                reset(true);
                return;
            case 101:
                facePlayerIfFar(256);
                velX = stepTowardPlayerX(256);
                layoutScreenBox(speedTable);
                // cooldown3 works as a cooldown; an attack starts only after it has run out.
                if (cooldown3 <= 0 && intersects(Game.player.bounds, screenBox)) {
                    setState(102);
                }
                break;
            case 102:
                if (cooldown3 <= 0) {
                    // attackTriggered keeps the shot to one per entry into state 102: a homing kind 18.
                    if (!attackTriggered) {
                        spawnProjectile();
                        attackTriggered = true;
                    }
                    if (isAnimFinished()) {
                        setState(103);
                        // The 3500 cooldown is set here and checked again in states 101 and 102.
                        cooldown3 = 3500;
                    }
                }
                break;
            case 103:
                tickWait();
                if (timer <= 0) {
                    setState(101);
                }
                break;
            case 104:
                if (onGround) {
                    landed = true;
                }
                if (onWater) {
                    setState(105);
                }
                break;
            case 105:
                // Sinks until 30 pixels below the waterActor's top edge, then holds that depth in
                // state 106.
                if (waterActor != null && posY >= waterActor.bounds[1] + 30) {
                    posY = waterActor.bounds[1] + 30;
                    setState(106);
                }
                break;
            case 106:
                tickWait();
                if (isHit(1, bounds)) {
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
                if (waterActor != null) {
                    posY = waterActor.bounds[1] + 30;
                }
                break;
            case 107:
                if (passenger != null) {
                    passenger.platform = null;
                    passenger = null;
                }
                if (riding == this) {
                    riding = null;
                }
                reset(true);
                return;
            default:
                break;
        }
        // checkRemoved may have deleted this actor during the switch, so nothing below may touch
        // it in that case.
        if (updateRespawn()) {
            return;
        }
        // A touch outside the waterActor states forces a drop into 104 or 105 and starts a 500
        // cooldown. Movement is skipped for that frame.
        if (isHit(1, bounds) && state != 104 && state != 105 && state != 106) {
            setState(onWater ? 105 : 104);
            cooldown = 500;
        } else {
            attackNow();
        }
        // State 107 may be set inside attackNow (a crate's death in applyHit), and that path returns before physics runs.
        if (state == 107) {
            return;
        }
        snapToCarrier();
        if (state == 104 || state == 105 || state == 106) {
            checkLanding(0, bounds);
        }
        // Falling is allowed only when the actor is free (no waterActor, no ride), not idle in state
        // 0, and groundState reports 1. An actor riding another never falls off an edge.
        if (!onWater && platform == null) {
            if (state != 0 && flagBit() == 1) {
                applyGroundPhysics(true);
            } else {
                applyGroundPhysics(false);
            }
        } else if (!onWater) {
            applyGroundPhysics(false);
        }
        resolveCollisions();
        updateRiders();
        if (firstLink != Game.activeZone) {
            reset(false);
        }
    }

    /**
     * Keeps an actor on its waterActor glued to the waterActor's top edge. State 106 sits 30 pixels
     * lower with a bob, and states 105, 2 and 107 keep their own posY.
     */
    public final void snapToCarrier() {
        if (onWater) {
            if (state == 106) {
                // bob up and down while sitting in the waterActor
                int phase;
                // -timer/500 % 4 steps 0,1,2,3 as timer counts down by 500s. It folds to 0,1,2,1,
                // and after the decrement gives a bob of -1,0,1,0 pixels. For example, timer =
                // -1200 gives phase 2, bob 1. The negation assumes timer goes below zero; a
                // positive timer gives a non-positive phase.
                int bob = (phase = -timer / 500 % 4) < 2 ? phase : 4 - phase;
                bob--;
                posY = waterActor.bounds[1] + 30 + bob;
            } else if (state != 105 && state != 2 && state != 107) {
                posY = waterActor.bounds[1];
            }
            settle(true, false);
        }
    }

    /**
     * Keeps riders standing on this actor. Each passenger is placed 1 pixel above this actor's top
     * edge. It is detached when its bounds, stretched 1 pixel down, no longer overlap.
     */
    public final void updateRiders() {
        getHitBox();
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            if ((other = Game.actors[i]) != null && other != this) {
                other.getHitBox();
                if (other.platform == this) {
                    other.posY = bounds[1] - 1;
                    other.onGround = true;
                    workRect[1] = other.bounds[1];
                    workRect[0] = other.bounds[0];
                    workRect[3] = other.bounds[3] + 1;
                    // A kind-14 actor bobbing in state 106 can move away by up to a pixel, so the
                    // check box gets one more pixel of reach.
                    if (kind == 14 && state == 106) {
                        workRect[3]++;
                    }
                    workRect[2] = other.bounds[2];
                    // Both links are cleared together; platform and passenger are meant to stay
                    // paired.
                    if (!intersects(bounds, workRect)) {
                        other.platform = null;
                        passenger = null;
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
                if (intersects(Game.viewBounds, boxBounds)) {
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
                    int variant = subType();
                    timer -= Game.frameTime;
                    if (timer < 0) {
                        // Variants 11 and 13 spawn all three minions at once with staggered
                        // timers. Variants 12, 14 and 15 spawn one minion per pass, with 102
                        // pacing the passes.
                        switch (variant) {
                            case 11:
                                firstLink = spawnMinion(this.variant, phase);
                                secondLink = spawnMinion(this.variant, phase);
                                thirdLink = spawnMinion(this.variant, phase);
                                firstLink.timer = 900;
                                secondLink.timer = 650;
                                thirdLink.timer = 400;
                                firstLink.cooldown3 = 1100;
                                secondLink.cooldown3 = 1100;
                                thirdLink.cooldown3 = 1100;
                                setState(105);
                                break;
                            case 12:
                            case 14:
                            case 15:
                                // spawnCount selects which link slot the new minion fills. After
                                // three spawns, state 102 moves on to 103.
                                if (spawnCount == 0) {
                                    firstLink = spawnMinion(this.variant, phase);
                                } else if (spawnCount == 1) {
                                    secondLink = spawnMinion(this.variant, phase);
                                } else if (spawnCount == 2) {
                                    thirdLink = spawnMinion(this.variant, phase);
                                }
                                spawnCount++;
                                setState(102);
                                break;
                            case 13:
                                firstLink = spawnMinion(this.variant, phase);
                                secondLink = spawnMinion(this.variant, phase);
                                thirdLink = spawnMinion(this.variant, phase);
                                firstLink.timer = 200;
                                secondLink.timer = 200;
                                thirdLink.timer = 200;
                                firstLink.cooldown3 = 450;
                                secondLink.cooldown3 = 650;
                                thirdLink.cooldown3 = 850;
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
                tickWait();
                if (timer <= 0) {
                    setState(101);
                    return;
                }
                break;
            case 103:
                tickWait();
                if (timer <= 0) {
                    setState(104);
                    return;
                }
                break;
            case 104:
                {
                    switch (subType()) {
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
                if (target2 == null) {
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
        Game.removeActor(target2);
        setRider(null);
        Game.removeActor(this);
    }

    /**
     * A missing actor counts as on screen, so a destroyed minion triggers the spawner's cleanup.
     */
    private boolean isMissingOrOnScreen(Actor other) {
        if (other != null) {
            return intersects(other.bounds, Game.viewBounds);
        }
        return true;
    }

    // side: 1 = left edge, 2 = right edge, 4 = top edge, 8 = bottom edge of the view
    private Actor spawnMinion(int type, int side) {
        // spawn stores its result in lastSpawned. It is copied into a local because setState in
        // the switch below may spawn again and overwrite it.
        spawnChild(2, 2, 0, 0, 0, 0, false);
        lastSpawned.variant = type;
        lastSpawned.spawnParam = spawnParam;
        lastSpawned.hitPoints = lastSpawned.lookupStat(0);
        lastSpawned.travelDir = side;
        switch (side) {
            case 1:
                lastSpawned.facingLeft = false;
                // Places the minion just past the view's left edge by its own width, so it walks
                // in from off screen. Side 2 mirrors this on the right edge.
                lastSpawned.posX = Game.viewBounds[0] + lastSpawned.bounds[0] - lastSpawned.bounds[2];
                break;
            case 2:
                lastSpawned.facingLeft = true;
                lastSpawned.posX = Game.viewBounds[2] + lastSpawned.bounds[2] - lastSpawned.bounds[0];
                break;
            case 4:
                lastSpawned.facingLeft = facingLeft;
                lastSpawned.posY = Game.viewBounds[1] + 4;
                break;
            case 8:
                lastSpawned.facingLeft = facingLeft;
                lastSpawned.posY = Game.viewBounds[3] + lastSpawned.bounds[3] - lastSpawned.bounds[1] - 4;
                break;
            default:
                break;
        }
        lastSpawned.actionTimer = 81;
        Actor spawned = lastSpawned;
        switch (lastSpawned.subType()) {
            case 11:
                lastSpawned.setState(119);
                lastSpawned.animFrame = 0;
                break;
            case 12:
                lastSpawned.setState(124);
                break;
            case 13:
                lastSpawned.setState(129);
                lastSpawned.animFrame = 0;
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
            settle(true, true);
        }
        int onSlope;
        // Snapping to the floor applies only to a riding actor that is moving down onto a solid
        // tile and is not on a slope.
        if ((onSlope = footTile >= 16 && footTile <= 21 ? 1 : 0) == 0 && velY > 0 && footTile >= 15 && platform != null) {
            snapToFloor();
        }
        computeFootOffset();
        if (onSlope == 0 && (velX < 0 && footLeftTile < 15 || velX > 0 && footRightTile < 15) && platform == null) {
            if (!allowFall) {
                velX = 0;
            } else if (!onGround) {
                startFalling(velY);
            }
        }
        // An actor that is not moving vertically, not grounded and not riding starts to fall at
        // its current velY (zero).
        if (velY == 0 && !onGround && platform == null) {
            startFalling(velY);
        }
    }

    private void snapToFloor() {
        // tiles are 12 pixels high
        posY = (bounds[3] + 1) / 12 * 12;
        posY--;
        // When the tile under the actor is open but the next one is solid (24 or more), the actor
        // drops a further row.
        if (footTile < 24 && footTile != 15 && underFootTile >= 24) {
            posY += 12;
        }
        velY = 0;
        velX = 0;
    }

    public final boolean isRoamingEnemyKind() {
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
            if (state == 0 && kind == 1 && mode2 >= 4) {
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

    // Allows the next attack or hit that attackTriggered keeps to one per state.
    private final void resetContact() {
        attackTriggered = false;
    }

    private boolean isPushableKind() {
        if (kind != 2 && kind != 3 && kind != 1 && kind != 14 && kind != 70) {
            return false;
        }
        return true;
    }

    private void startFalling(int speed) {
        if (Game.player != this) {
            applyAlign(animation, 32);
        }
        velY = speed;
        accelY = 320;
        if (Game.player != this && state != 2) {
            setState(1);
        }
    }

    // Gravity for an actor that is neither on the ground nor riding another actor.
    private final void tickMotion(int gravity) {
        if (!onGround && platform == null) {
            accelY = gravity;
        }
    }

    private void clampToArea() {
        // Applies to platform-like kinds that have bounds, and to kind 0 while animation 8 or 9
        // plays.
        if (isRoamingEnemyKind() && bounds != null || kind == 0 && (animation == 8 || animation == 9)) {
            if (Game.activeZone == null) {
                return;
            }
            // Kind 2 variants 3, 5 and 6 are removed rather than clamped once they leave the room.
            // Variant 3 removes itself together with its child under silentRemoval, which is set
            // only for that call.
            if (kind == 2 && (subType() == 3 || subType() == 5 || subType() == 6)) {
                if (!intersects(bounds, Game.activeZone.bounds)) {
                    if (subType() == 3) {
                        silentRemoval = true;
                        removeWithChild();
                        silentRemoval = false;
                        return;
                    }
                    reset(false);
                }
                return;
            }
            // Keeps a 12-pixel margin inside the room bounds. Velocity is zeroed only when it
            // points further outward.
            workRect[0] = Game.activeZone.bounds[0] + 12;
            workRect[2] = Game.activeZone.bounds[2] - 12;
            workRect[1] = Game.activeZone.bounds[1] + 12;
            workRect[3] = Game.activeZone.bounds[3] - 12;
            if (workRect[0] > bounds[0] && velX <= 0) {
                velX = 0;
            }
            if (workRect[2] < bounds[2] && velX >= 0) {
                velX = 0;
            }
            if (workRect[1] > bounds[1] && velY <= 0) {
                velY = 0;
            }
            if (workRect[3] < bounds[3] && velY >= 0) {
                velY = 0;
            }
        }
    }

    public final void spawnOverlayMarker() {
        if (!waypointsActive) {
            return;
        }
        spawnChild(61, 33, 12 + spawnCount, 0, 0, 101, false);
        getHitBox();
        lastSpawned.posX = posX + 0;
        lastSpawned.posY = posY - 2;
        lastSpawned.pathPoints = new int[10];
        lastSpawned.actionTimer = 319;
        spawnCount++;
        // Only one marker exists at a time; the old one is removed before the new one is stored.
        if (markerActor != null) {
            Game.removeActor(markerActor);
            markerActor = null;
        }
        markerActor = lastSpawned;
    }

    // Scene 1 is the hold: holdFlag stays set until state 126 lets go of the player.
    private final void triggerScene(int scene) {
        holdFlag = scene == 1;
    }

    // A looping effect goes on the music channel, a one-shot one is played as a sound.
    private final void queueEffect(int id, boolean loop) {
        if (loop) {
            Game.setMusic(id);
        } else {
            Game.playSound(id);
        }
    }

    /**
     * Boss state machine. Variant 0 fires three projectiles and leaves. Variant 1 cycles through
     * dashes (108 to 111), an orbiter ring (112 to 120) and a grab window (121 to 128).
     */
    private void updateBoss() {
        switch (state) {
            case 0:
                if (intersects(Game.viewBounds, boxBounds)) {
                    baseY = 0;
                    activated = true;
                    switch (subType()) {
                        case 0:
                            setState(101);
                            break;
                        case 1:
                            setState(105);
                            loopCount = 0;
                            savedX = posX - Game.viewBounds[0];
                            savedY = posY;
                            // Variant 1 publishes itself as activeBoss, which updateOrbiter reads
                            // every frame, so this has to be set before any orbiter is spawned.
                            activeBoss = this;
                            bossStartHealth = hitPoints;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                Game.triggerEvent(13);
                clearAll(false);
                // The death sequence runs on the boss's own tick and ends in Game.onBossCleared().
                updateTransition();
                break;
            case 101:
                tickWait();
                if (timer <= 0) {
                    setState(102);
                }
                break;
            case 102:
                tickWait();
                if (timer <= 0) {
                    // Phases 0, 1 and 2 take their parameter from angle, phase and animTick
                    // (record fields 11 to 13) in turn. The projectile id alternates 8, 10, 8.
                    loopCount = baseY == 0 ? angle : baseY == 1 ? phase : animTick;
                    setupLayout(8 + baseY % 2 * 2, Game.viewBounds[0] + 80, loopCount, 6);
                    if (++baseY >= 3) {
                        setState(103);
                        break;
                    }
                    timer = 1000;
                }
                break;
            case 103:
                tickWait();
                if (timer <= 0) {
                    setState(104);
                }
                break;
            case 104:
                if (!intersects(Game.viewBounds, bounds)) {
                    Game.removeActor(this);
                    return;
                }
                break;
            case 105:
                tickWait();
                if (timer <= 0) {
                    setState(106);
                }
                break;
            case 106:
                tickWait();
                if (timer <= 0) {
                    setState(107);
                    firstLink = spawnMinion(facingTable[39], 4);
                    secondLink = spawnMinion(facingTable[39], 8);
                    firstLink.facingLeft = true;
                    secondLink.facingLeft = true;
                    firstLink.spawnParam = lookupStat(2);
                    secondLink.spawnParam = lookupStat(2);
                    firstLink.timer = 200;
                    secondLink.timer = 200;
                    firstLink.cooldown3 = 450;
                    secondLink.cooldown3 = 450;
                    firstLink.flags |= 0x10;
                    secondLink.flags |= 0x10;
                }
                break;
            case 107:
                tickWait();
                if (timer <= 0) {
                    setState(112);
                }
                break;
            case 108:
                velY = stepTowardPlayerY(1280);
                // Stops vertical travel 12 pixels inside the room's top edge, or 6 pixels above
                // its bottom. The attack child spawns once the boss stops moving.
                if (velY < 0 && bounds[1] < Game.activeZone.bounds[1] + 12) {
                    velY = 0;
                    posY = Game.activeZone.bounds[1] + (bounds[3] - bounds[1]) + 12;
                } else if (velY > 0 && posY > Game.activeZone.bounds[3] - 6) {
                    velY = 0;
                    posY = Game.activeZone.bounds[3] - 6;
                }
                if (velY == 0) {
                    spawnChild(-101, 14, 0, 0, 0, 302, false);
                    setRider(lastSpawned);
                    setState(109);
                }
                break;
            case 109:
                tickWait();
                if (timer <= 0) {
                    Game.removeActor(target2);
                    spawnChild(-101, 14, 1, 0, 0, 302, false);
                    setRider(lastSpawned);
                    setState(110);
                }
                break;
            case 110:
                velY = stepTowardPlayerY(512);
                if (velY < 0 && bounds[1] < Game.activeZone.bounds[1] + 12) {
                    velY = 0;
                    posY = Game.activeZone.bounds[1] + (bounds[3] - bounds[1] + 12);
                } else if (velY > 0 && posY > Game.activeZone.bounds[3] - 6) {
                    velY = 0;
                    posY = Game.activeZone.bounds[3] - 6;
                }
                placeRelative(markerActor, 0, 0);
                if (target2 != null && target2.isAnimFinished()) {
                    Game.removeActor(target2);
                    setRider(null);
                    setState(111);
                }
                break;
            case 111:
                tickWait();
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
                tickWait();
                if (timer <= 0) {
                    setState(113);
                    // Six orbiters are placed 60 degrees apart. Each one stores its slot in
                    // cooldown3, which updateOrbiter multiplies by 60 to get its angle.
                    orbiters = new Actor[6];
                    for (int i = 0; i < 6; i++) {
                        orbiters[i] = spawnChild(-102, 15, 0, 0, -22, 302, false);
                        orbiters[i].flags |= 0x10;
                        orbiters[i].cooldown3 = i;
                        orbiters[i].timer = 500;
                        orbiters[i].angle = 0;
                        orbiters[i].baseY = lookupStat(4);
                        orbiters[i].setState(101);
                    }
                }
                break;
            case 113:
                tickWait();
                if (timer <= 0) {
                    setState(114);
                }
                break;
            case 114:
                targetX = angle + Game.viewBounds[0];
                distance = Game.distance(targetX - posX, baseY - posY);
                if (distance > 2) {
                    // Moves toward the target at a fixed speed of 512. The distance == 0 guards
                    // can never be taken, because the branch only runs when distance is above 2.
                    velX = distance == 0 ? 0 : (targetX - posX) * 512 / distance;
                    velY = distance == 0 ? 0 : (baseY - posY) * 512 / distance;
                    break;
                }
                setState(115);
                break;
            case 115:
                tickWait();
                if (timer <= 0) {
                    setState(116);
                    for (int i = 0; i < 6; i++) {
                        orbiters[i].setState(102);
                    }
                }
                break;
            case 116:
                tickWait();
                placeRelative(markerActor, 0, 0);
                if (timer <= 0) {
                    setState(117);
                    for (int i = 0; i < 6; i++) {
                        orbiters[i].setState(103);
                    }
                }
                break;
            case 117:
                tickWait();
                if (timer <= 0) {
                    setState(118);
                }
                break;
            case 118:
                tickWait();
                if (timer <= 0) {
                    setState(119);
                }
                break;
            case 119:
                targetX = savedX + Game.viewBounds[0];
                distance = Game.distance(targetX - posX, savedY - posY);
                if (distance > 5) {
                    velX = distance == 0 ? 0 : (targetX - posX) * 1280 / distance;
                    velY = distance == 0 ? 0 : (savedY - posY) * 1280 / distance;
                    break;
                }
                stopMotion();
                setState(120);
                // The orbiters are removed only when the boss returns home in state 119; state 120
                // and later assume the array holds nulls.
                for (int i = 0; i < 6; i++) {
                    Game.removeActor(orbiters[i]);
                    orbiters[i] = null;
                }
                break;
            case 120:
                tickWait();
                if (timer <= 0) {
                    setState(108);
                    loopCount = 0;
                }
                break;
            case 121:
                tickWait();
                if (timer <= 0) {
                    setState(122);
                    removeChild();
                    Game.removeActor(badge);
                    badge = null;
                    attachSpawnedChild(27, posX - 17, posY - 45);
                    break;
                }
                layoutScreenBox(speedTableAlt);
                // The grab needs both overlap and a key press. It hands the player over to
                // grabComboAnims and starts scene 0.
                if (intersects(screenBox, Game.player.bounds) && Game.isKeyPressed(65568)) {
                    Game.player.setPath(grabComboAnims);
                    removeChild();
                    Game.removeActor(badge);
                    badge = null;
                    attachSpawnedChild(26, posX - 17, posY - 45);
                    setState(124);
                    triggerScene(0);
                }
                break;
            case 122:
                tickWait();
                if (timer <= 0) {
                    setState(123);
                }
                break;
            case 123:
                targetX = savedX + Game.viewBounds[0];
                distance = Game.distance(targetX - posX, savedY - posY);
                if (distance > 5) {
                    velX = distance == 0 ? 0 : (targetX - posX) * 1280 / distance;
                    velY = distance == 0 ? 0 : (savedY - posY) * 1280 / distance;
                    break;
                }
                stopMotion();
                setState(105);
                loopCount = 0;
                break;
            case 124:
                // pathActive is cleared by the player's advancePath when the path ends; state 124
                // waits on it before releasing the player.
                if (!pathActive) {
                    setState(125);
                    Game.player.startWaypoints(grabReleaseWaypoints);
                }
                break;
            case 125:
                if (!waypointsActive) {
                    setState(126);
                    Game.player.velX = chargeSpeed << 8;
                    triggerScene(1);
                }
                break;
            case 126:
                tickWait();
                if (timer <= 0) {
                    setState(122);
                    removeChild();
                    holdCounter = 0;
                    holdFlag = false;
                    Game.player.changeAnim(0);
                    break;
                }
                // Pressing the button during the hold breaks free before the timer ends and goes
                // to 127. A timeout instead returns the boss to 122.
                if (accumulateHold(65568)) {
                    holdCounter = 0;
                    holdFlag = false;
                    setState(127);
                    removeChild();
                    Game.player.startWaypoints(chainThrowWaypoints);
                }
                break;
            case 127:
                if (!waypointsActive) {
                    setState(128);
                    Game.player.velX = chargeSpeed << 8;
                }
                break;
            case 128:
                tickWait();
                if (timer <= 0) {
                    setState(123);
                    break;
                }
                if (animation == 8 && isAnimFinished()) {
                    changeAnim(6);
                    queueEffect(80, false);
                }
                break;
            default:
                break;
        }
        if (parent != null) {
            // While the player is held, the effect follows the player rather than the boss.
            if (state == 126) {
                parent.posX = Game.player.posX + 17;
                parent.posY = Game.player.posY - 50;
            } else {
                placeRelative(parent, -17, -45);
                if ((parent.animation == 26 || parent.animation == 27) && parent.isAnimFinished()) {
                    Game.removeActor(parent);
                    parent = null;
                }
            }
        }
        if (badge != null) {
            placeRelative(badge, -17, -5);
        }
        if (markerActor != null) {
            placeRelative(markerActor, 0, -2);
        }
        // The attack child hurts the player only while the dash states 109 and 110 are active.
        if ((state == 109 || state == 110) && target2 != null) {
            placeRelative(target2, -90, -27);
            target2.getHitBox();
            if (intersects(Game.player.bounds, bounds) || intersects(Game.player.bounds, target2.bounds)) {
                Game.player.onCollide(4, lookupStat(3), 0, this);
            }
        }
        if (subType() == 1) {
            if (state >= 124) {
                // From state 124 on, a hit plays animation 8. When animation 8 finishes it returns
                // to animation 6 and ends the update.
                if (checkStruckByPlayer(false)) {
                    changeAnim(8);
                }
                if (animation == 8 && isAnimFinished()) {
                    changeAnim(6);
                    return;
                }
            } else {
                checkStruckByPlayer(false);
            }
        }
    }

    /**
     * Orbiter motion around activeBoss. Angles come from the slot (cooldown3 × 60) plus the
     * angle spin, and the trig results are scaled down by 256.
     */
    public final void updateOrbiter() {
        tickWait();
        if (state == 101) {
            if (timer >= 0) {
                // spread out from the center while the timer runs
                int radius = (500 - timer) * 25 / 500;
                int angle = cooldown3 * 60;
                posX = activeBoss.posX + (radius * Game.cos(angle) >> 8);
                // The ring's center sits 22 pixels above the boss's position.
                posY = activeBoss.posY + (radius * Game.sin(angle) >> 8) - 22;
            } else {
                posX = activeBoss.posX + (25 * Game.cos(cooldown3 * 60 + angle) >> 8);
                posY = activeBoss.posY + (25 * Game.sin(cooldown3 * 60 + angle) >> 8) - 22;
                angle += 10;
            }
        } else if (state == 103) {
            // Flies outward along its angle at 1024 and clears flag 0x10 so the orbiter can
            // interact again.
            velX = 1024 * Game.cos(cooldown3 * 60 + angle) >> 8;
            velY = 1024 * Game.sin(cooldown3 * 60 + angle) >> 8;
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
                    activeBoss.changeAnim(1);
                }
            } else if (state == 111) {
                radius = 30;
                angle += 5;
                phase += 5;
                // Spins until phase reaches 180 (36 frames at +5), then holds for 2000 and makes
                // sure a single aura exists.
                if (phase >= 180) {
                    state = 112;
                    timer = 2000;
                    activeBoss.changeAnim(3);
                    if (activeBoss.auxLink == null) {
                        activeBoss.auxLink = activeBoss.spawnChild(16, 3, 4, 0, 0, 302, false);
                    }
                }
            } else if (timer > 0) {
                radius = 30;
            } else {
                activeBoss.changeAnim(4);
                Game.removeActor(activeBoss.auxLink);
                activeBoss.auxLink = null;
                // Once the hold ends, timer goes negative, so the radius widens past 30. For
                // example, timer −100 gives 50.
                radius = 30 - timer / 5;
            }
            // Only slots 0 to 5 are placed on the ring.
            if (cooldown3 < 6) {
                posX = activeBoss.posX + (radius * Game.cos(cooldown3 * 60 + angle) >> 8);
                posY = activeBoss.posY + (radius * Game.sin(cooldown3 * 60 + angle) >> 8) - 20;
            }
        }
        if (intersects(Game.player.bounds, bounds)) {
            // baseY holds the damage value given by the boss at spawn time.
            Game.player.onCollide(4, baseY, 0, this);
        }
    }

    private void setupLayout(int frame, int x, int y, int cellCount) {
        spawnChild(61, 33, frame, 0, 0, 101, false);
        lastSpawned.posX = x;
        lastSpawned.posY = y;
        getHitBox();
        // The child's own hit box gives its width (angle) and height (baseY). phase is the width
        // divided into twelve parts, for example width 120 gives phase 10.
        lastSpawned.angle = (lastSpawned.bounds[2] - lastSpawned.bounds[0]);
        lastSpawned.phase = (lastSpawned.angle / 12);
        lastSpawned.baseY = (lastSpawned.bounds[3] - lastSpawned.bounds[1]);
        lastSpawned.pathPoints = new int[cellCount];
        lastSpawned.actionTimer = 319;
    }

    private void spawnSlots() {
        int left = this.bounds[0] + 18;
        int top = this.bounds[1] - 18;
        int first = Game.randomRange(1, 6);
        int second = Game.randomRange(1, 6);
        int third = Game.randomRange(1, 6);
        // These loops keep drawing until the three picks are all different. That way each marked
        // slot gets its own height, and every other slot drops to top - 144.
        while (second == first) {
            second = Game.randomRange(1, 6);
        }
        while ((third == first) || (third == second)) {
            third = Game.randomRange(1, 6);
        }
        // Six children are placed 36 apart, starting 18 inside the left edge. Slot heights step by
        // 72: 0, -72, -144 or -216 relative to top.
        for (int i = 0; i < 6; i++) {
            spawnChild(73, 39, 2, 0, top, 100, false);
            lastSpawned.posX = (left + 36 * i);
            if (i == first) {
                lastSpawned.posY = top;
            } else if (i == second) {
                lastSpawned.posY = (top - 72);
            } else if (i == third) {
                lastSpawned.posY = (top - 216);
            } else {
                lastSpawned.posY = (top - 144);
            }
            lastSpawned.flags |= 0x10;
            lastSpawned.anchorX = 1;
            lastSpawned.setState(102);
        }
    }

    private void updateState() {
        this.tickWait();
        int index;
        switch (this.state) {
            case 0:
                if (intersects(Game.viewBounds, this.boxBounds)) {
                    activeBoss = this;
                    // bossStartHealth is only set here, when the actor first enters the view. The
                    // percentage at the end of the method divides by it.
                    bossStartHealth = this.hitPoints;
                    setState(100);
                }
                break;
            case 3:
                Game.playSound(13);
                updateTransition();
                break;
            case 100:
                if (isAnimFinished()) {
                    // The shift binds looser than the addition, so this is (right + left) / 2. For
                    // example, 100 and 300 give 200, the horizontal centre of the arena.
                    this.posX = (Game.activeZone.bounds[2] + Game.activeZone.bounds[0] >> 1);
                    this.posY = (Game.activeZone.bounds[3] + Game.activeZone.bounds[1] >> 1);
                    this.posY += 12;
                    setState(101);
                }
                break;
            case 101:
                if ((this.animation == 10) && (isAnimFinished())) {
                    changeAnim(3);
                }
                if ((this.timer <= 0) && (bossItems == null)) {
                    bossItems = new Actor[4];
                    index = 0;
                    while (index < 4) {
                        bossItems[index] = spawnChild(39, 17, 14, 0, 0, 302, false);
                        Actor actor = bossItems[index];
                        actor.cooldown3 = index;
                        actor.timer = 1000;
                        actor.angle = 0;
                        actor.baseY = ((Game.player.posX <= Game.activeZone.bounds[2] + Game.activeZone.bounds[0] >> 1) ? 1 : -1);
                        actor.phase = 0;
                        actor.state = 101;
                        index++;
                    }
                }
                break;
            case 102:
                for (index = 0; index < 4; index++) {
                    // Each ally is paired with the beam at the same index, which setState(102)
                    // built for the four boss items.
                    if (crossesBox(bossItems[index].posX, bossItems[index].posY, beams[index].posX, beams[index].posY, Game.player.bounds)) {
                        Game.player.onCollide(4, lookupStat(1), 0, this);
                    }
                }
                break;
            case 103:
                this.accelY = 256;
                if (this.velY >= 1536) {
                    this.velY = 1536;
                }
                settle(false, true);
                if (this.onGround) {
                    setState(104);
                }
                break;
            case 104:
                if ((this.animation == 8) && (isAnimFinished())) {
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
                    this.posX = (Game.activeZone.bounds[2] + Game.activeZone.bounds[0] >> 1);
                    this.posY = (Game.activeZone.bounds[3] + Game.activeZone.bounds[1] >> 1);
                    this.posY += 0;
                    setState(108);
                }
                break;
            case 108:
                this.velX = 0;
                if (this.timer >= 3000) {
                    if (bossItems == null) {
                        changeAnim(4);
                        bossItems = new Actor[6];
                        // nextInt can be negative, but an odd negative value gives a remainder of
                        // -1, not 0, so it still selects 30. Each value is picked about half the
                        // time.
                        int startAngle = Game.random.nextInt() % 2 == 0 ? 0 : 30;
                        for (index = 0; index < 6; index++) {
                            if (index < 6) {
                                bossItems[index] = spawnChild(-102, 15, 0, 0, -20, 302, false);
                            }
                            bossItems[index].flags |= 0x10;
                            bossItems[index].cooldown3 = index;
                            bossItems[index].timer = 1000;
                            bossItems[index].state = 110;
                            bossItems[index].angle = startAngle;
                            bossItems[index].phase = 0;
                            bossItems[index].baseY = lookupStat(2);
                        }
                    }
                } else if ((this.timer <= 0) && (bossItems != null) && (bossItems[0].state == 112)) {
                    boolean found = false;
                    for (int i = 0; i < 6; i++) {
                        if (pointInRect(bossItems[i].posX, bossItems[i].posY, Game.activeZone.bounds)) {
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
                            Game.removeActor(bossItems[i]);
                            bossItems[i] = null;
                        }
                        bossItems = null;
                    }
                }
                break;
            case 110:
                if (isAnimFinished()) {
                    changeAnim(10);
                    this.posX = (Game.activeZone.bounds[2] + Game.activeZone.bounds[0] >> 1);
                    this.posY = (Game.activeZone.bounds[1] + 36);
                    setState(111);
                }
                break;
            case 111:
                if (this.animation == 10) {
                    if (isAnimFinished()) {
                        changeAnim(3);
                        this.timer = 400;
                    }
                } else if ((this.animation == 3) || (this.animation == 4)) {
                    if (this.timer < 0) {
                        if (this.animation == 3) {
                            Game.activeZone.spawnSlots();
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
                        setState(111, true);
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
                (checkStruckByPlayer(false))) {
            changeAnim(8);
        }
        if (this.state != 0) {
            // mode2 is hitPoints as a share of bossStartHealth, as a whole percentage. For
            // example, hitPoints 30 with bossStartHealth 90 gives 33. States 104 and 108 compare it with
            // 66 and 33 to choose the next attack.
            this.mode2 = (this.hitPoints * 100 / bossStartHealth);
        }

    }

    public static final void clearAll(boolean clearMarker) {
        if (clearMarker) {
            markHidden(Game.pickupMarker);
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
        markHidden(focusActor);
        for (int i = 0; i < Game.actorCount; i++) {
            Actor actor;
            // The focus actor is kept. All kind 39 actors are removed, as are unregistered actors
            // (uid -1) unless they are kind 35.
            if (((actor = Game.actors[i]) != null) && (actor != focusActor) &&
                    ((actor.kind == 39) || ((actor.uid == -1) && (actor.kind != 35)))) {
                Game.removeActor(actor);
            }
        }
    }

    private Actor fireStraightShot() {
        // The marker is spawned 12 ahead of the facing side and 27 up.
        spawnChild(19, 2, 17, this.facingLeft ? -12 : 12, -27, 302, false);
        lastSpawned.facingLeft = this.facingLeft;
        lastSpawned.setState(101);
        lastSpawned.marker = true;

        return lastSpawned;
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

    private void updateHomingShot() {
        switch (this.state) {
            case 3:
                if (isAnimFinished()) {
                    Game.removeActor(this);
                    return;
                }
                // While a projectile is following the player, it can still hit during its end
                // animation.
                if (this.next == Game.player) {
                    hurtPlayerOnTouch();
                }
                break;
            case 101:
                tickWait();
                tickIdle();
                if (this.timer <= 0) {
                    setState(3);
                    return;
                }
                // The aim point is updated only while the child2 is moving, 12 above its
                // position.
                if ((this.child2 != null) && ((this.child2.velX != 0) || (this.child2.velY != 0))) {
                    this.savedX = this.child2.posX;
                    this.savedY = (this.child2.posY - 12);
                    aimAtTarget();
                }
                if (this.next != Game.player) {
                    if (intersects(Game.player.bounds, this.bounds)) {
                        Game.player.onCollide(4, 5, 0, this);
                        setState(3);
                        return;
                    }
                    if (isHitByAny(this.bounds)) {
                        setState(3);
                        return;
                    }
                    break;
                }
                hurtPlayerOnTouch();
                return;
            default:
                break;
        }
    }

    private void hurtPlayerOnTouch() {
        Actor player;
        if ((player = Game.player).isVulnerable() && intersects(player.bounds, this.bounds)) {
            player.takeHit(10);
            setState(3);
            this.velX = 0;
        }
    }

    private Actor spawnProjectile() {
        Actor localActor = spawnChild(18, 12, 5, this.facingLeft ? -14 : 14, -21, 302, !this.facingLeft);
        // The projectile aims at the player's anchor point, which is captured once when it is
        // spawned.
        localActor.savedX = Game.player.centerX;
        localActor.savedY = Game.player.centerY;
        localActor.setState(101);
        localActor.flags |= 0x10;

        return localActor;
    }

    private void updateLava() {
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
            // kind 70 that overlap take 500. Kind 61 that does not overlap has its pathPoints marked
            // instead.
            if (((actor = Game.actors[i]) != null) && ((actor.flags & 0x400) == 0) && (actor.state != 7) && (actor.state != 3) && (actor.state != 5) &&
                    (actor.state != 6)) {
                if ((!actor.isVulnerable() && actor.kind != 70) || (actor.bounds == null) || !intersects(actor.bounds, this.bounds)) {
                    if (actor.kind == 61) {
                        actor.hitBlocksAlong(this.bounds, false, 61);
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
                this.active = true;
                this.active2 = true;
                this.paused = true;
                if (isAnimFinished()) {
                    this.state = 102;
                    changeAnim(14);
                }
                break;
            case 101:
                if (isAnimFinished()) {
                    // The removal happens before the active2 flags are cleared, and the method
                    // returns right away so nothing further runs for this actor this frame.
                    Game.removeActor(this);
                    this.active = false;
                    this.active2 = false;
                    this.paused = false;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void updateLinkStates() {
        if ((this.auxLinkId != -1) && (this.auxLink == null)) {
            this.auxLink = Game.findActor(this.auxLinkId);
        }
        if ((this.carrierId != -1) && (this.carrier == null)) {
            this.carrier = Game.findActor(this.carrierId);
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
                this.active2 = true;
                this.paused = true;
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
                setTilesPassable(this.boxBounds, true);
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
                this.active2 = false;
                break;
            default:
                break;
        }

    }

    // Takes the chosen edge from boxBounds and the others from bounds, then marks the pathPoints
    public final void setBoundsMask(int side) {
        getHitBox();
        if (side == 1) {
            scratchBounds[0] = boxBounds[0];
        } else {
            scratchBounds[0] = this.bounds[0];
        }
        if (side == 2) {
            scratchBounds[2] = boxBounds[2];
        } else {
            scratchBounds[2] = this.bounds[2];
        }
        if (side == 4) {
            scratchBounds[1] = boxBounds[1];
        } else {
            scratchBounds[1] = this.bounds[1];
        }
        if (side == 8) {
            scratchBounds[3] = boxBounds[3];
        } else {
            scratchBounds[3] = this.bounds[3];
        }
        if (side != 9) {
            setTilesPassable(boxBounds, true);
        }
        setTilesPassable(scratchBounds, false);
    }

    private void updateTimer() {
        switch (this.state) {
            case 0:
                this.cooldown3 += Game.frameTime;
                // cooldown3 wraps back to 0 once it reaches 1000 ms.
                if (this.cooldown3 >= 1000) {
                    this.cooldown3 = 0;
                }
                setTilesPassable(this.bounds, false);
                break;
            case 100:
                this.timer += Game.frameTime;
                // Animation 0 waits 300 ms, and every other animation waits 1000 ms before the
                // actor is removed.
                if (this.timer >= (this.animation == 0 ? 300 : 1000)) {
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
        if ((this.animation == 0) && (intersects(bounds, Game.player.bounds))) {
            triggerActive = true;
            if (!bossIntro) {
                bossIntro = true;
                showMessage(0, 77, true);
            }
            Game.removeActor(this);
            return;
        }
        if (this.animation == 1) {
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
                    if (this.animation == 35) {
                        // relicFound and combatPowerFound make each startLevel call happen only once,
                        // however often the pickups are touched.
                        if (!relicFound) {
                            relicFound = true;
                            showMessage(0, 64, false);
                        }
                        Game.hintBoxPending = 1;
                    } else if (this.animation == 2) {
                        Game.checkpointReached = true;
                        if ((!combatPowerFound) && (Game.gameMode == 0)) {
                            showMessage(0, 79, false);
                            combatPowerFound = true;
                            Game.respawnPoint = Game.checkpoint;
                        }
                        Game.hintBoxPending = 1;
                    }
                    if ((Game.player.state == 0) || (Game.player.state == 2)) {
                        Game.player.forceAnim(25);
                    }
                    markHidden(Game.pickupMarker);
                    Game.player.stopMotion();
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
                this.distance = Game.distance(Game.player.fixedX - this.fixedX, Game.player.fixedY - this.fixedY);
                // Steering starts only within 40960 units. The speed is scaled to 1024 along the
                // line to the player, and under 1024 units the pickup snaps onto the player.
                if (this.distance <= 40960) {
                    // These use fixedX and fixedY, not posX and posY, so the distance thresholds are
                    // measured in that scale.
                    this.velX = (this.distance == 0 ? 0 : 1024 * (Game.player.fixedX - this.fixedX) / this.distance);
                    this.velY = (this.distance == 0 ? 0 : 1024 * (Game.player.fixedY - this.fixedY) / this.distance);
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
                    markHidden(Game.pickupMarker);
                    return;
                }
                break;
            case 103:
                this.velY = -1024;
                limit = Game.player.posY - Game.player.bounds[3] + Game.player.bounds[1] - 5;
                if (this.posY < limit) {
                    this.posY = limit;
                    this.velY = 0;
                    Game.randomRange(8, 11);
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

    private void updateLinks() {
        if ((this.nextId != -1) && (this.next == null)) {
            this.next = Game.findActor(this.nextId);
            if (this.next != null) {
                this.animTick = this.next.stateSlot;
            } else {
                this.animTick = -1;
                // In all-links mode (timer 4), a link that cannot be found is dropped as unused,
                // so canUseSlot lets it pass instead of blocking the test.
                if (this.timer == 4) {
                    this.nextId = -1;
                }
            }
        } else if (this.next == null) {
            this.animTick = -1;
        }
        if ((this.child2Id != -1) && (this.child2 == null)) {
            this.child2 = Game.findActor(this.child2Id);
            if (this.child2 != null) {
                this.baseY = this.child2.stateSlot;
            } else {
                this.baseY = -1;
            }
        } else if (this.child2 == null) {
            this.baseY = -1;
        }
        if ((this.child3Id != -1) && (this.child3 == null)) {
            this.child3 = Game.findActor(this.child3Id);
            if (this.child3 != null) {
                this.anchorX = this.child3.stateSlot;
            } else {
                this.anchorX = -1;
            }
        } else if (this.child3 == null) {
            this.anchorX = -1;
        }
        // The target links are looked up unless cooldown3 makes angles 0 and 1 run a script
        // instead; angles 2 and up act on auxLink, carrier and badge whatever cooldown3 is.
        if (this.cooldown3 == 0 || this.angle > 1) {
            if ((this.auxLinkId != -1) && (this.auxLink == null)) {
                this.auxLink = Game.findActor(this.auxLinkId);
            }
            if ((this.carrierId != -1) && (this.carrier == null)) {
                this.carrier = Game.findActor(this.carrierId);
            }
            if ((this.badgeId != -1) && (this.badge == null)) {
                this.badge = Game.findActor(this.badgeId);
            }
        }
        boolean triggered = false;
        // timer chooses the trigger test: 0 means inside the arena, 1 and 2 mean any or all links
        // overlap, 3 and 4 mean any or all slots are ready, and 5 and 6 mean any or all links
        // carry flag 0x400.
        switch (this.timer) {
            case 0:
                if (intersects(this.bounds, Game.activeZone.bounds)) {
                    triggered = true;
                    this.flags |= 0x10;
                } else this.flags &= (0xFFFFFFFF ^ 0x10);
                break;
            case 1:
                if ((collidesWith(this.next)) || (collidesWith(this.child2)) ||
                        (collidesWith(this.child3))) {
                    triggered = true;
                }
                break;
            case 2:
                if ((collidesWith(this.next)) && (collidesWith(this.child2)) &&
                        (collidesWith(this.child3))) {
                    triggered = true;
                }
                break;
            case 3:
                if ((canUseSlot(this.animTick, this.nextId, false)) ||
                        (canUseSlot(this.baseY, this.child2Id, false)) ||
                        (canUseSlot(this.anchorX, this.child3Id, false))) {
                    triggered = true;
                }
                break;
            case 4:
                if ((canUseSlot(this.animTick, this.nextId, true)) &&
                        (canUseSlot(this.baseY, this.child2Id, true)) &&
                        (canUseSlot(this.anchorX, this.child3Id, true))) {
                    triggered = true;
                }
                break;
            case 5:
                if ((isMarked(this.next)) || (isMarked(this.child2)) ||
                        (isMarked(this.child3))) {
                    triggered = true;
                }
                break;
            case 6:
                if ((isMarked(this.next)) && (isMarked(this.child2)) &&
                        (isMarked(this.child3))) {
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
                        startLinkedScript((byte) 1);
                        finishScriptIfDone();
                    }
                    break;
                case 1:
                    startLinkedScript((byte) 0);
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
                    restore(this.auxLinkId, this.carrierId);
                    break;
                default:
                    break;
            }

        } else {
            switch (this.angle) {
                case 0:
                    finishScriptIfDone();
                    break;
                case 1:
                    stopLinkedScript((byte) 0);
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
        this.next = (this.child2 = this.child3 = this.auxLink = this.carrier = this.badge = null);

        Game.removeActor(this);
    }

    public final void startLinkedScript(byte mode) {
        // phase -1 means no script is running, and 1 means one was started. The guard keeps the
        // script from being pushed twice.
        if ((this.auxLinkId != -1) && (this.phase == -1)) {
            int scriptIndex = Game.findScript(this.auxLinkId);
            // Each push here must be matched by exactly one popLinkedScript, which decrements
            // scriptDepth again.
            Game.scriptStack[Game.scriptDepth] = scriptIndex;
            Game.scriptArgs[Game.scriptDepth] = mode;
            Game.scriptDepth += 1;
            Game.runScript(scriptIndex);
            this.phase = 1;
        }
    }

    public final void finishScriptIfDone() {
        if (this.phase == 1) {
            int scriptIndex = Game.findScript(this.auxLinkId);
            // The script is treated as finished only when its status is -2. Until then the
            // attachment is kept.
            if (Game.scriptStatus[scriptIndex] == -2) {
                Game.endScript(scriptIndex);

                popLinkedScript((byte) 1);
            }
        }
    }

    public final void stopLinkedScript(byte mode) {
        if ((this.auxLinkId != -1) && (this.phase == 1)) {
            int scriptIndex = Game.findScript(this.auxLinkId);
            Game.endScript(scriptIndex);
            popLinkedScript(mode);
        }
    }

    /**
     * This is the only place that pops the script stack and returns phase to idle. Mode 1 also
     * removes the actor.
     */
    public final void popLinkedScript(byte mode) {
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

    // Undoes a trigger's hold the same way as the player leaving its window.
    public final void releaseTarget() {
        stickTime = 0;
        flags &= ~0x10;
    }

    // カメラ範囲ゾーンの更新
    private void updateCameraZone() {
        // Nothing in this method runs while Game.cameraLocked is set, so zone flags and camera
        // targets stay as they were.
        if (Game.cameraLocked) {
            return;
        }
        // The target is looked up once by cooldown and cached. animTick is reused to hold the
        // target's stateSlot index so Game.slotStates can be checked on later frames.
        if (cooldown != -1 && target == null) {
            target = Game.findActor(cooldown);
            if (target != null) {
                animTick = target.stateSlot;
            }
        }
        // A slot state of -99 for the target's slot removes this zone entirely. The check runs
        // before any bounds test, so a dead target ends the zone even while the player is inside
        // it.
        if (target != null && Game.slotStates[animTick] == -99) {
            releaseCameraZone();
            return;
        }
        if (containsRect(bounds, Game.player.bounds)) {
            Game.zoneActive = true;
            flags |= 0x10;
        } else {
            // Leaving this zone while a different zone is the active one does nothing, so one zone
            // cannot clear another zone's state.
            if (Game.activeZoneId != uid && Game.zoneActive) {
                return;
            }
            Game.zoneActive = false;
            if (Game.activeZoneId == uid) {
                Game.activeZoneId = -1;
                // Zone types 4 and up are released once the player has left through an edge
                // enabled in cooldown3. Bit 1 is the left edge, 2 the right, 4 the top and 8 the
                // bottom.
                if (timer >= 4 && ((cooldown3 & 1) != 0 && Game.player.bounds[0] <= bounds[0] || (cooldown3 & 2) != 0 && Game.player.bounds[2] >= bounds[2]
                        || (cooldown3 & 4) != 0 && Game.player.bounds[1] <= bounds[1] || (cooldown3 & 8) != 0 && Game.player.bounds[3] <= bounds[3])) {
                    releaseCameraZone();
                }
            }
            flags &= ~0x10;
        }
        Game.zoneType = timer;
        // A kind 0 zone with no target cannot be framed, so it is deactivated at once. Case 0
        // below calls target.getHitBox(), which needs a target.
        if (Game.zoneType == 0 && target == null) {
            Game.zoneActive = false;
            Game.activeZoneId = -1;
        }
        if (Game.zoneActive) {
            switch (timer) {
                case 0:
                case 3:
                    {
                        target.getHitBox();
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
                        if (Game.cameraTargetX + Game.VIEW_W > Game.player.posX + 6 && Game.cameraTargetX < Game.player.posX - 6 && Game.cameraTargetY + Game.VIEW_H > Game.player.posY && Game.cameraTargetY < Game.player.posY - 30) {
                            Game.activeZoneId = uid;
                            return;
                        }
                        // Type 0 only frames the pair when both fit. Otherwise it gives up, while
                        // kind 3 clamps the camera back onto the player instead.
                        if (0 == timer) {
                            Game.zoneActive = false;
                            Game.activeZoneId = -1;
                            return;
                        }
                        Game.activeZoneId = uid;
                        // Only one axis is clamped per frame because each branch returns early.
                        if (Game.cameraTargetX + Game.VIEW_W <= Game.player.posX + 6) {
                            Game.cameraTargetX = Game.player.posX + 6 - Game.VIEW_W;
                            return;
                        }
                        if (Game.cameraTargetX >= Game.player.posX - 6) {
                            Game.cameraTargetX = Game.player.posX - 6;
                            return;
                        }
                        if (Game.cameraTargetY + Game.VIEW_H <= Game.player.posY) {
                            Game.cameraTargetY = Game.player.posY - Game.VIEW_H;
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
                        Game.activeZoneId = uid;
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
                        Game.player.getHitBox();
                        Game.activeZoneId = uid;
                        int crushed = 0;
                        // The scroll step per frame is angle, or the target's horizontal
                        // speed converted from 8.8 fixed point to whole pixels when a target
                        // exists.
                        int shift = this.angle;
                        if (target != null) {
                            shift = Math.abs(target.velX >> 8);
                        }
                        lastShift = shift;
                        // lastShift equal to 12 is treated as a forced scroll that resets the
                        // player's animation when there is no directional input.
                        if (lastShift == 12 && !isMovingLeft() && !isMovingRight()) {
                            Game.player.changeAnim(0);
                        }
                        // In an auto-scroll, the player is pinned to the trailing edge of the
                        // view. After more than 21 frames of pushing, a player fully outside the
                        // view is counted as crushed.
                        if ((cooldown3 & 1) != 0) {
                            Game.cameraTargetX = Game.cameraX - shift;
                            if (Game.player.bounds[0] > bounds[0]) {
                                if (Game.player.posX > Game.viewBounds[2] - 6) {
                                    if (Game.player.rightBlockedFrames <= 21) {
                                        Game.player.posX = Game.viewBounds[2] - 6;
                                        // On stage kind 3 the player keeps horizontal velocity
                                        // while pinned.
                                        if (3 != Game.levelTypes[Game.level] && Game.player.velX > 0) {
                                            Game.player.velX = 0;
                                        }
                                    } else if (Game.player.bounds[0] >= Game.viewBounds[2]) {
                                        crushed = 1;
                                    } else if (3 != Game.levelTypes[Game.level]) {
                                        Game.player.velX = 0;
                                    }
                                } else if (Game.player.posX < Game.cameraX + 6) {
                                    Game.player.posX = Game.cameraX + 6;
                                }
                                Game.horizontalScroll = true;
                            }
                        }
                        if ((cooldown3 & 2) != 0 && Game.player.bounds[2] < bounds[2]) {
                            Game.cameraTargetX = Game.cameraX + shift;
                            // The left margin is 18 rather than 6, so the player's box, which
                            // extends right of posX, stays fully in view.
                            if (Game.player.posX < Game.viewBounds[0] + 18) {
                                if (Game.player.leftBlockedFrames <= 21) {
                                    Game.player.posX = Game.viewBounds[0] + 18;
                                    if (3 != Game.levelTypes[Game.level] && Game.player.velX < 0) {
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
                        if ((cooldown3 & 4) != 0 && Game.player.bounds[1] > bounds[1]) {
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
                        if ((cooldown3 & 8) != 0 && Game.player.bounds[3] < bounds[3]) {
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
                            Game.player.onCollide(4, 10000, 0, this);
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
            if ((cooldown3 & 1) != 0) {
                Game.zoneLeft = bounds[0];
            }
            if ((cooldown3 & 2) != 0) {
                Game.zoneRight = bounds[2];
            }
            if ((cooldown3 & 4) != 0) {
                Game.zoneTop = bounds[1];
            }
            if ((cooldown3 & 8) != 0) {
                Game.zoneBottom = bounds[3];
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
     * Clearing both target and cooldown stops the lookup in updateCameraZone from reattaching to
     * the same actor.
     */
    private void releaseCameraZone() {
        target = null;
        cooldown = -1;
        Game.removeActor(this);
        Game.zoneActive = false;
        Game.activeZoneId = -1;
    }

    private void updateLift() {
        if (cooldown != -1 && target2 == null) {
            setRider(Game.findActor(cooldown));
        }
        int carrying = 0;
        // The lift snaps to ground and refreshes its bounds before riders are placed on bounds[1].
        checkLanding(0, bounds);
        getHitBox();
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            if ((other = Game.actors[i]) != null && other != this) {
                other.getHitBox();
                if (other.platform == this) {
                    // Riders are kept 1 pixel above the lift top and marked grounded every frame.
                    other.posY = bounds[1] - 1;
                    other.onGround = true;
                    workRect[1] = other.bounds[1];
                    workRect[0] = other.bounds[0];
                    // The rider's box is extended 2 pixels downward so riding contact survives the
                    // 1 pixel gap above the lift.
                    workRect[3] = other.bounds[3] + 2;
                    workRect[2] = other.bounds[2];
                    if (!intersects(bounds, workRect)) {
                        other.platform = null;
                        passenger = null;
                    }
                    if (other.platform == this) {
                        carrying = 1;
                    }
                }
            }
        }
        // A loaded or selected lift sinks 1 pixel per frame, stopping 7 above anchorX. An empty one
        // rises back to baseY. This assumes target2 was resolved from cooldown.
        if (riding == this || carrying != 0) {
            if (posY < anchorX - 7) {
                posY++;
            }
            if (target2.state != 103) {
                target2.state = 102;
            }
        }
        if (riding != this && carrying == 0) {
            if (posY > baseY) {
                posY--;
            }
            target2.state = 106;
        }
    }

    private void removeWhenFinished() {
        if (isAnimFinished()) {
            Game.removeActor(this);
        }
    }

    private void updateDrifter() {
        inWater = false;
        liquid = null;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Type 78 actors are liquid. Only the first overlapping one is used.
            if ((other = Game.actors[i]) != null && other.kind == 78 && intersects(bounds, other.bounds)) {
                inWater = true;
                liquid = other;
                onGround = true;
                break;
            }
        }
        switch (state) {
            case 0:
                switch (variant) {
                    case 0:
                        if (inWater) {
                            setState(107);
                            break;
                        }
                        // variant is always 0 inside this case, so this condition always holds
                        // here.
                        if (variant == 0) {
                            checkLanding(0, bounds);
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
                    posX = Game.cameraX + savedX;
                    savedY -= 4;
                    posY = savedY + Game.cameraY;
                }
                if (!intersects(Game.viewBounds, bounds)) {
                    setState(101);
                    resetTimer();
                }
                break;
            case 101:
                if (variant != 5 && variant != 4) {
                    if (variant == 2) {
                        posX = baseY;
                    }
                } else {
                    posX = Game.cameraX + savedX;
                }
                tickWait();
                if (timer <= 0) {
                    setState(102);
                    // The shot restarts just above the top of the view by its own height and falls
                    // at 1536, which is 6 pixels per frame in 8.8 fixed point.
                    posY = Game.viewBounds[1] + bounds[1] - bounds[3];
                    velY = 1536;
                    if (variant == 4) {
                        // 3本の落下位置を最初の1本で決める
                        if (angle == 0) {
                            // The shot with index 0 picks a lane at random for the player's x. The
                            // other two lanes are placed 60 pixels apart on either side, for
                            // example player x 200 in lane 1 gives 140, 200 and 260. Shots 1 and 2
                            // reuse the shared table, so shot 0 must drop first.
                            int lane = Game.randomRange(0, 3);
                            dropPositions[lane] = Game.player.posX;
                            if (lane == 0) {
                                int side = Game.randomRange(0, 2);
                                dropPositions[1] = dropPositions[0] + (side == 0 ? -60 : 60);
                                dropPositions[2] = dropPositions[0] + (side == 0 ? 60 : -60);
                            } else if (lane == 1) {
                                int side = Game.randomRange(0, 2);
                                dropPositions[0] = dropPositions[1] + (side == 0 ? -60 : 60);
                                dropPositions[2] = dropPositions[1] + (side == 0 ? 60 : -60);
                            } else if (lane == 2) {
                                int side = Game.randomRange(0, 2);
                                dropPositions[0] = dropPositions[2] + (side == 0 ? -60 : 60);
                                dropPositions[1] = dropPositions[2] + (side == 0 ? 60 : -60);
                            }
                        }
                        posX = dropPositions[angle];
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
                if (Game.level == 8) {
                    if (bounds[1] > Game.activeZone.bounds[1]) {
                        settle(false, false);
                    }
                } else {
                    settle(true, true);
                }
                if (anchorX == 1) {
                    if (Game.level == 8) {
                        // On stage 8 the shot needs more than 15 frames of falling, where other
                        // stages accept 15. Hitting a wall ends it at once.
                        if (velY > 0 && (footTile >= 15 && footTile != 15 || blockedLeft || blockedRight)) {
                            setState(103);
                        }
                        break;
                    }
                    if (velY > 0 && (footTile >= 15 || blockedLeft || blockedRight)) {
                        setState(103);
                    }
                    break;
                }
                if (inWater) {
                    resetTimer();
                    setState(108);
                }
                break;
            case 103:
                Game.removeActor(this);
                return;
            case 104:
            case 105:
                if (!inWater) {
                    settle(true, true);
                    if (onGround) {
                        // The timer is reset before the tick on every grounded frame, so velX is
                        // set only if the reset and tick bring it to 0 or less.
                        resetTimer();
                        tickWait();
                        if (timer <= 0) {
                            velX = this.facingLeft ? -animTick : animTick;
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
                // With a negative cooldown3, the actor turns around at walls. It and its target are
                // removed once outside the active area.
                if (cooldown3 < 0) {
                    if (blockedLeft) {
                        this.facingLeft = false;
                    }
                    if (blockedRight) {
                        this.facingLeft = true;
                    }
                    if (!intersects(Game.activeZone.bounds, bounds)) {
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
                    if (mounts != null && mounts[0] != null && 2 != Game.levelTypes[Game.level] && mounts[0].animation == 9 && intersects(mounts[0].bounds, bounds) && velY > 0
                            && bounds[3] - (velY >> 8) < mounts[0].bounds[1] && (bounds[2] >= mounts[0].bounds[0] || bounds[0] <= mounts[0].bounds[2])) {
                        platform = mounts[0];
                        // Half the actor's height sets the actor on the mount's top edge, since
                        // bounds[1] minus bounds[3] is negative.
                        posY = platform.bounds[1] + (bounds[1] - bounds[3] >> 1);
                        velY = 0;
                        accelY = 0;
                        velX = this.facingLeft ? -animTick : animTick;
                        mounts[0].rider = this;
                    }
                } else {
                    if (mounts != null && mounts[0] != null && mounts[0].animation != 9 && mounts[0].rider == this) {
                        platform.rider = null;
                        platform = null;
                    }
                    if (platform != null && platform.kind == 39) {
                        posY = platform.bounds[1] + (bounds[1] - bounds[3] >> 1);
                        velY = 0;
                        accelY = 0;
                        velX = this.facingLeft ? -animTick : animTick;
                        if ((mounts == null || mounts[0] == null || mounts[0].animation != 9 || !intersects(mounts[0].bounds, bounds)) && platform == mounts[0]) {
                            platform.rider = null;
                            platform = null;
                        }
                    }
                }
                updateMovement();
                break;
            case 107:
                tickWait();
                if (inWater && liquid != null) {
                    bobOnWater();
                }
                if (intersects(Game.player.bounds, boxBounds)) {
                    setState(108);
                    moveDir = 1;
                    velX = animTick;
                }
                break;
            case 108:
                tickWait();
                if (inWater && liquid != null) {
                    bobOnWater();
                    if (blockedLeft || blockedRight) {
                        velX = -velX;
                        moveDir *= -1;
                    }
                    // A selected raft in an active zone stops 79 pixels from the camera's left
                    // edge rather than drifting further left.
                    if (riding == this && Game.zoneActive && velX <= 0) {
                        if (posX - Game.cameraX < 79) {
                            velX = 0;
                            break;
                        }
                        velX = animTick * moveDir;
                    }
                    break;
                }
                setState(102);
                break;
            default:
                break;
        }
        // A falling shot of anchorX 1 that goes under the liquid surface is removed along with its
        // target.
        if (anchorX == 1 && inWater && liquid != null && bounds[1] > liquid.bounds[1]) {
            Game.removeActor(target);
            target = null;
            Game.removeActor(this);
            return;
        }
        if (inWater && liquid != null) {
            groundY = liquid.bounds[1];
        } else {
            groundY = Game.zoneBottom;
        }
        getHitBox();
        // Shots still scrolling in, in states 100 or 101, or with flag 0x80 set, neither hurt the
        // player nor collide.
        if (state != 100 && state != 101 && (flags & 0x80) == 0) {
            if (anchorX == 1 && intersects(Game.player.bounds, bounds)) {
                // Variants 4 and 2 use a fixed 20 damage, are removed at once, and reset the chain
                // counters.
                if (variant == 4 || variant == 2) {
                    Game.player.onCollide(4, 20, 0, this);
                    setState(103);
                    Game.chainCount = 0;
                    Game.chainTimer = 0;
                    return;
                }
                // Otherwise damage comes from the kind 100 activeBoss's table, with 500 as the fallback.
                if (activeBoss != null && activeBoss.kind == 100) {
                    Game.player.onCollide(4, activeBoss.lookupStat(3), 0, this);
                } else {
                    Game.player.onCollide(4, 500, 0, this);
                }
            }
            collideWithOthers();
        }
        faceMoveDirection();
    }

    // 水面で上下に揺れる
    private void bobOnWater() {
        int phase;
        // The timer is divided into steps of 500, and the step is folded into the pattern 0, 1, 2,
        // 1. After the decrement below, that becomes 1 pixel up, level, 1 down, level, relative to
        // 2 pixels above the liquid surface.
        int offset = (phase = -timer / 500 % 4) < 2 ? phase : 4 - phase;
        offset--;
        posY = liquid.bounds[1] - 2 + offset;
        settle(true, false);
        checkLanding(0, bounds);
    }

    // The sprite faces the way the actor moves; when it stands still the facing is kept.
    private final void faceMoveDirection() {
        if (velX != 0) {
            facingLeft = velX < 0;
        }
    }

    private void collideWithOthers() {
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Actors with flag 0x400 or in states 3, 5, 6 or 7 are skipped.
            if ((other = Game.actors[i]) != null && other != this && (other.flags & 0x400) == 0 && other.state != 7 && other.state != 3 && other.state != 5
                    && other.state != 6) {
                if (anchorX == 1 && (other.isVulnerable() || other.kind == 70) && other.bounds != null && intersects(other.bounds, bounds)) {
                    other.takeHit(20);
                } else if (anchorX == 1 && other.kind == 75 && other.bounds != null && intersects(other.bounds, bounds)) {
                    if (other.state == 0) {
                        other.variant = 5;
                        other.triggerIfIdle();
                    }
                } else if (anchorX == 1 && other.kind == 73 && (state == 105 || state == 104) && (other.state == 105 || other.state == 104)
                        && intersects(other.bounds, bounds)) {
                    setState(103);
                    other.setState(103);
                } else if (anchorX == 0 && other.kind == 73 && (state == 107 || state == 108) && (other.state == 107 || other.state == 108)
                        && intersects(other.bounds, bounds)) {
                    velX = -velX;
                    other.velX = -other.velX;
                    moveDir *= -1;
                    other.moveDir *= -1;
                } else if (anchorX == 1 && other.kind == 79) {
                    // Type 79 actors are hit by a box that adds a 6 pixel margin on every side.
                    workRect[1] = bounds[1] - 6;
                    workRect[3] = bounds[3] + 6;
                    workRect[0] = bounds[0] - 6;
                    workRect[2] = bounds[2] + 6;
                    if (intersects(other.bounds, workRect)) {
                        other.hitBlocksAlong(workRect, false, 79);
                    }
                }
            }
        }
    }

    private void updateLauncher() {
        switch (state) {
            case 0:
                // Variants 5, 4 and 2 fire as soon as they idle. Other variants wait for the
                // player to enter boxBounds.
                if (variant != 5 && variant != 4 && variant != 2) {
                    if (intersects(Game.player.bounds, boxBounds)) {
                        setState(100);
                        phase = 0;
                        return;
                    }
                    break;
                }
                setState(100);
                phase = 0;
                return;
            case 100:
                {
                    if (variant == 4) {
                        // Variant 4 fires three indexed shots 400 apart and then waits cooldown3.
                        launchIndexed(travelDir, phase);
                        phase++;
                        if (phase >= 3) {
                            timer = cooldown3;
                            setState(101);
                            return;
                        }
                        timer = 400;
                        setState(102);
                        return;
                    }
                    launch(travelDir);
                    timer = cooldown3;
                    setState(101);
                    return;
                }
            case 101:
                tickWait();
                // A cooldown3 of 0 or less never re-arms, so the launcher fires only once.
                if (cooldown3 > 0 && timer <= 0) {
                    setState(0);
                }
                break;
            case 102:
                tickWait();
                if (timer <= 0) {
                    setState(100);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void launchIndexed(int kind, int index) {
        Actor shot;
        (shot = launch(kind)).angle = index;
        // Each shot's baseY staggers its start delay: index 2 gives 1000.
        shot.baseY = index * 500;
    }

    private Actor launch(int kind) {
        Actor shot = spawnChild(73, 39, 0, 0, 0, 100, false);
        if (variant == 1) {
            shot.anchorX = 0;
            shot.layer = 0;
        } else {
            shot.anchorX = 1;
            shot.layer = 1;
        }
        shot.variant = variant;
        shot.animTick = animTick;
        shot.flags |= 0x10;
        if (kind == 4) {
            if (variant == 1) {
                shot.posY = Game.viewBounds[1] + bounds[1] - bounds[3];
                shot.dropped = true;
                shot.setState(102);
            } else if (variant == 5 || variant == 4 || variant == 2) {
                shot.baseY = baseY;
                // Screen-anchored shots start at a parallax-scaled position. For example cameraX
                // 100 with layerWidth 72 and mapWidth 612 adds 10 + 100.
                shot.posX += Game.cameraX * (Game.layerWidth - 12) / (Game.mapWidth - 12) + Game.cameraX;
                shot.posY += Game.cameraY * (Game.layerHeight - 16) / (Game.mapHeight - 16) + Game.cameraY;
                shot.savedX = shot.posX - Game.cameraX;
                shot.savedY = shot.posY - Game.cameraY;
                shot.setState(100);
            }
        } else {
            shot.facingLeft = kind == 2;
            shot.mode2 = mode2;
            shot.setState(104);
        }
        lastSpawned = null;
        return shot;
    }

    public final void updateSwitch() {
        // phase holds the uid of the target2 actor here. It is read on mode2 1, so the uid must
        // resolve then.
        Actor linkedActor = Game.findActor(phase);
        tickWait();
        switch (state) {
            case 0:
                if (isAnimFinished() && animation == 27 && variant == 0) {
                    changeAnim(25);
                }
                if (isHit(0, bounds)) {
                    setState(101);
                    timer = angle;
                    return;
                }
                break;
            case 101:
                if (isHit(0, bounds)) {
                    if (variant == 0) {
                        changeAnim(26);
                    }
                    timer = angle;
                    return;
                }
                // An angle of -1 keeps the switch pressed forever.
                if (angle == -1) {
                    return;
                }
                // Option 1 stays pressed only while the target2 actor is in state 102 or 105. Any
                // other nonzero mode2 releases at once.
                if (mode2 != 0 && (mode2 != 1 || linkedActor.state != 102 && linkedActor.state != 105)) {
                    state = 0;
                    if (variant == 0) {
                        changeAnim(27);
                        return;
                    }
                    break;
                }
                if (timer <= 0) {
                    setState(102);
                    return;
                }
                // In the last 1000 of the timer, animation 27 plays as a warning before release.
                if (timer <= 1000) {
                    if (variant == 0) {
                        changeAnim(27);
                        return;
                    }
                    break;
                }
                if (isAnimFinished() && variant == 0) {
                    changeAnim(26);
                    return;
                }
                break;
            case 102:
                if (isAnimFinished()) {
                    if (variant == 0) {
                        changeAnim(25);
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
            if (companions2[i] != null && companions2[i].posY - Game.cameraY > 100) {
                return true;
            }
        }
        return false;
    }

    public static final void selectPlatform(Actor platform) {
        if (platform != null && platform != riding) {
            // A platform is selected only while the player's x lies within its horizontal span.
            if (Game.player.posX >= platform.bounds[0] && Game.player.posX <= platform.bounds[2]) {
                riding = platform;
            }
            return;
        }
    }

    public final void triggerIfIdle() {
        if (state == 101 || state == 0) {
            beginFlight();
        }
    }

    public final void setGroupState(int state, int velocityY) {
        this.state = state;
        velY = velocityY;
        for (int i = 0; i < 3; i++) {
            // companions2 holds three slots. Every other member copies this state, posY and velY so they
            // move as one.
            if (companions2[i] != this && companions2[i] != null) {
                companions2[i].state = state;
                companions2[i].posY = posY;
                companions2[i].velY = velocityY;
            }
        }
    }

    public final void joinGroup(int state) {
        this.state = state;
        for (int i = 0; i < 3; i++) {
            if (companions2[i] != this && companions2[i] != null) {
                posY = companions2[i].posY;
                velY = companions2[i].velY;
                return;
            }
        }
    }

    public final void updateGroup() {
        int found = 0;
        for (int i = 0; i < 3; i++) {
            // The actor acts only when its y is within -1 to +4 of a member's posY. The timer then
            // encodes the command: 4 to 6 join a stateSlot, 7 to 9 drop one.
            if (companions2[i] != null && posY + 1 >= companions2[i].posY && posY - 5 < companions2[i].posY) {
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
                // The stateSlot order is 0, 2, 1 for timers 4, 5 and 6, matching timers 7, 8 and 9.
                companions2[0] = this;
                joinGroup(101);
                break;
            case 5:
                timer = 2;
                companions2[2] = this;
                joinGroup(101);
                break;
            case 6:
                timer = 3;
                companions2[1] = this;
                joinGroup(101);
                break;
            case 7:
                if (companions2[0] != null) {
                    companions2[0].state = 103;
                    if (riding == companions2[0]) {
                        riding = null;
                    }
                    companions2[0] = null;
                }
                break;
            case 8:
                if (companions2[2] != null) {
                    companions2[2].state = 103;
                    if (riding == companions2[2]) {
                        riding = null;
                    }
                    companions2[2] = null;
                }
                break;
            case 9:
                if (companions2[1] != null) {
                    companions2[1].state = 103;
                    if (riding == companions2[1]) {
                        riding = null;
                    }
                    companions2[1] = null;
                }
                break;
            default:
                break;
        }
        if (timer >= 7) {
            state = 104;
        }
    }

    /** Keeps the actors held by this one standing on top of it. */
    public final void updateGroupRiders() {
        getHitBox();
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other = Game.actors[i];
            // Group members are skipped so they are never treated as riders of each other.
            if (other != this && other != null && other != companions2[0]
                    && other != companions2[2] && other != companions2[1]) {
                other.getHitBox();
                // The player rides through the static riding, other actors through platform.
                if (other.platform == this || other == Game.player && riding == this) {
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
                    other.onGround = true;
                    // The rider's box, one pixel taller, must still touch this actor
                    // (or its group); otherwise the rider lets go.
                    other.getHitBox();
                    workRect[1] = other.bounds[1];
                    workRect[0] = other.bounds[0];
                    // Extending the bottom by one pixel lets a rider resting exactly on the top
                    // edge still count as touching.
                    workRect[3] = other.bounds[3] + 1;
                    workRect[2] = other.bounds[2];
                    // sinkSpeed grows by 32 per rider per frame and is used as the group's
                    // velocity in state 101, so riders make the platform sink faster over time.
                    sinkSpeed += 32;
                    minimapScale++;
                    computeScratchBounds();
                    if (!intersects(scratchBounds, workRect)) {
                        other.platform = null;
                    } else if (companions2[2] != null && isInGroup(this)) {
                        {
                            for (int j = 0; j < 3; j++) {
                                if (companions2[j] != null && intersects(companions2[j].bounds,
                                        workRect)) {
                                    other.platform = companions2[j];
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
        // fixedY is 8.8 fixed point, so shifting right by 8 gives whole pixels; fixedY 256 with velY
        // 512 gives posY 3.
        posY = (fixedY + velY) >> 8;
        settle(false, true);
        // Once the head tile of this actor or of the player is above 15, the group starts state 101
        // with no velocity and sinkSpeed restarts at 0; otherwise the move is undone.
        if (headTile > 15) {
            stopCompanions();
            setGroupState(101, 0);
            sinkSpeed = 0;
        } else if (Game.player.headTile > 15) {
            stopCompanions();
            setGroupState(101, 0);
            sinkSpeed = 0;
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
                        setGroupState(101, -256);
                        break;
                    }
                } else if (timer > 3) {
                    updateGroup();
                    break;
                }
                break;

            case 101:
                updateGroupRiders();
                velY = sinkSpeed;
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
                if (posY >= Game.cameraY + Game.VIEW_H) {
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
                    timer -= Game.frameTime;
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
                            velY = angle * (boxBounds[2] - boxBounds[0]);
                            velY = velY / (boxBounds[3] - boxBounds[1]);
                            velY = (((cooldown3 - 4) * 2 * -1 * velY) + velY);
                        } else {
                            velX = (((cooldown3 - 6) * 2 * -1 * angle) + angle);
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
            settle(true, true);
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
                        if (Game.player.animation == 10) {
                            state = 104;
                        }
                        break;
                    case 104:
                        accelY = 128;
                        if (velY >= angle) {
                            velY = angle;
                        }
                        if (Game.player.animation != 10) {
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
            if (animation == 10 || animation == 11) {
                // Animations 10 and 11 halve vertical speed while sideways motion is steered.
                velY = velY >> 1;
            }
        }
        if (animation == 0) {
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
                canSwim = true;
                Game.player.inWater = true;
            }
            if (Game.player.headTile == 24) {
                Game.player.posY += 36;
                Game.player.startJump(0);
                riding = null;
                canSwim = true;
                Game.player.inWater = true;
                return;
            } else if (Game.player.footTile == 24) {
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
                        selectPlatform(companions2[ci]);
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
                        selectPlatform(companions2[ci]);
                    }
                }
            }
            Game.player.getHitBox();
            if (Game.player.animation != 4 && Game.player.animation != 5) {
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
                if (Game.player.animation == 24 && riding.animation == 9) {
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
        switch (animation) {
            default:
                return;

            case 1:
                if (isAnimFinished()) {
                    changeAnim(0);
                }
                break;
        }
    }

    private void updateHangingPlatform() {
        if (state != 103 && state != 104) {
            checkLanding(1, this.bounds);
        }
        switch (state) {
            case 0:
                if (riding == this && pathPoints[11] != 1) {
                    state = 101;
                    pathPoints[10] = 2000;
                }
                checkChainStruck();
                break;
            case 101:
                pathPoints[10] -= Game.frameTime;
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
                checkChainStruck();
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
                    if (p.isVulnerable() && intersects(p.bounds, bounds) && posY < (p.posY - 25)) {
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
                            setTilesPassable(p.bounds, true);
                            p.state = 100;
                            break;
                        }
                    }
                }
                settle(false, true);
                // onGround is set by resetState when the move ended on ground, which ends the
                // fall.
                if (onGround) {
                    state = 103;
                    forceAnim(12);
                    Game.setShake(-1);
                    accelY = 0;
                    velY = 0;
                }
                if (intersects(Game.player.bounds, bounds) && posY < (Game.player.posY - 25)) {
                    Game.player.onCollide(4, this.lookupStat(1), 0, this);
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
        stopMotion();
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
    public final void checkChainStruck() {
        fillScratchBounds(0);
        if (mode2 == 0) {
            if (isHitByAny(scratchBounds)) {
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
    private void updateWarp() {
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
                Game.player.inWater = false;
                Game.player.liquid = null;
                Game.grabActive = false;
                Game.grabSlot = -1;
                if (!Game.keepCamera) {
                    Game.resetCamera();
                }
            }
        }
    }

    private void checkReachedEnd() {
        if (animation == 1) {
            if (isAnimFinished()) {
                Game.removeActor(this);
            }
        }
    }

    private void updateHitBlocks() {
        if (animation == 0 || animation == 2) {
            if (isAnimFinished()) {
                Game.removeActor(this);
            }
            return;
        }
        if (cooldown != -1 && target2 == null) {
            setRider(Game.findActor(cooldown));
        }
        if (nextId != -1 && next == null) {
            next = Game.findActor(nextId);
        }

        if (intersects(Game.player.hitBounds, bounds)) {
            // A direct attack box breaks cells with no recoil; the widened boxes below also bounce
            // the player through onCollide when something broke.
            hitBlocksAlong(Game.player.hitBounds, false, 61);
        } else if (3 == Game.levelTypes[Game.level]) {
            // player's box, widened to the right and vertically
            workRect[1] = Game.player.bounds[1] - 6;
            workRect[3] = Game.player.bounds[3] + 6;
            workRect[0] = Game.player.bounds[0] - 0;
            workRect[2] = Game.player.bounds[2] + 6;
            if (intersects(workRect, bounds) && hitBlocksAlong(workRect, false, 61)) {
                Game.player.onCollide(4, 5, 0, this);
            }
        } else if (2 == Game.levelTypes[Game.level]) {
            // player's box, raised by 3 at the top
            Game.player.getHitBox();
            workRect[1] = Game.player.bounds[1] - 3;
            workRect[3] = Game.player.bounds[3];
            workRect[0] = Game.player.bounds[0];
            workRect[2] = Game.player.bounds[2];
            if (intersectsStrict(workRect, bounds) && hitBlocksAlong(workRect, false, 61)) {
                Game.player.onCollide(4, 5, 0, this);
            }
        }
        if (target2 != null) {
            // A linked actor whose box no longer touches an intact cell loses its support: it is
            // sent to state 103 and the link id is cleared so it is not looked up again.
            if (!hitBlocksAlong(target2.bounds, true, 61)) {
                target2.setState(103);
                setRider(null);
                cooldown = -1;
            }
        }
        if (next != null) {
            // Same rule for the actor found through nextId; clearing nextId stops the lookup
            // from reattaching it.
            if (!hitBlocksAlong(next.bounds, true, 61)) {
                next = null;
                nextId = -1;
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
        if ((animation == 8 || animation == 10) && isAnimFinished()) {
            changeAnim(animation + 1);
        }
    }

    /** Reacts to being touched, depending on the current animation. */
    private void beginFlight() {
        if (animation == 23 || animation == 21) {
            state = 103;
            changeAnim(25);
            facingLeft = Game.player.facingLeft;
        } else if (animation == 24) {
            state = 102;
            changeAnim(20);
        }
    }

    private void updateTouchHazard() {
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
                    // lastSpawned is the child just spawned, so it inherits variant 2.
                    lastSpawned.variant = 2;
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
                    if (animation == 21) {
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
                    if (animation == 19) {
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
                setTilesPassable(scratchBounds, true);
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
                    setTilesPassable(scratchBounds, false);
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
        if ((tile = Game.tileAt(cellX, cellY)) >= 24) {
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
                    tile = Game.tileAt(cellX, cellY);
                }
            } else if (segmentCrossesEdge(fromX, fromY, toX, toY, (cellX + 1) * 12, cellY * 12, (cellX + 1) * 12, (cellY + 1) * 12, out)) {
                moved = true;
                cellX++;
                tile = Game.tileAt(cellX, cellY);
            }
            if (!moved) {
                if (goUp != 0) {
                    if (segmentCrossesEdge(fromX, fromY, toX, toY, cellX * 12, cellY * 12, (cellX + 1) * 12, cellY * 12, out)) {
                        moved = true;
                        cellY--;
                        tile = Game.tileAt(cellX, cellY);
                    }
                } else if (segmentCrossesEdge(fromX, fromY, toX, toY, cellX * 12, (cellY + 1) * 12, (cellX + 1) * 12, (cellY + 1) * 12, out)) {
                    moved = true;
                    cellY++;
                    tile = Game.tileAt(cellX, cellY);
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
        if (3 == Game.levelTypes[Game.level] && hanging) {
            // The boost applies only when the stage's state entry is 3 and the shared hanging flag
            // is set. animIndex is shifted by 8, matching the fixed-point scale velX uses
            // elsewhere, where 768 is three units.
            velX += animIndex << 8;
        }
    }

    public final boolean usesSpawnRecord() {
        if (kind == 2 || kind == 3 || kind == 13 || kind == 14 || kind == 70 || (flags & 8192) != 0) {
            return true;
        }
        // Kind 1 blocks only while its cooldown is positive.
        if (kind == 1 && cooldown <= 0) {
            return true;
        }
        return false;
    }

    public final boolean canRideCarrier() {
        if (kind != 3 && kind != 1 && kind != 14 && kind != 70 && kind != 73) {
            return false;
        }
        return true;
    }

    public final boolean canCarryRiders() {
        if (kind == 72) {
            return true;
        }
        if (kind == 14 && (animation == 2 || animation == 3)) {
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
        timer -= Game.frameTime;
    }

    // A spent countdown starts again from zero; a delay that is still running is kept.
    private final void resetTimer() {
        if (timer < 0) {
            timer = 0;
        }
    }

    private void tickIdle() {
        cooldown3 -= Game.frameTime;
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

    private int lookupStat(int offset) {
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
        // Each row of kindStats holds col blocks of animLen entries, and offset picks an entry
        // within the block. Kinds not listed fall back to row 0, column 0.
        return Game.kindStats[row][col * animLen + offset];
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

    // True when vel is 0 or one more step of decel would reach or pass 0.
    private static final boolean approachZero(int vel, int decel) {
        if (vel == 0) {
            return true;
        }
        return vel > 0 ? vel + decel <= 0 : vel + decel >= 0;
    }

    private int towardPlayerX(int step) {
        int dx;
        // Returns +step when the player is to the right, otherwise -step, including when both fixedX
        // values are equal.
        if ((dx = fixedX - Game.player.fixedX) < 0) {
            return step;
        }
        return -step;
    }

    private final int dirFacing(int step) {
        return facingLeft ? -step : step;
    }

    // Pushes the actor away from the player, and vertically by vy.
    private final void applyKnockback(int vx, int vy) {
        velX = -towardPlayerX(vx);
        velY = vy;
    }

    private void faceAwayFromPlayer() {
        facingLeft = fixedX - Game.player.fixedX > 0;
    }

    private int stepTowardPlayerX(int step) {
        int dx;
        // Within one step of the player the result is 0, which keeps the actor from stepping past
        // the player and back each frame.
        if (abs(dx = fixedX - Game.player.fixedX) > abs(step)) {
            if (dx < 0) {
                return step;
            }
            return -step;
        }
        return 0;
    }

    private int stepTowardPlayerY(int step) {
        int dy;
        if (abs(dy = fixedY - Game.player.fixedY) > abs(step)) {
            if (dy < 0) {
                return step;
            }
            return -step;
        }
        return 0;
    }

    private void facePlayerIfFar(int range) {
        if (abs(Game.player.fixedX - fixedX) > abs(range)) {
            facingLeft = Game.player.posX < posX;
        }
    }

    private void stopMotion() {
        accelY = 0;
        accelX = 0;
        velY = 0;
        velX = 0;
    }

    // Moves by one tick of velocity at once, so the actor is on its target this frame.
    private final void applyVelocity() {
        posX += velX >> 8;
        posY += velY >> 8;
    }

    // Caps horizontal speed at the size of max.
    private final void clampSpeed(int max) {
        max = abs(max);
        if (velX > max) {
            velX = max;
        } else if (velX < -max) {
            velX = -max;
        }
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

    // Slow motion for updateActor: every kind (kind 0) or one kind runs at 1/factor speed. tickCount
    // -1 means no slowed tick has been counted yet.
    public static final void startSlowMotion(int factor, int onlyKind) {
        slowMotion = true;
        slowFactor = factor;
        slowKind = onlyKind;
        tickCount = -1;
    }

    // Ends slow motion; slowFactor keeps its last factor.
    public static final void stopSlowMotion() {
        slowMotion = false;
        slowKind = -1;
    }

    public final void applyVerticalSpeed(int speed) {
        if (Game.levelTypes[Game.level] == 2) {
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
        if (!overlapsSolid(box) && !overlapsAttack(box) && !overlapsPlayerStrike(weapon, box)) {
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
        // Form 0 strikes are player animation values 13 to 15 and form 1 strikes are 19 to 21. Both
        // the form passed in and the current weapon (the player's form) must match.
        if (form == 0 && weapon == 0 && Game.player.animation >= 13 && Game.player.animation <= 15 && intersects(Game.player.hitBounds, box)) {
            return true;
        }
        if (form == 1 && weapon == 1 && Game.player.animation >= 19 && Game.player.animation <= 21 && intersects(Game.player.hitBounds, box)) {
            return true;
        }
        return false;
    }

    private void facePlayer() {
        facingLeft = Game.player.posX < posX;
    }

    // 1 when the player is to the left, else 0.
    private final int facingValue() {
        return Game.player.posX < posX ? 1 : 0;
    }

    private final void setFacing(boolean left) {
        facingLeft = left;
    }

    public final void attachSpawnedChild(int type, int childX, int childY) {
        if (parent == null) {
            // spawnChild is assumed to leave the new actor in lastSpawned. It is cleared
            // afterwards so later code cannot grab this child by mistake.
            spawnChild(21, 16, type, 0, 0, 302, false);
            setParent(lastSpawned);
            parent.posX = childX;
            parent.posY = childY;
            parent.facingLeft = false;
            // Bit 0 of flags is cleared on the attached child only; spawnDetached leaves the flags
            // as spawned.
            parent.flags &= ~1;
            parent.cooldown3 = 1;
            lastSpawned = null;
        }
    }

    public final Actor spawnDetached(int type, int spawnX, int spawnY) {
        spawnChild(21, 16, type, 0, 0, 302, false);
        lastSpawned.posX = spawnX;
        lastSpawned.posY = spawnY;
        lastSpawned.facingLeft = false;
        lastSpawned.cooldown3 = 1;
        return lastSpawned;
    }

    public final void removeChild() {
        if (parent != null) {
            Game.removeActor(parent);
            parent = null;
        }
    }

    // Makes the given actor the one a cut-scene looks at.
    public final void focusOn(Actor actor) {
        focusActor = actor;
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
        switch (Game.tileAt(aheadX / 12, posY / 12)) {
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
                // Tiles 19 and 20 are half-height slopes covering only the lower half of the tile's
                // rows. Outside that half the tile counts as empty and false is returned.
                if (posY % 12 < 6) {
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

    private void updatePickupDrop() {
        attracted = false;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other;
            // Only the first active kind-13 actor with subtype 1 or 3 within 50 distance units
            // attracts; later ones are ignored.
            if ((other = Game.actors[i]).kind == 13 && other.state != 0 && (other.subType() == 1 || other.subType() == 3)) {
                distance = Game.distance(other.posX - posX, other.posY - posY);
                if (distance < 50) {
                    attracted = true;
                    attractor = other;
                    break;
                }
            }
        }
        switch (state) {
            case 0:
                if (attracted && (animation == 0 || animation == 2)) {
                    distance = Game.distance(attractor.fixedX - fixedX, attractor.fixedY - fixedY);
                    // Normalises the direction to a speed of 768. The zero check prevents division
                    // by zero when the two positions coincide.
                    velX = distance == 0 ? 0 : (attractor.fixedX - fixedX) * 768 / distance;
                    velY = distance == 0 ? 0 : (attractor.fixedY - fixedY) * 768 / distance;
                    if (intersects(bounds, attractor.bounds)) {
                        if (attractor.subType() == 1) {
                            attractor.setState(105);
                        } else if (attractor.subType() == 3) {
                            attractor.setState(107);
                        }
                        if (animation == 0 && attractor.angle < 8) {
                            attractor.angle++;
                        } else if (animation == 2 && attractor.phase < 8) {
                            attractor.phase++;
                        }
                        collect();
                    }
                } else {
                    // Aims at a point above the player by half the player's height, since the
                    // height is shifted by 7 and not 8 in the 8-bit position scale.
                    int lift = Game.player.bounds[3] - Game.player.bounds[1] << 7;
                    distance = Game.distance(Game.player.fixedX - fixedX, Game.player.fixedY - fixedY - lift - 1);
                    // The pull range is 80 units when uid is -1 and 20 otherwise, after
                    // removing the 8-bit scale.
                    if (distance <= (uid == -1 ? 20480 : 5120)) {
                        velX = distance == 0 ? 0 : (Game.player.fixedX - fixedX) * 768 / distance;
                        velY = distance == 0 ? 0 : (Game.player.fixedY - lift - fixedY) * 768 / distance;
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
                    if (animation == 3 || animation == 1) {
                        state = 103;
                        if (Game.player.state == 0 || Game.player.state == 2) {
                            Game.player.changeAnim(25);
                        }
                        Game.player.stopMotion();
                        return;
                    }
                    collect();
                }
                // A phase of -1 means no lifetime. Otherwise angle counts down by the frame
                // time and the pickup collects itself when it runs out.
                if (phase != -1) {
                    angle -= Game.frameTime;
                    if (angle <= 0) {
                        collect();
                        return;
                    }
                }
                break;
            case 100:
                cooldown3 += Game.frameTime;
                // Waits 500 time units before granting the reward, unless frameIndex is 1.
                if (cooldown3 < 500 && frameIndex != 1) {
                    break;
                }
                if (angle > 0) {
                    switch (animation) {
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
                    cooldown3 = 0;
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
                    Game.setScreenState(animation == 1 ? 10 : 11);
                    Game.beginTransition();
                    Game.setFadeLength(5);
                    focusOn(Game.guide);
                    state = 104;
                    return;
                }
            case 104:
                if (!Game.transitionActive) {
                    collect();
                    cooldown3 = 0;
                    velX = 0;
                    velY = 0;
                }
                break;
            case 105:
                pauseTimer -= Game.frameTime;
                if (pauseTimer <= 0) {
                    state = 0;
                    return;
                }
                break;
            case 106:
                pauseTimer -= Game.frameTime;
                if (pauseTimer <= 0) {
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
        // The effect index is animation halved and capped at 2, so the spawned type is 11, 12 or 13.
        if ((effect = animation >> 1) > 2) {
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
            if (Game.level == 3) {
                Game.player.stopMotion();
                Game.follower.posX = Game.escort.posX = Game.player.posX;
                Game.follower.posY = Game.escort.posY = Game.player.posY;
            }
            Game.setScreenState(14);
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
            Game.setScreenState(5);
        }
    }

    public final void finish() {
        if ((flags & 0x100) == 0) {
            if (animation == 0) {
                changeAnim(1);
            }
            state = 101;
            return;
        }
        // With flag 0x100 set, finishing happens only when angle is exactly 3 and adds an exit
        // delay. Otherwise the call does nothing.
        if ((flags & 0x100) != 0 && angle == 3) {
            if (animation == 0) {
                changeAnim(1);
            }
            state = 101;
            animTick = 5;
        }
    }

    public final void dropIndicator() {
        // The marker (carrier) is removed once the player leaves this actor's bounds or the player's
        // animation goes above 1.
        if (carrier != null && (!intersects(Game.player.bounds, bounds) || Game.player.animation > 1)) {
            Game.removeActor(carrier);
            carrier = null;
            state = 0;
        }
    }

    final void update()
    {
        getHitBox();
        active=false;
        // Flag 0x100 pins the actor vertically. If flag 0x20 is also set, the actor resets to
        // state 0 and skips the rest of this tick.
        if((flags&0x100)!=0)
            velY=0;
        if((flags&0x100)!=0&&(flags&0x20)!=0)
        {
            setState(0);
            return;
        }

        switch(state)
        {
            case 0:
                settle(false,false);
                if((flags&0x100)==0&&!onGround)
                {
                    state=103;
                }
                // The pickup happens only once the actor is at rest (animation 0) and the player
                // is in animation 0 or 1. The carrier is spawned once, and never while the actor
                // is pinned by 0x100.
                if(animation==0&&intersects(Game.player.bounds,bounds)&&Game.player.animation<=1)
                {
                    if(carrier==null&&(flags&0x100)==0)
                    {
                        carrier=spawnChild(21,16,25,0,-40,0,true);
                        carrier.flags&=~1;
                        carrier.facingLeft=false;
                        carrier.actionTimer=91;
                        carrier.mode2=3;
                    }
                    state=106;
                }
                dropIndicator();
                return;

            case 101:
                Game.bossActive=true;
                if(isAnimFinished())
                {
                    boolean f=false;
                    int absAngle;
                    // A negative angle marks a special drop. It is turned into a normal drop (f
                    // set) only for value 5 while relicFound holds, or value 2 while combatPowerFound
                    // holds.
                    if(angle<0)
                    {
                        absAngle=-angle;
                        if((absAngle==5&&relicFound==true)||(absAngle==2&&combatPowerFound==true))
                        {
                            angle=0;
                            f=true;
                        }
                    }
                    if(angle>=0)
                    {
                        int x=0;
                        if(animation==1&&angle!=2)
                            x=1;
                        int count=1;
                        int heart=0;
                        // A multi-drop spawns 4 to 7 pieces. Angle 2 rarely (a 1 in 51 draw)
                        // spawns 10 to 30 instead.
                        if(x==0)
                            count=Game.randomRange(4,7);
                        if(angle==2)
                        {
                            heart=1;
                            if(Game.randomRange(0,50)==1)
                                count=Game.randomRange(10,30);
                        }
                        if(f==true)
                        {
                            x=0;
                            heart=0;
                        }
                        for(int loop=0;loop<count;loop++)
                        {
                            // The sprite variant encodes the angle times 2, plus 1 for a single
                            // drop, plus 1 for the heart kind. Scattered drops get random offsets
                            // of -40 to 40 in x and -70 to 0 in y.
                            spawnChild(35,27,0+(x==0?0:1)+(angle<<1)+heart,x==0?Game.randomRange(-40,40):0,x==0?Game.randomRange(-70,0):0,308,false);
                            lastSpawned.facingLeft=false;
                            lastSpawned.mode2=minimapCount;
                        }
                    }
                    else
                    {
                        if(-angle==2)
                            spawnChild(48,21,-angle,0,0,308,false);
                        else
                            spawnChild(48,16,35,0,0,308,false);
                    }
                    if(animation==1)
                    {
                        changeAnim(2);
                    }
                    timer=1000;
                    state=102;
                    flags|=0x10;
                    return;
                }
                break;

            case 102:
                tickWait();
                if(animation==2)
                {
                    if(timer<0)
                    {
                        changeAnim(3);
                        return;
                    }
                    break;
                }
                if(isAnimFinished())
                {
                    Game.removeActor(this);
                    return;
                }
                break;

            case 103:
                tickWait();
                if(onGround==true)
                {
                    stopMotion();
                    if(timer<=0)
                    {
                        setState(0);
                        return;
                    }
                    break;
                }
                accelY=80<<2;
                settle(false,false);
                // The fall speed is capped at 12 << 7 = 1536. Acceleration stops once the cap is
                // reached.
                if(velY>12<<7)
                {
                    velY=12<<7;
                    accelY=0;
                }
                // Landing snaps the actor to the ground only while falling onto a tile with
                // headTile of 15 or more.
                if(velY>0&&footTile>=15)
                {
                    snapToFloor();
                    stopMotion();
                }
                break;

            case 104:
                tickWait();
                if(timer<=0)
                {
                    state=105;
                    changeAnim(0);
                    return;
                }
                break;

            case 105:
                if(intersects(Game.player.hitBounds,bounds))
                {
                    changeAnim(1);
                    state=101;
                    return;
                }
                break;

            case 106:
                if(Game.isKeyHeld(0x10020))
                {
                    finish();
                    if(carrier!=null)
                    {
                        Game.removeActor(carrier);
                        carrier=null;
                    }
                }
                dropIndicator();
                return;

            default:
                break;
        }
    }

    private void hitTarget(Actor target)
    {
        if(target.kind==70)
        {
            if(target.state!=103)
            {
                target.setState(2);
                return;
            }
            if(!fixedMode)
            {
                target.applyHit(facingTable[damageSlot(animation)],true);
                return;
            }
        }
        else
        {
            target.applyHit(facingTable[damageSlot(animation)],true);
        }
    }

    // mode 0: orbiting or fixed shots, mode 1: thrown attack
    private void checkHits(int mode)
    {
        if(bounds==null)
            return;
        for(int loop=0;loop<Game.actorCount;loop++)
        {
            Actor other;
            if((other=Game.actors[loop])!=null&&other!=this)
            {
                if(other.bounds!=null&&other.state!=5&&other.state!=6&&other.state!=7&&intersects(other.bounds,hitBounds))
                {
                    // Actors with flag 0x400 are skipped entirely. That includes the variant-3
                    // path check after this block.
                    if((other.flags&0x400)!=0)
                        continue;
                    if(other.pauseTimer<=0&&other.isVulnerable())
                    {
                        if(mode==0&&(flags&0x80)==0)
                        {
                            if(animation==16||animation==17)
                            {
                                if(fixedMode)
                                {
                                    other.applyHit(damageTable[0],true);
                                    stopMotion();
                                    changeAnim(17);
                                    Game.adjustShotCount(-1);
                                }
                                else if(other.kind!=90&&other.kind!=100)
                                {
                                    // Damage is the table entry for the current weapon level,
                                    // scaled by a percentage. For example, 20 * 150 / 100 = 30.
                                    // Kinds 90 and 100 take the hit with the flag false.
                                    other.applyHit(damageTable[0+weaponLevels[0]]*getDamageScale(0,other.kind)/100,true);
                                }
                                else
                                {
                                    other.applyHit(damageTable[0+weaponLevels[0]]*getDamageScale(0,other.kind)/100,false);
                                }
                            }
                        }
                        else if(mode==1&&animation==7)
                        {
                            if(other.kind!=90&&other.kind!=100)
                            {
                                other.applyHit(damageTable[3+weaponLevels[1]]*getDamageScale(1,other.kind)/100,true);
                            }
                            else
                            {
                                other.applyHit(damageTable[3+weaponLevels[1]]*getDamageScale(1,other.kind)/100,false);
                            }
                            changeAnim(1);
                            velX=0;
                        }
                    }
                    else if(mode==1&&other.kind==90&&other.state>=126&&other.state<=128)
                    {
                        other.deflect();
                        changeAnim(1);
                        // A deflected throw bounces back at bounceSpeed << 8 in the same 8.8
                        // fixed-point scale as velX.
                        velX=bounceSpeed<<8;
                    }
                    else if(other.kind==14)
                    {
                        if(mode==1)
                        {
                            changeAnim(1);
                            velX=0;
                            if(other.state!=104&&other.state!=105&&other.state!=106)
                            {
                                other.setState(other.flipped?105:104);
                            }
                        }
                    }
                    else if(other.kind==37)
                    {
                        if(mode==1&&(intersects(other.bounds,hitBounds)||intersects(other.hitBounds,hitBounds)))
                        {
                            if(other.state!=100)
                            {
                                other.state=100;
                                other.changeAnim(1);
                                other.timer=10000;
                                other.cooldown3=500;
                            }
                            changeAnim(1);
                            velX=0;
                        }
                    }
                    else if(other.kind==75)
                    {
                        if(other.state==0&&(intersects(other.bounds,bounds)||intersects(other.hitBounds,bounds)))
                        {
                            other.triggerIfIdle();
                        }
                    }
                    else if(other.kind==33&&other.animation==0&&intersects(other.bounds,hitBounds)&&mode==1)
                    {
                        forceAnim(8);
                        other.setRider(this);
                        next=other;
                        // The throw latches onto the near edge of other, depending on facing, and
                        // baseY keeps the vertical offset so it can follow other.
                        if(facingLeft)
                        {
                            posX=other.bounds[2];
                        }
                        else
                        {
                            posX=other.bounds[0];
                        }
                        baseY=posY-other.posY;
                        velX=0;
                        velY=0;
                    }
                    else if(other.kind==89)
                    {
                        if(mode==0&&other.state==0)
                        {
                            other.setState(101);
                            other.timer=other.angle;
                        }
                    }
                    else if(other.kind==16&&mode==0)
                    {
                        if(other.state==103||other.timer<=0&&other.state==102)
                        {
                            other.setState(104);
                        }
                    }
                    else if(other.kind==61&&mode==0&&(flags&0x80)==0)
                    {
                        if(other.animation<12&&other.hitBlocksAlong(bounds,false,61)) {}
                    }
                    else if(other.kind==70)
                    {
                        if(other.state!=2)
                        {
                            if(other.variant==2)
                            {
                                if(other.state==111)
                                {
                                    other.setState(2);
                                }
                                else if(other.state==110||other.state==0)
                                {
                                    other.setState(111);
                                }
                            }
                            else if(other.variant==3)
                            {
                                other.pathPoints=null;
                                other.active2=true;
                                other.variant=1;
                                other.setState(2);
                            }
                            else
                            {
                                other.applyHit(damageTable[5]*getDamageScale(1,other.kind)/100,true);
                            }
                        }
                        if(mode==1)
                        {
                            changeAnim(1);
                            velX=0;
                        }
                    }
                    else if(other.kind==45&&other.state==0&&other.animation==0)
                    {
                        int[] area=new int[4];
                        area[0]=other.bounds[0];
                        area[2]=other.bounds[2];
                        // The area is widened 3 pixels upward so that an actor resting on top of
                        // other still counts as touching it.
                        area[1]=other.bounds[1]-3;
                        area[3]=other.bounds[3];
                        if(intersects(area,bounds))
                        {
                            other.angle=posX;
                            setTilesPassable(other.bounds,true);
                            other.state=100;
                            if(fixedMode)
                            {
                                stopMotion();
                                changeAnim(17);
                            }
                        }
                    }
                }
                // This check runs even without an overlap. It tests whether the segment from the
                // mark to the current centre crossed this actor's bounds, so a fast mover cannot
                // pass through between ticks.
                if(other.kind==70&&other.variant==3&&(other.state==114||other.state==115))
                {
                    other.getHitBox();
                    if(crossesBox(other.phase,other.anchorX,other.posX,other.bounds[3]+other.bounds[1]>>1,bounds))
                    {
                        other.pathPoints=null;
                        other.active2=true;
                        other.variant=1;
                        other.setState(2);
                    }
                }
            }
        }
    }

    /**
     * Animations 7 and 16 use facingTable slot 4, and all others use slot 0.
     */
    static final int damageSlot(int anim)
    {
        switch(anim)
        {
            case 7:
            case 16:
                return 4;
            default:
                return 0;
        }
    }

    private void updateProjectile()
    {
        tickWait();
        getHitBox();
        switch(animation)
        {
            case 2:
            case 27:
                // Animations 2 and 27 drift vertically and then fall into the default removal
                // check.
                applyVerticalSpeed(0);
                // falls through
            default:
                if(isAnimFinished())
                {
                    Game.removeActor(this);
                }
                break;

            case 7:
                checkHits(1);
                if(!intersects(bounds,Game.viewBounds))
                {
                    Game.removeActor(this);
                    return;
                }
                // A throw that is flush against the view actor's edge is left alone this tick.
                if(bounds[0]>Game.viewActor.bounds[0]+1)
                {
                    if(bounds[2]>=Game.viewActor.bounds[2]-1)
                        return;
                    if(snapToSlope()||blockedLeft&&facingLeft||blockedRight&&!facingLeft)
                    {
                        // Only the chain head sticks into an obstacle as animation 8. Any other
                        // link is removed.
                        if(chainLinks[0]==this)
                        {
                            changeAnim(8);
                            velX=0;
                        }
                        else
                        {
                            Game.removeActor(this);
                        }
                    }
                    settle(true,false);
                    return;
                }
                break;

            case 8:
                if(isAnimFinished())
                {
                    changeAnim(9);
                    timer=10000;
                    return;
                }
                break;

            case 9:
                // The stuck state ends after its timer runs out, or as soon as nothing blocks the
                // facing side.
                if(timer<0||!snapToSlope()&&(!blockedLeft||!facingLeft)&&(!blockedRight||facingLeft))
                {
                    changeAnim(10);
                    timer=1000;
                }
                checkLanding(0,bounds);
                settle(true,false);
                return;

            case 10:
                // Releasing unlinks both sides and clears riding, so nothing still points at
                // the removed actor.
                if(next!=null)
                {
                    next.rider=null;
                    next.setRider(null);
                    next=null;
                }
                if(riding==this)
                {
                    riding=null;
                }
                if(timer<0&&animation==10&&isAnimFinished())
                {
                    Game.removeActor(this);
                    return;
                }
                break;

            case 13:
                return;

            case 14:
                if(activeBoss!=null)
                {
                    if(activeBoss.kind!=100)
                        return;
                    if(state==101)
                    {
                        if(animTick<30)
                        {
                            animTick+=5;
                        }
                        else
                        {
                            if(activeBoss.state==101)
                                activeBoss.setState(102);
                            state=102;
                        }
                    }
                    else if(state==102)
                    {
                        animTick=30;
                        if(timer<=0)
                        {
                            angle+=baseY;
                            phase+=abs(baseY);
                        }
                        // The orbit ends after 270, 180 or 90 degrees, and more activeBoss.mode2
                        // shortens it. For example, mode2 66 gives (3 - 2) * 90 = 90. Capping
                        // mode2 at 98 keeps the factor at 1 or more, so the orbit never becomes
                        // zero or negative.
                        if(phase>=(3-Math.min(activeBoss.mode2,98)/33)*90)
                        {
                            state=103;
                            timer=1000;
                        }
                    }
                    else if(state==103&&timer<=0)
                    {
                        // Ending the orbit removes all four items and links and nulls both arrays.
                        // The positioning below then skips the links.
                        for(int n=0;n<4;n++)
                        {
                            Game.removeActor(bossItems[n]);
                            Game.removeActor(beams[n]);
                        }
                        bossItems=null;
                        beams=null;
                        activeBoss.setState(103);
                        return;
                    }
                    // The cos and sin results are scaled by 256, so >> 8 brings them back to
                    // pixels. The four slots sit 90 degrees apart. For example, animTick 30 with a
                    // cos of 256 gives a 30-pixel offset.
                    posX=activeBoss.posX+(animTick*Game.cos(cooldown3*360/4+angle)>>8);
                    // The -20 raises the orbit centre above activeBoss's position. The link segment
                    // below uses the same offset.
                    posY=activeBoss.posY+(animTick*Game.sin(cooldown3*360/4+angle)>>8)-20;
                    if(beams!=null)
                    {
                        slideAlongGrid(activeBoss.posX,activeBoss.posY-20,posX,posY,outPoint);
                        beams[cooldown3].posX=outPoint[0];
                        beams[cooldown3].posY=outPoint[1];
                        return;
                    }
                }
                break;

            case 16:
                if(fixedMode)
                {
                    // The position is saved and restored around resetState so that collision flags
                    // update without moving a fixed shot.
                    savedX=posX;
                    savedY=posY;
                    settle(false,false);
                    posX=savedX;
                    posY=savedY;
                    if(onGround||touchingCeiling||blockedLeft||blockedRight)
                    {
                        changeAnim(17);
                        Game.adjustShotCount(-1);
                        stopMotion();
                        return;
                    }
                }
                else
                {
                    // The first tick jumps straight to animTick 30. After that, the spiral widens by
                    // 3 and turns by 3 degrees per tick.
                    if(animTick<30)
                    {
                        animTick=30;
                        angle+=10;
                        timer=0;
                    }
                    else
                    {
                        animTick+=3;
                        angle+=3;
                    }
                    // This spreads the orbiters evenly by cooldown3. For example, with 3 orbiters, cooldown3
                    // 2 starts at 240 degrees plus angle. orbiterCount must not be zero.
                    int a=cooldown3*360/orbiterCount+angle;
                    posX=Game.player.posX+(animTick*Game.cos(a)>>8);
                    posY=Game.player.posY+(animTick*Game.sin(a)>>8)-12;
                    if(timer<=0)
                    {
                        changeAnim(17);
                        flags&=~0x80;
                        Game.adjustShotCount(-1);
                    }
                }
                checkHits(0);
                return;

            case 17:
                if(fixedMode)
                {
                    if(isAnimFinished()&&animation==17)
                    {
                        Game.removeActor(this);
                        return;
                    }
                    break;
                }
                if(isAnimFinished())
                {
                    if(orbiters!=null)
                    {
                        // The slot is nulled so the orbiter array no longer refers to the removed
                        // actor.
                        for(int n=0;n<orbiterCount;n++)
                        {
                            if(orbiters[n]==this)
                            {
                                orbiters[n]=null;
                                break;
                            }
                        }
                    }
                    Game.removeActor(this);
                    return;
                }
                checkHits(0);
                return;

            case 26:
                settle(true,true);
                velY=1536;
                // Actors are scanned from the top of the draw order down, and every overlap is
                // handled, not just the first.
                for(int n=Game.actorCount - 1;n>=0;n--)
                {
                    Actor other;
                    if((other=Game.actors[n])!=null&&other!=this&&other.bounds!=null&&bounds!=null&&intersects(other.bounds,bounds))
                    {
                        if(other.isVulnerable()&&(other.flags&0x400)==0&&other.pauseTimer<=0)
                        {
                            hitTarget(other);
                            velY=0;
                            forceAnim(27);
                        }
                        else if(other==Game.player)
                        {
                            Game.player.onCollide(4,10,0,this);
                            velY=0;
                            forceAnim(27);
                        }
                    }
                }
                if(onGround)
                {
                    velY=0;
                    if(variant!=2)
                    {
                        forceAnim(27);
                        return;
                    }
                    // Variant 2 stops on ground only if it touches something or an actor of kind
                    // 83, 84 or 85.
                    if(isHitByAny(bounds))
                    {
                        forceAnim(27);
                        return;
                    }
                    for(int n=0;n<Game.actorCount;n++)
                    {
                        Actor other;
                        if((other=Game.actors[n])!=null&&(other.kind==83||other.kind==84||other.kind==85)&&intersects(other.bounds,bounds))
                        {
                            forceAnim(27);
                            return;
                        }
                    }
                }
                break;

            case 29:
                tickWait();
                velY=-512;
                applyVerticalSpeed(velY);
                if(timer<0)
                {
                    Game.removeActor(this);
                    return;
                }
                break;
        }
    }

    private void updateBomb()
    {
        switch(state)
        {
            case 102:
                tickWait();
                updateBounce();
                if(intersects(Game.player.bounds,bounds))
                {
                    setState(105);
                    break;
                }
                if(timer<=0&&intersects(Game.player.hitBounds,bounds))
                {
                    setState(104);
                }
                break;

            case 103:
                tickWait();
                if(timer<=0)
                {
                    setState(105);
                    break;
                }
                if(intersects(Game.player.bounds,bounds))
                {
                    setState(105);
                    break;
                }
                if(intersects(Game.player.hitBounds,bounds))
                {
                    setState(104);
                }
                break;

            case 104:
                accelX=facingLeft?32:-32;
                // Gravity is applied only while the vertical speed stays under 3584 in either
                // direction.
                if(abs(velY)<3584)
                {
                    accelY=512;
                }
                updateRoll();
                break;

            case 105:
                if(isAnimFinished())
                {
                    transform(1700);
                    break;
                }
                if(intersects(Game.player.bounds,bounds))
                {
                    Game.player.onCollide(4,15,0,this);
                }
                updateRoll();
                break;

            default:
                break;
        }
        if(updateRespawn())
        {
            return;
        }
    }

    private void spawnHeld(int offsetX,int offsetY)
    {
        spawnChild(16,3,0,0,0,101,false);
        lastSpawned.setState(101);
        setRider(lastSpawned);
        // The held item follows target2 at the given offset. The solid flag 0x10 moves from the
        // holder to the item.
        lastSpawned.placeRelative(target2,offsetX,offsetY);
        flags&=~0x10;
        lastSpawned.flags|=0x10;
    }

    private void transform(int nextSlot)
    {
        // The new actor inherits from this one, gets the given cooldown3 and drops target2, and then
        // this actor is removed.
        lastSpawned=Game.createFrom(this);
        if(lastSpawned!=null)
        {
            lastSpawned.cooldown3=nextSlot;
            lastSpawned.target2=null;
        }
        Game.removeActor(this);
    }

    private void throwHeld(int speedX,int speedY)
    {
        // Throwing and breaking act only on a kind-16 item that is still held in state 101.
        if(target2!=null&&target2.kind==16&&target2.state==101)
        {
            target2.setState(102);
            target2.stopMotion();
            target2.velX=speedX;
            target2.velY=speedY;
            target2.flags|=0x10;
            setRider(null);
        }
    }

    private void breakHeld()
    {
        if(target2!=null&&target2.kind==16&&target2.state==101)
        {
            target2.setState(105);
        }
    }

    // solves the fall time from startY to endY, then returns the x speed that covers the distance in that time
    private int solveVelocityX(int startX,int startY,int endX,int endY,int speedY,int gravity)
    {
        // Halving the gravity gives the quadratic a*t^2 + b*t + c = 0 with a = gravity/2, b =
        // speedY and c = startY - endY, which is solved for the fall time t.
        long halfGravity=gravity>>1;
        long initial=speedY;
        long height=startY-endY;
        long disc;
        // A negative discriminant means the arc never reaches endY, so no horizontal speed exists
        // and 0 is returned.
        if((disc=initial*initial-4L*halfGravity*height)<0L)
        {
            return 0;
        }
        // This picks the root (-b - sqrt(disc)) / 2a. For example, gravity 4, speedY -20 and
        // height 0 give a = 2 and disc = 400, so time = (20 - 20) / 4 = 0. A gravity below 2 makes
        // halfGravity zero and this division throws.
        long time=(-initial-isqrt(initial*initial-4L*halfGravity*height))/(2L*halfGravity);
        // A zero time would divide by zero on the next line, so it returns no horizontal speed
        // instead.
        if(time==0L)
        {
            return 0;
        }
        // The result is the distance per time unit, truncated toward zero by long division. For
        // example, 100 / 7 gives 14.
        return (int)((endX-startX)/time);
    }

    private void updateBounce()
    {
        accelX=facingLeft?32:-32;
        if(velY<3584)
        {
            accelY=512;
        }
        else
        {
            velY=3584;
        }
        if(facingLeft)
        {
            if(velX>0)
            {
                velX=0;
            }
        }
        else if(velX<0)
        {
            velX=0;
        }
        if(velX>0&&blockedRight||velX<0&&blockedLeft)
        {
            facingLeft=!facingLeft;
            // Reversing at a wall also halves the speed. The facing checks above keep velX from
            // running against facingLeft.
            velX=-velX/2;
        }
        settle(true,false);
        if(velY<0)
        {
            if(headTile>=24)
            {
                // Hitting a ceiling tile pushes the actor down to the next 12-pixel row boundary
                // plus 1 and reverses velY at half speed. For example, bounds[1] 30 gives posY +=
                // 12 - 6 + 1 = 7.
                posY+=12-bounds[1]%12+1;
                velY=-velY/2;
                return;
            }
        }
        else if(velY>=0)
        {
            int tile=Game.tileAt(posX/12,posY/12);
            // In area type 3, anything below the water level counts as empty, so the actor keeps
            // sinking instead of landing.
            if(3==Game.levelTypes[Game.level]&&posY>=Game.waterLevel)
            {
                tile=0;
            }
            if(tile>=15)
            {
                getHitBox();
                // This snaps to the row just above the tile that holds the bottom of bounds. For
                // example, bounds[3] 40 gives 41 / 12 * 12 - 1 = 35. The loop then climbs 12
                // pixels at a time out of any solid tile, from value 24 up.
                posY=(bounds[3]+1)/12*12;
                posY--;
                while(Game.tileAt(posX/12,posY/12)>=24)
                {
                    posY-=12;
                }
                // A fast fall bounces back at half speed. A slow landing stops the actor, and a
                // medium one just zeroes velY.
                if(velY>2048)
                {
                    velY=-velY/2;
                }
                else if(Game.distance(velX,velY)<1280)
                {
                    accelY=0;
                    accelX=0;
                    velY=0;
                    velX=0;
                    onGround=true;
                    if(kind!=1)
                    {
                        setState(103);
                    }
                }
                else
                {
                    velY=0;
                }
                if(Game.distance(velX,velY)<1280)
                {
                    // lift onto sloped tiles
                    int shift=0;
                    // This is the pixel offset inside a 12-pixel tile, halved to the range 0 to 5
                    // so that it can rise across a half-height step of 6. For example, posX 29
                    // gives 29 % 12 = 5, and 5 >> 1 gives 2.
                    int sub=posX%12>>1;
                    // The values 18 to 21 read from headTile here select the slope shape under the
                    // actor. Each one lifts by a different part of the tile. For example, with sub
                    // 2, value 19 lifts by 8 and value 20 lifts by 10.
                    if(footTile==18)
                    {
                        shift=0-sub;
                    }
                    else if(footTile==19)
                    {
                        shift=0-(sub+6);
                    }
                    else if(footTile==20)
                    {
                        shift=0-(6-sub+6);
                    }
                    else if(footTile==21)
                    {
                        shift=0-(6-sub);
                    }
                    // Values 16 and 17 are the full-tile slopes. They add a lift that runs along
                    // the whole 12 pixels, which is posX % 12 or its complement.
                    if(footTile==16)
                    {
                        shift-=posX%12;
                    }
                    else if(footTile==17)
                    {
                        shift-=12-posX%12;
                    }
                    // shift is zero or negative, so subtracting it moves posY by the lift. Values
                    // outside 16 to 21 leave posY unchanged.
                    posY-=shift;
                    accelY=0;
                    accelX=0;
                    velY=0;
                    velX=0;
                    onGround=true;
                    if(kind!=1)
                    {
                        setState(103);
                        return;
                    }
                }
                return;
            }
        }
    }

    private void updateRoll()
    {
        if(state!=105)
        {
            settle(true,false);
            // A value of 24 or more is solid. Hitting any solid side ends the roll. A landing roll
            // is first lifted by the ground offset.
            if(headTile>=24||footTile>=24||footLeftTile>=24||footRightTile>=24)
            {
                int offset=computeFootOffset();
                if(velY>=0&&footTile>=15)
                {
                    posY-=offset;
                }
                setState(105);
            }
        }
        for(int loop=0;loop<Game.actorCount;loop++)
        {
            Actor other;
            // States 3, 5, 6 and 7 and flag 0x400 exclude an actor from the roll's collisions.
            if((other=Game.actors[loop])!=null&&(other.flags&0x400)==0&&other.state!=7&&other.state!=3&&other.state!=5&&other.state!=6)
            {
                if(other.isVulnerable()&&other.bounds!=null&&intersects(other.bounds,bounds))
                {
                    other.takeHit(300);
                    if(state!=105)
                    {
                        setState(105);
                    }
                }
                else if(other.kind==79&&intersects(other.bounds,bounds))
                {
                    other.hitBlocksAlong(bounds,false,79);
                    if(state!=105)
                    {
                        setState(105);
                    }
                }
                else if(other.kind==45&&other.animation==0&&intersects(other.bounds,bounds))
                {
                    setTilesPassable(other.bounds,true);
                    other.state=100;
                }
            }
        }
    }

    public final void setState(int i)
    {
        setState(i,false);
    }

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
                        this.changeAnim(1);
                        break;
                    case 2:
                        this.setAnim(3, true);
                        this.facePlayer();
                        this.stopMotion();
                        // The knockback speed is the negative of stepTowardPlayerX(256), so its sign
                        // depends on what that helper returns for the current facing, which was
                        // just set by faceTowardPlayer.
                        this.velX = -this.stepTowardPlayerX(256);
                        break;
                    case 3: {
                        spawnChild(39, 17, 3, 0, -20, 302, this.facingLeft);
                        break;
                    }
                    case 101:
                        this.changeAnim(1);
                        break;
                    case 102:
                        // countdownVal is read before velX is cleared, and the animation changes
                        // only when it is 0. Horizontal movement stops whatever the count is.
                        if (this.subType() == 0) {
                            this.changeAnim(2);
                        }
                        this.velX = 0;
                        break;
                    case 103:
                        this.changeAnim(0);
                        this.stopMotion();
                        // A count of 1 gives a longer timer, 500 instead of 400. The early break
                        // keeps the 400 default from overwriting it.
                        if (this.subType() == 1) {
                            this.timer = 500;
                            break;
                        }
                        this.timer = 400;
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
                        if (this.subType() != 0 && this.subType() != 1) {
                            this.setAnim(8, true);
                        } else {
                            this.setAnim(7, true);
                        }
                        this.facePlayer();
                        this.stopMotion();
                        this.velX = -this.stepTowardPlayerX(256);
                        break;
                    case 3: {
                        spawnChild(39, 17, 3, 0, -5, 302, this.facingLeft);
                        break;
                    }
                    case 101:
                        this.changeAnim(2);
                        break;
                    case 102:
                        this.changeAnim(4);
                        this.stopMotion();
                        break;
                    case 103:
                        this.changeAnim(2);
                        this.timer = 300;
                        break;
                    case 111:
                        this.changeAnim(6);
                        break;
                    case 112:
                        this.changeAnim(1);
                        this.timer = 300;
                        break;
                    case 113:
                        this.changeAnim(3);
                        this.stopMotion();
                        this.timer = 480;
                        break;
                    case 114:
                        // test collision with the hit bounds standing in for the bounds
                        workRect[0] = this.bounds[0];
                        workRect[2] = this.bounds[2];
                        workRect[1] = this.bounds[1];
                        workRect[3] = this.bounds[3];
                        this.bounds[0] = this.hitBounds[0];
                        this.bounds[2] = this.hitBounds[2];
                        this.bounds[1] = this.hitBounds[1];
                        this.bounds[3] = this.hitBounds[3];
                        this.settle(true, false);
                        this.bounds[0] = workRect[0];
                        this.bounds[2] = workRect[2];
                        this.bounds[1] = workRect[1];
                        this.bounds[3] = workRect[3];
                        // onGround, blockedLeft and blockedRight are set by the collision test
                        // just above. When any of them is true, the actor switches to 112 with
                        // force, and the return skips the final state write so that 112 is what is
                        // kept.
                        if (!this.onGround && !this.blockedLeft && !this.blockedRight) {
                            if (this.target2 != null && this.target2.state == 101) {
                                this.changeAnim(6);
                                this.throwHeld(0, 0);
                                this.stopMotion();
                            }
                            break;
                        }
                        // force is needed here because the call comes from inside a transition,
                        // and this.state has not yet been updated.
                        this.setState(112, true);
                        return;
                    case 115:
                        this.changeAnim(6);
                        this.timer = 1200;
                        this.stopMotion();
                        break;
                    case 116:
                        this.changeAnim(3);
                        // storedFacing is both the new facing and the sign of the speed. A true
                        // value means moving left at 512, a false value means moving right at 512.
                        this.facingLeft = this.storedFacing;
                        this.velX = this.storedFacing ? -512 : 512;
                        break;
                    case 119:
                        this.forceAnim(2);
                        // Mode 4 makes the actor move downward, and any other travelDir makes it move
                        // upward, at a speed of 1792.
                        this.velY = this.travelDir == 4 ? 1792 : -1792;
                        break;
                    case 120:
                        this.stopMotion();
                        this.timer = 500;
                        break;
                    case 121:
                        this.changeAnim(16);
                        this.storedFacing = false;
                        this.timer = 600;
                        break;
                    case 122:
                        this.changeAnim(2);
                        this.timer = 400;
                        break;
                    case 123:
                        this.velX = this.facingLeft ? 1792 : -1792;
                        break;
                    case 124:
                        this.forceAnim(3);
                        this.velX = this.travelDir == 1 ? 1024 : -1024;
                        // A projectile is fired only when no target2 is linked. It is reached
                        // through lastSpawned, which is the actor spawnProjectile just created.
                        if (this.target2 == null) {
                            this.spawnHeld(this.towardPlayerX(2), 4);
                            lastSpawned.attacking = true;
                        }
                        break;
                    case 125:
                        this.stopMotion();
                        this.timer = 300;
                        break;
                    case 126:
                        if (this.target2 != null && this.target2.state == 101) {
                            this.changeAnim(6);
                            // The carried bomb is let go with no speed, so it drops from the carrier (kind 16, state 102).
                            this.throwHeld(0, 0);
                            this.stopMotion();
                        }
                        break;
                    case 127:
                        this.timer = 240;
                        break;
                    case 128:
                        this.velX = this.facingLeft ? -1536 : 1536;
                        break;
                    case 129:
                        this.forceAnim(2);
                        this.velY = this.travelDir == 4 ? 1024 : -1024;
                        break;
                    case 130:
                        this.stopMotion();
                        break;
                    case 131:
                        // head toward the player's centre
                        this.forceAnim(5);
                        this.facePlayer();
                        // The velocity is split in proportion to the offset, so that its length is
                        // about 1792. For example, with an offset of (30, 40) and a distance of
                        // 50, the velocity is (1075, 1433). A distance of 0 gives zero velocity
                        // and avoids a division by zero.
                        this.distance = Game.distance(Game.player.centerX - this.posX, Game.player.centerY - this.posY);
                        this.velX = this.distance == 0 ? 0 : (Game.player.centerX - this.posX) * 1792 / this.distance;
                        this.velY = this.distance == 0 ? 0 : (Game.player.centerY - this.posY) * 1792 / this.distance;
                        break;
                    case 132:
                        this.timer = 1500;
                        break;
                    case 133:
                        this.facingLeft = !this.facingLeft;
                        this.velX = this.facingLeft ? -384 : 384;
                        this.velY = -256;
                        break;
                    case 135:
                        this.forceAnim(2);
                        // The current position is kept in the animation-frame fields, so it can be
                        // read back later as an origin.
                        this.savedX = this.posX;
                        this.savedY = this.posY;
                        this.timer = 2000;
                        break;
                    case 138:
                        this.forceAnim(2);
                        break;
                    case 139:
                        this.forceAnim(4);
                        break;
                    case 200:
                        this.changeAnim(2);
                        this.stopMotion();
                        this.timer = 300;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (newState) {
                    case 2:
                        this.setAnim(13, true);
                        this.facePlayer();
                        this.stopMotion();
                        this.velX = -this.stepTowardPlayerX(256);
                        break;
                    case 3: {
                        spawnChild(39, 17, 3, 0, -5, 302, this.facingLeft);
                        break;
                    }
                    case 101:
                        this.resetContact();
                        this.changeAnim(10);
                        break;
                    case 102:
                        this.changeAnim(15);
                        this.timer = 700;
                        this.stopMotion();
                        break;
                    case 103:
                        this.changeAnim(12);
                        this.velX = this.facingLeft ? -1280 : 1280;
                        this.timer = 600;
                        break;
                    case 104:
                        this.changeAnim(9);
                        this.timer = 300;
                        this.stopMotion();
                        break;
                    case 105:
                        this.changeAnim(10);
                        this.timer = 900;
                        break;
                    case 106:
                        this.changeAnim(14);
                        this.stopMotion();
                        break;
                    case 107:
                        this.timer = 900;
                        this.changeAnim(9);
                        this.stopMotion();
                        break;
                    case 108:
                        this.changeAnim(12);
                        this.facingLeft = this.storedFacing;
                        this.velX = this.storedFacing ? -512 : 512;
                        break;
                    case 109:
                        this.changeAnim(9);
                        this.facingLeft = !this.storedFacing;
                        this.stopMotion();
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (newState) {
                    case 101:
                        this.timer = this.lookupStat(3);
                        break;
                    case 102:
                        this.changeAnim((this.travelDir == 8) ? 1 : ((this.travelDir == 4) ? 9 : 5));
                        break;
                    case 103:
                        this.changeAnim((this.travelDir == 8) ? 2 : ((this.travelDir == 4) ? 10 : 6));
                        this.timer = 500;
                        break;
                    case 104:
                        this.changeAnim((this.travelDir == 8) ? 3 : ((this.travelDir == 4) ? 11 : 7));
                        this.timer = this.lookupStat(1);
                        this.carrying = 1;
                        break;
                    case 105:
                        this.changeAnim((this.travelDir == 8) ? 1 : ((this.travelDir == 4) ? 9 : 5));
                        this.carrying = 0;
                        break;
                    case 106:
                        this.changeAnim((this.travelDir == 8) ? 0 : ((this.travelDir == 4) ? 8 : 4));
                        this.timer = this.lookupStat(2);
                        break;
                    case 107:
                    case 109:
                        this.changeAnim((this.travelDir == 8) ? 3 : ((this.travelDir == 4) ? 11 : 7));
                        this.timer = this.lookupStat(1);
                        break;
                    case 108:
                    case 110:
                        this.timer = this.lookupStat(2);
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (newState) {
                    case 2:
                        this.changeAnim(2);
                        this.stopMotion();
                        this.applyKnockback(768, -128);
                        if (this.subType() == 1) {
                            this.timer = 1000;
                        }
                        break;
                    case 3: {
                        this.changeAnim(2);
                        spawnChild(39, 17, 3, 0, -20, 302, this.facingLeft);
                        break;
                    }
                    case 101:
                        this.changeAnim(1);
                        break;
                    case 102:
                        this.changeAnim(2);
                        this.timer = this.lookupStat(3);
                        break;
                    case 103:
                        this.changeAnim(0);
                        break;
                    case 104:
                        this.changeAnim(0);
                        break;
                    case 105:
                        this.changeAnim(3);
                        break;
                    case 106:
                        this.changeAnim(0);
                        break;
                    case 107:
                        this.changeAnim(3);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (newState) {
                    case 2:
                        // Kinds 2 and 3 keep their current animation. Every other value of animation
                        // switches to animation 8.
                        if (this.animation != 2 && this.animation != 3) {
                            this.setAnim(8, true);
                        }
                        this.facePlayer();
                        this.stopMotion();
                        this.velX = -this.stepTowardPlayerX(256);
                        break;
                    case 3:
                        this.active = false;
                        this.changeAnim(7);
                        this.facePlayer();
                        this.stopMotion();
                        break;
                    case 101:
                        this.changeAnim(1);
                        break;
                    case 102:
                        this.changeAnim(4);
                        this.stopMotion();
                        this.cooldown3 = 100;
                        this.attackTriggered = false;
                        break;
                    case 103:
                        this.changeAnim(0);
                        this.timer = 800;
                        this.stopMotion();
                        break;
                    case 104:
                        this.changeAnim(2);
                        this.stopMotion();
                        break;
                    case 105:
                        this.changeAnim(3);
                        this.stopMotion();
                        this.velY = 512;
                        this.active = true;
                        break;
                    case 106:
                        this.stopMotion();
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
                        this.changeAnim(1);
                        this.timer = 480;
                        break;
                    case 103:
                        this.changeAnim(2);
                        this.timer = 1800;
                        break;
                    case 104:
                        this.changeAnim(2);
                        this.velX = -this.towardPlayerX(2048);
                        this.velY = -2048;
                        break;
                    case 105:
                        this.forceAnim(3);
                        this.stopMotion();
                        this.angle = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (newState) {
                    case 3:
                        this.changeAnim(6);
                        // The link back from the player is cleared only when the grabber is the
                        // player itself. The actor's own grabber and next links are always
                        // cleared.
                        if (this.grabber == Game.player) {
                            this.grabber.next = null;
                        }
                        this.grabber = null;
                        this.next = null;
                        this.stopMotion();
                        break;
                    case 101:
                        this.changeAnim(5);
                        this.aimAtTarget();
                        this.timer = 5000;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (newState) {
                    case 101:
                        this.velX = (this.facingLeft ? -3584 : 3584);
                        break;
                    default:
                        break;
                }
                break;
            case 52:
                switch (newState) {
                    case 103:
                        this.timer = 500;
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
                        // phase holds a side flag: 1 for left, 2 for right, 4 for top, 8 for
                        // bottom. The offset places the spawn just inside that edge of the view,
                        // and only one axis is set. Any other value leaves the offset at zero.
                        switch (this.phase) {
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
                        // origin is stored in its angle and baseY.
                        if (this.target2 == null) {
                            Actor spawned;
                            (spawned = spawnChild(21, 16, 14, offsetX, offsetY, 100, false)).mode2 = 1;
                            spawned.angle = spawned.posX - Game.cameraX;
                            spawned.baseY = spawned.posY - Game.cameraY;
                            this.setRider(spawned);
                        }
                        break;
                    }
                    case 102: {
                        int count;
                        // Only counts 12, 14 and 15 set a timer here. Any other count leaves
                        // timer as it was.
                        switch (count = this.subType()) {
                            case 12:
                                this.timer = 300;
                                break;
                            case 14:
                            case 15:
                                this.timer = 150;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 103: {
                        int count;
                        switch (count = this.subType()) {
                            case 12:
                                this.timer = 200;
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
                            this.facePlayerIfFar(600);
                            this.velX = -this.towardPlayerX(600);
                        } else {
                            // The facing changes only when the horizontal gap in fixedX is more
                            // than 600. The speed of 600 points away from target2, and target2 is
                            // then dropped.
                            if (abs(this.target2.fixedX - this.fixedX) > abs(600)) {
                                this.facingLeft = (this.target2.posX < this.posX);
                            }
                            this.velX = ((this.fixedX - this.target2.fixedX < 0) ? -1 : 1) * 600;
                            this.target2 = null;
                        }
                        if (this.variant == 1) {
                            // When arriving from state 106, animTick is set to 1 and the current
                            // animation is kept. Any other previous state restarts animation 1
                            // with animTick at 0.
                            if (this.state == 106) {
                                this.animTick = 1;
                                break;
                            }
                            this.changeAnim(1);
                            this.animTick = 0;
                            break;
                        }
                        if (this.variant == 3) {
                            this.screenBox = null;
                            this.active2 = true;
                            this.variant = 1;
                        }
                        break;
                    case 101:
                        this.velX = this.stepTowardPlayerX(600);
                        this.angle = 0;
                        this.timer = 0;
                        this.changeAnim(5);
                        break;
                    case 102:
                        // Rounds posY to the nearest multiple of 12, the tile height used by
                        // tileAt. For example, 17 becomes 12 and 18 becomes 24.
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.stopMotion();
                        this.changeAnim(4);
                        break;
                    case 103:
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.changeAnim(7);
                        if (this.storedFacing) {
                            this.timer = 400;
                            this.idleCounter = 0;
                            break;
                        }
                        this.timer = 2000;
                        break;
                    case 104:
                        this.changeAnim(2);
                        break;
                    case 105:
                        this.timer = 1024;
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.changeAnim(0);
                        break;
                    case 106:
                        this.changeAnim(5);
                        break;
                    case 107:
                        this.stopMotion();
                        this.changeAnim(1);
                        break;
                    case 108:
                        this.stopMotion();
                        this.changeAnim(3);
                        break;
                    case 109:
                        this.changeAnim(8);
                        break;
                    case 110:
                        this.stopMotion();
                        this.posY = (this.posY + 6) / 12 * 12;
                        this.changeAnim(9);
                        break;
                    case 111:
                        this.animTick = 0;
                        this.stopMotion();
                        this.timer = 200;
                        this.forceAnim(2);
                        // The posY shift of +15 here and the shift of -15 in state 113 are meant
                        // to cancel out, so these two states must be entered in pairs.
                        this.posY += 15;
                        break;
                    case 112:
                        this.stopMotion();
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
                            this.changeAnim(2);
                            break;
                        }
                        this.animTick = 1;
                        break;
                    case 113:
                        this.stopMotion();
                        this.forceAnim(10);
                        this.posY -= 15;
                        break;
                    case 114:
                        this.changeAnim(6);
                        this.stopMotion();
                        // pathPoints is a new ten-slot array. Slot 6 and cooldown3 both start at 1,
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
                        this.timer = 0;
                        this.cooldown3 = (this.pathPoints[6] = 1);
                        this.angle = 1;
                        this.pathPoints[7] = (this.animTick = this.pathPoints[4]);
                        break;
                    case 115:
                        this.stopMotion();
                        this.animTick = 0;
                        this.phase = this.posX;
                        this.anchorX = this.posY;
                        this.forceAnim(2);
                        this.velY = 425;
                        this.posY += 15;
                        break;
                    default:
                        this.stopMotion();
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
                        this.timer = 2000 + this.baseY;
                        this.flags |= 0x80;
                        break kindSwitch;
                    case 102:
                        this.forceAnim(2);
                        this.animFrame = 1;
                        this.flags &= ~0x80;
                        this.active = true;
                        break kindSwitch;
                    case 103: {
                        // The music is stopped with -1, game state 12 is scheduled when the shot's hit
                        // has ended the player's life (a living player plays on), and the auxLink child
                        // is removed and the link cleared, so it is not removed a second time later.
                        Game.setMusic(-1);
                        spawnChild(98, 24, 0, 0, 0, -1, false);
                        lastSpawned.animFrame = 0;
                        lastSpawned.flags |= 0x10;
                        this.stopMotion();
                        if (Game.health <= 0) Game.scheduleState(12, 8);
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        break kindSwitch;
                    }
                    case 104: {
                        // keep the actor outside the view when it overlaps it
                        this.forceAnim(3);
                        this.computeBounds();
                        // When the stage type is 2, bounds are computed but the actor is never
                        // pushed or placed. Otherwise, if it overlaps the view and mode2 is
                        // not 1, it is moved half its width past the view edge on the side it
                        // faces. Bounds are then computed again after the move.
                        if (Game.levelTypes[Game.level] != 2) {
                            if (intersects(this.bounds, Game.viewBounds) && this.mode2 != 1) {
                                if (this.facingLeft) {
                                    this.posX = Game.viewBounds[2] + (this.bounds[2] - this.bounds[0] >> 1);
                                } else {
                                    this.posX = Game.viewBounds[0] - (this.bounds[2] - this.bounds[0] >> 1);
                                }
                            }
                            this.computeBounds();
                            this.settle(true, true);
                        }
                        break;
                    }
                    case 105:
                        break;
                    default:
                        break kindSwitch;
                }
                // Shared tail, reached only from states 104 and 105.
                this.forceAnim(3);
                this.anchorX = 1;
                this.animFrame = 1;
                this.flags |= 0x10;
                break;
            case 89:
                switch (newState) {
                    case 101:
                        if (this.variant == 0) {
                            this.changeAnim(26);
                        }
                        break;
                    case 102:
                        if (this.variant == 0) {
                            this.changeAnim(25);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 90:
                switch (newState) {
                    case 2:
                        this.changeAnim(8);
                        break;
                    case 3:
                        this.changeAnim(0);
                        this.stopMotion();
                        this.timer = 2500;
                        this.removeChild();
                        Game.removeActor(this.badge);
                        this.badge = null;
                        clearAll(false);
                        break;
                    case 101:
                        this.changeAnim(0);
                        this.timer = 500;
                        break;
                    case 102:
                        this.changeAnim(5);
                        this.timer = 100;
                        break;
                    case 103:
                        this.changeAnim(0);
                        this.timer = 1000;
                        break;
                    case 104:
                        this.changeAnim(2);
                        this.velX = 1024;
                        break;
                    case 105:
                        this.changeAnim(0);
                        this.timer = 500;
                        break;
                    case 106:
                        this.changeAnim(5);
                        this.timer = 800;
                        break;
                    case 107:
                        this.changeAnim(0);
                        this.timer = 2000;
                        break;
                    case 109:
                        this.changeAnim(5);
                        this.timer = 800;
                        this.auxLink = spawnChild(16, 3, 4, 0, 0, 302, false);
                        this.stopMotion();
                        break;
                    case 110:
                        this.changeAnim(5);
                        this.stopMotion();
                        break;
                    case 111:
                        this.changeAnim(0);
                        this.timer = 1000;
                        this.stopMotion();
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        break;
                    case 112:
                        this.changeAnim(4);
                        this.timer = 600;
                        break;
                    case 113:
                        this.timer = 800;
                        break;
                    case 114:
                        this.changeAnim(0);
                        this.angle = 66;
                        // baseY is 66, 110 or 154, assuming randomRange(-1, 2) returns -1, 0 or 1.
                        this.baseY = 110 + Game.randomRange(-1, 2) * 44;
                        break;
                    case 115:
                        this.timer = 500;
                        this.stopMotion();
                        break;
                    case 116:
                        this.changeAnim(3);
                        this.timer = 1000;
                        this.auxLink = spawnChild(16, 3, 4, 0, 0, 302, false);
                        break;
                    case 117:
                        this.changeAnim(4);
                        this.timer = 500;
                        Game.removeActor(this.auxLink);
                        this.auxLink = null;
                        break;
                    case 118:
                        this.changeAnim(0);
                        this.timer = 0;
                        break;
                    case 119:
                        this.changeAnim(2);
                        break;
                    case 120:
                        this.changeAnim(0);
                        this.timer = 1000;
                        break;
                    case 121:
                        this.changeAnim(6);
                        this.timer = 3000;
                        this.removeChild();
                        this.attachSpawnedChild(25, this.posX - 17, this.posY - 45);
                        this.badge = this.spawnDetached(14, this.posX - 17, this.posY - 5);
                        break;
                    case 122:
                        this.changeAnim(7);
                        this.timer = 1000;
                        break;
                    case 123:
                        this.changeAnim(0);
                        break;
                    case 124:
                        Game.player.posX = this.posX - 17;
                        Game.player.posY = this.posY - 5;
                        Game.player.stopMotion();
                        break;
                    case 126:
                        this.timer = 3000;
                        sequenceStarted = true;
                        this.animTick = 0;
                        this.removeChild();
                        this.attachSpawnedChild(25, Game.player.posX - 17, Game.player.posY - 45);
                        Game.player.changeAnim(23);
                        break;
                    case 128:
                        this.changeAnim(8);
                        this.timer = 500;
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
                            lastSpawned.actionTimer = 319;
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
                        this.changeAnim(9);
                        this.timer = 1000;
                        break;
                    case 101:
                        this.changeAnim(10);
                        this.timer = 1000;
                        break;
                    case 102:
                        this.changeAnim(4);
                        // A new array of four beams is built each time, one for each anchor. Each
                        // beam is placed at the point that projectPoint writes into the shared
                        // outPoint. The anchors are the four boss items state 101 spawned.
                        beams = new Actor[4];
                        for (int i = 0; i < 4; i++) {
                            beams[i] = spawnChild(39, 17, 13, 0, 0, 302, false);
                            slideAlongGrid(this.posX, this.posY - 20, bossItems[i].posX, bossItems[i].posY, outPoint);
                            beams[i].posX = outPoint[0];
                            beams[i].posY = outPoint[1];
                        }
                        break;
                    case 103:
                        this.timer = 1000;
                        this.changeAnim(3);
                        break;
                    case 104:
                        this.velY = 0;
                        this.velX = 0;
                        this.accelY = 0;
                        this.accelX = 0;
                        this.changeAnim(6);
                        this.timer = 4000;
                        break;
                    case 105:
                        this.changeAnim(9);
                        this.timer = 1000;
                        break;
                    case 108:
                        this.changeAnim(1);
                        if (this.auxLink != null) {
                            this.auxLink.changeAnim(1);
                        }
                        this.timer = 6000;
                        // Coming from state 106, the actor is moved 36 pixels to the left.
                        if (this.state == 106) {
                            this.posX -= 36;
                        }
                        break;
                    case 110:
                        this.cooldown3 = 2;
                        this.changeAnim(9);
                        break;
                    case 111:
                        this.timer = 400;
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
     * Runs the per-frame behaviour of a trigger actor, chosen by animation. Values of animation that are
     * not listed do nothing.
     */
    private void handleTrigger() {
        switch (this.animation) {
            default: {
                break;
            }
            case 8: {
                if (intersects(Game.player.bounds, this.bounds)) {
                    this.restore(this.timer, this.cooldown3);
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
                scratchBounds[0] = this.bounds[0];
                scratchBounds[2] = this.bounds[0] + Game.VIEW_W;
                scratchBounds[1] = this.bounds[1];
                scratchBounds[3] = this.bounds[3];
                if (!intersects(Game.player.bounds, scratchBounds)) {
                    stickTime = 0;
                    this.flags &= 0xFFFFFFEF;
                    return;
                }
                animStep = 0;
                this.flags |= 0x10;
                if (!loaded) {
                    loaded = true;
                }
                stickTime += this.timer;
                // While the player is inside, the view is locked to the window. The player is
                // clamped to stay 6 pixels from the left edge and 18 pixels from the right edge.
                Game.cameraX = this.bounds[0];
                Game.viewBounds[0] = this.bounds[0];
                Game.viewBounds[2] = this.bounds[0] + Game.VIEW_W;
                Game.lockedViewX = this.bounds[0];
                if (Game.player.posX < scratchBounds[0] + 6) {
                    Game.player.posX = scratchBounds[0] + 6;
                }
                if (Game.player.posX > Game.viewBounds[2] - 6 - 12) {
                    Game.player.posX = Game.viewBounds[2] - 6 - 12;
                    return;
                }
                break;
            }
            case 10: {
                Game.setScreenState(12);
                return;
            }
            case 4: {
                // On stage 3, a delay of 50 frames counts down before any contact is checked.
                // Contact is ignored while the player's animation is 9.
                if (Game.level == 3) {
                    if (this.timer == 0) {
                        this.timer = 50;
                    }
                    if (this.timer != 1) {
                        --this.timer;
                        return;
                    }
                }
                if (Game.player.animation != 9 && intersects(Game.player.bounds, this.bounds)) {
                    Game.setScreenState(15);
                    return;
                }
                break;
            }
            case 3: {
                // In slow motion, slowTicksLeft counts down, and the actor removes itself at zero.
                // Otherwise, touching the player starts slow motion at factor cooldown3, forces
                // selectedCount to be at least 1, and arms the countdown with timer / 50; for
                // example, 500 gives 10.
                if (slowMotion) {
                    if (--this.slowTicksLeft <= 0) {
                        stopSlowMotion();
                        this.flags |= 0x20;
                        Game.removeActor(this);
                        return;
                    }
                    break;
                }
                else {
                    if (intersects(Game.player.bounds, this.bounds)) {
                        this.startSlowMotion(this.cooldown3, 0);
                        if (selectedCount <= 0) {
                            selectedCount = 1;
                        }
                        this.slowTicksLeft = this.timer / 50;
                        return;
                    }
                    break;
                }
            }
            // Reaching this case means contact happened. Bit 0x20 in timer makes it fill the
            // low four bits and start a stage instead of a level. Either way, the trigger removes
            // itself so that it fires only once.
            case 0: {
                if (intersects(Game.player.bounds, this.bounds)) {
                    boolean useStage = false;
                    if ((this.timer & 0x20) != 0x0) {
                        this.timer |= 0xF;
                        useStage = true;
                    }
                    if (!useStage) {
                        this.showMessage(this.timer, this.cooldown3, true);
                    }
                    else {
                        this.showDialog(this.timer, this.cooldown3, true, true);
                    }
                    Game.removeActor(this);
                    return;
                }
                break;
            }
        }
    }

	/**
	 * Copies this actor's facing to the player and mirrors it in bit 0 of the player's flags, so
	 * both stay in step before the checkpoint loads.
	 */
	private void restore(int i, int i1) { 
		Game.player.facingLeft = this.facingLeft; 
		if (this.facingLeft) { Game.player.flags |= 1; } else { Game.player.flags &= ~1; }
		// An entry value of 0 or -1 selects the default entry; any other value clears it before
		// the checkpoint is found and loaded.
		if(i1 == 0 || i1 == -1) { Game.defaultEntry=true; } else { Game.defaultEntry=false; }
		Game.loadCheckpoint(Game.findCheckpoint(i)); 
		Game.player.velY=0;Game.player.velX=0; 
		if(activeBoss != null) { activeBoss.velY=0; activeBoss.velX=0; }
		// Kinds 100 and 90 stay in the game after restoring; every other kind removes itself.
		if(kind != 100&&kind != 90) Game.removeActor(this); 
		if(Game.pendingActor != null) { Actor.markHidden(Game.pendingActor); } 
	}
	
	private void updateColumn() { 
		tickWait(); tickIdle();
		this.getHitBox();
		active=false; active2=false; paused=false; 
		switch (this.state) { 
		case 100:
			this.checkLanding(0,this.hitBounds);
			active=true; active2=true; paused=true;
			// Leaves state 100 when the timer runs out outside rest mode, or when either box
			// touches the player's side while the cooldown is over; the 500 cooldown stops an
			// immediate re-trigger.
			if((this.timer <= 0 && this.mode2 != restMode) || ((this.isHit(Actor.attackMode, bounds) || this.isHit(Actor.attackMode, this.hitBounds))&&this.cooldown3 <= 0)) { 
				this.cooldown3=500; this.changeAnim(0); if(riding == this) { riding=null; Game.player.changeAnim(4); }
				// Leaving from rest mode always goes to idle, switches to the default mode and
				// waits 1000.
				if (this.mode2 == restMode) { this.state = 102; this.mode2 = defaultMode; this.timer = 1000; } 
				else { if(this.position > this.hitsTaken && this.position < this.lowerLimit) { this.state=101; } else { this.state=102; this.timer=1000; }} 
			} 
			break; 
		case 101:
			// Moving
			int velX2 = 2; if(this.facingRight == false&&this.uid == -1) { velX2 = 8; } if(this.kind == 37) { this.posY += this.facingRight ? -velX2:velX2; }
			// Once position leaves the open range between hitsTaken and lowerLimit, it idles with
			// a 1000 timer.
			this.position += this.facingRight ? velX2:-velX2;  if(!(this.position < this.lowerLimit && this.position > this.hitsTaken)) { this.state=102; this.timer=1000; }
			break; 
		case 102:
			// Idle
			if(mode2 != restMode && lowerLimit != hitsTaken&&timer < 0 && uid != -1) {this.state=101; if(this.position<=this.hitsTaken) { facingRight=true; } else { if(this.position >= this.lowerLimit) { this.facingRight=false; } }}
			break; 
		}
		// Only kind 37 with animation 0 is re-armed by touching the player, giving state 100 with a
		// 10000 timer.
		if ((this.state == 101||this.state == 102) && this.isHit(1, this.bounds) && this.cooldown3 <= 0 && this.animation == 0 && kind == 37) {
			this.cooldown3 = 500; this.state = 100; this.changeAnim(1); this.timer = 10000;
		}
	}
	
	final void copyPlayerState() {
		facingLeft = Game.player.facingLeft;
		posX = Game.player.posX;
		posY = Game.player.posY;
	}
	
	private void updatePrompt() {
		if(this.bounds==null) return;
		// Modes 1 and 2 pin the actor to the scrolled view; mode 3 freezes it. None of them run
		// the touch logic below.
		if(mode2==1) { posX=angle+Game.cameraX; posY=baseY+Game.cameraY; return;} else if (mode2==2) { posY=baseY+Game.cameraY; return; } else if(mode2==3) { return; } 
		if(this.animation!=36&&this.animation!=37) {
			// timer 1 marks a touch that has begun; timer 2 is set after a touch from the facing
			// that matches animation 17 or 18. Either state removes the actor once the player stops
			// overlapping. Kind2 34 goes once the weapon switch key has been pressed.
			if (intersects(Game.player.bounds, this.bounds)&&this.timer!=2) {
				this.timer = 1;
			}
			if (this.cooldown3 == 0&&this.timer==1&&!intersects(Game.player.bounds, this.bounds)&&this.animation!=17&&this.animation!=18&&this.animation!=34) {Game.removeActor(this);} 
			if((this.animation==17&&facing==0||this.animation==18&&facing==1)&&(intersects(Game.player.bounds, this.bounds) || containsRect(this.bounds, Game.player.bounds))) {
				this.timer = 2;
			} 
			if (this.timer == 2 && !intersects(Game.player.bounds, this.bounds)) { Game.removeActor(this); }  if (this.animation==34) { if(switchRequested==1){Game.removeActor(this);return;} else {switchRequested=0;}} return;
		}
		// follow the player, 48 pixels above
		posX=Game.player.posX; posY=Game.player.posY-48;
		if(switchCooldown<=50) Game.removeActor(this);
	}
	
	public static final void drawSpinner(int x, int y, int x2, int y2, int radius, int size, int angle, boolean debug) {
		Game.graphics.setColor(0x40531C);  
		Game.drawArc(x2-size, y2-size,size<<1,size<<1,0,360);
		Game.drawArc(x-radius, y-radius,radius<<1,radius<<1,0,360);
		 
		int[] coord=new int[2];
		// rotate the vertices of two opposed triangles around (x2, y2)
		 
		int propX1=x2;
		int propY1=y2-size;
		// sin(60) is in 8-bit fixed point, so shifting right by 8 scales it back; these are the
		// base corners of an equilateral triangle with the apex at y2-size.
		int propX2=x2-(size*Game.sin(60)>>8), propY2=y2+(size>>1);
		int propX3=x2+(size*Game.sin(60)>>8), propY3=y2+(size>>1);
		Actor.rotatePoint(x2,y2,propX1,propY1,angle,coord);
		propX1=coord[0]; propY1=coord[1];
		Actor.rotatePoint(x2,y2,propX2,propY2,angle,coord);
		propX2=coord[0]; propY2=coord[1];
		Actor.rotatePoint(x2,y2,propX3,propY3,angle,coord);
		propX3=coord[0]; propY3=coord[1];
		
		int propX4=x2;
		int propY4=y2+size; 
		// The second triangle is the first one mirrored through (x2, y2), which together make a
		// six-pointed star.
		int propX5=x2-(size*Game.sin(60)>>8), propY5=y2-(size>>1);
		int propX6=x2+(size*Game.sin(60)>>8), propY6=y2-(size>>1);
		Actor.rotatePoint(x2,y2,propX4,propY4,angle,coord);
		propX4=coord[0]; propY4=coord[1];
		Actor.rotatePoint(x2,y2,propX5,propY5,angle,coord);
		propX5=coord[0]; propY5=coord[1];
		Actor.rotatePoint(x2,y2,propX6,propY6,angle,coord);
		propX6=coord[0]; propY6=coord[1];
		// draw newly rotated spinning thing
		
		Game.drawLine(propX1,propY1, propX2,propY2);
		Game.drawLine(propX1,propY1, propX3,propY3);
		Game.drawLine(propX2,propY2, propX3,propY3);
		Game.drawLine(propX4,propY4, propX5,propY5);
		Game.drawLine(propX4,propY4, propX6,propY6);
		Game.drawLine(propX5,propY5, propX6,propY6);
	}
}
