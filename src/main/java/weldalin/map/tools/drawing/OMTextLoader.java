/*
 * Swaps the OpenMap text loader's editor for EditableText. init registers a single wrapper under
 * the inherited textClassName with a translated label that falls back to "Text". Lookups accept
 * that name, the MText name, or any OMText instance, and return null otherwise.
 */
package weldalin.map.tools.drawing;

import weldalin.map.omGraphics.EditableText;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class OMTextLoader extends com.bbn.openmap.tools.drawing.OMTextLoader {

    public void init() {
	    EditClassWrapper ecw = new EditClassWrapper(textClassName,
	        EditableText.class.getName(), "/weldalin/map/tools/drawing/editabletext.gif",
            i18n.get(OMTextLoader.class, "omtext", "Text"));
	    addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {

	    // textClassName is matched by interned identity and MText by value; a null classname
	    // throws NullPointerException.
	    if (classname.intern() == textClassName || "weldalin.map.omGraphics.MText".equals(classname)) {
	        return new EditableText(ga);
	    }

	    return null;
	}

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {

	    // Any OMText, subclasses included, is wrapped; null and other graphics give null.
	    if (graphic instanceof OMText) {
	        return new EditableText((OMText)graphic);
	    }

	    return null;
	}

}
