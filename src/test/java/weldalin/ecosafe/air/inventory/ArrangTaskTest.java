package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.view.ArrangJournalPanel;

/** The job ArrangTask: the journal of measures lists the stored measures of the sources. */
class ArrangTaskTest {

	@Test
	void journalShowsStoredMeasures() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		Arrangement a = new Arrangement();
		a.setNew();
		a.setSourceNumber(1);
		a.setName("Установка электрофильтра");
		a.setAmount(150);
		ic.update(InventoryData.NU, List.of(a));

		TaskView view = InventoryJobs.view("weldalin.ecosafe/ProductionControl.context/Air.context/ArrangTask", 0, -1);
		ArrangJournalPanel panel = (ArrangJournalPanel) view.getPanel();
		JTable journal = InventoryJobs.find(panel, JTable.class).get(0);
		assertEquals(1, journal.getRowCount());
		assertEquals(1, journal.getValueAt(0, 0));
	}
}
