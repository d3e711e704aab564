// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.GraphicUnselectedState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.omGraphics.EditableOMGraphic;

/** Editing is over; entering this state tells the graphic's listeners. */
public class GraphicUnselectedState extends EOMGState {

	public GraphicUnselectedState(EditableOMGraphic graphic) {
		super(graphic);
	}

	public void enter() {
		graphic.fireEditingFinished();
	}
}
