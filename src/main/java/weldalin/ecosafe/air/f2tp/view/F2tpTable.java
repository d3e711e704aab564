/*
 * Renders the form's section tables. Unselected read-only cells get a gray background. Cells the
 * form marks as checked for the current tab, row code and numbered column get a yellow highlight.
 * Selected cells use a separate color when they are read-only.
 */
package weldalin.ecosafe.air.f2tp.view;

import and.swing.JTableExt;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class F2tpTable extends JTableExt{
	private static final long serialVersionUID = 1L;
	private final Color grayColor = new Color(236, 233, 216);
	private final Color checkColor = new Color(230, 230, 5);
	private int tabIndex;
	public F2tpTable(TableModel tableModel) {
		super(tableModel);
		setColumnSelectionAllowed(true);
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row,
			int column) {
		Component result = super.prepareRenderer(renderer, row, column);
		int selRow = getSelectedRow();
		int selCol = getSelectedColumn();
		boolean isSelected = ((row == selRow && column == selCol) || isCellSelected(row, column)); 
		if (!isSelected){
			result.setBackground(!getModel().isCellEditable(row, column) ? grayColor:getBackground());
			// The row code is read from column 0, so every model shown in this table must put an
			// Integer there.
			int rowNum = ((Integer)getModel().getValueAt(row, 0)).intValue();
			try{
				// only numbered columns can hold checked cells
				Integer grafa = Integer.parseInt(getModel().getColumnName(column));
				if(grafa != null){
					// Tab 4 uses F2tpS4Model, which does not extend F2tpSModel, so it needs its
					// own cast to reach the form.
					if(tabIndex == 4) {
						if (((F2tpS4Model)getModel()).getF2tp().isCheckedCell(tabIndex, grafa, rowNum)) 
							result.setBackground(checkColor);
						
					} else 
						if (((F2tpSModel)getModel()).getF2tp().isCheckedCell(tabIndex, grafa, rowNum)) 
							result.setBackground(checkColor);
						
				}
			} catch (NumberFormatException ex) {
				// Lettered column names such as "Б" fail to parse and keep the background already
				// set above.
				return result;
			}
		}
		else {
			result.setBackground(!getModel().isCellEditable(row, column) ? getSelectedEditedColor():getSelectionBackground());
		} 
		return result;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
}
