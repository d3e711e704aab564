package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskParams;
import weldalin.common.TaskView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The payment for the negative impact on air (PaymentTask): the job opens with the payment form
 * of the test nature user; a payment of emissions entered by hand, priced by the rates of a
 * normative document entered for 2023, gives the sums worked by hand and is stored.
 */
class PaymentTaskTest {

	static final String JNDI = "weldalin.ecosafe/Payment.context/PaymentTask";

	@Test
	void jobOpensThePaymentForm() throws Exception {
		TaskView view = PaymentJobs.view(JNDI, 2023, 0);
		assertEquals("weldalin.tasks.PaymentTask", view.getClass().getName());
		Object panel = PaymentJobs.show(view);
		assertEquals("PaymentDecl255TaskPanel", panel.getClass().getSimpleName());
		PaymentJobs.close(panel);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
	}

	/**
	 * NO2 (301): fact 10 t with PDV 4 t and VSV 3 t; rate 138.8 rub/t, index 1.26, Kec 1.2,
	 * 2023 multipliers 25 (VSV) and 100 (over the limit).
	 */
	@Test
	void paymentOfEnteredEmissionsMatchesTheHandSum() throws Exception {
		PaymentController controller = (PaymentController) PaymentJobs.controller(JNDI).getController();
		try (Connection c = DriverManager.getConnection(System.getenv("RUS_DB_URL"), System.getenv("RUS_DB_USER"),
				System.getenv("RUS_DB_PASSWORD")); Statement st = c.createStatement()) {
			st.execute("delete from KINDDOC where IDNMD=9001");
			st.execute("insert into KINDDOC (IDNMD, UPD, DI, DE) values (9001, 0, '2023-01-01', '2023-12-31')");
			controller.getNormativMap(2023); // reads the document: its rate tables exist from here on
			st.execute("delete from B0306 where ID=9001");
			st.execute("delete from KFIND where IDNMD=9001");
			st.execute("insert into B0306 (ID, KDZV, NUM, PDV, NAMEZV, NOTUSEKIND) values (9001, 301, 0, 138.8, 'Азота диоксид', 0)");
			st.execute("insert into KFIND (IDNMD, YEAR_, KF) values (9001, 2023, 1.26)");
		}
		Map<NormPollKey, PaymentNormPollutant> norms = controller.getNormativMap(2023);
		assertEquals(138.8 * 1.26, norms.get(new NormPollKey(301, 0)).getPdv() * norms.get(new NormPollKey(301, 0)).getKfInd(), 1e-9);

		PaymentDetails p = new PaymentDetails();
		p.setNuCode(PaymentJobs.natureUser().getId());
		p.setRegion(PaymentJobs.REGION);
		p.setYear(2023);
		p.setPeriod(0);
		p.getFactor().setFes2(1.2); // as the Kec dialog sets it (from 2016: Kec2, total by calcFes)
		p.getFactor().calcFes();
		PaymentSrcPollutantDetails no2 = new PaymentSrcPollutantDetails(301, 1, "Азота диоксид", 0, "Азота диоксид");
		no2.setEmissionFact(10);
		no2.setPdv(4);
		no2.setVsv(3);
		List<PaymentPollutant> polls = new ArrayList<PaymentPollutant>();
		polls.add(no2);
		p.setPollutants(polls);
		p.recalc(norms);

		assertEquals(4, no2.getEmissionPdv(), 1e-9);
		assertEquals(3, no2.getEmissionVsv(), 1e-9);
		assertEquals(3, no2.getEmissionOverLim(), 1e-9);
		assertEquals(839.46, p.getSumPdv(), 1e-9); // 4 * 138.8 * 1.26 * 1.2
		assertEquals(15739.92, p.getSumVsv(), 1e-9); // 3 * 138.8 * 25 * 1.26 * 1.2
		assertEquals(62959.68, p.getSumOverLim(), 1e-9); // 3 * 138.8 * 100 * 1.26 * 1.2
		assertEquals(79539.06, p.getSumAll(), 1e-9);

		controller.update(p);
		List<Payment> stored = controller.getPaymentList(new TaskParams(PaymentJobs.REGION, 2023, 0, PaymentJobs.NU));
		assertEquals(1, stored.size());
		Payment back = controller.getPayment(stored.get(0).getId());
		assertNotNull(back);
		assertEquals(1, back.getPollutants().size());
		PaymentPollutant b = back.getPollutants().get(0);
		assertEquals(301, b.getCode());
		assertEquals(10, b.getEmissionFact(), 1e-9);
		assertEquals(62959.68, b.getSumOverLim(), 1e-9);

		// the job shows the stored payment and prints it (Печать - Расчет платы)
		Object panel = PaymentJobs.show(PaymentJobs.view(JNDI, 2023, 0));
		javax.swing.JMenuItem print = PaymentJobs.menuItems((java.awt.Component) panel).stream()
				.filter(it -> "printPayment".equals(it.getActionCommand())).findFirst().get();
		PaymentJobs.edt(() -> print.doClick());
		PaymentJobs.settle();
		String text = PaymentJobs.shownReport();
		// the source 1 of the payment and its stored sums (the screen reprices on loading with the stored Kec)
		assertTrue(text.contains("|1|"), text);
		assertTrue(text.matches(".*\\|839[.,]46\\|15739[.,]92\\|62959[.,]68\\|79539[.,]06\\|.*"), text);
		PaymentJobs.close(panel);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
	}
}
