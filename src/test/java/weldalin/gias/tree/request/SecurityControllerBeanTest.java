/*
 * Checks the licence and login sides of the security bean. With the application path pointed at an
 * empty temporary folder, no licence is found and every task is refused; a plain text licence file
 * there is listed but still refuses. With the test database started, a user stored with an MD5
 * password hash logs in only with the matching password.
 */
package weldalin.gias.tree.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.common.ItemTaskController;
import weldalin.common.SimpleTaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.WeldalinException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check: no key passes, so every licensed task is refused. */
class SecurityControllerBeanTest {

	@TempDir
	Path dir;

	@Test
	void withoutAKeyOrWithAKeyFileTheLicenceIsNotFoundAndNothingIsAllowed() throws Exception {
		String appPath = TaskParams.APP_PATH;
		// APP_PATH is a static field shared across tests, so it is swapped for the temporary
		// folder and restored in the finally block; otherwise later tests would look in a folder
		// JUnit deletes.
		TaskParams.APP_PATH = dir.toString();
		try {
			SecurityControllerBean sc = new SecurityControllerBean();
			assertTrue(sc.isNotFoundLic());
			assertEquals(0, sc.getExpireDay());
			assertNotNull(sc.getLicenseExceptData());
			ItemTaskController item = new ItemTaskController("Задача", "air.dll", 1, null, false, true);
			assertFalse(sc.allowed(item));
			assertFalse(sc.allowed(new SimpleTaskController("FolderTask", "Папка", null, false, false)));
			assertFalse(sc.allowed(null, new TaskParams()));
			assertThrows(UserException.class, () -> sc.activateKeys(null));

			// The file is read, giving one entry in the licence list, yet isNotFoundLic stays
			// true, so such a file alone allows nothing.
			Files.writeString(dir.resolve("rus.lic"), "applications=all\nexpire=99999999999999\n");
			SecurityControllerBean withFile = new SecurityControllerBean();
			assertEquals(1, withFile.getLicListInfo().size());
			assertTrue(withFile.isNotFoundLic());
			assertFalse(withFile.allowed(item));
		} finally {
			TaskParams.APP_PATH = appPath;
		}
	}

	@Test
	void usersLogInWithTheirPassword() throws Exception {
		TestDb.startup();
		SecurityControllerBean sc = new SecurityControllerBean();
		// The suffix nanoTime % 100000 keeps the name apart from users left by earlier runs.
		String name = "Тест" + System.nanoTime() % 100000;
		// The stored password is the MD5 text, while login takes the plain one: "wrong" throws and
		// "secret" passes.
		sc.addUser(new User(name, and.util.Utilities.printMD5("secret")));
		assertTrue(sc.isAuthorizationNeed());
		assertThrows(WeldalinException.class, () -> sc.login(name, "wrong"));
		sc.login(name, "secret");
		assertEquals(name, sc.getPrincipal().getName());
		assertFalse(sc.isAdmin());
		sc.removeUser(sc.getPrincipal());
	}
}
