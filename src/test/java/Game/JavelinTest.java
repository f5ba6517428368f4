package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class JavelinTest {

	static void choose(int event) {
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
		GameScreen.keyPressed = GameScreen.messageActive ? 16 : pressed;
		GameScreen.tick();
	}

	static boolean inBar() {
		Actor bar = World.findByType(29);
		return bar != null && bar.animation.sequence == 1;
	}

	@Test
	public void throwRecordsDistanceAndUsesATry() {
		choose(0);
		for (int i = 0; i < 3000 && World.hud[0] == 3; i++) {
			int state = World.player.state;
			step(0, inBar() || state == 9 || state == 0 && World.hud[1] == 4 ? 16 : 0);
		}
		assertEquals(2, World.hud[0]);
		assertTrue(World.hud[5] > 0);
	}

	@Test
	public void runningPastTheLineIsAFoul() {
		choose(0);
		boolean flagged = false;
		for (int i = 0; i < 3000 && World.hud[0] == 3; i++) {
			step(0, 0);
			flagged |= World.findByType(33).animation.sequence == 3;
		}
		assertTrue(flagged);
		assertEquals(2, World.hud[0]);
		assertEquals(0, World.hud[5]);
	}
}
