// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.DrawingTool: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.event.MouseEvent;

/** Draws new graphics and changes existing ones for a requestor. */
public interface DrawingTool {

	OMGraphic create(String classname, GraphicAttributes ga, DrawingToolRequestor requestor, boolean showGUI);

	OMGraphic edit(OMGraphic g, DrawingToolRequestor requestor);

	OMGraphic edit(OMGraphic g, DrawingToolRequestor requestor, MouseEvent e);

	/** Whether a loader edits graphics of this class. */
	boolean canEdit(Class<?> clazz);

	/** Ends the drawing in progress. */
	void deactivate();
}
