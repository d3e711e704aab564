package weldalin.ecosafe.air.permission;

import java.io.Serializable;
import java.util.Date;

/**
 * Запись об изменении разрешения (PRIZN, DATEIZM, PRIM таблицы PermissionChangeDAO): вид изменения,
 * дата и основание.
 */
public class PermissionChange implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Вид изменения; хранится порядковым номером, так что порядок констант менять нельзя.
	 */
	public enum ChangeKind {
		/**
		 * Constants are stored by ordinal, so new kinds go after Remove; inserting or reordering
		 * them would reread saved records as another kind.
		 */
		Change("Изменение"),
		Prolong("Продление"),
		Remove("Аннулирование");

		private final String caption;

		private ChangeKind(String caption) {
			this.caption = caption;
		}

		public String getCaption() {
			return caption;
		}

		/**
		 * Returns the caption, so lists and combo boxes show the Russian name rather than the
		 * constant name.
		 */
		@Override
		public String toString() {
			return caption;
		}
	}

	/**
	 * The fields are final, but the Date is held as given and can still be changed through
	 * getDate().
	 */
	private final ChangeKind kind;
	private final Date date;
	private final String authority;

	public PermissionChange(ChangeKind kind, Date date, String authority) {
		this.kind = kind;
		this.date = date;
		this.authority = authority;
	}

	public ChangeKind getKind() {
		return kind;
	}

	public Date getDate() {
		return date;
	}

	public String getAuthority() {
		return authority;
	}
}
