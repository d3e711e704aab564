/*
 * Modal dialog in which the user types a nature user code. Each key release looks the code up
 * through the controller, shows the found name and enables the choose button only when a user was
 * found. Choosing sets the ok flag and hides the dialog; cancelling or closing leaves the flag
 * false. getNatureUser therefore returns null unless a user was chosen, and callers read it after
 * the modal setVisible(true) returns.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.INatureUser;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.swing.TextField;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SelectNatureUserDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JButton okButton;
	/**
	 * Set only by the choose button and never reset, so it holds only for a single showing.
	 */
	private boolean ok;
	/**
	 * Holds the result of the latest lookup, which may be null.
	 */
	private INatureUser natureUser;

	private JTextField nameField;

	private JTextField codeField;
	
	private NatureUserController controller;
	
	
	public SelectNatureUserDlg(Dialog w, NatureUserController controller) {
		super(w, true);
		this.controller = controller;
		initialize();
	}

	public SelectNatureUserDlg(Frame w, NatureUserController controller) {
		super(w, true);
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		// Closing the window disposes the dialog without setting ok, so the close acts as a
		// cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Выбор предприятия");
		
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints constraints = new GridBagConstraints();
		// Labels go in column 0 and fields in column 1; only the name field in row 1 fills and
		// takes the spare space.
		constraints.insets = new Insets(8, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		centerPanel.add(new JLabel("Код предприятия"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(8, 4, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 1;
		centerPanel.add(getCodeField(), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		centerPanel.add(new JLabel("Наименование предприятия"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 4, 8);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.gridx = 1;
		constraints.weightx = .1;
		constraints.weighty = .1;
		centerPanel.add(getNameField(), constraints);
		
		add(centerPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(getOkButton());
		
		JButton cancelButton = new JButton("Отмена");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		setSize(450, 150);
		// The size is set before centering so that the dialog is centered at its final size.
		Utils.screenCenter(this, getOwner());
	}
	
	
	private JTextField getCodeField() {
		if (codeField == null) {
			codeField = new TextField(12);
			codeField.addKeyListener(new KeyAdapter() {
				// keyReleased fires after the key has changed the text, so the lookup sees the
				// current code.
				public void keyReleased(KeyEvent e) {
					updateNatureUser();
				}
			});
		}
		return codeField;
	}

	private JTextField getNameField() {
		if (nameField == null)  {
			nameField = new TextField();
			nameField.setEditable(false);
		}
		return nameField;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("Выбрать");
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
			// Kept disabled until updateNatureUser finds a user.
			okButton.setEnabled(false);
		}
		return okButton;
	}

	public void actionPerformed(ActionEvent e) {
		if ("cancel".equals(e.getActionCommand())) {
			// Hiding a modal dialog returns control to the caller of setVisible(true).
			setVisible(false);
		} else if ("ok".equals(e.getActionCommand())) {
			ok = true;
			setVisible(false);
		}
	}

	public INatureUser getNatureUser() {
		// A user found by the lookup is still reported as null when the dialog was cancelled.
		if (ok)
			return natureUser;
		return null;
		
	}

	protected void updateNatureUser() {
		// The code is trimmed, and a blank code skips the controller: for example, "  " clears the
		// name, sets the user to null and disables the button.
		String code = codeField.getText().trim();
		if (code.length() > 0) {
			natureUser = controller.findINatureUser(code);
		} else {
			natureUser = null;
		}
		getNameField().setText(natureUser != null ? natureUser.getName() : "");
		getOkButton().setEnabled(natureUser != null);
	}

}
