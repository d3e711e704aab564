// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.DrawingToolRequestor: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;

/** Gets the graphic that the drawing tool finished, with what was done to it. */
public interface DrawingToolRequestor {

	void drawingComplete(OMGraphic omg, OMAction action);

	String getName();
}
