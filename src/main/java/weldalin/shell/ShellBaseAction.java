/*
 * Shell-package action base whose getResource override returns the shared ShellResources instance;
 * both constructors pass straight through to EcosafeBaseAction.
 */
package weldalin.shell;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class ShellBaseAction extends EcosafeBaseAction {
	private static final long serialVersionUID = 1L;

	public ShellBaseAction(String name) {
		super(name);
	}

	public ShellBaseAction(String name, ActionListener l) {
		super(name, l);
	}

	public Resources getResource() {
		return ShellResources.getInstance();
	}

}
