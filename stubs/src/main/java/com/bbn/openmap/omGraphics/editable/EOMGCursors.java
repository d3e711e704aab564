// Stand-in for OpenMap's com.bbn.openmap.omGraphics.editable.EOMGCursors: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics.editable;

import java.awt.Cursor;

/** Cursors shown while editing graphics. */
public interface EOMGCursors {

	Cursor DEFAULT = Cursor.getDefaultCursor();
	Cursor EDIT = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	Cursor GRAB = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	Cursor PUTNODE = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
}
