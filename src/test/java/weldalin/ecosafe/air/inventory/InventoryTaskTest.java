package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import and.dbcomp.dao.DaoException;
import and.swing.JMenuButton;

import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.qualifiers.WorkareaDetails;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.common.qualifiers.WorkshopDetails;
import weldalin.common.view.WorkshopDlg;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.view.EmissionModePanel;
import weldalin.ecosafe.air.inventory.view.EmissionSourcePanel;
import weldalin.ecosafe.air.inventory.view.EmissionUnitPanel;
import weldalin.ecosafe.air.inventory.view.EmissionUnitPollutantPanel;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;
import weldalin.ecosafe.air.inventory.view.InventoryPollPanel;
import weldalin.ecosafe.air.inventory.view.InventoryShortPanel;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;
import weldalin.ecosafe.air.inventory.view.SelectUpdateZVDlg;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.glass.Glass;
import weldalin.ecosafe.air.methodics.view.MethodicsCalcListView;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;
import weldalin.ecosafe.air.transport.AutomobileTransport;
import weldalin.ecosafe.air.transport.TransportController;
import weldalin.ecosafe.air.transport.TransportPoll;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.air.transport.dao.TransportPollDAO;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.gias.qualifiers.EquipmentDetails;

/**
 * The inventory cards InventoryTask, InventoryTask0 (of an enterprise, and the union card of one with
 * subdivisions) and InventoryShortTask0 opened as the shell opens them, and their source card.
 */
class InventoryTaskTest {

	/** The card of the year's inventory, shown by the shell. */
	private static InventoryPanel card() throws Exception {
		return (InventoryPanel) InventoryJobs.view(InventoryJobs.YEAR + "InventoryTask", InventoryData.YEAR, -1).getPanel();
	}

	/** The sheets of the report that the card's print command showed (TestShell.printed). */
	private static String printed(InventoryPanel panel, String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> panel.actionPerformed(new ActionEvent(panel, 0, command)));
		return TestShell.printed();
	}

	@Test
	void inventoryShowsSourcesAndPrintsPollutantTotals() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		InventoryPanel panel = card();
		assertEquals(2, TestShell.all(panel, JTable.class).get(0).getRowCount());

		// form 2.3: the list of pollutants, each summed over the sources, and their total
		String text = printed(panel, "print23");
		assertTrue(text.contains("\n301|Азота диоксид|0.6|13|\n"), text);
		assertTrue(text.contains("\n337|Углерода оксид|2|7.25|\n"), text);
		assertTrue(text.contains("\nВсего|2.85|23.25|\n"), text);
	}

	@Test
	void transportSectionPrintsTheVehiclesEmissions() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		TransportController tc = (TransportController) TestShell.service(TransportController.class.getName());
		AutomobileTransport car = new AutomobileTransport();
		car.setName("ГАЗель");
		car.setCount(2);
		TransportsData data = new TransportsData(InventoryData.YEAR, InventoryData.NU, InventoryData.REGION);
		data.setTransports(List.of(car));
		tc.update(data);
		TransportPoll co = new TransportPoll(337, "Углерода оксид");
		co.setEmissionY(1.5);
		new TransportPollDAO().insert(car.getId(), List.of(co));

		String text = printed(card(), "print5");
		assertTrue(text.contains("\nГАЗель|2|337|1.5|\n"), text);
	}

	/** Sheet РА-1.1 names each unit of a source by its equipment in the column of units' names. */
	@Test
	void sheet11ShowsTheUnitsName() throws Exception {
		InventoryData.enter(InventoryData.controller(), InventoryData.YEAR);
		InventoryPanel panel = card();
		EmissionUnit eu = new EmissionUnitDetails();
		eu.setNumber("01");
		eu.setEquipment(new EquipmentDetails(InventoryData.NU, 1));
		eu.getEquipment().setName("Котёл");
		eu.setWorkModes(new ArrayList<WorkMode>(List.of(new WorkMode(1, "Растопка", 0, 3600, 1))));
		panel.getInventory().getSource(1).setEmissions(new ArrayList<EmissionUnit>(List.of(eu)));
		String text = printed(panel, "print352_1.1");
		assertTrue(text.contains("\n1|01|Котёл|Растопка|"), text);
	}

	/** A unit added to a source, its pollutants not chosen yet, is saved with the inventory. */
	@Test
	void unitWithoutPollutantsIsSaved() throws Exception {
		InventoryController ic = InventoryData.controller();
		Inventory inv = InventoryData.enter(ic, InventoryData.YEAR);
		EmissionSource es = inv.getSource(1);
		es.setEmissions(new ArrayList<EmissionUnit>());
		EmissionUnit eu = new EmissionUnitDetails();
		eu.setNumber("01");
		es.addEmission(eu);
		ic.update(inv);
		assertEquals(1, ic.getEmissionUnitsList(inv, es).size());
	}

	@Test
	void sourceAddedOnTheCardIsSaved() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		InventoryPanel panel = card();
		JTable sources = TestShell.all(panel, JTable.class).get(0);
		AbstractButton add = TestShell.button(panel, "add_source");
		SwingUtilities.invokeAndWait(() -> {
			add.doClick();
			sources.setValueAt(3, 2, 0);
			sources.setValueAt("Вентиляция цеха", 2, 1);
			panel.save();
		});
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		assertEquals(3, inv.getSources().size());
		assertEquals("Вентиляция цеха", inv.getSource(3).getName());
	}

	/**
	 * A source added while the source filter is on stays in the inventory when the filter is
	 * switched off again, and is saved.
	 */
	@Test
	void sourceAddedWhileFilteredIsSaved() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		inv.getFilterSet().setOn();
		assertEquals(2, inv.getSources().size());
		assertTrue(inv.addSource(new EmissionSourceDetails(3, "Вентиляция цеха")));
		inv.getFilterSet().setOff();
		inv.clearFilter();
		assertEquals(3, inv.getSources().size());
		ic.update(inv);
		inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		assertEquals(3, inv.getSources().size());
		assertEquals("Вентиляция цеха", inv.getSource(3).getName());
	}

	@Test
	void projectInventoryCardsOpen() throws Exception {
		InventoryData.enter(InventoryData.controller(), 0);
		Component panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "InventoryTask0", 0, -1).getPanel();
		assertTrue(panel instanceof InventoryPanel);
		assertEquals(2, TestShell.all(panel, JTable.class).get(0).getRowCount());

		panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "InventoryShortTask0", 0, -1).getPanel();
		assertTrue(panel instanceof InventoryShortPanel);
		JTable sources = TestShell.all(panel, JTable.class).get(0);
		assertEquals(2, sources.getRowCount());
		assertEquals("Склад угля", sources.getValueAt(1, 1));

		// an enterprise with subdivisions: the union card, its tree the subdivision under the union
		InventoryJobs.natureUser("INVUNION", "Объединение \"Тест\"", null);
		BaseNatureUser child = (BaseNatureUser) InventoryData.natureUser();
		child.setOwnerId("INVUNION");
		((NatureUserController) TestShell.service(NatureUserController.class.getName())).update(child);
		TaskParams params = new TaskParams(InventoryData.REGION, 0, -1, "INVUNION");
		panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "InventoryTask0", params).getPanel();
		assertTrue(panel instanceof InventoryUnionPanel, panel.getClass().getName());
		JTree tree = TestShell.all(panel, JTree.class).get(1);
		assertEquals("[Объединение \"Тест\", Завод \"Тест\"]", String.valueOf(tree.getPathForRow(tree.getRowCount() - 1)));
	}

	/**
	 * The source card: a volume typed for a stack gives the exit speed through its mouth
	 * (4V / (PI d^2)), and the inventory is then unsaved.
	 */
	@Test
	void typedVolumeGivesTheExitSpeed() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		EmissionSourcePanel panel = new EmissionSourcePanel(InventoryJobs.shell(), inv, ic);
		panel.update(0);
		assertEquals(1, panel.getCurrentSource().getNumber());

		JTextField amount = TestShell.all(panel, JTextField.class).stream()
				.filter(f -> "Объём газовоздушной смеси, м3/с".equals(f.getToolTipText())).findFirst().get();
		amount.setText("2");
		KeyEvent typed = new KeyEvent(amount, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_2, '2');
		for (KeyListener l : amount.getKeyListeners())
			l.keyReleased(typed);

		EmissionSource es = panel.getCurrentSource();
		assertEquals(2f, es.getAmount());
		assertEquals(4 * 2 / (Math.PI * 1.2 * 1.2), es.getRate(), 1e-4);
		assertTrue(inv.isDirty());
	}

	/**
	 * The workshops of the enterprise (WorkshopDlg, as the source's mode card opens it): names typed
	 * into two rows are both stored when the dialog is closed.
	 */
	@Test
	void workshopsEditedInTwoRowsAreAllStored() throws Exception {
		InventoryController ic = InventoryData.controller();
		WorkshopController wc = ic.getWorkshopController();
		BaseNatureUser nu = (BaseNatureUser) InventoryData.natureUser();
		for (Workshop w : wc.list(nu.getId()))
			wc.delete(nu.getId(), w.getNumber());
		for (String n : new String[] { "1", "2" }) {
			WorkshopDetails w = new WorkshopDetails(n);
			w.setShortName("Цех " + n);
			w.setName("Цех " + n);
			wc.insert(nu.getId(), w);
		}
		WorkshopDlg dlg = TestShell.edt(() -> new WorkshopDlg((java.awt.Frame) null, nu, wc, true));
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		TestShell.settle();
		JTable table = TestShell.all(dlg, JTable.class).get(0);
		TestShell.edt(() -> {
			table.setValueAt("Литейный цех", 0, 2);
			table.setValueAt("Кузнечный цех", 1, 2);
			dlg.dispose();
			return null;
		});
		TestShell.settle();
		List<Workshop> stored = wc.list(nu.getId());
		assertEquals("Литейный цех", stored.get(0).getName());
		assertEquals("Кузнечный цех", stored.get(1).getName());
	}

	/**
	 * The modes of the workareas of a year: an empty list stored over a stored mode leaves none,
	 * also when the shared connection is rolled back afterwards (as a later failing write does).
	 */
	@Test
	void emptyWorkareaModesStayEmptyAfterARollback() throws Exception {
		InventoryControllerBean ic = (InventoryControllerBean) InventoryData.controller();
		TaskParams params = new TaskParams(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		WorkareaMode mode = new WorkareaMode();
		mode.setWorkarea(new WorkareaDetails("1"));
		mode.setMode(0, "8 ч");
		ic.setWorkareaModes(params, List.of(mode));
		assertEquals(1, ic.getWorkareaModes(params).size());

		ic.setWorkareaModes(params, List.of());
		DAOFactory.getInstance().getConnection().rollback();
		assertEquals(0, ic.getWorkareaModes(params).size());
	}

	/** Modes stored over the year's modes that fail on a later row (a workarea twice) leave the stored modes as they were. */
	@Test
	void workareaModesFailingOnALaterRowKeepTheStoredOnes() throws Exception {
		InventoryControllerBean ic = (InventoryControllerBean) InventoryData.controller();
		TaskParams params = new TaskParams(InventoryData.REGION, InventoryData.YEAR, -1, InventoryData.NU);
		WorkareaMode[] modes = new WorkareaMode[3];
		for (int i = 0; i < 3; i++) {
			modes[i] = new WorkareaMode();
			modes[i].setWorkarea(new WorkareaDetails(i == 0 ? "1" : "2"));
			modes[i].setMode(0, i + " ч");
		}
		ic.setWorkareaModes(params, List.of(modes[0]));
		assertThrows(DaoException.class, () -> ic.setWorkareaModes(params, List.of(modes[1], modes[2])));
		List<WorkareaMode> stored = ic.getWorkareaModes(params);
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0).getWorkarea().getNumber());
	}

	/** A source removed from the year's list of sources by region stays in the other years' inventories. */
	@Test
	void sourceRemovedFromOneYearStaysInTheOthers() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		InventoryData.enter(ic, InventoryData.YEAR);
		List<EmissionSourceRegion> regions = ic.getSourceRegions(InventoryData.NU, InventoryData.YEAR);
		regions.stream().filter(r -> r.getNumber() == 2).findFirst().get().setDeleted();
		ic.setSourceRegions(InventoryData.NU, InventoryData.YEAR, regions);

		assertEquals(1, ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION).getSources().size());
		assertEquals(2, ic.getInventory(0, -1, InventoryData.NU, InventoryData.REGION).getSources().size());
	}

	/** The passport of a gas cleaning unit is saved with its diagram of connection and read back with it. */
	@Test
	void passportIsSavedWithItsSchemeImage() throws Exception {
		InventoryController ic = InventoryData.controller();
		PassportGou passport = new PassportGou(4711);
		passport.setNumber("П-1");
		passport.setShemaImg(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB));
		ic.updatePassportGou(passport);

		BufferedImage image = (BufferedImage) ic.getPassportGou(4711).getShemaImg();
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
	}

	/**
	 * The work modes of a source: a concentration typed for a mode gives the mode's emission
	 * through the mode's own volume (C V / 1000), not through the source's.
	 */
	@Test
	void modeConcentrationGivesTheEmissionByTheModesVolume() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		TaskView view = InventoryJobs.view(InventoryJobs.YEAR + "InventoryTask", InventoryData.YEAR, -1);
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		EmissionSource es = inv.getSource(1); // 5.5 m3/s
		EmissionMode mode = new EmissionMode(1, 1);
		mode.setAmount(2f);
		mode.setPollutants(new ArrayList<PollutantES>(List.of(new PollutantESDetails(301, "Азота диоксид"))));
		es.setEmissionModes(new ArrayList<EmissionMode>(List.of(mode)));
		EmissionModePanel panel = TestShell.edt(() -> new EmissionModePanel(view, ic, inv, es));
		JTable polls = TestShell.all(panel, JTable.class).stream()
				.filter(t -> "Наименование ЗВ".equals(t.getColumnName(1))).findFirst().get();

		SwingUtilities.invokeAndWait(() -> polls.setValueAt(1000d, 0, 3));
		assertEquals(2.0, mode.getPollutants().get(0).getEmissionS(), 1e-9);
	}

	/**
	 * The pollutant table of a unit of two like units: a concentration typed into it stays as typed,
	 * and gives the emission through the source's volume (10 * 5.5 / 1000).
	 */
	@Test
	void concentrationTypedForTwoLikeUnitsStaysAsTyped() throws Exception {
		InventoryController ic = InventoryData.controller();
		Inventory inv = InventoryData.enter(ic, InventoryData.YEAR);
		TaskView view = InventoryJobs.view(InventoryJobs.YEAR + "InventoryTask", InventoryData.YEAR, -1);
		EmissionUnit eu = new EmissionUnitDetails();
		eu.setCount(2);
		eu.setPollutants(new ArrayList<>(List.of(new PollutantESDetails(301, "Азота диоксид"))));
		EmissionUnitPollutantPanel panel = TestShell.edt(() -> new EmissionUnitPollutantPanel(view, ic, inv, inv.getSource(1), true));
		JTable polls = TestShell.all(panel, JTable.class).get(0);

		SwingUtilities.invokeAndWait(() -> {
			panel.setCurrentUnit(eu);
			polls.setValueAt(10d, 0, 2);
		});
		assertEquals(10.0, polls.getValueAt(0, 2));
		assertEquals(0.055, eu.getPollutants().get(0).getEmissionS(), 1e-9);
	}

	/** The source card: deleting the first source makes the next one the current source. */
	@Test
	void deletingTheFirstSourceMakesTheNextOneCurrent() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		EmissionSourcePanel panel = new EmissionSourcePanel(InventoryJobs.shell(), inv, ic);
		panel.update(0);
		assertEquals(1, panel.getCurrentSource().getNumber());

		// the question "Удалить источник ?" is answered yes
		SwingUtilities.invokeAndWait(() -> panel.getDelAction().actionPerformed(new ActionEvent(panel, 0, "del_source")));
		assertEquals(1, inv.getSources().size());
		assertEquals(2, panel.getCurrentSource().getNumber());
	}

	/**
	 * The pollutant card of a source: a code typed into a row that another row of the source
	 * already has is refused with a message, and both rows stay as they were.
	 */
	@Test
	void codeOfAnotherRowTypedIntoThePollutantTableIsRefused() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		InventoryPollPanel panel = new InventoryPollPanel(InventoryJobs.shell(), inv, ic, true);
		EmissionSource es = inv.getSource(1);
		panel.setSource(es);
		JTable polls = panel.getPollTable();
		int row = es.getPollutants().indexOf(es.getPollutant(330));

		int before = TestShell.DIALOGS.size();
		SwingUtilities.invokeAndWait(() -> polls.getModel().setValueAt(301, row, 0));
		TestShell.settle();
		assertTrue(TestShell.DIALOGS.subList(before, TestShell.DIALOGS.size()).toString().contains("уже выбрано"),
				TestShell.DIALOGS.toString());
		assertEquals(2, es.getPollutants().size());
		assertEquals(330, es.getPollutants().get(row).getCode());
		assertEquals(0.25, es.getPollutant(330).getEmissionS(), 1e-9);
	}

	/**
	 * A stored calculation of source 1 taken into its unit on the card ("Все расчеты"): its CO2,
	 * which the unit lacks, left unselected in the choice dialog, is not added to the unit.
	 */
	@Test
	void importedPollutantLeftUnselectedIsNotAddedToTheUnit() throws Exception {
		InventoryController ic = InventoryData.controller();
		Inventory inv = InventoryData.enter(ic, InventoryData.YEAR);
		inv.getSource(1).setEmissions(new ArrayList<EmissionUnit>());
		EmissionUnit eu = new EmissionUnitDetails();
		eu.setNumber("01");
		eu.setPollutants(new ArrayList<>(List.of(new PollutantESDetails(301, "Азота диоксид", 0.5, 12.5))));
		inv.getSource(1).addEmission(eu);
		ic.update(inv); // a unit without an equipment entry
		MethodicsTaskView glass = (MethodicsTaskView) MethodicsJobs.view(PngJobs.DIRECT + "GlassTask");
		IMethodicsDAO dao = (IMethodicsDAO) glass.getController();
		IMethodicsHeader header = dao.createMethodicsHeader(InventoryData.NU, 1, "Труба котельной");
		dao.insertMethodicsHeader(header);
		MethodicsTaskPanel calc = MethodicsJobs.open(glass, header);
		((Glass) calc.getMethodics()).getCompList().add(PngJobs.row("Na2CO3", 200, 0.415, 1, 0));
		MethodicsJobs.calc(calc);
		assertTrue(calc.save());

		InventoryPanel card = card();
		List<Window> open = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeAndWait(() -> TestShell.button(card, "emission_source").doClick());
		TestShell.settle();
		Window units = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && !open.contains(w)
				&& !TestShell.all(w, EmissionUnitPanel.class).isEmpty()).findFirst().get();
		EmissionUnitPollutantPanel polls = TestShell.all(units, EmissionUnitPollutantPanel.class).get(0);
		SwingUtilities.invokeAndWait(() -> TestShell.all(units, JTable.class).get(0).setRowSelectionInterval(0, 0));
		JMenuButton calls = TestShell.all(polls, JMenuButton.class).get(0);
		SwingUtilities.invokeLater(() -> TestShell.button(calls.getDropMenu(), "all_calc_list").doClick());
		MethodicsCalcListView list = TestShell.window(MethodicsCalcListView.class);
		JTree tree = TestShell.all(list, JTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			tree.expandRow(1);
			tree.setSelectionRow(2);
		});
		SwingUtilities.invokeLater(() -> TestShell.button(list, "select_methodic").doClick());
		SelectUpdateZVDlg choice = TestShell.window(SelectUpdateZVDlg.class);
		JTable rows = TestShell.all(choice, JTable.class).get(0);
		TestShell.edt(() -> {
			assertEquals(2, rows.getRowCount()); // the unit's 301 (Ignore), the calculation's CO2 (Fill)
			assertEquals(Glass.CODE_CO2, rows.getValueAt(1, 1));
			rows.setValueAt(null, 1, 0); // a click on its mark: Fill to Ignore
			TestShell.button(choice, "select").doClick();
			return null;
		});
		TestShell.settle();
		JTable unitPolls = TestShell.all(polls, JTable.class).get(0);
		assertEquals(1, unitPolls.getRowCount());
		assertEquals(301, unitPolls.getValueAt(0, 0));
	}
}
