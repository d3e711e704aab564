/*
 * Shows the controller's fire-probability records as an editable two-column table of title and
 * probability. The constructor fetches the list once. The anonymous table model, add and doSave
 * all work on that same list object, so edits change it in place. Saving hands the whole list back
 * to the controller.
 */
package weldalin.firesafety.prill.view;

import weldalin.common.view.ReferencePane;
import weldalin.firesafety.prill.FireProbability;
import weldalin.firesafety.prill.Gost047lController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.util.List;

public class FireProbabilityPane extends ReferencePane<FireProbability> {

	private static final long serialVersionUID = 1L;

	/**
	 * Built on the first getTableModel call and reused afterwards, so one model stays bound to the
	 * list.
	 */
	private AbstractSortedModel<FireProbability> tableModel;
	/**
	 * The one list shared by getList, add, setValueAt and doSave; no copy is made between editing
	 * and saving.
	 */
	private List<FireProbability> list;
	private Gost047lController controller;

	public FireProbabilityPane(Gost047lController controller) throws DaoException {
		this.controller = controller;
		this.list = controller.getFirePList();
		// Set before initialize runs; isCellEditable defers to isEditable for every cell.
		editable = true;
		setTitle("Вероятность возникновения пожара для промышленных помещений");
		initialize();
	}

	@Override
	protected void doSave() throws DaoException {
		// Writes the entire list back, including appended rows and edited cells, not only the
		// changed entries.
		controller.setFirePList(list);
	}

	@Override
	protected void add() throws DaoException {
		// The new record goes into the list the model reads, so it becomes a row without any
		// copying.
		list.add(new FireProbability());
	}

	@Override
	protected int[] getColumnWidths() {
		return new int[] {-1, 120};
	}

	@Override
	protected AbstractSortedModel<FireProbability> getTableModel() {
		if (tableModel == null)
			tableModel = new AbstractSortedModel<FireProbability>() {
				private static final long serialVersionUID = 1L;

	
				@Override
				public List<FireProbability> getList() {
					return list;
				}

				public int getColumnCount() {
					return 2;
				}

				public Object getValueAt(int rowIndex, int columnIndex) {
					// The row index is used directly as a list position, so it must lie within 0
					// to size minus one.
					FireProbability fp = list.get(rowIndex);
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
					// The second header is HTML so the probability symbol and its units render
					// with subscript and superscript.
					return (column == 0) ? "Промышленный цех" : "<html>Р<sub><small>0</small></sub>, м/год * 10<sup><small>-5</small></sup></html>";
				}

				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return isEditable();
				}

				@Override
				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
					FireProbability fp = list.get(rowIndex);
					if (columnIndex == 0)
						fp.setTitle((String) aValue);
					else
						fp.setProbability((aValue != null) ? (Double) aValue : 0.0);
					// Marks unsaved changes after an edit to either column.
					setDirty();
				}

			};
		return tableModel;
	}
}
