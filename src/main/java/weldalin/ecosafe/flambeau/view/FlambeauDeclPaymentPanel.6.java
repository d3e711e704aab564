package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorConst;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.NuSrcPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.NuData;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;
import and.util.Utilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Swing panel for a declaration payment on associated petroleum gas flaring: a table of in-norm
 * emissions per payment, a table of over-limit emissions for the current payment, and three sum
 * panels.
 */
public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel implements TaskPanelListener, NatureUserListener {
	private final Color grayColor = new Color(236, 233, 216);

	private JSortedTable poll5Table;
	private JSortedTable pollS5Table;
	protected PayTableModel poll5TableModel;
	protected PollS5TableModel pollS5TableModel;

	// протоколы оплаты
	protected List<Payment> paymentList;

	private SumPanel flamSumPanel;
	private SumPanel permitSumPanel;
	private SumPanel fullSumPanel;

	protected JTable getPollS5Table() {
		if (pollS5Table == null) {
			pollS5Table = new JSortedTable(getPollS5TableModel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = ((row == selRow) && (column == selCol)) || this.isCellSelected(row, column);
					// The row index is used directly against the model list, so it matches only
					// while the table is unsorted or the sorter keeps view and model order equal.
					PaymentPollutant data = (PaymentPollutant) ((PollS5TableModel) getPollS5TableModel()).getList().get(row);
					PaymentNormPollutant norm = null;
					if (data != null) {
						norm = data.getNormPollutant();
					}
					// Columns 0-4 that are not editable are gray; column 4 falls here first when
					// read-only, so the money colour applies to it only when it is editable.
					if (column < 5 && !isCellEditable(row, column)) {
						result.setBackground(isSelected ? getSelectedEditedColor() : ColorConst.grayColor);
					} else if (column >= 4) {
						// The money colour marks rows whose norm pollutant has a nonzero Pdv
						// value.
						result.setBackground(isSelected ? getSelectedEditedColor() : ((norm != null && norm.getPdv() != 0.0) ? ColorConst.moneyColor : getBackground()));
					} else {
						result.setBackground(isSelected ? getSelectionBackground() : getBackground());
					}
					return result;
				}

				@Override
				public void doLayout() {
					// When the table is narrower than its container, the spare width is split
					// evenly; for example, 100 spare pixels over 7 columns gives 14 each, and the
					// remaining 2 pixels are left unused by the integer division.
					int width = getWidth();
					int sumCWidth = 0;
					TableColumnModel cm = getColumnModel();
					for (int i = 0; i < getColumnCount(); i++) {
						sumCWidth += cm.getColumn(i).getWidth();
					}
					if (width > sumCWidth) {
						int delta = (width - sumCWidth) / getColumnCount();
						for (int i = 0; i < getColumnCount(); i++) {
							cm.getColumn(i).setWidth(cm.getColumn(i).getWidth() + delta);
						}
					} else {
						super.doLayout();
					}
				}

				@Override
				public boolean getScrollableTracksViewportWidth() {
					// This call also widens the columns, so it has a layout side effect on top of
					// its answer. Returning true only while the viewport is wider than the columns
					// lets a horizontal scrollbar appear once the minimum widths no longer fit.
					int width = getParent().getWidth();
					int sumCWidth = 0;
					TableColumnModel cm = getColumnModel();
					for (int i = 0; i < getColumnCount(); i++) {
						sumCWidth += cm.getColumn(i).getWidth();
					}
					if (width > sumCWidth) {
						int delta = (width - sumCWidth) / getColumnCount();
						for (int i = 0; i < getColumnCount(); i++) {
							cm.getColumn(i).setWidth(cm.getColumn(i).getWidth() + delta);
						}
						revalidate();
					}

					if (width > sumCWidth) {
						return true;
					}
					return false;
				}
			};
			pollS5Table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateSourceFields();
				}
			});
			
			// The 2200-pixel header width, together with the per-column minimum widths, makes the
			// table scroll horizontally instead of squeezing the columns.
			pollS5Table.getTableHeader().setPreferredSize(new Dimension(2200, 28));
			pollS5Table.setColumnToolTips(pollS5TableModel.COLUMN_POLLS_HITS);
			// The loop stops at the shorter of the width array and the column count, so a mismatch
			// between them cannot index past either one.
			for (int i = 0; i < pollS5TableModel.COLUMN_POLLS_WIDTHS.length && i < pollS5Table.getColumnModel().getColumnCount(); i++) {
				pollS5Table.getColumnModel().getColumn(i).setPreferredWidth(pollS5TableModel.COLUMN_POLLS_WIDTHS[i]);
				pollS5Table.getColumnModel().getColumn(i).setMinWidth(pollS5TableModel.COLUMN_POLLS_WIDTHS[i]);
			}

			pollS5Table.setColumnSelectionAllowed(true);
			pollS5Table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			pollS5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			pollS5Table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return pollS5Table;
	}

	protected TableModel getPollS5TableModel() {
		if (pollS5TableModel == null) {
			pollS5TableModel = new PollS5TableModel();
			pollS5TableModel.setCurrentPayment(currentPayment);
		}
		return pollS5TableModel;
	}

	private SumPanel getFlamSumPanel() {
		if (flamSumPanel == null) {
			flamSumPanel = new SumPanel("   Плата за сверхлимитный выброс ПНГ, руб");
		}
		return flamSumPanel;
	}

	private SumPanel getPermitSumPanel() {
		if (permitSumPanel == null) {
			permitSumPanel = new SumPanel("   Плата за выброс ПНГ в пределах допустимых норм, руб");
		}
		return permitSumPanel;
	}

	private SumPanel getFullSumPanel() {
		if (fullSumPanel == null) {
			fullSumPanel = new SumPanel("    Плата за выброс ПНГ общая, руб");
		}
		return fullSumPanel;
	}

	@Override
	protected void updateCalcFields() {
		super.updateCalcFields();
		// The yield and burn text is parsed as a double; a non-numeric, non-empty value throws
		// NumberFormatException. The code 224 is passed on as it stands.
		if (super.getYieldField().getText() != null && !"".equals(super.getYieldField().getText())) {
			getYieldEIField().setValue(224, Double.parseDouble(super.getYieldField().getText()));
		}
		if (super.getBurnField().getText() != null && !"".equals(super.getBurnField().getText())) {
			getBurnEIField().setValue(224, Double.parseDouble(super.getBurnField().getText()));
		}

		double pdv = 0.0;
		double vsv = 0.0;
		double sver = 0.0;

		// The flaring sum panel shows only the current payment. pdv, vsv and sver then carry on as
		// running totals for the full sum panel.
		if (getCurrentPayment() != null) {
			pdv = getCurrentPayment().getSumPdv();
			vsv = getCurrentPayment().getSumVsv();
			sver = getCurrentPayment().getSumOverLim();

			getFlamSumPanel().setSumPdv(pdv);
			getFlamSumPanel().setSumVsv(vsv);
			getFlamSumPanel().setSumSver(sver);
		}

		if (paymentList != null && paymentList.size() > 0) {
			// calcSum is called on every payment before its sums are read, so the full total
			// reflects current values.
			for (Payment pay : paymentList) {
				pay.calcSum();
				pdv += pay.getSumPdv();
				vsv += pay.getSumVsv();
				sver += pay.getSumOverLim();
			}
		}

		getFullSumPanel().setSumPdv(pdv);
		getFullSumPanel().setSumVsv(vsv);
		getFullSumPanel().setSumSver(sver);

		if (getPermissionPayment() != null) {
			getPermitSumPanel().setSumPdv(getPermissionPayment().getSumPdv());
			getPermitSumPanel().setSumVsv(getPermissionPayment().getSumVsv());
			getPermitSumPanel().setSumSver(getPermissionPayment().getSumOverLim());

		}

		getFlamSumPanel().revalidate();
		getFlamSumPanel().repaint();

		getPermitSumPanel().revalidate();
		getPermitSumPanel().repaint();

		getFullSumPanel().revalidate();
		getFullSumPanel().repaint();
	}

	/**
	 * Fills the source and pollutant caption fields from the selected row of whichever tables
	 * already exist. The captions are built as "number - name / user name".
	 */
	public void updateSourceFields() {
		if (poll5Table != null) {
			int ind = getPoll5Table().getSelectedRow();
			if (poll5TableModel.getList() != null && ind >= 0) {
				PaymentNuSrcPollutant poll = (PaymentNuSrcPollutant) poll5TableModel.getList().get(ind);
				String str = poll.getSourceNumber() + " - ";
				NuData nuData = getDeclController().getNuData(poll.getNuCode());
				// When the inventory is not yet checked, data is reloaded for the whole selection,
				// not just this user. The nuData reference read above is reused afterwards.
				if (!nuData.isInventoryCheck()) {
					getController().loadNuData(getSelectController(), params);
				}
				Inventory inv = nuData.getInventory();
				if (inv != null) {
					for (EmissionSource es : inv.getSources()) {
						// Every source with a matching number is appended, so duplicate numbers
						// produce concatenated names.
						if (es.getNumber() == poll.getSourceNumber()) {
							str += es.getName() + " / " + es.getNuName();
						}
					}
					getPoll5SourceField().setText(str);
				}
				getPoll5PollNameField().setText(poll.getName());
			}
		}

		if (pollS5Table != null) {
			int ind = getPollS5Table().getSelectedRow();
			if (pollS5TableModel.getList() != null && ind >= 0) {
				FlambeauDeclPaymentPollutant poll = (FlambeauDeclPaymentPollutant) pollS5TableModel.getList().get(ind);
				String str = poll.getSource() + " - ";
				NuData nuData = (NuData) getSelectController().getData(poll.getNuCode());
				if (!nuData.isInventoryCheck()) {
					getController().loadNuData(getSelectController(), params);
				}
				Inventory inv = nuData.getInventory();
				if (inv != null) {
					for (EmissionSource es : inv.getSources()) {
						if (es.getNumber() == poll.getSource()) {
							str += es.getName() + " / " + es.getNuName();
						}
					}
					getPollS5SourceField().setText(str);
				}
				getPollS5PollNameField().setText(poll.getName());
			}
		}
	}

	// инвентаризации выбранных природопользователей
	protected List<Inventory> getInventoryList1() throws DaoException {
		List<Inventory> list = new ArrayList<>();
		for (String nuCode : getSelectController().getBaseSelectCodeList()) {
			NuData nuData = getDeclController().getNuData(nuCode);
			Inventory inv = nuData.getInventory();
			if (inv == null && !nuData.isInventoryCheck()) {
				getController().loadNuData(getSelectController(), params);
				inv = nuData.getInventory();
			}
			if (inv != null) {
				list.add(inv);
			}
		}
		return list;
	}

	/**
	 * Rebuilds the pollutants of every payment in paymentList, which hold the in-norm share, and
	 * of currentPayment, which holds the over-limit share summed across all payments. It then
	 * refreshes both tables. The sums are always refreshed in finally, even after a failure.
	 */
	protected void formPayments() throws WeldalinException {
		waitCursor();
		Map<NuSrcPollKey, FlambeauDeclPaymentPollutant> pollsS5 = new TreeMap<>();

		FlambeauKvParams fparams;

		try {
			Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
			PermissionShort permission = null;
			List<EmissionSource> inv = getSourceList();
			int k = 0;
			double ki = 1;

			// сбор выбросов по природопользователю, источнику и коду загрязняющего вещества
			for (Payment pay : paymentList) {
				// Every payment takes the factor of the current payment before its emissions are
				// recalculated.
				pay.setFactor(currentPayment.getFactor());

				Map<NuSrcPollKey, PaymentPollutant> polls5 = new TreeMap<>();
				if (pay != null) {
					permission = pay.getPermission();
					k = pay.getPeriod();
				}
				// ki scales emissions only from sources whose recalc mode is "пересчет".
				ki = Utilities.getPeriodCalc(pay.getStartDate(), pay.getEndDate(), pay.getYear(), k);
	
				for (EmissionSource es : inv) {
					fparams = (FlambeauKvParams) es.getExtData();
					if (fparams == null) {
						fparams = new FlambeauKvParams(es.getNumber(), 0L);
					}
	
					boolean toPdvPolls = false;
					boolean toOverLimPolls = false;

					if (currentPayment.isMeasure()) {  // измеренное
						toPdvPolls = true;
						if (currentPayment.isByUnion()) { // По объединению источников
							// Measured emissions with a union of sources are over-limit unless the
							// source has a benefit that is either zero or equals the whole amount.
							toOverLimPolls = ((!fparams.isLgota()) || 
									          (((fparams.getLgota() != 0.0) && 
											  (fparams.getLgota() != fparams.getAmount()))));
						} else {  // по отдельному источнику, расчет "за 5%"
							// Example: with extract 1000 and amount 60, the limit is 50, so the
							// source is over-limit, provided it has no benefit.
							toOverLimPolls = fparams.getAmount() > (fparams.getExtract() * 0.05) && !fparams.isLgota();
						}
					} else { // расчетное
						toOverLimPolls = true;
					}
	
					for (PollutantES p : es.getPollutants()) {
						if (p.getEmissionY() > 0.0 || currentPayment.isUseZeroEmission()) {
							double emission = p.getEmissionY();
							double lgota = 0;
							if (fparams.isLgota()) {
								// Only when the benefit is zero and the source amount is also zero
								// is the whole emission exempted. Otherwise the exempt part is
								// proportional; for example, benefit 20 of amount 80 exempts a
								// quarter of the emission.
								if (fparams.getLgota() == 0.0 && fparams.getLgota() == es.getAmount()) {
									lgota = emission;
								} else {
									lgota = emission * (fparams.getLgota() / fparams.getAmount());
								}
								emission = emission - lgota;
							}
							NuSrcPollKey key = new NuSrcPollKey(es.getNatureUser().getId(), es.getNumber(), p.getCode());
							
							PaymentPollutant poll = null;
							FlambeauDeclPaymentPollutant pollS5 = null;
							
							if (toPdvPolls) {																// в пределах нормативов
								poll = polls5.get(key);													
								if (poll == null) {
									PaymentNormPollutant normPoll = normPolls.get(p.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1.0;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}
									poll = new PaymentNuSrcPollutantDetails(key, p.getName(), number, namePost);
	
									if (permission != null) {
										// установка нормативов платежного периода
										poll.setPdv(defaultPdv(poll, 0.0, permission));	
										poll.setVsv(defaultVsv(poll, 0.0, permission));
									}
	
									((PaymentSrcPollutantDetails) poll).setIndexKf(kind);
									polls5.put(key, poll);
								}
								
								if (!toOverLimPolls) {
									// When nothing goes to over-limit, the full emission,
									// including the benefit share, counts as in-norm.
									poll.setEmissionFact(poll.getEmissionFact() + (emission + lgota) * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								} else {
									// When both apply, in-norm takes the benefit plus proc percent
									// of the rest, and over-limit below takes the remaining (100 -
									// proc) percent. For example, proc 30 on emission 10 puts 3
									// in-norm and 7 over-limit.
									poll.setEmissionFact(poll.getEmissionFact() + (lgota+emission*pay.getProc()/100.0) * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								}
							}
	
							if (toOverLimPolls) {															// сверхлимитный
								pollS5 = pollsS5.get(key);												
								if (pollS5 == null) {														
									PaymentNormPollutant normPoll = normPolls.get(p.getCode());		
									String namePost = null;
									int number = 0;
									double kind = 1.0;
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}
									pollS5 = new FlambeauDeclPaymentPollutant(key, p.getName(), number, namePost);
									pollS5.setIndexKf(kind);
									
									pollsS5.put(key, pollS5);
								}
								
								if (!toPdvPolls) {
									pollS5.setEmissionFact(pollS5.getEmissionFact() + emission * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								} else {
									// при нахождении в диапазоне процента лимита пересчитываем выбросы по оставшемуся проценту
									pollS5.setEmissionFact(pollS5.getEmissionFact() + emission * (1 - pay.getProc()/100.0) * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1));
								}
							}
						}
					}
				}
	
				List<PaymentPollutant> list5 = new ArrayList<>();
				list5.addAll(polls5.values());
				pay.setPollutants(list5);
	
				pay.setCreator(getTaskView().getTaskShell().getUser());
				pay.setTimeCreation(System.currentTimeMillis());
				pay.setFormKind(10);
	
				((PaymentDetails) pay).recalc(getPollNorms());
	
				// This field is overwritten by each payment in turn, so it ends up showing the
				// last payment's total.
				String sumText = String.format("%12.2f", pay.getSumAll());
				getPaySumField().setText(sumText);
				pay.setDirty();
			}

			List<PaymentPollutant> listS5 = new ArrayList<>();
			listS5.addAll(pollsS5.values());
			currentPayment.setPollutants(listS5);
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(10);
			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			// This first call is immediately replaced by the next one, which sets currentPayment
			// on the same model.
			poll5TableModel.setCurrentPayment(getPermissionPayment());
			((PayDeclTableModel) getPoll5TableModel()).setCurrentPayment(currentPayment);
			getPoll5Table().revalidate();
			getPoll5Table().repaint();

			((PollS5TableModel) getPollS5TableModel()).setCurrentPayment(currentPayment);
			getPollS5Table().revalidate();
			getPollS5Table().repaint();
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			// A service lookup failure is only printed; the method goes on to refresh the sums and
			// leaves payments partly formed.
			e.printStackTrace();
		} finally {
			updateCalcFields();
			defaultCursor();
		}

		getSaveAction().setEnabled(isDirty());
		this.updateFields();
	}

	// расчет согласно годовому нормативу платежного периода
	protected double defaultPdv(PaymentPollutant poll, double ki, PermissionShort perm) throws DaoException, ServiceLocatorException {
		if (perm == null) {
			return 0.0;
		}

		int yearPdv = perm.getStartYear();
		List<NormSP> normList = getNorms(perm);
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permPdv = 0.0;

		int y = params.getYear() - yearPdv;
		for (NormSP nsp : normList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y) {
				permPdv = nsp.getEmissionY();
				break;
			}
		}
		if (permPdv == 0.0) {
			return 0.0;
		}

		if (params.getPeriod() == 0) {
			return permPdv;
		}

		TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod() - 1, params.getNuCode());
		// The earlier-period sum is rounded to 11 places, so floating-point noise does not leave a
		// tiny positive remainder.
		double oldPdv = Utilities.round(getController().getPaymentController().getSumPdv(srcNumber, pollCode, perm.getId(), taskParams), 11);
		permPdv = permPdv - oldPdv;
		if (permPdv < 0) {
			return 0.0;
		}
		if (params.getPeriod() == 4) {
			return permPdv;
		}

		return permPdv * ki;
	}

	// расчет согласно годовому нормативу платежного периода
	protected double defaultVsv(PaymentPollutant poll, double ki, PermissionShort perm) throws DaoException, ServiceLocatorException {
		if (perm == null) {
			return 0.0;
		}

		int yearPdv = perm.getStartYear();
		List<NormSP> normList = getNormVsv(perm);
		List<NormSP> normPdvList = getNorms(perm);
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permVsv = 0.0;
		double permPdv = 0.0;
		// This offset is one greater than in defaultPdv, so that the Pdv lookup at y - 1 hits the
		// same norm year that defaultPdv uses.
		int y = params.getYear() - yearPdv + 1;
		for (NormSP nsp : normList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y) {
				permVsv = nsp.getEmissionY();
				break;
			}
		}
		for (NormSP nsp : normPdvList) {
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y - 1) {
				permPdv = nsp.getEmissionY();
				break;
			}
		}
		permVsv = permVsv - permPdv;
		if (permVsv <= 0.0) {
			return 0.0;
		}

		if (params.getPeriod() == 0) {
			return permVsv;
		}

		TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod() - 1, params.getNuCode());
		double oldVsv = Utilities.round(getDeclController().getPaymentController().getSumVsv(srcNumber, pollCode, perm.getId(), taskParams), 11);

		permVsv = permVsv - oldVsv;
		if (permVsv < 0) {
			return 0.0;
		}
		if (params.getPeriod() == 4) {
			return permVsv;
		}

		return permVsv * ki;
	}
}
