/*
 * Only stores title, text, maximum size and constraints from construction; no method here reads
 * them.
 */
package javax.microedition.lcdui;

public class TextBox extends Screen {
	private String m_title;
	private String m_text;
	private int m_maxSize = 100;
	private int m_constraints;

	public TextBox(String title, String text, int maxSize, int constraints) {
		m_title = title;
		m_text = text;
		m_maxSize = maxSize;
		m_constraints = constraints;
	}
}
