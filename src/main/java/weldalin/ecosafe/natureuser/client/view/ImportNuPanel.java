/*
 * Import panel that passes the start-load flag to ImportPanel; its action overrides only call the
 * superclass, so enabling and disabling behave exactly as inherited.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.view.ImportPanel;
import weldalin.common.view.ImportTaskView;

public class ImportNuPanel extends ImportPanel {
	
	private static final long serialVersionUID = 1L;


	public ImportNuPanel(ImportTaskView taskView, boolean startLoad) {
		super(taskView, startLoad);
	}

	@Override
	protected void disableActions()
	{
		super.disableActions();
	}

	@Override
	protected void enableActions()
	{
		super.enableActions();
	}

}
