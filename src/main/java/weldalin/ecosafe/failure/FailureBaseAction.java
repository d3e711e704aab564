/*
 * Base action for the failure module that passes the name and optional listener to its parent and
 * answers resource lookups with the module's shared FailureResources object.
 */
package weldalin.ecosafe.failure;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class FailureBaseAction extends EcosafeBaseAction {

	private static final long serialVersionUID = 1L;

	public FailureBaseAction(String name) {
		super(name);
	}

	public FailureBaseAction(String name, ActionListener l) {
		super(name, l);
	}

	@Override
	public Resources getResource() {
		return FailureResources.getInstance();
	}
}
