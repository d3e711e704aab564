/*
 * Tool loader that lets the drawing tool create and edit line-shaped emission sources through
 * EditableESLine.
 */
package weldalin.map.layer.sources;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.EditClassWrapper;
import com.bbn.openmap.tools.drawing.OMLineLoader;

public class ESLineLoader extends OMLineLoader {
	
	/**
	 * Registers EmissionSourceLine with its editable class, icon path and label. The
	 * graphicClassName set here is the name that getEditableGraphic compares against.
	 */
	public void init() {
		graphicClassName = EmissionSourceLine.class.getName();
        EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
        		EditableESLine.class.getName(),
        		"/weldalin/map/layer/sources/line.png",
        		"Линейный источник");
        addEditClassWrapper(ecw);		
	}

	/**
	 * Matches the class name with equals. Any other name gives null.
	 */
	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
        if (classname.equals(graphicClassName)) {
            return new EditableESLine(ga);
        }
        return null;
	}
	
	/**
	 * Wraps only EmissionSourceLine graphics; any other graphic gives null.
	 */
	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof EmissionSourceLine) {
			return new EditableESLine((EmissionSourceLine) graphic);
		}
		return null;
	}
	
}
