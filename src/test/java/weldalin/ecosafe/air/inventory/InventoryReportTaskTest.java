package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.view.ShellPanel;
import weldalin.ecosafe.air.inventory.report.InventoryReport;
import weldalin.ecosafe.air.inventory.report.InventoryReportDetails;
import weldalin.ecosafe.air.inventory.report.dao.InventoryReportDAO;
import weldalin.ecosafe.air.inventory.report.view.InventoryReportPanel;

/**
 * The job InventoryReportTask: the report's tables are the inventory printed through the report
 * engine; table 3.2 reads the sources' emission modes, whose pollutants keep their cascade key.
 */
class InventoryReportTaskTest {

	@Test
	void sourcesTableListsTheInventorysSources() throws Exception {
		// the report is of the year chosen in the shell ("год": the year's report, period 0), whose
		// sources are those of the base inventory (period -1)
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		// The year's report (period 0) is entered besides the base inventory (period -1) that the
		// sources come from.
		InventoryData.enter(ic, InventoryData.YEAR, 0);
		((ShellPanel) InventoryJobs.shell()).setYear(InventoryData.YEAR);
		InventoryReportPanel panel = (InventoryReportPanel) InventoryJobs
				.view(InventoryJobs.YEAR + "InventoryReportTask", InventoryData.YEAR, -1).getPanel();

		// Report 5 is the one expected to list the sources and their pollutants.
		String text = InventoryJobs.text(panel.getReport(5));
		assertTrue(text.contains("|Труба котельной|") && text.contains("|Склад угля|"), text);
		// one row a source and pollutant
		assertEquals(5, text.split("\\|(Азота диоксид|Сера диоксид|Углерода оксид)\\|").length, text);
		try (Statement st = DAOFactory.getInstance().getConnection().createStatement();
				ResultSet rs = st.executeQuery("select count(*) from RDB$RELATION_CONSTRAINTS where RDB$RELATION_NAME = 'EMISSMODEPOLL' and RDB$CONSTRAINT_TYPE = 'FOREIGN KEY'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void reportChosenLowerInTheListBecomesCurrent() throws Exception {
		// two stored reports of the nature user, each of one section named after it
		InventoryData.natureUser();
		// Two reports, each with one section at index 1 named after the report's letter.
		for (String name : new String[] { "А", "Б" }) {
			InventoryReport report = new InventoryReport(InventoryData.NU);
			report.setName("Отчёт " + name);
			InventoryReportDetails section = new InventoryReportDetails();
			section.setIndex(1);
			section.setName("Раздел " + name);
			report.getReportList().put(1, section);
			assertTrue(new InventoryReportDAO().save(report));
		}
		InventoryReportPanel panel = (InventoryReportPanel) InventoryJobs
				.view(InventoryJobs.YEAR + "InventoryReportTask", InventoryData.YEAR, -1).getPanel();
		JTable reports = TestShell.all(panel, JTable.class).get(0);
		JTree tree = TestShell.all(panel, JTree.class).get(0);

		// the first row is selected; the user moves the selection down to the first row of the other report
		int row = 1;
		// Skips the rows of the first report, those repeating row 0's first column. If no other
		// report is listed, getValueAt runs past the last row.
		while (reports.getValueAt(row, 0).equals(reports.getValueAt(0, 0)))
			row++;
		int lower = row;
		TestShell.edt(() -> {
			reports.setRowSelectionInterval(lower, lower);
			return null;
		});
		String chosen = String.valueOf(reports.getValueAt(lower, 0));
		// The report's letter, the last character of the chosen value, names the section the tree
		// must show first.
		assertEquals("Раздел " + chosen.substring(chosen.length() - 1),
				String.valueOf(tree.getModel().getChild(tree.getModel().getRoot(), 0)));
	}
}
