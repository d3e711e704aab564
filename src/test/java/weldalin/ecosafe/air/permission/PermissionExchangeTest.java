/*
 * Each test builds a permission for the nature user that PaymentJobs provides and stores it
 * through the PermissionController looked up by JNDI. It then checks what comes back through
 * listing, the export and import tasks, the form-presence query or the VSV split. The second and
 * third tests remove their permission in a finally block. The first test leaves the imported one
 * in place. The last test stores nothing and works only on the permission object.
 */
package weldalin.ecosafe.air.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.INatureUser;
import weldalin.common.TaskParams;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.common.view.JViewDialog;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.payment.PaymentJobs;

import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A permission entered for the test nature user is stored by the controller of PermissionTask,
 * listed, written to a package file by PermissionExportTask, read back by PermissionImportTask
 * after it was deleted, and printed in the journal of the permissions of the job, which opens
 * the editor of a new one.
 */
class PermissionExchangeTest {

	/**
	 * The job path that both controller(...) and view(...) resolve.
	 */
	static final String JNDI = "weldalin.ecosafe/Air.context/Year.context/PermissionFolder.context/PermissionTask";

	@BeforeEach
	void clear() {
		// The error list is shared by all tests, so it is emptied before each one; assertNoErrors
		// then sees only what this test raised.
		PaymentJobs.ERRORS.clear();
	}

	@Test
	void enteredPermissionIsStoredExportedAndImportedBack(@TempDir File dir) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		TaskParams params = PaymentJobs.params(2023, 0);
		PermissionController controller = (PermissionController) PaymentJobs.controller(JNDI).getController();
		PermissionDetails perm = new PermissionDetails();
		perm.setNatureUser(PaymentJobs.natureUser());
		// The region object is fetched by its code from the region service instead of being built
		// here.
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

		// Exactly one 2023 permission of this user is expected, so no other one may be stored for
		// that year.
		List<PermissionShort> list = controller.getPermissionList(params);
		assertEquals(1, list.size());

		File file = new File(dir, "perm.zip");
		PaymentJobs.export("weldalin.ecosafe.exports.context/Air.context/PermissionExportTask", params, file);

		// Removing the stored permission before the import means the later count of one can only
		// come from the file.
		controller.remove(list.get(0));
		assertEquals(0, controller.getPermissionList(params).size());

		// importFile returns how many objects were imported: here one permission.
		assertEquals(1, PaymentJobs.importFile("weldalin.ecosafe.imports.context/PermissionImportTask", file));

		list = controller.getPermissionList(params);
		assertEquals(1, list.size());
		// The full permission is fetched by id to check its pollutants: the yearly PDV of 12.3 t
		// must survive the round trip.
		PermissionShort back = controller.getPermission(list.get(0).getId());
		assertEquals(1, back.getPollutants().size());
		assertEquals(12.3, back.getPollutants().get(0).getPdvY(), 1e-9);

		Component panel = (Component) PaymentJobs.show(PaymentJobs.view(JNDI, 2023, 0));
		String text = PaymentJobs.print(PaymentJobs.menuItem(panel, "Журнал выдачи разрешений"));
		// Journal cells are pipe-separated, and its dates are written as dd.MM.yyyy.
		assertTrue(text.contains("|45-0123|20.12.2022|01.01.2023|31.12.2023|"), text);
		// "Новое разрешение" opens the editor of a new permission
		SwingUtilities.invokeLater(PaymentJobs.menuItem(panel, "add_permission")::doClick);
		// The click was queued with invokeLater so that it runs on the event thread without
		// blocking this one, and window(...) can pick up the dialog it opens.
		JViewDialog editor = TestShell.window(JViewDialog.class);
		assertEquals("Разрешение на выброс ЗВ в атмосферу", editor.getTitle());
		PaymentJobs.close(editor.getContentPane());
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	/** A permission of version 2 with a VSV norm of its own comes back from its file with that VSV norm. */
	@Test
	void vsvNormsOfASecondVersionPermissionAreImportedBack(@TempDir File dir) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		TaskParams params = PaymentJobs.params(2018, 0);
		PermissionController controller = (PermissionController) PaymentJobs.controller(JNDI).getController();
		PermissionDetails2 perm = new PermissionDetails2();
		perm.setNatureUser(PaymentJobs.natureUser());
		perm.setRegion(((RegionController) PaymentJobs.service(RegionController.class.getName())).getRegion(PaymentJobs.REGION));
		perm.setNumber("45-0218");
		perm.setDate(f.parse("2017-12-20"));
		perm.setStartDate(f.parse("2018-01-01"));
		perm.setEndDate(f.parse("2018-12-31"));
		// The pollutant list is filled in place, and the norms are saved under perm.getId() after
		// update.
		perm.getPollutants().add(new PermissionPollKvDetails(301, "Азота диоксид", 2018));
		controller.update(perm);
		// Both norms share the key (1, 301, 2018) and differ only in yearly emission, 5.0 against
		// 7.5. Expecting 7.5 therefore tells the VSV list apart from the ordinary one.
		NormSP norm = new NormSP(1, 301, "Азота диоксид", 2018);
		norm.setEmissionY(5.0);
		NormSP vsv = new NormSP(1, 301, "Азота диоксид", 2018);
		vsv.setEmissionY(7.5);
		controller.saveNormList(perm.getId(), List.of(norm));
		controller.saveNormVsvList(perm.getId(), List.of(vsv));

		File file = new File(dir, "perm2.zip");
		PaymentJobs.export("weldalin.ecosafe.exports.context/Air.context/PermissionExportTask", params, file);
		controller.remove(perm);
		assertEquals(1, PaymentJobs.importFile("weldalin.ecosafe.imports.context/PermissionImportTask", file));

		PermissionShort back = controller.getPermissionList(params).get(0);
		// The finally removes the imported permission even when the assertion fails.
		try {
			assertEquals(7.5, controller.getNormVsvList(back.getId()).get(0).getEmissionY(), 1e-9);
		} finally {
			controller.remove(back);
		}
	}

	/**
	 * A permission running from 1 January to 31 December 2021 must put its user among the 2021
	 * form owners of the region.
	 */
	@Test
	void permissionOfAWholeYearIsFoundForThatYear() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		PermissionController controller = (PermissionController) PaymentJobs.controller(JNDI).getController();
		PermissionDetails perm = new PermissionDetails();
		perm.setNatureUser(PaymentJobs.natureUser());
		perm.setRegion(((RegionController) PaymentJobs.service(RegionController.class.getName())).getRegion(PaymentJobs.REGION));
		perm.setNumber("45-0021");
		perm.setDate(f.parse("2020-12-20"));
		perm.setStartDate(f.parse("2021-01-01"));
		perm.setEndDate(f.parse("2021-12-31"));
		controller.update(perm);
		try {
			List<String> owners = new ArrayList<String>();
			// Each owner is cast to INatureUser, and the ids are collected so that a failure
			// message lists who was found.
			for (FormData fd : controller.getFormPresence(2021, new String[] { PaymentJobs.REGION }, 1))
				owners.add(((INatureUser) fd.getFormOwner()).getId());
			assertTrue(owners.contains(PaymentJobs.NU), owners.toString());
		} finally {
			controller.remove(perm);
		}
	}

	/**
	 * The yearly VSV of 366 equals the number of days in 2024, so one day is worth 1 t. The
	 * expected 74 is then just the day count 31 + 29 + 14.
	 */
	@Test
	void vsvOfTheSecondYearEndsADayBeforeTheAnniversary() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		PermissionDetails perm = new PermissionDetails();
		perm.setStartDate(f.parse("2023-03-15"));
		perm.setEndDate(f.parse("2025-03-14"));
		PermissionPollKvDetails no2 = new PermissionPollKvDetails(301, "Азота диоксид", 2023);
		no2.setVsvY(366);
		perm.updateVsv(no2);
		// 1 January to 14 March 2024: 74 of the 366 days of 2024
		assertEquals(74, no2.getVsv(4), 1e-9);
	}
}
