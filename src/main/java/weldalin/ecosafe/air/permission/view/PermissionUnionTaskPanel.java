/*
 * Task panel for union permissions: it supplies the union norm plugin, loads or creates the
 * permission together with its pollutants, changes and default signatures, prints it through a
 * JDBReport template and saves it. printPermission builds the report data sets (nature user,
 * permission, normed pollutants merged with not-normed ones, the not-normed list and the control
 * organ) and the report variables (formatted dates and year captions). save routes version 3
 * permissions to the PermissionUnionDetails update and then clears the dirty state. A lazily
 * created map of PermissionSources keyed by long is also kept.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.Sign;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.view.Utils;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.PermissionUnion;
import weldalin.ecosafe.air.permission.PermissionUnionDetails;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.awt.Dialog;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class PermissionUnionTaskPanel extends Permission2TaskPanel {
	private static final long serialVersionUID = -2946730439781979610L;
	
	/**
	 * Stays 0 unless the six-argument constructor is used.
	 */
	private int docType;
	
	/**
	 * Created on first use by getPermSourceMap.
	 */
	private Map<Long, PermissionSources> permSourceMap;
	
	public PermissionUnionTaskPanel(TaskView taskView, PermissionShort p, 
					PermissionController controller, boolean claim, boolean editable) {
		super(taskView, p, controller, claim, editable);
	}

	public PermissionUnionTaskPanel(TaskView tv, PermissionShort p, PermissionController controller, boolean claim,
			boolean editable, int docType) {
		this(tv, p, controller, claim, editable);
		// Assigned only after the whole superclass constructor has run, so any work done during
		// that construction still sees docType as 0.
		this.docType = docType;
	}

	
	@Override 
	protected NormativPlugin getNormativPlugin() throws NoClassDefFoundError, ServiceLocatorException {
		// Returns a new plugin instance on every call.
		return new NormativUnionPlugin();
	}
	
	protected Map<Long, PermissionSources> getPermSourceMap() {
		if (permSourceMap == null) 
			permSourceMap = new HashMap<Long, PermissionSources>();
		return permSourceMap;
	}

	/**
	 * A null argument starts a new permission numbered by the controller for its region and nature
	 * user; if numbering fails, it stays without a number.
	 */
	@Override
	protected void initPermission(PermissionShort p) {
		if (p == null) {
			PermissionUnionDetails pd = new PermissionUnionDetails();
			pd.setNatureUser(getNatureUser());
			pd.setRegion(getRegionsList().getSelectedRegion());
			permission = pd;
			try {
				// Runs after the region and nature user are set because the next number is
				// requested for their codes.
				pd.setNumber(getController().getNextNumber(pd.getRegionCode(), pd.getNuCode()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
		} else {
			// A permission that is already a PermissionUnion is used as given; otherwise it is
			// reloaded by id with argument 3. If the reload fails, the error is shown and the
			// method returns before pollutants, changes and signs are loaded.
			if (p instanceof PermissionUnion) {
				permission = (PermissionUnion)p;
			} else {
				try {
					permission = (PermissionUnionDetails)getController().getPermission(p.getId(), 3);
				} catch (DaoException e) {
					showError(e);
					return;
				}
			}
			
			// Pollutants and changes are fetched only when missing, so data already present is
			// kept. A failed fetch is printed and leaves the value null.
			if (getPermission().getPollutants() == null) {
				try {
					getPermission().setPollutants(getController().getPollutants(getPermission().getId(), getPermission().getVersion()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			if (getPermission().getChanges() == null) {
				try {
					getPermission().setChanges(getController().getChanges(getPermission().getId()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			try {
				// Default signatures replace whatever signs the permission carried, on every load
				// of an existing permission.
				Sign[] signs = getController().getDefaultSign();
				getPermission().setSigns(signs);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void printFullPermission() {
		printPermission("permission_full.jdbr");
	}

	protected void printPermission(String template) {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/"+template);
			// A missing template is raised as LoadReportException and ends up in showError; the
			// finally block still restores the cursor.
			if (url == null) throw new LoadReportException("Не найден шаблон разрешения - "+template);
			
			INatureUser nu = permission.getNatureUser();
			// A nature user that is not a full NatureUser is replaced by a lookup by id and stored
			// back on the permission, so later prints skip the lookup.
			if (!(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				permission.setNatureUser(nu);
			}
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", permission));
			
			List<IPermissionPollutant> polls = new SortedList();
			polls.addAll(getPermission().getPollutants());
			List<NotNormPoll> notNormPolls = getController().getInventoryController().getNotNorm2Pollutants(permission.getNuCode(), permission.getRegionCode());
			for (NotNormPoll nnp : notNormPolls) {
				// Each not-normed pollutant becomes a permission row starting at the permission's
				// start year. Hardness and danger class are copied when the pollutant reference is
				// found; a lookup error is printed and the row is kept without them.
				PermissionPollDetails p = new PermissionPollDetails(nnp.getCode(), nnp.getName(), permission.getStartYear());
				try {
					Pollutant poll = getController().getPollutantsController().getPollutant(nnp.getCode());
					if (poll != null) {
						p.setHard(poll.isHard());
						p.setDangerClass(poll.getDangerClass());
					}
				} catch (WeldalinException e) {
					e.printStackTrace();
				}
				p.setPdvY(nnp.getEmissionY());
				// The permission's year span, capped at 6. A ten-year span gives min(10, 6) = 6
				// values, with quarter index i+1 read into PDV slot i. An end year before the
				// start year makes c zero or negative, and no values are copied.
				int c = Math.min(getPermission().getEndYear() - getPermission().getStartYear() + 1, 6); 
				for (int i = 0; i < c; i++) {
					p.setPdv(i, nnp.getEmissionQ(i+1));
				}
				polls.add(p);
			}
			ArrayList<IPermissionPollutant> list = createSortPolls(polls);
			dataSetList.add(new IterableDataSet("pollutants", list));
			dataSetList.add(new IterableDataSet("notNormPoll", notNormPolls));

			ControlOrgan co = getController().getControlOrgan(permission.getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));

			// The permission panel can add its own variables and data sets before the date
			// variables, which are set only for non-null dates.
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			getPermissionPanel().prepareReport(vars, dataSetList);

			if (permission.getOrderDate() != null)
				vars.put("orderDate", Utils.getFullDateFormat(permission.getOrderDate()));
			if (permission.getDate() != null)
				vars.put("date", Utils.getFullDateFormat(permission.getDate()));
			if (permission.getStartDate() != null)
				vars.put("startDate", Utils.getFullDateFormat(permission.getStartDate()));
			if (permission.getEndDate() != null)
				vars.put("endDate", Utils.getFullDateFormat(permission.getEndDate()));

			// One caption per PDV column, with the column count taken from the start year.
			String[] yearCaption = new String[PermissionPollDetails.getPDVCount(permission.getStartYear())];
			for (int i = 0; i < PermissionPollDetails.getPDVCount(permission.getStartYear()); i++) {
				yearCaption[i] = permission.getYearCaption(i);
			}
			vars.put("yearCaption", yearCaption);
			
			vars.put("_СЛУЖБА","ФЕДЕРАЛЬНАЯ СЛУЖБА ПО НАДЗОРУ В СФЕРЕ ПРИРОДОПОЛЬЗОВАНИЯ");
			
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report is shown modal over that window; otherwise a plain report
			// window is used.
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
			
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}

	}
	
	/**
	 * Per-permission lookup of emission sources keyed by nature user code and source number. The
	 * constructor calls getMap so the map exists before findSource reads the field directly; each
	 * lookup builds a new NuSourceKey, so matching depends on NuSourceKey equality.
	 */
	private class PermissionSources {
		private Map<NuSourceKey, EmissionSource> map;
		
		private long permId = 0;
		private PermissionController controller;
		
		public PermissionSources(long id, PermissionController controller) {
			this.permId = id;
			this.controller = controller;
			getMap();
		}
		
		private Map<NuSourceKey, EmissionSource> getMap() {
			if (map == null) {
				map = new HashMap<NuSourceKey, EmissionSource>();
			}
			return map;
		}

		private NuSourceKey getKey(String id, int number) {
			return new NuSourceKey(id, number);
		}
		
		public EmissionSource findSource(String nuCode, int sourceNumber) {
			return map.get(getKey(nuCode, sourceNumber));
		}
	}

	public boolean save() {
		try {
			// Version 3 permissions are cast and passed to the PermissionUnionDetails update; all
			// other versions use the general update.
			if (getPermission().getVersion() == 3) {
				getController().update((PermissionUnionDetails)getPermission());
			} else {
				getController().update(getPermission());
			}
			// Dirty flags are cleared only after the update succeeds; on WeldalinException nothing
			// is reset and false is returned.
			getPermission().resetDirty();
			getPermissionPanel().save();
			changeDirty(null);
			return true;
		} catch (WeldalinException e) {
			showError(e);
			return false;
		}
	}

}
