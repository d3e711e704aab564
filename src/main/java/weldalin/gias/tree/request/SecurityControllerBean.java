/*
 * Implements SecurityController on a licence level and a user level. The licence level scans
 * folders for .lic files on construction and on correctDate or corrCP, and keeps the file list and
 * a message. licData gates the allowed checks and the vendor, serial and activation calls. The
 * user level creates its DAOs on first use. login sets principal and logged; until then, the
 * admin, read-only and enterprise checks give the unrestricted answer. A task is open through
 * allowed(controller) only when the licence check and then userAllowed both pass.
 */
package weldalin.gias.tree.request;

import weldalin.common.GiasTaskItem;
import weldalin.common.ItemTaskController;
import weldalin.common.SecurityController;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.license3.GeneratorFactory;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Лицензия и права пользователей программы.
 * <p>
 * Лицензионный ключ ищется в файлах *.lic папки программы и папки ~/.weldalin. Ключ принимается
 * только с подписью, проверенной ключом поставщика; такого ключа в программе нет, поэтому ни один
 * файл не принимается: лицензия считается не найденной, и все задачи, требующие лицензии,
 * недоступны.
 */
public class SecurityControllerBean implements SecurityController {

	private static final Logger log = LoggerFactory.getLogger(SecurityControllerBean.class);

	/**
	 * Compared ignoring case with user names and group names alike.
	 */
	public static final String ADMIN = "АДМИНИСТРАТОР";

	private static final String LIC_SUFFIX = ".lic";

	/** Данные принятой лицензии (LicData и GiasLicData), null - лицензия не найдена */
	private Object licData;

	private List<LicInfo> licFiles;

	private String licMessage;

	private Principal principal;

	/**
	 * Set only by a successful login; while false, isAdmin and isAdminGroup return true,
	 * isReadOnly returns false, valid passes every key and canAddNu never throws.
	 */
	private boolean logged;

	/**
	 * Each DAO is created on first use by its getter, so constructing the bean creates none of
	 * them.
	 */
	private UserDAO userDAO;

	private GroupDAO groupDAO;

	private TaskAccessDAO taskAccessDAO;

	private NatureUserAccessDAO nuAccessDAO;

	public SecurityControllerBean() {
		loadLicense();
	}

	// ------------------------------------------------------------------ лицензия

	private static File getHomeDir() {
		return new File(System.getProperty("user.home"), ".weldalin");
	}

	/**
	 * Finds the licence files. None is accepted: a key is valid only with the vendor's signature,
	 * and this program carries no key to verify it, so the licence stays not found.
	 */
	private void loadLicense() {
		licData = null;
		licFiles = new ArrayList<LicInfo>();
		// The program folder comes first, or the working directory when TaskParams.APP_PATH is
		// null, then the home folder that importFile copies into.
		for (File dir : new File[] { new File(TaskParams.APP_PATH == null ? "." : TaskParams.APP_PATH), getHomeDir() }) {
			File[] files = dir.listFiles();
			// listFiles gives null for a folder that is missing or unreadable, and that folder is
			// skipped.
			if (files == null)
				continue;
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(LIC_SUFFIX))
					licFiles.add(new LicInfo(f));
			}
		}
		// The message tells an empty search apart from files that were found but not accepted;
		// getLicenseExceptData and the licence-gated calls report it.
		if (licFiles.isEmpty()) {
			licMessage = "Лицензионный ключ не найден";
		} else {
			licMessage = "Подпись лицензионного ключа не может быть проверена";
		}
		log.info(licMessage);
	}

	public boolean isNotFoundLic() {
		return licData == null;
	}

	public boolean isNotActivated() {
		return false;
	}

	public boolean needActivate() {
		return false;
	}

	public boolean existsActivate() {
		return licData != null;
	}

	/** Дней до окончания срока лицензии */
	public int getExpireDay() {
		return 0;
	}

	/** Перечитать лицензию (после смены даты) */
	public void correctDate() {
		loadLicense();
	}

	/** Перечитать лицензию (после обновления программы) */
	public void corrCP() {
		loadLicense();
	}

	public String getLicenseExceptData() {
		return licData == null ? licMessage : null;
	}

	public List<LicInfo> getLicListInfo() {
		return licFiles;
	}

	/** Данные компьютера для запроса ключа активации */
	public String getCompdata() throws WeldalinException {
		try {
			// Host name and OS name are joined by a dash, such as "pc1-Linux"; a failed host
			// lookup becomes WeldalinException.
			return InetAddress.getLocalHost().getHostName() + "-" + System.getProperty("os.name");
		} catch (IOException e) {
			throw new WeldalinException(e);
		}
	}

	public String getApplicationName() {
		return TaskParams.getKind();
	}

	public String getVendor() throws WeldalinException {
		if (licData == null)
			throw new UserException(licMessage);
		return licData.toString();
	}

	public String getLicSerial() throws WeldalinException {
		if (licData == null)
			throw new UserException(licMessage);
		return "";
	}

	public void activateKeys(GeneratorFactory factory) throws WeldalinException {
		if (licData == null)
			throw new UserException(licMessage);
	}

	/**
	 * Copies the licence file to ~/.weldalin, where the next start looks for it.
	 */
	public boolean importFile(File file) throws WeldalinException {
		try {
			File dir = getHomeDir();
			dir.mkdirs();
			// The copy keeps the file name and replaces any file of that name in the folder;
			// mkdirs ignores an existing folder. The licence state changes only at the next scan.
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			throw new WeldalinException(e.getMessage(), e);
		}
	}

	@Override
	public boolean allowed(TaskController controller, TaskParams params) throws WeldalinException {
		if (licData == null)
			return false;
		// A null controller needs only the licence; otherwise the controller decides from the
		// licence data and params.
		return controller == null || controller.checkAccess(licData, params);
	}

	@Override
	public boolean allowed(TaskController controller) {
		try {
			// Passes null params; a WeldalinException from the controller's check is logged at
			// debug level and counts as a denial.
			if (!allowed(controller, null))
				return false;
		} catch (WeldalinException e) {
			log.debug(e.getMessage());
			return false;
		}
		return userAllowed(controller);
	}

	/**
	 * A task of a dll is open to a user who is not in the admin group only when one of the user's
	 * groups lists it.
	 */
	private boolean userAllowed(TaskController controller) {
		// Controllers that are not ItemTaskController pass, and so does anyone before login or in
		// an admin group, without a task lookup.
		if (!(controller instanceof ItemTaskController) || isAdminGroup())
			return true;
		ItemTaskController item = (ItemTaskController) controller;
		return findTaskItem(item.getDll(), item.getId()) != null;
	}

	private GiasTaskItem findTaskItem(String dll, int id) {
		try {
			for (Group g : getUserGroups()) {
				for (GiasTaskItem item : getSelectedTaskList(g)) {
					// The task must be selected for one of the user's groups, matched by number
					// and by dll ignoring case; items without a dll never match, and the first
					// match wins.
					if (item.getNum() == id && item.getDll() != null && item.getDll().equalsIgnoreCase(dll))
						return item;
				}
			}
		} catch (DaoException e) {
			// A database error is logged and counts as no match, which denies the task in
			// userAllowed and makes it not read-only in isReadOnly.
			log.error(e.getMessage(), e);
		}
		return null;
	}

	// ------------------------------------------------------------------ пользователи

	private UserDAO getUserDAO() {
		if (userDAO == null)
			userDAO = new UserDAO();
		return userDAO;
	}

	private GroupDAO getGroupDAO() {
		if (groupDAO == null)
			groupDAO = new GroupDAO();
		return groupDAO;
	}

	private TaskAccessDAO getTaskAccessDAO() {
		if (taskAccessDAO == null)
			taskAccessDAO = new TaskAccessDAO();
		return taskAccessDAO;
	}

	private NatureUserAccessDAO getNuAccessDAO() {
		if (nuAccessDAO == null)
			nuAccessDAO = new NatureUserAccessDAO();
		return nuAccessDAO;
	}

	private List<Group> getUserGroups() throws DaoException {
		List<Group> result = new ArrayList<Group>();
		for (Group g : getGroupList()) {
			// getGroupList turns a read error into an empty list, so in that case the user has no
			// groups rather than an exception.
			if (g.isMember(getPrincipal()))
				result.add(g);
		}
		return result;
	}

	@Override
	public boolean isAuthorizationNeed() {
		return !getUserDAO().getPrincipalList().isEmpty();
	}

	@Override
	public void login(String userName, String password) throws WeldalinException {
		Principal p = null;
		// Names match ignoring case; with duplicates the last match wins, since the loop does not
		// stop early.
		for (Principal u : getUserDAO().getPrincipalList()) {
			if (u.getName().equalsIgnoreCase(userName))
				p = u;
		}
		if (p == null)
			throw new UserException("Пользователь " + userName + " не найден");
		String md5;
		String passw = ((User) p).getPassw();
		try {
			// A null password is hashed as an empty one, and an empty or missing stored hash is
			// replaced by the hash of the empty string, so such a user logs in with a blank
			// password.
			md5 = Utilities.printMD5(password == null ? "" : password);
			if (passw == null || passw.length() == 0)
				passw = Utilities.printMD5("");
		} catch (NoSuchAlgorithmException e) {
			throw new WeldalinException(e);
		}
		if (!passw.equalsIgnoreCase(md5))
			throw new UserException("Неверный пароль");
		// State changes only after every check passes, so a failed login keeps the previous
		// principal and logged flag.
		principal = p;
		logged = true;
	}

	/**
	 * The logged user; without authorization, the user of the operating system.
	 */
	@Override
	public Principal getPrincipal() {
		if (principal == null)
			principal = new User(System.getProperty("user.name"), null);
		return principal;
	}

	@Override
	public boolean isAdmin() {
		return !logged || isAdmin(getPrincipal());
	}

	@Override
	public boolean isAdmin(Principal user) {
		return user != null && ADMIN.equalsIgnoreCase(user.getName());
	}

	@Override
	public boolean isAdminGroup() {
		if (!logged)
			return true;
		try {
			for (Group g : getUserGroups()) {
				if (isAdminGroup(g))
					return true;
			}
		} catch (DaoException e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	@Override
	public boolean isAdminGroup(Group group) {
		return group != null && ADMIN.equalsIgnoreCase(group.getName());
	}

	@Override
	public boolean isReadOnly(String dll, int id) {
		if (!logged)
			return false;
		Principal p = getPrincipal();
		// Mode 1 makes every task read-only and is checked before the admin-group test, so it
		// holds even for an admin-group member.
		if (p instanceof User && ((User) p).getMode() == 1)
			return true;
		if (isAdminGroup())
			return false;
		GiasTaskItem item = findTaskItem(dll, id);
		// A task found in none of the user's groups is not read-only here; userAllowed refuses it
		// separately.
		return item != null && item.isReadOnly();
	}

	@Override
	public boolean valid(Class<?> controllerClass, Object key) {
		// Only keys for NatureUserController are checked; other classes and admin-group users
		// pass.
		if (!logged || controllerClass != NatureUserController.class || isAdminGroup())
			return true;
		Principal p = getPrincipal();
		// Principals that are not User, and users for whom isAllNuAccess is true, skip the code
		// list.
		if (!(p instanceof User) || ((User) p).isAllNuAccess())
			return true;
		try {
			List<String> codes = getNuAccessList(p.getName());
			// A String[] key passes only if every non-null code is in the list, so an empty array
			// passes; with codes ["A"], {"A", null} passes and {"A", "B"} fails.
			if (key instanceof String[]) {
				for (String code : (String[]) key) {
					if (code != null && !codes.contains(code))
						return false;
				}
				return true;
			}
			// Any other key is matched by its toString, and a null key passes; a failed read of
			// the list denies access.
			return key == null || codes.contains(key.toString());
		} catch (WeldalinException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	@Override
	public void canAddNu() throws WeldalinException {
		Principal p = getPrincipal();
		if (logged && p instanceof User && !((User) p).isCanAddNu())
			throw new UserException("Пользователю " + p.getName() + " не разрешено добавлять предприятия");
	}

	@Override
	public List<Principal> getUserList() {
		return new ArrayList<Principal>(getUserDAO().getPrincipalList());
	}

	/**
	 * The groups of table GROUPS; when it cannot be read, the error is logged and the list is
	 * empty.
	 */
	@Override
	public List<Group> getGroupList() {
		try {
			return getGroupDAO().getList();
		} catch (DaoException e) {
			log.error(e.getMessage(), e);
			return new ArrayList<Group>();
		}
	}

	@Override
	public void addUser(Principal user) throws DaoException {
		try {
			getUserDAO().insert(user);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void updateUser(Principal user) throws DaoException {
		try {
			getUserDAO().update(user);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void removeUser(Principal user) throws DaoException {
		try {
			getUserDAO().remove(user);
			// Each group that lists the user by name is saved without them; when the groups cannot
			// be read, the loop has nothing to do and only the user row is removed.
			for (Group g : getGroupList()) {
				if (g.isMember(user)) {
					g.removeMember(user);
					getGroupDAO().update(g);
				}
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void addGroup(Group group) throws DaoException {
		try {
			getGroupDAO().insert(group);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void updateGroup(Group group) throws DaoException {
		try {
			getGroupDAO().update(group);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void removeGroup(Group group) throws DaoException {
		try {
			getGroupDAO().remove(group);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public String getGroupNames(Principal user) {
		StringBuilder s = new StringBuilder();
		for (Group g : getGroupList()) {
			if (g.isMember(user)) {
				if (s.length() > 0)
					s.append(", ");
				s.append(g.getName());
			}
		}
		return s.toString();
	}

	@Override
	public String getUserNames(Group group) {
		StringBuilder s = new StringBuilder();
		Enumeration<? extends Principal> e = group.members();
		while (e.hasMoreElements()) {
			if (s.length() > 0)
				s.append(", ");
			s.append(e.nextElement().getName());
		}
		return s.toString();
	}

	@Override
	public List<String> getNuAccessList(String userName) throws WeldalinException {
		return getNuAccessDAO().getNuCodes(userName);
	}

	@Override
	public void setNuAccessList(String userName, List<String> codes) throws WeldalinException {
		getNuAccessDAO().setNuCodes(userName, codes);
	}

	@Override
	public List<GiasTaskItem> getSelectedTaskList(Group group) throws DaoException {
		try {
			return getTaskAccessDAO().getList(group);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void setSelectedTaskList(Group group, List<GiasTaskItem> list) throws DaoException {
		getTaskAccessDAO().setList(group, list);
	}
}
