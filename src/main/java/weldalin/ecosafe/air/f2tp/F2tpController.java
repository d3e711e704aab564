package weldalin.ecosafe.air.f2tp;

import weldalin.common.WeldalinException;
import weldalin.common.OktmoController;
import weldalin.common.RegionsList;
import weldalin.common.ReportController;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.RPNOrganDAO;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportableController;
import weldalin.common.exchange.Importer;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.dbcomp.dao.DaoException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Контроллер формы 2-тп(воздух)
 */

@Remote
public interface F2tpController extends Serializable, ReportController, NatureUserDependence, ExportableController, ImportableController {

	/**
	 * Report keys for this controller's reports.
	 */
	public static final String F2TP_FORM_REG = "f2tp_form_reg";
	public static final String F2TP_FORM = "f2tp_form";
	public static final String F2TP_3_1_FORM = "f2tp_3_1_form";
	public static final String F2TP_3_1_FORM_OKVED = "f2tp_3_1_form_okved";
	public static final String F2TP_3_1_FORM_OK29 = "f2tp_3_1_form_ok29";
	public static final String F2TP_3_1_FORM_NU = "f2tp_3_1_form_nu";
	public static final String F2TP_3_1_FORM_VIL = "f2tp_3_1_form_vil";
	public static final String F2TP_3_1_FORM_TU = "f2tp_3_1_form_tu";
	public static final String F2TP_3_1_FORM_REG = "f2tp_3_1_form_reg";
	public static final String F2TP_3_2_FORM = "f2tp_3_2_form";
	public static final String F2TP_MAIN_NU_FORM_1 = "f2tp_main_nu_form_1";
	public static final String F2TP_MAIN_NU_FORM_2 = "f2tp_main_nu_form_2";
	public static final String F2TP_MAIN_NU_FORM3_7 = "f2tp_main_nu_form3_7";
	public static final String F2TP_NU_LIST = "f2tp_nu_list";
	public static final String F2TP_R1_BYNU = "f2tp_r1_bynu";
	public static final String F2TP_R1_BYREG = "f2tp_r1_byreg";
	public static final String F2TP_R1_BYOKVED = "f2tp_r1_byokved";
	public static final String F2TP_PDV_BYREG = "f2tp_pdv_byreg";
	public static final String F2TP_R3_BYNU = "f2tp_r3_bynu";
	public static final String F2TP_R3_BYREG = "f2tp_r3_byreg";
	public static final String F2TP_R3_BYOKVED = "f2tp_r3_byokved";
	public static final String F2TP_R3_BYTU = "f2tp_r3_bytu";	
	
	/**
	 * Загружает форму
	 * @param year
	 * @param nuCode
	 * @param region
	 * @return
	 */
	F2tpDetails load(int year, String nuCode, String region) throws DaoException;
	
	/**
	 * Возвращает данные для обзора по Форме 2-тп
	 * @param year
	 * @param nuCode
	 * @param region
	 * @return
	 */
	F2tpDetails findForm2tp(int year, String nuCode, String region) throws WeldalinException;	
	
	/**
	 * Получает данные по форме 2-тп
	 * @param year
	 * @param nuCode код ПОЗА
	 * @param region регион
	 * @return
	 */	
	F2tpDetails getForm2tp(int year, String nuCode, String region) throws WeldalinException;	
	
	/**
	 * Получает данные по формам 2-тп
	 * @param year
	 * @param nuCodes коды ПОЗА
	 * @param region регион
	 * @return
	 */	
	List<F2tpDetails> getForm2tp(int year, String[] nuCodes, String region) throws WeldalinException;
	
	/**
	 * Получает данные по формам 2-тп
	 * @param year
	 * @param regions список регионов
	 * @return
	 */	
	List<F2tpDetails> getForm2tp(int year, RegionsList regions) throws WeldalinException;
	
	/**
	 * Удаляет найденную по коду ПОЗА и региону форму
	 * @param year
	 * @param nuCode код ПОЗА
	 * @param region регион
	 */
	void delete(int year, String nuCode, String region) throws WeldalinException;
	
	/**
	 * Удаляет форму <code>f2tp</code>
	 * @param f2tp	форма для удаления
	 */
	void delete(F2tpDetails f2tp) throws WeldalinException;
	
	/**
	 * Обновляет данные по форме
	 * @param f2tp
	 */
	void update(F2tpDetails f2tp) throws WeldalinException;
	
	/**
	 * Возвращает сумму по формам для регионов
	 * @param year
	 * @param regions список регионов
	 * @return
	 */
	F2tpDetails getSumByRegion(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Возвращает сумму по формам для регионов (для R1)
	 * @param year
	 * @param regions список регионов
	 * @return
	 */	
	List<F2tpR1Details> getSumByRegionR1(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Возвращает сумму по формам для регионов (для R2)
	 * @param year
	 * @param regions список регионов
	 * @return
	 */
	List<F2tpR2Details> getSumByRegionR2(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Возвращает сумму по формам для регионов (для R3)
	 * @param year
	 * @param regions список регионов
	 * @return
	 */
	List<F2tpR3Details> getSumByRegionR3(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Возвращает сумму по формам для регионов (для R4)
	 * @param year
	 * @param regions список регионов
	 * @return
	 */
	List<F2tpR4Details> getSumByRegionR4(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Возвращает сумму по формам для регионов (для R5)
	 * @param year
	 * @param regions список регионов
	 * @return
	 */
	List<F2tpR5Details> getSumByRegionR5(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Возвращает NatureUserController
	 * @return
	 * @throws WeldalinException
	 */
	NatureUserController getNatureUserController() throws WeldalinException;
	
	/**
	 * Возвращает RegionController
	 * @return
	 * @throws WeldalinException
	 */
	RegionController getRegionController() throws WeldalinException;	

	/**
	 * Возвращает RPNOrganDAO
	 * @return
	 */	
	RPNOrganDAO getRPNOrganController();
	
	/**
	 * Возвращает контроллер загрязняющих веществ
	 * @return
	 */	
	PollutantsController getPollutantsController() throws WeldalinException;
	
	/**
	 * Импорт данных
	 * @param importer <code>Importer</code> с параметрами импорта
	 * @param progressListener прогресс выполнения операции импорта
	 */
	void importData(Importer importer, ProgressListener progressListener) throws ImportException;
	
	/**
	 * Импорт данных от РПН
	 * @param importer
	 * @param progressListener
	 */
	void RPN_importData(Importer importer, ProgressListener progressListener) throws ImportException;
	
	/**
	 * Quick reference lists for OKVED and OK29 codes.
	 */
	List<OkvedQuickRef> getOkvedRef() throws DaoException;
	List<Ok29QuickRef> getOk29Ref() throws DaoException;
	
	/**
	 * Per-nature-user lists for the R1, R2 and R3 sections, filtered by year and regions.
	 */
	List<F2tpR2NatureUser> getR2NuList(int year, RegionsList regions) throws DaoException;
	List<F2tpR1NatureUser> getR1NuList(int year, RegionsList regions) throws DaoException;
	List<F2tpR1NatureUser> getR1_101List(int year, RegionsList regions) throws DaoException;
	/**
	 * Overload that also takes one region code.
	 */
	List<F2tpR1NatureUser> getR1_101List(int year, RegionsList regions, String regCode) throws DaoException;
	List<F2tpR3NatureUser> getR3NuList(int year, RegionsList regions) throws DaoException;
	
	/**
	 * Emissions for a region and code, keyed by an integer class.
	 */
	Map<Integer, Double> getEmissionByClass(int year, String regCode, String ntCode) throws DaoException;
	double getPermEmission(int year, String regCode, String ntCode) throws DaoException;
		
	int getFormNumber(int year, String regCode, String ntCode) throws DaoException;
	/**
	 * Years with data. addAvg is passed through to the implementation.
	 */
	int[] getYears(String ntCode, String[] dynamicRegs, boolean addAvg) throws DaoException;
	int[] getYears() throws DaoException;
	
	/**
	 * mask is passed unchanged to the implementation.
	 */
	List<FormData> getFormPresence(int year, String[] dynamicRegs, int mask) throws DaoException;

	/**
	 * Nature users for a pollutant code in a year and region.
	 */
	List<String> getNuByPoll(int year, int code, String regId) throws DaoException;
	
	OktmoController getOktmoController() throws WeldalinException;
	List<Pollutant> getF2tpPollutantList();
}
