// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.GraphicSelectedState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GrabPoint;

import java.awt.event.MouseEvent;

/**
 * The graphic is drawn with its grab points: pressing on a grab point (or on the graphic, to
 * move it whole) starts editing; pressing elsewhere ends the editing.
 */
public class GraphicSelectedState extends EOMGState {

	public GraphicSelectedState(EditableOMGraphic graphic) {
		super(graphic);
	}

	public boolean mousePressed(MouseEvent e) {
		GrabPoint mp = graphic.getMovingPoint(e);
		if (mp != null) {
			graphic.setMovingPoint(mp);
			graphic.getStateMachine().setEdit();
			graphic.redraw(e);
			return getMapMouseListenerResponse();
		}
		graphic.getStateMachine().setUnselected();
		graphic.redraw(e);
		return false;
	}

	public boolean mouseMoved(MouseEvent e) {
		if (graphic.getMovingPoint(e) == null) {
			graphic.fireEvent(EOMGCursors.DEFAULT, "");
		} else {
			graphic.fireEvent(EOMGCursors.EDIT, "Drag to change or move the graphic.");
		}
		return false;
	}
}
