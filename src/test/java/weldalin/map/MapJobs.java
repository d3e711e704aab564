package weldalin.map;

import weldalin.TestDb;
import weldalin.common.AbstractTaskView;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens the map part's jobs as the shell does: the task controller from the registry, its view
 * (weldalin.tasks.*) with a test shell for the nature user MAPTEST of region 45 (Курганская обл.,
 * whose meteo defaults defmeteo.sql holds), its panel in a frame on the screen.
 */
public final class MapJobs {

	public static final String NU = "MAPTEST";
	public static final String REGION = "45";
	public static final int YEAR = 2023;

	/** Errors the views showed through the shell. */
	public static final List<Object> errors = new ArrayList<Object>();

	private MapJobs() {
	}

	/** The nature user NU of REGION, stored on first use. */
	public static NatureUser natureUser() throws Exception {
		return natureUser(NU);
	}

	/** The nature user code of REGION, stored on first use. */
	public static synchronized NatureUser natureUser(String code) throws Exception {
		TestDb.startup();
		NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		NatureUser nu = nuc.findNatureUser(code);
		if (nu == null) {
			BaseNatureUser b = new BaseNatureUser(code);
			b.setName("Завод Картест");
			b.setRegionCode(REGION);
			b.setRegionCodes(Arrays.asList(REGION));
			nuc.insert(b);
			nu = nuc.findNatureUser(code);
		}
		return nu;
	}

	/**
	 * The yearly inventory of NU entered as on the inventory card, once: a hot stack (1), a cold
	 * vent (2), both with NO2 (301), and a coal yard (3) with CO.
	 */
	public static synchronized void inventory() throws Exception {
		natureUser();
		InventoryController ic = (InventoryController) ServiceLocatorFactory.getLocator()
				.getService(InventoryController.class.getName());
		Inventory inv = ic.getInventory(YEAR, -1, NU, REGION);
		if (inv.getSources().size() > 0)
			return;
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
		s1.setPollutants(Arrays.asList(new PollutantESDetails(301, "Азота диоксид", 20.0, 500.0)));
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
		ic.update(inv);
	}

	/** A shell of the nature user code for the year and period: errors go to {@link #errors}. */
	public static TaskShell shell(String code, int year, int period) throws Exception {
		final NatureUser nu = natureUser(code);
		final TaskParams params = new TaskParams(REGION, year, period, code);
		final Map<String, Object> props = new HashMap<String, Object>();
		final JFrame[] frame = new JFrame[1];
		return (TaskShell) Proxy.newProxyInstance(MapJobs.class.getClassLoader(), new Class<?>[] { TaskShell.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getProperty":
						Object v = props.get(args[0]);
						return args.length == 1 ? v : (v != null ? v : args[1]);
					case "setProperty":
						props.put((String) args[0], args[1]);
						return null;
					case "getTaskParams":
						return params;
					case "getYear":
						return params.getYear();
					case "getPeriod":
						return params.getPeriod();
					case "getNatureUser":
					case "getNatureUserExt":
						return nu;
					case "getUser":
						return "SYSDBA";
					case "getRegionController":
						return ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
					case "getNatureUserController":
						return ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
					case "getRegionsList":
						return ((RegionController) ServiceLocatorFactory.getLocator().getService(RegionController.class.getName()))
								.createRegionList(new String[] { REGION }, false);
					case "showError":
						Object e = args[args.length - 1];
						if (e instanceof Throwable)
							((Throwable) e).printStackTrace();
						else
							System.err.println(e);
						errors.add(e);
						return null;
					case "getWindow":
						return frame[0];
					case "addView":
						return args[0];
					case "createView":
						TaskView created = AbstractTaskView.getTaskView((TaskController) args[0]);
						created.setTaskShell((TaskShell) proxy);
						return created;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "MapTestShell";
					default:
						Class<?> type = method.getReturnType();
						if (type == boolean.class)
							return false;
						if (type == int.class)
							return 0;
						if (type == long.class)
							return 0L;
						if (type == float.class)
							return 0f;
						if (type == double.class)
							return 0.0;
						return null;
					}
				});
	}

	/** The view of the task registered under jndi, with a shell of NU for the year and period. */
	public static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, NU, year, period);
	}

	/** The view of the task registered under jndi, with a shell of the nature user code. */
	public static TaskView view(String jndi, String code, int year, int period) throws Exception {
		TaskShell sh = shell(code, year, period);
		TaskController task = (TaskController) ServiceLocatorFactory.getLocator().getService(jndi);
		TaskView view = AbstractTaskView.getTaskView(task);
		view.setTaskShell(sh);
		return view;
	}

	/** The view's panel shown in a frame (the map layers load once on the screen). */
	public static Object show(TaskView view) throws Exception {
		Object[] panel = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = view.getPanel();
			JFrame f = new JFrame(view.getTitle());
			f.getContentPane().add((Component) panel[0]);
			f.setSize(1300, 900);
			f.setVisible(true);
		});
		settle();
		return panel[0];
	}

	/** Closes the frame of a shown panel. */
	public static void close(Object panel) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Window w = SwingUtilities.getWindowAncestor((Component) panel);
			if (w != null)
				w.dispose();
		});
	}

	/** Lets the layers' workers and the screen catch up. */
	public static void settle() throws Exception {
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Runs r on the event thread. */
	public static void edt(ThrowingRunnable r) throws Exception {
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null)
			throw ex[0];
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** The first component of the type under c whose text (button, tab) is text, or any when null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())))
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
