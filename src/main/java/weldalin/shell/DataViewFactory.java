/*
 * Creates export views by kind and asks them for a data panel. For each kind key, the static map
 * first holds a class name. On the first request for that kind, the class is loaded by reflection
 * and instantiated; if the result is an ExportTaskView, it replaces the name in the map, so later
 * requests reuse it.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.view.ExportTaskView;

import java.util.HashMap;

import javax.swing.JPanel;

public class DataViewFactory {

  // Values start as class names and are replaced by the created view on first use
  private static HashMap<String, Object> exportViewMap;
  /**
   * Filled on the first call; because it is static, the map is shared by every factory instance.
   */
  private  HashMap<String, Object> getExportViewMap() {
  
  if(exportViewMap == null){
  	exportViewMap = new HashMap<String, Object>();
  	exportViewMap.put("Inventory", "weldalin.ecosafe.air.inventory.view.InventoryExportView");
  	exportViewMap.put("Form2tpAir", "weldalin.ecosafe.air.f2tp.view.ExportF2tpAirView");
  	exportViewMap.put("HotbedGas", "weldalin.ecosafe.hotbedgas.view.HotbedGasExportView");
  	exportViewMap.put("Meteo", "weldalin.ecosafe.meteochar.view.MeteoCharExportView");
  	exportViewMap.put("PermissionAir", "weldalin.ecosafe.air.permission.view.PermissionExportView");
  }
	return exportViewMap;
}
	public JPanel getDataPanel(String kind, Object data)  throws WeldalinException{
  	
  	Object obj = getExportViewMap().get(kind);
  	if(obj == null)return null;
  	if(obj instanceof String){
  		try {
  			Class<?> cl = Class.forName((String)obj);
  			if(cl == null)return null;
  			Object exportView = cl.newInstance();
  			if(exportView instanceof ExportTaskView){
  				getExportViewMap().put(kind, exportView);
  				return ((ExportTaskView)exportView).getDataPanel(kind, data);
  			}
  			// An instance that is not an ExportTaskView is not cached, so its class is
  			// instantiated again on every request.
  			return null;
  		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
  			// A loading failure returns null and leaves the class name in the map, so the next
  			// request tries again.
  			return null;
  		}
  	}else if(obj instanceof ExportTaskView){
  		return ((ExportTaskView)obj).getDataPanel(kind, data);
  	}
	return null;
  }

}
