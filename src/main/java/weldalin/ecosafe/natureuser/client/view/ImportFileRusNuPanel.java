/*
 * Nature-user import panel with no behaviour of its own; ImportRusNuTask creates it as its panel
 * type.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.view.ImportTaskView;

public class ImportFileRusNuPanel extends ImportFileNuPanel {

	private static final long serialVersionUID = 1L;

	public ImportFileRusNuPanel(ImportTaskView taskView) {
		super(taskView);
	}

	
}
