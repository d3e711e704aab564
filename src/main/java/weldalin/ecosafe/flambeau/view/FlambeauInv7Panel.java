/*
 * Adapts the inventory panel to a Flambeau7Controller: the top area puts the toolbar above the
 * parameters panel, and the normative-document request opens a fixed help page through the task
 * shell.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.flambeau.Flambeau7Controller;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Flambeau-7 inventory panel
 */
public class FlambeauInv7Panel extends FlambeauInvPanel{
    private static final long serialVersionUID = 1L;

    public FlambeauInv7Panel(TaskView taskView, Flambeau7Controller controller, Inventory inventory) throws DaoException {
        super(taskView, controller, inventory);
    }


    protected JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(getToolBar(), BorderLayout.NORTH);
        topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
        return topPanel;
    }

    protected void showNormDoc() {
        getTaskView().getTaskShell().showHelp("air/airnormdoc", "p7.html"); 
    }
    
}
