package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceId;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.dao.EmissionSourceIdDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Edits the groups that link one emission source across inventory years. idList is the single
 * backing list for the upper table, and the lower table shows the sources of currentEsId.
 */
public class EmissionSourceIdPanel extends TaskPanel {
	
	private static final long serialVersionUID = -7376547084733410812L;
	
	//views
	private JScrollPane infoScrollPane;
	private JSortedTable infoTable;
	private InfoTableModel infoModel;
	
	private JSortedTable idTable;
	private IdTableModel idModel;
    
	private JPanel infoPanel;
    
    //controllers
    private List<EmissionSourceId> idList;
    
    private EmissionSourceIdDAO esIdDAO;
    
    private EmissionSourceId currentEsId;
    
    private String nuCode;
    private long id;
    private int mode;
    
    //views
	private JSplitPane splitPane;
	
	
	private JScrollPane idScrollPane;
	private ToolBar toolBar;
	private JButton fillButton;
	private Map<Long, EmissionSourceId> map;
	private JPanel mainPanel;
	private JButton selectButton;
	
	/**
	 * id only seeds the field. It is overwritten whenever a row is selected in the upper table.
	 */
	public EmissionSourceIdPanel(TaskView taskView, String nuCode, long id) {
        super(taskView);
        this.nuCode = nuCode;
        this.id = id;
        initialize();
	}
	
	public EmissionSourceIdPanel(TaskView taskView, String nuCode) {
        super(taskView);
        this.nuCode = nuCode;
        initialize();
	}
	
	private static final int BYID = 0;
	private static final int BYDATE = 1;
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setLayout(new BorderLayout());
        add(getToolBar(), BorderLayout.NORTH);
        add(getMainPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel(new BorderLayout());
	        mainPanel.add(getInfoPanel(), BorderLayout.NORTH);
	        // This must run before getSplitPane builds the tables, because it replaces idList and
	        // picks the first group. If the DAO fails, idList stays null until getIdList creates
	        // an empty list.
	        updateEsId(nuCode);
	        mainPanel.add(getSplitPane(), BorderLayout.CENTER);
		}
		return mainPanel;
	}
	
	/**
	 * This method initializes toolBar	
	 * 	
	 * @return weldalin.common.view.ToolBar	
	 */
	private ToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
			toolBar.setFloatable(false);
			toolBar.add(getSaveAction());
			toolBar.addSeparator();
			toolBar.add(getSelectButton());
			toolBar.add(getFillButton());
		}
		return toolBar;
	}
	

	
	@Override
	public boolean save() {
		// This saves the whole idList in one call; a failure is shown and nothing is saved.
		try {
			getEmissionSourceIdDAO().update(idList);
		} catch (DaoException e) {
			getTaskView().getTaskShell().showError(e);
			return false;
		}
		return true;
	}


	/**
	 * This method initializes selectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSelectButton() {
		if (selectButton == null) {
			selectButton = new JButton();
			selectButton.setText("Выбор");
			selectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					fillESList();
				}
			});
		}
		return selectButton;
	}
	
	private JButton getFillButton() {
		if (fillButton == null) {
			fillButton = new JButton();
			fillButton.setText("Заполнить");
			fillButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					fillESList();
				}
			});
		}
		return fillButton;
	}
	
	private InventoryController getInventoryController() {
		return (InventoryController)getTaskView().getController();
	}

	/**
	 * Rebuilds every group from the stored links plus the sources of each inventory year. A DAO
	 * failure while loading the stored groups is only printed, and matching then continues with an
	 * empty map.
	 */
	private void fillESList() {
		// загружаем карту
		TaskParams tp = getTaskView().getTaskParams();
		map = new HashMap<Long, EmissionSourceId>();
		List<EmissionSource> esList = new ArrayList<EmissionSource>();
		try {
			// This local list shadows the idList field, so the field is untouched until the refill
			// at the end.
			List<EmissionSourceId> idList = getEmissionSourceIdDAO().getList(tp.getNuCode());
			for(EmissionSourceId ssId:idList){
				map.put(ssId.getId(), ssId);
				esList.addAll(ssId.getESList());
			}
		} catch (DaoException e1) {
			e1.printStackTrace();
		}
		try {
			int[] years = getInventoryController().getYears(tp.getNuCode(), tp.getRegionCodes(), false);
			// для каждого года выгружаем по ключу год/нудс/регион
			for(int year:years){
				Inventory inv = getInventoryController().getInventoryWithNorm(year, -1, tp.getNuCode(), tp.getRegionCode());
				// для каждого источника выброса
				List<EmissionSource> cesList = new ArrayList<EmissionSource>();
				// Each year works on a copy. A stored source is removed from the copy once it has
				// been matched, so two sources of the same year cannot both claim one group.
				cesList.addAll(esList);  // далее из списка удаляется найденный источник что разрешает проблемы с дублированием кода источника в карте
				for(EmissionSource es:inv.getSources()){
					// A linkId of 0 means the source is not yet linked. Sources that already have
					// a link are only put into the map when their group is missing.
					if(es.getLinkId()==0){ // если не определена код es.getLinkId() обнаруживается
						// выбираем es с наибольшим совпадением сцеплений
						int lev = 0;
						for(EmissionSource ss:cesList){
							// один и тот же тип источника
							if(ss.getKind()!=es.getKind()) continue;
							// имеет значение совпадение:
							// ? номера
							// ? наименования
							// ? номера и наименования цеха и участка
							int cLev = 0;
							// The score is 5 for the same number and 4 for the same name. Only 9
							// (both match) can short-circuit on an equal workshop and work area;
							// otherwise the highest score wins, e.g. name only gives 4 and beats
							// nothing below it.
							if(ss.getNumber()==es.getNumber()) cLev += 5;
							if(ss.getName().equals(es.getName())) cLev += 4;
							// дополнительные сведения: номер цеха и номер участка
							if(cLev==9 && ss.getWorkarea()!=null && es.getWorkarea()!=null && ss.getWorkarea().getNumber()==es.getWorkarea().getNumber() &&
									ss.getWorkshop()!=null && es.getWorkshop()!=null && ss.getWorkshop().getNumber()==es.getWorkshop().getNumber()){
								// найден еще один источник с точно таким же номером, наименованием, номером цеха и номером участка
								// не факт, что номер es.getLinkId() будет правильным
								es.setLinkId(ss.getLinkId());
								lev = cLev;
								break;
							}
							// A strict comparison keeps the first candidate among equal scores.
							if(cLev>lev){
								lev = cLev;
								es.setLinkId(ss.getLinkId());
							}
						}
						EmissionSourceId esId = null;
						// With a score of 0, linkId stays 0 and no group is looked up.
						if(lev>0) esId =  map.get(es.getLinkId());
						if(esId!=null) {
							// удаляем из списка источник, связанный с esId
							for(EmissionSource ss:cesList){
								if(ss.getLinkId()==esId.getId()){
									cesList.remove(ss);
									break;
								}
							}
						}
						// A new group is created when nothing matched, or when the matched linkId
						// has no group in the map. The new group is named after the source.
						if(lev==0 || esId==null){
							// сцеплений нет, создаем сцепление
							esId = new EmissionSourceId(nuCode, 0);
							map.put(esId.getId(), esId);
							esId.setDescriptor(es.getName());
							es.setLinkId(esId.getId());
						}
						esId.getESList().add(es); 
						// Sources linked this year become candidates for later years, so a chain
						// can form across years.
						esList.add(es);
					}else{ // если определена - обнаруживаем в карте ключ и добавляем (если нет) в группу
						if(!map.containsKey(es.getLinkId())){
							EmissionSourceId esId = new EmissionSourceId(nuCode, es.getLinkId());
							map.put(esId.getId(), esId);
							esId.getESList().add(es);
							// The map is keyed by the group's id, so this line keeps the source
							// pointing at whatever id the group reports.
							es.setLinkId(esId.getId());
						}
					}
				}
			}
			
			// все загружаем из карты в список
			this.idList.clear();
			this.idList.addAll(map.values());
			getIdTable().revalidate();
			getIdTable().repaint();
            // Saving is enabled only after a successful rebuild.
            getSaveAction().setEnabled(true);
			
		} catch (DaoException e) {
			getTaskView().getTaskShell().showError(e);
		}
	}
	
    
	/**
	 * This method initializes splitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerLocation(0.5);
			splitPane.setTopComponent(getEmissionSourceIdTable());
			splitPane.setBottomComponent(getEmissionSourceInfoTable());
		}
		return splitPane;
	}

	/**
	 * This method initializes infoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	protected JPanel getInfoPanel() {
		if (infoPanel == null) {
			// 14 is passed to createInfoPanel as given.
			infoPanel = createInfoPanel(14);
		}
		return infoPanel;
	}
	
	/**
	 * This method initializes infoScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getEmissionSourceInfoTable() {
		if (infoScrollPane == null) {
			infoScrollPane = new JScrollPane(getInfoTable());
		}
		return infoScrollPane;
	}
	
	/**
	 * This method initializes infoTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getInfoTable() {
		if (infoTable == null) {
			infoTable = new JSortedTable(getInfoModel());
			infoTable.setColumnToolTips(COLUMN_INFO_HITS);
		}
		return infoTable;
	}
	
	/**
	 * This method initializes infoModel	
	 * 	
	 * @return javax.swing.table.TableModel	
	 */
	private TableModel getInfoModel() {
		if (infoModel == null) {
			infoModel = new InfoTableModel();
		}
		return infoModel;
	}
	
	
	/**
	 * This method initializes idScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getEmissionSourceIdTable() {
		if (idScrollPane == null) {
			idScrollPane = new JScrollPane(getIdTable());
		}
		return idScrollPane;
	}
	
	/**
	 * This method initializes idTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getIdTable() {
		if (idTable == null) {
			idTable = new JSortedTable(getIDModel());
			idTable.setColumnToolTips(COLUMN_ID_HITS);
			idTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// no row is selected after the selection is cleared
					if (!e.getValueIsAdjusting() && getIdTable().getSelectedRow() >= 0) {
						// This uses the view row directly as the list index. It matches the model
						// row only while the table is unsorted.
						currentEsId = getIdList().get(getIdTable().getSelectedRow());
						id = currentEsId.getId();
						System.out.println(" id = "+id+"  currentEsId.esList="+currentEsId.getESList().size());
						
						getInfoTable().revalidate();
						getInfoTable().repaint();
					}
				}
			});
		}
		return idTable;
	}
	
    private EmissionSourceId getCurrentEsId() {
		return currentEsId;
	}

	/**
	 * This method initializes idModel	
	 * 	
	 * @return javax.swing.table.TableModel	
	 */
	private TableModel getIDModel() {
		if (idModel == null) {
			idModel = new IdTableModel();
		}
		return idModel;
	}
	
	private List<EmissionSourceId> getIdList() {
		if (idList == null) {
			idList = new ArrayList<EmissionSourceId>();
		}
		return idList;
	}

	private void updateEsId(String nuCode) {
		try {
			idList = getEmissionSourceIdDAO().getList(nuCode);
			if (idList.size() > 0) {
				currentEsId = getIdList().get(0);
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	private EmissionSourceIdDAO getEmissionSourceIdDAO() {
		if (esIdDAO == null) {
			esIdDAO = new EmissionSourceIdDAO();
		}
		return esIdDAO;
	}

	/**
	 * Table model for the emission source ids
	 * Shows the id descriptors
	 */
	private class IdTableModel extends AbstractSortedModel<EmissionSourceId> {
		
	    public static final int COLUMN_DESCRIPTOR = 0;
		public static final int COLUMNS_COUNT = 1;
		
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows come straight from getIdList, so the row count and the values follow the same
			// list.
			EmissionSourceId esId = getIdList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_DESCRIPTOR:
			    return esId.getDescriptor();
			}
			// Any column other than 0 shows an empty string.
			return "";
		}
	
		@Override
		public List<EmissionSourceId> getList() {
			return getIdList(); 
		}
		
		public String getColumnName(int column) {
			return COLUMN_ID_NAMES[column];
		}		
	}
	
	private static final String[] COLUMN_ID_NAMES = {"Описание"};
	private static final String[] COLUMN_ID_HITS = {"Описание"};
	
	/**
	 * Table model for the emission sources of the current id
	 * Shows the sources by columns
	 */
	private class InfoTableModel extends AbstractSortedModel<EmissionSource> {
		
		public static final int COLUMN_YEAR = 0;
		public static final int COLUMN_NIZ = 1;
	    public static final int COLUMN_DESCRIPTOR = 2;
	    public static final int COLUMN_KIND = 3;
		public static final int COLUMNS_COUNT = 4;
		
		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// This needs currentEsId to be set, that is, a loaded list with at least one group, or
			// a row selected.
			EmissionSource es = getCurrentEsId().getESList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_YEAR:
				// Year 0 is shown as the project year rather than as a number.
				if(es.getYear()==0)
					return "Проектный";
				return es.getYear();
			case COLUMN_NIZ:
			    return es.getNumber();
			case COLUMN_DESCRIPTOR:
			    return es.getName();
			case COLUMN_KIND:
			    return es.getKind();
			}
			return "";
		}
	
		@Override
		public List<EmissionSource> getList() {
			// A missing group or a null source list is shown as an empty table.
			if (getCurrentEsId() == null || getCurrentEsId().getESList() == null) 
				return new ArrayList<EmissionSource>(); 
			return getCurrentEsId().getESList(); 
		}
		
		public String getColumnName(int column) {
			return COLUMN_INFO_NAMES[column];
		}		
	}
	
	private static final String[] COLUMN_INFO_NAMES = {"Год", "№ ист.", "Наименование", "Вид"};
	private static final String[] COLUMN_INFO_HITS = {"Год", "Номер источника", "Наименование", "Вид источника выброса"};

}
