/*
 * Each test starts a fresh ChocoBan applet through Game, which loads the built launch file's
 * parameters and sends key and mouse events into the applet's own listeners. The game loop runs on
 * its own thread, so every check polls the canvas's private fields by reflection, with a 30 second
 * limit, until the expected mode, selection, scroll position or sound appears. Some checks read
 * raw screen pixels instead. The AfterEach hook stops each test's applet so that no loop outlives
 * its test.
 */
package com.landarix.choco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.sound.sampled.Clip;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The game's start, menu, text views, sounds and host calls, played through the applet's own
 * listeners.
 */
class ChocoBanTest
{
	/**
	 * Set by each test; it stays null if the test fails before building its Game, which is why the
	 * hook checks it.
	 */
	private Game m_game;

	@AfterEach
	void stop()
	{
		if (m_game != null)
			m_game.quit();
	}

	/**
	 * The display area is a row-major pixel array, so (x, y) sits at index y * width + x; on a 176
	 * pixel wide image, (2, 1) is index 178.
	 */
	private int screenPixel(int x, int y)
	{
		Image screen = m_game.canvas.getDisplayArea();
		return screen.getPixels()[y * screen.getWidth() + x];
	}

	private int selection()
	{
		// Menu items count from 0 at the top, so four items give 0 to 3.
		return m_game.get("m_menuSelection");
	}

	@Test
	void startShowsSplashThenMenu() throws Exception
	{
		m_game = new Game();
		m_game.waitForMode(Game.MODE_MENU);
		// The big blot and the logo stay above the menu.
		assertEquals(Image.createImage("/blot.png").getPixels()[0], screenPixel(Coords.BIGBLOT_X, Coords.BIGBLOT_Y));
		assertEquals(Image.createImage("/logo.png").getPixels()[0], screenPixel(Coords.LOGO_X, Coords.LOGO_Y));
		assertEquals(0, selection());
	}

	@Test
	void menuSelectionIsHeldAtTheEndsAndFirePicks() throws Exception
	{
		m_game = new Game();
		m_game.waitForMode(Game.MODE_MENU);
		// tapIdle holds the key for three frames. At the top item, up must leave the selection at
		// 0.
		m_game.tapIdle(Game.UP);
		assertEquals(0, selection());
		for (int item=1; item<4; item++)
		{
			// The lambda needs an effectively final copy of the loop counter.
			int next = item;
			m_game.tap(Game.DOWN, "item " + item, () -> selection() == next);
		}
		// Item 3 is the last of the four, so down is held there.
		m_game.tapIdle(Game.DOWN);
		assertEquals(3, selection());
		m_game.tap(Game.UP, "item 2", () -> selection() == 2);
		m_game.tap(Game.UP, "item 1", () -> selection() == 1);
		m_game.tap(Game.FIRE, "help", () -> m_game.mode() == Game.MODE_SHOW_TEXT);
	}

	/**
	 * Opens a text view and checks its wrapping. Each trimmed line must fit in 166 pixels of the
	 * small font. With all whitespace removed, the joined lines must equal the source text, so
	 * wrapping moved only spaces and line breaks, never letters.
	 */
	private String [] showText(int item, String textField)
	{
		m_game.pick(item);
		m_game.waitForMode(Game.MODE_SHOW_TEXT);
		String [] lines = m_game.get("m_textLines");
		Font font = m_game.get("m_smallFont");
		StringBuilder shown = new StringBuilder();
		for (String line : lines)
		{
			assertTrue(font.stringWidth(line.trim()) <= 166, line);
			shown.append(line);
		}
		String text = m_game.get(textField);
		assertEquals(text.replaceAll("\\s", ""), shown.toString().replaceAll("\\s", ""));
		return lines;
	}

	private void back()
	{
		m_game.tap(Game.SOFT_RIGHT, "menu", () -> m_game.mode() == Game.MODE_MENU);
	}

	@Test
	void helpIsWrappedAndScrollsWithinItsLines() throws Exception
	{
		m_game = new Game();
		String [] lines = showText(1, "HELP_TEXT");
		// last is the highest scroll position that still fills the view; for example, 20 lines
		// with 8 visible give 12.
		int visible = m_game.get("m_numVisibleLines");
		int last = lines.length - visible;
		// The text must be longer than one page, or there is nothing to scroll.
		assertTrue(last > 0);
		m_game.tapIdle(Game.UP);
		assertEquals(0, (int) m_game.get("m_scrollPos"));
		// Held down, the text scrolls to its last page and stops there.
		m_game.press(Game.DOWN);
		m_game.waitFor("last page", () -> (int) m_game.get("m_scrollPos") == last);
		// The key stays held for eleven frames past the last page, which shows the position stays
		// there and does not run past it.
		m_game.frames(2 * 5 + 1);
		m_game.release(Game.DOWN);
		assertEquals(last, (int) m_game.get("m_scrollPos"));
		// The scroll bar's thumb sits at the bottom of its track.
		int thumbOffset = 166 * last / lines.length;
		// The top of the track now shows the track colour, not the thumb's white.
		assertEquals(0xff7e4528, screenPixel(173, 27));
		assertEquals(0xffffffff, screenPixel(173, 27 + thumbOffset));
		m_game.tap(Game.UP, "line up", () -> (int) m_game.get("m_scrollPos") == last - 1);
		back();
	}

	@Test
	void aboutShowsTheAboutText() throws Exception
	{
		m_game = new Game();
		String [] lines = showText(2, "ABOUT_TEXT");
		assertTrue(lines[0].startsWith("ChocoBan was written"));
		back();
	}

	@Test
	void levelSelectionMovesInsideTheGridAndOpensALevel() throws Exception
	{
		m_game = new Game();
		m_game.pick(0);
		m_game.waitForMode(Game.MODE_LEVEL_SELECTION);
		// With no level solved, all 24 levels show as pieces.
		assertEquals(24, (int) m_game.get("m_numChocs"));
		// Left and up are both held at the top-left corner, which is cell (1, 1).
		m_game.tapIdle(Game.LEFT);
		m_game.tapIdle(Game.UP);
		assertEquals(1, (int) m_game.get("m_selectionX"));
		assertEquals(1, (int) m_game.get("m_selectionY"));
		// The grid has 4 columns and 6 rows, so the far corner is (4, 6).
		for (int x=2; x<=4; x++)
			m_game.tapTo(Game.RIGHT, "m_selectionX", x);
		for (int y=2; y<=6; y++)
			m_game.tapTo(Game.DOWN, "m_selectionY", y);
		m_game.tapIdle(Game.RIGHT);
		m_game.tapIdle(Game.DOWN);
		assertEquals(4, (int) m_game.get("m_selectionX"));
		assertEquals(6, (int) m_game.get("m_selectionY"));
		// Cell (3, 5) is level 18, since x = 1 + level % 4 and y = 1 + level / 4 give 1 + 2 and 1
		// + 4.
		m_game.tapTo(Game.LEFT, "m_selectionX", 3);
		m_game.tapTo(Game.UP, "m_selectionY", 5);
		m_game.tap(Game.FIRE, "level", () -> m_game.mode() == Game.MODE_GAME);
		assertEquals(18, (int) m_game.get("m_level"));
	}

	@Test
	void giveUpReturnsToTheMenu() throws Exception
	{
		m_game = new Game();
		// The right soft key in a level gives up and returns to the menu.
		m_game.openLevel(0);
		back();
	}

	@Test
	void eventSoundsReachAStartedClip() throws Exception
	{
		m_game = new Game();
		SoundThread sounds = m_game.get("m_sounds");
		// The players sit in this array at the indexes of the SoundThread constants.
		Object [] players = Game.get(sounds, "soundEffects");
		m_game.waitFor("logo sound", () -> (int) Game.get(sounds, "lastPlayed") == SoundThread.SOUND_FADEIN);
		Clip fadeIn = Game.get(players[SoundThread.SOUND_FADEIN], "m_clip");
		// A frame position past 0 proves that the clip really played and was not only selected.
		m_game.waitFor("clip to play", () -> fadeIn.getFramePosition() > 0);
		// One sound at a time: the blot sound before it was stopped.
		Clip drop = Game.get(players[SoundThread.SOUND_DROP], "m_clip");
		assertFalse(drop.isRunning());
	}

	@Test
	void exitStopsTheGameLoop() throws Exception
	{
		m_game = new Game();
		// The thread is fetched before the exit so its end can be awaited.
		Thread runner = m_game.get("m_runner");
		// Item 3 is Exit. pick also stops waiting when m_running turns false, because the exit
		// need not change the mode.
		m_game.pick(3);
		m_game.waitFor("loop to end", () -> !runner.isAlive());
		assertFalse((boolean) m_game.get("m_running"));
	}

	@Test
	void stopPausesAndStartResumesWhereItWas() throws Exception
	{
		m_game = new Game();
		m_game.openLevel(0);
		m_game.step(Game.UP);
		Thread runner = m_game.get("m_runner");
		// stop ends the loop thread but keeps the game's state.
		m_game.midlet.stop();
		m_game.waitFor("loop to pause", () -> !runner.isAlive());
		int counter = m_game.get("m_counter");
		m_game.midlet.start();
		// m_counter grows once per frame, so a higher value after start proves that a new loop is
		// running.
		m_game.waitFor("loop to resume", () -> (int) m_game.get("m_counter") > counter);
		assertEquals(Game.MODE_GAME, m_game.mode());
		// The step up moved the rabbit from row 2 to row 1, and it is still there after the
		// resume. The step down shows that input still works.
		assertEquals(1, (int) m_game.get("m_rabbitY"));
		m_game.step(Game.DOWN);
		assertEquals(2, (int) m_game.get("m_rabbitY"));
	}

	/** Finds a point of the keymap whose low 7 bits give the MIDLET_KEYS index. */
	private static int [] key(int index) throws Exception
	{
		// The keymap pixel's low 7 bits must equal the index; for example, 0xFF000094 & 127 is 20.
		// Rows are scanned top to bottom, and the first match is returned.
		BufferedImage keymap = ImageIO.read(new File("target/skin.png"));
		for (int y=0; y<keymap.getHeight(); y++)
			for (int x=0; x<keymap.getWidth(); x++)
				if ((keymap.getRGB(x, y) & 127) == index)
					return new int [] { x, y };
		throw new AssertionError("no key " + index);
	}

	private void click(int index, String what, BooleanSupplier until) throws Exception
	{
		int [] point = key(index);
		m_game.click(point[0], point[1], what, until);
	}

	@Test
	void keymapClicksSendTheirKeys() throws Exception
	{
		m_game = new Game();
		m_game.waitForMode(Game.MODE_MENU);
		// Digits 8, 2 and 5 sit at indexes 20, 14 and 17.
		click(20, "digit 8", () -> selection() == 1);
		click(14, "digit 2", () -> selection() == 0);
		click(17, "digit 5", () -> m_game.mode() == Game.MODE_LEVEL_SELECTION);
		click(18, "digit 6", () -> (int) m_game.get("m_selectionX") == 2);
		click(16, "digit 4", () -> (int) m_game.get("m_selectionX") == 1);
		click(5, "fire", () -> m_game.mode() == Game.MODE_GAME);
		// A held key keeps acting until its release.
		click(1, "up", () -> (int) m_game.get("m_rabbitDir") == 1);
		// Once the mouse is released, no key is left recorded as pressed.
		assertEquals(0, (int) m_game.get("m_keyPressed"));
		click(7, "right soft key", () -> m_game.mode() == Game.MODE_MENU);
	}
}
