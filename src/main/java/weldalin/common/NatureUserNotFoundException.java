/*
 * Exception that keeps the nature user that was not found and builds its message from that user's
 * id and name.
 */
package weldalin.common;

/**
 * Природопользователь не найден в текущем списке.
 */
public class NatureUserNotFoundException extends WeldalinException {

	private static final long serialVersionUID = 1L;

	private final INatureUser natureUser;

	public NatureUserNotFoundException(INatureUser natureUser) {
		// A null user leaves only the fixed words in the message, so the constructor accepts null
		// without failing here.
		super("Предприятие " + (natureUser == null ? "" : natureUser.getId() + " " + natureUser.getName())
				+ " не найдено");
		this.natureUser = natureUser;
	}

	public INatureUser getNatureUser() {
		return natureUser;
	}
}
