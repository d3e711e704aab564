// Stand-in for OpenMap's com.bbn.openmap.event.AbstractMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A mouse mode that hands the map's mouse events to the map mouse listeners of the visible
 * layers (top layer first) that serve its ID; with consumeEvents, the first that uses an event
 * keeps it. Settings: id, prettyName, icon, cursorID, mouseWheelUp (ZOOM_IN / ZOOM_OUT).
 */
public class AbstractMouseMode implements MapMouseMode, PropertyConsumer, LightMapHandlerChild, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	protected String ID = "Unnamed Mode";
	protected String prettyName;
	protected String iconName;
	protected Cursor cursor = Cursor.getDefaultCursor();
	protected boolean consumeEvents = true;
	protected boolean visible = true;
	protected boolean active;
	protected boolean zoomInOnWheelUp = true;
	protected String propertyPrefix;
	protected transient MouseDelegator mouseDelegator;

	public AbstractMouseMode() {
	}

	public AbstractMouseMode(String id, boolean consumeEvents) {
		this.ID = id;
		this.consumeEvents = consumeEvents;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getPrettyName() {
		return prettyName == null ? ID : prettyName;
	}

	public void setPrettyName(String name) {
		prettyName = name;
	}

	public Cursor getModeCursor() {
		return cursor;
	}

	public void setModeCursor(Cursor c) {
		cursor = c;
	}

	public void setIconName(String name) {
		iconName = name;
	}

	public String getIconName() {
		return iconName;
	}

	public Icon getGUIIcon() {
		if (iconName == null) {
			return null;
		}
		URL url = getClass().getResource(iconName);
		if (url == null) {
			url = AbstractMouseMode.class.getResource(iconName);
		}
		return url == null ? null : new ImageIcon(url);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean getConsumeEvents() {
		return consumeEvents;
	}

	public void setConsumeEvents(boolean consume) {
		consumeEvents = consume;
	}

	public void setMouseDelegator(MouseDelegator md) {
		mouseDelegator = md;
	}

	public MouseDelegator getMouseDelegator() {
		return mouseDelegator;
	}

	public MapBean getMapBean() {
		return mouseDelegator == null ? null : mouseDelegator.getMapBean();
	}

	// ------------------------------------------------------------ passing events on

	private interface Pass {
		boolean to(MapMouseListener l);
	}

	private boolean pass(Pass pass) {
		MapBean mb = getMapBean();
		if (mb == null) {
			return false;
		}
		boolean used = false;
		for (Layer layer : mb.getLayers()) {
			MapMouseListener l = layer.getMapMouseListener();
			if (l == null || !serves(l)) {
				continue;
			}
			if (used) {
				continue;
			}
			if (pass.to(l) && consumeEvents) {
				used = true;
			}
		}
		return used;
	}

	private boolean serves(MapMouseListener l) {
		String[] ids = l.getMouseModeServiceList();
		if (ids == null) {
			return false;
		}
		for (String id : ids) {
			if (ID.equals(id)) {
				return true;
			}
		}
		return false;
	}

	protected boolean fireMapMousePressed(final MouseEvent e) {
		return pass(l -> l.mousePressed(e));
	}

	protected boolean fireMapMouseReleased(final MouseEvent e) {
		return pass(l -> l.mouseReleased(e));
	}

	protected boolean fireMapMouseClicked(final MouseEvent e) {
		return pass(l -> l.mouseClicked(e));
	}

	protected boolean fireMapMouseDragged(final MouseEvent e) {
		return pass(l -> l.mouseDragged(e));
	}

	protected boolean fireMapMouseMoved(final MouseEvent e) {
		MapBean mb = getMapBean();
		if (mb == null) {
			return false;
		}
		boolean used = false;
		for (Layer layer : mb.getLayers()) {
			MapMouseListener l = layer.getMapMouseListener();
			if (l == null || !serves(l)) {
				continue;
			}
			if (used) {
				l.mouseMoved();
			} else if (l.mouseMoved(e) && consumeEvents) {
				used = true;
			}
		}
		return used;
	}

	protected void fireMapMouseEntered(final MouseEvent e) {
		pass(l -> {
			l.mouseEntered(e);
			return false;
		});
	}

	protected void fireMapMouseExited(final MouseEvent e) {
		pass(l -> {
			l.mouseExited(e);
			return false;
		});
	}

	public void mousePressed(MouseEvent e) {
		fireMapMousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		fireMapMouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
		fireMapMouseClicked(e);
	}

	public void mouseEntered(MouseEvent e) {
		fireMapMouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		fireMapMouseExited(e);
	}

	public void mouseDragged(MouseEvent e) {
		fireMapMouseDragged(e);
	}

	public void mouseMoved(MouseEvent e) {
		fireMapMouseMoved(e);
	}

	/** Zooms the map in or out by half a step per wheel click. */
	public void mouseWheelMoved(MouseWheelEvent e) {
		MapBean mb = getMapBean();
		if (mb == null) {
			return;
		}
		int rot = e.getWheelRotation();
		boolean in = zoomInOnWheelUp ? rot < 0 : rot > 0;
		mb.zoom(new ZoomEvent(mb, ZoomEvent.RELATIVE, in ? 0.5f : 2f));
	}

	// ------------------------------------------------------------ settings

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		setPropertyPrefix(prefix);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		ID = props.getProperty(p + "id", ID);
		prettyName = props.getProperty(p + PrettyNameProperty, prettyName);
		iconName = props.getProperty(p + "icon", iconName);
		consumeEvents = PropUtils.booleanFromProperties(props, p + "consumeEvents", consumeEvents);
		String wheel = props.getProperty(p + "mouseWheelUp");
		if (wheel != null) {
			zoomInOnWheelUp = !"ZOOM_OUT".equalsIgnoreCase(wheel);
		}
		String c = props.getProperty(p + "cursorID");
		if (c != null) {
			try {
				cursor = Cursor.getPredefinedCursor(Cursor.class.getField(c).getInt(null));
			} catch (ReflectiveOperationException e) {
				// unknown cursor name: the default cursor stays
			}
		}
	}

	public Properties getProperties(Properties props) {
		if (props == null) {
			props = new Properties();
		}
		String p = PropUtils.getScopedPropertyPrefix(this);
		props.put(p + "id", ID);
		if (prettyName != null) {
			props.put(p + PrettyNameProperty, prettyName);
		}
		if (iconName != null) {
			props.put(p + "icon", iconName);
		}
		return props;
	}

	public Properties getPropertyInfo(Properties list) {
		return list == null ? new Properties() : list;
	}

	public void setPropertyPrefix(String prefix) {
		propertyPrefix = prefix;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	public void findAndInit(Object someObj) {
	}

	public void findAndUndo(Object someObj) {
	}
}
