// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import java.awt.Cursor;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.Icon;

/** One way of using the mouse on the map (select, pan, zoom, measure, draw, ...). */
public interface MapMouseMode extends MouseListener, MouseMotionListener, MouseWheelListener {

	String getID();

	String getPrettyName();

	Cursor getModeCursor();

	Icon getGUIIcon();

	boolean isVisible();

	void setActive(boolean active);

	/** Where the mode sends the events it does not use itself. */
	void setMouseDelegator(com.bbn.openmap.MouseDelegator md);
}
