/*
 * Writes jdbreport template XML to a temporary file, opens it as an AiTemplateBook, binds
 * variables and data sets, and checks the sheet that createReportBook fills. Poll is read through
 * getters and Source through public fields, and Source's polls list serves as a nested data set.
 * The round-trip test saves the template and the filled book as jrpt and ods, then reads them
 * back.
 */
package weldalin.jdbreport.design.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jdbreport.design.model.CellObject;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of filling a template that the printed forms rest on: rows repeated per data-set row,
 * groups, totals, the Dash property; the template and the filled report written and read back.
 */
class AiTemplateBookTest {

	@TempDir
	Path dir;

	/**
	 * Row object of the polls data set, exposing the getters that ${polls.name} and ${polls.mass}
	 * refer to.
	 */
	public static class Poll {
		private final String name;
		private final double mass;

		Poll(String name, double mass) {
			this.name = name;
			this.mass = mass;
		}

		public String getName() {
			return name;
		}

		public double getMass() {
			return mass;
		}
	}

	/**
	 * Group row with public fields and no getters; polls holds the rows that the nested row with
	 * dataset "sources.polls" repeats for each source.
	 */
	public static class Source {
		public int number;
		public List<Poll> polls;

		Source(int number, Poll... polls) {
			this.number = number;
			this.polls = Arrays.asList(polls);
		}
	}

	/**
	 * Four template rows: a title spanning three columns; a header; a detail row repeated per
	 * polls row, with a row number and a Dash mass cell; and a total row summing the masses. Two
	 * polls fill it to 2 + 2 + 1 = 5 rows.
	 */
	static final String TEMPLATE = """
			<?xml version="1.0" encoding="UTF-8"?>
			<jdbreport version="7" caption="Выбросы">
			  <styles><style id="num" format="0.00" border="true"/></styles>
			  <sheet name="Выбросы">
			    <columns><column width="40"/><column width="200"/><column width="80"/></columns>
			    <row><cell colspan="3">Выбросы ${nu.name} за ${_Период}</cell></row>
			    <row><cell>№</cell><cell>Вещество</cell><cell>Выброс</cell></row>
			    <row><cell><extProp><FunctionName>rownum</FunctionName></extProp></cell><cell>${polls.name}</cell>
			      <cell style="num">${polls.mass}<extProp><Dash>true</Dash></extProp></cell></row>
			    <row><cell colspan="2">Итого</cell><cell style="num">${polls.mass}<extProp><TotalFunction>sum</TotalFunction></extProp></cell></row>
			  </sheet>
			</jdbreport>
			""";

	private AiTemplateBook open(String xml) throws Exception {
		File file = dir.resolve("t.jdbr").toFile();
		Files.writeString(file.toPath(), xml, StandardCharsets.UTF_8);
		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(file);
		return tbook;
	}

	/**
	 * Gives the text as the sheet formats it, e.g. "1,25" for 1.25 under format 0.00, not the raw
	 * value.
	 */
	private static String text(JReportModel m, int row, int col) {
		return m.getCellText(m.getReportCell(row, col));
	}

	@Test
	void detailRowsRepeatPerDataSetRowWithNumberDashAndTotal() throws Exception {
		AiTemplateBook tbook = open(TEMPLATE);
		tbook.setVarValue("_Период", "2024 год");
		tbook.addReportDataSet(new ObjectDataSet("nu", new Object() {
			@SuppressWarnings("unused")
			public String getName() {
				return "ООО Ромашка";
			}
		}));
		tbook.addReportDataSet(new IterableDataSet("polls", List.of(new Poll("Азота диоксид", 1.25), new Poll("Сера диоксид", 0))));
		ReportBook book = tbook.createReportBook();

		JReportModel m = book.getReportModel(0);
		assertEquals(5, m.getRowCount());
		assertEquals("Выбросы ООО Ромашка за 2024 год", text(m, 0, 0));
		// getColSpan counts the columns beyond the first: colspan 3 gives 2, and column 2 becomes
		// a covered child cell.
		assertEquals(2, m.getReportCell(0, 0).getColSpan());
		assertTrue(m.getReportCell(0, 2).isChild());
		assertEquals("1", text(m, 2, 0));
		assertEquals("Азота диоксид", text(m, 2, 1));
		assertEquals(1.25, m.getReportCell(2, 2).getValue());
		assertEquals("1,25", text(m, 2, 2));
		assertEquals("2", text(m, 3, 0));
		// The zero mass of the second poll shows "-" through Dash, while the total is still 1.25 +
		// 0 = 1.25.
		assertEquals("-", m.getReportCell(3, 2).getValue());
		assertEquals(1.25, m.getReportCell(4, 2).getValue());
	}

	@Test
	void nestedRowsRepeatInsideEachGroupRow() throws Exception {
		AiTemplateBook tbook = open("""
				<jdbreport version="7">
				  <sheet name="Источники">
				    <row><cell>Источник ${sources.number}</cell></row>
				    <row dataset="sources.polls"><cell>${polls.name}</cell><cell>${polls.mass}</cell></row>
				  </sheet>
				</jdbreport>
				""");
		// Two sources give two group rows, followed by two and one nested rows: 1 + 2 + 1 + 1 = 5
		// rows.
		tbook.addReportDataSet("sources", List.of(new Source(1, new Poll("А", 1), new Poll("Б", 2)), new Source(2, new Poll("В", 3))));
		JReportModel m = tbook.createReportBook().getReportModel(0);

		assertEquals(5, m.getRowCount());
		assertEquals("Источник 1", text(m, 0, 0));
		assertEquals("Б", text(m, 2, 0));
		assertEquals("Источник 2", text(m, 3, 0));
		assertEquals(3.0, m.getReportCell(4, 1).getValue());
	}

	@Test
	void templateAndReportAreWrittenAndReadBack() throws Exception {
		AiTemplateBook tbook = open(TEMPLATE);
		File copy = dir.resolve("copy.jdbr").toFile();
		tbook.save(copy);
		AiTemplateBook again = new AiTemplateBook();
		again.open(copy);
		JReportModel t = again.getReportModel(0);
		// After save and reopen, the Dash and TotalFunction properties are kept in the cells, and
		// the placeholders stay as unfilled text.
		assertTrue(((AiTemplateCell) t.getReportCell(2, 2)).isDash());
		assertEquals(CellObject.TOTAL_SUM, ((AiTemplateCell) t.getReportCell(3, 2)).getTotalFunction());
		assertEquals("${polls.name}", t.getReportCell(2, 1).getValue());

		again.addReportDataSet(new IterableDataSet("polls", List.of(new Poll("Азота диоксид", 1.25), new Poll("Сера диоксид", 2))));
		ReportBook book = again.createReportBook();
		File jrpt = dir.resolve("r.jrpt").toFile();
		book.save(jrpt);
		ReportBook read = new ReportBook();
		read.open(jrpt);
		JReportModel m = read.getReportModel(0);
		assertEquals(5, m.getRowCount());
		assertEquals("Сера диоксид", text(m, 3, 1));
		// The total is 1.25 + 2 = 3.25; the "Итого" cell, two columns wide in the template, reads
		// back with a col span of 1, the count of extra columns.
		assertEquals(3.25, ((Number) m.getReportCell(4, 2).getValue()).doubleValue(), 1e-9);
		assertEquals(1, m.getReportCell(4, 0).getColSpan());

		File ods = dir.resolve("r.ods").toFile();
		book.save(ods);
		// An ods file is a zip whose first entry must be an uncompressed mimetype under
		// OpenDocument packaging; the text and numeric value are checked in content.xml.
		try (ZipFile zip = new ZipFile(ods)) {
			ZipEntry first = zip.entries().nextElement();
			assertEquals("mimetype", first.getName());
			assertEquals(ZipEntry.STORED, first.getMethod());
			String content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(content.contains(">Сера диоксид</text:p>"));
			assertTrue(content.contains("office:value=\"3.25\""));
		}
	}

	@Test
	void templateBeforeVersion7IsReadByTheOlderSheetReaderWithDash() throws Exception {
		AiTemplateBook tbook = open("""
				<jdbreport version="6">
				  <sheet name="Лист1">
				    <row><cell>${polls.mass}<extProp><Dash>true</Dash><NotRepeate>true</NotRepeate></extProp></cell></row>
				  </sheet>
				</jdbreport>
				""");
		// A version 6 template goes through the older sheet reader, which still reads Dash and
		// NotRepeate from extProp.
		AiTemplateCell cell = (AiTemplateCell) tbook.getReportModel(0).getReportCell(0, 0);
		assertTrue(cell.isDash());
		assertTrue(cell.isNotRepeate());

		tbook.addReportDataSet(new IterableDataSet("polls", List.of(new Poll("А", 2), new Poll("Б", 2), new Poll("В", 0))));
		JReportModel m = tbook.createReportBook().getReportModel(0);
		// The second 2.0 equals the value above and shows "-" through NotRepeate; the zero of the
		// third shows "-" through Dash.
		assertEquals(2.0, m.getReportCell(0, 0).getValue());
		assertEquals("-", m.getReportCell(1, 0).getValue());
		assertEquals("-", m.getReportCell(2, 0).getValue());
	}
}
