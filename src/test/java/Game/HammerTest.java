/*
 * Plays the hammer event, menu choice 2, one tick at a time through Play. It checks that hud[0]
 * falls from 3 to 2. hud[5] must be positive after a throw and zero after a foul.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class HammerTest {

	@Test
	public void twelveHitsSpinFastestAndTheThrowIsRecorded() {
		Play.choose(2);
		int fastest = 0;
		// The 3000-tick cap only guards against a run that never ends; the loop normally stops
		// when hud[0] leaves 3.
		for (int i = 0; i < 3000 && World.hud[0] == 3; i++) {
			Play.step(0, Play.throwPress());
			fastest = Math.max(fastest, World.player.animation.sequence);
		}
		// Pressing at every prompt must reach the last animation sequence, index sequenceCount() -
		// 1.
		assertEquals(World.player.animation.sequenceCount() - 1, fastest);
		assertEquals(2, World.hud[0]);
		assertTrue(World.hud[5] > 0);
	}

	@Test
	public void reachingTheFoulLineUsesATry() {
		Play.choose(2);
		boolean flagged = false;
		for (int i = 0; i < 3000 && World.hud[0] == 3; i++) {
			Play.step(0, Play.inBar() ? 16 : 0);
			// Watches the second actor of type 33, not the first, for sequence 3 on any tick.
			flagged |= World.findNextOfType(World.findByType(33)).animation.sequence == 3;
		}
		assertTrue(flagged);
		assertEquals(2, World.hud[0]);
		assertEquals(0, World.hud[5]);
	}
}
