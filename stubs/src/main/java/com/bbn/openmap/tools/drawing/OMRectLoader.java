// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMRectLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMRect;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;

/** Edits OMRect graphics with EditableOMRect. */
public class OMRectLoader extends AbstractToolLoader {

	protected String graphicClassName = "com.bbn.openmap.omGraphics.OMRect";

	public OMRectLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(graphicClassName, EditableOMRect.class.getName(), "editablerect.gif",
				i18n.get(OMRectLoader.class, "omrect", "Rectangle")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(graphicClassName)) {
			return new EditableOMRect(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMRect) {
			return new EditableOMRect((OMRect) graphic);
		}
		return null;
	}
}
