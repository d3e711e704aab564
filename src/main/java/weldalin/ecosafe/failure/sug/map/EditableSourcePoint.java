/*
 * Edit wrapper that lets the drawing tool create and move a SourcePoint instead of a plain point.
 * It offers no settings panel, since getGUI returns null.
 */
package weldalin.ecosafe.failure.sug.map;

import weldalin.map.omGraphics.EditablePoint;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;

import java.awt.Component;

/**
 * класс для редактирования графического объекта
 */
public class EditableSourcePoint extends EditablePoint {

	public EditableSourcePoint(){
		
	}
	
	public EditableSourcePoint(GraphicAttributes ga) {
		super(ga);
	}

	public EditableSourcePoint(OMPoint omc) {
		super(omc);
		
	}

	@Override
	public void createGraphic(GraphicAttributes ga) {

        // A new SourcePoint starts at a placeholder position chosen by render type: pixel (-1, -1)
        // for XY or unknown, and latitude 90, longitude -180 for lat/lon and offset. Grab points
        // are then rebuilt to match it.
        init();
        stateMachine.setUndefined();
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
        if (ga != null) {
            renderType = ga.getRenderType();
        }
        switch (renderType) {
        case OMGraphic.RENDERTYPE_XY:
        	point = new SourcePoint(-1, -1);
            break;
        case OMGraphic.RENDERTYPE_LATLON:
        	point = new SourcePoint(90f, -180f);
            break;
        case OMGraphic.RENDERTYPE_OFFSET:
        	point = new SourcePoint(90f, -180f);
            break;
        case OMGraphic.RENDERTYPE_UNKNOWN:
        default:
        	point = new SourcePoint(-1, -1);
        }
        assertGrabPoints(); 
	}

	@Override
	public Component getGUI(GraphicAttributes graphicAttributes) {
		return null;
	}
}
