/*
 * Action for the methodics UI that takes its text resources from MethodicsResources and can carry
 * an optional integer index.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class MethodicsBaseAction extends EcosafeBaseAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 when the action is built without an index.
	 */
	private int index = -1;

	public MethodicsBaseAction(String name) {
		super(name);
	}
	
	public MethodicsBaseAction(String name, int index) {
		super(name);
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	public MethodicsBaseAction(String name, ActionListener l) {
		super(name, l);
	}
	
	public Resources getResource() {
		return MethodicsResources.getInstance();
	}
	

}
