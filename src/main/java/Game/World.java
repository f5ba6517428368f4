/*
 * Holds the current scene in static state: a circular doubly linked list of actors with the
 * sentinel actors, plus the player, camera, view rectangle and HUD values. load builds one of six
 * layouts for an event number, points the camera at the player and sends each new actor event -1.
 * update advances every actor in list order and then the camera, and reloads when restart is set.
 * paint draws the ground, then the actors, then the three HUD lines.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class World {

	public static void start(int event) {
		// Going by the HUD labels, slot 0 is tries, 1 is angle, 2 is speed, 3 is health, 4 is
		// stamina and 5 is best. Only start resets them, so a reload through restart keeps them.
		hud = new int[] {3, 0, 0, 100, 100, 0};
		load(event);
	}

	public static void load(int event) {
		World.event = event;
		// Pointing the sentinel at itself empties the list and drops the previous scene.
		actors.next = actors.prev = actors;
		builtCount = 0;
		restart = false;
		ticks = 0;
		viewWidth = GameScreen.screenWidth;
		viewHeight = GameScreen.screenHeight;
		int g = GameScreen.ground.surfaceY();
		int h = GameScreen.screenHeight;
		int w = GameScreen.screenWidth;
		switch (event) {
		case 0:
			addMarkers(1150, 100, 10);
			add(27, 950, g + 8);
			add(33, 1150, g);
			player = add(22, 0, g + 8);
			break;
		case 1:
			for (int i = 1; i < 8; i++) {
				add(51, 250 * i, h - 6 - 6 * (i & 1));
			}
			// The left side is evaluated first, so the type 36 actor is added before the type 28
			// actor that becomes its parent.
			add(36, 2000, g + 2).parent = add(28, 2000, h - 2);
			add(33, 2020, g);
			for (int i = 0; i < 3; i++) {
				add(53, 0, h - 24 + 6 * i);
			}
			player = add(52, 0, h - 6);
			for (int i = 0; i < 7; i++) {
				// built[0] to built[6] are the seven type 51 actors from the first loop.
				built[i].parent = player;
			}
			break;
		case 2:
			addMarkers(110, 100, 10);
			add(42, 112, g);
			// The second type 42 actor starts on frame 1.
			add(42, 135, g).animation.setFrame(1);
			player = add(40, 100, g);
			break;
		case 3:
			addMarkers(1000, 50, 1);
			add(27, 950, g + 8);
			add(28, 1000, g + 8);
			Actor judge = add(33, 1000, g + 4);
			player = judge.parent = add(32, 0, g + 8);
			break;
		case 4:
			Actor bird = add(50, w / 2, 30);
			add(48, w / 2, 60).parent = bird;
			player = add(47, w / 2, h);
			// bird.next is the type 48 actor, because add appends to the list just before the
			// sentinel.
			player.parent = bird.next;
			break;
		case 5:
			for (int i = 1; i <= 3; i++) {
				add(54, 150 * i, h - 34).distance = 450 << 8;
			}
			for (int i = 1; i <= 5; i++) {
				// i % 3 gives sequences 1, 2, 0, 1 and 2, all within the six sequences of type 46.
				add(46, 500 * i, h - 10 - 7 * (i % 4)).animation.setSequence(i % 3);
			}
			Actor chaser = null;
			// This builds a chain: the first chaser has a null parent, the second points to the
			// first, and the player points to the second.
			for (int i = 0; i < 2; i++) {
				Actor next = add(45, w, h - 30);
				next.parent = chaser;
				chaser = next;
			}
			player = add(45, 0, h - 20);
			player.flags |= 0x80;
			player.parent = chaser;
			break;
		}
		timer = 0;
		camera.track(player, true);
		// Every actor gets event -1 only after all of them exist and the camera has snapped to the
		// player.
		for (int i = 0; i < builtCount; i++) {
			built[i].handleEvent(-1);
		}
		if (event == 5) {
			player.handleEvent(0);
		}
	}

	private static Actor add(int type, int x, int y) {
		Actor actor = new Actor(type);
		actor.setPosition(x, y);
		actors.insertBefore(actor);
		// built holds 40 entries, so adding more than 40 actors in one load throws.
		built[builtCount++] = actor;
		return actor;
	}

	private static void addMarkers(int x, int spacing, int step) {
		// With a width of 176, spacing 100 gives 3 markers and spacing 50 gives 5.
		int count = GameScreen.screenWidth / spacing + 2;
		for (int i = 1; i <= count; i++) {
			Actor marker = add(31, x + spacing * i, GameScreen.ground.surfaceY() + 28);
			marker.distance = step * i;
			// Every marker stores the whole span, shifted left 8 bits, and the total step.
			marker.startX = (spacing * count) << 8;
			marker.startY = step * count;
		}
	}

	public static void update() {
		ticks++;
		timer++;
		for (Actor actor = actors.next; actor != actors; actor = actor.next) {
			actor.update();
		}
		camera.update();
		// The position test compares with 3000 shifted left 8 bits, and the check repeats on every
		// tick while the player's state stays 0.
		if (event == 5 && player.state == 0 && player.posX > 3000 << 8) {
			player.handleEvent(1);
		}
		// The reload runs only after the full actor pass, so the list is never rebuilt in the
		// middle of iterating it.
		if (restart) {
			load(event);
		}
	}

	public static void paint(Graphics graphics) {
		GameScreen.ground.paint(graphics);
		for (Actor actor = actors.next; actor != actors; actor = actor.next) {
			actor.paint(graphics);
		}
		GameScreen.drawText(graphics, "Tries " + hud[0] + "  Angle " + hud[1] * 10 + "  Speed " + hud[2] + "%", 2, GameScreen.fontHeight);
		GameScreen.drawText(graphics, "Health " + hud[3] + "%  Stamina " + hud[4] + "%", 2, GameScreen.fontHeight * 2);
		// Events 1 and 5 show the best as a plain number, and the others show it as hundredths
		// through formatScore.
		GameScreen.drawText(graphics, "Best " + (event == 1 || event == 5 ? "" + hud[5] : GameScreen.formatScore(hud[5])), 2, GameScreen.fontHeight * 3);
	}

	public static Actor findByType(int type) {
		return findAfter(actors, type);
	}

	public static Actor findNextOfType(Actor actor) {
		return findAfter(actor, actor.type);
	}

	/**
	 * The search starts after the given actor and stops at the sentinel, returning null if no
	 * actor matches; starting from the sentinel scans the whole list.
	 */
	private static Actor findAfter(Actor actor, int type) {
		while ((actor = actor.next) != actors) {
			if (actor.type == type) {
				return actor;
			}
		}
		return null;
	}

	public static void setFocus(Actor actor, boolean snap) {
		camera.track(actor, snap);
	}

	/**
	 * The sentinel has type -1, is never updated or painted, and marks both ends of the list.
	 */
	public static final Actor actors = new Actor(-1);
	public static Actor player;
	public static final Camera camera = new Camera();
	public static int cameraX;
	public static int cameraY;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static int[] hud = new int[6];
	public static int timer;
	public static int ticks;
	public static boolean restart;
	private static int event;
	private static final Actor[] built = new Actor[40];
	private static int builtCount;
}
