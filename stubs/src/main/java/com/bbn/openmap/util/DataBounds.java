// Stand-in for OpenMap's com.bbn.openmap.util.DataBounds: a plain replacement with the members this program calls.
package com.bbn.openmap.util;

import java.awt.geom.Point2D;

/** A box around data: minimum and maximum x (longitude) and y (latitude). */
public class DataBounds {

	protected Point2D min;
	protected Point2D max;

	public DataBounds() {
	}

	public DataBounds(double minx, double miny, double maxx, double maxy) {
		add(minx, miny);
		add(maxx, maxy);
	}

	public DataBounds(Point2D minP, Point2D maxP) {
		add(minP);
		add(maxP);
	}

	public void add(double x, double y) {
		if (min == null) {
			min = new Point2D.Double(x, y);
			max = new Point2D.Double(x, y);
		} else {
			min.setLocation(Math.min(x, min.getX()), Math.min(y, min.getY()));
			max.setLocation(Math.max(x, max.getX()), Math.max(y, max.getY()));
		}
	}

	public void add(Point2D p) {
		add(p.getX(), p.getY());
	}

	public void add(DataBounds db) {
		if (db != null && db.min != null) {
			add(db.min);
			add(db.max);
		}
	}

	public Point2D getMin() {
		return min;
	}

	public Point2D getMax() {
		return max;
	}

	/** The middle of the box, or null for an empty box. */
	public Point2D getCenter() {
		if (min == null) {
			return null;
		}
		return new Point2D.Double((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2);
	}

	public double getWidth() {
		return min == null ? 0 : max.getX() - min.getX();
	}

	public double getHeight() {
		return min == null ? 0 : max.getY() - min.getY();
	}

	public boolean equals(Object o) {
		if (!(o instanceof DataBounds)) {
			return false;
		}
		DataBounds b = (DataBounds) o;
		return min == null ? b.min == null : min.equals(b.min) && max.equals(b.max);
	}

	public int hashCode() {
		return min == null ? 0 : min.hashCode() ^ max.hashCode();
	}

	public String toString() {
		return "DataBounds[" + min + " - " + max + "]";
	}
}
