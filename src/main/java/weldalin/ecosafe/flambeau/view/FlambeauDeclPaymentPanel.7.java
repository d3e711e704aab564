package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.view.SelectPaymentDlg;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.util.Utilities;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel implements
		TaskPanelListener, NatureUserListener {

	private boolean dirty;
	protected List<Payment> paymentList;
	private Map<String, List<NormSP>> norms;
	private Map<String, List<NormSP>> normVsv;
	protected boolean singleNu;

	public class PollS5TableModel extends AbstractSortedModel<PaymentPollutant> {

		private static final long serialVersionUID = 1L;

		public static final int COLUMN_POLL_SOURCE   = 0;
		public static final int COLUMN_POLL_CODE     = 1;
		public static final int COLUMN_POLL_NORM_NUM = 2;
		public static final int COLUMN_POLL_NAME     = 3;
		public static final int COLUMN_POLL_FACT     = 4;
		public static final int COLUMN_POLL_NORM     = 5;
		public static final int COLUMN_NORM_KF       = 6;
		public static final int COLUMN_POLL_SUM_OVER = 7;
		public static final int COLUMN_POLL_DOPI     = 8;
		public static final int COLUMN_POLL_DOPK     = 9;
		public static final int COLUMN_POLL_SUM      = 10;

		public static final int COLUMNS_POLL_COUNT = 11;

		public final int[]    COLUMN_POLLS_WIDTHS = {60,60,60,250,100,100,100,100,100,100,100};

		public final Color moneyColor = new Color(0xC0DCC0);
		public final Color grayColor = new Color(236, 233, 216);

		public final String[] COLUMN_POLLS_NAMES = {
			"<html>Источник<br>&nbsp;</html>",
			"Код ЗВ",
			"Номер",
			"Наименование",
			"Факт. выброс",
			"Ставка платы",
			"Коэф.инд",
			"Сумма платы",
			"Показатель (1-I)",
			"Доп.коэффициент",
			"<html>Сумма платы<br>с учетом (I)</html>"
		};

		public final String[] COLUMN_POLLS_HITS = {
			"Источник выбросов",
			"Код загрязняющего вещества",
			"Номер из справочника нормативов",
			"Наименование загрязняющего вещества",
			"Фактический выброс загрязняющего вещества, т",
			"Ставка платы за выбросы, руб/т",
			"Коэффициент индексации",
			"Сумма платы за сверхлимит, руб",
			"Показатель (1-I)",
			"Дополнительный коэффициент (К) с учетом показателя (I)",
			"Сумма платы за сверхлимитный выброс с учетом показателя(I)"
		};

		private FlambeauPayment currentPayment;

		@Override
		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		public void setCurrentPayment(FlambeauPayment payment) {
			currentPayment = payment;
		}

		@Override
		public List<PaymentPollutant> getList() {
			return currentPayment != null ? currentPayment.getPollutants() : null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// getList returns null without a current payment, so the table must hold no rows then.
			FlambeauPaymentPollutant poll = (FlambeauPaymentPollutant) getList().get(rowIndex);
			if(poll != null) {
				switch(columnIndex) {
				case COLUMN_POLL_SOURCE:
					return poll instanceof FlambeauDeclPaymentPollutant ? ((FlambeauDeclPaymentPollutant) poll)
							.getSource() : null;
				case COLUMN_POLL_CODE:
					return poll.getCode();
				case COLUMN_POLL_NORM_NUM:
					// Zero or negative values are returned as null so the cell stays blank.
					return poll.getNumber() > 0 ? poll.getNumber() : null;
				case COLUMN_POLL_NAME:
					return poll.getNameAny();
				case COLUMN_POLL_FACT:
					return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;
				case COLUMN_POLL_NORM:
					return poll.getNormPdv() > 0 ? poll.getNormPdv() : null;
				case COLUMN_NORM_KF:
					return poll.getIndexKf() > 0 ? poll.getIndexKf() : null;
				case COLUMN_POLL_SUM_OVER:
					return poll.getSumOverLimOld() > 0 ? poll.getSumOverLimOld() : null;
				case COLUMN_POLL_DOPI:
					return poll.getNormPdv() > 0 ? (currentPayment != null ? 1-((FlambeauDeclPayment)currentPayment).getCalcI() : null) : null;
				case COLUMN_POLL_DOPK: {
					double dopK;
					if(currentPayment instanceof FlambeauDeclPayment) {
						dopK = ((FlambeauDeclPayment)currentPayment).getKi();
					} else if (!currentPayment.isMeasure()){
						return currentPayment.getK1();
					} else {
						double i = ((FlambeauDeclPayment)currentPayment).getCalcI();
						if(i > 1) {
							dopK = 1;
						} else {
							double i1 =  Utilities.round(1-i, 2);
							dopK = i1 < 1 ? 1 : i1;
						}
					}	
					// A non-positive K or rate is shown as an empty cell rather than zero.
					return poll.getNormPdv() > 0 ? (dopK > 0 ? dopK : null) : null;
				}
				case COLUMN_POLL_SUM:
					return poll.getSumOverLim() > 0 ? poll.getSumOverLim() : null;
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_POLL_SOURCE:
			case COLUMN_POLL_CODE:
			case COLUMN_POLL_NORM_NUM:
				return Integer.class;
			case COLUMN_POLL_NAME:
				return String.class;
			default:
				return Double.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

	}

	/**
	 * Norms are cached per permission number; a failed load is only printed, returns null and
	 * leaves no cache entry, so the next call tries again.
	 */
	protected List<NormSP> getNorms(PermissionShort permission) {
		if(norms == null) {
			norms = new TreeMap<String, List<NormSP>>();
		}

		List<NormSP> pNorms = norms.get(permission.getNumber());
		if(pNorms == null) {
			try {
				pNorms = getController().getPermissionController(permission).getNormList(permission.getId());
				norms.put(permission.getNumber(), pNorms);
			} catch (WeldalinException e1) {
				e1.printStackTrace();
			}
		}
		return pNorms;
	}

	/**
	 * Same caching as getNorms, for the Vsv norm list.
	 */
	protected List<NormSP> getNormVsv(PermissionShort permission) throws DaoException {
		if(normVsv == null) {
			normVsv = new TreeMap<String, List<NormSP>>();
		}

		List<NormSP> pNorms = normVsv.get(permission.getNumber());
		if(pNorms == null) {
			try {
				pNorms = getController().getPermissionController(permission).getNormVsvList(permission.getId());
				normVsv.put(permission.getNumber(), pNorms);
			} catch (WeldalinException e1) {
				e1.printStackTrace();
			}
		}
		return pNorms;
	}


	@Override
	public boolean isDirty() {
		// Dirty when the current payment, the selected permission payment or the panel flag has
		// unsaved changes.
		if((currentPayment != null && currentPayment.isDirty()) || (getPermissionPayment() != null && getPermissionPayment().isDirty()) || dirty) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canClose() {
		boolean b = super.canClose();
		return b;
	}

	@Override
	public boolean save() {
		// The parent saves first; its result is ignored and only failures here make save return
		// false.
		super.save();
		if(currentPayment != null) {
			try {
				if(currentPayment.isDirty()) {
					getController().update(currentPayment);
				}
				// Flags are reset even when nothing was sent, so a clean payment never triggers
				// another update.
				currentPayment.resetDirty();
			} catch (Exception e) {
				showError(e);
				return false;
			}
		}

		if(getPermissionPayment() != null) {
			try {
				// Every payment in the list is saved, not only the selected one; the first failure
				// stops the loop and later payments stay dirty.
				for(Payment pay:paymentList) {
					if(pay.isDirty()) {
						getController().getPaymentController().update(pay);
					}
					pay.resetDirty();
				}
			} catch (Exception e) {
				showError(e);
				return false;
			}
		}
		resetDirty();
		// Reflects any state left dirty after reset, such as by the parent.
		getSaveAction().setEnabled(isDirty());
		return true;
	}

	public List<Payment> getPaymentList() {
		return paymentList;
	}

	protected void addPayment() {
		Date startDate, endDate;
		// A positive period is a quarter of params' year; otherwise the whole year from 1 Jan
		// 00:00:00 to 31 Dec 23:59:59 is used.
		if(params.getPeriod() > 0) {
			startDate = Utilities.getStartDateQuarter(params.getPeriod(), params.getYear());
			endDate = Utilities.getEndDateQuarter(params.getPeriod(), params.getYear());
		} else {
			Calendar c = Calendar.getInstance();
			// Calendar months are zero-based, so 0 is January and 11 is December; milliseconds are
			// left from getInstance.
			c.set(params.getYear(), 0, 1, 0, 0, 0);
			startDate = c.getTime();
			c.set(params.getYear(), 11, 31, 23, 59, 59);
			endDate = c.getTime();
		}
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			List<PermissionShort> psList = getController().getPermissionController().getPermissionShortList(params.getNuCode(), ((PaymentDeclTaskView)getTaskView()).getTaskShell().getTaskParams().getRegionCodes(), params.isIncludeChildReg(), startDate, endDate);
			if(psList.size() > 0) {
				for(PermissionShort ps:psList) {
					// Only permissions of version 3 are offered, unless singleNu is set, in which
					// case all are offered.
					if(ps.getVersion() == 3 || singleNu) {
						list.add(ps);
					}
				}
				// Permissions that already have a payment in the list are dropped so the dialog
				// cannot offer them twice; break is needed because removing inside the for-each
				// would otherwise throw on the next step.
				for(Payment p:paymentList) {
					if(p.getPermission() != null) {
						for(PermissionShort ps:list) {
							if(ps.getId() == p.getPermission().getId()) {
								list.remove(ps);
								break;
							}
						}
					}
				}
			}

			SelectPaymentDlg dlg = new SelectPaymentDlg(SwingUtilities.getWindowAncestor(this), list, params.getYear(), params.getPeriod());
			dlg.setVisible(true);
			PaymentDetails p = dlg.getPayment();
			if(p != null) {
				if(p.getPermission() != null) {
					// Narrows the period to the permission's validity so the payment never spans
					// dates outside it.
					if(p.getPermission().getStartDate() != null) {
						if(startDate.before(p.getPermission().getStartDate())) {
							startDate = p.getPermission().getStartDate();
						}
					}
					if(p.getPermission().getEndDate() != null) {
						if(endDate.after(p.getPermission().getEndDate())) {
							endDate = p.getPermission().getEndDate();
						}
					}
				} else {
					// A payment without a permission is fitted into the first uncovered part of
					// the period; when nothing is free, or the gap has no length, no payment is
					// added.
					Date[] period = findEmptyPeriod(startDate, endDate);
					if(period != null && period[0].before(period[1])) {
						startDate = period[0];
						endDate = period[1];
					} else {
						return;
					}
				}
				p.setPeriod(params.getPeriod());
				p.setYear(params.getYear());
				p.setStartDate(startDate);
				p.setEndDate(endDate);
				p.setNuCode(params.getNuCode());
				p.setRegion(params.getRegionCode());
				p.setFormKind(10);
				double proc = getController().getPaymentController().getBaseProc(params.getNuCode(), params.getYear());
				// A base percentage of zero falls back to 5.0.
				if(proc == 0) {
					p.setProc(5.0);
				} else {
					p.setProc(proc);
				}
				// A failure to read the factor is only printed, and the payment is still added
				// without it.
				try {
					p.setFactor(getController().getPaymentController().getFactor(p.getNuCode(), p.getYear(), p.getRegion()));
				} catch (DaoException e) {
					e.printStackTrace();
				}

				// Inserts before the first payment that starts later, keeping paymentList sorted
				// by start date; equal start dates go after the existing entries, and with no
				// later payment the new one is appended.
				int ind = paymentList.size();
				for(int i=0; i<paymentList.size(); i++) {
					Payment pay = paymentList.get(i);
					if(pay.getStartDate().after(p.getStartDate())) {
						ind = i;
						break;
					}
				}

				paymentList.add(ind, p);
				p.setDirty();
				getPaymentTable().revalidate();
				getPaymentTable().repaint();
				getPaymentTable().changeSelection(ind, 0, false, false);
				setPermissionPayment(p);
				setDirty();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// Returns the first gap within [d1, d2] not covered by the existing payments, or null.
	private Date[] findEmptyPeriod(Date d1, Date d2) {
		Date bd, ed;

		bd = d1;
		ed = d2;

		for(int i=0; i<paymentList.size(); i++) {
			Payment p1, p2 = null;

			p1 = paymentList.get(i);
			if(i < paymentList.size()-1) {
				p2 = paymentList.get(i+1);
			}
			if(p1.getStartDate().after(bd)) {
				// A payment that starts after the scan point leaves a gap ending one day before
				// its start; 86400000 ms is one day, so a payment from 1 Apr gives a gap up to 31
				// Mar.
				return new Date[] { bd, new Date(p1.getStartDate().getTime()-86400000)};
			}
			// The next candidate gap begins the day after this payment ends, so the scan relies on
			// paymentList being ordered by start date, as addPayment keeps it.
			bd = new Date(p1.getEndDate().getTime()+86400000);
			if(p2 != null && p2.getStartDate().after(bd)) {
				return new Date[] { bd, new Date(p2.getStartDate().getTime()-86400000)};
			}
		}
		// After the last payment, whatever remains up to d2 is a gap; when bd is not before ed,
		// every day is covered and null is returned.
		if(bd.before(ed)) {
			return new Date[] { bd, ed };
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {


		if("add_poll".equals(e.getActionCommand())) {
			addPolutants();
		} else if("add_payment".equals(e.getActionCommand())) {
			addPayment();
		} else if("del_payment".equals(e.getActionCommand())) {
			delPermissionPayment();
		}  else if("permission".equals(e.getActionCommand())) {
			try {
				super.formPermitPayment();
				getPoll5Table().revalidate();
				getPoll5Table().repaint();
				getPollS5Table().revalidate();
				getPollS5Table().repaint();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if("recalc".equals(e.getActionCommand())) {
			recalc();
		} else if("open_permission".equals(e.getActionCommand())) {
			showPermission();
		} else if("form_payment".equals(e.getActionCommand())) {
			try {
				formPayments();
				getPoll5Table().revalidate();
				getPoll5Table().repaint();
				getPollS5Table().revalidate();
				getPollS5Table().repaint();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if("form_payment_onvcat".equals(e.getActionCommand())) {
			try {
				((FlambeauDecl255PaymentPanel)this).formPayments(true);
				getPoll5Table().revalidate();
				getPoll5Table().repaint();
				getPollS5Table().revalidate();
				getPollS5Table().repaint();
			} catch (Exception e1) {
				showError(e1);
			}
		} else if("kf".equals(e.getActionCommand())) {
			selectFactor();
		} else if("k5m".equals(e.getActionCommand())) {
			selectKKoef();
		} else if("printPayment".equals(e.getActionCommand())) {
			printReport(0);
		} else if("printNoNormPayment".equals(e.getActionCommand())) {
			printReport(1);
		} else {
			super.actionPerformed(e);
		}
	}

	private void selectKKoef() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// The cast assumes the panel sits in a Frame.
		KKoefDlg dlg = new KKoefDlg((Frame)w, currentPayment.getKFactor());
		dlg.setVisible(true);
		if(dlg.isOk()) {
			currentPayment.setKFactor(dlg.getKFactor());
			recalc();
		}
	}

	protected void delPermissionPayment() {
		// Only payments already stored, with a nonzero id, can be deleted; new unsaved ones are
		// ignored.
		if(getPermissionPayment() != null && getPermissionPayment().getId() != 0) {
			if(JOptionPane.showConfirmDialog(this, "Удалить расчет платы?", "Удаление расчета", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				try {
					try {
						getController().getPaymentController().remove(getPermissionPayment());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
					// Cleared before reloading so the removed payment is not treated as unsaved.
					getPermissionPayment().resetDirty();
					loadData();
				} catch (DaoException e2) {
					showError(e2);
				}
			}
		}
	}
	private PermissionListPanel permPanel;

	protected void showPermission() {
		try {
			// The permission window is built once and reused by showing its window again.
			if (permPanel == null) {
				permPanel = new PermissionListPanel(getTaskView(), getController()
						.getPermissionController(), false, false, isEditable(), getPermissionPayment()
						.getPermission());
				permPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}

			// Clears the norm cache, since the permission may be edited in the opened window.
			norms = null;
		} catch (Exception e1) {
			showError(e1);
		}
	}
}
