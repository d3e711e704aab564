/*
 * Supplies the icon and calculation panel for the conveyor coal-mining task; the panel is a
 * TransporterPanel bound to the given task view, and a DaoException from its constructor leaves as
 * a WeldalinException.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TransporterTaskView extends CoalminingTaskView {

	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/transporter/transporter.png"));
	}

	@Override
	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
		try {
			return new TransporterPanel(taskView);
		} catch (DaoException ex) {
			// Wraps the DAO failure so it can be thrown as WeldalinException.
			throw new WeldalinException(ex);
		}
	}
}
