package weldalin.shell.rus;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.shell.AbstractGiasShellPanel;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The shell window, created behind the licence check with the program's LocalStartup. */
class RusFrameTest {

	@Test
	void shellWindowOpensWithItsPanel() throws Exception {
		AbstractGiasShellPanel shell = TestShell.shell();
		String title = ((Frame) SwingUtilities.getWindowAncestor(shell)).getTitle();
		assertTrue(title.startsWith("Русь 8.9"), title);
		assertNotNull(shell.getTaskParams());
		assertNotNull(shell.getRegionController());
	}
}
