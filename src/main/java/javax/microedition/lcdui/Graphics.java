/*
 * Rasterises into a caller-supplied, row-major ARGB int array of w by h pixels. The colour and
 * font set by the setters apply to every later draw, and every draw is limited to the current clip
 * rectangle. Text calls walk a string and advance x by the font's character widths, plotting each
 * glyph bitmap from Font in the current colour. drawImage and drawPixels copy opaque source
 * pixels, skip fully transparent ones and blend the rest by source alpha.
 */
package javax.microedition.lcdui;

public class Graphics {
	/**
	 * Pixel index is y * m_w + x; the array is the caller's, so drawing changes the caller's
	 * buffer directly.
	 */
	private int[] m_pix;
	private int m_w, m_h;
	/**
	 * Left and top edges are inclusive, right and bottom exclusive; the constructor starts them at
	 * the whole surface.
	 */
	private int m_clipX1, m_clipY1, m_clipX2, m_clipY2;
	private int m_color;
	private Font m_font;

	public Graphics(int[] pix, int w, int h) {
		m_pix = pix;
		m_w = w;
		m_h = h;

		m_clipX1 = 0;
		m_clipY1 = 0;
		m_clipX2 = w;
		m_clipY2 = h;

		m_font = Font.getDefaultFont();
	}

	/**
	 * Replaces the clip rather than intersecting it; drawing indexes m_pix by clipped coordinates,
	 * so the rectangle must stay inside the surface.
	 */
	public void setClip(int x, int y, int w, int h) {
		m_clipX1 = x;
		m_clipY1 = y;
		m_clipX2 = x + w;
		m_clipY2 = y + h;
	}

	public void setColor(int rgb) {
		// Forces alpha to 0xff, so fills and glyphs always overwrite rather than blend.
		m_color = rgb | 0xff000000;
	}

	public void setColor(int r, int g, int b) {
		// Components are shifted without masking, so each must be 0..255 to stay in its own byte.
		m_color = 0xff000000 | ((r << 16) | (g << 8) | b);
	}

	public void setFont(Font f) {
		m_font = f;
	}

	public Font getFont() {
		return m_font;
	}

	public void fillRect(int x1, int y1, int w, int h) {
		// The row offset advances even for rows rejected by the clip test, keeping pix aligned
		// with y.
		int rowOff = y1 * m_w + x1;
		for (int y = y1; y < y1 + h; y++) {
			int pix = rowOff;
			if ((y >= m_clipY1) && (y < m_clipY2)) {
				for (int x = x1; x < x1 + w; x++) {
					if ((x >= m_clipX1) && (x < m_clipX2)) {
						m_pix[pix] = m_color;
					}
					pix++;
				}
			}
			rowOff += m_w;
		}
	}

	private void drawChar(char ch, int x1, int y1) {
		boolean[] charData = m_font.getCharData(ch);
		// Glyph rows are read with this same reduced width as their stride, while the full font
		// height is drawn.
		int charW = m_font.charWidth(ch) - 1;
		int charH = m_font.getHeight();

		int clipX1 = x1;
		int clipX2 = x1 + charW;
		int clipY1 = y1;
		int clipY2 = y1 + charH;
		// Clip to the clip rectangle
		if (clipX1 < m_clipX1) clipX1 = m_clipX1;
		if (clipX2 > m_clipX2) clipX2 = m_clipX2;
		if (clipY1 < m_clipY1) clipY1 = m_clipY1;
		if (clipY2 > m_clipY2) clipY2 = m_clipY2;

		// Starts the glyph read at the clipped corner: with charW 5 and a clip cutting one row and
		// two columns off, reading begins at 5 * 1 + 2 = 7.
		int charRowOff = charW * (clipY1 - y1) + clipX1 - x1;
		int rowOff = m_w * clipY1 + clipX1;
		for (int y = clipY1; y < clipY2; y++) {
			int charPix = charRowOff;
			int pix = rowOff;
			for (int x = clipX1; x < clipX2; x++) {
				if (charData[charPix]) {
					m_pix[pix] = m_color;
				}
				charPix++;
				pix++;
			}
			charRowOff += charW;
			rowOff += m_w;
		}
	}

	public void drawChar(char ch, int x, int y, int anchor) {
		// Spaces are skipped because they plot nothing, and the anchor is ignored, so x and y are
		// always the glyph's top-left.
		if (ch != ' ')
		drawChar(ch, x, y);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		int curX = x;
		for (int i = offset; i < offset + length; i++) {
			if (data[i] != ' ')
			drawChar(data[i], curX, y);
			// Advances by width plus one, one more pixel per character than drawSubstring.
			curX += (m_font.charWidth(data[i]) + 1);
		}
	}

	public void drawString(String str, int x, int y, int anchor) {
		drawSubstring(str, 0, str.length(), x, y, anchor);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		int curX = x;
		for (int i = offset; i < offset + len; i++) {
			char ch = str.charAt(i);
			if (ch != ' ')
			drawChar(ch, curX, y);
			// The x position still advances past skipped spaces, so they leave a gap.
			curX += m_font.charWidth(ch);
		}
	}

	public void drawImage(Image img, int x1, int y1, int anchor) {
		int[] pix = img.getPixels();
		int w = img.getWidth();
		int h = img.getHeight();
		int clipX1 = x1;
		int clipX2 = x1 + w;
		int clipY1 = y1;
		int clipY2 = y1 + h;
		// Clip to the clip rectangle
		if (clipX1 < m_clipX1) clipX1 = m_clipX1;
		if (clipX2 > m_clipX2) clipX2 = m_clipX2;
		if (clipY1 < m_clipY1) clipY1 = m_clipY1;
		if (clipY2 > m_clipY2) clipY2 = m_clipY2;

		// If the image lies wholly outside the clip, the clipped bounds cross and neither loop
		// runs.
		int imgRowOff = w * (clipY1 - y1) + clipX1 - x1;
		int rowOff = m_w * clipY1 + clipX1;
		for (int y = clipY1; y < clipY2; y++) {
			int imgPix = imgRowOff;
			int destOff = rowOff;
			for (int x = clipX1; x < clipX2; x++) {
				int alpha;
				if ((alpha = (pix[imgPix] & 0xff000000)) == 0xff000000) {
					m_pix[destOff] = pix[imgPix];
				}
				else if (alpha != 0) {
					alpha >>>= 24;
					// Each channel is dest * (255 - a) + src * a, masked to its byte and shifted
					// down 8; for a 128, dest blue 0 and src blue 255 that gives 32640, masked
					// 0x7f00, so 127; the unsigned shift keeps red intact.
					m_pix[destOff] = 0xff000000
							| ((((m_pix[destOff] & 0xff) * (255 - alpha)) + ((pix[imgPix] & 0xff) * alpha) & 0xff00)
							| (((m_pix[destOff] & 0xff00) * (255 - alpha)) + ((pix[imgPix] & 0xff00) * alpha) & 0xff0000)
							| (((m_pix[destOff] & 0xff0000) * (255 - alpha)) + ((pix[imgPix] & 0xff0000) * alpha) & 0xff000000)) >>> 8;
				}
				imgPix++;
				destOff++;
			}
			imgRowOff += w;
			rowOff += m_w;
		}
	}

	public void drawPixels(int x, int y, int w, int h, int[] pix, int t) {
		switch (t) {
		default:
			// Any t other than 1 draws the array unrotated with its top-left at (x, y).
			int rowOff = y * m_w + x;
			int pixOff = 0;
			for (int y1 = y; y1 < y + h; y1++) {
				int destOff = rowOff;
				if ((y1 >= m_clipY1) && (y1 < m_clipY2)) {
					for (int x1 = x; x1 < x + w; x1++) {
						if ((x1 >= m_clipX1) && (x1 < m_clipX2)) {
							int alpha;
							if ((alpha = (pix[pixOff] & 0xff000000)) == 0xff000000) {
								m_pix[destOff] = pix[pixOff];
							}
							else if (alpha != 0){
								alpha >>>= 24;
								m_pix[destOff] = 0xff000000
										| ((((m_pix[destOff] & 0xff) * (255 - alpha)) + ((pix[pixOff] & 0xff) * alpha) & 0xff00)
										| (((m_pix[destOff] & 0xff00) * (255 - alpha)) + ((pix[pixOff] & 0xff00) * alpha) & 0xff0000)
										| (((m_pix[destOff] & 0xff0000) * (255 - alpha)) + ((pix[pixOff] & 0xff0000) * alpha) & 0xff000000)) >>> 8;
							}
						}
						destOff++;
						pixOff++;
					}
				}
				else {
					// A row outside the clip skips a whole source row so pixOff stays at the next
					// row's start.
					pixOff += w;
				}
				rowOff += m_w;
			}
			break;
		case 1:
			// Rotated: source rows become destination columns
			rowOff = y * m_w + x - h;
			// Starts at the first pixel of the last source row; each destination row reads one
			// source column bottom to top, so the block is placed to the left of x, spanning x - h
			// to x - 1.
			pixOff = w * (h - 1);
			for (int y1 = y; y1 < y + w; y1++) {
				int destOff = rowOff;
				if ((y1 >= m_clipY1) && (y1 < m_clipY2)) {
					for (int x1 = x - h; x1 < x - h + h; x1++) {
						if ((x1 >= m_clipX1) && (x1 < m_clipX2)) {
							int alpha;
							if ((alpha = (pix[pixOff] & 0xff000000)) == 0xff000000) {
								m_pix[destOff] = pix[pixOff];
							}
							else if (alpha != 0){
								alpha >>>= 24;
								m_pix[destOff] = 0xff000000
										| ((((m_pix[destOff] & 0xff) * (255 - alpha)) + ((pix[pixOff] & 0xff) * alpha) & 0xff00)
										| (((m_pix[destOff] & 0xff00) * (255 - alpha)) + ((pix[pixOff] & 0xff00) * alpha) & 0xff0000)
										| (((m_pix[destOff] & 0xff0000) * (255 - alpha)) + ((pix[pixOff] & 0xff0000) * alpha) & 0xff000000)) >>> 8;
							}
						}
						destOff++;
						pixOff -= w;
					}
					// After stepping up h rows pixOff is w * h too small; adding it back plus one
					// lands on the next column's bottom pixel, e.g. w 2, h 3: 4, 2, 0, then -2 + 7
					// = 5.
					pixOff += (w * h + 1);
				}
				else {
					pixOff++;
				}
				rowOff += m_w;
			}
			break;
		}
	}

}
