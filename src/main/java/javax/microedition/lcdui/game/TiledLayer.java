/*
 * Keeps a grid of tile numbers and paints it from the layer position, one tile per cell, cutting
 * the tiles from one image in the same row-major order as Sprite frames. A cell holds a 1-based
 * tile number and 0 means empty, so a new layer paints nothing until setCell fills cells.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TiledLayer extends Layer {
   private int[][] m_cells;
   private int[][] m_pics;
   private int m_cols;
   private int m_rows;
   private int m_tileW;
   private int m_tileH;

   public TiledLayer(int cols, int rows, Image image, int tileW, int tileH) {
      m_cols = cols;
      m_rows = rows;
      m_tileW = tileW;
      m_tileH = tileH;
      int picCols = image.getWidth() / tileW;
      int picRows = image.getHeight() / tileH;
      m_pics = new int[picCols * picRows][tileW * tileH];
      int[] pixels = image.getPixels();
      int k = 0;

      for(int y = 0; y < picRows; ++y) {
         for(int x = 0; x < picCols; ++x) {
            int j = 0;
            int i = y * tileH * picCols * tileW + x * tileW;

            for(int y1 = 0; y1 < tileH; ++y1) {
               for(int x1 = 0; x1 < tileW; ++x1) {
                  m_pics[k][j++] = pixels[i++];
               }

               i += (picCols - 1) * tileW;
            }

            ++k;
         }
      }

      m_cells = new int[rows][cols];
   }

   /**
    * The grid is indexed row first, and a col or row outside the constructor's counts throws.
    */
   public void setCell(int col, int row, int tileIndex) {
      m_cells[row][col] = tileIndex;
   }

   public int getCell(int col, int row) {
      return m_cells[row][col];
   }

   public void paint(Graphics g) {
      for(int y = m_y, row = 0; row < m_rows; y += m_tileH) {
         // Rows and tiles that lie wholly off screen are skipped.
         if (y > -m_tileH && y < MIDlet.HEIGHT) {
            for(int x = m_x, col = 0; col < m_cols; x += m_tileW) {
               // With tileW 16, a tile at x = -15 still shows one column and is drawn, while one
               // at x = -16 is skipped; a cell value of 3 draws m_pics[2], and negative values
               // draw nothing.
               if (x > -m_tileW && x < MIDlet.WIDTH && m_cells[row][col] > 0) {
                  g.drawPixels(x, y, m_tileW, m_tileH, m_pics[m_cells[row][col] - 1], 0);
               }

               ++col;
            }
         }

         ++row;
      }

   }
}
