package weldalin.ecosafe.air.f2tp;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

/**
 * Действия формы 2-тп (воздух): текст, подсказка и значок берутся из ресурсов формы
 */
public class F2tpAction extends EcosafeBaseAction {

	private static final long serialVersionUID = 1L;

	public F2tpAction(String name) {
		super(name);
	}

	public F2tpAction(String name, ActionListener actionListener) {
		super(name, actionListener);
	}

	/**
	 * All form 2-tp actions take text, tooltip and icon from the single F2tpResources instance.
	 */
	public Resources getResource() {
		return F2tpResources.getInstance();
	}

}
