/*
 * Gives the fire-safety actions a common base whose getResource answers with the shared
 * FireResources instance; the third constructor also stores the given action command under
 * ACTION_COMMAND_KEY.
 */
package weldalin.firesafety;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

/**
 * Базовый класс для Action определяемых в пакете weldalin.firesafety
 */

public class FireBaseAction extends EcosafeBaseAction {

	private static final long serialVersionUID = 1L;
	
	public FireBaseAction(String file) {
		super(file);
	}
	public FireBaseAction(String file, ActionListener actionListener) {
		super(file, actionListener);
	}
	public FireBaseAction(String file, ActionListener actionListener, String actionCommand) {
		super(file, actionListener);
		// This runs after the parent constructor, so the command given here replaces any value
		// stored under that key during construction.
		putValue(ACTION_COMMAND_KEY, actionCommand);
	}
	
	@Override
	public Resources getResource() {
		return FireResources.getInstance();
	}
	
}
