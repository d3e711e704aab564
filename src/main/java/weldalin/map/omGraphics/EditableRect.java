/*
 * Editor for rectangles that builds its placeholder as an MRect. createGraphic resets the editor,
 * reads render and line type from the attributes, then builds a rectangle of the matching form. It
 * applies the attributes to the rectangle before checking grab points. With null attributes the
 * render type stays unknown and an x/y rectangle at -1, -1 is built.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMRect;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;

public class EditableRect extends EditableOMRect {
	
	public EditableRect() {
        super();
    }

	public EditableRect(GraphicAttributes ga) {
        super(ga);
    }
	
	public EditableRect(OMRect omc) {
        super(omc);
    }	
	
    public void createGraphic(GraphicAttributes ga) {
        init();
        stateMachine.setUndefined();
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
        int lineType = OMGraphic.LINETYPE_GREATCIRCLE;
        if (ga != null) {
            renderType = ga.getRenderType();
            lineType = ga.getLineType();
        }
        switch (renderType) {
	        case OMGraphic.RENDERTYPE_OFFSET:
	            rect = new MRect(90f, -180f, -1, -1, 1, 1);
	            break;
	        case OMGraphic.RENDERTYPE_LATLON:
	            // Lat/lon rectangles need a real line type. An unknown one becomes great circle
	            // and, when attributes exist, is written back so attributes and rectangle agree.
	            if (lineType == OMGraphic.LINETYPE_UNKNOWN) {
	                lineType = OMGraphic.LINETYPE_GREATCIRCLE;
	                if (ga != null) {
	                    ga.setLineType(lineType);
	                }
	            }
	            // Both corners start at latitude 90, longitude -180, so the placeholder has no
	            // extent until it is edited.
	            rect = new MRect(90f, -180f, 90f, -180f, lineType);
	            break;
	        case OMGraphic.RENDERTYPE_XY:
	        default:
	            rect = new MRect(-1, -1, -1, -1);
        }
        if (ga != null) {
            ga.setTo(rect, true);
        }
        assertGrabPoints();
    }
}
