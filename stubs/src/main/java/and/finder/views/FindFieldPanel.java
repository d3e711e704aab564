// Stand-in for the and library's FindFieldPanel: a small search field that searches a Finder as the text is typed, in one column or in all of them.
package and.finder.views;

import and.finder.FindParams;
import and.finder.Finder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindFieldPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Finder finder;
	private int column = -1;
	private boolean incremental = true;
	private boolean wrapSearch = true;
	private final JTextField findField = new JTextField();
	private final Color normalBackground;

	public FindFieldPanel(Finder finder) {
		super(new BorderLayout());
		this.finder = finder;
		normalBackground = findField.getBackground();
		add(findField, BorderLayout.CENTER);
		findField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		});
		findField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F3) {
					search(false, e.isShiftDown() ? FindParams.BACKWARD : FindParams.FORWARD);
				}
			}
		});
	}

	public Finder getFinder() {
		return finder;
	}

	public void setFinder(Finder finder) {
		this.finder = finder;
	}

	/** Only this column is searched (all columns for a negative one). */
	public void setColumn(int column) {
		this.column = column;
	}

	public int getColumn() {
		return column;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public void setWrapSearch(boolean wrapSearch) {
		this.wrapSearch = wrapSearch;
	}

	public JTextField getFindField() {
		return findField;
	}

	public String getText() {
		return findField.getText();
	}

	/** Puts the text in the field, which searches for it. */
	public void setText(String text) {
		findField.setText(text);
	}

	/** Keys typed in the field reach the listener too. */
	@Override
	public synchronized void addKeyListener(KeyListener l) {
		super.addKeyListener(l);
		findField.addKeyListener(l);
	}

	@Override
	public void requestFocus() {
		findField.requestFocus();
	}

	@Override
	public boolean requestFocusInWindow() {
		return findField.requestFocusInWindow();
	}

	private void changed() {
		if (incremental) {
			search(true, 0);
		}
	}

	private void search(boolean inc, int direction) {
		if (finder == null || findField.getText().length() == 0) {
			findField.setBackground(normalBackground);
			return;
		}
		FindParams p = new FindParams(findField.getText(), direction, FindParams.SCOPE_CURRENT, inc);
		p.setColumn(column);
		p.setWrapSearch(wrapSearch);
		boolean found = inc ? finder.incrementalFind(p) : finder.find(p);
		findField.setBackground(found ? normalBackground : new Color(255, 200, 200));
	}
}
