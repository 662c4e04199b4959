package javax.microedition.lcdui;

/**
 * This is a class for command objects on the screen.  Command objects
 * may be added to a Displayable to let the user trigger some action in
 * the application.  Each command has a label, a type and a priority.
 */
public class Command
{
    /**
     * The `Back' command type indicates to the user that this 
     * command causes navigation toward the previous screen.
     */
    public static int BACK = 1;
    
    /**
     * The `Cancel' command type represents negative acknowledgement of
     * a previous user action.
     */
    public static int CANCEL = 2;
    
    /**
     * The `Exit' command type indicates to the user that this 
     * command causes normal exit from the application.
     */
    public static int EXIT = 3;
    
    /**
     * The `Help' command type indicates to the user that this 
     * command causes display of help information.
     */
    public static int HELP = 4;
    
    /**
     * The `Item' typed command is used to add operations that pertain to a
     * particular item on a Screen.
     */
    public static int ITEM = 5;
    
    /**
     * The `OK' command type represents positive acknowledgement of
     * a previous user action.
     */
    public static int OK = 6;
    
    /**
     * The `Screen' typed command is used to add operations that pertain to 
     * the entire Screen.
     */
    public static int SCREEN = 7;
    
    /**
     * The `Stop' command is used to indicate to the user that the current
     * operation should be aborted.
     */
    public static int STOP = 8;
    
    /**
     * The short label for this Command
     */
    private String m_shortLabel;
    
    /**
     * The long label for this Command
     */
    private String m_longLabel;
    
    /**
     * The type of this command.
     */
    private int m_type;
    
    /**
     * The priority of this command in relation to other
     * Command objects.
     */
    private int m_priority;
    
    /**
     * This is a constructor that needs to be called to define the type of
     * command to be added to the Displayable.
     * 
     * @param label
     *            - the String to show on the Displayable.
     * @param type
     *            - the type of the command.
     * @param priority
     *            - how to sort this with respect to other commands (lower is
     *            higher priority).
     */
    public Command(String label, int type, int priority)
    {
        // This constructor leaves the long label null, so getLongLabel returns null for such
        // commands.
        m_shortLabel = label;
        m_type = type;
        // The priority is only stored. Displayable places commands in the order they were added,
        // not by priority.
        m_priority = priority;
    }
    
    /**
     * This is a constructor that needs to be called to define the type of
     * command to be added to the Displayable, using also a long label
     * for the same.
     * 
     * @param shortlabel
     *            - the String to show on the Displayable.
     * @param longlabel
     *            - the long version of the label.
     * @param type
     *            - the type of the command.
     * @param priority
     *            - how to sort this with respect to other commands (lower is
     *            higher priority).
     */
    public Command(String shortlabel, String longlabel, int type, int priority)
    {
        // Both labels are stored as given; either may be null.
        m_longLabel = longlabel;
        m_shortLabel = shortlabel;
        m_type = type;
        m_priority = priority;
    }
    
    /**
     * This method returns the type of the command.
     * 
     * @return the type of this Command.
     */
    public int getCommandType()
    {
        return m_type;
    }
    
    /**
     * This method returns the priority of the command.
     * 
     * @return priority of the command
     */
    public int getPriority()
    {
        return m_priority;
    }
    
    /**
     * This method returns the label of the command.
     * 
     * @return the Command label.
     */
    public String getLabel()
    {
        // This short label is the text drawn on the softkey in the footer.
        return m_shortLabel;
    }
    
    /**
     * This method returns the long label of the command.
     * 
     * @return the Command long label.
     */
    public String getLongLabel()
    {
        // Null when the three-argument constructor was used.
        return m_longLabel;
    }
}
