/*
 * An EcosafeBaseAction whose getResource returns FlambeauResources.getInstance(); both
 * constructors pass the name, and the listener if given, straight to the superclass.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class FlambeauBaseAction extends EcosafeBaseAction {

	private static final long serialVersionUID = 1L;

	public FlambeauBaseAction(String name) {
		super(name);
	}

	public FlambeauBaseAction(String name, ActionListener l) {
		super(name, l);
	}

	public Resources getResource() {
		return FlambeauResources.getInstance();
	}

}
