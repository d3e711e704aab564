package weldalin.ecosafe.air.permission;

import weldalin.common.DataModification;
import weldalin.common.DirtyListener;
import weldalin.common.FilterSet;
import weldalin.common.Sign;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.NormSP;

import java.util.List;

/**
 * Permission - разрешение на выброс(сброс).
 * 
 * Версия разрешения, которая дополнительно хранит списки источников выброса
 * (@see EmissionSource) и нормативов ПДВ и ВСВ.
 * 
 * Для получения объекта используйте метод {@link PermissionController#getPermission(long, int) getPermission}
 * и так далее.
 */
public interface Permission2 extends PermissionShort, DataModification, Cloneable {
	
	/**
	 * Property names for the source, PDV and VSV lists, presumably used when firing change events
	 * or persisting the lists.
	 */
	public static final String PERM_SOURCES = "permission_sources";
	public static final String NORMS ="permission_pdv";
	public static final String VSVNORMS ="permission_vsv";
	


	/**
	 * Устанавливает информацию о создателе.
	 * 
	 * @param val
	 */
	public void setCreator(String val);

	/**
	 * Устанавливает время создания.
	 * 
	 * @param val
	 *            - время в миллисекундах
	 */
	public void setTimeCreation(long val);

	/**
	 * Устанавливает информацию об изменениях.
	 * 
	 * @param val
	 */
	public void setLastModidier(String val);

	/**
	 * Устанавливает время измения. Если следом вызвать setLastModidier(null),
	 * autoCreatedModification вернет false.
	 * 
	 * @param val
	 *            - время в милисекундах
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
	 * Устанавливает отметки. Массив устанавливается внутрь разрешения без
	 * изменений.
	 * 
	 * @param val
	 *            Sign[]
	 */
	public void setSigns(Sign[] val);

	
	/**
	 * @return the sourceList
	 */
	public abstract List<EmissionSource> getSourceList();

	/**
	 * @param sources
	 *            the sourceList to set
	 */
	public abstract void setSourceList(List<EmissionSource> sources);

	/**
	 * @return the normList
	 */
	public abstract List<NormSP> getNormList();

	/**
	 * @param normList
	 *            the normList to set
	 */
	public abstract void setNormList(List<NormSP> normList);

	/**
	 * @return the vsvNormList
	 */
	public abstract List<NormSP> getVsvNormList();

	/**
	 * @param vsvNormList
	 *            the vsvNormList to set
	 */
	public abstract void setVsvNormList(List<NormSP> vsvNormList);
	
	/**
	 * Unlike Permission, this version exposes no period, condition or description accessors.
	 */
	public List<Integer> getDangerList();
	
	/**
	 * The filter set and setFilter work together; setFilter takes no arguments, so it must derive
	 * the filter from the permission's current state.
	 */
	FilterSet getFilterSet();
	
	void setFilter();


}
