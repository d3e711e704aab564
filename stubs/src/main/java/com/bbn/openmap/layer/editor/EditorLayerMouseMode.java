// Stand-in for OpenMap's com.bbn.openmap.layer.editor.EditorLayerMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

import com.bbn.openmap.event.CoordMouseMode;

/** The mouse mode of an editor layer: its events go to the layers that serve its ID. */
public class EditorLayerMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public EditorLayerMouseMode(String idToUse) {
		this(idToUse, true);
	}

	public EditorLayerMouseMode(String idToUse, boolean consumeEvents) {
		super(idToUse, consumeEvents);
	}
}
