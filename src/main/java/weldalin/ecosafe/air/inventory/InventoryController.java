package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.air.IPollutantAir;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportableController;
import weldalin.common.exchange.Importer;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.EquipmentController;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.FabricatingController;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.ProcessingController;
import weldalin.common.qualifiers.Subject;
import weldalin.common.qualifiers.SubjectController;
import weldalin.common.qualifiers.Workarea;
import weldalin.common.qualifiers.WorkareaController;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.common.view.FormData;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.dao.EmissionSourcesDAO;
import weldalin.ecosafe.air.inventory.dao.NuInvListDAO;
import weldalin.ecosafe.air.inventory.dao.PollutantEmissController;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Inventory operations for air emissions, combining the base inventory contract with export and
 * import so that one bean serves all three roles.
 */
public interface InventoryController extends BaseInventoryController, ExportableController, ImportableController{
    /**
     * Save mode codes; only the three values 0, 1 and 2 are defined here.
     */
    public static final int SAVE_CONCURRENT = 0;
    public static final int SAVE_FORCE = 1;
    public static final int SAVE_NOT_CONCURRENT = 2;
    /**
     * Period value meaning every period, kept negative so it cannot clash with a real period
     * number.
     */
    public static final int ALL_PERIODS = -2;
    
    /**
     * Looks up one inventory by year, period, object code and version.
     */
    public Inventory getInventory(int year, int period, String code, String version) throws DaoException;
    
    public Collection<Inventory> getInventoryList(int year, int period, String[] codes,  boolean withNorm) throws DaoException;
    
    /**
     * Same as the four-argument form, with a flag that also selects data for the PDV view.
     */
    public Collection<Inventory> getInventoryList(int year, int period, String[] codes,  boolean withNorm, boolean toPdv) throws DaoException;
    
    /**
     * Child inventories of one object, filtered by the given region codes.
     */
    public Collection<Inventory> getInventoryChildList(int year, int period, String code, String[] regCodes, boolean withNorm, boolean toPdv) throws DaoException;
        
    public Inventory getInventory(int year, int period, String code, String version, boolean withNorm) throws DaoException;
        
    /**
     * Shortcut for loading an inventory together with its norms.
     */
    public Inventory getInventoryWithNorm(int year, int period, String code, String version) throws DaoException; 
        
    /**
     * Checks presence only, without loading the inventory.
     */
    public boolean existsInventory(int year, int period, String code, String version) throws DaoException;
    
    public List<Workshop> getWorkshopList(String codeObr);
    
    public List<Workarea> getWorkareaList(String codeObr);
                                  
    /**
     * Distinct inventory keys for a period and version across the given region codes.
     */
    public List<InventoryKey> getDistinctRegList(int period, String version, String[] regCodes, boolean withNorm) throws DaoException;
    
    /**
     * Builds the packages used for export from the task parameters.
     */
    public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException;

    public List<PollutantES> getPollutantESWithNorm(int period, int year, String objCode, int groupParam) throws DaoException;

    /**
     * Emission list for one unit of an object; the unit id is a long, unlike source ids, which are
     * ints.
     */
    public List<IPollutantAir> getPollutantEmissList(String codeObr, int type, long idUnit) throws DaoException;
    
    public List<EmissionUnit> getEmissionUnitsList(int period, int year, String codeObr, int groupParam) throws DaoException;
    
    /**
     * Emission units of one source within a loaded inventory.
     */
    public List<EmissionUnit> getEmissionUnitsList(Inventory inv, EmissionSource emiss) throws DaoException;
    
    public List<Processing> getProcessingList();
    
    public List<Fabricating> getFabricatingList();
    
    public List<Subject> getSubjectList(String codeObr);
    
    public List<Equipment> getEquipmentList(String codeObr);
    
    /**
     * Sub-controllers are looked up through the service locator, so each getter can fail with
     * ServiceLocatorException.
     */
    public EquipmentController getEquipmentController() throws ServiceLocatorException;
    
    public SubjectController getSubjectController() throws ServiceLocatorException;
    
    public FabricatingController getFabricatingController()  throws ServiceLocatorException;
    
    public ProcessingController getProcessingController()  throws ServiceLocatorException;
    
    public String getMethodicsName(CalcKind calcKind, int id);
    
    /**
     * Stores a methodics name under an id; getMethodicsName reads it back by calc kind and id.
     */
    public void addMethodicsName(int id, String name) throws DaoException;
    
    public List<CleaningEquipment> getCleaningEquipmentList();
    
    public List<GasCleaning> getGasCleaningList(int period, int year, String objCode, int groupParam);
    
    public List<GasCleaning> getUnitGasCleaningList(String codeObr, long idUnit);
    
    public MonitController getMonitController()  throws ServiceLocatorException;
    
    public RegionsList getRegionsList(String codeObr) throws WeldalinException;
    
    public List<EmissionSourceRegion> getSourceRegions(String objCode, int period) throws DaoException;
    
    /**
     * Replaces the stored source regions of an object for one period.
     */
    public void setSourceRegions(String objCode, int period, List<EmissionSourceRegion> sourceRegions) throws DaoException;
    
    /**
     * Years with data for a PDV id and a set of objects; the flag narrows the result to registered
     * data.
     */
    public int[] getYears(String idPdv, String[] idsObr, boolean regi) throws DaoException;
    
    public int[] getYears() throws DaoException;
    
    /**
     * Returns an int without a checked exception, unlike setYearPdv, which can throw
     * WeldalinException.
     */
    public int getYearPdv(String idPdv);
    
    public void setYearPdv(String idPdv, int year) throws WeldalinException;
    
    public void deleteEquipment(String idPdv, int id) throws DaoException;
    
    public List<WorkMode> getWorkModes(String codeObr, long idUnit, int idSrc) throws DaoException;
    
    /**
     * Imports data while reporting to the progress listener; failures are thrown as
     * ImportException.
     */
    public void importData(Importer importer, ProgressListener progress) throws ImportException;
    
    public TransportsData getTransportsData(int year, String objCode, String srcCode) throws DaoException;
    
    /**
     * Inventory used for SP norms of one source code.
     */
    public Inventory getInventoryForSP(int year, int period, String objCode, String srcCode) throws DaoException;

    // для проверки наличия нормативов сп по годам
    public boolean normSPExists(String code, int year) throws DaoException;

    public Inventory getInventoryPerspective(int year,int period, String objectCode, String srcCode) throws DaoException;
    
    /**
     * Perspective inventory built against an existing base inventory.
     */
    public Inventory getInventoryPerspective(int year,int period, String objectCode, String srcCode, Inventory baseInv) throws DaoException;
        
    public List<FormData> getFormPresence(int year,String[] objCodes, int period) throws DaoException;
    
    public List<NormSP4> getNormSP4List(String codeObr, String idSrc) throws DaoException;

    /**
     * Each setter below saves the whole list for the object and source, paired with the getter
     * above it.
     */
    public void setNormSP4List(String codeObr, String idSrc, List<NormSP4> normList) throws DaoException;
    
    public List<NormSP> getNormSPList(String codeObr, String idSrc) throws DaoException;

    public void setNormSPList(String codeObr, String idSrc, List<NormSP> normList) throws DaoException;

    public List<NormSP> getNormVsvList(String codeObr, String idSrc) throws DaoException;
    
    public void setNormVsvList(String codeObr, String idSrc, List<NormSP> normList) throws DaoException;
    
    /**
     *  возвращает нормативы СП, при условии их наличия в разные годы, начиная с переданного
     */
    public Collection<NormSP> getSumNormSPByYear(String objCode, String srcCode, int period, int year) 
        throws WeldalinException;

    /**
     *  возвращает нормативы СП, при условии их наличия в разные годы, начиная с переданного
     */
    public Collection<NormSP> getSumNormSPByYear(String codeObr,
                                                 String srcCode,
                                                 int period,
                                                 int toPdvYear,
                                                 int productsTypeId) 
        throws WeldalinException;

    /**
     *  возвращает нормативы ВСВ, при условии их наличия в разные годы, начиная с переданного
     */
    public Collection<NormSP> getSumNormVsvByYear(String objCode, String srcCode, int period, int year)
        throws WeldalinException;

    /**
     *  возвращает нормативы ВСВ, при условии их наличия в разные годы, начиная с переданного
     */
    public Collection<NormSP> getSumNormVsvByYear(String codeObr, String srcCode, int period, int toPdvYear,
            int productsTypeId) throws WeldalinException;

    /**
     *  возвращает нормативы СП-4, при условии их наличия в разные годы, начиная с переданного
     */
    public Collection<NormSP> getSumNormSP4ByYear(String objCode,
                                                  String srcCode,
                                                  int period,
                                                  int year) 
        throws WeldalinException;

    /**
     *  возвращает нормативы СП-4, при условии их наличия в разные годы, начиная с переданного
     */
    public Collection<NormSP> getSumNormSP4ByYear(String codeObr,
                                                  String srcCode,
                                                  int period,
                                                  int toPdvYear,
                                                  int productsTypeId) 
        throws WeldalinException;

    /**
     * Emission factors per object; they are saved together with their sources in
     * setFactorEmissList.
     */
    public List<FactorEmiss> getFactorEmissList(String codeObr) throws DaoException;
    
    /**
     * Saves factors and their sources in one call so the two lists stay consistent.
     */
    public void setFactorEmissList(String codeObr,List<FactorEmiss> factors, List<FactorEmissSource> sources) throws DaoException;
    
    public List<FactorEmissSource> getFactorEmissSourceList(String codeObr) throws DaoException;
           
    public WorkshopController getWorkshopController() throws ServiceLocatorException;

    public WorkareaController getWorkareaController() throws ServiceLocatorException;

    /**
     * The region is returned as a string code.
     */
    public String getEmissionSourceRegion(String objCode, int period, int toPdvYear) throws DaoException;

    public List<PollutantES> getPollutantESList(int period, int srcId, String codeObr, int groupParam) throws DaoException;

    public Collection<PollutantES> getPollutantDistinct(int year, int period, String objCode, String srcCode)
        throws DaoException;

    // вернуть список операций улавливания
    public List<Reclamation> getReclamationList(int code, int year, String srcParent, String srcCode) throws DaoException;
    
    // вернуть источники без нормативов
    public List<EmissionSource> getNotNormSources(String objCode, String srcCode) throws DaoException;
    
    // сохранить источники без нормативов
    public void setNotNormSources(String objCode, String srcCode, List<EmissionSource> notNorms)
        throws DaoException;

    // вернуть загрязняющие вещества, выбросы которых не даны в нормативах
    public List<NotNormPoll> getNotNormPollutants(String objCode, String srcCode) throws DaoException;

    // вернуть загрязняющие вещества 2, выбросы которых не даны в нормативах
    public List<NotNormPoll> getNotNorm2Pollutants(String objCode, String srcCode) throws DaoException;

    // сохранить загрязняющие вещества, выбросы которых не даны в нормативах
    public void setNotNormPollutants(String objCode, String srcCode, List<NotNormPoll> polls)
        throws DaoException;

    // сохранить загрязняющие вещества 2, выбросы которых не даны в нормативах
    public void setNotNorm2Pollutants(String objCode, String srcCode, List<NotNormPoll> polls)
        throws DaoException;

    // Вернуть данные инвентаризации не входящие в нормативы
    public List<NotNormData> getNotNormDataList(String objCode, String srcCode) throws DaoException;
    
    // Вернуть данные инвентаризации 2 не входящие в нормативы 
    public List<NotNormData> getNotNorm2DataList(String objCode, String srcCode) throws DaoException;
    
    /**
     * Controller for the nature user (organization) data.
     */
    public NatureUserController getNatureUserController() throws ServiceLocatorException;

    // Вернуть загрязняющие вещества согласно нормативам по параметрам 
    public List<PollutantNorm> getNormPolls(String objCode, int period, String srcCode) throws DaoException;
    
    // Вернуть список распределений 
    public List<Arrangement> getArrangements(String objCode, String srcCode) throws DaoException;
    
    // Обновить список распределений в БД
    public void update(String objCode, List<Arrangement> arrangements) throws DaoException;

    /**
     * Return Object with key perspective source data (perspective year and period data).
     * @param objCode - object code
     * @param year - year of source data
     * @return PerspectiveSource with key perspective source data (perspective year and period data).
     * @throws DaoException
     */
    public PerspectiveSource getPerspectiveSource(String objCode, int year) throws DaoException;

    /**
     * Get emission modes.
     * @param objCode - object code.
     * @param year - year of perspective.
     * @param productionId - id of production line.
     * @param type - type of methodics.
     * @return List of EmissionMode.
     * @throws DaoException
     */
    public List<EmissionMode> getEmissionModes(String objCode, int year, int productionId, int type)
        throws DaoException;

    /**
     * Get passport gou by its id.
     * @param passportId - passport id.
     * @return PassportGou
     * @throws DaoException
     */
    public PassportGou getPassportGou(long passportId) throws DaoException;

    /**
     * Update passport gou.
     * @param passport - passport to be updated
     * @throws DaoException
     */
    public void updatePassportGou(PassportGou passport) throws DaoException;

    /**
     * Get workshop modes.
     * @param params - task parameters.
     * @return List of WorkshopMode.
     * @throws DaoException
     */
    public List<WorkshopMode> getWorkshopModes(TaskParams params) throws DaoException;

    /**
     * Save list of workshop modes.
     * @param params - task parameters.
     * @param workshopModes - list of workshop modes
     * @throws DaoException
     */
    public void setWorkshopModes(TaskParams params, List<WorkshopMode> workshopModes) throws DaoException;

    /**
     * Direct DAO access, bypassing the controller methods.
     */
    public NuInvListDAO getNuInvListDAO();
    
    /**
     * Only creates the select controller; loadNuData fills it.
     */
    public SelectController loadSelectController(int period, int year, String objCode, String srcCode);
    
    /**
     * загрузка из БД источины, единицы, материалы, необходимые для расчета
     * с отображением панели загрузки
     * @param selectController контроллер
     * @param params параметры (от получателя панели прогресса)
     * @return удалось ли выполнить операцию
     */
    public boolean loadNuData(SelectController selectController, TaskParams params);

    /**
     * загрузка из БД источники, единицы, материалы, необходимые для расчета, без отображения
     * @param selectController контроллер выбора
     * @param objCode код объекта
     * @param period период
     * @param year версия инвентаризации
     * @param srcCode код источника (вида деятельности)
     * @return удалось ли выполнить операцию
     */
    public boolean loadNuData(SelectController selectController, String objCode,
            int period, int year, String srcCode);

    /**
     * Direct DAO access for emission sources.
     */
    public EmissionSourcesDAO getEmissionSourcesDAO();

    // скопировать методику из указанной ЕИ в указанную
    public void copyMethodics(EmissionUnit fromUnit, EmissionUnit toUnit);

    // вернуть список петоду, года и загрязняющих веществ для указанного объекта и года версии для 
    // проставления периодов в годы
    public List<PollutantES> getYearPollutant(int period, String objCode, int year)
        throws DaoException;

    public PermissionController getPermissionController() throws ServiceLocatorException;

    // вернуть распределение выброса по годам для периода , загрязняющего вещества и вида выброса
    // из более ранних периодов
    public Map<Integer, EmissionUnit> getEmissionYearList(String objCode, EmissionUnit emissionUnit)
        throws DaoException;
    
    // вернуть рабочий контроллер к БД по контролю
    public PollutantEmissController getPollutantEmissController(); 
    
    /**
     * для переданной инвентаризации проверить полноту пволуток и при необходимости исправить статус
     */ 
    public void updateControlPeriod(Inventory inv);

    // возвращает кол-во источников выбросов организации для переданного года
    public int[] getEmissionSourceCount(String objCode, int year);

}
