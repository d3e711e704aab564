/*
 * Import task view for declarations: it shows an Inventory in an InventoryViewPanel and leaves
 * every other data object to ImportTaskView's default panel.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.view.InventoryViewPanel;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Импорт деклараций для инвентаризации
 */
public class TomPDVImportView extends ImportTaskView {
	protected Icon createIcon() {
		return TomPDVResources.getInstance().getIcon("pdv.png"); //$NON-NLS-1$
	}
	@Override
	public JPanel getDataPanel(String formName, Object ob) throws WeldalinException{
		// The instanceof check is false for null, so null also goes to the superclass.
		if(ob instanceof Inventory){
			return new InventoryViewPanel(getTaskShell(),(Inventory)ob);
		}
		return super.getDataPanel(formName, ob);
	}
}
