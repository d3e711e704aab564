// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMPoint: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/** An OMPoint being placed or moved: one grab point on it. */
public class EditableOMPoint extends EditableOMGraphic {

	public static final int CENTER_POINT_INDEX = 0;

	protected OMPoint point;
	protected GrabPoint gpc;

	public EditableOMPoint() {
		createGraphic(null);
	}

	public EditableOMPoint(GraphicAttributes ga) {
		createGraphic(ga);
	}

	public EditableOMPoint(OMPoint omp) {
		setGraphic(omp);
	}

	public void init() {
		setStateMachine(new EOMGStateMachine(this));
		gPoints = new GrabPoint[1];
		gpc = null;
	}

	public void setGraphic(OMGraphic graphic) {
		init();
		if (graphic instanceof OMPoint) {
			point = (OMPoint) graphic;
			stateMachine.setSelected();
			setGrabPoints(point);
		} else {
			createGraphic(null);
		}
	}

	public void createGraphic(GraphicAttributes ga) {
		init();
		stateMachine.setUndefined();
		int renderType = ga == null ? OMGraphic.RENDERTYPE_XY : ga.getRenderType();
		switch (renderType) {
		case OMGraphic.RENDERTYPE_LATLON:
			point = new OMPoint(90f, -180f);
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			point = new OMPoint(90f, -180f, 0, 0);
			break;
		default:
			point = new OMPoint(-1, -1);
		}
		if (ga != null) {
			ga.setTo(point);
		}
		assertGrabPoints();
	}

	public OMGraphic getGraphic() {
		return point;
	}

	public void assertGrabPoints() {
		if (gpc == null) {
			gpc = new GrabPoint(-1, -1);
			gPoints[CENTER_POINT_INDEX] = gpc;
		}
	}

	public void setGrabPoints(OMGraphic graphic) {
		assertGrabPoints();
		if (!(graphic instanceof OMPoint)) {
			return;
		}
		OMPoint p = (OMPoint) graphic;
		switch (p.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			gpc.set(p.getX(), p.getY());
			break;
		case OMGraphic.RENDERTYPE_LATLON:
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				Point2D s = projection.forward(p.getLat(), p.getLon());
				int dx = p.getRenderType() == OMGraphic.RENDERTYPE_OFFSET ? p.getX() : 0;
				int dy = p.getRenderType() == OMGraphic.RENDERTYPE_OFFSET ? p.getY() : 0;
				gpc.set((int) s.getX() + dx, (int) s.getY() + dy);
			}
			break;
		default:
		}
	}

	public void setGrabPoints() {
		if (point == null || gpc == null) {
			return;
		}
		switch (point.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			point.set(gpc.getX(), gpc.getY());
			break;
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				LatLonPoint llp = latLon(gpc.getX(), gpc.getY());
				point.set(llp.getY(), llp.getX());
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				Point2D o = projection.forward(point.getLat(), point.getLon());
				point.set(gpc.getX() - (int) o.getX(), gpc.getY() - (int) o.getY());
			}
			break;
		default:
		}
		if (projection != null) {
			point.generate(projection);
		}
	}

	public boolean generate(Projection proj) {
		if (point != null) {
			point.generate(proj);
		}
		return true;
	}

	public void regenerate(Projection proj) {
		if (point != null) {
			point.generate(proj);
		}
		setGrabPoints(point);
	}

	public void render(Graphics g) {
		renderShown(point, g);
		renderGrabPoints(g);
	}
}
