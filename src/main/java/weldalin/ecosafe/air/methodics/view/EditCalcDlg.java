/*
 * Modal dialog that edits a calculation header's number, name, note and period, and also its
 * emission unit when an inventory controller is given. Each constructor stores its arguments and
 * calls initialize(), which builds the lazily created components, shows the dialog and blocks
 * until Save, Cancel or a window close, so construction returns only after the user is done. The
 * caller then reads isOk() and the value getters, which return the edited values when ok is true
 * and the header's own values otherwise. The emission combo box writes into the header while the
 * dialog is open, and initialize() undoes that when the dialog is not confirmed.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.Interval;
import weldalin.common.view.PeriodDlg;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.gias.qualifiers.EquipmentDetails;

import and.dbcomp.dao.DaoException;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Форма редактирования заголовка расчета
 */

public class EditCalcDlg extends JDialog {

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
	/**
	 * Set only by the Save and Cancel buttons; closing the window leaves it false, so a close
	 * counts as cancelling.
	 */
	private boolean ok = false;
	private JLabel descrLabel = null;
	private JTextField descrField = null;
	private IMethodicsHeader header;
	private JComboBox<EmissionUnit> emissionCB;
	private InventoryController inventoryController;
	private List<EmissionUnit> emList;
	/**
	 * Id of the unit to preselect in the combo box; 0 when a constructor without this argument is
	 * used.
	 */
	private long emissionId;
	private int year;
	private JTextField intervalField;
	private JButton intervalButton;
	private MethodicsBaseAction intervalAction;
	/**
	 * Period confirmed in PeriodDlg during this session; null until the user picks one.
	 */
	private Interval tempInterval;
	/**
	 * Header's emission id as it was before the combo listener was attached, kept so it can be
	 * written back on cancel.
	 */
	private long headerEmissionId;

	/**
	 * Конструктор
	 * 
	 * @param owner
	 */
	
	public EditCalcDlg(Frame owner) {
		super(owner);
		initialize();
	}
	
	/**
	 * Конструктор
	 * 
	 * @param owner
	 * @param header
	 */
	public EditCalcDlg(Frame owner, IMethodicsHeader header) {
		super(owner);
		this.header = header;
		initialize();
	}
	
	/**
	 * Конструктор
	 * 
	 * @param owner
	 * @param header
	 * @param invController
	 * @param year
	 */
	public EditCalcDlg(Frame owner, IMethodicsHeader header, InventoryController invController, int year) {
		super(owner);
		this.header = header;
		this.inventoryController = invController;
		this.year = year;
		initialize();
	}

	/**
	 * Конструктор
	 * 
	 * @param owner
	 * @param header
	 * @param invController
	 * @param year
	 * @param emissionId
	 */
	
	public EditCalcDlg(Frame owner, IMethodicsHeader header, InventoryController invController, int year, long emissionId) {
		super(owner);
		this.header = header;
		this.inventoryController = invController;
		this.year = year;
		this.emissionId= emissionId;
		initialize();
	}
	
	/**
	 * Инициализация диалога
	 */
	private void initialize() {
		this.setSize(412, 240);
		this.setTitle("Расчет");
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		// Must run after the content pane is built, because updateButton() reads numberField and
		// okButton directly and they exist only once the panels have been created.
		updateButton();
		Utils.screenCenter(this);
		// The dialog is modal, so this call blocks until a button hides it or the window is
		// closed; everything after it runs once the user is done.
		this.setVisible(true);
		// The combo listener has already written each selection into the header, so without a
		// confirmed Save the saved id is put back; emissionCB is null when no inventory controller
		// was given, and then the header was never changed.
		if (!ok && emissionCB != null) {
			header.setEmissionId(headerEmissionId);
		}
	}
	/**
	 * Получение главной панели диалога
	 * @return
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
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
			// Only the Save cell has horizontal weight, so it absorbs the spare width and,
			// anchored east, keeps both buttons at the right edge.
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
			// Row counter: each pair takes the current row and gridy = y++ advances it. With a
			// controller the rows are number 0, emission 1, name 2, note 3, period 4; without one,
			// name, note and period move up to rows 1, 2 and 3.
			int y = 0;
			centerPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			centerPanel.setLayout(layout);
			// Two stretching columns for labels and fields, plus a fixed 40-pixel third column
			// used only by the period button.
			layout.columnWidths = new int[] {150, 150, 40};
			layout.columnWeights = new double[] {.5, .5, .0};
			// GridBagLayout copies the constraints when a component is added, so the same two
			// constraint objects can be changed and reused for every row.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(20, 8, 4, 4);
			gridBagConstraints.gridy = y;
			numLabel = new JLabel("Номер расчета");
			centerPanel.add(numLabel, gridBagConstraints);

			// These settings apply to the label rows after the first; the number label keeps the
			// larger top inset set above.
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(4, 8, 4, 4);
			GridBagConstraints gridBagConstraintsnum = new GridBagConstraints();
			gridBagConstraintsnum.fill = GridBagConstraints.NONE;
			gridBagConstraintsnum.gridy = y++;
			gridBagConstraintsnum.weightx = 1.0;
			gridBagConstraintsnum.anchor = GridBagConstraints.WEST;
			gridBagConstraintsnum.ipadx = 32;
			gridBagConstraintsnum.gridx = 1;
			gridBagConstraintsnum.insets = new Insets(20, 4, 4, 4);
			centerPanel.add(getNumberField(), gridBagConstraintsnum);

			// Fields after the number field stretch horizontally; the number field keeps its
			// preferred width plus 32 pixels of padding.
			gridBagConstraintsnum.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraintsnum.insets = new Insets(4, 4, 4, 4);
			gridBagConstraintsnum.anchor = GridBagConstraints.NORTHWEST;

			// The emission unit row is added only when an inventory controller was passed in.
			if (getInventoryController() != null) {
				gridBagConstraints.gridy = y;
				nameLabel = new JLabel("Источник выделения");
				centerPanel.add(nameLabel, gridBagConstraints);
				gridBagConstraintsnum.gridy = y++;
				centerPanel.add(getEmission(), gridBagConstraintsnum);
			}
			gridBagConstraints.gridy = y;
			nameLabel = new JLabel("Наименование расчета");
			centerPanel.add(nameLabel, gridBagConstraints);
			gridBagConstraintsnum.gridy = y++;
			centerPanel.add(getNameField(), gridBagConstraintsnum);
			gridBagConstraints.gridy = y;
			descrLabel = new JLabel("Примечание");
			centerPanel.add(descrLabel, gridBagConstraints);
			gridBagConstraintsnum.gridy = y++;
			centerPanel.add(getDescrField(), gridBagConstraintsnum);

			gridBagConstraints.gridy = y;
			descrLabel = new JLabel("Период расчета");
			centerPanel.add(descrLabel, gridBagConstraints);
			// The period field and its button share one row; y advances only on the second
			// assignment, and gridx moves to column 2 only after the field is placed.
			gridBagConstraintsnum.gridy = y;
			centerPanel.add(getIntervalField(), gridBagConstraintsnum);
			gridBagConstraintsnum.gridy = y++;
			gridBagConstraintsnum.gridx = 2;
			centerPanel.add(getIntervalButton(), gridBagConstraintsnum);
		}
		return centerPanel;
	}

	/**
	 * @return the intervalButton
	 */
	private JButton getIntervalButton() {
		if (intervalButton == null) {
			// The button takes its behaviour from the action, and its caption is then cleared.
			intervalButton = new JButton(getIntervalAction());
			intervalButton.setText("");
		}
		return intervalButton;
	}

	/**
	 * @return the intervalAction
	 */
	private Action getIntervalAction() {
		if (intervalAction == null) {
			intervalAction = new MethodicsBaseAction("period") {
				
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The chooser starts from the header's interval, not from a period chosen
					// earlier in this dialog. Its parent is the window that contains this dialog's
					// owner.
					Interval interval = PeriodDlg.selectPeriod(SwingUtilities.getWindowAncestor(EditCalcDlg.this.getOwner()), header.getInterval());
					// A null result means the chooser was dismissed, so the field and tempInterval
					// stay as they were.
					if (interval != null) {
						setTempInterval(interval);
						getIntervalField().setText(interval.toString());
					}
				}
			};
		}
		return intervalAction;
	}
	
	
	/**
	 * @param interval the interval to set
	 */
	private void setTempInterval(Interval interval) {
		this.tempInterval = interval;
	}
	
	/**
	 * @return the tempInterval
	 */
	private Interval getTempInterval() {
		return tempInterval;
	}

	/**
	 * @return the intervalField
	 */
	private JTextField getIntervalField() {
		if (intervalField == null) {
			intervalField = new JTextField();
			intervalField.setEditable(false);
			if (header != null) {
				// The field is read-only: the period changes only through the chooser button.
				intervalField.setText(header.getInterval().toString());
			}
		}
		return intervalField;
	}


	private JComboBox<EmissionUnit> getEmission() {
		if (emissionCB == null) {
			emissionCB = new JComboBox<EmissionUnit>();
			// пустой элемент «без указания», выбран по умолчанию
			EmissionUnit nullUnit = new EmissionUnitDetails();
			nullUnit.setEquipment(new EquipmentDetails(header.getNatureUserId(), -1));
			nullUnit.getEquipment().setName("без указания");
			emissionCB.addItem(nullUnit);
			EmissionUnit selItem = nullUnit;
			try {
				// Each loaded unit is appended after the placeholder. The unit whose id equals
				// emissionId becomes the selection; if none matches, the placeholder stays
				// selected.
				emList = getInventoryController().getEmissionUnitsList(0, -1, header.getNatureUserId(), header.getSourceNumber());
				for (EmissionUnit em : emList) {
					emissionCB.addItem(em);
					if (em.getId() == emissionId) {
						selItem = em;
					}
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
			emissionCB.setSelectedItem(selItem);
			// The listener is added after the initial selection, so setting the default item does
			// not write into the header. Later changes write the unit id into the header right
			// away; if the dialog is cancelled, initialize() restores the previous id.
			headerEmissionId = header.getEmissionId();
			emissionCB.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// JComboBox fires DESELECTED for the old item and then SELECTED for the new
					// one, and both events land here, so the header ends up holding the newly
					// selected unit's id.
					EmissionUnit unit = (EmissionUnit)e.getItem();
					if (unit != null) {
						header.setEmissionId(unit.getId());
					}
					else {
						header.setEmissionId(-1L);
					}
				}
			});
		}
		return emissionCB;
	}

	private InventoryController getInventoryController() {
		return inventoryController;
	}

	/**
	 * Кнопка ОК
	 * @return
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("Сохранить");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding rather than disposing releases the blocking setVisible(true) in
					// initialize() and keeps the field contents readable by the getters.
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
	 * Поле ввода для номера расчета
	 * @return
	 */
	private JTextField getNumberField() {
		if (numberField == null) {
			numberField = new JTextField();
			if (header != null) {
				numberField.setText(""+header.getCalcNumber());
			}
			numberField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Only the number field controls the Save button; name, note and period never
					// disable it.
					updateButton();
				}
			});
		}
		return numberField;
	}
	/**
	 * Поле ввода для наименования расчета
	 * @return
	 */
	private JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
			if (header != null) {
				nameField.setText(header.getName());
			}
		}
		return nameField;
	}

	/**
	 * Зависимость активации кнопки от содержимого поля ввода номера расчета
	 */
	private void updateButton() {
		// Save is enabled only when the text parses as a positive int. "12" enables it. "", "0",
		// "-5", "abc" and an out-of-range value such as "3000000000" (NumberFormatException)
		// disable it.
		String s = numberField.getText();
		if (s.length() > 0)
			try {
				okButton.setEnabled(Integer.parseInt(s) > 0);
				return;
			} catch (Exception ignored) {
			}
		okButton.setEnabled(false);
	}
	/**
	 * Получение номера расчета
	 * @return
	 */
	public int getCalcNumber() {
		// Like the other getters, it falls back to the header's value when the dialog was not
		// confirmed, so callers can read it either way after construction.
		if (ok) {
			return Integer.parseInt(getNumberField().getText());
		} else {
			return header.getCalcNumber();
		}
	}

	/**
	 * Получение периода расчета
	 * @return
	 */
	public Interval getInterval() {
		if (ok) {
			// период не менялся - остается период из заголовка
			if (getTempInterval() == null && header != null) {
				return header.getInterval();
			}
			return getTempInterval();
		} else {
			return header.getInterval();
		}
	}
	
	/**
	 * Получение имени расчета
	 * @return
	 */
	public String getCalcName() {
		if (ok) {
			return getNameField().getText();
		} else {
			return header.getName();
		}
	}

	/**
	 * Получение примечания
	 * @return
	 */
	public String getCalcDescr() {
		if (ok) {
			return getDescrField().getText();
		} else {
			return header.getDescr();
		}
	}

	/**
	 * Получить идентификатор источника выделения
	 * @return
	 */
	public long getEmissionId() {
		if (ok) {
			// With no inventory controller there is no emission-unit choice, so the header's id
			// is kept.
			if (getInventoryController() == null) {
				return header.getEmissionId();
			}
			// If no other unit was chosen, the selected item is the placeholder, and its id is
			// returned.
			return ((EmissionUnit)getEmission().getSelectedItem()).getId();
		} else {
			return header.getEmissionId();
		}
	}
	
	/**
	 * True only if the dialog was left with Save.
	 */
	public boolean isOk() {
		return ok;
	}
	/**
	 * Поле ввода для примечания
	 * @return
	 */
	private JTextField getDescrField() {
		if (descrField == null) {
			descrField = new JTextField();
			if (header != null) {
				descrField.setText(header.getDescr());
			}
		}
		return descrField;
	}
}
