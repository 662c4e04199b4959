package javax.microedition.lcdui;

/**
 * This interface receives the commands triggered on a Displayable.
 */
public interface CommandListener
{
    
    /**
     * This method is called when a command is triggered.
     * 
     * @param c
     *            - the Command that was triggered.
     * @param d
     *            - the Displayable on which it was triggered.
     */
    public void commandAction(Command c, Displayable d);
}
