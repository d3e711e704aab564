/*
 * Swaps the OpenMap point loader's editor for EditablePoint. init registers a single wrapper with
 * a translated label that falls back to "Point". Lookups match the inherited point class name, the
 * MPoint name, or any OMPoint, and return null otherwise rather than deferring to the superclass.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditablePoint;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMPointLoader extends com.bbn.openmap.tools.drawing.OMPointLoader {

    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
	        EditablePoint.class.getName(),
	        "editablepoint.gif", i18n.get(OMPointLoader.class, "ompoint", "Point"));
	    addEditClassWrapper(ecw);
    }


    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

	    // The inherited name is compared by interned identity and MPoint by value; a null
	    // classname throws NullPointerException.
	    if (classname.intern() == graphicClassName || "weldalin.map.omGraphics.MPoint".equals(classname)) {
	        return new EditablePoint(ga);
	    }

	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

	    // A null graphic fails this test and gets null.
	    if (graphic instanceof OMPoint) {
	        return new EditablePoint((OMPoint)graphic);
	    }

	    return null;
	}

}
