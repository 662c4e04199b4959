/*
 * Holds a label that subclasses may set directly through the protected field.
 */
package javax.microedition.lcdui;

public class Item {
	protected String m_label;

	public void setLabel(String s) {
		m_label = s;
	}
	
	public String getLabel() {
		return m_label;
	}
}
