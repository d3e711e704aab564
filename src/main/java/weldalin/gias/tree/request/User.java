/*
 * Holds one program user: a fixed login name, a password string, a full name, an access mode and
 * two boolean access flags. As a java.security.Principal it reports the login as its name, and
 * toString gives the same login.
 */
package weldalin.gias.tree.request;

import java.security.Principal;

/**
 * Пользователь программы (таблица USERS): пароль хранится как MD5.
 */
public class User implements Principal {

	/** Режим доступа: 0 - редактирование данных, 1 - только чтение */
	private int mode;

	private final String name;

	private String passw;

	private String fullName;

	/**
	 * Starts as true, but both constructors overwrite it: the two-argument one passes true and the
	 * four-argument one passes the caller's value.
	 */
	private boolean allNuAccess = true;

	/**
	 * No constructor sets this flag, so it stays true unless setCanAddNu is called.
	 */
	private boolean canAddNu = true;

	public User(String name, String passw) {
		// A user made from just a name and password gets mode 0 and access to every entry.
		this(name, passw, 0, true);
	}

	public User(String name, String passw, int mode, boolean allNuAccess) {
		this.name = name;
		this.passw = passw;
		this.mode = mode;
		this.allNuAccess = allNuAccess;
	}

	public String getName() {
		return name;
	}

	public String getPassw() {
		return passw;
	}

	/**
	 * The value is stored exactly as given, with no hashing or checking here.
	 */
	public void setPassword(String passw) {
		this.passw = passw;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean isAllNuAccess() {
		return allNuAccess;
	}

	public void setAllNuAccess(boolean allNuAccess) {
		this.allNuAccess = allNuAccess;
	}

	public boolean isCanAddNu() {
		return canAddNu;
	}

	public void setCanAddNu(boolean canAddNu) {
		this.canAddNu = canAddNu;
	}

	@Override
	public String toString() {
		return name;
	}
}
