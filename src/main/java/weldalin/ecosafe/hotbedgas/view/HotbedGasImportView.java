/*
 * Supplies the import task with a data panel. Data of kind "HotbedGas" is shown in an HGPanel with
 * no controller; any other kind is left to ImportTaskView.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.hotbedgas.HotbedGas;

import javax.swing.Icon;
import javax.swing.JPanel;

public class HotbedGasImportView extends ImportTaskView {
	
	protected Icon createIcon() {
		return weldalin.ecosafe.hotbedgas.HotbedGasResources.getInstance().getIcon("hotbedgas.png");
	}

	@Override
	public JPanel getDataPanel(final String kind, final Object data) throws WeldalinException {
		if ("HotbedGas".equals(kind)) {
			// The cast assumes that data of this kind is a HotbedGas.
			return new HGPanel((HotbedGas)data);
		} else {
			return super.getDataPanel(kind, data);
		}	
	}

}
