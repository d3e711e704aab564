// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRect: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle between two lat/lon corners (north-west, south-east), two pixels, or two pixel
 * offsets from a lat/lon point.
 */
public class OMRect extends OMGraphicAdapter {

	private static final long serialVersionUID = 1L;

	protected double lat1, lon1, lat2, lon2;
	protected int x1, y1, x2, y2;

	public OMRect() {
		renderType = RENDERTYPE_UNKNOWN;
	}

	public OMRect(double lt1, double ln1, double lt2, double ln2, int lType) {
		renderType = RENDERTYPE_LATLON;
		lineType = lType;
		setLocation(lt1, ln1, lt2, ln2, lType);
	}

	public OMRect(int px1, int py1, int px2, int py2) {
		renderType = RENDERTYPE_XY;
		setLocation(px1, py1, px2, py2);
	}

	public OMRect(double lt1, double ln1, int px1, int py1, int px2, int py2) {
		renderType = RENDERTYPE_OFFSET;
		setLocation(lt1, ln1, px1, py1, px2, py2);
	}

	public void setLocation(double lt1, double ln1, double lt2, double ln2, int lType) {
		lat1 = lt1;
		lon1 = ln1;
		lat2 = lt2;
		lon2 = ln2;
		lineType = lType;
		renderType = RENDERTYPE_LATLON;
		setNeedToRegenerate(true);
	}

	/** Sets the pixel corners (left, top, right, bottom). */
	public void setLocation(int px1, int py1, int px2, int py2) {
		x1 = px1;
		y1 = py1;
		x2 = px2;
		y2 = py2;
		if (renderType != RENDERTYPE_OFFSET) {
			renderType = RENDERTYPE_XY;
		}
		setNeedToRegenerate(true);
	}

	public void setLocation(double lt1, double ln1, int px1, int py1, int px2, int py2) {
		lat1 = lt1;
		lon1 = ln1;
		x1 = px1;
		y1 = py1;
		x2 = px2;
		y2 = py2;
		renderType = RENDERTYPE_OFFSET;
		setNeedToRegenerate(true);
	}

	public int getLeft() {
		return x1;
	}

	public int getTop() {
		return y1;
	}

	public int getRight() {
		return x2;
	}

	public int getBottom() {
		return y2;
	}

	public double getNorthLat() {
		return lat1;
	}

	public double getWestLon() {
		return lon1;
	}

	public double getSouthLat() {
		return lat2;
	}

	public double getEastLon() {
		return lon2;
	}

	public boolean generate(Projection proj) {
		setShape(null);
		double ax, ay, bx, by;
		switch (renderType) {
		case RENDERTYPE_XY:
			ax = x1;
			ay = y1;
			bx = x2;
			by = y2;
			break;
		case RENDERTYPE_LATLON:
			if (proj == null) {
				return false;
			}
			// In this stub the two corners are projected on their own and joined as an upright
			// screen box, and lineType is stored but never used. OpenMap's OMRect instead projects
			// the edges by their line type, so they can bend in some projections.
			Point2D a = proj.forward(lat1, lon1);
			Point2D b = proj.forward(lat2, lon2);
			ax = a.getX();
			ay = a.getY();
			bx = b.getX();
			by = b.getY();
			break;
		case RENDERTYPE_OFFSET:
			if (proj == null) {
				return false;
			}
			Point2D o = proj.forward(lat1, lon1);
			ax = o.getX() + x1;
			ay = o.getY() + y1;
			bx = o.getX() + x2;
			by = o.getY() + y2;
			break;
		default:
			return false;
		}
		shape = new GeneralPath(new Rectangle2D.Double(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax),
				Math.abs(by - ay)));
		initLabelingDuringGenerate();
		setLabelLocation(shape);
		setNeedToRegenerate(false);
		return true;
	}
}
