/*
 * Table panel that lists the substances of a full collection, minus those already selected. Its
 * toolbar filters by state regulation under a chosen normative document and by danger class. Each
 * filter control stores its choice and calls setSelectedList with the last selected list, which
 * rebuilds the shared list field that PollutantTableModel reads directly. Normative document
 * choices are gathered lazily through NmdDao from the pollutants' document codes. The help button
 * is added only when a TaskView is supplied.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.ISubstance;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutant;
import weldalin.common.qualifiers.NmdDetails;
import weldalin.ecosafe.qualifiers.dao.NmdDao;

import and.dbcomp.dao.DaoException;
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

/**
 * Главная панель для показа таблицы ингредиентов  
 */
public class PollutantsPane extends ReferencePanel<ISubstance> {

	private static final long serialVersionUID = 1L;
	private  PollutantTableModel tableModel;
	private static final String[] COLUMN_TITLES = {
		"Код",
		"Наименование",
		"Коп"
	};
	public static final int[] COLUMN_WIDTHS = {80, -1, 45};
	
	/**
	 * Rows currently shown; setSelectedList rebuilds this list in place and the table model
	 * returns it as is.
	 */
	List<ISubstance> list = new ArrayList<ISubstance>();
	/**
	 * Last list passed to setSelectedList, reused whenever a filter changes.
	 */
	List<? extends ISubstance> initSelList;
	Collection<? extends ISubstance> fullList;
    
	private JCheckBox normBox;
	private TaskView taskView;
	private JComboBox<String> dangerBox;
	/**
	 * 0 means no danger filter; 1 to 4 keep only pollutants of that class, matching the danger box
	 * index.
	 */
	protected int selectDangerClass = 0;
	private JComboBox<NmdDetails> normDocBox;
	private NmdDao nmdDao;
	private HashMap<Long, NmdDetails> normDocMap;
	private NmdDetails currentNmd;

	public PollutantsPane(Collection<? extends ISubstance> fullList) {
		PollutantsPaneInit(null, fullList);
	}
	
	public PollutantsPane(TaskView taskView, Collection<? extends ISubstance> fullList) {
		PollutantsPaneInit(taskView, fullList);
	}

	private void PollutantsPaneInit(TaskView taskView, Collection<? extends ISubstance> fullList) {
		this.fullList = fullList;
		this.taskView = taskView;
		// The inherited setup runs first, so the toolbar exists before the filter controls are
		// appended.
		initialize();
		
		getToolBar().addSeparator();
		// Creating the document box here triggers the DAO lookups in getNormDocMap.
		getToolBar().add(getNormBox());
		getToolBar().add(getNormDocBox());
		getToolBar().add(new JLabel(" Класс опасности"));
		getToolBar().add(getDangerBox());
		if (taskView != null) {
			JButton normDocButton = new JButton();
			normDocButton.setToolTipText("Нормативная документация");
			normDocButton.setIcon(EcoResources.getInstance().getIcon("help.gif"));
			normDocButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					showNormDoc();
				}
			});
			getToolBar().add(normDocButton);
		}
		getToolBar().add(new JLabel(" "));
	}

	private Map<Long, NmdDetails> getNormDocMap() {
		// Built once. Each nonzero code is looked up only once even if several pollutants share
		// it, and a code whose lookup throws DaoException is left out, so the map can hold fewer
		// documents than codes.
		if (normDocMap == null) {
			 normDocMap = new HashMap<Long, NmdDetails>();
			 nmdDao = new NmdDao();
			 for (ISubstance item : fullList) {
			 	if (item instanceof IPollutant) {
					IPollutant poll = (IPollutant) item;
					for (Long nmd :  poll.getNormDocs()) {
						if (nmd != 0 && !normDocMap.containsKey(nmd)) {
							try {
								NmdDetails nmdDoc = nmdDao.find(nmd);
								normDocMap.put(nmd, nmdDoc);
							} catch (DaoException e) {
								// нет такого нормативного документа или ошибка БД
							}
						}
					}
			 	}
			 }
		 }
		return normDocMap;
	}

	private JComboBox<String> getDangerBox() {
		if (dangerBox == null) {
			dangerBox = new JComboBox<String>();
			dangerBox.addItem("Все");
			dangerBox.addItem("1 класс");
			dangerBox.addItem("2 класс");
			dangerBox.addItem("3 класс");
			dangerBox.addItem("4 класс");
			dangerBox.setMinimumSize(new Dimension(80, 21));
			dangerBox.setMaximumSize(new Dimension(80, 21));
			
			dangerBox.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						// The index doubles as the danger class: "3 класс" is index 3, so only
						// pollutants whose getDangerClass() equals 3 remain.
						selectDangerClass = ((JComboBox<?>) e.getSource()).getSelectedIndex();
				        setSelectedList(initSelList);
					}
				}
				
			});
		}
		return dangerBox;
	}

	protected void showNormDoc() {
		// Opens the help topic through the task shell; without a TaskView nothing happens.
		if (getTaskView() != null) {
			getTaskView().getTaskShell().showHelp("air/airnormdoc", "1316.htm");
		}
	}

	protected TaskView getTaskView() {
		return taskView;
	}

	private JCheckBox getNormBox() {
		if (normBox == null) {
			normBox = new JCheckBox("Гос.регулирование");
			normBox.setToolTipText("Отбор ЗВ в отношении которых применяются меры государственного регулирования в области охраны окружающей среды ");
			normBox.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// Refilters with the last selected list, so toggling the box does not change
					// which substances count as selected.
					setSelectedList(initSelList);
				}
			});
		}
		return normBox;
	}
	
	private JComboBox<NmdDetails> getNormDocBox() {
		if (normDocBox == null) {
			normDocBox = new JComboBox<NmdDetails>();
			// Items arrive in HashMap iteration order, so the first, preselected document is not
			// chosen by code order.
			for (NmdDetails nmd :  getNormDocMap().values()) {
				normDocBox.addItem(nmd);
			} 
			normDocBox.setMinimumSize(new Dimension(120, 21));
			normDocBox.setMaximumSize(new Dimension(120, 21));
			
			normDocBox.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						currentNmd = (NmdDetails) normDocBox.getSelectedItem(); 
				        setSelectedList(initSelList);
					}
				}
				
			});
			// The first document is selected and stored in currentNmd. When
			// there are no documents, currentNmd stays null.
			if (normDocBox.getItemCount() > 0) {
				normDocBox.setSelectedIndex(0);
			}
			// Assigned directly so that currentNmd does not depend on an item event for its first
			// value.
			currentNmd = (NmdDetails) normDocBox.getSelectedItem();
		}
		return normDocBox;
	}

	public boolean getNormState() {
		return normBox.isSelected(); 
	}

	@Override
	public void showFindPanel() {
		super.showFindPanel();
		// Clearing the text means each search starts empty when the dialog regains focus.
		findPanel.requestFocusInWindow();
		findPanel.getFindField().setText("");
	}

	public void setSelectedList(List<? extends ISubstance> selectedList) {
		
		initSelList = selectedList;
		
		// The selection is cleared before the rows are rebuilt, so it never refers to a row of the
		// old list.
		getTable().clearSelection();
		getTable().changeSelection(-1,-1,false,false);
		list.clear();
        for (ISubstance poll : fullList) {
        	if (poll instanceof IPollutant) {
        		// A pollutant is kept only if three things hold: it is not already selected
        		// (checked with indexOf, so by equals); when the regulation box is ticked, a
        		// document is chosen and isNorm is true for that document's code; and it matches
        		// the danger filter. Other substances are checked only against the selection.
        		if ((selectedList == null || selectedList.indexOf(poll) < 0) 
        				&& (!getNormState() || (getNormState() && currentNmd != null && ((IPollutant) poll).isNorm(Long.valueOf(currentNmd.getCode())))) 
        				&& ((selectDangerClass == 0) || (((IPollutant) poll).getDangerClass() == selectDangerClass))) {
            		list.add(poll);
        		}
        	} else {
        		if (selectedList == null || selectedList.indexOf(poll) < 0) {
        			list.add(poll);
        		}
        	}
		}
        getTable().revalidate();
		// The first row is selected whenever any rows remain, before updateActions runs.
		if (getTableModel().getList().size() > 0) {
			getTable().changeSelection(0, 0, false, false);
		}
        getTable().repaint();
        updateActions();
	}

	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	protected AbstractSortedModel<ISubstance> getTableModel() {
		if(tableModel == null) {
			tableModel = new PollutantTableModel();
		}
		return tableModel;
	}

    public class PollutantTableModel extends AbstractSortedModel<ISubstance> {

		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_CODE = 0; 
		private static final int COLUMN_NAME = 1; 
		private static final int COLUMN_DANGER = 2;
		private static final int COLUMN_COUNT = 3;	// count columns

		

		@SuppressWarnings("unchecked")
		public List<ISubstance> getList() {
			return list;
		}
		
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
	
		//***************** typed getters *************
		public Object getValueAt(int rowIndex, int columnIndex) {
			// rowIndex indexes the shared list directly, so rows follow its current order.
			ISubstance item = getList().get(rowIndex);
			switch (columnIndex) {
	        case COLUMN_CODE:
	            return item.getCode();
	        case COLUMN_NAME:
	            return item.getName();
	        case COLUMN_DANGER:
	        	// The danger column stays empty for substances that are not pollutants.
	        	return item instanceof IPollutant? ((IPollutant) item).getDangerClass(): null;
	        }
			return null;
		}
	
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}
		
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
    }
    
}
