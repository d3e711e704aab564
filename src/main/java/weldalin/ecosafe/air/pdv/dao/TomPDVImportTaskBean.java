/*
 * Registers the PDV volume import as a stateless remote task, supplying its task name, title and
 * description. It hands the importer service back as the task's controller.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.pdv.TomPDVImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Stateless task entry for importing the PDV volume. The importer service is resolved on every
 * call.
 */
@Stateless
@Remote(TaskController.class)
public class TomPDVImportTaskBean extends AbstractTaskController {

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(TomPDVImporter.class.getName());
		} catch (ServiceLocatorException e) {
			// On a lookup failure the original exception is only printed, and the thrown
			// WeldalinException carries just the fixed message.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для импорта тома ПДВ");
		}
	}

	@Override
	public String getDescr() {
		return "Импорт тома ПДВ";
	}

	@Override
	public String getTaskName() {
		return "TomPDVImportTask";
	}

	@Override
	public String getTitle() {
		return "Проект нормативов ПДВ";
	}

}
