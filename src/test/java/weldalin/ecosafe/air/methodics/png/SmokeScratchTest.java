package weldalin.ecosafe.air.methodics.png;

import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

import org.junit.jupiter.api.Test;

class SmokeScratchTest {
	static final String[] D = {"AllumTask","AmmiakTask","AviaTask","BiorecycleTOTask","BlackMetTask","CementTask","CeramicaTask","CombustionTask","FakelTask","FakelBurnTask","FerroTask","FtorTask","FugOutTask","GlassTask","IncinerationTask","IzvestTask","KoksTask","N2OTask","N2OStokTask","OilHimTask","OilRefTask","OtherUseTask","RailroadTask","RoadsTask","StoreTOTask","TransportTask","WasteWaterTask"};
	@Test
	void all() throws Exception {
		StringBuilder sb = new StringBuilder();
		int n = 100;
		for (String t : D) one(MethodicsJobs.CONTEXT + "PNG.context/Direct.context/" + t, n++, sb);
		one(MethodicsJobs.CONTEXT + "PNG.context/Indirect.context/ElectroTask", n++, sb);
		one(MethodicsJobs.CONTEXT + "PNG.context/Indirect.context/ThermalTask", n++, sb);
		System.out.println("SMOKE\n" + sb);
	}
	void one(String jndi, int n, StringBuilder sb) {
		try {
			MethodicsTaskView view = (MethodicsTaskView) MethodicsJobs.view(jndi);
			IMethodicsHeader header = MethodicsJobs.newCalc(view, n);
			MethodicsTaskPanel panel = MethodicsJobs.open(view, header);
			MethodicsJobs.calc(panel);
			panel.save();
			MethodicsTaskPanel p2 = MethodicsJobs.reopen(view, header);
			sb.append("OK   ").append(jndi).append(' ').append(view.getClass().getName()).append(' ').append(p2.getMethodics().getClass().getSimpleName()).append('\n');
		} catch (Throwable e) {
			java.io.StringWriter w = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(w));
			String[] l = w.toString().split("\n");
			sb.append("FAIL ").append(jndi).append('\n');
			for (int i = 0; i < Math.min(12, l.length); i++) sb.append("     ").append(l[i]).append('\n');
		}
	}
}
