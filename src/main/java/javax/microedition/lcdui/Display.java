package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * This class passes the Displayable to be shown on to the MIDlet
 * that owns it.
 */

public class Display
{
    
    /**
     * The MIDlet that owns this Display object.
     */
    private MIDlet m_ownerMIDlet;
    
    /**
     * Constructor for the Display. It identifies the MIDlet with the
     * Display object.
     * 
     * @param ownerMIDlet
     *            - the MIDlet that owns this Display.
     */
    public Display(MIDlet ownerMIDlet)
    {
        // Every setCurrent call is forwarded to this MIDlet.
        m_ownerMIDlet = ownerMIDlet;
    }
    
    /**
     * Returns a new Display object for a given MIDlet.
     * 
     * @param midlet
     *            - the MIDlet to get the Display object for.
     * @return - the Display object for a given MIDlet.
     */
    public static Display getDisplay(MIDlet midlet)
    {
        // Each call builds a new Display that holds only the MIDlet reference, so separate calls
        // give distinct objects for the same owner.
        return new Display(midlet);
    }
    
    /**
     * This method sets the current displayable that is to be displayed.
     * 
     * @param nextDisplayable
     *            - the Displayable object to be shown.
     */
    public void setCurrent(Displayable nextDisplayable)
    {
        // Tell your owner to set the current displayable.
        m_ownerMIDlet.setDisplayable(nextDisplayable);
    }
    
    /**
     * Vibration is not supported; this does nothing.
     * 
     * @param duration
     *            - determines the duration of the vibration.
     */
    public void vibrate(int duration)
    {
    }
}
