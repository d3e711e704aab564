package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Справочник ОКАТО.
 * 
 * 
 */
public abstract class Okato implements Serializable {

	/**
	 * OKATO classifier entry, with a level derived from the length of its truncated code.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Возвращает полный код
	 * 
	 * @return код
	 */
	public abstract String getCode();

	/**
	 * Возвращает код ОКТМО
	 * 
	 * @return код
	 */
	public abstract String getOKTMO();

	/**
	 * Возвращает имя
	 * 
	 * @return имя
	 */
	public abstract String getName();

	/**
	 * Возвращает код родителя
	 * 
	 * @return код родителя
	 */
	public abstract String getParentCode();

	/**
	 * Возвращает усеченный код
	 * 
	 * @return усеченный код
	 */
	public abstract String getTruncCode();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Uses String.valueOf so a null code prints as "null" instead of throwing.
		return new StringBuilder(String.valueOf(getCode())).append(" ").append(getName()).toString();
	}

	
	/**
	 * уровень
	 * @return
	 */
	public int getLevel(){
		switch (getTruncCode().length()) {
		case 2:
			return 0;
		case 5:
			return 1;
		case 8:
			return 2;
		case 11:
			return 3;
		// Any other length falls back to level 0, the same as the top level; a null truncated code
		// throws.
		default:
			return 0;
		}
	}
}
