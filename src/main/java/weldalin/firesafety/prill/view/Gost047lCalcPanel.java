/*
 * Swing panel that edits a Gost047lCalc and shows its results. The north area holds the fire kind,
 * construction kind, room dimensions and opening data; the center holds the combustible-materials
 * table above two read-only result boxes. Every edit follows one path: a combo-box popup listener,
 * changeField, actionPerformed or changeDirty writes the new value into the calc, then recalc runs
 * calc(), refreshes the derived fields and marks the panel dirty. The calc's materials list is
 * itself the data behind the table, so adding, removing or swapping materials changes what the
 * table shows without copying. printReport turns the same calc into a report.
 */
package weldalin.firesafety.prill.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FireMaterial;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.Material;
import weldalin.firesafety.prill.FireProbability;
import weldalin.firesafety.prill.Gost047lCalc;
import weldalin.firesafety.prill.Gost047lController;
import weldalin.firesafety.prill.TaskProbability;
import weldalin.firesafety.view.MaterialModel;
import weldalin.firesafety.view.MaterialsPane;
import weldalin.firesafety.view.SlotsDlg;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.finder.views.FindPanel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.TextField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * 
 * Панель расчета 047л
 *
 */
public class Gost047lCalcPanel extends CalcPanel implements ActionListener, DirtyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the material controller for the materials picker and is handed to the P0 and PA
	 * lookup panes.
	 */
	private Gost047lController controller;
	/**
	 * Host for error display, the materials picker and report windows.
	 */
	private TaskShell taskShell;
	
	private JPanel dataPanel;
	/**
	 * Area, height and volume inputs; changeField matches its source against these exact
	 * instances.
	 */
	private NumericField areaField;
	private NumericField heightField;
	private NumericField amountField;
	
	/**
	 * Read-only outputs filled from the calc by updateCalcFields.
	 */
	private JTextField slotAreaField;
	private JTextField slotHeightField;
	private JPanel materialPanel;
	private JPanel resultPanel;
	/**
	 * Its selected view row is used directly as an index into calc.getMaterials() by
	 * getSelectedMaterial.
	 */
	private JTableExt materialTable;
	private Action findAction;
	private Action delAction;
	private Action addAction;
	private FindPanel findPanel;

	/**
	 * Index 0 is the volumetric-fire entry and index 1 the local-fire entry; only index 1 maps to
	 * calc.isLocal() == true.
	 */
	private JComboBox fireKindBox;

	/**
	 * Materials that belong to the fire kind not currently shown; swapped with the calc's list on
	 * each kind change, null until the first change.
	 */
	private List<Material> oldmaterials;

	/**
	 * Holds the fire-area input and is visible only while the calc is in local mode.
	 */
	private JPanel localDataPanel;

	private NumericField fireAreaField;

	private JTextField fireTimeField;

	/**
	 * Its text and unit switch with the fire kind; see changeFireTimeLabel.
	 */
	private JLabel fireTimeLabel;

	/**
	 * Editable inputs whose values also change through the picker buttons in selectP0 and
	 * selectPa.
	 */
	private NumericField timeEquivField;

	private NumericField p0Field;

	private NumericField paField;

	private NumericField ppoField;

	/**
	 * Status line under the material table that shows the tooltip of the selected column.
	 */
	private JLabel matToolTipLabel;

	/**
	 * Read-only result fields, written only by updateCalcFields.
	 */
	private JTextField slotingField;

	private JComboBox constrBox;

	private JTextField ppField;

	private JTextField betaField;

	private JTextField k0Field;

	private JTextField t0Field;

	
	/**
	 * controller, natureUser and taskShell are set before initialize, which builds every widget,
	 * runs the calculation once and fills all fields.
	 */
	public Gost047lCalcPanel(Gost047lCalc calc, NatureUser natureUser, boolean editable, Gost047lController controller, TaskShell taskShell) {
		super(calc, editable);
		this.controller = controller;
		setNatureUser(natureUser);
		this.taskShell = taskShell;
		initialize();
	}
	
	/**
	 * Narrows the base type to the Gost047lCalc that the constructor passed to super.
	 */
	@Override
	public Gost047lCalc getCalc() {
		return (Gost047lCalc)super.getCalc();
	}
	
	/**
	 * Data panel goes north; a vertical split with materials on top and results below fills the
	 * center.
	 */
	private void initialize() {
		setSize(800, 700);
		
		setLayout(new BorderLayout());
		add(getDataPanel(), BorderLayout.NORTH);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerSize(4);
		splitPane.setTopComponent(getMaterialPanel());
		splitPane.setBottomComponent(getResultPanel());
		add(splitPane, BorderLayout.CENTER);
		
		// The calculation runs before updateFields so the read-only result fields show computed
		// values, not defaults.
		getCalc().calc();
		updateFields();
		
		// 200 px for the material pane; the divider is placed after both halves have been added.
		splitPane.setDividerLocation(200);
	}

	/**
	 * Created once. getMaterialTable must run before updateMaterialActions, because that method
	 * reads the materialTable field directly.
	 */
	private JPanel getMaterialPanel() {
		if (materialPanel == null) {
			materialPanel = new JPanel(new BorderLayout());
			materialPanel.setBorder(BorderFactory.createTitledBorder("Горючие материалы"));
			
			materialPanel.add(new JScrollPane(getMaterialTable()), BorderLayout.CENTER);
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddAction());
			toolBar.add(getDelAction());
			toolBar.add(getFindAction());
			
			materialPanel.add(toolBar, BorderLayout.NORTH);
			updateMaterialActions();
			
			materialPanel.add(createMatStatusPanel(), BorderLayout.SOUTH);
		}
		return materialPanel;
	}
	
	/**
	 * Lowered-bevel strip holding the column-tooltip label.
	 */
	protected JPanel createMatStatusPanel() {
		JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		centerPanel.add(getMatToolTipLabel());
		return centerPanel;
	}

	/**
	 * Starts as a single space so the empty label still takes up a text line's height.
	 */
	protected JLabel getMatToolTipLabel() {
		if (matToolTipLabel == null) {
			matToolTipLabel = new JLabel(" ");
		}
		return matToolTipLabel;
	}
	
	/**
	 * The action name "add_item" is the command string actionPerformed checks; the same instance
	 * sits in the toolbar and in the table's action map.
	 */
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new EcosafeBaseAction("add_item", this);
			addAction.putValue(Action.SHORT_DESCRIPTION, "Добавить материалы (Insert)");
		}
		return addAction;
	}
	
	/**
	 * Command "del_item"; enabled only in editable mode with a row selected.
	 */
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new EcosafeBaseAction("del_item", this);
			delAction.putValue(Action.SHORT_DESCRIPTION, "Удалить материал (Ctrl+Del)");
		}
		return delAction;
	}
	
	/**
	 * Command "find"; opens the incremental search bar below the table.
	 */
	private Action getFindAction() {
		if (findAction == null) {
			findAction = new EcosafeBaseAction("find", this);
		}
		return findAction;
	}
	
	/**
	 * Add follows editability alone; delete also needs a selected row; search needs more than one
	 * row, so a table of 0 or 1 rows disables it.
	 */
	private void updateMaterialActions() {
		Material m = getSelectedMaterial();
		getAddAction().setEnabled(isEditable());
		getDelAction().setEnabled(isEditable() && m != null);
		getFindAction().setEnabled(materialTable.getRowCount() > 1);
	}
	
	/**
	 * Returns null when nothing is selected (row -1) or the selection points past the end of the
	 * list, as can happen right after a removal.
	 */
	private Material getSelectedMaterial() {
		int row = materialTable.getSelectedRow();
		if (row >= 0 && row < materialTable.getRowCount()) {
			return getCalc().getMaterials().get(row);
		}
		return null;
	}
	
	/**
	 * The model is built on the calc's own materials list and gets this panel as its listener, so
	 * model changes reach changeDirty and trigger recalc.
	 */
	private JTable getMaterialTable() {
		if (materialTable == null) {
			materialTable = new JSortedTable(new MaterialModel(getCalc().getMaterials(), isEditable(), this));
			// Column selection is enabled so the column-selection listener below can show the
			// tooltip of the chosen column.
			materialTable.setColumnSelectionAllowed(true);
			materialTable.setColumnToolTips(MaterialModel.COLUMN_TOOLS);
			// One width per model column: the first is wide, the other four are 120 px.
			int[] w = {300, 120, 120, 120, 120};
			materialTable.setPreferredColumnWidths(w);
			materialTable.addAction(getAddAction());
			materialTable.addAction(getDelAction());
			materialTable.addAction(getFindAction());
			
			// Re-evaluates which toolbar actions are enabled whenever the row selection changes.
			materialTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateMaterialActions();
				}});
			// A missing tooltip, or no selected column, falls back to a single space rather than
			// empty text.
			materialTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					int column = materialTable.getSelectedColumn();
					String s = " ";
					if (column >= 0) {
						s = materialTable.getColumnToolTip(column);
					}
					getMatToolTipLabel().setText(s != null ? s : " ");
				}});
		}
		return materialTable;
	}

	/**
	 * Two result boxes side by side in row 0; an empty label weighted in row 1 across both columns
	 * absorbs extra space and keeps them pinned top-left.
	 */
	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			resultPanel.add(createResultPanel1(), constr);
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			resultPanel.add(createResultPanel2(), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 1;
			constr.gridwidth = 2;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			resultPanel.add(new JLabel(), constr);
		}
		return resultPanel;
	}

	/**
	 * Three-column grid of label, value and optional picker button. Rows are opening factor, fire
	 * duration, equivalent duration, P0, PA and prevention probability; an empty weighted label in
	 * row 6 takes up the slack.
	 */
	private JPanel createResultPanel1() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {300, 60, 30};
		JPanel resultPanel = new JPanel(layout);
		resultPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		resultPanel.add(new JLabel("<html>Фактор проемности П, м<sup><small>0.5</small></sup></html>"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridx = 1;
		resultPanel.add(getSlotingField(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 1;
		// The label object is kept in a field because its text changes with the fire kind.
		resultPanel.add(getFireTimeLabel(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 1;
		constr.gridx = 1;
		resultPanel.add(getFireTimeField(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 2;
		resultPanel.add(new JLabel("<html>Эквивалентная продолжительность пожара t<sub>э</sub>, ч</html>"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		resultPanel.add(getTimeEquivField(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		// Zero left inset keeps the picker button right next to its field; the same holds for the
		// other picker buttons.
		constr.insets = new Insets(2, 0, 2, 2);
		constr.gridy = 2;
		constr.gridx = 2;
		// Command "select_timee" opens the equivalent-duration dialog.
		resultPanel.add(createButton("Определение эквивалентной продолжительности пожара", "time.png", "select_timee"), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 3;
		resultPanel.add(new JLabel("<html>Вероятность возникновения пожара P<sub>0</sub>, м/год * 10<sup><small>-5</small</sup></html>"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.gridx = 1;
		resultPanel.add(getP0Field(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 0, 2, 2);
		constr.gridy = 3;
		constr.gridx = 2;
		// Command "select_p0" opens the P0 lookup; a chosen row overwrites P0 and recomputes.
		resultPanel.add(createButton("Выбор вероятности возникновения пожара", "select_ref.gif", "select_p0"), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 4;
		resultPanel.add(new JLabel("<html>Вероятность выполнения задачи АУЛ P<sub><small>А</small></sub></html>"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 4;
		constr.gridx = 1;
		resultPanel.add(getPaField(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 0, 2, 2);
		constr.gridy = 4;
		constr.gridx = 2;
		// Command "select_pa" opens the PA lookup.
		resultPanel.add(createButton("Выбор вероятности выполнения задачи", "select_ref.gif", "select_pa"), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 5;
		resultPanel.add(new JLabel("<html>Вероятность предотвращения пожара P<sub>п.о.</sub></html>"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(2, 2, 2, 2);
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 5;
		constr.gridx = 1;
		resultPanel.add(getPpoField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 6;
		constr.gridwidth = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		resultPanel.add(new JLabel(), constr);
		
		return resultPanel;
	}

	/**
	 * Second result box: four read-only values (Pp, beta, K0, t0), each a label and text field
	 * pair, with a weighted filler in row 4.
	 */
	private JPanel createResultPanel2() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {300, 60, 30};
		JPanel resultPanel = new JPanel(layout);
		resultPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 0;
		resultPanel.add(new JLabel("<html>Предельная вероятность отказа конструкций в условии пожара P<sub><small>п</small></sub></html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		resultPanel.add(getPpField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 0;
		resultPanel.add(new JLabel("Характеристика безопасности β"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		resultPanel.add(getBetaField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 0;
		resultPanel.add(new JLabel("<html>Коэффициент огнестойкости К<sub><small>0</small></sub></html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		resultPanel.add(getK0Field(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.gridx = 0;
		resultPanel.add(new JLabel("<html>Требуемый предел огнестойкости t<sub><small>0</small></sub>, ч.</html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.gridx = 1;
		resultPanel.add(getT0Field(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 4;
		constr.gridwidth = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		resultPanel.add(new JLabel(), constr);
		
		return resultPanel;
	}

	/**
	 * Builds an icon button that sends the given command to actionPerformed, and returns it inside
	 * a flat, non-floating toolbar rather than as the bare button.
	 */
	private Component createButton(String toolTip, String icon, String command) {
		JButton button = new JButton(FireResources.getInstance().getIcon(icon));
		button.setToolTipText(toolTip);
		button.setBorderPainted(false);
		button.setMaximumSize(new Dimension(20, 20));
		button.setActionCommand(command);
		button.addActionListener(this);
		JToolBar toolBar = new JToolBar();
		toolBar.setBorderPainted(false);
		toolBar.setFloatable(false);
		toolBar.add(button);
		return toolBar;
	}

	/**
	 * Row 0 holds the fire kind, row 1 the construction kind, row 2 the room box (two columns
	 * wide) with the local-fire box beside it; a weighted empty label in column 3 pushes
	 * everything left.
	 */
	private JPanel getDataPanel() {
		if (dataPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {90, 200, 200};
			dataPanel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 0, 2);
			dataPanel.add(new JLabel("Вид пожара"), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 4, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridwidth = 2;
			constr.weightx = 0.1;
			dataPanel.add(getFireKindBox(), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 0, 2);
			constr.gridy = 1;
			dataPanel.add(new JLabel("Вид конструкции"), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 4, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			constr.gridwidth = 2;
			constr.weightx = 0.1;
			dataPanel.add(getConstrKindBox(), constr);
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 4, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.VERTICAL;
			constr.gridy = 2;
			constr.gridwidth = 2;
			dataPanel.add(createAreaPanel(), constr);
			
			constr = new GridBagConstraints();
			// The 22 px top inset is applied only to the local-fire box, shifting it down within
			// row 2 beside the room box.
			constr.insets = new Insets(22, 4, 4, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.gridx = 2;
			dataPanel.add(getLocalDataPanel(), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.gridx = 3;
			constr.weightx = 0.5;
			constr.weighty = 0.5;
			dataPanel.add(new JLabel(), constr);
		}
		return dataPanel;
	}

	/**
	 * The initial selection is the calc's construction-kind index, so the order of
	 * Gost047lCalc.constrName must match those index values.
	 */
	private JComboBox getConstrKindBox() {
		if (constrBox == null) {
			constrBox = new JComboBox(Gost047lCalc.constrName);
			constrBox.setSelectedIndex(getCalc().getConstrKind());
			constrBox.addPopupMenuListener(new PopupMenuListener() {
				
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
				
				// The choice is committed when the popup closes, and only if the index differs
				// from the calc's, so reopening without a change causes no recomputation.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					int index = constrBox.getSelectedIndex();
					if (index != getCalc().getConstrKind()) {
						getCalc().setConstrKind(index);
						recalc();
					}
				}
				
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
		}
		return constrBox;
	}

	/**
	 * Two columns, label and fire-area input; whether it shows is decided by updateFields and
	 * changeFireKind.
	 */
	private JPanel getLocalDataPanel() {
		if (localDataPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {140, 60};
			localDataPanel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 4, 4);
			localDataPanel.add(new JLabel("<html>Площадь пожарной нагрузки (разлива), м<sup><small>2</small></sup></html>"), constr);
				
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 4, 4);
			constr.gridx = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			localDataPanel.add(getFireAreaField(), constr);
		}
		return localDataPanel;
	}

	/**
	 * No initial selection is set here; updateFields selects the item from calc.isLocal().
	 */
	private JComboBox getFireKindBox() {
		if (fireKindBox == null) {
			fireKindBox = new JComboBox();
			fireKindBox.addItem("Объемный пожар при горении твердых горючих и трудногорючих материалов");
			fireKindBox.addItem("Локальный пожар при горении ЛВЖ и ГЖ");
			fireKindBox.addPopupMenuListener(new PopupMenuListener() {
				
				public void popupMenuCanceled(PopupMenuEvent e) {}
				
				// Acts only on a real switch between kinds, so picking the current kind again
				// keeps its materials.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					boolean local = fireKindBox.getSelectedIndex() == 1; 
					if (local != getCalc().isLocal()) {
						getCalc().setLocal(local);
						changeFireKind();
					}
				}
				
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}
		
		return fireKindBox;
	}

	/**
	 * Swaps material lists between fire kinds. Example: volumetric list [A, B]; first switch to
	 * local leaves the table empty and stores [A, B]; switching back restores [A, B] and stores
	 * the local list. The calc's list is emptied and refilled in place, so the object handed to
	 * MaterialModel at construction stays the same object.
	 */
	protected void changeFireKind() {
		List<Material> materials = new ArrayList<Material>();
		materials.addAll(getCalc().getMaterials());
		getCalc().getMaterials().clear();
		if (oldmaterials != null) {
			getCalc().getMaterials().addAll(oldmaterials);
		}
		oldmaterials = materials;
		
		// The local-only fire-area box follows the new mode.
		localDataPanel.setVisible(getCalc().isLocal());
		changeFireTimeLabel();
		getDataPanel().revalidate();
		getMaterialTable().revalidate();
		// The old selected row may not exist in the swapped list, so the selection is cleared
		// before repaint and recomputation.
		getMaterialTable().clearSelection();
		getMaterialTable().repaint();
		recalc();
	}

	/**
	 * Local mode shows the local fire duration in minutes; volumetric mode shows the fire duration
	 * in hours.
	 */
	private void changeFireTimeLabel() {
		getFireTimeLabel().setText(getCalc().isLocal() ? 
				"<html>Продолжительность локального пожара t<sub>л</sub>, мин.</html>" :
				"<html>Продолжительность объемного пожара t<sub>п</sub>, ч.</html>"); 
	}

	/**
	 * Room box on a six-column grid. Row 0 holds area, height and volume inputs; row 1 the
	 * read-only total opening area with the slots button; row 2 the read-only reduced opening
	 * height.
	 */
	private JPanel createAreaPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {82, 80, 80, 80, 80, 80};
		JPanel areaPanel = new JPanel(layout);
		areaPanel.setBorder(BorderFactory.createTitledBorder("Помещение"));
		
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		areaPanel.add(new JLabel("<html>Площадь, м<sup><small>2</small></sup></html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		areaPanel.add(getAreaField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 2;
		areaPanel.add(new JLabel("<html>Высота, м</html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		areaPanel.add(getHeightField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 4;
		areaPanel.add(new JLabel("<html>Объем, м<sup><small>3</small></sup></html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 5;
		areaPanel.add(getAmountField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridwidth = 3;
		areaPanel.add(new JLabel("<html>Суммарная площадь проемов, м<sup><small>2</small></sup></html>"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 3;
		areaPanel.add(getSlotAreaField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 0, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		constr.gridx = 4;
		JButton button = new JButton(FireResources.getInstance().getIcon("slot.png"));
		button.setToolTipText("Проемы помещения");
		button.setBorderPainted(false);
		button.setMaximumSize(new Dimension(20, 20));
		// Command "select_slots" opens the openings dialog through showSlots.
		button.setActionCommand("select_slots");
		button.addActionListener(this);
		JToolBar toolBar = new JToolBar();
		toolBar.setBorderPainted(false);
		toolBar.setFloatable(false);
		toolBar.add(button);
		
		areaPanel.add(toolBar, constr); 
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridwidth = 3;
		areaPanel.add(new JLabel("Приведенная высота проемов, м"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		areaPanel.add(getSlotHeightField(), constr);
		
		return areaPanel;
	}
	
	/**
	 * Order matters: compute first, then refresh only the derived read-only fields, leaving user
	 * inputs untouched, then flag unsaved changes.
	 */
	private void recalc() {
		getCalc().calc();
		updateCalcFields();
		setDirty();
	}

	/**
	 * Created once; changeField identifies this field by reference, so it must be obtained through
	 * this getter.
	 */
	private NumericField getAreaField() {
		if (areaField == null) {
			areaField = createNumericField(7, 0);
		}
		return areaField;
	}
	
	private NumericField getHeightField() {
		if (heightField == null) {
			heightField = createNumericField(3, 1);
		}
		return heightField;
	}
	
	private NumericField getAmountField() {
		if (amountField == null) {
			amountField = createNumericField(9, 0);
		}
		return amountField;
	}
	
	/**
	 * Input for the fire-load area in local mode; it stays editable while hidden.
	 */
	private NumericField getFireAreaField() {
		if (fireAreaField == null) {
			fireAreaField = createNumericField(5, 0);
		}
		return fireAreaField;
	}
	
	/**
	 * Read-only; refreshed from the calc's slot data by updateCalcFields.
	 */
	private JTextField getSlotAreaField() {
		if (slotAreaField == null) {
			slotAreaField = new TextField();
			slotAreaField.setEditable(false);
		}
		return slotAreaField;
	}
	
	private JTextField getSlotHeightField() {
		if (slotHeightField == null) {
			slotHeightField = new TextField();
			slotHeightField.setEditable(false);
		}
		return slotHeightField;
	}

	private JTextField getSlotingField() {
		if (slotingField == null) {
			slotingField = new TextField();
			slotingField.setEditable(false);
		}
		return slotingField;
	}
	
	private JTextField getFireTimeField() {
		if (fireTimeField == null) {
			fireTimeField = new TextField();
			fireTimeField.setEditable(false);
		}
		return fireTimeField;
	}
	
	private JLabel getFireTimeLabel() {
		if (fireTimeLabel == null) {
			fireTimeLabel = new JLabel();
		}
		return fireTimeLabel;
	}
	
	/**
	 * The equivalent duration can be typed here; the picker dialog from selectTimee does not write
	 * to it.
	 */
	private NumericField getTimeEquivField() {
		if (timeEquivField == null) {
			timeEquivField = createNumericField(3, 0);
		}
		return timeEquivField;
	}
	
	private NumericField getP0Field() {
		if (p0Field == null) {
			p0Field = createNumericField(4, 2);
			p0Field.setToolTipText("Вероятность возникновения пожара для помещений");
		}
		return p0Field;
	}
	
	private NumericField getPaField() {
		if (paField == null) {
			paField = createNumericField(5, 3);
			paField.setToolTipText("Вероятность выполнения задачи (тушения пожара) автоматической установкой пожаротушения");
		}
		return paField;
	}
	
	private NumericField getPpoField() {
		if (ppoField == null) {
			ppoField = createNumericField(5, 3);
			ppoField.setToolTipText("Вероятность предотвращения развитого пожара силами пожарной охраны");
		}
		return ppoField;
	}
	
	private JTextField getPpField() {
		if (ppField == null) {
			ppField = new TextField();
			ppField.setEditable(false);
		}
		return ppField;
	}

	private JTextField getBetaField() {
		if (betaField == null) {
			betaField = new TextField();
			betaField.setEditable(false);
		}
		return betaField;
	}
	
	private JTextField getK0Field() {
		if (k0Field == null) {
			k0Field = new TextField();
			k0Field.setEditable(false);
		}
		return k0Field;
	}

	private JTextField getT0Field() {
		if (t0Field == null) {
			t0Field = new TextField();
			t0Field.setEditable(false);
		}
		return t0Field;
	}

	/**
	 * Pushes every calc input into its widget, then the derived values. setSelectedIndex fires no
	 * popup event, so loading the mode this way does not trigger the material swap in
	 * changeFireKind.
	 */
	protected void updateFields() {
		getFireKindBox().setSelectedIndex(getCalc().isLocal() ? 1 : 0);
		changeFireTimeLabel();
		getLocalDataPanel().setVisible(getCalc().isLocal());
		
		getAreaField().setValue(getCalc().getArea());
		getHeightField().setValue(getCalc().getHeight());
		getAmountField().setValue(getCalc().getAmount());
		getFireAreaField().setValue(getCalc().getFireArea());
		getTimeEquivField().setValue(getCalc().getTimeEquiv());
		getP0Field().setValue(getCalc().getP0());
		getPaField().setValue(getCalc().getPa());
		getPpoField().setValue(getCalc().getPpo());
		
		updateCalcFields();
	}

	
	/**
	 * Slot area goes through Utilities.round with 1 as the second argument, slot height and
	 * opening factor with 2; the other five values are shown by plain string concatenation.
	 */
	protected void updateCalcFields() {
		getSlotAreaField().setText("" + Utilities.round(getCalc().getSlotArea(), 1));
		getSlotHeightField().setText("" + Utilities.round(getCalc().getSlotHeight(), 2));
		getSlotingField().setText("" + Utilities.round(getCalc().getSloting(), 2));
		getFireTimeField().setText("" + getCalc().getTimeFire());
		getPpField().setText("" + getCalc().getPp());
		getBetaField().setText("" + getCalc().getBeta());
		getK0Field().setText("" + getCalc().getK0());
		getT0Field().setText("" + getCalc().getT0());
	}

	/**
	 * The search bar is built once, attached to the south of the material panel, and afterwards
	 * only shown again and focused.
	 */
	protected void showFindPanel() {
		if (findPanel == null) {
			findPanel = new FindPanel(materialTable);
			findPanel.setIncremental(true);
			getMaterialPanel().add(findPanel, BorderLayout.SOUTH);
			getMaterialPanel().revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}
	
	/**
	 * The picker is filtered by the current fire kind; null means the user closed it without
	 * choosing.
	 */
	private List<FireMaterial> selectMaterials() {
		MaterialsPane pane = new MaterialsPane(controller.getMaterialController(), taskShell, getCalc().isLocal());
		if (pane.showForSelect(this, null)) {
			return pane.getSelectedList();
		}
		return null;
	}
	
	/**
	 * The dialog edits calc.getSlots() directly. Height, area and count are snapshotted first so
	 * that, after recomputation, fields refresh and the panel is marked dirty only if one changed;
	 * for example, a count going from 3 to 4 counts even when the area stays the same.
	 */
	private void showSlots() {
		Gost047lCalc calc = getCalc();
		double oldH = calc.getSlotHeight();
		double oldA = calc.getSlotArea();
		double oldCount = calc.getSlots().size();
	
		Window w = SwingUtilities.getWindowAncestor(Gost047lCalcPanel.this);
		SlotsDlg dlg = new SlotsDlg(w, calc.getSlots());
		dlg.setVisible(true);
		// Recomputed unconditionally, because the slot values compared below are derived by
		// calc().
		calc.calc();
		if (oldH != calc.getSlotHeight() || oldA != calc.getSlotArea() || oldCount != calc.getSlots().size()) {
			updateCalcFields();
			setDirty();
		}
		
	}

	/**
	 * Picks the TimeeDlg constructor that matches the owner window type, Dialog or Frame; the
	 * dialog's result is not read back here.
	 */
	private void selectTimee() {
		Window w = SwingUtilities.getWindowAncestor(this);
		TimeeDlg dlg;
		if (w instanceof Dialog) {
			dlg = new TimeeDlg((Dialog)w, getCalc().isLocal());
		} else {
			dlg = new TimeeDlg((Frame)w, getCalc().isLocal());
		}
		dlg.setVisible(true);
	}
	
	/**
	 * Lookup failures arrive as DaoException and are shown through the task shell. A confirmed
	 * choice with no row selected leaves P0 unchanged.
	 */
	private void selectP0() {
		try {
			FireProbabilityPane pane = new FireProbabilityPane(controller);
			if (pane.showForSelect(this, null)) {
				FireProbability fp = pane.getSelected();
				if (fp != null) {
					getCalc().setP0(fp.getProbability());
					// The input field is set here because recalc refreshes only the derived
					// fields.
					getP0Field().setValue(getCalc().getP0());
					recalc();
				}
			}
		} catch (DaoException e) {
			showError(e);
		}
	}
	
	/**
	 * Same flow as selectP0, but for the PA probability.
	 */
	private void selectPa() {
		try {
			TaskProbabilityPane pane = new TaskProbabilityPane(controller);
			if (pane.showForSelect(this, null)) {
				TaskProbability fp = pane.getSelected();
				if (fp != null) {
					getCalc().setPa(fp.getProbability());
					getPaField().setValue(getCalc().getPa());
					recalc();
				}
			}
		} catch (DaoException e) {
			showError(e);
		}
	}

	/**
	 * Passes this panel to the task shell as the parent of the error display.
	 */
	public void showError(Throwable e) {
		taskShell.showError(this, e);
	}

	/**
	 * Each input's text is parsed as a double; empty or unparseable text becomes 0, and the value
	 * is written and recomputed only when it differs from the calc's. Example: area 50 with text
	 * "abc" sets area to 0. Sources not listed are ignored.
	 */
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		Gost047lCalc calc = getCalc();
		if (source == areaField) {
			double old = calc.getArea(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setArea(newValue);
				recalc();
			}
		} else if (source == heightField) {
			double old = calc.getHeight(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setHeight(newValue);
				// Editing the height also resets the volume to area times height, rounded by
				// Utilities.round; for example, area 100 and height 3.5 give volume 350. Editing
				// the area alone leaves the volume as it was.
				calc.setAmount(Utilities.round(calc.getArea() * calc.getHeight()));
				getAmountField().setValue(calc.getAmount());
				recalc();
			}
		} else if (source == amountField) {
			double old = calc.getAmount(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setAmount(newValue);
				recalc();
			}
		} else if (source == fireAreaField) {
			double old = calc.getFireArea(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setFireArea(newValue);
				recalc();
			}
		} else if (source == timeEquivField) {
			double old = calc.getTimeEquiv(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setTimeEquiv(newValue);
				recalc();
			}
		} else if (source == p0Field) {
			double old = calc.getP0(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setP0(newValue);
				recalc();
			}
		} else if (source == paField) {
			double old = calc.getPa(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setPa(newValue);
				recalc();
			}
		} else if (source == ppoField) {
			double old = calc.getPpo(), newValue = 0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {}
			if (old != newValue) {
				calc.setPpo(newValue);
				recalc();
			}
		}
	}
	
	


	/**
	 * Dispatches the toolbar, table and picker commands by their command strings.
	 */
	public void actionPerformed(ActionEvent e) {
		Gost047lCalc calc = getCalc();
		if ("select_slots".equals(e.getActionCommand())) {
			showSlots();
		} else if ("find".equals(e.getActionCommand())) {
			showFindPanel();
		} else if ("del_item".equals(e.getActionCommand())) {
			Material m = getSelectedMaterial();
			if (m != null) {
				// Removal by object: the selected row is resolved to its Material first, then
				// removed from the calc's list that the table displays.
				calc.getMaterials().remove(m);
				getMaterialTable().revalidate();
				getMaterialTable().repaint();
				// When the deleted row was the last one, the selection moves to the new last row;
				// for example, deleting row 2 of 3 selects row 1.
				if (getMaterialTable().getSelectedRow() >= getMaterialTable().getRowCount())  {
					getMaterialTable().changeSelection(getMaterialTable().getRowCount() - 1, 0, false, false);
				}
				recalc();
			}
		} else if ("add_item".equals(e.getActionCommand())) {
			// null means the picker was cancelled, and nothing changes.
			List<FireMaterial> mList = selectMaterials();
			if (mList != null) {
				for (FireMaterial fm : mList) {
					// Each picked library entry is wrapped in a new Material and appended.
					calc.getMaterials().add(new Material(fm));
				}
				getMaterialTable().revalidate();
				getMaterialTable().repaint();
				// New materials are appended at the end, so the last row is selected to show them.
				// The results are then recomputed and the panel is marked dirty.
				getMaterialTable().changeSelection(getMaterialTable().getRowCount() - 1, 0, false, false);
				recalc();
			}			
		} else if ("select_timee".equals(e.getActionCommand())) {
			selectTimee();
		} else if ("select_p0".equals(e.getActionCommand())) {
			selectP0();
		} else if ("select_pa".equals(e.getActionCommand())) {
			selectPa();
		}
	}

	/**
	 * Any dirty notification, such as an edit made in the material table's model, triggers a full
	 * recomputation.
	 */
	public void changeDirty(DirtyEvent e) {
		recalc();
	}

	
	/**
	 * The wait cursor is restored in finally, even if loading or showing the report throws.
	 */
	@Override
	public void printReport() throws LoadReportException {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Gost047lCalc calc = getCalc();
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>(); 
			// Local mode uses its own template; both are loaded as classpath resources from the
			// template folder.
			String templName = calc.isLocal() ? "firesafe047l_local.jdbr" : "firesafe047l.jdbr"; 
			URL url = getClass().getResource("/weldalin/firesafety/template/" + templName);
			// The names "calc" and "material" are the data-set names the report templates refer
			// to.
			dataSetList.add(new ObjectDataSet("calc", calc));
			dataSetList.add(new IterableDataSet("material", calc.getMaterials()));
			HashMap<Object, Object> vars = new HashMap();
			vars.put("userName", getNatureUser().getName());
			String sloting;
			// The opening-factor formula text depends on the case: local mode uses height over the
			// square root of fire area; otherwise a volume above 1000 uses the form divided by
			// floor area, and a volume of 1000 or less the form divided by volume to the 0.667
			// power. For example, 1200 takes the second branch and 800 the third.
			if (calc.isLocal()) {
				sloting = "<html>П = H / √F = " + calc.getHeight() + " / √" + calc.getFireArea() + " = " + calc.getSloting() + ", м<small><sup>0.5</sup></small></html>";
			} else if (calc.getAmount() > 1000) {
				sloting = "<html>П = ∑Aihi<small><sup>0.5</sup></small> / S" + calc.getSlotArea() + " * " + calc.getSlotHeight() + "<sup><small>0.5</small></sup> / " + calc.getArea() + " = " + calc.getSloting() + ", м<small><sup>0.5</sup></small></html>";
			} else {
				sloting = "<html>П = " + calc.getSlotArea() + " * " + calc.getSlotHeight() + "<sup><small>0.5</small></sup> / " + calc.getAmount() + "<sup><small>0.667</small></sup> = " + calc.getSloting() + ", м<small><sup>0.5</sup></small></html>";
			}
			vars.put("sloting", sloting);
			Window w = SwingUtilities.getWindowAncestor(this);
			// Under a Frame the report opens non-modally; under any other window it opens modally
			// with that window as owner.
			if (w instanceof Frame) {
				JDBReport.showReport(taskShell, url, dataSetList, vars, true);
			} else {
				JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

}
