/*
 * Plays the swim chase, choice 5, twice: first holding nothing, then holding 4. Only the held run
 * may escape, ending in state 5 with result 7.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SwimChaseTest {

	@Test
	public void courseEndsEscapedOnlyPastEveryChaser() {
		for (int held = 0; held <= 4; held += 4) {
			Play.choose(5);
			Actor player = World.player;
			for (int i = 0; i < 3000 && player.state == 0; i++) {
				Play.step(held, 0);
			}
			// Escape means the player's parent has no parent itself and lies behind the player in
			// x.
			boolean escaped = player.parent.parent == null && player.parent.posX < player.posX;
			assertEquals(held == 4, escaped);
			for (int i = 0; i < 300 && GameScreen.state == 1 && World.player == player; i++) {
				Play.step(held, 0);
			}
			assertEquals(escaped, GameScreen.state == 5 && GameScreen.resultCode == 7);
			// A caught run leaves World.player pointing at a different actor.
			assertEquals(!escaped, World.player != player);
		}
	}
}
