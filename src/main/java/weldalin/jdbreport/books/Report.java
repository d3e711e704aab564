package weldalin.jdbreport.books;

/**
 * Отчет книги отчетов; содержимое отчета хранится в базе (см. BookDAO.getReport).
 */
public class Report extends BookItem {

	private static final long serialVersionUID = 1L;

	public Report(int id, String name) {
		// allowsChildren is false, so a report is always a leaf.
		super(id, name, false);
	}
}
