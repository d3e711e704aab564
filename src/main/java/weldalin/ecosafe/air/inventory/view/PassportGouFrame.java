/*
 * Opens a standalone window for the gas-cleaning unit passport, which shows a PassportGouPanel
 * built from the shell, controller, unit and code passed in. The window is sized to 1000x800 and
 * centred on screen, and its icon comes from the shared inventory resources. When the user closes
 * the window, panel.canClose() runs in the listener first, and then the frame's dispose-on-close
 * handling runs.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.dbcomp.dao.DaoException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import jdbreport.util.Utils;

public class PassportGouFrame extends JFrame {
	private static final long serialVersionUID = 2610288876266770375L;
	public PassportGouFrame(
            TaskShell taskShell,
    		InventoryController controller,
    		GasCleaning gou,
    		String nuCode) throws DaoException {
        super();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        final PassportGouPanel panel = new
            PassportGouPanel(taskShell, controller, gou, nuCode);
        setTitle("Паспорт ГОУ");
        setIconImage(((ImageIcon)InventoryResources.getInstance()
            .getIcon("passport.png")).getImage());
        setSize(1000, 800);
        setContentPane(panel);
        Utils.screenCenter(this);
        addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent evt) {
        		panel.canClose();
        	}
        });
    }
}
