/*
 * Swaps the OpenMap rectangle loader's editor for EditableRect. init registers one wrapper, naming
 * the editor by a string literal, with a translated label that falls back to "Rectangle". Lookups
 * accept the inherited rect class name, the MRect name, or any OMRect, and return null otherwise.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableRect;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMRectLoader extends com.bbn.openmap.tools.drawing.OMRectLoader {

    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
	        "weldalin.map.omGraphics.EditableRect",
            "editablerect.gif", i18n.get(OMRectLoader.class, "omrect", "Rectangle"));
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

	    // Interned identity for the inherited name and value equality for MRect; either gives an
	    // empty EditableRect.
	    if (classname.intern() == graphicClassName || "weldalin.map.omGraphics.MRect".equals(classname)) {
	        return new EditableRect(ga);
	    }

	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

	    if (graphic instanceof OMRect) {
	        return new EditableRect((OMRect)graphic);
	    }

	    return null;
	}

}
