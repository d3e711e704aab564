package weldalin.ecosafe.air.permission;

import weldalin.common.DataModification;
import weldalin.common.DirtyListener;
import weldalin.common.Sign;

/**
 * Permission - разрешение на выброс(сброс).
 * 
 * Для получения объекта Permission используйте метод {@link PermissionController#getPermission(long, int) getPermission}
 * и так далее.
 * 
 * Смотрите также {@link PermissionController#updateDoc(PermissionShort) updateDoc}
 */
public interface Permission extends PermissionShort, DataModification, Cloneable {
	
	/**
	 * Период разрешения, с какого месяца начинает действовать разрешение
	 * @return период разрешения.
	 */
	int getStartPeriod();
	/**
	 * Период разрешения, каким месяцем заканчивается разрешение
	 * @return период разрешения.
	 */
	int getEndPeriod();
	/**
	 * Поквартальный период разрешения.
	 * @param quater номер квартала
	 * @return сумма в месяцах
	 */
	int getQuarter(int quater);
	
	/**
	 * Возвращает условия.
	 * 
	 */
	public String getCondition();
	
	/**
	 * Изменяет условия.
	 * 
	 * @param val
	 */
	public void setCondition(String val);
	
	/**
	 * Возвращает описание.
	 * 
	 * 
	 */
	public String getDescription();
	
	/**
	 * Изменяет описание.
	 * 
	 * @param val - описание
	 */
	public void setDescription(String val);
	
	/**
	 * Устанавливает информацию о создателе.
	 * 
	 * @param val
	 */
	public void setCreator(String val);
	
	/**
	 * Устанавливает время создания.
	 * 
	 * @param val - время в миллисекундах
	 */
	public void setTimeCreation(long val);
	
	/**
	 * Устанавливает информацию об изменениях.
	 * 
	 * @param val
	 */
	public void setLastModidier(String val);
	
	/**
	 * Устанавливает время измения. Если следом вызвать 
	 * setLastModidier(null), autoCreatedModification вернет false.
	 * 
	 * @param val - время в милисекундах
	 */
	public void setTimeChange(long val);
	
	/**
	 * Добавляет наблюдателя изменений в документе. 
	 * 
	 * @param dirtyListener
	 */
	public void addDirtyListener(DirtyListener dirtyListener);
	
	/**
	 * Удаляет заданного наблюдателя.
	 * 
	 * @param dirtyListener
	 */
	public void removeDirtyListener(DirtyListener dirtyListener);
	
	/**
	 * Возвращает отметки.
	 * 
	 * @return Sign[]
	 */
	public Sign[] getSigns();
	
	/**
	 * Устанавливает отметки. Массив устанавливается внутрь разрешения
	 * без изменений.
	 * 
	 * @param val Sign[]
	 */
	public void setSigns(Sign[] val);
	
	/**
	 * No setter is declared here; the year range is fixed by the implementation.
	 */
	int getMaxPdvYear();
}
