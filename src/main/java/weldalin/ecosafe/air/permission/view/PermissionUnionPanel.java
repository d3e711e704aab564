/*
 * Permission panel for nature users with children that keeps all of Permission2Panel and only
 * replaces its pollutant panel with a PermissionUnionPollPanel.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;

public class PermissionUnionPanel extends Permission2Panel {

	private static final long serialVersionUID = -8761521507551730633L;

	public PermissionUnionPanel(TaskView taskView, PermissionShort permission, PermissionController controller,
			InventoryController invController, boolean editable, boolean claim) {
		super(taskView, permission, controller, invController, editable, claim);
	}

	public PermissionUnionPanel(PermissionShort permission,
			PermissionController controller, boolean editable, boolean claim) {
		super(permission, controller, editable, claim);
	}

	@Override
	protected AbstractPollPanel createPermissionPollPanel() throws Exception {
		// Without a controller the pollutant panel gets no pollutants controller; the export
		// action is added to both the PDV and VSV tables.
		PermissionUnionPollPanel panel = new PermissionUnionPollPanel(taskView, getPermission(), getController() != null ? getController().getPollutantsController() : null, getInventoryController(), editable);
		panel.getPollPdvTable().addAction(getExp2tpAction());
		panel.getPollVsvTable().addAction(getExp2tpAction());
		return panel;
	}

}
