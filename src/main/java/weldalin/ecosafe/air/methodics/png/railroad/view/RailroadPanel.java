/*
 * Builds and drives the Swing panel for calculating CO2 emissions from railroad fuel, keeping all
 * inputs in a Railroad methodics object obtained from the superclass. A combo box switches the
 * Railroad's fuel accounting mode (index 0 mass, 1 volume), and each change rebuilds the
 * calculation panel to show either the fuel table alone or the fuel table beside a table of
 * batches for the selected fuel. Both table models read the Railroad's lists directly, so a cell
 * edit writes straight into the model, marks it dirty and calls calc, which refreshes the derived
 * CO2 and fuel-mass fields. The selected fuel row is held in selectedFuel; it decides which
 * batches the second table shows and whether the batch actions are enabled. formCalcPage turns the
 * same data into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.railroad.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.railroad.Railroad;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaLabel;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Основной TaskPanel, распределяет Tab Panele и отвечает за события
 * 
 */
public class RailroadPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Панель расчета
	 */
	private JPanel calcPanel;
	/*
	 * Режим (единицы) учета топлива (0 - массовые, 1 - объемные)
	 */
	private JComboBox<String> proccessTypeBox;

	/**
	 * Панель Tab используемого топлива
	 */
	private JPanel calcTabPanel;
	
	/**
	 * Операция "Удалить топливо"
	 */
	private MethodicsBaseAction delCalcAction;
	
	/**
	 * Скрол списка расчетов расхода топлива
	 */
	private JScrollPane calcMassScroll;
	/**
	 * Таблица расчетов расхода топлива
	 */
	private JTableExt calcMassTable;
	/**
	 * Модель таблицы расчетов расхода топлива
	 */
	private CalcMassTableModel calcMassTableModel;
	
	
	/*
	 * Масса СО2
	 */
	private NumericField massCO2Field;

	
	/**
	 * Операция "Просмотр расчетов расхода топлива"
	 */
	 private MethodicsBaseAction openCalcAction;
	
	/**
	 * Панель Tab подкатегорий расхода топлива
	 */
	private JPanel partTabPanel;
	
	
	/**
	 * Скрол списка подкатегорий расхода топлива
	 */
	private JScrollPane partMassScroll;
	/**
	 * Таблица подкатегорий расхода топлива
	 */
	private JTableExt partFuelTable;
	
	
	/**
	 * Выбранное топливо
	 */
	protected DopInfo selectedFuel;
	/**
	 * Model for the batch table; getPartFuelTableModel creates it lazily, and it reads the batches
	 * of selectedFuel.
	 */
	private PartFuelTableModel partFuelTableModel;
	
	/**
	 * Batch delete action; it starts disabled and the batch table's selection listener enables it
	 * once a row is selected.
	 */
	private MethodicsBaseAction delPartAction;
	
	/**
	 * Batch add action; it starts disabled and updateFields enables it only while a fuel is
	 * selected.
	 */
	private MethodicsBaseAction addPartAction;
	
	
	/**
	 * Read-only field under the batch table showing the selected fuel's mass FC; updateOutFields
	 * refreshes it.
	 */
	private NumericField massFCField;

	public RailroadPanel(CalcTaskView view) throws DaoException {
		super(view);
		setDividerLocation(300);
	}
	/**
	 * Пустой конструктор для просмотра формы
	 * 
	 */
	protected RailroadPanel() {
		initialize();
	}
	
	public Railroad getRailroad(){
		// The cast assumes the superclass holds a Railroad; getCalcMetPanel, updateInFields and
		// updateOutFields check the result for null before using it.
		return (Railroad) getMethodics();
	}
	
	/**
	 * This method initializes calcPanel	
	 * 	
	 * @return JPanel	
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		// The panel is created once and afterwards emptied and refilled on every call, which is
		// how a change of accounting mode swaps the fuel-table layout for the split fuel/batch
		// layout without replacing the panel object.
		if (calcPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}else{
			for (Component comp:calcPanel.getComponents()){
				calcPanel.remove(comp);
			}
		}
		// Four columns: the first two share extra width equally (weight 0.1 each), and the last
		// two keep their fixed widths of 100 and 50.
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[]{100,100,100,50};
		gridBagLayout.columnWeights = new double[]{0.1,0.1,0.0,0.0};
		
		// One constraints object is reused for every row; gridy is advanced after each row, so
		// rows stack as 0 for the mode, 1 for the tables and 2 for the CO2 result, with the filler
		// below.
		GridBagConstraints c = getNewBag(0,0);
		c.weighty = 0.0;
		c.gridy = 0;
		addProccessType(c);
		c.gridy++;
		
		if(getRailroad() != null){
			// Mode 0 shows only the fuel table; any other value shows the fuel table split with
			// the batch table.
			if(getRailroad().getPrType() == 0){
				addCalcTab(c);
			}else{
				addVCalcPanel(c);
			}
			c.gridy++;
			addStr(calcPanel, "<html>Выбросы CO<sub>2</sub></html>", "E_{CO_2,y}=\\sum_{j=1}^n(FC_{j,y}*EF_{CO_2,j,y})", 
				getMassCO2Field(), "т", c);
			c.gridy++;
		}
		
		// The blank label with weighty 1.0 absorbs leftover vertical space, so the rows above stay
		// packed at the top.
		c.weighty = 1.0;
		calcPanel.add(new JLabel(" "),c);
		// validate and repaint are needed because components were removed from and added to a
		// panel that may already be on screen.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}
	
	
	/**
	 * Панель расчета в объемных единицах: топливо и его партии
	 * @param c
	 */
	private void addVCalcPanel(GridBagConstraints c) {
		JPanel vCalcPanel = new JPanel(new BorderLayout());
		getNewBag(0,0);
		// The fuel table goes on the left and the batch panel on the right; a resize weight of 1.0
		// gives all extra width to the fuel table, while the batch panel keeps its preferred width
		// of 350.
		JSplitPane sPanel = new JSplitPane();
		sPanel.setLeftComponent(getCalcTabPanel());
		
		
		
		sPanel.setRightComponent(getPartTabPanel());
		sPanel.setResizeWeight(1.0);
		vCalcPanel.add(sPanel,BorderLayout.CENTER);
		// Same placement as addCalcTab: the panel spans all four columns and takes half of the
		// vertical weight, so the table area grows with the window.
		c.fill = GridBagConstraints.BOTH;
		c.gridx=0;
		c.gridwidth=4;
		c.weighty = 0.5;
		calcPanel.add(vCalcPanel,c);
	}
	
	/**
	 * Панель партий топлива
	 *	
	 * @return Panel
	 * 
	 */
	private Component getPartTabPanel() {
		// Built once: a toolbar with the add and delete batch actions, the scrolled batch table,
		// and below it the FC formula with the read-only FC field.
		if(partTabPanel == null){
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddPartAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelPartAction(), "Удаление"));
			partTabPanel = createTablePanel("Партии топливо",
					300,dopInfoToolBar,new JScrollPane(getPartFuelTable()));
			partTabPanel.setPreferredSize(new Dimension(350,0));
			partTabPanel.setMaximumSize(new Dimension(350,500));
			JPanel fPanel = new JPanel(new FlowLayout());
			fPanel.add(new JFormulaLabel("FC_{j,y}=\\sum_{k=1}^n(FC'_{k,j,y}*\\rho_{k,j,y})",getFormulaSize()));
			fPanel.add(getMassFCField());
			partTabPanel.add(fPanel,BorderLayout.SOUTH);
		}
		return partTabPanel;
	}


	
	/**
	 * This method initializes partFuelTable	
	 * 	
	 * @return JTableExt	
	 */
	private JTableExt getPartFuelTable() {
		if (partFuelTable == null) {
			partFuelTable = createTable(getPartFuelTableModel(), 40);
			// The listener only enables delete and never disables it when the selection clears, so
			// the delete action checks for a selected row itself.
			partFuelTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if(getPartFuelTableModel().getList().size() > 0 &&
							getPartFuelTable().getSelectedRow() >= 0){
						getDelPartAction().setEnabled(true);
					}
				}
			});
		}
		return partFuelTable;
	}

	/**
	 * Модель таблицы партий топлива
	 * 	
	 * @return PartFuelTableModel	
	 */
	private AbstractPGTableModel getPartFuelTableModel() {
		if (partFuelTableModel == null) {
			partFuelTableModel = new PartFuelTableModel();
		}
		return partFuelTableModel;
	}
	
	/**
	 * Модель таблицы партий выбранного топлива
	 */
	private class PartFuelTableModel extends AbstractPGTableModel {
		/**
		 * Shows the batches of selectedFuel in three columns: number, volume FC' and density rho.
		 * Every cell is editable, and each edit writes into the batch record, marks the Railroad
		 * dirty and recalculates.
		 */
		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 3;
		
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_VOL = 1;
		private static final int COLUMN_RHO = 2;
		
		private String[] COLUMN_TIPS = { 
				"Номер партии расхода топлива",
				"Объем партии авиационного топлива, м3",
				"Плотность партии авиационного топлива, т/м3"
			};

		private String[] COLUMN_TITLES = {
				"<html>Номер(k)</html>",
				"<html>Объем топлива,<br> м3 (FC'<sub>k,j,y</sub>)</html>",
				"<html>Плотность,<br> т/м3(&rho;<sub>k,j,y</sub>)</html>"
			};
		
		
		@Override
		public List<DopInfo> getList() {
			// With no fuel selected there is no list, and getRowCount maps that to zero rows.
			if(getSelectFuel() != null){
				return getRailroad().getPartList(getSelectFuel());
			}
			return null;
		}

		private final int[] COLUMN_WIDTHS = { 60, 120, 120 };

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
			if(getList() == null) return 0;
			return getList().size();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// The size check returns null for a row index past the end of the list instead of
			// failing.
			if (list != null && list.size()>rowIndex) {				
				DopInfo rec = getList().get(rowIndex);
				if (rec != null) {
					switch (columnIndex) {
					case COLUMN_NUM:
						return rec.getNum();
					case COLUMN_VOL:
						return rec.getVD();
					case COLUMN_RHO:
						return rec.getRho();
					}
				}
			}
			return null;
					
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_VOL:
			case COLUMN_RHO:
				return Double.class;
			default:
				return Object.class;
			}
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Values are cast to the types given by getColumnClass (Integer or Double); afterwards the
		 * Railroad is marked dirty and calc refreshes the FC and CO2 fields.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo rec = getList().get(rowIndex);
			if (rec != null) {
				switch (columnIndex) {
				case COLUMN_NUM:
					rec.setNum((Integer) aValue);
					break;
				case COLUMN_VOL:
					rec.setV(((Double) aValue).doubleValue());
					break;
				case COLUMN_RHO:
					rec.setRho(((Double) aValue).doubleValue());
					break;
				}
			}
			getRailroad().setDirty();
			calc();
		}

	}
	
	
	/**
	 * Операция "Ввод" партии топлива
	 */
	protected Action getAddPartAction() {
		// The new batch number is one more than the largest number already in the selected fuel's
		// batch list: existing numbers 1 and 3 give 4, and an empty list gives 1.
		if (addPartAction == null) {
			addPartAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					DopInfo newRecord = new DopInfo();
					int index = 0;
					// A fuel whose number is 0 first gets getMaxPartIndex from the Railroad,
					// because its batch list is fetched by that number below.
					if(getSelectFuel().getNum() == 0){
						getSelectFuel().setNum(getRailroad().getMaxPartIndex());
					}
					for(int i=0;i<getRailroad().getPartList(getSelectFuel().getNum()).size();i++){
						if(index< getRailroad().getPartList(getSelectFuel().getNum()).get(i).getNum()){
							index = getRailroad().getPartList(getSelectFuel().getNum()).get(i).getNum();
						}
					}
					index++;
					newRecord.setNum(index);
					// The record goes straight into the Railroad's list for this fuel number, and
					// the table is only revalidated and repainted; values are recalculated when a
					// cell is edited.
					getRailroad().getPartList(getSelectFuel().getNum()).add(newRecord);
					
					getPartFuelTable().revalidate();
					getPartFuelTable().repaint();
				}
			};
			addPartAction.setEnabled(false);
		}
		return addPartAction;
	}
	
	
	
	/**
	 * Операция "Удаление"
	 */
	protected Action getDelPartAction() {
		if (delPartAction == null) {
			delPartAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// The selected row index is used directly as the position in the batch list,
					// matching the model's row-to-list mapping.
					int index = getPartFuelTable().getSelectedRow();
					if (index >= 0) {
						List<DopInfo> partList = getRailroad().getPartList(getSelectFuel().getNum());
						DopInfo dopInfo = partList.get(index);
						if (JOptionPane.showConfirmDialog(RailroadPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// After removal the selection moves. Deleting the last of three rows
							// (index 2) leaves two rows, so index 2 >= 2 selects row 1. Deleting
							// row 0 of three leaves index 0 < 2, which clears the selection.
							partList.remove(dopInfo);
							calc();
							getPartFuelTable().revalidate();
							if (index >= partList.size()	&& partList.size() > 0) {
								index--;
								getPartFuelTable().getSelectionModel()	.setSelectionInterval(index, index);
							} else {
								getPartFuelTable().clearSelection();
							}								
							getPartFuelTable().revalidate();

						}
					}
				}
			};
			delPartAction.setEnabled(false);
		}
		return delPartAction;
	}
	
	
	
	/**
	 * This method initializes massCO2Field	
	 * 	
	 * @return and.swing.NumericField	
	 */
	private NumericField getMassCO2Field() {
		// Output only: the field is not editable and updateOutFields fills it from the Railroad's
		// ECO2D.
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}
	
	/**
	 * This method initializes massFCField	
	 * 	
	 * @return and.swing.NumericField	
	 */
	private NumericField getMassFCField() {
		if (massFCField == null) {
			massFCField = new NumericField();
			massFCField.setHorizontalAlignment(SwingConstants.RIGHT);
			// A fixed preferred size of 80 by 21 keeps the field compact in the FlowLayout beside
			// the formula.
			massFCField.setPreferredSize(new Dimension(80,21));
			massFCField.setEditable(false);			
		}
		return massFCField;
	}


	/**
	 * Данные топлива в массовых или объемных единицах
	 */
	private void addProccessType(GridBagConstraints c) {
			// Adds the mode row with the combo box and no formula or unit.
			addStr(calcPanel, "Учет топлива", "", getProccessTypeBox(),
					"", c);
	}

	/**
	 * This method initializes proccessTypeBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<String> getProccessTypeBox() {
		// Item order matters: index 0 is mass and 1 is volume, matching the prType values this
		// class compares against.
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<>();
			proccessTypeBox.addItem("в массовых единицах");
			proccessTypeBox.addItem("в объемных единицах");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				// The mode is applied when the popup closes, so the selected index is already
				// final; a change made with the list closed is applied by the same handler
				// (addChoiceListener). The layout is rebuilt before the fields are refreshed.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getRailroad().setPrType(proccessTypeBox.getSelectedIndex());						
					getCalcMetPanel();
					updateFields();
					getRailroad().setDirty();
					calc();
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			}, () -> getRailroad().getPrType());
		}
		return proccessTypeBox;
	}

	/**
	 * This method initializes calcTabPanel	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getCalcTabPanel() {
		// Built once and reused in both layouts; its toolbar holds the add-menu button, the fuel
		// delete action and the fuel dialog action.
		if (calcTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getAddRecord(getAddMenu()));
			dopInfoToolBar.add(getToolButton(getDelFuelAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(), "Топливо"));
			
			
			calcTabPanel = createTablePanel("Используемое топливо",
					300,dopInfoToolBar,new JScrollPane(getCalcRailroadTable()));
			
			
		}
		return calcTabPanel;
	}

	private void addCalcTab(GridBagConstraints c) {
		// The table spans all four columns and fills both directions; weighty 0.5 lets it share
		// extra height with the bottom filler.
		c.fill = GridBagConstraints.BOTH;
		c.gridx=0;
		c.gridwidth=4;
		c.weighty = 0.5;
		calcPanel.add(getCalcTabPanel(),c);
	}
	
	/**
	 * Операция "Диалог выбора топлива, пересчета и добавления в модель данных"
	 */
	private Action getShowEditDialogAction(){
		// Starts disabled; the fuel table's selection listener enables it only for a selected
		// record that is classifier data and has a Fuel attached.
		if (openCalcAction == null) {
			openCalcAction = new MethodicsBaseAction("open_calc") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					openEditDialog();					
					}				
				};
			openCalcAction.setEnabled(false);
		}
		return openCalcAction;
	}

	/**
	 * Вызов диалога выбора топлива, пересчета и добавления в модель данных
	 */
	private void openEditDialog(){
		JTableExt table = getCalcRailroadTable();
		String title = "Расчетные параметры топлива";
		// Needs a selected row; the row index is used directly as the index into the Railroad's
		// fuel list.
		DopInfo currentDopInfo = 	getCalcRailroadTableModel().getList().
				get(table.getSelectedRow());	
		// Only classifier-data records are edited here. The dialog opens on the record's current
		// Fuel, and a null result leaves the record unchanged because setFuel ignores null.
		if(currentDopInfo.isClassifierData()){
			Fuel f= FuelDialog.getFuelDialog(this,title,currentDopInfo.getFuel());
			setFuel(currentDopInfo,f);
			calc();
			table.revalidate();
			table.repaint();
		}
	}

	/**
	 * Переносит данные топлива в запись, сохраняя имя и ранее введенные массу и объем
	 * @param info
	 * @param fuel
	 */
	private void setFuel(DopInfo info, Fuel fuel) {
		// The name, mass and volume are read before setFuel and written back after it, so
		// replacing the fuel keeps earlier entries. Then, depending on the mode and the fuel's
		// getKei code, FCI may overwrite a value: the mass in mode 0 when the code is 0; the
		// volume in mode 1, as FCI times 1000 for code 1 or as FCI itself for code 4.
		if(fuel !=null){
			String oldName = info.getName();
			double oldM = info.getMD();
			double oldV = info.getVD();
			info.setFuel(fuel);
			info.setM(oldM);
			info.setV(oldV);
			info.setDopName(fuel.getName());
			if(getRailroad().getPrType() == 0){
				if(fuel.getKei() == 0){
					info.setM(fuel.getFCI());						
				}
			}else{//Объемные Ед.измерения
				if(fuel.getKei() == 1){
					info.setV(fuel.getFCI().mul(1000));
				}
				if(fuel.getKei() == 4){
					info.setV(fuel.getFCI());
				}
			}
			// The name is restored last, after the mode-dependent assignments.
			info.setName(oldName);					
		}
	}
	
	
	/**
	 * Меню добавления топлива
	 * @return
	 */
	private JPopupMenu getAddMenu(){
		// The indexes 0, 1 and 2 identify the add source; selectObject maps 0 to the classifier
		// and 1 to the fuel dialog.
		JPopupMenu addMenu = new JPopupMenu();
		addMenu.add(getAddTabAction(0));
		addMenu.add(getAddFuelAction(1));
		addMenu.add(getAddManualAction(2));
		return addMenu;
	}

	protected Action getAddFuelAction(int index){
		MethodicsBaseAction addTabAction =
				new MethodicsBaseAction("tableFuel",index) {
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent e) {
						// A null selection adds nothing.
						Object item = selectObject(getIndex());						
						if (item != null)
							addTableRec(getIndex(), item);						
					}

				};

				addTabAction.setCaption("Расчет топлива");
		return addTabAction;
	}
	

	
	/**
	 * Добавляет запись топлива: из классификатора (index == 0) или из рассчитанного топлива
	 */
	@Override
	protected void addTableRec(int index,Object item) {
		// The record is always appended to the fuel list and recalculated, even when item is null,
		// in which case a bare DopInfo is added. With an item, the record stores the source index
		// and gets a fresh number from getMaxPartIndex, which later fetches its batch list.
		DopInfo dopInfo = new DopInfo();				
		if(item != null){
			dopInfo.setP(index);
			dopInfo.setNum(getRailroad().getMaxPartIndex());
			if(index == 0){//Классификатор			
				// Classifier rows arrive as a map with the keys NAME, EF and RHO; EF and RHO must
				// be Double or the cast fails.
				if(item instanceof Map<?, ?>){
					@SuppressWarnings("unchecked")
					Map<String,Object> map = (Map<String, Object>) item;				
					dopInfo.setDopName((String)map.get("NAME"));
					dopInfo.setEF(((Double)map.get("EF")).doubleValue());
					dopInfo.setRho(((Double)map.get("RHO")).doubleValue());							
				}				
			}else{//Расчет топлива
				
				// An item that is not a Fuel leaves the record with only its index and number.
				if(item instanceof Fuel){
					setFuel(dopInfo,(Fuel)item);
				}
			}
			// Marks the record as coming from a selection, which makes its type and EF cells
			// read-only and lets the fuel dialog edit it.
			dopInfo.setClassifierData(true);
			
		}
		getRailroad().getCompList().add(dopInfo);
		calc();
		getCalcRailroadTable().revalidate();
		getCalcRailroadTable().repaint();
	}

	/**
	 * Вызов диалога ввода или выбора топлива
	 */
	 @Override
	 protected Object selectObject(int index) {
		// Index 0 opens the railroad fuel classifier; every other index opens the fuel dialog on a
		// new Fuel.
		if(index == 0){		
			return selectClassifierObject(Classifiers.getRailroadFuelClassifierView());
		} 
		return FuelDialog.getFuelDialog(this,new Fuel());
	 }
	
	/**
	 * Пересчет значений на панели
	 */
	@Override
	public void calc(){
		super.calc();
		// In volume mode the table's mass column follows from the batches, so the table is
		// repainted after the superclass recalculation.
		if (getRailroad().getPrType() == 1) {
			getCalcRailroadTable().revalidate();
			getCalcRailroadTable().repaint();
		}
		updateOutFields();
	}

	/**
	 * Пересчет выходных полей
	 */
	private void updateOutFields() {
		if(getRailroad() != null){
			// CO2 is set as a number, while FC is set as text, or null when no fuel is selected.
			getMassCO2Field().setValue(getRailroad().getECO2D());
			getMassFCField().setText(getSelectFuel() != null?getSelectFuel().getMD()+"":null);
		}
		
	}
	
	
	
	
	
	/**
	 * Заносит значения на поля ввода или на поля вывода
	 */
	@Override
	protected void updateFields(){
		// calc runs first so the output fields are current before the add-batch action and the
		// mode combo are synced.
		calc();
		getAddPartAction().setEnabled(getSelectFuel() != null);
		updateInFields();
	}
	
	/**
	 * Отображение основных полей
	 */
	private void updateInFields() {
		if (getRailroad() != null) {
			// Keeps the combo in step with the Railroad; for example, data with mode 1 makes the
			// combo show the volume item.
			getProccessTypeBox().setSelectedIndex(getRailroad().getPrType());
		}				
	}

	
	
	/**
	 * Сброс таблицы	
	 */
	private void resetCalcTableModel() {
		// Reinstalls the fuel model on the table and reapplies its column widths, because JTable
		// rebuilds its columns when a model is set.
		getCalcRailroadTable().setModel(getCalcRailroadTableModel());
		getCalcRailroadTable().setColumnWidths(
				getCalcRailroadTableModel().getColumnWidths());
	}
	
	
	/**
	 * This method initializes calcMassTable	
	 * 	
	 * @return JTableExt	
	 */
	private JTableExt getCalcRailroadTable() {
		if (calcMassTable == null) {
			calcMassTable = createTable(getCalcRailroadTableModel(), 40);
			// A double-click opens the fuel dialog only when the list has rows and a row is
			// selected.
			getCalcRailroadTable().addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2
							&& getCalcRailroadTableModel().getList().size() > 0
							&& getCalcRailroadTable().getSelectedRow() >= 0) {
						openEditDialog();
				}
				}
				
			public void mousePressed(MouseEvent e) {
				}

			public void mouseReleased(MouseEvent e) {
				}

			public void mouseEntered(MouseEvent e) {
				}

			public void mouseExited(MouseEvent e) {
				}
	
				});
			
			getCalcRailroadTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Selecting a fuel row makes it selectedFuel, which the batch model reads, so
					// the batch table and the FC field are refreshed here; a cleared selection
					// keeps the previous selectedFuel.
					if (getCalcRailroadTableModel().getList().size() > 0
							&& getCalcRailroadTable().getSelectedRow() >= 0) {
						selectedFuel = getCalcRailroadTableModel().
								getList().get(getCalcRailroadTable().getSelectedRow());
						updateFields();
						updateOutFields();
						getPartFuelTable().revalidate();
						getPartFuelTable().repaint();
						// The dialog action applies only to records from a selection that carry a
						// calculated Fuel.
						getShowEditDialogAction().setEnabled(selectedFuel.isClassifierData() &&
								selectedFuel.getFuel()!=null);
					}
				}
			});
		}
		return calcMassTable;
	}

	private DopInfo getSelectFuel() {
		return selectedFuel;
	}

	/**
	 * This method initializes calcMassScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getCalcTableScroll() {
		if (calcMassScroll == null) {
			// Lazily wraps the fuel table in its own scroll pane.
			calcMassScroll = new JScrollPane();
			calcMassScroll.setViewportView(getCalcRailroadTable());
		}
		return calcMassScroll;
	}
	
	

	/**
	 * Модель таблицы используемого топлива
	 * 	
	 * @return CalcMassTableModel	
	 */
	private AbstractPGTableModel getCalcRailroadTableModel() {
	if (calcMassTableModel == null) {
		calcMassTableModel = new CalcMassTableModel();
	}
	return calcMassTableModel;
}
	
	

	
	/**
	 * Модель таблицы используемого топлива
	 */
	private class CalcMassTableModel extends AbstractPGTableModel {
		/**
		 * Shows the Railroad's fuel list with name, fuel type, mass FC and emission factor EF;
		 * each row maps to the list position of the same index.
		 */
		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 4;
		
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_TYPE = 1;
		private static final int COLUMN_VOL = 2;
		private static final int COLUMN_EF = 3;
		
		private String[] COLUMN_TIPS = { 
				"Наименование назначения расхода топлива",
				"Вид топлива",
				"Расход топлива, т",
				"коэффициент выбросов СО2 от сжигания топлива, т СО2/т"
			};

		private String[] COLUMN_TITLES = {
				"<html>Наименование</html>",
				"<html>Вид топлива</html>",
				"<html>Расход топлива,<br> т (FC<sub>j,y</sub>)</html>",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>CO2,j,y</sub>) </html>"
			};
		
		
		@Override
		public List<DopInfo> getList() {
			return getRailroad().getCompList();
		}

		private final int[] COLUMN_WIDTHS = { -1,150, 150, 150 };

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
			return getList().size();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size()>rowIndex) {				
				DopInfo rec = getList().get(rowIndex);
				if (rec != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return rec.getName();
					case COLUMN_TYPE:
						// For records from a selection the type text gets a suffix: "(расчет)"
						// when a Fuel is attached and "(справ.)" otherwise; other records show the
						// name alone.
						String result = rec.getDopName();
						if(rec.isClassifierData()){
							if(rec.getFuel()!=null){
								result+= "(расчет)";
							}else{
								result+= "(справ.)";
							}
						}
						return result;
					case COLUMN_VOL:
						return rec.getMD();
					case COLUMN_EF:
						return rec.getEFD();
					}
				}
			}
			return null;
					
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_VOL:
			case COLUMN_EF:
				return Double.class;
			default:
				return Object.class;
			}
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The name is always editable. Mass is editable only in mode 0, since in mode 1 the FC
			// formula on the batch panel supplies it. Type and EF are editable only for records
			// not from a selection.
			if (columnIndex == COLUMN_NAME) //Наименование редактируется всегда
				return true;
			if(columnIndex == COLUMN_VOL){				
				if(getRailroad().getPrType() == 0){
					return true;
				} return false;

			}
			DopInfo rec = getList().get(rowIndex);
			return !rec.isClassifierData();
		}

		/**
		 * Casts follow getColumnClass, and the mass column writes through setM; each edit marks
		 * the Railroad dirty and recalculates.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo rec = getList().get(rowIndex);
			if (rec != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					rec.setName((String) aValue);
					break;
				case COLUMN_TYPE:
					rec.setDopName((String) aValue);
					break;
				case COLUMN_VOL:
					rec.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_EF:
					rec.setEF(((Double) aValue).doubleValue());
					break;
				}
			}
			getRailroad().setDirty();
			calc();
		}

	}

	/**
	 * Операция "Удалить топливо"
	 */
	@Override
	protected Action getDelFuelAction()  {
		if (delCalcAction == null) {
			// Unlike the batch actions, this one is not created disabled; it checks for a selected
			// row before acting.
			delCalcAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					int index = getCalcRailroadTable().getSelectedRow();
					if (index >= 0) {
						
						DopInfo dopInfo = getRailroad().getCompList().get(index);
						if (JOptionPane.showConfirmDialog(RailroadPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getRailroad().getCompList().remove(dopInfo);
							// If the removed record was the selected fuel, selectedFuel is dropped
							// and both batch actions are disabled, so no batch can be added to or
							// deleted from a fuel that is no longer in the list.
							if (dopInfo == selectedFuel) {
								selectedFuel = null;
								getAddPartAction().setEnabled(false);
								getDelPartAction().setEnabled(false);
								getPartFuelTable().revalidate();
								getPartFuelTable().repaint();
							}
							calc();
							getCalcRailroadTable().revalidate();
							// Same selection rule as the batch delete: removing the last row
							// selects the row before it; otherwise the selection is cleared.
							if (index >= getRailroad().getCompList().size()	&& getRailroad().getCompList().size() > 0) {
								index--;
								getCalcRailroadTable().getSelectionModel()	.setSelectionInterval(index, index);
							} else {
								getCalcRailroadTable().clearSelection();
							}								
							getCalcRailroadTable().revalidate();

						}
					}
				}
			};
		}
		return delCalcAction;
	}

	/**
	 * This panel ignores the calculation mode.
	 */
	@Override
	public void setCalcMode(int calcMode) {
	}
	
	

	protected URL getHelpUrl() {
		// The help page is resolved relative to this class's package; Class.getResource returns
		// null if it is absent.
		return getClass().getResource("railroad.htm");
	}
	
	
	
/**
 * Builds the printable report: a title suffix chosen by mode, numbered rows, and a final CO2 total
 * row. In mode 0, section 1 lists each fuel k as 1.k with FC and EF rows. In volume mode each fuel
 * gets its own section; a first fuel with two batches yields row 1, a 1.1 header, 1.1.1 volume and
 * density, 1.1.2 volume and density, then FC and EF at 1.2.
 */
@Override
protected List<PrintStr> formCalcPage() {
		
	List<PrintStr> result = new ArrayList<PrintStr>();
		
		int nStr = 1;
		reportTitle = "Расчет выбросов парниковых газов от железнодорожного топлива ";
		
		if(getRailroad().getPrType() == 0){
			reportTitle += " при учете топлива в массовых единицах";
			int addStr = 1;
			result.add(new PrintStr(nStr, "Используемое топливо ", " ", " ", ""));
			for(DopInfo info:getRailroad().getCompList()){
				result.add(new PrintStr(nStr+"."+addStr, "Расход топлива " + info.getName(),
						"FC<sub>"+addStr+",y</sub>", "т", info.getM()+""));
				result.add(new PrintStr(nStr+"."+addStr, "Коэффициент выбросов для " + info.getName(),
						"EF<sub>CO2,"+addStr+",y</sub>", "т СО<sub>2</sub>/т", info.getEF()+""));
				addStr++;
			}
			nStr++;	
		}else{
			reportTitle += " при учете топлива в объемных единицах";
			int addStr = 1;
			for(DopInfo info:getRailroad().getCompList()){
				result.add(new PrintStr(nStr, "Используемое топливо " + info.getName(), " ", " ", ""));
				if(getRailroad().getPartList(info).size()>0){					
					int addStrP = 1;
					result.add(new PrintStr(nStr+"."+addStr, "Партии топлива ", " ", " ", ""));
					for(DopInfo infoP:getRailroad().getPartList(info)){
						result.add(new PrintStr(nStr+"."+addStr+"."+addStrP, "Объем топлива в партии " + infoP.getNum(),
								"FC'<sub>"+addStrP+","+addStr+",y</sub>", "м<sup>3</sup>", infoP.getV()+""));
						result.add(new PrintStr(nStr+"."+addStr+"."+addStrP, "Плотность топлива " + infoP.getName(),
								"&rho;<sub>"+addStrP+","+addStr+",y</sub>", "т/м<sup>3</sup>", infoP.getRho()+""));
						addStrP++;
					}	
					addStr++;
				}
				result.add(new PrintStr(nStr+"."+addStr, "Расход топлива " + info.getName(),
						"FC<sub>"+addStr+",y</sub>", "т", info.getM()+""));
				result.add(new PrintStr(nStr+"."+addStr, "Коэффициент выбросов для " + info.getName(),
						"EF<sub>CO2,"+addStr+",y</sub>", "т СО<sub>2</sub>/т", info.getEF()+""));
				nStr++;
				
			}			
		}
			// The total takes the section number reached after the loop, for example 2 in mass
			// mode.
			result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", 
					"E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getRailroad().getECO2()+""));
		

		
		return result;
	}
	

}
