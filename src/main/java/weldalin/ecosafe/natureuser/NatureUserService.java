package weldalin.ecosafe.natureuser;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ExchangeController;

import java.util.List;

/**
 * сервис справочника предприятий или подразделений предприятий.
 */
public interface NatureUserService extends ExchangeController {

    /**
     * Поле адреса
     */
    public static final String ADDRESS_FILEDS = "addresses";//$NON-NLS-1$
    
    /**
     * Поле должностных лиц
     */
    public static final String OFFICIALS_FILEDS = "officials";//$NON-NLS-1$
    
    /**
     * Поле дополнительных атрибутов
     */
    public static final String ATTRIBUTE_FILEDS = "attribute";//$NON-NLS-1$
    
    /**
     * Поле геоданных
     */
    public static final String GEODATA_FILEDS = "geodata";//$NON-NLS-1$
    
    /**
     * Поле регистрационных данных
     */
    public static final String REG_FILEDS = "reg";//$NON-NLS-1$
    
    

    /**
     * Функция проверяет существует ли предприятие или подразделение
     * предприятия по коду идентификатора.
     * 
     * @param nuId
     *            уникальный код идентификатора предприятия или
     *            подразделения
     * @return true/false
     */
    public boolean existsNatureUser(String nuId);

    /**
     * Функция возвращает предприятия или подразделения предприятия по
     * коду идентификатора.
     * 
     * @param nuId
     *            уникальный код идентификатора предприятия или
     *            подразделения
     * 
     * @return предприятие или произвоцдственная площадка
     */
    public NatureUser findNatureUser(String nuId);

    /**
     * Функция возвращает объект (родитель+владелец) по коду
     * идентификатора.
     * 
     * @param nuId
     *            уникальный код идентификатора предприятия или
     *            подразделения
     * 
     * @return объект INatureUser.
     */
    public INatureUser findINatureUser(String nuId);
	/**
	 * Функция возвращает предприятия или подразделения предприятия из
	 * конфигурационного репозитария по коду идентификатора.
	 * 
	 * @param nuId
	 *            уникальный код идентификатора предприятия или
	 *            подразделения
	 * @return предприятие или произвоцдственная площадка из конф.
	 *         репозитария.
	 */
	public NatureUser findConfNatureUser(String nuId);

	/**
	 * Функция возвращает предприятия или подразделения предприятия. При этом
	 * если такого предприятия нет в базе, то форма вернет объект с
	 * предзаполненным полем идентификатора.
	 * 
	 * @param nuId
	 *            уникальный код идентификатора предприятия или
	 *            подразделения
	 * 
	 * @return предприятие или произвоцдственная площадка
	 *         {@link NatureUser}
	 */
    public NatureUser createNatureUser(String nuId);

    /**
     * Функция сохраняет данные о предприятии или произвоцдственной площадке.
     * 
     * @param natureUser
     *            предприятие или произвоцдственная площадка для
     *            сохранения данных в БД.
     * @throws WeldalinException
     */
    public void update(NatureUser natureUser) throws WeldalinException;

    /**
     * Функция сохраняет данные о связи предприятие-владелец.
     * @param owner
     *            связь предприятие-владелец для сохранения
     * 
     * @throws WeldalinException
     */
    public void updateINu(INatureUser owner) throws WeldalinException;

    /**
     * Функция удаляет данные о предприятии или произвоцдственной площадке.
     * 
     * @param nuId
     *            уникальный код идентификатор предприятия или
     *            произвоцдственной площадки для удаления данных в БД.
     * @throws WeldalinException
     */
    public void removeNatureUser(String nuId) throws WeldalinException;

    /**
     * Функция возвращает массив пар "родитель"+"владелец". Если родитель
     * не указан, то вернется null.
     * 
     * @param regionCodes
     *            массив кодов регионов. Null или 0-ой длины равносильно
     *            поиску по всем регионам
     * @param kind
     *            вид объекта предприятие или произвоцдственная площадка
     * @param onlyActive
     *            признак - только действующие
     * 
     * @return массив пар предприятие или произвоцдственная площадка
     *         {@link INatureUser}.
     * @throws WeldalinException
     */
    public List<INatureUser> getINatureUserList(String[] regionCodes,
	    String kind, boolean onlyActive) throws WeldalinException;

    /**
     * Функция возвращает массив пар "родитель"+"владелец".
     * 
     * @param regionCodes
     *            массив кодов регионов. Null или 0-ой длины равносильно
     *            поиску по всем регионам
     * @param onlyActive
     *            признак - только действующие
     * @param all
     *            признак - все.<br>
     *            Если all = true, тогда отдаются предприятие или
     *            произвоцдственная площадка с заполненными полями
     *            "нижестоящие организации"+"принадлежит" или "принадлежит"
     *            заполнен предврительно
     * 
     * @return массив пар предприятие или произвоцдственная площадка
     *         {@link INatureUser}.
     * @throws WeldalinException
     */
    public List<INatureUser> getINatureUserList(String[] regionCodes,
	    boolean onlyActive, boolean all) throws WeldalinException;

    /**
     * Функция возвращает список все предприятий или подразделений
     * предприятий.
     * 
     * @return список обект предприятие или производственная площадка
     *         {@link NatureUser}.
     * @throws WeldalinException
     */
    public List<NatureUser> getAllNatureUser() throws WeldalinException;
    /**
     * Returns every owner-parent pair without region or activity filtering.
     */
    public List<INatureUser> getAllINatureUser() throws WeldalinException;

    /**
     * Функция возвращает список все предприятий или подразделений
     * предприятий.
     * 
     * @return список обект предприятие или производственная площадка
     * @param regionCodes
     *            массив кодов регионов. Null или 0-ой длины равносильно
     *            поиску по всем регионам
     * @param onlyActive
     *            признак - только действующие
     * 
     * @throws WeldalinException
     */
    public List<NatureUser> getNatureUserByRegions(String[] regionCodes,
	    boolean onlyActive) throws WeldalinException;

    /**
     * Функция возвращает массив пар "родитель"+"владелец".
     * 
     * @param regionCodes
     *            массив кодов регионов. Null или 0-ой длины равносильно
     *            поиску по всем регионам
     * @param onlyActive
     *            признак - только действующие
     * @param expertAttr
     *            - шаблон фильтра
     * 
     * @return массив пар предприятие или произвоцдственная площадка
     *         {@link INatureUser}.
     * @throws WeldalinException
     */
    public List<INatureUser> getNatureUserByAll(String[] regionCodes,
	    boolean onlyActive, NatureUser expertAttr)
	    throws WeldalinException;
    /**
     * Same filtered search; childs controls whether subdivisions are included.
     */
    public List<INatureUser> getNatureUserByAll(String[] regionCodes,
    	    boolean onlyActive, NatureUser nu, boolean childs)
    	    throws WeldalinException;
    /**
     * Same filtered search; owners additionally controls whether owner links are included.
     */
    public List<INatureUser> getNatureUserByAll(String[] regionCodes,
    	    boolean onlyActive, NatureUser nu, boolean childs,boolean owners)
    	    throws WeldalinException;
    /**
     * Функция возвращает список все предприятий или подразделений
     * предприятий.
     * 
     * @return список обект предприятие или производственная площадка
     * @param regionCodes
     *            массив кодов регионов. Null или 0-ой длины равносильно
     *            поиску по всем регионам
     * @param onlyActive
     *            признак - только действующие
     * @param kind
     *            вид элемента
     * @throws WeldalinException
     */
    public List<NatureUser> getNatureUserList(String[] regionCodes,
	    boolean onlyActive, String kind)
	    throws WeldalinException;

    /**
     * Функция возвращает true - существуют подразделения с указанным
     * идентификатором владельца
     * 
     * @param nuId
     *            идентификатор владельца
     * @throws WeldalinException
     */
    public boolean isExistsChilds(String nuId) throws WeldalinException;

    /**
     * Функция возвращает коды регионов предприятия.
     * 
     * @param attrOwner
     *            владелец предприятия (по нему ищем регионы)
     * 
     * @return массив строковых кодов регионов предприятия.
     * @throws WeldalinException
     */
	public List<String> getRegionCodes(String attrOwner) throws WeldalinException;

	/**
	 * Sets the list of configuration entries to load.
	 */
	public void setLoadConf(List<String> loadConf);
	/**
	 * Returns the list of configuration entries set for loading.
	 */
	public List<String> getLoadConf();
}
