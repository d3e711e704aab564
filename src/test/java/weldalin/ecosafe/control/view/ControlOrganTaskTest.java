/*
 * Tests the control organ job through its screen, using reflection to reach the panel's private
 * name field and organ table. Each case opens the view, drives the panel on the event thread,
 * saves and closes it, then reads the region's stored organs through the controller from the
 * service locator. Cases run in method-name order and both write to the same region's list, so the
 * second counts its name before and after rather than expecting a fixed total.
 */
package weldalin.ecosafe.control.view;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.map.MapJobs;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The job "Общие сведения о территориальном органе" (ControlOrganTask): an organ added on the
 * screen and named there is stored for the region and listed again when the job opens anew.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ControlOrganTaskTest {

	@Test
	void addedOrganIsStoredAndListed() throws Exception {
		String jndi = "weldalin.ecosafe/ControlOrgan.context/ControlOrganTask";
		TaskView view = MapJobs.view(jndi, MapJobs.NU, MapJobs.YEAR, -1);
		// Pins the view class that this JNDI name resolves to.
		assertEquals("weldalin.tasks.ControlOrganTask", view.getClass().getName());
		ControlOrganTaskPanel panel = (ControlOrganTaskPanel) MapJobs.show(view);
		// The same Field object is reused on the reopened panel further down.
		Field f = ControlOrganTaskPanel.class.getDeclaredField("nameField");
		f.setAccessible(true);
		MapJobs.edt(() -> {
			panel.getAddAction().actionPerformed(null);
			JTextField name = (JTextField) f.get(panel);
			name.setText("Управление Росприроднадзора");
			// The key release follows setText because setText alone fires no key event, as real
			// typing would.
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			assertTrue(panel.save());
		});
		MapJobs.close(panel);

		ControlOrganController c = (ControlOrganController) ServiceLocatorFactory.getLocator()
				.getService(ControlOrganController.class.getName());
		assertTrue(c.getList(MapJobs.REGION).stream().map(ControlOrgan::getName)
				.anyMatch("Управление Росприроднадзора"::equals));
		ControlOrganTaskPanel again = (ControlOrganTaskPanel) MapJobs.show(MapJobs.view(jndi, MapJobs.NU, MapJobs.YEAR, -1));
		// Reading the new panel's field checks that the stored name comes back to the screen, not
		// only to the controller.
		assertEquals("Управление Росприроднадзора", ((JTextField) f.get(again)).getText());
		MapJobs.close(again);
	}

	/** A name typed for one organ, then another organ's row clicked without Enter, is saved. */
	@Test
	void nameTypedBeforeAnotherRowIsClickedIsStored() throws Exception {
		TaskView view = MapJobs.view("weldalin.ecosafe/ControlOrgan.context/ControlOrganTask", MapJobs.NU, MapJobs.YEAR, -1);
		ControlOrganTaskPanel panel = (ControlOrganTaskPanel) MapJobs.show(view);
		ControlOrganController c = (ControlOrganController) ServiceLocatorFactory.getLocator()
				.getService(ControlOrganController.class.getName());
		// The count is taken first because earlier runs may already have stored this name; the
		// final check expects exactly one more.
		long before = c.getList(MapJobs.REGION).stream().map(ControlOrgan::getName).filter("Отдел надзора"::equals).count();
		Field f = ControlOrganTaskPanel.class.getDeclaredField("nameField");
		f.setAccessible(true);
		Field t = ControlOrganTaskPanel.class.getDeclaredField("coTable");
		t.setAccessible(true);
		MapJobs.edt(() -> {
			JTextField name = (JTextField) f.get(panel);
			panel.getAddAction().actionPerformed(null);
			name.setText("Отдел учёта");
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			panel.getAddAction().actionPerformed(null);
			name.setText("Отдел надзора");
			// A letter key, not Enter, is sent, so leaving the row by the click below is what must
			// keep the typed name.
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'а'));
			((JTable) t.get(panel)).changeSelection(0, 0, false, false);
			assertTrue(panel.save());
		});
		MapJobs.close(panel);

		// Only the second organ's name is counted; the first was committed with Enter.
		assertEquals(before + 1, c.getList(MapJobs.REGION).stream().map(ControlOrgan::getName)
				.filter("Отдел надзора"::equals).count());
	}
}
