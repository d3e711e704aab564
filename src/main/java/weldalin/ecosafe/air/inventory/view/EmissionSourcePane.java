package weldalin.ecosafe.air.inventory.view;

import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.swing.AbstractSortedModel;

import java.util.List;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * Lists the given sources in two columns: number and name.
 */
public class EmissionSourcePane extends ReferencePanel<EmissionSource> {

	private static final long serialVersionUID = 1L;
	private List<EmissionSource> list;
	private SourcesTableModel sourcesModel;
	private int params;
	private Action addAllAction;
	private JToolBar toolBar;
	
	/**
	 * Creates the pane for the given list of sources
	 */
	public EmissionSourcePane(List<EmissionSource> list) {
		super();
		// The list is kept by reference, not copied, so the model always reads the caller's
		// current contents.
		this.list = list;
		initialize();
	}
	
	/**
	 * This method initializes toolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = createToolBar();
		}
		return toolBar;
	}

	/**
	 * This method creates toolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setFocusable(false);
		// The add and delete buttons appear only in editable mode. Find is always shown.
		if(isEditable()) {
			toolBar.add(getAddAction()).setFocusable(false);
			toolBar.add(getDelAction()).setFocusable(false);
			toolBar.addSeparator();
		}
		toolBar.add(getFindAction()).setFocusable(false);
		
		return toolBar;
	}
	
	protected int[] getColumnWidths() {
		// The name column's width is set to -1.
		return new int[] {60, -1};
	}
	
	protected AbstractSortedModel<EmissionSource> getTableModel() {
		if (sourcesModel == null) {
			sourcesModel = new SourcesTableModel();
		}
		return sourcesModel;
	}
	
	
	/**
	 * Модель таблицы источников выбросов
	 *
	 */
	public class SourcesTableModel extends AbstractSortedModel<EmissionSource> {

		private static final long serialVersionUID = 1L;
		
		/** Колонка номера источника */
		private static final int COLUMN_NUMBER = 0;
		/** Колонка наименования источника */
		private static final int COLUMN_NAME = 1;
		
		/** Количество колонок */
		private static final int COLUMN_COUNT = 2;
		
		/**
		 * Метод отдает обрабатываемый список
		 */
		@Override
		public List<EmissionSource> getList() {
			// Returns the list shared with the caller. Changes made through the table edit the
			// caller's list.
			return list;
		}
		
		/**
		 * Get column count for table
		 */
		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * Метод отдает значение в нужной ячейке
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionSource item = getList().get(rowIndex);
						
			switch (columnIndex) {
			
			case COLUMN_NUMBER: 
				return item.getNumber();
				
			case COLUMN_NAME: 
				return item.getName();
				
			default:
				// Any column other than number or name yields null.
				return null;
			}
		}

		/**
		 * Класс значений по номеру колонки
		 */
		public Class<?> getColumnClass(int columnIndex) {
			// Declaring Integer lets the number column sort numerically instead of as text.
			if (columnIndex == COLUMN_NUMBER) {
				return Integer.class;
			} else return String.class;
		}
		
		/**
		 * Заголовок по номеру колонки
		 */
		public String getColumnName(int column) {
			// Every column other than the number column gets the name header.
			if (column == COLUMN_NUMBER) {
				return "№ источника";
			} else return "Наименование источника";
		}
		
	}

}
