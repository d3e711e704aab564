package weldalin.ecosafe.air.methodics.png.otheruse.view;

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

/**
 * <p>
 * Стартер расчета прочего использования
 * </p>
 * 
 * 
 */
public class OtherUseTaskView extends PNGTaskView {

    protected Icon createIcon() {
        // The icon is loaded from the classpath; if the resource is missing, getResource returns
        // null and ImageIcon construction fails.
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
    }

    /**
     * Создание панели
     * 
     * @param taskView
     *            стартер
     * @throws WeldalinException
     */
    @Override
    public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
        try {
            return new OtherUsePanel(taskView);
        } catch (DaoException e) {
            // DaoException from building the panel is wrapped so callers only handle
            // WeldalinException.
            throw new WeldalinException(e);
        }
    }

    /**
     * Создание контекстного меню
     * 
     */
    protected JPopupMenu createQualifiersMenu() {
        // The menu holds a single item, the fuel conversion coefficient classifier.
        JPopupMenu popupMenu = new JPopupMenu();      
        popupMenu.add(getFuelKIndMenuItem()); 
        return popupMenu;
    }

    /**
     * Создание пункта меню для вывода классификатора типов топлива и его
     * характеристикам
     * 
     */
    private JMenuItem getFuelKIndMenuItem() {
        JMenuItem itemFuel = new JMenuItem("Коэффициенты перевода расхода топлива ");
        itemFuel.setIcon(getReferenceIcon());
        // The listener opens the classifier on every click; no view is cached here.
        itemFuel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showClassifier(Classifiers.getFuelKindClassifierView());
            }
        });
        return itemFuel;
    }

}
