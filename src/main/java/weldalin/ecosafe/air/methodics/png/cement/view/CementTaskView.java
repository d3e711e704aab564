/*
 * Swing view of the cement task that builds the calculation panel and a reference popup. The popup
 * offers two classifier tables of CO2 emission factors, one for carbonates and one for oxides
 * obtained from carbonate raw material. Each menu item is created on its first request and kept in
 * a field, so later popups reuse the same items and listeners.
 */
package weldalin.ecosafe.air.methodics.png.cement.view;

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

public class CementTaskView extends PNGTaskView {
    protected Icon createIcon() {
        // Loaded from the boiler image path, resolved from the classpath root.
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
    }

    public Object createCalcPanel(CalcTaskView owner) throws WeldalinException {
        try {
            // A DaoException thrown while building the panel is wrapped so callers only deal with
            // WeldalinException.
            return new CementPanel(owner);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    protected JPopupMenu createQualifiersMenu() {
        // Each call builds a new popup but adds the cached items, and a Swing component has only
        // one parent, so adding the items here takes them out of any earlier popup.
        JPopupMenu menu = new JPopupMenu();
        menu.add(getCarbOutMenuItem());
        menu.add(getOxideCarbOutMenuItem());
        return menu;
    }

    private JMenuItem oxideCarbOutItem;
    private JMenuItem curbOutItem;

    private JMenuItem getCarbOutMenuItem() {
        // Built only once; its listener opens the carbonate classifier view through
        // showClassifier.
        if (curbOutItem == null) {
            curbOutItem = new JMenuItem("Коэффициенты выбросов CO2 для некоторых карбонатов ");
            curbOutItem.setIcon(getReferenceIcon());
            curbOutItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showClassifier(Classifiers.getCurbOutItemClassifierView());
                }
            });
        }
        return curbOutItem;
    }

    private JMenuItem getOxideCarbOutMenuItem() {
        if (oxideCarbOutItem == null) {
            oxideCarbOutItem = new JMenuItem("Коэффициенты выбросов CO2 для некоторых" +
                    " оксидов, полученных из карбонатного сырья");
            oxideCarbOutItem.setIcon(getReferenceIcon());
            oxideCarbOutItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showClassifier(Classifiers.getOxideCarbOutClassifierView());
                }
            });
        }
        return oxideCarbOutItem;
    }
}
