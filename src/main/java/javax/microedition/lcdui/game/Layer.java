package javax.microedition.lcdui.game;

/**
 * Base class of Sprite and TiledLayer: a drawable element at a screen position.
 */
public abstract class Layer {
   protected int m_x;
   protected int m_y;

   public void setPosition(int x, int y) {
      m_x = x;
      m_y = y;
   }
}
