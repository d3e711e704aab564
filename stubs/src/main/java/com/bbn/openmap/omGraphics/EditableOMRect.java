// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMRect: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/** An OMRect being drawn or changed: a grab point at each corner; the dragged one's opposite stays. */
public class EditableOMRect extends EditableOMGraphic {

	public static final int NW_POINT_INDEX = 0;
	public static final int SE_POINT_INDEX = 1;
	public static final int NE_POINT_INDEX = 2;
	public static final int SW_POINT_INDEX = 3;

	protected OMRect rect;
	protected GrabPoint gpnw, gpse, gpne, gpsw;

	public EditableOMRect() {
		createGraphic(null);
	}

	public EditableOMRect(GraphicAttributes ga) {
		createGraphic(ga);
	}

	public EditableOMRect(OMRect omr) {
		setGraphic(omr);
	}

	public void init() {
		setStateMachine(new EOMGStateMachine(this));
		gPoints = new GrabPoint[4];
		gpnw = gpse = gpne = gpsw = null;
	}

	public void setGraphic(OMGraphic graphic) {
		init();
		if (graphic instanceof OMRect) {
			rect = (OMRect) graphic;
			stateMachine.setSelected();
			setGrabPoints(rect);
		} else {
			createGraphic(null);
		}
	}

	public void createGraphic(GraphicAttributes ga) {
		init();
		stateMachine.setUndefined();
		int renderType = ga == null ? OMGraphic.RENDERTYPE_XY : ga.getRenderType();
		int lineType = ga == null ? OMGraphic.LINETYPE_STRAIGHT : ga.getLineType();
		switch (renderType) {
		case OMGraphic.RENDERTYPE_LATLON:
			rect = new OMRect(90f, -180f, 90f, -180f, lineType);
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			rect = new OMRect(90f, -180f, -1, -1, 1, 1);
			break;
		default:
			rect = new OMRect(-1, -1, -1, -1);
		}
		if (ga != null) {
			ga.setTo(rect);
		}
		assertGrabPoints();
	}

	public OMGraphic getGraphic() {
		return rect;
	}

	public void assertGrabPoints() {
		if (gpnw == null) {
			gpnw = new GrabPoint(-1, -1);
			gPoints[NW_POINT_INDEX] = gpnw;
		}
		if (gpse == null) {
			gpse = new GrabPoint(-1, -1);
			gPoints[SE_POINT_INDEX] = gpse;
		}
		if (gpne == null) {
			gpne = new GrabPoint(-1, -1);
			gPoints[NE_POINT_INDEX] = gpne;
		}
		if (gpsw == null) {
			gpsw = new GrabPoint(-1, -1);
			gPoints[SW_POINT_INDEX] = gpsw;
		}
	}

	public GrabPoint startGraphicAt(int x, int y) {
		super.startGraphicAt(x, y);
		return gpse;
	}

	private void corners(int x1, int y1, int x2, int y2) {
		gpnw.set(x1, y1);
		gpse.set(x2, y2);
		gpne.set(x2, y1);
		gpsw.set(x1, y2);
	}

	public void setGrabPoints(OMGraphic graphic) {
		assertGrabPoints();
		if (!(graphic instanceof OMRect)) {
			return;
		}
		OMRect r = (OMRect) graphic;
		switch (r.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			corners(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
			break;
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				Point2D a = projection.forward(r.getNorthLat(), r.getWestLon());
				Point2D b = projection.forward(r.getSouthLat(), r.getEastLon());
				corners((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				Point2D o = projection.forward(r.getNorthLat(), r.getWestLon());
				corners((int) o.getX() + r.getLeft(), (int) o.getY() + r.getTop(), (int) o.getX() + r.getRight(),
						(int) o.getY() + r.getBottom());
			}
			break;
		default:
		}
	}

	public void setGrabPoints() {
		if (rect == null || gpnw == null) {
			return;
		}
		int x1, y1, x2, y2;
		if (movingPoint == gpne || movingPoint == gpsw) {
			x1 = gpsw.getX();
			y1 = gpne.getY();
			x2 = gpne.getX();
			y2 = gpsw.getY();
		} else {
			x1 = gpnw.getX();
			y1 = gpnw.getY();
			x2 = gpse.getX();
			y2 = gpse.getY();
		}
		int left = Math.min(x1, x2), right = Math.max(x1, x2);
		int top = Math.min(y1, y2), bottom = Math.max(y1, y2);
		switch (rect.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			rect.setLocation(left, top, right, bottom);
			break;
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				LatLonPoint a = latLon(left, top);
				LatLonPoint b = latLon(right, bottom);
				rect.setLocation(a.getY(), a.getX(), b.getY(), b.getX(),
						rect.getLineType());
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				Point2D o = projection.forward(rect.getNorthLat(), rect.getWestLon());
				int ox = (int) o.getX(), oy = (int) o.getY();
				rect.setLocation(rect.getNorthLat(), rect.getWestLon(), left - ox, top - oy, right - ox, bottom - oy);
			}
			break;
		default:
		}
		if (projection != null) {
			rect.generate(projection);
		}
		setGrabPoints(rect);
	}

	public boolean generate(Projection proj) {
		if (rect != null) {
			rect.generate(proj);
		}
		return true;
	}

	public void regenerate(Projection proj) {
		generate(proj);
		setGrabPoints(rect);
	}

	public void render(Graphics g) {
		renderShown(rect, g);
		renderGrabPoints(g);
	}
}
