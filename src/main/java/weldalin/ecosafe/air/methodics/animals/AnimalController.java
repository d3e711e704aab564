package weldalin.ecosafe.air.methodics.animals;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Расчет выбросов от животноводческих комплексов и звероферм: расчеты и
 * справочник источников выделения с удельными выделениями ЗВ.
 */
public interface AnimalController extends IMethodicsDAO {

	/**
	 * Создает и сохраняет новый источник выделения заданного вида комплекса
	 * со списком веществ по умолчанию.
	 */
	EmissionSource createSource(FarmKind farmKind) throws DaoException;

	void deleteSource(EmissionSource source) throws DaoException;

	/**
	 * Stores edits to an existing source; Animals reads rates from the source's pollutant list at
	 * each calculation, so later calculations see them.
	 */
	void updateSource(EmissionSource source) throws DaoException;

	/** Источники выделения заданного вида комплекса. */
	List<EmissionSource> getSourcesList(FarmKind farmKind) throws DaoException;
}
