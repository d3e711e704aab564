/*
 * Builds the declaration payment panel, which splits each pollutant's emissions into a
 * within-share part, written to each payment in paymentList, and an above-share part, written to
 * currentPayment. Menus and the toolbar are built lazily on first request; the editing actions are
 * added only when isEditable() is true. formPayments walks every source and pollutant and fills
 * two maps keyed by NuSrcPollKey. It then recalculates each payment against getPollNorms(), whose
 * coefficients come from getKPay(). The "form_payment_onvcat" command runs the same calculation
 * with the ONV category correction switched on.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.NuSrcPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.NuData;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Панель расчета платежей ОНВ
 */
public class FlambeauDecl255PaymentPanel extends FlambeauDeclPaymentPanel {

	private static final long serialVersionUID = -5359218737621272503L;

	private static final Logger logger = LoggerFactory.getLogger(FlambeauDecl255PaymentPanel.class);

	/**
	 * Категория ОНВ предприятия
	 */
	private int onvCat;
	
	private FlambeauDeclTab255View payTablePanel;

	private FlambeauBaseAction formOnvPaymentAction;

	public FlambeauDecl255PaymentPanel(TaskView taskView) throws DaoException {
		super(taskView);
		// The "wide_print" property, false by default, decides which report template getTemplate
		// returns.
		setWidePrint(getTaskView().getTaskShell().getProperty("wide_print", false));
		
		// This does nothing until getInfoPanel has created infoPanel.
		updateInfoPanel();
	}

	public FlambeauDecl255PaymentPanel(TaskView taskView, String[] initReg)
			throws DaoException {
		this(taskView);
		// initReg is set after this(taskView) returns, so the constructor chain has already run
		// updateInfoPanel without it.
		this.initReg = initReg;
	}

	public FlambeauDecl255PaymentPanel(TaskView taskView, EmissionSource es) throws DaoException {
		this(taskView);
		selectES = es;
	}

	public FlambeauDecl255PaymentPanel(TaskView taskView, EmissionSource es, String[] initReg)
			throws DaoException {
		this(taskView);
		selectES = es;
		this.initReg = initReg;
	}

	@Override
	protected Component getInfoPanel() {
		if (infoPanel == null) {
			// The panel is created only once; the same 30 is passed to updateInfoPanel, so the two
			// values must stay equal.
			infoPanel = createInfoPanel(30);
		}
		return infoPanel;
	}

	@Override
	protected void updateInfoPanel() {
		if (infoPanel != null) {
			updateInfoPanel(30);
			
			// infoPanel must already be inside a container here, because its parent is revalidated
			// and repainted.
			infoPanel.getParent().revalidate();
			infoPanel.getParent().repaint();
		}
	}
	
	protected int getONVCategory() {
		return getNatureUser().getONV_Kat();
	}

	@Override
	protected JMenu getServiceMenu() {
		// The menu is built only once, so isEditable() is read only on the first call.
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");

			if (isEditable()) {
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getAddAction());
				serviceMenu.add(getDelAction());
				serviceMenu.add(getSelectAction());
				serviceMenu.addSeparator();
			}
			
			serviceMenu.add(getNormativAction());
			
			if (isEditable()) {
				serviceMenu.add(getRecalcAction());

				serviceMenu.addSeparator();
				
				serviceMenu.add(getFormPaymentAction());
				serviceMenu.add(getFormPaymentONVAction());
			}
		}
		return serviceMenu;
	}
	
	@Override
	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();

			((ToolBar) toolBar).setTextVisible(true);

			toolBar.setFloatable(false);

			// Without a controller the toolbar stays empty.
			if (getController() != null) {
				if (isEditable()) {
					toolBar.add(getSaveAction());
					toolBar.addSeparator();
					toolBar.add(getFormPaymentAction());
					toolBar.add(getFormPaymentONVAction());
				}
		
				toolBar.add(getNormativAction());
			
				if (isEditable()) {
					toolBar.add(getRecalcAction());
				}
			}
		}
		return toolBar;
	}
	
	@Override
	protected JMenuItem createNormDocItem() {
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getTaskView().getTaskShell().showHelp("air/airnormdoc", "Prikaz/pr1043.htm");
			}
		});
		return helpItem;
	}

	protected Action getFormPaymentONVAction() {
		if (formOnvPaymentAction == null) {
			// The command string must match the one checked in actionPerformed.
			formOnvPaymentAction = new FlambeauBaseAction("form_payment_onvcat", this);
		}
		return formOnvPaymentAction;
	}

	@Override
	protected FlambeauDeclTab255View getPoll5Table() {
		if (payTablePanel == null) {
			payTablePanel = new FlambeauDeclTab255View(this, isEditable());
		}
		return payTablePanel;
	}
	
	@Override
	protected JComponent getPoll5Scroll() {
		// The table view itself serves as the scroll component.
		return getPoll5Table();
	}
	
	@Override
	protected int[] getKPay() {
		// Two payment coefficients are returned, set first by year. For 2021 with ONV category 3
		// the result is {25, 25}, and for 2019 it is {5, 25}. Categories 1 and 2, and any other
		// category, keep the year values.
		int[] kPay = new int[2];
		if (params.getYear() >= 2020) {
			kPay[0] = 25;
			kPay[1] = 100;
		}
		else {
			kPay[0] = 5;
			kPay[1] = 25;
		}
		
		PermissionShort permission = null;
		try {
			if (getCurrentPayment() != null) permission = getController().getPermissionController().getPermission(getCurrentPayment().getPermId());
		} catch (DaoException | ServiceLocatorException e) {
			e.printStackTrace();
		}

		switch (getONVCategory()) {
		case 1:
		case 2:
			break;
		case 3:
			kPay[1] = 25;
			break;
		}
		
		return kPay;
	}

	@Override
	protected String getTemplate() {
		// For 2021 with wide print the result is "payment_PNG_decl1043_wide.jdbr"; before 2020 it
		// is "payment_PNG_decl.jdbr".
		String index = "";
		if (params.getYear() >= 2020) {
			index = "1043";
		} 
		
		if (isWidePrint()) {
			return new StringBuilder("payment_PNG_decl").append(index).append("_wide.jdbr").toString();
		} else {
			return new StringBuilder("payment_PNG_decl").append(index).append(".jdbr").toString();
		}
	}

	@Override
	public Map<NormPollKey, PaymentNormPollutant> getPollNorms() {
		// The map is cached, so kPay and the KInd flag are applied only at first load. After a
		// DaoException the map stays null and the next call tries again.
		if (pollNorms == null) {
			try {
				pollNorms = getController().getNormativMap(params.getYear(), true);

				int[] kPay = getKPay();

				for (PaymentNormPollutant poll: pollNorms.values()) {
					poll.setKPay(kPay);
					if (getCurrentPayment() != null) {
						poll.setUseKfInd(getCurrentPayment().isKIndUse());
					}
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}

		return pollNorms;
	}

	@Override
	protected boolean setCurrentPayment(Payment payment) throws DaoException {
		boolean result = super.setCurrentPayment(payment);
		
		// The table is refreshed so that it shows the newly selected payment.
		getPoll5Table().getPollTable().revalidate();
		getPoll5Table().getPollTable().repaint();
		
		return result;
	}

	@Override
	public void updateSourceFields() {
		super.updateSourceFields();
		
		if (payTablePanel != null) {
			// The source field reads "number - name / nuName". If the NU data has no inventory,
			// only the pollutant name field is updated.
			PaymentNuSrcPollutant poll = payTablePanel.getSelectedPoll();
			
			if (poll != null) {
				String str = poll.getSourceNumber() + " - ";
				
				NuData nuData = getDeclController().getNuData(poll.getNuCode());
				// When the NU data is not inventory-checked, the controller loads NU data before
				// the inventory is read.
				if (!nuData.isInventoryCheck()) {
					getController().loadNuData(getSelectController(), params);
				}

				Inventory inv = nuData.getInventory();
				if (inv != null) {
					for (EmissionSource es: inv.getSources()) {
						// Every source with a matching number appends its names to the text.
						if (es.getNumber() == poll.getSourceNumber()) {
							str += es.getName() + " / " + es.getNuName();
						}
					}
					getPoll5SourceField().setText(str);
				}
				
				getPoll5PollNameField().setText(poll.getName());
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the ONV command is handled here; errors are shown through showError, and every
		// other command goes to the superclass.
		if ("form_payment_onvcat".equals(e.getActionCommand())) {
			try {
				formPayments(true);
				
				getPoll5Table().revalidate();
				getPoll5Table().repaint();

				getPollS5Table().revalidate();
				getPollS5Table().repaint();
				
			} catch (Exception ex) {
				showError(ex);
			}
		}
		else {
			super.actionPerformed(e);
		}
	}

	@Override
	protected void formPayments() throws WeldalinException {
		// The plain calculation runs without the ONV category correction.
		formPayments(false);
	}

	/**
	 * @param useOnvKat учитывать категорию ОНВ предприятия
	 * @throws WeldalinException
	 */
	protected void formPayments(boolean useOnvKat) throws WeldalinException {

		// This is paired with defaultCursor in the finally block.
		waitCursor();

		// This map is created once, outside the payment loop, so above-share emissions add up
		// across all payments and end up in currentPayment.
		Map<NuSrcPollKey, FlambeauDeclPaymentPollutant> pollsS5 = new TreeMap<NuSrcPollKey, FlambeauDeclPaymentPollutant>();

		try {
			// Параметры для расчета нормативов
			Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear(), true);
			// These norms are loaded fresh with kPay and the currentPayment KInd flag. They are
			// separate from the getPollNorms cache used for recalc.
			int[] kPay = getKPay();
			for (PaymentNormPollutant poll: normPolls.values()) {
				poll.setKPay(kPay);
				poll.setUseKfInd(currentPayment.isKIndUse());
			}
			
			// Разрешение для расчета
			PermissionShort permission = null;

			// Данные про источники
			List<EmissionSource> sources = getSourceList();

			int period = 0;
			double periodFactor = 1.0;
			
			for (Payment pay: paymentList) {
				// Each payment takes its factor from currentPayment.
				pay.setFactor(currentPayment.getFactor());
				
				// Загрязняющие вещества для расчета платежей
				Map<NuSrcPollKey, PaymentPollutant> polls5 = new TreeMap<NuSrcPollKey, PaymentPollutant>();

				if (pay == null) return;
				
				if (pay != null) {
					permission = pay.getPermission();
					period = pay.getPeriod();
				}
				// periodFactor scales the emissions only of sources whose recalc mode is пересчет.
				periodFactor = Utilities.getPeriodCalc(pay.getStartDate(), pay.getEndDate(), pay.getYear(), period);
				
				for (EmissionSource es: sources) {
					
					// параметры расчета для источника
					FlambeauKvParams fparams = (FlambeauKvParams) es.getExtData();
					// A source without extended data gets a new FlambeauKvParams for its number,
					// so the loop can still process it.
					if (fparams == null) {
						fparams = new FlambeauKvParams(es.getNumber(), 0L);
					}
					
					// учет выбросов в пределах доли
					boolean inPoll5 = false;
					// учет выбросов сверх доли
					boolean inPollS5 = true;

					// Outside measure mode inPoll5 stays false, inPollS5 stays true and
					// extractShare stays 0, so all emissions go to the above-share map.
					double extractShare = 0.0;
					if (currentPayment.isMeasure()) {
						// платежи по фактическим
						inPoll5 = true;
						// оплачиваемый объем по измеренным значениям 
						double payVolume = fparams.getAmount() - fparams.getLgota();
						if (payVolume < 0) payVolume = 0.0;
						if (currentPayment.isByUnion()) {
							// по объединению: индекс больше 5 и объем больше 5% добычи
							inPollS5 = currentPayment.getZindex() > 5 && payVolume > fparams.getExtract() * 0.05;
							extractShare = 5 / currentPayment.getZindex();
						} 
						else {
							// объем больше 5% добычи
							inPollS5 = payVolume > fparams.getExtract() * 0.05;
							// For example, with extract 1000 and amount 200 the share is 50 / 200
							// = 0.25, and inPollS5 holds only if payVolume is above 50.
							extractShare = (fparams.getExtract() * 0.05) / fparams.getAmount();
						}
					}
					
					// переберем все загрязнения в источнике и посчитаем валовые выбросы
					for (PollutantES pollutant: es.getPollutants()) {
						// с нулевыми выбросами не входим в отчет, кроме определенных пользователем
						if (pollutant.getEmissionY() > 0.0 || currentPayment.isUseZeroEmission()) {
							// валовые выбросы 
							double emission = pollutant.getEmissionY();

							// посчитаем выбросы по льготе
							double lgota = 0.0;	
							// Most often the benefit part is emission times lgota / amount. With
							// emission 10, lgota 20 and amount 100 this gives lgota 2 and leaves
							// emission 8.
							if (fparams.isLgota()) {
								if (fparams.getLgota() == 0 && fparams.getLgota() == es.getAmount()) {
									lgota = emission;
								}
								else {
									lgota = emission * (fparams.getLgota() / fparams.getAmount());
								}
								emission = emission - lgota;
							}

							// ключ по загрязнению 
							NuSrcPollKey key = new NuSrcPollKey(es.getNatureUser().getId(), es.getNumber(), pollutant.getCode());
							
							// загрязнения для платежа
							PaymentPollutant poll = null;
							// загрязнения сверх доли
							FlambeauDeclPaymentPollutant pollS5 = null;

							// polls5 is rebuilt for each payment and keyed by nature user, source
							// number and pollutant code; the TreeMap orders its values by key.
							if (inPoll5) {
								poll = polls5.get(key);
								
								// если загрязнения нет, создадим с текущим ключом
								if (poll == null) {
									// параметры по веществу
									PaymentNormPollutant normPoll = normPolls.get(pollutant.getCode());
									
									// необходимые по методике данные из базы по веществу
									String namePost = null;
									int danger = 0;
									int number = 0;
									double kind = 1.0;
									
									// по наименованию и коэффициенту из базы
									if (normPoll != null) {
										// Catalog data comes from the norms. Otherwise only the
										// danger class is read from the pollutant catalog, with
										// number 0, namePost null and kind 1.0.
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
										danger = normPoll.getDangerClass();
									}
									else {
										Pollutant tempPoll = getController().getPaymentController().getPollDao().getPollutantsController().getPollutant(pollutant.getCode());
										danger = tempPoll.getDangerClass();
									}

									poll = new PaymentNuSrcPollutantDetails(key, pollutant.getName(), number, namePost);
									((PaymentSrcPollutantDetails) poll).setDangerClass(danger);
									((PaymentSrcPollutantDetails) poll).setIndexKf(kind);
									
									// расчитаем лимиты по разрешению если оно есть
									if (permission != null) {
										// The PDV and VSV limits are set only when the entry is
										// created, from this payment's permission.
										poll.setPdv(defaultPdv(poll, periodFactor, permission));
										poll.setVsv(defaultVsv(poll, periodFactor, permission));
									}
									
									polls5.put(key, poll);
								}

								// Below the threshold all emissions, benefit part included, go to
								// the within-share entry. Zeroing emission leaves nothing for the
								// above-share map.
								if (!inPollS5) {
									// прямой перенос выбросов
									poll.setEmissionFact(poll.getEmissionFact() + 
											(emission + lgota) * ((es.getRecalcMode() == EmissionSource.RecalcMode.пересчет) ? periodFactor : 1.0));
									emission = 0.0;
								} 
								else { 
									// валовые выбросы разделим по доле
									double mass = lgota + emission * extractShare;
									
									// With lgota 2, emission 8 and share 0.25, mass is 2 + 2 = 4.
									poll.setEmissionFact(poll.getEmissionFact() + 
											mass * ((es.getRecalcMode() == EmissionSource.RecalcMode.пересчет) ? periodFactor : 1.0));

									// Continuing the example, the remaining emission is 8 - 2 = 6,
									// and that goes to the above-share entry.
									emission = emission - (mass - lgota);
								}
							}

							// теперь внесем оставшиеся выбросы сверх доли
							if (inPollS5) {
								
								// The key is looked up in the map shared by all payments, so one
								// entry collects emissions from every period.
								pollS5 = pollsS5.get(key);
								
								// если загрязнения нет, создадим с текущим ключом
								if (pollS5 == null) {
									// параметры по веществу
									PaymentNormPollutant normPoll = normPolls.get(pollutant.getCode());
									
									// необходимые по методике данные из базы по веществу
									String namePost = null;
									int number = 0;
									int danger = 0;
									double kind = 1.0;
									
									// по наименованию и коэффициенту из базы
									if (normPoll != null) {
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
										danger = normPoll.getDangerClass();
									}
									else {
										Pollutant tempPoll = getController().getPaymentController().getPollDao().getPollutantsController().getPollutant(pollutant.getCode());
										danger = tempPoll.getDangerClass();
									}
									
									// Unlike within-share entries, above-share entries get no PDV
									// or VSV from the permission.
									pollS5 = new FlambeauDeclPaymentPollutant(key, pollutant.getName(), number, namePost);
									pollS5.setIndexKf(kind);
									pollS5.setDangerClass(danger);
									
									pollsS5.put(key, pollS5);
								}

								// Both branches add what is left of emission, scaled by
								// periodFactor in пересчет mode. It is the full amount when
								// inPoll5 is false and the remainder after the split otherwise.
								if (!inPoll5) {
									// все валовые выбросы 
									pollS5.setEmissionFact(pollS5.getEmissionFact() + 
											emission * ((es.getRecalcMode() == EmissionSource.RecalcMode.пересчет) ? periodFactor : 1.0));
								} 
								else {
									// или остаток выбросов сверх доли
									pollS5.setEmissionFact(pollS5.getEmissionFact() + 
											emission * ((es.getRecalcMode() == EmissionSource.RecalcMode.пересчет) ? periodFactor : 1.0));
								}
							}
						}
					}
				}
				
				// список загрязнений счета
				List<PaymentPollutant> list5 = new ArrayList<PaymentPollutant>();
				// Each payment gets its own list of within-share pollutants.
				list5.addAll(polls5.values());
				// коррекция для 3-й ONV категории
				if (useOnvKat) {
					for (PaymentPollutant poll: list5) {
						// если ОНВ 3-я категория пересчет ЗВ для 3 и выше классов опасности 
						if (getONVCategory() == 3 && (poll.getDangerClass() > 2 || poll.getDangerClass() == 0)) {
							poll.setPdv(poll.getEmissionFact());
						}
					}
				}
	
				// рассчитаем платеж
				pay.setPollutants(list5);
				pay.setCreator(getTaskView().getTaskShell().getUser());
				pay.setTimeCreation(System.currentTimeMillis());
				// Form kind 10 is set on both the period payments and currentPayment.
				pay.setFormKind(10);
				((PaymentDetails) pay).recalc(getPollNorms());

				// обновим сумму по счету
				String sumText = String.format("%12.2f", pay.getSumAll());
				// The sum field is overwritten for each payment, so after the loop it shows the
				// last payment's sum.
				getPaySumField().setText(sumText);

				pay.setDirty();
			}
			
			// список загрязнений счета
			List<PaymentPollutant> listS5 = new ArrayList<PaymentPollutant>();
			// The above-share list holds the totals collected across all payments.
			listS5.addAll(pollsS5.values());
			// коррекция для 3-й ONV категории
			if (useOnvKat) {
				for (PaymentPollutant poll: listS5) {
					// если ОНВ 3-я категория пересчет ЗВ для 3 и выше классов опасности 
					if (getONVCategory() == 3 && (poll.getDangerClass() > 2 || poll.getDangerClass() == 0)) {
						poll.setPdv(poll.getEmissionFact());
					}
				}
			}

			// присвоим текущему платежу данные
			currentPayment.setPollutants(listS5);
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(10);
			// currentPayment is recalculated against the cached norms from getPollNorms.
			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();

			getPoll5Table().getPollTable().revalidate();
			getPoll5Table().getPollTable().repaint();

			((PollS5TableModel) getPollS5Table().getModel()).setCurrentPayment(currentPayment);

			getPollS5Table().revalidate();
			getPollS5Table().repaint();
						
		} catch (DaoException e) {
			// A DaoException is rethrown wrapped; a ServiceLocatorException is only printed, and
			// the method then goes on.
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		} finally {
			// The finally block refreshes the fields and restores the cursor even when the
			// calculation fails.
			updateCalcFields();

			defaultCursor();

		}

		// After a DaoException these lines are skipped, because the wrapped exception leaves the
		// method.
		getSaveAction().setEnabled(isDirty());

		updateFields();
	}

	@Override
	protected PaymentTableModel getPaymentTableModel() {
		// A new model is created on each call.
		return new Payment255TableModel();
	};

	/*
	 * Вспомогательные классы 
	 */

	private class Payment255TableModel extends PaymentTableModel {

		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 5;
	
		private Payment255TableModel() {
			super();
		}

		/**
		 * @return the columnCount
		 */
		@Override
		public int getColumnCount() {
			// The column count is fixed at five, whatever the base model reports.
			return COLUMNS_COUNT;
		}
	}
}
