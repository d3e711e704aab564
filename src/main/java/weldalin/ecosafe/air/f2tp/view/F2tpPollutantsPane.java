/*
 * Shows a filterable table of the substances that are not yet selected. The list is rebuilt from
 * the full catalogue whenever the selection, the document checkbox or the danger-class combo
 * changes. setSelectedList is the single rebuild path: both toolbar controls call it again with
 * the last list passed in, and the inner table model reads the shared list field directly. A
 * lazily loaded map keyed by substance code drives both the document filter and the numbering
 * column.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.EcoResources;
import weldalin.common.ISubstance;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.f2tp.dao.F2tpNumListDAO;

import and.swing.AbstractSortedModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class F2tpPollutantsPane extends ReferencePanel<ISubstance> {
	private static final long serialVersionUID = 1L;

	private PollutantTableModel tableModel;

	private static final String[] COLUMN_TITLES = { "№п/п", "Код",
			"Наименование", "Коп"};

	public static final int[] COLUMN_WIDTHS = { 40, 80, -1, 45};

	/**
	 * Backing rows for PollutantTableModel; cleared and refilled in place by setSelectedList.
	 */
	List<ISubstance> list = new ArrayList<ISubstance>();
	
	/**
	 * Last list passed to setSelectedList, reused when a filter control changes.
	 */
	List<? extends ISubstance> initSelList;
 
	Collection<? extends ISubstance> fullList;
	
	private JCheckBox normBox;
	
	private TaskView taskView;
	
	private JComboBox dangerBox; 
	
	/**
	 * Combo index used as the required danger class; 0 means no class filter.
	 */
	protected int selectDangerClass = 0;
	
	private F2tpNumListDAO f2tpNumListDao; 
	
	private Map<Integer, Integer> numZWMap;
	

	public F2tpPollutantsPane(Collection<? extends ISubstance> fullList) {
		PollutantsPaneInit(null, fullList);
	}
	
	public F2tpPollutantsPane(TaskView taskView, Collection<? extends ISubstance> fullList) {
		PollutantsPaneInit(taskView, fullList);
	}

	/**
	 * Stores the catalogue and view, runs the base initialize(), then appends the document
	 * checkbox, danger-class label and combo, the optional help button and a trailing spacer label
	 * to the toolbar.
	 */
	private void PollutantsPaneInit(TaskView taskView, Collection<? extends ISubstance> fullList) {
		this.fullList = fullList;
		this.taskView = taskView;
		
		initialize();
		
		getToolBar().addSeparator();
		getToolBar().add(getNormBox());
		getToolBar().add(new JLabel(" Класс опасности"));
		getToolBar().add(getDangerBox());
		
		if(taskView!=null){
			JButton normDocButton = new JButton();
			normDocButton.setToolTipText("Нормативная документация");
			normDocButton.setIcon(EcoResources.getInstance().getIcon("help.gif"));
			normDocButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					showNormDoc();
					
				}
			});
			getToolBar().add(normDocButton);	
			
		}
		
		getToolBar().add(new JLabel(" "));
	}

	private JComboBox getDangerBox() {
		if(dangerBox == null){
			dangerBox = new JComboBox();
			dangerBox.addItem("Все");
			dangerBox.addItem("1 класс");
			dangerBox.addItem("2 класс");
			dangerBox.addItem("3 класс");
			dangerBox.addItem("4 класс");
			dangerBox.setMinimumSize(new Dimension(80,21));
			dangerBox.setMaximumSize(new Dimension(80,21));
			dangerBox.addItemListener(new ItemListener() {
				
				public void itemStateChanged(ItemEvent e) {
		           if(e.getStateChange() == ItemEvent.SELECTED){
		               // Combo indices match class numbers: picking index 3 keeps only pollutants
		               // whose getDangerClass() is 3.
		               selectDangerClass = ((JComboBox)e.getSource()).getSelectedIndex(); 
		               setSelectedList(initSelList);
		            }
				}
			});
		}
		return dangerBox;
	}

	protected void showNormDoc() {
		// Without a task view there is no shell to show help through, so the call does nothing.
		if(getTaskView() != null) {
		 getTaskView().getTaskShell().showHelp("air/airnormdoc","1316.htm");
		}
	}

	protected TaskView getTaskView() {
		return taskView;
	}

	private JCheckBox getNormBox() {
		if(normBox==null){
			normBox = new JCheckBox("Перечень ЗВ из приказа №661");
			normBox.setToolTipText("Перечень веществ выделенный в приложении к приказу Росстата №661 от 8 ноября 2018 г для отображения в печатной форме");
			normBox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectedList(initSelList);
				}
			});
		}
		return normBox;
	}
	
	public boolean getNormState(){
		return normBox.isSelected();
	}

	@Override
	public void showFindPanel() {
		super.showFindPanel();
		findPanel.requestFocusInWindow();
		// Clearing the text each time keeps an earlier search from carrying over when the panel is
		// reopened.
		findPanel.getFindField().setText("");
	}

	public void setSelectedList(List<? extends ISubstance> selectedList) {
		initSelList = selectedList;
		
		// Selection is dropped before the list the table reads from is rebuilt.
		getTable().clearSelection();
		getTable().changeSelection(-1, -1, false, false);
				
		list.clear();	
		
		for (ISubstance poll : fullList) {
			
			// Pollutants must pass three checks: not already selected, present in the number map
			// when the checkbox is ticked, and of the chosen danger class. Other substances are
			// dropped only if already selected. The selection test uses indexOf, so it depends on
			// the substances' equals.
			if(poll instanceof IPollutant){
				if(selectedList!=null && selectedList.indexOf(poll)>=0){	
					continue; 
				}
				if(getNormState() && !isFromDoc(poll.getCode())){
					continue;
				}
				
				if(selectDangerClass != 0 && ((IPollutant)poll).getDangerClass() != selectDangerClass){
					continue;
				}
				
				list.add(poll);
			}
			else{
				if(selectedList!=null && selectedList.indexOf(poll)>=0){	
					continue; 
				}
				list.add(poll);
			} 
		}
		
		getTable().revalidate();
		
		// The first row is selected only when the rebuilt list is non-empty; an empty result
		// leaves no row selected.
		if(getTableModel().getList().size()>0){
			getTable().changeSelection(0, 0, false, false);
		}
		
		getTable().repaint();
		updateActions();
	}

	@Override
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}
	
	protected F2tpNumListDAO getNumListController() {
		if(f2tpNumListDao == null){
			f2tpNumListDao = new F2tpNumListDAO(); 
		}
		
		return f2tpNumListDao;
	}
	
	protected Map<Integer, Integer> getNumZWMap(){
		if(numZWMap == null){
			// Loaded once and cached; the checkbox filter and the number column both read it, so
			// changing its source means resetting this field.
			numZWMap = getNumListController().getNumMap(661);
		}
		return numZWMap;
	}

	private HashMap<Integer, Integer> zwNumMap;
	/**
	 * Builds the inverse of getNumZWMap once; if two codes share a number, only one code survives,
	 * chosen by HashMap iteration order.
	 */
	protected Map<Integer, Integer> getZWNumMap() {
		if(zwNumMap == null){
			zwNumMap = new HashMap<Integer, Integer>(); 
			for(Integer num : getNumZWMap().keySet()){				
				zwNumMap.put(getNumZWMap().get(num), num);
			}
		}
		return zwNumMap;
	}
	
	/**
	 * True when the code is a key of the number map, which is what the document checkbox filters
	 * on.
	 */
	private boolean isFromDoc(int zwCode){
		return getNumZWMap().containsKey(zwCode);
	}

	@Override
	protected AbstractSortedModel<ISubstance> getTableModel() {
		if (tableModel == null) {
			tableModel = new PollutantTableModel();
		}
		return tableModel;
	}

	public class PollutantTableModel extends
			AbstractSortedModel<ISubstance> {
		private static final long serialVersionUID = 1L;
	
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_CODE = 1;
		private static final int COLUMN_NAME = 2;
		private static final int COLUMN_DANGER = 3;
		
		private static final int COLUMN_COUNT = 4;

		public List<ISubstance> getList() {
			return list;
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ISubstance item = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUM:
				// Substances missing from the number map show an empty cell, since get returns
				// null for them.
				return getNumZWMap().get(item.getCode());
			case COLUMN_CODE:
				return item.getCode();
			case COLUMN_NAME:
			    // With the document checkbox ticked, Pollutant rows show their full name instead
			    // of the short one.
			    if(getNormState() && item instanceof Pollutant){
			    	return ((Pollutant)item).getFullName();
			    }
			    else{
			    	return item.getName();
			    }
			case COLUMN_DANGER:
				// Substances that are not pollutants have no danger class and show an empty cell.
				return item instanceof IPollutant ? Integer.valueOf(((IPollutant)item).getDangerClass()) : null;
			default:
				return null;
			}
		}
		

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

	}

}
