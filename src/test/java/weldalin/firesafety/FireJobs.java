package weldalin.firesafety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportEditor;

/**
 * Opens a fire-safety job in the program's own shell (TestShell): the test nature user chosen,
 * the task's view opened as the task tree does; the calculation controller is the view's.
 */
public final class FireJobs {

	public static final String FIRE = "weldalin.ecosafe/Fire.context/";
	public static final String GOST = FIRE + "Gost047.context/";
	public static final String NU_CODE = "9900000013";
	private static final String REGION = "77";

	private static NatureUser natureUser;

	private FireJobs() {
	}

	/** The shell with the test nature user chosen (on the event thread: as view() chose it). */
	public static synchronized TaskShell shell() throws Exception {
		natureUser();
		if (!SwingUtilities.isEventDispatchThread())
			TestShell.choose(REGION, NU_CODE, natureUser.getName());
		return TestShell.shell();
	}

	public static synchronized NatureUser natureUser() throws Exception {
		if (natureUser == null) {
			TestShell.shell();
			NatureUserController nuc = (NatureUserController) TestShell.service(NatureUserController.class.getName());
			natureUser = nuc.findNatureUser(NU_CODE);
			if (natureUser == null) {
				BaseNatureUser nu = new BaseNatureUser(NU_CODE);
				nu.setName("Пожарная Тестовая");
				nu.getRegionCodes().add(REGION);
				nuc.insert(nu);
				natureUser = nuc.findNatureUser(NU_CODE);
			}
		}
		return natureUser;
	}

	/** The view of the task registered under jndi, opened in the shell; its class is weldalin.tasks.task. */
	public static TaskView view(String jndi, String task) throws Exception {
		shell();
		TaskView view = TestShell.open(jndi);
		assertNotNull(view, jndi);
		assertEquals("weldalin.tasks." + task, view.getClass().getName());
		return view;
	}

	/** A new calculation of the view's controller, stored under the test nature user. */
	@SuppressWarnings("unchecked")
	public static <T extends CalcHead> T newCalc(TaskView view) throws Exception {
		return (T) ((CalcController) view.getController()).createNewCalc(NU_CODE);
	}

	/** Saves the calculation and reads it back from the database. */
	@SuppressWarnings("unchecked")
	public static <T extends CalcHead> T saveAndFind(TaskView view, CalcHead calc) throws Exception {
		CalcController c = (CalcController) view.getController();
		c.update(calc, NU_CODE);
		return (T) c.find(NU_CODE, calc.getId());
	}

	/** Prints the panel's report and returns its first sheet. */
	public static JReportModel print(CalcPanel panel) throws Exception {
		panel.setNatureUser(natureUser());
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// in a frame, as in the task's tab: the report opens beside it, not as a modal dialog
				frame.getContentPane().add(panel);
				panel.printReport();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		frame.dispose();
		return report();
	}

	/** The first sheet of the report window that the print opened; the window is closed. */
	public static JReportModel report() {
		JReportModel sheet = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof ReportEditor && f.isVisible()) {
				sheet = ((ReportEditor) f).getReportBook().getReportModel(0);
				f.dispose();
			}
		assertNotNull(sheet, "the report is shown");
		return sheet;
	}

	/** The text in column 1 of the first row whose first cell reads title. */
	public static String value(JReportModel sheet, String title) {
		for (int r = 0; r < sheet.getRowCount(); r++)
			if (title.equals(sheet.getReportCell(r, 0).getText()))
				return sheet.getReportCell(r, 1).getText();
		throw new AssertionError("no row " + title);
	}

	/** Builds a Swing component on the event thread. */
	public static <T> T edt(java.util.concurrent.Callable<T> c) throws Exception {
		return TestShell.edt(c);
	}
}
