// Stand-in for the and library's Swing component TextField: a JTextField that takes any object as its text.
package and.swing;

import javax.swing.JTextField;

public class TextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public TextField() {
		super();
	}

	public TextField(String text) {
		super(text);
	}

	public TextField(int columns) {
		super(columns);
	}

	public TextField(String text, int columns) {
		super(text, columns);
	}
}
