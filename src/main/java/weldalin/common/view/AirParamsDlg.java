/*
 * Shows a modal dialog that edits how many decimal places are used for pollutant emissions and for
 * benzopyrene emissions. The combo boxes start from the static PollutantAir fields. On OK each
 * changed value is written to both of its static fields and saved through the TaskShell. Cancel
 * only hides the dialog.
 */
package weldalin.common.view;

import weldalin.common.TaskShell;
import weldalin.common.air.PollutantAir;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AirParamsDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Used only on OK, to save changed settings.
	 */
	private TaskShell taskShell;
	private JComboBox decimalField;
	private JComboBox decimalBenzField;
	
	public AirParamsDlg(Frame owner, TaskShell taskShell) {
		super(owner, true);
		this.taskShell = taskShell;
		initialize();
	}

	public AirParamsDlg(Dialog owner, TaskShell taskShell) {
		super(owner, true);
		this.taskShell = taskShell;
		initialize();
	}

	private void initialize() {
		this.setTitle("Параметры");
        this.setSize(400, 200);
        this.setLayout(new BorderLayout());

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		add(createCenterPanel(), BorderLayout.CENTER);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		JButton okButton = new JButton("   OK   ");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		JButton cancelButton = new JButton("Отмена");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		panel.add(okButton);
		panel.add(cancelButton);

		add(panel, BorderLayout.SOUTH);

		// Centered on the owner after the size and content are set.
		and.swing.Utils.screenCenter(this, getOwner());
	}
	private Component createCenterPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(8, 16, 2, 2);
		constr.gridy = 0;
		constr.gridx = 0;
		JLabel label = new JLabel("<html>Количество десятичных знаков после запятой<br>в выбросах загрязняющих веществ</html>");
		panel.add(label, constr);
		constr.gridx = 1;
		constr.insets = new Insets(8, 2, 2, 2);
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		// The allowed values are 6 to 11. A current value outside this range is not in the list,
		// so the first entry, 6, stays selected and OK would store it.
		decimalField = new JComboBox(new Integer[] {6,7,8,9,10,11});
		decimalField.setSelectedItem(PollutantAir.EMISSIONY_DECIMAL);
		panel.add(decimalField, constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(8, 16, 2, 2);
		constr.gridy = 1;
		constr.gridx = 0;
		label = new JLabel("<html>Количество десятичных знаков после запятой<br>в выбросах бензапирена</html>");
		panel.add(label, constr);
		constr.gridx = 1;
		constr.insets = new Insets(8, 2, 2, 2);
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		decimalBenzField = new JComboBox(new Integer[] {6,7,8,9,10,11});
		decimalBenzField.setSelectedItem(PollutantAir.BENZ_EMISSIONY_DECIMAL);
		panel.add(decimalBenzField, constr);
		return panel;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("cancel".equals(e.getActionCommand())) {
			setVisible(false);
		} else if ("ok".equals(e.getActionCommand())) {
			Integer dec = (Integer)decimalField.getSelectedItem();
			// Values are written only when they differ from the current setting. The Y and S
			// fields always get the same number.
			if (dec!=null && PollutantAir.EMISSIONY_DECIMAL!=dec.intValue()) {
				PollutantAir.EMISSIONY_DECIMAL = dec;
				PollutantAir.EMISSIONS_DECIMAL = dec;
				// The value is saved under "pollutant_decimal" through the TaskShell.
				taskShell.setProperty("pollutant_decimal", PollutantAir.EMISSIONY_DECIMAL);
			}
			dec = (Integer)decimalBenzField.getSelectedItem();
			if (dec!=null && PollutantAir.BENZ_EMISSIONY_DECIMAL!=dec.intValue()) {
				PollutantAir.BENZ_EMISSIONY_DECIMAL = dec;
				PollutantAir.BENZ_EMISSIONS_DECIMAL = dec;
				// The benzopyrene setting is saved under its own key, "benz_pollutant_decimal".
				taskShell.setProperty("benz_pollutant_decimal", PollutantAir.BENZ_EMISSIONY_DECIMAL);
			}
			// The dialog hides after OK whether or not anything changed.
			setVisible(false);
		}
		
	}

}
