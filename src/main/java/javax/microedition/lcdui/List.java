/*
 * Shows a scrollable list of up to MAX_ROWS strings using fields inherited from Screen. redrawAll
 * repaints header and footer, the visible rows, the highlighted selection and a scroll bar when
 * rows overflow. keyPressed moves the selection, adjusting m_scrollY so the selected row stays in
 * view, and on fire passes SELECT_COMMAND to the command listener.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class List extends Screen implements Choice {
	private int m_selected;

	static Command SELECT_COMMAND = new Command("Select", Command.ITEM, 0);

	private static final int MAX_ROWS = 40;

	private String[] m_rows = new String[MAX_ROWS];
	private int m_numRows;

	/**
	 * Does not redraw, and the type argument is ignored.
	 */
	public List(String name, int type) {
		m_title = name;
	}

	public List(String name, int type, String[] rows, Image[] images) {
		// Rows beyond MAX_ROWS are dropped and images are ignored.
		for (int i = 0; i < rows.length; i++) {
			if (i < MAX_ROWS) {
				m_rows[m_numRows++] = rows[i];
			}
		}
		m_title = name;

		redrawAll();
	}

	public int append(String s, Image img) {
		if (m_numRows < MAX_ROWS) {
			m_rows[m_numRows++] = s;
		}

		redrawAll();

		// Returns the index of the last row, which stays at MAX_ROWS - 1 once the list is full.
		return m_numRows - 1;
	}

	public int getSelectedIndex() {
		return m_selected;
	}

	/**
	 * The index is not range-checked.
	 */
	public void setSelectedIndex(int item) {
		m_selected = item;

		redrawAll();
	}

	@Override
	protected void redrawAll() {
		Graphics g = m_displayArea.getGraphics();
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(f);
		// The header and footer share this height, and the scroll area is what remains between
		// them.
		m_headerHeight = f.getHeight() + 3;
		m_scrollHeight = m_height - (m_headerHeight * 2);

		drawHeaderAndFooter(g);

		g.setColor(HEADER_TEXT_COLOR);
		g.fillRect(0, m_headerHeight, m_width, m_scrollHeight);
		Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		m_rowHeight = itemFont.getHeight() + 2;
		g.setFont(itemFont);

		int y = m_headerHeight - m_scrollY;

		// Draw scroll bar
		if ((m_numRows * m_rowHeight) <= m_scrollHeight) {
			g.setClip(0, m_headerHeight, m_width, m_scrollHeight);
		}
		else {
			g.setColor(HEADER_COLOR);
			// The thumb is scaled by scroll area over content height: scrollHeight 200, 20 rows of
			// 15, scrollY 50 gives offset 198 * 50 / 20 / 15 = 33 and length 132.
			g.fillRect(172, m_headerHeight
					+ 1 + (m_scrollHeight -  2)* m_scrollY / m_numRows / m_rowHeight, 3, (m_scrollHeight - 2) * m_scrollHeight
					/ m_numRows / m_rowHeight);
			// Narrows the clip to end before the bar at x 172 so row text cannot cover it.
			g.setClip(0, m_headerHeight, 171, m_scrollHeight);
		}

		for (int row = 0; row < m_numRows; row++) {
			// A row is drawn when any part of it overlaps the scroll area.
			if ((y >= m_headerHeight - m_rowHeight) && (y < m_height - m_headerHeight)) {
				if (row == m_selected) {
					g.setColor(SELECTION_COLOR);
					g.fillRect(0, y, m_width, m_rowHeight);

					g.setColor(SELECTED_TEXT_COLOR);
				}
				else {
					g.setColor(TEXT_COLOR);
				}

				g.drawString(m_rows[row], 2, y + 1, 0);
			}
			y += m_rowHeight;
		}

		g.setClip(0, 0, m_width, m_height);

		if (m_ownerMIDlet != null) m_ownerMIDlet.paintDisplayable();
	}

	@Override
	public void keyPressed(int keyCode) {
		if (keyCode == MIDlet.MIDLET_KEYS[MIDlet.KEY_INDEX_UP]) {
			if (m_selected > 0) {
				m_selected--;
				// m_rowHeight comes from the last redrawAll; scrolling up puts the selected row at
				// the top.
				if ((m_selected * m_rowHeight) < m_scrollY) {
					m_scrollY = (m_selected * m_rowHeight);
				}
				redrawAll();
			}
		}
		else if (keyCode == MIDlet.MIDLET_KEYS[MIDlet.KEY_INDEX_DOWN]) {
			if (m_selected < m_numRows - 1) {
				m_selected++;
				if (((m_selected + 1) * m_rowHeight) > (m_scrollHeight + m_scrollY)) {
					m_scrollY = ((m_selected + 1) * m_rowHeight) - m_scrollHeight;
				}
				redrawAll();
			}
		}
		else if (keyCode == MIDlet.MIDLET_KEYS[MIDlet.KEY_INDEX_FIRE]) {
			// The listener is called without a null check, so one must be set first.
			m_commandListener.commandAction(SELECT_COMMAND, this);
		}
	}
}
