/*
 * Holds the frame layout and draw settings for one animated object. The sequences array lists how
 * many frames each sequence has, and setSequence and setFrame turn an index within the current
 * sequence into a global frame number by adding up the lengths of earlier sequences. Every
 * instance draws from one shared static image, loaded the first time any instance draws. The box
 * methods describe a rectangle whose origin is the bottom centre, the same anchor draw uses.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

	public Animation(int width, int height, int x, int y, int[] sequences) {
		// The three width fields start equal, and the two height fields start equal.
		this.width = boundsWidth = imageWidth = width;
		this.height = boundsHeight = height;
		offsetX = -width / 2;
		offsetY = -height;
		this.x = x;
		this.y = y;
		this.sequences = sequences;
		// This call needs sequences to have at least one entry, or construction throws.
		setSequence(0);
	}

	public final Animation createAnimation() {
		// The copy shares the same sequences array reference and starts at sequence 0, frame 0.
		return new Animation(width, height, x, y, sequences);
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
		// A sequence number outside the array throws before any field changes except sequence
		// itself.
		frameCount = sequences[sequence];
		setFrame(0);
	}

	/**
	 * For example, with sequences {6, 1, 3}, sequence 2 and index 1 give frame 1 + 6 + 1 = 8.
	 */
	public final void setFrame(int index) {
		frameIndex = index;
		frame = index;
		for (int s = 0; s < sequence; s++) {
			frame += sequences[s];
		}
	}

	public final void nextFrame() {
		// This wraps to 0 after the last frame, and a sequence of zero frames would throw on the
		// modulo.
		setFrame((frameIndex + 1) % frameCount);
	}

	public final void restart() {
		setFrame(0);
	}

	public final int sequenceCount() {
		return sequences.length;
	}

	public final int boxLeft() {
		return -width / 2;
	}

	public final int boxRight() {
		return width / 2;
	}

	public final int boxTop() {
		return -height;
	}

	public final int boxBottom() {
		return 0;
	}

	public final void draw(Graphics graphics, int x, int y) {
		if (sheet == null) {
			try {
				// The image is loaded once and kept for every instance, and a load failure is
				// rethrown unchecked.
				sheet = Image.createImage("/blank.png");
			} catch (java.io.IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		// Anchoring BOTTOM|HCENTER puts (x, y) at the bottom centre of the region, which matches
		// boxLeft through boxBottom.
		graphics.drawRegion(sheet, 0, 0, width, height, transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public final void selectImage(int index) {
		setFrame(index);
	}

	public final void drawImage(Graphics graphics, int x, int y) {
		draw(graphics, x, y);
	}

	public int sequence;
	public int frameIndex;
	public int frameCount;
	public int frame;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int boundsWidth;
	public int boundsHeight;
	public int x;
	public int y;
	public int transform;
	public int imageWidth;
	private int[] sequences;
	private static Image sheet;
}
