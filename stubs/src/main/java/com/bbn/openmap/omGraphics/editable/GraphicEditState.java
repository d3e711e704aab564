// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.GraphicEditState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GrabPoint;

import java.awt.event.MouseEvent;

/** A grab point follows the dragged mouse; releasing it selects the graphic. */
public class GraphicEditState extends EOMGState {

	public GraphicEditState(EditableOMGraphic graphic) {
		super(graphic);
	}

	/** Puts the moving grab point at the mouse and changes the graphic to follow. */
	protected void follow(MouseEvent e) {
		GrabPoint mp = graphic.getMovingPoint();
		if (mp != null) {
			mp.set(e.getX(), e.getY());
			graphic.setGrabPoints();
		}
	}

	public boolean mouseDragged(MouseEvent e) {
		follow(e);
		graphic.redraw(e);
		return getMapMouseListenerResponse();
	}

	public boolean mouseMoved(MouseEvent e) {
		if (graphic.isGrowing()) {
			follow(e);
			graphic.redraw(e);
			return getMapMouseListenerResponse();
		}
		return false;
	}

	public boolean mouseReleased(MouseEvent e) {
		follow(e);
		if (graphic.isGrowing() && !graphic.isComplete(e)) {
			graphic.addNextPoint(e.getX(), e.getY());
			graphic.redraw(e);
			return getMapMouseListenerResponse();
		}
		graphic.setMovingPoint(null);
		graphic.getStateMachine().setSelected();
		graphic.redraw(e);
		graphic.fireEvent(EOMGCursors.DEFAULT, "");
		return getMapMouseListenerResponse();
	}
}
