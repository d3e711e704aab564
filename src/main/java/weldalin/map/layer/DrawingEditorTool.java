/*
 * Makes the drawing tool build image rectangles as ScalingRaster objects and report that class
 * name, so such images pick up the layer's calculator.
 */
package weldalin.map.layer;

import weldalin.map.layer.edit.ScalingRaster;
import weldalin.map.omGraphics.ImageRect;

import com.bbn.openmap.layer.editor.EditorLayer;

import java.awt.image.BufferedImage;

public class DrawingEditorTool extends AiDrawingEditorTool {

  public DrawingEditorTool(EditorLayer layer) {
    super(layer);
  }

  protected ImageRect createImageRect(BufferedImage image, String format) {
    return new ScalingRaster(image, format);
  }

  protected String getImageClassName() {
    return ScalingRaster.class.getName();
  }
  
}
