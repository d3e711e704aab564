// Stand-in for OpenMap's com.bbn.openmap.omGraphics.event.MapMouseInterpreter: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.event.MapMouseListener;

/** Turns the map's mouse events into gestures on a layer's graphics (highlight, select, tool tip). */
public interface MapMouseInterpreter extends MapMouseListener {

	void setMouseModeServiceList(String[] list);
}
