/*
 * Modal search dialog. An editable combo box lists recent search strings, which are kept as a
 * newline-separated property in the task shell, and a search passes the text to the supplied
 * Finder. The Find button and Enter in the combo editor act only on non-blank text. Either path
 * hides the dialog first, then saves the updated recent list and calls the finder. Escape and
 * Close only hide the dialog without disposing it, so it can be shown again with its history
 * intact.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.TaskShell;

import and.finder.FindParams;
import and.finder.Finder;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class FindDlg extends JDialog
{
	/**
	 * Caps how many existing combo items are scanned when the recent list is rebuilt.
	 */
	private static final int MAX_RECENT = 10;
	private static final String FIND_NU_RECENT = "find_nu_recent";
	private static final long serialVersionUID = 1L;
	private JComboBox findField;
	private Finder finder;
	private JLabel findLabel;
	private JCheckBox caseSensitiveBox;
	private JButton findButton;
	private JPanel centerPanel;
	private JButton closeButton;
	private JPanel buttonPanel;
	private TaskShell shell;
	
	public FindDlg(Frame owner, Finder finder, TaskShell shell)	{
		super(owner);
		initControls(finder, shell);
	}	

	public FindDlg(Dialog owner, Finder finder, TaskShell shell)	{
		super(owner);
		initControls(finder, shell);
	}	

	@Override
	public void requestFocus() {
		super.requestFocus();
		getFindField().requestFocus();
	}

	private void initControls(Finder finder, TaskShell shell) {
		this.setSize(320,200);
		this.setModal(true);
		this.setTitle("Поиск предприятия");
		this.finder = finder;
		// shell must be set before getCenterPanel runs, because building the combo reads the saved
		// list from it.
		this.shell = shell;
		
		add(getCenterPanel(), BorderLayout.CENTER);
		// The button panel is built after the centre panel. The combo's listeners use findButton,
		// and getFindButton reads the combo to set its initial state.
		add(getButtonPanel(), BorderLayout.SOUTH);
		
		Utils.screenCenter(this, getOwner());
	}
	
    private JPanel getButtonPanel() {
	    if (null == buttonPanel) {
	    	buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    	buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		
			buttonPanel.add(getFindButton());
			buttonPanel.add(getCloseButton());
	    }
        
        return buttonPanel;
    }
    
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new GridBagLayout());
			centerPanel.setBorder(BorderFactory.createEtchedBorder());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(8, 8, 4, 8);
			
			centerPanel.add(getFindLabel(), constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 8, 4, 8);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 1;
			
			centerPanel.add(getFindField(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(4, 8, 4, 8);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 2;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			
			caseSensitiveBox = new JCheckBox("С учетом регистра");
			centerPanel.add(caseSensitiveBox, constraints);
		}
		
		return centerPanel;
	}
	
    private JButton getCloseButton() {
	    if (null == closeButton) {
	    	closeButton = new JButton("Закрыть");
	
		    closeButton.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	setVisible(false);
		        }
		    });
		}
	
		return closeButton;
    }
	
	private JButton getFindButton() {
	    if (null == findButton) {
	    	findButton = new JButton("Поиск");
	
		    findButton.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		        	setVisible(false);
		        	find();
		        }
		    });
		    
		    // Initial state follows the combo. With saved entries the first one is selected and
		    // the button starts enabled; with none it starts disabled.
		    findButton.setEnabled(getFindField().getSelectedItem() != null && getFindField().getSelectedItem().toString().trim().length() > 0);
		}
	
		return findButton;
	}
	
	private JComboBox getFindField() {
		if (findField == null) {
			findField = new JComboBox();
			findField.setEditable(true);
			String value = (String)shell.getProperty(FIND_NU_RECENT);
			if (value != null && value.length() > 0) {
				// Each line of the stored property becomes one item in stored order, newest first,
				// matching the order find writes.
				StringTokenizer st = new StringTokenizer(value, "\n");
				while (st.hasMoreTokens()) {
					findField.addItem(st.nextToken());
				}
			}
			
			findField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					findButton.setEnabled(findField.getSelectedItem() != null && findField.getSelectedItem().toString().trim().length() > 0);
				}	
			});
			
			// The editor's text is checked on each key, so the button state and Enter follow what
			// is typed rather than only the committed selection.
			findField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					findButton.setEnabled(((JTextComponent)e.getSource()).getText().trim().length() > 0);
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER && findButton.isEnabled()) {
						setVisible(false);
						// Passes the editor's text directly rather than the combo's selected item.
						find(((JTextComponent)e.getSource()).getText());
					}
					else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						setVisible(false);
					}
				}
			});
		}
		
		return findField;
	}

	private JLabel getFindLabel() {
		if (findLabel == null) {
			findLabel = new JLabel("Текст для поиска");
			findLabel.setFont(getFont());
		}
		
		return findLabel;
	}

	public void setFinder(Finder finder) {
		this.finder = finder;
	}

	public Finder getFinder() {
		return finder;
	}

	private void find() {
		if (findField.getSelectedItem() != null && findField.getSelectedItem().toString().trim().length() > 0)	{
			String value = findField.getSelectedItem().toString().trim();
			find(value);
		}
	}

	/**
	 * Blank values are ignored. The value goes first in the saved list, followed by trimmed
	 * non-empty combo items from the top, scanning at most MAX_RECENT of them and appending none
	 * once an item equals the value. For example, value "d" with items a, b, c saves "d\na\nb\nc"
	 * and inserts "d" at the top, while value "b" saves "b\na" and leaves the combo unchanged.
	 */
	private void find(String value) {
		if (value != null && value.trim().length() > 0) {
			String recent = value;
			boolean exists = false;
			// build the recent-search list (newline separated), newest first
			for (int i = 0; i<findField.getItemCount() && i < MAX_RECENT; i++) {
				String s = ((String)findField.getItemAt(i)).trim();
				if (s.equals(value))
					exists = true;
				if (s.length() > 0 && !exists)
					recent += "\n" + s;
			}	
			if (!exists)
				findField.insertItemAt(value, 0);
			
			shell.setProperty(FIND_NU_RECENT, recent);
			// Case sensitivity is taken from the check box at the moment of the search; the other
			// arguments are fixed.
			finder.find(new FindParams(value, 0, 0, false, caseSensitiveBox.isSelected(), true));
		}
	}
}
