/*
 * A dialog that wraps a NuDataPanel for one nature user, with OK, Cancel, Apply and Print buttons.
 * Every constructor funnels into initialize, which builds the data panel and the button row. OK
 * applies the panel's edits unless the dialog is in select mode, sets the isOk flag and closes the
 * dialog. Apply saves without closing. Errors from apply are shown through the shared error
 * handler and leave the dialog open. Callers show the dialog and then read isOk and getNatureUser.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.TaskShell;
import weldalin.common.view.JModalFrame;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 
 * Provides a dialog which let as show and edit new nature user. 
 * 
 *
 */
public class NatureUserDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private NuDataPanel nuDataPanel;

	private JPanel buttonPanel;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private JButton applyButton = null;

	private JButton printButton;

	/**
	 * Set only by the OK command after apply succeeds. Nothing resets it, so a later Cancel does
	 * not clear it.
	 */
	private boolean isok;

	/**
	 * In select mode, OK confirms the choice without calling apply on the data panel.
	 */
	private boolean forSelect;

	/**
	 * Recorded only by the Frame constructors. The Dialog and ownerless constructors leave it
	 * null, so closing falls back to setVisible(false).
	 */
	private Frame frame;

	/**
	 * Creates a modal dialog without an owner window.
	 * @param natureUser the nature user
	 * @param taskShell the parent task shell
	 */
	public NatureUserDlg(NatureUser natureUser, TaskShell taskShell) {
		// The ownerless constructor uses JDialog's default constructor, so modality is set here
		// explicitly.
		setModal(true);
		initialize(natureUser, taskShell);
	}

	/**
	 * Create new dialog;
	 * 
	 * @param owner the parent frame
	 * @param natureUser the edited
	 * @param taskShell the parent client.
	 */
	public NatureUserDlg(Frame owner, NatureUser natureUser, TaskShell taskShell) {
		super(owner, true);
		this.frame = owner;
		initialize(natureUser, taskShell);
	}

	/**
	 * 
	 * @param owner parent frame
	 * @param natureUser the editing nature user
	 * @param taskShell the client
	 * @param modal if true the dialog is modal
	 */
	public NatureUserDlg(Frame owner, NatureUser natureUser, TaskShell taskShell, boolean modal){
		super(owner, modal);
		this.frame = owner;
		initialize(natureUser, taskShell);
	}

	public NatureUserDlg(Dialog parent, NatureUser natureUser, TaskShell taskShell){
		super(parent, true);
		initialize(natureUser, taskShell);
	}

	/**
	 * This method initializes this
	 */
	private void initialize(NatureUser natureUser, TaskShell taskShell) {
		this.nuDataPanel = new NuDataPanel(taskShell, natureUser);
		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new BorderLayout());
		jContentPane.add(nuDataPanel, BorderLayout.CENTER);
		jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		setContentPane(jContentPane);
		// The fixed 800x600 size is set before screenCenter, because centering uses the dialog's
		// current size.
		setSize(800, 600);
		// Closing through the window frame disposes the dialog without touching isok, so it stays
		// false unless OK was pressed earlier.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Данные предприятия");
		Utils.screenCenter(this);
	}

	public void setPos(int pos){
		nuDataPanel.setPos(pos);
	}

	public void setEditable(boolean editable) {
		nuDataPanel.setEditable(editable);
	}

	/**
	 * Relies on okButton already existing; initialize builds it through getButtonPanel.
	 */
	public void setForSelect(boolean select) {
		forSelect = select;
		if (forSelect) {
			okButton.setText("Выбор");
		} else {
			okButton.setText("OK");
		}
	}

	public void addRegion(Region region) {
		nuDataPanel.addRegion(region);
	}



	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		// The four buttons sit in one GridBag row. OK has the only nonzero weightx, so it takes
		// the spare width and, with the EAST anchor, pushes the group to the right edge; ipadx 26
		// makes OK wider.
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.ipadx = 26;
			gridBagConstraints.insets = new Insets(8, 4, 8, 16);
			buttonPanel.add(getOkButton(), gridBagConstraints);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(8, 4, 8, 16);
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			buttonPanel.add(getCancelButton(), gridBagConstraints1);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.insets = new Insets(8, 4, 8, 16);
			buttonPanel.add(getApplyButton(), gridBagConstraints2);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.insets = new Insets(8, 4, 8, 16);
			buttonPanel.add(getPrintButton(), gridBagConstraints3);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Отмена");
			cancelButton.setActionCommand("cancel");
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}

	/**
	 * This method initializes applyButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton();
			applyButton.setText("Принять");
			applyButton.setActionCommand("apply");
			applyButton.addActionListener(this);
		}
		return applyButton;
	}
	
	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setText("Печать");
			printButton.setActionCommand("print");
			printButton.addActionListener(this);
		}
		return printButton;
	}
	
	/**
	 * @return Returns the isok.
	 */
	public boolean isOk() {
		return isok;
	}

	/**
	 * Returns whatever the data panel currently holds, including edits that apply has not saved.
	 */
	public NatureUser getNatureUser() {
		return nuDataPanel.getNatureUser();		
	}

	public void setOwnerId(String id) {
		nuDataPanel.setOwnerId(id);
	}

	public void setOwner(INatureUser ownerNu) {
		nuDataPanel.setOwner(ownerNu);
	}

	/**
	 * Dispatches on the action command set in each button getter.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())) {
			try {
				if (!forSelect) {
					nuDataPanel.apply();
				}
				// Reached only if apply did not throw, so a failed apply leaves isok false and the
				// dialog open.
				isok = true;
				// An owner that is a JModalFrame is closed through closeKlass; otherwise the
				// dialog is only hidden, not disposed.
				if (frame != null && frame instanceof JModalFrame) {
					((JModalFrame)frame).closeKlass();
				}else {
					this.setVisible(false);
				}
			} catch (WeldalinException e1) {
				weldalin.common.view.Utils.getErrorHandler().showError(e1);
			}
		} else if ("cancel".equals(e.getActionCommand())) {
			if (frame != null && frame instanceof JModalFrame) {
				((JModalFrame)frame).closeKlass();
			}
			else {
				this.setVisible(false);
			}
		} else if ("apply".equals(e.getActionCommand())) {
			try {
				nuDataPanel.apply();
			} catch (WeldalinException e1) {
				weldalin.common.view.Utils.getErrorHandler().showError(e1);
			}
		} else if ("print".equals(e.getActionCommand())) {
			// Passes this dialog and the flag true to the data panel's print routine.
			nuDataPanel.printNu(this, true);
		}
	}

	public void setRegEdit(boolean registrationEdit) {
		nuDataPanel.setRegistrationEdit(registrationEdit);
	}
}
