package weldalin.firesafety;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.SubstanceController;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Интерфейс для работы с горючими материалами
 */

public interface FireMaterialController {
	
	/**
	 * Получить список горючих материалов
	 * @throws DaoException 
	 */
	public List<FireMaterial> getList(boolean eager) throws DaoException;
	
	/**
	 * Обновить объект в базе данных
	 * @param obj
	 * @throws DaoException 
	 */

	public void update (FireMaterial obj) throws DaoException;

	/**
	 * Вставить объект в базу данных
	 * @param obj
	 * @throws DaoException 
	 */
	
	public void insert (FireMaterial obj) throws DaoException;

	/**
	 * Удалить объект из базы данных
	 * @param obj
	 * @throws DaoException 
	 */

	public void delete (FireMaterial obj) throws DaoException;
	
	/**
	 * Получить контроллер для работы с веществами
	 * @throws ServiceLocatorException 
	 */

	public SubstanceController getSubstanceController() throws ServiceLocatorException;
}
