/*
 * A dialog for picking one equipment item from the given list, owned by either a Dialog or a
 * Frame. Both constructors build an EquipmentsPane from the list, nu code and controller and
 * restrict its table to single selection.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.qualifiers.Equipment;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.InventoryController;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.ListSelectionModel;

public class EquipmentsDlg extends ReferenceDlg<Equipment> {
	private static final String TITLE = "Оборудование";

	private static final long serialVersionUID = 1L;
	EquipmentsPane referencePane;

	public EquipmentsDlg(Dialog owner, List<Equipment> list, String nuCode, InventoryController controller) {
		super(owner, TITLE);
		initialize(list, nuCode, controller);
	}

	public EquipmentsDlg(Frame owner, List<Equipment> list, String nuCode, InventoryController controller) {
		super(owner, TITLE);
		initialize(list, nuCode, controller);
	}

	private void initialize(List<Equipment> list, String nuCode, InventoryController controller) {
		referencePane = new EquipmentsPane(list, nuCode, controller);
		// The pane is created before the base initialize runs, since getReferencePane returns this
		// field.
		setSelected(true);
		initialize();
		referencePane.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	protected ReferencePanel<Equipment> getReferencePane() {
		return referencePane;
	}
}
