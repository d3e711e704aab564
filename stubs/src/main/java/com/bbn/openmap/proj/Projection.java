// Stand-in for OpenMap's com.bbn.openmap.proj.Projection: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import java.awt.Graphics;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Turns map coordinates (latitude/longitude in degrees) into screen pixels and back for one
 * view of the map: a center, a scale (1:scale) and a size in pixels.
 */
public interface Projection extends java.io.Serializable {

	Point2D forward(Point2D llp);

	Point2D forward(Point2D llp, Point2D pt);

	Point2D forward(double lat, double lon);

	Point2D forward(double lat, double lon, Point2D pt);

	<T extends Point2D> T inverse(Point2D point);

	<T extends Point2D> T inverse(double x, double y);

	<T extends Point2D> T inverse(double x, double y, T llpt);

	/** Lines of lat/lon points (radians, lat, lon pairs) as screen x and y arrays. */
	ArrayList<float[]> forwardPoly(double[] rawllpts, int ltype, int nsegs, boolean isFilled);

	/** Lines of lat/lon points given in degrees (lat, lon pairs) as screen x and y arrays. */
	ArrayList<float[]> forwardPoly(double[] llpoints, boolean isFilled);

	boolean isPlotable(double lat, double lon);

	float getScale();

	float getMinScale();

	float getMaxScale();

	float getScale(Point2D ll1, Point2D ll2, Point2D point1, Point2D point2);

	int getWidth();

	int getHeight();

	<T extends Point2D> T getCenter();

	<T extends Point2D> T getUpperLeft();

	<T extends Point2D> T getLowerRight();

	String getName();

	Projection makeClone();

	void drawBackground(Graphics g, Paint paint);
}
