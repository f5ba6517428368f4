/*
 * A table of Animation templates indexed by object type number, with 55 slots of which only the
 * listed ones are filled. Each entry gives width, height, the x and y stored on the Animation, and
 * the frame count of each sequence.
 */
package Game;

public final class ObjectTypes {

	public static final int count = 55;

	/**
	 * Any type not set in the block below keeps a null slot.
	 */
	public static final Animation[] templates = new Animation[count];

	static {
		// Type 22 has three sequences of 6, 1 and 3 frames, so its global frames are 0 to 5, 6 and
		// 7 to 9.
		templates[22] = new Animation(12, 24, 4, -16, new int[] {6, 1, 3});
		templates[23] = new Animation(20, 6, 0, 0, new int[] {10});
		templates[24] = new Animation(20, 3, 0, 0, new int[] {10});
		templates[27] = new Animation(16, 4, 0, 0, new int[] {1});
		templates[28] = new Animation(16, 6, 0, 0, new int[] {1});
		templates[29] = new Animation(16, 6, 0, 0, new int[] {1, 1});
		templates[30] = new Animation(4, 8, 0, 0, new int[] {1, 1, 1});
		templates[31] = new Animation(6, 8, 0, 0, new int[] {10});
		// Type 32 has four sequences, which makes 14 global frames in all.
		templates[32] = new Animation(12, 24, 0, 0, new int[] {6, 1, 4, 3});
		templates[33] = new Animation(10, 22, 0, 0, new int[] {1, 1, 1, 2, 1, 1, 4});
		templates[36] = new Animation(4, 20, 0, -20, new int[] {1});
		// Type 40 has eight sequences; the first has 1 frame, the second 3 and each of the rest 4,
		// which makes 28 frames.
		templates[40] = new Animation(16, 24, 8, -20, new int[] {1, 3, 4, 4, 4, 4, 4, 4});
		templates[41] = new Animation(6, 6, 0, 0, new int[] {1, 4});
		templates[42] = new Animation(2, 6, 0, -10, new int[] {2});
		// Types 45 to 54 are the ones load places for events 1, 4 and 5.
		templates[45] = new Animation(16, 8, 0, 0, new int[] {2});
		templates[46] = new Animation(8, 8, 0, 0, new int[] {1, 1, 1, 1, 1, 1});
		templates[47] = new Animation(16, 24, 0, -20, new int[] {3, 3});
		templates[48] = new Animation(10, 10, 0, 0, new int[] {1, 1});
		templates[49] = new Animation(6, 6, 0, 0, new int[] {5, 1});
		templates[50] = new Animation(16, 10, 0, 0, new int[] {2, 2, 2});
		templates[51] = new Animation(10, 4, 0, 0, new int[] {4});
		templates[52] = new Animation(12, 20, 0, 0, new int[] {6});
		templates[53] = new Animation(12, 20, 0, 0, new int[] {6});
		templates[54] = new Animation(6, 8, 0, 0, new int[] {1});
	}
}
