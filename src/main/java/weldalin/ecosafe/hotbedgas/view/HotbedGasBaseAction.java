package weldalin.ecosafe.hotbedgas.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

/**
 * Base action for hotbed gas tool
 */
public class HotbedGasBaseAction extends EcosafeBaseAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param name
	 */
	public HotbedGasBaseAction(String name) {
		super(name);
	}

	/**
	 * Constructor
	 * @param name
	 * @param l
	 */
	public HotbedGasBaseAction(String name, ActionListener l) {
		super(name, l);
	}
	
	/**
	 * Points actions of this tool at the hotbed gas resource bundle instead of the one the base
	 * class uses.
	 */
	public Resources getResource() {
		return HotbedGasResources.getInstance();
	}

}
