package weldalin.ecosafe.air;

import weldalin.common.TaskController;

import javax.ejb.Remote;

/**
 * Интерфейс контролера центрального отчета вкладки "Выбросы в атмосферу".
 */
@Remote
public interface AirReport extends TaskController {
}
