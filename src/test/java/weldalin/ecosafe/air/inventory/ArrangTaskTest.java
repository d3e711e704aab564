package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import and.swing.LimitLengthField;

import weldalin.TestShell;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.view.ArrangJournalPanel;
import weldalin.ecosafe.air.inventory.view.SelectSourcesDlg;

/**
 * The job ArrangTask: a measure added on the journal of measures is listed by it again, with the
 * planned emissions typed for it.
 */
class ArrangTaskTest {

	private static final String JNDI = "weldalin.ecosafe/ProductionControl.context/Air.context/ArrangTask";

	/** The pollutants of the measure of the source, its row chosen in the journal. */
	private static JTable measureOf(ArrangJournalPanel panel, int source) {
		List<JTable> tables = TestShell.all(panel, JTable.class);
		JTable journal = tables.get(0);
		for (int r = 0; r < journal.getRowCount(); r++)
			if (Integer.valueOf(source).equals(journal.getValueAt(r, 0)))
				journal.changeSelection(r, 0, false, false);
		return tables.get(tables.size() - 1);
	}

	/** Presses the journal's button of that command, later on the event thread (it may ask first). */
	private static void press(ArrangJournalPanel panel, String command) throws Exception {
		AbstractButton b = TestShell.button(panel, command);
		SwingUtilities.invokeLater(b::doClick);
		TestShell.settle();
	}

	/** "Добавить", the source chosen in the sources dialog. */
	private static void addMeasure(ArrangJournalPanel panel, int source) throws Exception {
		press(panel, "add_source");
		TestShell.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof SelectSourcesDlg && w.isShowing()) {
					JTable sources = TestShell.all(w, JTable.class).get(0);
					for (int r = 0; r < sources.getRowCount(); r++)
						if (Integer.valueOf(source).equals(sources.getValueAt(r, 0)))
							sources.setRowSelectionInterval(r, r);
					TestShell.button(w, "select").doClick();
				}
			return null;
		});
	}

	/** The measure's name typed into its field, the measure of the source chosen in the journal. */
	private static void typeName(ArrangJournalPanel panel, int source, String name) throws Exception {
		TestShell.edt(() -> {
			measureOf(panel, source);
			JTextField field = TestShell.all(panel, LimitLengthField.class).get(0);
			field.setText(name);
			for (KeyListener l : field.getKeyListeners())
				l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
			return null;
		});
	}

	@Test
	void newMeasureKeepsItsPlannedEmissions() throws Exception {
		InventoryData.enter(InventoryData.controller(), 0);
		ArrangJournalPanel panel = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		addMeasure(panel, 2);
		TestShell.edt(() -> {
			// CO of source 2 after the measure: 1.2 g/s, 4.5 t/y
			JTable polls = measureOf(panel, 2);
			polls.setValueAt(1.2, 1, 6);
			polls.setValueAt(4.5, 1, 7);
			assertTrue(panel.save());
			return null;
		});

		ArrangJournalPanel again = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		JTable polls = TestShell.edt(() -> measureOf(again, 2));
		assertEquals(337, polls.getValueAt(1, 0));
		assertEquals(1.2, ((Number) polls.getValueAt(1, 6)).doubleValue(), 1e-9);
		assertEquals(4.5, ((Number) polls.getValueAt(1, 7)).doubleValue(), 1e-9);
		// the planned source is listed under the region of its source
		assertTrue(((InventoryControllerBean) InventoryData.controller()).getPerspectiveDAO()
				.getList(InventoryData.NU, InventoryData.REGION).stream().anyMatch(ps -> ps.getNumber() == 2));
	}

	/** A measure saved without planned emissions is renamed, then deleted. */
	@Test
	void measureWithoutPlannedEmissionsIsRenamedAndDeleted() throws Exception {
		InventoryData.enter(InventoryData.controller(), 0);
		ArrangJournalPanel panel = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		addMeasure(panel, 1);
		typeName(panel, 1, "Замена горелок");
		press(panel, "save");

		ArrangJournalPanel renamed = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		typeName(renamed, 1, "Замена горелок котла");
		press(renamed, "save");
		ArrangJournalPanel again = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		TestShell.edt(() -> measureOf(again, 1));
		assertEquals("Замена горелок котла", TestShell.all(again, LimitLengthField.class).get(0).getText());

		press(again, "del_source"); // "Удалить источник ?" answered yes
		press(again, "save");
		JTable journal = TestShell.all((ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel(), JTable.class).get(0);
		for (int r = 0; r < journal.getRowCount(); r++)
			assertNotEquals(1, journal.getValueAt(r, 0));
	}
}
