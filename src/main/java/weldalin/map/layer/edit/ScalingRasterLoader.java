/*
 * Registers ScalingRaster with the drawing tools under an icon and a label, with
 * EditableScalingRaster as its editor. It creates that editor either from a class name plus
 * attributes or from an existing raster.
 */
package weldalin.map.layer.edit;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;

public class ScalingRasterLoader extends AbstractToolLoader {
    private String graphicClassName = null;

    public ScalingRasterLoader() {
        init();
    }

    public void init() {
        graphicClassName = ScalingRaster.class.getName();
        EditClassWrapper ecw = new EditClassWrapper(
                graphicClassName,
                EditableScalingRaster.class.getName(),
                "/weldalin/map/tools/drawing/editablescalingraster.gif",
                "Рисунок");
        addEditClassWrapper(ecw);
    }

    public EditableOMGraphic getEditableGraphic(String className,
            GraphicAttributes ga) {
        // Matches by string equality against the name set in init; any other class name or graphic
        // type yields null.
        if (className.equals(graphicClassName)) {
            return new EditableScalingRaster(ga);
        }
        return null;
    }

    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
        if (graphic instanceof ScalingRaster) {
            return new EditableScalingRaster((ScalingRaster) graphic);
        }
        return null;
    }

}
