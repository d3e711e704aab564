package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each job of the payment part opens from its task controller in the registry, as the shell
 * opens it, with the test nature user of 2023, and shows its screen without an error.
 */
class PaymentJobsTest {

	@AfterEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	static Object open(String jndi, String task, String panel) throws Exception {
		TaskView view = PaymentJobs.view(jndi, 2023, 0);
		assertEquals("weldalin.tasks." + task, view.getClass().getName());
		Object p = PaymentJobs.show(view);
		assertEquals(panel, p.getClass().getSimpleName());
		PaymentJobs.close(p);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
		return p;
	}

	/**
	 * An import job opens its file panel, empty until a file is chosen in it.
	 */
	static void openImport(String jndi, String task) throws Exception {
		TaskView view = PaymentJobs.view(jndi, 2023, 0);
		assertEquals("weldalin.tasks." + task, view.getClass().getName());
		Object p = PaymentJobs.show(view);
		assertEquals("ImportFilePanel", p.getClass().getSimpleName());
		PaymentJobs.close(p);
		assertEquals(java.util.Arrays.asList(), PaymentJobs.ERRORS);
	}

	@Test
	void payment173() throws Exception {
		open("weldalin.ecosafe/Payment.context/Payment173Task", "Payment173Task", "Payment173TaskPanel");
	}

	@Test
	void paymentGias() throws Exception {
		open("weldalin.ecosafe/Payment.context/Payment2.context/PaymentGiasTask", "PaymentGiasTask", "PaymentDecl255TaskPanel");
	}

	@Test
	void payment173Gias() throws Exception {
		open("weldalin.ecosafe/Payment.context/Payment2.context/Payment173GiasTask", "Payment173GiasTask", "Payment173TaskPanel");
	}

	@Test
	void paymentSrc() throws Exception {
		open("weldalin.ecosafe/Payment2.context/PaymentSrcTask", "PaymentSrcTask", "PaymentDecl255TaskPanel");
	}

	@Test
	void payment173Src() throws Exception {
		open("weldalin.ecosafe/Payment2.context/Payment173SrcTask", "Payment173SrcTask", "Payment173TaskPanel");
	}

	@Test
	void paymentR1() throws Exception {
		open("weldalin.ecosafe/Payment2.context/PaymentR1Task", "PaymentR1Task", "Payment173TaskPanel");
	}

	@Test
	void paymentDecl() throws Exception {
		open("weldalin.ecosafe/PaymentDecl.context/PaymentDeclTask", "PaymentDeclTask", "PaymentDecl255TaskPanel");
	}

	@Test
	void paymentPngDecl() throws Exception {
		open("weldalin.ecosafe/PaymentDecl.context/PaymentPNGDeclTask", "PaymentPNGDeclTask", "PaymentPNGDeclPanel");
	}

	@Test
	void paymentExport() throws Exception {
		open("weldalin.ecosafe.exports.context/Air.context/PaymentExportTask", "PaymentExportTask", "ExportPanel");
	}

	@Test
	void paymentImport() throws Exception {
		openImport("weldalin.ecosafe.imports.context/PaymentImportTask", "PaymentImportTask");
	}

	@Test
	void transportPaymentImport() throws Exception {
		openImport("weldalin.ecosafe.imports.context/TransportPaymentImportTask", "TransportPaymentImportTask");
	}

	@Test
	void xmlLoad() throws Exception {
		// the loading of the XML files made for the ministry is closed: the shell does not offer it
		assertTrue(!PaymentJobs.controller("weldalin.ecosafe/Payment.context/XMLLoadTask").checkAccess(null,
				new weldalin.common.TaskParams(PaymentJobs.REGION, 2023, 0, PaymentJobs.NU)));
	}

	@Test
	void permission() throws Exception {
		open("weldalin.ecosafe/Air.context/Year.context/PermissionFolder.context/PermissionTask", "PermissionTask", "PermissionListPanel");
	}

	@Test
	void permissionReg() throws Exception {
		open("weldalin.ecosafe/Air.context/PermissionFolder.context/PermissionRegTask", "PermissionRegTask", "PermissionListPanel");
	}

	@Test
	void permissionExport() throws Exception {
		open("weldalin.ecosafe.exports.context/Air.context/PermissionExportTask", "PermissionExportTask", "ExportPanel");
	}

	@Test
	void permissionImport() throws Exception {
		openImport("weldalin.ecosafe.imports.context/PermissionImportTask", "PermissionImportTask");
	}

	@Test
	void tomPdv() throws Exception {
		open("weldalin.ecosafe/Air.context/Year0.context/TomPDVTask", "TomPDVTask", "TomPDVListPanel");
	}

	@Test
	void tomPdvImport() throws Exception {
		openImport("weldalin.ecosafe.imports.context/TomPDVImportTask", "TomPDVImportTask");
	}

	@Test
	void grContr() throws Exception {
		open("weldalin.ecosafe/Air.context/Year0.context/InvFolder.context/GrContrTask", "GrContrTask", "GrContrPanel");
	}
}
