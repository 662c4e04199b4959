/*
 * Keeps a volume that starts at 100. setLevel stores any value unclamped, setMute sets 0, which
 * isMuted tests, and setSequence does nothing.
 */
package javax.microedition.media.control;

public class ControlImplementation implements ToneControl, VolumeControl {
   private int m_volume = 100;

   public void setSequence(byte[] sequence) {
   }

   public int setLevel(int level) {
      m_volume = level;
      return m_volume;
   }

   public int getLevel() {
      return m_volume;
   }

   public void setMute() {
      m_volume = 0;
   }

   public boolean isMuted() {
      return m_volume == 0;
   }
}
