/*
 * Declares an importer that is given a service name and a parameter table, and then reports both
 * back.
 */
package weldalin.common.exchange;

import java.util.Hashtable;

public interface ServiceImporter extends weldalin.common.exchange.Importer {

	void setProperties(String serviceName, Hashtable<Object,Object>_parameters);

	/**
	 * 
	 * @return имя сервиса
	 */
	String getServiceName();

	/**
	 * 
	 * @return параметры сервиса
	 */
	Hashtable<Object,Object> getProperties();

}
