// Stand-in for the and library's Swing component LimitLengthField: a text field that holds at most a given number of characters.
package and.swing;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class LimitLengthField extends JTextField {

	private static final long serialVersionUID = 1L;

	private int maxLength;

	public LimitLengthField(int maxLength) {
		super();
		this.maxLength = maxLength;
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
					throws BadLocationException {
				replace(fb, offset, 0, string, attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				if (text == null) {
					text = "";
				}
				int room = LimitLengthField.this.maxLength - (fb.getDocument().getLength() - length);
				if (room < 0) {
					room = 0;
				}
				if (text.length() > room) {
					text = text.substring(0, room);
				}
				fb.replace(offset, length, text, attrs);
			}
		});
	}
}
