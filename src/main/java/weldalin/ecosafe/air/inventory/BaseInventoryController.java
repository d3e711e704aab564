package weldalin.ecosafe.air.inventory;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Базовый контроллер инвентаризации <br>
 * Содержит базовые методы для работы с контроллерами инвентаризации
 * 
 * 
 */
public interface BaseInventoryController {
  /**
   * Persists the given inventory.
   */
  void update(Inventory inventory) throws DaoException;

  /**
   * Persists the inventory; src further selects what is written.
   */
  void update(Inventory inventory, int src) throws DaoException;


  /**
   * Removes the given inventory from storage.
   */
  void delete(Inventory inventory) throws DaoException;


	/**
	 * May fail when the service lookup fails.
	 */
	PollutantsController getPollutantsController() throws ServiceLocatorException;
  
  /**
   * Получить перечень доступных источников выбросов
   */
  List<String> getSourceNames();  

    /**
   * Получить перечень доступных видов пылегазоулавливающего оборудования 
   */
  List<String> getControlNames();  

  /**
   * Получить перечень доступного пылегазоулавливающего оборудования данного типа
   */
  List<String> getControlNames(String kind);  

  

}
