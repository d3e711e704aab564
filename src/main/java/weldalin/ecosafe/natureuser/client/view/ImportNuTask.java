/*
 * Import task view that builds its icon from the import_nu.gif classpath resource and an
 * ImportFileNuPanel as its panel, both new on each call.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.view.ImportTaskView;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImportNuTask extends ImportTaskView {

	public ImportNuTask()
	{
		super();
	}


	@Override
	public Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/resources/import_nu.gif"));
	}

	@Override
	public Object createPanel() {
		return new ImportFileNuPanel(this);
	}

}
