/*
 * Editable point for emission sources, built on OpenMap's EditableOMPoint. createGraphic resets
 * the editor and builds an EmissionSourcePoint with no inventory or source attached, then sets up
 * its grab points. getGUI returns null, so no editing panel is offered.
 */
package weldalin.map.layer.sources;

import com.bbn.openmap.omGraphics.EditableOMPoint;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;

import java.awt.Component;

@SuppressWarnings("serial")
public class EditableESPoint extends EditableOMPoint  {

    public EditableESPoint() {
	super();
    }

    public EditableESPoint(GraphicAttributes ga) {
	super(ga);
    }
    
    public EditableESPoint(OMPoint omc) {
	super(omc);
    }

    @Override
    public void createGraphic(GraphicAttributes ga) {
	init();
	stateMachine.setUndefined();

	int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
	if (ga != null) {
	    renderType = ga.getRenderType();
	}

	// Lat/lon and offset render types start the point at (90, -180). A null attribute set, or any
	// other render type, starts it at (-1, -1).
	switch (renderType) {
	case OMGraphic.RENDERTYPE_LATLON:
	    point = new EmissionSourcePoint(90,-180,null,null);
	    break;
	case OMGraphic.RENDERTYPE_OFFSET:
	    point = new EmissionSourcePoint(90,-180,null,null);
	    break;
	case OMGraphic.RENDERTYPE_UNKNOWN:
	default:
	    point = new EmissionSourcePoint(-1,-1,null,null);
	}
	assertGrabPoints();
    }
	
	public Component getGUI(GraphicAttributes graphicAttributes) {
	    return null;
	}
}
