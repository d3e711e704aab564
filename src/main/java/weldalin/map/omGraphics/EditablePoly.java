/*
 * Editor for polygons whose createGraphic returns an MPoly with no vertices, shaped to the
 * requested render type and with shapes turned on before it is handed back.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMPoly;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;

public class EditablePoly extends EditableOMPoly {
	
	public EditablePoly() {
        super();
    }

	public EditablePoly(GraphicAttributes ga) {
        super(ga);
    }
	
	public EditablePoly(OMPoly omp) {
        super(omp);
    }	
	
	public OMGraphic createGraphic(int renderType, int lineType) {
	    MPoly poly;
	    switch (renderType) {
	        case OMGraphic.RENDERTYPE_OFFSET:
	            poly = new MPoly(90f, -180f, new int[0], OMPoly.COORDMODE_ORIGIN);
	            break;
	            
	        case OMGraphic.RENDERTYPE_LATLON:
	            // Lat/lon polygons start with an empty coordinate array marked as radians and keep
	            // the given line type. An unknown render type falls through to the x/y case.
	            poly = new MPoly(new double[0],
	                    OMGraphic.RADIANS,
	                    lineType);
	            break;
	        case OMGraphic.RENDERTYPE_XY:
	        default:
	            poly= new MPoly(new int[0]);
	    }
	    poly.setDoShapes(true);
	    return poly;
	}
}
