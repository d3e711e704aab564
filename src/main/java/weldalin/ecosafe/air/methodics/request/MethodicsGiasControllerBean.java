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

/**
 * Stateless session bean exposed remotely as MethodicsController; also receives nature-user code
 * changes and deletions through NatureUserDependence.
 */
@Stateless
@Remote(value={MethodicsController.class})
public class MethodicsGiasControllerBean extends AbstractTaskController implements
		MethodicsController, NatureUserDependence {
	
	public MethodicsGiasControllerBean(){
		this.setOrder(1.0f);
	}

	/**
	 * Описание задачи
	 */
	public String getDescr() {
		return "Методики для расчета выбросов ЗВ в атмосферный воздух";
	}

	public String toString() {
		return this.getTitle();
	}
	
	/**
	 * Возвращает отсортированный перечень дочерних задач
	 */
	public List<TaskController> getSubTasks(){
		List<TaskController> childItems = null;
		try {
			// Child tasks are looked up under the Methodics context nested in the Air context.
			childItems = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context", "Methodics.context");
		
			if( childItems == null ) {
				// Returns null, not an empty list, when no children are registered or the lookup
				// fails, so callers must check for null.
				return null;
			}
		
			// Copies into a SortedList so the children come back ordered, which presumably follows
			// the order each task sets.
			List<TaskController> sortList = new SortedList<TaskController>();		
			sortList.addAll( childItems );
			return sortList;
		
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Возвращает ID таска для создания дочернего контекста
	 */
	public String getTaskName(){
		return "AirGiasMethodicsTask";
	}

	/**
	 * Возвращает название таска
	 */
	public String getTitle() {
		return "Расчет выбросов ЗВ на основании расчетных методов";
	}

	/**
	 * Смена кода природопользователя во всех методиках 
	 * @param oldCode - старый код
	 * @param newCode - новый код
	 * @throws WeldalinException - ошибки доступа к данным
	 */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		// A new DAO is created per call; any failure is rethrown as WeldalinException with the
		// original message appended.
		MethodicsHeaderDAO dao = new MethodicsHeaderDAO();
		try {
			dao.changeNuCode(oldCode, newCode);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка изменения кода природопользователя в методиках.\n" + e.getMessage());
		}
	}

	/**
	 * Удаление методик природопользователя
	 * @param oldCode - код природопользователя 
	 * @throws WeldalinException - ошибки доступа к данным
	 */
	public void deleteNatureUser(String oldCode) throws WeldalinException {
		MethodicsHeaderDAO dao = new MethodicsHeaderDAO();
		try {
			dao.deleteMethodics(oldCode);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WeldalinException("Ошибка удаления природопользователя в методиках.\n" + e.getMessage());
		}
	}

	// The data argument must be a LicData, or the cast throws ClassCastException. A missing
	// "applications" property denies access.
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData lic = (LicData)data;
		String value = lic.getProperty("applications");
		
		if(value != null) {
			// "all" grants access with no expiry check.
			if("all".equals(value)) {
				return true;
			}
			// A substring test, so any applications value that contains "AirMethodics" matches.
			if( value.contains("AirMethodics") ) {
				String expire = lic.getProperty("AirMethodics.expire");

				// Expiry is epoch milliseconds. An empty or absent value means no expiry, and a
				// non-numeric value throws NumberFormatException.
				if(expire != null && expire.length() > 0) {
					boolean result = Long.parseLong(expire) > System.currentTimeMillis();
					if(!result){
						// An expired licence throws instead of returning false, so the user is
						// shown the message.
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				}
				return true;
			}
			// Checked only when "AirMethodics" is absent, so a licence holding both still goes
			// through the expiry check.
			if( value.contains("methodics;") ){
				return true;
			}
		}
		return false;
	}	
}
