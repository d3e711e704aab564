/*
 * Serves emission-limits volumes, the production control schedule and the volume reports. Volume
 * rows come from TomPDVDAO and are completed with the enterprise and region fetched through remote
 * controllers. Maximum-concentration data and control points come from their own DAOs.
 * getGrContrSources joins the maximum concentrations with the base inventory to pick the sources
 * and pollutants to control. printReport builds a report by its ID and can render it to bytes in a
 * given format. DAOs and controllers are created or looked up on first use and kept in fields.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.pdv.MaxPollutant;
import weldalin.ecosafe.air.pdv.MaxSource;
import weldalin.ecosafe.air.pdv.PointGrContr;
import weldalin.ecosafe.air.pdv.SourceGrContr;
import weldalin.ecosafe.air.pdv.TomPDV;
import weldalin.ecosafe.air.pdv.TomPDVController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import jdbreport.model.ReportBook;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;

/**
 * Тома ПДВ, план-график производственного контроля и отчеты тома ПДВ (ReportEmissionParams).
 */
@Stateless
@Remote(TomPDVController.class)
public class TomPDVControllerBean implements TomPDVController {

	/**
	 * Источник попадает в план-график, если максимальная концентрация вещества на границе СЗЗ или
	 * жилой зоны превышает 0,1 ПДК.
	 */
	private static final double CONTROL_LEVEL = 0.1;

	/**
	 * Each DAO field is created on first access by its private getter and then reused.
	 */
	private TomPDVDAO tomDao;
	private MaxPollutantDAO maxPollutantDao;
	private PointGrContrDAO pointDao;
	/**
	 * Each controller is looked up through the service locator on first access; a failed lookup
	 * raises ServiceLocatorException, which the callers below wrap in DaoException.
	 */
	private NatureUserController nuController;
	private RegionController regionController;
	private InventoryController inventoryController;

	private TomPDVDAO getTomDao() {
		if (tomDao == null) {
			tomDao = new TomPDVDAO();
		}
		return tomDao;
	}

	private MaxPollutantDAO getMaxPollutantDao() {
		if (maxPollutantDao == null) {
			maxPollutantDao = new MaxPollutantDAO();
		}
		return maxPollutantDao;
	}

	private PointGrContrDAO getPointDao() {
		if (pointDao == null) {
			pointDao = new PointGrContrDAO();
		}
		return pointDao;
	}

	public NatureUserController getNatureUserController() throws ServiceLocatorException {
		if (nuController == null) {
			nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(
					NatureUserController.class.getName());
		}
		return nuController;
	}

	public RegionController getRegionController() throws ServiceLocatorException {
		if (regionController == null) {
			regionController = (RegionController) ServiceLocatorFactory.getLocator().getService(
					RegionController.class.getName());
		}
		return regionController;
	}

	public InventoryController getInventoryController() throws ServiceLocatorException {
		if (inventoryController == null) {
			inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(
					InventoryController.class.getName());
		}
		return inventoryController;
	}

	/** Том с предприятием и регионом */
	private TomPDV fill(TomPDVDAO.Row row, NatureUser nu) throws DaoException {
		// The enterprise is set as given, even when null, and the region is looked up only when
		// the row has a region code.
		row.tom.setNatureUser(nu);
		if (row.region != null) {
			try {
				row.tom.setRegion(getRegionController().getRegion(row.region));
			} catch (WeldalinException e) {
				throw new DaoException(e);
			} catch (ServiceLocatorException e) {
				throw new DaoException(e);
			}
		}
		return row.tom;
	}

	private NatureUser findNatureUser(String hsCode) throws DaoException {
		try {
			return getNatureUserController().findNatureUser(hsCode);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	public TomPDV find(String hsCode, int num) throws DaoException {
		TomPDVDAO.Row row = getTomDao().find(hsCode, num);
		// The enterprise is looked up only when the volume row exists, and a missing row returns
		// null.
		return row != null ? fill(row, findNatureUser(hsCode)) : null;
	}

	public List<TomPDV> getList(String hsCode) throws DaoException {
		List<TomPDV> result = new ArrayList<TomPDV>();
		List<TomPDVDAO.Row> rows = getTomDao().getList(hsCode);
		// The enterprise is looked up once for all rows, and not at all when there are none.
		if (rows.size() > 0) {
			NatureUser nu = findNatureUser(hsCode);
			for (TomPDVDAO.Row row : rows) {
				result.add(fill(row, nu));
			}
		}
		return result;
	}

	public void update(TomPDV tom) throws DaoException {
		getTomDao().update(tom);
	}

	public void delete(String hsCode, int num) throws DaoException {
		getTomDao().delete(hsCode, num);
	}

	public List<MaxPollutant> getMaxPollutants(String nuCode, String period) throws DaoException {
		return getMaxPollutantDao().getList(nuCode, period);
	}

	/**
	 * Источники инвентаризации (год 0), дающие на границе СЗЗ или жилой зоны концентрацию вещества
	 * выше 0,1 ПДК, с нормативами выброса вещества источником.
	 */
	public List<SourceGrContr> getGrContrSources(String nuCode, String period) throws DaoException {
		List<SourceGrContr> result = new ArrayList<SourceGrContr>();
		List<MaxPollutant> maxList = getMaxPollutants(nuCode, period);
		// Returns before calling the inventory service when there are no concentrations to check.
		if (maxList.isEmpty()) {
			return result;
		}
		Inventory inv;
		try {
			inv = getInventoryController().getInventory(0, -1, nuCode, period);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		if (inv == null) {
			return result;
		}
		for (MaxPollutant mp : maxList) {
			// A pollutant is skipped only when both the sanitary-zone and the residential-zone
			// values are at or below 0.1; for example, 0.08 and 0.12 keep it, because the second
			// value is above the level.
			if (mp.getConcSzz() <= CONTROL_LEVEL && mp.getConcJz() <= CONTROL_LEVEL) {
				continue;
			}
			for (MaxSource ms : mp.getSourceList()) {
				for (EmissionSource es : inv.getSources()) {
					// Sources are matched by number between the concentration data and the
					// inventory.
					if (es.getNumber() != ms.getNumber()) {
						continue;
					}
					for (PollutantES poll : es.getPollutants()) {
						// Each inventory pollutant of the matched source with the same substance
						// code becomes one entry, so a source listed twice in the concentration
						// data gives two entries.
						if (poll.getCode() == mp.getCode()) {
							SourceGrContr item = new SourceGrContr(es.getNumber(), poll);
							item.setWorkshop(es.getWorkshop());
							result.add(item);
						}
					}
				}
			}
		}
		return result;
	}

	public List<PointGrContr> getGrContrPoints(String nuCode, String period) throws DaoException {
		return getPointDao().getList(nuCode, period);
	}

	public void setGrContrPoints(String nuCode, String period, List<PointGrContr> records) throws DaoException {
		getPointDao().update(nuCode, period, records);
	}

	public ReportBook printReport(Object reportId, TaskParams params) throws WeldalinException {
		ReportEmissionParams report = new ReportEmissionParams(this, params);
		// An ID matching none of the five report constants returns null.
		if (REPORT_TABLE_2_3.equals(reportId)) {
			return report.printTable23();
		} else if (REPORT_TABLE_3_1.equals(reportId)) {
			return report.printTable31();
		} else if (REPORT_TABLE_3_5.equals(reportId)) {
			return report.printTable35();
		} else if (REPORT_CALC_POLL_NORM.equals(reportId)) {
			return report.printCalcPollNorm();
		} else if (REPORT_POLL_NORM.equals(reportId)) {
			return report.printPollNorm();
		}
		return null;
	}

	public byte[] printReport(Object reportId, TaskParams params, String format) throws WeldalinException {
		try {
			ReportBook book = printReport(reportId, params);
			if (book == null) {
				return null;
			}
			// Returns null when the book has no writer for the format, just as for an unknown
			// report ID.
			ReportWriter writer = book.getWriterClass(format);
			if (writer == null) {
				return null;
			}
			// The buffer starts at 10240 bytes and grows as needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream(10240);
			writer.save(out, book);
			return out.toByteArray();
		} catch (SaveReportException e) {
			// Only the message of the save error is kept in the new exception.
			throw new WeldalinException(e.getMessage());
		}
	}
}
