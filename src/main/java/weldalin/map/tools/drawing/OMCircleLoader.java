/*
 * Replaces the OpenMap circle loader's editor with EditableCircle while keeping the inherited
 * circleClassName. init registers one wrapper for that class under a local label. Both lookups
 * handle circles and the MCircle name themselves and pass all other requests to the superclass.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableCircle;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMCircleLoader extends com.bbn.openmap.tools.drawing.OMCircleLoader {

	public OMCircleLoader(){
		super();
	}
	
    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(circleClassName,
	        EditableCircle.class.getName(),
	        "editablecircle.gif", "Окружность");
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, 
                                                GraphicAttributes ga) {

    	// Accepts the inherited circle name by interned identity or the MCircle name by value;
    	// either gives an empty EditableCircle built from ga.
    	if (classname.intern() == circleClassName || "weldalin.map.omGraphics.MCircle".equals(classname)) {
            return new EditableCircle(ga);
	    }
    	else{
    		return super.getEditableGraphic(classname, ga);
    	}
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
    	// Any OMCircle, subclasses included, becomes an EditableCircle; anything else, null
    	// included, goes to the superclass.
    	if (graphic instanceof OMCircle) {
    		return new EditableCircle((OMCircle)graphic);
    	}
    	else{
    		return super.getEditableGraphic(graphic);
    	}
    }		
}
