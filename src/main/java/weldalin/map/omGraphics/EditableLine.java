package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMLine;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;

/**
 * Editable line that creates MLine graphics based on the render type
 * contained in the GraphicAttributes.
 */
public class EditableLine extends EditableOMLine {
    public EditableLine() {
        super();
    }

    public EditableLine(GraphicAttributes ga) {
        super(ga);
    }

    public EditableLine(OMLine omp) {
        super(omp);
    }

    public void createGraphic(GraphicAttributes ga) {
        init();

        stateMachine.setUndefined();
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
        // Great circle is the default line type when unset or unknown, and is written back to the
        // attributes.
        int lineType = OMGraphic.LINETYPE_GREATCIRCLE;

        if (ga != null) {
            renderType = ga.getRenderType();
            lineType = ga.getLineType();
        }

        if (lineType == OMGraphic.LINETYPE_UNKNOWN) {
            lineType = OMGraphic.LINETYPE_GREATCIRCLE;
            if (ga != null) {
                ga.setLineType(lineType);
            }
        }

        switch (renderType) {
        case OMGraphic.RENDERTYPE_LATLON:
            // Placeholder endpoints; real ones are set while drawing.
            line = new MLine(90.0, -180.0, 90.0, -180.0, lineType);
            break;
        case OMGraphic.RENDERTYPE_OFFSET:
            line = new MLine(90.0, -180.0, 0, 0, 0, 0);
            break;
        case OMGraphic.RENDERTYPE_XY:
        default:
            line = new MLine(-1, -1, -1, -1);
            break;
        }

        if (ga != null) {
            ga.setTo(line, true);
        }
        assertGrabPoints();
    }
}
