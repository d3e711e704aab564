/*
 * Registers AMRect with the drawing tool framework and builds EditableAMRect editors for it. The
 * constructor runs init, which adds one wrapper tying the graphic class name to the editor class,
 * icon and label. The two lookups then answer either by class name, giving an empty editor shaped
 * by the attributes, or by an existing AMRect instance.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.AMRect;
import weldalin.map.omGraphics.EditableAMRect;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class AMRectLoader extends AbstractToolLoader {

	/**
	 * A literal class name matched by value below, so it must stay equal to AMRect's real fully
	 * qualified name.
	 */
	protected static final String graphicClassName = "weldalin.map.omGraphics.AMRect";
	
    /**
     * Contructor. Simply calls <code>init</code>.
     */
    public AMRectLoader() {
	    init();
    }
    
    /**
     * Initializes the lists. Call to reset what
     * <code>OMGraphics</code>'s are associated with what
     * <code>EditableOMGraphic</code>'s.
     */
    public void init() {

	    EditClassWrapper ecw = new EditClassWrapper(
	        graphicClassName,
	        EditableAMRect.class.getName(),
            "editablerect.gif", "Прямоугольник");
	    addEditClassWrapper(ecw);

    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

		// A value comparison, so any equal string matches; a null classname throws
		// NullPointerException and any other name gets null.
		if (classname.equals(graphicClassName)) {
	        return new EditableAMRect(ga);	   
	    }

	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

    	// A null graphic fails instanceof and also gets null.
    	if (graphic instanceof AMRect) {
          return new EditableAMRect((AMRect)graphic);
        }
    	return null;
    }		
	
}
