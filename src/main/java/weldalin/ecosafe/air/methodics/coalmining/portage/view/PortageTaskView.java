/*
 * Supplies the client-side view for the dump-truck task: its icon, its calculation panel and a
 * qualifiers popup menu. The popup holds a single "Transport" item. That item opens a
 * TransportKindPane built on the task's controller, which is cast to PortageController. The menu
 * item is created lazily once and reused on every later request for the menu.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.portage.PortageController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PortageTaskView extends CoalminingTaskView {

	private JMenuItem transportKindtem;

	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/portage/" + "portage.png"));
	}

	@Override
	protected Object createCalcPanel(final CalcTaskView taskView) throws WeldalinException {
		try {
			// PortagePanel may throw DaoException while it is built, and this wraps it in a
			// WeldalinException to match the method's signature.
			return new PortagePanel(taskView);
		} catch(DaoException e) {
			throw new WeldalinException(e);
		}
	}

	@Override
	protected JPopupMenu createQualifiersMenu() {
		final JPopupMenu qualifiersMenu = new JPopupMenu();
		qualifiersMenu.add(getBurstKindMenuItem());
		return qualifiersMenu;
	}
	
    private JMenuItem getBurstKindMenuItem() {
        // The item and its listener are created only on the first call, so repeated menu builds
        // share one item and never stack extra listeners.
        if (transportKindtem == null) {
        	transportKindtem = new JMenuItem("Транспорт");
        	transportKindtem.setIcon(getReferenceIcon());
        	transportKindtem.addActionListener(new ActionListener() { 
    			public void actionPerformed(ActionEvent e) {
    				try {
    					showClassifier(new TransportKindPane((PortageController)getController()));
    				}catch (DaoException e1) {
    					// Data-access failures while the classifier pane is being built are
    					// reported through the task shell and not thrown out of the event handler.
    					getTaskShell().showError(e1);
    				}
    			}
        	});
        }
        return transportKindtem;
    }
}
