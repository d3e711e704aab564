// Stand-in for OpenMap's com.bbn.openmap.gui.AbstractOpenMapMenu: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JMenu;

/** A map menu: its title comes from "prettyName"; map handler members go on to its items. */
public abstract class AbstractOpenMapMenu extends JMenu implements PropertyConsumer, LightMapHandlerChild {

	private static final long serialVersionUID = 1L;

	protected String propertyPrefix;

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		propertyPrefix = prefix;
		String name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + PrettyNameProperty);
		if (name != null) {
			setText(name);
		}
	}

	/**
	 * Adds nothing to the given properties (a new empty set for null), unlike OpenMap's menu,
	 * which writes the pretty name from the menu's text.
	 */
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

	public void findAndInit(Object someObj) {
		for (Component c : getMenuComponents()) {
			if (c instanceof LightMapHandlerChild) {
				((LightMapHandlerChild) c).findAndInit(someObj);
			}
		}
	}

	public void findAndUndo(Object someObj) {
		for (Component c : getMenuComponents()) {
			if (c instanceof LightMapHandlerChild) {
				((LightMapHandlerChild) c).findAndUndo(someObj);
			}
		}
	}
}
