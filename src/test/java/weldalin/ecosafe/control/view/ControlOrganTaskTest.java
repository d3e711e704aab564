package weldalin.ecosafe.control.view;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.map.MapJobs;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The job "Общие сведения о территориальном органе" (ControlOrganTask): an organ added on the
 * screen and named there is stored for the region and listed again when the job opens anew.
 */
class ControlOrganTaskTest {

	@Test
	void addedOrganIsStoredAndListed() throws Exception {
		String jndi = "weldalin.ecosafe/ControlOrgan.context/ControlOrganTask";
		TaskView view = MapJobs.view(jndi, MapJobs.NU, MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.ControlOrganTask", view.getClass().getName());
		ControlOrganTaskPanel panel = (ControlOrganTaskPanel) MapJobs.show(view);
		Field f = ControlOrganTaskPanel.class.getDeclaredField("nameField");
		f.setAccessible(true);
		MapJobs.edt(() -> {
			panel.getAddAction().actionPerformed(null);
			JTextField name = (JTextField) f.get(panel);
			name.setText("Управление Росприроднадзора");
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			assertTrue(panel.save());
		});
		MapJobs.close(panel);

		ControlOrganController c = (ControlOrganController) ServiceLocatorFactory.getLocator()
				.getService(ControlOrganController.class.getName());
		assertTrue(c.getList(MapJobs.REGION).stream().map(ControlOrgan::getName)
				.anyMatch("Управление Росприроднадзора"::equals));
		ControlOrganTaskPanel again = (ControlOrganTaskPanel) MapJobs.show(MapJobs.view(jndi, MapJobs.NU, MapJobs.YEAR, -1));
		assertEquals("Управление Росприроднадзора", ((JTextField) f.get(again)).getText());
		MapJobs.close(again);
	}
}
