package weldalin.ecosafe.air.f2tp;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.f2tp.view.F2tpPanel;
import weldalin.ecosafe.air.f2tp.view.F2tpS1Model;
import weldalin.ecosafe.air.inventory.InventoryJobs;

import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * Opens a form 2-TP job in the program's shell (weldalin.TestShell: the task controller from the
 * registry, its view made and shown by the shell with a test nature user chosen) and enters test forms.
 */
public final class F2tpJobs {

	/**
	 * The path ends with "/", so a task name is appended to it directly.
	 */
	static final String FOLDER = "weldalin.ecosafe/Air.context/Year.context/F2tpFolder.context/";
	public static final String REGION = "45";
	public static final int YEAR = 2023;

	private F2tpJobs() {
	}

	public static F2tpController controller() throws Exception {
		// Startup runs on every call, so any test may begin with this lookup.
		TestDb.startup();
		return (F2tpController) TestShell.service(F2tpController.class.getName());
	}

	static TaskController task(String jndi) throws Exception {
		TestDb.startup();
		return (TaskController) TestShell.service(jndi);
	}

	/** The nature user code, inserted on first use. */
	static NatureUser natureUser(String code) throws Exception {
		return natureUser(code, null);
	}

	/** The nature user code, a subdivision of owner when owner is given, inserted on first use. */
	public static NatureUser natureUser(String code, String owner) throws Exception {
		return InventoryJobs.natureUser(code, "Предприятие " + code, owner);
	}

	/** The view of the task registered under jndi in the program's shell, the nature user nuCode chosen. */
	static TaskView view(String jndi, String nuCode) throws Exception {
		return view(jndi, nuCode, YEAR);
	}

	/** The view of the task registered under jndi for the year, the nature user nuCode chosen. */
	static TaskView view(String jndi, String nuCode, int year) throws Exception {
		// The nature user must exist before the shell can choose it.
		natureUser(nuCode);
		TestShell.choose(REGION, nuCode, null);
		TaskController controller = task(jndi);
		return TestShell.edt(() -> {
			// The year is set on the shell before the view is made, so the view opens on that
			// year's form.
			TestShell.shell().setYear(year);
			TaskView view = TestShell.shell().createView(controller);
			view.setTaskParams(new TaskParams(REGION, year, 0, nuCode));
			view.showView();
			return view;
		});
	}

	/** The item of the form screen's menus with that text. */
	public static JMenuItem item(F2tpPanel panel, String text) {
		return TestShell.all(panel.getJMenuBar(), JMenuItem.class).stream().filter(i -> text.equals(i.getText())).findFirst().get();
	}

	/**
	 * The form of the nature user typed on its screen (F2tpTask): rows 102, 104, 106 of section 1
	 * into column 3 (gross emission), saved through "Сервис" - "Сохранить".
	 */
	static void type(String nuCode, double r102, double r104, double r106) throws Exception {
		// Table row = form row − 101: 102 is row 1, 104 is row 3, 106 is row 5. Column 3 holds the
		// gross emission.
		type(nuCode, YEAR, new double[] { 1, 3, r102 }, new double[] { 3, 3, r104 }, new double[] { 5, 3, r106 });
	}

	/** The form of the nature user for the year typed on its screen: each cell {row, column, value} of section 1, saved. */
	static void type(String nuCode, int year, double[]... cells) throws Exception {
		TaskView view = view(FOLDER + "F2tpTask", nuCode, year);
		TestShell.edt(() -> {
			F2tpPanel panel = (F2tpPanel) view.getPanel();
			JTable s1 = TestShell.all(panel, JTable.class).stream().filter(t -> t.getModel() instanceof F2tpS1Model).findFirst().get();
			for (double[] cell : cells)
				s1.setValueAt(cell[2], (int) cell[0], (int) cell[1]);
			item(panel, "Сохранить").doClick();
			return null;
		});
	}

	/** A form of the nature user with rows 102, 104, 106 of section 1 and two pollutants of section 2, saved. */
	public static F2tpDetails enter(String nuCode, double k) throws Exception {
		natureUser(nuCode);
		F2tpController c = controller();
		F2tpDetails f = c.getForm2tp(YEAR, REGION, nuCode);
		// With k = 1, rows 102, 104 and 106 get 2, 1.5 and 3. The calculation then gives row 103 =
		// 4.5 and row 101 = 6.5 before update saves them.
		f.getR1Details(102).setC2(2.0 * k);
		f.getR1Details(104).setC2(1.5 * k);
		f.getR1Details(106).setC2(3.0 * k);
		f.calcSection1();
		// Section 2 is cleared first, so entering the same nature user again does not add the
		// pollutants twice.
		f.getR2List().clear();
		// Only column c2 scales with k; c4 stays 4.0 and 2.0 whatever k is.
		f.addRowSection2(new F2tpR2Details(301, "Азота диоксид", 3.0 * k, 4.0, 0.0));
		f.addRowSection2(new F2tpR2Details(330, "Сера диоксид", 1.5 * k, 2.0, 0.0));
		// Each form puts 4 into row 301 of section 3, so two forms add up to 8.
		f.getR3Details(301).setC1(4);
		c.update(f);
		return f;
	}
}
