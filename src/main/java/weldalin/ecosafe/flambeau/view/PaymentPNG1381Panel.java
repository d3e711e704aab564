/*
 * Panel variant that reuses PaymentPNGR2Panel and only replaces the payment subpanel with
 * FlambeauPayment1381Panel, built with this panel's task view.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;

import and.dbcomp.dao.DaoException;

public class PaymentPNG1381Panel extends PaymentPNGR2Panel {

	private static final long serialVersionUID = 6721249990394223565L;

	public PaymentPNG1381Panel(TaskView taskView) {
		super(taskView);
	}

	@Override
	protected FlambeauPaymentPanel createFlambeauPaymentPanel() throws DaoException {
		return new FlambeauPayment1381Panel( getTaskView() );
	}
}
