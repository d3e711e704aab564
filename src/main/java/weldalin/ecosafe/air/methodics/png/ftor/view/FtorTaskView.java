package weldalin.ecosafe.air.methodics.png.ftor.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Формирует и отображает панель расчета
 * 
 */
public class FtorTaskView extends PNGTaskView {

	protected Icon createIcon() {
		// getResource returns null when the path is missing, and ImageIcon then fails, so this
		// file must stay on the classpath.
		return new ImageIcon( getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif") );
	}

	@Override
	public Object createCalcPanel(CalcTaskView panel) throws WeldalinException {
		try {
			// DaoException from building the panel is wrapped so callers only handle
			// WeldalinException.
			return new FtorPanel(panel);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

}
