package weldalin.map.air.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.PointSource;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.map.MapJobs;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The job Ond86_273Task0 of the folder without a year: the parameters turn to year 0, and the
 * inventory of MAPTEST without a year (the hot stack of MapJobs) is calculated on the map.
 */
class Ond86_273Task0Test {

	private static final String JNDI = "weldalin.ecosafe/Air.context/Year0.context/Ond86_273Task0";

	@Test
	void yearlessInventoryIsCalculatedOnTheMap() throws Exception {
		MapJobs.inventory();
		InventoryController ic = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		Inventory inv0 = ic.getInventory(0, 0, MapJobs.NU, MapJobs.REGION);
		if (inv0.getSources().isEmpty()) {
			EmissionSource s1 = inv0.addSource();
			s1.setNumber(1);
			s1.setName("Труба котельной");
			s1.setKind(EmissionSource.Kind.точечный);
			s1.setHeight(30f);
			s1.setDiameter(1.2f);
			s1.setAmount(5.5f);
			s1.setRate(4.863f);
			s1.setTemperature(120f);
			s1.setHours(8760);
			s1.setX1(1000);
			s1.setY1(1000);
			s1.setPollutants(Arrays.asList(new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0)));
			ic.update(inv0);
		}
		TaskView view = MapJobs.view(JNDI, MapJobs.YEAR, 0);
		assertEquals("weldalin.tasks.Ond86_273Task0", view.getClass().getName());
		assertEquals(0, view.getTaskParams().getYear());
		Ond86Panel panel = (Ond86Panel) MapJobs.show(view);
		Ond86TaskTest.calculate(panel, 301);
		Ond86MapPanel map = panel.getMapPanel();
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		List<PointSource> sources = map.getResultSources(new AreaPollutant(ca.getNumber(), 301));
		assertEquals(1, sources.size());
		assertEquals(0.420, sources.get(0).getCm(), 0.001);
		MapJobs.close(panel);
	}
}
