/*
 * Swing editor for a landfill methane calculation held in a StoreTO, laid out as four linked
 * tables over a tree of DopInfo records: disposal sites, each site's wastes, each waste's yearly
 * intake records, and each year's composition. Selecting a row sets selectORO, selectWaste or
 * selectYear, and the next table's model reads its rows from that record's children. A selection
 * change therefore cascades downward, because each listener auto-selects the first child row. Each
 * table edit writes into a DopInfo and calls calc(), most also marking the StoreTO dirty; calc()
 * runs the inherited calculation and repaints every table so computed columns refresh.
 * formCalcPage walks the same tree to build the printed report.
 */
package weldalin.ecosafe.air.methodics.png.storeTO.view;

import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.storeTO.StoreTO;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaLabel;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Fills in PngTaskPanel's overridable methods (getCalcMetPanel, calc, selectObject, addTableRec,
 * updateFields, updateAction, formCalcPage) for the StoreTO methodics. Every sub-panel, table and
 * action below is built lazily on first access and then reused, so the getters are the only way
 * they should be reached.
 */
public class StoreTOPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;

	private JPanel calcPanel;
	private JPanel oroPanel;
	private JTableExt oroTable;
	private OROTableModel oroTableModel;
	private MethodicsBaseAction delOROAction;
	private MethodicsBaseAction addOROAction;
	/**
	 * Selected disposal site. The waste list model reads its children, so null means the waste
	 * list shows no rows and the site-dependent actions are disabled by updateAction.
	 */
	protected DopInfo selectORO;
	private JComboBox<String> massSelect;
	private JPanel massSumYearPanel;
	private JTableExt massYearTable;
	private MethodicsBaseAction addNewYearAction;
	private MassYearTableModel	massYearTableModel;
	private MethodicsBaseAction delMassYearAction;
	private JPanel massLastYearPanel;
	private JTableExt massLastYearTable;
	private JSplitPane wastesSplit;
	private JPanel wastesCompPanel;
	private JPanel wasteCompPanel;
	private MethodicsBaseAction addWasteAction;
	private MethodicsBaseAction delWasteAction;
	private WasteCompTableModel wasteCompTableModel;
	/**
	 * Selected waste of selectORO. Its children are the year rows of the mass table, and its
	 * composition type (ind1) decides which panel fills the right side of the years split.
	 */
	protected DopInfo selectWaste;
	protected DopInfo selectComp;
	private JTableExt wastesCompTable;
	/**
	 * Selected year record of selectWaste. Its children are the component rows, and addTableRec
	 * and both fill menus write into it, so it must be set before those run.
	 */
	protected DopInfo selectYear;
	private JMenu addAverMenu;
	private JMenu addOtherYearMenu;
	private NumericField massDOCField;
	private NumericField massDOCtField;
	private NumericField massDOCaField;
	private NumericField massDOC0Field;
	private MethodicsBaseAction calcKAction;
	private JPanel yearFormulaPanel;
	private JPanel wasteListPanel;
	private WasteListTableModel wasteListTableModel;
	private JTableExt wastesListTable;
	private MethodicsBaseAction addWasteCompAction;
	private MethodicsBaseAction delWasteCompAction;
	private TextField compDOCField;
	private TextField sumWField;
	private JMenuButton fillCompButton;
	private JMenuButton addCompButton;
	private JPopupMenu fillMenu;
	private TextField wasteNameField;
	private NumericField wasteConsField;
	private JButton wasteButton;
	
	/**
	 * Builds through the parent task panel, then places the inherited divider at 300 pixels.
	 */
	public StoreTOPanel(CalcTaskView parent) throws DaoException {
		super(parent);
		setDividerLocation(300);
	}

	protected StoreTOPanel() {
		initialize();
	}

	/**
	 * Casts the methodics held by the base panel; a null methodics gives null, which
	 * getCalcMetPanel checks before building any table.
	 */
	public StoreTO getStoreTO(){
		return (StoreTO) getMethodics();
	}
	
	/**
	 * Rebuilds the grid on every call but reuses one calcPanel, removing its old children first so
	 * repeated calls don't stack duplicate rows. Rows go top to bottom: site table,
	 * mass-accounting selector, waste list, years split pane, then an empty label with weighty 0.3
	 * that absorbs spare height and keeps the rest at the top. With no StoreTO only that filler is
	 * added.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		if(calcPanel != null) {
			for(Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		}
		else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four columns; the first two share any extra width equally (weight 0.1 each), while the
		// last two keep 100 and 50 pixels. The table panels span all four.
		gridBagLayout.columnWidths = new int[]{200, 200, 100, 50};
		gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};
		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		if(getStoreTO()!=null){
			addOROPanel(calcPanel, c);
			c.gridy++;
			c.gridwidth = 1;
			c.gridx = 0;
			addStr(calcPanel,"Учет массы органического вещества","",getMassSelect(),"",c);
			c.gridy++;
			addWasteListPanel(calcPanel, c);
			c.gridy++;
			addYearsPanel(calcPanel, c);
		}
		c.gridy++;
		c.weighty = 0.3;
		calcPanel.add(new JLabel(""), c);
		calcPanel.revalidate();
		calcPanel.repaint();
		// Selections survive a rebuild, so the action states are re-synced from them here.
		updateAction();
		return calcPanel;
	}
	
	private void addOROPanel(JPanel page, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		page.add(getOROPanel(), c);
	}
	
	/**
	 * Built once: a toolbar with add and delete, the site table inside a titled scrolling panel,
	 * and below it the formula for a site's emission, the summed generated CH4 less recovery R_j,
	 * times 1 − OX_j.
	 */
	private JPanel getOROPanel() {
		if (oroPanel == null) {
			oroPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getToolButton(getAddOROAction(),
							"Ввод",
							4));
			dopInfoToolBar.add(getToolButton(getDelOROAction(),
							"Удаление",
							4));
			oroPanel.add(createTablePanel("Объекты размещения отходов (Данные текущего года)",200,dopInfoToolBar, new JScrollPane(getOROTable())), BorderLayout.CENTER);
			JPanel mainFormulaPanel = new JPanel(new GridLayout(1, 1));
			JFormulaLabel wFormula = new JFormulaLabel("Выбросы CH4 =\\bigg[\\sum_{i,j}CH4\\text{образованный}_{i,j}-R_j\\bigg]·(1-OX_j)", getFormulaSize());
			mainFormulaPanel.add(wFormula);
			oroPanel.add(mainFormulaPanel, BorderLayout.SOUTH);
		}
		return oroPanel;
	}

	private JTableExt getOROTable() {
		if(oroTable == null) {
			oroTable = createTable(getOROTableModel(), 44);
			// On a settled selection change, points selectORO at the chosen row, or at null when
			// the list is empty or nothing is selected. It then reloads the input fields and
			// resets the waste list so its first row is selected when the site has wastes; that
			// selection fires the waste list's listener and carries the cascade down to years and
			// components.
			oroTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(!e.getValueIsAdjusting()) {
						if(getOROTableModel().getRowCount() > 0 && oroTable.getSelectedRow() >= 0) {
							selectORO = getOROTableModel().getList().get(getOROTable().getSelectedRow());
						}
						else {
							selectORO = null;
						}
						updateInFields();
						// The waste list model already reads the new selectORO's children, so
						// clearing first makes the following setSelectionInterval a real change
						// even when row 0 was selected before.
						getWasteListTable().clearSelection();	
						if(selectORO!=null){
							if((selectORO.getChilds() != null) && (selectORO.getChilds().size() > 0)){
								getWasteListTable().getSelectionModel().setSelectionInterval(0, 0);
							}
						}
						getWasteListTable().revalidate();
						getWasteListTable().repaint();
						updateAction();
					}
				}
			});			
			// Type column edits through a combo of StoreTO.TYPE_NAME; setValueAt maps the chosen
			// text back to its index.
			JComboBox<String> combo = new JComboBox<String>(StoreTO.TYPE_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			oroTable.getColumnModel().getColumn(2).setCellEditor(editor);
		}
		return oroTable;
	}
	

	private OROTableModel getOROTableModel() {
		if(oroTableModel == null) {
			oroTableModel = new OROTableModel();
		}
		return oroTableModel;
	}

	/**
	 * Rows are the StoreTO's site list. Column to field map: number → num, name → name, type →
	 * ind1 as an index into TYPE_NAME, recovery R_j → W, oxidation OX_j → V, MCF → M, total CH4 →
	 * E, which is computed and read-only.
	 */
	private class OROTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_TYPE = 2;
		private static final int COLUMN_RECH4 = 3;
		private static final int COLUMN_OX = 4;
		private static final int COLUMN_MCF = 5;
		private static final int COLUMN_SUMCH4 = 6;		
		private static final int COLUMNS_COUNT = 7;		
		private final String[] COLUMN_TITLES = new String[]{
			"<html>№</html>",
			"<html>Наименование объекта размещения отходов</html>",
			"<html>Тип ОРО</html>",
			"<html>Рекуперация CH4,<br>Гг (R<sub>j</sub>)</html>",
			"<html>Коэффиент окислени,<br>доля (OX<sub>j</sub>)</html>",
			"<html>Коэффиент метана,<br>доля (MCF)</html>",
			"<html>Суммарный выброс<br> CH4,Гг </html>",
		};		
		private final String[] COLUMN_TIPS = new String[]{
				"<html>Номер объекта размещения отходов</html>",
				"<html>Наименование объекта размещение отходов</html>",
				"<html>Тип объекта размещения отходов</html>",
				"<html>Рекуперация CH4 (R<sub>j</sub>)</html>",
				"<html>Коэффиент окисления (OX<sub>j</sub>)</html>",
				"<html>Коэффиент метана (MCF)</html>",
				"<html>Суммарный выброс CH4, Гг</html>",
		};		

		@Override
		public List<DopInfo> getList() {
			return getStoreTO().getOROList();
		}
		
		
		private final int[] COLUMN_WIDTHS = new int[]{40, -1, 150, 120, 120, 120, 120};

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
			return COLUMN_TIPS;
		}
		
		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Returns null for a null list or a row past its end, so a repaint that races a
			// removal shows an empty cell instead of calling get out of range.
			List<DopInfo> list =getList(); 
			if(list != null && list.size()>rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if(dopInfo!=null){
					switch (columnIndex) {
						case COLUMN_NUM:
							return dopInfo.getNum();
						case COLUMN_NAME:
							return dopInfo.getName();
						case COLUMN_TYPE:
							// ind1 must be a valid index into TYPE_NAME or the array lookup
							// throws.
							return StoreTO.TYPE_NAME[dopInfo.getInd1()];
						case COLUMN_RECH4:
							return dopInfo.getW();
						case COLUMN_OX:
							return dopInfo.getV();			
						case COLUMN_MCF:
							return dopInfo.getM();	
						case COLUMN_SUMCH4:
							return dopInfo.getE();		
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
				case COLUMN_NUM:
					return Integer.class;
				case COLUMN_NAME:
				case COLUMN_TYPE:
					return String.class;
				case COLUMN_RECH4:
				case COLUMN_OX:
				case COLUMN_MCF:
				case COLUMN_SUMCH4:
					return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex){
				case COLUMN_SUMCH4:
					return false;
			}
			return true;
		}

		/**
		 * Writes the edited cell into the row's DopInfo; every edit, whatever its column, marks
		 * the StoreTO dirty and reruns calc, so the total CH4 column refreshes at once.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex){
					case COLUMN_NUM:
						dopInfo.setNum((Integer) aValue);
						break;
					case COLUMN_NAME:
						dopInfo.setName((String) aValue);
						break;
					// Looks the chosen text up in TYPE_NAME. On a match it stores the index and
					// also overwrites MCF (M) and OX (V) with that type's entries from MCF_KOEF
					// and OX_KOEF, so values typed into those columns earlier are replaced. Text
					// matching no name leaves the row's fields as they were.
					case COLUMN_TYPE:
						for(int i=0;i<StoreTO.TYPE_NAME.length;i++){
							if(StoreTO.TYPE_NAME[i].equals((String) aValue)){
								dopInfo.setInd1(i);
								dopInfo.setM(StoreTO.MCF_KOEF[i]);
								dopInfo.setV(StoreTO.OX_KOEF[i]);
								break;
							}
						}						
						break;
					case COLUMN_RECH4:
						dopInfo.setW((Double) aValue);
						break;
					case COLUMN_OX:
						dopInfo.setV((Double) aValue);
						break;
					case COLUMN_MCF:
						dopInfo.setM((Double) aValue);
						break;
				}
			}
			getStoreTO().setDirty();
			calc();
		}
		
		/**
		 * Accepts OX and MCF only within 0 to 1 inclusive; for example 0.1 passes and 1.2 returns
		 * false. Those two columns expect a Double value, and every other column is accepted as
		 * is.
		 */
		public boolean checkValue(int row, int column, Object value) {
			switch (column){
				case COLUMN_OX:
				case COLUMN_MCF:
					if(!((Double) value>=0 && (Double) value<=1)) return false;
					break;
			}
			return true;
		}
	}	
	
	/**
	 * Delegates creating and adding the site to StoreTO.addORO, then repaints and marks the task
	 * dirty; calc is not called here.
	 */
	protected Action getAddOROAction() {
		if(addOROAction == null) {
			addOROAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					getStoreTO().addORO();
					getOROTable().revalidate();
					getOROTable().repaint();
					getStoreTO().setDirty();
				}
			};
			addOROAction.setCaption("Ввод объекта размещения отходов");
		}
		return addOROAction;
	}
	
	protected Action getDelOROAction() {
		if(delOROAction == null) {
			delOROAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// After deleting, selection moves to the same row index, or to the previous
					// row if the last row was removed. The table is cleared when nothing is left.
					// It is cleared first in any case, so that the row that takes the deleted
					// one's index is selected anew and its wastes are shown.
					int index = getOROTable().getSelectedRow();
					if (index >= 0) {
						// The row object is fetched before the confirm dialog and later removed by
						// identity from the list.
						DopInfo dopInfo = getStoreTO().getOROList().get(index);
						if (JOptionPane.showConfirmDialog(StoreTOPanel.this, "Удалить запись ?", "Удаление",
								      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getStoreTO().getOROList().remove(dopInfo);
							calc();
							getOROTable().revalidate();
							getOROTable().clearSelection();
							if (getStoreTO().getOROList().size() > 0) {
								if (index >= getStoreTO().getOROList().size()) {
									index--;
								}
								getOROTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getOROTable().clearSelection();
							}
							getOROTable().revalidate();
							updateAction();
						}
					}
				}
			};
			// Starts disabled; updateAction enables it once a site is selected.
			delOROAction.setEnabled(false);
		}
		return delOROAction;
	}
	
	private void addWasteListPanel(JPanel page, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		page.add(getWasteListPanel(), c);
	}
	
	/**
	 * Built once. The second formula line comes from selectORO's mass-accounting mode at that
	 * first build: mode 0 shows decomposition from the previous year's accumulated mass, any other
	 * mode the decay of the initial mass between t−1 and t. With no site selected at that moment,
	 * only the generated-CH4 formula line is added.
	 */
	private JPanel getWasteListPanel() {
		if (wasteListPanel == null) {
			wasteListPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getToolButton(getAddWasteAction(),
							"Ввод",
							4));					
			dopInfoToolBar.add(getToolButton(getCalcKAction(),
							"Постоянная реакции",
							4));
			dopInfoToolBar.add(getToolButton(getDelWasteAction(),
							"Удаление",
							4));
			wasteListPanel.add(createTablePanel("Перечень размещаемых отходов",160,dopInfoToolBar, new JScrollPane(getWasteListTable())), BorderLayout.CENTER);
			JPanel formulaPanel = new JPanel(new GridLayout(2, 1));
			JFormulaLabel wFormula = new JFormulaLabel("CH4\\text{образованный}= DDOC\\text{m decomp}*F*16/12", getFormulaSize());
			formulaPanel.add(wFormula);
			if(selectORO!=null){
				JFormulaLabel fFormula;
				if(selectORO.getP()==0)
					fFormula = new JFormulaLabel("DDOC\\text{m decomp}_T=DDOCma_{T-1}·(1-e^{-k})", getFormulaSize());
				else					
					fFormula = new JFormulaLabel("DDOC\\text{m decomp}_T=DDOCm_0·[e^{-k(t-1)}-e^{-kt}])", getFormulaSize());
				formulaPanel.add(fFormula);
			}
			wasteListPanel.add(formulaPanel, BorderLayout.SOUTH);
		}
		return wasteListPanel;
	}
	
	private JTableExt getWasteListTable() {
		if(wastesListTable == null) {
			wastesListTable = createTable(getWasteListTableModel(), 44);
			// Selecting a waste sets selectWaste, or null when there is no selection, and selects
			// the first year row when the waste has years, which fires the year table's listener
			// in turn. updateWastePanel then swaps the right-hand panel for the waste's
			// composition type before inputs, outputs and actions are refreshed.
			wastesListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(!e.getValueIsAdjusting()) {
						if(getWasteListTableModel().getRowCount() > 0 && wastesListTable.getSelectedRow() >= 0) {
							selectWaste = getWasteListTableModel().getList().get(wastesListTable.getSelectedRow());
						}
						else {
							selectWaste = null;
						}
						getMassYearsTable().clearSelection();	
						if(selectWaste!=null)
							if((getWasteYear() != null) && (getWasteYear().size() > 0)){
								getMassYearsTable().setRowSelectionInterval(0, 0);
							}
						updateWastePanel();
						updateInFields();
						updateOutFields();
						updateAction();
						getMassYearsTable().revalidate();
						getMassYearsTable().repaint();
					}
				}
		});
		}
		JComboBox<String> combo = new JComboBox<String>(StoreTO.WASTE_TYPE_NAME);
		DefaultCellEditor editor = new DefaultCellEditor(combo);
		wastesListTable.getColumnModel().getColumn(2).setCellEditor(editor);			
		return wastesListTable;
	}
	
	private WasteListTableModel getWasteListTableModel() {
		if(wasteListTableModel == null) {
			wasteListTableModel = new WasteListTableModel();
		}
		return wasteListTableModel;
	}

	/**
	 * Rows are the selected site's wastes, or none when no site is selected. Column to field map:
	 * number → num, name → name, composition type → ind1 into WASTE_TYPE_NAME, reaction constant k
	 * → K, CH4 fraction F → F, decomposed DDOCm → M, generated CH4 → E; the last two are
	 * read-only.
	 */
	private class WasteListTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_TYPE = 2;
		private static final int COLUMN_K = 3;
		private static final int COLUMN_F = 4;
		private static final int COLUMN_M = 5;
		private static final int COLUMN_ECH4 = 6;		
		private static final int COLUMNS_COUNT = 7;		
		private String[] columnTitles = new String[]{
			"<html>№</html>",
			"<html>Наименование отхода</html>",
			"<html>Состав</html>",
			"<html>Постоянная реакции, (k)</html>",
			"<html>Содержание CH4,<br>доля (F)</html>",
			"<html>DDOCm decomp<sub>T</sub></html>",
			"<html>CH4 образованный, Гг </html>",
		};		
		private String[] columnTips = new String[]{
				"<html>Порядковый номер записи</html>",
				"<html>Наименование отхода</html>",
				"<html>Состав отхода однокомпонентный/много компонентный</html>",
				"<html>Постоянная реакции</html>",
				"<html>Содержание CH4 в образованном на ОРО газе (доля)</html>",
				"<html>Масса органического углерода (DDOCm), разложившшегося до CH<sub>4</sub> в расчетный год Т, Гг (DDOCm decomp<sub>T</sub>)</html>",
				"<html>Масса CH4 образованного при разложении DOC в текущем году</html>",
		};		

		@Override
		public List<DopInfo> getList() {
			return selectORO != null ? selectORO.getChilds() : null;
		}
		
		private final int[] COLUMN_WIDTHS = new int[]{40, -1, 100, 100, 100, 100,100};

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
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list =getList(); 			
			if(list != null && list.size()>rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if(dopInfo!=null){
					switch (columnIndex) {
						case COLUMN_NUM:
							return dopInfo.getNum();
						case COLUMN_NAME:
							return dopInfo.getName();
						case COLUMN_TYPE:
							// ind1 must index into WASTE_TYPE_NAME; a new waste relies on its
							// default ind1 being in range.
							return StoreTO.WASTE_TYPE_NAME[dopInfo.getInd1()];
						case COLUMN_K:
							return dopInfo.getK();
						case COLUMN_F:
							return dopInfo.getF();			
						case COLUMN_M:
							return dopInfo.getM();	
						case COLUMN_ECH4:							
							return dopInfo.getE();	
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
				case COLUMN_NUM:
				case COLUMN_TYPE:
					return Integer.class;
				case COLUMN_NAME:
					return String.class;
				case COLUMN_K:
				case COLUMN_F:
				case COLUMN_M:
				case COLUMN_ECH4:
					return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex){
				case COLUMN_ECH4:
				case COLUMN_M:
					return false;
			}
			return true;
		}

		/**
		 * After writing the edited cell, marks the StoreTO dirty, recalculates and repaints all
		 * four tables, not only this one.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex){
					case COLUMN_NUM:
						dopInfo.setNum((Integer) aValue);
						break;
					case COLUMN_NAME:
						dopInfo.setName((String) aValue);
						break;
					// A matching composition type swaps the right side of the years split at once
					// through updateWastePanel.
					case COLUMN_TYPE:
						for(int i=0;i<StoreTO.WASTE_TYPE_NAME.length;i++){
							if(StoreTO.WASTE_TYPE_NAME[i].equals((String) aValue)){
								dopInfo.setInd1(i);
								updateWastePanel();
								break;
							}
						}	
						break;
					case COLUMN_K:
						dopInfo.setK((Double) aValue);
						break;
					case COLUMN_F:
						dopInfo.setF((Double) aValue);
						break;
					case COLUMN_ECH4:
						dopInfo.setM((Double) aValue);
						break;
				}
			}
			getStoreTO().setDirty();
			calc();
			updateTables();
		}
		
		/**
		 * Accepts the CH4 fraction F only within 0 to 1 inclusive, so 0.5 passes and 1.5 is
		 * rejected; every other column is accepted.
		 */
		public boolean checkValue(int row, int column, Object value) {
			switch (column){
				case COLUMN_F:
					if(!((Double) value>=0 && (Double) value<=1)) return false;
					break;
			}
			return true;
		}
	}	
	
	/**
	 * Appends a waste to the selected site, numbered by StoreTO.getMaxNum(selectORO), with the CH4
	 * fraction F preset to 0.5. It needs selectORO, and updateAction enables it only then.
	 */
	protected Action getAddWasteAction() {
		if(addWasteAction == null) {
			addWasteAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo waste = new DopInfo();
					waste.setNum(getStoreTO().getMaxNum(selectORO));
					waste.setF(0.5);
					selectORO.getChilds().add(waste);
					getWasteListTable().revalidate();
					getWasteListTable().repaint();
					getStoreTO().setDirty();
				}
			};
			addWasteAction.setCaption("Ввод отхода");
		}
		return addWasteAction;
	}
	
	
	/**
	 * Same removal pattern as for sites: after removal the selection stays on the same index, or
	 * steps back one when the last row went. For instance, deleting row 2 of three selects row 1,
	 * and deleting the only row leaves nothing selected, so selectWaste becomes null.
	 */
	protected Action getDelWasteAction() {
		if(delWasteAction == null) {
			delWasteAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getWasteListTable().getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = selectORO.getChilds().get(index);
						if (JOptionPane.showConfirmDialog(StoreTOPanel.this, "Удалить запись ?", "Удаление",
								      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							selectORO.getChilds().remove(dopInfo);
							calc();
							getWasteListTable().clearSelection();
							if (selectORO.getChilds().size() > 0) {
								if (index >= selectORO.getChilds().size()) {
									index--;
								}
								getWasteListTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getWasteListTable().clearSelection();
							}
							getWasteListTable().revalidate();
							updateAction();
						}
					}
				}
			};
			delWasteAction.setEnabled(false);
		}
		return delWasteAction;
	}

	/**
	 * Enabled only with a waste selected. It opens the reaction-constant dialog, then repaints the
	 * waste list so a new k shows in column 3.
	 */
	protected Action getCalcKAction() {
		if(calcKAction == null) {
			calcKAction = new MethodicsBaseAction("calc_k") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if(selectWaste != null) {
						getK();
						getWasteListTable().revalidate();
						getWasteListTable().repaint();
					}
				}
			};
		}
		return calcKAction;
	}
	
	/**
	 * Parents the dialog on the enclosing window, cast to JDialog when that window is a Dialog and
	 * to JFrame otherwise, and hands it the selected waste. The result is read after setVisible
	 * returns. Only when isOk() reports true is the waste's k overwritten, so a cancelled dialog
	 * leaves it unchanged.
	 */
	private void getK() {
		CalcKWindow dlg;
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Dialog) {
			dlg = new CalcKWindow((JDialog) w,selectWaste);
		} else {
			dlg = new CalcKWindow((JFrame) w,selectWaste);
		}
		dlg.setVisible(true);
		if (dlg.isOk()){
			selectWaste.setK(dlg.getK());
		}
	}	
	
	
	/**
	 * Picks the right side of the years split from the selected waste's composition type. ind1 0
	 * gets the single-composition form with name and DOC fields, any other value the
	 * multi-component table; with no waste selected the type defaults to 1, so the component table
	 * shows. It then rebuilds the formula lines and resets component and year selections to their
	 * first rows when rows exist.
	 */
	private void updateWastePanel() {
		int ind = selectWaste!=null?selectWaste.getInd1():1;
		if(ind==0)
			getYearsPanel().setRightComponent(getWasteCompPanel());
		else
			getYearsPanel().setRightComponent(getWastesCompPanel());
		getWasteCompTable().clearSelection();
		if(getWasteCompTable().getRowCount()>0) getWasteCompTable().setRowSelectionInterval(0, 0);
		updateFormulaPanel();
		getMassYearsTable().clearSelection();
		if(getMassYearsTable().getRowCount()>0) getMassYearsTable().setRowSelectionInterval(0, 0);
		getMassYearsTable().revalidate();
		getMassYearsTable().repaint();
	}

	/**
	 * Components of the selected year, or null with no year; addTableRec and the add-component
	 * action call add on it, so they need a year selected.
	 */
	private List<DopInfo> getWasteComp() {
		return selectYear!=null?selectYear.getChilds():null;
	}
	
	/**
	 * Year records of the selected waste, or null with no waste; the mass table model returns this
	 * list.
	 */
	private List<DopInfo> getWasteYear() {
		return selectWaste!=null?selectWaste.getChilds():null;
	}
	
	private void addYearsPanel(JPanel page, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		page.add(getYearsPanel(), c);
	}
	
	/**
	 * Built once with the year table on the left and the component table on the right. Resize
	 * weight 0.9 gives the left side 90% of any extra width, and the divider starts at 70% of the
	 * width.
	 */
	private JSplitPane getYearsPanel() {
		if(wastesSplit==null){
			wastesSplit = new JSplitPane();
			wastesSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);		
			wastesSplit.setLeftComponent(getMassSumYearPanel());
			wastesSplit.setRightComponent(getWastesCompPanel());
			wastesSplit.setResizeWeight(0.9D);
	        wastesSplit.setDividerLocation(0.7D);
		}
		return wastesSplit;
	}
	
	/**
	 * Form for single-composition wastes: a name field with a classifier pick button beside it,
	 * then the DOC content field, then an empty label with weighty 0.3 that pushes them to the
	 * top.
	 */
	private JPanel getWasteCompPanel() {
		if (wasteCompPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			wasteCompPanel = new JPanel(gridBagLayout);							
			gridBagLayout.columnWidths = new int[]{200, 50};
			gridBagLayout.columnWeights = new double[]{0.1, 0.0};
			GridBagConstraints c = getNewBag(0, 0);
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 0;
			c.gridx = 0;
			wasteCompPanel.add(new JLabel("Содержание отхода"), c);
			c.gridy++;
			wasteCompPanel.add(getWasteNameField(), c);
			c.gridx = 1;
			wasteCompPanel.add(getWasteButton(), c);
			c.gridx = 0;
			c.gridy++;
			wasteCompPanel.add(new JLabel("Содержание DOC в отходе, Гг С/Гг отхода"), c);
			c.gridy++;
			wasteCompPanel.add(getWasteConsField(), c);
			c.gridy++;
			c.weighty = 0.3;
			wasteCompPanel.add(new JLabel(""), c);
		}
		return wasteCompPanel;
	}
	private JButton getWasteButton() {
		if(wasteButton==null){
			wasteButton = new JButton(MethodicsResources.getInstance().getIcon("export.gif"));
			wasteButton.setPreferredSize(new Dimension(22, 22));
			wasteButton.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The classifier row supplies NAME and dry-basis DOC_DRY. A cancelled pick
					// leaves the waste as it was.
					Map<String, Object> map = (Map<String, Object>)selectObject(0);
					if (map == null) return;
					selectWaste.setDopName((String)map.get("NAME"));
					selectWaste.setV((Double)map.get("DOC_DRY"));
					updateInFields();
					calc();
				}
			});
		}
		return wasteButton;
	}

	private NumericField getWasteConsField() {
		if(wasteConsField == null) {
			wasteConsField = new NumericField();
			wasteConsField.setHorizontalAlignment(SwingConstants.RIGHT);
			// On the field's action event, writes the number into the selected waste's V, its DOC
			// content, and recalculates; it needs a waste selected.
			wasteConsField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectWaste.setV(wasteConsField.getValue());
					calc();
				}
			});
		}
		return wasteConsField;
	}

	private TextField getWasteNameField() {
		if(wasteNameField == null) {
			wasteNameField = new TextField();
			// On the field's action event, stores the text as the selected waste's dopName, the
			// name the report prints for a single-composition waste.
			wasteNameField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectWaste.setDopName(wasteNameField.getText());
					calc();
				}
			});
		}
		return wasteNameField;
	}
	
	/**
	 * Multi-component view: a toolbar with add, fill and delete, the component table, and
	 * underneath two read-only outputs, the sum of fractions W_x and the weighted DOC.
	 * updateOutFields fills them from the selected year's F and W.
	 */
	private JPanel getWastesCompPanel() {
		if (wastesCompPanel == null) {
			wastesCompPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getAddCompButton());
			dopInfoToolBar.add(getFillCompButton());								
			dopInfoToolBar.add(getToolButton(getDelWasteCompAction(),
							"Удаление",
							4));
			wastesCompPanel.add(createTablePanel("Состав отходов",160,dopInfoToolBar, new JScrollPane(getWasteCompTable())), BorderLayout.CENTER);
			JPanel formulaPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JFormulaLabel sFormula = new JFormulaLabel("\\sum_x(W_x)", getFormulaSize());
			formulaPanel.add(sFormula);
			formulaPanel.add(getSumWField());
			JFormulaLabel wFormula = new JFormulaLabel("DOC = \\sum_x(DOC_x·W_x)", getFormulaSize());
			formulaPanel.add(wFormula);
			formulaPanel.add(getCompDOCField());
			wastesCompPanel.add(formulaPanel, BorderLayout.SOUTH);
		}
		return wastesCompPanel;
	}

	private JMenuButton getAddCompButton() {
		if(addCompButton == null) {
			addCompButton = getAddRecord(1);
			addCompButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			addCompButton.setVerticalTextPosition(SwingConstants.CENTER);
		}
		return addCompButton;
	}
	
	private JMenuButton getFillCompButton() {
		if(fillCompButton == null) {
			fillCompButton = getAddRecord(getFillMenu());
			fillCompButton.setText("Заполнить");
			fillCompButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			fillCompButton.setVerticalTextPosition(SwingConstants.CENTER);
			fillCompButton.setIcon(MethodicsResources.getInstance().getIcon("export.gif"));
		}
		return fillCompButton;
	}

	/**
	 * Two fill sources: averaged compositions from classifier data by zone and year, and a copy of
	 * another year's components of the same waste.
	 */
	private JPopupMenu getFillMenu() {
		if(fillMenu == null) {
			fillMenu = new JPopupMenu();
			fillMenu.add(getAddAverMenu(1));
			fillMenu.add(getAddOtherYear(1));			
		}
		return fillMenu;
	}
	
	private JMenu getAddOtherYear(int i) {
		if(addOtherYearMenu == null) {
			addOtherYearMenu = new JMenu("Заполнить список отходов с другого года");
			// Rebuilt each time the submenu opens, with one item for every year record of the
			// selected waste whose num differs from the selected year's. Choosing one clears the
			// selected year's components and copies name, num, M, W, V and K from each component
			// of every year record with that number into new DopInfo objects, so later edits to
			// the copies leave the source year alone. It needs selectWaste and selectYear.
			addOtherYearMenu.addMenuListener(new MenuListener(){
				@Override
				public void menuSelected(MenuEvent e) {
					List<DopInfo> list = selectWaste.getChilds();
					JMenuItem menuItem;
					addOtherYearMenu.removeAll();
					for (DopInfo year: list) {
						if(selectYear.getNum()!=year.getNum()){
						menuItem = new JMenuItem(year.getNum()+"");
						menuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The item label is the year number itself, parsed back to an int
								// to find the source records.
								int year = Integer.parseInt(((JMenuItem)e.getSource()).getText());
								List<DopInfo> list = selectWaste.getChilds();	
								selectYear.getChilds().clear();
								for (DopInfo item: list) {
									if (item.getNum()==year){
										for (DopInfo waste: item.getChilds()) {
											DopInfo nWaste = new DopInfo();
											nWaste.setName(waste.getName());
											nWaste.setNum(waste.getNum());
											nWaste.setM(waste.getM());
											nWaste.setW(waste.getW());
											nWaste.setV(waste.getV());
											nWaste.setK(waste.getK());
											
 											selectYear.addItem(nWaste);
										}
									}
								}
								calc();
								updateTables();
								}
							});
						addOtherYearMenu.add(menuItem);
						}
					}
				}
				@Override
				public void menuDeselected(MenuEvent e) {} 					
				@Override
				public void menuCanceled(MenuEvent e) {} 					
			});
		}
		return addOtherYearMenu;
	}

	/**
	 * Read-only output fixed at 60 by 20 pixels, showing the weighted DOC written by
	 * updateOutFields.
	 */
	private TextField getCompDOCField() {
		if(compDOCField == null) {
			compDOCField = new TextField();
			compDOCField.setEditable(false);
			compDOCField.setMinimumSize(new Dimension(60, 20));
			compDOCField.setMaximumSize(new Dimension(60, 20));
			compDOCField.setPreferredSize(new Dimension(60, 20));
		}
		return compDOCField;
	}

	/**
	 * Read-only output of the same size, showing the sum of component fractions.
	 */
	private TextField getSumWField() {
		if(sumWField == null) {
			sumWField = new TextField();
			sumWField.setEditable(false);
			sumWField.setMinimumSize(new Dimension(60, 20));
			sumWField.setMaximumSize(new Dimension(60, 20));
			sumWField.setPreferredSize(new Dimension(60, 20));
		}
		return sumWField;
	}

	private JTableExt getWasteCompTable() {
		if(wastesCompTable == null) {
			wastesCompTable = createTable(getWasteCompTableModel(), 44);
		}
		return wastesCompTable;
	}
	
	private WasteCompTableModel getWasteCompTableModel() {
		if(wasteCompTableModel == null) {
			wasteCompTableModel = new WasteCompTableModel();
		}
		return wasteCompTableModel;
	}

	/**
	 * Rows are the selected year's components. Columns map to num, name, fraction W_x (W) and
	 * DOC_x (V); every cell is editable, and checkValue accepts any value.
	 */
	private class WasteCompTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_W = 2;
		private static final int COLUMN_V = 3;
		private static final int COLUMNS_COUNT = 4;
		private String[] columnTitles = new String[]{
				"<html>№</html>",
				"<html>Наименование компонента</html>",
				"<html>Доля компонента,(Wx)</html>",
				"<html>Содержание DOC,<br>Гг С/Гг отхода (DOC<sub>x</sub>)</html>"
		};		
		private String[] columnTips = new String[]{
				"<html>Порядковый номе записи</html>",
				"<html>Наименование компонента</html>",
				"<html>Содержание компонента в общей массе отхода (доля)</html>",
				"<html>Содержание способного к разложению органического углерода Гг C/Гг</html>"
		};		

		@Override
		public List<DopInfo> getList() {
			return getWasteComp();
		}
		private final int[] COLUMN_WIDTHS = new int[]{40, -1, 100,100};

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
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list =getList(); 			
			if(list != null && list.size()>rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if(dopInfo!=null){
					switch (columnIndex) {
						case COLUMN_NUM:
							return dopInfo.getNum();
						case COLUMN_NAME:
							return dopInfo.getName();
						case COLUMN_W:
							return dopInfo.getW();
						case COLUMN_V:
							return dopInfo.getV();			
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
				case COLUMN_NUM:
					return Integer.class;
				case COLUMN_NAME:
					return String.class;
				case COLUMN_W:
				case COLUMN_V:
					return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * After the edit, marks dirty, recalculates and repaints all four tables; calc also
		 * refreshes the sum and weighted DOC fields under this table.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex){
					case COLUMN_NUM:
						dopInfo.setNum((Integer) aValue);
						break;
					case COLUMN_NAME:
						dopInfo.setName((String) aValue);
						break;
					case COLUMN_W:
						dopInfo.setW((Double) aValue);
						break;
					case COLUMN_V:
						dopInfo.setV((Double) aValue);
						break;
				}
			}
			getStoreTO().setDirty();
			calc();
			updateTables();
		}
		
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}	
	
	/**
	 * Nine fixed entries, each built by getMenuItem from a code whose first letter is the zone and
	 * whose text from the third character on is the year.
	 */
	protected JMenu getAddAverMenu(int i) {
		if(addAverMenu == null) {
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
	 * Example: SZ2005 gives zona S and year 2005, so the item reads as the south-zone phrase
	 * followed by за 2005 год. A code starting with none of A, S or N would get only the year
	 * part.
	 */
	private JMenuItem getMenuItem(String zName) {
		JMenuItem 	menuItem = new JMenuItem(getAverAction(zName));
		
		// field code: climate zone letter, then the year from the third character on
		String zona = zName.substring(0,1);
		String year = zName.substring(2);
		String text ="";
		if(zona.equals("A"))
			text = "средней климатической зоне ";
		if(zona.equals("S"))
			text = "южной климатической зоне ";
		if(zona.equals("N"))
			text = "северной климатической зоне ";
		text += "за "+ year+" год";
		menuItem.setText(text);
		return menuItem;
	}

	/**
	 * The handler reads the code from the action's NAME value. For each row of the
	 * averaged-composition data, it takes the carbon-content classifier row at position ID − 1, so
	 * ID 1 maps to the first row. It stores the percentage found under the code's key as CONS and
	 * adds the row through addTableRec mode 3, which divides CONS by 100. Existing components are
	 * kept, so filling twice appends a second set.
	 */
	private Action getAverAction(String zName) {
		MethodicsBaseAction addAverAction = new MethodicsBaseAction(zName) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				String zName = (String) getValue(NAME);
				for(Map<String, Object> iMap:Classifiers.getAvConsTKOData().values()){
					int id = (Integer) iMap.get("ID");
					Map<String, Object> cMap = Classifiers.getCarbonContentData().get(id-1);
					cMap.put("CONS",iMap.get(zName));					
					addTableRec(3, cMap);
				}
				calc();
				updateTables();
			}
		};
		return addAverAction;
	}
	
	/**
	 * Appends an empty component numbered by StoreTO.getMaxNum(selectYear); getWasteComp is null
	 * without a selected year, so one must be selected.
	 */
	protected Action getAddWasteCompAction() {
		if(addWasteCompAction == null) {
			addWasteCompAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo comp = new DopInfo();
					comp.setNum(getStoreTO().getMaxNum(selectYear));
					getWasteComp().add(comp);
					getWasteCompTable().revalidate();
					getWasteCompTable().repaint();
					getStoreTO().setDirty();
				}
			};
			addWasteCompAction.setCaption("Ввод отхода");
		}
		return addWasteCompAction;
	}

	/**
	 * Removes the selected component after confirmation and keeps a row selected at the same
	 * index, or one before it when the last row was removed.
	 */
	protected Action getDelWasteCompAction() {
		if(delWasteCompAction == null) {
			delWasteCompAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getWasteCompTable().getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getWasteComp().get(index);
						if (JOptionPane.showConfirmDialog(StoreTOPanel.this, "Удалить запись ?", "Удаление",
								      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getWasteComp().remove(dopInfo);
							calc();
							if (getWasteComp().size() > 0) {
								if (index >= getWasteComp().size()) {
									index--;
								}
								getWasteCompTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getWasteCompTable().clearSelection();
							}
							getWasteCompTable().revalidate();
						}
					}
				}
			};
			// Starts disabled; updateAction enables it when the component table has a selected
			// row.
			delWasteCompAction.setEnabled(false);
		}
		return delWasteCompAction;
	}
	
	private JComboBox<String> getMassSelect() {
		if(massSelect == null) {
			massSelect = new JComboBox<String>(StoreTO.MASSCH4_NAME);
			// Stores the chosen index as the selected site's mass-accounting mode P, then
			// recalculates and refreshes the year panel. The changed-value guard matters because
			// updateInFields sets the combo's index from P, which can fire this listener again;
			// with equal values it then does nothing. With no site selected the choice is not
			// stored.
			massSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int ind = ((JComboBox<String>)e.getSource()).getSelectedIndex();
					if((selectORO != null) && (selectORO.getP() != ind)) {
						selectORO.setP(ind);
						calc();
						updateWastePanel();
						getMassYearsTable().revalidate();
						getMassYearsTable().repaint();
					}
				}
			});
		}
		return massSelect;
	}
	
	private void addMassSumYearPanel(JPanel page, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		page.add(getMassSumYearPanel(), c);
	}
	
	/**
	 * Built once: a toolbar with add-year and delete, the year table in a titled panel, and the
	 * formula lines below.
	 */
	private JPanel getMassSumYearPanel() {
		if (massSumYearPanel == null) {
			massSumYearPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getToolButton(getAddNewMassYearAction(),
							"Ввод",
							4));					
			dopInfoToolBar.add(getToolButton(getDelMassYearAction(),
							"Удаление",
							4));
			massSumYearPanel.add(createTablePanel("Массы нестойкого органического углерода (DOC)",200,dopInfoToolBar, new JScrollPane(getMassYearsTable())), BorderLayout.CENTER);
			massSumYearPanel.add(getYearFormulaPanel(), BorderLayout.SOUTH);
		}
		return massSumYearPanel;
	}
	 
	/**
	 * Starts with two empty labels; updateFormulaPanel replaces them with the lines for the
	 * selected site's mode.
	 */
	private JPanel getYearFormulaPanel() {
		if (yearFormulaPanel == null) {
			yearFormulaPanel = new JPanel(new GridLayout(3, 1));
			JFormulaLabel f1Formula = new JFormulaLabel("", getFormulaSize());
			JFormulaLabel f2Formula = new JFormulaLabel("", getFormulaSize());
			yearFormulaPanel.add(f1Formula);
			yearFormulaPanel.add(f2Formula);
		}
		return yearFormulaPanel;
	}
	
	/**
	 * Replaces every formula line. The first gives DDOCm_T from mass, DOC_T, DOC_f and MCF; mode 0
	 * then adds the accumulation formulas, and any other mode the decay-from-initial-mass
	 * formulas. With no site selected the panel is left empty.
	 */
	private void updateFormulaPanel() {
		for(Component comp : getYearFormulaPanel().getComponents()) {
			getYearFormulaPanel().remove(comp);
		}
		JFormulaLabel f1Formula = new JFormulaLabel("DDOCm_T=W_T·DOC_T·DOC_f·MCF_T", getFormulaSize());
		JFormulaLabel f2Formula;
		JFormulaLabel f3Formula;
		if(selectORO!=null){
			if(selectORO.getP()==0){
				f3Formula = new JFormulaLabel("DDOC\\text{m decomp}_T=DDOCma_{T-1}·(1-e^{-k})", getFormulaSize());
				f2Formula = new JFormulaLabel("DDOCma_T=DDOCmd_T+(DDOCma_{T-1}·e^k)", getFormulaSize());
			}
			else{
				f3Formula = new JFormulaLabel("DDOC\\text{m decomp}_T=DDOCm_0·[e^{-k(t-1)}-e^{-kt}])", getFormulaSize());
				f2Formula = new JFormulaLabel("DDOCma_T=DDOCm_0·e^{-kt})", getFormulaSize());
			}
			yearFormulaPanel.add(f1Formula);
			yearFormulaPanel.add(f2Formula);
			yearFormulaPanel.add(f3Formula);
		}
	}		
	
	private JTableExt getMassYearsTable() {
		if(massYearTable == null) {
			massYearTable = createTable(getMassYearsTableModel(), 44, false);
			// Selecting a year sets selectYear, or null without a selection, and selects the first
			// component row when the year has components. It then refreshes inputs, outputs and
			// action states.
			massYearTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(!e.getValueIsAdjusting()) {
						if(getMassYearsTableModel().getRowCount() > 0 && massYearTable.getSelectedRow() >= 0) {
							selectYear = getMassYearsTableModel().getList().get(massYearTable.getSelectedRow());
						}
						else {
							selectYear = null;
						}
						getWasteCompTable().clearSelection();
						if(selectYear != null)
							if((getWasteComp() != null) && (getWasteComp().size() > 0)){
								getWasteCompTable().setRowSelectionInterval(0, 0);
							}
						updateInFields();
						updateOutFields();
						updateAction();
						getWasteCompTable().revalidate();
						getWasteCompTable().repaint();
					}
				}
			});	
		}
		return massYearTable;
	}
	

	private MassYearTableModel getMassYearsTableModel() {
		if(massYearTableModel == null) {
			massYearTableModel = new MassYearTableModel();
		}
		return massYearTableModel;
	}

	/**
	 * Rows are the selected waste's year records. Column to field map: year → num, mass W_T → M,
	 * DOC_T → W, DOC_F → K, DDOCm_T → V, then the accumulated or remaining mass → T1 and
	 * decomposed mass → T2; the last three are read-only.
	 */
	private class MassYearTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_YEAR = 0;
		private static final int COLUMN_MASS = 1;
		private static final int COLUMN_CONS = 2;
		private static final int COLUMN_PART = 3;
		private static final int COLUMN_DOC = 4;
		private static final int COLUMN_MSTORE = 5;
		private static final int COLUMN_MREAK = 6;
		private static final int COLUMNS_COUNT = 7;
		private String[] columnTitles = new String[]{
				"<html>Год</html>",
				"<html>Масса отхода,<br>Гг (W<sub>T</sub>)</html>",
				"<html>Содержание DOC,<br>Гг С/Гг отхода (DOC<sub>T</sub>)</html>",
				"<html>Доля DOC, способ- ного к реакции,(DOC<sub>F</sub>)</html>",	
				"<html>DDOCm<sub>T</sub></html>",				
				"<html>DDOCma<sub>T</sub></html>",
				"<html>DDOCm decomp<sub>T</sub></html>"
		};		
		private String[] columnTips = new String[]{
				"<html>Год поступления отхода</html>",
				"<html>Масса поступившего отхода в году</html>",
				"<html>Содержание способного к разложению органического углерода Гг C/Гг</html>",
				"<html>Доля DOC, способного к реакции</html>",
				"<html>Масса DOC содержащегося в захороненом отходе отходе</html>",
				"<html>Масса DOC накопленная за предыдущие годы</html>",
				"<html>Масса DOC разложившегося в текущем году</html>"
		};		

		@Override
		public List<DopInfo> getList() {
			return getWasteYear();
		}
		private final int[] COLUMN_WIDTHS = new int[]{40, 120, 150, 120, 90,90,100};

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		/**
		 * Rewrites column 5's tip on every call to match the selected site's mode. Any mode other
		 * than 0 describes it as the DOC remaining at time t, and mode 0, or no site, as the mass
		 * accumulated over earlier years.
		 */
		@Override
		public String[] getColumnTips() {
			if((selectORO != null) && (selectORO.getP() != 0)){
				columnTips[5] =  "<html>Масса способного к разложению DOC, который останется ко времени t на ОРО</html>";
			}
			else{
				columnTips[5] = "<html>Масса DOC накопленная за предыдущие годы</html>";				
			}
			return columnTips;
		}
		
		public String[] getColumnTitles() {
			return columnTitles;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list =getList(); 
			if(list != null && list.size()>rowIndex) {
				DopInfo dopInfo = list.get(rowIndex);
				if(dopInfo!=null){
					switch (columnIndex) {
						case COLUMN_YEAR:
							return dopInfo.getNum();
						case COLUMN_MASS:
							return dopInfo.getM();
						case COLUMN_CONS:
							return dopInfo.getW();
						case COLUMN_PART:
							return dopInfo.getK();
						case COLUMN_DOC:
							return dopInfo.getV();
						case COLUMN_MSTORE:
							return dopInfo.getT1();
						case COLUMN_MREAK:
							return dopInfo.getT2();
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
				case COLUMN_YEAR:
					return Integer.class;
				case COLUMN_MASS:
				case COLUMN_CONS:
				case COLUMN_PART:
				case COLUMN_DOC:
				case COLUMN_MSTORE:
				case COLUMN_MREAK:
					return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex){
				case COLUMN_DOC:
				case COLUMN_MSTORE:
				case COLUMN_MREAK:
					return false;
			}
			return true;
		}

		/**
		 * DOC_T and DOC_F must lie within 0 to 1 inclusive, so 0.6 passes and 60 is rejected; year
		 * and mass take any value.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			switch (column){
				case COLUMN_CONS:
				case COLUMN_PART:
					if(!((Double) value>=0 && (Double) value<=1)) return false;
					break;
			}
			return true;
		}

		/**
		 * After writing, marks dirty and recalculates, which refreshes the computed DDOCm columns
		 * of this row and of later years.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex){
					case COLUMN_YEAR:
						dopInfo.setNum((Integer) aValue);
						break;
					case COLUMN_MASS:
						dopInfo.setM((Double) aValue);
						break;
					case COLUMN_CONS:
						dopInfo.setW((Double) aValue);
						break;
					case COLUMN_PART:
						dopInfo.setK((Double) aValue);
						break;
					case COLUMN_DOC:
						dopInfo.setV((Double) aValue);
						break;
					case COLUMN_MSTORE:
						dopInfo.setT1((Double) aValue);
						break;
					case COLUMN_MREAK:
						dopInfo.setT2((Double) aValue);
						break;
				}
			}
			getStoreTO().setDirty();
			calc();
			getMassYearsTable().repaint();
		}
	}	
	
	/**
	 * Creating the year record is left to StoreTO.addNewYearRecord for the selected waste;
	 * updateAction enables this only with a waste selected.
	 */
	protected Action getAddNewMassYearAction() {
		if(addNewYearAction == null) {
			addNewYearAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					getStoreTO().addNewYearRecord(selectWaste);
					getMassYearsTable().revalidate();
					getMassYearsTable().repaint();
					getStoreTO().setDirty();
				}
			};
			addNewYearAction.setCaption("Ввод нового года");
		}
		return addNewYearAction;
	}
	
	
	/**
	 * Same removal pattern as for wastes; with three years and the last one deleted, the selection
	 * moves to the new last row, index 1.
	 */
	protected Action getDelMassYearAction() {
		if(delMassYearAction == null) {
			delMassYearAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getMassYearsTable().getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo = getWasteYear().get(index);
						if (JOptionPane.showConfirmDialog(StoreTOPanel.this, "Удалить запись ?", "Удаление",
								      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getWasteYear().remove(dopInfo);
							calc();
							getMassYearsTable().revalidate();
							getMassYearsTable().clearSelection();
							if (getWasteYear().size() > 0) {
								if (index >= getWasteYear().size()) {
									index--;
								}
								getMassYearsTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getMassYearsTable().clearSelection();
							}
							getMassYearsTable().revalidate();
							updateAction();
						}
					}
				}
			};
			delMassYearAction.setEnabled(false);
		}
		return delMassYearAction;
	}

	
	private NumericField getMassDOC0Field() {
		if(massDOC0Field == null) {
			massDOC0Field = new NumericField();
			massDOC0Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massDOC0Field.addActionListener(new ActionListener() {
				// Writes the selected year's V only when a year is selected, but recalculates
				// either way; updateInFields fills the field from V only in mode 1.
				public void actionPerformed(ActionEvent e) {
					if(selectYear != null)
						selectYear.setV(massDOC0Field.getValue());
					calc();
				}
			});
		}
		return massDOC0Field;
	}
	
	private NumericField getMassDOCField() {
		if(massDOCField == null) {
			massDOCField = new NumericField();
			massDOCField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return massDOCField;
	}
	
	/**
	 * Read-only; updateOutFields fills it from the selected year's T1 in mode 1, next to the DDOCm
	 * field (M) and the T2 field.
	 */
	private NumericField getMassDOCtField() {
		if(massDOCtField == null) {
			massDOCtField = new NumericField();
			massDOCtField.setHorizontalAlignment(SwingConstants.RIGHT);
			massDOCtField.setEditable(false);
		}
		return massDOCtField;
	}
	
	private NumericField getMassDOCaField() {
		if(massDOCaField == null) {
			massDOCaField = new NumericField();
			massDOCaField.setHorizontalAlignment(SwingConstants.RIGHT);
			massDOCaField.setEditable(false);
		}
		return massDOCaField;
	}
	
	/**
	 * Fills a zero StoreTO year from the task parameters before the base calculation, so a
	 * calculation with no year yet takes the task's year. Afterwards it pushes results into the
	 * output fields and repaints all four tables.
	 */
	@Override
	protected void calc() {
		if(getStoreTO().getYear() == 0) {
			getStoreTO().setYear(getTaskParams().getYear());
		}
		super.calc();
		updateOutFields();
		updateTables();
	}
	
	/**
	 * Ignores mode and always opens the carbon-content classifier; the waste pick button reads
	 * NAME and DOC_DRY from the map it returns.
	 */
	@Override
	protected Object selectObject(int mode) {
		return selectClassifierObject(Classifiers.getCarbonContentClassifierView());
	}	
	@Override
	public void setCalcMode(int calcMode) {
	}
	
	/**
	 * Appends a new component to the selected year, which must be set because the list is added to
	 * directly. It is numbered one above the highest num found in the list, the just-added record
	 * included. For modes 0 and 1 a classifier map supplies ID, NAME, DOC_RAW into W and DOC_DRY
	 * into V. Mode 3 instead puts CONS / 100 into W and DOC_RAW into M; for example CONS 25.0
	 * becomes W 0.25. Any other mode or a non-map object gives a blank row with record type 2.
	 */
	@Override
	protected void addTableRec(int tableMode, Object object) {
		JTableExt table = getWasteCompTable();
		List<DopInfo> list = getWasteComp();
		DopInfo info=new DopInfo();
		list.add(info);
 		int num =0;
 		for(DopInfo rec:list){
 			if(rec.getNum()>num) num = rec.getNum();
 		}
		info.setNum(num+1);
		if ((object != null) && object instanceof Map) {
			if ((tableMode == 0) || (tableMode == 1)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object;
				info.setRecordType(0);
				info.setIndex((Integer) map .get("ID"));
				info.setName((String) map.get("NAME"));
				info.setW((Double) map.get("DOC_RAW"));
				info.setV((Double) map.get("DOC_DRY"));
			}
			else if ((tableMode == 3)){
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object;
				info.setRecordType(0);
				info.setIndex((Integer) map .get("ID"));
				info.setName((String) map.get("NAME"));
				// CONS is given in percent
				info.setW((Double) map.get("CONS")/100);
				info.setM((Double) map.get("DOC_RAW"));
				info.setV((Double) map.get("DOC_DRY"));
			}
			else{
				info.setRecordType(2);
			}
		} else {
			info.setRecordType(2);
		}
		// Repaints the table before calc so the new row shows, then recalculates so sums and
		// weighted DOC include it.
		table.revalidate();
		table.repaint();
		calc();
	}


	/**
	 * Input fields are refreshed from the current selections; output fields are refreshed by calc
	 * instead.
	 */
	@Override
	protected void updateFields() {
		updateInFields();
	}	
	
	/**
	 * Syncs the inputs from the selection. The combo gets the site's mode, or 0 with no site. The
	 * initial-mass field is filled from the year's V only in mode 1, and the single-composition
	 * fields from the waste's dopName and V. Those V values must be non-null, since toString is
	 * called on them.
	 */
	private void updateInFields() {
		if(getStoreTO() != null) {
			getMassSelect().setSelectedIndex(selectORO!=null?selectORO.getP():0);
			if(selectORO!=null){
				if(selectORO.getP()==1)
					if(selectYear!=null)
						getMassDOC0Field().setText(selectYear.getV().toString());	
				if(selectWaste!=null){
					getWasteNameField().setText(selectWaste.getDopName());
					getWasteConsField().setText(selectWaste.getV().toString());	
				}
			}
		}
	}

	
	/**
	 * In mode 1 with a year selected, fills the DDOCm, remaining and decomposed fields from M, T1
	 * and T2. In any mode with a year, the weighted DOC field gets W and the fraction sum gets F.
	 * Nothing is written without a site.
	 */
	private void updateOutFields(){
		if(selectORO!=null){
			if(selectORO.getP()==1){
				if(selectYear!=null){
					getMassDOCField().setText(selectYear.getM().toString());		
					getMassDOCtField().setText(selectYear.getT1().toString());
					getMassDOCaField().setText(selectYear.getT2().toString());			
				}
			}
			if(selectYear!=null){
				getCompDOCField().setText(selectYear.getW().toString());
				getSumWField().setText(selectYear.getF().toString());
			}
		}		
	}
	
	/**
	 * Used after edits and fills so every table picks up recalculated cells, not only the one that
	 * was edited.
	 */
	private void updateTables(){
		getOROTable().revalidate();
		getOROTable().repaint();
		getWasteListTable().revalidate();
		getWasteListTable().repaint();
		getMassYearsTable().revalidate();
		getMassYearsTable().repaint();
		getWasteCompTable().revalidate();
		getWasteCompTable().repaint();
	}

	
	/**
	 * Each action follows the selection one level up: site actions and add-waste need selectORO,
	 * year actions need selectWaste, and component and pick actions need selectYear. The delete
	 * actions instead need a selected row in their own table.
	 */
	@Override
	protected void updateAction() {
		getDelOROAction().setEnabled(selectORO != null);
		getAddWasteAction().setEnabled(selectORO != null);
		getDelWasteAction().setEnabled(getWasteListTable().getSelectedRow() > -1);
		getAddNewMassYearAction().setEnabled(selectWaste != null);
		getDelMassYearAction().setEnabled(getMassYearsTable().getSelectedRow() > -1);
		getAddCompButton().setEnabled(selectYear != null);
		getFillCompButton().setEnabled(selectYear != null);
		getDelWasteCompAction().setEnabled(getWasteCompTable().getSelectedRow() > -1);
		getWasteButton().setEnabled(selectYear != null);
		getCalcKAction().setEnabled(selectWaste != null);
		}	

	
	/**
	 * Builds the report rows by walking sites, wastes, years and components. Each level's number
	 * extends its parent's: site i, waste i.j, year i.j.k, component i.j.k.l.
	 */
	@Override
	protected List<PrintStr> formCalcPage() {
		int oroInd=1;
		List<PrintStr>resultDoc = new ArrayList<PrintStr>();
		reportTitle = "Расчет выбросов от разложения твердых бытовых отходов";
		for(DopInfo oro:getStoreTO().getOROList()){
			resultDoc.add(new PrintStr(oroInd,"Объект размещения отходов ", oro.getName(), "\\~", "\\~"));
			resultDoc.add(new PrintStr(oroInd,"Тип объекта размещения отходов ", StoreTO.TYPE_NAME[oro.getInd1()], "\\~", "\\~"));
			resultDoc.add(new PrintStr(oroInd,"Рекуперация CH4 на объекте в текущем году ", "R<sub>j</sub>", "Гг", oro.getW().toString()));
			resultDoc.add(new PrintStr(oroInd,"Коэффциет окисления "+oro.getName(), "OX<sub>j</sub>", "доля", oro.getV().toString()));
			resultDoc.add(new PrintStr(oroInd,"Поправочный коэффициент СН4 для анаэробного разложения в текущем году", "MCF", "доля", oro.getM().toString()));
			
			// Numbers restart at 1 for each site; after the loop wasteInd is one past the last
			// waste, which the site total line reuses.
			int wasteInd=1;
			resultDoc.add(new PrintStr(oroInd,"<b>Расчеты для размещаемых отходов</b>", "\\~", "\\~", "\\~"));
			for(DopInfo waste:oro.getChilds()){
				resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"Расчет выбросов от "+waste.getName(), "\\~", "\\~", "\\~"));
				resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"Доля СН<sub>4</sub>, по объему, в образованном на ОРО",  "F", "доля", waste.getF().toString()));
				
				// Composition type 0 prints one composition block at the waste level; type 1
				// prints the components per year below. Any other value prints neither.
				if(waste.getInd1()==0){
					resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"<b>Состав отхода</b> ", "\\~", "\\~", "\\~"));
					resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"Наименование",  waste.getDopName(), "\\~", "\\~"));
					resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"Доля способного к разложению органического углерода в отходах, размещаемых в год Т",  "DOC<sub>Т</sub>",  "доля", waste.getV().toString()));
				}
				
				resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"<b>Определение массы разлагающегося нестойкого органического углерода по годам</b>", "\\~", "\\~", "\\~"));
				int yearInd=1;
				for(DopInfo year:waste.getChilds()){
					resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Данные о поступлении и виде отхода за "+year.getNum()+" год", "\\~", "\\~", "\\~"));
					if(waste.getInd1()==1){
						resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"<b>Состав отхода<b>", "\\~", "\\~", "\\~"));
						int compInd=1;
						for(DopInfo comp:year.getChilds()){
							resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd+"."+compInd,"Вид отхода", "\\~", "\\~", comp.getName()));
							resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd+"."+compInd,"Доля способного к разложению органического углерода в виде отхода", "DOC<sub>x</sub>", "Гг С/Гг отхода", comp.getV().toString()));
							resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd+"."+compInd,"Доля вида отход  в категории отходов", "W<sub>x</sub>", "доля", comp.getW().toString()));				
							compInd++;
						}
						resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Доля способного к разложению органического углерода", "DOC<sub>T</sub>", "Гг С/Гг отхода", year.getW().toString()));					
					}
						resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Масса захороненных в год Т на ОРО отходов", "W<sub>T</sub>", "Гг", year.getM().toString()));	
						resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Доля органического углерода, способного к разложению", "DOC<sub>F</sub>", "доля", year.getK().toString()));
						resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Масса разложимого DOC в отходах, размещенных на ОРО в "+year.getNum(), "DDOCmd<sub>T</sub>", "Гг", year.getV().toString()));
						
						// Mode 0 reports T1 as the accumulated mass; any other mode reports T1 as
						// the remaining mass and T2 as the decomposed mass for that year.
						if(oro.getP()==0){
							resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Доля органического углерода, накопленная к "+year.getNum(), "DDOCma<sub>T</sub>", "Гг", year.getT1().toString()));
						}
						else{
							resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Масса способного к разложению органического углерода, который останется к текущему году на ОРО", "DDOCmt", "Гг", year.getT1().toString()));
							resultDoc.add(new PrintStr(oroInd+"."+wasteInd+"."+yearInd,"Масса органического углерода (DDOCm), размещенного в "+year.getNum()+" году разложившегося в текущем году", "DDOCm decomp<sub>T</sub>", "Гг", year.getT2().toString()));
						}
					yearInd++;
				}
				resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"Масса органического углерода (DDOCm), разложившегося в текущем году", "DDOCm decomp<sub>T</sub>", "Гг", waste.getM().toString()));
				resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"Количество СН<sub>4</sub>, образованного в год, учитываемом в кадастре", "CH<sub>4</sub>образо- ванный", "Гг", waste.getE().toString()));					
				wasteInd++;
			}
			// Numbered past the last waste; for a site 1 with two wastes this line is 1.3.
			resultDoc.add(new PrintStr(oroInd+"."+wasteInd,"СН<sub>4</sub>, выброшенный в атмосферу от ОРО", "Выбросы CH<sub>4</sub>", "Гг", oro.getE().toString()));					
			oroInd++;	
		}
		// oroInd is one past the last site here, so with two sites the grand total is numbered 3.
		resultDoc.add(new PrintStr(oroInd,"Суммарный выброс СН<sub>4</sub> со всех ОРО", "Выброс CH<sub>4</sub>", "Гг", getStoreTO().getECH4().toString()));					
		return resultDoc;
	}
}
