/*
 * Cuts an image into equal frames of packed pixels and paints the current frame at the layer
 * position with the set transform code. Frames are numbered row by row from the top left, so a 64
 * by 32 image cut into 16 by 16 frames gives frames 0 to 7.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
   public static final int TRANS_NONE = 0;
   public static final int TRANS_ROT90 = 1;
   public static final int TRANS_ROT180 = 2;
   public static final int TRANS_ROT270 = 3;
   public static final int TRANS_MIRROR = 4;
   public static final int TRANS_MIRROR_ROT90 = 5;
   public static final int TRANS_MIRROR_ROT180 = 6;
   public static final int TRANS_MIRROR_ROT270 = 7;
   private int m_frame;
   private int m_w;
   private int m_h;
   private int[][] m_pics;
   private int m_transform = 0;

   public Sprite(Sprite s) {
   }

   public Sprite(Image image) {
   }

   public Sprite(Image image, int w, int h) {
      m_w = w;
      m_h = h;
      int cols = image.getWidth() / w;
      int rows = image.getHeight() / h;
      m_pics = new int[cols * rows][w * h];
      int[] pixels = image.getPixels();
      int k = 0;

      for(int y = 0; y < rows; ++y) {
         for(int x = 0; x < cols; ++x) {
            int j = 0;
            // For frame 5 of that image, which is row 1 and column 1, this gives 1*16*4*16 + 16 =
            // 1040.
            int i = y * h * cols * w + x * w;

            for(int y1 = 0; y1 < h; ++y1) {
               for(int x1 = 0; x1 < w; ++x1) {
                  m_pics[k][j++] = pixels[i++];
               }

               // Skips the other frames on this scanline, 48 pixels in the example, which reaches
               // the frame's next scanline only if the image width is cols * w.
               i += (cols - 1) * w;
            }

            ++k;
         }
      }

   }

   public void setTransform(int transform) {
      m_transform = transform;
   }

   public void setFrame(int frame) {
      m_frame = frame;
   }

   public int getFrame() {
      return m_frame;
   }

   public void paint(Graphics g) {
      g.drawPixels(m_x, m_y, m_w, m_h, m_pics[m_frame], m_transform);
   }
}
