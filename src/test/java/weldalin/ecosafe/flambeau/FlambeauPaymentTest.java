package weldalin.ecosafe.flambeau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskParams;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentJobs;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The flare payment (PaymentPngTask): 100 of 1000 thousand m3 of the gas extracted in 2023 burnt
 * (Z = 10% over the allowed 5%), with metering and no costs of projects (I = 0); the NO2 of the
 * flares, 2 t, priced by the rate entered for 2023, gives the sum worked by hand; the payment is
 * stored, exported by PaymentPngExportTask and imported back equal by PaymentPngImportTask.
 */
class FlambeauPaymentTest {

	static final String JNDI = "weldalin.ecosafe/FlambeauPayment.context/PaymentPngTask";

	static final ProgressListener QUIET = new ProgressListener() {
		public boolean changeProgress(ProgressEvent e) { return true; }
		public void hideProgress(ProgressEvent e) { }
		public void showProgress(ProgressEvent e) { }
	};

	@Test
	void paymentOfEnteredVolumesMatchesTheHandSumAndComesBackByImport(@TempDir File dir) throws Exception {
		FlambeauController controller = (FlambeauController) PaymentJobs.controller(JNDI).getController();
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
		int[] k = controller.getKf(2023);
		assertEquals(25, k[0]); // the rise for the gas burnt over the allowed share (flambeau_kf.sql)

		FlambeauPayment p = new FlambeauPayment();
		p.setNuCode(PaymentJobs.natureUser().getId());
		p.setRegion(PaymentJobs.REGION);
		p.setYear(2023);
		p.setPeriod(0);
		p.getFactor().setFes(1);
		p.setMeasure(true);
		p.setYield(1000);
		p.setBurn(100);
		FlambeauPaymentPollutant no2 = new FlambeauPaymentPollutant(301, "Азота диоксид", 0, "Азота диоксид");
		no2.setEmissionFact(2);
		List<PaymentPollutant> polls = new ArrayList<PaymentPollutant>();
		polls.add(no2);
		p.setPollutants(polls);
		p.calcPayment(norms, 100.0 / 1000 * 100, 0, k);

		assertEquals(25, p.getK1(), 1e-9);
		assertEquals(1, no2.getEmissionPdv(), 1e-9); // 2 t / 10% * 5%
		assertEquals(1, no2.getEmissionOverLim(), 1e-9);
		assertEquals(174.89, no2.getSumPdv(), 1e-9); // 1 * 138.8 * 1.26
		assertEquals(109305.00, no2.getSumOverLim(), 1e-9); // 1 * 138.8 * 1.26 * 25 (VSV rate) * 25 (K)
		assertEquals(109479.89, p.getSumAll(), 1e-9);

		controller.update(p);
		TaskParams params = new TaskParams(PaymentJobs.REGION, 2023, 0, PaymentJobs.NU);
		assertEquals(109479.89, sumOf(controller, params), 1e-9);

		PaymentExporter exporter = (PaymentExporter) PaymentJobs
				.controller("weldalin.ecosafe/FlambeauPayment.context/PaymentPngExportTask").getController();
		exporter.load(params, QUIET);
		File file = new File(dir, "flam.zip");
		try (OutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}
		controller.removePayment(controller.getPayment(params));
		assertEquals(null, controller.getPayment(params));

		PaymentImporter importer = (PaymentImporter) PaymentJobs
				.controller("weldalin.ecosafe/FlambeauPayment.context/PaymentPngImportTask").getController();
		importer.setPath(file.getPath());
		importer.loadData();
		assertEquals(1, importer.size());
		importer.saveData(QUIET);
		assertEquals(109479.89, sumOf(controller, params), 1e-9);

		// the payment screen shows the stored payment and prints it (menu item "Расчет платы")
		Object panel = PaymentJobs.show(PaymentJobs.view(JNDI, 2023, 0));
		javax.swing.JMenuItem print = PaymentJobs.menuItems((java.awt.Component) panel).stream()
				.filter(it -> "printPayment".equals(it.getActionCommand())).findFirst().get();
		PaymentJobs.edt(() -> print.doClick());
		PaymentJobs.settle();
		String text = PaymentJobs.shownReport();
		// the screen takes Z again from the flare volumes of the inventory, which this user has not
		// entered: the print shows the pollutant with its fact and rates (PDV, VSV = PDV * 25)
		assertTrue(text.contains("|301|Азота диоксид|2|"), text);
		assertTrue(text.matches(".*\\|174[.,]89\\|4372[.,]20\\|.*"), text);
		PaymentJobs.close(panel);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
	}

	static double sumOf(FlambeauController controller, TaskParams params) throws Exception {
		// as the payment screen does after loading: the stored Z and I with the year's coefficients
		FlambeauPayment back = (FlambeauPayment) controller.getPayment(params);
		assertEquals(10, back.getZ(), 1e-9);
		back.calcPayment(controller.getNormativMap(2023), back.getZ(), back.getI(), controller.getKf(2023));
		return back.getSumAll();
	}
}
