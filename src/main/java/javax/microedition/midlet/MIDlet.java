/*
 * Runs a MIDlet as an applet. init loads a skin image and an optional keymap image, and update
 * copies the current Displayable's 176 by 220 pixels into the skin at an offset and draws it. Keys
 * and keymap clicks become MIDlet key codes for that Displayable. Applet start, stop and destroy
 * call startApp, pauseApp and destroyApp(false). Until setDisplayable runs, input is dropped and
 * only the skin is drawn.
 */
package javax.microedition.midlet;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public abstract class MIDlet extends Applet implements KeyListener, MouseListener {
   public static final int WIDTH = 176;
   public static final int HEIGHT = 220;
   /**
    * Indices 1 to 7 pair with APPLET_KEYS, so Enter at index 5 becomes -5. Indices 12 to 21 give
    * the character codes of '0' to '9' and are reached only through keymap values.
    */
   public static final int[] MIDLET_KEYS = new int[]{0, -1, -2, -3, -4, -5, -6, -7, 0, 0, 0, 0, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
   private static final int[] APPLET_KEYS = new int[]{0, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, KeyEvent.VK_F1, KeyEvent.VK_F2};
   public static final int KEY_INDEX_UP = 1;
   public static final int KEY_INDEX_DOWN = 2;
   public static final int KEY_INDEX_FIRE = 5;
   public static final int KEY_INDEX_SOFTLEFT = 6;
   public static final int KEY_INDEX_SOFTRIGHT = 7;
   public static final int[][] FONTS = new int[][]{
      {Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM},
      {Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM},
      {Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL}};
   public static final String[] FONT_FILES = new String[]{"/Font10p.mfd", "/mediumFont.mfd", "/smallFont.mfd"};
   private Displayable m_displayable;
   private int m_screenX;
   private int m_screenY;
   private BufferedImage m_background;
   /**
    * Keymap pixels, row-major with m_keymapWidth per row; the low seven bits of a pixel index
    * MIDLET_KEYS.
    */
   private int[] m_keymap;
   private int m_keymapWidth;
   private int m_keymapHeight;

   protected abstract void startApp();

   protected abstract void pauseApp();

   protected abstract void destroyApp(boolean unconditional);

   /**
    * A failure before the skin is built, such as a missing screen_x that Integer.parseInt rejects,
    * is printed and leaves m_background null, so update draws nothing. The listeners are still
    * added.
    */
   public void init() {
      try {
         m_screenX = Integer.parseInt(this.getParameter("screen_x"));
         m_screenY = Integer.parseInt(this.getParameter("screen_y"));
         String filename = this.getParameter("background_image");
         URL url = new URL(this.getCodeBase(), filename);
         InputStream stream = url.openStream();
         BufferedImage image = ImageIO.read(stream);
         stream.close();
         int width = image.getWidth();
         int height = image.getHeight();
         int[] pixels = new int[width * height];
         image.getRGB(0, 0, width, height, pixels, 0, width);
         m_background = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
         m_background.setRGB(0, 0, width, height, pixels, 0, width);
         String keymap = this.getParameter("keymap_image");
         // Without a keymap its size stays 0, so the bounds test in mousePressed fails for every
         // click and the null array is never read.
         if (keymap != null) {
            url = new URL(this.getCodeBase(), keymap);
            stream = url.openStream();
            image = ImageIO.read(stream);
            stream.close();
            m_keymapWidth = image.getWidth();
            m_keymapHeight = image.getHeight();
            m_keymap = new int[m_keymapWidth * m_keymapHeight];
            image.getRGB(0, 0, m_keymapWidth, m_keymapHeight, m_keymap, 0, m_keymapWidth);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.addKeyListener(this);
      this.addMouseListener(this);
   }

   public static boolean isSoftLeft(int keyCode) {
      return keyCode == MIDLET_KEYS[KEY_INDEX_SOFTLEFT];
   }

   public static boolean isSoftRight(int keyCode) {
      return keyCode == MIDLET_KEYS[KEY_INDEX_SOFTRIGHT];
   }

   public void start() {
      this.startApp();
   }

   public void stop() {
      this.pauseApp();
   }

   public void destroy() {
      this.destroyApp(false);
   }

   public void notifyDestroyed() {
   }

   public void setDisplayable(Displayable displayable) {
      m_displayable = displayable;
      displayable.setMIDlet(this);
      this.paintDisplayable();
   }

   /**
    * The codes in APPLET_KEYS all differ, so one key sends at most one code; F1 sends -6, which
    * isSoftLeft accepts.
    */
   public void keyPressed(KeyEvent e) {
      if (m_displayable != null) {
         int keyCode = e.getKeyCode();

         for(int i = 1; i < APPLET_KEYS.length; ++i) {
            if (keyCode == APPLET_KEYS[i]) {
               m_displayable.handleKeyPressed(MIDLET_KEYS[i]);
            }
         }
      }

   }

   public void keyReleased(KeyEvent e) {
      if (m_displayable != null) {
         int keyCode = e.getKeyCode();

         for(int i = 1; i < APPLET_KEYS.length; ++i) {
            if (keyCode == APPLET_KEYS[i]) {
               m_displayable.keyReleased(MIDLET_KEYS[i]);
            }
         }
      }

   }

   public void keyTyped(KeyEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
      // Taking focus on a click lets the applet receive key events afterwards.
      this.requestFocus();
      if (m_displayable != null) {
         int x = e.getX();
         int y = e.getY();
         // A pixel of 0xFF000005 masks to 5 and sends MIDLET_KEYS[5] = -5, while masked values
         // from 22 to 127 send nothing.
         if (x < m_keymapWidth && y < m_keymapHeight && (m_keymap[y * m_keymapWidth + x] & 127) < MIDLET_KEYS.length) {
            m_displayable.handleKeyPressed(MIDLET_KEYS[m_keymap[y * m_keymapWidth + x] & 127]);
         }
      }

   }

   /**
    * The pressed key is not remembered, so a release always reports code 0.
    */
   public void mouseReleased(MouseEvent e) {
      if (m_displayable != null) {
         m_displayable.keyReleased(0);
      }

   }

   /**
    * paint routes through update, which does not clear first as the default one does, so each
    * repaint draws the whole skin over the old picture.
    */
   public void paint(Graphics g) {
      this.update(g);
   }

   public void update(Graphics g) {
      if (m_background != null) {
         if (m_displayable != null) {
            // getPixels must hold at least 176 * 220 entries, and the rectangle at the screen
            // offset must fit in the skin, or setRGB throws.
            m_background.setRGB(m_screenX, m_screenY, WIDTH, HEIGHT, m_displayable.getDisplayArea().getPixels(), 0, WIDTH);
         }

         g.drawImage(m_background, 0, 0, this);
      }

   }

   public void paintDisplayable() {
      this.repaint();
   }
}
