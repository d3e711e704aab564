/*
 * Connects JZone control points to the drawing tools: init names OMControlPoint.JZone as the
 * graphic class before the base registration runs. Both getEditableGraphic methods return an
 * EditableControlPoint.JZone editor, either new or wrapping an existing graphic.
 */
package weldalin.map.layer.points;

import weldalin.ecosafe.air.inventory.PointKind;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/**
 * Загрузчик точек вида JZone.
 */
public class OMJZonePointLoader extends OMControlPointLoader {

    public void init() {
        graphicClassName = OMControlPoint.JZone.class.getName();
        super.init(); // must call this after graphicClassName line
    }

	/**
	 * @see weldalin.map.layer.points.OMControlPointLoader#getKind()
	 */
	@Override
	public PointKind getKind() {
		return PointKind.JZone_Point;
	}

    @Override
    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
        // Only an exact class-name match yields an editor; any other name gets null.
        if (classname.equals(graphicClassName)) {
            return new EditableControlPoint.JZone(ga);
        }
        return null;
    }

    @Override
    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
        // Any graphic that is not a JZone gets null.
        if (graphic instanceof OMControlPoint.JZone) {
            return new EditableControlPoint.JZone((OMControlPoint.JZone )graphic);
        }
        return null;
    }

}
