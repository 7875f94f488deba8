public final class Actor {
	public int posX2,posY2,flags;
	public static int nullIndex=-1;
	public int kind2=-1,prevState=-1,counter2;
	public int [] bounds,hitBounds;
	public Animation sprite;
	public static Actor current;
	public int posX,posY;
	public boolean active, active2, paused;
	public boolean blocking;
	public int jumpCount=1;
	public boolean facingLeft; public int uid, kind, state, baseY, angle, timer, cooldown3, mode2;
	public static Actor riding;
	public static int cooldown2;
	public static int[]bonusOffsets;
	public static int tickCount,lastTick,attackMode;
	public static int[] bestTimes,attackStyles;
	private int hitsTaken, lowerLimit, position; private boolean facingRight;
	 
	static int defaultMode, restMode;
	public static int facing, cycle;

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
		if(current != null) { current.velY=0; current.velX=0; }
		// Kinds 100 and 90 stay in the game after restoring; every other kind removes itself.
		if(kind != 100&&kind != 90) Game.removeActor(this); 
		if(Game.pendingActor != null) { Actor.markHidden(Game.pendingActor); } 
	}
	
	private void update2() { 
		tickWait(); tickIdle();
		this.getHitBox();
		active=false; active2=false; paused=false; 
		switch (this.state) { 
		case 100:
			this.fillBounds(0,this.hitBounds);
			active=true; active2=true; paused=true;
			// Leaves state 100 when the timer runs out outside rest mode, or when either box
			// touches the player's side while the cooldown is over; the 500 cooldown stops an
			// immediate re-trigger.
			if((this.timer <= 0 && this.mode2 != restMode) || ((this.touchesPlayerSide(Actor.attackMode, bounds) || this.touchesPlayerSide(Actor.attackMode, this.hitBounds))&&this.cooldown3 <= 0)) { 
				this.cooldown3=500; this.changeAnim(0); if(riding == this) { riding=null; Game.player.changeAnim(4); }
				// Leaving from rest mode always goes to idle, switches to the default mode and
				// waits 1000.
				if (this.mode2 == restMode) { this.state = 102; this.mode2 = defaultMode; this.timer = 1000; } 
				else { if(this.position > this.lowerLimit && this.position < this.hitsTaken) { this.state=101; } else { this.state=102; this.timer=1000; }} 
			} 
			break; 
		case 101:
			// Moving
			int velX2 = 2; if(this.facingRight == false&&this.uid == -1) { velX2 = 8; } if(this.kind == 37) { this.posY += this.facingRight ? -velX2:velX2; }
			// Once position leaves the open range between lowerLimit and hitsTaken, it idles with
			// a 1000 timer.
			this.position += this.facingRight ? velX2:-velX2;  if(!(this.position < this.hitsTaken && this.position > this.lowerLimit)) { this.state=102; this.timer=1000; }
			break; 
		case 102:
			// Idle
			if(mode2 != restMode && hitsTaken != lowerLimit&&timer < 0 && uid != -1) {this.state=101; if(this.position<=this.lowerLimit) { facingRight=true; } else { if(this.position >= this.hitsTaken) { this.facingRight=false; } }}
			break; 
		}
		// Only kind 37 with kind2 0 is re-armed by touching the player, giving state 100 with a
		// 10000 timer.
		if ((this.state == 101||this.state == 102) && this.touchesPlayerSide(1, this.bounds) && this.cooldown3 <= 0 && this.kind2 == 0 && kind == 37) {
			this.cooldown3 = 500; this.state = 100; this.changeAnim(1); this.timer = 10000;
		}
	}
	
	final void copyPlayerState() {
		facingLeft = Game.player.facingLeft;
		posX = Game.player.posX;
		posY = Game.player.posY;
	}
	
	private void updateInput() {
		if(this.bounds==null) return;
		// Modes 1 and 2 pin the actor to the scrolled view; mode 3 freezes it. None of them run
		// the touch logic below.
		if(mode2==1) { posX=angle+Game.scrollX; posY=baseY+Game.scrollY; return;} else if (mode2==2) { posY=baseY+Game.scrollY; return; } else if(mode2==3) { return; } 
		if(this.kind2!=36&&this.kind2!=37) {
			// timer 1 marks a touch that has begun; timer 2 is set after a touch from the facing
			// that matches kind2 17 or 18. Either state removes the actor once the player stops
			// overlapping.
			if (intersects(Game.player.bounds, this.bounds)&&this.timer!=2) {
				this.timer = 1;
			}
			if (this.cooldown3 == 0&&this.timer==1&&!intersects(Game.player.bounds, this.bounds)&&this.kind2!=17&&this.kind2!=18&&this.kind2!=34) {Game.removeActor(this);} 
			if((this.kind2==17&&facing==0||this.kind2==18&&facing==1)&&(intersects(Game.player.bounds, this.bounds) || containsRect(this.bounds, Game.player.bounds))) {
				this.timer = 2;
			} 
			if (this.timer == 2 && !intersects(Game.player.bounds, this.bounds)) { Game.removeActor(this); }  if (this.kind2==34) { if(cycle==1){Game.removeActor(this);return;} else {cycle=0;}} return;
		}
		// follow the player, 48 pixels above
		posX=Game.player.posX; posY=Game.player.posY-48;
		if(cooldown2<=50) Game.removeActor(this);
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
