/*
 * Modal dialog that edits an emission source's number and name, checking the number against the
 * inventory on each key release in the number field. The four-argument constructor stores the
 * source, controller and nuCode and builds the components without showing the dialog. The caller
 * makes it visible, which blocks until Save or Cancel hides it, and then reads isOk(),
 * getSourceNumber() and getSourceName(). Save stays disabled unless the number is positive and no
 * inventory source with it is found, and a message line under the fields reports a duplicate or
 * unparsable number.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.ecosafe.air.IEmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Форма редактирования номера и наименования источника выброса
 */

public class EditSourceDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel bottomPanel = null;
	private JPanel centerPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel numLabel = null;
	private JTextField numberField = null;
	private JLabel nameLabel = null;
	private JTextField nameField = null;
	private IEmissionSource source;
	/**
	 * Set by Save and Cancel; closing the window leaves it false.
	 */
	private boolean ok = false;
	private InventoryController controller;
	/**
	 * Passed with the typed number to the inventory lookup in updateButton().
	 */
	private String nuCode;
	/**
	 * Stays empty until updateButton() has something to report; it spans both columns below the
	 * fields.
	 */
	private JLabel messLabel;

	/**
	 * Конструктор
	 * 
	 * @param owner
	 */
	
	public EditSourceDlg(Frame owner) {
		this(owner, null);
	}
	
	/**
	 * Конструктор
	 * 
	 * @param owner
	 * @param source
	 */
	public EditSourceDlg(Frame owner, IEmissionSource source) {
	}
	
	/**
	 * Конструктор
	 * 
	 * @param owner
	 * @param source
	 * @param controller
	 * @param nuCode
	 */
	public EditSourceDlg(Frame owner, IEmissionSource source, InventoryController controller, String nuCode) {
		super(owner);
		this.source = source;
		this.controller = controller;
		this.nuCode = nuCode;
		initialize();
	}
	
	/**
	 * Инициализация диалога
	 */
	private void initialize() {
		// The dialog is not shown here; because it is modal, the caller's setVisible(true) blocks
		// until a button hides it.
		this.setSize(412, 170);
		this.setTitle("Источник выброса");
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		Utils.screenCenter(this);
	}
	/**
	 * Получение главной панели диалога
	 * @return
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The bottom panel is built first, and getOkButton() creates the number field along
			// the way, so the field already holds the source number when the center panel adds it.
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
			jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
	/**
	 * Получение нижней панели диалога
	 * 
	 * @return панель с кнопками ОК и Отмена
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.insets = new Insets(4, 4, 4, 12);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.weightx = .1;
			gridBagConstraints.insets = new Insets(4, 4, 4, 12);
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new GridBagLayout());
			bottomPanel.add(getOkButton(), gridBagConstraints);
			bottomPanel.add(getCancelButton(), gridBagConstraints1);
		}
		return bottomPanel;
	}

	/**
	 * Получение центральной панели диалога
	 * 
	 * @return панель с компонентами ввода
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			// Labels go in column 0 and fields in column 1; row 0 holds the number, row 1 the name
			// and row 2 the message.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			// Row 1 is the only row with vertical weight, so it absorbs any spare height in the
			// dialog.
			gridBagConstraints11.weighty = 0.1;
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.insets = new Insets(4, 8, 4, 4);
			gridBagConstraints1.gridy = 1;
			nameLabel = new JLabel();
			nameLabel.setText("Наименование источника");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.ipadx = 32;
			gridBagConstraints.insets = new Insets(20, 4, 4, 4);
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(20, 8, 4, 4);
			gridBagConstraints2.gridy = 0;
			numLabel = new JLabel();
			numLabel.setText("Номер источника");
			GridBagConstraints messGC = new GridBagConstraints();
			messGC.gridx = 0;
			messGC.anchor = GridBagConstraints.NORTHWEST;
			messGC.insets = new Insets(4, 8, 4, 4);
			messGC.gridwidth = 2;
			messGC.gridy = 2;
			messLabel = new JLabel();
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.add(numLabel, gridBagConstraints2);
			centerPanel.add(getNumberField(), gridBagConstraints);
			centerPanel.add(nameLabel, gridBagConstraints1);
			centerPanel.add(getNameField(), gridBagConstraints11);
			centerPanel.add(messLabel, messGC);
		}
		return centerPanel;
	}

	/**
	 * Кнопка ОК
	 * @return
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("Сохранить");
			// At first Save only requires a non-empty number; the positive and unused checks in
			// updateButton() run first on a key release in the field.
			okButton.setEnabled(getNumberField().getText().length() > 0);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding instead of disposing returns control to the caller's setVisible(true)
					// and keeps the fields readable.
					ok = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * Кнопка Отмена
	 * @return
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Поле ввода для номера источника
	 * @return
	 */
	private JTextField getNumberField() {
		if (numberField == null) {
			numberField = new JTextField();
			if (source != null) {
				numberField.setText(""+source.getNumber());
			}
			numberField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					updateButton();
				}
			});
		}
		return numberField;
	}
	/**
	 * Поле ввода для наименования источника
	 * @return
	 */
	private JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
			if (source != null) {
				nameField.setText(source.getName());
			}
		}
		return nameField;
	}

	/**
	 * Зависимость активации кнопки от содержимого поля ввода номера источника:
	 * номер должен быть положительным и не занятым в инвентаризации
	 */
	private void updateButton() {
		// Example: for "7" the inventory is queried with (0, nuCode, 7). If a source is found, the
		// duplicate message is shown and Save is disabled; if not, the message is cleared and Save
		// is enabled. For "0" or "-3" with no match, the message is cleared but Save stays
		// disabled.
		String s = numberField.getText();
		if (s.length() > 0) {
			try {
				int number = Integer.parseInt(s);
				// Any exception, whether from parsing or from the lookup, is caught below and
				// reported as an incorrect number.
				EmissionSource es = controller.getEmissionSourcesDAO().getEmissionSource(0, nuCode, number);
				if (es != null) {
					messLabel.setText("источник с таким номером существует в инвентаризации");
				}
				else {
					messLabel.setText("");
				}
				// The label's text changes length, so the panel is laid out again and repainted to
				// show it.
				getCenterPanel().revalidate();
				getCenterPanel().repaint();
				okButton.setEnabled(Integer.parseInt(s) > 0 && es == null);
				return;
			} catch (Exception e) {
				messLabel.setText("Некорректный номер источника выброса");
				getCenterPanel().revalidate();
				getCenterPanel().repaint();
			}
		}
		// Reached on empty text or after an exception; an empty field leaves the previous message
		// in place.
		okButton.setEnabled(false);
	}
	/**
	 * Получение номера источника
	 * @return
	 */
	public int getSourceNumber() {
		// When the dialog was not confirmed, the number and name come from source.
		if (ok) {
			return Integer.parseInt(getNumberField().getText());
		} else {
			return source.getNumber();
		}
	}
	
	/**
	 * Получение имени источника
	 * @return
	 */
	public String getSourceName() {
		if (ok) {
			return getNameField().getText();
		} else {
			return source.getName();
		}
	}
	
	public boolean isOk() {
		return ok;
	}

	/**
	 * This bypasses validation: the OK button is enabled and the new number is not checked until a key
	 * is released in the field.
	 */
	public void setSourceNumber(int sourceNumber) {
		getNumberField().setText(""+sourceNumber);
		getOkButton().setEnabled(true);
	}
	
	public void setSourceName(String sourceName) {
		getNameField().setText(sourceName);
	}
}
