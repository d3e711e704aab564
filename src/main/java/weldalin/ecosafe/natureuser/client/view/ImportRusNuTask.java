/*
 * Same task as ImportNuTask with the inherited icon, but createPanel returns an
 * ImportFileRusNuPanel.
 */
package weldalin.ecosafe.natureuser.client.view;

public class ImportRusNuTask extends ImportNuTask {

	public ImportRusNuTask() {
		super();
	}


	@Override
	public Object createPanel() 
	{
		return new ImportFileRusNuPanel(this);
	}

}
