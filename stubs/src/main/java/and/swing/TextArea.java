// Stand-in for the and library's Swing component TextArea: a JTextArea that wraps words.
package and.swing;

import javax.swing.JTextArea;

public class TextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public TextArea() {
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
	}
}
