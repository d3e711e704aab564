/*
 * Supplies the depot icon and the DepotsPanel calculation panel for the coal-depot task. A
 * DaoException thrown while the panel is built is wrapped in WeldalinException, which is what this
 * method declares.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DepotsTaskView extends CoalminingTaskView {

	@Override
	protected Icon createIcon() {
		return new ImageIcon(this.getClass().getResource( "/weldalin/ecosafe/air/methodics/coalmining/depot/depot.png"));
	}
	
	@Override
	protected Object createCalcPanel(CalcTaskView v) throws WeldalinException {
		try {
			return new DepotsPanel(v);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

}
