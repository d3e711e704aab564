package weldalin.ecosafe.air.permission;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.ServiceLocatorException;
import weldalin.common.Sign;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ExchangeController;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Класс контроллера для управления разрешениями на выброс(сброс)
 */
interface Permission2Controller extends ExchangeController {
	
	/**
	 * Возвращает разрешения из БД.
	 *
	 * @param nucode код НПВОС
	 * @param permNumbers номера разрешений
	 * @param active признак отбора
	 * @param dateBegin дата начала
	 * @param dateEnd дата окончания
	 * @return Список объектов PermissionShort
	 */
	List<PermissionShort> getPermissionShortList(String nucode, String[] permNumbers,
			boolean active, Date dateBegin, Date dateEnd) throws DaoException;

	/**
	 * То же, что и выше но в упрощенном варианте
	 * @param nucode
	 * @param permName
	 * @param action
	 * @param endData
	 * @return
	 * @throws DaoException
	 */
	List<PermissionShort> getPermissionShortList(String nucode, String[] permName,
			boolean action, Date endData) throws DaoException;

	/**
	 * Возвращает количество разрешений из БД по параметрам.
	 *
	 * @param params
	 * @return
	 * @throws DaoException
	 */
	int getPermissionCount(TaskParams params) throws DaoException;

	/**
	 * Получить список отказных разрешений
	 * @param CPP
	 * @param nuCodes
	 * @param withYear
	 * @return
	 * @throws DaoException
	 */
	List<PermissionShort> getPermissionsDenial(String CPP, String[] nuCodes,
			boolean withYear) throws DaoException;

	/**
	 * Возвращает список разрешений по параметрам.
	 * 
	 * @param params   
	 * @return список разрешений List\<PermissionShort\>
	 */
	List<PermissionShort> getPermissionList(TaskParams params)
	throws DaoException;

	/**
	 * Overloads differ only by optional date bounds; passing null dates is not defined by this
	 * interface.
	 */
	List<PermissionShort> getPermissionList(String CPP, String[] permName,
			boolean action, Date endData, Date creationData) throws DaoException;

	/**
	 * Same lookup without date bounds.
	 */
	List<PermissionShort> getPermissionList(String CPP, String[] permName,
			boolean action) throws DaoException;

	/**
	 * Возвращает коды нпвос.
	 * Список нпвос, заполненный для 2тп или имеющий разрешения
	 * (action = true или false соответственно).
	 */
	List<String> getPermissionNuCodes(String[] permName, boolean action)
	throws DaoException;

	/**
	 * Сохраняет разрешение (insert or update).
	 *
	 * @param permission
	 *            разрешение для сохранения
	 */
	void update(PermissionShort permission) throws WeldalinException;

	/**
	 * Удаляет разрешение.
	 *
	 * @param permNumbers удаляемое разрешение.
	 */
	void remove(PermissionShort permNumbers) throws DaoException;


	/**
	 * Возвращает объект управления НПВОС.
	 *
	 * @return The NatureUserController
	 */
	NatureUserController getNatureUserController()
	throws ServiceLocatorException;

	/**
	 * Возвращает объект упраления загрязнителями
	 *
	 * @return The PollutantController
	 */
	PollutantsController getPollutantsController()
	throws ServiceLocatorException;

	/**
	 * Возвращает объект управления для регионов;
	 *
	 * @return The RegionController
	 * @throws ServiceLocatorException
	 */
	RegionController getRegionController()
	throws ServiceLocatorException;

	/**
	 * Возвращает загрязнители для разрешения
	 */
	List<IPermissionPollutant> getPollutants(long id, int year)
	throws DaoException;
	
	/**
	 * Возвращает загрязнители разрешений по параметрам
	 */
	List<IPermissionPollutant> getPermissionPollutants(TaskParams params)
	throws DaoException;
	
	/**
	 * Возвращает загрязнители разрешений по параметрам за период
	 */
	List<IPermissionPollutant> getPermissionPollutants(TaskParams params, Date dateBegin, Date dateEnd)
	throws DaoException;

	/**
	 * Возвращает список разрешений по номеру и дате.
	 * 
	 * @param nuCode
	 *            - код нпвос
	 * @param permNumbers
	 *            - номер и часть номера
	 * @param fullPermNumber
	 *            - признак полного номера
	 * @param permDate
	 *            - дата начала
	 * @param permDateEnd
	 *            - дата окончания
	 * @return возвращает коллекцию найденных разрешений
	 * @throws DaoException
	 */
	List<PermissionShort> getPermissionsByDate(String nuCode, String[] permNumbers, boolean fullPermNumber,Date permDate, Date permDateEnd)
	throws DaoException;

	/**
	 * Возвращает изменения разрешения
	 */
	List<PermissionChange> getChanges(long id)	throws DaoException;
	
	/**
	 * Возвращает отметки по умолчанию
	 */
	Sign[] getDefaultSign() throws DaoException;
	
	/**
	 * Возвращает документ разрешения.
	 */
	Document getDocument(long id) throws DaoException;

	/**
	 * Возвращает контролирующий орган
	 */
	ControlOrgan getControlOrgan(String controllOrgan)
	throws DaoException;

	/**
	 * Возвращает список годов
	 */
	int[] getYears(String CPP, String[] permName,
			boolean flag) throws DaoException;

	/**
	 * Возвращает года существующих разрешений
	 */
	int[] getYears()throws DaoException;


	/**
	 * Возвращает список состояния заполнения форм, сгруппированной по НПВОС. Количество форм влияет на
	 * определение цвета для НПВОС в графическом интерфейсе, в зависимости от чего нужно применить тот или
	 * иной фильтр Если nuCodes = null, то выдается список для всех НПВОС Период - это полугодие
	 * 
	 * @param year
	 *            год
	 * @param nuCodes
	 *            - массив кодов НПВОС
	 * @param period
	 *            - полугодие
	 * @return массив FormData, содержит коды НПВОС и количество записей
	 * @throws DaoException
	 */
	List<FormData> getFormPresence(int year, String[] nuCodes, int period)
			throws DaoException;

	/**
	 * Возвращает следующий номер разрешения
	 */
	String getNextNumber(String nuCode, String prefix)	throws DaoException;

	/**
	 * Копирует разрешение
	 * 
	 * @param permission
	 *            разрешение для копирования
	 * @return возвращает копию объекта разрешения
	 * @throws DaoException
	 */
	PermissionShort copyPermission(PermissionShort permission)
	throws DaoException;
	
	/**
	 * @return the inventoryController
	 */
	public InventoryController getInventoryController();
	
	/**
	 * Возвращает разрешение по id
	 * 
	 * @param id
	 * @return
	 * @throws DaoException
	 */
	PermissionShort getPermission(long id)
	throws DaoException;

	/**
	 * Возвращает разрешение
	 * @param id
	 * @param year
	 * @return
	 * @throws DaoException
	 */
	PermissionShort getPermission(long id, int year)
	throws DaoException;

	/**
	 * Возвращает разрешение по определенному нпвос, номеру и дате.
	 * 
	 * @param nuCode
	 *            - код нпвос
	 * @param permNumber
	 *            - номер
	 * @param permDate
	 *            - дата разрешения
	 * @return
	 * @throws DaoException
	 */
	PermissionShort getPermission(String nuCode, String permNumber, Date permDate)
	throws DaoException;
	
}
