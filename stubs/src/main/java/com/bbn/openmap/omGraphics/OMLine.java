// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMLine: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A line between two lat/lon points (latlons: lat1, lon1, lat2, lon2 in degrees), two pixels
 * (pts: x1, y1, x2, y2), or two pixel offsets from a lat/lon point.
 */
public class OMLine extends OMGraphicAdapter {

	private static final long serialVersionUID = 1L;

	protected double[] latlons = new double[4];
	protected int[] pts = new int[4];
	protected int nsegs = -1;

	public OMLine() {
		renderType = RENDERTYPE_UNKNOWN;
	}

	public OMLine(double lat_1, double lon_1, double lat_2, double lon_2, int lineType) {
		this(lat_1, lon_1, lat_2, lon_2, lineType, -1);
	}

	public OMLine(double lat_1, double lon_1, double lat_2, double lon_2, int lineType, int nsegs) {
		renderType = RENDERTYPE_LATLON;
		this.lineType = lineType;
		this.nsegs = nsegs;
		latlons = new double[] { lat_1, lon_1, lat_2, lon_2 };
	}

	public OMLine(int x1, int y1, int x2, int y2) {
		renderType = RENDERTYPE_XY;
		pts = new int[] { x1, y1, x2, y2 };
	}

	public OMLine(double lat_1, double lon_1, int x1, int y1, int x2, int y2) {
		renderType = RENDERTYPE_OFFSET;
		latlons = new double[] { lat_1, lon_1, lat_1, lon_1 };
		pts = new int[] { x1, y1, x2, y2 };
	}

	/** The two lat/lon points: lat1, lon1, lat2, lon2 in degrees. */
	public double[] getLL() {
		return latlons;
	}

	public void setLL(double[] lls) {
		latlons = lls;
		renderType = RENDERTYPE_LATLON;
		setNeedToRegenerate(true);
	}

	public int[] getPts() {
		return pts;
	}

	public void setPts(int[] xys) {
		pts = xys;
		if (renderType != RENDERTYPE_OFFSET) {
			renderType = RENDERTYPE_XY;
		}
		setNeedToRegenerate(true);
	}

	public boolean generate(Projection proj) {
		setShape(null);
		if (proj == null) {
			return false;
		}
		Point2D a, b;
		switch (renderType) {
		// The stub joins the two projected points with one straight screen segment and ignores
		// lineType and nsegs. OpenMap instead draws great-circle and rhumb lines as a curve made
		// of several projected segments.
		case RENDERTYPE_LATLON:
			a = proj.forward(latlons[0], latlons[1]);
			b = proj.forward(latlons[2], latlons[3]);
			break;
		case RENDERTYPE_XY:
			a = new Point2D.Double(pts[0], pts[1]);
			b = new Point2D.Double(pts[2], pts[3]);
			break;
		case RENDERTYPE_OFFSET:
			Point2D o = proj.forward(latlons[0], latlons[1]);
			a = new Point2D.Double(o.getX() + pts[0], o.getY() + pts[1]);
			b = new Point2D.Double(o.getX() + pts[2], o.getY() + pts[3]);
			break;
		default:
			return false;
		}
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) a.getX(), (float) a.getY());
		gp.lineTo((float) b.getX(), (float) b.getY());
		shape = gp;
		initLabelingDuringGenerate();
		setLabelLocation(new Point2D.Double(b.getX() + 2, b.getY()));
		setNeedToRegenerate(false);
		return true;
	}

	public boolean shouldRenderFill() {
		return false;
	}
}
