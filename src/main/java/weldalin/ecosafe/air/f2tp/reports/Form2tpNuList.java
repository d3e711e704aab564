/*
 * Builds jdbreport books that list nature users from the rows returned by getR1_101List for the
 * task year and regions. Each qualifying row is joined with its nature user, its region and a form
 * number into a NuRow. Regions are fetched once per code. Rows are collected in a SortedList
 * ordered by region and then by descending emission, and passed to a template as dataset ds1,
 * together with region-name and year variables. printNuList takes every row with positive c7.
 * printMainNu1List and printMainNu2List first show EmissionDlg to get a threshold and a category
 * filter.
 */
package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.TaskParams;
import weldalin.common.qualifiers.Okved;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpR1NatureUser;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;
import and.util.Utilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

public class Form2tpNuList extends AbstractPrinter {
	
	/**
	 * One report line; the public emission and name fields are filled by the printing methods
	 * after construction.
	 */
	public static class NuRow implements Comparable<NuRow>,Serializable  {
		private static final long serialVersionUID = 1L;
		private Region region;
		private NatureUser nu;
		private int number;
		public double emission;
		public double emission1;
		public double emission2;
		public double permEmission;
		public String nokved;

		public NuRow(Region region, NatureUser nu, double emission, int number) {
			this.region = region;
			this.nu = nu;
			// The emission from c7 is kept to three decimals through Utilities.round.
			this.emission = Utilities.round(emission, 3);
			this.number = number;
		}

		/**
		 * Gives null instead of a non-positive value, so rows without a form number carry null
		 * rather than 0.
		 */
		public Integer getNumber() {
			return number > 0 ? number : null;
		}
		
		public String getRegionCode() {
			return region.getCode();
		}

		public String getRegionName() {
			return region.getName();
		}
		
		public String getOkpo() {
			return nu.getOkpo();
		}
		
		public String getOkved() {
			return nu.getOkved();
		}

		public String getInn() {
			return nu.getInn();
		}
		
		public String getFullName() {
			return nu.getFullName();
		}

		public String getAddress() {
			return nu.getAddress();
		}

		@Override
		public int compareTo(NuRow o) {
			int result = getRegionCode().compareTo(o.getRegionCode());
			if (result==0) {
				if (o.emission > emission)
					result = 1;
				else if (o.emission < emission)
					result = -1;
			}
			return result;
		}
	}

	public Form2tpNuList(F2tpController bean, TaskParams params) throws WeldalinException {
		super(bean, params);
	}
	
	public ReportBook printNuList() throws WeldalinException {
		// Keeps rows in NuRow.compareTo order as they are added.
		List<NuRow> dataSet = new SortedList<NuRow>();
		Map<String,Region> regions = new HashMap<String,Region>();
		try {
			List<F2tpR1NatureUser> list = bean.getR1_101List(params.getYear(), regionsList);
			for (F2tpR1NatureUser r1 : list) {
				// Only rows with a positive c7 are listed; c7 becomes the row's emission.
				if (r1.getC7() > 0) {
					NatureUser nu = bean.getNatureUserController().findNatureUser(r1.getNuCode());
					Region region = regions.get(r1.getRegionCode());
					// Region cache for this call only; an unknown region code is not cached, and
					// its row is skipped below.
					if (region == null) {
						region = bean.getRegionController().getRegion(r1.getRegionCode());
						if (region != null)
							regions.put(region.getCode(), region);
					}
					if (region != null) {
						int number = bean.getFormNumber(params.getYear(), region.getCode(), nu.getId());
						NuRow row = new NuRow(region, nu, r1.getC7(), number);
						// Per-class emission map: only keys 1 and 2 are copied, and a missing
						// class leaves the field at 0.
						Map<Integer, Double> map = bean.getEmissionByClass(params.getYear(), region.getCode(), nu.getId());
						Double v1 = map.get(1);
						if (v1 != null)
							row.emission1 = Utilities.round(v1, 3);
						Double v2 = map.get(2);
						if (v2 != null)
							row.emission2 = Utilities.round(v2, 3);
						dataSet.add(row);
					}
				}
			}

			AiTemplateBook tbook = new AiTemplateBook();
			// The template is resolved relative to this class's package.
			tbook.open(getClass().getResource("template/listnu2tp.jdbr"));
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("_Год", params.getYear() + "");
				
			return tbook.createReportBook(new ReportPane(null));
		} catch (DaoException e) {
			// DAO and template-loading errors are rethrown as WeldalinException carrying only the
			// message.
			throw new WeldalinException(e.getMessage());
		} catch (LoadReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

    /**
     * Uses the single-nature-user list when the parameters name one, otherwise every user in the
     * regions; the minEmission argument is replaced by the dialog's value.
     */
    public ReportBook printMainNu1List(double minEmission) throws WeldalinException {
		if (params.getNuCode() != null)
			return printMainNu(minEmission, true, false);
		return printMainNu(minEmission, false, false);
	}
    
    public ReportBook printMainNu2List(double minEmission) throws WeldalinException {
		if (params.getNuCode() != null)
			return printMainNu(minEmission, true, true);
		return printMainNu(minEmission, false, true);
	}

	/**
	 * Returns null when the dialog is cancelled. table37 selects the 3.7 template and skips the
	 * permitted emission. byNu restricts the source rows to params.getNuCode and adds that user's
	 * name as _Предприятие.
	 */
	private ReportBook printMainNu(double minEmission, boolean byNu, boolean table37) throws WeldalinException {
		int kind = 0;
		EmissionDlg dlg = new EmissionDlg();
		dlg.setVisible(true);
		if (dlg.isOk()) {
			minEmission = dlg.getEmission();
			kind = dlg.getKind();

			// A zero or negative threshold becomes 1e-10, so the strict test below still drops
			// rows whose c7 is 0: entering 0 keeps a row of 0.001 but not one of 0.
			if (minEmission <= 0)
				minEmission = 0.0000000001;
			List<NuRow> dataSet = new SortedList<NuRow>();
			Map<String,Region> regions = new HashMap<String,Region>();
			try {
				List<F2tpR1NatureUser> list;
				if (byNu)
					list = bean.getR1_101List(params.getYear(), regionsList, params.getNuCode());
				else
					list = bean.getR1_101List(params.getYear(), regionsList);
				for (F2tpR1NatureUser r1 : list) {
					if (r1.getC7() > minEmission) {
						NatureUser nu = bean.getNatureUserController().findNatureUser(r1.getNuCode());
						// Category filter from the dialog; kind 0 lets every nature user through.
						if (!checkNuAttr(kind, nu))
							continue;
						Region region = regions.get(r1.getRegionCode());
						if (region == null) {
							region = bean.getRegionController().getRegion(r1.getRegionCode());
							if (region != null)
								regions.put(region.getCode(), region);
						}
						if (region != null) {
							int number = bean.getFormNumber(params.getYear(), region.getCode(), nu.getId());
							NuRow row = new NuRow(region, nu, r1.getC7(), number);
							if (!table37)
								row.permEmission = bean.getPermEmission(params.getYear(), r1.getRegionCode(), r1.getNuCode());
							Okved okved = bean.getNatureUserController().getOkved(nu.getOkved());
							// nokved stays null when the code has no reference entry.
							if (okved != null)
								row.nokved = okved.getName();
							dataSet.add(row);
						}
					}
				}
				AiTemplateBook tbook = new AiTemplateBook();
				String templName = table37 ? "listbasicnu3.7.jdbr" : "listbasicnu.jdbr";
				tbook.open(getClass().getResource("template/"+templName));
				tbook.addReportDataSet("ds1", dataSet);
				tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
				tbook.setVarValue("_Год", params.getYear() + "");
				if (byNu) {
					INatureUser nu = bean.getNatureUserController().findINatureUser(params.getNuCode());
					// Left blank when the named nature user is not found.
					tbook.setVarValue("_Предприятие", nu!=null ? nu.getName() : "");
				}
				return tbook.createReportBook(new ReportPane(null));
			} catch (DaoException e) {
				throw new WeldalinException(e.getMessage());
			} catch (LoadReportException e) {
				throw new WeldalinException(e.getMessage());
			}
		}
		return null;
	}

}
