// Stand-in for the and library's Swing component JCellComboBox: a combo box for a table cell whose list may be wider than the cell.
package and.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class JCellComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;

	private int popupWidth;

	/** @param popupWidth the least width of the drop-down list */
	public JCellComboBox(int popupWidth) {
		super();
		this.popupWidth = popupWidth;
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				widenPopup();
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	private void widenPopup() {
		Object child = getAccessibleContext().getAccessibleChild(0);
		if (child instanceof BasicComboPopup) {
			BasicComboPopup popup = (BasicComboPopup) child;
			int width = Math.max(popupWidth, getWidth());
			Dimension d = popup.getPreferredSize();
			popup.setPreferredSize(new Dimension(width, d.height));
			popup.setPopupSize(width, d.height);
		}
	}
}
