// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;

/** A source of graphics shown through a PlugInLayer. */
public interface PlugIn {

	/** The graphics for the projection. */
	OMGraphicList getRectangle(Projection p);

	Component getComponent();

	void setComponent(Component comp);

	Component getGUI();

	MapMouseListener getMapMouseListener();

	String getName();

	void removed();
}
