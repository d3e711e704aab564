/*
 * Lists the controller's task-probability records in an editable table, one row per record with a
 * type title and a probability. The list is read once in the constructor and then shared by the
 * table model, add and doSave. Every change happens in that list until doSave returns it to the
 * controller.
 */
package weldalin.firesafety.prill.view;

import weldalin.common.view.ReferencePane;
import weldalin.firesafety.prill.Gost047lController;
import weldalin.firesafety.prill.TaskProbability;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.util.List;

public class TaskProbabilityPane extends ReferencePane<TaskProbability> {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on demand by getTableModel and kept afterwards.
	 */
	private AbstractSortedModel<TaskProbability> tableModel;
	/**
	 * The list the controller returned; rows shown, appended and edited all live here until saved.
	 */
	private List<TaskProbability> list;
	private Gost047lController controller;

	public TaskProbabilityPane(Gost047lController controller) throws DaoException {
		this.controller = controller;
		this.list = controller.getTaskPList();
		// Enables editing before initialize; isCellEditable follows isEditable for all cells.
		editable = true;
		setTitle("Вероятность выполнения задачи АУЛ");
		initialize();
	}

	@Override
	protected void doSave() throws DaoException {
		// Hands the whole list, including any new rows, to the controller in one call.
		controller.setTaskPList(list);
	}

	@Override
	protected void add() throws DaoException {
		// Appends a default record; it shows up because getList returns this same list.
		list.add(new TaskProbability());
	}

	@Override
	protected int[] getColumnWidths() {
		return new int[] {-1, 120};
	}

	@Override
	protected AbstractSortedModel<TaskProbability> getTableModel() {
		if (tableModel == null)
			tableModel = new AbstractSortedModel<TaskProbability>() {
				private static final long serialVersionUID = 1L;

	
				@Override
				public List<TaskProbability> getList() {
					return list;
				}

				public int getColumnCount() {
					return 2;
				}

				public Object getValueAt(int rowIndex, int columnIndex) {
					// The row number indexes the list directly, so an out-of-range row fails in
					// get.
					TaskProbability fp = list.get(rowIndex);
					if (columnIndex == 0)
						return fp.getTitle();
					else
						return fp.getProbability();
				}

				@Override
				public Class<?> getColumnClass(int columnIndex) {
					if (columnIndex == 0)
						return String.class;
					else
						return Double.class;
				}

				@Override
				public String getColumnName(int column) {
					return (column == 0) ? "Тип АУП" : "Вероятность выполнения";
				}

				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return isEditable();
				}

				@Override
				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
					TaskProbability fp = list.get(rowIndex);
					if (columnIndex == 0)
						fp.setTitle((String) aValue);
					else
						fp.setProbability((aValue != null) ? (Double) aValue : 0.0);
					// Flags the pane as changed so the edit can be saved.
					setDirty();
				}

			};
		return tableModel;
	}
}
