// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.EOMGState: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.layer.util.stateMachine.State;
import com.bbn.openmap.omGraphics.EditableOMGraphic;

/** A state of an editable graphic. */
public abstract class EOMGState extends State {

	protected EditableOMGraphic graphic;

	protected EOMGState(EditableOMGraphic graphic) {
		this.graphic = graphic;
	}

	/** What a state answers for a mouse event that it used: true, the event goes no further. */
	protected boolean getMapMouseListenerResponse() {
		return true;
	}
}
