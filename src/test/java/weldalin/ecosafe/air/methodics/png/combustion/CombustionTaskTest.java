package weldalin.ecosafe.air.methodics.png.combustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.AggregationState;

import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The job "Стационарное сжигание топлива" (CombustionTask). */
class CombustionTaskTest {

	@Test
	void liquidFuelByCarbonContent() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 308);
		Combustion c = job.methodics();
		c.setCalcMode(Combustion.CM_MANUAL);
		c.getFuel().setAggregationState(AggregationState.getState(2));
		c.getFuel().setFc(100);
		c.getFuel().setWC(0.75);
		job.calcSaveAndCheck(CombustionTaskTest::check);
	}

	/**
	 * E = FC·EF·OF, EF = W_C·3.664, OF = 1 (жидкое топливо): 100·0.75·3.664; the calculation's
	 * CO2-equivalent, which the greenhouse-gas shell sums (PNGCalc.getECO2), is the same.
	 */
	private static void check(Combustion c) {
		assertEquals(274.8, emission(c, Combustion.CODE_CO2), 1e-9);
		assertEquals(274.8, c.getEcoCO2().doubleValue(), 1e-9);
	}

	@Test
	void solidFuelTurnedGaseous() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 308);
		Combustion c = job.methodics();
		c.getFuel().setAggregationState(AggregationState.getState(AggregationState.SOLID));
		c.getFuel().setCalcEFCO2Mode(2); // "прочие виды топлива"
		// "Фактические данные", then the gaseous state, whose two ways of EF leave no item 2
		box(job, "Фактические данные").setSelectedItem("Фактические данные");
		box(job, AggregationState.getState(AggregationState.GAS)).setSelectedItem(AggregationState.getState(AggregationState.GAS));
		assertEquals(AggregationState.GAS, c.getFuel().getTypeCode());
	}

	/** OF typed by hand for a solid fuel (mode 4) is kept: the mode's choice failed on no OF, the stored one on reading. */
	@Test
	void solidFuelWithOxidationTypedByHand() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 308);
		Combustion c = job.methodics();
		c.setCalcMode(Combustion.CM_MANUAL);
		c.getFuel().setAggregationState(AggregationState.getState(AggregationState.SOLID));
		c.getFuel().setCalcEFCO2Mode(2); // "прочие виды топлива"
		c.getFuel().setFc(100);
		c.getFuel().setWC(0.75);
		box(job, "Фактические данные").setSelectedItem("Фактические данные");
		TestShell.edt(() -> {
			box(job, "на основании среднегодовых данных о величине недожога").setSelectedIndex(3);
			return null;
		});
		PngJobs.type(job.panel(), "Коэффициент окисления топлива", "0.9");
		// E = FC·EF·OF = 100·(0.75·3.664)·0.9
		job.calcSaveAndCheck((Combustion calculated) -> assertEquals(247.32, emission(calculated, Combustion.CODE_CO2), 1e-9));
	}

	private static JComboBox<?> box(PngJobs job, Object item) {
		for (JComboBox<?> box : TestShell.all(job.panel(), JComboBox.class))
			for (int i = 0; i < box.getItemCount(); i++)
				if (item.equals(box.getItemAt(i)))
					return box;
		throw new AssertionError("no box with " + item);
	}

	@Test
	void gasFuelByComponents() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 308);
		Combustion c = job.methodics();
		c.setCalcMode(Combustion.CM_MANUAL);
		c.getFuel().setAggregationState(AggregationState.getState(3));
		c.getFuel().setCalcEFCO2Mode(Fuel.GAS_CONTENT_MASSA); // "по массовым долям компонентов"
		c.getFuel().getFuelCompList().add(new FuelComp("Метан", 16.043, 0, 1.0, 1, 4));
		c.getFuel().setFc(100);
		job.calcAndSave();
		// EF = sum(W_i·n_C,i·44.011/M_i) = 1·1·44.011/16.043 = 2.7433; E = FC·EF·OF = 100·2.7433·1
		assertEquals(274.33, emission(c, Combustion.CODE_CO2), 0.01);
	}

	@Test
	void fuelOfTheBook() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 308);
		Combustion c = job.methodics();
		c.setCalcMode(Combustion.CM_TABLE); // "Табличные данные"
		FuelKind oil = null;
		for (FuelKind kind : job.<CombustionController>controller().getFuelKindController().list(AggregationState.LIQUID))
			oil = kind; // образец: мазут, k = 1.379 т у.т./т, EF = 2.268 т CO2/т у.т.
		c.getFuel().setKind(oil);
		c.getFuel().setTypeRecalc(1); // в тонны условного топлива
		c.getFuel().setFc1(100);
		job.calcAndSave();
		// FC = FC'·k = 100·1.379 = 137.9 т у.т.; E = FC·EF·OF = 137.9·2.268·1
		assertEquals(312.757, emission(c, Combustion.CODE_CO2), 1e-9);
	}
}
