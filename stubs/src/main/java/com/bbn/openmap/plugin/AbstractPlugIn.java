// Stand-in for OpenMap's com.bbn.openmap.plugin.AbstractPlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Properties;

/** A plug-in that takes the mouse in the select mode; its component is the layer showing it. */
public abstract class AbstractPlugIn implements PlugIn, PropertyConsumer, MapMouseListener {

	protected Component component;
	protected String name = "PlugIn";
	protected String propertyPrefix;

	public AbstractPlugIn() {
	}

	public AbstractPlugIn(Component comp) {
		setComponent(comp);
	}

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component comp) {
		component = comp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Repaints the component showing the plug-in. */
	public void repaint() {
		if (component != null) {
			component.repaint();
		}
	}

	public Component getGUI() {
		return null;
	}

	public MapMouseListener getMapMouseListener() {
		return this;
	}

	public void removed() {
	}

	public String[] getMouseModeServiceList() {
		return new String[] { "Gestures" };
	}

	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	public boolean mouseReleased(MouseEvent e) {
		return false;
	}

	public boolean mouseClicked(MouseEvent e) {
		return false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public boolean mouseDragged(MouseEvent e) {
		return false;
	}

	public boolean mouseMoved(MouseEvent e) {
		return false;
	}

	public void mouseMoved() {
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		propertyPrefix = prefix;
		name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + PrettyNameProperty, name);
	}

	public Properties getProperties(Properties props) {
		return props == null ? new Properties() : props;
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
}
