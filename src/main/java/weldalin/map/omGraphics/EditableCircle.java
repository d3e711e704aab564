/*
 * Editable circle whose createGraphic builds an MCircle skeleton. The render type in the given
 * attributes chooses which constructor is used, and those attributes are then applied to the new
 * circle.
 */
package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMCircle;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;

public class EditableCircle extends EditableOMCircle {

	/**
     * The default constructor that doesn't set the attributes for the
     * circle.
     */
    public EditableCircle() {
    }

    public EditableCircle(GraphicAttributes ga) {
        super(ga);
    }

    public EditableCircle(OMCircle omc) {
        super(omc);
    }

    public void createGraphic(GraphicAttributes ga) {
        init();

        // The state machine is set to undefined so editing starts over with the freshly built
        // circle.
        stateMachine.setUndefined();
        // With no attributes, RENDERTYPE_UNKNOWN falls to the default XY case.
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;

        if (ga != null)
            renderType = ga.getRenderType();

        // RENDERTYPE_LATLON and RENDERTYPE_OFFSET get their own constructors. Every other value
        // shares the XY constructor.
        switch (renderType) {
        case OMGraphic.RENDERTYPE_LATLON:
            circle = new MCircle(90.0, -180.0, 0.0);
            break;
        case OMGraphic.RENDERTYPE_OFFSET:
            circle = new MCircle(90.0, -180.0, 0, 0, 1, 1);
            break;
        case OMGraphic.RENDERTYPE_XY:
        default:
            circle = new MCircle(-1, -1, 1, 1);
            break;
        }

        // With null attributes the circle keeps its constructor defaults; otherwise setTo applies
        // ga's settings to it.
        if (ga != null) {
            ga.setTo(circle, true);
        }
    }
}
