// Stand-in for OpenMap's com.bbn.openmap.proj.GeoProj: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A projection of the earth: points are latitude/longitude; lines of lat/lon points are projected
 * point by point.
 */
public abstract class GeoProj extends Proj {

	private static final long serialVersionUID = 1L;

	protected GeoProj(String name) {
		super(name);
	}

	@SuppressWarnings("unchecked")
	public <T extends Point2D> T getCenter() {
		return (T) new LatLonPoint.Double(centerY, centerX);
	}

	@SuppressWarnings("unchecked")
	public <T extends Point2D> T getUpperLeft() {
		return (T) inverse(0, 0, new LatLonPoint.Double());
	}

	@SuppressWarnings("unchecked")
	public <T extends Point2D> T getLowerRight() {
		return (T) inverse(width, height, new LatLonPoint.Double());
	}

	/** Projects a point given in radians. */
	public abstract Point2D forwardRad(double radLat, double radLon, Point2D ret);

	public Point2D forward(double lat, double lon, Point2D pt) {
		return forwardRad(Math.toRadians(lat), Math.toRadians(lon), pt == null ? new Point2D.Double() : pt);
	}

	/**
	 * This stub ignores ltype and nsegs and joins the points with straight screen lines. OpenMap's
	 * GeoProj adds points along great-circle and rhumb lines.
	 */
	public ArrayList<float[]> forwardPoly(double[] rawllpts, int ltype, int nsegs, boolean isFilled) {
		int n = rawllpts.length / 2;
		float[] xs = new float[n];
		float[] ys = new float[n];
		Point2D p = new Point2D.Double();
		for (int i = 0; i < n; i++) {
			forwardRad(rawllpts[2 * i], rawllpts[2 * i + 1], p);
			xs[i] = (float) p.getX();
			ys[i] = (float) p.getY();
		}
		ArrayList<float[]> ret = new ArrayList<float[]>(2);
		ret.add(xs);
		ret.add(ys);
		return ret;
	}

	/** Scale at which the two lat/lon points span the two screen points. */
	public float getScale(Point2D ll1, Point2D ll2, Point2D point1, Point2D point2) {
		double dlat = Math.abs(ll2.getY() - ll1.getY());
		double dlon = Math.abs(ll2.getX() - ll1.getX());
		double mlat = Math.toRadians((ll1.getY() + ll2.getY()) / 2);
		double metersY = Math.toRadians(dlat) * Length.EARTH_RADIUS_M;
		double metersX = Math.toRadians(dlon) * Length.EARTH_RADIUS_M * Math.cos(mlat);
		double px = Math.abs(point2.getX() - point1.getX());
		double py = Math.abs(point2.getY() - point1.getY());
		return (float) Math.max(getPPM() * metersX / px, getPPM() * metersY / py);
	}
}
