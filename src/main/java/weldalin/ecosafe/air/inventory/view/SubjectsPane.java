/*
 * Supplies a one-column table for a reference list of Subject items. The pane keeps the list it
 * was given and lazily builds a SubjectTableModel, an inner class that reads the pane's list field
 * on every call. As a result, the rows always mirror whatever list the pane currently holds. Each
 * row shows the subject's name as a String.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.qualifiers.Subject;
import weldalin.common.view.ReferencePanel;

import and.swing.AbstractSortedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Панель таблицы объектов, участков
 */
public class SubjectsPane extends ReferencePanel<Subject>  {

	private static final long serialVersionUID = 1L;

	private SubjectTableModel tableModel;
	
	private static final String[] COLUMN_TITLES = new String[] { "Объекты, участки" };

	public static final int[] COLUMN_WIDTHS = { -1 };
	List<Subject> list = new ArrayList<Subject>();
	
	public SubjectsPane(List<Subject> list) {
		super();
		// The caller's list is kept by reference, not copied, so later changes the caller makes to
		// it appear in the table once it repaints.
		this.list = list;
		initialize();		
	}
	
	@Override
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	@Override
	protected AbstractSortedModel<Subject> getTableModel() {
		// Created on first request and then reused, so every caller gets the same model instance.
		if (tableModel == null) tableModel = new SubjectTableModel();
		return tableModel;
	}

	
    public class SubjectTableModel extends AbstractSortedModel<Subject> {

    	private static final long serialVersionUID = 1L;

    	private static final int COLUMN_NAME = 0;

        private static final int COLUMN_COUNT = 1;

        
        public SubjectTableModel() {
        }

		/**
         * @see and.swing.AbstractSortedModel#getList()
         */
        public List<Subject> getList() {
            return list;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The row index goes straight into the list; only column 0 yields a value, and any
            // other index falls to default and gives null.
            Subject item = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                	return item.getName();
               default:
                    return null;
            }
        }

        /**
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int columnIndex) {
        	 return String.class;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int column) {
            // COLUMN_TITLES has a single entry, so only column 0 is valid here; getColumnCount
            // returning 1 keeps table callers within that.
            return COLUMN_TITLES[column];
        }

    }


}
