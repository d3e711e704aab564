package weldalin.common;

import jdbreport.model.ReportBook;

/**
 * Контроллер, печатающий отчеты по параметрам задачи.
 */
public interface ReportController {

	/** Отчет reportId в виде книги отчета */
	ReportBook printReport(Object reportId, TaskParams params) throws WeldalinException;

	/** Отчет reportId, сохраненный в формате format */
	byte[] printReport(Object reportId, TaskParams params, String format) throws WeldalinException;
}
