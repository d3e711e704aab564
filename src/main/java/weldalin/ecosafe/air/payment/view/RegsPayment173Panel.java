/*
 * Region-based payment panel that differs from RegsPaymentPanel only in the panel it builds for a
 * single nature user: createPaymentTaskPanel returns a Payment173TaskPanel, so the inherited
 * summary-or-calculation switching stays the same.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;

import and.dbcomp.dao.DaoException;

public class RegsPayment173Panel extends RegsPaymentPanel {
	private static final long serialVersionUID = 1L;

	public RegsPayment173Panel(TaskView taskView, RegionsList regionsList, INatureUser ownerNu) {
		super(taskView, regionsList, ownerNu);
	}

	@Override
	protected TaskPanel createPaymentTaskPanel(TaskView taskView) throws DaoException {
		return new Payment173TaskPanel(taskView, false);
	}
}
