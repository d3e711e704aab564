/*
 * Modal dialog for changing a nature user's code. It shows the current id read-only next to an
 * editable copy and re-validates the copy on every key release. Save is enabled only when the
 * trimmed code differs from the old one, is at least 8 characters long, is not already in use
 * according to the controller, and does not consist only of zeros and spaces. Save just records ok
 * and hides the dialog. Because the dialog is modal, the caller's setVisible(true) then returns
 * and the caller can read isOk and getNewCode.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.NatureUser;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.swing.DefaultErrorHandler;
import and.swing.NumericFieldListener;
import and.swing.TextField;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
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

public class EditCodeDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	private NatureUserController controller;
	private NatureUser natureUser;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * Set only by Save; it stays false after Cancel or after the window is closed.
	 */
	protected boolean ok;
	private JPanel clientPanel;
	private JTextField newCodeField;
	private JLabel nameLabel;
	private JLabel errorLabel;

	public EditCodeDlg(Frame owner, NatureUserController controller, NatureUser natureUser) {
		super(owner, true);
		initialize(controller, natureUser);
	}

	public EditCodeDlg(Dialog owner, NatureUserController controller, NatureUser natureUser) {
		super(owner, true);
		initialize(controller, natureUser);
	}

	/**
	 * Controller and user must be assigned before getClientPanel runs, because building the panel
	 * reads natureUser.getId().
	 */
	private void initialize(NatureUserController controller, NatureUser natureUser) {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Изменение кода");
		this.controller = controller;		
		this.natureUser = natureUser;		
		setSize(300, 200);
		Utils.screenCenter(this);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getClientPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel getButtonPanel() {
	    if (null == buttonPanel) {
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
	
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
	    }
	    
	    return buttonPanel;
	}
	    
	private JButton getCancelButton() {
	    if (null == cancelButton) {
		cancelButton = new JButton("Отмена");
	
		cancelButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	// Cancel disposes the dialog outright and leaves ok false.
		    	setVisible(false);
		    	dispose();
		    }
		});
	    }
	
	    return cancelButton;
	}
	
	private JButton getOkButton() {
	    if (null == okButton) {
		okButton = new JButton("Сохранить");
		// Starts disabled because the new-code field is pre-filled with the old code, and only
		// validNewCode can enable it.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	try {
		    		ok = true;
					// The dialog is hidden but not disposed, so getNewCode can still read the
					// field after the modal show returns.
					setVisible(false);
		    	} catch(Exception ex) {
		    		DefaultErrorHandler.getInstance().showError(ex.getMessage());
		    	}
		    }
		});
	    }
	        
	    return okButton;
	}

	private JPanel getClientPanel() {
		if (clientPanel == null) {
			clientPanel = new JPanel(new GridBagLayout());
			clientPanel.setBorder(BorderFactory.createEtchedBorder());
			
			JLabel label = new JLabel("Старый код");
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8,8,4,8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			clientPanel.add(label, constraints);
			
			JTextField oldCodeField = new TextField(natureUser.getId());
			oldCodeField.setEditable(false);
			constraints = new GridBagConstraints(); 
			constraints.insets = new Insets(8,8,4,8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1; 
			constraints.weightx = .1;
			clientPanel.add(oldCodeField, constraints);

			JLabel newLabel = new JLabel("Новый код");
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4,8,4,8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			clientPanel.add(newLabel, constraints);
			
			newCodeField = new TextField(natureUser.getId());
			// Validation runs on key release, when the typed character is already in the field, so
			// it checks the current content.
			newCodeField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					validNewCode();
				}
			});
			newCodeField.addKeyListener(new NumericFieldListener(4));
			constraints = new GridBagConstraints(); 
			constraints.insets = new Insets(4,8,4,8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1; 
			constraints.gridy = 1; 
			constraints.weightx = .1;
			clientPanel.add(newCodeField, constraints);
			
			nameLabel = new JLabel();
			constraints = new GridBagConstraints(); 
			constraints.insets = new Insets(4,8,4,8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 2;
			constraints.gridwidth = 2;
			clientPanel.add(nameLabel, constraints);
			
			errorLabel = new JLabel();
			errorLabel.setHorizontalAlignment(JLabel.CENTER);
			errorLabel.setForeground(Color.red);
			constraints = new GridBagConstraints(); 
			constraints.insets = new Insets(4,8,4,8);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 3;
			constraints.gridwidth = 2;
			constraints.weighty = .1;
			constraints.weightx = .1;
			clientPanel.add(errorLabel, constraints);
		}
		
		return clientPanel;
	}

	/**
	 * True when every character is a space or '0'. For example, "0000 000" gives true and
	 * "00000010" gives false. An empty string also gives true, but validNewCode calls this only
	 * for codes of 8 or more characters.
	 */
	protected boolean isZero(String code) {
		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) != ' ' && code.charAt(i) != '0')
				return false;
		}
				
		return true;
	}

	/**
	 * Checks run in a fixed order and the first failing one sets the message: unchanged code,
	 * length under 8, existing code (its owner's name is shown), then all-zero code. For example,
	 * "00000000" is 8 characters long and, if no user has it, fails only the zero test. An
	 * existing code is reported as taken before the zero test is reached.
	 */
	protected void validNewCode() {
		String oldCode = natureUser.getId();
		String newCode = newCodeField.getText().trim();
		// An unchanged code is not treated as an error, so messages are cleared and Save stays
		// off.
		if (oldCode.equals(newCode)) {
			nameLabel.setText("");
			errorLabel.setText("");
			okButton.setEnabled(false);
		} else {
			if (newCode.length() < 8) {
				nameLabel.setText("");
				errorLabel.setText("Код должен быть не менее 8 символов");
				okButton.setEnabled(false);
			} else {
				// Looks up the candidate through the controller on each keystroke that passes the
				// length check.
				NatureUser nu = controller.findNatureUser(newCode);
				if (nu != null) {
					nameLabel.setText(nu.getName());
					errorLabel.setText("Такой код существует");
					okButton.setEnabled(false);
				} else if (isZero(newCode)) {
					nameLabel.setText("");
					errorLabel.setText("Неверный код");
					okButton.setEnabled(false);
				} else {
					nameLabel.setText("");
					errorLabel.setText("");
					okButton.setEnabled(true);
				}
			}				
		}
	}

	public boolean isOk() { return ok;	}
	/**
	 * Trimmed the same way as in validNewCode, so the returned code is the one that was checked.
	 */
	public String getNewCode() { return newCodeField.getText().trim(); }
}
