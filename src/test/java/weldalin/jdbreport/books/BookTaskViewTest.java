/*
 * Opens the book task through the test shell and stores a report under a "|"-separated folder
 * path, then walks the stored tree back through BookDAO, finding each level by name. removePath
 * only queues a removal, which is applied when the panel's canClose runs on the event thread. That
 * is why each removal is followed by canClose before the database is checked.
 */
package weldalin.jdbreport.books;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.jdbreport.books.request.BookDAO;

import java.util.Collection;

import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;

import org.junit.jupiter.api.Test;

/** The report books: a report put under a folder path is stored in the database and removed by its path. */
class BookTaskViewTest {

	/**
	 * Linear search of one tree level by name; returns null on no match, so a missing level makes
	 * the following getChilds call throw.
	 */
	private static BookItem child(Collection<BookItem> items, String name) {
		for (BookItem item : items)
			if (name.equals(item.getName()))
				return item;
		return null;
	}

	@Test
	void reportIsStoredUnderItsFolderPathAndRemovedByIt() throws Exception {
		TestShell.shell();
		BookTaskView view = (BookTaskView) TestShell.open("weldalin.ecosafe/" + BookTaskController.class.getName());
		assertEquals("weldalin.tasks.BookReportTask", view.getClass().getName());

		ReportBook report = new ReportBook();
		report.setReportCaption("Выбросы");
		JReportModel sheet = report.getReportModel(0);
		sheet.addColumns(2);
		sheet.addRows(1, -1);
		sheet.getReportCell(0, 0).setValue("Азота диоксид");
		sheet.getReportCell(0, 1).setValue(1.5);
		// The nanoTime suffix gives each run its own top folder, so leftovers from earlier runs
		// don't match the lookups by name.
		String folder = "Тест " + System.nanoTime();
		// "folder|2024" makes the folder with a child book "2024", and the report is stored
		// beneath it under its caption.
		view.setReportBook(folder + "|2024", report);

		BookDAO dao = new BookDAO();
		Book book = (Book) child(dao.getBookList(), folder);
		Book year = (Book) child(book.getChilds(), "2024");
		Report stored = (Report) child(year.getChilds(), "Выбросы");
		JReportModel read = dao.getReport(stored.getId()).getReportModel(0);
		assertEquals("Азота диоксид", read.getReportCell(0, 0).getText());
		assertEquals(1.5, ((Number) read.getReportCell(0, 1).getValue()).doubleValue());

		// a shown book deletes the paths when its tab closes
		view.removePath(folder + "|2024|Выбросы");
		assertTrue(TestShell.edt(() -> ((BookPanel) view.getPanel()).canClose()));
		year = (Book) child(((Book) child(dao.getBookList(), folder)).getChilds(), "2024");
		assertTrue(year.getChilds().isEmpty());
		// Removing the top path takes the emptied year book with it, so the folder drops out of
		// the book list.
		view.removePath(folder);
		assertTrue(TestShell.edt(() -> ((BookPanel) view.getPanel()).canClose()));
		assertFalse(dao.getBookList().stream().anyMatch(item -> folder.equals(item.getName())));
	}

	@Test
	void pathOfNoReportRemovesNothing() throws Exception {
		TestShell.shell();
		BookTaskView view = (BookTaskView) TestShell.open("weldalin.ecosafe/" + BookTaskController.class.getName());
		ReportBook report = new ReportBook();
		report.setReportCaption("Сбросы");
		String folder = "Тест " + System.nanoTime();
		view.setReportBook(folder + "|2024", report);

		// Neither an unknown report in a known book nor an unknown folder removes anything:
		// "Сбросы" remains the first child of 2024.
		view.removePath(folder + "|2024|Отходы");
		view.removePath("Нет такой папки " + System.nanoTime());
		assertTrue(TestShell.edt(() -> ((BookPanel) view.getPanel()).canClose()));
		BookDAO dao = new BookDAO();
		Book year = (Book) child(((Book) child(dao.getBookList(), folder)).getChilds(), "2024");
		assertEquals("Сбросы", year.getChilds().iterator().next().getName());
	}
}
