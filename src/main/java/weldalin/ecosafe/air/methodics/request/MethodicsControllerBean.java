/*
 * Serves as the top task of the air emission methodics tree: it lists the tasks registered under
 * the methodics context, sorted through a SortedList, and takes part in nature user maintenance by
 * renaming or deleting that user's methodics headers through MethodicsHeaderDAO. Any failure there
 * is printed and rethrown as a WeldalinException with the cause's message appended. checkAccess
 * decides from the license data whether the methodics may be opened.
 */
package weldalin.ecosafe.air.methodics.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.ecosafe.air.methodics.MethodicsController;
import weldalin.ecosafe.air.methodics.dao.MethodicsHeaderDAO;
import weldalin.ecosafe.natureuser.NatureUserDependence;
import weldalin.license3.LicData;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@SuppressWarnings("serial")
@Stateless
@Remote(MethodicsController.class)
public class MethodicsControllerBean extends AbstractTaskController implements MethodicsController, NatureUserDependence {

	public MethodicsControllerBean() {
		super();
		setOrder(1.f);
	}

	public String getDescr() {
		return "Методики для расчета выбросов ЗВ в атмосферный воздух";
	}

    public String toString() {
        return getTitle();
    }

	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() {
		try {
			List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "Methodics.context");
			if (list == null) return null;
			List<TaskController> sortList = new SortedList();
			sortList.addAll(list);
			return sortList;
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getTaskName() {
		return "AirMethodicsTask";
	}

	@Override
	public String getTitle() {
		return "Расчет выбросов ЗВ на основании расчетных методов";
	}

	/**
	 * Renames the nature user code in every methodics header; any failure is reported as an
	 * WeldalinException carrying the cause message.
	 */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		MethodicsHeaderDAO headerDao = new MethodicsHeaderDAO();
		try {
			headerDao.changeNuCode(oldCode, newCode);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка изменения кода природопользователя в методиках.\n" + e.getMessage());
		}
	}

	/**
	 * Deletes the methodics stored for the given nature user code; errors are handled as in
	 * changeNuCode.
	 */
	public void deleteNatureUser(String oldCode) throws WeldalinException {
		MethodicsHeaderDAO headerDao = new MethodicsHeaderDAO();
		try {
			headerDao.deleteMethodics(oldCode);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка удаления природопользователя в методиках.\n" + e.getMessage());
		}
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData = (LicData) data;
    	// The applications property is matched by substring except for the exact value all, and
    	// the AirMethodics check comes before the methodics; check, so a value containing both is
    	// subject to the expiry test.
    	String appName = licData.getProperty("applications");
    	if (appName != null) {
    		if ("all".equals(appName)) {
    			return true;
    		} 
    		if (appName.contains("AirMethodics")) {
    			String d = licData.getProperty("AirMethodics.expire");
    			if (d != null && d.length() > 0) {
    				// The expiry is compared as epoch milliseconds: a value of 0 lies in the past
    				// and raises a UserException instead of returning false, while an empty or
    				// missing value means no expiry.
    				boolean result = Long.parseLong(d) > System.currentTimeMillis();
    				if (!result) {
    					throw new UserException("Срок действия лицензии закончился.");
    				}
    				return result;
    			}
    			return true;
    		}
    		if (appName.contains("methodics;")) {
    			return true;
    		}
    	}
		// A missing applications property, or one with none of the recognised entries, denies
		// access.
		return false;
	}

}
