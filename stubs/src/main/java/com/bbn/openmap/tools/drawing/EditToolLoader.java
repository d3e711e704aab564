// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.EditToolLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/** Makes the editable graphics for the kinds of graphic it knows. */
public interface EditToolLoader {

	String[] getEditableClasses();

	EditClassWrapper[] getEditClassWrappers();

	/** An editable for a new graphic of the class, or null. */
	EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga);

	/** An editable for the graphic, or null. */
	EditableOMGraphic getEditableGraphic(OMGraphic graphic);

	javax.swing.ImageIcon getIcon(String classname);

	String getPrettyName(String classname);
}
