package weldalin.ecosafe.hotbedgas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Rules the inventory's sources and reference books rest on. */
class HgSourceRulesTest {

	/** Coal mining: the methane factor stays in the process's range, 0 meaning its upper bound. */
	@Test
	void coalFactorIsKeptInRange() {
		Hg1B1Source s = new Hg1B1Source(Processes.COAL_UNDERGROUND); // 10..25 м3/т
		s.setQuantity(1000);
		// The factor was never set, so it reads as 0, which stands for the process's upper bound
		// of 25.
		assertEquals(25, s.getKf(), 0);
		s.setKf(5);
		// Values below the range become its lower bound, 10; values above it, as the next step
		// shows, become 25.
		assertEquals(10, s.getKf(), 0);
		s.setKf(40);
		assertEquals(25, s.getKf(), 0);
		s.setKf(12);
		assertEquals(8.04, s.getCH4(), 1e-9); // 1000 т · 12 м3/т · 0.67 кг/м3 / 1000
		assertEquals(201, s.getSum(), 1e-9); // · ПГП 25
	}

	/** Oil processes take oil as their fuel; the fuel of a gas process is chosen. */
	@Test
	void onlyGasProcessesChooseTheirFuel() {
		Hg1B2Source oil = new Hg1B2Source(Processes.OIL_REFINING);
		oil.setFuel(ShortFuel.gas);
		assertSame(ShortFuel.oil, oil.getFuel());
		Hg1B2Source gas = new Hg1B2Source(Processes.GAS_TRANSMISSION);
		assertNull(gas.getFuel());
		gas.setFuel(ShortFuel.assocGas);
		assertSame(ShortFuel.assocGas, gas.getFuel());
	}

	/** Halocarbons: the factor follows the gas's family and the total goes to that family only. */
	@Test
	void halocarbonFactorFollowsTheGas() {
		// Kind F with HFC and SF6 factors and no PFC factor, so a PFC gas gets factor 0 and a
		// total of 0.
		Production2 p = new Production2(1, Production2.SourceKind.F);
		p.setKfhfc(0.15);
		p.setKfsf6(0.02);
		Hg2ESource s = new Hg2ESource(p);
		s.setQuantity(2);
		s.setGas(Gas.HFC134A);
		assertEquals(0.15, s.getFactor(), 0);
		// 2 · 0.15 = 0.3 t of HFC, times GWP 1430 = 429.
		assertEquals(0.3 * 1430, s.getHFC(), 1e-9);
		assertEquals(0, s.getSF6(), 0);
		s.setGas(Gas.SF6);
		// 2 · 0.02 = 0.04 t of SF6, times GWP 22800 = 912.
		assertEquals(0.04 * 22800, s.getSF6(), 1e-9);
		assertEquals(0, s.getHFC(), 0);
		s.setGas(Gas.CF4); // no PFC factor in this process
		assertEquals(0, s.getSum(), 0);
	}

	/** Substitutes (2F) without an own factor: the factor follows the gas chosen last. */
	@Test
	void substituteFactorFollowsTheGasChosenLast() {
		Production2 p = new Production2(1, Production2.SourceKind.F);
		p.setKfhfc(0.15);
		p.setKfsf6(0.02);
		Hg2FSource s = new Hg2FSource(p);
		s.setQuantity(2);
		s.setGas(Gas.HFC134A);
		// The HFC choice is overwritten; the factor 0.02 must come from SF6, not stay at 0.15.
		s.setGas(Gas.SF6);
		assertEquals(0.02, s.getFactor(), 0);
		assertEquals(0.04 * 22800, s.getSF6(), 1e-9);
	}

	/** A loaded process equal to one of the book is that one; a changed one is a new process. */
	@Test
	void processesAreEqualByTheirProperties() {
		Production2 a = new Production2(1, Production2.SourceKind.A);
		a.setName("Клинкер");
		a.setKfco2(0.52);
		// The ids 1 and 7 differ, yet the two are equal with equal hash codes; the id plays no
		// part in equality.
		Production2 b = new Production2(7, Production2.SourceKind.A);
		b.setName("Клинкер");
		b.setKfco2(0.52);
		assertTrue(a.equals(b) && a.hashCode() == b.hashCode());
		b.setKind(Production2.SourceKind.B);
		assertTrue(!a.equals(b));
		StringBuffer xml = new StringBuffer();
		a.toXml(xml);
		// Kind A is written to the XML as 0.
		assertTrue(xml.toString().startsWith("<Production ") && xml.toString().contains("kind=\"0\""), xml.toString());
	}
}
