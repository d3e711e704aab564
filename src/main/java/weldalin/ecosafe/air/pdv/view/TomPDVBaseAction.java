/*
 * Action base for the PDV views that supplies the shared TomPDVResources singleton as its resource
 * source; both constructors only pass the key, and an optional listener, up to EcosafeBaseAction.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class TomPDVBaseAction extends EcosafeBaseAction {
	private static final long	serialVersionUID	= 1L;

	public TomPDVBaseAction(String nameKey) {
		super(nameKey);
	}

	public TomPDVBaseAction(String key, ActionListener listener) {
		super(key, listener);
	}

	public Resources getResource() {
		return TomPDVResources.getInstance();
	}
}
