package weldalin.ecosafe.air.methodics.png.storeTO.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Графическое представление контроллера расчета выбросов парниковых газов при захоронении твердых отходов
 */
public class StoreTOTaskView extends PNGTaskView {

  protected Icon createIcon() {
    // The icon is loaded from the classpath, and this path must exist there at runtime.
    return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
  }

  @Override
  public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
    try {
      // A DaoException raised while the panel is being built is wrapped in WeldalinException, the
      // only checked exception this method declares.
      return new StoreTOPanel(taskView);
    } catch (DaoException e) {
      throw new WeldalinException(e);
    }
  }

  @Override
  protected JPopupMenu createQualifiersMenu() {
    // Returns an empty menu, so this task offers no qualifier items.
    return new JPopupMenu();
  }
}
