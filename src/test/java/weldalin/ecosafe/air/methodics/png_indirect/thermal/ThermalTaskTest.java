package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.TestShell.button;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import and.swing.JMenuButton;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The job "Косвенные выбросы от потребления тепловой энергии" (ThermalTask). */
class ThermalTaskTest {

	@Test
	void regionalFactor() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		Fuel fuel = new Fuel();
		fuel.setFc(100); // т у.т.
		fuel.setEfCO2(2700); // кг CO2/т у.т.
		t.getFuelList(0).add(fuel);
		t.setHc(500);
		// HG is entered through the panel's field and its key listener, as a user types it, and
		// the report must then show 2000.000.
		PngJobs.type(job.panel(), "Выработка тепловой энергии", "2000");
		job.calcSaveAndCheck(ThermalTaskTest::check, "Выработка тепловой энергии в энергосистеме HG, Гкал|2000.000|",
				"Коэффициент выбросов EF, кг CO2/Гкал|135.000|", "380|Углерод диоксид|67.5|");
	}

	/** EF = sum(FC·EF_топл)/HG = 270000/2000 = 135; E = HC·EF·10^-3 = 500·135/1000 */
	private static void check(Thermal t) {
		assertEquals(135.0, t.getEf().doubleValue(), 1e-9);
		assertEquals(67.5, emission(t, Thermal.CODE_CO2), 1e-9);
	}

	@Test
	void generatingObjects() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		t.setMethod(Thermal.Metod.индивидуальный);
		t.addNewObject();
		DopInfo object = t.getObjectList().get(0);
		Fuel fuel = new Fuel();
		fuel.setFc(2.0);
		fuel.setEfCO2(100);
		// Fuels are keyed by the object's index, not by its position in the object list.
		t.getFuelList(object.getIndex()).add(fuel);
		PngJobs.calc(job.panel()); // the panel turns to the method's table of objects
		// The table is looked up after calc, since the object table is shown only from then on.
		JTable objects = objects(job);
		// Swing tables are edited on the event thread; TestShell.edt runs the edit there and waits
		// for its result.
		TestShell.edt(() -> {
			objects.setValueAt(1000.0, 0, 1); // отпуск HO, Гкал, as its cell editor sets it
			objects.setValueAt(400.0, 0, 2); // потребление HC, Гкал
			return null;
		});
		job.calcAndSave();
		// EF = sum(FC·EF_топл)/HO = 200/1000 = 0.2; E = HC·EF·10^-3 = 400·0.2/1000
		assertEquals(0.08, emission(t, Thermal.CODE_CO2), 1e-9);
	}

	/** A second object added and not filled yet (HO 0) adds nothing; its EF 0/0 made the total NaN. */
	@Test
	void objectNotFilledYetAddsNothing() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		t.setMethod(Thermal.Metod.индивидуальный);
		t.addNewObject();
		// The second object keeps HO 0 and no fuel, and the total must still be 200/1000·400/1000
		// = 0.08.
		t.addNewObject();
		Fuel fuel = new Fuel();
		fuel.setFc(2.0);
		fuel.setEfCO2(100);
		t.getFuelList(t.getObjectList().get(0).getIndex()).add(fuel);
		PngJobs.calc(job.panel());
		JTable objects = objects(job);
		TestShell.edt(() -> {
			objects.setValueAt(1000.0, 0, 1); // отпуск HO of the first object, Гкал
			objects.setValueAt(400.0, 0, 2); // потребление HC, Гкал
			return null;
		});
		job.calcAndSave();
		assertEquals(0.08, emission(t, Thermal.CODE_CO2), 1e-9);
	}

	/**
	 * Two objects, the last one chosen, a fuel typed into it by hand and the object deleted; a new
	 * object (output 500, consumption 250) has no fuel, and no emission comes of the deleted fuel
	 * (it gave 250·(1·100/500)/1000 = 0.05 t).
	 */
	@Test
	void lastSelectedObjectIsDeletedWithItsFuels() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		// Every step goes through the widgets on the event thread, as a user would, starting with
		// the method chosen in its combo box.
		JTable objects = TestShell.edt(() -> {
			// The method's combo box is the one whose selected item is a Thermal.Metod value.
			TestShell.all(job.panel(), JComboBox.class).stream().filter(b -> b.getSelectedItem() instanceof Thermal.Metod)
					.findFirst().get().setSelectedItem(Thermal.Metod.индивидуальный);
			JTable table = objects(job);
			Container tools = tools(table);
			button(tools, "add_item").doClick(); // "Ввод", twice
			button(tools, "add_item").doClick();
			table.setValueAt(1000.0, 0, 1); // отпуск HO of the first object, Гкал
			// Selecting the last row ties the fuel table beside it to that object, so the fuel
			// typed next belongs to it.
			table.setRowSelectionInterval(1, 1); // the last object, chosen
			JTable fuels = fuels(table);
			// The first menu button on the fuel table's toolbar carries the add menu.
			JMenuButton add = TestShell.all(tools(fuels), JMenuButton.class).get(0);
			button(add.getDropMenu(), "manualFuel").doClick(); // "Ввод" - "Ручной ввод"
			fuels.setValueAt(100.0, 0, 1); // EF, кг CO2/т у.т.
			fuels.setValueAt(1.0, 0, 2); // FC, т у.т.
			button(tools, "del_item").doClick(); // "Удаление", "Да" answered by the shell's watcher
			return table;
		});
		// the first object stays, chosen
		assertEquals(1, objects.getRowCount());
		// After the deletion, the selection falls back to the remaining object.
		assertEquals(0, objects.getSelectedRow());
		assertEquals(1000.0, ((Number) objects.getValueAt(0, 1)).doubleValue(), 1e-9);
		TestShell.edt(() -> {
			// The new object must start with an empty fuel table, so the deleted object's fuel
			// does not come back with it.
			button(tools(objects), "add_item").doClick();
			objects.setValueAt(500.0, 1, 1);
			objects.setValueAt(250.0, 1, 2); // потребление HC
			objects.setRowSelectionInterval(1, 1);
			return null;
		});
		assertEquals(0, fuels(objects).getRowCount());
		job.calcAndSave();
		assertEquals(0.0, emission(job.methodics(), Thermal.CODE_CO2), 1e-9);
	}

	/** The panel of the table and of its toolbar beside it. */
	private static Container tools(JTable table) {
		// The path runs from the table to its viewport, then its scroll pane, then the panel
		// holding it and its toolbar; it depends on that nesting.
		return table.getParent().getParent().getParent();
	}

	/** The table of fuels of the chosen object, beside the table of objects. */
	private static JTable fuels(JTable objects) {
		// Only the split pane holding the object table is searched, and the fuel table is told
		// apart by its model class name, since both are plain JTables.
		return TestShell.all(SwingUtilities.getAncestorOfClass(JSplitPane.class, objects), JTable.class).stream()
				.filter(x -> x.getModel().getClass().getSimpleName().equals("FuelTableModel")).findFirst().get();
	}

	/** The panel's table of generating objects. */
	private static JTable objects(PngJobs job) {
		// If no such table is shown yet, findFirst().get() throws NoSuchElementException.
		return TestShell.all(job.panel(), JTable.class).stream()
				.filter(x -> x.getModel().getClass().getSimpleName().equals("ObjectListTableModel")).findFirst().get();
	}
}
