/*
 * Builds List and Form screens and fonts directly and feeds them key codes from
 * MIDlet.MIDLET_KEYS. Results are checked through package-private fields, a listener that records
 * the last command, and pixel counts on each screen's display image. The tests sit in the lcdui
 * package so they can read fields such as m_headerHeight and m_scrollY.
 */
package javax.microedition.lcdui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

/**
 * The MIDP screens, driven directly as a MIDlet drives them.
 */
class ScreensTest
{
    
    /**
     * These hold the last command and source the listener saw; a test resets m_command when it
     * needs to see that nothing fired.
     */
    private Command                 m_command;
    private Displayable             m_source;
    
    private void listen(Displayable displayable)
    {
        displayable.setCommandListener((c, d) -> {
            m_command = c;
            m_source = d;
        });
    }
    
    /**
     * Counts the pixels of a colour in a rectangle of the screen.
     */
    private static int count(Displayable displayable, int x1, int y1, int x2, int y2, int color)
    {
        // A 176 pixel wide display is assumed. The rectangle is half open, so (0, 0, 176, 10)
        // covers 1760 pixels.
        int [] pixels = displayable.getDisplayArea().getPixels();
        int count = 0;
        for (int y = y1; y < y2; ++y)
        {
            for (int x = x1; x < x2; ++x)
            {
                if (pixels[y * 176 + x] == color)
                {
                    ++count;
                }
            }
        }
        return count;
    }
    
    private static void press(Displayable displayable, int keyIndex)
    {
        // The index is turned into its key code, as the host would deliver it.
        displayable.handleKeyPressed(MIDlet.MIDLET_KEYS[keyIndex]);
    }
    
    @Test
    void fontsKeepTheFaceStyleAndSizeTheyAreListedWith()
    {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        assertEquals(Font.FACE_SYSTEM, font.getFace());
        assertEquals(Font.STYLE_BOLD, font.getStyle());
        assertEquals(Font.SIZE_MEDIUM, font.getSize());
    }
    
    @Test
    void listShowsRowsMovesWithScrollingAndSelects()
    {
        List list = new List("Rows", Choice.IMPLICIT);
        listen(list);
        for (int i = 0; i < 30; ++i)
        {
            // append returns the new row's index.
            assertEquals(i, list.append("Row " + i, null));
        }
        // The title shows in the header and the first row is selected.
        int header = list.m_headerHeight;
        assertTrue(count(list, 0, 0, 176, header - 1, 0xFFFFFFFF) > 0);
        int row = list.m_rowHeight;
        // Only the selected first row holds the highlight colour. Counting stops at x 171.
        assertTrue(count(list, 0, header, 171, header + row, 0xFF5050FF) > 0);
        assertEquals(0, count(list, 0, header + row, 171, header + 2 * row, 0xFF5050FF));
        
        for (int i = 0; i < 30; ++i)
        {
            press(list, MIDlet.KEY_INDEX_DOWN);
        }
        // Thirty presses down from row 0 stop at the last row, 29.
        assertEquals(29, list.getSelectedIndex());
        // The list scrolls just enough to show the last row at the bottom.
        assertEquals(30 * row - list.m_scrollHeight, list.m_scrollY);
        // The last row ends one header height above the screen's bottom at 220.
        int lastRowY = 220 - header - row;
        assertTrue(count(list, 0, lastRowY, 171, 220 - header, 0xFF5050FF) > 0);
        
        for (int i = 0; i < 30; ++i)
        {
            press(list, MIDlet.KEY_INDEX_UP);
        }
        assertEquals(0, list.getSelectedIndex());
        assertEquals(0, list.m_scrollY);
        
        // Fire on an IMPLICIT list sends SELECT_COMMAND with the list as source.
        press(list, MIDlet.KEY_INDEX_FIRE);
        assertSame(List.SELECT_COMMAND, m_command);
        assertSame(list, m_source);
    }
    
    @Test
    void softKeysTriggerThePackedCommandsAndShowTheirLabels()
    {
        Form form = new Form("Commands");
        Command first = new Command("First", Command.OK, 1);
        Command second = new Command("Second", Command.BACK, 1);
        Command third = new Command("Third", Command.EXIT, 1);
        // The footer band starts one pixel below 220 minus the header height.
        int footer = 220 - form.m_headerHeight + 1;
        assertEquals(0, count(form, 0, footer, 176, 220, 0xFFFFFFFF));
        
        listen(form);
        form.addCommand(first);
        form.addCommand(second);
        form.addCommand(third);
        // With first removed, second moves to the left soft key and third to the right.
        form.removeCommand(first);
        press(form, MIDlet.KEY_INDEX_SOFTLEFT);
        assertSame(second, m_command);
        assertSame(form, m_source);
        press(form, MIDlet.KEY_INDEX_SOFTRIGHT);
        assertSame(third, m_command);
        // The two labels sit at the left and right ends of the footer.
        assertTrue(count(form, 0, footer, 88, 220, 0xFFFFFFFF) > 0);
        assertTrue(count(form, 88, footer, 176, 220, 0xFFFFFFFF) > 0);
        
        form.removeCommand(second);
        form.removeCommand(third);
        // The command is cleared so that a stale value cannot pass the null check.
        m_command = null;
        press(form, MIDlet.KEY_INDEX_SOFTLEFT);
        assertEquals(null, m_command);
        assertEquals(0, count(form, 0, footer, 176, 220, 0xFFFFFFFF));
    }
    
    @Test
    void formDrawsItsTitleAndItemsRowByRow()
    {
        Form form = new Form("Form");
        int header = form.m_headerHeight;
        int row = form.m_rowHeight;
        assertTrue(count(form, 0, 0, 176, header - 1, 0xFFFFFFFF) > 0);
        // An empty form draws no black between the header and the footer band.
        assertEquals(0, count(form, 0, header, 176, 220 - header, 0xFF000000));
        
        // Each item takes one row below the header, in the order it was appended.
        form.append("First");
        assertTrue(count(form, 0, header, 176, header + row, 0xFF000000) > 0);
        assertEquals(0, count(form, 0, header + row, 176, header + 2 * row, 0xFF000000));
        form.append(new StringItem("Label", "Second"));
        assertTrue(count(form, 0, header + row, 176, header + 2 * row, 0xFF000000) > 0);
    }
    
    @Test
    void stringWidthIsTheAdvanceOfDrawString()
    {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Image whole = Image.createImage(176, 20);
        Image parts = Image.createImage(176, 20);
        Graphics g = whole.getGraphics();
        g.setFont(font);
        g.setColor(0);
        g.drawString("Pick a level", 0, 0, 0);
        g = parts.getGraphics();
        g.setFont(font);
        g.setColor(0);
        g.drawString("Pick", 0, 0, 0);
        // Drawing the rest at stringWidth("Pick") must give the same pixels as one call, which
        // proves stringWidth equals the drawn advance.
        g.drawString(" a level", font.stringWidth("Pick"), 0, 0);
        assertArrayEquals(whole.getPixels(), parts.getPixels());
        assertEquals(font.charsWidth("Pick".toCharArray(), 0, 4), font.stringWidth("Pick"));
    }
}
