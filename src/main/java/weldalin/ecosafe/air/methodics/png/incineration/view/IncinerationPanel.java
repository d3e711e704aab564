/*
 * Lets the user enter waste-incineration data and view the resulting CO2 and N2O emissions. The
 * top table lists waste records. Below it, a detail area changes with the selected waste's kind P:
 * a one-component table, a many-component table with total mass IWX and a WF sum check, or the
 * Licuid table. The protected selectWaste field is the shared state: the wastes-table selection
 * listener sets it, and the child table models, renderers, actions and output fields all reach the
 * selected waste's child list through it. Each edit writes into DopInfo records, marks the
 * Incineration model dirty and calls calc, which recomputes and refreshes the outputs;
 * formCalcPage walks the same records to build the printed report.
 */
package weldalin.ecosafe.air.methodics.png.incineration.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.incineration.Incineration;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
import and.swing.JFormulaLabel;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Most sub-components are built lazily by their get methods and cached in the fields below, so
 * code should go through the getter, since the field may still be null.
 */
public class IncinerationPanel extends PngTaskPanel {
	

	private static final long serialVersionUID = 1L;
	private JPanel calcPanel;
	private JTableExt solidOneTable;
	private SolidOneTableModel solidOneTableModel;
	private NumericField massCO2Field;
	private MethodicsBaseAction addAction;
	private NumericField massN2OField;
	private JComboBox<String> wasteTypeBox;
	private JPanel licuidPanel;
	private JPanel solidManyPanel;
	private JPanel solidOnePanel;
	private SolidManyTableModel solidManyTableModel;
	private LicuidTableModel licuidTableModel;
	private JTableExt solidManyTable;
	private JTableExt licuidTable;
	private JPanel checkWFX;
	private OutField wfxResult;
	private JPanel wastesPanel;
	private WastesTableModel wastesTableModel;
	private JTableExt wastesTable;
	/**
	 * Waste row currently selected in the wastes table, or null; it is assigned in that table's
	 * selection listener. Every child table model uses its child list as rows, so a null here
	 * empties all three child tables.
	 */
	protected DopInfo selectWaste;
	private JPanel extPanel;
	private MethodicsBaseAction addWasteAction;
	private MethodicsBaseAction delWasteAction;
	private JTextField iwxField;
	private JSplitPane mainSplitPanel;
	private JToolBar dopInfoToolBar;
	private NumericField sumMassCO2Field;
	private JMenu addAverMenu;
	private JComboBox<String> fossilCSelect;
	private JMenuButton fillButton;
	private JPopupMenu fillMenu;
	private Action addClassAction;
	private JMenuButton solidManyAddButton;
	private JMenuButton solidAddButton;
	private JButton solidOneDelButton;
	private JButton solidManyDelButton;
	private JButton licuidDelButton;
	private JButton licuidAddButton;
	

	public IncinerationPanel(CalcTaskView view) throws DaoException {
		super(view); 
		setDividerLocation(300);
	}
	
	protected IncinerationPanel() {
		initialize();
	}

	public Incineration getIncineration() {
		return (Incineration) getMethodics();
	}

	/**
	 * Rebuilds the whole calculation area on each call. The panel is created once and afterwards
	 * emptied with removeAll, so the selection listener and the kind and weight editors can call
	 * this again to switch layouts. With no Incineration model loaded the panel stays empty.
	 * Otherwise it holds the split pane with the wastes table and detail panel, followed by the
	 * total CO2 and N2O output rows.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		if ( calcPanel == null ) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel (gridBagLayout);
		} else {
			calcPanel.removeAll();
		}

		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four columns; only the first two share spare width (weight 0.1 each), the last two keep
		// their preferred widths.
		gridBagLayout.columnWidths = new int[]{100, 100, 100, 50};
		gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};
		
		GridBagConstraints c = getNewBag(0, 0);
		c.gridy = 0;
		if ( getIncineration() != null ) {
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0; c.gridwidth = 4; 
			// The split pane alone gets vertical weight; it is reset to 0 before the output rows
			// so they keep their natural height.
			c.weighty = 1.0;
			calcPanel.add(getMainPanel(), c);
			c.weighty = 0.0;
			c.gridy ++;
			addStr(calcPanel, "<html>Суммарный выброс CO<sub>2</sub></html>", "\\text{ }", getSumMassCO2Field(), "ГГ CO2", c);
			c.gridy ++;
			addStr(calcPanel, "<html>Выбросы N2O</html>", "Выбросы\\text{ }N_2O = \\sum_j(IW_j*EF_j)*10^{-6}", getMassN2OField(), "ГГ N2O", c);
			c.gridy ++;
		}
		
		// Components were swapped while the panel may already be on screen, so layout and painting
		// are redone here.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}
	
	/**
	 * Makes a new vertical split pane on every call, with the cached wastes panel on top and the
	 * freshly rebuilt detail panel below.
	 */
	private JSplitPane getMainPanel() {
		JSplitPane mainSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mainSplitPanel.setTopComponent(getWastesPanel());
		mainSplitPanel.setBottomComponent(getExtPanel());
		mainSplitPanel.setDividerLocation(0.5);
		return mainSplitPanel;
	}	

	/**
	 * Rebuilds the detail area for the selected waste, choosing the layout by its kind value P.
	 * With no waste selected P is taken as 0, so the one-component layout appears with an empty
	 * table. Values other than 0, 1 and 2 leave the panel empty. The panel is created once; later
	 * calls remove all children and re-add the same cached tables, fields and combo.
	 */
	private JPanel getExtPanel() {
		if ( extPanel == null ) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			extPanel = new JPanel (gridBagLayout);
			gridBagLayout = (GridBagLayout) extPanel.getLayout();
			gridBagLayout.columnWidths = new int[]{100, 100, 100, 50};
			gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};
		} else {
			extPanel.removeAll();
		}
		GridBagConstraints c = getNewBag(0, 0);
		c.gridx = 0; c.gridy = 0;
		int wasteKind = selectWaste != null ? selectWaste.getP() : 0;
		switch (wasteKind) {
		case 0: 
			addStr(extPanel, "Учет содержания ископаемого углерода ", "", getFossilCSelect(), "", c);
			c.gridy ++;
			// The table spans all four columns and takes all spare height; weighty is set back to
			// 0 afterwards so the formula row below keeps its size.
			c.gridwidth = 4; 
			c.weighty = 1.0;
			c.gridx = 0; 
			c.fill = GridBagConstraints.BOTH;
			extPanel.add(getSolidOnePanel(), c);
			c.weighty = 0.0;
			c.gridy ++;
			addStr(extPanel, "<html>Выбросы CO<sub>2</sub></html>", 
					"Выбросы\\text{ }CO_2 = \\sum_{i,j}(ISW_{i,j}·dm_{i,j}·FCF_{i,j}·OF_{i,j})·{44}/{12}", 
					getMassCO2Field(), "ГГ CO2", c);
			break;
		// Kind 1: the waste's total mass IWX is entered once, and each component row holds only
		// its fraction WF_X, so an extra condition row shows whether the fractions add up to 1.
		case 1: 
			addStr(extPanel, "Масса сжигаемого отхода ", "IWX", getIWX(), "", c);
			c.gridy ++;
			addStr(extPanel, "Учет содержания ископаемого углерода ", "", getFossilCSelect(), "", c);
			c.gridy ++;
			c.fill = GridBagConstraints.BOTH;
			c.gridwidth = 4; 
			c.weighty = 1.0;
			c.gridx = 0; 
			extPanel.add(getSolidManyPanel(), c);
			c.weighty = 0.0;
			c.gridy ++;
			addStr(extPanel, "Условие ", null, getCheckWFX(), "", c);
			c.gridy ++;
			addStr(extPanel, "<html>Выбросы CO<sub>2</sub></html>", 
					"Выбросы\\text{ }CO_2 = IWX·\\sum_X(WF_X·DM_X·FCF_X·OF_X)·{44}/{12}", 
					getMassCO2Field(), "ГГ CO2", c);
			break;
		// Kind 2 has no fossil-carbon selector row, but the Licuid table's CF column still follows
		// the waste's KUei through its isCellEditable.
		case 2: 
			c.gridwidth = 4; 
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			extPanel.add(getLicuidPanel(), c);
			c.gridy ++;
			c.weighty = 0.0;

			addStr(extPanel, "<html>Выбросы CO<sub>2</sub></html>", 
					"Выбросы\\text{ }CO_2 = \\sum_i(ILW_i·CLW_i·OF_i)·{44}/{12}", 
					getMassCO2Field(), "ГГ CO2", c);
			break;
		}
		// revalidate is used because the panel is normally already displayed when its children are
		// replaced.
		extPanel.revalidate();
		extPanel.repaint();
		return extPanel;
	}
	
	
	/**
	 * Combo whose selected index is stored as the selected waste's KUei; KUei 0 is what makes the
	 * CF columns editable in the child tables. The listener writes only when the index differs
	 * from the stored KUei. updateInFields sets the index programmatically, which also fires an
	 * action event, and this check keeps that sync from marking the model dirty.
	 */
	private JComboBox getFossilCSelect() {
		if ( fossilCSelect == null ) {
			fossilCSelect = new JComboBox<String>();
			fossilCSelect.addItem("как отношение к количеству углерода");
			fossilCSelect.addItem("как отношение к количеству отхода");
			fossilCSelect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if ( selectWaste != null && selectWaste.getKUei() != ((JComboBox<?>)e.getSource()).getSelectedIndex() ) {
						selectWaste.setKUei( ((JComboBox<?>)e.getSource()).getSelectedIndex() );
						// The tables are redrawn first because a KUei change switches which CF
						// cells are editable and whether they show the stored value or a fixed
						// 1.0.
						updateTable();
						getIncineration().setDirty();
						calc();
					}
				}
			});
		}
		return fossilCSelect;
	}

	/**
	 * Text field for the selected waste's total mass IWX, shown only in the kind-1 layout; the
	 * wastes-table selection listener fills it from the waste's M.
	 */
	private JTextField getIWX() {
		if ( iwxField == null ) {
			iwxField = new JTextField();
			iwxField.setHorizontalAlignment(SwingConstants.RIGHT);
			iwxField.addFocusListener(getTextFocusListener());
			iwxField.addKeyListener(new NumericFieldListener(iwxField.getBorder(), new LineBorder(Color.red)) {
				@SuppressWarnings("deprecation")
				public void keyReleased(KeyEvent e) {
					// Fires on every key release, so the mass and totals follow the text as it is
					// typed; typing is ignored while no waste is selected.
					if ( selectWaste == null ) {
						return;
					}
					selectWaste.setM(this.getDouble(e));
					getIncineration().setDirty();
					calc();
				};
			});
		}
		return iwxField;
	}
	
	/**
	 * Panel for the WF_X sum check. Position 0 holds a formula label that updateWFXFormula
	 * replaces on each update; position 1 holds the text verdict.
	 */
	private JPanel getCheckWFX() {
		if ( checkWFX == null ) {
			checkWFX = new JPanel(new FlowLayout());
			checkWFX.add(getWFXFormula(""));
			checkWFX.add(getWFXResult());
		}
		return checkWFX;
	}

	private JTextField getWFXResult() {
		// The field is assigned before the first formula update runs, so the nested getWFXResult
		// call inside updateWFXFormula returns it instead of building a second one. That first
		// update reads the selected waste's children, so a waste must be selected when this getter
		// is first reached.
		if ( wfxResult == null ) {
			wfxResult = new OutField();
			updateWFXFormula();
		}
		return wfxResult;
	}

	private JFormulaLabel getWFXFormula(String f) {
		return new JFormulaLabel(f, getFormulaSize());
	}

	/**
	 * Adds the M value (each component's WF_X) of every child of the selected waste to the
	 * starting value from getSD(0, 2). It then shows the sum in the formula with = or ≠ and writes
	 * the verdict text. The test is an exact comparison of doubleValue with 1. For example,
	 * components 0.6 and 0.3 give a sum of 0.9, so the label shows the ≠ sign and the text reads
	 * not fulfilled.
	 */
	private void updateWFXFormula() {
		String f = "";
		ScaleDouble w = getIncineration().getSD(0, 2);
		for ( DopInfo item : selectWaste.getChilds()) {
			w = w.add(item.getM());
		}
		f = "\\sum_X WF_X = " + w.toString() + (w.doubleValue() == 1 ?  " =  " : " \\neq ") + "1";
		// The old label at index 0 is removed and the new one inserted at the same index, which
		// keeps the result field in second place.
		getCheckWFX().remove(0);
		getCheckWFX().add(getWFXFormula(f), 0);
		getWFXResult().setText(w.doubleValue() == 1 ? "  выполнено" : "  не выполнено" );
		getCheckWFX().repaint();
		getCheckWFX().revalidate();
	}

	
	/**
	 * Built once: a toolbar with the add-waste and delete-waste actions above the wastes table in
	 * a scroll pane.
	 */
	private Component getWastesPanel() {
		if ( wastesPanel == null ) {
			wastesPanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddWasteAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelWasteAction(),"Удаление"));
			wastesPanel.add(createTablePanel("Отходы сжигаемые по типам", 200, dopInfoToolBar, 
					new JScrollPane(getWastesTable())),
					BorderLayout.CENTER);
		}
		return wastesPanel;
	}

	private JTableExt getWastesTable() {
		if ( wastesTable == null ) {
			wastesTable = createTable(getWastesTableModel(), 40);
			wastesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// A row counts as selected only when the list is non-empty and the selection
					// index is valid; otherwise selectWaste is cleared. On a new selection the
					// mass field, the kind editor, the input and output fields and then the whole
					// calculation area are refreshed, so the detail layout matches the new waste's
					// kind.
					if ( getWastesTableModel().getList().size()> 0 && wastesTable.getSelectedRow()>= 0 ) {
						selectWaste = getWastesTableModel().getList().get(wastesTable.getSelectedRow());
						getIWX().setText(selectWaste.getM().toString());
						updateWasteKindSelect();
						updateFields();
						getCalcMetPanel();						
					} else {
						selectWaste = null;
					}
					// Button states follow the selection in both branches, including when it is
					// cleared.
					updateAction();
				}
			});
			// The type, incineration-type and weight columns get fixed string combos as editors;
			// WastesTableModel.setValueAt maps the chosen text back to its array index. The kind
			// column's editor is installed separately by updateWasteKindSelect.
			JComboBox<String> combo = new JComboBox<String>(Incineration.WASTE_TYPES);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			wastesTable.getColumnModel().getColumn(1).setCellEditor( editor );
			combo = new JComboBox<String>(Incineration.INC_TYPES);
			editor = new DefaultCellEditor(combo);
			wastesTable.getColumnModel().getColumn(3).setCellEditor( editor );
			combo = new JComboBox<String>(Incineration.WEIGHT_TYPES);
			editor = new DefaultCellEditor(combo);
			wastesTable.getColumnModel().getColumn(4).setCellEditor( editor );
		}
		return wastesTable;
	}
	
	/**
	 * Installs a fresh combo editor for the kind column on each call, then redraws the table.
	 */
	private void updateWasteKindSelect() {
		JComboBox<String> combo = new JComboBox<String>(Incineration.WASTE_KIND);
		DefaultCellEditor editor = new DefaultCellEditor(combo);
		wastesTable.getColumnModel().getColumn(2).setCellEditor( editor );
		wastesTable.repaint();
		wastesTable.revalidate();
	}

	private void updateWasteWeightSelect() {
	}


	private AbstractPGTableModel getWastesTableModel() {
		if ( wastesTableModel == null ) {
			wastesTableModel = new WastesTableModel();
		}
		return wastesTableModel;
	}

	/**
	 * Built once: a toolbar with add and delete buttons above the Licuid table.
	 */
	private Component getLicuidPanel() {
		if ( licuidPanel == null ) {
			licuidPanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getLicuidAddButton());
			dopInfoToolBar.add(getLicuidDelButton());
			licuidPanel.add(createTablePanel("Жидкие отходы подвергающиеся сжиганию", 0, dopInfoToolBar, 
					new JScrollPane(getLicuidTable())),
					BorderLayout.CENTER);
		}
		return licuidPanel;
	}

	/**
	 * The add and delete buttons are cached so updateAction can enable and disable the same
	 * instances that sit in the toolbar.
	 */
	private JButton getLicuidAddButton() {
		if ( licuidAddButton == null ) {
			licuidAddButton = getToolButton(getAddAction(), "Ввод");
		}
		return licuidAddButton;
	}

	private JButton getLicuidDelButton() {
		if ( licuidDelButton == null ) {
			licuidDelButton = getToolButton(getDelAction(),"Удаление");
		}
		return licuidDelButton;
	}

	/**
	 * Built once: add, fill and delete buttons above the many-component table.
	 */
	private Component getSolidManyPanel() {
		if ( solidManyPanel == null ) {
			solidManyPanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getSolidManyAddButton());
			dopInfoToolBar.add(getFillButton());
			dopInfoToolBar.add(getSolidManyDelButton());
			solidManyPanel.add(createTablePanel("Многокомпонентный отходы подвергающиеся сжиганию", 0, dopInfoToolBar, 
					new JScrollPane(getSolidManyTable())),
					BorderLayout.CENTER);
			solidManyPanel.setBackground(Color.red);
		}
		return solidManyPanel;
	}

	/**
	 * The add button opens a menu with two entries, adding from the classifier through
	 * getAddClassAction or adding a manual row. Both work on table index 1.
	 */
	private JMenuButton getSolidManyAddButton() {
		if ( solidManyAddButton == null ) {
			JPopupMenu addMenu = new JPopupMenu();
			addMenu.add( getAddClassAction() );
			addMenu.add( getAddManualAction(1) );
			solidManyAddButton = getAddRecord(addMenu);
		}
		return solidManyAddButton;
	}
	
	private JButton getSolidManyDelButton() {
		if ( solidManyDelButton == null ) {
			solidManyDelButton = getToolButton(getDelAction(),"Удаление");
		}
		return solidManyDelButton;
	}

	/**
	 * Cached so updateAction can switch the same instance that sits in the add menu.
	 */
	private Action getAddClassAction() {
		if ( addClassAction == null ) {
			addClassAction = getAddTabAction(1);
		}
		return addClassAction;
	}

	/**
	 * Reuses getAddRecord to make a menu button around the average-composition menu, then replaces
	 * its label and icon.
	 */
	private JMenuButton getFillButton() {
		if ( fillButton == null ) {
			fillButton = getAddRecord(getFillMenu());
			fillButton.setText("Заполнить");
			fillButton.setIcon(MethodicsResources.getInstance().getIcon("export.gif"));
		}
		return fillButton;
	}

	private JPopupMenu getFillMenu() {
		if ( fillMenu == null ) {
			fillMenu = new JPopupMenu();
			fillMenu.add(getAddAverMenu(1));
		}
		
		return fillMenu;
	}

	/**
	 * Nine items from three zone letters and three years. Each key is also the column that
	 * getAverAction reads from the average-composition data.
	 */
	protected JMenu getAddAverMenu(int index) {
		if ( addAverMenu == null ) {
			addAverMenu = new JMenu("Заполнить усредненный состав по данным о");
			addAverMenu.add(getMenuItem("AZ1990"));
			addAverMenu.add(getMenuItem("AZ2001"));
			addAverMenu.add(getMenuItem("AZ2005"));
			addAverMenu.add(getMenuItem("SZ1990"));
			addAverMenu.add(getMenuItem("SZ2001"));
			addAverMenu.add(getMenuItem("SZ2005"));
			addAverMenu.add(getMenuItem("NZ1990"));
			addAverMenu.add(getMenuItem("NZ2001"));
			addAverMenu.add(getMenuItem("NZ2005"));
		}
		return addAverMenu;
	}
	
	
	/**
	 * Builds the label from the key: the first letter picks the zone phrase, and everything from
	 * the third character on is the year. For example, 'SZ2005' gives the southern-zone phrase
	 * followed by 'за 2005 год'. A first letter other than A, S or N leaves only the year part.
	 * setText changes only the item's label, not the action's values.
	 */
	private JMenuItem getMenuItem(String field) {
		JMenuItem menuItem = new JMenuItem(getAverAction(field));
		String zona = field.substring(0, 1);
		String year = field.substring(2);
		String text = "";
		if ( zona.equals("A")) {
			text = "средней климатической зоне ";
		}
		if ( zona.equals("S")) {
			text = "южной климатической зоне ";
		}
		if ( zona.equals("N")) {
			text = "северной климатической зоне ";
		}
		text += "за "+year+" год";
		menuItem.setText(text);
		return menuItem;
	}

	/**
	 * Fills the selected waste's component table with the averaged composition for one zone and
	 * year; it works on table index 1 and needs a selected waste.
	 */
	private Action getAverAction(String field) {
		MethodicsBaseAction addAverAction = new MethodicsBaseAction(field) {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("static-access")
			public void actionPerformed(ActionEvent e) {
				// The column key is read back from the action's NAME value rather than from the
				// method's parameter.
				String field = (String)this.getValue(Action.NAME);
				
				// When components already exist, the user may clear them first; answering No keeps
				// them, and the averaged rows are appended after them.
				if ( selectWaste.getChilds().size() > 0 ) {
					if ( JOptionPane.showConfirmDialog(IncinerationPanel.this, 
							"Таблица компонентов отходов не пустая.\n " +
							"Очистить перед заполнением данными усредненного соства ТКО? ", 
							"Очистка данных", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
						selectWaste.getChilds().clear();
					}
				}
				// Each averaged row supplies only its share for the chosen column, stored as CONS.
				// The rest of the record comes from carbon-content entry ID − 1: its ID, NAME,
				// CON_DRY, C_CON and C_FOS. addTableRec(1, …) then copies these into a new
				// component. Since the combined map is filled from that entry, the new row's ID is
				// the carbon-content entry's own ID. calc runs once per added row.
				for (Map<String, Object> iMap : Classifiers.getAvConsTKOData().values()) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					int id = (Integer)iMap.get("ID");
					Map<String, Object> cMap = Classifiers.getCarbonContentData().get(id-1);
					oMap.putAll(cMap);
					oMap.put("CONS", iMap.get(field));
					addTableRec(1, oMap);
				}
			}
		};
		return addAverAction;
	}

	private Component getSolidOnePanel() {
		if ( solidOnePanel == null ) {
			solidOnePanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getSolidAddButton());
			dopInfoToolBar.add(getSolidOneDelButton());
			solidOnePanel.add(createTablePanel("Однокомпонентные отходы подвергающиеся сжиганию", 0, dopInfoToolBar, 
					new JScrollPane(getSolidOneTable())),
					BorderLayout.CENTER);
		}
		return solidOnePanel;
	}

	private JMenuButton getSolidAddButton() {
		if ( solidAddButton == null ) {
			solidAddButton = getAddRecord(0);
		}
		return solidAddButton;
	}
	
	private JButton getSolidOneDelButton() {
		if ( solidOneDelButton == null ) {
			solidOneDelButton = getToolButton(getDelAction(),"Удаление");
		}
		return solidOneDelButton;
	}

	/**
	 * Chooses the classifier by the selected waste's type Ind1: types 0 and 1 each have their own
	 * carbon-content classifier view. Other types, or no selection, give null.
	 */
	@Override
	protected Object selectObject(int index) {
		if ( selectWaste != null ) {
			if ( selectWaste.getInd1() == 0 ) {
				return selectClassifierObject(Classifiers.getCarbonContentClassifierView());
			}
			if ( selectWaste.getInd1() == 1 ) {
				return selectClassifierObject(Classifiers.getCarbonContentPromClassifierView());
			}
		}
		return null;
	}

	/**
	 * Appends a new child row to the selected waste and needs one to be selected. index chooses
	 * the table to redraw: 0 for one-component, 1 for many-component, 2 for Licuid. Any other
	 * value keeps the one-component table.
	 */
	@Override
	protected void addTableRec(int index, Object item) {
		JTableExt table = getSolidOneTable();
		List<DopInfo> list = selectWaste.getChilds();
		switch (index) {
		case 0:
			table = getSolidOneTable();
			break;
		case 1:
			table = getSolidManyTable();
			break;
		case 2:
			table = getLicuidTable();
			break;
		}
		DopInfo info = new DopInfo();
		list.add(info);
		
		// The new row is already in the list during this scan and is then numbered one above the
		// highest number found; with existing rows 1, 2 and 5 it becomes 6.
		int num = 0;
		for ( DopInfo rec : list ) {
			if ( rec.getNum() > num ) {
				num = rec.getNum();
			}
		}
		info.setNum(++num);
		// For tables 0 and 1 a classifier map gives record type 0, with the ID and name set and
		// CON_DRY, C_CON and C_FOS copied into W, F and V. CONS, present only in
		// averaged-composition rows, sets M. Table 2, or an item that is not a map, gives record
		// type 2 with no copied values.
		if ( item != null && item instanceof Map ) {
			if ( index != 0 && index != 1 ) {
				info.setRecordType(2);
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)item;
				info.setRecordType(0);
				info.setIndex( (Integer)map.get("ID") );
				info.setName( (String)map.get("NAME") );
				if ( map.containsKey("CONS") ) {
					info.setM((Double)map.get("CONS"));
				}
				info.setW((Double)map.get("CON_DRY"));
				info.setF((Double)map.get("C_CON"));
				info.setV((Double)map.get("C_FOS"));
			}
		} else {
			info.setRecordType(2);
		}
		// The record goes through the model's updateRecord before the table is redrawn, the
		// buttons updated and calc run.
		getIncineration().updateRecord(info);
		table.revalidate();
		table.repaint();
		updateAction();
		calc();
	}

	/**
	 * Read-only output fields; only updateOutFields writes their text.
	 */
	private NumericField getMassCO2Field() {
		if ( massCO2Field == null ) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	private NumericField getSumMassCO2Field() {
		if ( sumMassCO2Field == null ) {
			sumMassCO2Field = new NumericField();
			sumMassCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			sumMassCO2Field.setEditable(false);
		}
		return sumMassCO2Field;
	}

	private NumericField getMassN2OField() {
		if ( massN2OField == null ) {
			massN2OField = new NumericField();
			massN2OField.setHorizontalAlignment(SwingConstants.RIGHT);
			massN2OField.setEditable(false);
		}
		return massN2OField;
	}

	/**
	 * Double and ScaleDouble cells use a renderer that sets italic or plain text from the row's
	 * manual flags. The solid tables do the same.
	 */
	private JTableExt getLicuidTable() {
		if ( licuidTable == null ) {
			licuidTable = createTable(getLicuidTableModel(), 40);
			licuidTable.setDefaultRenderer(Double.class, new LicuidRenderer());
			licuidTable.setDefaultRenderer(ScaleDouble.class, new LicuidRenderer());
		}
		return licuidTable;
	}

	private JTableExt getSolidManyTable() {
		if ( solidManyTable == null ) {
			solidManyTable = createTable(getSolidManyTableModel(), 40);
			solidManyTable.setDefaultRenderer(Double.class, new SolidManyRenderer());
			solidManyTable.setDefaultRenderer(ScaleDouble.class, new SolidManyRenderer());
		}
		return solidManyTable;
	}

	private JTableExt getSolidOneTable() {
		if ( solidOneTable == null ) {
			solidOneTable = createTable(getSolidOneTableModel(), 40);
			solidOneTable.setDefaultRenderer(Double.class, new SolidOneRenderer());
			solidOneTable.setDefaultRenderer(ScaleDouble.class, new SolidOneRenderer());
			JComboBox<String> combo = new JComboBox<String>(Incineration.WASTE_TYPES);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
		}
		return solidOneTable;
	}

	
	/**
	 * Runs the model calculation first. If the model reports waste type 1 it then refreshes the WF
	 * check, and finally writes the output fields.
	 */
	@Override
	public void calc() {
		super.calc();
		if ( getIncineration().getWasteType() == 1 ) {
			updateWFXFormula();
		}
		updateOutFields();
	}

	/**
	 * Pushes the selected waste's KUei into the fossil-carbon combo, or index 0 when none is
	 * selected; the combo's listener then finds the values equal and does nothing more.
	 */
	public void updateInFields() {
		int index = 0;
		if ( selectWaste != null ) {
			index = selectWaste.getKUei();
		}
		getFossilCSelect().setSelectedIndex(index);
	}

	/**
	 * The CO2 field shows the selected waste's own E, or stays blank with no selection; the totals
	 * come from the model either way.
	 */
	public void updateOutFields() {
		getMassCO2Field().setText("" + (selectWaste != null ? ""+selectWaste.getE() : "") );
		getSumMassCO2Field().setText( ""+getIncineration().getECO2());
		getMassN2OField().setText( ""+getIncineration().getEN2O());
	}

	private LicuidTableModel getLicuidTableModel() {
		if ( licuidTableModel == null ) {
			licuidTableModel = new LicuidTableModel();
		}
		return licuidTableModel;
	}

	private SolidManyTableModel getSolidManyTableModel() {
		if ( solidManyTableModel == null ) {
			solidManyTableModel = new SolidManyTableModel();
		}
		return solidManyTableModel;
	}

	private	SolidOneTableModel getSolidOneTableModel() {
		if ( solidOneTableModel == null ) {
			solidOneTableModel = new SolidOneTableModel();
		}
		return solidOneTableModel;
	}

	/**
	 * Adds a blank child row to the selected waste, picking the table by the waste's kind P. The
	 * number is computed before the row is appended: rows 1 and 4 give 5, and an empty list gives
	 * 1. The model's updateRecord is called and the model marked dirty, but calc is not run here.
	 * updateAction enables this action only while a waste is selected.
	 */
	protected Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					JTableExt table = getSolidOneTable();
					switch (selectWaste.getP()) {
					case 1:
						table = getSolidManyTable();
						break;
					case 2:
						table = getLicuidTable();
						break;
					}
					List<DopInfo> list = selectWaste.getChilds();

					DopInfo info = new DopInfo();
					int num = 0;
					for ( DopInfo item : list ) {
						if ( item.getNum() > num ) {
							num = item.getNum();
						}
					}
					info.setNum(num+1);
					list.add(info);
					getIncineration().updateRecord(info);
					table.revalidate();
					table.repaint();
					getIncineration().setDirty();
				}
			};
		}
		return addAction;
	}

	/**
	 * Creates a fresh action on every call, disabled at first, so each delete button holds its own
	 * instance.
	 */
	private Action getDelAction() {
		Action del1Action = new MethodicsBaseAction("del_item") {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("static-access")
			public void actionPerformed(ActionEvent e) {
				JTableExt table = getSolidOneTable();
				// The table is chosen by the waste's kind, and the selected row index is used as
				// an index into the waste's child list, which is also that table's row list.
				switch (selectWaste.getP()) {
				case 1:
					table = getSolidManyTable();
					break;
				case 2:
					table = getLicuidTable();
					break;
				}
				List<DopInfo> list = selectWaste.getChilds();
				int index = table.getSelectedRow();
				if (index >= 0) {
					DopInfo dopInfo = list.get(index);
					if (JOptionPane.showConfirmDialog(IncinerationPanel.this,
							"Удалить запись ?",
							"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						list.remove(dopInfo);
						calc();
						table.revalidate();
						// After removal the selection moves to the previous row only when the last
						// row was deleted and rows remain. Deleting row 2 of 3 selects row 1;
						// deleting row 0 of 3, or the only row, clears the selection.
						if (index >= list.size() && list.size() > 0) {
							index--;
							table.getSelectionModel().setSelectionInterval(
									index, index);
						} else {
							table.clearSelection();
						}
						table.revalidate();
					}
				}
			}
		};
		del1Action.setEnabled(false);
		return del1Action;
	}

	/**
	 * Appends a blank waste numbered one above the highest existing number (1 for an empty list).
	 * It is not selected, so the detail area stays as it was.
	 */
	protected Action getAddWasteAction() {
		if (addWasteAction == null) {
			addWasteAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					DopInfo info = new DopInfo();
					int num = 0;
					for ( DopInfo item : getIncineration().getWasteList() ) {
						if ( item.getNum() > num ) {
							num = item.getNum();
						}
					}
					info.setNum(num+1);
					getIncineration().getWasteList().add(info);
					getWastesTable().revalidate();
					getWastesTable().repaint();
					getIncineration().setDirty();
					updateAction();
				}
			};
		}
		return addWasteAction;
	}

	private Action getDelWasteAction() {
		if (delWasteAction == null ) {
			delWasteAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@SuppressWarnings("static-access")
				public void actionPerformed(ActionEvent e) {
					// The selected row index is used directly as an index into the model's waste
					// list, which is also the table's row list.
					int index = getWastesTable().getSelectedRow();
					List<DopInfo> list = getIncineration().getWasteList();
					if ( index >= 0 ) {
						DopInfo dopInfo = getIncineration().getWasteList().get(index);
						if ( JOptionPane.showConfirmDialog(IncinerationPanel.this, 
								"Удалить запись ?", 
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
							getIncineration().getWasteList().remove(dopInfo);
							calc();
							getWastesTable().revalidate(); 
							// Same rule as for child rows: the previous row is selected only when
							// the last row was deleted and rows remain. Changing or clearing the
							// selection runs the wastes-table listener, which updates selectWaste
							// and the detail area.
							if ( index >= list.size() && list.size() > 0 ) {
								index--;
								getWastesTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getWastesTable().clearSelection();
							}
							getWastesTable().revalidate(); 
							getWastesTable().repaint();
						}
					}
					
				}
			};
		}
		return delWasteAction;
	}

	/**
	 * Order: the fossil-carbon combo first, then the output text, then all three child tables are
	 * redrawn.
	 */
	@Override
	protected void updateFields() {
		updateInFields();
		updateOutFields();
		updateTable();
	}
	
	private void updateTable() {
		getSolidOneTable().revalidate();
		getSolidOneTable().repaint();
		getSolidManyTable().revalidate();
		getSolidManyTable().repaint();
		getLicuidTable().revalidate();
		getLicuidTable().repaint();
	}
	

	protected void updateAction() {
		// Fill is available only for a selected waste with type Ind1 0 and kind P 1.
		getFillButton().setEnabled(selectWaste != null && (selectWaste.getInd1() == 0 && selectWaste.getP() == 1));
		// The classifier action is enabled for types 0 and 1, the same types selectObject serves;
		// with no selection it keeps its last state.
		if ( selectWaste != null ) {
			getAddClassAction().setEnabled(selectWaste != null && selectWaste.getInd1() < 2);
		}
		getDelWasteAction().setEnabled(selectWaste != null);
		getAddAction().setEnabled(selectWaste != null);
		getSolidManyAddButton().setEnabled(selectWaste != null);
		getSolidAddButton().setEnabled(selectWaste != null);
		getLicuidAddButton().setEnabled(selectWaste != null);
		// Each delete button follows the selection in its own child table.
		getSolidOneDelButton().setEnabled(getSolidOneTable().getSelectedRow() > -1);
		getSolidManyDelButton().setEnabled(getSolidManyTable().getSelectedRow() > -1);
		getLicuidDelButton().setEnabled(getLicuidTable().getSelectedRow() > -1);
	}
	
	/**
	 * Builds the report lines with an outer loop over waste type indices 0 to 3. Only groups that
	 * contain a waste get a number, so wastes of types 0 and 2 print as sections 1 and 2. Each
	 * waste in a group gets n1Str and each of its children n2Str, giving numbers such as '2.1.3'.
	 */
	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		reportTitle = "Расчет выбросов от сжигания отходов";
		
		int nStr = 1;
		for ( int i=0; i<4; i++ ) {
			int n1Str = 1;
			for ( DopInfo waste : getIncineration().getWasteList() ) {
				if ( waste.getInd1() == i ) {
					// The group title is printed only before the first matching waste.
					if ( n1Str == 1 ) {
						result.add(new PrintStr(nStr, "Расчет по "+Incineration.WASTE_TYPES[i], "\\~", "\\~", "\\~"));
					}
					result.add(new PrintStr(nStr+"."+n1Str, "Вид отходов : " + Incineration.WASTE_KIND[waste.getP()], "\\~", "\\~", "\\~"));
					result.add(new PrintStr(nStr+"."+n1Str, "Вид сжигания : " + Incineration.INC_TYPES[waste.getInd2()], "\\~", "\\~", "\\~"));
					result.add(new PrintStr(nStr+"."+n1Str, "Учет веса : " + Incineration.WEIGHT_TYPES[waste.getKei()], "\\~", "\\~", "\\~"));
					int n2Str = 1;
					for ( DopInfo item : waste.getChilds() ) {
						// Which rows are printed per child depends on the waste's kind. Kinds 0
						// and 2 print CO2 and N2O for every child; kind 1 prints its totals once,
						// after its components.
						switch (waste.getP()) {
						case 0:
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Отход "+item.getName(), "\\~", "\\~", "\\~"));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Масса отхода подвергаемого сжиганию ", "ISW<sub>i,j</sub>", "Гг/год", item.getM().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля сухого вещества в отходе (во влажном весе)", "dm<sub>i,j</sub>", "доля", item.getW().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля углерода в сухом веществе (общее содержание углерода) сжигаемых отходов", "CF<sub>i,j</sub>", "доля", item.getF().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля ископаемого углерода в общем количестве углерода сжигаемых отходов", "FCF<sub>i,j</sub>", "доля", item.getV().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Коэффициент окисления ", "OF<sub>i,j</sub>", "доля", item.getK().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Коэффициент выбросов N2O ", "EF<sub>i,j</sub>", "г N2O/т", item.getT1().toString()));
							break;
						case 1:
							// An unnamed component is labelled by its position n2Str.
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Компонент отхода "+("".equals(item.getName()) ? n2Str : item.getName()), "\\~", "\\~", "\\~"));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля компонента", "WF<sub>i,j</sub>", "доля", item.getM().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля сухого вещества", "DM<sub>i,j</sub>", "доля", item.getW().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля углерода", "CF<sub>i,j</sub>", "доля", item.getF().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля ископаемого углерода", "FCF<sub>i,j</sub>", "доля", item.getV().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Коэффициент окисления ", "OF<sub>i,j</sub>", "доля", item.getK().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Коэффициент выбросов N2O ", "EF<sub>i,j</sub>", "г N2O/т", item.getT1().toString()));
							break;
						case 2:
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Количество отхода подвергаемого сжиганию ", "ILW<sub>i</sub>", "Гг", item.getM().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Доля углерода в массе отхода ", "CLW<sub>i</sub>", "доля", item.getF().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Коэффициент окисления ", "OF<sub>i</sub>", "доля", item.getK().toString()));
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Коэффициент выбросов N2O ", "EF<sub>i,j</sub>", "г N2O/т", ""+item.getT1().toString()));
							break;
						}
						if ( waste.getP() != 1 ) {
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Выброс CO<sub>2</sub> от сжигания ", "Выбросы CO<sub>2</sub>", "Гг CO<sub>2</sub>", item.getE().toString()));
							// The record's N2O figure is kept in its EF by calc.
							result.add(new PrintStr(nStr + "."+n1Str+"."+n2Str, "Выброс N<sub>2</sub>O от сжигания ", "Выбросы N<sub>2</sub>O", "Гг N<sub>2</sub>O", item.getEF().toString()));
						}
						n2Str ++;
					}
					// For kind 1 the waste's own E is printed as CO2, and its F as N2O.
					if ( waste.getP() == 1 ) {
						result.add(new PrintStr(nStr + "."+n1Str, "Выброс CO<sub>2</sub> от сжигания ", "Выбросы CO<sub>2</sub>", "Гг CO<sub>2</sub>", waste.getE().toString()));
						result.add(new PrintStr(nStr + "."+n1Str, "Выброс N<sub>2</sub>O от сжигания ", "Выбросы N<sub>2</sub>O", "Гг N<sub>2</sub>O", waste.getF().toString()));
					}
					n1Str ++;
				}
			}
			// nStr advances only if at least one waste of this type was printed.
			if ( n1Str > 1 ) {
				nStr ++;
				
			}
		}
		// Totals over all wastes come from the model and follow the numbered sections.
		result.add(new PrintStr("<html>Суммарный выброс CO<sub>2</sub> от сжигания</html>", "\\~", "Выброс CO<sub>2</sub>", "Гг CO<sub>2</sub>", getIncineration().getECO2().toString()));
		result.add(new PrintStr("<html>Суммарный выброс N<sub>2</sub>O от сжигания</html>", "\\~", "Выброс N<sub>2</sub>O", "Гг N<sub>2</sub>O", getIncineration().getEN2O().toString()));

		return result;
	}
	
	/**
	 * Rows are the selected waste's children; the columns map to DopInfo's name, M, F, K and T1.
	 */
	private class LicuidTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {

		private LicuidTableModel() {
			super();
		}

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_CF = 2;
		private static final int COLUMN_OF = 3;
		private static final int COLUMN_N2O = 4;

		private static final int COLUMNS_COUNT = 5;
		
		private final int[] COLUMN_WIDTHS = new int[]{-1, 120, 120, 150, 150};

		private final String COLUMN_TIPS[] = new String[] { 
				"<html>Наименование сжигаемого жидкого отхода</html>",
				"<html>Количество сожженных ископаемых жидких отходов, Гг</html>",
				"<html>Доля углерода в ископаемых жидких отходов типа</html>",
				"<html>Коэффициент окисления для ископаемых жидких отходов вида</html>",
				"<html>Коэффициент выбросов N<sub>2</sub>O </html>" };

		public final String COLUMN_TITLES[] = new String[] {
			"<html>Наименование</html>",
			"<html>Количество,<br> Гг (ILW<sub>i</sub>)</html>",
			"<html>Доля углерода,<br> доля (CLW<sub>i</sub>)</html>",
			"<html>Коэффициент окисления,<br> доля (OF<sub>i</sub>) </html>",
			"<html>Коэффициент выбросов<br>N<sub>2</sub>O,г N<sub>2</sub>O /т </html>" };

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		public int getRowCount() {
			if (getList() == null) {
				return 0;
			}
			return getList().size();
		}

		public List<DopInfo> getList() {
			return selectWaste != null ? selectWaste.getChilds() : null;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_M:
						return dopInfo.getM();
					case COLUMN_CF:
						// When the CF cell is locked (KUei not 0) it shows a fixed 1.0, and
						// reading it resets any manual F as a side effect. With KUei 0 the stored
						// F is shown.
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getF();
						} else {
							if ( dopInfo.isManualF() ) {
								dopInfo.resetManualF();
							}
						}
						return 1.0;
					case COLUMN_OF:
						// OF follows the same pattern, locked by the waste's type and incineration
						// type, and resets a manual K while locked.
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getK();
						} else {
							if ( dopInfo.isManualK() ) {
								dopInfo.resetManualK();
							}
						}
						return 1.0;
					case COLUMN_N2O:
						return dopInfo.getT1();
					}
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_M:
			case COLUMN_CF:
			case COLUMN_OF:
			case COLUMN_N2O:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * Requires a selected waste. CF is editable only when KUei is 0, and OF is locked when the
		 * type Ind1 is not 0 and the incineration type Ind2 is 3. All other columns, including the
		 * name, are editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_CF:
				if ( selectWaste.getKUei() == 0 ) {
					return true;
				}
				return false;
			case COLUMN_OF:
				if ( selectWaste.getInd1() != 0 && selectWaste.getInd2() == 3 ) {
					return false;
				}
			}
			return true;
		}

		/**
		 * For numeric columns a null value clears that column's manual flag and has the model
		 * recompute the row via updateRecord(selectWaste, row); a non-null value is stored through
		 * the setter.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_M:
					if ( aValue != null ) {
						dopInfo.setM((Double) aValue);
					} else {
						dopInfo.resetManualM();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_CF:
					if ( aValue != null ) {
						dopInfo.setF((Double) aValue);
					} else {
						dopInfo.resetManualF();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_OF:
					if ( aValue != null ) {
						dopInfo.setK((Double) aValue);
					} else {
						dopInfo.resetManualK();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_N2O:
					if ( aValue != null ) {
						dopInfo.setT1((Double) aValue);
					} else {
						dopInfo.resetManualT1();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				}
			}
			// Every edit, including a name change, marks the model dirty and recalculates.
			getIncineration().setDirty();
			calc();
		}

		/**
		 * CF and OF must lie between 0 and 1 inclusive, so 1.2 fails the check; the name, M and
		 * N2O columns accept any value.
		 */
		public boolean checkValue(int row, int column, Object value) {
			if ( column == COLUMN_CF || column == COLUMN_OF ) {
				return (Double)value >= 0 && (Double)value <= 1 ; 
			}
			return true;
		}
		
	}

	/**
	 * Component table for kind 1: column W holds each component's fraction WF_X in M, and the DM,
	 * CF and OF cells can be locked by the waste's settings.
	 */
	private class SolidManyTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {

		private SolidManyTableModel() {
			super();
		}

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_W = 2;
		private static final int COLUMN_DM = 3;
		private static final int COLUMN_CF = 4;
		private static final int COLUMN_FCF = 5;
		private static final int COLUMN_OF = 6;
		private static final int COLUMN_N2O = 7;
		
		
		private static final int COLUMNS_COUNT = 8;
		
		private final int[] COLUMN_WIDTHS = new int[]{40, -1, 120, 130, 130, 140, 150, 150};

		private final String COLUMN_TIPS[] = new String[] { 
				"<html>Номер записи</html>",
				"<html>Наименование компонента отхода</html>",
				"<html>Доля компонента (по типу отходов) в отходе (во влажном весе)</html>",
				"<html>Доля сухого вещества в компоненте отходах (во влажном весе)</html>",
				"<html>Доля углерода в сухом веществе (общее содержание углерода) компонента</html>",
				"<html>Доля ископаемого углерода в общем количестве углерода компонента</html>",
				"<html>Коэффициент окисления</html>",
				"<html>Коэффициент выбросов N<sub>2</sub>O</html>" };

		public final String COLUMN_TITLES[] = new String[] {
			"<html>№<br>(x)</html>",
			"<html>Наименование</html>",
			"<html>Доля компонента,<br>доля (WF<sub>x</sub>)</html>",
			"<html>Доля сухого вещества,<br> доля (DM<sub>x</sub>)</html>",
			"<html>Доля углерода,<br> доля (CF<sub>x</sub>)</html>",
			"<html>Доля ископаемого<br> углерода, доля (FCF<sub>x</sub>)</html>",
			"<html>Коэффициент окисления,<br> доля (OF<sub>x</sub>) </html>",
			"<html>Коэффициент выбросов<br>N<sub>2</sub>O, г N<sub>2</sub>O /т </html>" };

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		public int getRowCount() {
			if (getList() == null) {
				return 0;
			}
			return getList().size();
		}

		public List<DopInfo> getList() {
			return selectWaste != null ? selectWaste.getChilds() : null;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NUM:
						return dopInfo.getNum();
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_W:
						return dopInfo.getM();
					case COLUMN_DM:
						// DM is locked when the waste's weight setting Kei is not 0. It then shows
						// 1.0 and drops any manual W when read.
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getW();
						} else {
							if ( dopInfo.isManualW() ) {
								dopInfo.resetManualW();
							}
						}
						return 1.0;
					case COLUMN_CF:
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getF();
						} else {
							if ( dopInfo.isManualF() ) {
								dopInfo.resetManualF();
							}
						}
						return 1.0;
					case COLUMN_FCF:
						return dopInfo.getV();
					case COLUMN_OF:
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getK();
						} else {
							if ( dopInfo.isManualK() ) {
								dopInfo.resetManualK();
							}
						}
						return 1.0;
					case COLUMN_N2O:
						return dopInfo.getT1();
					}
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_W:
			case COLUMN_DM:
			case COLUMN_CF:
			case COLUMN_FCF:
			case COLUMN_OF:
			case COLUMN_N2O:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * Requires a selected waste. DM needs Kei 0, CF needs KUei 0, and OF is locked for Ind1
		 * not 0 with Ind2 3; the number, name, W, FCF and N2O columns are always editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_DM:
				if ( selectWaste.getKei() == 0 ) {
					return true;
				}
				return false;
			case COLUMN_CF:
				if ( selectWaste.getKUei() == 0 ) {
					return true;
				}
				return false;
			case COLUMN_OF:
				if ( selectWaste.getInd1() != 0 && selectWaste.getInd2() == 3 ) {
					return false;
				}
			}
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NUM:
					dopInfo.setNum((Integer) aValue);
					break;
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				// A fraction edit refreshes the WF sum check at once. This column has no null
				// branch, so the value is stored as given.
				case COLUMN_W:
					dopInfo.setM((Double) aValue);
					updateWFXFormula();
					break;
				case COLUMN_DM:
					if ( aValue != null ) {
						dopInfo.setW((Double) aValue);
					} else {
						dopInfo.resetManualW();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_CF:
					if ( aValue != null ) {
						dopInfo.setF((Double) aValue);
					} else {
						dopInfo.resetManualF();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_FCF:
					if ( aValue != null ) {
						dopInfo.setV((Double) aValue);
					} else {
						dopInfo.resetManualV();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_OF:
					if ( aValue != null ) {
						dopInfo.setK((Double) aValue);
					} else {
						dopInfo.resetManualK();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_N2O:
					if ( aValue != null ) {
						dopInfo.setT1((Double) aValue);
					} else {
						dopInfo.resetManualT1();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				}
			}
			getIncineration().setDirty();
			calc();
		}

		/**
		 * All five fraction columns, W, DM, CF, FCF and OF, must lie between 0 and 1 inclusive;
		 * the number, name and N2O columns are unchecked.
		 */
		public boolean checkValue(int row, int column, Object value) {
			if ( column == COLUMN_W || column == COLUMN_CF || column == COLUMN_FCF || column == COLUMN_OF || column == COLUMN_DM ) {
				return (Double)value >= 0 && (Double)value <= 1 ; 
			}
			return true;
		}
		
	}
	
	
	/**
	 * Table for kind 0: columns map to mass M (ISW), W (dm), F (CF), V (FCF), K (OF) and T1, with
	 * DM, CF and OF lockable as in the component table.
	 */
	private class SolidOneTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {

		private SolidOneTableModel() {
			super();
		}

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_DM = 2;
		private static final int COLUMN_CF = 3;
		private static final int COLUMN_FCF = 4;
		private static final int COLUMN_OF = 5;
		private static final int COLUMN_N2O = 6;
		
		
		private static final int COLUMNS_COUNT = 7;
		
		private final int[] COLUMN_WIDTHS = new int[]{-1, 110, 120, 120, 140, 150, 150};

		private final String COLUMN_TIPS[] = new String[] { 
				"<html>Наименование сжигаемых отходов</html>",
				"<html>Масса твердых отходов (вес влажного вещества)</html>",
				"<html>Доля сухого вещества в отходах (во влажном весе)</html>",
				"<html>Доля углерода в сухом веществе (общее содержание углерода) сжигаемых отходов</html>",
				"<html>Доля ископаемого углерода в общем количестве углерода сжигаемых отходов</html>",
				"<html>Коэффициент окисления</html>",
				"<html>Коэффициент выбросов N<sub>2</sub>O</html>" };

		public final String COLUMN_TITLES[] = new String[] {
			"<html>Наименование</html>",
			"<html>Масса,<br> Гг/год (ISW<sub>i,j</sub>)</html>",
			"<html>Доля сухого <br>вещества, доля (dm<sub>i,j</sub>)</html>",
			"<html>Доля углерода,<br> доля (CF<sub>i,j</sub>)</html>",
			"<html>Доля ископаемого <br>углерода, доля (FCF<sub>i,j</sub>)</html>",
			"<html>Коэффициент окисления,<br> доля (OF<sub>i,j</sub>) </html>",
			"<html>Коэффициент выбросов<br>N<sub>2</sub>O, г N<sub>2</sub>O /т </html>" };

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		public int getRowCount() {
			if (getList() == null) {
				return 0;
			}
			return getList().size();
		}

		public List<DopInfo> getList() {
			return selectWaste != null ? selectWaste.getChilds() : null;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_M:
						return dopInfo.getM();
					case COLUMN_DM:
						// DM, CF and OF each show a fixed 1.0 while locked and reset their manual
						// value when read, as in the other child tables.
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getW();
						} else {
							if ( dopInfo.isManualW() ) {
								dopInfo.resetManualW();
							}
						}
						return 1.0;
					case COLUMN_CF:
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getF();
						} else {
							if ( dopInfo.isManualF() ) {
								dopInfo.resetManualF();
							}
						}
						return 1.0;
					case COLUMN_FCF:
						return dopInfo.getV();
					case COLUMN_OF:
						if ( isCellEditable(rowIndex, columnIndex) ) {
							return dopInfo.getK();
						} else {
							if ( dopInfo.isManualK() ) {
								dopInfo.resetManualK();
							}
						}
						return 1.0;
					case COLUMN_N2O:
						return dopInfo.getT1();
					}
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_M:
			case COLUMN_DM:
			case COLUMN_CF:
			case COLUMN_FCF:
			case COLUMN_OF:
			case COLUMN_N2O:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * Same locking rules as the component table; the name, mass, FCF and N2O columns are
		 * always editable. Requires a selected waste.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_DM:
				if ( selectWaste.getKei() == 0 ) {
					return true;
				}
				return false;
			case COLUMN_CF:
				if ( selectWaste.getKUei() == 0 ) {
					return true;
				}
				return false;
			case COLUMN_OF:
				if ( selectWaste.getInd1() != 0 && selectWaste.getInd2() == 3 ) {
					return false;
				}
			}
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				// Mass has no null branch, so the value is stored as given.
				case COLUMN_M:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_DM:
					if ( aValue != null ) {
						dopInfo.setW((Double) aValue);
					} else {
						dopInfo.resetManualW();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_CF:
					if ( aValue != null ) {
						dopInfo.setF((Double) aValue);
					} else {
						dopInfo.resetManualF();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_FCF:
					if ( aValue != null ) {
						dopInfo.setV((Double) aValue);
					} else {
						dopInfo.resetManualV();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_OF:
					if ( aValue != null ) {
						dopInfo.setK((Double) aValue);
					} else {
						dopInfo.resetManualK();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				case COLUMN_N2O:
					if ( aValue != null ) {
						dopInfo.setT1((Double) aValue);
					} else {
						dopInfo.resetManualT1();
						getIncineration().updateRecord(selectWaste, dopInfo);
					}
					break;
				}
			}
			getIncineration().setDirty();
			calc();
		}

		/**
		 * DM, CF, FCF and OF must lie between 0 and 1 inclusive; the mass has no upper bound here.
		 */
		public boolean checkValue(int row, int column, Object value) {
			if ( column == COLUMN_CF || column == COLUMN_FCF || column == COLUMN_OF || column == COLUMN_DM ) {
				return (Double)value >= 0 && (Double)value <= 1 ; 
			}
			return true;
		}
		
	}
	
	/**
	 * Rows are the model's waste list. The four coded columns show array entries picked by the
	 * waste's Ind1 (type), P (kind), Ind2 (incineration type) and Kei (weight setting).
	 */
	private class WastesTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {

		private WastesTableModel() {
			super();
		}

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_TYPE = 1;
		private static final int COLUMN_TYPE1 = 2;
		private static final int COLUMN_INC = 3;
		private static final int COLUMN_WEIGTH = 4;
		
		
		private static final int COLUMNS_COUNT = 5;
		
		private final int[] COLUMN_WIDTHS = new int[]{-1, 150, 150, 250, 100};

		private final String COLUMN_TIPS[] = new String[] { 
				"<html>Краткое описание</html>",
				"<html>Тип отхода</html>",
				"<html>Вид отхода</html>",
				"<html>Тип установки для сжигания</html>",
				"<html>Учет веса при сжигание</html>"};

		public final String COLUMN_TITLES[] = new String[] {
			"<html>Описание</html>",
			"<html>Тип отхода</html>",
			"<html>Вид отхода</html>",
			"<html>Тип установки для сжигания</html>",
			"<html>Учет веса</html>" };

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		public int getRowCount() {
			if (getList() == null) {
				return 0;
			}
			return getList().size();
		}

		public List<DopInfo> getList() {
			return getIncineration() != null ? getIncineration().getWasteList() : null;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_TYPE:
						return Incineration.WASTE_TYPES[dopInfo.getInd1()];
					case COLUMN_TYPE1:
						return Incineration.WASTE_KIND[dopInfo.getP()];
					case COLUMN_INC:
						return Incineration.INC_TYPES[dopInfo.getInd2()];
					case COLUMN_WEIGTH:
						return Incineration.WEIGHT_TYPES[dopInfo.getKei()];
					}
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * The name is editable on any row; coded columns only on the row that is currently
		 * selectWaste, so such an edit always applies to the waste whose detail is shown.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if ( columnIndex == 0 ) {
				return true;
			}
			DopInfo dopInfo = getList().get(rowIndex);
			if ( dopInfo == selectWaste ) {
				return true;
			}
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_TYPE:
					// The chosen text is matched back to its index by a linear scan; a text not in
					// the array changes nothing, though the model is still marked dirty and
					// recalculated.
					for ( int i=0; i<Incineration.WASTE_TYPES.length; i++ ) {
						if ( Incineration.WASTE_TYPES[i].equals((String) aValue)) {
							dopInfo.setInd1(i);
							// Types above 1 force kind 2 (inside this branch the nested condition
							// always yields 2); types 0 and 1 keep the current kind.
							if ( i > 1 ) {
								dopInfo.setP(i > 1 ? 2 : dopInfo.getP() > 1 ? 0 : dopInfo.getP());
							}
							// The record list is reinitialised for the new type, then the kind
							// editor, model record, buttons and fields are refreshed. selectWaste
							// is passed to updateRecord because only its row can reach this
							// branch.
							getIncineration().initListRecords(dopInfo);
							updateWasteKindSelect();
							updateWasteWeightSelect();
							getIncineration().updateRecord(selectWaste);
							updateAction();
							updateFields();
							
							break;
						}
					}
					break;
				case COLUMN_INC:
					for ( int i=0; i<Incineration.INC_TYPES.length; i++ ) {
						if ( Incineration.INC_TYPES[i].equals((String) aValue)) {
							dopInfo.setInd2(i);
							getIncineration().updateRecord(selectWaste);
							updateWasteWeightSelect();
							updateFields();
							break;
						}
					}
					break;
				// Kei decides whether the DM cells are editable, so the fields are refreshed and
				// the calculation area rebuilt.
				case COLUMN_WEIGTH:
					for ( int i=0; i<Incineration.WEIGHT_TYPES.length; i++ ) {
						if ( Incineration.WEIGHT_TYPES[i].equals((String) aValue)) {
							dopInfo.setKei(i);
							getIncineration().updateRecord(selectWaste);
							updateFields();
							getCalcMetPanel();
							break;
						}
					}
					break;
				case COLUMN_TYPE1:
					for ( int i=0; i<Incineration.WASTE_KIND.length; i++ ) {
						if ( Incineration.WASTE_KIND[i].equals((String) aValue)) {
							// Choosing the same kind again does nothing. A new kind clears the
							// child rows, since each kind's table uses the DopInfo fields
							// differently (M is a mass in one and a fraction in another). The
							// records are then rebuilt and the detail layout swapped via
							// getCalcMetPanel.
							if ( dopInfo.getP() != i ) {
								dopInfo.setP(i);
								if ( dopInfo.getChilds() != null && dopInfo.getChilds().size() > 0 ) {
									dopInfo.getChilds().clear();
								}
								getIncineration().initListRecords(dopInfo);
								updateWasteWeightSelect();
								getIncineration().updateRecord(selectWaste);
								getCalcMetPanel();
								updateAction();
								updateFields();
							}
							break;
						}
					}
					break;
				}
			}
			// Every edit, matched or not, ends by marking the model dirty and recalculating.
			getIncineration().setDirty();
			calc();
		}

		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
		
	}

	@Override
	public void setCalcMode(int calcMode) {
	}

	/**
	 * Sets each numeric cell to italic or plain from the row's manual flag for that column, with
	 * columns matching LicuidTableModel: 1 M, 2 F, 3 K, 4 T1. The cast ties this renderer to a
	 * table using that model.
	 */
	public class LicuidRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			Component	c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, col);
			List<DopInfo> list = ((LicuidTableModel) table.getModel()).getList();
			if (list != null && list.size() > row) {
				DopInfo dopInfo = list.get(row);
				int fontStyle = -1;
				if (dopInfo != null) {
					switch (col) {
					case 1:
						fontStyle = getStyleFont(dopInfo.isManualM(), c.getFont());
						break;
					case 2:
						fontStyle = getStyleFont(dopInfo.isManualF(), c.getFont());
						break;
					case 3:
						fontStyle = getStyleFont(dopInfo.isManualK(), c.getFont());
						break;
					case 4:
						fontStyle = getStyleFont(dopInfo.isManualT1(), c.getFont());
						break;
					}
					// The renderer component is reused for every cell, so a non-manual cell must
					// undo italics left by a previous cell; getStyleFont returns PLAIN for that
					// case.
					c.setFont(c.getFont().deriveFont(fontStyle));
				}
			}
			return c;
		}
	}
	
	// Manually entered values are shown in italics; -1 means no style change is needed
	private int getStyleFont(boolean val, Font f ) {
		// For example, a true flag with a plain font gives ITALIC, a false flag with an italic
		// font left from an earlier cell gives PLAIN, and matching states give -1.
		int result = -1;
		if ( val ) {
			if ( !f.isItalic() ) {
				result = Font.ITALIC;
			}
		} else {
			if ( f.isItalic() ) {
				result = Font.PLAIN;
			}
		}
		return result;
	}
	
	/**
	 * Columns match SolidOneTableModel: 1 M, 2 W, 3 F, 4 V, 5 K, 6 T1; the name column has no
	 * flag.
	 */
	public class SolidOneRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			Component	c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, col);
			List<DopInfo> list = ((SolidOneTableModel) table.getModel()).getList();
			if (list != null && list.size() > row) {
				DopInfo dopInfo = list.get(row);
				int fontStyle = -1;
				if (dopInfo != null) {
					switch (col) {
					case 1:
						fontStyle = getStyleFont(dopInfo.isManualM(), c.getFont());
						break;
					case 2:
						fontStyle = getStyleFont(dopInfo.isManualW(), c.getFont());
						break;
					case 3:
						fontStyle = getStyleFont(dopInfo.isManualF(), c.getFont());
						break;
					case 4:
						fontStyle = getStyleFont(dopInfo.isManualV(), c.getFont());
						break;
					case 5:
						fontStyle = getStyleFont(dopInfo.isManualK(), c.getFont());
						break;
					case 6:
						fontStyle = getStyleFont(dopInfo.isManualT1(), c.getFont());
						break;
					}
					c.setFont(c.getFont().deriveFont(fontStyle));
				}
			}
			return c;
		}
	}
	
	/**
	 * Columns match SolidManyTableModel, shifted by the number column: 2 M, 3 W, 4 F, 5 V, 6 K, 7
	 * T1.
	 */
	public class SolidManyRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			Component	c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, col);
			List<DopInfo> list = ((SolidManyTableModel) table.getModel()).getList();
			if (list != null && list.size() > row) {
				DopInfo dopInfo = list.get(row);
				int fontStyle = -1;
				if (dopInfo != null) {
					switch (col) {
					case 2:
						fontStyle = getStyleFont(dopInfo.isManualM(), c.getFont());
						break;
					case 3:
						fontStyle = getStyleFont(dopInfo.isManualW(), c.getFont());
						break;
					case 4:
						fontStyle = getStyleFont(dopInfo.isManualF(), c.getFont());
						break;
					case 5:
						fontStyle = getStyleFont(dopInfo.isManualV(), c.getFont());
						break;
					case 6:
						fontStyle = getStyleFont(dopInfo.isManualK(), c.getFont());
						break;
					case 7:
						fontStyle = getStyleFont(dopInfo.isManualT1(), c.getFont());
						break;
					}
					c.setFont(c.getFont().deriveFont(fontStyle));
				}
			}
			return c;
		}
	}
	
}
