/*
 * Plays the first level through Game, checking the rabbit and piece cells after each step, pushes
 * against walls and other pieces, map scrolling, undo and the solving sequence. It also reads all
 * 24 level files as ASCII text, checks their layout rules, and runs a breadth-first search of
 * pushes over each file to show that it can be solved. In the first level the rabbit starts at (1,
 * 2), the pieces a and b at (2, 2) and (3, 2), and the round and square targets o and x at (2, 4)
 * and (4, 4).
 */
package com.landarix.choco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Playing, undoing and solving the first level, and the format of every level file. The first
 * level is:
 * 
 * <pre>
 * 1111111
 * 1000001
 * 1rab001
 * 1000001
 * 10o0x01
 * 1111111
 * </pre>
 */
class LevelTest
{
	private Game m_game;

	@AfterEach
	void stop()
	{
		if (m_game != null)
			m_game.quit();
	}

	/**
	 * Positions are cell coordinates, with x counted from the left wall column and y from the top
	 * wall row.
	 */
	private void assertRabbit(int x, int y)
	{
		assertEquals(x, (int) m_game.get("m_rabbitX"), "rabbit x");
		assertEquals(y, (int) m_game.get("m_rabbitY"), "rabbit y");
	}

	/**
	 * Parallel arrays are indexed by piece: piece 0 is a and piece 1 is b.
	 */
	private void assertPiece(int piece, int x, int y)
	{
		assertEquals(x, ((int []) m_game.get("m_chocX"))[piece], "piece x");
		assertEquals(y, ((int []) m_game.get("m_chocY"))[piece], "piece y");
	}

	private int lastSound()
	{
		return Game.get(m_game.get("m_sounds"), "lastPlayed");
	}

	@Test
	void rabbitWalksPushesOnePieceAndScrollsTheMap() throws Exception
	{
		m_game = new Game();
		m_game.openLevel(0);
		assertRabbit(1, 2);
		// Two pieces in a row do not move.
		m_game.tapIdle(Game.RIGHT);
		assertRabbit(1, 2);
		assertPiece(0, 2, 2);
		assertPiece(1, 3, 2);
		m_game.step(Game.UP);
		assertRabbit(1, 1);
		// Walls stop the rabbit.
		m_game.tapIdle(Game.UP);
		m_game.tapIdle(Game.LEFT);
		assertRabbit(1, 1);
		// Right to (2, 1), then down pushes piece 0 from (2, 2) to (2, 3) and takes the rabbit to
		// (2, 2).
		m_game.step(Game.RIGHT);
		m_game.step(Game.DOWN);
		assertRabbit(2, 2);
		assertPiece(0, 2, 3);
		// This push puts the round piece a on the round target o at (2, 4).
		m_game.step(Game.DOWN);
		assertPiece(0, 2, 4);
		m_game.waitFor("correct sound", () -> lastSound() == SoundThread.SOUND_CORRECT);
		// A piece is not pushed into a wall.
		m_game.tapIdle(Game.DOWN);
		assertRabbit(2, 3);
		assertPiece(0, 2, 4);
		// Up to (2, 2), then right pushes b from (3, 2) to (4, 2).
		m_game.step(Game.UP);
		m_game.step(Game.RIGHT);
		assertPiece(1, 4, 2);
		int tileX = m_game.get("m_tileX");
		m_game.step(Game.UP);
		m_game.step(Game.RIGHT);
		assertRabbit(4, 1);
		// The map scrolls left to keep the rabbit on screen.
		assertTrue((int) m_game.get("m_tileX") < tileX);
		// After the scroll, the rabbit's screen x, tile offset plus pixel position, sits exactly
		// at MAX_X.
		assertEquals(Coords.MAX_X, (int) m_game.get("m_tileX") + (int) m_game.get("m_rabbitPixX"));
		// Left standing, the rabbit turns to look 13, by which time the boredom counter has
		// reached at least 200.
		m_game.waitFor("bored look", () -> (int) m_game.get("m_rabbitLook") == 13);
		assertTrue((int) m_game.get("m_boredomCounter") >= 200);
	}

	/**
	 * A negative m_softKey means no soft key action is pending. The helper waits for that, holds
	 * the left soft key until m_softKey reads 0, and then waits for it to clear, which marks the
	 * undo as finished.
	 */
	private void undo()
	{
		m_game.waitFor("soft key free", () -> (int) m_game.get("m_softKey") < 0);
		m_game.tapTo(Game.SOFT_LEFT, "m_softKey", 0);
		m_game.waitFor("undo done", () -> (int) m_game.get("m_softKey") < 0);
	}

	@Test
	void undoTakesBackPushesToTheStart() throws Exception
	{
		m_game = new Game();
		m_game.openLevel(0);
		// With nothing to undo, undo changes nothing.
		undo();
		assertRabbit(1, 2);
		assertPiece(0, 2, 2);
		m_game.step(Game.UP);
		m_game.step(Game.RIGHT);
		m_game.step(Game.DOWN);
		m_game.step(Game.DOWN);
		assertPiece(0, 2, 4);
		// Undo pressed during a step waits until the step has ended.
		m_game.tap(Game.UP, "step start", () -> (int) m_game.get("m_rabbitDir") != 0);
		undo();
		assertPiece(0, 2, 3);
		assertRabbit(2, 2);
		undo();
		assertPiece(0, 2, 2);
		assertRabbit(2, 1);
		// Only pushes are undone. The walk up and right before the first push is not taken back,
		// so the rabbit stays at (2, 1) rather than returning to its start.
		undo();
		assertPiece(0, 2, 2);
		assertPiece(1, 3, 2);
		assertRabbit(2, 1);
		// Held at the start for 70 repeats of CLICK_DELAY (8) frames, more than the 64 slots of
		// the ring, undo still changes nothing.
		m_game.press(Game.SOFT_LEFT);
		for (int k=0; k<70; k++)
			m_game.frames(8);
		m_game.release(Game.SOFT_LEFT);
		m_game.waitFor("soft key free", () -> (int) m_game.get("m_softKey") < 0);
		assertPiece(0, 2, 2);
		assertPiece(1, 3, 2);
		assertRabbit(2, 1);
		// The piece is back in the map: it can be pushed again.
		m_game.step(Game.DOWN);
		assertPiece(0, 2, 3);
	}

	@Test
	void solvingTheFirstLevelMarksItSolved() throws Exception
	{
		m_game = new Game();
		m_game.openLevel(0);
		// This path walks to (2, 1), pushes a down twice onto o, then goes round to push b right
		// and down twice onto x.
		for (int key : new int [] { Game.UP, Game.RIGHT, Game.DOWN, Game.DOWN, Game.UP, Game.RIGHT, Game.UP, Game.RIGHT, Game.DOWN, Game.DOWN })
			m_game.step(key);
		// The rabbit cheers, the hallelujah plays and the menu returns.
		assertEquals(12, (int) m_game.get("m_rabbitLook"));
		// One byte per level marks it solved.
		assertEquals(1, ((byte []) m_game.get("m_levelSolved"))[0]);
		m_game.waitFor("hallelujah", () -> lastSound() == SoundThread.SOUND_HALLELUJAH);
		m_game.pick(0);
		m_game.waitForMode(Game.MODE_LEVEL_SELECTION);
		// The first level shows as a target, the others as pieces.
		assertEquals(1, (int) m_game.get("m_numTargets"));
		assertEquals(1, ((int []) m_game.get("m_targetX"))[0]);
		assertEquals(1, ((int []) m_game.get("m_targetY"))[0]);
		assertEquals(23, (int) m_game.get("m_numChocs"));
	}

	private byte [] read(int level) throws Exception
	{
		InputStream stream = getClass().getResourceAsStream("/level" + level + ".txt");
		assertNotNull(stream, "level " + level);
		return stream.readAllBytes();
	}

	@Test
	void everyLevelFileFollowsTheFormat() throws Exception
	{
		for (int level=0; level<24; level++)
		{
			String name = "/level" + level + ".txt";
			byte [] bytes = read(level);
			assertTrue(bytes.length <= 400, name);
			// A limit of -1 keeps trailing empty strings, so a file ending in a newline yields a
			// final empty row; for example, "11\n11\n" gives ["11", "11", ""] and a height of 2.
			String [] rows = new String(bytes, StandardCharsets.US_ASCII).split("\n", -1);
			assertEquals("", rows[rows.length - 1], name + " ends with a newline");
			int height = rows.length - 1;
			int width = rows[0].length();
			int rabbits = 0;
			// Pieces and targets counted by shape: 0 round, 1 square.
			int [] pieces = new int [2];
			int [] targets = new int [2];
			for (int y=0; y<height; y++)
			{
				assertEquals(width, rows[y].length(), name + " row " + y);
				for (int x=0; x<width; x++)
				{
					// Cell codes are: 'r' rabbit, 'o' and 'x' targets, 'a' to 'l' pieces, 'M' to
					// 'X' a piece on a target of its own shape, and 'A' to 'L' a piece on a target
					// of the other shape. Shape comes from parity, so 'B' is a square piece on a
					// round target.
					char cell = rows[y].charAt(x);
					// Every cell on the border must be wall.
					if ((x == 0) || (y == 0) || (x == width - 1) || (y == height - 1))
						assertEquals('1', cell, name + " outer wall");
					if (cell == 'r')
						rabbits++;
					else if ((cell == 'o') || (cell == 'x'))
						targets[cell == 'o' ? 0 : 1]++;
					else if ((cell >= 'a') && (cell <= 'l'))
						pieces[(cell - 'a') & 1]++;
					else if ((cell >= 'M') && (cell <= 'X'))
					{
						pieces[(cell - 'M') & 1]++;
						targets[(cell - 'M') & 1]++;
					}
					else if ((cell >= 'A') && (cell <= 'L'))
					{
						pieces[(cell - 'A') & 1]++;
						targets[1 - ((cell - 'A') & 1)]++;
					}
					else
						assertTrue((cell == '0') || (cell == '1'), name + " cell " + cell);
				}
			}
			assertEquals(1, rabbits, name + " rabbits");
			// Each shape needs exactly as many targets as pieces.
			assertEquals(targets[0], pieces[0], name + " round");
			assertEquals(targets[1], pieces[1], name + " square");
			assertTrue(pieces[0] + pieces[1] <= 50, name);
		}
	}

	/**
	 * Searches the pushes of a level breadth first. A state holds the pieces by shape ('1' round,
	 * '2' square) and the first cell that the rabbit can reach.
	 */
	private static boolean solvable(String text)
	{
		// The width includes the newline, so the cell above i is i - width. Newlines become walls,
		// so a move left or right never wraps into the next row.
		int width = text.indexOf('\n') + 1;
		int size = text.length();
		// start holds '#' for walls, '1' or '2' for round or square pieces, and 0 for empty cells.
		// goal holds the target shape per cell, or 0.
		char [] start = new char [size];
		char [] goal = new char [size];
		for (int i=0; i<size; i++)
		{
			char cell = text.charAt(i);
			int shape = -1;
			int target = -1;
			if ((cell == '1') || (cell == '\n'))
				start[i] = '#';
			else if ((cell == 'o') || (cell == 'x'))
				target = cell == 'o' ? 0 : 1;
			else if ((cell >= 'a') && (cell <= 'l'))
				shape = (cell - 'a') & 1;
			else if ((cell >= 'M') && (cell <= 'X'))
				shape = target = (cell - 'M') & 1;
			else if ((cell >= 'A') && (cell <= 'L'))
			{
				shape = (cell - 'A') & 1;
				target = 1 - shape;
			}
			if (shape >= 0)
				start[i] = (char) ('1' + shape);
			if (target >= 0)
				goal[i] = (char) ('1' + target);
		}
		// The offsets are up, down, left and right.
		int [] steps = { -width, width, -1, 1 };
		// Keys combine the cells with the smallest index the rabbit can reach. Rabbit positions
		// within the same open area therefore count as one state.
		Set<String> seen = new HashSet<>();
		ArrayDeque<Object []> queue = new ArrayDeque<>();
		// The rabbit's own cell is left 0 in start, so the flood fill can begin there.
		queue.add(new Object [] { start, text.indexOf('r') });
		while (!queue.isEmpty())
		{
			Object [] state = queue.poll();
			char [] cells = (char []) state[0];
			boolean [] reach = new boolean [size];
			ArrayDeque<Integer> walk = new ArrayDeque<>();
			int first = (Integer) state[1];
			reach[first] = true;
			walk.add(first);
			boolean solved = true;
			// This flood fills the empty cells reachable from the rabbit. The closed wall border
			// keeps at + step inside the array.
			while (!walk.isEmpty())
			{
				int at = walk.poll();
				first = Math.min(first, at);
				for (int step : steps)
					if ((cells[at + step] == 0) && !reach[at + step])
					{
						reach[at + step] = true;
						walk.add(at + step);
					}
			}
			// A state is skipped once its cells and area have been seen, so the search ends even
			// on unsolvable levels.
			if (!seen.add(new String(cells) + first))
				continue;
			for (int at=0; at<size; at++)
				if ((cells[at] == '1') || (cells[at] == '2'))
				{
					// The state is solved only when every piece lies on a target of its own shape.
					// Equal counts per shape then fill every target.
					solved &= goal[at] == cells[at];
					for (int step : steps)
						if (reach[at - step] && (cells[at + step] == 0))
						{
							char [] next = cells.clone();
							next[at + step] = cells[at];
							next[at] = 0;
							queue.add(new Object [] { next, at });
						}
				}
			if (solved)
				return true;
		}
		// The queue ran dry with no state solved, so no sequence of pushes reaches the goal.
		return false;
	}

	@Test
	void everyLevelCanBeSolved() throws Exception
	{
		for (int level=0; level<24; level++)
			assertTrue(solvable(new String(read(level), StandardCharsets.US_ASCII)), "level " + level);
	}
}
