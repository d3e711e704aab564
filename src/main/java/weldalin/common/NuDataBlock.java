package weldalin.common;

import java.io.Serializable;

/**
 * Блок данных природопользователя (вид данных, наличие которых отмечается по предприятиям).
 */
public class NuDataBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;

	private final String name;

	public NuDataBlock(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only the name is shown, and there is no equals, so instances compare by identity.
	 */
	@Override
	public String toString() {
		return name;
	}
}
