package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.common.view.JViewDialog;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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

	/** The quarterly payment prints with the coefficients of the rates (2023: 25 and 100) and its rows. */
	@Test
	void payment173PrintsWithItsCoefficients() throws Exception {
		TaskView view = PaymentJobs.view("weldalin.ecosafe/Payment.context/Payment173Task", 2023, 1);
		assertEquals("weldalin.tasks.Payment173Task", view.getClass().getName());
		Container panel = (Container) PaymentJobs.show(view);
		PaymentTaskTest.addPollutant(panel, 301);
		JTable polls = PaymentJobs.find(panel, JTable.class).stream()
				.filter(t -> t.getColumnCount() > 5 && "Факт. выброс".equals(t.getColumnName(5))).findFirst().get();
		PaymentJobs.edt(() -> polls.setValueAt(10.0, 0, 5));
		PaymentJobs.edt(() -> PaymentJobs.button(panel, "printPayment").doClick());
		PaymentJobs.settle();
		String text = PaymentJobs.shownReport();
		assertTrue(text.contains("за выброс в пределах лимита 25, за сверхлимитный выброс 100"), text);
		assertTrue(text.matches(".*\\|301\\|Азота диоксид\\|10\\|0\\|0\\|10\\|174[.,]89\\|4372[.,]20\\|17488[.,]80\\|.*"), text); // rates: 138.8 * 1.26 (* 25, * 100)
		PaymentJobs.close(panel);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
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

	/** "Новое разрешение" opens the editor of a new permission. */
	@Test
	void permissionNew() throws Exception {
		TaskView view = PaymentJobs.view("weldalin.ecosafe/Air.context/Year.context/PermissionFolder.context/PermissionTask", 2023, 0);
		Component panel = (Component) PaymentJobs.show(view);
		assertEquals("PermissionListPanel", panel.getClass().getSimpleName());
		JMenuItem item = PaymentJobs.menuItems(panel).stream().filter(it -> "add_permission".equals(it.getActionCommand())).findFirst().get();
		SwingUtilities.invokeLater(item::doClick);
		JViewDialog editor = PaymentJobs.window(JViewDialog.class);
		assertEquals("Разрешение на выброс ЗВ в атмосферу", editor.getTitle());
		PaymentJobs.close(editor.getContentPane());
		PaymentJobs.close(panel);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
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

	/** A control point of the control plan keeps its wind speed of 0.5 m/s when saved and opened again. */
	@Test
	void grContrKeepsTheWindSpeed() throws Exception {
		String jndi = "weldalin.ecosafe/Air.context/Year0.context/InvFolder.context/GrContrTask";
		TaskView view = PaymentJobs.view(jndi, 2023, 0);
		assertEquals("weldalin.tasks.GrContrTask", view.getClass().getName());
		Container form = (Container) PaymentJobs.show(view);
		JTabbedPane tabs = PaymentJobs.find(form, JTabbedPane.class).get(0);
		PaymentJobs.edt(() -> tabs.setSelectedIndex(1)); // Контрольные точки
		PaymentJobs.edt(() -> PaymentJobs.button(tabs, "add_point").doClick());
		JTable points = points(form);
		int row = points.getRowCount() - 1;
		PaymentJobs.edt(() -> {
			points.editCellAt(row, 10); // U, м/с
			((JTextField) points.getEditorComponent()).setText("0.5");
			points.getCellEditor().stopCellEditing();
			PaymentJobs.button(form, "save").doClick();
		});
		PaymentJobs.close(form);
		Container again = (Container) PaymentJobs.show(PaymentJobs.view(jndi, 2023, 0));
		assertEquals(0.5f, points(again).getValueAt(row, 10)); // a SMALLINT column gave 0
		PaymentJobs.close(again);
		assertTrue(PaymentJobs.ERRORS.isEmpty(), PaymentJobs.ERRORS.toString());
	}

	static JTable points(Container panel) {
		return PaymentJobs.find(panel, JTable.class).stream().filter(t -> t.getColumnCount() > 10).findFirst().get();
	}
}
