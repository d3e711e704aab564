// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDistanceLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMDistance;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMDistance;

/** Edits OMDistance graphics with EditableOMDistance. */
public class OMDistanceLoader extends AbstractToolLoader {

	protected String graphicClassName = "com.bbn.openmap.omGraphics.OMDistance";
	protected String editableClassName = EditableOMDistance.class.getName();

	public OMDistanceLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(graphicClassName, editableClassName, "editabledistance.gif",
				i18n.get(OMDistanceLoader.class, "omdistance", "Distance")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(graphicClassName)) {
			return new EditableOMDistance(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMDistance) {
			return new EditableOMDistance((OMDistance) graphic);
		}
		return null;
	}
}
