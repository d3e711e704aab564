package weldalin.jdbreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.tasks.JDBReportTask;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;
import jdbreport.view.ReportPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The print form task: a template filled from data sets, shown in the report pane and saved. */
class JDBReportTaskTest {

	@TempDir
	Path dir;

	public static class Poll {
		public final String code;
		public final String name;
		public final double mass;

		Poll(String code, String name, double mass) {
			this.code = code;
			this.name = name;
			this.mass = mass;
		}
	}

	static final String TEMPLATE = """
			<?xml version="1.0" encoding="UTF-8"?>
			<jdbreport version="7" caption="Выбросы">
			  <sheet name="Выбросы">
			    <columns><column width="60"/><column width="200"/><column width="80"/></columns>
			    <row><cell colspan="3">Выбросы, ${_Период}</cell></row>
			    <row><cell>Код</cell><cell>Вещество</cell><cell>т/год</cell></row>
			    <row><cell>${polls.code}</cell><cell>${polls.name}</cell><cell>${polls.mass}</cell></row>
			  </sheet>
			</jdbreport>
			""";

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	void templateFilledFromDataSetsIsShownAndSavedToFiles() throws Exception {
		TestDb.startup();
		File template = dir.resolve("emissions.jdbr").toFile();
		Files.writeString(template.toPath(), TEMPLATE, StandardCharsets.UTF_8);
		TaskParams params = new TaskParams(new String[0], false, 2024, 0);
		Map<Object, Object> vars = JDBReport.getDefaultVars(params, null, null);
		List<ReportDataSet> dataSets = List.of(new IterableDataSet("polls",
				List.of(new Poll("0301", "Азота диоксид", 1.5), new Poll("0330", "Сера диоксид", 0.25))));

		JDBReportTask view = new JDBReportTask(template, dataSets, vars);
		view.setTaskController((TaskController) ServiceLocatorFactory.getLocator()
				.getService(JDBReportTaskController.class.getName()));
		view.setTaskShell(ReportTestShell.create(params));
		assertEquals("Печатная форма", view.getTitle());
		ReportPane pane = find((Container) view.getPanel(), ReportPane.class);
		assertNotNull(pane);

		JReportModel m = pane.getReportBook().getReportModel(0);
		assertEquals(4, m.getRowCount());
		assertEquals("Выбросы, 2024 год", m.getReportCell(0, 0).getText());
		assertEquals("Азота диоксид", m.getReportCell(2, 1).getText());
		assertEquals("0330", m.getReportCell(3, 0).getText());
		assertEquals(0.25, m.getReportCell(3, 2).getValue());

		File jrpt = dir.resolve("r.jrpt").toFile();
		assertTrue(pane.saveAs(jrpt));
		ReportBook read = new ReportBook();
		read.open(jrpt);
		assertEquals("Сера диоксид", read.getReportModel(0).getReportCell(3, 1).getText());

		File odt = dir.resolve("r.odt").toFile();
		assertTrue(pane.saveAs(odt));
		try (ZipFile zip = new ZipFile(odt)) {
			String content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(content.contains("<office:text>"));
			assertTrue(content.contains(">Сера диоксид<"));
		}
	}
}
