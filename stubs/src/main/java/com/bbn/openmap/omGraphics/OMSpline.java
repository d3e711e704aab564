// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMSpline: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;

/** A poly drawn as a smooth curve through its points (Catmull-Rom segments). */
public class OMSpline extends OMPoly {

	private static final long serialVersionUID = 1L;

	public OMSpline() {
		super();
	}

	public OMSpline(double[] llPoints, int units, int lType) {
		super(llPoints, units, lType);
	}

	public OMSpline(double[] llPoints, int units, int lType, int nsegs) {
		super(llPoints, units, lType, nsegs);
	}

	public OMSpline(int[] xypoints) {
		super(xypoints);
	}

	public OMSpline(int[] xPoints, int[] yPoints) {
		super(xPoints, yPoints);
	}

	public OMSpline(double latPoint, double lonPoint, int[] xypoints, int cMode) {
		super(latPoint, lonPoint, xypoints, cMode);
	}

	public OMSpline(double latPoint, double lonPoint, int[] xPoints, int[] yPoints, int cMode) {
		super(latPoint, lonPoint, xPoints, yPoints, cMode);
	}

	/**
	 * This stub draws Catmull-Rom cubics, while OpenMap's OMSpline fits natural cubic splines, so
	 * the curves come out in a different shape.
	 */
	public boolean generate(Projection proj) {
		if (!super.generate(proj)) {
			return false;
		}
		GeneralPath path = null;
		for (int i = 0; i < xpoints.length; i++) {
			GeneralPath gp = curve(xpoints[i], ypoints[i], isPolygon);
			if (path == null) {
				path = gp;
			} else {
				path.append(gp, false);
			}
		}
		shape = path;
		return true;
	}

	/** A curve through the points; each piece is a cubic with Catmull-Rom tangents. */
	public static GeneralPath curve(float[] x, float[] y, boolean closed) {
		int n = Math.min(x.length, y.length);
		if (n < 3) {
			return createShape(x, y, closed);
		}
		GeneralPath gp = new GeneralPath();
		gp.moveTo(x[0], y[0]);
		int last = closed ? n : n - 1;
		for (int i = 0; i < last; i++) {
			int i0 = closed ? (i - 1 + n) % n : Math.max(i - 1, 0);
			int i1 = i;
			int i2 = (i + 1) % n;
			int i3 = closed ? (i + 2) % n : Math.min(i + 2, n - 1);
			float c1x = x[i1] + (x[i2] - x[i0]) / 6f;
			float c1y = y[i1] + (y[i2] - y[i0]) / 6f;
			float c2x = x[i2] - (x[i3] - x[i1]) / 6f;
			float c2y = y[i2] - (y[i3] - y[i1]) / 6f;
			gp.curveTo(c1x, c1y, c2x, c2y, x[i2], y[i2]);
		}
		if (closed) {
			gp.closePath();
		}
		return gp;
	}
}
