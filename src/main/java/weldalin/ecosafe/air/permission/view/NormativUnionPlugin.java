/*
 * Fills a permission's pollutant list from summed normative emission records fetched through a
 * union permission controller. Both entry points first require an enterprise code and a region
 * code. Each yearly record is then mapped to a pollutant known to the panel's pollutant
 * controller, and its figures go either into the pollutant's entry or into a per-year slot on the
 * panel. formPermission clears the list before filling PDV values, while formPermissionVsv adds to
 * what is already there. Calling formPermissionVsv after formPermission therefore merges VSV
 * figures into the same entries.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.dao.PermissionUnionDAO;

import java.util.Collection;

public class NormativUnionPlugin extends NormativPlugin {

	private PermissionController permissionController;
	
	public NormativUnionPlugin() throws NoClassDefFoundError, ServiceLocatorException {
		super();
		// The controller is looked up by the DAO class name; a service of another type fails the
		// cast with a ClassCastException during construction.
		permissionController = (PermissionController)
		ServiceLocatorFactory.getLocator().getService(PermissionUnionDAO.class.getName());
	}
	
	@Override
	public void formPermission(AbstractPermissionTaskPanel panel)
			throws ServiceLocatorException, WeldalinException {
		PermissionShort permission = panel.getPermission();
		if (permission.getNuCode()==null) {
			throw new UserException("Не выбрано предприятие");
		} else {
			if (permission.getRegionCode()==null) {
				throw new UserException("Не выбран регион");
			}
		}
		Collection<NormSP> normList;
		int yearPdv = permission.getStartYear();
		// Because yearPdv is taken from the same start year, y1 is zero, so y below equals the
		// record's year offset.
		int y1 = permission.getStartYear()-yearPdv;
		normList = permissionController.getSumNormSPByYear(permission);
		// Clearing first discards any earlier pollutant rows, including VSV data, before the PDV
		// rows are rebuilt.
		permission.getPollutants().clear();
		for (NormSP nsp: normList) {
			// Records whose code the pollutant controller does not know are skipped entirely.
			Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
			if (poll!=null) {
				PermissionPollDetails p = new PermissionPollDetails(nsp.getCode(), poll.getName(), permission.getStartYear());
				// An entry that indexOf finds equal is reused, so several yearly records for one
				// pollutant update a single row.
				int ind = permission.getPollutants().indexOf(p);
				IPermissionPollutant permPoll;
				if (ind<0) {
					p.setDangerClass(poll.getDangerClass());
					p.setHard(poll.isHard());
					permission.getPollutants().add(p);
					permPoll = p;
				} else {
					permPoll = permission.getPollutants().get(ind);
				}
				// Example: start year 2020 and max PDV year 5. A record for year 5 sets the
				// entry's PDV values, year 2 goes to the panel as 2022, and year 7 is dropped.
				if (nsp.getYear()==permission.getMaxPdvYear()) {
					permPoll.setPdvS(nsp.getEmissionS());
					permPoll.setPdvY(nsp.getEmissionY());
				} else {
					int y = (nsp.getYear() - y1);
					if (y>=0 && y<=permission.getMaxPdvYear()-1) {
						panel.setYearPdv(permPoll, nsp.getEmissionY(), yearPdv+nsp.getYear());
					}
				}
			}
		}
		
	}

	@Override
	public void formPermissionVsv(AbstractPermissionTaskPanel panel)
			throws ServiceLocatorException, WeldalinException {
		PermissionShort permission = panel.getPermission();
		if (permission.getNuCode()==null) {
			throw new UserException("Не выбрано предприятие");
		} else {
			if (permission.getRegionCode()==null) {
				throw new UserException("Не выбран регион");
			}
		}
		Collection<NormSP> normList;
		int yearPdv = permission.getStartYear();
		int y1 = permission.getStartYear()-yearPdv;
		// Unlike formPermission, the list is not cleared here, so VSV figures merge into existing
		// entries and new pollutants are appended.
		normList = permissionController.getSumNormVsvByYear(permission);
		for (NormSP nsp: normList) {
			Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
			if (poll!=null) {
				PermissionPollDetails p = new PermissionPollDetails(nsp.getCode(), poll.getName(), permission.getStartYear());
				int ind = permission.getPollutants().indexOf(p);
				IPermissionPollutant permPoll;
				if (ind<0) {
					p.setDangerClass(poll.getDangerClass());
					p.setHard(poll.isHard());
					permission.getPollutants().add(p);
					permPoll = p;
				} else {
					permPoll = permission.getPollutants().get(ind);
				}
				// Year 0 carries the entry's own VSV values. Only years 1 and 2 reach the panel;
				// for example, year 1 with start year 2020 becomes 2021. Any other year is
				// ignored.
				if (nsp.getYear()==0) {
					permPoll.setVsvS(nsp.getEmissionS());
					permPoll.setVsvY(nsp.getEmissionY());
				} else {
					int y = (nsp.getYear() - y1);
					if (y>=1 && y<=2) {
						panel.setYearVsv(permPoll, nsp.getEmissionY(), yearPdv+nsp.getYear());
					}
				}
			}
		}
	}

}
