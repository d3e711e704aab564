/*
 * Extends MObject with a house's length, width, angle, two reference points, a coordinate array, a
 * height and a point containment test.
 */
package weldalin.map;

import java.awt.geom.Point2D;

public interface House extends MObject {
	double getLength();
	double getWidth();
	double getAngle();
    Point2D getP1();
    Point2D getP2();
    double [] getCoords();
    double getHeight();
    boolean contains(Point2D p);
}
