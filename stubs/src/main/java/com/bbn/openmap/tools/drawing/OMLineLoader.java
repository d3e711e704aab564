// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMLineLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMLine;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;

/** Edits OMLine graphics with EditableOMLine. */
public class OMLineLoader extends AbstractToolLoader {

	protected String graphicClassName = "com.bbn.openmap.omGraphics.OMLine";

	public OMLineLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(graphicClassName, EditableOMLine.class.getName(), "editableline.gif",
				i18n.get(OMLineLoader.class, "omline", "Line")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(graphicClassName)) {
			return new EditableOMLine(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMLine) {
			return new EditableOMLine((OMLine) graphic);
		}
		return null;
	}
}
