/*
 * After the inherited edit, hands a ScalingRaster graphic the layer's map worker, which must be an
 * OND86Calculator or the cast fails.
 */
package weldalin.map.layer;

import weldalin.air.ond86.OND86Calculator;
import weldalin.map.layer.edit.ScalingRaster;

import com.bbn.openmap.omGraphics.OMGraphic;

public class BaseEditorLayer extends AiEditorLayer {
  private static final long serialVersionUID = 1L;

  @Override
  public void edit(OMGraphic omg) {
    super.edit(omg);
    if (omg instanceof ScalingRaster) {
      ((ScalingRaster) omg).setOndCalculator(getOND86Calculator());
    }
  }

  public OND86Calculator getOND86Calculator() {
    return (OND86Calculator) getMapWorker();
  }
}
