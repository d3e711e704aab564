package weldalin.firesafety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.reserv.ReservFireCalc;
import weldalin.firesafety.reserv.Reservoir;

import java.util.function.Function;

import javax.swing.JFrame;

/**
 * Opens a fire-safety job in the program's own shell (TestShell): the test nature user chosen,
 * the task's view opened as the task tree does; the calculation controller is the view's.
 */
public final class FireJobs {

	/**
	 * JNDI prefixes of the fire folder; GOST is a subfolder of FIRE.
	 */
	public static final String FIRE = "weldalin.ecosafe/Fire.context/";
	public static final String GOST = FIRE + "Gost047.context/";
	public static final String NU_CODE = "9900000013";
	private static final String REGION = "77";

	/**
	 * Set by shell(); null until shell() has run once.
	 */
	private static NatureUser natureUser;

	private FireJobs() {
	}

	/** The shell with the test nature user chosen in it (stored under its region on first use). */
	public static TaskShell shell() throws Exception {
		// Chosen again on every call, so each job starts with the test user selected.
		natureUser = TestShell.choose(REGION, NU_CODE, "Пожарная Тестовая");
		return TestShell.shell();
	}

	/** The test nature user, as shell() chose it. */
	public static NatureUser natureUser() {
		return natureUser;
	}

	/** The view of the task registered under folder + task, opened in the shell; its class is weldalin.tasks.task. */
	public static TaskView view(String folder, String task) throws Exception {
		shell();
		TaskView view = TestShell.open(folder + task);
		// The task's name must also be its view's simple class name.
		assertEquals("weldalin.tasks." + task, view.getClass().getName());
		return view;
	}

	/** A new calculation of the view's controller, stored under the test nature user. */
	@SuppressWarnings("unchecked")
	public static <T extends CalcHead> T newCalc(TaskView view) throws Exception {
		// Unchecked cast: a wrong calculation type fails only at the caller.
		return (T) ((CalcController) view.getController()).createNewCalc(NU_CODE);
	}

	/** Saves the calculation and reads it back from the database. */
	@SuppressWarnings("unchecked")
	public static <T extends CalcHead> T saveAndFind(TaskView view, CalcHead calc) throws Exception {
		CalcController c = (CalcController) view.getController();
		c.update(calc, NU_CODE);
		// Read back by id, so the result holds what the database kept, not the object passed in.
		return (T) c.find(NU_CODE, calc.getId());
	}

	/**
	 * Prints the report of the panel that panelOf makes for the shell, in a frame as in the task's
	 * tab (the report opens beside it, not as a modal dialog); returns TestShell.printed().
	 */
	public static String print(Function<TaskShell, CalcPanel> panelOf) throws Exception {
		// shell() runs first, so natureUser is set before the panel gets it.
		TaskShell shell = shell();
		TestShell.edt(() -> {
			CalcPanel panel = panelOf.apply(shell);
			panel.setNatureUser(natureUser);
			// The frame gives the panel a window; it is never shown and is disposed after
			// printing.
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel);
			panel.printReport();
			frame.dispose();
			return null;
		});
		return TestShell.printed();
	}

	/** Asserts that a row of the printed report reads title, then value. */
	public static void assertRow(String printed, String title, String value) {
		// Matched from the start of a line and up to the closing "|", so a value that is only a
		// prefix of another does not pass.
		assertTrue(printed.contains("\n" + title + "|" + value + "|"), printed);
	}

	/** Wood from the list of solid materials: L0 = -1.15 kg/kg gives 1.15 * 100 / 23.15 / 1.204 = 4.13 m3/kg of air. */
	public static FireMaterial wood(FireMaterialController materials) throws Exception {
		FireMaterial wood = materials.getList(false).stream().filter(fm -> fm.getName().startsWith("Древесина"))
				.findFirst().orElseThrow();
		// Unrounded the conversion gives 4.126; the 1e-9 tolerance demands the list's value
		// rounded to 4.13.
		assertEquals(4.13, wood.getAirAmount0(), 1e-9);
		assertEquals(13.8, wood.getQn(), 1e-9);
		return wood;
	}

	/** An opening of 4 m2, 2 m high. */
	public static Slot opening() {
		Slot s = new Slot();
		s.setName("Окно");
		s.setArea(4);
		s.setHeight(2);
		return s;
	}

	/** A burning tank РВС-5000 of 20 m and a neighbouring tank РВС-700 of 10 m, foam generators of 10 л/с. */
	public static void tanks(ReservFireCalc c) {
		Reservoir fire = new Reservoir();
		fire.setMark("РВС-5000");
		fire.setDiam(20);
		fire.setHeight(12);
		c.getFireReservs().add(fire);
		Reservoir near = new Reservoir();
		near.setMark("РВС-700");
		near.setDiam(10);
		near.setHeight(9);
		c.getNeighboringReservs().add(near);
		c.setDevicePower(10);
	}
}
