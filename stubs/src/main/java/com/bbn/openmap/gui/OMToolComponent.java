// Stand-in for OpenMap's com.bbn.openmap.gui.OMToolComponent: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.util.PropUtils;

import java.awt.Container;
import java.util.Properties;

/**
 * A map component that can show itself in the tool bar (setting "isTool"): the ToolPanel adds
 * its face.
 */
public class OMToolComponent extends OMComponentPanel {

	private static final long serialVersionUID = 1L;

	protected String key = "omtoolcomponent";
	protected boolean useAsTool = true;

	public OMToolComponent() {
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public boolean getUseAsTool() {
		return useAsTool;
	}

	public void setUseAsTool(boolean set) {
		useAsTool = set;
	}

	/** What goes into the tool bar: by default the component itself. */
	public Container getFace() {
		return this;
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		useAsTool = PropUtils.booleanFromProperties(props, PropUtils.getScopedPropertyPrefix(prefix) + "isTool",
				useAsTool);
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		props.put(PropUtils.getScopedPropertyPrefix(this) + "isTool", String.valueOf(useAsTool));
		return props;
	}
}
