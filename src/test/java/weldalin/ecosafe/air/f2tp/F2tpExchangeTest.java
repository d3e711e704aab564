package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskParams;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.view.ExportPanel;

import java.io.File;
import java.io.FileOutputStream;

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
		String nu = "F2TP002";
		F2tpController c = F2tpJobs.controller();
		F2tpJobs.enter(nu, 1.0);
		F2tpDetails before = c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu);

		assertTrue(F2tpJobs.view(EXPORT, nu).getPanel() instanceof ExportPanel);
		F2tpAirExporter exporter = (F2tpAirExporter) F2tpJobs.task(EXPORT).getController();
		exporter.load(new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, nu), null);
		assertEquals(1, exporter.getExportInfoList().size());
		exporter.getExportInfoList().forEach(info -> info.setEnabled(true));
		File file = File.createTempFile("f2tp", ".zip");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}

		c.delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		assertNull(c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu));

		F2tpAirImporter importer = (F2tpAirImporter) F2tpJobs.task(IMPORT).getController();
		importer.setPath(file.getPath());
		importer.loadData();
		assertEquals(1, importer.getImportInfoList().size());
		for (ImportInfo info : importer.getImportInfoList()) {
			assertTrue(info.isValid(), info.getErrorReport());
			info.setEnabled(true);
		}
		importer.saveData(null);

		F2tpDetails after = c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		// an empty cell may come back as zero
		assertEquals(before.toXML().replaceAll(" c\\d+=\"0(\\.0)?\"", ""),
				after.toXML().replaceAll(" c\\d+=\"0(\\.0)?\"", ""));
		assertTrue(after.toXML().contains("<sec_2 pollCode=\"301\" c2=\"3.0\" c4=\"4.0\""), after.toXML());
	}
}
