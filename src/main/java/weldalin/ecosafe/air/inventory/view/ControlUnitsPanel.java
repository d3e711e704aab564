/*
 * Swing panel that lists the emission units of the inventory's sources in a sortable table and
 * shows the selected unit's pollutants in a lower panel. The list can be filtered by calculation
 * kind, control period, calculation status, pollutant scope, methodics and equipment name.
 * updateData collects sources into esList, then formList rebuilds emList as filtered clones of
 * each source's units; the table model returns emList itself. Edits reported by the pollutant
 * panel are kept per source in euMap, which formList uses in place of the source's units and
 * saveChange merges back into the sources. Filter choices are kept in task shell properties
 * between openings.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ControlPeriod;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.FolderTaskView;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutantAir;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.view.BaseTaskNode;
import weldalin.common.view.ControlPeriodBox;
import weldalin.common.view.ControlPeriodEvent;
import weldalin.common.view.ControlPeriodListener;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryUnionS;
import weldalin.ecosafe.air.methodics.MethodicsTask;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.TextArea;
import and.swing.TextField;
import and.swing.TreeComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Панель отображения списка источников
 *
 */
public class ControlUnitsPanel extends TaskPanel implements TaskView, EmissionSourceChild, ControlPeriodListener, TaskPanelListener {

	/**
	 * Task shell property keys for the calculation-kind filter index and the name filter text;
	 * savePropertys writes them and the filter getters read them when the filters are first built.
	 */
	private static final String CONTROLUNIT_FILTER_VIEW = "ControlUnitPanel.filter.view";
	private static final String CONTROLUNIT_FILTER_NAME= "ControlUnitPanel.filter.name";
	private InventoryController controller;
	private Inventory inventory;
	private JSplitPane splitPanel;
	private EmissionUnitPollutantPanel pollutantsPanel;
	private JPanel emissionPanel;
	private JTableExt emissionsTable;
	
	/**
	 * Filtered, cloned units shown in the table; the table model returns this list as is. Null
	 * until updateData first runs, which makes formList return at once.
	 */
	private List<EmissionUnit> emList;
	/**
	 * Every emission source gathered by updateData; formList walks it to build emList.
	 */
	private List<EmissionSource> esList;
	private EmissionsModel sourcesModel;
	private JSplitPane mainSplitPanel;
	private JPanel filterPanel;
	private JComboBox<String> expFilterCB;
	private ControlPeriodBox periodFilterCB;
	private JComboBox<String> unitFilterCB;
	private JComboBox<String> pollutantFilterCB;
	private TextField viewNameFilter;
	private MethodicTree methodicsCB;
	private TaskView tv;
	private DefaultTreeModel treeModel;
	private JTree methodicsTree;
	/**
	 * Control periods found in pollutants, keyed by their toString text so each distinct text is
	 * held once; used to refill the period filter.
	 */
	private Map<String, ControlPeriod>periodMap;
	/**
	 * Edited units per source, keyed by unit id; formList uses these in place of the source's
	 * units and saveChange merges them back.
	 */
	private Map<EmissionSource, Map<Long, EmissionUnit>> euMap;
	private JMenuBar menuBar;
	private JMenu serviceMenu;
	private ToolBar toolBar;
	private JPanel topPanel;
	private InventoryBaseAction copyAction;
	private SelectUnitsDlg selectUnitsDlg;
	private JPanel legendPane;
	private JPanel bottomPane;
	private TextField nuNameField;
	private TextField sourceNameField;
	/**
	 * Set by changeDirty when the pollutant panel reports an edit; canClose asks to save while it
	 * is true.
	 */
	private boolean dirty=false;
	private JMenu saveBaseMetMenu;
	private JMenuItem saveAllBaseMet;
	private JMenuItem saveCalcBaseMet;
	private JMenuItem saveBaseMet;
	private JMenuItem saveBaseMetPanelItem;
	private BaseMetPanel baseMetPanel;
	private JViewFrame baseMetView;

	/**
	 * the column of the list.
	 */
	private static final int COLUMN_SOURCE_NUM = 0;
	private static final int COLUMN_SOURCE = 1;
	private static final int COLUMN_UNIT_NUM = 2;
	private static final int COLUMN_UNIT = 3;
	private static final int COLUMN_CNT = 4;
	private static final int COLUMN_METODIC = 5;
	private static final int COLUMN_CONTROL = 6;
	/**
	 * COLUMN_WIDTHS, COLUMN_NAMES and COLUMN_HITS each hold seven entries, matching this count.
	 */
	private static final int COLUMNS_COUNT = 7;
    	
	/**
	 * Creates new panel
	 * @param taskView
	 * @param inventory 
	 * @param controller 
	 */
	public ControlUnitsPanel(TaskView taskView, InventoryController controller, Inventory inventory) {
		// initialize must run before updateData: selectedChange, reached from formList and from
		// row selection, uses the pollutantsPanel field directly, and that field is set only when
		// the split panel is built.
		super(taskView);
		this.controller=controller;
		this.inventory=inventory;
		initialize();
		updateData();		
	}

	/**
	 * Reloads the sources and rebuilds the table. For an InventoryUnionS it merges the sources of
	 * each inventory chosen in its select controller, in code order; otherwise it takes the
	 * inventory's own sources and skips them when null. The lists are cleared and reused, so the
	 * table model, which returns emList, keeps the same list object.
	 */
	public void updateData(){
		if (esList==null){
			esList= new java.util.ArrayList<>();
		}
		else{
			esList.clear();
		}
		if (emList==null){
			emList = new java.util.ArrayList<>();
		}
		else{
			emList.clear();
		}
		int row=0;
		if (inventory instanceof InventoryUnionS){
			for(String nuCode:((InventoryUnionS)inventory).getSelectController().getBaseSelectCodeList()){
				Inventory inv=(Inventory) ((InventoryUnionS)inventory).getSelectController().getData(nuCode);
				for(EmissionSource es:inv.getSources()){
					esList.add(es);
				}
			}
		}
		else{
			if(inventory.getSources()!=null){
				for(EmissionSource es:inventory.getSources()){
					esList.add(es);
				}
			}
		}
		// Passing true also refreshes the period filter from the pollutants just loaded.
		formList(true);
		// Selecting the first row, when there is one, runs selectedChange so the pollutant panel
		// shows that unit.
		if (getEmissionsTable().getModel().getRowCount()>0) {
			getEmissionsTable().setRowSelectionInterval(0, 0);
		}
		getEmissionsTable().revalidate();
		getEmissionsTable().repaint();
	}
	
	/**
	 * Called from canClose and saveChange so the filter choices are there the next time the panel
	 * opens.
	 */
	private void savePropertys(){
		getTaskView().getTaskShell().setProperty(CONTROLUNIT_FILTER_VIEW, getViewUnitFilter().getSelectedIndex());
		getTaskView().getTaskShell().setProperty(CONTROLUNIT_FILTER_NAME, getViewNameFilter().getText());
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        		// The tool bar sits above a panel that holds the filter grid on top of the
        		// vertical split of unit table and pollutant panel.
        		this.setSize(800, 600);
        		this.setLayout(new BorderLayout());
        		add(getTopPanel(), BorderLayout.NORTH);
				JPanel panel=new JPanel(new BorderLayout());
				panel.add(getFilterPanel(), BorderLayout.NORTH);
				panel.add(getSplitPanel(), BorderLayout.CENTER);
				add(panel, BorderLayout.CENTER);
	}
	
	JPanel getTopPanel(){
		if (topPanel==null){
			topPanel=new JPanel(new BorderLayout());
			topPanel.add(createInfoPanel(15), BorderLayout.NORTH);
			topPanel.add(getToolBar(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	JToolBar getToolBar() {
        if (toolBar==null){
            toolBar = new ToolBar();
            toolBar.setTextVisible(true);
            toolBar.setFloatable(false);
            toolBar.add(getCopyAction());
        }
		return toolBar;
	}
	
	private Action getCopyAction(){
		if (copyAction==null){
			// The action runs copyMethodic; selectedChange enables it only while the selected unit
			// is calculated by methodics.
			copyAction = new InventoryBaseAction("copy_methodic"){
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					copyMethodic();
				}
			};
		}
		return copyAction;
	}

	/**
	 * Copies the methodics of the selected unit onto each unit picked in the dialog. A cancelled
	 * dialog yields null and nothing is copied, but both tables are still repainted. DAO and
	 * application errors go to the shell log rather than to a dialog.
	 */
	protected void copyMethodic() {
		try {
			List<EmissionUnit>selUnits= selectUnits();
			if (selUnits!=null){
				for(EmissionUnit em:selUnits){
					controller.getEmissionSourcesDAO().getEmissionUnitController().cloneMethodics(getSelectedUnit(), em);
				}
			}			
			getEmissionsTable().revalidate();
			getEmissionsTable().repaint();
			getPollutantsPanel().getPollTable().revalidate();
			getPollutantsPanel().getPollTable().repaint();
		} catch (WeldalinException | DaoException e) {
			getTaskView().getTaskShell().LogWrite(e.getMessage(), 0);
		}
	}

	/**
	 * Builds the dialog once, owned by this panel's window: a Frame is passed as one, any other
	 * window is cast to Dialog. Later calls reuse it. The candidates are all shown units except
	 * the selected one, compared by reference. Returns the dialog's selection when it ends with
	 * OK, otherwise null.
	 */
	private List<EmissionUnit> selectUnits() throws WeldalinException {
		if (selectUnitsDlg==null){
			Window frame=SwingUtilities.getWindowAncestor(this);
			if (frame instanceof Frame){
				selectUnitsDlg=new SelectUnitsDlg((Frame)frame);
			}
			else{
				selectUnitsDlg=new SelectUnitsDlg((Dialog)frame);
			}
		}
		List<EmissionUnit> units=new ArrayList<>();
		for(EmissionUnit eu:emList){
			if (eu!=getSelectedUnit()){
				units.add(eu);
			}
		}
		selectUnitsDlg.setEmissionUnitList(units);
		selectUnitsDlg.setVisible(true);
		if (selectUnitsDlg.isOk()){
			return selectUnitsDlg.getSelectedList();
		}
		return null;
	}

	/**
	 * Menu bar for the hosting frame, built once from the service menu and the help menu.
	 */
	public JMenuBar getJMenuBar(){
		if (menuBar==null){
			menuBar= new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * Holds the submenu of save-as-base commands and the item that opens the methodics info
	 * window.
	 */
	private JMenu getServiceMenu() {
		if (serviceMenu==null){
			serviceMenu= new JMenu("Сервис");
			serviceMenu.add(getSaveBaseMetMenu());
			serviceMenu.add(getSaveBaseMetPanel());
		}
		return serviceMenu;
	}

	private JMenuItem getSaveBaseMetPanel() {
		if (saveBaseMetPanelItem==null){
			saveBaseMetPanelItem=new JMenuItem("Информация о расчетных методиках");
			saveBaseMetPanelItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					showBaseMetPanel();
				}
			});
		}
		return saveBaseMetPanelItem;
	}

	/**
	 * On first use it creates the methodics info panel in its own frame and listens to it, so
	 * panelHide can drop it. Later calls hide and show the existing frame and request focus to
	 * bring it forward. The cursor is reset in finally, so an exception while building the panel
	 * does not leave the wait cursor on.
	 */
	private void showBaseMetPanel() {
		waitCursor();
		try {
			if (baseMetPanel==null){
				baseMetPanel= new BaseMetPanel(getTaskView(), inventory, controller);
				baseMetView= new JViewFrame(baseMetPanel);
				baseMetView.setVisible(true);
				baseMetPanel.addTaskPanelListener(this);
			}
			else{
				baseMetView.setVisible(false);
				baseMetView.setVisible(true);
				baseMetView.requestFocus();
			}
		} finally{
			defaultCursor();
		}
	}

	/**
	 * The items widen in scope and pass modes 0, 1 and 2 to saveBaseMet; selectedChange enables
	 * the selected-unit item only while that unit's methodics kind is positive.
	 */
	private JMenu getSaveBaseMetMenu() {
		if (saveBaseMetMenu==null){
			saveBaseMetMenu= new JMenu("Сохранение методик как базовых");
			saveBaseMetMenu.add(getSaveBaseMet());
			saveBaseMetMenu.add(getSaveCalcBaseMet());
			saveBaseMetMenu.add(getSaveAllBaseMet());
		}
		return saveBaseMetMenu;
	}

	private JMenuItem getSaveAllBaseMet() {
		if (saveAllBaseMet==null){
			saveAllBaseMet= new JMenuItem("для всех источников выделения");
			saveAllBaseMet.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					saveBaseMet(2);					
				}
			});
		}
		return saveAllBaseMet;
	}

	private JMenuItem getSaveCalcBaseMet() {
		if (saveCalcBaseMet==null){
			saveCalcBaseMet= new JMenuItem("для всех источников выделения имеющих выполненные расчеты");
			saveCalcBaseMet.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					saveBaseMet(1);					
				}
			});
		}
		return saveCalcBaseMet;
	}

	private JMenuItem getSaveBaseMet() {
		if (saveBaseMet==null){
			saveBaseMet= new JMenuItem("для выбранного источника выделения");
			saveBaseMet.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					saveBaseMet(0);					
				}
			});
		}
		return saveBaseMet;
	}

	/**
	 * mode 0 saves only the selected unit, and nothing without a selected row. mode 1 saves
	 * listed units with a non-zero methodics id, and mode 2 saves all listed units. In every mode
	 * a unit is saved only when its methodics kind is positive.
	 */
	private void saveBaseMet(int mode) {
		if (mode==0){
			// No kind check is made in this branch; the menu item that sends mode 0 is disabled by
			// selectedChange when the selected unit's kind is not positive.
			if (getSelectedUnit()!=null){
				// Passes the nature user id of the unit's source, the source number and the unit
				// number, together with the methodics kind.
				controller.getEmissionSourcesDAO().getEmissionUnitController().saveBaseMet(getSelectedUnit().getEmissionSource().getNatureUser().getId(), 
					getSelectedUnit().getEmissionSource().getNumber(), getSelectedUnit().getNumber(), getSelectedUnit().getMethodicsKind());
			}
		}
		else{
			for(EmissionUnit em:emList){
				// && binds tighter than ||, so this reads as mode 2, or mode 1 with a non-zero
				// methodics id. Only units shown after filtering, that is those in emList, are
				// considered.
				if ((mode==2)||(mode==1)&&(em.getMethodicsId()!=0)){
					if (em.getMethodicsKind()>0){
						controller.getEmissionSourcesDAO().getEmissionUnitController().saveBaseMet(em.getEmissionSource().getNatureUser().getId(), 
							em.getEmissionSource().getNumber(), em.getNumber(), em.getMethodicsKind());
					}
				}
			}
		}
	}

	private Inventory getInventory(){
		return inventory;
	}

	private Map<String, ControlPeriod> getControlPeriodMap(){
		if (periodMap==null){
			periodMap=new HashMap<>();
		}
		return periodMap;
	}
	
	/**
	 * получает панель фильтров
	 * @return панель фильтров
	 */
	private JPanel getFilterPanel(){
		// Eight-column grid of label and filter pairs: label columns take no extra width and each
		// filter column takes a quarter of it. Row 0 holds four pairs; row 1 holds the methodics
		// tree spanning three columns, then the name filter.
		if (filterPanel==null){
			GridBagLayout layout= new GridBagLayout();
			layout.columnWeights= new double[]{0.0, 0.25, 0.0, 0.25, 0.0, 0.25, 0.0, 0.25};
			layout.columnWidths= new int[]{60, 100, 60, 100, 60, 100, 60, 100};
			GridBagConstraints c= new GridBagConstraints();
			filterPanel=new JPanel(layout);
			c.fill= GridBagConstraints.BOTH;
			c.gridy=0;
			c.gridx=0;
			addLabel("Метод расчета", c);
			addFilter(getViewUnitFilter(), c);
			addLabel("Период", c);
			addFilter(getPeriodFilter(), c);
			addLabel("Расчеты в текущем периоде", c);
			addFilter(getExpFilter(), c);
			addLabel("Перечень ЗВ", c);
			addFilter(getViewPollutantFilter(), c);
			c.gridy=1;
			c.gridx=0;
			addLabel("Методика расчета", c);
			c.gridwidth=3;
			addFilter(getMethodicsFilter(), c);
			c.gridwidth=1;
			// addFilter moved gridx by one only, so two more steps put the next label at column 4,
			// past the three-column span that began at column 1.
			c.gridx+=2;
			addLabel("Отбор по наименованию", c);
			addFilter(getViewNameFilter(), c);
		}
		return filterPanel;
	}
	/**
	 * Puts a filter in the current cell with small insets and moves the shared constraints one
	 * column right, so callers alternate addLabel and addFilter along a row.
	 */
	private void addFilter(Component filter, GridBagConstraints c) {
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(2, 0, 2, 0);
		filterPanel.add(filter, c);
		c.gridx++;
	}

	/**
	 * Right-aligned label with a 20-pixel left gap that separates it from the previous pair, then
	 * moves one column right.
	 */
	private void addLabel(String string, GridBagConstraints c) {
		c.anchor=GridBagConstraints.EAST;
		JLabel label=new JLabel(string);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		c.insets=new Insets(2, 20, 2, 5);
		filterPanel.add(label, c);
		c.gridx++;
	}

	/**
	 * Restores the saved text. Every key release re-runs formList(true), so the list follows each
	 * keystroke; formList matches the text as a lower-cased substring of the equipment name.
	 */
	private TextField getViewNameFilter() {
		if (viewNameFilter==null){
			viewNameFilter=new TextField();
			String s=getTaskView().getTaskShell().getProperty(CONTROLUNIT_FILTER_NAME, "");
			viewNameFilter.setText(s);
			viewNameFilter.addKeyListener(new KeyListener() {
				
				@Override
				public void keyTyped(KeyEvent e) {
				}
				
				@Override
				public void keyReleased(KeyEvent e) {
					formList(true);
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
				}
			});
		}
		return viewNameFilter;
	}

	/**
	 * Combo box backed by the methodics tree; choosing a node re-runs formList, and formList
	 * enables the box only while the calculation-kind filter is at index 2.
	 */
	private MethodicTree getMethodicsFilter() {
		if (methodicsCB==null){
			methodicsCB=new MethodicTree(getMethodicsTree());
			methodicsCB.setActionCommand("methodics");
			methodicsCB.addActionListener(this);
		}
		return methodicsCB;
	}

	private JTree getMethodicsTree(){
		if (methodicsTree==null){
			methodicsTree= new JTree(getTaskTreeModel());
		}
		return methodicsTree;
	}

	/**
	 * Builds the tree model once from the methodics task found through the service locator. The
	 * shell is searched for a view by controller, then by title, and a new view is created only if
	 * both searches return null. Errors are shown, not rethrown, and the root node is then created
	 * from whatever tv holds.
	 */
	private TreeModel getTaskTreeModel() {
		if (treeModel==null){
			try {
				TaskController mController;
				mController= (TaskController) ServiceLocatorFactory.getLocator().getService(
						"weldalin.ecosafe/Air.context/Year0.context/Methodics");
				if(mController!=null){
					tv=getTaskView().getTaskShell().findView(mController);
					if (tv==null){
						tv=getTaskView().getTaskShell().findView(mController.getTitle());
						if (tv==null){
							tv=getTaskView().getTaskShell().createView(mController);							
						}
					}
				}
			} catch (Exception e) {
				getTaskView().getTaskShell().showError(e);
			}
			treeModel = new DefaultTreeModel(getTaskView().getTaskShell().createRootNode(tv));			
		}
		return treeModel;
	}

	/**
	 * Index 0 applies no status filter; any other index keeps only pollutants whose
	 * checkControlPeriod result equals that index, so the item order must follow those result
	 * codes.
	 */
	private JComboBox<String> getExpFilter() {
		if (expFilterCB==null){
			expFilterCB= new JComboBox<>();
			expFilterCB.addItem("все");
			expFilterCB.addItem("выполненные");
			expFilterCB.addItem("необходимые");
			expFilterCB.addItem("просроченные");
			expFilterCB.addItem("не выполнялись");
			expFilterCB.setActionCommand("exp");
			expFilterCB.addActionListener(this);
		}
		return expFilterCB;
	}

	/**
	 * Index 0 shows every unit, 1 instrumental units, and 2 units calculated by methodics or
	 * entered manually. The saved index is set before the listener is added, so restoring it does
	 * not run formList.
	 */
	private JComboBox<String> getViewUnitFilter() {
		if (unitFilterCB==null){
			unitFilterCB= new JComboBox<>();
			unitFilterCB.addItem("все");
			unitFilterCB.addItem("с инструментальным контролем");
			unitFilterCB.addItem("с расчетными методиками");
			int i=getTaskView().getTaskShell().getProperty(CONTROLUNIT_FILTER_VIEW, 0);
			unitFilterCB.setSelectedIndex(i);
			unitFilterCB.setActionCommand("viewUnit");
			unitFilterCB.addActionListener(this);
		}
		return unitFilterCB;
	}

	/**
	 * Matters only while a status filter is set: index 0 then adds back a unit's other pollutants
	 * once one of them matched, while index 1 keeps only the matching ones.
	 */
	private JComboBox<String> getViewPollutantFilter() {
		if (pollutantFilterCB==null){
			pollutantFilterCB= new JComboBox<>();
			pollutantFilterCB.addItem("все");
			pollutantFilterCB.addItem("с выбранным видом расчетов");
			pollutantFilterCB.setActionCommand("viewPollutant");
			pollutantFilterCB.addActionListener(this);
		}
		return pollutantFilterCB;
	}

	/**
	 * Starts with one ControlPeriod(-1,-1) entry; formList treats a period of -1 as no period
	 * restriction and later refills the box with formList(true).
	 */
	private ControlPeriodBox getPeriodFilter() {
		if (periodFilterCB==null){
			periodFilterCB= new ControlPeriodBox();
			periodFilterCB.addItem(new ControlPeriod(-1,-1));
			periodFilterCB.setSelectedIndex(0);
			periodFilterCB.setActionCommand("period");
			periodFilterCB.addActionListener(this);
		}
		return periodFilterCB;
	}

	/**
	 * A period change runs formList(false), so the period box is not rebuilt while its choice is
	 * applied; the other filters run formList(true). Any other command goes to the base panel.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("period".equals(e.getActionCommand())){
			formList(false);
		}
		else if("exp".equals(e.getActionCommand())){
			formList(true);
		}
		else if("viewUnit".equals(e.getActionCommand())){
			formList(true);
		}
		else if("viewPollutant".equals(e.getActionCommand())){
			formList(true);
		}
		else if("methodics".equals(e.getActionCommand())){
			formList(true);
		}
		else{
			super.actionPerformed(e);
		}
	}

	private JSplitPane getMainSplitPane(){
		if (mainSplitPanel==null){
			mainSplitPanel = new JSplitPane();
			mainSplitPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			mainSplitPanel.setRightComponent(getSplitPanel());
			mainSplitPanel.setDividerSize(4);
			mainSplitPanel.setDividerLocation(200);
		}
		return splitPanel;
	}

	/**
	 * Rebuilds emList from esList under the current filters. Each source's units are loaded on
	 * first use; a matching unit is cloned, given only the pollutants that pass the period and
	 * status filters, and listed only if at least one pollutant remains. With formMap true,
	 * periods of all pollutants are collected and the period box is refilled after the loop.
	 */
	private void formList(boolean formMap) {
		if (emList==null){
			return;
		}
		emList.clear();
		ControlPeriod cPeriod= new ControlPeriod(-1,-1);
		for(EmissionSource es: esList){
			// A load error is printed and the loop goes on with the next steps for this source.
			if (!es.isEmissionsLoad()){
				try {
					es.setEmissions(controller.getEmissionUnitsList(inventory, es));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			// The filter values are read again for each source; nothing in the loop changes them.
			int viewUnit = getViewUnitFilter().getSelectedIndex();
			getMethodicsFilter().setEnabled(viewUnit==2);
			cPeriod=(ControlPeriod)getPeriodFilter().getSelectedItem();
			int exp = getExpFilter().getSelectedIndex();
			// The pollutant-scope filter only matters with a status filter, so it is disabled
			// while exp is 0.
			getViewPollutantFilter().setEnabled(exp>0);
			int viewPoll = getViewPollutantFilter().getSelectedIndex();
			int methodicsIndex=getMethodicsFilter().getSelectedIndex();
			// -1 means no methodics restriction. It stays -1 with no selection or with a folder
			// node; only a MethodicsTask node supplies a code.
			int methodicsCode=-1;
			if (methodicsIndex>=0){
				Object node=getMethodicsFilter().getModel().getSelectedItem();
				if(node!=null&&node instanceof BaseTaskNode){
					BaseTaskNode btNode = (BaseTaskNode)node;
					if (btNode.getTaskView() instanceof MethodicsTask){
						MethodicsTask methodics=(MethodicsTask) btNode.getTaskView();
						methodicsCode=methodics.getMethodicsCode();
					}
					else
					{
						if (btNode.getTaskView() instanceof FolderTaskView){
							methodicsCode=-1;
						}
					}
				}
			}
			String name=getViewNameFilter().getText().toLowerCase();
			Map<Long, EmissionUnit>mapSource=getEUMap().get(es);
			for(EmissionUnit em:es.getEmissions()){
				// An edited unit recorded in euMap replaces the source's unit, so unsaved edits
				// survive refiltering.
				if (mapSource!=null&&mapSource.containsKey(em.getId())){
					em=mapSource.get(em.getId());
				}
				// Example: with viewUnit 2 and methodicsCode 5, a manual unit of methodics kind 5
				// passes, a methodics unit of kind 3 fails, and an instrumental unit never passes.
				if (    (viewUnit==0)||
						((viewUnit==1)&&(em.getCalcKind()==CalcKind.instrumental))||
						((viewUnit==2)&&((em.getCalcKind()==CalcKind.methodics)||(em.getCalcKind()==CalcKind.manual))&&((methodicsCode==-1)||(em.getMethodicsKind()==methodicsCode)))
						){
					// Empty filter text matches every unit; otherwise a unit with no equipment or
					// an empty equipment name is dropped.
					if (("".equals(name))||(em.getEquipment()!=null&&!("".equals(em.getEquipment().getName()))&&(em.getEquipment().getName().toLowerCase().indexOf(name)>=0))){
						if (em.getEmissionSource()==null){
							em.setEmissionSource(es);
						}
						// The row is a clone, so filtering can trim its pollutant list without
						// touching the source's unit. Id, methodics id and calculation kind are
						// set on it explicitly, and a methodics name is looked up from the
						// controller only when the unit has none.
						EmissionUnit newEm=em.clone();
						newEm.setMethodicsId(em.getMethodicsId());
						newEm.setCalcKind(em.getCalcKind());
						String mn=em.getMethodicsName();
						if (mn==null){
							mn=controller.getMethodicsName(em.getCalcKind(), em.getMethodicsKind());
							newEm.setMethodicsName(mn);
						}
						newEm.resetNew();
						newEm.setId(em.getId());
						newEm.getPollutants().clear();
						for(final IPollutantAir poll: em.getPollutants()){
							if (formMap){
								// Only periods that pass checkControlPeriod are collected; the key
								// is the period's text, so the first instance seen for a text is
								// kept.
								if ((poll.getControlPeriod()!=null)&&(poll.getControlPeriod().checkControlPeriod())){
									if (!getControlPeriodMap().containsKey(poll.getControlPeriod().toString())){
										getControlPeriodMap().put(poll.getControlPeriod().toString(), 
												new ControlPeriod(poll.getControlPeriod().getN(), poll.getControlPeriod().getPeriod()));
									}
								}
							}
							// && binds tighter than ||: a pollutant is skipped when a specific
							// period is chosen and differs from its own, or when a status is
							// chosen and its code differs. Example: period (-1,-1) with exp 0
							// keeps every pollutant.
							if ((cPeriod!=null)&&(cPeriod.getPeriod()!=-1)&&(!cPeriod.equals(poll.getControlPeriod()))||
									(exp!=0)&&(poll.checkControlPeriod()!=exp)){
								continue;
							}
							newEm.getPollutants().add(poll);
						}
						// With the all-pollutants scope, a unit that matched at least one
						// pollutant gets the rest back, looked up by code so none is added twice.
						if ((viewPoll==0)&&(newEm.getPollutants().size()>0)){
							for(final IPollutantAir poll: em.getPollutants()){
								if (null==newEm.getPollutant(poll.getCode())){
									newEm.getPollutants().add(poll);
								}
							}
						}
						if (newEm.getPollutants().size()>0){
							// The new row starts with its dirty flag cleared, so the row colour
							// reflects only later edits.
							newEm.resetDirty();
							emList.add(newEm);
						}
					}
				}
			}
		}
		// Refills the box with a fresh "all periods" entry plus the collected periods, then restores
		// the period that was read during the loop.
		if (formMap){
			// The listener is removed while the box is emptied and refilled, since the selection
			// changes this causes would otherwise fire period actions back into formList.
			getPeriodFilter().removeActionListener(this);
			getPeriodFilter().removeAllItems();
			getPeriodFilter().addItem(new ControlPeriod(-1,-1));
			for(ControlPeriod p: getControlPeriodMap().values()){
				getPeriodFilter().addItem(p);
			}
			// The period read in the loop is reselected when an equal entry exists; otherwise the
			// box keeps the first, all-periods entry that was added first.
			getPeriodFilter().setSelectedItem(cPeriod);
			getPeriodFilter().addActionListener(this);
		}
		getEmissionsTable().revalidate();
		getEmissionsTable().repaint();
		// After refiltering the selected row may hold a different unit, so the pollutant panel and
		// listeners are updated.
		selectedChange();
	}

	/**
	 * получает измененные источники выделения
	 * @return the euMap
	 */
	private Map<EmissionSource, Map<Long, EmissionUnit>> getEUMap() {
		if (euMap==null){
			euMap=new HashMap<>();
		}
		return euMap;
	}

	/**
	 * Called by the pollutant panel when the selected unit is edited. It marks the inventory, the
	 * unit and its source dirty, notifies this panel's dirty listeners, and records the unit in
	 * euMap under its source the first time it is edited, so later refilters and saveChange use
	 * the edited object.
	 */
	public void changeDirty(DirtyEvent e) {
		if (e.getDirty()){
			dirty=true;
			inventory.setDirty();
			getSelectedUnit().setDirty();
			// Besides marking the source dirty, its pollutants-loaded flag stays on once set and
			// is switched on when the unit's pollutants changed.
			getEmissionSource().setDirty();
			((EmissionSourceDetails)getEmissionSource()).setPollutantsLoad(((EmissionSourceDetails)getEmissionSource()).isPollutantsLoad()||getSelectedUnit().isPollutantDirty());
			fireDirtyChanged();
			Map<Long, EmissionUnit> eMap = getEUMap().get(getEmissionSource());
			if (eMap==null){
				eMap= new HashMap<>();
				getEUMap().put(getEmissionSource(), eMap);
			}
			EmissionUnit eu=eMap.get(getSelectedUnit().getId()); 
			// Only the first object recorded for an id is kept; later edits of the same id do not
			// replace it.
			if (eu==null){
				eu=getSelectedUnit();
				eMap.put(eu.getId(), eu);
			}
		}
	}

	/**
	 * listenerList is the inherited Swing listener list, created here if it is still null.
	 */
	public void addDirtyListener(DirtyListener x) {
		if (listenerList == null ) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null ) {
			listenerList.remove(DirtyListener.class, x);
		}
	}
	
	/**
	 * Does nothing when there are no listeners or the panel is not editable. Otherwise it
	 * refreshes the selection and the table, notifies each dirty listener, and finally refreshes
	 * the task view's panel, which it casts to InventoryPanel.
	 */
	protected void fireDirtyChanged() {
		Object[] listeners;
		
		if (listenerList == null ) {
			return;
		}
		if (! isEditable() ) {
			return;
		}
		selectedChange();
		getEmissionsTable().revalidate();
		getEmissionsTable().repaint();
		listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent (this, true);
		// The array alternates class and listener, so stepping back by two from the end visits
		// each pair in reverse order of registration.
		for (int i=listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==DirtyListener.class) {
			    ((DirtyListener)listeners[i+1]).changeDirty(e);
			}
		}
		((InventoryPanel)getTaskView().getPanel()).updateUI();
	}

	/**
	 * This method initializes splitPanel
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPanel() {
		// Unit table on top, pollutant panel below, with the divider 400 pixels down.
		if (splitPanel==null){
			splitPanel=new JSplitPane();
			splitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPanel.setTopComponent(getEmissionListPanel());
			splitPanel.setBottomComponent(getPollutantsPanel());
			splitPanel.setDividerSize(4);
			splitPanel.setDividerLocation(400);
		}
		return splitPanel;
	}

	/**
	 * This method initializes pollutantsPanel	
	 * 	
	 * @return weldalin.ecosafe.air.inventory.view.EmissionUnitPollutantPanel	
	 */
	private EmissionUnitPollutantPanel getPollutantsPanel() {
		if (pollutantsPanel==null){
			// Created with the source of whatever unit is selected at build time and with this
			// panel's editable flag; this panel listens to it for edits and for new control
			// periods.
			pollutantsPanel = new EmissionUnitPollutantPanel(getTaskView(), controller, inventory, getEmissionSource(), isEditable());
			pollutantsPanel.addDirtyListener(this);
			pollutantsPanel.addControlPeriodListener(this);
		}
		return pollutantsPanel;
	}

	/**
	 * This method initializes emissionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getEmissionListPanel() {
		if (emissionPanel==null){
			emissionPanel=new JPanel(new BorderLayout());
			emissionPanel.add(new JScrollPane(getEmissionsTable()), BorderLayout.CENTER);
			emissionPanel.add(getBottomPane(), BorderLayout.SOUTH);		
        }
		return emissionPanel;
	}
	
	/**
	 * Two label and field pairs showing the enterprise and emission source names of the selected
	 * unit; only the field columns get extra width, since weightx is set after the labels are
	 * placed.
	 */
	private JPanel getBottomPane() {
		if (bottomPane==null){
			GridBagLayout layout= new GridBagLayout();
			layout.columnWidths=new int[]{100, 0, 150, 0};
			bottomPane= new JPanel(layout);
			GridBagConstraints c= new GridBagConstraints();
			c.fill=GridBagConstraints.BOTH;
			c.anchor=GridBagConstraints.EAST;
			JLabel label=new JLabel("Предприятие: ");
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			bottomPane.add(label, c);
			label=new JLabel("Источник выброса: ");
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			c.gridx=2;			
			bottomPane.add(label, c);
			c.anchor=GridBagConstraints.WEST;
			c.gridx=1;
			c.weightx=0.5;
			bottomPane.add(getNuNameField(), c);
			c.gridx=3;
			bottomPane.add(getSourceNameField(), c);
		}
		return bottomPane;
	}

	private TextField getNuNameField() {
		if (nuNameField==null){
			nuNameField=new TextField();
		}
		return nuNameField;
	}

	private TextField getSourceNameField() {
		if (sourceNameField==null){
			sourceNameField=new TextField();
		}
		return sourceNameField;
	}

	/**
	 * Legend for the row colours that the table renderer uses: yellow for a unit with a copied
	 * methodics, cyan for a unit with changed data.
	 */
	private JPanel getLegendPane() {
		if (legendPane==null){
			legendPane=new JPanel(new FlowLayout());
			legendPane.setSize(100, 25);
			JPanel yellowBox=new JPanel();
			yellowBox.setSize(50,20);
			yellowBox.setBackground(Color.YELLOW);
			legendPane.add(yellowBox);
			legendPane.add(new JLabel(" - источник со скопированной методикой   "));
			JPanel cyanBox=new JPanel();
			cyanBox.setSize(50,20);
			cyanBox.setBackground(Color.CYAN);
			legendPane.add(cyanBox);
			legendPane.add(new JLabel(" - источник с измененными данными   "));
			
		}
		return legendPane;
	}

	/**
	 * This method initializes emissionsTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getEmissionsTable() {
		// Sorted table over emList. The renderer bolds the methodics column for
		// methodics-calculated units and colours the background: selection colour first, then
		// yellow for a copied methodics, cyan for a dirty unit, otherwise the window colour. Every
		// selection change runs selectedChange.
		if (emissionsTable==null){
			emissionsTable = new JSortedTable(getSourcesModel())
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void removeEditor() {
					super.removeEditor();
					// Repaints when an editor is removed so the renderer colours are redrawn.
					repaint();
				}

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result=super.prepareRenderer(renderer, row, column);
					int selRow= getSelectedRow();
					int selCol= getSelectedColumn();
					boolean isSelected= row==selRow&&column==selCol||isCellSelected(row, column);
					// The row index goes straight into the model's list, and each unit is cast to
					// EmissionUnitDetails for the copied-methodics test.
					EmissionUnit unit=getSourcesModel().getList().get(row);
					if (column==COLUMN_METODIC && unit.getCalcKind()==CalcKind.methodics){
						result.setFont(result.getFont().deriveFont(Font.BOLD));
					}
					else {
						result.setFont(result.getFont().deriveFont(Font.PLAIN));
					}
					result.setBackground(isSelected?getSelectionBackground():
						(((EmissionUnitDetails)unit).isCloneMethodic()?Color.YELLOW:
							(unit.isDirty()?Color.CYAN : SystemColor.window)));
					return result;
				}
			};
			emissionsTable.setColumnToolTips(COLUMN_HITS);
			emissionsTable.setColumnWidths(COLUMN_WIDTHS, true, false, false);
			emissionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	
				public void valueChanged(ListSelectionEvent e) {
					selectedChange();
				}
				
			});
		}
		return emissionsTable;
	}

	/**
	 * Removing before adding keeps a listener registered at most once.
	 */
	public void addSourceSelectedListener(SourceSelectedListener x) {
		listenerList.remove(SourceSelectedListener.class, x);
		listenerList.add(SourceSelectedListener.class, x);
	}

	public void removeSourceSelectedListener(SourceSelectedListener x) {
		listenerList.remove(SourceSelectedListener.class, x);
	}
	
	/**
	 * Sends the selected unit's source, or null with no selection, to each source listener in
	 * reverse order of registration.
	 */
	protected void fireSourceSelected() {
		Object[] listeners = listenerList.getListenerList();
		EmissionSourceEvent e = new EmissionSourceEvent (this, getCurrentSource());
		for (int i=listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==SourceSelectedListener.class) {
			    ((SourceSelectedListener)listeners[i+1]).selectEmissionSource(e);
			}
		}
	}

	public EmissionSource getCurrentSource() {
		if (getSelectedUnit()!=null){
			return getSelectedUnit().getEmissionSource();
		}
		return null;
	}
	
	/**
	 * Maps the selected table row to emList; returns null when no row is selected or the row lies
	 * past the end of the list.
	 */
	EmissionUnit getSelectedUnit(){
		int row = getEmissionsTable().getSelectedRow(); 
		if (row>=0&&row<emList.size()){
			return emList.get(row);
		}
		return null;
	}

	/**
	 * Pushes the selected unit to the pollutant panel and updates the copy action, the two name
	 * fields and the save-selected item. With no selection only the copy action is disabled and
	 * the panel gets null. Source listeners are notified in both cases.
	 */
	private void selectedChange() {
		EmissionUnit em = getSelectedUnit();
		if(em!=null){
			pollutantsPanel.setSource(em.getEmissionSource());
			getCopyAction().setEnabled(
					em.getCalcKind()==CalcKind.methodics );
			getSourceNameField().setText(em.getEmissionSource().getName());
			getNuNameField().setText(em.getEmissionSource().getNuName());
			getSaveBaseMet().setEnabled(em.getMethodicsKind()>0);
		}
		else{
			getCopyAction().setEnabled(false);
		}
		pollutantsPanel.setCurrentUnit(em);
		fireSourceSelected();
	}
	
	private EmissionsModel getSourcesModel() {
		if (sourcesModel==null){
			sourcesModel= new EmissionsModel();
		}
		return sourcesModel;
	}

	public EmissionSource getSource() {
		return null;
	}
	
	/**
	 * Source of the selected unit, or null; changeDirty uses it as the key for euMap.
	 */
	public EmissionSource getEmissionSource() {
		return getSelectedUnit()!=null?getSelectedUnit().getEmissionSource():null;
	}
	
	public Object getPanel(){
		return this;
	}

	public Icon getIcon() {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/inventory/resources/emission.png"));
	}

	public TaskShell getTaskShell() {
		return getTaskView().getTaskShell();
	}

	public void setTaskShell(TaskShell taskShell) {
	}

	public InventoryController getController() {
		return controller;
	}

	public List<TaskController> getSubTasks() {
		return null;
	}

	public List<TaskView> getChilds() {
		return null;
	}

	public TaskController getTaskController() {
		return getTaskView().getTaskController();
	}

	public void setTaskController(TaskController controller) throws WeldalinException {
	}

	public void panelClosed(Object panel) {
		getTaskView().panelClosed(panel);
	}

	public void showView() throws WeldalinException {
		getTaskShell().addView(this);
	}

	public void showView(int position) throws WeldalinException {
		getTaskShell().addView(this, position);
	}

	public boolean isAllowed() throws WeldalinException {
		return true;
	}

	public boolean isChildAllowed() throws WeldalinException {
		return false;
	}

	/**
	 * True only when the task view is read-only and this panel is not editable.
	 */
	public boolean isReadOnly() {
		if (getTaskView().isReadOnly() && !isEditable()){
			return true;
		}
		return false;
	}

	public void setTaskParams(TaskParams params) {
	}

	public TaskView clone() {
		try {
			return (TaskView)super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	public boolean isFolder() {
		return false;			
	}

	public String getMPXML(Map<String, String> params) {
		return null;
	}

	/**
	 * Saves the filter settings first. Yes returns the result of save(), No discards by clearing
	 * the dirty flag, and Cancel or closing the question keeps the panel open.
	 */
	public boolean canClose() {
		savePropertys();
		if (isDirty()){
			int option=JOptionPane.showConfirmDialog(this, "Данные изменены. Сохранить изменения?", getTaskView().getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option==JOptionPane.YES_OPTION){
				return save();
			}
			else{
				if (option==JOptionPane.CANCEL_OPTION||option==JOptionPane.CLOSED_OPTION){
				return false;				
				}
			}
			// Reached only on No: the flag is cleared, the edits are dropped and the panel may
			// close.
			dirty=false;
		}
		return true;
	}

    /**
     * The three arrays are indexed by the COLUMN_ constants, so their order must follow those
     * values.
     */
    private static final int[] COLUMN_WIDTHS= {20, 150, 40, 150, 30, 300, 200};
	private static final String[] COLUMN_NAMES = {"№", "Источник выброса", "Сер.№", "Источник выделения", "Кол-во", "Методика расчета", "Контролирующая организация" };
	private static final String[] COLUMN_HITS = {"Номер источника выброса", "Наименование источника выбросов", "Серийный номер источника выделения", "Наименование источника выделения",
			"Количество источников выделения", "Методика расчеты выбросов с источника выделения", "Организация выполняющая контроллирующие функции"};

	/**
	 * Table model over emList; every column reports String and no cell is editable, so setValueAt
	 * has no effect.
	 */
	private class EmissionsModel extends AbstractSortedModel<EmissionUnit>{

		private static final long serialVersionUID = 1L;

		@Override
		public List<EmissionUnit> getList() {
			return emList;
		}

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionUnit ss = getList().get(rowIndex);
			if (ss!=null){
				switch(columnIndex){
					case COLUMN_SOURCE:{
						return ss.getEmissionSource().getName();
					}
					case COLUMN_SOURCE_NUM:{
						return ss.getEmissionSource().getNumber();
					}
					case COLUMN_UNIT:{
						return ss.getEquipment();
					}
					case COLUMN_UNIT_NUM:{
						// A missing unit number shows as a single space.
						return ss.getNumber()==null?" ":ss.getNumber();
					}
                	case COLUMN_CNT:{
                    	return ss.getCount();                        
                	}
                	case COLUMN_CONTROL:{
                    	return ss.getControlName();                        
                	}
                	case COLUMN_METODIC:{
                    	return ss.getMethodicsName();
					}
				}
			}
			return null;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

	public List<EmissionUnit> getEmList() {
		return emList;
	}

	/**
	 * Writes the edits in euMap back into the sources' own units and returns every source that has
	 * an entry. For each recorded unit matched by id, pollutants missing from the source unit are
	 * added and existing ones take the edited S and Y emissions. The filter settings are saved as
	 * well; euMap itself is not cleared.
	 */
	public List<EmissionSource> saveChange() {
		List<EmissionSource> list = new ArrayList<>();
		for(EmissionSource es: getEUMap().keySet()){
			Map<Long, EmissionUnit> map=getEUMap().get(es);
			for(Long id:map.keySet()){
				for (EmissionUnit eu: es.getEmissions()){
					// The boxed id is unwrapped so ids compare as primitive longs.
					if (eu.getId()==id.longValue()){
						EmissionUnit eus=map.get(id);
						for(IPollutantAir poll: eus.getPollutants()){
							IPollutantAir cPoll=eu.getPollutant(poll.getCode());
							if (cPoll==null){
								eu.getPollutants().add(poll);
							}
							else{
								if (cPoll.getEmissionS()!=poll.getEmissionS()){
									cPoll.setEmissionS(poll.getEmissionS());
								}
								if (cPoll.getEmissionY()!=poll.getEmissionY()){
									cPoll.setEmissionY(poll.getEmissionY());
								}
							}
							// These calls run once per pollutant of the edited unit, so an edited
							// unit with no pollutants is neither marked dirty nor updated.
							eu.setDirty();
							eu.setCalcKind(eus.getCalcKind());
							eu.setMethodicsKind(eus.getMethodicsKind());
							eu.setMethodicsName(eus.getMethodicsName());
							eu.setMethodicsId(eus.getMethodicsId());
						}
					}
				}
			}
			list.add(es);
		}
		savePropertys();
		return list;
	}

	/**
	 * Hiding the panel also disposes the window that contains it, when there is one.
	 */
	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		if (!aFlag) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w != null) {
				w.dispose();
			}
		}
	}

	/**
	 * Appends the period reported by the pollutant panel so it can be chosen at once; the next
	 * formList(true) rebuilds the box from periodMap.
	 */
	@Override
	public void changePeriod(ControlPeriodEvent e) {
		getPeriodFilter().addItem(e.getControlPeriod());
	}

	/**
	 * Combo box over the methodics tree with a text area that shows the full name of the methodics
	 * under the mouse.
	 */
	public class MethodicTree extends TreeComboBox{

		private TextArea addPanel;
		
		public MethodicTree(JTree tree) {
			super(tree);	
			tree.addMouseMotionListener(new MouseMotionListener() {
				
				@Override
				public void mouseMoved(MouseEvent e) {
					JTree tree=(JTree) e.getSource();
					// The node is looked up at x 40 on the mouse's row. With no node there the
					// text is cleared; a node that is not a MethodicsTask leaves the previous
					// text.
					TreePath path=tree.getPathForLocation(40, e.getY());
					if(path!=null&&path.getLastPathComponent() instanceof BaseTaskNode){
						BaseTaskNode node=(BaseTaskNode) path.getLastPathComponent();
						TaskView task=node.getTaskView();
						if (task instanceof MethodicsTask){
							((TextArea)getAddPanel()).setText(((MethodicsTask)task).getFullName());
						}
					}
					else{
						((TextArea)getAddPanel()).setText("");
					}
					getAddPanel().revalidate();
					getAddPanel().repaint();
				}
				
				@Override
				public void mouseDragged(MouseEvent e) {
				}
			});
		}

		/**
		 * Text area created once, using this box's font and wrapping at word boundaries.
		 */
		public JComponent getAddPanel(){
			if (addPanel==null){
				addPanel=new TextArea();
				addPanel.setFont(getFont());
				addPanel.setLineWrap(true);
				addPanel.setWrapStyleWord(true);
			}
			return addPanel;
		}
		
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Called when the methodics info panel hides: stops listening to it, disposes its window and
	 * clears the reference, so showBaseMetPanel builds a new one next time.
	 */
	public void panelHide(TaskPanelEvent e) {
		((TaskPanel) e.getSource()).removeTaskPanelListener(this);
		Window w=SwingUtilities.getWindowAncestor(baseMetPanel);
		if (w!=null){
			w.dispose();
		}
		baseMetPanel=null;
	}

	public void panelShow(TaskPanelEvent e) {
	}

	public int getHashId() {
		return 0;
	}
}
