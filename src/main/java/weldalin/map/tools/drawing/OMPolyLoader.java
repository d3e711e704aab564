/*
 * Swaps the OpenMap poly loader's editor for EditablePoly. init registers one wrapper whose
 * translated label falls back to "Polygons/Polylines". Lookups accept the inherited poly class
 * name, the MPoly name, or any OMPoly instance, and answer null for everything else.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditablePoly;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMPolyLoader extends com.bbn.openmap.tools.drawing.OMPolyLoader {

    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
	        EditablePoly.class.getName(), "editablepoly.gif", i18n.get(OMPolyLoader.class, "ompoly", "Polygons/Polylines"));
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
		// Both names are compared by value here; a null classname throws NullPointerException.
		if (classname.equals(graphicClassName) || "weldalin.map.omGraphics.MPoly".equals(classname)) {
            return new EditablePoly(ga);
	    }

	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

	    // Subclasses of OMPoly also pass this test and get an EditablePoly.
	    if (graphic instanceof OMPoly) {
	        return new EditablePoly((OMPoly)graphic);
	    }

	    return null;
    }		
}
