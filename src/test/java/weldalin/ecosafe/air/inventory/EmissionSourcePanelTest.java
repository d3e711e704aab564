package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import weldalin.ecosafe.air.inventory.view.EmissionSourcePanel;

/**
 * The source card of the inventory jobs: a volume typed for a stack gives the exit speed through
 * its mouth (4V / (PI d^2)), and the inventory is then unsaved.
 */
class EmissionSourcePanelTest {

	@Test
	void typedVolumeGivesTheExitSpeed() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		EmissionSourcePanel panel = new EmissionSourcePanel(InventoryJobs.shell(), inv, ic);
		panel.update(0);
		assertEquals(1, panel.getCurrentSource().getNumber());

		JTextField amount = InventoryJobs.find(panel, JTextField.class).stream()
				.filter(f -> "Объём газовоздушной смеси, м3/с".equals(f.getToolTipText())).findFirst().get();
		amount.setText("2");
		KeyEvent typed = new KeyEvent(amount, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_2, '2');
		for (KeyListener l : amount.getKeyListeners())
			l.keyReleased(typed);

		EmissionSource es = panel.getCurrentSource();
		assertEquals(2f, es.getAmount());
		assertEquals(4 * 2 / (Math.PI * 1.2 * 1.2), es.getRate(), 1e-4);
		assertTrue(inv.isDirty());
	}
}
