package weldalin.common.qualifiers;

import java.io.Serializable;
import java.util.Date;

/**
 * Методический документ.
 *
 */
public abstract class NormDoc implements Serializable {

	/**
	 * Methodical document record; each concrete subclass supplies all fields through the abstract
	 * accessors.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Возвращает код
	 * 
	 * @return код
	 */
	public abstract int getCode();

	/**
	 * Возвращает код вида
	 * 
	 * @return код вида
	 */
	public abstract int getKind();

	/**
	 * Возвращает дату приема
	 * 
	 * @return дата приема
	 */
	public abstract Date getDateb();

	/**
	 * Устанавливает дату приема
	 * 
	 * @param dateb
	 *            дата приема
	 */
	public abstract void setDateb(Date dateb);

	/**
	 * Возвращает дату пересмотра
	 * 
	 * @return дата пересмотра
	 */
	public abstract Date getDatee();

	/**
	 * Устанавливает дату пересмотра
	 * 
	 * @param datee
	 *            дата пересмотра
	 */
	public abstract void setDatee(Date datee);

	/**
	 * Возвращает название
	 * 
	 * @return название
	 */
	public abstract String getName();

	/**
	 * Устанавливает название
	 * 
	 * @param name
	 *            название
	 */
	public abstract void setName(String name);

	/**
	 * Возвращает номер
	 * 
	 * @return номер
	 */
	public abstract int getNumber();

	/**
	 * Устанавливает номер
	 * 
	 * @param number
	 *            номер
	 */
	public abstract void setNumber(int number);

	/**
	 * Возвращает автора
	 * 
	 * @return автора
	 */
	public abstract String getAuthor();

	/**
	 * Устанавливает автора
	 * 
	 * @param author
	 *            автор
	 */
	public abstract void setAuthor(String author);

	/**
	 * Возвращает адрес автора
	 * 
	 * @return адрес автора
	 */
	public abstract String getAuthorAddress();

	/**
	 * Устанавливает адрес автора
	 * 
	 * @param authorAddress
	 *            адрес автора
	 */
	public abstract void setAuthorAddress(String authorAddress);

	/**
	 * Возвращает место издания
	 * 
	 * @return место издания
	 */
	public abstract String getPublicCity();

	/**
	 * Устанавливает место издания
	 * 
	 * @param publicCity
	 *            место издания
	 */
	public abstract void setPublicCity(String publicCity);

	/**
	 * Возвращает год издания
	 * 
	 * @return год издания
	 */
	public abstract int getPublicYear();

	/**
	 * Устанавливает год издания
	 * 
	 * @param publicYear
	 *            год издания
	 */
	public abstract void setPublicYear(int publicYear);

	/**
	 * Возвращает функциональное предназначение методического документа
	 * 
	 * @return предназначение
	 */
	public abstract String getWarrant();

	/**
	 * Устанавливает функциональное предназначение методического документа
	 * 
	 * @param warrant
	 *            предназначение
	 */
	public abstract void setWarrant(String warrant);

	/**
	 * Возвращает идентификатор алгоритма(таска)
	 * 
	 * @return идентификатор алгоритма(таска)
	 */
	public abstract int getTaskKod();

	/**
	 * Устанавливает идентификатор алгоритма(таска)
	 * 
	 * @param taskKod
	 *            идентификатор алгоритма(таска)
	 */
	public abstract void setTaskKod(int taskKod);

	/**
	 * Возвращает короткое название
	 * 
	 * @return короткое название
	 */
	public abstract String getShortName();

	/**
	 * Устанавливает короткое название
	 * 
	 * @param shortName
	 *            короткое название
	 */
	public abstract void setShortName(String shortName);
}
