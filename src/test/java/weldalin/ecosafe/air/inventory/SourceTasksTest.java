package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.common.TaskParamsExt;
import weldalin.ecosafe.air.inventory.view.EmissionUnitPanel;

/**
 * The jobs of one source of the year's inventory, the source given as the shell's callers give it:
 * EmissionSourcePollutantTask (its pollutants, by NIZ) and EmissionUnitTask (its emission units, by
 * POS, opened outside the task tree under the name ShellCaller looks it up by, "emission_unit").
 */
class SourceTasksTest {

	/** The panel of the job, the source given under key, its name shown in a text field. */
	private static Component opened(String jndi, String key, String source, String name) throws Exception {
		// The inventory is entered for the same year that the params carry, so the job finds the
		// source in it.
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TaskParamsExt params = new TaskParamsExt(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		// The source number is given as a string under the key named by the caller, as the shell's
		// callers give it.
		params.setExtData(Map.of(key, source));
		Component panel = (Component) InventoryJobs.view(jndi, params).getPanel();
		// The source's name in a text field shows that the key was read and the source was found.
		assertTrue(TestShell.all(panel, JTextComponent.class).stream().anyMatch(f -> name.equals(f.getText())));
		return panel;
	}

	@Test
	void sourceOpensWithItsPollutants() throws Exception {
		Component panel = opened(InventoryJobs.YEAR + "EmissionSourcePollutantTask", "NIZ", "1", "Труба котельной");
		JTable polls = TestShell.all(panel, JTable.class).get(0);
		assertEquals(2, polls.getRowCount());
		assertEquals(301, polls.getValueAt(0, 0));
		// the rows are drawn with the inventory's colour legend
		TestShell.edt(() -> polls.prepareRenderer(polls.getCellRenderer(0, 1), 0, 1));
	}

	@Test
	void emissionUnitsOpenOnTheSourceGivenByPos() throws Exception {
		// The name has no task-tree prefix, because this job is opened outside the tree.
		assertTrue(opened("EmissionUnit", "POS", "2", "Склад угля") instanceof EmissionUnitPanel);
	}
}
