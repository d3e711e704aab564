/*
 * Editor for CalcAreaRect built on EditableAbstractRect. A new drawing starts from a CalcAreaRect
 * with no calc area, so it shows only an outline, and no extra attribute GUI is offered.
 */
package weldalin.map.layer.calcarea;

import weldalin.map.layer.AbstractRect;
import weldalin.map.layer.EditableAbstractRect;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Component;

public class EditableCalcAreaRect extends EditableAbstractRect {
    public EditableCalcAreaRect() {
        super();
    }

    public EditableCalcAreaRect(GraphicAttributes ga) {
        super(ga);
    }

    public EditableCalcAreaRect(AbstractRect omc) {
        super(omc);
    }

    public OMGraphic createGraphic() {
        return new CalcAreaRect();
    }

    public Component getGUI(GraphicAttributes graphicAttributes) {
    	return null; 
    }
}
