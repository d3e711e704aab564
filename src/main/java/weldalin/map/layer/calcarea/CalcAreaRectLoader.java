/*
 * Registers CalcAreaRect with the drawing tools, pairing it with EditableCalcAreaRect, an icon and
 * a menu label, and hands out editors for it. The constructor runs init, which sets
 * graphicClassName; both lookups depend on that name.
 */
package weldalin.map.layer.calcarea;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class CalcAreaRectLoader extends AbstractToolLoader {
    private String graphicClassName = null;

    public CalcAreaRectLoader() {
       init();
    }

    public void init() {
        graphicClassName = CalcAreaRect.class.getName();
        EditClassWrapper ecw =
            new EditClassWrapper(graphicClassName,
                    EditableCalcAreaRect.class.getName(),
                    "/weldalin/map/layer/calcarea/area.gif",
                    "Площадка");
        addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String className,
                                                GraphicAttributes ga) {

        // The interned name is compared by reference with the name stored in init; any other class
        // name yields null.
        if (className.intern() == graphicClassName) {
            return new EditableCalcAreaRect(ga);
        }
        return null;
    }

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
        if (graphic instanceof CalcAreaRect) {
            return new EditableCalcAreaRect ((CalcAreaRect)graphic);
        }
        return null;
    }
}
