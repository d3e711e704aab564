package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import jdbreport.util.Utils;

public class PassportGouDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	
	public PassportGouDlg(TaskShell taskShell, InventoryController controller,
			GasCleaning gou, String nuCode) throws DaoException {
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The panel is built before the dialog is configured, so a DaoException stops construction
		// before any window is set up.
		final PassportGouPanel panel = new PassportGouPanel(taskShell, controller, gou, nuCode);
		
		// Название
		setTitle( "Паспорт ГОУ" );

		setIconImage(((ImageIcon)InventoryResources.getInstance().getIcon("passport.png")).getImage());

		setSize(1000,800);
		setContentPane(panel);
		Utils.screenCenter(this);
		addWindowListener(new WindowAdapter() {
			/* (non-Javadoc)
			 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
			 */
			@Override
			public void windowClosing(WindowEvent evt) {
				// Closing the window asks the panel whether it can close; on cancel the panel sets
				// DO_NOTHING_ON_CLOSE, which the dialog reads after its listeners, so it stays open.
				panel.canClose();
			}
		});
	}
}
