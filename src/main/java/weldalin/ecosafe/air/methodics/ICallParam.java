package weldalin.ecosafe.air.methodics;

/**
 * Интерфейс information object, необходимого для открытия окна методики.
 * Информация может быть передана из РВ "Нормативы выбросов" или "Контроль соблюдения..." 
 */
public interface ICallParam {

	/**
	 * Возвращает устаревший код НУ
	 */
	String getNuCode();
	
	/**
	 * Возвращает устаревший id методики
	 */
	long getId();
	
	int getMetCode();
	
	void setMetCode(int metCode);
	
	int getSource();
	
	String getNameSource();

	String getNameUser();

	String getNameCalc();

	String getInn();
	
	/**
	 * The listener may be a CallerListenerExt when the caller needs the method object back.
	 */
	CallerListener getListener();
	
	boolean isSelectable();
	
	// Метод возвращает значение, определяющее, вызывается методика из окна контроля или нет.
	// В зависимости от этого, разрешается или нет редактировать загружаемые в методику значения.
	// Если вызывается из окна "контроль", то редактирование загружаемых в методику значений запрещается.
	// Если вызывается из окна "нормативы выбросов", то редактирование загружаемых в методику значений разрешается.
	boolean isEditable();
	
	int getYear();

	void setYear(int year);

	String getRegion();

	void setRegion(String region);

	/**
	 * Identifies the emission unit by id, alongside the integer source code.
	 */
	long getEmissionUnitId();

	void setEmissionUnitId(long value);
}
