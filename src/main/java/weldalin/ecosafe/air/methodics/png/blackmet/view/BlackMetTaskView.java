/*
 * Builds the Swing view for the ferrous metallurgy task. It supplies the task icon and creates
 * BlackMetPanel as the calculation panel for a given CalcTaskView. It also offers a popup menu
 * whose single item opens the carbon emission factor classifier taken from Classifiers.
 */
package weldalin.ecosafe.air.methodics.png.blackmet.view;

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

public class BlackMetTaskView extends PNGTaskView {

    protected Icon createIcon() {
        // The icon is read from the classpath under the coalmining boiler package, so moving that
        // resource affects this view too.
        return new ImageIcon( getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif") );
    }

    @Override
    public Object createCalcPanel( CalcTaskView taskView ) throws WeldalinException{
        // BlackMetPanel may throw DaoException while loading data; it is wrapped so
        // createCalcPanel keeps the WeldalinException signature.
        try {
            return new BlackMetPanel( taskView );
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    /**
     * A new menu holding one item is built on each call.
     */
    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu menu = new JPopupMenu();
        menu.add(getCConsMenuItem());
        return menu;
    }

    /**
     * Пункт меню классификатора коэффициентов выбросов углерода
     *
     * @return кнопка меню
     */
    private JMenuItem getCConsMenuItem() {
        JMenuItem mItem = new JMenuItem("Коэффициенты выбросов углерода для производства азотной кислоты, капролактама, глиоксаля, глиоксиловой кислоты");
        mItem.setIcon(getReferenceIcon());
        mItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The classifier view is fetched from Classifiers on every click and handed to
                // showClassifier.
                showClassifier(Classifiers.getBMCConsClassifierView());
            }
        });
        return mItem;
    }

}
