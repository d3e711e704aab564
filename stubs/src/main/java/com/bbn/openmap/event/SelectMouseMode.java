// Stand-in for OpenMap's com.bbn.openmap.event.SelectMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** The mode in which the layers get the mouse: selecting, editing, tool tips. */
public class SelectMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public static final transient String modeID = "Gestures";

	public SelectMouseMode() {
		this(true);
	}

	public SelectMouseMode(boolean consumeEvents) {
		this(modeID, consumeEvents);
	}

	public SelectMouseMode(String id, boolean consumeEvents) {
		super(id, consumeEvents);
		cursor = java.awt.Cursor.getDefaultCursor();
	}
}
