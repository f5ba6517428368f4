/*
 * Paints the backdrop for the view: sky above the ground surface line, grass below it, and slanted
 * stripes 50 px apart that scroll with cameraX.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class Ground {

	public final int surfaceY() {
		return GameScreen.screenHeight - 30;
	}

	public final void paint(Graphics graphics) {
		// The surface's world y becomes a screen y by subtracting cameraY and adding viewY.
		int y = surfaceY() - World.cameraY + World.viewY;
		graphics.setColor(0x6fa8dc);
		graphics.fillRect(World.viewX, World.viewY, World.viewWidth, y - World.viewY);
		graphics.setColor(0x6aa84f);
		graphics.fillRect(World.viewX, y, World.viewWidth, World.viewY + World.viewHeight - y);
		graphics.setColor(0x38761d);
		// Starting at viewX minus cameraX modulo 50 shifts the stripes with the camera, so cameraX
		// 120 starts them at viewX - 20.
		for (int x = World.viewX - World.cameraX % 50; x < World.viewX + World.viewWidth; x += 50) {
			graphics.drawLine(x, y, x - 10, World.viewY + World.viewHeight);
		}
	}
}
