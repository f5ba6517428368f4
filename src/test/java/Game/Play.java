/*
 * Drives GameScreen directly by setting its key fields and calling tick() once per step. Events
 * are chosen by pressing 8 once per menu step, then 16.
 */
package Game;

final class Play {

	static void choose(int event) {
		// Resetting screen state and selection gives every test the same starting menu.
		GameScreen.state = GameScreen.nextState = 0;
		GameScreen.selection = 0;
		GameScreen.messageActive = false;
		for (int i = 0; i < event; i++) {
			step(0, 8);
		}
		step(0, 16);
	}

	static void step(int held, int pressed) {
		GameScreen.keyState = held;
		// While a message is shown, 16 is sent instead, so messages are dismissed automatically.
		GameScreen.keyPressed = GameScreen.messageActive ? 16 : pressed;
		GameScreen.tick();
	}

	static int throwPress() {
		int state = World.player.state;
		// Returns 16 when the type-29 bar shows sequence 1, when the player is in state 9, or when
		// it is in state 0 with hud[1] equal to 4.
		return inBar() || state == 9 || state == 0 && World.hud[1] == 4 ? 16 : 0;
	}

	static boolean inBar() {
		Actor bar = World.findByType(29);
		return bar != null && bar.animation.sequence == 1;
	}
}
