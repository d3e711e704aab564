// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMPoly: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.GeoProj;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A polyline or polygon: lat/lon points (rawllpts, lat/lon pairs, kept in radians), pixel
 * points (xs, ys), or pixel points offset from a lat/lon point (lat, lon) either each from the
 * origin or each from the previous point (coordMode). A poly is closed (a polygon) when
 * isPolygon, which it is by default when it is filled.
 */
public class OMPoly extends OMGraphicAdapter {

	private static final long serialVersionUID = 1L;

	public static final int COORDMODE_ORIGIN = 0;
	public static final int COORDMODE_PREVIOUS = 1;

	protected double[] rawllpts;
	protected int units = RADIANS;
	protected int nsegs = -1;
	protected int[] xs;
	protected int[] ys;
	protected double lat;
	protected double lon;
	protected int coordMode = COORDMODE_ORIGIN;
	protected boolean isPolygon;
	protected boolean doShapes;
	/** Screen points after generate: one pair of arrays per visible piece. */
	protected transient float[][] xpoints;
	protected transient float[][] ypoints;

	public OMPoly() {
		renderType = RENDERTYPE_UNKNOWN;
	}

	public OMPoly(double[] llPoints, int units, int lType) {
		this(llPoints, units, lType, -1);
	}

	public OMPoly(double[] llPoints, int units, int lType, int nsegs) {
		renderType = RENDERTYPE_LATLON;
		lineType = lType;
		this.nsegs = nsegs;
		setLocation(llPoints, units);
	}

	public OMPoly(int[] xypoints) {
		renderType = RENDERTYPE_XY;
		setLocation(xypoints);
	}

	public OMPoly(int[] xPoints, int[] yPoints) {
		renderType = RENDERTYPE_XY;
		xs = xPoints;
		ys = yPoints;
	}

	public OMPoly(double latPoint, double lonPoint, int[] xypoints, int cMode) {
		renderType = RENDERTYPE_OFFSET;
		lat = latPoint;
		lon = lonPoint;
		coordMode = cMode;
		setLocation(xypoints);
		renderType = RENDERTYPE_OFFSET;
	}

	public OMPoly(double latPoint, double lonPoint, int[] xPoints, int[] yPoints, int cMode) {
		renderType = RENDERTYPE_OFFSET;
		lat = latPoint;
		lon = lonPoint;
		xs = xPoints;
		ys = yPoints;
		coordMode = cMode;
	}

	/** Sets lat/lon points (pairs) in the given units; they are kept in radians. */
	public void setLocation(double[] llPoints, int units) {
		this.units = RADIANS;
		if (units == DECIMAL_DEGREES) {
			ProjMath.arrayDegToRad(llPoints);
		}
		rawllpts = llPoints;
		renderType = RENDERTYPE_LATLON;
		setNeedToRegenerate(true);
	}

	/** Sets pixel points given as x, y pairs. */
	public void setLocation(int[] xypoints) {
		int n = xypoints.length / 2;
		xs = new int[n];
		ys = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = xypoints[2 * i];
			ys[i] = xypoints[2 * i + 1];
		}
		if (renderType != RENDERTYPE_OFFSET) {
			renderType = RENDERTYPE_XY;
		}
		setNeedToRegenerate(true);
	}

	public void setLocation(int[] xPoints, int[] yPoints) {
		xs = xPoints;
		ys = yPoints;
		if (renderType != RENDERTYPE_OFFSET) {
			renderType = RENDERTYPE_XY;
		}
		setNeedToRegenerate(true);
	}

	public void setLocation(double latPoint, double lonPoint, int units, int[] xPoints, int[] yPoints) {
		lat = units == RADIANS ? Math.toDegrees(latPoint) : latPoint;
		lon = units == RADIANS ? Math.toDegrees(lonPoint) : lonPoint;
		xs = xPoints;
		ys = yPoints;
		renderType = RENDERTYPE_OFFSET;
		setNeedToRegenerate(true);
	}

	/** The lat/lon points, radians, lat/lon pairs. */
	public double[] getLatLonArray() {
		return rawllpts;
	}

	public int[] getXs() {
		return xs;
	}

	public int[] getYs() {
		return ys;
	}

	public void setXs(int[] x) {
		xs = x;
		setNeedToRegenerate(true);
	}

	public void setYs(int[] y) {
		ys = y;
		setNeedToRegenerate(true);
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getCoordMode() {
		return coordMode;
	}

	public void setCoordMode(int mode) {
		coordMode = mode;
		setNeedToRegenerate(true);
	}

	public int getNumSegs() {
		return nsegs;
	}

	public void setNumSegs(int n) {
		nsegs = n;
	}

	public boolean isPolygon() {
		return isPolygon;
	}

	public void setIsPolygon(boolean set) {
		isPolygon = set;
		setNeedToRegenerate(true);
	}

	public void setDoShapes(boolean set) {
		doShapes = set;
	}

	public boolean getDoShapes() {
		return doShapes;
	}

	public void setFillPaint(java.awt.Paint paint) {
		super.setFillPaint(paint);
		if (!isClear(paint)) {
			isPolygon = true;
		}
	}

	/** Whether the polygon's last point is its first one; such a poly is drawn closed. */
	protected boolean isGeometryClosed() {
		if (rawllpts != null && rawllpts.length >= 4) {
			int n = rawllpts.length;
			if (rawllpts[0] == rawllpts[n - 2] && rawllpts[1] == rawllpts[n - 1]) {
				isPolygon = true;
			}
		}
		return isPolygon;
	}

	protected static boolean checkPoints(float[][] xp, float[][] yp) {
		return xp != null && yp != null && xp.length > 0 && yp.length > 0 && xp[0] != null && yp[0] != null
				&& xp[0].length > 0;
	}

	public boolean generate(Projection proj) {
		setShape(null);
		if (proj == null) {
			return false;
		}
		switch (renderType) {
		case RENDERTYPE_LATLON:
			if (rawllpts == null) {
				return false;
			}
			isGeometryClosed();
			ArrayList<float[]> vector;
			if (proj instanceof GeoProj) {
				vector = ((GeoProj) proj).forwardPoly(rawllpts, lineType, nsegs, isPolygon);
			} else {
				vector = proj.forwardPoly(rawllpts, lineType, nsegs, isPolygon);
			}
			int size = vector.size() / 2;
			xpoints = new float[size][];
			ypoints = new float[size][];
			for (int i = 0; i < size; i++) {
				xpoints[i] = vector.get(2 * i);
				ypoints[i] = vector.get(2 * i + 1);
			}
			break;
		case RENDERTYPE_XY:
		case RENDERTYPE_OFFSET:
			if (xs == null || ys == null) {
				return false;
			}
			int n = Math.min(xs.length, ys.length);
			float[] fx = new float[n];
			float[] fy = new float[n];
			double ox = 0, oy = 0;
			if (renderType == RENDERTYPE_OFFSET) {
				Point2D origin = proj.forward(lat, lon);
				ox = origin.getX();
				oy = origin.getY();
			}
			for (int i = 0; i < n; i++) {
				if (renderType == RENDERTYPE_OFFSET && coordMode == COORDMODE_PREVIOUS && i > 0) {
					fx[i] = fx[i - 1] + xs[i];
					fy[i] = fy[i - 1] + ys[i];
				} else {
					fx[i] = (float) (xs[i] + ox);
					fy[i] = (float) (ys[i] + oy);
				}
			}
			xpoints = new float[][] { fx };
			ypoints = new float[][] { fy };
			break;
		default:
			return false;
		}
		GeneralPath path = null;
		for (int i = 0; i < xpoints.length; i++) {
			GeneralPath gp = createShape(xpoints[i], ypoints[i], isPolygon);
			if (path == null) {
				path = gp;
			} else {
				path.append(gp, false);
			}
		}
		shape = path;
		initLabelingDuringGenerate();
		setLabelLocation(shape);
		setNeedToRegenerate(false);
		return true;
	}
}
