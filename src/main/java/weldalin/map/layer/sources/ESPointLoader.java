/*
 * Tool loader that lets the drawing tool create and edit point emission sources through
 * EditableESPoint.
 */
package weldalin.map.layer.sources;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.EditClassWrapper;
import com.bbn.openmap.tools.drawing.OMPointLoader;

public class ESPointLoader extends OMPointLoader {
	
	/**
	 * The label is looked up through i18n under the ompoint key, with the Russian text as the
	 * default. The icon path and editable class are fixed.
	 */
	public void init() {
		graphicClassName = EmissionSourcePoint.class.getName();	
        EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
        		EditableESPoint.class.getName(),
        		"/weldalin/map/layer/sources/point.png",
        		i18n.get(ESPointLoader.class,
            				"ompoint",
            				"Точечный источник"));
        addEditClassWrapper(ecw);		
	}

	/**
	 * A new editable point is returned only for the registered EmissionSourcePoint name; any other
	 * name gives null.
	 */
	public EditableOMGraphic getEditableGraphic(String classname,
			GraphicAttributes ga) {
        if (classname.equals(graphicClassName)) {
            return new EditableESPoint(ga);
        }
        return null;
	}
	
	/**
	 * Wraps only EmissionSourcePoint graphics; any other graphic gives null.
	 */
	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof EmissionSourcePoint) {
			return new EditableESPoint((EmissionSourcePoint) graphic);
		}
		return null;
	}
	
}
