/*
 * Editable line for emission sources whose createGraphic builds an EmissionSourceLine instead of a
 * plain line, and which returns no attribute component.
 */
package weldalin.map.layer.sources;

import com.bbn.openmap.omGraphics.EditableOMLine;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;

import java.awt.Component;

public class EditableESLine extends EditableOMLine {

	public EditableESLine() {
		super();
	}
	
	public EditableESLine(GraphicAttributes ga) {
		super(ga);
	}
	
	public EditableESLine(OMLine omc) {
		super(omc);
	}
	
    /**
     * The state is reset to undefined before the line exists. Lat/lon and offset render types
     * start the line at the placeholder 90, -180 for both ends; other types start at -1
     * everywhere. assertGrabPoints then runs against the new line.
     */
    public void createGraphic(GraphicAttributes ga) {
        init();
        stateMachine.setUndefined();
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
        if (ga != null)
            renderType = ga.getRenderType(); //NB запрошенный тип рендеринга

        switch (renderType) {
        case OMGraphic.RENDERTYPE_LATLON:
            line = new EmissionSourceLine(90f, -180f, 90f, -180f, null, null);
            break;

        case OMGraphic.RENDERTYPE_OFFSET:
            line = new EmissionSourceLine(90f, -180f, 90f, -180f, null, null);
            break;

        default:
            line = new EmissionSourceLine(-1f, -1f, -1f, -1f, null, null);
            break;
        }
        assertGrabPoints();
    }
    
	/**
	 * Returns no component whatever attributes are passed.
	 */
	public Component getGUI(GraphicAttributes graphicAttributes) {
		return null;
	}
	
}
