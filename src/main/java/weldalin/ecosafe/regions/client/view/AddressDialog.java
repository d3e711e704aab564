/*
 * Wraps an AddressPane in a modal dialog with OK and Cancel buttons and reports through isOk
 * whether the user confirmed. OK first pushes the edited widgets into the pane's working address
 * via apply, then sets the flag and hides the dialog; Cancel only hides it and never calls apply.
 * Callers show the dialog and, once it returns, read isOk and getAddress; setAddress lets one
 * instance be reused for another address.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.qualifiers.region.RegionController;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AddressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AddressPane addressPane;
	private JPanel buttonPanel;
	private JButton okButton;

	private boolean ok;
	private JButton cancelButton;

	public AddressDialog(Frame owner, RegionController regionController, Address address) {
		// Modal, so a caller's setVisible(true) returns only after OK, Cancel or a window close
		// hides the dialog, and isOk is ready to read then.
		super(owner, true);
		initialize(regionController, address);
	}

	public AddressDialog(Dialog owner, RegionController regionController, Address address) {
		super(owner, true);
		initialize(regionController, address);
	}

	private void initialize(RegionController regionController, Address address) {
		setLayout(new BorderLayout());

		addressPane = new AddressPane(regionController, address);
		// The pane is built first so its preset size (480 by 300) is known; 40 pixels are added
		// for the button row, giving 480 by 340.
		setSize(addressPane.getWidth(), addressPane.getHeight() + 40);

		add(addressPane, BorderLayout.CENTER);
		add(getButtonPane(), BorderLayout.SOUTH);

		Utils.screenCenter(this);
	}

	private JPanel getButtonPane() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getOkButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	private Component getOkButton() {
		if (okButton == null) {
			okButton = new JButton("   OK   ");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// apply runs before hiding so getAddress returns the edited values; ok is set
					// only on this path.
					addressPane.apply();
					ok = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * True only after OK since construction or the last setAddress; Cancel and a window close
	 * leave it false.
	 */
	public boolean isOk() {
		return ok;
	}

	/**
	 * Errors are shown to the user here instead of being thrown, so callers get no exception. ok
	 * is reset, so a previous OK does not carry over to a cancel or close of the reused dialog.
	 */
	public void setAddress(Address address) {
		ok = false;
		try {
			addressPane.setAddress(address);
		} catch (WeldalinException e) {
			addressPane.showError(e);
		}
	}

	/**
	 * Returns the pane's working copy, which the pane's own edit listeners may already have
	 * updated even when the dialog was cancelled.
	 */
	public Address getAddress() {
		return addressPane.getAddress();
	}
}
