/*
 * Task view for air emission permissions that also serves as a form descriptor the task shell can
 * list and open. createPanel decides between the union list panel and the plain list panel from
 * the current nature user code. setParams fills the years that have permissions, and isExistsForm
 * and showForm read them. While a form is shown modally, showForm puts a temporary taskParams
 * override in place, so getTaskParams and getMPXML see that form's region, year and nature user.
 * getMPXML turns the permission list for those params into XML in one of two formats.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.FormInfo;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionTask;
import weldalin.ecosafe.air.permission.reportXML.AbstractPermissionXML;
import weldalin.ecosafe.air.permission.reportXML.NalogPermissionXML;
import weldalin.ecosafe.air.permission.reportXML.RPNPermissionXML;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import reportXML.ReportXMLException;

public class PermissionTaskView extends AbstractTaskView implements FormInfo {
	private TaskParams taskParams;
	
	private int[] years;
	
	private TaskParams formParams;
	
	/**
	 * The icon is loaded from the same classpath folder that PermissionResources uses.
	 */
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/permission/resources/permission.png"));
	}

	protected Object createPanel() {
		try {
			// The null or empty checks come first and short-circuit, so isExistsChilds is only
			// queried for a real code; a nature user with children gets the union panel.
			if(getTaskParams().getNuCode() == null || "".equals(getTaskParams().getNuCode()) ||
				((PermissionController) getController()).getNatureUserController().isExistsChilds(getTaskParams().getNuCode())){
				return new PermissionUnionListPanel(this, PermissionTask.isClaim());				
			}
			return new PermissionListPanel(this, PermissionTask.isClaim());
		} catch (DaoException | WeldalinException | ServiceLocatorException e) {
			// On any of the three exceptions the error is shown and null is returned instead of a
			// panel.
			getTaskShell().showError(e);
		} 
		return null;
	}
	@Override
	public void setTaskShell(TaskShell taskShell) {
		super.setTaskShell(taskShell);
		// The check reads the static TaskParams.KIND_PROG, so registration as form 3 depends on
		// that global value and not on this view's own params.
		if(TaskParams.KIND_PROG == 2){
			taskShell.registerForm(3, this);
		}
	}
	@Override
	public TaskParams getTaskParams() {
		// The override exists only while showForm has a modal open; at other times the inherited
		// params are used.
		if (taskParams != null)
			return taskParams;
		return super.getTaskParams();
	}

	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#setTaskParams(weldalin.common.TaskParams)
	 */
	@Override
	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#canDelete()
	 */
	@Override
	public boolean canDelete() {
		return false;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#canInsert()
	 */
	@Override
	public boolean canInsert() {
		return true;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#delete(weldalin.common.TaskView, int, java.lang.String)
	 */
	@Override
	public boolean delete(TaskView taskView, int year, String reg) {
		// Deletion is always refused, which matches canDelete returning false.
		return false;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#getCode()
	 */
	@Override
	public long getCode() {
		return 2L;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#getFormTitle()
	 */
	@Override
	public String getFormTitle() {
		return "Разрешение на выброс в атм. воздух";
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#getNamegr()
	 */
	@Override
	public String getNamegr() {
		return "Номер и срок действия";
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#getYears()
	 */
	@Override
	public int[] getYears() {
		return years;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#isExistsForm(int)
	 */
	@Override
	public boolean isExistsForm(int year) {
		// Linear scan of the years loaded by setParams; with no params set, years is null and
		// every year reports no form.
		if(years != null){
			for(int y : years){
				if(y == year) return true;
			}
			return false;
		}else{
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#setParams(weldalin.common.TaskParams)
	 */
	@Override
	public void setParams(TaskParams params) {
		// formParams is kept for showForm, which takes its nature user code from it.
		formParams = params;
		if(params != null){
			try {
				// On DaoException the error is shown and years keeps whatever value it had before.
				years = ((PermissionController) getController()).getYears(params.getNuCode(), params.getRegionCodes(), true);
			} catch (DaoException e) {
				getTaskShell().showError(e);
			}					
		}else years = null;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#showForm(weldalin.common.TaskView, int, java.lang.String)
	 */
	@Override
	public boolean showForm(TaskView taskView, int year, String reg) {
		Object owner = taskView.getPanel();
		// Because canInsert returns true, this method never returns false here; a year with no
		// form still opens so one can be created.
		boolean exists = isExistsForm(year);
		if(!exists && !canInsert()){
			return false;
		}
		// This needs setParams to have been called with non-null params first, because formParams
		// is dereferenced here.
		taskParams = new TaskParams(reg, year, 0, formParams.getNuCode());
		taskView.getTaskShell().showModal(owner, this);
		// Clearing the override after showModal returns makes getTaskParams fall back to the
		// inherited params.
		taskParams = null;
		return true;
	}
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#showReestr(weldalin.common.TaskView, int, java.lang.String[])
	 */
	@Override
	public boolean showReestr(TaskView taskView, int year, String[] regs) {
		Object owner = taskView.getPanel();
		// The register view covers every given region with no nature user code, and it always
		// reports success.
		TaskParams newParams = new TaskParams(regs, true, year, 0, null);
		PermFormReestrPanel reestr = new PermFormReestrPanel(this, newParams, this);
		taskView.getTaskShell().showModal(owner, reestr);
		return true;
	}
	
	public String getMPXML(Map<String, String> param) {
		String block = param.get("BLOCK");
		String xml = "";
		String vers = param.get("VERSION");
		AbstractPermissionXML xmlf = null;
		// A VERSION of "0" selects the RPN format; any other value, including a missing key,
		// selects the Nalog format.
		if("0".equals(vers)){
			xmlf = new RPNPermissionXML();
		}else{
			xmlf = new NalogPermissionXML();
		}
		xmlf.setSuffics(param.get("SUFFICS"));
		// This reads the taskParams field directly, so it relies on the override that showForm
		// sets.
		TaskParams newParams = taskParams;
		try {
			NatureUser nu = getTaskShell().getNatureUserController().findNatureUser(taskParams.getNuCode());
			// If the nature user does not belong to the requested region, the first of its own
			// regions is used instead, keeping the year, period and code.
			if(!nu.getRegionCodes().contains(taskParams.getRegionCode())){
				newParams = new TaskParams(nu.getRegionCodes().get(0), newParams.getYear(), newParams.getPeriod(), newParams.getNuCode());
			}
			PermissionController controller = (PermissionController) getTaskController().getController();
			List<PermissionShort> permissionList = controller.getPermissionList(newParams);
			// An empty permission list yields an empty string and no XML is generated.
			if(permissionList.size() <= 0) return "";
			return xmlf.getPermissionXML(nu, permissionList);
		} catch (DaoException | ReportXMLException | WeldalinException e) {
			// Errors are printed, shown in the shell and reported as an empty string, so callers
			// cannot tell an error from having no permissions.
			e.printStackTrace();
			this.getTaskShell().showError(e.getMessage());
			return "";
		}
	}
}
