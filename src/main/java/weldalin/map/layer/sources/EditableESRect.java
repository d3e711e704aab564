/*
 * Editable rectangle for emission sources, built on EditableAbstractRect. createGraphic hands the
 * editor a fresh EmissionSourceRect to shape, and getGUI returns null, so no editing panel is
 * offered.
 */
package weldalin.map.layer.sources;

import weldalin.map.layer.AbstractRect;
import weldalin.map.layer.EditableAbstractRect;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Component;

@SuppressWarnings("serial")
public class EditableESRect extends EditableAbstractRect {

    public EditableESRect() {
	super();
    }

    public EditableESRect(GraphicAttributes ga) {
	super(ga);
    }
    
    public EditableESRect(AbstractRect omc) {
	super(omc);
    }

    /**
     * Creates the emission source rectangle edited by this object.
     */
    public OMGraphic createGraphic() {
	// The new rectangle has no inventory or source attached until it is set later.
	return new EmissionSourceRect();
    }
	
	@Override
	public Component getGUI(GraphicAttributes graphicAttributes) {
	    return null;
	}
}
