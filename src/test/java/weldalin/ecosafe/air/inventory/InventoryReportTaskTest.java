package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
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
		// the report is of the year chosen in the shell ("год": the year's report, period 0)
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR, 0);
		((ShellPanel) InventoryJobs.shell()).setYear(InventoryData.YEAR);
		InventoryReportPanel panel = (InventoryReportPanel) InventoryJobs
				.view(InventoryJobs.YEAR + "InventoryReportTask", InventoryData.YEAR, -1).getPanel();

		ReportBook table32 = panel.getReport(5);
		JReportModel sheet = table32.getReportModel(0);
		List<String> texts = new ArrayList<>();
		for (int r = 0; r < sheet.getRowCount(); r++)
			for (int c = 0; c < sheet.getColumnCount(); c++)
				texts.add(sheet.getReportCell(r, c).getText());
		assertTrue(texts.contains("Труба котельной"), texts.toString());
		assertTrue(texts.contains("Склад угля"));
		// one row a source and pollutant
		assertEquals(4, texts.stream().filter(t -> t.equals("Азота диоксид") || t.equals("Сера диоксид")
				|| t.equals("Углерода оксид")).count());
		try (Statement st = DAOFactory.getInstance().getConnection().createStatement();
				ResultSet rs = st.executeQuery("select count(*) from RDB$RELATION_CONSTRAINTS where RDB$RELATION_NAME = 'EMISSMODEPOLL' and RDB$CONSTRAINT_TYPE = 'FOREIGN KEY'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
