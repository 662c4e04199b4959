package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * This is the base class for a Displayable object that can contain other
 * graphical components. All objects maintain a title and can have a set of
 * commands associated with them.
 */
public class Displayable
{
    
    /**
     * Internal variable for tracking whether or not shown.
     */
    private boolean           m_isShown                   = false;
    
    /**
     * Command listener object.
     */
    protected CommandListener m_commandListener;
    
    /**
     * Color constants.
     */
    
    protected final int       HEADER_COLOR                = 0xFF0000FF;
    protected final int       TEXT_COLOR                  = 0xFF000000;
    protected final int       HEADER_TEXT_COLOR           = 0xFFFFFFFF;
    protected final int       SELECTION_COLOR             = 0xFF5050FF;
    protected final int       SELECTED_TEXT_COLOR         = 0xFFFFFFFF;
    
    /**
     * Maximum number of commands.
     */
    private final int         MAX_COMMANDS                = 3;
    /**
     * Command set.
     */
    protected Command         m_commands[]                = new Command[MAX_COMMANDS];
    
    /**
     * Title of the screen.
     */
    protected String          m_title;
    
    /**
     * Bounds on the displayable area.
     */
    protected static int      m_width                     = 176, m_height = 220;
    
    /**
     * Off-screen image the size of the screen on which to be drawn.
     */
    protected Image           m_displayArea               = Image
                                                                  .createImage(
                                                                          m_width,
                                                                          m_height);
    
    /**
     * The MIDlet that owns this Displayable object.
     */
    protected MIDlet          m_ownerMIDlet;
    
    /**
     * Header and footer parameters all screen objects will have.
     */
    protected int             m_headerHeight;
    protected int             m_scrollHeight;
    /**
     * Scrollable row variables.
     */
    protected int             m_rowHeight;
    protected int             m_scrollY;
    
    /**
     * Sets the MIDlet that owns the Displayable.
     * 
     * @param midlet
     *            - the owning MIDlet.
     */
    public void setMIDlet(MIDlet midlet)
    {
        m_ownerMIDlet = midlet;
    }
    
    /**
     * This method adds a command to the Displayable.
     * 
     * @param command
     *            - the Command object to be added.
     */
    public void addCommand(Command command)
    {
        // Put the new command in the first free slot; it is dropped
        // if all slots are taken.
        int index;
        // The empty loop stops at the first free slot. It reaches MAX_COMMANDS when all three
        // slots are used, and the command is then dropped without notice. Adding the same command
        // twice takes two slots.
        for (index = 0; index < MAX_COMMANDS && m_commands[index] != null; index++)
        {
        }
        if (index < MAX_COMMANDS)
        {
        	m_commands[index] = command;
        }
        
        // Redraws even when the command was dropped.
        redrawAll();
    }
    
    /**
     * This method removes a command from the Displayable and moves the
     * following commands up.
     * 
     * @param rc
     *            - the Command object to be removed.
     */
    public void removeCommand(Command rc)
    {
        int found = -1;
        for (int i = 0; i < MAX_COMMANDS; ++i)
        {
            // If the same command sits in more than one slot, found ends at the last one, so only
            // that copy is removed.
            if (m_commands[i] == rc)
            {
                found = i;
            }
        }
        
        if (found >= 0)
        {
            // Shifting left keeps the commands packed from slot 0. Slot 0 is the left softkey and
            // slot 1 the right, for both drawing and key handling. For example, removing A from
            // [A, B, C] gives [B, C, null].
            for (int i = found; i < MAX_COMMANDS - 1; ++i)
            {
                m_commands[i] = m_commands[i+1];
            }
            
            m_commands[MAX_COMMANDS-1] = null;
        }
        
        redrawAll();
    }
    
    /**
     * This method sets the CommandListener for the Displayable.
     * 
     * @param commandListener
     *            - the CommandListener to be set.
     */
    public void setCommandListener(CommandListener commandListener)
    {
        m_commandListener = commandListener;
    }
    
    /**
     * This method returns the title of the Displayable.
     * 
     * @return the title.
     */
    public String getTitle()
    {
        return m_title;
    }
    
    /**
     * This method sets the title for the Displayable and redraws the
     * screen.
     * 
     * @param title
     *            - String representing the title of the Displayable.
     */
    public void setTitle(String title)
    {
        m_title = title;
        
        redrawAll();
    }
    
    /**
     * This method returns the width of the visible area in pixels.
     * 
     * @return The width of the visible area in pixels.
     */
    public int getWidth()
    {
        return m_width;
    }
    
    /**
     * This method returns the height of the visible area in pixels.
     * 
     * @return The height of the visible area in pixels.
     */
    public int getHeight()
    {
        return m_height;
    }
    
    /**
     * This method returns a boolean indicating whether or not Displayable is
     * visible.
     * 
     * @return True if the object is shown, False if the Displayable object is
     *         not shown.
     */
    public boolean isShown()
    {
        return m_isShown;
    }
    
    /**
     * This method returns the off-screen image the Displayable is drawn on.
     * 
     * @return m_displayArea
     */
    public Image getDisplayArea()
    {
        return m_displayArea;
    }
    
    /**
     * Key handlers for subclasses to override. They do nothing by default.
     */
    public void keyPressed(int keyCode)
    {
        
    }
    
    public void keyReleased(int keyCode)
    {
        
    }
    
    /**
     * Handles a key press. Softkeys trigger the first or second command
     * when a command listener is set; other keys go to keyPressed.
     */
    public void handleKeyPressed(int keyCode)
    {
        // Softkeys are consumed only while a listener is set; otherwise they reach keyPressed like
        // any other key. A softkey over an empty slot does nothing.
        if (m_commandListener != null && (MIDlet.isSoftLeft(keyCode) || MIDlet.isSoftRight(keyCode)))
        {
            // Only slots 0 and 1 can be triggered, so a third command is never reachable from a
            // key.
            if (MIDlet.isSoftLeft(keyCode) && m_commands[0] != null)
            {
                m_commandListener.commandAction(m_commands[0], this);
            }
            else if (MIDlet.isSoftRight(keyCode) && m_commands[1] != null)
            {
                m_commandListener.commandAction(m_commands[1], this);
            }
        }
        else
        {
            keyPressed(keyCode);
        }
        
    }
    
    /**
     * Redraws the entire screen. Does nothing by default.
     */
    protected void redrawAll()
    {
        
    }
    
    protected void drawHeaderAndFooter(Graphics g)
    {
        g.setColor(HEADER_COLOR);
        // Both bars are one row shorter than m_headerHeight so the dividers below can take that
        // row. With a header height of 14, the header fills rows 0 to 12 with its divider on row
        // 13, and the footer divider sits on row 206 with fill from 207 to 219.
        g.fillRect(0, 0, m_width, m_headerHeight - 1);
        g.fillRect(0, m_height - m_headerHeight + 1, m_width, m_headerHeight - 1);
        
        g.setColor(HEADER_TEXT_COLOR);
        // Centres the title. m_title must be non-null here, because stringWidth calls length on
        // it.
        int titleX = (m_width - g.getFont().stringWidth(m_title)) / 2;
        g.drawString(m_title, titleX, 1, 0);
        if (m_commands[0] != null)
        {
            g.drawString(m_commands[0].getLabel(), 1, m_height - m_headerHeight + 2,
                    0);
            // The right label is only drawn when a left one exists, which the packed command array
            // guarantees.
            if (m_commands[1] != null)
            {
                // Right-aligns the label flush with the 176-pixel screen edge.
                int softRightX = m_width - g.getFont().stringWidth(m_commands[1].getLabel());
                g.drawString(m_commands[1].getLabel(), softRightX, m_height - m_headerHeight + 2,
                        0);
            }
        }
        
        g.setColor(TEXT_COLOR);
        // Draw the dividers below the header and above the footer.
        g.fillRect(0, m_headerHeight - 1, m_width, 1);
        g.fillRect(0, m_height - m_headerHeight, m_width, 1);
        
    }
}
