/*
 * Task view that supplies an icon from the PDV resources and builds a NotNormPanel from the
 * inventory controller of its TomPDVController. If the controller lookup throws a
 * ServiceLocatorException, the trace is printed and null is returned in place of a panel.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.pdv.TomPDVController;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class NotNormView extends AbstractTaskView {

	/* (non-Javadoc)
	 * @see weldalin.common.AbstractTaskView#createIcon()
	 */
	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/pdv/resources/pdv.png"));
	}

	/* (non-Javadoc)
	 * @see weldalin.common.AbstractTaskView#createPanel()
	 */
	@Override
	protected Object createPanel() {
		try {
			return new NotNormPanel(this, ((TomPDVController)getController()).getInventoryController());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}

}
