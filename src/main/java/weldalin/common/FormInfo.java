/*
 * Contract for a form handled by year and object name: identification, showing a form or registry,
 * deletion and insertion checks, available years and parameter setup.
 */
package weldalin.common;

public interface FormInfo {
	
	long getCode();//код формы
	
	String getFormTitle();//заголовок формы
	
	String getNamegr();
	
	boolean showForm(TaskView context,int nYear, String nameObject);
	
	boolean showReestr(TaskView context,int nYear, String[]nameObject);
	
	boolean canDelete();
	
	boolean delete(TaskView context,int nYear, String nameObject);
	
	int [] getYears();
	
	boolean isExistsForm(int nYear);
	
	boolean canInsert();
	
	void setParams(TaskParams params);
}
