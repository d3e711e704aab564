package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskParams;
import weldalin.common.view.ExportPanel;
import weldalin.ecosafe.air.inventory.InventoryJobs;

import org.junit.jupiter.api.Test;

/**
 * The jobs F2tpAirExportTask and F2tpAirImportTask: a form goes out to a file through the exporter
 * of the export job and comes back equal through the importer of the import job.
 */
class F2tpExchangeTest {

	private static final String EXPORT = "weldalin.ecosafe.exports.context/Air.context/F2tpAirExportTask";
	private static final String IMPORT = "weldalin.ecosafe.imports.context/F2tpAirImportTask";

	@Test
	void exportedFormIsImportedBackEqual() throws Exception {
		// This nature user code is used by no other test, which keeps this form apart from theirs.
		String nu = "F2TP002";
		F2tpController c = F2tpJobs.controller();
		F2tpJobs.enter(nu, 1.0);
		F2tpDetails before = c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu);

		assertTrue(F2tpJobs.view(EXPORT, nu).getPanel() instanceof ExportPanel);
		// The callback runs between the export and the import. The form is deleted there, so the
		// form read afterwards can only have come from the import.
		InventoryJobs.exchange(EXPORT, IMPORT, new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, nu), () -> {
			c.delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
			assertNull(c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu));
			return null;
		});

		F2tpDetails after = c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		// an empty cell may come back as zero
		assertEquals(before.toXML().replaceAll(" c\\d+=\"0(\\.0)?\"", ""),
				after.toXML().replaceAll(" c\\d+=\"0(\\.0)?\"", ""));
		// With k = 1, row 301 of section 2 holds 3.0 and 4.0. This proves that real values come
		// back, not only equal empty cells.
		assertTrue(after.toXML().contains("<sec_2 pollCode=\"301\" c2=\"3.0\" c4=\"4.0\""), after.toXML());
	}
}
