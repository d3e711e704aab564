/*
 * Fills a permission's pollutant list from per-year summed norms fetched through
 * PermissionController: formPermission sets PDV values and formPermissionVsv sets VSV values. Both
 * reject a permission without an enterprise or region code with a UserException. Each then finds
 * or creates one PermissionPollDetails per pollutant code and hands per-year values to the panel
 * with calendar years. formPermission clears the list first while formPermissionVsv only merges,
 * so running formPermission after formPermissionVsv discards the VSV values.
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

import java.util.Collection;

public class NormativPlugin {
    
    private PermissionController permissionController;
    
    /**
     * The controller is resolved once here; a locator failure makes construction fail.
     */
    public NormativPlugin() throws NoClassDefFoundError, ServiceLocatorException {
        permissionController = (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
    }
    
    public void formPermission (AbstractPermissionTaskPanel panel) throws ServiceLocatorException, WeldalinException {
    	PermissionShort permission = panel.getPermission();
        if (permission.getNuCode() == null) {
            throw new UserException("Не выбрано предприятие");
        }
        if (permission.getRegionCode() == null) {
            throw new UserException("Не выбран регион");
        }
        // yearOffset is zero here, so the norm's year is used directly as the index.
        int yearPdv = permission.getStartYear();
        int yearOffset = permission.getStartYear() - yearPdv;
        Collection<NormSP> normList = permissionController.getSumNormSPByYear(permission);
        int ind;
        // The list is rebuilt from scratch on every call.
        permission.getPollutants().clear();
        for (NormSP nsp: normList) {
            Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
            if (poll != null) {
                PermissionPollDetails p = new PermissionPollDetails(nsp.getCode(), poll.getName(), yearPdv);
                // Existing entries are found by indexOf, so one entry per pollutant collects all
                // its years; a new entry gets the danger class and the hard flag.
                ind = permission.getPollutants().indexOf(p);
                IPermissionPollutant permPoll;
                if (ind < 0) {
                    p.setDangerClass(poll.getDangerClass());
                    p.setHard(poll.isHard());
                    permission.getPollutants().add(p);
                    permPoll = p;
                }
                else {
                    permPoll = permission.getPollutants().get(ind);
                }
                // The row for maxPdvYear carries the overall S and Y. Other years within 0 to
                // maxPdvYear - 1 give a per-year annual value, so with maxPdvYear 5, year 2 goes
                // to slot 2 and to calendar year start + 2; any other year is dropped.
                if (nsp.getYear() == permission.getMaxPdvYear()) {
                    permPoll.setPdvS(nsp.getEmissionS());
                    permPoll.setPdvY(nsp.getEmissionY());
                }
                else {
                    int y = nsp.getYear() - yearOffset;
                    if (y >= 0 && y <= permission.getMaxPdvYear() - 1) {
                        permPoll.setPdv(y, nsp.getEmissionY());
                        panel.setYearPdv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
                    }
                }
            }
        }
    }
    
    /**
     * Nothing is cleared: VSV values go onto the entries formPermission left, and new entries are
     * added only for pollutants it lacked.
     */
    public void formPermissionVsv (AbstractPermissionTaskPanel panel) throws ServiceLocatorException, WeldalinException {
    	PermissionShort permission = panel.getPermission();
        if (permission.getNuCode() == null) {
            throw new UserException("Не выбрано предприятие");
        }
        if (permission.getRegionCode() == null) {
            throw new UserException("Не выбран регион");
        }
        int yearPdv = permission.getStartYear();
        int yearOffset = permission.getStartYear() - yearPdv;
        Collection<NormSP> normList = permissionController.getSumNormVsvByYear(permission);

        int ind;
        for (NormSP nsp: normList) {
            Pollutant poll = panel.getController().getPollutantsController().getPollutant(nsp.getCode());
            if (poll != null) {
                PermissionPollDetails p = new PermissionPollDetails(nsp.getCode(), poll.getName(), yearPdv);
                ind = permission.getPollutants().indexOf(p);
                IPermissionPollutant permPoll;
                if (ind < 0) {
                    p.setDangerClass(poll.getDangerClass());
                    p.setHard(poll.isHard());
                    permission.getPollutants().add(p);
                    permPoll = p;
                }
                else {
                    permPoll = permission.getPollutants().get(ind);
                }
                // year 0 holds the overall VSV values
                if (nsp.getYear() == 0) {
                    permPoll.setVsvS(nsp.getEmissionS());
                    permPoll.setVsvY(nsp.getEmissionY());
                }
                else {
                    int y = nsp.getYear() - yearOffset;
                    // Only years 1 and 2 reach the panel; year 3 rows and any other years are
                    // ignored.
                    if (y >= 1 && y <= 2) {
                        panel.setYearVsv(permPoll, nsp.getEmissionY(), yearPdv + nsp.getYear());
                    }
                }
            }
        }
    }
}
