// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMPointLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMPoint;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;

/** Edits OMPoint graphics with EditableOMPoint. */
public class OMPointLoader extends AbstractToolLoader {

	protected String graphicClassName = "com.bbn.openmap.omGraphics.OMPoint";

	public OMPointLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(graphicClassName, EditableOMPoint.class.getName(), "editablepoint.gif",
				i18n.get(OMPointLoader.class, "ompoint", "Point")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(graphicClassName)) {
			return new EditableOMPoint(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMPoint) {
			return new EditableOMPoint((OMPoint) graphic);
		}
		return null;
	}
}
