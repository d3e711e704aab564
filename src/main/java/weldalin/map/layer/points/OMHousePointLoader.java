/*
 * Connects House control points to the drawing tools: init names OMControlPoint.House as the
 * graphic class before the base registration runs. Both getEditableGraphic methods return an
 * EditableControlPoint.House editor, either new or wrapping an existing graphic.
 */
package weldalin.map.layer.points;

import weldalin.ecosafe.air.inventory.PointKind;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/**
 * Загрузчик точек вида House.
 */
public class OMHousePointLoader extends OMControlPointLoader {

    public void init() {
        graphicClassName = OMControlPoint.House.class.getName();
        super.init(); // must call this after graphicClassName line
    }

    @Override
    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
        // Only an exact class-name match yields an editor; any other name gets null.
        if (classname.equals(graphicClassName)) {
            return new EditableControlPoint.House(ga);
        }
        return null;
    }

    @Override
    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
        // Any graphic that is not a House gets null.
        if (graphic instanceof OMControlPoint.House) {
            return new EditableControlPoint.House((OMControlPoint.House )graphic);
        }
        return null;
    }

	/**
	 * @see weldalin.map.layer.points.OMControlPointLoader#getKind()
	 */
	@Override
	public PointKind getKind() {
		return PointKind.House_Point;
	}

}
