/*
 * Runs a grid-based block-pushing puzzle on a MIDP game canvas. One thread, started by startUp,
 * loops about every FRAME_TIME ms, and m_gameMode picks what each frame does: splash, menu,
 * scrolling text, level picker, play or completion. Key events only store the last code in
 * m_keyPressed, which the loop reads and sometimes clears. A level lives in m_map, where 0 is
 * floor, 1 is wall and 256+k marks piece k, with pieces and targets in parallel arrays, and three
 * TiledLayers plus split sprites are painted in depth order. initialize creates the sound thread
 * the loop plays through, so it must have run before the splash plays sounds; solved flags persist
 * as one 24-byte record.
 */
package com.landarix.choco;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ChocoCanvas extends GameCanvas implements Runnable
{
	private ChocoBan m_owner;
	private SoundThread m_sounds;
	private Thread m_runner;
	/**
	 * Loop condition of run; shutDown clears it, so the loop ends after the frame and sleep in
	 * progress.
	 */
	private boolean m_running = false;

	// Game modes:
	private static final int MODE_START = 0;
	private static final int MODE_BLOTS = 1;
	/**
	 * Each PREPARE mode does one frame of setup, then switches to the mode that displays it.
	 */
	private static final int MODE_PREPARE_MENU = 2;
	private static final int MODE_MENU = 3;
	private static final int MODE_SHOW_TEXT = 4;
	private static final int MODE_PREPARE_LEVEL_SELECTION = 5;
	private static final int MODE_LEVEL_SELECTION = 6;
	private static final int MODE_PREPARE_LEVEL = 7;
	private static final int MODE_GAME = 8;
	private static final int MODE_COMPLETED = 9;

	// Menu labels:
	private static final String [] MENU_STRINGS = { "Play", "Help", "About", "Exit" };
	private static final String LEVEL_STRING = "Pick a level";
	private static final String HELP_TEXT = "Welcome to a delicious little game where life is like a box of chocolates!\n\nYour goal is to help the Easter Bunny re-arrange chocolate pieces so that the round ones end up in round holes and the square ones in square holes.\n\nUse the joystick or the numerical keys 2, 4, 6 and 8 to move around. If you make a mistake, the left soft key has an 'undo' function. You can undo as many moves as you want. In case you need to give up, just exit with the right soft key.\n\nGood luck!";
	private static final String ABOUT_TEXT = "ChocoBan was written and designed by Alex Sample. \u00a9 Sample Games, 2009. E-mail: author@studio.example\n\nThe game is based on the classic SokoBan, extended to use two different block types.\n\nMost of the level layouts were borrowed from Pat Example's big collection of hand-made and computer-generated SokoBan maps.\n\nThe game is also available free of charge for the iPhone and iPod Touch at Apple's iTunes Store.";

	/**
	 * Horizontal pixel position and per-frame velocity of each menu piece; every frame the
	 * velocity steps by one toward MENU_PIECE_BASE_X, so the pieces swing back and forth around
	 * it.
	 */
	private int [] m_menuX = new int [4];
	private int [] m_menuDX = new int [4];
	private int m_menuSelection;

	/**
	 * Index of the first shown entry of m_textLines; scrolling keeps it within 0 to
	 * m_textLines.length minus m_numVisibleLines.
	 */
	private int m_scrollPos;
	private int m_numVisibleLines;
	private String [] m_textLines;
	
	private Font m_bigFont;
	private Font m_smallFont;

	/**
	 * Off-screen buffer that every drawing method writes into; nothing shows until flushGraphics.
	 */
	private Graphics m_g;
	private Image m_blot;
	private Image m_smallBlot;
	private Image m_logo;
	private Image m_tiles;
	private Image m_header;
	private Sprite m_topPieces;
	private Sprite m_bottomPieces;
	private Sprite m_topContours;
	private Sprite m_bottomContours;
	private Sprite m_symbols;
	private Sprite m_shadows;
	private Sprite m_topRabbits;
	private Sprite m_bottomRabbits;
	private Sprite m_rabbitShadows;
	private TiledLayer m_bottomTiles;
	private TiledLayer m_midTiles;
	private TiledLayer m_topTiles;

	private int m_gameMode;
	private long m_sleepTime;
	private long m_nextTime;

	/**
	 * At 50 ms per frame the frame-count constants below convert at 20 per second, e.g.
	 * BLOT_INTERVAL 18 frames is 0.9 s and BORED_FRAMES 200 is 10 s.
	 */
	private static final int FRAME_TIME = 50;  // Milliseconds.

	private static final int BLOT_INTERVAL = 18;

	private static final int CLICK_DELAY = 8;
	private static final int SCROLL_REPEAT_INTERVAL = 5;

	private static final int CHEER_FRAMES = 60;
	private static final int HALLELUJAH_DELAY = 20;
	private static final int BORED_FRAMES = 200;
	
	/**
	 * Piece type (0 to 11) shown in each of the 24 picker slots, four per row; its low bit also
	 * gives the target type drawn once that level is solved.
	 */
	private static final int [] LEVEL_NUMBERING = { 
		0, 1, 2, 3, 7, 6, 5, 4, 
		8, 9, 10, 11, 3, 2, 1, 0,
		4, 5, 6, 7, 11, 10, 9, 8 };
	
	/**
	 * Indexed [row][col]. Moves look up to two cells ahead without bounds checks, so a level needs
	 * an outer ring of walls.
	 */
	private int [][] m_map;
	private int m_mapW;
	private int m_mapH;
	/**
	 * Pixel offset of the map origin on screen; centred by setUpTileMaps and shifted by the scroll
	 * code during play.
	 */
	private int m_tileX;  // Animated screen position.
	private int m_tileY;

	/**
	 * Parallel arrays; only the first m_numTargets entries are used, and a target type is 0 or 1.
	 */
	private int [] m_targetX = new int [50];
	private int [] m_targetY = new int [50];
	private int [] m_targetType = new int [50];
	private int m_numTargets;

	/**
	 * Parallel piece arrays; a piece matches a target when the low bit of its type equals the
	 * target type, and the Pix arrays hold the animated pixel position in map coordinates.
	 */
	private int [] m_chocX = new int [50];
	private int [] m_chocY = new int [50];
	private int [] m_chocType = new int [50];
	private int [] m_chocData = new int [50];
	private int [] m_chocPixX = new int [50];
	private int [] m_chocPixY = new int [50];
	private int m_numChocs;

	/**
	 * Picker cursor cell, plus the indices of the piece and target under it, or -1 when there is
	 * none.
	 */
	private int m_selectionX;
	private int m_selectionY;
	private int m_selectedPiece;
	private int m_selectedTarget;
	/**
	 * Index of the piece being pushed during the current step, or -1 for a plain walk; it is
	 * cleared when a push ends.
	 */
	private int m_movedPiece;
	private int m_rabbitX;
	private int m_rabbitY;
	private int m_rabbitPixX;
	private int m_rabbitPixY;
	/**
	 * Sprite frame for the rabbit: (direction-1)*3 plus a walk offset for 0 to 11, 12 when
	 * cheering and 13 when bored; RABBIT_SHADOW_INDEX has a shadow frame for each of these 14.
	 */
	private int m_rabbitLook;
	/**
	 * 0 while idle, otherwise 1 up, 2 down, 3 left, 4 right until the current step ends.
	 */
	private int m_rabbitDir;
	/**
	 * One map cell covers 2 by 2 tiles.
	 */
	private int m_blockWidth = Coords.TILE_W*2;
	private int m_blockHeight = Coords.TILE_H*2;
	
	private static final int [] RABBIT_SHADOW_INDEX = { 
		1, 2, 0,
		1, 0, 2,
		4, 5, 3,
		4, 5, 3, 
		1, 1 };
	
	/**
	 * Walk pose offsets; indexed by (m_counter >>> 1) & 3, so each pose lasts two frames.
	 */
	private static final int [] WALK_LOOK = { 0, 1, 0, 2 };
	/**
	 * Indexed by direction 1 to 4, with index 0 as no move. The order places up and down, and left
	 * and right, at adjacent values, which the undo flip depends on.
	 */
	private static final int [] DIR_DX = { 0, 0, 0, -1, 1 };
	private static final int [] DIR_DY = { 0, -1, 1, 0, 0 };

	private int m_level;
	/**
	 * Frames left before a pressed soft key takes effect, while its highlight is shown.
	 */
	private int m_softKeyCounter;
	private int m_boredomCounter;
	/**
	 * Ring of 64 push records, each stored as direction + 16 * piece. The slot after the newest
	 * record always holds -1, so undo stops there, and at most 63 pushes can be undone.
	 */
	private int [] m_undoBuffer = new int [64];
	private int m_undoPos;

	/**
	 * Text positions of the picker numbers relative to the map origin, precomputed by
	 * prepareFonts.
	 */
	private int [] m_levelNumX = new int [24];
	private int [] m_levelNumY = new int [24];
	private String [] m_levelNumbers = new String [24];
	/**
	 * 24 flags, 1 for a solved level; loaded from and saved to the record store.
	 */
	private byte [] m_levelSolved;
	private static final String RECORDSTORE_NAME = "solved_levels";
	
	/**
	 * Increments once per frame. Modes reset it to use it as a timer, the text view sets it
	 * negative to delay key repeats, and bit 4 drives the blinking.
	 */
	private int m_counter;
	/**
	 * Written by the event thread and read by the loop. A held key keeps its value until release
	 * unless a mode clears it.
	 */
	private int m_keyPressed;
	private int m_softKey;  // Left = 0, right = 1, none = -1.
	
	public ChocoCanvas(ChocoBan owner)
	{
		// With false, key events still reach keyPressed and keyReleased, which the loop depends
		// on.
		super(false);
		setFullScreenMode(true);

		m_owner = owner;
		m_g = getGraphics();
	}

	// Starts the game thread; resources are loaded later, in 'run'.
	public void startUp()
	{
		m_running = true;
		m_runner = new Thread(this);
		m_runner.start();
	}

	public void initialize()
	{
		m_sounds = new SoundThread();
		m_sounds.start();
		setMode(MODE_START);
	}

	private void setMode(int mode)
	{
		m_gameMode = mode;
	}

	/**
	 * Pieces and rabbits come as a top strip and a bottom strip so drawLayers can paint the wall
	 * layer between them. On any failure the stack trace is printed and later images stay null.
	 */
	private void loadGraphics()
	{
		try
		{
			m_blot = Image.createImage("/blot.png");
			m_smallBlot = Image.createImage("/smallblot.png");
			m_logo = Image.createImage("/logo.png");
			m_header = Image.createImage("/header.png");
			m_tiles = Image.createImage("/alltiles.png");
			m_topPieces = new Sprite(Image.createImage("/toppieces.png"), 24, 18);
			m_bottomPieces = new Sprite(Image.createImage("/bottompieces.png"), 24, 9);
			m_topContours = new Sprite(Image.createImage("/topcontours.png"), 24, 18);
			m_bottomContours = new Sprite(Image.createImage("/bottomcontours.png"), 24, 9);
			m_symbols = new Sprite(Image.createImage("/symbols.png"), 24, 18);
			m_shadows = new Sprite(Image.createImage("/shadows.png"), Coords.SHADOW_W, Coords.SHADOW_H);
			m_topRabbits = new Sprite(Image.createImage("/toprabbits.png"), 24, 27);
			m_bottomRabbits = new Sprite(Image.createImage("/bottomrabbits.png"), 24, 9);
			m_rabbitShadows = new Sprite(Image.createImage("/rabbitshadows.png"), Coords.RABBIT_SHADOW_W, Coords.RABBIT_SHADOW_H);
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}

	private void prepareFonts()
	{
		m_bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		m_smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Slot i sits at map column 1 + (i & 3) and row 1 + i / 4. Centring in its 2x2 tiles gives
		// tile column 2*(i&3)+3, and tile row 2*(i/4)+4 with the one-tile layer offset. For
		// example, i = 5 is centred at TILE_W*5, TILE_H*6.
		for (int levelIndex=0; levelIndex<24; levelIndex++)
		{
			m_levelNumbers[levelIndex] = Integer.toString(levelIndex+1);
			m_levelNumX[levelIndex] = Coords.TILE_W * ((levelIndex & 3) * 2 + 3) - m_bigFont.stringWidth(m_levelNumbers[levelIndex]) / 2;
			m_levelNumY[levelIndex] = Coords.TILE_H * ((levelIndex / 4) * 2 + 4) - m_bigFont.getHeight() / 2;
		}
	}

	// Raw key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key.
	public void run()
	{
		while (m_running)
		{
			// The deadline is taken before the frame's work so the closing sleep subtracts the
			// time that work used.
			m_nextTime = System.currentTimeMillis() + FRAME_TIME;
			m_counter++;
			switch (m_gameMode)
			{
			// All loading happens in this one frame; the screen is blanked and flushed first so it
			// is not left stale during the slow load.
			case MODE_START:
				loadSolvedData();
				m_g.setColor(0);
				m_g.fillRect(0, 0, Coords.SCREEN_W, Coords.SCREEN_H);
				flushGraphics();
				loadGraphics();
				prepareFonts();
				setMode(MODE_BLOTS);
				break;

			case MODE_BLOTS:
				// m_counter is already 2 here, so blots appear at frames 18, 36 and 54, the big
				// blot at 72 and the logo at 90, and the menu starts at 108. Drawing never clears,
				// so the images build up.
				if (m_counter < 6*BLOT_INTERVAL)
				{
					int blot = m_counter / BLOT_INTERVAL;
					if (m_counter % BLOT_INTERVAL == 0)
					{
						if (blot < 4)
						{
							m_g.drawImage(m_smallBlot, Coords.BLOTS_X[blot-1], Coords.BLOTS_Y[blot-1], 0);
							m_sounds.play(SoundThread.SOUND_DROP);
						}
						else if (blot == 4)
						{
							m_g.drawImage(m_blot, Coords.BIGBLOT_X, Coords.BIGBLOT_Y, 0);
							m_sounds.play(SoundThread.SOUND_DROP);
						}
						else
						{
							m_g.drawImage(m_logo, Coords.LOGO_X, Coords.LOGO_Y, 0);
							m_sounds.play(SoundThread.SOUND_FADEIN);
						}
					}
				}
				else
					setMode(MODE_PREPARE_MENU);
				flushGraphics();
				break;

			case MODE_PREPARE_MENU:
				m_g.setColor(0);
				m_g.fillRect(0, 0, Coords.SCREEN_W, Coords.SCREEN_H);
				m_g.drawImage(m_blot, Coords.BIGBLOT_X, Coords.BIGBLOT_Y, 0);
				m_g.drawImage(m_logo, Coords.LOGO_X, Coords.LOGO_Y, 0);
				// Piece 0 starts MENU_TURN_DISTANCE right of the base at rest; each later piece
				// starts where the swing would be three frames on. For example, from base+D with
				// step 0 the steps go -1, -2, -3, so piece 1 starts at base+D-6 moving -3.
				int x = Coords.MENU_PIECE_BASE_X + Coords.MENU_TURN_DISTANCE;
				int step = 0;
				for (int menuIndex=0; menuIndex<4; menuIndex++)
				{
					m_menuX[menuIndex] = x;
					m_menuDX[menuIndex] = step;
					for (int k=0; k<3; k++)
					{
						if (x < Coords.MENU_PIECE_BASE_X)
							step++;
						else
							step--;
						x += step;
					}
				}
				m_menuSelection = 0;
				setMode(MODE_MENU);
				break;

			case MODE_MENU:
				m_g.setColor(0);
				// Only the area below MENU_Y is cleared; the blot and logo drawn during
				// preparation stay.
				m_g.fillRect(0, Coords.MENU_Y, Coords.SCREEN_W, Coords.SCREEN_H - Coords.MENU_Y);
				m_g.setColor(0xffffff);
				m_g.setFont(m_bigFont);
				for (int i=0; i<4; i++)
				{
					if (m_menuX[i] < Coords.MENU_PIECE_BASE_X)
						m_menuDX[i]++;
					else
						m_menuDX[i]--;
					m_menuX[i] += m_menuDX[i];
					m_topPieces.setFrame(1 + i);
					m_topPieces.setPosition(m_menuX[i], Coords.MENU_Y + i * Coords.MENU_LINE_H);
					m_topPieces.paint(m_g);
					m_bottomPieces.setFrame(1 + i);
					m_bottomPieces.setPosition(m_menuX[i], Coords.MENU_Y + i * Coords.MENU_LINE_H + 18);
					m_bottomPieces.paint(m_g);
					if (m_menuSelection == i)
					{
						m_topContours.setFrame(1 + i);
						m_topContours.setPosition(m_menuX[i], Coords.MENU_Y + i * Coords.MENU_LINE_H);
						m_topContours.paint(m_g);
						m_bottomContours.setFrame(1 + i);
						m_bottomContours.setPosition(m_menuX[i], Coords.MENU_Y + i * Coords.MENU_LINE_H + 18);
						m_bottomContours.paint(m_g);
					}
					m_g.drawString(MENU_STRINGS[i], m_menuX[i] + Coords.MENU_TEXT_OFFSET_X, Coords.MENU_Y + i * Coords.MENU_LINE_H + Coords.MENU_TEXT_OFFSET_Y, 0);
				}
				if ((m_keyPressed == Coords.KEY_UP) || (m_keyPressed == Canvas.KEY_NUM2))
				{
					if (m_menuSelection > 0)
						m_menuSelection--;
				}
				else if ((m_keyPressed == Coords.KEY_DOWN) || (m_keyPressed == Canvas.KEY_NUM8))
				{
					if (m_menuSelection < 3)
						m_menuSelection++;
				}
				else if ((m_keyPressed == Coords.KEY_FIRE) || (m_keyPressed == Canvas.KEY_NUM5))
				{
					m_sounds.play(SoundThread.SOUND_SELECT);
					switch (m_menuSelection)
					{
					case 0:	// Play.
						setMode(MODE_PREPARE_LEVEL_SELECTION);
						break;
					case 1: // Help.
						prepareTextView(MENU_STRINGS[1], HELP_TEXT);
						break;
					case 2: // About.
						prepareTextView(MENU_STRINGS[2], ABOUT_TEXT);
						break;
					case 3: // Exit.
						m_owner.exitMIDlet();
						break;
					}
				}
				// Clearing every frame means a held key moves the selection once per press.
				m_keyPressed = 0;
				flushGraphics();
				break;

			case MODE_SHOW_TEXT:
				// m_softKey below zero means no exit is pending. The highlight frame 5 reuses the
				// position prepareTextView gave m_symbols, and the menu returns after CLICK_DELAY
				// frames.
				if (m_softKey < 0)
				{
					if (m_keyPressed == Coords.KEY_SOFTRIGHT)
					{
						m_sounds.play(SoundThread.SOUND_SELECT);
						m_softKey = 1;
						m_counter = 0;
						m_symbols.setFrame(5);
						m_symbols.paint(m_g);
					}
					else if (m_counter >= 0)
					{
						if ((m_keyPressed == Coords.KEY_UP) || (m_keyPressed == Canvas.KEY_NUM2))
						{
							if (m_scrollPos > 0)
							{
								m_scrollPos--;
								drawText();
							}
							// m_keyPressed is not cleared, so a held key scrolls again once the
							// counter climbs back to 0, every 5 frames or about 250 ms.
							m_counter = -SCROLL_REPEAT_INTERVAL;
						}
						else if ((m_keyPressed == Coords.KEY_DOWN) || (m_keyPressed == Canvas.KEY_NUM8))
						{
							if (m_scrollPos < (m_textLines.length - m_numVisibleLines))
							{
								m_scrollPos++;
								drawText();
							}
							m_counter = -SCROLL_REPEAT_INTERVAL;
						}
					}
				}
				else
				{
					if (m_counter > CLICK_DELAY)
						setMode(MODE_PREPARE_MENU);
				}
				flushGraphics();
				break;
				
			case MODE_PREPARE_LEVEL_SELECTION:
				prepareLevelSelectionLayout();
				setUpTileMaps();
				// The cursor starts on slot 0 at cell (1,1).
				m_selectionX = 1;
				m_selectionY = 1;
				findSelectedObject();
				setMode(MODE_LEVEL_SELECTION);
				break;
			
			case MODE_LEVEL_SELECTION:
				drawLayers();
				m_g.setColor(0xffffff);
				m_g.setFont(m_bigFont);
				// The title is centred vertically in the strip above the map.
				m_g.drawString(LEVEL_STRING, (Coords.SCREEN_W - m_bigFont.stringWidth(LEVEL_STRING)) / 2, (m_tileY - m_bigFont.getHeight()) / 2, 0);
				
				if ((m_keyPressed == Coords.KEY_UP) || (m_keyPressed == Canvas.KEY_NUM2))
				{
					if (m_selectionY > 1)
					{
						m_selectionY--;
						findSelectedObject();
						// Clearing only after a move makes each press move the cursor one cell.
						m_keyPressed = 0;
					}
				}
				else if ((m_keyPressed == Coords.KEY_DOWN) || (m_keyPressed == Canvas.KEY_NUM8))
				{
					if (m_selectionY < 6)
					{
						m_selectionY++;
						findSelectedObject();
						m_keyPressed = 0;
					}
				}
				else if ((m_keyPressed == Coords.KEY_LEFT) || (m_keyPressed == Canvas.KEY_NUM4))
				{
					if (m_selectionX > 1)
					{
						m_selectionX--;
						findSelectedObject();
						m_keyPressed = 0;
					}
				}
				else if ((m_keyPressed == Coords.KEY_RIGHT) || (m_keyPressed == Canvas.KEY_NUM6))
				{
					if (m_selectionX < 4)
					{
						m_selectionX++;
						findSelectedObject();
						m_keyPressed = 0;
					}
				}
				else if ((m_keyPressed == Coords.KEY_FIRE) || (m_keyPressed == Canvas.KEY_NUM5))
				{
					m_sounds.play(SoundThread.SOUND_SELECT);
					// Maps cursor column 1 to 4 and row 1 to 6 onto levels 0 to 23, i.e. (Y-1)*4 +
					// (X-1). For example, X=2, Y=3 gives 9.
					m_level = m_selectionY * 4 + m_selectionX - 5;
					setMode(MODE_PREPARE_LEVEL);
				}
				flushGraphics();
				break;
				
			case MODE_PREPARE_LEVEL:
				// Order matters: cleanUp empties the arrays that loadLevel appends to, and
				// setUpTileMaps reads m_map as 0/1 bits, so piece markers are placed only
				// afterwards.
				cleanUp();
				loadLevel();
				setUpTileMaps();
				placeChocs();
				setMode(MODE_GAME);
				break;
			
			case MODE_GAME:	
				m_boredomCounter++;
				// The test is for equality, so the bored look is set once after 200 idle frames;
				// any step resets the count.
				if (m_boredomCounter == BORED_FRAMES)
					m_rabbitLook = 13;
				// New input is read only while idle, so a started step always runs to completion.
				if (m_rabbitDir == 0)
				{
					// Directions: 1 up, 2 down, 3 left, 4 right.
					if ((m_keyPressed == Coords.KEY_UP) || (m_keyPressed == Canvas.KEY_NUM2))
					{
						// A plain step needs floor. A push needs a piece next to the rabbit and
						// floor beyond it. The piece's old cell is cleared at once and its new
						// cell is marked only when the step ends.
						if (m_map[m_rabbitY-1][m_rabbitX] == 0)
							m_rabbitDir = 1;
						else
						{
							if ((m_map[m_rabbitY-1][m_rabbitX] >= 256) && (m_map[m_rabbitY-2][m_rabbitX] == 0))
							{
								m_rabbitDir = 1;
								m_movedPiece = m_map[m_rabbitY-1][m_rabbitX] - 256;
								m_map[m_chocY[m_movedPiece]][m_chocX[m_movedPiece]] = 0;
							}
						}
					}
					else if ((m_keyPressed == Coords.KEY_DOWN) || (m_keyPressed == Canvas.KEY_NUM8))
					{
						if (m_map[m_rabbitY+1][m_rabbitX] == 0)
							m_rabbitDir = 2;
						else
						{
							if ((m_map[m_rabbitY+1][m_rabbitX] >= 256) && (m_map[m_rabbitY+2][m_rabbitX] == 0))
							{
								m_rabbitDir = 2;
								m_movedPiece = m_map[m_rabbitY+1][m_rabbitX] - 256;
								m_map[m_chocY[m_movedPiece]][m_chocX[m_movedPiece]] = 0;
							}
						}
					}
					else if ((m_keyPressed == Coords.KEY_LEFT) || (m_keyPressed == Canvas.KEY_NUM4))
					{
						if (m_map[m_rabbitY][m_rabbitX-1] == 0)
							m_rabbitDir = 3;
						else
						{
							if ((m_map[m_rabbitY][m_rabbitX-1] >= 256) && (m_map[m_rabbitY][m_rabbitX-2] == 0))
							{
								m_rabbitDir = 3;
								m_movedPiece = m_map[m_rabbitY][m_rabbitX-1] - 256;
								m_map[m_chocY[m_movedPiece]][m_chocX[m_movedPiece]] = 0;
							}
						}
					}
					else if ((m_keyPressed == Coords.KEY_RIGHT) || (m_keyPressed == Canvas.KEY_NUM6))
					{
						if (m_map[m_rabbitY][m_rabbitX+1] == 0)
							m_rabbitDir = 4;
						else
						{
							if ((m_map[m_rabbitY][m_rabbitX+1] >= 256) && (m_map[m_rabbitY][m_rabbitX+2] == 0))
							{
								m_rabbitDir = 4;
								m_movedPiece = m_map[m_rabbitY][m_rabbitX+1] - 256;
								m_map[m_chocY[m_movedPiece]][m_chocX[m_movedPiece]] = 0;
							}
						}
					}
					// m_movedPiece is -1 except when a push started in this frame, so the sound
					// plays once per push.
					if (m_movedPiece >= 0)
						m_sounds.play(SoundThread.SOUND_PUSH);					
				}
				if (m_rabbitDir > 0)
				{
					m_boredomCounter = 0;
					// RABBIT_DX and RABBIT_DY give the pixel move per frame; the pushed piece
					// moves by the same amount in step.
					m_rabbitPixX += Coords.RABBIT_DX[m_rabbitDir];
					m_rabbitPixY += Coords.RABBIT_DY[m_rabbitDir];
					// For example, direction 3 (left) with m_counter 6 gives (6>>>1)&3 = 3,
					// WALK_LOOK[3] = 2, so look 8.
					m_rabbitLook = (m_rabbitDir-1) * 3 + WALK_LOOK[(m_counter >>> 1) & 3];
					if (m_movedPiece >= 0)
					{
						m_chocPixX[m_movedPiece] += Coords.RABBIT_DX[m_rabbitDir];
						m_chocPixY[m_movedPiece] += Coords.RABBIT_DY[m_rabbitDir];
					}
					// The step ends on the first frame both pixel coordinates land on a multiple
					// of the block size.
					if ((m_blockWidth * (m_rabbitPixX / m_blockWidth) == m_rabbitPixX) && (m_blockHeight * (m_rabbitPixY / m_blockHeight) == m_rabbitPixY))
					{
						m_rabbitX += DIR_DX[m_rabbitDir];
						m_rabbitY += DIR_DY[m_rabbitDir];
						if (m_movedPiece >= 0)
						{
							// Only pushes are recorded; plain walking cannot be undone.
							m_undoBuffer[m_undoPos] = m_rabbitDir + 16 * m_movedPiece;
							m_undoPos = (m_undoPos + 1) & 63;
							m_undoBuffer[m_undoPos] = -1;
							m_chocX[m_movedPiece] += DIR_DX[m_rabbitDir];
							m_chocY[m_movedPiece] += DIR_DY[m_rabbitDir];
							m_map[m_chocY[m_movedPiece]][m_chocX[m_movedPiece]] = 256 + m_movedPiece;
							boolean movedOnTarget = false;
							int matched = 0;
							// All pieces are rechecked after every push. A piece on a target of
							// the other type does not count.
							for (int c=0; c<m_numChocs; c++)
							{
								for (int t=0; t<m_numTargets; t++)
								{
									if ((m_chocX[c] == m_targetX[t]) && (m_chocY[c] == m_targetY[t]) && ((m_chocType[c] & 1) == m_targetType[t]))
									{
										matched++;
										if (c == m_movedPiece)
											movedOnTarget = true;
									}
								}
							}
							if (movedOnTarget)
								m_sounds.play(SoundThread.SOUND_CORRECT);
							if (matched == m_numChocs)
							{
								// Look 12 cheers. The counter reset times MODE_COMPLETED, and the
								// flag is saved only when that mode ends.
								m_rabbitLook = 12;
								m_counter = 0;
								m_levelSolved[m_level] = 1;
								setMode(MODE_COMPLETED);
							}
							m_movedPiece = -1;
						}
						m_rabbitDir = 0;
					}
				}
				// Scroll the map to keep the rabbit inside the visible area.
				if ((m_rabbitPixX + m_tileX) > Coords.MAX_X)
					m_tileX = Coords.MAX_X - m_rabbitPixX;
				else if ((m_rabbitPixX + m_tileX) < Coords.MIN_X)
					m_tileX = Coords.MIN_X - m_rabbitPixX;
				if ((m_rabbitPixY + m_tileY) > Coords.MAX_Y)
					m_tileY = Coords.MAX_Y - m_rabbitPixY;
				else if ((m_rabbitPixY + m_tileY) < Coords.MIN_Y)
					m_tileY = Coords.MIN_Y - m_rabbitPixY;
				if (m_softKey < 0)
				{
					// Undo waits until a step or push has ended.
					if ((m_keyPressed == Coords.KEY_SOFTLEFT) && (m_rabbitDir == 0))
					{
						m_sounds.play(SoundThread.SOUND_SELECT);
						m_softKey = 0;
						m_softKeyCounter = CLICK_DELAY;
						// (pos + 63) & 63 is the previous slot; a value above 0 is a push record,
						// while -1 marks the oldest end.
						if (m_undoBuffer[(m_undoPos + 64 - 1) & 63] > 0)
						{							
							m_undoPos = (m_undoPos + 64 - 1) & 63;
							int piece = m_undoBuffer[m_undoPos] / 16;
							// Flips the direction to its opposite: up 1 becomes (0^1)+1 = 2, down
							// 2 becomes 1, left 3 becomes (2^1)+1 = 4, and right 4 becomes 3.
							int dir = (((m_undoBuffer[m_undoPos] & 15) - 1) ^ 1) + 1;
							m_map[m_chocY[piece]][m_chocX[piece]] = 0;
							m_chocX[piece] += DIR_DX[dir];
							m_chocY[piece] += DIR_DY[dir];
							// The rabbit returns to one cell beyond the piece's restored cell. For
							// example, after pushing up from row y the piece goes back from y-2 to
							// y-1 and the rabbit to y, where it stood before the push.
							m_rabbitX = m_chocX[piece] + DIR_DX[dir];
							m_rabbitY = m_chocY[piece] + DIR_DY[dir];
							// Undo snaps both sprites to the grid at once, without animation.
							m_chocPixX[piece] = m_chocX[piece] * m_blockWidth;
							m_chocPixY[piece] = m_chocY[piece] * m_blockHeight;
							m_rabbitPixX = m_rabbitX * m_blockWidth;
							m_rabbitPixY = m_rabbitY * m_blockHeight;
							m_map[m_chocY[piece]][m_chocX[piece]] = 256 + piece;
							m_rabbitLook = 3;
							m_boredomCounter = 0;
						}
					}
					else if (m_keyPressed == Coords.KEY_SOFTRIGHT)
					{
						m_sounds.play(SoundThread.SOUND_SELECT);
						m_softKey = 1;
						m_softKeyCounter = CLICK_DELAY;
					}
				}
				// drawLayers shows the highlight while m_softKey is set. When the delay runs out,
				// the right key returns to the menu; the left key's undo has already happened, so
				// only the highlight clears.
				if (m_softKey >= 0)
				{
					m_softKeyCounter--;
					if (m_softKeyCounter == 0)
					{
						if (m_softKey == 1)
							setMode(MODE_PREPARE_MENU);
						m_softKey = -1;
					}
				}
				drawLayers();
				flushGraphics();
				break;

			case MODE_COMPLETED:
				// Nothing is drawn in this mode, so the last play frame with the cheering rabbit
				// stays on screen; the sound plays at frame 20 (1 s) and the menu returns at 60 (3
				// s).
				if (m_counter == HALLELUJAH_DELAY)
					m_sounds.play(SoundThread.SOUND_HALLELUJAH);
				if (m_counter >= CHEER_FRAMES)
				{
					saveSolvedData();
					setMode(MODE_PREPARE_MENU);
				}
				break;
			}

			try
			{
				// Sleeps until the frame deadline, but at least 15 ms even when the frame overran.
				m_sleepTime = m_nextTime - System.currentTimeMillis();
				if (m_sleepTime > 15)
					Thread.sleep(m_sleepTime);
				else
					Thread.sleep(15);
			}
			catch (InterruptedException e)
			{ }
		}
	}
	
	/**
	 * Greedy word wrap to 166 pixels using per-character widths of the small font. breaks[k] is
	 * the start offset of line k, with breaks[0] left at 0, so there is room for at most 99 lines.
	 */
	private void cutText(String text)
	{
		int lineCount = 0;
		int lineWidth;
		int [] breaks = new int [100];
		int textLength = text.length();
		int lastSpace = 0;
		lineWidth = 0;
		int spaceWidth = 0;
		m_g.setFont(m_smallFont);
		for (int k=0; k<textLength; k++)
		{
			char ch = text.charAt(k);
			lineWidth += m_smallFont.charWidth(ch);
			if (ch == ' ')
			{
				spaceWidth = lineWidth;
				lastSpace = k;
			}
			if (lineWidth > 166)
			{
				lineCount++;
				breaks[lineCount] = lastSpace + 1;
				// The carried-over word keeps only the width measured after the last space.
				lineWidth -= spaceWidth;
			}
			else if (ch == '\n')
			{
				lineCount++;
				breaks[lineCount] = k + 1;
				lineWidth = 0;
			}
		}
		// Closes the last line unless the text ended exactly at a break.
		if (breaks[lineCount] < textLength)
		{
			lineCount++;
			breaks[lineCount] = textLength;
		}
		m_textLines = new String [lineCount];
		for (int k=0; k<lineCount; k++)
		{
			// A line ending in a newline drops it; a line wrapped at a space keeps that trailing
			// space.
			if (text.charAt(breaks[k + 1] - 1) == '\n')
				m_textLines[k] = text.substring(breaks[k], breaks[k + 1] - 1);
			else
				m_textLines[k] = text.substring(breaks[k], breaks[k + 1]);
		}
		m_scrollPos = 0;
	}

	/**
	 * The header bars and soft-key icon are drawn once; scrolling redraws only the area between
	 * them. 166 serves as both line width and text height, e.g. a 14-pixel font shows 11 lines.
	 */
	private void prepareTextView(String title, String text)
	{
		cutText(text);
		m_g.drawImage(m_header, 0, 0, 0);
		m_g.drawImage(m_header, 0, Coords.SCREEN_H - Coords.HEADER_H, 0);
		m_g.setColor(0xffffff);
		m_g.setFont(m_bigFont);
		m_g.drawString(title, (Coords.SCREEN_W - m_bigFont.stringWidth(title)) / 2, (Coords.HEADER_H - m_bigFont.getHeight()) / 2, 0);
		m_symbols.setFrame(4);
		m_symbols.setPosition(Coords.SCREEN_W - 24 - Coords.SOFT_KEY_MARGIN, Coords.SCREEN_H - Coords.HEADER_H + 3);
		m_symbols.paint(m_g);
		m_numVisibleLines = 166 / m_smallFont.getHeight();
		drawText();
		m_softKey = -1;
		setMode(MODE_SHOW_TEXT);
	}

	/**
	 * Clears and redraws only the text area between the two header bars.
	 */
	private void drawText()
	{
		m_g.setColor(0);
		m_g.fillRect(0, Coords.HEADER_H, Coords.SCREEN_W, Coords.SCREEN_H - Coords.HEADER_H * 2);
		m_g.setColor(0xffffff);
		m_g.setFont(m_smallFont);
		int k = m_scrollPos;
		int lineCount = 0;
		int y = Coords.HEADER_H + Coords.TEXT_MARGIN_H;
		while ((k < m_textLines.length) && (lineCount < m_numVisibleLines))
		{
			m_g.drawString(m_textLines[k], Coords.TEXT_MARGIN_W, y, 0);
			y += m_smallFont.getHeight();
			k++;
			lineCount++;
		}
		if (m_textLines.length > m_numVisibleLines)
		{
			int trackHeight = 166;
			m_g.setColor(0x7e4528);
			m_g.fillRect(Coords.SCREEN_W - Coords.SCROLLBAR_W, Coords.HEADER_H + Coords.TEXT_MARGIN_H, Coords.SCROLLBAR_W, trackHeight);
			// The thumb is proportional to the share and position of visible lines. For example,
			// 30 lines with 11 visible at scroll 19 give height 60 at offset 105, ending inside
			// the 166-pixel track.
			int thumbHeight = trackHeight * m_numVisibleLines / m_textLines.length;
			int thumbOffset = trackHeight * m_scrollPos / m_textLines.length;
			m_g.setColor(0xffffff);
			m_g.fillRect(Coords.SCREEN_W - Coords.SCROLLBAR_W, Coords.HEADER_H + Coords.TEXT_MARGIN_H + thumbOffset, Coords.SCROLLBAR_W, thumbHeight);
		}
	}

	/**
	 * Builds three layers at 2x2 tiles per map cell; unset cells stay 0 and paint nothing. The
	 * index arithmetic assumes m_map holds only 0 and 1.
	 */
	private void setUpTileMaps()
	{
		m_bottomTiles = new TiledLayer(2 * m_mapW, 2 * m_mapH, m_tiles, Coords.TILE_W, Coords.TILE_H);
		m_midTiles = new TiledLayer(2 * m_mapW, 2 * m_mapH, m_tiles, Coords.TILE_W, Coords.TILE_H);
		m_topTiles = new TiledLayer(2 * m_mapW, 2 * m_mapH, m_tiles, Coords.TILE_W, Coords.TILE_H);
		for (int row=1; row<m_mapH-1; row++)
		{
			for (int col=1; col<m_mapW-1; col++)
			{
				int cx = 2 * col;
				int cy = 2 * row;
				// Floor shading from the walls to the north-west, north and west, as bits, picks
				// tiles 1 to 8; border cells are skipped.
				m_bottomTiles.setCell(cx, cy, 1 + m_map[row - 1][col - 1] + 2 * m_map[row - 1][col] + 4 * m_map[row][col - 1]);
				if (m_map[row-1][col] > 0)
					m_bottomTiles.setCell(cx+1, cy, 4);
				else
					m_bottomTiles.setCell(cx+1, cy, 1);
				if (m_map[row][col-1] > 0)
					m_bottomTiles.setCell(cx, cy+1, 6);
				else
					m_bottomTiles.setCell(cx, cy+1, 1);
				m_bottomTiles.setCell(cx+1, cy+1, 1);				
			}
		}
		for (int row=1; row<m_mapH-1; row++)
		{
			for (int col=1; col<m_mapW-1; col++)
			{
				int cx = 2 * col;
				int cy = 2 * row;
				// A floor cell below a wall gets a wall front in the lower tile row of the wall
				// cell above, with tiles 9 to 11 depending on the side neighbours.
				if ((m_map[row][col] == 0) && (m_map[row-1][col] > 0))
				{
					if (m_map[row-1][col-1] > 0)
						m_midTiles.setCell(cx, cy-1, 10);
					else
						m_midTiles.setCell(cx, cy-1, 9);
					if (m_map[row-1][col+1] > 0)
						m_midTiles.setCell(cx+1, cy-1, 10);
					else
						m_midTiles.setCell(cx+1, cy-1, 11);
				}
			}
		}
		for (int t=0; t<m_numTargets; t++)
		{
			int cx = 2 * m_targetX[t];
			int cy = 2 * m_targetY[t];
			// Target tiles are 13 to 16 for type 0 and 17 to 20 for type 1.
			m_midTiles.setCell(cx, cy, 13 + 4 * m_targetType[t]);
			m_midTiles.setCell(cx+1, cy, 14 + 4 * m_targetType[t]);
			m_midTiles.setCell(cx, cy+1, 15 + 4 * m_targetType[t]);
			m_midTiles.setCell(cx+1, cy+1, 16 + 4 * m_targetType[t]);
		}
		// Eight entries per corner, in the order top-left, top-right, bottom-left, bottom-right,
		// indexed by three neighbour bits. For example, a top-left corner with only the north-west
		// cell walled uses entry 1, tile 25.
		final int [] cornerTiles = {
			25, 25, 28, 37,
			26, 26, 36, 1,
			27, 32, 27, 38,
			26, 35, 26, 1,
			29, 30, 29, 30,
			28, 34, 28, 1,
			31, 30, 32, 33,
			31, 30, 32, 1 };
		for (int row=0; row<m_mapH; row++)
		{
			for (int col=0; col<m_mapW; col++)
			{
				int cx = 2 * col;
				int cy = 2 * row;
				if (m_map[row][col] > 0)
				{
					// Top-left.
					if ((row > 0) && (col > 0))
						m_topTiles.setCell(cx, cy, cornerTiles[m_map[row-1][col-1]
							+ 2 * m_map[row-1][col]
							+ 4 * m_map[row][col-1]]);
					else
						m_topTiles.setCell(cx, cy, 1);
					// Top-right.
					if ((row > 0) && (col < (m_mapW-1)))
						m_topTiles.setCell(cx+1, cy, cornerTiles[8 + m_map[row-1][col]
							+ 2 * m_map[row-1][col+1]
							+ 4 * m_map[row][col+1]]);
					else
						m_topTiles.setCell(cx+1, cy, 1);
					// Bottom-left.
					if ((row < (m_mapH-1)) && (col > 0))
						m_topTiles.setCell(cx, cy+1, cornerTiles[16 + m_map[row][col-1]
							+ 2 * m_map[row+1][col-1]
							+ 4 * m_map[row+1][col]]);
					else
						m_topTiles.setCell(cx, cy+1, 1);
					// Bottom-right.
					if ((row < (m_mapH-1)) && (col < (m_mapW-1)))
						m_topTiles.setCell(cx+1, cy+1, cornerTiles[24 + m_map[row][col+1]
							+ 2 * m_map[row+1][col]
							+ 4 * m_map[row+1][col+1]]);
					else
						m_topTiles.setCell(cx+1, cy+1, 1);
				}
			}
		}
		// The last tile row and column are overwritten with tile 1, and the four outer corners get
		// tiles 21 to 24. drawLayers paints this layer TILE_H above the other two.
		for (int k=0; k<2*m_mapW; k++)
			m_topTiles.setCell(k, 2*m_mapH-1, 1);
		for (int k=0; k<2*m_mapH; k++)
			m_topTiles.setCell(2*m_mapW-1, k, 1);
		m_topTiles.setCell(0, 0, 21);
		m_topTiles.setCell(2*m_mapW-1, 0, 22);
		m_topTiles.setCell(0, 2*m_mapH-1, 23);
		m_topTiles.setCell(2*m_mapW-1, 2*m_mapH-1, 24);
		// Centres the map; the offset goes negative when the map is larger than the screen.
		m_tileX = (Coords.SCREEN_W - 2 * m_mapW * Coords.TILE_W) / 2;
		m_tileY = (Coords.SCREEN_H - 2 * m_mapH * Coords.TILE_H) / 2;
	}

	/**
	 * Lays out the picker as a 6x8 map with a wall ring and a 4x6 interior. A solved slot shows a
	 * target of its type and an unsolved slot shows a piece. No piece markers go into m_map, and
	 * the rabbit stays hidden because cleanUp sets m_rabbitX to -1.
	 */
	private void prepareLevelSelectionLayout()
	{
		cleanUp();
		m_map = new int [8][6];
		for (int row=0; row<8; row++)
			for (int col=0; col<6; col++)
				if ((row > 0) && (col > 0) && (row < 7) && (col < 5))
					m_map[row][col] = 0;
				else
					m_map[row][col] = 1;
		m_mapW = 6;
		m_mapH = 8;
		for (int i=0; i<24; i++)
		{
			if (m_levelSolved[i] == 1)
				addTargetType(LEVEL_NUMBERING[i] & 1, 1 + (i & 3), 1 + i / 4);
			else
				addChocType(LEVEL_NUMBERING[i], 1 + (i & 3), 1 + i / 4);
		}
	}

	/**
	 * Reads the resource into a 400-char buffer, taking available() as its length. Rows end in
	 * '\n' and the first row's length sets the width. (available+1)/(width+1) counts the last row
	 * with or without a trailing newline: width 8 with 5 rows gives 46/9 or 45/9, both 5.
	 */
	private void loadLevel()
	{
		try
		{
			DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/level" + m_level + ".txt"));
			char [] chars = new char [400];
			int available = stream.available();
			for (int i=0; i<available; i++)
				chars[i] = (char) stream.readByte();
			stream.close();
			m_mapW = 0;
			while (chars[m_mapW] != '\n')
				m_mapW++;
			m_mapH = (available + 1) / (m_mapW + 1);
			m_map = new int [m_mapH][m_mapW];
			for (int row=0; row<m_mapH; row++)
			{
				for (int col=0; col<m_mapW; col++)
				{
					char cell = chars[row * (m_mapW + 1) + col];
					if (cell == '1')
						m_map[row][col] = 1;
					else
					{
						m_map[row][col] = 0;
						// 'r' places the rabbit, 'o' and 'x' are targets of type 0 and 1, and 'a'
						// to 'l' are piece types 0 to 11; any other character is floor.
						if (cell == 'r')
						{
							m_rabbitX = col;
							m_rabbitY = row;
							m_rabbitLook = 3;
							m_rabbitPixX = col * Coords.TILE_W * 2;
							m_rabbitPixY = row * Coords.TILE_H * 2;
						}
						else if (cell == 'o')
							addTargetType(0, col, row);
						else if (cell == 'x')
							addTargetType(1, col, row);
						else if ((cell >= 'a') && (cell <= 'l'))
							addChocType(cell-'a', col, row);
						else if ((cell >= 'A') && (cell <= 'L'))
						{
							// 'A' to 'L' put a piece on a target of the opposite type, (type+1)&1;
							// for example, 'B' is type 1 on target 0.
							addChocType(cell-'A', col, row);
							addTargetType((cell-'@') & 1, col, row);
						}
						else if ((cell >= 'M') && (cell <= 'X'))
						{
							// 'M' to 'X' put a piece on a target of its own type; for example, 'N'
							// is type 1 on target 1.
							addChocType(cell-'M', col, row);
							addTargetType((cell-'M') & 1, col, row);
						}
					}
				}
			}
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}

	/**
	 * Resets per-level state. Undo starts with -1 in slot 0 and writes from slot 1, so nothing can
	 * be undone yet; m_rabbitX of -1 hides the rabbit in drawLayers until loadLevel places it.
	 */
	private void cleanUp()
	{
		m_numTargets = 0;
		m_numChocs = 0;
		m_selectionX = -1;
		m_selectionY = -1;
		m_selectedPiece = -1;
		m_selectedTarget = -1;
		m_rabbitX = -1;
		m_rabbitDir = 0;
		m_movedPiece = -1;
		m_softKey = -1;
		m_undoBuffer[0] = -1;
		m_undoPos = 1;
		m_boredomCounter = 0;
	}
		
	private void addTargetType(int type, int x, int y)
	{
		m_targetType[m_numTargets] = type;
		m_targetX[m_numTargets] = x;
		m_targetY[m_numTargets] = y;
		m_numTargets++;
	}

	/**
	 * Appends a piece and places its pixel position at the cell's top-left corner.
	 */
	private void addChocType(int type, int x, int y)
	{
		m_chocType[m_numChocs] = type;
		m_chocX[m_numChocs] = x;
		m_chocY[m_numChocs] = y;
		m_chocPixX[m_numChocs] = x * Coords.TILE_W * 2;
		m_chocPixY[m_numChocs] = y * Coords.TILE_H * 2;
		m_numChocs++;
	}

	/**
	 * Markers hold 256 + index, so the move code gets the piece index by subtracting 256; this
	 * runs after setUpTileMaps, which needs m_map to hold only 0 and 1.
	 */
	private void placeChocs()
	{
		for (int k=0; k<m_numChocs; k++)
			m_map[m_chocY[k]][m_chocX[k]] = 256 + k;
	}
	
	/**
	 * A piece and a target can both be selected on the same cell; on duplicates the last match
	 * wins.
	 */
	private void findSelectedObject()
	{
		m_selectedPiece = -1;
		m_selectedTarget = -1;
		for (int k=0; k<m_numChocs; k++)
			if ((m_selectionX == m_chocX[k]) && (m_selectionY == m_chocY[k]))
				m_selectedPiece = k;
		for (int k=0; k<m_numTargets; k++)
			if ((m_selectionX == m_targetX[k]) && (m_selectionY == m_targetY[k]))
				m_selectedTarget = k;		
	}
	
	/**
	 * Paints back to front: floor, shadows, wall fronts and targets, numbers and target cursor,
	 * lower strips of pieces and rabbit, wall tops, then upper strips and soft-key icons.
	 * (m_counter & 4) == 0 blinks the selection, 4 frames on and 4 off.
	 */
	private void drawLayers()
	{
		m_g.setColor(0);
		m_g.fillRect(0, 0, Coords.SCREEN_W, Coords.SCREEN_H);
		m_bottomTiles.setPosition(m_tileX, m_tileY + Coords.TILE_H);
		m_bottomTiles.paint(m_g);
		for (int k=0; k<m_numChocs; k++)
		{
			m_shadows.setFrame(m_chocType[k]);
			m_shadows.setPosition(m_tileX + m_chocPixX[k], m_tileY + m_chocPixY[k] + Coords.TILE_H);
			m_shadows.paint(m_g);
		}
		// m_rabbitX above 0 means a level is in play; the rabbit, its shadow and the soft-key
		// icons are drawn only then.
		if (m_rabbitX > 0)
		{
			m_rabbitShadows.setFrame(RABBIT_SHADOW_INDEX[m_rabbitLook]);
			m_rabbitShadows.setPosition(m_tileX + m_rabbitPixX, m_tileY + m_rabbitPixY + Coords.TILE_H);
			m_rabbitShadows.paint(m_g);
		}

		m_midTiles.setPosition(m_tileX, m_tileY + Coords.TILE_H);
		m_midTiles.paint(m_g);
		if (m_gameMode == MODE_LEVEL_SELECTION)
		{
			m_g.setFont(m_bigFont);
			for (int k=0; k<24; k++)
				if (m_levelSolved[k] != 0)
					m_g.drawString(m_levelNumbers[k], m_tileX + m_levelNumX[k], m_tileY + m_levelNumY[k], 0);
		}
		if ((m_selectedTarget >= 0) && ((m_counter & 4) == 0))
		{
			m_symbols.setFrame(0);
			m_symbols.setPosition(m_tileX + m_selectionX * Coords.TILE_W * 2, m_tileY + (m_selectionY * 2 + 1) * Coords.TILE_H);
			m_symbols.paint(m_g);
		}
		for (int k=0; k<m_numChocs; k++)
		{
			m_bottomPieces.setFrame(m_chocType[k]);
			m_bottomPieces.setPosition(m_tileX + m_chocPixX[k], m_tileY + m_chocPixY[k] + 18);
			m_bottomPieces.paint(m_g);
			if ((m_selectedPiece == k) && ((m_counter & 4) == 0))
			{
				m_bottomContours.setFrame(m_chocType[k]);
				m_bottomContours.setPosition(m_tileX + m_chocPixX[k], m_tileY + m_chocPixY[k] + 18);
				m_bottomContours.paint(m_g);
			}
		}
		if (m_rabbitX > 0)
		{
			m_bottomRabbits.setFrame(m_rabbitLook);
			m_bottomRabbits.setPosition(m_tileX + m_rabbitPixX, m_tileY + m_rabbitPixY + 18);
			m_bottomRabbits.paint(m_g);
		}
		m_topTiles.setPosition(m_tileX, m_tileY);
		m_topTiles.paint(m_g);
		for (int k=0; k<m_numChocs; k++)
		{
			m_topPieces.setFrame(m_chocType[k]);
			m_topPieces.setPosition(m_tileX + m_chocPixX[k], m_tileY + m_chocPixY[k]);
			m_topPieces.paint(m_g);
			if ((m_selectedPiece == k) && ((m_counter & 4) == 0))
			{
				m_topContours.setFrame(m_chocType[k]);
				m_topContours.setPosition(m_tileX + m_chocPixX[k], m_tileY + m_chocPixY[k]);
				m_topContours.paint(m_g);
			}
		}
		if (m_rabbitX > 0)
		{
			m_topRabbits.setFrame(m_rabbitLook);
			m_topRabbits.setPosition(m_tileX + m_rabbitPixX, m_tileY + m_rabbitPixY - Coords.TILE_H);
			m_topRabbits.paint(m_g);
			m_symbols.setFrame(3);
			m_symbols.setPosition(Coords.SOFT_KEY_MARGIN, Coords.SCREEN_H - Coords.HEADER_H);
			m_symbols.paint(m_g);
			if (m_softKey == 0)
			{
				m_symbols.setFrame(5);
				m_symbols.paint(m_g);
			}
			m_symbols.setFrame(4);
			m_symbols.setPosition(Coords.SCREEN_W - 24 - Coords.SOFT_KEY_MARGIN, Coords.SCREEN_H - Coords.HEADER_H);
			m_symbols.paint(m_g);
			if (m_softKey == 1)
			{
				m_symbols.setFrame(5);
				m_symbols.paint(m_g);
			}
		}
	}
	
	/**
	 * Takes the first record as the flags. Any failure, such as the store not existing since
	 * creation is off, yields 24 zero flags.
	 */
	private void loadSolvedData()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(RECORDSTORE_NAME, false);
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			m_levelSolved = e.nextRecord();
			store.closeRecordStore();
		}
		catch (Exception e)
		{ m_levelSolved = new byte[24]; }
	}
	
	/**
	 * Deleting before re-creating leaves exactly one record for loadSolvedData to read; failures
	 * are ignored.
	 */
	private void saveSolvedData()
	{
		try
		{ RecordStore.deleteRecordStore(RECORDSTORE_NAME); }
		catch (Exception e)
		{ }
		try
		{
			RecordStore store = RecordStore.openRecordStore(RECORDSTORE_NAME, true);
			store.addRecord(m_levelSolved, 0, 24);
			store.closeRecordStore();
		}
		catch (Exception e)
		{ }
	}
	
	/**
	 * Runs on the event thread; it only stores the code for the loop to read.
	 */
	public void keyPressed(int keyCode)
	{
		m_keyPressed = keyCode;
	}

	/**
	 * Any key release clears the stored code, which ends a held-key repeat.
	 */
	public void keyReleased(int keyCode)
	{
		m_keyPressed = 0;
	}

	public void shutDown()
	{
		m_running = false;
	}
}
