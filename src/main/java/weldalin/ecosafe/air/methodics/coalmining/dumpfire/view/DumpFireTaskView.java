/*
 * Base task view for the dump fire methods that fills the qualifiers popup with a single coal
 * characteristics item. Selecting it opens a CoalPropertyPanel bound to the coal property
 * controller of the task's DumpFiresController. The menu item is built once and reused each time
 * the popup is created.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.view;

import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalPropertyController;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFiresController;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class DumpFireTaskView extends CoalminingTaskView {
	
    private JMenuItem coalItem;

	@Override
	protected JPopupMenu createQualifiersMenu() {
        JPopupMenu qualifiersMenu = new JPopupMenu();
        qualifiersMenu.add(getCoalMenuItem());
        return qualifiersMenu;
	}

    /**
     * Возвращает пункт меню "Характеристики углей"
     * @return JMenuItem
     */
    private JMenuItem getCoalMenuItem() {
        // Built on first use and cached, so repeated popup creation does not add more listeners.
        if (coalItem == null) {
        	coalItem = new JMenuItem();
        	coalItem.setText("Характеристики углей");
        	coalItem.setIcon(getReferenceIcon());
        	coalItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			// Assumes the task's controller is a DumpFiresController; any other controller
        			// throws ClassCastException when the item is clicked.
        			CoalPropertyController controller = ((DumpFiresController)getController()).getCoalPropertyController();
        			try {
						showClassifier(new CoalPropertyPanel(controller));
					} catch (DaoException e1) {
						// A DaoException while building the panel is shown through the task shell
						// instead of being passed on, so no classifier is opened.
						getTaskShell().showError(e1);
					}
        		}
        	});
        }
        return coalItem;
    }


}
