/*
 * These tests check the registry as ServiceLocatorFactory.getLocator reads it. TestDb.startup must
 * resolve to LocalStartup, with the weldalin.security implementation as its security controller.
 * getTasks on the CommonInfo context must return exactly two controllers of two kinds, and
 * getBindingNames must list CommonInfo. Binding a second security controller must leave the first
 * in place, and an unknown service name must fail.
 */
package weldalin.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.common.IServiceLocator;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.local.startup.LocalStartup;
import weldalin.ecosafe.startup.Startup;
import weldalin.gias.request.CommonInfoTaskController;
import weldalin.gias.request.NatureUserListController;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The registry of the jar folder (META-INF/ejb-jar.xml + jboss.xml) as the program reads it. */
class ServiceLocatorTest {

	@Test
	void startupIsTheLocalStartupOfTheRegistry() throws Exception {
		Startup startup = TestDb.startup();
		assertInstanceOf(LocalStartup.class, startup);
		// The interface and its implementation share the simple name SecurityController, so the
		// implementation is written with its full package.
		assertInstanceOf(weldalin.security.SecurityController.class, startup.getSecurityController());
	}

	@Test
	void folderContextListsItsTaskControllers() throws Exception {
		IServiceLocator locator = ServiceLocatorFactory.getLocator();
		List<TaskController> tasks = locator.getTasks("weldalin.ecosafe", "CommonInfo.context");
		// The size check and the two anyMatch checks together mean each of the two expected kinds
		// appears once.
		assertEquals(2, tasks.size());
		assertTrue(tasks.stream().anyMatch(t -> t instanceof CommonInfoTaskController));
		assertTrue(tasks.stream().anyMatch(t -> t instanceof NatureUserListController));
		assertTrue(locator.getBindingNames("weldalin.ecosafe", null).contains("CommonInfo"));
	}

	@Test
	void securityControllerIsBoundOnce() throws Exception {
		IServiceLocator locator = ServiceLocatorFactory.getLocator();
		Object first = locator.getService(SecurityController.class.getName());
		// The same name is bound again with a new instance; the identity check (==) then shows
		// that getService still returns the first object.
		locator.bind(SecurityController.class.getName(), new weldalin.security.SecurityController());
		assertTrue(first == locator.getService(SecurityController.class.getName()));
	}

	@Test
	void unknownServiceIsRefused() throws Exception {
		IServiceLocator locator = ServiceLocatorFactory.getLocator();
		// An unknown name throws ServiceLocatorException rather than returning null.
		assertThrows(ServiceLocatorException.class, () -> locator.getService("weldalin.NoSuchService"));
	}
}
