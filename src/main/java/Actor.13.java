public final class Actor
{
    public int spriteIndex;
    public int spriteFrame;
    public int flags;
    public static int selectedId = -1;
    public int animIndex = -1;
    public int queuedAnim = -1;
    public int frameTimer;
    public int[] bounds;
    public int[] hitBounds;
    public int[] hitBox;
    public int[] boxBounds;
    public int[] pathPoints;
    public boolean visible;
    public Actor parent;
    public Actor target2;
    public Actor next;
    public Actor carrier;
    public int posX2;
    public int posY2;
    public static Actor current;
    public static int tickCount;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public boolean active;
    public boolean pathCleared;
    public Actor rider;
    public int savedX = 0;
    public int savedY = 0;
    public int hitCount;
    public static int[][] pointBuffer = new int[200][2];
    public static int pointCount;
    public int speed = 10;
    public boolean facingLeft;
    public int kind2;
    public int actionTimer;
    public int state;
    public int delta;
    public int markX;
    public int radius;
    public int angle;
    public int markY;
    public int timer;
    public int slot;
    public int mode2;
    public int hurtTimer;
    public int variant;
    public int subVariant;
    public int layer;
    public static Actor heldActor;
    public static Actor effectSpawner;
    public static Actor[] orbiters;
    public static int orbiterCount;
    public static Actor[] orbitItems;
    public static Actor[] orbitLinks;
    public static Actor[] chainHeads;
    public static int[] statTable;
    public static boolean ducking;
    public static boolean flagE;
    public static boolean downHeld;
    public static boolean ceilingHit;
    public static boolean combatActive;
    public static short[] shortTable;
    public static int globalTimer;
    private int tileAbove;
    private int airTicks;
    private int tileLeft;
    private int tileRight;
    public boolean animated;
    public static boolean frozen;
    public boolean touchingCeiling;
    private boolean blockedLeft;
    private boolean blockedRight;
    public static int stageScore;
    static boolean pauseFlag;
    public static boolean bonusFlag;
    public static boolean bossFlag;
    public static boolean demoFlag;
    public static int attackMode;
    public static final int[] damageTable;
    public static int[] scoreTable;
    public static int[] weaponLevels;
    public boolean flipped = false;
    public static int[] outPoint;
    private static int bounceSpeed;
    static int minimapCount;
    public static final int[] throwDamage;
    private boolean fixedMode;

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
                resetState(false,false);
                if((flags&0x100)==0&&!animated)
                {
                    state=103;
                }
                // The pickup happens only once the actor is at rest (animIndex 0) and the player
                // is in animation 0 or 1. The carrier is spawned once, and never while the actor
                // is pinned by 0x100.
                if(animIndex==0&&intersects(Game.player.bounds,bounds)&&Game.player.animIndex<=1)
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
                clearHeld();
                return;

            case 101:
                Game.bossActive=true;
                if(isAnimFinished())
                {
                    boolean f=false;
                    int absAngle;
                    // A negative angle marks a special drop. It is turned into a normal drop (f
                    // set) only for value 5 while ceilingHit holds, or value 2 while combatActive
                    // holds.
                    if(angle<0)
                    {
                        absAngle=-angle;
                        if((absAngle==5&&ceilingHit==true)||(absAngle==2&&combatActive==true))
                        {
                            angle=0;
                            f=true;
                        }
                    }
                    if(angle>=0)
                    {
                        int x=0;
                        if(animIndex==1&&angle!=2)
                            x=1;
                        int count=1;
                        int heart=0;
                        // A multi-drop spawns 4 to 7 pieces. Angle 2 rarely (a 1 in 51 draw)
                        // spawns 10 to 30 instead.
                        if(x==0)
                            count=Game.random(4,7);
                        if(angle==2)
                        {
                            heart=1;
                            if(Game.random(0,50)==1)
                                count=Game.random(10,30);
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
                            spawnChild(35,27,0+(x==0?0:1)+(angle<<1)+heart,x==0?Game.random(-40,40):0,x==0?Game.random(-70,0):0,308,false);
                            effectSpawner.facingLeft=false;
                            effectSpawner.mode2=minimapCount;
                        }
                    }
                    else
                    {
                        if(-angle==2)
                            spawnChild(48,21,-angle,0,0,308,false);
                        else
                            spawnChild(48,16,35,0,0,308,false);
                    }
                    if(animIndex==1)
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
                if(animIndex==2)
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
                if(animated==true)
                {
                    resetVelocity();
                    if(timer<=0)
                    {
                        setState(0);
                        return;
                    }
                    break;
                }
                accelY=80<<2;
                resetState(false,false);
                // The fall speed is capped at 12 << 7 = 1536. Acceleration stops once the cap is
                // reached.
                if(velY>12<<7)
                {
                    velY=12<<7;
                    accelY=0;
                }
                // Landing snaps the actor to the ground only while falling onto a tile with
                // airTicks of 15 or more.
                if(velY>0&&airTicks>=15)
                {
                    placeOnGround();
                    resetVelocity();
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
                if(Game.isKeyDown(0x10020))
                {
                    onLanded();
                    if(carrier!=null)
                    {
                        Game.removeActor(carrier);
                        carrier=null;
                    }
                }
                clearHeld();
                return;

            default:
                break;
        }
    }

    private void hitTarget(Actor target)
    {
        if(target.kind2==70)
        {
            if(target.state!=103)
            {
                target.setState(2);
                return;
            }
            if(!fixedMode)
            {
                target.takeDamage(throwDamage[damageSlot(animIndex)],true);
                return;
            }
        }
        else
        {
            target.takeDamage(throwDamage[damageSlot(animIndex)],true);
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
                    if(other.hurtTimer<=0&&other.isHittable())
                    {
                        if(mode==0&&(flags&0x80)==0)
                        {
                            if(animIndex==16||animIndex==17)
                            {
                                if(fixedMode)
                                {
                                    other.takeDamage(damageTable[0],true);
                                    resetVelocity();
                                    changeAnim(17);
                                    Game.adjustShotCount(-1);
                                }
                                else if(other.kind2!=90&&other.kind2!=100)
                                {
                                    // Damage is the table entry for the current weapon level,
                                    // scaled by a percentage. For example, 20 * 150 / 100 = 30.
                                    // Kinds 90 and 100 take the hit with the flag false.
                                    other.takeDamage(damageTable[0+weaponLevels[0]]*getDamageScale(0,other.kind2)/100,true);
                                }
                                else
                                {
                                    other.takeDamage(damageTable[0+weaponLevels[0]]*getDamageScale(0,other.kind2)/100,false);
                                }
                            }
                        }
                        else if(mode==1&&animIndex==7)
                        {
                            if(other.kind2!=90&&other.kind2!=100)
                            {
                                other.takeDamage(damageTable[3+weaponLevels[1]]*getDamageScale(1,other.kind2)/100,true);
                            }
                            else
                            {
                                other.takeDamage(damageTable[3+weaponLevels[1]]*getDamageScale(1,other.kind2)/100,false);
                            }
                            changeAnim(1);
                            velX=0;
                        }
                    }
                    else if(mode==1&&other.kind2==90&&other.state>=126&&other.state<=128)
                    {
                        other.deflect();
                        changeAnim(1);
                        // A deflected throw bounces back at bounceSpeed << 8 in the same 8.8
                        // fixed-point scale as velX.
                        velX=bounceSpeed<<8;
                    }
                    else if(other.kind2==14)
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
                    else if(other.kind2==37)
                    {
                        if(mode==1&&(intersects(other.bounds,hitBounds)||intersects(other.hitBounds,hitBounds)))
                        {
                            if(other.state!=100)
                            {
                                other.state=100;
                                other.changeAnim(1);
                                other.timer=10000;
                                other.slot=500;
                            }
                            changeAnim(1);
                            velX=0;
                        }
                    }
                    else if(other.kind2==75)
                    {
                        if(other.state==0&&(intersects(other.bounds,bounds)||intersects(other.hitBounds,bounds)))
                        {
                            other.activate();
                        }
                    }
                    else if(other.kind2==33&&other.animIndex==0&&intersects(other.bounds,hitBounds)&&mode==1)
                    {
                        setAnim(8);
                        other.setLinked(this);
                        next=other;
                        // The throw latches onto the near edge of other, depending on facing, and
                        // delta keeps the vertical offset so it can follow other.
                        if(facingLeft)
                        {
                            posX=other.bounds[2];
                        }
                        else
                        {
                            posX=other.bounds[0];
                        }
                        delta=posY-other.posY;
                        velX=0;
                        velY=0;
                    }
                    else if(other.kind2==89)
                    {
                        if(mode==0&&other.state==0)
                        {
                            other.setState(101);
                            other.timer=other.angle;
                        }
                    }
                    else if(other.kind2==16&&mode==0)
                    {
                        if(other.state==103||other.timer<=0&&other.state==102)
                        {
                            other.setState(104);
                        }
                    }
                    else if(other.kind2==61&&mode==0&&(flags&0x80)==0)
                    {
                        if(other.animIndex<12&&other.onStruck(bounds,false,61)) {}
                    }
                    else if(other.kind2==70)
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
                                other.pathCleared=true;
                                other.variant=1;
                                other.setState(2);
                            }
                            else
                            {
                                other.takeDamage(damageTable[5]*getDamageScale(1,other.kind2)/100,true);
                            }
                        }
                        if(mode==1)
                        {
                            changeAnim(1);
                            velX=0;
                        }
                    }
                    else if(other.kind2==45&&other.state==0&&other.animIndex==0)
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
                            snapTo(other.bounds,true);
                            other.state=100;
                            if(fixedMode)
                            {
                                resetVelocity();
                                changeAnim(17);
                            }
                        }
                    }
                }
                // This check runs even without an overlap. It tests whether the segment from the
                // mark to the current centre crossed this actor's bounds, so a fast mover cannot
                // pass through between ticks.
                if(other.kind2==70&&other.variant==3&&(other.state==114||other.state==115))
                {
                    other.getHitBox();
                    if(crossesBox(other.markX,other.markY,other.posX,other.bounds[3]+other.bounds[1]>>1,bounds))
                    {
                        other.pathPoints=null;
                        other.pathCleared=true;
                        other.variant=1;
                        other.setState(2);
                    }
                }
            }
        }
    }

    /**
     * Animations 7 and 16 use throwDamage slot 4, and all others use slot 0.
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
        switch(animIndex)
        {
            case 2:
            case 27:
                // Animations 2 and 27 drift vertically and then fall into the default removal
                // check.
                moveVertical(0);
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
                    if(hitsObstacle()||blockedLeft&&facingLeft||blockedRight&&!facingLeft)
                    {
                        // Only the chain head sticks into an obstacle as animation 8. Any other
                        // link is removed.
                        if(chainHeads[0]==this)
                        {
                            changeAnim(8);
                            velX=0;
                        }
                        else
                        {
                            Game.removeActor(this);
                        }
                    }
                    resetState(true,false);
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
                if(timer<0||!hitsObstacle()&&(!blockedLeft||!facingLeft)&&(!blockedRight||facingLeft))
                {
                    changeAnim(10);
                    timer=1000;
                }
                followPath(0,bounds);
                resetState(true,false);
                return;

            case 10:
                // Releasing unlinks both sides and clears heldActor, so nothing still points at
                // the removed actor.
                if(next!=null)
                {
                    next.rider=null;
                    next.setLinked((Actor)null);
                    next=null;
                }
                if(heldActor==this)
                {
                    heldActor=null;
                }
                if(timer<0&&animIndex==10&&isAnimFinished())
                {
                    Game.removeActor(this);
                    return;
                }
                break;

            case 13:
                return;

            case 14:
                if(current!=null)
                {
                    if(current.kind2!=100)
                        return;
                    if(state==101)
                    {
                        if(radius<30)
                        {
                            radius+=5;
                        }
                        else
                        {
                            if(current.state==101)
                                current.setState(102);
                            state=102;
                        }
                    }
                    else if(state==102)
                    {
                        radius=30;
                        if(timer<=0)
                        {
                            angle+=delta;
                            markX+=abs(delta);
                        }
                        // The orbit ends after 270, 180 or 90 degrees, and more current.mode2
                        // shortens it. For example, mode2 66 gives (3 - 2) * 90 = 90. Capping
                        // mode2 at 98 keeps the factor at 1 or more, so the orbit never becomes
                        // zero or negative.
                        if(markX>=(3-Math.min(current.mode2,98)/33)*90)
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
                            Game.removeActor(orbitItems[n]);
                            Game.removeActor(orbitLinks[n]);
                        }
                        orbitItems=null;
                        orbitLinks=null;
                        current.setState(103);
                        return;
                    }
                    // The cos and sin results are scaled by 256, so >> 8 brings them back to
                    // pixels. The four slots sit 90 degrees apart. For example, radius 30 with a
                    // cos of 256 gives a 30-pixel offset.
                    posX=current.posX+(radius*Game.cos(slot*360/4+angle)>>8);
                    // The -20 raises the orbit centre above current's position. The link segment
                    // below uses the same offset.
                    posY=current.posY+(radius*Game.sin(slot*360/4+angle)>>8)-20;
                    if(orbitLinks!=null)
                    {
                        clipSegment(current.posX,current.posY-20,posX,posY,outPoint);
                        orbitLinks[slot].posX=outPoint[0];
                        orbitLinks[slot].posY=outPoint[1];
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
                    resetState(false,false);
                    posX=savedX;
                    posY=savedY;
                    if(animated||touchingCeiling||blockedLeft||blockedRight)
                    {
                        changeAnim(17);
                        Game.adjustShotCount(-1);
                        resetVelocity();
                        return;
                    }
                }
                else
                {
                    // The first tick jumps straight to radius 30. After that, the spiral widens by
                    // 3 and turns by 3 degrees per tick.
                    if(radius<30)
                    {
                        radius=30;
                        angle+=10;
                        timer=0;
                    }
                    else
                    {
                        radius+=3;
                        angle+=3;
                    }
                    // This spreads the orbiters evenly by slot. For example, with 3 orbiters, slot
                    // 2 starts at 240 degrees plus angle. orbiterCount must not be zero.
                    int a=slot*360/orbiterCount+angle;
                    posX=Game.player.posX+(radius*Game.cos(a)>>8);
                    posY=Game.player.posY+(radius*Game.sin(a)>>8)-12;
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
                    if(isAnimFinished()&&animIndex==17)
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
                resetState(true,true);
                velY=1536;
                // Actors are scanned from the top of the draw order down, and every overlap is
                // handled, not just the first.
                for(int n=Game.drawTop;n>=0;n--)
                {
                    Actor other;
                    if((other=Game.drawOrder[n])!=null&&other!=this&&other.bounds!=null&&bounds!=null&&intersects(other.bounds,bounds))
                    {
                        if(other.isHittable()&&(other.flags&0x400)==0&&other.hurtTimer<=0)
                        {
                            hitTarget(other);
                            velY=0;
                            setAnim(27);
                        }
                        else if(other==Game.player)
                        {
                            Game.player.takeHit(4,10,0,this);
                            velY=0;
                            setAnim(27);
                        }
                    }
                }
                if(animated)
                {
                    velY=0;
                    if(variant!=2)
                    {
                        setAnim(27);
                        return;
                    }
                    // Variant 2 stops on ground only if it touches something or an actor of kind
                    // 83, 84 or 85.
                    if(touchesAny(bounds))
                    {
                        setAnim(27);
                        return;
                    }
                    for(int n=0;n<Game.actorCount;n++)
                    {
                        Actor other;
                        if((other=Game.actors[n])!=null&&(other.kind2==83||other.kind2==84||other.kind2==85)&&intersects(other.bounds,bounds))
                        {
                            setAnim(27);
                            return;
                        }
                    }
                }
                break;

            case 29:
                tickWait();
                velY=-512;
                moveVertical(velY);
                if(timer<0)
                {
                    Game.removeActor(this);
                    return;
                }
                break;
        }
    }

    private void updateRolling()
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
                    Game.player.takeHit(4,15,0,this);
                }
                updateRoll();
                break;

            default:
                break;
        }
        if(checkRemoved())
        {
            return;
        }
    }

    private void spawnHeld(int offsetX,int offsetY)
    {
        spawnChild(16,3,0,0,0,101,false);
        effectSpawner.setState(101);
        setLinked(effectSpawner);
        // The held item follows target2 at the given offset. The solid flag 0x10 moves from the
        // holder to the item.
        effectSpawner.linkTo(target2,offsetX,offsetY);
        flags&=~0x10;
        effectSpawner.flags|=0x10;
    }

    private void transform(int nextSlot)
    {
        // The new actor inherits from this one, gets the given slot and drops target2, and then
        // this actor is removed.
        effectSpawner=Game.createFrom(this);
        if(effectSpawner!=null)
        {
            effectSpawner.slot=nextSlot;
            effectSpawner.target2=null;
        }
        Game.removeActor(this);
    }

    private void throwHeld(int speedX,int speedY)
    {
        // Throwing and breaking act only on a kind-16 item that is still held in state 101.
        if(target2!=null&&target2.kind2==16&&target2.state==101)
        {
            target2.setState(102);
            target2.resetVelocity();
            target2.velX=speedX;
            target2.velY=speedY;
            target2.flags|=0x10;
            setLinked((Actor)null);
        }
    }

    private void breakHeld()
    {
        if(target2!=null&&target2.kind2==16&&target2.state==101)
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
        resetState(true,false);
        if(velY<0)
        {
            if(tileAbove>=24)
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
            if(3==Game.areaTypes[Game.areaIndex]&&posY>=Game.waterLevel)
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
                else if(Game.length(velX,velY)<1280)
                {
                    accelY=0;
                    accelX=0;
                    velY=0;
                    velX=0;
                    animated=true;
                    if(kind2!=1)
                    {
                        setState(103);
                    }
                }
                else
                {
                    velY=0;
                }
                if(Game.length(velX,velY)<1280)
                {
                    // lift onto sloped tiles
                    int shift=0;
                    // This is the pixel offset inside a 12-pixel tile, halved to the range 0 to 5
                    // so that it can rise across a half-height step of 6. For example, posX 29
                    // gives 29 % 12 = 5, and 5 >> 1 gives 2.
                    int sub=posX%12>>1;
                    // The values 18 to 21 read from airTicks here select the slope shape under the
                    // actor. Each one lifts by a different part of the tile. For example, with sub
                    // 2, value 19 lifts by 8 and value 20 lifts by 10.
                    if(airTicks==18)
                    {
                        shift=0-sub;
                    }
                    else if(airTicks==19)
                    {
                        shift=0-(sub+6);
                    }
                    else if(airTicks==20)
                    {
                        shift=0-(6-sub+6);
                    }
                    else if(airTicks==21)
                    {
                        shift=0-(6-sub);
                    }
                    // Values 16 and 17 are the full-tile slopes. They add a lift that runs along
                    // the whole 12 pixels, which is posX % 12 or its complement.
                    if(airTicks==16)
                    {
                        shift-=posX%12;
                    }
                    else if(airTicks==17)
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
                    animated=true;
                    if(kind2!=1)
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
            resetState(true,false);
            // A value of 24 or more is solid. Hitting any solid side ends the roll. A landing roll
            // is first lifted by the ground offset.
            if(tileAbove>=24||airTicks>=24||tileLeft>=24||tileRight>=24)
            {
                int offset=groundOffset();
                if(velY>=0&&airTicks>=15)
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
                if(other.isHittable()&&other.bounds!=null&&intersects(other.bounds,bounds))
                {
                    other.stunFor(300);
                    if(state!=105)
                    {
                        setState(105);
                    }
                }
                else if(other.kind2==79&&intersects(other.bounds,bounds))
                {
                    other.onStruck(bounds,false,79);
                    if(state!=105)
                    {
                        setState(105);
                    }
                }
                else if(other.kind2==45&&other.animIndex==0&&intersects(other.bounds,bounds))
                {
                    snapTo(other.bounds,true);
                    other.state=100;
                }
            }
        }
    }

    public final void setState(int i)
    {
        setState(i,false);
    }
}
