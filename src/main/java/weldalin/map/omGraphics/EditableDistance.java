package weldalin.map.omGraphics;

import com.bbn.openmap.omGraphics.EditableOMDistance;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMDistance;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Length;

/**
 * Editable distance that creates MDistance graphics measured in meters.
 */
public class EditableDistance extends EditableOMDistance {

    public EditableDistance() {
        super();
    }

    public EditableDistance(GraphicAttributes ga) {
        super(ga);
    }

    public EditableDistance(OMDistance omp) {
        super(omp);
    }

    /**
     * Create a skeletal distance graphic.
     * 
     * @param renderType render type of the graphic.
     * @param lineType line type of the graphic.
     * @return OMGraphic
     * @see OMGraphic
     */
    public OMGraphic createGraphic(int renderType, int lineType) {
        // Offset render type only triggers a warning; every type still gets the same graphic.
        OMGraphic g = null;
        switch (renderType) {
        case OMGraphic.RENDERTYPE_OFFSET:
        	System.err.println("Offset type not supported for OMDistance");
            break;
        default:
            break;
        }
        // Starts with no points and a meter length unit, so distances are reported in meters.
        g = new MDistance(new double[] {}, 1, lineType, Length.METER);
        ((MDistance)g).setDoShapes(true);
        return g;
    }

}
