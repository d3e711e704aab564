/*
 * Registers HouseRect with the drawing tool framework and creates EditableHouseRect editors,
 * either new from drawing attributes or wrapped around an existing HouseRect. init fills
 * graphicClassName and adds the single wrapper with the house icon. The lookup by name depends on
 * that field, so init must run first, which the constructor ensures.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableHouseRect;
import weldalin.map.omGraphics.HouseRect;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class HouseRectLoader extends AbstractToolLoader {

    /**
     * Stays null until init runs, then holds HouseRect's class name for the match in
     * getEditableGraphic.
     */
    private String graphicClassName = null;

    /**
     * Contructor. Simply calls <code>init</code>.
     */
    public HouseRectLoader() {
	    init();
    }
    
    /**
     * Initializes the lists. Call to reset what
     * <code>OMGraphics</code>'s are associated with what
     * <code>EditableOMGraphic</code>'s.
     */
    public void init() {
		graphicClassName = HouseRect.class.getName();

	    EditClassWrapper ecw = new EditClassWrapper(
	        graphicClassName,
	        EditableHouseRect.class.getName(),
            "/weldalin/map/event/house.png", "Здание");

	    addEditClassWrapper(ecw);

    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

		// Interns classname and compares by reference, so a match needs graphicClassName to be
		// that same interned instance.
		if (classname.intern() == graphicClassName) {
            // Overwrites the caller's fill and line paint with HouseRect's fixed colors, so a new
            // house starts with them whatever ga held.
            ga.setFillPaint(HouseRect.fillColor);
            ga.setLinePaint(HouseRect.lineColor);
	        return new EditableHouseRect(ga);
	    }

	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

    	if (graphic instanceof HouseRect) {
          return new EditableHouseRect((HouseRect)graphic);
        }
    	return null;
    }		
	
}
