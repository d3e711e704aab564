/*
 * Adapts DumpFiresPanel to pits by supplying a help page, resolved relative to this class, and an
 * absolute template resource path. The public constructor passes the task view to the parent.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.net.URL;

public class DumpFirePitsPanel extends DumpFiresPanel{

	private static final long serialVersionUID = 1L;
	
	public DumpFirePitsPanel(CalcTaskView taskView) throws DaoException{
		super(taskView);
	}
	
	protected DumpFirePitsPanel(){}	

	protected URL getHelpUrl(){
		return getClass().getResource("dumpfirepits.htm");
	}
	
	protected String getTemplateName(){
		return "/weldalin/ecosafe/air/methodics/coalmining/dumpfire/coalm_firepits.jdbr";
	}
}
