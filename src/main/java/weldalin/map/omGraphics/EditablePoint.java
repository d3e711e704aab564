/*
 * Editor for point graphics that builds its placeholder as an MPoint. createGraphic resets the
 * editor and clears its state machine. It then picks the point's form from the attributes' render
 * type and copies the attributes onto it. Grab points are checked last, so they match the new
 * point.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMPoint;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;

public class EditablePoint extends EditableOMPoint {
	
	public EditablePoint() {
        super();
    }

	public EditablePoint(GraphicAttributes ga) {
        super(ga);
    }
	
	public EditablePoint(OMPoint omc) {
        super(omc);
    }	
	
    public void createGraphic(GraphicAttributes ga) {
        init();
        stateMachine.setUndefined();
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
        if (ga != null) {
            renderType = ga.getRenderType();
        }
        switch (renderType) {
	        case OMGraphic.RENDERTYPE_OFFSET:
	            point = new MPoint(90f, -180f, 0, 0);
	        break;
	        
	        case OMGraphic.RENDERTYPE_LATLON:
	            point = new MPoint(90f, -180f);
	        break;
	        
	        case OMGraphic.RENDERTYPE_XY:
	        // A null attribute set leaves the render type unknown, so it also lands here and gets
	        // an x/y point at -1, -1.
	        default:
	            point = new MPoint(-1, -1);
        }
        if (ga != null) {
            ga.setTo(point);
        }
        assertGrabPoints();
    }
}
