/*
 * Base for map task views. It looks up the controllers a map view needs through the service
 * locator and caches them. Subclasses supply the inventory controller and the inventory list for
 * given task parameters and a calculation variant.
 */
package weldalin.map.air.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.map.CalcVariant;
import weldalin.map.MapController;

import and.dbcomp.dao.DaoException;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class MapView extends AbstractTaskView {

 private MeteoCharController meteoController;
 private PollutantsController pc;
 
 protected Icon createIcon() {
  return new ImageIcon(getClass().getResource("/weldalin/map/resources/map.png"));
 }
 
 /**
  * Looked up on first use and cached; a ServiceLocatorException reaches the caller and leaves the
  * field null, so the next call tries again.
  */
 public PollutantsController getPollutantController() throws ServiceLocatorException {
  if (pc == null) {
   pc = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
  }
  return pc;
 }
 
 public MeteoCharController getMeteocharController() throws ServiceLocatorException {
  if (meteoController == null) {
   meteoController = (MeteoCharController) ServiceLocatorFactory.getLocator().getService(
      MeteoCharController.class.getName());
  }
  return meteoController;
 }
 
 /**
  * Prefers the controller the task controller supplies and otherwise looks up a MapController. A
  * failure is shown through the task shell and null is returned, and because the field stays null
  * the next call retries.
  */
 public Object getController() {
  if (controller == null) {
   if (taskController != null) {
    try {
     controller = taskController.getController();
    } catch (WeldalinException e) {
     getTaskShell().showError((Component) panel, e);
    }
   } else {
    try {
     controller = ServiceLocatorFactory.getLocator().getService(MapController.class.getName());
    } catch (ServiceLocatorException e) {
     getTaskShell().showError((Component) panel, e);
    }
   }
  }
  return controller;
 }
 
 public MapController getMapController() {
  return (MapController) getController();
 }
 
 protected Object createPanel() {
  return null;
 }
 
 public abstract BaseInventoryController getInventoryController() throws ServiceLocatorException;
 
 public abstract List<Inventory> getInventoryList(TaskParams params, CalcVariant calcVariant) throws DaoException;
 
}
