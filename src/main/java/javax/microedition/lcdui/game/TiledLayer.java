package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledLayer extends Layer {
   private int[][] m_cells;
   private int[][] m_pics;
   private int m_cols;
   private int m_rows;
   private int m_tileW;
   private int m_tileH;

   /**
    * Cuts the image into tiles in the same order as Sprite. A cell value n draws tile n-1.
    */
   public TiledLayer(int cols, int rows, Image image, int tileW, int tileH) {
      m_cols = cols;
      m_rows = rows;
      m_tileW = tileW;
      m_tileH = tileH;
      int picW = image.getWidth() / tileW;
      int picH = image.getHeight() / tileH;
      m_pics = new int[picW * picH][tileW * tileH];
      int[] pixels = image.getPixels();
      int k = 0;

      for(int y = 0; y < picH; ++y) {
         for(int x = 0; x < picW; ++x) {
            int j = 0;
            int i = y * tileH * picW * tileW + x * tileW;

            for(int y1 = 0; y1 < tileH; ++y1) {
               for(int x1 = 0; x1 < tileW; ++x1) {
                  m_pics[k][j++] = pixels[i++];
               }

               i += (picW - 1) * tileW;
            }

            ++k;
         }
      }

      // All cells start at 0, which draws nothing.
      m_cells = new int[rows][cols];
   }

   public void setCell(int col, int row, int tileIndex) {
      // The arguments are (col, row) but storage is [row][col]. Both must be in range, or an array
      // index exception is thrown.
      m_cells[row][col] = tileIndex;
   }

   public int getCell(int col, int row) {
      return m_cells[row][col];
   }

   public void paint(Graphics g) {
      for(int y = this.m_y, row = 0; row < this.m_rows; y += this.m_tileH) {
         // 220 and 176 are the display height and width. Rows and tiles that lie wholly off screen
         // are skipped.
         if (y > -this.m_tileH && y < 220) {
            for(int x = this.m_x, col = 0; col < this.m_cols; x += this.m_tileW) {
               if (x > -this.m_tileW && x < 176 && this.m_cells[row][col] > 0) {
                  g.drawPixels(x, y, this.m_tileW, this.m_tileH, this.m_pics[this.m_cells[row][col] - 1], 0);
               }

               ++col;
            }
         }

         ++row;
      }

   }
}
