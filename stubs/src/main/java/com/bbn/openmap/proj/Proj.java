// Stand-in for OpenMap's com.bbn.openmap.proj.Proj: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * The common state of a projection: center, scale, size in pixels; setters recompute the
 * projection's own parameters through {@link #computeParameters()}.
 */
public abstract class Proj implements Projection, Cloneable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** Screen pixels per meter (a 96 dpi screen). */
	public static final double PIXELS_PER_METER = 96 / 0.0254;

	protected int width = 640;
	protected int height = 480;
	protected float scale = 100000f;
	protected float minscale = 1f;
	protected float maxscale = Float.MAX_VALUE;
	protected double centerY;
	protected double centerX;
	/** Size of the whole world in pixels at this scale (kept for clones). */
	protected Point world = new Point();
	protected String projID;

	protected Proj(String name) {
		projID = name;
	}

	public double getPPM() {
		return PIXELS_PER_METER;
	}

	/** Recomputes what the projection derives from center, scale and size. */
	protected abstract void computeParameters();

	public void setScale(float s) {
		if (Float.isNaN(s) || s <= 0) {
			return;
		}
		scale = Math.max(minscale, Math.min(maxscale, s));
		computeParameters();
	}

	public float getScale() {
		return scale;
	}

	public float getMinScale() {
		return minscale;
	}

	public float getMaxScale() {
		return maxscale;
	}

	public void setMinScale(float s) {
		minscale = s;
	}

	public void setMaxScale(float s) {
		maxscale = s;
	}

	public void setWidth(int w) {
		width = Math.max(1, w);
		computeParameters();
	}

	public void setHeight(int h) {
		height = Math.max(1, h);
		computeParameters();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Sets the center: latitude (y) first, then longitude (x), in degrees. */
	public void setCenter(double lat, double lon) {
		centerY = lat;
		centerX = lon;
		computeParameters();
	}

	public void setCenter(Point2D pt) {
		setCenter(pt.getY(), pt.getX());
	}

	public Point2D forward(Point2D llp) {
		return forward(llp.getY(), llp.getX(), new Point2D.Double());
	}

	public Point2D forward(Point2D llp, Point2D pt) {
		return forward(llp.getY(), llp.getX(), pt);
	}

	public Point2D forward(double lat, double lon) {
		return forward(lat, lon, new Point2D.Double());
	}

	public <T extends Point2D> T inverse(Point2D point) {
		return inverse(point.getX(), point.getY());
	}

	public <T extends Point2D> T inverse(double x, double y) {
		return inverse(x, y, null);
	}

	public java.util.ArrayList<float[]> forwardPoly(double[] llpoints, boolean isFilled) {
		double[] rad = llpoints.clone();
		ProjMath.arrayDegToRad(rad);
		return forwardPoly(rad, 1, -1, isFilled);
	}

	/**
	 * This stub takes every point as plotable. In OpenMap each projection decides, and an
	 * orthographic view rejects points on the far side.
	 */
	public boolean isPlotable(double lat, double lon) {
		return true;
	}

	public String getName() {
		return projID;
	}

	public Projection makeClone() {
		return (Projection) clone();
	}

	public Object clone() {
		try {
			Proj p = (Proj) super.clone();
			p.world = new Point(world);
			return p;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A paint that is not a Color gives white here. OpenMap's Proj fills with the given paint
	 * itself.
	 */
	public void drawBackground(Graphics g, Paint paint) {
		g.setColor(paint instanceof java.awt.Color ? (java.awt.Color) paint : java.awt.Color.white);
		g.fillRect(0, 0, width, height);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Proj) || o.getClass() != getClass()) {
			return false;
		}
		Proj p = (Proj) o;
		return p.width == width && p.height == height && p.scale == scale && p.centerX == centerX
				&& p.centerY == centerY;
	}

	public int hashCode() {
		return Float.floatToIntBits(scale) ^ width ^ (height << 16);
	}

	public String toString() {
		return getName() + "[center=" + centerY + "," + centerX + " scale=" + scale + " " + width + "x" + height
				+ "]";
	}
}
