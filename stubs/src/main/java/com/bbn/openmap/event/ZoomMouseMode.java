// Stand-in for OpenMap's com.bbn.openmap.event.ZoomMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Proj;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/** Zooming: a click zooms in twice around the point, with Shift out. */
public class ZoomMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public static final transient String modeID = "Zoom";

	public ZoomMouseMode() {
		super(modeID, true);
	}

	public void mouseClicked(MouseEvent e) {
		MapBean mb = getMapBean();
		if (mb == null || !(mb.getProjection() instanceof Proj)) {
			return;
		}
		Point2D c = mb.getProjection().inverse(e.getX(), e.getY());
		Proj p = (Proj) mb.getProjection().makeClone();
		p.setCenter(c.getY(), c.getX());
		p.setScale(p.getScale() * (e.isShiftDown() ? 2f : 0.5f));
		mb.setProjection(p);
	}
}
