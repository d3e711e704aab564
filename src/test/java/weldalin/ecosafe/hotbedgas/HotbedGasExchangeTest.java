package weldalin.ecosafe.hotbedgas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskParams;
import weldalin.common.view.ExportPanel;
import weldalin.common.view.ImportFilePanel;
import weldalin.ecosafe.air.inventory.InventoryJobs;

import org.junit.jupiter.api.Test;

/**
 * The jobs HotbedGasExportTask and HotbedGasImportTask: the inventory goes out to a file through
 * the exporter of the export job and comes back equal through the importer of the import job.
 */
class HotbedGasExchangeTest {

	private static final String EXPORT = "weldalin.ecosafe.exports.context/Air.context/HotbedGasExportTask";
	private static final String IMPORT = "weldalin.ecosafe.imports.context/HotbedGasImportTask";
	/**
	 * Not HgJobs.REGION, so this inventory never touches the one HotbedGasTaskTest rebuilds.
	 */
	private static final String REGION = "78";

	@Test
	void exportedInventoryIsImportedBackEqual() throws Exception {
		HotbedGasController c = (HotbedGasController) HgJobs.task(HgJobs.CONTEXT + "HotbedGasTask").getController();
		HotbedGas hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, REGION);
		// An inventory left by an earlier run is deleted and then loaded again, so the test always
		// starts from an empty one.
		if (!hg.isNew())
			c.deleteHotbedGas(hg);
		hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, REGION);
		hg.add(15, c.createSource(15, Processes.GAS_PRODUCTION.ordinal()));
		Hg1B2Source gas = (Hg1B2Source) hg.getList(15).get(0);
		gas.setQuantity(500);
		gas.setFuel(ShortFuel.gas);
		hg.add(25, c.createSource(25, 10)); // производство ГХФУ-22
		Hg2ESource hfc = (Hg2ESource) hg.getList(25).get(0);
		hfc.setQuantity(10);
		hfc.setGas(Gas.HFC23);
		c.save(hg);
		// 500 млн м3 · 33.5 ТДж/млн м3 · 610000 кг/ПДж / 1e6 (наибольший коэффициент по умолчанию)
		assertEquals(10217.5, gas.getCH4(), 1e-9);
		// 10 · 0.04 = 0.4 t of HFC-23, times GWP 14800 = 5920.
		assertEquals(0.4 * 14800, hfc.getHFC(), 1e-9); // 10 · 0.04 т ГФУ-23 · ПГП

		assertTrue(HgJobs.view(EXPORT).getPanel() instanceof ExportPanel);
		assertTrue(HgJobs.view(IMPORT).getPanel() instanceof ImportFilePanel);
		// The callback runs between the export and the import. Dropping the gas source there
		// proves that the checks below see what the import restored, not what was left in place.
		InventoryJobs.exchange(EXPORT, IMPORT, new TaskParams(new String[] { REGION }, false, HgJobs.YEAR, 0, HgJobs.NU_CODE), () -> {
			// changed after the export: the gas source is dropped
			HotbedGas changed = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, REGION);
			changed.getList(15).clear();
			c.save(changed);
			assertEquals(0, c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, REGION).getList(15).size());
			return null;
		});

		HotbedGas back = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, REGION);
		Hg1B2Source gasBack = (Hg1B2Source) back.getList(15).get(0);
		assertEquals(Processes.GAS_PRODUCTION, gasBack.getProduction());
		assertEquals(ShortFuel.gas, gasBack.getFuel());
		// Compared with the value computed before the export.
		assertEquals(gas.getCH4(), gasBack.getCH4(), 1e-9);
		Hg2ESource hfcBack = (Hg2ESource) back.getList(25).get(0);
		assertEquals(Gas.HFC23, hfcBack.getGas());
		assertEquals(hfc.getSum(), hfcBack.getSum(), 1e-9);
	}
}
