/*
 * Registers SourcePoint with the drawing tool and hands out EditableSourcePoint editors for it.
 */
package weldalin.ecosafe.failure.sug.map;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.EditClassWrapper;
import com.bbn.openmap.tools.drawing.OMPointLoader;

/**
 * Загрузчик графики источника выброса
 * 
 */
public class SourcePointLoader extends OMPointLoader {

	@Override
	public void init() {
		// Ties the SourcePoint class name to the EditableSourcePoint editor, an icon resource and
		// a menu label.
		graphicClassName = SourcePoint.class.getName();
		EditClassWrapper ecw = new EditClassWrapper(graphicClassName,
				EditableSourcePoint.class.getName(), 
				"/weldalin/ecosafe/failure/resources/source.png", 
				"Источник выброса");
		addEditClassWrapper(ecw);
}

	/**
	 * @see com.bbn.openmap.tools.drawing.OMPointLoader#getEditableGraphic
	 */
	public EditableOMGraphic getEditableGraphic(String classname,
			GraphicAttributes ga) {
		// Only the registered SourcePoint class name gets an editor; any other name yields null.
		if (classname.equals(graphicClassName)) {
			return new EditableSourcePoint(ga);
		}
		return null;
	}

	/**
	 * @see com.bbn.openmap.tools.drawing.OMPointLoader#getEditableGraphic
	 */
	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		// Wraps an existing SourcePoint for editing; other graphics yield null.
		if (graphic instanceof SourcePoint) {
			return new EditableSourcePoint((SourcePoint) graphic);
		}
		return null;
	}
}
