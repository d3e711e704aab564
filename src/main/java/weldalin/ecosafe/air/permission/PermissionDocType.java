/*
 * Immutable triple of numeric code, full name and short name that describes a kind of permission
 * document. Code 0 with empty names marks an unspecified type.
 */
package weldalin.ecosafe.air.permission;

import java.io.Serializable;

/**
 * Вид разрешительного документа (DOC_TYPE, DOC_NAME, DOC_SHORT справочника PermissionDocTypeDAO).
 */
public class PermissionDocType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final String name;
	private final String shortName;

	/**
	 * Вид документа не указан (код 0).
	 */
	public PermissionDocType() {
		this(0, "", "");
	}

	public PermissionDocType(int code, String name, String shortName) {
		this.code = code;
		this.name = name;
		this.shortName = shortName;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Swing combo boxes and lists render items through toString, so they show the full name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
