/*
 * Dialog for the payment normatives of stationary sources in one year, built on ReferenceDlg
 * around a NormativPane. Every constructor path ends in the Frame or Dialog constructor that
 * stores taskShell, year and useKfInd and then builds the pane. Forms without useKfInd pass true.
 * Forms with a pollutant then call setPos on the finished pane. A DaoException raised while
 * building the pane propagates out of the constructor.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.TaskShell;
import weldalin.common.air.IPollutant;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.ListSelectionModel;

public class NormativDlg extends ReferenceDlg<PaymentNormPollutant> {
	
	private static final String TITLE = "Нормативы платы за стационарные источники";
	private static final long serialVersionUID = 1L;
	private NormativPane pollutantsPane;
	private TaskShell taskShell;
	private int year;
	private boolean useKfInd;
	
	public NormativDlg(Frame owner, PaymentController controller, TaskShell taskShell, 
			int year, boolean useKfInd, IPollutant poll) throws DaoException {
		// setPos needs pollutantsPane, so it runs only after the delegated constructor has built
		// the pane.
		this(owner, controller, taskShell, year, useKfInd);
		setPos(poll);
	}

	public NormativDlg(Dialog owner, PaymentController controller, TaskShell taskShell, 
			int year, boolean useKfInd, IPollutant poll) throws DaoException {
		this(owner, controller, taskShell, year, useKfInd);
		setPos(poll);
	}

	public NormativDlg(Frame owner, PaymentController controller, TaskShell taskShell, int year, boolean useKfInd) throws DaoException {
		super(owner, TITLE);
		// These fields must be set before initialize, because createReferencePane passes them to
		// the NormativPane constructor.
		this.taskShell = taskShell;
		this.year = year;
		this.useKfInd = useKfInd;
		initialize(controller);
	}
	
	public NormativDlg(Dialog owner, PaymentController controller, TaskShell taskShell, int year, boolean useKfInd) throws DaoException {
		super(owner, TITLE);
		this.taskShell = taskShell;
		this.year = year;
		this.useKfInd = useKfInd;
		initialize(controller);
	}
	
	public NormativDlg(Frame owner, PaymentController controller, TaskShell taskShell, int year) throws DaoException {
		this(owner, controller, taskShell, year, true);
	}

	public NormativDlg(Dialog owner, PaymentController controller, TaskShell taskShell, int year) throws DaoException {
		this(owner, controller, taskShell, year, true);
	}

	private void initialize(PaymentController controller) throws DaoException {
		pollutantsPane = createReferencePane(controller);
		// Multiple interval selection lets the user select several rows at once, including rows
		// that are not next to each other.
		getReferencePane().getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		initialize();
        // The size is set after the inherited initialize(), so 800x600 is the size that stays in
        // force.
        setSize(800, 600);
	}
	
	/**
	 * Overridable, so a subclass can supply its own NormativPane. It reads the fields set by the
	 * constructor.
	 */
	protected NormativPane createReferencePane(PaymentController ctrl) throws DaoException {
		return new NormativPane(ctrl, taskShell, year, useKfInd);
	}

	protected ReferencePanel<PaymentNormPollutant> getReferencePane() {
		return pollutantsPane;
	}

	private void setPos(IPollutant poll) {
		pollutantsPane.setPos(poll);
	}

}
