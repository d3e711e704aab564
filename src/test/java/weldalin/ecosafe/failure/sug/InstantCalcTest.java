package weldalin.ecosafe.failure.sug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.qualifiers.GasParams;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * The instant release of a liquefied gas (СУГ), start of the cloud worked by hand: 1000 kg of
 * propane (ρ = 2.01 кг/м3, Tкип = −42 °C, Cp = 1600 Дж/(кг·К), L = 426 000 Дж/кг, НКПВ 38 г/м3),
 * air 20 °C, ρa = 1.204, Cpa = 1005, water 0.01.
 */
public class InstantCalcTest {

	/** Propane released at once, as the card of the gas takes it. */
	public static GasParams propane(double mass) {
		GasParams g = new GasParams();
		g.setName("Пропан");
		g.setGasDensity(2.01);
		// Kelvin: 231 K is −42 °C, so Ta − Tкип = 293 − 231 = 62.
		g.setBoilingTemperature(231);
		g.setThermalCapacity(1600);
		g.setWarmthFormation(426000);
		g.setNkpv(38);
		g.setVkpv(174);
		g.setInstantEject(true);
		g.setMass(mass);
		return g;
	}

	/**
	 * δ = 1 − exp(−Cp·(Ta − Tкип)/L) = 1 − exp(−1600·62/426000) = 0.2077; the air drawn in Ma =
	 * (1 − δ)·m·L/(Cpa·(Ta − Tкип) + w·2.25e6) = 0.7923·1000·426000/(62310 + 22500) = 3979.5 kg; the
	 * cloud ρ = (Ma + m)/(Ma/ρa + m/ρg) = 4979.5/3802.8 = 1.3094; a cylinder of h = R with πR³ =
	 * 3802.8 m3: R = 10.66 m; its concentration m·1e6/(πR²h) = 262 967 mg/m3, above the НКПВ, so the
	 * radius reaching the НКПВ is R.
	 */
	@Test
	void cloudAtTheStart() {
		InstantCalc c = new InstantCalc();
		// The default EnvParams give the air of the worked sums: 20 °C, ρa 1.204, Cpa 1005, water
		// 0.01.
		c.setEnvParams(new EnvParams());
		c.setGasParams(propane(1000));
		c.setSourceCoord(new Point2D.Double(0, 0));
		// Time 0: only the starting cloud is formed.
		c.calc(0);
		assertEquals(3979.5, c.getAirMass(), 0.1);
		assertEquals(1.3094, c.getCloudDensite(), 1e-4);
		assertEquals(10.66, c.getRadius(), 0.01);
		// The starting cloud is a cylinder with h = R.
		assertEquals(c.getRadius(), c.getHeight(), 1e-9);
		assertEquals(10.66, c.getMaxRadius(), 0.01);
		// The hand value 262 967 mg/m3 is checked within 100.
		assertEquals(262960, c.getConc(0, 0), 100);
		// the cloud drifts at 0.6 of the wind
		c.calcNext(10);
		// 6 m after 10 s at 0.6 of the wind means the default wind is 1 m/s.
		assertEquals(6, c.getX(), 1e-9);
	}

	/**
	 * 100 kg of methane (ρ = 0.668, Tкип = 112 K, Cp = 2200, L = 510 000): δ = 0.5420, Ma = 114.28
	 * kg, the cloud ρ = 214.28/244.62 = 0.876 is lighter than air, so it is passive from the start;
	 * R = ∛(244.62/π) = 4.270 m. At 10 s it has drifted 6 m; class A: σy² = (R/2.14)² +
	 * (0.5773·6^0.88)² = 3.982 + 7.805 = 11.786, σz² = 3.982 + (0.6148·6^0.83)² = 11.381; at the
	 * centre on the ground 2·m·1e6/((2π)^1.5·σy²·σz) = 2e8/(15.750·11.786·3.3736) = 319 367 mg/m3.
	 */
	@Test
	void lightCloudIsPassiveFromTheStart() {
		// Starts from the propane card and replaces the gas properties; NKPV 38 and the instant
		// release stay.
		GasParams g = propane(100);
		g.setName("Метан");
		g.setGasDensity(0.668);
		g.setBoilingTemperature(112);
		g.setThermalCapacity(2200);
		g.setWarmthFormation(510000);
		InstantCalc c = new InstantCalc();
		c.setEnvParams(new EnvParams());
		c.setGasParams(g);
		c.setSourceCoord(new Point2D.Double(0, 0));
		c.calc(0);
		assertEquals(4.270, c.getRadius(), 0.001);
		c.calcNext(10);
		// At x = 6 m, the drifted centre, on the ground; checked within 1 mg/m3 of the hand sum.
		assertEquals(319367, c.getConc(6, 0, 0), 1);
	}
}
