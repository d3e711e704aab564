/*
 * An empty subclass; all of its behaviour comes from BookTaskView.
 */
package weldalin.tasks;

import weldalin.jdbreport.books.BookTaskView;

public class BookReportTask extends BookTaskView {
}
