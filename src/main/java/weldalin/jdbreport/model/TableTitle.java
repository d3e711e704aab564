package weldalin.jdbreport.model;

import java.io.Serializable;

/**
 * Заголовок таблицы, текст которого зависит от страницы ("Таблица", "Продолжение таблицы",
 * "Окончание таблицы"); его задает {@link TableTitleRenderer}.
 */
public class TableTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * New titles start with the first-page text.
	 */
	private String value = "Таблица";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A null value prints as an empty string rather than "null".
	 */
	public String toString() {
		return value == null ? "" : value;
	}
}
