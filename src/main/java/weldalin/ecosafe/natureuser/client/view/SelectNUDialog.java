/*
 * Modal dialog that hosts a SelectNuPane as its content and adds a row with a select button and a
 * cancel button at the pane's south edge. It listens for the pane's "Find" property to enable or
 * disable the select button. After the dialog is hidden, the caller reads isOk and getNatureUser.
 * The select button calls saveFiltr on the pane, and cancel calls cancel on it.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.NatureUser;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectNUDialog extends JDialog implements PropertyChangeListener {
	
    private static final long serialVersionUID = 1L;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton okButton;
    
    /**
     * Which button hid the dialog. It is false until the select button is pressed, and closing the
     * window through its frame leaves the last value unchanged.
     */
    private boolean ok;
    private SelectNuPane selectNUPane;
    
	public SelectNUDialog(Frame parent, SelectNuPane pane) {
		super(parent, true);
		selectNUPane = pane;
        initialize();
	}
	
	public SelectNUDialog(Dialog parent, SelectNuPane pane) {
		super(parent, true);
		selectNUPane = pane;
        initialize();
	}

    private void initialize() {
        setContentPane(getSelectNUPane());
        // Added under the BorderLayout.SOUTH constraint, so the pane's layout must accept that
        // constraint.
        selectNUPane.add(getButtonPanel(), BorderLayout.SOUTH);
        // Registered after getButtonPanel has created okButton, so propertyChange never sees a
        // null button.
        selectNUPane.addPropertyChangeListener("Find", this);
        
        // The buttons only hide the dialog. Disposal happens only when it is closed from the
        // window frame.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Выбор природопользователя");

		this.setSize(650, 650);
        Utils.screenCenter(this);
    }
    
    private JPanel getSelectNUPane() {
    	return selectNUPane;
    }

	private JPanel getButtonPanel() {

		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			// Only the select button's cell takes extra width, and both cells anchor east, so the
			// two buttons sit together at the right edge.
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(4, 4, 4, 10);
			buttonPanel.add(getOkButton(), gridBagConstraints);
			
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new Insets(4, 4, 4, 10);
			buttonPanel.add(getCancelButton(), gridBagConstraints);
		}
		return buttonPanel;
	}

	private Component getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Отмена");
			cancelButton.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent evt) {
		            cancelButtonActionPerformed(evt);
		        }
		    });
		}
		return cancelButton;
	}

	private Component getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("Выбор");
			// Starts disabled and becomes usable only after a "Find" event carrying false.
			okButton.setEnabled(false);
			okButton.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent evt) {
		            okButonActionPerformed(evt);
		        }
		    });
		}
		return okButton;
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		ok = false;
		selectNUPane.cancel();
		setVisible(false);
	}

	private void okButonActionPerformed(ActionEvent evt) {
		ok = true;
		// The pane keeps its filter before the dialog is hidden and the caller resumes.
		selectNUPane.saveFiltr();
		setVisible(false);
	}
	
	public boolean isOk() {
		return ok;
	}
	
	/**
	 * Returns null after cancel, or when the window was closed without pressing select. Otherwise
	 * the value comes from the pane.
	 */
	public NatureUser getNatureUser() {
		if (ok) {
			return selectNUPane.getNatureUser();
		} else {
			return null;
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Find")) {
			// selection is disabled while a search is in progress
			okButton.setEnabled(!((Boolean) evt.getNewValue()).booleanValue());
		}
	}
}
