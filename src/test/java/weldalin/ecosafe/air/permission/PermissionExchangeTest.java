package weldalin.ecosafe.air.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.payment.PaymentJobs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A permission entered for the test nature user is stored by the controller of PermissionTask,
 * listed, written to a package file by PermissionExportTask, read back by PermissionImportTask
 * after it was deleted, and printed in the journal of the permissions of the job.
 */
class PermissionExchangeTest {

	static final ProgressListener QUIET = new ProgressListener() {
		public boolean changeProgress(ProgressEvent e) { return true; }
		public void hideProgress(ProgressEvent e) { }
		public void showProgress(ProgressEvent e) { }
	};

	@BeforeEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	@Test
	void enteredPermissionIsStoredExportedAndImportedBack(@TempDir File dir) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		TaskParams params = new TaskParams(PaymentJobs.REGION, 2023, 0, PaymentJobs.NU);
		PermissionController controller = (PermissionController) PaymentJobs
				.controller("weldalin.ecosafe/Air.context/Year.context/PermissionFolder.context/PermissionTask").getController();
		PermissionDetails perm = new PermissionDetails();
		perm.setNatureUser(PaymentJobs.natureUser());
		perm.setRegion(((RegionController) PaymentJobs.service(RegionController.class.getName())).getRegion(PaymentJobs.REGION));
		perm.setNumber("45-0123");
		perm.setDate(f.parse("2022-12-20"));
		perm.setStartDate(f.parse("2023-01-01"));
		perm.setEndDate(f.parse("2023-12-31"));
		PermissionPollKvDetails no2 = new PermissionPollKvDetails(301, "Азота диоксид", 2023);
		no2.setPdvS(0.5);
		no2.setPdvY(12.3);
		List<IPermissionPollutant> polls = new ArrayList<IPermissionPollutant>();
		polls.add(no2);
		perm.setPollutants(polls);
		controller.update(perm);

		List<PermissionShort> list = controller.getPermissionList(params);
		assertEquals(1, list.size());
		assertEquals("45-0123", list.get(0).getNumber());

		TaskController exportTask = PaymentJobs.controller("weldalin.ecosafe.exports.context/Air.context/PermissionExportTask");
		PermissionExporter exporter = (PermissionExporter) exportTask.getController();
		exporter.load(params, QUIET);
		File file = new File(dir, "perm.zip");
		try (OutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}

		controller.remove(list.get(0));
		assertEquals(0, controller.getPermissionList(params).size());

		TaskController importTask = PaymentJobs.controller("weldalin.ecosafe.imports.context/PermissionImportTask");
		PermissionImporter importer = (PermissionImporter) importTask.getController();
		importer.setPath(file.getPath());
		importer.loadData();
		assertEquals(1, importer.size());
		importer.saveData(QUIET);

		list = controller.getPermissionList(params);
		assertEquals(1, list.size());
		PermissionShort back = controller.getPermission(list.get(0).getId());
		assertEquals("45-0123", back.getNumber());
		assertEquals("2023-12-31", f.format(back.getEndDate()));
		assertEquals(1, back.getPollutants().size());
		assertEquals(12.3, back.getPollutants().get(0).getPdvY(), 1e-9);

		// the permission job lists it and prints the journal of the permissions
		Object panel = PaymentJobs.show(PaymentJobs.view("weldalin.ecosafe/Air.context/Year.context/PermissionFolder.context/PermissionTask", 2023, 0));
		javax.swing.JMenuItem print = PaymentJobs.menuItems((java.awt.Component) panel).stream()
				.filter(it -> "Журнал выдачи разрешений".equals(it.getText())).findFirst().get();
		PaymentJobs.edt(() -> print.doClick());
		PaymentJobs.settle();
		String text = PaymentJobs.shownReport();
		PaymentJobs.close(panel);
		assertTrue(text.contains("|45-0123|20.12.2022|01.01.2023|31.12.2023|"), text);
		assertNull(PaymentJobs.ERRORS.isEmpty() ? null : PaymentJobs.ERRORS);
	}
}
