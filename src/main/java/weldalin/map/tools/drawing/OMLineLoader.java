/*
 * Swaps the OpenMap line loader's editor for EditableLine. init registers one wrapper with a
 * translated label that falls back to "Line". Lookups accept the inherited line class name, the
 * MLine name, or any OMLine instance, and return null for anything else.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableLine;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMLineLoader extends com.bbn.openmap.tools.drawing.OMLineLoader {

    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
	        EditableLine.class.getName(),
	        "editableline.gif", i18n.get(OMLineLoader.class, "omline", "Line"));
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

    	// The inherited name is matched by interned identity and the MLine name by value; a null
    	// classname throws NullPointerException.
    	if (classname.intern() == graphicClassName || "weldalin.map.omGraphics.MLine".equals(classname)) {
            return new EditableLine(ga);
	    }
    	
    	return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

    	// Any OMLine, subclasses included, is wrapped in EditableLine.
    	if (graphic instanceof OMLine) {
    		return new EditableLine((OMLine)graphic);
    	}

    	return null;
    }		
}
