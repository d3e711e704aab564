package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.view.ShellPanel;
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
		InventoryData.enter(ic, InventoryData.YEAR, 0);
		((ShellPanel) InventoryJobs.shell()).setYear(InventoryData.YEAR);
		InventoryReportPanel panel = (InventoryReportPanel) InventoryJobs
				.view(InventoryJobs.YEAR + "InventoryReportTask", InventoryData.YEAR, -1).getPanel();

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
}
