package weldalin.common.view;

import weldalin.common.ControlPeriod;

import java.util.EventObject;

/**
 * Событие изменения контрольного периода.
 */
public class ControlPeriodEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Контрольный период.
	 */
	private ControlPeriod controlPeriod;
	
	/**
	 * Конструктор события.
	 * @param source источник.
	 */
	public ControlPeriodEvent(Object source) {
		super(source);
	}
	
	/**
	 * Конструктор события.
	 * @param source источник.
	 * @param controlPeriod контрольный период.
	 */	
	public ControlPeriodEvent(Object source, ControlPeriod controlPeriod) {
		super(source);
		this.controlPeriod = controlPeriod;
	}
	
	/**
	 * Возвращает контрольный период.
	 */
	public ControlPeriod getControlPeriod() {
		return controlPeriod;
	}
}
