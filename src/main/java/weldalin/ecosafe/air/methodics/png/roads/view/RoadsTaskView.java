/*
 * Task view for the roads methodics: it builds a RoadsPanel for input and a references popup whose
 * single item, built once and reused, opens the road-fuel classifier view through showClassifier.
 */
package weldalin.ecosafe.air.methodics.png.roads.view;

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
 * Описатель задачи для валовых выбросов
 */
public class RoadsTaskView extends PNGTaskView {
    /**
     * Built on first request by getRoadsFuelMenuItem; every later popup reuses this one item and
     * its listener.
     */
    private JMenuItem roadsFuelItem;
    
    /**
     * Возвращает иконку
     */    
    protected Icon createIcon() {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
    }
    
    /**
     * Создает панель для приема исходных данных
     */    
    public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
        try {
            return new RoadsPanel(taskView);
        }
        catch (DaoException ex) {
            // DaoException from building the panel is wrapped so callers only need to handle
            // WeldalinException.
            throw new WeldalinException(ex);
        }
    }

    /**
     * Создает меню справочников
     */    
    protected JPopupMenu createQualifiersMenu() {
        // Each call makes a new popup, but the item inside is the cached one, and Swing moves a
        // component into its newest parent container.
        JPopupMenu menu = new JPopupMenu();
        menu.add(getRoadsFuelMenuItem());
        return menu;
    }
    
    private JMenuItem getRoadsFuelMenuItem() {
        if (roadsFuelItem == null) {
            // The caption is the road-fuel classifier's title and the icon is the base view's
            // reference icon.
            roadsFuelItem = new JMenuItem(Classifiers.getClassifierRoadsFuel().getClassifierTitle());
            roadsFuelItem.setIcon(getReferenceIcon());
            roadsFuelItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each click opens the road-fuel classifier view through the base class.
                    showClassifier(Classifiers.getRoadsFuelClassifierView());
                }
            });
        }
        return roadsFuelItem;
    }
}
