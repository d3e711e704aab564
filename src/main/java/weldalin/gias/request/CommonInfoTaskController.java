/*
 * Stateless remote task "CommonInfoTask" with a constant title. Its order position depends on
 * TaskParams.KIND_PROG, and access to it depends on the licence's "applications" property. equals
 * and hashCode compare only the constant title, so any two instances of this class are equal.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class CommonInfoTaskController extends AbstractTaskController implements TaskController {
    private final String TITLE = "Текущая информация по объекту техногенного воздействия промышленного предприятия";
    
    public CommonInfoTaskController() {
    	// KIND_PROG 2 puts the task at position 3; any other value puts it at 45.
    	if (TaskParams.KIND_PROG == 2) {
    		setOrder(3f);
    	} else {
			setOrder(45f);
    	}
    }
    
	public String getDescr() {
		return TITLE;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}
	
	@Override
	public String getTaskName() {
		return "CommonInfoTask";
	}
	/**
	 * Проверяет возможность доступа задачи
	 * @param licData лицензия пользователя
	 * @param taskParams параметры конфигурационного файла
	 * @return true - если задача доступна
	 * @throws WeldalinException
	 */
	public boolean checkAccess(Object licData, TaskParams taskParams) throws WeldalinException {
		// The cast requires licData to be a LicData; any other type makes the cast throw
		// ClassCastException.
		String applications = ((LicData)licData).getProperty("applications");
		if (applications != null) {
			if ("all".equals(applications)) {
				return true;
			}
			// This is a substring test, so a value such as "2_prom,9_x" grants access; a missing
			// property denies it.
			if (applications.contains("1_ecolog") || applications.contains("2_prom") || applications.contains("3_fire")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// TITLE is a non-null constant, so the result is always 31 + TITLE.hashCode().
		result = prime * result + ((TITLE == null) ? 0 : TITLE.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommonInfoTaskController other = (CommonInfoTaskController) obj;
		if (TITLE == null) {
			if (other.TITLE != null)
				return false;
		} else if (!TITLE.equals(other.TITLE))
			return false;
		return true;
	}

}
