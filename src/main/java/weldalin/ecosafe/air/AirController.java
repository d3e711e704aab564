package weldalin.ecosafe.air;

import weldalin.common.TaskController;

import javax.ejb.Remote;

/**
 * Интерфейс контролера вкладки "Выбросы в атмосферу".
 */
@Remote
public interface AirController extends TaskController {}
