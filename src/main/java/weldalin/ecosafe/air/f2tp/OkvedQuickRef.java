package weldalin.ecosafe.air.f2tp;

import java.io.Serializable;

/**
 * Строка краткого справочника ОКВЭД для формы 2-ТП: код, наименование и раздел.
 */
public class OkvedQuickRef implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String name;
	private final String part;

	/**
	 * Immutable: all three fields are final and set only here; any of them may be null.
	 */
	public OkvedQuickRef(String code, String name, String part) {
		this.code = code;
		this.name = name;
		this.part = part;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPart() {
		return part;
	}
}
