package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *  Просмотр методики расчетов выбросов от горения пород в отвалах
 */
public class DumpFireRipsTaskView extends DumpFireTaskView {

	@Override
	protected Icon createIcon() {
		// Fails at construction time if the icon resource is missing from the classpath.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpfire/dumpfire2.png"));
	}

	@Override
	protected Object createCalcPanel(CalcTaskView taskView)
			throws WeldalinException {
		try {
			// The panel constructor can throw DaoException, which is wrapped so that callers only
			// deal with WeldalinException.
			return new DumpFireRipsPanel(taskView);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

}
