/*
 * Registers ImageRect with the drawing tool framework and creates EditableImageRect editors for
 * it. The constructor runs init, which records the class name and adds one wrapper with the raster
 * icon and label. The lookups then build an editor either from attributes, when the name matches,
 * or around an existing ImageRect.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableImageRect;
import weldalin.map.omGraphics.ImageRect;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class ImageRectLoader extends AbstractToolLoader 
{

    /**
     * Stays null until init sets it, and is compared by value in the name lookup.
     */
    private String graphicClassName = null;

    /**
     * Contructor. Simply calls <code>init</code>.
     */
    public ImageRectLoader() {
	    init();
    }
    
    /**
     * Initializes the lists. Call to reset what
     * <code>OMGraphics</code>'s are associated with what
     * <code>EditableOMGraphic</code>'s.
     */
    public void init() {
		graphicClassName = ImageRect.class.getName();

	    EditClassWrapper ecw = new EditClassWrapper(
	        graphicClassName,
	        EditableImageRect.class.getName(),
            "/weldalin/map/tools/drawing/editablescalingraster.gif", "Рисунок");
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

		// A null classname throws NullPointerException here, and other names fall through to null.
		if (classname.equals(graphicClassName)) {
	    	return new EditableImageRect(ga);
	    }
	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

    	// Any ImageRect, subclasses included, is wrapped; anything else, null included, gives
    	// null.
    	if (graphic instanceof ImageRect) {
          return new EditableImageRect((ImageRect)graphic);
        }
    	return null;
    }		
}
