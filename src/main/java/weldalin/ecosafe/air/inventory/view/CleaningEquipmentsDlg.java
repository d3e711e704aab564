/*
 * Builds a selection dialog for gas cleaning equipment that allows several rows to be selected.
 * Either constructor passes the owner window and the fixed title to ReferenceDlg, wraps the given
 * list in a CleaningEquipmentsPane, switches selection on and then runs the base initialize().
 * getReferencePane() hands that pane to the base class.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

/**
 * Dialog for picking gas cleaning equipment from the supplied list; several rows may be selected.
 */
public class CleaningEquipmentsDlg extends ReferenceDlg<CleaningEquipment> {

	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Газоочистное оборудование";
	CleaningEquipmentsPane referencePane;

	public CleaningEquipmentsDlg(Dialog own, List<CleaningEquipment> list) {
		super(own, TITLE);
		initialize(list);
	}

	public CleaningEquipmentsDlg(Frame own, List<CleaningEquipment> list) {
		super(own, TITLE);
		initialize(list);
	}

	private void initialize(List<CleaningEquipment> list) {
		// The pane is assigned before the base initialize() runs, so getReferencePane() returns it
		// rather than null from then on.
		referencePane = new CleaningEquipmentsPane(list);
		setSelected(true);
		initialize();
	}

	@Override
	protected ReferencePanel<CleaningEquipment> getReferencePane() {
		return referencePane;
	}
}
