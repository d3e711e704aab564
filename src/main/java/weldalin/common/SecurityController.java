package weldalin.common;

import weldalin.gias.tree.request.Group;

import and.dbcomp.dao.DaoException;

import java.security.Principal;
import java.util.List;

/**
 * Контроллер безопасности: лицензия, пользователи, группы и их доступ к задачам и предприятиям.
 */
public interface SecurityController {

	/** Доступна ли задача (лицензия и права пользователя) */
	boolean allowed(TaskController controller);

	/** Доступна ли задача с данными параметрами (по лицензии) */
	boolean allowed(TaskController controller, TaskParams params) throws WeldalinException;

	/** Доступен ли объект (регион, предприятие) текущему пользователю */
	boolean valid(Class<?> controllerClass, Object key);

	/** Проверка права добавлять предприятия; при отсутствии права - исключение */
	void canAddNu() throws WeldalinException;

	boolean isReadOnly(String dll, int id);

	boolean isAuthorizationNeed();

	void login(String userName, String password) throws WeldalinException;

	Principal getPrincipal();

	boolean isAdmin();

	/**
	 * Overload for a given user rather than the current one from getPrincipal.
	 */
	boolean isAdmin(Principal user);

	boolean isAdminGroup();

	/**
	 * Overload for a given group rather than the current user's.
	 */
	boolean isAdminGroup(Group group);

	List<Principal> getUserList();

	List<Group> getGroupList();

	void addUser(Principal user) throws DaoException;

	void updateUser(Principal user) throws DaoException;

	void removeUser(Principal user) throws DaoException;

	void addGroup(Group group) throws DaoException;

	void updateGroup(Group group) throws DaoException;

	void removeGroup(Group group) throws DaoException;

	String getGroupNames(Principal user);

	String getUserNames(Group group);

	/**
	 * Codes of enterprises open to the named user, read and written as a whole list.
	 */
	List<String> getNuAccessList(String userName) throws WeldalinException;

	void setNuAccessList(String userName, List<String> codes) throws WeldalinException;

	/**
	 * Tasks chosen for a group, kept as a list of GiasTaskItem and saved as a whole.
	 */
	List<GiasTaskItem> getSelectedTaskList(Group group) throws DaoException;

	void setSelectedTaskList(Group group, List<GiasTaskItem> list) throws DaoException;

	/** Имя программы, что пишется в пакеты обмена (Application-Name) */
	String getApplicationName();

	/** Владелец лицензии, что пишется в пакеты обмена (Package-Owner) */
	String getVendor() throws WeldalinException;
}
