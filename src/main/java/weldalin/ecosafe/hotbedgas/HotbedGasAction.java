package weldalin.ecosafe.hotbedgas;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

/**
 * Класс для конструирования действий
 *
 */
public class HotbedGasAction extends EcosafeBaseAction {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Конструирует Action для использования в меню или на панели инструментов.
	 * @param name название метода, подготовленного для установки в качестве ActionListener-а
	 */
	public HotbedGasAction(String name) {
		super(name);
	}

	/**
	 * Конструирует Action для использования в меню или на панели инструментов.
	 * @param name название метода, подготовленного для установки в качестве ActionListener-а
	 * @param actionListener подготовленный для установки ActionListener
	 */
	public HotbedGasAction(String name, ActionListener actionListener) {
		super(name, actionListener);
	}

	/**
	 * Rus: Возвращает ресурс для получения настроек
	 * @return {@link Resources}
	 */
	public Resources getResource() {
		// Actions in this package take their settings from the hotbed gas resource bundle rather
		// than a shared one.
		return HotbedGasResources.getInstance();
	}
	

}
