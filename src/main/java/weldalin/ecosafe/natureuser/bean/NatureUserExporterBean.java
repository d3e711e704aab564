/*
 * Stateful exporter that collects nature users as NatureUserPackage entries, keyed by id, in the
 * data list inherited from AbstractExporter. load takes either every user for the requested
 * regions or a single user by code. Each package also carries the chain of owners reached through
 * getOwnerId, with their region codes loaded. The controller is fetched lazily and reused for the
 * bean's life.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.exchange.DataPackageHeader;
import weldalin.common.exchange.ExportException;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.exports.AbstractExporter;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserControllerLocal;
import weldalin.ecosafe.natureuser.NatureUserExporter;
import weldalin.ecosafe.natureuser.NatureUserPackage;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateful;

/**
 * bean для экспорта предприятий
 *
 */
@Stateful
@Remote(NatureUserExporter.class)
@Local(NatureUserExporterLocal.class)
public class NatureUserExporterBean extends AbstractExporter implements NatureUserExporter, NatureUserExporterLocal {

  private NatureUserControllerLocal dao;

  /**
   * Sets the package header kind and caption used for this export.
   */
  public NatureUserExporterBean() throws ExportException {
    header = new DataPackageHeader("NatureUser", "Предприятия");
  }

  /**
   * Caches the controller after the first successful lookup; on failure it prints the error and
   * returns null, and the next call tries again.
   */
  private NatureUserController getDao(){
    if(dao == null)
      try {
        dao = (NatureUserControllerLocal)ServiceLocatorFactory.getLocator().getService(NatureUserControllerLocal.class.getName());
      } catch (ServiceLocatorException e) {
        e.printStackTrace();
      }
    return dao;
  }

  public void load(TaskParams params, ProgressListener listener) throws WeldalinException {
        
    // Clearing first makes each load replace the previous result rather than extend it.
    getDataList().clear();
    updateFileName(params);

    // Without nuCode, the region codes and the include-child-regions flag select the users; with
    // it, exactly one user is exported.
    if (params.getNuCode() == null) {
      for (NatureUser nu : getDao().getNatureUserByRegions(params.getRegionCodes(), params.isIncludeChildReg())) {
        addNatureUser(nu);
      }
    } else {
      NatureUser nu = getDao().findNatureUser(params.getNuCode());
      addNatureUser(nu);
    }
  }

  private void addNatureUser(NatureUser nu) throws WeldalinException {

    NatureUserPackage pkg = new NatureUserPackage(nu.getId(), nu, nu.getId() + " " + nu.getName());
    getDataList().put(pkg.getId(), pkg);
    Object o = nu;
    // Walks up the owner chain until an owner has no ownerId or cannot be found. Each owner found
    // is appended to the package in that order and given its region codes from the controller.
    while (o != null && ((INatureUser) o).getOwnerId() != null) {
      o = getDao().findINatureUser(((INatureUser) o).getOwnerId());
      if (o != null) {
        pkg.addOwner((INatureUser) o);
        ((INatureUser) o).setRegionCodes(getDao().getRegionCodes(((INatureUser) o).getId()));
      }
    }
  }

}
