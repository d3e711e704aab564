package weldalin.map.omGraphics;

import weldalin.map.layer.AbstractRect;
import weldalin.map.layer.EditableAbstractRect;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/**
 * Editable wrapper for AMRect.
 */
public class EditableAMRect extends EditableAbstractRect {

	/**
     * The default constructor that doesn't set the attributes for the
     * rectangle.
     */
    public EditableAMRect() {
    }

    /**
     * @param ga the GraphicAttributes object used in the rectangle.
     */
    public EditableAMRect(GraphicAttributes ga) {
        super(ga);
    }

    /**
     * Constructor that wraps an existing rectangle.
     * 
     * @param omp the AbstractRect we're wrapping.
     */
    public EditableAMRect(AbstractRect omp) {
        super(omp);
    }

	@Override
	public OMGraphic createGraphic() {
        // Created hidden so nothing is drawn until the user has defined its extent.
        AbstractRect g = new AMRect();
        g.setVisible(false);

        return g;
	}

}
