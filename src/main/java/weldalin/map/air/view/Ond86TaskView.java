/*
 * Map view for one calculation task that supplies its icon and panel and lets a caller override
 * the task parameters. It fetches an inventory controller from the service locator once and caches
 * it. It then gathers inventories for a year, period and region selection. getInventoryList
 * depends on getInventoryController having filled the ic field before reading it directly. The
 * title depends on whether the task shell's nature user has children.
 */
package weldalin.map.air.view;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.map.CalcVariant;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class Ond86TaskView extends MapView {

    /**
     * Set through setTaskParams; while null, getTaskParams falls back to the superclass value.
     */
    private TaskParams taskParams;
    /**
     * Filled on the first getInventoryController call; getInventoryList reads it directly after
     * making that call.
     */
    private InventoryController ic;

    @Override
    protected Icon createIcon() {
        return Ond86Resources.getInstance().getIcon("ond86.png");
    }

    @Override
    protected Object createPanel() {
        Ond86Panel panel = new Ond86Panel(this, null);
        // A freshly built panel starts from the superclass parameters until setTaskParams is
        // called again.
        taskParams = null;
        return panel;
    }

    @Override
    public TaskParams getTaskParams() {
        return taskParams==null ? super.getTaskParams() : taskParams ;
    }

    public void setTaskParams(TaskParams params) {
        taskParams = params;
    }

    @Override
    public BaseInventoryController getInventoryController() throws ServiceLocatorException {
        // A null lookup result is not cached, so later calls try the locator again.
        if (ic==null) {
            ic = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
        }
        return ic;
    }

    @Override
    public List<Inventory> getInventoryList(TaskParams taskParams, CalcVariant calcVar) throws DaoException {
        List<Inventory> invList = new ArrayList<Inventory>();
        try {
            // This call also fills ic; if the locator yields null, an empty list is returned.
            if (getInventoryController()!=null) {

                int y = taskParams.getYear();
                int period = -1;
                // with no year in the params, the period is taken from the task shell
                if (y==0) {
                    period = getTaskShell().getPeriod();
                } else {
                    period = taskParams.getPeriod();
                }
                String reg = taskParams.getRegionCode();
                String[] regs = taskParams.getRegionCodes();
                String nu = taskParams.getNuCode();

                // A non-empty nature-user code narrows the result to that user; otherwise all
                // inventories for the region code array are taken.
                if (nu!=null && nu.length()>0) {
                    NatureUser natureUser = ic.getNatureUserController().findNatureUser(nu);
                    if (natureUser!=null) {
                        // Users with children get a combined child list over the region code
                        // array. Others get one inventory for the single region code, which is
                        // skipped when absent.
                        if (natureUser.isExistsChilds()) {
                            invList.addAll( ic.getInventoryChildList(y, period, nu, regs, taskParams.isIncludeChildReg(), true));
                        } else {
                            Inventory inv = ic.getInventory(y, period, nu, reg);
                            if (inv!=null) {
                                invList.add(inv);
                            }
                        }
                    }
                } else {
                    invList.addAll(ic.getInventoryList(y, period, regs, taskParams.isIncludeChildReg(), true));
                }
            }
            return invList;
        } catch(ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public String getTitle() {
        // Only a nature user without children keeps the inherited title; with no user or a parent
        // user, a fixed summary title is used.
        if (getTaskShell().getNatureUser()!=null  && !getTaskShell().getNatureUser().isExistsChilds()) {
            return super.getTitle();
        } else {
            return "Сводный расчет рассеивания по ОНД-86";
        }

    }
}
