package weldalin.gias.request;

import weldalin.gias.RusDataExporter;

import javax.ejb.Remote;
import javax.ejb.Stateful;

/**
 * Реализация интерфейса экспорта данных по предприятиям из ГИАС
 * 
 */
@Remote(RusDataExporter.class)
@Stateful
public class RusDataExporterBean extends NuAllDataExporterBean implements RusDataExporter {
	
	/**
	 * Empty: this exporter declares no controller names of its own.
	 */
	private String[] controllerNames = new String[] {};

	/**
	 * возвращает имена контроллеров
	 */
	protected String[] getControllerNames() {
		return controllerNames;
	}

	/**
	 * признак поквартальной выгрузки для блоков 42, 44 и 55
	 */
	protected boolean byQuarter() {
		// Blocks 42, 44 and 55 are exported per quarter; all other blocks are not.
		if (getBlock() == 42 || getBlock() == 44
				|| getBlock() == 55)
			return true;
		return false;
	}
	
}
