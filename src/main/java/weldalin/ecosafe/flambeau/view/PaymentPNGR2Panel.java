package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;

import and.dbcomp.dao.DaoException;

/**
	 * Рабочий стол расчетов по форме 2тп-воздух и начисления платы и штрафов.
	 * Состоит из
	 * - кладки инвентаризации
	 * - кладки расчетов платы
	 *
 */


public class PaymentPNGR2Panel extends PaymentPNGPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * @param taskView
	 */
	public PaymentPNGR2Panel(TaskView taskView) {
		super(taskView);
	}

	
	//================ расстановка кладок ===============================================
	@Override
	protected FlambeauPaymentPanel createFlambeauPaymentPanel() throws DaoException {
		// Called by the base class whenever it builds the payment tab.
		return new FlambeauPaymentR2Panel(getTaskView());
	}
	
	//================ переопределяем методы TaskView и TaskPanel ==========================
	/**
	 * Показать нормативные документы.
	 */
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("air/airnormdoc", "p274.htm");
	}



}
