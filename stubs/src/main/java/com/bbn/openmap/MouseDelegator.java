// Stand-in for OpenMap's com.bbn.openmap.MouseDelegator: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.event.MapMouseMode;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the mouse modes of a map and gives the map bean's mouse events to the active one. The
 * first mode added becomes active. Listeners hear ActiveModeProperty when the active mode
 * changes and MouseModesProperty when the list does.
 */
public class MouseDelegator implements PropertyConsumer, LightMapHandlerChild {

	public static final String ActiveModeProperty = "NewActiveMouseMode";
	public static final String MouseModesProperty = "NewListOfMouseModes";

	protected MapBean map;
	protected final List<MapMouseMode> modes = new ArrayList<MapMouseMode>();
	protected MapMouseMode activeMode;
	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	protected String propertyPrefix;

	public MouseDelegator() {
	}

	public MouseDelegator(MapBean map) {
		setMapBean(map);
	}

	public MapBean getMapBean() {
		return map;
	}

	public void setMapBean(MapBean mb) {
		if (map != null && activeMode != null) {
			uninstall(activeMode);
		}
		map = mb;
		if (map != null && activeMode != null) {
			install(activeMode);
		}
	}

	public void addMouseMode(MapMouseMode mode) {
		if (mode == null || modes.contains(mode)) {
			return;
		}
		modes.add(mode);
		mode.setMouseDelegator(this);
		pcs.firePropertyChange(MouseModesProperty, null, getMouseModes());
		if (activeMode == null) {
			setActive(mode);
		}
	}

	public void removeMouseMode(MapMouseMode mode) {
		if (modes.remove(mode)) {
			if (mode == activeMode) {
				setActive(modes.isEmpty() ? null : modes.get(0));
			}
			pcs.firePropertyChange(MouseModesProperty, null, getMouseModes());
		}
	}

	public MapMouseMode[] getMouseModes() {
		return modes.toArray(new MapMouseMode[0]);
	}

	public MapMouseMode getActiveMouseMode() {
		return activeMode;
	}

	public String getActiveMouseModeID() {
		return activeMode == null ? null : activeMode.getID();
	}

	/** Makes the mode with this ID active; returns false when there is none. */
	public boolean setActiveMouseModeWithID(String id) {
		for (MapMouseMode m : modes) {
			if (m.getID().equals(id)) {
				setActive(m);
				return true;
			}
		}
		return false;
	}

	public void setActiveMouseMode(MapMouseMode mode) {
		addMouseMode(mode);
		setActive(mode);
	}

	private void setActive(MapMouseMode mode) {
		MapMouseMode old = activeMode;
		if (old == mode) {
			return;
		}
		if (old != null) {
			uninstall(old);
			old.setActive(false);
		}
		activeMode = mode;
		if (mode != null) {
			install(mode);
			mode.setActive(true);
		}
		pcs.firePropertyChange(ActiveModeProperty, old, mode);
	}

	private void install(MapMouseMode mode) {
		if (map != null) {
			map.addMouseListener(mode);
			map.addMouseMotionListener(mode);
			map.addMouseWheelListener(mode);
			map.setCursor(mode.getModeCursor());
		}
	}

	private void uninstall(MapMouseMode mode) {
		if (map != null) {
			map.removeMouseListener(mode);
			map.removeMouseMotionListener(mode);
			map.removeMouseWheelListener(mode);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			setMapBean((MapBean) someObj);
		} else if (someObj instanceof MapMouseMode) {
			addMouseMode((MapMouseMode) someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == map) {
			setMapBean(null);
		} else if (someObj instanceof MapMouseMode) {
			removeMouseMode((MapMouseMode) someObj);
		}
	}

	public void setProperties(java.util.Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, java.util.Properties props) {
		propertyPrefix = prefix;
	}

	public java.util.Properties getProperties(java.util.Properties props) {
		return props == null ? new java.util.Properties() : props;
	}

	public java.util.Properties getPropertyInfo(java.util.Properties list) {
		return list == null ? new java.util.Properties() : list;
	}

	public void setPropertyPrefix(String prefix) {
		propertyPrefix = prefix;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}
}
