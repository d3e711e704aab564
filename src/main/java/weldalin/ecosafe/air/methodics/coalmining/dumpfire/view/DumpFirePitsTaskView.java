/*
 * Adapts DumpFireTaskView to pits: the icon comes from a classpath resource, and the calculation
 * panel is a DumpFirePitsPanel built for the given task view.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DumpFirePitsTaskView extends DumpFireTaskView{

	protected Icon createIcon(){
		// The path is absolute on the classpath, so it does not depend on this class's package.
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpfire/dumpfire.png"));
	}	

	protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException{
		try{
			// A DaoException while building the panel is rethrown as WeldalinException.
			return new DumpFirePitsPanel(taskView);
		} catch (DaoException e){
			throw new WeldalinException(e);
		}
	}
}
