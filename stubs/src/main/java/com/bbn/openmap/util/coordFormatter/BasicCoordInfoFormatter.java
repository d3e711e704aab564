// Stand-in for OpenMap's com.bbn.openmap.util.coordFormatter.BasicCoordInfoFormatter: a plain replacement with the members this program calls.
package com.bbn.openmap.util.coordFormatter;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/** Shows latitude and longitude in decimal degrees, or the pixel without them. */
public class BasicCoordInfoFormatter implements CoordInfoFormatter {

	protected DecimalFormat df = new DecimalFormat("0.###");

	public String createCoordinateInformationLine(int x, int y, Point2D llp, Object source) {
		if (llp != null) {
			return "Lat, Lon (" + df.format(llp.getY()) + ", " + df.format(llp.getX()) + ")";
		}
		return "x, y (" + x + ", " + y + ")";
	}
}
