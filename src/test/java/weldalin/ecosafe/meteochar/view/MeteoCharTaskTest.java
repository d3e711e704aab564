package weldalin.ecosafe.meteochar.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.map.MapJobs;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The job "Метеохарактеристики" (MeteoCharTask): a nature user of region 45 without its own
 * characteristics sees the defaults of its region (defmeteo.sql), changes the coefficient A and
 * saves; the controller then gives the user's own values.
 */
class MeteoCharTaskTest {

	@Test
	void regionDefaultsAreShownAndTheChangeIsStored() throws Exception {
		String nu = "METEOTEST";
		TaskView view = MapJobs.view("weldalin.ecosafe/Air.context/MapTask.context/MeteoCharTask", nu, MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.MeteoCharTask", view.getClass().getName());
		Object panel = MapJobs.show(view);
		MeteocharPanel meteo = MapJobs.find((java.awt.Container) panel, MeteocharPanel.class, null);
		MeteoChar mc = meteo.getMeteoChar();
		// The region's defaults: 140, 23.6, -9.3 and 7.0.
		assertEquals(140, mc.getKfStrat());
		assertEquals(23.6f, mc.getTemperatureMax(), 1e-4);
		assertEquals(-9.3f, mc.getTemperatureMin(), 1e-4);
		assertEquals(7.0f, mc.getWindSpeed(), 1e-4);
		// The eight wind directions of the rose add up to 100 %.
		assertEquals(100, mc.getWindNorth() + mc.getWindNorthEast() + mc.getWindEast() + mc.getWindSouthEast()
				+ mc.getWindSouth() + mc.getWindSouthWest() + mc.getWindWest() + mc.getWindNorthWest());

		MapJobs.edt(() -> {
			JComboBox<?> kfStrat = MapJobs.find(meteo.getMeteoPanel(), JComboBox.class, null);
			// The item is a boxed Integer, so it matches the box's items by equals.
			kfStrat.setSelectedItem(Integer.valueOf(200));
			assertTrue(meteo.save());
		});
		// Closed before the stored values are read from the controller.
		MapJobs.close(panel);

		MeteoCharController c = (MeteoCharController) ServiceLocatorFactory.getLocator()
				.getService(MeteoCharController.class.getName());
		MeteoChar stored = c.getMeteoChar(nu, MapJobs.REGION);
		assertEquals(200, stored.getKfStrat());
		assertEquals(23.6f, stored.getTemperatureMax(), 1e-4);
		// another user of the region still gets the defaults
		MapJobs.natureUser("METEOTWO");
		assertEquals(140, c.getMeteoChar("METEOTWO", MapJobs.REGION).getKfStrat());
	}

	@Test
	void windRoseChangedInItsFieldsIsStored() throws Exception {
		String nu = "METEOWIND";
		TaskView view = MapJobs.view("weldalin.ecosafe/Air.context/MapTask.context/MeteoCharTask", nu, MapJobs.YEAR, -1);
		Object panel = MapJobs.show(view);
		MeteocharPanel meteo = MapJobs.find((Container) panel, MeteocharPanel.class, null);
		MapJobs.edt(() -> {
			// the region's rose N 12 %, W 16 %: 5 % moved from north to west, pasted into the
			// fields (no key typed), then saved
			field(meteo.getMeteoPanel(), "С").setText("7");
			field(meteo.getMeteoPanel(), "З").setText("21");
			assertTrue(meteo.save());
		});
		MapJobs.close(panel);

		MeteoChar stored = ((MeteoCharController) ServiceLocatorFactory.getLocator()
				.getService(MeteoCharController.class.getName())).getMeteoChar(nu, MapJobs.REGION);
		assertEquals(7, stored.getWindNorth());
		assertEquals(21, stored.getWindWest());
	}

	/** The text field that follows the label of that text in the panel. */
	private static JTextField field(Container panel, String label) {
		Component[] all = panel.getComponents();
		// Stops one short of the end, so all[i + 1] always exists; the field must directly follow
		// its label.
		for (int i = 0; i < all.length - 1; i++)
			if (all[i] instanceof JLabel && label.equals(((JLabel) all[i]).getText()) && all[i + 1] instanceof JTextField)
				return (JTextField) all[i + 1];
		throw new AssertionError(label);
	}
}
