/*
 * Registers, under the registry's service-name section, Startup's class name as an alias resolving
 * to LocalStartup's class name.
 */
package weldalin.common.service;

import weldalin.common.Reestr;
import weldalin.ecosafe.local.startup.LocalStartup;
import weldalin.ecosafe.startup.Startup;

public class FillNameServices {
	public static void fill() {
		Reestr.getInstance().put(ServiceLocator.SERVICE_NAME, Startup.class.getName(),
				LocalStartup.class.getName());
		
	}
}
