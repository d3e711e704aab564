package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Map;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import weldalin.common.TaskParamsExt;
import weldalin.ecosafe.air.inventory.view.EmissionUnitPanel;

/**
 * The job EmissionUnitTask: the emission units of the source given by POS, opened outside the task
 * tree under the name the shell's callers look it up by (ShellCaller, "emission_unit").
 */
class EmissionUnitTaskTest {

	@Test
	void opensOnTheSourceGivenByPos() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TaskParamsExt params = new TaskParamsExt(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		params.setExtData(Map.of("POS", "2"));
		Component panel = (Component) InventoryJobs.view("EmissionUnit", params).getPanel();
		assertTrue(panel instanceof EmissionUnitPanel);
		assertTrue(InventoryJobs.find(panel, JTextComponent.class).stream().anyMatch(f -> "Склад угля".equals(f.getText())));
	}
}
