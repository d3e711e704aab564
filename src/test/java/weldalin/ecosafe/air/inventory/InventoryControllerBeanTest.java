package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The inventory kept by InventoryControllerBean: what is entered is read back, with its totals. */
class InventoryControllerBeanTest {

	@Test
	void enteredInventoryIsStoredAndTotalled() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);

		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		assertEquals(2, inv.getSources().size());
		EmissionSource s1 = inv.getSource(1), s2 = inv.getSource(2);
		assertEquals("Труба котельной", s1.getName());
		assertEquals(30f, s1.getHeight());
		assertEquals(EmissionSource.Kind.неорганизов, s2.getKind());
		assertEquals(2, s1.getPollutants().size());
		assertEquals(12.5, s1.getPollutant(301).getEmissionY(), 1e-9);
		assertEquals(7.25, s2.getPollutant(337).getEmissionY(), 1e-9);

		List<PollutantES> sum = new ArrayList<>(inv.getSumPollutantList());
		assertEquals(3, sum.size());
		assertEquals(301, sum.get(0).getCode());
		assertEquals(13.0, sum.get(0).getEmissionY(), 1e-9);
		assertEquals(0.6, sum.get(0).getEmissionS(), 1e-9);
		assertEquals(3.0, sum.get(1).getEmissionY(), 1e-9);
		assertEquals(7.25, sum.get(2).getEmissionY(), 1e-9);

		// the greenhouse-gas header counts the sources, and those with pollutants (B0304)
		inv.addSource().setNumber(3);
		ic.update(inv);
		assertArrayEquals(new int[] { 3, 2 }, ic.getEmissionSourceCount(InventoryData.NU, InventoryData.YEAR));
	}
}
