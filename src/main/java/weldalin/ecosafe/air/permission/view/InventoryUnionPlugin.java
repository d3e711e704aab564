/*
 * Opens inventory-related views for a permission panel, each inside a JViewDialog owned by the
 * panel's window and built with one shared InventoryController. Each view first checks that the
 * permission has an enterprise code, and the inventory view also checks for a region code. The two
 * permission-forming methods only delegate to the base plugin.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.UserException;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;
import weldalin.ecosafe.air.inventory.view.NormSPTaskPane;
import weldalin.ecosafe.air.inventory.view.NotNormPanel;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class InventoryUnionPlugin extends InventoryPlugin {

	private InventoryController invController;

	/**
	 * When no controller is passed in, one is looked up from the service locator by the
	 * controller's class name.
	 */
	public InventoryUnionPlugin(InventoryController inventoryController)
	throws NoClassDefFoundError, ServiceLocatorException {
		if(inventoryController == null)
			invController = (InventoryController) ServiceLocatorFactory.getLocator().
				getService(InventoryController.class.getName());
		else
			invController = inventoryController;
	}

	/**
	 * Delegates unchanged to the base implementation.
	 */
	@Override
	public void formPermission(final AbstractPermissionTaskPanel panel)
	throws ServiceLocatorException, WeldalinException {
		super.formPermission(panel);
	}

	@Override
	public void formPermissionByKv(final PermissionTaskPanel panel)
	throws ServiceLocatorException, WeldalinException {
		super.formPermissionByKv(panel);
	}

	@Override
	public void showNormativ(PermissionTaskPanel panel) throws UserException {
		if(panel.getPermission().getNuCode() == null) {
			throw new UserException("Не выбрано предприятие");
		}
		NormSPTaskPane normPanel = new NormSPTaskPane(panel.getTaskView(), invController);
		Window w = SwingUtilities.getWindowAncestor(panel);
		JViewDialog dialog;	
		// A Dialog ancestor becomes the owner; any other window is cast to Frame.
		if(w instanceof Dialog) {
			dialog = new JViewDialog((Dialog) w, normPanel);
		} else {
			dialog = new JViewDialog((Frame) w, normPanel);
		}
		dialog.setVisible(true);
	}

	@Override
	public void showInventory(AbstractPermissionTaskPanel panel, boolean editable)
			throws UserException {
		if(panel.getPermission().getNuCode() == null) {
			throw new UserException("Не выбрано предприятие");
		}
		if(panel.getPermission().getRegionCode() == null) {
			throw new UserException("Не выбран регион");
		}
		try {
	    	// The task parameters are set on the task view before the inventory panel is built.
	    	panel.getTaskView().setTaskParams(panel.getTaskParams());
            TaskPanel invPanel = new InventoryUnionPanel(panel.getTaskView(), invController, null);
            Window w = SwingUtilities.getWindowAncestor(panel);
            JViewDialog dialog;	
			if(w instanceof Dialog) {
				dialog = new JViewDialog((Dialog) w, invPanel);
			} else {
				dialog = new JViewDialog((Frame) w, invPanel);
			}
			dialog.setVisible(true);
		} catch (DaoException e) {
	          e.printStackTrace();
		}
	}

	@Override
	public void showNotNorm(AbstractPermissionTaskPanel panel) throws UserException {
		if(panel.getPermission().getNuCode() == null) {
			throw new UserException("Не выбрано предприятие");
		}
		// Builds the panel with the shared controller and opens it the same way as the standards
		// view.
		NotNormPanel notNormPanel = new NotNormPanel(panel.getTaskView(), invController);
		Window w = SwingUtilities.getWindowAncestor(panel);
		JViewDialog dialog;	
		if(w instanceof Dialog) {
			dialog = new JViewDialog((Dialog) w, notNormPanel);
		} else {
			dialog = new JViewDialog((Frame) w, notNormPanel);
		}
		dialog.setVisible(true);
	}
}
