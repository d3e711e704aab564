package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.ecosafe.air.inventory.view.ArrangJournalPanel;
import weldalin.ecosafe.air.inventory.view.SelectSourcesDlg;

/**
 * The job ArrangTask: a measure added on the journal of measures is listed by it again, with the
 * planned emissions typed for it.
 */
class ArrangTaskTest {

	private static final String JNDI = "weldalin.ecosafe/ProductionControl.context/Air.context/ArrangTask";

	/** The pollutants of the measure of source 2, its row chosen in the journal. */
	private static JTable measureOfSource2(ArrangJournalPanel panel) {
		List<JTable> tables = TestShell.all(panel, JTable.class);
		JTable journal = tables.get(0);
		for (int r = 0; r < journal.getRowCount(); r++)
			if (Integer.valueOf(2).equals(journal.getValueAt(r, 0)))
				journal.changeSelection(r, 0, false, false);
		return tables.get(tables.size() - 1);
	}

	@Test
	void newMeasureKeepsItsPlannedEmissions() throws Exception {
		InventoryData.enter(InventoryData.controller(), 0);
		ArrangJournalPanel panel = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		AbstractButton add = TestShell.all(panel, AbstractButton.class).stream()
				.filter(b -> "add_source".equals(b.getActionCommand())).findFirst().get();
		SwingUtilities.invokeLater(add::doClick);
		TestShell.settle();
		// the sources dialog: source 2 chosen
		TestShell.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof SelectSourcesDlg && w.isShowing()) {
					JTable sources = TestShell.all(w, JTable.class).get(0);
					for (int r = 0; r < sources.getRowCount(); r++)
						if (Integer.valueOf(2).equals(sources.getValueAt(r, 0)))
							sources.setRowSelectionInterval(r, r);
					TestShell.all(w, AbstractButton.class).stream().filter(b -> "select".equals(b.getActionCommand())).findFirst().get().doClick();
				}
			return null;
		});
		TestShell.edt(() -> {
			// CO of source 2 after the measure: 1.2 g/s, 4.5 t/y
			JTable polls = measureOfSource2(panel);
			polls.setValueAt(1.2, 1, 6);
			polls.setValueAt(4.5, 1, 7);
			assertTrue(panel.save());
			return null;
		});

		ArrangJournalPanel again = (ArrangJournalPanel) InventoryJobs.view(JNDI, 0, -1).getPanel();
		JTable polls = TestShell.edt(() -> measureOfSource2(again));
		assertEquals(337, polls.getValueAt(1, 0));
		assertEquals(1.2, ((Number) polls.getValueAt(1, 6)).doubleValue(), 1e-9);
		assertEquals(4.5, ((Number) polls.getValueAt(1, 7)).doubleValue(), 1e-9);
	}
}
