/*
 * Payment panel that places one region panel in its centre. The panel is built on first request
 * from a region list fitted to the nature user. A nature user's regions are kept only where they
 * fall under the task's regions. Without a nature user, the list is built from the task's regions.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;

import java.awt.BorderLayout;

public class PaymentSumTaskPanel extends TaskPanel {

	private static final long serialVersionUID = 1L;
	private RegsPaymentPanel regsPanel;

	public PaymentSumTaskPanel(TaskView taskView) {
		super(taskView);
		// initialize runs inside the constructor, so a subclass's createRegsPanel override is
		// called before that subclass's own field initializers run.
		initialize();
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		add(getRegsPanel(), BorderLayout.CENTER);
	}
	
	protected RegsPaymentPanel getRegsPanel() {
		if (regsPanel == null ) {
			RegionsList regList = getRegionsList();
			try {
				if (getNatureUser() != null) {
					regList = getTaskView().getTaskShell().getNatureUserController().getRegionsList(getNatureUser().getId());
					String regions[] = getRegionsList().getRegions();
					// keep only the user's regions that lie within the task's regions
					for (String region: regList.getRegions()) {
						boolean acc = false;
						for (String reg: regions) {
							// Matching is by prefix. Example: task region "12" keeps the user
							// region "1234" but removes "13".
							if (region.startsWith(reg)) acc = true;
						}
						if (!acc) regList.remove(region);
					}
				} else {
					regList = getTaskView().getTaskShell().getRegionController().createRegionList(getRegionsList().getRegions(), true, 12); 
				}
			} catch (WeldalinException e) {
				// On failure only the trace is printed. The panel is then built from whatever list
				// regList holds, which starts as the task's own region list.
				e.printStackTrace();
			}
			regsPanel  = createRegsPanel(regList);
		}
		return regsPanel;
	}
	
	protected RegsPaymentPanel createRegsPanel(RegionsList regList) {
		return new RegsPaymentPanel(getTaskView(), regList, getNatureUser());
	}

	

}
