/*
 * Stateless remote task controller with a fixed title. It grants access only when the license data
 * lists all applications or contains one of three application codes.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class NatureUserListController extends AbstractTaskController implements TaskController {
	private final String TITLE = "Регистрационные данные, адреса, банковские реквизиты, текущая информация по объекту ОТВ, ОПО, ОНВ";
	
	public String getDescr() {
		return TITLE;
	}
	
	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "NatureUserListTask";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// data must be a LicData; any other type fails the cast with ClassCastException.
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName))
				return true;
			// These are plain substring tests, so "1_ecolog,5_x" passes because it contains
			// "1_ecolog". A missing property denies access.
			if (appName.contains("1_ecolog") || appName.contains("2_prom") || appName.contains("3_fire")) 
				return true;			
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		NatureUserListController other = (NatureUserListController) obj;
		if (TITLE == null) {
			if (other.TITLE != null)
				return false;
		} else if (!TITLE.equals(other.TITLE))
			return false;
		return true;
	}
}
