package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;

import weldalin.common.TaskParams;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.view.ExportPanel;
import weldalin.common.view.ImportFilePanel;

/**
 * The jobs InventoryExportTask and InventoryImportTask: the inventory goes out to a file through
 * the exporter of the export job and comes back through the importer of the import job.
 */
class InventoryExchangeTest {

	private static final String EXPORT = "weldalin.ecosafe.exports.context/Air.context/InventoryExportTask";
	private static final String IMPORT = "weldalin.ecosafe.imports.context/InventoryImportTask";

	@Test
	void exportedInventoryIsImportedBackEqual() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory before = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);

		assertTrue(InventoryJobs.view(EXPORT, InventoryData.YEAR, -1).getPanel() instanceof ExportPanel);
		assertTrue(InventoryJobs.view(IMPORT, InventoryData.YEAR, -1).getPanel() instanceof ImportFilePanel);
		// the export job's controller gives the exporter its panel works with
		InventoryExporter exporter = (InventoryExporter) InventoryJobs
				.controller(EXPORT).getController();
		exporter.load(new TaskParams(new String[] { InventoryData.REGION }, true, InventoryData.YEAR, -1, InventoryData.NU), null);
		assertEquals(1, exporter.getExportInfoList().size());
		// the export panel's check boxes: the package found is marked for export
		exporter.getExportInfoList().forEach(info -> info.setEnabled(true));
		File file = File.createTempFile("inventory", ".zip");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}

		// the inventory is changed after the export: a source is dropped, an emission altered
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		inv.getSource(1).getPollutant(301).setEmissionY(99);
		inv.getSource(1).setDirty();
		inv.deleteSource(inv.getSource(2));
		ic.update(inv);

		InventoryImporter importer = (InventoryImporter) InventoryJobs
				.controller(IMPORT).getController();
		importer.setPath(file.getPath());
		importer.loadData();
		assertEquals(1, importer.getImportInfoList().size());
		for (ImportInfo info : importer.getImportInfoList()) {
			assertTrue(info.isValid(), info.getErrorReport());
			info.setEnabled(true);
		}
		importer.saveData(null);

		Inventory after = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		assertEquals(before.getSources().size(), after.getSources().size());
		for (EmissionSource es : before.getSources()) {
			EmissionSource back = after.getSource(es.getNumber());
			assertEquals(es.getName(), back.getName());
			assertEquals(es.getKind(), back.getKind());
			assertEquals(es.getHeight(), back.getHeight());
			assertEquals(es.getX1(), back.getX1());
			assertEquals(es.getPollutants().size(), back.getPollutants().size());
			for (PollutantES p : es.getPollutants()) {
				assertEquals(p.getEmissionY(), back.getPollutant(p.getCode()).getEmissionY(), 1e-9);
				assertEquals(p.getEmissionS(), back.getPollutant(p.getCode()).getEmissionS(), 1e-9);
			}
		}
	}
}
