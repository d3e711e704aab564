/*
 * Editor for splines whose createGraphic returns an MSpline with no points, shaped to the
 * requested render type, with shapes turned on in every branch.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMSpline;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMSpline;

public class EditableSpline extends EditableOMSpline {
	
	public EditableSpline() {
        super();
    }

	public EditableSpline(GraphicAttributes ga) {
        super(ga);
    }
	
	public EditableSpline(OMSpline omp) {
        super(omp);
    }	
	
	public OMGraphic createGraphic(int renderType, int lineType) {
	    MSpline spline;
	    switch (renderType) {
	        case OMGraphic.RENDERTYPE_OFFSET:
	            // Offset splines are anchored at latitude 90, longitude -180, with each pixel
	            // offset measured from that origin.
	            spline = new MSpline(90f, -180f, new int[0], OMSpline.COORDMODE_ORIGIN);
	            break;
	            
	        case OMGraphic.RENDERTYPE_LATLON:
	            // The empty lat/lon array is declared as radians, and the caller's line type is
	            // kept.
	            spline = new MSpline(new double[0],
	                    OMGraphic.RADIANS,
	                    lineType);
	            break;
	        case OMGraphic.RENDERTYPE_XY:
	        default:
	            spline= new MSpline(new int[0]);
	    }
	    spline.setDoShapes(true);
	    return spline;
	}
}
