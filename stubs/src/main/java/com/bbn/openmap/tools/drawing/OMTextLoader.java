// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMTextLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMText;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;

/** Edits OMText graphics with EditableOMText. */
public class OMTextLoader extends AbstractToolLoader {

	protected String textClassName = "com.bbn.openmap.omGraphics.OMText";

	public OMTextLoader() {
		init();
	}

	public void init() {
		addEditClassWrapper(new EditClassWrapper(textClassName, EditableOMText.class.getName(), "editabletext.gif",
				i18n.get(OMTextLoader.class, "omtext", "Text")));
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		if (classname.equals(textClassName)) {
			return new EditableOMText(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMText) {
			return new EditableOMText((OMText) graphic);
		}
		return null;
	}
}
