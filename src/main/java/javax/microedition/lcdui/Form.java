package javax.microedition.lcdui;

/**
 * The Form class is a visual component holding Item objects appended
 * onto it. Inherits the CommandListener, list of Commands and the title
 * through Screen.
 */
public class Form extends Screen
{
    
    /**
     * Total maximum number of items in the form.
     */
    private static final int MAX_ITEMS = 20;
    
    /**
     * Array of items.
     */
    private Item             m_items[] = new Item[MAX_ITEMS];
    
    /**
     * Current number of items.
     */
    private int              m_numItems = 0;
    
    /**
     * Constructor for the Form.
     */
    public Form(String title)
    {
        // setTitle triggers redrawAll, but m_ownerMIDlet is still null here, so nothing is painted
        // yet.
        setTitle(title);
    }
    
    /**
     * Form constructor with initial items; items beyond the maximum
     * are ignored.
     */
    public Form(String title, Item [] items)
    {
        setTitle(title);
        for (int i = 0; i < items.length; ++i)
        {
            // Items past the twentieth are skipped; append would drop them anyway.
            if (i < MAX_ITEMS)
            {
                append(items[i]);
            }
        }
    }
    
    /**
     * This method appends an item to the Form. The item is ignored if
     * the Form is full.
     */
    public void append(Item item)
    {
        if (m_numItems < MAX_ITEMS)
        {
        	// When the form is full, the item is dropped without notice.
        	m_items[m_numItems++] = item;
        }
        
        redrawAll();
    }
    
    /**
     * This is a helper method to append a string to the form as a
     * StringItem.
     */
    public void append(String text)
    {
        // The StringItem has a null label, so only the text is shown.
        append(new StringItem(null, text));
    }
    
    /**
     * Redraws the header, footer, background and items on the screen.
     */
    protected void redrawAll()
    {
        Graphics g = m_displayArea.getGraphics();
        Font textFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(textFont);
        
        // Size the header and footer and draw them.
        m_headerHeight = textFont.getHeight() + 3;
        m_scrollHeight = m_height - (m_headerHeight * 2);
        drawHeaderAndFooter(g);
        
        // Clear the content area between header and footer.
        g.setColor(HEADER_TEXT_COLOR);
        g.fillRect(0, m_headerHeight, m_width, m_scrollHeight);
        
        textFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        // Two pixels of spacing between rows of small text.
        m_rowHeight   = textFont.getHeight() + 2;
        
        g.setFont(textFont);
        
        // The beginning of the line on the header.
        int lineY = m_headerHeight - m_scrollY;
        
        // Draw the items row by row, clipped to the content area.
        g.setClip(0, m_headerHeight, m_width, m_scrollHeight);
        g.setColor(TEXT_COLOR);
        for (int i = 0; i < m_numItems; ++i)
        {
            if (m_items[i] instanceof StringItem)
            {
                g.drawString(((StringItem) m_items[i]).getText(), 2, lineY + 1, 0);
            }
            lineY += m_rowHeight;
        }
        
        // Reset the clip to the whole screen.
        g.setClip(0, 0, m_width, m_height);
        
        if (m_ownerMIDlet != null)
        {
        	// Painting only happens once a MIDlet owns this form.
        	m_ownerMIDlet.paintDisplayable();
        }
    }
}
