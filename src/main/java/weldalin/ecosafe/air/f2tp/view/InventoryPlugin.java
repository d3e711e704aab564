/*
 * Fills an F2tp form from the emission inventory of the form's user, year and region. updateForm
 * locates the inventory service and sums each source's pollutant emissions into section-2 rows
 * keyed by pollutant code, scaled to the form's interval. It then applies permit limits through
 * copyPdvVsv and moves selected codes and pollutant groups into fixed section-1 rows. Next it
 * rounds, calls calcSection1, and builds sections 3, 4 and 5, which read section-1 results, so
 * that call must come first. Every section list on the form is replaced, not merged.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.PeriodInterval;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR4Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;
import weldalin.ecosafe.air.f2tp.dao.Measure2tpDAO;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.Reclamation;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the form being filled; callers read the results through getF2tp after updateForm returns.
 */
public class InventoryPlugin {

	protected F2tpDetails f2tp;  
	/**
	 * Created on first use in getMeasure2tpDAO; use that getter rather than this field.
	 */
	protected Measure2tpDAO measure2tpDAO;

	public InventoryPlugin(F2tpDetails f2tp){
		this.f2tp = f2tp;
	}
	
	public F2tpDetails getF2tp() {
		return f2tp;
	}
	
	/**
	 * Throws UserException when the inventory service cannot be found or the inventory has no
	 * sources; a failure inside copyPdvVsv is printed and otherwise ignored.
	 */
	public void updateForm() throws DaoException, WeldalinException,
   	ClassNotFoundException, ServiceLocatorException 
	{
		InventoryController controller = null;
		Object obj = null;

		// A locator failure is only printed: obj stays null and the check below turns it into a
		// UserException.
		try {
			obj = ServiceLocatorFactory.getLocator().getService(
					"weldalin.ecosafe.air.inventory.InventoryController");
		} catch (ServiceLocatorException e1) {
			e1.printStackTrace();
		}
		if (obj == null)
			throw new UserException("ПК Инвентаризация не установлен");
		controller = (InventoryController) obj;

		NatureUser nu = controller.getNatureUserController().findNatureUser(f2tp.getNuCode());

		Inventory inv = controller.getInventory(f2tp.getYear(), 
				0, f2tp.getNuCode(), f2tp.getRegion());

		// Boiler-only totals in five buckets: hard pollutants, code 330, code 337, codes 301 and
		// 304 together, and LOS pollutants except code 410; section 5 reads them at the end.
		double[] row5 = new double[5];

		// TreeMap keeps section-2 rows in ascending pollutant-code order.
		Map<Integer, F2tpR2Details> map = new TreeMap<Integer, F2tpR2Details>();

		// Factor that scales annual amounts to the form's interval; it stays 1.0 unless both
		// bounds are set. Example: if getPeriodCalc yields 0.25, an annual emission of 8.0
		// contributes 2.0.
		double kInterval = 1.0; 
		if (f2tp.getBeginInterval() != null && f2tp.getEndInterval() != null)
			kInterval = Utilities.getPeriodCalc(f2tp.getBeginInterval(), f2tp.getEndInterval(),
				f2tp.getYear(), 0);

		// An inventory with no sources is reported as if no inventory exists for the year.
		int sourceCount = inv.getSources().size();
		if (sourceCount == 0)
			throw new UserException("Инвентаризация за указанный год не найдена");

		int sourceOrgCount = 0;
		for (EmissionSource s : inv.getSources()) {
			double k = kInterval;
			// Sources in the перенос recalc mode are taken unscaled.
			if (s.getRecalcMode() == EmissionSource.RecalcMode.перенос)
				k = 1.0;
			
			// Gas cleaning and pollutant lists are loaded only when missing, before
			// getPollutantsWithCleanInfo reads them.
			if (s.getGasCleaningList() == null)	{
				s.setGasCleaningList(controller.getGasCleaningList(
					inv.getYear(), inv.getPeriod(), inv.getNuCode(), s.getNumber()));
			}

			if (s.getPollutants() == null) {
				s.setPollutants(controller.getPollutantESWithNorm(
					inv.getYear(), inv.getPeriod(), inv.getNuCode(), s.getNumber()));
			}

			for (PollutantES p : s.getPollutantsWithCleanInfo()) {
				F2tpR2Details pollItem = map.get(p.getCode());
				if (pollItem == null) {
					Pollutant poll = controller.getPollutantsController().getPollutant(p.getCode());
					pollItem = new F2tpR2Details(poll);
					map.put(p.getCode(), pollItem);
				}

				pollItem.setC2(toDouble(pollItem.getC2()) + p.getEmissionY()*k);

				double before = Math.max(p.getBefore() - p.getCleaning(), 0.0) * k; 

				// C62 sums uncleaned amounts over all sources, while C63 sums the same amounts for
				// organized sources only.
				pollItem.setC62(toDouble(pollItem.getC62()) + (p.getWithoutCleaning() +
						p.getNotCleaned())*k);

				if (!s.isNotOrganized()) {
					pollItem.setC63(toDouble(pollItem.getC63()) + 
							(p.getWithoutCleaning() + p.getNotCleaned())*k);
				}

				pollItem.setC64(toDouble(pollItem.getC64()) + p.getCleaning()*k);

				// C65 is left null, not 0, while every cleaned amount is zero.
				if (p.getCleaned() != 0.0) {
					pollItem.setC65(toDouble(pollItem.getC65()) + p.getCleaned()*k);
				}

				double emissionY = p.getEmissionY()*k;

				// The branches are checked in order, so a hard pollutant goes to bucket 0 whatever
				// its code. Code 304 joins the 301 bucket scaled by 1.53.
				if (s.isBoiler()) {
					if (p.isHard())
						row5[0] += emissionY;
					else if (p.getCode() == 330)	// Сера диоксид (Ангидрид сернистый)
						row5[1] += emissionY;
					else if (p.getCode() == 337) 	// Углерода оксид
						row5[2] += emissionY;
					else if (p.getCode() == 301) 	// Азота диоксид
						row5[3] += emissionY;
					else if (p.getCode() == 304) 	// Азот (II) оксид (Азота оксид)
						row5[3] += emissionY * 1.53;
					else if (pollItem.isLos() && p.getCode() != 410)
						row5[4] += emissionY;
				}
			}

			if (!s.isNotOrganized())
				sourceOrgCount++;
		}
		
		// C66 is set to the lower of C65 and the reclaimed amount. For example, C65 4.0 and amount
		// 6.5 give 4.0. It replaces rather than adds, so for a repeated code the last reclamation
		// wins. Codes absent from the map are ignored.
		List<Reclamation> reclList = controller.getReclamationList(
			inv.getYear(), inv.getPeriod(), inv.getNuCode(), inv.getRegion());
		for (Reclamation r : reclList) {
			F2tpR2Details pollItem = map.get(r.getCode());
			if (pollItem != null) {
				pollItem.setC66(Math.min(toDouble(pollItem.getC65()), r.getAmount()));
			}
		}

		// Any Throwable, including runtime errors, is printed and swallowed, leaving C4 and C5 as
		// they were.
		try {
			copyPdvVsv(map, kInterval);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// For users of ONV category 3, rows whose kOp is neither 1 nor 2 and that have no C4 take
		// C2 as C4. This includes rows whose C4 copyPdvVsv cleared when it set C5.
		if (nu.getONV_Kat() == 3) {
			for (F2tpR2Details r2 : map.values()) {
				if (r2.getkOp() != 1 && r2.getkOp() != 2) {
					if (r2.getC4() == null)
						r2.setC4(r2.getC2());
				}
			}
		}

		// Section-1 rows are addressed by list index. Removing a code from the map takes it out of
		// section 2 and out of the group totals further down.
		List<F2tpR1Details> list1 = F2tpR1Details.createF2tpR1List();

		// Each removed row copies C62–C66 into C2–C6 and C4/C5 into C9/C10.
		F2tpR2Details pollItem = map.remove(Integer.valueOf(330));
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(3);
			r1.setC2(toDouble(pollItem.getC62()));
			r1.setC3(toDouble(pollItem.getC63()));
			r1.setC4(toDouble(pollItem.getC64()));
			r1.setC5(toDouble(pollItem.getC65()));
			r1.setC6(toDouble(pollItem.getC66()));
			r1.setC9(toDouble(pollItem.getC4()));
			r1.setC10(toDouble(pollItem.getC5()));
		}

		pollItem = map.remove(Integer.valueOf(337));
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(4);
			r1.setC2(toDouble(pollItem.getC62()));
			r1.setC3(toDouble(pollItem.getC63()));
			r1.setC4(toDouble(pollItem.getC64()));
			r1.setC5(toDouble(pollItem.getC65()));
			r1.setC6(toDouble(pollItem.getC66()));
			r1.setC9(toDouble(pollItem.getC4()));
			r1.setC10(pollItem.getC5());
		}

		pollItem = map.remove(Integer.valueOf(301));
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(5);
			r1.setC2(pollItem.getC62());
			r1.setC3(pollItem.getC63());
			r1.setC4(pollItem.getC64());
			r1.setC5(pollItem.getC65());
			r1.setC6(pollItem.getC66());
			r1.setC9(pollItem.getC4());
			r1.setC10(pollItem.getC5());
		}
		
		pollItem = map.remove(Integer.valueOf(304));
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(5);
			r1.setC2(toDouble(r1.getC2()) + toDouble(pollItem.getC62())*1.53);
			r1.setC3(toDouble(r1.getC3()) + toDouble(pollItem.getC63())*1.53);
			r1.setC4(toDouble(r1.getC4()) + toDouble(pollItem.getC64())*1.53);
			r1.setC5(toDouble(r1.getC5()) + toDouble(pollItem.getC65())*1.53);
			r1.setC6(toDouble(r1.getC6()) + toDouble(pollItem.getC66())*1.53);
			r1.setC9(toDouble(r1.getC9()) + toDouble(pollItem.getC4())*1.53);
			r1.setC10(toDouble(r1.getC10()) + toDouble(pollItem.getC5())*1.53);
		}
		
		// Code 410 is kept in poll410 because it is put back into section 2 once section 1 is
		// built. Code 401 is added into the same row.
		F2tpR2Details poll410 = map.remove(Integer.valueOf(410));
		if (poll410 != null) {
			F2tpR1Details r1 = list1.get(6);
			r1.setC2(poll410.getC62());
			r1.setC3(poll410.getC63());
			r1.setC4(poll410.getC64());
			r1.setC5(poll410.getC65());
			r1.setC6(poll410.getC66());
			r1.setC9(poll410.getC4());
			r1.setC10(poll410.getC5());
		}

		pollItem = map.remove(Integer.valueOf(401));
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(6);
			r1.setC2(toDouble(r1.getC2()) + toDouble(pollItem.getC62()));
			r1.setC3(toDouble(r1.getC3()) + toDouble(pollItem.getC63()));
			r1.setC4(toDouble(r1.getC4()) + toDouble(pollItem.getC64()));
			r1.setC5(toDouble(r1.getC5()) + toDouble(pollItem.getC65()));
			r1.setC6(toDouble(r1.getC6()) + toDouble(pollItem.getC66()));
			r1.setC9(toDouble(r1.getC9()) + toDouble(pollItem.getC4()));
			r1.setC10(toDouble(r1.getC10()) + toDouble(pollItem.getC5()));
		}
		
		F2tpR1Details r1Hard = list1.get(1);
		F2tpR1Details r1Los = list1.get(7);
		F2tpR1Details r1Other = list1.get(8);
		
		// Each remaining pollutant goes to exactly one group, checking hard before LOS. Only C2–C6
		// are summed, so the group rows' C9/C10 stay unset.
		for (F2tpR2Details r2 : map.values()) {
			if (r2.isHard()) {
				r1Hard.setC2(toDouble(r1Hard.getC2()) + toDouble(r2.getC62()));
				r1Hard.setC3(toDouble(r1Hard.getC3()) + toDouble(r2.getC63()));
				r1Hard.setC4(toDouble(r1Hard.getC4()) + toDouble(r2.getC64()));
				r1Hard.setC5(toDouble(r1Hard.getC5()) + toDouble(r2.getC65()));
				r1Hard.setC6(toDouble(r1Hard.getC6()) + toDouble(r2.getC66()));
			}
			else if (r2.isLos()) {
				r1Los.setC2(toDouble(r1Los.getC2()) + toDouble(r2.getC62()));
				r1Los.setC3(toDouble(r1Los.getC3()) + toDouble(r2.getC63()));
				r1Los.setC4(toDouble(r1Los.getC4()) + toDouble(r2.getC64()));
				r1Los.setC5(toDouble(r1Los.getC5()) + toDouble(r2.getC65()));
				r1Los.setC6(toDouble(r1Los.getC6()) + toDouble(r2.getC66()));
			}
			else {
				r1Other.setC2(toDouble(r1Other.getC2()) + toDouble(r2.getC62()));
				r1Other.setC3(toDouble(r1Other.getC3()) + toDouble(r2.getC63()));
				r1Other.setC4(toDouble(r1Other.getC4()) + toDouble(r2.getC64()));
				r1Other.setC5(toDouble(r1Other.getC5()) + toDouble(r2.getC65()));
				r1Other.setC6(toDouble(r1Other.getC6()) + toDouble(r2.getC66()));
			}
		}

		f2tp.setR1List(list1);

		// Rounding to 3 places also turns every null cell into 0.0.
		for (F2tpR1Details p : f2tp.getR1List()) {
			p.setC2(Utilities.round(toDouble(p.getC2()), 3));
			p.setC3(Utilities.round(toDouble(p.getC3()), 3));
			p.setC4(Utilities.round(toDouble(p.getC4()), 3));
			p.setC5(Utilities.round(toDouble(p.getC5()), 3));
			p.setC6(Utilities.round(toDouble(p.getC6()), 3));
			p.setC9(Utilities.round(toDouble(p.getC9()), 3));
			p.setC10(Utilities.round(toDouble(p.getC10()), 3));
		}

		f2tp.calcSection1();

		// Of the codes removed above, only 410 returns to section 2; the TreeMap puts it back in
		// code order.
		if (poll410 != null)
			map.put(410, poll410);

		List<F2tpR2Details> list2 = new ArrayList<F2tpR2Details>();
		list2.addAll(map.values());
		f2tp.setR2List(list2);

		for (F2tpR2Details p : f2tp.getR2List()) {
			p.setC2(Utilities.round(toDouble(p.getC2()), 9));
			p.setC4(Utilities.round(toDouble(p.getC4()), 9));
			p.setC5(Utilities.round(toDouble(p.getC5()), 9));
			p.setC62(Utilities.round(toDouble(p.getC62()), 3));
			p.setC63(Utilities.round(toDouble(p.getC63()), 3));
			p.setC64(Utilities.round(toDouble(p.getC64()), 3));
			p.setC65(Utilities.round(toDouble(p.getC65()), 3));
			p.setC66(Utilities.round(toDouble(p.getC66()), 3));
		}

		List<F2tpR3Details> list3 = F2tpR3Details.createF2tpR3List();
		F2tpR3Details r301 = list3.get(0);
		F2tpR3Details r302 = list3.get(1);

		// Section 3 takes the count of all sources, the count of organized sources, and C7 of
		// section-1 row 101.
		r301.setC1(sourceCount);
		r301.setC2(sourceOrgCount);
		r301.setC4(f2tp.getR1Details(101).getC7());

		// v sums C4 + C5 of every section-2 row, including 410, plus C9 + C10 of rows 104–106.
		double v = 0.0;
		for (F2tpR2Details r2 : f2tp.getR2List()) {
			v += toDouble(r2.getC4()) + toDouble(r2.getC5());
		}

		F2tpR1Details r1 = f2tp.getR1Details(104);
		v += toDouble(r1.getC9()) + toDouble(r1.getC10());
		r1 = f2tp.getR1Details(105);
		v += toDouble(r1.getC9()) + toDouble(r1.getC10());
		r1 = f2tp.getR1Details(106);
		// Unless isRecalcNO is set, row 106 values are divided by 1.53. Example: C9 of 3.06 adds
		// 2.0.
		v += toDouble(f2tp.isRecalcNO() ? r1.getC9() : r1.getC9()/1.53) + 
			 toDouble(f2tp.isRecalcNO() ? r1.getC10() : r1.getC10()/1.53);

		r301.setC3(Utilities.round(v, 3));

		// Both section-3 rows receive the same four values.
		r302.setC1(r301.getC1());
		r302.setC2(r301.getC2());
		r302.setC3(r301.getC3());
		r302.setC4(r301.getC4());

		f2tp.setR3List(list3);

		// Stored measures, if any, are padded to five rows numbered from 401 + current size. For
		// example, two stored rows gain rows 403, 404 and 405. With none stored, the default list
		// is used.
		List<F2tpR4Details> list4 = getMeasure2tpDAO().getList(
						f2tp.getYear(), f2tp.getRegion(), f2tp.getNuCode());
		if (list4.size() != 0) {
			while (list4.size() < 5) {
				list4.add(new F2tpR4Details(Integer.valueOf(401 + list4.size())));
			}
		}
		else
			list4 = F2tpR4Details.createF2tpR4List();
		f2tp.setR4List(list4);

		List<F2tpR5Details> list5 = F2tpR5Details.createF2tpR5List();

		// Each section-5 row takes a boiler total as C3 and subtracts it from the C7 of section-1
		// rows 102, 104, 105, 106 and 108 to give C4.
		r1 = f2tp.getR1Details(102);
		F2tpR5Details r5 = list5.get(0);
		r5.setC3(row5[0]);
		r5.setC4(r1.getC7() - row5[0]);

		r1 = f2tp.getR1Details(104);
		r5 = list5.get(1);
		r5.setC3(row5[1]);
		r5.setC4(r1.getC7() - row5[1]);

		r1 = f2tp.getR1Details(105);
		r5 = list5.get(2);
		r5.setC3(row5[2]);
		r5.setC4(r1.getC7() - row5[2]);

		r1 = f2tp.getR1Details(106);
		r5 = list5.get(3);
		r5.setC3(row5[3]);
		r5.setC4(r1.getC7() - row5[3]);

		r1 = f2tp.getR1Details(108);
		r5 = list5.get(4);
		r5.setC3(row5[4]);
		r5.setC4(r1.getC7() - row5[4]);

		f2tp.setR5List(list5);
	}
	
	public void sumForm() {
	}

	/**
	 * Treats an unset cell as zero, so every sum and rounding step above accepts nulls.
	 */
	protected double toDouble(Double d) {
		return d != null ? d.doubleValue() : 0.0;
	}
	
	/**
	 * Returns null when the permission service is missing or the lookup fails, in which case
	 * copyPdvVsv does nothing.
	 */
	protected PermissionController getPermissionController() {
		Object obj2 = null;
		try {
			obj2 = ServiceLocatorFactory.getLocator().getService(
					"weldalin.ecosafe.air.permission.PermissionController");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
	}
	if (obj2 != null)
		return (PermissionController) obj2;
	return null;
	}
	
	/**
	 * Writes permit limits into the existing section-2 rows, skipping permits for which the
	 * interval gives no days. Pollutants absent from the map are ignored, and a later permit
	 * overwrites an earlier one for the same code.
	 */
	protected void copyPdvVsv(Map<Integer, F2tpR2Details> map, 
			double kPeriod) throws DaoException 
	{
		PermissionController permController = getPermissionController();
		if (permController == null) 
			return;
			
		TaskParams taskParams = new TaskParams(f2tp.getRegion(), 
				f2tp.getYear(), 0, f2tp.getNuCode());
		List<PermissionShort> permList = permController.getPermissionList(taskParams);

		PeriodInterval interval;
		
		// Without explicit bounds, the interval comes from the quarter-0 start and end dates of
		// the form's year.
		if (f2tp.getBeginInterval() != null && f2tp.getEndInterval() != null)
			interval = new PeriodInterval(f2tp.getBeginInterval(), f2tp.getEndInterval());
		else
			interval = new PeriodInterval(
				Utilities.getStartDateQuarter(0, f2tp.getYear()),
				Utilities.getEndDateQuarter(0, f2tp.getYear()));

		for (PermissionShort perm : permList) {
			// The offset from the permit's start year selects the yearly limit, and an offset past
			// a pollutant's PDV or VSV count reads as 0. Example: start year N and form year N+2
			// give index 2.
			int year = f2tp.getYear() - perm.getStartYear();
			interval.setPeriod(perm.getStartDate(), perm.getEndDate());
			if (interval.days() > 0) {
				List<IPermissionPollutant> permPollList = permController.getPollutants(perm.getId(), perm.getVersion());
				if (permPollList.size() > 0) {
					for (IPermissionPollutant poll : permPollList) {
						F2tpR2Details r2 = map.get(poll.getCode());
						if (r2 != null) {
							double pdv = 0;
							double vsv = 0;
							if (year < poll.getPDVCount())
								pdv = poll.getPdv(year);
							if (year < poll.getVSVCount())
								vsv = poll.getVsv(year);
							// Exactly one of C4 or C5 is set per pollutant. Example: pdv 1.0, vsv
							// 0.5 and IntervalPart 0.5 give C5 = 0.75 with C4 null.
							if (vsv > 0) {
								r2.setC4(null);
								r2.setC5(Utilities.round(
										(pdv + vsv) * interval.IntervalPart(), 9));
							}
							else {
								r2.setC4(Utilities.round(
										pdv * interval.IntervalPart(), 9));
								r2.setC5(null);
							}
						}
					} // for poll
			    } 
			} // if interval
		} // for permit
	} 
	
	/**
	 * Created once on first call and reused afterwards.
	 */
	protected Measure2tpDAO getMeasure2tpDAO() {
		if (measure2tpDAO == null)
			measure2tpDAO = new Measure2tpDAO();
		return measure2tpDAO;
	} 
}
