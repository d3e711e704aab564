// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.GraphicUndefinedState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GrabPoint;

import java.awt.event.MouseEvent;

/**
 * The graphic is not drawn yet: the first press puts its grab points at the mouse (the one
 * moved then is the graphic's first moving point) and editing begins.
 */
public class GraphicUndefinedState extends EOMGState {

	public GraphicUndefinedState(EditableOMGraphic graphic) {
		super(graphic);
	}

	public boolean mousePressed(MouseEvent e) {
		GrabPoint gp = graphic.startGraphicAt(e.getX(), e.getY());
		graphic.setMovingPoint(gp);
		if (graphic.getStateMachine().isOffsetNeeded()) {
			graphic.getStateMachine().setOffset();
		} else {
			graphic.getStateMachine().setEdit();
		}
		graphic.redraw(e);
		return getMapMouseListenerResponse();
	}

	public boolean mouseMoved(MouseEvent e) {
		graphic.fireEvent(EOMGCursors.PUTNODE, "Click to start the graphic.");
		return false;
	}
}
