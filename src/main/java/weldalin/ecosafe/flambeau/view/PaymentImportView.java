/*
 * Import task view that differs from its base only in taking the shared flambeau icon from
 * FlambeauResources.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.view.ImportTaskView;

import javax.swing.Icon;

public class PaymentImportView extends ImportTaskView {

	@Override
	protected Icon createIcon() {
		return FlambeauResources.getInstance().getIcon("flambeau.gif");
	}
}
