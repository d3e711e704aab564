/*
 * Swaps the OpenMap spline loader's editor for EditableSpline. init registers one wrapper whose
 * translated label falls back to "Splines". The name lookup handles the inherited spline class
 * name and the MSpline name and passes other names to the superclass. The instance lookup handles
 * only OMSpline and returns null for anything else.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableSpline;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMSpline;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMSplineLoader extends com.bbn.openmap.tools.drawing.OMSplineLoader {

	public OMSplineLoader(){
		super();
	}
	
    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
	        EditableSpline.class.getName(),
	        "/weldalin/map/tools/drawing/editablespline.gif", i18n.get(OMSplineLoader.class, "omspline", "Splines"));
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

	    // Unmatched names go to the superclass rather than giving null.
	    if (classname.intern() == graphicClassName || "weldalin.map.omGraphics.MSpline".equals(classname)) {
	        return new EditableSpline(ga);
	    }
    	else return super.getEditableGraphic(classname, ga);
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

    	// Unlike the name lookup, this returns null for non-splines without consulting the
    	// superclass.
    	if (graphic instanceof OMSpline) {
    		return new EditableSpline((OMSpline)graphic);
    	}
    	else return null;
    }		
}
