/*
 * Modal dialog that edits the nitrogen-oxide data of an F2tpDetails form through an F2tpNoPanel
 * and tells the caller whether the user confirmed. OK asks the panel to save. A
 * NumberFormatException leaves the dialog open with a message. Otherwise ok is set and the dialog
 * is disposed. Cancel clears ok and disposes, and callers read isOk once the modal dialog has
 * closed.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Диалог данных по оксиду азота (с учетом районного коэффициента) формы 2-тп
 */
public class F2tpNoDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private F2tpNoPanel noPanel;
	/**
	 * Becomes true only when OK saves without a number error, and stays false after Cancel or
	 * closing the window.
	 */
	private boolean ok;

	public F2tpNoDlg(Window owner, F2tpDetails f2tp) {
		super(owner, "Оксид азота", ModalityType.APPLICATION_MODAL);
		noPanel = new F2tpNoPanel(f2tp);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(noPanel, BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		setSize(800, 450);
		setLocationRelativeTo(owner);
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// If a value fails to parse, the return below skips setting ok and keeps the
					// dialog open so the user can correct the number.
					noPanel.save();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(F2tpNoDlg.this, "Неверное число: " + ex.getMessage());
					return;
				}
				ok = true;
				dispose();
			}
		});
		JButton cancelButton = new JButton("Отмена");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});
		panel.add(okButton);
		panel.add(cancelButton);
		// Pressing Enter acts as OK, so it goes through the same save and number check.
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	/**
	 * Признак подтверждения изменений
	 */
	public boolean isOk() {
		return ok;
	}
}
