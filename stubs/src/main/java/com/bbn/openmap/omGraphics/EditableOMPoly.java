// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMPoly: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An OMPoly being drawn or changed: a grab point on each of its points. While it is drawn each
 * click adds a point and a double click ends it.
 */
public class EditableOMPoly extends EditableOMGraphic {

	protected OMPoly poly;
	protected List<GrabPoint> polyGrabPoints = new ArrayList<GrabPoint>();
	protected boolean growing;

	public EditableOMPoly() {
		createGraphic(null);
	}

	public EditableOMPoly(GraphicAttributes ga) {
		createGraphic(ga);
	}

	public EditableOMPoly(OMPoly omp) {
		setGraphic(omp);
	}

	public void init() {
		setStateMachine(new EOMGStateMachine(this));
		polyGrabPoints = new ArrayList<GrabPoint>();
		gPoints = new GrabPoint[0];
		growing = false;
	}

	public void setGraphic(OMGraphic graphic) {
		init();
		if (graphic instanceof OMPoly) {
			poly = (OMPoly) graphic;
			stateMachine.setSelected();
			setGrabPoints(poly);
		} else {
			createGraphic(null);
		}
	}

	public void createGraphic(GraphicAttributes ga) {
		init();
		stateMachine.setUndefined();
		int renderType = ga == null ? OMGraphic.RENDERTYPE_XY : ga.getRenderType();
		int lineType = ga == null ? OMGraphic.LINETYPE_STRAIGHT : ga.getLineType();
		poly = (OMPoly) createGraphic(renderType, lineType);
		if (ga != null && poly != null) {
			ga.setTo(poly);
		}
	}

	/** A new empty poly of the render type. */
	public OMGraphic createGraphic(int renderType, int lineType) {
		switch (renderType) {
		case OMGraphic.RENDERTYPE_LATLON:
			return new OMPoly(new double[0], OMGraphic.RADIANS, lineType);
		case OMGraphic.RENDERTYPE_OFFSET:
			return new OMPoly(90f, -180f, new int[0], OMPoly.COORDMODE_ORIGIN);
		default:
			return new OMPoly(new int[0]);
		}
	}

	public OMGraphic getGraphic() {
		return poly;
	}

	private void syncArray() {
		gPoints = polyGrabPoints.toArray(new GrabPoint[0]);
	}

	public GrabPoint startGraphicAt(int x, int y) {
		polyGrabPoints.clear();
		polyGrabPoints.add(new GrabPoint(x, y));
		GrabPoint next = new GrabPoint(x, y);
		polyGrabPoints.add(next);
		syncArray();
		growing = true;
		setGrabPoints();
		return next;
	}

	public boolean isGrowing() {
		return growing;
	}

	public boolean isComplete(MouseEvent e) {
		if (e.getClickCount() < 2) {
			return false;
		}
		int n = polyGrabPoints.size();
		if (n > 2) {
			GrabPoint a = polyGrabPoints.get(n - 1);
			GrabPoint b = polyGrabPoints.get(n - 2);
			if (Math.abs(a.getX() - b.getX()) <= 2 && Math.abs(a.getY() - b.getY()) <= 2) {
				polyGrabPoints.remove(n - 1);
				syncArray();
				movingPoint = null;
				setGrabPoints();
			}
		}
		growing = false;
		return true;
	}

	public void addNextPoint(int x, int y) {
		GrabPoint gp = new GrabPoint(x, y);
		polyGrabPoints.add(gp);
		syncArray();
		movingPoint = gp;
		setGrabPoints();
	}

	public void setGrabPoints(OMGraphic graphic) {
		if (!(graphic instanceof OMPoly) || growing) {
			return;
		}
		OMPoly p = (OMPoly) graphic;
		List<GrabPoint> list = new ArrayList<GrabPoint>();
		if (p.getRenderType() == OMGraphic.RENDERTYPE_LATLON) {
			double[] ll = p.getLatLonArray();
			if (ll != null && projection != null) {
				for (int i = 0; i + 1 < ll.length; i += 2) {
					Point2D s = projection.forward(Math.toDegrees(ll[i]), Math.toDegrees(ll[i + 1]));
					list.add(new GrabPoint((int) s.getX(), (int) s.getY()));
				}
			}
		} else if (p.getXs() != null) {
			int ox = 0, oy = 0;
			if (p.getRenderType() == OMGraphic.RENDERTYPE_OFFSET && projection != null) {
				Point2D o = projection.forward(p.getLat(), p.getLon());
				ox = (int) o.getX();
				oy = (int) o.getY();
			}
			for (int i = 0; i < p.getXs().length; i++) {
				list.add(new GrabPoint(p.getXs()[i] + ox, p.getYs()[i] + oy));
			}
		}
		if (movingPoint != null && polyGrabPoints.size() == list.size()) {
			for (int i = 0; i < list.size(); i++) {
				polyGrabPoints.get(i).set(list.get(i).getX(), list.get(i).getY());
			}
		} else {
			polyGrabPoints = list;
		}
		syncArray();
	}

	public void setGrabPoints() {
		if (poly == null) {
			return;
		}
		int n = polyGrabPoints.size();
		switch (poly.getRenderType()) {
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				double[] ll = new double[n * 2];
				for (int i = 0; i < n; i++) {
					LatLonPoint p = latLon(polyGrabPoints.get(i).getX(), polyGrabPoints.get(i).getY());
					ll[2 * i] = p.getRadLat();
					ll[2 * i + 1] = p.getRadLon();
				}
				poly.setLocation(ll, OMGraphic.RADIANS);
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				Point2D o = projection.forward(poly.getLat(), poly.getLon());
				int[] xs = new int[n], ys = new int[n];
				for (int i = 0; i < n; i++) {
					xs[i] = polyGrabPoints.get(i).getX() - (int) o.getX();
					ys[i] = polyGrabPoints.get(i).getY() - (int) o.getY();
				}
				poly.setLocation(poly.getLat(), poly.getLon(), OMGraphic.DECIMAL_DEGREES, xs, ys);
			}
			break;
		default:
			int[] xs = new int[n], ys = new int[n];
			for (int i = 0; i < n; i++) {
				xs[i] = polyGrabPoints.get(i).getX();
				ys[i] = polyGrabPoints.get(i).getY();
			}
			poly.setLocation(xs, ys);
		}
		if (projection != null) {
			poly.generate(projection);
		}
	}

	public boolean generate(Projection proj) {
		if (poly != null) {
			poly.generate(proj);
		}
		return true;
	}

	public void regenerate(Projection proj) {
		generate(proj);
		setGrabPoints(poly);
	}

	public void render(Graphics g) {
		renderShown(poly, g);
		renderGrabPoints(g);
	}
}
