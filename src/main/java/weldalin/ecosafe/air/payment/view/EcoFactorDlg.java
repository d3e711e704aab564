/*
 * Modal dialog for editing a copy of a Factor's raising coefficients: a base one (fes1), two
 * optional ones (fes2, fes3) switched on by check boxes, and the read-only combined value (fes).
 * Each edit writes into the copy, calls calcFes() and shows getFes() in the combined field, so
 * that field always follows the latest inputs. The year passed in decides the layout: below 2016
 * all rows and a reference popup for fes1 are shown, otherwise only the fes3 row and the combined
 * row. Once the dialog is hidden, the caller reads isOk() and getFactor().
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.EcoResources;
import weldalin.ecosafe.air.payment.Factor;

import and.swing.NumericField;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the ActionListener for the OK and Cancel buttons, the reference button and every popup
 * menu item, telling them apart by action command.
 */
public class EcoFactorDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the "ok" command; Cancel or closing the window leaves it false.
	 */
	private boolean ok;
	/**
	 * Holds the result of factor.clone(); every edit goes here, and this object is what getFactor
	 * returns.
	 */
	private Factor factor;
	/**
	 * Zero when the two-argument constructor is used, which counts as before 2016 and so shows
	 * every row.
	 */
	private int year;
	
	private NumericField fes1Field;
	private NumericField fes2Field;
	private NumericField fes3Field;
	private NumericField fesField;
	
	private JCheckBox fes2Box;
	private JCheckBox fes3Box;

	/**
	 * A single listener shared by the three input fields; it finds the field from the event
	 * source.
	 */
	private FocusListener focusListener;
	private JPopupMenu fes1Menu;
	
	/**
	 * Each entry pairs a label with a coefficient written as a string; the string becomes both the
	 * menu text and the suffix of the action command.
	 */
	private String[][] ref = {
			{"Северный", "1.4"},
			{"Северо-Западный", "1.5"},
			{"Центральный", "1.9"},
			{"Волго-Вятский", "1.1"},
			{"Центрально-Черноземный", "1.5"},
			{"Поволжский", "1.9"},
			{"Северо-Кавказский", "1.6"},
			{"Уральский", "2"},
			{"Западно-Сибирский", "1.2"},
			{"Восточно-Сибирский", "1.4"},
			{"Дальневосточный", "1"},
			{"Калининградская область", "1.5"},
	};
	
	public EcoFactorDlg(Frame owner, Factor factor) {
		// true makes the dialog modal, so setVisible(true) blocks the caller until OK or Cancel
		// hides it.
		super(owner, true);
		this.factor = factor.clone();
		year = 0;
		initialize();
		pack();
		Utils.screenCenter(this, owner);
	}	

	public EcoFactorDlg(Frame owner, Factor factor, int year) {
		super(owner, true);
		this.factor = factor.clone();
		this.year = year;
		initialize();
		pack();
		Utils.screenCenter(this, owner);
	}	

	private void initialize() {
		setTitle("Выбор повышающего коэффициента");
		setSize(500, 400);

		add(createCenterPanel(), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(" Выбрать ");
		okButton.addActionListener(this);
		okButton.setActionCommand("ok");
		buttonPanel.add(okButton);
		
		JButton cancelButton = new JButton(" Отмена ");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("cancel");
		buttonPanel.add(cancelButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private JPanel createCenterPanel() {
		GridBagLayout layout = new GridBagLayout();
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr;

		int y = 0;

		constr = new GridBagConstraints();
		// The fes1 row and its reference button exist only for years before 2016; otherwise
		// fes1Field stays null.
		if(year < 2016) {
			// первое поле
			constr.gridy = y;
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			panel.add(new JLabel("Коэффициент учитывающий экологический фактор (Кэф)"), constr);

			constr.gridx = 2;
			panel.add(getFes1Field(), constr);

			constr.gridx = 3;
			JButton refButton = new JButton(EcoResources.getSelectRefIcon());
			refButton.setBorderPainted(false);
			refButton.setPreferredSize(new Dimension(20, 20));
			refButton.addActionListener(this);
			refButton.setActionCommand("show_ref");
			panel.add(refButton, constr);
			y++;
		}
		
		// The fes2 row follows the same year rule, and y counts only the rows actually added, so
		// the fes3 row moves up when the earlier ones are skipped.
		if(year < 2016) {
			// второе поле
			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.gridy = y;
			constr.anchor = GridBagConstraints.NORTHWEST;
			panel.add(new JLabel("<html>Дополнительный коэффициент при выбросе ЗВ<br>в атмосферный воздух городов (Кг)</html>"), constr);
	
			constr.gridx = 1;
			panel.add(getFes2Box(), constr);
			constr.gridx = 2;
			panel.add(getFes2Field(), constr);
			y++;
		}

		// третье поле
		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 4);
		constr.gridy = y;
		constr.anchor = GridBagConstraints.NORTHWEST;
		if(year < 2016) {
			panel.add(new JLabel("<html>Коэффициент для особо охраняемых природных<br>"
						   + "территорий, лечебно оздоровительных местностей<br>"
						   + "и курортов, а также для районов Крайнего Севера и<br>"
						   + "приравненых к ним местностей, Байкальской<br>"
						   + "природной территории и зон экологического<br>"
						   + "бедствия (Кот) </html>"), constr);
		} else {
			panel.add(new JLabel("<html>Коэффициент для территорий, водных объектов или их частей,<br>"
						   + "подлежащих особой охране в соответствии с законодательствомРоссийской Федерации </html>"), constr);
		}
		
		constr.gridx = 1;
		panel.add(getFes3Box(), constr);

		constr.gridx = 2;
		panel.add(getFes3Field(), constr);
		
		// четвертое поле
		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 4);
		constr.gridy = 3;
		constr.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("Повышающий коэффициент"), constr);

		constr.gridx = 2;
		panel.add(getFesField(), constr);

		// An empty label with non-zero weights takes up the spare space, which keeps the rows
		// packed at the top left.
		constr = new GridBagConstraints();
		constr.gridy = 4;
		constr.gridwidth = 5;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);
		
		return panel;
	}

	private JCheckBox getFes2Box() {
		if(fes2Box == null) {
			fes2Box = new JCheckBox();
			fes2Box.setSelected(factor.getFes2() > 0.0);
			// A ChangeListener also fires on press and rollover, not just on selection, so the
			// body is written to give the same result when it runs several times.
			fes2Box.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if(fes2Box.isSelected()) {
						fes2Field.setEditable(true);
						// Ticking a box whose coefficient is zero gives it a default of 1.2; a
						// value already set is kept.
						if(factor.getFes2() == 0.0) {
							factor.setFes2(1.2);
						}
						fes2Field.setValue(factor.getFes2());
					} else {
						fes2Field.setEditable(false);
						// Unticking clears the text and sets the coefficient to 0.0; at startup, a
						// value of zero or less leaves the box unticked.
						fes2Field.setText("");
						factor.setFes2(0.0);
					}
					factor.calcFes();
					fesField.setValue(factor.getFes());
				}
			});
		}
		
		return fes2Box;
	}
	
	private JCheckBox getFes3Box() {
		if(fes3Box == null) {
			fes3Box = new JCheckBox();
			fes3Box.setSelected(factor.getFes3() > 0.0);
			fes3Box.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if(fes3Box.isSelected()) {
						fes3Field.setEditable(true);
						// Same pattern as fes2, with a default of 2.0.
						if(factor.getFes3() == 0.0) {
							factor.setFes3(2.0);
						}
						fes3Field.setValue(factor.getFes3());
					} else {
						fes3Field.setEditable(false);
						fes3Field.setText("");
						factor.setFes3(0.0);
					}
					factor.calcFes();
					fesField.setValue(factor.getFes());
				}
			});
		}
		
		return fes3Box;
	}
	
	private JTextField getFes1Field() {
		if(fes1Field == null) {
			fes1Field = new NumericField(4, 2);
			fes1Field.setColumns(4);
			fes1Field.setValue(factor.getFes1());
			// Computes the combined value before getFesField reads it; fes1Field is created
			// earlier in the panel, so fesField starts out current.
			factor.calcFes();
			fes1Field.addFocusListener(getFocusListener());
			fes1Field.setComponentPopupMenu(getFes1Menu());
		}
		
		return fes1Field;
	}
	
	private FocusListener getFocusListener() {
		if(focusListener == null) {
			focusListener = new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					// Typed values are written to the factor only when a field loses focus; fes2
					// and fes3 are ignored while their box is unticked, so a disabled coefficient
					// stays 0.0.
					if(e.getSource() == fes1Field) {
						factor.setFes1(fes1Field.getValue());
						factor.calcFes();
						fesField.setValue(factor.getFes());
					} else if(e.getSource() == fes2Field && fes2Box.isSelected()) {
						factor.setFes2(fes2Field.getValue());
						factor.calcFes();
						fesField.setValue(factor.getFes());
					} else if(e.getSource() == fes3Field && fes3Box.isSelected()) {
						factor.setFes3(fes3Field.getValue());
						factor.calcFes();
						fesField.setValue(factor.getFes());
					}
				}
				@Override
				public void focusGained(FocusEvent e) {}
			};
		}
		return focusListener;
	}
	
	private JTextField getFes2Field() {
		if(fes2Field == null) {
			fes2Field = new NumericField(4, 2);
			fes2Field.setColumns(4);
			// A value of zero or less leaves the field empty and read-only until its check box is
			// ticked.
			if(factor.getFes2() > 0) {
				fes2Field.setValue(factor.getFes2());
			} else {
				fes2Field.setEditable(false);
			}
			fes2Field.addFocusListener(getFocusListener());
		}
		
		return fes2Field;
	}

	private JTextField getFes3Field() {
		if(fes3Field == null) {
			fes3Field = new NumericField(4, 2);
			fes3Field.setColumns(4);
			if(factor.getFes3() > 0) {
				fes3Field.setValue(factor.getFes3());
			} else {
				fes3Field.setEditable(false);
			}
			fes3Field.addFocusListener(getFocusListener());
		}
		
		return fes3Field;
	}
	
	private JTextField getFesField() {
		if(fesField == null) {
			fesField = new NumericField(4, 2);
			// Shows only the computed result; it is never written back to the factor.
			fesField.setEditable(false);
			fesField.setColumns(4);
			fesField.setValue(factor.getFes());
		}
		
		return fesField;
	}
	
	public boolean isOk() {
		return ok;
	}
	
	public Factor getFactor() {
		return factor;
	}
	
	private JPopupMenu getFes1Menu() {
		if(fes1Menu == null) {
			fes1Menu = new JPopupMenu();
			 
			// Builds one menu item per ref entry; for example, the entry with value "1.5" gets the
			// command "fes1_1.5".
			for(int i = 0; i < ref.length; i++) {
				JMenuItem menuItem = new JMenuItem(ref[i][0] + " " + ref[i][1]);
				menuItem.addActionListener(this);
				menuItem.setActionCommand("fes1_" + ref[i][1]);
				fes1Menu.add(menuItem);
			}
			
		}
		return fes1Menu;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if("ok".equals(e.getActionCommand())) {
			ok = true;
			setVisible(false);
		} else if("cancel".equals(e.getActionCommand())) {
			setVisible(false);
		} else if("show_ref".equals(e.getActionCommand())) {
			// Opens the popup just below fes1Field; the button that sends this command is only
			// created along with fes1Field, so the field is non-null here.
			fes1Field.getComponentPopupMenu().show(fes1Field, 0, fes1Field.getHeight());
		} else if(e.getActionCommand().startsWith("fes1_")) {
			// substring(5) drops the five-character "fes1_" prefix, so "fes1_1.9" parses to 1.9.
			Double d = Double.parseDouble(e.getActionCommand().substring(5));
			fes1Field.setValue(d);
			// The value is read back from the field rather than from d, so the factor holds
			// whatever the field stores.
			factor.setFes1(fes1Field.getValue());
			factor.calcFes();
			fesField.setValue(factor.getFes());
		}
	}
}
