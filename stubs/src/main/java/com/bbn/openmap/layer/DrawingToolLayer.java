// Stand-in for OpenMap's com.bbn.openmap.layer.DrawingToolLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

/**
 * A layer whose graphics the drawing tool changes: a graphic that the tool can edit is
 * selectable, and selecting it hands it to the tool; the finished graphic comes back through
 * drawingComplete and the list does the action (add, update, delete).
 */
public class DrawingToolLayer extends OMGraphicHandlerLayer implements com.bbn.openmap.tools.drawing.DrawingToolRequestor {

	private static final long serialVersionUID = 1L;

	protected transient OMDrawingTool drawingTool;

	public OMDrawingTool getDrawingTool() {
		return drawingTool;
	}

	public void setDrawingTool(OMDrawingTool dt) {
		drawingTool = dt;
	}

	/** Whether the drawing tool can change the graphic. */
	public boolean shouldEdit(OMGraphic omg) {
		OMDrawingTool dt = getDrawingTool();
		return dt != null && omg != null && dt.canEdit(omg.getClass());
	}

	public boolean isSelectable(OMGraphic omg) {
		return shouldEdit(omg);
	}

	public boolean isHighlightable(OMGraphic omg) {
		return shouldEdit(omg);
	}

	public void select(OMGraphicList omgl) {
		super.select(omgl);
		if (omgl != null && omgl.size() > 0) {
			OMGraphic g = omgl.getOMGraphicAt(0);
			if (shouldEdit(g)) {
				edit(g);
			}
		}
	}

	/** Hands the graphic to the drawing tool. */
	public void edit(OMGraphic omg) {
		OMDrawingTool dt = getDrawingTool();
		if (dt != null) {
			dt.edit(omg, this, getCurrentMouseEvent());
		}
	}

	public void drawingComplete(OMGraphic omg, OMAction action) {
		OMGraphicList list = getList();
		if (list == null) {
			list = new OMGraphicList();
			setList(list);
		}
		list.doAction(omg, action);
		if (getProjection() != null && omg != null) {
			omg.generate(getProjection());
		}
		repaint();
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof OMDrawingTool && drawingTool == null) {
			setDrawingTool((OMDrawingTool) someObj);
		}
	}
}
