package weldalin.ecosafe.air.payment;

import weldalin.TestShell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The jobs of the payment part (air, flares, permissions) that no other test opens show their
 * screens; the quarterly payment, the closed XML loading and the control plan.
 */
class PaymentJobsTest {

	/**
	 * ERRORS is shared by all tests, so it is emptied after each one; otherwise one test's errors
	 * would fail the next.
	 */
	@AfterEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	/** The job and the panel that it shows (an import job: its file panel, empty until a file is chosen). */
	@ParameterizedTest
	@CsvSource({
			"weldalin.ecosafe/Payment.context/Payment2.context/PaymentGiasTask, PaymentDecl255TaskPanel",
			"weldalin.ecosafe/Payment.context/Payment2.context/Payment173GiasTask, Payment173TaskPanel",
			"weldalin.ecosafe/Payment2.context/PaymentSrcTask, PaymentDecl255TaskPanel",
			"weldalin.ecosafe/Payment2.context/Payment173SrcTask, Payment173TaskPanel",
			"weldalin.ecosafe/Payment2.context/PaymentR1Task, Payment173TaskPanel",
			"weldalin.ecosafe/PaymentDecl.context/PaymentDeclTask, PaymentDecl255TaskPanel",
			"weldalin.ecosafe/PaymentDecl.context/PaymentPNGDeclTask, PaymentPNGDeclPanel",
			"weldalin.ecosafe.exports.context/Air.context/PaymentExportTask, ExportPanel",
			"weldalin.ecosafe.imports.context/PaymentImportTask, ImportFilePanel",
			"weldalin.ecosafe.imports.context/TransportPaymentImportTask, ImportFilePanel",
			"weldalin.ecosafe/Air.context/PermissionFolder.context/PermissionRegTask, PermissionListPanel",
			"weldalin.ecosafe.exports.context/Air.context/PermissionExportTask, ExportPanel",
			"weldalin.ecosafe.imports.context/PermissionImportTask, ImportFilePanel",
			"weldalin.ecosafe/Air.context/Year0.context/TomPDVTask, TomPDVListPanel",
			"weldalin.ecosafe.imports.context/TomPDVImportTask, ImportFilePanel",
			"weldalin.ecosafe/FlambeauPayment.context/PaymentPng7Task, PaymentPNG7Panel",
			"weldalin.ecosafe/FlambeauPayment.context/PaymentPng274Task, PaymentPNGR2Panel",
			"weldalin.ecosafe/FlambeauPayment.context/PaymentPngR2Task, PaymentPNGR2Panel",
			"weldalin.ecosafe/FlambeauPayment.context/PaymentPNG1381Task, PaymentPNG1381Panel",
			"weldalin.ecosafe/FlambeauPayment.context/PaymentPngExportTask, ExportPanel",
			"weldalin.ecosafe/FlambeauPayment.context/PaymentPngImportTask, ImportFilePanel" })
	void jobOpensItsScreen(String jndi, String panel) throws Exception {
		PaymentJobs.opens(jndi, panel);
	}

	/** The quarterly payment prints with the coefficients of the rates (2023: 25 and 100) and its rows. */
	@Test
	void payment173PrintsWithItsCoefficients() throws Exception {
		// Period 1 is a quarter.
		Container panel = (Container) PaymentJobs.show(PaymentJobs.view("weldalin.ecosafe/Payment.context/Payment173Task", 2023, 1));
		PaymentTaskTest.addPollutant(panel, 301);
		JTable polls = TestShell.all(panel, JTable.class).stream()
				.filter(t -> t.getColumnCount() > 5 && "Факт. выброс".equals(t.getColumnName(5))).findFirst().get();
		// Row 0 is where the added 301 is expected.
		PaymentJobs.edt(() -> polls.setValueAt(10.0, 0, 5));
		String text = PaymentJobs.print(PaymentJobs.button(panel, "printPayment"));
		assertTrue(text.contains("за выброс в пределах лимита 25, за сверхлимитный выброс 100"), text);
		// 138.8 * 1.26 = 174.888, printed as 174.89; * 25 = 4372.20; * 100 = 17488.80. The
		// separator may be '.' or ',' depending on the locale.
		assertTrue(text.matches(".*\\|301\\|Азота диоксид\\|10\\|0\\|0\\|10\\|174[.,]89\\|4372[.,]20\\|17488[.,]80\\|.*"), text); // rates: 138.8 * 1.26 (* 25, * 100)
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	/**
	 * Expects checkAccess to give false for the 2023 parameters.
	 */
	@Test
	void xmlLoad() throws Exception {
		// the loading of the XML files made for the ministry is closed: the shell does not offer it
		assertTrue(!PaymentJobs.controller("weldalin.ecosafe/Payment.context/XMLLoadTask").checkAccess(null,
				PaymentJobs.params(2023, 0)));
	}

	/** A control point of the control plan keeps its wind speed of 0.5 m/s when saved and opened again. */
	@Test
	void grContrKeepsTheWindSpeed() throws Exception {
		String jndi = "weldalin.ecosafe/Air.context/Year0.context/InvFolder.context/GrContrTask";
		Container form = (Container) PaymentJobs.show(PaymentJobs.view(jndi, 2023, 0));
		JTabbedPane tabs = TestShell.all(form, JTabbedPane.class).get(0);
		PaymentJobs.edt(() -> tabs.setSelectedIndex(1)); // Контрольные точки
		PaymentJobs.edt(() -> PaymentJobs.button(tabs, "add_point").doClick());
		JTable points = points(form);
		// The added point is expected in the last row.
		int row = points.getRowCount() - 1;
		PaymentJobs.edt(() -> {
			// Goes through the cell editor and stopCellEditing, so the text is parsed as typed
			// input, and save sees the committed value.
			points.editCellAt(row, 10); // U, м/с
			((JTextField) points.getEditorComponent()).setText("0.5");
			points.getCellEditor().stopCellEditing();
			PaymentJobs.button(form, "save").doClick();
		});
		PaymentJobs.close(form);
		Container again = (Container) PaymentJobs.show(PaymentJobs.view(jndi, 2023, 0));
		// The value must come back as a Float: assertEquals on objects would not take a Double 0.5
		// as equal.
		assertEquals(0.5f, points(again).getValueAt(row, 10)); // a SMALLINT column gave 0
		PaymentJobs.close(again);
		PaymentJobs.assertNoErrors();
	}

	static JTable points(Container panel) {
		// The first table with more than ten columns is the points table; column 10 must exist in
		// it.
		return TestShell.all(panel, JTable.class).stream().filter(t -> t.getColumnCount() > 10).findFirst().get();
	}
}
