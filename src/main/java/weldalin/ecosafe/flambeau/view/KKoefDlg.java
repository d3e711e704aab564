/*
 * Modal dialog with two checkboxes that set the P1 and P2 factors on a clone of the given KFactor.
 * Each checkbox writes its state to the clone as soon as it changes. Выбрать sets ok and hides the
 * dialog; Отмена only hides it. Because the dialog is modal, the caller's setVisible(true) returns
 * after either button, and isOk tells the caller whether to take getKFactor.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.ecosafe.flambeau.KFactor;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KKoefDlg extends JDialog implements ActionListener {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Stays false unless Выбрать is pressed, so isOk separates the two ways out of the dialog.
	 */
	private boolean ok;
	private KFactor kFactor;
	private JCheckBox p1Box;
	private JCheckBox p2Box;

	public KKoefDlg(Frame owner, KFactor kFactor) {
		super(owner, true);
		// Working on a clone keeps checkbox edits off the caller's object; the caller reads them
		// back through getKFactor.
		this.kFactor = kFactor.clone();
		initialize();
		pack();
		Utils.screenCenter(this, owner);
	}

	/**
	 * Returns the edited clone even after Отмена, so callers should check isOk first.
	 */
	public KFactor getKFactor() {
		return kFactor;
	}
	
	private void initialize() {
		setTitle("Факторы влияющие на коэффициент К");

		setSize(500, 400);

		add(createCenterPanel(), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(" Выбрать ");
		okButton.addActionListener(KKoefDlg.this);
		okButton.setActionCommand("ok");
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton(" Отмена ");
		cancelButton.addActionListener(KKoefDlg.this);
		cancelButton.setActionCommand("cancel");
		buttonPanel.add(cancelButton);

		add(buttonPanel, BorderLayout.SOUTH);
	}

	private JPanel createCenterPanel() {
		
		GridBagLayout layout = new GridBagLayout();
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());
		
		int y = 0;
		
		GridBagConstraints constr = new GridBagConstraints(); 
		constr.insets = new Insets(4,4,4,4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("<html>Годовой объем добытого пользователем недр <br>попутного нефтяного газа не превышает 5 млн.куб.метров</html>"), constr);

		// Each checkbox sits in column 1 beside its label in column 0; the long labels use HTML
		// line breaks to wrap.
		constr.gridx = 1;
		panel.add(getP1Box(), constr);
		
		constr.gridx = 0;
		constr.gridy = 1;
		constr.insets = new Insets(4,4,4,4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("<html>Объемное содержание <b>неуглеводородных</b> компонентов<br> в попутном нефтяном газе, добытом на участке недр,<br> превышает 50%</html>"), constr);

		constr.gridx = 1;
		panel.add(getP2Box(), constr);

		// Заполнитель, прижимающий содержимое к верхнему левому углу
		constr = new GridBagConstraints();
		// This filler row spans both columns and takes all the extra space through its weights.
		constr.gridy = 2;
		constr.gridwidth = 2;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);

		return panel;
	}

	/**
	 * Built once; its initial state comes from the clone, so the dialog opens showing the current
	 * factor.
	 */
	private JCheckBox getP1Box() {
		if (p1Box == null) {
			p1Box = new JCheckBox();
			p1Box.setSelected(kFactor.isP1());
			p1Box.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Change events also fire on rollover and press, so the handler sets the flag
					// from the current selection instead of toggling it.
					if (p1Box.isSelected()) {
						kFactor.setP1();
					} else {
						kFactor.resetP1();
					}
				}
			});
		}
		return p1Box;
	}

	private JCheckBox getP2Box() {
		if (p2Box == null) {
			p2Box = new JCheckBox();
			p2Box.setSelected(kFactor.isP2());
			p2Box.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (p2Box.isSelected()) {
						kFactor.setP2();
					} else {
						kFactor.resetP2();
					}
				}
			});
		}
		return p2Box;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both buttons only hide the dialog, which ends the modal wait; the dialog is not disposed
		// here.
		if ("ok".equals(e.getActionCommand())) {
			ok = true;
			setVisible(false);
		} else if ("cancel".equals(e.getActionCommand())) {
			setVisible(false);
		}
	}

	public boolean isOk() {
		return ok;
	}
	
}
