package weldalin.ecosafe.air.inventory;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.NatureUser;

/**
 * The test inventory of the inventory part's tests: a nature user and its inventory of two sources
 * with three pollutants, entered through the program's controllers on the test database.
 */
final class InventoryData {

	/**
	 * The code of the test nature user, also used as the key of its inventories.
	 */
	static final String NU = "INVTEST";
	static final String REGION = "45";
	/**
	 * The reporting year. Year 0 is used for the project data inventory.
	 */
	static final int YEAR = 2023;

	private InventoryData() {
	}

	static InventoryController controller() throws Exception {
		TestDb.startup();
		return (InventoryController) TestShell.service(InventoryController.class.getName());
	}

	/** The nature user NU, inserted on first use. */
	static NatureUser natureUser() throws Exception {
		return InventoryJobs.natureUser(NU, "Завод \"Тест\"", null);
	}

	/**
	 * Enters the inventory of the year as a user does on the card: source 1 (a stack: NO2, SO2) and
	 * source 2 (unorganized: NO2, CO), and saves it.
	 */
	static Inventory enter(InventoryController ic, int year) throws Exception {
		return enter(ic, year, -1);
	}

	/** The same inventory for a period of the year: -1 the base one, 0 the year's report, 1..4 quarters. */
	static Inventory enter(InventoryController ic, int year, int period) throws Exception {
		natureUser();
		Inventory inv = ic.getInventory(year, period, NU, REGION);
		// Sources are removed from the front until none remain, and that is stored. Every test
		// then starts from the same two sources, whatever an earlier test left.
		while (inv.getSources().size() > 0)
			inv.deleteSource(0);
		ic.update(inv);
		// Reloaded after the update, so the new sources are added to the stored state.
		inv = ic.getInventory(year, period, NU, REGION);

		EmissionSource s1 = inv.addSource();
		s1.setNumber(1);
		s1.setName("Труба котельной");
		s1.setKind(EmissionSource.Kind.точечный);
		s1.setHeight(30f);
		s1.setDiameter(1.2f);
		s1.setAmount(5.5f);
		s1.setTemperature(120f);
		s1.setHours(8760);
		s1.setX1(100);
		s1.setY1(200);
		// Totals the tests rely on: NO2 0.5+0.1 = 0.6 g/s and 12.5+0.5 = 13 t/y. All pollutants
		// together come to 0.5+0.25+0.1+2.0 = 2.85 g/s and 12.5+3.0+0.5+7.25 = 23.25 t/y.
		s1.setPollutants(java.util.Arrays.asList(
				new PollutantESDetails(301, "Азота диоксид", 0.5, 12.5),
				new PollutantESDetails(330, "Сера диоксид", 0.25, 3.0)));

		EmissionSource s2 = inv.addSource();
		s2.setNumber(2);
		s2.setName("Склад угля");
		// The unorganized source is given a second point and an area width as well, unlike the
		// stack.
		s2.setKind(EmissionSource.Kind.неорганизов);
		s2.setHeight(5f);
		s2.setHours(2000);
		s2.setX1(300);
		s2.setY1(400);
		s2.setX2(320);
		s2.setY2(420);
		s2.setAreaWidth(10f);
		s2.setPollutants(java.util.Arrays.asList(
				new PollutantESDetails(301, "Азота диоксид", 0.1, 0.5),
				new PollutantESDetails(337, "Углерода оксид", 2.0, 7.25)));
		ic.update(inv);
		return inv;
	}
}
