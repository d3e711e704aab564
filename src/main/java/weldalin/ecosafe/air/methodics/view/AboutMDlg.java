/*
 * Supplies the methodics application's name, version string and logo icon to the inherited about
 * dialog by overriding its three hook methods.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.view.AboutDlg;
import weldalin.ecosafe.air.methodics.MethodicsResources;

import java.awt.Frame;

import javax.swing.Icon;

public class AboutMDlg extends AboutDlg{
	
	private static final long serialVersionUID = 1L;
	
	public AboutMDlg(Frame owner) {
		super(owner);
	}

	protected String getApplicationName() {
		// HTML markup lets the label show the name centered on two lines.
		return "<html><center>Методики <br>\"Атмосферный воздух\"</center></html>";
	}

	protected String getVersion() {
		return "1.0.0.1";
	}
	
	protected Icon createLogoIcon(){
		return MethodicsResources.getInstance().getIcon("smoke_tube.jpg");
	}


}
