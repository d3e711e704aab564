package weldalin.ecosafe.natureuser;

import javax.ejb.Local;

/**
 * Интерфейс для локального сессионного бина операций с перечнем природопользователей
 * 
 */
@Local
public interface NatureUserControllerLocal extends NatureUserController
{
}
