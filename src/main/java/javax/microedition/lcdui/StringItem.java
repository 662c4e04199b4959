/*
 * Pairs a label, kept in Item's field, with fixed text; appearance is ignored.
 */
package javax.microedition.lcdui;

public class StringItem extends Item {
	private String m_text;

	public StringItem(String label, String text) {
		m_label = label;
		m_text = text;
	}

	public StringItem(String label, String text, int appearance) {
		m_label = label;
		m_text = text;
	}

	public String getText() {
		return m_text;
	}
}
