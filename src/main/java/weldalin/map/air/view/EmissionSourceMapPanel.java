/*
 * Shows the emission sources of an inventory in a table, with a row of numeric fields below it
 * that edit the selected source's physical parameters. Selecting a row makes that list entry the
 * current source, refills the fields, notifies SourceSelectedListeners and re-enables actions.
 * Each key release in a numeric field writes the parsed value into the current source and
 * recomputes linked values: rate from volume, volume from rate, or a linear source's diameter. It
 * then fires a property change and marks the inventory dirty. Editing needs a non-null controller;
 * when the inventory period is zero or more, only the hours column can be edited and copying is
 * off.
 */
package weldalin.map.air.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.ScrollPane;
import weldalin.common.TaskShell;
import weldalin.common.UserException;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.view.CalcDiameterDlg;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryResources;
import weldalin.ecosafe.air.inventory.view.SourceSelectedListener;

import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.ComboBoxExCellEditor;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.LengthKeyListener;
import and.swing.NumericFieldListener;
import and.swing.TextFocusListener;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class EmissionSourceMapPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Indices that tag each NumValueField, so the one shared key listener can tell from the event
	 * source which property of the current source to write.
	 */
	private static final int FIELD_DIAMETER = 0;
	private static final int FIELD_AMOUNT = 1;
	private static final int FIELD_RATE = 2;
	private static final int FIELD_X1 = 3;
	private static final int FIELD_Y1 = 4;
	private static final int FIELD_X2 = 5;
	private static final int FIELD_Y2 = 6;
	private static final int FIELD_COARSEWIDHT = 7;
	private static final int FIELD_TEMPERATURE = 8;
	private static final int FIELD_RELIEFFACTOR = 9;
	/**
	 * The table model reads this inventory's getSources() list directly, and a selected row number
	 * is used as an index into that same list.
	 */
	private Inventory inventory;
	/**
	 * A non-null controller is all that makes the panel editable; it also supplies the source
	 * names offered by the name column's combo editor.
	 */
	private BaseInventoryController controller;
	/**
	 * Used only to display errors, with this panel as the parent component.
	 */
	private TaskShell taskShell;
	/** Панель списка источников. */
	private JPanel sourcesTablePanel;
	/** Панель параметров. */
	private JPanel bottomPanel;
	/** Таблица источников выброса. */
	private JTableExt sourcesTable;
	/** Модель таблицы источников выброса. */
	private SourcesMapModel sourcesModel;
	/** Редактируемый текуший источник выброса. */
	private EmissionSource currentSource;
	/**
	 * Enabled by updateActions only while the selected source is of the точечный kind.
	 */
	private JButton calcDiameterButton;
	private JToolBar diameterBar;
	private JTextField diameterField;
	/**
	 * One listener instance, created lazily and shared by every NumValueField.
	 */
	private NumericFieldListener numericFieldListener;
	private FocusListener textFocusListener;
	private JTextField amountField;
	private JTextField rateField;
	private JTextField x1Field;
	private JTextField y1Field;
	private JTextField x2Field;
	private JTextField y2Field;
	private JTextField coarseWidthField;
	private JTextField temperatureField;
	private JTextField reliefFactorField;
	private Action delAction;
	private Action copyAction;
	private Action addAction;
	private Action findAction;
	private FindPanel findPanel;
	private JPanel buttonPanel;

	/**
	 * The three fields are assigned before initialize() because building the table asks
	 * isEditable() and getController() which editors and listeners to install.
	 */
	public EmissionSourceMapPanel(TaskShell taskShell, Inventory inventory, BaseInventoryController controller) {
		this.inventory = inventory;
		this.controller = controller;
		this.taskShell = taskShell;
		initialize();
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Clearing the selection first makes selectedChange null the current source, so the following
	 * update(0) sees a change even if row 0 holds the same object and therefore refreshes fields,
	 * listeners and actions. If the new inventory is empty, update(0) instead clears and fires
	 * with a null source.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
		getSourcesTable().clearSelection();
		update(0);
		updateActions();
	}

	/**
	 * Параметры доступны для редактирования.
	 * 
	 * @return редактирование возможно
	 */
	public boolean isEditable() {
		// A panel built without a controller is a read-only view: no table editors, non-editable
		// fields and no action re-enabling.
		if (getController() != null)
			return true;
		return false;
	}

	private BaseInventoryController getController() {
		return controller;
	}

	/**
	 * Начальное конфигурирование панели.
	 */
	private void initialize() {
		// Source table fills the centre; the parameter panel sits under it.
		setLayout(new BorderLayout());
		add(getSourcesTablePanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Панель таблицы источников.
	 * 
	 * @return панель
	 */
	private JPanel getSourcesTablePanel() {
		// Built once; the same panel later also hosts the find panel in its south slot.
		if (sourcesTablePanel == null) {
			sourcesTablePanel = new JPanel(new BorderLayout());
			sourcesTablePanel.add(new ScrollPane(getSourcesTable()), BorderLayout.CENTER);
		}
		return sourcesTablePanel;
	}

	public JTable getSourcesTable() {
		// Created lazily so the model and actions it needs are built on first access.
		if (sourcesTable == null) {
			sourcesTable = createSourcesTable();
		}
		return sourcesTable;
	}

	/**
	 * Создание таблицы источников.
	 * 
	 * @return таблица источников
	 */
	protected JTableExt createSourcesTable() {
		// getSourcesModel() runs here before the editable block below, which reads the
		// sourcesModel field directly; the override repaints the whole table after a cell editor
		// closes.
		final JSortedTable sourcesTable = new JSortedTable(getSourcesModel()) {
			private static final long serialVersionUID = 1L;

			public void removeEditor() {
				super.removeEditor();
				repaint();
			}
		};
		sourcesTable.setColumnSelectionAllowed(true);
		sourcesTable.addAction(getAddAction());
		sourcesTable.addAction(getDelAction());
		sourcesTable.addAction(getFindAction());
		// COLUMN_HITS holds one tooltip per column, in the same order as COLUMN_NAMES.
		sourcesTable.setColumnToolTips(COLUMN_HITS);

		sourcesTable.setPreferredColumnWidths(COLUMN_WIDTHS);
		// The model is registered as the table's key listener and selection listener only when
		// editing is allowed. Its keyPressed override passes keys on only for annual data, when
		// the period is negative.
		if (isEditable()) {
			sourcesTable.addKeyListener(sourcesModel);
			sourcesTable.getSelectionModel().addListSelectionListener(sourcesModel);
			sourcesTable.setDefaultEditor(EmissionSource.Kind.class, new KindEditor());
			// Only the name column falls through to String.class in getColumnClass, so this combo
			// of controller source names edits names alone; the true flag is passed to
			// ComboBoxCellEditor as given.
			sourcesTable.setDefaultEditor(String.class, new ComboBoxCellEditor(getController().getSourceNames(), true));
			sourcesTable.setDefaultEditor(EmissionSource.CalcKind.class, new CalcKindEditor());
			
			// COLUMN_LENGTHS has seven entries, for columns 0 to 6; the calc-kind column has none.
			sourcesTable.setColumnLengths(COLUMN_LENGTHS);
		}
		// Added whatever the editability, so even a read-only view tracks the current source and
		// notifies listeners.
		sourcesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				selectedChange(sourcesTable);
			}
		});
		return sourcesTable;
	}

	public void clearSourceSelectedListener() {
		// Takes a snapshot array first, so removing entries does not disturb the loop.
		SourceSelectedListener[] listeners = listenerList.getListeners(SourceSelectedListener.class);
		for (SourceSelectedListener x : listeners) {
			listenerList.remove(SourceSelectedListener.class, x);
		}
	}

	public void addSourceSelectedListener(SourceSelectedListener x) {
		// Removing before adding keeps a listener from being registered twice; a second call
		// leaves a single entry.
		listenerList.remove(SourceSelectedListener.class, x);
		listenerList.add(SourceSelectedListener.class, x);
	}

	public void removeSourceSelectedListener(SourceSelectedListener x) {
		listenerList.remove(SourceSelectedListener.class, x);
	}

	protected void fireSourceSelected() {
		// The listener list stores class/listener pairs, so the loop steps by two from the end and
		// calls the most recently added listener first. The event carries the current source,
		// which may be null.
		Object[] listeners = listenerList.getListenerList();
		EmissionSourceEvent e = new EmissionSourceEvent(this, getCurrentSource());
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SourceSelectedListener.class) {
				((SourceSelectedListener) listeners[i + 1]).selectEmissionSource(e);
			}
		}
	}
	
	private void selectedChange(final JTable sourcesTable) {
		// Remembers the previous source so that selecting a row whose entry is the same object
		// does no refresh or notification.
		EmissionSource old = currentSource;
		currentSource = null;
		// Номер текущей строки.
		int row = sourcesTable.getSelectedRow();
		// Изменение текущего источника выброса.
		if(row>=0) {
			// The table's selected row is taken as a direct index into the inventory list, with no
			// sort-order conversion. With no selection the current source just becomes null;
			// update() and delSource fire the null notification themselves.
			currentSource = getInventory().getSources().get(row);
			if (old != currentSource) {
				// Fields are refilled before listeners are told, so listeners that read the panel
				// already see the new source's values.
				updateFields();
				fireSourceSelected(); // Вызываем извещение об изменении текущего источника
				updateActions();
			}
		}
	}

	/**
	 * Панель параметров. 
	 * @return панель параметров
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			// Two-row grid: each label takes the current gridx as the top cell of a column, and
			// the field added next goes to the same column in row 1 through gridx++. The diameter
			// tool bar takes its own column with no label.
			bottomPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			// Minimum widths for the first eleven columns. The twelfth column, the button panel,
			// has no entry and gets all the extra width because it is the only component with a
			// weight.
			layout.columnWidths = new int[] {60, 20, 60, 70, 60, 60, 60, 60, 60, 60, 60};
			bottomPanel.setLayout(layout);
			bottomPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			
			int gridx = 0;
			GridBagConstraints gridBagConstraints;
			// Надпись Диаметр
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 0);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Диаметр"), gridBagConstraints);
			// Поле ввода диаметра
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 0);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;

			bottomPanel.add(getDiameterField(), gridBagConstraints);
			// Кнопка расчета диаметра
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(0, 0, 2, 4);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getDiameterButton(), gridBagConstraints);
			// Надпись объем
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Объем"), gridBagConstraints);
			// Поле ввода объема
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getAmountField(), gridBagConstraints);
			// Надпись скорость
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Скорость"), gridBagConstraints);
			// Поле ввода скорости
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getRateField(), gridBagConstraints);
			// Надпись X1
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("\u04251"), gridBagConstraints);
			// Поле ввода X1
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getX1Field(), gridBagConstraints);
			// Надпись Y1
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Y1"), gridBagConstraints);
			// Поле ввода Y1
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getY1Field(), gridBagConstraints);
			// Надпись Х2
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("\u04252"), gridBagConstraints);
			// Поле ввода Х2
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getX2Field(), gridBagConstraints);
			// Надпись Y2
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Y2"), gridBagConstraints);
			// Поле ввода Y2
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++; gridBagConstraints.gridy = 1;
			bottomPanel.add(getY2Field(), gridBagConstraints);

			// Надпись Шир.площ.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Шир. площ."), gridBagConstraints);
			// Поле Шир.площ.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++; gridBagConstraints.gridy = 1;
			bottomPanel.add(getCoarseWidthField(), gridBagConstraints);
			// Надпись Коэф.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Коэф."), gridBagConstraints);
			// Поле Коэф.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.gridx = gridx++; gridBagConstraints.gridy = 1;
			bottomPanel.add(getReliefFactorField(), gridBagConstraints);

			// Надпись Температура
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(4, 4, 2, 4);
			gridBagConstraints.gridx = gridx;
			bottomPanel.add(new JLabel("Температура"), gridBagConstraints);
			// Поле ввода Температуры
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			bottomPanel.add(getTemperatureField(), gridBagConstraints);
			
			// Панель кнопок
			gridBagConstraints = new GridBagConstraints();
			// The last column holds the externally supplied buttons and is the only cell with
			// weightx and weighty, so it absorbs spare space.
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = gridx++;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 0.2;
			gridBagConstraints.weighty = 0.2;
			bottomPanel.add(getButtonPanel(), gridBagConstraints);

		}
		return bottomPanel;
	}

	/**
	 * Обновление отображения параметров.
	 */
	public void update(int row) {
		// The model reads the live list and fires no row events here, so revalidate and repaint
		// are what make added or removed rows show up.
		getSourcesTable().revalidate();
		getSourcesTable().repaint();
		// A valid row is selected through changeSelection, which reaches selectedChange via the
		// selection listener. Any other row, such as 0 in an empty list or -1, clears the
		// selection and tells listeners there is no current source.
		if (getInventory() != null && row < getInventory().getSources().size() && row >= 0) {
			getSourcesTable().changeSelection(row, 0, false, false);
		} else {
			getSourcesTable().clearSelection();
			currentSource = null;
			fireSourceSelected(); // Вызываем извещение об изменении текущего объекта
		}
	}

	/**
	 * Обновление действий формы.
	 */
	private void updateActions() {
		// Does nothing for a read-only panel, so actions keep whatever state they were created
		// with.
		if (isEditable()) {
			int row = getSourcesTable().getSelectedRow();
			boolean enable = row >= 0 && getInventory() != null && row < getInventory().getSources().size();
			// A non-negative period means quarterly data. Add is enabled only when the inventory's
			// hide list has entries, and copy is always off. For annual data add is always on,
			// while delete and copy need a valid selected row.
			if (getInventory() != null && getInventory().getPeriod() >= 0) {
				List<EmissionSource> hideList = getInventory().getHideList();
				getAddAction().setEnabled(hideList != null && hideList.size() > 0);
				getDelAction().setEnabled(enable);
				// Копирование скрыто для квартальных данных
				getCopyAction().setEnabled(false);
			} else {
				getAddAction().setEnabled(true);
				getDelAction().setEnabled(enable);
				getCopyAction().setEnabled(enable);
			}
			// Доступность кнопки расчета диаметра
			final EmissionSource es = enable ? getInventory().getSources().get(row) : null;
			getCalcDiameterButton().setEnabled(es != null && es.getKind().equals(EmissionSource.Kind.точечный));
		}
	}

	/**
	 * Отобразить ошибку.
	 * @param e ошибка
	 */
	public void showError(Throwable e) {
		taskShell.showError(this, e);
	}

	/**
	 * Отобразить описание ошибки.
	 * @param s сообщение об ошибке
	 */
	public void showError(String s) {
		taskShell.showError(this, s);
	}

	/**
	 * Возвращает максимальное количество часов работы для текущего квартала.
	 * @param year год
	 * @param period период (квартал)
	 * @return количество часов
	 */
	private int getMaxHours(int year, int period) {
		// Year 0 gives a fixed 365 days, 8760 hours. A period of zero or less means the whole
		// year: 8760 hours, or 8784 in a leap year.
		if (year == 0)
			return 8760;
		// Calendar.getInstance starts from the current date; only the year is replaced, so the
		// leap-year length comes from the chosen year.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		if (period <= 0)
			return c.getActualMaximum(Calendar.DAY_OF_YEAR) * 24;
		else if (period == 1) {
			// Первое число, чтобы смена месяца на февраль не переносила дату в март
			c.set(Calendar.DAY_OF_MONTH, 1);
			// Quarter 1 is January, February and March, so a 28-day February gives
			// (31+28+31)*24 = 2160 and a 29-day one gives 2184.
			c.set(Calendar.MONTH, Calendar.FEBRUARY);
			int d = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			return (31 + d + 31) * 24;

		} else if (period == 2)
			return 2184; // Три месяца 30+31+30
		else
			return 2208; // Три месяца 31+31+30
	}

	private JTextField getAmountField() {
		// Each numeric field is created on first use with its FIELD index, then gets its own
		// LengthKeyListener argument and a unit tooltip; the other field getters follow the same
		// pattern.
		if (amountField == null) {
			amountField = new NumValueField(FIELD_AMOUNT);
			amountField.addKeyListener(new LengthKeyListener(10));
			amountField.setToolTipText("Объём газовоздушной смеси, м3/с");
		}
		return amountField;
	}

	private JTextField getRateField() {
		if (rateField == null) {
			rateField = new NumValueField(FIELD_RATE);
			rateField.addKeyListener(new LengthKeyListener(9));
			rateField.setToolTipText("Скорость выхода газов из устья источника, м/c");
		}
		return rateField;
	}

	private JTextField getX1Field() {
		if (x1Field == null) {
			x1Field = new NumValueField(FIELD_X1);
			x1Field.addKeyListener(new LengthKeyListener(8));
			x1Field.setToolTipText("Координата X точечного источника, центра группы источников или одного конца линейного источника на карте-схеме, м");
		}
		return x1Field;
	}

	private JTextField getY1Field() {
		if (y1Field == null) {
			y1Field = new NumValueField(FIELD_Y1);
			y1Field.addKeyListener(new LengthKeyListener(8));
			y1Field.setToolTipText("Координата Y точечного источника, центра группы источников или одного конца линейного источника на карте-схеме, м");
		}
		return y1Field;
	}

	private JTextField getX2Field() {
		if (x2Field == null) {
			x2Field = new NumValueField(FIELD_X2);
			x2Field.addKeyListener(new LengthKeyListener(8));
			x2Field.setToolTipText("Координата X второго конца линейного источника на карте-схеме, м");
		}
		return x2Field;
	}

	private JTextField getY2Field() {
		if (y2Field == null) {
			y2Field = new NumValueField(FIELD_Y2);
			y2Field.addKeyListener(new LengthKeyListener(8));
			y2Field.setToolTipText("Координата Y второго конца линейного источника на карте-схеме, м");
		}
		return y2Field;
	}

	private JTextField getCoarseWidthField() {
		if (coarseWidthField == null) {
			coarseWidthField = new NumValueField(FIELD_COARSEWIDHT);
			coarseWidthField.addKeyListener(new LengthKeyListener(6));
			coarseWidthField.setToolTipText("Ширина площадного источника, м");
		}
		return coarseWidthField;
	}

	private JTextField getTemperatureField() {
		if (temperatureField == null) {
			temperatureField = new NumValueField(FIELD_TEMPERATURE);
			temperatureField.addKeyListener(new LengthKeyListener(6));
			temperatureField.setToolTipText("Температура выбрасываемой газовоздушной смеси, \u00b0\u0421");
		}
		return temperatureField;
	}
	
	private JTextField getReliefFactorField() {
		if (reliefFactorField == null) {
			reliefFactorField = new NumValueField(FIELD_RELIEFFACTOR);
			reliefFactorField.addKeyListener(new LengthKeyListener(4));
			reliefFactorField.setToolTipText(" Коэффициент поправки на рельеф");
		}
		return reliefFactorField;
	}

	protected NumericFieldListener getNumericFiledListener() {
		// Runs on every key release, so the whole field text is re-parsed and stored after each
		// keystroke, not on Enter or focus loss. Keys typed while no source is selected are
		// ignored.
		if (numericFieldListener == null) {
			numericFieldListener = new NumericFieldListener() {
				/**
				 * Изменение номерного поля.
				 */
				public void keyReleased(KeyEvent e) {
					if (getCurrentSource() == null)
						return;
					final NumValueField field = (NumValueField)e.getSource();
					// Each case saves the old value, stores the new one, runs any recalculation
					// and then calls firePropertyChange. Through PropertyChangeSupport no event
					// goes out when the old and new values are equal.
					switch(field.getIndex()) {
						case FIELD_DIAMETER:
							final double oldDiameter = getCurrentSource().getDiameter();
							getCurrentSource().setDiameter(getFloat(e, 0));
							firePropertyChange("diameter", oldDiameter, getCurrentSource().getDiameter());
							break;
						case FIELD_AMOUNT:
							final double oldAmount = getCurrentSource().getAmount();
							getCurrentSource().setAmount(getFloat(e, 0));
							// Changing the volume recomputes the rate, or the diameter for a
							// linear source, before the property event is sent.
							amountChange();
							firePropertyChange("amount", oldAmount, getCurrentSource().getAmount());
							break;
						case FIELD_RATE:
							final double oldRate = getCurrentSource().getRate();
							// Rate is read with getDouble between 0 and 500.0 and narrowed to
							// float; rateChange then recomputes volume or the linear diameter.
							getCurrentSource().setRate((float)getDouble(e, 0, 500.0));
							rateChange();
							firePropertyChange("rate", oldRate, getCurrentSource().getRate());
							break;
						case FIELD_X1:
							final int oldX1 = getCurrentSource().getX1();
							getCurrentSource().setX1(getInteger(e));
							// Coordinate changes only matter to linear sources, whose diameter
							// depends on their size.
							coordChange();
							firePropertyChange("x1", oldX1, getCurrentSource().getX1());
							break;
						case FIELD_Y1:
							final int oldY1 = getCurrentSource().getY1();
							getCurrentSource().setY1(getInteger(e));
							coordChange();
							firePropertyChange("y1", oldY1, getCurrentSource().getY1());
							break;
						case FIELD_X2:
							final int oldX2 = getCurrentSource().getX2();
							
							getCurrentSource().setX2(getInteger(e));
							coordChange();
							firePropertyChange("x2", oldX2, getCurrentSource().getX2());
							break;
						case FIELD_Y2:
							final int oldY2 = getCurrentSource().getY2();
							getCurrentSource().setY2(getInteger(e));
							coordChange();
							firePropertyChange("y2", oldY2, getCurrentSource().getY2());
							break;
						case FIELD_COARSEWIDHT:
							final double oldWidth = getCurrentSource().getAreaWidth();
							getCurrentSource().setAreaWidth(getFloat(e, 0));
							firePropertyChange("coarseWidth", oldWidth, getCurrentSource().getAreaWidth());
							break;
						case FIELD_TEMPERATURE:
							final double oldTemp = getCurrentSource().getTemperature();
							getCurrentSource().setTemperature(getFloat(e));
							firePropertyChange("temperature", oldTemp, getCurrentSource().getTemperature());
							break;
						case FIELD_RELIEFFACTOR:
							final double oldRelief = getCurrentSource().getReliefFactor();
							// The relief factor is read with getDouble between 1.0 and 5.0.
							getCurrentSource().setReliefFactor((float)getDouble(e, 1.0, 5.0));
							firePropertyChange("reliefFactor", oldRelief, getCurrentSource().getReliefFactor());
							break;
					}
					// The inventory is marked dirty only when the source itself reports a change.
					if (getCurrentSource().isDirty())
						getInventory().setDirty();
				}
			};
		}
		return numericFieldListener;
	}
	
	private JTextField getDiameterField() {
		if (diameterField == null) {
			diameterField = new NumValueField(FIELD_DIAMETER);
			diameterField.addKeyListener(new LengthKeyListener(7));
			diameterField.setToolTipText("Диаметр устья источника, м");
		}
		return diameterField;
	}

	/**
	 * Wraps the button in a non-floating tool bar, which is the component placed in the grid.
	 */
	private JToolBar getDiameterButton() {
		if (diameterBar == null) {
			diameterBar = new JToolBar();
			diameterBar.setFloatable(false);
			diameterBar.add(getCalcDiameterButton());
		}
		return diameterBar;
	}

	private JButton getCalcDiameterButton() {
		if (calcDiameterButton == null) {
			calcDiameterButton = new JButton();
			calcDiameterButton.setToolTipText("Расчет диаметра прямоугольного устья источника");
			calcDiameterButton.setIcon(InventoryResources.getInstance().getIcon("calcdiam.png"));
			// The button does not take focus on click, so the focused field keeps its caret.
			calcDiameterButton.setRequestFocusEnabled(false);
			calcDiameterButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calcDiameter();
				}
			});
			calcDiameterButton.setEnabled(isEditable());
		}
		return calcDiameterButton;
	}

	protected void calcDiameter() {
		// Reads the table's current selection directly and acts only on точечный sources, which
		// matches when updateActions enables the button.
		final int row = sourcesTable.getSelectedRow();
		if(row>=0) {
			final EmissionSource ss = getInventory().getSources().get(row);
			if (ss.getKind().equals(EmissionSource.Kind.точечный)) {
				final Window w = SwingUtilities.getWindowAncestor(this);
				final CalcDiameterDlg dlg;
				// CalcDiameterDlg takes a Frame or a Dialog as owner, so the owner type of the
				// panel's window decides which constructor is used; it starts from the source's
				// length and width.
				if(w instanceof Frame) dlg = new CalcDiameterDlg((Frame)w, ss.getLength(), ss.getWidth());
				else dlg = new CalcDiameterDlg((Dialog)w, ss.getLength(), ss.getWidth());
				dlg.setVisible(true);
				// Only an accepted dialog writes width, length and diameter back. Just the
				// diameter field is refreshed here, and the inventory is marked dirty without a
				// per-source dirty check.
				if (dlg.isOk()) {
					ss.setWidth(dlg.getDWidth());
					ss.setLength(dlg.getLength());
					ss.setDiameter(dlg.getDiameter());
					getDiameterField().setText(""+ss.getDiameter());
					getInventory().setDirty();
				}
			}
		}
	}

	void updateFields() {
		// Text is written only into fields that do not have focus, so a refresh caused while
		// typing never overwrites what the user is entering. Enabling follows whether a source
		// exists; editability depends on isEditable and the source kind.
		final boolean nullsource = getCurrentSource() == null;
		final boolean editable = isEditable();
		if(!getX1Field().hasFocus()) getX1Field().setText(nullsource ? "" : ""+getCurrentSource().getX1());
		if(!getY1Field().hasFocus()) getY1Field().setText(nullsource ? "" : ""+getCurrentSource().getY1());
		if(!getReliefFactorField().hasFocus()) getReliefFactorField().setText(nullsource ? "" : ""+getCurrentSource().getReliefFactor());

		getDiameterField().setEnabled(!nullsource);
		getAmountField().setEnabled(!nullsource);
		getRateField().setEnabled(!nullsource);
		getX1Field().setEnabled(!nullsource);
		getY1Field().setEnabled(!nullsource);
		getX2Field().setEnabled(!nullsource);
		getY2Field().setEnabled(!nullsource);
		getCoarseWidthField().setEnabled(!nullsource);
		getTemperatureField().setEnabled(!nullsource);
		getReliefFactorField().setEnabled(!nullsource);

		getX1Field().setEditable(editable);
		getY1Field().setEditable(editable);
		getReliefFactorField().setEditable(editable);
		if (!nullsource) {
			final EmissionSource.Kind kind = getCurrentSource().getKind();
			// Diameter: for линейный it is shown read-only because calcDiameter2 computes it; for
			// неорганизов, неорганизов_зав and автомагистраль it is blank and read-only; for any
			// other kind it is editable.
			if (kind == EmissionSource.Kind.линейный) {
				getDiameterField().setEditable(false);
				if(!getDiameterField().hasFocus()) getDiameterField().setText(""+getCurrentSource().getDiameter());
			} else if (kind == EmissionSource.Kind.неорганизов || 
					kind == EmissionSource.Kind.неорганизов_зав || 
					kind == EmissionSource.Kind.автомагистраль) {
				getDiameterField().setEditable(false);
				getDiameterField().setText("");
			} else {
				getDiameterField().setEditable(editable);
				if(!getDiameterField().hasFocus()) {
					getDiameterField().setText(nullsource ? "" : ""+getCurrentSource().getDiameter());
				}
			}
			// Volume, rate and temperature are blanked and locked for the same three kinds that
			// have no diameter.
			final boolean isnoorg = kind == EmissionSource.Kind.неорганизов ||
			kind == EmissionSource.Kind.неорганизов_зав || kind == EmissionSource.Kind.автомагистраль;
			if (isnoorg) {
				getAmountField().setEditable(false);
				getRateField().setEditable(false);
				getTemperatureField().setEditable(false);
				getAmountField().setText("");
				getRateField().setText("");
				getTemperatureField().setText("");
			} else {
				getAmountField().setEditable(editable);
				getRateField().setEditable(editable);
				getTemperatureField().setEditable(editable);
				if(!getAmountField().hasFocus()) getAmountField().setText(nullsource ? "" : ""+getCurrentSource().getAmount());
				if(!getRateField().hasFocus()) getRateField().setText(nullsource ? "" : ""+getCurrentSource().getRate());
				if(!getTemperatureField().hasFocus()) getTemperatureField().setText(nullsource ? "" : ""+getCurrentSource().getTemperature());
			}
			// Area width is blanked for both point kinds, линейный and автомагистраль, and can be
			// edited for all other kinds.
			if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.точечный_зонт || kind == EmissionSource.Kind.линейный ||
					kind == EmissionSource.Kind.автомагистраль) {
				getCoarseWidthField().setEditable(false);
				getCoarseWidthField().setText("");
			} else {
				getCoarseWidthField().setEditable(editable);
				if(!getCoarseWidthField().hasFocus()) getCoarseWidthField().setText(nullsource ? "" : ""+getCurrentSource().getAreaWidth());
			}
			// Only the two point kinds lack a second end point, so X2 and Y2 are blanked and
			// locked for them.
			if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.точечный_зонт) {
				getX2Field().setEditable(false);
				getX2Field().setText("");
				getY2Field().setEditable(false);
				getY2Field().setText("");
			} else {
				getX2Field().setEditable(editable);
				getY2Field().setEditable(editable);
				if(!getX2Field().hasFocus()) getX2Field().setText(nullsource ? "" : ""+getCurrentSource().getX2());
				if(!getY2Field().hasFocus()) getY2Field().setText(nullsource ? "" : ""+getCurrentSource().getY2());
			}
		}
	}
	
	/**
	 * Вычисление скорости при изменении расходной характеристики.
	 */
	private void amountChange() {
		// For point and areal kinds, including the зонт variants, the rate is the volume divided
		// by the mouth area: 4Q/(πD²), rounded to 5 places. For example Q = 1 m3/s and D = 1 m
		// give 1.27324.
		final EmissionSource.Kind kind = getCurrentSource().getKind();
		if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.площадной || 
				kind == EmissionSource.Kind.точечный_зонт || kind == EmissionSource.Kind.площадной_зонт) {
			// A zero diameter would divide by zero, so the rate is then left as it was. The rate
			// field is still refreshed with the stored value.
			if(getCurrentSource().getDiameter()>0) {
				getCurrentSource().setRate((float)Utilities.round(4.0f * getCurrentSource().getAmount() / (Math.PI * sqr(getCurrentSource().getDiameter())), 5));
			}
			getRateField().setText(""+getCurrentSource().getRate());
		} else if (kind == EmissionSource.Kind.линейный) {
			// Линейный sources derive diameter from volume, rate and size instead.
			calcDiameter2();
		}
	}
	
	/**
	 * Вычисление расхода при изменении скорости.
	 */
	private void rateChange() {
		// The inverse of amountChange: volume = πD²/4 · w, rounded to 5 places. For example D =
		// 0.5 m and w = 10 m/s give 1.9635.
		final EmissionSource.Kind kind = getCurrentSource().getKind();
		if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.площадной || 
				kind == EmissionSource.Kind.точечный_зонт || kind == EmissionSource.Kind.площадной_зонт) {
			// Runs only for a positive rate, and only then is the volume field updated.
			if(getCurrentSource().getRate()>0) {
				getCurrentSource().setAmount((float)Utilities.round(Math.PI * sqr(getCurrentSource().getDiameter())/4.0 * getCurrentSource().getRate(), 5));
				getAmountField().setText(""+getCurrentSource().getAmount());
			}
		} else if (kind == EmissionSource.Kind.линейный) {
			calcDiameter2();
		}
	}

	private void coordChange() {
		// Only линейный sources depend on coordinates here; other kinds are left unchanged.
		final EmissionSource.Kind kind = getCurrentSource().getKind();
		if (kind == EmissionSource.Kind.линейный) {
			calcDiameter2();
		}
	}

	private double sqr(double a) {
		return a * a;
	}

	private void calcDiameter2() {
		// D = 2·L·Q / (L²·w + Q), rounded to 3 places, with L from getSize(). For example L = 10,
		// Q = 5 and w = 2 give 100/205, stored as 0.488. Nothing changes unless L is non-zero and
		// both w and Q are positive.
		final double L = getCurrentSource().getSize();
		if (L != 0 && getCurrentSource().getRate()>0 && getCurrentSource().getAmount()>0) {
			getCurrentSource().setDiameter((float)Utilities.round(2.0 * L * getCurrentSource().getAmount() / (sqr(L)*getCurrentSource().getRate()+getCurrentSource().getAmount()), 3));
			getDiameterField().setText(""+getCurrentSource().getDiameter());
		}
	}

	public EmissionSource getCurrentSource() {
		return currentSource;
	}
	
	protected FocusListener getTextFocusListener() {
		// One TextFocusListener instance is shared by every numeric field.
		if(textFocusListener == null) {
			textFocusListener = new TextFocusListener();
		}
		return textFocusListener;
	}

	public Action getAddAction() {
		if (addAction == null) {
			// The string passed to InventoryBaseAction is its resource key; performing the action
			// appends a blank source.
			addAction = new InventoryBaseAction("add_source") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					addSource();
				}
			};
		}
		return addAction;
	}

	public Action getCopyAction() {
		if (copyAction == null) {
			copyAction = new InventoryBaseAction("copy_source") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					copySource();
				}
			};
		}
		return copyAction;
	}

	public Action getDelAction() {
		if (delAction == null) {
			// Asks for confirmation with a warning that depends on the data: for quarterly data
			// only that quarter's data is lost, otherwise the source's data for all quarters. Only
			// a YES answer deletes.
			delAction = new InventoryBaseAction("del_source") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					final String message;
					if (getInventory().getPeriod() >= 0) {
						message = "<html><b>Внимание!!!</b> При удалении будут удалены все данные по источнику за квартал,<br>" +
								"включая данные по нестационарности, загрязняющие вещества и<br>" +
								"загрязняющие вещества по источникам выделения.<br>" + "Удалить источник ?</html>";
					} else {
						message = "<html><b>Внимание!!!</b> При удалении будут удалены все данные по источнику,<br>" +
								"включая загрязняющие вещества, источники выделения,<br>" +
								"данные по нестационарности и ГОУ, а также данные по этому источнику<br>" +
								"за все квартала.<br>Удалить источник ?</html>";
					}
					if (JOptionPane.showConfirmDialog(EmissionSourceMapPanel.this, message, "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						delSource();
					}
				}
			};
		}
		return delAction;
	}

	public Action getFindAction() {
		if (findAction == null) {
			// Also registered on the table in createSourcesTable.
			findAction = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					showFindPanel();
				}
			};
		}
		return findAction;
	}

	protected void showFindPanel() {
		// The find panel is created once, in incremental mode, and docked under the table. Later
		// calls only show it again and give it focus.
		if (findPanel == null) {
			findPanel = new FindPanel(sourcesTable);
			findPanel.setIncremental(true);
			getSourcesTablePanel().add(findPanel, BorderLayout.SOUTH);
			getSourcesTablePanel().revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	public EmissionSource getSelectedSource() {
		// Unlike getCurrentSource, this reads the live table selection and checks it against the
		// list size, returning null when nothing valid is selected.
		final int row = getSourcesTable().getSelectedRow();
		if (row >= 0 && row < getInventory().getSources().size()) {
			return getInventory().getSources().get(row);
		}
		return null;
	}

	/**
	 * Удаление текущего источника выброса.
	 */
	protected void delSource() {
		// The current source is nulled before update, so selectedChange sees a change and
		// refreshes even when the entry now at that row is selected again.
		int row = getSourcesTable().getSelectedRow();
		if (row >= 0) {
			getInventory().deleteSource(row);
			getSourcesTable().clearSelection();
			currentSource = null;
			// Moves to the previous row: deleting row 3 selects row 2, deleting row 0 keeps row 0
			// (the former second source). If the list is now empty, update fires a null source.
			if (row > 0) row--;
			getSourcesTable().requestFocus();
			update(row);
			// A second notification carrying whatever source update selected, or null.
			fireSourceSelected();
		}
	}

	/**
	 * Добавление источника выброса.
	 */
	void addSource() {
		// The new source starts with a blank name and an empty pollutant list. It is then selected
		// as the last row, so the inventory is expected to append it.
		final EmissionSource source = getInventory().addSource();
		source.setName("");
		source.setPollutants(new ArrayList<>());
		int row =  getInventory().getSources().size() - 1;
		update(row);
		updateActions();
	}

	public void addSource(EmissionSource newEs) {
		// Same flow for a source built elsewhere: add it, select the last row and refresh the
		// actions.
		getInventory().addSource(newEs);
		int row =  getInventory().getSources().size() - 1;
		update(row);
		updateActions();
	}

	void copySource() {
		// Copying is refused for quarterly data, matching the copy action that updateActions
		// disables there.
		if (getInventory().getPeriod() >= 0)
			return;
		int row = getSourcesTable().getSelectedRow();
		if (row >= 0 && row < getInventory().getSources().size()) {
			final EmissionSource es = getInventory().getSources().get(row);
			// The clone drops its emissions and gas-cleaning list and gets number 0. Its number
			// must then be changed to pass checkInventoryNumber, which rejects 0.
			final EmissionSource newEs = es.clone();
			newEs.setEmissions(null);
			newEs.setGasCleaningList(null);
			newEs.setNumber(0);
			getInventory().addSource(newEs);
			row =  getInventory().getSources().size() - 1;
			update(row);
			updateActions();
		}
	}

	public boolean checkInventoryNumber(EmissionSource currentEs, int sourceNumber) {
		// A number is accepted only in the range 1 to 6999 and when no other non-null entry holds
		// it; the source being edited is skipped by identity, so it may keep its own number.
		// Failures are thrown as UserException, caught here, shown to the user and reported as
		// false: 7000 fails the range, and a number already taken fails uniqueness.
		try {
			if (sourceNumber > 0 && sourceNumber <= 6999) {
				for (EmissionSource es : getInventory().getSources()) {
					if (es != null && es != currentEs && sourceNumber == es.getNumber())
						throw new UserException("Не уникальный номер источника");
				}
			} else
				throw new UserException("Неверный номер источника");
		} catch (Exception e) {
			showError(e);
			return false;
		}
		return true;
	}

	/**
	 * Инициализация панели кнопок.
	 * @return Панель кнопок.
	 */
	private JPanel getButtonPanel() {
		// The panel starts empty and is filled through addButton.
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		}
		return buttonPanel;
	}

	/**
	 * Добавление кнопки.
	 * @param button Кнопка
	 */
	public void addButton(JButton button) {
		// Uses the field directly; it is set because the constructor builds the bottom panel,
		// which calls getButtonPanel.
		buttonPanel.add(button);
	}

	// Таблица источников
	private TableModel getSourcesModel() {
		// Built through an overridable factory so subclasses can supply their own model;
		// createSourcesTable depends on this field being set by this call.
		if (sourcesModel == null) {
			sourcesModel = createSourcesModel();
		}
		return sourcesModel;
	}

	protected SourcesMapModel createSourcesModel() {
		return new SourcesMapModel();
	}

	/**
	 * One preferred width per column, eight in all, indexed like COLUMN_NAMES.
	 */
	private static final int[] COLUMN_WIDTHS = {50, 200, 50, 100, 50, 50, 50, 200};
	
	private static final int[] COLUMN_LENGTHS = { 4, 0, 8, 0, 4, 5, 6 };

	/**
	 * Indexed by the COLUMN_* constants below; COLUMN_HITS gives the tooltip for each column in
	 * the same order.
	 */
	private static final String[] COLUMN_NAMES = {"№ ист.", "Источник выброса", "№ пл.", "Тип источника", "Время", "Высота", "СЗЗ", "Учет"};

	private static final String[] COLUMN_HITS = {"Номер источника выброса", "Наименование источника выброса",
			"Номер площадки", "Тип источника выброса", "Время выброса загрязняющего вещества, ч/год", "Высота источника над уровнем земли, м",
			"Радиус нормативной санитарно-защитной зоны, м", "Учет источника в расчете"};

	private static final int COLUMN_NUMBER = 0;
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_AREA = 2;
	private static final int COLUMN_KIND = 3;
	private static final int COLUMN_HOURS = 4;
	private static final int COLUMN_HEIGHT = 5;
	private static final int COLUMN_SZ = 6;
	/**
	 * These two are protected so a subclass model can refer to the last column and the column
	 * count.
	 */
	protected static final int COLUMN_CALC_KIND = 7;
	protected static final int COLUMNS_COUNT = 8;

	/**
	 * Модель для таблицы источников выброса.
	 */
	protected class SourcesMapModel extends AbstractSortedModel<EmissionSource> {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A null entry, such as a pending new row, renders empty in every column.
			EmissionSource ss = getList().get(rowIndex);
			if (ss != null) {
					switch (columnIndex) {
					case COLUMN_NUMBER:
						return ss.getNumber();
					case COLUMN_NAME:
						return ss.getName();
					case COLUMN_AREA:
						return ss.getArea();
					case COLUMN_KIND:
						return ss.getKind().getName();
					case COLUMN_HOURS:
						return ss.getHours();
					case COLUMN_HEIGHT:
						// Height is shown rounded to one decimal; the stored value keeps full
						// precision.
						return Utilities.round(ss.getHeight(), 1);
					case COLUMN_SZ:
						return ss.getSanZone();
					case COLUMN_CALC_KIND:
						return ss != null ? ss.getCalcKind() : null;
					default:
						break;
					}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUMBER:
			case COLUMN_AREA:
			case COLUMN_HOURS:
			case COLUMN_SZ:
				return Integer.class;
			case COLUMN_KIND:
				return EmissionSource.Kind.class;
			case COLUMN_HEIGHT:
				return Double.class;
			case COLUMN_CALC_KIND:
				return EmissionSource.CalcKind.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			// No bounds check, so column must be below COLUMNS_COUNT.
			return COLUMN_NAMES[column];
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			EmissionSource ss = getList().get(rowIndex);
			// === Если строка появилась, создаем источник.
			if (ss == null && aValue != null && rowIndex == getNewRow()) {
				// Typing into the empty new row replaces its null placeholder with a fresh
				// EmissionSourceDetails. The placeholder is removed, the source added through the
				// inventory, the new-row marker reset and the selection re-read so the fields
				// follow the new source.
				ss = new EmissionSourceDetails();
				getInventory().getSources().remove(rowIndex);
				getInventory().addSource(ss);
				resetNewRow();
				selectedChange(getSourcesTable());
			}
			if (ss == null)
				return;
			switch (columnIndex) {
			case COLUMN_NUMBER:
				// A null number is rejected outright; any other number is stored only if
				// checkInventoryNumber accepts it, which shows its own error otherwise.
				if (aValue == null) {
					showError("Неверный номер источника");
					return;
				}
				if (checkInventoryNumber(ss, (Integer) aValue))
					ss.setNumber((Integer) aValue);
				break;
			case COLUMN_NAME:
				ss.setName((String) aValue);
				break;
			case COLUMN_AREA:
				// A cleared area number is stored as 1.
				ss.setArea(aValue == null ? 1 : (Integer) aValue);
				break;
			case COLUMN_KIND:
				ss.setKind((EmissionSource.Kind) aValue);
				// The kind decides which fields are editable or blank, so the fields are refreshed
				// at once.
				updateFields();
				break;
			case COLUMN_HOURS:
				// Hours are clamped to between 0 and the period maximum from getMaxHours. For
				// example 9000 in an annual non-leap year becomes 8760, and -5 becomes 0. A null
				// value is stored unchanged.
				Integer v = (Integer)aValue;
				if (v != null) {
					if (v < 0) v = 0;
					int maxd = getMaxHours(getInventory().getYear(), getInventory().getPeriod());
					if (v > maxd)
						v = maxd;
				}
				ss.setHours(v);
				break;
			case COLUMN_HEIGHT:
				// A cleared height keeps the previous value.
				if (aValue != null)
					ss.setHeight(((Number) aValue).floatValue());
				break;
			case COLUMN_SZ:
				ss.setSanZone((Integer) aValue);
				break;
			case COLUMN_CALC_KIND:
				// The enum values are compared by reference, and the setter runs only on a real
				// change.
				if(ss.getCalcKind() != aValue) {
					ss.setCalcKind((EmissionSource.CalcKind)aValue);
				}
			}
			// Uses the outer inventory field directly; dirtiness follows the source's own flag, as
			// in the numeric listener.
			if (ss.isDirty())
				inventory.setDirty();
			updateActions();
			getSourcesTable().repaint();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (getInventory().getPeriod() >= 0) {
				if (isEditable() && columnIndex == COLUMN_HOURS) {
					return true;
				} else
					return false;
			} else
				return isEditable();
		}

		public List<EmissionSource> getList() {
			// Null when there is no inventory.
			return getInventory() != null ? getInventory().getSources() : null;
		}

		protected JTable getTable() {
			return sourcesTable;
		}

		/**
		 * Обработка клавиш таблицы только вне квартальных данных.
		 */
		@Override
		public void keyPressed(KeyEvent e) {
			if (getInventory().getPeriod() < 0)
				super.keyPressed(e);
		}
	}

	/**
	 * Редактор для учета источника в расчете.
	 */
	private class CalcKindEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		/**
		 * Конструктор.
		 */
		public CalcKindEditor() {
			super(EmissionSource.CalcKind.values(), 300);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The row indexes the inventory list directly, the same mapping selectedChange uses.
			final EmissionSource ss = getInventory().getSources().get(row);
			value = ss.getCalcKind();

			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
	
	/**
	 * Редактор для типа источника.
	 */
	private class KindEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		/**
		 * Конструктор.
		 */
		public KindEditor() {
			super(EmissionSource.Kind.values(), 300);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			final EmissionSource ss = getInventory().getSources().get(row);
			value = ss.getKind();

			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
	
	/**
	 * A right-aligned text field that carries its FIELD index. Each instance shares the panel's
	 * focus listener and numeric key listener; the getters add the per-field length listener and
	 * tooltip afterwards.
	 */
	private class NumValueField extends JTextField {
		private static final long serialVersionUID = 1L;
		private int index;
		public NumValueField(int index) {
			this.index = index;
			setHorizontalAlignment(JTextField.RIGHT);
			addFocusListener(getTextFocusListener());
			addKeyListener(getNumericFiledListener());
		}
		public int getIndex() {
			return index;
		}
	}

}
