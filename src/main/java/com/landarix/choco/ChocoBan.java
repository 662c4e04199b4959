package com.landarix.choco;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry class for ChocoBan.
 * 
 * The game itself is coded in the accompanying ChocoCanvas class.
 * This class is responsible for creating the ChocoCanvas instance,
 * initializing it, and starting, pausing and stopping the MIDlet.
 * 
 * @see ChocoCanvas
 */
public class ChocoBan extends MIDlet
{
    
    /**
     * Distinguishes the first startApp call from a later resume, so the canvas is only created
     * once.
     */
    private boolean midletPaused = false;
    
    private ChocoCanvas m_canvas;
    
    /**
     * Allocates and initializes the main ChocoCanvas.
     */
    private void initialize()
    {
        m_canvas = new ChocoCanvas(this);
        m_canvas.initialize();
    }
    
    /**
     * API method for starting the MIDlet.
     */
    public void startMIDlet()
    {
        m_canvas.startUp();
        
        // Make the ChocoCanvas instance this MIDlet's current
        // Displayable.
        Display.getDisplay(this).setCurrent(m_canvas);
    }
    
    /**
     * API method for resuming the MIDlet after it has been paused.
     * Just starts the canvas up again without changing the current
     * Displayable.
     */
    public void resumeMIDlet() 
    {
        m_canvas.startUp();
    }
    
    /**
     * API method for exiting the MIDlet.
     */
    public void exitMIDlet()
    {
        // Shut the canvas down and notify the app manager that
        // we're done.
        m_canvas.shutDown();
        this.destroyApp(true);
        this.notifyDestroyed();
    }
    
    /**
     * Start the MIDlet, or resume it if it has been paused.
     */
    public void startApp()
    {
        // startApp runs both at launch and after every pauseApp; only the first call creates and
        // initializes a new canvas, later ones restart the existing one.
        if (midletPaused)
        {
            
            resumeMIDlet();
        }
        else
        {
            initialize();
            startMIDlet();
        }
        
        // Cleared after either branch, so the next pauseApp and startApp pair takes the resume
        // path again.
        midletPaused = false;
    }
    
    /**
     * Pause the MIDlet.
     */
    public void pauseApp()
    {
        midletPaused = true;
        // Relies on startApp having already created m_canvas.
        m_canvas.shutDown();
    }
    
    /**
     * Destroy method for the entire MIDlet.  Does nothing; called from
     * exitMIDlet.
     * 
     * @param param
     *            True if destroy is unconditional.
     */
    public void destroyApp(boolean param)
    {
    }
}
