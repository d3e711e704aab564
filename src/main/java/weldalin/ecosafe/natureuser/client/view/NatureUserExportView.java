/*
 * Export task view for nature users; it only supplies the natureuser.gif icon to ExportTaskView.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcoResources;
import weldalin.common.view.ExportTaskView;

import javax.swing.Icon;

public class NatureUserExportView extends ExportTaskView {

	@Override
	protected Icon createIcon() {
		return EcoResources.getInstance().getIcon("natureuser.gif");
	}


}
