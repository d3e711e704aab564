// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMSplineLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMSpline;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMSpline;

/** Edits OMSpline graphics with EditableOMSpline. */
public class OMSplineLoader extends AbstractToolLoader {

	protected String graphicClassName = "com.bbn.openmap.omGraphics.OMSpline";

	public OMSplineLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(graphicClassName, EditableOMSpline.class.getName(), "editablespline.gif",
				i18n.get(OMSplineLoader.class, "omspline", "Spline")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(graphicClassName)) {
			return new EditableOMSpline(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMSpline) {
			return new EditableOMSpline((OMSpline) graphic);
		}
		return null;
	}
}
