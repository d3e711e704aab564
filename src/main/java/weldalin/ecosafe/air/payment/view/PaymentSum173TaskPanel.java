/*
 * Summed payment panel that uses RegsPayment173Panel for its region panel. The parent builds the
 * filtered region list and calls createRegsPanel during construction.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.RegionsList;
import weldalin.common.TaskView;

public class PaymentSum173TaskPanel extends PaymentSumTaskPanel {

	private static final long serialVersionUID = 1L;

	public PaymentSum173TaskPanel(TaskView taskView) {
		super(taskView);
	}

	@Override
	protected RegsPaymentPanel createRegsPanel(RegionsList regList) {
		return new RegsPayment173Panel(getTaskView(), regList, getNatureUser());
	}

}
