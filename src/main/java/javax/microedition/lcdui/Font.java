package javax.microedition.lcdui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Bitmap font read from a resource file. getFont returns the loaded font
 * that is closest to the requested face, style and size among those listed
 * in MIDlet.FONTS.
 * 
 * Fonts have three fundamental attributes:
 * 
 * Face -- monospace, proportional or system.
 * 
 * Style -- plain, italic, bold or underlined.
 * 
 * Size -- Font size can be SMALL, MEDIUM, or LARGE.
 * 
 */
public class Font
{
    /**
     * Face attribute constants.
     */
    public final static int  FACE_MONOSPACE        = 0;
    public final static int  FACE_PROPORTIONAL     = 1;
    public final static int  FACE_SYSTEM           = 2;
    
    /**
     * Font identification constants
     */
    public static final int  FONT_INPUT_TEXT       = 0;
    public static final int  FONT_STATIC_TEXT      = 1;
    
    /**
     * Size attribute constants.
     */
    public final static int  SIZE_SMALL            = 0;
    public final static int  SIZE_MEDIUM           = 1;
    public final static int  SIZE_LARGE            = 2;
    
    /**
     * Style attribute constants.
     */
    public final static int  STYLE_PLAIN           = 0;
    public final static int  STYLE_ITALIC          = 1;
    public final static int  STYLE_BOLD            = 2;
    public final static int  STYLE_UNDERLINED      = 4;
    
    /**
     * Number of pixels from the top of the Font to the baseline.
     */
    private int              m_baselinePosition;
    
    /**
     * Pixel height of the Font.
     */
    private int              m_height;
    
    /**
     * Default line height for the Font.
     */
    private int              m_lineHeight;
    
    /**
     * Default space width for the Font.
     */
    private int              m_spaceWidth;
    
    /**
     * Face of the font.
     */
    private int              m_face;
    
    /**
     * Size of the font.
     */
    private int              m_size;
    
    /**
     * Style of the font.
     */
    private int              m_style;
    
    /**
     * Characters of the font, sorted for binary search, with their
     * widths and pixel data (one boolean per pixel).
     */
    private int []           m_charWidths;
    private char []          m_chars;
    private boolean [][]     m_charData;
    private int              m_numChars;
    
    /**
     * Constructor for a new font.
     * 
     * @param resourceName
     *            Name of the resource holding the bitmap data for this font.
     */
    public Font(String resourceName)
    {
        InputStream fontIS;
        try
        {
            fontIS = this.getClass().getResourceAsStream(resourceName);
            // Resource layout: four unsigned bytes (baseline, height, line height, space width), a
            // 4-byte big-endian character count, then for each character a 2-byte char, a width
            // byte and width times height pixel bytes.
            DataInputStream dis = new DataInputStream(fontIS);
            
            // Read the general metrics of the font.
            m_baselinePosition = dis.read();
            m_height = dis.read();
            m_lineHeight = dis.read();
            m_spaceWidth = dis.read();
            // Allocate the storage for chars and widths.
            m_numChars = dis.readInt();
            // Characters must appear in ascending order in the file, because charIndex
            // binary-searches this array.
            m_chars = new char[m_numChars];
            m_charWidths = new int[m_numChars];
            m_charData = new boolean[m_numChars][];
            
            int toRead;
            // Limits one glyph to 400 pixel bytes; for a height of 20 that allows widths up to 20.
            // A larger glyph throws, and the rest of the font is left unread.
            byte [] buffer = new byte[400];
            
            for (int i = 0; i < m_numChars; ++i)
            {
                // Read the character itself and its associated width.
                m_chars[i] = dis.readChar();
                m_charWidths[i] = dis.read();
                
                // Allocate
                toRead = m_charWidths[i] * m_height;
                m_charData[i] = new boolean[toRead];
                
                // Read the pixel bytes of the character.
                dis.readFully(buffer, 0, toRead);
                
                // Convert the pixel bytes into boolean data.
                for (int j = 0; j < toRead; ++j)
                {
                    // Any nonzero byte marks a set pixel.
                    m_charData[i][j] = (buffer[j] != 0);
                }
            }
            
            fontIS.close();
            
        }
        catch (Exception e)
        {
            // After a read error the font stays partly filled, and getFont still caches and
            // returns it.
            e.printStackTrace();
        }
    }
    
    /**
     * Calculates the width of the specified character in this Font.
     * 
     * @param ch
     *            The character to be examined.
     * @return The corresponding width of the character.
     */
    public int charWidth(char ch)
    {
        // The space is sized from the header value, so it needs no entry in the character table.
        if (ch == ' ')
        {
            return m_spaceWidth + 1;
        }
        
        int charInd = charIndex(ch);
        // The extra pixel is the gap after each character. An unknown character takes the width of
        // the last table entry.
        return m_charWidths[charInd] + 1;
    }
    
    /**
     * Returns the array of pixel data describing the character specified;
     * a pixel is drawn where the value is true.
     * 
     * @param ch
     *            The character to be examined.
     * @return The array of char pixel data.
     */
    public boolean[] getCharData(char ch)
    {
        int charInd = charIndex(ch);
        return m_charData[charInd];
    }
    
    /**
     * Calculates the width of the array of characters.
     * 
     * @param ch
     *            Characters to be examined.
     * @param offset
     *            Offset within the character array from which calculation
     *            begins.
     * @param length
     *            Number of characters to be examined.
     * @return The corresponding total width of the characters.
     */
    public int charsWidth(char[] ch, int offset, int length)
    {
        // Sum the widths of the characters; each width already
        // includes one pixel of spacing.
        int width = 0;
        for (int i = offset; i < offset + length; ++i)
        {
            // charWidth already adds one pixel per character.
            width += charWidth(ch[i]);
        }
        
        return width;
    }
    
    /**
     * Calculates the width of the specified String in this Font.
     * 
     * @param str
     *            The String to be examined.
     * @return width of the string.
     */
    public int stringWidth(String str)
    {
        // Throws NullPointerException for a null string.
        return substringWidth(str, 0, str.length());
    }
    
    /**
     * Calculates the width of the specified substring in this Font.
     * 
     * @param str
     *            The String to be examined.
     * @param offset
     *            The offset from which we need to start examining.
     * @param len
     *            The length of the string to be examined.
     * @return Width of the substring.
     */
    public int substringWidth(String str, int offset, int len)
    {
        // Each character counts its width plus the one pixel gap, as drawSubstring advances.
        int width = 0;
        for (int i = offset; i < offset + len; ++i)
        {
            // charWidth already adds the gap. For widths 5 and 4 this gives 11, as charsWidth does.
            width += charWidth(str.charAt(i));
        }
        
        return width;
    }
    
    /**
     * Returns the distance, in pixels, from the top of the Font to its
     * baseline.
     * 
     * @return Recommended baseline position
     */
    public int getBaselinePosition()
    {
        return m_baselinePosition;
    }
    
    /**
     * Returns the height of this font.
     * 
     * @return The height of the current font.
     */
    public int getHeight()
    {
        return m_height;
    }
    
    /**
     * Returns the default font: the one closest to Font.FACE_PROPORTIONAL,
     * Font.STYLE_PLAIN and Font.SIZE_SMALL.
     * 
     * @return The default font.
     */
    public static Font getDefaultFont()
    {
        return getFont(FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL);
    }
    
    /**
     * Cache of loaded fonts, one entry per file in MIDlet.FONT_FILES.
     */
    private static Font []  m_fontList = new Font [MIDlet.FONT_FILES.length];
    
    /**
     * This method returns the font nearest to the specified face, style
     * and size, loading it on first use.
     * 
     * @param face
     *            The desired face of the font.
     * @param style
     *            The desired style of the font.
     * @param size
     *            The desired size of the font.
     * @return The nearest font.
     */
    public static Font getFont(int face, int style, int size)
    {
        // Pick the available font with the smallest weighted distance
        // to the requested attributes.
        int bestInd = 0;
        int minDistance, distance;
        // Only strictly smaller distances replace the best match, so ties keep the earlier entry.
        minDistance = 1000;
        for (int i = 0; i < MIDlet.FONT_FILES.length; ++i)
        {
            // Weights are 1 for face, 5 for style and 20 for size, so size matters most. For a
            // request of (1, 0, 0) against an entry of (2, 2, 1), the distance is 1 + 20 + 20 =
            // 41.
            distance = (MIDlet.FONTS[i][0]-face)*(MIDlet.FONTS[i][0]-face);
            distance += 5*(MIDlet.FONTS[i][1]-style)*(MIDlet.FONTS[i][1]-style);
            distance += 20*(MIDlet.FONTS[i][2]-size)*(MIDlet.FONTS[i][2]-size);
            if (distance < minDistance)
            {
                minDistance = distance;
                bestInd     = i;
            }
        }
        
        // Initialize the font if it is uninitialized.
        if (m_fontList[bestInd] == null)
        {
        	// Each file is loaded on first request, then shared by every later caller that maps to
        	// it.
        	m_fontList[bestInd] = new Font(MIDlet.FONT_FILES[bestInd]);
        	m_fontList[bestInd].m_face = MIDlet.FONTS[bestInd][0];
        	m_fontList[bestInd].m_style = MIDlet.FONTS[bestInd][1];
        	m_fontList[bestInd].m_size = MIDlet.FONTS[bestInd][2];
        }
        
        return m_fontList[bestInd];
    }
    
    /**
     * This method returns the face of this font.
     * 
     * @return Font face's constant.
     */
    public int getFace()
    {
        return m_face;
    }
    
    /**
     * Returns the size of this font.
     * 
     * @return Constant of the Font size.
     */
    public int getSize()
    {
        return m_size;
    }
    
    /**
     * This method returns the style of this font.
     * 
     * @return The Font style.
     */
    public int getStyle()
    {
        return m_style;
    }
    
    /**
     * Finds the index of a character. If the character is not found, the
     * last character in the array is used.
     * 
     * @param charToIndex  The character to look up.
     * @return           Index of the character.
     */
    private int charIndex(char charToIndex)
    {
        
        // Do a binary search on the array of allocated characters.
        int startInd, endInd, midInd;
        startInd = 0;
        endInd   = m_numChars-1;
        while (startInd <= endInd)
        {
            // Indices stay small, so the sum cannot overflow.
            midInd = (startInd+endInd)/2;
            if (m_chars[midInd] > charToIndex)
            {
                endInd = midInd-1;
            }
            else if (m_chars[midInd] < charToIndex)
            {
                startInd = midInd+1;
            }
            else
            {
                return midInd;
            }
        }
        
        // A character that is missing falls back to the last table entry; an empty table yields
        // -1.
        return m_numChars-1;
    }
}
