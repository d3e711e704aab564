/*
 * Supplies the task view's icon from an image on the classpath and builds its calculation panel,
 * turning a data-access failure during panel creation into the application's own exception.
 */
package weldalin.ecosafe.air.methodics.png.biorecycleto.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class BiorecycleTOTaskView extends PNGTaskView {

	private JMenuItem curbOutItem;

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}
	@Override
	public Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {

			try {
				return new BiorecycleTOPanel(taskView);
			} catch (DaoException e) {
				throw new WeldalinException(e);
			}

	}

}
