package weldalin.common;

import weldalin.common.service.ServiceLocator;

/**
 * Точка получения единственного локатора сервисов приложения.
 */
public class ServiceLocatorFactory {

	/**
	 * Created on the first getLocator call under the class lock; the same instance is returned
	 * afterwards.
	 */
	private static IServiceLocator locator;

	private ServiceLocatorFactory() {
	}

	/**
	 * The locator is created on first use (reading the registry of the jars beside the program)
	 * and shared afterwards.
	 */
	public static synchronized IServiceLocator getLocator() throws ServiceLocatorException {
		// If the constructor throws, locator stays null, and the next call tries again.
		if (locator == null) {
			locator = new ServiceLocator();
		}
		return locator;
	}
}
