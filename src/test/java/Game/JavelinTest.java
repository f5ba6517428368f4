/*
 * Plays the javelin event, menu choice 0. One run presses at every prompt and the other holds no
 * keys. Both expect hud[0] to drop from 3 to 2, with hud[5] positive only after the throw.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class JavelinTest {

	@Test
	public void throwRecordsDistanceAndUsesATry() {
		Play.choose(0);
		for (int i = 0; i < 3000 && World.hud[0] == 3; i++) {
			Play.step(0, Play.throwPress());
		}
		assertEquals(2, World.hud[0]);
		assertTrue(World.hud[5] > 0);
	}

	@Test
	public void runningPastTheLineIsAFoul() {
		Play.choose(0);
		boolean flagged = false;
		for (int i = 0; i < 3000 && World.hud[0] == 3; i++) {
			Play.step(0, 0);
			// Sequence 3 on the type-33 actor at any tick counts as the flag.
			flagged |= World.findByType(33).animation.sequence == 3;
		}
		assertTrue(flagged);
		assertEquals(2, World.hud[0]);
		assertEquals(0, World.hud[5]);
	}
}
