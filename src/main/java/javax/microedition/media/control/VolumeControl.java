/*
 * Control for reading, setting and muting a playback volume level.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
   int setLevel(int level);

   int getLevel();

   void setMute();

   boolean isMuted();
}
