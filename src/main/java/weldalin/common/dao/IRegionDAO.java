package weldalin.common.dao;

import and.dbcomp.dao.DaoException;

/**
 * Интерфейс для работы со справочником регионов РФ
 *
 */
public interface IRegionDAO {

	/**
	 * Получение названия региона по его коду
	 * @param code код региона
	 * @return Название региона
	 * @throws DaoException
	 */
    public String getNameByCode(String code) throws DaoException;
}
