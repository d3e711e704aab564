/*
 * Adds to the PNG task view a flare calculation panel and a popup of three reference-table items,
 * each of which opens a classifier view taken from Classifiers. Each item is built on first
 * request and cached in its field, so later calls to createQualifiersMenu reuse the same item
 * objects. In Swing, adding a component to a new popup removes it from any earlier parent. The
 * panel is created per task view, and a DaoException from building it reaches callers as a
 * WeldalinException.
 */
package weldalin.ecosafe.air.methodics.png.fakel.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FakelTaskView extends PNGTaskView {

  private JMenuItem kEjectionNoFactItem;
  private JMenuItem KUnderburningItem;
  private JMenuItem densItem;

  /**
   * The leading slash makes getResource resolve the path from the classpath root rather than from
   * this class's package.
   */
  protected Icon createIcon() {
    return new ImageIcon(this.getClass().getResource(
        "/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
  }

  /**
   * Wraps the DAO failure from panel construction so callers only handle WeldalinException.
   */
  @Override
  public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
    try {
      return new FakelPanel(taskView);
    } catch (DaoException e) {
      throw new WeldalinException(e);
    }
  }

  protected JPopupMenu createQualifiersMenu() {
    // The items appear in the popup in the order of the three add calls below.
    JPopupMenu qualifiersMenu = new JPopupMenu();

    qualifiersMenu.add(getKEjectionNoFactMenuItem());
    qualifiersMenu.add(getKUnderburningMenuItem());
    qualifiersMenu.add(getDensMenuItem());

    return qualifiersMenu;
  }

  private JMenuItem getKUnderburningMenuItem() {
    // The null check means the item and its listener are created once, so a click never triggers
    // more than one showClassifier call, however often the menu is rebuilt.
    if (KUnderburningItem == null) {
      KUnderburningItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
      KUnderburningItem.setIcon(getReferenceIcon());
      KUnderburningItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          showClassifier(Classifiers.getKUnderburningClassifierView());
        }
      });
    }
    return KUnderburningItem;
  }

  private JMenuItem getKEjectionNoFactMenuItem() {
    if (kEjectionNoFactItem == null) {
      kEjectionNoFactItem = new JMenuItem(
          "Коэффициенты выбросов парниковых газов при сжигании углеводородных смесей");
      kEjectionNoFactItem.setIcon(getReferenceIcon());
      kEjectionNoFactItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          showClassifier(Classifiers.getKEjectionNoFactClassifierView());
        }
      });
    }
    return kEjectionNoFactItem;
  }

  private JMenuItem getDensMenuItem() {
    if (densItem == null) {
      densItem = new JMenuItem("Плотность диоксида углерода и метана для различных условий измерения");
      densItem.setIcon(getReferenceIcon());
      densItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          showClassifier(Classifiers.getCDensityClassifierView());
        }
      });
    }
    return densItem;
  }
}
