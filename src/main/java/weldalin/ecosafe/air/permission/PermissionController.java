package weldalin.ecosafe.air.permission;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.permission.dao.PermissionDocTypeDAO;

import and.dbcomp.dao.DaoException;

import java.util.Collection;
import java.util.List;

/**
 * Класс контроллера для управления разрешениями на выброс(сброс)
 */
public interface PermissionController extends Permission2Controller
{
	/**
	 * Keys distinguishing the description text from the condition text, matching
	 * getDefaultDescription and getDefaultCondition.
	 */
	int PERM_DESCRIPTION 	= 1;
	int PERM_CONDITION 		= 2;
	
	/**
	 * Получить данные по выбросу по параметрам
	 */
    public double getPermEmission(TaskParams params) throws DaoException;
	
	/**
	 * Возвращает описание по умолчанию
	 */
    public String getDefaultDescription()throws DaoException;
	
	/**
	 * Возвращает условие по умолчанию
	 */
    public String getDefaultCondition()throws DaoException;
		
	/**
	 * Возвращает ПДВ для разрешения
	 * 
	 * @param id
	 * @return
	 */
    public List<NormSP> getNormList(long id);
	
	/**
	 * Возвращает ПДВ но конкретный год
	 * 
	 * @param year - год
	 * @return
	 */
    public List<NormSP> getNormList(long id, int year);
	
	/** 
	 * Сохраняет ПДВ
	 */
	public void saveNormList(long idPerm, List<NormSP> normSPList);
	
	/**
	 * Возвращает ВСВ для разрешения
	 * 
	 * @param id
	 * @return
	 */
    public List<NormSP> getNormVsvList(long id);
	
	/**
	 * Возвращает ВСВ для разрешения на конкретный год
	 * 
	 * @param id
	 * @param year
	 * @return
	 */
    public List<NormSP> getNormVsvList(long id, int year);
	
	/** 
	 * Сохраняет ВСВ
	 */
	public void saveNormVsvList(long idPerm, List<NormSP> normSPList);
	
	/**
	 * Возвращает список источников выброса.
	 *  
	 * @param id
	 * @return
	 */
    public List<EmissionSource> getSourceList(long id);
	
	/** 
	 * Сохраняет список источников
	 */
	public void saveSourceList(long idPerm, List<EmissionSource> sourceList);
	
	/**
	 * Overloads taking PermissionShort let callers pass the object rather than its id.
	 */
	public List<EmissionSource> getSourceList(PermissionShort permission);
	
	/**
	 * Saving replaces the list for the given permission.
	 */
	public void saveSourceList(PermissionShort permission, List<EmissionSource> sourceList);
	
	/**
	 * Возвращает ПДВ из списка нормированных, суммируя источники и годы 
	 */
	public Collection<NormSP> getSumNormSPByYear(
			PermissionShort p)
			throws WeldalinException;
	
	/**
	 * Возвращает ВСВ из списка нормированных, суммируя источники и годы 
	 */
	public Collection<NormSP> getSumNormVsvByYear (
			PermissionShort p)
			throws WeldalinException;
	
	/**
	 * Возвращает список типов разрешений.
	 * 
	 * @return
	 * @throws DaoException
	 */
	public List<PermissionDocType> getPermissionDocTypeList()
			throws DaoException;
	
	/**
	 * Вернуть DAO с типами документов
	 * @return
	 */
	public PermissionDocTypeDAO getPermissionDocTypeDAO();
	
	
	/**
	 * Сохранение и обновление документа
	 */
	public void updateDoc(PermissionShort newPermission) throws DaoException;
	
}
