/*
 * Export task view for F2tp air data: it loads its icon from the classpath, builds an
 * F2tpDataPanel for data of kind "Form2tpAir", and allows the task only when TaskParams.KIND_PROG
 * is 1.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ExportTaskView;
import weldalin.ecosafe.air.f2tp.F2tpDetails;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ExportF2tpAirView extends ExportTaskView
{
	
	
	protected Icon createIcon() 
	{
		return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/air/f2tp/resources/f2tpair.gif"));            //$NON-NLS-1$
	}
	
	
	@Override
	public JPanel getDataPanel(String kind, Object data) throws WeldalinException
	{
		// Only kind "Form2tpAir" has its data cast to F2tpDetails; every other kind goes to the
		// base view unchanged.
		if("Form2tpAir".equals(kind)) //$NON-NLS-1$
			return new F2tpDataPanel(this,(F2tpDetails)data,false);
		else
			return super.getDataPanel(kind,data);
	}
		
	
	public boolean isAllowed() throws WeldalinException
	{
		if( TaskParams.KIND_PROG == 1 )
			return true;
		else
			return false;
	}


	
}
