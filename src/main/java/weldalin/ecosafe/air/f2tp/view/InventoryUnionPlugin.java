/*
 * Fills a union 2TP-air form from emission inventory data, and can also add up the already filled
 * forms of selected branches. The constructor picks the branch forms, optionally filtered by OKTMO
 * code, and keeps them in f2tpSelectList, which both updateForm and sumForm read. updateForm walks
 * each branch inventory and accumulates per-pollutant totals in a code-keyed map. copyPdvVsv then
 * writes permit limits into that map, and sections 1 to 5 of the inherited f2tp are rebuilt from
 * it. sumForm instead adds each selected branch form into f2tp row by row, and it relies on
 * f2tp.calcSection1 to refresh section 1 totals.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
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
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.Reclamation;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Плагин для расчета объединенной формы 2ТП-воздух по данным филиалов.
 */
public class InventoryUnionPlugin extends InventoryPlugin {

	/**
	 * Number of decimal digits kept for most rounded values; code 703 gets prec+6, that is 9.
	 */
	private final int prec = 3;
	// Список объектов 2ТП всех филиалов
	private ArrayList<F2tpDetails> f2tpSelectList;
	
	/**
	 * Конструктор без списка филиалов
	 * 
	 * @param f2tp
	 */
	public InventoryUnionPlugin(F2tpDetails f2tp) {
		// Leaves f2tpSelectList null, so sumForm returns at once and updateForm reads only the
		// inventory of the form's own nature-user code.
		super(f2tp);
	}
	/**
	 * 
	 * @param f2tp
	 * 			основная часть отчета ЮЛ (любого типа)
	 * @param nuList
	 * 			список филиалов (in) 
	 * @param oktmoCode
	 * 			код в ОКТМО для отбора филиалов
	 */
	public InventoryUnionPlugin(F2tpDetails f2tp, SelectController nuList, String oktmoCode) {
		super(f2tp);
		f2tpSelectList = new ArrayList<F2tpDetails>();
		
		// Candidates are the codes the selector returns for the union form's own nature-user code;
		// each getData result is cast to F2tpDetails.
		for (String nuCode : nuList.getNuSelectCodeList(f2tp.getNuCode())) {
			F2tpDetails data = (F2tpDetails)nuList.getData(nuCode);
			if (f2tp.isByOktmo()) {
				// A branch is kept when the OKTMO of its second address equals oktmoCode, or when
				// oktmoCode is empty; e.g. code "X" keeps only branches whose address 2 has OKTMO
				// "X". When isByOktmo is false no filter applies.
				if (!oktmoCode.equals(data.getNatureUser().getAddress(2).getOktmo()) && !oktmoCode.equals("")) {
					continue;
				}
			}	
			f2tpSelectList.add(data);
		}
	}	
	public List<F2tpDetails> getF2tpSelectList() {
		return f2tpSelectList;
	}
	
	/**
	 * Looks up the union permission DAO by name; a failed lookup only prints the stack trace and
	 * yields null, which makes copyPdvVsv skip permit limits.
	 */
	@Override
	protected PermissionController getPermissionController() {
		Object dao = null; 
		try {
			dao = ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe.air.permission.dao.PermissionUnionDAO");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		if (dao != null) return (PermissionController)dao;  
		return null;
	}	
	
	/**
	 * Rounds a section value: pollutant code 703 keeps prec+6 digits and every other code keeps
	 * prec digits; section 3 passes code 0 to get prec.
	 */
	private double round(int code, double value) {
		if (code == 703) {
			return Utilities.round(toDouble(value), prec+6);
		} 
		return Utilities.round(toDouble(value), prec);
	}	
	
	private double round1(int code, double value) {
		if (code == 703) {
			return Utilities.round(toDouble(value), prec+6);
		} 
		return Utilities.round(toDouble(value), prec+1);
	}	
	
	/**
	 *  Расчет ПК Инвентаризация и заполнение формы 2ТП-воздух
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public void updateForm() throws DaoException, WeldalinException, ClassNotFoundException, ServiceLocatorException {
		Object service = null;
		// Messages from the previous run are cleared first, so the list holds only the
		// unknown-pollutant errors found in this pass.
		f2tp.getErrorMes().clear();
		
		try {
			service = ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		// Without the inventory controller nothing can be computed, so the user gets an error
		// instead of an empty form.
		if (service == null) throw new UserException("ПК Инвентаризация не установлен");
		// Раздел5: выбросы котельных по группам веществ
		double[] row5 = new double[5];
		//Раздел2 Перечень загрязнителей
		Map<Integer, F2tpR2Details> map = new TreeMap<Integer, F2tpR2Details>();
		// Процентный коэффициент для показателей
		double kInterval = 1.0;
		// kInterval stays 1.0 unless both interval bounds are set; then the value from
		// getPeriodCalc scales every emission figure below.
		if (f2tp.getBeginInterval()!=null && f2tp.getEndInterval()!=null) {
			kInterval = Utilities.getPeriodCalc(f2tp.getBeginInterval(), f2tp.getEndInterval(), f2tp.getYear(), 0); 
		}
		// Раздел3
		int sourceCount = 0; // Общее количество источников
		int sourceOrgCount = 0; // Общее количество организованных источников
		
		List<String> nuCodes = new ArrayList<String>();
		
		// Branch codes come from the selection list when it is non-empty; otherwise only the
		// form's own code is processed.
		if (f2tpSelectList != null && f2tpSelectList.size()>0) {
			for (F2tpDetails data : f2tpSelectList) {
				nuCodes.add(data.getNuCode());
			}
		} else {
			nuCodes.add(f2tp.getNuCode());
		}
		
		// map and row5 are created once before this loop, so each branch's inventory adds to the
		// same totals, and the sections are rebuilt from those running totals on every pass.
		for (String nuCode : nuCodes) {
			
			InventoryController controller = (InventoryController)service;
	
			// Period 0 is passed for the inventory, the same period that TaskParams uses in
			// copyPdvVsv.
			Inventory inv = controller.getInventory(f2tp.getYear(), 0, nuCode, f2tp.getRegion());
			// Every source counts towards the section 3 total, organized or not.
			sourceCount += inv.getSources().size();
			if (inv.getSources().size() != 0) {
				for (EmissionSource s : inv.getSources()) {
					// Each source starts from the interval coefficient, while transfer sources
					// keep full values with k = 1.0; e.g. an emission of 10 with k = 0.75 adds
					// 7.5, but a transfer source adds 10.
					double k = kInterval;
					// коэффициент для строк переноса
					if (s.getRecalcMode() == EmissionSource.RecalcMode.перенос) k = 1.0;	
					
					// Gas cleaning and pollutant lists are loaded from the controller only when
					// the source has none yet.
					if (s.getGasCleaningList() == null) s.setGasCleaningList(controller.getGasCleaningList(inv.getYear(), inv.getPeriod(), inv.getNuCode(), s.getNumber()));
					if (s.getPollutants() == null) s.setPollutants(controller.getPollutantESWithNorm(inv.getYear(), inv.getPeriod(), inv.getNuCode(), s.getNumber()));
		
					for (PollutantES p : s.getPollutantsWithCleanInfo()) {
						// The first time a code is met, its F2tpR2Details is built from the
						// pollutant classifier and stored in map; later sources and branches add
						// to that same entry.
						F2tpR2Details pollItem = map.get(p.getCode());
						if (pollItem == null) {
							Pollutant poll = controller.getPollutantsController().getPollutant(p.getCode());
							if (poll != null) {
								pollItem = new F2tpR2Details(poll);
								map.put(p.getCode(), pollItem); 
							}
						}
						// An unknown code is reported with its enterprise, source number and name,
						// and its amounts go into no section or row5 bucket.
						if (pollItem == null) {
							f2tp.getErrorMes().add(
									 "Раздел 2. Предприятие " + s.getNatureUser().getFullName()
							         + " источник выбросов " + s.getNumber() + " " + s.getName()  
							         + " содержит в списке вещество с кодом " + p.getCode()
							         + " отсутствующее в классификаторе загрязняющих веществ ");
						} else {
							pollItem.setC2(toDouble(pollItem.getC2())+p.getEmissionY()*k);
							// Before minus cleaning, never below zero; e.g. before 5, cleaning 2
							// and k 0.5 give 1.5, while cleaning 6 gives 0. It feeds C62 for all
							// sources and C63 only for organized ones.
							double before = Math.max(p.getBefore()-p.getCleaning(), 0.0)*k;
							pollItem.setC62(toDouble(pollItem.getC62())+before);
							if (!s.isNotOrganized()) {
								pollItem.setC63(toDouble(pollItem.getC63())+before);
							}
							pollItem.setC64(toDouble(pollItem.getC64())+p.getCleaning()*k);
							pollItem.setC65(toDouble(pollItem.getC65())+p.getCleaned()*k);
							
							// Boiler emissions go into one row5 bucket, checked in this order:
							// hard substances, 330, 337, 301, then 304 multiplied by 1.53 into the
							// 301 bucket, then LOS substances other than 410; e.g. 2.0 of code 304
							// adds 3.06 to row5[3]. A code that matches none adds nothing.
							double emissionY = p.getEmissionY()*k;
							if (s.isBoiler()) {
								if (p.isHard()) {
									row5[0] += emissionY;
								} else if (p.getCode() == 330) {
									row5[1] += emissionY;
								} else if (p.getCode() == 337) {
									row5[2] += emissionY;
								} else if (p.getCode() == 301) {
									row5[3] += emissionY;
								} else if (p.getCode() == 304) {
									row5[3] += emissionY*1.53;
								} else if (pollItem.isLos() && p.getCode() != 410) {
									row5[4] += emissionY;
								}
							}
							System.out.println("poll.code="+p.getCode()+" source "+s.getNumber()+" isBoiler="+s.isBoiler()+" "+row5[4]);
						}
					}
					
					// The organized counter rises once per source, after its pollutants are
					// handled.
					if (!s.isNotOrganized()) {
						sourceOrgCount++; // посчитать общее количество организованных источников
					}
					
				}
				// Улавливаемые вещества ограничить данными по утилизации
				List<Reclamation> reclList = controller.getReclamationList(inv.getYear(), inv.getPeriod(), inv.getNuCode(), inv.getRegion());
				// C66 is set, not added, capped by the C65 accumulated so far: with C65 = 4.2 and
				// a reclamation amount of 3, C66 becomes 3, and with 5 it becomes 4.2. Codes
				// absent from map are ignored.
				for (Reclamation r : reclList) {
					F2tpR2Details pollItem = map.get(r.getCode());
					if (pollItem != null) {
						pollItem.setC66(Math.min(toDouble(pollItem.getC65()), r.getAmount()));
					}
				}
			}

			try {
				// Permit limits overwrite C4 and C5 of map entries; any error here is printed and
				// the form is still filled without them.
				copyPdvVsv(map, kInterval);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			List<F2tpR1Details> list1 = F2tpR1Details.createF2tpR1List();
			// kept holds every entry, including those removed below, so that map.putAll(kept) can
			// restore them before the next branch is added.
			Map<Integer, F2tpR2Details> kept = new TreeMap<Integer, F2tpR2Details>(map);
			// Codes 330, 337, 301, 304, 410 and 401 leave map and go to fixed section 1 rows by
			// list position: 330 to index 3, 337 to index 4, 301 and 304 to index 5, and 410 and
			// 401 to index 6.
			F2tpR2Details pollItem = map.remove(330);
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
			pollItem = map.remove(337);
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
			pollItem = map.remove(301);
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
			// 304 is added on top of 301's row, with each column scaled by 1.53; e.g. C62 of 1.0
			// for 301 and 2.0 for 304 gives 4.06. Its C9 and C10 are not carried over.
			pollItem = map.remove(304);
			if (pollItem != null) {
				F2tpR1Details r1 = list1.get(5);
				r1.setC2(toDouble(r1.getC2()) + 1.53*toDouble(pollItem.getC62()));
				r1.setC3(toDouble(r1.getC3()) + 1.53*toDouble(pollItem.getC63()));
				r1.setC4(toDouble(r1.getC4()) + 1.53*toDouble(pollItem.getC64()));
				r1.setC5(toDouble(r1.getC5()) + 1.53*toDouble(pollItem.getC65()));
				r1.setC6(toDouble(r1.getC6()) + 1.53*toDouble(pollItem.getC66()));
			}
			pollItem = map.remove(410);
			// 410 is kept aside so it can return to section 2 after section 1 is built, which 401
			// does not.
			F2tpR2Details poll410 = pollItem;
			if (pollItem != null) {
				F2tpR1Details r1 = list1.get(6);
				r1.setC2(pollItem.getC62());
				r1.setC3(pollItem.getC63());
				r1.setC4(pollItem.getC64());
				r1.setC5(pollItem.getC65());
				r1.setC6(pollItem.getC66());
			}
			pollItem = map.remove(401);
			if (pollItem != null) {
				F2tpR1Details r1 = list1.get(6);
				r1.setC2(toDouble(r1.getC2())+toDouble(pollItem.getC62()));
				r1.setC3(toDouble(r1.getC3())+toDouble(pollItem.getC63()));
				r1.setC4(toDouble(r1.getC4())+toDouble(pollItem.getC64()));
				r1.setC5(toDouble(r1.getC5())+toDouble(pollItem.getC65()));
				r1.setC6(toDouble(r1.getC6())+toDouble(pollItem.getC66()));
			}
			F2tpR1Details r1_102 = list1.get(1);
			F2tpR1Details r1_108 = list1.get(7);
			F2tpR1Details r1_109 = list1.get(8);
			// Each code still in map falls into exactly one of three rows: hard substances first,
			// then LOS, then all others.
			for (F2tpR2Details r2 : map.values()) {
				if (r2.isHard()) {
	                r1_102.setC2(toDouble(r1_102.getC2())+toDouble(r2.getC62()));
	                r1_102.setC3(toDouble(r1_102.getC3())+toDouble(r2.getC63()));
	                r1_102.setC4(toDouble(r1_102.getC4())+toDouble(r2.getC64()));
	                r1_102.setC5(toDouble(r1_102.getC5())+toDouble(r2.getC65()));
	                r1_102.setC6(toDouble(r1_102.getC6())+toDouble(r2.getC66()));
				} else if (r2.isLos()) {
	                r1_108.setC2(toDouble(r1_108.getC2())+toDouble(r2.getC62()));
	                r1_108.setC3(toDouble(r1_108.getC3())+toDouble(r2.getC63()));
	                r1_108.setC4(toDouble(r1_108.getC4())+toDouble(r2.getC64()));
	                r1_108.setC5(toDouble(r1_108.getC5())+toDouble(r2.getC65()));
	                r1_108.setC6(toDouble(r1_108.getC6())+toDouble(r2.getC66()));
				} else {
	                r1_109.setC2(toDouble(r1_109.getC2())+toDouble(r2.getC62()));
	                r1_109.setC3(toDouble(r1_109.getC3())+toDouble(r2.getC63()));
	                r1_109.setC4(toDouble(r1_109.getC4())+toDouble(r2.getC64()));
	                r1_109.setC5(toDouble(r1_109.getC5())+toDouble(r2.getC65()));
	                r1_109.setC6(toDouble(r1_109.getC6())+toDouble(r2.getC66()));
				}
			}
			f2tp.setR1List(list1); // обновить раздел 1
			// calcSection1 runs before the rounding below, so derived totals come from unrounded
			// sums.
			f2tp.calcSection1();
			
		    for (F2tpR1Details p : f2tp.getR1List()) {
		    	p.setC2(Utilities.round(toDouble(p.getC2()), prec));
		    	p.setC3(Utilities.round(toDouble(p.getC3()), prec));
		    	p.setC4(Utilities.round(toDouble(p.getC4()), prec));
		    	p.setC5(Utilities.round(toDouble(p.getC5()), prec));
		    	p.setC6(Utilities.round(toDouble(p.getC6()), prec));
		    }			
			
			// Section 2 thus lists every collected code except 330, 337, 301, 304 and 401, in
			// ascending code order from the TreeMap.
			if (poll410 != null) map.put(410, poll410);
			List<F2tpR2Details> list2 = new ArrayList<F2tpR2Details>();
			list2.addAll(map.values());
			f2tp.setR2List(list2); // обновить раздел 2
			// Restoring keeps every code in map for the next branch pass; the row objects in list2
			// are the same ones held by map, so the rounding below also changes map's values.
			map.putAll(kept);
			
			// заполнение раздела3		
			List<F2tpR3Details> list3 = F2tpR3Details.createF2tpR3List();
			F2tpR3Details r301 = list3.get(0);
			F2tpR3Details r302 = list3.get(1);
			r301.setC1(sourceCount);
			r301.setC2(sourceOrgCount);
			// C4 of the first row is C7 of section 1 row 101, read after calcSection1.
			r301.setC4(f2tp.getR1Details(101).getC7());
			
			double v = 0;
			// v adds the rounded C4 and C5 of every section 2 row, then C9 and C10 of section 1
			// rows 104, 105 and 106.
			for (F2tpR2Details r2 : f2tp.getR2List()) {
				v += Utilities.round(toDouble(r2.getC4()), prec) + Utilities.round(toDouble(r2.getC5()), prec); 
			}
			F2tpR1Details r1 = f2tp.getR1Details(104);
			v += toDouble(r1.getC9())+toDouble(r1.getC10());
			r1 = f2tp.getR1Details(105);
			v += toDouble(r1.getC9())+toDouble(r1.getC10());
			r1 = f2tp.getR1Details(106);
			// Unless isRecalcNO is set, row 106's C9 and C10 are divided by 1.53; e.g. a C9 of
			// 3.06 adds 2.0.
			v += (f2tp.isRecalcNO() ? toDouble(r1.getC9()) : toDouble(r1.getC9())/1.53)
			   + (f2tp.isRecalcNO() ? toDouble(r1.getC10()) : toDouble(r1.getC10())/1.53);
			
			r301.setC3(Utilities.round(v, prec));
			
			// Both section 3 rows receive identical values.
			r302.setC1(r301.getC1());
			r302.setC2(r301.getC2());
			r302.setC3(r301.getC3());
			r302.setC4(r301.getC4());
			
			// round для раздела 2
			f2tp.setR3List(list3);
			// Section 2 values are rounded only after section 3 has summed them, with code 703
			// kept to 9 digits.
			for (F2tpR2Details p : f2tp.getR2List()) {
				p.setC2(round(p.getCode(), toDouble(p.getC2())));
				p.setC4(round(p.getCode(), toDouble(p.getC4())));
				p.setC5(round(p.getCode(), toDouble(p.getC5())));
				p.setC62(round(p.getCode(), toDouble(p.getC62())));
				p.setC63(round(p.getCode(), toDouble(p.getC63())));
				p.setC64(round(p.getCode(), toDouble(p.getC64())));
				p.setC65(round(p.getCode(), toDouble(p.getC65())));
				p.setC66(round(p.getCode(), toDouble(p.getC66())));
			}
			
			// round для раздела3			            	
		    for (F2tpR3Details p : f2tp.getR3List()) {
		    	p.setC3(round(0, toDouble(p.getC3())));
		    	p.setC4(round(0, toDouble(p.getC4())));
		    }
		    
		    // Section 4 comes from the measures DAO for the form's own code, not per branch.
		    List<F2tpR4Details> list4 = this.getMeasure2tpDAO().getList(f2tp.getYear(), f2tp.getRegion(), f2tp.getNuCode());
		    if (list4.size() != 0) {
				// A non-empty list is padded to five rows whose codes continue from 401; e.g.
				// three stored rows get new rows 404 and 405. An empty result is replaced by the
				// default list.
				while (list4.size() < 5) {
					list4.add(new F2tpR4Details(401+list4.size()));
				}
		    } else {
		    	list4 = F2tpR4Details.createF2tpR4List();
		    }
		    // обновить раздел 4
			f2tp.setR4List(list4);	    
		    
		    List<F2tpR5Details> list5 = F2tpR5Details.createF2tpR5List();
		    r1 = f2tp.getR1Details(102);
		    F2tpR5Details r5 = list5.get(0);
		    r5.setC3(row5[0]); 
		    // C4 is the section 1 total C7 of the matching row minus the boiler share; e.g. C7 =
		    // 10 and row5[0] = 4 give 6. Rows 102, 104, 105, 106 and 108 pair with row5 indexes 0
		    // to 4.
		    r5.setC4(r1.getC7()-row5[0]);
		    r1 = f2tp.getR1Details(104);
		    r5 = list5.get(1);
		    r5.setC3(row5[1]); 
		    r5.setC4(r1.getC7()-row5[1]);
		    r1 = f2tp.getR1Details(105);
		    r5 = list5.get(2);
		    r5.setC3(row5[2]); 
		    r5.setC4(r1.getC7()-row5[2]);
		    r1 = f2tp.getR1Details(106);
		    r5 = list5.get(3);
		    r5.setC3(row5[3]); 
		    r5.setC4(r1.getC7()-row5[3]);
		    r1 = f2tp.getR1Details(108);
		    r5 = list5.get(4);
		    r5.setC3(row5[4]); 
		    r5.setC4(r1.getC7()-row5[4]);
		    // обновить раздел 5
		    f2tp.setR5List(list5);
		}
	}
	/**
	 * Установка ПДВ и ВСВ
	 *        
	 * @param map - загрязняющие вещества раздела 2 по кодам
	 * @param kPeriod - процентный коэффициент для показателей
	 * @throws DaoException 
	 * 
	 * @see PermissionController#getPermissionList(weldalin.common.TaskParams)
	 */
	@Override
	protected void copyPdvVsv(Map<Integer, F2tpR2Details> map, double kPeriod) throws DaoException {
		// ПДВ/ВСВ
		PermissionController permController = getPermissionController();
		// Nothing is written when the permission DAO could not be found.
		if (permController != null) {
			TaskParams taskParams = new TaskParams(f2tp.getRegion(), f2tp.getYear(), 0, f2tp.getNuCode());
			// полный список разрешений
			List<PermissionShort> permList = permController.getPermissionList(taskParams);
			// вспомогательный контейнер
			PeriodInterval interval = null;
			// The report interval is the form's own interval when both bounds are set, otherwise
			// the quarter-0 start and end dates of the report year.
			if (f2tp.getBeginInterval()!=null && f2tp.getEndInterval()!=null) {
				interval = new PeriodInterval(f2tp.getBeginInterval(), f2tp.getEndInterval());
			} else {
				interval = new PeriodInterval(Utilities.getStartDateQuarter(0, f2tp.getYear()),
												Utilities.getEndDateQuarter(0, f2tp.getYear()));
			}
			// цикл по разрешениям
			for (PermissionShort perm : permList) {
				// смещение на погодовые показатели
				int year = f2tp.getYear()-perm.getStartYear();
				// сужение интервала в соответствии с периодом действия разрешения 
				interval.setPeriod(perm.getStartDate(), perm.getEndDate());
				// если диапазон пустой, то следующее разрешение
				if (interval.days() > 0) {
					// список ПДВ/ВСВ
					List<IPermissionPollutant> permPollList = 
													permController.getPollutants(perm.getId(), perm.getVersion()); 
					// переносим ПДВ или ВСВ в отчет в соответствии с периодом отчета, например, ПДВ=100 * 3/4 (9 месяцев)
					if (permPollList.size() > 0) {
						for (IPermissionPollutant poll : permPollList) {
							// Limits are written only for codes already collected in map; other
							// permit pollutants are skipped.
							F2tpR2Details r2 = map.get(poll.getCode());
							if (r2 != null) {
								double pdv = 0;
								double vsv = 0;
								// year indexes the per-year limits counted from the permit's start
								// year; a limit with no entry at that offset counts as 0.
								if (year < poll.getPDVCount())
									pdv = poll.getPdv(year);
								if (year < poll.getVSVCount())
									vsv = poll.getVsv(year);
								// With a positive VSV, PDV+VSV goes to C5 and C4 is cleared; e.g.
								// PDV 80, VSV 20 and an interval part of 0.5 give C5 = 50.
								// Otherwise PDV alone goes to C4 and C5 is cleared. A later permit
								// for the same code replaces these values.
								if (vsv>0) {
									r2.setC4(null);
									r2.setC5(Utilities.round((pdv+vsv)*interval.IntervalPart(), 9));
								} else {
									r2.setC4(Utilities.round(pdv*interval.IntervalPart(), 9));
									r2.setC5(null);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Treats a null count as 0 so section 3 counts can be added.
	 */
	private int toInteger(Integer value) {
		return value != null ? value : 0;
	}
	
	/**
	 * Вычисление данных объединенной формы из данных составных форм филиалов.
	 * 
	 * Данные о списке филиалов берутся из списка <b>f2tpSelectList</b>.
	 * 
	 * @see #InventoryUnionPlugin(F2tpDetails, SelectController, String)
	 */
	@Override
	public void sumForm() {
		// Nothing is summed without a selection list, e.g. after the one-argument constructor.
		if (f2tpSelectList == null || f2tpSelectList.size()==0) return;
		for (F2tpDetails f : f2tpSelectList) {
			// the form being made is not one of its own summands, where its enterprise is ticked
			if (f != null && f != f2tp) {
				// 1.Раздел
				for (int i = 1; i < f2tp.getR1List().length; i++) {
					// Rows are matched by code 101+i starting at i = 1, so row 101 is not added
					// directly; calcSection1 below recomputes the totals from the added rows.
					F2tpR1Details r1 = f2tp.getR1Details(i+101);
					F2tpR1Details or1 = f.getR1Details(i+101);
					r1.setC2(toDouble(r1.getC2()) + toDouble(or1.getC2()));
					r1.setC3(toDouble(r1.getC3()) + toDouble(or1.getC3()));
					r1.setC4(toDouble(r1.getC4()) + toDouble(or1.getC4()));
					r1.setC5(toDouble(r1.getC5()) + toDouble(or1.getC5()));
					r1.setC6(toDouble(r1.getC6()) + toDouble(or1.getC6()));
					r1.setC9(toDouble(r1.getC9()) + toDouble(or1.getC9()));
					r1.setC10(toDouble(r1.getC10()) + toDouble(or1.getC10()));
				}
				// пересчитать итоги 1.раздела 
				f2tp.calcSection1();			
				// 2.Раздел
				for (F2tpR2Details r2 : f.getR2List()) {
					// A pollutant missing from the union form is added as a clone of the branch
					// row; an existing one gets every amount column added.
					F2tpR2Details poll = f2tp.getR2Details(r2.getPollCode());
					if (poll == null) {
						f2tp.getR2List().add(r2.clone());
					} else {
	                    poll.setC2(toDouble(poll.getC2()) + toDouble(r2.getC2()));
	                    poll.setC4(toDouble(poll.getC4()) + toDouble(r2.getC4()));
	                    poll.setC5(toDouble(poll.getC5()) + toDouble(r2.getC5()));
						poll.setC62(toDouble(poll.getC62()) + toDouble(r2.getC62()));
						poll.setC63(toDouble(poll.getC63()) + toDouble(r2.getC63()));
						poll.setC64(toDouble(poll.getC64()) + toDouble(r2.getC64()));
						poll.setC65(toDouble(poll.getC65()) + toDouble(r2.getC65()));
						poll.setC66(toDouble(poll.getC66()) + toDouble(r2.getC66()));
						// The LOS, hard and stat flags are taken from the branch row, replacing
						// the union's.
						poll.setLos(r2.isLos());
						poll.setHard(r2.isHard());
						poll.setStat(r2.isStat());
					}
				}
				// 3.Раздел 
				int i = 0;				
				// Section 3 rows are paired by position, the i-th union row with branch row 301+i.
				for(F2tpR3Details r3 :f2tp.getR3List()) {
					F2tpR3Details or3 = f.getR3Details(301+(i++));
					r3.setC1(toInteger(r3.getC1()) + toInteger(or3.getC1()));
					r3.setC2(toInteger(r3.getC2()) + toInteger(or3.getC2()));
					r3.setC3(toDouble(r3.getC3()) + toDouble(or3.getC3()));
					r3.setC4(toDouble(r3.getC4()) + toDouble(or3.getC4()));
				}
				// 4.Раздел
				Map<Integer, F2tpR4Details> map4 = new TreeMap<Integer, F2tpR4Details>();
				// Section 4 rows are keyed by their C1 code; rows with a null or non-positive C1
				// are left out and so drop from the rebuilt list.
				for (F2tpR4Details r4 : f2tp.getR4List()) {
					if (r4.getC1() != null && r4.getC1() > 0)
						map4.put(r4.getC1(), r4);
				}
				for (F2tpR4Details r4 : f.getR4List()) {
					if (r4.getC1() != null && r4.getC1() > 0) {
						F2tpR4Details r = map4.get(r4.getC1());
						if (r == null) {
							// A code that only the branch has is added as its row object itself.
							map4.put(r4.getC1(), r4);
						} else {
							r.setC3(toDouble(r.getC3()) + toDouble(r4.getC3()));
							r.setC4(toDouble(r.getC4()) + toDouble(r4.getC4()));
							r.setC5(toDouble(r.getC5()) + toDouble(r4.getC5()));
							r.setC6(toDouble(r.getC6()) + toDouble(r4.getC6()));
						}
					}
				}
				// The list is rebuilt in ascending C1 order from the TreeMap.
				f2tp.setR4List(new ArrayList<>(map4.values()));
				
	
				// 5.Раздел 
				for(F2tpR5Details r5 : f2tp.getR5List()) {
					// Section 5 rows are matched by row code; a row the branch lacks is left
					// unchanged.
					F2tpR5Details or5 = f.getR5Details(r5.getRowCode());
					if (or5 != null) {
						r5.setC3(toDouble(r5.getC3()) + toDouble(or5.getC3()));
						r5.setC4(toDouble(r5.getC4()) + toDouble(or5.getC4()));
					}
				}
			}
		}
	}


}
