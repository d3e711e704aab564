package weldalin.common.view;

import java.util.EventListener;

/**
 * Интерфейс для работы с событиями изменения контрольного периода.
 */
public interface ControlPeriodListener extends EventListener{
	
	/**
	 * Метод, вызываемый при переинициализации контрольного периода.
	 * @param e событие.
	 */
	void changePeriod(ControlPeriodEvent e);
}
