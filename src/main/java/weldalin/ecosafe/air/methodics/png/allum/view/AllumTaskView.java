/*
 * Supplies the task view for one calculation: its icon, its calculation panel, and a popup of two
 * reference items that each open a classifier view through showClassifier. A DaoException raised
 * while building the panel is rewrapped as WeldalinException, so callers deal with one checked
 * type.
 */
package weldalin.ecosafe.air.methodics.png.allum.view;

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

public class AllumTaskView extends PNGTaskView {

	protected Icon createIcon() {
		// The path starts with a slash, so it is resolved from the classpath root rather than
		// relative to this class's package.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}

	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new AllumPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		// The order of the add calls sets the menu order: the greenhouse gas list comes first,
		// then the coefficients classifier.
		qualifiersMenu.add(getPGListMenuItem());
		qualifiersMenu.add(getAllumMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getAllumMenuItem() {
		JMenuItem menuItem = new JMenuItem("Угловые коэффициенты, весовое отношение C2F6/CF4 и содержание окисляемого углерода в анодной массе");
		menuItem.setIcon(getReferenceIcon());
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click asks Classifiers for the view again, so the view shown is whatever
				// that getter returns at click time.
				showClassifier(Classifiers.getAllumClassifierView());
			}
		});
		
		return menuItem;
	}


	private JMenuItem getPGListMenuItem() {
		JMenuItem menuItem = new JMenuItem("Перечень парниковых газов");
		menuItem.setIcon(getReferenceIcon());
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showClassifier(Classifiers.getPGListClassifierView());
			}
		});
		
		return menuItem;
	}


}
