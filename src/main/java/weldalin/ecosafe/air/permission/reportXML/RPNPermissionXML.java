/*
 * Builds an XML text fragment describing emission permits and their air-pollutant norms for each
 * permit in the list, and returns the joined fragment, an error text starting with "E", or an
 * empty string. For each permit, a controller chosen by permit version loads the pollutants and
 * two norm lists. The norms are regrouped by source number and pollutant code into PollNorms
 * records, then written out as nested EMISSION_DOC, OBJ_EMISS_DOC and EMISS_POLLUTANT blocks. Both
 * controllers are looked up once, on first need, and kept in fields so later calls on the same
 * instance reuse them, while the error list is reset on every call.
 */
package weldalin.ecosafe.air.permission.reportXML;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.dao.PermissionDAO;
import weldalin.ecosafe.air.permission.dao.PermissionUnionDAO;
import weldalin.ecosafe.flambeau.reportXML.RPNFlamXML;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reportXML.ReportXMLException;

public class RPNPermissionXML extends AbstractPermissionXML{
	private static final Logger log = LoggerFactory.getLogger(RPNFlamXML.class);
	/**
	 * Serves permits whose version is 3; it is looked up through the service locator under the
	 * PermissionUnionDAO name the first time such a permit appears.
	 */
	private PermissionController permDeclController;
	/**
	 * Serves permits of any version other than 3, looked up under the PermissionDAO name on first
	 * use.
	 */
	private PermissionController permController;
	
	/**
	 * Нормативы. Одна строка в нормативах
	 */
	private class Norms{
		double tg;		//выброс т/г
		double gs;			//выброс г/с
	}
	/**
	 * нормативы. Структура для создания
	 */
	private class PollNorms{
		int kdzv;		//код загрязнителя
		String name;         //название загрезнителей
		double pdv;			//Норматив ПДВ т/г
		double pdvgs;		//Норматив ПДВ г/с
		double vsv;			//Норматив ВСВ т/г
		double vsvgs;		//Норматив ВСВ г/с
		double[] vsvKv = new double[4];
		/**
		 * Keyed by calendar year (start year plus the norm's year offset); each array has five
		 * slots, but only index 0, the tonnes-per-year value, is filled.
		 */
		Map<Integer, double[]> vsvyear = new HashMap<>();
		Map<Integer, double[]> pdvyear = new HashMap<>();
	}

	/**
	 * Найти максимальный год разрешения
	 */
	public static int getMaxPDVYear(int year){
		// Gives the year offset that marks the final ПДВ norm: a start year of 2017 gives 6, while
		// 2018 or later gives 8.
		if (year < 2018) return 6;
		return 8;

	}

	/**
	 * Получить ПДВ разрешения
	 */
	@Override
	public String getPermissionXML(NatureUser natureUser, List<PermissionShort> permissionList) throws ReportXMLException {
		String result = "";
		List<String> blockList = new ArrayList<>();
		// Emptied on each call, so messages from an earlier export never block this one.
		error = new ArrayList<>();
		
		try {
			for (PermissionShort p : permissionList){
				PermissionController controller;
				if (p.getVersion() == 3){
					if (permDeclController == null) permDeclController = (PermissionController) ServiceLocatorFactory
							.getLocator().getService(PermissionUnionDAO.class.getName());
					controller = permDeclController;
				} else {
					if (permController == null) permController = (PermissionController) ServiceLocatorFactory
							.getLocator().getService(PermissionDAO.class.getName());
					controller = permController;
				}
				// Pollutants are attached to the permit before any XML for it is built.
				p.setPollutants(controller.getPollutants(p.getId(), p.getVersion()));
				blockList.add("<EMISSION_DOC>" + suffics);
				addWithTagO(blockList, "ID_ED", formRpnID(p.getId() + ""));
				addWithTagO(blockList, "NUM_DOC", p.getNumber());// Номер разрешения
				//Дата разрешения
				if (p.getDate() != null) addWithTagDateO(blockList, "DATE_DOC", p.getDate());
				else error.add("Для разрешения " + p.getNumber()
						+ " предприятия " + natureUser.getName()
						+ " не задана дата выдачи" + "\n");
				//дата начала разрешения
				addWithTagDate(blockList, "DATE_BEGIN", p.getStartDate());
				//дата окончания
				addWithTagDate(blockList, "DATE_END", p.getEndDate());

				//нормативы
				List<NormSP> pdvs = controller.getNormList(p.getId());
				
				List<NormSP> vsvs = controller.getNormVsvList(p.getId());
		
				//Преобразуем наши нормативы в нормативы обьекта для форматирования с группировкой по источникам
				Map<Integer, Map<Integer, PollNorms>> norms = new HashMap<>();
				//группируем нормативы по по источникам и потом веществу.
				int sYear = p.getStartYear();
				// Groups by source number, then by pollutant code. A second norm with the same
				// source, code and year replaces the earlier values instead of adding to them.
				for(NormSP pdv : pdvs){
					Map<Integer, PollNorms> sourcePolls = norms.get(pdv.getSourceNumber());
					if (sourcePolls == null){
						sourcePolls = new HashMap<>();
						norms.put(pdv.getSourceNumber(), sourcePolls);
					}
					PollNorms pollNorms = sourcePolls.get(pdv.getCode());
					if (pollNorms == null){
						pollNorms = new PollNorms();
						pollNorms.kdzv = pdv.getCode();
						pollNorms.name = pdv.getName();
						sourcePolls.put(pdv.getCode(), pollNorms);
					}
					// Example: with start year 2019 the limit is 8, so an offset-8 norm sets pdv
					// and pdvgs, while an offset-3 norm is stored under year 2022 with only its
					// yearly value.
					if (pdv.getYear() == getMaxPDVYear(sYear)){
						pollNorms.pdv = pdv.getPdvY();
						pollNorms.pdvgs = pdv.getPdvS();
					}else {
						double[] norm = new double[5];
						norm[0] = pdv.getPdvY();
						pollNorms.pdvyear.put(sYear + pdv.getYear(), norm);
					}
				}
				for (NormSP vsv : vsvs) {
					Map<Integer, PollNorms> sourcePolls = norms.get(vsv.getSourceNumber());
					if (sourcePolls == null){
						sourcePolls = new HashMap<>();
						norms.put(vsv.getSourceNumber(), sourcePolls);
					}
					PollNorms pollNorms = sourcePolls.get(vsv.getCode());
					if (pollNorms == null){
						pollNorms = new PollNorms();
						pollNorms.kdzv = vsv.getCode();
						pollNorms.name = vsv.getName();
						sourcePolls.put(vsv.getCode(), pollNorms);
					}
					// For ВСВ the base values come from offset 0 instead of the ПДВ limit year;
					// other offsets go into vsvyear by calendar year.
					if (vsv.getYear() == 0){
						pollNorms.vsv = vsv.getPdvY();
						pollNorms.vsvgs = vsv.getPdvS();
					}else {
						double[] norm = new double[5];
						norm[0] = vsv.getPdvY();
						pollNorms.vsvyear.put(sYear + vsv.getYear(), norm);
					}
				}

				//Прорабатываем нормативы
				for (Integer sourceNumber : norms.keySet()){
					// Sources and pollutants come from HashMap iteration, so their order in the
					// output is not sorted and is not guaranteed to match the input.
					blockList.add("<OBJ_EMISS_DOC>" + suffics);
					addWithTag(blockList, "ID_ED", formRpnID(p.getNuCode(), sourceNumber + ""));
					//выброс
					Map<Integer, PollNorms> sourcePolls = norms.get(sourceNumber);
						//Обходим все вещества
					for (PollNorms poll : sourcePolls.values()){
						blockList.add("<EMISS_POLLUTANT>" + suffics);
						addWithTagO(blockList, "KDZV", poll.kdzv + "");
						addWithTagO(blockList, "KZW_REFNAME", poll.name + "");
						addWithTag(blockList, "PDV", poll.pdv, 19, 12);
						addWithTag(blockList, "PDVGS", poll.pdvgs, 20, 13);
						addWithTag(blockList, "VSV", poll.vsv, 19, 12);
						addWithTag(blockList, "VSVGS", poll.vsvgs, 20, 13);

						blockList.add("<PDV_YEAR>" + suffics);
						// Each listed year is followed by its yearly ПДВ value inside a single
						// PDV_YEAR block, and years appear in HashMap order.
						for (Integer year : poll.pdvyear.keySet()){
							addWithTagO(blockList, "YEAR", year + "");
							addWithTag(blockList, "PDV", poll.pdvyear.get(year)[0], 19, 12);
						}
						blockList.add("</PDV_YEAR>" + suffics);

						blockList.add("</EMISS_POLLUTANT>" + suffics);
					}
					blockList.add("</OBJ_EMISS_DOC>" + suffics);
				}
				blockList.add("</EMISSION_DOC>" + suffics);
				
			}
		} catch (ServiceLocatorException | DaoException e) {
			e.printStackTrace();
			// A failed service lookup or DAO call stops the loop, and this "E" message is
			// returned at once.
			result = "E" + "Ошибка доступа";
			return result;
		}
		

		// Any collected error, such as a permit without an issue date, discards the whole built
		// XML, so no permit in the list is exported.
		if (error.size()!=0){
			StringBuilder sb = new StringBuilder();
			for (String item : error) sb.append(item);
			sb.append("\nРазрешение выгружено не будет\n");
			result = "E" + sb.toString();
			return result;
		}
		if (blockList.size()!=0){
			StringBuilder sb = new StringBuilder();
			for (String item : blockList) sb.append(item);
			result = sb.toString();
			return result;
		}
		// Reached only for an empty permit list, because each permit adds at least its
		// EMISSION_DOC tags.
		result = "";
		return result;
	}

}
