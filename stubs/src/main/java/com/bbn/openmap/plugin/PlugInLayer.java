// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugInLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.util.Properties;

/**
 * The layer that shows a plug-in: its graphics come from the plug-in, whose settings are read
 * under the layer's prefix ("prefix.plugin" names its class when the layer is made from
 * properties).
 */
public class PlugInLayer extends OMGraphicHandlerLayer {

	private static final long serialVersionUID = 1L;

	protected transient PlugIn plugin;

	public PlugIn getPlugIn() {
		return plugin;
	}

	public void setPlugIn(PlugIn p) {
		plugin = p;
		if (p != null) {
			p.setComponent(this);
			if (getName() == null) {
				setName(p.getName());
			}
		}
	}

	public OMGraphicList prepare() {
		return plugin == null || getProjection() == null ? null : plugin.getRectangle(getProjection());
	}

	public MapMouseListener getMapMouseListener() {
		return plugin == null ? null : plugin.getMapMouseListener();
	}

	public Component getGUI() {
		return plugin == null ? null : plugin.getGUI();
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		String className = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "plugin");
		if (plugin == null && className != null) {
			try {
				setPlugIn((PlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (Throwable e) {
				System.err.println("PlugInLayer: can't create plug-in " + className + ": " + e);
			}
		}
		if (plugin instanceof PropertyConsumer) {
			((PropertyConsumer) plugin).setProperties(prefix, props);
		}
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		if (plugin != null) {
			props.put(PropUtils.getScopedPropertyPrefix(this) + "plugin", plugin.getClass().getName());
			if (plugin instanceof PropertyConsumer) {
				PropertyConsumer pc = (PropertyConsumer) plugin;
				pc.setPropertyPrefix(getPropertyPrefix());
				pc.getProperties(props);
			}
		}
		return props;
	}

	public void findAndInit(Object someObj) {
		if (plugin instanceof LightMapHandlerChild) {
			((LightMapHandlerChild) plugin).findAndInit(someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (plugin instanceof LightMapHandlerChild) {
			((LightMapHandlerChild) plugin).findAndUndo(someObj);
		}
	}
}
