/*
 * Edits and reports CO2 emissions of roads as a three-level tree of DopInfo records: the roads
 * list held by Roads, each road's children as road parts, and each part's children as fuel or
 * life-cycle stage rows. Selection drives the data flow: picking a road row sets selectRoad, which
 * the parts model reads, and picking a part sets selectPart, which both the fuel and stage models
 * read, so the lower tables always show the children of the current selection. Every cell edit
 * writes into its record, marks Roads dirty and calls calc, which forces a first-row selection
 * when none exists, runs the inherited calculation and refreshes the totals. A part's P value
 * picks which right-hand panel is shown: fuel consumption for 0, stages otherwise. formCalcPage
 * turns the same tree into numbered print rows.
 */
package weldalin.ecosafe.air.methodics.png.roads.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.roads.Roads;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the shared selection and lazily built widgets; each getter below creates its component
 * once and returns the same instance afterwards, which the identity checks in updateInFields
 * depend on.
 */
public class RoadsPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	// корневой контейнер расчетной панели
	private JPanel calcPanel;

	// контейнеры
	private JPanel roadsPanel, roadPartsPanel;
	private JPanel etapFormulaPanel;
	private JPanel fuelFormulaPanel;
	private JPanel partFuelsPanel, partEtapsPanel;
	private JPanel extPanel;
	/**
	 * Current road and part, set by the table selection listeners and by calc, and null when
	 * nothing is selected; while they are null the dependent table models return null lists and so
	 * zero rows.
	 */
	protected DopInfo selectRoad, selectPart;

	// кнопка удаления записи расхода топлива
	private JButton partFuelDelButton;
	// меню ввода расхода топлива
	private JPopupMenu addFuelMenu;

	/**
	 * Read-only totals; updateOutFields writes selectPart's E into both, so they always show the
	 * same number.
	 */
	private NumericField fuelMassCO2Field, etapMassCO2Field;
	/**
	 * Casts the inherited methodics to Roads, so this panel works only when that object is a Roads
	 * instance; any other type throws ClassCastException here.
	 */
	public Roads getRoads() {
		return (Roads) getMethodics();
	}

	/**
	 * Action caches, each created by its getter on first call and reused afterwards.
	 */
	@SuppressWarnings("unused")
	private MethodicsBaseAction addRoadAction, addRoadPartAction;
	@SuppressWarnings("unused")
	private Action delRoadAction;
	@SuppressWarnings("unused")
	private MethodicsBaseAction delRoadPartAction;
	@SuppressWarnings("unused")
	private MethodicsBaseAction addPartFuelAction, delPartFuelAction;
	@SuppressWarnings("unused")
	private MethodicsBaseAction addPartEtabAction, delPartEtapAction;
	/**
	 * Tables and models are lazy singletons too, and all four models read their rows through
	 * getRoads, selectRoad or selectPart rather than holding copies.
	 */
	private JTableExt roadsTable, roadPartsTable, partFuelsTable, partEtapsTable;
	private RoadsTableModel roadsTableModel;
	private PartFuelsTableModel partFuelsTableModel;
	private PartEtapsTableModel partEtapsTableModel;
	private RoadPartsTableModel roadPartsTableModel;

	public RoadsPanel(CalcTaskView calcTaskView) throws DaoException {
		super(calcTaskView);
		
		setDividerLocation(300);

	}

	/**
	 * Calls initialize directly; no CalcTaskView is passed on this path.
	 */
	protected RoadsPanel(){
		initialize();
	}
	/**
	 * Can be called repeatedly: the first call creates calcPanel with a GridBagLayout, later calls
	 * empty it and lay it out again, so the content follows whether a Roads methodics is present
	 * at that moment.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		if(calcPanel!=null){
			for(Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		}else{
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		// The layout is read back from the panel so both branches configure the same
		// GridBagLayout: four columns, with extra width shared between the first two at weight 0.1
		// each.
		GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] {100,100,100,50};
		gridBagLayout.columnWeights = new double[] {0.1,0.1,0.0,0.0};
		GridBagConstraints c = getNewBag(0,0);
		c.weighty = 0.0;
		c.gridy = 0;
      // Both table areas are added only when a Roads methodics exists; without one the panel holds
      // just the filler label.
      if(getRoads()!=null){
    	  addRoadsPanel(calcPanel, c);
    	  c.gridy++;
			addRoadPartsPanel(calcPanel, c);
      }
		// The filler label gets weighty 1.0, so it claims a share of spare height alongside the
		// 0.5 given to each table area.
		c.weighty = 1.0;
		calcPanel.add(new JLabel(" "),c);

	  // Components were removed and added on a container that may already be shown, so it is
	  // validated and repainted before being returned.
	  calcPanel.validate();
	  calcPanel.repaint();
	
		return calcPanel;
	}
	/**
	 * Changes the caller's constraints object in place: fill BOTH, spanning all four columns, half
	 * vertical weight; the caller then only advances gridy.
	 */
	private void addRoadsPanel(JPanel parent,GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		parent.add(getRoadsPanel(), c);

	}
	/**
	 * Same constraint settings as addRoadsPanel, so the road and part areas take equal shares of
	 * extra height.
	 */
	private void addRoadPartsPanel(JPanel parent,GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		parent.add(getRoadPartsPanel(), c);
		
	}
	/**
	 * Built once; later getCalcMetPanel calls re-add this same instance instead of creating a new
	 * table.
	 */
	private JPanel getRoadsPanel(){
		if(roadsPanel==null){
			roadsPanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddRoadAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelRoadAction(),  "Удаление"));
			roadsPanel.add(createTablePanel("Дороги", 300,
					dopInfoToolBar, new JScrollPane(
							getRoadsTable())),
							BorderLayout.CENTER);
	
		
		}
		return roadsPanel;
	}
	/**
	 * Road parts table on the left of a split pane and the per-part detail panel on the right;
	 * resize weight 0.5 gives each side half of any extra width.
	 */
	private JPanel getRoadPartsPanel(){
		if(roadPartsPanel==null){
			roadPartsPanel = new JPanel(new BorderLayout());
			JSplitPane sPane = new JSplitPane();
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddRoadPartAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelRoadPartAction(),  "Удаление"));
			sPane.setLeftComponent( createTablePanel("Участки", 300,
					dopInfoToolBar, new JScrollPane(getRoadPartsTable())));
			sPane.setRightComponent(getPartExtPanel());
			sPane.setResizeWeight(0.5);
			roadPartsPanel.add(sPane,BorderLayout.CENTER);
		
		}
		return roadPartsPanel;
	}
	/**
	 * Holds one child in CENTER; it starts with the stages panel, and updateInFields swaps it for
	 * the fuel panel when the selected part's P is 0, looking only at getComponents()[0].
	 */
	private JPanel getPartExtPanel(){
		if(extPanel==null){
			extPanel = new JPanel(new BorderLayout());
			extPanel.setMaximumSize(new Dimension(250,0));
			extPanel.add(getPartEtapsPanel(), BorderLayout.CENTER);
		}
		return extPanel;
	}
	/**
	 * Fuel consumption view: a menu button for the two ways of adding a record, a delete button,
	 * the table, and below it the formula with its read-only total. Being lazy, it is first built
	 * when updateInFields or the swap logic asks for it.
	 */
	private JPanel getPartFuelsPanel(){
		if(partFuelsPanel==null){
			partFuelsPanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getFuelMenuButton());
			dopInfoToolBar.add(getPartFuelDelButton());
			partFuelsPanel.add(createTablePanel("Расход топлива", 300,
					dopInfoToolBar, new JScrollPane(getPartFuelsTable())),
					BorderLayout.CENTER);
			partFuelsPanel.add(getFuelFormulaPanel(), BorderLayout.SOUTH);
	
		}
		return partFuelsPanel;
	}
	/**
	 * Cached so updateAction toggles the same button the toolbar shows.
	 */
	private JButton getPartFuelDelButton() {
		if(partFuelDelButton==null){
			partFuelDelButton = getToolButton(getDelPartFuelAction(),  "Удаление");
		}
		return partFuelDelButton;
	}
	/**
	 * Formula row with label, formula text, the fuel total field and unit, placed through the
	 * inherited addStr into a four-column grid laid out like calcPanel's.
	 */
	private JPanel getFuelFormulaPanel() {
		if(fuelFormulaPanel==null){

			GridBagLayout gridBagLayout = new GridBagLayout();
			fuelFormulaPanel = new JPanel(gridBagLayout);
			gridBagLayout.columnWidths = new int[] {100,100,100,50};
			gridBagLayout.columnWeights = new double[] {0.1,0.1,0.0,0.0};
			GridBagConstraints c = getNewBag(0,0);
			c.weighty = 0.0;
			c.gridy = 0;
		    c.fill = GridBagConstraints.BOTH;
			addStr(fuelFormulaPanel,"<html>Выбросы CO<sub>2</sub></html>",
					"E_{CO2,y}=\\sum_{j,b,k,y}{\\big(FC_{j,b,k,y}*EF_{j,b}\\big)",getFuelMassCO2Field(),
					"т CO<sub>2</sub>",c);
		}
		return fuelFormulaPanel;
	}
	private NumericField getFuelMassCO2Field() {
		if(fuelMassCO2Field==null){
			fuelMassCO2Field = new NumericField();
			fuelMassCO2Field.setHorizontalAlignment(NumericField.RIGHT);
			fuelMassCO2Field.setEditable(false);
		}
		return fuelMassCO2Field;
	}
	private JMenuButton fuelMenuButton;
	/**
	 * Cached so updateAction can toggle it; it is enabled only while a part row is selected.
	 */
	private JMenuButton getFuelMenuButton() {
		if(fuelMenuButton==null){
			fuelMenuButton = getAddRecord(getAddFuelMenu());
		}
		return fuelMenuButton;
	}
	/**
	 * Offers the classifier-based entry and manual entry; both append to selectPart's children.
	 */
	private JPopupMenu getAddFuelMenu(){
		if(addFuelMenu==null){
			addFuelMenu = new JPopupMenu();
			addFuelMenu.add(getAddPartFuelAction());
			addFuelMenu.add(getAddManualFuelAction());
		}
		return addFuelMenu;
	}
	/**
	 * Unlike the other action getters, this one builds a new action on every call; getAddFuelMenu
	 * calls it once, so the menu holds a single instance. The record gets record type 2, which
	 * makes every cell of it editable in the fuel table; no calc runs until a value is edited.
	 */
	protected Action getAddManualFuelAction() {
		MethodicsBaseAction addManualAction = new MethodicsBaseAction(
				"manualFuel") {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// selectPart is dereferenced without a check, so a part must be selected when this
				// runs.
				DopInfo info = new DopInfo();
				selectPart.getChilds().add(info);
				info.setRecordType(2);
				getPartFuelsTable().revalidate();
				getPartFuelsTable().repaint();
				updateAction();
			}
		};
		addManualAction.setCaption("Ручной ввод");
		return addManualAction;
	}
	/**
	 * Stage view: toolbar, stages table and the stage formula with its read-only total.
	 */
	private JPanel getPartEtapsPanel(){
		if(partEtapsPanel==null){
			partEtapsPanel = new JPanel(new BorderLayout());
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddPartEtapAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelPartEtapAction(),  "Удаление"));
			partEtapsPanel.add(createTablePanel("Этапы", 300,
					dopInfoToolBar, new JScrollPane(getPartEtapsTable())),
					BorderLayout.CENTER);
			partEtapsPanel.add(getEtapFormulaPanel(), 
					BorderLayout.SOUTH);
	
		}
		return partEtapsPanel;
	}
	/**
	 * Same four-column grid as the fuel formula panel, showing the annual emission formula next to
	 * the part total.
	 */
	private JPanel getEtapFormulaPanel() {
		if(etapFormulaPanel==null){

			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWidths = new int[] {100,100,100,50};
			gridBagLayout.columnWeights = new double[] {0.1,0.1,0.0,0.0};
			etapFormulaPanel = new JPanel(gridBagLayout);
			GridBagConstraints c = getNewBag(0,0);
			c.weighty = 0.0;
			c.gridy = 0;
		    addStr(etapFormulaPanel,"<html>Выбросы CO<sub>2</sub></html>",
					"E_{CO2\\text{ }1год}=\\big(E_{CO2,y}/Y_{b,k}\\big),E_{CO2,y}=\\sum_{b,k,y}{\\big(L_{b,k,y}*EF_{b,k}\\big)",getEtapMassCO2Field(),
					"т CO<sub>2</sub>",c);
		    
		}
		return etapFormulaPanel;
	}
	private NumericField getEtapMassCO2Field() {
		if(etapMassCO2Field==null){
			etapMassCO2Field = new NumericField();
			etapMassCO2Field.setHorizontalAlignment(NumericField.RIGHT);
			etapMassCO2Field.setEditable(false);
		}
		return etapMassCO2Field;
	}
	/**
	 * Built once with a selection listener and two combo editors; the listener keeps the parts
	 * level in step with the road selection.
	 */
	private JTableExt getRoadsTable() {
		if (roadsTable == null) {
			roadsTable = createTable(getRoadsTableModel(), 44);

			getRoadsTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							// Adjusting events are skipped so the cascade below runs once per
							// finished selection change.
							if (!e.getValueIsAdjusting()) {
								// Both checks are needed: the selected row may be -1, and the
								// row-count check keeps get() from running on an empty list.
								if (getRoadsTableModel().getRowCount() > 0
										&& getRoadsTable().getSelectedRow() >= 0)
								{
									selectRoad = getRoadsTableModel().getList()
											.get(
													getRoadsTable()
															.getSelectedRow());
									updateOutFields();
								} else
									selectRoad = null;
								// сбрасываем выбор в таблице участков
					
								getRoadPartsTable().getSelectionModel().clearSelection();
								// The clearSelection above fires the parts listener with no row,
								// setting selectPart to null; selecting row 0 here fires it again
								// with the first part. Example: a road with two parts ends with
								// selectPart set to its first part and the detail tables filled
								// from it.
								if(selectRoad!=null&&selectRoad.getChilds()!=null&&selectRoad.getChilds().size()>0){
									getRoadPartsTable().getSelectionModel().setSelectionInterval(0, 0);
								}
							
								// Runs after the part cascade so button states reflect both the
								// new road and the new part selection.
								updateAction();
							}
						}

					});
			// Combo editors offer the TYPE_NAME and KAT_NAME strings; RoadsTableModel.setValueAt
			// maps the chosen string back to its array index by equals, so the editor items and
			// those arrays must stay identical.
			JComboBox<String> combo = new JComboBox<String>(Roads.TYPE_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			this.roadsTable.getColumnModel().getColumn(2).setCellEditor(editor);
			combo = new JComboBox<String>(Roads.KAT_NAME);
			editor = new DefaultCellEditor(combo);
			this.roadsTable.getColumnModel().getColumn(3).setCellEditor(editor);

		}
		return roadsTable;
	}

	private RoadsTableModel getRoadsTableModel() {
		if (roadsTableModel == null) {
			roadsTableModel = new RoadsTableModel();

		}
		return roadsTableModel;
	}

	/**
	 * Rows are the live roads list of Roads; edits write straight into those DopInfo records.
	 */
	private class RoadsTableModel extends AbstractPGTableModel {

		private RoadsTableModel() {
			super();
		}

		public List<DopInfo> getList() {

			return getRoads().getRoadsList();
		}

		private static final long serialVersionUID = 1L;

		static private final int COLUMN_NUM = 0;

		static private final int COLUMN_NAME = 1;

		static private final int COLUMN_TYPE = 2;
		static private final int COLUMN_KAT = 3;
		static private final int COLUMN_ECO2 = 4;

		static private final int COLUMNS_COUNT = 5;

		private String[] columnTitles = {

				"<html>№</html>",
				"<html>Наименование дороги</html>",
				"<html>Тип дороги</html>",
				"<html>Категория дороги (к)</html>",
				"<html>Суммарный выброс, т CO2 </html>"

		};

		private final int COLUMN_WIDTHS[] = { 40,
		-1,
				150,
				150,

				150

		};

		@Override
		public int getColumnCount() {

			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		/**
		 * Tooltips reuse the column titles.
		 */
		@Override
		public String[] getColumnTips() {

			return columnTitles;
		}

		public String[] getColumnTitles() {
			return columnTitles;
		}

		@Override
		public int getRowCount() {

			return getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// The size check returns null for a row index past the list's end, which can happen
			// while a table repaints after a removal.
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_NUM:
						return dopInfo.getNum();
					case COLUMN_NAME:
						return dopInfo.getName();
					case COLUMN_TYPE:
						// ind1 and ind2 index TYPE_NAME and KAT_NAME directly, so each record
						// needs them inside those arrays' bounds or rendering throws.
						return Roads.TYPE_NAME[dopInfo.getInd1()];
					case COLUMN_KAT:
						return Roads.KAT_NAME[dopInfo.getInd2()];
					case COLUMN_ECO2:
						return dopInfo.getE();
					}
				}

			}
			return null;
		}

		/**
		 * Column classes pick the table's default renderers and editors, so edits of the number
		 * column reach setValueAt as Integer and of the total column as Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_NAME:
			case COLUMN_TYPE:
			case COLUMN_KAT:
				return String.class;
			case COLUMN_ECO2:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		// не редактируется только колонка выброса CO2
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_ECO2) {
				return false;
			}
			return true;
		}

		@Override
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
				case COLUMN_TYPE:
					for (int i=0;i<Roads.TYPE_NAME.length;i++){
						if(Roads.TYPE_NAME[i].equals((String) aValue)){
							dopInfo.setInd1(i);
							// updateKoef refreshes stage coefficients of the parts of selectRoad,
							// not of the edited row's road, so it reaches the edited road only
							// when that road is the selected one.
							updateKoef();
							break;
						}
					}
					break;
				case COLUMN_KAT:
					for (int i=0;i<Roads.KAT_NAME.length;i++){
						if(Roads.KAT_NAME[i].equals((String) aValue)){
							dopInfo.setInd2(i);
							updateKoef();
							break;
						}
					}
					break;
				}

			}
			// перерасчитываем
			getRoads().setDirty();
			calc();

		}
	}
	/**
	 * Record creation is delegated to Roads.addRoad; the table is refreshed, but selection,
	 * actions and totals are not touched here.
	 */
	@SuppressWarnings("unchecked")
	protected Action getAddRoadAction() {
		if(addRoadAction==null){
			addRoadAction = new MethodicsBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					getRoads().addRoad();
					getRoadsTable().revalidate();
					getRoadsTable().repaint();
				
				}
			};
			addRoadAction.setCaption("Ввод дороги");
		
		}
		return addRoadAction;
	}
	@SuppressWarnings("unchecked")
	protected Action getDelRoadAction() {
		if(delRoadAction==null){
			delRoadAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getRoadsTable().getSelectedRow();
					if(index >= 0 ){

						DopInfo dopInfo = getRoads().getRoadsList().get(index);
						if (JOptionPane.showConfirmDialog(RoadsPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
							getRoads().getRoadsList().remove(dopInfo);
							  // calc runs before the reselect, so totals are recomputed for the
							  // shortened list first.
							  calc();
							  getRoadsTable().revalidate();
							  if(getRoads().getRoadsList().size()>0){
								  if(index >= getRoads().getRoadsList().size())
									  index--;
								  getRoadsTable().clearSelection();
								  getRoadsTable().getSelectionModel().setSelectionInterval(index, index);
							  } else{
								  getRoadsTable().clearSelection();
								
							  }
							  getRoadsTable().revalidate();
							  updateAction();
						}
					}
				
				}
			};
			delRoadAction.setEnabled(false);
		}
		return delRoadAction;
	}
	/**
	 * Part table: its listener sets selectPart, swaps the detail panel through updateInFields and
	 * resets the fuel and stage tables to their first row. Column 2 edits the calculation mode
	 * through CALC_NAME strings.
	 */
	private JTableExt getRoadPartsTable() {
		if (roadPartsTable == null) {
			roadPartsTable = createTable(getRoadPartsTableModel(), 44);

			roadPartsTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						public void valueChanged(ListSelectionEvent e) {
							if (!e.getValueIsAdjusting()) {
								if (getRoadPartsTableModel().getRowCount() > 0
										&& roadPartsTable.getSelectedRow() >= 0)
								{
									selectPart = getRoadPartsTableModel().getList()
											.get(
													roadPartsTable
															.getSelectedRow());
									updateInFields();
									updateOutFields();
								} else
									selectPart = null;
								// сбрасываем выбор в таблицах топлива и этапов
					
								getPartFuelsTable().getSelectionModel().clearSelection();
								getPartEtapsTable().getSelectionModel().clearSelection();
								// Both detail tables read the same children list of selectPart, so
								// they have equal row counts and row 0 exists in each when the
								// list is non-empty; setRowSelectionInterval throws on a row that
								// does not exist, which the size check prevents.
								if(selectPart!=null&&selectPart.getChilds().size()>0){
									getPartFuelsTable().setRowSelectionInterval(0, 0);
									getPartEtapsTable().setRowSelectionInterval(0, 0);
								}
								updateAction();
								getPartFuelsTable().revalidate();
								getPartEtapsTable().revalidate();
								getPartFuelsTable().repaint();
								getPartEtapsTable().repaint();
							}
						}

					});
			JComboBox<String> combo = new JComboBox<String>(Roads.CALC_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			this.roadPartsTable.getColumnModel().getColumn(2).setCellEditor(editor);

		}
		return roadPartsTable;
	}

	private RoadPartsTableModel getRoadPartsTableModel() {
		if (roadPartsTableModel == null) {
			roadPartsTableModel = new RoadPartsTableModel();

		}
		return roadPartsTableModel;
	}

	/**
	 * Rows are the children of selectRoad; with no road selected getList returns null and
	 * getRowCount reports 0, keeping the table empty.
	 */
	private class RoadPartsTableModel extends AbstractPGTableModel {

		private RoadPartsTableModel() {
			super();
		}

		public List<DopInfo> getList() {
			if(selectRoad!=null)
				return  selectRoad.getChilds();
			return null;
		}

		private static final long serialVersionUID = 1L;

		static private final int COLUMN_NUM = 0;

		static private final int COLUMN_NAME = 1;

		static private final int COLUMN_CALCMODE = 2;
		static private final int COLUMN_ECO2 = 3;

		static private final int COLUMNS_COUNT = 4;

		private String[] columnTitles = {

				"<html>№</html>",
				"<html>Участок дороги</html>",
				"<html>Вид расчета</html>",
				"<html>Выброс CO<sub>2</sub></html>"

		};
		private String[] columnTips = {

				"<html>Номер участка дороги</html>",
				"<html>Наименование участка дороги</html>",
				"<html>Вид исходных данных для расчета</html>",
				"<html>Суммарный выброс CO с участка дороги<sub>2</sub></html>"


		};

		private final int COLUMN_WIDTHS[] = { 30,
		-1,
				100,

				90

		};

		@Override
		public int getColumnCount() {

			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public String[] getColumnTips() {

			return columnTips;
		}
		public String[] getColumnTitles() {
			return columnTitles;
		}
		
		@Override
		public int getRowCount() {
		if(getList()==null)
			return 0;
			return getList().size();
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
					case COLUMN_CALCMODE:
						// P indexes CALC_NAME; updateInFields shows the fuel panel for P 0 and the
						// stages panel for any other value.
						return Roads.CALC_NAME[dopInfo.getP()];
					case COLUMN_ECO2:
						return dopInfo.getE();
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
			case COLUMN_CALCMODE:
				return String.class;
			case COLUMN_ECO2:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		// не редактируется только колонка выброса CO2
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_ECO2){
				return false;
			}
			return true;
		}

		@Override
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
				case COLUMN_CALCMODE:
					for (int i=0;i<Roads.CALC_NAME.length;i++){
						if(Roads.CALC_NAME[i].equals((String) aValue)){
							dopInfo.setP(i);
							updateFields();
							break;
						}
					}
					break;
			
				}

			}
			// перерасчитываем
			getRoads().setDirty();
			calc();

		}
	}
	/**
	 * New parts are numbered one past the highest existing number, not the count: numbers 1, 4, 2
	 * give 5, and a road with no parts gives 1. Disabled at creation and enabled by updateAction
	 * only while a road row is selected, since selectRoad is used unchecked.
	 */
	@SuppressWarnings("unchecked")
	protected Action getAddRoadPartAction() {
		if(addRoadPartAction==null){
			addRoadPartAction = new MethodicsBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {					
					DopInfo part = new DopInfo();
					int num=0;
					for(DopInfo item:selectRoad.getChilds()){
						if(item.getNum()>num) num = item.getNum();
					}
					part.setNum(num+1);
					selectRoad.getChilds().add(part);
					getRoadPartsTable().revalidate();
					updateAction();
				
				}
			};
			addRoadPartAction.setCaption("Добавление участка дороги");
			addRoadPartAction.setEnabled(false);
		}
		return addRoadPartAction;
	}
	@SuppressWarnings("unchecked")
	protected Action getDelRoadPartAction() {
		if(delRoadPartAction==null){
			delRoadPartAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getRoadPartsTable().getSelectedRow();
					if(index >= 0 ){
                        List<DopInfo> list = selectRoad.getChilds();
						DopInfo dopInfo = list.get(index);
						if (JOptionPane.showConfirmDialog(RoadsPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
							list.remove(dopInfo);
							  calc();
							  getRoadPartsTable().revalidate();
							  if(list.size()>0){
								  if(index >= list.size())
									  index--;
								  getRoadPartsTable().clearSelection();
								  getRoadPartsTable().getSelectionModel().setSelectionInterval(index, index);
							  }else{
								  getRoadPartsTable().clearSelection();
							  }
							  getRoadPartsTable().revalidate();
							  updateAction();
						}
					}
				
				}
			};
			delRoadPartAction.setEnabled(false);
		}
		return delRoadPartAction;
	}
	/**
	 * Column 0 is edited with a combo of ETAP_NAME strings, which setValueAt maps back to ind1.
	 */
	private JTableExt getPartFuelsTable() {
		if (partFuelsTable == null) {
			partFuelsTable = createTable(getPartFuelsTableModel(), 44);
			JComboBox<String> combo = new JComboBox<String>(Roads.ETAP_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			this.partFuelsTable.getColumnModel().getColumn(0).setCellEditor(editor);

		}
		return partFuelsTable;
	}

	private PartFuelsTableModel getPartFuelsTableModel() {
		if (partFuelsTableModel == null) {
			partFuelsTableModel = new PartFuelsTableModel();

		}
		return partFuelsTableModel;
	}

	/**
	 * Shares selectPart's children with PartEtapsTableModel but shows them as fuel rows: stage,
	 * fuel name, M as fuel consumption, and EF.
	 */
	private class PartFuelsTableModel extends AbstractPGTableModel {

		private PartFuelsTableModel() {
			super();
		}

		public List<DopInfo> getList() {
			if (selectPart == null)
				return null;
			return selectPart.getChilds();
		}

		private static final long serialVersionUID = 1L;

		static private final int COLUMN_ETAP = 0;

		static private final int COLUMN_FUELTYPE = 1;

		static private final int COLUMN_VOL = 2;
		static private final int COLUMN_EF = 3;

		static private final int COLUMNS_COUNT = 4;

		private String[] columnTitles = {

				"<html>Этап жизненного цикла</html>",
				"<html>Вид энергоресурса (j)</html>",
				"<html>Расход топлива,<br> т (FC<sub>j,b,k,y</sub>)</html>",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>j,b</sub>) </html>"

		};
		
		private final int COLUMN_WIDTHS[] = { 
				-1,

		-1,
		150,
		150

};

		@Override
		public int getColumnCount() {

			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		@Override
		public String[] getColumnTips() {

			return columnTitles;
		}
		public String[] getColumnTitles() {
			return columnTitles;
		}
		
		@Override
		public int getRowCount() {
		if(getList()==null)
			return 0;
			return getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_ETAP:
						return Roads.ETAP_NAME[dopInfo.getInd1()];
					case COLUMN_FUELTYPE:
						// Classifier records get a suffix on the name: "(расчет)" when a fuel
						// object is attached, "(справ.)" otherwise; other records show the bare
						// name.
						String result= dopInfo.getName();
						if(dopInfo.isClassifierData())
							if(dopInfo.getFuel()!=null)
								result+="(расчет)";
							else
								result+="(справ.)";
						return result;
					case COLUMN_VOL:
						return dopInfo.getM();
					case COLUMN_EF:
						return dopInfo.getEF();
					}
				}

			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_ETAP:
			case COLUMN_FUELTYPE:
				return String.class;
			case COLUMN_VOL:
			case COLUMN_EF:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		// записи ручного ввода редактируются целиком, у табличных вид топлива и коэффициент не редактируются
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// getList() is not null-checked; the table asks only about rows it has, and it has
			// rows only while a part is selected.
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo.getRecordType()==2){
				return true;
			}
			
			if (columnIndex == COLUMN_FUELTYPE||
					columnIndex == COLUMN_EF){
				return false;
			}
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_ETAP:
					for (int i=0;i<Roads.ETAP_NAME.length;i++){
						if(Roads.ETAP_NAME[i].equals((String) aValue)){
							dopInfo.setInd1( i);
							break;
						}
					}
					break;
				case COLUMN_FUELTYPE:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_VOL:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_EF:
					dopInfo.setEF((Double) aValue);
					break;
			
				}

			}
			// перерасчитываем
			getRoads().setDirty();
			calc();

		}
	}
	private JTableExt getPartEtapsTable() {
		if (partEtapsTable == null) {
			partEtapsTable = createTable(getPartEtapsTableModel(), 44);
			JComboBox<String> combo = new JComboBox<String>(Roads.ETAP_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			this.partEtapsTable.getColumnModel().getColumn(0).setCellEditor(editor);

		}
		return partEtapsTable;
	}

	private PartEtapsTableModel getPartEtapsTableModel() {
		if (partEtapsTableModel == null) {
			partEtapsTableModel = new PartEtapsTableModel();

		}
		return partEtapsTableModel;
	}

	/**
	 * Same rows as the fuel model under a stage view: ind1 as stage, M as length in km, T1 as
	 * stage period, and EF.
	 */
	private class PartEtapsTableModel extends AbstractPGTableModel {

		private PartEtapsTableModel() {
			super();
		}

		public List<DopInfo> getList() {
			if (selectPart == null)
				return null;
			return selectPart.getChilds();
		}

		private static final long serialVersionUID = 1L;

		static private final int COLUMN_ETAP = 0;

		static private final int COLUMN_LENGTH = 1;

		static private final int COLUMN_TIME = 2;
		static private final int COLUMN_EF = 3;

		static private final int COLUMNS_COUNT = 4;

		private String[] columnTitles = {

				"<html>Этап жизненного цикла (b)</html>",
				"<html>Протяженность,<br> км (L<sub>b,k,y</sub>) </html>",
				"<html>Период этапа,<br> год (у)</html>",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>b,k</sub>) </html>"

		};
		
		private final int COLUMN_WIDTHS[] = { 
				-1,
		-1,	
		150	

};


		@Override
		public int getColumnCount() {

			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		@Override
		public String[] getColumnTips() {

			return columnTitles;
		}
		public String[] getColumnTitles() {
			return columnTitles;
		}
		
		@Override
		public int getRowCount() {
			if(getList()==null)
				return 0;
			return getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo != null) {
					switch (columnIndex) {
					case COLUMN_ETAP:
						return Roads.ETAP_NAME[dopInfo.getInd1()];
					case COLUMN_LENGTH:
						return dopInfo.getM();
					case COLUMN_TIME:
						return dopInfo.getT1();
					case COLUMN_EF:
						return dopInfo.getEF();
					}
				}

			}
			return null;
		}

		/**
		 * Length, period and coefficient are Double columns, so their edits arrive in setValueAt
		 * as Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_ETAP:
				return String.class;
			case COLUMN_LENGTH:
			case COLUMN_TIME:
			case COLUMN_EF:
				return Double.class;
			}
			return Object.class;
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		// коэффициент выброса редактируется, только если он не взят из справочника
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (columnIndex == COLUMN_EF){
				return !dopInfo.isClassifierData();
			}
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_ETAP:
					for (int i=0;i<Roads.ETAP_NAME.length;i++){
						if(Roads.ETAP_NAME[i].equals((String) aValue)){
							dopInfo.setInd1( i);
							dopInfo.setEF(getRoads().getEF(selectRoad, dopInfo));
							updateInFields();
							break;
						}
					}
					break;
				case COLUMN_LENGTH:
					dopInfo.setM((Double) aValue);
					break;
				case COLUMN_TIME:
					dopInfo.setT1((Double) aValue);
					break;
				case COLUMN_EF:
					dopInfo.setEF((Double) aValue);
					break;
			
				}

			}
			// перерасчитываем
			getRoads().setDirty();
			calc();

		}
	}

	/**
	 * The new record is added to the part before the classifier dialog opens. If the dialog
	 * returns nothing, the record is removed from the list again and the method returns early.
	 */
	@SuppressWarnings("unchecked")
	protected Action getAddPartFuelAction() {
		if(addPartFuelAction==null){
			addPartFuelAction = new MethodicsBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo info = new DopInfo();
				
					selectPart.getChilds().add(info);
					
					Map<String, Object> map = (Map<String, Object>)selectClassifierObject(
							Classifiers.getTransportFuelClassifierView());
					if (map == null || map.size() == 0) {
						selectPart.getChilds().remove(info);
						return;
					}
					// Record type 0 keeps the fuel name and EF locked in the fuel table; both come
					// from the map's NAME and EF1 entries, and EF1 is unboxed, so a map without it
					// throws NullPointerException.
					info.setRecordType(0);
					info.setName((String) map.get("NAME"));
					info.setEF(((Double) map.get("EF1")).doubleValue());
					getPartFuelsTable().revalidate();
					getPartFuelsTable().repaint();
					updateAction();
				}
			};
			addPartFuelAction.setCaption("Табличные значения");
		}
		return addPartFuelAction;
	}

	@SuppressWarnings("unchecked")
	protected Action getDelPartFuelAction() {
		if(delPartFuelAction==null){
			delPartFuelAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getPartFuelsTable().getSelectedRow();
					if(index >= 0 ){

						DopInfo dopInfo = selectPart.getChilds().get(index);
						if (JOptionPane.showConfirmDialog(RoadsPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
							selectPart.getChilds().remove(dopInfo);
							  // calc runs right after removal so totals drop the deleted record
							  // before the selection is restored.
							  calc();
							  if(selectPart.getChilds().size()>0){
								  if(index >= selectPart.getChilds().size())
									  index--;
								  getPartFuelsTable().getSelectionModel().setSelectionInterval(index, index);
							  } else{
								  getPartFuelsTable().clearSelection();
								
							  }
							  getPartFuelsTable().revalidate();
							  updateAction();
						}
					}
				
				}
			};
			delPartFuelAction.setEnabled(false);
		}
		return delPartFuelAction;
	}

	@SuppressWarnings("unchecked")
	protected Action getAddPartEtapAction() {
		if(addPartEtabAction==null){
			addPartEtabAction = new MethodicsBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo info = new DopInfo();
				
					selectPart.getChilds().add(info);
					
					updateKoef();
					getPartEtapsTable().revalidate();
					getPartEtapsTable().repaint();
					updateAction();
				}
			};
			addPartEtabAction.setCaption("Расчет топлива");
			addPartEtabAction.setEnabled(false);
		}
		return addPartEtabAction;
	}

	@SuppressWarnings("unchecked")
	protected Action getDelPartEtapAction() {
		// Same confirm, remove, calc and reselect sequence as fuel deletion, on the shared
		// children list of selectPart.
		if(delPartEtapAction==null){
			delPartEtapAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getPartEtapsTable().getSelectedRow();
					if(index >= 0 ){

						DopInfo dopInfo = selectPart.getChilds().get(index);
						if (JOptionPane.showConfirmDialog(RoadsPanel.this, "Удалить запись ?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
							selectPart.getChilds().remove(dopInfo);
							calc();
							getPartEtapsTable().revalidate();
							  if(selectPart.getChilds().size()>0){
								  if(index >= selectPart.getChilds().size())
									  index--;
								  getPartEtapsTable().getSelectionModel().setSelectionInterval(index, index);
							  } else
								  getPartEtapsTable().clearSelection();
							  getPartEtapsTable().revalidate();
							  updateAction();
						}
					}
				
				}
			};
			delPartEtapAction.setEnabled(false);
		}
		return delPartEtapAction;
	}

	/**
	 * Selecting row 0 fires the table listener, which sets selectRoad or selectPart and cascades
	 * to the next level before super.calc runs; an empty list clears the selection field instead.
	 * A null list, as for parts while no road is selected, leaves the field as it is.
	 */
	@Override
	public void calc() {
		// при отсутствии выбора выделяем первую строку или сбрасываем выбранную запись
		if (getRoadsTable().getSelectedRow() == -1
				&& getRoadsTableModel().getList() != null) {
			if (getRoadsTableModel().getList().size() > 0)
				getRoadsTable().setRowSelectionInterval(0, 0);
			else
				selectRoad = null;
		}
		if (getRoadPartsTable().getSelectedRow() == -1
				&& getRoadPartsTableModel().getList() != null) {
				if (getRoadPartsTableModel().getList().size() > 0)
					getRoadPartsTable().setRowSelectionInterval(0, 0);
				else
					selectPart = null;
		}
		// super.calc does the inherited calculation; updateOutFields then shows the selected
		// part's total and repaints both upper tables so their total columns refresh.
		super.calc();
		updateOutFields();

	}	
	
	/**
	 * Both fields show the same part total, and with no part selected both are blank; toString is
	 * called on getE() directly, so a selected part needs a non-null total.
	 */
	private void updateOutFields() {
				getFuelMassCO2Field().setText(selectPart!=null?selectPart.getE().toString():"");
				getEtapMassCO2Field().setText(selectPart!=null?selectPart.getE().toString():"");
				getRoadsTable().revalidate();
				getRoadsTable().repaint();
				getRoadPartsTable().revalidate();
				getRoadPartsTable().repaint();
			}
	
	/**
	 * Requires selectRoad to be set. For each of its parts with P equal to 1, all child records
	 * get a fresh EF from Roads.getEF and calc runs once per such part: three such parts mean
	 * three calc calls.
	 */
	private void updateKoef() {
		for(DopInfo part:selectRoad.getChilds()){
			if(part.getP()==1){
				for(DopInfo etap:part.getChilds()){
					etap.setEF(getRoads().getEF(selectRoad, etap));
				}
				calc();
			}
		}
		
	}
	
	@Override
	public void setCalcMode(int calcMode) {
		
	}
	
	@Override
	protected void updateFields() {
		calc();
		updateInFields();
	}
	/**
	 * Without Roads nothing happens; with no selected part the detail panel keeps whatever it
	 * shows and only updateAction runs.
	 */
	private void updateInFields() {
		if(getRoads()==null)
			return;
		// показываем панель расхода топлива или панель этапов в зависимости от вида расчета участка
		if(selectPart!=null)
			if(selectPart.getP()==0){
				if(getPartExtPanel().getComponents()[0]==getPartEtapsPanel()){
					getPartExtPanel().remove(getPartExtPanel().getComponents()[0]);
					getPartExtPanel().add(getPartFuelsPanel(), BorderLayout.CENTER);
				}
				getPartExtPanel().revalidate();
				getPartExtPanel().repaint();		
				
			} else{
				if(getPartExtPanel().getComponents()[0]==getPartFuelsPanel()){
					getPartExtPanel().remove(getPartExtPanel().getComponents()[0]);
					getPartExtPanel().add(getPartEtapsPanel(), BorderLayout.CENTER);
				}	
				getPartExtPanel().revalidate();
				getPartExtPanel().repaint();		
			}
		updateAction();
	}

	@Override
	protected void updateAction() {
		getDelRoadAction().setEnabled(getRoadsTable().getSelectedRow() != -1);
		getAddRoadPartAction().setEnabled(getRoadsTable().getSelectedRow() != -1);
		getDelRoadPartAction().setEnabled(getRoadPartsTable().getSelectedRow() != -1);
		getFuelMenuButton().setEnabled(getRoadPartsTable().getSelectedRow() != -1);
		getPartFuelDelButton().setEnabled(getPartFuelsTable().getSelectedRow() != -1);
		getAddPartEtapAction().setEnabled(getRoadPartsTable().getSelectedRow() != -1);
		getDelPartEtapAction().setEnabled(getPartEtapsTable().getSelectedRow() != -1);
		
	}
	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		ScaleDouble sumAll = new ScaleDouble(0.0, getRoads().getPrecision());
		int rIndex = 1;
        // Sets the inherited report title used with these print rows.
        reportTitle = "Расчет выбросов парниковых газов от дорожного хозяйства";
		for (DopInfo road : getRoads().getRoadsList()) {
			result.add(new PrintStr(rIndex, "Дорога \"" + road.getName() + "\" <br> "+
		            "тип дороги: " + Roads.TYPE_NAME[road.getInd1()] +" <br> "+
            		"категория дороги: " + Roads.KAT_NAME[road.getInd2()]
			            , "", "", ""));
			int pIndex = 1;
			for (DopInfo part : road.getChilds()) {
				result.add(new PrintStr(rIndex + "." + pIndex, "Участок \"" + part.getName() + "\" <br> "+
			            "исходные данные: " +
			           (part.getP()==0?
			        		   "Расход топлива на этап жизненного цикла":
			        	   "коэффициент выброса CO<sub>2</sub> на км дороги в зависимоти от этапа жизненного цикла")
			            
			            , "", "", ""));
				int eIndex = 1;
				// Stage indices start at 1, so records whose ind1 is 0 are not printed. eIndex
				// grows for every stage index even when no record has it: if stage 1 has no
				// records, stage 2's header in part 1.1 is numbered 1.1.2.
				for(int etap =1; etap<Roads.ETAP_NAME.length; etap++){
					int iIndex = 1;
					for (DopInfo item:part.getChilds()){
						if(item.getInd1()==etap){
                	        // The stage header row is written only before the first record of that
                	        // stage.
                	        if(iIndex==1)
                	        result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex, 
                	        		Roads.ETAP_NAME[etap], "", "", ""));
                	        // Fuel parts (P 0) print name, consumption M and EF; other parts print
                	        // length M, duration T1 and EF, matching the columns of the two detail
                	        // tables.
                	        if(part.getP()==0){
                	        	result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex+ "." + iIndex, "Вид топлива ", 
                	                  			"", "", item.getName()));
                	        	result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex+ "." + iIndex, "Расход топлива ", 
          	                  			"FC<sub>j,b,k,y</sub>", "т", item.getM().toString()));
                	        	result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex+ "." + iIndex, "Коэффициент выброса ", 
              	                  			"EF<sub>j,b</sub>", "т CO2/т", item.getEF().toString()));
                	        }else{
                	        	
                	        	result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex+ "." + iIndex, "Протяженность участка ", 
      	                  			"L<sub>b,k,y</sub>", "км", item.getM().toString()));
                	        	result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex+ "." + iIndex, "Длительность этапа ", 
  	                  			"Y<sub>b,k</sub>", "лет", item.getT1().toString()));
                	        	result.add(new PrintStr(rIndex + "." + pIndex+ "." + eIndex+ "." + iIndex, "Коэффициент выброса ", 
	                  			"EF<sub>b,k</sub>", "т CO2/т", item.getEF().toString()));
                	        	
                	        }
                	        iIndex++;
						}
					}
					eIndex++;
				}
				result.add(new PrintStr(rIndex + "." + pIndex, 
	                    "Суммарный выброс CO2 по участку", "", "т CO2", part.getE().toString()));
				pIndex++;
			}
			result.add(new PrintStr(rIndex, 
                    "Суммарный выброс CO2 по дороге", "", "т CO2", road.getE().toString()));
	
			sumAll = sumAll.add(road.getE());
			rIndex++;
		}
		
		result.add(new PrintStr("", 
                "Суммарный выброс CO2", "", "т CO2", sumAll.toString()));
		
		return result;
	}
}
