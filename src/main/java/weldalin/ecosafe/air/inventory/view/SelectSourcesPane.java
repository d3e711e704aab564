/*
 * Wraps a caller-supplied list of emission sources in a two-column sortable table model that shows
 * each source's number and name. The model reads the list directly rather than a copy, so changes
 * to that list show up in the table. Reopening the find panel moves focus to it and clears its
 * text.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.swing.AbstractSortedModel;

import java.util.List;

public class SelectSourcesPane extends ReferencePanel<EmissionSource> {
	private static final long serialVersionUID = 1L;
	private List<EmissionSource> emissions;
	private AbstractSortedModel<EmissionSource> model;
	private int[] filter;
	
	public SelectSourcesPane(List<EmissionSource> emissions) {
		this.emissions = emissions;
		initialize();
	}

	@Override
	protected int[] getColumnWidths() {
		// Gives the number column a width of 100, and -1 for the name column.
		int[] w = {100, -1};
		return w; 
	}
	
	public void setFilterType(int[] filter) {
		this.filter = filter;
	}
	
	@Override
	public void showFindPanel() {
		// The base panel is shown first, then it is focused and cleared, so each search starts
		// from an empty field.
		super.showFindPanel();
		findPanel.requestFocusInWindow();
		findPanel.getFindField().setText("");
	}
	
	@Override
	protected AbstractSortedModel<EmissionSource> getTableModel() {
		// Builds the model once and reuses it; the row count and cell values come from emissions
		// when they are read.
		if (model == null) {
			model = new AbstractSortedModel<EmissionSource>() {
				private static final long serialVersionUID = 1L;

				@Override
				public List<EmissionSource> getList() {
					return emissions;
				}

				@Override
				public int getColumnCount() {
					return 2;
				}

				@Override
				public Object getValueAt(int rowIndex, int columnIndex) {
					EmissionSource es = emissions.get(rowIndex);
					switch (columnIndex) {
					case 0: return es.getNumber();
					case 1: return es.getName();
					}
					return null;
				}

				@Override
				public String getColumnName(int column) {
					// Any column index other than 0 gets the name header.
					if (column == 0)
						return "№ ист.";
					else
						return "Наименование";
				}
			};
		}
		return model;
	}
}
