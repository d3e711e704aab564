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
import weldalin.common.TaskView;

/** The job EmissionSourcePollutantTask: the pollutants of one source, the source named by NIZ. */
class EmissionSourcePollutantTaskTest {

	@Test
	void sourceOpensWithItsPollutants() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TaskParamsExt params = new TaskParamsExt(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		params.setExtData(Map.of("NIZ", "1"));
		TaskView view = InventoryJobs.view(InventoryJobs.YEAR + "EmissionSourcePollutantTask", params);
		Component panel = (Component) view.getPanel();
		assertTrue(InventoryJobs.find(panel, JTextComponent.class).stream().anyMatch(f -> "Труба котельной".equals(f.getText())));
		JTable polls = InventoryJobs.find(panel, JTable.class).get(0);
		assertEquals(2, polls.getRowCount());
		assertEquals(301, polls.getValueAt(0, 0));
		// the rows are drawn with the inventory's colour legend
		TestShell.edt(() -> polls.prepareRenderer(polls.getCellRenderer(0, 1), 0, 1));
	}
}
