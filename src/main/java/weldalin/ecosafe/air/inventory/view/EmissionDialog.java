/*
 * Modal 800 by 600 dialog that shows an EmissionUnitPanel as its whole content, titled from the
 * panel's task view and centred on screen.
 */
package weldalin.ecosafe.air.inventory.view;

import and.swing.Utils;

import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JDialog;

public class EmissionDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public EmissionDialog(Frame owner, EmissionUnitPanel panel) throws HeadlessException {
		super(owner, true);
		setSize(800, 600);
		setTitle(panel.getTaskView().getTitle());
		setContentPane(panel);
		Utils.screenCenter(this);
	}

}
