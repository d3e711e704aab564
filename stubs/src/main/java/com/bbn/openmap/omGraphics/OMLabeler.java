// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMLabeler: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/** The label of a graphic, drawn at a screen point that the graphic gives it. */
public interface OMLabeler extends java.io.Serializable {

	void setLocation(Point2D p);

	void render(Graphics g);
}
