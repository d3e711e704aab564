// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMPolyLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMPoly;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;

/** Edits OMPoly graphics with EditableOMPoly. */
public class OMPolyLoader extends AbstractToolLoader {

	protected String graphicClassName = "com.bbn.openmap.omGraphics.OMPoly";

	public OMPolyLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(graphicClassName, EditableOMPoly.class.getName(), "editablepoly.gif",
				i18n.get(OMPolyLoader.class, "ompoly", "Polygon")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(graphicClassName)) {
			return new EditableOMPoly(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMPoly) {
			return new EditableOMPoly((OMPoly) graphic);
		}
		return null;
	}
}
