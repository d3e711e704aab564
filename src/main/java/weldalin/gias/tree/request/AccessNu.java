/*
 * Enterprise in a user's access list: fixed id and name plus a mutable access flag.
 */
package weldalin.gias.tree.request;

/**
 * Предприятие в списке доступа пользователя.
 */
public class AccessNu {

	private final String id;

	private final String name;

	/**
	 * False until setAccess sets it.
	 */
	private boolean access;

	public AccessNu(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAccess() {
		return access;
	}

	public void setAccess(boolean access) {
		this.access = access;
	}
}
