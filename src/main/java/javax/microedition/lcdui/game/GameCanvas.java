/*
 * Gives a game screen a Graphics on its inherited display area, and a flush that asks the owning
 * MIDlet to repaint, which copies the current displayable's area onto the skin.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
   private boolean m_fullScreen = true;
   private boolean m_suppressKeyEvents = false;

   public GameCanvas(boolean suppressKeyEvents) {
      m_suppressKeyEvents = suppressKeyEvents;
   }

   /**
    * Does nothing until an owning MIDlet is set.
    */
   public void flushGraphics() {
      if (m_ownerMIDlet != null) {
         m_ownerMIDlet.paintDisplayable();
      }
   }

   public void setFullScreenMode(boolean fullScreen) {
      m_fullScreen = fullScreen;
   }

   public Graphics getGraphics() {
      return m_displayArea.getGraphics();
   }
}
