package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.payment.PaymentJobs;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each flare payment job opens from its task controller in the registry, as the shell opens it,
 * for the test nature user of 2023, and shows its screen without an error (PaymentPngTask and
 * PaymentPNGDeclTask: FlambeauPaymentTest).
 */
class FlambeauJobsTest {

	@AfterEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	/** The task and the panel it shows (the import its file panel, empty until a file is chosen). */
	@ParameterizedTest
	@CsvSource({ "PaymentPng7Task, PaymentPNG7Panel", "PaymentPng274Task, PaymentPNGR2Panel",
			"PaymentPngR2Task, PaymentPNGR2Panel", "PaymentPNG1381Task, PaymentPNG1381Panel",
			"PaymentPngExportTask, ExportPanel", "PaymentPngImportTask, ImportFilePanel" })
	void jobOpensItsScreen(String task, String panel) throws Exception {
		PaymentJobs.opens("weldalin.ecosafe/FlambeauPayment.context/" + task, panel);
	}
}
