package weldalin.ecosafe.air.pdv;

import weldalin.common.ReportController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Service for PDV volumes and the data behind their reports; the REPORT_* constants are the report
 * identifiers.
 */
public interface TomPDVController extends ReportController {
	/**
	 * Вывод отчета "Таблица 2.3 - Программа производственного контроля соблюдения санитарно-гигиенических нормативов и требований, параметров источников выбросов"
	 */
	String REPORT_TABLE_2_3 = "table2_3";

	/**
	 * Вывод отчета "Таблица 3.1 - Сведения о показателях фонового загрязнения атмосферного воздуха"
	 */
	String REPORT_TABLE_3_1 = "table3_1";
	
	/**
	 * Вывод отчета "Таблица 3.5 - Перечень загрязняющих веществ и групп суммации, подлежащих лабораторным исследованиям по производственному контролю в атмосферном воздухе"
	 */
	String REPORT_TABLE_3_5 = "table3_5";

	/**
	 * Вывод отчета "Расчет выбросов для установления нормативов ПДВ/ВСВ"
	 */
	String REPORT_CALC_POLL_NORM = "calcPollNorm";

	/**
	 * Вывод отчета "Нормативы ПДВ/ВСВ по веществам и источникам"
	 */
	String REPORT_POLL_NORM = "pollNorm";

	
	/**
	 * Поиск тома ПДВ по коду услуги и номеру
	 * 
	 * @param hsCode код услуги
	 * @param num номер
	 * @return том ПДВ
	 * @throws DaoException
	 */
	TomPDV find(String hsCode, int num) throws DaoException;
	
	/**
	 * Список томов ПДВ на предприятии
	 * 
	 * @param hsCode код услуги
	 * @return список томов
	 * @throws DaoException
	 */
	List<TomPDV> getList(String hsCode) throws DaoException;
	
	/**
	 * Создание/обновление тома ПДВ
	 * 
	 * @param tom том для сохранения
	 * @throws DaoException 
	 */
	void update(TomPDV tom) throws DaoException;
	
	/**
	 * Удаление тома ПДВ
	 * 
	 * @param hsCode код услуги
	 * @param num номер тома
	 * @throws DaoException
	 */
	void delete(String hsCode, int num) throws DaoException;
	
	/**
	 * Выбор предприятия
	 * 
	 * @return контроллер
	 * @throws ServiceLocatorException
	 */
	NatureUserController getNatureUserController() throws ServiceLocatorException;
	
	/**
	 * Контроллер регионов
	 * 
	 * @return
	 * @throws ServiceLocatorException
	 */
	RegionController getRegionController() throws ServiceLocatorException;

	/**
	 * Контроллер инвентаризации
	 * 
	 * @return
	 * @throws ServiceLocatorException
	 */
	InventoryController getInventoryController() throws ServiceLocatorException;

	
	/*Методы получения данных для формирования отчета "Данные о максимальных концентрациях на СЗЗ и жилой зоне"*/
	/**
	 * Возвращает список веществ с данными по значениям максимальных концентраций.
	 * 
	 * @param nuCode код предприятия
	 * @param period период
	 * @return список веществ
	 */
	public List<MaxPollutant> getMaxPollutants(String nuCode, String period) throws DaoException;
	
	/**
	 * Получение списка с данными об источниках выбросов, обладающих значениями на СЗЗ и жилой зоне больше
	 * нормативных
	 * 
	 * @param nuCode код предприятия
	 * @param period период
	 * @return список с данными об источниках выбросов, по которым превышены значения на СЗЗ и жилой зоне
	 */
	public List<SourceGrContr> getGrContrSources(String nuCode, String period) throws DaoException;

	/**
	 * Возвращает список точек.
	 * 
	 * @param nuCode код предприятия
	 * @param period период
	 * @return список точек
	 */
	public List<PointGrContr> getGrContrPoints(String nuCode, String period) throws DaoException;
	
	/**
	 * Сохраняет список точек.
	 * 
	 * @param nuCode код предприятия
	 * @param period период
	 * @param records список точек
	 */
	public void setGrContrPoints(String nuCode, String period, List<PointGrContr> records) throws DaoException;
}
