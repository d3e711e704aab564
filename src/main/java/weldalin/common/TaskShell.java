/*
 * Contract for the shell that hosts task views. It keeps shared settings through typed getProperty
 * overloads and setProperty, along with the current year, period, region list and nature user, and
 * the task parameters built from them. It adds, finds, shows and removes views, either by object
 * or by position. It also reports errors, messages and progress, and opens help, module tasks and
 * forms. Because it extends the error handler, property change listener and progress listener
 * interfaces, a shell can be passed wherever one of those is expected. Listeners for region,
 * nature user and period changes register through matching add and remove pairs.
 */
package weldalin.common;

import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Оболочка, в которой открываются представления задач (см. ShellPanel): общие параметры
 * (регионы, период, природопользователь), окна, сообщения, справка и настройки.
 */
public interface TaskShell extends jdbreport.util.ErrorHandler, java.beans.PropertyChangeListener, weldalin.common.view.ProgressListener {

	Object getProperty(String key);

	/**
	 * Typed reads of the same settings as getProperty(String); the second argument gives the value
	 * to fall back on.
	 */
	int getProperty(String key, int deflt);

	char getProperty(String key, char deflt);

	boolean getProperty(String key, boolean deflt);

	String getProperty(String key, String deflt);

	double getProperty(String key, double deflt);

	void setProperty(String key, Object value);

	int getPerspective();

	Object getWindow();

	void showError(Component parent, Throwable e);

	void showError(Throwable e);

	void showError(String message);

	void showError(Component parent, String message);

	void showMessage(String message);

	void showMessage(Component parent, String message);

	/**
	 * The position overloads place a view at an index; getPosition gives that index for a view,
	 * and removeView(int) removes by it.
	 */
	TaskView addView(TaskView view);

	TaskView addView(TaskView view, int position);

	void showKL(TaskView view);

	void showModal(Object ow, TaskView view);

	void showModal(Object ow, TaskView view, boolean alwaysOnTop);

	void showModal(TaskView view);

	void removeView(TaskView view);

	void removeView(TaskView view, int position);

	Window getWindow(TaskView tv);

	void removeView(int i);

	int getPosition(TaskView view);

	int getYear();

	int getPeriod();

	RegionsList getRegionsList();

	void selectRegion(String regionCode) throws WeldalinException;

	boolean isListNu();

	void setListNu(boolean val);

	RegionController getRegionController();

	NatureUserController getNatureUserController();

	INatureUser getNatureUser();

	NatureUser getNatureUserExt();

	/**
	 * Three ways to set the current nature user: by object, by code, or by code together with a
	 * region code; each one may throw WeldalinException.
	 */
	void setNatureUser(INatureUser natureUser) throws WeldalinException;

	void setNatureUser(String nu) throws WeldalinException;

	void setNatureUser(String nu, String regCode) throws WeldalinException;

	/**
	 * Each listener kind has its own add and remove pair, taking the same listener type.
	 */
	void addRegionsSelectionListener(RegionsSelectionListener x);

	void removeRegionsSelectionListener(RegionsSelectionListener x);

	void addNatureUserListener(NatureUserListener x);

	void removeNatureUserListener(NatureUserListener x);

	void addPeriodListener(PeriodListener x);

	void removePeriodListener(PeriodListener x);

	TaskParams getTaskParams();

	TaskView createView(TaskController controller) throws WeldalinException;

	TaskView findView(TaskController controller) throws WeldalinException;

	TaskView findView(String title) throws WeldalinException;

	/**
	 * The help overloads take a topic and section, an index URL and section, a title and URL, or a
	 * URL with a flag for an external browser; the variants that start with a TaskShell parameter
	 * take the shell explicitly.
	 */
	void showHelp(String topic, String razdel);

	void showHelpN(String topic, String razdel);

	void showHelp(TaskShell shell, String topic, String razdel);

	void showHelp(URL indexUrl, String razdel);

	void showHelp(TaskShell shell, URL indexUrl, String razdel);

	void showHelp(String title, URL url);

	void showHelp(TaskShell shell, String title, URL url);

	void showHelp(URL url, boolean external);

	void showHelp(TaskShell shell, URL url, boolean external);

	void showHelp(URL url);

	String getBrowserName();

	void setBrowserName(String browserName);

	/**
	 * The browser name and the external-browser flag are kept as settings with their own setters.
	 */
	boolean isExternalBrowser();

	void setExternalBrowser(boolean b);

	String getUser();

	String getApplicationName();

	String getApplicationRegNo();

	String getApplicationVersion();

	boolean isEnabledNatureUser() throws WeldalinException;

	TreeNode createRootNode(TaskView taskView);

	TreeNode createRootNode(TaskView taskView, String selectDll, String selectDllNUmber);

	boolean showDllTask(String dll, TaskParams taskParams, int numFunc, String params, boolean modal);

	String showDllTask(String dll, String nameTable, boolean proekt, boolean fromApp, String strFiltr, String pos);

	String showSprPr(String nuCode, String pos);

	void sendMail();

	/**
	 * Declared again from PropertyChangeListener; it adds no new contract.
	 */
	void propertyChange(PropertyChangeEvent evt);

	String getVersionInfo();

	/**
	 * Reads version data from a module file, so it can fail with IOException.
	 */
	String getModuleVersion(File file) throws IOException;

	List<FormInfo> getFormInfoList(Object block);

	/**
	 * Forms are registered and listed per block object, and getFormInfoList returns the forms
	 * registered for that block.
	 */
	void registerForm(Object block, FormInfo form);

	boolean existsTaskNumber(String dll, int numFunc, String nuCode) throws WeldalinException;

	List<GeoData> getGeoData();

	String getLicenseExceptData();

	void initProgress(int delay);

	void closeProgress();

	void LogWrite(String mes, int param);

	void blockUI(Window w);

	void unBlockUI();

	String[] getConst(int constCode);

	void viewAsModal(Object owner, TaskView view);

}
