/*
 * Builds report books from the emission records of one year and the selected regions, which the
 * controller loads as a first and a second record list. Each public method folds those records
 * into row beans, grouped by nature user, by region or by OKVED key. It then opens a template from
 * this class's resources, binds the rows as data set "ds1" and sets the region-list and year
 * variables. The bean, params, regionsList and okvedMap members come from the superclass and are
 * shared by every method. Data-access and template-loading errors are rethrown as
 * WeldalinException, carrying only the original message.
 */
package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.TaskParams;
import weldalin.common.air.Pollutant;
import weldalin.common.qualifiers.Okved;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR1NatureUser;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR2NatureUser;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;
import and.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

public class Form2tpR1Printer extends AbstractPrinter {
	public Form2tpR1Printer(F2tpController bean, TaskParams params) throws WeldalinException {
		super(bean, params);
	}

	/**
	 * Shows the threshold dialog first; the minEmission argument is always overwritten by the
	 * dialog's value, and cancelling returns null without touching the database.
	 */
	public ReportBook printTable3_7(double minEmission) throws WeldalinException {
		EmissionDlg dlg = new EmissionDlg();
		dlg.setVisible(true);
		int kind = 0;
		if(dlg.isOk()) {
			minEmission = dlg.getEmission();
			kind = dlg.getKind();
			// A zero or negative threshold becomes 1e-10, which the later test "> 1e-10" treats as
			// "no filtering".
			if(minEmission<=0) minEmission = 1e-10;
			// These code tables must stay sorted ascending, because they are searched with
			// Arrays.binarySearch; an unsorted entry could be missed.
			int[] pb = {184, 185};
			int[] cd = {124, 130, 131, 132, 133};
			int[] hg = {174, 175, 176, 177, 178, 181, 182, 183, 186, 187, 188, 224, 225, 226, 227};
			List<NuRow> dataSet = new ArrayList<NuRow>();
			Map<String, Region> regions = new HashMap<String, Region>();
			// The TreeMap orders rows by NuRegKey.compareTo, region code first and then
			// nature-user code, which fixes the report's row order.
			Map<NuRegKey, NuRow3_7> nulist = new TreeMap<NuRegKey, NuRow3_7>();
			try {
				List<F2tpR1NatureUser> list = bean.getR1NuList(params.getYear(), regionsList);
				for(F2tpR1NatureUser r1: list) {
					// Records without a positive C7 value add nothing to any row and never create
					// one.
					if(r1.getC7()>0) {
						NuRegKey key = new NuRegKey(r1.getRegionCode(), r1.getNuCode());
						NuRow3_7 row = nulist.get(key);
						if(row==null) {
							NatureUser nu = bean.getNatureUserController().findNatureUser(r1.getNuCode());
							if(nu!=null) {
								// A rejected user stores no row, so every later record for the
								// same key repeats the lookup and is skipped again.
								if(!checkNuAttr(kind, nu)) continue;
								String regName = null;
								String cityName = null;
								Region reg = null;
								Region region = regions.get(r1.getRegionCode());
								// Regions are cached by code, so each region and each parent
								// region is fetched at most once per report when the fetch
								// succeeds.
								if(region==null) {
									region = bean.getRegionController().getRegion(r1.getRegionCode());
									if(region!=null) regions.put(region.getCode(), region);
								}
								if(region!=null) {
									// A two-character code is treated as a top-level region; any
									// longer code is a city whose parent region is the code's
									// first two characters.
									if(region.getCode().length()==2) regName = region.getName();
									else {
										cityName = region.getName();
										// For example, a city code "1234567" takes its region name
										// from code "12".
										String rcode = region.getCode().substring(0, 2);
										reg = regions.get(rcode);
										if(reg==null) {
											reg = bean.getRegionController().getRegion(rcode);
											if(reg!=null) regions.put(reg.getCode(), reg);
										}
										if(reg!=null) regName = reg.getName();
									}
								}
								String okvedName = null;
								if(nu.getOkved()!=null) {
									Okved okv = bean.getNatureUserController().getOkved(nu.getOkved());
									if(okv!=null) okvedName = okv.getName();
								}
								row = new NuRow3_7(nu, regName, cityName, okvedName);
								nulist.put(key, row);
							}
						}
						// The array slot is the row code minus 101, so 102 goes to slot 1 and 109
						// to slot 8; codes 101 and 103 are skipped, leaving slots 0 and 2 empty.
						if(row!=null && r1.getRowCode()!=101 && r1.getRowCode()!=103) 
							row.value[r1.getRowCode()-101] += r1.getC7();
					}
				}
				// The filter must run after all first-list records are summed, because getR101
				// totals the whole row.
				if(minEmission>1e-10) {
					Iterator<NuRow3_7> it = nulist.values().iterator();
					while(it.hasNext()) {
						NuRow3_7 row = it.next();
						// Removal uses "<=", so with a threshold of 5 a user whose total is
						// exactly 5.000 is dropped.
						if(row.getR101()<=minEmission) it.remove();
					}
				}
				List<F2tpR2NatureUser> list2 = bean.getR2NuList(params.getYear(), regionsList);
				for(F2tpR2NatureUser r2: list2) {
					// Second-list values are added only to rows that survived the filter; records
					// for other users are ignored.
					NuRow3_7 row = nulist.get(new NuRegKey(r2.getRegionCode(), r2.getNuCode()));
					if(row!=null) {
						if(r2.getCode()==303) row.nh3 += toDouble(r2.getC2());
						else if(r2.getCode()==703) row.benz += Utilities.round(toDouble(r2.getC2())*1000, 5);
						else if(Arrays.binarySearch(pb, r2.getCode())>=0) row.pb += toDouble(r2.getC2()); 
						else if(Arrays.binarySearch(cd, r2.getCode())>=0) row.cd += toDouble(r2.getC2()); 
						else if(Arrays.binarySearch(hg, r2.getCode())>=0) row.hg += toDouble(r2.getC2()); 
					}
				}
				dataSet.addAll(nulist.values());
				AiTemplateBook tbook = new AiTemplateBook();
				tbook.open(getClass().getResource("template/table3_7.jdbr"));
				tbook.addReportDataSet("ds1", dataSet);
				tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
				tbook.setVarValue("YEAR_", params.getYear()+"");
				return tbook.createReportBook(new ReportPane(null));
			} catch (DaoException e) {
				throw new WeldalinException(e.getMessage());
			} catch (LoadReportException e) {
				throw new WeldalinException(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Builds one row per nature user, summing positive C7 values by row code in the same way as
	 * the table method, with no threshold and no region split.
	 */
	public ReportBook printByNu() throws WeldalinException {
		List<NuRow> dataSet = new SortedList<NuRow>();
		Map<String, NuRow> nulist = new HashMap<String, NuRow>();
		try {
			List<F2tpR1NatureUser> list = bean.getR1NuList(params.getYear(), regionsList);
			for(F2tpR1NatureUser r1: list) {
				if(r1.getC7()>0) {
					NuRow row = nulist.get(r1.getNuCode());
					if(row==null) {
						INatureUser nu = bean.getNatureUserController().findINatureUser(r1.getNuCode());
						if(nu!=null) {
							row = new NuRow(nu.getName());
							// The row is stored under the user's id, while the lookup above uses
							// the record's nature-user code.
							nulist.put(nu.getId(), row);
						}
					}
					if(row!=null && r1.getRowCode()!=101 && r1.getRowCode()!=103) 
						row.value[r1.getRowCode()-101] += r1.getC7();
				}
			}
			// NuRow compares by name, which gives the sorted list its order.
			dataSet.addAll(nulist.values());
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getClass().getResource("template/form2tpr1_bynu.jdbr"));
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", params.getYear()+"");
			return tbook.createReportBook(new ReportPane(null));
		} catch (DaoException e) {
			throw new WeldalinException(e.getMessage());
		} catch (LoadReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Builds one row per normalised region code, counting only records whose nature user exists.
	 */
	public ReportBook printByReg() throws WeldalinException {
		List<NuRow> dataSet = new SortedList<NuRow>();
		Map<String, NuRow> rowlist = new HashMap<String, NuRow>();
		Map<String, Boolean> nulist = new HashMap<String, Boolean>();
		try {
			List<F2tpR1NatureUser> list = bean.getR1NuList(params.getYear(), regionsList);
			for(F2tpR1NatureUser r1: list) {
				if(r1.getC7()>0) {
					Boolean nu = nulist.get(r1.getNuCode());
					if(nu==null) {
						// The existence check is cached per user code, so each code is checked
						// once per report.
						nu = bean.getNatureUserController().existsNatureUser(r1.getNuCode());
						nulist.put(r1.getNuCode(), nu);
					}
					if(nu) {
						String region = r1.getRegionCode();
						// Codes are cut to 7 characters, and a 7-character code whose third and
						// fourth characters are not "00" is cut further to 4. For example,
						// "1234567" becomes "1234", "1200567" stays as it is, and a 2-character
						// code is kept.
						if(region.length()>7) region = region.substring(0, 7);
						if(region.length()==7 && !"00".equals(region.substring(2, 4))) region = region.substring(0, 4);
						NuRow row = rowlist.get(region);
						if(row==null) {
							Region r = bean.getRegionController().getRegion(region);
							// An unknown region code is shown by its code instead of a name.
							row = new NuRow(r!=null ? r.getName() : region);
							rowlist.put(region, row);
						}
						if(row!=null && r1.getRowCode()!=101 && r1.getRowCode()!=103) 
							row.value[r1.getRowCode()-101] += r1.getC7();
					}
				}
			}
			dataSet.addAll(rowlist.values());
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getClass().getResource("template/form2tpr1_byreg.jdbr"));
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", params.getYear()+"");
			return tbook.createReportBook(new ReportPane(null));
		} catch (DaoException e) {
			throw new WeldalinException(e.getMessage());
		} catch (LoadReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Builds a per-region matrix of three columns: the part within the C9 limit, the part within
	 * the C10 limit, and the excess over the C9 limit. It does this for selected row groups and
	 * for their total.
	 */
	public ReportBook printPdvByReg() throws WeldalinException {
		List<NuPdvRow> dataSet = new SortedList<NuPdvRow>();
		Map<String, NuPdvRow> rowlist = new HashMap<String, NuPdvRow>();
		Map<String, Boolean> nulist = new HashMap<String, Boolean>();
		try {
			List<F2tpR1NatureUser> list = bean.getR1NuList(params.getYear(), regionsList);
			for(F2tpR1NatureUser r1: list) {
				if(r1.getC7()>0) {
					int rowCode = r1.getRowCode();
					// Only first-list row codes 104, 105 and 106 take part; other row codes never
					// reach the totals.
					if(rowCode==104 || rowCode==105 || rowCode==106) {
						Boolean nu = nulist.get(r1.getNuCode());
						if(nu==null) {
							nu = bean.getNatureUserController().existsNatureUser(r1.getNuCode());
							nulist.put(r1.getNuCode(), nu);
						}
						if(nu) {
							String region = r1.getRegionCode();
							if(region.length()>7) region = region.substring(0, 7);
							if(region.length()==7 && !"00".equals(region.substring(2, 4))) region = region.substring(0, 4);
							NuPdvRow row = rowlist.get(region);
							if(row==null) {
								Region r = bean.getRegionController().getRegion(region);
								row = new NuPdvRow(r!=null ? r.getName() : region);
								rowlist.put(region, row);
							}
							double v = r1.getC7();
							// Both limits are capped at the emission itself. For example, v=10,
							// C9=12, C10=4 gives pdv=10, vsv=4 and sl=0; with C9=7 instead, sl=3.
							double pdv = Math.min(toDouble(r1.getC9()), v);
							double vsv = Math.min(toDouble(r1.getC10()), v);
							double sl = v-pdv;
							// The getters return the row's live arrays, so these additions update
							// the row in place.
							row.getR101()[0] += pdv;
							row.getR101()[1] += vsv;
							row.getR101()[2] += sl;
							switch(rowCode) {
							case 104: 
								row.getR104()[0] += pdv;
								row.getR104()[1] += vsv;
								row.getR104()[2] += sl;
								break;
							case 105: 
								row.getR105()[0] += pdv;
								row.getR105()[1] += vsv;
								row.getR105()[2] += sl;
								break;
							case 106: 
								row.getR106()[0] += pdv;
								row.getR106()[1] += vsv;
								row.getR106()[2] += sl;
								break;
							}
						}
					}
				}
			}
			// The second pass reuses the existence cache filled by the first pass.
			List<F2tpR2NatureUser> list2 = bean.getR2NuList(params.getYear(), regionsList);
			for(F2tpR2NatureUser r2: list2) {
				if(toDouble(r2.getC2())>0) {
					Boolean nu = nulist.get(r2.getNuCode());
					if(nu==null) {
						nu = bean.getNatureUserController().existsNatureUser(r2.getNuCode());
						nulist.put(r2.getNuCode(), nu);
					}
					if(nu) {
						Pollutant p = bean.getPollutantsController().getPollutant(r2.getCode());
						if(p!=null) {
							// Copies the pollutant's flags onto the record itself; records whose
							// pollutant is not found keep the flags they already had.
							r2.setHard(p.isHard());
							r2.setLos(p.isLos());
						}
						String region = r2.getRegionCode();
						if(region.length()>7) region = region.substring(0, 7);
						if(region.length()==7 && !"00".equals(region.substring(2, 4))) region = region.substring(0, 4);
						NuPdvRow row = rowlist.get(region);
						if(row==null) {
							Region r = bean.getRegionController().getRegion(region);
							row = new NuPdvRow(r!=null ? r.getName() : region);
							rowlist.put(region, row);
						}
						double v = toDouble(r2.getC2());
						double pdv = Math.min(toDouble(r2.getC4()), v);
						double vsv = Math.min(toDouble(r2.getC5()), v);
						double sl = v-pdv;
						row.getR101()[0] += pdv;
						row.getR101()[1] += vsv;
						row.getR101()[2] += sl;
						// Code 410 takes priority over the hard flag, and the hard flag over the
						// loss flag. A record matching none of them still counts in the total row.
						if(r2.getCode()==410) {
							row.getR107()[0] += pdv;
							row.getR107()[1] += vsv;
							row.getR107()[2] += sl;
						} else if(r2.isHard()) {
							row.getR102()[0] += pdv;
							row.getR102()[1] += vsv;
							row.getR102()[2] += sl;
						} else if(r2.isLos()) {
							row.getR108()[0] += pdv;
							row.getR108()[1] += vsv;
							row.getR108()[2] += sl;
						}
					}
				}
			}
			dataSet.addAll(rowlist.values());
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getClass().getResource("template/form2tppdv_byreg.jdbr"));
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", params.getYear()+"");
			return tbook.createReportBook(new ReportPane(null));
		} catch (DaoException e) {
			throw new WeldalinException(e.getMessage());
		} catch (LoadReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Groups emissions by the OKVED key derived for each nature user. It also collects each
	 * group's share of the grand total and the C5/(C2+C4) percentages, split between row 102 and
	 * all other rows.
	 */
	public ReportBook printByOkved() throws WeldalinException {
		// The OKVED lookup map is built lazily on first use and then reused.
		if(okvedMap==null) fillOkvedMap();
		List<OkvedRow> dataSet = new ArrayList<OkvedRow>();
		Map<String, OkvedRow> okvedlist = new TreeMap<String, OkvedRow>();
		try {
			List<F2tpR1NatureUser> list = bean.getR1NuList(params.getYear(), regionsList);
			for(F2tpR1NatureUser r1: list) {
				if(r1.getC7()>0) {
					String okved = getPartOkved(r1.getNuCode());
					OkvedRow row = okvedlist.get(okved);
					if(row==null) {
						OkvedQuickRef okv = okvedMap.get(okved);
						// A missing OKVED entry stores nothing under its key, so the lookup is
						// repeated and those emissions are dropped.
						if(okv!=null) row = new OkvedRow(okv.getName());
						if(row!=null) okvedlist.put(okved, row);
					}
					if(row!=null && r1.getRowCode()!=101 && r1.getRowCode()!=103) {
						row.value[r1.getRowCode()-101] += r1.getC7();
						// Row code 102 feeds the "t" sums and every other counted row code feeds
						// the "g" sums; both also feed the overall sums.
						if(r1.getRowCode()==102) {
							// Records whose C2+C4 is not above 0.00001 add nothing to the C2/C4/C5
							// sums, which keeps tiny denominators out of the percentages.
							if(r1.getC2()+r1.getC4()>0.00001) {
								row.c5t+=r1.getC5();
								row.c4t+=r1.getC4();
								row.c2t+=r1.getC2();
							}
						} else {
							if(r1.getC2()+r1.getC4()>0.00001) {
								row.c5g+=r1.getC5();
								row.c4g+=r1.getC4();
								row.c2g+=r1.getC2();
							}
						}
						if(r1.getC2()+r1.getC4()>0.00001) {
							row.c5+=r1.getC5();
							row.c4+=r1.getC4();
							row.c2+=r1.getC2();
						}
					}
				}
			}
			// The "OT" group is taken out of the key-ordered TreeMap and appended last.
			OkvedRow ot = okvedlist.remove("OT");
			dataSet.addAll(okvedlist.values());
			if(ot!=null) dataSet.add(ot);
			double all = 0;
			// The grand total sums the rows' already rounded totals and is rounded to 3 decimals
			// again. It must be set on every row before getPercent is read.
			for(OkvedRow row: dataSet) all += row.getR101();
			all = Utilities.round(all, 3);
			for(OkvedRow row: dataSet) row.setAll(all);
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getClass().getResource("template/emissbyokved.jdbr"));
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", params.getYear()+"");
			return tbook.createReportBook(new ReportPane(null));
		} catch (DaoException e) {
			throw new WeldalinException(e.getMessage());
		} catch (LoadReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Prints one form from the details passed in, not from the database. It uses three data sets:
	 * hard second-list records, first-list rows 104 to 106, and the remaining second-list records.
	 */
	public ReportBook printR1(F2tpDetails f2tp) throws WeldalinException {
		try {
			List<F2tpR2Details> list = f2tp.getR2List();
			List<F2tpR2Details> ds1 = new ArrayList<F2tpR2Details>();
			List<F2tpR1Details> ds2 = new ArrayList<F2tpR1Details>();
			List<F2tpR2Details> ds3 = new ArrayList<F2tpR2Details>();
			for(F2tpR1Details r1: f2tp.getR1List()) {
				if(r1.getRowCode()==104 || r1.getRowCode()==105 || r1.getRowCode()==106)
					ds2.add(r1);
			}
			for(F2tpR2Details r2: list) {
				// Second-list records without a positive C2 appear in neither ds1 nor ds3.
				if(toDouble(r2.getC2())>0) {
					if(r2.isHard()) ds1.add(r2);
					else ds3.add(r2);
				}
			}
			// Sorts ds3 by kind in ascending order; the list sort is stable, so records of equal
			// kind keep their input order.
			Collections.sort(ds3, new Comparator<F2tpR2Details>(){
				@Override
				public int compare(F2tpR2Details o1, F2tpR2Details o2) {
					return o1.getKind() - o2.getKind();
				}});
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getClass().getResource("template/form2tpr1.jdbr"));
			tbook.addReportDataSet("ds1", ds1);
			tbook.addReportDataSet("ds2", ds2);
			tbook.addReportDataSet("ds3", ds3);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			// The company name comes from the nature-user code in the task parameters, not from
			// the form details.
			NatureUser nu = bean.getNatureUserController().findNatureUser(params.getNuCode());
			tbook.setVarValue("_Предприятие", nu.getFullName());
			tbook.setVarValue("YEAR_", params.getYear()+"");
			return tbook.createReportBook(new ReportPane(null));
		} catch (LoadReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Per-region accumulator for the limit report; the name is the region name or, when no region
	 * was found, its code.
	 */
	public static class NuPdvRow implements Comparable<NuPdvRow>, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Matrix rows are 0=R101 total, 1=R102, 2=R104, 3=R105, 4=R106, 5=R107 and 6=R108. Columns
		 * are 0=within C9 limit, 1=within C10 limit and 2=excess.
		 */
		private double[][] value = new double[7][3];
		private String name;
		public NuPdvRow(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}

		/**
		 * Returns the live row, not a copy; the printer adds to it in place.
		 */
		public double[] getR101() {
			return value[0];
		}
		/**
		 * The p, v and s getters round columns 0, 1 and 2 to 3 decimals for display and leave the
		 * stored sums unrounded.
		 */
		public double getR101p() {
			return Utilities.round(value[0][0], 3);
		}
		public double getR101v() {
			return Utilities.round(value[0][1], 3);
		}
		public double getR101s() {
			return Utilities.round(value[0][2], 3);
		}

		public double[] getR102() {
			return value[1];
		}
		public double getR102p() {
			return Utilities.round(value[1][0], 3);
		}
		public double getR102v() {
			return Utilities.round(value[1][1], 3);
		}
		public double getR102s() {
			return Utilities.round(value[1][2], 3);
		}

		public double[] getR104() {
			return value[2];
		}
		public double getR104p() {
			return Utilities.round(value[2][0], 3);
		}
		public double getR104v() {
			return Utilities.round(value[2][1], 3);
		}
		public double getR104s() {
			return Utilities.round(value[2][2], 3);
		}

		public double[] getR105() {
			return value[3];
		}
		public double getR105p() {
			return Utilities.round(value[3][0], 3);
		}
		public double getR105v() {
			return Utilities.round(value[3][1], 3);
		}
		public double getR105s() {
			return Utilities.round(value[3][2], 3);
		}

		public double[] getR106() {
			return value[4];
		}
		public double getR106p() {
			return Utilities.round(value[4][0], 3);
		}
		public double getR106v() {
			return Utilities.round(value[4][1], 3);
		}
		public double getR106s() {
			return Utilities.round(value[4][2], 3);
		}

		public double[] getR107() {
			return value[5];
		}
		public double getR107p() {
			return Utilities.round(value[5][0], 3);
		}
		public double getR107v() {
			return Utilities.round(value[5][1], 3);
		}
		public double getR107s() {
			return Utilities.round(value[5][2], 3);
		}

		public double[] getR108() {
			return value[6];
		}
		public double getR108p() {
			return Utilities.round(value[6][0], 3);
		}
		public double getR108v() {
			return Utilities.round(value[6][1], 3);
		}
		public double getR108s() {
			return Utilities.round(value[6][2], 3);
		}

		public int compareTo(NuPdvRow o) {
			return name.compareTo(o.getName());
		}
	}

	/**
	 * Adds to a per-user row the descriptive fields and the second-list sums for mercury, cadmium,
	 * lead, benzene and ammonia.
	 */
	public static class NuRow3_7 extends NuRow {
		private static final long serialVersionUID = 1L;
		private String regName;
		private String cityName;
		private String okvedName;
		private NatureUser nu;
		private double hg;
		private double cd;
		private double pb;
		/**
		 * Holds benzene already multiplied by 1000 when the table method adds it.
		 */
		private double benz;
		private double nh3;
		public NuRow3_7(NatureUser nu, String regName, String cityName, String okvedName) {
			super(nu.getName());
			this.nu = nu;
			this.regName = regName;
			this.cityName = cityName;
			this.okvedName = okvedName;
		}
		/**
		 * These three getters read the stored NatureUser at each call rather than copying its
		 * values.
		 */
		public String getOkved() {return nu.getOkved();}
		public String getOkpo() {return nu.getOkpo();}
		public String getAddress() {return nu.getPostAddress();}
		public String getRegName() {
			return regName;
		}
		public String getCityName() {
			return cityName;
		}
		public String getOkvedName() {
			return okvedName;
		}
		public double getHg() {
			return hg;
		}
		public double getCd() {
			return cd;
		}
		public double getPb() {
			return pb;
		}
		public double getBenz() {
			return benz;
		}
		public double getNh3() {
			return nh3;
		}
	}

	/**
	 * Adds the C2, C4 and C5 sums and the grand total that the percentage getters need.
	 */
	public static class OkvedRow extends NuRow {
		private static final long serialVersionUID = 1L;
		/**
		 * The "g" fields sum rows other than 102, the "t" fields sum row 102 and the unsuffixed
		 * fields sum both.
		 */
		private double c5g;
		private double c4g;
		private double c2g;
		private double c5t;
		private double c4t;
		private double c2t;
		private double c5;
		private double c4;
		private double c2;
		private double all;
		public OkvedRow(String name) {
			super(name);
		}
		public void setAll(double all) {
			this.all = all;
		}
		/**
		 * Share of the grand total, rounded to 1 decimal. For example, 12.5 out of 50 gives 25.0.
		 */
		public double getPercent() {
			double v101 = getR101();
			return Utilities.round(v101/all*100, 1);
		}
		/**
		 * Gives C5 as a percentage of C2+C4, and 0 when the denominator is not above 0.00001. For
		 * example, c2=6, c4=2 and c5=4 give 50.
		 */
		public double getPrClA() {
			if(c2+c4>0.00001)
				return c5*100/(c2+c4);
			return 0;
		}
		public double getPrClT() {
			if(c2t+c4t>0.00001)
				return c5t*100/(c2t+c4t);
			return 0;
		}
		public double getPrClG() {
			if(c2g+c4g>0.00001)
				return c5g*100/(c2g+c4g);
			return 0;
		}
	}

	/**
	 * Base row bean: nine slots indexed by row code minus 101, with getters rounded to 3 decimals
	 * and ordering by name.
	 */
	public static class NuRow implements Comparable<NuRow>, Serializable {
		private static final long serialVersionUID = 1L;
		protected double[] value = new double[9];
		private String name;
		public NuRow(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public double getR102() {
			return Utilities.round(value[1], 3);
		}
		public double getR104() {
			return Utilities.round(value[3], 3);
		}
		public double getR105() {
			return Utilities.round(value[4], 3);
		}
		public double getR106() {
			return Utilities.round(value[5], 3);
		}
		public double getR107() {
			return Utilities.round(value[6], 3);
		}
		public double getR108() {
			return Utilities.round(value[7], 3);
		}
		public double getR109() {
			return Utilities.round(value[8], 3);
		}
		/**
		 * The total adds slots 1 to 8, so slot 0 is never counted. For example, slots 1=2.0004 and
		 * 3=1.0 give 3.0004, reported as 3.0.
		 */
		public double getR101() {
			double r101 = 0;
			for(int i=1; i<value.length; i++) r101+=value[i];
			return Utilities.round(r101, 3);
		}
		public int compareTo(NuRow o) {
			return name.compareTo(o.getName());
		}
	}

	/**
	 * Map key of region code and nature-user code. The TreeMap in the table method relies only on
	 * compareTo, while equals and hashCode agree with it for non-null fields.
	 */
	private static class NuRegKey implements Comparable<NuRegKey> {

		private String reg;
		private String nuCode;
		public NuRegKey(String reg, String nuCode) {
			this.reg = reg;
			this.nuCode = nuCode;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
			result = prime * result + ((reg == null) ? 0 : reg.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			NuRegKey other = (NuRegKey) obj;
			if (nuCode == null) {
				if (other.nuCode != null)
					return false;
			} else if (!nuCode.equals(other.nuCode))
				return false;
			if (reg == null) {
				if (other.reg != null)
					return false;
			} else if (!reg.equals(other.reg))
				return false;
			return true;
		}
		/**
		 * Orders by region code first and nature-user code second, so rows of one region stay
		 * together.
		 */
		public int compareTo(NuRegKey o) {
			int i = reg.compareTo(o.reg);
			if(i==0) i = nuCode.compareTo(o.nuCode);
			return i;
		}
	}

}
