/*
 * Gives the transport payment import view its payment icon; the getDataPanel override only
 * delegates to the ImportTaskView base class.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;

import javax.swing.Icon;
import javax.swing.JPanel;

public class TransportPaymentImportView extends ImportTaskView {

	protected Icon createIcon() {
		return PaymentResources.getInstance().getIcon( "payment.png");
	}

	@Override
	public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
		return super.getDataPanel(kind, data);
	}

}
