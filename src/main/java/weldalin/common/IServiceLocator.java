package weldalin.common;

import weldalin.ecosafe.natureuser.NatureUserDependence;

import java.util.List;

import javax.naming.NamingException;

/**
 * Интерфейс для получения объектов приложения.
 * 
 */
public interface IServiceLocator {
	/**
	 * Получение/создание сервиса
	 * @param serviceName
	 * @return
	 * @throws ServiceLocatorException если сервис не смог найти/создать сервис
	 */
	Object getService(String serviceName) throws ServiceLocatorException;
	/**
	 * Lists registered task controllers filtered by kind and ordered by sort.
	 */
	List<TaskController> getTasks(String kind, String sort);
	/**
	 * Регистрация сервиса
	 * @param bindName
	 * @param service
	 * @throws NamingException
	 */
	void bind(String bindName, Object service) throws NamingException;
	/**
	 * Names of the services bound for the given kind, ordered by sort.
	 */
	List<String> getBindingNames(String kind, String sort);

	List<NatureUserDependence> getNuDependences();
}
