/*
 * Map-module action base that passes its constructor arguments to EcosafeBaseAction and returns
 * the MapResources singleton from getResource.
 */
package weldalin.map.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class MapBaseAction extends EcosafeBaseAction {

	private static final long serialVersionUID = 1L;

	public MapBaseAction(String name) {

		super(name);
		
	}

	public MapBaseAction(String name, ActionListener l) {

		super(name, l);
		
	}

	public Resources getResource() {

		return MapResources.getInstance();
		
	}

}
