/*
 * Swing task view for the aviation task that supplies the task's icon and builds its calculation
 * panel, turning a DaoException raised while the AviaPanel is built into a WeldalinException.
 */
package weldalin.ecosafe.air.methodics.png.avia.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AviaTaskView extends PNGTaskView  {
	
	public AviaTaskView() {
		super();
	}

	protected Icon createIcon() {
		// The icon image is loaded as a classpath resource from the boiler image folder, not from
		// an aviation-specific path.
		return new ImageIcon(getClass().getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
	}
	
	public Object createCalcPanel(CalcTaskView methodicsTaskView) throws WeldalinException{
		try {
			return new AviaPanel(methodicsTaskView);			
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}		
}
