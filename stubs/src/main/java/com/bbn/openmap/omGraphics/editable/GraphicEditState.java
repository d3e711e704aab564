// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.GraphicEditState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.omGraphics.EditableOMGraphic;

import java.awt.event.MouseEvent;

/** A grab point follows the dragged mouse; releasing it selects the graphic. */
public class GraphicEditState extends EOMGState {

	public GraphicEditState(EditableOMGraphic graphic) {
		super(graphic);
	}

	public boolean mouseDragged(MouseEvent e) {
		graphic.move(e);
		graphic.redraw(e);
		return getMapMouseListenerResponse();
	}

	public boolean mouseMoved(MouseEvent e) {
		if (graphic.isGrowing()) {
			graphic.move(e);
			graphic.redraw(e);
			return getMapMouseListenerResponse();
		}
		return false;
	}

	public boolean mouseReleased(MouseEvent e) {
		if (graphic.getMovingPoint() != null) {
			graphic.move(e);
		}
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
