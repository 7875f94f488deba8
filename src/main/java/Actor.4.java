import javax.microedition.lcdui.Graphics;

// A game object: per-frame drawing of its effects, plus the tile and collision helpers it uses.
public final class Actor {
  public int index;
  public int counter;
  public int flags;
  public static int selectedIndex = -1;
  public int kind2 = -1;
  public int prevKind2 = -1;
  public int animIndex2;
  public int value;
  public int[] bounds;
  public int[] hitBounds;
  public int[] auxBounds;
  public int[] auxPoints;
  public int[] pathPoints;
  public Sprite sprite;
  public Actor leader;
  public Actor follower;
  public Actor target;
  public Actor linked;
  public Actor owner;
  public int startX;
  public int startY;
  public int range;
  public int velX;
  public int velY;
  public int posX;
  public int posY;
  public boolean hidden;
  public boolean locked;
  public int savedX = 0;
  public int savedY = 0;
  public boolean facingLeft;
  public int uid;
  public int kind;
  public int state;
  public int prevState;
  public int baseY;
  public int phase;
  public int stepCount;
  public int angle;
  public int anchorX;
  public int timer;
  public int mode2;
  public int carrying;
  public int cooldown;
  public int variant;
  public int subVariant;
  public int spriteVariant;
  public static boolean suspended;
  public static boolean charging;
  public static int lastSelected;
  public static int mode;
  public static Actor[] allies;
  public static Actor[] bullets;
  public static int[] sharedValues;
  public static int sharedCount;
  public static boolean ready;
  public static boolean busy;
  public static Graphics canvasGfx;
  public static int tickCount;
  private int anchorX2;
  private int anchorY;
  static int facing;
  private int airTicks;
  private int fallBoost;
  private int idleStepsLeft;
  private int dashTimer;
  private int hurtTimer;
  private int hitCountC;
  private int prevTile;
  private int leftWallDist;
  private int pushLen;
  public boolean animated;
  public static boolean paused2;
  public boolean attacking2;
  private boolean flagJ;
  private boolean flagK;
  private boolean crouchLock;
  public static int time;
  public static boolean canSwim;
  public static int redHealthbarDuration;
  private static final int[] flashColors;
  private int position;

  public final boolean updateAndDraw() {
      int i, j, k, l, i1;
      if (Game.player.state == 1 && Game.focusedActor == this) return true;
      Game.curX -= 0;
      Game.curY -= 0;
      if (kind == -2 && sprite == Game.sprites[17] && (kind2 == 2 || kind2 == 3 || kind2 == 28)) {
          sprite.frameSet = Game.blinkOn ? 1 : 0;
      }
      if (kind == 80 && (flags & 0x80) == 0) {
          Game.drawBeam(posY - Game.curY, baseY, posX - Game.curX);
          // posY is shifted by baseY only for this draw and then restored, so the stored position
          // does not change.
          posY += baseY;
          draw(Game.curX, Game.curY);
          posY -= baseY;
      }
      if (kind == 0) {
          if (time > 0) {
              time -= Game.deltaMs;
          }
      } else if (sprite == Game.sprites[14]) {
          if (kind2 == 1) {
              getHitBox();
              if (hitBounds != null) {
                  Game.graphics.setColor(0xffffff);
                  Game.drawRect(hitBounds[0] - Game.curX, hitBounds[1] - Game.curY,
                         hitBounds[2] - hitBounds[0], hitBounds[3] - hitBounds[1]);
              }
          }
      } else if (kind == 39) {
          if (kind2 == 29) {
              if (angle < 100) {
                  i = posX - Game.curX;
                  Game.font.style = 0;
                  Game.font.drawString(canvasGfx, "-", i, posY - Game.curY, 0);
                  // Values below 100 are drawn as a minus and then up to two digits. The tens
                  // digit is skipped when it is zero.
                  if (angle / 10 != 0) {
                      i += 5;
                      Game.font.drawString(canvasGfx, new StringBuffer().append("").append(angle / 10).append("").toString(), i, posY - Game.curY, 0);
                  }
                  Game.font.drawString(canvasGfx, new StringBuffer().append("").append(angle % 10).append("").toString(), i + 5, posY - Game.curY, 0);
              } else {
                  Game.curX += 0;
                  Game.curY += 0;
                  return true;
              }
          } else if (kind2 == 2 || kind2 == 3 || kind2 == 28) {
              sprite.frameSet = Game.blinkOn ? 1 : 0;
          }
      } else if (kind == 2 || kind == 3 || kind == 1 || kind == 13 || kind == 73 || kind == 70 || kind == 98 || kind == 83 || kind == 84 || kind == 85) {
          sprite.frameSet = spriteVariant;
      } else if (kind == 35) {
          if (state == 100 || state == 101) {
              Game.curX += 0;
              Game.curY += 0;
              return true;
          }
      } else if (kind == 48 && kind2 == 1) {
          Game.curX += 0;
          Game.curY += 0;
          return true;
      }
      if (kind == 42) {
          drawRegion(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
          Game.curX += 0;
          Game.curY += 0;
          return true;
      }
      if (kind == 78) {
          if ((flags & 0x80) == 0) {
              drawAnimatedStrip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
          } else {
              Game.curX += 0;
              Game.curY += 0;
              // A flagged kind 78 returns false, unlike the other early exits, which return true.
              return false;
          }
          Game.curX += 0;
          Game.curY += 0;
          return true;
      }
      if (kind == 45) {
          if (101 == state) {
              Game.curX += 0;
              Game.curY += 0;
              return true;
          }
          k = bounds[0];
          l = bounds[2] - bounds[0];
          // The strip is drawn as 24-pixel cells. A width that is not a multiple of 24 leaves the
          // remainder undrawn.
          for (i1 = 0; i1 < l / 24; i1++) {
              if (state == 0) {
                  Game.sprites[30].draw(canvasGfx, kind2, 0, posX - Game.curX + i1 * 24, posY - Game.curY, flags, 0, 0);
              } else {
                  j = Math.abs(angle - (k + 24 * i1)) / 24;
                  // timer / 50 >> 1 equals timer / 100, so timer 650 gives step 6. Each cell
                  // starts later by one step for every cell it lies away from angle.
                  i = timer / 50 >> 1;
                  if (i - j < 0) {
                      Game.sprites[30].draw(canvasGfx, kind2, 0, posX - Game.curX + i1 * 24, posY - Game.curY, flags, 0, 0);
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
                  Game.sprites[30].draw(canvasGfx, 1, i, posX - Game.curX + i1 * 24, posY - Game.curY + j, 0, 0, 0);
              }
          }
          Game.curX += 0;
          Game.curY += 0;
          return true;
      }
      if (kind == 50) {
          i = phase - Game.curX;
          j = posX - Game.curX;
          k = (posY - Game.curY) - 1;
          l = anchorX - Game.curY;
          i1 = timer >> 16;
          int endY = l + Math.abs(baseY >> 1);
          int shade = (l << 8) + Math.abs(baseY >> 1) * Game.sine(i1);
          if (state >= 102) {
              k = endY;
              j = i;
          }
          Game.drawLine(i, l, j, k, i1, mode2, shade);
          if (state == 104) {
              Game.curX += 0;
              Game.curY += 0;
              return true;
          }
      } else if (kind == 53) {
          i = posX - Game.curX + 1;
          j = i;
          k = posY - Game.curY;
          l = anchorX - Game.curY;
          i1 = l + Math.abs(baseY >> 1);
          int shade = i1 << 8;
          if (state >= 101) {
              k = i1;
              j = i;
          }
          Game.drawLine(i, l, j, k, 0, 0, shade);
          if (state == 102 || cooldown == -2) {
              Game.curX += 0;
              Game.curY += 0;
              return true;
          }
      } else if (kind == 31) {
          if ((i = mode2) == 9) i = 4;
          j = i <= 2 ? phase : anchorX;
          if (i == 8) j += 12 * variant;
          else if (i == 2) j += 12 * variant;
          setSpriteMode(i, j);
      } else if (kind == 61) {
          if (kind2 != 0 && kind2 != 2 && kind2 < 15) {
              sprite.path = pathPoints;
              sprite.usePath = true;
          }
      } else if (kind == 79) {
          if (kind2 != 1) {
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
              Game.curX += 0;
              Game.curY += 0;
              return false;
          }
          // animIndex2 wraps to 0 once it passes the frame count, which can happen after kind2
          // changes to a shorter animation.
          if (animIndex2 > sprite.frameCount(kind2)) animIndex2 = 0;

          if (kind == 0) {
              // In level type 3 with canSwim set, layers 0 to 2 are hidden only while kind 0 draws
              // and are shown again right after.
              if ((3 == Game.levelTypes[Game.levelIndex] && canSwim)) {
                  Game.setLayerVisible(false, 0);
                  Game.setLayerVisible(false, 1);
                  Game.setLayerVisible(false, 2);
              }
              draw(Game.curX, Game.curY);
              if ((3 == Game.levelTypes[Game.levelIndex] && canSwim)) {
                  Game.setLayerVisible(true, 0);
                  Game.setLayerVisible(true, 1);
                  Game.setLayerVisible(true, 2);
              }
              if (redHealthbarDuration > 0) drawHealthBar();
          } else draw(Game.curX, Game.curY);
      }
      if (sprite == null) { Game.curX += 0; Game.curY += 0; return false; }
      sprite.overrideX = -1;
      sprite.overrideY = -1;
      sprite.overrideFrame = -1;
      sprite.usePath = false;
      if (kind == 39 && kind2 >= 11 && kind2 <= 12) {
          // The circle grows with the animation, from 0 up to 30 pixels across at the last frame.
          savedX = animIndex2 * 30 / sprite.frameCount(kind2);
          canvasGfx.setColor(kind2 == 11 ? 65280 : 255);
          Game.fillArc(posX - Game.curX - (savedX >> 1), posY - Game.curY - (savedX >> 1), savedX, savedX, 0, 360);
      }
      if (kind == 100) {
          if (state == 102) for (i = 0; i < 4; i++) drawSegments(allies[i].posX, allies[i].posY, bullets[i].posX, bullets[i].posY, 0, flashColors, false);
      } else if (kind == 10) {
          if (carrying == 1) drawSegments(posX, posY, savedX, savedY, 0, flashColors, false);
      } else if (kind == 16) {
          if (state == 103) {
              Game.font.style = 1;
              // The countdown adds one, so 0 to 999 ms still shows 1.
              Game.font.drawString(canvasGfx, new StringBuffer().append(timer / 1000 + 1).append("").toString(), posX - Game.curX, posY - Game.curY - 17, 3);
          } else if (state == 105) {
              // This is the same growing circle, up to 70 pixels across.
              angle = animIndex2 * 70 / sprite.frameCount(kind2);
              canvasGfx.setColor(0xffff00);
              Game.fillArc(posX - Game.curX - (angle >> 1), posY - Game.curY - (angle >> 1), angle, angle, 0, 360);
          }
      } else if (kind == -40) {
          angle = animIndex2 * 70 / sprite.frameCount(kind2);
          canvasGfx.setColor(0xffff00);
          Game.fillArc(posX - Game.curX - (angle >> 1), posY - Game.curY - (angle >> 1), angle, angle, 0, 360);
      }
      // While charging, the matching kinds skip the hitbox and animation step on ticks not
      // divisible by mode, which slows them down.
      if (charging && (kind == lastSelected || lastSelected == 0) && tickCount % mode != 0) return true;
      // Kind 0 keeps animating during a pause. Other kinds advance only when the game is not
      // paused.
      if (kind == 0 || !Game.paused) { getHitBox(); if (!isInactive()) advanceAnim(Game.animDelta); }
      Game.curX += 0;
      Game.curY += 0;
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
      int i, j, k, l;
      getHitBox();
      i = 0;
      j = bounds[1];
      // Sampling one pixel below the hitbox bottom means feet resting exactly on a tile edge still
      // see that tile.
      k = bounds[3] + 1;
      animated = false;
      crouchLock = velY != 0;
      l = posX / 12;
      airTicks = Game.tileAt(l, j / 12);
      hurtTimer = Game.tileAt(l, j / 12 + 1);
      fallBoost = Game.tileAt(l, k / 12);
      hitCountC = Game.tileAt(l, k / 12 - 1);
      prevTile = Game.tileAt(l, k / 12 + 1);
      leftWallDist = Game.tileAt(l - 1, k / 12);
      pushLen = Game.tileAt(l + 1, k / 12);
      if (kind == 82) {
          int i1 = 0, i2 = 0, i3 = 0;
          if (airTicks <= 15) {
              i1 = Game.tileAt(l - 1, j / 12);
              i2 = Game.tileAt(l + 1, j / 12);
              i3 = Game.tileAt(l - 2, j / 12);
              if (i1 > 15) airTicks = i1;
              else if (i2 > 15) airTicks = i2;
              else airTicks = i3;
          }
      }
      // When rising at velY <= -3072, a solid tile just below the head row counts as the ceiling,
      // so a fast upward move cannot pass a ceiling before it is seen.
      if (velY <= -3072 && hurtTimer > 15 && airTicks <= 15) airTicks = hurtTimer;
      if (airTicks >= 15) crouchLock = true;
      // Depth is measured when the foot tile is solid, when an empty foot tile sits under a tile
      // of 24 or more with a hitbox at least one tile tall, or when a hitbox wider than one tile
      // has solid tiles on both sides of the foot column.
      if (fallBoost >= 15 || fallBoost == 15 || fallBoost == 0 && hitCountC >= 24 && k - j >= 12 || bounds[2] - bounds[0] > 12 && leftWallDist >= 15 && pushLen >= 15) {
          // Depth into the foot tile: a bottom sample at k = 40 is 4 pixels into the tile that
          // starts at 36.
          i = k % 12;
          if (hitCountC >= 15) {
              // If the tile above the feet is also solid, the feet are a whole tile deeper. The
              // cached foot tile then becomes that upper tile, so the slope checks below use it.
              i += 12;
              prevTile = fallBoost;
              fallBoost = hitCountC;
          }
          if (i > 0) crouchLock = true;
          if (airTicks >= 24 && hurtTimer >= 24) crouchLock = false;
          animated = true;
          // Tiles 18 to 21 are half-height slopes stepping 0 to 5 across a tile. At posX = 30,
          // posX % 12 is 6 and the step is 3, so tile 18 takes 3 off the depth and tile 19 takes
          // 9.
          if (fallBoost >= 18 && fallBoost <= 21) {
              int i1 = (posX % 12) >> 1;
              if (fallBoost == 18) i -= i1;
              else if (fallBoost == 19) i -= i1 + 6;
              else if (fallBoost == 20) i -= 6 - i1 + 6;
              else if (fallBoost == 21) i -= 6 - i1;
              crouchLock = true;
          } else if (fallBoost == 16) {
              // Tiles 16 and 17 are full-height slopes that rise one pixel per pixel, in opposite
              // directions.
              i -= posX % 12;
              crouchLock = true;
          } else if (fallBoost == 17) {
              i -= 12 - posX % 12;
              crouchLock = true;
          }
      }
      return i;
  }
  // Moves the actor out of the floor or ceiling and, when asked, out of the walls beside it.
  public final void settle(boolean movingUndefined, boolean extensionsUndefined) {
      int i, j, k, l, i1, j1, k1;
      i = computeFootOffset();
      facing = airTicks;
      k = bounds[0] - 1;
      l = bounds[2] + 1;
      // Wall scans stop 6 pixels above the hitbox bottom so slope and step tiles at foot level do
      // not count as walls. The clamp below keeps short hitboxes scanning at least their top row.
      j1 = bounds[1];
      i1 = bounds[3] - 6;
      if (i1 < j1) i1 = j1;
      flagJ = false;
      flagK = false;
      attacking2 = false;
      idleStepsLeft = 0;
      dashTimer = 0;
      if (extensionsUndefined) {
          if (crouchLock) {
              // Only while falling or standing onto solid ground is the actor lifted by the depth.
              // A solid head tile instead pushes it down to one pixel below that tile.
              if (velY >= 0 && fallBoost >= 15) posY -= i;
              else if (airTicks >= 24) {
                  attacking2 = true;
                  posY += 12 - j1 % 12 + 1;
              }
          }
          // The vertical push moved posY, so the edges are read again before any wall scan.
          getHitBox();
          k = bounds[0] - 1;
          l = bounds[2] + 1;
          j1 = bounds[1];
          i1 = bounds[3] - 6;
      }
      if (!movingUndefined) return;
      k1 = Game.tileAt(k / 12 + 1, i1 / 12);
      int k2 = Game.tileAt(l / 12 - 1, i1 / 12);
      for (int l2 = j1 / 12; l2 <= i1 / 12; l2++) {
          // A left edge past x = 0 counts as a full wall, except in level type 2.
          if (k < 0 && Game.levelTypes[Game.levelIndex] != 2) {
              idleStepsLeft = 24;
              flagJ = true;
              break;
          }
          j = Game.tileAt(k / 12, l2);
          if (j > idleStepsLeft) {
              idleStepsLeft = j;
              if (idleStepsLeft >= 24) {
                  flagJ = true;
                  // A wall found in the lowest scanned row is ignored when the tile inward from it
                  // at that row is a slope rising toward it, so the actor can walk up the slope.
                  if (l2 == i1 / 12 && (k1 == 16 || k1 == 18 || k1 == 19)) flagJ = false;
              }
          }
          j = Game.tileAt(l / 12, l2);
          if (j > dashTimer) {
              dashTimer = j;
              if (dashTimer >= 24) {
                  flagK = true;
                  if (l2 == i1 / 12 && (k2 == 17 || k2 == 20 || k2 == 21)) flagK = false;
              }
          }
          // Scanning stops at the first row that shows a wall, so idleStepsLeft and dashTimer hold
          // the highest tile seen up to that row only.
          if (flagJ || flagK) break;
      }
      getHitBox();
      if (movingUndefined) {
          // Walls on both sides, or none, cause no push and clear both flags.
          if (flagJ == flagK) {
              flagJ = flagK = false;
          }
          else if (velX <= 0) {
              if (flagJ) {
                  // This pushes right until the left probe leaves its tile. With k = 35, (35 + 12)
                  // % 12 is 11 and the push is 0, so kind 73 is nudged by 1 instead. Adding 12
                  // keeps the modulo from going negative when k is -1.
                  if (12 - ((k + 12) % 12) - 1 == 0 && kind == 73) posX++;
                  else posX = posX + (12 - ((k + 12) % 12) - 1);
                  computeFootOffset();
              } else {
                  // This pushes left by how far the right probe has gone into its tile. At l % 12
                  // == 0 kind 73 still moves by 1.
                  if (l % 12 == 0 && kind == 73) posX--;
                  else posX -= l % 12;
                  computeFootOffset();
              }
          } else if (flagK) {
              posX -= l % 12;
              computeFootOffset();
          } else {
              posX += 12 - (k + 12) % 12 - 1;
              computeFootOffset();
          }
      }
      getHitBox();
      // The hitbox centre is stored only after every push, so it matches the final position.
      anchorX2 = bounds[0] + bounds[2] >> 1;
      anchorY = bounds[1] + bounds[3] >> 1;
  }
  private boolean facingFlag() { if (facingLeft) return flagK; return flagJ; }
  private static boolean isSolid(int i)  { return false; }
  private static boolean isClimbable() {
      switch (Game.player.kind2) { case 13: case 14: case 15: case 19: case 20: case 21: return true; default: return false; }
  }
  private static boolean isSwimmable() {
      switch (Game.player.kind2) { case 16: case 18: case 22: case 23: return true; default: return false; }
  }
  private void updatePair() {
      switch (state) {
          case 0:
              if (kind2 == 1) Game.pairFirst = this; else Game.pairSecond = this;
              // Both partners are switched to state 100 together, so each must have registered
              // itself in pairFirst or pairSecond beforehand.
              if (intersects(Game.player.bounds, bounds) && abs(posX - Game.player.posX) <= 24) {
                  Game.player.setMode(2);
                  Game.player.changeAnim(0);
                  paused2 = true;
                  Game.pairFirst.state = 100;
                  Game.pairSecond.state = 100;
                  Game.player.posX = posX;
                  Game.player.posY = posY;
              }
              break;
          case 100:
              if (Game.player.state != 2) {
                  Game.player.setMode(2);
                  Game.player.changeAnim(0);
                  paused2 = true;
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
}
