// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMText: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

/** An OMText being placed or moved: one grab point at its start; a new text asks for its words. */
public class EditableOMText extends EditableOMGraphic {

	protected OMText text;
	protected GrabPoint gpc;

	public EditableOMText() {
		createGraphic(null);
	}

	public EditableOMText(GraphicAttributes ga) {
		createGraphic(ga);
	}

	public EditableOMText(OMText omt) {
		setGraphic(omt);
	}

	public void init() {
		setStateMachine(new EOMGStateMachine(this));
		gPoints = new GrabPoint[1];
		gpc = null;
	}

	public void setGraphic(OMGraphic graphic) {
		init();
		if (graphic instanceof OMText) {
			text = (OMText) graphic;
			stateMachine.setSelected();
			setGrabPoints(text);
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
			text = new OMText(90f, -180f, "Text", OMText.JUSTIFY_LEFT);
			break;
		case OMGraphic.RENDERTYPE_OFFSET:
			text = new OMText(90f, -180f, 0f, 0f, "Text", OMText.JUSTIFY_LEFT);
			break;
		default:
			text = new OMText(0, 0, "Text", OMText.JUSTIFY_LEFT);
		}
		if (ga != null) {
			ga.setTo(text);
		}
		assertGrabPoints();
	}

	public OMGraphic getGraphic() {
		return text;
	}

	public void assertGrabPoints() {
		if (gpc == null) {
			gpc = new GrabPoint(-1, -1);
			gPoints[0] = gpc;
		}
	}

	public GrabPoint startGraphicAt(int x, int y) {
		GrabPoint gp = super.startGraphicAt(x, y);
		{
			String s = JOptionPane.showInputDialog(null, "Text", text.getData());
			if (s != null) {
				text.setData(s);
				if (projection != null) {
					text.generate(projection);
				}
			}
		}
		return gp;
	}

	public void setGrabPoints(OMGraphic graphic) {
		assertGrabPoints();
		if (!(graphic instanceof OMText)) {
			return;
		}
		OMText t = (OMText) graphic;
		if (t.getRenderType() == OMGraphic.RENDERTYPE_XY) {
			gpc.set(t.getX(), t.getY());
		} else if (projection != null) {
			Point2D s = projection.forward(t.getLat(), t.getLon());
			int dx = t.getRenderType() == OMGraphic.RENDERTYPE_OFFSET ? t.getX() : 0;
			int dy = t.getRenderType() == OMGraphic.RENDERTYPE_OFFSET ? t.getY() : 0;
			gpc.set((int) s.getX() + dx, (int) s.getY() + dy);
		}
	}

	public void setGrabPoints() {
		if (text == null || gpc == null) {
			return;
		}
		if (text.getRenderType() == OMGraphic.RENDERTYPE_XY) {
			text.setX(gpc.getX());
			text.setY(gpc.getY());
		} else if (projection != null && text.getRenderType() == OMGraphic.RENDERTYPE_LATLON) {
			LatLonPoint llp = latLon(gpc.getX(), gpc.getY());
			text.setLat(llp.getY());
			text.setLon(llp.getX());
		} else if (projection != null) {
			Point2D o = projection.forward(text.getLat(), text.getLon());
			text.setX(gpc.getX() - (int) o.getX());
			text.setY(gpc.getY() - (int) o.getY());
		}
		if (projection != null) {
			text.generate(projection);
		}
	}

	public boolean generate(Projection proj) {
		if (text != null) {
			text.generate(proj);
		}
		return true;
	}

	public void regenerate(Projection proj) {
		generate(proj);
		setGrabPoints(text);
	}

	public void render(Graphics g) {
		renderShown(text, g);
		renderGrabPoints(g);
	}
}
