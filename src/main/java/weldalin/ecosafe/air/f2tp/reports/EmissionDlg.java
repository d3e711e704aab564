/*
 * Modal dialog that asks for an emission threshold in tonnes per year and a category of
 * enterprises before the list of main pollution sources is printed. Because it is modal, the
 * caller's setVisible(true) blocks until the Print or Close button hides it. The caller then reads
 * isOk, getEmission and getKind. Both buttons go through actionPerformed, which tells them apart
 * by action command.
 */
package weldalin.ecosafe.air.f2tp.reports;

import and.swing.NumericField;
import and.swing.Utils;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class EmissionDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JTextField field;
	/**
	 * Parsed threshold; 0 when the field is left empty.
	 */
	private double emission;
	/**
	 * Set only after a successful parse on Print; Close or the window's close button leaves it
	 * false, which callers treat as a cancel.
	 */
	private boolean ok;
	private JComboBox kindBox;

	public EmissionDlg() {
		setModal(true);
		setTitle("Список предприятий");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 8, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("<html>Список предприятий - основных источников загрязнения<br>атмосферы выброс которых превышает, т/год</html>"), constr);

		// Threshold input sits in the second column, next to the label.
		field = new NumericField(5, 0);
		field.setColumns(5);
		constr.insets = new Insets(4, 0, 4, 8);
		constr.gridx = 1;
		panel.add(field, constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 8, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		panel.add(new JLabel("Категория предприятий"), constr);
		
		kindBox = new JComboBox();
		// Item order matters: getKind maps the selected index to an attribute code.
		kindBox.addItem("Все");
		kindBox.addItem("Федеральный уровень");
		kindBox.addItem("Субъектовый уровень");
		
		constr.insets = new Insets(4, 0, 4, 8);
		constr.gridx = 1;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(kindBox, constr);
		
		add(panel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 4));
		JButton okButton = new JButton("Печать");
		okButton.addActionListener(this);
		okButton.setActionCommand("print");
		buttonPanel.add(okButton);
		
		JButton cancelButton = new JButton("Закрыть");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("cancel");
		buttonPanel.add(cancelButton);

		add(buttonPanel, BorderLayout.SOUTH);

		setSize(400, 120);
		pack();
		Utils.screenCenter(this);
	}

	// обработчик событий формы
	public void actionPerformed(ActionEvent e) {
		if ("print".equals(e.getActionCommand())) {
			// Empty text means a threshold of 0. A parse failure shows an error and keeps the
			// dialog open for correction, with ok unchanged.
			String s = field.getText().trim();
			try {
				if (s.length() > 0)
					emission = Utilities.parseDouble(s);
				else
					emission = 0;
				ok = true;
				// Hiding rather than disposing returns control to the blocked caller while the
				// field values stay readable.
				setVisible(false);
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(this, "Неверное значение!", "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
		} else if ("cancel".equals(e.getActionCommand())) {
			setVisible(false);
		}
	}

	public boolean isOk() {
		return ok;
	}

	public double getEmission() {
		return emission;
	}

	/**
	 * Maps the combo index to the attribute code used by checkNuAttr: index 1 (federal) gives 10,
	 * index 2 (regional) gives 9, and index 0 (all) gives 0, which turns the filter off.
	 */
	public int getKind() {
		switch(kindBox.getSelectedIndex()) {
			case 1: return 10;
			case 2: return 9;
		}
		return 0;
	}

}
