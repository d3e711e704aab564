// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseListener: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

/**
 * Takes the map's mouse events in the mouse modes it names; a true answer means the event was
 * used and goes no further.
 */
public interface MapMouseListener {

	String[] getMouseModeServiceList();

	boolean mousePressed(MouseEvent e);

	boolean mouseReleased(MouseEvent e);

	boolean mouseClicked(MouseEvent e);

	void mouseEntered(MouseEvent e);

	void mouseExited(MouseEvent e);

	boolean mouseDragged(MouseEvent e);

	boolean mouseMoved(MouseEvent e);

	/** The mouse moved, and a listener above already used the event. */
	void mouseMoved();
}
