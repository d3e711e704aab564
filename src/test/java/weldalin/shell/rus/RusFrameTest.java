package weldalin.shell.rus;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.common.TaskParams;
import weldalin.common.dao.ConstDAO;
import weldalin.ecosafe.startup.Startup;
import weldalin.shell.AbstractGiasShellPanel;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The shell window, created behind the licence check with the program's LocalStartup. */
class RusFrameTest {

	@Test
	void shellWindowOpensWithItsPanel() throws Exception {
		Startup startup = TestDb.startup();
		// the database of this version, else the shell warns in a modal dialog
		ConstDAO constDao = new ConstDAO();
		if (constDao.getValue(0) == null)
			constDao.insert(0, "Версия", AbstractGiasShellPanel.VERSION);
		RusFrame[] frame = new RusFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new RusFrame(startup, null);
			frame[0].setVisible(true);
		});
		try {
			assertTrue(frame[0].getTitle().startsWith("Русь 8.9"), frame[0].getTitle());
			AbstractGiasShellPanel shell = assertInstanceOf(AbstractGiasShellPanel.class, frame[0].getTaskShell());
			TaskParams params = shell.getTaskParams();
			assertNotNull(params);
			assertNotNull(shell.getRegionController());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
			TestDb.restoreFolders();
		}
	}
}
