/*
 * Steers the type-48 crosshair toward the type-50 bird every tick while holding 16. It expects
 * bird sequence 2, state 5 and result code 6.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class TargetShootTest {

	@Test
	public void threeHitsDriveTheBirdOffAndWin() {
		Play.choose(4);
		Actor bird = World.findByType(50);
		Actor crosshair = World.findByType(48);
		for (int i = 0; i < 3000 && GameScreen.state == 1; i++) {
			int dx = bird.posX - crosshair.posX;
			int dy = bird.posY - crosshair.posY;
			// Adds 2 or 4 when the bird is left or right, and 1 or 8 when it is above or below;
			// within 512 on an axis, no key is added.
			Play.step((dx < -512 ? 2 : dx > 512 ? 4 : 0) | (dy < -512 ? 1 : dy > 512 ? 8 : 0) | 16, 0);
		}
		assertEquals(2, bird.animation.sequence);
		assertEquals(5, GameScreen.state);
		assertEquals(6, GameScreen.resultCode);
	}
}
