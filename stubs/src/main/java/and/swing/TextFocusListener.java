// Stand-in for the and library's Swing component TextFocusListener: selects a text field's whole text when it gains the focus.
package and.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class TextFocusListener extends FocusAdapter {

	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() instanceof JTextComponent && !e.isTemporary()) {
			final JTextComponent text = (JTextComponent) e.getSource();
			// later, so that a mouse click placing the caret does not undo the selection
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (text.isFocusOwner()) {
						text.selectAll();
					}
				}
			});
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() instanceof JTextComponent && !e.isTemporary()) {
			JTextComponent text = (JTextComponent) e.getSource();
			text.select(0, 0);
		}
	}
}
