// Stand-in for the and library's Swing component LengthKeyListener: refuses typed characters beyond a text field's maximum length.
package and.swing;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

public class LengthKeyListener extends KeyAdapter {

	private final int maxLength;

	public LengthKeyListener(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || !(e.getSource() instanceof JTextComponent)) {
			return;
		}
		JTextComponent text = (JTextComponent) e.getSource();
		int selected = text.getSelectionEnd() - text.getSelectionStart();
		if (text.getDocument().getLength() - selected >= maxLength) {
			e.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
