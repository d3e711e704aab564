/*
 * Editor for text graphics that builds its placeholder as an MText reading "Text", left justified.
 * createGraphic resets the editor, picks offset, lat/lon or x/y form from the attributes' render
 * type (x/y when attributes are null), applies the attributes, then checks grab points.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMText;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;

public class EditableText extends EditableOMText {
	
	public EditableText() {
        super();
    }

	public EditableText(GraphicAttributes ga) {
        super(ga);
    }
	
	public EditableText(OMText omc) {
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
	            text = new MText(90f, -180f, 0f, 0f, "Text", OMText.JUSTIFY_LEFT);
	            break;
	        case OMGraphic.RENDERTYPE_LATLON:
	            text = new MText(90f, -180f, "Text", OMText.JUSTIFY_LEFT);
	            break;
	        case OMGraphic.RENDERTYPE_XY:
	        default:
	            text = new MText(0, 0, "Text", OMText.JUSTIFY_LEFT);
        }
        if (ga != null) {
            ga.setTo(text, true);
            // Applied after setTo, so this line paint is the one the text ends with, whatever
            // setTo assigned.
            text.setLinePaint(ga.getLinePaint());
        }
        assertGrabPoints();
    }
}
