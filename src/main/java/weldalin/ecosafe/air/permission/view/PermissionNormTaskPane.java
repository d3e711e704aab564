/*
 * Builds a task pane with a toolbar and info panel on top, the emission-norm permission view in
 * the centre and a status panel at the bottom. When the pane is editable, its service menu carries
 * the "invent" action, and actionPerformed routes that command to showInvent. showInvent opens the
 * inventory for the current nature-user and region codes in its own frame and keeps the panel in
 * invPanel. The pane listens to that panel: panelHide disposes the panel's window and clears
 * invPanel, so the next request builds a fresh one. canClose hides a still-open inventory panel
 * once the superclass allows the pane to close.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.TaskView;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryShortPanel;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class PermissionNormTaskPane extends TaskPanel 
	implements ActionListener, TaskPanelListener {
	
	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private JToolBar toolBar;
	private JMenuBar menuBar;
	private JMenu  printMenu;
	private JMenu  serviceMenu;
	private JButton printButton;
	private PermissionNormView centerPanel;
	private JPanel bottomPanel;
	private InventoryController controller;
	private InventoryShortPanel invPanel;
	private Action showInventAction;
	
	private PermissionNormView permPanel;

	/**
	 * The task view's controller must be an InventoryController; any other type makes this cast
	 * throw ClassCastException.
	 */
	public PermissionNormTaskPane(TaskView taskView) {
		this(taskView, (InventoryController)taskView.getController());
	}
	
	public PermissionNormTaskPane(TaskView taskView, InventoryController controller) {
		super(taskView);
		this.controller = controller;
		initialize();
	}

	public String getTitle() {
		return "Нормативы выбросов загрязняющих веществ по конкретным источникам и веществам";
	}

	/**
	 * Runs once from the constructor. The centre is added only when getPermPanel produced a view,
	 * so a load failure leaves BorderLayout.CENTER empty.
	 */
	private void initialize() {
		this.setSize(1000, 700);
		this.setLayout(new BorderLayout());
		
		add(getTopPanel(), BorderLayout.NORTH);
		PermissionNormView view = getPermPanel();
		if (view != null) {
			add(view, BorderLayout.CENTER);
		}
		add(getBottomPanel(), BorderLayout.SOUTH);
	}

	private InventoryController getController() {
		return controller;
	}
	
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(15), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Built lazily on first call. The service menu's contents are fixed at that moment, so later
	 * changes to editability do not add or remove the action.
	 */
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu()); 
			menuBar.add(getHelpMenu());
		
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис"); //$NON-NLS-1$
		
			// The show-inventory action is offered only in editable mode.
			if (isEditable()) {
				serviceMenu.add(getShowInventAction());
			}
		}
		return serviceMenu;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
		}
		return toolBar;
	}
	
	/**
	 * If the view fails to load, the error is only printed and null is returned, so the caller
	 * leaves the centre empty.
	 */
	private PermissionNormView getPermPanel() {
		if (permPanel == null) {
			try {
				permPanel = new PermissionNormView(this.getTaskView());
			} catch (DaoException e) {
				e.printStackTrace();
			}
		} 
		
		return permPanel;
	}
	
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	public boolean isEditable() {
		return super.isEditable();
	}

	/**
	 * On the first request this fetches the inventory with the current nature-user and region
	 * codes. It picks InventoryUnionPanel when that nature user has children and
	 * InventoryShortPanel otherwise, then shows the panel in a new JViewFrame. Later requests
	 * reuse the panel and re-show its window. Any exception from the fetch or construction is
	 * passed to showError.
	 */
	private void showInvent() {
		try {
			if (invPanel == null) {
				Inventory inv = getController()
					.getInventory(0, -1, params.getNuCode(), 
							params.getRegionCode());
				if (getController().getNatureUserController().isExistsChilds(params.getNuCode())) {
					invPanel = new InventoryUnionPanel(getTaskView(), getController(), inv);
				} else {
					invPanel = new InventoryShortPanel(getTaskView(), getController(), inv);
				}
				invPanel.addTaskPanelListener(this);

				JViewFrame frame = new JViewFrame(getTaskView(), invPanel);
				frame.setVisible(true);
			} else {
				// If the child state changed since the panel was built, a new panel of the other
				// type replaces it in a new window; the old window is disposed.
				if (getController().getNatureUserController().isExistsChilds(params.getNuCode())) {
					if (!(invPanel instanceof InventoryUnionPanel)) {
						Inventory inv = getController()
							.getInventory(0, -1, params.getNuCode(), 
									params.getRegionCode());
						replaceInvPanel(new InventoryUnionPanel(getTaskView(), getController(), inv));
					}
				} else {
					if (invPanel instanceof InventoryUnionPanel) {
						Inventory inv = getController()
							.getInventory(0, -1, params.getNuCode(), 
									params.getRegionCode());
						replaceInvPanel(new InventoryShortPanel(getTaskView(), getController(), inv));
					}
				}
				// Re-shows the window of the current panel, which may be the one replaceInvPanel
				// just created.
				Window w = SwingUtilities.getWindowAncestor(invPanel);
				if (w != null) {
					w.setVisible(true);
				}
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * The listener comes off the old panel before its window is disposed, so no hide event from
	 * the old panel can reach panelHide and null invPanel during the swap. InventoryUnionPanel is
	 * passed here too, so it is accepted as an InventoryShortPanel.
	 */
	private void replaceInvPanel(InventoryShortPanel panel) {
		invPanel.removeTaskPanelListener(this);
		Window old = SwingUtilities.getWindowAncestor(invPanel);
		if (old != null) {
			old.dispose();
		}
		invPanel = panel;
		invPanel.addTaskPanelListener(this);
		JViewFrame frame = new JViewFrame(getTaskView(), invPanel);
		frame.setVisible(true);
	}

	/**
	 * Created once with the key "invent" and this pane; that key matches the command
	 * actionPerformed checks to call showInvent.
	 */
	public Action getShowInventAction() {
		if (showInventAction == null) {
			showInventAction = new InventoryBaseAction("invent", this);
		}
		return showInventAction;
	}

	@Override
	public void panelHide(TaskPanelEvent e) {
		// Only events from the current inventory panel count. After cleanup invPanel is null, so
		// the next showInvent builds a new panel and frame.
		if (e.getSource() == invPanel) {
			invPanel.removeTaskPanelListener(this);

			Window w = SwingUtilities.getWindowAncestor(invPanel);
			if (w != null) {
				w.dispose();
			}
			invPanel = null;
		}
	}

	@Override
	public void panelShow(TaskPanelEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("invent".equals(cmd)) {
			showInvent();
		} else {
			super.actionPerformed(e);
		}
	}

	
	@Override
	public boolean canClose() {
		// The inventory panel is hidden only when the superclass agrees to close; otherwise it
		// stays as it is.
		boolean b = super.canClose();
		if (b && invPanel != null) {
			invPanel.setVisible(false);
		}
		return b;
	}
	
	
	
}
