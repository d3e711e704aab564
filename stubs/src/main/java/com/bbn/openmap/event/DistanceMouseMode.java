// Stand-in for OpenMap's com.bbn.openmap.event.DistanceMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Measuring: clicks put down the points of a path; the information line shows the length of the
 * path up to the mouse (great circle arcs) and, if wanted, the azimuth of the last leg. A double
 * click ends the path.
 */
public class DistanceMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public static final transient String modeID = "Distance";

	protected DecimalFormat df = new DecimalFormat("0.###");
	protected Length unit = Length.METER;
	protected boolean showAngle = true;
	/**
	 * This stub reads and writes this setting but never draws anything for it, unlike OpenMap,
	 * which draws a circle around the last point when it is set.
	 */
	protected boolean showCircle;
	protected transient List<Point2D> points = new ArrayList<Point2D>();
	protected double totalDistance;

	public DistanceMouseMode() {
		this(true);
	}

	public DistanceMouseMode(boolean consumeEvents) {
		this(modeID, consumeEvents);
	}

	public DistanceMouseMode(String name, boolean consumeEvents) {
		super(name, consumeEvents);
		cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR);
	}

	public DistanceMouseMode(boolean consumeEvents, InformationDelegator id) {
		this(consumeEvents);
		infoDelegator = id;
	}

	public DistanceMouseMode(String name, boolean consumeEvents, InformationDelegator id) {
		this(name, consumeEvents);
		infoDelegator = id;
	}

	public DistanceMouseMode(boolean consumeEvents, InformationDelegator id, Length units) {
		this(consumeEvents, id);
		unit = units;
	}

	/**
	 * The type argument is ignored in this stub; OpenMap's class takes it as the line type of the
	 * measured path.
	 */
	public DistanceMouseMode(boolean consumeEvents, InformationDelegator id, Length units, int type) {
		this(consumeEvents, id, units);
	}

	public boolean getShowAzimuth() {
		return showAngle;
	}

	public void setShowAzimuth(boolean show) {
		showAngle = show;
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		showAngle = PropUtils.booleanFromProperties(props, p + "showAngle", showAngle);
		showCircle = PropUtils.booleanFromProperties(props, p + "showCircle", showCircle);
		Length l = Length.get(props.getProperty(p + "units"));
		if (l != null) {
			unit = l;
		}
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		String p = PropUtils.getScopedPropertyPrefix(this);
		props.put(p + "showAngle", String.valueOf(showAngle));
		props.put(p + "showCircle", String.valueOf(showCircle));
		return props;
	}

	public void mouseClicked(MouseEvent e) {
		MapBean mb = getMapBean();
		if (mb == null || mb.getProjection() == null) {
			return;
		}
		if (e.getClickCount() > 1) {
			points.clear();
			totalDistance = 0;
			mb.repaint();
			return;
		}
		Point2D llp = mb.getProjection().inverse(e.getX(), e.getY());
		if (!points.isEmpty()) {
			totalDistance += greatCircle(points.get(points.size() - 1), llp);
		}
		points.add(llp);
	}

	public void mouseMoved(MouseEvent e) {
		MapBean mb = getMapBean();
		if (mb == null || mb.getProjection() == null || points.isEmpty()) {
			super.mouseMoved(e);
			return;
		}
		Point2D last = points.get(points.size() - 1);
		Point2D llp = mb.getProjection().inverse(e.getX(), e.getY());
		double d = totalDistance + greatCircle(last, llp);
		double az = azimuth(last, llp);
		if (infoDelegator != null) {
			infoDelegator.displayInfoLine(createDistanceInformationLine(llp, d, az));
		}
		mb.repaint();
		Graphics g = mb.getGraphics();
		if (g != null) {
			g.setColor(Color.black);
			Point2D prev = null;
			for (Point2D p : points) {
				Point2D xy = mb.getProjection().forward(p);
				if (prev != null) {
					g.drawLine((int) prev.getX(), (int) prev.getY(), (int) xy.getX(), (int) xy.getY());
				}
				prev = xy;
			}
			g.drawLine((int) prev.getX(), (int) prev.getY(), e.getX(), e.getY());
			g.dispose();
		}
	}

	/** The text of the information line: the point, the distance (radians) and the azimuth. */
	protected String createDistanceInformationLine(Point2D llp, double distance, double azimuth) {
		String s = "Lat, Lon (" + df.format(llp.getY()) + ", " + df.format(llp.getX()) + "), distance "
				+ df.format(unit.fromRadians(distance)) + " " + unit.getAbbr();
		if (showAngle) {
			s += ", azimuth " + df.format(azimuth);
		}
		return s;
	}

	/** Great circle distance between two lat/lon points, radians. */
	public static double greatCircle(Point2D a, Point2D b) {
		double lat1 = Math.toRadians(a.getY()), lat2 = Math.toRadians(b.getY());
		double dlat = lat2 - lat1, dlon = Math.toRadians(b.getX() - a.getX());
		double h = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Azimuth from a to b, degrees clockwise from north. */
	public static double azimuth(Point2D a, Point2D b) {
		double lat1 = Math.toRadians(a.getY()), lat2 = Math.toRadians(b.getY());
		double dlon = Math.toRadians(b.getX() - a.getX());
		double y = Math.sin(dlon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon);
		double deg = Math.toDegrees(Math.atan2(y, x));
		return deg < 0 ? deg + 360 : deg;
	}

	public void setActive(boolean active) {
		super.setActive(active);
		points.clear();
		totalDistance = 0;
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		points = new ArrayList<Point2D>();
	}

}
