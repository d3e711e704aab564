package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskParams;
import weldalin.common.view.ExportPanel;
import weldalin.ecosafe.air.f2tp.view.F2tpPanel;
import weldalin.ecosafe.air.f2tp.view.F2tpS2Model;
import weldalin.ecosafe.air.inventory.InventoryJobs;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs F2tpAirExportTask and F2tpAirImportTask: a form goes out to a file through the exporter
 * of the export job and comes back equal through the importer of the import job; the form's own
 * Rosstat export (F2tpTask).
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
		InventoryJobs.exchange(EXPORT, IMPORT, new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, nu), () -> {
			c.delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
			assertNull(c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu));
			return null;
		});

		F2tpDetails after = c.findForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		// an empty cell may come back as zero
		assertEquals(before.toXML().replaceAll(" c\\d+=\"0(\\.0)?\"", ""),
				after.toXML().replaceAll(" c\\d+=\"0(\\.0)?\"", ""));
		assertTrue(after.toXML().contains("<sec_2 pollCode=\"301\" c2=\"3.0\" c4=\"4.0\""), after.toXML());
	}

	/** The methane of section 2 typed on the form's screen into column 2 alone goes to the Rosstat file with its amount. */
	@Test
	void rosstatFileHoldsTheTypedAmountOfSection2(@TempDir File dir) throws Exception {
		String nu = "F2TP009";
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, nu);
		F2tpPanel panel = (F2tpPanel) F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", nu).getPanel();
		TestShell.choosing(dir, () -> {
			JTable s2 = TestShell.all(panel, JTable.class).stream().filter(t -> t.getModel() instanceof F2tpS2Model).findFirst().get();
			s2.setValueAt(5.0, 2, 2); // row 410 (methane), column 2
			F2tpJobs.item(panel, "Выгрузка XML для Росстата").doClick();
			return null;
		});
		String xml = Files.readString(dir.listFiles()[0].toPath());
		assertTrue(xml.contains("<row code=\"2001\"><col code=\"1\">410</col><col code=\"2\">5.0</col></row>"), xml);
	}
}
