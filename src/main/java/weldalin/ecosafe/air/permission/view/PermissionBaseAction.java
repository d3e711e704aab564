/*
 * Action base for the permission views: getResource returns the shared PermissionResources
 * instance, and both constructors pass straight through to EcosafeBaseAction.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class PermissionBaseAction extends EcosafeBaseAction {
	private static final long serialVersionUID = 1L;

	public PermissionBaseAction(String name) {
		super(name);
	}

	public PermissionBaseAction(String name, ActionListener l) {
		super(name, l);
	}

	@Override
	public Resources getResource() {
		return PermissionResources.getInstance();
	}

}
