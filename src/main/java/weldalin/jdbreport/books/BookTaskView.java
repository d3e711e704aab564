package weldalin.jdbreport.books;

import weldalin.common.AbstractTaskView;
import weldalin.common.EcoResources;

import javax.swing.Icon;

import jdbreport.model.ReportBook;

/**
 * Представление задачи "Отчеты": книга отчетов, сохраненных в базе ({@link BookPanel}).
 */
public class BookTaskView extends AbstractTaskView {

	@Override
	protected Icon createIcon() {
		return EcoResources.getInstance().getIcon("open_book.png");
	}

	@Override
	protected Object createPanel() {
		return new BookPanel(this);
	}

	private BookPanel getBookPanel() {
		// The cast holds because createPanel only ever returns a BookPanel.
		return (BookPanel) getPanel();
	}

	/**
	 * Добавляет отчет в корень книги.
	 */
	public void setReportBook(ReportBook reportBook) {
		// Unlike the path form, no folder is created or searched. The report goes straight under
		// the root.
		getBookPanel().addReportBook(reportBook);
	}

	/**
	 * Добавляет (заменяет) отчет в папке path ("папка|подпапка"), создавая недостающие папки.
	 */
	public void setReportBook(String path, ReportBook reportBook) {
		getBookPanel().addReportBook(path, reportBook);
	}

	/**
	 * Удаляет узел по пути path ("папка|отчет").
	 */
	public void removePath(String path) {
		getBookPanel().removePath(path);
	}
}
