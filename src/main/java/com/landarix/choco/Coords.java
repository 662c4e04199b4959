package com.landarix.choco;

/**
 * Coords is a collection of screen coordinate data used throughout
 * the ChocoBan game.  This is just a holder class for static data and
 * it has no functionality.
 *
 */
public class Coords
{

    /**
     * Key codes for keys that don't have corresponding characters.
     */
    public static final int KEY_UP = -1;
    /**
     * Negative values cannot clash with character key codes, which are zero or above.
     */
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_SOFTLEFT = -6;
    public static final int KEY_SOFTRIGHT = -7;

    /**
     * Standard screen width for the ChocoBan game.
     */
    public static final int SCREEN_W = 176;
    /**
     * Standard screen height for the ChocoBan game.
     */
    public static final int SCREEN_H = 220;

    /**
     * Face, style and size of the big and the small font used
     * in the game.
     */
    public static final int BIG_FACE = 2;
    /**
     * Read as Font constants, the big font requests FACE_SYSTEM, STYLE_BOLD and SIZE_MEDIUM.
     */
    public static final int BIG_STYLE = 2;
    public static final int BIG_SIZE = 1;
    /**
     * The small font requests FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static final int SMALL_FACE = 2;
    public static final int SMALL_STYLE = 0;
    public static final int SMALL_SIZE = 0;
    
    /**
     * Width and height of a single tile unit for pieces.
     */
    public static final int TILE_W = 12;
    public static final int TILE_H = 9;
    
    /**
     * Dimensions of the shadow image.
     */
    public static final int SHADOW_W = 30;
    public static final int SHADOW_H = 21;
    
    /**
     * Three pixels larger in each direction than the plain shadow, 33 by 24 against 30 by 21.
     */
    public static final int RABBIT_SHADOW_W = 33;
    public static final int RABBIT_SHADOW_H = 24;
    
    /**
     * Arrays of x and y coordinates for the blots on the background.
     */
    public static final int BLOTS_X[] = { 50, 74, 46 };
    /**
     * Parallel to BLOTS_X: index i gives one blot, so both arrays must keep the same length.
     */
    public static final int BLOTS_Y[] = { 17, 38, 50 };

    /**
     * x and y coordinates for the big blot and the logo.
     */
    public static final int BIGBLOT_X = 26;
    public static final int BIGBLOT_Y = 9;
    public static final int LOGO_X = 42;
    public static final int LOGO_Y = 21;
    
    /**
     * Position coordinates for the menu pieces and menu text.
     */
    public static final int MENU_Y = 116;
    public static final int MENU_PIECE_BASE_X = 58;
    public static final int MENU_TURN_DISTANCE = 8;
    public static final int MENU_LINE_H = 22;
    public static final int MENU_TEXT_OFFSET_X = 30;
    public static final int MENU_TEXT_OFFSET_Y = 5;
    
    /**
     * Height of the header and footer.
     */
    public static final int HEADER_H = 24;
    
    /**
     * Softkey label margin.
     */
    public static final int SOFT_KEY_MARGIN = 6;
    
    /**
     * Margins for lines in the text display.
     */
    public static final int TEXT_MARGIN_W = 3;
    public static final int TEXT_MARGIN_H = 3;
    
    /**
     * Width of the scrollbar in the text display.
     */
    public static final int SCROLLBAR_W = 4;
    
    /**
     * Pixel steps of the rabbit per direction, and the bounds
     * of its position.
     */
    public static final int RABBIT_DX[] = { 0, 0, 0, -3, 3 };
    /**
     * Indexed by direction: 0 is no movement, 1 up, 2 down, 3 left and 4 right, each a 3-pixel
     * step. Both arrays must stay in the same order.
     */
    public static final int RABBIT_DY[] = { 0, -3, 3, 0, 0 };
    /**
     * Rabbit position limits: 62 pixels of horizontal range and 115 of vertical range.
     */
    public static final int MIN_X = 45;
    public static final int MAX_X = 107;
    public static final int MIN_Y = 45;
    public static final int MAX_Y = 160;
    
    
}
