/*
 * Declaration form of the emission calculation panel: it passes its arguments to the superclass,
 * returns no yield panel and turns the volume panel off, so neither appears in the declaration
 * view.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.flambeau.Flambeau7Controller;

import javax.swing.JPanel;

/**
 * Панель расчета выбросов для декларации
 */
public class FlambeauDeclCalcPanel extends FlambeauCalcPanel {

	private static final long serialVersionUID = -8128489825391130186L;

	public FlambeauDeclCalcPanel(TaskShell taskShell, Inventory inventory, Flambeau7Controller controller, boolean editable) {
		super(taskShell, inventory, controller, editable);
	}

	@Override
	protected JPanel getYieldPanel() {
		return null;
	}

	@Override
	protected boolean useVolumePanel() {
		return false;
	}

}
