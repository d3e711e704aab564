package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The emission factors by year of the norms job (FactorEmissDlg, NormSPPane): a factor of 1.0
 * changes nothing and is not stored, and a year's factor is found by its year alone.
 */
class FactorEmissTest {

	@Test
	void onlyFactorsOtherThanOneAreStoredAndFoundByYear() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		ic.setFactorEmissList(InventoryData.NU,
				List.of(new FactorEmiss(2025, 1.0), new FactorEmiss(2026, 0.8)),
				List.of(new FactorEmissSource(2026, 0.5, 1), new FactorEmissSource(2027, 1.0, 2)));

		List<FactorEmiss> factors = ic.getFactorEmissList(InventoryData.NU);
		assertEquals(1, factors.size());
		assertEquals(0, factors.indexOf(new FactorEmiss(2026, 1.0)));
		assertEquals(0.8, factors.get(0).getFactor(), 1e-9);

		List<FactorEmissSource> bySource = ic.getFactorEmissSourceList(InventoryData.NU);
		assertEquals(1, bySource.size());
		assertEquals(0, bySource.indexOf(new FactorEmissSource(2026, 0.0, 1)));
		assertEquals(-1, bySource.indexOf(new FactorEmissSource(2026, 0.5, 2)));
	}
}
