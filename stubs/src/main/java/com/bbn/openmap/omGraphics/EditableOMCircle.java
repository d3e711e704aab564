// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMCircle: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * An OMCircle being drawn or changed: a grab point at the center (it carries the other) and one
 * on the edge, east of the center, that sets the radius.
 */
public class EditableOMCircle extends EditableOMGraphic {

	public static final int CENTER_POINT_INDEX = 0;
	public static final int RADIUS_POINT_INDEX = 1;

	protected OMCircle circle;
	protected OffsetGrabPoint gpc;
	protected GrabPoint gpr;

	public EditableOMCircle() {
		createGraphic(null);
	}

	public EditableOMCircle(GraphicAttributes ga) {
		createGraphic(ga);
	}

	public EditableOMCircle(OMCircle omc) {
		setGraphic(omc);
	}

	public void init() {
		setStateMachine(new EOMGStateMachine(this));
		gPoints = new GrabPoint[2];
		gpc = null;
		gpr = null;
	}

	public void setGraphic(OMGraphic graphic) {
		init();
		if (graphic instanceof OMCircle) {
			circle = (OMCircle) graphic;
			stateMachine.setSelected();
			setGrabPoints(circle);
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
			circle = new OMCircle(90.0, -180.0, 0.0);
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			circle = new OMCircle(90.0, -180.0, 0, 0, 1, 1);
			break;
		default:
			circle = new OMCircle(-1, -1, 1, 1);
		}
		if (ga != null) {
			ga.setTo(circle);
		}
		assertGrabPoints();
	}

	public OMGraphic getGraphic() {
		return circle;
	}

	public void assertGrabPoints() {
		if (gpr == null) {
			gpr = new GrabPoint(-1, -1);
			gPoints[RADIUS_POINT_INDEX] = gpr;
		}
		if (gpc == null) {
			gpc = new OffsetGrabPoint(-1, -1);
			gPoints[CENTER_POINT_INDEX] = gpc;
			gpc.addGrabPoint(gpr);
		}
	}

	public GrabPoint startGraphicAt(int x, int y) {
		assertGrabPoints();
		gpc.set(x, y);
		gpr.set(x, y);
		gpc.updateOffsets();
		setGrabPoints();
		return gpr;
	}

	public void setGrabPoints(OMGraphic graphic) {
		assertGrabPoints();
		if (!(graphic instanceof OMCircle)) {
			return;
		}
		OMCircle c = (OMCircle) graphic;
		int cx, cy, rpx;
		if (c.getRenderType() == OMGraphic.RENDERTYPE_XY) {
			cx = c.getX();
			cy = c.getY();
			rpx = c.getWidth() / 2;
		} else if (projection != null) {
			Point2D s = projection.forward(c.getLat(), c.getLon());
			cx = (int) s.getX();
			cy = (int) s.getY();
			if (c.getRenderType() == OMGraphic.RENDERTYPE_OFFSET) {
				cx += c.getOffX();
				cy += c.getOffY();
				rpx = c.getWidth() / 2;
			} else {
				double lat = c.getLat();
				double lon = c.getLon() + Math.toDegrees(c.getRadius()) / Math.cos(Math.toRadians(lat));
				Point2D e = projection.forward(lat, lon);
				rpx = (int) Math.round(e.getX() - s.getX());
			}
		} else {
			return;
		}
		gpc.set(cx, cy);
		gpr.set(cx + rpx, cy);
		gpc.updateOffsets();
	}

	public void setGrabPoints() {
		if (circle == null || gpc == null) {
			return;
		}
		if (movingPoint == gpc) {
			gpc.moveOffsets();
		}
		double px = Point2D.distance(gpc.getX(), gpc.getY(), gpr.getX(), gpr.getY());
		switch (circle.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			circle.setX(gpc.getX());
			circle.setY(gpc.getY());
			circle.setWidth((int) Math.round(2 * px));
			circle.setHeight((int) Math.round(2 * px));
			break;
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				LatLonPoint c = latLon(gpc.getX(), gpc.getY());
				LatLonPoint r = latLon(gpr.getX(), gpr.getY());
				circle.setCenter(c);
				circle.setRadius(OMDistance.greatCircleDistance(c.getRadLat(), c.getRadLon(), r.getRadLat(),
						r.getRadLon()));
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			circle.setWidth((int) Math.round(2 * px));
			circle.setHeight((int) Math.round(2 * px));
			break;
		default:
		}
		if (projection != null) {
			circle.generate(projection);
		}
		gpc.updateOffsets();
	}

	public boolean generate(Projection proj) {
		if (circle != null) {
			circle.generate(proj);
		}
		return true;
	}

	public void regenerate(Projection proj) {
		generate(proj);
		setGrabPoints(circle);
	}

	public void render(Graphics g) {
		renderShown(circle, g);
		renderGrabPoints(g);
	}
}
