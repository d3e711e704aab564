/*
 * Tool loader for rectangular area emission sources. It extends AbstractToolLoader, so it declares
 * its own graphicClassName and runs init from its constructor to register the icon and label.
 */
package weldalin.map.layer.sources;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class ESRectLoader extends AbstractToolLoader {

	protected String graphicClassName = EmissionSourceRect.class.getName();	
	
	public ESRectLoader() {
		super();
		init();
	}
	
	public void init() {
		graphicClassName = EmissionSourceRect.class.getName();	
        EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
        		EditableESRect.class.getName(),
        		"/weldalin/map/layer/sources/rect.png",
        		"Площадной источник");
        addEditClassWrapper(ecw);		
	}

	public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
        // A match first writes EmissionSourceRect's fill and select colors into the given
        // GraphicAttributes, using the fill color for lines too. New rectangles therefore get
        // these colors whatever the caller set, and the caller's ga object is changed.
        if (classname.intern() == graphicClassName) {
        	ga.setFillPaint(EmissionSourceRect.fillColor);
        	ga.setLinePaint(EmissionSourceRect.fillColor); //NB установка стандартных цветов
        	ga.setSelectPaint(EmissionSourceRect.selectedColor);
            return new EditableESRect(ga);
        }
        return null;
	}

	/**
	 * Wraps only EmissionSourceRect graphics; any other graphic gives null.
	 */
	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof EmissionSourceRect) {
			return new EditableESRect((EmissionSourceRect) graphic);
		}
		return null;
	}
	
}
