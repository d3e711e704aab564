// Stand-in for OpenMap's com.bbn.openmap.plugin.BeanContextAbstractPlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.LightMapHandlerChild;

import java.awt.Component;

/** A plug-in that meets the other members of the map handler. */
public abstract class BeanContextAbstractPlugIn extends AbstractPlugIn implements LightMapHandlerChild {

	public BeanContextAbstractPlugIn() {
	}

	public BeanContextAbstractPlugIn(Component comp) {
		super(comp);
	}

	public void findAndInit(Object someObj) {
	}

	public void findAndUndo(Object someObj) {
	}
}
