/*
 * Tests the road transport job. Each test sets a transport type and calls getFuelList, then adds
 * fuel rows built by PngJobs.row, each tagged with its transport type by setP. The tests cover
 * three cases: an emission sum, rows of another type surviving a save and reopen, and the fuel
 * table after a row is deleted in the window. The tests always keep the order setTransportType,
 * getFuelList, then addFuelItem.
 */
package weldalin.ecosafe.air.methodics.png.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job "Автомобильный транспорт" (TransportTask). */
class TransportTaskTest {

	@Test
	void roadFuelByMass() throws Exception {
		PngJobs job = PngJobs.open("TransportTask", 325);
		Transport t = job.methodics();
		t.setTransportType(Transport.TT_AUTO);
		// Called with its result unused, after the type is set and before a fuel is added, as each
		// test here does.
		t.getFuelList();
		// M is 10 and EF is 3.1, so the CO2 is 10·3.1 = 31.
		DopInfo fuel = PngJobs.row("Бензин", 10, 3.1, 0, 0);
		fuel.setP(Transport.TT_AUTO);
		t.addFuelItem(fuel);
		// E = sum(M·EF) = 10·3.1; the report's title names the road transport alone
		job.calcSaveAndCheck((Transport calculated) -> assertEquals(31.0, emission(calculated, Transport.CODE_CO2), 1e-9),
				"<html>Расчет выбросов парниковых газов от  автомобильного транспорта </html>|");
	}

	@Test
	void fuelsOfAnotherTypeKeptOnSave() throws Exception {
		PngJobs job = PngJobs.open("TransportTask", 325);
		Transport t = job.methodics();
		t.setTransportType(Transport.TT_AUTO);
		t.getFuelList();
		DopInfo petrol = PngJobs.row("Бензин", 10, 3.1, 0, 0);
		petrol.setP(Transport.TT_AUTO);
		t.addFuelItem(petrol);
		// the user then picks another transport type and enters its fuel
		t.setTransportType(Transport.TT_RAILROAD);
		t.getFuelList();
		DopInfo diesel = PngJobs.row("Дизельное топливо", 50, 3.15, 0, 0);
		diesel.setP(Transport.TT_RAILROAD);
		t.addFuelItem(diesel);
		job.calcAndSave();
		Transport stored = job.reopen();
		// Only the railroad fuel, the type current at calculation, is counted: 50·3.15 = 157.5,
		// not 157.5 plus the 31 of petrol.
		assertEquals(157.5, emission(stored, Transport.CODE_CO2), 1e-9);
		// Switching back to road transport must show the petrol row that was entered earlier and
		// saved, with its mass of 10.
		stored.setTransportType(Transport.TT_AUTO);
		assertEquals(1, stored.getFuelList().size());
		assertEquals(10.0, stored.getFuelList().get(0).getM().doubleValue(), 1e-9);
	}

	/** The first of two calculated fuels chosen and deleted: the fuel button goes off (it opened row -1). */
	@Test
	void deletedFuelLeavesNothingToEdit() throws Exception {
		PngJobs job = PngJobs.open("TransportTask", 325);
		Transport t = job.methodics();
		t.setTransportType(Transport.TT_AUTO);
		t.getFuelList();
		for (String name : new String[] { "Бензин", "Дизельное топливо" }) {
			DopInfo fuel = PngJobs.row(name, 10, 3.1, 0, 0);
			// Both rows get a Fuel, so they go to the calculated-fuel table that the test searches
			// for.
			fuel.setClassifierData(true); // a row of "Расчет топлива", with its fuel
			fuel.setFuel(new Fuel());
			t.addFuelItem(fuel);
		}
		JFrame window = job.window();
		AbstractButton edit = TestShell.edt(() -> {
			JTable fuels = TestShell.all(job.panel(), JTable.class).stream()
					.filter(x -> x.getModel().getClass().getSimpleName().equals("CalcMassTableModel")).findFirst().get();
			// The table sits in a viewport inside a scroll pane, so three parents up is the
			// container that holds its tool buttons.
			Container tools = fuels.getParent().getParent().getParent();
			fuels.setRowSelectionInterval(0, 0);
			TestShell.button(tools, "del_item").doClick(); // "Удаление", "Да" answered by the shell's watcher
			// The button is fetched after the deletion, on the event thread, so its enabled state
			// reflects the table once the row is gone.
			return TestShell.button(tools, "open_calc");
		});
		window.dispose();
		assertEquals(1, t.getFuelList().size());
		// With row 0 deleted and nothing selected, the button that opens a fuel's calculation must
		// be off.
		assertFalse(edit.isEnabled());
	}
}
