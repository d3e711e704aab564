package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ImportInfo;

/**
 * The jobs InventoryExportTask and InventoryImportTask: the inventory goes out to a file through
 * the exporter of the export job and comes back through the importer of the import job.
 */
class InventoryExchangeTest {

	@Test
	void exportedInventoryIsImportedBackEqual() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory before = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);

		InventoryExporter exporter = (InventoryExporter) ServiceLocatorFactory.getLocator()
				.getService(InventoryExporter.class.getName());
		exporter.load(new TaskParams(new String[] { InventoryData.REGION }, true, InventoryData.YEAR, -1, InventoryData.NU), null);
		assertEquals(1, exporter.getExportInfoList().size());
		// the export panel's check boxes: the package found is marked for export
		exporter.getExportInfoList().forEach(info -> info.setEnabled(true));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		exporter.save(file);

		// the inventory is changed after the export: a source is dropped, an emission altered
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		inv.getSource(1).getPollutant(301).setEmissionY(99);
		inv.getSource(1).setDirty();
		inv.deleteSource(inv.getSource(2));
		ic.update(inv);

		InventoryImporter importer = (InventoryImporter) ServiceLocatorFactory.getLocator()
				.getService(InventoryImporter.class.getName());
		importer.setBuffer(file.toByteArray());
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
