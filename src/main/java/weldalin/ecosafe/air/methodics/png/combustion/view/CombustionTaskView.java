/*
 * Provides the combustion calculation task in the user interface: its icon, its calculation panel
 * and a popup of reference tables. createCalcPanel loads the fuel kind classifier through the
 * task's controller before it constructs CombustionPanel, so the panel can rely on that data being
 * present. The reference popup holds two menu items, each created lazily, cached in a field and
 * wired to open a classifier view through showClassifier.
 */
package weldalin.ecosafe.air.methodics.png.combustion.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.png.combustion.dao.CombustionDAO;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.gias.qualifiers.ClassifierInfo;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CombustionTaskView extends PNGTaskView {
    private JMenuItem fuelItem;
    private JMenuItem densItem;
    private ClassifierInfo classInfo;

    /**
     * The image is looked up on the classpath from its root, so it must be packaged at exactly
     * this path.
     */
    protected Icon createIcon() {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
    }

    /**
     * Any DaoException from loading the fuel kinds is rethrown as WeldalinException, and no panel is
     * built.
     */
    public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
        try {
            // the fuel kind classifier has to be loaded before the panel is built
            CombustionDAO controller = (CombustionDAO) taskView.getController();
            controller.getFuelKindController().loadFuelKinds();

            return new CombustionPanel(taskView);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    /**
     * A new popup is built on each call, but its items come from the lazy getters, so each item
     * and its listener are created only once.
     */
    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu qualifiersMenu = new JPopupMenu();
        qualifiersMenu.add(getFuelKIndMenuItem());
        qualifiersMenu.add(getDensMenuItem());
        return qualifiersMenu;
    }

    /**
     * The null check makes the first call create the item, set its reference icon and attach the
     * listener; later calls return the same object.
     */
    private JMenuItem getFuelKIndMenuItem() {
        if (fuelItem == null) {
            fuelItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
            fuelItem.setIcon(getReferenceIcon());
            fuelItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showClassifier(Classifiers.getFuelKindClassifierView());
                }
            });
        }
        return fuelItem;
    }
     /**
      * Same lazy pattern as the fuel item: one item with one listener, opening the density
      * classifier view.
      */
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
