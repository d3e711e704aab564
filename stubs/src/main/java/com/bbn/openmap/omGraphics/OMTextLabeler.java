// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMTextLabeler: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import java.awt.geom.Point2D;

/** A text used as the label of a graphic: it is drawn where the graphic puts it. */
public class OMTextLabeler extends OMText implements OMLabeler {

	private static final long serialVersionUID = 1L;

	public OMTextLabeler(String stuff) {
		this(stuff, JUSTIFY_LEFT);
	}

	public OMTextLabeler(String stuff, int just) {
		super(0, 0, stuff, just);
		setBaseline(BASELINE_MIDDLE);
	}

	public OMTextLabeler(String stuff, java.awt.Font font, int just) {
		super(0, 0, stuff, font, just);
		setBaseline(BASELINE_MIDDLE);
	}

	public void setLocation(Point2D p) {
		x = (int) p.getX();
		y = (int) p.getY();
		placeAt(p);
		setNeedToRegenerate(false);
	}
}
