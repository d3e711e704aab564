// Stand-in for OpenMap's com.bbn.openmap.BufferedMapBean: a plain replacement with the members this program calls.
package com.bbn.openmap;

/** A map bean that paints through Swing's own offscreen buffer. */
public class BufferedMapBean extends MapBean {

	private static final long serialVersionUID = 1L;

	public BufferedMapBean() {
		// This stub only turns on Swing double buffering; OpenMap's BufferedMapBean paints its
		// layers into an image of its own.
		setDoubleBuffered(true);
	}
}
