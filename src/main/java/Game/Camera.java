/*
 * Moves World.cameraX and World.cameraY so the tracked actor sits in the middle of the view,
 * either jumping at once or easing a quarter of the remaining gap on each update.
 */
package Game;

public final class Camera {

	public final void track(Actor target, boolean snap) {
		this.target = target;
		this.snap = snap;
		if (snap) {
			update();
		}
	}

	public final void update() {
		if (target == null) {
			return;
		}
		// Shifting right by 8 drops the low 8 bits of the actor position, so the result is a
		// whole-pixel coordinate.
		int goalX = (target.posX >> 8) - (World.viewWidth >> 1);
		int goalY = (target.posY >> 8) - (World.viewHeight >> 1);
		// The camera never goes left of x 0 or below y 0.
		if (goalX < 0) {
			goalX = 0;
		}
		if (goalY > 0) {
			goalY = 0;
		}
		if (snap) {
			World.cameraX = goalX;
			World.cameraY = goalY;
		} else {
			// The easing step is a quarter of the gap, so a gap of 40 pixels closes by 10 on this
			// update.
			World.cameraX += (goalX - World.cameraX) >> 2;
			World.cameraY += (goalY - World.cameraY) >> 2;
		}
	}

	private Actor target;
	private boolean snap;
}
