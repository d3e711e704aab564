package weldalin.ecosafe.air.methodics.png;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import java.awt.Component;

import javax.swing.JFrame;

/** Opens a greenhouse-gas job as the program does (MethodicsJobs) and reads its results. */
public final class PngJobs extends MethodicsJobs {

	public static final String DIRECT = CONTEXT + "PNG.context/Direct.context/";
	public static final String INDIRECT = CONTEXT + "PNG.context/Indirect.context/";

	private PngJobs(String jndi, int source) throws Exception {
		super(jndi, source);
	}

	/** A new calculation of the job registered as DIRECT + task (or a full jndi name). */
	public static PngJobs open(String task, int source) throws Exception {
		return new PngJobs(task.contains("/") ? task : DIRECT + task, source);
	}

	/** The yearly emission of the gas with pollutant code {@code code} in the calculation's result list. */
	public static double emission(AbstractPGMethodics m, int code) {
		if (m.getPollutant(code) == null)
			throw new AssertionError("no pollutant " + code + " in " + m.getPollutants());
		return m.getPollutant(code).getEmissionY();
	}

	/** The job's panel shown, and laid out, in a window as in the program's. */
	public JFrame window() throws Exception {
		return window(panel());
	}

	/** A calculation's panel shown, and laid out, in a window as in the program's. */
	public static JFrame window(Component panel) throws Exception {
		return TestShell.edt(() -> {
			JFrame w = new JFrame();
			w.add(panel);
			w.setSize(1100, 800);
			w.setVisible(true);
			return w;
		});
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
