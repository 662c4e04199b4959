/*
 * Holds an ARGB pixel array either filled with opaque white or loaded with ImageIO from a resource
 * resolved against this class. getGraphics wraps the same array, so drawing into the Graphics
 * changes this image, and drawImage reads it through getPixels.
 */
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class Image {
	public final static int DEFAULT_BACKGROUND = 0xffffffff;

	private int[] m_pix;
	private int m_w, m_h;

	public Image(int w, int h) {
		m_pix = new int[w * h];
		m_w = w;
		m_h = h;
		for (int i = 0; i < m_pix.length; i++)
			m_pix[i] = DEFAULT_BACKGROUND;
	}

	public static Image createImage(int w, int h) {
		return new Image(w, h);
	}

	public Image(String filename) {
		try {
			// Use AWT to load the image
			BufferedImage image = ImageIO.read(getClass().getResource(filename));
			m_w = image.getWidth();
			m_h = image.getHeight();
			m_pix = new int[m_w * m_h];
			// Fills m_pix row-major with a scan width of m_w, matching Graphics' indexing.
			image.getRGB(0, 0, m_w, m_h, m_pix, 0, m_w);
		} catch (Exception ex) {
			// Any load failure, including a missing resource, is only printed, leaving pixels null
			// and size zero.
			ex.printStackTrace();
		}
	}

	public static Image createImage(String filename) {
		return new Image(filename);
	}

	public Graphics getGraphics() {
		return new Graphics(m_pix, m_w, m_h);
	}

	public int[] getPixels() {
		return m_pix;
	}

	public int getWidth() {
		return m_w;
	}

	public int getHeight() {
		return m_h;
	}
}
