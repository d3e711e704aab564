package weldalin.ecosafe.air.methodics.png.railroad.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class RailroadTaskView extends PNGTaskView {

	protected Icon createIcon() {
		// The icon is loaded from the coal-mining boiler resource path, so moving that resource
		// breaks this view.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}

	public Object createCalcPanel(CalcTaskView sender) throws WeldalinException {
		try {
			return new RailroadPanel(sender);
		} catch (DaoException e) {
			// Wraps the DAO failure from building the panel so callers only have to handle
			// WeldalinException.
			throw new WeldalinException(e);
		}
	}

}
