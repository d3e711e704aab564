/*
 * Export task view that shows the shared flambeau icon and is allowed only when
 * TaskParams.KIND_PROG equals 1, a static check that ignores the current user.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ExportTaskView;

import javax.swing.Icon;

public class PaymentExportView extends ExportTaskView {

	@Override
	protected Icon createIcon() {
		return FlambeauResources.getInstance().getIcon("flambeau.gif");
	}

	// Указать явно разрешение
	@Override
	public boolean isAllowed() throws WeldalinException {

		// PROGRAMMER
		if (TaskParams.KIND_PROG == 1) return true;

		return false;
	}
}
