// Stand-in for the and library's Swing component JFormulaPanel: a line of plain text pieces and formulas ("~SIZE-" before a formula).
package and.swing;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Each piece is shown in turn on one line: a piece that starts with {@code ~SIZE-} is a formula
 * ({@link JFormulaLabel}) drawn at that size, any other piece plain text.
 */
public class JFormulaPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public JFormulaPanel(String... pieces) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setPieces(pieces);
	}

	private void setPieces(String[] pieces) {
		removeAll();
		if (pieces != null) {
			for (String piece : pieces) {
				add(createPiece(piece));
			}
		}
		revalidate();
		repaint();
	}

	/** Replaces the piece at the index (a formula too, with "~SIZE-"); adds pieces up to it if needed. */
	public void updateLabel(int index, String piece) {
		while (getComponentCount() <= index) {
			add(new JLabel(""));
		}
		remove(index);
		add(createPiece(piece), index);
		revalidate();
		repaint();
	}

	private static JLabel createPiece(String piece) {
		if (piece != null && piece.startsWith("~")) {
			int dash = piece.indexOf('-');
			if (dash > 1) {
				try {
					int size = Integer.parseInt(piece.substring(1, dash));
					return new JFormulaLabel(piece.substring(dash + 1), size);
				} catch (NumberFormatException e) {
					// not a size: plain text
				}
			}
		}
		return new JLabel(piece == null ? "" : piece);
	}
}
