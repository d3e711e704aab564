// Stand-in for OpenMap's com.bbn.openmap.Layer: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.event.InfoDisplayEvent;
import com.bbn.openmap.event.InfoDisplayListener;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * One layer of the map: a transparent component laid over the map bean that draws its own
 * things in the map bean's projection. Its settings come from properties under its prefix
 * (prettyName, addToBeanContext, background, consumeEvents, mouseModes, removable).
 */
public abstract class Layer extends JComponent implements ProjectionListener, PropertyConsumer, LightMapHandlerChild,
		BeanContextChild {

	private static final long serialVersionUID = 1L;

	public static final String AddToBeanContextProperty = "addToBeanContext";
	public static final String AddAsBackgroundProperty = "background";
	public static final String ConsumeEventsProperty = "consumeEvents";
	public static final String MouseModesProperty = "mouseModes";
	public static final String RemovableProperty = "removable";

	private transient Projection projection;
	protected String propertyPrefix;
	protected boolean addToBeanContext = true;
	protected boolean addAsBackground;
	protected boolean consumeEvents;
	protected boolean removable = true;
	protected String[] mouseModeIDs;
	protected final transient BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);
	private final transient CopyOnWriteArrayList<LayerStatusListener> statusListeners = new CopyOnWriteArrayList<LayerStatusListener>();
	private final transient CopyOnWriteArrayList<InfoDisplayListener> infoListeners = new CopyOnWriteArrayList<InfoDisplayListener>();

	public Layer() {
		setOpaque(false);
	}

	// ------------------------------------------------------------ projection

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/** Takes the event's projection when it differs from the current one; returns it, or null. */
	public Projection setProjection(ProjectionEvent e) {
		Projection p = e.getProjection();
		if (p != null && !p.equals(projection)) {
			setProjection(p.makeClone());
			return getProjection();
		}
		return null;
	}

	public void projectionChanged(ProjectionEvent e) {
		if (setProjection(e) != null) {
			repaint();
		}
	}

	public boolean isProjectionOK(Projection proj) {
		return proj != null;
	}

	// ------------------------------------------------------------ settings

	public boolean getAddToBeanContext() {
		return addToBeanContext;
	}

	public void setAddToBeanContext(boolean set) {
		addToBeanContext = set;
	}

	public boolean getAddAsBackground() {
		return addAsBackground;
	}

	public void setAddAsBackground(boolean set) {
		addAsBackground = set;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean set) {
		removable = set;
	}

	public boolean getConsumeEvents() {
		return consumeEvents;
	}

	public String[] getMouseModeIDsForEvents() {
		return mouseModeIDs;
	}

	public void setMouseModeIDsForEvents(String[] ids) {
		mouseModeIDs = ids;
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		setPropertyPrefix(prefix);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		String name = props.getProperty(p + PrettyNameProperty);
		if (name != null) {
			setName(name);
		}
		addToBeanContext = PropUtils.booleanFromProperties(props, p + AddToBeanContextProperty, addToBeanContext);
		addAsBackground = PropUtils.booleanFromProperties(props, p + AddAsBackgroundProperty, addAsBackground);
		consumeEvents = PropUtils.booleanFromProperties(props, p + ConsumeEventsProperty, consumeEvents);
		removable = PropUtils.booleanFromProperties(props, p + RemovableProperty, removable);
		String modes = props.getProperty(p + MouseModesProperty);
		if (modes != null) {
			mouseModeIDs = PropUtils.stringArrayFromProperty(modes, " ");
		}
	}

	public Properties getProperties(Properties props) {
		if (props == null) {
			props = new Properties();
		}
		String p = PropUtils.getScopedPropertyPrefix(this);
		props.put(p + "class", getClass().getName());
		if (getName() != null) {
			props.put(p + PrettyNameProperty, getName());
		}
		props.put(p + AddToBeanContextProperty, String.valueOf(addToBeanContext));
		props.put(p + AddAsBackgroundProperty, String.valueOf(addAsBackground));
		props.put(p + ConsumeEventsProperty, String.valueOf(consumeEvents));
		props.put(p + RemovableProperty, String.valueOf(removable));
		if (mouseModeIDs != null) {
			props.put(p + MouseModesProperty, String.join(" ", mouseModeIDs));
		}
		return props;
	}

	public Properties getPropertyInfo(Properties list) {
		if (list == null) {
			list = new Properties();
		}
		list.put(PrettyNameProperty, "Name of the layer");
		return list;
	}

	public void setPropertyPrefix(String prefix) {
		propertyPrefix = prefix;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	// ------------------------------------------------------------ map

	/** Draws the layer's data as it would look in another projection (for pictures and printing). */
	public void renderDataForProjection(Projection proj, java.awt.Graphics g) {
		paint(g);
	}

	/** Palette of the layer's settings, or null. */
	public Component getGUI() {
		return null;
	}

	/** Who gets the mouse events of the map for this layer, or null. */
	public MapMouseListener getMapMouseListener() {
		return null;
	}

	/** Called when the layer is put on the map bean. */
	public void added(Container cont) {
	}

	/** Called when the layer is taken off the map bean. */
	public void removed(Container cont) {
	}

	public void findAndInit(Object someObj) {
	}

	public void findAndUndo(Object someObj) {
	}

	public MapBean getMapBean() {
		return (MapBean) SwingUtilities.getAncestorOfClass(MapBean.class, this);
	}

	// ------------------------------------------------------------ status and info

	public void addLayerStatusListener(LayerStatusListener l) {
		statusListeners.addIfAbsent(l);
	}

	public void removeLayerStatusListener(LayerStatusListener l) {
		statusListeners.remove(l);
	}

	public void fireStatusUpdate(int status) {
		LayerStatusEvent e = new LayerStatusEvent(this, status);
		for (LayerStatusListener l : statusListeners) {
			l.updateLayerStatus(e);
		}
	}

	public void addInfoDisplayListener(InfoDisplayListener l) {
		infoListeners.addIfAbsent(l);
	}

	public void removeInfoDisplayListener(InfoDisplayListener l) {
		infoListeners.remove(l);
	}

	public void fireRequestInfoLine(String info) {
		InfoDisplayEvent e = new InfoDisplayEvent(this, info);
		for (InfoDisplayListener l : infoListeners) {
			l.infoLineRequest(e);
		}
	}

	/** Shows the text as the map's tool tip. */
	public void fireRequestToolTip(String tip) {
		MapBean mb = getMapBean();
		if (mb != null) {
			mb.setToolTipText(tip);
		}
		InfoDisplayEvent e = new InfoDisplayEvent(this, tip);
		for (InfoDisplayListener l : infoListeners) {
			l.requestShowToolTip(e);
		}
	}

	public void fireHideToolTip() {
		MapBean mb = getMapBean();
		if (mb != null) {
			mb.setToolTipText(null);
		}
		for (InfoDisplayListener l : infoListeners) {
			l.requestHideToolTip();
		}
	}

	public void fireRequestCursor(java.awt.Cursor cursor) {
		for (InfoDisplayListener l : infoListeners) {
			l.requestCursor(cursor);
		}
	}

	/** Forgets all status and info listeners. */
	public void clearListeners() {
		statusListeners.clear();
		infoListeners.clear();
	}

	// ------------------------------------------------------------ bean context

	public void setBeanContext(BeanContext bc) throws java.beans.PropertyVetoException {
		beanContextChildSupport.setBeanContext(bc);
	}

	public BeanContext getBeanContext() {
		return beanContextChildSupport.getBeanContext();
	}

	public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
		beanContextChildSupport.addVetoableChangeListener(name, vcl);
	}

	public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
		beanContextChildSupport.removeVetoableChangeListener(name, vcl);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
		if (beanContextChildSupport == null) {
			super.addPropertyChangeListener(name, pcl);
		} else if ("beanContext".equals(name)) {
			beanContextChildSupport.addPropertyChangeListener(name, pcl);
		} else {
			super.addPropertyChangeListener(name, pcl);
		}
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener pcl) {
		if (beanContextChildSupport != null && "beanContext".equals(name)) {
			beanContextChildSupport.removePropertyChangeListener(name, pcl);
		} else {
			super.removePropertyChangeListener(name, pcl);
		}
	}
}
