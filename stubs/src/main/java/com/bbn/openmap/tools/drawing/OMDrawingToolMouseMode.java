// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.event.CoordMouseMode;
import com.bbn.openmap.omGraphics.EditableOMGraphic;

import java.awt.event.MouseEvent;

/** The mouse mode of the drawing tool: the map's mouse goes to the graphic being edited. */
public class OMDrawingToolMouseMode extends CoordMouseMode {

	private static final long serialVersionUID = 1L;

	public static final transient String modeID = "Drawing";

	protected transient OMDrawingTool drawingTool;

	public OMDrawingToolMouseMode() {
		super(modeID, true);
		cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR);
		setVisible(false);
	}

	public OMDrawingToolMouseMode(OMDrawingTool omdt) {
		this();
		drawingTool = omdt;
	}

	public OMDrawingTool getDrawingTool() {
		return drawingTool;
	}

	public void setDrawingTool(OMDrawingTool omdt) {
		drawingTool = omdt;
	}

	/** The graphic being edited, or null. */
	public EditableOMGraphic getCurrentGraphic() {
		return drawingTool == null ? null : drawingTool.getCurrentEditable();
	}

	public void mousePressed(MouseEvent e) {
		EditableOMGraphic g = getCurrentGraphic();
		if (g != null) {
			g.mousePressed(e);
			drawingTool.afterEvent();
		}
	}

	public void mouseReleased(MouseEvent e) {
		EditableOMGraphic g = getCurrentGraphic();
		if (g != null) {
			g.mouseReleased(e);
			drawingTool.afterEvent();
		}
	}

	public void mouseClicked(MouseEvent e) {
		EditableOMGraphic g = getCurrentGraphic();
		if (g != null) {
			g.mouseClicked(e);
			drawingTool.afterEvent();
		}
	}

	public void mouseDragged(MouseEvent e) {
		fireMouseLocation(e);
		EditableOMGraphic g = getCurrentGraphic();
		if (g != null) {
			g.mouseDragged(e);
			drawingTool.afterEvent();
		}
	}

	public void mouseMoved(MouseEvent e) {
		fireMouseLocation(e);
		EditableOMGraphic g = getCurrentGraphic();
		if (g != null) {
			g.mouseMoved(e);
		}
	}

	public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
	}
}
