/*
 * Stateless remote bean that describes the data export task and supplies its sub-tasks from
 * ExportMenuDAO. The sub-task list and the security controller are both kept in static fields, so
 * once loaded, every bean instance in the JVM shares one copy.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.gias.tree.request.ExportMenuDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(GiasExportTaskController.class)
public class GiasExportTaskControllerBean extends AbstractTaskController implements GiasExportTaskController {
	private static List<TaskController> subTasks;
	private static SecurityController securityController;
	
	/**
	 * Looks the controller up by class name on first use. If the lookup fails, the error is
	 * printed and null is returned, so the next call tries again.
	 */
	public SecurityController getSecurityController() {
		if (securityController == null)
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		return securityController;
	}

	public int getKind() {
		return TaskParams.KIND_PROG;
	}
	
	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		if (subTasks == null) {
			ExportMenuDAO dao = new ExportMenuDAO();
			try {
				// If the DAO throws, subTasks stays null, this call returns null and the next call
				// queries again.
				subTasks = dao.getList(getKind(), 0);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return subTasks;
	}

	public String getDescr() {
		return "Выгрузка данных";
	}

	@Override
	public String getTaskName() {
		return "ExportTask";
	}

	@Override
	public String getTitle() {
		return "Выгрузка данных";
	}
}
