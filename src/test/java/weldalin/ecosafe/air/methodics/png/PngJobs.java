package weldalin.ecosafe.air.methodics.png;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

/**
 * Opens a greenhouse-gas job as the program does (MethodicsJobs: the task opened in the
 * program's shell with the test nature user chosen, a new calculation of that nature user, its
 * panel) and reads the stored calculation back.
 */
public final class PngJobs {

	public static final String DIRECT = MethodicsJobs.CONTEXT + "PNG.context/Direct.context/";
	public static final String INDIRECT = MethodicsJobs.CONTEXT + "PNG.context/Indirect.context/";

	private final MethodicsTaskView view;
	private final IMethodicsHeader header;
	private final MethodicsTaskPanel panel;

	private PngJobs(String jndi, int source) throws Exception {
		view = (MethodicsTaskView) MethodicsJobs.view(jndi);
		header = MethodicsJobs.newCalc(view, source);
		panel = MethodicsJobs.open(view, header);
	}

	/** A new calculation of the job registered as DIRECT + task (or a full jndi name). */
	public static PngJobs open(String task, int source) throws Exception {
		return new PngJobs(task.contains("/") ? task : DIRECT + task, source);
	}

	public MethodicsTaskView view() {
		return view;
	}

	public MethodicsTaskPanel panel() {
		return panel;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractPGMethodics> T methodics() {
		return (T) panel.getMethodics();
	}

	/** Recalculates as the panel does after a change, then saves as its save button does. */
	public void calcAndSave() {
		MethodicsJobs.calc(panel);
		if (!panel.save())
			throw new AssertionError("not saved");
	}

	/** Prints as the print button does and checks the report's rows (see MethodicsJobs.assertPrinted). */
	public void assertPrinted(String... rows) {
		MethodicsJobs.assertPrinted(panel, rows);
	}

	/** The stored calculation, read from the database and calculated as a new panel opens it. */
	@SuppressWarnings("unchecked")
	public <T extends AbstractPGMethodics> T reopen() throws Exception {
		return (T) MethodicsJobs.reopen(view, header).getMethodics();
	}

	/** The yearly emission of the gas with pollutant code {@code code} in the calculation's result list. */
	public static double emission(AbstractPGMethodics m, int code) {
		if (m.getPollutant(code) == null)
			throw new AssertionError("no pollutant " + code + " in " + m.getPollutants());
		return m.getPollutant(code).getEmissionY();
	}

	/** A row of a table of the job's panel. */
	public static DopInfo row(String name, double m, double ef, double f, double w) {
		DopInfo d = new DopInfo();
		d.setName(name);
		d.setM(m);
		d.setEF(ef);
		d.setF(f);
		d.setW(w);
		return d;
	}
}
