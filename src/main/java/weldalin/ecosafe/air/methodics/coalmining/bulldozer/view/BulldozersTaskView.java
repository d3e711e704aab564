/*
 * Bulldozer task view: supplies the task icon, builds the calculation panel, and offers a
 * qualifiers popup with two reference items that open classifier panes for bulldozer kinds and
 * solidity coefficients. Both menu items are created on first request and kept in fields, so later
 * menus reuse the same items, each with one listener.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozersController;
import weldalin.ecosafe.air.methodics.coalmining.view.SolidityPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BulldozersTaskView extends CoalminingTaskView {
    private JMenuItem bulldozerKindtem;

    private JMenuItem solidityItem;

    @Override
    protected Icon createIcon() {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/bulldozer/bulldozer.png"));
    }

    /**
     * A DaoException raised while building the panel is rethrown wrapped in WeldalinException, so
     * callers handle a single checked exception type.
     */
    protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
        try {
            return new BulldozersPanel(taskView);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }
    
    /**
     * A new popup is built on each call but receives the cached items; Swing moves a component to
     * its latest parent, so only the newest popup holds them.
     */
    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu qualifiersMenu = new JPopupMenu();

        qualifiersMenu.add(getBulldozerKindMenuItem());
        qualifiersMenu.add(getSolidityMenuItem());

        return qualifiersMenu;
    }
    
    /**
     * The listener is attached only when the item is first created, so repeated menu builds never
     * stack listeners on it.
     */
    private JMenuItem getBulldozerKindMenuItem() {
        if (bulldozerKindtem == null) {
            bulldozerKindtem = new JMenuItem("Бульдозеры");
            bulldozerKindtem.setIcon(getReferenceIcon());
            bulldozerKindtem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Requires the view's controller to be a BulldozersController; a
                        // DaoException while building the pane is reported through the task shell
                        // instead of leaving the event handler.
                        showClassifier(new BulldozerKindPane((BulldozersController)getController()));
                    } catch (DaoException e1) {
                        getTaskShell().showError(e1);
                    }
                }
            });
        }
        return bulldozerKindtem;
    }
    
    private JMenuItem getSolidityMenuItem() {
        if (solidityItem == null) {
            solidityItem = new JMenuItem("Коэффициенты крепости");
            solidityItem.setIcon(getReferenceIcon());
            solidityItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showClassifier(new SolidityPanel());
                }
            });
        }
        return solidityItem;
    }
}
