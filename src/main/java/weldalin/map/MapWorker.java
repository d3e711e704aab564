/*
 * Lists the services a map component can reach through its worker. These are named layer storage,
 * dirty marking, and property change listening either globally or per property. The worker also
 * shows errors and gives access to the current task parameters, nature user, regions list,
 * calculation variant and task shell.
 */
package weldalin.map;

import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;

import java.beans.PropertyChangeListener;

public interface MapWorker {
	public Object getLayer(String layerName);
	public void setLayer(String layerName, Object layer);
	public void setDirty();
	public void addPropertyChangeListener(String property, PropertyChangeListener listener);
	public void removePropertyChangeListener(String property, PropertyChangeListener listener);
	public void addPropertyChangeListener(PropertyChangeListener listener);
	public void removePropertyChangeListener(PropertyChangeListener listener);
	public void showError(Throwable t);
	public TaskParams getTaskParams();
	public INatureUser getNatureUser();
	public RegionsList getRegionsList();
    public CalcVariant getCalcVariant();
	public TaskShell getTaskShell();
}
