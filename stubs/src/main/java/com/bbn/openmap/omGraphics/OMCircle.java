// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMCircle: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A circle: around a lat/lon center with a radius on the earth (radians), or an ellipse of
 * pixel width and height at a pixel or at a pixel offset from a lat/lon point.
 */
public class OMCircle extends OMGraphicAdapter {

	private static final long serialVersionUID = 1L;

	protected LatLonPoint center = new LatLonPoint.Double();
	/** Radius on the earth, radians. */
	protected double radius;
	protected int x1, y1;
	protected int off_x, off_y;
	protected int width, height;
	protected int nverts = -1;

	public OMCircle() {
		renderType = RENDERTYPE_UNKNOWN;
	}

	/** A pixel-sized ellipse at a lat/lon point. */
	public OMCircle(double latPoint, double lonPoint, int w, int h) {
		renderType = RENDERTYPE_OFFSET;
		center = new LatLonPoint.Double(latPoint, lonPoint);
		width = w;
		height = h;
	}

	public OMCircle(int x1, int y1, int w, int h) {
		renderType = RENDERTYPE_XY;
		this.x1 = x1;
		this.y1 = y1;
		width = w;
		height = h;
	}

	public OMCircle(double latPoint, double lonPoint, int offx, int offy, int w, int h) {
		renderType = RENDERTYPE_OFFSET;
		center = new LatLonPoint.Double(latPoint, lonPoint);
		off_x = offx;
		off_y = offy;
		width = w;
		height = h;
	}

	/** A circle with a radius in decimal degrees of arc. */
	public OMCircle(double latPoint, double lonPoint, double radius) {
		this(new LatLonPoint.Double(latPoint, lonPoint), radius, Length.DECIMAL_DEGREE, -1);
	}

	public OMCircle(double latPoint, double lonPoint, double radius, Length units) {
		this(new LatLonPoint.Double(latPoint, lonPoint), radius, units, -1);
	}

	public OMCircle(double latPoint, double lonPoint, double radius, Length units, int nverts) {
		this(new LatLonPoint.Double(latPoint, lonPoint), radius, units, nverts);
	}

	public OMCircle(LatLonPoint center, double radius, Length units, int nverts) {
		renderType = RENDERTYPE_LATLON;
		this.center = new LatLonPoint.Double(center.getY(), center.getX());
		this.radius = (units == null ? Length.DECIMAL_DEGREE : units).toRadians(radius);
		this.nverts = nverts;
	}

	public LatLonPoint getCenter() {
		return center;
	}

	public LatLonPoint getLatLon() {
		return center;
	}

	public double getLat() {
		return center.getY();
	}

	public double getLon() {
		return center.getX();
	}

	public void setCenter(LatLonPoint llp) {
		center = new LatLonPoint.Double(llp.getY(), llp.getX());
		setNeedToRegenerate(true);
	}

	public void setLatLon(double lat, double lon) {
		center = new LatLonPoint.Double(lat, lon);
		setNeedToRegenerate(true);
	}

	/** Radius on the earth, radians. */
	public double getRadius() {
		return radius;
	}

	public void setRadius(double r) {
		radius = r;
		setNeedToRegenerate(true);
	}

	public void setRadius(double r, Length units) {
		radius = units.toRadians(r);
		setNeedToRegenerate(true);
	}

	public int getX() {
		return x1;
	}

	public int getY() {
		return y1;
	}

	public void setX(int x) {
		x1 = x;
		setNeedToRegenerate(true);
	}

	public void setY(int y) {
		y1 = y;
		setNeedToRegenerate(true);
	}

	public int getOffX() {
		return off_x;
	}

	public int getOffY() {
		return off_y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int w) {
		width = w;
		setNeedToRegenerate(true);
	}

	public void setHeight(int h) {
		height = h;
		setNeedToRegenerate(true);
	}

	public boolean generate(Projection proj) {
		setShape(null);
		if (proj == null) {
			return false;
		}
		switch (renderType) {
		case RENDERTYPE_XY:
			shape = new GeneralPath(new Ellipse2D.Double(x1 - width / 2.0, y1 - height / 2.0, width, height));
			break;
		case RENDERTYPE_OFFSET: {
			Point2D c = proj.forward(center.getY(), center.getX());
			shape = new GeneralPath(new Ellipse2D.Double(c.getX() + off_x - width / 2.0,
					c.getY() + off_y - height / 2.0, width, height));
			break;
		}
		case RENDERTYPE_LATLON: {
			int n = nverts > 2 ? nverts : 72;
			double lat0 = center.getRadLat();
			double lon0 = center.getRadLon();
			double[] ll = new double[n * 2];
			for (int i = 0; i < n; i++) {
				double az = 2 * Math.PI * i / n;
				double lat = Math.asin(Math.sin(lat0) * Math.cos(radius)
						+ Math.cos(lat0) * Math.sin(radius) * Math.cos(az));
				double lon = lon0 + Math.atan2(Math.sin(az) * Math.sin(radius) * Math.cos(lat0),
						Math.cos(radius) - Math.sin(lat0) * Math.sin(lat));
				ll[2 * i] = lat;
				ll[2 * i + 1] = lon;
			}
			java.util.ArrayList<float[]> v = proj.forwardPoly(ll, LINETYPE_STRAIGHT, -1, true);
			shape = createShape(v.get(0), v.get(1), true);
			break;
		}
		default:
			return false;
		}
		initLabelingDuringGenerate();
		setLabelLocation(shape);
		setNeedToRegenerate(false);
		return true;
	}
}
