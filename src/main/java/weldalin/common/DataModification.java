package weldalin.common;

/**
 * Audit fields of an entity; times are epoch milliseconds.
 */
public interface DataModification {

	/**
	 * Логин создателя сущности  
	 */
	String getCreator();
	
	/**
	 * Время создания сущности (milliseconds)
	 */
	Long getTimeCreation();
	
	/**
	 * Логин пользователя, производившего последнее модификацию сущности 
	 */
	String getLastModifier();
	
	/**
	 * Время последней модификации сущности (milliseconds) 
	 */
	Long getTimeChange();
}
