package weldalin.map;

import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.shell.AbstractGiasShellPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Opens the map part's jobs in the program's own shell (weldalin.TestShell): region 45 (Курганская
 * обл., whose meteo defaults defmeteo.sql holds) and the nature user MAPTEST chosen in it, the year
 * and period set, the task opened from its controller as the task tree does.
 */
public final class MapJobs {

	/**
	 * The nature user every no-argument helper here works with; the other codes are passed in by
	 * the tests.
	 */
	public static final String NU = "MAPTEST";
	public static final String REGION = "45";
	public static final int YEAR = 2023;

	private MapJobs() {
	}

	/** The nature user NU of REGION, stored on first use. */
	public static NatureUser natureUser() throws Exception {
		return natureUser(NU);
	}

	/** The nature user code of REGION (stored on first use), chosen with its region in the shell. */
	public static synchronized NatureUser natureUser(String code) throws Exception {
		return TestShell.choose(REGION, code, "Завод Картест");
	}

	/**
	 * The yearly inventory of NU entered as on the inventory card, once: a hot stack (1), a cold
	 * vent (2), both with NO2 (301), and a coal yard (3) with CO.
	 */
	public static synchronized void inventory() throws Exception {
		// Period -1 is the yearly inventory; the consumer runs only while the stored inventory has
		// no sources.
		inventory(NU, YEAR, -1, inv -> {
			stack(inv, new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0));
			EmissionSource s2 = inv.addSource();
			s2.setNumber(2);
			s2.setName("Вентиляция цеха");
			s2.setKind(EmissionSource.Kind.точечный);
			s2.setHeight(15f);
			s2.setDiameter(0.5f);
			s2.setAmount(1.0f);
			s2.setRate(5.093f);
			s2.setTemperature(20f);
			s2.setHours(4000);
			s2.setX1(1200);
			s2.setY1(900);
			s2.setPollutants(Arrays.asList(new PollutantESDetails(301, "Азота диоксид", 1.0, 14.4)));
			EmissionSource s3 = inv.addSource();
			s3.setNumber(3);
			s3.setName("Склад угля");
			s3.setKind(EmissionSource.Kind.неорганизов);
			s3.setHeight(5f);
			s3.setHours(2000);
			s3.setX1(800);
			s3.setY1(1200);
			s3.setX2(850);
			s3.setY2(1250);
			s3.setAreaWidth(20f);
			s3.setPollutants(Arrays.asList(new PollutantESDetails(337, "Углерода оксид", 2.0, 7.25)));
		});
	}

	/** The hot stack (1) at 1000, 1000: H = 30 m, D = 1.2 m, 5.5 m3/s at 120 °C, with the pollutants, added to inv. */
	public static void stack(Inventory inv, PollutantESDetails... pollutants) {
		EmissionSource s1 = inv.addSource();
		s1.setNumber(1);
		s1.setName("Труба котельной");
		s1.setKind(EmissionSource.Kind.точечный);
		s1.setHeight(30f);
		s1.setDiameter(1.2f);
		s1.setAmount(5.5f);
		s1.setRate(4.863f);
		s1.setTemperature(120f);
		s1.setHours(8760);
		s1.setX1(1000);
		s1.setY1(1000);
		s1.setPollutants(Arrays.asList(pollutants));
	}

	/** The inventory of the nature user code (chosen) for the year and period: where it has no sources, they are entered and stored. */
	public static void inventory(String code, int year, int period, Consumer<Inventory> sources) throws Exception {
		// The nature user is chosen in the shell before the controller is asked for its inventory.
		natureUser(code);
		InventoryController ic = (InventoryController) TestShell.service(InventoryController.class.getName());
		Inventory inv = ic.getInventory(year, period, code, REGION);
		// Sources are entered only into an empty inventory, so a repeated call never adds them
		// twice. An inventory already holding sources is left as it is, even if they differ from
		// what the consumer would enter.
		if (inv.getSources().isEmpty()) {
			sources.accept(inv);
			ic.update(inv);
		}
	}

	/** The program's shell with the nature user code chosen and the year and period set in its period panel. */
	public static TaskShell shell(String code, int year, int period) throws Exception {
		natureUser(code);
		AbstractGiasShellPanel shell = TestShell.shell();
		// The shell is shared, so every call sets the year and the period again, on the event
		// thread.
		TestShell.edt(() -> {
			shell.setYear(year);
			shell.setPeriod(period);
			return null;
		});
		return shell;
	}

	/** The view of the task registered under jndi, opened in the shell of NU for the year and period. */
	public static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, NU, year, period);
	}

	/** The view of the task registered under jndi, opened as the task tree does in the shell of the nature user code. */
	public static TaskView view(String jndi, String code, int year, int period) throws Exception {
		shell(code, year, period);
		return TestShell.open(jndi);
	}

	/** The panel of an opened view, once the map layers have loaded on the screen. */
	public static Object show(TaskView view) throws Exception {
		settle();
		// The panel is read on the event thread only after settle.
		return TestShell.edt(view::getPanel);
	}

	/** Closes the view of a shown panel in the shell. */
	public static void close(Object panel) throws Exception {
		AbstractGiasShellPanel shell = TestShell.shell();
		TestShell.edt(() -> {
			// The panel must be a TaskPanel; anything else fails the cast.
			shell.removeView(((TaskPanel) panel).getTaskView());
			return null;
		});
	}

	/** Lets the layers' workers and the screen catch up. */
	public static void settle() throws Exception {
		Thread.sleep(500);
		TestShell.settle();
	}

	/** Runs r on the event thread. */
	public static void edt(ThrowingRunnable r) throws Exception {
		TestShell.edt(() -> {
			r.run();
			return null;
		});
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** The first component of the type under c whose text (button) or tool tip is text, or any when null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		// This is a depth-first search in component order. A matching container is returned before
		// anything under it. With text null, the first component of the type wins. Otherwise the
		// text may match a button's text or any component's tool tip.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
					|| k instanceof JComponent && text.equals(((JComponent) k).getToolTipText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
