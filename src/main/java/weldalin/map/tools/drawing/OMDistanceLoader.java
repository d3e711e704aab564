/*
 * Swaps the OpenMap distance loader's editor for EditableDistance. init first points the inherited
 * editableClassName at the new editor, then registers a wrapper with a translated label that falls
 * back to "Distance". The lookups accept the inherited distance class name, the MDistance name or
 * any OMDistance instance.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableDistance;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMDistance;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMDistanceLoader extends com.bbn.openmap.tools.drawing.OMDistanceLoader {

    public void init() {
        // Set first so the inherited field agrees with the wrapper registered just after.
        editableClassName = EditableDistance.class.getName();
	    EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
	        editableClassName,
	        "distance.png", i18n.get(OMDistanceLoader.class, "omdistance", "Distance"));
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
        // String literals are interned, so this identity test matches the MDistance name by value;
        // either name gives an EditableDistance and any other gives null.
        if (classname.intern() == "weldalin.map.omGraphics.MDistance"
                || classname.intern() == graphicClassName) {
            return new EditableDistance(ga);
        }

		return null;
		}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
    	if (graphic instanceof OMDistance) {
    		return new EditableDistance((OMDistance)graphic);
    	}
    	return null;
    }		
}
