// Stand-in for OpenMap's com.bbn.openmap.gui.ToolPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.PropertyConsumer;

import java.awt.Container;
import java.util.Properties;

import javax.swing.JToolBar;

/** The tool bar over the map: it takes the faces of the tool components of the map handler. */
public class ToolPanel extends JToolBar implements LightMapHandlerChild, PropertyConsumer {

	private static final long serialVersionUID = 1L;

	protected String propertyPrefix;

	public ToolPanel() {
		setFloatable(false);
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof OMToolComponent && ((OMToolComponent) someObj).getUseAsTool()) {
			Container face = ((OMToolComponent) someObj).getFace();
			if (face != null) {
				add(face);
				revalidate();
			}
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj instanceof OMToolComponent) {
			Container face = ((OMToolComponent) someObj).getFace();
			if (face != null && face.getParent() == this) {
				remove(face);
				revalidate();
			}
		}
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	/**
	 * Only the prefix is kept and the settings are ignored in this stub, unlike OpenMap's
	 * ToolPanel, which reads its settings.
	 */
	public void setProperties(String prefix, Properties props) {
		propertyPrefix = prefix;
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
