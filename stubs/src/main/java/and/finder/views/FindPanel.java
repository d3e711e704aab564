// Stand-in for the and library's FindPanel: a search bar (text, next, previous, close) over a Finder.
package and.finder.views;

import and.finder.FindParams;
import and.finder.Finder;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Finder finder;
	private boolean incremental;
	private boolean wrapSearch;
	private final JTextField findField = new JTextField(20);
	private final JCheckBox caseBox = new JCheckBox("С учетом регистра");
	private final JLabel messageLabel = new JLabel();

	public FindPanel(Finder finder) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		this.finder = finder;
		JButton close = new JButton("x");
		close.setToolTipText("Закрыть");
		close.addActionListener((ActionEvent e) -> setVisible(false));
		JButton next = new JButton("Далее");
		next.addActionListener((ActionEvent e) -> find(FindParams.FORWARD));
		JButton prev = new JButton("Назад");
		prev.addActionListener((ActionEvent e) -> find(FindParams.BACKWARD));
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
		findField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					find(e.isShiftDown() ? FindParams.BACKWARD : FindParams.FORWARD);
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					setVisible(false);
				}
			}
		});
		messageLabel.setForeground(Color.RED);
		add(close);
		add(new JLabel("Найти:"));
		add(findField);
		add(next);
		add(prev);
		add(caseBox);
		add(messageLabel);
	}

	public Finder getFinder() {
		return finder;
	}

	public void setFinder(Finder finder) {
		this.finder = finder;
	}

	public boolean isIncremental() {
		return incremental;
	}

	/** Each change of the text searches at once. */
	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public boolean isWrapSearch() {
		return wrapSearch;
	}

	public void setWrapSearch(boolean wrapSearch) {
		this.wrapSearch = wrapSearch;
	}

	public JTextField getFindField() {
		return findField;
	}

	private FindParams params(int direction, boolean incremental) {
		FindParams p = new FindParams(findField.getText(), direction, FindParams.SCOPE_CURRENT, incremental,
				caseBox.isSelected(), true);
		p.setWrapSearch(wrapSearch);
		return p;
	}

	private void changed() {
		messageLabel.setText("");
		if (incremental && finder != null && findField.getText().length() > 0) {
			if (!finder.incrementalFind(params(0, true))) {
				messageLabel.setText("Не найдено");
			}
		}
	}

	private void find(int direction) {
		messageLabel.setText("");
		if (finder != null && findField.getText().length() > 0) {
			if (!finder.find(params(direction, false))) {
				messageLabel.setText("Не найдено");
			}
		}
	}

	@Override
	public void requestFocus() {
		findField.requestFocus();
	}

	@Override
	public boolean requestFocusInWindow() {
		return findField.requestFocusInWindow();
	}
}
