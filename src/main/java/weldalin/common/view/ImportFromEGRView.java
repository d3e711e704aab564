/*
 * Import task view whose content panel is an ImportFileEGRPanel bound to this view and whose icon
 * is the import_file image.
 */
package weldalin.common.view;

import weldalin.ecosafe.natureuser.client.view.ImportFileEGRPanel;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImportFromEGRView extends ImportTaskView {

	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/resources/import_file.gif"));
	}

	@Override
	protected Object createPanel() {
		return new ImportFileEGRPanel(this);
	}
}
