/*
 * Runs a fixed-step game loop on a full-screen canvas, calling tick and then painting until
 * running is cleared. The tick state machine uses 0 for the event menu, 1 for play and 5 for the
 * result screen. A change of state is requested through nextState and applied at the end of a
 * tick. Key callbacks set bits in keyState while a key is held and in keyPressed until the next
 * tick. The static helpers load text lines, wrap and draw message boxes, format scores, pick
 * random numbers and vibrate.
 */
package Game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements Runnable {

	public GameScreen() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
	}

	/**
	 * serviceRepaints waits for the pending paint to finish, so a tick never overlaps a paint, and
	 * the sleep pads each frame to about 60 ms unless tick and paint took longer.
	 */
	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long wait = 60 - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public static void tick() {
		switch (state) {
		case 0:
			if (keyPressed == 1) {
				// Adding 5 modulo 6 steps up one place and wraps, so 0 becomes 5.
				selection = (selection + 5) % 6;
			} else if (keyPressed == 8) {
				selection = (selection + 1) % 6;
			} else if (keyPressed == 16) {
				World.start(selection);
				// The switch waits for the end of this tick, where stateTimer is also reset.
				nextState = 1;
			}
			break;
		case 1:
			// While a message is shown the world is frozen, and fire only closes the message.
			if (messageActive) {
				if (keyPressed == 16) {
					messageActive = false;
				}
			} else {
				World.update();
			}
			break;
		case 5:
			// stateTimer must pass 10 first, so fire is ignored for the first ticks on the result
			// screen.
			if (stateTimer > 10 && keyPressed == 16) {
				nextState = 0;
			}
			break;
		}
		// Clearing here makes each press act on exactly one tick.
		keyPressed = 0;
		stateTimer++;
		if (nextState != state) {
			state = nextState;
			stateTimer = 0;
		}
	}

	protected final void keyPressed(int keyCode) {
		// Keys with no game action map to bit 0 and change nothing.
		int bit = keyBit(keyCode);
		keyState |= bit;
		keyPressed |= bit;
	}

	protected final void keyReleased(int keyCode) {
		// A release clears only the held bit, so a press and release between two ticks is still
		// seen once.
		keyState &= ~keyBit(keyCode);
	}

	private int keyBit(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 4;
		case DOWN:
			return 8;
		case FIRE:
			return 16;
		}
		return 0;
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (state) {
		case 0:
			drawText(graphics, text(0), 10, fontHeight * 2);
			for (int i = 0; i < 6; i++) {
				drawText(graphics, (i == selection ? "> " : "   ") + text(i + 1), 10, fontHeight * (i + 4));
			}
			break;
		case 1:
			World.paint(graphics);
			if (messageActive) {
				// With null graphics wrapText only counts lines; the height is lines times
				// fontHeight plus 8 of padding, capped at messageHeight.
				int height = Math.min(wrapText(null, 0, 0) * fontHeight + 8, messageHeight);
				int x = (screenWidth - messageWidth) >> 1;
				int y = (screenHeight - height) >> 1;
				graphics.setColor(0x291615);
				graphics.fillRect(x, y, messageWidth, height);
				graphics.setColor(0xffffff);
				graphics.drawRect(x, y, messageWidth - 1, height - 1);
				wrapText(graphics, x + 4, y + 4);
			}
			break;
		case 5:
			// resultCode counts from 1 here, so it must be at least 1.
			drawText(graphics, text(resultCode - 1), 10, fontHeight * 3);
			drawText(graphics, text(7), 10, fontHeight * 4);
			break;
		}
	}

	/**
	 * Wraps greedily: each line starts as the rest of the message and its end is pulled back to
	 * earlier spaces until it fits messageWidth - 8. A line with no space after its start is kept
	 * at full width. Each line is drawn at y plus fontHeight times its number, because drawText
	 * anchors text at its bottom. Returns the number of lines.
	 */
	private static int wrapText(Graphics graphics, int x, int y) {
		int lines = 0;
		for (int start = 0; start < message.length(); lines++) {
			int end = message.length();
			while (textWidth(message.substring(start, end)) > messageWidth - 8) {
				int space = message.lastIndexOf(' ', end - 1);
				if (space <= start) {
					break;
				}
				end = space;
			}
			if (graphics != null) {
				drawText(graphics, message.substring(start, end), x, y + fontHeight * (lines + 1));
			}
			// Skipping one character drops the space that ended the line.
			start = end + 1;
		}
		return lines;
	}

	/**
	 * Loads /text.txt once as UTF-8 and splits it on '\n' into lines. The line count is the number
	 * of newlines plus one, so a trailing newline gives an empty last entry. Any '\r' stays in the
	 * text. An index past the last line throws.
	 */
	public static String text(int n) {
		if (texts == null) {
			try {
				InputStream in = GameScreen.class.getResourceAsStream("/text.txt");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					bytes.write(b);
				}
				in.close();
				String all = new String(bytes.toByteArray(), "UTF-8");
				int lines = 1;
				for (int i = all.indexOf('\n'); i != -1; i = all.indexOf('\n', i + 1)) {
					lines++;
				}
				texts = new String[lines];
				int start = 0;
				for (int i = 0; i < lines; i++) {
					int end = all.indexOf('\n', start);
					texts[i] = all.substring(start, end == -1 ? all.length() : end);
					start = end + 1;
				}
			} catch (java.io.IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		return texts[n];
	}

	public static String formatScore(int value) {
		// The value is read as hundredths, so 1234 gives "12.34" and 1205 gives "12.05".
		int fraction = value % 100;
		return (value / 100) + (fraction < 10 ? ".0" : ".") + fraction;
	}

	public static void drawText(Graphics graphics, String text, int x, int y) {
		graphics.setFont(font);
		graphics.setColor(0xffffff);
		graphics.drawString(text, x, y, Graphics.BOTTOM | Graphics.LEFT);
	}

	public static int textWidth(String text) {
		return font.stringWidth(text);
	}

	public static int random(int low, int high) {
		// Both ends are included, so random(1, 3) returns 1, 2 or 3; if high is below low, nextInt
		// gets a count under 1 and throws.
		return low + randomizer.nextInt(high - low + 1);
	}

	/**
	 * The message is drawn by paint in state 1, and tick skips World.update until fire closes it.
	 */
	public static void showMessage(String text, int width, int height, boolean wait) {
		message = text;
		messageWidth = width;
		messageHeight = height;
		messageActive = true;
	}

	/**
	 * A 200 ms vibration, which does nothing until startApp has set display.
	 */
	public static void signalFailure() {
		if (display != null) {
			display.vibrate(200);
		}
	}

	/**
	 * An 800 ms vibration, with the same null check.
	 */
	public static void signalRecord() {
		if (display != null) {
			display.vibrate(800);
		}
	}

	/**
	 * These defaults hold only until the constructor reads the real canvas size.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static int fontHeight;
	public static int keyState;
	public static int keyPressed;
	public static int state;
	public static int nextState;
	public static int stateTimer;
	public static int resultCode;
	public static int selection;
	public static boolean messageActive;
	public static boolean running = true;
	public static Ground ground = new Ground();
	public static Display display;
	private static Font font;
	private static String[] texts;
	private static String message;
	private static int messageWidth;
	private static int messageHeight;
	private static final Random randomizer = new Random();
}
