/*
 * Describes the ceramics greenhouse-gas task: it supplies the task icon, builds a CeramicaPanel as
 * the calculation panel, and offers a reference menu with one item. That item opens the carbonate
 * emission-factor classifier, the same one CeramicaPanel draws rows from.
 */
package weldalin.ecosafe.air.methodics.png.ceramica.view;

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

public class CeramicaTaskView extends PNGTaskView {

	/**
	 * The icon is loaded by absolute resource path from another package.
	 */
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}

	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		// DaoException from building the panel is wrapped, because createCalcPanel declares only
		// WeldalinException.
		try {
			return new CeramicaPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu  = new JPopupMenu();	
		qualifiersMenu.add(getCarbOutMenuItem());
		return qualifiersMenu;
	}
	/**
	 * Builds a new menu item on every call; createQualifiersMenu calls it once per popup it
	 * creates.
	 */
	private JMenuItem getCarbOutMenuItem() {
	
		JMenuItem curbOutItem  = new JMenuItem("Коэффициенты выбросов CO2 для некоторых карбонатов ");
		curbOutItem.setIcon(getReferenceIcon());
		curbOutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showClassifier(Classifiers.getCurbOutItemClassifierView());				
			}
		});
		return curbOutItem;
	}
	
}
