// Stand-in for OpenMap's com.bbn.openmap.event.NavMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Navigation: a click centers the map on the point; a dragged box is zoomed to fill the map.
 */
public class NavMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public static final transient String modeID = "Navigation";

	protected transient Point point1;
	protected transient Point point2;

	public NavMouseMode() {
		this(true);
	}

	public NavMouseMode(boolean consumeEvents) {
		super(modeID, consumeEvents);
		cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR);
	}

	public void mousePressed(MouseEvent e) {
		e.getComponent().requestFocus();
		if (!fireMapMousePressed(e)) {
			point1 = e.getPoint();
			point2 = null;
		}
	}

	public void mouseDragged(MouseEvent e) {
		fireMouseLocation(e);
		if (point1 != null) {
			MapBean mb = getMapBean();
			point2 = e.getPoint();
			if (mb != null) {
				mb.repaint();
				// Draws the box straight onto the map's graphics in dark gray after asking for a
				// repaint, while OpenMap's NavMouseMode draws it in XOR mode so that drawing it
				// again erases it.
				Graphics g = mb.getGraphics();
				if (g != null) {
					g.setColor(Color.darkGray);
					g.drawRect(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y),
							Math.abs(point2.x - point1.x), Math.abs(point2.y - point1.y));
					g.dispose();
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (point1 == null) {
			fireMapMouseReleased(e);
			return;
		}
		MapBean mb = getMapBean();
		Point p1 = point1;
		Point p2 = e.getPoint();
		point1 = null;
		point2 = null;
		if (mb == null || !(mb.getProjection() instanceof Proj)) {
			return;
		}
		Projection proj = mb.getProjection();
		Proj p = (Proj) proj.makeClone();
		if (Math.abs(p2.x - p1.x) < 4 || Math.abs(p2.y - p1.y) < 4) {
			Point2D c = proj.inverse(p2.x, p2.y);
			p.setCenter(c.getY(), c.getX());
		} else {
			Point2D c = proj.inverse((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
			float ratio = (float) Math.max(Math.abs(p2.x - p1.x) / (double) proj.getWidth(),
					Math.abs(p2.y - p1.y) / (double) proj.getHeight());
			p.setCenter(c.getY(), c.getX());
			p.setScale(proj.getScale() * ratio);
		}
		mb.setProjection(p);
	}
}
