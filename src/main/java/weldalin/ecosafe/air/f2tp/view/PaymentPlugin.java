/*
 * Builds the sections of an F2tpDetails report from yearly fee calculations, the emission
 * inventory and permission norms. The constructor fetches the payment and Flambeau controllers
 * through overridable factory methods, so subclasses only swap the payment service. updateForm
 * picks the payments to use and scales each payment pollutant by the share of the year its payment
 * covers. It sums these per pollutant code into section 2 items, folds chosen codes into section 1
 * rows, and derives sections 3 to 5 from those totals. copyPdvVsv writes permission norms into the
 * section 2 items before section 1 is built, and calcSection1 runs before sections 3 and 5 read
 * column 7 of section 1 rows.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.PeriodInterval;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.YearInterval;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.f2tp.F2tpController;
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
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.Reclamation;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PaymentPlugin {

	/**
	 * Serves as both input (region, year, NuCode, interval dates, isRecalcNO) and output:
	 * updateForm replaces its R1 to R5 lists.
	 */
	protected F2tpDetails f2tp;
	protected PaymentController  paymentController;
	protected FlambeauController flambeauController;
	/**
	 * Inside updateForm this field is hidden by a local InventoryController of the same name, so
	 * controller there means the inventory service.
	 */
	protected F2tpController controller;
	protected Measure2tpDAO measure2tpDAO;

	/**
	 * Both factory calls run from here, so subclass overrides execute before the subclass
	 * constructor body; any ServiceLocatorException escapes the constructor.
	 */
	public PaymentPlugin(F2tpDetails f2tp, F2tpController controller) throws Exception {
		this.f2tp = f2tp;
		this.controller = controller;
		createPaymentController();
    createFlambeauController();
	}

	
	protected void createPaymentController() throws ServiceLocatorException {
		paymentController = (PaymentController)
				ServiceLocatorFactory.getLocator().getService(PaymentController.class.getName());
	}
	
	/**
	 * The service is looked up as FlambeauDeclController but kept through the FlambeauController
	 * type.
	 */
	protected void createFlambeauController() throws ServiceLocatorException {
    flambeauController = (FlambeauDeclController)
        ServiceLocatorFactory.getLocator().getService(FlambeauDeclController.class.getName());
  }
	
	/**
	 * One payment pollutant, cloned, with its inventory source (null when the source number is not
	 * in the inventory) and k, the year share from the owning payment's dates.
	 */
	private class F2TPPollutant {
		public PaymentPollutant poll;
		public EmissionSource source;
		public NormSP norm, vsv;
		public double k;
	}
	
	/**
	 * Fills all five report sections in one pass; throws UserException when no payment exists or
	 * the inventory service is missing.
	 */
	public void updateForm()  throws Exception{
		Map<Integer, EmissionSource> sources = new HashMap<Integer, EmissionSource>();
		double row5[] = new double[5];

		// Список расчетов платы за год за все площадки, включая для РВ
		List<Payment> payments =
						paymentController.getPaymentList(new TaskParams(f2tp.getRegion(), f2tp.getYear(), 0, f2tp.getNuCode()));
		// Payments stored with an empty region are also collected; the list returned first must
		// accept additions, since both addAll and add are applied to it.
		List<Payment> pList =
                    paymentController.getPaymentList(new TaskParams("", f2tp.getYear(), 0, f2tp.getNuCode()));

    if (pList.size() > 0 ) {
    	payments.addAll(pList);
    }   
		// Runs before the Flambeau payment is appended, so that payment keeps the pollutants it
		// came with.
		for (Payment p : payments) {
		  
			p.setPollutants(paymentController.getPollutants(p.getId()));
		}
		
		//Платежка от ФЛАМБО
		Payment pay = flambeauController.getPayment(new TaskParams("", f2tp.getYear(), 0, f2tp.getNuCode()));
		if (pay != null ) {
		  payments.add(pay);
		}
		if (payments.size() == 0) {
			throw new UserException("Расчеты платы за указанный год не найдены");		
		}
		
		// список площадок и источников выбросов + выбрасываемые
		// вещества
		Object obj = null;
		// A locator failure is only printed; the null check below then turns it into a
		// UserException.
		try {
			obj = ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe.air.inventory.InventoryController");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		
		if (obj == null) {
			throw new UserException("ПК Инвентаризация не установлен");
		}
		InventoryController controller = (InventoryController) obj;

		Inventory inv = controller.getInventory(f2tp.getYear(), 0, f2tp.getNuCode(), f2tp.getRegion());

		// Sources are keyed by number so payment pollutants can find their source; each source
		// also gets its pollutants with norms loaded.
		for (EmissionSource es : inv.getSources()) {
			es.setPollutants(controller.getPollutantESWithNorm(f2tp.getYear(), 0, f2tp.getNuCode(), es.getNumber()));
			sources.put(es.getNumber(), es);
		}

		List<F2TPPollutant> polls = new ArrayList<F2TPPollutant>();			
        // True when any payment is yearly (period 0) for the form's own region; payments with an
        // empty region do not set it.
        boolean yearF = false;
		for (Payment p : payments) {
			yearF = yearF || (p.getPeriod() == 0 && p.getRegion().equals(f2tp.getRegion()));
		}        
		// Counts taken here feed columns 1 and 2 of section 3.
		int sourceCount = sources.size(), sourceOrgCount = 0;
		for (EmissionSource es : sources.values()) {
		  if (!es.isNotOrganized()) sourceOrgCount++; 
		}
	  for (Payment p : payments) {
            // If a yearly payment exists, only yearly ones are used, otherwise only periodic ones;
            // either way the region must match or be empty. Example: a yearly and a Q1 payment for
            // the region give just the yearly one.
            if (yearF && p.getPeriod() == 0 && (p.getRegion().equals(f2tp.getRegion()) || p.getRegion().equals("")) 
                || !yearF &&  p.getPeriod() > 0 && (p.getRegion().equals(f2tp.getRegion()) || p.getRegion().equals(""))) {

				// интервал действия расчета платы
				YearInterval interval = new YearInterval(f2tp.getYear());
				interval.setBegin(p.getStartDate());
				interval.setEnd(p.getEndDate());
				for (PaymentPollutant pp : p.getPollutants()) {			
					F2TPPollutant poll = new F2TPPollutant();
					// Any pollutant that is not a PaymentSrcPollutant must be a
					// FlambeauDeclPaymentPollutant, or the cast below throws ClassCastException.
					if (pp instanceof PaymentSrcPollutant) {
					  poll.poll = (PaymentSrcPollutant)pp.clone();
					  poll.source = sources.get(((PaymentSrcPollutant)poll.poll).getSourceNumber());
					} else {
					  poll.poll =  (PaymentPollutant) pp.clone();
					  poll.source =  sources.get(((FlambeauDeclPaymentPollutant)poll.poll).getSource());
					}
					// k weights the inventory figures below, because those describe a whole year
					// while the payment may cover only part of it.
					poll.k = interval.yearPart();
					polls.add(poll);
				}
			}
	  } // платежи / выбросы

	  // свод данных по выбрасываемым веществам независимо от НПС РВ(ФЛ)
		// / источников.
		Map<Integer, F2tpR2Details> map = new TreeMap<Integer, F2tpR2Details>();
		// The TreeMap keeps items sorted by pollutant code, which becomes the row order of section
		// 2.
		for (F2TPPollutant pp : polls) {
			F2tpR2Details pollItem = map.get(pp.poll.getCode());
			if (pollItem == null) {
				Pollutant poll = controller.getPollutantsController().getPollutant(pp.poll.getCode());
				pollItem = new F2tpR2Details(poll); // Код
				map.put(pp.poll.getCode(), pollItem);
			}
			// Emission facts are taken as is, without k; C62 is refreshed after every addition so
			// it always equals C2.
			pollItem.setC2(toDouble(pollItem.getC2()) + pp.poll.getEmissionFact());
			// по НПС РВ первое и второе равны
			pollItem.setC62(pollItem.getC2());
			// C63 counts only organized sources; a pollutant whose source is not in the inventory
			// adds to C2 but to nothing source-based.
			if (pp.source != null && !pp.source.isNotOrganized()) {
				pollItem.setC63(toDouble(pollItem.getC63()) + pp.poll.getEmissionFact());
			}
			PollutantES p = (pp.source == null ? null : pp.source.getPollutant(pp.poll.getCode()));
			if (p != null) {
				double before = Math.max(p.getBefore() - p.getCleaning(), 0) * pp.k;
				// Inventory figures are added once per payment row that names the source, each
				// weighted by that payment's k. Example: two quarterly payments with k 0.25 and
				// cleaning 8 add 2 + 2 = 4.
				pollItem.setC64(toDouble(pollItem.getC64()) + p.getCleaning() * pp.k);
				if (p.getCleaned() != 0) {
					pollItem.setC65(toDouble(pollItem.getC65()) + p.getCleaned() * pp.k);
				}
				// Boiler buckets for section 5: 0 takes hard pollutants, 1 takes code 330, 2 takes
				// 337, and 3 takes 301 plus 304 times 1.53. Bucket 4 takes the other items flagged
				// isLos, excluding 410.
				if (pp.source.isBoiler()) {
					if (p.isHard()) {
						row5[0] += p.getEmissionY() * pp.k;
					} else {
						if (p.getCode() == 330) row5[1] += p.getEmissionY() * pp.k; else
							if (p.getCode() == 337) row5[2] += p.getEmissionY() * pp.k; else
								if (p.getCode() == 301) row5[3] += p.getEmissionY() * pp.k; else
									if (p.getCode() == 304) row5[3] += p.getEmissionY() * pp.k * 1.53; else 
										if (pollItem.isLos() && p.getCode() != 410) row5[4] += p.getEmissionY() * pp.k;
					}
				}
			}
		}

		// столбец 6.6 - реализация уловленных веществ
		List<Reclamation> reclList =
				controller.getReclamationList(inv.getYear(), inv.getPeriod(), inv.getNuCode(), inv.getRegion());
		// C66 is overwritten, not summed, and capped by C65. Example: C65 5 and amount 7 give 5; a
		// later entry with the same code replaces it.
		for (Reclamation r : reclList) {
			F2tpR2Details pollItem = map.get (r.getCode());
			if (pollItem != null) {
				pollItem.setC66(Math.min(toDouble(pollItem.getC65()), r.getAmount()));
			}
		}
		
		// Any failure while reading permission norms is printed and ignored, so the form is still
		// filled with C4 and C5 left as they were.
		try {
			copyPdvVsv(map,1); 
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Заполнение таблицы 1. из выбросов по веществам
		List<F2tpR1Details> list1 = F2tpR1Details.createF2tpR1List();
		F2tpR2Details pollItem;
		//диоксид серы 
	    pollItem = map.remove(330);
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(3);
			r1.setC2(toDouble(pollItem.getC2()));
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
			r1.setC2(toDouble(pollItem.getC2()));
			r1.setC3(toDouble(pollItem.getC63()));
			r1.setC4(toDouble(pollItem.getC64()));
			r1.setC5(toDouble(pollItem.getC65()));
			r1.setC6(toDouble(pollItem.getC66()));
			r1.setC9(toDouble(pollItem.getC4()));
			r1.setC10(toDouble(pollItem.getC5()));
		}
		//диоксид азота
		pollItem = map.remove(301);
		if(pollItem != null)
		  {
            F2tpR1Details r1 = list1.get(5);
            r1.setC2(pollItem.getC2());
            r1.setC3(pollItem.getC63());
            r1.setC4(toDouble(pollItem.getC64()));
            r1.setC5(toDouble(pollItem.getC65()));
            r1.setC6(toDouble(pollItem.getC66()));
            r1.setC9(pollItem.getC4());
            r1.setC10(pollItem.getC5());
        }
		// 304 добавляется в ту же строку с коэффициентом 1,53
		pollItem = map.remove(304);
		if(pollItem != null)
          {
            F2tpR1Details r1 = list1.get(5);
            r1.setC2(toDouble(r1.getC2()) + toDouble(pollItem.getC2()) * 1.53);
            r1.setC3(toDouble(r1.getC3()) + toDouble(pollItem.getC63()) * 1.53);
            r1.setC4(toDouble(r1.getC4()) + toDouble(pollItem.getC64()) * 1.53);
            r1.setC5(toDouble(r1.getC5()) + toDouble(pollItem.getC65()) * 1.53);
            r1.setC6(toDouble(r1.getC6()) + toDouble(pollItem.getC66()) * 1.53);
            r1.setC9(toDouble(r1.getC9()) + toDouble(pollItem.getC4()) * 1.53);
            r1.setC10(toDouble(r1.getC10()) + toDouble(pollItem.getC5()) * 1.53);
        }

		// This block overwrites C2 to C6 of the row and must stay before the 401 block, which adds
		// to them; swapping them would lose the 401 figures.
		F2tpR2Details poll410 = map.remove(410);
		if (poll410 != null) {
			F2tpR1Details r1 = list1.get(6);
			r1.setC2(poll410.getC2());
			r1.setC3(toDouble(poll410.getC63()));
			r1.setC4(poll410.getC64());
			r1.setC5(poll410.getC65());
			r1.setC6(poll410.getC66());
			
			r1.setC9(toDouble(r1.getC9()) + toDouble(poll410.getC4()));
			r1.setC10(toDouble(r1.getC10()) + toDouble(poll410.getC5()));
		}
		
		pollItem = map.remove(401);
		if (pollItem != null) {
			F2tpR1Details r1 = list1.get(6);
			r1.setC2(toDouble(r1.getC2()) + toDouble(pollItem.getC2()));
			r1.setC3(toDouble(r1.getC3()) + toDouble(pollItem.getC63()));
			r1.setC4(toDouble(r1.getC4()) + toDouble(pollItem.getC64()));
			r1.setC5(toDouble(r1.getC5()) + toDouble(pollItem.getC65()));
			r1.setC6(toDouble(r1.getC6()) + toDouble(pollItem.getC66()));
			
			r1.setC9(toDouble(r1.getC9()) + toDouble(pollItem.getC4()));
			r1.setC10(toDouble(r1.getC10()) + toDouble(pollItem.getC5()));
		}
		
		// Остальные вещества: жесткие, ЛОС и прочие
		F2tpR1Details r1_102 = list1.get(1);
		F2tpR1Details r1_108 = list1.get(7);
		F2tpR1Details r1_109 = list1.get(8);
		
		for(F2tpR2Details r2 : map.values()) 
		{
			if(r2.isHard()) {
				r1_102.setC2(toDouble(r1_102.getC2())+toDouble(r2.getC2()));
				r1_102.setC3(toDouble(r1_102.getC3())+toDouble(r2.getC63()));
				r1_102.setC4(toDouble(r1_102.getC4())+toDouble(r2.getC64()));
				r1_102.setC5(toDouble(r1_102.getC5())+toDouble(r2.getC65()));
				r1_102.setC6(toDouble(r1_102.getC6())+toDouble(r2.getC66()));
			}
			else if(r2.isLos()) {
				r1_108.setC2(toDouble(r1_108.getC2())+toDouble(r2.getC2()));
				r1_108.setC3(toDouble(r1_108.getC3())+toDouble(r2.getC63()));
				r1_108.setC4(toDouble(r1_108.getC4())+toDouble(r2.getC64()));
				r1_108.setC5(toDouble(r1_108.getC5())+toDouble(r2.getC65()));
				r1_108.setC6(toDouble(r1_108.getC6())+toDouble(r2.getC66()));
			}
			else {
				r1_109.setC2(toDouble(r1_109.getC2())+toDouble(r2.getC2()));
				r1_109.setC3(toDouble(r1_109.getC3())+toDouble(r2.getC63()));
				r1_109.setC4(toDouble(r1_109.getC4())+toDouble(r2.getC64()));
				r1_109.setC5(toDouble(r1_109.getC5())+toDouble(r2.getC65()));
				r1_109.setC6(toDouble(r1_109.getC6())+toDouble(r2.getC66()));
			}
		}

		f2tp.setR1List(list1);
		
		// Section 1 is rounded to 3 places before calcSection1 and before section 3 reads C9 and
		// C10.
		for (F2tpR1Details p : f2tp.getR1List()) {
			p.setC2(Utilities.round(toDouble(p.getC2()), 3));
			p.setC3(Utilities.round(toDouble(p.getC3()), 3));
			p.setC4(Utilities.round(toDouble(p.getC4()), 3));
			p.setC5(Utilities.round(toDouble(p.getC5()), 3));
			p.setC6(Utilities.round(toDouble(p.getC6()), 3));
			p.setC9(Utilities.round(toDouble(p.getC9()), 3));
			p.setC10(Utilities.round(toDouble(p.getC10()), 3));
		}		
		// вернуть вещество 410 в раздел 2
		if (poll410 != null) {
			map.put(410, poll410);
		}
		
		f2tp.calcSection1();
		
		List<F2tpR2Details> list2 = new ArrayList<F2tpR2Details>(); 
		list2.addAll(map.values());
		f2tp.setR2List(list2);

        // Amounts and norms keep 9 places; the column 6 figures keep 3.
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
		
		// Row 1 takes the inventory source counts, and C4 copies column 7 of section 1 row 101.
		r301.setC1(sourceCount);
		r301.setC2(sourceOrgCount);
		r301.setC4(f2tp.getR1Details(101).getC7());
		
		// C3 adds each section 2 norm (C4 plus C5, each rounded to 3 places) to the C9 and C10 of
		// rows 104 and 105.
		double v = 0;
		for (F2tpR2Details r2 : f2tp.getR2List()) {			
			v += Utilities.round(toDouble(r2.getC4()), 3) + Utilities.round(toDouble(r2.getC5()), 3);
		}
		F2tpR1Details r1 = f2tp.getR1Details(104);
		v += Utilities.round(toDouble(r1.getC9()), 3) + Utilities.round(toDouble(r1.getC10()), 3);
		
		r1 = f2tp.getR1Details(105);
		v += Utilities.round(toDouble(r1.getC9()), 3) + Utilities.round(toDouble(r1.getC10()), 3);
		
		// Unless isRecalcNO is set, row 106 norms are divided back by 1.53 and not rounded first.
		// Example: C9 3.06 and C10 1.53 add 2 + 1 = 3.
		r1 = f2tp.getR1Details(106);
		v += (toDouble(f2tp.isRecalcNO() ? r1.getC9(): r1.getC9() / 1.53) +
				  toDouble(f2tp.isRecalcNO() ? r1.getC10() : r1.getC10() / 1.53 ));
		
		r301.setC3(Utilities.round(v, 3));
		
		// The second section 3 row copies the first.
		r302.setC1(r301.getC1());
		r302.setC2(r301.getC2());
		r302.setC3(r301.getC3());
		r302.setC4(r301.getC4());
		
		f2tp.setR3List(list3);
		
		// Stored measures are used when any exist for year, region and NuCode; otherwise the
		// default section 4 list is used.
		List<F2tpR4Details> list4 = getMeasure2tpDAO().getList(f2tp.getYear(), f2tp.getRegion(), f2tp.getNuCode());
		if (list4.size() == 0) {
			list4 = F2tpR4Details.createF2tpR4List();
		}
		f2tp.setR4List(list4);

		List<F2tpR5Details> list5 = F2tpR5Details.createF2tpR5List();
		
		r1 = f2tp.getR1Details(102);
		F2tpR5Details r5 = list5.get(0);
		r5.setC3(row5[0]);
		// C4 is the row's column 7 total minus the boiler share. Example: C7 10 and boiler 4 give
		// 6.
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

	/**
	 * Returns null when the lookup throws (the trace is printed) or when no service is found, so
	 * callers must check.
	 */
	protected PermissionController getPermissionController() {
	  Object obj2 = null;
    try {
      obj2 = ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe.air.permission.PermissionController");
    } catch (ServiceLocatorException e) {
      e.printStackTrace();
    }        
    if (obj2 != null) {
      return (PermissionController)obj2;
    }
    return null;
  }
	 

  /**
   * Without a permission service this does nothing. Otherwise each permission with days in the
   * interval writes C4 or C5 for codes already in the map, and a later permission replaces the
   * values an earlier one set.
   */
  protected void copyPdvVsv(Map<Integer, F2tpR2Details> map, double kPeriod) throws DaoException {
    PermissionController permController = getPermissionController();
    if (permController != null)  {
      // Скопировать нормативы ПДВ/ВСВ из действующих в периоде разрешений
      // в столбцы 4 и 5 для веществ, уже имеющихся в своде
      
      TaskParams taskParams = new TaskParams(f2tp.getRegion(), f2tp.getYear(), 0, f2tp.getNuCode());
      List<PermissionShort> permList = permController.getPermissionList(taskParams);
      PeriodInterval interval;
      // Uses the form's own interval when both ends are set, else the dates Utilities gives for
      // quarter 0 of the form year.
      if (f2tp.getBeginInterval() != null && f2tp.getEndInterval() != null) {
        interval = new PeriodInterval(f2tp.getBeginInterval(), f2tp.getEndInterval());
      } else {
        interval = new PeriodInterval(Utilities.getStartDateQuarter(0, f2tp.getYear()),
                                      Utilities.getEndDateQuarter(0, f2tp.getYear()));
      }
      
      F2tpR2Details r2;
      for (PermissionShort perm : permList) {
        
        // Offset into the permission's per-year norm arrays; an offset at or past an array's count
        // leaves that norm at 0.
        int year = f2tp.getYear() - perm.getStartYear();
        
        interval.setPeriod(perm.getStartDate(), perm.getEndDate());
        
        // Permissions that give no days within the interval are skipped.
        if (interval.days() <= 0) {
          continue;
        }
        
        List<IPermissionPollutant> permPollList = permController.getPollutants(perm.getId(), perm.getVersion());
        if (permPollList.size() > 0) {
          for (IPermissionPollutant poll : permPollList) {
            r2 = map.get(poll.getCode());
            if (r2 != null) {
              double pdv = 0;
              double vsv = 0;
              if (year < poll.getPDVCount()) {
                pdv = poll.getPdv(year);
              }
              if (year < poll.getVSVCount()) {
                vsv = poll.getVsv(year);
              }
              // A positive VSV moves the whole norm into C5 and clears C4. Example: pdv 2, vsv 1
              // and IntervalPart 0.5 give C5 1.5. Otherwise pdv times the part goes to C4 and C5
              // is cleared.
              if (vsv > 0) {
                r2.setC4(null);
                r2.setC5(Utilities.round((pdv + vsv) * interval.IntervalPart(), 9));
              } else {
                r2.setC4(Utilities.round(pdv * interval.IntervalPart(), 9));
                r2.setC5(null);
              }
              
            }
          }
        } 
      }
    }
  }
  
	/**
	 * Treats a missing column value as 0 so sums and rounding can use it.
	 */
	protected double toDouble(Double d) {
		return d != null ? d.doubleValue() : 0;
	}

	/**
	 * Created on first use and reused by later calls on this plugin.
	 */
	protected Measure2tpDAO getMeasure2tpDAO() {
		if (measure2tpDAO == null) {
			measure2tpDAO = new Measure2tpDAO();
		}
		return measure2tpDAO;
	}
}
