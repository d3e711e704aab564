/*
 * Shows an inventory's emission sources in a sortable, editable table, with the selected source's
 * parameters in a row of numeric fields below it. Selecting a row sets currentSource, refreshes
 * the fields through updateFields and notifies SourceSelectedListener subscribers; a selection of
 * several rows goes to SourcesListSelectedListener subscribers instead. Typing in a field goes
 * through the shared NumericFieldListener to changeField, which writes the value into the source
 * and recomputes the linked values: the rate from volume and diameter, the volume from the rate,
 * or the diameter of a linear source. Editing is possible only when a controller is present. A
 * non-negative inventory period narrows editing to hours, restoring hidden sources and deleting.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.Region;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.view.WorkshopDlg;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionSourcesListEvent;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;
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

/**
 * Панель списка источников выброса инвентаризации с параметрами текущего источника
 * (диаметр, объем, скорость, координаты, ширина площадного, температура, коэффициент рельефа).
 */
public class EmissionSourcePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The ten FIELD_ values 0 to 9 are the indexes stored in each NumValueField and switched on in
	 * changeField, so each field's index must match its case there.
	 */
	protected static final int FIELD_DIAMETER = 0;
	protected static final int FIELD_AMOUNT = 1;
	protected static final int FIELD_RATE = 2;
	protected static final int FIELD_X1 = 3;
	protected static final int FIELD_Y1 = 4;
	protected static final int FIELD_X2 = 5;
	protected static final int FIELD_Y2 = 6;
	protected static final int FIELD_COARSEWIDHT = 7;
	protected static final int FIELD_TEMPERATURE = 8;
	protected static final int FIELD_RELIEFFACTOR = 9;

	/**
	 * The inventory being shown may be null; the model then lists no rows and update clears the
	 * selection.
	 */
	private Inventory inventory;
	/**
	 * A null controller makes the panel read-only through isEditable; otherwise it also feeds the
	 * cell editors, the source-name list and the number checks.
	 */
	private InventoryController controller;
	/**
	 * Supplies the column-width settings, error display and region lookup; getColumnWidths
	 * tolerates it being null.
	 */
	private TaskShell taskShell;
	/** Панель списка источников. */
	private JPanel sourcesTablePanel;
	/** Панель параметров. */
	private JPanel bottomPanel;
	private JTableExt sourcesTable;
	private SourcesModel sourcesModel;
	/** Текущий источник выброса. */
	private EmissionSource currentSource;
	/** Показывать природопользователя источника (сводная инвентаризация). */
	private boolean showNu;
	private JButton calcDiameterButton;
	private JToolBar diameterBar;
	private JTextField diameterField;
	private JTextField amountField;
	private JTextField rateField;
	private JTextField x1Field;
	private JTextField y1Field;
	private JTextField x2Field;
	private JTextField y2Field;
	private JTextField coarseWidthField;
	private JTextField temperatureField;
	private JTextField reliefFactorField;
	/**
	 * Created on first request and shared by all ten NumValueField instances.
	 */
	private NumericFieldListener numericFieldListener;
	private FocusListener textFocusListener;
	/**
	 * Built on the first find request; after that it is only shown again.
	 */
	private FindPanel findPanel;
	private JPanel buttonPanel;
	private Action findAction;
	private Action addAction;
	private Action copyAction;
	protected Action delAction;
	private Action selectAction;
	private Action coordAction;

	/**
	 * The fields are stored before initialize() because building the table already calls
	 * isEditable(), asks the controller for its editors and reads taskShell for the column widths.
	 */
	public EmissionSourcePanel(TaskShell taskShell, Inventory inventory, InventoryController controller) {
		super();
		this.inventory = inventory;
		this.controller = controller;
		this.taskShell = taskShell;
		initialize();
	}

	public EmissionSourcePanel(TaskView taskView, Inventory inventory, InventoryController controller) {
		this(taskView.getTaskShell(), inventory, controller);
	}

	/**
	 * updateFields runs here with no current source, so the parameter fields start out empty and
	 * disabled.
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		add(getSourcesTablePanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
		updateFields();
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Clearing first and then calling update(0) selects the first source of the new inventory. If
	 * the inventory has no sources, nothing is selected and listeners are told there is no source.
	 * The actions are then re-enabled for the new state.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
		getSourcesTable().clearSelection();
		update(0);
		updateActions();
	}

	protected InventoryController getController() {
		return controller;
	}

	public boolean isEditable() {
		// Editing needs a controller, because the editors and validation call it.
		return getController() != null;
	}

	/**
	 * Forwards the listener to the table and to all ten parameter fields as well, so focus
	 * anywhere inside the panel reaches it, not only focus on the panel itself.
	 */
	@Override
	public synchronized void addFocusListener(final FocusListener l) {
		super.addFocusListener(l);
		getSourcesTable().addFocusListener(l);
		getDiameterField().addFocusListener(l);
		getAmountField().addFocusListener(l);
		getRateField().addFocusListener(l);
		getX1Field().addFocusListener(l);
		getY1Field().addFocusListener(l);
		getX2Field().addFocusListener(l);
		getY2Field().addFocusListener(l);
		getCoarseWidthField().addFocusListener(l);
		getTemperatureField().addFocusListener(l);
		getReliefFactorField().addFocusListener(l);
	}

	/**
	 * Отображать столбец природопользователя (для сводной инвентаризации).
	 */
	public void setShowNu(boolean showNu) {
		// The structure change makes the model report one more or one fewer column (the
		// nature-user column at index COLUMNS_COUNT). The widths are then read again for the new
		// count, from the setting stored under the matching key.
		if (this.showNu != showNu) {
			this.showNu = showNu;
			sourcesModel.fireTableStructureChanged();
			sourcesTable.setColumnWidths(getColumnWidths());
		}
	}

	public boolean isShowNu() {
		return showNu;
	}

	private JPanel getSourcesTablePanel() {
		// showFindPanel later adds the find panel to the south of this same panel.
		if (sourcesTablePanel == null) {
			sourcesTablePanel = new JPanel(new BorderLayout());
			sourcesTablePanel.add(new ScrollPane(getSourcesTable()), BorderLayout.CENTER);
		}
		return sourcesTablePanel;
	}

	public JTable getSourcesTable() {
		if (sourcesTable == null) {
			sourcesTable = createSourcesTable();
		}
		return sourcesTable;
	}

	protected JTableExt createSourcesTable() {
		// Calling getSourcesModel() here also assigns the sourcesModel field, which the key and
		// selection listener registrations below rely on.
		final JSortedTable sourcesTable = new JSortedTable(getSourcesModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void removeEditor() {
				super.removeEditor();
				repaint();
			}
		};
		// Column selection is on so that getSelectedColumn() identifies a cell; the select action
		// and showQualifiers use it to spot the workshop column.
		sourcesTable.setColumnSelectionAllowed(true);
		sourcesTable.addAction(getFindAction());
		sourcesTable.setColumnToolTips(COLUMN_HITS);
		sourcesTable.setColumnWidths(getColumnWidths());
		// Add and delete, keyboard row handling and the cell editors are attached only in editable
		// mode; a read-only table gets only find and the tooltips.
		if (isEditable()) {
			sourcesTable.addAction(getAddAction());
			sourcesTable.addAction(getDelAction());
			sourcesTable.addKeyListener(sourcesModel);
			sourcesTable.getSelectionModel().addListSelectionListener(sourcesModel);
			try {
				// A failure to load workshops leaves the column on the default editor.
				sourcesTable.setDefaultEditor(Workshop.class, new WorkshopEditor());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			sourcesTable.setDefaultEditor(EmissionSource.Kind.class, new KindEditor());
			sourcesTable.setDefaultEditor(EmissionSource.CalcKind.class, new CalcKindEditor());
			// Columns whose class is String use a combo of the controller's known source names.
			// According to getColumnClass these are the name column and the nature-user column,
			// and isCellEditable never allows editing the latter.
			sourcesTable.setDefaultEditor(String.class, new ComboBoxCellEditor(getController().getSourceNames(), true));
			sourcesTable.setColumnLengths(COLUMN_LENGTHS);
		}
		// Only the final event of a selection gesture is handled, so dragging across rows does not
		// notify listeners for each intermediate row.
		sourcesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					selectedChange(sourcesTable);
			}
		});
		// The select action stays enabled while the workshop column is the selected column,
		// whatever row is selected.
		sourcesTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				getSelectAction().setEnabled(sourcesTable.getSelectedColumn() == COLUMN_WS);
			}
		});
		return sourcesTable;
	}

	/**
	 * Сохранение ширин столбцов таблицы источников в настройках (через запятую).
	 */
	public void storeColumnStr() {
		// The widths are read in the current column-model order and joined with commas, for
		// example "50,200,60,...". The key gets the suffix Nu when the nature-user column is
		// shown, so the two layouts are stored separately.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getSourcesTable().getColumnCount(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(getSourcesTable().getColumnModel().getColumn(i).getWidth());
		}
		taskShell.setProperty(COLUMNS_PROPERTY + (showNu ? "Nu" : ""), sb.toString());
	}

	/**
	 * Ширины столбцов: сохраненные storeColumnStr, если их число совпадает с числом столбцов.
	 */
	private int[] getColumnWidths() {
		// The stored string is used only when it has exactly as many entries as the model has
		// columns (9, or 10 with showNu) and every entry parses as an integer. For example, with 9
		// stored entries while showNu is on, the defaults plus 200 for the nature-user column are
		// returned instead.
		String str = taskShell != null ? taskShell.getProperty(COLUMNS_PROPERTY + (showNu ? "Nu" : ""), "") : "";
		String[] parts = str.length() > 0 ? str.split(",") : new String[0];
		if (parts.length == COLUMN_WIDTHS.length + (showNu ? 1 : 0)) {
			try {
				int[] widths = new int[parts.length];
				for (int i = 0; i < parts.length; i++)
					widths[i] = Integer.parseInt(parts[i].trim());
				return widths;
			} catch (NumberFormatException e) {
				// the defaults below
			}
		}
		// Without showNu, the shared default array itself is returned.
		if (!showNu)
			return COLUMN_WIDTHS;
		int[] widths = new int[COLUMN_WIDTHS.length + 1];
		System.arraycopy(COLUMN_WIDTHS, 0, widths, 0, COLUMN_WIDTHS.length);
		widths[COLUMN_WIDTHS.length] = 200;
		return widths;
	}

	private TableModel getSourcesModel() {
		if (sourcesModel == null) {
			sourcesModel = createSourcesModel();
		}
		return sourcesModel;
	}

	/**
	 * A subclass may override this to supply its own model.
	 */
	protected SourcesModel createSourcesModel() {
		return new SourcesModel();
	}

	// Панель параметров
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = createBottomPanel();
		}
		return bottomPanel;
	}

	/**
	 * Each parameter occupies one grid column, with its label added before its field and the field
	 * pinned to row 1. gridx advances after each field. This gives column 0 to the diameter,
	 * column 1 to the calculate button, columns 2 to 10 to the other fields and column 11 to the
	 * button panel, which takes the spare width through weightx.
	 */
	protected JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		// These are minimum widths for columns 0 to 10; the button-panel column has no entry.
		layout.columnWidths = new int[] {60, 20, 60, 70, 60, 60, 60, 60, 60, 60, 60};
		bottomPanel.setLayout(layout);
		bottomPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

		int gridx = 0;
		// Диаметр и кнопка его расчета
		addLabel(bottomPanel, "Диаметр", gridx, new Insets(4, 4, 2, 0));
		addField(bottomPanel, getDiameterField(), gridx++, new Insets(2, 4, 2, 0));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(0, 0, 2, 4);
		gridBagConstraints.gridx = gridx++;
		gridBagConstraints.gridy = 1;
		bottomPanel.add(getDiameterButton(), gridBagConstraints);

		Insets labelInsets = new Insets(4, 4, 2, 4);
		Insets fieldInsets = new Insets(2, 4, 2, 4);
		addLabel(bottomPanel, "Объем", gridx, labelInsets);
		addField(bottomPanel, getAmountField(), gridx++, fieldInsets);
		addLabel(bottomPanel, "Скорость", gridx, labelInsets);
		addField(bottomPanel, getRateField(), gridx++, fieldInsets);
		addLabel(bottomPanel, "\u04251", gridx, labelInsets);
		addField(bottomPanel, getX1Field(), gridx++, fieldInsets);
		addLabel(bottomPanel, "Y1", gridx, labelInsets);
		addField(bottomPanel, getY1Field(), gridx++, fieldInsets);
		addLabel(bottomPanel, "\u04252", gridx, labelInsets);
		addField(bottomPanel, getX2Field(), gridx++, fieldInsets);
		addLabel(bottomPanel, "Y2", gridx, labelInsets);
		addField(bottomPanel, getY2Field(), gridx++, fieldInsets);
		addLabel(bottomPanel, "Шир. площ.", gridx, labelInsets);
		addField(bottomPanel, getCoarseWidthField(), gridx++, fieldInsets);
		addLabel(bottomPanel, "Коэф.", gridx, labelInsets);
		addField(bottomPanel, getReliefFactorField(), gridx++, fieldInsets);
		addLabel(bottomPanel, "Температура", gridx, labelInsets);
		addField(bottomPanel, getTemperatureField(), gridx++, new Insets(2, 4, 2, 8));

		// Панель кнопок
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 4, 2, 8);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = gridx++;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 0.2;
		gridBagConstraints.weighty = 0.2;
		bottomPanel.add(getButtonPanel(), gridBagConstraints);
		return bottomPanel;
	}

	/**
	 * gridy is left RELATIVE, so the label goes below whatever its column already holds; callers
	 * add it before its field, which puts it in the top row.
	 */
	private void addLabel(JPanel panel, String text, int gridx, Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.insets = insets;
		c.gridx = gridx;
		panel.add(new JLabel(text), c);
	}

	private void addField(JPanel panel, JTextField field, int gridx, Insets insets) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = insets;
		c.gridx = gridx;
		c.gridy = 1;
		panel.add(field, c);
	}

	/**
	 * The panel starts empty and is filled through addButton.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		}
		return buttonPanel;
	}

	/**
	 * Добавление кнопки на панель параметров.
	 */
	public void addButton(JButton button) {
		getButtonPanel().add(button);
	}

	/**
	 * Each field getter builds its field on first call. NumValueField wires in the shared focus
	 * and numeric listeners, and the index passed here picks the case in changeField.
	 */
	protected JTextField getDiameterField() {
		if (diameterField == null) {
			diameterField = new NumValueField(this, FIELD_DIAMETER);
			diameterField.addKeyListener(new LengthKeyListener(7));
			diameterField.setToolTipText("Диаметр устья источника, м");
		}
		return diameterField;
	}

	protected JTextField getAmountField() {
		if (amountField == null) {
			amountField = new NumValueField(this, FIELD_AMOUNT);
			amountField.addKeyListener(new LengthKeyListener(10));
			amountField.setToolTipText("Объём газовоздушной смеси, м3/с");
		}
		return amountField;
	}

	protected JTextField getRateField() {
		if (rateField == null) {
			rateField = new NumValueField(this, FIELD_RATE);
			rateField.addKeyListener(new LengthKeyListener(9));
			rateField.setToolTipText("Скорость выхода газов из устья источника, м/c");
		}
		return rateField;
	}

	protected JTextField getX1Field() {
		if (x1Field == null) {
			x1Field = new NumValueField(this, FIELD_X1);
			x1Field.addKeyListener(new LengthKeyListener(8));
			x1Field.setToolTipText("Координата X точечного источника, центра группы источников или одного конца линейного источника на карте-схеме, м");
		}
		return x1Field;
	}

	protected JTextField getY1Field() {
		if (y1Field == null) {
			y1Field = new NumValueField(this, FIELD_Y1);
			y1Field.addKeyListener(new LengthKeyListener(8));
			y1Field.setToolTipText("Координата Y точечного источника, центра группы источников или одного конца линейного источника на карте-схеме, м");
		}
		return y1Field;
	}

	protected JTextField getX2Field() {
		if (x2Field == null) {
			x2Field = new NumValueField(this, FIELD_X2);
			x2Field.addKeyListener(new LengthKeyListener(8));
			x2Field.setToolTipText("Координата X второго конца линейного источника на карте-схеме, м");
		}
		return x2Field;
	}

	protected JTextField getY2Field() {
		if (y2Field == null) {
			y2Field = new NumValueField(this, FIELD_Y2);
			y2Field.addKeyListener(new LengthKeyListener(8));
			y2Field.setToolTipText("Координата Y второго конца линейного источника на карте-схеме, м");
		}
		return y2Field;
	}

	protected JTextField getCoarseWidthField() {
		if (coarseWidthField == null) {
			coarseWidthField = new NumValueField(this, FIELD_COARSEWIDHT);
			coarseWidthField.addKeyListener(new LengthKeyListener(6));
			coarseWidthField.setToolTipText("Ширина площадного источника, м");
		}
		return coarseWidthField;
	}

	protected JTextField getTemperatureField() {
		if (temperatureField == null) {
			temperatureField = new NumValueField(this, FIELD_TEMPERATURE);
			temperatureField.addKeyListener(new LengthKeyListener(6));
			temperatureField.setToolTipText("Температура выбрасываемой газовоздушной смеси, \u00b0\u0421");
		}
		return temperatureField;
	}

	protected JTextField getReliefFactorField() {
		if (reliefFactorField == null) {
			reliefFactorField = new NumValueField(this, FIELD_RELIEFFACTOR);
			reliefFactorField.addKeyListener(new LengthKeyListener(4));
			reliefFactorField.setToolTipText("Коэффициент поправки на рельеф");
		}
		return reliefFactorField;
	}

	/**
	 * Wraps the calculate button in a non-floating toolbar and returns the toolbar, which is what
	 * gets placed in the grid.
	 */
	private JToolBar getDiameterButton() {
		if (diameterBar == null) {
			diameterBar = new JToolBar();
			diameterBar.setFloatable(false);
			diameterBar.add(getCalcDiameterButton());
		}
		return diameterBar;
	}

	/**
	 * The button is enabled from isEditable() when created, and updateActions later narrows that
	 * to point sources. Disabling requestFocus stops a click from taking focus away from a
	 * parameter field.
	 */
	protected JButton getCalcDiameterButton() {
		if (calcDiameterButton == null) {
			calcDiameterButton = new JButton();
			calcDiameterButton.setToolTipText("Расчет диаметра прямоугольного устья источника");
			calcDiameterButton.setIcon(InventoryResources.getInstance().getIcon("calcdiam.png"));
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

	/**
	 * Расчет диаметра прямоугольного устья точечного источника по его длине и ширине.
	 */
	protected void calcDiameter() {
		// Does nothing unless the current source is Kind.точечный. The dialog starts from the
		// source's stored length and width. On OK it writes the new width, length and diameter,
		// shows the diameter, recomputes the rate through amountChange, marks the inventory dirty
		// and fires a diameter property change.
		EmissionSource ss = getCurrentSource();
		if (ss != null && ss.getKind().equals(EmissionSource.Kind.точечный)) {
			// The owner is the enclosing window; anything that is not a Frame is cast to Dialog.
			Window w = SwingUtilities.getWindowAncestor(this);
			CalcDiameterDlg dlg;
			if (w instanceof Frame)
				dlg = new CalcDiameterDlg((Frame) w, ss.getLength(), ss.getWidth());
			else
				dlg = new CalcDiameterDlg((Dialog) w, ss.getLength(), ss.getWidth());
			dlg.setVisible(true);
			if (dlg.isOk()) {
				float old = ss.getDiameter();
				ss.setWidth(dlg.getDWidth());
				ss.setLength(dlg.getLength());
				ss.setDiameter(dlg.getDiameter());
				getDiameterField().setText("" + ss.getDiameter());
				amountChange();
				getInventory().setDirty();
				firePropertyChange("diameter", old, ss.getDiameter());
			}
		}
	}

	protected FocusListener getTextFocusListener() {
		if (textFocusListener == null) {
			textFocusListener = new TextFocusListener();
		}
		return textFocusListener;
	}

	protected NumericFieldListener getNumericFieldListener() {
		if (numericFieldListener == null) {
			numericFieldListener = new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Key events before any source is selected change nothing.
					if (getCurrentSource() == null)
						return;
					// The listener itself is passed on, so changeField can read the typed value
					// through its getFloat, getDouble and getInteger helpers.
					changeField(this, e);
				}
			};
		}
		return numericFieldListener;
	}

	/**
	 * Перенос значения поля параметра в текущий источник.
	 */
	protected void changeField(NumericFieldListener l, KeyEvent e) {
		// Relies on the key listener having checked that a current source exists, and on the event
		// source being a NumValueField. Diameter and volume edits recompute the rate (or a linear
		// source's diameter) through amountChange. Rate edits recompute the volume through
		// rateChange, and coordinate edits rerun calcDiameter2 for linear sources. Area width,
		// temperature and relief factor are stored without knock-on updates or property events.
		EmissionSource es = getCurrentSource();
		NumValueField field = (NumValueField) e.getSource();
		switch (field.getIndex()) {
		case FIELD_DIAMETER: {
			float old = es.getDiameter();
			es.setDiameter(l.getFloat(e, 0));
			amountChange();
			firePropertyChange("diameter", old, es.getDiameter());
			break;
		}
		case FIELD_AMOUNT: {
			float old = es.getAmount();
			es.setAmount(l.getFloat(e, 0));
			amountChange();
			firePropertyChange("amount", old, es.getAmount());
			break;
		}
		case FIELD_RATE: {
			float old = es.getRate();
			es.setRate((float) l.getDouble(e, 0, 500.0));
			rateChange();
			firePropertyChange("rate", old, es.getRate());
			break;
		}
		case FIELD_X1:
			es.setX1(l.getInteger(e));
			coordChange();
			break;
		case FIELD_Y1:
			es.setY1(l.getInteger(e));
			coordChange();
			break;
		case FIELD_X2:
			es.setX2(l.getInteger(e));
			coordChange();
			break;
		case FIELD_Y2:
			es.setY2(l.getInteger(e));
			coordChange();
			break;
		case FIELD_COARSEWIDHT:
			es.setAreaWidth(l.getFloat(e, 0));
			break;
		case FIELD_TEMPERATURE:
			es.setTemperature(l.getFloat(e));
			break;
		case FIELD_RELIEFFACTOR:
			es.setReliefFactor((float) l.getDouble(e, 1.0, 5.0));
			break;
		}
		// Dirtiness is taken from the source itself rather than assumed on every key release.
		if (es.isDirty())
			getInventory().setDirty();
	}

	/**
	 * Скорость по объему и диаметру (площадь устья PI*d*d/4); для линейного - диаметр.
	 */
	private void amountChange() {
		// Example: with V = 1 m3/s and d = 1 m, the rate is 4/PI, about 1.273 m/s, before
		// Utilities.round with 5. A zero diameter leaves the rate as it was. The rate field is
		// refreshed unless the user is typing in it. Linear sources derive their diameter instead;
		// other kinds change nothing.
		EmissionSource es = getCurrentSource();
		EmissionSource.Kind kind = es.getKind();
		if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.площадной
				|| kind == EmissionSource.Kind.точечный_зонт || kind == EmissionSource.Kind.площадной_зонт) {
			if (es.getDiameter() > 0) {
				es.setRate((float) Utilities.round(4.0f * es.getAmount() / (Math.PI * sqr(es.getDiameter())), 5));
			}
			if (!getRateField().hasFocus())
				getRateField().setText("" + es.getRate());
		} else if (kind == EmissionSource.Kind.линейный) {
			calcDiameter2();
		}
	}

	/**
	 * Объем по скорости и диаметру; для линейного - диаметр.
	 */
	private void rateChange() {
		// Example: with d = 0.5 m and a rate of 4 m/s, PI*0.25/4*4 gives about 0.785 m3/s. A rate
		// of 0 or less leaves the volume unchanged. The volume field is written even if it has
		// focus; in the shown code rateChange is reached only from typing in the rate field.
		EmissionSource es = getCurrentSource();
		EmissionSource.Kind kind = es.getKind();
		if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.площадной
				|| kind == EmissionSource.Kind.точечный_зонт || kind == EmissionSource.Kind.площадной_зонт) {
			if (es.getRate() > 0) {
				es.setAmount((float) Utilities.round(Math.PI * sqr(es.getDiameter()) / 4.0 * es.getRate(), 5));
				getAmountField().setText("" + es.getAmount());
			}
		} else if (kind == EmissionSource.Kind.линейный) {
			calcDiameter2();
		}
	}

	/**
	 * Coordinate edits change derived values only for linear sources, whose diameter calcDiameter2
	 * recomputes from getSize(), the volume and the rate.
	 */
	private void coordChange() {
		if (getCurrentSource().getKind() == EmissionSource.Kind.линейный) {
			calcDiameter2();
		}
	}

	private double sqr(double a) {
		return a * a;
	}

	/**
	 * Диаметр линейного источника по его длине L, объему и скорости: 2*L*V / (L*L*w + V).
	 */
	private void calcDiameter2() {
		// Requires a non-zero L and a positive rate and volume; otherwise the diameter is kept.
		// Example: L = 10, V = 2, w = 1 gives 2*10*2/(100*1 + 2) = 40/102, about 0.392, then
		// Utilities.round with 3. The diameter field is written even if it has focus, since
		// updateFields makes it read-only for linear sources.
		EmissionSource es = getCurrentSource();
		double L = es.getSize();
		if (L != 0 && es.getRate() > 0 && es.getAmount() > 0) {
			es.setDiameter((float) Utilities.round(2.0 * L * es.getAmount() / (sqr(L) * es.getRate() + es.getAmount()), 3));
			getDiameterField().setText("" + es.getDiameter());
		}
	}

	/**
	 * Заполнение полей параметров по текущему источнику.
	 */
	protected void updateFields() {
		// X1, Y1 and the relief factor apply to every kind, so they are filled before the null
		// check. Every field is disabled when there is no source. Writes of non-empty values skip
		// a field that has focus, so a value being typed survives a refresh.
		boolean nullsource = getCurrentSource() == null;
		boolean editable = isEditable();
		if (!getX1Field().hasFocus()) getX1Field().setText(nullsource ? "" : "" + getCurrentSource().getX1());
		if (!getY1Field().hasFocus()) getY1Field().setText(nullsource ? "" : "" + getCurrentSource().getY1());
		if (!getReliefFactorField().hasFocus()) getReliefFactorField().setText(nullsource ? "" : "" + getCurrentSource().getReliefFactor());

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

		// X1, Y1 and the relief factor depend only on isEditable(); the other fields also depend
		// on the kind, further below.
		getX1Field().setEditable(editable);
		getY1Field().setEditable(editable);
		getReliefFactorField().setEditable(editable);
		if (nullsource) {
			getDiameterField().setText("");
			getAmountField().setText("");
			getRateField().setText("");
			getX2Field().setText("");
			getY2Field().setText("");
			getCoarseWidthField().setText("");
			getTemperatureField().setText("");
			return;
		}
		EmissionSource.Kind kind = getCurrentSource().getKind();
		// The diameter of a linear source is derived, so it is shown read-only.
		if (kind == EmissionSource.Kind.линейный) {
			getDiameterField().setEditable(false);
			if (!getDiameterField().hasFocus()) getDiameterField().setText("" + getCurrentSource().getDiameter());
		} else if (kind == EmissionSource.Kind.неорганизов || kind == EmissionSource.Kind.неорганизов_зав
				|| kind == EmissionSource.Kind.автомагистраль) {
			// Kind.неорганизов, неорганизов_зав and автомагистраль show no diameter at all.
			getDiameterField().setEditable(false);
			getDiameterField().setText("");
		} else {
			getDiameterField().setEditable(editable);
			if (!getDiameterField().hasFocus()) getDiameterField().setText("" + getCurrentSource().getDiameter());
		}
		// The same three kinds also blank and lock the volume, rate and temperature fields.
		boolean isnoorg = kind == EmissionSource.Kind.неорганизов || kind == EmissionSource.Kind.неорганизов_зав
				|| kind == EmissionSource.Kind.автомагистраль;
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
			if (!getAmountField().hasFocus()) getAmountField().setText("" + getCurrentSource().getAmount());
			if (!getRateField().hasFocus()) getRateField().setText("" + getCurrentSource().getRate());
			if (!getTemperatureField().hasFocus()) getTemperatureField().setText("" + getCurrentSource().getTemperature());
		}
		// The area width applies only to area kinds.
		if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.точечный_зонт
				|| kind == EmissionSource.Kind.линейный || kind == EmissionSource.Kind.автомагистраль) {
			getCoarseWidthField().setEditable(false);
			getCoarseWidthField().setText("");
		} else {
			getCoarseWidthField().setEditable(editable);
			if (!getCoarseWidthField().hasFocus()) getCoarseWidthField().setText("" + getCurrentSource().getAreaWidth());
		}
		// Point sources have one coordinate pair.
		if (kind == EmissionSource.Kind.точечный || kind == EmissionSource.Kind.точечный_зонт) {
			getX2Field().setEditable(false);
			getX2Field().setText("");
			getY2Field().setEditable(false);
			getY2Field().setText("");
		} else {
			getX2Field().setEditable(editable);
			getY2Field().setEditable(editable);
			if (!getX2Field().hasFocus()) getX2Field().setText("" + getCurrentSource().getX2());
			if (!getY2Field().hasFocus()) getY2Field().setText("" + getCurrentSource().getY2());
		}
	}

	/**
	 * The panel is built once, with incremental search over the table, and added beneath it; later
	 * calls only show it again and move focus into it.
	 */
	protected void showFindPanel() {
		if (findPanel == null) {
			findPanel = new FindPanel(sourcesTable);
			findPanel.setIncremental(true);
			getSourcesTablePanel().add(findPanel, BorderLayout.SOUTH);
			getSourcesTablePanel().revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	public Action getFindAction() {
		if (findAction == null) {
			findAction = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showFindPanel();
				}
			};
		}
		return findAction;
	}

	/**
	 * For a row inside the list, changeSelection fires the table's selection listener, which runs
	 * selectedChange to set the current source and notify listeners. For example, update(0) on an
	 * empty list takes the other branch and reports a null source.
	 */
	public void update(int row) {
		getSourcesTable().revalidate();
		getSourcesTable().repaint();
		// A row outside the list clears the selection and tells listeners there is no source.
		if (getInventory() == null || row >= getInventory().getSources().size() || row < 0) {
			getSourcesTable().clearSelection();
			currentSource = null;
			updateFields();
			fireSourceSelected();
		} else {
			getSourcesTable().changeSelection(row, 0, false, false);
		}
	}

	/**
	 * Повторное извещение о выбранных источниках (после изменения списка источников).
	 */
	public void updateSelected() {
		// Nulling currentSource first makes selectedChange see a change even when the same source
		// object is still selected, so listeners are notified again.
		currentSource = null;
		if (getSourcesTable().getSelectedRow() < 0 || getInventory() == null
				|| getSourcesTable().getSelectedRow() >= getInventory().getSources().size()) {
			getSourcesTable().clearSelection();
			updateFields();
			fireSourceSelected();
		} else {
			selectedChange(getSourcesTable());
		}
	}

	/**
	 * Nothing changes in read-only mode. Delete and copy need a selected row inside the list. The
	 * diameter calculator also needs that row to be a point source.
	 */
	public void updateActions() {
		if (isEditable()) {
			int row = getSourcesTable().getSelectedRow();
			boolean enable = getInventory() != null && row >= 0 && row < getInventory().getSources().size();
			// With a period set, adding is possible only while hidden sources exist, and copying
			// is off.
			if (getInventory() != null && getInventory().getPeriod() >= 0) {
				List<EmissionSource> hideList = getInventory().getHideList();
				getAddAction().setEnabled(hideList != null && hideList.size() > 0);
				getDelAction().setEnabled(enable);
				getCopyAction().setEnabled(false);
			} else {
				getAddAction().setEnabled(getInventory() != null);
				getDelAction().setEnabled(enable);
				getCopyAction().setEnabled(enable);
			}
			EmissionSource es = enable ? getInventory().getSources().get(row) : null;
			getCalcDiameterButton().setEnabled(es != null && EmissionSource.Kind.точечный.equals(es.getKind()));
		}
	}

	public void showError(Throwable e) {
		taskShell.showError(this, e);
	}

	public void showError(String s) {
		taskShell.showError(this, s);
	}

	private void showQualifiers() {
		// Both a row and a column must be selected; only the workshop column has a picker.
		int c = getSourcesTable().getSelectedColumn(), r = getSourcesTable().getSelectedRow();
		if (c < 0 || r < 0)
			return;
		if (c == COLUMN_WS) {
			selectWorkshop(getInventory().getSources().get(r));
		}
	}

	public void selectWorkshop(EmissionSource ss) {
		// Opens the workshop picker for the inventory's nature user with the current workshop
		// preselected, and on OK takes the first entry of the selected list. Controller and
		// data-access failures are reported through showError.
		Window wp = SwingUtilities.getWindowAncestor(this);
		try {
			WorkshopDlg dlg;
			if (wp instanceof Frame)
				dlg = new WorkshopDlg((Frame) wp, getInventory().getNatureUser(), getController().getWorkshopController(), true);
			else
				dlg = new WorkshopDlg((Dialog) wp, getInventory().getNatureUser(), getController().getWorkshopController(), true);
			dlg.setSelected(ss.getWorkshop());
			dlg.setVisible(true);
			if (dlg.isOk()) {
				ss.setWorkshop(dlg.getSelectedList().get(0));
				if (ss.isDirty()) {
					getInventory().setDirty();
					getSourcesTable().repaint();
					int row = getSourcesTable().getSelectedRow();
					int column = getSourcesTable().getSelectedColumn();
					// Reselecting runs the selection listeners, which pick up the new workshop.
					getSourcesTable().clearSelection();
					getSourcesTable().changeSelection(row, column, false, false);
				}
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		}
	}

	public Action getAddAction() {
		// Actions are created once on first request, so enabling or disabling one through
		// updateActions affects every place it is attached.
		if (addAction == null) {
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
			delAction = new InventoryBaseAction("del_source") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					String message;
					// With a period set, the warning describes removing the source's data for the
					// quarter; otherwise it describes removing all its data, including every
					// quarter. Deletion runs only on YES.
					if (getInventory().getPeriod() >= 0)
						message = "<html><b>Внимание!!!</b> При удалении будут удалены все данные по источнику за квартал,<br>"
								+ "включая данные по нестационарности, загрязняющие вещества и<br>загрязняющие вещества по источникам выделения.<br>Удалить источник ?</html>";
					else
						message = "<html><b>Внимание!!!</b> При удалении будут удалены все данные по источнику,<br>"
								+ "включая загрязняющие вещества, источники выделения,<br>данные по нестационарности и ГОУ, а также данные по этому источнику<br>"
								+ "за все квартала.<br>Удалить источник ?</html>";
					if (JOptionPane.showConfirmDialog(EmissionSourcePanel.this, message, "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						delSource();
					}
				}
			};
		}
		return delAction;
	}

	public Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new EcosafeBaseAction("select_value") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showQualifiers();
				}
			};
			selectAction.setEnabled(false);
		}
		return selectAction;
	}

	/**
	 * Перевод координат источников в глобальную систему координат.
	 */
	public Action getCoordAction() {
		if (coordAction == null) {
			coordAction = new InventoryBaseAction("global_coord") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (getInventory() == null)
						return;
					// The dialog works on the whole inventory. The inventory is marked dirty only
					// when the dialog is confirmed and the panel is editable, so a read-only view
					// never becomes dirty through this action.
					Window w = SwingUtilities.getWindowAncestor(EmissionSourcePanel.this);
					CoordDlg dlg;
					if (w instanceof Frame)
						dlg = new CoordDlg((Frame) w, getInventory());
					else
						dlg = new CoordDlg((Dialog) w, getInventory());
					dlg.setVisible(true);
					if (dlg.isOk() && isEditable()) {
						getInventory().setDirty();
					}
				}
			};
		}
		return coordAction;
	}

	protected void delSource() {
		// Example: deleting row 3 reselects row 2. Deleting row 0 keeps index 0, which is now the
		// next source, or clears the selection in an emptied list. currentSource is nulled before
		// update so that the reselected source counts as a change, and listeners are then notified
		// once more with the result.
		int row = getSourcesTable().getSelectedRow();
		if (row >= 0) {
			getInventory().deleteSource(row);
			getSourcesTable().clearSelection();
			currentSource = null;
			// After deleting, the selection moves to the previous row.
			if (row > 0)
				row--;
			getSourcesTable().requestFocus();
			update(row);
			fireSourceSelected();
		}
	}

	protected void addSource() {
		// In quarterly mode the user picks hidden sources to restore. A restored source without
		// pollutants gets them from the controller; a failed load is only printed and leaves them
		// null. Otherwise a blank source with an empty name and an empty pollutant list is
		// appended. In both cases the last row is selected afterwards.
		Inventory inv = getInventory();
		// A non-negative period means sources can only be brought back from the hide list.
		if (inv.getPeriod() >= 0) {
			List<EmissionSource> sources = selectSources();
			if (sources == null || sources.size() <= 0)
				return;
			for (EmissionSource es : sources) {
				inv.undeleteSource(es);
				if (es.getPollutants() == null) {
					try {
						es.setPollutants(getController().getPollutantESWithNorm(inv.getYear(), -1, inv.getNuCode(), es.getNumber()));
						// A quarter gets a quarter of the yearly emission.
						if (inv.getPeriod() > 0) {
							// Example: a yearly emission of 12 becomes 3. Period 0 is not divided,
							// because the test is > 0.
							for (PollutantES poll : es.getPollutants())
								poll.setEmissionY(poll.getEmissionY() / 4);
						}
					} catch (DaoException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			EmissionSource source = inv.addSource();
			source.setName("");
			source.setPollutants(new ArrayList<>());
		}
		update(getInventory().getSources().size() - 1);
		updateActions();
	}

	/**
	 * Выбор источников из скрытых (для квартала), номера которых еще нет в инвентаризации.
	 */
	protected List<EmissionSource> selectSources() {
		// Offers hide-list entries whose number is not yet in the inventory, walking the hide list
		// backwards and skipping repeats, so the dialog lists them in reverse order. Returns null
		// when there is nothing to offer; otherwise returns whatever the dialog reports as
		// selected.
		List<EmissionSource> sources = null;
		List<EmissionSource> hideList = getInventory().getHideList();
		if (hideList != null) {
			sources = new ArrayList<EmissionSource>();
			for (int i = hideList.size() - 1; i >= 0; i--) {
				EmissionSource es = hideList.get(i);
				boolean found = false;
				for (EmissionSource ss : getInventory().getSources()) {
					if (ss.getNumber() == es.getNumber()) {
						found = true;
						break;
					}
				}
				if (!found && sources.indexOf(es) < 0)
					sources.add(es);
			}
		}
		if (sources != null && sources.size() > 0) {
			Window w = SwingUtilities.getWindowAncestor(this);
			SelectSourcesDlg dlg;
			if (w instanceof Frame)
				dlg = new SelectSourcesDlg((Frame) w, sources);
			else
				dlg = new SelectSourcesDlg((Dialog) w, sources);
			dlg.setVisible(true);
			return dlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Копия источника без источников выделения, ГОУ и веществ, с номером 0.
	 */
	protected void copySource() {
		// Refused in quarterly mode. The clone gets fresh empty emission, gas cleaning and
		// pollutant lists, and the number 0, which is outside the 1 to 9999 range that
		// checkInventoryNumber accepts when a number is typed.
		if (getInventory().getPeriod() >= 0)
			return;
		int row = getSourcesTable().getSelectedRow();
		if (row >= 0 && row < getInventory().getSources().size()) {
			EmissionSource newEs = getInventory().getSources().get(row).clone();
			newEs.setEmissions(new ArrayList<>());
			newEs.setGasCleaningList(new ArrayList<>());
			newEs.setPollutants(new ArrayList<>());
			newEs.setNumber(0);
			getInventory().addSource(newEs);
			update(getInventory().getSources().size() - 1);
			updateActions();
		}
	}

	/**
	 * Полная копия источника (с источниками выделения и ГОУ), с номером 0.
	 */
	public void copySourceFull() throws DaoException {
		// Uses the same mode and row checks as copySource, but loads any missing child lists from
		// the controller before cloning. A load failure propagates as DaoException before anything
		// is added. Pollutants are not loaded here.
		if (getInventory().getPeriod() >= 0)
			return;
		int row = getSourcesTable().getSelectedRow();
		if (row >= 0 && row < getInventory().getSources().size()) {
			EmissionSource es = getInventory().getSources().get(row);
			// Lazily loaded child lists are fetched first, so the copy carries them.
			if (es.getEmissions() == null) {
				es.setEmissions(getController().getEmissionUnitsList(getInventory().getYear(),
						getInventory().getPeriod(), getInventory().getNuCode(), es.getNumber()));
			}
			if (es.getGasCleaningList() == null) {
				es.setGasCleaningList(getController().getGasCleaningList(getInventory().getYear(),
						getInventory().getPeriod(), getInventory().getNuCode(), es.getNumber()));
			}
			EmissionSource newEs = es.clone();
			newEs.setNumber(0);
			getInventory().addSource(newEs);
			update(getInventory().getSources().size() - 1);
			updateActions();
		}
	}

	public EmissionSource getCurrentSource() {
		return currentSource;
	}

	// SourceSelectedListener support
	public void clearSourceSelectedListener() {
		// Removes only SourceSelectedListener entries; SourcesListSelectedListener registrations
		// stay.
		for (SourceSelectedListener x : listenerList.getListeners(SourceSelectedListener.class))
			listenerList.remove(SourceSelectedListener.class, x);
	}

	public void addSourceSelectedListener(SourceSelectedListener x) {
		// Removing first keeps a listener from being registered twice.
		listenerList.remove(SourceSelectedListener.class, x);
		listenerList.add(SourceSelectedListener.class, x);
	}

	public void removeSourceSelectedListener(SourceSelectedListener x) {
		listenerList.remove(SourceSelectedListener.class, x);
	}

	protected void fireSourceSelected() {
		// EventListenerList stores class and listener pairs. Walking back two at a time from the
		// end calls the most recently added listener first. All listeners share one event object.
		Object[] listeners = listenerList.getListenerList();
		EmissionSourceEvent e = new EmissionSourceEvent(this, getCurrentSource());
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SourceSelectedListener.class) {
				((SourceSelectedListener) listeners[i + 1]).selectEmissionSource(e);
			}
		}
	}

	// SourcesListSelectedListener support
	public void addSourcesListSelectedListener(SourcesListSelectedListener x) {
		listenerList.remove(SourcesListSelectedListener.class, x);
		listenerList.add(SourcesListSelectedListener.class, x);
	}

	public void removeSourcesListSelectedListener(SourcesListSelectedListener x) {
		listenerList.remove(SourcesListSelectedListener.class, x);
	}

	protected void fireSourcesListSelected(List<EmissionSource> list) {
		Object[] listeners = listenerList.getListenerList();
		EmissionSourcesListEvent e = new EmissionSourcesListEvent(this, list);
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SourcesListSelectedListener.class) {
				((SourcesListSelectedListener) listeners[i + 1]).selectEmissionSourcesList(e);
			}
		}
	}

	/**
	 * One selected row makes it the current source; several rows are sent to the list listeners.
	 */
	private void selectedChange(final JTable sourcesTable) {
		// With several rows, their sources go to the list listeners, skipping indexes past the
		// list and null entries. currentSource is cleared, so the parameter fields empty. With one
		// row, that source becomes current, and the fields, listeners and actions are refreshed
		// only if it differs from the previous source.
		EmissionSource old = currentSource;
		int[] rows = sourcesTable.getSelectedRows();
		List<EmissionSource> sources = getInventory() != null ? getInventory().getSources() : null;
		if (rows.length > 1 && sources != null) {
			List<EmissionSource> list = new ArrayList<EmissionSource>();
			for (int r : rows) {
				if (r < sources.size() && sources.get(r) != null)
					list.add(sources.get(r));
			}
			currentSource = null;
			updateFields();
			fireSourcesListSelected(list);
			updateActions();
			return;
		}
		// An empty or out-of-range selection leaves currentSource null without refreshing the
		// fields or notifying; update and updateSelected do that part themselves.
		currentSource = null;
		int row = sourcesTable.getSelectedRow();
		if (row >= 0 && sources != null && row < sources.size()) {
			currentSource = sources.get(row);
			// Listeners are told only when the selected source object changes.
			if (old != currentSource) {
				updateFields();
				fireSourceSelected();
				updateActions();
			}
		}
	}

	/**
	 * Any failure shows its message and returns false, including exceptions from the controller or
	 * the region lookup. Example: 0 or 10000 fails the range test. A number used by another source
	 * in the list fails uniqueness, while the source being edited is excluded, so keeping its own
	 * number passes.
	 */
	public boolean checkInventoryNumber(EmissionSource currentEs, int sourceNumber) {
		try {
			// Valid source numbers are 1 to 9999, unique within this inventory.
			if (sourceNumber <= 0 || sourceNumber > 9999)
				throw new UserException("Неверный номер источника");
			for (EmissionSource es : getInventory().getSources()) {
				if (es != null && es != currentEs && sourceNumber == es.getNumber())
					throw new UserException("Не уникальный номер источника");
			}
			// The number must also not be taken in another region of the same user and year.
			String reg = getController().getEmissionSourceRegion(getInventory().getNuCode(), getInventory().getYear(), sourceNumber);
			// A null region means no other region holds the number, and a match with this
			// inventory's region is allowed. The message names the region by its full name, or by
			// its code if the lookup finds nothing.
			if (reg != null && !reg.equals(getInventory().getRegion())) {
				Region region = taskShell.getRegionController().getRegion(reg);
				throw new UserException(new StringBuilder("<html>Не уникальный номер источника.<br>Источник №")
						.append(sourceNumber).append(" находится в ")
						.append(region != null ? region.getFullName() : reg).append("</html>").toString());
			}
		} catch (Exception e) {
			showError(e);
			return false;
		}
		return true;
	}

	/**
	 * Возвращает максимальное количество часов работы за год или квартал.
	 */
	private int getMaxHours(int year, int period) {
		// Year 0 gives 8760, which is 365 days of 24 hours. Period 0 or less gives the year's days
		// times 24, for example 8784 in a leap year. Period 1 sums the first three months: (31 +
		// 29 + 31) * 24 = 2184 in a leap year, 2160 otherwise. Period 2 is fixed at 91 days (2184)
		// and higher periods at 92 days (2208).
		if (year == 0)
			return 8760;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		if (period <= 0)
			return c.getActualMaximum(Calendar.DAY_OF_YEAR) * 24;
		else if (period == 1) {
			// Setting day 1 stops a current day such as the 30th from pushing February over into
			// March when its length is read.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, Calendar.FEBRUARY);
			return (31 + c.getActualMaximum(Calendar.DAY_OF_MONTH) + 31) * 24;
		} else if (period == 2)
			return 2184;
		else
			return 2208;
	}

	/**
	 * Model column indexes. COLUMNS_COUNT is also the index of the extra nature-user column shown
	 * when showNu is set.
	 */
	protected static final int COLUMN_NUMBER = 0;
	protected static final int COLUMN_NAME = 1;
	protected static final int COLUMN_WS = 2;
	protected static final int COLUMN_AREA = 3;
	protected static final int COLUMN_KIND = 4;
	protected static final int COLUMN_HOURS = 5;
	protected static final int COLUMN_HEIGHT = 6;
	protected static final int COLUMN_SZ = 7;
	protected static final int COLUMN_CALC_KIND = 8;
	protected static final int COLUMNS_COUNT = 9;

	private static final String COLUMNS_PROPERTY = "EmissionSourcePanel.columns";
	/**
	 * Default widths for the nine base columns; getColumnWidths appends 200 for the nature-user
	 * column.
	 */
	private static final int[] COLUMN_WIDTHS = {50, 200, 60, 50, 100, 50, 50, 50, 150};
	private static final int[] COLUMN_LENGTHS = {4, 0, 0, 8, 0, 4, 5, 6};
	/**
	 * There are ten names, so getColumnName also covers the nature-user column; COLUMN_HITS supply
	 * the matching tooltips.
	 */
	private static final String[] COLUMN_NAMES = {"№ ист.", "Источник выброса", "Цех", "№ пл.", "Тип источника",
			"Время", "Высота", "СЗЗ", "Учет", "Природопользователь"};
	private static final String[] COLUMN_HITS = {"Номер источника выброса", "Наименование источника выброса", "Цех",
			"Номер площадки", "Тип источника выброса", "Время выброса загрязняющего вещества, ч/год",
			"Высота источника над уровнем земли, м", "Радиус нормативной санитарно-защитной зоны, м",
			"Учет источника в расчете", "Природопользователь"};

	/**
	 * Модель таблицы источников выброса.
	 */
	protected class SourcesModel extends AbstractSortedModel<EmissionSource> {
		private static final long serialVersionUID = 1L;

		public SourcesModel() {
			super();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The class picks the default editor registered in createSourcesTable. The Workshop,
			// Kind and CalcKind columns get their own combo editors, and String columns get the
			// source-name combo.
			switch (columnIndex) {
			case COLUMN_NUMBER:
			case COLUMN_AREA:
			case COLUMN_HOURS:
			case COLUMN_SZ:
				return Integer.class;
			case COLUMN_WS:
				return Workshop.class;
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

		public int getColumnCount() {
			return showNu ? COLUMNS_COUNT + 1 : COLUMNS_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// A null entry (the placeholder new row) shows as an empty row. The workshop column
			// shows only the workshop number and the kind column only its name; the editors look
			// up the real objects instead.
			EmissionSource ss = getList().get(rowIndex);
			if (ss != null) {
				switch (columnIndex) {
				case COLUMN_NUMBER:
					return ss.getNumber();
				case COLUMN_NAME:
					return ss.getName();
				case COLUMN_WS:
					return ss.getWorkshop() != null ? ss.getWorkshop().getNumber() : null;
				case COLUMN_AREA:
					return ss.getArea();
				case COLUMN_KIND:
					return ss.getKind() != null ? ss.getKind().getName() : null;
				case COLUMN_HOURS:
					return ss.getHours();
				case COLUMN_HEIGHT:
					return Utilities.round(ss.getHeight(), 1);
				case COLUMN_SZ:
					return ss.getSanZone();
				case COLUMN_CALC_KIND:
					return ss.getCalcKind();
				case COLUMNS_COUNT:
					return ss.getNuName();
				}
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The nature-user column is display-only.
			if (columnIndex == COLUMNS_COUNT)
				return false;
			// For quarterly data only the hours can be edited.
			if (getInventory().getPeriod() >= 0)
				return isEditable() && columnIndex == COLUMN_HOURS;
			return isEditable();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// In the placeholder branch, the null entry is removed and a new EmissionSourceDetails
			// is appended. The row is then made current through selectedChange before the value is
			// applied to it.
			EmissionSource ss = getList().get(rowIndex);
			// Typing into the placeholder new row replaces it with a real source at the end.
			if (ss == null && aValue != null && rowIndex == getNewRow()) {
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
				// A cleared number cell is rejected with a message; a number that fails
				// checkInventoryNumber leaves the old number in place.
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
			case COLUMN_WS:
				ss.setWorkshop((Workshop) aValue);
				break;
			case COLUMN_AREA:
				// An emptied area cell becomes 1; emptied hours, height and sanZone cells become
				// 0.
				ss.setArea(aValue == null ? 1 : (Integer) aValue);
				break;
			case COLUMN_KIND:
				ss.setKind((EmissionSource.Kind) aValue);
				// Which fields apply and which can be edited depends on the kind, so the fields
				// are refreshed after a kind change.
				updateFields();
				break;
			case COLUMN_HOURS: {
				int old = ss.getHours();
				// Example: in a leap year with no period the limit is 8784, so 9000 is stored as
				// 8784 and -5 as 0. A workHours property change then reports the old and new
				// values.
				int v = aValue == null ? 0 : (Integer) aValue;
				if (v < 0)
					v = 0;
				// The hours are bounded by the hours of the inventory's year or quarter.
				int maxd = getMaxHours(getInventory().getYear(), getInventory().getPeriod());
				if (v > maxd)
					v = maxd;
				ss.setHours(v);
				firePropertyChange("workHours", old, v);
				break;
			}
			case COLUMN_HEIGHT:
				ss.setHeight(aValue == null ? 0 : ((Number) aValue).floatValue());
				break;
			case COLUMN_SZ:
				ss.setSanZone(aValue == null ? 0 : (Integer) aValue);
				break;
			case COLUMN_CALC_KIND:
				if (ss.getCalcKind() != aValue)
					ss.setCalcKind((EmissionSource.CalcKind) aValue);
				break;
			}
			// Every edit ends by marking the inventory dirty if the source changed, refreshing the
			// actions and repainting.
			if (ss.isDirty())
				getInventory().setDirty();
			updateActions();
			getSourcesTable().repaint();
		}

		public List<EmissionSource> getList() {
			// Without an inventory, the model sees a fresh empty list and so reports no rows.
			return getInventory() != null ? getInventory().getSources() : new ArrayList<EmissionSource>();
		}

		protected JTable getTable() {
			return sourcesTable;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Rows are added or removed from the keyboard only outside quarterly data.
			if (getInventory().getPeriod() < 0)
				super.keyPressed(e);
		}
	}

	/**
	 * Поле параметра источника; индекс поля выбирает параметр в {@link #changeField}.
	 */
	protected static class NumValueField extends JTextField {
		private static final long serialVersionUID = 1L;
		private final int index;

		public NumValueField(EmissionSourcePanel panel, int index) {
			// The panel's getters give every field the same focus and numeric listener instances.
			this.index = index;
			setHorizontalAlignment(JTextField.RIGHT);
			addFocusListener(panel.getTextFocusListener());
			addKeyListener(panel.getNumericFieldListener());
		}

		public int getIndex() {
			return index;
		}
	}

	private class WorkshopEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		/**
		 * Loads the nature user's workshops once, when the table is built, using the inventory
		 * present at that time. A load failure throws out of the constructor, and
		 * createSourcesTable then keeps the default editor.
		 */
		public WorkshopEditor() throws DaoException, ServiceLocatorException {
			super(getController().getWorkshopController().list(getInventory().getNuCode()), 300);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The editor starts from the source's Workshop object, not the number shown.
			value = getInventory().getSources().get(row).getWorkshop();
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}

	private class KindEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		public KindEditor() {
			super(EmissionSource.Kind.values(), 300);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Like the workshop editor, this starts from the source's actual Kind, because the
			// cell shows only the kind's name.
			value = getInventory().getSources().get(row).getKind();
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}

	private class CalcKindEditor extends ComboBoxExCellEditor {
		private static final long serialVersionUID = 1L;

		public CalcKindEditor() {
			super(EmissionSource.CalcKind.values(), 300);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Starts from the stored CalcKind of the source in the edited row.
			value = getInventory().getSources().get(row).getCalcKind();
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
