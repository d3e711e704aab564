// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.EOMGStateMachine: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import com.bbn.openmap.layer.util.stateMachine.State;
import com.bbn.openmap.layer.util.stateMachine.StateMachine;
import com.bbn.openmap.omGraphics.EditableOMGraphic;

/**
 * The states of an editable graphic, at the indices GRAPHIC_UNDEFINED (not yet drawn),
 * GRAPHIC_EDIT (a grab point is being moved), GRAPHIC_SELECTED (drawn and selected, grab points
 * shown), GRAPHIC_UNSELECTED (editing over) and GRAPHIC_SETOFFSET (the offset point is being
 * placed). Subclasses may replace states in {@link #init()}.
 */
public class EOMGStateMachine extends StateMachine {

	public static final int GRAPHIC_UNDEFINED = 0;
	public static final int GRAPHIC_EDIT = 1;
	public static final int GRAPHIC_SELECTED = 2;
	public static final int GRAPHIC_UNSELECTED = 3;
	public static final int GRAPHIC_SETOFFSET = 4;

	protected EditableOMGraphic graphic;
	protected boolean offsetNeeded;

	public EOMGStateMachine(EditableOMGraphic graphic) {
		this.graphic = graphic;
		setStates(init());
		currentState = states[GRAPHIC_UNDEFINED];
	}

	protected State[] init() {
		State[] s = new State[5];
		s[GRAPHIC_UNDEFINED] = new GraphicUndefinedState(graphic);
		s[GRAPHIC_EDIT] = new GraphicEditState(graphic);
		s[GRAPHIC_SELECTED] = new GraphicSelectedState(graphic);
		s[GRAPHIC_UNSELECTED] = new GraphicUnselectedState(graphic);
		s[GRAPHIC_SETOFFSET] = new GraphicSetOffsetState(graphic);
		return s;
	}

	public void setUndefined() {
		setState(GRAPHIC_UNDEFINED);
	}

	public void setEdit() {
		setState(GRAPHIC_EDIT);
	}

	public void setSelected() {
		graphic.getGraphic();
		setState(GRAPHIC_SELECTED);
	}

	public void setUnselected() {
		setState(GRAPHIC_UNSELECTED);
	}

	public void setOffset() {
		setState(GRAPHIC_SETOFFSET);
	}

	public boolean isOffsetNeeded() {
		return offsetNeeded;
	}

	public void setOffsetNeeded(boolean set) {
		offsetNeeded = set;
	}
}
