/*
 * Reduces the permission list panel to a permissions table above a pollutants panel in a vertical
 * split, with a toolbar on top and a status panel below. The controller comes from the service
 * locator, and permissions are loaded only when a controller was found. The action-update and
 * document-update hooks are overridden as no-ops.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class PermissionNormView extends PermissionListPanel {
	
	private ToolBar toolBar;
	private JPanel topPanel;
	
	private static final long serialVersionUID = 7048628188872151211L;
	
	/**
	 * A lookup failure returns null instead of throwing, so the constructor skips loadPermissions
	 * rather than failing.
	 */
	private static PermissionController getPermController() {
		try {
			return (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionController.class
					.getName());
		} catch (ServiceLocatorException e) {
			return null;
		}
	}
	
	/**
	 * A DaoException from loading propagates; PermissionNormTaskPane catches it, prints it and
	 * leaves its centre empty.
	 */
	public PermissionNormView(weldalin.common.TaskView taskView)
			throws DaoException {
		super(taskView, getPermController(), false);
		if (getController() != null) {
			loadPermissions();
		}
	}

	protected void initialize() {
		this.setSize(1000, 700);
		this.setLayout(new BorderLayout());
		
		add(getTopPanel(), BorderLayout.NORTH);
		add(createStatusPanel(), BorderLayout.SOUTH);
		
		add(getCenterPanel(), BorderLayout.CENTER);
		
		// Selects the first table row only when permissions exist; an empty list gets no selection
		// call.
		if (permissions.size() > 0) {
			getPermissionsTable().changeSelection(0, 0, false, false);
		}			
	}
	
	
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
		}
		return topPanel; 
	}
	
	protected JPanel getPermissionsPanel() {
		if (permissionsPanel == null) {
			permissionsPanel = new JPanel();
		
			permissionsPanel.setLayout(new BorderLayout());
			permissionsPanel.add(new ScrollPane(getPermissionsTable()), BorderLayout.CENTER);
		}
		return permissionsPanel;
	}
	
	@Override
	protected JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setDividerSize(4);
			// The divider sits 100 pixels from the top, which gives the permissions table a fixed
			// initial height.
			jSplitPane.setDividerLocation(100);
			jSplitPane.setTopComponent(getPermissionsPanel());
			jSplitPane.setBottomComponent(getPollutantsPanel());
		}
		return jSplitPane;
	}

	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			toolBar.setTextVisible(true);
		}
		return toolBar;
	}
	
	
	protected void updateActions() {};

	@Override
	protected void updateDoc(PermissionShort p) {}
	
	
	
}
