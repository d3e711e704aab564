/*
 * Polyline with an optional rotated text label placed at a lat/lon point. generate projects the
 * points into pixel segments, positions the label, and then builds the drawing shape. For lat/lon
 * data, createShape thins points that lie too close together and builds the shape from the first
 * segment only. generateSubtract and subtract are empty hooks that run during lat/lon generation.
 * render draws fill, then edge, then label.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.GeoProj;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class MIzoLine extends OMPoly {
	
	private static final long serialVersionUID = -7322417556131627523L;
	
	/**
	 * Label anchor in lat/lon. The labeler and its pixel point are transient and rebuilt by
	 * generateLabel.
	 */
	private LatLonPoint llLabel;
	private transient OMLabeler labeler;
	private transient Point2D labelPoint;
	private double angle;
	private Font labelFont = new Font("Tahoma", Font.PLAIN, 11);
	private Color labelColor = new Color(0, 0, 0, 200);
	private String title;
	
	public MIzoLine() {
		super();
	}
	
	public MIzoLine(double[] llPoints, int units, int lType) {
		super(llPoints, units, lType);
	}

	public MIzoLine(double[] llPoints, int units, int lType, int nsegs) {
		super(llPoints, units, lType, nsegs);
	}
	
	public MIzoLine(int[] xypoints) {
		super(xypoints);
	}
	
	public MIzoLine(int[] xPoints, int[] yPoints) {
		super(xPoints, yPoints);
	}
	
	public MIzoLine(double latPoint, double lonPoint, int[] xypoints, int cMode) {
		super(latPoint, lonPoint, xypoints, cMode);
	}
 
	public MIzoLine(double latPoint, double lonPoint, int[] xPoints, int[] yPoints, int cMode) {
		super(latPoint, lonPoint, xPoints, yPoints, cMode);
	}
	
	/**
	 * Stores label settings only. A null font or color keeps the current one. Since the labeler is
	 * made once, title and angle reach it only if set before the first generate.
	 */
	public void setLabel(String title, LatLonPoint llLabel, double angle, Font labelFont, Color labelColor) {
		this.title = title;
		this.llLabel = llLabel;
		this.angle = angle;
		if (labelFont != null)
			this.labelFont = labelFont;
		if (labelColor != null)
			this.labelColor = labelColor;
	}
	
	/**
	 * Unlike setLabel, this applies at once to an existing labeler, and null values are stored as
	 * given.
	 */
	public void setLabelFont(Font labelFont, Color labelColor) {
		this.labelFont = labelFont;
		this.labelColor = labelColor;
		if (labeler != null) {
			((OMTextLabeler)labeler).setFont(this.labelFont);
			((OMTextLabeler)labeler).setLinePaint(this.labelColor);
		}
	}
	
	public void renderLabel(Graphics g) {
		if (labeler != null)
			labeler.render(g);
	}
	
	/**
	 * Does nothing without an anchor. Otherwise it projects the anchor and moves the labeler
	 * there, truncating the pixel coordinates to integers.
	 */
	protected void generateLabel(Projection projection) {
		if (llLabel != null) {
			labelPoint = projection.forward(llLabel);
			if (labeler == null) {
				labeler = new OMTextLabeler(title);
				((OMTextLabeler)labeler).setFont(labelFont);
				((OMTextLabeler)labeler).setLinePaint(labelColor);
				((OMTextLabeler)labeler).setRotationAngle(angle);
			}
			labeler.setLocation(new Point((int)labelPoint.getX(), (int)labelPoint.getY()));
		}
	}
	
	/**
	 * True only after a generate that had a label anchor.
	 */
	public boolean getHasLabel() {
		if (labeler != null)
			return true;
		return false;
	}
	
	/**
	 * Clears the old shape and marks the graphic for regeneration. Any early return leaves it
	 * marked that way.
	 */
	public boolean generate(Projection projection) {
		setShape(null);
		setNeedToRegenerate(true);
		if (projection == null) {
			System.err.println("IzoPoly: null projection in generate!");
			return false;
		}
		isGeometryClosed();
		ArrayList<float[]> vector;
		switch (renderType) {
			case RENDERTYPE_UNKNOWN:
				System.err.println("IzoPoly.generate: invalid RenderType");
				return false;
			case RENDERTYPE_LATLON:
				if (projection instanceof GeoProj) {
					// For geographic projections, the raw points are converted in place to radians
					// when units equals LINETYPE_UNKNOWN. units is updated, so the conversion
					// happens only once.
					if (units == LINETYPE_UNKNOWN) {
						ProjMath.arrayDegToRad(rawllpts);
						units = RADIANS;
					}
					vector = ((GeoProj) projection).forwardPoly(rawllpts, lineType, nsegs, isPolygon);
				} else {
					// For other projections, radian points are converted in place to degrees,
					// because this forwardPoly is given degree values.
					if (units == RADIANS) {
						ProjMath.arrayRadToDeg(rawllpts);
						units = DECIMAL_DEGREES;
					}
					vector = projection.forwardPoly(rawllpts, isPolygon);
				}
				// The hook and the label positioning run before the projected list is split into
				// point arrays.
				generateSubtract(projection, vector);
				generateLabel(projection);
				// The projected list alternates x and y arrays, one pair per segment. E.g. 4
				// arrays give 2 segments: arrays 0 and 1, then 2 and 3.
				int size = vector.size();
				xpoints = new float[size/2][0];
				ypoints = new float[xpoints.length][0];
				int i = 0, j = 0;
				while (i < size) {
					float[] x = vector.get(i); // = x, vector.get(i+1) = y
					float[] y = vector.get(i+1);
					xpoints[j] = x;
					ypoints[j] = y;
					i += 2;
					j++;
				}
			break;
			case RENDERTYPE_XY:
				if (xs == null) {
					System.err.println("IzoPoly x/y rendertype null coordinates");
					return false;
				}
				xpoints = new float[1][0];
				ypoints = new float[1][0];
				// x/y points are copied into float arrays as a single segment, assuming ys is as
				// long as xs.
				float[] xfs = new float[xs.length]; // allocate float arrays
				float[] yfs = new float[ys.length]; // allocate float arrays
				for (i = 0; i < xs.length; i++) {
					xfs[i] = (float) xs[i]; // convert int array into
					yfs[i] = (float) ys[i]; // float array
				}
				xpoints[0] = xfs; // copy
				ypoints[0] = yfs; // over
			break;
			case RENDERTYPE_OFFSET:
				if (xs == null) {
					System.err.println("IzoPoly offset rendertype null coordinates");
					return false;
				}
				int npts = xs.length;
				float[] _x = new float[npts];
				float[] _y = new float[npts];
				Point2D origin = projection.forward(lat, lon);
				// In origin mode every offset is from the projected origin. Otherwise each point
				// is relative to the previous one. E.g. origin x 100 and xs 0, 10, 5 give 100,
				// 110, 115.
				if (coordMode == COORDMODE_ORIGIN) {
					for (i = 0; i < npts; i++) {
						_x[i] = xs[i] + (int) origin.getX();
						_y[i] = ys[i] + (int) origin.getY();
					}
				} else {
					_x[0] = xs[0] + (int) origin.getX(); // compute the origin
					_y[0] = ys[0] + (int) origin.getY(); // for the polygon
					for (i = 1; i < npts; i++) {
						_x[i] = xs[i] + _x[i - 1];
						_y[i] = ys[i] + _y[i - 1];
					}
				}
				xpoints = new float[1][0];
				xpoints[0] = _x;
				ypoints = new float[1][0];
				ypoints[0] = _y;
			break;
		}
		// Must be cleared before createShape, which returns at once while regeneration is still
		// pending.
		setNeedToRegenerate(false);
		createShape();
		return true;
	}
	
	protected void generateSubtract(Projection p, ArrayList<float[]> vector) {
	}
	
	/**
	 * A texture mask different from the fill paint is painted as a second fill. The edge path is
	 * rebuilt from the first segment on each render.
	 */
	public void render(Graphics g) {
		if (shouldRenderFill()) {
			setGraphicsForFill(g);
			fill(g);
			if (textureMask != null && textureMask != fillPaint) {
				setGraphicsColor(g, textureMask);
				fill(g);
			}
		}
		if (shouldRenderEdge()) {
			setGraphicsForEdge(g);
			if (isRenderable()) {
				GeneralPath shape = createShape(xpoints[0], ypoints[0], isPolygon);
				((Graphics2D) g).draw(shape); //draw shape instead of x/y points
			}
		}
		renderLabel(g);
	}
	
	protected void createShape() {
		// Skipped while regeneration is pending or the point arrays fail checkPoints. Only the
		// lat/lon branch thins points and calls subtract.
		if (getNeedToRegenerate() || !checkPoints(xpoints, ypoints)) return;
		initLabelingDuringGenerate();
		switch (renderType) {
			case RENDERTYPE_LATLON:
				removeNearPoints();
				shape = createShape(xpoints[0], ypoints[0], isPolygon);
				subtract();
			break;
			case RENDERTYPE_OFFSET:
			case RENDERTYPE_XY:
				shape = createShape(xpoints[0], ypoints[0], isPolygon);
			break;
		}
	}
	
	protected void subtract() {
	}
	
	/**
	 * Returns the first segment's own array, so changes to it alter the graphic's points.
	 */
	public float[] getXPoints() {
		return xpoints[0];
	}
	
	public float[] getYPoints() {
		return ypoints[0];
	}
	
	/**
	 * For each segment, keeps the first point, then each point more than 4 pixels from the last
	 * kept one. E.g. x 0, 2, 5, 6 with y 0 keeps 0 and 5. The last point can be dropped.
	 */
	protected void removeNearPoints() {
		int size = xpoints.length;
		float[] x;
		float[] y;
		float[] x_;
		float[] y_;
		for (int n = 0; n < size; n++) {
			x = xpoints[n];
			y = ypoints[n];
			x_ = new float[x.length];
			y_ = new float[y.length];
			x_[0] = x[0];
			y_[0] = y[0];
			Point2D p = new Point2D.Float(x_[0], y_[0]);
			int j = 1;
			for (int i = 1; i < x.length; i++) {
				if (p.distance(x[i], y[i]) > 4.0) {
					x_[j] = x[i];
					y_[j] = y[i];
					p = new Point2D.Float(x_[j], y_[j]);
					j++;
				}
			}
			xpoints[n] = new float[j];
			ypoints[n] = new float[j];
			System.arraycopy(x_, 0, xpoints[n], 0, j);
			System.arraycopy(y_, 0, ypoints[n], 0, j);
		}
	}
}
