package weldalin.ecosafe.air.methodics.png.wastewater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job "Очистка и сброс сточных вод" (WasteWaterTask). */
class WasteWaterTaskTest {

	@Test
	void domesticWaters() throws Exception {
		PngJobs job = PngJobs.open("WasteWaterTask", 328);
		WasteWaterO w = job.methodics();
		w.addWater(); // BOD 60 г/чел·сут, I 1
		DopInfo water = w.getWatersList().get(0);
		List<DopInfo> groups = w.getGroupList(water);
		groups.get(0).setP(1000); // сельское население
		groups.get(1).setP(3000); // городское
		DopInfo system = new DopInfo();
		system.setIndex(1);
		system.setK(0.6); // B0
		system.setF(0.5); // MCF
		system.setT1(1);
		system.setT2(0.5);
		water.getChilds().add(system);
		job.calcSaveAndCheck(WasteWaterTaskTest::check, "1|<html>Общая масса органических веществ в сточных водах</html>|<html>TOW</html>|<html>кг БПК/год</html>|<html>87600.0000</html>|",
				"2|<html>Суммарный выброс СН<sub>4</sub></html>|<html>Выбросы CH<sub>4</sub></html>|<html>кг CH<sub>4</sub>/год</html>|<html>16425.0000</html>|");
	}

	/**
	 * TOW = P·BOD·0.001·365·I = 4000·60·0.365 = 87600 кг; EF = B0·MCF = 0.3;
	 * CH4 = [sum(U_i·T_ij·EF_j)]·(TOW - S) - R = (0.25·1 + 0.75·0.5)·0.3·87600 = 16425 кг = 16.425 т
	 */
	private static void check(WasteWaterO w) {
		assertEquals(16425.0, w.getECH4D(), 1e-9);
		assertEquals(16.425, emission(w, WasteWaterO.CODE_CH4), 1e-9);
	}

	/** A clean system's S and R typed in its table leave its B0 and MCF: CH4 = U·T·B0·MCF·(TOW - S) - R = 1·1·0.6·0.5·(200 - 50) - 10. */
	@Test
	void cleanSystemSludgeAndRecovery() throws Exception {
		PngJobs job = PngJobs.open("WasteWaterTask", 328);
		WasteWaterO w = job.methodics();
		w.addWater();
		DopInfo water = w.getWatersList().get(0);
		water.setInd2(1); // масса по системам
		w.getGroupList(water).get(0).setP(1000);
		DopInfo system = new DopInfo();
		system.setIndex(1);
		system.setV(1000); // TOW = V·C = 1000·0.2
		system.setW(0.2);
		system.setT1(1);
		water.getChilds().add(system);
		JFrame window = job.window();
		TestShell.edt(() -> {
			table(job, "WatersTableModel").setRowSelectionInterval(0, 0);
			return null;
		});
		TestShell.edt(() -> {
			table(job, "CleanTableModel").setRowSelectionInterval(0, 0);
			return null;
		});
		PngJobs.type(job.panel(), "Максимальная способность", "0.6");
		PngJobs.type(job.panel(), "Поправочный коэффициент", "0.5");
		TestShell.edt(() -> {
			table(job, "CleanTableModel").setValueAt(50.0, 0, 3); // S, as its cell editor sets it
			table(job, "CleanTableModel").setValueAt(10.0, 0, 4); // R
			return null;
		});
		window.dispose();
		job.calcSaveAndCheck((WasteWaterO calculated) -> assertEquals(35.0, calculated.getECH4D(), 1e-9));
	}

	private static JTable table(PngJobs job, String model) {
		return TestShell.all(job.panel(), JTable.class).stream().filter(x -> x.getModel().getClass().getSimpleName().equals(model)).findFirst().get();
	}
}
