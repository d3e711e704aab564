/*
 * Summed payment panel whose centre area can switch between a declaration panel and the per-region
 * payment panel through two radio buttons. getMainPanel builds the button row and an empty client
 * panel, then fires actionPerformed with the selected mode so the client panel gets its first
 * content. actionPerformed swaps the client panel's children for the chosen mode's panel and then
 * relays out and redraws it. Both content panels are built lazily and reused across switches.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.RegionsList;
import weldalin.common.TaskView;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PaymentDeclSumTaskPanel extends PaymentSumTaskPanel {

	private static final long serialVersionUID = -1592784153301896958L;
	private static final String MODE1 = "mode1"; 
	private static final String MODE2 = "mode2";
	private JRadioButton mode1Button;
	private JRadioButton mode2Button;
	private RegsPaymentPanel regsPaymentPanel;
	private JPanel clientPanel;
	private JPanel paymentTaskPanel;

	
	public PaymentDeclSumTaskPanel(TaskView taskView) {
		super(taskView);
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		add(getMainPanel(), BorderLayout.CENTER);
	}

	protected JPanel getMainPanel() {
		JPanel mPanel = new JPanel(new BorderLayout());
		mPanel.add(createViewModePanel(), BorderLayout.SOUTH);
		mPanel.add(getClientPanel(), BorderLayout.CENTER);
		// Both buttons start selected, but mode 1 joins the group first. When mode 2 is added,
		// ButtonGroup deselects it, so this yields MODE1, and the synthetic event fills the client
		// panel before it is returned.
		String mode = getMode1Button().isSelected() ? MODE1 : MODE2;
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, mode));
		return mPanel;
	}

	private JPanel getClientPanel() {
		if (clientPanel == null) {
			clientPanel = new JPanel(new BorderLayout());
		}
		return clientPanel;
	}

	private Component createViewModePanel() {
		JPanel viewModePanel = new JPanel(new FlowLayout());
		viewModePanel.add(getMode1Button());
		viewModePanel.add(getMode2Button());
		ButtonGroup group = new ButtonGroup();
		group.add(getMode1Button());
		group.add(getMode2Button());
		return viewModePanel;
	}
	
	/**
	 * This overload builds the RegsPaymentPanel once and returns that same instance on later
	 * calls, whatever list is passed.
	 */
	protected RegsPaymentPanel getRegsPanel(RegionsList regList) {
		if (regsPaymentPanel == null) {
			regsPaymentPanel  = new RegsPaymentPanel(getTaskView(), regList, getNatureUser());
		}
		return regsPaymentPanel;
	}
	
	private JRadioButton getMode2Button() {
		if (mode2Button == null) {
			mode2Button = new JRadioButton("Расчет по предприятию");
			mode2Button.setSelected(true);
			mode2Button.setActionCommand(MODE2);
			mode2Button.addActionListener(this);
		}
		return mode2Button;
	}

	private JRadioButton getMode1Button() {
		if (mode1Button == null) {
			mode1Button = new JRadioButton("Суммация подразделений");
			mode1Button.setSelected(true);
			mode1Button.setActionCommand(MODE1);
			mode1Button.addActionListener(this);
		}
		return mode1Button;
	}
	
	/**
	 * Uses the field directly, so clientPanel must already have been created by getClientPanel.
	 */
	private void clearClientPanel() {
		while (clientPanel.getComponentCount() > 0) {
			clientPanel.remove(0);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (MODE1.equals(e.getActionCommand())) {
			// If building the declaration panel failed the current content is kept.
			JPanel declPanel = getPaymentDeclTaskPanel();
			if (declPanel != null) {
				clearClientPanel();
				getClientPanel().add(declPanel, BorderLayout.CENTER);
			}
		} else if (MODE2.equals(e.getActionCommand())) {
			clearClientPanel();
			// The no-argument getRegsPanel is the inherited, lazily built region panel, not the
			// overload above.
			getClientPanel().add(this.getRegsPanel(), BorderLayout.CENTER);
		}
		// Children were swapped, so Swing must lay the panel out again and redraw it before the
		// change shows.
		getClientPanel().revalidate();
		getClientPanel().repaint();
	}

	/**
	 * Built once; a DaoException is shown and null is returned, so a later call tries again.
	 */
	private JPanel getPaymentDeclTaskPanel() {
		if (paymentTaskPanel == null) {
			try {
				paymentTaskPanel = new PaymentDeclTaskPanel(getTaskView());
			} catch (DaoException e) {
				showError(e);
			}
		}
		return paymentTaskPanel;
	}

}
