package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.payment.view.NormPollutantsDlg;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The payment for the negative impact on air (PaymentTask) of the test nature user: a payment of
 * emissions entered by hand, priced by the sample rates that ship with the program, gives the sums
 * worked by hand, is stored and printed by the job; rows added on the screen print at once.
 */
class PaymentTaskTest {

	static final String JNDI = "weldalin.ecosafe/Payment.context/PaymentTask";

	@BeforeEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	/**
	 * NO2 (301): fact 10 t with PDV 4 t and VSV 3 t; the shipped sample rate 138.8 rub/t with its
	 * 2023 index 1.26, Kec 1.2, 2023 multipliers 25 (VSV) and 100 (over the limit).
	 */
	@Test
	void paymentOfEnteredEmissionsMatchesTheHandSum() throws Exception {
		PaymentController controller = (PaymentController) PaymentJobs.controller(JNDI).getController();
		Map<NormPollKey, PaymentNormPollutant> norms = controller.getNormativMap(2023);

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
		assertEquals(1, controller.getPaymentList(PaymentJobs.params(2023, 0)).size());

		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(JNDI, 2023, 0));
		String text = PaymentJobs.print(PaymentJobs.menuItem(panel, "printPayment"));
		// the source 1 of the payment and its stored sums (the screen reprices on loading with the stored Kec)
		assertTrue(text.contains("|1|"), text);
		assertTrue(text.matches(".*\\|839[.,]46\\|15739[.,]92\\|62959[.,]68\\|79539[.,]06\\|.*"), text);
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	/** NO2 with a VSV total of 5 t typed before its PDV of 7 t keeps the total when stored and read again. */
	@Test
	void vsvTotalBelowThePdvIsKept() throws Exception {
		PaymentController controller = (PaymentController) PaymentJobs.controller(JNDI).getController();
		PaymentDetails p = new PaymentDetails();
		p.setNuCode(PaymentJobs.natureUser().getId());
		p.setRegion(PaymentJobs.REGION);
		p.setYear(2022);
		p.setPeriod(0);
		PaymentSrcPollutantDetails no2 = new PaymentSrcPollutantDetails(301, 1, "Азота диоксид", 0, "Азота диоксид");
		no2.setVsv(5); // as the ВСВ column sets its total with no PDV yet
		no2.setPdv(7);
		p.setPollutants(new ArrayList<PaymentPollutant>(List.of(no2)));
		controller.update(p);
		assertEquals(5, controller.getPollutants(p.getId()).get(0).getAllVsv(), 1e-9); // was 0
	}

	/** A new payment of 2024 without a permission: 10 t NO2 over the limit, 10 * 138.8 * 1.32 * 100. */
	@Test
	void rowsAddedOnTheScreenPrintAtOnce() throws Exception {
		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(JNDI, 2024, 0));
		PaymentJobs.addPayment(panel);
		addPollutant(panel, 301);
		JTable polls = TestShell.all(panel, JTable.class).stream()
				.filter(t -> "Poll255TableModel".equals(t.getModel().getClass().getSimpleName())).findFirst().get();
		PaymentJobs.edt(() -> polls.setValueAt(10.0, 0, 7)); // Факт. выброс, as its cell editor sets it
		String text = PaymentJobs.print(PaymentJobs.button(panel, "printPayment"));
		assertTrue(text.matches(".*Итого по расчету\\|\\|0[.,]00\\|0[.,]00\\|183216[.,]00\\|183216[.,]00\\|.*"), text);
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	/**
	 * The tax office's XML of the permission pollutants (block CALC) for a payment of 2025 without
	 * a permission, whose NO2 comes from source 7 that neither a permission nor the inventory
	 * lists, is formed without an error.
	 */
	@Test
	void calcXmlOfAPollutantFromAnUnlistedSource() throws Exception {
		PaymentController controller = (PaymentController) PaymentJobs.controller(JNDI).getController();
		PaymentDetails p = new PaymentDetails();
		p.setNuCode(PaymentJobs.natureUser().getId());
		p.setRegion(PaymentJobs.REGION);
		p.setYear(2025);
		p.setPeriod(0);
		PaymentSrcPollutantDetails no2 = new PaymentSrcPollutantDetails(301, 7, "Азота диоксид", 0, "Азота диоксид");
		no2.setEmissionFact(10);
		no2.setPdv(4);
		p.setPollutants(new ArrayList<PaymentPollutant>(List.of(no2)));
		controller.update(p);
		TaskView view = PaymentJobs.view(JNDI, 2025, 0);
		view.setTaskParams(PaymentJobs.params(2025, 0)); // as the outside caller of getMPXML sets them
		Map<String, String> request = Map.of("VERSION", "1", "BLOCK", "CALC", "SUFFICS", "");
		assertDoesNotThrow(() -> TestShell.edt(() -> view.getMPXML(request))); // a NullPointerException
		PaymentJobs.close(PaymentJobs.show(view));
	}

	/** Adds the pollutant of the code from the dialog that "Добавить" opens, as a user picks it. */
	static void addPollutant(Container panel, int code) throws Exception {
		PaymentJobs.clickLater(panel, "add_poll");
		Window dlg = TestShell.window(NormPollutantsDlg.class);
		JTable table = TestShell.all(dlg, JTable.class).get(0);
		PaymentJobs.edt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (String.valueOf(code).equals(String.valueOf(table.getValueAt(r, 0))))
					table.setRowSelectionInterval(r, r);
			PaymentJobs.button(dlg, "select").doClick();
		});
		PaymentJobs.settle();
	}
}
