/*
 * Registers the wastewater N2O calculation with the PNG task framework, supplying its icon, its
 * calculation panel and an empty qualifiers menu.
 */
package weldalin.ecosafe.air.methodics.png.N2Ostok.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class N2OStokTaskView extends PNGTaskView {

 
	protected Icon createIcon() {
		
		// The icon is read from the classpath at a path under the boiler package, not this
		// package.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}
	
	
	@Override
	public Object createCalcPanel(CalcTaskView taskview) throws WeldalinException {
		
			// DaoException from building the panel is wrapped so callers only deal with
			// WeldalinException.
			try {
				return new N2OStokPanel(taskview);
			} catch (DaoException e) {
				throw new WeldalinException(e);
			}
	
	}
	
	/**
	 * Returns a new empty menu on each call, so this task offers no qualifier choices.
	 */
	protected JPopupMenu createQualifiersMenu() {
		 return new JPopupMenu();
	}
}
