/*
 * A tree table for import packages that limits the kind column to a narrow icon width and draws
 * packages flagged as different in red and all others in black.
 */
package weldalin.common.view;

import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ImportInfo;

import and.swing.treetable.TreeTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableColumn;

/**
 * Таблица, используемая для отображения параметров обменных пакетов
 */
public class ImportTable extends ExportTable
{
    private static final long serialVersionUID = 1L;

    /**
     * @param dm
     */
    public ImportTable(ImportTableModel dm)
    {
        super(dm);
    }

	@Override
    public void setTreeTableModel(TreeTableModel treeTableModel)
	{
		super.setTreeTableModel(treeTableModel);
		TableColumn column = getColumnModel().getColumn(ImportTableModel.COLUMN_KIND);
		// Runs after the base model is set, because the column model only has the COLUMN_KIND
		// column once the model is in place.
		column.setMaxWidth(20);
	}

	@Override
    protected void setTextColor(ExportInfo info, Component component)
    {
    	// Every node must be an ImportInfo, or this cast throws ClassCastException.
    	if(((ImportInfo) info).isDifferent()) {
    		component.setForeground(Color.RED);
    	} else {
    		component.setForeground(Color.BLACK);
    	}
    }
}
