// Stand-in for OpenMap's com.bbn.openmap.gui.menu.MenuList: a plain replacement with the members this program calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.OMComponent;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import java.beans.beancontext.BeanContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menus of the map: "prefix.menus" lists their prefixes, each with "menu.class" and its own
 * settings; they go into the map handler too, so they can find what they act on.
 */
public class MenuList extends OMComponent {

	protected final List<JMenu> menus = new ArrayList<JMenu>();
	protected JMenuBar menuBar;

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		for (String marker : PropUtils.stringArrayFromProperty(props.getProperty(p + "menus"), " ")) {
			String className = props.getProperty(marker + ".class");
			if (className == null) {
				continue;
			}
			try {
				Object o = Class.forName(className).getDeclaredConstructor().newInstance();
				if (o instanceof PropertyConsumer) {
					((PropertyConsumer) o).setProperties(marker, props);
				}
				if (o instanceof JMenu) {
					menus.add((JMenu) o);
				}
			} catch (Throwable e) {
				System.err.println("MenuList: can't create " + marker + " (" + className + "): " + e);
			}
		}
	}

	public JMenuBar getMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			for (JMenu m : menus) {
				menuBar.add(m);
			}
		}
		return menuBar;
	}

	public List<JMenu> getMenus() {
		return menus;
	}

	public void setBeanContext(BeanContext bc) throws java.beans.PropertyVetoException {
		super.setBeanContext(bc);
		if (bc != null) {
			for (JMenu m : menus) {
				bc.add(m);
			}
		}
	}
}
