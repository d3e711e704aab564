// Stand-in for OpenMap's com.bbn.openmap.event.PaintListener: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import java.awt.Graphics;

/** Draws over the map after its layers. */
public interface PaintListener extends java.util.EventListener {

	void listenerPaint(Object source, Graphics g);
}
