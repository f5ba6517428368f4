/*
 * Plays the sprint, menu choice 1. It asserts result code 3 exactly when no type-53 rival covered
 * more ground from its start than the player.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SprintTest {

	@Test
	public void finishIsWonOnlyAheadOfEveryRival() {
		Play.choose(1);
		Actor player = World.player;
		boolean ahead = true;
		for (int i = 0; i < 2000 && player.state != 5; i++) {
			// Reset every tick, so only the last tick before state 5 decides the outcome.
			ahead = true;
			for (Actor rival = World.findByType(53); rival != null; rival = World.findNextOfType(rival)) {
				ahead &= rival.posX - rival.startX <= player.posX - player.startX;
			}
			// Holds key 4 only beyond x 1600 (shifted into position units) while hud[4] stays
			// positive.
			Play.step(player.posX > 1600 << 8 && World.hud[4] > 0 ? 4 : 0, 0);
		}
		assertEquals(3, World.findByType(33).animation.sequence);
		// Ticks up to 100 more while still in state 1 with the same player actor.
		for (int i = 0; i < 100 && GameScreen.state == 1 && World.player == player; i++) {
			Play.step(0, 0);
		}
		assertEquals(ahead, GameScreen.state == 5 && GameScreen.resultCode == 3);
	}
}
