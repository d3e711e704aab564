/*
 * BaseAction subclass whose getResource always returns the shared EcoResources singleton, so every
 * action built on it uses the same bundle and icon loader.
 */
package weldalin.common;

import and.actions.BaseAction;
import and.properties.Resources;

import java.awt.event.ActionListener;

public class EcosafeBaseAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	public EcosafeBaseAction(String name) {
		super(name);
	}

	public EcosafeBaseAction(String name, ActionListener l) {
		super(name, l);
	}

	public Resources getResource() {
		return EcoResources.getInstance();
	}
	
	
}
