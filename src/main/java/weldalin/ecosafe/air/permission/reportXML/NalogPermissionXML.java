/*
 * Builds one XML block for each permission of an enterprise. For every permission it loads the
 * pollutants and norms through a controller chosen by version, regroups the norm rows by source
 * number and pollutant code, and writes nested EMISSION_DOC, OBJ_EMISS_DOC and EMISS_POLLUTANT
 * tags. Controllers are fetched lazily from the service locator and kept in fields for later
 * permissions and later calls. Problems go into the inherited error list, and if any exist, or a
 * lookup fails, the method returns a message starting with "E" instead of XML.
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

public class NalogPermissionXML extends AbstractPermissionXML {
	private final static Logger log = LoggerFactory.getLogger(RPNFlamXML.class);

	/**
	 * Controller for version 3 permissions, looked up under the PermissionUnionDAO class name the
	 * first time it is needed.
	 */
	private PermissionController permDeclController;

	/**
	 * Controller for every version other than 3, looked up under the PermissionDAO class name the
	 * first time it is needed.
	 */
	private PermissionController permController;

	private class Norms {
		/* Норматив (точно также лежит в источниках) */
		double tg, gs;
	}

	/**
	 * Holds the norms of one pollutant at one source, merged from both the PDV rows and the VSV
	 * rows.
	 */
	private class PollNorms {
		int kdzv;
		String name;
		double pdv, pdvgs; // ПДВ: т/год, г/с
		double vsv, vsvgs; // ВСВ: т/год, г/с
		double vsvKv[]; // ВСВ по кварталам
		/**
		 * Per-year norms keyed by calendar year, which is the start year plus the row's offset.
		 * Only index 0, the tonnes value, is filled.
		 */
		Map<Integer, double[]> vsvyear;
		Map<Integer, double[]> pdvyear;

		PollNorms() {
			vsvKv = new double[4];
			vsvyear = new HashMap<Integer, double[]>();
			pdvyear = new HashMap<Integer, double[]>();
		}
	}

	/**
	 * Смещение от года начала действия разрешения,
	 * норматив на которое выгружается как итоговый ПДВ
	 */
	public static int getMaxPDVYear(int year) {
		// Example: a permission starting in 2016 gets offset 6, and one starting in 2018 or later
		// gets offset 8.
		if (year < 2018)
			return 6;
		else
			return 8;
	}

	@Override
	public String getPermissionXML(NatureUser natureUser, List<PermissionShort> permissionList) throws ReportXMLException {
		String result = "";

		List<String> blockList = new ArrayList<String>();
		// The error list is reset on each call, so messages from an earlier call do not carry into
		// this result.
		error  = new ArrayList<String>();

		try {
			for (PermissionShort p : permissionList) {
				PermissionController controller;
				// Version 3 selects the union controller, and any other version uses the regular
				// one.
				if (p.getVersion() == 3) {
					if (permDeclController == null)
						permDeclController = (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionUnionDAO.class.getName());
					controller = permDeclController;
				}
				else {
					if (permController == null)
						permController = (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionDAO.class.getName());
					controller = permController;
				}

				p.setPollutants(controller.getPollutants(p.getId(), p.getVersion()));

				blockList.add(new StringBuilder("<EMISSION_DOC>").append(suffics).toString());
				addWithTagO(blockList, "ID_ED", formRpnID(new StringBuilder().append(p.getId()).toString()));
				addWithTagO(blockList, "ID_DOC_TYPE", new StringBuilder().append(p.getPermissionDocType().getCode()).toString());
				addWithTagO(blockList, "NUM_DOC", p.getNumber());
				// A missing issue date does not stop the loop. The message it records makes the
				// whole call return the error text instead of XML.
				if (p.getDate() != null)
					addWithTagDateO(blockList, "DATE_DOC", p.getDate());
				else
					error.add(new StringBuilder("Для разрешения ").append(p.getNumber())
							.append(" предприятия ").append(natureUser.getName()).append(" не задана дата выдачи")
							.append("\n").toString());
				addWithTagDate(blockList, "DATE_BEGIN", p.getStartDate());
				addWithTagDate(blockList, "DATE_END", p.getEndDate());
				addWithTagO(blockList, "ID_ONVOS", formRpnID(new StringBuilder().append(natureUser.getId()).toString()));
				int onvCat = controller.getNatureUserController().getONVCategory(natureUser.getId());
				addWithTagO(blockList, "ONVOS_CATEGORY", new StringBuilder().append(onvCat).toString());

				// ПДВ
				List<NormSP> pdvs = controller.getNormList(p.getId());
				// Лимиты
				List<NormSP> vsvs = controller.getNormVsvList(p.getId());
				// Нормативы
				Map<Integer, Map<Integer, PollNorms>> norms = new HashMap<Integer, Map<Integer, PollNorms>>();
				// Год начала действия разрешения
				int sYear = p.getStartYear();
				for (NormSP pdv: pdvs) {
					Map<Integer, PollNorms> sourcePolls = norms.get(pdv.getSourceNumber());
					if (sourcePolls == null) {
						sourcePolls = new HashMap<Integer, PollNorms>();
						norms.put(pdv.getSourceNumber(), sourcePolls);
					}

					PollNorms pollNorms = sourcePolls.get(pdv.getCode());
					if (pollNorms == null) {
						pollNorms = new PollNorms();
						pollNorms.kdzv = pdv.getCode();
						pollNorms.name = pdv.getName();
						sourcePolls.put(pdv.getCode(), pollNorms);
					}
					// The row whose offset equals getMaxPDVYear(sYear) becomes the total PDV, and
					// every other row goes into pdvyear. Example: with sYear 2016, offset 6 sets
					// pdv and pdvgs, while offset 2 is stored under key 2018.
					if (pdv.getYear() == getMaxPDVYear(sYear)) {
						pollNorms.pdv = pdv.getPdvY();
						pollNorms.pdvgs = pdv.getPdvS();
					}
					else {
						double []norm = new double[5];
						// Пока будем использовать только тонны, граммы ПДВ не учитывает
						norm[0] = pdv.getPdvY();
						pollNorms.pdvyear.put(sYear+pdv.getYear(), norm);
					}
				}
				for (NormSP vsv: vsvs) {
					Map<Integer, PollNorms> sourcePolls = norms.get(vsv.getSourceNumber());
					if (sourcePolls == null) {
						sourcePolls = new HashMap<Integer, PollNorms>();
						norms.put(vsv.getSourceNumber(), sourcePolls);
					}

					PollNorms pollNorms = sourcePolls.get(vsv.getCode());
					if (pollNorms == null) {
						pollNorms = new PollNorms();
						pollNorms.kdzv = vsv.getCode();
						pollNorms.name = vsv.getName();
						sourcePolls.put(vsv.getCode(), pollNorms);
					}
					// Offset 0 marks the total VSV. Any other offset is stored in vsvyear under
					// the start year plus that offset.
					if (vsv.getYear() == 0) {
						pollNorms.vsv = vsv.getPdvY();
						pollNorms.vsvgs = vsv.getPdvS();
					}
					else {
						double []norm = new double[5];
						// Пока будем использовать только тонны, граммы ВСВ не учитываются
						norm[0] = vsv.getPdvY();
						pollNorms.vsvyear.put(sYear+vsv.getYear(), norm);
					}
				}

				// HashMap iteration gives no fixed order, so sources, pollutants and years can
				// appear in any order in the output.
				for (Integer sourceNumber: norms.keySet()) {
					blockList.add(new StringBuilder("<OBJ_EMISS_DOC>").append(suffics).toString());
					addWithTagO(blockList, "ID_SOURCE", formRpnID(p.getNuCode(), new StringBuilder().append(sourceNumber).toString()));
					addWithTagO(blockList, "SOURCE_NUM", new StringBuilder().append(sourceNumber).toString());
					addWithTagO(blockList, "SOURCE_NAME", new StringBuilder().append(sourceNumber).toString());

					Map<Integer, PollNorms> sourcePolls = norms.get(sourceNumber);

					for (PollNorms poll: sourcePolls.values()) {
						blockList.add(new StringBuilder("<EMISS_POLLUTANT>").append(suffics).toString());
						addWithTagO(blockList, "KDZV", new StringBuilder().append(poll.kdzv).toString());
						addWithTagO(blockList, "KZW_REFNAME", new StringBuilder().append(poll.name).toString());

						addWithTag(blockList, "PDV", poll.pdv, 19, 12);
						addWithTag(blockList, "PDVGS", poll.pdvgs, 20, 13);
						addWithTag(blockList, "VSV", poll.vsv, 19, 12);
						addWithTag(blockList, "VSVGS", poll.vsvgs, 20, 13);
						// The PDV_YEAR wrapper is written even when pdvyear is empty, which leaves
						// an empty element.
						blockList.add(new StringBuilder("<PDV_YEAR>").append(suffics).toString());
						for (Integer year: poll.pdvyear.keySet()) {
							addWithTagO(blockList, "YEAR", new StringBuilder().append(year).toString());
							addWithTag(blockList, "PDV", poll.pdvyear.get(year)[0], 19, 12);
						}
						blockList.add(new StringBuilder("</PDV_YEAR>").append(suffics).toString());
						blockList.add(new StringBuilder("</EMISS_POLLUTANT>").append(suffics).toString());
					}

					blockList.add(new StringBuilder("</OBJ_EMISS_DOC>").append(suffics).toString());
				}
				blockList.add(new StringBuilder("</EMISSION_DOC>").append(suffics).toString());
			}
		} catch (ServiceLocatorException | DaoException e) {
			// A locator or DAO failure discards every block built so far and returns a fixed error
			// text that starts with "E".
			e.printStackTrace();
			return "EОшибка доступа";
		}

		// Recorded errors take precedence over any built blocks, and the leading "E" marks the
		// result as an error message, as in the access-failure return.
		if (error.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item: error)
				sb.append(item);
			sb.append("\nРазрешение выгружено не будет\n");
			return new StringBuilder("E").append(sb.toString()).toString();
		}

		if (blockList.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (String item: blockList)
				sb.append(item);
			return result = sb.toString();
		}

		// An empty permission list leaves both lists empty, so the result is the empty string.
		return result;
	}

}
