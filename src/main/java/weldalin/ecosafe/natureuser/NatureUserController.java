/*
 * Remote session-bean contract for the nature-user list, adding to NatureUserService and
 * TaskController. It covers lookups of users with and without attributes, tree and child queries,
 * import, classifier lookups, code changes and creation, registration numbers, data-existence
 * checks, and access-filter settings. It also hands out the sub-controllers for legends, geo
 * coordinates and related classifiers. Because it is @Remote, remote callers work on serialized
 * copies, so changing a returned object has no effect on the server until it is passed back
 * through a method such as insert.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.NuDataBlock;
import weldalin.common.OkatoController;
import weldalin.common.RegionsList;
import weldalin.common.TaskController;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.Importer;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Okved;
import weldalin.common.qualifiers.stories.OktmoStories;
import weldalin.common.view.ProgressListener;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.Remote;

/**
 * Интерфейс для сессионного бина операций с перечнем природопользователей
 */
@Remote
public interface NatureUserController extends NatureUserService, TaskController
{
	//Поиск природопользователя с аттрибутами
	public List<NatureUser> getFullNatureUserByAll(String[] nuCodes, boolean actual, NatureUser nu) throws WeldalinException;
	
	//Поиск природопользователя без аттрибутов
	public List<INatureUser> getINatureUserList(String[] nuCodes, boolean actual, String parentCode) throws WeldalinException;
	/**
	 * An overload of the three-argument form that adds a boolean inv flag.
	 */
	public List<INatureUser> getINatureUserList(String[] nuCodes, boolean actual, String parentCode, boolean inv) throws WeldalinException;
	
	/**
	 * getAllChildList returns INatureUser items and getAllNuChildList returns NatureUser items for
	 * the same arguments.
	 */
	public List<INatureUser> getAllChildList(String[] nuCodes, boolean actual, String parentCode) throws WeldalinException;
	public List<NatureUser> getAllNuChildList(String[] nuCodes, boolean actual, String parentCode) throws WeldalinException;
	
	public List<INatureUser> getINatureUserTopList(String[] nuCodes, boolean actual) throws WeldalinException;
	/**
	 * Unlike the neighbouring queries, this one takes the codes as a single String, not a String
	 * array.
	 */
	public List<INatureUser> getTreeNatureUserList(String nuCodes, String parentCode, boolean actual) throws WeldalinException;
	
	public List<NatureUser> findNatureUsers(NatureUser nu) throws WeldalinException;
	public String validate(NatureUser nu);
	
	//Импорт данных перечня природопользователей
	public void importData(Importer importer, ProgressListener progressListener) throws ImportException;
	/**
	 * Three import entry points: a whole importer run that reports to a ProgressListener, a single
	 * NatureUser with its ImportInfo, and a single INatureUser.
	 */
	public void importNatureUser(ImportInfo info, NatureUser nu) throws ImportException;
	public void importINatureUser(INatureUser iNU) throws ImportException;
	public String getOkvedCode(String code);
	public String getOk29Code(String code);
		
	/**
	 * The classifier lookups use different key types: Short for Okfs, Integer for Okopf, and
	 * String for Okved and Ok29.
	 */
	public Okfs getOkfs(Short okfsCode);
	public List<Okfs> getOkfsList();
	
	public Okopf getOkopf(Integer okopfCode);
	public List<Okopf> getOkopfList();
	
	public Okved getOkved(String okvedCode);
	public List<Okved> getOkvedList();
	
	public Ok29 getOk29(String okvedCode);
	public List<Ok29> getOk29List();
	
	/**
	 * These return sub-controllers for related classifiers from this same bean.
	 */
	public OkatoController getOkatoController();
	public OktmoStories getOktmoController();
	public Nu_KatController getNu_KatController();
	
	//создание перечня
	public void changeCode(String oldCode, String newCode) throws WeldalinException;
	public List<INatureUser> getOwnersPath(INatureUser iNu);
	public void insert(NatureUser nu) throws WeldalinException;
	public String getNewCode(String parentCode);
	public RegionsList getRegionsList(String regionPrefics) throws WeldalinException;
	public NuAttrItem getNuAttr() throws WeldalinException;
	public List<NuAttr> getAttributeList() throws WeldalinException;
	public void updateAttr(NuAttr nuAttr) throws WeldalinException;
	/**
	 * The type string selects which registration numbers are returned, and the result is an
	 * untyped Object array.
	 */
	public Object[] getRegNumbers(String nuCode, String type) throws DaoException;
	public void removeReg867Numbers(String nuCode) throws DaoException;
	public void removeReg545Numbers(String nuCode) throws DaoException;
	/**
	 * Both counts take the codes as one String argument.
	 */
	public int getCount(String nuCodes) throws WeldalinException;
	public int getLicCount(String nuCodes) throws WeldalinException;
	public String getDescription(String nuCode) throws DaoException;
	public void setDescription(String nuCode, String description)
		throws DaoException;
	
	//проверка перечня
	public List<NuDataBlock> getNuDataBlocks() throws DaoException;
	public void checkNuData(ProgressListener p) throws DaoException;
	public boolean existsNuData(String nuCode);
	/**
	 * An overload that restricts the check to one integer data type.
	 */
	public boolean existsNuData(String nuCode, int dataType);

	//Свойства
	public LegendController getLegendController();
	/**
	 * Gives access to the GeoDataController that stores GeoData coordinates by nuCode.
	 */
	public GeoDataController getCoordController();
	public void fillGeoData(List<INatureUser> list);
	
	//список конфигураций доступа
	public int getFilterLevel();
	/**
	 * Access configurations, mapped from a String key to a list of Strings, alongside the integer
	 * filter level.
	 */
	public HashMap< String, ArrayList<String>> getFilterSet();
	
	//получение основного собственника из перечня с учетом регистрации
	public String getMainOwnerNuCode(String nuCode);
	
	//получение признака локального перечня ОНВС по NatureUser
	public int getONVCategory(NatureUser nu);
	
	//получение признака локального перечня ОНВС по NuCode
	public int getONVCategory(String nuCode);
	
	/**
	 * Takes only a boolean flag and returns nothing.
	 */
	public void showHide(boolean b);
	
	/**
	 * Проверка наличия структуры перечня
	 * возвращает true если структуры перечня нет
	 */
   public boolean isNullNatureUserList();
}
