/*
 * Each game object lives in a circular doubly linked list headed by World.actors, and its byte
 * type selects its behaviour. handleEvent records a new state and runs that type's entry code.
 * update runs the type's per-tick code, adds velocity to position and drags any follower along,
 * and paint draws the actor or a screen overlay. Handlers drive one another by calling handleEvent
 * on themselves, their parent, their follower or actors found with World.findByType, and they
 * share progress through World.hud, World.timer and the GameScreen result fields. A new actor is
 * usually linked with insertAfter or insertBefore and then given event -1 to set itself up.
 */
package Game;

import javax.microedition.lcdui.Graphics;

/**
 * Bits in flags used here: 1 mirrors the actor horizontally, 4 stops update from running behaviour
 * and movement, 8 hides it in paint, and 0x80 makes takeDamage feed the health gauge and selects
 * the swim logic for type 45.
 */
public final class Actor {

	/**
	 * An out-of-range type returns early, leaving type 0 and animation null. A null template also
	 * leaves animation null, so methods that run for every actor (isOnScreen, paint's default
	 * branch, collidesAt) test animation for null first.
	 */
	public Actor(int type) {
		if(type < 0 || type >= ObjectTypes.count) {
			return;
		}
		this.type = (byte) type;
		if (ObjectTypes.templates[this.type] != null) {
			animation = ObjectTypes.templates[this.type].createAnimation();
			animation.setSequence(0);
		}
		cooldown = 0;
	}

	/**
	 * Bridges the two neighbours over this actor, so it must currently be linked. Its own next and
	 * prev are left unchanged.
	 */
	private void unlink() {
		next.prev = prev;
		prev.next = next;
	}

	/**
	 * Does nothing unless this actor is already in a ring (next non-null). The new actor's links
	 * are set first, so the two neighbour updates through other.next and other.prev reach the
	 * right nodes.
	 */
	public final void insertAfter(Actor other) {
		if (next == null) {
			return;
		}
		other.next = next;
		other.prev = this;
		other.next.prev = other;
		other.prev.next = other;
	}

	/**
	 * Mirror of insertAfter: puts the new actor between prev and this, and only when this actor is
	 * linked.
	 */
	public final void insertBefore(Actor other) {
		if (prev == null) {
			return;
		}
		other.next = this;
		other.prev = prev;
		other.next.prev = other;
		other.prev.next = other;
	}

	/**
	 * Places the follower so that its animation anchor (animation.x, animation.y) lands on this
	 * actor's anchor. Mirrored actors negate the x offsets. Example, unmirrored: posX 25600,
	 * animation.x 5, follower anchor 2 gives follower.posX 25600 + 1280 - 512 = 26368, which is
	 * pixel 103. Both animations must be non-null.
	 */
	private void alignFollower() {
		if (follower == null) {
			return;
		}
		if ((flags & 1) == 0) {
			follower.posX = (posX + (animation.x << 8)) - (follower.animation.x << 8);
		} else {
			follower.posX = (posX - (animation.x << 8)) + (follower.animation.x << 8);
		}
		follower.posY = (posY + (animation.y << 8)) - (follower.animation.y << 8);
	}

	/**
	 * Takes whole pixels and stores them as fixed point, also as the start point used by later
	 * handlers.
	 */
	public final void setPosition(int x, int y) {
		posX = startX = x << 8;
		posY = startY = y << 8;
	}

	/**
	 * Moves value toward target by step and never passes it; an equal value is returned unchanged.
	 * Example: approach(100, 0, 256) gives -156, which is below 0, so the result is 0.
	 */
	private static int approach(int value, int target, int step) {
		if (value > target) {
			if ((value -= step) < target) {
				value = target;
			}
		} else if (value < target) {
			if ((value += step) > target) {
				value = target;
			}
		}
		return value;
	}

	private static int clamp(int value, int low, int high) {
		if (value < low) {
			value = low;
		} else if (value > high) {
			value = high;
		}
		return value;
	}

	/**
	 * Uses this actor's current position; collidesAt allows a different one for this side only.
	 */
	private boolean collidesWith(Actor other) {
		return collidesAt(other, posX, posY);
	}

	/**
	 * Works in whole pixels. A mirrored box is reflected about the actor's x: with x 50, boxLeft
	 * -3 and boxRight 7 the span is 47..57 normally and 44..54 mirrored. The other actor is always
	 * tested at its current position.
	 */
	private boolean collidesAt(Actor other, int x, int y) {
		if (animation == null || other.animation == null) {
			return false;
		}
		int left;
		int right;
		int top = (y >> 8) + animation.boxTop();
		int bottom = (y >> 8) + animation.boxBottom();
		if ((flags & 1) != 0) {
			left = (x >> 8) - animation.boxRight() + 1;
			right = (x >> 8) - animation.boxLeft() + 1;
		} else {
			left = (x >> 8) + animation.boxLeft();
			right = (x >> 8) + animation.boxRight();
		}
		int otherLeft;
		int otherRight;
		int otherTop = (other.posY >> 8) + other.animation.boxTop();
		int otherBottom = (other.posY >> 8) + other.animation.boxBottom();
		if ((other.flags & 1) != 0) {
			otherLeft = (other.posX >> 8) - other.animation.boxRight() + 1;
			otherRight = (other.posX >> 8) - other.animation.boxLeft() + 1;
		} else {
			otherLeft = (other.posX >> 8) + other.animation.boxLeft();
			otherRight = (other.posX >> 8) + other.animation.boxRight();
		}
		// A box with zero or negative width or height never collides.
		if (right <= left) {
			return false;
		}
		if (bottom <= top) {
			return false;
		}
		if (otherRight <= otherLeft) {
			return false;
		}
		if (otherBottom <= otherTop) {
			return false;
		}
		// The edges are inclusive, so boxes that only touch count as overlapping.
		return left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop;
	}

	/**
	 * Actors with no animation, and type 31, are treated as visible, so paint and the off-screen
	 * checks in handlers never skip them.
	 */
	public final boolean isOnScreen() {
		if (animation == null) {
			return true;
		}
		switch (type) {
		case 31:
			return true;
		}
		int right;
		int left;
		// World coordinates become screen coordinates by subtracting the camera and adding the
		// view origin; the result is then tested against the view rectangle with inclusive edges.
		if ((flags & 1) != 0) {
			right = ((posX >> 8) - animation.offsetX - World.cameraX) + World.viewX;
			left = right - animation.boundsWidth - 1;
		} else {
			left = ((posX >> 8) + animation.offsetX - World.cameraX) + World.viewX;
			right = left + animation.boundsWidth - 1;
		}
		int top = ((posY >> 8) + animation.offsetY - World.cameraY) + World.viewY;
		int bottom = top + animation.boundsHeight - 1;
		return right >= World.viewX && left <= (World.viewX + World.viewWidth) - 1 && bottom >= World.viewY && top <= (World.viewY + World.viewHeight) - 1;
	}

	/**
	 * The state is stored before dispatch so that every handler reads the new value. Handlers
	 * often call handleEvent again to chain into a further state, so state after return can differ
	 * from the argument. Types 27, 28 and 31, and types with no case, only record the state.
	 */
	public final void handleEvent(int state) {
		this.state = state;
		switch(type) {
		case 53:
			onDrift();
			break;
		case 25:
			onLinkPoints();
			break;
		case 23:
			onDive();
			break;
		case 50:
			onBounce();
			break;
		case 47:
			onSpawnProjectile();
			break;
		case 49:
			onGrabTarget();
			break;
		case 22:
			onLaunch();
			break;
		case 51:
			onIdle();
			break;
		case 29:
			onDropStart();
			break;
		case 27:
		case 28:
			break;
		case 42:
			onSpawnNext();
			break;
		case 40:
			onThrowPhase();
			break;
		case 41:
			onRelease();
			break;
		case 31:
			break;
		case 33:
			onSetFrame();
			break;
		case 32:
			onLaunchPhase();
			break;
		case 45:
			onHoldTarget();
			break;
		case 46:
			onLaunchSet();
			break;
		case 48:
			onResetSpeed();
			break;
		case 52:
			onSprintPhase();
			break;
		case 30:
			onDrop();
			break;
		case 24:
			onPlaceAtTop();
			break;
		case 54:
			onMarkCounter();
			break;
		case 26:
			onClearSegments();
			break;
		}
	}

	/**
	 * cooldown still counts down while flag 4 freezes the actor. A frozen actor gets no behaviour,
	 * no movement and no follower alignment. Types without a case just advance their animation.
	 */
	public final void update() {
		if (cooldown > 0) {
			cooldown--;
		}
		if ((flags & 4) != 0) {
			return;
		}
		switch(type) {
		default:
			if (animation != null) {
				animation.nextFrame();
			}
			break;

		case 53:
			onChase();
			break;
		case 25:
			onShiftPoints();
			break;
		case 23:
			onFallBounce();
			break;
		case 51:
			onKnockOver();
			break;
		case 47:
			onPlayerScan();
			break;
		case 50:
			onFly();
			break;
		case 49:
			onPullTarget();
			break;
		case 22:
			onRun();
			break;
		case 52:
			onMoveVertical();
			break;
		case 30:
			break;
		case 29:
			onFollowPlayer();
			break;
		case 28:
			onDetectNearby();
			break;
		case 42:
			onWatch();
			break;
		case 31:
			onPushRight();
			break;
		case 33:
			onCheckPlayer();
			break;
		case 32:
			onRunAndJump();
			break;
		case 40:
			onCounting();
			break;
		case 41:
			onFallScore();
			break;
		case 46:
			onTrackPlayer();
			break;
		case 45:
			onUpdateMode();
			break;
		case 24:
			onFollowDrop();
			break;
		case 54:
			onPassiveCheck();
			break;
		case 48:
			onSteerInput();
			break;
		}
		// Velocity is added after the handler, so a handler that sets or clamps position still has
		// one tick of velocity added on top.
		posX += velX;
		posY += velY;
		// The follower is aligned last so that it uses this tick's final position.
		alignFollower();
	}

	/**
	 * The distance bar for types 23 and 41 in state 1, and type 32 in state 4, is drawn before the
	 * visibility checks, so it stays up even while the actor is hidden or off screen.
	 */
	public final void paint(Graphics graphics) {
		if ((type == 23 || type == 41) && state == 1 || (type == 32 && state == 4)) {
			int barHeight = GameScreen.fontHeight;
			// Centres a 35-pixel box horizontally, 5 pixels above the bottom edge.
			int barX = (GameScreen.screenWidth - 35) >> 1;
			int barY = (GameScreen.screenHeight - barHeight) - 5;
			graphics.setColor(0x291615);
			graphics.fillRect(barX, barY, 35, barHeight);
			graphics.setColor(0xffffff);
			graphics.drawRect(barX, barY, 35, barHeight);
			String label = GameScreen.formatScore(distance);
			GameScreen.drawText(graphics, label, (GameScreen.screenWidth - GameScreen.textWidth(label)) >> 1, barY + GameScreen.fontHeight);
		}
		if ((flags & 8) != 0 || !isOnScreen()) {
			return;
		}
		// Odd cooldown values skip drawing, so an actor blinks on alternate ticks while cooldown
		// runs down, for example the 20 ticks set by takeDamage.
		if ((cooldown & 1) != 0) {
			return;
		}
		switch(type) {
		case 31:
			drawValue(graphics);
			return;
		// Draws a two-pixel cord from this actor's anchor to its parent, which must be set, then
		// the sprite.
		case 36:
			graphics.setColor(90, 140, 181);
			graphics.drawLine(((posX >> 8) - World.cameraX + World.viewX) + animation.x, ((posY >> 8) - World.cameraY + World.viewY) + animation.y, (parent.posX >> 8) - World.cameraX + World.viewX, (parent.posY >> 8) - World.cameraY + World.viewY);
			graphics.setColor(99, 107, 132);
			graphics.drawLine(((posX >> 8) - World.cameraX + World.viewX) + animation.x + 1, ((posY >> 8) - World.cameraY + World.viewY) + animation.y + 1, (parent.posX >> 8) - World.cameraX + World.viewX + 1, (parent.posY >> 8) - World.cameraY + World.viewY);
			animation.draw(graphics, (posX >> 8) - World.cameraX + World.viewX, (posY >> 8) - World.cameraY + World.viewY);
			return;
		// Draws a line from the recorded start point to the current position.
		case 33:
			graphics.setColor(0xff0000);
			graphics.drawLine((startX >> 8) - World.cameraX + World.viewX, (startY >> 8) - World.cameraY + World.viewY, (posX >> 8) - World.cameraX + World.viewX, (posY >> 8) - World.cameraY + World.viewY);
			animation.draw(graphics, (posX >> 8) - World.cameraX + World.viewX, (posY >> 8) - World.cameraY + World.viewY);
			return;
		// In state 2 a bar under the sprite centre shows health as a share of the sprite width:
		// health 50 with width 21 gives a 10-pixel fill. The bar sits left of the anchor unless
		// mirrored.
		case 35:
			graphics.setColor(0xffffff);
			int healthY = (posY >> 8) - World.cameraY + World.viewY + (animation.height >> 1);
			int healthX = (posX >> 8) - World.cameraX + World.viewX;
			if ((flags & 1) == 0) {
				healthX -= animation.width;
			}
			if (state == 2) {
				graphics.fillRect(healthX, healthY, animation.width, 2);
				graphics.setColor(0);
				graphics.drawRect(healthX, healthY, animation.width, 2);
				int length = (health * (animation.width - 1)) / 100;
				graphics.setColor(0xff0000);
				graphics.fillRect(healthX + 1, healthY + 1, length, 1);
			}
			animation.transform = (flags & 1) != 0 ? 2 : 0;
			animation.draw(graphics, (posX >> 8) - World.cameraX + World.viewX, (posY >> 8) - World.cameraY + World.viewY);
			return;
		// A segment runs from (points[0], points[2]) to (points[1], points[3]). When both ends
		// match, nothing is drawn.
		case 25:
			graphics.setColor(0xffffff);
			if (points[0] == points[1] && points[2] == points[3]) {
				return;
			}
			graphics.drawLine((points[0] >> 8) - World.cameraX + World.viewX, (points[2] >> 8) - World.cameraY + World.viewY, (points[1] >> 8) - World.cameraX + World.viewX, (points[3] >> 8) - World.cameraY + World.viewY);
			return;
		// Types 29 and 30 ignore the camera: they sit at the screen centre, moved sideways by
		// distance in pixels, 8 pixels above the bottom.
		case 29:
		case 30:
			animation.draw(graphics, (GameScreen.screenWidth >> 1) + (distance >> 8), GameScreen.screenHeight - 8);
			return;
		default:
			if (animation != null) {
				animation.transform = (flags & 1) != 0 ? 2 : 0;
				animation.draw(graphics, (posX >> 8) - World.cameraX + World.viewX, (posY >> 8) - World.cameraY + World.viewY);
			}
			break;
		}
	}

	/**
	 * Hits are ignored while cooldown is nonzero, which gives 20 ticks of immunity after each hit.
	 * With flag set, the facing bit becomes the inverse of direction's low bit (direction 1 clears
	 * it) and event 8 runs.
	 */
	private void takeDamage(int damage, boolean flag, int direction) {
		if (cooldown != 0) {
			return;
		}
		if (flag) {
			flags &= ~1;
			flags |= (direction & 1) ^ 1;
			handleEvent(8);
		}
		cooldown = 20;
		health -= damage;
		if (health < 0) {
			health = 0;
		}
		// For flag 0x80 actors, reaching zero signals failure and refills health to 4. HUD slot 3
		// gets a percentage: health 3 gives 75.
		if ((flags & 0x80) != 0) {
			if (health == 0) {
				GameScreen.signalFailure();
				health = 4;
			}
			World.hud[3] = (health * 100) / 4;
		}
	}

	/**
	 * Type 47. On -1 it creates a type-49 actor and runs its -1 event, which attaches it to the
	 * player as a follower, and then links it right after this one.
	 */
	private void onSpawnProjectile() {
		Actor actor;
		switch (state) {
			case -1:
				animation.setSequence(0);
				(actor = new Actor(49)).parent = this;
				actor.handleEvent(-1);
				insertAfter(actor);
				return;
			case 1:
				animation.setSequence(1);
				return;
		}
		return;
	}

	/**
	 * In -1, key bit 0x10 starts state 1. The frame is still set afterwards, because the switch
	 * was already chosen, and it comes from the parent's x in thirds of the screen: with width 240
	 * a third is 80 pixels, so a parent at pixel 100 shows frame 1.
	 */
	private void onPlayerScan() {
		switch (state) {
			case -1:
				if ((GameScreen.keyState & 0x10) != 0) {
					handleEvent(1);
				}
				int third = (GameScreen.screenWidth << 8) / 3;
				if (parent.posX < third) {
					animation.setFrame(0);
					return;
				} else if (parent.posX > third << 1) {
					animation.setFrame(2);
					return;
				} else {
					animation.setFrame(1);
					return;
				}
			// Plays the animation to its last frame, then returns to -1.
			case 1:
				if (animation.frameIndex < animation.frameCount - 1) {
					animation.nextFrame();
					return;
				}
				handleEvent(-1);
				return;
		}
		return;
	}

	private void onResetSpeed() {
		switch (state) {
			case -1:
				animation.setSequence(0);
				velX = 0;
				return;
			case 1:
				animation.setSequence(1);
				return;
		}
		return;
	}

	/**
	 * Keys move the velocity toward ±512 in steps of 256, so full speed comes after two ticks and
	 * stopping also takes two.
	 */
	private void onSteerInput() {
		switch (state) {
			case -1:
				if ((GameScreen.keyState & 2) != 0) {
					velX = approach(velX, -512, 256);
				} else if ((GameScreen.keyState & 4) != 0) {
					velX = approach(velX, 512, 256);
				} else {
					velX = approach(velX, 0, 256);
				}
				if ((GameScreen.keyState & 1) != 0) {
					velY = approach(velY, -512, 256);
				} else if ((GameScreen.keyState & 8) != 0) {
					velY = approach(velY, 512, 256);
				} else {
					velY = approach(velY, 0, 256);
				}
				// The clamp runs before update adds velocity, so after the tick the position can
				// sit up to one velocity step outside these bounds.
				posX = clamp(posX, 0, GameScreen.screenWidth << 8);
				posY = clamp(posY, 2304, (GameScreen.screenHeight - 102) << 8);
				return;
		}
		return;
	}

	/**
	 * On -1 the actor becomes the player's follower and snaps to it. On 1 it detaches and takes
	 * the player's parent as its own.
	 */
	private void onGrabTarget() {
		switch (state) {
			case -1:
				animation.setSequence(0);
				parent = World.player;
				World.player.follower = this;
				World.player.alignFollower();
				return;
			case 1:
				parent = World.player.parent;
				World.player.follower = null;
				return;
			case 8:
				animation.setSequence(1);
				return;
		}
		return;
	}

	/**
	 * While waiting in -1, the player's entry into state 1 starts the pull. This actor then aims
	 * at its parent's position, and the parent's start point is set to this actor's position.
	 */
	private void onPullTarget() {
		if (state == -1 && World.player.state == 1) {
			handleEvent(1);
			startX = parent.posX;
			startY = parent.posY;
			parent.startX = posX;
			parent.startY = posY;
		}
		switch (state) {
			case -1:
				return;
			// Contact removes this actor and damages and signals the player's parent's parent.
			case 8:
				unlink();
				World.player.parent.parent.takeDamage(1, false, 0);
				World.player.parent.parent.handleEvent(8);
				return;
			case 1:
				if (collidesWith(World.player.parent.parent)) {
					handleEvent(8);
				} else {
					int power;
					// The frame goes from 0 to 4 as the remaining vertical gap shrinks relative to
					// the full gap: the full gap gives 4 - 5, clamped to 0, half the gap gives 4 -
					// 2 = 2, and no gap gives 4. Math.max keeps the divisor at 1 or more.
					if ((power = 4 - (1280 * Math.abs(posY - startY) / Math.max(Math.abs(parent.startY - startY), 1) >> 8)) < 0) {
						power = 0;
					}
					if (power > 4) {
						power = 4;
					}
					animation.setFrame(power);
				}
				// Each tick moves an eighth of the remaining distance. Below 8 fixed units the
				// step becomes 0, so the position never closes exactly, and the stop test allows
				// one pixel.
				posX = approach(posX, startX, Math.abs(startX - posX) >> 3);
				posY = approach(posY, startY, Math.abs(startY - posY) >> 3);
				if (Math.abs(startX - posX) >> 8 <= 1 && Math.abs(startY - posY) >> 8 <= 1) {
					unlink();
					return;
				}
				break;
		}
	}

	/**
	 * Each hit (event 8) moves the sequence up by one and records the current position as the
	 * target, so onFly picks a new one. A hit while already on sequence 2 enters state 5.
	 */
	private void onBounce() {
		switch (state) {
			case -1:
				animation.setSequence(0);
				// fall through
			case 1:
				startX = posX;
				startY = posY;
				return;
			case 5:
				counter = 0;
				return;
			case 8:
				if (animation.sequence < 2) {
					animation.setSequence(animation.sequence + 1);
					handleEvent(1);
					return;
				} else {
					handleEvent(5);
					return;
				}
		}
		return;
	}

	private void onFly() {
		animation.nextFrame();
		// On reaching its x target the actor picks a new random one anywhere across the screen and
		// sets facing bit 1 when the target lies to the right.
		if (posX == startX) {
			startX = GameScreen.random(0, GameScreen.screenWidth << 8);
			if (posX > startX) {
				flags &= ~1;
			} else {
				flags |= 1;
			}
		}
		if (posY == startY) {
			startY = GameScreen.random(2304, (GameScreen.screenHeight - 102) << 8);
		}
		int speed;
		// In state 5 the speed rises by 256 every 8 ticks: counter 40 gives 384 + 5 × 256 = 1664.
		// After that the target moves two screen widths right, and once the actor leaves the view
		// GameScreen is sent to state 5 with result code 6.
		if (state == 5) {
			speed = 384 + (counter >> 3 << 8);
			if (counter < 40) {
				counter++;
			} else {
				startX = (GameScreen.screenWidth << 8) << 1;
				if (!isOnScreen()) {
					GameScreen.nextState = 5;
					GameScreen.resultCode = 6;
					GameScreen.stateTimer = 0;
					return;
				}
			}
		} else {
			speed = 384;
		}
		posX = approach(posX, startX, speed);
		posY = approach(posY, startY, speed);
	}

	private void onIdle() {
		switch (state) {
			case -1:
				animation.setSequence(0);
				break;
		}
		return;
	}

	/**
	 * In -1 a collision with the parent triggers event 8. In 8 the animation plays once and then
	 * state 5 starts.
	 */
	private void onKnockOver() {
		switch (state) {
			case -1:
				if (collidesWith(parent)) {
					handleEvent(8);
				}
				return;
			case 8:
				if (animation.frameIndex < animation.frameCount - 1) {
					animation.nextFrame();
					return;
				}
				handleEvent(5);
				return;
		}
		return;
	}

	/**
	 * handleEvent(1) runs before the assignments below, so mode, velX and counter set here
	 * override anything state 1 set.
	 */
	private void onSprintPhase() {
		switch (state) {
			case -1:
				animation.setSequence(0);
				handleEvent(1);
				mode = 1;
				velX = 1024;
				counter = 0;
				return;
			case 1:
				World.timer = 0;
				return;
			// hud[5] stays 1 only if no type-53 actor has moved farther from its start than this
			// one. The do-while expects at least one type-53 actor.
			case 5:
				Actor rival = World.findByType(53);
				World.hud[5] = 1;
				do {
					if (rival.posX - rival.startX > posX - startX) {
						World.hud[5] = 0;
					}
				} while ((rival = World.findNextOfType(rival)) != null);
				World.findByType(33).handleEvent(2);
				velY = 0;
				World.timer = 0;
				return;
		}
		return;
	}

	private void onMoveVertical() {
		switch (state) {
			default:
				return;
			case -1:
				return;
			// Finish timeline: at timer 10 a win or loss message appears; after that the game
			// either ends with result 3 or sets World.restart and clears hud[5].
			case 5:
				animation.nextFrame();
				if (World.timer == 10) {
					if (World.hud[5] == 1) {
						GameScreen.showMessage(GameScreen.text(23), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						return;
					} else {
						GameScreen.signalFailure();
						GameScreen.showMessage(GameScreen.text(24), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						return;
					}
				}
				if (World.timer > 10) {
					if (World.hud[5] == 1) {
						GameScreen.nextState = 5;
						GameScreen.resultCode = 3;
						GameScreen.stateTimer = 0;
						return;
					} else {
						World.hud[5] = 0;
						World.restart = true;
						return;
					}
				}
				return;
			case 1:
				if (World.timer == 10) {
					GameScreen.showMessage(GameScreen.text(62), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
				}
				break;
		}
		animation.nextFrame();
		// Key bit 4 drains the hud[4] meter by 2 a tick and gives speed 1536 while the meter
		// lasts; otherwise the meter refills by 1 a tick up to 100.
		if ((GameScreen.keyState & 4) != 0) {
			World.hud[4] = approach(World.hud[4], 0, 2);
			if (World.hud[4] > 0) {
				velX = 1536;
			} else {
				velX = 1024;
			}
		} else {
			World.hud[4] = approach(World.hud[4], 100, 1);
			velX = 1024;
		}
		// The speed gauge eases toward velX as a share of 1536: 1536 gives 100 and 1024 gives 66.
		World.hud[2] = approach(World.hud[2], (velX * 100) / 1536, 3);
		if ((GameScreen.keyState & 1) != 0) {
			velY = -1024;
		} else if ((GameScreen.keyState & 8) != 0) {
			velY = 1024;
		} else {
			velY = 0;
		}
		// Vertical movement is cancelled when the next step would leave the band from 25 to 5
		// pixels above the screen bottom.
		if ((posY + velY < ((GameScreen.screenHeight - 25) << 8) || posY + velY > ((GameScreen.screenHeight - 5) << 8))) {
			velY = 0;
			return;
		} else {
			return;
		}
	}

	/**
	 * On -1 the sequence comes from counter, which must already hold the wanted sequence, and the
	 * first frame is random. Entering state 1 sets the cruise target in startX before counter is
	 * cleared.
	 */
	private void onDrift() {
		switch (state) {
			case -1:
				animation.setSequence(counter);
				animation.setFrame(GameScreen.random(0, 5));
				handleEvent(1);
				mode = 1;
				counter = 0;
				return;
			case 1:
				startX = 1024;
				velX = 1024;
				return;
		}
		return;
	}

	private void onChase() {
		switch (state) {
			case -1:
				return;
			case 1:
				animation.nextFrame();
				// startX holds a target speed here. Once velX reaches it, the actor holds for
				// counter ticks and then picks a new target from 896 to 1408 and a new hold of 10
				// to 30 ticks.
				if (velX == startX) {
					if (counter <= 0) {
						startX = GameScreen.random(896, 1408);
						counter = GameScreen.random(10, 30);
					} else {
						counter--;
					}
				} else {
					velX = approach(velX, startX, 128);
				}
				// Keeps the actor from 50 pixels behind to 25 pixels ahead of the player.
				posX = clamp(posX, World.player.posX - 12800, World.player.posX + 6400);
				return;
		}
		return;
	}

	/**
	 * On -1 the actor starts one screen width into the world and creates a type-23 follower that
	 * starts hidden (flags 0xa) and is parented to it.
	 */
	private void onLaunch() {
		switch (state) {
			case -1:
				posX = GameScreen.screenWidth << 8;
				distance = 0;
				velX = 768;
				follower = new Actor(23);
				insertAfter(follower);
				follower.parent = this;
				alignFollower();
				follower.flags |= 0xa;
				follower.handleEvent(-1);
				handleEvent(1);
				return;
			// hud[0] is 3 only on the first attempt, because the loss branches reset it to 3 and
			// each attempt lowers it, so the hints show only then.
			case 0:
				World.setFocus(follower, false);
				follower.handleEvent(0);
				if (World.hud[0] == 3) {
					GameScreen.showMessage(GameScreen.text(68), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					return;
				}
				break;
			case 6:
				Actor judge = World.findByType(33);
				World.camera.track(judge, false);
				judge.handleEvent(2);
				World.timer = 0;
				return;
			case 1:
				World.timer = 0;
				return;
			// Releases the follower and drops the reference, so alignFollower stops moving it.
			case 3:
				animation.setSequence(2);
				follower.handleEvent(1);
				follower = null;
				return;
			case 9:
				if (World.hud[0] == 3) {
					GameScreen.showMessage(GameScreen.text(67), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					return;
				}
				break;
		}
		return;
	}

	private void onRun() {
		switch (state) {
			// Key code 16 releases the follower through state 3.
			case 0:
				if (GameScreen.keyPressed == 16) {
					handleEvent(3);
					return;
				}
				break;
			// Brakes by 100 a tick. Below 256 the actor stops and enters state 6 if it is past the
			// line, or state 0 to aim otherwise.
			case 2:
				velX -= 100;
				if (velX < 256) {
					velX = 0;
					if (posX > 294400) {
						handleEvent(6);
						return;
					} else {
						handleEvent(0);
						return;
					}
				}
				break;
			case 6:
				animation.nextFrame();
				if (World.timer == 20) {
					GameScreen.showMessage(GameScreen.text(73), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					return;
				}
				if (World.timer > 20) {
					follower.handleEvent(5);
				}
				return;
			case 9:
				if (posX < 294400) {
					animation.nextFrame();
					if (GameScreen.keyPressed == 16) {
						animation.setSequence(1);
						follower.animation.setFrame(2);
						alignFollower();
						follower.flags &= ~8;
						// The state is set directly, not through handleEvent, so onLaunch's entry
						// code for 2 is not run.
						state = 2;
						savedSpeed = velX;
					}
				} else {
					handleEvent(6);
					return;
				}
				break;
			case 1:
				if (World.hud[0] == 3) {
					switch (World.timer) {
						default:
							break;

						case 10:
							GameScreen.showMessage(GameScreen.text(66), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;

						case 1:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(63)).append(GameScreen.formatScore(12000)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;

						case 2:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(64)).append(GameScreen.formatScore(16000)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;
					}
				}
				// At timer 11 a type-29 timing meter becomes this actor's parent and is started.
				if (World.timer == 11) {
					parent = new Actor(29);
					parent.parent = this;
					insertAfter(parent);
					parent.handleEvent(-1);
					parent.handleEvent(1);
				}
				if (posX >= 243200) {
					handleEvent(9);
				} else {
					World.hud[2] = (100 * velX) / 1536;
					// Each timed hit (meter state 7) adds 64 speed and a miss (state 6) only
					// rearms the meter. Speed stays from 768 to 1536, and the meter is removed
					// once the type-27 actor comes into view, which must exist.
					Actor gate = World.findByType(27);
					if (parent != null) {
						if (parent.state == 7) {
							velX += 64;
							parent.handleEvent(1);
						} else if (parent.state == 6) {
							parent.handleEvent(1);
						}
						velX = clamp(velX, 768, 1536);
						if (gate.isOnScreen()) {
							parent.handleEvent(5);
							parent = null;
						}
					}
				}
				animation.nextFrame();
				return;
			case 3:
				if (animation.frameIndex < animation.frameCount - 1) {
					animation.nextFrame();
					return;
				}
				break;
		}
		return;
	}

	/**
	 * Type 23. On -1 a type-24 shadow is linked right after the first type-31 actor in the list;
	 * if there is none, the shadow is set up but not linked.
	 */
	private void onDive() {
		switch (state) {
			case -1:
				animation.setFrame(4);
				Actor shadow = new Actor(24);
				for (Actor actor = World.actors.next; actor != World.actors; actor = actor.next) {
					if (actor.type == 31) {
						actor.insertAfter(shadow);
						break;
					}
				}
				shadow.parent = this;
				shadow.handleEvent(-1);
				return;
			case 0:
				World.timer = 0;
				return;
			case 1:
				counter = 0;
				// A type-26 trail with four streak segments is linked before this actor.
				Actor trail = new Actor(26);
				insertBefore(trail);
				trail.parent = this;
				trail.spawnSegments(4, 2, 4);
				startX = posX;
				startY = posY;
				// The parent's speed in whole pixels times 100 is the launch power, and the 0..90
				// meter angle maps to 23..68. Example: parent speed 1536 gives 600; angle 40 gives
				// 43, arc 43, velX (600 × 47 × 43) >> 8 = 4736 and velY -4333. arc peaks at an
				// angle of 45.
				savedSpeed = (parent.savedSpeed >> 8) * 100;
				angle = clamp((angle >> 1) + 23, 23, 68);
				int arc = 45 - Math.abs(angle - 45);
				velX = (savedSpeed * (90 - angle) * arc) >> 8;
				velY = -((savedSpeed * angle * arc) >> 8);
				return;
			case 5:
				World.timer = 0;
				return;
		}
		return;
	}

	/**
	 * Returns a signed tier from how steep the motion is: |velY| × 100 / velX is matched to the
	 * highest threshold it reaches. Example: velX 1000, velY -600 gives 60, index 3, tier 40, or
	 * -40 when falling. velX 0 gives the top tier, and a negative velX gives 0.
	 */
	private int computeScoreTier() {
		int score = thresholds[thresholds.length - 1];
		if (velX != 0) {
			score = (Math.abs(velY) * 100) / velX;
		}
		int tier = 0;
		for (int index = thresholds.length - 1; index >= 0; index--) {
			if (score >= thresholds[index]) {
				tier = (index + 1) * 10;
				break;
			}
		}
		if (velY > 0) {
			tier *= -1;
		}
		return tier;
	}

	private void onFallBounce() {
		switch (state) {
			case 0:
				// The meter counter runs 1..18 and folds into 0..9 (counter 12 gives 6), shown in
				// hud[1] and then scaled to 0..90. After 54 ticks a random 0 or 10 is used and the
				// parent is told to release.
				if (World.timer < 54) {
					if (++counter > 18) {
						counter = 1;
					}
					angle = counter > 9 ? 9 - (counter - 9) : counter;
					World.hud[1] = angle;
					angle *= 10;
					return;
				} else {
					angle = GameScreen.random(0, 1);
					World.hud[1] = angle;
					angle *= 10;
					parent.handleEvent(3);
					return;
				}
			// Skidding loses 640 speed a tick; velY flips between ±700 so the actor jitters in
			// place, and reaching zero speed starts state 5.
			case 2:
				velX -= 640;
				if (velX <= 0) {
					velX = 0;
					velY = 0;
					handleEvent(5);
					return;
				}
				if (velY > 0) {
					velY = -700;
				} else {
					velY = 700;
				}
				return;
			// Result timeline by timer: 1 shows the distance; 2 uses up an attempt and restarts if
			// any remain; 3 gives pass or fail at 12000; 4 gives the record at 16000; 5 ends with
			// result 2 or resets all attempts.
			case 5:
				switch (World.timer) {
					default:
						return;

					case 1:
						GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(69)).append(GameScreen.formatScore(distance)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						return;

					case 5:
						if (World.hud[5] >= 12000) {
							GameScreen.resultCode = 2;
							GameScreen.nextState = 5;
							GameScreen.stateTimer = 0;
						} else {
							World.hud[0] = 3;
							World.hud[5] = 0;
							World.restart = true;
						}
						return;

					case 2:
						World.hud[0]--;
						if (World.hud[0] > 0) {
							World.restart = true;
						}
						return;

					case 3:
						if (World.hud[5] >= 12000) {
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(70)).append(GameScreen.formatScore(World.hud[5])).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						} else {
							GameScreen.signalFailure();
							GameScreen.showMessage(GameScreen.text(72), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						}
						return;

					case 4:
						if (World.hud[5] >= 16000) {
							GameScreen.signalRecord();
							GameScreen.showMessage(GameScreen.text(71), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						}
						return;
				}

			case 1:
				// Gravity adds 85 a tick. The frame index is (90 - tier) / 20, so tier 90 gives 0,
				// tier 10 gives 4 and tier -90 gives 9, and it is applied only when in range.
				velY += 85;
				counter += 2;
				int index;
				if ((index = (180 - (computeScoreTier() + 90)) / 20) >= 0 && index < animation.frameCount) {
					animation.setFrame(index);
				}
				// Distance is measured from the front of the hitbox past the line, at 10 units a
				// pixel: 150 pixels past gives 1500. It never goes below 0 and also raises the
				// best in hud[5].
				distance = ((posX + (animation.boxRight() << 8)) - 294400);
				distance = 100 * distance * 5 / 12800;
				if (distance < 0) {
					distance = 0;
				}
				if (distance > World.hud[5]) {
					World.hud[5] = distance;
				}
				// On landing the actor snaps to the ground line and enters state 2. It keeps
				// sliding on frame 4 only when the frame fields fall in that window; otherwise
				// velX 0 makes state 2 end on the next tick.
				if (posY + velY > ((GameScreen.ground.surfaceY() - 8) - animation.boxBottom()) << 8) {
					velY = 0;
					handleEvent(2);
					if (animation.frameIndex >= 2 && animation.frame <= 5) {
						animation.setFrame(4);
					} else {
						velX = 0;
					}
					posY = ((GameScreen.ground.surfaceY() - 8) - animation.boxBottom()) << 8;
					parent = null;
					return;
				}
				break;
		}
	}

	/**
	 * Puts the shadow under its parent, 15 pixels above the ground surface.
	 */
	private void onPlaceAtTop() {
		if (animation == null) {
			return;
		}
		animation.setSequence(0);
		posX = parent.posX;
		posY = (GameScreen.ground.surfaceY() - 15) << 8;
	}

	/**
	 * Copies the parent's frame when it fits this animation and follows the parent's x.
	 */
	private void onFollowDrop() {
		if (animation == null) {
			return;
		}
		if (parent == null || parent.animation == null) {
			return;
		}
		animation.setSequence(0);
		if (parent.animation.frame >= 0 && parent.animation.frame < animation.frameCount) {
			animation.setFrame(parent.animation.frame);
		}
		posX = parent.posX;
	}

	private void onClearSegments() {
		Actor segment;
		switch (state) {
			// Removes every type-25 segment; the loop ends once World.findByType(25) returns null.
			// In state 5 the trail then also removes itself.
			case -1:
				while((segment = World.findByType(25)) != null) {
					segment.unlink();
				}
				return;
			case 5:
				while((segment = World.findByType(25)) != null) {
					segment.unlink();
				}
				unlink();
				return;
		}
	}

	/**
	 * For the trail, points holds the shortest life, the longest life and the count. Each segment
	 * gets four slots (x0, x1, y0, y1) and is linked after the trail's parent, so callers must set
	 * parent first or nothing is linked.
	 */
	private void spawnSegments(int count, int first, int second) {
		points = new int[3];
		points[0] = first;
		points[1] = second;
		points[2] = count;
		for (int index = 0; index < points[2]; index++) {
			Actor segment;
			(segment = new Actor(25)).points = new int[4];
			if(parent != null) {
				parent.insertAfter(segment);
				segment.parent = this;
				segment.handleEvent(-1);
			}
		}
	}

	/**
	 * Gives the segment a random life within the trail's range and puts both ends at one random
	 * point in the owner's unmirrored hitbox, so it starts with zero length.
	 */
	private void onLinkPoints() {
		if (parent == null || parent.parent == null || parent.parent.animation == null) {
			return;
		}
		counter = GameScreen.random(parent.points[0], parent.points[1]);
		points[0] = points[1] = GameScreen.random(parent.parent.posX + (parent.parent.animation.boxLeft() << 8), parent.parent.posX + (parent.parent.animation.boxRight() << 8));
		points[2] = points[3] = GameScreen.random(parent.parent.posY + (parent.parent.animation.boxTop() << 8), parent.parent.posY + (parent.parent.animation.boxBottom() << 8));
	}

	/**
	 * Only the first end follows the owner's velocity, so the streak grows with its life: velX
	 * 1024 over 3 ticks gives 12 pixels. When its life runs out, the -1 event reseeds it at a new
	 * point.
	 */
	private void onShiftPoints() {
		if(parent == null || parent.parent == null) {
			unlink();
			return;
		} else if(--counter <= 0) {
			handleEvent(-1);
			return;
		} else {
			points[0] += parent.parent.velX;
			points[2] += parent.parent.velY;
			return;
		}
	}

	/**
	 * The state check fires the player's finish only once.
	 */
	private void onDetectNearby() {
		if(World.player.type == 52 && World.player.posX > posX && World.player.state != 5) {
			World.player.handleEvent(5);
		}
	}

	/**
	 * On -1 the actor is placed on the ground and creates a type-30 marker before itself, which
	 * replaces its parent; the marker sweeps at 384 per tick.
	 */
	private void onDropStart() {
		switch(state) {
			case -1:
				posY = (GameScreen.ground.surfaceY() - 8) << 8;
				flags |= 2;
				Actor marker = new Actor(30);
				insertBefore(marker);
				parent = marker;
				parent.handleEvent(-1);
				parent.posY = posY;
				parent.savedSpeed = 384;
				animation.setSequence(0);
				handleEvent(1);
				return;
			case 5:
				parent.handleEvent(5);
				unlink();
				return;
		}
	}

	private void onFollowPlayer() {
		switch(state) {
			case 1:
				animation.setSequence(0);
				// Tests whether the marker's offset overlaps this actor within the two
				// half-widths. A press of key 16 during overlap sends both into state 7 (hit), and
				// a press outside it sends both into state 6 (miss), in each case only while the
				// marker is in state 1.
				if(parent.distance + ((parent.animation.width >> 1) << 8) > -((animation.width >> 1) << 8) && parent.distance - ((parent.animation.width >> 1) << 8) < (animation.width >> 1) << 8) {
					animation.setSequence(1);
					if(GameScreen.keyPressed == 16 && parent.state == 1) {
						parent.handleEvent(7);
						handleEvent(7);
					}
					break;
				}
				// Once the marker has passed 20 pixels right of centre, it is reset to the left
				// end and this actor records a miss.
				if(parent.distance > 5120) {
					parent.handleEvent(-1);
					handleEvent(6);
					break;
				}
				if(GameScreen.keyPressed == 16 && parent.state == 1) {
					parent.handleEvent(6);
					handleEvent(6);
				}
				break;
		}

		// The marker moves every tick, even after a hit or miss. At 384 a tick it crosses the
		// 40-pixel sweep in about 27 ticks.
		parent.distance += parent.savedSpeed;
		// The meter stays at the centre of the view in world terms; the marker sits at that x plus
		// its offset.
		posX = (World.cameraX - World.viewX + (GameScreen.screenWidth >> 1)) << 8;
		parent.posX = posX + parent.distance;
	}

	private void onDrop() {
		switch(state) {
			case -1:
				// Starts 20 pixels left of centre. Each hit adds 75 to the sweep speed, so later
				// windows are harder.
				distance = -5120;
				animation.setSequence(0);
				handleEvent(1);
				return;
			case 6:
				animation.setSequence(1);
				return;
			case 7:
				savedSpeed += 75;
				animation.setSequence(2);
				return;
			case 5:
				unlink();
				return;
		}
	}

	/**
	 * Once the camera's left edge reaches this actor, it jumps forward by startX and its shown
	 * number grows by startY.
	 */
	private void onPushRight() {
		if(posX <= (World.cameraX << 8)) {
			posX += startX;
			distance += startY;
		}
	}

	// Draws the value digit by digit, from the lowest digit leftwards.
	private void drawValue(Graphics graphics) {
		// A value of 0 or less draws no digits. For 307 the digit 7 is drawn at x, 0 at x minus
		// the image width, and 3 at twice that offset.
		int x = (posX >> 8) - World.cameraX + World.viewX;
		int y = (posY >> 8) - World.cameraY + World.viewY;
		int value;
		if((value = distance) > 0) {
			animation.selectImage(value % 10);
			animation.drawImage(graphics, x, y);
			int digitX = x - animation.imageWidth;
			while((value /= 10) != 0) {
				animation.selectImage(value % 10);
				animation.drawImage(graphics, digitX, y);
				digitX -= animation.imageWidth;
			}
		}
	}

	private void onLaunchPhase() {
		// counter is cleared on every event before dispatch.
		counter = 0;
		switch(state) {
			default:
				return;
			case -1:
				posX = GameScreen.screenWidth << 8;
				velX = 768;
				handleEvent(1);
				return;
			// Aiming starts: the run speed is kept in savedSpeed for the jump and the actor stops.
			case 0:
				savedSpeed = velX;
				velX = 0;
				counter = 0;
				World.timer = 0;
				animation.setSequence(1);
				if (World.hud[0] == 3) {
					GameScreen.showMessage(GameScreen.text(68), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					return;
				}
				break;
			// After a scored jump the type-33 actor starts walking, and if it is off screen it is
			// placed so that it walks in from behind.
			case 5:
				animation.setSequence(3);
				if(distance > 0) {
					Actor judge;
					(judge = World.findByType(33)).handleEvent(1);
					if(!judge.isOnScreen()) {
						judge.posX = posX - ((GameScreen.screenWidth - judge.animation.width) << 8);
						return;
					}
				}
				return;
			case 6:
				animation.setSequence(3);
				Actor judge = World.findByType(33);
				World.camera.track(judge, false);
				judge.handleEvent(2);
				World.timer = 0;
				return;
			case 1:
				animation.setSequence(0);
				return;
			case 9:
				if (World.hud[0] == 3) {
					GameScreen.showMessage(GameScreen.text(67), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					return;
				}
				break;
			// Same launch mapping as onDive, with five segments and half the vertical speed.
			// Example: speed 1536 gives 600; angle 0 gives 23, velX 3611 and velY -1239 >> 1 =
			// -620.
			case 4:
				animation.setSequence(2);
				Actor trail = new Actor(26);
				insertAfter(trail);
				trail.parent = this;
				trail.spawnSegments(5, 2, 4);
				counter = 0;
				startX = posX;
				startY = posY;
				savedSpeed = (savedSpeed >> 8) * 100;
				angle = clamp((angle >> 1) + 23, 23, 68);
				int arc = 45 - Math.abs(angle - 45);
				velX = (savedSpeed * (90 - angle) * arc) >> 8;
				velY = (-((savedSpeed * angle * arc) >> 8)) >> 1;
				return;
		}
	}

	private void onRunAndJump() {
		switch (state) {
			case 0:
				// Same meter as onFallBounce; a timeout or key 16 jumps.
				if (World.timer < 54) {
					if (++counter > 18) {
						counter = 1;
					}
					angle = counter > 9 ? 9 - (counter - 9) : counter;
					World.hud[1] = angle;
					angle *= 10;
				} else {
					angle = GameScreen.random(0, 1);
					World.hud[1] = angle;
					angle *= 10;
					handleEvent(4);
				}
				if (GameScreen.keyPressed == 16) {
					handleEvent(4);
					return;
				}
				break;
			case 5: {
				Actor judge;
				// World.timer is held at 0 until the type-33 actor returns to state 0, so the
				// result timeline only begins after it stops. The steps match onFallBounce with
				// marks of 1200 and 1600 and result 5.
				if ((judge = World.findByType(33)).state == 0) {
					switch (World.timer) {
						default:
							break;

						case 5:
							if (World.hud[5] >= 1200) {
								GameScreen.nextState = 5;
								GameScreen.resultCode = 5;
								GameScreen.stateTimer = 0;
							} else {
								World.hud[0] = 3;
								World.hud[5] = 0;
								World.restart = true;
							}
							break;

						case 2:
							World.hud[0]--;
							if (World.hud[0] > 0) {
								World.restart = true;
							}
							break;

						case 4:
							if (World.hud[5] >= 1600) {
								GameScreen.signalRecord();
								GameScreen.showMessage(GameScreen.text(71), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							}
							break;

						case 1:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(69)).append(GameScreen.formatScore(distance)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;

						case 3:
							if (World.hud[5] >= 1200) {
								GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(70)).append(GameScreen.formatScore(World.hud[5])).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							} else {
								GameScreen.signalFailure();
								GameScreen.showMessage(GameScreen.text(72), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							}
							break;
					}
				} else {
					World.timer = 0;
				}
				if (animation.frameIndex < animation.frameCount - 1) {
					animation.nextFrame();
					return;
				}
				break;
			}
			// Overstepping the line brakes the actor, shows a message at timer 20 and then scores
			// as a landing.
			case 6:
				velX = approach(velX, 0, 256);
				if (World.timer == 20) {
					GameScreen.showMessage(GameScreen.text(73), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
				} else if (World.timer > 20) {
					handleEvent(5);
				}
				if (animation.frameIndex < animation.frameCount - 1) {
					animation.nextFrame();
				}
				return;
			case 1:
				if (World.hud[0] == 3) {
					switch (World.timer) {
						case 1:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(63)).append(GameScreen.formatScore(1200)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;
						case 2:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(64)).append(GameScreen.formatScore(1600)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;
						case 10:
							GameScreen.showMessage(GameScreen.text(66), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;
					}
				}
				if (World.timer == 11) {
					parent = new Actor(29);
					parent.parent = this;
					insertAfter(parent);
					parent.handleEvent(-1);
					parent.handleEvent(1);
				}
				if (posX > 243200) {
					handleEvent(9);
					return;
				}
				World.hud[2] = (100 * velX) / 1536;
				Actor gate = World.findByType(27);
				if (parent != null) {
					if (parent.state == 7) {
						velX += 64;
						parent.handleEvent(1);
					} else if (parent.state == 6) {
						parent.handleEvent(1);
					}
					velX = clamp(velX, 768, 1536);
					if (gate.isOnScreen()) {
						parent.handleEvent(5);
						parent = null;
					}
				}
				animation.nextFrame();
				return;
			case 4:
				// While rising, the animation stops three frames before its end; the actor lands
				// when it falls back past its take-off height startY.
				velY += 85;
				if (velY < 0) {
					if (animation.frameIndex < animation.frameCount - 3) {
						animation.nextFrame();
					}
				} else {
					if (animation.frameIndex < animation.frameCount - 1) {
						animation.nextFrame();
					}
				}
				if (posY > startY) {
					posY = startY;
					velY = 0;
					velX = 0;
					handleEvent(5);
				}
				// Scores 2 units a pixel past the line: 600 pixels give 1200. This is measured
				// before update adds this tick's velocity.
				distance = posX - 256000;
				distance = 100 * distance / 12800;
				if (distance < 0) {
					distance = 0;
				}
				if (distance > World.hud[5]) {
					World.hud[5] = distance;
					return;
				}
				break;
			// Before the line key 16 starts aiming; after it the run counts as overstepped.
			case 9:
				if (posX < 256000) {
					animation.nextFrame();
					if (GameScreen.keyPressed == 16) {
						handleEvent(0);
						return;
					}
				} else {
					handleEvent(6);
					return;
				}
				break;
		}
	}

	private void onWatch() {
		switch (state) {
			default:
				return;

			case 1:
				// The outcome depends on the frame shown when the player passes: frame 0 sends the
				// player to 9 and removes its meter, frame 1 sends the player to 5 and starts the
				// follower. Each ends this watch by entering state 0.
				if (World.player.posX > posX + (animation.boxRight() << 8)) {
					if (animation.frameIndex == 0) {
						World.player.handleEvent(9);
						World.player.parent.handleEvent(5);
						handleEvent(0);
					} else if (animation.frameIndex == 1) {
						World.player.handleEvent(5);
						follower.handleEvent(2);
						handleEvent(0);
					}
					animation.restart();
				}
				break;
		}
	}

	private void onSpawnNext() {
		switch (state) {
			default:
				break;

			case -1:
				// The follower's aligned position becomes its start point, which paint uses as the
				// base of its line.
				follower = new Actor(33);
				insertAfter(follower);
				alignFollower();
				follower.startX = follower.posX;
				follower.startY = follower.posY;
				follower.handleEvent(-1);
				handleEvent(1);
				break;
		}
	}

	private void onSetFrame() {
		switch(state) {
			case -1:
				handleEvent(0);
				return;
			case 2:
				counter = 30;
				animation.setSequence(3);
				return;
			case 0:
				velY = 0;
				velX = 0;
				animation.setSequence(0);
				return;
			case 6:
				counter = 20;
				animation.setSequence(0);
				return;
			case 1:
				velX = 512;
				animation.setSequence(6);
				return;
		}
		return;
	}

	/**
	 * Timed chain: state 2 waits 30 ticks, then state 6 waits 20, then state 0. In state 1 it
	 * walks until passing the parent plus the type-28 actor's hitbox, so both must exist.
	 */
	private void onCheckPlayer() {
		switch(state) {
			default:
				break;

			case 6:
				if(--counter <= 0) {
					handleEvent(0);
				}
				break;

			case 2:
				if(--counter <= 0) {
					handleEvent(6);
				}
				break;

			case 1:
				if(posX >= parent.posX + (World.findByType(28).animation.boxRight() << 8)) {
					handleEvent(0);
				}
				break;
		}
		animation.nextFrame();
	}

	private void onThrowPhase() {
		switch(state) {
			case -1:
				follower = new Actor(41);
				insertAfter(follower);
				alignFollower();
				follower.flags |= 0xa;
				follower.handleEvent(-1);
				animation.setSequence(0);
				handleEvent(1);
				return;
			// Power is counter × 60, so 12 hits give 720. Event 0 to the type-42 actor ends its
			// watch, since onWatch acts only in state 1.
			case 0:
				velX = 0;
				savedSpeed = (counter * 120) >> 1;
				World.timer = 0;
				counter = 0;
				World.findByType(42).handleEvent(0);
				if (World.hud[0] == 3) {
					GameScreen.showMessage(GameScreen.text(68), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					return;
				}

				return;
			case 9:
				velX <<= 1;
				World.timer = 0;
				return;
			case 1:
				counter = 0;
				animation.setSequence(0);
				World.timer = 0;
				return;
			case 5:
				World.timer = 0;
				return;
			// Passes speed and angle to the held type-41 actor, fixes its start point, launches it
			// and lets it go.
			case 3:
				animation.setSequence(1);
				World.setFocus(follower, false);
				World.player.startX = World.findByType(42).posX;
				follower.savedSpeed = savedSpeed;
				follower.angle = angle;
				follower.startX = follower.posX;
				follower.startY = follower.posY;
				follower.handleEvent(1);
				follower = null;
				return;
		}
		return;
	}

	private void onCounting() {
		switch(state) {
			case 0:
				if(animation.frameIndex < animation.frameCount - 1) {
					animation.nextFrame();
				}
				if (World.timer < 54) {
					if (++counter > 18) {
						counter = 1;
					}
					angle = counter > 9 ? 9 - (counter - 9) : counter;
					World.hud[1] = angle;
					angle *= 10;
				} else {
					angle = GameScreen.random(0, 1);
					World.hud[1] = angle;
					angle *= 10;
					handleEvent(3);
				}
				if (GameScreen.keyPressed == 16) {
					handleEvent(3);
					return;
				}
				break;

			case 1:
				if (World.hud[0] == 3) {
					switch (World.timer) {
						default:
							break;

						case 1:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(63)).append(GameScreen.formatScore(21000)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;

						case 2:
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(64)).append(GameScreen.formatScore(25500)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;

						case 10:
							GameScreen.showMessage(GameScreen.text(66), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
							break;
					}
				}
				if (World.timer == 11) {
					parent = new Actor(29);
					parent.parent = this;
					insertAfter(parent);
					parent.handleEvent(-1);
					parent.handleEvent(1);
				}
				// Each timed hit adds one to counter, capped at 12, and the gauge shows it as a
				// percentage.
				if (parent != null)
					if (parent.state == 7) {
						counter++;
						parent.handleEvent(1);
					} else
					if (parent.state == 6) {
						parent.handleEvent(1);
					}
				counter = clamp(counter, 0, 12);
				World.hud[2] = (100 * counter) / 12;
				// The sequence is chosen only at frame 0: with 7 sequences and counter 6, steps is
				// 4 × 6 / 12 = 2, giving sequence 4 and velX 14. Sequence 2 does not animate, so
				// with no hits the actor stays still.
				if (animation.frameIndex == 0) {
					int steps = ((animation.sequenceCount() - 3) * counter / 12);
					animation.setSequence(2 + steps);
					velX = 7 * steps;
				}
				if (animation.sequence != 2) {
					animation.nextFrame();
					return;
				}
				break;

			case 5:
				if (World.timer == 10) {
					follower.handleEvent(5);
				}
				animation.nextFrame();
				break;

			// After the watch sends it here, key 16 starts aiming once timer passes 20.
			case 9:
				if (World.timer == 20) {
					if (World.hud[0] == 3) {
						GameScreen.showMessage(GameScreen.text(67), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
					}
				} else if (World.timer > 20 && GameScreen.keyPressed == 16) {
					handleEvent(0);
				}
				animation.nextFrame();
				return;
		}
		return;
	}

	/**
	 * Type 41. Launch uses savedSpeed directly and the full vertical speed. Example: speed 720,
	 * angle 50 gives 48, arc 42, velX 4961 and velY -5670.
	 */
	private void onRelease() {
		switch (state) {
			case -1:
				parent = World.findByType(42);
				animation.setSequence(0);
				return;

			case 5:
				World.timer = 0;
				return;

			case 1:
				flags &= ~8;
				animation.setSequence(1);
				counter = 0;
				Actor trail = new Actor(26);
				insertBefore(trail);
				trail.parent = this;
				trail.spawnSegments(4, 2, 4);
				posX = startX;
				posY = startY;
				angle = clamp((angle >> 1) + 23, 23, 68);
				int arc = 45 - Math.abs(angle - 45);
				velX = (savedSpeed * (90 - angle) * arc) >> 8;
				velY = -((savedSpeed * angle * arc) >> 8);
				return;
		}
		return;
	}

	private void onFallScore() {
		switch (state) {
			case 1:
				velY += 85;
				// The first ground contact fixes distance and may raise the best in hud[5]. Each
				// bounce keeps a quarter of the vertical speed and half of velX, and it stops
				// bouncing once |velY| is at most 85. Example: velY 2000 and velX 4000 become -500
				// and 2000.
				if (posY + velY > ((GameScreen.ground.surfaceY() - 15) - animation.boxBottom()) << 8) {
					if (counter == 0) {
						counter = 1;
						if (distance > World.hud[5]) {
							World.hud[5] = distance;
						}
					}
					velY = -velY >> 2;
					velX -= velX >> 1;
					Actor trail;
					// Removes the trail on first contact; later bounces find none.
					if ((trail = World.findByType(26)) != null) {
						trail.handleEvent(5);
					}
					if (Math.abs(velY) <= 85) {
						velY = 0;
						animation.setSequence(0);
					}
					if (velX <= 2) {
						handleEvent(5);
					}
					posY = ((GameScreen.ground.surfaceY() - 15) - animation.boxBottom()) << 8;
					break;
				}
				if (counter == 0) {
					// Scores 10 units a pixel from the launch point until first contact.
					distance = posX - startX;
					distance = 100 * distance * 5 / 12800;
					if (distance < 0) {
						distance = 0;
					}
				}
				break;

			case 5:
				// Same timeline as onFallBounce with marks of 21000 and 25500 and result 4.
				switch (World.timer) {
					default:
						break;

					case 1:
						GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(69)).append(GameScreen.formatScore(distance)).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						break;

					case 2:
						World.hud[0]--;
						if (World.hud[0] > 0) {
							World.restart = true;
						}
						break;

					case 3:
						if (World.hud[5] >= 21000) {
							GameScreen.showMessage((new StringBuffer()).append(GameScreen.text(70)).append(GameScreen.formatScore(World.hud[5])).append(GameScreen.text(74)).toString(), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						} else {
							GameScreen.signalFailure();
							GameScreen.showMessage(GameScreen.text(72), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						}
						break;

					case 4:
						if (World.hud[5] >= 25500) {
							GameScreen.signalRecord();
							GameScreen.showMessage(GameScreen.text(71), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
						}
						break;

					case 5:
						if (World.hud[5] >= 21000) {
							GameScreen.nextState = 5;
							GameScreen.resultCode = 4;
							GameScreen.stateTimer = 0;
						} else {
							World.hud[0] = 3;
							World.hud[5] = 0;
							World.restart = true;
						}
						break;
				}
				break;
		}
		animation.nextFrame();
	}

	private void onMarkCounter() {
		switch(state) {
			case -1:
				flags |= 2;
				return;
		}
		// Each event 0 counts a pass in hud[5], but not while the marker is still at its start.
		switch(state) {
			case 0:
				if(posX != startX) {
					World.hud[5]++;
				}
				break;
		}
	}

	/**
	 * Once the player passes, the pass is counted; after the marker leaves the screen it moves
	 * ahead by distance and waits again.
	 */
	private void onPassiveCheck() {
		switch(state) {
			case -1:
				if(World.player.posX > posX) {
					handleEvent(0);
					return;
				}
				break;
			case 0:
				if(!isOnScreen()) {
					posX += distance;
					handleEvent(-1);
					return;
				}
				break;
		}
	}

	private void onHoldTarget() {
		switch(state) {
			// health is reused as a win mark: 1 when the parent ends its chain and is behind this
			// actor.
			case 1:
				velY = 0;
				World.camera.track(null, true);
				if(parent.parent == null && parent.posX < posX) {
					health = 1;
					return;
				}
				health = 0;
				return;

			case 0:
				if((flags & 0x80) == 0) {
					return;
				}
				// Freezes and hides every actor in the parent chain, starting with the parent's
				// parent; the direct parent is left running.
				Actor chaser = parent;
				while((chaser = chaser.parent) != null) {
					chaser.flags |= 0xc;
				}
				return;

			case -1:
				velX = 1024;
				flags |= 2;
				mode = 1;
				return;

			case 5:
				if(health == 1) {
					GameScreen.showMessage(GameScreen.text(76), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
				} else {
					GameScreen.showMessage(GameScreen.text(77), GameScreen.screenWidth - 10, GameScreen.screenHeight - 10, true);
				}
				return;

			case 2:
				velX = 0;
				counter = 30;
				return;
		}
	}

	private void onSwimState() {
		int speed;
		switch(state) {
			default:
				return;

			// Waits until the message is gone, then ends with result 7 or signals failure and
			// restarts.
			case 5:
				if(!GameScreen.messageActive) {
					if(health == 1) {
						GameScreen.nextState = 5;
						GameScreen.resultCode = 7;
						GameScreen.stateTimer = 0;
						return;
					} else {
						GameScreen.signalFailure();
						World.restart = true;
						return;
					}
				}
				return;

			case 2:
				if(--counter == 0) {
					handleEvent(5);
				}
				return;

			case 1:
				if(!isOnScreen()) {
					handleEvent(2);
				}
				return;

			case 0:
				// The base speed halves while cooldown runs or the health gauge is empty. Boosting
				// spends one hud[4] point a tick; the meter refills on even ticks up to 100.
				if(cooldown == 0 && World.hud[3] != 0) {
					speed = 1024;
				} else {
					speed = 512;
				}
				if((GameScreen.keyState & 4) != 0 && World.hud[4] > 0) {
					World.hud[4]--;
					speed += 1024;
				} else if(World.hud[4] < 100 && (World.ticks & 1) == 0) {
					World.hud[4]++;
				}
				velX = approach(velX, speed, 64);
				if((GameScreen.keyState & 1) != 0) {
					velY = -256;
				} else if((GameScreen.keyState & 8) != 0) {
					velY = 256;
				} else {
					velY = 0;
				}
				// Vertical moves are limited to the band from 40 pixels above the bottom to the
				// bottom.
				if((posY + velY) >> 8 < GameScreen.screenHeight - 40 || (posY + velY) >> 8 > GameScreen.screenHeight) {
					velY = 0;
					return;
				}
				break;
		}
	}

	private void onFloat() {
		switch(state) {
			case -1:
				// Once the player passes this off-screen actor, it freezes and hides itself, wakes
				// its parent one screen ahead of the player and makes it the player's parent.
				if(parent != null && World.player.posX > posX && !isOnScreen()) {
					flags |= 0xc;
					parent.flags &= ~0xc;
					parent.posX = World.player.posX + (GameScreen.screenWidth << 8);
					World.player.parent = parent;
				}
				if(World.player.posX > posX) {
					// When behind, a last actor in the chain is kept within one screen of the
					// player and speeds toward 1792; otherwise it cruises toward 896.
					if(parent == null && posX < World.player.posX - (GameScreen.screenWidth << 8)) {
						posX = World.player.posX - (GameScreen.screenWidth << 8);
					}
					velX = approach(velX, 1792, 64);
					break;
				}
				velX = approach(velX, 896, 32);
				break;
		}
	}

	private void onUpdateMode() {
		animation.nextFrame();
		if((flags & 0x80) != 0) {
			onSwimState();
			return;
		}
		onFloat();
	}

	private void onLaunchSet() {
		switch(state) {
			case -1:
				mode = 1;
				flags |= 2;
				velX = 256;
				// fall through

			default:
				return;

			// A collected pickup depends on its sequence: health gauge, boost meter, or 40 ticks
			// of cooldown for the player, during which takeDamage ignores hits. It then shows
			// sequence plus 3 and flies up and to the left.
			case 2:
				switch(animation.sequence) {
					case 0:
						World.hud[3] = 100;
						break;

					case 1:
						World.hud[4] = 100;
						break;

					case 2:
						World.player.cooldown = 40;
						break;
				}
				animation.setSequence(animation.sequence + 3);
				velX = -896;
				velY = -3584;
				break;
		}
	}

	/**
	 * Waits for the player to touch it and is removed if it scrolls past the left edge; after
	 * pickup it is removed once it rises above the camera.
	 */
	private void onTrackPlayer() {
		animation.nextFrame();
		switch(state) {
			case 2:
				if(posY <= World.cameraY << 8) {
					unlink();
				}
				break;

			case -1:
				if(collidesWith(World.player)) {
					handleEvent(2);
				} else if(posX <= World.cameraX << 8) {
					unlink();
				}
				break;
		}
	}

	/**
	 * The last value given to handleEvent, or set directly in onRun.
	 */
	public int state;
	public int flags;
	public Actor next = null;
	public Actor prev = null;
	public Actor follower = null;
	/**
	 * Its meaning depends on the type: owner, meter, target, or next actor in a chain.
	 */
	public Actor parent = null;
	public byte type;
	public byte[] buffer;
	public Animation animation;
	// Positions and velocities are fixed-point values with 8 fractional bits.
	public int posX;
	public int posY;
	/**
	 * startX and startY also hold targets (onFly, onPullTarget), a target speed (onChase) and jump
	 * steps (onPushRight).
	 */
	public int startX;
	public int startY;
	/**
	 * Speed kept for a later launch; its scale differs by type.
	 */
	public int savedSpeed;
	public int velX;
	public int velY;
	/**
	 * Counted down by update; nonzero blocks takeDamage and odd values hide the actor in paint.
	 */
	public int cooldown;
	public int counter;
	/**
	 * Score in display units for scoring types, a pixel-offset sweep for the meter, or a jump step
	 * for onPassiveCheck.
	 */
	public int distance;
	/**
	 * Meter value 0..90, remapped to 23..68 at launch.
	 */
	public int angle;
	public int health;
	public int mode;
	public int[] points;
	/**
	 * Ascending |velY| × 100 / velX ratios; nine entries give tiers 10..90.
	 */
	private static final int thresholds[] = {
		0, 18, 36, 58, 84, 119, 173, 275, 567
	};
}
