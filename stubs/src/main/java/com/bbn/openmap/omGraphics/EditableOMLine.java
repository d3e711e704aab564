// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMLine: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/** An OMLine being drawn or changed: a grab point at each end. */
public class EditableOMLine extends EditableOMGraphic {

	public static final int STARTING_POINT_INDEX = 0;
	public static final int ENDING_POINT_INDEX = 1;

	protected OMLine line;
	protected GrabPoint gp1;
	protected GrabPoint gp2;

	public EditableOMLine() {
		createGraphic(null);
	}

	public EditableOMLine(GraphicAttributes ga) {
		createGraphic(ga);
	}

	public EditableOMLine(OMLine oml) {
		setGraphic(oml);
	}

	public void init() {
		setStateMachine(new EOMGStateMachine(this));
		gPoints = new GrabPoint[2];
		gp1 = null;
		gp2 = null;
	}

	public void setGraphic(OMGraphic graphic) {
		init();
		if (graphic instanceof OMLine) {
			line = (OMLine) graphic;
			stateMachine.setSelected();
			setGrabPoints(line);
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
			line = new OMLine(90.0, -180.0, 90.0, -180.0, lineType);
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			line = new OMLine(90.0, -180.0, 0, 0, 0, 0);
			break;
		default:
			line = new OMLine(-1, -1, -1, -1);
		}
		if (ga != null) {
			ga.setTo(line);
		}
		assertGrabPoints();
	}

	public OMGraphic getGraphic() {
		return line;
	}

	public void assertGrabPoints() {
		if (gp1 == null) {
			gp1 = new GrabPoint(-1, -1);
			gPoints[STARTING_POINT_INDEX] = gp1;
		}
		if (gp2 == null) {
			gp2 = new GrabPoint(-1, -1);
			gPoints[ENDING_POINT_INDEX] = gp2;
		}
	}

	public void setGrabPoints(OMGraphic graphic) {
		assertGrabPoints();
		if (!(graphic instanceof OMLine)) {
			return;
		}
		OMLine l = (OMLine) graphic;
		int[] pts = l.getPts();
		double[] ll = l.getLL();
		switch (l.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			gp1.set(pts[0], pts[1]);
			gp2.set(pts[2], pts[3]);
			break;
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				Point2D a = projection.forward(ll[0], ll[1]);
				Point2D b = projection.forward(ll[2], ll[3]);
				gp1.set((int) a.getX(), (int) a.getY());
				gp2.set((int) b.getX(), (int) b.getY());
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				Point2D o = projection.forward(ll[0], ll[1]);
				gp1.set((int) o.getX() + pts[0], (int) o.getY() + pts[1]);
				gp2.set((int) o.getX() + pts[2], (int) o.getY() + pts[3]);
			}
			break;
		default:
		}
	}

	public void setGrabPoints() {
		if (line == null || gp1 == null) {
			return;
		}
		switch (line.getRenderType()) {
		case OMGraphic.RENDERTYPE_XY:
			line.setPts(new int[] { gp1.getX(), gp1.getY(), gp2.getX(), gp2.getY() });
			break;
		case OMGraphic.RENDERTYPE_LATLON:
			if (projection != null) {
				LatLonPoint a = latLon(gp1.getX(), gp1.getY());
				LatLonPoint b = latLon(gp2.getX(), gp2.getY());
				line.setLL(new double[] { a.getY(), a.getX(), b.getY(), b.getX() });
			}
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			if (projection != null) {
				double[] ll = line.getLL();
				Point2D o = projection.forward(ll[0], ll[1]);
				int ox = (int) o.getX(), oy = (int) o.getY();
				line.setPts(new int[] { gp1.getX() - ox, gp1.getY() - oy, gp2.getX() - ox, gp2.getY() - oy });
			}
			break;
		default:
		}
		if (projection != null) {
			line.generate(projection);
		}
	}

	public boolean generate(Projection proj) {
		if (line != null) {
			line.generate(proj);
		}
		return true;
	}

	public void regenerate(Projection proj) {
		generate(proj);
		setGrabPoints(line);
	}

	public void render(Graphics g) {
		renderShown(line, g);
		renderGrabPoints(g);
	}
}
