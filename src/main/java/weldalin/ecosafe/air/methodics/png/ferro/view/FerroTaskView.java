/*
 * Builds the task view for the ferroalloy greenhouse-gas methodics. It loads its icon from a
 * classpath resource and builds the calculation panel on the given CalcTaskView. It also supplies
 * a popup menu whose single reference entry opens the fuel kind classifier.
 */
package weldalin.ecosafe.air.methodics.png.ferro.view;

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
 * Реализация MethodicsTaskView для "Расчет выбросов ПГ от предприятий производства ферросплавов".
 */

public class FerroTaskView extends PNGTaskView {
	 
	protected Icon createIcon() {
		// The leading slash makes getResource resolve the path from the classpath root rather than
		// relative to this class's package.
		return (Icon) 
			new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}
	
    @Override
    public Object createCalcPanel(CalcTaskView view) throws WeldalinException {
        // DaoException from building the panel is wrapped so callers only deal with
        // WeldalinException.
        try {
            return  new FerroPanel(view);
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }
	
    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu popup = new JPopupMenu();
        popup.add(getFuelKIndMenuItem());
        return popup;
    }
	
	private JMenuItem getFuelKIndMenuItem() {
		JMenuItem item = new JMenuItem("Коэффициенты перевода расхода топлива ");
		item.setIcon(getReferenceIcon());
		// Each time the item is chosen, the listener opens the fuel kind classifier view through
		// showClassifier.
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showClassifier(Classifiers.getFuelKindClassifierView());
			}
		});
		return item;
	}

	
}
