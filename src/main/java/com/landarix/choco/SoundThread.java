package com.landarix.choco;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Background thread that checks every 100 ms for a requested sound and plays one sound at a time.
 */
class SoundThread extends Thread
{
    
    // Array of names of all the sound files.
    private final static String SOUND_FILES[] = 
        { "/correct.amr", "/drop.amr", "/fadein.amr", "/hallelujah.amr", "/push.amr",
        "/select.amr" };
    
    // Array of all the sound formats.
    private final static String SOUND_FORMATS[] = 
        { "audio/amr", "audio/amr", "audio/amr", "audio/amr", "audio/amr", "audio/amr" };
    
    // Integer constants for all the sounds.  Used in the play
    // method to select a sound.
    public final static int SOUND_CORRECT = 0;
    public final static int SOUND_DROP = 1;
    public final static int SOUND_FADEIN = 2;
    public final static int SOUND_HALLELUJAH = 3;
    public final static int SOUND_PUSH = 4;
    public final static int SOUND_SELECT = 5;
    
    // We keep all of the sounds as players all ready to go.
    private Player [] soundEffects;
    
    private volatile boolean keepGoing = true;
    
    /**
     * -1 means no request is pending; lastPlayed stays -1 until a sound has actually started.
     */
    private volatile int toPlay = -1;
    private int       lastPlayed = -1;
    
    public SoundThread()
    {
        // Construct the array of existing sounds.
        soundEffects = new Player[SOUND_FILES.length];
        
        try
        {
        	// An exception ends the whole loop, so every player after a failed one stays null; run
        	// skips null entries.
        	for (int i = 0; i < SOUND_FILES.length; ++i)
            {
                if (SOUND_FILES[i] != null)
                {
                    InputStream soundIS = getClass().getResourceAsStream(SOUND_FILES[i]);
                    soundEffects[i] = Manager.createPlayer(soundIS, SOUND_FORMATS[i]);
                    soundEffects[i].realize();
                    soundEffects[i].prefetch();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void run()
    {
        while (keepGoing)
        {
            // Stop the sound that was last played, start the requested
            // one and remember it as the last played.
            if (toPlay >= 0)
            {
	            try
	            {
	            	if (lastPlayed >= 0)
                    {
	            		// The previous sound is cut off before the new one starts, so two sounds
	            		// never overlap.
	            		soundEffects[lastPlayed].stop();
                    }
	                if (soundEffects[toPlay] != null)
                    {
	                    soundEffects[toPlay].start();
                        lastPlayed = toPlay;
                    }
	            }
	            catch (MediaException e)
	            {
	                e.printStackTrace();
	            }
	            // Cleared even after a MediaException, so a failing sound is not retried on every
	            // pass.
	            toPlay = -1;
            }
            
            try
            {
                // A request waits up to 100 ms; if play is called twice within one interval, only
                // the last index is played.
                sleep(100);
            }
            catch (InterruptedException e)
            {
                
            }
        }
    }
    
    public void play(int sound)
    {
        // Only records the index for run to pick up. It must be one of the SOUND_ constants, 0 to
        // 5.
        toPlay = sound;
    }
    
    public void shutDown()
    {
        keepGoing = false;
    }
}
