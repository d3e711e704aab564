/*
 * Swing view for the coke methodics. It supplies the icon and builds the calculation panel, and
 * its qualifiers popup holds one reference item that opens the fuel-kind classifier. A data-access
 * failure while building the panel is rethrown as WeldalinException.
 */
package weldalin.ecosafe.air.methodics.png.koks.view;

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

public class KoksTaskView extends PNGTaskView {

	@Override
	protected Icon createIcon() {
		// The leading slash makes the path absolute from the classpath root, not relative to this
		// class's package.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif")); //$NON-NLS-1$
	}

	@Override 
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			// Constructing KoksPanel can throw DaoException, which is wrapped below so callers
			// only handle WeldalinException.
			return new KoksPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	@Override
	protected JPopupMenu createQualifiersMenu() {
		JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getFuelKIndMenuItem());
		return qualifiersMenu;
	}

	private JMenuItem getFuelKIndMenuItem(){
		JMenuItem fuelItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
		fuelItem.setIcon(getReferenceIcon());
		fuelItem.addActionListener(new ActionListener(){
			// The classifier view is fetched on each click, not when the menu is built.
			public void actionPerformed(ActionEvent e) {
				showClassifier(Classifiers.getFuelKindClassifierView());
			}
		});
		return fuelItem;
	}
}
