/*
 * Panel that shows one inventory as a vertical split, with emission sources on top and an
 * InventoryPollPanel below that is registered as a source-selection listener of the sources panel.
 * Both child panels are created once on first request and receive the task shell and inventory
 * passed to the constructor.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.Inventory;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class InventoryViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JSplitPane jSplitPane = null;
	private EmissionSourcePanel sourcesPanel = null;
    private InventoryPollPanel pollPanel;
    private Inventory inventory;
    private TaskShell taskShell;
	/**
	 * Creates the panel for the given inventory.
	 */
	public InventoryViewPanel(TaskShell taskShell, Inventory inventory) {
		super();
                // These fields must be assigned before getJSplitPane runs, since the child panels
                // read taskShell and inventory when they are built.
                this.taskShell = taskShell;
                this.inventory = inventory;
		this.setLayout(new BorderLayout());
		this.add(getJSplitPane(), BorderLayout.CENTER);
	}

        public Inventory getInventory() {
            return inventory;
        }

	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			jSplitPane.setTopComponent(getSourcesPanel());
			jSplitPane.setBottomComponent(getPollPanel());
			// Places the divider 400 pixels from the top, which gives the sources panel that
			// starting height.
			jSplitPane.setDividerLocation(400);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes sourcesPanel	
	 * 	
	 * @return weldalin.ecosafe.air.inventory.view.EmissionSourcePanel	
	 */
	private EmissionSourcePanel getSourcesPanel() {
		if (sourcesPanel == null) {
			sourcesPanel = new EmissionSourcePanel(taskShell,getInventory(), null);
		}
		return sourcesPanel;
	}

	/**
	 * This method initializes pollPanel	
	 * 	
	 * @return weldalin.ecosafe.air.inventory.view.InventoryChildPanel	
	 */
	private InventoryChildPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new InventoryPollPanel(taskShell, getInventory(), null,false);
			// The null check means this runs only once, so the listener is never added twice.
			getSourcesPanel().addSourceSelectedListener(pollPanel);
		}
		return pollPanel;
	}

}
