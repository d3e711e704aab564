/*
 * Modal dialog that edits how a local coordinate grid is placed in the main one: a shift of the X
 * and Y axes in metres, and a rotation of the OX axis in degrees with a left or right axis layout.
 * All of these are read from and written back to the Inventory. The fields are filled from the
 * inventory when the center panel is built. Nothing is written until OK calls apply, which stores
 * every non-empty field and then sets the flag that isOk reports.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.ecosafe.air.inventory.Inventory;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CoordDlg extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private JPanel buttonPanel;
	private JPanel centerPanel;
	/**
	 * Index 0 is the left layout and index 1 the right one; apply and getCenterPanel both rely on
	 * that order.
	 */
	private JComboBox comboBox;
	private JTextField angleField;
	private JTextField offsetXField;
	private JTextField offsetYField;
	private Inventory inventory;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Set to true only by the OK button, after apply returns; Cancel sets it to false.
	 */
	private boolean ok;

	/**
	 * Both constructors make the dialog modal and need a non-null inventory, because initialize
	 * reads its current values straight away.
	 */
	public CoordDlg (Frame owner, Inventory inv) {
		
		super(owner, true);
		inventory = inv;
		initialize();
	}
	
	public CoordDlg (Dialog owner, Inventory inv) {
		
		super(owner, true);
		inventory = inv;
		initialize();
	}

	/**
	 * Builds the content once per dialog: the center panel holds the editable values and the south
	 * panel holds OK and Cancel.
	 */
	private void initialize() {
		
		setTitle("Перевод в глобальную систему координат");
		setSize(550, 200);
		Utils.screenCenter(this);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().add(getCenterPanel(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
		
		// pack sizes the window to the panels' preferred sizes, so the 550x200 from setSize lasts
		// only until this call.
		pack();
	}

	private JPanel getButtonPanel() {
		
		if (buttonPanel == null) {
			
			buttonPanel = new JPanel();

			okButton = new JButton("   OK   ");
			// OK writes the fields into the inventory before it marks the dialog accepted and
			// closes it. If apply throws on non-numeric text, ok is not set and the dialog stays
			// open.
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					
					apply();
					ok = true;
					dispose();
				}
			});
			
			buttonPanel.add(okButton);
			
			cancelButton = new JButton("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					
					ok = false;
					dispose();
				}
			});
			
			buttonPanel.add(cancelButton);
		}
		
		return buttonPanel;
	}

	/**
	 * A field is applied only when its trimmed text is non-empty, so a cleared field keeps the
	 * inventory's previous value; Integer.parseInt throws NumberFormatException on text such as
	 * 12.5 or abc.
	 */
	protected void apply() {
		
		if (offsetXField.getText().trim().length() > 0)
			inventory.setCoordOffsetX(Integer.parseInt(offsetXField.getText().trim()));
		if (offsetYField.getText().trim().length() > 0)
			inventory.setCoordOffsetY(Integer.parseInt(offsetYField.getText().trim()));
		if (angleField.getText().trim().length() > 0) {
			
			int angle = Integer.parseInt(angleField.getText().trim());
			// With the right layout the complement is stored, so 30 with index 1 becomes 330. An
			// angle of 0 is stored as 0 in both layouts, so on reopening it shows as left.
			if (angle > 0 && comboBox.getSelectedIndex() == 1)
				angle = 360 - angle;
			inventory.setCoordAngle(angle);
		}
	}

	private JPanel getCenterPanel() {
		
		if (centerPanel == null) {
			
			centerPanel = new JPanel(new GridBagLayout());
			centerPanel.setBorder(BorderFactory.createEtchedBorder());
			
			GridBagConstraints constraint = new GridBagConstraints();
			constraint.insets = new Insets(10, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			
			JLabel label = new JLabel("Взаимное расположение осей OX к OY");
			centerPanel.add(label, constraint);
			
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.gridx = 1;
			constraint.weightx = .1;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			
			comboBox = new JComboBox();
			comboBox.addItem("Левое");
			comboBox.addItem("Правое");
			// A stored angle above 180 means the right layout: 330 selects index 1, while 180 or
			// less selects index 0.
			comboBox.setSelectedIndex(inventory.getCoordAngle() > 180 ? 1 : 0);
			
			centerPanel.add(comboBox, constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.gridy = 1;
			
			label = new JLabel("Поворот оси OX относительно основной системы координат, °");
			centerPanel.add(label, constraint);
			
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridy = 1;
			constraint.weightx = .1;
			
			// для правого расположения осей хранится 360 - угол
			int coordAngle = inventory.getCoordAngle();
			// Stored 330 is displayed as 30 and stored 90 as 90, so the field always shows a value
			// from 0 to 180.
			angleField = new JTextField((coordAngle > 180 ? 360 - coordAngle : coordAngle) + "");
			// After each key release the text is clamped: 250 becomes 180 and -5 becomes 0. Text
			// that does not parse, such as a lone minus sign, becomes 0, and an empty field is
			// left alone.
			angleField.addKeyListener(new KeyAdapter() {
				
				public void keyReleased(KeyEvent e) {
					
					String s = angleField.getText().trim();
					if (s.length() > 0) {
						
						try {
							
							int value = Integer.parseInt(s);
							if (value > 180)
								angleField.setText("180");
							else if (value < 0)
								angleField.setText("0");
						}
						catch(NumberFormatException ex) {
							
							angleField.setText("0");
						}
					}
				}
			});
			
			centerPanel.add(angleField, constraint);
					
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.gridy = 2;
			
			label = new JLabel("Сдвиг оси OХ относительно основной системы координат, м");
			centerPanel.add(label, constraint);
			

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridy =2;
			constraint.weightx = .1;
			
			offsetXField = new JTextField(inventory.getCoordOffsetX()+"");
			centerPanel.add(offsetXField, constraint);
			
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.gridy = 3;
			
			label = new JLabel("Сдвиг оси OY относительно основной системы координат, м");
			centerPanel.add(label, constraint);
			
			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridy =3;
			constraint.weightx = .1;
			// Only this last row gets vertical weight, so any extra height goes below the fields.
			constraint.weighty = .1;
			
			offsetYField = new JTextField(inventory.getCoordOffsetY()+"");
			centerPanel.add(offsetYField, constraint);
		}
		
		return centerPanel;
	}
	
	/**
	 * Because the dialog is modal, setVisible(true) returns only after dispose, so this flag can
	 * be read right after that call to see whether OK was pressed.
	 */
	public boolean isOk() {
		
		return ok;
	}

}
