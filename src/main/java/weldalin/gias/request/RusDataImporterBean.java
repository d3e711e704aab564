package weldalin.gias.request;

import weldalin.gias.RusDataImporter;

import javax.ejb.Remote;
import javax.ejb.Stateful;

/**
 * Реализация интерфейса импорта данных по предприятиям из ГИАС
 * 
 */
@Remote(RusDataImporter.class)
@Stateful
public class RusDataImporterBean extends NuAllDataImporterBean implements RusDataImporter {

	/**
	 * Empty: this importer declares no controller names of its own.
	 */
	private String[] controllerNames = new String[] {};

	/**
	 * возвращает имена контроллеров
	 */
	protected String[] getControllerNames() {
		return controllerNames;
	}

}
