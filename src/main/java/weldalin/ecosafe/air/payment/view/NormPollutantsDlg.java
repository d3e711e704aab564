/*
 * Wraps a NormPollutantsPane of payment pollutants in the shared ReferenceDlg frame. Each
 * constructor builds the pane from the given list, and every time the window gains focus the
 * pane's search panel is shown again with an empty field.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

public class NormPollutantsDlg extends ReferenceDlg<PaymentNormPollutant> {
	
	private static final String TITLE = "Вещества";
	private static final long serialVersionUID = 1L;
	private NormPollutantsPane pollutantsPane;

	public NormPollutantsDlg(Frame owner, List<PaymentNormPollutant> fullList) {
		super(owner, TITLE);
		initialize(fullList);
	}

	public NormPollutantsDlg(Dialog owner, List<PaymentNormPollutant> fullList) {
		super(owner, TITLE);
		initialize(fullList);
	}

	private void initialize(List<PaymentNormPollutant> fullList) {
		// The pane is stored before the inherited initialize() runs, so from then on
		// getReferencePane() returns this pane and not null.
		this.pollutantsPane = createReferencePane(fullList);
		setSelected(true);
		initialize();
		addWindowFocusListener(new WindowAdapter() {
			public void windowGainedFocus(WindowEvent e) {
				// Because of NormPollutantsPane.showFindPanel, each return to this window starts
				// with a cleared, focused search field.
				pollutantsPane.showFindPanel();
			}
		});
	}
	
	protected NormPollutantsPane createReferencePane(List<PaymentNormPollutant> fullList) {
		return new NormPollutantsPane(fullList);
	}

	protected ReferencePanel<PaymentNormPollutant> getReferencePane() {
		return pollutantsPane;
	}

}
