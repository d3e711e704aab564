/*
 * Exporter type for all enterprise data, with its tooltip and title text.
 */
package weldalin.gias;

import weldalin.common.exchange.FileExporter;

public interface NuAllDataExporter extends FileExporter {
	public final static String toolTip = "Экспорт всех данных по предприятиям";
	public final static String title = "Данные предприятия";
}
