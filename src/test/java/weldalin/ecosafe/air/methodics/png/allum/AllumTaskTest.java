package weldalin.ecosafe.air.methodics.png.allum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.PngJobs;

import and.dbcomp.dao.DaoException;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/** The job "Производство первичного алюминия" (AllumTask). */
class AllumTaskTest {

	@Test
	void cokeCalcination() throws Exception {
		PngJobs job = PngJobs.open("AllumTask", 301);
		Allum a = job.methodics();
		a.setTechn(3); // прокалка кокса
		a.setVar(Allum.VAR_P_K, 100.0);
		a.setVar(Allum.VAR_U_K, 50.0);
		a.setVar(Allum.VAR_W_K_C, 90.0);
		job.calcSaveAndCheck(AllumTaskTest::check);
	}

	@Test
	void truncatedStoredCalculationIsNotLoadedAsAnEmptyOne() throws Exception {
		PngJobs job = PngJobs.open("AllumTask", 301);
		Allum a = job.methodics();
		a.setTechn(3);
		a.setVar(Allum.VAR_P_K, 100.0);
		job.calcAndSave();
		// the stored XML cut short, as a broken write leaves it
		Connection c = DAOFactory.getInstance().getConnection();
		// Keeps only the first 80 characters of the stored data of this calculation.
		try (PreparedStatement ps = c.prepareStatement("update LISTMETODICSDATA set DATA = substring(DATA from 1 for 80) where ID = ?")) {
			ps.setLong(1, a.getID());
			// Exactly one row has to change, or the test would pass without cutting anything.
			assertEquals(1, ps.executeUpdate());
			// Committed so that the later read finds the cut data.
			c.commit();
		}
		// an empty calculation returned as stored would overwrite the data at the next save
		assertThrows(DaoException.class, () -> job.<IMethodicsDAO>controller().findMethodics(a.getID()));
	}

	/** E = P_к·У_к/100·W_к,С/100·44/12 = 100·0.5·0.9·44/12; the CO2-equivalent of the calculation is the same */
	private static void check(Allum a) {
		assertEquals(165.0, emission(a, Allum.CODE_CO2), 1e-9);
		assertEquals(165.0, a.getEcoCO2().doubleValue(), 1e-9);
	}

	@Test
	void anodeEffects() throws Exception {
		PngJobs job = PngJobs.open("AllumTask", 301);
		Allum a = job.methodics(); // CWPB
		a.setVar(Allum.VAR_M_AL, 1000.0);
		a.setVar(Allum.VAR_AEF, 5.0);
		a.setVar(Allum.VAR_AED, 20.0);
		a.setVar(Allum.VAR_S_CF4, 0.143);
		a.setVar(Allum.VAR_F_C2F6_CF4, 0.121);
		// Only the baked-anode variables of the default technology are set.
		a.setVar(Allum.VAR_P_A, 0.5); // the baked anodes, as the panel's field of this technology takes them
		a.setVar(Allum.VAR_S_AM, 1.5);
		a.setVar(Allum.VAR_Z_AM, 0.5);
		job.calcAndSave();
		// E_CO2^оа = 0.5·(100 - 1.5 - 0.5)/100·44/12 = 1.797 т/т Al, 1797 т for 1000 т Al
		assertEquals(1797.0, a.getECO2D(), 0.5);
		// AEM = 5·20 = 100; E_CF4 = 100·0.143/1000 = 0.014 т/т Al, E_C2F6 = 0.014·0.121 = 0.002 (3 decimals);
		// E_ПФУ = (0.014·7390 + 0.002·12200)·1000 = 127860 т CO2-экв, counted as 14 т CF4 and 2 т C2F6
		assertEquals(127860.0 + a.getECO2D(), emission(a, -1), 1e-9);
		// 14 t comes from the 3-decimal factor 0.014; unrounded it would be 0.0143·1000 = 14.3.
		assertEquals(14.0, a.getECF4D(), 1e-9);
		assertEquals(127860.0 + a.getECO2D(), a.getEcoCO2().doubleValue(), 1e-9);
		job.assertPrinted("7|<html>Массовый выброс CF<sub>4</sub> от производства алюминия</html>|<html>E<sub>CF4</sub></html>|<html>т CF<sub>4</sub></html>|<html>0.014</html>|",
				"12|<html><b>Выбросы ПФУ</b></html>|<html>E<sup>пфу</sup><sub>CO2экв</sub></html>|<html>т CO<sub>2экв</sub></html>|<html>127860.000</html>|");
	}
}
