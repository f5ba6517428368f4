/*
 * Plays the long jump, menu choice 3, until the jumper is in state 5 and the type-33 actor is back
 * in state 0, then checks distance and judge position.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class LongJumpTest {

	@Test
	public void judgeWalksTheTapeOutToTheLanding() {
		Play.choose(3);
		Actor jumper = World.player;
		Actor judge = World.findByType(33);
		for (int i = 0; i < 3000 && !(jumper.state == 5 && judge.state == 0); i++) {
			Play.step(0, Play.throwPress());
		}
		assertTrue(jumper.distance > 0);
		assertEquals(jumper.distance, World.hud[5]);
		// boxRight is shifted left by 8 to match position units, and the delta of 512 allows two
		// such units either way.
		assertEquals(jumper.posX + (World.findByType(28).animation.boxRight() << 8), judge.posX, 512);
	}
}
