// Stand-in for OpenMap's com.bbn.openmap.event.PanMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/** Panning: the map follows the dragged mouse. */
public class PanMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public static final transient String modeID = "Pan";

	private transient Point start;
	private transient Projection startProj;

	public PanMouseMode() {
		super(modeID, true);
		cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR);
	}

	public void mousePressed(MouseEvent e) {
		MapBean mb = getMapBean();
		start = e.getPoint();
		startProj = mb == null ? null : mb.getProjection();
	}

	/**
	 * Sets a new projection at each drag step; OpenMap's PanMouseMode shifts a picture of the map
	 * while dragging and sets the projection on release.
	 */
	public void mouseDragged(MouseEvent e) {
		fireMouseLocation(e);
		move(e);
	}

	public void mouseReleased(MouseEvent e) {
		move(e);
		start = null;
		startProj = null;
	}

	private void move(MouseEvent e) {
		MapBean mb = getMapBean();
		if (mb == null || start == null || !(startProj instanceof Proj)) {
			return;
		}
		int dx = e.getX() - start.x;
		int dy = e.getY() - start.y;
		if (dx == 0 && dy == 0) {
			return;
		}
		Point2D c = startProj.inverse(startProj.getWidth() / 2.0 - dx, startProj.getHeight() / 2.0 - dy);
		Proj p = (Proj) startProj.makeClone();
		p.setCenter(c.getY(), c.getX());
		mb.setProjection(p);
	}
}
