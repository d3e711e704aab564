/*
 * A Swing panel for viewing and editing the PassportGou record that belongs to one GasCleaning
 * object. The constructor loads that record through InventoryController, or makes an empty one,
 * and then builds a toolbar, a header with name and number fields, and four tabs of text fields
 * and tables. The text fields buffer their edits until save() copies them into the passport. The
 * date chooser and all six table models write straight into the passport's own lists and arrays. A
 * single dirty flag drives the Save action and the close prompt. Every toolbar action reports back
 * to actionPerformed, which dispatches on the action command string.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.CleanDevice;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PassportGou;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.DateCellEditor;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Acts as the listener for every EcosafeBaseAction built here. actionPerformed tells the actions
 * apart only by their command strings, so the device actions, the three list actions on the last
 * tab, Save and Print each need a distinct command.
 */
public class PassportGouPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/** Controller */
	private InventoryController controller;
	/** ГОУ */
	private GasCleaning gou;
	/** Верхняя панель */
	private JPanel topPanel;
	/** Тулбар */
	private ToolBar toolBar;
	/** Сохранить действие */
	private Action saveAction;
	/** Добавить действие */
	private Action addAction;
	/** Удалить действие */
	private Action delAction;
	/** Регистрационный номер паспорта ГОУ */
	private JTextField numberField;
	/** Поле инфо */
	private JTextField divisionField;
	/** Поле инфо */
	private JTextField nameField;
	/** Поле инфо */
	private JTextField assignationField;
	/** Поле инфо */
	private JTextField developerField;
	/** Поле инфо */
	private JTextField shemField;
	/** Таблица аппаратов */
	private JSortedTable deviceTable;
	/** Паспорт ГОУ */
	private PassportGou passport;
	/** Таблица параметров */
	private JTableExt deviceParamTable;
	/** TaskShell */
	private TaskShell taskShell;
	/** Был ли ввод/редактирование */
	private boolean dirty;
	/** Поле инфо */
	private JTextField ventDeviceField;
	/** Поле инфо */
	private JTextField pumpField;
	/** Поле инфо */
	private JTextField metricalDeviceField;
	/** Поле инфо */
	private JTextField automationSystemField;
	/** Таблица */
	private JTableExt wiTable;
	/** Таблица */
	private JTableExt infoWorkTable;
	/** Поле инфо */
	private JTextField mainEngineerField;
	/** Поле инфо */
	private JTextField responsibleField;
	/** Выбор даты */
	private JDateChooser startDateField; 
	/** Таблица результатов обследования */
	private JTableExt surveyResultTable;
	/** Таблица чертежей */
	private JTableExt diagramTable;
	/** Печать */
	private Action printAction;
	/** Код природопользователя */
	private String nuCode;
	
	/**
	 * Throws DaoException when the controller lookup fails. In that case no component is built.
	 */
	public PassportGouPanel(TaskShell taskShell, InventoryController controller, GasCleaning gou, String nuCode) throws DaoException {
		this.controller = controller;
		this.gou = gou;
		this.taskShell = taskShell;
		this.nuCode = nuCode;
		// The lookup is by the gou id. A null result means no passport exists yet, so a fresh one
		// is made with the same id. This keeps passport non-null for every getter used while the
		// panels are built.
		this.passport = controller.getPassportGou(gou.getId());
		if(this.passport == null) {
			this.passport = new PassportGou(gou.getId());
		}
		setSize(1000, 800);
		setLayout(new BorderLayout());
		// The passport must be set before this point, because both the header and the tabs read
		// their starting values from it.
		add(getTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		// Called once the device table exists. With nothing selected yet, this leaves Delete
		// disabled.
		updateActions();
	}

	/**
	 * Можно ли закрывать
	 */
	public boolean canClose() {
		// Decides whether the enclosing window may close, and sets its default close operation to
		// match. The caller's close then either disposes the window or does nothing.
		Window w = SwingUtilities.getWindowAncestor(this);
		if (isDirty()) {
			int option = JOptionPane.showConfirmDialog(this,
					"Данные изменены. Сохранить изменения?", "Паспорт ГОУ",
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes saves and then falls through to allow closing. No skips the save and also allows
			// closing, so unsaved edits are dropped.
			if (option == JOptionPane.YES_OPTION)
				save();
			else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				if(w instanceof JFrame) {
					((JFrame) w).setDefaultCloseOperation(
							WindowConstants.DO_NOTHING_ON_CLOSE);
				}
				else {
					((JDialog) w).setDefaultCloseOperation(
							WindowConstants.DO_NOTHING_ON_CLOSE);
				}
				return false;
			}
		}
		// Reached when the panel is clean or the user answered Yes or No. DISPOSE_ON_CLOSE lets
		// the pending close go ahead.
		if(w instanceof JFrame) {
			((JFrame) w).setDefaultCloseOperation(
					WindowConstants.DISPOSE_ON_CLOSE);
		}
		else {
			((JDialog) w).setDefaultCloseOperation(
					WindowConstants.DISPOSE_ON_CLOSE);
		}
		return true;
	}
	
	public InventoryController getController() {
		return controller;
	}
	
	private boolean isDirty() {
		return dirty;
	}

	/**
	 * Every edit path calls this with true, and save() calls it with false. Save is therefore
	 * enabled exactly while there are unsaved changes.
	 */
	private void setDirty(boolean dirty) {
		this.dirty = dirty;
		getSaveAction().setEnabled(isDirty());
	}

	/**
	 * Delete is enabled only while the device table has a selected row inside its row count. For
	 * example, with three devices and row 1 selected it is enabled, and with no selection (-1) it
	 * is disabled.
	 */
	private void updateActions() {
		int row = getDeviceTable().getSelectedRow();
		if(row >= 0 && row < getDeviceTable().getRowCount()) {
			getDelAction().setEnabled(true);
		}
		else {
			getDelAction().setEnabled(false);
		}
	}
	
	/**
	 * Each createPanelN call also builds, on first use, the tables it shows through their lazy
	 * getters.
	 */
	private JTabbedPane createCenterPanel() {
		JTabbedPane panel = new JTabbedPane();
		panel.addTab("Назначение", createPanel1());
		panel.addTab("Аппарат", createPanel2());
		panel.addTab("Показатели", createPanel3());
		panel.addTab("Сведения", createPanel4());
		return panel;
	}
	
	/**
	 * Built once and cached. It holds the main toolbar above the name and registration number
	 * fields.
	 */
	JPanel getTopPanel() {
		if(topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createParamsPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	/**
	 * Shows Save and Print with their text labels. Both actions come from lazy getters, so the
	 * same instances are shared with the rest of the panel.
	 */
	private JToolBar getToolBar() {
		if(toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.add(getSaveAction());
			toolBar.add(getPrintAction());
		}
		return toolBar;
	}
	
	/**
	 * Uses the shared add and delete actions. Their plain commands "add_item" and "del_item" are
	 * the ones actionPerformed treats as device-list operations.
	 */
	private JToolBar createDeviceToolBar() {
		ToolBar toolBar = new ToolBar();
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		return toolBar;
	}
	
	/**
	 * Starts disabled, because a freshly opened passport has no changes. setDirty enables it
	 * afterwards.
	 */
	protected Action getSaveAction() {
		if(saveAction == null) {
			saveAction = new EcosafeBaseAction("save", this);
			saveAction.setEnabled(false);
		}
		return saveAction;
	}

	protected Action getPrintAction() {
		if(printAction == null) {
			printAction = new EcosafeBaseAction("print", this);
		}
		return printAction;
	}

	public Action getAddAction() {
		if(addAction == null) {
			addAction = new EcosafeBaseAction("add_item", this);
		}
		return addAction;
	}

	/**
	 * Starts disabled. updateActions enables it whenever a device row is selected.
	 */
	public Action getDelAction() {
		if(delAction == null) {
			delAction = new EcosafeBaseAction("del_item", this);
			delAction.setEnabled(false);
		}
		return delAction;
	}
	
	/**
	 * Returns the inner TextField, which turns null into an empty string and marks the panel dirty
	 * when typing changes its text.
	 */
	private JTextField createTextField(String text) {
		return new TextField(text);
	}

	/**
	 * Lays out the header grid: a label column 120 wide and a value column 200 wide.
	 */
	private JPanel createParamsPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {120, 200};
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Наименование"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridwidth = 2;
		// The name is read-only and comes from the gou's cleaning equipment. It is left empty when
		// there is none, and save() never reads it back.
		nameField = new JTextField(gou.getCleaningEquipment() != null ? gou.getCleaningEquipment().getName() : "");
		nameField.setEditable(false);
		panel.add(nameField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel.add(new JLabel("Регистрационный №"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		// The registration number is editable. save() copies it into the passport and then into
		// the gou.
		numberField = createTextField(passport.getNumber());
		panel.add(numberField, constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		constr.gridwidth = 3;
		constr.weightx = .1;
		constr.weighty = .1;
		// An empty label with positive weights in the last row takes up the spare space. This
		// keeps the real rows packed at the top left.
		panel.add(new JLabel(), constr);
		return panel;
	}
	
	/**
	 * Builds the first tab: six text fields taken from the passport, plus the date the passport
	 * was drawn up. The text fields are written back only by save().
	 */
	private JPanel createPanel1() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {120};
		JPanel panel = new JPanel(layout);
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Структурное подразделение"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		divisionField = createTextField(passport.getDivision());
		panel.add(divisionField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel.add(new JLabel("Наименование и назначение"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		assignationField = createTextField(passport.getName());
		panel.add(assignationField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;
		panel.add(new JLabel("Разработчик проекта"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		developerField = createTextField(passport.getDeveloper());
		panel.add(developerField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 3;
		panel.add(new JLabel("Структурная схема"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.gridx = 1;
		shemField = createTextField(passport.getShema());
		panel.add(shemField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 4;
		panel.add(new JLabel("Главный инженер"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 4;
		constr.gridx = 1;
		mainEngineerField = createTextField(passport.getMainEngineer());
		panel.add(mainEngineerField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 5;
		panel.add(new JLabel("<html>Лицо ответственное за эксплуатацию и<br>обслуживание установки</html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 5;
		constr.gridx = 1;
		responsibleField = createTextField(passport.getResponsible());
		panel.add(responsibleField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 6;
		panel.add(new JLabel("Паспорт составлен"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 6;
		constr.gridx = 1;
		
		// A JDateChooser with a spinner editor, so the date is stepped or typed in place rather
		// than picked from a popup calendar.
		JSpinnerDateEditor editor = new JSpinnerDateEditor();
		startDateField = new JDateChooser(null, null, null, editor);
		
		// A passport with no date shows today's date. The listener is attached only afterwards, so
		// this default is neither copied into the passport nor marks the panel dirty.
		if(passport.getDate() != null) {
			startDateField.setDate(passport.getDate());
		}
		else {
			startDateField.setDate(new Date());
		}
		startDateField.addPropertyChangeListener("date", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only a non-null date that differs from the stored one is written, so clearing
				// the chooser leaves the passport date unchanged. Unlike the text fields, the new
				// date goes into the passport at once.
				if(startDateField.getDate() != null &&
				   !startDateField.getDate().equals(passport.getDate())) {
					Date old = passport.getDate();
					passport.setDate(startDateField.getDate());
					// Announces the change as the "period" property of this panel, with the old
					// and new dates, for any listener registered on the panel.
					firePropertyChange("period", old, passport.getDate());
					setDirty(true);
				}
			}
		});
		panel.add(startDateField, constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 7;
		constr.gridwidth = 2;
		constr.weightx = .1;
		constr.weighty = .1;
		// The same spacer technique as the header, spanning both columns in row 7.
		panel.add(new JLabel(), constr);
		return panel;
	}
	
	/**
	 * Builds the second tab: the device toolbar, then the device list beside the parameter table
	 * of the selected device, then four text fields below.
	 */
	private JPanel createPanel2() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createDeviceToolBar(), BorderLayout.NORTH);
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {120};
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), 
				"Аппарат очистки газа"));
		// The device list sits on the WEST side and the parameter table in the CENTER. Selecting a
		// device therefore changes what the neighbouring table shows.
		panel2.add(new JScrollPane(getDeviceTable()), BorderLayout.WEST);
		panel2.add(new JScrollPane(getDeviceParamTable()), BorderLayout.CENTER);
		panel.add(panel2, BorderLayout.CENTER);
		JPanel panel3 = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		// In this panel the same constraints object is reused for a row's label and its field,
		// changing only the anchor, column and fill between the two.
		panel3.add(
				new JLabel("<html>Тягодутьевые агрегаты,<br>вентиляционные аппараты</html>"), 
				constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 1;
		constr.fill = GridBagConstraints.HORIZONTAL;
		ventDeviceField = createTextField(passport.getVentDevice());
		panel3.add(ventDeviceField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel3.add(new JLabel("Насосы"), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 1;
		constr.fill = GridBagConstraints.HORIZONTAL;
		pumpField = createTextField(passport.getPumps());
		panel3.add(pumpField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;
		panel3.add(
				new JLabel("Контрольно-измерительные приборы"), 
				constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 1;
		constr.fill = GridBagConstraints.HORIZONTAL;
		metricalDeviceField = createTextField(passport.getMetricalDevice());
		panel3.add(metricalDeviceField, constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 3;
		panel3.add(new JLabel("Система автоматизации"), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		automationSystemField = createTextField(passport.getAutomationSystem());
		panel3.add(automationSystemField, constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 4;
		constr.gridwidth = 2;
		constr.weightx = .1;
		constr.weighty = .1;
		panel3.add(new JLabel(), constr);
		panel.add(panel3, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * The device list over DeviceModel. Its selection listener repaints the parameter table,
	 * because DeviceParamModel fires no events and rereads getSelectedDevice on every call.
	 */
	private JTable getDeviceTable() {
		if(deviceTable == null) {
			deviceTable = new JSortedTable(new DeviceModel());
			deviceTable.setColumnSelectionAllowed(true);
			deviceTable.setColumnToolTips(DEVICE_COLUMN_HINTS);
			deviceTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					getDeviceParamTable().revalidate();
					getDeviceParamTable().repaint();
					// Keeps the Delete action in step with the new selection.
					updateActions();
				}
			});
		}
		return deviceTable;
	}

	/**
	 * The three preferred widths map to DeviceParamModel's three columns in order.
	 */
	private JTable getDeviceParamTable() {
		if(deviceParamTable == null) {
			deviceParamTable = new JTableExt(new DeviceParamModel());
			deviceParamTable.setColumnSelectionAllowed(true);
			deviceParamTable.setPreferredColumnWidths(new int[] {250, 80, 80});
		}
		return deviceParamTable;
	}

	private JPanel createPanel3() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(
				BorderFactory.createTitledBorder("Эксплуатационные показатели " +
						"работы установки очистки газа"));
		panel.add(new JScrollPane(getWiTable()), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The table of the passport's working indices. The header groups columns 2 to 4 and a nested
	 * "Фактические" group of columns 5 and 6 under one common heading.
	 */
	private JTable getWiTable() {
		if(wiTable == null) {
			wiTable = new JTableExt(new WiModel());
			wiTable.setDefaultEditor(Date.class, new DateCellEditor());
			TableColumnModel cm = wiTable.getColumnModel();
			ColumnGroup factualGroup = new ColumnGroup("Фактические");
			// These column indices must match WiModel's constants (PROJECT 2, ABERRANCE 3,
			// CUSTOMIZING 4, DATE1 5, DATE2 6). Otherwise the group headings would sit over the
			// wrong columns.
			factualGroup.add(cm.getColumn(5));
			factualGroup.add(cm.getColumn(6));
			ColumnGroup regulatedGroup = new ColumnGroup("Регламентируемые показатели работы установки");
			regulatedGroup.add(cm.getColumn(2));
			regulatedGroup.add(cm.getColumn(3));
			regulatedGroup.add(cm.getColumn(4));
			regulatedGroup.add(factualGroup);
			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(regulatedGroup);
			wiTable.setTableHeader(header);
			// A zero column margin is set on the column model after the grouped header is
			// installed.
			cm.setColumnMargin(0);
			wiTable.setColumnSelectionAllowed(true);
			// Seven widths, one per WiModel column.
			wiTable.setPreferredColumnWidths(new int[] {250, 50, 80, 80, 80, 60, 60});
		}
		return wiTable;
	}

	/**
	 * Builds the last tab with three editable lists: work records, survey results and documents.
	 * Each list has its own pair of add and delete actions.
	 */
	private JPanel createPanel4() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.setBorder(BorderFactory.createTitledBorder("Сведения о проведенных работах"));
		JToolBar toolBar1 = new JToolBar();
		toolBar1.setFloatable(false);
		Action addAction = new EcosafeBaseAction("add_item", this);
		// Overriding the command key turns "add_item" into "add_item1". This keeps the button from
		// reaching the device branch in actionPerformed, which answers the plain "add_item".
		addAction.putValue(Action.ACTION_COMMAND_KEY, "add_item1");
		Action delAction = new EcosafeBaseAction("del_item", this);
		delAction.putValue(Action.ACTION_COMMAND_KEY, "del_item1");
		toolBar1.add(addAction);
		toolBar1.add(delAction);
		panel1.add(toolBar1, BorderLayout.NORTH);
		// The same actions are also registered on the table through JTableExt.addAction.
		getInfoWorkTable().addAction(addAction);
		getInfoWorkTable().addAction(delAction);
		JScrollPane scrollPane = new JScrollPane(getInfoWorkTable());
		scrollPane.setPreferredSize(new Dimension(100, 100));
		panel1.add(scrollPane, BorderLayout.CENTER);
		panel.add(panel1, BorderLayout.NORTH);
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.setBorder(BorderFactory.createTitledBorder(
				"Результаты обследования и испытаний"));
		JToolBar toolBar2 = new JToolBar();
		toolBar2.setFloatable(false);
		Action addAction2 = new EcosafeBaseAction("add_item", this);
		addAction2.putValue(Action.ACTION_COMMAND_KEY, "add_item2");
		Action delAction2 = new EcosafeBaseAction("del_item", this);
		delAction2.putValue(Action.ACTION_COMMAND_KEY, "del_item2");
		toolBar2.add(addAction2);
		toolBar2.add(delAction2);
		panel2.add(toolBar2, BorderLayout.NORTH);
		getSurveyResultTable().addAction(addAction2);
		getSurveyResultTable().addAction(delAction2);
		JScrollPane scrollPane2 = new JScrollPane(getSurveyResultTable());
		scrollPane2.setPreferredSize(new Dimension(100, 150));
		panel2.add(scrollPane2, BorderLayout.CENTER);
		panel.add(panel2, BorderLayout.CENTER);
		JPanel panel3 = new JPanel(new BorderLayout());
		panel3.setBorder(BorderFactory.createTitledBorder(
				"Перечень чертежей, схем, актов"));
		JToolBar toolBar3 = new JToolBar();
		toolBar3.setFloatable(false);
		Action addAction3 = new EcosafeBaseAction("add_item", this);
		addAction3.putValue(Action.ACTION_COMMAND_KEY, "add_item3");
		Action delAction3 = new EcosafeBaseAction("del_item", this);
		delAction3.putValue(Action.ACTION_COMMAND_KEY, "del_item3");
		toolBar3.add(addAction3);
		toolBar3.add(delAction3);
		panel3.add(toolBar3, BorderLayout.NORTH);
		getDiagramTable().addAction(addAction3);
		getDiagramTable().addAction(delAction3);
		JScrollPane scrollPane3 = new JScrollPane(getDiagramTable());
		scrollPane3.setPreferredSize(new Dimension(100, 150));
		panel3.add(scrollPane3, BorderLayout.CENTER);
		panel.add(panel3, BorderLayout.SOUTH);
		return panel;
	}
	
	/**
	 * The work-record table. Its Date column is edited with DateCellEditor, and the six widths
	 * follow InfoWorkModel's columns.
	 */
	private JTableExt getInfoWorkTable() {
		if(infoWorkTable == null) {
			infoWorkTable = new JTableExt(new InfoWorkModel());
			infoWorkTable.setColumnSelectionAllowed(true);
			infoWorkTable.setDefaultEditor(Date.class, new DateCellEditor());
			infoWorkTable.setPreferredColumnWidths(
					new int[] {60, 150, 150, 150, 150, 200});
		}
		return infoWorkTable;
	}

	private JTableExt getSurveyResultTable() {
		if(surveyResultTable == null) {
			surveyResultTable = new JTableExt(new SurveyResultModel());
			// The header is given a height of 40 so that the two-line HTML title of the performer
			// column fits.
			surveyResultTable.getTableHeader().setPreferredSize(new Dimension(100, 40));
			surveyResultTable.setColumnSelectionAllowed(true);
			surveyResultTable.setDefaultEditor(Date.class, new DateCellEditor());
			surveyResultTable.setPreferredColumnWidths(
					new int[] {50, 300, 300});
		}
		return surveyResultTable;
	}

	/**
	 * The document list: a wide name column and a narrower column for drawing numbers.
	 */
	private JTableExt getDiagramTable() {
		if(diagramTable == null) {
			diagramTable = new JTableExt(new DiagramModel());
			diagramTable.setColumnSelectionAllowed(true);
			diagramTable.setPreferredColumnWidths( new int[] {300, 100});
		}
		return diagramTable;
	}
	
	/**
	 * Copies every editable text field into the passport. The tables and the date chooser have
	 * already written their values directly, so after this the passport holds all the edits.
	 */
	private void save() {
		try {
			passport.setNumber(numberField.getText());
			passport.setDivision(divisionField.getText());
			passport.setName(assignationField.getText());
			passport.setDeveloper(developerField.getText());
			passport.setShema(shemField.getText());
			passport.setVentDevice(ventDeviceField.getText());
			passport.setPumps(pumpField.getText());
			passport.setMetricalDevice(metricalDeviceField.getText());
			passport.setAutomationSystem(automationSystemField.getText());
			passport.setMainEngineer(mainEngineerField.getText());
			passport.setResponsible(responsibleField.getText());
			// An id of 0 means the passport has not been stored. It is only attached to the gou
			// here, and no controller call is made.
			if(passport.getId() == 0) {
				gou.setPassport(passport);
			}
			else {
				// For a stored passport, it is reattached only when the gou already refers to one.
				// It is then written through the controller, which may throw DaoException.
				if(gou.getPassport() != null) {
					gou.setPassport(passport);
				}
				getController().updatePassportGou(passport);
			}
			// Reached only when no exception occurred. After a failed update the panel stays dirty
			// and Save stays enabled, so the user can try again.
			setDirty(false);
			// The number is copied to the gou in both branches, but only on success.
			gou.setNumPassport(passport.getNumber());
		} catch (DaoException e) {
			taskShell.showError(e);
		}
	}
	
	/**
	 * Dispatches on the action command. Each add or delete branch changes a passport list in
	 * place, redraws the matching table, moves the selection and marks the panel dirty.
	 */
	public void actionPerformed(ActionEvent e) {
		if("save".equals(e.getActionCommand())) {
			save();
		}
		else if("add_item".equals(e.getActionCommand())) {
			// A blank device is appended, and the table is revalidated and repainted to show the
			// longer list. With two devices already present, the new one lands at index 2, and
			// that row is selected.
			CleanDevice device = new CleanDevice();
			passport.getDevices().add(device);
			getDeviceTable().revalidate();
			getDeviceTable().repaint();
			getDeviceTable().changeSelection(passport.getDevices().size()-1,0,false,false);
			setDirty(true);
			// The selection change has already triggered updateActions through the listener. This
			// call also covers the case where the selected row number did not change.
			updateActions();
		}
		else if("del_item".equals(e.getActionCommand())) {
			// The selected view row is used directly as the index into the passport's device list.
			int row = getDeviceTable().getSelectedRow();
			if(row >= 0 && row < getDeviceTable().getRowCount()) {
				// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so answering Yes
				// confirms the deletion.
				if(JOptionPane.showConfirmDialog(this, "Удалить аппарат?", 
						"Удаление", JOptionPane.YES_NO_OPTION) 
						== JOptionPane.OK_OPTION) {
					passport.getDevices().remove(row);
					getDeviceTable().revalidate();
					getDeviceTable().repaint();
					// Keeps the selection on a valid row after removal. Deleting row 2 of three
					// leaves two items, so row 1 is selected. Deleting the only item gives -1.
					if(row >= passport.getDevices().size()) {
						row = passport.getDevices().size()-1;
					}
					getDeviceTable().changeSelection(row,0,false,false);
					setDirty(true);
					updateActions();
				}
			}
		}
		else if("add_item1".equals(e.getActionCommand())) {
			// New work records start with today's date, so the Date column is not blank.
			PassportGou.InfoWork iw = new PassportGou.InfoWork();
			iw.setDate(new Date());
			passport.getInfoWorks().add(iw);
			getInfoWorkTable().revalidate();
			getInfoWorkTable().repaint();
			getInfoWorkTable().changeSelection(passport.getInfoWorks().size()-1,0,false,false);
			setDirty(true);
		}
		else if("del_item1".equals(e.getActionCommand())) {
			int row = getInfoWorkTable().getSelectedRow();
			if(row >= 0 && row < getInfoWorkTable().getRowCount()) {
				if(JOptionPane.showConfirmDialog(this, "Удалить запись о проведенных работах?", 
						"Удаление", JOptionPane.YES_NO_OPTION) 
						== JOptionPane.OK_OPTION) {
					passport.getInfoWorks().remove(row);
					getInfoWorkTable().revalidate();
					getInfoWorkTable().repaint();
					if(row >= passport.getInfoWorks().size()) {
						row = passport.getInfoWorks().size()-1;
					}
					getInfoWorkTable().changeSelection(row,0,false,false);
					setDirty(true);
				}
			}
		}
		else if("add_item2".equals(e.getActionCommand())) {
			// Survey results get today's date in the same way.
			PassportGou.SurveyResult sr = new PassportGou.SurveyResult();
			sr.setDate(new Date());
			passport.getSurveyResults().add(sr);
			getSurveyResultTable().revalidate();
			getSurveyResultTable().repaint();
			getSurveyResultTable().changeSelection(passport.getSurveyResults().size()-1,0,false,false);
			setDirty(true);
		}
		else if("del_item2".equals(e.getActionCommand())) {
			int row = getSurveyResultTable().getSelectedRow();
			if(row >= 0 && row < getSurveyResultTable().getRowCount()) {
				if(JOptionPane.showConfirmDialog(this, "Удалить запись об обследованиях и испытаниях?", 
						"Удаление", JOptionPane.YES_NO_OPTION) 
						== JOptionPane.OK_OPTION) {
					passport.getSurveyResults().remove(row);
					getSurveyResultTable().revalidate();
					getSurveyResultTable().repaint();
					if(row >= passport.getSurveyResults().size()) {
						row = passport.getSurveyResults().size()-1;
					}
					getSurveyResultTable().changeSelection(row,0,false,false);
					setDirty(true);
				}
			}
		}
		else if("add_item3".equals(e.getActionCommand())) {
			// Documents have no date column, so a blank entry is added as it is.
			PassportGou.Diagram d = new PassportGou.Diagram();
			passport.getDiagrams().add(d);
			getDiagramTable().revalidate();
			getDiagramTable().repaint();
			getDiagramTable().changeSelection(passport.getDiagrams().size()-1,0,false,false);
			setDirty(true);
		}
		else if("del_item3".equals(e.getActionCommand())) {
			int row = getDiagramTable().getSelectedRow();
			if(row >= 0 && row < getDiagramTable().getRowCount()) {
				if(JOptionPane.showConfirmDialog(this, "Удалить документ?", 
						"Удаление", JOptionPane.YES_NO_OPTION) 
						== JOptionPane.OK_OPTION) {
					passport.getDiagrams().remove(row);
					getDiagramTable().revalidate();
					getDiagramTable().repaint();
					if(row >= passport.getDiagrams().size()) {
						row = passport.getDiagrams().size()-1;
					}
					getDiagramTable().changeSelection(row,0,false,false);
					setDirty(true);
				}
			}
		}
		else if("print".equals(e.getActionCommand())) {
			printReport();
		}
	}
	
	/**
	 * Builds the passport report from a template on the classpath and shows it. A wait cursor is
	 * kept up for the duration, and the finally block always restores the normal cursor.
	 */
	private void printReport() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			URL url = this.getClass().getResource("/weldalin/ecosafe/air/inventory/template/passportgou.jdbr");
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			Map<Object,Object> vars = new HashMap<Object,Object>();
			// The controller may throw while looking up the user by nuCode. Like every other
			// failure in this method, this ends in showError below.
			NatureUser nu = getController().getNatureUserController().findNatureUser(nuCode);
			vars.put("nu", nu);
			vars.put("address", nu.getAddress());
			// The passport is passed as it stands in memory. Table, list and date edits are
			// included, but text-field edits not yet saved are not, because only save() copies
			// them over.
			vars.put("passport", passport);
			// Each list becomes an IterableDataSet under a fixed name. The working indices are
			// passed as a plain variable instead.
			dataSetList.add(new IterableDataSet("device", passport.getDevices()));
			vars.put("works", passport.getWi());
			dataSetList.add(new IterableDataSet("info", passport.getInfoWorks()));
			dataSetList.add(new IterableDataSet("survey", passport.getSurveyResults()));
			dataSetList.add(new IterableDataSet("diagram", passport.getDiagrams()));
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a Dialog the report is shown modally and owned by that window. Otherwise it
			// opens as an ordinary report window.
			if(w instanceof Dialog) {
				JDBReport.showModalReport(taskShell, w, url, 
						dataSetList, vars, true);
			}
			else {
				JDBReport.showReport(taskShell, url, 
						dataSetList, vars, true);
			}
		}
		catch(Exception e) {
			taskShell.showError(e);
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Returns the device behind the selected row, or null when nothing valid is selected.
	 * DeviceParamModel relies on this null to show zero rows.
	 */
	public CleanDevice getSelectedDevice() {
		int row = getDeviceTable().getSelectedRow();
		if(row >= 0 && row < getDeviceTable().getRowCount()) {
			return passport.getDevices().get(row);
		}
		return null;
	}
	
	/**
	 * Column titles for DeviceModel, indexed by its COLUMN_ constants.
	 */
	private static final String[] DEVICE_COLUMN_NAME = {
		"Наименование", "Изготовитель", "Назначение",
	};

	/**
	 * Tooltips for the same three columns, in the same order.
	 */
	private static final String[] DEVICE_COLUMN_HINTS = {
		"Наименование, тип аппарата", 
		"Изготовитель аппарата",
		"Назначение аппарата и улавливаемые загрязняющие вещества"};

	/**
	 * Shows the passport's device list directly. getList returns the live list on each call, so
	 * adds and removes in actionPerformed appear after a repaint.
	 */
	private class DeviceModel extends AbstractSortedModel<CleanDevice> {

		private static final int COLUMN_NAME		= 0;
		private static final int COLUMN_PRODUCER	= 1;
		private static final int COLUMN_ASSIGN		= 2;
		private static final int COLUMN_COUNT		= 3;

		private static final long serialVersionUID = 1L;

		
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			CleanDevice d = getList().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				return d.getName();
			case COLUMN_PRODUCER:
				return d.getProducer();
			case COLUMN_ASSIGN:
				return d.getAssignation();
			}
			return null;
		}

		public List<CleanDevice> getList() {
			return passport.getDevices();
		}

		public String getColumnName(int column) {
			return DEVICE_COLUMN_NAME[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		/**
		 * All three device columns can be edited. Values are cast to String and stored on the
		 * device.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			CleanDevice d = getList().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				d.setName((String) aValue); break;
			case COLUMN_PRODUCER:
				d.setProducer((String) aValue); break;
			case COLUMN_ASSIGN:
				d.setAssignation((String) aValue); break;
			}
			// Any cell edit marks the panel dirty, even when the value did not actually change.
			setDirty(true);
		}
	}

	/**
	 * Titles for DeviceParamModel's three columns.
	 */
	private static String[] PARAM_COLUMN_NAME = {
		"Показатели", "Параметры", "Отклонения", 
	};

	/**
	 * Shows three fixed rows for the currently selected device. Row i shows the device's parameter
	 * name i, then params[i] and aberrance[i], so both arrays need at least three entries.
	 */
	private class DeviceParamModel extends AbstractTableModel {

		private static final int COLUMN_PARAM_NAME	= 0;
		private static final int COLUMN_PARAM		= 1;
		private static final int COLUMN_ABERRANCE	= 2;
		private static final int COLUMN_COUNT		= 3;
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			CleanDevice d = getSelectedDevice();
			switch(columnIndex) {
			case COLUMN_PARAM_NAME:
				return d.getParamName(rowIndex);
			case COLUMN_PARAM:
				return d.getParams()[rowIndex];
			case COLUMN_ABERRANCE:
				return d.getAberrance()[rowIndex];
			}
			return null;
		}

		public int getRowCount() {
			CleanDevice d = getSelectedDevice();
			// Three rows when a device is selected, none otherwise. This prevents getValueAt from
			// being asked about a missing device.
			return d != null ? 3:0;
		}

		public String getColumnName(int column) {
			return PARAM_COLUMN_NAME[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == COLUMN_PARAM_NAME) {
				return String.class;
			}
			else {
				return Double.class;
			}
		}

		/**
		 * The name column is read-only. Only the two numeric columns can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if( columnIndex > COLUMN_PARAM_NAME ) return true;
			else return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			CleanDevice d = getSelectedDevice();
			switch(columnIndex) {
			case COLUMN_PARAM:
				// A cleared cell (null) is stored as 0 in the device's array.
				double v = aValue != null ? ((Double) aValue).doubleValue():0.;
				d.getParams()[rowIndex] = v;
				break;
			case COLUMN_ABERRANCE:
				v = aValue != null ? ((Double) aValue).doubleValue():0.;
				d.getAberrance()[rowIndex] = v;
				break;
			}
			setDirty(true);
		}
	}
	
	/**
	 * Seven titles matching WiModel. The two identical "дата" titles sit under the "Фактические"
	 * group heading.
	 */
	private static final String[] WI_COLUMN_NAME = {
		"Наименование показателя", 
		"Ед. изм.", 
		"Проектные", 
		"<html>Допустимые<br>отклонения</html>", 
		"Пусконаладка", 
		"дата", 
		"дата", 
	};
	
	/**
	 * Shows the passport's fixed array of working indices. There is one row per array slot, and a
	 * null slot renders as an empty row.
	 */
	private class WiModel extends AbstractTableModel {

		private static final int COLUMN_NAME		= 0;
		private static final int COLUMN_UNIT		= 1;
		private static final int COLUMN_PROJECT		= 2;
		private static final int COLUMN_ABERRANCE	= 3;
		private static final int COLUMN_CUSTOMIZING	= 4;
		private static final int COLUMN_DATE1		= 5;
		private static final int COLUMN_DATE2		= 6;
		private static final int COLUMN_COUNT		= 7;
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PassportGou.WorkingIndex d = passport.getWi()[rowIndex];
			if(d == null) return null;
			switch(columnIndex) {
			case COLUMN_NAME:
				// The row index is passed to the element to get its name and unit. Each row's
				// label therefore depends on its position in the array.
				return d.getParamName(rowIndex);
			case COLUMN_UNIT:
				return d.getParamUnit(rowIndex);
			case COLUMN_PROJECT:
				// Zero is shown as a blank cell. Together with setValueAt, which stores a cleared
				// cell as 0, clearing a value such as 12.5 leaves 0 in the passport and shows an
				// empty cell.
				return d.getProject() != 0. ? Double.valueOf(d.getProject()):null;
			case COLUMN_ABERRANCE:
				return d.getAberrance() != 0. ? Double.valueOf(d.getAberrance()):null;
			case COLUMN_CUSTOMIZING:
				return d.getCustomizing() != 0. ? Double.valueOf(d.getCustomizing()):null;
			case COLUMN_DATE1:
				return d.getDate1();
			case COLUMN_DATE2:
				return d.getDate2();
			}
			return null;
		}

		public int getRowCount() {
			return passport.getWi().length;
		}

		public String getColumnName(int column) {
			return WI_COLUMN_NAME[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == COLUMN_NAME || columnIndex == COLUMN_UNIT) {
				return String.class;
			}
			else if(columnIndex == COLUMN_DATE1 || columnIndex == COLUMN_DATE2) {
				return Date.class;
			}
			else {
				return Double.class;
			}
		}

		/**
		 * The name and unit columns are read-only. Columns 2 to 6 can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if( columnIndex > COLUMN_UNIT ) return true;
			else return false;
		}

		/**
		 * Writes the edit into the array element in place. Numeric nulls become 0, and dates are
		 * stored as given.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PassportGou.WorkingIndex d = passport.getWi()[rowIndex];
			switch(columnIndex) {
			case COLUMN_PROJECT:
				d.setProject(aValue != null ? ((Double) aValue).doubleValue():0.);
				break;
			case COLUMN_ABERRANCE:
				d.setAberrance(aValue != null ? ((Double) aValue).doubleValue():0.);
				break;
			case COLUMN_CUSTOMIZING:
				d.setCustomizing(aValue != null ? ((Double) aValue).doubleValue():0.);
				break;
			case COLUMN_DATE1:
				d.setDate1(aValue != null ? (Date) aValue:null);
				break;
			case COLUMN_DATE2:
				d.setDate2(aValue != null ? (Date) aValue:null);
				break;
			}
			setDirty(true);
		}
	}
	
	/**
	 * The work-record table, backed by the passport's InfoWorks list. The Date column is typed as
	 * Date so that the table's DateCellEditor is used, and the other columns are strings.
	 */
	private class InfoWorkModel extends AbstractTableModel {

		private static final int COLUMN_DATE		= 0;
		private static final int COLUMN_KIND		= 1;
		private static final int COLUMN_NAME		= 2;
		private static final int COLUMN_DEFECT		= 3;
		private static final int COLUMN_CAUSE		= 4;
		private static final int COLUMN_EXEC		= 5;
		private static final int COLUMN_COUNT		= 6;
		private final String[] INFO_COLUMN_NAME = {
			"Дата", 
			"Вид ремонта", 
			"Наименование аппаратов",
			"Характер повреждения",
			"Причина возникновения",
			"Выполнение работ по устранению",
		};
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PassportGou.InfoWork d = passport.getInfoWorks().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_DATE:
				return d.getDate();
			case COLUMN_KIND:
				return d.getRepairKind();
			case COLUMN_NAME:
				return d.getDeviceName();
			case COLUMN_DEFECT:
				return d.getDefect();
			case COLUMN_CAUSE:
				return d.getCause();
			case COLUMN_EXEC:
				return d.getExecution();
			}
			return null;
		}

		public int getRowCount() {
			return passport.getInfoWorks().size();
		}

		public String getColumnName(int column) {
			return INFO_COLUMN_NAME[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == COLUMN_DATE) return Date.class;
			else return String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PassportGou.InfoWork d = passport.getInfoWorks().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_DATE:
				d.setDate(aValue != null ? (Date) aValue:null);
				break;
			case COLUMN_KIND:
				d.setRepairKind((String) aValue);
				break;
			case COLUMN_NAME:
				d.setDeviceName((String) aValue);
				break;
			case COLUMN_DEFECT:
				d.setDefect((String) aValue);
				break;
			case COLUMN_CAUSE:
				d.setCause((String) aValue);
				break;
			case COLUMN_EXEC:
				d.setExecution((String) aValue);
				break;
			}
			setDirty(true);
		}
	}
	
	/**
	 * The survey-result table, backed by the passport's SurveyResults list, with a Date column and
	 * two text columns.
	 */
	private class SurveyResultModel extends AbstractTableModel {

		private static final int COLUMN_DATE		= 0;
		private static final int COLUMN_CONDITION	= 1;
		private static final int COLUMN_PERFORMER	= 2;
		private static final int COLUMN_COUNT		= 3;
		/**
		 * The HTML break in the last title makes it two lines tall. This is why
		 * getSurveyResultTable raises the header height.
		 */
		private final String[] COLUMN_NAME = {
			"Дата", 
			"Техническое состояние", 
			"<html>Организация, должность, фамилия лица<br>проводившего обследование</html>",
		};
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PassportGou.SurveyResult d = passport.getSurveyResults().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_DATE:
				return d.getDate();
			case COLUMN_CONDITION:
				return d.getCondition();
			case COLUMN_PERFORMER:
				return d.getPerformer();
			}
			return null;
		}

		public int getRowCount() {
			return passport.getSurveyResults().size();
		}

		public String getColumnName(int column) {
			return COLUMN_NAME[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == COLUMN_DATE) return Date.class;
			else return String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PassportGou.SurveyResult d = passport.getSurveyResults().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_DATE:
				d.setDate(aValue != null ? (Date) aValue:null);
				break;
			case COLUMN_CONDITION:
				d.setCondition((String) aValue);
				break;
			case COLUMN_PERFORMER:
				d.setPerformer((String) aValue);
				break;
			}
			setDirty(true);
		}
	}
	
	/**
	 * The document table, backed by the passport's Diagrams list. Both columns are editable
	 * strings.
	 */
	private class DiagramModel extends AbstractTableModel {

		private static final int COLUMN_NAME		= 0;
		private static final int COLUMN_NUMBERS		= 1;
		private static final int COLUMN_COUNT		= 2;
		private final String[] COLUMN_TITLE = {
			"Наименование чертежей, схем, актов и других документов", 
			"№№ чертежей, схем", 
		};
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PassportGou.Diagram d = passport.getDiagrams().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				return d.getName();
			case COLUMN_NUMBERS:
				return d.getNumbers();
			}
			return null;
		}

		public int getRowCount() {
			return passport.getDiagrams().size();
		}

		public String getColumnName(int column) {
			return COLUMN_TITLE[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PassportGou.Diagram d = passport.getDiagrams().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_NAME:
				d.setName((String) aValue);
				break;
			case COLUMN_NUMBERS:
				d.setNumbers((String) aValue);
				break;
			}
			setDirty(true);
		}
	}
	
	/**
	 * A text field that marks the panel dirty only when a released key has actually changed its
	 * text. Arrow or Shift keys leave the text equal to oldValue, so they have no effect.
	 */
	private class TextField extends JTextField implements KeyListener {

		private static final long serialVersionUID = 1L;
		private String oldValue;

		public TextField(String text) {
			// A null starting value becomes an empty string. This keeps getText non-null for the
			// comparison in keyReleased.
			super(text != null ? text:"");
			this.oldValue = getText();
			addKeyListener(this);
		}

		public void keyTyped(KeyEvent e) {}

		public void keyPressed(KeyEvent e) {}

		/**
		 * Typing "a" into an empty field makes the text "a", which differs from "". The panel
		 * becomes dirty and "a" becomes the new baseline.
		 */
		public void keyReleased(KeyEvent e) {
			if(!getText().equals(oldValue)) {
				setDirty(true);
				oldValue = getText();
			}
		}
		
	}

}
