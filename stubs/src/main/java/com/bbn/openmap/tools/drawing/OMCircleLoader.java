// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMCircleLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMCircle;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMCircle;

/** Edits OMCircle graphics with EditableOMCircle. */
public class OMCircleLoader extends AbstractToolLoader {

	protected String circleClassName = "com.bbn.openmap.omGraphics.OMCircle";

	public OMCircleLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(circleClassName, EditableOMCircle.class.getName(), "editablecircle.gif",
				i18n.get(OMCircleLoader.class, "omcircle", "Circle")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(circleClassName)) {
			return new EditableOMCircle(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMCircle) {
			return new EditableOMCircle((OMCircle) graphic);
		}
		return null;
	}
}
