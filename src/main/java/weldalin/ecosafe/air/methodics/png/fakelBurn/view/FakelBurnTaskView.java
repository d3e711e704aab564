/*
 * Swing task view for flare burning of gas. It loads the view's icon from a classpath image and
 * builds a FakelPanel as the calculation panel.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Task view of the flare burning of associated petroleum gas (FakelBurnTask): the calculation
 * panel is fakelBurn.view.FakelPanel.
 */
public class FakelBurnTaskView extends PNGTaskView {

  protected Icon createIcon() {
    // The absolute path resolves from the classpath root and reuses the boiler image.
    return new ImageIcon(this.getClass().getResource(
        "/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
  }

  @Override
  public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
    try {
      return new FakelPanel(taskView);
    } catch (DaoException e) {
      // Wraps the DAO failure so callers only need to handle WeldalinException.
      throw new WeldalinException(e);
    }
  }
}
