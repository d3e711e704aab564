package weldalin.ecosafe.air.methodics;

import weldalin.common.TaskController;

import javax.ejb.Remote;

/**
 * Интерфейс контролера методик вкладки "Выбросы в атмосферу".
 */
@Remote
public interface MethodicsController extends TaskController {

}
