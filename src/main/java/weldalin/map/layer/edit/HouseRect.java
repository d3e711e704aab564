/*
 * Places the base house rectangle in the edit package and adds the House interface; both
 * constructors pass their arguments straight to the base class.
 */
package weldalin.map.layer.edit;

import weldalin.map.House;
import weldalin.map.proj.UTMProjection;

import java.awt.geom.Point2D;

public class HouseRect extends weldalin.map.omGraphics.HouseRect implements House {

	private static final long serialVersionUID = 1L;

	public HouseRect() {
		super();
	}

	public HouseRect(UTMProjection proj,
			  Point2D p1, Point2D p2, double width, int units) {
		super(proj, p1, p2, width, units);
	}
}
