// Stand-in for OpenMap's com.bbn.openmap.util.coordFormatter.CoordInfoFormatter: a plain replacement with the members this program calls.
package com.bbn.openmap.util.coordFormatter;

import java.awt.geom.Point2D;

/** Makes the text that shows the coordinates under the mouse. */
public interface CoordInfoFormatter {

	String createCoordinateInformationLine(int x, int y, Point2D llp, Object source);
}
