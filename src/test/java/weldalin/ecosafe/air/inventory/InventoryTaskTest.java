package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jdbreport.model.JReportModel;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;
import weldalin.ecosafe.air.inventory.view.InventoryShortPanel;
import weldalin.ecosafe.air.transport.AutomobileTransport;
import weldalin.ecosafe.air.transport.TransportController;
import weldalin.ecosafe.air.transport.TransportPoll;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.air.transport.dao.TransportPollDAO;
import weldalin.jdbreport.view.ReportEditor;

/** The inventory cards InventoryTask, InventoryTask0 and InventoryShortTask0 opened as the shell opens them. */
class InventoryTaskTest {

	/** The rows of the first sheet of the report the action printed, first cell to last cell text. */
	static Map<String, String> printed(Runnable print) throws Exception {
		SwingUtilities.invokeAndWait(print);
		JReportModel sheet = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof ReportEditor && f.isVisible()) {
				sheet = ((ReportEditor) f).getReportBook().getReportModel(0);
				f.dispose();
			}
		assertNotNull(sheet, "the report is shown");
		Map<String, String> rows = new HashMap<>();
		for (int r = 0; r < sheet.getRowCount(); r++)
			rows.put(sheet.getReportCell(r, 0).getText(), sheet.getReportCell(r, sheet.getColumnCount() - 1).getText());
		return rows;
	}

	@Test
	void inventoryShowsSourcesAndPrintsPollutantTotals() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TaskView view = InventoryJobs.view(InventoryJobs.YEAR + "InventoryTask", InventoryData.YEAR, -1);
		InventoryPanel panel = (InventoryPanel) view.getPanel();
		assertEquals(2, InventoryJobs.find(panel, JTable.class).get(0).getRowCount());

		// form 2.3: the list of pollutants, each summed over the sources, and their total
		Map<String, String> rows = printed(() -> panel.actionPerformed(new ActionEvent(panel, 0, "print23")));
		assertEquals(13.0, Double.parseDouble(rows.get("301").replace(',', '.')), 1e-9);
		assertEquals(7.25, Double.parseDouble(rows.get("337").replace(',', '.')), 1e-9);
		assertEquals(23.25, Double.parseDouble(rows.get("Всего").replace(',', '.')), 1e-9);
	}

	@Test
	void transportSectionPrintsTheVehiclesEmissions() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TransportController tc = (TransportController) ServiceLocatorFactory.getLocator()
				.getService(TransportController.class.getName());
		AutomobileTransport car = new AutomobileTransport();
		car.setName("ГАЗель");
		car.setCount(2);
		TransportsData data = new TransportsData(InventoryData.YEAR, InventoryData.NU, InventoryData.REGION);
		data.setTransports(java.util.List.of(car));
		tc.update(data);
		TransportPoll co = new TransportPoll(337, "Углерода оксид");
		co.setEmissionY(1.5);
		new TransportPollDAO().insert(car.getId(), java.util.List.of(co));

		InventoryPanel panel = (InventoryPanel) InventoryJobs.view(InventoryJobs.YEAR + "InventoryTask", InventoryData.YEAR, -1).getPanel();
		Map<String, String> rows = printed(() -> panel.actionPerformed(new ActionEvent(panel, 0, "print5")));
		assertEquals(1.5, Double.parseDouble(rows.get("ГАЗель").replace(',', '.')), 1e-9);
	}

	@Test
	void sourceAddedOnTheCardIsSaved() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		InventoryPanel panel = (InventoryPanel) InventoryJobs.view(InventoryJobs.YEAR + "InventoryTask", InventoryData.YEAR, -1).getPanel();
		JTable sources = InventoryJobs.find(panel, JTable.class).get(0);
		AbstractButton add = InventoryJobs.find(panel, AbstractButton.class).stream()
				.filter(b -> "add_source".equals(b.getActionCommand())).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			add.doClick();
			sources.setValueAt(3, 2, 0);
			sources.setValueAt("Вентиляция цеха", 2, 1);
			panel.save();
		});
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		assertEquals(3, inv.getSources().size());
		assertEquals("Вентиляция цеха", inv.getSource(3).getName());
	}

	@Test
	void projectInventoryOpens() throws Exception {
		InventoryData.enter(InventoryData.controller(), 0);
		Component panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "InventoryTask0", 0, -1).getPanel();
		assertTrue(panel instanceof InventoryPanel);
		assertEquals(2, InventoryJobs.find(panel, JTable.class).get(0).getRowCount());
	}

	@Test
	void shortProjectInventoryOpens() throws Exception {
		InventoryData.enter(InventoryData.controller(), 0);
		Component panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "InventoryShortTask0", 0, -1).getPanel();
		assertTrue(panel instanceof InventoryShortPanel);
		JTable sources = InventoryJobs.find(panel, JTable.class).get(0);
		assertEquals(2, sources.getRowCount());
		assertEquals("Склад угля", sources.getValueAt(1, 1));
	}
}
