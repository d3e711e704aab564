/*
 * Split view with regions on the left and, on the right, a nature user selector above a client
 * area. The client area shows either one payment calculation panel or a shared summary table. The
 * panel keeps its own TaskParams and rebuilds them whenever the nature user or the region changes.
 * changeNatureUser and changeRegion then choose the content: the summary when there is no user,
 * when the user has child users, or when the region is outside the user's regions, and a freshly
 * built calculation panel otherwise. The calculation panel reads these parameters through the task
 * view, which holds them only while the panel is being constructed.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukPane;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class RegsPaymentPanel extends ZelukPane implements NatureUserListener {
	private static final long serialVersionUID = 1L;
	/** Панель с расчётом или сводной таблицей. */
	private JPanel clientPanel;
	/** TaskParams. */
	private TaskParams params;
	/** Сводная таблица. */
	private SummaryPanel summaryPanel;
	/** Представление задачи. */
	private TaskView taskView;

	/**
	 * Конструктор.
	 * 
	 * @param taskView
	 * @param regionsList
	 * @param ownerNu
	 */
	public RegsPaymentPanel(TaskView taskView, RegionsList regionsList, INatureUser ownerNu) {
		super(taskView.getTaskShell(), regionsList, ownerNu);
		this.taskView = taskView;
		// Year, period and user come from the task view; the region is replaced with the selected
		// region code, or an empty string when none is selected.
		this.params = this.taskView.getTaskParams();
		this.params = new TaskParams(getCurrentRegion() != null ? getCurrentRegion().getCode() : "", this.params.getYear(),
			this.params.getPeriod(), this.params.getNuCode());
		// The listener is registered before the direct call, so later selections reach
		// natureUserChange; the call itself fills the client area for the owner user.
		addSelectNatureUserListener(this);
		changeNatureUser(ownerNu);
	}

	@Override
	protected JSplitPane getJSplitPane() {
		// Built once and cached in the inherited field; the user panel gets a preferred height of
		// 200 at the top and the client area takes the rest.
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(getRegionPanel());
			JPanel panel = new JPanel(new BorderLayout());
			getNuPanel().setPreferredSize(new Dimension(100, 200));
			panel.add(getNuPanel(), BorderLayout.NORTH);
			panel.add(getClientPanel(), BorderLayout.CENTER);
			splitPane.setRightComponent(panel);
			splitPane.setDividerSize(4);
			splitPane.setDividerLocation(150);
		}
		return splitPane;
	}

	private JPanel getClientPanel() {
		if (clientPanel == null) {
			clientPanel = new JPanel(new BorderLayout());
		}
		return clientPanel;
	}

	@Override
	public void natureUserChange(NatureUserEvent e) {
		changeNatureUser(e.getNewNu());
	}

	private void changeNatureUser(INatureUser newNu) {
		// Fresh parameters pair the new user id with the current region; a null user leaves the
		// code null, which changeRegion treats as no selection.
		params = new TaskParams(getCurrentRegion() != null ? getCurrentRegion().getCode() : "", params.getYear(),
			params.getPeriod(), newNu == null ? null : newNu.getId());
		if (newNu != null) {
			try {
				// Only the first child is inspected: an existing summary table is kept and only
				// given new parameters, while any other content is removed first.
				Component panel = getClientPanel().getComponentCount() > 0 ? getClientPanel().getComponent(0) : null;
				if (getTaskShell().getNatureUserController().isExistsChilds(newNu.getId())) {
					// Сводная таблица.
					if (panel == null) {
						getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
					} else if (!(panel instanceof SummaryPanel)) {
						getClientPanel().removeAll();
						getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
					}
					getSummaryPanel().setParams(params);
					getClientPanel().revalidate();
					getClientPanel().repaint();
				} else {
					// Uses the event's object directly when it is already a full NatureUser,
					// avoiding a controller lookup.
					NatureUser nu = (newNu instanceof NatureUser) ? (NatureUser)newNu : getTaskShell().getNatureUserController()
						.findNatureUser(newNu.getId());
					// Если текущий регион является одним из регионов выбранного ПН, то можно создавать панель
					// расчёта. Иначе показываем сводную таблицу.
					if (nu.getRegionCodes().indexOf(params.getRegionCode()) >= 0) {
						// Панель расчёта.
						getClientPanel().removeAll();
						// A new calculation panel is built on each switch, so it is constructed
						// from the current params.
						getClientPanel().add(createPaymentPanel(), BorderLayout.CENTER);
						getClientPanel().revalidate();
						getClientPanel().repaint();
					} else {
						// Сводная таблица.
						if (panel == null) {
							getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
						} else if (!(panel instanceof SummaryPanel)) {
							getClientPanel().removeAll();
							getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
						}
						getSummaryPanel().setParams(params);
						getClientPanel().revalidate();
						getClientPanel().repaint();
					}
				}
			} catch (Exception e1) {
				// Lookup or construction errors are reported; content already removed before the
				// failure is not restored.
				getTaskShell().showError(e1);
			}
		} else {
			// Не выбрал никого, покажем сводную таблицу.
			getClientPanel().removeAll();
			getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
			getSummaryPanel().setParams(params);
			getClientPanel().revalidate();
			getClientPanel().repaint();
		}
	}

	/**
	 * Same choice as changeNatureUser, but driven by the user code already in params, so the user
	 * is always looked up through the controller.
	 */
	private void changeRegion() {
		if (params.getNuCode() != null) {
			try {
				Component panel = getClientPanel().getComponentCount() > 0 ? getClientPanel().getComponent(0) : null;
				if (getTaskShell().getNatureUserController().isExistsChilds(params.getNuCode())) {
					// Сводная таблица.
					if (panel == null) {
						getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
					} else if (!(panel instanceof SummaryPanel)) {
						getClientPanel().removeAll();
						getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
					}
					getSummaryPanel().setParams(params);
					getClientPanel().revalidate();
					getClientPanel().repaint();
				} else {
					NatureUser nu = getTaskShell().getNatureUserController().findNatureUser(params.getNuCode());
					// Если текущий регион является одним из регионов выбранного ПН, то можно создавать панель
					// расчёта. Иначе показываем сводную таблицу.
					if (nu.getRegionCodes().indexOf(params.getRegionCode()) >= 0) {
						// Панель расчёта.
						getClientPanel().removeAll();
						getClientPanel().add(createPaymentPanel(), BorderLayout.CENTER);
						getClientPanel().revalidate();
						getClientPanel().repaint();
					} else {
						// Сводная таблица.
						if (panel == null) {
							getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
						} else if (!(panel instanceof SummaryPanel)) {
							getClientPanel().removeAll();
							getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
						}
						getSummaryPanel().setParams(params);
						getClientPanel().revalidate();
						getClientPanel().repaint();
					}
				}
			} catch (Exception e1) {
				getTaskShell().showError(e1);
			}
		} else {
			// Не выбрал никого, покажем сводную таблицу.
			getClientPanel().removeAll();
			getClientPanel().add(getSummaryPanel(), BorderLayout.CENTER);
			getSummaryPanel().setParams(params);
			getClientPanel().revalidate();
			getClientPanel().repaint();
		}
	}

	/**
	 * Hands params to the shared task view only while the panel is constructed, so
	 * PaymentTaskView.getTaskParams returns them to the new panel; the finally block clears them
	 * even if construction throws.
	 */
	protected TaskPanel createPaymentPanel() throws DaoException {
		taskView.setTaskParams(params);
		try {
			TaskPanel paymentPanel = createPaymentTaskPanel(taskView);
			paymentPanel.setCanShellLink(false);
			return paymentPanel;
		} finally {
			taskView.setTaskParams(null);
		}
	}

	/**
	 * Extension point: subclasses return a different calculation panel and keep the switching
	 * logic.
	 */
	protected TaskPanel createPaymentTaskPanel(TaskView taskView) throws DaoException {
		return new PaymentTaskPanel(taskView, false);
	}

	/**
	 * Created once and reused across switches; it starts with the params current at first use and
	 * receives later ones through setParams.
	 */
	private SummaryPanel getSummaryPanel() {
		if (summaryPanel == null) {
			summaryPanel = new SummaryPanel(getTaskShell(), params, (PaymentController)taskView.getController());
		}
		return summaryPanel;
	}

	@Override
	protected void setCurrentRegion(Region region) {
		super.setCurrentRegion(region);
		String reg = getCurrentRegion() != null ? getCurrentRegion().getCode() : "";
		// params is null until the constructor assigns it, so region changes made before then are
		// ignored; an unchanged region code also skips the rebuild.
		if (params != null && !params.getRegionCode().equals(reg)) {
			params = new TaskParams(reg, params.getYear(), params.getPeriod(), params.getNuCode());
			changeRegion();
		}
	}
}
