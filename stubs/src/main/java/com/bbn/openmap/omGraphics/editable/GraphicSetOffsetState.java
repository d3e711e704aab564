// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.GraphicSetOffsetState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.omGraphics.EditableOMGraphic;

import java.awt.event.MouseEvent;

/** The offset point of an offset graphic follows the mouse; a release places it. */
public class GraphicSetOffsetState extends EOMGState {

	public GraphicSetOffsetState(EditableOMGraphic graphic) {
		super(graphic);
	}

	public boolean mouseDragged(MouseEvent e) {
		graphic.moveOffset(e);
		graphic.redraw(e);
		return getMapMouseListenerResponse();
	}

	public boolean mouseMoved(MouseEvent e) {
		return mouseDragged(e);
	}

	public boolean mouseReleased(MouseEvent e) {
		graphic.moveOffset(e);
		graphic.getStateMachine().setOffsetNeeded(false);
		graphic.getStateMachine().setEdit();
		graphic.redraw(e);
		return getMapMouseListenerResponse();
	}
}
