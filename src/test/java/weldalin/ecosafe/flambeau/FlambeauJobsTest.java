package weldalin.ecosafe.flambeau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.ecosafe.air.payment.PaymentJobs;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each flare payment job opens from its task controller in the registry, as the shell opens it,
 * for the test nature user of 2023, and shows its screen without an error.
 */
class FlambeauJobsTest {

	static final String CTX = "weldalin.ecosafe/FlambeauPayment.context/";

	@AfterEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	static Object open(String task, String panel) throws Exception {
		TaskView view = PaymentJobs.view(CTX + task, 2023, 0);
		assertEquals("weldalin.tasks." + task, view.getClass().getName());
		Object p = PaymentJobs.show(view);
		assertEquals(panel, p.getClass().getSimpleName());
		PaymentJobs.close(p);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
		return p;
	}

	@Test
	void paymentPng() throws Exception {
		open("PaymentPngTask", "PaymentPNGPanel");
	}

	@Test
	void paymentPng7() throws Exception {
		open("PaymentPng7Task", "PaymentPNG7Panel");
	}

	@Test
	void paymentPng274() throws Exception {
		open("PaymentPng274Task", "PaymentPNGR2Panel");
	}

	@Test
	void paymentPngR2() throws Exception {
		open("PaymentPngR2Task", "PaymentPNGR2Panel");
	}

	@Test
	void paymentPng1381() throws Exception {
		open("PaymentPNG1381Task", "PaymentPNG1381Panel");
	}

	@Test
	void paymentPngDecl() throws Exception {
		open("PaymentPNGDeclTask", "PaymentPNGDeclPanel");
	}

	@Test
	void paymentPngExport() throws Exception {
		open("PaymentPngExportTask", "ExportPanel");
	}

	/** The import opens its file panel, empty until a file is chosen in it. */
	@Test
	void paymentPngImport() throws Exception {
		TaskView view = PaymentJobs.view(CTX + "PaymentPngImportTask", 2023, 0);
		Object p = PaymentJobs.show(view);
		assertEquals("ImportFilePanel", p.getClass().getSimpleName());
		PaymentJobs.close(p);
		assertEquals(Arrays.asList(), PaymentJobs.ERRORS);
	}
}
